/*
 * Serializable description of one payment option: a name, an icon and icon style, an id and code,
 * a selectability flag, a jump address, button text, an optional tip dialog and a list of credit
 * icon entries. The nested TipsInfo and CreditType hold the dialog texts and icon entries. Nothing
 * here checks or links these values, so their meaning is set by whoever fills them.
 */
package com.Brivovo.moudle;

import java.io.Serializable;
import java.util.List;

public class PaymentEntity  implements Serializable {

    /**
     * Defaults to false. The accessor pair isNoCancel/setNoCancel exposes it as a bean property
     * named noCancel, not isNoCancel.
     */
    private boolean isNoCancel = false;//用来做关闭弹窗的标记
    private String jumpUrl;//跳转的url地址
    /**
     * Held as a String rather than a boolean, and never converted here, so callers decide which
     * values count as selectable.
     */
    private String canBeSelected;//是否可以选择
    private TipsInfo tipsInfo;
    private String paymentId;
    private String paymentCode;
    private String paymentName;//支付名字
    private String paymentIcon;//支付图片地址
    private String paymentIconStyle;//支付图片样式
    private String submitOrderBtnTxt;
    /**
     * The setter stores the reference as given, without copying, so later changes to the caller's
     * list show through the getter. It stays null if never set.
     */
    private List<CreditType> creditTypeList;

    public boolean isNoCancel() {
        return isNoCancel;
    }

    public void setNoCancel(boolean noCancel) {
        isNoCancel = noCancel;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    public String getCanBeSelected() {
        return canBeSelected;
    }

    public void setCanBeSelected(String canBeSelected) {
        this.canBeSelected = canBeSelected;
    }

    public TipsInfo getTipsInfo() {
        return tipsInfo;
    }

    public void setTipsInfo(TipsInfo tipsInfo) {
        this.tipsInfo = tipsInfo;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public void setPaymentId(String paymentId) {
        this.paymentId = paymentId;
    }

    public String getPaymentName() {
        return paymentName;
    }

    public void setPaymentName(String paymentName) {
        this.paymentName = paymentName;
    }

    public String getPaymentIcon() {
        return paymentIcon;
    }

    public void setPaymentIcon(String paymentIcon) {
        this.paymentIcon = paymentIcon;
    }

    public String getSubmitOrderBtnTxt() {
        return submitOrderBtnTxt;
    }

    public void setSubmitOrderBtnTxt(String submitOrderBtnTxt) {
        this.submitOrderBtnTxt = submitOrderBtnTxt;
    }

    public String getPaymentIconStyle() {
        return paymentIconStyle;
    }

    public void setPaymentIconStyle(String paymentIconStyle) {
        this.paymentIconStyle = paymentIconStyle;
    }

    public String getPaymentCode() {
        return paymentCode;
    }

    public void setPaymentCode(String paymentCode) {
        this.paymentCode = paymentCode;
    }

    public List<CreditType> getCreditTypeList() {
        return creditTypeList;
    }

    public void setCreditTypeList(List<CreditType> creditTypeList) {
        this.creditTypeList = creditTypeList;
    }


    /**
     * A non-static inner class, so each instance is bound to an enclosing PaymentEntity and is
     * created as outer.new CreditType(). Serializing it also serializes that enclosing object.
     */
    public class CreditType implements Serializable{
        private String iconType;//图片类型
        private String iconName;//图片标题

        public String getIconType() {
            return iconType;
        }

        public void setIconType(String iconType) {
            this.iconType = iconType;
        }

        public String getIconName() {
            return iconName;
        }

        public void setIconName(String iconName) {
            this.iconName = iconName;
        }
    }


    /**
     * Also a non-static inner class, so creating one needs an existing PaymentEntity. Its three
     * strings hold the tip message and the texts named for an OK button and a No button.
     */
    public class TipsInfo implements Serializable{

        private String tipsTxt;
        private String tipsOkBtn;
        private String tipsNoBtn;

        public String getTipsOkBtn() {
            return tipsOkBtn;
        }

        public void setTipsOkBtn(String tipsOkBtn) {
            this.tipsOkBtn = tipsOkBtn;
        }

        public String getTipsNoBtn() {
            return tipsNoBtn;
        }

        public void setTipsNoBtn(String tipsNoBtn) {
            this.tipsNoBtn = tipsNoBtn;
        }

        public String getTipsTxt() {
            return tipsTxt;
        }

        public void setTipsTxt(String tipsTxt) {
            this.tipsTxt = tipsTxt;
        }
    }

}
