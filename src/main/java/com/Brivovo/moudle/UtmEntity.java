/*
 * Tracks one utm-tagged product visit through its stages. startTime is set when the product page
 * opens. addCartTime and the validity flag are set when the product is added to the cart, and
 * orderID is set after ordering. getIsRightTime judges the window from startTime and the current
 * clock.
 */
package com.Brivovo.moudle;

/**
 * 带 utm 参数打开的商品: 在商品页记下 sku、utm 与打开时间, 加购时标记有效, 下单时随订单发出。
 * 整表存在 SharedPreferences。
 */
public class UtmEntity {
    /**
     * 打开商品页后多久内加购才算这个 utm 带来的 (毫秒)
     */
    private static final long UTM_VALID_TIME = 24 * 60 * 60 * 1000L;

    private String sku;
    private String utm;
    private long startTime;//打开商品页的时间(毫秒)
    private long addCartTime;//加购时间(毫秒)
    private boolean isValidity;//加购后为 true
    private String orderID;//下单后的订单 id

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getUtm() {
        return utm;
    }

    public void setUtm(String utm) {
        this.utm = utm;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setAddCartTime(long addCartTime) {
        this.addCartTime = addCartTime;
    }

    public boolean getIsValidity() {
        return isValidity;
    }

    public void setValidity(boolean validity) {
        isValidity = validity;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    /**
     * 现在是否还在 utm 的有效期内
     */
    public boolean getIsRightTime() {
        // The limit is inclusive. With startTime at 1,000,000 ms this is true up to 87,400,000 ms
        // and false from the next millisecond on. A startTime left at 0 reads as expired.
        return System.currentTimeMillis() - startTime <= UTM_VALID_TIME;
    }
}
