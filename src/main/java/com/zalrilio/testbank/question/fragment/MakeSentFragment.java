/*
 * Runs one sentence-building question. The pipe-separated options become tappable tiles wrapped
 * into rows. Tapping a tile copies it into the answer area in tap order and hides the original,
 * and tapping an answer tile puts it back. The ordered answer tiles in lists drive checking,
 * saving and restoring: checkAnswer colours them against the semicolon-separated correct
 * alternatives and shows the key and explanation, while handleUserAnswer computes the verdict
 * without touching the views and hands it to the static save callback. onCreateView must build the
 * tiles through initView before a saved answer is replayed or graded, and navigation and saving go
 * through EventBus events handled on the main thread.
 */
package com.zalrilio.testbank.question.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrilio.testbank.R;
import com.zalrilio.testbank.base.fragment.BaseFragment;
import com.zalrilio.testbank.data.DataProvider;
import com.zalrilio.testbank.entity.TaskDetailsEntity;
import com.zalrilio.testbank.event.ActivityEvent;
import com.zalrilio.testbank.event.FragmentEvent;
import com.zalrilio.testbank.question.adapter.QuestionBankAdapter;
import com.zalrilio.testbank.question.entity.QuestionParamModel;
import com.zalrilio.testbank.question.entity.QuestionsObject;
import com.zalrilio.testbank.question.listener.SaveDataCallBack;
import com.zalrilio.testbank.utils.MediaUtils;
import com.zalrilio.testbank.utils.SystemUtils;
import com.zalrilio.testbank.utils.Utils;
import com.zalrilio.testbank.view.BabushkaText;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;


/**
 * 做句子
 */
public class MakeSentFragment extends BaseFragment implements View.OnClickListener {
    private static final String FRAGMENT_INDEX = "fragment_index";

    private Context context;
    private View mView;
    private TextView tvChoose;
    private TextView tvShow;
    private LinearLayout layoutShowGroup;
    private LinearLayout layoutChooseGroup;
    private TextView tvCommit;
    private TextView tvCurrentNum;//第几题
    private TextView tvTotalNum;//几道题
    private LinearLayout layoutCorrect;
    private LinearLayout layoutUser;
    private BabushkaText tvUserShow;
    private TextView tvCorrcetShow;
    private TextView tvTitle;//题目

    private LinearLayout layoutSubjectDown;//下划线占位题、
    private LinearLayout layoutSubjectUp;
    private TextView textSubjectDown;
    private TextView textSubjectUp;
    private TextView textNumUp;

    private LinearLayout lyExplaination;
    private TextView tvExplaination;
    private StringBuilder sbCorrect;//正确答案显示

    /**
     * Zero-based position of this question among totalCount; it stays -1 when no arguments arrive.
     * It is shown as index + 1 and saved as index + 1.
     */
    private int index = -1;
    /**
     * True until the first option tap, which clears the invisible placeholders that initData put
     * into the answer area before updateShowGroup takes over.
     */
    private boolean isBegin = true;
    private int textColor = Color.WHITE;
    private int textSize = 21;
    /**
     * Running row width used by updateShowGroup to decide when to wrap; it is reset at the start
     * of every rebuild.
     */
    private int lineGroupWidth = 0;
    private int screenW;
    private int screenH;
    /**
     * Answer tiles in the order the user placed them. Each tile's id is (row + 1) * 100 + col + 1
     * of the option it came from, so a tap on it can find and re-show that option, and its text is
     * compared position by position with correctList.
     */
    private List<TextView> lists = new ArrayList<>();
    private QuestionsObject data;
    private String[] options;
    private String userAnswer = "";
    /**
     * Accepted answers, built once by initCorrect: one inner list per alternative, each holding
     * its tokens in order.
     */
    private ArrayList<ArrayList<String>> correctList;
    /**
     * Verdict of the last checkAnswer or handleUserAnswer run; sendResultToActivity and toNextPage
     * pass it on.
     */
    private boolean result = true;
    /**
     * One flag per answer position, true once that position matched the same position of some
     * alternative; it decides each tile's green or red colour.
     */
    private ArrayList<Boolean> controls = new ArrayList<>();
    private SharedPreferences sp;
    private CharSequence questionBankType;
    private String unit;
    private String part;
    private String from;
    private String taskId;
    private int totalCount;
    private String enter;
    private DataProvider dataProvider;

    /**
     * Static, so every instance of this fragment shares whichever callback onCreateView assigned
     * last; sendResultToActivity calls onSave on it.
     */
    public static SaveDataCallBack mCallback;


