package com.Brivovo.moudle;

/**
 * 分页请求参数, 转成 JSON 字符串放在 pageInfo 字段里发送
 */
public class PageInfo {
    private String pageSize;//每页条数
    private String pageNumber;//页码

    public void setPageSize(String pageSize) {
        this.pageSize = pageSize;
    }

    public void setPageNumber(String pageNumber) {
        this.pageNumber = pageNumber;
    }
}
