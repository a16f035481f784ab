/*
 * Signs a user in with a mobile number and password and, on success, caches the user's profile and
 * class details in preferences before opening JuniorActivity. onClick sends taps to login(), to
 * the QQ or WeChat sign-in helpers, or to the forgot-password, code-login and registration
 * screens. Those screens get a prefilled number chosen from mLoginResultEnum. login() validates
 * the input, blanks the previous user's class keys, then chains two requests: the login call and,
 * once it succeeds, a profile request whose map reply fills the cache. A changed avatar name
 * starts getHeadImg, whose download callback records the new avatar only after the file arrives.
 */
package com.zalrilio.testbank.login.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalrilio.testbank.R;
import com.zalrilio.testbank.StartApp;
import com.zalrilio.testbank.base.activity.BaseActivity;
import com.zalrilio.testbank.config.RequestAddress;
import com.zalrilio.testbank.login.entity.LoginResultEnum;
import com.zalrilio.testbank.question.activity.JuniorActivity;
import com.zalrilio.testbank.third.login.LoginCenter;
import com.zalrilio.testbank.third.login.QqLogin;
import com.zalrilio.testbank.utils.SpUtils;
import com.zalrilio.testbank.utils.StrUtil;
import com.zalrilio.testbank.utils.aes.AesException;
import com.zalrilio.testbank.utils.data.GradeClassUtils;
import com.zalrilio.testbank.utils.net.BaseCallBack;
import com.zalrilio.testbank.utils.net.Dao;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/*
 *密码登录
 */
