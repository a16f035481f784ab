package com.zalrilio.testbank.question.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrilio.testbank.R;
import com.zalrilio.testbank.base.fragment.BaseFragment;
import com.zalrilio.testbank.config.RequestAddress;
import com.zalrilio.testbank.data.DataProvider;
import com.zalrilio.testbank.entity.TaskDetailsEntity;
import com.zalrilio.testbank.event.ActivityEvent;
import com.zalrilio.testbank.event.FragmentEvent;
import com.zalrilio.testbank.question.adapter.QuestionBankAdapter;
import com.zalrilio.testbank.question.entity.QuestionParamModel;
import com.zalrilio.testbank.question.entity.QuestionsObject;
import com.zalrilio.testbank.question.listener.SaveDataCallBack;
import com.zalrilio.testbank.utils.MediaUtils;
import com.zalrilio.testbank.utils.StrUtil;
import com.zalrilio.testbank.utils.SystemUtils;
import com.zalrilio.testbank.utils.Utils;
import com.zalrilio.testbank.view.CustomImageViewGroup;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

/**
 * 改错题（12）：题干是一个有错的句子，在输入框里写出改正后的句子。
 * correctStr 可给出几种正确写法，用 ";" 或 "|" 分隔；输入去掉首尾空格后与其中任一种完全相同即为正确。
 * 提交、保存、翻页流程同 SingleSelectFragment。
 */
public class CorrectFragment extends BaseFragment implements View.OnClickListener {
    private Context mContext;
    private QuestionsObject data;

    private TextView tvTitle, tvSubject, tvCurrentNum, tvTotalNum;
    private LinearLayout rlSubjectPicture;
    private EditText etCorrect;
    private TextView tvCommit;
    private TextView tvNext;
    private RelativeLayout rlTip;
    private View layoutAnalysis;
    private TextView tvCorrectAnswer, tvYourAnswer, tvAnalysis;

    private SharedPreferences sp;
    private MediaUtils mediaUtils;
    private String questionBankType;
    private String unit;
    private String part;
    private String from;
    private String taskId;
    private int totalCount;
    private String enter;
    private DataProvider dataProvider;

    // 各种正确写法
    private List<String> correctStrs;
    // 用户写的句子（已去掉首尾空格）
    private String userAnswer = "";
    private int index = -1;

