/*
 * Downloads a URL into a local file and resumes from the byte offset stored through
 * DownloadDbHelper. The work runs in an Observable on the RxJava io scheduler, and the listener is
 * called on the Android main thread. The flow has four steps: look up the saved row and finish at
 * once if it is already complete; reuse or create the file; take the total length from the saved
 * size or from a probe request's content-length; then send a Range request from the saved offset.
 * Each chunk written is saved to the database and emitted. On completion a finished row is
 * written. The connection and downloadSubscribe fields are shared with cancel, so an instance
 * tracks only its latest download.
 */
package com.beldano.sdk.util.download;

import android.content.Context;

import com.beldano.sdk.bean.ProgressBean;
import com.beldano.sdk.util.AppExecutors;
import com.beldano.sdk.util.BigDecimalUtil;
import com.beldano.sdk.util.LogTool;

import io.reactivex.Observable;

import io.reactivex.schedulers.Schedulers;
import scheduler.android.AndroidSchedulers;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 可以下载任意内容，支持get和post方式
 * 还支持加载缓存和续传功能
 */
public class DownloadManager {
    public static final String GET = "GET";
    public static final String POST = "POST";
    private final Context mContext;
    /**
     * Volatile because cancel clears it on another thread. Every callback checks it for null, so
     * clearing it silences all later progress, error and completion work.
     */
    private volatile IHttpDownload listener;

    public DownloadManager(Context context, IHttpDownload listener) {
        mContext = context;
        this.listener = listener;
    }

    /**
     * 取消下载
     */
    public void cancel() {
        // Runs on the network executor, so cancel returns before the connection is actually
        // disconnected.
        AppExecutors.getInstance().networkIO().execute(() -> {
            listener = null;
            if (connection != null) {
                connection.disconnect();
                connection = null;
            }
            if (downloadSubscribe != null) {
                downloadSubscribe.dispose();
            }
        });
    }

    // get方式下载
    public void downloadGet(String url, File file, int type) {
        download(url, file, GET, type);
    }

    // post方式下载
    public void downloadPost(String url, File file, int type) {
        download(url, file, POST, type);
    }

    /**
     * Only the ranged data connection is stored here, not the length probe, so cancel can
     * interrupt only the transfer.
     */
    private volatile HttpURLConnection connection;
    private volatile Disposable downloadSubscribe;

