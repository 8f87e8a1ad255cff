/*
 * Keeps download progress in an SQLite database ("download.db", schema version 2) with one table,
 * download_info, that holds one row per file name. Callers write a ProgressBean's fields with
 * insertOrReplace and read them back with findProgressByFileName, which turns the first matching
 * row into a column-to-value map through queryMap. A schema version increase, or a call to
 * clearAll, drops and recreates the table, which discards all saved progress.
 */
package com.beldano.sdk.util.download;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.beldano.sdk.bean.ProgressBean;

import java.util.HashMap;
import java.util.Map;

/**
 * 下载进度数据库
 */
public class DownloadDbHelper extends SQLiteOpenHelper {
    /**
     * Column order used for queries; queryMap reads values by these names, not by position.
     */
    private final static String[] DOWNLOAD_COLUMN = new String[]{"file_name", "url", "path", "finished", "progress", "is_running", "size"};
    private final static String CREATE_DOWNLOAD_INFO = "CREATE TABLE download_info(" +
            "file_name TEXT PRIMARY KEY NOT NULL," +
            "url TEXT," +
            "path TEXT," +
            "finished INTEGER," +
            "progress INTEGER," +
            "is_running INTEGER," +
            "size INTEGER)";
    public DownloadDbHelper(Context context) {
        // Raising the version number here makes onUpgrade wipe every stored row on existing
        // installs.
        super(context, "download.db", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createAllTable(db);
        createIndex(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // There is no migration: any version increase drops the table and recreates it empty.
        if (newVersion > oldVersion) {
            clearAll(db);
        }
    }

    /**
     * The drop, create and index steps run in one transaction, so a failure rolls all of them
     * back. DROP TABLE has no IF EXISTS, so the table must already exist. Exceptions are logged
     * and rethrown to the caller.
     */
    public void clearAll(SQLiteDatabase db) {
        db.beginTransaction();
        try {
            dropAllTable(db);
            createAllTable(db);
            createIndex(db);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            db.endTransaction();
        }
    }

    private void createIndex(SQLiteDatabase db) {
        db.execSQL("CREATE INDEX file_name " +
                "ON download_info(file_name)");
    }

    private void dropAllTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE download_info");
    }

    private void createAllTable(SQLiteDatabase db) {
        db.execSQL(CREATE_DOWNLOAD_INFO);
    }

    public ProgressBean findProgressByFileName(String fileName) {
        SQLiteDatabase db = this.getWritableDatabase();
        String selection = "file_name = ?";
        String[] selectionArgs = new String[]{fileName};
        try {
            // The file name is bound as a selection argument, so any characters in it are matched
            // literally.
            Cursor downloadInfo = db.query("download_info", DOWNLOAD_COLUMN, selection, selectionArgs, null, null, null, null);
            // Null means no row matched; queryMap has already closed the cursor.
            Map<String, Object> map = queryMap(downloadInfo, DOWNLOAD_COLUMN);
            if (map != null) {
                ProgressBean bean = new ProgressBean();
                bean.setFileName((String) map.get("file_name"));
                bean.setPath((String) map.get("path"));
                bean.setUrl((String) map.get("url"));

                // INTEGER columns come back from queryMap as Long, which is why these casts are
                // used. A NULL column gives a null value.
                bean.setFinished((Long) map.get("finished"));
                bean.setProgress((Long) map.get("progress"));
                bean.setRunning((Long) map.get("is_running"));
                bean.setSize((Long) map.get("size"));
                return bean;
            }
        } catch (Exception e) {
            // A query or cast failure is only logged and falls through to null, so callers see it
            // the same way as a missing row.
            e.printStackTrace();
        }
        return null;
    }

    public void insertOrReplace(ProgressBean bean) {
        // file_name is the NOT NULL primary key, so beans with a null or empty name are skipped
        // without any error.
        if (TextUtils.isEmpty(bean.getFileName())) {
            return;
        }
        SQLiteDatabase db = this.getWritableDatabase();
        // INSERT OR REPLACE swaps out the whole row that has the same file_name, so every column
        // is rewritten on each call.
        String insert =
                "INSERT OR REPLACE INTO download_info " +
                        "(file_name,url,path,finished,progress,is_running,size)" +
                        "VALUES " +
                        "(?,?,?,?,?,?,?)";
        db.execSQL(insert, new Object[]{
                bean.getFileName(),
                bean.getUrl(),
                bean.getPath(),
                bean.getFinished(),
                bean.getProgress(),
                bean.getIsRunning(),
                bean.getSize()});
    }

    /**
     * Reads only the first row of the cursor into a map and always closes the cursor.
     */
    private Map<String, Object> queryMap(Cursor c, String[] projection) {
        String[] columnNames = c.getColumnNames();
        String[] columns = projection;
        // The cursor's own column names are used instead when the projection is null, empty, or
        // longer than the cursor's column list.
        if (columns == null || columns.length == 0 || columns.length > columnNames.length) {
            columns = columnNames;
        }
        // An empty result closes the cursor and returns null rather than an empty map.
        if (!c.moveToFirst()) {
            c.close();
            return null;
        }
        Map<String, Object> values = new HashMap<>();
        for (String key : columns) {
            final int columnIndex = c.getColumnIndex(key);
            // Values are typed by SQLite storage class: INTEGER becomes Long, FLOAT becomes Float
            // and TEXT becomes String. A BLOB column matches no case, so its key is left out of
            // the map.
            switch (c.getType(columnIndex)) {
                case Cursor.FIELD_TYPE_NULL:
                    values.put(key, null);
                    break;
                case Cursor.FIELD_TYPE_INTEGER:
                    values.put(key, c.getLong(columnIndex));
                    break;
                case Cursor.FIELD_TYPE_FLOAT:
                    values.put(key, c.getFloat(columnIndex));
                    break;
                case Cursor.FIELD_TYPE_STRING:
                    values.put(key, c.getString(columnIndex));
                    break;
            }
        }
        c.close();
        return values;
    }

}
