/*
 * Runs a listening drill for one task. getQuestionsData reads the task settings from the launch
 * extras, and loadData requests the question list. On a non-empty reply, initViewPager builds the
 * adapter and uses the progress saved in mDataProvider to either open ResultActivity at once or
 * resume at the first unanswered page. In error-review mode (from "result", enter
 * "reform_errors"), the field i walks through errorNumber. setViewPager and onEvent both advance
 * it, so they share that cursor. onSave stores each answer with a time taken from the recLen and
 * lastTaskTime fields.
 */
package com.zalrilio.testbank.question.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.zalrilio.testbank.R;
import com.zalrilio.testbank.config.RequestAddress;
import com.zalrilio.testbank.entity.TaskDetailsEntity;
import com.zalrilio.testbank.event.FragmentEvent;
import com.zalrilio.testbank.question.adapter.QuestionBankAdapter;
import com.zalrilio.testbank.question.base.BaseQuestionBankActivity;
import com.zalrilio.testbank.question.entity.QuestionBankModel;
import com.zalrilio.testbank.question.entity.QuestionParamModel;
import com.zalrilio.testbank.question.entity.questionEnum.QuestionBankTypesEnum;
import com.zalrilio.testbank.utils.StrUtil;
import com.zalrilio.testbank.utils.net.BaseCallBack;
import com.zalrilio.testbank.utils.net.Dao;
import com.zalrilio.testbank.view.ViewPagerNoScroll;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * <h1>听力强化训练名称</h1>
 * <ul>
 * <li>听力强化训练</li>
 * </ul>
 *
 */
public class ListenEnhanceActivity extends BaseQuestionBankActivity {
    protected String from, type, enter;
    protected int totalCount;
    protected ViewPagerNoScroll noScrollViewPager;
    protected String taskId;
    protected String unit;
    protected String part;
    protected int status;
    /**
     * Pager positions to revisit in error-review mode, read from the "error_number" extra; null
     * when the extra is absent.
     */
    protected ArrayList<Integer> errorNumber;
    /**
     * Starts as an empty list so that loadData has something to return before the request
     * completes; the response replaces it on code 3001.
     */
    protected List<QuestionBankModel> data = new ArrayList<>();
    /**
     * Cursor into errorNumber; setViewPager and onEvent each read it and then increment it, so
     * each error page is visited once, in order.
     */
    private int i = 0;
    protected boolean isMultiple;     //是否是多选
    /**
     * Answered blanks counted by initViewPager for types 13 and 18; it is cleared before each
     * count.
     */
    private List<String> userHasAnswerNum = new ArrayList<>();


    public static void launchActivity(Activity context, Bundle bundle) {
        // Uses request code 0.
        launchActivity(context, bundle, 0);
    }

    /**
     * Starts the screen for a result, so the caller receives the code 200 that gotoResultActivity
     * and onEvent set before finishing.
     */
    public static void launchActivity(Activity context, Bundle bundle,
                                      int requestId) {
        Intent intent = new Intent(context, ListenEnhanceActivity.class);
        intent.putExtras(bundle);
        context.startActivityForResult(intent, requestId);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_work;
    }

    @Override
    protected String getLastMsg() {
        return null;
    }

    @Override
    protected int getTimes() {
        return 0;
    }

    @Override
    public void init() {
        // Sets the static question-bank mode, shared across classes, to TASK before the views are
        // built.
        QuestionBankTypesEnum.questionType = QuestionBankTypesEnum.TASK.getQuestionBankType();
        initView();
        mHandler.postDelayed(runnable, 1000);
    }

    private void initView() {
        noScrollViewPager = (ViewPagerNoScroll) findViewById(R.id.no_scroll_viewpager);
    }


