/*
 * Runs an upscore-type question practice on top of JuniorQuestionActivity. init marks the shared
 * question type as UPSCORE and reads a question list from the launching extras. getQuestionsData
 * then requests the questions for the "unit_id" extra. The practice button hides the goal view and
 * opens a full-screen countdown popup. The inherited timing is not started by startTime but by
 * posting the inherited runnable when that countdown ends, and each answered question is handed to
 * the data provider with part and unit fixed to "0".
 */
package com.zalrilio.testbank.question.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalrilio.testbank.R;
import com.zalrilio.testbank.config.RequestAddress;
import com.zalrilio.testbank.entity.TaskDetailsEntity;
import com.zalrilio.testbank.question.entity.QuestionBankModel;
import com.zalrilio.testbank.question.entity.QuestionsObject;
import com.zalrilio.testbank.question.entity.questionEnum.QuestionBankTypesEnum;
import com.zalrilio.testbank.utils.net.BaseCallBack;
import com.zalrilio.testbank.utils.net.Dao;

import java.util.HashMap;
import java.util.List;

public class UpScoreActivity extends JuniorQuestionActivity {

    /**
     * Countdown length in milliseconds, ticked once per second by MyCountTimer, which shows three
     * numbers and "GO" before starting the question timer.
     */
    private static final int TOTAL_COUNT_TIME = 6000;
    /**
     * Text passed to MyCountTimer and written to the count view when the countdown finishes.
     */
    private static final String GO = "go";

    /**
     * Uses request code 0, so the caller's onActivityResult still fires with that code.
     */
    public static void launchActivity(Activity from, Bundle bundle){
        launchActivity(from, bundle, 0);
    }

    public static void launchActivity(Activity from, Bundle bundle, int requestCode){
        Intent intent = new Intent(from, UpScoreActivity.class);
        intent.putExtras(bundle);
        from.startActivityForResult(intent, requestCode);
    }

    @Override
    public void init() {
        // The parent init runs first, so the question type set here overrides anything the parent
        // set on the shared static field.
        super.init();
        QuestionBankTypesEnum.questionType = QuestionBankTypesEnum.UPSCORE.getQuestionBankType();
        // Requires the launching Intent to carry extras, since getExtras() is dereferenced
        // directly.
        data = (List<QuestionBankModel>) getIntent().getExtras().getSerializable("data");
        mStartPratice.setOnClickListener(this);
    }

    @Override
    public void startTime() {
        //关闭计时,开启倒计时后才计时
    }

    @Override
    public void loseGoalView() {
        mGoal.setVisibility(View.GONE);
        showCountdown();
    }

    @Override
    public List<QuestionBankModel> getQuestionsData() {
        // mUnitId is kept because sendResultToSql stores it as the task id.
        mUnitId = getIntent().getExtras().getString("unit_id");
        return loadData(mUnitId);
    }


    /**
     * Requests page 1 of library type 3 for the given id under request id 4001. The method returns
     * whatever data holds when the call returns, and the success callback later replaces data and
     * redraws through showData.
     */
    private List<QuestionBankModel> loadData(String tasdId){
        HashMap<String, String> params = new HashMap<String, String>(3);
        params.put("dataId", tasdId);
        params.put("pageNumber", "1");
        params.put("libType", "3");
        final String url = RequestAddress.GET_QUESTION_BANK;
        Dao.getData(this, 4001, url, params, new BaseCallBack() {

            @Override
            public void success(Object obj, int reUid) {
                data = ((List<QuestionBankModel>) obj);
                // A null or empty response only shows a toast and leaves the view as it was.
                if(data == null || data.size() == 0){
                    showToast("数据不存在");
                } else {
                    showData();
                }
            }

            @Override
            public void failed(int reUid) {
            }
        });

        return data;
    }

    @Override
    public void onClick(View v) {
        // Only the practice button starts the countdown; every other click keeps the parent's
        // handling.
        if (v.getId() == R.id.bt_pratice) {
            loseGoalView();
        } else {
            super.onClick(v);
        }
    }

    private void showCountdown(){
        TimerPopWindow timerPopWindow = new TimerPopWindow(this);
        timerPopWindow.show();
    }

    /**
     * Although it extends PopupWindow, the window actually shown and dismissed is the inner
     * mPopupWindow; the outer instance only carries the setup and the timer.
     */
    class TimerPopWindow extends PopupWindow{
        private Activity mContext;

        private PopupWindow mPopupWindow;
        private TextView mCountTime;
        View popView;

