/*
 * Connects a WebView's file inputs to Android image pickers, camera and video capture, then hands
 * the chosen file back to the page. setupWebView installs a chrome client that stores the page's
 * callback in the static filesCallback and, based on the first accept type, shows the photo
 * dialog, starts video recording or opens a generic chooser. Each picker is launched with request
 * code 1, 2 or 120, and onActivityResult, which the host activity has to forward its results to,
 * uses that code to decide how the file is found. photoName ties a capture launch to its later
 * result lookup, so only one capture can be in flight. deliverFile and cancelCallbacks invoke the
 * pending callback and then clear it, so each request is answered at most once.
 */
package app.sdk;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.util.ContextUtil;
import com.beldano.sdk.util.PathUtils;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;
import com.beldano.sdk.util.permissions.OnPermission;
import com.beldano.sdk.util.permissions.XXPermissions;

import java.io.File;
import java.util.List;

/**
 * android file chooser
 */
public class FileChooser {

    /**
     * Name of the latest capture target under photoDir. startChooser sets it to a bare timestamp
     * and captureImage sets it to a timestamp plus ".png". onActivityResult reads it back to
     * rebuild the photo's File.
     */
    public static String photoName;

    /**
     * Computed once when the class loads, from the external storage root.
     */
    public static final String photoDir = Environment.getExternalStorageDirectory() + "/DCIM";

    /**
     * Single-Uri callback that deliverFile and cancelCallbacks use below Lollipop, and that the
     * video branch of onActivityResult falls back to.
     */
    public static ValueCallback<Uri> fileCallback;

    /**
     * The page's pending multi-Uri callback; null when no input is waiting for an answer.
     */
    public static ValueCallback<Uri[]> filesCallback;

    public static ValueCallback<Uri[]> getFilesCallback() {
        return filesCallback;
    }

    /**
     * Returns the argument just stored, not the previous value.
     */
    public static ValueCallback<Uri[]> setFilesCallback(ValueCallback<Uri[]> filesCallback) {
        FileChooser.filesCallback = filesCallback;
        return filesCallback;
    }

