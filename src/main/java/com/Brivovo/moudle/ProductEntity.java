/*
 * Holds one product summary used by several kinds of list. It is Serializable and all its fields
 * are Strings, so it travels inside an Intent extra together with its container.
 */
package com.Brivovo.moudle;

import java.io.Serializable;

/**
 * 商品(列表、推荐、心愿单、帖子关联商品)。随 ExploreEntity 放进 Intent, 所以是 Serializable
 */
public class ProductEntity implements Serializable {
    private String productId;
    private String sku;
    private String title;
    private String image;
    private String price;//现价(已带币种符号的文本)
    private String originPrice;//原价
    private String off;//折扣文字
    /**
     * Float.parseFloat throws NumberFormatException on non-numeric text and NullPointerException
     * on null, so callers need a guard around it.
     */
    private String score;//评分, 用 Float.parseFloat 读
    private String totalReviews;//评论数
    private String jumpUrl;

    public String getProductId() {
        return productId;
    }

    public String getSku() {
        return sku;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getPrice() {
        return price;
    }

    public String getOriginPrice() {
        return originPrice;
    }

    public String getOff() {
        return off;
    }

    public String getScore() {
        return score;
    }

    public String getTotalReviews() {
        return totalReviews;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }
}
