package com.qd.download.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.qd.download.entitis.ThreadInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 替代实现（com.qd.download 不是公开的包）：ThreadDAO 的 SQLite 实现。
 */
public class ThreadDAOImple implements ThreadDAO {
    private static final String TABLE = "thread_info";
    private DBHelper helper;

    public ThreadDAOImple(Context context) {
        helper = DBHelper.getInstance(context);
    }

    @Override
    public synchronized void insertThread(ThreadInfo info) {
        ContentValues values = new ContentValues();
        values.put("url", info.getUrl());
        values.put("start", info.getStart());
        values.put("end", info.getEnd());
        values.put("finished", info.getFinished());
        values.put("packageName", info.getPackageName());
        values.put("savePath", info.getSavePath());
        values.put("isDownloaded", info.getIsDownloaded());
        values.put("icon", info.getIcon());
        values.put("showName", info.getShowName());
        helper.getWritableDatabase().insert(TABLE, null, values);
    }

    @Override
    public synchronized void updateThread(String url, int finished, int isDownloaded) {
        ContentValues values = new ContentValues();
        values.put("finished", finished);
        values.put("isDownloaded", isDownloaded);
        helper.getWritableDatabase().update(TABLE, values, "url = ?", new String[]{url});
    }

    @Override
    public synchronized void deleteThread(String url) {
        helper.getWritableDatabase().delete(TABLE, "url = ?", new String[]{url});
    }

    @Override
    public synchronized void deleteThreadById(String id) {
        helper.getWritableDatabase().delete(TABLE, "_id = ?", new String[]{id});
    }

    @Override
    public synchronized void deleteThreadBypkName(String packageName) {
        helper.getWritableDatabase().delete(TABLE, "packageName = ?", new String[]{packageName});
    }

    @Override
    public List<ThreadInfo> queryThreads(String url) {
        return query("url = ?", new String[]{url});
    }

    @Override
    public List<ThreadInfo> getRuningDownTask() {
        return query(null, null);
    }

    private synchronized List<ThreadInfo> query(String selection, String[] args) {
        List<ThreadInfo> list = new ArrayList<ThreadInfo>();
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.query(TABLE, null, selection, args, null, null, "_id");
        while (cursor.moveToNext()) {
            list.add(new ThreadInfo(cursor.getInt(cursor.getColumnIndex("_id")),
                    cursor.getString(cursor.getColumnIndex("url")),
                    cursor.getInt(cursor.getColumnIndex("start")),
                    cursor.getInt(cursor.getColumnIndex("end")),
                    cursor.getInt(cursor.getColumnIndex("finished")),
                    cursor.getString(cursor.getColumnIndex("packageName")),
                    cursor.getString(cursor.getColumnIndex("savePath")),
                    cursor.getInt(cursor.getColumnIndex("isDownloaded")),
                    cursor.getString(cursor.getColumnIndex("icon")),
                    cursor.getString(cursor.getColumnIndex("showName"))));
        }
        cursor.close();
        return list;
    }
}
