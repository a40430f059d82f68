package com.Brivovo.moudle;

/**
 * 取消订单原因 orderCancel[]
 */
public class CancleReasonEntity {
    private String reasonId;
    private String title;

    public String getReasonId() {
        return reasonId;
    }

    public String getTitle() {
        return title;
    }
}
