/*
 * Stand-in for the Umeng push SDK's IUmengRegisterCallback, which cannot be had here. A small
 * replacement written for this project, not the vendor's code.
 */
package com.umeng.message;

public interface IUmengRegisterCallback {

    void onSuccess(String deviceToken);

    void onFailure(String s, String s1);
}
