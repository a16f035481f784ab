/*
 * Gives the app's fragment-based screens lifecycle, toast, progress and retry-popup helpers like
 * BaseActivity's, with status codes mapped to fixed message strings in code instead of resources.
 * Each onResume re-applies full-screen immersive mode unless the decor view already carries
 * exactly the immersive flags. Every touch event is first passed to the registered MyTouchListener
 * objects and then dispatched normally. onDestroy and setClientModuleSign report to
 * UserBehaviorAspect through join points built from static parts prepared at class load, with the
 * aspect called in a finally block.
 */
package com.zalrilio.testbank.base.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrilio.testbank.R;
import com.zalrilio.testbank.StartApp;
import com.zalrilio.testbank.utils.PopupWindowUtils;
import com.zalrilio.testbank.utils.QrProgressDialog;
import com.zalrilio.testbank.utils.SystemBarTintManager;
import com.zalrilio.testbank.utils.UserBehavior.UserBehaviorAspect;
import com.zalrilio.testbank.utils.UserBehavior.UserBehaviorTrace;

import java.util.ArrayList;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * app module's base activity
 */
public class BaseFragmentActivity extends FragmentActivity  {
    private String TAG = "com.zalrilio.testbank";
    /**
     * Only showToast reuses this toast; showLongToast builds a separate one each time.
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
    /**
     * Kept in registration order; duplicates are allowed and each copy is notified.
     */
    private ArrayList<MyTouchListener> myTouchListeners = new ArrayList<>();

    // 当前界面的客户端模块标识
    private int mClientModuleSign;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike BaseActivity, this onCreate opens no preferences and does not notify the push
        // SDK.
        startApp = StartApp.getInstance();
        // 保持屏幕常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Paired with removeActivity in onDestroy, so overrides of either method must call super.
        startApp.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        // Built before the body runs, so the aspect still receives it if teardown throws.
        JoinPoint point = Factory.makeJP(onDestroyStaticPart,this,this);
        try{
            startApp.removeActivity(this);
            super.onDestroy();
            // This stopProgress does not catch, so a failure to remove the dialog leaves onDestroy
            // with that exception, after the finally block has reported to the aspect.
            stopProgress();
        }finally{
            UserBehaviorAspect.aspectOf().onTerminate(point);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so bars that reappeared while the screen was in the background are
        // hidden again on return.
        initSystemBar();
    }

    @UserBehaviorTrace
    public void setClientModuleSign(int clientModuleSign) {
        try{
            // Boxes the int so the aspect can read the new module sign from the join point's
            // arguments.
            JoinPoint point = Factory.makeJP(setClientModuleSignStaticPart,this,this, Conversions.intObject(clientModuleSign));
            try{
                this.mClientModuleSign = clientModuleSign;
            }finally{
                // Runs after the field is set, and also if the assignment throws.
                UserBehaviorAspect.aspectOf().getClientModuleSign(point);
            }
        }catch (Throwable thrown){
            // Any Throwable, including one thrown by the aspect, leaves the method unchanged.
            throw rethrow(thrown);
        }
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
        // Leaves mToast alone, so a long toast and an earlier short toast can both be queued.
        Toast.makeText(this, text,
                Toast.LENGTH_LONG).show();
    }

    public void showProgress(String message) {
        QrProgressDialog.showProgressDialog(this, message);
    }

    public void showProgress() {
        QrProgressDialog.showProgressDialog(this, "数据加载中...");
    }

    public void stopProgress() {
        // Failures while removing the dialog are not caught here and reach the caller.
        QrProgressDialog.removeProgressDialog(this);
    }

    public PopupWindow showEnsurePopWindow(View newView) {

        // Only creates the popup; the caller must show it and keep the reference in order to
        // dismiss it.
        return PopupWindowUtils.create(newView);
    }

    public void requestCode(int code) {
        stopProgress();
        // Codes 3004 to 3007 each get their own text; any other code gets the same busy message as
        // 3006.
        switch(code){
            case 3004:
                showToast("没有网络，请检查网络连接");
                break;
            case 3005:
                showToast("操作失败，请稍后再试");
                break;
            case 3006:
                showToast("网络繁忙，请稍后再试");
                break;
            case 3007:
                showToast("请求超时");
                break;
            default:
                showToast("网络繁忙，请稍后再试");
                break;
        }
    }

    public void requestCodeToast(int code) {
        stopProgress();
        // Only 3004 gets the no-network popup; every other code, including codes outside 3004 to
        // 3007, shows the same timeout popup with a retry button.
        switch(code){
            case 3004:
                showPop("没有网络","请检查网络连接是否正常！");
                break;
            case 3005:
                showPop("请求超时", "您当前的网络状况不佳，请重试！");
                break;
            case 3006:
                showPop("请求超时","您当前的网络状况不佳，请重试！");
                break;
            case 3007:
                showPop("请求超时","您当前的网络状况不佳，请重试！");
                break;
            default:
                showPop("请求超时","您当前的网络状况不佳，请重试！");
                break;
        }
    }

