/*
 * Shows a reading question that has several multiple-choice sub-questions, one page per
 * sub-question in a ViewPager of child ChooseItemFragments, and saves the learner's answers.
 * Arguments from newInstance are parsed in onCreate into a list of sub-questions, each a list of
 * choice texts. Stored answers are loaded from DataProvider in init and turned into one
 * ResultModel per sub-question. The view is rebuilt each time the fragment becomes visible or an
 * EventShowFragment of type 13 arrives. Choices come back as EventUpdateWXChoose on RxBus, and
 * answers are saved through the static SaveDataCallBack as '|'-joined strings.
 */
package com.zalrilio.testbank.question.fragment.multiScreen;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.zalrilio.testbank.R;
import com.zalrilio.testbank.config.RequestAddress;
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

/**
 * 阅读选择题的Fragment
 */
public class ReadSelectFragment extends BaseMultiScreenFragment {
    private static final String FRAGMENT_INDEX = "fragment_index";
    /**
     * Choice letters by position: choice j of every sub-question gets cats[j], so only the first
     * four positions have a letter.
     */
    String[] cats = {"A", "B", "C", "D"};

    private QuestionsObject data;
    private ReadChoosePagerAdapter pagerAdapter;
    private Subscription subscribe;
    private Subscription subscription;
    private Context context;
    private DataProvider dataProvider;
    String questionBankType;
    /**
     * Rows read from the database in init or setUserVisibleHint; getData4DB reads one row of it by
     * position.
     */
    List<TaskDetailsEntity> alreadlist;
    private SharedPreferences sp;
    /**
     * Position of this fragment among its siblings, from the arguments. gotoNextPager reports it
     * as fragmentType, and it is passed on to the child pages.
     */
    private int index = -1;
    /**
     * True only while the page is visible to the user (see setUserVisibleHint). init, the
     * EventUpdateWXChoose handler, onPageSelected and event 109 do nothing or skip saving while it
     * is false.
     */
    private boolean isSaveData = false;

    String mDbUserAnswer, mDbCorrAnswer, mDbIsRight;
    /**
     * The stored user answers, correct answers and right/wrong flags, split by '|' with one entry
     * per sub-question and in the same order.
     */
    private List<String> mUserAnswerList, mCorrAnswerList, mIsRightList;
    /**
     * One entry per sub-question, each holding that sub-question's choice texts, built in onCreate
     * from data.options.
     */
    private List<List<String>>  optionsData;
    /**
     * mErrorNumber comes from the arguments and lists the sub-question positions to redo.
     * mNewErrorNumber is rebuilt by getData4DB from the stored flags.
     */
    private ArrayList<Integer> mErrorNumber, mNewErrorNumber;
    private String unit, part, from, taskId, enter;

    private int totalCount;
    private int currentpager;
    private ArrayList<ResultModel> resultModelList;
    /**
     * Swipe direction set by pageListener while the user drags. setResultModel uses it to pick
     * which sub-question to save when no pending choice exists.
     */
    private boolean left = false, right = false;
    private boolean isScrolling = false;
    private int lastValue = -1;
    ChooseItemFragment chooseItemFragment;
    /**
     * Copy of the last EventUpdateWXChoose, kept so a later page change, event 109 or
     * FragmentEvent 11 can still save it.
     */
    EventUpdateWXChoose mEventUpdateWXChoose;
    /**
     * After onCreate this holds the choices of the last sub-question parsed. initViewPager uses
     * its size as the choice count for every sub-question.
     */
    List<String> optionData;
    List<String> options;
    String mOption;
    /**
     * Two-step state of the commit button. When false, the next click reveals whether the answer
     * is right. When true, the next click saves the answer and moves on. It is reset whenever a
     * new choice arrives.
     */
    private boolean isComment;

