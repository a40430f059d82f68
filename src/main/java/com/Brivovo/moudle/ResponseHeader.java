/*
 * Carries the status header of every response. OfflineService, for example, compares rspCode with
 * the text "0" and stops before reading the body when it differs.
 */
package com.Brivovo.moudle;

/**
 * 每个返回的 response.header
 */
public class ResponseHeader {
    private String rspCode;//"0" 成功
    private String rspDesc;//描述, 失败时提示给用户
    private String rspServerTime;//服务器时间(秒)

    public String getRspCode() {
        return rspCode;
    }

    public String getRspDesc() {
        return rspDesc;
    }

    public String getRspServerTime() {
        return rspServerTime;
    }
}
