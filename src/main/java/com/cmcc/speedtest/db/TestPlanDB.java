/*
 * Stores test plans in a local SQLite database: one header table of plans plus six item tables
 * (FTP, HTTP, ping, video, audio, connect-net) whose rows point back to a plan through group_id. A
 * single helper instance, obtained through getInstance, creates the schema on first open and drops
 * and rebuilds it on upgrade. Reads load a plan header, append each item table's rows for that
 * plan to the bean's list, and then reorder the list with SortPlanList. Writes insert the header
 * first, look up its new id, and then insert every item with that id and its list position.
 */
package com.cmcc.speedtest.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cmcc.speedtest.component.testplan.TestPlanBean;
import com.cmcc.speedtest.component.testplan.TestPlanItem;
import com.cmcc.speedtest.component.testplan.TestPlanItem_Audio;
import com.cmcc.speedtest.component.testplan.TestPlanItem_ConnectNet;
import com.cmcc.speedtest.component.testplan.TestPlanItem_Ftp;
import com.cmcc.speedtest.component.testplan.TestPlanItem_Http;
import com.cmcc.speedtest.component.testplan.TestPlanItem_Ping;
import com.cmcc.speedtest.component.testplan.TestPlanItem_Video;
import com.cmcc.speedtest.util.NetTestLogUtil;
import com.cmcc.speedtest.util.SortPlanList;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Extends SQLiteOpenHelper, so the platform calls onCreate for a database file with no schema yet
 * and onUpgrade when the file's version is below the version passed to the constructor. The public
 * data methods are synchronized on the one shared instance.
 */
public class TestPlanDB extends SQLiteOpenHelper {
	public static final String DB_NAME = "TestPlanDB.db";
	/**
	 * Schema version handed to the helper, and the value onUpgrade compares against. Raising it
	 * makes existing installs drop all seven tables, losing their saved plans, the next time the
	 * database opens.
	 */
	private static int db_version = 6;
	public static final String TAG = "TestPlanDB";

	/**
	 * Lazily built shared instance. Every caller of getInstance gets this same object, so the
	 * synchronized methods serialize on it.
	 */
	private static TestPlanDB db;

	/**
	 * Builds the helper on the first call only. Later calls ignore their context argument and
	 * return the cached instance.
	 */
	public static TestPlanDB getInstance(Context context) {
		if (db == null) {
			db = new TestPlanDB(context);
		}
		return db;
	}

	/**
	 * Private, so instances come only from getInstance. db_version is read here once, when the
	 * singleton is built.
	 */
	private TestPlanDB(Context context) {
		super(context, DB_NAME, null, db_version);
	}

	/**
	 * Runs when the database file has no schema yet. It delegates to createTable so that the same
	 * schema is built here and after an upgrade.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		createTable(db);
	}

	/**
	 * Creates all seven tables in one pass. Every item table repeats id, title, group_id,
	 * plan_sort, run_count and test_space_time, and the read and insert methods depend on those
	 * names. Adding a column means changing the matching create, insert, update and set*Item
	 * methods together.
	 */
	private synchronized void createTable(SQLiteDatabase db) {
		createTestPlanTable(db);
		createTestPlanTableFtp(db);
		createTestPlanTableHttp(db);
		createTestPlanTablePing(db);
		createTestPlanTableVideo(db);
		createTestPlanTableAudio(db);
		createTestPlanTableConnectNet(db);
	}