        public TimerPopWindow(Activity context){
            mContext = context;
            initPop(context);
        }

        @SuppressLint("InflateParams")
        private void initPop(Context context) {
            // Matching the parent in both directions makes the countdown cover the whole activity.
            mPopupWindow = new PopupWindow(context);
            mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            mPopupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            LayoutInflater inflater =  LayoutInflater.from(context);
            // 引入窗口配置文件
            popView = inflater.inflate(R.layout.timer_layout, null);

            mPopupWindow.setContentView(popView);

            mPopupWindow.setBackgroundDrawable(new BitmapDrawable());

            // Alpha 1.0 leaves the host activity window fully opaque behind the popup.
            backgroundAlpha(1.0f);
        }

        /**
         * 设置背景透明度
         *
         * @param bgAlpha
         */
        public void backgroundAlpha(float bgAlpha) {
            // Changes the alpha of the host activity's own window, not the popup's.
            WindowManager.LayoutParams lp = mContext.getWindow().getAttributes();
            lp.alpha = bgAlpha;
            mContext.getWindow().setAttributes(lp);
        }

        //显示view
        public void show(){
            // The count view is looked up and the timer started only after the popup is shown over
            // the decor view.
            mPopupWindow.showAtLocation(mContext.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
            mCountTime = (TextView) popView.findViewById(R.id.tv_count_time);
            MyCountTimer myCountTimer = new MyCountTimer(TOTAL_COUNT_TIME, 1000, mCountTime, GO);
            myCountTimer.start();
        }

        @Override
        public void dismiss(){
            // The field is nulled after dismissing, so a second call does nothing; this matters
            // because onFinish can run both from onTick and from the timer itself.
            if(mPopupWindow != null && mPopupWindow.isShowing()){
                mPopupWindow.dismiss();
                mPopupWindow = null;
            }
        }

        /**
         * Counts down on a TextView; endStrRid holds the literal text shown at the end, not a
         * resource id.
         */
        class MyCountTimer extends CountDownTimer {
            private TextView tv;
            private String endStrRid;

            public MyCountTimer(long millisInFuture, long countDownInterval, TextView tv, String endStrRid) {
                super(millisInFuture, countDownInterval);
                this.tv = tv;
                this.endStrRid = endStrRid;
            }

            @Override
            public void onFinish() {//计时完毕时触发
                // Sets the end text, closes the popup and hides the count view.
                tv.setText(endStrRid);
                dismiss();
                tv.setVisibility(View.GONE);
            }

            @Override
            public void onTick(long millisUntilFinished) {//计时过程显示
                // Seconds left are truncated and shifted by 2, so whole seconds 5, 4 and 3 show
                // "3", "2" and "1", 2 shows "GO", and at 1 the countdown ends early.
                long toFinished = (millisUntilFinished / 1000);
                if(toFinished == 2){
                    tv.setText("GO");
                } else {
                    tv.setText("" + (toFinished - 2));
                }
                // Each tick fades and scales the number over one second, matching the tick
                // interval.
                AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
                aa.setDuration(1000);
                tv.startAnimation(aa);
                ScaleAnimation sa = new ScaleAnimation(0.5f, 2.0f, 0.5f, 2.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                        ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
                sa.setDuration(1000);
                tv.startAnimation(sa);
                // Ending at one second left closes the popup, then posts the activity's runnable
                // one second later so question timing starts after "GO".
                if(toFinished == 1){
                    onFinish();
                    UpScoreActivity.this.mHandler.postDelayed(UpScoreActivity.this.runnable, 1000);
                }
            }
        }
    }


    @Override
    public void setGoalView() {
        // The practice button replaces the do-work button on the goal panel.
        mGoalTitle.setText(getResources().getString(R.string.upsocre_knowle_goal));
        mStartPratice.setText(getResources().getString(R.string.upscore_start_pratice));
        mStartPratice.setVisibility(View.VISIBLE);
        mStartDoWork.setVisibility(View.GONE);
    }

    @Override
    public void sendResultToSql(QuestionsObject object) {
        TaskDetailsEntity entity = new TaskDetailsEntity();
        entity.part = "0";
        entity.unit = "0";
        entity.taskId = mUnitId;
        entity.ids = String.valueOf(object.id);
        entity.right_answer = object.correctStr;
        entity.user_answer = "";
        entity.totalCount = "";
        entity.isRight = "";
        entity.indexs = "";
        entity.levelId = object.subType;
        entity.userId = sp.getString("userId","");
        entity.time = recLen;
        mDataProvider.setQuestionData(entity);
    }
}
