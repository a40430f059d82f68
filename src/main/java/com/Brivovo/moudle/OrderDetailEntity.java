/*
 * Models the full order detail response. It covers the order number, status, chosen payment, money
 * amounts, shipping and billing addresses, tracking with its steps, purchased items and the
 * payment methods the order may switch to. Every amount and time is held as text, so callers parse
 * before comparing or computing. The nested types are static, so they can be built without an
 * outer instance. All members are read-only.
 */
package com.Brivovo.moudle;

import java.util.List;

/**
 * /order/detail 的返回 (response 本身)。时间都是 Unix 秒
 */
public class OrderDetailEntity {
    private String incrementId;//订单号
    private String date;//下单时间
    private String status;//pending / processing / canceled / ...
    private String statusLabel;
    private String paymentId;//如 paypal_rest
    private String paymentCode;//"1" PayPal, "2" 信用卡
    private String paymentTips;
    private String countDown;//付款截止时间
    /**
     * The amount fields from subTotal to grandTotal keep the server's text. Parse them before
     * adding or comparing, and expect null for any field the response left out.
     */
    private String subTotal;
    private String shippingAmount;
    private String discountAmount;
    private String insurance;
    private String grandTotal;
    private String shippingMethod;
    /**
     * One AddressEntity type serves both shipping and billing. Either field stays null when the
     * response omits it.
     */
    private AddressEntity shippingAddress;
    private AddressEntity billingAddress;
    private TrackingInfo trackingInfo;//物流
    private List<OrderItem> items;
    private List<PaymentEntity> paymentList;//可换的支付方式

    public String getIncrementId() {
        return incrementId;
    }

    public String getDate() {
        return date;
    }

    public String getStatus() {
        return status;
    }

    public String getStatusLabel() {
        return statusLabel;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public String getPaymentCode() {
        return paymentCode;
    }

    public String getPaymentTips() {
        return paymentTips;
    }

    public String getCountDown() {
        return countDown;
    }

    public String getSubTotal() {
        return subTotal;
    }

    public String getShippingAmount() {
        return shippingAmount;
    }

    public String getDiscountAmount() {
        return discountAmount;
    }

    public String getInsurance() {
        return insurance;
    }

    public String getGrandTotal() {
        return grandTotal;
    }

    public String getShippingMethod() {
        return shippingMethod;
    }

    public AddressEntity getShippingAddress() {
        return shippingAddress;
    }

    public AddressEntity getBillingAddress() {
        return billingAddress;
    }

    public TrackingInfo getTrackingInfo() {
        return trackingInfo;
    }

    public List<OrderItem> getItems() {
        return items;
    }

    public List<PaymentEntity> getPaymentList() {
        return paymentList;
    }

    /**
     * Holds tracking data: number, carrier, ship date and the step list. The list keeps whatever
     * order it was filled in.
     */
    public static class TrackingInfo {
        private String trackingNumber;
        private String shippingCompany;
        private String shippingDate;
        private List<TrackingNode> nodes;

        public String getTrackingNumber() {
            return trackingNumber;
        }

        public String getShippingCompany() {
            return shippingCompany;
        }

        public String getShippingDate() {
            return shippingDate;
        }

        public List<TrackingNode> getNodes() {
            return nodes;
        }
    }

    /**
     * One tracking step, pairing a status text with its time string.
     */
    public static class TrackingNode {
        private String status;
        private String time;

        public String getStatus() {
            return status;
        }

        public String getTime() {
            return time;
        }
    }

    /**
     * One purchased line. price, quantity and rowTotal are separate strings, so rowTotal is taken
     * as given and never computed here.
     */
    public static class OrderItem {
        private String itemName;
        private String sku;
        private String price;
        private String quantity;
        private String rowTotal;

        public String getItemName() {
            return itemName;
        }

        public String getSku() {
            return sku;
        }

        public String getPrice() {
            return price;
        }

        public String getQuantity() {
            return quantity;
        }

        public String getRowTotal() {
            return rowTotal;
        }
    }
}
