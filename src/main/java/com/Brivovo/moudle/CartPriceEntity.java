/*
 * Holds the cart price summary as text: a title and value for the subtotal, grand total and
 * discount, a free-shipping text, a havingCount value, and a second set of subtotal, grand total
 * and discount values. It only stores and returns strings through getters and setters, with no
 * arithmetic or formatting, so any math on these values needs parsing by the caller.
 */
package com.Brivovo.moudle;

public class CartPriceEntity {
    /**
     * None of the eleven fields has an initializer, so each getter returns null until its setter
     * runs; CheckOutPriceEntity instead starts every field as an empty string.
     */
    private String subtotalTitle;//小计标题
    private String subtotalPrice;//小计
    private String grandTotalTitle;//消耗标题
    private String grandTotalPrice;//消耗
    private String shippingFreeTxt;//是否免邮
    private String discountTitle;//折扣标题
    private String discountPrice;//折扣
    private String havingCount;//谁节省了
    private String subtotal;//小计(oldPrice)
    private String grandTotal;//消耗（oldPrice）
    private String discount;//折扣（oldPrice）

    public String getSubtotalTitle() {
        return subtotalTitle;
    }

    public void setSubtotalTitle(String subtotalTitle) {
        this.subtotalTitle = subtotalTitle;
    }

    public String getSubtotalPrice() {
        return subtotalPrice;
    }

    public void setSubtotalPrice(String subtotalPrice) {
        this.subtotalPrice = subtotalPrice;
    }

    public String getGrandTotalTitle() {
        return grandTotalTitle;
    }

    public void setGrandTotalTitle(String grandTotalTitle) {
        this.grandTotalTitle = grandTotalTitle;
    }

    public String getGrandTotalPrice() {
        return grandTotalPrice;
    }

    public void setGrandTotalPrice(String grandTotalPrice) {
        this.grandTotalPrice = grandTotalPrice;
    }

    public String getShippingFreeTxt() {
        return shippingFreeTxt;
    }

    public void setShippingFreeTxt(String shippingFreeTxt) {
        this.shippingFreeTxt = shippingFreeTxt;
    }

    public String getDiscountTitle() {
        return discountTitle;
    }

    public void setDiscountTitle(String discountTitle) {
        this.discountTitle = discountTitle;
    }

    public String getDiscountPrice() {
        return discountPrice;
    }

    public void setDiscountPrice(String discountPrice) {
        this.discountPrice = discountPrice;
    }

    public String getHavingCount() {
        return havingCount;
    }

    public void setHavingCount(String havingCount) {
        this.havingCount = havingCount;
    }

    /**
     * subtotal, grandTotal and discount are separate fields from subtotalPrice, grandTotalPrice
     * and discountPrice, and setting one never updates the other.
     */
    public String getSubtotal() {
        return subtotal;
    }

    public void setSubtotal(String subtotal) {
        this.subtotal = subtotal;
    }

    public String getGrandTotal() {
        return grandTotal;
    }

    public void setGrandTotal(String grandTotal) {
        this.grandTotal = grandTotal;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

}
