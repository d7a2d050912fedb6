/*
 * Measures how long an HTTP request to a host takes, as an AsyncTask that reports each round to a
 * TaskCallback. doInBackground joins the params into a URL and runs getRespondTime2. Each round
 * reads the whole response body on a StreamReader thread and waits for it for at most timeOut ms.
 * Every round publishes a progress percentage and either its time or a failure. The result is
 * AppState.server_addr with the fastest successful time, or with "Error". The callback hooks
 * follow the AsyncTask lifecycle, and callFinish keeps the finish callback from firing twice when
 * the task is cancelled.
 */
package com.cmcc.speedtest.task;

import android.os.AsyncTask;

import com.cmcc.speedtest.AppState;
import com.cmcc.speedtest.component.AppLogBean;
import com.cmcc.speedtest.util.NetTestLogUtil;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.TimeoutException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class FakePingTask extends AsyncTask<String, String, String> {
    /**
     * 标签
     */
    private static final String TAG = "PingTask";
    public static final String TEST_INFO = "test_info";
    /**
     * ping工具的进程
     */
    private Process process;
    /**
     * ping测试的返回结果，取消时回传
     */
    private String pingResult;
    /**
     * ping测试是否被手动终止
     */
    private boolean stop = false;
    /**
     * AsyncTask中信息回调类
     */
    private TaskCallback callback;
    /**
     * Number of rounds in both timing methods, and also the divisor of the progress percentage:
     * with 5 rounds, progress reads 20, 40, 60, 80, 100.
     */
    private int pingCount = 5;

    /**
     * 业务函数调用标志位
     */
    private boolean callFinish = false;

    public static final int MAX_SIZE = 2000;

    /**
     * Used both as the connect/read timeout of each request and as the longest wait for the helper
     * thread in each round.
     */
    private int timeOut = 2000; //单位是毫秒

    /**
     * AsyncTask运行过程中的回调接口
     */
    public interface TaskCallback {
        void callbackOnStart();

        void callbackOnProgress(String... values);

        void callbackOnFinish(String result);

        void callbackOnCancel();
    }

    @Override
    protected void onPreExecute() {
        // Reset here so that onCancelled can tell whether onPostExecute has already delivered a
        // result.
        callFinish = false;
        if (callback != null) {
            callback.callbackOnStart();
        }
    }

    @Override
    protected String doInBackground(String... params) {
        String str = "";
        try {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // An interrupted pause is only logged, and the rounds still run.
                e.printStackTrace();
            }

            StringBuilder host = new StringBuilder();
            host.append("");
            // The params are joined with no separator, so ("host:8080", "/a") gives "host:8080/a".
            for (String s : params)
                host.append(s);

            str = host.toString();
            if (!str.startsWith("http://")) {
                str = "http://" + str;
            }
            str = getRespondTime2(str);
        } catch (Exception e) {
            // Any exception becomes an ordinary "Error:..." result, so onPostExecute still
            // receives a string.
            str = "Error:" + e.getMessage();
        }
        // Kept so that onCancelled can hand the result to callbackOnFinish; it stays null if the
        // task is cancelled before this point.
        pingResult = str;
        return str;
    }

    @Override
    protected void onProgressUpdate(String... values) {
        NetTestLogUtil.i(TAG, "onProgressUpdate ");

        if (callback != null) {
            callback.callbackOnProgress(values);
        }
    }

    @Override
    protected void onPostExecute(String result) {
        callFinish = true;
        if (callback != null) {
            callback.callbackOnFinish(result);
        }
    }

    @Override
    protected void onCancelled() {
        // Skips the finish callback when onPostExecute has already run, then always reports the
        // cancel.
        if (!callFinish && callback != null) {
            callback.callbackOnFinish(pingResult);
        }
        if (callback != null) {
            callback.callbackOnCancel();
        }
    }

    public TaskCallback getCallback() {
        return callback;
    }

    public void setCallback(TaskCallback callback) {
        this.callback = callback;
    }

    public boolean isStop() {
        return stop;
    }

    public void setStop(boolean stop) {
        this.stop = stop;

        try {
            // An exception from destroy is caught and printed, so cancel(true) below still runs
            // and interrupts the background thread.
            process.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }

        cancel(true);
    }

    public int getPingCount() {
        return pingCount;
    }

    public void setPingCount(int pingCount) {
        this.pingCount = pingCount;
    }

    public void setPingTimeOut(int pingTimeOutTime) {
        this.timeOut = pingTimeOutTime;
    }


    public String getRespondTime2(String url) {
        // The shared result type starts as an error and switches to success once any round
        // completes.
        AppLogBean.APP_RES_TYPE_CURRENT = AppLogBean.APP_RES_TYPE_OTHER_ERROR;
        // The returned prefix comes from the shared server address, not from the URL that was
        // timed.
        String tmpIp = AppState.server_addr;
        // A sentinel just above 10000 ms: if no round succeeds, or every success takes longer than
        // that, it is never lowered and the result is "Error".
        long minRespondTime = 10000+1 ; // 最小响应时间

        for (int i = 0; i < pingCount && !isCancelled(); i++) {
            URL urlObj;
            try {
                urlObj = new URL(url);
                URLConnection request = urlObj.openConnection();
                request.setUseCaches(false);
                request.setDoInput(true);
                request.setDoOutput(false);
                request.setConnectTimeout(timeOut);
                request.setReadTimeout(timeOut);

                boolean connectResult = false;
                long starttime = System.currentTimeMillis();

                // The body is read on a separate thread so that this thread can bound the wait
                // with join(timeOut).
                StreamReader reader = new StreamReader(request);
                reader.start();
                try {
                    reader.join(timeOut);
                    // StreamReader sets statusCode only after reading to end of stream. A null
                    // here means the read is still running or ended with an IOException, and both
                    // count as a failed round.
                    if (reader.statusCode == null)
                        throw new TimeoutException();
                    connectResult = true;
                } catch (InterruptedException e) {
                    // cancel(true) interrupts this thread while it waits here. The round then
                    // counts as a failure and the loop ends, skipping the remaining rounds.
                    reader.interrupt();
                } catch (TimeoutException e) {
                }

                if (connectResult) {
                    AppLogBean.APP_RES_TYPE_CURRENT = AppLogBean.APP_RES_TYPE_SUCCESS;
                    // Covers connecting plus reading the whole body; a round of 130 ms that is the
                    // 2nd of 5 publishes "40" and "2：130".
                    long time = System.currentTimeMillis() - starttime;
                    publishProgress(""
                            + ((i + 1) * 100 / pingCount), ""
                            + (i + 1) + "：" + time);
                    if (time < minRespondTime) {
                        minRespondTime = time;
                    }
                } else {
                    publishProgress(""
                            + ((i + 1) * 100 / pingCount), ""
                            + (i + 1) + "：失败");
                }
            } catch (MalformedURLException e) {
                // A bad URL or a failing openConnection skips the round without publishing any
                // progress for it.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (minRespondTime < 10000+1)
            return tmpIp + ":" + minRespondTime;
        else
            return tmpIp + ":" + "Error";
    }

    /**
     * 获取响应时间
     *
     * @param url URL地址
     * @return 平均响应时间（毫秒），全部连接失败时返回Error
     */
    public String getRespondTime(String url) {
        // Averages the successful rounds instead of taking the minimum, using an Apache HttpClient
        // request on a Worker thread.
        long sumTime = 0;
        int validStem = 0;
        for (int i = 0; i < pingCount && !isCancelled(); i++) {
            HttpClient httpClient = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet(url);
            int status = 0;
            long starttime = System.currentTimeMillis();

            // A fresh client and Worker are created for each round, and a round that times out
            // leaves its Worker running.
            Worker worker = new Worker(httpClient, httpGet);
            worker.start();
            try {
                worker.join(timeOut);
                if (worker.statusCode == null)
                    throw new TimeoutException();
                status = worker.statusCode;
            } catch (InterruptedException e) {
                worker.interrupt();
            } catch (TimeoutException e) {
            }

            // Only 200 and 206 count as success; a timeout leaves status at 0.
            if (status == 206 || status == 200) {
                long time = System.currentTimeMillis() - starttime;
                sumTime += time;
                validStem++;
                publishProgress(""
                        + ((i + 1) * 100 / pingCount), "第" + (i + 1) + "次连接："
                        + time + "ms");
            } else {
                publishProgress(""
                        + ((i + 1) * 100 / pingCount), "第" + (i + 1)
                        + "次连接：失败");
            }
        }
        if (validStem > 0) {
            // Integer division: rounds of 100 ms and 151 ms give "125".
            return "" + sumTime / validStem;
        } else {
            return "Error";
        }
    }

    /**
     * Reads the response to end of stream one byte at a time and sets statusCode to 1 as a
     * completion marker; an IOException leaves it null.
     */
    class StreamReader extends Thread {
        Integer statusCode;
        URLConnection connection;

        public StreamReader(URLConnection request) {
            this.connection = request;
        }
        public void run() {
            int status = 0;
            try {
                BufferedInputStream ins = new BufferedInputStream(
                        connection.getInputStream(), 1024);
                while (ins.read() != -1) {
                    status++;
                }
                statusCode = 1;
                ins.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores the HTTP status of one request; an exception leaves statusCode null, which the caller
     * treats as a timeout.
     */
    class Worker extends Thread {
        Integer statusCode;
        HttpClient httpClient;
        HttpGet httpGet;

        public Worker(HttpClient httpClient, HttpGet httpGet) {
            this.httpClient = httpClient;
            this.httpGet = httpGet;
        }

        public void run() {
            try {
                HttpResponse httpResponse = httpClient.execute(httpGet);
                statusCode = httpResponse.getStatusLine().getStatusCode();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
