/*
 * Shows the help page in the shared web screen, passing the caller's type as a query parameter.
 */
package com.zalrilio.testbank.personal.activity;

import android.os.Bundle;

import com.zalrilio.testbank.config.RequestAddress;
import com.zalrilio.testbank.question.base.BaseWebActivity;

/**
 * 帮助中心：显示 RequestAddress.HELP 页，调用方传入的 type（如 "help"）作为页面参数。
 */
public class HelpCenterActivity extends BaseWebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String type = getIntent().getStringExtra("type");
        // If no type extra was passed, concatenating null produces the literal query "?type=null".
        getIntent().putExtra("url", RequestAddress.HELP + "?type=" + type);
        getIntent().putExtra("title", "帮助中心");
        super.onCreate(savedInstanceState);
    }
}