    public void requestFaile(JSONObject date) {
        stopProgress();
        String msg = "";
        try {
            if (date != null) {
                msg = date.getString("msg");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Unlike BaseActivity, a missing "msg" key does not end the method: msg stays empty and
        // the generic toast is shown, and no message is ever dropped.
        if (!TextUtils.isEmpty(msg)) {
            showToast(msg);
        } else {
            showToast("操作失败，请稍后重试！");
        }

    }

    private void initSystemBar() {
        View decorView = getWindow().getDecorView();
        new SystemBarTintManager(this);
        boolean immersive = false; // 是否全屏显示
        // The comparison is exact, so a visibility with even one flag added or missing counts as
        // not immersive; for example, a value of 0 after the bars return fails the check and
        // hideSystemUI runs.
        if (decorView.getSystemUiVisibility() == (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)) {
            immersive = true;
        }
        if (!immersive) { // 未处于沉浸模式时重新隐藏系统栏
            hideSystemUI(decorView);
        }
    }

    /**
     * 隐藏状态栏和导航栏，全屏沉浸式
     */
    @SuppressLint("InlinedApi")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void hideSystemUI(View decorView) {
        // Sticky immersive mode lets a swipe show the bars briefly without clearing these flags,
        // and the layout flags keep content drawn under the bars.
        int uiOption = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // 隐藏导航栏
                | View.SYSTEM_UI_FLAG_FULLSCREEN // 隐藏状态栏
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

        decorView.setSystemUiVisibility(uiOption);
    }

    /**
     * 显示状态栏和导航栏，布局仍延伸至全屏
     */
    public void showSystemUI(View decorView) {
        // Keeping the layout flags while dropping the hide flags shows the bars over the content
        // without resizing it.
        int uiOption =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE // 保持稳定的布局
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION // 布局延伸至导航栏位置
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN; // 布局延伸至状态栏位置
        decorView.setSystemUiVisibility(uiOption);
    }

    public String initId(String bookGrade, String bookVolume) {
        String str = "";
        // Maps grades 3 to 6 and volumes 1 or 2 to the sequential id (grade - 3) * 2 + volume; for
        // example, grade "5" with volume "2" gives "6", and any other pair gives "". bookGrade
        // must be non-null, and so must bookVolume whenever bookGrade is 3 to 6, because equals is
        // called on both.
        if (bookGrade.equals("3") && bookVolume.equals("1")) {
            str = "1";
        } else if (bookGrade.equals("3") && bookVolume.equals("2")) {
            str = "2";
        } else if (bookGrade.equals("4") && bookVolume.equals("1")) {
            str = "3";
        } else if (bookGrade.equals("4") && bookVolume.equals("2")) {
            str = "4";
        } else if (bookGrade.equals("5") && bookVolume.equals("1")) {
            str = "5";
        } else if (bookGrade.equals("5") && bookVolume.equals("2")) {
            str = "6";
        } else if (bookGrade.equals("6") && bookVolume.equals("1")) {
            str = "7";
        } else if (bookGrade.equals("6") && bookVolume.equals("2")) {
            str = "8";
        }

        return str;
    }

    public void setCallBack(RedoCallBack callBack) {
        // Replaces any earlier callback; with null, the retry button only closes the popup.
        this.callBack = callBack;
    }

    public void showPop(String titleMessage,String wordMessage){
        //创建PopupWindow
        dismissPop();
        // The earlier popup was closed just above, so at most one popup is held and its dimming is
        // undone before the window is dimmed again.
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
        // Attached before dimming, so any way the popup closes undoes it.
        PopupWindowUtils.restoreWindowOnDismiss(this, mPopupWindow);

        // Dimming sets window alpha to 0.6 and adds FLAG_DIM_BEHIND. They are restored whenever
        // the popup is dismissed.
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
    /**
     * 触屏监听
     */
    public interface MyTouchListener {
        /**
         * Called with each event before normal dispatch; the result of dispatchTouchEvent does not
         * depend on listeners, so they can observe events but not consume them.
         */
        public void onTouchEvent(MotionEvent event);
    }

    /**
     * 注册触摸事件监听
     *
     * @param listener
     */
    public void registerMyTouchListener(MyTouchListener listener) {
        // Adding the same listener twice makes it receive each event twice.
        myTouchListeners.add(listener);
    }

    /**
     * 取消注册触摸事件监听
     *
     * @param listener
     */
    public void unRegisterMyTouchListener(MyTouchListener listener) {
        // Removes one registration of the listener, and does nothing if it was never added.
        myTouchListeners.remove(listener);
    }

    /**
     * 分发触摸事件给所有注册了MyTouchListener的接口
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Listeners must not register or unregister from inside onTouchEvent, because changing the
        // list during this loop makes the iterator throw ConcurrentModificationException.
        for (MyTouchListener listener : myTouchListeners) {
            listener.onTouchEvent(ev);
        }
        // Normal dispatch always follows, so child views still receive the event whatever the
        // listeners did.
        return super.dispatchTouchEvent(ev);
    }

    // 在不声明受检异常的情况下重新抛出切面产生的异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is unchecked, so the original Throwable is thrown as is; callers infer T as
        // RuntimeException and can write throw rethrow(...).
        throw (T) thrown;
    }


    /**
     * These null initializers run before the static block below, so that block must stay after
     * them or its values would be reset to null.
     */
    private static JoinPoint.StaticPart onDestroyStaticPart=null;
    private static JoinPoint.StaticPart setClientModuleSignStaticPart=null;

    private static void initStaticParts(){

        Factory factory = new Factory("BaseFragmentActivity.java",BaseFragmentActivity.class);
        // Each static part names the method, its declaring class, parameter types and names and
        // return type, so the aspect can tell the two join points apart.
        onDestroyStaticPart = factory.makeSJP("method-execution",factory.makeMethodSig("4", "onDestroy","com.zalrilio.testbank.base.activity.BaseFragmentActivity","","","","void"),71);
        setClientModuleSignStaticPart = factory.makeSJP("method-execution",factory.makeMethodSig("1","setClientModuleSign", "com.zalrilio.testbank.base.activity.BaseFragmentActivity", "int", "clientModuleSign", "", "void"), 98);
    }

    static {
        initStaticParts();
    }
}
