package com.Brivovo.moudle;

/**
 * 首页悬浮广告 suspensionAD
 */
public class HomeSuperADEntity {
    private String adName;
    private String imageUrl;
    private String jumpUrl;

    public String getAdName() {
        return adName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }
}
