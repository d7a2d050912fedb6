/*
 * Runs the system ping command on an AsyncTask background thread, streaming each output line to a
 * TaskCallback as progress and returning the full text when it ends. The command is "ping "
 * followed by the execute arguments joined with no separator, so callers must supply their own
 * spaces. setStop kills the process and cancels the task. onCancelled then delivers the partial
 * output through callbackOnFinish, unless onPostExecute already did, before calling
 * callbackOnCancel.
 */
package com.cmcc.speedtest.util;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class PingTask extends AsyncTask<String, String, String> {

    private static final String TAG = "PingTask";
    public static final String TEST_INFO = "test_info";

    private BufferedReader bufferedreader;
    private boolean stop = false;
    private InputStreamReader reader;
    private InputStream in;
    private Process p;
    private TaskCallback callback;
    private int pingCount = 0;
    /**
     * Set by onPostExecute so that onCancelled does not report a finish a second time.
     */
    private boolean callFinish = false;
    /**
     * Output collected so far, refreshed after each line, so that a cancelled run can still report
     * it.
     */
    private String pingResult;

    private String ping(String url) {
        StringBuilder ret = new StringBuilder("");
        String str = "";

        try {
            int num = 0;

            p = Runtime.getRuntime().exec(url);
            in = p.getInputStream();
            reader = new InputStreamReader(in);
            bufferedreader = new BufferedReader(reader, 8 * 1024);

            // Progress percent is num * 100 / allCount; with pingCount 10, allCount is 15, so num
            // 6 gives 40. With pingCount 0 the divisor is 1, and the value grows by 100 for each
            // line.
            int allCount = 1;
            if (pingCount > 0) {
                allCount = pingCount + 5;
            }
            while ((str = bufferedreader.readLine()) != null) {
                num++;
                str += "\n";
                NetTestLogUtil.i(TAG, " str : " + str + " num : " + num);
                ret.append(str);
                pingResult = ret.toString();
                //format test_info 64 bytes from <ip>: icmp_seq=3 ttl=57 time=363 ms
                int seq = str.indexOf("icmp_seq");
                if (seq != -1) {
                    int endIndex = str.indexOf(" ", seq + 7);
                    // +9 skips "icmp_seq="; the number ends at the next space, so "icmp_seq=3 ttl"
                    // gives 3, and num jumps to 4 if it was lower.
                    int icmp_seq = Integer.parseInt(str.substring(seq + 9, endIndex));
                    num = icmp_seq >= num ? icmp_seq + 1 : num;
                    // Values are the percent, the line, the line type (TEST_INFO for replies,
                    // "info" otherwise) and the sequence number, which is -1 for non-reply lines.
                    publishProgress(String.valueOf((int) (num * 100f / allCount)), str, TEST_INFO, icmp_seq + "");
                } else {
                    publishProgress(String.valueOf((int) (num * 100f / allCount)), str, "info", -1 + "");
                }
                if (stop) {
                    break;
                }
            }
            bufferedreader.close();
            p.destroy();

            if (stop) {
                bufferedreader.close();
                p.destroy();
            }
        } catch (Exception e) {
        }
        // Any exception, such as a sequence number that does not parse, stops reading silently,
        // and the text gathered so far is returned.
        return ret.toString();
    }

    @Override
    protected void onPreExecute() {
        callFinish = false;
        if (callback != null) {
            callback.callbackOnStart();
        }
    }

    @Override
    protected String doInBackground(String... params) {

        try {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("ping ");
            for (String param : params) {
                stringBuilder.append(param);
            }
            String pingStr = stringBuilder.toString();
            return ping(pingStr);
        } catch (Exception e) {
            return "Ping :" + e.getMessage();
        }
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
        // Delivers the partial output as the result first, but only if onPostExecute has not
        // already run.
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
        // Destroying the process ends the read loop in ping; if called before execute, p is null
        // and the exception is printed, but the task is still cancelled.
        this.stop = stop;
        try {
            p.destroy();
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

    public interface TaskCallback {
        void callbackOnStart();

        void callbackOnProgress(String... values);

        void callbackOnFinish(String result);

        void callbackOnCancel();
    }
}
