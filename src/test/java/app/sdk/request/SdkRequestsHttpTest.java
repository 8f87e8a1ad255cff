package app.sdk.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.Constants;
import com.beldano.sdk.bean.IndentStatusBean;
import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.util.MD5Util;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.base.ResultCallback;
import app.net.ApiError;
import app.net.RxSchedulers;
import app.sdk.LoginApi;
import standin.SdkHttpServer;

@RunWith(RobolectricTestRunner.class)
public class SdkRequestsHttpTest {
    private SdkHttpServer server;

    @Before
    public void setUp() throws Exception {
        server = SdkHttpServer.start("test-app-key");
        Application app = RuntimeEnvironment.getApplication();
        AwSDK.mApplication = app;
        Bundle meta = new Bundle();
        meta.putString("AW_BASE_URL", server.baseUrl());
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        Constants.APP_ID = "1001";
        Constants.APP_KEY = "test-app-key";
        AccountApi.init();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void registeredAccountLogsInAgainWithItsToken() throws Exception {
        AtomicReference<LoginResultBean> registered = new AtomicReference<>();
        AccountApi.getInstance()
                .getRegisterResult(LoginApi.buildRequestParams("player1", null, MD5Util.md5Encode("secret1"), null, "LOGIN_USER"))
                .compose(RxSchedulers.io()).compose(RxSchedulers.mainThread())
                .subscribe(new ResultCallback<LoginResultBean>() {
                    @Override
                    public void onSuccess(LoginResultBean bean) {
                        registered.set(bean);
                    }
                });
        String token = await(registered).data.token;

        AtomicReference<LoginResultBean> refreshed = new AtomicReference<>();
        SdkRequests.refreshToken(token, new ResultCallback<LoginResultBean>() {
            @Override
            public void onSuccess(LoginResultBean bean) {
                refreshed.set(bean);
            }
        });
        assertEquals("player1", await(refreshed).data.account);
    }

    @Test
    public void serverErrorReachesCallerWithTypeMessageAndData() throws Exception {
        server.setError("Login/v14/unified", 406);
        AtomicReference<ApiError> error = new AtomicReference<>();
        AccountApi.getInstance()
                .getLoginResult(LoginApi.buildRequestParams(null, null, null, "wx-session", "LOGIN_WEIXIN"))
                .compose(RxSchedulers.io()).compose(RxSchedulers.mainThread())
                .subscribe(new ResultCallback<LoginResultBean>() {
                    @Override
                    public void onError(ApiError e) {
                        error.set(e);
                    }
                });
        ApiError e = await(error);
        assertEquals(406, e.getType());
        assertEquals("请先绑定手机号", e.getMessage());
        assertFalse(e.getData().isEmpty());
    }

    @Test
    public void tokenNotIssuedByServerIsRefusedWith401() throws Exception {
        AtomicReference<ApiError> error = new AtomicReference<>();
        SdkRequests.refreshToken("never-issued", new ResultCallback<LoginResultBean>() {
            @Override
            public void onError(ApiError e) {
                error.set(e);
            }
        });
        assertEquals(401, await(error).getType());
    }

    @Test
    public void unreachableServerIsNotMistakenForAServerCode() throws Exception {
        server.stop();
        AtomicReference<ApiError> error = new AtomicReference<>();
        SdkRequests.querySdkOrder("SO1", new ResultCallback<IndentStatusBean>() {
            @Override
            public void onError(ApiError e) {
                error.set(e);
            }
        });
        ApiError e = await(error);
        assertEquals(-1, e.getType());
        assertNotNull(e.getMessage());
    }

    private static <T> T await(AtomicReference<T> ref) throws InterruptedException {
        for (int i = 0; i < 500 && ref.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ref.get();
    }
}
