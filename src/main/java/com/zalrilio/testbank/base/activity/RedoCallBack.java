/*
 * Action the base activities' retry popup runs when retry is tapped.
 */
package com.zalrilio.testbank.base.activity;

public interface RedoCallBack {
    void onRedo();
}
