/*
 * Holds two header values; OkHttpManager.addHeaders sends each only when it is not null, so an
 * unset field adds no header while an empty string sends an empty one.
 */
package com.example.network.okhttp.okhttp;

/**
 * 请求头参数：每个非空字段都以同名的 HTTP 头发送（见 OkHttpManager）。
 * AttributionManager 也把它存进偏好设置（Gson），失败的统计请求重发时原样带回。
 */
public class HeaderEntity {
    private String cid;//用户 memberId，游客为 ""
    private String currency;//币种

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }
}
