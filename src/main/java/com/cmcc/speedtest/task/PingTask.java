/*
 * Runs a ping command line as a child process inside an AsyncTask and passes its output to a
 * FakePingTask.TaskCallback. doInBackground joins the arguments after "ping " and hands the
 * command to ping. ping waits up to timeOut ms for the process to exit, then reads its output and
 * publishes each line with a percentage. The callback hears start, then progress, then either
 * finish or, after setStop, finish with the partial output followed by cancel.
 */
package com.cmcc.speedtest.task;

import android.os.AsyncTask;

import com.cmcc.speedtest.util.NetTestLogUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.TimeoutException;

public class PingTask extends AsyncTask<String, String, String> {

	private static final String TAG = "PingTask";
	public static final String TEST_INFO = "test_info";

	private FakePingTask.TaskCallback callback;

	private boolean stop = false;
	
	private int pingCount = 0;
	
	private boolean callFinish = false;
	
	private String pingResult;
	
	private Process p;

	private InputStream in;
	private InputStreamReader reader;
	private BufferedReader bufferedreader;
	private int timeOut = 20000;
	// 等待ping进程结束并记录退出码
	class Worker extends Thread {
	   private final Process process;
	   /**
	    * Stays null until waitFor returns, which is how ping tells a timeout apart from a normal
	    * exit.
	    */
	   Integer exit;
	   Worker(Process process) {
	      this.process = process;
	   }
	   public void run() {
	      try { 
	         exit = process.waitFor();
	      } catch (InterruptedException ignore) {
	      }
	   }
	}
	private String ping(String str) {
		StringBuilder temp = new StringBuilder("");
		try
		{	
		 	p = Runtime.getRuntime().exec(str);
		 	Worker worker = new Worker(p);
	        worker.start();
	        String result = "超时";
	        try {
	           // Output is read only after the process has exited, so progress lines arrive in a
	           // burst at the end. A process still running after timeOut ms is destroyed, and "超时"
	           // is returned instead of output.
	           worker.join(timeOut);
	           if (worker.exit == null) {
	              throw new TimeoutException();
	           }
	        } catch(InterruptedException ex) {
	           worker.interrupt();
	        } catch(TimeoutException e){
	           p.destroy();
	           return result;
	        }  
		    in = p.getInputStream();
		    reader = new InputStreamReader(in);
		    bufferedreader = new BufferedReader(reader,8192);
			String line=null;
			// With pingCount 5, realCount is 10, so the third output line reports 30%. With
			// pingCount 0 the divisor stays 1 and the reported value goes past 100.
			int realCount = 1;
			int num = 0;
			if (pingCount>0)
			{
				realCount = pingCount + 5;
			}
			
			while ( (line = bufferedreader.readLine())!=null  ) {
				num++;
				line = line + "\n";
				NetTestLogUtil.i(TAG, " str : "+line + " num : "+num);
				temp.append(line);
				// Keeps the output read so far, so onCancelled can deliver it.
				pingResult = temp.toString();
				int pingNum = line.indexOf("icmp_seq");
				if (pingNum != -1)
				{
					int tempNum = Integer.parseInt(line.substring(pingNum + 9 , line.indexOf(" ", pingNum + 7)));
					if (tempNum >= num)
					{
						num = tempNum +1;
					}
					publishProgress(new String[]{String.valueOf((int)((100.0f * num)/realCount)),line,TEST_INFO,String.valueOf(tempNum)});
				}else{
					publishProgress(new String[]{String.valueOf((int)((100.0f * num)/realCount)),line,"info",String.valueOf(-1)});
				}
				
				if (stop)
				{
					bufferedreader.close();
					p.destroy();
					break;
				}
				
			}
			bufferedreader.close();
			p.destroy();
		}
		catch(Exception ex)
		{	
		}
		return temp.toString();
	}

	@Override
	protected void onPreExecute() {
		callFinish = false;
		
		if(callback!=null){
			callback.callbackOnStart();
		}
	 }
	
	@Override
	protected String doInBackground(String... params) {
		try{
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			StringBuilder builder = new StringBuilder();
			builder.append("ping ");
			// Arguments are appended with no separator, so callers must supply their own spaces.
			for (String s : params){
				builder.append(s);
			}
			String pingStr = builder.toString();
			return ping(pingStr);
		}catch(Exception ex){
			return "Ping :" + ex.getMessage();
		}
	}

	@Override
	protected void onProgressUpdate(String... values) {
		NetTestLogUtil.i(TAG, "onProgressUpdate ");
		if(callback!=null){
			callback.callbackOnProgress(values);
		}
	}
	
	@Override
	protected void onPostExecute(String result) {
		callFinish = true;
		if (callback != null) {
			callback.callbackOnFinish(result);
		}
	}//will not execute when canceled
	
	@Override
	protected void onCancelled() {
		// onPostExecute does not run after a cancel. The partial output in pingResult is therefore
		// delivered here, unless finish has already been reported.
		if (!callFinish){
			if (callback != null){
				callback.callbackOnFinish(pingResult);
			}
		}
		
		if(callback!=null){
			callback.callbackOnCancel();
		}
	}
	public FakePingTask.TaskCallback getCallback() {
		return callback;
	}
	public void setCallback(FakePingTask.TaskCallback callback) {
		this.callback = callback;
	}
	public boolean isStop() {
		return stop;
	}
	/**
	 * Destroys the process and then cancels with interruption. An exception from destroy, for
	 * example before any process exists, is printed and ignored.
	 */
	public void setStop(boolean stop) {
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
	
	public void setPingTimeOut(int pingTimeOutTime) {
		 timeOut = pingTimeOutTime;
	}
	
}
