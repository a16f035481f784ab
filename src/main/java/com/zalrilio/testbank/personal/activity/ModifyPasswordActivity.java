/*
 * Lets a signed-in user set a new login password after confirming a verification code sent to the
 * mobile number stored under "mobile" in the "config" preferences. onCreate opens those
 * preferences before initView reads the number from them. Clicks are routed through onClick: the
 * code button starts a countdown and calls mobileTo, and the submit button validates the three
 * inputs before modPass sends the code and the new password. On a 3001 reply the stored
 * "loginPassword" entry is blanked and the password login screen is opened. The countdown is
 * cancelled in onDestroy.
 */
package com.zalrilio.testbank.personal.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrilio.testbank.R;
import com.zalrilio.testbank.base.activity.BaseActivity;
import com.zalrilio.testbank.config.RequestAddress;
import com.zalrilio.testbank.login.activity.PasswordLoginActivity;
import com.zalrilio.testbank.utils.MyCountTimer;
import com.zalrilio.testbank.utils.SpUtils;
import com.zalrilio.testbank.utils.StrUtil;
import com.zalrilio.testbank.utils.SystemUtils;
import com.zalrilio.testbank.utils.net.BaseCallBack;
import com.zalrilio.testbank.utils.net.Dao;

import java.util.HashMap;

import org.json.JSONObject;

public class ModifyPasswordActivity extends BaseActivity implements View.OnClickListener {

    private SharedPreferences sp;
    /**
     * These are the total time and the tick interval in milliseconds given to MyCountTimer for the
     * code button. 31000 / 1000 gives 31 intervals.
     */
    private static final int MILLIS_IN_FUTURE = 31000;
    private static final int COUNT_DOWN_INTERVAL = 1000;
    /**
     * Set in onClick from the trimmed code input once it passes the length check, then read by
     * modPass as the "code" parameter.
     */
    private String code;
    private RelativeLayout layoutCancer;
    private TextView tvPhone;  // 手机号
    private EditText etCode;  // 验证码
    private Button btCode;  // 获取验证码
    private MyCountTimer mTimer;

    private EditText etPwd;  // 新密码
    private EditText etPwdCofim; // 确认密码
    private Button btSubmit;  // 提交按钮

