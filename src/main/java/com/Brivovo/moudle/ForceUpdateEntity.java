/*
 * Plain holder for an update prompt's image address, version string and content text, with no
 * validation or version comparison.
 */
package com.Brivovo.moudle;

public class ForceUpdateEntity {

    /**
     * Fields are public, so direct access and the accessors below read and write the same values.
     */
    public String updateImageUrl;
    public String updateVersion;
    public String updateContents;

    public String getUpdateImageUrl() {
        return updateImageUrl;
    }

    public void setUpdateImageUrl(String updateImageUrl) {
        this.updateImageUrl = updateImageUrl;
    }

    public String getUpdateVersion() {
        return updateVersion;
    }

    public void setUpdateVersion(String updateVersion) {
        this.updateVersion = updateVersion;
    }

    public String getUpdateContents() {
        return updateContents;
    }

    public void setUpdateContents(String updateContents) {
        this.updateContents = updateContents;
    }
}
