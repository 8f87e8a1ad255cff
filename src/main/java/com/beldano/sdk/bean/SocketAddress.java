/*
 * Host and port that cannot change after construction, plus a settable link to a backup address
 * that can have its own backup, forming a chain.
 */
package com.beldano.sdk.bean;

import java.io.Serializable;

/**
 * Socket 服务器地址，可带一个备用地址
 */
public class SocketAddress implements Serializable {
    private final String ip;
    private final int port;
    /**
     * Null when no backup is set; the only field that can change after construction.
     */
    private SocketAddress backupAddress;

    public SocketAddress(String ip, int port) {
        this.ip = ip;
        this.port = port;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    public SocketAddress getBackupAddress() {
        return backupAddress;
    }

    public void setBackupAddress(SocketAddress backupAddress) {
        this.backupAddress = backupAddress;
    }
}
