/*
 * Builds an answer-sheet grid from the question list in the intent and per-question records from
 * DataProvider, then lets the user jump to a question or submit. init turns each question into one
 * or more ResultModel cells, whose isAnswer holds a correctness text or "0" when unanswered.
 * Tapping a cell posts an EventShowResult on RxBus and closes the sheet. Submitting checks for "0"
 * cells, then logs a usage record and opens ResultActivity with the same extras. onCreate runs
 * init before setListener because the listeners use views that init finds.
 */
package com.zalrilio.testbank.question.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrilio.testbank.R;
import com.zalrilio.testbank.base.activity.BaseFragmentActivity;
import com.zalrilio.testbank.data.DataProvider;
import com.zalrilio.testbank.entity.TaskDetailsEntity;
import com.zalrilio.testbank.question.adapter.ResultAdapter;
import com.zalrilio.testbank.question.entity.QuestionBankModel;
import com.zalrilio.testbank.question.entity.QuestionsObject;
import com.zalrilio.testbank.question.entity.ResultModel;
import com.zalrilio.testbank.question.event.EventShowResult;
import com.zalrilio.testbank.question.listener.MyItemClickListener;
import com.zalrilio.testbank.utils.PopupWindowUi;
import com.zalrilio.testbank.utils.RxBus;
import com.zalrilio.testbank.utils.StrUtil;
import com.zalrilio.testbank.utils.UserBehavior.UserBehaviorManager;
import com.zalrilio.testbank.utils.UserBehavior.model.ClientModuleEnum;
import com.zalrilio.testbank.utils.UserBehavior.model.UserBehaviorModel;
import com.zalrilio.testbank.utils.Utils;
import com.zalrilio.testbank.view.MyGridLayoutManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 答题卡页面
 *
 */
public class AnswerSheetActivity extends BaseFragmentActivity implements View.OnClickListener{

    public static void launchActivity(Context context, Bundle bundle){
        Intent intent = new Intent(context, JuniorQuestionActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    private PopupWindow popupWindow;
    private String testId;
    private String unit;
    private String type, subType;
    private String time;
    private TextView mTvComment;
    private RelativeLayout mRlCancer;
    private SharedPreferences sp;
    private DataProvider dataProvider;
    private int totalCount;
    private String unitTitle;
    private String mUnitId;
    private List<QuestionBankModel> data;
    private String from;
    private String enter;
    private RecyclerView recyclerView;
    private ResultAdapter adapter;
    /**
     * One entry per grid cell in display order; init fills it, the item click reads it by adapter
     * position, and the submit check scans it.
     */
    List<ResultModel> resultModels;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_answer_sheet);

        dataProvider = DataProvider.getInstance();

        init();
        setListener();
    }

