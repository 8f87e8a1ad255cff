/*
 * Transformers meant for Flowable.compose: subscribeOn moves the request itself to the IO pool,
 * while observeOn moves only downstream delivery to the Android main thread.
 */
package app.net;

import io.reactivex.FlowableTransformer;
import io.reactivex.schedulers.Schedulers;
import scheduler.android.AndroidSchedulers;

/**
 * 接口请求的线程切换：io() 在 IO 线程发请求，mainThread() 在主线程回调
 */
public class RxSchedulers {

    public static <T> FlowableTransformer<T, T> io() {
        return upstream -> upstream.subscribeOn(Schedulers.io());
    }

    public static <T> FlowableTransformer<T, T> mainThread() {
        return upstream -> upstream.observeOn(AndroidSchedulers.mainThread());
    }
}
