/*
 * Id and name pair for one region; the id is held as a String, so the sample value 1544 is kept as
 * text, not a number.
 */
package com.minonor.mahua.network.bean.entity;

public class ProvincesEntity {
    /**
     * regionId : 1544
     * regionName : 阿尔巴别
     */

    private String regionId;
    private String regionName;

    public String getRegionId() {
        return regionId;
    }

    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }

    public String getRegionName() {
        return regionName;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }
}
