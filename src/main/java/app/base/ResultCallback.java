/*
 * Base RxJava subscriber for SDK requests. It requests every item when subscribed and routes each
 * item to onSuccess. Any error becomes an ApiError, and throwables that are not already one are
 * wrapped with type -1 and their message.
 */
package app.base;

import com.beldano.sdk.util.ProgressDialogUtil;
import com.beldano.sdk.util.ToastUtil;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

import app.net.ApiError;
import app.sdk.LoginManager;

/**
 * 接口请求回调，AccountApi 的每个请求都以它结束
 * 成功：关闭加载框；失败：关闭加载框，提示服务器消息，401（token 失效）时退出登录
 * 失败依次经过 onError(ApiError) → onFailure → handleError → onError(ApiError, boolean)，子类重写其中一环即可
 */
public abstract class ResultCallback<T> implements Subscriber<T> {

    @Override
    public void onSubscribe(Subscription s) {
        // Requesting Long.MAX_VALUE removes the limit, so onNext receives every emitted item
        // without backpressure.
        s.request(Long.MAX_VALUE);
    }

    @Override
    public void onNext(T t) {
        onSuccess(t);
    }

    @Override
    public void onError(Throwable t) {
        // A plain throwable such as an IOException becomes ApiError(-1, its message, null), so the
        // 401 check in onError(ApiError, boolean) never logs the user out for it.
        onError(t instanceof ApiError ? (ApiError) t : new ApiError(-1, t.getMessage(), null));
    }

    @Override
    public void onComplete() {
    }

    public void onSuccess(T t) {
        ProgressDialogUtil.getInstance().close();
    }

    public void onError(ApiError e) {
        onFailure(e);
    }

    public void onFailure(ApiError e) {
        handleError(e, true);
    }

    public void handleError(ApiError e, boolean showToast) {
        onError(e, showToast);
    }

    public void onError(ApiError e, boolean showToast) {
        ProgressDialogUtil.getInstance().close();
        if (showToast) ToastUtil.toast(e.getMessage());
        if (e.getType() == 401) LoginManager.logout();
    }
}
