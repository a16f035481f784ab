/*
 * Wraps a list of CityEntity records in a response that also carries three status strings: code,
 * localCode and msg.
 */
package com.zalrilio.testbank.login.entity;

import java.util.List;

public class CityListEntity implements java.io.Serializable{
    private String code;
    private String localCode;
    private String msg;
    /**
     * The list reference is stored and returned as given, not copied, so changes made through
     * getResult show up here; it is null until setResult is called.
     */
    private List<CityEntity> result;

    public List<CityEntity> getResult() {
        return result;
    }

    public String getCode() {
        return code;
    }

    public String getLocalCode() {
        return localCode;
    }

    public String getMsg() {
        return msg;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setLocalCode(String localCode) {
        this.localCode = localCode;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setResult(List<CityEntity> result) {
        this.result = result;
    }
}
