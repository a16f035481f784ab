/*
 * School record filled from the server. The province, city, district and level fields are stored
 * but have no getters, so callers can read only id and name.
 */
package com.zalrilio.testbank.login.entity;

/**
 * 学校，由 ParseUtils.parseSchool 填充；选择学校时回传 id 和 name。
 */
public class SchoolEntity implements java.io.Serializable {
    private String id;
    private String name;
    private String province;
    private String city;
    private String district;
    private String level;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setLevel(String level) {
        this.level = level;
    }
}
