/*
 * Converts between objects and JSON strings through fastjson. The parse methods log the exception
 * and return null on failure.
 */
package com.beldano.sdk.util.fastjson;

import com.alibaba.fastjson.JSON;
import com.beldano.sdk.util.LogTool;

import java.util.List;

/**
 * JSON 转换（fastjson），解析失败返回 null
 */
public class FastJsonUtils {

    public static String toJson(Object obj) {
        // Unlike the parse methods, serialization errors are not caught here and reach the caller.
        return JSON.toJSONString(obj);
    }

    public static <T> T toObj(String json, Class<T> clazz) {
        try {
            // Callers must null-check the result, since a malformed string gives null, not an
            // exception.
            return JSON.parseObject(json, clazz);
        } catch (Exception e) {
            LogTool.e(e);
            return null;
        }
    }

    /**
     * 解析 JSON 数组，结果为 ArrayList
     */
    public static <T> List<T> toList(String json, Class<T> clazz) {
        try {
            return JSON.parseArray(json, clazz);
        } catch (Exception e) {
            LogTool.e(e);
            return null;
        }
    }
}
