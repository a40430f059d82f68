/*
 * Holds one summary row of an order list. It is enough to show number, date, status label,
 * recipient and total without loading the detail. orderId and incrementId are kept as two separate
 * identifiers. All fields are strings with getters only.
 */
package com.Brivovo.moudle;

/**
 * 订单列表 orderList[] 的单项
 */
public class OrderEntity {
    private String orderId;
    private String incrementId;//订单号
    private String date;//Unix 秒
    private String status;//pending / processing / canceled / ...
    private String stateLabel;
    private String shipTo;
    /**
     * The total is the server's text. Parse it before any arithmetic.
     */
    private String grandTotal;
    private String paymentCode;//"1" PayPal, "2" 信用卡
    private String paymentTips;

    public String getOrderId() {
        return orderId;
    }

    public String getIncrementId() {
        return incrementId;
    }

    public String getDate() {
        return date;
    }

    public String getStatus() {
        return status;
    }

    public String getStateLabel() {
        return stateLabel;
    }

    public String getShipTo() {
        return shipTo;
    }

    public String getGrandTotal() {
        return grandTotal;
    }

    public String getPaymentCode() {
        return paymentCode;
    }

    public String getPaymentTips() {
        return paymentTips;
    }
}
