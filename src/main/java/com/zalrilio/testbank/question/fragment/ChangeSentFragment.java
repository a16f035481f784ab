/*
 * Shows one fill-in-the-blank sentence question, grades the blanks against one or more accepted
 * answer sets and reports the result. onCreateView reads a QuestionParamModel from the arguments,
 * builds the blank inputs through LineView and parses the accepted answers with initCorrect. For
 * review modes it also reloads a stored answer through DataProvider and grades it at once. The
 * bottom button first runs checkAnswer and saves through the static SaveDataCallBack; once it
 * shows 下一题, the next click posts a FragmentEvent to move on. handleUserAnswer grades without
 * touching the display and saves, and runs when the answer sheet is opened or an adjacent page
 * sends event 109.
 */
package com.zalrilio.testbank.question.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrilio.testbank.R;
import com.zalrilio.testbank.base.activity.BaseFragmentActivity;
import com.zalrilio.testbank.base.fragment.BaseFragment;
import com.zalrilio.testbank.data.DataProvider;
import com.zalrilio.testbank.entity.TaskDetailsEntity;
import com.zalrilio.testbank.event.ActivityEvent;
import com.zalrilio.testbank.event.FragmentEvent;
import com.zalrilio.testbank.question.adapter.QuestionBankAdapter;
import com.zalrilio.testbank.question.entity.QuestionParamModel;
import com.zalrilio.testbank.question.entity.QuestionsObject;
import com.zalrilio.testbank.question.listener.SaveDataCallBack;
import com.zalrilio.testbank.utils.LineView;
import com.zalrilio.testbank.utils.MediaUtils;
import com.zalrilio.testbank.utils.SystemUtils;
import com.zalrilio.testbank.utils.Utils;
import com.zalrilio.testbank.view.BabushkaText;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChangeSentFragment extends BaseFragment implements View.OnClickListener {

    private View mView;
    private static final String FRAGMENT_INDEX = "fragment_index";
    private static final int PX_20 = 20;
    private View answer;
    /**
     * Zero-based position of this question, -1 until the arguments are read. It picks the stored
     * answer row, is shown as index + 1, is compared with the targets of neighbouring events and
     * is saved as indexs.
     */
    private int index = -1;
    private String unit;
    private String part;
    private QuestionsObject data;
    private TextView tvNum1;
    private TextView tvNum2;
    private int totalCount;
    private String enter;
    private LinearLayout llSubject;
    private String from;
    /**
     * Width handed to LineView. onCreateView sets it to the display width minus 20dp, but initData
     * then replaces it with the full display width before LineView is built.
     */
    private int screenW;
    private Context context;
    LineView lineView;
    private LinearLayout layoutCorrect;
    private LinearLayout layoutUser;
    /**
     * Readable text of all accepted answers, filled by initCorrect and shown in green by
     * checkAnswer.
     */
    private StringBuilder sbCorrect;
    /**
     * Blank inputs joined with |, with an empty blank written as a single space. Each checkAnswer
     * or handleUserAnswer call rebuilds it from scratch, and it is saved as user_answer.
     */
    private String userAnswer = "";
    private boolean isDelete;
    /**
     * Overall grade of the last check: true only when every entry in controls is true.
     */
    private boolean result = true;
    private LinearLayout lyExplaination;
    private TextView tvExplaination;
    private String taskId;
    /**
     * 正确答案
     */
    private ArrayList<ArrayList<String>> correctList;
    private BabushkaText tvCorrcetShow;
    private BabushkaText tvUserShow;
    private LinearLayout rlContent;
    private int tvW;
    private TextView tvTitle;
    String[] optionArray = {"①", "②", "③", "④", "⑤", "⑥", "⑦", "⑧", "⑨", "⑩"};
    private SharedPreferences sp;
    private CharSequence questionBankType;
    /**
     * 回调接口对象
     */
    public static SaveDataCallBack mCallback;
    private DataProvider dataProvider;
    private TextView tvCommit;

    /**
     * Reads the arguments, builds the views and the answer parsing, then restores and grades
     * according to from and enter. initView and initData dereference data, so the arguments must
     * carry a questionParam with a question object. Several blocks can match the same combination:
     * from "result" with enter "check_answer" grades in the first block and again in the fourth,
     * which gives the same outcome because checkAnswer starts from a reset state.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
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
            // Every page opened with arguments takes the callback from QuestionBankAdapter.
            mCallback = QuestionBankAdapter.getCallback();
        }
        mView = inflater.inflate(R.layout.fragment_question_change_sent, null, false);
        context = getActivity();

        WindowManager wm = getActivity().getWindowManager();
        sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        questionBankType = sp.getString("questionBankType", "");
        screenW = wm.getDefaultDisplay().getWidth() - Utils.dp2px(context, 20);
        dataProvider = DataProvider.getInstance();
        initView(mView);
        initData();
        // onCreateView can run again on the same instance after onDestroyView, while the EventBus
        // registration lasts until onDestroy, so a second registration is avoided here.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Review of a finished task. The stored answers are filtered by unit, part and question
        // subtype, and the row at index is loaded into the blanks and graded.
        if (enter != null && enter.equals("check_answer") &&
                from != null && from.equals("result")) {
            List<TaskDetailsEntity> taskDetailsEntities = dataProvider.getTaskDetailsDataByPart(taskId, unit,
                    part, String.valueOf(data.subType), true);
            TaskDetailsEntity taskDetailsEntitie = taskDetailsEntities.get(index);
            String userAnser = taskDetailsEntitie.user_answer;
            setEditText(userAnser);
            checkAnswer();

        } else if (enter != null && TextUtils.equals(enter, "check_answer_listen")
                && from != null && from.equals("result")) {
            // Listening review uses the unfiltered task rows, so index counts across the whole
            // task.
            List<TaskDetailsEntity> taskDetailsEntities = dataProvider.getTaskDetailsDataByPart(taskId, "", "",
                    "", false);
            TaskDetailsEntity taskDetailsEntitie = taskDetailsEntities.get(index);
            String userAnser = taskDetailsEntitie.user_answer;
            setEditText(userAnser);
            checkAnswer();
        }

        // Browsing and analysis modes only refill the blanks. The stored answer comes from the
        // collection list when questionBankType is "collect", otherwise from the task's question
        // data.
        if (from != null && (from.equals("question_bank") || from.equals("result")) &&
                (enter == null || enter.equals("look_answer") || enter.equals("errors_analysis")
                        || enter.equals("junior") || enter.equals("all_analysis")
                        || enter.equals("recom_data"))) {
            List<TaskDetailsEntity> taskDetailsEntities;
            if (TextUtils.equals(questionBankType, "collect")) {
                taskDetailsEntities = dataProvider.getCollectData();
            } else {
                taskDetailsEntities = dataProvider.getQuestionData(taskId, "", "", "", false);
            }
            // A missing list or an index past its end leaves the blanks empty, as does an empty
            // stored answer.
            if (taskDetailsEntities != null && index < taskDetailsEntities.size()) {
                TaskDetailsEntity taskDetailsEntitie = taskDetailsEntities.get(index);
                if (!taskDetailsEntitie.user_answer.isEmpty()) {
                    String userAnser = taskDetailsEntitie.user_answer;
                    setEditText(userAnser);
                }
            }
        }

        // Result-screen review modes show the grading and call setEditTextClickable on the blank
        // inputs.
        if (from != null && from.equals("result") && enter != null && (enter.equals("check_answer") || enter.equals("look_answer")
                || enter.equals("errors_analysis") || enter.equals("all_analysis"))) {
            checkAnswer();
            lineView.setEditTextClickable();
        }
        ((BaseFragmentActivity) getActivity()).registerMyTouchListener(myTouchListener);
        return mView;

    }

    /**
     * 初始化
     *
     * @param view
     */
    private void initView(View view) {
        // Looks up the views and sets the bottom button and numbering from from and enter. It runs
        // before initData and needs data already read from the arguments.
        rlContent = (LinearLayout) view.findViewById(R.id.rl_content);
        tvCommit = (TextView) view.findViewById(R.id.tv_comment);
        tvCommit.setText("提交");
        tvCommit.setOnClickListener(this);
        // The button starts disabled. The LineView Handler enables it once a blank has input, and
        // checkAnswer enables it for 下一题.
        tvCommit.setClickable(false);
        //处理底部栏的显示隐藏
        if ("question_bank".equals(from) || "answer_sheet".equals(from) ||
                ("result".equals(from) && TextUtils.equals(enter, "look_answer"))
                || TextUtils.equals(enter, "all_analysis") || TextUtils.equals(enter, "errors_analysis") ||
                TextUtils.equals(enter, "recom_data")) {
            // Browsing and analysis modes hide the button, so nothing is submitted there. The
            // enter values all_analysis, errors_analysis and recom_data hide it whatever from is.
            tvCommit.setVisibility(View.GONE);
        } else {
            tvCommit.setVisibility(View.VISIBLE);
        }

        answer = view.findViewById(R.id.ic_answer);
        answer.setVisibility(View.GONE);
        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        // Utils.getNewContent builds the title from the question and enter, and the title is
        // rendered as HTML.
        String title = Utils.getNewContent(getActivity(), data, enter);
        tvTitle.setText(Html.fromHtml(title));
        tvNum1 = (TextView) view.findViewById(R.id.tv_Num1);
        // Plain numbering shows index + 1. The question bank, and the result screen in recom_data,
        // look_answer, all_analysis or errors_analysis mode, take the number from
        // Utils.getUpscoreSQId instead.
        if (!TextUtils.equals(from, "question_bank") && (!TextUtils.equals(from, "result")
                || (!TextUtils.equals(enter, "recom_data") && !TextUtils.equals(enter, "look_answer") &&
                        !TextUtils.equals(enter, "all_analysis") && !TextUtils.equals(enter, "errors_analysis")))) {
            tvNum1.setText((index + 1) + " ");
        } else {
            tvNum1.setText(Utils.getUpscoreSQId(index) + 1 + " ");
        }

        tvNum2 = (TextView) view.findViewById(R.id.tv_Num2);
        tvNum2.setText("/" + totalCount);
        tvCorrcetShow = (BabushkaText) view.findViewById(R.id.tv_correct_answer_show);
        tvUserShow = (BabushkaText) view.findViewById(R.id.tv_correct_answer_user);
        llSubject = (LinearLayout) view.findViewById(R.id.layout_subject);
        layoutCorrect = (LinearLayout) view.findViewById(R.id.ly_correct);
        layoutUser = (LinearLayout) view.findViewById(R.id.ly_user);
        lyExplaination = (LinearLayout) view.findViewById(R.id.ly_explaination);
        tvExplaination = (TextView) view.findViewById(R.id.tv_explaination);
    }

    private void initData() {
        // Builds the blank inputs from the question's subject text and parses the accepted
        // answers. LineView reports input changes through mHandler.
        String s = data.subject;
        WindowManager wm = getActivity().getWindowManager();
        screenW = wm.getDefaultDisplay().getWidth();
        this.lineView = new LineView(context, llSubject, screenW, s, mHandler);
        this.correctList = initCorrect(data);
    }

    /**
     * 每个空的正确答案填充到数组里
     *
     * @return
     */
    private ArrayList<ArrayList<String>> initCorrect(QuestionsObject data) {
        // Each ;-separated part of correctStr is one accepted answer set, and each |-separated
        // item in it is the answer for one blank, in blank order. Example: "a|b;c|d" gives [[a,
        // b], [c, d]] and sbCorrect "a b  或者 c d ".
        String correctStr = data.correctStr;
        ArrayList<ArrayList<String>> mCorrectList = new ArrayList<>();
        String correctArry[] = correctStr.split(";");
        sbCorrect = new StringBuilder("");
        for (int j = 0; j < correctArry.length; j++) {
            ArrayList<String> mList = new ArrayList<>();
            String[] mArray = correctArry[j].split("\\|");
            for (int i = 0; i < mArray.length; i++) {
                mList.add(mArray[i]);
                sbCorrect.append(mArray[i] + " ");
            }
            mCorrectList.add(mList);
            // 或者 goes between sets but not after the last one.
            if (j == correctArry.length - 1) {
                break;
            } else{
                sbCorrect.append(" 或者 ");
            }
        }
        return mCorrectList;
    }

    /**
     * 已经做过的试题填充我的答案
     *
     * @param userAnswer
     */
    private void setEditText(String userAnswer) {
        ArrayList<String> mArray = new ArrayList<>();
        // Splits a stored answer on | into one string per blank, the reverse of the userAnswer
        // encoding. "x| " refills the blanks with "x" and a single space.
        String[] userAnswerArry = userAnswer.split("\\|");
        for (int i = 0; i < userAnswerArry.length; i++) {
            mArray.add(userAnswerArry[i]);
        }
        lineView.setEditTextInput(mArray);
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration at the end of onCreateView.
        super.onDestroyView();
        ((BaseFragmentActivity) getActivity()).unRegisterMyTouchListener(myTouchListener);

    }

    /**
     * The bottom button acts in two steps keyed by its text. 提交 grades, saves and plays the right
     * or wrong sound; checkAnswer then changes the text to 下一题, so the next click moves on.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_comment:
                if (v instanceof TextView) {
                    TextView tv = (TextView) v;
                    if (tv.getText().equals("提交")) {
                        checkAnswer();
                        sendResultToActivity(result);
                        MediaUtils mediaUtils = new MediaUtils(context);
                        mediaUtils.sounds(context, result);
                    } else {
                        // Moves to the next page with the result of the last grading and
                        // autoToNext set.
                        toNextPage(result, true);
                    }
                }
                break;
            case R.id.rl_tip:
                FragmentEvent showTipsEvent = new FragmentEvent();
                // Tips are shown by whatever handles FragmentEvent type 12.
                showTipsEvent.eventType = 12;
                EventBus.getDefault().post(showTipsEvent);
                break;
            case R.id.rl_answer_sheet:
                // The answer is graded and saved before the sheet opens. The type 11 event also
                // reaches onEvent(FragmentEvent) on every registered page, this one included, and
                // each runs handleUserAnswer.
                handleUserAnswer();
                FragmentEvent gotoAnswerSheet = new FragmentEvent();
                gotoAnswerSheet.eventType = 11;
                EventBus.getDefault().post(gotoAnswerSheet);
                break;
        }
    }

    /**
     * 校验方法
     */
    private void checkAnswer() {
        // Grading restarts from result = true, an empty encoded answer and no controls.
        result = true;
        this.userAnswer = "";
        controls.clear();
        // Clearing both answer texts lets a repeated call rebuild them instead of appending to the
        // earlier pieces.
        tvCorrcetShow.reset();
        tvUserShow.reset();
        // One string per blank, in the same order as the answers within each set.
        ArrayList<String> lists = this.lineView.getEditTextInput();
        for (int j = 0; j < correctList.size(); j++) {
            for (int i = 0; i < lists.size(); i++) {
                String mStr = lists.get(i);
                // A blank counts as right when it matches that blank in any answer set. The first
                // set creates one controls entry per blank, and later sets can only turn false
                // into true. An empty expected answer never matches. Example: with sets [[a, b],
                // [c, d]] and input [c, b], the first set gives [false, true]; blank 0 then
                // matches c in the second set and becomes true, so the question is right.
                if (!TextUtils.isEmpty(correctList.get(j).get(i)) && mStr.equals(correctList.get(j).get(i))) {
                    //正确答案展示
                    if (controls.size() <= i) {
                        //正确填空颜色样式
                        controls.add(true);
                        // Piece i of tvUserShow displays blank i, here in green. If it already
                        // exists it is replaced in place, so the pieces stay in blank order.
                        if (tvUserShow.getPiece(i) == null) {
                            tvUserShow.addPiece(new BabushkaText.Piece.Builder(mStr + " ")
                                    .textColor(context.getResources().getColor(R.color.select_green_color))
                                    .textSize(SystemUtils.dip2px(getActivity(), PX_20))
                                    .build());
                        } else {
                            tvUserShow.removePiece(i);
                            tvUserShow.addPiece(new BabushkaText.Piece.Builder(mStr + " ")
                                    .textColor(context.getResources().getColor(R.color.select_green_color))
                                    .textSize(SystemUtils.dip2px(getActivity(), PX_20))
                                    .build(), i);
                        }
                    } else {
                        if (!controls.get(i)) {
                            controls.set(i, true);
                            if (tvUserShow.getPiece(i) == null) {
                                tvUserShow.addPiece(new BabushkaText.Piece.Builder(mStr + " ")
                                        .textColor(context.getResources().getColor(R.color.select_green_color))
                                        .textSize(SystemUtils.dip2px(getActivity(), PX_20))
                                        .build());
                            } else {
                                // Reached when an earlier set marked this blank wrong: its red
                                // piece at i is swapped for a green one.
                                tvUserShow.removePiece(i);
                                tvUserShow.addPiece(new BabushkaText.Piece.Builder(mStr + " ")
                                        .textColor(context.getResources().getColor(R.color.select_green_color))
                                        .textSize(SystemUtils.dip2px(getActivity(), PX_20))
                                        .build(), i);
                            }
                        } else {//原先是正确的答案,不需要变动样式
                            ;
                        }
                    }
                } else {//no right
                    // A wrong result is recorded only when the blank has no entry yet, so a blank
                    // never goes from right back to wrong across sets.
                    if (controls.size() <= i) {
                        //错误填空颜色样式
                        controls.add(false);
                        // A blank seen for the first time without a match is shown red; a later
                        // set may still turn it green.
                        if (tvUserShow.getPiece(i) == null) {
                            tvUserShow.addPiece(new BabushkaText.Piece.Builder(mStr + " ")
                                    .textColor(context.getResources().getColor(R.color.select_red_color))
                                    .textSize(SystemUtils.dip2px(getActivity(), PX_20))
                                    .build());
                        } else {
                            tvUserShow.removePiece(i);
                            tvUserShow.addPiece(new BabushkaText.Piece.Builder(mStr + " ")
                                    .textColor(context.getResources().getColor(R.color.select_red_color))
                                    .textSize(SystemUtils.dip2px(getActivity(), PX_20))
                                    .build(), i);
                        }
                    } else {
                        if (controls.get(i)) {
                            //不需要变动样式
                        }
                    }
                }
            }
        }

        //先判断是否正确,如果不正确不更改错误样式,正确原进入样式变为正确颜色样式
        for (int i = 0; i < controls.size(); i++ ){
            // One wrong blank makes the whole question wrong.
            if (!controls.get(i)){
                result = false;
            }
        }
        //根据controls集合设置editText
        lineView.setEditTextBackground(controls);
        //用户的答案
        for (int i = 0; i < lists.size(); i++) {
            // Empty blanks become a space so their position survives the | join; input [x, "", y]
            // gives "x| |y".
            if (lists.get(i).isEmpty()) {
                userAnswer += " ";
            } else {
                userAnswer += lists.get(i);
            }
            if (i != lists.size() - 1) {//如果不是最后一个空
                userAnswer += "|";
            }
        }
        layoutCorrect.setVisibility(View.VISIBLE);
        layoutUser.setVisibility(View.VISIBLE);
        lyExplaination.setVisibility(View.VISIBLE);
        // After the reset above, the accepted answers are added as one green piece.
        setBabushkaText(tvCorrcetShow, sbCorrect + " ", context.getResources().getColor(R.color.select_green_color));
        tvCorrcetShow.display();
        tvUserShow.display();

        //最后一步  将按钮设置为下一题状态
        tvCommit.setText("下一题");
        // Enables the button even if it was still disabled, so 下一题 works without further input.
        if (!tvCommit.isClickable()){
            tvCommit.setClickable(true);
            tvCommit.setBackgroundColor(context.getResources().getColor(R.color.select_blue_color));
        }

        // Only an empty string shows 解析：无; every other value is appended after 解析：.
        if (data.description != null && data.description.equals("")) {
            tvExplaination.setText("解析：无");
        } else {
            tvExplaination.setText("解析：" + data.description);
        }
    }

    /**
     * 展示正确答案
     * @param babushkaText
     * @param text
     * @param textColor
     */
    private void setBabushkaText(BabushkaText babushkaText, String text, int textColor) {
        // Adds one piece at the end of the text; callers call display() afterwards to show it.
        babushkaText.addPiece(
                new BabushkaText.Piece.Builder(text)
                        .textColor(textColor)
                        .textSize(SystemUtils.dip2px(getActivity(),PX_20))
                        .build());
    }


    /**
     * 跳转到下一页
     *
     * @param result
     * @param autoNext
     */
    private void toNextPage(boolean result, boolean autoNext) {
        // Posts eventType 1, with this page's index in fragmentType and the grade in data, for the
        // host to act on.
        FragmentEvent event = new FragmentEvent();
        event.eventType = 1;
        event.fragmentType = index;
        event.autoToNext = autoNext;
        event.data = result;
        EventBus.getDefault().post(event);
    }

    protected void sendResultToActivity(boolean result) {
        // Saving happens only from task, study or the question bank, or from the result screen in
        // reform_errors or recom_data mode. Because && binds tighter than ||, the enter check
        // applies to from "result" alone. The record carries the encoded userAnswer and the
        // result, so one of the grading methods must run first.
        if (TextUtils.equals(from, "task") || TextUtils.equals(from, "study")
                || TextUtils.equals(from, "result") && (TextUtils.equals(enter, "reform_errors")
                || TextUtils.equals(enter, "recom_data")) || TextUtils.equals(from, "question_bank")) {
            TaskDetailsEntity task = new TaskDetailsEntity();
            task.part = part;
            task.unit = unit;
            task.taskId = taskId;
            task.ids = data.id + "";
            task.right_answer = data.correctStr;
            task.user_answer = userAnswer;
            task.totalCount = totalCount + "";
            task.isRight = String.valueOf(result);
            task.indexs = ((index + 1) + "");
            task.levelId = 19;
            task.userId = sp.getString("userId", "");
            mCallback.onSave(task, isDelete);
        }
    }
    /**
     * 隐藏软键盘
     */
    public void hideInputMethod() {
        // Does nothing when no view has focus. Otherwise it hides the keyboard from the focused
        // view's window and sets immersive full-screen flags on the decor view.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    //布局位于状态栏下方
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    //全屏
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    //隐藏导航栏
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the guarded register in onCreateView.
        EventBus.getDefault().unregister(this);
    }
    /**
     * 接收activity传过来的值
     * 当Fragment和Activity通信的时候为防止Fragment的重用,
     * 需要对eventType和fragmentType进行判断
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ActivityEvent event) {
        // Only pages whose index is one away from event.fragmentType react, and only to eventType
        // 109, which grades and saves without changing the display.
        if (index + 1 == event.fragmentType || index - 1 == event.fragmentType) {
            if (event.eventType == 109) {
                handleUserAnswer();
            }
        }
    }

    private void handleUserAnswer() {
        // Grades with the same any-set rule and | encoding as checkAnswer, but updates no views
        // and compares even when the expected answer is empty. It then saves through
        // sendResultToActivity.
        result = true;
        userAnswer = "";
        controls.clear();
        ArrayList<String> mArry = lineView.getEditTextInput();
        ArrayList<String> lists = this.lineView.getEditTextInput();
        for (int j = 0; j < correctList.size(); j++) {
            for (int i = 0; i < lists.size(); i++) {
                String mStr = lists.get(i);
                if (mStr.equals(correctList.get(j).get(i))) {
                    if (controls.size() <= i) {//正确填空颜色样式
                        controls.add(true);
                    } else {
                        if (!controls.get(i)) {
                            controls.set(i, true);
                        } else {//原先是正确的答案,不需要变动样式
                            ;
                        }
                    }
                } else {//no right
                    if (controls.size() <= i) {//错误填空颜色样式
                        controls.add(false);
                    } else {
                        if (controls.get(i)) {
                            //不需要变动样式
                        }
                    }
                }
            }
        }
        //先判断是否正确,如果不正确不更改错误样式,正确原进入样式变为正确颜色样式
        for (int i = 0; i < controls.size(); i++ ){
            if (!controls.get(i)){
                result = false;
            }
        }
        for (int i = 0; i < mArry.size(); i++) {
            if (mArry.get(i).isEmpty()) {
                userAnswer += " ";
            } else {
                userAnswer += mArry.get(i);
            }
            if (i != mArry.size() - 1) {//如果不是最后一个空
                userAnswer += "|";
            }
        }
        sendResultToActivity(result);
    }

    /**
     * 接收activity传过来的值
     * 当Fragment和Activity通信的时候为防止Fragment的重用,
     * 需要对eventType和fragmentType进行判断
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FragmentEvent event) {
        // eventType 11 is the answer-sheet event posted from onClick; each registered page grades
        // and saves its current input.
        if (event.eventType == 11) {
            handleUserAnswer();
        }
    }

    /**
     * 每个空是否答对
     */
    private ArrayList<Boolean> controls = new ArrayList<>();

    /**
     * Receives input-state messages from LineView, which got this Handler in initData. Any what
     * value other than 0 or 1 is ignored.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            //没有输入时显示灰色
            if (what == 0) {
                tvCommit.setClickable(false);
                tvCommit.setBackgroundColor(context.getResources().getColor(R.color.gray));
            }
            //有输入则显示蓝色
            if (what == 1) {
                tvCommit.setClickable(true);
                tvCommit.setBackgroundColor(context.getResources().getColor(R.color.select_blue_color));
            }
        }
    };
    BaseFragmentActivity.MyTouchListener myTouchListener = new BaseFragmentActivity.MyTouchListener() {
        @Override
        public void onTouchEvent(MotionEvent event) {
            //点击空白区域隐藏键盘
            rlContent.setFocusable(true);
            rlContent.setFocusableInTouchMode(true);
            rlContent.requestFocus();
            hideInputMethod();
        }
    };
}
