/*
 * Stores network test results in SQLite, with one database file per kind of test, and reads them
 * back by test id. getInstance maps a numeric type code to a helper that is built lazily and kept
 * in a static field, so each code shares one helper and one file for the rest of the process.
 * Codes 12 and 13 share the FTP file. The dataType given at construction decides the single table
 * that onCreate or onUpgrade builds, so each insert or get method only works on the helper
 * obtained for its own code. Inserts copy item fields into named columns. Gets rebuild items from
 * the rows that match the test id, parsing several TEXT columns back into floats.
 */
package com.cmcc.speedtest.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cmcc.speedtest.component.uidata.TestResultItem_Audio;
import com.cmcc.speedtest.component.uidata.TestResultItem_Ftp;
import com.cmcc.speedtest.component.uidata.TestResultItem_Http;
import com.cmcc.speedtest.component.uidata.TestResultItem_HttpDownload;
import com.cmcc.speedtest.component.uidata.TestResultItem_HttpUpload;
import com.cmcc.speedtest.component.uidata.TestResultItem_Ping;
import com.cmcc.speedtest.component.uidata.TestResultItem_Video;
import com.cmcc.speedtest.component.uidata.TestResultItem_Wlan;

import java.util.ArrayList;

public class NetTestDBHelper extends SQLiteOpenHelper {
	/**
	 * These hold one cached helper per database file and are filled on first request by
	 * getInstance. Each helper is built with the Context from the first call for its code; the
	 * contexts passed on later calls for that code are ignored.
	 */
	private static NetTestDBHelper http_db_control,ftp_db_control,ping_db_control,video_db_control,wlan_db_control,audio_db_control,
	http_download_db_control,http_upload_db_control;
	/**
	 * This is the schema version given to SQLiteOpenHelper. A file stored with a lower version
	 * triggers onUpgrade, and a brand-new file triggers onCreate instead.
	 */
	private static int db_version = 3;
	String TAG = "NetTestDBControl";
	/**
	 * This is the type code chosen in getInstance. onCreate and onUpgrade read it to decide which
	 * one table this file holds.
	 */
	private int dataType;

	/**
	 * dbpath is a bare file name, so SQLiteOpenHelper places it in the app's database directory.
	 * Nothing is opened here; the file is first opened, and created if needed, by the first
	 * getWritableDatabase call.
	 */
	private NetTestDBHelper(Context context,String dbpath,int type) {
		super(context, dbpath, null, db_version);
        dataType=type;
	}
	/**
	 * Returns the cached helper for a type code and creates it on first use. For example, the
	 * first call with 13 builds a helper on ftp_testinfo.db with dataType 13, and a later call
	 * with 12 finds ftp_db_control already set and returns that same object. Codes not listed
	 * here, such as 16 or 21, fall to default and return null, so the result must be checked
	 * before use.
	 */
	public static NetTestDBHelper getInstance(Context context,int type) {
		NetTestDBHelper db_control=null;
		switch (type) {
		case 11:
			if (http_db_control == null) {
				http_db_control = new NetTestDBHelper(context,"http_testinfo.db",type);
			}
			db_control= http_db_control;
			break;
		case 12:
			if (ftp_db_control == null) {
				ftp_db_control = new NetTestDBHelper(context,"ftp_testinfo.db",type);
			}
			db_control=ftp_db_control;
			break;
		// This case shares the FTP field and file with code 12. Whichever of the two codes arrives
		// first is stored as dataType, and both lead to the same FtpTestResult table.
		case 13:
			if (ftp_db_control == null) {
				ftp_db_control = new NetTestDBHelper(context,"ftp_testinfo.db",type);
			}
			db_control=ftp_db_control;
			break;
		case 14:
			if (ping_db_control == null) {
				ping_db_control = new NetTestDBHelper(context,"ping_testinfo.db",type);
			}
			db_control=ping_db_control;
			break;
		case 15:
			if (video_db_control == null) {
				video_db_control = new NetTestDBHelper(context,"video_testinfo.db",type);
			}
			db_control=video_db_control;
			break;
		case 17:
			if (wlan_db_control == null) {
				wlan_db_control = new NetTestDBHelper(context,"wlan_testinfo.db",type);
			}
			db_control=wlan_db_control;
			break;
		case 18:
			if (audio_db_control == null) {
				audio_db_control = new NetTestDBHelper(context,"audio_testinfo.db",type);
			}
			db_control=audio_db_control;
			break;
		case 19:
			if (http_download_db_control == null) {
				http_download_db_control = new NetTestDBHelper(context,"http_download_testinfo.db",type);
			}
			db_control=http_download_db_control;
			break;
		case 20:
			if (http_upload_db_control == null) {
				http_upload_db_control = new NetTestDBHelper(context,"http_upload_testinfo.db",type);
			}
			db_control=http_upload_db_control;
			break;	
		default:
			break;
		}
		return db_control;
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		// SQLiteOpenHelper calls this only when the file does not yet exist, inside the first
		// getWritableDatabase call. Each file gets just the one table that matches its code.
		switch (dataType) {
		case 11:
			createHttpTable(db);
			break;
		case 12:
			createFtpTable(db);
			break;
		case 13:
			createFtpTable(db);
			break;
		case 14:
			createPingTable(db);
			break;
		case 15:
			createVideoTable(db);
			break;
		case 17:
			createWlanTable(db);
			break;
		case 18:
			createAudioTable(db);
			break;
		case 19:
			createHttpDownloadTable(db);
			break;	
		case 20:
			createHttpUploadTable(db);
			break;	
		default:
			break;
		}
	}

