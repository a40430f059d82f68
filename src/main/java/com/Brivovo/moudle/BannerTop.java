/*
 * Smaller banner data holder with style, title flag, image ratio and a HomeAD list, read and
 * written only through plain getters and setters.
 */
package com.Brivovo.moudle;

import java.util.List;

public class BannerTop {
    private String adStyleType;
    private String isShowTitle;
    private String imageRatio;
    /**
     * No initializer, so getAdvertisement returns null until setAdvertisement is called, unlike
     * the empty list BannerBottom starts with.
     */
    private List<HomeAD> Advertisement;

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


    public String getImageRatio() {
        return imageRatio;
    }

    public void setImageRatio(String imageRatio) {
        this.imageRatio = imageRatio;
    }

    public List<HomeAD> getAdvertisement() {
        return Advertisement;
    }

    public void setAdvertisement(List<HomeAD> advertisement) {
        Advertisement = advertisement;
    }
}
