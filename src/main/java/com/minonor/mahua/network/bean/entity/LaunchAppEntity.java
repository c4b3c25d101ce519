/*
 * Adds an appVersion VersionEntity to what CommonEntity carries; it starts null until set.
 */
package com.minonor.mahua.network.bean.entity;

public class LaunchAppEntity extends CommonEntity {

    private VersionEntity appVersion;

    public VersionEntity getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(VersionEntity appVersion) {
        this.appVersion = appVersion;
    }
}