    public void download(String url, File file, String method, int type) {
        // A new helper for each call; it opens the same "download.db" file.
        DownloadDbHelper dbHelper = new DownloadDbHelper(mContext);
        final String fileName = file.getName();

        Observable<ProgressBean> downloadObservable = Observable.create(emitter -> {
            ProgressBean progressBean = dbHelper.findProgressByFileName(fileName);
            if (progressBean == null) {
                progressBean = new ProgressBean();
            } else {
                // A saved row whose non-zero size equals its progress counts as complete. The
                // saved bean is emitted and the stream completes without using the network. For
                // example, size 5242880 with progress 5242880 returns at once.
                if (progressBean.getSize() != 0 && progressBean.getSize() == progressBean.getProgress()) {
                    progressBean.isFirstLocal = true;
                    LogTool.e("存在已下载的APK：" + file.getPath());
                    emitter.onNext(progressBean);
                    emitter.onComplete();
                    return;
                }
            }
            // An existing regular file is kept as a partial cache. Otherwise createFile prepares
            // an empty file.
            if (file.exists() && file.isFile()) {
                progressBean.isFirstLocal = true;
                LogTool.e("存在下载的APK缓存：" + file.getPath() + ",已缓存："
                        + BigDecimalUtil.div(progressBean.getProgress(), 1024 * 1024d, 2) + "M");
            } else {
                createFile(file);
                LogTool.e("不存在下载的APK缓存");
            }
            URL downloadUrl = new URL(url);

            // -1 means the total length is unknown.
            long rangeEnd = -1;
            // Mode "rwd" writes each content update synchronously to the storage device.
            RandomAccessFile raf = new RandomAccessFile(file, "rwd");

            // A saved size is reused, which skips the length probe request.
            if (progressBean.getSize() != 0) {
                rangeEnd = progressBean.getSize();
            } else {
                // This request is made only to read the content-length header. It uses the same
                // method and 1-second timeouts.
                HttpURLConnection lengthConnection = (HttpURLConnection) downloadUrl.openConnection();
                lengthConnection.setRequestMethod(method);
                lengthConnection.setConnectTimeout(1_000);
                lengthConnection.setReadTimeout(1_000);
                lengthConnection.connect();
                String contentLength = lengthConnection.getHeaderField("content-length");
                lengthConnection.disconnect();
                try {
                    // A missing header gives a parse exception that is ignored, which leaves
                    // rangeEnd at -1. If the existing file is already as long as the reported
                    // length (for example 2048 == 2048), the download counts as done.
                    rangeEnd = Long.parseLong(contentLength);
                    if (rangeEnd != 0 && raf.length() == rangeEnd) {
                        progressBean.isFirstLocal = true;
                        LogTool.e("存在已下载的APK：" + file.getPath());
                        raf.close();
                        emitter.onNext(progressBean);
                        emitter.onComplete();
                        return;
                    }
                } catch (Exception ignored) {
                    //可能无content-length
                }
                if (rangeEnd >= 0) {
                    // Preallocates the file to its full length, so the file's size no longer shows
                    // how many bytes have arrived; the stored progress value does.
                    raf.setLength(rangeEnd);
                }
            }

            // 定位到上次下载的位置，继续下载
            raf.seek(progressBean.getProgress());

            connection = (HttpURLConnection) downloadUrl.openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(1_000);
            connection.setReadTimeout(1_000);
            // With progress 1000 and a known size of 5000 the header is "bytes=1000-5000". With an
            // unknown size it is "bytes=1000-", which leaves the range open-ended.
            connection.setRequestProperty("Range", "bytes=" + progressBean.getProgress() + "-" + (rangeEnd < 0 ? "" : rangeEnd));
            int responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_PARTIAL) { //getResponseCode=200时，不支持ranges，getResponseCode=206时才支持
                InputStream inputStream = connection.getInputStream();
                try {
                    // If the file has vanished, the stream completes without writing anything.
                    if (file.exists()) {
                        byte[] b = new byte[8 * 1024];
                        int len;
                        boolean isFirst = true;
                        long progress = progressBean.getProgress();
                        while ((len = inputStream.read(b)) != -1) {
                            // The first emitted bean keeps the isFirstLocal flag from the cache
                            // check; the flag is cleared from the second chunk on.
                            if (!isFirst) {
                                progressBean.isFirstLocal = false;
                            }
                            isFirst = false;
                            // An absolute offset in the file: resuming at 1000 and reading 8192
                            // bytes gives 9192.
                            progress = progress + len;
                            // 添加数据到文件
                            raf.write(b, 0, len);
                            //更新进度
                            progressBean.setFileName(fileName);
                            progressBean.setUrl(url);
                            // The row is marked running and unfinished. The size saved is
                            // rangeEnd, so it is -1 when the length is unknown.
                            progressBean.setIsRunning(1L);
                            progressBean.setFinished(0L);
                            progressBean.setPath(file.getAbsolutePath());
                            progressBean.setProgress(progress);
                            progressBean.setSize(rangeEnd);
                            progressBean.setType(type);
                            //保存到数据库
                            dbHelper.insertOrReplace(progressBean);
                            // The same mutable bean instance is emitted for every chunk.
                            emitter.onNext(progressBean);
                        }
                        emitter.onComplete();
                    } else {
                        emitter.onComplete();
                    }
                } catch (Exception e) {
                    // A read or write failure is only logged. The finally block still releases the
                    // connection and the file.
                    e.printStackTrace();
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                    try {
                        raf.close();
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    } catch (Exception e) {
                        // Only failures while closing the file or stream are reported downstream.
                        emitter.onError(e);
                    }
                }
            } else {
                // Any code other than 206, including 200 from a server without range support, ends
                // the stream with an error.
                LogTool.e("responseCode：" + responseCode);
                raf.close();
                emitter.onError(new Throwable());
            }
        });

        // The work runs on the io scheduler; the side effects below run on the main thread.
        downloadSubscribe = downloadObservable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(progressBean -> {
                    if (listener != null) {
                        listener.onProgress(progressBean);
                    }
                })
                .doOnError(throwable -> {
                    if (listener != null) {
                        listener.onError(throwable, type);
                    }
                })
                .doOnComplete(() -> { //下载完成，更新为已完成
                    // The finished row is written only while a listener is still set. Progress and
                    // size are both taken from the file's length on disk.
                    if (listener != null) {
                        ProgressBean finishedBean = new ProgressBean();
                        finishedBean.setFileName(fileName);
                        finishedBean.setFinished(1L);
                        finishedBean.setUrl(url);
                        finishedBean.setRunning(0L);
                        finishedBean.setPath(file.getAbsolutePath());
                        finishedBean.setProgress(file.length());
                        finishedBean.setSize(file.length());
                        finishedBean.setType(type);

                        dbHelper.insertOrReplace(finishedBean);
                        listener.onSuccess(finishedBean);
                    }
                })
                .subscribe(bean -> {
                }, LogTool::e);
    }


    /**
     * If the path is not an existing regular file, it prepares the parent directory (replacing a
     * plain file at that path) and creates an empty file. An existing file is deleted and
     * recreated empty, so any cached bytes are lost. Creation failures are only logged.
     */
    public static void createFile(File file) {
        if (!file.exists() || !file.isFile()) {
            File parentDir = file.getParentFile();
            if (!parentDir.exists()) {
                parentDir.mkdirs();
            } else {
                if (parentDir.isFile()) {
                    parentDir.delete();
                    parentDir.mkdirs();
                }
            }
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            file.delete();
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * onProgress is called for each chunk and onSuccess once after completion, both on the main
     * thread. onError receives the type that was passed to download.
     */
    public interface IHttpDownload {
        void onProgress(ProgressBean progressBean);

        void onSuccess(ProgressBean bean);

        void onError(Throwable e, int type);
    }

    /**
     * Gives onError a no-op default, so subclasses need to supply only the progress and success
     * callbacks.
     */
    public abstract static class HttpDownLoad implements IHttpDownload {
        @Override
        public void onError(Throwable e, int type) {
        }
    }

}
