// Stand-in for OkGo 3's download records (com.lzy.okgo.db.DownloadManager), written for this app:
// each task's Progress in SQLite (extra1 serialized into a BLOB), so tasks come back after a restart.
package com.lzy.okgo.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lzy.okgo.model.Progress;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DownloadManager {

    private static final DownloadManager INSTANCE = new DownloadManager();

    private DownloadManager() {
    }

    public static DownloadManager getInstance() {
        return INSTANCE;
    }

    /** Every record, oldest first. */
    public List<Progress> getAll() {
        return query(null, null);
    }

    /** The records not finished yet. */
    public List<Progress> getDownloading() {
        return query("status != ?", new String[]{String.valueOf(Progress.FINISH)});
    }

    public List<Progress> getFinished() {
        return query("status = ?", new String[]{String.valueOf(Progress.FINISH)});
    }

    /** Inserts the record or replaces the one with the same tag. */
    public void replace(Progress progress) {
        // Unlike OkGo, whose record also keeps the request, the priority, extra2 and extra3, this
        // stub stores only these columns, so a record read back has no request.
        ContentValues values = new ContentValues();
        values.put("tag", progress.tag);
        values.put("url", progress.url);
        values.put("folder", progress.folder);
        values.put("filePath", progress.filePath);
        values.put("fileName", progress.fileName);
        values.put("fraction", progress.fraction);
        values.put("totalSize", progress.totalSize);
        values.put("currentSize", progress.currentSize);
        values.put("status", progress.status);
        values.put("date", progress.date);
        values.put("extra1", toBytes(progress.extra1));
        DBHelper.db().insertWithOnConflict(DBHelper.TABLE_DOWNLOAD, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void delete(String tag) {
        DBHelper.db().delete(DBHelper.TABLE_DOWNLOAD, "tag = ?", new String[]{tag});
    }

    private List<Progress> query(String selection, String[] args) {
        List<Progress> list = new ArrayList<>();
        Cursor c = DBHelper.db().query(DBHelper.TABLE_DOWNLOAD, null, selection, args, null, null, "date");
        try {
            while (c.moveToNext()) {
                Progress p = new Progress();
                p.tag = c.getString(c.getColumnIndexOrThrow("tag"));
                p.url = c.getString(c.getColumnIndexOrThrow("url"));
                p.folder = c.getString(c.getColumnIndexOrThrow("folder"));
                p.filePath = c.getString(c.getColumnIndexOrThrow("filePath"));
                p.fileName = c.getString(c.getColumnIndexOrThrow("fileName"));
                p.fraction = c.getFloat(c.getColumnIndexOrThrow("fraction"));
                p.totalSize = c.getLong(c.getColumnIndexOrThrow("totalSize"));
                p.currentSize = c.getLong(c.getColumnIndexOrThrow("currentSize"));
                p.status = c.getInt(c.getColumnIndexOrThrow("status"));
                p.date = c.getLong(c.getColumnIndexOrThrow("date"));
                p.extra1 = (Serializable) fromBytes(c.getBlob(c.getColumnIndexOrThrow("extra1")));
                list.add(p);
            }
        } finally {
            c.close();
        }
        return list;
    }

    private static byte[] toBytes(Serializable object) {
        if (object == null) {
            return null;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            out.close();
            return bytes.toByteArray();
        } catch (Exception e) {
            throw new IllegalArgumentException("extra1 can't be serialized", e);
        }
    }

    private static Object fromBytes(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            // A record whose class changed shape comes back without its extra.
            return null;
        }
    }
}
