/*
 * Serializable set of checkout values: grand total, shipping amount, currency code, merchant name,
 * description, revenue, two policy addresses, a credit-card flag, an item list and a nested price
 * breakdown. Every amount is kept as a String, so no arithmetic or rounding happens here and
 * totals are stored as already-formed text. The top-level totals and those inside PriceDetail are
 * separate fields, so filling one set leaves the other unchanged.
 */
package com.Brivovo.moudle;

import java.io.Serializable;
import java.util.List;

public class PaypalInfoEntity implements Serializable {

    /**
     * Independent of PriceDetail.grandTotal. Neither is derived from the other, so both must be
     * set if both are read.
     */
    private String grandTotal;
    private String merchantName;
    /**
     * A yes/no value kept as a String. This class does no parsing, so the accepted spellings are
     * fixed by whoever sets and reads it.
     */
    private String isAcceptCreditCards;
    private String privacyPolicyURL;
    private String userAgreementURL;
    /**
     * Distinct from PriceDetail.shippingAmount even though the names match, and no code here keeps
     * the two in step.
     */
    private String shippingAmount;
    private String currencyCode;
    private String shortDescription;
    /**
     * Kept as a String like the other amounts. Nothing here relates it to grandTotal or to the
     * item list.
     */
    private String revenue;
    private PriceDetail priceDetail;
    /**
     * The element type is nested in CheckoutPaymentEntity. The setter stores the list reference as
     * given, so edits to the caller's list remain visible here.
     */
    private List<CheckoutPaymentEntity.PaymentItemEntity> items;

    public PriceDetail getPriceDetail() {
        return priceDetail;
    }

    public void setPriceDetail(PriceDetail priceDetail) {
        this.priceDetail = priceDetail;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public String getIsAcceptCreditCards() {
        return isAcceptCreditCards;
    }

    public void setIsAcceptCreditCards(String isAcceptCreditCards) {
        this.isAcceptCreditCards = isAcceptCreditCards;
    }

    public String getPrivacyPolicyURL() {
        return privacyPolicyURL;
    }

    public void setPrivacyPolicyURL(String privacyPolicyURL) {
        this.privacyPolicyURL = privacyPolicyURL;
    }

    public String getUserAgreementURL() {
        return userAgreementURL;
    }

    public void setUserAgreementURL(String userAgreementURL) {
        this.userAgreementURL = userAgreementURL;
    }

    public String getGrandTotal() {
        return grandTotal;
    }

    public void setGrandTotal(String grandTotal) {
        this.grandTotal = grandTotal;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public String getShippingAmount() {
        return shippingAmount;
    }

    public void setShippingAmount(String shippingAmount) {
        this.shippingAmount = shippingAmount;
    }

    public String getRevenue() {
        return revenue;
    }

    public void setRevenue(String revenue) {
        this.revenue = revenue;
    }

    public List<CheckoutPaymentEntity.PaymentItemEntity> getItems() {
        return items;
    }

    public void setItems(List<CheckoutPaymentEntity.PaymentItemEntity> items) {
        this.items = items;
    }

    /**
     * A non-static inner class, so an instance needs an enclosing PaypalInfoEntity (outer.new
     * PriceDetail()) and is serialized together with it.
     */
    public class PriceDetail implements Serializable{


        /**
         * Each amount below has a matching Label field. Together they form five amount/label
         * pairs: subtotal, discount, shipping, grand total and shipping insurance.
         */
        private String subtotal;                        //商品总价
        private String discountAmount;                  //折扣总价
        private String shippingAmount;                  //运费总价
        /**
         * No sum is computed here. Subtotal, discount, shipping and insurance are stored beside
         * grandTotal but never combined, so a mismatch between them passes through unchanged.
         */
        private String grandTotal;                      //总价
        private String shippingInsurance;               //运费保险
        /**
         * Labels are kept apart from their amounts, so a caption and its value are set separately.
         * An unset label stays null.
         */
        private String subtotalLabel;
        private String discountAmountLabel;
        private String shippingAmountLabel;
        private String grandTotalLabel;
        private String shippingInsuranceLabel;

        public String getSubtotal() {
            return subtotal;
        }

        public void setSubtotal(String subtotal) {
            this.subtotal = subtotal;
        }

        public String getDiscountAmount() {
            return discountAmount;
        }

        public void setDiscountAmount(String discountAmount) {
            this.discountAmount = discountAmount;
        }

        public String getShippingAmount() {
            return shippingAmount;
        }

        public void setShippingAmount(String shippingAmount) {
            this.shippingAmount = shippingAmount;
        }

        public String getGrandTotal() {
            return grandTotal;
        }

        public void setGrandTotal(String grandTotal) {
            this.grandTotal = grandTotal;
        }

        public String getShippingInsurance() {
            return shippingInsurance;
        }

        public void setShippingInsurance(String shippingInsurance) {
            this.shippingInsurance = shippingInsurance;
        }

        public String getSubtotalLabel() {
            return subtotalLabel;
        }

        public void setSubtotalLabel(String subtotalLabel) {
            this.subtotalLabel = subtotalLabel;
        }

        public String getDiscountAmountLabel() {
            return discountAmountLabel;
        }

        public void setDiscountAmountLabel(String discountAmountLabel) {
            this.discountAmountLabel = discountAmountLabel;
        }

        public String getShippingAmountLabel() {
            return shippingAmountLabel;
        }

        public void setShippingAmountLabel(String shippingAmountLabel) {
            this.shippingAmountLabel = shippingAmountLabel;
        }

        public String getGrandTotalLabel() {
            return grandTotalLabel;
        }

        public void setGrandTotalLabel(String grandTotalLabel) {
            this.grandTotalLabel = grandTotalLabel;
        }

        public String getShippingInsuranceLabel() {
            return shippingInsuranceLabel;
        }

        public void setShippingInsuranceLabel(String shippingInsuranceLabel) {
            this.shippingInsuranceLabel = shippingInsuranceLabel;
        }
    }

}
