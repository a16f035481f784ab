/*
 * Shows a classification question. Options are laid out as wrapped rows of tiles, and tapping a
 * tile moves a copy into the selected category box while the original is hidden. onCreateView
 * reads the question and mode from the arguments, builds the tiles, the category boxes and a list
 * of placed copies per category, and may replay a saved answer before laying the copies out.
 * onClick routes taps on tiles, boxes, placed copies and the submit button. checkAnswer grades the
 * placement against a correct string whose groups are separated by ';' and whose options are
 * separated by '|', then locks the page; handleUserAnswer grades without touching the views. The
 * nowClass field, the lists field and the view tree are shared state that every step reads and
 * rewrites, and results leave through the static SaveDataCallBack and EventBus events.
 */
package com.zalrilio.testbank.question.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.zalrilio.testbank.view.MakeSentClickView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 分类题：将选项放入对应的分类中
 */

public class RangeFragment extends BaseFragment implements View.OnClickListener {


    /**
     * Explanation panel; checkAnswer makes it visible together with the correct-answer and
     * user-answer layouts.
     */
    private LinearLayout lyExplaination;
    private TextView tvExplaination;
    /**
     * Cleared on the first option placement in onClick.
     */
    boolean isBegin = true;
    /**
     * Each child is one category box: child 0 is the name label and child 1 is the vertical
     * container of placed copies. getLayoutShowGroup depends on that order.
     */
    private LinearLayout layoutShow;//分类容器
    /**
     * Used as the text color of category names and of the view built in addChildView.
     */
    private int backgroundColor = 0xff44bbff;//蓝色
    private int textColor = 0xffffffff;//白色
    /**
     * Passed to setTextSize, which reads the value as scaled pixels.
     */
    private int textSize = 21;
    /**
     * Read from the default display in initData; both wrapping passes measure the available row
     * width from it.
     */
    int screenW;
    int screenH;
    /**
     * Running row width of placed copies, restarted for every category in updateShowGroup.
     */
    private int lineGroupWidth = 0;
    /**
     * Its length is the number of placements needed before submit becomes clickable.
     */
    private String[] options;//选项
    /**
     * Index i matches the list at index i of lists, the group at index i of correctList and the
     * child at index i of layoutShow.
     */
    private String[] classes;//分类
    /**
     * One list per category, holding the placed copies in placement order; that order decides the
     * layout in updateShowGroup and the index used when a copy is removed.
     */
    private ArrayList<ArrayList<TextView>> lists = new ArrayList<>();
    /**
     * Index of the category that receives the next tapped option and is drawn with the blue
     * background.
     */
    int nowClass = 0;
    /**
     * Rows of original option tiles. Placing an option hides the original with INVISIBLE, so the
     * row and column encoded in the copy's id still point at it.
     */
    private LinearLayout layoutChooseGroup;//选择块容器
    private QuestionsObject data;
    private Context context;

    private StringBuilder sbCorrect;//正确答案
    private StringBuilder sbUser;//用户答案
    /**
     * Per-category groups of accepted option texts, trimmed, built by initCorrect.
     */
    private ArrayList<ArrayList<String>> correctList;//正确答案
    private LinearLayout layoutCorrect;//正确答案布局
    private LinearLayout layoutUser;//用户答案布局
    private TextView tvCommit;//提交布局
    private TextView tvTitle, tvCurrentNum, tvTotalNum;
    private SharedPreferences sp;
    private int index;
    private String unit;
    private String part;
    private String from;//来自哪里
    private BabushkaText tvCorrcetShow;
    private BabushkaText tvUserShow;
    private static final String FRAGMENT_INDEX = "fragment_index";
    private View mView;
    private int totalCount;
    private DataProvider dataProvider;
    private String taskId;
    /**
     * Static, so every instance shares the callback assigned last in onCreateView;
     * sendResultToActivity calls it.
     */
    public static SaveDataCallBack mCallback;
    private String enter;

    /**
     * Written by checkAnswer and handleUserAnswer in the same ';' and '|' format as the saved
     * answer, and read by sendResultToActivity.
     */
    private String userAnswer = "";
    private boolean result = true;
    /**
     * Holds the stored question bank type; the value "collect" makes the browsing branch read from
     * the collection data.
     */
    private CharSequence questionBankType;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // When a bundle is given it must hold questionParam; the index, the mode strings and
            // the question object all come from it.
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

        mView = inflater.inflate(R.layout.fragment_range, null, false);
        context = getActivity();
        // The "config" preferences supply the question bank type here and the user id in
        // sendResultToActivity.
        sp = context.getSharedPreferences("config", context.MODE_PRIVATE);
        questionBankType = sp.getString("questionBankType", "");
        dataProvider = DataProvider.getInstance();


        // Must run before any restore, because it builds the tiles, the boxes and the lists that
        // setSaveUserChoose and updateShowGroup index into.
        initView(mView);

        // The isRegistered check avoids registering twice, which EventBus rejects with an
        // exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }


