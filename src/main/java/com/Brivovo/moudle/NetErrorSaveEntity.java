package com.Brivovo.moudle;

import com.example.network.okhttp.okhttp.HeaderEntity;

import java.util.HashMap;
import java.util.List;

/**
 * 发送失败待重发的统计请求, 按 trackerID 分组, 整组存在 SharedPreferences
 */
public class NetErrorSaveEntity {
    private String trackerID;
    private int failCount;//本轮失败次数
    private List<NetErrorChildEntity> newErrorList;//待发请求, 从头开始发

    public String getTrackerID() {
        return trackerID;
    }

    public void setTrackerID(String trackerID) {
        this.trackerID = trackerID;
    }

    public int getFailCount() {
        return failCount;
    }

    public void setFailCount(int failCount) {
        this.failCount = failCount;
    }

    public List<NetErrorChildEntity> getNewErrorList() {
        return newErrorList;
    }

    public void setNewErrorList(List<NetErrorChildEntity> newErrorList) {
        this.newErrorList = newErrorList;
    }

    /**
     * 一条待发请求
     */
    public static class NetErrorChildEntity {
        private String url;
        private HeaderEntity headerEntity;
        private int requestType;//OkHttpManager.requestAsyn 的 type
        private HashMap<String, String> paramsMap;
        private String eventType;//事件类型 (首次安装记录里为 isCoverInstall)

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public HeaderEntity getHeaderEntity() {
            return headerEntity;
        }

        public void setHeaderEntity(HeaderEntity headerEntity) {
            this.headerEntity = headerEntity;
        }

        public int getRequestType() {
            return requestType;
        }

        public void setRequestType(int requestType) {
            this.requestType = requestType;
        }

        public HashMap<String, String> getParamsMap() {
            return paramsMap;
        }

        public void setParamsMap(HashMap<String, String> paramsMap) {
            this.paramsMap = paramsMap;
        }

        public String getEventType() {
            return eventType;
        }

        public void setEventType(String eventType) {
            this.eventType = eventType;
        }
    }
}
