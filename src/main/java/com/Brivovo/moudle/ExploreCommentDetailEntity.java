package com.Brivovo.moudle;

/**
 * 帖子评论列表 commentsList[] 的单项
 */
public class ExploreCommentDetailEntity {
    private String userName;
    private String content;
    private String commentTime;//时间戳文本, 转 long 后格式化

    public String getUserName() {
        return userName;
    }

    public String getContent() {
        return content;
    }

    public String getCommentTime() {
        return commentTime;
    }
}
