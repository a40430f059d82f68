/*
 * Holds the checkout price summary as text, extending the cart summary with shipping and insurance
 * lines and with locale, number format, currency and item count values. Five lines (subtotal,
 * grand total, discount, shipping and insurance) each take three fields: a title, a plain value
 * and a price value. Everything is stored and returned through getters and setters as strings,
 * with no parsing, rounding or currency formatting done here.
 */
package com.Brivovo.moudle;

public class CheckOutPriceEntity {
    /**
     * Every one of the 21 fields starts as an empty string, so a getter returns "" rather than
     * null until its setter runs, and can still return null if null is passed to a setter.
     */
    private String subtotalTitle="";
    private String subtotal="";
    /**
     * The value and price fields of each line are independent: setting subtotal leaves
     * subtotalPrice unchanged, so keeping them consistent is up to the caller.
     */
    private String subtotalPrice="";
    private String grandTotalTitle="";
    private String grandTotal="";
    private String grandTotalPrice="";
    private String discountTitle="";
    private String discount="";
    private String discountPrice="";
    /**
     * The shipping triple has no counterpart in CartPriceEntity; it follows the same title, value
     * and price layout as the lines above.
     */
    private String shippingTitle="";
    private String shipping="";
    private String shippingPrice="";
    /**
     * Insurance also uses the title, value and price layout and appears only here, not in the cart
     * summary.
     */
    private String insuranceTitle="";
    private String insurance="";
    private String insurancePrice="";
    private String shippingFreeTxt="";//是否免邮
    /**
     * These locale, format and currency fields are stored as given and not applied to any price
     * field by this class; combining them with the amounts is left to callers.
     */
    private String localCode="";
    private String numberFormat="";
    private String currencyCode="";//币种
    private String currencySymbol="";//符号
    /**
     * The item count is kept as a string like the prices, so comparing or summing it needs parsing
     * first.
     */
    private String itemCount="";

    public String getSubtotalTitle() {
        return subtotalTitle;
    }

    public void setSubtotalTitle(String subtotalTitle) {
        this.subtotalTitle = subtotalTitle;
    }

    public String getSubtotal() {
        return subtotal;
    }

    public void setSubtotal(String subtotal) {
        this.subtotal = subtotal;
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

    public String getGrandTotal() {
        return grandTotal;
    }

    public void setGrandTotal(String grandTotal) {
        this.grandTotal = grandTotal;
    }

    public String getGrandTotalPrice() {
        return grandTotalPrice;
    }

    public void setGrandTotalPrice(String grandTotalPrice) {
        this.grandTotalPrice = grandTotalPrice;
    }

    public String getDiscountTitle() {
        return discountTitle;
    }

    public void setDiscountTitle(String discountTitle) {
        this.discountTitle = discountTitle;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getDiscountPrice() {
        return discountPrice;
    }

    public void setDiscountPrice(String discountPrice) {
        this.discountPrice = discountPrice;
    }

    public String getShippingTitle() {
        return shippingTitle;
    }

    public void setShippingTitle(String shippingTitle) {
        this.shippingTitle = shippingTitle;
    }

    public String getShipping() {
        return shipping;
    }

    public void setShipping(String shipping) {
        this.shipping = shipping;
    }

    public String getShippingPrice() {
        return shippingPrice;
    }

    public void setShippingPrice(String shippingPrice) {
        this.shippingPrice = shippingPrice;
    }

    public String getInsuranceTitle() {
        return insuranceTitle;
    }

    public void setInsuranceTitle(String insuranceTitle) {
        this.insuranceTitle = insuranceTitle;
    }

    public String getInsurance() {
        return insurance;
    }

    public void setInsurance(String insurance) {
        this.insurance = insurance;
    }

    public String getInsurancePrice() {
        return insurancePrice;
    }

    public void setInsurancePrice(String insurancePrice) {
        this.insurancePrice = insurancePrice;
    }

    public String getShippingFreeTxt() {
        return shippingFreeTxt;
    }

    public void setShippingFreeTxt(String shippingFreeTxt) {
        this.shippingFreeTxt = shippingFreeTxt;
    }

    public String getLocalCode() {
        return localCode;
    }

    public void setLocalCode(String localCode) {
        this.localCode = localCode;
    }

    public String getNumberFormat() {
        return numberFormat;
    }

    public void setNumberFormat(String numberFormat) {
        this.numberFormat = numberFormat;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public void setCurrencySymbol(String currencySymbol) {
        this.currencySymbol = currencySymbol;
    }

    public String getItemCount() {
        return itemCount;
    }

    public void setItemCount(String itemCount) {
        this.itemCount = itemCount;
    }
}
