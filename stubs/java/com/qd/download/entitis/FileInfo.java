package com.qd.download.entitis;

import java.io.Serializable;

/**
 * 替代实现（com.qd.download 不是公开的包）：要下载的文件，作为 "fileInfo" 交给 DownloadService。
 */
public class FileInfo implements Serializable {
    private int id;
    private String url;
    private String fileName;
    private String packageName;
    private int length;
    private int finished;
    private String icon;
    private String showName;

    public FileInfo(int id, String url, String fileName, String packageName, int length, int finished, String icon, String showName) {
        this.id = id;
        this.url = url;
        this.fileName = fileName;
        this.packageName = packageName;
        this.length = length;
        this.finished = finished;
        this.icon = icon;
        this.showName = showName;
    }

    public String getUrl() {
        return url;
    }

    public String getFileName() {
        return fileName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getIcon() {
        return icon;
    }

    public String getShowName() {
        return showName;
    }
}
