package com.Brivovo.moudle;

/**
 * 首页导航 menusList[] 与广告位 Advertisement[] 的单项
 */
public class HomeAD {
    private String title;
    private String imageUrl;
    private String jumpUrl;

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }
}
