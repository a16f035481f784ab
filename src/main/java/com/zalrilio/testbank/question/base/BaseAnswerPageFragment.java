/*
 * Shared page for questions answered with one response. It reads the question and its context from
 * the "questionParam" argument, fills the common number, title, stem, pictures and analysis area,
 * and hands the answer widget to a subclass through the abstract hooks. In initData the saved row
 * is fetched first, then restoreAnswer and, when a row exists, checkAnswer run before showAnswer,
 * so subclasses fill their widget from a restored answer. The flags isFirst (nothing answered),
 * isRight and isCommit on the shared data object carry the page state. The commit click, the
 * EventBus neighbour-page event and the answer-sheet event all save through sendResultToActivity,
 * which hands a TaskDetailsEntity to the static mCallback.
 */
package com.zalrilio.testbank.question.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
 * 一题一个答案的页面（单选、判断、改错）：读 "questionParam"，显示题号、题干、图片和提示，
 * 答题模式下“提交”批改、保存并显示解析，“下一题”翻页；浏览模式下不显示提交，
 * 翻页（ActivityEvent 109）或去答题卡（FragmentEvent 11）时保存。
 * 子类给出布局、作答控件、作答的恢复和批改。
 */
public abstract class BaseAnswerPageFragment extends BaseFragment implements View.OnClickListener {
    protected Context mContext;
    protected QuestionsObject data;

    private TextView tvTitle, tvSubject, tvCurrentNum, tvTotalNum;
    private LinearLayout rlSubjectPicture;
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
    protected String from;
    private String taskId;
    private int totalCount;
    private String enter;
    private DataProvider dataProvider;

    // 用户的答案
    protected String userAnswer = "";
    /**
     * Zero-based position among totalCount; it also picks the saved row in getSavedRow and is
     * matched against page events.
     */
    private int index = -1;

    /**
     * Static, so it is shared by every page and replaced by whichever page last read its
     * arguments.
     */
    public static SaveDataCallBack mCallback;

    protected abstract int getLayoutId();

    /** 找到作答控件 */
    protected abstract void initAnswerView(View v);

    /** 先恢复内存里的作答（data 在本页重建时保留），再恢复保存过的这一行（可能为 null） */
    protected abstract void restoreAnswer(TaskDetailsEntity saved);

    /** 把恢复后的作答放到作答控件上 */
    protected abstract void showAnswer();

    /** 提交后作答控件不能再改 */
    protected abstract void lockAnswer();

    protected abstract boolean checkAnswer();

    protected abstract String getCorrectAnswerText();

    /** 解析里显示的用户答案（userAnswer 不为空时） */
    protected abstract String getYourAnswerText();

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
        View view = inflater.inflate(getLayoutId(), container, false);
        // The check stops EventBus rejecting a second registration of the same subscriber when the
        // view is rebuilt; onDestroy unregisters.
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
        // The subclass finds its widget here, before initData, so the widget exists when
        // showAnswer fills it.
        initAnswerView(v);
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
            // The addition happens before the string concatenation, so index 0 shows "1 ".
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
        // A subject of "0" counts as no subject, the same rule showAnalysis applies to
        // description.
        if (!TextUtils.isEmpty(data.subject) && !TextUtils.equals(data.subject, "0")) {
            tvSubject.setText(data.subject);
        } else {
            tvSubject.setVisibility(View.GONE);
        }
        // getSavedRow runs before restoreAnswer because for reform_errors it clears data.answer
        // and the commit flags, and the restore must then start from that blank state.
        TaskDetailsEntity saved = getSavedRow();
        restoreAnswer(saved);
        if (saved != null) {
            if (TextUtils.equals(from, "result")) {
                // 查看结果：按已提交显示，对错取保存的记录
                data.isCommit = true;
                // isRight is stored as the string form written by sendResultToActivity, so only
                // "true" counts as right.
                data.isRight = TextUtils.equals(saved.isRight, "true");
            } else {
                // Outside result mode correctness is recomputed from the restored answer instead
                // of taken from the row.
                data.isRight = checkAnswer();
            }
        }
        showAnswer();

        // 已提交（如查看结果）直接显示批改和解析；“下一题”只在答题模式出现
        if (data.isCommit) {
            lockAnswer();
            tvCommit.setVisibility(View.GONE);
            if (TextUtils.equals(from, "task") || TextUtils.equals(from, "study")
                    || (TextUtils.equals(from, "result") && (TextUtils.equals(enter, "check_answer") || TextUtils.equals(enter, "check_answer_listen")))) {
                tvNext.setVisibility(View.VISIBLE);
            }
            showAnalysis();
        }
        // isFirst false means an answer exists, so the commit button starts blue.
        if (!data.isFirst) {
            tvCommit.setBackgroundColor(mContext.getResources().getColor(R.color.select_blue_color));
        }

