/*
 * Runs an after-class test. getQuestionsData reads the test ids and any previous attempt from the
 * extras; parseComment turns that attempt's JSON into maps of answer, status and time per
 * question; loadData fetches the questions. Because parseComment runs before the request is sent,
 * the maps are ready when the reply arrives. On success, each question is written to mDataProvider
 * through sendResultToSql, with earlier answers regraded, before initViewPager builds the pager.
 * The Last and Next buttons and swipes post save events over EventBus so the current fragment
 * stores its answer, and a FragmentEvent of type 10 opens ResultActivity.
 */
package com.zalrilio.testbank.question.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrilio.testbank.R;
import com.zalrilio.testbank.StartApp;
import com.zalrilio.testbank.config.RequestAddress;
import com.zalrilio.testbank.entity.TaskDetailsEntity;
import com.zalrilio.testbank.event.ActivityEvent;
import com.zalrilio.testbank.event.FragmentEvent;
import com.zalrilio.testbank.question.adapter.QuestionBankAdapter;
import com.zalrilio.testbank.question.base.BaseQuestionBankActivity;
import com.zalrilio.testbank.question.entity.QuestionBankModel;
import com.zalrilio.testbank.question.entity.QuestionParamModel;
import com.zalrilio.testbank.question.entity.QuestionsObject;
import com.zalrilio.testbank.question.entity.questionEnum.QuestionBankTypesEnum;
import com.zalrilio.testbank.utils.StrUtil;
import com.zalrilio.testbank.utils.Utils;
import com.zalrilio.testbank.utils.net.BaseCallBack;
import com.zalrilio.testbank.utils.net.Dao;
import com.zalrilio.testbank.view.NoPreloadViewPager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <h1>课后测试</h1>
 * <ul>
 * <li>测试相关功能</li>
 * </ul>
 *
 */
public class TestActivity extends BaseQuestionBankActivity {

    protected List<QuestionBankModel> data;
    private String mTestId;
    protected String mUnitId;
    private String mType;
    private boolean isFirstQuestion = true;
    protected ImageView mImgCollection;
    protected RelativeLayout mRlCollection;
    protected TextView mTvCollection;
    /**
     * Last position reported by onPageScrolled; the Last and Next buttons move relative to it.
     */
    protected int curPage;
    private int totalCount;
    private NoPreloadViewPager viewpager;
    /**
     * These three maps are keyed by question id text and filled by parseComment. They stay null
     * when there is no previous attempt, which sendResultToSql checks.
     */
    private HashMap<String, String> lastUserAnsMap;//答案
    private HashMap<String, String> lastResultAnsMap;
    private HashMap<String, String> lastTimeMap;
    private String mLastMsg;
    private int times;
    private TextView mLast, mNext;
    private Bundle bundle;
    private String ids;

    /**
     * Drag direction flags set by onPageScrolled while dragging; onPageSelected saves and moves
     * only when one of them is set.
     */
    private boolean left = false, right = false;

    private boolean isScrolling = false;
    /**
     * The previous positionOffsetPixels, compared with the next value to tell the drag direction.
     */
    private int lastValue = -1;


    public static void launchActivity(Activity context, Bundle bundle) {
        launchActivity(context, bundle, 0);
    }

    public static void launchActivity(Activity context, Bundle bundle,
                                      int requestId) {
        Intent intent = new Intent(context, TestActivity.class);
        intent.putExtras(bundle);
        context.startActivityForResult(intent, requestId);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_test;
    }

    @Override
    protected String getLastMsg() {
        return lastMsg;
    }

    @Override
    protected int getTimes() {
        return totalTimes;
    }

    @Override
    public List<QuestionBankModel> getQuestionsData() {
        // Expects the Bundle that launchActivity attaches; every key below is read from it.
        bundle = getIntent().getExtras();
        mTestId = bundle.getString("testId");
        mUnitId = bundle.getString("unit_id");
        mType = bundle.getString("type");
        mLastMsg = bundle.getString("lastMsg");
        // "times" defaults to 0; parseComment displays it as the elapsed time.
        times = bundle.getInt("times", 0);
        ids = bundle.getString("ids");

        // Only a non-empty previous attempt is parsed; otherwise the answer maps stay null.
        if (mLastMsg != null && !mLastMsg.isEmpty()) {
            parseComment(mLastMsg);
        }


        return loadData();
    }

