/*
 * Shows the about screen with a version label and four clickable rows that all report to the
 * shared onClick. onCreate inflates the layout and initView binds the views and sets the label.
 * onClick picks an action by the clicked view's id: the back row closes the screen, the
 * function-introduction row opens FunctionJaneActivity, and any other id falls to the empty
 * default.
 */
package com.zalrilio.testbank.personal.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrilio.testbank.R;
import com.zalrilio.testbank.StartApp;
import com.zalrilio.testbank.base.activity.BaseActivity;

/**
 * 关于我们活动
 *
 */
public class AboutUsActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout functionJane;
    private RelativeLayout helpCenter;
    private RelativeLayout feedBack;
    /**
     * 返回键
     */
    private RelativeLayout rlCancer;
    /**
     * 版本号
     */
    private TextView tvEdition;
    /**
     * 意图对象
     */
    private Intent mIntent;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        getApplication();

        initView();

    }

    /**
     * 初始化布局
     */
    private void initView() {

        // onClick dispatches on the id of the clicked view, not on which field holds it, so the
        // field a row is stored in does not decide what the row does.
        functionJane = (RelativeLayout) findViewById(R.id.ll_feedback);
        helpCenter = (RelativeLayout) findViewById(R.id.ll_function_Jane);
        feedBack = (RelativeLayout) findViewById(R.id.ll_help_center);
        rlCancer = (RelativeLayout) findViewById(R.id.rl_cancer);

        // 注册监听
        rlCancer.setOnClickListener(this);
        functionJane.setOnClickListener(this);
        helpCenter.setOnClickListener(this);
        feedBack.setOnClickListener(this);

        tvEdition = (TextView) findViewById(R.id.tv_edition);
        // The version text is read once here during setup and is not refreshed while the screen
        // stays open.
        tvEdition.setText(StartApp.versionName);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_cancer:  // 返回键
                finish();
                break;
            case R.id.ll_function_Jane:  // 功能简介
                // Each tap builds a new Intent and stores it in mIntent, replacing the previous
                // one.
                mIntent = new Intent(this,FunctionJaneActivity.class);
                startActivity(mIntent);
                break;
            default:
                break;
        }
    }
}
