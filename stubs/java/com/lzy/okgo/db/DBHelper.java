// Stand-in for OkGo 3's database (com.lzy.okgo.db), written for this app: one SQLite file with the
// response cache and the download records.
package com.lzy.okgo.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

    static final String TABLE_CACHE = "cache";
    static final String TABLE_DOWNLOAD = "download";

    private static volatile DBHelper current;

    private DBHelper(Context context) {
        super(context, "okgo.db", null, 1);
    }

    /** Opens the database of this context; later calls of get() use it. */
    public static void init(Context context) {
        current = new DBHelper(context.getApplicationContext());
    }

    static SQLiteDatabase db() {
        return current.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_CACHE + " (key TEXT PRIMARY KEY, body TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_DOWNLOAD + " (tag TEXT PRIMARY KEY, url TEXT, folder TEXT,"
                + " filePath TEXT, fileName TEXT, fraction REAL, totalSize INTEGER, currentSize INTEGER,"
                + " status INTEGER, date INTEGER, extra1 BLOB)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