    public String message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);
        // This must run before initView, which reads "mobile" from sp. Swapping the two calls
        // would leave sp null at that point.
        sp = getSharedPreferences("config", Context.MODE_PRIVATE);
        initView();
    }

    private void initView() {
        layoutCancer = (RelativeLayout) findViewById(R.id.rl_cancer);
        btSubmit = (Button) findViewById(R.id.bt_submit);
        etPwd = (EditText) findViewById(R.id.et_pswd);
        etPwdCofim = (EditText) findViewById(R.id.et_pswd_cofim);
        tvPhone = (TextView) findViewById(R.id.tv_phone);

        // An empty default is used when no number is stored. The masking helper gets whatever is
        // found here, with 3 and 4 as its arguments.
        String phone = sp.getString("mobile", "");
        tvPhone.setText(StrUtil.replaceStarForPhone(phone, 3, 4));

        etCode = (EditText) findViewById(R.id.et_code);
        btCode = (Button) findViewById(R.id.bt_code);
        btCode.setOnClickListener(this);
        // 获取验证码倒计时
        mTimer = new MyCountTimer(this, MILLIS_IN_FUTURE, COUNT_DOWN_INTERVAL, btCode, "重新发送", "再次发送");
        layoutCancer.setOnClickListener(this);
        btSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_cancer:
                SystemUtils.hideKeyboard(this);
                finish();
                break;
            case R.id.bt_submit:
                // The checks run in this order: code, new password, confirmation, match, then
                // allowed characters. The first one that fails shows a single toast and returns.
                // For example, code "123" with password "abc12345" stops at the first check.
                String newPwd = etPwd.getText().toString().trim();
                String cofimPwd = etPwdCofim.getText().toString().trim();
                code = etCode.getText().toString().trim();
                // Only a minimum of 4 characters is enforced, so a 6-digit code also passes.
                if (TextUtils.isEmpty(code) || code.length() < 4) {
                    showToast("验证码为空或格式不正确！");
                    return;
                }
                // The length must be 6 to 16 inclusive after trimming. For example, "abc12" (5)
                // fails and "abc123" passes.
                if (TextUtils.isEmpty(newPwd) || newPwd.length() < 6 || newPwd.length() > 16) {
                    showToast("新密码格式有误！");
                    return;
                }
                if (TextUtils.isEmpty(cofimPwd) || cofimPwd.length() < 6 || cofimPwd.length() > 16) {
                    showToast("确认密码格式有误！");
                    return;
                }
                // This check and the character check use the untrimmed text. So "abc123 " against
                // "abc123" counts as a mismatch, even though both passed the trimmed length
                // checks.
                if (!etPwd.getText().toString().equals(etPwdCofim.getText().toString())) {
                    Toast.makeText(ModifyPasswordActivity.this, "两次密码输入不一致！", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!StrUtil.isNumberLetter(etPwd.getText().toString()) || !StrUtil.isNumberLetter(etPwdCofim.getText().toString())) {
                    showToast("密码只能输入数字和字母");
                    return;
                }

                // modPass reads and trims etPwd again and sends the code field set above.
                modPass();
                break;
            case R.id.bt_code:
                // The countdown starts before the request is made, whatever the request later
                // returns.
                mTimer.start();
                mobileTo();
                break;
            default:
                break;
        }
    }

    /**
     * 获取验证码
     */
    private void mobileTo() {
        showProgress();
        HashMap<String, String> map = new HashMap<String, String>();
        String mobile = sp.getString("mobile", "");
        map.put("mobile", mobile);
        // Only reply codes 3001 and 3002 are handled. 3001 stops the progress and confirms the
        // send, and 3002 hands the response, cast to JSONObject, to requestFaile. Any other
        // success code does nothing here.
        Dao.getData(this, 4006, R.string.URL_CODE, map, new BaseCallBack() {
            @Override
            public void success(Object response, int code) {
                switch (code) {
                    case 3001:
                        stopProgress();
                        Toast.makeText(ModifyPasswordActivity.this, "验证码已发送！", Toast.LENGTH_SHORT).show();
                        break;
                    case 3002:
                        requestFaile((JSONObject) response);
                        break;
                }

            }

            @Override
            public void failed(int response) {
                // Every failure code goes straight to requestCode.
                requestCode(response);
            }
        });
    }

    /**
     * 修改登录密码
     */
    private void modPass() {
        HashMap<String, String> map = new HashMap<>();
        String newPassword = etPwd.getText().toString().trim();
        map.put("code", code);
        map.put("password", newPassword);
        showProgress();
        // On success the user is sent to the login screen. On failure, 3003 only stops the
        // progress, and every other code goes to requestCode.
        Dao.getData(this, 4001, RequestAddress.CHANGE_PASSWORD, map, new BaseCallBack() {
            @Override
            public void success(Object response, int code) {
                switch (code) {
                    case 3001:
                        Toast.makeText(ModifyPasswordActivity.this, "修改成功！", Toast.LENGTH_SHORT).show();
                        // The saved login password is blanked first. Then PasswordLoginActivity is
                        // started and this screen is finished, so back does not return here.
                        SpUtils.putStringValue(sp, "loginPassword", "");
                        Intent intent = new Intent(ModifyPasswordActivity.this, PasswordLoginActivity.class);
                        startActivity(intent);
                        finish();
                        break;
                    case 3002:
                        requestFaile((JSONObject) response);
                        break;
                }

            }

            @Override
            public void failed(int code) {
                switch (code) {
                    case 3003:
                        stopProgress();
                        break;
                    default:
                        requestCode(code);
                        break;
                }

            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancels the countdown created in initView. The null check covers a destroy that happens
        // before initView assigned the timer.
        super.onDestroy();
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

}
