/*
 * Answers an ApiRequest, possibly blocking, and checks whether data is stored for a user id.
 */
package app.login.core;

import org.json.JSONException;

import api.ApiRequest;
import api.ApiResponse;

/**
 * 登录数据服务
 */
public interface LoginApi {
    ApiResponse handleRequest(ApiRequest request) throws InterruptedException;

    boolean isStored(String userId) throws JSONException;
}