    public void init() {
        // Any exception while reading extras or building cells is caught and printed, and the
        // screen stays open without a grid adapter if it came before setAdapter.
        try {
            testId = getIntent().getStringExtra("testId");
            mUnitId = getIntent().getStringExtra("unit_id");
            unit = getIntent().getStringExtra("unit");
            unitTitle = getIntent().getStringExtra("unitTitle");
            totalCount = getIntent().getExtras().getInt("totalCount");
            time = getIntent().getExtras().getString("time");
            from = getIntent().getStringExtra("from");
            subType = getIntent().getStringExtra("type");

            sp = getSharedPreferences("config", MODE_PRIVATE);

            if(getIntent().getStringExtra("enter") != null) {
                enter = getIntent().getStringExtra("enter");
            }
            // Each element's object field must be a QuestionsObject, because the loop below casts
            // it.
            data = (List<QuestionBankModel>) getIntent().getSerializableExtra("data");


            RelativeLayout rl = (RelativeLayout) findViewById(R.id.rl_total_score);
            rl.setVisibility(View.VISIBLE);

            ImageView iv_clock = (ImageView) findViewById(R.id.iv_clock);
            iv_clock.setVisibility(View.GONE);

            TextView tv_time = (TextView) findViewById(R.id.text_title);
            tv_time.setText("答题卡");

            recyclerView = findViewById(R.id.recyclerView);
            mTvComment = (TextView) findViewById(R.id.tv_comment);
            mRlCancer = (RelativeLayout) findViewById(R.id.rl_cancer);

            resultModels = new ArrayList<>();
            List<TaskDetailsEntity> taskEntities = null;
            // The record source follows the entry mode: recom_data uses the key recommend plus the
            // unit id, collect its own store, test and recommendtest the test id, and anything
            // else the unit id.
            if(TextUtils.equals(enter, "recom_data")) {
                taskEntities = dataProvider.getQuestionData("recommend" + mUnitId, "", "", "", false);
            } else if(TextUtils.equals(subType, "collect")) {
                 taskEntities = dataProvider.getCollectData();
            } else if(TextUtils.equals(subType, "test") || TextUtils.equals(subType, "recommendtest")) {
                taskEntities = dataProvider.getQuestionData(testId, "", "", "", false);
            }else {
                taskEntities = dataProvider.getQuestionData(mUnitId, "", "", "", false);;
            }

            // Sets how many questions get cells. From result with recom_data, or from
            // question_bank, the last entry in data is dropped, so 11 entries give 10 questions.
            // From result otherwise, all are used and the submit text is hidden. Any other from
            // value leaves size at 0 and the grid empty.
            int size = 0;
            if(TextUtils.equals(from, "result")) {
                if(TextUtils.equals(enter, "recom_data")) {
                    size = data.size()-1;
                } else {
                    mTvComment.setVisibility(View.GONE);
                    size = data.size();
                }
            } else if(TextUtils.equals(from, "question_bank")) {
                size = data.size()-1;
            }

            for (int i = 0; i < size; i++) {
                QuestionsObject questionsObject = (QuestionsObject) data.get(i).object;
                int type = questionsObject.subType;

                // In error analysis only wrong answers are listed, and records are looked up by
                // the question's own index, not by the loop position.
                if(TextUtils.equals(enter, "errors_analysis")) {
                    List<String> isRightList = new ArrayList<>();
                    String isRightStr = taskEntities.get(questionsObject.index).isRight;
                    // Types 13 and 18 get one cell per small part. Their correctness string is
                    // split on semicolons if it has one, otherwise on pipes.
                    if(type == 13 || type == 18) {
                        if( isRightStr != null && !TextUtils.equals(isRightStr, "")) {
                            if (isRightStr.contains(";")) {
                                isRightList = StrUtil.getList(isRightStr, ";");
                            } else {
                                isRightList = StrUtil.getList(isRightStr, "\\|");
                            }
                        }

                        int small = questionsObject.small;

                        // Only parts marked exactly false become cells; missing entries default to
                        // "0" and are dropped. For example, true;false;true with small 3 yields
                        // one cell with index 1.
                        for (int j = 0; j < small; j++) {
                            ResultModel resultModel = new ResultModel();
                            resultModel.index = j;
                            resultModel.position = questionsObject.index;
                            resultModel.type = type;
                            if(isRightList != null && isRightList .size() > j) {
                                resultModel.isAnswer = isRightList.get(j);
                            } else {
                                resultModel.isAnswer = "0";
                            }
                            
                            if(resultModel.isAnswer.equals("false")) {
                                resultModels.add(resultModel);
                            }
                        }
                    } else {
                        // Other types always get one cell holding the record's correctness text as
                        // it is.
                        ResultModel resultModel = new ResultModel();
                        resultModel.position = questionsObject.index;
                        if (taskEntities != null) {
                            resultModel.isAnswer = isRightStr;
                        } else {
                            resultModel.isAnswer = "0";
                        }
                        resultModels.add(resultModel);
                    }
                } else {
                    // In normal mode a part counts as answered unless it is 未作答 or the text null.
                    // isAnswers records this per part, and isAnswer is true if any part is
                    // answered; "A|未作答" gives [true, false].
                    boolean isAnswer = false;
                    List<Boolean> isAnswers = new ArrayList<>();
                    String answer = taskEntities.get(i).user_answer;
                    if (answer != null) {
                        answer = answer.trim();
                    }

                    List<String> strAnswers = null;
                    if (answer != null && answer.contains(";")) {
                        strAnswers = StrUtil.getList(answer, ";");
                    } else if (answer != null) {
                        strAnswers = StrUtil.getList(answer, "\\|");
                    }

                    if (strAnswers != null && strAnswers.size() != 0) {
                        for (int k = 0; k < strAnswers.size(); k++) {
                            if (!TextUtils.equals(strAnswers.get(k), "未作答") && !TextUtils.equals(strAnswers.get(k), "null")) {
                                isAnswers.add(true);
                                isAnswer = true;
                            } else {
                                isAnswers.add(false);
                            }
                        }
                    }
                    String isRightStr = "";
                    List<String> isRightList = new ArrayList<>();

                    // Here records are matched to questions by loop position, guarded against a
                    // record list shorter than the questions.
                    if (taskEntities != null && i<taskEntities.size() ) {
                        isRightStr = taskEntities.get(i).isRight;
                    }

                    if (type == 13 || type == 18) {
                        if (isRightStr != null && isRightStr.contains(";")) {
                            isRightList = StrUtil.getList(isRightStr, ";");
                        } else if (isRightStr != null) {
                            isRightList = StrUtil.getList(isRightStr, "\\|");
                        }

                        int small = questionsObject.small;
                        int isRightSize = isRightList.size();

                        for (int j = 0; j < small; j++) {
                            ResultModel resultModel = new ResultModel();
                            resultModel.index = j;
                            resultModel.position = i;
                            resultModel.type = type;
                            // A part shows its correctness text only when both lists reach index j
                            // and that part was answered; otherwise it is "0". For example, small
                            // 3, isRight true|false|true and answer A|未作答|C give true, 0, true.
                            if(isRightList != null && isRightSize > j && isAnswers != null && isAnswers.size() > j && isAnswers.get(j)) {
                                resultModel.isAnswer = isRightList.get(j);
                            } else {
                                resultModel.isAnswer = "0";
                            }
                            resultModels.add(resultModel);
                        }
                    } else {
                        ResultModel resultModel = new ResultModel();
                        resultModel.position = i;
                        // A single-cell question shows its correctness text once any answer part
                        // exists, and "0" otherwise.
                        if (taskEntities != null && isAnswer) {
                            resultModel.isAnswer = isRightStr;
                        } else {
                            resultModel.isAnswer = "0";
                        }

                        resultModels.add(resultModel);
                    }
                }
            }

            // Error-analysis cells are filtered, so the adapter position itself is posted as the
            // question position there. Other modes post the cell's stored position. Either way the
            // sheet closes after posting.
            adapter = new ResultAdapter(resultModels, new MyItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    if(TextUtils.equals(enter, "errors_analysis")) {
                        RxBus.getDefault().post(new EventShowResult(position, resultModels.get(position).index, resultModels.get(position).type));
                    } else{
                        RxBus.getDefault().post(new EventShowResult(resultModels.get(position).position, resultModels.get(position).index, resultModels.get(position).type));
                    }
                    finish();
                }
            }, "answer_sheet", from, enter);