        // 题目图片，多张用 "|" 分隔，每张半屏宽
        if (Utils.hasImage(data.picture)) {
            // The pipe is escaped because getList takes a regex; "a.png|b.png" adds two images,
            // each half the screen width with a 5 dp top margin.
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
     * 按模式取回本题保存过的那一行，没有时为 null；重做错题时清掉提交和作答。
     */
    private TaskDetailsEntity getSavedRow() {
        // Rows are matched by position: the list is indexed with index, so its order must follow
        // the question order, and an index past its end gives null.
        List<TaskDetailsEntity> taskDetailsEntities = null;
        if (TextUtils.equals(from, "question_bank")) {
            taskDetailsEntities = TextUtils.equals(questionBankType, "collect")
                    ? dataProvider.getCollectData() : dataProvider.getQuestionData(taskId, "", "", "", false);
        } else if (TextUtils.equals(from, "result")) {
            // Redoing errors starts from a blank page; the list stays null, so no row is returned.
            if (TextUtils.equals(enter, "reform_errors")) {
                data.isCommit = false;
                data.isFirst = true;
                data.answer.clear();
            } else if (TextUtils.equals(enter, "look_answer") || TextUtils.equals(enter, "errors_analysis") || TextUtils.equals(enter, "all_analysis")) {
                taskDetailsEntities = TextUtils.equals(questionBankType, "collect")
                        ? dataProvider.getCollectData() : dataProvider.getQuestionData(taskId, "", "", "", false);
            } else if (TextUtils.equals(enter, "check_answer")) {
                // check_answer narrows the query to this unit, part and the question's subType.
                taskDetailsEntities = dataProvider.getTaskDetailsDataByPart(taskId, unit, part, String.valueOf(data.subType), true);
            } else if (TextUtils.equals(enter, "check_answer_listen")) {
                taskDetailsEntities = dataProvider.getTaskDetailsDataByPart(taskId, "", "", "", false);
            }
        }
        if (taskDetailsEntities == null || index >= taskDetailsEntities.size()) {
            return null;
        }
        return taskDetailsEntities.get(index);
    }

    /** 作答变了以后：有答案时提交按钮变蓝，没有时变灰 */
    protected void updateCommitColor() {
        tvCommit.setBackgroundColor(mContext.getResources().getColor(data.isFirst ? R.color.gray : R.color.select_blue_color));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_next:
                // Sends the correctness last computed for the answer along with this page's index.
                toNextPage(data.isRight);
                break;
            case R.id.tv_commit:
                // 没有作答时不能提交
                if (!data.isFirst) {
                    // The flag is set and the widget locked before saving; the result saved and
                    // the sound played both use data.isRight as computed when the answer last
                    // changed.
                    data.isCommit = true;
                    lockAnswer();
                    tvCommit.setVisibility(View.GONE);
                    tvNext.setVisibility(View.VISIBLE);
                    showAnalysis();
                    sendResultToActivity(data.isRight);
                    mediaUtils.sounds(mContext, data.isRight);
                }
                break;
            case R.id.rl_tip:
                FragmentEvent showTipsEvent = new FragmentEvent();
                // Event type 12 asks the receiver to show the tips; the page does nothing else
                // here.
                showTipsEvent.eventType = 12;
                EventBus.getDefault().post(showTipsEvent);
                break;
        }
    }

    private void showAnalysis() {
        layoutAnalysis.setVisibility(View.VISIBLE);
        tvCorrectAnswer.setText(getCorrectAnswerText());
        tvCorrectAnswer.setTextColor(mContext.getResources().getColor(R.color.select_green_color));
        // An empty userAnswer shows the not-answered text, and getYourAnswerText is not called.
        tvYourAnswer.setText(TextUtils.isEmpty(userAnswer) ? "未作答" : getYourAnswerText());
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
            // indexs is one-based, so index 0 is saved as "1", and isRight is saved as "true" or
            // "false", the form initData reads back.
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
            // mCallback is only assigned in onCreateView when arguments were present.
            mCallback.onSave(task, false);
        }
    }

    private void toNextPage(boolean result) {
        FragmentEvent event = new FragmentEvent();
        event.eventType = 1;
        // fragmentType carries this page's index and data the boolean result, for the receiver to
        // pick the next page.
        event.fragmentType = index;
        event.data = result;
        EventBus.getDefault().post(event);
    }

    /**
     * 翻到相邻页时保存本题。
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ActivityEvent event) {
        // With this page at index 3, event 109 naming page 2 or 4 saves it; events naming page 3
        // itself or pages farther away are ignored.
        if ((index + 1 == event.fragmentType || index - 1 == event.fragmentType) && event.eventType == 109) {
            sendResultToActivity(data.isRight);
        }
    }

    /**
     * 去答题卡前保存本题（题库练习和推荐题）。
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FragmentEvent event) {
        // The event must name this page's own index, so only that page saves before the answer
        // sheet opens.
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
