/*
 * Runs a junior-level question set on top of TestActivity. The unit_id extra selects which library
 * is fetched, the response fills the inherited data list, and showData renders the first
 * question's tips in a goal panel before building the pager. The goal panel covers the questions
 * until its start button hides it, and its close button finishes the activity. Collecting a
 * question and saving progress go through CollectHelper and mDataProvider, keyed by mUnitId and
 * the current page.
 */
package com.zalrilio.testbank.question.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrilio.testbank.R;
import com.zalrilio.testbank.config.RequestAddress;
import com.zalrilio.testbank.entity.TaskDetailsEntity;
import com.zalrilio.testbank.question.entity.QuestionBankModel;
import com.zalrilio.testbank.question.entity.QuestionsObject;
import com.zalrilio.testbank.question.entity.questionEnum.QuestionBankTypesEnum;
import com.zalrilio.testbank.utils.CollectHelper;
import com.zalrilio.testbank.utils.HtmlFormat;
import com.zalrilio.testbank.utils.MsgCallBack;
import com.zalrilio.testbank.utils.net.BaseCallBack;
import com.zalrilio.testbank.utils.net.Dao;

import java.util.HashMap;
import java.util.List;

public class JuniorQuestionActivity extends TestActivity {
    public TextView mGoalTitle;
    public WebView mGoalCotent;
    private RelativeLayout mCloseGoal;
    public Button mStartPratice;
    public Button mStartDoWork;
    public LinearLayout mGoal;
    private Bundle bundle;
    /**
     * Replies from CollectHelper meaning not collected and collected; setCollect compares the
     * reply against these two values.
     */
    public static final String NO_COLLECT = "0";
    public static final String ALREAD_COLLECT = "1";

    /**
     * Starts this screen for a result with request id 0.
     */
    public static void launchActivity(Activity context, Bundle bundle) {
        launchActivity(context, bundle, 0);
    }

    public static void launchActivity(Activity context, Bundle bundle, int requestId) {
        Intent intent = new Intent(context, JuniorQuestionActivity.class);
        intent.putExtras(bundle);
        context.startActivityForResult(intent, requestId);
    }

    @Override
    public void init() {
        super.init();
        // Sets the shared static question type to JUNIOR once super.init has run; it stays so
        // until other code overwrites it.
        QuestionBankTypesEnum.questionType = QuestionBankTypesEnum.JUNIOR.getQuestionBankType();
        initGoalView();
        // setListener must follow initGoalView because it registers on mCloseGoal and
        // mStartDoWork, which initGoalView looks up.
        setListener();
    }


    private void initGoalView() {
        mGoal = (LinearLayout) findViewById(R.id.ll_goal);
        mGoal.setVisibility(View.VISIBLE);
        mCloseGoal = (RelativeLayout) findViewById(R.id.rl_cancer1);
        mGoalTitle = (TextView) findViewById(R.id.tv_knowle_goal);
        mGoalCotent = (WebView) findViewById(R.id.webview);
        mStartPratice = (Button) findViewById(R.id.bt_pratice);
        mStartDoWork = (Button) findViewById(R.id.bt_start_pratice);
        setGoalView();
    }

    public void setGoalView() {
        mGoalTitle.setText(getResources().getString(R.string.junior_knowle_tease));
        mStartDoWork.setText(getResources().getString(R.string.junior_start_do_work));
        // Only the start-work button is shown; its view id, bt_start_pratice, is the one onClick
        // uses to hide the panel.
        mStartPratice.setVisibility(View.GONE);
        mStartDoWork.setVisibility(View.VISIBLE);
    }

    private void setListener() {
        mRlCollection.setOnClickListener(this);
        mCloseGoal.setOnClickListener(this);
        mStartDoWork.setOnClickListener(this);
    }

    @Override
    public List<QuestionBankModel> getQuestionsData() {
        // unit_id comes from the launching bundle; a launch without extras leaves bundle null
        // here.
        bundle = getIntent().getExtras();
        // 获取题库类型
        mUnitId = bundle.getString("unit_id");
        return loadData(mUnitId);
    }

