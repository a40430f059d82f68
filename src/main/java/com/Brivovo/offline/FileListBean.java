package com.Brivovo.offline;

/**
 * One file of a cached host's page bundle. Stored inside HostListBean's file list (as JSON), not
 * in a table of its own.
 */
public class FileListBean {
    private String hostId;
    private String fileId;      // path of the file inside the bundle, e.g. "static/app.js"
    private String localPath;   // absolute path of the unzipped file
    private String notRewrite;  // "1" keeps the local file on later updates, "0" lets an update replace it
    private String type;        // file extension, e.g. "js"
    private String url;         // host + "/" + fileId
    private String version;     // version of the bundle the file came from

    public String getHostId() {
        return hostId;
    }

    public void setHostId(String hostId) {
        this.hostId = hostId;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getNotRewrite() {
        return notRewrite;
    }

    public void setNotRewrite(String notRewrite) {
        this.notRewrite = notRewrite;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
