/*
 * Holds the paging block returned with a list. The page, size, total and index all arrive as text,
 * so callers parse them to numbers before comparing.
 */
package com.Brivovo.moudle;

/**
 * 返回的分页信息 pageInfo, 数字都是文本
 */
public class PageInfoEntity {
    private String pageNumber;//当前页
    private String pageSize;//每页条数
    private String totalCount;//总条数
    private String includeIdIndex;//includeId 对应帖子在本页的位置

    public String getPageNumber() {
        return pageNumber;
    }

    public String getPageSize() {
        return pageSize;
    }

    public String getTotalCount() {
        return totalCount;
    }

    public String getIncludeIdIndex() {
        return includeIdIndex;
    }
}
