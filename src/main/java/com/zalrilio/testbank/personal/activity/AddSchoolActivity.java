/*
 * Asks the user for a school name and returns it to the calling screen. Confirming with a
 * non-blank name puts it in the "schoolName" extra, sets result code 101 and finishes. The back
 * row finishes without setting a result.
 */
package com.zalrilio.testbank.personal.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.zalrilio.testbank.R;
import com.zalrilio.testbank.base.activity.BaseActivity;

public class AddSchoolActivity extends BaseActivity implements View.OnClickListener {


    /**
     * 返回
     */
    private RelativeLayout rlCancer;

    /**
     * 输入的学校名称
     */
    private EditText etSchoolName;

    /**
     * 确认学校名称
     */
    private Button btSure;

    /**
     * resultCode = 101
     */
    private static final int RESULT_CODE_101 = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_school);

        // initView must run before initListener, because the listeners are attached to the views
        // that initView looks up.
        initView();
        initListener();

    }

    /**
     * 初始化控件
     */
    public void initView() {
        rlCancer = (RelativeLayout) findViewById(R.id.rl_cancer);
        etSchoolName = (EditText) findViewById(R.id.et_schoolname);
        btSure = (Button) findViewById(R.id.bt_sure);
    }

    /**
     * 初始化监听
     */
    public void initListener() {
        rlCancer.setOnClickListener(this);
        btSure.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_cancer:  // 返回
                finish();
                break;
            case R.id.bt_sure:  // 确定学校名称
                // Trimming makes "  Abc  " return as "Abc", while input of only spaces becomes
                // empty and triggers the toast instead of a result.
                String content = etSchoolName.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    showToast("请输入学校名称");
                } else {
                    Intent data = new Intent();
                    data.putExtra("schoolName", content);
                    // Callers should check for 101. Leaving through the back row sets no result,
                    // so the caller receives the default cancelled result with no data.
                    setResult(RESULT_CODE_101, data);
                    finish();
                }
                break;
            default:
                break;
        }

    }
}
