/*
 * Signs a user in with a mobile number and a verification code requested for that number. Tapping
 * the code button checks the number, starts mTimer and calls mobileto; tapping the login button
 * runs login, which validates the input, clears the saved class data and posts the credentials. A
 * 3001 login result chains into getUserInfo, which copies the returned profile into the "config"
 * preferences, may start getHeadImg when the server's avatar name differs from the stored one, and
 * then opens JuniorActivity and finishes. Every callback reads and writes through the sp field
 * opened in onCreate.
 */
package com.zalrilio.testbank.login.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrilio.testbank.R;
import com.zalrilio.testbank.StartApp;
import com.zalrilio.testbank.base.activity.BaseActivity;
import com.zalrilio.testbank.config.RequestAddress;
import com.zalrilio.testbank.question.activity.JuniorActivity;
import com.zalrilio.testbank.third.login.QqLogin;
import com.zalrilio.testbank.utils.MyCountTimer;
import com.zalrilio.testbank.utils.SpUtils;
import com.zalrilio.testbank.utils.StrUtil;
import com.zalrilio.testbank.utils.UserBehavior.UserBehaviorAspect;
import com.zalrilio.testbank.utils.aes.AesException;
import com.zalrilio.testbank.utils.data.GradeClassUtils;
import com.zalrilio.testbank.utils.net.BaseCallBack;
import com.zalrilio.testbank.utils.net.Dao;

import java.util.ArrayList;
import java.util.HashMap;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.json.JSONObject;

/**
 * One onClick method handles every clickable view and dispatches on the view id, so each listener
 * set in initclick leads back to it.
 */
public class AuthCodeLoginActivity extends BaseActivity implements View.OnClickListener {

    // 用户行为统计：onDestroy 执行时的连接点
    private static final JoinPoint.StaticPart onDestroyPart = makeOnDestroyPart();

    private EditText etUser;
    private EditText etPasswd;
    private Button mCodeBtn;
    private Button mLoginRegistBtn;
    private RelativeLayout rl_cancer;
    private TextView mTvService;
    private ImageView mWechatImage, mQqImage;

    /**
     * Created in initView only after the text watcher is attached, so the watcher's null check
     * keeps the code button unclickable for any text change that happens before the timer exists.
     */
    private MyCountTimer mTimer;
    /**
     * Kept as fields because the asynchronous callbacks read them later: the 3001 branch of login
     * stores loginName, and getUserInfo saves pwd under "loginPassword".
     */
    private String loginName;
    private String pwd;
    private SharedPreferences sp;
    private String loaclSaveDir;
    private TextView tvNew;
    private String imgHeadNew;//新头像
    private String imgHeadOld;//原有头像
    /**
     * Set in getUserInfo and read again in getHeadImg's success callback, which stores it under
     * "avatarLocal".
     */
    private String localHeadImgPath;//下载至本地的路径
    private Intent mIntent;
    private TextView tvUnable;

    /**
     * Static, so a single list is shared by every instance and outlives any one activity.
     */
    public static ArrayList<ArrayList<String>> resounsePaths = new ArrayList<ArrayList<String>>();


    /**
     * Builds the static join point that describes the execution of onDestroy, once at class load,
     * so that onDestroy can hand it to UserBehaviorAspect.
     */
    private static JoinPoint.StaticPart makeOnDestroyPart() {
        Factory factory = new Factory("AuthCodeLoginActivity.java", AuthCodeLoginActivity.class);
        return factory.makeSJP("method-execution",
                factory.makeMethodSig("4", "onDestroy", "com.zalrilio.testbank.login.activity.AuthCodeLoginActivity",
                        "", "", "", "void"), 219);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_code_login);

