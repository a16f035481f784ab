/*
 * Shared base for answering screens. onCreate binds the back button and timer views, asks the
 * subclass for questions and for the previous attempt, parses that attempt into per-question maps
 * and then hands off to the subclass's init. The previous attempt arrives as a JSON array string
 * of objects with id, msg, status and time, and it becomes three maps keyed by question id. A
 * Handler runnable counts elapsed seconds into the time label once it is posted. The back button
 * hides the soft keyboard before finishing, and the activity stays registered with the default
 * EventBus from onCreate until onDestroy.
 */
package com.zalrilio.testbank.question.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrilio.testbank.R;
import com.zalrilio.testbank.base.activity.BaseFragmentActivity;
import com.zalrilio.testbank.base.activity.RedoCallBack;
import com.zalrilio.testbank.data.DataProvider;
import com.zalrilio.testbank.event.FragmentEvent;
import com.zalrilio.testbank.question.adapter.QuestionBankAdapter;
import com.zalrilio.testbank.question.entity.QuestionBankModel;
import com.zalrilio.testbank.question.listener.SaveDataCallBack;
import com.zalrilio.testbank.utils.Utils;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 答题共通页面
 *
 */
public abstract class BaseQuestionBankActivity extends BaseFragmentActivity implements SaveDataCallBack, RedoCallBack, View.OnClickListener {

    private RelativeLayout mGoBack;

    private CommonClickListener mListener = new CommonClickListener();

    protected SharedPreferences sp;
    protected QuestionBankAdapter mAdapter;

    protected String lastMsg;
    /**
     * Filled by parseComment, mapping each question id to the earlier answer text, status and
     * time, all stored as strings; the maps stay null when there is no earlier attempt.
     */
    protected HashMap<String, String> lastUserAnsMap;
    protected HashMap<String, String> lastResultAnsMap;
    protected HashMap<String, String> lastTimeMap;

    protected int lastTaskTime = 0; //上次答题花的时间
    protected int totalTimes;
    /**
     * Seconds counted by runnable, one per tick.
     */
    protected int recLen = 0;

    protected DataProvider mDataProvider;

    protected LinearLayout llTime;
    protected TextView mShowTime;
    protected String time;
    protected Handler mHandler = new Handler();
    /**
     * Each run adds a second, formats it with Utils.getStringTime, shows it and reposts itself
     * 1000 ms later, so counting continues until the callback is removed from mHandler.
     */
    protected Runnable runnable = new Runnable() {
        @Override
        public void run() {
            recLen++;
            time = Utils.getStringTime(recLen);
            mShowTime.setText(time);
            mHandler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any of the findViewById calls below.
        setContentView(getLayoutId());
        mGoBack = (RelativeLayout) findViewById(R.id.rl_cancer);
        mGoBack.setOnClickListener(mListener);
        llTime = (LinearLayout) findViewById(R.id.ll_time);
        mShowTime = (TextView) findViewById(R.id.text_time);
        mDataProvider = DataProvider.getInstance();
        // Private preferences file named config, available to subclasses as sp.
        sp = this.getSharedPreferences("config", Context.MODE_PRIVATE);
        getQuestionsData();
        // The guard avoids a second registration. EventBus requires the class to declare at least
        // one @Subscribe method, and onEvent provides it.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        lastMsg = getLastMsg();
        totalTimes = getTimes();
        // Runs after mShowTime is bound, because it writes the earlier total time to that label.
        parseComment(lastMsg, totalTimes);
        saveDataToSql();
        // Called last, so subclasses find the views, provider, preferences and parsed maps ready.
        init();
    }

    /**
     * 获取layout ID
     */
    protected abstract int getLayoutId();

    /**
     * 初始化
     */
    protected abstract void init();

    /**
     * 重做功能 接口
     */
    @Override
    public void onRedo() {
        // Redo only fetches the question data again; the maps and the timer are not reset here.
        getQuestionsData();
    }

    /**
     * 保存数据
     */
    protected void saveDataToSql() {

    }

    /**
     * 获取试题数据
     */
    protected abstract List<QuestionBankModel> getQuestionsData();

    /**
     * 获取之前之前的 处理记录
     */
    protected abstract String getLastMsg();

    protected abstract int getTimes();

    /**
     * 解析上次做题的 消息
     */
    protected void parseComment(String params, int totalTimes) {
        try {
            // With no earlier attempt, the maps are not created and the time label keeps its
            // layout text.
            if (params == null || params.length() == 0) {
                return;
            }
            lastUserAnsMap = new HashMap<String, String>();
            lastResultAnsMap = new HashMap<String, String>();
            lastTimeMap = new HashMap<String, String>();
            JSONArray commentArry = new JSONArray(params);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < commentArry.length(); i++) {
                JSONObject obj = (JSONObject) commentArry.get(i);
                // getString throws when id or msg is missing, which ends the loop and leaves the
                // maps partly filled; optInt gives 0 for a missing status or time. For example,
                // [{"id":"7","msg":"A","status":1,"time":30}] puts "A", "1" and "30" under key
                // "7".
                String id = obj.getString("id");
                String msg = obj.getString("msg");
                int status = obj.optInt("status");
                int time = obj.optInt("time");
                lastUserAnsMap.put(id, msg);
                lastResultAnsMap.put(id, "" + status);
                lastTimeMap.put(id, "" + time);
            }
            // Shows the total from getTimes rather than a sum of the per-question times.
            mShowTime.setText(Utils.getStringTime(totalTimes));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private boolean isSoftShowing() {
        //获取当屏幕内容的高度
        int screenHeight = getWindow().getDecorView().getHeight();
        //获取View可见区域的bottom
        Rect rect = new Rect();
        //DecorView即为activity的顶级view
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        // Any gap between the decor view's height and the bottom of the visible frame counts as
        // the keyboard being shown, for example 1920 - 1100 = 820 gives true.
        return screenHeight - rect.bottom != 0;
    }

    private void closeKeyboard() {
        //隐藏软键盘
        View view = getWindow().peekDecorView();
        // peekDecorView returns null when no decor view exists yet, and in that case nothing is
        // hidden.
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    class CommonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_cancer:
                    onBack();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * 返回按键
     */
    public void onBack() {
        // The keyboard is hidden only when it appears to be up; the activity finishes in either
        // case.
        if (isSoftShowing()) {
            closeKeyboard();
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the guarded registration in onCreate.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utils.initWindow(this);
    }

    /**
     * Empty main-thread handler for FragmentEvent; subclasses can override it to react.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FragmentEvent event) {

    }


}
