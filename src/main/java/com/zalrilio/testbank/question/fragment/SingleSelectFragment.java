package com.zalrilio.testbank.question.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrilio.testbank.R;
import com.zalrilio.testbank.base.fragment.BaseFragment;
import com.zalrilio.testbank.config.RequestAddress;
import com.zalrilio.testbank.data.DataProvider;
import com.zalrilio.testbank.entity.TaskDetailsEntity;
import com.zalrilio.testbank.entity.UserAnswerItem;
import com.zalrilio.testbank.event.ActivityEvent;
import com.zalrilio.testbank.event.FragmentEvent;
import com.zalrilio.testbank.question.adapter.QuestionBankAdapter;
import com.zalrilio.testbank.question.adapter.SingleSelectTextAdapter;
import com.zalrilio.testbank.question.entity.QuestionParamModel;
import com.zalrilio.testbank.question.entity.QuestionsObject;
import com.zalrilio.testbank.question.listener.SaveDataCallBack;
import com.zalrilio.testbank.utils.MediaUtils;
import com.zalrilio.testbank.utils.StrUtil;
import com.zalrilio.testbank.utils.SystemUtils;
import com.zalrilio.testbank.utils.Utils;
import com.zalrilio.testbank.view.CustomImageViewGroup;
import com.zalrilio.testbank.view.MyListView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * 单选题（6）和判断题（8）：题干、可选图片和一列文字选项。选项 "ⒶApple|ⒷBanana" 的首字符为选项字母，
 * 其余为内容；correctStr 为正确选项的字母。点选一个选项，再点一次取消。
 * 流程同 ListenChooseSingleFragment（没有音频）：答题模式下“提交”批改、保存并显示解析，“下一题”翻页；
 * 浏览模式下不显示提交，翻页（ActivityEvent 109）或去答题卡（FragmentEvent 11）时保存。
 */
public class SingleSelectFragment extends BaseFragment implements View.OnClickListener {
    private Context mContext;
    private QuestionsObject data;

    private TextView tvTitle, tvSubject, tvCurrentNum, tvTotalNum;
    private LinearLayout rlSubjectPicture;
    private MyListView listview;
    private SingleSelectTextAdapter mAdapter;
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

    // 选项字母，如 A、B、C
    private String[] letters;
    // 用户选择的答案（选项字母，保持题目中的写法，如 Ⓑ）
    private String userAnswer = "";
    private int index = -1;

    public static SaveDataCallBack mCallback;

