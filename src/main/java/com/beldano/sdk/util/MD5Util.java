/*
 * Hashes the UTF-8 bytes of a string with MD5 and returns the digest as 32 lower-case hex
 * characters. A null input hashes the same as "".
 */
package com.beldano.sdk.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * MD5（32 位小写十六进制）
 */
public class MD5Util {

    public static String md5Encode(String str) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest((str == null ? "" : str).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff makes each byte unsigned, so every byte gives exactly two hex digits,
                // e.g. -1 gives "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            LogTool.e(e);
            return "";
        }
    }
}