    @Override
    public List<QuestionBankModel> getQuestionsData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            taskId = bundle.getString("taskId");
            // Unit and part are fixed at "0"; they feed the adapter, the saved-progress lookup and
            // ResultActivity.
            unit = "0";
            part = "0";
            from = bundle.getString("from");
            type = bundle.getString("type");
            enter = bundle.getString("enter");
            status = bundle.getInt("status");
            errorNumber = bundle.getIntegerArrayList("error_number");
            isMultiple = bundle.getBoolean("isMultiple");
        }
        // loadData returns before the reply arrives, so the caller gets the current field value,
        // which is the empty list on the first call.
        return loadData();
    }

    private List<QuestionBankModel> loadData() {
        showProgress();
        HashMap<String, String> params = new HashMap<>();
        params.put("libType", "5");//任务的类型是5
        params.put("dataId", taskId);
        params.put("pageNumber", "1");

        String url = RequestAddress.GET_QUESTION_BANK;
        Dao.getData(this, 4001, url, params, new BaseCallBack() {
            @Override
            public void success(Object response, int code) {
                switch (code) {
                    case 3001:
                        data = (List<QuestionBankModel>) response;
                        if (data != null && data.size() != 0) {
                            // totalCount is taken from the first item; initViewPager compares it
                            // with the number of saved records to decide whether the task is
                            // finished.
                            totalCount = data.get(0).totalCount;
                            initViewPager();
                            stopProgress();
                        } else {
                            showToast("本单元暂无相关内容");
                            finish();
                        }
                        break;
                    case 3002:
                        requestFaile((JSONObject) response);
                        break;
                    default:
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
                        requestCodeToast(code);
                        break;
                }
            }
        });
        return data;
    }

    protected void initViewPager() {
        QuestionParamModel questionParamModel = new QuestionParamModel();
        questionParamModel.setFrom(from);
        questionParamModel.setData(data);
        questionParamModel.setPart(part);
        questionParamModel.setUnit(unit);
        questionParamModel.setTaskId(taskId);
        questionParamModel.setSubType(type);
        questionParamModel.setTotalCount(totalCount);
        questionParamModel.setEnter(enter);
        questionParamModel.setErrorNumber(errorNumber);
        mAdapter = new QuestionBankAdapter(getSupportFragmentManager(), questionParamModel, this);
        // Error-review mode ignores saved progress and positions the pager from errorNumber.
        if (TextUtils.equals(from, "result") && TextUtils.equals(enter, "reform_errors")) {
            setViewPager(0, isMultiple, errorNumber);
        } else {
            // Saved answers for this task, unit, part and type. This local shadows the field data,
            // so the size checks below count saved records, not questions.
            List<TaskDetailsEntity> data = mDataProvider.getTaskDetailsDataByPart(taskId, unit, part, type, true);
            if (data != null && data.size() != 0) {

                // Types 13 and 18 keep every blank in one saved record. Progress is the number of
                // filled parts of its user_answer, split on ";" if present, otherwise on "|"; for
                // example, parts Ⓐ, null, Ⓒ count as 2.
                if (TextUtils.equals(type, String.valueOf(13)) || TextUtils.equals(type, String.valueOf(18))) {
                    String userAnswer = data.get(0).user_answer;
                    List<String> answerNumber = new ArrayList<>();
                    if (userAnswer.contains(";")) {
                        answerNumber = StrUtil.getList(userAnswer, ";");
                    } else {
                        answerNumber = StrUtil.getList(userAnswer, "\\|");
                    }
                    userHasAnswerNum.clear();
                    for (int i = 0; i < answerNumber.size(); i++) {
                        String choose = answerNumber.get(i);
                        if (choose.equals("Ⓐ") || choose.equals("Ⓑ") || choose.equals("Ⓒ") || choose.equals("Ⓓ")) {
                            userHasAnswerNum.add(answerNumber.get(i));
                        } else if (!choose.equals("null") && choose.length() != 0 && !choose.equals("null")) {
                            userHasAnswerNum.add(answerNumber.get(i));
                        }
                    }
                    questionParamModel.setCurrectPage(userHasAnswerNum.size());
                    mAdapter = new QuestionBankAdapter(getSupportFragmentManager(), questionParamModel, this);
                    // When the answered count equals the record's indexs value, the task counts as
                    // complete and the result screen opens instead of the pager.
                    if (userHasAnswerNum.size() == Integer.parseInt(data.get(0).indexs)) {
                        gotoResultActivity();
                    } else {
                        noScrollViewPager.setOffscreenPageLimit(1);
                        noScrollViewPager.setAdapter(mAdapter);
                        noScrollViewPager.setCurrentItem(0);
                        // The timer resumes from the time stored on the last saved record.
                        recLen = data.get(data.size() - 1).time;
                    }
                } else {
                    // For other types each record is one answered question. A record count equal
                    // to totalCount means the task is done; otherwise the saved times are summed
                    // and the pager opens at the first unanswered question, for example page 3
                    // when 3 of 10 are saved.
                    if (data.size() == totalCount) {
                        gotoResultActivity();
                    } else {
                        for (int i = 0; i < data.size(); i++) {
                            recLen += data.get(i).time;
                        }
                        // Aligns the baseline with recLen so that the next onSave measures only
                        // time spent after resuming.
                        lastTaskTime = recLen;
                        noScrollViewPager.setOffscreenPageLimit(1);
                        noScrollViewPager.setAdapter(mAdapter);
                        noScrollViewPager.setCurrentItem(data.size());
                    }
                }
            } else {
                // With no saved progress, the pager stays at its default first page.
                noScrollViewPager.setOffscreenPageLimit(1);
                noScrollViewPager.setAdapter(mAdapter);
            }
        }
    }

    /**
     * index is applied and then replaced by errorNumber.get(i), and i advances so that onEvent
     * continues from the next error. Nothing is positioned when isMultiple is true.
     */
    private void setViewPager(int index, boolean isMultiple, ArrayList<Integer> errorNumber) {
        noScrollViewPager.setOffscreenPageLimit(1);
        noScrollViewPager.setAdapter(mAdapter);
        if (isMultiple == false) {
            noScrollViewPager.setCurrentItem(index);
            noScrollViewPager.setCurrentItem(errorNumber.get(i));
            i++;
        }
    }

    //完成获取结果，跳转结果界面
    public void gotoResultActivity() {
        // Sends the identifiers, the elapsed time text and the question list to ResultActivity,
        // sets result 200 for the launcher, and closes this screen.
        Intent intent = new Intent();
        intent.setClass(this, ResultActivity.class);
        intent.putExtra("time", time);
        intent.putExtra("type", type);
        intent.putExtra("part", part);
        intent.putExtra("unit", unit);
        intent.putExtra("taskId", taskId);
        intent.putExtra("from", from);
        intent.putExtra("status", status);
        intent.putExtra("data", (Serializable) data);
        this.setResult(200);
        startActivity(intent);
        finish();
    }


    @Override
    public void onClick(View v) {

    }

    @Override
    public void onSave(TaskDetailsEntity task, boolean isMultiple) {
        // Multiple-choice saves keep the cumulative recLen. Other saves store only the time since
        // the previous save; for example, recLen 95 and lastTaskTime 60 give 35. Error-review
        // saves store 0.
        task.time = recLen;
        if (!isMultiple)
            task.time = recLen - lastTaskTime;
        if (TextUtils.equals(enter, "reform_errors")) {
            task.time = 0;
        }
        mDataProvider.setSingleTaskDetailsData(task);
        // Moves the baseline so that the next save measures from here.
        lastTaskTime = recLen;
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FragmentEvent event) {
        super.onEvent(event);
        // Only eventType 1 coming from the fragment currently on screen is handled.
        if (event.eventType == 1
                && noScrollViewPager.getCurrentItem() == event.fragmentType) {
            if (TextUtils.equals(from, "result") && TextUtils.equals(enter, "reform_errors")) {
                // Once the cursor has passed the last error index, returns result 200 and closes;
                // otherwise jumps to the next error position.
                if (errorNumber.size() <= i) {
                    setResult(200);
                    finish();
                } else {
                    slideMoveto(errorNumber.get(i));
                    i++;
                }
            } else {
                // In normal mode the pager advances one page when autoToNext is set, and an event
                // on the last page opens the result screen.
                if (event.autoToNext && noScrollViewPager.getCurrentItem() < (data.size() - 1))
                    slideMoveto(noScrollViewPager.getCurrentItem() + 1);
                else if (noScrollViewPager.getCurrentItem() == data.size() - 1)
                    gotoResultActivity();
            }

        }
    }

    private void slideMoveto(int position) {
        noScrollViewPager.setCurrentItem(position);
    }
}
