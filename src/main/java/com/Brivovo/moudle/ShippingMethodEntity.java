/*
 * Describes one shipping option entirely as strings: a selection flag, id, name, description, two
 * price strings, a shipping time and a speed type. It holds values only and computes nothing.
 */
package com.Brivovo.moudle;

public class ShippingMethodEntity {

    /**
     * Kept as a String, not a boolean. No code here ensures that only one shipping method is
     * marked selected.
     */
    private String isSelect;//是否选中
    private String shippingId;
    private String shippingName; /** name */
    private String shippingDesc;  /** 描述 */
    /**
     * shippingPirce and shippingPirceValue are separate fields with no link between them, so
     * setting one leaves the other unchanged.
     */
    private String shippingPirce;   /** 价格 */
    private String shippingPirceValue;   /** 价格 */
    private String shippingTime;   /** 发货时间 */
    /**
     * Stored as a free String rather than a Java enum, so any value is accepted.
     */
    private String speedEnum;  //配送速度类型
    public String getSpeedEnum() {
        return speedEnum;
    }

    public void setSpeedEnum(String speedEnum) {
        this.speedEnum = speedEnum;
    }

    public String getIsSelect() {
        return isSelect;
    }

    public void setIsSelect(String isSelect) {
        this.isSelect = isSelect;
    }

    public String getShippingId() {
        return shippingId;
    }

    public void setShippingId(String shippingId) {
        this.shippingId = shippingId;
    }

    public String getShippingName() {
        return shippingName;
    }

    public void setShippingName(String shippingName) {
        this.shippingName = shippingName;
    }

    public String getShippingDesc() {
        return shippingDesc;
    }

    public void setShippingDesc(String shippingDesc) {
        this.shippingDesc = shippingDesc;
    }

    public String getShippingPirce() {
        return shippingPirce;
    }

    public void setShippingPirce(String shippingPirce) {
        this.shippingPirce = shippingPirce;
    }

    public String getShippingPirceValue() {
        return shippingPirceValue;
    }

    public void setShippingPirceValue(String shippingPirceValue) {
        this.shippingPirceValue = shippingPirceValue;
    }

    public String getShippingTime() {
        return shippingTime;
    }

    public void setShippingTime(String shippingTime) {
        this.shippingTime = shippingTime;
    }
}