    /**
     * 加载数据
     *
     * @param libtype 题库类型
     */
    private List<QuestionBankModel> loadData(String libtype) {
        // Requests only the first page. The method returns the data field as it stands when
        // getData returns, and the list that arrives in success overwrites that field and is shown
        // through showData.
        HashMap<String, String> params = new HashMap<String, String>(3);
        params.put("libType", libtype);
        params.put("pageNumber", "1");
        String url = RequestAddress.GET_JUNIOR_DATA;
        Dao.getData(this, 4001, url, params, new BaseCallBack() {
            @Override
            public void success(Object response, int requestCode) {
                data = (List<QuestionBankModel>) response;
                // A null or empty response shows a toast and leaves the pager unbuilt; the failed
                // callback leaves the screen unchanged.
                if (data == null || data.size() == 0) {
                    showToast("数据不存在");
                    return;
                }
                showData();
            }

            @Override
            public void failed(int requestCode) {

            }
        });
        return data;
    }

    /**
     * Once the data is here: the goal panel gets the first question's tips, one row per question
     * is seeded and the pager is built.
     */
    protected void showData() {
        String goalStr = ((QuestionsObject) data.get(0).object).tips;
        // Newlines become <br> because the tips are rendered as HTML, where a bare newline does
        // not break the line; "a\nb" becomes "a<br>b".
        goalStr = goalStr.replaceAll("\n", "<br>");
        mGoalCotent.loadDataWithBaseURL(null, HtmlFormat.getNewContent(goalStr), "text/html", "utf-8", null);
        saveData2Sql();
        initViewPager();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_collection:
                setCollect();
                break;
            case R.id.rl_cancer1:
                // The close button finishes the whole activity rather than only hiding the panel.
                finish();
                break;
            case R.id.bt_start_pratice:
                loseGoalView();
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    public void loseGoalView() {
        mGoal.setVisibility(View.GONE);
    }

    public void setCollect() {
        // Returns early when there is no list yet or curPage lies outside it, for example curPage
        // 5 with five questions.
        if (data == null || curPage < 0 || curPage >= data.size()) {
            return;
        }
        final QuestionsObject questionsObject = (QuestionsObject) data.get(curPage).object;
        CollectHelper collectHelper = CollectHelper.getInstance(this);

        // Passes the question's current collect state so the helper can toggle it; a reply of "0"
        // or "1" sets the new state and updates the label and icon, and any other reply changes
        // nothing.
        collectHelper.doCollect(questionsObject.id, questionsObject.collect, "1", new MsgCallBack() {
            @Override
            public void getMsgInfo(String msg) {
                if (TextUtils.equals(msg, NO_COLLECT)) {
                    questionsObject.collect = 0;
                    mTvCollection.setText(R.string.collect);
                    mImgCollection.setBackgroundResource(R.drawable.collection);
                } else if (TextUtils.equals(msg, ALREAD_COLLECT)) {
                    questionsObject.collect = 1;
                    mTvCollection.setText(R.string.abolish_collect);
                    mImgCollection.setBackgroundResource(R.drawable.collection_down);
                }
            }
        });
    }

    @Override
    public void onSave(TaskDetailsEntity task, boolean isMultiple) {

        // Stamps the elapsed time and unit id onto the task, stores it, and records recLen as
        // lastTaskTime.
        task.time = recLen;
        task.taskId = mUnitId;
        mDataProvider.setQuestionData(task);
        lastTaskTime = recLen;
    }

    @Override
    public void sendResultToSql(QuestionsObject bankData) {
        // 保存做题记录
        TaskDetailsEntity task = new TaskDetailsEntity();
        // Record for one answered question: part and unit are "0", the answer, count, correctness
        // and index fields are empty strings, and time is the current recLen.
        task.part = "0";
        task.unit = "0";
        task.taskId = mUnitId;
        task.ids = String.valueOf(bankData.id);
        task.right_answer = bankData.correctStr;
        task.user_answer = "";
        task.totalCount = "";
        task.isRight = "";
        task.indexs = "";
        task.levelId = bankData.subType;
        task.userId = sp.getString("userId", "");
        task.time = recLen;
        mDataProvider.setQuestionData(task);
    }
}