    /**
     * Reads the question parameters, builds the views, then replays any stored answer and, in
     * result-page review modes, grades it at once. initView must come first because
     * setSaveUserChoose and checkAnswer walk the option rows and need correctList.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The arguments carry a QuestionParamModel under questionParam; data, index and the
            // mode strings from and enter all come from it.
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
        mView = inflater.inflate(R.layout.fragment_make_sentence, null, false);
        context = getActivity();
        // questionBankType is read from the config preferences and selects the collect data source
        // further down.
        sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        questionBankType = sp.getString("questionBankType", "");
        dataProvider = DataProvider.getInstance();
        initView(mView);
        EventBus.getDefault().register(this);
        // In check_answer mode from the result page, the stored answers are filtered by unit, part
        // and this question's subType. In check_answer_listen mode they are fetched for the whole
        // task. Either way, the entry at index is replayed.
        if (enter != null && enter.equals("check_answer") && from != null && from.equals("result")) {
            //如果从结果页传来是有索引的
            List<TaskDetailsEntity> taskDetailsEntities = dataProvider.getTaskDetailsDataByPart(taskId, unit, part, String.valueOf(data.subType), true);
            TaskDetailsEntity taskDetailsEntitie = taskDetailsEntities.get(index);
            setSaveUserChoose(taskDetailsEntitie.user_answer);
        } else if (enter != null && TextUtils.equals(enter, "check_answer_listen") && from != null && from.equals("result")) {
            List<TaskDetailsEntity> taskDetailsEntities = dataProvider.getTaskDetailsDataByPart(taskId, "", "", "", false);
            TaskDetailsEntity taskDetailsEntitie = taskDetailsEntities.get(index);
            setSaveUserChoose(taskDetailsEntitie.user_answer);
        }
        // Bank and review modes read from the collection list when the saved bank type is collect,
        // and from the task's question data otherwise. An index past the end or an empty saved
        // answer leaves the tiles as built.
        if (from != null && (from.equals("question_bank") || from.equals("result"))
                && (enter == null || enter.equals("look_answer") || enter.equals("errors_analysis")
                || enter.equals("all_analysis") || enter.equals("recom_data"))) {
            List<TaskDetailsEntity> taskDetailsEntities;
            if (TextUtils.equals(questionBankType, "collect")) {
                taskDetailsEntities = dataProvider.getCollectData();//来自收藏页逻辑
            } else
                taskDetailsEntities = dataProvider.getQuestionData(taskId, "", "", "", false);
            if (taskDetailsEntities != null && index < taskDetailsEntities.size()) {
                TaskDetailsEntity taskDetailsEntitie = taskDetailsEntities.get(index);
                if (!taskDetailsEntitie.user_answer.isEmpty()) {
                    setSaveUserChoose(taskDetailsEntitie.user_answer);
                }
            }

        }

        // Grading here turns on the colours, shows the key and explanation and locks every tile,
        // so the question opens already answered.
        if (from != null && from.equals("result") && enter != null &&
                (enter.equals("check_answer") || enter.equals("look_answer")
                        || enter.equals("errors_analysis") || enter.equals("all_analysis"))) {
            //如果是从结果页传递过来的
            checkAnswer();
        }
        return mView;
    }

    /**
     * Binds the views and sets up the submit button, then builds the tiles through initData.
     * Submit starts unclickable and only becomes usable once updateShowGroup sees every option
     * placed or checkAnswer has run.
     */
    private void initView(View mView) {
        tvCommit = (TextView) mView.findViewById(R.id.tv_comment);
        tvCommit.setText("提交");
        tvCommit.setOnClickListener(this);
        tvCommit.setClickable(false);
        // Submit is hidden in bank, answer-sheet and review-style modes. all_analysis,
        // errors_analysis and recom_data hide it whatever from is.
        if ("question_bank".equals(from) || "answer_sheet".equals(from) || ("result".equals(from) && TextUtils.equals(enter, "look_answer")) || TextUtils.equals(enter, "all_analysis") ||
                TextUtils.equals(enter, "errors_analysis") ||
                TextUtils.equals(enter, "recom_data")) {
            tvCommit.setVisibility(View.GONE);
        } else tvCommit.setVisibility(View.VISIBLE);
        layoutShowGroup = (LinearLayout) mView.findViewById(R.id.ly_show_group);
        layoutChooseGroup = (LinearLayout) mView.findViewById(R.id.ly_choose_group);
        layoutCorrect = (LinearLayout) mView.findViewById(R.id.ly_correct);
        layoutUser = (LinearLayout) mView.findViewById(R.id.ly_user);
        lyExplaination = (LinearLayout) mView.findViewById(R.id.ly_explaination);

        tvCorrcetShow = (TextView) mView.findViewById(R.id.tv_correct_answer_show);
        tvTitle = (TextView) mView.findViewById(R.id.tv_title);
        tvCurrentNum = (TextView) mView.findViewById(R.id.tv_Num1);
        tvTotalNum = (TextView) mView.findViewById(R.id.tv_Num2);

        tvTotalNum = (TextView) mView.findViewById(R.id.tv_Num2);
        tvTotalNum.setText("/" + totalCount);
        // && binds tighter than ||, so question_bank alone qualifies, while result needs one of
        // the four listed enter values; only those cases number through Utils.getUpscoreSQId.
        if (TextUtils.equals(from, "question_bank") || TextUtils.equals(from, "result") && (TextUtils.equals(enter, "recom_data") || TextUtils.equals(enter, "look_answer") || TextUtils.equals(enter, "all_analysis") ||
                TextUtils.equals(enter, "errors_analysis"))) {
            tvCurrentNum.setText((Utils.getUpscoreSQId(index) + 1) + " ");
        } else {
            tvCurrentNum.setText((index + 1) + " ");
        }
        tvUserShow = (BabushkaText) mView.findViewById(R.id.tv_correct_answer_user);

        tvExplaination = (TextView) mView.findViewById(R.id.tv_explaination);

        textSubjectDown = (TextView) mView.findViewById(R.id.tv_subject_down);
        textSubjectUp = (TextView) mView.findViewById(R.id.tv_subject_up);
        textNumUp = (TextView) mView.findViewById(R.id.tv_num_up);
        layoutSubjectUp = (LinearLayout) mView.findViewById(R.id.layout_subject_up);
        layoutSubjectDown = (LinearLayout) mView.findViewById(R.id.layout_subject_down);


        initData();

    }

