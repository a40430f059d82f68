/*
 * Holds one first-level category from the category page response. It carries a title, a display
 * type, right-side banners and second-level children. Deeper levels nest through the same child
 * type. All fields are read through getters only.
 */
package com.Brivovo.moudle;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类页 /explore/new_category 的 nav[] 一级分类
 */
public class NewCategoreEntity {
    private String navId;
    private String title;
    public String showType;//"3" 右侧为商品列表 (/explore/navProduct)
    /**
     * This list starts empty rather than null, so a freshly built object can be iterated at once.
     * Parsing may still replace it.
     */
    private List<CategoreBannerEntity> adsBanner = new ArrayList<>();//右侧广告图
    private List<CategoryChildrenEntity> children = new ArrayList<>();//二级分类

    public String getNavId() {
        return navId;
    }

    public String getTitle() {
        return title;
    }

    public List<CategoreBannerEntity> getAdsBanner() {
        return adsBanner;
    }

    public List<CategoryChildrenEntity> getChildren() {
        return children;
    }

    public static class CategoreBannerEntity {
        private String bannerImage;
        private String jumpUrl;

        public String getBannerImage() {
            return bannerImage;
        }

        public String getJumpUrl() {
            return jumpUrl;
        }
    }

    public static class CategoryChildrenEntity {
        private String classifyTitle;
        private String classifyImage;
        public String jumpUrl;
        /**
         * The type refers to itself, so the category tree can recurse. Unlike the outer lists,
         * this field has no initializer and stays null until set.
         */
        private List<CategoryChildrenEntity> children;//三级分类, 可能为空

        public String getClassifyTitle() {
            return classifyTitle;
        }

        public String getClassifyImage() {
            return classifyImage;
        }

        public String getJumpUrl() {
            return jumpUrl;
        }

        public List<CategoryChildrenEntity> getChildren() {
            return children;
        }
    }
}
