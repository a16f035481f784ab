/*
 * Shows the result screen after a question-bank practice, a task or a study session. The "from"
 * extra ("question_bank", "task", "study" or "result") decides which extras are read, which views
 * and button labels show, which stored records are loaded and where each click leads. init builds
 * a list of ResultModel entries, either from the "result" extra or from DataProvider records.
 * getPercentage turns that list into a whole-number percent, which a self-resending Handler
 * animates in the WaveProgressView, while ResultAdapter shows the entries in a six-column grid.
 * For question-bank upScore sessions and for from "result", getErrorsData posts each entry's
 * outcome to the server and stores the recommendation fields that later clicks use. While the
 * screen lives, EventUpdateResult events replace grid entries; onDestroy unsubscribes, resets
 * three preference flags and, for type "test", deletes the stored test records.
 */
package com.zalrilio.testbank.question.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrilio.testbank.R;
import com.zalrilio.testbank.StartApp;
import com.zalrilio.testbank.base.activity.BaseFragmentActivity;
import com.zalrilio.testbank.config.RequestAddress;
import com.zalrilio.testbank.data.DataProvider;
import com.zalrilio.testbank.entity.TaskDetailsEntity;
import com.zalrilio.testbank.personal.activity.BuyVipActivity;
import com.zalrilio.testbank.question.adapter.ResultAdapter;
import com.zalrilio.testbank.question.base.BaseWebActivity;
import com.zalrilio.testbank.question.entity.QuestionBankModel;
import com.zalrilio.testbank.question.entity.QuestionsObject;
import com.zalrilio.testbank.question.entity.RecomQuestionModel;
import com.zalrilio.testbank.question.entity.ResultModel;
import com.zalrilio.testbank.question.event.EventUpdateResult;
import com.zalrilio.testbank.question.fragment.AnswerSheetFragment;
import com.zalrilio.testbank.question.listener.MyItemClickListener;
import com.zalrilio.testbank.utils.RxBus;
import com.zalrilio.testbank.utils.SpUtils;
import com.zalrilio.testbank.utils.StrUtil;
import com.zalrilio.testbank.utils.Utils;
import com.zalrilio.testbank.utils.net.BaseCallBack;
import com.zalrilio.testbank.utils.net.Dao;
import com.zalrilio.testbank.view.MyGridLayoutManager;
import com.zalrilio.testbank.view.WaveProgressView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

