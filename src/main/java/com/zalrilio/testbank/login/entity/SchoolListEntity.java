/*
 * Wraps a list of SchoolEntity records in a response that also carries three status strings: code,
 * localCode and msg.
 */
package com.zalrilio.testbank.login.entity;

import java.util.List;

public class SchoolListEntity implements java.io.Serializable{

    private String code;
    private String localCode;
    private String msg;
    /**
     * The list is held by reference rather than copied, so edits through getResult change this
     * object's contents; it is null until setResult is called.
     */
    private List<SchoolEntity> result;

    public List<SchoolEntity> getResult() {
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

    public void setResult(List<SchoolEntity> result) {
        this.result = result;
    }
}