	private synchronized void createTestPlanTable(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE ").append(TestPlanTable.TABLE_NAME)
				.append(" (");
		// The autoincrement id is what selectLastRowid reads back after an insert and what item
		// rows store in group_id.
		sb.append(TestPlanTable.ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
		sb.append(TestPlanTable.VERSION_CODE).append(" TEXT,");
		sb.append(TestPlanTable.TEST_PLAN_NAME).append(" TEXT,");
		sb.append(TestPlanTable.RUN_COUNT).append(" INTEGER,");
		sb.append(TestPlanTable.TEST_COUNT).append(" INTEGER,");
		sb.append(TestPlanTable.TEST_PLAN_DESCRIBE).append(" TEXT,");
		sb.append(TestPlanTable.CAN_EDIT).append(" INTEGER,");
		sb.append(TestPlanTable.CAN_DELETE).append(" INTEGER,");
		// Set to System.currentTimeMillis on insert, and on update when requested. getAllTestPlan
		// orders plans by it.
		sb.append(TestPlanTable.LAST_USE_TIME).append(" INTEGER");
		sb.append(");");
		db.execSQL(sb.toString());
	}
	
	private synchronized void createTestPlanTableFtp(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE ").append(TestPlanTableFtp.TABLE_NAME)
				.append(" (");
		sb.append(TestPlanTableFtp.ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
		sb.append(TestPlanTableFtp.TITLE).append(" TEXT,");
		// group_id links each item row to the TestPlanTable id of its plan. There is no foreign
		// key, so only the code that writes the rows keeps this link.
		sb.append(TestPlanTableFtp.GROUP_ID).append(" INTEGER,");
		sb.append(TestPlanTableFtp.TEST_TYPE).append(" INTEGER,");
		// plan_sort holds the item's index in the plan list at the time it was inserted.
		sb.append(TestPlanTableFtp.PLAN_SORT).append(" INTEGER,");
		sb.append(TestPlanTableFtp.RUN_COUNT).append(" INTEGER,");
		sb.append(TestPlanTableFtp.TEST_SPACE_TIME).append(" INTEGER,");
		// Stores 0 when the item is user-defined and 1 when it is not. The read path reverses this
		// mapping.
		sb.append(TestPlanTableFtp.IS_USER_DEFINE).append(" INTEGER,");
		// Declared INTEGER and, like is_user_define, holds a 0/1 flag: here for
		// userDefinedFilePath, with 0 meaning true.
		sb.append(TestPlanTableFtp.USER_DEFINE_FILE_PATH).append(" INTEGER,");
		sb.append(TestPlanTableFtp.SERVER_NAME).append(" TEXT,");
		sb.append(TestPlanTableFtp.SERVER_ADDRESS).append(" TEXT,");
		sb.append(TestPlanTableFtp.SERVER_PORT).append(" TEXT,");
		sb.append(TestPlanTableFtp.USER_NAME).append(" TEXT,");
		sb.append(TestPlanTableFtp.PASSWORD).append(" TEXT,");
		sb.append(TestPlanTableFtp.TRANSMISSION_MODE).append(" INTEGER,");
		sb.append(TestPlanTableFtp.USE_MODE).append(" INTEGER,");
		sb.append(TestPlanTableFtp.FILE_PATH).append(" TEXT,");
		sb.append(TestPlanTableFtp.FILE_SIZE).append(" INTEGER");
		sb.append(");");
		db.execSQL(sb.toString());
	}
	
	private synchronized void createTestPlanTableHttp(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE ").append(TestPlanTableHttp.TABLE_NAME)
				.append(" (");
		sb.append(TestPlanTableHttp.ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
		sb.append(TestPlanTableHttp.TITLE).append(" TEXT,");
		sb.append(TestPlanTableHttp.GROUP_ID).append(" INTEGER,");
		sb.append(TestPlanTableHttp.PLAN_SORT).append(" INTEGER,");
		sb.append(TestPlanTableHttp.RUN_COUNT).append(" INTEGER,");
		sb.append(TestPlanTableHttp.TEST_SPACE_TIME).append(" INTEGER,");
		sb.append(TestPlanTableHttp.IS_USER_DEFINE).append(" INTEGER,");
		sb.append(TestPlanTableHttp.TEST_WEBSITE_NAME).append(" TEXT,");
		sb.append(TestPlanTableHttp.TEST_URL).append(" TEXT");
		sb.append(");");
		db.execSQL(sb.toString());
	}
	
	private synchronized void createTestPlanTablePing(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE ").append(TestPlanTablePing.TABLE_NAME)
				.append(" (");
		sb.append(TestPlanTablePing.ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
		sb.append(TestPlanTablePing.TITLE).append(" TEXT,");
		sb.append(TestPlanTablePing.GROUP_ID).append(" INTEGER,");
		sb.append(TestPlanTablePing.PLAN_SORT).append(" INTEGER,");
		sb.append(TestPlanTablePing.RUN_COUNT).append(" INTEGER,");
		sb.append(TestPlanTablePing.TEST_SPACE_TIME).append(" INTEGER,");
		sb.append(TestPlanTablePing.IS_USER_DEFINE).append(" INTEGER,");
		sb.append(TestPlanTablePing.TEST_WEBSITE_NAME).append(" TEXT,");
		sb.append(TestPlanTablePing.TEST_URL_IP).append(" TEXT");
		sb.append(");");
		db.execSQL(sb.toString());
	}
	
	private synchronized void createTestPlanTableVideo(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE ").append(TestPlanTableVideo.TABLE_NAME)
				.append(" (");
		sb.append(TestPlanTableVideo.ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
		sb.append(TestPlanTableVideo.TITLE).append(" TEXT,");
		sb.append(TestPlanTableVideo.GROUP_ID).append(" INTEGER,");
		sb.append(TestPlanTableVideo.PLAN_SORT).append(" INTEGER,");
		sb.append(TestPlanTableVideo.RUN_COUNT).append(" INTEGER,");
		sb.append(TestPlanTableVideo.TEST_SPACE_TIME).append(" INTEGER,");
		// Video rows add a play-time column, written from userDefinedPlayTime and read back as an
		// int.
		sb.append(TestPlanTableVideo.USER_DEFINED_PLAY_TIME).append(" INTEGER,");
		sb.append(TestPlanTableVideo.IS_USER_DEFINE).append(" INTEGER,");
		sb.append(TestPlanTableVideo.WEBSIDE_NAME).append(" TEXT,");
		sb.append(TestPlanTableVideo.URL).append(" TEXT,");
		sb.append(TestPlanTableVideo.VIDEO_TYPE).append(" TEXT,");
		sb.append(TestPlanTableVideo.FILE_BIT_RATE).append(" TEXT,");
		sb.append(TestPlanTableVideo.ENCODING_INFORMATION).append(" TEXT");
		sb.append(");");
		db.execSQL(sb.toString());
	}
	
	private synchronized void createTestPlanTableAudio(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE ").append(TestPlanTableAudio.TABLE_NAME)
				.append(" (");
		sb.append(TestPlanTableAudio.ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
		sb.append(TestPlanTableAudio.TITLE).append(" TEXT,");
		sb.append(TestPlanTableAudio.GROUP_ID).append(" INTEGER,");
		sb.append(TestPlanTableAudio.PLAN_SORT).append(" INTEGER,");
		sb.append(TestPlanTableAudio.RUN_COUNT).append(" INTEGER,");
		sb.append(TestPlanTableAudio.TEST_SPACE_TIME).append(" INTEGER,");
		// Audio rows have no is_user_define column, so their read and write paths set no
		// userDefined flag.
		sb.append(TestPlanTableAudio.TEST_TIME).append(" INTEGER,");
		sb.append(TestPlanTableAudio.CALL_NUMBER).append(" TEXT");
		sb.append(");");
		db.execSQL(sb.toString());
	}
	
	private synchronized void createTestPlanTableConnectNet(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE ").append(TestPlanTableConnectNet.TABLE_NAME)
				.append(" (");
		sb.append(TestPlanTableConnectNet.ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
		sb.append(TestPlanTableConnectNet.TITLE).append(" TEXT,");
		sb.append(TestPlanTableConnectNet.GROUP_ID).append(" INTEGER,");
		sb.append(TestPlanTableConnectNet.PLAN_SORT).append(" INTEGER,");
		sb.append(TestPlanTableConnectNet.RUN_COUNT).append(" INTEGER,");
		sb.append(TestPlanTableConnectNet.TEST_SPACE_TIME).append(" INTEGER,");
		// Connect-net rows carry only the shared columns plus the flag. No target fields are
		// stored.
		sb.append(TestPlanTableConnectNet.IS_USER_DEFINE).append(" INTEGER");
		sb.append(");");
		db.execSQL(sb.toString());
	}

	/**
	 * Called by the helper when the file's version is lower than the constructor's. Rather than
	 * migrating rows, it drops every table and recreates the schema, so all saved plans and items
	 * are discarded. Example: a file at version 5 opened with db_version 6 enters the branch and
	 * ends up with empty tables at version 6.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion < db_version) {
			StringBuilder sb = new StringBuilder();
			// DROP TABLE IF EXISTS lets the rebuild proceed even when an older schema lacked one
			// of these tables.
			sb.append("DROP TABLE IF EXISTS ").append(TestPlanTable.TABLE_NAME);
			db.execSQL(sb.toString());
			
			sb = new StringBuilder();
			sb.append("DROP TABLE IF EXISTS ").append(TestPlanTableFtp.TABLE_NAME);
			db.execSQL(sb.toString());
			
			sb = new StringBuilder();
			sb.append("DROP TABLE IF EXISTS ").append(TestPlanTableHttp.TABLE_NAME);
			db.execSQL(sb.toString());
			
			sb = new StringBuilder();
			sb.append("DROP TABLE IF EXISTS ").append(TestPlanTablePing.TABLE_NAME);
			db.execSQL(sb.toString());
			
			sb = new StringBuilder();
			sb.append("DROP TABLE IF EXISTS ").append(TestPlanTableVideo.TABLE_NAME);
			db.execSQL(sb.toString());
			
			sb = new StringBuilder();
			sb.append("DROP TABLE IF EXISTS ").append(TestPlanTableAudio.TABLE_NAME);
			db.execSQL(sb.toString());
			
			sb = new StringBuilder();
			sb.append("DROP TABLE IF EXISTS ").append(TestPlanTableConnectNet.TABLE_NAME);
			db.execSQL(sb.toString());
			
			// Recreation runs only after all seven drops, so the new schema starts from empty
			// tables.
			createTable(db);
			db.setVersion(db_version);
		}
	}
	
	/**
	 * Looks up a plan id by version_code through a database the caller supplies, so the caller
	 * owns opening and closing it. The bound parameter keeps the value out of the SQL text. If
	 * several rows share the code, the loop keeps the id of the last row the cursor yields. With
	 * no match, or on any exception, the result stays 0.
	 */
	public int getPlanIdOfVersionCode(SQLiteDatabase db,String versionCode){
		
		int id = 0;
		try{
			StringBuilder sb = new StringBuilder();
			sb.append("select ").append(TestPlanTable.ID);
			sb.append(" from ").append(TestPlanTable.TABLE_NAME);
			sb.append(" where ").append(TestPlanTable.VERSION_CODE).append("=?");
			Cursor planCursor = db.rawQuery(sb.toString(), new String[] {String.valueOf(versionCode)});
			while(planCursor.moveToNext()){
				id = planCursor.getInt(planCursor.getColumnIndex(TestPlanTable.ID));
			}
			planCursor.close();
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return id;
	}

	/**
	 * Loads one plan with all its items through a single writable handle. The header row is read
	 * first, then each item table is queried by group_id and its rows are appended to plan.list,
	 * and finally the list is reordered. If no header row matches, plan stays null and null is
	 * returned. Any exception is printed, and whatever plan has been built so far is returned.
	 */
	public synchronized TestPlanBean getTestPlan(int id) {
		TestPlanBean plan = null;
		try {
			SQLiteDatabase db = getWritableDatabase();
			
			StringBuilder sb = new StringBuilder();
			sb.append("select * from ").append(TestPlanTable.TABLE_NAME);
			sb.append(" where ").append(TestPlanTable.ID).append("=");
			// The id is quoted, so the query compares the INTEGER id column with text. SQLite
			// applies the column's integer affinity to the literal, so '12' still matches id 12.
			sb.append("'").append(id).append("'");
			Cursor planCursor = db.rawQuery(sb.toString(), null);
			
			// id is the primary key, so at most one row matches and the loop body runs zero or one
			// time.
			while (planCursor.moveToNext()) {
				plan = getTestPlan(planCursor);
			}
			planCursor.close();
			
			//ftp
			setFtpItem(db, plan, id);
			
			//http
			setHttpItem(db, plan, id);
			
			//ping
			setPingItem(db, plan, id);
			
			//video
			setVideoItem(db, plan, id);
			
			//audio
			setAudioItem(db, plan, id);
			
			//connect net
			setConnectNetItem(db, plan, id);
			
			/*------排序功能-------*/
			SortPlanList planSort = new SortPlanList(1, 1);
			// Items arrive grouped by type in the fixed order ftp, http, ping, video, audio,
			// connect net, each group in ascending row id. This sort gives the list its final
			// order.
			Collections.sort(plan.list, planSort);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return plan;
	}
	
	/**
	 * Returns every plan with its items, ordered by last_use_time ascending when the flag is true
	 * and descending otherwise. All headers are read and the cursor is closed before any item
	 * query runs, so only one cursor is open at a time. On an exception the plans collected so far
	 * are returned, possibly with incomplete item lists. A failure in the header query yields an
	 * empty list.
	 */
	public synchronized ArrayList<TestPlanBean> getAllTestPlan(boolean isTimemillisAsc) {
		ArrayList<TestPlanBean> planArray = new ArrayList<TestPlanBean>();
		try {
			SQLiteDatabase db = getWritableDatabase();
			
			StringBuilder sb = new StringBuilder();
			sb.append("select * from ").append(TestPlanTable.TABLE_NAME);
			
			if(isTimemillisAsc){
				sb.append(" order by ").append(TestPlanTable.LAST_USE_TIME).append(" ASC");	//ASC/DESC关键字，用来指定升序或者降序。默认是升序（ASC()）	
			}else{
				sb.append(" order by ").append(TestPlanTable.LAST_USE_TIME).append(" DESC");	
			}
			
			Cursor planCursor = db.rawQuery(sb.toString(), null);
			
			while (planCursor.moveToNext()) {
				planArray.add(getTestPlan(planCursor));
			}
			planCursor.close();
			
			// Each plan gets its items loaded and sorted the same way getTestPlan does for a
			// single id, reusing the same open database.
			for(int i=0 ; i<planArray.size(); i++){
				TestPlanBean planBean = planArray.get(i);
				//ftp
				setFtpItem(db, planBean, planBean.id);
				
				//http
				setHttpItem(db, planBean, planBean.id);
				
				//ping
				setPingItem(db, planBean, planBean.id);
				
				//video
				setVideoItem(db, planBean, planBean.id);
				
				//audio
				setAudioItem(db, planBean, planBean.id);
				
				//connect net
				setConnectNetItem(db, planBean, planBean.id);
				
				/*------排序功能-------*/
				SortPlanList planSort = new SortPlanList(1, 1);
				Collections.sort(planBean.list, planSort);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return planArray;
	}

	/**
	 * Maps the current cursor row onto a new bean without moving the cursor; the caller positions
	 * it first. last_use_time is not read. If a column lookup throws, the fields filled before the
	 * failure stay set and the rest keep the bean's defaults.
	 */
	private TestPlanBean getTestPlan(Cursor cursor) {
		TestPlanBean plan = new TestPlanBean();
		try {
			plan.id = cursor.getInt(cursor.getColumnIndex(TestPlanTable.ID));
			plan.version_code = cursor.getString(cursor.getColumnIndex(TestPlanTable.VERSION_CODE));
			plan.testPlanName = cursor.getString(cursor.getColumnIndex(TestPlanTable.TEST_PLAN_NAME));
			plan.runCounts = cursor.getInt(cursor.getColumnIndex(TestPlanTable.RUN_COUNT));
			plan.testCount = cursor.getInt(cursor.getColumnIndex(TestPlanTable.TEST_COUNT));
			plan.describe = cursor.getString(cursor.getColumnIndex(TestPlanTable.TEST_PLAN_DESCRIBE));
			plan.canEdit = cursor.getInt(cursor.getColumnIndex(TestPlanTable.CAN_EDIT));
			plan.canDelete = cursor.getInt(cursor.getColumnIndex(TestPlanTable.CAN_DELETE));
			NetTestLogUtil.d("getTestPlan", plan.canDelete+"");
		} catch (Exception e) {
			e.printStackTrace();
			NetTestLogUtil.d(TAG, "Query TestPlanBean error");
		}
		return plan;
	}
	
	/**
	 * Appends every FTP row whose group_id equals id to plan.list. run_count and test_space_time
	 * are read as integers and turned into strings, so a stored 3 becomes "3". A row whose parsing
	 * fails partway is still appended with the fields set before the failure.
	 */
	private void setFtpItem(SQLiteDatabase db, TestPlanBean plan, int id) {
		StringBuilder sb = new StringBuilder();
		sb.append("select * from ").append(TestPlanTableFtp.TABLE_NAME);
		sb.append(" where ").append(TestPlanTableFtp.GROUP_ID).append("=");
		sb.append("'").append(id).append("'");
		
		sb.append(" order by id ASC");	//升序
				
		Cursor ftpCursor = db.rawQuery(sb.toString(), null);
		
		while (ftpCursor.moveToNext()) {
			TestPlanItem_Ftp ftp = new TestPlanItem_Ftp();
			try {
				ftp.id = ftpCursor.getInt(ftpCursor.getColumnIndex(TestPlanTableFtp.ID));
				ftp.title = ftpCursor.getString(ftpCursor.getColumnIndex(TestPlanTableFtp.TITLE));
				ftp.groupId = ftpCursor.getInt(ftpCursor.getColumnIndex(TestPlanTableFtp.GROUP_ID));
				ftp.testType = ftpCursor.getInt(ftpCursor.getColumnIndex(TestPlanTableFtp.TEST_TYPE));
				ftp.planSort = ftpCursor.getInt(ftpCursor.getColumnIndex(TestPlanTableFtp.PLAN_SORT));
				ftp.timesOfLoop = String.valueOf(ftpCursor.getInt(ftpCursor.getColumnIndex(TestPlanTableFtp.RUN_COUNT)));
				ftp.durationOfOvertop = String.valueOf(ftpCursor.getInt(ftpCursor.getColumnIndex(TestPlanTableFtp.TEST_SPACE_TIME)));
				int is_user_define = ftpCursor.getInt(ftpCursor.getColumnIndex(TestPlanTableFtp.IS_USER_DEFINE));
				// A stored 0 means true and 1 means false, mirroring the insert. Any other stored
				// value leaves userDefined as the new item set it.
				if(is_user_define == 0){
					ftp.userDefined = true;
				}else if(is_user_define == 1){
					ftp.userDefined = false;
				}
				int is_user_define_file_path = ftpCursor.getInt(ftpCursor.getColumnIndex(TestPlanTableFtp.USER_DEFINE_FILE_PATH));
				if(is_user_define_file_path == 0){
					ftp.userDefinedFilePath = true;
				}else if(is_user_define_file_path == 1){
					ftp.userDefinedFilePath = false;
				}
				// These values land in the item's serverInfo object, the same object the FTP
				// insert and update methods read from.
				ftp.serverInfo.title = ftpCursor.getString(ftpCursor.getColumnIndex(TestPlanTableFtp.SERVER_NAME));
				ftp.serverInfo.serverIp = ftpCursor.getString(ftpCursor.getColumnIndex(TestPlanTableFtp.SERVER_ADDRESS));
				ftp.serverInfo.port = ftpCursor.getString(ftpCursor.getColumnIndex(TestPlanTableFtp.SERVER_PORT));
				ftp.serverInfo.uName = ftpCursor.getString(ftpCursor.getColumnIndex(TestPlanTableFtp.USER_NAME));
				ftp.serverInfo.uPassword = ftpCursor.getString(ftpCursor.getColumnIndex(TestPlanTableFtp.PASSWORD));
				ftp.serverInfo.index_transmissionMode = ftpCursor.getInt(ftpCursor.getColumnIndex(TestPlanTableFtp.TRANSMISSION_MODE));
				ftp.serverInfo.index_useMode = ftpCursor.getInt(ftpCursor.getColumnIndex(TestPlanTableFtp.USE_MODE));
				ftp.serverInfo.fileSize = ftpCursor.getInt(ftpCursor.getColumnIndex(TestPlanTableFtp.FILE_SIZE));
				ftp.serverInfo.filePath = ftpCursor.getString(ftpCursor.getColumnIndex(TestPlanTableFtp.FILE_PATH));
			} catch (Exception e) {
				e.printStackTrace();
				NetTestLogUtil.d(TAG, "Query TestPlanItem_Ftp error");
			}
			plan.list.add(ftp);
		}
		ftpCursor.close();
	}
	
	/**
	 * Follows the setFtpItem pattern for HTTP rows: ascending id, counts converted to strings, the
	 * inverted flag, and the website name and URL placed in httpTestWebSite.
	 */
	private void setHttpItem(SQLiteDatabase db, TestPlanBean plan, int id) {
		StringBuilder sb = new StringBuilder();
		sb.append("select * from ").append(TestPlanTableHttp.TABLE_NAME);
		sb.append(" where ").append(TestPlanTableHttp.GROUP_ID).append("=");
		sb.append("'").append(id).append("'");
		
		sb.append(" order by id ASC");	//升序
		
		Cursor httpCursor = db.rawQuery(sb.toString(), null);
		
		while (httpCursor.moveToNext()) {
			TestPlanItem_Http http = new TestPlanItem_Http();
			try {
				http.id = httpCursor.getInt(httpCursor.getColumnIndex(TestPlanTableHttp.ID));
				http.title = httpCursor.getString(httpCursor.getColumnIndex(TestPlanTableHttp.TITLE));
				http.groupId = httpCursor.getInt(httpCursor.getColumnIndex(TestPlanTableHttp.GROUP_ID));
				http.planSort = httpCursor.getInt(httpCursor.getColumnIndex(TestPlanTableHttp.PLAN_SORT));
				http.timesOfLoop = String.valueOf(httpCursor.getInt(httpCursor.getColumnIndex(TestPlanTableHttp.RUN_COUNT)));
				http.durationOfOvertop = String.valueOf(httpCursor.getInt(httpCursor.getColumnIndex(TestPlanTableHttp.TEST_SPACE_TIME)));
				int is_user_define = httpCursor.getInt(httpCursor.getColumnIndex(TestPlanTableHttp.IS_USER_DEFINE));
				if(is_user_define == 0){
					http.userDefined = true;
				}else if(is_user_define == 1){
					http.userDefined = false;
				}
				http.httpTestWebSite.Name = httpCursor.getString(httpCursor.getColumnIndex(TestPlanTableHttp.TEST_WEBSITE_NAME));
				http.httpTestWebSite.URL = httpCursor.getString(httpCursor.getColumnIndex(TestPlanTableHttp.TEST_URL));
			} catch (Exception e) {
				e.printStackTrace();
				NetTestLogUtil.d(TAG, "Query TestPlanItem_Http error");
			}
			plan.list.add(http);
		}
		httpCursor.close();
	}
	
	/**
	 * Follows the setFtpItem pattern for ping rows. The server name and URL or IP go into
	 * pingTestServers.
	 */
	private void setPingItem(SQLiteDatabase db, TestPlanBean plan, int id) {
		StringBuilder sb = new StringBuilder();
		sb.append("select * from ").append(TestPlanTablePing.TABLE_NAME);
		sb.append(" where ").append(TestPlanTablePing.GROUP_ID).append("=");
		sb.append("'").append(id).append("'");
		
		sb.append(" order by id ASC");	//升序
		
		Cursor pingCursor = db.rawQuery(sb.toString(), null);
		
		while (pingCursor.moveToNext()) {
			TestPlanItem_Ping ping = new TestPlanItem_Ping();
			try {
				ping.id = pingCursor.getInt(pingCursor.getColumnIndex(TestPlanTablePing.ID));
				ping.title = pingCursor.getString(pingCursor.getColumnIndex(TestPlanTablePing.TITLE));
				ping.groupId = pingCursor.getInt(pingCursor.getColumnIndex(TestPlanTablePing.GROUP_ID));
				ping.planSort = pingCursor.getInt(pingCursor.getColumnIndex(TestPlanTablePing.PLAN_SORT));
				ping.timesOfLoop = String.valueOf(pingCursor.getInt(pingCursor.getColumnIndex(TestPlanTablePing.RUN_COUNT)));
				ping.durationOfOvertop = String.valueOf(pingCursor.getInt(pingCursor.getColumnIndex(TestPlanTablePing.TEST_SPACE_TIME)));
				int is_user_define = pingCursor.getInt(pingCursor.getColumnIndex(TestPlanTablePing.IS_USER_DEFINE));
				if(is_user_define == 0){
					ping.userDefined = true;
				}else if(is_user_define == 1){
					ping.userDefined = false;
				}
				ping.pingTestServers.Name = pingCursor.getString(pingCursor.getColumnIndex(TestPlanTablePing.TEST_WEBSITE_NAME));
				ping.pingTestServers.URL_IP = pingCursor.getString(pingCursor.getColumnIndex(TestPlanTablePing.TEST_URL_IP));
			} catch (Exception e) {
				e.printStackTrace();
				NetTestLogUtil.d(TAG, "Query TestPlanItem_Ping error");
			}
			plan.list.add(ping);
		}
		pingCursor.close();
	}
	
	/**
	 * Follows the setFtpItem pattern for video rows. userDefinedPlayTime stays an int, while
	 * run_count and test_space_time become strings. The site, URL, type, bit rate and encoding
	 * text go into testInfo.
	 */
	private void setVideoItem(SQLiteDatabase db, TestPlanBean plan, int id) {
		StringBuilder sb = new StringBuilder();
		sb.append("select * from ").append(TestPlanTableVideo.TABLE_NAME);
		sb.append(" where ").append(TestPlanTableVideo.GROUP_ID).append("=");
		sb.append("'").append(id).append("'");
		
		sb.append(" order by id ASC");	//升序
		
		Cursor videoCursor = db.rawQuery(sb.toString(), null);
		
		while (videoCursor.moveToNext()) {
			TestPlanItem_Video video = new TestPlanItem_Video();
			try {
				video.id = videoCursor.getInt(videoCursor.getColumnIndex(TestPlanTableVideo.ID));
				video.title = videoCursor.getString(videoCursor.getColumnIndex(TestPlanTableVideo.TITLE));
				video.groupId = videoCursor.getInt(videoCursor.getColumnIndex(TestPlanTableVideo.GROUP_ID));
				video.planSort = videoCursor.getInt(videoCursor.getColumnIndex(TestPlanTableVideo.PLAN_SORT));
				video.timesOfLoop = String.valueOf(videoCursor.getInt(videoCursor.getColumnIndex(TestPlanTableVideo.RUN_COUNT)));
				video.userDefinedPlayTime = videoCursor.getInt(videoCursor.getColumnIndex(TestPlanTableVideo.USER_DEFINED_PLAY_TIME));
				video.durationOfOvertop = String.valueOf(videoCursor.getInt(videoCursor.getColumnIndex(TestPlanTableVideo.TEST_SPACE_TIME)));
				int is_user_define = videoCursor.getInt(videoCursor.getColumnIndex(TestPlanTableVideo.IS_USER_DEFINE));
				if(is_user_define == 0){
					video.userDefined = true;
				}else if(is_user_define == 1){
					video.userDefined = false;
				}
				video.testInfo.webside_name = videoCursor.getString(videoCursor.getColumnIndex(TestPlanTableVideo.WEBSIDE_NAME));
				video.testInfo.url = videoCursor.getString(videoCursor.getColumnIndex(TestPlanTableVideo.URL));
				video.testInfo.videoType = videoCursor.getString(videoCursor.getColumnIndex(TestPlanTableVideo.VIDEO_TYPE));
				video.testInfo.file_bit_rate = videoCursor.getString(videoCursor.getColumnIndex(TestPlanTableVideo.FILE_BIT_RATE));
				video.testInfo.encoding_information = videoCursor.getString(videoCursor.getColumnIndex(TestPlanTableVideo.ENCODING_INFORMATION));
			} catch (Exception e) {
				e.printStackTrace();
				NetTestLogUtil.d(TAG, "Query TestPlanItem_Video error");
			}
			plan.list.add(video);
		}
		videoCursor.close();
	}
	
	/**
	 * Reads audio rows with no flag column. testTime stays an int and the call number a string.
	 * Parse errors are logged through NetTestLogUtil.e rather than d.
	 */
	private void setAudioItem(SQLiteDatabase db, TestPlanBean plan, int id) {
		StringBuilder sb = new StringBuilder();
		sb.append("select * from ").append(TestPlanTableAudio.TABLE_NAME);
		sb.append(" where ").append(TestPlanTableAudio.GROUP_ID).append("=");
		sb.append("'").append(id).append("'");
		
		sb.append(" order by id ASC");	//升序
				
		Cursor audioCursor = db.rawQuery(sb.toString(), null);
		
		while (audioCursor.moveToNext()) {
			TestPlanItem_Audio audio = new TestPlanItem_Audio();
			try {
				audio.id = audioCursor.getInt(audioCursor.getColumnIndex(TestPlanTableAudio.ID));
				audio.title = audioCursor.getString(audioCursor.getColumnIndex(TestPlanTableAudio.TITLE));
				audio.groupId = audioCursor.getInt(audioCursor.getColumnIndex(TestPlanTableAudio.GROUP_ID));
				audio.planSort = audioCursor.getInt(audioCursor.getColumnIndex(TestPlanTableAudio.PLAN_SORT));
				audio.timesOfLoop = String.valueOf(audioCursor.getInt(audioCursor.getColumnIndex(TestPlanTableAudio.RUN_COUNT)));
				audio.durationOfOvertop = String.valueOf(audioCursor.getInt(audioCursor.getColumnIndex(TestPlanTableAudio.TEST_SPACE_TIME)));
				audio.testTime = audioCursor.getInt(audioCursor.getColumnIndex(TestPlanTableAudio.TEST_TIME));
				audio.callNumber = audioCursor.getString(audioCursor.getColumnIndex(TestPlanTableAudio.CALL_NUMBER));
			} catch (Exception e) {
				e.printStackTrace();
				NetTestLogUtil.e(TAG, "Query TestPlanItem_Audio error");
			}
			plan.list.add(audio);
		}
		audioCursor.close();
	}
	
	/**
	 * Reads connect-net rows, which carry only the shared fields and the inverted user-defined
	 * flag.
	 */
	private void setConnectNetItem(SQLiteDatabase db, TestPlanBean plan, int id) {
		StringBuilder sb = new StringBuilder();
		sb.append("select * from ").append(TestPlanTableConnectNet.TABLE_NAME);
		sb.append(" where ").append(TestPlanTableConnectNet.GROUP_ID).append("=");
		sb.append("'").append(id).append("'");
		
		sb.append(" order by id ASC");	//升序
				
		Cursor connectNetCursor = db.rawQuery(sb.toString(), null);
		
		while (connectNetCursor.moveToNext()) {
			TestPlanItem_ConnectNet connectNet = new TestPlanItem_ConnectNet();
			try {
				connectNet.id = connectNetCursor.getInt(connectNetCursor.getColumnIndex(TestPlanTableConnectNet.ID));
				connectNet.title = connectNetCursor.getString(connectNetCursor.getColumnIndex(TestPlanTableConnectNet.TITLE));
				connectNet.groupId = connectNetCursor.getInt(connectNetCursor.getColumnIndex(TestPlanTableConnectNet.GROUP_ID));
				connectNet.planSort = connectNetCursor.getInt(connectNetCursor.getColumnIndex(TestPlanTableConnectNet.PLAN_SORT));
				connectNet.timesOfLoop = String.valueOf(connectNetCursor.getInt(connectNetCursor.getColumnIndex(TestPlanTableConnectNet.RUN_COUNT)));
				connectNet.durationOfOvertop = String.valueOf(connectNetCursor.getInt(connectNetCursor.getColumnIndex(TestPlanTableConnectNet.TEST_SPACE_TIME)));
				int is_user_define = connectNetCursor.getInt(connectNetCursor.getColumnIndex(TestPlanTableConnectNet.IS_USER_DEFINE));
				if(is_user_define == 0){
					connectNet.userDefined = true;
				}else if(is_user_define == 1){
					connectNet.userDefined = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				NetTestLogUtil.d(TAG, "Query TestPlanItem_ConnectNet error");
			}
			plan.list.add(connectNet);
		}
		connectNetCursor.close();
	}


	/**
	 * Saves a new plan: the header row first, then one row per item in the table for its type.
	 * Each item's group_id is the header's new id, and its plan_sort is its index in plan.list.
	 * For a list [ftp, ping, http], the rows get plan_sort 0, 1 and 2. Items of any other type are
	 * skipped but still use up an index. Item insert results are not checked, so true means the
	 * header was written.
	 */
	public synchronized boolean insertTestPlan(TestPlanBean plan) {
		boolean success = false;

		try {
			boolean insertSuccess = insertToTestPlanTable(plan);
			if(insertSuccess){
				// The new header's id is taken as the highest id in the table. AUTOINCREMENT ids
				// only grow, and this synchronized method holds the instance lock across both the
				// insert and this lookup.
				int planId = selectLastRowid(TestPlanTable.TABLE_NAME);
				NetTestLogUtil.d(TAG, "plan.list.size() : "+plan.list.size());
				for(int i=0; i<plan.list.size(); i++){
					TestPlanItem planItem = plan.list.get(i);
					if(planItem instanceof TestPlanItem_Ftp){
						TestPlanItem_Ftp ftpItem = (TestPlanItem_Ftp)planItem;
						insertToTestPlanTableFtp(ftpItem, planId, i);
					}else if(planItem instanceof TestPlanItem_Http){
						TestPlanItem_Http httpItem = (TestPlanItem_Http)planItem;
						insertToTestPlanTableHttp(httpItem, planId, i);
					}else if(planItem instanceof TestPlanItem_Ping){
						TestPlanItem_Ping pingItem = (TestPlanItem_Ping)planItem;
						insertToTestPlanTablePing(pingItem, planId, i);
					}else if(planItem instanceof TestPlanItem_Video){
						TestPlanItem_Video videoItem = (TestPlanItem_Video)planItem;
						insertToTestPlanTableVideo(videoItem, planId, i);
					}else if(planItem instanceof TestPlanItem_Audio){
						TestPlanItem_Audio audioItem = (TestPlanItem_Audio)planItem;
						insertToTestPlanTableAudio(audioItem, planId, i);
					}else if(planItem instanceof TestPlanItem_ConnectNet){
						TestPlanItem_ConnectNet connectNetItem = (TestPlanItem_ConnectNet)planItem;
						insertToTestPlanTableConnectNet(connectNetItem, planId, i);
					}
				}
				success = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return success;
	}
	
	/** 
	* @Title: selectLastRowid  
	* @Description: 返回表中最后一个自增长的id
	 */
	public synchronized int selectLastRowid(String tableName) {
		// Reads the largest id in tableName with ORDER BY id DESC LIMIT 1. Every table here names
		// its key id, which is why TestPlanTable.ID serves for all of them. Returns 0 when the
		// table is empty or the query fails. The finally block closes the database as well as the
		// cursor, and the helper opens it again on the next getWritableDatabase call.
		int id = 0;
		SQLiteDatabase db = null;
		Cursor cursor = null;
        try {
            db = getWritableDatabase();
			StringBuilder sb = new StringBuilder();
			sb.append("select ").append(TestPlanTable.ID);
			// tableName is concatenated into the SQL text, so callers pass one of the TABLE_NAME
			// constants.
			sb.append(" from ").append(tableName);
			sb.append(" order by ").append(TestPlanTable.ID).append(" desc");
			sb.append(" LIMIT 1");
            cursor = db.rawQuery(sb.toString(), null);
            int num = cursor.getCount();
            if (num > 0) {
                cursor.moveToFirst();
                int index = cursor.getColumnIndex(TestPlanTable.ID);
                id = cursor.getInt(index);
            }
        } catch (Exception ex) {
            NetTestLogUtil.d(TAG, "selectLastRowPid " + "Exception=>" + ex.getMessage());
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
            }
            db.close();
        }
		return id;
	}
	
	/**
	 * Inserts the header through execSQL with bound parameters. Every value passes through
	 * String.valueOf, so a null String field is stored as the text "null", and numbers go in as
	 * text that SQLite converts under the INTEGER columns' affinity. last_use_time is set to the
	 * current time. This path leaves the database open.
	 */
	private synchronized boolean insertToTestPlanTable(TestPlanBean plan) {
		boolean success = false;

		try {
			SQLiteDatabase db = getWritableDatabase();
			StringBuilder sb = new StringBuilder();
			sb.append("insert into ").append(TestPlanTable.TABLE_NAME).append(" (");
			sb.append(TestPlanTable.VERSION_CODE).append(",");
			sb.append(TestPlanTable.TEST_PLAN_NAME).append(",");
			sb.append(TestPlanTable.RUN_COUNT).append(",");
			sb.append(TestPlanTable.TEST_COUNT).append(",");
			sb.append(TestPlanTable.TEST_PLAN_DESCRIBE).append(",");
			sb.append(TestPlanTable.CAN_EDIT).append(",");
			sb.append(TestPlanTable.CAN_DELETE).append(",");
			sb.append(TestPlanTable.LAST_USE_TIME);
			sb.append(") values (?,?,?,?,?,?,?,?)");
			String sql = sb.toString();
			db.execSQL(sql, new Object[] {String.valueOf(plan.version_code), String.valueOf(plan.testPlanName),
					String.valueOf(plan.runCounts), String.valueOf(plan.testCount), String.valueOf(plan.describe),
					String.valueOf(plan.canEdit), String.valueOf(plan.canDelete),
					String.valueOf(System.currentTimeMillis())});
			success = true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return success;
	}
	
	/**
	 * Rewrites the header row whose id is plan.id with the bean's version code, name, counts,
	 * description and canDelete. can_edit is left unchanged. last_use_time moves to now only when
	 * isNeedUpdateTime is true, so an edit can keep a plan's place in the ordering. Returns true
	 * if at least one row changed, and false if none matched or an error occurred.
	 */
	public synchronized boolean updateTestPlanTable(TestPlanBean plan,boolean isNeedUpdateTime) {
		boolean success = false;
		SQLiteDatabase db = null;
		try {
			db = getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put(TestPlanTable.VERSION_CODE, plan.version_code);
			cv.put(TestPlanTable.TEST_PLAN_NAME, plan.testPlanName);
			cv.put(TestPlanTable.RUN_COUNT, plan.runCounts);
			cv.put(TestPlanTable.TEST_COUNT, plan.testCount);
			cv.put(TestPlanTable.TEST_PLAN_DESCRIBE, plan.describe);
			cv.put(TestPlanTable.CAN_DELETE, plan.canDelete);
			
			if(isNeedUpdateTime){
				cv.put(TestPlanTable.LAST_USE_TIME, System.currentTimeMillis());
			}

			int rows = db.update(TestPlanTable.TABLE_NAME, cv, TestPlanTable.ID + " = ?", new String[] {String.valueOf(plan.id)});
			// Both branches close the database. Only the count of changed rows decides the result.
			if (rows == 0) {
				db.close();
			} else {
				db.close();
				success = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (null != db) {
				db.close();
			}
		}
		
		return success;
	}

	/**
	 * Inserts one FTP item with ContentValues. SQLiteDatabase.insert returns -1 on failure instead
	 * of throwing, which is why rowId is checked. Both booleans are stored inverted, true as 0 and
	 * false as 1, matching setFtpItem. The database is closed after the insert whether it
	 * succeeded or not.
	 */
	public synchronized boolean insertToTestPlanTableFtp(TestPlanItem_Ftp ftp, int planId, int planSort) {
		boolean success = false;
		try {
			SQLiteDatabase db = getWritableDatabase();
			
			int is_user_define;
			if(ftp.userDefined == true){
				is_user_define = 0;
			}else{
				is_user_define = 1;
			}
			
			int is_user_define_file_path;
			if(ftp.userDefinedFilePath == true){
				is_user_define_file_path = 0;
			}else{
				is_user_define_file_path = 1;
			}
			
			ContentValues cv = new ContentValues();
			cv.put(TestPlanTableFtp.TITLE, ftp.title);
			cv.put(TestPlanTableFtp.GROUP_ID, planId);
			cv.put(TestPlanTableFtp.TEST_TYPE, ftp.testType);
			cv.put(TestPlanTableFtp.PLAN_SORT, planSort);
			cv.put(TestPlanTableFtp.RUN_COUNT, ftp.timesOfLoop);
			cv.put(TestPlanTableFtp.TEST_SPACE_TIME, ftp.durationOfOvertop);
			cv.put(TestPlanTableFtp.IS_USER_DEFINE, is_user_define);
			cv.put(TestPlanTableFtp.USER_DEFINE_FILE_PATH, is_user_define_file_path);
			cv.put(TestPlanTableFtp.SERVER_NAME, ftp.serverInfo.title);
			cv.put(TestPlanTableFtp.SERVER_ADDRESS, ftp.serverInfo.serverIp);
			cv.put(TestPlanTableFtp.SERVER_PORT, ftp.serverInfo.port);
			cv.put(TestPlanTableFtp.USER_NAME, ftp.serverInfo.uName);
			cv.put(TestPlanTableFtp.PASSWORD, ftp.serverInfo.uPassword);
			cv.put(TestPlanTableFtp.TRANSMISSION_MODE, ftp.serverInfo.index_transmissionMode);
			cv.put(TestPlanTableFtp.USE_MODE, ftp.serverInfo.index_useMode);
			cv.put(TestPlanTableFtp.FILE_PATH, ftp.serverInfo.filePath);
			// Logs the file path at error level on every FTP insert.
			NetTestLogUtil.e("insertToTestPlanTableFtp", "" + ftp.serverInfo.filePath);
			cv.put(TestPlanTableFtp.FILE_SIZE, ftp.serverInfo.fileSize);

			long rowId = db.insert(TestPlanTableFtp.TABLE_NAME, null, cv);
			if (rowId == -1) {
				db.close();
			} else {
				db.close();
				success = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return success;
	}
	
	/**
	 * Updates the FTP row with id ftp.id. It writes loop count, interval, user-defined flag,
	 * server name, address, port, user name, password, file path and file size. Title, group, test
	 * type, plan_sort, the file-path flag, transmission mode and use mode keep their stored
	 * values. Returns true when a row changed.
	 */
	public synchronized boolean updateTestPlanTableFtp(TestPlanItem_Ftp ftp) {
		boolean success = false;
		SQLiteDatabase db = null;
		try {
			db = getWritableDatabase();
			
			int is_user_define;
			if(ftp.userDefined == true){
				is_user_define = 0;
			}else{
				is_user_define = 1;
			}
			
			ContentValues cv = new ContentValues();
			cv.put(TestPlanTableFtp.RUN_COUNT, ftp.timesOfLoop);
			cv.put(TestPlanTableFtp.TEST_SPACE_TIME, ftp.durationOfOvertop);
			cv.put(TestPlanTableFtp.IS_USER_DEFINE, is_user_define);
			cv.put(TestPlanTableFtp.SERVER_NAME, ftp.serverInfo.title);
			cv.put(TestPlanTableFtp.SERVER_ADDRESS, ftp.serverInfo.serverIp);
			cv.put(TestPlanTableFtp.SERVER_PORT, ftp.serverInfo.port);
			cv.put(TestPlanTableFtp.USER_NAME, ftp.serverInfo.uName);
			cv.put(TestPlanTableFtp.PASSWORD, ftp.serverInfo.uPassword);
			cv.put(TestPlanTableFtp.FILE_PATH, ftp.serverInfo.filePath);
			cv.put(TestPlanTableFtp.FILE_SIZE, ftp.serverInfo.fileSize);

			int rows = db.update(TestPlanTableFtp.TABLE_NAME, cv, TestPlanTableFtp.ID + " = ?", new String[] {String.valueOf(ftp.id)});
			if (rows == 0) {
				db.close();
			} else {
				db.close();
				success = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (null != db) {
				db.close();
			}
		}
		
		return success;
	}
	
	/**
	 * Inserts one HTTP item with execSQL and eight bound values, given in the same order as the
	 * column list; changing one means changing the other. The flag is inverted as elsewhere.
	 * execSQL returns nothing, so true here only means no exception was thrown.
	 */
	public synchronized boolean insertToTestPlanTableHttp(TestPlanItem_Http http, int planId, int planSort) {
		boolean success = false;

		try {
			SQLiteDatabase db = getWritableDatabase();
			
			int is_user_define;
			if(http.userDefined == true){
				is_user_define = 0;
			}else{
				is_user_define = 1;
			}
			
			StringBuilder sb = new StringBuilder();
			sb.append("insert into ").append(TestPlanTableHttp.TABLE_NAME).append(" (");
			sb.append(TestPlanTableHttp.TITLE).append(",");
			sb.append(TestPlanTableHttp.GROUP_ID).append(",");
			sb.append(TestPlanTableHttp.PLAN_SORT).append(",");
			sb.append(TestPlanTableHttp.RUN_COUNT).append(",");
			sb.append(TestPlanTableHttp.TEST_SPACE_TIME).append(",");
			sb.append(TestPlanTableHttp.IS_USER_DEFINE).append(",");
			sb.append(TestPlanTableHttp.TEST_WEBSITE_NAME).append(",");
			sb.append(TestPlanTableHttp.TEST_URL);
			sb.append(") values (?,?,?,?,?,?,?,?)");
			String sql = sb.toString();
			db.execSQL(sql, new Object[] {String.valueOf(http.title), String.valueOf(planId), String.valueOf(planSort),
					String.valueOf(http.timesOfLoop), String.valueOf(http.durationOfOvertop),
					String.valueOf(is_user_define), String.valueOf(http.httpTestWebSite.Name),
					String.valueOf(http.httpTestWebSite.URL)});
			success = true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return success;
	}
	
	/**
	 * Updates loop count, interval, flag, website name and URL on the HTTP row with id http.id.
	 * Title, group and plan_sort are left as stored.
	 */
	public synchronized boolean updateTestPlanTableHttp(TestPlanItem_Http http) {
		boolean success = false;
		SQLiteDatabase db = null;
		try {
			int is_user_define;
			if(http.userDefined == true){
				is_user_define = 0;
			}else{
				is_user_define = 1;
			}
			
			db = getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put(TestPlanTableHttp.RUN_COUNT, http.timesOfLoop);
			cv.put(TestPlanTableHttp.TEST_SPACE_TIME, http.durationOfOvertop);
			cv.put(TestPlanTableHttp.IS_USER_DEFINE, is_user_define);
			cv.put(TestPlanTableHttp.TEST_WEBSITE_NAME, http.httpTestWebSite.Name);
			cv.put(TestPlanTableHttp.TEST_URL, http.httpTestWebSite.URL);

			int rows = db.update(TestPlanTableHttp.TABLE_NAME, cv, TestPlanTableHttp.ID + " = ?", new String[] {String.valueOf(http.id)});
			if (rows == 0) {
				db.close();
			} else {
				db.close();
				success = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (null != db) {
				db.close();
			}
		}
		
		return success;
	}
	
	/**
	 * Inserts one ping item the same way as the HTTP insert, with the server name and URL or IP in
	 * the last two slots. true means no exception was thrown.
	 */
	public synchronized boolean insertToTestPlanTablePing(TestPlanItem_Ping ping, int planId, int planSort) {
		boolean success = false;

		try {
			int is_user_define;
			if(ping.userDefined == true){
				is_user_define = 0;
			}else{
				is_user_define = 1;
			}
			
			SQLiteDatabase db = getWritableDatabase();
			StringBuilder sb = new StringBuilder();
			sb.append("insert into ").append(TestPlanTablePing.TABLE_NAME).append(" (");
			sb.append(TestPlanTablePing.TITLE).append(",");
			sb.append(TestPlanTablePing.GROUP_ID).append(",");
			sb.append(TestPlanTablePing.PLAN_SORT).append(",");
			sb.append(TestPlanTablePing.RUN_COUNT).append(",");
			sb.append(TestPlanTablePing.TEST_SPACE_TIME).append(",");
			sb.append(TestPlanTablePing.IS_USER_DEFINE).append(",");
			sb.append(TestPlanTablePing.TEST_WEBSITE_NAME).append(",");
			sb.append(TestPlanTablePing.TEST_URL_IP);
			sb.append(") values (?,?,?,?,?,?,?,?)");
			String sql = sb.toString();
			db.execSQL(sql, new Object[] {String.valueOf(ping.title), String.valueOf(planId), String.valueOf(planSort),
					String.valueOf(ping.timesOfLoop), String.valueOf(ping.durationOfOvertop),
					String.valueOf(is_user_define), String.valueOf(ping.pingTestServers.Name),
					String.valueOf(ping.pingTestServers.URL_IP)});
			success = true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return success;
	}
	
	/**
	 * Updates loop count, interval, flag, server name and URL or IP on the ping row with id
	 * ping.id. Title, group and plan_sort stay as stored.
	 */
	public synchronized boolean updateTestPlanTablePing(TestPlanItem_Ping ping) {
		boolean success = false;
		SQLiteDatabase db = null;
		try {
			int is_user_define;
			if(ping.userDefined == true){
				is_user_define = 0;
			}else{
				is_user_define = 1;
			}
			
			db = getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put(TestPlanTablePing.RUN_COUNT, ping.timesOfLoop);
			cv.put(TestPlanTablePing.TEST_SPACE_TIME, ping.durationOfOvertop);
			cv.put(TestPlanTablePing.IS_USER_DEFINE, is_user_define);
			cv.put(TestPlanTablePing.TEST_WEBSITE_NAME, ping.pingTestServers.Name);
			cv.put(TestPlanTablePing.TEST_URL_IP, ping.pingTestServers.URL_IP);

			int rows = db.update(TestPlanTablePing.TABLE_NAME, cv, TestPlanTablePing.ID + " = ?", new String[] {String.valueOf(ping.id)});
			if (rows == 0) {
				db.close();
			} else {
				db.close();
				success = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (null != db) {
				db.close();
			}
		}
		
		return success;
	}
	
	/**
	 * Inserts one video item with twelve bound values. The play time comes before the flag in both
	 * the column list and the value array, so the two must change together. true means no
	 * exception was thrown.
	 */
	public synchronized boolean insertToTestPlanTableVideo(TestPlanItem_Video video, int planId, int planSort) {
		boolean success = false;

		try {
			int is_user_define;
			if(video.userDefined == true){
				is_user_define = 0;
			}else{
				is_user_define = 1;
			}
			
			SQLiteDatabase db = getWritableDatabase();
			StringBuilder sb = new StringBuilder();
			sb.append("insert into ").append(TestPlanTableVideo.TABLE_NAME).append(" (");
			sb.append(TestPlanTableVideo.TITLE).append(",");
			sb.append(TestPlanTableVideo.GROUP_ID).append(",");
			sb.append(TestPlanTableVideo.PLAN_SORT).append(",");
			sb.append(TestPlanTableVideo.RUN_COUNT).append(",");
			sb.append(TestPlanTableVideo.TEST_SPACE_TIME).append(",");
			sb.append(TestPlanTableVideo.USER_DEFINED_PLAY_TIME).append(",");
			sb.append(TestPlanTableVideo.IS_USER_DEFINE).append(",");
			sb.append(TestPlanTableVideo.WEBSIDE_NAME).append(",");
			sb.append(TestPlanTableVideo.URL).append(",");
			sb.append(TestPlanTableVideo.VIDEO_TYPE).append(",");
			sb.append(TestPlanTableVideo.FILE_BIT_RATE).append(",");
			sb.append(TestPlanTableVideo.ENCODING_INFORMATION);
			sb.append(") values (?,?,?,?,?,?,?,?,?,?,?,?)");
			String sql = sb.toString();
			db.execSQL(sql, new Object[] {String.valueOf(video.title), String.valueOf(planId), String.valueOf(planSort),
					String.valueOf(video.timesOfLoop), String.valueOf(video.durationOfOvertop),
					String.valueOf(video.userDefinedPlayTime), String.valueOf(is_user_define),
					String.valueOf(video.testInfo.webside_name), String.valueOf(video.testInfo.url),
					String.valueOf(video.testInfo.videoType), String.valueOf(video.testInfo.file_bit_rate),
					String.valueOf(video.testInfo.encoding_information)});
			success = true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return success;
	}
	
	/**
	 * Updates every video column except title, group_id and plan_sort on the row with id video.id,
	 * and returns true when a row changed.
	 */
	public synchronized boolean updateTestPlanTableVideo(TestPlanItem_Video video) {
		boolean success = false;
		SQLiteDatabase db = null;
		try {
			int is_user_define;
			if(video.userDefined == true){
				is_user_define = 0;
			}else{
				is_user_define = 1;
			}
			
			db = getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put(TestPlanTableVideo.RUN_COUNT, video.timesOfLoop);
			cv.put(TestPlanTableVideo.TEST_SPACE_TIME, video.durationOfOvertop);
			cv.put(TestPlanTableVideo.USER_DEFINED_PLAY_TIME, video.userDefinedPlayTime);
			cv.put(TestPlanTableVideo.IS_USER_DEFINE, is_user_define);
			cv.put(TestPlanTableVideo.WEBSIDE_NAME, video.testInfo.webside_name);
			cv.put(TestPlanTableVideo.URL, video.testInfo.url);
			cv.put(TestPlanTableVideo.VIDEO_TYPE, video.testInfo.videoType);
			cv.put(TestPlanTableVideo.FILE_BIT_RATE, video.testInfo.file_bit_rate);
			cv.put(TestPlanTableVideo.ENCODING_INFORMATION, video.testInfo.encoding_information);

			int rows = db.update(TestPlanTableVideo.TABLE_NAME, cv, TestPlanTableVideo.ID + " = ?",
					new String[] { String.valueOf(video.id) });
			if (rows == 0) {
				db.close();
			} else {
				db.close();
				success = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (null != db) {
				db.close();
			}
		}

		return success;
	}
	
	/**
	 * Inserts one audio item through ContentValues. There is no flag to convert. A -1 row id from
	 * insert means the row was not written.
	 */
	public synchronized boolean insertToTestPlanTableAudio(TestPlanItem_Audio audio, int planId, int planSort) {
		boolean success = false;
		SQLiteDatabase db = null;
		try {
			db = getWritableDatabase();

			ContentValues cv = new ContentValues();
			cv.put(TestPlanTableAudio.TITLE, audio.title);
			cv.put(TestPlanTableAudio.GROUP_ID, planId);
			cv.put(TestPlanTableAudio.PLAN_SORT, planSort);
			cv.put(TestPlanTableAudio.RUN_COUNT, audio.timesOfLoop);
			cv.put(TestPlanTableAudio.TEST_SPACE_TIME, audio.durationOfOvertop);
			cv.put(TestPlanTableAudio.TEST_TIME, audio.testTime);
			cv.put(TestPlanTableAudio.CALL_NUMBER, audio.callNumber);

			long rowId = db.insert(TestPlanTableAudio.TABLE_NAME, null, cv);
			if (rowId == -1) {
				db.close();
			} else {
				db.close();
				success = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (null != db) {
				db.close();
			}
		}

		return success;
	}
	
	/**
	 * Unlike the other updates, this one also rewrites title, group_id and plan_sort from its
	 * arguments. The caller must pass the plan id and position the row should keep, or the item
	 * moves to another plan or place.
	 */
	public synchronized boolean updateTestPlanTableAudio(TestPlanItem_Audio audio, int planId, int planSort) {
		boolean success = false;
		SQLiteDatabase db = null;
		try {
			db = getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put(TestPlanTableAudio.TITLE, audio.title);
			cv.put(TestPlanTableAudio.GROUP_ID, planId);
			cv.put(TestPlanTableAudio.PLAN_SORT, planSort);
			cv.put(TestPlanTableAudio.RUN_COUNT, audio.timesOfLoop);
			cv.put(TestPlanTableAudio.TEST_SPACE_TIME, audio.durationOfOvertop);
			cv.put(TestPlanTableAudio.TEST_TIME, audio.testTime);
			cv.put(TestPlanTableAudio.CALL_NUMBER, audio.callNumber);

			int rowNum = db.update(TestPlanTableAudio.TABLE_NAME, cv, TestPlanTableAudio.ID + " = ?",
					new String[] { String.valueOf(audio.id) });
			if (rowNum == 0) {
				db.close();
			} else {
				db.close();
				success = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (null != db) {
				db.close();
			}
		}

		return success;
	}
	
	/**
	 * Inserts one connect-net item with six bound values and the inverted flag. true means no
	 * exception was thrown.
	 */
	public synchronized boolean insertToTestPlanTableConnectNet(TestPlanItem_ConnectNet connectNet, int planId, int planSort) {
		boolean success = false;

		try {
			SQLiteDatabase db = getWritableDatabase();
			
			int is_user_define;
			if(connectNet.userDefined == true){
				is_user_define = 0;
			}else{
				is_user_define = 1;
			}
			
			StringBuilder sb = new StringBuilder();
			sb.append("insert into ").append(TestPlanTableConnectNet.TABLE_NAME).append(" (");
			sb.append(TestPlanTableConnectNet.TITLE).append(",");
			sb.append(TestPlanTableConnectNet.GROUP_ID).append(",");
			sb.append(TestPlanTableConnectNet.PLAN_SORT).append(",");
			sb.append(TestPlanTableConnectNet.RUN_COUNT).append(",");
			sb.append(TestPlanTableConnectNet.TEST_SPACE_TIME).append(",");
			sb.append(TestPlanTableConnectNet.IS_USER_DEFINE);
			sb.append(") values (?,?,?,?,?,?)");
			String sql = sb.toString();
			db.execSQL(sql, new Object[] {String.valueOf(connectNet.title), String.valueOf(planId),
					String.valueOf(planSort), String.valueOf(connectNet.timesOfLoop),
					String.valueOf(connectNet.durationOfOvertop), String.valueOf(is_user_define)});
			success = true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return success;
	}
	
	/**
	 * Updates only loop count, interval and flag on the connect-net row with id connectNet.id.
	 */
	public synchronized boolean updateTestPlanTableConnectNet(TestPlanItem_ConnectNet connectNet) {
		boolean success = false;
		SQLiteDatabase db = null;
		try {
			int is_user_define;
			if(connectNet.userDefined == true){
				is_user_define = 0;
			}else{
				is_user_define = 1;
			}
			
			db = getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put(TestPlanTableConnectNet.RUN_COUNT, connectNet.timesOfLoop);
			cv.put(TestPlanTableConnectNet.TEST_SPACE_TIME, connectNet.durationOfOvertop);
			cv.put(TestPlanTableConnectNet.IS_USER_DEFINE, is_user_define);

			int rows = db.update(TestPlanTableConnectNet.TABLE_NAME, cv, TestPlanTableConnectNet.ID + " = ?", new String[] {String.valueOf(connectNet.id)});
			if (rows == 0) {
				db.close();
			} else {
				db.close();
				success = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (null != db) {
				db.close();
			}
		}
		
		return success;
	}

	/**
	 * Deletes the row with the given id from the named table and reports whether one was removed.
	 * Deleting a plan header this way leaves its item rows, which still carry its id in group_id,
	 * in place.
	 */
	public synchronized boolean deleteInfo(String tableName, int id) {
		boolean success = false;
		SQLiteDatabase db = null;
		try {
			db = getWritableDatabase();

			// The key column is hard-coded as id, which every table in this schema uses.
			int rows = db.delete(tableName, "id=?", new String[] {String.valueOf(id)});
			if (rows == 0) {
				db.close();
			} else {
				db.close();
				success = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (null != db) {
				db.close();
			}
		}
		
		return success;
	}

	/**
	 * Column names for the plan header table. Item tables reach a plan through its id column.
	 */
	public static class TestPlanTable {
		public static final String TABLE_NAME = "TestPlanTable";

		public static final String ID = "id";
		public static final String VERSION_CODE = "version_code";
		public static final String TEST_PLAN_NAME = "test_plan_name";
		public static final String RUN_COUNT = "run_count";
		public static final String TEST_COUNT = "test_count";
		public static final String TEST_PLAN_DESCRIBE = "describe";
		public static final String CAN_EDIT = "can_edit";
		public static final String CAN_DELETE = "can_delete";
		public static final String LAST_USE_TIME= "last_use_time";
	}
	
	/**
	 * Column names for FTP items. The server and file columns map onto
	 * TestPlanItem_Ftp.serverInfo.
	 */
	public static class TestPlanTableFtp {
		public static final String TABLE_NAME = "TestPlanTableFtp";

		public static final String ID = "id";
		public static final String TITLE = "title";
		public static final String GROUP_ID = "group_id";
		public static final String TEST_TYPE = "test_type";
		public static final String PLAN_SORT = "plan_sort";
		public static final String RUN_COUNT = "run_count";
		public static final String TEST_SPACE_TIME = "test_space_time";
		public static final String IS_USER_DEFINE = "is_user_define";
		public static final String USER_DEFINE_FILE_PATH = "user_define_file_path";
		public static final String SERVER_NAME = "server_name";
		public static final String SERVER_ADDRESS = "server_address";
		public static final String SERVER_PORT = "server_port";
		public static final String USER_NAME = "user_name";
		public static final String PASSWORD = "password";
		/**
		 * transmissionMode, useMode, filePath and fileSize are camelCase column names, unlike the
		 * rest. The SQL and cursor lookups use them exactly as written.
		 */
		public static final String TRANSMISSION_MODE = "transmissionMode";
		public static final String USE_MODE="useMode";
		public static final String FILE_PATH="filePath";
		public static final String FILE_SIZE="fileSize";
	}
	
	/**
	 * Column names for HTTP items. The website name and URL map onto httpTestWebSite.
	 */
	public static class TestPlanTableHttp {
		public static final String TABLE_NAME = "TestPlanTableHttp";

		public static final String ID = "id";
		public static final String TITLE = "title";
		public static final String GROUP_ID = "group_id";
		public static final String PLAN_SORT = "plan_sort";
		public static final String RUN_COUNT = "run_count";
		public static final String TEST_SPACE_TIME = "test_space_time";
		public static final String IS_USER_DEFINE = "is_user_define";
		public static final String TEST_WEBSITE_NAME = "test_website_name";
		public static final String TEST_URL = "test_url";
	}
	
	/**
	 * Column names for ping items. The name and URL or IP map onto pingTestServers.
	 */
	public static class TestPlanTablePing {
		public static final String TABLE_NAME = "TestPlanTablePing";

		public static final String ID = "id";
		public static final String TITLE = "title";
		public static final String GROUP_ID = "group_id";
		public static final String PLAN_SORT = "plan_sort";
		public static final String RUN_COUNT = "run_count";
		public static final String TEST_SPACE_TIME = "test_space_time";
		public static final String IS_USER_DEFINE = "is_user_define";
		public static final String TEST_WEBSITE_NAME = "test_website_name";
		public static final String TEST_URL_IP = "test_url_ip";
	}
	
	/**
	 * Column names for video items. The site, URL, type, bit rate and encoding columns map onto
	 * TestPlanItem_Video.testInfo.
	 */
	public static class TestPlanTableVideo {
		public static final String TABLE_NAME = "TestPlanTableVideo";

		public static final String ID = "id";
		public static final String TITLE = "title";
		public static final String GROUP_ID = "group_id";
		public static final String PLAN_SORT = "plan_sort";
		public static final String RUN_COUNT = "run_count";
		public static final String TEST_SPACE_TIME = "test_space_time";
		public static final String IS_USER_DEFINE = "is_user_define";
		public static final String USER_DEFINED_PLAY_TIME = "user_defined_play_time";
		public static final String WEBSIDE_NAME="webside_name";
		public static final String URL="url";
		public static final String VIDEO_TYPE="videoType";
		public static final String FILE_BIT_RATE="file_bit_rate";
		public static final String ENCODING_INFORMATION="encoding_information";
	}
	
	/**
	 * Column names for audio items. There is no is_user_define column here.
	 */
	public static class TestPlanTableAudio {
		public static final String TABLE_NAME = "TestPlanTableAudio";

		public static final String ID = "id";
		public static final String TITLE = "title";
		public static final String GROUP_ID = "group_id";
		public static final String PLAN_SORT = "plan_sort";
		public static final String RUN_COUNT = "run_count";
		public static final String TEST_SPACE_TIME = "test_space_time";
		public static final String TEST_TIME = "test_time";
		public static final String CALL_NUMBER = "call_number";
	}
	
	/**
	 * Column names for connect-net items: the shared set plus the flag.
	 */
	public static class TestPlanTableConnectNet {
		public static final String TABLE_NAME = "TestPlanTableConnectNet";

		public static final String ID = "id";
		public static final String TITLE = "title";
		public static final String GROUP_ID = "group_id";
		public static final String PLAN_SORT = "plan_sort";
		public static final String RUN_COUNT = "run_count";
		public static final String TEST_SPACE_TIME = "test_space_time";
		public static final String IS_USER_DEFINE = "is_user_define";
	}

	public int getDb_version() {
		return db_version;
	}

	/**
	 * Writes the static field shared by the whole class. The constructor reads it only when
	 * getInstance first builds the helper, while onUpgrade compares against whatever value the
	 * field holds when it runs.
	 */
	public void setDb_version(int db_version) {
		TestPlanDB.db_version = db_version;
	}

}
