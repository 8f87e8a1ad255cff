/*
 * Builds signing strings from parameter maps, posts JSON with an Authorization header, and reads
 * the text body of a GET response. The network methods block the calling thread for up to their
 * connect and read timeouts. They never throw: failures come back as "". Each connection is
 * disconnected in finally, whichever way the method exits.
 */
package com.beldano.sdk.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * 简单的 HTTP 工具：签名参数拼接、事件上报 POST、公网 IP 查询
 */
public class HttpUtil {

    /**
     * 按 map 的顺序拼成 k=v&k=v（用于签名）
     */
    public static String getParamStr(Map<String, String> params) {
        // Iteration order is the map's own order, so callers pass a sorted map (e.g.
        // Kits.sortMapByKey) when the order must be stable. For example, {a=1, b=2} gives
        // "a=1&b=2". A null value is appended as the text null.
        StringBuilder sb = new StringBuilder();
        if (params == null) return "";
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (sb.length() > 0) sb.append("&");
            sb.append(entry.getKey()).append("=").append(entry.getValue());
        }
        return sb.toString();
    }

    /**
     * POST 一段 JSON，auth 放在 Authorization 头；返回 HTTP 状态码文本，失败返回 ""
     */
    public static String sendPost(String url, String auth, String json) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            // Enables the request body, which getOutputStream below needs.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            connection.setRequestProperty("Authorization", auth);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            // Any HTTP status, including 4xx and 5xx, is returned as text such as "200"; only
            // exceptions give "".
            return String.valueOf(connection.getResponseCode());
        } catch (Exception e) {
            LogTool.e(e);
            return "";
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    /**
     * GET url 返回的文本（公网 IP），失败返回 ""
     */
    public static String getNetExtraNetIpAddress(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(3000);
            // The default method is GET. Any non-200 status yields "" without reading the body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return "";
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[256];
                int n;
                while ((n = in.read(buffer)) >= 0) {
                    out.write(buffer, 0, n);
                }
                // The whole body is read before decoding, so multi-byte UTF-8 characters split
                // across buffer reads are rebuilt intact. The trim removes a trailing newline.
                return new String(out.toByteArray(), StandardCharsets.UTF_8).trim();
            }
        } catch (Exception e) {
            return "";
        } finally {
            if (connection != null) connection.disconnect();
        }
    }
}
