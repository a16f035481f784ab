/*
 * Shows one sentence-completion question whose blanks come from data.ss split on ";", one page per
 * blank in an inner pager built from SentenceItemFragment pages, and saves answers through the
 * static SaveDataCallBack. onCreate copies the arguments set by newInstance and subscribes to
 * RxBus and EventBus. onStart runs init, which loads earlier answers from DataProvider according
 * to the from and enter mode strings, fills resultModelList with one 1-based ResultModel per
 * blank, and picks mViewPager or mViewPagerNoScroll and the commit-button behaviour. Choice events
 * from item pages are kept in mEventUpdateWXChoose and turned into ResultModel entries by
 * setResultModel, and sendResultToActivity joins them into a TaskDetailsEntity. Saves from page
 * changes, neighbour events and the commit button depend on isSaveData, which follows the
 * visibility hint; onDestroy drops the subscriptions and the EventBus registration.
 */
package com.zalrilio.testbank.question.fragment.multiScreen;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.zalrilio.testbank.R;
import com.zalrilio.testbank.config.RequestAddress;
import com.zalrilio.testbank.data.DataProvider;
import com.zalrilio.testbank.entity.TaskDetailsEntity;
import com.zalrilio.testbank.event.ActivityEvent;
import com.zalrilio.testbank.event.FragmentEvent;
import com.zalrilio.testbank.question.base.BaseMultiScreenFragment;
import com.zalrilio.testbank.question.entity.QuestionsObject;
import com.zalrilio.testbank.question.entity.ResultModel;
import com.zalrilio.testbank.question.event.EventCorrect;
import com.zalrilio.testbank.question.event.EventRefreshWXChoose;
import com.zalrilio.testbank.question.event.EventShowFragment;
import com.zalrilio.testbank.question.event.EventUpdateWXChoose;
import com.zalrilio.testbank.question.listener.SaveDataCallBack;
import com.zalrilio.testbank.utils.RxBus;
import com.zalrilio.testbank.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscription;
import rx.functions.Action1;

public class CompleteSentenceFragment extends BaseMultiScreenFragment{

    /**
     * Activity captured at the start of onCreate; init reads the "config" preferences through it
     * and it is passed to mediaUtils.sounds.
     */
    Context context;
    /**
     * Bundle key for index; the other arguments use literal keys.
     */
    private static final String FRAGMENT_INDEX = "fragment_index";

    /**
     * Position of this question among its siblings, sent as fragmentType by gotoNextPager; stays
     * -1 when there are no arguments.
     */
    private int index = -1;
    private int totalCount;      // 总数
    private QuestionsObject data;

    /**
     * True until orderObserver has posted once, so in check_answer mode only the first
     * initViewPager run posts the refresh for the starting blank.
     */
    private boolean isFirst = true;
    SharedPreferences sp;
    /**
     * Mirrors the visibility hint; the choice subscriber, onPageSelected and the 109 event only
     * save while it is true, so hidden neighbour pages do not write results.
     */
    private boolean isSaveData = false;
    private String part;
    private String unit;
    private String from;
    private String taskId;
    private String enter;
    private String questionBankType;
    private DataProvider dataProvider;
    /**
     * Rows from DataProvider; getData4DB parses the saved answer strings from one row.
     */
    List<TaskDetailsEntity> alreadlist;
    /**
     * Blank texts from data.ss; its size is the number of results and, outside errors_analysis, of
     * pages.
     */
    List<String> optionData;
    private ReadTKPagerAdapter pagerAdapter;
    /**
     * Blank page shown now; set from the arguments and from type-13 show events, and advanced by
     * the check_answer button.
     */
    private int currentpager;
    /**
     * One ResultModel per blank, where model index n sits at list slot n-1; rebuilt by init.
     */
    private ArrayList<ResultModel> resultModelList;
    /**
     * Swipe direction flags set by pageListener while dragging; setResultModel uses them to pick
     * which blank a pending save belongs to.
     */
    private boolean left = false;
    private boolean right = false;
    private boolean isScrolling = false;
    /**
     * Pixel offset from the previous onPageScrolled call, compared with the new one to tell
     * direction.
     */
    private int lastValue = -1;
    /**
     * Error blank positions passed in; in reform_errors the adapter hands them out in order, and
     * its last entry marks the blank after which the question is left.
     */
    private ArrayList<Integer> mErrorNumber;
    /**
     * 0-based positions whose stored flag contains "false", rebuilt by getData4DB; these are the
     * pages in errors_analysis.
     */
    private ArrayList<Integer> mNewErrorNumber;
    /**
     * Two-step state of the commit button: false means the next click judges the answer, true
     * means it saves and moves on.
     */
    private boolean isComment;
    /*with cache*/
    private List<String> mUserAnswerList;
    private List<String> mCorrAnswerList;
    private List<String> mIsRightList;
    /*从数据库查到的 答案、正确率*/
    String mDbUserAnswer;
    String mDbCorrAnswer;
    String mDbIsRight;
    /**
     * Latest choice from an item page, copied by the RxBus subscriber; page changes and save
     * events pass it to setResultModel.
     */
    EventUpdateWXChoose mEventUpdateWXChoose;
    SentenceItemFragment sentenceItemFragment;
    /**
     * Subscription for choice events; subscribe below is for show events. Both are created once in
     * registerObserver and dropped in onDestroy.
     */
    private Subscription subscription;
    private Subscription subscribe;
    /**
     * Static, so every instance shares it and each newInstance call replaces it;
     * sendResultToActivity hands each built TaskDetailsEntity to it.
     */
    public static SaveDataCallBack mCallback;

