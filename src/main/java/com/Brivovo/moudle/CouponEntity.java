package com.Brivovo.moudle;

/**
 * 优惠券 (购物车 couponDetail 与 /cart/coupon/list 的 couponCodeList[])。couponCode 默认 "", 新建的空对象也能直接比较
 */
public class CouponEntity {
    private String couponCode = "";
    private String couponDescribe;
    private String expiryDate;

    public String getCouponCode() {
        return couponCode;
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    public String getCouponDescribe() {
        return couponDescribe;
    }

    public String getExpiryDate() {
        return expiryDate;
    }
}
