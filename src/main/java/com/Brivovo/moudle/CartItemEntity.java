package com.Brivovo.moudle;

import java.io.Serializable;

/**
 * 购物车商品 skuList[]。整个列表放进 Intent (cartList) 传给结算页, 所以是 Serializable
 */
public class CartItemEntity implements Serializable {
    private String itemId;//购物车行 id
    private String productId;
    private String sku;
    private String title;
    private String image;
    private String quantity;//整数文本
    private String discountPrice;//单价
    private String rowTotal;//小计
    private String isFreeGift;//"1" 赠品
    private String jumpUrl;

    public String getItemId() {
        return itemId;
    }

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

    public String getQuantity() {
        return quantity;
    }

    public String getDiscountPrice() {
        return discountPrice;
    }

    public String getRowTotal() {
        return rowTotal;
    }

    public String getIsFreeGift() {
        return isFreeGift;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }
}
