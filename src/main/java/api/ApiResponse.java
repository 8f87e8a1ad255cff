/*
 * Wraps one data string, which the constructor stores as given.
 */
package api;

/**
 * 数据服务的返回：data 为空表示没有保存的数据
 */
public class ApiResponse {
    public String data;

    public ApiResponse(String data) {
        this.data = data;
    }
}
