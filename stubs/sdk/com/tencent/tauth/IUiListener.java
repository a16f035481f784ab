/*
 * Stand-in for the QQ open SDK's IUiListener (com.tencent.tauth), which cannot be had here. A
 * small replacement written for this project, not the vendor's code.
 */
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
