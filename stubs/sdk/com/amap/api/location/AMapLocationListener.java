/*
 * Stand-in for the AMap location SDK's AMapLocationListener, which cannot be had here. A small
 * replacement written for this project, not the vendor's code.
 */
package com.amap.api.location;

public interface AMapLocationListener {

    void onLocationChanged(AMapLocation location);
}
