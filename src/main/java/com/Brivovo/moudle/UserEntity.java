/*
 * Holds a user's profile data. It covers an id, names, gender, email and currency, String-valued
 * flags about currency choice, the privacy policy and promo email, VIP text and status, an image
 * address, and a merge marker with a remark. Only memberId and mergeRemark start as empty strings
 * and isMerge starts false. Every other field is null until set, so its getter returns null before
 * then.
 */
package com.Brivovo.moudle;

public class UserEntity {

    /**
     * Defaults to "" so an unset id reads as empty rather than null. A setter call with null still
     * overrides that.
     */
    private String memberId = "";//用户id
    private String firstName;//名字
    private String lastName;//姓
    private String gender;//性别
    private String email;//邮箱
    private String currency;//当前币种
    /**
     * Like the other is-prefixed String fields below, this is a flag kept as text rather than a
     * Java boolean. This class parses none of them.
     */
    private String isSelectCurrency;//是否可以选择币种
    private String isAlertPrivacyPolicy;
    /**
     * privacyPolicy and isAgreePrivacyPolicy share a trailing comment but are independent fields.
     * Setting one does not touch the other.
     */
    private String privacyPolicy;//隐私协议
    /**
     * Note the lower-case a in getIsagreePromoEmail/setIsagreePromoEmail. Renaming these accessors
     * changes the bean property name derived from them.
     */
    private String isagreePromoEmail;
    private String isAgreePrivacyPolicy;//隐私协议
    /**
     * Two copy texts are kept, one named before and one after VIP membership. The class does not
     * choose between them by isVeryImportantPerson.
     */
    private String beforeVipMemberCopywriting;
    private String afterVipMemberCopywriting;
    private String isVeryImportantPerson;
    private String userImage;

    /**
     * A real boolean, unlike the String flags above. Its accessor pair isMerge/setMerge gives the
     * bean property name merge.
     */
    private boolean isMerge = false;//标记用户是否需要合并用户
    private String mergeRemark = "";//标记用户是否需要合并用户,描述

    public boolean isMerge() {
        return isMerge;
    }

    public void setMerge(boolean merge) {
        isMerge = merge;
    }

    public String getMergeRemark() {
        return mergeRemark;
    }

    public void setMergeRemark(String mergeRemark) {
        this.mergeRemark = mergeRemark;
    }

    public String getIsVeryImportantPerson() {
        return isVeryImportantPerson;
    }

    public void setIsVeryImportantPerson(String isVeryImportantPerson) {
        this.isVeryImportantPerson = isVeryImportantPerson;
    }

    public String getBeforeVipMemberCopywriting() {
        return beforeVipMemberCopywriting;
    }

    public void setBeforeVipMemberCopywriting(String beforeVipMemberCopywriting) {
        this.beforeVipMemberCopywriting = beforeVipMemberCopywriting;
    }

    public String getAfterVipMemberCopywriting() {
        return afterVipMemberCopywriting;
    }

    public void setAfterVipMemberCopywriting(String afterVipMemberCopywriting) {
        this.afterVipMemberCopywriting = afterVipMemberCopywriting;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getIsSelectCurrency() {
        return isSelectCurrency;
    }

    public void setIsSelectCurrency(String isSelectCurrency) {
        this.isSelectCurrency = isSelectCurrency;
    }

    public String getIsAlertPrivacyPolicy() {
        return isAlertPrivacyPolicy;
    }

    public void setIsAlertPrivacyPolicy(String isAlertPrivacyPolicy) {
        this.isAlertPrivacyPolicy = isAlertPrivacyPolicy;
    }

    public String getPrivacyPolicy() {
        return privacyPolicy;
    }

    public void setPrivacyPolicy(String privacyPolicy) {
        this.privacyPolicy = privacyPolicy;
    }

    public String getIsagreePromoEmail() {
        return isagreePromoEmail;
    }

    public void setIsagreePromoEmail(String isagreePromoEmail) {
        this.isagreePromoEmail = isagreePromoEmail;
    }

    public String getIsAgreePrivacyPolicy() {
        return isAgreePrivacyPolicy;
    }

    public void setIsAgreePrivacyPolicy(String isAgreePrivacyPolicy) {
        this.isAgreePrivacyPolicy = isAgreePrivacyPolicy;
    }

    public String getUserImage() {
        return userImage;
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
    }
}