    public static SaveDataCallBack mCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            QuestionParamModel questionParamModel = (QuestionParamModel) bundle.getSerializable("questionParam");
            index = questionParamModel.getIndex();
            unit = questionParamModel.getUnit();
            part = questionParamModel.getPart();
            from = questionParamModel.getFrom();
            taskId = questionParamModel.getTaskId();
            totalCount = questionParamModel.getTotalCount();
            enter = questionParamModel.getEnter();
            data = questionParamModel.getQuestionsObject();
            mCallback = QuestionBankAdapter.getCallback();
        }
        mContext = getActivity();
        dataProvider = DataProvider.getInstance();
        sp = mContext.getSharedPreferences("config", Context.MODE_PRIVATE);
        questionBankType = sp.getString("questionBankType", "");
        mediaUtils = new MediaUtils(mContext);
        View view = inflater.inflate(R.layout.fragment_correct, container, false);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initView(view);
        return view;
    }

    private void initView(View v) {
        tvTitle = (TextView) v.findViewById(R.id.tv_title);
        tvCurrentNum = (TextView) v.findViewById(R.id.tv_Num1);
        tvTotalNum = (TextView) v.findViewById(R.id.tv_Num2);
        tvSubject = (TextView) v.findViewById(R.id.tv_question);
        rlSubjectPicture = (LinearLayout) v.findViewById(R.id.rl_subject_picture);
        etCorrect = (EditText) v.findViewById(R.id.et_correct);
        tvCommit = (TextView) v.findViewById(R.id.tv_commit);
        tvCommit.setOnClickListener(this);
        tvNext = (TextView) v.findViewById(R.id.tv_next);
        tvNext.setOnClickListener(this);
        rlTip = (RelativeLayout) v.findViewById(R.id.rl_tip);
        rlTip.setOnClickListener(this);
        layoutAnalysis = v.findViewById(R.id.layout_analysis);
        tvCorrectAnswer = (TextView) v.findViewById(R.id.tv_correct_answer);
        tvYourAnswer = (TextView) v.findViewById(R.id.tv_your_answer);
        tvAnalysis = (TextView) v.findViewById(R.id.tv_analysis);

        tvTotalNum.setText("/" + totalCount);
        // 浏览与查看模式不显示提交；提示只在这些模式下有用（推荐题、收藏除外）
        if (isBrowseMode()) {
            tvCommit.setVisibility(View.GONE);
            tvNext.setVisibility(View.GONE);
            tvCurrentNum.setText(Utils.getUpscoreSQId(index) + 1 + " ");
            if (TextUtils.equals(enter, "recom_data") || TextUtils.equals(questionBankType, "collect")) {
                rlTip.setVisibility(View.GONE);
            }
        } else {
            tvCommit.setVisibility(View.VISIBLE);
            tvCurrentNum.setText(index + 1 + " ");
            rlTip.setVisibility(View.GONE);
        }
        if (data != null) {
            tvTitle.setText(Html.fromHtml(Utils.getNewContent(getActivity(), data, enter)));
            initData();
        }
    }

    private boolean isBrowseMode() {
        return TextUtils.equals(from, "question_bank") || TextUtils.equals(from, "answer_sheet")
                || (TextUtils.equals(from, "result") && (TextUtils.equals(enter, "look_answer")
                || TextUtils.equals(enter, "all_analysis") || TextUtils.equals(enter, "errors_analysis")
                || TextUtils.equals(enter, "recom_data")));
    }

    private void initData() {
        correctStrs = StrUtil.getList(data.correctStr, "[;|]");
        if (!TextUtils.isEmpty(data.subject) && !TextUtils.equals(data.subject, "0")) {
            tvSubject.setText(data.subject);
        } else {
            tvSubject.setVisibility(View.GONE);
        }
        restoreAnswer();
        etCorrect.setText(userAnswer);
        etCorrect.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                userAnswer = s.toString().trim();
                // data 在本页重建时保留，输入放在 answer 的第 0 个空里
                data.answer.put(0, userAnswer);
                data.isFirst = userAnswer.length() == 0;
                data.isRight = checkAnswer();
                tvCommit.setBackgroundColor(mContext.getResources().getColor(data.isFirst ? R.color.gray : R.color.select_blue_color));
            }
        });

        if (data.isCommit) {
            commitUI();
            tvCommit.setVisibility(View.GONE);
            if (TextUtils.equals(from, "task") || TextUtils.equals(from, "study")
                    || (TextUtils.equals(from, "result") && (TextUtils.equals(enter, "check_answer") || TextUtils.equals(enter, "check_answer_listen")))) {
                tvNext.setVisibility(View.VISIBLE);
            }
        }
        if (!data.isFirst) {
            tvCommit.setBackgroundColor(mContext.getResources().getColor(R.color.select_blue_color));
        }

        // 题目图片，多张用 "|" 分隔，每张半屏宽
        if (Utils.hasImage(data.picture)) {
            for (String picture : StrUtil.getList(data.picture, "\\|")) {
                CustomImageViewGroup imageView = new CustomImageViewGroup(mContext);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        SystemUtils.getScreentWidth(mContext) / 2, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, SystemUtils.dip2px(mContext, 5.0F), 0, 0);
                imageView.setLayoutParams(params);
                String url = RequestAddress.GET_QUESTION_RESOURCE + picture;
                imageView.setUrl(url);
                imageView.loadImage(url);
                rlSubjectPicture.addView(imageView);
            }
        }
    }

    /**
     * 按模式取回保存过的句子：先取内存里的（data 在本页重建时保留），再取数据库里本题那一行。
     */
    private void restoreAnswer() {
        List<TaskDetailsEntity> taskDetailsEntities = null;
        if (TextUtils.equals(from, "question_bank")) {
            taskDetailsEntities = TextUtils.equals(questionBankType, "collect")
                    ? dataProvider.getCollectData() : dataProvider.getQuestionData(taskId, "", "", "", false);
        } else if (TextUtils.equals(from, "result")) {
            if (TextUtils.equals(enter, "reform_errors")) {
                // 重做错题：清掉提交和作答
                data.isCommit = false;
                data.isFirst = true;
                data.answer.clear();
            } else if (TextUtils.equals(enter, "look_answer") || TextUtils.equals(enter, "errors_analysis") || TextUtils.equals(enter, "all_analysis")) {
                taskDetailsEntities = TextUtils.equals(questionBankType, "collect")
                        ? dataProvider.getCollectData() : dataProvider.getQuestionData(taskId, "", "", "", false);
            } else if (TextUtils.equals(enter, "check_answer")) {
                taskDetailsEntities = dataProvider.getTaskDetailsDataByPart(taskId, unit, part, String.valueOf(data.subType), true);
            } else if (TextUtils.equals(enter, "check_answer_listen")) {
                taskDetailsEntities = dataProvider.getTaskDetailsDataByPart(taskId, "", "", "", false);
            }
        }
        if (data.answer.get(0) != null) {
            userAnswer = (String) data.answer.get(0);
        }
        if (taskDetailsEntities == null || index >= taskDetailsEntities.size() || taskDetailsEntities.get(index) == null) {
            return;
        }
        TaskDetailsEntity saved = taskDetailsEntities.get(index);
        if (!TextUtils.isEmpty(saved.user_answer)) {
            userAnswer = saved.user_answer;
        }
        data.isFirst = userAnswer.length() == 0;
        if (TextUtils.equals(from, "result")) {
            // 查看结果：按已提交显示，对错取保存的记录
            data.isCommit = true;
            data.isRight = TextUtils.equals(saved.isRight, "true");
        } else {
            data.isRight = checkAnswer();
        }
    }

    private boolean checkAnswer() {
        for (String correct : correctStrs) {
            if (userAnswer.equals(correct.trim())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_next:
                toNextPage(data.isRight);
                break;
            case R.id.tv_commit:
                // 没有输入时不能提交
                if (!data.isFirst) {
                    data.isCommit = true;
                    commitUI();
                    tvCommit.setVisibility(View.GONE);
                    tvNext.setVisibility(View.VISIBLE);
                    sendResultToActivity(data.isRight);
                    mediaUtils.sounds(mContext, data.isRight);
                }
                break;
            case R.id.rl_tip:
                FragmentEvent showTipsEvent = new FragmentEvent();
                showTipsEvent.eventType = 12;
                EventBus.getDefault().post(showTipsEvent);
                break;
        }
    }

    /**
     * 提交后：输入框不能再改，显示批改和解析。
     */
    private void commitUI() {
        etCorrect.setEnabled(false);
        layoutAnalysis.setVisibility(View.VISIBLE);
        tvCorrectAnswer.setText(TextUtils.join(" 或者 ", correctStrs));
        tvCorrectAnswer.setTextColor(mContext.getResources().getColor(R.color.select_green_color));
        tvYourAnswer.setText(userAnswer.length() == 0 ? "未作答" : userAnswer);
        tvYourAnswer.setTextColor(mContext.getResources().getColor(data.isRight ? R.color.select_green_color : R.color.select_red_color));
        if (!TextUtils.isEmpty(data.description) && !TextUtils.equals(data.description, "0")) {
            tvAnalysis.setText(data.description);
        } else {
            tvAnalysis.setText("无");
        }
    }

    /**
     * 只在答题模式、题库练习和推荐题里保存。
     */
    protected void sendResultToActivity(boolean result) {
        if (TextUtils.equals(from, "task") || TextUtils.equals(from, "study")
                || (TextUtils.equals(from, "result") && (TextUtils.equals(enter, "reform_errors") || TextUtils.equals(enter, "recom_data")))
                || TextUtils.equals(from, "question_bank")) {
            TaskDetailsEntity task = new TaskDetailsEntity();
            task.part = part;
            task.unit = unit;
            task.taskId = taskId;
            task.ids = String.valueOf(data.id);
            task.right_answer = data.correctStr;
            task.user_answer = userAnswer;
            task.totalCount = String.valueOf(totalCount);
            task.indexs = String.valueOf(index + 1);
            task.isRight = String.valueOf(result);
            task.levelId = data.subType;
            task.userId = sp.getString("userId", "");
            mCallback.onSave(task, false);
        }
    }

    private void toNextPage(boolean result) {
        FragmentEvent event = new FragmentEvent();
        event.eventType = 1;
        event.fragmentType = index;
        event.data = result;
        EventBus.getDefault().post(event);
    }

    /**
     * 翻到相邻页时保存本题。
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ActivityEvent event) {
        if ((index + 1 == event.fragmentType || index - 1 == event.fragmentType) && event.eventType == 109) {
            sendResultToActivity(data.isRight);
        }
    }

    /**
     * 去答题卡前保存本题（题库练习和推荐题）。
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FragmentEvent event) {
        if (event.fragmentType == index && event.eventType == 11
                && (TextUtils.equals(from, "question_bank") || (TextUtils.equals(from, "result") && TextUtils.equals(enter, "recom_data")))) {
            sendResultToActivity(data.isRight);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
