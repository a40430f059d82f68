package com.Brivovo.moudle;

/**
 * 购物车可选赠品 selectableGift.giftList[0][] 的单项
 */
public class CartGiftEntity {
    private String productId;
    private String sku;
    private String title;
    private String image;
    private String giftDesc;
    private String price;
    private String originPrice;
    private String isSelected;//"1" 已选
    private String isCanSelected;//"1" 可选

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

    public String getGiftDesc() {
        return giftDesc;
    }

    public String getPrice() {
        return price;
    }

    public String getOriginPrice() {
        return originPrice;
    }

    public String getIsSelected() {
        return isSelected;
    }

    public String getIsCanSelected() {
        return isCanSelected;
    }
}
