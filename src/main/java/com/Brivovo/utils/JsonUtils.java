package com.Brivovo.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * JSON 与实体互转（Gson：字段名即 JSON 的 key）。
 * 空串或 null 得到 null（SharePerfaceUtils 没存过值时就是这样）。
 */
public class JsonUtils {

    private static final Gson gson = new Gson();

    /** JSON 对象 -> 实体 */
    public static <T> T fromJsonObject(String json, Class<T> cls) {
        return gson.fromJson(json, cls);
    }

    /** JSON 数组 -> 实体列表 */
    public static <T> List<T> fromJsonList(String json, Class<T> cls) {
        return gson.fromJson(json, TypeToken.getParameterized(List.class, cls).getType());
    }
}
