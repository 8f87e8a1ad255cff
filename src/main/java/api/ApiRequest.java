/*
 * Holds only the userId, which ApiMapper copies into a CoreRequest.
 */
package api;

/**
 * 数据服务的请求
 */
public class ApiRequest {
    public String userId;
}
