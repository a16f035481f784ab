/*
 * Shows one multi-blank choice question. '*' characters in the subject become blank images, an
 * answer box is laid over each blank at coordinates from mTextView.getListMap(), and an inner
 * pager holds one ChooseItemFragment of options per blank, built from data.options. The from and
 * enter arguments pick the mode: which pager is shown, whether the commit button appears, which
 * stored answers DataProvider loads, and which adapter branch builds pages. Choices arrive as
 * EventUpdateWXChoose on RxBus; they fill the matching box and drive a two-tap commit button.
 * resultModelList keeps one entry per blank, and these entries are joined with '|' into the
 * TaskDetailsEntity handed to the static mCallback.
 */
package com.zalrilio.testbank.question.fragment.multiScreen;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalrilio.testbank.R;
import com.zalrilio.testbank.data.DataProvider;
import com.zalrilio.testbank.entity.TaskDetailsEntity;
import com.zalrilio.testbank.event.ActivityEvent;
import com.zalrilio.testbank.event.FragmentEvent;
import com.zalrilio.testbank.question.base.BaseMultiScreenFragment;
import com.zalrilio.testbank.question.entity.ChooseItem;
import com.zalrilio.testbank.question.entity.ChooseItemParent;
import com.zalrilio.testbank.question.entity.QuestionsObject;
import com.zalrilio.testbank.question.entity.ResultModel;
import com.zalrilio.testbank.question.event.EventCorrect;
import com.zalrilio.testbank.question.event.EventRefreshWXChoose;
import com.zalrilio.testbank.question.event.EventShowFragment;
import com.zalrilio.testbank.question.event.EventUpdateWXChoose;
import com.zalrilio.testbank.question.listener.SaveDataCallBack;
import com.zalrilio.testbank.utils.RxBus;
import com.zalrilio.testbank.utils.ScreenUtil;
import com.zalrilio.testbank.utils.StrUtil;
import com.zalrilio.testbank.utils.Utils;
import com.zalrilio.testbank.utils.data.SymbolsUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscription;
import rx.functions.Action1;

/**
 * Extends BaseMultiScreenFragment, the source of view, mTextView, mViewPager, mViewPagerNoScroll,
 * mCommit, liner and mediaUtils, which are used below but not declared here.
 */
public class GestaltSelectFragment extends BaseMultiScreenFragment{

    private QuestionsObject data;
    private String part;
    private String unit;
    String Option;
    /**
     * Labels for option positions: in initViewPager the option at position j gets cats[j], so a
     * page has labels for its first four options.
     */
    String[] cats={"A","B","C","D"};
    /**
     * After getOptions runs, this holds the last group parsed, and initViewPager uses its size as
     * the option count for every page, so all groups are expected to have that length.
     */
    List<String> optionData;
    List<String> options;
    /**
     * One list of option bodies per blank, in blank order; its size is the page count of the inner
     * pager.
     */
    private List<List<String>> optionsData;
    ChooseItemFragment chooseItemFragment;
    private static final String FRAGMENT_INDEX = "fragment_index";
    /**
     * Despite their names, these are lengths: most go through Utils.dp2px as dp, while scrollBy
     * uses TEXTSIZE_100 as a raw pixel offset and TEXTSIZE_30 as a raw pixel scroll step.
     */
    private static final int TEXTSIZE_100 = 100;
    private static final int TEXTSIZE_60 = 60;
    private static final int TEXTSIZE_50 = 50;
    private static final int TEXTSIZE_3 = 3;
    private static final int TEXTSIZE_30 = 30;
    private static final int TEXTSIZE_20 = 20;
    private static final int TEXTSIZE_10 = 10;

    private LinearLayout linearLayout;
    private RelativeLayout relativeLayout;
    /**
     * Answer boxes in blank order: box i sits over blank i, and registerAnswerObserver looks one
     * up by the event's index.
     */
    private List<TextView>textViews;
    private WXChoosePagerAdapter pagerAdapter;

    /**
     * Position of this question in the outer flow, read from the arguments; it is sent as
     * fragmentType by gotoNextPager and passed to ChooseItemFragment in some modes. It stays -1
     * only until onCreate reads the arguments.
     */
    private int index = -1;
    private Context context;

    private SharedPreferences sp;
    private String from;
    private String taskId;
    private int totalCount;
    List<TaskDetailsEntity> alreadlist;
    String questionBankType;
    /**
     * 0-based numbers of the blanks to redo. In reform_errors, page i shows blank
     * mErrorNumber.get(i), and the last element marks the final blank before moving to the next
     * question.
     */
    private ArrayList<Integer> mErrorNumber;
    /**
     * First page of the inner pager. The check_answer next button advances it, and an
     * EventShowFragment of type 18 replaces it before re-running init.
     */
    private int currentpager;
    private ScrollView scrollView;
    private String enter;

    String mDbUserAnswer;//question_bank用户答案
    String mDbCorrAnswer;//question_bank正确答案
    String mDbIsRight;//question_bank是否正确
    /**
     * Parallel lists split from the stored columns by getData4DB; element i belongs to blank i.
     */
    private List<String> mUserAnswerList;
    private List<String> mCorrAnswerList;
    private List<String> mIsRightList;
    /**
     * Copy of the latest choice event. It is saved on page change, on ActivityEvent 109 and on
     * FragmentEvent 11. setResultModel marks it as consumed by setting its body to "null".
     */
    EventUpdateWXChoose mEventUpdateWXChoose;
    /**
     * One entry per blank in blank order, with a 1-based index field. init builds the list once,
     * and setResultModel replaces entries in place with set, so its size stays the blank count.
     */
    private ArrayList<ResultModel> resultModelList = new ArrayList<ResultModel>();
    private DataProvider dataProvider;
    /**
     * Holds the EventUpdateWXChoose subscription; subscribe below holds the EventShowFragment one.
     * Both are cancelled in onDestroy.
     */
    private Subscription subscription;
    private Subscription subscribe;
    /**
     * State of the commit button: false means the next tap judges the current blank, true means
     * the next tap saves it and moves on.
     */
    private boolean isComment;
    private static final int DELAY_LOAD_500 = 500;
    private static final int DELAY_LOAD_50 = 50;

