/*
 * Data holder for one theme entry with name, title, title flag, image and jump URL, plus a list of
 * CateChild entries, each carrying its own title, id, flag, image and jump URL. Both levels are
 * plain getters and setters with no logic.
 */
package com.Brivovo.moudle;

import java.util.List;

public class CategoryEntity {
    /**
     * The five theme strings start empty, so their getters return "" rather than null before any
     * set; children has no initializer and stays null until setChildren.
     */
    private String themeName ="";
    private String themeTitle ="";
    private String isShowTitle ="";
    private String themeImage ="";
    private String jumpUrl ="";

    private List<CateChild> children;

    public String getThemeName() {
        return themeName;
    }

    public void setThemeName(String themeName) {
        this.themeName = themeName;
    }

    public String getThemeTitle() {
        return themeTitle;
    }

    public void setThemeTitle(String themeTitle) {
        this.themeTitle = themeTitle;
    }

    public String getIsShowTitle() {
        return isShowTitle;
    }

    public void setIsShowTitle(String isShowTitle) {
        this.isShowTitle = isShowTitle;
    }

    public String getThemeImage() {
        return themeImage;
    }

    public void setThemeImage(String themeImage) {
        this.themeImage = themeImage;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    /**
     * Returns the stored list itself, so changes made through it show in this object.
     */
    public List<CateChild> getChildren() {
        return children;
    }

    public void setChildren(List<CateChild> children) {
        this.children = children;
    }

    /**
     * CateChild is a non-static inner class, so each instance needs an enclosing CategoryEntity,
     * created as category.new CateChild(); its five fields have no initializers and start null,
     * unlike the outer strings.
     */
    public class CateChild{
        private String classifyTitle;
        private String classifyId;
        private String isShowTitle;
        private String classifyImage;
        private String jumpUrl;

        public String getClassifyTitle() {
            return classifyTitle;
        }

        public void setClassifyTitle(String classifyTitle) {
            this.classifyTitle = classifyTitle;
        }

        public String getClassifyId() {
            return classifyId;
        }

        public void setClassifyId(String classifyId) {
            this.classifyId = classifyId;
        }

        public String getIsShowTitle() {
            return isShowTitle;
        }

        public void setIsShowTitle(String isShowTitle) {
            this.isShowTitle = isShowTitle;
        }

        public String getClassifyImage() {
            return classifyImage;
        }

        public void setClassifyImage(String classifyImage) {
            this.classifyImage = classifyImage;
        }

        public String getJumpUrl() {
            return jumpUrl;
        }

        public void setJumpUrl(String jumpUrl) {
            this.jumpUrl = jumpUrl;
        }


    }
}
