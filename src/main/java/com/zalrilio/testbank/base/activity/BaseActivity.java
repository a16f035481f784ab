/*
 * Supplies shared behavior for the app's plain activities: onCreate keeps the screen on, opens the
 * private "config" preferences into sp, notifies the push SDK and registers the activity with the
 * StartApp singleton, and onDestroy undoes that registration. Toast, progress-dialog and error
 * helpers let subclasses report request results, and the retry popup runs whichever RedoCallBack
 * was last set. onDestroy and setClientModuleSign each build a join point from a static part
 * prepared at class load and pass it to UserBehaviorAspect in a finally block, so the aspect is
 * called even when the body throws.
 */
package com.zalrilio.testbank.base.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrilio.testbank.R;
import com.zalrilio.testbank.StartApp;
import com.zalrilio.testbank.utils.PopupWindowUtils;
import com.zalrilio.testbank.utils.QrProgressDialog;
import com.zalrilio.testbank.utils.UserBehavior.UserBehaviorAspect;
import com.zalrilio.testbank.utils.UserBehavior.UserBehaviorTrace;
import com.zalrilio.testbank.utils.Utils;
import com.zalrilio.testbank.utils.data.ContextUtils;
import com.zalrilio.testbank.utils.net.ApiStatusEnum;
import com.umeng.message.PushAgent;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * app module's base activity
 */
public abstract class BaseActivity extends Activity {
    /**
     * Assigned in onCreate, so it is null until onCreate has run; every subclass shares the same
     * "config" file.
     */
    public SharedPreferences sp;
    /**
     * One toast is shared by both toast helpers, so repeated calls change the visible text instead
     * of queueing a new toast for each call.
     */
    private Toast mToast;
    public StartApp startApp;
    /**
     * The retry popup created by showPop, or null after dismissPop has closed it.
     */
    private PopupWindow mPopupWindow;
    /**
     * Each activity keeps its own callback, so the retry button runs the one that this activity
     * last passed to setCallBack.
     */
    public RedoCallBack callBack;

    // 当前界面的客户端模块标识
    private int mClientModuleSign;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startApp = StartApp.getInstance();
        sp = getSharedPreferences("config", MODE_PRIVATE);
        // 保持屏幕常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Tells the push SDK that the app has started; this runs for every activity created.
        PushAgent.getInstance(this).onAppStart();
        // Paired with removeActivity in onDestroy, so a subclass that overrides either method must
        // call super to keep the two in step.
        startApp.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        // Built before the body runs, so the aspect still receives it if teardown throws.
        JoinPoint point = Factory.makeJP(onDestroyStaticPart, this, this);
        try{
            startApp.removeActivity(this);
            super.onDestroy();
            // Runs after super.onDestroy; stopProgress catches its own failures, so the aspect
            // call below is still reached normally.
            stopProgress();
        } finally {
            UserBehaviorAspect.aspectOf().onTerminate(point);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        Utils.initWindow(this);
    }

    @UserBehaviorTrace
    public void setClientModuleSign(int clientModuleSign) {
        try {
            // Boxes the int so the aspect can read the new module sign from the join point's
            // arguments.
            JoinPoint point = Factory.makeJP(setClientModuleSignStaticPart, this, this, Conversions.intObject(clientModuleSign));
            try {
                this.mClientModuleSign = clientModuleSign;
            } finally {
                // Runs after the field is set, so the aspect sees the new value; the finally also
                // runs it if the assignment throws.
                UserBehaviorAspect.aspectOf().getClientModuleSign(point);
            }
        } catch (Throwable thrown) {
            // Any Throwable, including one thrown by the aspect, leaves the method unchanged and
            // without a checked-exception declaration.
            throw rethrow(thrown);
        }
    }

    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    public void showToast(String text) {
        // The first call creates the toast; later calls only replace its text and show it again.
        if (mToast == null) {
            mToast = Toast.makeText(this, text,
                    Toast.LENGTH_SHORT);
        } else {
            mToast.setText(text);
        }
        mToast.show();
    }

    public void showLongToast(String text) {
        if (mToast == null) {
            mToast = Toast.makeText(this, text,
                    Toast.LENGTH_LONG);
        } else {
            mToast.setText(text);
        }
        mToast.show();
    }

    public void showProgress(String message) {
        QrProgressDialog.showProgressDialog(this, message);
    }

    public void showProgress(String message, boolean canCancel) {
        QrProgressDialog.showProgressDialog(this, message, canCancel);
    }

    public void showProgress() {
        QrProgressDialog.showProgressDialog(this, "数据加载中...");
    }