    /**
     * Static, so each newInstance call replaces the callback for every instance of this fragment.
     * sendResultToActivity calls it.
     */
    public static SaveDataCallBack mCallback;
    /**
     * Packs every argument into the Bundle that onCreate and getItem read back by the same keys.
     * The callback is not put in the Bundle; it is stored in the static field.
     */
    public static ReadSelectFragment newInstance(final int index,
                                                 final QuestionsObject questionsObject, final String unit,
                                                 final String part, final String from,final String taskId,
                                                 final int totalCount,final int currentpager,
                                                 final ArrayList<Integer> error_number,
                                                 final String enter, String type, SaveDataCallBack callback) {
        final ReadSelectFragment fragment = new ReadSelectFragment();
        try {
            mCallback = callback;
            final Bundle bundle = new Bundle();
            bundle.putInt(FRAGMENT_INDEX, index);
            bundle.putSerializable("questionsObject", questionsObject);
            bundle.putString("unit",unit);
            bundle.putString("part",part);
            bundle.putString("from",from);
            bundle.putString("taskId",taskId);
            bundle.putInt("totalCount",totalCount);
            bundle.putInt("currentpager",currentpager);
            bundle.putIntegerArrayList("error_number",error_number);
            bundle.putString("enter",enter);
            bundle.putString("type",type);
            fragment.setArguments(bundle);
        }catch (Exception e){
            e.printStackTrace();
        }
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Removes the key the support library uses for saved fragment state, if present, before
        // the bundle is kept. super is not called.
        if(outState != null){
            String FRAGMENTS_TAG = "android:support:fragments";
            outState.remove(FRAGMENTS_TAG);
        }
    }



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Read before super.onCreate so the context is set for the SharedPreferences lookup below.
        context = getActivity();
        super.onCreate(savedInstanceState);
        try {
            // Subscriptions start here, before the arguments are read, and stay until onDestroy.
            registerObserver();
            final Bundle bundle = getArguments();
            if(bundle != null){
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

            mOption = data.options;

            // ';' separates sub-questions and '|' separates choices. For example "a|b|c|d;e|f|g|h"
            // gives two sub-questions with four choices each.
            options = Arrays.asList(StringUtils.split(mOption, ";"));
            optionsData = new ArrayList<List<String>>();

            for (int i = 0; i< options.size(); i ++){
                optionData = Arrays.asList(StringUtils.split(options.get(i), "|"));
                optionsData.add(optionData);
            }


            sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
            dataProvider = DataProvider.getInstance();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Splits row index of alreadlist into the three per-sub-question lists and collects the
     * positions whose flag is "false". For example, flags "true|false|false" give mNewErrorNumber
     * [1, 2]. Callers check alreadlist for null, and in the question_bank branch also check its
     * size, before calling.
     */
    public void getData4DB(int index){
        mDbUserAnswer = alreadlist.get(index).user_answer;
        mUserAnswerList = Arrays.asList(StringUtils.split(mDbUserAnswer, "|"));
        mDbCorrAnswer = alreadlist.get(index).right_answer;
        mCorrAnswerList = Arrays.asList(StringUtils.split(mDbCorrAnswer, "|"));
        mDbIsRight = alreadlist.get(index).isRight;
        mIsRightList = Arrays.asList(StringUtils.split(mDbIsRight, "|"));
        mNewErrorNumber = new ArrayList<>();
        for (int i = 0; i < mIsRightList.size(); i ++){
            if (TextUtils.equals(mIsRightList.get(i), "false")){
                mNewErrorNumber.add(i);
            }
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        init();
    }

    @Override
    public void onResume() {
        super.onResume();
        init();
    }

    /**
     * Rebuilds the page from stored data. It runs from onStart, onResume, setUserVisibleHint and
     * EventShowFragment type 13, so it must cope with being repeated. The order is: load rows,
     * seed the results, pick the pager, set the commit button, then build the adapter.
     */
    private void init() {
        try{
            if(isAdded() == false){
                return;
            }

            // Stops the rebuild on onStart/onResume until setUserVisibleHint has marked the page
            // visible.
            if(isSaveData == false){
                return;
            }
            // A fresh list is made on each run, so the size check below always passes and the
            // results are reseeded from the stored answers every time.
            resultModelList = new ArrayList<>();
            if (from.equals("task") || (from.equals("result") &&
                    (TextUtils.equals(enter, "reform_errors") || TextUtils.equals(enter, "check_answer")))){
                alreadlist = dataProvider.getTaskDetailsDataByPart(taskId, unit,part, String.valueOf(data.subType), true);
                if (alreadlist != null){
                    getData4DB(0);
                }

            }else if (from.equals("question_bank") || (from.equals("result") && (TextUtils.equals(enter, "look_answer")
                    || TextUtils.equals(enter, "errors_analysis") || TextUtils.equals(enter, "all_analysis") || TextUtils.equals(enter, "recom_data")))){
                questionBankType = sp.getString("questionBankType", "");
                String type = getArguments().getString("type");
                // 获取DB中question_bank列表的数据
                if (!TextUtils.isEmpty(type) && TextUtils.equals(type, "collect")){
                    alreadlist =  dataProvider.getCollectData();
                }else {
                    alreadlist = dataProvider.getQuestionData(taskId, "", "", "", false);
                }
                if ( alreadlist != null && alreadlist.size() > data.index){
                    getData4DB(data.index);
                }
            }

            // 用已保存的答案初始化每个小题的结果
            if (resultModelList.size() == 0) {
                for (int i = 0; i < options.size(); i++) {
                    ResultModel resultModel = new ResultModel();
                    resultModel.index = i + 1;
                    // Only sub-questions with a stored answer get "true"/"false". The rest get
                    // userAnswer "null" and isAnswer "0", which the join methods write out as they
                    // are.
                    if (mUserAnswerList != null  && mUserAnswerList.size() != 0 && mUserAnswerList.size() > i) {
                        resultModel.userAnswer = mUserAnswerList.get(i);
                        if (TextUtils.equals(mUserAnswerList.get(i), mCorrAnswerList.get(i))) {
                            resultModel.isAnswer = "true";
                        } else {
                            resultModel.isAnswer = "false";
                        }
                    }else {
                        resultModel.userAnswer = "null";
                        resultModel.isAnswer = "0";
                    }
                    resultModelList.add(resultModel);
                }
            }
            isComment = false;

            // Question sub-type "60" and any picture that Utils.hasImage accepts both switch the
            // text view to the picture loaded from the resource address.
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

            // 主要是针对显示ViewPager还是显示ViewPagerNoSrcoll而言
            if (from.equals("question_bank") || from.equals("answer_sheet") || from.equals("result") &&
                    (TextUtils.equals(enter, "look_answer") || TextUtils.equals(enter, "all_analysis") || TextUtils.equals(enter, "errors_analysis") ||
                            TextUtils.equals(enter, "check_analysis") || TextUtils.equals(enter, "recom_data"))) {
                mViewPager.setVisibility(View.VISIBLE);
                mViewPagerNoScroll.setVisibility(View.GONE);
            }else if (from.equals("task")){
                mViewPagerNoScroll.setVisibility(View.VISIBLE);
                mViewPager.setVisibility(View.GONE);
            }else if (from.equals("result") && (TextUtils.equals(enter, "check_answer") || TextUtils.equals(enter, "reform_errors"))) {
                mViewPagerNoScroll.setVisibility(View.VISIBLE);
                mViewPager.setVisibility(View.GONE);
            }

            mCommit.setText("提交");
            // The "result" test is grouped with look_answer only. So enter all_analysis,
            // errors_analysis or recom_data hides the commit button whatever from is.
            if ("question_bank".equals(from) || "answer_sheet".equals(from) || ("result".equals(from) &&
                    TextUtils.equals(enter, "look_answer")) || TextUtils.equals(enter, "all_analysis") || TextUtils.equals(enter, "errors_analysis")
                            || TextUtils.equals(enter, "recom_data")){
                mCommit.setVisibility(View.GONE);
            }else {
                mCommit.setVisibility(View.VISIBLE);
            }

            initViewPager(optionsData.size());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    // --comment: 初始化加载数据
    public void initViewPager(int size) {
        // Builds one ChooseItemParent per sub-question and attaches a new adapter to whichever
        // pager init made visible. size is the number of sub-questions.
        try {
            if (isAdded()) {
                List<ChooseItemParent> list = new ArrayList<ChooseItemParent>();
                for (int i = 0; i < size; i++) {
                    ChooseItemParent cip = new ChooseItemParent();
                    cip.index = i;
                    ArrayList<ChooseItem> cil = new ArrayList<ChooseItem>();
                    // The choice count comes from optionData (the last sub-question's choices).
                    // Each choice is marked unchosen; stored answers reach the pages through the
                    // adapter's dataMap instead.
                    for (int j = 0; j < optionData.size(); j++) {
                        ChooseItem ci = new ChooseItem();
                        ci.cat_name = cats[j];
                        String mBody = optionsData.get(i).get(j).trim();
                        ci.body = mBody;
                        ci.index = j;
                        ci.total = optionsData.size();
                        ci.isChoosed = false;
                        cil.add(ci);
                    }
                    cip.list = cil;
                    list.add(cip);
                }
                // Restarts the cursor that getItem uses to give out mErrorNumber entries, since
                // each new adapter builds its pages again from the first one.
                i = 0;
                pagerAdapter = new ReadChoosePagerAdapter(getChildFragmentManager(), list);
                if (from.equals("question_bank") || from.equals("answer_sheet") || (from.equals("result") &&
                        (TextUtils.equals(enter, "look_answer") || TextUtils.equals(enter, "recom_data") || TextUtils.equals(enter, "errors_analysis")
                                || TextUtils.equals(enter, "all_analysis")))) {
                    // init runs many times, so the listener is removed before it is added, keeping
                    // exactly one registration.
                    mViewPager.removeOnPageChangeListener(pageListener);
                    mViewPager.addOnPageChangeListener(pageListener);

                    mViewPager.setAdapter(pagerAdapter);

                    // currentpager comes from the arguments or from an EventShowFragment, so the
                    // pager opens on the sub-question asked for.
                    mViewPager.setCurrentItem(currentpager);

                    mViewPager.setOffscreenPageLimit(3);
                }else if (from.equals("task") || from.equals("result")){
                    mViewPagerNoScroll.setAdapter(pagerAdapter);
                    mViewPagerNoScroll.setOffscreenPageLimit(0);
                    // Review mode: the commit button becomes "下一题" and each step posts the stored
                    // answer of the page being shown. ++currentpager changes the field itself.
                    // With 3 sub-questions, a click on page 2 gives 3, which is not below 3, so
                    // the next question is requested.
                    if (enter != null && TextUtils.equals(enter, "check_answer")) {
                        orderObserver(currentpager);
                        mCommit.setBackgroundResource(R.color.select_blue_color);
                        mCommit.setText("下一题");
                        mCommit.setTextColor(Color.WHITE);
                        mCommit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                int nextpager = ++currentpager;
                                if (nextpager < optionsData.size()) {
                                    mViewPagerNoScroll.setCurrentItem(nextpager);
                                    orderObserver(nextpager);
                                }else {
                                    gotoNextPager(false, true);
                                }
                            }
                        });
                    }else {
                        mViewPagerNoScroll.setCurrentItem(currentpager);
                    }
                }else if (TextUtils.equals(enter, "look_answer")){
                    mViewPager.setAdapter(pagerAdapter);
                    orderObserver(currentpager);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the stored user answer, correct answer and flag of one sub-question on RxBus as an
     * EventRefreshWXChoose. It indexes the stored lists directly, so they must already be loaded
     * and have an entry at currentpager.
     */
    private void orderObserver(int currentpager) {
        String user_answer = mUserAnswerList.get(currentpager);
        String corr_answer =  mCorrAnswerList.get(currentpager);
        // Boolean.parseBoolean gives true only for "true" (ignoring case), so "0" or null count as
        // wrong.
        boolean isRight = Boolean.parseBoolean(mIsRightList.get(currentpager));
        EventRefreshWXChoose eventRefreshWXChoose = new EventRefreshWXChoose(currentpager, user_answer, corr_answer, isRight);
        RxBus.getDefault().post(eventRefreshWXChoose);
    }

    /**
     * Called by the parent pager when this page becomes visible or hidden. It turns saving and
     * rebuilding on or off through isSaveData.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        try {
            if (getUserVisibleHint()) {
                // These locals hide the fields of the same names and are read fresh from the
                // arguments. Only dataProvider and alreadlist are written back to fields here.
                String from = getArguments().getString("from");
                String enter = getArguments().getString("enter");
                String taskId = getArguments().getString("taskId");
                QuestionsObject data = (QuestionsObject) getArguments().getSerializable("questionsObject");
                if (TextUtils.equals(from, "question_bank") || (TextUtils.equals(from, "result")
                        && TextUtils.equals(enter, "recom_data"))) {
                    dataProvider = DataProvider.getInstance();
                    // 获取DB中question_bank列表的数据
                    alreadlist = dataProvider.getQuestionData(taskId, "", "", "", false);

                    if (alreadlist != null && alreadlist.size() > data.index) {
                        getData4DB(data.index);
                    }
                }
                // Must be set before init, which returns at once while isSaveData is false.
                isSaveData = true;
                init();
            } else {
                // Once hidden, pending choices are no longer saved by page changes or events 109.
                isSaveData = false;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Guards against a second registration, since EventBus throws if the same subscriber registers
     * twice. Each RxBus subscription is made only when its field is still null.
     */
    private void registerObserver() {
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        if (subscribe == null){
            subscribe = RxBus.getDefault().toObserverable(EventShowFragment.class)
                    .subscribe(new Action1<EventShowFragment>(){
                        @Override
                        public void call(EventShowFragment eventUpdateCurrentItem) {
                            try {
                                // Type 13 asks this fragment to jump to a given sub-question,
                                // which init applies by rebuilding the pager at currentpager.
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
        if (subscription == null){
            subscription = RxBus.getDefault().toObserverable(EventUpdateWXChoose.class)
                    .subscribe(new Action1<EventUpdateWXChoose>() {
                        @Override
                        public void call(final EventUpdateWXChoose eventUpdateChoose) {
                            try{
                                if(isAdded()==false || !isSaveData){
                                    return;
                                }

                                // Kept as a separate copy because setResultModel marks a saved
                                // event by setting its body to "null".
                                mEventUpdateWXChoose = new EventUpdateWXChoose(eventUpdateChoose.index, eventUpdateChoose.isChoosed, eventUpdateChoose.body,
                                        eventUpdateChoose.correctStr, eventUpdateChoose.isTrue);

                                // Only a selection arms the commit button; a deselection leaves it
                                // as it was.
                                if (eventUpdateChoose.isChoosed) {
                                    final String body = eventUpdateChoose.body;
                                    final Boolean result = Boolean.valueOf(mEventUpdateWXChoose.isTrue);

                                    // Not the last sub-question: first click reveals, second click
                                    // saves and moves to the next page, or to the next question
                                    // when this is the last error being redone.
                                    if (eventUpdateChoose.index +1 < pagerAdapter.getCount()){
                                        mCommit.setBackgroundResource(R.color.select_blue_color);
                                        isComment = false;
                                        mCommit.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // A body of "null" means this choice was already
                                                // saved, so further clicks do nothing.
                                                if (!TextUtils.equals(eventUpdateChoose.body, "null")){
                                                    if (isComment) {
                                                        setResultModel(eventUpdateChoose);
                                                        sendResultToActivity();

                                                        // When the sub-question just saved is the last entry
                                                        // of mErrorNumber, the redo run is over. For
                                                        // example, with mErrorNumber [0, 2] and index 2, the
                                                        // next question is requested instead of page 3.
                                                        if (mErrorNumber != null && mErrorNumber.get(mErrorNumber.size() -1 ) == eventUpdateChoose.index){
                                                            gotoNextPager(false, true);
                                                        }else {
                                                            mCommit.setBackgroundResource(R.color.gray);
                                                            mViewPagerNoScroll.setCurrentItem(eventUpdateChoose.index + 1);
                                                            mCommit.setText("提交");
                                                        }
                                                    }else {
                                                        // First click: posts the chosen body as
                                                        // EventCorrect, changes the label and plays the
                                                        // right/wrong sound. Nothing is saved yet.
                                                        isComment = true;
                                                        commentAndJudge(body);
                                                        mCommit.setText("下一题");
                                                        mediaUtils.sounds(context, result);
                                                    }
                                                }
                                            }
                                        });
                                    }else if (eventUpdateChoose.index + 1 == pagerAdapter.getCount()) {
                                        // Last sub-question: the second click saves and always
                                        // moves on to the next question.
                                        isComment = false;
                                        mCommit.setBackgroundResource(R.color.select_blue_color);
                                        mCommit.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if (isComment) {
                                                    setResultModel(eventUpdateChoose);
                                                    sendResultToActivity();
                                                    gotoNextPager(false, true);
                                                }else {
                                                    isComment = true;
                                                    commentAndJudge(body);
                                                    mCommit.setText("下一题");
                                                    mediaUtils.sounds(context, result);
                                                }
                                            }
                                        });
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
     * Writes one sub-question's result into resultModelList at slot index - 1. With a pending
     * choice the result comes from the event; for example, event index 2 gives model index 3 and
     * slot 2.
     */
    public void setResultModel(EventUpdateWXChoose eventUpdateChoose) {
        ResultModel resultModel = new ResultModel();
        // After saving, the event's body is set to "null", so a later call with the same event
        // takes the else branch and does not record the choice again.
        if (eventUpdateChoose != null && !TextUtils.equals(eventUpdateChoose.body, "null")) {
            resultModel.index = eventUpdateChoose.index+1;
            if (!Boolean.valueOf(eventUpdateChoose.isTrue)) {
                resultModel.isAnswer = "false";
            } else {
                resultModel.isAnswer = "true";
            }
            resultModel.userAnswer = eventUpdateChoose.body;
            resultModel.correctAnswer = eventUpdateChoose.correctStr;
            //防止重复add值，所以赋值"null"
            eventUpdateChoose.body = "null";
        }else{
            // Without a pending choice, the 1-based index comes from the swipe direction: the
            // current item + 2 for right, the current item for left. If neither flag is set, the
            // index keeps the value a new ResultModel gives it.
            if (right){
                resultModel.index=mViewPager.getCurrentItem()+2;
            }else if (left){
                resultModel.index=mViewPager.getCurrentItem();
            }

            // Copies the seeded entry with the same index, so the slot is rewritten with its own
            // values.
            if (resultModelList != null && resultModelList.size() >= mViewPager.getCurrentItem()){
                for (int i =0; i < resultModelList.size(); i++){
                    if (resultModel.index == resultModelList.get(i).index) {
                        resultModel.index = resultModelList.get(i).index;
                        resultModel.isAnswer = resultModelList.get(i).isAnswer;
                        resultModel.userAnswer = resultModelList.get(i).userAnswer;
                    }
                }
            } else if (mUserAnswerList != null && mUserAnswerList.size() > resultModel.index) {
                resultModel.userAnswer = mUserAnswerList.get(resultModel.index);
            }

        }
        // 加到全局结果里
        if (resultModel.index != 0) {
            // An index of 0 means no sub-question could be worked out, and nothing is written.
            resultModelList.set(resultModel.index - 1, resultModel);
        }
    }

    /**
     * Posts the chosen body on RxBus as an EventCorrect; no answer is stored here.
     */
    public void commentAndJudge(final String body) {
        EventCorrect eventCorrect = new EventCorrect(body);
        RxBus.getDefault().post(eventCorrect);
    }

    /**
     * Posts a FragmentEvent of type 1 on EventBus that carries this fragment's position. This
     * class ignores type 1 in its own FragmentEvent handler.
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
     * 说明: 任务执行到每做完一个题的时候，把所有的UserAnswer汇拢一下
     * @return
     */
    public String getUserChoose() {
        String str;
        // In reform_errors mode only the redone sub-questions are in resultModelList, so they are
        // written over the stored answers. For example, stored "A|B|C" and a result with index 2
        // and answer "D" give "A|D|C". The list from Arrays.asList allows set but not add.
        if (TextUtils.equals(enter, "reform_errors")){
            List<String> user_answer_list = Arrays.asList(StringUtils.split(mDbUserAnswer, "|"));
            int index;
            String new_user_answer;
            for (int i = 0; i < resultModelList.size(); i++){
                index = resultModelList.get(i).index;
                new_user_answer = resultModelList.get(i).userAnswer;
                user_answer_list.set(index -1, new_user_answer);
            }
            str = StringUtils.join(user_answer_list.toArray(), "|");
        }else {
            // Otherwise the answers are joined in list order, one per sub-question, with "null"
            // where nothing was answered.
            List<String> userAnswerList = new ArrayList<String>();
            for (int i = 0; i < resultModelList.size(); i++) {
                userAnswerList.add(resultModelList.get(i).userAnswer);
            }
            str = StringUtils.join(userAnswerList.toArray(), "|");
        }
        return str;
    }

    /**
     *  说明: isRight标记的是每做完一个题目就汇集一次，使得每个题对或错都有记录
     *  使用 | 来join list的
     * @return string from list
     */
    public String isRight4PerQuestion() {
        String s;
        // Builds the '|'-joined right/wrong string in the same way as getUserChoose. In
        // reform_errors mode redone entries overwrite the stored flags after passing through
        // parseBoolean, so "0" becomes "false".
        if (TextUtils.equals(enter, "reform_errors")) {

            if (mDbIsRight != null) {
                List<String> is_right_list = Arrays.asList(StringUtils.split(mDbIsRight, "|"));
                int index;
                boolean new_is_answer;

                for (int i = 0; i < resultModelList.size(); i++) {
                    index = resultModelList.get(i).index;
                    new_is_answer = Boolean.parseBoolean(resultModelList.get(i).isAnswer);
                    is_right_list.set(index - 1, String.valueOf(new_is_answer));
                }
                s = StringUtils.join(is_right_list.toArray(), "|");
            } else {
                // With no stored flags, the values are joined as they are, so "0" stays "0" here.
                s = getIsRight(resultModelList);
            }
        } else {
            s = getIsRight(resultModelList);
        }
        return s;
    }

    /**
     * Joins isAnswer of every result in order. For example, "true", "0", "false" give
     * "true|0|false".
     */
    private String getIsRight(ArrayList<ResultModel> resultModelList) {
        String str;
        List<String> isRightList = new ArrayList<String>();
        for (int i = 0; i < resultModelList.size(); i++) {
            isRightList.add(resultModelList.get(i).isAnswer);
        }
        str = StringUtils.join(isRightList.toArray(), "|");
        return str;
    }

    /**
     * Saves the whole question, with all sub-question answers and flags, through the static
     * callback. This happens only for the listed from/enter values.
     */
    protected void sendResultToActivity() {
        // && binds tighter than ||, so the enter values only matter when from is "result".
        if (TextUtils.equals(from, "task") || TextUtils.equals(from, "study")
                || TextUtils.equals(from, "result") && (enter.equals("reform_errors") || TextUtils.equals(enter, "recom_data"))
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
            task.userId = sp.getString("userId", "");
            // The number of sub-questions is saved as indexs.
            task.indexs = String.valueOf(optionsData.size());
            task.levelId = data.subType;
            mCallback.onSave(task,true);
        }
    }

    @Override
    public QuestionsObject getQuestionsData() {
        return data;
    }
    @Override
    public String getType() {
        return enter;
    }


    /**
     * Answers only ActivityEvents aimed at the question just before or just after this one,
     * matched through data.index.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ActivityEvent event) {
        if (data.index - 1 == event.fragmentType || data.index + 1 == event.fragmentType) {
            switch (event.eventType) {
                case 109:
                    if ((TextUtils.equals(from, "question_bank") || TextUtils.equals(enter, "recom_data")) && isSaveData) {
                        setResultModel(mEventUpdateWXChoose);
                        sendResultToActivity();
                        // Cleared after saving, so another 109 does not save again until the page
                        // is shown again.
                        isSaveData = false;
                    }
                    break;
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Ends both RxBus subscriptions and the EventBus registration, so no events reach this
     * fragment after it is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        isSaveData = false;
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        if (subscribe != null && !subscribe.isUnsubscribed()) {
            subscribe.unsubscribe();
        }
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FragmentEvent event) {
        // Type 11 saves the pending choice in question_bank and recommended-data modes, in the
        // same way as a page change does.
        if (event.eventType == 11) {
            if (TextUtils.equals(from, "question_bank") || (TextUtils.equals(from, "result")
                    && TextUtils.equals(enter, "recom_data"))) {
                setResultModel(mEventUpdateWXChoose);
                sendResultToActivity();
            }
        }
    }

    /**
     * Makes one ChooseItemFragment per sub-question. In errors_analysis mode it makes pages only
     * for the wrong sub-questions.
     */
    class ReadChoosePagerAdapter extends FragmentStatePagerAdapter {
        private List<ChooseItemParent> list;
        /**
         * Filled only in errors_analysis mode, from mNewErrorNumber, which getData4DB must have
         * built before this constructor runs.
         */
        private List<ChooseItemParent> errors_list = new ArrayList<>();

        public ReadChoosePagerAdapter(FragmentManager fm, List<ChooseItemParent> list) {
            super(fm);
            this.list = list;
            if (TextUtils.equals(enter, "errors_analysis")){
                for (int i = 0; i < mNewErrorNumber.size(); i++){
                    errors_list.add(list.get(mNewErrorNumber.get(i)));
                }
            }

        }

        /**
         * Builds the page for one position and passes the stored answers to it through dataMap.
         * The branch order matters: answer_sheet, then reform_errors, then check_answer, then
         * task, then the browse modes, then a default.
         */
        @Override
        public Fragment getItem(int position) {
            try {
                HashMap<String, List<String>> dataMap = new HashMap<>();
                List<String> mUserAnswerList1;
                List<String> subType = new ArrayList<>();
                String subType1 = getArguments().getString("enter");

                if (TextUtils.equals(subType1, "junior")){
                    subType.add("junior");
                }
                mUserAnswerList1 = mUserAnswerList;

                dataMap.put("db_user_answer", mUserAnswerList1);

                dataMap.put("db_corr_answer", mCorrAnswerList);
                dataMap.put("db_is_right", mIsRightList);
                dataMap.put("subType", subType);

                // This changes the fragment's own enter field, not just a local copy, so later
                // calls to getType, getCount and the branches below see "question_bank" or
                // "collect".
                if (!TextUtils.equals(from, "result")) {
                    if (from.equals("question_bank")) {
                        enter = "question_bank";
                    } else if (TextUtils.equals(questionBankType, "collect")){
                        enter = "collect";
                    }
                }

                // questionBankType is read again only after the check above, so that check uses
                // the value from an earlier read.
                sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
                questionBankType = sp.getString("questionBankType", "");
                // Answer-sheet pages get totalCount and this fragment's position, where task pages
                // get the sub-question count and 0.
                if (from.equals("answer_sheet")) {
                    chooseItemFragment = ChooseItemFragment.getInstance(
                            (ArrayList<ChooseItem>) list.get(position).list, list.get(position).index, totalCount, data, "read_choose", index, "",  dataMap);
                }else if (TextUtils.equals(enter, "reform_errors")){
                    // Pages are built in call order, not by position. Each call takes the next
                    // mErrorNumber entry through the field i, which initViewPager resets for each
                    // new adapter.
                    if (i < mErrorNumber.size()) {
                        int j = mErrorNumber.get(i);
                        chooseItemFragment = ChooseItemFragment.getInstance(
                                (ArrayList<ChooseItem>) list.get(j).list, j, optionsData.size(), data, "read_choose", 0, "", dataMap);
                        i++;
                    }
                }else if (enter != null && TextUtils.equals(enter, "check_answer")) {
                    // In check_answer mode each page shows the sub-question at its own position.
                    chooseItemFragment = ChooseItemFragment.getInstance(
                            (ArrayList<ChooseItem>) list.get(position).list, position, optionsData.size(), data, "read_choose", 0, "", dataMap);
                }else if (from.equals("task")){
                    chooseItemFragment = ChooseItemFragment.getInstance(
                            (ArrayList<ChooseItem>)list.get(position).list, list.get(position).index, optionsData.size(), data, "read_choose", 0, "", dataMap);
                }else if (from.equals("question_bank") || TextUtils.equals(enter, "recom_data") || TextUtils.equals(questionBankType, "collect")
                        || TextUtils.equals(enter, "look_answer") || TextUtils.equals(enter, "errors_analysis") || TextUtils.equals(enter, "all_analysis")){
                    // Here position counts only the wrong sub-questions, so errors_list maps it
                    // back to the real sub-question.
                    if (TextUtils.equals(enter, "errors_analysis")) {
                        chooseItemFragment = ChooseItemFragment.getInstance(
                                (ArrayList<ChooseItem>) errors_list.get(position).list, errors_list.get(position).index, totalCount, data, "read_choose", index, enter, dataMap);
                    } else {
                        chooseItemFragment = ChooseItemFragment.getInstance(
                                (ArrayList<ChooseItem>) list.get(position).list, list.get(position).index, totalCount, data, "read_choose", index, enter, dataMap);
                    }
                }else {
                    chooseItemFragment = ChooseItemFragment.getInstance(
                            (ArrayList<ChooseItem>) list.get(position).list, list.get(position).index, totalCount, data, "read_choose", index, "",  dataMap);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            // Returns the shared field. If no branch assigned it, for example once the redo cursor
            // is past mErrorNumber, the page made last is returned again.
            return chooseItemFragment;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and rebuild every page whenever
            // notifyDataSetChanged is called.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            // Must agree with getItem: errors_analysis counts only the wrong sub-questions.
            int num;
            if (TextUtils.equals(enter, "errors_analysis")){
                num = mNewErrorNumber.size();
            }else {
                num = list.size();
            }
            return num;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // Stores the page being shown in the same field getItem writes to, so
            // getCurrentFragment returns whichever of the two set it last.
            chooseItemFragment = (ChooseItemFragment) object;
            super.setPrimaryItem(container, position, object);
        }

        public ChooseItemFragment getCurrentFragment() {
            return chooseItemFragment;
        }


    }

    /**
     * Records the swipe direction for setResultModel and saves the pending choice when the page
     * changes.
     */
    public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
            // 1 is ViewPager.SCROLL_STATE_DRAGGING, so direction is tracked only while a finger
            // drags.
            if (state == 1) {
                isScrolling = true;
            } else {
                isScrolling = false;
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (isScrolling) {
                // A smaller pixel offset than last time sets right, a larger one sets left. For
                // example, going from 300 to 250 sets right.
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
            lastValue = positionOffsetPixels;
        }

        @Override
        public void onPageSelected(int position) {
            try {
                // Leaving a page saves its pending choice in question_bank or recommended-data
                // modes, but only while this question is visible.
                if ((TextUtils.equals(from, "question_bank") || TextUtils.equals(enter, "recom_data")) && isSaveData) {
                    setResultModel(mEventUpdateWXChoose);
                    sendResultToActivity();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };
    /**
     * Cursor for reform_errors pages: getItem takes entry i of mErrorNumber and moves it on, and
     * initViewPager resets it.
     */
    int i = 0;

}
