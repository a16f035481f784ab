package com.zalrilio.testbank.view.listener;

/**
 * 描述:点击回调
 */

public interface OnTabSelectListener {

    /**
     * 任意项点击回调
     * @param position
     */
    void onTabSelect(int position);

    /**
     * 选中点击回调
     * @param position
     */
    void onTabReselect(int position);
}