	private synchronized void createHttpTable(SQLiteDatabase db){
		 // id is the key that deleteInfo matches. AUTOINCREMENT stops the ids of deleted rows from
		 // being handed out again. userFeelingTime, downTime and avgSpeed are TEXT columns that
		 // getHttpTestInfo parses back with Float.parseFloat.
		 String sql = "CREATE TABLE HttpTestResult (id INTEGER PRIMARY KEY AUTOINCREMENT,testId INTEGER,netType TEXT,webSiteName TEXT,userFeelingTime TEXT,downDataSize INTEGER,downTime TEXT,avgSpeed TEXT,shakeNumber INTEGER);";
		 db.execSQL(sql);
	}
	
	private synchronized void createHttpUploadTable(SQLiteDatabase db){
		 // uploadTime and avgSpeed are TEXT and are parsed to float on read. uploadDataSize and
		 // shakeNumber are read directly as ints.
		 String sql = "CREATE TABLE HttpUploadTestResult (id INTEGER PRIMARY KEY AUTOINCREMENT,testId INTEGER,serverAddress TEXT,netType TEXT,uploadDataSize INTEGER,uploadTime TEXT,avgSpeed TEXT,shakeNumber INTEGER);";
		 db.execSQL(sql);
	}
	
	private synchronized void createHttpDownloadTable(SQLiteDatabase db){
		 String sql = "CREATE TABLE HttpDownloadTestResult (id INTEGER PRIMARY KEY AUTOINCREMENT,testId INTEGER,serverAddress TEXT,netType TEXT,downDataSize INTEGER,downTime TEXT,avgSpeed TEXT,shakeNumber INTEGER);";
		 db.execSQL(sql);
	}
	
	private synchronized void createFtpTable(SQLiteDatabase db){
		 // The testType column lets FTP results of different kinds sit in one table.
		 // getFtpTestInfo filters on it together with testId.
		 String sql = "CREATE TABLE FtpTestResult (id INTEGER PRIMARY KEY AUTOINCREMENT,testId INTEGER,testType INTEGER,severName TEXT,fileSize TEXT,netType TEXT,avgSpeed TEXT,shakeNumber INTEGER,downDataSize INTEGER,downTime TEXT);";
		 db.execSQL(sql);
	}
	
	private synchronized void createPingTable(SQLiteDatabase db){
		 // successPro, shakeTime and avgDuration are TEXT columns.
		 String sql = "CREATE TABLE PingTestResult (id INTEGER PRIMARY KEY AUTOINCREMENT,testId INTEGER,webSiteName TEXT,netType TEXT,sendNumber INTEGER,successNumber INTEGER,successPro TEXT,shakeTime TEXT,avgDuration TEXT);";
		 db.execSQL(sql);
	}
	
	private synchronized void createVideoTable(SQLiteDatabase db){
		 // The last column here is named shake, not shakeNumber as in the other tables. The insert
		 // and get methods for video use that name.
		 String sql = "CREATE TABLE VideoTestResult (id INTEGER PRIMARY KEY AUTOINCREMENT,testId INTEGER,netType TEXT,videoPlayTime TEXT,userDefinedTime INTEGER,videoDataSize INTEGER,videoDownTime TEXT,bufferTimeCount TEXT,bufferNumber INTEGER,avgSpeed TEXT,shake INTEGER);";
		 db.execSQL(sql);
	}
	
	private synchronized void createWlanTable(SQLiteDatabase db){
		 // All four level columns are INTEGER, so getWlanTestInfo reads them without any text
		 // parsing.
		 String sql = "CREATE TABLE WlanTestResult (id INTEGER PRIMARY KEY AUTOINCREMENT,testId INTEGER,netType TEXT,CMCC_level INTEGER,CUCC_level INTEGER,cncc_level INTEGER,private_level INTEGER);";
		 db.execSQL(sql);
	}
	
