/*
 * Holds a banner's image address and its jump link. Both fields are public, so direct access and
 * the accessors share the same values.
 */
package com.Brivovo.moudle;

public class ProductBannerEntity {

    public String themImageUrl;         /** 图片的地址 */
    public String jumpUrl;        /** 点击跳转的连接 */

    public String getThemImageUrl() {
        return themImageUrl;
    }

    public void setThemImageUrl(String themImageUrl) {
        this.themImageUrl = themImageUrl;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }
}
