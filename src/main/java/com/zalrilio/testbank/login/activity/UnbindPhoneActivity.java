/*
 * Displays the text from the launching intent's "msg" extra and offers three actions: close, open
 * the bind screen, or send a rebind request. The rebind request posts the intent's phone, unionId,
 * captcha and login type to the URL_SNS address. On code 3001 it fetches the extended user
 * profile, copies its fields into the "config" preferences and downloads a changed avatar. It then
 * opens JuniorActivity and finishes. Progress is shown before the first request and stopped in the
 * callbacks. The three static fields carry avatar values from getUserInfo into getHeadImg's
 * callback.
 */
package com.zalrilio.testbank.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrilio.testbank.R;
import com.zalrilio.testbank.StartApp;
import com.zalrilio.testbank.base.activity.BaseActivity;
import com.zalrilio.testbank.config.RequestAddress;
import com.zalrilio.testbank.question.activity.JuniorActivity;
import com.zalrilio.testbank.utils.SpUtils;
import com.zalrilio.testbank.utils.SystemUtils;
import com.zalrilio.testbank.utils.aes.AesException;
import com.zalrilio.testbank.utils.data.GradeClassUtils;
import com.zalrilio.testbank.utils.net.ApiMethod;
import com.zalrilio.testbank.utils.net.BaseCallBack;
import com.zalrilio.testbank.utils.net.Dao;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 第三方手机号已被绑定
 */

public class UnbindPhoneActivity extends BaseActivity implements View.OnClickListener {
    private TextView mContentTv;
    private Button mBindBtn;
    private TextView mUnbindTv;//直接换绑
    /**
     * Tapping this layout hides the keyboard and closes only this screen.
     */
    private RelativeLayout mCancerRl;

