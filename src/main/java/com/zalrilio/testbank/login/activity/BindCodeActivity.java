/*
 * Binds the account identified by a unionid to a phone number. It reads unionid, loginType and
 * phone from the launching intent and sends an SMS code to that phone. It then posts the typed
 * code, with the device token, to the bind address. On success it fetches the user profile, copies
 * its fields into the config preferences, downloads the avatar if its name changed, and opens
 * JuniorActivity. A bind error 103 hands the phone, unionid, login type and returned result to
 * UnbindPhoneActivity instead. The count timer on the code button and the static avatar fields are
 * shared between the request callbacks.
 */
package com.zalrilio.testbank.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrilio.testbank.R;
import com.zalrilio.testbank.StartApp;
import com.zalrilio.testbank.base.activity.BaseActivity;
import com.zalrilio.testbank.config.RequestAddress;
import com.zalrilio.testbank.question.activity.JuniorActivity;
import com.zalrilio.testbank.utils.MyCountTimer;
import com.zalrilio.testbank.utils.SpUtils;
import com.zalrilio.testbank.utils.SystemUtils;
import com.zalrilio.testbank.utils.aes.AesException;
import com.zalrilio.testbank.utils.data.GradeClassUtils;
import com.zalrilio.testbank.utils.net.ApiMethod;
import com.zalrilio.testbank.utils.net.BaseCallBack;
import com.zalrilio.testbank.utils.net.Dao;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述  绑定
 */

