/*
 * Stand-in for the AMap location SDK's AMapLocation, which cannot be had here. A small replacement
 * written for this project, not the vendor's code: a located area, or an error code.
 */
package com.amap.api.location;

public class AMapLocation {
    /**
     * 定位成功
     */
    public static final int LOCATION_SUCCESS = 0;
    /**
     * 缺少定位权限
     */
    public static final int ERROR_CODE_FAILURE_LOCATION_PERMISSION = 12;

    private int errorCode;
    private String errorInfo;
    private String province;
    private String city;
    private String district;

    AMapLocation(String province, String city, String district) {
        this.province = province;
        this.city = city;
        this.district = district;
        this.errorInfo = "success";
    }

    AMapLocation(int errorCode, String errorInfo) {
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }
}
