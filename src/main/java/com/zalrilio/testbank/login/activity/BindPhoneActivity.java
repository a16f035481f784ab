/*
 * Starts phone binding. It reads unionid and loginType from the launching intent and checks the
 * typed number with StrUtil.isMobileNo. A valid number opens BindCodeActivity with those two
 * values plus the trimmed number as phone; an invalid one only shows a toast.
 */
package com.zalrilio.testbank.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zalrilio.testbank.R;
import com.zalrilio.testbank.base.activity.BaseActivity;
import com.zalrilio.testbank.utils.StrUtil;
import com.zalrilio.testbank.utils.SystemUtils;

/**
 * 描述  绑定手机页
 */

public class BindPhoneActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout back;
    private EditText etTel;
    private Button mNextBtn;
    private String mUnionid;
    private String mLoginType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind);
        mUnionid = getIntent().getStringExtra("unionid");
        mLoginType = getIntent().getStringExtra("loginType");
        initView();

    }

    private void initView() {
        back = (RelativeLayout) findViewById(R.id.rl_cancer);
        etTel = (EditText) findViewById(R.id.et_user);
        mNextBtn = (Button) findViewById(R.id.next_btn);
        initclick();
    }

    private void initclick() {
        back.setOnClickListener(this);
        mNextBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_cancer:
                SystemUtils.hideKeyboard(this);
                finish();
                break;
            case R.id.next_btn:
                juageEditData();

                break;
        }
    }

    /**
     * This screen is not finished after launching BindCodeActivity, so leaving the code step
     * returns here.
     */
    private void juageEditData() {
        Log.e("devtag", "BindPhoneActivity -- >" + mLoginType);
        String tel = etTel.getText().toString().trim();
        if (!StrUtil.isMobileNo(tel)) {
            Toast.makeText(this, "手机号码不正确！", Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(this, BindCodeActivity.class);
            intent.putExtra("unionid", mUnionid);
            intent.putExtra("loginType", mLoginType);
            intent.putExtra("phone", etTel.getText().toString().trim());
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