	private synchronized void createAudioTable(SQLiteDatabase db){
		 // callTime is a TEXT column, but getAudioTestInfo reads it with getInt rather than
		 // parsing it as a float.
		 String sql = "CREATE TABLE AudioTestResult (id INTEGER PRIMARY KEY AUTOINCREMENT,testId INTEGER,netType TEXT,defineTestTime TEXT,testTime TEXT,callTime TEXT,failedNumber INTEGER,level INTEGER);";
		 db.execSQL(sql);
	}

	/**
	 * 执行insert插入功能
	 * 
	 * @param item
	 *            所要插入的测试结果
	 * 
	 * @return true:执行成功 false:执行失败
	 */
	public synchronized boolean insertHttpUploadTestInfo(TestResultItem_HttpUpload item) {
		// Starts true and is cleared when insert reports -1 or when anything throws.
		boolean isSuccess = true;
		SQLiteDatabase db=null;
		try {
			// This reopens the database if an earlier call closed it. It only reaches
			// HttpUploadTestResult on the helper for code 20; on another code's file that table
			// does not exist, so insert returns -1 and the method returns false.
			db = getWritableDatabase();
			ContentValues value = new ContentValues();
			value.put("testId", item.getTestId());
			value.put("serverAddress", item.getServerAddress());
			value.put("netType", item.getNetType());
			value.put("uploadDataSize", item.geUploadDataSize());
			value.put("uploadTime", item.getUploadTime());
			value.put("avgSpeed", item.getAvgSpeed());
			value.put("shakeNumber", item.getShakeNumber());

			// SQLiteDatabase.insert returns the new row id, or -1 when SQLite rejects the row. It
			// reports that failure through the return value instead of throwing.
			long count=db.insert("HttpUploadTestResult", null, value);
			// Both branches close the database, so every call that gets this far leaves the
			// connection closed and the next call reopens it.
			if (count==-1){
				isSuccess = false;
				db.close();
			}else{
				db.close();
			}
		} catch (Exception e) {
			isSuccess = false;
			e.printStackTrace();
			if(db!=null){
				db.close();
			}
		} 
		return isSuccess;
	}

