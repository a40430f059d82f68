package com.Brivovo.moudle;

/**
 * 购物车贺卡 greetingCardDetail
 */
public class GiftCardEntity {
    private String productId;
    private String sku;//为空时不显示贺卡
    private String title;
    private String image;
    private String price;
    private String priceLabel;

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

    public String getPriceLabel() {
        return priceLabel;
    }
}