public class PasswordLoginActivity extends BaseActivity implements View.OnClickListener{
    private EditText mEtUser;
    private EditText mEtPasswd;
    private Button mTvUnable;
    private ImageView mQqImage;
    private ImageView mWechatImage;
    private Button mLoginBtn;
    private PopupWindow popupWindow;
    private Intent mIntent;
    private TextView mForgetTv;
    private TextView tv_code_login;
    /**
     * Holds the outcome of the latest login reply. onCreate sets it to NORMAL, and reply codes 104
     * and 105 set it to INVALID_USER or INVALID_PASSWORD. onClick reads it to pick the number each
     * secondary screen receives.
     */
    private LoginResultEnum mLoginResultEnum;
    /**
     * Kept in fields because the asynchronous callbacks in login() read them after the request
     * returns, to store the login name and the password.
     */
    private String loginName;
    private String pwd;
    private SharedPreferences mSp;
    /**
     * These hold the avatar name from the profile reply, the name recorded at the previous login,
     * and the download path. They are fields so that getHeadImg's callback can persist imgHeadNew
     * and localHeadImgPath once the file has arrived.
     */
    private String imgHeadNew;
    private String imgHeadOld;
    private String localHeadImgPath ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_login);
        mSp=getSharedPreferences("config",MODE_PRIVATE);
        // Starting from NORMAL means every secondary screen gets the typed number before any login
        // attempt.
        mLoginResultEnum =LoginResultEnum.LOGIN_RESULT_NORMAL;

        initView();
        initClick();
    }

    private void initView() {
        mEtUser = (EditText) findViewById(R.id.et_user);
        mEtPasswd = (EditText) findViewById(R.id.et_passwd);

        // Prefills the number saved under "login" by the last successful sign-in, or nothing on
        // first use.
        mEtUser.setText(sp.getString("login",""));
        mTvUnable = (Button) findViewById(R.id.tv_unable);
        mQqImage = (ImageView) findViewById(R.id.qq_img);
        mWechatImage = (ImageView) findViewById(R.id.wechat_img);
        mLoginBtn = (Button) findViewById(R.id.login_btn);
        mForgetTv = (TextView) findViewById(R.id.forget_pw_tv);
        tv_code_login=(TextView) findViewById(R.id.tv_code_login);
    }

    /**
     * All six controls share this activity as their listener, so onClick tells them apart by view
     * id.
     */
    private void initClick() {
        mTvUnable.setOnClickListener(this);
        mWechatImage.setOnClickListener(this);
        mQqImage.setOnClickListener(this);
        mLoginBtn.setOnClickListener(this);
        mForgetTv.setOnClickListener(this);
        tv_code_login.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.forget_pw_tv:
                //跳转至忘记密码页面
                mIntent=new Intent (this, ForgetPasswordActivity.class);
                // After a 104 reply (INVALID_USER), the forgot-password screen gets an empty
                // number. After a 105 reply, or before any attempt, it gets whatever is typed.
                switch (mLoginResultEnum){
                    case LOGIN_RESULT_INVALID_PASSWORD:
                        mIntent.putExtra("phoneNumber",mEtUser.getText().toString());
                        break;
                    case LOGIN_RESULT_INVALID_USER:
                        mIntent.putExtra("phoneNumber","");
                        break;
                    case LOGIN_RESULT_NORMAL:
                        mIntent.putExtra("phoneNumber",mEtUser.getText().toString());
                        break;
                }
                startActivity(mIntent);
                break;
            case R.id.tv_code_login:
                //跳转至验证码登录
                mIntent=new Intent (this, AuthCodeLoginActivity.class);
                // Every state hands over the typed number here, so the switch never changes the
                // extra. The result of request code 100 comes back through onActivityResult.
                switch (mLoginResultEnum){
                    case LOGIN_RESULT_INVALID_PASSWORD:
                        mIntent.putExtra("phoneNumber",mEtUser.getText().toString());
                        break;
                    case LOGIN_RESULT_INVALID_USER:
                        mIntent.putExtra("phoneNumber",mEtUser.getText().toString());
                        break;
                    case LOGIN_RESULT_NORMAL:
                        mIntent.putExtra("phoneNumber",mEtUser.getText().toString());
                        break;
                }
                startActivityForResult(mIntent,100);
                break;
            case R.id.login_btn:
                login();
                break;
                case R.id.tv_unable:
                mIntent=new Intent (this, RegisterMobileActivity.class);
                // This mirrors the forgot-password choice: after an invalid-password reply,
                // registration starts with an empty number, and otherwise with the typed one.
                switch (mLoginResultEnum){
                    case LOGIN_RESULT_INVALID_PASSWORD:
                        mIntent.putExtra("phoneNumber","");
                        break;
                    case LOGIN_RESULT_INVALID_USER:
                        mIntent.putExtra("phoneNumber",mEtUser.getText().toString());
                        break;
                    case LOGIN_RESULT_NORMAL:
                        mIntent.putExtra("phoneNumber",mEtUser.getText().toString());
                        break;
                }
                startActivity(mIntent);
                break;
            case R.id.qq_img:
                // Third-party sign-in is delegated to LoginCenter, and onActivityResult forwards
                // activity results to QqLogin.
                LoginCenter.QQLogin(this);
                break;
            case R.id.wechat_img:
                LoginCenter.weChatLogin(this);
                break;
            default:
                  break;
      }
    }
    /**
     * 使用密码登录
     */
    private void login() {
        // The checks run in a fixed order: empty number, number format via StrUtil.isMobileNo,
        // then empty password. Each failure stops with a toast. Both inputs are trimmed first, so
        // a password made only of spaces counts as empty.
        final HashMap<String, String> params = new HashMap<String, String>();
        loginName = mEtUser.getText().toString().trim();
        pwd = mEtPasswd.getText().toString().trim();
        if (TextUtils.isEmpty(loginName)) {
            showToast("请输入手机号码");
            return;
        }
         if (!StrUtil.isMobileNo(loginName)) {
            showToast("手机号码格式错误");
            return;
        } else if (TextUtils.isEmpty(pwd)) {
            showToast("请输入密码");
            return;
        }

        //清除上次登录用户的班级信息
        SpUtils.putStringValue(sp,"classIdOne","");
        // Blanking these keys before the request matters because the profile handler writes first-
        // or second-class values only when the matching fields are present. Without it, an account
        // with no classes would keep the previous user's class entries.
        SpUtils.putStringValue(sp,"classnameOne","");
        SpUtils.putStringValue(sp,"volumeOne","");
        SpUtils.putStringValue(sp,"classIdTwo","");
        SpUtils.putStringValue(sp,"volumeTwo","");
        SpUtils.putStringValue(sp,"classnameTwo","");

        // Without a device token the request is not sent. A token fetch starts and the user is
        // told to retry, so login takes another tap once a token exists.
        if(TextUtils.isEmpty(StartApp.deviceToken)){
            startApp.getDeviceToken();
            showToast("网络繁忙，请稍后再试!");
        }else{
            showProgress();
            params.put("username", loginName);
            params.put("password", pwd);
            params.put("ctype", "1");
            // The device token travels as "secret", and ctype is always the constant "1".
            params.put("secret", StartApp.deviceToken);

            try {
                // If Dao.getLogin throws AesException, it happens before any callback runs, and
                // the exception is only logged.
                Dao.getLogin(this, R.string.URL_LOGIN, params, new BaseCallBack() {

                    @Override
                    public void success(Object response, int code) {
                        switch (code) {
                            case 3001://登录成功
                                // The name is saved here, before the profile request, so the next
                                // visit prefills it even if the profile request then fails.
                                SpUtils.putStringValue(sp, "login", loginName);
                                StartApp.getInstance().setLogin(true);

                                // The profile request is nested in the login success callback, so
                                // it runs only after the server accepted the credentials. Its 3001
                                // reply is read as a string map.
                                Dao.getData(PasswordLoginActivity.this, 4002, RequestAddress.EXTEND, null, new BaseCallBack() {

                                    @SuppressWarnings("unchecked")
                                    @Override
                                    public void success(Object response, int code) {
                                        switch (code) {
                                            case 3001:
                                                HashMap<String, String> data = (HashMap<String, String>) response;

                                                // The parts are joined with no separator: "A" + "B"
                                                // + "C" gives "ABC". A missing part is appended as
                                                // the text "null" by Java string concatenation.
                                                String address = data.get("province") + data.get("city") + data.get("district");

                                                SpUtils.putStringValue(sp, "loginPassword", pwd);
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


                                                // Only gradeCodeOne is tested; the other first-class
                                                // fields are not checked. An empty or missing
                                                // classIdOne is stored as "0".
                                                if (data.get("gradeCodeOne") != null) {
                                                    SpUtils.putStringValue(sp, "teacherSchoolNameOne", data.get("teacherSchoolNameOne"));
                                                    SpUtils.putStringValue(sp, "gradeOne", data.get("gradeCodeOne"));

                                                    // GradeClassUtils turns the grade and class numbers
                                                    // into text. The stored class name is the grade
                                                    // text, then "年级", then the class text, then "班".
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

                                                // The second class is stored only when its grade,
                                                // class, volume and class id are all non-null.
                                                // Otherwise the blanks written before the request
                                                // stay.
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


                                                //更新头像
                                                imgHeadNew=data.get("avatar");//当前登录的头像名称
                                                imgHeadOld =sp.getString("avatar", "");//上次登录的头像名称
                                                localHeadImgPath =Environment.getExternalStorageDirectory()+"/Android/data/"+getApplicationInfo().packageName+"/files/head.jpg";//本地保存头像路径

                                                // A download starts only when the reply names an
                                                // avatar that differs from the one recorded at the
                                                // last login. For example, old "a.jpg" with new
                                                // "b.jpg" downloads, while new "a.jpg" does not.
                                                if(!imgHeadNew.isEmpty()&&!imgHeadOld.equals(imgHeadNew)){
                                                    //保存最新头像到本地
                                                        getHeadImg(localHeadImgPath, imgHeadNew);
                                                        stopProgress();
                                                    }
                                                    stopProgress();
                                                    //跳转到首页
                                                    Intent intent = new Intent(PasswordLoginActivity.this, JuniorActivity.class);
                                                    // Navigation does not wait for the avatar download,
                                                    // and finish() removes this screen from the back
                                                    // stack.
                                                    startActivity(intent);
                                                    finish();
                                                break;
                                            case 3002:
                                                // A 3002 reply carries a JSON body, which
                                                // requestFaile handles.
                                                requestFaile((JSONObject) response);
                                                break;
                                        }
                                    }

                                    @Override
                                    public void failed(int code) {
                                        // Code 3003 just stops the progress display, 4010 is
                                        // ignored, and any other code goes to requestCode.
                                        switch (code) {
                                            case 3003:
                                                stopProgress();
                                                break;
                                            case 4010:

                                                break;
                                            default:
                                                requestCode(code);
                                                break;
                                        }
                                    }

                                });
                                break;
                            case 3002:
                                // Inside a 3002 reply, the JSON "code" field decides the outcome.
                                // Code 102 shows its own toast and leaves the state unchanged.
                                // Codes 104 and 105 record the outcome for the secondary screens,
                                // then call requestFaile. Anything else goes straight to
                                // requestFaile.
                                JSONObject object = (JSONObject) response;
                                try {
                                    switch (object.getInt("code")) {
                                        case 102:
                                            showToast("该账号没有设置密码，请在用其他登录方式登录!");
                                            stopProgress();
                                            break;
                                        case 104:
                                            mLoginResultEnum = LoginResultEnum.LOGIN_RESULT_INVALID_USER;
                                            requestFaile((JSONObject) response);
                                            break;
                                        case 105:
                                            mLoginResultEnum = LoginResultEnum.LOGIN_RESULT_INVALID_PASSWORD;
                                            requestFaile((JSONObject) response);
                                            break;
                                        default:
                                            requestFaile((JSONObject) response);
                                    }
                                } catch (JSONException e) {
                                    // If the body has no integer "code", the exception is only
                                    // logged.
                                    e.printStackTrace();
                                }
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
            } catch (AesException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Restores full window opacity and removes the dim flag before dismissing. Setting popupWindow
     * to null makes later calls do nothing until a new popup is assigned.
     */
    private void dismissPop() {
        //使popmenu消失时，屏幕恢复不透明
        if (popupWindow != null && popupWindow.isShowing()) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.alpha = 1.0f;
            getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            getWindow().setAttributes(params);
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // QqLogin sees every result first, including request code 100 from the code-login screen,
        // and then the base class handles it.
        QqLogin.onActivityResultData(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    //下载头像
    public void getHeadImg(String localPath,String imgName){
        // The download address is RequestAddress.DOWNHEADIMG with the file name appended, and the
        // file is written to localPath.
        Dao.getDownFile(this, RequestAddress.DOWNHEADIMG+imgName, localPath, new BaseCallBack() {

            @Override
            public void success(Object response, int code) {
                switch (code) {
                    case 3001:
                        // The avatar name and local path are recorded only on a 3001 download
                        // reply. A failed download leaves the old name in place, so the next login
                        // tries again.
                        SpUtils.putStringValue(sp, "avatar", imgHeadNew);
                        SpUtils.putStringValue(sp, "avatarLocal", localHeadImgPath);

                        stopProgress();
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
}