        // The same private "config" file is written by login, getUserInfo and getHeadImg.
        sp = getSharedPreferences("config", MODE_PRIVATE);
        // initView must run first, because initclick attaches listeners to the view fields that
        // initView assigns.
        initView();
        initclick();
    }


    private void initView() {
        etUser = ((EditText) findViewById(R.id.et_user));
        etPasswd = ((EditText) findViewById(R.id.et_passwd));

        mCodeBtn = (Button) findViewById(R.id.bt_code);
        mTvService = (TextView) findViewById(R.id.tv_service);//服务协议
        mLoginRegistBtn = (Button) findViewById(R.id.login_rigest_tv);//登录注册
        rl_cancer = (RelativeLayout) findViewById(R.id.rl_cancer);//取消

        etUser.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String number = etUser.getText().toString().trim();
                // The button is clickable only for an 11-character trimmed number, a non-null
                // mTimer and a false isTink(); for example, typing the tenth digit leaves it
                // unclickable, and the eleventh enables it. Inner spaces count toward the length,
                // because trim removes only leading and trailing whitespace.
                if (TextUtils.isEmpty(number) || number.length() != 11 || mTimer == null || mTimer.isTink()) {
                    mCodeBtn.setClickable(false);
                } else {
                    mCodeBtn.setClickable(true);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // The code button is handed to the timer, so the timer and the watcher above both act on
        // mCodeBtn.
        mTimer = new MyCountTimer(this, 31000L, 1000L, mCodeBtn, "重新发送", "再次发送");

        String phonenumber = getIntent().getStringExtra("phoneNumber");
        // setText fires the watcher, and mTimer already exists at this point, so a prefilled
        // 11-character number can make the code button clickable at once.
        etUser.setText(phonenumber);

    }

    private void initclick() {
        mTvService.setOnClickListener(this);
        mCodeBtn.setOnClickListener(this);
        mLoginRegistBtn.setOnClickListener(this);
        rl_cancer.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_cancer://取消
                finish();
                break;

            case R.id.bt_code://验证码
                String tel = etUser.getText().toString().trim();
                // An invalid number shows a toast and returns before mTimer starts, so no request
                // is sent and the timer stays idle.
                if (!StrUtil.isMobileNo(tel)) {
                    showToast("请输入正确的手机号码!");
                    return;
                }
                // The timer starts before the request goes out, so it runs whatever the outcome of
                // mobileto is.
                mTimer.start();
                mobileto();
                break;

            case R.id.tv_service://协议

                Intent intent = new Intent(this, AgreementActivity.class);
                startActivity(intent);
                break;

            case R.id.login_rigest_tv://登录
                login();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Each activity result is passed to QqLogin first and only then to the superclass.
        QqLogin.onActivityResultData(requestCode, resultCode, data);

        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onDestroy() {
        // The join point is created before the try block, so the finally clause can report it even
        // if super.onDestroy or the timer cancel throws.
        JoinPoint point = Factory.makeJP(onDestroyPart, this, this);
        try {
            super.onDestroy();
            if (mTimer != null) {
                mTimer.cancel();
            }
        } finally {
            UserBehaviorAspect.aspectOf().onTerminate(point);
        }
    }


    /**
     * The checks run in a fixed order (number format, non-empty code, device token), and stored
     * data is cleared and progress shown only after all three pass.
     */
    private void login() {
        HashMap<String, String> params = new HashMap<>();
        loginName = etUser.getText().toString().trim();
        pwd = etPasswd.getText().toString().trim();
        if (!StrUtil.isMobileNo(loginName)) {
            Toast.makeText(AuthCodeLoginActivity.this, "手机号格式不正确!", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            Toast.makeText(AuthCodeLoginActivity.this, "验证码不能为空!", Toast.LENGTH_SHORT).show();
            return;
        }

        // Without a device token, it asks startApp to fetch one and returns; the user has to tap
        // login again once the token is available.
        if (TextUtils.isEmpty(StartApp.deviceToken)) {
            startApp.getDeviceToken();
            showToast("网络繁忙，请稍后再试!");
            return;
        }

        // 清空保存的年级和班级的数据
        SpUtils.putStringValue(sp, "classIdOne", "");
        SpUtils.putStringValue(sp, "classnameOne", "");
        SpUtils.putStringValue(sp, "volumeOne", "");

        // Both the One and Two sets are cleared because getUserInfo rewrites a set only when that
        // set's fields are present; otherwise values from the previous account would stay.
        SpUtils.putStringValue(sp, "classIdTwo", "");
        SpUtils.putStringValue(sp, "volumeTwo", "");
        SpUtils.putStringValue(sp, "classnameTwo", "");

        // The progress shown here is not stopped by the 3001 branch below; it stays up until the
        // getUserInfo request finishes.
        showProgress();
        params.put("username", loginName);
        params.put("captcha", pwd);
        params.put("ctype", "1");
        // The device token travels in the "secret" field next to the typed code in "captcha".
        params.put("secret", StartApp.deviceToken);

        // An AesException from getLogin is only printed, so no callback runs for that attempt.
        try {
            /*请求登录*/
            Dao.getLogin(this, R.string.URL_CODELOGIN, params, new BaseCallBack() {
                @Override
                public void success(Object object, int what) {
                    switch (what) {
                        case 3001:
                            // On 3001 the number is saved under "login" and the app is marked as
                            // logged in before the profile request starts.
                            SpUtils.putStringValue(sp, "login", loginName);
                            StartApp.getInstance().setLogin(true);
                            // 获取账号信息
                            getUserInfo();
                            break;
                        case 3002:
                            requestFaile((JSONObject) object);
                            break;
                    }
                }

                @Override
                public void failed(int what) {
                    switch (what) {
                        // 3003 only dismisses the progress dialog; every other failure code goes
                        // to requestCode.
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
            e.printStackTrace();
        }
    }


    /*
     * 获取手机验证码
     */
    private void mobileto() {
        showProgress();
        HashMap<String, String> map = new HashMap<String, String>();
        // The number is read again from etUser instead of being passed in; on the onClick path
        // this is the same text that isMobileNo has just accepted.
        String tel = etUser.getText().toString().trim();
        map.put("mobile", tel);
        Dao.getData(this, 4006, R.string.URL_CODE, map, new BaseCallBack() {
            @Override
            public void success(Object object, int what) {
                switch (what) {
                    // Only the 3001 branch stops the progress here; 3002 goes to requestFaile, and
                    // every failure goes to requestCode.
                    case 3001:
                        stopProgress();
                        Toast.makeText(AuthCodeLoginActivity.this, "验证码已发送！", Toast.LENGTH_SHORT).show();
                        break;
                    case 3002:
                        requestFaile((JSONObject) object);
                        break;
                }
            }

            @Override
            public void failed(int what) {
                requestCode(what);
            }
        });
    }


    /**
     * 请求用户信息
     */
    private void getUserInfo() {
        // It sends no parameters and relies on the login state that the preceding login call
        // established.
        Dao.getData(this, 4002, RequestAddress.EXTEND, null, new BaseCallBack() {
            @Override
            public void success(Object arg0, int what) {
                switch (what) {
                    case 3001:
                        HashMap<String, String> map = (HashMap<String, String>) arg0;

                        String str_province = map.get("province");
                        String str_city = map.get("city");
                        String str_district = map.get("district");

                        // Java string concatenation turns a missing part into the text "null", so
                        // a null city gives the province followed by "null" and then the district.
                        String str_address = str_province + str_city + str_district;

                        // pwd is the verification code typed into etPasswd, stored separately from
                        // the server's "password" value saved below.
                        SpUtils.putStringValue(sp, "loginPassword", pwd);
                        SpUtils.putStringValue(sp, "sex", map.get("sex"));
                        SpUtils.putStringValue(sp, "score", map.get("points"));
                        SpUtils.putStringValue(sp, "city", map.get("city"));

                        SpUtils.putStringValue(sp, "userName", map.get("nickname"));
                        SpUtils.putStringValue(sp, "mobile", map.get("mobile"));
                        // Several server fields are saved under different key names, "integrity"
                        // as "is_perfrect" and "points" as "score", and readers of "config" must
                        // use these stored names.
                        SpUtils.putStringValue(sp, "is_perfrect", map.get("integrity"));

                        SpUtils.putStringValue(sp, "province", map.get("province"));
                        SpUtils.putStringValue(sp, "district", map.get("district"));

                        SpUtils.putStringValue(sp, "password", map.get("password"));
                        SpUtils.putStringValue(sp, "active", map.get("active"));
                        SpUtils.putStringValue(sp, "address", str_address);
                        SpUtils.putStringValue(sp, "userId", map.get("uid"));
                        SpUtils.putStringValue(sp, "school", map.get("school"));

                        /********************* 年级 ********************/
                        //年级班级
                        if (map.get("gradeCodeOne") != null) {
                            //老师学校名称
                            SpUtils.putStringValue(sp, "teacherSchoolNameOne", map.get("teacherSchoolNameOne"));
                            // Set One is written whenever gradeCodeOne is non-null; classnameOne
                            // combines the GradeClassUtils results as grade + "年级" + class + "班",
                            // so results G and C give "G年级C班".
                            SpUtils.putStringValue(sp, "gradeOne", map.get("gradeCodeOne"));
                            String gradeCode = GradeClassUtils.gradeNum2Hans(map.get("gradeCodeOne"));
                            String classCode = GradeClassUtils.classNum2Hans(map.get("classCodeOne"));
                            SpUtils.putStringValue(sp, "classnameOne", gradeCode + "年级" + classCode + "班");
                            //课本
                            SpUtils.putStringValue(sp, "volumeOne", map.get("textVolumeOne"));
                            //班级id
                            if (TextUtils.isEmpty(map.get("classIdOne"))) {
                                // TextUtils.isEmpty is true for both null and "", so a missing or
                                // empty class id is stored as "0".
                                SpUtils.putStringValue(sp, "classIdOne", "0");
                            } else {
                                SpUtils.putStringValue(sp, "classIdOne", map.get("classIdOne"));
                            }
                        }

                        if (map.get("gradeCodeTwo") != null &&
                                map.get("gradeCodeTwo") != null &&
                                map.get("classCodeTwo") != null &&
                                map.get("textVolumeTwo") != null &&
                                map.get("classIdTwo") != null) {
                            //老师学校名称
                            SpUtils.putStringValue(sp, "teacherSchoolNameTwo", map.get("teacherSchoolNameTwo"));
                            // Set Two is written only when gradeCodeTwo, classCodeTwo,
                            // textVolumeTwo and classIdTwo are all non-null, a stricter test than
                            // set One's.
                            SpUtils.putStringValue(sp, "gradeTwo", map.get("gradeCodeTwo"));
                            String gradeCode = GradeClassUtils.gradeNum2Hans(map.get("gradeCodeTwo"));
                            String classCode = GradeClassUtils.classNum2Hans(map.get("classCodeTwo"));
                            SpUtils.putStringValue(sp, "classnameTwo", gradeCode + "年级" + classCode + "班");
                            //课本
                            SpUtils.putStringValue(sp, "volumeTwo", map.get("textVolumeTwo"));
                            //班级id
                            if (TextUtils.isEmpty(map.get("classIdTwo"))) {
                                // Because the guard above has already ruled out null, this branch
                                // is reached only for an empty classIdTwo string.
                                SpUtils.putStringValue(sp, "classIdTwo", "0");
                            } else {
                                SpUtils.putStringValue(sp, "classIdTwo", map.get("classIdTwo"));
                            }
                        }


                        /********************* 保存后台的头像地址 ********************/
                        imgHeadNew = map.get("avatar");//获取后台头像名称
                        // Defaults to "", so on a first login any non-empty server avatar name
                        // counts as changed.
                        imgHeadOld = sp.getString("avatar", "");//获取存于本地的上一次存储的头像名称
                        // The file is always named head.jpg, so each download overwrites the
                        // previous local avatar.
                        localHeadImgPath = Environment.getExternalStorageDirectory() + "/" +
                                "Android/data/" + getApplicationInfo().packageName +
                                "/files" + "/" + "head.jpg";


                        /********************* 处理头像，有变化则下载 ********************/
                        if (!imgHeadNew.isEmpty() && !imgHeadOld.equals(imgHeadNew)) {
                            //执行下载命令
                            getHeadImg(localHeadImgPath, imgHeadNew);
                            // Reached only when the server name is non-empty and differs from the
                            // stored one; for example, stored "a.jpg" and server "b.jpg" starts a
                            // download, while equal names skip it. The download runs alongside the
                            // navigation that follows.
                            stopProgress();
                        }
                        stopProgress();
                        // finish removes this screen from the back stack, so returning from
                        // JuniorActivity does not come back to the login form.
                        Intent intent = new Intent(AuthCodeLoginActivity.this, JuniorActivity.class);
                        startActivity(intent);
                        finish();
                        break;

                    case 3002:
                        requestFaile((JSONObject) arg0);
                        break;
                }

            }

            @Override
            public void failed(int what) {

                switch (what) {
                    // 3003 only dismisses the progress; 4010 is ignored here; other codes go to
                    // requestCode.
                    case 3003:
                        //取消网络请求的加载框
                        stopProgress();
                        break;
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
     * 下载图片的请求
     *
     * @param path    下载到本地的路径
     * @param imgName 从后台下载图片的图片名称
     */
    public void getHeadImg(final String path, final String imgName) {
        // The URL is DOWNHEADIMG with the image name appended, and the file is written to the
        // given path.
        Dao.getDownFile(AuthCodeLoginActivity.this, RequestAddress.DOWNHEADIMG + imgName,
                path, new BaseCallBack() {

                    @Override
                    public void success(Object object, int what) {
                        switch (what) {
                            case 3001:
                                //下载图片成功，头像保存本地
                                SpUtils.putStringValue(sp, "avatar", imgHeadNew);
                                SpUtils.putStringValue(sp, "avatarLocal", localHeadImgPath);
                                //取消网络请求的加载框
                                stopProgress();
                                break;
                            case 3002:
                                requestFaile((JSONObject) object);
                                break;
                        }
                    }

                    @Override
                    public void failed(int what) {
                        switch (what) {
                            // 3003 only dismisses the progress; every other failure code is
                            // handled by requestCode, as in the other requests.
                            case 3003:
                                //取消网络请求的加载框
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
