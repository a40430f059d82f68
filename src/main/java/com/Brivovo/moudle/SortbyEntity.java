/*
 * Holds one sort option: the id to send back and the name to show.
 */
package com.Brivovo.moudle;

/**
 * 商品列表排序项 orderByList[]
 */
public class SortbyEntity {
    private String orderById;
    private String orderByName;

    public String getOrderById() {
        return orderById;
    }

    public String getOrderByName() {
        return orderByName;
    }
}
