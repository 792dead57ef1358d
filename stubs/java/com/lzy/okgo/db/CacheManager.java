// Stand-in for OkGo 3's cache store (com.lzy.okgo.db), written for this app: raw response bodies by
// cache key, kept in SQLite so they survive a restart.
package com.lzy.okgo.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class CacheManager {

    /** The cached body of this key, or null. */
    public static String get(String key) {
        Cursor c = DBHelper.db().query(DBHelper.TABLE_CACHE, new String[]{"body"}, "key = ?",
                new String[]{key}, null, null, null);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    public static void put(String key, String body) {
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("body", body);
        DBHelper.db().insertWithOnConflict(DBHelper.TABLE_CACHE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
