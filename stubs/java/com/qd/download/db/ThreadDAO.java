package com.qd.download.db;

import com.qd.download.entitis.ThreadInfo;

import java.util.List;

/**
 * 替代实现（com.qd.download 不是公开的包）：下载记录的读写。
 */
public interface ThreadDAO {
    void insertThread(ThreadInfo info);

    void updateThread(String url, int finished, int isDownloaded);

    void deleteThread(String url);

    void deleteThreadById(String id);

    void deleteThreadBypkName(String packageName);

    List<ThreadInfo> queryThreads(String url);

    List<ThreadInfo> getRuningDownTask();
}
