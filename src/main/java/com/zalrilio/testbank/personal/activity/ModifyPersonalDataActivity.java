/*
 * Lets the user change their display name. The apply button checks the input against a pattern and
 * a 20-character cap, then getModifyNickName posts it as "nickname". On a 3001 reply the name is
 * saved under "userName" in the "config" preferences, RESULT_OK is set and the screen closes. A
 * 3002 reply shows the server's "msg" or a fallback text. nickName is captured when validating and
 * reused when saving, while the request itself reads the field again. The cancel row and the back
 * key both hide the keyboard.
 */
package com.zalrilio.testbank.personal.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zalrilio.testbank.R;
import com.zalrilio.testbank.base.activity.BaseActivity;
import com.zalrilio.testbank.config.RequestAddress;
import com.zalrilio.testbank.utils.SpUtils;
import com.zalrilio.testbank.utils.SystemUtils;
import com.zalrilio.testbank.utils.net.BaseCallBack;
import com.zalrilio.testbank.utils.net.Dao;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改用户名activity
 *
 */
public class ModifyPersonalDataActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout layoutCancer;
    private EditText etGroup;//用户名输入框
    private Button btApply;
    /**
     * Holds the untrimmed input exactly as validated. It is what gets written to preferences on
     * success.
     */
    public String nickName;
    public Context mContext;
    private SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        sp = getSharedPreferences("config", Context.MODE_PRIVATE);
        setContentView(R.layout.activity_modify_personal_data);
        initView();
    }

    private void initView() {
        layoutCancer = (RelativeLayout) findViewById(R.id.rl_cancer);
        etGroup = (EditText) findViewById(R.id.et_group);
        btApply = (Button) findViewById(R.id.bt_apply);
        layoutCancer.setOnClickListener(this);
        btApply.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_cancer:
                SystemUtils.hideKeyboard(this);
                finish();
                break;
            case R.id.bt_apply:

                nickName = etGroup.getText().toString();
                String rax = "^([\\u4e00-\\u9fa5]|[a-z]|[A-Z])+([\\u4e00-\\u9fa5]|[a-z]|[A-Z]|[\" \"])+$";
                Pattern p = Pattern.compile(rax);
                Matcher m = p.matcher(nickName);
                // Because the pattern is anchored with ^ and $, find() behaves like a full match
                // here. The length cap counts UTF-16 units, so 21 letters are rejected even when
                // the pattern matches.
                if (!m.find() || nickName.length() > 20) {
                    Toast.makeText(this, "请输入正确用户名", Toast.LENGTH_SHORT).show();
                } else {
                    getModifyNickName();
                }

                break;
            default:
                break;
        }
    }
    public void getModifyNickName() {
        showProgress();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("nickname", etGroup.getText().toString());
        Dao.getData(mContext, 4001, RequestAddress.TONICKNAME, params, new BaseCallBack() {
            @Override
            public void success(Object response, int code) {
                switch (code) {
                    case 3001:
                        // The validated nickName is stored, not a value taken from the response.
                        SpUtils.putStringValue(sp, "userName", nickName);
                        showToast("修改成功");
                        stopProgress();
                        setResult(RESULT_OK);
                        finish();
                        break;
                    case 3002:
                        stopProgress();
                        JSONObject jsonObject = ((JSONObject) response);
                        // msg starts as null. If getString throws because "msg" is missing, msg
                        // stays null and the fallback toast is shown; an empty string behaves the
                        // same way.
                        String msg = null;
                        try {
                            msg = jsonObject.getString("msg");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (!TextUtils.isEmpty(msg)) {
                            showToast(msg);
                        } else {
                            showToast("修改用户名失败，请检查网络！");
                        }
                        break;
                }
            }

            @Override
            public void failed(int code) {
                switch (code) {
                    // 3003 only stops the progress indicator. All other failure codes go to
                    // requestCode.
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
    //按返回键时隐藏键盘
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key hides the keyboard. The event is still passed to super, so normal back
        // handling closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            SystemUtils.hideKeyboard(this);
        }
        return super.onKeyDown(keyCode, event);
    }
}