    /**
     * 选择规则同 ListenChooseSingleFragment：再点已选的选项即取消；提交后不再响应。
     */
    private AdapterView.OnItemClickListener listClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (mAdapter.isCommit()) {
                return;
            }
            if (!data.isFirst && position == data.finalI) {// 连续点击同一个选项
                data.list.get(position).isUserClick = false;
                data.isFirst = true;
                userAnswer = "";
                data.isRight = false;
                tvCommit.setBackgroundColor(mContext.getResources().getColor(R.color.gray));
                mAdapter.updateList((ArrayList<UserAnswerItem>) data.list);
                return;
            }
            for (int i = 0; i < data.list.size(); i++) {
                data.list.get(i).isUserClick = i == position;
            }
            data.finalI = position;
            data.isFirst = false;
            userAnswer = data.list.get(position).answer;
            data.isRight = TextUtils.equals(StrUtil.specialToNormal(userAnswer), StrUtil.specialToNormal(data.correctStr));
            tvCommit.setBackgroundColor(mContext.getResources().getColor(R.color.select_blue_color));
            mAdapter.updateList((ArrayList<UserAnswerItem>) data.list);
        }
    };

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
        View view = inflater.inflate(R.layout.fragment_single_select, container, false);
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
        listview = (MyListView) v.findViewById(R.id.list_view);
        listview.setOnItemClickListener(listClickListener);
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
        initOptions();
        if (!TextUtils.isEmpty(data.subject) && !TextUtils.equals(data.subject, "0")) {
            tvSubject.setText(data.subject);
        } else {
            tvSubject.setVisibility(View.GONE);
        }
        mAdapter = new SingleSelectTextAdapter(mContext, (ArrayList<UserAnswerItem>) data.list, letters);
        mAdapter.setCommit(data.isCommit);
        listview.setAdapter(mAdapter);

        // 已提交（如查看结果）直接显示批改和解析；“下一题”只在答题模式出现
        if (data.isCommit) {
            tvCommit.setVisibility(View.GONE);
            if (TextUtils.equals(from, "task") || TextUtils.equals(from, "study")
                    || (TextUtils.equals(from, "result") && (TextUtils.equals(enter, "check_answer") || TextUtils.equals(enter, "check_answer_listen")))) {
                tvNext.setVisibility(View.VISIBLE);
            }
            showAnalysis();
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
     * 由 options 重建 data.list，并按模式恢复保存过的选择。
     */
    private void initOptions() {
        List<String> strOptions = StrUtil.getList(data.options, "\\|");
        data.list.clear();
        letters = new String[strOptions.size()];
        for (int i = 0; i < strOptions.size(); i++) {
            String strOption = strOptions.get(i);
            UserAnswerItem item = new UserAnswerItem();
            item.answer = strOption.substring(0, 1);
            item.photo = strOption.substring(1);
            item.isRight = TextUtils.equals(StrUtil.specialToNormal(item.answer), StrUtil.specialToNormal(data.correctStr));
            letters[i] = StrUtil.specialToNormal(item.answer);
            data.list.add(item);
        }

        List<TaskDetailsEntity> taskDetailsEntities = null;
        if (TextUtils.equals(from, "question_bank")) {
            taskDetailsEntities = TextUtils.equals(questionBankType, "collect")
                    ? dataProvider.getCollectData() : dataProvider.getQuestionData(taskId, "", "", "", false);
        } else if (TextUtils.equals(from, "result")) {
            if (TextUtils.equals(enter, "reform_errors")) {
                // 重做错题：清掉提交和选择状态
                data.isCommit = false;
                data.isFirst = true;
            } else if (TextUtils.equals(enter, "look_answer") || TextUtils.equals(enter, "errors_analysis") || TextUtils.equals(enter, "all_analysis")) {
                taskDetailsEntities = TextUtils.equals(questionBankType, "collect")
                        ? dataProvider.getCollectData() : dataProvider.getQuestionData(taskId, "", "", "", false);
            } else if (TextUtils.equals(enter, "check_answer")) {
                taskDetailsEntities = dataProvider.getTaskDetailsDataByPart(taskId, unit, part, String.valueOf(data.subType), true);
            } else if (TextUtils.equals(enter, "check_answer_listen")) {
                taskDetailsEntities = dataProvider.getTaskDetailsDataByPart(taskId, "", "", "", false);
            }
        }
        // data 在本页重建时保留（翻远后再翻回来），先恢复内存里的选择
        if (!data.isFirst && data.finalI < data.list.size()) {
            data.list.get(data.finalI).isUserClick = true;
            userAnswer = data.list.get(data.finalI).answer;
        }
        if (taskDetailsEntities == null || index >= taskDetailsEntities.size() || taskDetailsEntities.get(index) == null) {
            return;
        }
        TaskDetailsEntity saved = taskDetailsEntities.get(index);
        int itemOption = StrUtil.getAnswerOptionIndex(saved.user_answer);
        if (itemOption != -1 && itemOption < data.list.size()) {
            for (int i = 0; i < data.list.size(); i++) {
                data.list.get(i).isUserClick = i == itemOption;
            }
            data.isFirst = false;
            data.finalI = itemOption;
            userAnswer = saved.user_answer;
        }
        if (TextUtils.equals(from, "result")) {
            // 查看结果：按已提交显示，对错取保存的记录
            data.isCommit = true;
            userAnswer = saved.user_answer;
            data.isRight = TextUtils.equals(saved.isRight, "true");
        } else {
            data.isRight = TextUtils.equals(StrUtil.specialToNormal(userAnswer), StrUtil.specialToNormal(data.correctStr));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_next:
                toNextPage(data.isRight);
                break;
            case R.id.tv_commit:
                // 没有选择时不能提交
                if (!data.isFirst) {
                    data.isCommit = true;
                    mAdapter.setCommit(true);
                    mAdapter.updateList((ArrayList<UserAnswerItem>) data.list);
                    tvCommit.setVisibility(View.GONE);
                    tvNext.setVisibility(View.VISIBLE);
                    showAnalysis();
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

    private void showAnalysis() {
        layoutAnalysis.setVisibility(View.VISIBLE);
        tvCorrectAnswer.setText(StrUtil.specialToNormal(data.correctStr));
        tvCorrectAnswer.setTextColor(mContext.getResources().getColor(R.color.select_green_color));
        if (TextUtils.isEmpty(userAnswer)) {
            tvYourAnswer.setText("未作答");
        } else {
            tvYourAnswer.setText(StrUtil.specialToNormal(userAnswer));
        }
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