    /**
     * Sets the title, then lays the options out as wrapped rows. Each option gets a tappable tile
     * in layoutChooseGroup and an invisible twin at the same row position in layoutShowGroup, so
     * the answer area starts with the same height. It also fills correctList and the subject line,
     * and builds nothing when data is null.
     */
    private void initData() {
        if (data != null) {
            String title = Utils.getNewContent(getActivity(), data, enter);
            tvTitle.setText(Html.fromHtml(title));
            WindowManager wm = getActivity().getWindowManager();
            screenW = wm.getDefaultDisplay().getWidth();
            screenH = wm.getDefaultDisplay().getHeight();
            String a = data.options;
            //给每个选项添加视图
            options = a.split("\\|");

            final int rowNum = -1;
            int lineWidth = 0;
            int marginSize = Utils.dp2px(context, 5);
            int paddingSize = Utils.dp2px(context, 5);
            int scaleY = rowNum;
            int scaleX = 0;
            layoutChooseGroup.removeAllViews();
            for (int i = 0; i < options.length; i++) {
                // The id uses the row and column counters as they stand before this option's wrap
                // test. For example, the first option gets (-1 + 1) * 1000 + 0 + 1 = 1 and the
                // second, on the first row, gets 1 * 1000 + 1 + 1 = 1002. onClick only compares
                // these ids for equality with the tapped view.
                int showViewId = (scaleY + 1) * 1000 + scaleX + 1;
                TextView chooseView = new TextView(context);
                setTextViewAttr(chooseView, options[i].toString(), paddingSize, marginSize, textSize, textColor, showViewId);
                TextView showView = new TextView(context);
                setTextViewAttr(showView, options[i].toString(), paddingSize, marginSize, textSize, textColor, 0);
                showView.setVisibility(View.INVISIBLE);
                chooseView.setBackgroundResource(R.drawable.round_blue_option);
                // MeasureSpec.getMode(0) is 0, which is UNSPECIFIED, so the tile is measured at
                // its natural text size.
                chooseView.measure(View.MeasureSpec.getMode(0), 0);
                int textH = chooseView.getMeasuredHeight();
                // Each tile adds its width plus three margins. The row limit is the screen width
                // less 20dp and 30dp; for example, 1080 px at density 3 gives 1080 - 60 - 90 = 930
                // px.
                lineWidth += chooseView.getMeasuredWidth() + marginSize * 3;
                float choosenW = screenW - SystemUtils.dip2px(context, 20) - SystemUtils.dip2px(context, 30);
                // A new row opens for the first option and whenever the running width passes the
                // limit. It opens in both groups so their row counts stay equal, and lineWidth
                // restarts at this tile's width plus three margins.
                if (lineWidth > choosenW || i == 0) {
                    scaleX = 0;
                    lineWidth = 0;
                    creatChlidGroup(layoutChooseGroup);
                    LinearLayout lineGroup = (LinearLayout) layoutChooseGroup.getChildAt(layoutChooseGroup.getChildCount() - 1);
                    lineGroup.addView(chooseView);

                    creatChlidGroup(layoutShowGroup);
                    LinearLayout lineGroup2 = (LinearLayout) layoutShowGroup.getChildAt(layoutShowGroup.getChildCount() - 1);
                    lineGroup2.addView(showView);
                    lineWidth = lineWidth + chooseView.getMeasuredWidth() + marginSize * 3;
                    scaleY++;
                } else {
                    LinearLayout lineGroup = (LinearLayout) layoutChooseGroup.getChildAt(layoutChooseGroup.getChildCount() - 1);
                    lineGroup.addView(chooseView);
                    LinearLayout lineGroup2 = (LinearLayout) layoutShowGroup.getChildAt(layoutShowGroup.getChildCount() - 1);
                    lineGroup2.addView(showView);

                }
                scaleX++;

            }

            // Number prefix used only by the upper subject layout; for example, index 2 gives 3.-
            String questionNum = (index + 1) + ".-";
            correctList = initCorrect(data);

            // Only a two-line subject is shown. If the first line contains an underscore, the
            // lower layout shows the second line; otherwise the upper layout shows the number and
            // the first line. Any other line count leaves both layouts as they were.
            String[] mArray = data.subject.split("\n");
            if (mArray.length == 2) {
                if (mArray[0].contains("_")) {
                    layoutSubjectDown.setVisibility(View.VISIBLE);
                    textSubjectDown.setText(mArray[1]);
                } else {
                    layoutSubjectUp.setVisibility(View.VISIBLE);
                    textNumUp.setText(questionNum);
                    textSubjectUp.setText(mArray[0]);

                }
            }

        }
    }