        // Reviewing a finished task: the saved answer for this page is read from task details
        // filtered by unit, part and subtype, replayed onto the tiles, laid out, then graded,
        // which locks the page.
        if (enter != null && enter.equals("check_answer") && from != null && from.equals("result")) {
            List<TaskDetailsEntity> taskDetailsEntities = dataProvider.getTaskDetailsDataByPart(taskId, unit, part, data.subType + "", true);
            // The index must be below the size of the returned list.
            TaskDetailsEntity taskDetailsEntitie = taskDetailsEntities.get(index);
            setSaveUserChoose(taskDetailsEntitie.user_answer);
            updateShowGroup();
            checkAnswer();
        } else if (enter != null && enter.equals("check_answer_listen") && from != null && from.equals("result")) {
            // Same flow as above, but the unit, part and subtype filters are left empty and the
            // last flag is false.
            List<TaskDetailsEntity> taskDetailsEntities = dataProvider.getTaskDetailsDataByPart(taskId, "", "", "", false);
            TaskDetailsEntity taskDetailsEntitie = taskDetailsEntities.get(index);
            setSaveUserChoose(taskDetailsEntitie.user_answer);
            updateShowGroup();
            checkAnswer();
        }

        // Browsing modes opened from the bank or the result screen restore any saved placement
        // without grading it. A later step grades it only for the result-screen review modes.
        if (from != null && (from.equals("question_bank") || from.equals("result")) && (enter == null || enter.equals("look_answer") || enter.equals("errors_analysis") || enter.equals("all_analysis") || enter.equals("recom_data"))) {
            List<TaskDetailsEntity> taskDetailsEntities = null;
            if (TextUtils.equals(questionBankType, "collect")) {
                taskDetailsEntities = dataProvider.getCollectData();
            } else {
                taskDetailsEntities = dataProvider.getQuestionData(taskId, "", "", "", false);
            }
            // Restoring is skipped when no list came back or the list has fewer than index+1
            // entries.
            if (taskDetailsEntities != null && index < taskDetailsEntities.size()) {
                TaskDetailsEntity taskDetailsEntitie = taskDetailsEntities.get(index);

                // An empty saved answer means nothing was placed, so there is nothing to restore.
                if (!taskDetailsEntitie.user_answer.isEmpty()) {
                    setSaveUserChoose(taskDetailsEntitie.user_answer);
                    updateShowGroup();
                }
            }

        }


