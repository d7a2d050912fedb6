/*
 * FTP helpers for speed tests, built on Apache Commons Net. ftpInitial connects, logs in and sets
 * binary mode, recording connect and login timestamps and reply codes in the supplied log bean. It
 * returns a client or null, and the caller later passes that client to ftpDestroy. createDirecroty
 * walks a remote path segment by segment from the client's current directory, creating any
 * segments that are missing. setNearestFtpServerDefault picks the server in the app's list closest
 * to the current location, using great-circle distance, and saves it as the default in
 * preferences.
 */
package com.cmcc.speedtest.util.datautil;

import com.cmcc.speedtest.AppPreferences;
import com.cmcc.speedtest.NetTestApp;
import com.cmcc.speedtest.component.NetTestLogBean;
import com.cmcc.speedtest.component.testplan.FtpServerInfo;
import com.cmcc.speedtest.constant.FtpConstant;
import com.cmcc.speedtest.util.NetTestLogUtil;

import java.io.IOException;
import java.net.SocketException;
import java.util.ArrayList;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

public class FtpUtil {
	private static final String TAG = "FtpUtil";

	/***
	 * description: 递归创建远程文件所在的目录
	 * @param remote
	 * @param ftpClient
	 */

	public static boolean createDirecroty(String remote, FTPClient ftpClient) {
		boolean success = true;
		try {
			// The directory part keeps its trailing slash, so "/a/b/f.txt" gives "/a/b/" and
			// "f.txt" gives "".
			String directory = remote.substring(0, remote.lastIndexOf("/") + 1);
			NetTestLogUtil.e("createDirecroty ", directory);
			// The UTF-8 bytes are reinterpreted as ISO-8859-1 so the name travels byte for byte.
			// The walk is skipped for root or for a directory that already exists.
			if (!directory.equalsIgnoreCase("/") && !ftpClient.changeWorkingDirectory(new String(directory.getBytes("utf-8"), "ISO-8859-1"))) {
				// 如果远程目录不存在，则递归创建远程服务器目录
				int start = 0;
				int end = 0;
				if (directory.startsWith("/")) {
					start = 1;
				}
				// Trace for "/a/b/": start 1, end 2 gives "a", then start 3, end 4 gives "b", then
				// end becomes -1 and the loop stops. Indices into remote match because directory
				// is its prefix.
				end = directory.indexOf("/", start);
				while (true) {
					String subDirectory = new String(
							remote.substring(start, end));
					NetTestLogUtil.e("subDirectory ", subDirectory);
					// Each segment is entered after it is found or made, so every later segment is
					// resolved relative to the one before it.
					if (!ftpClient.changeWorkingDirectory(subDirectory)) {
						if (ftpClient.makeDirectory(subDirectory)) {
							NetTestLogUtil.e("changeWorkingDirectory ", subDirectory);
							ftpClient.changeWorkingDirectory(subDirectory);
						} else {
							System.out.println("创建目录失败");
							return false;
						}
					}
					start = end + 1;
					end = directory.indexOf("/", start);
					if (end <= start) {
						break;
					}
				}
			}
			NetTestLogUtil.e("createDirecroty end ", directory);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Only a failed makeDirectory returns false. An exception is printed and true is still
		// returned.
		return success;
	}
	
    /**
     * Disconnects only a connected client. Any exception is logged, not thrown.
     */
    public static void ftpDestroy(FTPClient ftp){
    	try{
    		NetTestLogUtil.e(TAG, "ftp ReplyCode : " + ftp.getReplyCode());
    		if(ftp != null && ftp.isConnected()) {
				ftp.disconnect();
				NetTestLogUtil.e(TAG, " -->ftpDestroy");
	    	}
    	}catch (IOException e) {
    		NetTestLogUtil.d(TAG, " -->ftpDestroy IOException: " + e.getMessage());
		}catch (Exception e) {
			NetTestLogUtil.d(TAG, " -->ftpDestroy Exception: " + e.getMessage());
		}
    	
    }
    

	
    /**
     * hostport must parse as an int when it is non-empty. Returns a connected client in binary
     * mode, or null on failure.
     */
    public static FTPClient ftpInitial(String host, String hostport, String user, String pass,NetTestLogBean netLogBean)
	{
    	boolean bSuccess = false;
    	NetTestLogUtil.e(TAG, "host : " + host + "  hostport"  + hostport + "  user : " + user);
		FTPClient ftp = new FTPClient();
		ftp.setConnectTimeout(FtpConstant.FTP_CONNECT_TIME_OUT);
		ftp.setDataTimeout(FtpConstant.FTP_DATA_TIME_OUT);
		// This is a 60-second default socket timeout, set alongside the constant connect and data
		// timeouts.
		ftp.setDefaultTimeout(1000 * 60);
		ftp.enterLocalPassiveMode();

		try {
			netLogBean.ftp.ftpConnect_sTime = System.currentTimeMillis();
			// Connect exceptions are swallowed here. The outcome is judged by isConnected below,
			// which records -1 when there is no connection.
			try{
				if(hostport != null && !hostport.equals("")){
					ftp.connect(host, Integer.parseInt(hostport));
				}else{
					ftp.connect(host);
				}
			}catch(Exception e){
				
			}
			
			netLogBean.ftp.ftpConnect_eTime = System.currentTimeMillis();
			boolean isConnect = ftp.isConnected();
			// Returning null inside the try still runs the finally block, which disconnects
			// because bSuccess is false.
			if (!isConnect) {
				netLogBean.ftp.ftpConnect_replyCode = -1;
				return null;
			}
			
			netLogBean.ftp.ftpConnect_replyCode = ftp.getReplyCode();
			NetTestLogUtil.e("isConnected", "isConnected : " + isConnect + " ReplyCode : " + ftp.getReplyCode());
			
			// The server greeting must be a 2xx reply, or the client is discarded.
			if (!FTPReply.isPositiveCompletion(ftp.getReplyCode())) {
				NetTestLogUtil.e(TAG,
						" -->ftpInitial fail. ReplyCode: " + ftp.getReplyString());
				return null;
			}
			
			netLogBean.ftp.ftpLogin_sTime = System.currentTimeMillis();
			try{
				bSuccess = ftp.login(user, pass);
			}catch(Exception e){
				
			}
			
			NetTestLogUtil.e("loginSuccess", "loginSuccess  :  " + bSuccess + " ReplyCode : " + ftp.getReplyCode());
			netLogBean.ftp.ftpLogin_eTime = System.currentTimeMillis();
			// A failed or throwing login records -1 instead of the server's reply code.
			netLogBean.ftp.ftpLogin_replyCode = bSuccess ? ftp.getReplyCode() : (-1);
			
			// From here bSuccess holds setFileType's result, and it alone decides in the finally
			// block whether the client is kept.
			bSuccess = ftp.setFileType(FTP.BINARY_FILE_TYPE);
			ftp.setControlEncoding("UTF-8"); // 中文支持
		} catch (SocketException e) {
			NetTestLogUtil.d(TAG, " -->ftpInitial SocketException: " + e.getMessage());
		} catch (IOException e) {
			NetTestLogUtil.d(TAG, " -->ftpInitial IOException: " + e.getMessage());
		} catch (Exception e) {
			NetTestLogUtil.d(TAG, " -->ftpInitial Exception: " + e.getMessage());
		} finally {
			// On failure the client is disconnected and null is returned in its place.
			if (!bSuccess) {
				if (null != ftp) {
					try {
						ftp.disconnect();
					} catch (IOException e) {
						NetTestLogUtil.d(TAG, " -->login fail!");
					}
				}
				ftp = null;
				NetTestLogUtil.d(TAG, " -->login fail!");
			} else {
				NetTestLogUtil.d(TAG, " -->login successfully");
			}
		}

		return ftp;
	}
    
    /**
	 * description: 获取最近的server
	 */
	public static final FtpServerInfo setNearestFtpServerDefault()
	{
		ArrayList<FtpServerInfo> allServers = NetTestApp.getApp().arrayList_FtpServerInfo;
		FtpServerInfo defaultServer = null;
		
		// An empty list returns null and leaves the stored default unchanged.
		if(allServers.size() > 0)
		{
			defaultServer = allServers.get(0);
	        for(FtpServerInfo server : allServers)
	        {
	        	// The strict comparison keeps the earliest of several equally distant servers. The
	        	// current default's distance is recomputed on each pass.
	        	if(getDistanceFromHereToFtpServer(server) < getDistanceFromHereToFtpServer(defaultServer))
	        	{
	        		defaultServer = server;
	        		
	        	}
	        }
	        
			AppPreferences preferences = AppPreferences.getPreferences(
					NetTestApp.getApp(), "NetWorkTest");
			// The default is saved as "title:serverIp".
			preferences.saveStringPreferences(
					"key_default_server", defaultServer.title + ":"
							+ defaultServer.serverIp);
			return defaultServer;
		}
		
		return defaultServer;
	}

	public static double getDistanceFromHereToFtpServer(
			FtpServerInfo hisFtpServerInfo) {
		return getDistanceFromXtoY(hisFtpServerInfo.latitude,
				hisFtpServerInfo.longitude, NetTestApp.getApp().baiduLocation
						.getLatitude(), NetTestApp.getApp().baiduLocation
						.getLongitude());
	}
	
	/**
	 * Uses the spherical law of cosines. Dividing by 180/π converts degrees to radians, the three
	 * terms sum to the cosine of the central angle, and acos times 6366000 gives metres. Two
	 * equator points 1° apart give an angle of about 0.01745 rad, or about 111107 m.
	 */
	private static double getDistanceFromXtoY(double lat_a, double lng_a, double lat_b, double lng_b)
    {
         double pk = 180/Math.PI;
         double a1 = lat_a / pk;
         double a2 = lng_a / pk;
         double b1 = lat_b / pk;
         double b2 = lng_b / pk;
         double t1 = Math.cos(a1)*Math.cos(a2)*Math.cos(b1)*Math.cos(b2);
         double t2 = Math.cos(a1)*Math.sin(a2)*Math.cos(b1)*Math.sin(b2);
         double t3 = Math.sin(a1)*Math.sin(b1);
         double tt = Math.acos(t1 + t2 + t3);
         return 6366000*tt;
    }
}
