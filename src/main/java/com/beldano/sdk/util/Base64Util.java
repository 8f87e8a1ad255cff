/*
 * Converts strings to and from Base64 over their UTF-8 bytes, using NO_WRAP so no line breaks are
 * inserted or expected.
 */
package com.beldano.sdk.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Description: Base64工具类
 */
public class Base64Util {

    /**
     * 使用Base64编码字符串
     */
    public static String encode(String str) {
        return Base64.encodeToString(str.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * 使用Base64解码字符串
     */
    public static String decode(String str) {
        return new String(Base64.decode(str.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
    }

}
