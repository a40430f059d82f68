/*
 * Holds share content. Title, link and images have setters, so the object can be assembled
 * locally. shareType and sku have no setters, so they are only filled when JSON is parsed into the
 * object.
 */
package com.Brivovo.moudle;

import java.util.List;

/**
 * 分享内容: 页面 v2callShare 传来的 JSON, 或帖子分享时本地拼出
 */
public class ShareEntity {
    private String title;
    private String productUrl;//分享链接
    /**
     * May be null or empty, so check it before taking the first element.
     */
    private List<String> imageList;//分享图片, 取第一张
    private String shareType;//统计用的内容类型
    private String sku;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getProductUrl() {
        return productUrl;
    }

    public void setProductUrl(String productUrl) {
        this.productUrl = productUrl;
    }

    public List<String> getImageList() {
        return imageList;
    }

    public void setImageList(List<String> imageList) {
        this.imageList = imageList;
    }

    public String getShareType() {
        return shareType;
    }

    public String getSku() {
        return sku;
    }
}
