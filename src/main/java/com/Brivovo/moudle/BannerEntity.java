package com.Brivovo.moudle;

/**
 * 首页轮播 banner.bannerList[]
 */
public class BannerEntity {
    private String bannerName;//名称, 跳转时作标题
    private String imageUrl;//图片
    private String jumpUrl;//跳转链接
    private String imageHue;//背景取色, 如 "#E60044"

    public String getBannerName() {
        return bannerName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public String getImageHue() {
        return imageHue;
    }
}
