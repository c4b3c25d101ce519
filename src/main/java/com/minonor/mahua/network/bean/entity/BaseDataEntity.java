/*
 * Data holder that pairs a VersionEntity with a SettingEntity; both fields start null and change
 * only through their setters, with no checks.
 */
package com.minonor.mahua.network.bean.entity;

public class BaseDataEntity {

    private VersionEntity versionInfo;
    private SettingEntity settingInfo;

    public VersionEntity getVersionInfo() {
        return versionInfo;
    }

    public void setVersionInfo(VersionEntity versionInfo) {
        this.versionInfo = versionInfo;
    }

    public SettingEntity getSettingInfo() {
        return settingInfo;
    }

    public void setSettingInfo(SettingEntity settingInfo) {
        this.settingInfo = settingInfo;
    }

}
