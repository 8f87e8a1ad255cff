/*
 * Keeps one shared LoginApi that answers requests from a Storage created on first use. getInstance
 * must succeed with a non-null context before handleRequest or isStored run, since both read the
 * static storage it sets.
 */
package app.login.core;

import android.content.Context;

import org.json.JSONException;

import storage.Storage;
import storage.StorageFactory;

import api.ApiMapper;
import api.ApiRequest;
import api.ApiResponse;

import model.CoreRequest;

public class LoginService implements LoginApi {

    public static LoginApi instance = null;

    public static LoginApi getInstance(Context context, String offerId) {
        if (context == null) {
            return null;
        }
        if (instance == null) {
            // storage is built only with the first instance, so the offerId of later calls is
            // ignored.
            storage = StorageFactory.create(context, offerId);
            instance = new LoginService();
        }

        return instance;
    }


    public static Storage storage = null;

    @Override
    public ApiResponse handleRequest(ApiRequest request) throws InterruptedException {

        CoreRequest coreRequest = ApiMapper.toCoreRequest(request);
        // The request is mapped to a CoreRequest, loaded from storage, and the loaded result
        // mapped back to an ApiResponse.
        return ApiMapper.toApiResponse(storage.load(coreRequest));
    }


    @Override
    public boolean isStored(String userId) throws JSONException {
        return storage.contains(userId);
    }
}
