package com.Brivovo.utils;

/**
 * 深度链接中的 JumpUrl 参数
 */
public class DeepLinkDecodeUtil {

    /**
     * 取链接中 JumpUrl 的值（Base64 编码的跳转地址），如 "https://h/p?JumpUrl=bXk=&a=1" -> "bXk="。
     * DeepLink 先对整条链接做了 URL 解码，Base64 中的 "+" 变成了空格，这里换回 "+"。
     */
    public static String getJumpurl(String url) {
        return UrlUtils.getValueByName(url, "JumpUrl").replace(" ", "+");
    }
}