        // The result-screen review modes end graded. For check_answer this repeats the call made
        // above; checkAnswer resets result and userAnswer and calls reset on both answer views
        // before rebuilding them.
        if (TextUtils.equals(from, "result") && (TextUtils.equals(enter, "check_answer") || TextUtils.equals(enter, "look_answer") || TextUtils.equals(enter, "errors_analysis") || TextUtils.equals(enter, "all_analysis"))) {//查看答案
            checkAnswer();
        }
        return mView;
    }

    private void initView(View view) {
        // The same view serves as submit and next. It starts unclickable, and updateShowGroup
        // enables it once every option has been placed.
        tvCommit = (TextView) view.findViewById(R.id.tv_comment);//提交
        tvCommit.setText("提交");
        tvCommit.setOnClickListener(this);
        tvCommit.setClickable(false);
        // Bank browsing, answer-sheet and result review modes hide the button; the remaining modes
        // show it.
        if ("question_bank".equals(from)
                || "answer_sheet".equals(from) || ("result".equals(from) && TextUtils.equals(enter, "look_answer")) || TextUtils.equals(enter, "all_analysis") || TextUtils.equals(enter, "errors_analysis") || TextUtils.equals(enter, "recom_data")) {
            tvCommit.setVisibility(View.GONE);
        } else {
            tvCommit.setVisibility(View.VISIBLE);
        }

        layoutShow = (LinearLayout) view.findViewById(R.id.layout_show);
        layoutChooseGroup = (LinearLayout) view.findViewById(R.id.ly_choose_group);
        layoutCorrect = (LinearLayout) view.findViewById(R.id.ly_correct);
        layoutUser = (LinearLayout) view.findViewById(R.id.ly_user);
        lyExplaination = (LinearLayout) view.findViewById(R.id.ly_explaination);//解析布局
        tvCorrcetShow = (BabushkaText) view.findViewById(R.id.tv_correct_answer_show);
        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvCurrentNum = (TextView) view.findViewById(R.id.tv_Num1);
        tvTotalNum = (TextView) view.findViewById(R.id.tv_Num2);
        tvTotalNum.setText("/" + totalCount);
        // Outside bank and result browsing the number is index+1 with the integers added before
        // the string is joined, so index 0 shows "1 ". Those browsing modes get the number from
        // Utils.getUpscoreSQId instead.
        if (!TextUtils.equals(from, "question_bank") && !(TextUtils.equals(from, "result") && (TextUtils.equals(enter, "recom_data") || TextUtils.equals(enter, "look_answer") || TextUtils.equals(enter, "all_analysis") || TextUtils.equals(enter, "errors_analysis")))) {
            tvCurrentNum.setText(index + 1 + " ");
        } else {
            tvCurrentNum.setText(Utils.getUpscoreSQId(index) + 1 + " ");
        }

        tvUserShow = (BabushkaText) view.findViewById(R.id.tv_correct_answer_user);
        tvExplaination = (TextView) view.findViewById(R.id.tv_explaination);
        // initData needs the views found above, so it runs last.
        initData();
    }

    private void initData() {
        // Without a question object nothing is built, and the lists field stays empty.
        if (data != null) {
            //题干最终显示内容
            String title = Utils.getNewContent(getActivity(), data, enter);
            // The title is parsed as HTML, so markup in it renders as formatting.
            tvTitle.setText(Html.fromHtml(title));

            // The raw display width is the limit both wrapping passes use when breaking rows.
            WindowManager wm = getActivity().getWindowManager();
            screenW = wm.getDefaultDisplay().getWidth();
            screenH = wm.getDefaultDisplay().getHeight();

            String optionsText = data.options.trim();
            // The text is trimmed first so surrounding whitespace does not stick to the first or
            // last option; '|' is escaped because split takes a regex.
            options = optionsText.split("\\|");
            // One category per line of the subject text.
            classes = data.subject.split("\\n");

            // The class lists digits, parentheses and common ASCII and full-width punctuation, so
            // each name is cut before the first such character: "Fruit: apple" becomes "Fruit".
            // Because * allows an empty match, find always succeeds, and a line that starts with a
            // digit becomes empty.
            String rex = "^[^(0-9:_,.?!，。！：？)]*";// 查找前半部分分析字符匹配
            Pattern pattern = Pattern.compile(rex);
            for (int i = 0; i < classes.length; i++) {
                Matcher matcher = pattern.matcher(classes[i]);
                if (matcher.find()) {
                    classes[i] = matcher.group();
                }
            }


            int width = 0;
            int marginSize = Utils.dp2px(context, 3);//margin
            int paddingSize = Utils.dp2px(context, 5);//padding

            // Starts at -1 so that the first wrap, which always happens for the first option,
            // brings it to 0.
            int row = -1;
            int col = 0;
            // Clearing here keeps a second run of initData from doubling the tiles and lists.
            layoutChooseGroup.removeAllViews();
            lists.clear();

            //动态生成备选选项
            for (int i = 0; i < options.length; i++) {
                // The id comes from row and col before this tile's wrap decision: the first tile
                // gets 1, and the following tiles on the first row get 1002, 1003 and so on.
                // onClick only accepts ids above zero.
                int chooseId = (row + 1) * 1000 + col + 1;

                TextView textView = new TextView(context);
                setTextViewAttr(textView, options[i], paddingSize, marginSize, textSize, textColor, chooseId);

                textView.setBackgroundResource(R.drawable.round_blue_option);
                // MeasureSpec.getMode(0) is 0, which is UNSPECIFIED, so the tile is measured at
                // its natural width, free of the parent's size.
                textView.measure(View.MeasureSpec.getMode(0), 0);
                int height = textView.getMeasuredHeight();
                width = width + textView.getMeasuredWidth() + marginSize * 2;
                int padding = SystemUtils.dip2px(context, 20);
                // Available row width. For example, with a 1080 px screen, marginSize 9 px and
                // padding 60 px, the limit is 1080 - 18 - 60 = 1002.
                float choosenW = screenW - marginSize * 2 - padding;//线性布局margin
                // The first option always opens a row. After that, a new row starts once the
                // running width passes the limit, and the width restarts from this tile alone.
                // With a limit of 1002 and tiles 400 px wide plus 18 px of margins, two tiles
                // reach 836 and the third reaches 1254, so the third wraps.
                if (width > choosenW || i == 0) {
                    width = 0;
                    col = 0;
                    creatChildGroup(layoutChooseGroup, 0);
                    // creatChildGroup appends the new row, so the last child is the row just
                    // created.
                    LinearLayout lineGroup = (LinearLayout) layoutChooseGroup.getChildAt(layoutChooseGroup.getChildCount() - 1);
                    lineGroup.addView(textView);
                    width = width + textView.getMeasuredWidth() + marginSize * 2;
                    row++;
                } else {
                    LinearLayout lineGroup = (LinearLayout) layoutChooseGroup.getChildAt(layoutChooseGroup.getChildCount() - 1);
                    lineGroup.addView(textView);
                }
                // Counts tiles in the current row and feeds the id of the next tile.
                col++;
            }

            //动态生成分类
            for (int i = 0; i < classes.length; i++) {
                creatChildGroup(layoutShow, marginSize * 2);

                TextView className = new TextView(context);
                // Assumes layoutShow held no children before this loop, so box i is child i.
                LinearLayout classAndLayout = (LinearLayout) layoutShow.getChildAt(i);
                // Box 0 starts highlighted because nowClass starts at 0; both branches give the
                // label the same text attributes.
                if (i == 0) {
                    classAndLayout.setBackgroundResource(R.drawable.round_blue_rect);
                    setTextViewAttr(className, classes[i], paddingSize, marginSize, textSize, backgroundColor, 0);
                } else {
                    classAndLayout.setBackgroundResource(R.drawable.round_white_rect);
                    setTextViewAttr(className, classes[i], paddingSize, marginSize, textSize, backgroundColor, 0);
                }


                // Ids 10000, 20000 and so on let onClick recognise a tap on a box; they are
                // positive, so they pass its id checks.
                classAndLayout.setId((i + 1) * 10000);
                classAndLayout.setOnClickListener(this);
                // The label is added before the container, which makes them child 0 and child 1 of
                // the box.
                classAndLayout.addView(className);


                LinearLayout layoutShowGroup = new LinearLayout(context);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutShowGroup.setOrientation(LinearLayout.VERTICAL);
                layoutShowGroup.setLayoutParams(layoutParams);
                classAndLayout.addView(layoutShowGroup);

                ArrayList<TextView> mList = new ArrayList<>();
                // Keeps the lists field index-aligned with the boxes and the classes array.
                lists.add(mList);
            }
            // Built after the options and classes are known; checkAnswer and handleUserAnswer read
            // this field.
            correctList = initCorrect(data);

        }
    }

    /**
     * @param userAnswer 已保存的用户答案
     * @Title: setSaveUserChoose
     * @Description: 恢复用户已保存的选择
     */
    private void setSaveUserChoose(String userAnswer) {
        // Categories are separated by ';' and options by '|'. For example, "a|b;;c" puts a and b
        // in category 0, nothing in category 1 and c in category 2. String.split drops trailing
        // empty groups, so "a|b;" yields one group.
        String[] userAnswerArry = userAnswer.split(";");
        int paddingSize = Utils.dp2px(context, 5);//padding
        int marginSize = Utils.dp2px(context, 3);
        for (int i = 0; i < userAnswerArry.length; i++) {
            String[] classes = userAnswerArry[i].split("\\|");
            // Group i fills category i, so a saved answer with more groups than categories makes
            // lists.get throw IndexOutOfBoundsException.
            ArrayList<TextView> mList = lists.get(i);
            // The list is cleared before refilling, so replaying an answer twice does not double
            // the copies.
            mList.clear();
            if (userAnswerArry[i].isEmpty()) {
                continue;
            }
            for (int j = 0; j < classes.length; j++) {
                TextView textView = new TextView(context);
                // Scans every original tile in every row for one whose text equals the saved
                // entry.
                for (int row = 0; row < layoutChooseGroup.getChildCount(); row++) {
                    LinearLayout lineGroup = (LinearLayout) layoutChooseGroup.getChildAt(row);
                    for (int col = 0; col < lineGroup.getChildCount(); col++) {
                        TextView mTv = (TextView) lineGroup.getChildAt(col);
                        Log.i("info", "---------------> layoutChooseGroup ： " + ((TextView) lineGroup.getChildAt(col)).getText().toString());
                        if (mTv.getText().toString().equals(classes[j])) {
                            // Encodes the position as (row+1)*100 + col+1; row 1, column 2 gives
                            // 203, which onClick decodes with /100 and %100 to show the original
                            // again.
                            int showViewId = (row + 1) * 100 + col + 1;
                            // Only a tile that is still visible is taken and hidden. When no
                            // visible tile matches, the new TextView is added with only its
                            // background set.
                            if (mTv.getVisibility() == View.VISIBLE) {//是否已被选中
                                Log.i("info", "---------------> showViewId ： " + showViewId);
                                setTextViewAttr(textView, classes[j], paddingSize, marginSize, textSize, textColor, showViewId);
                                mTv.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                }
                textView.setBackgroundResource(R.drawable.round_blue_option);
                mList.add(textView);
            }
        }
    }

    /**
     * @param questionsObject
     * @return ArrayList<ArrayList<String>>
     * @Title: initCorrect
     * @Description: 初始化正确答案
     */
    private ArrayList<ArrayList<String>> initCorrect(QuestionsObject questionsObject) {
        String correctStr = questionsObject.correctStr;
        ArrayList<ArrayList<String>> mCorrectList = new ArrayList<>();
        // For example, "a|b;c" becomes [[a, b], [c]], and the display text becomes "a b  或者 c ".
        String[] correctArry = correctStr.split(";");
        sbCorrect = new StringBuilder("");
        for (int i = 0; i < correctArry.length; i++) {
            ArrayList<String> mList = new ArrayList();
            String[] mArray = correctArry[i].split("\\|");
            for (int j = 0; j < mArray.length; j++) {
                // Trimmed to match the trimmed copy text that checkAnswer and handleUserAnswer
                // look up; the display text keeps the untrimmed form.
                mList.add(mArray[j].trim());
                sbCorrect.append(mArray[j] + " ") ;
            }
            mCorrectList.add(mList);
            // Leaves the loop before the separator, so only groups in between are joined with " 或者
            // ".
            if (i == correctArry.length - 1) {
                break;
            }
            sbCorrect.append(" 或者 ");
        }
        return mCorrectList;
    }

    /**
     * @param textView
     * @param text
     * @param padding
     * @param margin
     * @param textSize
     * @param textColor
     * @param id        void 返回类型
     * @Title: setTextViewAttr
     * @Description: 设置textView的属性
     */
    private void setTextViewAttr(TextView textView, String text, int padding, int margin, int textSize, int textColor, int id) {
        // Content-sized with the same margin on all four sides; the margin also enters the
        // row-width sums in initData and updateShowGroup.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);        //控件的属性
        layoutParams.setMargins(margin, margin, margin, margin);
        textView.setPadding(padding, padding, padding, padding);//内间距
        textView.setText(text);
        textView.setTextColor(textColor);
        textView.setSingleLine(true);
        textView.setTextSize(textSize);
        textView.setSingleLine(true);
        // The id drives the routing in onClick. Category labels pass 0, which fails every
        // positive-id check there and falls to the switch default.
        textView.setId(id);
        // Every tile, copy and label routes its taps to this fragment's onClick.
        textView.setOnClickListener(this);
        textView.setLayoutParams(layoutParams);
    }


    /**
     * @param parent   线性容器
     * @param makeSent
     * @param margin
     * @param col
     * @param id
     * @Title: addChildView
     * @Description: 向线性布局中添加子View
     */
    private void addChildView(LinearLayout parent, MakeSentClickView makeSent, int margin, int col, int id) {
        // The parent must already hold at least one row; otherwise getChildAt returns null and
        // addView fails. The new view takes an equal share of the row width through weight 1.
        LinearLayout lineGroup = (LinearLayout) parent.getChildAt(parent.getChildCount() - 1);
        TextView textView = new TextView(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);        //控件的属性
        textView.setPadding(20, 20, 20, 20);//内间距
        textView.setText("test");
        textView.setTextColor(backgroundColor);
        textView.setTextSize(textSize);
        textView.setSingleLine(false);
        textView.setLayoutParams(layoutParams);
        textView.setId(id);
        textView.setOnClickListener(this);

        lineGroup.addView(textView);
    }


    /**
     * @param parent 线性容器
     * @param margin 外边距
     * @Title: creatChildGroup
     * @Description: 产生子线性布局
     */
    private void creatChildGroup(LinearLayout parent, int margin) {
        // Appends a full-width horizontal row with vertically centred content; callers then take
        // the parent's last child to reach it.
        LinearLayout lineGroup = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);        //控件的属性
        // The given margin is passed through SystemUtils.px2dip before being applied to every
        // side.
        layoutParams.setMargins(SystemUtils.px2dip(context, margin), SystemUtils.px2dip(context, margin), SystemUtils.px2dip(context, margin), SystemUtils.px2dip(context, margin));

        lineGroup.setGravity(Gravity.CENTER_VERTICAL);
        lineGroup.setOrientation(LinearLayout.HORIZONTAL);
        lineGroup.setLayoutParams(layoutParams);

        parent.addView(lineGroup);
    }

    /**
     * @param index 分类的索引下标
     * @return LinearLayout
     * @Title: getLayoutShowGroup
     * @Description: 返回该分类中存放已选选项的容器
     */
    private LinearLayout getLayoutShowGroup(int index) {
        // Child 1 of box index is the vertical container that holds that category's rows of placed
        // copies.
        return (LinearLayout) ((LinearLayout) layoutShow.getChildAt(index)).getChildAt(1);
    }


    /**
     * @return void 返回类型
     * @Title: updateShowGroup
     * @Description: 按分类重新排布已选选项，并更新提交按钮状态
     */
    private void updateShowGroup() {

        int padding = SystemUtils.dip2px(context, 10);
        int marginSize = SystemUtils.dip2px(context, 3);
        int paddingSize = Utils.dp2px(context, 5);//padding
        LinearLayout layoutShowGroup = getLayoutShowGroup(nowClass);

        // Every row of every box is emptied first. A view that still has a parent cannot be added
        // to another one, so the copies held in the lists field must be detached before they are
        // re-added below. The row layouts themselves stay in their containers.
        for (int i = 0; i < layoutShow.getChildCount(); i++) {
            LinearLayout mLayoutShowGroup = getLayoutShowGroup(i);
            for (int j = 0; j < mLayoutShowGroup.getChildCount(); j++) {
                ((LinearLayout) mLayoutShowGroup.getChildAt(j)).removeAllViews();
            }
        }

        for (int j = 0; j < lists.size(); j++) {
            String str = classes[j];
            // A label with the category name is measured only to subtract its width from the space
            // left for copies.
            TextView mtextView = new TextView(context);
            setTextViewAttr(mtextView, str, paddingSize, marginSize, textSize, textColor, 0);
            mtextView.measure(View.MeasureSpec.getMode(0), 0);
            int mTvW = mtextView.getMeasuredWidth();
            // For example, with screenW 1080, marginSize 9, a 150 px name and padding 30, copies
            // get 1080 - 36 - 150 - 60 = 834 px per row.
            float choosenW = screenW - marginSize * 4 - mTvW - padding * 2;
            ArrayList<TextView> mList = lists.get(j);
            lineGroupWidth = 0;
            int rowNum = 0;
            LinearLayout layoutShowGroup1 = getLayoutShowGroup(j);
            for (int i = 0; i < mList.size(); i++) {
                int showViewId = mList.get(i).getId();
                TextView textView = mList.get(i);
                textView.measure(View.MeasureSpec.getMode(0), 0);
                lineGroupWidth = lineGroupWidth + textView.getMeasuredWidth() + marginSize * 2;
                // The first copy of a category always opens a row. Later copies wrap when the
                // running width passes the limit, and the width then restarts from the wrapped
                // copy alone.
                if (lineGroupWidth > choosenW || rowNum == 0) {
                    creatChildGroup(layoutShowGroup1, 0);
                    LinearLayout lineGroup = (LinearLayout) layoutShowGroup1.getChildAt(layoutShowGroup1.getChildCount() - 1);
                    rowNum++;
                    lineGroup.addView(textView);
                    lineGroupWidth = textView.getMeasuredWidth() + marginSize * 2;
                } else {

                    LinearLayout lineGroup = (LinearLayout) layoutShowGroup1.getChildAt(layoutShowGroup1.getChildCount() - 1);
                    lineGroup.addView(textView);
                }
            }
        }

        int userChoose = 0;
        for (int i = 0; i < lists.size(); i++) {
            userChoose = userChoose + lists.get(i).size();
        }


        // Submit becomes clickable only when the number of placed copies equals the number of
        // options, so every option has been placed.
        if (userChoose == options.length) {
            tvCommit.setClickable(true);
            tvCommit.setBackgroundColor(context.getResources().getColor(R.color.select_blue_color));
        } else {
            tvCommit.setClickable(false);
            tvCommit.setBackgroundColor(context.getResources().getColor(R.color.gray));
        }
    }

    @Override
    public void onClick(View v) {
        // Set when a stage handles the tap, so that the later stages are skipped.
        boolean isBreak = false;


        int paddingSize = Utils.dp2px(context, 5);//padding
        int marginSize = Utils.dp2px(context, 3);

        //点击选项的时候，增加到相应的分类之中
        for (int row = 0; row < layoutChooseGroup.getChildCount(); row++) {
            LinearLayout lineGroup = (LinearLayout) layoutChooseGroup.getChildAt(row);
            for (int col = 0; col < lineGroup.getChildCount(); col++) {
                if (v.getId() == lineGroup.getChildAt(col).getId() && v.getId() > 0) {
                    if (isBegin) {
                        isBegin = false;
                    }
                    // Same encoding as in setSaveUserChoose: row 0, column 0 gives 101.
                    int showViewId = (row + 1) * 100 + col + 1;

                    TextView textView = new TextView(context);
                    setTextViewAttr(textView, ((TextView) lineGroup.getChildAt(col)).getText().toString(), paddingSize, marginSize, textSize, textColor, showViewId);
                    textView.setBackgroundResource(R.drawable.round_blue_option);

                    // Appended at the end of the current category; updateShowGroup lays out the
                    // copies in list order.
                    lists.get(nowClass).add(textView);
                    updateShowGroup();

                    // INVISIBLE keeps the tile's space, so the other tiles do not shift and the
                    // row and column in the copy's id stay valid.
                    lineGroup.getChildAt(col).setVisibility(View.INVISIBLE);

                    // Redraws the highlight; nowClass itself does not change here.
                    for (int i = 0; i < layoutShow.getChildCount(); i++) {
                        if (i == nowClass) {
                            ((LinearLayout) layoutShow.getChildAt(i)).setBackgroundResource(R.drawable.round_blue_rect);
                            nowClass = i;
                        } else {
                            ((LinearLayout) layoutShow.getChildAt(i)).setBackgroundResource(R.drawable.round_white_rect);
                        }
                    }
                    isBreak = true;
                    break;
                }
            }
            if (isBreak) {
                break;
            }
        }

        //点击选择块的时候从相应的选项中删除
        if (!isBreak) {
            // Stages 2 and 3, checked box by box: a tap on a box selects that category.
            for (int i = 0; i < layoutShow.getChildCount(); i++) {
                if (v.getId() == layoutShow.getChildAt(i).getId() && v.getId() > 0) {
                    //更新选项指针
                    nowClass = i;

                    for (int m = 0; m < layoutShow.getChildCount(); m++) {
                        if (m == nowClass) {
                            ((LinearLayout) layoutShow.getChildAt(m)).setBackgroundResource(R.drawable.round_blue_rect);
                        } else {
                            ((LinearLayout) layoutShow.getChildAt(m)).setBackgroundResource(R.drawable.round_white_rect);
                        }
                    }
                    isBreak = true;
                    break;
                }

                // Stage 3: a tap on a placed copy in this box removes it and shows the original
                // tile again.
                LinearLayout layoutShow1 = getLayoutShowGroup(i);
                for (int row = 0; row < layoutShow1.getChildCount(); row++) {
                    LinearLayout lineGroup = (LinearLayout) layoutShow1.getChildAt(row);
                    for (int col = 0; col < lineGroup.getChildCount(); col++) {
                        if (v.getId() == lineGroup.getChildAt(col).getId() && v.getId() > 0) {
                            nowClass = i;
                            int id = lineGroup.getChildAt(col).getId();
                            // Decodes the position set at placement. For id 203 the original sits
                            // in row index 1, column index 2.
                            int rowShow = id / 100;
                            int colShow = id % 100;
                            // This local index hides the field of the same name. It is the copy's
                            // position in the list: the copy counts of earlier rows plus col. With
                            // rows holding 3 and 2 copies, tapping row 1, column 1 gives 3 + 1 =
                            // 4.
                            int index = 0;
                            //从选择块中删除
                            for (int j = 0; j < row + 1; j++) {
                                if (j == row) {
                                    index = index + col;
                                } else {
                                    index = index + ((LinearLayout) layoutShow1.getChildAt(j)).getChildCount();

                                }
                            }
                            ((LinearLayout) layoutChooseGroup.getChildAt(rowShow - 1)).getChildAt(colShow - 1).setVisibility(View.VISIBLE);

                            //从添加块中删除
                            lists.get(nowClass).remove(index);
                            updateShowGroup();

                            for (int m = 0; m < layoutShow.getChildCount(); m++) {
                                if (m == nowClass) {
                                    ((LinearLayout) layoutShow.getChildAt(m)).setBackgroundResource(R.drawable.round_blue_rect);
                                } else {
                                    ((LinearLayout) layoutShow.getChildAt(m)).setBackgroundResource(R.drawable.round_white_rect);
                                }
                            }
                            int userChoose = 0;
                            for (int j = 0; j < lists.size(); j++) {
                                userChoose = userChoose + lists.get(j).size();
                            }

                            if (userChoose == options.length) {
                                tvCommit.setClickable(true);
                                tvCommit.setBackgroundColor(context.getResources().getColor(R.color.select_blue_color));
                            } else {
                                tvCommit.setClickable(false);
                                tvCommit.setBackgroundColor(context.getResources().getColor(R.color.gray));
                            }

                            isBreak = true;
                            break;
                        }
                    }
                    if (isBreak) {
                        break;
                    }
                }
                if (isBreak) {
                    break;
                }
            }
        }

        // Stage 4: the fixed buttons.
        if (!isBreak) {
            switch (v.getId()) {
                case R.id.tv_comment://提交或进入下一题的按钮
                    if (v instanceof TextView) {
                        TextView tv = (TextView) v;
                        // The first press grades, saves and plays a sound. checkAnswer changes the
                        // label to 下一题, so the next press moves to the next page instead.
                        if (tv.getText().equals("提交")) {
                            checkAnswer();
                            //保存数据
                            sendResultToActivity(result);
                            MediaUtils mediaUtils = new MediaUtils(context);

                            //根据答案播放声音
                            mediaUtils.sounds(context, result);

                        } else {
                            // Sends the result from the last grading along with the page move.
                            toNextPage(result, true);
                        }
                    }
                    break;
                case R.id.rl_answer_sheet://跳转到答题卡
                    // The current placement is saved before the answer-sheet event is posted.
                    handleUserAnswer();
                    FragmentEvent gotoAnswerSheet = new FragmentEvent();
                    gotoAnswerSheet.eventType = 11;
                    // This fragment also subscribes to FragmentEvent, so type 11 reaches its own
                    // onEvent as well, which runs handleUserAnswer again.
                    EventBus.getDefault().post(gotoAnswerSheet);
                    break;
                case R.id.rl_tip://提示
                    FragmentEvent showTipsEvent = new FragmentEvent();
                    showTipsEvent.eventType = 12;
                    EventBus.getDefault().post(showTipsEvent);

                    break;
                default:
                    break;
            }
        }

    }

    /**
     * 检查完答案更新控件状态、显示布局等
     */

    private void checkAnswer() {
        // Resets the state before it is rebuilt, so repeated calls start from the same base.
        result = true;
        userAnswer = "";
        tvCorrcetShow.reset();
        tvUserShow.reset();
        int userChoose = 0;
        for (int i = 0; i < lists.size(); i++) {
            userChoose = userChoose + lists.get(i).size();
        }
        layoutCorrect.setVisibility(View.VISIBLE);
        layoutUser.setVisibility(View.VISIBLE);
        lyExplaination.setVisibility(View.VISIBLE);

        // Each category adds its name, then each copy: green if its text is in the category's
        // correct group, otherwise red, which sets result to false. correctList needs a group for
        // every category.
        for (int i = 0; i < lists.size(); i++) {
            tvUserShow.addPiece(new BabushkaText.Piece.Builder(classes[i] + " : ").textColor(Color.parseColor("#000000")).textSize(SystemUtils.dip2px(getActivity(), 20)).build());
            for (int j = 0; j < lists.get(i).size(); j++) {
                String mStr = lists.get(i).get(j).getText().toString().trim();
                // Only membership is tested here, so order does not matter and the copy count is
                // not compared; handleUserAnswer also compares the counts.
                if (correctList.get(i).contains(mStr)) {
                    lists.get(i).get(j).setBackgroundResource(R.drawable.round_green_rect);
                    tvUserShow.addPiece(new BabushkaText.Piece.Builder(mStr + " ").textColor(context.getResources().getColor(R.color.select_green_color)).textSize(SystemUtils.dip2px(getActivity(), 20)).build());
                } else {
                    lists.get(i).get(j).setBackgroundResource(R.drawable.round_red_rect);
                    tvUserShow.addPiece(new BabushkaText.Piece.Builder(mStr + " ").textColor(context.getResources().getColor(R.color.select_red_color)).textSize(SystemUtils.dip2px(getActivity(), 20)).build());
                    result = false;
                }
                // Builds userAnswer in the saved format: '|' between copies, ';' between
                // categories. Copies [x, y] and [z] give "x|y;z".
                if (j == lists.get(i).size() - 1) {
                    userAnswer = userAnswer + mStr;
                } else {
                    userAnswer = userAnswer + mStr + "|";
                }
                // Copies become unclickable, so nothing can be removed after grading.
                lists.get(i).get(j).setClickable(false);
            }
            if (i < lists.size() - 1) {
                userAnswer = userAnswer + ";";
            }
            tvUserShow.addPiece(new BabushkaText.Piece.Builder("\n").textColor(context.getResources().getColor(R.color.select_green_color)).textSize(SystemUtils.dip2px(getActivity(), 20)).build());
            // Re-lays each category in turn; after the loop nowClass points at the last category.
            nowClass = i;
            updateShowGroup();

        }

        // Boxes lose their highlight and stop taking taps, so the target category can no longer
        // change.
        for (int i = 0; i < layoutShow.getChildCount(); i++) {
            ((LinearLayout) layoutShow.getChildAt(i)).setBackgroundResource(R.drawable.round_white_rect);
            ((LinearLayout) layoutShow.getChildAt(i)).setClickable(false);
        }

        //设定正确答案解析
        for (int i = 0; i < correctList.size(); i++) {
            tvCorrcetShow.addPiece(new BabushkaText.Piece.Builder(classes[i] + " : ").textColor(Color.parseColor("#000000")).textSize(SystemUtils.dip2px(getActivity(), 20)).build());
            for (int j = 0; j < correctList.get(i).size(); j++) {
                tvCorrcetShow.addPiece(new BabushkaText.Piece.Builder(correctList.get(i).get(j) + " ").textColor(context.getResources().getColor(R.color.select_green_color)).textSize(SystemUtils.dip2px(getActivity(), 20)).build());

            }

            tvCorrcetShow.addPiece(new BabushkaText.Piece.Builder("\n").textColor(context.getResources().getColor(R.color.select_green_color)).textSize(SystemUtils.dip2px(getActivity(), 20)).build());
        }

        tvCorrcetShow.display();

        tvUserShow.display();

        // The label change is what makes the next submit press go to toNextPage.
        tvCommit.setText("下一题");
        // Made clickable even when not every option has been placed, so review modes can still
        // move on.
        if (tvCommit.isClickable() == false) {
            tvCommit.setClickable(true);
            tvCommit.setBackgroundColor(context.getResources().getColor(R.color.select_blue_color));
        }


        // Every original tile, including hidden ones, turns red and becomes unclickable.
        for (int i = 0; i < layoutChooseGroup.getChildCount(); i++) {
            LinearLayout mll = (LinearLayout) layoutChooseGroup.getChildAt(i);
            for (int j = 0; j < mll.getChildCount(); j++) {
                TextView mTv = (TextView) mll.getChildAt(j);
                mTv.setBackgroundResource(R.drawable.round_red_rect);
                mTv.setClickable(false);
            }
        }
        // A null or empty description shows 无.
        if (data.description == null || data.description.equals("")) {
            tvExplaination.setText("解析：" + "无");
        } else {
            tvExplaination.setText("解析：" + data.description);
        }
    }


    /**
     * 滑动到下一页或上一页
     *
     * @param result
     * @param autoNext
     */
    private void toNextPage(boolean result, boolean autoNext) {
        // Posts event type 1, carrying this page's index, whether to advance automatically and the
        // result.
        FragmentEvent event = new FragmentEvent();
        event.eventType = 1;
        event.fragmentType = index;
        event.autoToNext = autoNext;
        event.data = result;
        EventBus.getDefault().post(event);
    }

    /**
     * @param result
     * @Title: sendResultToActivity
     * @Description: 返回结果
     */
    protected void sendResultToActivity(boolean result) {
        // Saves only for the task, study and bank flows and for the result screen's reform_errors
        // and recom_data modes; other modes leave nothing saved.
        if (TextUtils.equals(from, "task") || TextUtils.equals(from, "study") || (TextUtils.equals(from, "result") && (TextUtils.equals(enter, "reform_errors") || TextUtils.equals(enter, "recom_data"))) || TextUtils.equals(from, "question_bank")) {
            TaskDetailsEntity task = new TaskDetailsEntity();
            task.part = part;
            task.unit = unit;
            task.taskId = taskId;
            task.ids = data.id + "";
            // The raw correct string is stored next to the user answer, which uses the same ';'
            // and '|' format.
            task.right_answer = data.correctStr;
            task.user_answer = userAnswer;
            task.totalCount = totalCount + "";
            task.isRight = result + "";
            // Stored one-based: index 0 is saved as "1".
            task.indexs = (index + 1) + "";
            task.levelId = 11;
            task.userId = sp.getString("userId", "");
            // Needs mCallback to be set; onCreateView assigns it only when arguments were given.
            mCallback.onSave(task, false);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onCreateView, so a destroyed fragment no longer receives
        // events.
        EventBus.getDefault().unregister(this);
        MediaUtils.releaseSrc();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ActivityEvent event) {

        // Reacts only to type 109 events whose fragmentType is the previous or next page: the page
        // at index 3 reacts to 2 or 4.
        if ((index + 1 == event.fragmentType || index - 1 == event.fragmentType) && event.eventType == 109) {
            handleUserAnswer();
        }
    }

    /**
     * Grades without changing any view and then saves. Unlike checkAnswer it also fails a category
     * whose copy count differs from its correct group. For correct "a|b;c" and placement [a] and
     * [b, c], category 0 fails on count and category 1 fails because b is not in [c].
     */
    private void handleUserAnswer() {
        result = true;
        userAnswer = "";
        int userChoose = 0;
        for (int i = 0; i < lists.size(); i++) {
            userChoose = userChoose + lists.get(i).size();
        }


        for (int i = 0; i < lists.size(); i++) {

            for (int j = 0; j < lists.get(i).size(); j++) {
                String mStr = lists.get(i).get(j).getText().toString().trim();
                // A class is right only if each copy's text is in its correct group; the count is
                // checked for every class below.
                if (!correctList.get(i).contains(mStr)) {
                    result = false;
                }
                if (j == lists.get(i).size() - 1) {
                    userAnswer = userAnswer + mStr;
                } else {
                    userAnswer = userAnswer + mStr + "|";
                }
            }
            if (lists.get(i).size() != correctList.get(i).size()) {
                result = false;
            }
            if (i < lists.size() - 1) {
                userAnswer = userAnswer + ";";
            }


            // Leaves nowClass at the last category, as checkAnswer does.
            nowClass = i;
        }


        sendResultToActivity(result);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FragmentEvent event) {

        // Type 11 events, including the one this fragment posts for the answer sheet, trigger a
        // silent grade and save.
        if (event.eventType == 11) {
            handleUserAnswer();
        }
    }


}
