package com.qd.download.service;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import com.qd.download.db.ThreadDAO;
import com.qd.download.db.ThreadDAOImple;
import com.qd.download.entitis.FileInfo;
import com.qd.download.entitis.ThreadInfo;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 替代实现（com.qd.download 不是公开的包）：HTTP 下载服务。ACTION_START 下载 "fileInfo" 到 DownloadPath，
 * 暂停过的任务从已完成的字节继续；进度以 ACTION_UPDATE 广播，完成后广播 ACTION_DOWNLOADEND；ACTION_STOP 暂停。
 */
public class DownloadService extends Service {
    public static String DownloadPath = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "gamebox" + File.separator + "download" + File.separator;
    public static final String ACTION_START = "ACTION_START";
    public static final String ACTION_STOP = "ACTION_STOP";
    public static final String ACTION_UPDATE = "ACTION_UPDATE";
    public static final String ACTION_DOWNLOADEND = "ACTION_DOWNLOADEND";
    private static final long UPDATE_INTERVAL = 500;

    private final Map<String, DownloadTask> tasks = new ConcurrentHashMap<String, DownloadTask>();
    private ThreadDAO mDao;

    @Override
    public void onCreate() {
        super.onCreate();
        mDao = new ThreadDAOImple(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getSerializableExtra("fileInfo") != null) {
            FileInfo fileInfo = (FileInfo) intent.getSerializableExtra("fileInfo");
            DownloadTask task = tasks.get(fileInfo.getUrl());
            if (ACTION_START.equals(intent.getAction()) && task == null) {
                task = new DownloadTask(fileInfo);
                tasks.put(fileInfo.getUrl(), task);
                new Thread(task).start();
            } else if (ACTION_STOP.equals(intent.getAction()) && task != null) {
                task.isPause = true;
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void sendUpdate(String packageName, float finished) {
        Intent intent = new Intent(ACTION_UPDATE);
        intent.setPackage(getPackageName());
        intent.putExtra("finished", finished);
        intent.putExtra("packageName", packageName);
        sendBroadcast(intent);
    }

    class DownloadTask implements Runnable {
        private final FileInfo fileInfo;
        volatile boolean isPause = false;

        DownloadTask(FileInfo fileInfo) {
            this.fileInfo = fileInfo;
        }

        @Override
        public void run() {
            String url = fileInfo.getUrl();
            HttpURLConnection conn = null;
            RandomAccessFile raf = null;
            try {
                List<ThreadInfo> infos = mDao.queryThreads(url);
                int finished = infos.isEmpty() ? 0 : infos.get(0).getFinished();
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(5000);
                if (finished > 0) {
                    conn.setRequestProperty("Range", "bytes=" + finished + "-");
                }
                if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                    finished = 0;
                }
                int length = infos.isEmpty() ? conn.getContentLength() : infos.get(0).getEnd();
                String savePath = DownloadPath + fileInfo.getFileName();
                if (infos.isEmpty()) {
                    mDao.insertThread(new ThreadInfo(0, url, 0, length, 0, fileInfo.getPackageName(), savePath, 0,
                            fileInfo.getIcon(), fileInfo.getShowName()));
                }
                new File(DownloadPath).mkdirs();
                raf = new RandomAccessFile(savePath, "rw");
                raf.setLength(finished);
                raf.seek(finished);
                InputStream input = conn.getInputStream();
                byte[] buffer = new byte[8192];
                long time = System.currentTimeMillis();
                int len;
                while ((len = input.read(buffer)) != -1) {
                    raf.write(buffer, 0, len);
                    finished += len;
                    if (isPause) {
                        mDao.updateThread(url, finished, 0);
                        return;
                    }
                    if (System.currentTimeMillis() - time > UPDATE_INTERVAL) {
                        time = System.currentTimeMillis();
                        mDao.updateThread(url, finished, 0);
                        sendUpdate(fileInfo.getPackageName(), finished * 100f / length);
                    }
                }
                mDao.updateThread(url, finished, 1);
                sendUpdate(fileInfo.getPackageName(), 100);
                Intent end = new Intent(ACTION_DOWNLOADEND);
                end.setPackage(getPackageName());
                end.putExtra("packageName", fileInfo.getPackageName());
                end.putExtra("downUrl", url);
                sendBroadcast(end);
            } catch (Exception e) {
                Log.e("gamebox", "download erro: " + e.toString());
            } finally {
                tasks.remove(url);
                try {
                    if (raf != null) {
                        raf.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
    }
}
