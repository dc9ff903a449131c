package com.qd.download.entitis;

import org.json.JSONObject;

/**
 * 替代实现（com.qd.download 不是公开的包）：一个下载任务的记录；toString 是它的 JSON 对象。
 */
public class ThreadInfo {
    private int id;
    private String url;
    private int start;
    private int end;
    private int finished;
    private String packageName;
    private String savePath;
    private int isDownloaded;
    private String icon;
    private String showName;

    public ThreadInfo(int id, String url, int start, int end, int finished, String packageName, String savePath,
                      int isDownloaded, String icon, String showName) {
        this.id = id;
        this.url = url;
        this.start = start;
        this.end = end;
        this.finished = finished;
        this.packageName = packageName;
        this.savePath = savePath;
        this.isDownloaded = isDownloaded;
        this.icon = icon;
        this.showName = showName;
    }

    public String getUrl() {
        return url;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public int getFinished() {
        return finished;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getSavePath() {
        return savePath;
    }

    public int getIsDownloaded() {
        return isDownloaded;
    }

    public String getIcon() {
        return icon;
    }

    public String getShowName() {
        return showName;
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("url", url);
            json.put("start", start);
            json.put("end", end);
            json.put("finished", finished);
            json.put("packageName", packageName);
            json.put("savePath", savePath);
            json.put("isDownloaded", isDownloaded);
            json.put("icon", icon);
            json.put("showName", showName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