    public void stopProgress() {
        try {
            // Failures while removing the dialog are logged and swallowed, so onDestroy and the
            // error helpers that call this are not interrupted.
            QrProgressDialog.removeProgressDialog(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void requestFaile(JSONObject date) {
        stopProgress();
        try {
            String msg = "";
            if (date != null) {
                // If the "msg" key is missing, getString throws and the catch below ends the
                // method with no toast at all.
                msg = date.getString("msg");
            }

            if (!TextUtils.isEmpty(msg)) {
                // Messages that mention a failed deletion of the wrong-question book are dropped
                // without any toast.
                if (msg.contains("删除错题本失败")) {
                } else {
                    showToast(msg);
                }
            } else {
                // Reached for a null date or an empty msg.
                showToast("操作失败，请稍后重试！");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void requestCode(int code) {
        stopProgress();
        // Turns the status code into its detail string resource and shows it as a toast.
        showToast(ContextUtils.getString(ApiStatusEnum.detailIdOf(code)));
    }

    public void requestCodeToast(int code) {
        stopProgress();
        // Takes the title and detail string resources from the matching ApiStatusEnum entry and
        // shows them in the retry popup, so the user can run the current callBack again.
        ApiStatusEnum val = ApiStatusEnum.valueOf(code);
        showPop(ContextUtils.getString(val.getTitleId()), ContextUtils.getString(val.getDetailId()));
    }

    public void setCallBack(RedoCallBack callBack) {
        // Replaces any earlier callback; with null, the retry button only closes the popup.
        this.callBack = callBack;
    }

    public void showPop(String titleMessage,String wordMessage){
        //创建PopupWindow
        dismissPop();
        // The earlier popup was closed just above, so at most one popup is held and its dimming is
        // undone before the new one dims the window.
        View view = View.inflate(this, R.layout.popu_word_ensure, null);
        TextView tvTitleWord = (TextView) view.findViewById(R.id.tv_exit_word);
        TextView tvWordSecond = (TextView) view.findViewById(R.id.tv_word_second);
        Button btnConfirm = (Button) view.findViewById(R.id.bt_confirm);
        Button btnCancel = (Button) view.findViewById(R.id.bt_quit);
        tvTitleWord.setText(titleMessage);
        tvWordSecond.setText(wordMessage);
        btnConfirm.setText("重试");
        btnCancel.setText("取消");
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing first matters: if onRedo calls showPop, the new popup is kept, whereas
                // closing afterwards would dismiss the popup the callback just opened.
                dismissPop();
                if (callBack != null) {
                    callBack.onRedo();
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPop();
            }
        });
        mPopupWindow = PopupWindowUtils.create(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // Attached before the window is dimmed, so the dimming is undone however the popup is
        // closed.
        PopupWindowUtils.restoreWindowOnDismiss(this, mPopupWindow);

        // Dimming sets window alpha to 0.6 and adds FLAG_DIM_BEHIND. The popup's dismiss listener
        // restores alpha 1 and clears the flag.
        final WindowManager.LayoutParams params = getWindow().getAttributes();
        // 设置背景颜色变暗
        params.alpha = 0.6f;
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(params);
        mPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    private void dismissPop(){
        // Dismissing restores the brightness through the popup's dismiss listener.
        if (null != mPopupWindow && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
            // Cleared only after a dismiss; a popup that is no longer showing keeps its reference
            // until showPop replaces it.
            mPopupWindow = null;
        }
    }

    // 在不声明受检异常的情况下重新抛出切面产生的异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is unchecked, so at run time the original Throwable is thrown as is; callers
        // infer T as RuntimeException, and the return type lets them write throw rethrow(...).
        throw (T) thrown;
    }

    /**
     * These null initializers run before the static block below, so that block must stay after
     * them; placed above them, its values would be reset to null.
     */
    private static JoinPoint.StaticPart onDestroyStaticPart=null;
    private static JoinPoint.StaticPart setClientModuleSignStaticPart=null;

    private static void initStaticParts(){
        Factory factory = new Factory("BaseActivity.java",BaseActivity.class);
        // Each static part names the method, its declaring class, parameter types and names and
        // return type, so the aspect can tell the two join points apart.
        onDestroyStaticPart = factory.makeSJP("method-execution",factory.makeMethodSig("4", "onDestroy","com.zalrilio.testbank.base.activity.BaseActivity","","","","void"),83);
        setClientModuleSignStaticPart = factory.makeSJP("method-execution",factory.makeMethodSig("1","setClientModuleSign", "com.zalrilio.testbank.base.activity.BaseActivity", "int", "clientModuleSign", "", "void"), 96);
    }

    static {
        initStaticParts();
    }
}
