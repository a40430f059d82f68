package com.Brivovo.offline;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.greenrobot.greendao.annotation.Convert;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.converter.PropertyConverter;

import java.util.ArrayList;
import java.util.List;

/**
 * 离线缓存的host: a host whose page bundle has been unzipped under UrlManager.FILE_PATH + host.
 * Table HOST_LIST_BEAN (see com.Brivovo.db.HostListBeanDao); the file list is one JSON column.
 */
@Entity
public class HostListBean {
    @Id
    private String id;
    private String host;
    @Convert(converter = FileListConverter.class, columnType = String.class)
    private List<FileListBean> fileList;

    public HostListBean(String id, String host, List<FileListBean> fileList) {
        this.id = id;
        this.host = host;
        this.fileList = fileList;
    }

    public HostListBean() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public List<FileListBean> getFileList() {
        return fileList;
    }

    public void setFileList(List<FileListBean> fileList) {
        this.fileList = fileList;
    }

    /**
     * Stores the file list as a JSON array string; a null column reads back as an empty list.
     */
    public static class FileListConverter implements PropertyConverter<List<FileListBean>, String> {
        @Override
        public List<FileListBean> convertToEntityProperty(String databaseValue) {
            if (databaseValue == null) {
                return new ArrayList<>();
            }
            return new Gson().fromJson(databaseValue, new TypeToken<List<FileListBean>>() {
            }.getType());
        }

        @Override
        public String convertToDatabaseValue(List<FileListBean> entityProperty) {
            return entityProperty == null ? null : new Gson().toJson(entityProperty);
        }
    }
}
