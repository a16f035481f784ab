/*
 * Runs the app's start screen. Once the activity is the task root, it shows the splash layout and
 * runs a version check. Based on the result, it either offers an update or restores the saved
 * session and logs in, or it sends the user to the welcome or password login screen. The version
 * check starts either 5 seconds after onResume or on an EventBus event of type 115, and the
 * isDeviceIdRegister flag lets only the first of these run it. Network calls go through Dao with a
 * BaseCallBack, where state 3001 is success and 3002 is failure, and most paths end by starting
 * the next activity and finishing this one. Update downloads run in DownloadService, and a
 * downloaded APK is handed to the installer only if its package name and signatures match the
 * installed app.
 */
package com.zalrilio.testbank.login.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrilio.testbank.CommonConfig;
import com.zalrilio.testbank.R;
import com.zalrilio.testbank.StartApp;
import com.zalrilio.testbank.base.activity.BaseActivity;
import com.zalrilio.testbank.config.RequestAddress;
import com.zalrilio.testbank.data.DataProvider;
import com.zalrilio.testbank.event.ActivityEvent;
import com.zalrilio.testbank.personal.entity.VipStatusEntity;
import com.zalrilio.testbank.personal.service.DownloadService;
import com.zalrilio.testbank.question.activity.JuniorActivity;
import com.zalrilio.testbank.utils.ConstUtils;
import com.zalrilio.testbank.utils.FileUtils;
import com.zalrilio.testbank.utils.PopupWindowUtils;
import com.zalrilio.testbank.utils.QrProgressDialog;
import com.zalrilio.testbank.utils.UserBehavior.UserBehaviorAspect;
import com.zalrilio.testbank.utils.Utils;
import com.zalrilio.testbank.utils.aes.AESCryptManager;
import com.zalrilio.testbank.utils.aes.AesException;
import com.zalrilio.testbank.utils.data.ContextUtils;
import com.zalrilio.testbank.utils.data.GradeClassUtils;
import com.zalrilio.testbank.utils.net.BaseCallBack;
import com.zalrilio.testbank.utils.net.Dao;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 启动页面
 */
public class SplashActivity extends BaseActivity {
    // onDestroy 执行点，用于用户行为统计
    private static final JoinPoint.StaticPart ON_DESTROY_JOIN_POINT = createOnDestroyJoinPoint();
    /**
     * Root view of the splash layout, set in onCreate; splashAnim animates this view, so every
     * path that calls splashAnim relies on it being set.
     */
    private View view;
    private Animation animation;
    /**
     * The update popup that is currently shown, or null when there is none; dismissPop sets it
     * back to null after closing it.
     */
    private PopupWindow popupWindow;
    /**
     * Assigned in onCreate only on the task-root path; the callbacks in this class build their
     * Intents and Toasts from it.
     */
    private static Context mContext;
    private ProgressBar pbLoading;
    /**
     * Guard that lets version() run once per activity instance, whichever comes first: the delayed
     * runnable or event type 115.
     */
    private boolean isDeviceIdRegister;
    /**
     * getUserInfo sets imgHeadNew and localHeadImgPath before calling getHeadImg, and the download
     * callback reads them back from these fields.
     */
    private String imgHeadNew, imgHeadOld, localHeadImgPath, loaclSaveDir;
    private boolean isRun = false;

