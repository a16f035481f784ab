/*
 * Settings screen that routes taps to the change-phone and change-password screens and logs out
 * after a confirmation popup. initView shows a notify icon unless the stored "password" flag reads
 * true. showPop builds the popup for type 0, which starts DownloadService with a url, or type 1,
 * which calls exitLogin. dismissPop undoes the window dimming and clears popupWindow, and showPop
 * calls it first so only one popup is open at a time. exitLogin calls the logout endpoint and on
 * success clears stored login data, deletes the cached avatar file and opens the password login
 * screen; onDestroy unregisters from EventBus and reports termination to UserBehaviorAspect.
 */
package com.zalrilio.testbank.personal.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrilio.testbank.R;
import com.zalrilio.testbank.StartApp;
import com.zalrilio.testbank.base.activity.BaseActivity;
import com.zalrilio.testbank.login.activity.PasswordLoginActivity;
import com.zalrilio.testbank.personal.service.DownloadService;
import com.zalrilio.testbank.question.activity.JuniorActivity;
import com.zalrilio.testbank.utils.FileUtils;
import com.zalrilio.testbank.utils.PopupWindowUtils;
import com.zalrilio.testbank.utils.SpUtils;
import com.zalrilio.testbank.utils.StrUtil;
import com.zalrilio.testbank.utils.UserBehavior.UserBehaviorAspect;
import com.zalrilio.testbank.utils.aes.AesException;
import com.zalrilio.testbank.utils.net.BaseCallBack;
import com.zalrilio.testbank.utils.net.Dao;

import java.io.File;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.greenrobot.eventbus.EventBus;

