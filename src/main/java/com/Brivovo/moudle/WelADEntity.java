package com.Brivovo.moudle;

import java.io.Serializable;

/**
 * 启动页广告 launchScreen[0]; 缓存在 SharedPreferences, 也放进 Intent (welad)
 */
public class WelADEntity implements Serializable {
    private String image;
    private String jumpUrl;
    private String endTime;//结束时间, Unix 秒

    public String getImage() {
        return image;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public String getEndTime() {
        return endTime;
    }
}