    /**
     * These five values come from the launching intent's extras in initData and stay null when an
     * extra is absent; sendCode sends every one of them except mMsg.
     */
    private String mMsg;
    private String mPhone;
    private String mUnionId;
    /**
     * Login type "3" selects the first success toast in sendCode; any other value, including null,
     * selects the second.
     */
    private String mLoinType;
    private String mCaptcha;
    /**
     * Static, so shared by every instance: getUserInfo sets all three, and getHeadImg's success
     * callback reads imgHeadNew and localHeadImgPath from here rather than from its parameters.
     */
    private static String imgHeadNew;
    private static String imgHeadOld;
    private static String localHeadImgPath;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unbind);
        // Order matters: initView must find the views before initData attaches listeners to them,
        // and initData must read mMsg before init displays it.
        initView();
        initData();
        init();
    }

    private void init() {
        mContentTv.setText(mMsg);
    }

    private void initData() {
        mMsg = getIntent().getStringExtra("msg");
        mPhone = getIntent().getStringExtra("phone");
        mUnionId = getIntent().getStringExtra("unionId");
        mLoinType = getIntent().getStringExtra("loginType");
        mCaptcha = getIntent().getStringExtra("captcha");

        mBindBtn.setOnClickListener(this);
        mUnbindTv.setOnClickListener(this);
        mCancerRl.setOnClickListener(this);
    }

    private void initView() {
        mContentTv = (TextView) findViewById(R.id.content_tv);
        mBindBtn = (Button) findViewById(R.id.bind_btn);
        mUnbindTv = (TextView) findViewById(R.id.unbind_btn);
        mCancerRl = (RelativeLayout) findViewById(R.id.rl_cancer);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_cancer:
                SystemUtils.hideKeyboard(UnbindPhoneActivity.this);
                this.finish();
                break;
            case R.id.bind_btn:
                // Opens the bind screen without finishing this one; the extra key here is
                // "unionid" in lowercase, unlike the "unionId" key this screen reads.
                Intent intent = new Intent(this, BindPhoneActivity.class);
                intent.putExtra("unionid", mUnionId);
                intent.putExtra("loginType", mLoinType);
                startActivity(intent);
                break;
            case R.id.unbind_btn:
                sendCode();
                break;
        }
    }

    /**
     * Shows progress, then posts the stored values through Dao.getLogin. The device token goes in
     * as "secret", and ctype and bindIgnore are both fixed at "1".
     */
    private void sendCode() {
        showProgress();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("username", mPhone);
        params.put("unionid", mUnionId);
        params.put("ctype", "1");
        params.put("secret", StartApp.deviceToken);
        params.put("captcha", mCaptcha);
        params.put("loginType", mLoinType);
        params.put("bindIgnore", "1");
        try {
            Dao.getLogin(UnbindPhoneActivity.this, ApiMethod.HANDLE_POST, R.string.URL_SNS, params, new BaseCallBack() {
                @Override
                public void success(Object response, int what) {
                    // Code 3001 shows the toast chosen by mLoinType and chains into getUserInfo;
                    // code 3002 casts the response to a JSONObject for requestFaile. Progress is
                    // stopped after the switch whatever the code.
                    switch (what) {
                        case 3001:
                            if (TextUtils.equals(mLoinType, "3")) {
                                Toast.makeText(UnbindPhoneActivity.this, "微信更换成功", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(UnbindPhoneActivity.this, "QQ更换成功", Toast.LENGTH_SHORT).show();
                            }
                            getUserInfo();
                            break;
                        case 3002:
                            JSONObject jsonObject = (JSONObject) response;
                            requestFaile(jsonObject);
                            break;
                    }
                    stopProgress();
                }

                @Override
                public void failed(int what) {
                    // Code 3003 only clears the progress indicator; every other code is handed to
                    // requestCode.
                    switch (what) {
                        case 3003:
                            stopProgress();
                            break;
                        default:
                            requestCode(what);
                            break;
                    }
                }
            });
        } catch (AesException e) {
            // Dao.getLogin declares AesException; here it is only logged.
            e.printStackTrace();
        }
    }

    /**
     * 获取用户信息
     */
    private void getUserInfo() {
        // Assigns the inherited sp field to the private "config" file; getHeadImg's callback
        // writes through the same field, so it relies on this assignment happening first.
        sp = this.getSharedPreferences(
                "config", MODE_PRIVATE);
        // Requests the EXTEND address with request code 4002 and no parameters.
        Dao.getData(UnbindPhoneActivity.this,
                4002,
                RequestAddress.EXTEND, null,
                new BaseCallBack() {
                    @Override
                    public void success(Object response, int what) {
                        switch (what) {
                            case 3001:
                                @SuppressWarnings("unchecked")
                                HashMap<String, String> map = (HashMap<String, String>) response;
                                // The parts are joined without separators, so province "A", city
                                // "B" and district "C" give "ABC"; a missing part appears as the
                                // text "null".
                                String address = map.get("province") + map.get("city") + map.get("district");
                                SpUtils.putStringValue(sp, "sex", map.get("sex"));
                                SpUtils.putStringValue(sp, "score", map.get("points"));
                                SpUtils.putStringValue(sp, "city", map.get("city"));
                                SpUtils.putStringValue(sp, "userName",
                                        map.get("nickname"));
                                SpUtils.putStringValue(sp, "mobile", map.get("mobile"));
                                SpUtils.putStringValue(sp, "is_perfrect", map.get("integrity"));
                                SpUtils.putStringValue(sp, "province", map.get("province"));
                                SpUtils.putStringValue(sp, "district", map.get("district"));
                                SpUtils.putStringValue(sp, "password",
                                        map.get("password"));
                                SpUtils.putStringValue(sp, "active", map.get("active"));
                                SpUtils.putStringValue(sp, "address", address);
                                SpUtils.putStringValue(sp, "userId", map.get("uid"));
                                SpUtils.putStringValue(sp, "school", map.get("school"));
                                // The first class block is stored only when gradeCodeOne is
                                // present. Its class name is built as the grade text, then 年级,
                                // then the class text, then 班.
                                if (map.get("gradeCodeOne") != null) {
                                    SpUtils.putStringValue(sp, "teacherSchoolNameOne", map.get("teacherSchoolNameOne"));
                                    SpUtils.putStringValue(sp, "gradeOne", map.get("gradeCodeOne"));
                                    String grade = GradeClassUtils.gradeNum2Hans(map.get("gradeCodeOne"));
                                    String classNum = GradeClassUtils.classNum2Hans(map.get("classCodeOne"));
                                    SpUtils.putStringValue(sp, "classnameOne",
                                            "" + grade + "年级" + classNum + "班");
                                    SpUtils.putStringValue(sp, "volumeOne", map.get("textVolumeOne"));
                                    // TextUtils.isEmpty treats both null and "" as empty, so
                                    // either case is stored as "0".
                                    if (TextUtils.isEmpty(map.get("classIdOne"))) {
                                        SpUtils.putStringValue(sp, "classIdOne", "0");
                                    } else {
                                        SpUtils.putStringValue(sp, "classIdOne", map.get("classIdOne"));
                                    }
                                }
                                // The second class block is stored only when its grade, class,
                                // volume and class id values are all non-null;
                                // teacherSchoolNameTwo is not checked.
                                if (map.get("gradeCodeTwo") != null && map.get("gradeCodeTwo") != null && map.get("classCodeTwo") != null && map.get("textVolumeTwo") != null && map.get("classIdTwo") != null) {
                                    SpUtils.putStringValue(sp, "teacherSchoolNameTwo", map.get("teacherSchoolNameTwo"));
                                    SpUtils.putStringValue(sp, "gradeTwo", map.get("gradeCodeTwo"));
                                    String grade = GradeClassUtils.gradeNum2Hans(map.get("gradeCodeTwo"));
                                    String classNum = GradeClassUtils.classNum2Hans(map.get("classCodeTwo"));
                                    SpUtils.putStringValue(sp, "classnameTwo",
                                            "" + grade + "年级" + classNum + "班");
                                    SpUtils.putStringValue(sp, "volumeTwo", map.get("textVolumeTwo"));
                                    // The guard above already excludes null, so only an empty
                                    // classIdTwo reaches the "0" branch.
                                    if (TextUtils.isEmpty(map.get("classIdTwo"))) {
                                        SpUtils.putStringValue(sp, "classIdTwo", "0");
                                    } else {
                                        SpUtils.putStringValue(sp, "classIdTwo", map.get("classIdTwo"));
                                    }
                                }
                                // The saved avatar name is read before any download. The stored
                                // "avatar" changes only in getHeadImg's success branch, so a
                                // failed download keeps the old name and the next profile fetch
                                // tries again.
                                imgHeadNew = map.get("avatar");
                                imgHeadOld = sp.getString("avatar", "");
                                localHeadImgPath = Environment.getExternalStorageDirectory()
                                        + "/Android/data/"
                                        + getApplicationInfo().packageName
                                        + "/files/head.jpg";
                                // A download starts only when the server returns a non-empty
                                // avatar that differs from the stored one; the code below does not
                                // wait for its callback.
                                if (!imgHeadNew.isEmpty() && !imgHeadOld.equals(imgHeadNew)) {
                                    getHeadImg(localHeadImgPath, imgHeadNew);
                                    stopProgress();
                                }
                                stopProgress();
                                // Whether or not a download started, this path opens
                                // JuniorActivity and closes this screen.
                                Intent intent=new Intent(UnbindPhoneActivity.this,JuniorActivity.class);
                                startActivity(intent);
                                finish();
                                break;
                            case 3002:
                                JSONObject jsonObject = (JSONObject) response;
                                requestFaile(jsonObject);
                                break;
                        }
                    }

                    @Override
                    public void failed(int what) {
                        switch (what) {
                            case 3003:
                                stopProgress();
                                break;
                            // Code 4010 is ignored, with no toast and no change to progress.
                            case 4010:
                                break;
                            default:
                                requestCode(what);
                                break;
                        }
                    }
                });
    }

    /**
     * Downloads from DOWNHEADIMG plus the avatar name into localImgPath. On code 3001 it records
     * the new avatar name and the local path in sp, so the next comparison in getUserInfo finds
     * them equal.
     */
    public void getHeadImg(final String localImgPath, String newImg) {
        Dao.getDownFile(this, RequestAddress.DOWNHEADIMG + newImg,
                localImgPath, new BaseCallBack() {

                    @Override
                    public void success(Object response, int what) {
                        switch (what) {
                            case 3001:
                                SpUtils.putStringValue(sp, "avatar", imgHeadNew);
                                SpUtils.putStringValue(sp, "avatarLocal",
                                        localHeadImgPath);
                                stopProgress();
                                break;
                            case 3002:
                                JSONObject jsonObject = (JSONObject) response;
                                requestFaile(jsonObject);
                                break;
                        }
                    }

                    @Override
                    public void failed(int what) {
                        switch (what) {
                            case 3003:
                                stopProgress();
                                break;
                            default:
                                requestCode(what);
                                break;
                        }
                    }
                });
    }
}
