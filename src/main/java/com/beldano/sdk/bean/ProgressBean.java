/*
 * Download record with bean accessors for the file name, URL, local path, byte counts and status
 * flags. progress over size gives the share already done; 512 of 2048 bytes is 25%. finished and
 * isRunning are stored as longs rather than booleans, and type has a setter but no getter.
 */
package com.beldano.sdk.bean;

import java.io.Serializable;

/**
 * 下载进度，保存在下载数据库中
 */
public class ProgressBean implements Serializable {
    private String fileName;
    private String url;
    private String path;
    private long finished; //1 已完成
    private long progress; //已下载字节
    private long size; //总字节
    private long isRunning;
    private int type;
    public boolean isFirstLocal; //本地已有缓存

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getFinished() {
        return finished;
    }

    public void setFinished(long finished) {
        this.finished = finished;
    }

    public long getProgress() {
        return progress;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getIsRunning() {
        return isRunning;
    }

    public void setIsRunning(long isRunning) {
        this.isRunning = isRunning;
    }

    /**
     * Has the same effect as setIsRunning; both setters write the one isRunning field.
     */
    public void setRunning(long isRunning) {
        this.isRunning = isRunning;
    }

    public void setType(int type) {
        this.type = type;
    }
}