            recyclerView.setAdapter(adapter);
            // Six cells per row.
            MyGridLayoutManager gridLayoutManager=new MyGridLayoutManager(this, 6);
            recyclerView.setLayoutManager(gridLayoutManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setListener() {
        mTvComment.setOnClickListener(this);
        mRlCancer.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Closes the sheet without submitting.
            case R.id.rl_cancer:
                finish();
                break;
            case R.id.tv_comment:
                List<String> list = new ArrayList<>();
                for(int i =0; i< resultModels.size(); i++) {
                    list.add(resultModels.get(i).isAnswer);
                }
                // Any "0" cell means an unanswered item. Test mode refuses to submit, while other
                // modes ask for confirmation in a popup before committing.
                if(list.contains("0")) {
                    if(TextUtils.equals(subType, "test")) {
                        showToast("请先完成测验再提交！");
                    } else{
                        PopupWindowUi.getInstance().showPopWidow( this, "提交", "您有题目未完成，确认提交？", new PopupWindowUi.ConfirmOnClickListener() {
                            @Override
                            public void doConfirmThings() {
                                commitTask();
                            }
                        });
                    }
                } else {
                    commitTask();
                    mTvComment.setEnabled(false);
                }
                break;
        }
    }

    private void commitTask() {
        gotoResultActivity();
    }

    public void gotoResultActivity() {
        String _time;
        // Gives the duration in seconds for the usage record: a missing time becomes 00, a clock
        // text with colons is converted by Utils.getSecond, and a plain number is kept.
        // Long.valueOf then parses it and throws NumberFormatException on non-numeric text.
        if(time == null) {
            _time = "00";
        } else {
            if(time.contains(":")) {
                _time = Utils.getSecond(time);
            } else {
                _time = time;
            }
        }
        UserBehaviorModel userBehaviorModel = new UserBehaviorModel();
        UserBehaviorManager.getSystemInfo(userBehaviorModel);

        userBehaviorModel.setActiveDuration(Long.valueOf(_time));
        // Usage is filed under the junior high school module only when enter is junior, and under
        // the score module otherwise.
        userBehaviorModel.setClientModule(TextUtils.equals(enter, "junior") ? ClientModuleEnum.TO_JUNIOR_HIGH_SCHOOL.getSign() : ClientModuleEnum.SCORE.getSign());

        dataProvider.insertUserBehavior(userBehaviorModel);

        Intent intent = new Intent();
        intent.setClass(this, com.zalrilio.testbank.question.activity.ResultActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("from", from);
        bundle.putString("enter", enter);
        bundle.putString("time", time);
        bundle.putString("unit", unit);
        bundle.putString("unit_id", mUnitId);
        // testId and type go straight on the intent while the rest go in the bundle; putExtras
        // merges both, so ResultActivity reads all keys from one set of extras.
        intent.putExtra("testId", testId);
        bundle.putString("unitTitle", unitTitle);
        bundle.putInt("totalCount", totalCount);
        bundle.putSerializable("data", (Serializable) data);
        intent.putExtra("type", subType);
        intent.putExtras(bundle);
        // The sheet finishes right after starting ResultActivity, so it does not stay behind in
        // the back stack.
        startActivityForResult(intent, 199);
        finish();
    }
}
