/*
 * Turns a Uri returned by a picker into a readable file path. file URIs and document URIs for
 * primary external storage are mapped directly. Media documents and content URIs are looked up
 * through the DATA column. When these yield nothing, the content is copied into the app's cache
 * directory and that copy's path is returned.
 */
package com.beldano.sdk.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 由相册等返回的 Uri 得到文件路径
 */
public class PathUtils {

    public static String getPath(Context context, Uri uri) {
        if (uri == null) return "";
        // A file URI already carries the path.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            String[] split = docId.split(":");
            // Document ids look like "type:rest". "primary:DCIM/a.jpg" becomes the external
            // storage root plus "/DCIM/a.jpg".
            if ("com.android.externalstorage.documents".equals(uri.getAuthority()) && split.length > 1
                    && "primary".equalsIgnoreCase(split[0])) {
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            }
            if ("com.android.providers.media.documents".equals(uri.getAuthority()) && split.length > 1) {
                // The media type before the colon picks the collection. Any type other than video
                // or audio is looked up among images.
                Uri contentUri = "video".equals(split[0]) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        : "audio".equals(split[0]) ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                        : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                // The part after the colon must be a numeric row id for parseLong.
                String path = queryData(context, ContentUris.withAppendedId(contentUri, Long.parseLong(split[1])));
                if (!Kits.Empty.check(path)) return path;
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            String path = queryData(context, uri);
            // A content path is used only if it can actually be read, since under scoped storage
            // the DATA column may name a file the app cannot open.
            if (!Kits.Empty.check(path) && new File(path).canRead()) return path;
        }
        // Reached for every case not answered above, including document URIs from other providers.
        return copyToCache(context, uri);
    }

    private static String queryData(Context context, Uri uri) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        // try-with-resources closes the cursor even on an early return. A null cursor or no rows
        // gives null.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } catch (Exception e) {
            LogTool.e(e);
        }
        return null;
    }

    /**
     * 读不到真实路径时（分区存储）把内容复制到缓存目录
     */
    private static String copyToCache(Context context, Uri uri) {
        // The millisecond timestamp separates successive picks. Each call writes a new file into
        // the cache directory.
        File file = new File(context.getCacheDir(), "pick_" + System.currentTimeMillis());
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            // If the resolver returns no stream, the loop never runs and the path of an empty file
            // is returned.
            while (in != null && (n = in.read(buffer)) >= 0) {
                out.write(buffer, 0, n);
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            LogTool.e(e);
            return "";
        }
    }
}
