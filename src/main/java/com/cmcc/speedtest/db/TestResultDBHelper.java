/*
 * Stores speed-test results in a SQLite database with two tables, one for grouped test results and
 * one for public test results, through a lazily created singleton SQLiteOpenHelper. onCreate
 * builds both tables, and onUpgrade drops and rebuilds them, so raising db_version discards every
 * stored row. Inserts bind every value as text, while reads parse some text columns back into
 * float or int. Lists are built by first fetching ids newest-first and then loading each row by
 * id. All data methods are synchronized on the single instance; several of them close the
 * database, and the next getWritableDatabase call opens it again.
 */
package com.cmcc.speedtest.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cmcc.speedtest.component.uidata.TestPublicResultBean;
import com.cmcc.speedtest.component.uidata.TestResultGroupBean;
import com.cmcc.speedtest.util.NetTestLogUtil;

import java.util.ArrayList;

public class TestResultDBHelper extends SQLiteOpenHelper {
    public static final String TAG = "TestResultDBHelper";

    public static final String DB_NAME = "TestResult.db"; // 数据库名称
    /**
     * Passed to SQLiteOpenHelper; raising it makes the framework call onUpgrade, which wipes both
     * tables.
     */
    private static int db_version = 6; // 数据库版本

    /**
     * Column names used both in the CREATE statement and in every query, so a renamed constant
     * changes the schema and the queries together; such a change only reaches existing installs
     * through onUpgrade.
     */
    public static class TestResultTable {
        public static final String TABLE_NAME = "TestResultTable";
        public static final String ID = "id";
        
        public static final String TEST_PLAN_ID = "testPlanId";
        public static final String START_TIME = "startTime";
        public static final String TEST_PLAN_TITLE = "test_plan_title";
        public static final String TEST_TYPE_NUMBER = "testTypeNumber";
        public static final String TEST_NUMBER = "testNumber";
        public static final String TEST_TIME = "testTime";
        public static final String REM_LOCATION = "location";
        public static final String REM_ADDRESS = "address";
        public static final String NET_TYPE = "nettype";
        public static final String RESULT_GRADE = "result_grade";
    }

    /**
     * Column names of the public-result table; like TestResultTable it names its key column id,
     * which selectLastRowId and deleteInfo rely on.
     */
    public static class TestPublicResultTable {
        public static final String TABLE_NAME = "TestPublicResultTable";
        public static final String ID = "id";
        public static final String START_TIME = "startTime";
        public static final String AVG_DURATION = "avgDuration";
        public static final String AVG_DOWNSPEED = "avgDownSpeed";
        public static final String AVG_UPSPEED = "avgUpSpeed";
        public static final String NET_TYPE = "netType";
        public static final String SERVER = "server";
        public static final String LOCATION = "location";
    }

    /**
     * Private so that every caller goes through getInstance and shares one helper and one database
     * connection.
     */
    private TestResultDBHelper(Context context) {
        super(context, DB_NAME, null, db_version);
    }

    /**
     * The one shared helper, created on the first call to getInstance.
     */
    private static TestResultDBHelper db;