    /**
     * 设置文件上传选择
     */
    public static void setupWebView(WebView webView) {
        // The chrome client takes over file inputs, so every one of them goes through the branches
        // below.
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Only the first accept type is examined and it must match exactly, so "image/png"
                // falls through to the else branch. Before a new callback is stored, any older one
                // still pending is answered with null to release its input.
                if(fileChooserParams != null && fileChooserParams.getAcceptTypes() != null && fileChooserParams.getAcceptTypes().length > 0 && fileChooserParams.getAcceptTypes()[0].equals("image/*")) {
                    // 结束上一次未完成的回调
                    if(FileChooser.getFilesCallback() != null)
                        FileChooser.getFilesCallback().onReceiveValue(null);
                    setFilesCallback(filePathCallback);
                    openImageChooser();
                } else if(fileChooserParams != null && fileChooserParams.getAcceptTypes() != null && fileChooserParams.getAcceptTypes().length > 0 && fileChooserParams.getAcceptTypes()[0].equals("video/*")) {
                    // 结束上一次未完成的回调
                    if(FileChooser.getFilesCallback() != null)
                        FileChooser.getFilesCallback().onReceiveValue(null);
                    setFilesCallback(filePathCallback);
                    // Video recording needs camera and audio permission; if either is refused, the
                    // stored callback is cancelled.
                    XXPermissions.with(AwSDK.mActivity)
                            .permission(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
                            .request(new OnPermission() {
                                @Override
                                public void hasPermission(List<String> granted, boolean all) {
                                    openVideoCapture();
                                }

                                @Override
                                public void noPermission(List<String> denied, boolean never) {
                                    cancelCallbacks();
                                }
                            });
                } else if(fileChooserParams != null && fileChooserParams.getAcceptTypes() != null && fileChooserParams.getAcceptTypes().length > 0 && fileChooserParams.getAcceptTypes()[0].equals("*/*")) {
                    // 结束上一次未完成的回调
                    if(FileChooser.getFilesCallback() != null)
                        FileChooser.getFilesCallback().onReceiveValue(null);
                    setFilesCallback(filePathCallback);
                    openChooser();
                } else {
                    // Clears any stored callback, then answers the new one directly with null,
                    // since it was never stored.
                    abortChooser();
                    filePathCallback.onReceiveValue(null);
                }
                // Returning true means the app now owns filePathCallback and must call it at some
                // point.
                return true;
            }
        });
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        //在5.0以上加载http和https混合的界面
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            // The check is strictly greater than LOLLIPOP, so API 21 itself keeps the default
            // mixed-content mode.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }

    /**
     * These open/abort methods are thin public entry points, each delegating to exactly one worker
     * method below.
     */
    public static void openImageChooser() {
        showPickDialog();
    }

    public static void openChooser() {
        startChooser();
    }

    public static void openVideoCapture() {
        startVideoCapture();
    }

    public static void openCamera() {
        captureImage();
    }

    public static void abortChooser() {
        cancelCallbacks();
    }

    /**
     * 文件选择
     */
    public static void startChooser() {
        // 启动摄像头
        photoName = String.valueOf(System.currentTimeMillis());
        // This name has no extension, unlike the one captureImage builds, and the result for it is
        // looked up by photoName under request code 2.
        File takePhotoFile = new File(photoDir, photoName);
        if (!takePhotoFile.getParentFile().exists()) {
            takePhotoFile.getParentFile().mkdirs();
        }
        Uri photoUri = Uri.fromFile(takePhotoFile);
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

        // 获得指定文件的信息
        Intent baseIntent = new Intent(Intent.ACTION_GET_CONTENT);
        baseIntent.setType("*/*");
        // 给Intent添加选择文件的上下文
        Intent chooserIntent = Intent.createChooser(baseIntent, ResourceUtil.getString("aw_select_operate"));
        // 添加启动摄像头的Intent
        Parcelable[] intentArray = new Parcelable[]{takePictureIntent};
        // The camera intent is offered alongside the content picker in one chooser. Both return
        // under request code 2, which is why onActivityResult treats a result without data as a
        // camera shot.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
        // Returns without launching anything if the activity is already destroyed.
        if(ContextUtil.isDestroy(AwSDK.mActivity)) return;
        // 启动文件选择
        AwSDK.mActivity.startActivityForResult(chooserIntent, 2);
    }

    /**
     * 视频录制
     */
    public static void startVideoCapture() {
        // 启动摄像头录制
        Intent videoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // Quality 1 requests high-quality video, and the duration limit of 10 is in seconds.
        videoIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        videoIntent.putExtra("android.intent.extra.durationLimit", 10);
        if(ContextUtil.isDestroy(AwSDK.mActivity)) return;
        // Code 120 sends the result to the video branch, which passes the recorder's Uri to the
        // page unchanged.
        AwSDK.mActivity.startActivityForResult(videoIntent, 120);
    }

    /**
     * 选择拍照还是去相册选择
     */
    public static void showPickDialog() {
        // Pressing back or touching outside the dialog fires the cancel listener, which answers
        // the pending callback with null.
        Activity activity = AwSDK.mActivity;
        if(ContextUtil.isDestroy(activity)) return;
        String[] selectPicTypeStr = {ResourceUtil.getString("aw_camera"), ResourceUtil.getString("aw_selete_photo")};
        //点击事件在下面
        new AlertDialog.Builder(activity)
                .setOnCancelListener(dialog -> cancelCallbacks())
                .setItems(selectPicTypeStr, (dialog, which) -> {
                    // The index matches the order of selectPicTypeStr: 0 is the camera entry, 1 is
                    // the gallery entry.
                    switch(which) {
                        case 0:// 拍照
                            // The camera opens only after permission is granted; a refusal cancels
                            // the pending callback.
                            XXPermissions.with(activity)
                                    .permission(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
                                    .request(new OnPermission() {
                                        @Override
                                        public void hasPermission(List<String> granted, boolean all) {
                                            openCamera();
                                        }

                                        @Override
                                        public void noPermission(List<String> denied, boolean never) {
                                            cancelCallbacks();
                                        }
                                    });
                            break;
                        case 1:// 从相册选择
                            pickFromGallery();
                            break;
                    }
                })
                .show();
    }

    /**
     * 从相册中取图片
     */
    public static void pickFromGallery() {
        // checkStorage has already cancelled the callback when it returns false, so returning here
        // is enough.
        if (!checkStorage()) return;
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_PICK);
        intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        if(ContextUtil.isDestroy(AwSDK.mActivity)) return;
        // Uses code 2, the same as the chooser, so the picked Uri is resolved to a path through
        // PathUtils.
        AwSDK.mActivity.startActivityForResult(intent, 2);
    }

    /**
     * 拍照
     */
    public static void captureImage() {
        if (!checkStorage()) return;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Stored before launch so that the request code 1 branch can rebuild the same File
        // afterwards.
        photoName = System.currentTimeMillis() + ".png";
        File dir = new File(photoDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, photoName);
        // Below N a file Uri is passed straight to the camera. From N on, the path is registered
        // in MediaStore and the returned content Uri is passed instead, because file Uris can no
        // longer be handed to other apps.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
            if(ContextUtil.isDestroy(AwSDK.mActivity)) return;
            AwSDK.mActivity.startActivityForResult(intent, 1);
        } else {
            ContentValues contentValues = new ContentValues(1);
            // The DATA column carries the absolute path, so the MediaStore entry points at the
            // same file that the code 1 branch later checks.
            contentValues.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
            XXPermissions.with(AwSDK.mActivity)
                    .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .request(new OnPermission() {
                        @Override
                        public void hasPermission(List<String> granted, boolean all) {
                            // Checked again because the permission result can arrive after the
                            // activity is gone.
                            if(ContextUtil.isDestroy(AwSDK.mActivity)) return;
                            Uri photoUri = AwSDK.mActivity.getContentResolver().insert(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                            AwSDK.mActivity.startActivityForResult(intent, 1);
                        }

                        @Override
                        public void noPermission(List<String> denied, boolean never) {
                            cancelCallbacks();
                        }
                    });
        }
    }

    /**
     * 检查SD卡
     */
    public static boolean checkStorage() {
        // Only MEDIA_MOUNTED counts as available. Any other state shows a toast and cancels the
        // callback, so callers only need to return.
        boolean isMounted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (!isMounted) {
            ToastUtil.toast(ResourceUtil.getString("aw_no_storage_hint"));
            cancelCallbacks();
        }
        return isMounted;
    }

    /**
     * 处理文件选择界面的回调
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than OK, such as backing out of the camera, cancels the pending
        // callback.
        if(resultCode != Activity.RESULT_OK) {
            cancelCallbacks();
            return;
        }
        switch(requestCode) {
            case 1: //拍照
                // Relies on photoName set by captureImage; deliverFile cancels the callback if no
                // photo was written.
                File file = new File(photoDir, photoName);// 获取拍照后的图片
                deliverFile(file);
                break;
            case 2:  //系统相册
                // 没有返回数据时是选择框里相机拍的照片，照片不存在时取消回调
                if (data == null || data.getData() == null) {
                    // The chooser's camera option returns no data, so the file named by
                    // startChooser is tried instead. If that file does not exist, deliverFile
                    // cancels the callback.
                    deliverFile(new File(photoDir, photoName));
                    return;
                }
                Uri uri = data.getData();// 获取相册里图片的Uri
                if(ContextUtil.isDestroy(AwSDK.mActivity)) return;
                // Resolves the content Uri to a filesystem path so the file can be checked and
                // passed on as a file Uri.
                String path = PathUtils.getPath(AwSDK.mActivity, uri);// 获取图片路径
                deliverFile(new File(path));
                break;
            case 120: //摄像头录制
                // Nothing is waiting on either callback, so the result is dropped.
                if (fileCallback == null && filesCallback == null) {
                    return;
                }
                // 获取文件URI
                Uri result = data == null ? null : data.getData();
                // 回传文件URI到网页上
                if (filesCallback != null) {
                    // Wraps the recorder's Uri, possibly null, in a one-element array, then clears
                    // the callback.
                    filesCallback.onReceiveValue(new Uri[]{result});
                    filesCallback = null;
                } else if (fileCallback != null) {
                    fileCallback.onReceiveValue(result);
                    fileCallback = null;
                }
                break;
        }

    }

    /**
     * 将文件回传给WebView
     */
    public static void deliverFile(File file) {
        // 检查拍照是否成功
        if (file.isFile()) {
            // Picks the callback by API level, the same way cancelCallbacks does. Only an existing
            // regular file is delivered; anything else cancels.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (filesCallback == null) {
                    return;
                }
                // 将文件存储到网页中
                Uri fileUri = Uri.fromFile(file);
                Uri[] uris = new Uri[]{fileUri};
                filesCallback.onReceiveValue(uris);
                // Cleared right after the call so a later result cannot answer the same input
                // twice.
                filesCallback = null;
            } else {
                if (fileCallback == null) {
                    return;
                }
                // 将文件存储到网页中
                Uri fileUri = Uri.fromFile(file);
                fileCallback.onReceiveValue(fileUri);
                fileCallback = null;
            }
        } else {
            // 未成功拍照，取消回调
            cancelCallbacks();
        }
    }

    /**
     * 取消选择
     */
    public static void cancelCallbacks() {
        // Only the callback for the running API level is answered; a null value tells the page
        // that no file was chosen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (filesCallback != null) {
                filesCallback.onReceiveValue(null);
                filesCallback = null;
            }
        } else {
            if (fileCallback != null) {
                fileCallback.onReceiveValue(null);
                fileCallback = null;
            }
        }
    }



}
