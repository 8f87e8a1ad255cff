/*
 * Unchecked exception that carries a request's failure code and raw data along with the message.
 * AccountApi throws it on non-200 codes, and ResultCallback wraps other errors in it.
 */
package app.net;

/**
 * 接口请求错误
 * type：服务器返回的 code（调用方按 401、405、406、407、409 分支），网络或解析失败时为 -1
 * data：服务器返回的 data 原文（如 406 时的微信 token）
 */
public class ApiError extends RuntimeException {
    private final int type;
    private final String data;

    public ApiError(int type, String message, String data) {
        super(message);
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public String getData() {
        return data;
    }
}
