/*
 * Holds a single public userId for a storage-layer request.
 */
package model;

/**
 * 存储层的请求
 */
public class CoreRequest {
    public String userId;

    public CoreRequest(String userId) {
        this.userId = userId;
    }
}
