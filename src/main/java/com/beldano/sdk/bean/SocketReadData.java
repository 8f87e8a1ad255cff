/*
 * One frame held as two byte arrays, header and body, stored by reference with no copy.
 * getBodyBytes returns the array given to setBodyData even though the names differ.
 */
package com.beldano.sdk.bean;

import java.io.Serializable;

/**
 * 读到的一帧：14 字节头 + 消息体
 */
public class SocketReadData implements Serializable {
    private byte[] headerData;
    private byte[] bodyData;

    public byte[] getHeaderData() {
        return headerData;
    }

    public void setHeaderData(byte[] headerData) {
        this.headerData = headerData;
    }

    public byte[] getBodyBytes() {
        return bodyData;
    }

    public void setBodyData(byte[] bodyData) {
        this.bodyData = bodyData;
    }
}
