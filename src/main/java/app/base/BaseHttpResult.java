package app.base;

import java.io.Serializable;

/**
 * 接口返回的公共部分：code 为 200 表示成功，否则 msg 是服务器给出的原因
 */
public class BaseHttpResult implements Serializable {
    public int code;
    public String msg;
}
