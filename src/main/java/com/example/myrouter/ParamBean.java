/*
 * Plain key and value holder with a getter and setter each; both fields start null and the setters
 * store whatever they are given.
 */
package com.example.myrouter;

/**
 * 跳转链接中的一个参数 key=value（"?" 之后）。Gson 转成 {"key":..,"value":..} 交给目标页面。
 */
public class ParamBean {
    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
