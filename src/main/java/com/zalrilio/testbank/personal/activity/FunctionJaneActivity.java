/*
 * Shows the feature-introduction page in the shared web screen. The extras are filled in before
 * the base onCreate reads them.
 */
package com.zalrilio.testbank.personal.activity;

import android.os.Bundle;

import com.zalrilio.testbank.config.RequestAddress;
import com.zalrilio.testbank.question.base.BaseWebActivity;

/**
 * 功能简介：显示 RequestAddress.FEATURES 页。
 */
public class FunctionJaneActivity extends BaseWebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("url", RequestAddress.FEATURES);
        getIntent().putExtra("title", "功能简介");
        super.onCreate(savedInstanceState);
    }
}
