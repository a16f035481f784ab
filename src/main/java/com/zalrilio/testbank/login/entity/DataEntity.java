/*
 * Province returned by the region lookup. Only code and name are readable; id and abbr can only be
 * set.
 */
package com.zalrilio.testbank.login.entity;

/**
 * 省份：id、简称、编码、名称，由 ParseUtils.parseProvinceData 填充。
 * code 是后续城市请求的 provId 和资料里的 province。
 */
public class DataEntity implements java.io.Serializable {
    private String id;
    private String abbr;
    private String code;
    private String name;

    public void setId(String id) {
        this.id = id;
    }

    public void setAbbr(String abbr) {
        this.abbr = abbr;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