    /**
     * Builds the static description of onDestroy as a join point; onDestroy wraps it with
     * Factory.makeJP and hands it to UserBehaviorAspect.
     */
    private static JoinPoint.StaticPart createOnDestroyJoinPoint() {
        Factory factory = new Factory("SplashActivity.java", SplashActivity.class);
        return factory.makeSJP("method-execution",
                factory.makeMethodSig("4", "onDestroy", "com.zalrilio.testbank.login.activity.SplashActivity", "", "",
                        "", "void"), 266);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 非任务栈根页面时直接关闭
        if (!isTaskRoot()) {
            finish();
        } else {
            mContext = this;
            view = View.inflate(this, R.layout.activity_splash, null);
            setContentView(view);
            // Registering here lets onEvent receive ActivityEvent messages for download progress,
            // failure, the finished file and type 115; onDestroy unregisters it.
            EventBus.getDefault().register(this);
            pbLoading = (ProgressBar) findViewById(R.id.pb_loading);
            FileUtils.deleteOutFile();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume. Repeated calls only post more delayed runnables, and the
        // isDeviceIdRegister flag lets just the first one call version().
        handlerVersion();
    }

    /**
     * Logs in with the username and password saved in preferences, then hands off to getUserInfo
     * on success or to the password login screen otherwise.
     */
    private void login() {
        HashMap<String, String> map = new HashMap<String, String>();
        String spLoginName = ContextUtils.getString("login", "");
        String spPwd = ContextUtils.getString("loginPassword", "");
        // Both saved values must be non-empty; if either is missing, no request is sent and the
        // user goes straight to PasswordLoginActivity.
        if (!TextUtils.isEmpty(spLoginName) && !TextUtils.isEmpty(spPwd)) {
            showProgress();
            map.put("username", spLoginName);
            map.put("password", spPwd);
            map.put("ctype", "1");
            // The secret is StartApp.deviceToken as it stands at the moment of the call.
            map.put("secret", StartApp.deviceToken);
            try {
                Dao.getLogin(mContext, R.string.URL_LOGIN, map, new BaseCallBack() {
                    @Override
                    public void success(Object value, int state) {
                        switch (state) {
                            case 3001:// 成功
                                stopProgress();
                                // The session is marked as logged in before the profile is
                                // fetched, and getUserInfo then decides which screen opens.
                                StartApp.getInstance().setLogin(true);
                                // 若成功登录，获取用户信息
                                getUserInfo();
                                break;
                            case 3002:// 失败
                                Intent intent = new Intent(mContext, PasswordLoginActivity.class);
                                startActivity(intent);
                                finish();
                                break;
                        }
                    }

                    @Override
                    public void failed(int errCode) {
                        // Error 3003 skips requestCode, but every failure still ends on the
                        // password login screen.
                        if (errCode != 3003) {
                            requestCode(errCode);
                        }
                        Intent intent = new Intent(mContext, PasswordLoginActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
            } catch (AesException e) {
                // An AesException is only printed; no screen is started on this path.
                e.printStackTrace();
            }
        } else {
            stopProgress();
            // 若未登录，进入登录界面
            Intent intent = new Intent(mContext, PasswordLoginActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * 获取广告页面数据
     */
    private void getAdvertData() {
        // Requests position 1 for the configured channel. State 3001 opens JuniorActivity, 3002
        // passes the JSON reply to requestFaile, and error 3003 only stops the progress.
        try {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("position", "1");
            map.put("product", CommonConfig.SP_CHANNEL);
            Dao.getData(mContext, 4001, RequestAddress.ACTIVE, map,
                    new BaseCallBack() {
                        @Override
                        public void success(Object value, int state) {
                            switch (state) {
                                case 3001:// 成功
                                    @SuppressWarnings("unchecked")
                                    HashMap<String, String> map = (HashMap<String, String>) value;
                                    Intent intent = new Intent(mContext, JuniorActivity.class);
                                    startActivity(intent);
                                    finish();
                                    break;
                                case 3002:// 失败
                                    requestFaile((JSONObject) value);
                                    break;
                            }
                        }

                        @Override
                        public void failed(int errorCode) {
                            switch (errorCode) {
                                case 3003:
                                    stopProgress();
                                    break;
                                default:
                                    requestCode(errorCode);
                                    break;
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取Vip状态
     */
    public void getVipStatus() {
        // Sends an empty parameter map. On state 3001 the entity's vip flag, end time and day
        // count are stored in preferences; any other state changes nothing.
        try {
            HashMap<String, String> mapParams = new HashMap<>();
            Dao.getData(mContext, 4002, RequestAddress.VIP_STATUS, mapParams,
                    new BaseCallBack() {
                        @Override
                        public void success(Object value, int state) {
                            switch (state) {
                                case 3001: {
                                    VipStatusEntity vipStatusEntity = (VipStatusEntity) value;
                                    // String.valueOf stores numbers as text, for example a days
                                    // value of 30 is saved as "30".
                                    ContextUtils.putValue("vip", String.valueOf(vipStatusEntity.vip));
                                    String endTime = vipStatusEntity.endTime;
                                    ContextUtils.putValue("vipEndTime", endTime);
                                    ContextUtils.putValue("vipDays", String.valueOf(vipStatusEntity.days));
                                    break;
                                }
                            }
                        }

                        @Override
                        public void failed(int errorCode) {
                            switch (errorCode) {
                                case 3003:
                                    stopProgress();
                                    break;
                                default:
                                    requestCode(errorCode);
                                    break;
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // The join point is created before teardown, so the finally block reports the page close
        // to UserBehaviorAspect even if super.onDestroy or unregister throws.
        JoinPoint point = Factory.makeJP(ON_DESTROY_JOIN_POINT, this, this);
        try {
            super.onDestroy();
            EventBus.getDefault().unregister(this);
        } finally {
            // 用户行为统计：页面关闭
            UserBehaviorAspect.aspectOf().onTerminate(point);
        }
    }

    private void stopDownLoadService() {
        // Called after both download failure (type 1) and completion (type 4), so the service is
        // stopped once its result is handled.
        Intent intent = new Intent(this, DownloadService.class);
        stopService(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final ActivityEvent event) {
        switch (event.eventType) {
            // Type 1 shows a toast, stops progress and the service, then continues startup through
            // splashAnim, so a failed download still leads to login or the welcome screen.
            case 1:
                showToast("下载失败");
                stopProgress();
                stopDownLoadService();
                splashAnim();
                break;
            case 5:
                // Type 5 carries the download progress in event.data and shows a progress dialog
                // before posting to QrProgressDialog's handler.
                showProgress("版本更新中……", false);
                Runnable mRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // Each update is sent as message 0 with a 1-second delay; for example,
                        // data 42 produces the text 版本更新中…42%.
                        Message m = QrProgressDialog.mHandler.obtainMessage();
                        m.what = 0;
                        m.obj = "版本更新中…" + event.data + "%";
                        QrProgressDialog.mHandler.sendMessageDelayed(m, 1000);
                        // The text only matches when event.data renders as 100, and only then is
                        // is_downloading reset to false.
                        if (m.obj.equals("版本更新中…100%")) {
                            ContextUtils.putValue("is_downloading", "false");
                        }
                    }
                };
                QrProgressDialog.mHandler.post(mRunnable);
                break;
            case 4:
                // Type 4 carries the downloaded File in event.data; installApk checks it before
                // any install starts.
                stopProgress();
                // 安装下载的新版本
                installApk((File) event.data);
                stopDownLoadService();
                break;
            case 115:
                // Type 115 starts the version check unless the 5-second timer has already done so.
                if (!isDeviceIdRegister) {
                    isDeviceIdRegister = true;
                    version();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 安装下载的新版本
     *
     * @param file
     */
    @SuppressLint("NewApi")
    private void installApk(File file) {
        // A null file and a file that fails the signature check both take the failure path. A
        // rejected file is deleted first, and startup resumes through splashAnim.
        if (file == null || !isSignedLikeThisApp(file)) {
            if (file != null) {
                file.delete();
            }
            showToast("下载失败");
            splashAnim();
            return;
        }
        Intent intent = new Intent();
        // The VIEW action with the APK MIME type hands the file to the system package installer in
        // a new task.
        intent.setAction("android.intent.action.VIEW");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory("android.intent.category.DEFAULT");
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        startActivity(intent);
        // splashAnim runs right after the installer is launched, so this screen keeps moving
        // toward login or welcome while the install prompt is shown.
        splashAnim();
    }

    /**
     * 校验下载的安装包与当前应用包名及签名一致
     */
    @SuppressWarnings("deprecation")
    private boolean isSignedLikeThisApp(File file) {
        PackageManager pm = getPackageManager();
        // Reads the package name and signatures from the archive without installing it; a null
        // result means the file could not be parsed as a package.
        PackageInfo archiveInfo = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archiveInfo == null || !getPackageName().equals(archiveInfo.packageName)
                || archiveInfo.signatures == null || archiveInfo.signatures.length == 0) {
            return false;
        }
        try {
            PackageInfo installedInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (installedInfo.signatures == null || installedInfo.signatures.length == 0) {
                return false;
            }
            // Both signature arrays become sets, so order and duplicates are ignored; for example,
            // installed {A} and archive {A} match, while archive {A, B} does not.
            return new HashSet<>(Arrays.asList(installedInfo.signatures))
                    .equals(new HashSet<>(Arrays.asList(archiveInfo.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            // If the app's own package info cannot be read, this counts as a mismatch and the file
            // is rejected.
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 获取版本信息
     */
    private void version() {
        HashMap<String, String> map = new HashMap<String, String>();
        String pkgName = getPackageName();
        map.put("packageName", pkgName);
        // When StartApp.deviceToken is empty, the device id from ConstUtils is sent in its place.
        map.put("deviceToken", TextUtils.isEmpty(StartApp.deviceToken) ? ConstUtils.getDeviceId(this) : StartApp.deviceToken);
        map.put("appChannel", CommonConfig.SP_CHANNEL);
        map.put("type", "1");
        PackageManager pm = getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(pkgName, 0);
            // A versionCode of 12 is sent as "12"; if the lookup of the app's own package fails,
            // apiLevel is left out of the request.
            map.put("apiLevel", "" + packageInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Dao.getData(mContext, 4006, R.string.URL_VERSION, map, new BaseCallBack() {
            @Override
            public void success(Object value, int state) {
                switch (state) {
                    case 3001:// 成功
                        @SuppressWarnings("unchecked") HashMap<String, String> map = (HashMap<String, String>) value;
                        final String url = map.get("app_url");
                        final String upGrade = map.get("upgrade");
                        String content = "升级带来超越，体验带来进步！\n" + map.get("updateContent");
                        String version = map.get("version");
                        // A non-empty app_url replaces StartApp.APK_URL; otherwise the popup uses
                        // whatever value StartApp.APK_URL already held.
                        if (!TextUtils.isEmpty(url)) {
                            StartApp.APK_URL = url;
                        }
                        // Any upgrade value other than "0" shows the popup. showPop gives "2" a
                        // skip path, and for "1" the close icon calls startApp.onTerminate.
                        if (!upGrade.equals("0")) {
                            showPop(StartApp.APK_URL, upGrade, content, version);
                        } else {
                            String isFirstEnter = DataProvider.getInstance().getSettingsValue(
                                    "is_first_enter");
                            // A null is_first_enter setting sends the user to WelcomeActivity;
                            // otherwise the saved session is restored and the profile fetched.
                            if (isFirstEnter != null) {
                                // The crypt layer is set up only when both the stored cookie and
                                // the AES key are non-empty. When the token is empty,
                                // getDeviceToken is called first, and StartApp.deviceToken is then
                                // read as it stands.
                                if (!TextUtils.isEmpty(sp.getString("userInfo_cookie", ""))
                                        && !TextUtils.isEmpty(sp.getString("aes_key", ""))) {
                                    if (TextUtils.isEmpty(StartApp.deviceToken)) {
                                        startApp.getDeviceToken();
                                    }
                                    AESCryptManager.initWxBizCrypt(
                                            sp.getString("userInfo_cookie", ""),
                                            sp.getString("aes_key", ""), StartApp.deviceToken);
                                }
                                // Runs even when no cookie was stored; its own failure handler
                                // sends the user to password login.
                                getUserInfo();
                            } else {
                                stopProgress();
                                Intent intent = new Intent(mContext, WelcomeActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        }
                        break;
                    case 3002:// 获取版本失败
                        // State 3002 and error 3003 both fall back to splashAnim, which then logs
                        // in with the saved credentials or shows the welcome screen.
                        splashAnim();
                        break;
                }
            }

            @Override
            public void failed(int errorCode) {
                switch (errorCode) {
                    case 3003:
                        splashAnim();
                        break;
                    default:
                        // Other errors are reported through requestCode, then route straight to
                        // password login or the welcome screen, with no animation and no login
                        // attempt.
                        requestCode(errorCode);
                        String isFirstEnter = DataProvider.getInstance().getSettingsValue(
                                "is_first_enter");
                        if (isFirstEnter != null) {
                            Intent intent = new Intent(mContext, PasswordLoginActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            Intent intent = new Intent(mContext, WelcomeActivity.class);
                            startActivity(intent);
                            finish();
                        }
                        break;
                }

            }
        });
    }

    private void splashAnim() {
        // Loads R.anim.alpha onto the root view; the listener's onAnimationEnd, not this call,
        // decides where startup continues.
        animation = AnimationUtils.loadAnimation(this, R.anim.alpha);
        view.setAnimation(animation);
        view.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                String isFirstEnter = DataProvider.getInstance().getSettingsValue(
                        "is_first_enter");
                // A non-null is_first_enter leads to login with the saved credentials; a null
                // value opens WelcomeActivity.
                if (isFirstEnter != null) {
                    login();
                } else {
                    Intent intent = new Intent(mContext, WelcomeActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    /**
     * 显示版本更新提示
     *
     * @param apkUrl 下载链接
     */
    private void showPop(final String apkUrl, final String upGrade, String content,
                         String version) {
        // Closes any popup already showing, so the window dim is reset before it is applied again
        // and popupWindow holds only the new popup.
        dismissPop();
        View view = View.inflate(this, R.layout.popu_version_layout, null);
        TextView tvVersionName = (TextView) view.findViewById(R.id.tv_version_name);
        TextView tvVersionContent = (TextView) view.findViewById(R.id.tv_version_content);
        tvVersionName.setText("发现新版本");
        tvVersionContent.setText(content);
        view.findViewById(R.id.bt_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPop();
                // Without external storage it shows a toast and closes the splash screen;
                // otherwise DownloadService receives the URL, and the result is then handled by
                // onEvent.
                if (!FileUtils.isSDExist()) {
                    Toast.makeText(mContext, "无sd卡", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Intent i = new Intent(mContext, DownloadService.class);
                    i.putExtra("url", apkUrl);
                    startService(i);
                }
            }
        });
        popupWindow = PopupWindowUtils.create(view);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Alpha 0.3 together with FLAG_DIM_BEHIND dims the activity window behind the popup;
        // dismissPop restores alpha 1 and clears the flag.
        lp.alpha = 0.3f;
        popupWindow.setOutsideTouchable(true);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        // 非wifi下提示
        if (!Utils.isWiFiActive(this)) {
            // The Wi-Fi hint is made visible only when Utils.isWiFiActive returns false.
            view.findViewById(R.id.tv_wifi).setVisibility(View.VISIBLE);
        }
        // 可选更新时显示跳过按钮
        if (upGrade.equals("2")) {
            view.findViewById(R.id.bt_quit).setVisibility(View.VISIBLE);
            // Skipping goes straight to login rather than through splashAnim, so no fade runs
            // first.
            view.findViewById(R.id.bt_quit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissPop();
                    login();
                }
            });
        }
        view.findViewById(R.id.iv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close icon acts like skip for "2", calls startApp.onTerminate for "1", and
                // does nothing for any other value, leaving the popup open.
                if (upGrade.equals("2")) {
                    dismissPop();
                    login();
                } else if (upGrade.equals("1")) {
                    startApp.onTerminate();
                }
            }
        });
    }

    private void dismissPop() {
        // Does nothing when no popup is showing, so showPop and each button handler can call it
        // without checking first.
        if (popupWindow != null && popupWindow.isShowing()) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = 1f;
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            getWindow().setAttributes(lp);
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    /*
     * 物理键监听
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Passes every key event to BaseActivity unchanged.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 获取用户信息
     */
    private void getUserInfo() {
        // Fetches the profile with a null parameter map. State 3001 copies fields into preferences
        // and opens JuniorActivity; state 3002 and every failure open PasswordLoginActivity.
        Dao.getData(mContext, 4002, RequestAddress.EXTEND, null,
                new BaseCallBack() {
                    @Override
                    public void success(Object value, int state) {
                        switch (state) {
                            case 3001: {
                                @SuppressWarnings("unchecked") HashMap<String, String> map = (HashMap<String, String>) value;
                                // The address is a plain concatenation, so province "A", city "B"
                                // and district "C" are stored as "ABC".
                                String address = map.get("province") + map.get("city") + map.get("district");
                                ContextUtils.putValue("sex", map.get("sex"));
                                ContextUtils.putValue("score", map.get("points"));
                                ContextUtils.putValue("city", map.get("city"));
                                ContextUtils.putValue("userName", map.get("nickname"));
                                ContextUtils.putValue("mobile", map.get("mobile"));
                                ContextUtils.putValue("is_perfrect", map.get("integrity"));
                                ContextUtils.putValue("province", map.get("province"));
                                ContextUtils.putValue("district", map.get("district"));
                                ContextUtils.putValue("password", map.get("password"));
                                ContextUtils.putValue("active", map.get("active"));
                                ContextUtils.putValue("address", address);
                                ContextUtils.putValue("userId", map.get("uid"));
                                ContextUtils.putValue("school", map.get("school"));

                                // The first class block is written only when gradeCodeOne is
                                // present. The class name joins the converted grade and class
                                // texts as grade + 年级 + class + 班.
                                if (map.get("gradeCodeOne") != null) {
                                    ContextUtils.putValue("teacherSchoolNameOne", map.get("teacherSchoolNameOne"));
                                    ContextUtils.putValue("gradeOne", map.get("gradeCodeOne"));
                                    String grade = GradeClassUtils.gradeNum2Hans(map.get("gradeCodeOne"));
                                    String clazz = GradeClassUtils.classNum2Hans(map.get("classCodeOne"));
                                    ContextUtils.putValue("classnameOne", grade + "年级"
                                            + clazz + "班");
                                    ContextUtils.putValue("volumeOne", map.get("textVolumeOne"));
                                    //当没加入班级时 classId替换成0
                                    if (TextUtils.isEmpty(map.get("classIdOne")))
                                        ContextUtils.putValue("classIdOne", 0 + "");
                                    else
                                        ContextUtils.putValue("classIdOne", map.get("classIdOne"));
                                }

                                // The second class block needs gradeCodeTwo, classCodeTwo,
                                // textVolumeTwo and classIdTwo all to be non-null; otherwise
                                // nothing is written for the second class.
                                if (map.get("gradeCodeTwo") != null && map.get("gradeCodeTwo") != null &&
                                        map.get("classCodeTwo") != null && map.get("textVolumeTwo") != null &&
                                        map.get("classIdTwo") != null) {
                                    ContextUtils.putValue("teacherSchoolNameTwo", map.get("teacherSchoolNameTwo"));
                                    ContextUtils.putValue("gradeTwo", map.get("gradeCodeTwo"));
                                    String grade2 = GradeClassUtils.gradeNum2Hans(map.get("gradeCodeTwo"));
                                    String clazz2 = GradeClassUtils.classNum2Hans(map.get("classCodeTwo"));
                                    ContextUtils.putValue("classnameTwo", grade2 + "年级"
                                            + clazz2 + "班");
                                    ContextUtils.putValue("volumeTwo", map.get("textVolumeTwo"));
                                    //当没加入班级时 classId替换成0
                                    if (TextUtils.isEmpty(map.get("classIdTwo")))
                                        ContextUtils.putValue("classIdTwo", 0 + "");
                                    else
                                        ContextUtils.putValue("classIdTwo", map.get("classIdTwo"));
                                }
                                imgHeadNew = map.get("avatar");
                                imgHeadOld = sp.getString("avatar", "");
                                localHeadImgPath = Environment.getExternalStorageDirectory() + "/Android/data/" + getApplicationInfo().packageName + "/files/head.jpg";

                                // The avatar is downloaded only when the server value is non-empty
                                // and differs from the saved avatar; for example, saved a.jpg and
                                // new b.jpg trigger a download, while equal values skip it.
                                if (!imgHeadNew.isEmpty()) {
                                    if (!imgHeadOld.equals(imgHeadNew)) {
                                        // 保存头像
                                        getHeadImg(localHeadImgPath, imgHeadNew);
                                        stopProgress();
                                    }
                                }
                                stopProgress();
                                // JuniorActivity opens without waiting for the avatar download;
                                // getHeadImg's callback records the avatar only once the file has
                                // arrived.
                                Intent intent = new Intent(mContext, JuniorActivity.class);
                                startActivity(intent);
                                finish();
                                break;
                            }
                            case 3002: {
                                requestFaile((JSONObject) value);
                                Intent intent = new Intent(mContext, PasswordLoginActivity.class);
                                startActivity(intent);
                                finish();
                                break;
                            }
                        }
                    }

                    @Override
                    public void failed(int errorCode) {
                        switch (errorCode) {
                            case 3003:
                                stopProgress();
                                break;
                            // Error 4010 shows an expired-account toast without calling
                            // requestCode, and 3003 only stops the progress; every error then
                            // falls through to password login.
                            case 4010:
                                Toast.makeText(mContext, "你的账号信息已过期，请重新登陆", Toast.LENGTH_SHORT).show();
                                break;
                            default:
                                requestCode(errorCode);
                                break;
                        }
                        Intent intent = new Intent(mContext, PasswordLoginActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
    }

    public void getHeadImg(final String localPath, String img) {
        // Downloads DOWNHEADIMG followed by the avatar path into localPath. The success branch
        // saves imgHeadNew and localHeadImgPath from the fields rather than from the arguments, so
        // those fields must already hold the matching values, as getUserInfo arranges.
        Dao.getDownFile(this, RequestAddress.DOWNHEADIMG + img, localPath, new BaseCallBack() {
            @Override
            public void success(Object value, int state) {
                switch (state) {
                    case 3001:
                        // The saved avatar changes only after a successful download, so a failed
                        // download keeps the old value and the next profile fetch compares and
                        // downloads again.
                        ContextUtils.putValue("avatar", imgHeadNew);
                        ContextUtils.putValue("avatarLocal", localHeadImgPath);
                        stopProgress();
                        break;
                    case 3002:
                        requestFaile((JSONObject) value);
                        break;
                }
            }

            @Override
            public void failed(int errorCode) {
                switch (errorCode) {
                    case 3003:
                        stopProgress();
                        break;
                    default:
                        requestCode(errorCode);
                        break;
                }
            }
        });
    }


    private void handlerVersion() {
        // If event 115 arrives within the 5000 ms, the flag is already set and this runnable does
        // nothing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isDeviceIdRegister) {
                    isDeviceIdRegister = true;
                    version();
                }
            }
        }, 5000);
    }
}