public class BindCodeActivity extends BaseActivity implements View.OnClickListener, TextWatcher {
    private RelativeLayout mBack;
    private EditText mEtTel;
    private Button mCodeBtn;
    private Button mNextBtn;
    private TextView mContentTv;
    /**
     * Taken from the launching intent in onCreate. All three go into the bind request, and mPhone
     * also feeds the SMS request and the length check in onTextChanged.
     */
    private String mUnionid;
    private String mLoginType;
    private String mPhone;
    /**
     * Countdown tied to mCodeBtn: created in initView, started by each code-button tap and
     * cancelled in onDestroy.
     */
    private MyCountTimer mTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_code);
        // These keys match the extras BindPhoneActivity puts. A missing extra leaves the field
        // null, and a null mPhone shows as the text null in the prompt set in initView.
        mUnionid = getIntent().getStringExtra("unionid");
        mLoginType = getIntent().getStringExtra("loginType");
        mPhone = getIntent().getStringExtra("phone");
        initView();
    }

    private void initView() {
        mBack = (RelativeLayout) findViewById(R.id.rl_cancer);
        mEtTel = (EditText) findViewById(R.id.et_user);
        mNextBtn = (Button) findViewById(R.id.next_btn);
        mCodeBtn = (Button) findViewById(R.id.bt_code);
        mContentTv = (TextView) findViewById(R.id.content_tv);
        // Built with 31000 and 1000, the button it drives and two label strings. onTextChanged
        // reads its isTink() state to decide whether the button may be clicked.
        mTimer = new MyCountTimer(this, 31000, 1000, mCodeBtn, "重新发送", "再次发送");
        mContentTv.setText("点击获取验证码按钮给号码" + mPhone + "发送短信验证码");
        initclick();
    }

    private void initclick() {
        mBack.setOnClickListener(this);
        mNextBtn.setOnClickListener(this);
        // The captcha field's text listener re-evaluates the code button's clickability on each
        // edit.
        mEtTel.addTextChangedListener(this);
        mCodeBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_cancer:// 返回
                SystemUtils.hideKeyboard(this);
                finish();
                break;
            case R.id.bt_code:// 获取验证码
                // The timer starts before the SMS request and whatever its outcome, so a failed
                // send still runs the countdown.
                mTimer.start();
                mobileto();
                break;
            case R.id.next_btn:// 确认绑定
                // Only a non-empty captcha reaches the bind request.
                if (juageEditData()) {
                    sendCode();
                }
                break;
        }
    }

    /**
     * 绑定请求
     */
    private void sendCode() {
        showProgress();
        // When no device token is cached, getDeviceToken is called before the secret field is
        // filled. The request carries whatever StartApp.deviceToken holds at that moment.
        if (TextUtils.isEmpty(StartApp.deviceToken)) {
            startApp.getDeviceToken();
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("username", mPhone);
        params.put("unionid", mUnionid);
        params.put("ctype", "1");
        params.put("secret", StartApp.deviceToken);
        params.put("captcha", mEtTel.getText().toString().trim());
        // Concatenating an empty string turns a null mLoginType into the text null instead of
        // leaving the value out.
        params.put("loginType", mLoginType + "");
        params.put("bindIgnore", "0");
        try {
            // Dao.getLogin declares AesException, which is caught below and only printed.
            Dao.getLogin(this, ApiMethod.HANDLE_POST, R.string.URL_SNS, params, new BaseCallBack() {
                @Override
                public void success(Object response, int code) {
                    switch (code) {
                        case 3001:// 访问成功
                            //绑定成功之后就请求用户信息
                            getUserInfo();
                            break;
                        case 3002:// 访问成功 失败
                            JSONObject errorJson = (JSONObject) response;
                            try {
                                // Server error code 103 is the only case routed to
                                // UnbindPhoneActivity. The intent passes the unionid under the key
                                // unionId, and the reply's result field as captcha; this screen
                                // stays open underneath. Every other code goes to requestFaile.
                                if (errorJson.getInt("code") == 103) {
                                    Intent in = new Intent(BindCodeActivity.this, UnbindPhoneActivity.class);
                                    in.putExtra("msg", errorJson.getString("msg"));
                                    in.putExtra("phone", mPhone);
                                    in.putExtra("unionId", mUnionid);
                                    in.putExtra("loginType", mLoginType);
                                    in.putExtra("captcha", errorJson.getString("result"));
                                    startActivity(in);
                                    stopProgress();
                                } else {
                                    requestFaile((JSONObject) response);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void failed(int code) {
                    switch (code) {
                        // 3003 only hides progress; every other failure code is handed to
                        // requestCode.
                        case 3003: // 访问失败
                            stopProgress();
                            break;
                        default:
                            requestCode(code);

                    }
                }
            });
        } catch (AesException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取验证码
     */
    private void mobileto() {
        // Progress is hidden here only on 3001; other outcomes go to requestFaile or requestCode.
        showProgress();
        HashMap<String, String> map = new HashMap<>();
        map.put("mobile", mPhone);
        Dao.getData(this, 4006, R.string.URL_CODE, map, new BaseCallBack() {

            @Override
            public void success(Object response, int code) {
                switch (code) {
                    case 3001:
                        stopProgress();
                        Toast.makeText(BindCodeActivity.this, "验证码已发送！", Toast.LENGTH_SHORT).show();
                        break;
                    case 3002:
                        requestFaile((JSONObject) response);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void failed(int code) {
                // Unlike the other requests in this class, every failure code, 3003 included, goes
                // straight to requestCode.
                requestCode(code);
            }
        });
    }

    /**
     * 判断绑定时编辑框状态
     *
     * @return 验证码不为空时返回 true
     */
    private boolean juageEditData() {
        // Only emptiness after trimming is checked; length and digits are not.
        String tel = mEtTel.getText().toString().trim();
        if (TextUtils.isEmpty(tel)) {
            showToast("请输入正确的验证码!");
            return false;
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown started from the code button once the screen is destroyed.
        if (mTimer != null)
            mTimer.cancel();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Clickability depends on mPhone from the intent, not on the text s being typed. An
        // 11-character phone with a timer whose isTink() is false makes the button clickable. An
        // empty or 10-character phone, or a null timer, disables it.
        String text = mPhone;
        if (!TextUtils.isEmpty(text) && text.length() == 11 && mTimer != null && !mTimer.isTink()) {
            mCodeBtn.setClickable(true);
        } else {
            mCodeBtn.setClickable(false);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    private void getUserInfo() {
        // sp is assigned here, so these callbacks and getHeadImg's callback all write into the
        // private config preferences.
        sp = getSharedPreferences("config", MODE_PRIVATE);
        // Sends no parameters. On 3001 the response is cast to a map of string values.
        Dao.getData(this, 4002, RequestAddress.EXTEND, null, new BaseCallBack() {

            @Override
            public void success(Object response, int code) {
                switch (code) {
                    case 3001:
                        @SuppressWarnings("unchecked")
                        HashMap<String, String> data = (HashMap<String, String>) response;
                        //得到了 所在地区
                        String address = data.get("province") + data.get("city") + data.get("district");
                        SpUtils.putStringValue(sp, "sex", data.get("sex"));
                        SpUtils.putStringValue(sp, "score", data.get("points"));
                        SpUtils.putStringValue(sp, "city", data.get("city"));
                        SpUtils.putStringValue(sp, "userName", data.get("nickname"));
                        SpUtils.putStringValue(sp, "mobile", data.get("mobile"));
                        SpUtils.putStringValue(sp, "is_perfrect", data.get("integrity"));
                        SpUtils.putStringValue(sp, "province", data.get("province"));
                        SpUtils.putStringValue(sp, "district", data.get("district"));
                        SpUtils.putStringValue(sp, "password", data.get("password"));
                        SpUtils.putStringValue(sp, "active", data.get("active"));
                        SpUtils.putStringValue(sp, "address", address);
                        SpUtils.putStringValue(sp, "userId", data.get("uid"));
                        SpUtils.putStringValue(sp, "school", data.get("school"));
                        // The first class slot is stored only when gradeCodeOne is present. Its
                        // class name joins GradeClassUtils' converted grade and class numbers with
                        // 年级 and 班. An empty or absent classIdOne is stored as 0.
                        if (data.get("gradeCodeOne") != null) {
                            SpUtils.putStringValue(sp, "teacherSchoolNameOne", data.get("teacherSchoolNameOne"));
                            SpUtils.putStringValue(sp, "gradeOne", data.get("gradeCodeOne"));
                            String gradeCode = GradeClassUtils.gradeNum2Hans(data.get("gradeCodeOne"));
                            String classCode = GradeClassUtils.classNum2Hans(data.get("classCodeOne"));
                            SpUtils.putStringValue(sp, "classnameOne", gradeCode + "年级" + classCode + "班");
                            SpUtils.putStringValue(sp, "volumeOne", data.get("textVolumeOne"));
                            if (TextUtils.isEmpty(data.get("classIdOne"))) {
                                SpUtils.putStringValue(sp, "classIdOne", "0");
                            } else {
                                SpUtils.putStringValue(sp, "classIdOne", data.get("classIdOne"));
                            }
                        }
                        // The second slot is stored only when its grade, class, volume and id keys
                        // are all non-null.
                        if (data.get("gradeCodeTwo") != null && data.get("gradeCodeTwo") != null && data.get("classCodeTwo") != null && data.get("textVolumeTwo") != null && data.get("classIdTwo") != null) {
                            SpUtils.putStringValue(sp, "teacherSchoolNameTwo", data.get("teacherSchoolNameTwo"));
                            SpUtils.putStringValue(sp, "gradeTwo", data.get("gradeCodeTwo"));
                            String gradeCode = GradeClassUtils.gradeNum2Hans(data.get("gradeCodeTwo"));
                            String classCode = GradeClassUtils.classNum2Hans(data.get("classCodeTwo"));
                            SpUtils.putStringValue(sp, "classnameTwo", gradeCode + "年级" + classCode + "班");
                            SpUtils.putStringValue(sp, "volumeTwo", data.get("textVolumeTwo"));
                            if (TextUtils.isEmpty(data.get("classIdTwo"))) {
                                SpUtils.putStringValue(sp, "classIdTwo", "0");
                            } else {
                                SpUtils.putStringValue(sp, "classIdTwo", data.get("classIdTwo"));
                            }
                        }
                        // The new avatar name is compared with the one saved by an earlier
                        // successful download.
                        imgHeadNew = data.get("avatar");
                        imgHeadOld = sp.getString("avatar", "");
                        localHeadImgPath = Environment.getExternalStorageDirectory() + "/Android/data/" + getApplicationInfo().packageName + "/files/head.jpg";
                        // 对比头像
                        if (!imgHeadNew.isEmpty() && !imgHeadOld.equals(imgHeadNew)) {
                            getHeadImg(localHeadImgPath, imgHeadNew);
                            stopProgress();
                        }
                        stopProgress();
                        // JuniorActivity opens and this screen finishes whether or not a download
                        // was started; this branch does not wait for the download callback.
                        Intent intent = new Intent(BindCodeActivity.this, JuniorActivity.class);
                        startActivity(intent);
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
            public void failed(int code) {
                switch (code) {
                    case 3003:
                        stopProgress();
                        break;
                    // 4010 takes no action, so neither stopProgress nor requestCode runs for it.
                    case 4010:

                        break;
                    default:
                        requestCode(code);
                        break;
                }
            }
        });
    }

    /**
     * Static, so shared by every instance of this activity. Set in getUserInfo and read back in
     * getHeadImg's success callback.
     */
    private static String imgHeadNew;
    private static String imgHeadOld;
    private static String localHeadImgPath;

    /**
     * 获取头像
     */
    public void getHeadImg(String localPath, String imgName) {
        // The file name is appended to DOWNHEADIMG to form the download address. On 3001 the name
        // and local path are saved, so the next comparison in getUserInfo skips an unchanged
        // avatar.
        Dao.getDownFile(BindCodeActivity.this, RequestAddress.DOWNHEADIMG + imgName, localPath, new BaseCallBack() {
            @Override
            public void success(Object response, int code) {
                switch (code) {
                    case 3001:
                        SpUtils.putStringValue(sp, "avatar", imgHeadNew);
                        SpUtils.putStringValue(sp, "avatarLocal", localHeadImgPath);
                        stopProgress();
                        break;
                    case 3002:
                        requestFaile((JSONObject) response);
                        break;
                    default:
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
}
