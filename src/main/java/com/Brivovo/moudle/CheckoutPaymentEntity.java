package com.Brivovo.moudle;

import java.io.Serializable;
import java.util.List;

/**
 * /checkout/payment 的返回。卡支付时整个放进 Intent (check_payment), 所以内部类也要 Serializable
 */
public class CheckoutPaymentEntity implements Serializable {
    private String orderId;//请求时的订单 id, 返回后由调用方写入
    private String orderNumber;//订单号
    private String revenue;//收入, 统计用
    private String paypalUrl;//PayPal 支付页
    private int isCashOnDelivery;//大于 0 表示货到付款成功
    private CreditInfo creditInfo;//信用卡支付信息

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public String getRevenue() {
        return revenue;
    }

    public String getPaypalUrl() {
        return paypalUrl;
    }

    public int getIsCashOnDelivery() {
        return isCashOnDelivery;
    }

    public CreditInfo getCreditInfo() {
        return creditInfo;
    }

    public static class CreditInfo implements Serializable {
        private String paymentCode;
        private AddressEntity billingAddress;//账单地址
        private PaypalInfoEntity.PriceDetail priceDetail;//各项金额的 *Label
        private List<PaymentEntity.CreditType> creditTypeList;//可用卡种图标

        public String getPaymentCode() {
            return paymentCode;
        }

        public AddressEntity getBillingAddress() {
            return billingAddress;
        }

        public PaypalInfoEntity.PriceDetail getPriceDetail() {
            return priceDetail;
        }

        public List<PaymentEntity.CreditType> getCreditTypeList() {
            return creditTypeList;
        }
    }

    /**
     * PaypalInfoEntity.items 的元素类型; 代码没有读取它的字段
     */
    public static class PaymentItemEntity implements Serializable {
    }
}
