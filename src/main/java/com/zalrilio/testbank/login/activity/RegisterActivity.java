/*
 * Runs the phone-number sign-up screen: the user types a mobile number, requests an SMS
 * verification code, ticks the service agreement and enters a password before submitting. Each
 * edit of the phone field runs onTextChanged, which enables the code button only for an
 * 11-character number while mTimer.isTink() is false. Pressing the code button validates the
 * number, starts mTimer and calls mobileto, which posts the number through Dao.getData. Pressing
 * register runs the checks in juageEditData, and only when all of them pass does regist post the
 * credentials through Dao.getLogin and open JuniorActivity on status 3001.
 */
package com.zalrilio.testbank.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrilio.testbank.R;
import com.zalrilio.testbank.StartApp;
import com.zalrilio.testbank.base.activity.BaseActivity;
import com.zalrilio.testbank.question.activity.JuniorActivity;
import com.zalrilio.testbank.utils.MyCountTimer;
import com.zalrilio.testbank.utils.SpUtils;
import com.zalrilio.testbank.utils.StrUtil;
import com.zalrilio.testbank.utils.SystemUtils;
import com.zalrilio.testbank.utils.aes.AesException;
import com.zalrilio.testbank.utils.net.BaseCallBack;
import com.zalrilio.testbank.utils.net.Dao;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 注册界面
 *
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener,TextWatcher{

    private String tag = "RegisterActivity";
    private RelativeLayout back;
    private EditText etTel;
    private EditText etAccount;
    private EditText etCode;
    private EditText etName;
    private EditText etPswd;
    private EditText etPswdCofim;
    private Button btRegist;
    private Button btCheck;
    private Button btCode;
    private TextView tvService;
    private TextView tvVerifyHint;
    /**
     * Agreement flag read by juageEditData; it starts true, so registration is allowed until the
     * user unticks bt_check.
     */
    private boolean isCheck = true;
    /**
     * Created in initView with btCode and two labels, started from the code button, queried in
     * onTextChanged and cancelled in onDestroy.
     */
    private MyCountTimer mTimer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initView();
    }

    private void initView() {
        back= (RelativeLayout) findViewById(R.id.rl_cancer);
        etTel= (EditText) findViewById(R.id.et_tel);
        // Only the phone field is watched, so the three TextWatcher callbacks below always concern
        // etTel.
        etTel.addTextChangedListener(this);
        etAccount= (EditText) findViewById(R.id.et_account);
        etCode= (EditText) findViewById(R.id.et_code);
        etName= (EditText) findViewById(R.id.et_name);
        etPswd= (EditText) findViewById(R.id.et_pswd);
        etPswdCofim= (EditText) findViewById(R.id.et_pswd_cofim);
        btRegist= (Button) findViewById(R.id.bt_regist);
        btCode= (Button) findViewById(R.id.bt_code);
        // Starts grey to match the disabled state set in initclick; onTextChanged swaps the
        // drawable once the number has 11 characters.
        btCode.setBackgroundResource(R.drawable.register_code_grey);
        btCheck= (Button) findViewById(R.id.bt_check);
        tvService= (TextView) findViewById(R.id.tv_service);
        tvVerifyHint = (TextView) findViewById(R.id.tv_verify_code_hint);

        mTimer = new MyCountTimer(this, 31000, 1000, btCode, "重新发送", "再次发送");

        initclick();
        //内容滚动
        tvVerifyHint.setMovementMethod(ScrollingMovementMethod.getInstance());
        // Four numbered tips for when the SMS code does not arrive; the scrolling movement method
        // set above lets this text scroll when it is longer than the view.
        tvVerifyHint.setText("1.请检查您输入的手机号是否正确，是否欠费停机或者信号是否良好，检查手机信息存储是否已满。\n" +
                "2.打开手机安全软件，暂时关闭拦截功能，然后再次尝试获取验证码。（安全卫士、手机管家等）\n" +
                "3.受手机服务运营商业务影响，手机在境外使用或使用境外手机都无法接收验证码，建议更换手机尝试。\n" +
                "4.部分携号转网用户因数据接口变动暂无法接收第三方短信，建议更换手机尝试。");

    }

    private void initclick() {
        back.setOnClickListener(this);
        btCode.setOnClickListener(this);
        // Must come after setOnClickListener, because Android's setOnClickListener makes the view
        // clickable again.
        btCode.setClickable(false);
        btRegist.setOnClickListener(this);
        btCheck.setOnClickListener(this);
        tvService.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_cancer:
                //隐藏软键盘
                 SystemUtils.hideKeyboard(RegisterActivity.this);
                finish();
                break;
            case R.id.bt_code://获取验证码
                String mobile=etTel.getText().toString().trim();
                // Repeats the 11-character rule from onTextChanged and adds StrUtil.isMobileNo, so
                // an 11-character string that fails that check is still rejected here with a
                // toast, and neither the timer nor the request starts.
                if(TextUtils.isEmpty(mobile)||!(mobile.length()==11)||!StrUtil.isMobileNo(mobile)){
                    showToast("请输入正确的手机号码!");
                    return;
                }
                // The countdown starts before the request is sent, so it runs whether or not
                // Dao.getData later succeeds.
                mTimer.start();
                mobileto();
                break;
            case R.id.tv_service:
                Intent intent=new Intent(RegisterActivity.this,AgreementActivity.class);
                startActivity(intent);
                break;
            case R.id.bt_check:
                // Flips isCheck, showing checkbox1 when ticked and checkbox when unticked.
                if (!isCheck) {
                    isCheck = true;
                    btCheck.setBackgroundResource(R.drawable.checkbox1);
                } else {
                    isCheck = false;
                    btCheck.setBackgroundResource(R.drawable.checkbox);
                }
                break;
            case R.id.bt_regist:
                juageEditData();
                break;
        }
    }

    /**
     * Only the first failing check is toasted, in this order: empty phone, code or password, then
     * mobile format, then the agreement flag, then password length. For example, a 5-character
     * password with everything else valid shows the 6-16 message; regist runs only when all four
     * checks pass.
     */
    private void juageEditData(){
        String phone=etTel.getText().toString().trim();
        String code=etCode.getText().toString().trim();
        String pswd=etPswd.getText().toString().trim();
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(code)||
                TextUtils.isEmpty(pswd)) {
            Toast.makeText(RegisterActivity.this, "信息填写不完整！", Toast.LENGTH_SHORT).show();
        }else if (!StrUtil.isMobileNo(phone)) {
            Toast.makeText(RegisterActivity.this, "手机号码不正确！", Toast.LENGTH_SHORT).show();
        }else if (!isCheck) {
            Toast.makeText(RegisterActivity.this, "请勾选服务协议", Toast.LENGTH_SHORT).show();
        }else if(pswd.length() < 6 || pswd.length() > 16){
            Toast.makeText(RegisterActivity.this, "请输入6-16位长度密码！", Toast.LENGTH_SHORT).show();
        }else{
            regist();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so it does not keep running after the screen is destroyed.
        if(mTimer != null) {
            mTimer.cancel();
        }
    }

    /**
     * 获取验证码
     */
    private void mobileto(){
        // Progress is stopped here only on status 3001; status 3002 passes the response to
        // requestFaile and every failure code goes to requestCode.
        showProgress();
        HashMap<String, String> map = new HashMap<>();
        // Reads the phone field again rather than reusing the value checked in onClick; both are
        // trimmed the same way.
        String mobile=etTel.getText().toString().trim();
        map.put("mobile",mobile);
        Dao.getData(this, 4006, R.string.URL_CODE, map, new BaseCallBack() {
            @Override
            public void success(Object response, int statusCode) {
                switch (statusCode){
                    case 3001:
                        stopProgress();
                        Toast.makeText(RegisterActivity.this,"验证码已发送！",Toast.LENGTH_SHORT).show();
                        break;
                    case 3002:
                        requestFaile((JSONObject) response);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void failed(int statusCode) {
                requestCode(statusCode);
            }
        });
    }
    /**
     * 注册
     */
    private void regist() {
        showProgress();
        showProgress();
        HashMap<String, String> map = new HashMap<>();
        // These are read from the same fields juageEditData just validated, and ctype is always
        // sent as 1.
        String username = etTel.getText().toString().trim();
        String password = etPswd.getText().toString().trim();
        String captcha = etCode.getText().toString().trim();
        String ctype = "1";
        // Device token held in StartApp, sent as secret alongside the credentials.
        String secret = StartApp.deviceToken;
        map.put("username", username);
        map.put("password", password);
        map.put("captcha", captcha);
        map.put("ctype", ctype);
        map.put("secret", secret);
        try {
            Dao.getLogin(RegisterActivity.this, R.string.URL_REGISTER, map, new BaseCallBack() {
                @Override
                public void success(Object response, int statusCode) {
                    switch (statusCode) {
                        case 3001:
                            Toast.makeText(RegisterActivity.this,"注册成功！",Toast.LENGTH_SHORT).show();
                            // This path does not call finish, so this screen remains on the back
                            // stack beneath JuniorActivity.
                            stopProgress();
                            // 新账号还没填性别，存服务器的 "0"（登录路径都存 sex）
                            SpUtils.putStringValue(sp, "sex", "0");
                            //初级界面
                            startActivity(new Intent(RegisterActivity.this, JuniorActivity.class));
                            break;
                        case 3002:
                            requestFaile((JSONObject) response);
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void failed(int responseCode) {
                    switch (responseCode) {
                        // 3003 only dismisses the progress indicator; every other failure code
                        // goes to requestCode.
                        case 3003:
                            stopProgress();
                            break;
                        default:
                            requestCode(responseCode);
                            break;
                    }
                }
            });
        } catch (AesException e) {
            // An AesException from Dao.getLogin is only printed.
            e.printStackTrace();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Reads etTel instead of s, which here hold the same text. For example, 10 characters
        // keeps the button grey and unclickable, the 11th enables it and a 12th disables it again;
        // while mTimer.isTink() is true the button stays disabled whatever the length.
        String str = etTel.getText().toString().trim();
        if(TextUtils.isEmpty(str) || str.length() != 11 || mTimer == null || mTimer.isTink()){
            btCode.setClickable(false);
            btCode.setBackgroundResource(R.drawable.register_code_grey);
        }else{
            btCode.setClickable(true);
            btCode.setBackgroundResource(R.drawable.regist_code_bnt);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
