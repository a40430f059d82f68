/*
 * Reads one query parameter's value from a link string.
 */
package com.Brivovo.utils;

/**
 * 链接参数
 */
public class UrlUtils {

    /**
     * 取链接中参数 name 的值（"?" 之后的 k=v&k=v，不做 URL 解码），没有时返回 ""。
     * 如 ("myclient://a?sku=12&utm=x", "sku") -> "12"。
     */
    public static String getValueByName(String url, String name) {
        // Without a "?", the whole string is split as if it were the query.
        String query = url.contains("?") ? url.substring(url.indexOf("?") + 1) : url;
        for (String pair : query.split("&")) {
            int index = pair.indexOf("=");
            // index > 0 skips pairs with no "=" or an empty key. The first matching pair wins, so
            // "a=1&a=2" gives "1".
            if (index > 0 && pair.substring(0, index).equals(name)) {
                return pair.substring(index + 1);
            }
        }
        return "";
    }
}
