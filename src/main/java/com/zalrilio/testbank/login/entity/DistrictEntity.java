/*
 * Holds one district record as six String fields, each with a getter and setter, and serves as the
 * element type of the result list in DistrictListEntity. It keeps no logic, so every field stays
 * null until set.
 */
package com.zalrilio.testbank.login.entity;

public class DistrictEntity implements java.io.Serializable{
    /**
     * A plain String; nothing here checks it against any CityEntity's cityId.
     */
    private String  cityId;
    private String  districtAbbr;
    private String  districtId;
    /**
     * Stored independently of districtId, with no link enforced between the two.
     */
    private String  districtIdDistrict;
    private String  districtName;
    private String  id;

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getCityId() {
        return cityId;
    }

    public String getDistrictAbbr() {
        return districtAbbr;
    }

    public String getDistrictId() {
        return districtId;
    }

    public String getDistrictIdDistrict() {
        return districtIdDistrict;
    }

    public String getDistrictName() {
        return districtName;
    }

    public String getId() {
        return id;
    }

    public void setDistrictAbbr(String districtAbbr) {
        this.districtAbbr = districtAbbr;
    }

    public void setDistrictId(String districtId) {
        this.districtId = districtId;
    }

    public void setDistrictIdDistrict(String districtIdDistrict) {
        this.districtIdDistrict = districtIdDistrict;
    }

    public void setDistrictName(String districtName) {
        this.districtName = districtName;
    }

    public void setId(String id) {
        this.id = id;
    }
}