    /**
     * The Context given on the first call is the one the helper keeps; contexts passed on later
     * calls are ignored.
     */
    public static TestResultDBHelper getInstance(Context context) {
        if (db == null) {
            db = new TestResultDBHelper(context);
        }
        return db;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file has no tables yet, and builds both of them.
        createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The framework calls onUpgrade only when the stored version is below the requested one,
        // which is db_version, so this branch runs on every upgrade; for example, going from
        // version 5 to 6 drops both tables and recreates them empty.
        if (oldVersion < db_version) {
            db.execSQL("DROP TABLE IF EXISTS " + TestResultTable.TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS " + TestPublicResultTable.TABLE_NAME);
            createTable(db);
            db.setVersion(db_version);
        }
    }

    /**
     * Shared by onCreate and onUpgrade, so both tables are always built from the same definitions.
     */
    private synchronized void createTable(SQLiteDatabase db) {
        createTestResultTable(db);
        createTestPublicResultTable(db);
    }

    /**
     * Produces "CREATE TABLE TestResultTable (id INTEGER PRIMARY KEY AUTOINCREMENT,testPlanId
     * INTEGER,startTime TEXT,…,result_grade TEXT);". AUTOINCREMENT makes SQLite hand out ids that
     * only grow, so an id freed by deleteInfo is not used again.
     */
    private synchronized void createTestResultTable(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ").append(TestResultTable.TABLE_NAME).append(" (");
        sb.append(TestResultTable.ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
        sb.append(TestResultTable.TEST_PLAN_ID).append(" INTEGER,");
        sb.append(TestResultTable.START_TIME).append(" TEXT,");
        sb.append(TestResultTable.TEST_PLAN_TITLE).append(" TEXT,");
        sb.append(TestResultTable.TEST_TYPE_NUMBER).append(" TEXT,");
        sb.append(TestResultTable.TEST_NUMBER).append(" TEXT,");
        sb.append(TestResultTable.TEST_TIME).append(" TEXT,");
        sb.append(TestResultTable.REM_LOCATION).append(" TEXT,");
        sb.append(TestResultTable.REM_ADDRESS).append(" TEXT,");
        sb.append(TestResultTable.NET_TYPE).append(" TEXT,");
        sb.append(TestResultTable.RESULT_GRADE).append(" TEXT");
        sb.append(");");

        db.execSQL(sb.toString());
    }

    /**
     * Adds one row and leaves id out, so SQLite assigns the next id. Returns true only when
     * execSQL did not throw; any failure is printed and reported as false.
     */
    public synchronized boolean insertTestResult(TestResultGroupBean bean) {
        boolean res = false;
        try {
            SQLiteDatabase db = getWritableDatabase();

            StringBuilder sb = new StringBuilder();
            sb.append("insert into ").append(TestResultTable.TABLE_NAME).append(" (");
            sb.append(TestResultTable.TEST_PLAN_ID).append(",");
            sb.append(TestResultTable.START_TIME).append(",");
            sb.append(TestResultTable.TEST_PLAN_TITLE).append(",");
            sb.append(TestResultTable.TEST_TYPE_NUMBER).append(",");
            sb.append(TestResultTable.TEST_NUMBER).append(",");
            sb.append(TestResultTable.TEST_TIME).append(",");
            sb.append(TestResultTable.REM_LOCATION).append(",");
            sb.append(TestResultTable.REM_ADDRESS).append(",");
            sb.append(TestResultTable.NET_TYPE).append(",");
            sb.append(TestResultTable.RESULT_GRADE);
            // The ten placeholders are filled in order from the array below, so adding a column
            // means adding both a name above and a value there.
            sb.append(") values (?,?,?,?,?,?,?,?,?,?)");

            // values are bound as text, as they were stored before
            db.execSQL(sb.toString(), new Object[] {
                    String.valueOf(bean.getTestPlanId()),
                    String.valueOf(bean.getStartTime()),
                    String.valueOf(bean.getTestPlanTitle()),
                    String.valueOf(bean.getTestTypeNumber()),
                    String.valueOf(bean.getTestNumber()),
                    String.valueOf(bean.getTestTime()),
                    String.valueOf(bean.getLocation()),
                    String.valueOf(bean.getAddress()),
                    String.valueOf(bean.getNetType()),
                    String.valueOf(bean.getResult_grade()) });
            // Reached only when the insert did not throw.
            res = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return res;
    }

    /**
     * Updates the row whose id equals tb.getId() from a ContentValues, so values keep their Java
     * types instead of being turned into text as insert does. The location and address columns are
     * not written and keep their stored values.
     */
    public synchronized boolean updateTestResult(TestResultGroupBean tb) {
        boolean result = false;
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put(TestResultTable.TEST_PLAN_ID, tb.getTestPlanId());
            cv.put(TestResultTable.START_TIME, tb.getStartTime());
            cv.put(TestResultTable.TEST_PLAN_TITLE, tb.getTestPlanTitle());
            cv.put(TestResultTable.TEST_TYPE_NUMBER, tb.getTestTypeNumber());
            cv.put(TestResultTable.TEST_NUMBER, tb.getTestNumber());
            cv.put(TestResultTable.TEST_TIME, tb.getTestTime());
            cv.put(TestResultTable.NET_TYPE, tb.getNetType());
            cv.put(TestResultTable.RESULT_GRADE, tb.getResult_grade());

            // rows is the number of rows changed; it is 0 when no row has that id, and the method
            // then returns false.
            int rows = db.update(TestResultTable.TABLE_NAME, cv, TestResultTable.ID + "=?",
                    new String[] { String.valueOf(tb.getId()) });
            if (rows == 0) {
                // Both branches close the database; the next call to getWritableDatabase reopens
                // it.
                db.close();
            } else {
                db.close();
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Loads one grouped result by id, or returns null when no row matches or the query fails.
     */
    public synchronized TestResultGroupBean getTestResultGroupBean(int id) {
        TestResultGroupBean item = null;
        try {
            SQLiteDatabase db = getWritableDatabase();
            // The id is written as a quoted literal such as '5'; the INTEGER affinity of the id
            // column turns it into 5 before comparing, so it matches the row with id 5.
            String sqlQueryPlan = "select * from " + TestResultTable.TABLE_NAME + " where " + TestResultTable.ID + "='"
                    + id + "'";
            Cursor cursorPlan = db.rawQuery(sqlQueryPlan, null);
            // Since id is the primary key the loop runs at most once. If reading a field throws,
            // the partly filled bean is still returned.
            while (cursorPlan.moveToNext()) {
                try {
                    item = new TestResultGroupBean();
                    item.setId(cursorPlan.getInt(cursorPlan.getColumnIndex(TestResultTable.ID)));
                    item.setTestPlanId(cursorPlan.getInt(cursorPlan.getColumnIndex(TestResultTable.TEST_PLAN_ID)));
                    item.setStartTime(cursorPlan.getString(cursorPlan.getColumnIndex(TestResultTable.START_TIME)));
                    item.setTestPlanTitle(cursorPlan.getString(cursorPlan
                            .getColumnIndex(TestResultTable.TEST_PLAN_TITLE)));
                    // These columns are TEXT, so getInt lets SQLite convert the stored text, for
                    // example "3" to 3; text that is not a number reads as 0.
                    item.setTestTypeNumber(cursorPlan.getInt(cursorPlan
                            .getColumnIndex(TestResultTable.TEST_TYPE_NUMBER)));
                    item.setTestNumber(cursorPlan.getInt(cursorPlan.getColumnIndex(TestResultTable.TEST_NUMBER)));
                    // testTime was stored as text, for example "12.5", and is parsed here to
                    // 12.5f. Text that does not parse throws, which leaves this field and every
                    // later one unset.
                    item.setTestTime(Float.parseFloat(cursorPlan.getString(cursorPlan
                            .getColumnIndex(TestResultTable.TEST_TIME))));
                    item.setLocation(cursorPlan.getString(cursorPlan.getColumnIndex(TestResultTable.REM_LOCATION)));
                    item.setAddress(cursorPlan.getString(cursorPlan.getColumnIndex(TestResultTable.REM_ADDRESS)));
                    item.setNetType(cursorPlan.getString(cursorPlan.getColumnIndex(TestResultTable.NET_TYPE)));
                    item.setResult_grade(cursorPlan.getInt(cursorPlan.getColumnIndex(TestResultTable.RESULT_GRADE)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            cursorPlan.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return item;
    }

    /**
     * Returns the ids of one test plan, highest (newest) first. The array is sized from the cursor
     * count, and it stays empty rather than null if the query fails.
     */
    public synchronized int[] getGroupIdArray(int tpid) {
        int[] itemArray = new int[] {};
        try {
            SQLiteDatabase db = getWritableDatabase();
            String sqlQueryPlan = "select " + TestResultTable.ID + " from " + TestResultTable.TABLE_NAME + " where "
                    + TestResultTable.TEST_PLAN_ID + "='" + tpid + "' order by " + TestResultTable.ID + " desc";
            Cursor cursorPlan = db.rawQuery(sqlQueryPlan, null);

            itemArray = new int[cursorPlan.getCount()];
            int i = 0;

            while (cursorPlan.moveToNext()) {
                try {
                    itemArray[i] = cursorPlan.getInt(cursorPlan.getColumnIndex(TestResultTable.ID));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // i advances even when a read fails, so a failed slot keeps 0 and later ids stay
                // at their row positions.
                i++;

            }
            cursorPlan.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return itemArray;
    }

    /**
     * Same as getGroupIdArray but over every row, with no plan filter, ordered by id descending.
     */
    public synchronized int[] getAllGroupIdArray() {
        int[] itemArray = new int[] {};
        try {
            SQLiteDatabase db = getWritableDatabase();
            String sqlQueryPlan = "select " + TestResultTable.ID + " from " + TestResultTable.TABLE_NAME
                    +  " order by "
                    + TestResultTable.ID + " desc";
            Cursor cursorPlan = db.rawQuery(sqlQueryPlan, null);

            itemArray = new int[cursorPlan.getCount()];
            int i = 0;

            while (cursorPlan.moveToNext()) {
                try {
                    itemArray[i] = cursorPlan.getInt(cursorPlan.getColumnIndex(TestResultTable.ID));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                i++;

            }
            cursorPlan.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return itemArray;
    }

    /**
     * Every column except id is TEXT, so the averages are stored as text and parsed back with
     * Float.parseFloat when read.
     */
    private synchronized void createTestPublicResultTable(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ").append(TestPublicResultTable.TABLE_NAME).append(" (");
        sb.append(TestPublicResultTable.ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
        sb.append(TestPublicResultTable.START_TIME).append(" TEXT,");
        sb.append(TestPublicResultTable.AVG_DURATION).append(" TEXT,");
        sb.append(TestPublicResultTable.AVG_DOWNSPEED).append(" TEXT,");
        sb.append(TestPublicResultTable.AVG_UPSPEED).append(" TEXT,");
        sb.append(TestPublicResultTable.NET_TYPE).append(" TEXT,");
        sb.append(TestPublicResultTable.SERVER).append(" TEXT,");
        sb.append(TestPublicResultTable.LOCATION).append(" TEXT");
        sb.append(");");

        db.execSQL(sb.toString());
    }

    /**
     * Adds one public result, binding all seven values as text, and returns true only if execSQL
     * did not throw.
     */
    public synchronized boolean insertTestPublicResult(TestPublicResultBean bean) {
        boolean res = false;
        try {
            SQLiteDatabase db = getWritableDatabase();

            StringBuilder sb = new StringBuilder();
            sb.append("insert into ").append(TestPublicResultTable.TABLE_NAME).append(" (");
            sb.append(TestPublicResultTable.START_TIME).append(",");
            sb.append(TestPublicResultTable.AVG_DURATION).append(",");
            sb.append(TestPublicResultTable.AVG_DOWNSPEED).append(",");
            sb.append(TestPublicResultTable.AVG_UPSPEED).append(",");
            sb.append(TestPublicResultTable.NET_TYPE).append(",");
            sb.append(TestPublicResultTable.SERVER).append(",");
            sb.append(TestPublicResultTable.LOCATION);
            
            // Seven placeholders, matched in order to the seven values below.
            sb.append(") values (?,?,?,?,?,?,?)");

            // values are bound as text, as they were stored before
            db.execSQL(sb.toString(), new Object[] {
                    String.valueOf(bean.getStartTime()),
                    String.valueOf(bean.getAvgDuration()),
                    String.valueOf(bean.getAvgDownSpeed()),
                    String.valueOf(bean.getAvgUpSpeed()),
                    String.valueOf(bean.getNetType()),
                    String.valueOf(bean.getServer()),
                    String.valueOf(bean.getLocation()) });
            res = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return res;
    }

    /**
     * Writes all seven data columns of the row whose id is tb.getId(), and returns true only when
     * a row was changed; the database is closed on both outcomes.
     */
    public synchronized boolean updateTestPublicResult(TestPublicResultBean tb) {
        boolean result = false;
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put(TestPublicResultTable.START_TIME, tb.getStartTime());
            cv.put(TestPublicResultTable.AVG_DURATION, tb.getAvgDuration());
            cv.put(TestPublicResultTable.AVG_DOWNSPEED, tb.getAvgDownSpeed());
            cv.put(TestPublicResultTable.AVG_UPSPEED, tb.getAvgUpSpeed());
            cv.put(TestPublicResultTable.NET_TYPE, tb.getNetType());
            cv.put(TestPublicResultTable.SERVER, tb.getServer());
            cv.put(TestPublicResultTable.LOCATION, tb.getLocation());

            int rows = db.update(TestPublicResultTable.TABLE_NAME, cv, TestPublicResultTable.ID + "=?",
                    new String[] { String.valueOf(tb.getId()) });
            if (rows == 0) {
                db.close();
            } else {
                db.close();
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Loads one public result by id, or returns null when none matches or the query fails.
     */
    public synchronized TestPublicResultBean getTestPublicResultBean(int id) {
        TestPublicResultBean item = null;
        try {
            SQLiteDatabase db = getWritableDatabase();
            String sqlQueryPlan = "select * from " + TestPublicResultTable.TABLE_NAME + " where "
                    + TestPublicResultTable.ID + "='"
                    + id + "'";
            Cursor cursorPlan = db.rawQuery(sqlQueryPlan, null);
            while (cursorPlan.moveToNext()) {
                try {
                    item = new TestPublicResultBean();
                    item.setId(cursorPlan.getInt(cursorPlan.getColumnIndex(TestPublicResultTable.ID)));
                    item.setStartTime(cursorPlan.getString(cursorPlan.getColumnIndex(TestPublicResultTable.START_TIME)));
                    // The three averages are stored as text and parsed to float here. A value that
                    // does not parse throws, so this field and the ones after it stay unset while
                    // the bean is still returned.
                    item.setAvgDuration(Float.parseFloat(cursorPlan.getString(cursorPlan
                            .getColumnIndex(TestPublicResultTable.AVG_DURATION))));
                    item.setAvgDownSpeed(Float.parseFloat(cursorPlan.getString(cursorPlan
                            .getColumnIndex(TestPublicResultTable.AVG_DOWNSPEED))));
                    item.setAvgUpSpeed(Float.parseFloat(cursorPlan.getString(cursorPlan
                            .getColumnIndex(TestPublicResultTable.AVG_UPSPEED))));
                    item.setNetType(cursorPlan.getString(cursorPlan.getColumnIndex(TestPublicResultTable.NET_TYPE)));
                    item.setServer(cursorPlan.getString(cursorPlan.getColumnIndex(TestPublicResultTable.SERVER)));
                    item.setLocation(cursorPlan.getString(cursorPlan.getColumnIndex(TestPublicResultTable.LOCATION)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            cursorPlan.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return item;
    }

    /**
     * Returns all public-result ids from highest (newest) to lowest, or an empty array if the
     * query fails.
     */
    public synchronized int[] getPublicGroupIdArray() {
        int[] itemArray = new int[] {};
        try {
            SQLiteDatabase db = getWritableDatabase();
            String sqlQueryPlan = "select " + TestPublicResultTable.ID + " from " + TestPublicResultTable.TABLE_NAME
                    + " order by "
                    + TestPublicResultTable.ID + " desc";
            Cursor cursorPlan = db.rawQuery(sqlQueryPlan, null);

            itemArray = new int[cursorPlan.getCount()];
            int i = 0;

            while (cursorPlan.moveToNext()) {
                try {
                    itemArray[i] = cursorPlan.getInt(cursorPlan.getColumnIndex(TestPublicResultTable.ID));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                i++;

            }
            cursorPlan.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return itemArray;
    }

    /**
     * Builds the full list newest-first by loading each id in turn, one query per id; for example
     * ids {7, 4, 2} give the beans for 7, 4 and 2 in that order. A lookup that finds no row adds
     * null to the list.
     */
    public synchronized ArrayList<TestPublicResultBean> getAllTestPublicResultBean() {
        int[] itemArray = getPublicGroupIdArray();
        ArrayList<TestPublicResultBean> testPulicResultBeans = new ArrayList<TestPublicResultBean>();

        if (itemArray != null && itemArray.length > 0) {
            for (int i = 0; i < itemArray.length; i++) {
                testPulicResultBeans.add(getTestPublicResultBean(itemArray[i]));
            }
        }
        return testPulicResultBeans;
    }

    

    /*************************** 通用方法 */
    public synchronized int selectLastRowId(String tablename) {
        // Returns the highest id in the given table, using the column name id that both tables
        // share, or 0 when the table is empty or the query fails; with AUTOINCREMENT this is the
        // newest row still present.
        int id = 0;
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = null;
        try {
            String sql = "select " + TestResultTable.ID + " from " + tablename + " order by " + TestResultTable.ID
                    + " desc LIMIT 1";
            cursor = db.rawQuery(sql, null);
            int num = cursor.getCount();
            if (num <= 0) {
                // Returning here still runs the finally block, so the cursor and the database are
                // closed on this path too.
                return id;
            }
            cursor.moveToFirst();
            int idindex = cursor.getColumnIndex(TestResultTable.ID);
            id = cursor.getInt(idindex);
        } catch (Exception ex) {
            NetTestLogUtil.d(TAG, "selectLastRowPid Exception=>" + ex.getMessage());
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The database is closed on every call, including the early return and the error path.
            db.close();
        }
        return id;
    }

    public synchronized boolean deleteInfo(String tableName, int id) {
        // Deletes by id from any table whose key column is named id, and returns true only when a
        // row was removed; the database is closed on success, on no match and on error.
        boolean result = false;
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            int rows = db.delete(tableName, "id=?", new String[] { String.valueOf(id) });
            if (rows == 0) {
                db.close();
            } else {
                db.close();
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (db != null) {
                db.close();
            }
        }
        return result;
    }

}
