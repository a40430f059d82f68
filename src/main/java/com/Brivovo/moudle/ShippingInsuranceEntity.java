/*
 * Holds the checkout shipping insurance: a title, an amount kept as text and a description, all
 * read-only.
 */
package com.Brivovo.moudle;

/**
 * 结算页运费险 shippingInsurance
 */
public class ShippingInsuranceEntity {
    private String title;
    private String value;//金额, 用 Double.parseDouble 计算
    private String desc;//说明

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }

    public String getDesc() {
        return desc;
    }
}