public class ResultActivity extends BaseFragmentActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    private ResultAdapter adapter;
    private WaveProgressView waveProgressbar;
    private TextView tvResultLeft;
    private TextView tvResultRight;
    private TextView mTextTitle;
    private TextView tvShowTime;
    private RelativeLayout rlCancel;
    private LinearLayout mTaskTips;
    private RelativeLayout mRlProgress;
    private RelativeLayout rlAnalysisReport;
    private LinearLayout llBottom;

    private String unit; // 阶段
    private String part; // 阶段里面的分组
    private String from;

    /**
     * Target percent for the wave animation, parsed from percent each time the handler runs.
     */
    int number = 0;
    /**
     * Counter shown by the animation; it goes up once for every handler message, so the first
     * message already shows 1%.
     */
    private int progress;
    private DataProvider dataProvider;

    private List<ResultModel> resultModels = new ArrayList<>();
    private List<ResultModel> mErrorIdsList = new ArrayList<>();
    private String taskId;
    private String type;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The increment runs before the check, so progress starts at 1 and ends one past the
            // target.
            super.handleMessage(msg);
            progress++;
            switch (msg.what) {
                case 1:
                    // A null percent counts as 0, which shows "0%" once and stops the loop.
                    if (percent != null) {
                        number = Integer.parseInt(percent);
                    } else {
                        number = 0;
                    }
                    if (number == 0) {
                        waveProgressbar.setCurrent(0, "0%");
                    } else {
                        // Once progress exceeds number, no further message is queued, so the loop
                        // ends by itself.
                        if (progress <= number) {
                            waveProgressbar.setCurrent(progress, progress + "%");
                            this.sendEmptyMessageDelayed(1, 0);
                        }
                    }
                    break;

            }
        }
    };
    /**
     * "config" preferences hold the isWriting, isMultiScreen, questionBankType, vip and isJunior
     * values read here; onDestroy clears three of these flags.
     */
    private SharedPreferences sp;
    /**
     * Question list from the "data" extra. In the question-bank path, the object of entry i is
     * cast to QuestionsObject and paired with stored record i. The list is also passed unchanged
     * to QuestionBankActivity.
     */
    private List<QuestionBankModel> data;
    /**
     * Values 2 and 3 hide the whole bottom button bar; any other value, 0 by default, shows it.
     */
    private int status;
    private List<Integer> mErrorNumber; // 错题下标，从第0题开始
    /**
     * Read from the extras in init and only passed on to the screens launched from here.
     */
    boolean isMultiple;
    /**
     * Whole-number percent as text ("0" to "100"), set by getPercentage and read by the handler.
     */
    String percent;
    /**
     * Question count from the extras. It stays 0 for task and study, because initTaskParameter
     * does not read it.
     */
    private int totalCount;
    /**
     * Key of the stored records for type "test" or "answer_sheet"; onDestroy deletes the "test"
     * records under this key.
     */
    private String testId;
    private TextView tvSame;
    private TextView tvRecommendTitle;
    /**
     * Filled by getJsonObjects, which appends rather than replaces, so init makes a new list
     * before the one call.
     */
    private List<JSONObject> jsonObjects;
    /**
     * Elapsed time as text split on ':', where the part before the colon is minutes; it is also
     * sent as "times" through Utils.getSecond.
     */
    private String time;
    private String enter;
    /**
     * Recommended questions from the server plus one empty model appended at the end, so a size
     * above 1 means at least one real question came back.
     */
    private List<QuestionBankModel> recommendData;
    private RelativeLayout rlRecommend;
    private TextView tvRecommend;
    private RecomQuestionModel mAllData;
    /**
     * url, title and description come from the recommendation response and are handed to
     * BaseWebActivity by the analysis-report click; they stay null until that response arrives.
     */
    private String url;
    private String title;
    private String description;
    private String unitTitle;
    private RelativeLayout ll_time;
    private LinearLayout ll;
    private Button mOPenVip;

    /**
     * The value "collect" changes both the recommendation title and the source of the stored
     * records, through getCollectData.
     */
    String questionBankType;
    private CompositeSubscription subscriptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // String.valueOf on a boolean never returns null, so isReqing is reset to false every
            // time this screen is created.
            if (String.valueOf(AnswerSheetFragment.isReqing) != null) {
                AnswerSheetFragment.isReqing = false;
            }
            setContentView(R.layout.activity_result);
            // Asks startApp to finish the answering screens, so that they are not left behind this
            // result screen.
            startApp.finishActivity(QuestionBankActivity.class);
            startApp.finishActivity(AnswerSheetActivity.class);
            dataProvider = DataProvider.getInstance();
            sp = getSharedPreferences("config", MODE_PRIVATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Extras are read once, when the screen is created; later changes come through
            // EventUpdateResult. A missing "from" extra throws here and is caught below, so the
            // screen is left unset.
            from = getIntent().getStringExtra("from");
            // Defaults to 0 when absent, which keeps the bottom bar visible.
            status = getIntent().getIntExtra("status", 0);
            data = (List<QuestionBankModel>) getIntent().getSerializableExtra("data");
            // question_bank and result both read the question-bank extras. For result, "enter" is
            // read here already, because init uses it to pick the record key before it reads
            // "enter" again.
            if (from.equals("question_bank")) {
                initQBParameter();
            } else if (from.equals("task") || TextUtils.equals(from, "study")) {
                initTaskParameter();
            } else if (from.equals("result")) {
                initQBParameter();
                enter = getIntent().getStringExtra("enter");
            }
            init();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * For the question bank, the record key taskId comes from the "unit_id" extra. getInt gives 0
     * when "totalCount" is missing.
     */
    public void initQBParameter() {
        taskId = getIntent().getStringExtra("unit_id");
        testId = getIntent().getStringExtra("testId");
        unit = getIntent().getStringExtra("unit");
        unitTitle = getIntent().getStringExtra("unitTitle");
        totalCount = getIntent().getExtras().getInt("totalCount");
        type = getIntent().getStringExtra("type");
    }

    /**
     * For task and study, the key comes from the "taskId" extra and "part" is also read; testId
     * and totalCount keep their defaults.
     */
    public void initTaskParameter() {
        taskId = getIntent().getStringExtra("taskId");
        unit = getIntent().getStringExtra("unit");
        part = getIntent().getStringExtra("part");
        type = getIntent().getStringExtra("type");
    }

    /**
     * Binds views and sets their visibility and labels from from, type, enter and the preference
     * flags. It then fills resultModels, computes the percent, may request recommendations, and
     * attaches the adapter, the event subscription and the click listeners. It needs the fields
     * set by the parameter readers. An early return or an exception caught at the end leaves the
     * grid empty and the buttons without listeners.
     */
    public void init() {
        try {
            boolean isWriting = sp.getBoolean("isWriting", false);
            boolean isMultiScreen = sp.getBoolean("isMultiScreen", false);
            questionBankType = sp.getString("questionBankType", "");

            mErrorNumber = new ArrayList<>();
            jsonObjects = new ArrayList<>();
            tvShowTime = (TextView) findViewById(R.id.tv_show_time);
            // A "time" extra takes priority. When it has no ':', the time text is not set at all;
            // "03:25" shows as 用时03'25''.
            if (getIntent().getExtras().getString("time") != null) {
                time = getIntent().getStringExtra("time");
                if (time.contains(":")) {
                    String[] strArray = time.split(":");
                    tvShowTime.setText("用时" + strArray[0] + "'" + strArray[1] + "''");
                }
            } else {
                // With no time extra, the time is rebuilt from the stored records of this session.
                List<TaskDetailsEntity> taskEntities;
                if (from.equals("task")) {
                    taskEntities = dataProvider.getTaskDetailsDataByPart(taskId, unit, part, type, true);
                } else if (TextUtils.equals(from, "study")) {
                    taskEntities = dataProvider.getTaskDetailsDataByPart(taskId, "", "", "", false);
                } else {
                    // At this point enter is only set for from "result"; for other sources it is
                    // still null, so they use taskId.
                    if (TextUtils.equals(enter, "look_answer")) {
                        taskEntities = dataProvider.getQuestionData(testId, "", "", "", false);
                    } else {
                        taskEntities = dataProvider.getQuestionData(taskId, "", "", "", false);
                    }
                }
                // With no stored records, init returns here, before the grid, the animation and
                // the listeners are set up.
                if (taskEntities == null || taskEntities.size() == 0) return;
                // A task adds the time of every record, so records of 30 and 45 pass 75 to
                // Utils.getStringTime; other sources take only the last record's time.
                if (TextUtils.equals(from, "task")) {
                    int taskTime = 0;
                    for (int i = 0; i < taskEntities.size(); i++) {
                        taskTime += taskEntities.get(i).time;
                    }
                    time = Utils.getStringTime(taskTime);
                } else {
                    time = Utils.getStringTime(taskEntities.get(taskEntities.size() - 1).time);
                }
                String[] strArray = time.split(":");
                tvShowTime.setText("用时" + strArray[0] + "'" + strArray[1] + "''");
            }

            ll = (LinearLayout) findViewById(R.id.ll);
            ll_time = (RelativeLayout) findViewById(R.id.ll_time);
            rlAnalysisReport = (RelativeLayout) findViewById(R.id.rl_analysis_report);
            rlAnalysisReport.setOnClickListener(this);
            recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
            mTextTitle = (TextView) findViewById(R.id.text_title);
            tvResultLeft = (TextView) findViewById(R.id.tv_result_left);
            mRlProgress = (RelativeLayout) findViewById(R.id.rl_progress);
            tvResultRight = (TextView) findViewById(R.id.tv_result_right);

            llBottom = (LinearLayout) findViewById(R.id.ll_bottom);

            if (status == 2 || status == 3) {
                llBottom.setVisibility(View.GONE);
            } else {
                tvResultLeft.setVisibility(View.VISIBLE);
                tvResultRight.setVisibility(View.VISIBLE);
            }

            // These two checks run in order, so the final visibility of tvResultLeft depends only
            // on isMultiScreen, while mRlProgress follows isWriting. For example, with isWriting
            // true and isMultiScreen false, the left button ends up visible.
            if (isWriting) {
                tvResultLeft.setVisibility(View.GONE);
                mRlProgress.setVisibility(View.GONE);
            } else {
                tvResultLeft.setVisibility(View.VISIBLE);
                mRlProgress.setVisibility(View.VISIBLE);
            }
            if (isMultiScreen) {
                tvResultLeft.setVisibility(View.GONE);
            } else {
                tvResultLeft.setVisibility(View.VISIBLE);
            }

            mTaskTips = (LinearLayout) findViewById(R.id.ll_task_tips);
            mOPenVip = (Button) findViewById(R.id.btn_open_vip);

            tvRecommend = (TextView) findViewById(R.id.tv);
            rlRecommend = (RelativeLayout) findViewById(R.id.rl_recom);
            tvRecommendTitle = (TextView) findViewById(R.id.tv_tuijian);

            tvSame = (TextView) findViewById(R.id.tv_leisi);
            tvRecommend.setText("练习推荐");
            // Read again here so that all sources, not only "result", have enter set for the rest
            // of init and for the click handlers.
            enter = getIntent().getStringExtra("enter");
            if (TextUtils.equals(enter, "junior")) {
                // Cleared again in onDestroy, so the flag only holds while this screen exists.
                SpUtils.putBooeanValue(sp, "isJunior", true);
            }

            // The analysis report entry shows only for a question-bank upScore session opened with
            // no "enter" extra.
            if (TextUtils.equals(from, "question_bank") && TextUtils.equals(type, "upScore") && TextUtils.isEmpty(enter)) {
                rlAnalysisReport.setVisibility(View.VISIBLE);
            } else {
                rlAnalysisReport.setVisibility(View.GONE);
            }
            if (TextUtils.equals(questionBankType, "collect")) {
                tvRecommendTitle.setText("题目收藏错题相似推荐");
            } else if (TextUtils.equals(type, "test")) {
                tvRecommend.setVisibility(View.GONE);
                rlRecommend.setVisibility(View.GONE);
            } else {
                tvRecommendTitle.setText(unit + " " + unitTitle + "错题相似推荐");
            }
            tvRecommendTitle.setTextSize(20);
            // Titles, backgrounds and recommendation visibility depend on from first and on type
            // or enter next; the grey background is used whenever the VIP tip or the
            // recommendation area is hidden.
            if ("question_bank".equals(from)) {
                if (TextUtils.equals(type, "test")) {
                    ll_time.setBackgroundColor(Color.parseColor("#F5F5F5"));
                    ll.setBackgroundColor(Color.parseColor("#F5F5F5"));
                    recyclerView.setBackgroundColor(Color.parseColor("#F5F5F5"));
                    mTaskTips.setVisibility(View.GONE);
                    mTextTitle.setText(getResources().getString(R.string.test_result));
                    rlRecommend.setVisibility(View.GONE);
                    tvRecommend.setVisibility(View.GONE);
                } else {
                    if (TextUtils.equals(enter, "junior") || TextUtils.equals(type, "collect")) {
                        rlRecommend.setVisibility(View.GONE);
                        tvRecommend.setVisibility(View.GONE);
                        ll_time.setBackgroundColor(Color.parseColor("#F5F5F5"));
                        ll.setBackgroundColor(Color.parseColor("#F5F5F5"));
                        recyclerView.setBackgroundColor(Color.parseColor("#F5F5F5"));
                    } else {
                        rlRecommend.setVisibility(View.VISIBLE);
                        tvRecommend.setVisibility(View.VISIBLE);
                    }

                    mTextTitle.setText(getResources().getString(R.string.practice_result));
                }
                tvResultLeft.setText(getResources().getString(R.string.errors_analysis));
                // In writing or multi-screen mode the right button gets a fixed label instead of
                // the all_analysis resource.
                if (isWriting || isMultiScreen) {
                    tvResultRight.setText("查看解析");
                } else {
                    tvResultRight.setText(getResources().getString(R.string.all_analysis));
                }
            } else if ("task".equals(from) || TextUtils.equals(from, "study")) {
                // A missing "vip" value counts as "0", which shows the task tip and its open-VIP
                // button.
                String vipStatus = sp.getString("vip", "0");
                if (TextUtils.equals(vipStatus, "0")) {
                    mTaskTips.setVisibility(View.VISIBLE);
                } else {
                    ll_time.setBackgroundColor(Color.parseColor("#F5F5F5"));
                    ll.setBackgroundColor(Color.parseColor("#F5F5F5"));
                    recyclerView.setBackgroundColor(Color.parseColor("#F5F5F5"));
                    mTaskTips.setVisibility(View.GONE);
                }
                rlRecommend.setVisibility(View.GONE);
                tvRecommend.setVisibility(View.GONE);
                if (TextUtils.equals(from, "task")) {
                    mTextTitle.setText(getResources().getString(R.string.task_result));
                } else if (TextUtils.equals(from, "study")) {
                    mTextTitle.setText(getResources().getString(R.string.practice_result));
                }
                tvResultLeft.setText(getResources().getString(R.string.reform_errors));
                tvResultRight.setText(getResources().getString(R.string.complete));
            } else if (from.equals("result")) {
                ll_time.setBackgroundColor(Color.parseColor("#F5F5F5"));
                ll.setBackgroundColor(Color.parseColor("#F5F5F5"));
                recyclerView.setBackgroundColor(Color.parseColor("#F5F5F5"));
                rlRecommend.setVisibility(View.GONE);
                tvRecommend.setVisibility(View.GONE);
                mTextTitle.setText(getResources().getString(R.string.practice_result));
                tvResultLeft.setText(getResources().getString(R.string.errors_analysis));
                tvResultRight.setText(getResources().getString(R.string.all_analysis));
            }
            rlCancel = (RelativeLayout) findViewById(R.id.rl_cancer);
            waveProgressbar = (WaveProgressView) findViewById(R.id.waveLoading);
            // Starts the count-up. The message is handled on the main thread only after init
            // returns, so percent set by getPercentage further down is ready by then.
            handler.sendEmptyMessageDelayed(1, 0);
            MyGridLayoutManager gridLayoutManager = new MyGridLayoutManager(this, 6);
            // A "result" list in the extras is used as it is, and no records are loaded.
            if (getIntent().getExtras().getParcelableArrayList("result") != null) {
                resultModels = getIntent().getExtras().getParcelableArrayList("result");
            } else {
                if (TextUtils.equals(from, "task") || TextUtils.equals(from, "study")) {
                    List<TaskDetailsEntity> taskEntities = null;
                    if (TextUtils.equals(from, "task")) {
                        taskEntities = dataProvider.getTaskDetailsDataByPart(taskId, unit, part, type, true);
                    } else if (TextUtils.equals(from, "study")) {
                        taskEntities = dataProvider.getTaskDetailsDataByPart(taskId, "", "", "", false);
                    }
                    if (taskEntities == null || taskEntities.size() == 0) return;
                    resultModels.clear();
                    List<String> is_right_list;
                    // Types "13" and "18" keep one record whose isRight text holds one value per
                    // sub-question, split on ';' or else '|'. For example, "true;false;true" gives
                    // three entries with index 0 to 2 and the same id and type.
                    if (TextUtils.equals(type, String.valueOf(13))
                            || TextUtils.equals(type, String.valueOf(18))) {
                        String db_is_right = taskEntities.get(0).isRight;
                        if (db_is_right.contains(";")) {
                            is_right_list = StrUtil.getList(db_is_right, ";");
                        } else {
                            is_right_list = StrUtil.getList(db_is_right, "\\|");
                        }
                        for (int i = 0; i < is_right_list.size(); i++) {
                            ResultModel resultModel = new ResultModel();
                            resultModel.index = i;
                            resultModel.id = Integer.valueOf(taskEntities.get(0).ids);
                            resultModel.type = Integer.valueOf(taskEntities.get(0).levelId);
                            resultModel.isAnswer = is_right_list.get(i);
                            resultModels.add(resultModel);
                        }
                    } else {
                        // Other types give one entry per record, with isAnswer "true" only when
                        // the stored isRight equals "true".
                        for (int i = 0; i < taskEntities.size(); i++) {
                            ResultModel resultModel = new ResultModel();
                            resultModel.index = i;
                            resultModel.id = Integer.valueOf(taskEntities.get(i).ids);
                            resultModel.type = Integer.valueOf(taskEntities.get(i).levelId);
                            resultModel.isAnswer = String.valueOf(taskEntities.get(i).isRight.equals("true"));
                            resultModel.userAnswer = taskEntities.get(i).user_answer;
                            resultModel.correctAnswer = taskEntities.get(i).right_answer;
                            resultModels.add(resultModel);
                        }
                    }
                } else if (TextUtils.equals(from, "question_bank")
                        || (from.equals("result") && TextUtils.equals(enter, "recom_data"))
                        || (from.equals("result") && TextUtils.equals(enter, "look_answer"))) {
                    List<TaskDetailsEntity> upScoreEntities;
                    // The records come from "recommend"+taskId for recommended data, from
                    // getCollectData for collections, from testId for test or answer-sheet
                    // sessions, and from taskId otherwise.
                    if (TextUtils.equals(enter, "recom_data")) {
                        upScoreEntities = dataProvider.getQuestionData("recommend" + taskId, "", "", "", false);
                    } else {
                        if (TextUtils.equals(questionBankType, "collect")) {
                            upScoreEntities = dataProvider.getCollectData();
                        } else {
                            if (TextUtils.equals(type, "test") || TextUtils.equals(type,"answer_sheet")) {
                                upScoreEntities = dataProvider.getQuestionData(testId, "", "", "", false);
                            } else {
                                upScoreEntities = dataProvider.getQuestionData(taskId, "", "", "", false);
                            }
                        }
                    }
                    resultModels.clear();

                    // The last entry of data is skipped unless a test result is being reopened.
                    // For example, 11 data entries give 10 results, while from "result" with type
                    // "test" gives all 11.
                    int size;
                    if (TextUtils.equals(from, "result") && TextUtils.equals(type, "test")) {
                        size = data.size();
                    } else {
                        size = data.size() - 1;
                    }

                    // Data entry i is paired with stored record i. If there are fewer records than
                    // size, the IndexOutOfBoundsException ends init through the outer catch.
                    for (int i = 0; i < size; i++) {
                        QuestionsObject questionsObject = (QuestionsObject) data.get(i).object;
                        int type = questionsObject.subType;
                        //判断该条数据用户是否作答
                        boolean isTrue = false;
                        String answer = upScoreEntities.get(i).user_answer;
                        if (answer != null) {
                            answer = answer.trim();
                        }
                        List<String> strAnswers;
                        if (answer == null) {
                            strAnswers = null;
                        } else if (answer.contains(";")) {
                            strAnswers = StrUtil.getList(answer, ";");
                        } else {
                            strAnswers = StrUtil.getList(answer, "\\|");
                        }
                        if (strAnswers == null || strAnswers.size() == 0) {
                            isTrue = false;
                        } else {
                            for (int k = 0; k < strAnswers.size(); k++) {
                                if (!TextUtils.equals(strAnswers.get(k), "未作答")) {
                                    isTrue = true;
                                }
                            }
                        }
                        String isRightStr = "";
                        String user_answer;
                        if (upScoreEntities != null) {
                            isRightStr = upScoreEntities.get(i).isRight;
                            user_answer = upScoreEntities.get(i).user_answer;
                        }
                        List<String> isRightList = new ArrayList<>();
                        // Types 13 and 18 give `small` entries, taking the results from the split
                        // isRight text and using "0" where it runs short. For example, small=4
                        // with "true|false" gives "true", "false", "0", "0".
                        if (type == 13 || type == 18) {
                            int small = questionsObject.small;
                            if (isRightStr != null) {
                                if (isRightStr.contains(";")) {
                                    isRightList = StrUtil.getList(isRightStr, ";");
                                } else {
                                    isRightList = StrUtil.getList(isRightStr, "\\|");
                                }
                            }
                            for (int j = 0; j < small; j++) {
                                ResultModel resultModel = new ResultModel();
                                resultModel.index = j;
                                resultModel.position = i;
                                resultModel.type = type;
                                resultModel.id = Integer.valueOf(upScoreEntities.get(i).ids);
                                if (isRightList != null && isRightList.size() > j) {
                                    resultModel.isAnswer = isRightList.get(j);
                                } else {
                                    resultModel.isAnswer = "0";
                                }
                                resultModels.add(resultModel);
                            }
                        } else {
                            // For other types, an unanswered question gets "0"; otherwise the raw
                            // stored isRight string is used.
                            ResultModel resultModel = new ResultModel();
                            resultModel.position = i;
                            resultModel.type = type;
                            resultModel.id = Integer.valueOf(upScoreEntities.get(i).ids);
                            if (upScoreEntities == null || !isTrue) {
                                resultModel.isAnswer = "0";
                            } else {
                                resultModel.isAnswer = isRightStr;
                            }
                            resultModels.add(resultModel);
                        }
                    }
                }
            }

            getPercentage();
            // && binds tighter than ||, so this means (question_bank and upScore) or any from
            // "result".
            if (from.equals("question_bank") && type.equals("upScore") || TextUtils.equals(from, "result")) {
                getErrorsData(resultModels);
            }
            isMultiple = getIntent().getExtras().getBoolean("isMultiple");
            // Tapping a grid cell reopens QuestionBankActivity with from "result", using request
            // code 200, which onActivityResult passes back.
            adapter = new ResultAdapter(resultModels, new MyItemClickListener() {
                @Override
                public void onItemClick(View view, int postion) {
                    Intent intent = new Intent(ResultActivity.this, QuestionBankActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("from", "result");
                    // Question-bank style sources pass the question position and the sub-question
                    // index separately, together with the question type, so that one sub-question
                    // can be opened.
                    if (TextUtils.equals(from, "question_bank") || TextUtils.equals(enter, "recom_data") || TextUtils.equals(from, "result")) {
                        bundle.putInt("index", resultModels.get(postion).position);
                        bundle.putInt("small_index", resultModels.get(postion).index);
                        bundle.putString("enter", "look_answer");
                        bundle.putInt("totalCount", totalCount);
                        bundle.putInt("question_type", resultModels.get(postion).type);
                        // A reopened test is sent with type "recommendtest"; every other case
                        // keeps type as it is.
                        if (TextUtils.equals(type, "test")&& TextUtils.equals(from, "result")) {
                            bundle.putString("type", "recommend"+type);
                        } else {
                            bundle.putString("type", type);
                        }
                    } else {
                        // Task and study send only the entry index, with an enter mode that
                        // differs between the two.
                        if (TextUtils.equals(from, "task")) {
                            bundle.putInt("index", resultModels.get(postion).index);
                            bundle.putString("enter", "check_answer");
                        } else if (TextUtils.equals(from, "study")) {
                            bundle.putInt("index", resultModels.get(postion).index);
                            bundle.putString("enter", "check_answer_listen");
                        }
                    }
                    bundle.putString("unit", unit);
                    // Recommended data is stored under "recommend"+taskId, so that prefixed key is
                    // passed as both taskId and unit_id.
                    String id = TextUtils.equals(enter, "recom_data") ? "recommend" + taskId : taskId;
                    bundle.putString("taskId", id);
                    bundle.putString("testId", testId);
                    bundle.putString("unit_id", id);
                    bundle.putString("part", part);
                    bundle.putSerializable("data", (Serializable) data);
                    bundle.putBoolean("isMultiple", isMultiple);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 200);
                }
            }, "result", from, enter);
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(gridLayoutManager);
            registerObersver();
            setListener();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts the entries whose isAnswer parses as true and collects the wrong ones: question-bank
     * style sources collect models in mErrorIdsList, while task and study collect list indexes in
     * mErrorNumber. It then turns the correct ratio into the whole-number text percent.
     */
    public void getPercentage() {
        try {
            int n = 0;
            if (resultModels != null && resultModels.size() > 0) {
                mErrorIdsList.clear();
                boolean isReadTypes = false;
                for (int i = 0; i < resultModels.size(); i++) {
                    // Boolean.parseBoolean is true only for "true" in any letter case, so "false",
                    // "0" and other raw strings all count as not correct.
                    if (Boolean.parseBoolean(resultModels.get(i).isAnswer)) {
                        n++;
                    } else {
                        if (TextUtils.equals(from, "question_bank") || (TextUtils.equals(from, "result") && TextUtils.equals(enter, "recom_data"))) {
                            ResultModel resultModel = new ResultModel();
                            resultModel.type = resultModels.get(i).type;
                            resultModel.position = resultModels.get(i).position;
                            resultModel.index = resultModels.get(i).index;
                            if (resultModel.type == 13 || resultModel.type == 18) {
                                // isReadTypes resets at each entry's first sub-question. Only the
                                // first "false" sub-question of each type 13 or 18 entry is added,
                                // while every other type adds each "false" entry.
                                if (resultModel.index == 0) {
                                    isReadTypes = false;
                                }
                                if (!isReadTypes) {
                                    if (resultModels.get(i).isAnswer.equals("false")) {
                                        mErrorIdsList.add(resultModel);
                                        isReadTypes = true;
                                    }
                                }
                            } else {
                                // Only the exact value "false" is added, so unanswered entries
                                // marked "0" never reach mErrorIdsList.
                                if (resultModels.get(i).isAnswer.equals("false")) {
                                    mErrorIdsList.add(resultModel);
                                }
                            }
                        } else if (TextUtils.equals(from, "task") || TextUtils.equals(from, "study")) {
                            // Task and study add every entry that is not true, including raw
                            // strings; these are positions in resultModels.
                            mErrorNumber.add(i);
                        }
                    }
                }
                String rateText;
                // Example: 7 correct of 9 gives 77.77778, so percent is "77"; 9 of 9 gives
                // "100.0", so percent is "100". A rate of 0 gives "0000", which has no '.', so
                // percent becomes "0".
                float rate = (float) n / resultModels.size();
                if (rate == 0) {
                    rateText = "0000";
                } else {
                    rateText = "" + rate * 100;
                }

                if (rateText.equals("100.0")) {
                    percent = rateText.substring(0, 3);
                } else {
                    if (rateText.contains(".")) {
                        String new_m = rateText.substring(0, rateText.indexOf("."));
                        int length = new_m.length();
                        // The digits before '.' are kept. Below 100 the integer part has one or
                        // two digits, so 5.0 becomes "5".
                        if (length == 2) {
                            percent = rateText.substring(0, 2);
                        } else if (length == 1) {
                            percent = rateText.substring(0, 1);
                        }
                    } else {
                        percent = "0";
                    }
                }
            } else {
                // An empty or null list shows 0%.
                percent = "0";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes one JSON object per entry. "num" is index + Utils.getUpscoreSQId(position) + 1, and
     * "res" is 0 for "true", 1 for "false" and 2 for anything else, such as "0". A JSONException
     * stops the loop and returns the objects built so far.
     */
    private List<JSONObject> getJsonObjects(List<ResultModel> resultModels) {
        try {
            for (int i = 0; i < resultModels.size(); i++) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("id", resultModels.get(i).id);
                int upscoreSQId = Utils.getUpscoreSQId(resultModels.get(i).position);
                jsonObject.put("num", resultModels.get(i).index + upscoreSQId + 1);

                if (resultModels.get(i).isAnswer.equals("true")) {
                    jsonObject.put("res", 0);
                } else if (resultModels.get(i).isAnswer.equals("false")) {
                    jsonObject.put("res", 1);
                } else {
                    jsonObject.put("res", 2);
                }
                jsonObjects.add(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObjects;
    }

    /**
     * Sends the session outcome as request 4001: dataId is taskId, status is the text of the JSON
     * object list, and times is the elapsed time converted by Utils.getSecond. A 3001 success
     * fills the recommendation fields and the similar-question count.
     */
    public void getErrorsData(List<ResultModel> resultModels) {
        try {
            HashMap<String, String> params = new HashMap<>();
            List<JSONObject> jsonObjects = getJsonObjects(resultModels);
            params.put("dataId", taskId);
            params.put("status", jsonObjects.toString());
            params.put("times", Utils.getSecond(time));

            Dao.getData(this, 4001, RequestAddress.GET_ERRORS_RECOM, params, new BaseCallBack() {
                @Override
                public void success(Object response, int code) {
                    switch (code) {
                        case 3001:
                            if (response != null) {
                                mAllData = (RecomQuestionModel) response;
                                recommendData = mAllData.data;
                                url = mAllData.url;
                                title = mAllData.title;
                                description = mAllData.description;
                                QuestionBankModel questionBankModel = new QuestionBankModel();
                                // The appended empty model is why the rl_recom click needs a size
                                // above 1.
                                recommendData.add(questionBankModel);
                                // The count comes from the first recommendation's totalCount and
                                // is shown in green through Html.fromHtml.
                                String str = "智能推荐相似题目<font color='#21d268'>" + recommendData.get(0).totalCount + "</font>道";
                                tvSame.setTextSize(16);
                                tvSame.setText(
                                        Html.fromHtml(str));
                            }
                            break;
                        case 3002:
                            requestFaile((JSONObject) response);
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
                            requestCode(code);
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 200) {
            setResult(200);
        }
    }

    /**
     * Runs only at the end of init, so an early return there leaves these views without click
     * handling.
     */
    public void setListener() {
        rlCancel.setOnClickListener(this);
        tvResultLeft.setOnClickListener(this);
        tvResultRight.setOnClickListener(this);
        rlRecommend.setOnClickListener(this);
        mOPenVip.setOnClickListener(this);
    }

    /**
     * Each EventUpdateResult replaces the adapter entry at the event model's index and redraws the
     * whole grid; onDestroy ends the subscription.
     */
    private void registerObersver() {
        subscriptions = new CompositeSubscription();
        subscriptions.add(RxBus.getDefault().toObserverable(EventUpdateResult.class)
                .subscribe(new Action1<EventUpdateResult>() {
                    @Override
                    public void call(EventUpdateResult eventUpdateResult) {
                        adapter.list.set(eventUpdateResult.resultModel.index, eventUpdateResult.resultModel);
                        adapter.notifyDataSetChanged();
                    }
                }));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_cancer:
                // Clears the shared StartApp.per_pager_index, then closes with 200 so that the
                // caller also closes.
                StartApp.per_pager_index.clear();
                setResult(200);
                finish();
                break;
            case R.id.tv_result_left:
                // Question-bank style sources open error analysis with mErrorIdsList. The Intent
                // is built first but started only when the list is not empty.
                if (TextUtils.equals(from, "question_bank") || (from.equals("result") && TextUtils.equals(enter, "recom_data"))) {
                    Intent intent = new Intent(this, QuestionBankActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("from", "result");
                    bundle.putSerializable("data", (Serializable) data);
                    bundle.putString("unit", unit);
                    String id = TextUtils.equals(enter, "recom_data") ? "recommend" + taskId : taskId;
                    bundle.putString("type", type);
                    bundle.putString("testId", testId);
                    bundle.putString("taskId", id);
                    bundle.putString("unit_id", id);
                    bundle.putInt("totalCount", totalCount);
                    bundle.putParcelableArrayList("error_list", (ArrayList<? extends Parcelable>) mErrorIdsList);
                    bundle.putString("enter", "errors_analysis");
                    intent.putExtras(bundle);
                    if (mErrorIdsList == null || mErrorIdsList.size() == 0) {
                        showToast("您没有做错的题目！");
                        // With no errors, taskId is read again from the "unit_id" extra instead of
                        // starting the screen.
                        taskId = getIntent().getStringExtra("unit_id");
                    } else {
                        startActivity(intent);
                    }
                } else {
                    // For other sources mErrorNumber is used; it is filled only for task and
                    // study, so any other source reaching here gets the all-correct toast.
                    if (mErrorNumber.size() == 0) {
                        showToast("太棒了,全部答对了!");
                        break;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("from", "result");
                    bundle.putSerializable("data", (Serializable) data);
                    bundle.putString("unit", unit);
                    bundle.putString("taskId", taskId);
                    bundle.putString("part", part);
                    bundle.putString("type", type);
                    bundle.putIntegerArrayList("error_number", (ArrayList<Integer>) mErrorNumber);
                    bundle.putBoolean("isMultiple", isMultiple);
                    bundle.putString("enter", "reform_errors");
                    if (TextUtils.equals(from, "task")) {
                        WorkActivity.launchActivity(this, bundle);
                    } else if (TextUtils.equals(from, "study")) {
                        ListenEnhanceActivity.launchActivity(this, bundle);
                    }
                }
                break;
            case R.id.tv_result_right:
                // Question-bank style sources open the full analysis; task and study treat this
                // button as "complete", which closes with result 200.
                if (TextUtils.equals(from, "question_bank") || (from.equals("result") && TextUtils.equals(enter, "recom_data"))) {
                    Intent intent = new Intent(this, QuestionBankActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("from", "result");
                    bundle.putSerializable("data", (Serializable) data);
                    bundle.putString("unit", unit);
                    String id = TextUtils.equals(enter, "recom_data") ? "recommend" + taskId : taskId;
                    bundle.putString("type", type);
                    bundle.putString("testId", testId);
                    bundle.putString("taskId", id);
                    bundle.putString("unit_id", id);
                    bundle.putString("enter", "all_analysis");
                    bundle.putInt("totalCount", totalCount);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    if (TextUtils.equals(from, "study")){
                        // Study sessions delete their stored records, keyed by taskId, before
                        // closing.
                        deleteListenData();
                    }
                    setResult(200);
                    finish();
                }
                break;
            case R.id.rl_analysis_report:
                Intent intent = new Intent();
                intent.putExtra("url", url);
                intent.putExtra("title", title);
                intent.putExtra("from", "upscore");
                intent.putExtra("description", description);
                intent.setClass(this, BaseWebActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_recom:
                // The list must hold a real question besides the appended empty one. The first
                // entry's totalCount is sent as the count, and this screen then closes with 200.
                if (recommendData != null && recommendData.size() > 1) {
                    Intent recom_intent = new Intent();
                    recom_intent.setClass(this, QuestionBankActivity.class);
                    recom_intent.putExtra("data", (Serializable) recommendData);
                    recom_intent.putExtra("from", "result");
                    recom_intent.putExtra("taskId", taskId);
                    recom_intent.putExtra("unit_id", taskId);
                    recom_intent.putExtra("unit", unit);
                    recom_intent.putExtra("totalCount", recommendData.get(0).totalCount);
                    recom_intent.putExtra("enter", "recom_data");
                    startActivity(recom_intent);
                    setResult(200);
                    finish();
                } else {
                    showToast("暂时没有错题推荐!");
                }
                break;
            case R.id.btn_open_vip:
                Intent buyVipIntent = new Intent(this, BuyVipActivity.class);
                startActivity(buyVipIntent);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press does what "complete" does. The super call below still runs, so the
        // default back handling also takes place.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            if (TextUtils.equals(from, "study")){
                deleteListenData();
            }
            setResult(200);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void deleteListenData() {
        // Only taskId is set on the entity passed to deleteTaskData.
        TaskDetailsEntity task = new TaskDetailsEntity();
        task.taskId = taskId;
        dataProvider.deleteTaskData(task);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the event subscription so that later events no longer reach this screen's adapter.
        if (subscriptions != null && !subscriptions.isUnsubscribed()) {
            subscriptions.unsubscribe();
        }
        // Resets the mode flags that init read and that the "junior" branch set, so the next
        // session starts with defaults.
        SpUtils.putBooeanValue(sp, "isJunior", false);
        SpUtils.putBooeanValue(sp, "isWriting", false);
        SpUtils.putBooeanValue(sp, "isMultiScreen", false);
        // Test records, keyed by testId and read in init, are deleted when this screen is
        // destroyed.
        if (TextUtils.equals(type, "test")) {
            TaskDetailsEntity tasks = new TaskDetailsEntity();
            tasks.taskId = testId;
            dataProvider.deleteQuestionData(tasks);
        }
    }
}