	/**
	 * 执行query查询方法
	 * 
	 * @param testId
	 *            所要查询的测试id
	 * 
	 * @return ArrayList<TestResultItem_HttpUpload>:查询到的结果
	 */
	public synchronized ArrayList<TestResultItem_HttpUpload> getHttpUploadTestInfo(int testId) {
		 // The list is empty rather than null when no row matches or when the query fails.
		 ArrayList<TestResultItem_HttpUpload> list = new ArrayList<TestResultItem_HttpUpload>();
		try {

			// The database is opened writable even for this read. The call may also run onCreate
			// or onUpgrade first.
			SQLiteDatabase db = getWritableDatabase();
			// testId is an int, so the string holds only digits. For example, 7 gives "select *
			// from HttpUploadTestResult where testId='7'". SQLite applies the column's INTEGER
			// affinity to the quoted literal before comparing, so the query matches rows stored
			// with testId 7.
			String sql="select * from HttpUploadTestResult where testId=" + "'" + testId + "'";
			Cursor result=db.rawQuery(sql, null);
			// The cursor starts before the first row, so this loop visits each row once and ends
			// at once on an empty result.
			while (result.moveToNext()) {
				// With this try around each row, a row whose column fails to convert is printed
				// and skipped, and the remaining rows still load.
				try{
					TestResultItem_HttpUpload item = new TestResultItem_HttpUpload();
					item.setId(result.getInt(result
							.getColumnIndex("id")));
					item.setTestId(result.getInt(result
							.getColumnIndex("testId")));
					item.setNetType(result.getString(result
							.getColumnIndex("netType")));
					item.setServerAddress(result.getString(result
							.getColumnIndex("serverAddress")));
					item.setUploadDataSize(result.getInt(result
							.getColumnIndex("uploadDataSize")));
					// uploadTime is TEXT. Float.parseFloat throws NumberFormatException on
					// non-numeric text and NullPointerException on a NULL column, and either one
					// drops this row through the inner catch.
					item.setUploadTime(Float.parseFloat(result.getString(result
							.getColumnIndex("uploadTime"))));
					item.setAvgSpeed(Float.parseFloat(result.getString(result
							.getColumnIndex("avgSpeed"))));
					item.setShakeNumber(result.getInt(result
							.getColumnIndex("shakeNumber")));
					list.add(item);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			// This is reached only when the loop finishes normally. An exception from rawQuery
			// goes to the outer catch before result is ever assigned.
			result.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 执行insert插入功能
	 * 
	 * @param item
	 *            所要插入的测试结果
	 * 
	 * @return true:执行成功 false:执行失败
	 */
	public synchronized boolean insertHttpDownloadTestInfo(TestResultItem_HttpDownload item) {
		boolean isSuccess = true;
		SQLiteDatabase db=null;
		try {
			// This only works on the helper for code 19, whose file holds HttpDownloadTestResult.
			db = getWritableDatabase();
			ContentValues value = new ContentValues();
			value.put("testId", item.getTestId());
			value.put("serverAddress", item.getServerAddress());
			value.put("netType", item.getNetType());
			value.put("downDataSize", item.getDownDataSize());
			value.put("downTime", item.getDownTime());
			value.put("avgSpeed", item.getAvgSpeed());
			value.put("shakeNumber", item.getShakeNumber());

			// A result of -1 means SQLite rejected the row; any other value is the new row id.
			long count=db.insert("HttpDownloadTestResult", null, value);
			if (count==-1){
				isSuccess = false;
				db.close();
			}else{
				db.close();
			}
		} catch (Exception e) {
			isSuccess = false;
			e.printStackTrace();
			if(db!=null){
				db.close();
			}
		} 
		return isSuccess;
	}

	/**
	 * 执行query查询方法
	 * 
	 * @param testId
	 *            所要查询的测试id
	 * 
	 * @return ArrayList<TestResultItem_HttpDownload>:查询到的结果
	 */
	public synchronized ArrayList<TestResultItem_HttpDownload> getHttpDownloadTestInfo(int testId) {
		 ArrayList<TestResultItem_HttpDownload> list = new ArrayList<TestResultItem_HttpDownload>();
		try {

			SQLiteDatabase db = getWritableDatabase();
			// A testId of 12 becomes "where testId='12'" and is matched against the INTEGER column
			// after affinity conversion.
			String sql="select * from HttpDownloadTestResult where testId=" + "'" + testId + "'";
			Cursor result=db.rawQuery(sql, null);
			while (result.moveToNext()) {
				try{
					TestResultItem_HttpDownload item = new TestResultItem_HttpDownload();
					item.setId(result.getInt(result
							.getColumnIndex("id")));
					item.setTestId(result.getInt(result
							.getColumnIndex("testId")));
					item.setServerAddress(result.getString(result
							.getColumnIndex("serverAddress")));
					item.setNetType(result.getString(result
							.getColumnIndex("netType")));
					item.setDownDataSize(result.getInt(result
							.getColumnIndex("downDataSize")));
					// Both downTime and avgSpeed are stored as text. A row where either one fails
					// to parse is skipped, and the other rows are kept.
					item.setDownTime(Float.parseFloat(result.getString(result
							.getColumnIndex("downTime"))));
					item.setAvgSpeed(Float.parseFloat(result.getString(result
							.getColumnIndex("avgSpeed"))));
					item.setShakeNumber(result.getInt(result
							.getColumnIndex("shakeNumber")));
					list.add(item);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			result.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * 执行insert插入功能
	 * 
	 * @param item
	 *            所要插入的测试结果
	 * 
	 * @return true:执行成功 false:执行失败
	 */
	public synchronized boolean insertHttpTestInfo(TestResultItem_Http item) {
		boolean isSuccess = true;
		SQLiteDatabase db=null;
		try {
			// This only works on the helper for code 11, whose file holds HttpTestResult.
			db = getWritableDatabase();
			ContentValues value = new ContentValues();
			value.put("testId", item.getTestId());
			value.put("netType", item.getNetType());
			value.put("webSiteName", item.getWebSiteName());
			value.put("userFeelingTime", item.getUserFeelingTime());
			value.put("downDataSize", item.getDownDataSize());
			value.put("downTime", item.getDownTime());
			value.put("avgSpeed", item.getAvgSpeed());
			value.put("shakeNumber", item.getShakeNumber());

			// A result of -1 sends false back to the caller, and the database is closed in both
			// branches.
			long count=db.insert("HttpTestResult", null, value);
			if (count==-1){
				isSuccess = false;
				db.close();
			}else{
				db.close();
			}
		} catch (Exception e) {
			isSuccess = false;
			e.printStackTrace();
			if(db!=null){
				db.close();
			}
		} 
		return isSuccess;
	}

	/**
	 * 执行query查询方法
	 * 
	 * @param testId
	 *            所要查询的测试id
	 * 
	 * @return ArrayList<TestResultItem_Http>:查询到的结果
	 */
	public synchronized ArrayList<TestResultItem_Http> getHttpTestInfo(int testId) {
		 ArrayList<TestResultItem_Http> list = new ArrayList<TestResultItem_Http>();
		try {

			SQLiteDatabase db = getWritableDatabase();
			// The string is built from an int, so it holds no quote characters. For example, 4
			// gives "where testId='4'".
			String sql="select * from HttpTestResult where testId=" + "'" + testId + "'";
			Cursor result=db.rawQuery(sql, null);
			while (result.moveToNext()) {
				try{
					TestResultItem_Http item = new TestResultItem_Http();
					item.setId(result.getInt(result
							.getColumnIndex("id")));
					item.setTestId(result.getInt(result
							.getColumnIndex("testId")));
					item.setNetType(result.getString(result
							.getColumnIndex("netType")));
					item.setWebSiteName(result.getString(result
							.getColumnIndex("webSiteName")));
					// userFeelingTime, downTime and avgSpeed each go through Float.parseFloat. A
					// blank or NULL value in any of them skips the whole row.
					item.setUserFeelingTime(Float.parseFloat(result.getString(result
							.getColumnIndex("userFeelingTime"))));
					item.setDownDataSize(result.getInt(result
							.getColumnIndex("downDataSize")));
					item.setDownTime(Float.parseFloat(result.getString(result
							.getColumnIndex("downTime"))));
					item.setAvgSpeed(Float.parseFloat(result.getString(result
							.getColumnIndex("avgSpeed"))));
					item.setShakeNumber(result.getInt(result
							.getColumnIndex("shakeNumber")));
					list.add(item);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			result.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 执行insert插入功能
	 * 
	 * @param item
	 *            所要插入的测试结果
	 * @param testType
	 *            测试类型
	 * 
	 * @return true:执行成功 false:执行失败
	 */
	public synchronized boolean insertFtpTestInfo(TestResultItem_Ftp item, int testType) {
		boolean isSuccess = true;
		SQLiteDatabase db=null;
		try {
			db = getWritableDatabase();
			ContentValues value = new ContentValues();
			value.put("testId", item.getTestId());
			// testType comes from the argument rather than from item and is stored as its own
			// column. getFtpTestInfo has to be given the same value to find the row again.
			value.put("testType", testType);
			value.put("severName", item.getSeverName());
			value.put("fileSize", item.getFileSize());
			value.put("netType", item.getNetType());
			value.put("avgSpeed", item.getAvgSpeed());
			value.put("shakeNumber", item.getShakeNumber());
			value.put("downDataSize", item.getDownDataSize());
			value.put("downTime", item.getDownTime());

			// This needs the helper for code 12 or 13. Both share ftp_testinfo.db, so rows from
			// either code end up in this one table.
			long count=db.insert("FtpTestResult", null, value);
			if (count==-1){
				isSuccess = false;
				db.close();
			}else{
				db.close();
			}		
		} catch (Exception e) {
			isSuccess = false;
			e.printStackTrace();
			if(db!=null){
				db.close();
			}
		} 
		return isSuccess;
	}

	/**
	 * 执行query查询方法
	 * 
	 * @param testId
	 *            所要查询的测试id
	 * @param testType
	 *            测试类型
	 * 
	 * @return ArrayList<TestResultItem_Ftp>:查询到的结果
	 */
	public synchronized ArrayList<TestResultItem_Ftp> getFtpTestInfo(int testId, int testType) {
		 ArrayList<TestResultItem_Ftp> list = new ArrayList<TestResultItem_Ftp>();
		try {

			SQLiteDatabase db = getWritableDatabase();
			// Both conditions must hold. For example, testId 3 and testType 1 build "where
			// testId='3' and testType='1'", so a row stored with testType 2 is not returned.
			String sql="select * from FtpTestResult where testId=" + "'" + testId + "'"+" and testType=" + "'" + testType + "'";
			Cursor result=db.rawQuery(sql, null);
			while (result.moveToNext()) {
				try{
					TestResultItem_Ftp item = new TestResultItem_Ftp();
					item.setId(result.getInt(result
							.getColumnIndex("id")));
					item.setTestId(result.getInt(result
							.getColumnIndex("testId")));
					item.setSeverName(result.getString(result
							.getColumnIndex("severName")));
					// fileSize is kept as a String on both write and read, so it is never parsed
					// and cannot cause a row to be skipped.
					item.setFileSize(result.getString(result
							.getColumnIndex("fileSize")));
					item.setNetType(result.getString(result
							.getColumnIndex("netType")));
					item.setAvgSpeed(Float.parseFloat(result.getString(result
							.getColumnIndex("avgSpeed"))));
					item.setShakeNumber(result.getInt(result
							.getColumnIndex("shakeNumber")));
					item.setDownDataSize(result.getInt(result
							.getColumnIndex("downDataSize")));
					// downTime is TEXT and is parsed as a float, and a bad value skips the row.
					item.setDownTime(Float.parseFloat(result.getString(result
							.getColumnIndex("downTime"))));
					list.add(item);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			result.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 执行insert插入功能
	 * 
	 * @param item
	 *            所要插入的测试结果
	 * 
	 * @return true:执行成功 false:执行失败
	 */
	public synchronized boolean insertPingTestInfo(TestResultItem_Ping item) {
		boolean isSuccess = true;
		SQLiteDatabase db=null;
		try {
			// This only works on the helper for code 14, whose file holds PingTestResult.
			db = getWritableDatabase();
			ContentValues value = new ContentValues();
			value.put("testId", item.getTestId());
			value.put("webSiteName", item.getWebSiteName());
			value.put("netType", item.getNetType());
			value.put("sendNumber", item.getSendNumber());
			value.put("successNumber", item.getSuccessNumber());
			// successPro goes into a TEXT column and is read back with Float.parseFloat.
			value.put("successPro", item.getSuccessPro());
			value.put("avgDuration", item.getAvgDuration());

			long count=db.insert("PingTestResult", null, value);
			if (count==-1){
				isSuccess = false;
				db.close();
			}else{
				db.close();
			}
		} catch (Exception e) {
			isSuccess = false;
			e.printStackTrace();
			if(db!=null){
				db.close();
			}
		} 
		return isSuccess;
	}

	/**
	 * 执行query查询方法
	 * 
	 * @param testId
	 *            所要查询的测试id
	 * 
	 * @return ArrayList<TestResultItem_Ping>:查询到的结果
	 */
	
	public synchronized ArrayList<TestResultItem_Ping> getPingTestInfo(int testId) {
		 ArrayList<TestResultItem_Ping> list = new ArrayList<TestResultItem_Ping>();
		try {

			SQLiteDatabase db = getWritableDatabase();
			// For example, testId 9 gives "select * from PingTestResult where testId='9'".
			String sql="select * from PingTestResult where testId=" + "'" + testId + "'";
			Cursor result=db.rawQuery(sql, null);
			while (result.moveToNext()) {
				try{
					TestResultItem_Ping item = new TestResultItem_Ping();
					item.setId(result.getInt(result
							.getColumnIndex("id")));
					item.setTestId(result.getInt(result
							.getColumnIndex("testId")));
					item.setWebSiteName(result.getString(result
							.getColumnIndex("webSiteName")));
					item.setNetType(result.getString(result
							.getColumnIndex("netType")));
					item.setSendNumber(result.getInt(result
							.getColumnIndex("sendNumber")));
					item.setSuccessNumber(result.getInt(result
							.getColumnIndex("successNumber")));
					// Both successPro and avgDuration must parse as floats, or the row is left out
					// of the list.
					item.setSuccessPro(Float.parseFloat(result.getString(result
							.getColumnIndex("successPro"))));
					item.setAvgDuration(Float.parseFloat(result.getString(result
							.getColumnIndex("avgDuration"))));
					list.add(item);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			result.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 执行insert插入功能
	 * 
	 * @param item
	 *            所要插入的测试结果
	 * 
	 * @return true:执行成功 false:执行失败
	 */
	public synchronized boolean insertVideoTestInfo(TestResultItem_Video item) {
		boolean isSuccess = true;
		try {
			// This insert uses execSQL with bind arguments instead of insert, so a rejected row
			// surfaces as an exception caught below, not as -1. The database is not closed
			// afterwards.
			SQLiteDatabase db = getWritableDatabase();
			String sql = "insert into VideoTestResult (testId,netType,videoPlayTime,userDefinedTime,videoDataSize,videoDownTime," +
					"bufferTimeCount,bufferNumber,avgSpeed,shake) " +
					"values (?,?,?,?,?,?,?,?,?,?)";
			// Every value is bound as a String. SQLite's column affinity stores numeric text such
			// as "12" in an INTEGER column as the integer 12, while TEXT columns keep the text,
			// for example "2.5" from String.valueOf(2.5f).
			db.execSQL(sql, new Object[] {
					String.valueOf(item.getTestId()),
					String.valueOf(item.getNetType()),
					String.valueOf(item.getVideoPlayTime()),
					String.valueOf(item.getUserDefinedTime()),
					String.valueOf(item.getVideoDataSize()),
					String.valueOf(item.getVideoDownTime()),
					String.valueOf(item.getBufferTimeCount()),
					String.valueOf(item.getBufferNumber()),
					String.valueOf(item.getAvgSpeed()),
					String.valueOf(item.getShake()) });
		} catch (Exception e) {
			isSuccess = false;
			e.printStackTrace();
		} 
		return isSuccess;
	}

	/**
	 * 执行query查询方法
	 * 
	 * @param testId
	 *            所要查询的测试id
	 * 
	 * @return ArrayList<TestResultItem_Video>:查询到的结果
	 */
	public synchronized ArrayList<TestResultItem_Video> getVideoTestInfo(int testId) {
		 ArrayList<TestResultItem_Video> list = new ArrayList<TestResultItem_Video>();
		try {

			SQLiteDatabase db = getWritableDatabase();
			// This matches the INTEGER testId column the same way as the other queries, with the
			// quoted digits converted by affinity.
			String sql="select * from VideoTestResult where testId=" + "'" + testId + "'";
			Cursor result=db.rawQuery(sql, null);
			while (result.moveToNext()) {
				try{
					TestResultItem_Video item = new TestResultItem_Video();
					item.setId(result.getInt(result
							.getColumnIndex("id")));
					item.setTestId(result.getInt(result
							.getColumnIndex("testId")));
					item.setNetType(result.getString(result
							.getColumnIndex("netType")));
					// videoPlayTime, videoDownTime, bufferTimeCount and avgSpeed are all TEXT and
					// parsed here, so a bad value in any of the four drops the row.
					item.setVideoPlayTime(Float.parseFloat(result.getString(result
							.getColumnIndex("videoPlayTime"))));
					item.setUserDefinedTime(result.getInt(result
							.getColumnIndex("userDefinedTime")));
					item.setVideoDataSize(result.getInt(result
							.getColumnIndex("videoDataSize")));
					item.setVideoDownTime(Float.parseFloat(result.getString(result
							.getColumnIndex("videoDownTime"))));
					item.setBufferTimeCount(Float.parseFloat(result.getString(result
							.getColumnIndex("bufferTimeCount"))));
					item.setBufferNumber(result.getInt(result
							.getColumnIndex("bufferNumber")));
					item.setAvgSpeed(Float.parseFloat(result.getString(result
							.getColumnIndex("avgSpeed"))));
					// This reads the column named shake, matching createVideoTable and
					// insertVideoTestInfo.
					item.setShake(result.getInt(result
							.getColumnIndex("shake")));
					list.add(item);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			result.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 执行insert插入功能
	 * 
	 * @param item
	 *            所要插入的测试结果
	 * 
	 * @return true:执行成功 false:执行失败
	 */
	public synchronized boolean insertWlanTestInfo(TestResultItem_Wlan item) {
		boolean isSuccess = true;
		SQLiteDatabase db=null;
		try {
			// This only works on the helper for code 17, whose file holds WlanTestResult.
			db = getWritableDatabase();
			ContentValues value = new ContentValues();
			value.put("testId", item.getTestId());
			value.put("netType", item.getNetType());
			// The keys must match the column spellings in createWlanTable, although SQLite
			// compares column names without regard to case.
			value.put("CMCC_level", item.getCmcc_level());
			value.put("CUCC_level", item.getCucc_level());
			value.put("cncc_level", item.getCncc_level());
			value.put("private_level", item.getPrivate_level());

			long count=db.insert("WlanTestResult", null, value);
			if (count==-1){
				isSuccess = false;
				db.close();
			}else{
				db.close();
			}
		} catch (Exception e) {
			isSuccess = false;
			e.printStackTrace();
			if(db!=null){
				db.close();
			}
		} 
		return isSuccess;
	}

	/**
	 * 执行query查询方法
	 * 
	 * @param testId
	 *            所要查询的测试id
	 * 
	 * @return ArrayList<TestResultItem_Wlan>:查询到的结果
	 */
	
	public synchronized ArrayList<TestResultItem_Wlan> getWlanTestInfo(int testId) {
		 ArrayList<TestResultItem_Wlan> list = new ArrayList<TestResultItem_Wlan>();
		try {

			SQLiteDatabase db = getWritableDatabase();
			// For example, testId 5 gives "where testId='5'".
			String sql="select * from WlanTestResult where testId=" + "'" + testId + "'";
			Cursor result=db.rawQuery(sql, null);
			while (result.moveToNext()) {
				try{
					TestResultItem_Wlan item = new TestResultItem_Wlan();
					item.setId(result.getInt(result
							.getColumnIndex("id")));
					item.setTestId(result.getInt(result
							.getColumnIndex("testId")));
					item.setNetType(result.getString(result
							.getColumnIndex("netType")));
					// All four levels are INTEGER columns read with getInt, so nothing here parses
					// text.
					item.setCmcc_level(result.getInt(result
							.getColumnIndex("CMCC_level")));
					item.setCucc_level(result.getInt(result
							.getColumnIndex("CUCC_level")));
					item.setCncc_level(result.getInt(result
							.getColumnIndex("cncc_level")));
					item.setPrivate_level(result.getInt(result
							.getColumnIndex("private_level")));
					list.add(item);
				}catch(Exception e){
					e.printStackTrace();;
				}
			}
			result.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 执行insert插入功能
	 * 
	 * @param item
	 *            所要插入的测试结果
	 * 
	 * @return true:执行成功 false:执行失败
	 */
	public synchronized boolean insertAudioTestInfo(TestResultItem_Audio item) {
		boolean isSuccess = true;
		SQLiteDatabase db=null;
		try {
			// This only works on the helper for code 18, whose file holds AudioTestResult.
			db = getWritableDatabase();
			ContentValues value = new ContentValues();
			value.put("testId", item.getTestId());
			value.put("netType", item.getNetType());
			// defineTestTime, testTime and callTime go into TEXT columns. The first two are parsed
			// back as floats on read.
			value.put("defineTestTime", item.getDefineTestTime());
			value.put("testTime", item.getTestTime());
			value.put("callTime", item.getCallTime());
			value.put("failedNumber", item.getFailedNumber());
			value.put("level", item.getLevel());

			long count=db.insert("AudioTestResult", null, value);
			if (count==-1){
				isSuccess = false;
				db.close();
			}else{
				db.close();
			}
		} catch (Exception e) {
			isSuccess = false;
			e.printStackTrace();
			if(db!=null){
				db.close();
			}
		}  
		return isSuccess;
	}

	/**
	 * 执行query查询方法
	 * 
	 * @param testId
	 *            所要查询的测试id
	 * 
	 * @return ArrayList<TestResultItem_Audio>:查询到的结果
	 */
	
	public synchronized ArrayList<TestResultItem_Audio> getAudioTestInfo(int testId) {
		 ArrayList<TestResultItem_Audio> list = new ArrayList<TestResultItem_Audio>();
		try {

			SQLiteDatabase db = getWritableDatabase();
			// For example, testId 2 gives "select * from AudioTestResult where testId='2'".
			String sql="select * from AudioTestResult where testId=" + "'" + testId + "'";
			Cursor result=db.rawQuery(sql, null);
			while (result.moveToNext()) {
				try{
					TestResultItem_Audio item = new TestResultItem_Audio();
					item.setId(result.getInt(result
							.getColumnIndex("id")));
					item.setTestId(result.getInt(result
							.getColumnIndex("testId")));
					item.setNetType(result.getString(result
							.getColumnIndex("netType")));
					// Both defineTestTime and testTime must parse as floats, or this row is
					// skipped.
					item.setDefineTestTime(Float.parseFloat(result.getString(result
							.getColumnIndex("defineTestTime"))));
					item.setTestTime(Float.parseFloat(result.getString(result
							.getColumnIndex("testTime"))));
					// callTime is read with getInt, not Float.parseFloat, unlike the two time
					// columns just above.
					item.setCallTime(result.getInt(result
							.getColumnIndex("callTime")));
					item.setFailedNumber(result.getInt(result
							.getColumnIndex("failedNumber")));
					item.setLevel(result.getInt(result
							.getColumnIndex("level")));
					list.add(item);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			result.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * 执行delete删除操作
	 * 
	 * @param strTable
	 *            所要操作的table名称
	 * @param columnId
	 *            所要约束条件id
	 * 
	 * @return true:执行成功 false:执行失败
	 */
	public synchronized boolean deleteInfo(String strTable, int columnId) {
		// Deletes by the autoincrement id, not by testId. The result is false when no row had that
		// id, or when strTable is not a table in this helper's file and the delete throws.
		boolean isSuccess = true;
		SQLiteDatabase db=null;
		try {
			db = getWritableDatabase();
			// The id is passed as a bound argument, while strTable is placed into the statement as
			// given.
			int count = db
					.delete(strTable, "id=?", new String[] { String.valueOf(columnId) });
			// count is the number of rows removed. Because id is the primary key, it is either 0
			// or 1.
			if(count==0){
				isSuccess = false;
				db.close();
			}else{
				db.close();
			}
		} catch (Exception e) {
			isSuccess = false;
			e.printStackTrace();
			if(db!=null){
				db.close();
			}
		} 
	
		return isSuccess;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// SQLiteOpenHelper calls this when the stored version is below the one passed to the
		// constructor, for example a file at version 2 opened with version 3. The table for this
		// file is then dropped and created again, so every stored result of that kind is lost.
		// Codes 19 and 20 fall to default here, so their tables are not touched.
		if (oldVersion < db_version) {
			switch (dataType) {
			case 11:
				// IF EXISTS lets the drop succeed even on a file where this table was never
				// created.
				db.execSQL("DROP TABLE IF EXISTS " + "HttpTestResult");
				createHttpTable(db);
				// SQLiteOpenHelper also records the new version once onUpgrade returns, so this
				// call writes the same value, 3.
				db.setVersion(db_version);
				break;
			case 12:
				db.execSQL("DROP TABLE IF EXISTS " + "FtpTestResult");
				createFtpTable(db);
				db.setVersion(db_version);
				break;
			case 13:
				db.execSQL("DROP TABLE IF EXISTS " + "FtpTestResult");
				createFtpTable(db);
				db.setVersion(db_version);
				break;
			case 14:	
				db.execSQL("DROP TABLE IF EXISTS " + "PingTestResult");
				createPingTable(db);
				db.setVersion(db_version);
				break;
			case 15:
				db.execSQL("DROP TABLE IF EXISTS " + "VideoTestResult");
				createVideoTable(db);
				db.setVersion(db_version);
				break;
			case 17:
				db.execSQL("DROP TABLE IF EXISTS " + "WlanTestResult");
				createWlanTable(db);
				db.setVersion(db_version);
				break;
			case 18:
				db.execSQL("DROP TABLE IF EXISTS " + "AudioTestResult");
				createAudioTable(db);
				db.setVersion(db_version);
				break;
			default:
				break;
			}
		}
	}
}
