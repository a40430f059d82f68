/*
 * Collection of page addresses for shipping, returns, terms, privacy, about, team, size help,
 * estimates, contact and FAQ, plus spaUrl, androidKayakoUrl and a registration discount tip. Every
 * field starts as an empty string, so a getter called before its setter returns "" rather than
 * null.
 */
package com.Brivovo.moudle;

public class SettingUrlEntity {

    /**
     * Empty-string defaults let callers test with isEmpty() without a null check. That holds only
     * until a setter is handed null, which this class does not reject.
     */
    private String shippingInfoUrl = "";//配送信息
    private String returnUrl = "";        //退货信息
    private String conditionsUrl = "";    //服务条款
    private String policyUrl = "";        //隐私政策
    private String aboutUsUrl = "";        //关于我们
    private String teamUrl = "";        //我们团队
    private String sizeUrl = "";        //尺寸帮助
    private String estimateUrl = "";    //估算
    private String contactusUrl = "";    //联系我们
    private String faqUrl = "";            //帮助
    private String spaUrl = "";
    /**
     * Held as a String with the same empty default. Nothing here formats or checks it.
     */
    private String registerDiscountTip = "";
    private String androidKayakoUrl = "";//kayako

    public String getAndroidKayakoUrl() {
        return androidKayakoUrl;
    }

    /**
     * Like every setter in this class, it stores the value as given. Passing null replaces the ""
     * default with null.
     */
    public void setAndroidKayakoUrl(String androidKayakoUrl) {
        this.androidKayakoUrl = androidKayakoUrl;
    }

    public String getRegisterDiscountTip() {
        return registerDiscountTip;
    }

    public void setRegisterDiscountTip(String registerDiscountTip) {
        this.registerDiscountTip = registerDiscountTip;
    }

    public String getShippingInfoUrl() {
        return shippingInfoUrl;
    }

    /**
     * Each setter simply replaces the stored value, with no trimming or address checking.
     */
    public void setShippingInfoUrl(String shippingInfoUrl) {
        this.shippingInfoUrl = shippingInfoUrl;
    }

    public String getReturnUrl() {
        return returnUrl;
    }

    public void setReturnUrl(String returnUrl) {
        this.returnUrl = returnUrl;
    }

    public String getConditionsUrl() {
        return conditionsUrl;
    }

    public void setConditionsUrl(String conditionsUrl) {
        this.conditionsUrl = conditionsUrl;
    }

    public String getPolicyUrl() {
        return policyUrl;
    }

    public void setPolicyUrl(String policyUrl) {
        this.policyUrl = policyUrl;
    }

    public String getAboutUsUrl() {
        return aboutUsUrl;
    }

    public void setAboutUsUrl(String aboutUsUrl) {
        this.aboutUsUrl = aboutUsUrl;
    }

    public String getTeamUrl() {
        return teamUrl;
    }

    public void setTeamUrl(String teamUrl) {
        this.teamUrl = teamUrl;
    }

    public String getSizeUrl() {
        return sizeUrl;
    }

    public void setSizeUrl(String sizeUrl) {
        this.sizeUrl = sizeUrl;
    }

    public String getEstimateUrl() {
        return estimateUrl;
    }

    public void setEstimateUrl(String estimateUrl) {
        this.estimateUrl = estimateUrl;
    }

    public String getContactusUrl() {
        return contactusUrl;
    }

    public void setContactusUrl(String contactusUrl) {
        this.contactusUrl = contactusUrl;
    }

    public String getFaqUrl() {
        return faqUrl;
    }

    public void setFaqUrl(String faqUrl) {
        this.faqUrl = faqUrl;
    }

    public String getSpaUrl() {
        return spaUrl;
    }

    public void setSpaUrl(String spaUrl) {
        this.spaUrl = spaUrl;
    }
}