    private List<LinearLayout> linearLayouts = new ArrayList<>();
    /**
     * Static, so each newInstance call replaces the callback that every instance of this class
     * uses in sendResultToActivity.
     */
    public static    SaveDataCallBack mCallback;

    public static GestaltSelectFragment newInstance(  int index, QuestionsObject mData,String mUnit,String mPart,
                                         String from,String taskId,int totalCount,
                                         int currentpager,ArrayList<Integer> mErrorNumber,String enter,SaveDataCallBack callback) {
        // Stored before the fragment exists, in the shared static field rather than in the
        // arguments bundle.
        mCallback=callback;
        Bundle args = new Bundle();
        // Everything else travels in the arguments bundle, so onCreate and setUserVisibleHint can
        // read it again after the fragment is recreated.
        args.putInt(FRAGMENT_INDEX, index);
        args.putSerializable("questionsObject", mData);
        args.putString("unit", mUnit);
        args.putString("part", mPart);
        args.putString("from", from);
        args.putString("taskId", taskId);
        args.putInt("totalCount", totalCount);
        args.putInt("currentpager", currentpager);
        args.putIntegerArrayList("error_number", mErrorNumber);
        args.putString("enter", enter);
        GestaltSelectFragment fragment = new GestaltSelectFragment();
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Puts a fixed key and value into outState before the superclass saves its state, so the
        // bundle is never empty.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY",
                "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The activity is taken as context before super.onCreate; init, addTextView and the
        // adapter use it later.
        context = getActivity();
        super.onCreate(savedInstanceState);
        try {
            // Registered first, before the arguments are read. A type 18 event re-runs init, which
            // needs those arguments and the views.
            registerPagerObserver();
            Bundle bundle = getArguments();
            if (bundle != null) {
                index = bundle.getInt(FRAGMENT_INDEX);
                unit = bundle.getString("unit");
                part = bundle.getString("part");
                from = bundle.getString("from");
                taskId = bundle.getString("taskId");
                totalCount = bundle.getInt("totalCount");
                currentpager = bundle.getInt("currentpager");
                mErrorNumber = bundle.getIntegerArrayList("error_number");

                enter = bundle.getString("enter");
                data = (QuestionsObject) getArguments().getSerializable("questionsObject");
            }
            // These locals shadow the fields with the same argument values; the preload below uses
            // the locals, including this second copy of data.
            String from = getArguments().getString("from");
            String enter = getArguments().getString("enter");
            String taskId = getArguments().getString("taskId");
            QuestionsObject data = (QuestionsObject) getArguments().getSerializable("questionsObject");

            // In question_bank mode, and in result mode with recom_data, the stored answers are
            // preloaded by treating the question's data.index as its position in the stored
            // question list; the load runs only when that position exists.
            if (TextUtils.equals(from, "question_bank") || (TextUtils.equals(from, "result") && TextUtils.equals(enter, "recom_data"))) {
                dataProvider = DataProvider.getInstance();
                alreadlist = dataProvider.getQuestionData(taskId, "", "", "", false);
                if (alreadlist != null && alreadlist.size() > data.index) {
                    getData4DB(data.index);
                }
            }
        } catch (Exception e) {
            // Any exception, including one from getData4DB, is printed, and onCreate finishes with
            // whatever fields were set before it.
            e.printStackTrace();
        }
     }


    //获取单个选择题库用户作答数据，包括用户答案，正确答案，是否做对
    public void getData4DB(int index) {
        // Splits the three stored columns of entry index on '|'. StringUtils.split merges adjacent
        // separators and drops empty tokens, so "A||C" gives [A, C]. A null column makes split
        // return null and Arrays.asList throw NullPointerException, which the callers catch. The
        // resulting lists are fixed-size: set works, add does not.
        mDbUserAnswer = alreadlist.get(index).user_answer;
        mUserAnswerList = Arrays.asList(StringUtils.split(mDbUserAnswer, "|"));
        mDbCorrAnswer = alreadlist.get(index).right_answer;
        mCorrAnswerList = Arrays.asList(StringUtils.split(mDbCorrAnswer, "|"));
        mDbIsRight = alreadlist.get(index).isRight;
        mIsRightList = Arrays.asList(StringUtils.split(mDbIsRight, "|"));
    }

    public void getOptions(String Option) {
        // The option string is passed to StrUtil.getList with ';', and each resulting entry again
        // with the escaped '|'. This gives one group of option bodies per blank, and
        // options.size() is used elsewhere as the blank count.
        options= StrUtil.getList(Option,";");
        optionsData = new ArrayList<>();
        for (int i = 0; i <options.size() ; i++) {
            optionData= StrUtil.getList(options.get(i),"\\|");
            optionsData.add(optionData);
        }
    }
    @Override
    public void onStart() {
        super.onStart();
        // init runs on every start, so its steps tolerate repeats: resultModelList is filled only
        // while empty, the page listener is removed before it is added, and EventBus registration
        // is checked first.
        init();
    }