    /**
     * Gives every tile the same look: equal margins and padding, single-line text, this fragment
     * as click listener, and the given id. TextView.setTextSize reads textSize as sp.
     */
    private void setTextViewAttr(TextView textView, String text, int paddingSize, int marginSize, int textSize, int textColor, int i) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(marginSize, marginSize, marginSize, marginSize);
        textView.setPadding(paddingSize, paddingSize, paddingSize, paddingSize);
        textView.setText(text);
        textView.setTextColor(textColor);
        textView.setSingleLine(true);
        textView.setTextSize(textSize);
        textView.setSingleLine(true);
        textView.setId(i);
        textView.setOnClickListener(this);
        textView.setLayoutParams(layoutParams);
    }

    /**
     * Replays a saved pipe-joined answer. For each token, the rows are scanned for the first
     * still-visible option with equal text; that option is hidden, a new answer tile with id (row
     * + 1) * 100 + col + 1 is appended to lists, and the labelled break ends the scan. Hidden
     * options are skipped, so a repeated word as in the|cat|the uses two different tiles, and a
     * token with no visible match is dropped.
     */
    private void setSaveUserChoose(String userAnswer) {
        if (userAnswer != null && !userAnswer.isEmpty()) {//答案已保存，需要回显数据
            String[] userAnswerArry = userAnswer.split("\\|");
            int marginSize = Utils.dp2px(context, 5);
            int paddingSize = Utils.dp2px(context, 5);
            for (int k = 0; k < userAnswerArry.length; k++) {
                rows:
                for (int row = 0; row < layoutChooseGroup.getChildCount(); row++) {
                    LinearLayout mll = (LinearLayout) layoutChooseGroup.getChildAt(row);
                    for (int col = 0; col < mll.getChildCount(); col++) {
                        TextView mV = (TextView) mll.getChildAt(col);
                        int showViewId = (row + 1) * 100 + col + 1;
                        if (mV.getVisibility() != View.INVISIBLE) {
                            if (mV.getText().toString().equals(userAnswerArry[k])) {
                                mV.setVisibility(View.INVISIBLE);
                                TextView chooseView = new TextView(context);
                                setTextViewAttr(chooseView, userAnswerArry[k], paddingSize, marginSize, textSize, textColor, showViewId);//id是showViewId，便于识别
                                chooseView.setBackgroundResource(R.drawable.round_blue_option);
                                lists.add(chooseView);
                                break rows;
                            } else {
                                mV.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }
            // A single rebuild after all tokens lays the tiles out and sets the submit state.
            updateShowGroup();
        } else {
            Log.i("info", "--------------->setSaveUserChoose return ： ");
        }
    }

    /**
     * 初始化正确答案，返回一个二维列表
     *
     * @param data
     * @return
     */
    private ArrayList<ArrayList<String>> initCorrect(QuestionsObject data) {
        // For example, a|b|c;a|c|b gives [[a, b, c], [a, c, b]] and sbCorrect a b c  或者 a c b with
        // a trailing space; every token is followed by a space, and the separator goes only
        // between alternatives.
        String correctStr = data.correctStr;
        ArrayList<ArrayList<String>> mCorrectList = new ArrayList<>();
        String[] correctArry = correctStr.split(";");
        sbCorrect = new StringBuilder("");
        for (int i = 0; i < correctArry.length; i++) {
            ArrayList<String> mList = new ArrayList<>();
            String[] mArray = correctArry[i].split("\\|");
            for (int j = 0; j < mArray.length; j++) {
                mList.add(mArray[j]);//每个选项之间有空格
                sbCorrect.append(mArray[j] + " ");
            }
            mCorrectList.add(mList);
            if (i == correctArry.length - 1) break;
            sbCorrect.append(" 或者 ");
        }
        return mCorrectList;
    }

    /**
     * Appends an empty full-width horizontal row to viewParent; callers then fetch it as the last
     * child.
     */
    private void creatChlidGroup(LinearLayout viewParent) {
        //把一行放入一个liearLayout,换行后创建新对象
        LinearLayout lineGroup = new LinearLayout(context);
        LinearLayout.LayoutParams scrollParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lineGroup.setOrientation(LinearLayout.HORIZONTAL);
        lineGroup.setLayoutParams(scrollParam);
        viewParent.addView(lineGroup);
    }


    /**
     * 按已选列表重新排布显示组
     */
    private void updateShowGroup() {
        int paddingSize = Utils.dp2px(context, 5);
        int marginSize = Utils.dp2px(context, 5);
        //把已选视图按行添加到显示组
        float choosenW = screenW - SystemUtils.dip2px(context, 20) - SystemUtils.dip2px(context, 30);
        // Rows are emptied before they are removed so the reused tiles in lists lose their parent;
        // adding a view that still has a parent throws.
        for (int i = 0; i < layoutShowGroup.getChildCount(); i++) {
            ((LinearLayout) layoutShowGroup.getChildAt(i)).removeAllViews();
        }
        layoutShowGroup.removeAllViews();
        int scaleY = 0;
        lineGroupWidth = 0;
        // Tiles are re-added in lists order, so row-major order in the answer area matches the
        // positions onClick and checkAnswer use. The same view objects are reused, so colours and
        // clickability set on them persist.
        for (int j = 0; j < lists.size(); j++) {
            int mId = lists.get(j).getId();
            TextView chooseView = lists.get(j);

            chooseView.measure(View.MeasureSpec.getMode(0), 0);
            lineGroupWidth = lineGroupWidth + chooseView.getMeasuredWidth() + marginSize * 2;

            // scaleY == 0 forces a row for the first tile. The width test counts two margins per
            // tile, while the reset after a wrap counts three for the tile that opens the row.
            if (lineGroupWidth > choosenW || scaleY == 0) {
                creatChlidGroup(layoutShowGroup);
                scaleY++;
                int scaleX = ((LinearLayout) layoutShowGroup.getChildAt(scaleY - 1)).getChildCount();
                LinearLayout lineGroup = (LinearLayout) layoutShowGroup.getChildAt(layoutShowGroup.getChildCount() - 1);
                lineGroup.addView(chooseView);
                lineGroupWidth = chooseView.getMeasuredWidth() + marginSize * 3;


            } else {
                int scaleX = ((LinearLayout) layoutShowGroup.getChildAt(scaleY - 1)).getChildCount();
                LinearLayout lineGroup = (LinearLayout) layoutShowGroup.getChildAt(layoutShowGroup.getChildCount() - 1);
                lineGroup.addView(chooseView);
            }
        }//for

        // Invisible one-space rows are added until the answer area has as many rows as the option
        // area, keeping the height steady while few tiles are placed. These placeholders carry id
        // 0.
        while (layoutShowGroup.getChildCount() < layoutChooseGroup.getChildCount()) {
            TextView spaceView = new TextView(context);
            setTextViewAttr(spaceView, " ", paddingSize, marginSize, textSize, textColor, 0);
            creatChlidGroup(layoutShowGroup);
            LinearLayout lineGroup = (LinearLayout) layoutShowGroup.getChildAt(layoutShowGroup.getChildCount() - 1);
            lineGroup.addView(spaceView);
            spaceView.setVisibility(View.INVISIBLE);
        }

        // Submit is usable only when every option is placed; with 5 options it turns blue at the
        // fifth tile and grey again if one is taken back.
        if (lists.size() == options.length) {
            tvCommit.setClickable(true);
            tvCommit.setBackgroundColor(context.getResources().getColor(R.color.select_blue_color));
        } else {
            tvCommit.setClickable(false);
            tvCommit.setBackgroundColor(context.getResources().getColor(R.color.gray));
        }

    }


    /**
     * A tap is resolved in three stages, each of which returns once it matches: option tiles, then
     * answer tiles, then the fixed ids in the switch. Option tiles are scanned before answer
     * tiles.
     */
    @Override
    public void onClick(View v) {

        int paddingSize = Utils.dp2px(context, 5);
        int marginSize = Utils.dp2px(context, 5);
        for (int row = 0; row < layoutChooseGroup.getChildCount(); row++) {
            LinearLayout lineGroup = (LinearLayout) layoutChooseGroup.getChildAt(row);
            for (int col = 0; col < lineGroup.getChildCount(); col++) {
                if (v.getId() == lineGroup.getChildAt(col).getId()) {//点击的是选择组,放入显示组
                    // The first tap clears the invisible placeholders that initData put into the
                    // answer area.
                    if (isBegin) {//开始删除 显示组的所有视图
                        for (int i = 0; i < layoutShowGroup.getChildCount(); i++) {
                            ((LinearLayout) layoutShowGroup.getChildAt(i)).removeAllViews();
                        }
                        layoutShowGroup.removeAllViews();
                        isBegin = false;
                    }
                    // For example, the option at zero-based row 1, column 2 gives id 2 * 100 + 3 =
                    // 203, which the answer-tile branch decodes back to that option.
                    int showViewId = (row + 1) * 100 + col + 1;

                    TextView chooseView = new TextView(context);
                    setTextViewAttr(chooseView, ((TextView) lineGroup.getChildAt(col)).getText().toString(), paddingSize, marginSize, textSize, textColor, showViewId);
                    chooseView.setBackgroundResource(R.drawable.round_blue_option);
                    lists.add(chooseView);
                    updateShowGroup();
                    // Hiding the option marks it as used; setSaveUserChoose relies on the same
                    // visibility to skip used options.
                    lineGroup.getChildAt(col).setVisibility(View.INVISIBLE);
                    return;
                }
            }
        }

        for (int row = 0; row < layoutShowGroup.getChildCount(); row++) {
            LinearLayout lineGroup = (LinearLayout) layoutShowGroup.getChildAt(row);
            for (int col = 0; col < lineGroup.getChildCount(); col++) {
                if (v.getId() == lineGroup.getChildAt(col).getId()) {
                    int id = lineGroup.getChildAt(col).getId();
                    // id / 100 and id % 100 give the one-based row and column of the source
                    // option; 203 gives row 2, column 3. This decoding holds while a row has fewer
                    // than 100 options.
                    int rowShow = id / 100;
                    int colShow = id % 100;
                    // The position in lists is the tile count of all earlier answer rows plus col,
                    // because updateShowGroup lays lists out row by row. For example, rows of 3
                    // and 2 tiles and a tap at row 1, column 1 give 3 + 1 = 4. This local shadows
                    // the index field.
                    int index = 0;
                    for (int i = 0; i < row + 1; i++) {
                        if (i == row) {
                            index += col;
                        } else {
                            index += ((LinearLayout) layoutShowGroup.getChildAt(i)).getChildCount();
                        }
                    }
                    ((LinearLayout) layoutChooseGroup.getChildAt(rowShow - 1)).getChildAt(colShow - 1).setVisibility(View.VISIBLE);//id是 100乘以行加列（从1开始）
                    lists.remove(index);
                    updateShowGroup();
                    return;
                }
            }
        }

        // The submit button doubles as next: its text is 提交 before checking and 下一题 after, and the
        // branch follows that text.
        switch (v.getId()) {
            case R.id.tv_comment:
                if (v instanceof TextView) {
                    TextView tv = (TextView) v;
                    if (TextUtils.equals(tv.getText(),"提交")) {
                        // checkAnswer runs first so that result and userAnswer are current before
                        // they are saved and before the sound is chosen.
                        checkAnswer();
                        sendResultToActivity(result);
                        MediaUtils mediaUtils = new MediaUtils(context);
                        mediaUtils.sounds(context, result);
                    } else {
                        // autoNext is true here, and the verdict from the last check travels with
                        // the event.
                        toNextPage(result, true);
                    }
                }
                break;
            case R.id.rl_tip:
                //显示提示
                FragmentEvent showTipsEvent = new FragmentEvent();
                showTipsEvent.eventType = 12;
                EventBus.getDefault().post(showTipsEvent);
                break;
            case R.id.rl_answer_sheet:
                //处理答案
                handleUserAnswer();
                FragmentEvent gotoAnswerSheet = new FragmentEvent();
                gotoAnswerSheet.eventType = 11;
                EventBus.getDefault().post(gotoAnswerSheet);
                break;
            default:
                //点击的是什么选项
                Toast.makeText(context, "success", Toast.LENGTH_LONG).show();
                break;
        }
    }

    /**
     * 检查答案
     */
    private void checkAnswer() {
        // Grades lists against every alternative, colours each answer tile, builds the user-answer
        // line in tvUserShow, shows the key and explanation, and locks all tiles. State is reset
        // first so repeated calls start over.
        result = true;
        userAnswer = "";
        controls.clear();
        tvCorrcetShow.setText("");
        tvUserShow.reset();
        String mStr;
        int j, i = 0;
        for (j = 0; j < correctList.size(); j++) {
            for (i = 0; i < lists.size(); i++) {
                mStr = lists.get(i).getText().toString();

                // controls holds one flag per answer position. A position turns true when it
                // matches that position in any alternative. checkAnswer indexes every alternative
                // up to lists.size().
                if (mStr.equals(correctList.get(j).get(i))) {//100%正确
                    if (controls.size() <= i) {
                        controls.add(true);
                        // tvUserShow holds one piece per position. A position's first outcome
                        // appends a piece, and a later change to green replaces the piece at i.
                        if (null == tvUserShow.getPiece(i)) {
                            tvUserShow.addPiece(new BabushkaText.Piece.Builder(mStr + " ").textColor(Color.parseColor("#00ff00")).textSize(SystemUtils.dip2px(getActivity(), 20))
                                    .build());
                        } else {
                            tvUserShow.removePiece(i);
                            tvUserShow.addPiece(new BabushkaText.Piece.Builder(mStr + " ").textColor(Color.parseColor("#00ff00")).textSize(SystemUtils.dip2px(getActivity(), 20))
                                    .build(),i);
                        }
                    } else if (!controls.get(i)) {
                        controls.set(i, true);
                        if (null == tvUserShow.getPiece(i)) {
                            tvUserShow.addPiece(new BabushkaText.Piece.Builder(mStr + " ").textColor(Color.parseColor("#00ff00")).textSize(SystemUtils.dip2px(getActivity(), 20))
                                    .build());
                        } else {
                            tvUserShow.removePiece(i);
                            tvUserShow.addPiece(new BabushkaText.Piece.Builder(mStr + " ").textColor(Color.parseColor("#00ff00")).textSize(SystemUtils.dip2px(getActivity(), 20))
                                    .build(),i);
                        }

                    }
                } else { //可能错误..
                    // A mismatch records false only for a position seen for the first time; once a
                    // position is true, later alternatives cannot turn it back.
                    if (controls.size() <= i) {
                        controls.add(false);
                        if (null == tvUserShow.getPiece(i)) {
                            tvUserShow.addPiece(new BabushkaText.Piece.Builder(mStr + " ").textColor(Color.parseColor("#ff0000")).textSize(SystemUtils.dip2px(getActivity(), 20))
                                    .build());
                        } else {
                            tvUserShow.removePiece(i);
                            tvUserShow.addPiece(new BabushkaText.Piece.Builder(mStr + " ").textColor(Color.parseColor("#ff0000")).textSize(SystemUtils.dip2px(getActivity(), 20))
                                    .build(),i);
                        }

                    } else if (controls.get(i)) {
                    } else {//保持为false
                    }
                }

            }

        }
        // userAnswer joins the tile texts with pipes in placed order, so a, c, b gives a|c|b and
        // no tiles give an empty string.
        for (i = 0; i < lists.size(); i++) {
            mStr = lists.get(i).getText().toString();
            if (i == lists.size() - 1)
                userAnswer += mStr;
            else {
                userAnswer += mStr + "|";
            }
        }

        // All option tiles turn red and unclickable, used or not.
        for (i = 0; i < layoutChooseGroup.getChildCount(); i++) {
            LinearLayout mlinearLayout = (LinearLayout) layoutChooseGroup.getChildAt(i);
            for ( j = 0; j < mlinearLayout.getChildCount(); j++) {
                TextView mTv = (TextView) mlinearLayout.getChildAt(j);
                mTv.setBackgroundResource(R.drawable.round_red_rect);
                mTv.setClickable(false);
            }
        }
        // Per-tile colours and the overall verdict are decided separately. With key [[a, b, c],
        // [a, c, b]] and answer a, b, b, the first alternative gives true, true, false and the
        // second turns position 2 true, so every tile is green.
        for (i = 0; i < controls.size(); i++) {
            if (!controls.get(i)) {
                result = false;
                lists.get(i).setBackgroundResource(R.drawable.round_red_rect);
            } else
                lists.get(i).setBackgroundResource(R.drawable.round_green_rect);
        }

        // The rebuild reuses the coloured tiles. If fewer tiles than options were placed, it greys
        // submit out, and the code below enables it again.
        updateShowGroup();
        layoutCorrect.setVisibility(View.VISIBLE);
        layoutUser.setVisibility(View.VISIBLE);
        lyExplaination.setVisibility(View.VISIBLE);
        tvCorrcetShow.setText(sbCorrect);
        tvUserShow.display();
        for (i = 0; i < layoutShowGroup.getChildCount(); i++) {
            for ( j = 0; j < ((LinearLayout) layoutShowGroup.getChildAt(i)).getChildCount(); j++) {
                ((LinearLayout) layoutShowGroup.getChildAt(i)).getChildAt(j).setClickable(false);
            }
        }
        //全对，true
        if (tvCorrcetShow.getText().toString().equals(tvUserShow.getText().toString()))
            result = true;
        // matchesAnyCorrect has the last word, so in the a, b, b example result ends false even
        // though every tile is green.
        if (!matchesAnyCorrect())
            result = false;

        // From here on, a submit tap goes to toNextPage instead of grading again.
        tvCommit.setText("下一题");

        if (!tvCommit.isClickable()) {
            tvCommit.setClickable(true);
            tvCommit.setBackgroundColor(context.getResources().getColor(R.color.select_blue_color));
        }
        // A null or empty description shows 解析：无.
        if (data.description == null || TextUtils.equals(data.description, "")) {
            tvExplaination.setText("解析：无");
        } else
            tvExplaination.setText("解析：" + data.description);
    }

    /**
     * 通知切换到下一题
     *
     * @param result
     * @param autoNext
     */
    private void toNextPage(boolean result, boolean autoNext) {
        // Posts event type 1 with this question's zero-based index, the autoNext flag and the
        // verdict.
        FragmentEvent event = new FragmentEvent();
        event.eventType = 1;
        event.fragmentType = index;//题目索引 从0开始
        event.autoToNext = autoNext;
        event.data = result;
        EventBus.getDefault().post(event);
    }

    /**
     * 把答案传递给activity
     *
     * @param result 答案是否正确
     */
    protected void sendResultToActivity(boolean result) {
        // Saves only for task, study and question_bank, or for result with reform_errors or
        // recom_data; other modes send nothing. The record stores the one-based index, levelId 9
        // and the userId from the config preferences, and goes to the static mCallback.
        if (TextUtils.equals(from, "task") || TextUtils.equals(from, "study") || (TextUtils.equals(from, "result") && (TextUtils.equals(enter, "reform_errors") ||
                TextUtils.equals(enter, "recom_data"))) || TextUtils.equals(from, "question_bank")) {

            TaskDetailsEntity task = new TaskDetailsEntity();
            task.part = part;
            task.unit = unit;
            task.taskId = taskId;
            task.ids = String.valueOf(data.id);
            task.right_answer = data.correctStr;
            task.user_answer = userAnswer;
            task.totalCount = String.valueOf(totalCount);
            task.isRight = String.valueOf(result);
            task.indexs = String.valueOf(index + 1);
            task.levelId = 9;
            task.userId = sp.getString("userId", "");
            mCallback.onSave(task, false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This balances the registration made in onCreateView.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 活动页面的事件
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ActivityEvent event) {
        // Only the neighbours of the page named in fragmentType react to event type 109; for
        // example, index 4 reacts when fragmentType is 3 or 5.
        if ((index + 1 == event.fragmentType || index - 1 == event.fragmentType) && event.eventType == 109) {
            //校验自身答案
            handleUserAnswer();
        }
    }

    /**
     * 验证用户答案并保存
     */
    private void handleUserAnswer() {
        // Computes the checkAnswer verdict without touching the views, then saves it through
        // sendResultToActivity. An alternative whose length differs from lists ends the scan with
        // result false, so later alternatives are not tried, and matchesAnyCorrect can only lower
        // result.
        result = true;
        userAnswer = "";
        controls.clear();
        for (int j = 0; j < correctList.size(); j++) {
            if (correctList.get(j).size() != lists.size()) {
                result = false;
                break;
            }
            for (int i = 0; i < lists.size(); i++) {
                String mStr = lists.get(i).getText().toString();
                if (mStr.equals(correctList.get(j).get(i))) {//100%正确
                    if (controls.size() <= i) {
                        controls.add(true);
                    } else if (!controls.get(i)) {
                        controls.set(i, true);
                    }
                } else { //可能错误..
                    if (controls.size() <= i) {
                        controls.add(false);
                    } else if (controls.get(i)) {
                    } else {//保持为false
                    }
                }
            }

        }
        for (int i = 0; i < lists.size(); i++) {
            String mStr = lists.get(i).getText().toString();
            if (i == lists.size() - 1)
                userAnswer += mStr;
            else {
                userAnswer += mStr + "|";
            }
        }
        for (int i = 0; i < controls.size(); i++) {
            if (!controls.get(i)) {
                result = false;
            }
        }
        if (!matchesAnyCorrect()) {
            result = false;
        }
        sendResultToActivity(result);
    }

    /**
     * Returns true only when lists equals some alternative exactly, token by token and in length;
     * alternatives of another length are skipped, and an empty correctList gives false.
     */
    private boolean matchesAnyCorrect() {
        for (ArrayList<String> mList : correctList) {
            if (mList.size() != lists.size()) continue;
            boolean same = true;
            for (int i = 0; i < lists.size(); i++) {
                if (!lists.get(i).getText().toString().equals(mList.get(i))) {
                    same = false;
                    break;
                }
            }
            if (same) return true;
        }
        return false;
    }

    /**
     * 检查答案，然后把它传递给questionFragment
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FragmentEvent event) {
        // Type 11 is also posted by this fragment's own answer-sheet tap.
        if (event.eventType == 11) {//发送用户答案
            //点击了答题卡
            handleUserAnswer();
        }
    }
}
