/*
 * Holds one city record as six String fields, each with a getter and setter, and serves as the
 * element type of the result list in CityListEntity. It has no logic of its own: each field starts
 * as null and keeps whatever its setter last received, unchecked.
 */
package com.zalrilio.testbank.login.entity;

/**
 * Implementing Serializable lets Java serialization write and restore instances, since every field
 * is a String.
 */
public class CityEntity implements java.io.Serializable{
    private String id;
    private String cityAbbr;
    private String cityId;
    /**
     * This is a separate field from cityId; neither one is derived from the other.
     */
    private String cityIdDistrict;
    private String cityName;
    private String provId;

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getCityAbbr() {
        return cityAbbr;
    }

    public String getCityId() {
        return cityId;
    }

    public String getCityIdDistrict() {
        return cityIdDistrict;
    }

    public String getCityName() {
        return cityName;
    }

    public String getProvId() {
        return provId;
    }

    public void setCityAbbr(String cityAbbr) {
        this.cityAbbr = cityAbbr;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public void setCityIdDistrict(String cityIdDistrict) {
        this.cityIdDistrict = cityIdDistrict;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setProvId(String provId) {
        this.provId = provId;
    }
}