    private void init() {
        try {
            // Options are parsed before anything else, because the result defaults and
            // initViewPager below depend on options and optionsData.
            Option=data.options;
            getOptions(Option);
            sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
            dataProvider = DataProvider.getInstance();
            // Task mode, and result mode with reform_errors or check_answer, load the rows for
            // this unit, part and subType and take the first one.
            if (from.equals("task") || (from.equals("result") && (TextUtils.equals(enter, "reform_errors") || TextUtils.equals(enter, "check_answer")))) {
                alreadlist = dataProvider.getTaskDetailsDataByPart(taskId, unit, part, String.valueOf(data.subType), true);
                if (alreadlist != null && alreadlist.size() > 0) {
                    getData4DB(0);
                }
            }

            // Question-bank and review modes take the row at data.index, from the collect list or
            // the question list depending on the stored questionBankType.
            if (from.equals("question_bank") || (from.equals("result") && (TextUtils.equals(enter, "look_answer") || TextUtils.equals(enter, "errors_analysis") || TextUtils.equals(enter, "all_analysis") || TextUtils.equals(enter, "recom_data")))) {
                questionBankType = sp.getString("questionBankType", "");
                // The collect list is used when the stored questionBankType is "collect".
                if (TextUtils.equals(questionBankType, "collect")) {
                    alreadlist = dataProvider.getCollectData();
                } else {
                    alreadlist = dataProvider.getQuestionData(taskId, "", "", "", false);
                }
                if (alreadlist != null && alreadlist.size() > data.index) {
                    getData4DB(data.index);
                }
            }
            // Filled once with one entry per blank. Example: with three blanks, stored answers [A,
            // B] and correct answers [A, C], the entries are 1: A/"true", 2: B/"false", 3:
            // "null"/"0".
            if (resultModelList.size() == 0) {
                //如果用户没做该题则给一个其默认的实体类（用户答案为null，是否正确为0）
                for (int i = 0; i < options.size(); i++) {
                    ResultModel resultModel = new ResultModel();
                    resultModel.index = i + 1;
                    if (mUserAnswerList != null && mUserAnswerList.size() != 0 && mUserAnswerList.size() > i) {
                        resultModel.userAnswer = mUserAnswerList.get(i);
                        // Correctness is judged by comparing the stored strings, so "A" and "a"
                        // count as different answers.
                        if (TextUtils.equals(mUserAnswerList.get(i), mCorrAnswerList.get(i))) {
                            resultModel.isAnswer = "true";
                        } else {
                            resultModel.isAnswer = "false";
                        }
                    } else {
                        // The literal strings "null" and "0" mark an unanswered blank.
                        // getUserChoose and getIsRight write them into the saved columns, and
                        // addTextView shows "null" as an empty box.
                        resultModel.userAnswer = "null";
                        resultModel.isAnswer = "0";
                    }
                    resultModelList.add(resultModel);
                }
            }

            isComment = false;
            relativeLayout = (RelativeLayout) view.findViewById(R.id.rlParent);
            // Scrolling pager for browsing and review modes; the non-scrolling pager for task
            // mode, where pages change only through code.
            if (from.equals("question_bank") || from.equals("answer_sheet") || ("result".equals(from) && (TextUtils.equals(enter, "look_answer") || TextUtils.equals(enter, "all_analysis") || TextUtils.equals(enter, "errors_analysis") || TextUtils.equals(enter, "recom_data")))) {
                mViewPager.setVisibility(View.VISIBLE);
                mViewPagerNoScroll.setVisibility(View.GONE);
            } else {
                if (from.equals("task")) {
                    mViewPagerNoScroll.setVisibility(View.VISIBLE);
                    mViewPager.setVisibility(View.GONE);
                } else {
                    // With && binding before ||, this branch runs for result with check_answer, or
                    // for reform_errors whatever from holds.
                    if (from.equals("result") && (enter != null && TextUtils.equals(enter, "check_answer") || TextUtils.equals(enter, "reform_errors"))) {
                        mViewPagerNoScroll.setVisibility(View.VISIBLE);
                        mViewPager.setVisibility(View.GONE);

                    }
                }
            }
            scrollView = (ScrollView) view.findViewById(R.id.scrollView);
            mCommit.setText("提交");
            // The commit button is hidden in browsing and review modes, and also whenever enter is
            // all_analysis, errors_analysis or recom_data, whatever from holds.
            if ("question_bank".equals(from) || (("answer_sheet".equals(from) || ("result".equals(from) && (TextUtils.equals(enter, "look_answer") || TextUtils.equals(enter, "all_analysis") || TextUtils.equals(enter, "errors_analysis") || TextUtils.equals(enter, "recom_data"))))||TextUtils.equals(enter, "all_analysis")||TextUtils.equals(enter, "errors_analysis")||TextUtils.equals(enter, "recom_data"))) {
                mCommit.setVisibility(View.GONE);
            } else {
                mCommit.setVisibility(View.VISIBLE);
            }
            // Text and boxes are set up before the pager, and the pager before the event
            // registrations, so pages and handlers find the boxes and adapter in place.
            initTextContent();
            initViewPager(optionsData.size());

            if (!EventBus.getDefault().isRegistered(this)) {
                // Checked first because init can run more than once, and EventBus refuses a second
                // registration of the same subscriber.
                EventBus.getDefault().register(this);
            }
            // The answer observer is registered when from is not result and enter is none of the
            // four review values, and also for result with reform_errors.
            if (!(TextUtils.equals(from, "result") || TextUtils.equals(enter, "check_answer") || TextUtils.equals(enter, "look_answer") || TextUtils.equals(enter, "all_analysis")
                    || TextUtils.equals(enter, "errors_analysis")) || TextUtils.equals(from, "result") && TextUtils.equals(enter, "reform_errors")) {
              registerAnswerObserver();
          }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 懒加载数据
     */
    @Override
    public void lazyLoadData() {
        super.lazyLoadData();
        // Re-draws the subject 500 ms after lazy loading, presumably once the fragment's views are
        // ready; initTextContent checks isAdded before touching them.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                initTextContent();
            }
        }, DELAY_LOAD_500);
    }
    private void initTextContent() {
        try {
            if (isAdded()) {
                final String mBody=data.subject;
                // The subject is converted by Utils.getQJString before the '*' scan, so the scan
                // runs over the converted text.
                final  String text= Utils.getQJString(mBody);
                SpannableString ss = new SpannableString(text);
                // Each '*' met here is covered by a one-character ImageSpan of the blank drawable;
                // the other characters stay as text.
                for (int i = 0; i < text.length()-1; i++) {
                    if (ss.charAt(i) == '*') {
                        ImageSpan is = new ImageSpan(getActivity(), R.drawable.testbg_null_wxtk_1);
                        ss.setSpan(is, i, i + 1, 0);
                    }
                }
                mTextView.setMText(ss);
                mTextView.setTextSize(18);
                mTextView.invalidate();
                // addTextView runs 50 ms later because it reads the blank positions from
                // mTextView.getListMap() after the text has been set and invalidated.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        addTextView();
                    }
                }, DELAY_LOAD_50);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void addTextView() {
        try {
            if (isAdded()) {
                textViews = new ArrayList<>();
                // Keys run 0 to size-1, one per blank; each value holds the left and top margins
                // in pixels where that blank's box is placed.
                Map<Integer, List<Integer>> map = mTextView.getListMap();
                for (int i = 0; i < map.size(); i++) {
                    List<Integer> list = map.get(i);
                    TextView tv_index = addText(context);
                    tv_index.setText("" + (i + 1));
                    TextView tv_answer = addText1(context);
                    // Boxes are pre-filled from the stored answers. A blank with no stored answer,
                    // or stored as "null", stays empty with the white background.
                    if (mUserAnswerList != null && i < mUserAnswerList.size()) {
                        if (mUserAnswerList.get(i) != null) {
                            String choose = mUserAnswerList.get(i);
                            if (TextUtils.equals(choose, "null")) {
                                tv_answer.setText("");
                            } else {
                                tv_answer.setText(choose);
                            }
                            if (!TextUtils.equals(choose, "null")) {
                                if (!TextUtils.isEmpty(choose)) {
                                    if (enter != null && (TextUtils.equals(enter, "look_answer") || TextUtils.equals(enter, "errors_analysis") || TextUtils.equals(enter, "all_analysis"))) {
                                        // Boolean.parseBoolean is true only for "true", so a
                                        // stored "0" or "false" gives a red box in the review
                                        // modes.
                                        if (Boolean.parseBoolean(mIsRightList.get(i))) {
                                            tv_answer.setBackgroundResource(R.drawable.btn_green_round_10);
                                        } else {
                                            tv_answer.setBackgroundResource(R.drawable.btn_red_round_10);
                                        }
                                    } else {
                                        tv_answer.setBackgroundResource(R.drawable.btn_blue_round_10);
                                    }
                                }
                            }
                        }
                    }
                    // Each box row is placed 80 dp wide and 30 dp tall at its blank's margins.
                    RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams
                            (Utils.dp2px(context, TEXTSIZE_30 + TEXTSIZE_50), Utils.dp2px(context, TEXTSIZE_30));
                    // The numbered badge is added only when the question has more than one blank.
                    if (map.size() > 1) {
                        linearLayout = addLinearLayout(getActivity(), tv_index, tv_answer);
                    } else {
                        linearLayout = addLinearLayout(getActivity(), null, tv_answer);
                    }
                    rl.leftMargin = list.get(0);
                    rl.topMargin = list.get(1);
                    // Appended in map order, so textViews.get(i) is the box for blank i.
                    textViews.add(tv_answer);
                    linearLayouts.add(linearLayout);
                    relativeLayout.addView(linearLayout, rl);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the 20 dp blue circle that numbers a blank; the caller replaces the placeholder "1".
     */
    private TextView addText(Context context) {
        TextView tvOption = new TextView(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams
                (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        lp.rightMargin = Utils.dp2px(context, TEXTSIZE_3);
        tvOption.setText("1");
        tvOption.setTextColor(Color.WHITE);
        tvOption.setWidth(Utils.dp2px(context, TEXTSIZE_20));
        tvOption.setHeight(Utils.dp2px(context, TEXTSIZE_20));
        tvOption.setBackgroundResource(R.drawable.circle_blue);
        tvOption.setGravity(Gravity.CENTER);
        tvOption.setLayoutParams(lp);
        return tvOption;
    }
    /**
     * Builds the answer box with white text on a white rounded background; addLinearLayout later
     * narrows its 60 dp width to 50 dp.
     */
    private TextView addText1(Context context) {
        TextView tvCotent = new TextView(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams
                (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        tvCotent.setBackgroundResource(R.drawable.btn_white_round_10);
        tvCotent.setTextColor(Color.WHITE);
        tvCotent.setText("");
        tvCotent.setWidth(Utils.dp2px(context, TEXTSIZE_30+TEXTSIZE_30));
        tvCotent.setHeight(Utils.dp2px(context, TEXTSIZE_30));
        tvCotent.setGravity(Gravity.CENTER);
        tvCotent.setTextSize(18);
        tvCotent.setLayoutParams(lp);
        return tvCotent;
    }

    /**
     * Lays the optional badge and the answer box side by side and sets the box to 50 dp wide in
     * both cases.
     */
    private LinearLayout addLinearLayout(Context context, TextView textView, TextView mTextView) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        if (textView == null) {
            mTextView.setWidth(Utils.dp2px(context, TEXTSIZE_50));
            linearLayout.addView(mTextView);
        } else {
            mTextView.setWidth(Utils.dp2px(context, TEXTSIZE_50));
            linearLayout.addView(textView);
            linearLayout.addView(mTextView);
        }
        return linearLayout;
    }

    /**
     * 控制分组情况下ScrollView的移动
     */
    private void scrollBy(final View v) {
        // Scrolls until the box rises near the top of liner. Example: a box at window y 900 gives
        // y = 800; with liner top 700 and 10 dp = 20 px, the threshold is 680, so it scrolls 30 px
        // and checks again 10 ms later, stopping once the box reaches window y 780.
        int[] location = new int[2];
        v.getLocationInWindow(location);
        final int y = location[1]-TEXTSIZE_100;
        if(y>liner.getTop()-ScreenUtil.dip2px(TEXTSIZE_10)) {
            new Handler().postDelayed(new Runnable(){
                public void run() {
                    scrollView.scrollBy(0,TEXTSIZE_30);
                    scrollBy(v);
                }
            }, 10L);

        }
    }
    public void initViewPager(int size) {
        try {
            if (isAdded()) {
                // Builds one ChooseItemParent per blank. parent.index is the 0-based blank number,
                // and each ChooseItem gets a label, trimmed body, 1-based index and the blank
                // count as total.
                List<ChooseItemParent> parents = new ArrayList<>();
                for (int i = 0; i < size; i++) {
                    ChooseItemParent parent = new ChooseItemParent();
                    parent.index = i;
                    ArrayList<ChooseItem> list = new ArrayList<>();
                    for (int j = 0; j < optionData.size(); j++) {
                        ChooseItem ci = new ChooseItem();
                        ci.cat_name = cats[j];
                        String mBody=optionsData.get(i).get(j).trim();
                        ci.body=mBody;
                        ci.index = j + 1;
                        // total is the number of blanks, not the number of options.
                        ci.total = optionsData.size();
                        ci.isChoosed = false;
                        list.add(ci);
                    }
                    parent.list = list;
                    parents.add(parent);
                }
                pagerAdapter = new WXChoosePagerAdapter(getChildFragmentManager(), parents);
                // Same mode split as the pager visibility in init, so the adapter goes to
                // whichever pager is visible.
                if (from.equals("question_bank") || from.equals("answer_sheet") || ("result".equals(from) && (TextUtils.equals(enter, "look_answer") || TextUtils.equals(enter, "all_analysis") || TextUtils.equals(enter, "errors_analysis") || TextUtils.equals(enter, "recom_data")))) {
                    mViewPager.setAdapter(pagerAdapter);
                    mViewPager.setCurrentItem(currentpager);
                    // Keeps up to three pages on each side alive.
                    mViewPager.setOffscreenPageLimit(3);
                    // Removed before being added so that repeated init calls leave a single
                    // listener on the pager.
                    mViewPager.removeOnPageChangeListener(pageListener);
                    mViewPager.addOnPageChangeListener(pageListener);
                } else {
                    if (from.equals("task") || (from.equals("result") && (TextUtils.equals(enter, "check_answer") || TextUtils.equals(enter, "reform_errors")))) {
                        mViewPagerNoScroll.setAdapter(pagerAdapter);
                        // ViewPager raises a limit below 1 to 1.
                        mViewPagerNoScroll.setOffscreenPageLimit(0);
                        // In check_answer the commit button becomes a next button: each tap shows
                        // the next blank's stored result through orderObserver, and after the last
                        // blank it asks the outer flow for the next question.
                        if(enter!=null&&enter.equals("check_answer")) {
                            mViewPagerNoScroll.setCurrentItem(currentpager);
                            orderObserver(currentpager);
                            mCommit.setBackgroundResource(R.color.select_blue_color);
                            mCommit.setText("下一题");
                            mCommit.setTextColor(Color.WHITE);
                            mCommit.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Pre-increment updates the field, so the adapter, which
                                    // builds check_answer pages from currentpager, creates the
                                    // page for the new blank.
                                    int nextpager=++currentpager;
                                    if(nextpager<options.size()) {
                                        mViewPagerNoScroll.setCurrentItem(nextpager);
                                        orderObserver(nextpager);

                                    }else{
                                        gotoNextPager(false, true);
                                    }
                                }
                            });
                        }else {
                            mViewPagerNoScroll.setCurrentItem(currentpager);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 点击下一题分别把用户答案，正确答案，是否对的答案传递给ChooseItemFragment控制是否显示该题的做题状态
     * @param  currentpager 当前页数
     */
    private void orderObserver(int currentpager) {
        // Reads the stored user answer, correct answer and result for one blank and posts them on
        // RxBus. The stored lists must be loaded and long enough, otherwise get throws.
        String user_answer = mUserAnswerList.get(currentpager);
        String corr_answer = mCorrAnswerList.get(currentpager);
        boolean isRight =  Boolean.parseBoolean(mIsRightList.get(currentpager));
        EventRefreshWXChoose eventRefreshWXChoose = new EventRefreshWXChoose(currentpager, user_answer, corr_answer, isRight);
        RxBus.getDefault().post(eventRefreshWXChoose);

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        try {
            // Becoming visible reloads the stored answers in question-bank and recom_data modes
            // and turns saving on; becoming hidden turns it off.
            if (getUserVisibleHint()) {
                String from = getArguments().getString("from");
                String enter = getArguments().getString("enter");
                String taskId = getArguments().getString("taskId");
                QuestionsObject data = (QuestionsObject) getArguments().getSerializable("questionsObject");

                if (TextUtils.equals(from, "question_bank") || (TextUtils.equals(from, "result") && TextUtils.equals(enter, "recom_data"))) {
                    dataProvider = DataProvider.getInstance();
                    alreadlist = dataProvider.getQuestionData(taskId, "", "", "", false);
                    if (alreadlist != null && alreadlist.size() > data.index) {
                        getData4DB(data.index);
                    }
                }
                // isSaveData gates the answer observer, the saves on page change and the
                // ActivityEvent 109 save.
                isSaveData = true;

            } else {
                isSaveData = false;

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 用户答题之后进行更新当前数据操作
     */
    private void registerAnswerObserver() {
        // Subscribes only once, even though init may call this again.
        if (subscription == null) {

        subscription = RxBus.getDefault().toObserverable(EventUpdateWXChoose.class).subscribe(new Action1<EventUpdateWXChoose>() {
            @Override
            public void call(final  EventUpdateWXChoose eventUpdateChoose) {
                try {
                    // Events are ignored while the fragment is detached or hidden, so only the
                    // visible question reacts to a choice.
                    if (isAdded() && isSaveData) {

                        // A copy is kept, so marking it consumed in setResultModel leaves the
                        // event object itself unchanged.
                        mEventUpdateWXChoose = new EventUpdateWXChoose(eventUpdateChoose.index, eventUpdateChoose.isChoosed, eventUpdateChoose.body, eventUpdateChoose.correctStr, eventUpdateChoose.isTrue);
                        // The event's 0-based index selects the box for that blank.
                        final TextView tv = textViews.get(eventUpdateChoose.index);

                        if (eventUpdateChoose.isChoosed) {

                            final String body = eventUpdateChoose.body;
                            // The box shows the choice converted by SymbolsUtils.symbol2alphabet,
                            // while the raw body is what gets judged and saved.
                            tv.setText(SymbolsUtils.symbol2alphabet(eventUpdateChoose.body));
                            tv.setBackgroundResource(R.drawable.btn_aqua_round_5);

                            tv.setTextColor(Color.WHITE);

                            // The correctness is read now, so the sound played on the judging tap
                            // uses this choice's result.
                            final Boolean result = Boolean.valueOf(mEventUpdateWXChoose.isTrue);

                            //更新下一个textview背景颜色
                            if (eventUpdateChoose.index + 1 < pagerAdapter.getCount()) {
                                // The next box is highlighted, and the two-tap handler is
                                // installed, only while that box holds at most one character.
                                if (textViews.get(eventUpdateChoose.index + 1).getText().length() <= 1) {
                                    textViews.get(eventUpdateChoose.index + 1).setBackgroundResource(R.drawable.btn_blue_round_10);
                                    mCommit.setBackgroundResource(R.color.select_blue_color);
                                    isComment=false;
                                    mCommit.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // After a save, setResultModel has set this event's
                                            // body to "null", so further taps on the same handler
                                            // do nothing.
                                            if (!TextUtils.equals(eventUpdateChoose.body, "null")) {
                                                if (isComment) {
                                                    // Second tap: the result is recorded and sent. The
                                                    // flow then finishes when this blank is the last one
                                                    // in mErrorNumber; otherwise it moves the
                                                    // non-scrolling pager to the next blank and resets
                                                    // the label.
                                                    setResultModel(eventUpdateChoose);
                                                    sendResultToActivity();
                                                    // Integer == int unboxes here, so the blank numbers
                                                    // are compared by value.
                                                    if (mErrorNumber != null && mErrorNumber.get(mErrorNumber.size()-1) == eventUpdateChoose.index) {
                                                        gotoNextPager(false, true);
                                                    } else {
                                                        mCommit.setBackgroundResource(R.color.gray);
                                                        mViewPagerNoScroll.setCurrentItem(eventUpdateChoose.index + 1);
                                                        mCommit.setText("提交");
                                                    }
                                                } else {
                                                    // First tap: posts the choice for judging, colours
                                                    // the box green or red and turns the button into a
                                                    // next button.
                                                    isComment = true;
                                                    commentAndJudge(body);
                                                    if (Boolean.valueOf(eventUpdateChoose.isTrue)) {
                                                        tv.setBackgroundResource(R.drawable.btn_green_round_10);
                                                    } else {
                                                        tv.setBackgroundResource(R.drawable.btn_red_round_10);
                                                    }
                                                    mCommit.setText("下一题");
                                                    mediaUtils.sounds(context, result);
                                                }
                                            }
                                        }
                                    });
                                    //滚动到下一个空
                                    scrollBy(textViews.get(eventUpdateChoose.index + 1));
                                }
                            } else if (eventUpdateChoose.index + 1 == pagerAdapter.getCount()) {
                                // The last blank gets the same two-tap handler, except the second
                                // tap always moves to the next question.
                                isComment = false;
                                mCommit.setBackgroundResource(R.color.select_blue_color);
                                mCommit.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (isComment) {
                                            setResultModel(eventUpdateChoose);
                                            sendResultToActivity();
                                            gotoNextPager(false, true);
                                        } else {
                                            isComment = true;
                                            commentAndJudge(body);
                                            mCommit.setText("下一题");
                                            mediaUtils.sounds(context, result);
                                        }
                                    }
                                });
                            }
                        } else {
                            // A deselected option only resets the box background; its text and the
                            // saved results stay as they were.
                            tv.setBackgroundResource(R.drawable.btn_white_round_10);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
        }
    }

    /**
     * 注册index更新监听
     */
    private void registerPagerObserver() {
        // Subscribes once and reacts only to events of type 18, which move the pager start and
        // rebuild the screen through init.
        if (subscribe == null) {
            subscribe   = RxBus.getDefault().toObserverable(EventShowFragment.class).subscribe(new Action1<EventShowFragment>() {
                @Override
                public void call(EventShowFragment eventUpdateCurrentItem) {
                    try {
                        if (eventUpdateCurrentItem.type == 18) {
                            currentpager=eventUpdateCurrentItem.index;
                            init();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
    /**
     * Tracks the drag direction so that setResultModel can tell which page was just left when no
     * fresh choice is waiting.
     */
    public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {
            // State 1 is ViewPager's dragging state, so the direction is recorded only while the
            // user drags.
            if (state == 1) {
                isScrolling = true;
            } else {
                isScrolling = false;
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (isScrolling) {
                // Dragging toward the next page makes the offset grow from 0, giving left;
                // dragging back shows the previous position with a shrinking offset, giving right.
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
            // Updated on every scroll callback, even outside a drag, so the next comparison starts
            // from the latest offset.
            lastValue = positionOffsetPixels;
        }
        @Override
        public void onPageSelected(final int position) {
            try {
                // Saves only after a user drag, in question-bank or recom_data mode, and only
                // while the question is visible.
                if ((left || right)) {
                    if ((TextUtils.equals(from, "question_bank") || TextUtils.equals(enter, "recom_data"))) {
                        if(isSaveData) {
                            setResultModel(mEventUpdateWXChoose);
                            sendResultToActivity();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Drag direction flags used by setResultModel. right and left are never true together, and
     * both are false when the offset did not change.
     */
    private boolean right = false;
    private boolean left = false;
    private boolean isScrolling = false;
    private int lastValue = -1;

    /**
     * Records one blank into resultModelList. A fresh choice is recorded directly; otherwise the
     * entry for the page just left is found from the drag direction.
     */
    public void setResultModel(EventUpdateWXChoose eventUpdateChoose) {

        ResultModel resultModel = new ResultModel();
            // Fresh choice: the index becomes 1-based, and the body is set to "null" afterwards so
            // that the same event is not recorded again.
            if (eventUpdateChoose != null && !TextUtils.equals(eventUpdateChoose.body, "null")) {
                resultModel.index = eventUpdateChoose.index + 1;
                if (!Boolean.valueOf(eventUpdateChoose.isTrue)) {
                    resultModel.isAnswer = "false";
                } else {
                    resultModel.isAnswer = "true";
                }
                resultModel.userAnswer = eventUpdateChoose.body;
                resultModel.correctAnswer = eventUpdateChoose.correctStr;

                eventUpdateChoose.body = "null";
            } else {
                // After a drag the pager already shows the new page. Leaving page 2 forward gives
                // current item 3, so index 3; leaving it backward gives item 1, so 1 + 2 = 3. Both
                // name page 2's 1-based number.
                if (right) {
                    resultModel.index = mViewPager.getCurrentItem() + 2;
                } else if (left) {
                    resultModel.index = mViewPager.getCurrentItem();
                }
                // With one entry per page, this holds for any current page, so the stored entry is
                // copied; its correctAnswer is not carried over.
                if (resultModelList != null && resultModelList.size() >= mViewPager.getCurrentItem()) {
                    for (int i = 0; i < resultModelList.size(); i++) {
                        if (resultModel.index == resultModelList.get(i).index) {
                            resultModel.index = resultModelList.get(i).index;
                            resultModel.isAnswer = resultModelList.get(i).isAnswer;
                            resultModel.userAnswer = resultModelList.get(i).userAnswer;
                        }
                    }
                } else {
                    if (mUserAnswerList != null && mUserAnswerList.size() > resultModel.index) {
                        resultModel.userAnswer = mUserAnswerList.get(resultModel.index);
                    }
                }
            }

            // Index 0 means no choice and no drag direction, and then the list is left unchanged.
            if (resultModel.index != 0) {
                resultModelList.set(resultModel.index - 1, resultModel);
            }


    }
    /**
     * Posts the choice body on RxBus as EventCorrect for judging.
     */
    public void commentAndJudge( String body ) {
        EventCorrect eventCorrect = new EventCorrect(body);
        RxBus.getDefault().post(eventCorrect);

    }
    /**
     * Builds the stored answer column. In reform_errors the old column is split and each result is
     * written at its index - 1 before joining; otherwise the results are joined in order, e.g. A,
     * "null", C gives "A|null|C".
     */
    public String getUserChoose() {
        String userChoose;
        if (TextUtils.equals(this.enter, "reform_errors")) {
            List<String> user_answer_list = Arrays.asList(StringUtils.split(this.mDbUserAnswer, "|"));
            for (int i = 0; i < this.resultModelList.size(); i++) {
                int index = this.resultModelList.get(i).index;
                String new_user_answer = this.resultModelList.get(i).userAnswer;
                // Arrays.asList gives a fixed-size list, so set works; the result index must not
                // go past the old column's length.
                user_answer_list.set(index - 1, new_user_answer);
            }
            userChoose = StringUtils.join(user_answer_list.toArray(), "|");
        } else {
            List<String> userAnswerList = new ArrayList<>();
            for (int i = 0; i < this.resultModelList.size(); i++) {
                userAnswerList.add(this.resultModelList.get(i).userAnswer);
            }
            userChoose = StringUtils.join(userAnswerList.toArray(), "|");
        }
        return userChoose;
    }
    /**
     * Builds the correctness column. In reform_errors, stored values are overwritten per result
     * through parseBoolean, so "0" becomes "false"; otherwise the raw isAnswer values are joined.
     */
    public String isRight4PerQuestion() {
        String isRightStr;
        if (TextUtils.equals(this.enter, "reform_errors")) {
            if (this.mDbIsRight != null) {
                List<String> is_right_list = Arrays.asList(StringUtils.split(this.mDbIsRight, "|"));
                for (int i = 0; i < this.resultModelList.size(); i++) {
                    int index = this.resultModelList.get(i).index;
                    boolean new_is_answer = Boolean.parseBoolean(this.resultModelList.get(i).isAnswer);
                    is_right_list.set(index - 1, String.valueOf(new_is_answer));
                }
                isRightStr = StringUtils.join(is_right_list.toArray(), "|");
            } else {
                isRightStr=getIsRight(this.resultModelList);
            }
        } else {
            isRightStr=getIsRight(this.resultModelList);}
        return isRightStr;
    }
    /**
     * Joins the isAnswer values in list order, e.g. "true", "0", "false" gives "true|0|false".
     */
    private String getIsRight(ArrayList<ResultModel> resultModelList) {
        List<String> isRightList = new ArrayList<>();
        for (int i = 0; i < resultModelList.size(); i++) {
            isRightList.add(resultModelList.get(i).isAnswer);
        }
        String joined = StringUtils.join(isRightList.toArray(), "|");
        return joined;
    }
    protected void sendResultToActivity() {
        // Only task, study, question-bank, and result with reform_errors or recom_data, send data;
        // the other modes do nothing here.
        if (TextUtils.equals(from, "task") || TextUtils.equals(from, "study") || (TextUtils.equals(from, "result") && (enter.equals("reform_errors") || TextUtils.equals(enter, "recom_data"))) || TextUtils.equals(from, "question_bank")) {
            TaskDetailsEntity task = new TaskDetailsEntity();
            task.part = part;
            task.unit = unit;
            task.taskId = taskId;
            task.ids = String.valueOf(data.id);
            task.right_answer = data.correctStr;
            task.user_answer = getUserChoose();
            task.totalCount = String.valueOf(totalCount);
            task.isRight = isRight4PerQuestion();
            task.levelId = data.subType;
            task.userId = sp.getString("userId", "");
            // indexs carries the number of blanks in this question.
            task.indexs=String.valueOf(options.size());
                // Saved through the static callback, which belongs to the most recently created
                // instance.
                mCallback.onSave(task,true);
        }
    }
    public void gotoNextPager(boolean result,boolean autoNext) {
        // Asks the outer flow, over EventBus, to leave this question. fragmentType carries this
        // question's position, and autoToNext carries the caller's choice.
        final FragmentEvent event = new FragmentEvent();
        event.eventType = 1;
        event.fragmentType = index;
        event.autoToNext = autoNext;
        event.data = result;
        event.isMultiple = true;
        EventBus.getDefault().post(event);

    }


    /**
     * Builds one ChooseItemFragment per blank, choosing the arguments by mode. The result goes
     * through the shared chooseItemFragment field.
     */
    class WXChoosePagerAdapter extends FragmentStatePagerAdapter {
        private List<ChooseItemParent> list;
        public WXChoosePagerAdapter(FragmentManager fm, List<ChooseItemParent> list) {
            super(fm);
            this.list = list;
        }


        @Override
        public Fragment getItem(int position) {
            try {
                // When the fragment is detached, or a branch throws or builds nothing, the
                // fragment from the previous call is returned again.
                if (isAdded()) {
                    // questionBankType is re-read for each page, so the collect check below sees
                    // the current stored setting.
                    sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
                    questionBankType = sp.getString("questionBankType", "");
                    if(from.equals("answer_sheet")){
                        chooseItemFragment = ChooseItemFragment.getInstance((ArrayList) list.get(position).list,
                                list.get(position).index, totalCount, data, "wx_choose", index, "", null);
                    } else if (TextUtils.equals(enter, "reform_errors")) {
                        // In reform_errors mode each page shows the wrong-blank number that
                        // mErrorNumber holds at its position. Past the end of mErrorNumber, the
                        // fragment built by the previous call is returned again.
                        if (position < mErrorNumber.size()) {
                            int j = mErrorNumber.get(position);
                            chooseItemFragment = ChooseItemFragment.getInstance((ArrayList) list.get(j).list,
                                    j, optionsData.size(), data, "wx_choose", 0, "", null);
                        }
                    } else if (enter != null && TextUtils.equals(enter, "check_answer")) {
                        // check_answer builds its page from currentpager rather than position, so
                        // the page shown follows the next button.
                        chooseItemFragment = ChooseItemFragment.getInstance((ArrayList) list.get(currentpager).list,
                                currentpager, optionsData.size(), data, "wx_choose", 0, "", null);
                    }else if(from.equals("task")) {
                        chooseItemFragment = ChooseItemFragment.getInstance((ArrayList) list.get(position).list,
                                list.get(position).index, optionsData.size(),data, "wx_choose", 0, "", null);
                    } else {
                        // Modes outside question-bank, collect and review get a plain page; the
                        // others also receive the stored answer lists.
                        if (!(from.equals("question_bank")) && !TextUtils.equals(enter, "recom_data") && !TextUtils.equals(questionBankType, "collect") && !TextUtils.equals(enter, "look_answer") && !TextUtils.equals(enter, "errors_analysis") && !TextUtils.equals(enter, "all_analysis")) {
                            chooseItemFragment = ChooseItemFragment.getInstance((ArrayList) list.get(position).list,
                                    list.get(position).index, totalCount, data, "wx_choose", index,"", null);
                        } else {
                            // The stored columns are passed as lists under fixed keys; subType
                            // holds "junior" only when enter is "junior".
                            HashMap<String, List<String>> dataMap = new HashMap<>();
                            List<String> subTypeList = new ArrayList<>();
                            String subType = getArguments().getString("enter");
                            if (TextUtils.equals(subType, "junior")) {
                                subTypeList.add("junior");
                            }
                            dataMap.put("db_user_answer", mUserAnswerList);
                            dataMap.put("db_corr_answer", mCorrAnswerList);
                            dataMap.put("db_is_right", mIsRightList);
                            dataMap.put("subType", subTypeList);
                            if (!TextUtils.equals(from, "result")) {
                                // Outside result mode, enter is rewritten to question_bank or
                                // collect. The field keeps the new value, so later mode checks and
                                // getType see it.
                                if (from.equals("question_bank")) {
                                    enter = "question_bank";
                                } else if (TextUtils.equals(questionBankType, "collect")) {
                                    enter = "collect";
                                }
                            }
                            if (TextUtils.equals(enter, "errors_analysis")) {
                                chooseItemFragment = ChooseItemFragment.getInstance((ArrayList) list.get(position).list,
                                        list.get(position).index, totalCount, data, "wx_choose", index, enter, dataMap);
                            } else {
                                chooseItemFragment = ChooseItemFragment.getInstance((ArrayList) list.get(position).list,
                                        list.get(position).index, totalCount, data, "wx_choose", index,
                                        enter, dataMap);
                            }

                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // May be null if no page has been built yet.
            return chooseItemFragment;
        }

        @Override
        public int getCount() {
            return list.size();
        }
        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the pager drop and rebuild every page when the adapter
            // data changes.
            return POSITION_NONE;
        }
    }
    @Override
    public QuestionsObject getQuestionsData() {
        return data;
    }
    @Override
    public String getType() {
        // Returns enter, which the adapter may have rewritten to question_bank or collect.
        return enter;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ActivityEvent event) {
        // Reacts only to events whose fragmentType is one more or one less than this question's
        // data.index.
        if (data.index - 1 == event.fragmentType || data.index + 1 == event.fragmentType) {
            switch (event.eventType) {
                case 109:

                    if (TextUtils.equals(from, "question_bank") || TextUtils.equals(enter, "recom_data")) {
                        if(isSaveData) {
                            setResultModel(mEventUpdateWXChoose);
                            sendResultToActivity();
                            // Cleared after saving, so a repeated 109 event does not save again
                            // until the fragment becomes visible.
                            isSaveData = false;
                        }
                    }
                    break;
            }
        }
    }
    /**
     * 需要保存数据的标志
     */
    private boolean isSaveData = false;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Saving is turned off and both RxBus subscriptions and the EventBus registration are
        // released, so no handler touches the destroyed views.
        isSaveData = false;
        if(subscription!=null&&!subscription.isUnsubscribed()) {
           subscription.unsubscribe();
        }
        if(subscribe!=null&&!subscribe.isUnsubscribed()) {
           subscribe.unsubscribe();
        }
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FragmentEvent event) {
        //保存当前做题数据
        if (event.eventType == 11) {
            // Saves on event type 11 in question-bank and recom_data modes without checking
            // isSaveData, so hidden instances save as well.
            if (TextUtils.equals(from, "question_bank") || (TextUtils.equals(from, "result") && TextUtils.equals(enter, "recom_data"))) {
                setResultModel(mEventUpdateWXChoose);
                sendResultToActivity();
            }
        }
    }
}
