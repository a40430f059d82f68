package com.Brivovo.moudle;

/**
 * 轮播取色: 每页一张图片
 */
public class ColorInfo {
    private String imgUrl;

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
