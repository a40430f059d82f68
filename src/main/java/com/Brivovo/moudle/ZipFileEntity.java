/*
 * Describes one offline page bundle: host id, host, version and zip URL. OfflineService counts a
 * bundle as current when both hostId and version match a saved entry. It prefixes MainURL to any
 * zipUrl that does not start with "http".
 */
package com.Brivovo.moudle;

/**
 * 离线包: /wap/versions 的一项, 已下载的记录由 SharePerfaceUtils.saveZipFile/getZipFile 整表存取
 */
public class ZipFileEntity {
    private String hostId;
    private String host;
    private String version;
    private String zipUrl;

    public String getHostId() {
        return hostId;
    }

    public void setHostId(String hostId) {
        this.hostId = hostId;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getZipUrl() {
        return zipUrl;
    }

    public void setZipUrl(String zipUrl) {
        this.zipUrl = zipUrl;
    }
}
