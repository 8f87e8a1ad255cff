/*
 * Decodes Base64 gzip payloads into text, and trims trailing zeros from decimal amount strings.
 */
package com.beldano.sdk.util;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

/**
 * 字符串解压与金额文本处理
 */
public class StringZipUtil {

    /**
     * 解压 Base64 编码的 gzip 数据为 UTF-8 文本，不是压缩数据时原样返回
     */
    public static String uncompress(String str) {
        if (Kits.Empty.check(str)) return str;
        // Base64 decoding and the gzip header check both throw on input that is not compressed.
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(Base64.decode(str, Base64.DEFAULT)))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) >= 0) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            LogTool.e(e);
            return str;
        }
    }

    /**
     * 去掉金额文本小数点后多余的 0，如 "7.0" -> "7"，"7.50" -> "7.5"
     */
    public static String checkPoint(String str) {
        // Strings without a point are returned untouched, so whole numbers such as "100" keep
        // their zeros.
        if (Kits.Empty.check(str) || !str.contains(".")) return str;
        str = str.replaceAll("0+$", "");
        // "0.00" becomes "0." after the replace and then "0".
        return str.endsWith(".") ? str.substring(0, str.length() - 1) : str;
    }
}