public class SetUpActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Built once by the static initializer through ajc$preClinit and passed to Factory.makeJP in
     * onDestroy.
     */
    private static JoinPoint.StaticPart ajc$tjp_0;

    private RelativeLayout layoutCancer;
    private RelativeLayout layoutChangePhone;
    private RelativeLayout layoutSetPwd;

    private Intent mIntent;
    private SharedPreferences sp;
    private PopupWindow popupWindow;

    static {
        // Runs when the class is loaded, so ajc$tjp_0 is set before any onDestroy call needs it.
        ajc$preClinit();
    }

    // Static join point describing onDestroy, used for user behaviour tracing
    private static void ajc$preClinit() {
        Factory factory = new Factory("SetUpActivity.java", SetUpActivity.class);
        ajc$tjp_0 = factory.makeSJP("method-execution",
                factory.makeMethodSig("4", "onDestroy", "com.zalrilio.testbank.personal.activity.SetUpActivity", "",
                        "", "", "void"), 296);
    }

    /**
     * Returns the popup currently open, or null after dismissPop has closed it.
     */
    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    private ImageView mPwdNotify;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_up);
        sp = getSharedPreferences("config", Context.MODE_PRIVATE);
        initView();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        layoutCancer = (RelativeLayout) findViewById(R.id.rl_cancer);
        layoutChangePhone = (RelativeLayout) findViewById(R.id.ll_change_phone);
        layoutSetPwd = (RelativeLayout) findViewById(R.id.ll_set_pwd);

        mPwdNotify = (ImageView) findViewById(R.id.iv_set_pwd_notify);
        // The flag is stored as text; Boolean.parseBoolean gives true only for "true" in any
        // letter case, so a missing key (default "false") or any other value shows the notify
        // icon.
        String pwd = sp.getString("password", "false");
        if (Boolean.parseBoolean(pwd)) {
            mPwdNotify.setVisibility(View.GONE);
        } else {
            mPwdNotify.setVisibility(View.VISIBLE);
        }

        findViewById(R.id.btn_quit).setOnClickListener(this);
        layoutCancer.setOnClickListener(this);
        layoutChangePhone.setOnClickListener(this);
        layoutSetPwd.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_cancer:
                finish();
                break;
            case R.id.ll_change_phone://跳转到修改手机界面
                mIntent = new Intent(this, ModifyOldPhoneActivity.class);
                startActivity(mIntent);
                break;
            case R.id.ll_set_pwd:
                mIntent = new Intent(this, ModifyPasswordActivity.class);
                startActivity(mIntent);
                break;
            case R.id.btn_quit://退出登录
                // Type 1 is the logout dialog; the url argument is read only on the download path,
                // so it is empty here.
                showPop("", 1);
                break;
        }
    }

    private void showPop(final String url, final int type) {
        // Closes and undims any popup still open first, so repeated taps do not stack two windows.
        dismissPop();

        View view = View.inflate(this, R.layout.popu_word_ensure, null);
        TextView tvExit = (TextView) view.findViewById(R.id.tv_exit_word);
        TextView tvWordSecond = (TextView) view.findViewById(R.id.tv_word_second);
        TextView tvWordThird = (TextView) view.findViewById(R.id.tv_word_third);
        Button btnDeter = (Button) view.findViewById(R.id.bt_confirm);
        btnDeter.setText("确定");
        tvWordSecond.setVisibility(View.VISIBLE);
        tvWordThird.setVisibility(View.GONE);
        // Type 0 shows the new-version text; every other type shows the logout prompt with the
        // application name.
        if (type == 0) {
            tvWordSecond.setText("检测到新版本,是否需要更新");
            tvExit.setText("有新版本啦!");
        } else {
            tvWordSecond.setText("确认退出" + StartApp.getApplicationName() + "?");
            tvExit.setText("提 示");
        }
        view.findViewById(R.id.bt_confirm).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissPop();
                // The confirm button reuses the type chosen when the popup was built: 1 logs out,
                // and anything else starts DownloadService with the url, unless no SD card is
                // found, in which case a toast is shown and this activity finishes without
                // downloading.
                if (type == 1) {
                    exitLogin();
                } else {
                    if (!FileUtils.isSDExist()) {
                        Toast.makeText(SetUpActivity.this, "无sd卡", Toast.LENGTH_SHORT).show();
                        finish();
                        return;
                    }
                    Intent i = new Intent(SetUpActivity.this, DownloadService.class);
                    i.putExtra("url", url);
                    startService(i);
                }
            }
        });
        view.findViewById(R.id.bt_quit).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissPop();
            }
        });
        // FLAG_DIM_BEHIND added here is cleared again in dismissPop, which also resets the window
        // alpha to 1.
        popupWindow = PopupWindowUtils.create(view);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);

    }

    private void dismissPop() {
        // Does nothing when no popup is showing, so it can run before every showPop and from both
        // popup buttons.
        if (popupWindow != null && popupWindow.isShowing()) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.alpha = 1f;
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            // 当PopupWindow消失的时候将背景色恢复到1f
            getWindow().setAttributes(params);
            popupWindow.dismiss();
            // Nulling the field makes getPopupWindow report no popup and lets the next showPop
            // create a fresh one.
            popupWindow = null;
        }
    }

    /**
     * 退出登录
     */
    private void exitLogin() {
        // The progress is hidden in the 3002 and 3003 branches; on 3001 the activity finishes
        // instead.
        showProgress();
        try {
            // Sends the logout request with no parameters; Dao.getLogin declares AesException,
            // which is caught here and only its stack trace printed.
            Dao.getLogin(this, 4007, R.string.URL_LOGOUT,
                    null, new BaseCallBack() {
                        @Override
                        public void success(Object response, int code) {
                            switch (code) {
                                case 3001:
                                    // On success the saved password, profile flag and avatar
                                    // entries are cleared. The cached avatar file is deleted
                                    // before moving to the password login screen.
                                    SpUtils.putStringValue(sp, "loginPassword", "");
                                    SpUtils.putStringValue(sp, "is_perfrect", "");
                                    String localHeadImgPath = sp.getString("avatarLocal", "");
                                    // The file is deleted only when a path is stored and the file
                                    // still exists; the avatarLocal entry is cleared either way.
                                    if (!StrUtil.isEmpty(localHeadImgPath) && localHeadImgPath.length() > 0) {
                                        File file = new File(localHeadImgPath);
                                        if (file.exists()) {
                                            file.delete();
                                        }
                                    }
                                    SpUtils.putStringValue(sp, "avatarLocal", "");
                                    SpUtils.putStringValue(sp, "avatar", "");
                                    mIntent = new Intent(SetUpActivity.this, PasswordLoginActivity.class);
                                    // Asks startApp to finish JuniorActivity before the password
                                    // login screen is started and this screen closes.
                                    startApp.finishActivity(JuniorActivity.class);

                                    startActivity(mIntent);
                                    finish();
                                    break;
                                case 3002:
                                    // On a 3002 reply the user stays on this screen, still logged
                                    // in, and only sees a toast.
                                    showToast("退出失败");
                                    stopProgress();
                                    break;
                            }

                        }

                        @Override
                        public void failed(int code) {
                            switch (code) {
                                // 3003 just hides the progress; other codes are handed to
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
        } catch (AesException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Reports the termination to the user behaviour aspect even if teardown fails
        JoinPoint point = Factory.makeJP(ajc$tjp_0, this, this);
        // super.onDestroy runs first, then the EventBus subscription is removed only if this
        // activity is registered.
        try {
            super.onDestroy();
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        } finally {
            UserBehaviorAspect.aspectOf().onTerminate(point);
        }
    }
}