    /**
     * Every input except the callback goes into the arguments bundle, which the fragment reads
     * back in onCreate and setUserVisibleHint; the callback goes into the static field.
     */
    public static CompleteSentenceFragment
    newInstance(int index, QuestionsObject object, String unit, String part, String from, String taskId, int totalCount, int currentpager,ArrayList<Integer> mErrorNumber, String enter, SaveDataCallBack callBack){
        mCallback=callBack;
        Bundle args = new Bundle();
        args.putInt(FRAGMENT_INDEX, index);
        args.putSerializable("questionsObject", object);
        args.putString("unit", unit);
        args.putString("part", part);
        args.putString("from", from);
        args.putString("taskId", taskId);
        args.putInt("totalCount", totalCount);
        args.putInt("currentpager", currentpager);
        args.putIntegerArrayList("error_number", mErrorNumber);
        args.putString("enter", enter);
        CompleteSentenceFragment fragment = new CompleteSentenceFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Adds a fixed entry before the superclass writes its state, so the saved bundle holds at
        // least one entry.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY",  "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Set before super.onCreate; init later reads shared preferences through it, so it must be
        // set before onStart.
        context = getActivity();
        super.onCreate(savedInstanceState);
        try{
                // Subscribes to EventBus and both RxBus streams before the arguments are read; the
                // subscriptions live until onDestroy.
                registerObserver();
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
                    data = (QuestionsObject) bundle.getSerializable("questionsObject");
                }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Reads from the arguments, not the fields, because a pager can call this before onCreate has
     * copied them. In question_bank and result with recom_data, the stored row is re-parsed each
     * time the page becomes visible, so the lists reflect the latest saved row.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        try{
            if (getUserVisibleHint()) {
                String from = getArguments().getString("from");
                String enter = getArguments().getString("enter");
                String taskId = getArguments().getString("taskId");
                QuestionsObject data = (QuestionsObject) getArguments().getSerializable("questionsObject");
                // && binds tighter than ||: from is question_bank, or from is result together with
                // enter recom_data.
                if (TextUtils.equals(from, "question_bank") ||
                        TextUtils.equals(from, "result") && TextUtils.equals(enter, "recom_data")) {
                    dataProvider = DataProvider.getInstance();
                    alreadlist = dataProvider.getQuestionData(taskId, "", "", "", false);
                    // data.index must be a valid row; a shorter list leaves the previous lists as
                    // they were.
                    if (alreadlist != null && alreadlist.size() > data.index) {
                        getData4DB(data.index);
                    }
                }
                isSaveData = true;
            } else {
                isSaveData = false;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Parses one saved row into mUserAnswerList, mCorrAnswerList and mIsRightList. Answers split
     * on ";" when present, else on "|"; flags split on "|". The row's user_answer and right_answer
     * must not be null, as contains is called on them. StringUtils.split drops empty parts, so
     * "a;;c" gives two entries, and Arrays.asList gives fixed-size lists that allow set but not
     * add.
     */
    public void getData4DB(int index) {
            mDbUserAnswer = alreadlist.get(index).user_answer;
            /*LOAD USER ANSWER*/
            if (mDbUserAnswer.contains(";")) {
                mUserAnswerList = Arrays.asList(StringUtils.split(mDbUserAnswer, ";"));
            } else {
                mUserAnswerList = Arrays.asList(StringUtils.split(mDbUserAnswer, "|"));
            }
            mDbCorrAnswer = alreadlist.get(index).right_answer;
            if (mDbCorrAnswer.contains(";")) {
                mCorrAnswerList = Arrays.asList(StringUtils.split(mDbCorrAnswer, ";"));
            } else {
                mCorrAnswerList = Arrays.asList(StringUtils.split(mDbCorrAnswer, "|"));

            }
            mDbIsRight = alreadlist.get(index).isRight;
            mIsRightList = Arrays.asList(StringUtils.split(mDbIsRight, "|"));
            //先生成错误索引 list 用于错题分析FragmentPagerAdapter
            mNewErrorNumber = new ArrayList<>();
            /*遍历一遍算出所有false*/
            for (int i = 0; i < mIsRightList.size(); i++) {
                // contains rather than equals, so any flag with "false" in it counts; e.g.
                // "true|false|false" gives [1, 2].
                if (mIsRightList.get(i).contains("false")) {
                    mNewErrorNumber.add(i);
                }
            }
    }


    /**
     * init runs on every start, so returning to this page rebuilds results and adapter from
     * storage; exceptions are printed and ignored.
     */
    @Override
    public void onStart() {
        super.onStart();
        try{
            init();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Needs data, from and context already set; a null from throws here and is caught in onStart.
     */
    private void init() {
        optionData = new ArrayList<>();
        // Each ";"-separated part of data.ss is one blank; empty parts are dropped by
        // StringUtils.split.
        optionData = Arrays.asList(StringUtils.split(data.ss, ";"));
        sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        dataProvider = DataProvider.getInstance();
        resultModelList = new ArrayList<>();
        // && binds tighter than ||, so the enter test applies only to result. These modes load
        // rows for this unit, part and subType and parse row 0.
        if (from.equals("task") || from.equals("result") && (enter.equals("reform_errors") || enter.equals("check_answer"))) {
            alreadlist = dataProvider.getTaskDetailsDataByPart(taskId, unit, part, String.valueOf(data.subType), true);
            if (alreadlist != null  ) {
                getData4DB(0);
            }
        } else if (from.equals("question_bank") || from.equals("result") && (enter.equals("look_answer")
                || enter.equals("errors_analysis") || enter.equals("all_analysis") || enter.equals("recom_data"))) {
            // The "collect" preference picks the collected list over the bank list; the value is
            // kept for the adapter, which uses it to set enter.
            questionBankType = sp.getString("questionBankType", "");
            if (TextUtils.equals(questionBankType, "collect")) {
                alreadlist = dataProvider.getCollectData();
            } else {
                alreadlist = dataProvider.getQuestionData(taskId, "", "", "", false);
            }
            if (alreadlist != null && alreadlist.size() > data.index) {
                getData4DB(data.index);
            }
        }
        //反馈答题信息
        if (resultModelList.size() == 0) {
            // Builds one model per blank with a 1-based index. Blanks without a stored answer get
            // userAnswer "null" and isAnswer "0"; with answers ["A","b"], correct ["a","c"] and
            // three blanks the flags are "true", "false", "0". mCorrAnswerList must be at least as
            // long as the user answers.
            for (int i = 0; i < optionData.size(); i++) {
                ResultModel resultModel = new ResultModel();
                resultModel.index = i + 1;
                if (mUserAnswerList == null ||mUserAnswerList.size() == 0 || mUserAnswerList.size() <= i) {
                    resultModel.userAnswer = "null";
                    resultModel.isAnswer = "0";
                } else {
                    resultModel.userAnswer = mUserAnswerList.get(i);
                    // Case is ignored here, as in setResultModel, so the same answer is judged
                    // alike on load and on save.
                    if (StringUtils.equalsIgnoreCase(mUserAnswerList.get(i), mCorrAnswerList.get(i))) {
                        resultModel.isAnswer = "true";
                    } else if (TextUtils.equals(mUserAnswerList.get(i), "null")) {
                        resultModel.isAnswer = "0";
                    } else {
                        resultModel.isAnswer = "false";
                    }
                }
                resultModelList.add(resultModel);
            }
        }
        isComment = false;
        // Sub type 60 shows the picture in place of the text; the next check does the same for any
        // picture Utils.hasImage accepts, so both may load it.
        if (TextUtils.equals(data.thirdType.toString(), "60")) {
            mImageView.setVisibility(View.VISIBLE);
            mTextView.setVisibility(View.GONE);
            String url = RequestAddress.GET_QUESTION_RESOURCE + data.picture;
            mImageView.setUrl(url);
            mImageView.loadImage(url);
        }

        if (Utils.hasImage(data.picture)) {
            mImageView.setVisibility(View.VISIBLE);
            mTextView.setVisibility(View.GONE);
            String url = RequestAddress.GET_QUESTION_RESOURCE + data.picture;
            mImageView.setUrl(url);
            mImageView.loadImage(url);
        }

        // Browsing modes get the swipeable pager, keeping three pages each side alive; task, check
        // and reform modes get the non-swiping pager, where the button moves between blanks.
        if (from.equals("question_bank") || from.equals("answer_sheet") || "result".equals(from) && (TextUtils.equals(enter, "look_answer")
                || TextUtils.equals(enter, "all_analysis") || TextUtils.equals(enter, "errors_analysis") || TextUtils.equals(enter, "recom_data"))) {
            mViewPager.setVisibility(View.VISIBLE);
            mViewPager.setOffscreenPageLimit(3);
            mViewPagerNoScroll.setVisibility(View.GONE);
        } else if (from.equals("task")) {
            mViewPagerNoScroll.setVisibility(View.VISIBLE);
            mViewPager.setVisibility(View.GONE);
        } else if (from.equals("result") && (enter != null && enter.equals("check_answer") || enter.equals("reform_errors"))) {
            mViewPagerNoScroll.setVisibility(View.VISIBLE);
            mViewPager.setVisibility(View.GONE);
        }

        mCommit.setText("提交");
        // Grouping differs from the line above: only look_answer is tied to from being result, so
        // all_analysis, errors_analysis and recom_data hide the button whatever from is.
        if ("question_bank".equals(from) || "answer_sheet".equals(from) || "result".equals(from) && TextUtils.equals(enter, "look_answer")
                || TextUtils.equals(enter, "all_analysis") || TextUtils.equals(enter, "errors_analysis") || TextUtils.equals(enter, "recom_data")) {
            mCommit.setVisibility(View.GONE);
        } else {
            mCommit.setVisibility(View.VISIBLE);
        }
        // Blank count captured for the check_answer click handler, which compares the next page
        // against it.
        final int size = optionData.size();
        /*NEW:用于刷新视图 */
        initViewPager(size);
    }


    /**
     * Creates a new adapter on each call, so re-running init replaces all pages; does nothing when
     * the fragment is not added.
     */
    public void initViewPager(final int size) {
        try{
            if (isAdded()) {
                pagerAdapter = new ReadTKPagerAdapter(getChildFragmentManager());
                if (from.equals("question_bank") || from.equals("answer_sheet") || ("result").equals(from) && (TextUtils.equals(enter, "look_answer")
                        || TextUtils.equals(enter, "all_analysis") || TextUtils.equals(enter, "errors_analysis") || TextUtils.equals(enter, "recom_data"))) {
                    mViewPager.setAdapter(pagerAdapter);
                    mViewPager.setCurrentItem(currentpager);
                    mViewPager.setOffscreenPageLimit(3);
                    // Removing first keeps a single listener when init runs again after onStart or
                    // a show event.
                    mViewPager.removeOnPageChangeListener(pageListener);
                    mViewPager.addOnPageChangeListener(pageListener);
                } else if (from.equals("task") || from.equals("result") && (TextUtils.equals(enter, "check_answer")
                        || TextUtils.equals(enter, "reform_errors"))) {
                    mViewPagerNoScroll.setAdapter(pagerAdapter);
                    // ViewPager raises a limit below 1 to 1, so one neighbour page on each side is
                    // still created.
                    mViewPagerNoScroll.setOffscreenPageLimit(0);
                    if (TextUtils.equals(enter, "check_answer")) {
                        // Only the first run posts the refresh for the starting blank; the button
                        // posts it for later blanks.
                        if (isFirst) {
                            orderObserver(currentpager);
                        }
                        mCommit.setBackgroundResource(R.color.select_blue_color);
                        mCommit.setText("下一题");
                        mCommit.setTextColor(0xFFFFFFFF);

                        mCommit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //翻到下一小题，最后一题之后进入下一页
                                int nextpager = ++currentpager;
                                // currentpager is already incremented; e.g. with size 3 and
                                // currentpager 2, nextpager is 3, so the question is left through
                                // gotoNextPager instead of paging.
                                if (nextpager < size) {
                                    mViewPagerNoScroll.setCurrentItem(nextpager);
                                    orderObserver(nextpager);
                                } else {
                                    gotoNextPager(false, true);
                                }
                            }
                        });

                    } else {
                        mViewPagerNoScroll.setCurrentItem(currentpager);
                    }
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Tracks drag direction for setResultModel and saves the pending choice when a new blank is
     * selected in question_bank or recom_data modes.
     */
    public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
            // State 1 is ViewPager.SCROLL_STATE_DRAGGING; settling and idle both clear the flag,
            // so direction only changes while a finger drags.
            if (state == 1) {
                isScrolling = true;
            } else {
                isScrolling = false;
            }
        }
        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
            if (isScrolling) {
                // A falling pixel offset sets right, a rising one sets left, an equal one clears
                // both; e.g. 300 then 120 sets right.
                if (lastValue > positionOffsetPixels) {
                    //tag：左移
                    right = true;
                    left = false;
                } else if (lastValue < positionOffsetPixels) {
                    //tag：右移
                    right = false;
                    left = true;
                } else if (lastValue == positionOffsetPixels) {
                    right = left = false;
                }
            }
            // Updated on every call, even when not dragging, so the next drag compares against a
            // fresh value.
            lastValue = positionOffsetPixels;
        }
        @Override
        public void onPageSelected(int position) {
            // The save uses the choice held from the blank just left together with the direction
            // flags.
            if (TextUtils.equals(from, "question_bank") || TextUtils.equals(enter,"recom_data")) {
                if (isSaveData) {
                    setResultModel(mEventUpdateWXChoose);
                    sendResultToActivity();
                }
            }
        }
    };


    //通过RxBus发送当前小题的作答、正确答案和对错，用于刷新小题视图
    private void orderObserver(int currentpager) {
        // Requires the three stored lists to cover currentpager; parseBoolean gives false for
        // anything but "true" in any case, including "0".
        if (isAdded()) {
            String user_answer = mUserAnswerList.get(currentpager);
            String corr_answer = mCorrAnswerList.get(currentpager);
            boolean isRight = Boolean.parseBoolean(mIsRightList.get(currentpager));
            EventRefreshWXChoose eventRefreshWXChoose = new EventRefreshWXChoose(currentpager, user_answer, corr_answer, isRight);
            RxBus.getDefault().post(eventRefreshWXChoose);
            isFirst = false;
        }
    }

    /**
     * The guards keep EventBus and each RxBus stream at a single subscription per instance.
     */
    private void registerObserver() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (subscribe == null) {
            subscribe = RxBus.getDefault().toObserverable(EventShowFragment.class).subscribe(new Action1<EventShowFragment>() {
                @Override
                public void call(EventShowFragment eventUpdateCurrentItem) {
                    try {
                        // Type 13 jumps to the given blank and re-runs init, which rebuilds
                        // results and adapter.
                        if (eventUpdateCurrentItem.type == 13) {
                            currentpager = eventUpdateCurrentItem.index;
                            init();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }
        if (subscription == null) {
            subscription = RxBus.getDefault().toObserverable(EventUpdateWXChoose.class).subscribe(new Action1<EventUpdateWXChoose>() {
                @Override
                public void call(final EventUpdateWXChoose eventUpdateChoose) {
                    try {
                        // Events arriving while hidden or detached are ignored, so only the
                        // visible question reacts.
                        if (isAdded() && isSaveData) {
                            // A separate copy, so setResultModel marking the original event as
                            // used does not clear the one kept for page-change saves.
                            mEventUpdateWXChoose = new EventUpdateWXChoose(eventUpdateChoose.index, eventUpdateChoose.isChoosed, eventUpdateChoose.body, eventUpdateChoose.correctStr, eventUpdateChoose.isTrue);
                            // check_answer mode keeps the button set up in initViewPager and skips
                            // all of this.
                            if (enter == null || !enter.equals("check_answer")) {
                                String isTrue = mEventUpdateWXChoose.isTrue;
                                // A multi-part flag counts as right only if no part contains
                                // "false"; e.g. "true|false" gives false, "true" gives true, and a
                                // single "0" gives false.
                                if (isTrue.contains("|")) {
                                    if (isTrue.contains("false")) {
                                        result = false;
                                    } else {
                                        result = true;
                                    }
                                } else {
                                    result = Boolean.valueOf(isTrue);
                                }
                                // Blanks before the last get a judge-then-next handler; the last
                                // blank's handler saves and leaves the question.
                                if (eventUpdateChoose.index + 1 < pagerAdapter.getCount()) {
                                    // Blue with an answer, grey when empty; only the colour
                                    // changes here, the handler checks the answer itself.
                                    if (eventUpdateChoose.body != null && !TextUtils.equals(eventUpdateChoose.body, "")) {
                                        mCommit.setBackgroundResource(R.color.select_blue_color);
                                    } else {
                                        mCommit.setBackgroundResource(R.color.gray);
                                    }

                                    isComment = false;
                                    mCommit.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Clicks do nothing until the answer is non-empty and
                                            // not the "null" marker.
                                            if (eventUpdateChoose.body != null && (!TextUtils.equals(eventUpdateChoose.body, "null"))&&(!TextUtils.equals(eventUpdateChoose.body, ""))) {
                                                // First click judges; the second saves and moves on.
                                                if (isComment) {
                                                    setResultModel(eventUpdateChoose);
                                                    sendResultToActivity();

                                                    // In reform mode the last listed error blank ends
                                                    // the question; otherwise the next blank is shown
                                                    // and the button reset to grey "提交". The Integer is
                                                    // unboxed for the comparison.
                                                    if (mErrorNumber != null && mErrorNumber.get(mErrorNumber.size() - 1) == eventUpdateChoose.index) {
                                                        gotoNextPager(false, true);
                                                    } else {
                                                        mCommit.setBackgroundResource(R.color.gray);
                                                        mViewPagerNoScroll.setCurrentItem(eventUpdateChoose.index + 1);
                                                        mCommit.setText("提交");
                                                    }
                                                }else {
                                                    isComment = true;
                                                    // Posts the answer for judging, then
                                                    // mediaUtils.sounds gets the result computed when
                                                    // this event arrived.
                                                    commentAndJudge(eventUpdateChoose.body);
                                                    mCommit.setText("下一题");
                                                    mediaUtils.sounds(context,result);
                                                }
                                            }
                                        }
                                    });
                                } else if (eventUpdateChoose.index + 1 == pagerAdapter.getCount()) {
                                    isComment = false;
                                    mCommit.setBackgroundResource(R.color.select_blue_color);
                                    mCommit.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Same two steps as above but without the empty check,
                                            // and the save always leaves the question.
                                            if (isComment) {
                                                setResultModel(eventUpdateChoose);
                                                sendResultToActivity();
                                                gotoNextPager(false, true);
                                            } else {
                                                isComment = true;
                                                commentAndJudge(eventUpdateChoose.body);
                                                mCommit.setText("下一题");
                                                mediaUtils.sounds(context,result);
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
            });
        }
    }

    /**
     * With a real choice, the model comes from the event: index+1, a case-insensitive check
     * against correctStr, and the event body then set to "null" so passing the same object again
     * takes the other branch. With no choice or a used one, the blank is guessed from the pager
     * position and swipe flags, and its existing model is written back unchanged.
     */
    public void setResultModel(EventUpdateWXChoose eventUpdateChoose){
        ResultModel resultModel = new ResultModel();
        if (eventUpdateChoose == null || TextUtils.equals(eventUpdateChoose.body, "null")) {
            if (right) {
                // right adds 2 and left adds 0 to the 0-based current item; e.g. item 1 becomes
                // index 3 or 1. With neither flag the index stays at the ResultModel default.
                resultModel.index = mViewPager.getCurrentItem() + 2;
            } else if (left) {
                resultModel.index = mViewPager.getCurrentItem();
            }

            // When the list is at least as long as the current item, the model with a matching
            // index is copied; otherwise only userAnswer is taken from the stored list at
            // resultModel.index.
            if (resultModelList != null && resultModelList.size() >= mViewPager.getCurrentItem()) {
                //防止索引溢出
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
        } else {
            resultModel.index = eventUpdateChoose.index + 1;
            // Both sides are lower-cased, so "Apple" against "apple" is true, matching the
            // load-time check in init; body and correctStr must not be null.
            if (!TextUtils.equals(eventUpdateChoose.body.toLowerCase(), eventUpdateChoose.correctStr.toLowerCase())) {
                resultModel.isAnswer = "false";
            } else {
                resultModel.isAnswer = "true";
            }
            resultModel.userAnswer = eventUpdateChoose.body;
            resultModel.correctAnswer = eventUpdateChoose.correctStr;
            eventUpdateChoose.body="null";
        }
        // Index 0 means no blank was found and nothing is written; otherwise model n replaces slot
        // n-1, e.g. event index 2 becomes model 3 in slot 2.
        if(resultModel.index!=0){
            resultModelList.set(resultModel.index - 1, resultModel);
        }
    }

    /**
     * Posts the answer as an EventCorrect on RxBus; this class does no judging itself.
     */
    public void commentAndJudge(String body){
        EventCorrect eventCorrect = new EventCorrect(body);
        RxBus.getDefault().post(eventCorrect);
    }

    /**
     * Verdict of the latest choice event, set by the choice subscriber and passed to
     * mediaUtils.sounds; gotoNextPager's parameter of the same name hides it.
     */
    Boolean result = false;
    /**
     * Cursor into mErrorNumber for the adapter in reform mode; it is only increased, so pages get
     * error positions in the order getItem is called.
     */
    int i = 0;
    /**
     * Posts on EventBus a FragmentEvent of type 1 carrying this fragment's index, the autoNext
     * flag and result as data.
     */
    public void gotoNextPager(boolean result, boolean autoNext) {
        FragmentEvent event = new FragmentEvent();
        event.eventType = 1;
        event.fragmentType = index;
        event.autoToNext = autoNext;
        event.data = result;
        EventBus.getDefault().post(event);
    }

    /**
     * Answers are joined with ";". In reform_errors the stored answer is split and each model's
     * answer overwrites slot index-1; e.g. stored "a;b;c" with model 2 answering "x" gives
     * "a;x;c". mDbUserAnswer must be loaded and have as many parts as the highest model index.
     */
    public String getUserChoose() {
        String str;   //当整合所有作答时，取用户答案
        //订正错题时,将新的作答合并到原有作答中
        if (TextUtils.equals(enter, "reform_errors")) {
            List<String> user_answer_list = Arrays.asList(StringUtils.split(mDbUserAnswer, mDbUserAnswer.contains(";") ? ";" : "|"));
            for (int i = 0; i < resultModelList.size(); i++) {
                int index = resultModelList.get(i).index;
                String new_user_answer = resultModelList.get(i).userAnswer;
                user_answer_list.set(index - 1, new_user_answer);
            }
            str = StringUtils.join(user_answer_list.toArray(), ";");
        } else {
            // Other modes take every model in order, so blanks without an answer appear as "null".
            List<String> userAnswerList = new ArrayList<>();
            for (int i = 0; i < resultModelList.size(); i++) {
                userAnswerList.add(resultModelList.get(i).userAnswer);
            }
            str = StringUtils.join(userAnswerList.toArray(), ";");
        }
        return str;
    }


    /**
     * Same merge for the flags, joined with "|"; parseBoolean turns "0" into "false", e.g. stored
     * "true|false" with model 2 now "true" gives "true|true". Without stored flags, or outside
     * reform mode, getIsRight joins the raw flags, which may include "0".
     */
    public String isRight4PerQuestion() {
        String s;
        if (TextUtils.equals(enter, "reform_errors")) {
            if (mDbIsRight != null) {
                List<String> is_right_list = Arrays.asList(StringUtils.split(mDbIsRight, "|"));
                for (int i = 0; i < resultModelList.size(); i++) {
                    int index = resultModelList.get(i).index;
                    boolean new_is_answer = Boolean.parseBoolean(resultModelList.get(i).isAnswer);
                    is_right_list.set(index - 1, String.valueOf(new_is_answer));
                }
                s = StringUtils.join(is_right_list.toArray(), "|");
            } else {
                s = getIsRight(resultModelList);
            }
        } else {
            s = getIsRight(resultModelList);
        }
        return s;

    }

    /**
     * Keeps the order of resultModelList, so flag n belongs to blank n.
     */
    private String getIsRight(ArrayList<ResultModel> resultModelList) {
        List<String> isRightList = new ArrayList<>();
        for (int i = 0; i < resultModelList.size(); i++) {
            isRightList.add(resultModelList.get(i).isAnswer);
        }
        String str = StringUtils.join(isRightList.toArray(), "|");
        return str;
    }

    /**
     * && binds tighter than ||, so reform_errors and recom_data count only with from being result.
     * Each save sends the whole question, with all blanks' answers and flags, through the static
     * callback.
     */
    protected void sendResultToActivity() {
        if (TextUtils.equals(from, "task") || TextUtils.equals(from, "study") || TextUtils.equals(from, "result") && (enter.equals("reform_errors") || TextUtils.equals(enter, "recom_data"))
                || TextUtils.equals(from, "question_bank")) {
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
            // indexs carries the blank count.
            task.indexs = String.valueOf(optionData.size());
            mCallback.onSave(task, true);
        }
    }

    @Override
    public QuestionsObject getQuestionsData() {
        return data;
    }

    /**
     * May return "question_bank" or "collect" after the adapter has rewritten enter.
     */
    @Override
    public String getType() {
        return enter;
    }

    /**
     * Reacts only when the event names the question just before or after this one; type 109 then
     * saves the pending choice in question_bank or recom_data modes while this page is visible.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ActivityEvent event) {
        if ((data.index - 1) == event.fragmentType || (data.index + 1) == event.fragmentType) {
            switch (event.eventType) {
                case 109:
                    if (TextUtils.equals(from, "question_bank") || TextUtils.equals(enter,"recom_data")) {
                        if (isSaveData) {
                            setResultModel(mEventUpdateWXChoose);
                            sendResultToActivity();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * resultModelList must already exist here; init creates it.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        resultModelList.clear();
    }

    /**
     * Clears isSaveData so no late event saves, then drops both RxBus subscriptions and the
     * EventBus registration made in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        isSaveData = false;
        if (subscription != null && (!subscription.isUnsubscribed())) {
            subscription.unsubscribe();
        }
        if(subscribe!=null && (!subscribe.isUnsubscribed())){
            subscribe.unsubscribe();
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Type 11 saves the pending choice in question_bank, or result with recom_data; unlike the
     * other save paths it does not check isSaveData.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FragmentEvent event) {
        if (event.eventType == 11) {
            if (TextUtils.equals(from, "question_bank") || TextUtils.equals(from, "result") && TextUtils.equals(enter, "recom_data")) {
                setResultModel(mEventUpdateWXChoose);
                sendResultToActivity();
            }
        }
    }

    /**
     * The view modes map items to pages differently. Reform mode uses the cursor field i
     * instead of position.
     */
    class ReadTKPagerAdapter extends FragmentStatePagerAdapter {
        public ReadTKPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        /**
         * Builds the page for a position; the stored lists travel in dataMap under fixed keys, and
         * subType holds "junior" only in that mode. When no branch assigns, the previous page
         * object is returned again.
         */
        @Override
        public Fragment getItem(int position) {
            /*NEW：添加缓存逻辑*/
            try{
                if(isAdded()) {
                    HashMap<String, List<String>> dataMap =new HashMap<>();
                    List<String> subTypeList=new ArrayList<>();
                    if(TextUtils.equals(getArguments().getString("enter"),"junior"))
                        subTypeList.add("junior");
                    dataMap.put("db_user_answer",mUserAnswerList);
                    dataMap.put("db_corr_answer",mCorrAnswerList);
                    dataMap.put("db_is_right",mIsRightList);
                    dataMap.put("subType",subTypeList);
                    //暂时只传了kind即enter
                    if (from.equals("answer_sheet")) {
                        // Answer-sheet mode uses currentpager, not position.
                        sentenceItemFragment= sentenceItemFragment.getInstance(currentpager, totalCount, data, index,"",null);
                    } else if (enter != null && enter.equals("reform_errors")) {
                        // Once i passes the end of mErrorNumber, no new page is made; the blank
                        // count is the total and the fragment index is 0.
                        if (i < mErrorNumber.size()) {
                            int j = mErrorNumber.get(i);
                            sentenceItemFragment = sentenceItemFragment.getInstance(j, optionData.size(), data, 0, "", null);
                            i++;
                        }
                    } else if (enter != null && enter.equals("check_answer")) {
                        // From result the stored answers go along with look_answer; in task mode
                        // the page gets none.
                        if (TextUtils.equals(from, "result") && TextUtils.equals(enter, "check_answer")){
                            sentenceItemFragment= sentenceItemFragment.getInstance(currentpager, optionData.size(), data, 0, "look_answer",dataMap);
                        }else sentenceItemFragment = sentenceItemFragment.getInstance(currentpager, optionData.size(), data, 0, "",null);
                    } else if (from.equals("question_bank") || TextUtils.equals(enter, "look_answer") || TextUtils.equals(enter, "all_analysis") || TextUtils.equals(enter, "errors_analysis")) {
                        // Outside result mode this rewrites the fragment's enter, which later mode
                        // checks, getCount and getType then see; from question_bank it becomes
                        // "question_bank", else "collect" when the preference says so.
                        if (!TextUtils.equals(from, "result")) {
                            if (from.equals("question_bank")) {
                                enter = "question_bank";
                            } else if (TextUtils.equals(questionBankType, "collect")) {
                                enter = "collect";
                            }
                        }
                        if (TextUtils.equals(enter, "errors_analysis")) {
                            // Position p maps to the p-th wrong blank; e.g. flags
                            // "true|false|false" give pages for blanks 1 and 2.
                            if (position < mNewErrorNumber.size()) {
                                int j = mNewErrorNumber.get(position);
                                sentenceItemFragment = sentenceItemFragment.getInstance(j, totalCount, data, index, enter,dataMap);
                            }
                        } else {
                            sentenceItemFragment = sentenceItemFragment.getInstance(position, totalCount, data, index, enter, dataMap);
                        }


                    } else {
                        sentenceItemFragment = sentenceItemFragment.getInstance(position, optionData.size(), data, 0, "",null);

                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            return sentenceItemFragment;
        }
        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged re-create every page instead of keeping old
            // ones.
            return POSITION_NONE;
        }
        @Override
        public int getCount() {
            int num;
            // errors_analysis pages only the wrong blanks; every other mode pages all blanks.
            if (TextUtils.equals(enter, "errors_analysis")) {
                num=mNewErrorNumber.size();
            }else  num=optionData.size();
            return num;
        }
    }

}
