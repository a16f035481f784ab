/*
 * Asks for a mobile number, checks with the server whether it is already registered, and routes to
 * the matching next screen. initView prefills the field from the phoneNumber extra. btn_next
 * validates the number with StrUtil.isMobileNo and calls isRegisted, which queries
 * RequestAddress.QUERY_MOBILE_IS_REGISTER through Dao.getData. On status 3001 the JSON result
 * field picks AlreadyRegistedActivity when it is 1 and RegisterNewUserActivity otherwise; the
 * number is passed on as the mobile extra and this screen finishes.
 */
package com.zalrilio.testbank.login.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrilio.testbank.R;
import com.zalrilio.testbank.base.activity.BaseActivity;
import com.zalrilio.testbank.config.RequestAddress;
import com.zalrilio.testbank.utils.StrUtil;
import com.zalrilio.testbank.utils.net.BaseCallBack;
import com.zalrilio.testbank.utils.net.Dao;

import java.util.HashMap;

import org.json.JSONObject;

public class RegisterMobileActivity extends BaseActivity implements View.OnClickListener{

    private Button btn_next;
    private EditText et_user_mobile;
    private TextView tv_service;
    private RelativeLayout rl_cancer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_mobile);
        initView();
        initListener();
    }

    public void initView(){
        btn_next = (Button) findViewById(R.id.btn_next);
        btn_next.setTextColor(Color.parseColor("#ffffff"));
        et_user_mobile = (EditText) findViewById(R.id.et_user_mobile);
        tv_service = (TextView) findViewById(R.id.tv_service);
        rl_cancer = (RelativeLayout) findViewById(R.id.rl_cancer);

        // The prefill arrives under the key phoneNumber, but isRegisted forwards the number under
        // the key mobile.
        String phoneNumber = getIntent().getStringExtra("phoneNumber");
        et_user_mobile.setText(phoneNumber);
    }

    public void initListener(){
        btn_next.setOnClickListener(this);
        tv_service.setOnClickListener(this);
        rl_cancer.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_cancer:
                finish();
                break;
            case R.id.tv_service:
                Intent intent=new Intent(RegisterMobileActivity.this,AgreementActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_next:
                String tel = et_user_mobile.getText().toString().trim();
                // There is no separate empty or length check here; StrUtil.isMobileNo alone
                // decides.
                if(!StrUtil.isMobileNo(tel)){
                    showToast("请输入正确的手机号码!");
                    return;
                }else {
                    isRegisted(tel);

                }
                break;
        }
    }

    //判断该手机号是否注册
    public void isRegisted(final String phone){
        showProgress();
        try {
            HashMap<String, String> map = new HashMap<>();
            map.put("mobile", phone);
            Dao.getData(this, 4006, RequestAddress.QUERY_MOBILE_IS_REGISTER, map, new BaseCallBack() {
                @Override
                public void success(Object response, int statusCode) {
                    switch (statusCode){
                        case 3001:
                            // optInt returns 0 when result is absent or not numeric, so such a
                            // reply leads to the new-user screen.
                            int result = ((JSONObject) response).optInt("result");
                            Intent mIntent = new Intent();
                            mIntent.putExtra("mobile", phone);
                            if(result == 1){
                                mIntent.setClass(RegisterMobileActivity.this, AlreadyRegistedActivity.class);
                            }else{
                                mIntent.setClass(RegisterMobileActivity.this, RegisterNewUserActivity.class);
                            }
                            // Progress is stopped before navigating, and finish removes this
                            // screen so going back skips it.
                            stopProgress();
                            startActivity(mIntent);
                            finish();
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
                    switch (statusCode) {
                        // 3003 only dismisses the progress indicator; other codes go to
                        // requestCode.
                        case 3003:
                            stopProgress();
                            break;
                        default:
                            requestCode(statusCode);
                            break;
                    }
                }
            });
        }catch (Exception e){
            // Any exception thrown while building or sending the request is only printed.
            e.printStackTrace();
        }
    }
}
