/*
 * Keeps a list of video test websites in a one-table SQLite database, reached through a lazily
 * created singleton helper. Rows are added with insertVideoTestWebsite, which binds every value as
 * text, and are read back in ascending id order by getAllVideoTestWebsite, listed as ids, or
 * deleted by id. onUpgrade does nothing, so raising the version leaves the existing table and its
 * rows as they are.
 */
package com.cmcc.speedtest.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cmcc.speedtest.component.testplan.VideoTestWebsite;

import java.util.ArrayList;

public class VideoInfoDB extends SQLiteOpenHelper {
    public static final String TAG = "VideoInfoDB";

    public static final String DB_NAME = "VideoInfoDB.db"; // 数据库名称
    /**
     * Read only when the helper is constructed, and passed to SQLiteOpenHelper then.
     */
    private static int db_version = 1; // 数据库版本

    public static class VideoInfoTable {
        public static final String TABLE_NAME = "VideoInfoTable";
        public static final String ID = "id"; // 站点id
        public static final String WEBSIDE_NAME = "webside_name"; // 站点名称
        public static final String URL = "url"; // 资源位置 地址
        public static final String VIDEO_TYPE = "videoType"; // 视频类型
        public static final String FILE_BIT_RATE = "file_bit_rate"; // 文件比特率
        public static final String ENCODING_INFORMATION = "encoding_information"; // 编码信息
    }

    private VideoInfoDB(Context context) {
        super(context, DB_NAME, null, db_version);
    }

    private static VideoInfoDB db;

    /**
     * The first caller's Context is the one kept; later calls return the same helper whatever
     * context they pass.
     */
    public static VideoInfoDB getInstance(Context context) {
        if (db == null) {
            db = new VideoInfoDB(context);
        }
        return db;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db);
    }

    /**
     * Empty on purpose of the code as written: a higher version changes no schema and keeps all
     * rows.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private synchronized void createTable(SQLiteDatabase db) {
        createVideoInfoTable(db);
    }

    /**
     * Builds the table with an AUTOINCREMENT id and five TEXT columns, so bit rate and encoding
     * are kept as text.
     */
    private synchronized void createVideoInfoTable(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ").append(VideoInfoTable.TABLE_NAME).append(" (");
        sb.append(VideoInfoTable.ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
        sb.append(VideoInfoTable.WEBSIDE_NAME).append(" TEXT,");
        sb.append(VideoInfoTable.URL).append(" TEXT,");
        sb.append(VideoInfoTable.VIDEO_TYPE).append(" TEXT,");
        sb.append(VideoInfoTable.FILE_BIT_RATE).append(" TEXT,");
        sb.append(VideoInfoTable.ENCODING_INFORMATION).append(" TEXT");
        sb.append(");");
        db.execSQL(sb.toString());
    }

    /**
     * Returns every site in ascending id order, or an empty list if the query fails. A row whose
     * read throws is skipped rather than added. The videoType column is not copied onto the items.
     */
    public synchronized ArrayList<VideoTestWebsite> getAllVideoTestWebsite() {
        ArrayList<VideoTestWebsite> itemArray = new ArrayList<VideoTestWebsite>();
        try {
            SQLiteDatabase db = getWritableDatabase();
            String sqlQueryPlan = "select * from " + VideoInfoTable.TABLE_NAME + " order by " + VideoInfoTable.ID
                    + " ASC";
            Cursor cursorPlan = db.rawQuery(sqlQueryPlan, null);

            while (cursorPlan.moveToNext()) {
                try {
                    VideoTestWebsite item = new VideoTestWebsite();
                    item.id = cursorPlan.getInt(cursorPlan.getColumnIndex(VideoInfoTable.ID));
                    item.webside_name = cursorPlan.getString(cursorPlan.getColumnIndex(VideoInfoTable.WEBSIDE_NAME));
                    item.url = cursorPlan.getString(cursorPlan.getColumnIndex(VideoInfoTable.URL));
                    item.file_bit_rate = cursorPlan.getString(cursorPlan.getColumnIndex(VideoInfoTable.FILE_BIT_RATE));
                    item.encoding_information = cursorPlan.getString(cursorPlan
                            .getColumnIndex(VideoInfoTable.ENCODING_INFORMATION));
                    itemArray.add(item);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            cursorPlan.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return itemArray;
    }
    
    //插入视频测试数据
    public synchronized boolean insertVideoTestWebsite(VideoTestWebsite info) {
        // Lets SQLite assign the id, and returns true only if the insert did not throw.
        boolean res = false;
        try {
            SQLiteDatabase db = getWritableDatabase();

            StringBuilder sb = new StringBuilder();

            sb.append("insert into ").append(VideoInfoTable.TABLE_NAME).append(" (");
            sb.append(VideoInfoTable.WEBSIDE_NAME).append(",");
            sb.append(VideoInfoTable.URL).append(",");
            sb.append(VideoInfoTable.VIDEO_TYPE).append(",");
            sb.append(VideoInfoTable.FILE_BIT_RATE).append(",");
            sb.append(VideoInfoTable.ENCODING_INFORMATION);
            // Five placeholders, filled in order with the five values below.
            sb.append(") values (?,?,?,?,?)");

            // values are bound as text, as they were stored before
            db.execSQL(sb.toString(), new Object[] {
                    String.valueOf(info.webside_name),
                    String.valueOf(info.url),
                    String.valueOf(info.videoType),
                    String.valueOf(info.file_bit_rate),
                    String.valueOf(info.encoding_information) });
            res = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return res;
    }

    /**
     * Returns every id with no ORDER BY, so the order is whatever SQLite yields. If the query
     * throws before the array is built, null is returned rather than an empty array.
     */
    public synchronized int[] getIdArray() {
        int[] itemArray = null;
        try {
            SQLiteDatabase db = getWritableDatabase();
            String sqlQueryPlan = "select " + VideoInfoTable.ID + " from " + VideoInfoTable.TABLE_NAME;
            Cursor cursorPlan = db.rawQuery(sqlQueryPlan, null);

            itemArray = new int[cursorPlan.getCount()];
            int i = 0;

            while (cursorPlan.moveToNext()) {
                try {
                    itemArray[i] = (cursorPlan.getInt(cursorPlan.getColumnIndex(VideoInfoTable.ID)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Advancing i even after a failed read keeps each later id at its row position,
                // and the failed slot keeps 0.
                i++;
            }
            cursorPlan.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return itemArray;
    }

    /*************************** 通用方法 通过本地id删除数据 */

    public synchronized boolean deleteInfo(String tableName, int id) {
        // Deletes the row with the given id from the named table, and returns true only if a row
        // was removed; the database is closed on every path once it has been opened.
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

    public int getDb_version() {
        return db_version;
    }

    /**
     * Changes the static field, which is only read when a helper is constructed; once getInstance
     * has built its helper, a new value does not reach it.
     */
    public void setDb_version(int db_version) {
        VideoInfoDB.db_version = db_version;
    }

}
