/*
 * Wraps a list of DistrictEntity records in a response that also carries three status strings:
 * code, localCode and msg.
 */
package com.zalrilio.testbank.login.entity;

import java.util.List;

public class DistrictListEntity implements java.io.Serializable{
    private String code;
    private String localCode;
    private String msg;
    /**
     * The setter keeps the caller's list reference rather than a copy, so later edits to that list
     * show up through getResult; it is null before setResult.
     */
    private List<DistrictEntity> result;

    public List<DistrictEntity> getResult() {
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

    public void setResult(List<DistrictEntity> result) {
        this.result = result;
    }
}
