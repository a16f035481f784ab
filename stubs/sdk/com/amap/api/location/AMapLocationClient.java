/*
 * Stand-in for the AMap location SDK's AMapLocationClient, which cannot be had here. A small
 * replacement written for this project, not the vendor's code. It plays the device: startLocation
 * reports the area set with setDeviceLocation (by a test or the start), or, with none set, error
 * 12 (no location permission). The report is posted to the main looper.
 */
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {

    private static String sProvince;
    private static String sCity;
    private static String sDistrict;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AMapLocationListener mListener;
    private boolean mStarted;

    public AMapLocationClient(Context context) {
    }

    /**
     * The area the device reports; a null province means no fix (error 12).
     */
    public static void setDeviceLocation(String province, String city, String district) {
        sProvince = province;
        sCity = city;
        sDistrict = district;
    }

    public void setLocationListener(AMapLocationListener listener) {
        mListener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
    }

    public void startLocation() {
        mStarted = true;
        final AMapLocation location = sProvince != null
                ? new AMapLocation(sProvince, sCity, sDistrict)
                : new AMapLocation(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION, "缺少定位权限");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mStarted && mListener != null) {
                    mListener.onLocationChanged(location);
                }
            }
        });
    }

    public void stopLocation() {
        mStarted = false;
    }

    public void onDestroy() {
        mStarted = false;
        mListener = null;
    }
}
