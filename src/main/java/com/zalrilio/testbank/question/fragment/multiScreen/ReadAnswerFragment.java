/*
 * Shows one multi-part question as a pager of AnswerItemFragment pages, one per ";"-separated item
 * in data.ss, and records and saves the user's answer for each item. The "from" and "enter"
 * arguments pick the stored records to load, which of two pagers is shown, whether the commit
 * button appears and how each page is built. Stored answers arrive as delimited strings from
 * DataProvider, are split into per-item lists and are turned into ResultModel entries with 1-based
 * indexes. Selections come in as EventUpdateWXChoose on RxBus; the commit button first posts
 * EventCorrect to judge, and on the next press records the result, saves through the static
 * callback and moves on. Subscriptions made in onCreate are released in onDestroy, and init runs
 * again on every onStart.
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

public class ReadAnswerFragment extends BaseMultiScreenFragment {

    /**
     * Recreated on every initViewPager call; its count decides whether a selection is on the last
     * item.
     */
    private ReadTKPagerAdapter pagerAdapter = null;
    /**
     * One entry per item of optionData, rebuilt by init; setResultModel writes into it at position
     * index - 1, so it must already be filled to that length.
     */
    private ArrayList<ResultModel> resultModelList;
    /**
     * Holds the fragment most recently built by getItem, and getItem returns this field.
     */
    AnswerItemFragment tkItemFragment;

    private static final String FRAGMENT_INDEX = "fragment_index";
    /**
     * Page index from the arguments; sent as fragmentType by gotoNextPager and passed on to
     * AnswerItemFragment in some modes.
     */
    private int index = -1;

    private String unit;
    private String part;
    private String from;
    private String enter;
    private String taskId;
    private int totalCount;
    /**
     * Item to show first; the check_answer next button increments it, and an EventShowFragment of
     * type 13 overwrites it.
     */
    private int currentpager;
    /**
     * In reform_errors, getItem maps a pager position to the item position stored here, and the
     * last entry decides when answering leaves this question.
     */
    private ArrayList<Integer> mErrorNumber; // 错题索引集合
    /**
     * Filled by getData4DB with positions whose stored flag is "false"; in errors_analysis its
     * size is the page count.
     */
    private ArrayList<Integer> mNewErrorNumber; // 错题解析的新错题集合
    /**
     * True only while the fragment is user-visible; it gates selection handling and every save
     * path.
     */
    private boolean isSaveData = false;
    private QuestionsObject data;

    private DataProvider dataProvider;
    List<TaskDetailsEntity> alreadlist;
    /**
     * data.ss split on ";"; its size is the number of items, pages and ResultModel entries.
     */
    List<String> optionData;
    private Context context;
    private SharedPreferences sp;
    private static final int DELAY_LOAD = 50;
    String questionBankType;
    private Subscription subscription;
    private Subscription subscribe;
    /**
     * Set by pageListener from the drag direction; setResultModel uses them to work out an item
     * index when there is no pending selection.
     */
    private boolean left = false;
    private boolean right = false;

    // 解析
    private boolean isComment;
    private List<String> mUserAnswerList;
    private List<String> mCorrAnswerList;
    private List<String> mIsRightList;
    String mDbUserAnswer;
    String mDbCorrAnswer;
    String mDbIsRight;
    /**
     * Static, so the callback passed to the most recent newInstance call is the one every instance
     * saves through; it is not part of the arguments bundle.
     */
    public static SaveDataCallBack mCallback;

    /**
     * Copy of the latest selection. The page-change, ActivityEvent and FragmentEvent saves hand it
     * to setResultModel, which sets its body to "null" after recording it, so saving the same copy
     * again falls through to the lookup branch.
     */
    EventUpdateWXChoose mEventUpdateWXChoose1;

    /**
     * Every value except the callback travels in the arguments bundle; onCreate reads them back
     * under the same keys.
     */
    public static ReadAnswerFragment newInstance(int index, QuestionsObject data, String unit, String part,
                                                 String from, String ids, int totalCount, int currentpager,
                                                 ArrayList<Integer> ErrorNumberList, String enter, SaveDataCallBack saveDataCallBack) {
        mCallback = saveDataCallBack;
        Bundle bundle = new Bundle();
        bundle.putInt(FRAGMENT_INDEX, index);
        bundle.putSerializable("questionsObject", data);
        bundle.putString("unit", unit);
        bundle.putString("part", part);
        bundle.putString("from", from);
        bundle.putString("taskId", ids);
        bundle.putInt("totalCount", totalCount);
        bundle.putInt("currentpager", currentpager);
        bundle.putIntegerArrayList("error_number", ErrorNumberList);
        bundle.putString("enter", enter);
        ReadAnswerFragment fragment = new ReadAnswerFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Puts a fixed key and value into the saved state before the superclass writes its own
        // entries.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The context is taken before super.onCreate. Observers are registered before the
        // arguments are read, so they exist even if reading the arguments throws.
        context = getActivity();
        super.onCreate(savedInstanceState);
        try {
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

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        try {
            if (getUserVisibleHint()) {
                // Reads the arguments into locals that shadow the fields, instead of relying on
                // the values onCreate stored.
                String from = getArguments().getString("from");
                String enter = getArguments().getString("enter");
                String taskId = getArguments().getString("taskId");
                QuestionsObject data = (QuestionsObject) getArguments().getSerializable("questionsObject");
                // && binds tighter than ||, so the test is question_bank, or result together with
                // recom_data.
                if (TextUtils.equals(from, "question_bank") ||
                        TextUtils.equals(from, "result") && TextUtils.equals(enter, "recom_data")) {
                    dataProvider = DataProvider.getInstance();
                    alreadlist = dataProvider.getQuestionData(taskId, "", "", "", false);
                    // Reloads the records on every visible hint, but only parses them when there
                    // are more than data.index of them, because getData4DB reads position
                    // data.index.
                    if (alreadlist != null && alreadlist.size() > data.index) {
                        getData4DB(data.index);
                    }
                }
                isSaveData = true;
            } else {
                isSaveData = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Splits the chosen record into per-item lists: user answers and right/wrong flags on "|",
     * correct answers on ";". StringUtils.split merges adjacent separators, so an empty field
     * drops out and later items shift left. Example: isRight "true|false|false" gives
     * mNewErrorNumber [1, 2].
     */
    public void getData4DB(int index) {
        mDbUserAnswer = alreadlist.get(index).user_answer;
        mUserAnswerList = Arrays.asList(StringUtils.split(mDbUserAnswer, "|"));
        mDbCorrAnswer = alreadlist.get(index).right_answer;
        mCorrAnswerList = Arrays.asList(StringUtils.split(mDbCorrAnswer, ";"));
        mDbIsRight = alreadlist.get(index).isRight;
        mIsRightList = Arrays.asList(StringUtils.split(mDbIsRight, "|"));
        // 错题解析使用
        mNewErrorNumber = new ArrayList<>();
        for (int i = 0; i < mIsRightList.size(); i++) {
            if (TextUtils.equals(mIsRightList.get(i), "false")) {
                mNewErrorNumber.add(i);
            }
        }
    }

    /**
     * init runs on every start, so the adapter and the result list are rebuilt each time the
     * fragment comes back.
     */
    @Override
    public void onStart() {
        super.onStart();
        init();
    }


    private void init() {
        try {
            optionData = new ArrayList<>();
            // The ArrayList made on the line above is replaced straight away by this fixed-size
            // list.
            optionData = Arrays.asList(StringUtils.split(data.ss, ";"));
            sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
            dataProvider = DataProvider.getInstance();
            resultModelList = new ArrayList<>();

            // For task, or for result with reform_errors or check_answer, the record is fetched by
            // part and subType and the first one is parsed.
            if (from.equals("task")
                    || (from.equals("result") && (enter.equals("reform_errors") || enter.equals("check_answer")))) {
                alreadlist = dataProvider.getTaskDetailsDataByPart(taskId, unit, part, String.valueOf(data.subType), true);
                if (alreadlist != null) {
                    getData4DB(0);
                }
            } else if(from.equals("question_bank") || TextUtils.equals(enter, "look_answer") ||
                    TextUtils.equals(enter, "errors_analysis") || TextUtils.equals(enter, "all_analysis")
                    || TextUtils.equals(enter, "recom_data")) {
                // The other modes read the "questionBankType" preference: "collect" loads
                // collected questions, and anything else loads the question data for taskId.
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

            // The list was just reset, so this always rebuilds it. Example: three items, user
            // answers [A, B], correct answers [A, C] gives 1:A "true", 2:B "false", 3:"null" "0".
            if (resultModelList.size() == 0) {
                for (int i = 0; i < optionData.size(); i++) {
                    ResultModel resultModel = new ResultModel();
                    resultModel.index = i + 1;
                    if (mUserAnswerList != null && mUserAnswerList.size() != 0 && mUserAnswerList.size() > i) {
                        resultModel.userAnswer = mUserAnswerList.get(i);
                        // Compares by position, so the correct-answer list needs at least as many
                        // entries as the user-answer list.
                        if (TextUtils.equals(mUserAnswerList.get(i), mCorrAnswerList.get(i))) {
                            resultModel.isAnswer = "true";
                        } else {
                            resultModel.isAnswer = "false";
                        }
                    } else {
                        resultModel.userAnswer = "null";
                        resultModel.isAnswer = "0"; // 0代表未作答
                    }
                    resultModelList.add(resultModel);
                }
            }
            isComment = false;

            // 图片题
            if (TextUtils.equals(data.thirdType.toString(), "60")) {
                // 图片试题
                mImageView.setVisibility(View.VISIBLE);
                mTextView.setVisibility(View.GONE);
                String url = RequestAddress.GET_QUESTION_RESOURCE + data.picture;
                mImageView.setUrl(url);
                mImageView.loadImage(url);
            }

            // 含图片的题目
            if (Utils.hasImage(data.picture)) {
                mImageView.setVisibility(View.VISIBLE);
                mTextView.setVisibility(View.GONE);
                String url = RequestAddress.GET_QUESTION_RESOURCE + data.picture;
                mImageView.setUrl(url);
                mImageView.loadImage(url);
            }

            // Review-style modes use the swipeable pager; task and the result modes check_answer
            // and reform_errors use the non-scrolling one.
            if (from.equals("question_bank") || from.equals("answer_sheet") ||
                    ("result".equals(from) && (TextUtils.equals(enter, "look_answer") || TextUtils.equals(enter, "all_analysis")
                            || TextUtils.equals(enter, "errors_analysis") || TextUtils.equals(enter, "recom_data")))) {
                mViewPager.setVisibility(View.VISIBLE);
                mViewPagerNoScroll.setVisibility(View.GONE);
            } else if (from.equals("task")) {
                mViewPagerNoScroll.setVisibility(View.VISIBLE);
                mViewPager.setVisibility(View.GONE);
            } else {
                if (from.equals("result") && ((enter != null && enter.equals("check_answer")) || enter.equals("reform_errors"))) {
                    mViewPagerNoScroll.setVisibility(View.VISIBLE);
                    mViewPager.setVisibility(View.GONE);
                }
            }
            mCommit.setText("提交");

            // && binds tighter than ||, so the "result" test applies only to look_answer, and
            // all_analysis, errors_analysis and recom_data hide the button whatever the value of
            // from.
            if ("question_bank".equals(from) || "answer_sheet".equals(from) ||
                    ("result".equals(from) && TextUtils.equals(enter, "look_answer"))
                    || TextUtils.equals(enter, "all_analysis") || TextUtils.equals(enter, "errors_analysis")
                    || TextUtils.equals(enter, "recom_data")) {
                mCommit.setVisibility(View.GONE);
            } else {
                mCommit.setVisibility(View.VISIBLE);
            }
            initViewPager(optionData.size());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing unless the fragment is attached, because getChildFragmentManager needs a host.
     */
    public void initViewPager(int size) {
        try {
            if (isAdded()) {
                pagerAdapter = new ReadTKPagerAdapter(getChildFragmentManager());
                if (from.equals("question_bank") || from.equals("answer_sheet")
                        || ("result".equals(from) && (TextUtils.equals(enter, "look_answer") || TextUtils.equals(enter, "all_analysis")
                        || TextUtils.equals(enter, "errors_analysis") || TextUtils.equals(enter, "recom_data")))) {
                    mViewPager.setAdapter(pagerAdapter);
                    mViewPager.setCurrentItem(currentpager);
                    mViewPager.setOffscreenPageLimit(3);
                    // Removing the listener before adding it keeps repeated init calls from
                    // stacking copies of it.
                    mViewPager.removeOnPageChangeListener(pageListener);
                    mViewPager.addOnPageChangeListener(pageListener);
                } else if (from.equals("task") || from.equals("result")) {
                    mViewPagerNoScroll.setAdapter(pagerAdapter);
                    mViewPagerNoScroll.setOffscreenPageLimit(0);
                    // In check_answer the button becomes "下一题". Each press increments currentpager
                    // and posts the stored answer for that item. Example: size 3 and currentpager
                    // 2 gives nextpager 3, which is not below 3, so gotoNextPager fires instead.
                    if (TextUtils.equals(enter, "check_answer")) {
                        orderObserver(currentpager);
                        mCommit.setBackgroundResource(R.color.select_blue_color);
                        mCommit.setText("下一题");
                        mCommit.setTextColor(Color.WHITE);
                        mCommit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                int nextpager = ++currentpager;
                                // size is the item count captured when initViewPager was called.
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
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the three stored lists at the given position, so getData4DB must have parsed a record
     * with at least that many entries. It posts them as an EventRefreshWXChoose.
     */
    private void orderObserver(int currentpager) {
        if (isAdded()) {
            String user_answer = mUserAnswerList.get(currentpager);
            String corr_answer = mCorrAnswerList.get(currentpager);
            boolean isRight = Boolean.parseBoolean(mIsRightList.get(currentpager));
            EventRefreshWXChoose eventRefreshWXChoose = new EventRefreshWXChoose(currentpager, user_answer, corr_answer, isRight);
            RxBus.getDefault().post(eventRefreshWXChoose);
        }
    }

    /**
     * Each registration is guarded, so the repeated init calls this fragment makes never subscribe
     * it twice.
     */
    private void registerObserver() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (subscribe == null) {
            subscribe = RxBus.getDefault().toObserverable(EventShowFragment.class)
                    .subscribe(new Action1<EventShowFragment>() {
                        @Override
                        public void call(EventShowFragment eventUpdateCurrentItem) {
                            try {
                                // Only events of type 13 are handled: they jump to the given item
                                // by rerunning init.
                                if (eventUpdateCurrentItem.type == 13) {
                                    currentpager = eventUpdateCurrentItem.index;
                                    init();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }

        if (subscription == null) {
            subscription = RxBus.getDefault().toObserverable(EventUpdateWXChoose.class)
                    .subscribe(new Action1<EventUpdateWXChoose>() {
                        @Override
                        public void call(final EventUpdateWXChoose eventUpdateChoose) {
                            try {
                                // Only the visible, attached fragment reacts, so off-screen pages
                                // in the pager ignore selections.
                                if (isAdded() && isSaveData) {
                                    mEventUpdateWXChoose1 = new EventUpdateWXChoose(eventUpdateChoose.index,
                                            eventUpdateChoose.isChoosed, eventUpdateChoose.body, eventUpdateChoose.correctStr, eventUpdateChoose.isTrue);
                                    // check_answer mode is skipped because initViewPager already
                                    // wired the button there.
                                    if (enter == null || !enter.equals("check_answer")) {
                                        final Boolean result = Boolean.valueOf(mEventUpdateWXChoose1.isTrue);
                                        // For any item before the last, the button gets a two-step
                                        // listener: judge first, then save and move one page
                                        // forward.
                                        if ((eventUpdateChoose.index + 1) < pagerAdapter.getCount()) {
                                            mCommit.setBackgroundResource(R.color.select_blue_color);
                                            isComment = false;
                                            mCommit.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // A body of "null" marks a selection that has
                                                    // already been saved, and a press then does nothing.
                                                    if (!TextUtils.equals(eventUpdateChoose.body, "null")) {
                                                        if (isComment) { // 用户已评论过
                                                            setResultModel(eventUpdateChoose);
                                                            sendResultToActivity(); // 回传答题数据
                                                            // 做到最后一道错题时跳到下一页
                                                            if (mErrorNumber != null &&
                                                                    mErrorNumber.get(mErrorNumber.size() - 1) == eventUpdateChoose.index) {
                                                                gotoNextPager(false, true);
                                                            } else {
                                                                mCommit.setBackgroundResource(R.color.gray);
                                                                mViewPagerNoScroll.setCurrentItem(eventUpdateChoose.index + 1);
                                                                mCommit.setText("提交");
                                                            }
                                                        } else {
                                                            isComment = true;
                                                            commentAndJudge(eventUpdateChoose.body);
                                                            mCommit.setText("下一题");
                                                            mediaUtils.sounds(context, result); // 播放音效
                                                        }
                                                    }
                                                }
                                            });
                                        } else if ((eventUpdateChoose.index + 1) == pagerAdapter.getCount()) {
                                            isComment = false;
                                            mCommit.setBackgroundResource(R.color.select_blue_color);
                                            mCommit.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    if (isComment) { // 用户已评论过
                                                        setResultModel(eventUpdateChoose);
                                                        sendResultToActivity(); // 回传答题数据
                                                        gotoNextPager(false, true);
                                                    } else {
                                                        isComment = true;
                                                        commentAndJudge(eventUpdateChoose.body);
                                                        mCommit.setText("下一题");
                                                        mediaUtils.sounds(context, result); // 播放音效
                                                    }
                                                }
                                            });
                                        }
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
     * 保存数据
     *
     * @param eventUpdateChoose
     */
    public void setResultModel(EventUpdateWXChoose eventUpdateChoose) {
        ResultModel resultModel = new ResultModel();
        if (eventUpdateChoose != null && !TextUtils.equals(eventUpdateChoose.body, "null") && !TextUtils.isEmpty(eventUpdateChoose.body)) {
            resultModel.index = eventUpdateChoose.index + 1;
            // Boolean.valueOf(String) is true only for "true", ignoring case, so any other value
            // is recorded as "false".
            if (!Boolean.valueOf(eventUpdateChoose.isTrue)) {
                resultModel.isAnswer = "false";
            } else {
                resultModel.isAnswer = "true";
            }
            resultModel.userAnswer = eventUpdateChoose.body;
            resultModel.correctAnswer = eventUpdateChoose.correctStr;
            // 防止重复保存
            eventUpdateChoose.body = "null";
        } else {
            // After a right swipe the current item is already the previous page, so 2 is added.
            // Example: current item 1 gives index 3. If neither direction flag is set, index keeps
            // the value ResultModel starts with.
            if (right) {
                // 因为此时mViewPager.getCurrentItem()指向的是前一页，所以加2补齐
                resultModel.index = mViewPager.getCurrentItem() + 2;
            } else if (left) {
                resultModel.index = mViewPager.getCurrentItem();
            }

            // 因为有可能在切换完viewpager之后提交ReadAnswerFragment数据
            // 所以在此判断resultModelList的长度
            if (resultModelList != null && resultModelList.size() >= mViewPager.getCurrentItem()) {
                for (int i = 0; i < resultModelList.size(); i++) {
                    if (resultModel.index == resultModelList.get(i).index) {
                        resultModel.index = resultModelList.get(i).index;
                        resultModel.isAnswer = resultModelList.get(i).isAnswer;
                        resultModel.userAnswer = resultModelList.get(i).userAnswer;
                    }
                }
            } else {
                //替代处理
                if (mUserAnswerList != null && (mUserAnswerList.size() > resultModel.index)) {
                    resultModel.userAnswer = mUserAnswerList.get(resultModel.index);
                }
            }
        }
        if (resultModel.index != 0) {
            // index is 1-based, hence the -1; an index past the list size throws, and the catch
            // blocks in the callers print it.
            resultModelList.set((resultModel.index) - 1, resultModel);
        }
    }

    /**
     * 给用户评论及判断
     *
     * @param body
     */
    public void commentAndJudge(String body) {
        EventCorrect eventCorrect = new EventCorrect(body);
        RxBus.getDefault().post(eventCorrect);
    }

    /**
     * 自动跳转到下一页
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
     * 拼接用户答案
     */
    public String getUserChoose() {
        String str;
        if (enter != null && TextUtils.equals(enter, "reform_errors")) {
            // Arrays.asList is fixed-size but supports set, which is all the loop needs.
            List<String> user_answer_list = Arrays.asList(StringUtils.split(mDbUserAnswer, "|"));
            for (int i = 0; i < resultModelList.size(); i++) {
                int index = resultModelList.get(i).index;
                String new_user_answer = resultModelList.get(i).userAnswer;
                user_answer_list.set(index - 1, new_user_answer);
            }
            str = StringUtils.join(user_answer_list.toArray(), "|");
        } else {
            List<String> userAnswerList = new ArrayList<>();
            for (int i = 0; i < resultModelList.size(); i++) {
                userAnswerList.add(resultModelList.get(i).userAnswer);
            }
            str = StringUtils.join(userAnswerList.toArray(), "|");
        }
        return str;
    }

    /**
     * @return list 集合里面是否答对（bool型）
     */
    public String isRight4PerQuestion() {
        String s;
        if (enter != null && TextUtils.equals(enter, "reform_errors")) {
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

    private String getIsRight(ArrayList<ResultModel> resultModelList) {
        String s;
        List<String> isRightList = new ArrayList<>();
        for (int i = 0; i < resultModelList.size(); i++) {
            isRightList.add(resultModelList.get(i).isAnswer);
        }
        s = StringUtils.join(isRightList.toArray(), "|");
        return s;
    }

    /**
     * 通过回调保存答题数据
     */
    protected void sendResultToActivity() {
        if (TextUtils.equals(from, "task") || TextUtils.equals(from, "study") ||
                (TextUtils.equals(from, "result") && (enter.equals("reform_errors") || TextUtils.equals(enter, "recom_data"))) || TextUtils.equals(from, "question_bank")) {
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
            task.indexs = String.valueOf(optionData.size());
            mCallback.onSave(task, true);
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

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ActivityEvent event) {
        if (data.index - 1 == event.fragmentType || data.index + 1 == event.fragmentType) {
            switch (event.eventType) {
                case 109: // 保存答题数据
                    if ((TextUtils.equals(from, "question_bank") || TextUtils.equals(enter, "recom_data")) && isSaveData) {
                        setResultModel(mEventUpdateWXChoose1);
                        sendResultToActivity();
                    }
                    break;
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Empties the results when the view goes; init fills them again on the next start.
        resultModelList.clear();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the save flag before releasing subscriptions, so a late event does nothing.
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
        // A FragmentEvent of type 11 saves the pending selection in question_bank mode, or in
        // result mode with recom_data.
        if (event.eventType == 11) {
            if (TextUtils.equals(from, "question_bank") || (TextUtils.equals(from, "result") && TextUtils.equals(enter, "recom_data"))) {
                setResultModel(mEventUpdateWXChoose1);
                sendResultToActivity();
            }
        }
    }

    /**
     * Tracks drag direction for setResultModel and saves the pending selection whenever a new page
     * is selected.
     */
    public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
            //  state的状态有三个，0表示什么都没做，1正在滑动，2滑动完毕
            if (state == 1) {// 正在滑动
                isScrolling = true;
            } else {
                isScrolling = false;
            }
        }

        private boolean isScrolling = false;
        private int lastValue = -1;

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
            if (isScrolling) {
                // Direction comes from comparing the pixel offset with the previous callback's
                // value. Outside a drag the flags keep their last values, but lastValue is updated
                // on every call.
                if (lastValue > positionOffsetPixels) {
                    // 正在向右滑动
                    right = true;
                    left = false;
                } else if (lastValue < positionOffsetPixels) {
                    // 正在向左滑动
                    right = false;
                    left = true;
                } else if (lastValue == positionOffsetPixels) {
                    left = right = false;
                }
            }
            lastValue = positionOffsetPixels;
        }

        @Override
        public void onPageSelected(int postion) {
            if ((TextUtils.equals(from, "question_bank") || (TextUtils.equals(enter, "recom_data"))) && isSaveData) {
                setResultModel(mEventUpdateWXChoose1);
                sendResultToActivity();
            }
        }
    };

    class ReadTKPagerAdapter extends FragmentStatePagerAdapter {
        public ReadTKPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(final int position) {
            try {
                if (isAdded()) {
                    // Each answer_sheet page is built from its own position.
                    if (from.equals("answer_sheet")) {
                        tkItemFragment = AnswerItemFragment.getInstance(position, totalCount, data, index, "", null);
                    } else if (TextUtils.equals(enter, "reform_errors")) {
                        // 按错题索引依次加载
                        if (position < mErrorNumber.size()) {
                            int j= mErrorNumber.get(position);
                            tkItemFragment = AnswerItemFragment.getInstance(j, optionData.size(), data, 0, "", null);
                        } else {
                            tkItemFragment = AnswerItemFragment.getInstance(position, optionData.size(), data, 0, "", null);
                        }
                    } else if (TextUtils.equals(enter, "check_answer")) {
                        // Every page is built for currentpager, and the next button advances both
                        // currentpager and the pager together.
                        tkItemFragment = AnswerItemFragment.getInstance(currentpager, optionData.size(), data, 0, "", null);
                    } else if (from.equals("question_bank") || TextUtils.equals(enter, "look_answer")
                            || TextUtils.equals(enter, "all_analysis") || TextUtils.equals(enter, "errors_analysis")) {
                        // Review modes pass the stored lists to the page; subType holds "junior"
                        // only when the enter argument is "junior".
                        HashMap<String, List<String>> map = new HashMap<>();
                        List<String> list = new ArrayList<>();
                        if (TextUtils.equals(getArguments().getString("enter"), "junior")) {
                            list.add("junior");
                        }
                        map.put("db_user_answer", mUserAnswerList);
                        map.put("db_corr_answer", mCorrAnswerList);
                        map.put("db_is_right", mIsRightList);
                        map.put("subType", list);
                        // Outside result mode, enter is overwritten here, which changes what
                        // getType and later getItem calls see.
                        if (!TextUtils.equals(from, "result")) {
                            if (from.equals("question_bank")) {
                                enter = "question_bank";
                            } else if (TextUtils.equals(questionBankType, "collect")) {
                                enter = "collect";
                            }
                        }

                        // In errors_analysis, position p shows the wrong item at
                        // mNewErrorNumber[p], which matches getCount.
                        if (TextUtils.equals(enter, "errors_analysis")) {
                            if (position < mNewErrorNumber.size()) {
                                int j = mNewErrorNumber.get(position);
                                tkItemFragment = AnswerItemFragment.getInstance(j, totalCount, data, index, enter, map);
                            }
                        } else {
                            tkItemFragment = AnswerItemFragment.getInstance(position, totalCount, data, index, enter, map);
                        }
                    } else {
                        tkItemFragment = AnswerItemFragment.getInstance(position, optionData.size(), data, 0, "", null);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return tkItemFragment;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            int num;
            if (TextUtils.equals(enter, "errors_analysis")) {
                num = mNewErrorNumber.size();
            } else {
                num = optionData.size();
            }
            return num;
        }
    }
}
