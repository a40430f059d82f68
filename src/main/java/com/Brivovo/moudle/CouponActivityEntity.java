/*
 * Data holder for one coupon and its rule: ids, code, usage values, dates, type and coupon type,
 * activity and claim flags, an intro text, and the over and off values with their titles. It has
 * only getters and setters, and each of its 17 fields is a string starting as "", so flags, counts
 * and dates arrive and leave as text with no checks.
 */
package com.Brivovo.moudle;

public class CouponActivityEntity {
    private String couponId="";
    private String ruleId="";
    private String code="";
    /**
     * Flags such as usagePerCustomer, isPrimary, isActive and isGot are strings, not booleans, so
     * callers compare their text; an unset flag reads as "", not null.
     */
    private String usagePerCustomer="";//是否可使用多次
    private String timesUsed="";//使用数
    private String expirationDate="";//过期时间
    private String isPrimary="";//是否是主购物车
    private String createdAt="";//创建时间
    private String type="";//规则类型(needShare-需要分享获得,normalActivity-活动获得)
    /**
     * The capitalized CouponType is a separate field from type; its setter assigns without this
     * because the parameter name differs in case.
     */
    private String CouponType="";//优惠券类型(freeShipping-免邮,deductionOfValue-面值抵扣)
    private String isActive="";//规则是否有效
    private String isGot="";//是否领取过
    private String intro="";//优惠券简介描述
    /**
     * over and off are kept as text like the other amounts, so any numeric use needs parsing
     * first.
     */
    private String over = "";//满足条件
    private String off = "";//优惠面值
    private String offTitle = "";//优惠面值标题
    private String overTitle = "";//满足条件标题

    public String getCouponId() {
        return couponId;
    }

    public void setCouponId(String couponId) {
        this.couponId = couponId;
    }

    public String getRuleId() {
        return ruleId;
    }

    public void setRuleId(String ruleId) {
        this.ruleId = ruleId;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getUsagePerCustomer() {
        return usagePerCustomer;
    }

    public void setUsagePerCustomer(String usagePerCustomer) {
        this.usagePerCustomer = usagePerCustomer;
    }

    public String getTimesUsed() {
        return timesUsed;
    }

    public void setTimesUsed(String timesUsed) {
        this.timesUsed = timesUsed;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }

    public String getIsPrimary() {
        return isPrimary;
    }

    public void setIsPrimary(String isPrimary) {
        this.isPrimary = isPrimary;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCouponType() {
        return CouponType;
    }

    public void setCouponType(String couponType) {
        CouponType = couponType;
    }

    public String getIsActive() {
        return isActive;
    }

    public void setIsActive(String isActive) {
        this.isActive = isActive;
    }

    public String getIsGot() {
        return isGot;
    }

    public void setIsGot(String isGot) {
        this.isGot = isGot;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getOver() {
        return over;
    }

    public void setOver(String over) {
        this.over = over;
    }

    public String getOff() {
        return off;
    }

    public void setOff(String off) {
        this.off = off;
    }

    /**
     * offTitle and overTitle are stored apart from off and over, so setting an amount leaves its
     * title as it was.
     */
    public String getOffTitle() {
        return offTitle;
    }

    public void setOffTitle(String offTitle) {
        this.offTitle = offTitle;
    }

    public String getOverTitle() {
        return overTitle;
    }

    public void setOverTitle(String overTitle) {
        this.overTitle = overTitle;
    }
}
