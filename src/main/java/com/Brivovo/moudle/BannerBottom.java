/*
 * Data holder for a banner block. It holds style, title flag, jump URL, titles, image ratio,
 * product type and deadline as strings, plus a HomeAD list and a ProductEntity list, each read and
 * written only through plain getters and setters with no checks.
 */
package com.Brivovo.moudle;

import java.util.ArrayList;
import java.util.List;

public class BannerBottom {
    private String adStyleType;
    private String isShowTitle;
    private String jumpUrl;
    private String title;
    private String buttonTitle;
    private String imageRatio;
    /**
     * productType starts as "" while the other strings start null, so it is the one string that
     * reads non-null before any set.
     */
    private String productType="";
    private String timeDeadline;
    /**
     * Both lists start empty, and each getter returns the stored list itself, so adding to it
     * changes this banner.
     */
    private List<HomeAD> Advertisement=new ArrayList<>();
    private List<ProductEntity> skus=new ArrayList<>();

    public String getAdStyleType() {
        return adStyleType;
    }

    public void setAdStyleType(String adStyleType) {
        this.adStyleType = adStyleType;
    }

    public String getIsShowTitle() {
        return isShowTitle;
    }

    public void setIsShowTitle(String isShowTitle) {
        this.isShowTitle = isShowTitle;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }


    public String getButtonTitle() {
        return buttonTitle;
    }

    public void setButtonTitle(String buttonTitle) {
        this.buttonTitle = buttonTitle;
    }

    public String getImageRatio() {
        return imageRatio;
    }

    public void setImageRatio(String imageRatio) {
        this.imageRatio = imageRatio;
    }




    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public String getTimeDeadline() {
        return timeDeadline;
    }

    public void setTimeDeadline(String timeDeadline) {
        this.timeDeadline = timeDeadline;
    }

    public List<HomeAD> getAdvertisement() {
        return Advertisement;
    }

    /**
     * The parameter differs from the field only in case, so the bare assignment still writes the
     * field; passing null makes the getter return null.
     */
    public void setAdvertisement(List<HomeAD> advertisement) {
        Advertisement = advertisement;
    }

    public List<ProductEntity> getSkus() {
        return skus;
    }

    public void setSkus(List<ProductEntity> skus) {
        this.skus = skus;
    }
}
