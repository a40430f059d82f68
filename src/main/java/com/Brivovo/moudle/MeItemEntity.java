package com.Brivovo.moudle;

/**
 * 我的页面的功能块: 名称、图标资源 id、角标数
 */
public class MeItemEntity {
    private String name;
    private int id;//图标资源 id
    private int num;//角标数, 0 不显示

    public MeItemEntity(String name, int id, int num) {
        this.name = name;
        this.id = id;
        this.num = num;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
