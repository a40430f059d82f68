/*
 * Holds one notice with a name, body text, creation time and jump link, all kept as strings and
 * exposed through getters only.
 */
package com.Brivovo.moudle;

/**
 * 通知 noticeList[]
 */
public class NotificationEntity {
    private String noticeName;
    private String content;
    private String createdAt;//Unix 秒
    private String jumpUrl;

    public String getNoticeName() {
        return noticeName;
    }

    public String getContent() {
        return content;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }
}
