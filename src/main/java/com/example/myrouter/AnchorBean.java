/*
 * Plain holder for one key and value, with a getter and setter for each; neither field is checked
 * or given a default.
 */
package com.example.myrouter;

/**
 * 跳转链接中的一个锚点 key=value（"#" 之后）。
 */
public class AnchorBean {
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