    //从comment中解析出user_answer
    public void parseComment(String lastMsg) {
        try {
            lastUserAnsMap = new HashMap<String, String>();
            lastResultAnsMap = new HashMap<String, String>();
            lastTimeMap = new HashMap<String, String>();
            JSONArray commentArry = new JSONArray(lastMsg);
            List<Integer> timeList = new ArrayList<Integer>();
            for (int i = 0; i < commentArry.length(); i++) {
                StringBuilder sb = new StringBuilder();
                JSONArray array = new JSONArray();
                JSONObject obj = (JSONObject) commentArry.get(i);
                String id = obj.getString("id");
                String msg = obj.getString("msg");
                int status = obj.optInt("status");
                int time = obj.optInt("time");
                if (obj.toString().contains("smallStatus")) {
                    array = obj.getJSONArray("smallStatus");
                }
                for (int j = 0; j < array.length(); j++) {
                    if (j < array.length() - 1) {
                        sb.append(array.get(j) + "|");
                    } else {
                        sb.append(array.get(j));
                    }
                }
                lastUserAnsMap.put(id, msg);
                if (array.length() != 0) {
                    lastResultAnsMap.put(id, sb.toString());
                } else {
                    lastResultAnsMap.put(id, status + "");
                }
                lastTimeMap.put(id, time + "");
                timeList.add(time);
            }
            // Shows the passed-in times value, not the per-question times, and stores the same
            // text in time, which is sent to ResultActivity.
            mShowTime.setText(Utils.getStringTime(times));
            time = Utils.getStringTime(times);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void init() {
        // Sets the static question-bank mode to TEST.
        QuestionBankTypesEnum.questionType = QuestionBankTypesEnum.TEST.getQuestionBankType();
        startTime();
        initView();
        initLisener();
    }

    public void startTime() {
        mHandler.postDelayed(runnable, 1000);
    }

    private void initView() {
        mRlCollection = (RelativeLayout) findViewById(R.id.rl_collection);
        mTvCollection = (TextView) findViewById(R.id.tv_collection);
        mImgCollection = (ImageView) findViewById(R.id.img_collection);
        mLast = (TextView) findViewById(R.id.tv_last);
        mNext = (TextView) findViewById(R.id.tv_next);
    }

    /**
     * Appends one empty QuestionBankModel after the loaded questions, so the last page has no
     * question object. The adapter's total count includes it; for example, 10 questions give 11
     * pages.
     */
    protected void initViewPager() {
        viewpager = (NoPreloadViewPager) findViewById(R.id.vp);
        QuestionParamModel questionParamModel = new QuestionParamModel();
        QuestionBankModel questionBankModel = new QuestionBankModel();
        data.add(questionBankModel);
        questionParamModel.setData(data);
        questionParamModel.setFrom("question_bank");
        // 行按 testId 存（小升初、提分没有 testId，按 unit_id 存）
        questionParamModel.setTaskId(mTestId != null ? mTestId : mUnitId);
        questionParamModel.setUnit("0");
        questionParamModel.setTotalCount(data.size());
        questionParamModel.setSubType(mType);
        questionParamModel.setEnter("test");
        questionParamModel.setCurrectPage(0);
        mAdapter = new QuestionBankAdapter(getSupportFragmentManager(), questionParamModel, this);
        viewpager.setOffscreenPageLimit(0);
        viewpager.setAdapter(mAdapter);
        viewpager.setOnPageChangeListener(pageListener);
    }

    private void initLisener() {
        mLast.setOnClickListener(this);
        mNext.setOnClickListener(this);
    }

    private void slideMoveto(int position) {
        viewpager.setCurrentItem(position);
    }

    /**
     * Posts ActivityEvent 109 tagged with the current page position, so the fragment at that
     * position can react to it.
     */
    public void saveData4Fragment() {
        ActivityEvent event = new ActivityEvent();
        event.eventType = 109;
        event.fragmentType = viewpager.getCurrentItem();
        EventBus.getDefault().post(event);
    }

    /**
     * Returns data before the reply arrives, so the caller gets its current value, which is null
     * on the first call; the callback fills it.
     */
    private List<QuestionBankModel> loadData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("libType", "2");
        params.put("ids", ids);
        params.put("dataId", mUnitId);
        params.put("pageNumber", "1");

        String url = RequestAddress.GET_TEST_DATA;
        Dao.getData(getApplicationContext(), 4001, url, params, new BaseCallBack() {
            @Override
            public void success(Object response, int code) {
                switch (code) {
                    case 3001:
                        // Rebuilds the static per_pager_index with the small value of every
                        // response item except the last one, because the loop stops at size() - 1.
                        StartApp.per_pager_index.clear();

                        data = (List<QuestionBankModel>) response;
                        // totalCount comes from the first item; it feeds the end-of-drag check in
                        // pageListener and ResultActivity.
                        totalCount = data.get(0).totalCount;
                        for (int i = 0; i < data.size() - 1; i++) {
                            QuestionsObject object = (QuestionsObject) data.get(i).object;
                            int pager_index = object.small;
                            StartApp.per_pager_index.add(pager_index);
                        }
                        // Saving runs before initViewPager appends the empty page, so that page is
                        // never saved; saveData2Sql also skips any item whose object is null.
                        saveData2Sql();
                        initViewPager();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void failed(int code) {

            }
        });
        return data;
    }

    protected void saveData2Sql() {
        for (QuestionBankModel item : data) {
            if (item.object != null)
                sendResultToSql((QuestionsObject) item.object);
        }
    }

    @Override
    public void onClick(View v) {
        // Both buttons first post FragmentEvent 11 for the current page so its fragment saves, and
        // then move one page; Last does nothing on page 0.
        switch (v.getId()) {
            case R.id.tv_last:
                FragmentEvent saveDataLast = new FragmentEvent();
                saveDataLast.fragmentType = viewpager.getCurrentItem();
                saveDataLast.eventType = 11;
                EventBus.getDefault().post(saveDataLast);
                if (curPage != 0)
                    viewpager.setCurrentItem(curPage - 1);
                break;
            case R.id.tv_next:
                FragmentEvent saveDataNext = new FragmentEvent();
                saveDataNext.fragmentType = viewpager.getCurrentItem();
                saveDataNext.eventType = 11;
                EventBus.getDefault().post(saveDataNext);
                viewpager.setCurrentItem(curPage + 1);
                break;
            default:
                break;
        }
    }

    @Override
    public void onSave(TaskDetailsEntity task, boolean isMultiple) {
        // Stores the cumulative recLen under mTestId with unit "0", then resets the baseline.
        task.time = recLen;
        task.taskId = mTestId;
        task.unit = "0";
        mDataProvider.setQuestionData(task);
        lastTaskTime = recLen;
    }

    /** 答题卡交卷（FragmentEvent 10）：去成绩页 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onEvent(FragmentEvent event) {
        // Only eventType 10 is handled here; it passes the test ids, time, totalCount and question
        // list to the result screen and closes this one.
        if (event.eventType == 10) {
            Intent intent = new Intent(this, ResultActivity.class);
            intent.putExtra("from", "question_bank");
            intent.putExtra("type", mType);
            intent.putExtra("testId", mTestId);
            intent.putExtra("unit_id", mUnitId);
            intent.putExtra("unit", "0");
            intent.putExtra("time", time);
            intent.putExtra("totalCount", totalCount);
            intent.putExtra("data", (Serializable) data);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Builds one record per question with empty answer fields and the current recLen. When a
     * previous attempt was parsed, it restores the saved answer and grades it before saving.
     */
    public void sendResultToSql(QuestionsObject bankData) {
        TaskDetailsEntity task = new TaskDetailsEntity();
        task.part = "0";
        task.unit = "0";
        task.taskId = mTestId != null ? mTestId : mUnitId;
        task.ids = String.valueOf(bankData.id);
        task.right_answer = bankData.correctStr;
        task.user_answer = "";
        task.totalCount = "";
        task.isRight = "";
        task.indexs = "";
        task.levelId = bankData.subType;
        // userId comes from the sp preferences, defaulting to an empty string.
        task.userId = sp.getString("userId", "");
        task.time = recLen;
        if (lastUserAnsMap != null) {
            // Null when the previous attempt had no entry for this id.
            task.user_answer = lastUserAnsMap.get("" + bankData.id);
            // Types 13 and 18 are graded per blank by comparing trimmed answers in order. User
            // "A|B" against correct "A|C" gives "true|false". A missing saved answer counts as
            // empty, and the correct list must be at least as long as the user list. With neither
            // separator the user list is empty and isRight stays empty.
            if (task.levelId == 13 || task.levelId == 18) {
                List<String> userAnswerList;
                String userAnswerStr;
                userAnswerList = new ArrayList<>();
                userAnswerStr = lastUserAnsMap.get("" + bankData.id);
                if (userAnswerStr == null) userAnswerStr = "";
                if (userAnswerStr.contains(";")) {
                    userAnswerList = StrUtil.getList(userAnswerStr, ";");
                } else if (userAnswerStr.contains("|")) {
                    userAnswerList = StrUtil.getList(userAnswerStr, "\\|");
                }

                List<String> corrAnswerList;
                String corrAnswerStr;
                corrAnswerList = new ArrayList<>();
                corrAnswerStr = bankData.correctStr;
                if (corrAnswerStr.contains(";")) {
                    corrAnswerList = StrUtil.getList(corrAnswerStr, ";");
                } else if (corrAnswerStr.contains("|")) {
                    corrAnswerList = StrUtil.getList(corrAnswerStr, "\\|");
                }

                List<String> isRightList = new ArrayList<>();
                for (int i = 0; i < userAnswerList.size(); i++) {
                    String userAnswer = userAnswerList.get(i).trim().toString();
                    String corrAnswer = corrAnswerList.get(i).trim().toString();
                    String isRight;
                    if (TextUtils.equals(userAnswer, corrAnswer)) {
                        isRight = "true";
                    } else {
                        isRight = "false";
                    }
                    isRightList.add(isRight);
                }
                // Joins the per-blank results with "|" and no trailing separator.
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < isRightList.size(); i++) {
                    if (i < isRightList.size() - 1) {
                        sb.append(isRightList.get(i) + "|");
                    } else {
                        sb.append(isRightList.get(i));
                    }
                }
                task.isRight = sb.toString();
            } else {
                // Other types count as right only when the stored value is exactly "2" after
                // trimming. For example "2" gives true, while "2|1" from a smallStatus list, or an
                // absent entry, gives false.
                if (lastResultAnsMap != null) {
                    String status = lastResultAnsMap.get("" + bankData.id);
                    if (status != null && status.trim().equals("2")) {
                        task.isRight = "true";
                    } else {
                        task.isRight = "false";
                    }
                }
            }
        }


        mDataProvider.setQuestionData(task);

    }


    /**
     * Tracks the drag direction and the current page; when a page is selected after a drag, it
     * moves there and posts the save event.
     */
    public NoPreloadViewPager.OnPageChangeListener pageListener = new NoPreloadViewPager.OnPageChangeListener() {
        private int preState;

        @Override
        public void onPageSelected(int position) {
            if (right || left) {
                slideMoveto(position);
                saveData4Fragment();
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
            // curPage is refreshed on every scroll callback, including during drags.
            curPage = position;
            if (isScrolling) {
                // While dragging, a falling pixel offset sets right, a rising one sets left, and
                // an unchanged one clears both.
                if (lastValue > positionOffsetPixels) {
                    right = true;
                    left = false;

                } else if (lastValue < positionOffsetPixels) {
                    right = false;
                    left = true;
                } else if (lastValue == positionOffsetPixels) {
                    right = left = false;
                }
            }

            lastValue = positionOffsetPixels;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // isFirstQuestion is cleared unless a drag ends (state 1 to state 0) on the first page
            // or on page totalCount - 1.
            if (!(preState == 1 && state == 0 && curPage == 0)
                    && !(preState == 1 && state == 0 && curPage == totalCount - 1)) {
                isFirstQuestion = false;
            }
            preState = state;
            // isScrolling is true only in state 1, which gates direction tracking in
            // onPageScrolled.
            if (state == 1) {
                isScrolling = true;
            } else {
                isScrolling = false;
            }
        }
    };

}
