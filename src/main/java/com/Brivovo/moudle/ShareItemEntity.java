/*
 * An immutable name and icon resource id for one share panel entry, fixed once in the constructor.
 */
package com.Brivovo.moudle;

/**
 * 分享面板的一项: 名称与图标资源 id
 */
public class ShareItemEntity {
    private String name;
    private int id;//图标资源 id

    public ShareItemEntity(String name, int id) {
        this.name = name;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }
}
