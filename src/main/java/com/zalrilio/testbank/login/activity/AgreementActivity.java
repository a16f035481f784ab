/*
 * Shows the service agreement page inside the shared web screen.
 */
package com.zalrilio.testbank.login.activity;

import android.os.Bundle;

import com.zalrilio.testbank.config.RequestAddress;
import com.zalrilio.testbank.question.base.BaseWebActivity;

/**
 * 服务协议：BaseWebActivity 按 extras 里的 url、title 显示网页，这里只填入协议页。
 */
public class AgreementActivity extends BaseWebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are written before super.onCreate because the base class reads url and title
        // there.
        getIntent().putExtra("url", RequestAddress.AGREEMENT);
        getIntent().putExtra("title", "服务协议");
        super.onCreate(savedInstanceState);
    }
}
