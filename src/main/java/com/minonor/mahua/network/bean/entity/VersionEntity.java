/*
 * Holds an int upgrade value, 0 in the sample and 0 by default, plus an upgradeUrl string that
 * starts null.
 */
package com.minonor.mahua.network.bean.entity;

public class VersionEntity {
    /**
     * upgrade : 0
     */

    private int upgrade;
    private String upgradeUrl;

    public int getUpgrade() {
        return upgrade;
    }

    public void setUpgrade(int upgrade) {
        this.upgrade = upgrade;
    }

    public String getUpgradeUrl() {
        return upgradeUrl;
    }

    public void setUpgradeUrl(String upgradeUrl) {
        this.upgradeUrl = upgradeUrl;
    }
}
