/*
 * Uses the same response shape as the other list wrappers, with three status strings, but its
 * result list holds DataEntity items.
 */
package com.zalrilio.testbank.login.entity;

import java.util.List;

public class ProvinceEntity implements java.io.Serializable{
    private String code;
    private String localCode;
    private String msg;
    /**
     * The setter stores the given reference as is, so the list is shared with the caller and stays
     * null until setResult runs.
     */
    private List<DataEntity> result;

    public List<DataEntity> getResult() {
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

    public void setResult(List<DataEntity> result) {
        this.result = result;
    }
}
