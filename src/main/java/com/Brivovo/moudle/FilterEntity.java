package com.Brivovo.moudle;

import java.util.List;

/**
 * 商品列表筛选项 filterList[]
 */
public class FilterEntity {
    private String title;
    private String code;//筛选键, 作为 filter JSON 的 key
    private List<FilterChild> list;//可选值

    public String getTitle() {
        return title;
    }

    public String getCode() {
        return code;
    }

    public List<FilterChild> getList() {
        return list;
    }

    public static class FilterChild {
        private String label;
        private String value;//作为 filter JSON 的 value
        private String count;//商品数

        public String getLabel() {
            return label;
        }

        public String getValue() {
            return value;
        }

        public String getCount() {
            return count;
        }
    }
}
