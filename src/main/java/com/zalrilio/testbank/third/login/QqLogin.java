/*
 * Runs QQ third-party login and then loads the user's profile. login records the activity, lets
 * init create the "config" preferences and the Tencent instance, and starts the SDK login. Each
 * SDK callback is turned into a message on sHandler. A success message calls sendToServer, which
 * posts openid, access token and pf to the backend. Server code "0" leads to getUserInfo, which
 * writes profile and class fields into preferences, may start an avatar download, and then opens
 * JuniorActivity; code "1" opens phone binding instead. All state is static and shared, so
 * mContext must be set by login before init or any callback runs.
 */
package com.zalrilio.testbank.third.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.zalrilio.testbank.StartApp;
import com.zalrilio.testbank.base.activity.BaseActivity;
import com.zalrilio.testbank.config.RequestAddress;
import com.zalrilio.testbank.login.activity.BindPhoneActivity;
import com.zalrilio.testbank.question.activity.JuniorActivity;
import com.zalrilio.testbank.utils.SpUtils;
import com.zalrilio.testbank.utils.data.GradeClassUtils;
import com.zalrilio.testbank.utils.net.BaseCallBack;
import com.zalrilio.testbank.utils.net.Dao;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class QqLogin {

    private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    private static final String QQ_SCOPE = "get_simple_userinfo";
    /**
     * Preference keys that saveValue writes the QQ token, expiry and openid under.
     */
    private static final String QQ_OPENID = "qq_openId";
    private static final String QQ_TOKEN = "qq_token";
    private static final String QQ_EXPIRES = "qq_expires";
    /**
     * Message of the exception that login throws when no Tencent instance could be created.
     */
    private static final String ERROR_INIT_TENCENT_WITH_NULL = "Tencent configuration can not be initialized with null";

    /**
     * Created once by init and reused by later logins; initOpenidAndToken applies the token and
     * openid to it.
     */
    private static Tencent sTencent;
    /**
     * Replaced on every login call and read by init, the handler and every network callback, so
     * they all act on the activity that started the most recent login.
     */
    private static BaseActivity mContext;
    /**
     * Private "config" preferences, opened once in init from the first login activity; the profile
     * fields from getUserInfo are stored here.
     */
    private static SharedPreferences sharedPreferences;
    /**
     * The what codes posted by QqLoginListener and dispatched by sHandler.
     */
    private static final int HANDLER_SUCCESSFUL = 0;
    private static final int HANDLER_ERROR = 1;
    private static final int HANDLER_CANCEL = 2;

    /**
     * Carry avatar data from getUserInfo to the success callback of getHeadImg, which stores them
     * in preferences.
     */
    private static String imgHeadNew;
    private static String imgHeadOld;
    private static String localHeadImgPath;

    /**
     * Receives the posted messages, so server and UI work runs in handleMessage rather than
     * directly inside the SDK callback.
     */
    private static Handler sHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_SUCCESSFUL:
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    sendToServer(jsonObject);
                    break;
                case HANDLER_ERROR:
                    UiError error = (UiError) msg.obj;
                    // Error and cancel only show a long toast on the current activity, and nothing
                    // is retried.
                    Toast.makeText(mContext, "QQ登陆错误，请重新登陆！", Toast.LENGTH_LONG).show();
                    break;
                case HANDLER_CANCEL:
                    Toast.makeText(mContext, "已取消了QQ第三方登陆！", Toast.LENGTH_LONG).show();
                    break;
            }
        }

    };

    /**
     * Builds the login parameters from the SDK's JSON and posts them with request code 4009 to the
     * QQ login address; the callback decides whether to load the profile or ask for phone binding.
     */
    private static void sendToServer(JSONObject jsonObject) {
        HashMap<String, String> params = new HashMap<>();
        try {
            params.put("openid", jsonObject.getString("openid"));
            params.put("openKey", jsonObject.getString("access_token"));
            params.put("pf", jsonObject.getString("pf"));
            params.put("ctype", "1");
            params.put("secret", StartApp.deviceToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // When the device token is empty a fetch is started, but "secret" above already holds the
        // current value.
        if (TextUtils.isEmpty(StartApp.deviceToken)) {
            StartApp.getInstance().getDeviceToken();
        }
        Dao.getData(mContext, 4009, RequestAddress.QQ_LOGIN, params, new BaseCallBack() {
            @Override
            public void success(Object result, int requestCode) {
                switch (requestCode) {
                    case 3001:
                        HashMap<String, String> map = (HashMap<String, String>) result;
                        // "0" continues to profile loading, "1" opens BindPhoneActivity with the
                        // server's msg as unionid and loginType "4", and any other code does
                        // nothing.
                        if (TextUtils.equals(map.get("code"), "0")) {
                            getUserInfo();
                        } else if (TextUtils.equals(map.get("code"), "1")) {
                            Intent intent = new Intent(mContext, BindPhoneActivity.class);
                            intent.putExtra("unionid", map.get("msg"));
                            intent.putExtra("loginType", "4");
                            mContext.startActivity(intent);
                        }
                        break;
                    // For 3002 the result is handed over as a JSONObject rather than a map.
                    case 3002:
                        BaseActivity act = (BaseActivity) mContext;
                        act.requestFaile((JSONObject) result);
                        break;
                }
            }

            @Override
            public void failed(int requestCode) {
                // 3003 only stops the progress indicator; every other code is passed to the
                // activity's requestCode handler.
                switch (requestCode) {
                    case 3003://数据请求失败
                        BaseActivity act = (BaseActivity) mContext;
                        act.stopProgress();
                        break;
                    default:
                        BaseActivity bac = (BaseActivity) mContext;
                        bac.requestCode(requestCode);
                        break;
                }
            }
        });
    }

    /**
     * Static-only class; it is never instantiated.
     */
    private QqLogin() {
    }

    /**
     * Creates the preferences and the Tencent instance only when they are still null. mContext
     * must already be set, so calling this before login throws a NullPointerException. Later calls
     * from another activity keep the first instances.
     */
    public static void init() {

        if (sharedPreferences == null) {
            sharedPreferences = mContext.getSharedPreferences("config", Context.MODE_PRIVATE);
        }

        if (sTencent == null) {
            sTencent = Tencent.createInstance(QQ_APP_ID, mContext);
        }
    }

    /**
     * Starts the SDK login on the given activity, which also becomes the target of every later
     * toast, network call and activity start.
     */
    public static void login(BaseActivity context) {

        mContext = context;

        init();

        // The parent doComplete posts the success message first; the token and openid are then
        // applied to sTencent.
        IUiListener qqLoginListener = new QqLoginListener() {
            @Override
            protected void doComplete(JSONObject jsonObject) {
                super.doComplete(jsonObject);
                initOpenidAndToken(jsonObject);
            }
        };

        // Reached when Tencent.createInstance returned null.
        if (sTencent == null) {
            throw new IllegalArgumentException(ERROR_INIT_TENCENT_WITH_NULL);
        }

        sTencent.login(mContext, QQ_SCOPE, qqLoginListener);
    }

    /**
     * Forwards only request codes 11101 and 10102 to the SDK. A completed result posts the success
     * message and applies the token the same way login's listener does.
     */
    public static void onActivityResultData(int requestCode, int resultCode, Intent data) {
        if (requestCode == 11101 || requestCode == 10102) {
            Tencent.onActivityResultData(requestCode, resultCode, data, new QqLoginListener() {
                @Override
                public void onComplete(Object o) {
                    super.onComplete(o);
                    initOpenidAndToken((JSONObject) o);
                }

                // These empty overrides mean errors and cancels arriving here post no message, so
                // no toast is shown.
                @Override
                public void onError(UiError uiError) {
                }

                @Override
                public void onCancel() {
                }
            });
        }
    }

    /**
     * Applies the token and openid only when all three fields are non-empty. A missing key throws
     * JSONException inside the try, which is caught, so nothing is applied.
     */
    private static void initOpenidAndToken(JSONObject jsonObject) {
        try {
            String token = jsonObject.getString("access_token");
            String expires = jsonObject.getString("expires_in");
            String openId = jsonObject.getString("openid");
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires) && !TextUtils.isEmpty(openId)) {
                sTencent.setAccessToken(token, expires);
                sTencent.setOpenId(openId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void saveValue(String token, String expires, String openId) {
        SpUtils.putStringValue(sharedPreferences, QQ_TOKEN, token);
        SpUtils.putStringValue(sharedPreferences, QQ_EXPIRES, expires);
        SpUtils.putStringValue(sharedPreferences, QQ_OPENID, openId);
    }

    private static void updateUserInfo() {
        UserInfo info = new UserInfo(mContext, sTencent.getQQToken());
        info.getUserInfo(new QqLoginListener());
    }

    /**
     * Requests the profile with code 4002 and, for a 3001 result, copies the fields into
     * preferences, updates the avatar if needed and opens JuniorActivity.
     */
    private static void getUserInfo() {
        // 请求个人信息
        Dao.getData(mContext, 4002, RequestAddress.EXTEND, null, new BaseCallBack() {

            @Override
            public void success(Object result, int msgCode) {
                switch (msgCode) {
                    case 3001:
                        HashMap<String, String> map = (HashMap<String, String>) result;
                        // Plain string concatenation, so a missing part becomes the text "null";
                        // for example, province "A", city "B" and no district give "ABnull".
                        String address = map.get("province")
                                + map.get("city")
                                + map.get("district");

                        SpUtils.putStringValue(sharedPreferences, "sex",
                                map.get("sex"));
                        SpUtils.putStringValue(sharedPreferences, "score",
                                map.get("points"));
                        SpUtils.putStringValue(sharedPreferences, "city",
                                map.get("city"));
                        SpUtils.putStringValue(sharedPreferences, "userName",
                                map.get("nickname"));
                        SpUtils.putStringValue(sharedPreferences, "mobile",
                                map.get("mobile"));// 手机号码
                        SpUtils.putStringValue(sharedPreferences, "is_perfrect",
                                map.get("integrity"));// 信息完整度
                        SpUtils.putStringValue(sharedPreferences, "province",
                                map.get("province"));
                        SpUtils.putStringValue(sharedPreferences, "district",
                                map.get("district"));
                        SpUtils.putStringValue(sharedPreferences, "password",
                                map.get("password"));
                        SpUtils.putStringValue(sharedPreferences, "address",
                                address);// 地址
                        SpUtils.putStringValue(sharedPreferences, "userId",
                                map.get("uid"));// 用户id
                        SpUtils.putStringValue(sharedPreferences, "school",
                                map.get("school"));// 学校校验码


                        // The first class is stored only when gradeCodeOne is present. Its display
                        // name joins the converted grade and class numbers with the 年级 and 班
                        // suffixes.
                        if (map.get("gradeCodeOne") != null) {
                            SpUtils.putStringValue(sharedPreferences,
                                    "teacherSchoolNameOne",
                                    map.get("teacherSchoolNameOne"));// 第一班级老师所在的学校名称
                            SpUtils.putStringValue(sharedPreferences, "gradeOne",
                                    map.get("gradeCodeOne"));// 第一班级年级
                            String gradeOne = GradeClassUtils.gradeNum2Hans(map
                                    .get("gradeCodeOne"));
                            String classnameOne = GradeClassUtils.classNum2Hans(map
                                    .get("classCodeOne"));
                            SpUtils.putStringValue(sharedPreferences, "classnameOne",
                                    gradeOne + "年级" + classnameOne + "班");// 第一班级--名称
                            SpUtils.putStringValue(sharedPreferences, "volumeOne",
                                    map.get("textVolumeOne"));// 第一班级教材
                            // An empty or missing class id is stored as "0".
                            if (TextUtils.isEmpty(map.get("classIdOne"))) {
                                SpUtils.putStringValue(sharedPreferences,
                                        "classIdOne", "0");// 第一班级编号
                            } else {
                                SpUtils.putStringValue(sharedPreferences,
                                        "classIdOne", map.get("classIdOne"));
                            }

                        }

                        // The second class needs the grade, class code, volume and class id all
                        // present; its teacher school name is not checked.
                        if (map.get("gradeCodeTwo") != null
                                && map.get("gradeCodeTwo") != null
                                && map.get("classCodeTwo") != null
                                && map.get("textVolumeTwo") != null
                                && map.get("classIdTwo") != null) {
                            SpUtils.putStringValue(sharedPreferences,
                                    "teacherSchoolNameTwo",
                                    map.get("teacherSchoolNameTwo"));// 第二班级老师所在的学校名称
                            SpUtils.putStringValue(sharedPreferences, "gradeTwo",
                                    map.get("gradeCodeTwo"));// 第二班级年级
                            String gradeTwo = GradeClassUtils.gradeNum2Hans(map
                                    .get("gradeCodeTwo"));
                            String classnameTwo = GradeClassUtils.classNum2Hans(map
                                    .get("classCodeTwo"));
                            SpUtils.putStringValue(sharedPreferences, "classnameTwo",
                                    gradeTwo + "年级" + classnameTwo + "班");// 第二班级--名称
                            SpUtils.putStringValue(sharedPreferences, "volumeTwo",
                                    map.get("textVolumeTwo"));// 第二班级教材
                            if (TextUtils.isEmpty(map.get("classIdTwo"))) {
                                SpUtils.putStringValue(sharedPreferences,
                                        "classIdTwo", "0");// 第二班级编号
                            } else {
                                SpUtils.putStringValue(sharedPreferences,
                                        "classIdTwo", map.get("classIdTwo"));// 第二班级编号
                            }
                        }

                        // The server avatar is compared with the one saved by the last successful
                        // download; the local copy always goes to head.jpg under the app's
                        // external files directory.
                        imgHeadNew = map.get("avatar");// 服务器头像地址
                        imgHeadOld = sharedPreferences.getString("avatar", "");// 本地头像地址
                        localHeadImgPath = Environment.getExternalStorageDirectory()
                                + "/Android/data/"
                                + mContext.getApplicationInfo().packageName
                                + "/files/head.jpg";
                        // 比较新老头像地址，若新地址为空或者与老地址相同则不进行图片下载操作，否则进行图片下载并存储新头像地址
                        if (!TextUtils.isEmpty(imgHeadNew) && !imgHeadOld.equals(imgHeadNew)) {
                            // Because "avatar" is stored only in the download's success callback,
                            // a failed download leaves the old value, and the next profile load
                            // tries again.
                            getHeadImg(localHeadImgPath, imgHeadNew);
                            BaseActivity bat = (BaseActivity) mContext;
                            bat.stopProgress();

                        }

                        // Every 3001 result ends here, whether or not an avatar download was
                        // started.
                        BaseActivity bac = (BaseActivity) mContext;
                        bac.stopProgress();
                        Intent intent1 = new Intent(mContext, JuniorActivity.class);
                        mContext.startActivity(intent1);
                        break;
                    case 3002:
                        ((BaseActivity) mContext)
                                .requestFaile((JSONObject)result);
                        break;
                }
            }

            @Override
            public void failed(int requestCode) {

                switch (requestCode) {
                    case 3003:
                        BaseActivity bac = (BaseActivity) mContext;
                        bac.stopProgress();
                        break;
                    // Code 4010 is ignored: no progress stop and no error handling.
                    case 4010:

                        break;

                    default:
                        BaseActivity at = (BaseActivity) mContext;
                        at.requestCode(requestCode);
                        break;
                }
            }
        });
    }

    /**
     * Downloads DOWNHEADIMG plus imgName to localPath. On success it stores the static imgHeadNew
     * and localHeadImgPath, not its arguments, so the stored values match the file only when it is
     * called with those same values, as getUserInfo does.
     */
    public static void getHeadImg(String localPath, String imgName) {
        Dao.getDownFile(mContext, RequestAddress.DOWNHEADIMG + imgName, localPath,
                new BaseCallBack() {

                    @Override
                    public void success(Object result, int msgCode) {
                        switch (msgCode) {
                            case 3001:
                                SpUtils.putStringValue(sharedPreferences, "avatar", imgHeadNew);// 存储新头像地址
                                SpUtils
                                        .putStringValue(sharedPreferences, "avatarLocal",
                                                localHeadImgPath);// 存储头像到本地位置
                                BaseActivity bao = (BaseActivity) mContext;
                                bao.stopProgress();
                                break;
                            case 3002:
                                ((BaseActivity) mContext)
                                        .requestFaile((JSONObject)result);
                                break;


                        }
                    }

                    @Override
                    public void failed(int requestCode) {
                        switch (requestCode) {
                            case 3003:
                                BaseActivity bac = (BaseActivity) mContext;
                                bac.stopProgress();
                                break;
                            default:
                                BaseActivity bat=(BaseActivity) mContext;
                                bat.requestCode(requestCode);
                                break;
                        }
                    }

                });
    }

    /**
     * Adapts SDK callbacks into sHandler messages. Subclasses override doComplete or onComplete to
     * add token handling after the message is posted.
     */
    private static class QqLoginListener implements IUiListener {

        @Override
        public void onComplete(Object o) {
            // Assumes the SDK's completion object is a JSONObject; any other type throws
            // ClassCastException.
            doComplete((JSONObject) o);
        }

        protected void doComplete(JSONObject jsonObject) {
            Message msg = new Message();
            msg.what = HANDLER_SUCCESSFUL;
            msg.obj = jsonObject;
            sHandler.sendMessage(msg);
        }

        @Override
        public void onError(UiError uiError) {
            Message msg = new Message();
            msg.what = HANDLER_ERROR;
            msg.obj = uiError;
            sHandler.sendMessage(msg);
        }

        @Override
        public void onCancel() {
            Message msg = new Message();
            msg.what = HANDLER_CANCEL;
            sHandler.sendMessage(msg);
        }
    }

}
