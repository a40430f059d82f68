/*
 * A mutable pair of an int id and a title for one popup entry. The id stays 0 until setId is
 * called.
 */
package com.Brivovo.moudle;

/**
 * 商品详情页"更多"弹窗的一项: 图标资源 id 与标题
 */
public class PopupItemEntity {
    private int id;//图标资源 id
    private String title;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
