/*
 * Runs a paged question-practice screen whose behaviour is chosen by the intent extras "from",
 * "type", "enter" and "status", while a one-second ticker counts elapsed time. onCreate reads the
 * extras, picks request_id and may parse the previous attempt's JSON. It then calls init,
 * registerObserver, setListener and initData in that order, because initData and the pager setup
 * use the views that init looks up. Questions come from the intent or from a Dao request and are
 * shown by a QuestionBankAdapter. The adapter goes on either the swipeable viewpager (bank,
 * answer-sheet and review modes) or the non-swipe viewPagerNoScroll (task, study and redo modes).
 * Fragments report back through EventBus FragmentEvents and the onSave callback, answers are
 * written through DataProvider, and finishing hands the list to ResultActivity.
 */
package com.zalrilio.testbank.question.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrilio.testbank.R;
import com.zalrilio.testbank.StartApp;
import com.zalrilio.testbank.base.activity.BaseFragmentActivity;
import com.zalrilio.testbank.base.activity.RedoCallBack;
import com.zalrilio.testbank.config.RequestAddress;
import com.zalrilio.testbank.data.DataProvider;
import com.zalrilio.testbank.entity.TaskDetailsEntity;
import com.zalrilio.testbank.event.ActivityEvent;
import com.zalrilio.testbank.event.FragmentEvent;
import com.zalrilio.testbank.question.adapter.QuestionBankAdapter;
import com.zalrilio.testbank.question.entity.QuestionBankModel;
import com.zalrilio.testbank.question.entity.QuestionsObject;
import com.zalrilio.testbank.question.entity.ResultModel;
import com.zalrilio.testbank.question.event.EventShowFragment;
import com.zalrilio.testbank.question.event.EventShowResult;
import com.zalrilio.testbank.question.listener.SaveDataCallBack;
import com.zalrilio.testbank.utils.CollectHelper;
import com.zalrilio.testbank.utils.HtmlFormat;
import com.zalrilio.testbank.utils.MediaPlayUtil;
import com.zalrilio.testbank.utils.MsgCallBack;
import com.zalrilio.testbank.utils.PopupWindowUtils;
import com.zalrilio.testbank.utils.RxBus;
import com.zalrilio.testbank.utils.SpUtils;
import com.zalrilio.testbank.utils.StrUtil;
import com.zalrilio.testbank.utils.Utils;
import com.zalrilio.testbank.utils.net.BaseCallBack;
import com.zalrilio.testbank.utils.net.Dao;
import com.zalrilio.testbank.view.GuidePopupWindow;
import com.zalrilio.testbank.view.NoPreloadViewPager;
import com.zalrilio.testbank.view.ViewPagerNoScroll;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

@SuppressWarnings("ALL")
public class QuestionBankActivity extends BaseFragmentActivity implements View.OnClickListener, SaveDataCallBack, RedoCallBack, Serializable {

    /**
     * Rebuilt by initViewPager and setViewPager whenever the pager is set up; the RxBus observer
     * calls setCurrentPager on it, so it must exist before an EventShowResult arrives.
     */
    private QuestionBankAdapter mAdapetr;
    /**
     * Entry mode read from the intent; it drives nearly every branch below. initViewPager rewrites
     * "question_bank" to "result" when status is 2 or 3, so later checks see review mode.
     */
    private String from;
    /**
     * Question-set kind, compared against "upScore", "test", "collect", "listen_enhance" and
     * "recommendtest", and in task mode against "13" and "18".
     */
    private String type;
    /**
     * Swipeable pager, looked up in init only for bank, answer-sheet and listed review modes; in
     * the other modes it stays null.
     */
    private NoPreloadViewPager viewpager;
    /**
     * Non-swipe pager used for the remaining modes; init looks up only one of the two pagers, so
     * code must use the pager that matches the current mode.
     */
    private ViewPagerNoScroll viewPagerNoScroll;
    /**
     * Question list. In question_bank mode getData appends an empty QuestionBankModel as a
     * trailing page, so data.size() - 1 real questions precede it, and several loops and removals
     * skip that last entry.
     */
    private List<QuestionBankModel> data;
    private RelativeLayout back;

    private boolean isComplete;


    private SharedPreferences sp;

    /**
     * Holds the RxBus subscription made in registerObserver; onDestroy unsubscribes it so the
     * observer stops touching the pager after the activity is gone.
     */
    private CompositeSubscription subscriptions;
    /**
     * Static handle set in onCreate and cleared in onDestroy.
     */
    public static Activity instance;
    private Subscription subscription;

    private String juniorType;
    /**
     * Intent value; 2 or 3 keeps the ticker from starting, switches a bank session into answer
     * review, and in task mode reloads the last attempt into the database.
     */
    private int status;
    private DataProvider dataProvider;

    private String unit;
    String unit_id;
    /**
     * Question count passed to the adapter and ResultActivity; it comes from the intent, from
     * data.size(), or from the first fetched model.
     */
    private int totalCount;
    private String part;
    private String taskId;
    private String unitTitle;
    private String mTestId;
    private boolean mIsAdded;

    private String enter;
    /**
     * JSON text of a previous attempt; parseComment splits it into the three maps below, all keyed
     * by question id as a string.
     */
    private String lastMsg;
    private HashMap<String, String> lastUserAnsMap;
    private HashMap<String, String> lastResultAnsMap;
    private HashMap<String, String> lastTimeMap;
    /**
     * Seconds of a previous attempt, shown as the starting clock by parseComment.
     */
    private int times;

    private String goalStr;//知识目标
    private TextView tvTitle;
    private TextView mKnowledgeGoal;
    LinearLayout flGoal;
    private Button bt_pratice;
    private Button mDoWork;
    WebView webView;
LinearLayout llLastNext;


    RelativeLayout rlCancer1;
    private int position;
    private String request_id;
    LinearLayout llTime;
    RelativeLayout llSheet;
    RelativeLayout llCollection;
    String time;

    /**
     * Set by the mobile-data prompt: true after confirm, false after cancel.
     */
    public static boolean isCanPlay;


    /**
     * Static so collection state can be changed from outside this instance; init reassigns them on
     * each creation.
     */
    public static TextView tvCollection;
    public static ImageView imgCollection;

    /**
     * Elapsed seconds, incremented by runnable and stamped onto every saved answer.
     */
    private int recLen = 0;
    /**
     * Value of recLen at the last save, so onSave can store the seconds spent on one question as
     * the difference.
     */
    private int lastTaskTime = 0;
    /**
     * Ticker that adds one second per run and re-posts itself after 1000 ms, so it keeps going
     * until removeCallbacks is called; posting it twice would make the clock count two per second.
     */
    Handler handler = new Handler();
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            recLen++;
            time = Utils.getStringTime(recLen);
            timeTxt.setText(time);
            handler.postDelayed(this, 1000);
        }
    };

    TextView timeTxt;
    /**
     * Cleared by the page listener once the user has paged or scrolled; while true, the rl_cancer1
     * button closes the activity instead of only hiding the goal panel.
     */
    private boolean isFirstQuestion = true;
    private PopupWindow popupWindow;

    /**
     * Cursor into errorNumber in reform_errors mode; each jump to a wrong question advances it.
     * getData also uses it as the index of the question whose tips fill the goal panel.
     */
    int i = 0;
    /**
     * Page indexes of wrongly answered questions, read from the intent only in reform_errors mode.
     */
    ArrayList<Integer> errorNumber;
    boolean isMultiple;
    List<ResultModel> error_list;
    TimerPopWindow timerPopupWindow;
    TextView tvLast, tvNext;
    /**
     * Drag-direction flags set in onPageScrolled while isScrolling is true; onPageSelected acts on
     * a page change only when one of left or right is set.
     */
    private boolean left = false, right = false, isScrolling = false;
    // 记录滑动结束的偏移值  
    private int lastValue = -1;
    /**
     * Current page of the swipeable pager, updated by onPageScrolled and setViewPager and read by
     * the previous, next and collection buttons.
     */
    private int curPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Intent extras are read first because init, initData and the request key all branch on
        // them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_bank);
        instance = this;

        unit_id = getIntent().getStringExtra("unit_id");
        mTestId = getIntent().getStringExtra("testId");
        from = getIntent().getStringExtra("from");
        type = getIntent().getStringExtra("type");
        // Read through the extras bundle without a type check; the cast assumes the extra is a
        // String.
        juniorType = (String) getIntent().getExtras().get("libtype");
        status = getIntent().getIntExtra("status", 0);
        taskId = getIntent().getStringExtra("taskId");
        isComplete = getIntent().getBooleanExtra("isComplete", false);
        unit = getIntent().getStringExtra("unit");
        unitTitle = getIntent().getStringExtra("unitTitle");
        part = getIntent().getStringExtra("part");
        lastMsg = getIntent().getStringExtra("lastMsg");
        times = getIntent().getIntExtra("times", 0);
        llTime = (LinearLayout) findViewById(R.id.ll_time);
        llTime.setVisibility(View.VISIBLE);
        timeTxt = (TextView) findViewById(R.id.text_time);
        tvTitle = (TextView) findViewById(R.id.tv_title);

        enter = getIntent().getStringExtra("enter");
        mKnowledgeGoal = (TextView) findViewById(R.id.tv_knowle_goal);
        // The "junior" entry labels the goal panel differently from the other modes.
        if (TextUtils.equals(enter, "junior")) {
            mKnowledgeGoal.setText("知识梳理");

        } else {
            mKnowledgeGoal.setText("知识目标");
        }

        // parseComment runs after timeTxt is looked up because it writes the previous elapsed time
        // into that view.
        if (lastMsg != null && !lastMsg.isEmpty()) {
            parseComment(lastMsg);
        }
        dataProvider = DataProvider.getInstance();
        sp = getSharedPreferences("config", Context.MODE_PRIVATE);
        // Registered before the pager is built so FragmentEvents from the first fragments are not
        // missed; onDestroy unregisters.
        EventBus.getDefault().register(this);
        // request_id is the key under which answers are stored: testId for bank tests, unit_id for
        // other bank sets (whose old answers and collect records are wiped first), taskId for task
        // and study, and "recommend" + unit_id for recommendations, the same key used by
        // deleteQuestionData and onSave.
        if (from.equals("question_bank")) {
            if (TextUtils.equals(type, "test")) {
                request_id = mTestId;
                SpUtils.putStringValue(sp, "testId", mTestId);
            } else {
                request_id = unit_id;
                deleteQuestionData();
                dataProvider.deleteCollectData();
            }

        } else if (from.equals("task") || TextUtils.equals(from, "study")) {
            request_id = taskId;

        } else if (from.equals("result")) {
            enter = getIntent().getStringExtra("enter");
            if (enter != null && (TextUtils.equals(enter, "check_answer") || TextUtils.equals(enter, "check_answer_listen") ||
                    TextUtils.equals(enter, "reform_errors") || TextUtils.equals(enter, "look_answer") ||
                    TextUtils.equals(enter, "all_analysis") || TextUtils.equals(enter, "errors_analysis"))) {
                if (TextUtils.equals(type, "test") || TextUtils.equals(type, "recommendtest")) {
                    request_id = mTestId;
                } else {
                    request_id = taskId;
                }
            } else if (TextUtils.equals(enter, "recom_data")) {
                request_id = "recommend" + unit_id;
            }

        }
        // Order matters: init finds the views, registerObserver needs the pagers, and initData
        // fills the pager that init made visible.
        init();
        registerObserver();
        setListener();
        initData();
        setCallBack(this);
    }

    //解析上次作答的记录
    public void parseComment(String lastMsg) {
        // Expects a JSON array of objects with id, msg, status, time and an optional smallStatus
        // array. For example
        // {"id":"7","msg":"A|B","status":2,"time":30,"smallStatus":[true,false]} gives user answer
        // "A|B", result "true|false" and time "30" for id 7; without smallStatus the result is the
        // status number, here "2".
        try {
            lastUserAnsMap = new HashMap<>();
            lastResultAnsMap = new HashMap<>();
            lastTimeMap = new HashMap<>();
            JSONArray commentArry = new JSONArray(lastMsg);

            for (int i = 0; i < commentArry.length(); i++) {
                StringBuilder sb = new StringBuilder();
                JSONArray array = new JSONArray();
                JSONObject obj = (JSONObject) commentArry.get(i);
                String id = obj.getString("id");
                String msg = obj.getString("msg");
                int status = obj.optInt("status");
                int time = obj.optInt("time");

                // Looks for the key in the object's text; when it is absent the empty array is
                // kept and the status number is stored instead.
                if (obj.toString().contains("smallStatus")) {
                    array = obj.getJSONArray("smallStatus");
                }

                // Joins the sub-results with "|" and no trailing separator, the same format
                // sendResultToSql builds for multi-blank questions.
                for (int j = 0; j < array.length(); j++) {
                    if (j < array.length() - 1) {
                        sb.append(array.get(j) + "|");
                    } else {
                        sb.append(array.get(j));
                    }
                }


                lastUserAnsMap.put(id, msg);
                if (array.length() != 0) {
                    lastResultAnsMap.put(id, sb.toString());
                } else {
                    lastResultAnsMap.put(id, status + "");
                }
                lastTimeMap.put(id, time + "");
            }

            // Shows the previous attempt's total seconds on the clock; for a bank test the same
            // text also becomes time, which is forwarded to ResultActivity.
            timeTxt.setText(Utils.getStringTime(times));
            if (TextUtils.equals(from, "question_bank") && TextUtils.equals(type, "test")) {
                time = Utils.getStringTime(times);
            }


        } catch (JSONException e) {
            // Malformed JSON stops parsing at the bad entry; maps keep the entries read before it.
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utils.initWindow(this);
    }

    public void init() {

        // Review modes hide the clock and show a title chosen by the enter value; an enter value
        // that is not listed leaves the title text unchanged.
        if (TextUtils.equals(from, "result")) {
            llTime.setVisibility(View.GONE);
            tvTitle.setVisibility(View.VISIBLE);
            switch (enter) {
                case "look_answer"://查看解析 
                    tvTitle.setText("全部解析");
                    tvTitle.setGravity(Gravity.CENTER);
                    break;
                case "check_answer"://检查作业
                    tvTitle.setText("作业解析");
                    break;
                case "check_answer_listen"://检查练习
                    tvTitle.setText("练习解析");
                    break;
                case "reform_errors"://重新做错题
                    tvTitle.setText("错题重做");
                    break;
                case "errors_analysis"://错题解析
                    tvTitle.setText("错题解析");
                    break;
                case "all_analysis"://全部解析
                    tvTitle.setText("全部解析");
                    tvTitle.setGravity(Gravity.CENTER);
                    break;
                case "recom_data"://错题推荐
                    tvTitle.setText("错题推荐");
                    break;
            }
        }


        bt_pratice = (Button) findViewById(R.id.bt_pratice);
        mDoWork = (Button) findViewById(R.id.bt_start_pratice);
        mDoWork.setOnClickListener(this);
        webView = (WebView) findViewById(R.id.webview);
        webView.setVerticalScrollBarEnabled(false);


        // Junior entry uses a separate start button; the other modes use bt_pratice, whose click
        // is wired only after getData succeeds.
        if (TextUtils.equals(enter, "junior")) {
            mDoWork.setVisibility(View.VISIBLE);
            bt_pratice.setVisibility(View.GONE);
        } else {
            mDoWork.setVisibility(View.GONE);
            bt_pratice.setVisibility(View.VISIBLE);
        }


        llCollection = (RelativeLayout) findViewById(R.id.ll_collection);
        llCollection.setOnClickListener(this);
        llSheet = (RelativeLayout) findViewById(R.id.ll_answer_sheet);
        llSheet.setOnClickListener(this);
        llLastNext = (LinearLayout) findViewById(R.id.ll_last_next);


        // Modes not listed here (task, study, check_answer, reform_errors and similar) use the
        // non-swipe pager and hide collection, answer sheet and previous/next, and the clock is
        // widened to weight 1.5.
        if (!"question_bank".equals(from) && !"answer_sheet".equals(from) &&
                !("result".equals(from) && (TextUtils.equals(enter, "look_answer") || TextUtils.equals(enter, "all_analysis")
                        || TextUtils.equals(enter, "errors_analysis") || TextUtils.equals(enter, "recom_data")
                ))) {

            viewPagerNoScroll = (ViewPagerNoScroll) findViewById(R.id.vp1);
            viewPagerNoScroll.setVisibility(View.VISIBLE);
            llCollection.setVisibility(View.GONE);
            llSheet.setVisibility(View.GONE);
            llLastNext.setVisibility(View.GONE);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT, (float) 1.5);
            llTime.setLayoutParams(layoutParams);

        } else {
            // Shows the guide popup once per install: the setting is saved at once, and the popup
            // is delayed 500 ms so the window exists when it opens.
            String obj = DataProvider.getInstance().getSettingsValue("is_first_question");
            if (obj == null) {

                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        GuidePopupWindow popup = new GuidePopupWindow(QuestionBankActivity.this, "upscore");
                        popup.show();
                    }

                }, 500);
                DataProvider.getInstance().saveSettings("is_first_question", "1");
            }

            viewpager = (NoPreloadViewPager) findViewById(R.id.vp);
            viewpager.setVisibility(View.VISIBLE);


            // Tests hide the collection button and centre the clock; other swipe modes show it.
            if (("question_bank".equals(from) && TextUtils.equals(type, "test")) ||
                    (TextUtils.equals(from, "result") && (TextUtils.equals(type, "test") || TextUtils.equals(type, "recommendtest")))) {
                llCollection.setVisibility(View.GONE);
                llTime.setGravity(Gravity.CENTER);

            } else {
                llCollection.setVisibility(View.VISIBLE);
            }

            llSheet.setVisibility(View.VISIBLE);
            llLastNext.setVisibility(View.VISIBLE);

        }
        back = (RelativeLayout) findViewById(R.id.rl_cancer);
        TextView tvOption = (TextView) findViewById(R.id.tv_option);
        tvOption.setText("返回");
        tvOption.setVisibility(View.VISIBLE);

        // For bank upScore sets and status 2 or 3 the ticker is not started here; for upScore the
        // practice button or countdown popup starts it later.
        if ((TextUtils.equals(from, "question_bank") && TextUtils.equals(type, "upScore")) || status == 2 || status == 3) {

        } else {
            handler.postDelayed(runnable, 1000);
        }

        rlCancer1 = (RelativeLayout) findViewById(R.id.rl_cancer1);

        flGoal = (LinearLayout) findViewById(R.id.fl_goal);

        // The goal panel starts visible for bank sets other than collect and test, and hidden for
        // task and study.
        if (from.equals("question_bank")) {
            if (TextUtils.equals(type, "collect")||TextUtils.equals(type, "test")) {
                flGoal.setVisibility(View.GONE);
            }else{
                flGoal.setVisibility(View.VISIBLE);
            }

            // Stores the set kind in the "config" preferences under questionBankType; commit
            // writes synchronously before the pager is built.
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("questionBankType", type);
            editor.commit();

        } else if (from.equals("task") || TextUtils.equals(from, "study")) {
            flGoal.setVisibility(View.GONE);
        }

        imgCollection = (ImageView) findViewById(R.id.img_collection);
        tvCollection = (TextView) findViewById(R.id.tv_collection);
        tvLast = (TextView) findViewById(R.id.tv_last);
        tvNext = (TextView) findViewById(R.id.tv_next);
        tvLast.setOnClickListener(this);
        tvNext.setOnClickListener(this);

    }


    public void setListener() {
        back.setOnClickListener(this);

        rlCancer1.setOnClickListener(this);
    }

    public void initData() {
        // Task questions arrive in the intent; a missing or empty list closes the screen with a
        // toast instead of showing an empty pager.
        if (from.equals("task")) {
            data = (List<QuestionBankModel>) getIntent().getSerializableExtra("data");

            if (data != null && data.size() != 0) {
                totalCount = data.size();
                initViewPager();
            } else {
                showToast("作业数据已过期");
                finish();
            }

        } else if (TextUtils.equals(from, "study")) {

            // Study mode clears earlier records for taskId before fetching, so no old answers are
            // restored.
            deleteListenData();
            getData();

        } else if (from.equals("result")) {

            enter = getIntent().getStringExtra("enter");
            data = (List<QuestionBankModel>) getIntent().getSerializableExtra("data");

            // These review modes receive the list with its trailing placeholder, which is dropped
            // here, except for recommendtest lists.
            if (TextUtils.equals(enter, "look_answer") || TextUtils.equals(enter, "all_analysis")) {
                totalCount = getIntent().getExtras().getInt("totalCount");
                if (!TextUtils.equals(type, "recommendtest")) {
                    data.remove(data.size() - 1);
                }
            } else if (TextUtils.equals(enter, "recom_data")) {
                totalCount = getIntent().getExtras().getInt("totalCount");

            } else {
                totalCount = data.size();
            }

            // all_analysis opens at the first question; the other review modes open at the "index"
            // extra.
            int index;
            if (TextUtils.equals(enter, "all_analysis")) {
                index = 0;
            } else {
                index = getIntent().getExtras().getInt("index");
            }
            isMultiple = getIntent().getExtras().getBoolean("isMultiple");
            if (TextUtils.equals(enter, "reform_errors")) {
                errorNumber = getIntent().getIntegerArrayListExtra("error_number");
            }
            List<QuestionBankModel> data_1 = new ArrayList<>();
            // Builds the list of wrong questions from each ResultModel position; for positions [1,
            // 4] the pager shows data[1] then data[4], while totalCount still comes from the
            // intent.
            if (TextUtils.equals(enter, "errors_analysis")) {
                data_1.clear();
                error_list = getIntent().getParcelableArrayListExtra("error_list");

                for (int i = 0; i < error_list.size(); i++) {
                    int num;
                    num = error_list.get(i).position;
                    data_1.add(data.get(num));
                }
                totalCount = getIntent().getExtras().getInt("totalCount");
                data = data_1;
            }
            //错题推荐
            if (TextUtils.equals(enter, "recom_data")) {
                // Any stored recommendation records are removed, then a blank record is written
                // for each question except the trailing placeholder, so the new attempt starts
                // empty.
                List<TaskDetailsEntity> lists = dataProvider.getQuestionData("recommend" + unit_id, "", "", "", false);
                if (lists != null) {
                    deleteQuestionData();
                }

                for (int i = 0; i < data.size() - 1; i++) {
                    QuestionBankModel obj = data.get(i);
                    QuestionsObject item = new QuestionsObject();
                    if (obj.object != null) {
                        item = (QuestionsObject) obj.object;
                    }

                    sendResultToSql(item);
                }


                // per_pager_index gets each question's small value, skipping the placeholder, in
                // page order.
                StartApp.per_pager_index.clear();
                for (int i = 0; i < data.size() - 1; i++) {
                    QuestionsObject questionsObject = (QuestionsObject) data.get(i).object;
                    int pager_index = questionsObject.small;
                    StartApp.per_pager_index.add(pager_index);

                }
            }


            setViewPager(index, isMultiple, errorNumber, enter, error_list);

        } else {
            getData();
        }
    }


    public void getData() {
        // Builds the request from the "type" extra: collect lists use the stored textbook id, and
        // upScore, test and listen_enhance send unit_id, page 1 and a libType. Any other type
        // leaves url empty and method 0.
        showProgress();
        String type = getIntent().getExtras().getString("type");
        String url = "";

        int method = 0;
        HashMap<String, String> params = new HashMap<>();
        if (TextUtils.equals(type, "collect")) {

            url = RequestAddress.ALREADY_COLLECT_QUESTION;
            method = 4001;
            String mBookId = sp.getString("bookId", "");
            enter = getIntent().getStringExtra("enter");
            if (TextUtils.equals(enter, "junior")) {
                params.put("textbookId", null);
                params.put("type", "1");
            } else {
                params.put("textbookId", mBookId);
                params.put("type", "0");
            }

        } else if (TextUtils.equals(type, "upScore") || TextUtils.equals(type, "test") || TextUtils.equals(type, "listen_enhance")) {
            method = 4001;
            params.put("dataId", unit_id);
            params.put("pageNumber", "1");
            if (TextUtils.equals(type, "upScore")) {
                enter = getIntent().getStringExtra("enter");
                if (TextUtils.equals(enter, "junior")) {
                    params.put("libType", unit_id);
                    url = RequestAddress.GET_JUNIOR_DATA;
                } else {
                    params.put("libType", "3");
                    url = RequestAddress.GET_QUESTION_BANK;
                }

            } else if (TextUtils.equals(type, "test")) {
                params.put("libType", "2");
                String ids = getIntent().getStringExtra("ids");
                params.put("ids", ids);
                url = RequestAddress.GET_TEST_DATA;
            }
            //听力增强
            else if (TextUtils.equals(type, "listen_enhance")) {
                params.put("libType", "5");
                url = RequestAddress.GET_QUESTION_BANK;
            }
        }

        // Results come back through BaseCallBack; code 3001 carries the question list, 3002 a
        // failure JSON and 3003 a failure that only hides the progress view.
        Dao.getData(this, method, url, params, new BaseCallBack() {
            @Override
            public void success(Object response, int code) {
                switch (code) {
                    case 3001:
                        if (response != null) {
                            data = (ArrayList<QuestionBankModel>) response;
                            // An empty list means the set has expired; the screen closes instead
                            // of showing an empty pager.
                            if (data.size() == 0) {
                                showToast("数据已过期!");
                                finish();
                                break;
                            } else {
                                QuestionsObject questionsObject = (QuestionsObject) data.get(i).object;
                                String tips = questionsObject.tips;
                                // Newlines become <br> because the tips are shown as HTML in the
                                // goal WebView.
                                goalStr = tips == null ? "" : tips.replaceAll("\n", "<br>");
                                webView.loadDataWithBaseURL(null, HtmlFormat.getNewContent(goalStr), "text/html", "utf-8", null);

                            }
                        }
                        bt_pratice.setOnClickListener(QuestionBankActivity.this);

                        // Rebuilt from the fetched list before the placeholder is added, so it has
                        // one entry per real question.
                        StartApp.per_pager_index.clear();
                        for (int i = 0; i < data.size(); i++) {
                            QuestionsObject questionsObject = (QuestionsObject) data.get(i).object;
                            int pager_index = questionsObject.small;
                            StartApp.per_pager_index.add(pager_index);
                        }

                        // Bank sets get an empty trailing page; loops below stop at size() - 1 so
                        // the placeholder is never written to the database.
                        if (from.equals("question_bank")) {
                            int i;
                            if (TextUtils.equals(type, "collect")) {
                                QuestionBankModel questionBankModel = new QuestionBankModel();
                                data.add(questionBankModel);

                                dataProvider.getCollectData();

                                for (i = 0; i < data.size() - 1; i++) {
                                    QuestionBankModel obj = data.get(i);
                                    QuestionsObject item = new QuestionsObject();
                                    if (obj.object != null) {
                                        item = (QuestionsObject) obj.object;
                                    }

                                    sendResultToSql(item);
                                }

                            } else {
                                QuestionBankModel questionBankModel = new QuestionBankModel();
                                data.add(questionBankModel);

                                // Stored records for this set decide what happens. With none, a
                                // blank record is written per question. With some, nothing is
                                // written and the loop stops as soon as a stored record's taskId
                                // matches the set id.
                                List<TaskDetailsEntity> lists;
                                if (TextUtils.equals(type, "test")) {
                                    lists = dataProvider.getQuestionData(mTestId, "", "", "", false);
                                } else {
                                    lists = dataProvider.getQuestionData(unit_id, "", "", "", false);
                                }


                                for (i = 0; i < data.size() - 1; i++) {
                                    QuestionBankModel obj = data.get(i);
                                    QuestionsObject item = new QuestionsObject();
                                    if (obj.object != null) {
                                        item = (QuestionsObject) obj.object;
                                    }

                                    if (lists != null) {
                                        if (TextUtils.equals(type, "test")) {
                                            // A test resumes its clock from the largest stored
                                            // time; stored times 12, 40 and 25 set recLen to 40.
                                            int temp = 0;
                                            for (int j = 0; j < lists.size(); j++) {
                                                int time = lists.get(j).time;
                                                temp = Math.max(temp, time);
                                            }
                                            recLen = temp;
                                            if (!TextUtils.equals(lists.get(i).taskId, mTestId)) {
                                            } else {
                                                break;
                                            }


                                        } else {
                                            if (!TextUtils.equals(lists.get(i).taskId, unit_id)) {
                                            } else {
                                                break;
                                            }
                                        }
                                    } else {
                                        sendResultToSql(item);
                                    }
                                }

                            }
                        }

                        // totalCount is taken from the first model, so the server count is used
                        // rather than the list size.
                        if (data.size() != 0) {
                            totalCount = data.get(0).totalCount;
                            initViewPager();
                        }
                        stopProgress();
                        break;
                    case 3002:
                        requestFaile((JSONObject) response);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void failed(int code) {
                switch (code) {
                    // 3003 only hides the progress view; other failure codes show a message for
                    // that code.
                    case 3003:
                        stopProgress();
                        break;
                    default:
                        requestCodeToast(code);
                        break;
                }
            }
        });
    }

    /**
     * 把题目的初始作答记录存入数据库
     *
     * @param bankData
     */
    protected void sendResultToSql(QuestionsObject bankData) {
        // Answer fields start empty so a question without a previous attempt counts as unanswered;
        // type and the recommendation mode decide part, unit and taskId.
        TaskDetailsEntity task = new TaskDetailsEntity();


        if (TextUtils.equals(type, "upScore")) {
            task.part = "0";
            task.unit = unit;
            task.taskId = unit_id;
        } else if (TextUtils.equals(type, "test")) {
            task.part = "0";
            task.unit = "0";
            task.taskId = mTestId;
        }

        if (TextUtils.equals(enter, "recom_data")) {
            task.part = "0";
            task.unit = unit;
            task.taskId = "recommend" + unit_id;
        }

        task.ids = String.valueOf(bankData.id);
        task.right_answer = bankData.correctStr;
        task.user_answer = "";
        task.totalCount = "";
        task.isRight = "";
        task.indexs = "";
        task.levelId = bankData.subType;
        task.userId = sp.getString("userId", "");
        // Stamped with the running clock, so blank records written at load time carry the seconds
        // elapsed so far.
        task.time = recLen;

        //答案
        if (lastUserAnsMap != null) {
            if (lastUserAnsMap.get(bankData.id + "") != null) {
                task.user_answer = lastUserAnsMap.get(bankData.id + "");
            }

            // For levels 13 and 18 both answers are split on ";" (or "|") and compared position by
            // position after trimming; user "A;B" against correct "A;C" gives "true|false". The
            // correct answer needs at least as many parts as the user answer.
            if (task.levelId == 13 || task.levelId == 18) {
                String isRight;
                String userAnswer;
                List<String> userAnswerList = new ArrayList<>();
                userAnswer = lastUserAnsMap.get(bankData.id + "");
                if (userAnswer != null && userAnswer.contains(";")) {
                    userAnswerList = StrUtil.getList(userAnswer, ";");
                } else if (userAnswer != null && userAnswer.contains("|")) {
                    userAnswerList = StrUtil.getList(userAnswer, "\\|");
                }
                List<String> corrAnswerList = new ArrayList<>();
                String corrAnswer = bankData.correctStr;

                if (corrAnswer.contains(";")) {
                    corrAnswerList = StrUtil.getList(corrAnswer, ";");
                } else if (corrAnswer.contains("|")) {
                    corrAnswerList = StrUtil.getList(corrAnswer, "\\|");
                }

                List<String> isRightList = new ArrayList<>();
                for (int i = 0; i < userAnswerList.size(); i++) {
                    String userAnswer_1 = userAnswerList.get(i).trim().toString();
                    String corrAnswer_1 = corrAnswerList.get(i).trim().toString();
                    if (TextUtils.equals(userAnswer_1, corrAnswer_1)) {
                        isRight = "true";
                    } else {
                        isRight = "false";
                    }
                    isRightList.add(isRight);
                }

                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < isRightList.size(); i++) {
                    if (i < isRightList.size() - 1) {
                        sb.append(isRightList.get(i) + "|");
                    } else {
                        sb.append(isRightList.get(i));
                    }
                }

                task.isRight = sb.toString();


            } else {
                //判定结果
                if (lastResultAnsMap != null) {
                    String status = lastResultAnsMap.get(bankData.id + "");
                    if (status != null && status.trim().equals("2")) {
                        task.isRight = "true";
                    } else {
                        task.isRight = "false";
                    }
                }
            }

        }
        //请求数据库
        if (TextUtils.equals(type, "collect")) {
            dataProvider.setCollectData(task);
        } else {
            dataProvider.setQuestionData(task);
        }
    }

    private void initViewPager() {   //赋值QuestionBankAdapter
        String qb_type = getIntent().getStringExtra("type");

        // A finished or reviewed bank set (status 2 or 3) is opened as look_answer review, and the
        // placeholder page is dropped.
        if ((status == 2 || status == 3) && "question_bank".equals(from)) {
            enter = "look_answer";
            from = "result";
            data.remove(data.size() - 1);
        }

        mAdapetr = new QuestionBankAdapter(getSupportFragmentManager(), data, from, request_id, unit, totalCount, 0, null, enter, this, error_list, qb_type);

        // Reopening a task with status 2 or 3 first rewrites the last attempt into the task table
        // so the result logic below sees it as answered.
        if ((status == 2 || status == 3) && TextUtils.equals(from, "task")) {
            saveDataToSql();//把上次的答案存到数据库
        }
        // Swipe modes show every page with no preloading, and the collection indicator starts from
        // the first question.
        if ("question_bank".equals(from) || TextUtils.equals(enter, "recom_data") ||
                ("result".equals(from) && TextUtils.equals(enter, "look_answer"))) {
            viewpager.setOffscreenPageLimit(0);


            viewpager.setAdapter(mAdapetr);

            viewpager.setOnPageChangeListener(pageListener);


            QuestionsObject questionsObject = (QuestionsObject) data.get(0).object;
            // A null or 0 collect value shows the "collect" state; 1 shows the "cancel collect"
            // state.
            if (questionsObject.collect == null || questionsObject.collect == 0) {
                tvCollection.setText(R.string.collect);
                imgCollection.setBackgroundResource(R.drawable.collection);
            } else if (questionsObject.collect == 1) {
                tvCollection.setText(R.string.abolish_collect);
                imgCollection.setBackgroundResource(R.drawable.collection_down);
            }

        } else {
            // Non-swipe modes resume from the stored records for this task, unit and part.
            List<TaskDetailsEntity> list = dataProvider.getTaskDetailsDataByPart(taskId, unit, part, type, true);
            if (list != null && list.size() != 0) {

                // For levels 13 and 18, non-empty entries of the first record's answer are
                // counted. If the count equals its stored indexs the task is done and goes to
                // results; otherwise it resumes at page 0 with the clock from the last record.
                if (TextUtils.equals(type, String.valueOf(13)) || TextUtils.equals(type, String.valueOf(18))) {
                    String user_answer = list.get(0).user_answer;
                    List<String> answerNumber = new ArrayList<>();
                    if (user_answer.contains(";")) {
                        answerNumber = StrUtil.getList(user_answer, ";");
                    } else {
                        answerNumber = StrUtil.getList(user_answer, "\\|");
                    }

                    userHasAnswerNumber = new ArrayList<>();
                    userHasAnswerNumber.clear();

                    for (int i = 0; i < answerNumber.size(); i++) {
                        String choose = answerNumber.get(i);

                        if (choose.equals("\u24b6") || choose.equals("\u24b7") || choose.equals("\u24b8") || choose.equals("\u24b9")) {
                            userHasAnswerNumber.add(answerNumber.get(i));
                        } else if (choose.equals("null") || choose.length() == 0 || choose.equals("null")) {
                        } else {
                            userHasAnswerNumber.add(answerNumber.get(i));

                        }
                    }

                    mAdapetr = new QuestionBankAdapter(getSupportFragmentManager(), data, from, request_id, unit, totalCount, userHasAnswerNumber.size(), errorNumber, "", this, error_list, qb_type);
                    if (userHasAnswerNumber.size() == Integer.parseInt(list.get(0).indexs)) {
                        gotoResultActivity();
                    } else {
                        viewPagerNoScroll.setOffscreenPageLimit(1);
                        viewPagerNoScroll.setAdapter(mAdapetr);
                        viewPagerNoScroll.setCurrentItem(0);
                        recLen = list.get(list.size() - 1).time;
                    }

                } else {
                    // For other types each stored record is one answered question. With 3 records
                    // of 10, 20 and 15 seconds and totalCount 5, the clock resumes at 45 and page
                    // 3 opens.
                    if (list.size() == totalCount) {
                        gotoResultActivity();
                    } else {
                        for (int i = 0; i < list.size(); i++) {
                            recLen = recLen + list.get(i).time;
                        }
                        // lastTaskTime is set to the same sum so the next onSave measures only the
                        // new question's time.
                        lastTaskTime = recLen;
                        viewPagerNoScroll.setOffscreenPageLimit(1);
                        viewPagerNoScroll.setAdapter(mAdapetr);
                        viewPagerNoScroll.setCurrentItem(list.size());
                    }
                }
            } else {
                // With no stored records the task starts at the first page.
                viewPagerNoScroll.setOffscreenPageLimit(1);
                viewPagerNoScroll.setAdapter(mAdapetr);
            }

        }

    }

    List<String> userHasAnswerNumber;


    private void saveDataToSql() {
        // Writes one task record per question from the previous attempt maps; every question is
        // expected to have an entry in each map.
        for (int i = 0; i < data.size(); i++) {
            QuestionsObject questionsObject = (QuestionsObject) data.get(i).object;
            TaskDetailsEntity task = new TaskDetailsEntity();

            StringBuilder result = new StringBuilder();
            // Multi-blank questions compare the split answers in order and join the results with
            // "|", so "A|B" against "A|C" stores "true|false".
            if (questionsObject.subType == 13 || questionsObject.subType == 18) {
                String userAnswer = lastUserAnsMap.get(questionsObject.id + "");
                String corrAnswer = questionsObject.correctStr;
                String[] uArry, cArry;

                if (corrAnswer.contains(";")) {
                    cArry = corrAnswer.split(";");
                } else {
                    cArry = corrAnswer.split("\\|");
                }
                if (userAnswer.contains(";")) {
                    uArry = userAnswer.split(";");
                } else {
                    uArry = userAnswer.split("\\|");
                }


                for (int j = 0; j < uArry.length; j++) {
                    if (uArry[j].trim().equals(cArry[j].trim())) {
                        result.append("true");
                    } else {
                        result.append("false");
                    }

                    if (j != uArry.length - 1) {
                        result.append("|");
                    }
                }

                task.isRight = result.toString();

            } else {
                // Other questions are right only when the stored status is "2".
                String status = lastResultAnsMap.get(questionsObject.id + "");
                if (status.trim().equals("2")) {
                    task.isRight = "true";
                } else {
                    task.isRight = "false";
                }
            }

            task.part = part;
            task.unit = unit;
            task.taskId = taskId;
            task.ids = String.valueOf(questionsObject.id);
            task.right_answer = questionsObject.correctStr;
            task.user_answer = lastUserAnsMap.get(questionsObject.id + "");
            task.totalCount = String.valueOf(totalCount);
            task.time = Integer.valueOf(lastTimeMap.get(questionsObject.id + ""));

            // For task types 13 and 18, indexs is the number of parts in the correct answer
            // ("A|B|C" gives "3"); otherwise it is the 1-based question position.
            if (TextUtils.equals(type, String.valueOf(13)) || TextUtils.equals(type, String.valueOf(18))) {
                int a;
                String[] mArry;
                if (questionsObject.correctStr.contains(";")) {
                    mArry = questionsObject.correctStr.split(";");
                } else {
                    mArry = questionsObject.correctStr.split("\\|");

                }
                a = mArry.length;

                task.indexs = a + "";
            } else {
                task.indexs = (i + 1) + "";
            }


            task.levelId = questionsObject.subType;
            task.userId = sp.getString("userId", "");
            dataProvider.setSingleTaskDetailsData(task);
        }
    }

    /**
     * 跳转到结果页面
     */
    public void gotoResultActivity() {
        // Passes the session state to ResultActivity, sets result 200 for the caller, and closes
        // this screen so Back does not return to a finished task.
        Intent intent = new Intent();
        intent.setClass(QuestionBankActivity.this, ResultActivity.class);
        intent.putExtra("time", time);
        intent.putExtra("type", type);
        intent.putExtra("part", part);
        intent.putExtra("unit", unit);
        intent.putExtra("taskId", taskId);
        intent.putExtra("from", from);
        intent.putExtra("status", status);
        intent.putExtra("data", (Serializable) data);
        setResult(200);
        startActivity(intent);
        QuestionBankActivity.this.finish();
    }


    private void setViewPager(int index, boolean isMultiple, ArrayList<Integer> errorNumber, String enter, List<ResultModel> error_list) {
        //进入答案解析页面
        if ("question_bank".equals(from) || TextUtils.equals(enter, "check_analysis") ||
                (from.equals("result") && (TextUtils.equals(enter, "look_answer") || TextUtils.equals(enter, "all_analysis")
                        || TextUtils.equals(enter, "errors_analysis") || TextUtils.equals(enter, "recom_data")
                ))) {


            getIntent().getExtras().getInt("question_type");
            int small_index = getIntent().getExtras().getInt("small_index");
            String qb_type = getIntent().getStringExtra("type");
            mAdapetr = new QuestionBankAdapter(getSupportFragmentManager(), data, from, request_id, unit, totalCount, small_index, errorNumber, enter, this, error_list, qb_type);

            viewpager.setOffscreenPageLimit(0);
            viewpager.setAdapter(mAdapetr);
            viewpager.setOnPageChangeListener(pageListener);
            viewpager.setCurrentItem(index);
            curPage = index;

            // The collection indicator is updated only when the first question carries a collect
            // value.
            QuestionsObject questionsObject = (QuestionsObject) data.get(0).object;
            if (questionsObject.collect != null) {
                if (questionsObject.collect == null || questionsObject.collect == 0) {
                    tvCollection.setText(R.string.collect);
                    imgCollection.setBackgroundResource(R.drawable.collection);
                } else if (questionsObject.collect == 1) {
                    tvCollection.setText(R.string.abolish_collect);
                    imgCollection.setBackgroundResource(R.drawable.collection_down);
                }
            }

        } else {
            String qb_type = getIntent().getStringExtra("type");
            mAdapetr = new QuestionBankAdapter(getSupportFragmentManager(), data, from, request_id, unit, totalCount, index, errorNumber, enter, this, error_list, qb_type);

            // Non-swipe modes preload one page on each side.
            viewPagerNoScroll.setOffscreenPageLimit(1);
            viewPagerNoScroll.setAdapter(mAdapetr);

            // For a reform_errors session the pager jumps to the first wrong question and advances
            // i; with errorNumber [2, 5] it opens page 2, and the next auto-advance in onEvent
            // moves to page 5.
            if (!isMultiple) {
                viewPagerNoScroll.setCurrentItem(index);
                if (TextUtils.equals(enter, "reform_errors")) {
                    viewPagerNoScroll.setCurrentItem(errorNumber.get(i));
                    i++;
                }
            }
        }

    }


    public void saveData4Fragment() {
        // Posts event 109 tagged with the swipe pager's current position; onPageSelected calls
        // this after a dragged page change.
        ActivityEvent event = new ActivityEvent();
        event.eventType = 109;
        event.fragmentType = viewpager.getCurrentItem();
        EventBus.getDefault().post(event);
    }


    /**
     * Delivered on the main thread, so the view changes here need no extra posting.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FragmentEvent event) {

        // Event 12 opens the goal panel with the first question's tips in bank and review modes
        // and relabels the practice button; task and study keep it hidden. Event 10 goes to
        // results and 15 asks about mobile data.
        if (event.eventType == 12) {
            if (from.equals("question_bank") || (TextUtils.equals(from, "result") && (TextUtils.equals(enter, "look_answer") ||
                    TextUtils.equals(enter, "errors_analysis") || TextUtils.equals(enter, "all_analysis") || TextUtils.equals(enter, "recom_data")))) {

                flGoal.setVisibility(View.VISIBLE);//知识目标可见
                String tips = ((QuestionsObject) data.get(0).object).tips;
                goalStr = tips == null ? "" : tips.replaceAll("\n", "<br>");

                webView.loadDataWithBaseURL(null, HtmlFormat.getNewContent(goalStr), "text/html", "utf-8", null);

                bt_pratice.setText("返回练习");//改按钮文字

            } else if (from.equals("task") || TextUtils.equals(from, "study")) {

                flGoal.setVisibility(View.GONE);
            }
        } else if (event.eventType == 10) {
            jumpActivity();
        } else if (event.eventType == 15) {
            showWifiTipPop();

        }

        if ("question_bank".equals(from)) {
            // Event 1 acts only when its fragmentType equals the current page, so reports from
            // preloaded neighbour fragments are ignored.
            if (event.eventType == 1) {
                if (viewpager.getCurrentItem() == event.fragmentType) {
                    if (event.autoToNext) {
                        // Auto-advance stops before the trailing placeholder page.
                        if (viewpager.getCurrentItem() < data.size() - 1) {
                            slideMoveto(viewpager.getCurrentItem() + 1);
                        }
                    }
                }
            }

        } else if ("task".equals(from) || TextUtils.equals(from, "study")) {
            if (event.eventType == 1) {
                if (viewPagerNoScroll.getCurrentItem() == event.fragmentType) {
                    // On the last task or study question an event 1 goes to ResultActivity with
                    // result 200 instead of advancing.
                    if (event.autoToNext && viewPagerNoScroll.getCurrentItem() < data.size() - 1) {
                        slideMoveto(viewPagerNoScroll.getCurrentItem() + 1);
                    } else if (viewPagerNoScroll.getCurrentItem() == data.size() - 1) {
                        Intent intent = new Intent();
                        intent.setClass(QuestionBankActivity.this, ResultActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("from", from);
                        bundle.putString("time", time);
                        bundle.putString("type", type);
                        bundle.putString("part", part);
                        bundle.putString("unit", unit);
                        bundle.putString("taskId", taskId);
                        bundle.putString("testId", mTestId);
                        bundle.putSerializable("data", (Serializable) data);
                        intent.putExtras(bundle);
                        setResult(200);
                        startActivity(intent);
                        QuestionBankActivity.this.finish();
                    }
                }
            }

        } else {
            if (event.eventType == 1) {
                if (viewPagerNoScroll.getCurrentItem() == event.fragmentType) {
                    //开启自动跳转且未完成
                    if (event.autoToNext && viewPagerNoScroll.getCurrentItem() < data.size() - 1) {

                        // Redoing mistakes jumps from one wrong index to the next; once i has
                        // passed every entry of errorNumber the screen closes with result 200.
                        if (TextUtils.equals(enter, "reform_errors")) {
                            if (errorNumber.size() <= i) {
                                setResult(200);
                                finish();
                            } else {
                                slideMoveto(errorNumber.get(i));
                                i++;
                            }

                        } else {
                            slideMoveto(viewPagerNoScroll.getCurrentItem() + 1);
                        }

                    } else if (viewPagerNoScroll.getCurrentItem() == data.size() - 1) {
                        finish();
                    }
                }
            }
        }

    }


    private void slideMoveto(int position) {
        // Uses the swipe pager for bank, answer-sheet and the listed review modes; the review
        // checks here test enter alone, not from.
        if ("question_bank".equals(from) || "answer_sheet".equals(from) || ("result".equals(from) && TextUtils.equals(enter, "look_answer"))
                || TextUtils.equals(enter, "all_analysis") || TextUtils.equals(enter, "errors_analysis") || TextUtils.equals(enter, "recom_data")) {
            viewpager.setCurrentItem(position);

        } else {
            viewPagerNoScroll.setCurrentItem(position);
        }
    }

    /**
     * 方法描述：判断软键盘是否显示
     */
    private boolean isSoftShowing() {
        // 获取当前屏幕的大小  
        int screenHeight = getWindow().getDecorView().getHeight();
        // 得到屏幕可用内容的显示框大小  
        Rect rect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);

        // 获取屏幕的可用高度  
        final int visibleHeight = rect.bottom;
        // Any gap between the decor height and the visible frame bottom counts as a keyboard, e.g.
        // 1920 against 1200 gives true.
        return screenHeight - visibleHeight != 0;
    }

    /**
     * 方法描述：输入法关闭
     */
    private void closeKeyboard() {
        View view = this.getWindow().peekDecorView();
        // peekDecorView can return null before the window is set up; then there is nothing to
        // hide.
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            // Closes the keyboard first, then for task and redo modes sets 202 when the pager is
            // not on the last page or 200 when it is. Bank sets other than tests and study ask
            // before leaving; other modes finish.
            case R.id.rl_cancer://返回
                if (isSoftShowing()) {
                    closeKeyboard();
                }

                if (from.equals("task") || (from.equals("result") &&
                        (TextUtils.equals(enter, "reform_errors") || TextUtils.equals(enter, "check_answer")))) {

                    if (viewPagerNoScroll.getCurrentItem() < data.size() - 1) {

                        setResult(202);
                    } else if (viewPagerNoScroll.getCurrentItem() == data.size() - 1) {

                        setResult(200);
                    }

                    finish();
                }

                if ((from.equals("question_bank") && !TextUtils.equals(type, "test")) || TextUtils.equals(from, "study")) {
                    showExitPopWidow();
                } else {
                    finish();
                }

                // Leaving a recommendation session discards its stored answers.
                if (TextUtils.equals(enter, "recom_data")) {
                    deleteQuestionData();
                }
                break;


            case R.id.ll_answer_sheet:
                // Event 11 is posted for the current page before the answer sheet opens; the sheet
                // gets the full list and is started for result 199.
                FragmentEvent gotoAnswerSheet = new FragmentEvent();
                gotoAnswerSheet.fragmentType = viewpager.getCurrentItem();
                gotoAnswerSheet.eventType = 11;
                EventBus.getDefault().post(gotoAnswerSheet);

                intent = new Intent();
                intent.setClass(this, AnswerSheetActivity.class);
                intent.putExtra("unit", unit);
                intent.putExtra("unit_id", unit_id);
                intent.putExtra("testId", mTestId);
                intent.putExtra("unitTitle", unitTitle);
                intent.putExtra("from", from);
                intent.putExtra("enter", enter);
                intent.putExtra("data", (Serializable) data);
                intent.putExtra("time", time);
                intent.putExtra("type", type);
                intent.putExtra("totalCount", totalCount);
                startActivityForResult(intent, 199);

                break;


            case R.id.ll_collection: {
                // Toggles collection of the question at curPage; type is "1" for junior entry and
                // "0" otherwise, matching the collect request in getData.
                final QuestionsObject questionsObject = (QuestionsObject) data.get(curPage).object;
                CollectHelper collectHelper = CollectHelper.getInstance(this);
                String type;
                if (TextUtils.equals(enter, "junior")) {
                    type = "1";
                } else {
                    type = "0";
                }
                collectHelper.doCollect(questionsObject.id, questionsObject.collect, type, new MsgCallBack() {
                    @Override
                    public void getMsgInfo(String msg) {
                        // The reply "0" or "1" is written back into the question model so the
                        // indicator is right when this page is selected again.
                        if (TextUtils.equals(msg, "0")) {
                            questionsObject.collect = 0;
                            tvCollection.setText(R.string.collect);
                            imgCollection.setBackgroundResource(R.drawable.collection);
                        } else if (TextUtils.equals(msg, "1")) {
                            questionsObject.collect = 1;
                            tvCollection.setText(R.string.abolish_collect);
                            imgCollection.setBackgroundResource(R.drawable.collection_down);
                        }
                    }
                });

                break;
            }
            case R.id.tv_last:


                // Previous works only in swipe modes: it posts event 11 for the current page, then
                // moves back unless already on page 0.
                if ("question_bank".equals(from) || "answer_sheet".equals(from) ||
                        ("result".equals(from) && (TextUtils.equals(enter, "look_answer") || TextUtils.equals(enter, "all_analysis")
                                || TextUtils.equals(enter, "errors_analysis") || TextUtils.equals(enter, "recom_data")
                        ))) {
                    FragmentEvent saveDataLast = new FragmentEvent();
                    saveDataLast.fragmentType = viewpager.getCurrentItem();
                    saveDataLast.eventType = 11;
                    EventBus.getDefault().post(saveDataLast);

                    if (curPage != 0) {
                        viewpager.setCurrentItem(curPage - 1);
                    }
                }


                break;
            case R.id.tv_next:
                if ("question_bank".equals(from) || "answer_sheet".equals(from) ||
                        ("result".equals(from) && (TextUtils.equals(enter, "look_answer") || TextUtils.equals(enter, "all_analysis")
                                || TextUtils.equals(enter, "errors_analysis") || TextUtils.equals(enter, "recom_data")
                        ))) {

                    // In status 2 or 3 on the last page, next posts event 10, which onEvent turns
                    // into jumpActivity; otherwise it posts event 11 and advances one page.
                    if ((status != 2 && status != 3) || (data.size() - 1) != curPage) {

                        FragmentEvent saveDataNext = new FragmentEvent();
                        saveDataNext.fragmentType = viewpager.getCurrentItem();
                        saveDataNext.eventType = 11;
                        EventBus.getDefault().post(saveDataNext);

                        viewpager.setCurrentItem(curPage + 1);
                    } else {
                        FragmentEvent event = new FragmentEvent();
                        event.eventType = 10;
                        EventBus.getDefault().post(event);
                    }

                }


                break;
            case R.id.rl_cancer1:
                // Before any paging, this button closes the screen; afterwards it only hides the
                // goal panel.
                if (isFirstQuestion) {

                    finish();
                } else {
                    flGoal.setVisibility(View.GONE);
                }
                break;
            case R.id.bt_pratice:
                flGoal.setVisibility(View.GONE);

                // Non-junior upScore sets show the countdown popup, which starts the ticker when
                // it ends; other modes restart the ticker directly.
                if ("question_bank".equals(from) && TextUtils.equals(type, "upScore") && !TextUtils.equals(enter, "junior")) {
                    timerPopupWindow = new TimerPopWindow(this);
                    timerPopupWindow.show();

                } else {
                    // Existing callbacks are removed first so the runnable is never queued twice,
                    // which would add two seconds per tick.
                    handler.removeCallbacks(runnable);
                    handler.postDelayed(runnable, 1000);
                }
                break;

            case R.id.bt_start_pratice:
                flGoal.setVisibility(View.GONE);
                // Same restart as the practice button, for the junior start button.
                handler.removeCallbacks(runnable);
                handler.postDelayed(runnable, 1000);
                break;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //监听返回键
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

            // Back sets the same 202 or 200 result as the back button does for task and redo
            // modes.
            if (from.equals("task") || (from.equals("result") &&
                    (TextUtils.equals(enter, "reform_errors") || TextUtils.equals(enter, "check_answer")))) {

                if (viewPagerNoScroll.getCurrentItem() < data.size() - 1) {

                    setResult(202);
                } else if (viewPagerNoScroll.getCurrentItem() == data.size() - 1) {

                    setResult(200);
                }
            }

            // Returning true consumes Back while the exit prompt is open; task mode finishes
            // directly.
            if ((from.equals("question_bank") && !TextUtils.equals(type, "test")) || TextUtils.equals(from, "study")) {
                showExitPopWidow();
                return true;
            } else if (from.equals("task")) {
                finish();
            }

            if (TextUtils.equals(enter, "recom_data")) {
                deleteQuestionData();
            }
        }
        // The default key handling still runs after the branches above, except after the exit prompt.
        return super.onKeyDown(keyCode, event);
    }


    /**
     * 退出的对话框布局
     *
     */
    private void showExitPopWidow() {
        // Any open popup is closed first so only one is tracked in popupWindow.
        dismissPop();
        View view = LayoutInflater.from(this).inflate(R.layout.popu_commit_ensure, null, false);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
        tvTitle.setText("退出练习？");
        tvContent.setText("中途退出答题记录不保留的哟!");

        // Confirming clears the page index list and the stored answers for this mode (collect
        // table, bank question table or study task data) before closing.
        view.findViewById(R.id.bt_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPop();

                StartApp.per_pager_index.clear();
                if (TextUtils.equals(type, "collect")) {

                    dataProvider.deleteCollectData();
                } else if (TextUtils.equals(from, "question_bank")) {
                    deleteQuestionData();
                } else if (TextUtils.equals(from, "study")) {
                    deleteListenData();
                }
                finish();
            }
        });
        view.findViewById(R.id.bt_quit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPop();
            }
        });

        // The full-screen popup (-1 is MATCH_PARENT) dims the window; dismissPop clears the dim
        // flag.
        popupWindow = PopupWindowUtils.create(view, -1, -1, true);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    private void showWifiTipPop() {
        dismissPop();
        View view = View.inflate(this, R.layout.popu_word_ensure, null);
        TextView tvExitWord = (TextView) view.findViewById(R.id.tv_exit_word);
        TextView tvWordSecond = (TextView) view.findViewById(R.id.tv_word_second);
        TextView tvWordThird = (TextView) view.findViewById(R.id.tv_word_third);
        Button btnConfirm = (Button) view.findViewById(R.id.bt_confirm);
        btnConfirm.setText("确定");
        tvWordSecond.setVisibility(View.VISIBLE);
        tvWordThird.setVisibility(View.GONE);
        tvWordSecond.setText("当前处于非WIFI网络，播放音频将产生流量费用，是否继续播放？");
        tvExitWord.setText("提 示");
        tvWordSecond.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

        view.findViewById(R.id.bt_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPop();
                ActivityEvent event = new ActivityEvent();
                // Confirm posts event 103 with the current page from whichever pager this mode
                // uses and sets isCanPlay true; cancel sets it false.
                event.eventType = 103;
                event.fragmentType = viewpager != null ? viewpager.getCurrentItem() : viewPagerNoScroll.getCurrentItem();
                EventBus.getDefault().post(event);
                isCanPlay = true;
            }
        });
        view.findViewById(R.id.bt_quit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPop();
                isCanPlay = false;
            }
        });

        popupWindow = PopupWindowUtils.create(view, -1, -1, true);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
    }


    /**
     * @方法描述实现关闭出现对话框恢复原來状态
     */
    private void dismissPop() {
        // Restores full window alpha and removes the dim flag before dismissing; the field is
        // nulled, so a second call does nothing.
        if (popupWindow != null && popupWindow.isShowing()) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.alpha = 1f;
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            getWindow().setAttributes(params);
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    private void registerObserver() {
        subscriptions = new CompositeSubscription();
        // Page-jump requests arrive on RxBus. Swipe modes set the adapter's sub-page, move to the
        // page and re-post an EventShowFragment with the type and sub-index; other modes only move
        // the non-swipe pager.
        subscriptions.add(RxBus.getDefault().toObserverable(EventShowResult.class)
                .subscribe(new Action1<EventShowResult>() {
                    @Override
                    public void call(EventShowResult eventUpdateCurrentItem) {

                        if ("question_bank".equals(from) || TextUtils.equals(from, "answer_sheet") ||
                                (from.equals("result") && (TextUtils.equals(enter, "recom_data") || TextUtils.equals(enter, "errors_analysis") ||
                                        TextUtils.equals(enter, "look_answer") || TextUtils.equals(enter, "all_analysis"))
                                )) {

                            mAdapetr.setCurrentPager(eventUpdateCurrentItem.small_index);
                            viewpager.setCurrentItem(eventUpdateCurrentItem.index);
                            RxBus.getDefault().post(new EventShowFragment(eventUpdateCurrentItem.type,eventUpdateCurrentItem.small_index));
                        } else {
                            viewPagerNoScroll.setCurrentItem(eventUpdateCurrentItem.index);
                        }

                    }
                }));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown is cancelled so its ticks cannot restart the ticker after the screen is
        // gone.
        if (timerPopupWindow != null) {
            timerPopupWindow.dismiss();
            if (timerPopupWindow.myCountTimer != null) {
                timerPopupWindow.myCountTimer.cancel();
            }
        }
        // Stops the ticker, drops the static handle, both buses and audio, then calls
        // deleteAllErrorPractice(6).
        handler.removeCallbacks(runnable);
        instance = null;
        if (subscriptions != null && !subscriptions.isUnsubscribed()) {
            subscriptions.unsubscribe();
        }
        EventBus.getDefault().unregister(this);
        MediaPlayUtil.getInstance(this).stop();
        DataProvider.getInstance().deleteAllErrorPractice(6);
    }


    private void deleteListenData() {
        // Deletes stored task records by taskId alone.
        TaskDetailsEntity task = new TaskDetailsEntity();
        task.taskId = taskId;
        dataProvider.deleteTaskData(task);
    }

    private void deleteQuestionData() {
        TaskDetailsEntity tasks = new TaskDetailsEntity();

        // Key chosen as elsewhere: "recommend" + unit_id for recommendations, testId for tests,
        // otherwise unit_id.
        if (TextUtils.equals(enter, "recom_data")) {
            tasks.taskId = ("recommend" + unit_id);
        } else if (TextUtils.equals(type, "test")) {
            tasks.taskId = (mTestId);
        } else {
            tasks.taskId = (unit_id);
        }
        dataProvider.deleteQuestionData(tasks);
    }

    @Override
    public void onRedo() {
        // A redo fetches the set again through getData.
        getData();
    }

    @Override
    public void onSave(TaskDetailsEntity task, boolean isMultiple) {
        // Every saved answer first gets the running total of seconds.
        task.time = recLen;
        if (TextUtils.equals(from, "question_bank") || TextUtils.equals(from, "answer_sheet")) {

            // Bank saves go under unit_id; tests switch to testId with unit "0", and collect sets
            // go to the collect table.
            task.taskId = unit_id;
            if (TextUtils.equals(type, "collect")) {
                dataProvider.setCollectData(task);
            } else if (TextUtils.equals(type, "test")) {
                task.taskId = mTestId;
                task.unit = "0";
                dataProvider.setQuestionData(task);
            } else {
                dataProvider.setQuestionData(task);
            }

        } else if (TextUtils.equals(from, "task") || TextUtils.equals(from, "study") ||
                (TextUtils.equals(from, "result") && TextUtils.equals(enter, "reform_errors"))) {


            //练习时间
            if (!isMultiple) {
                task.time = recLen - lastTaskTime;
            }

            if (TextUtils.equals(enter, "reform_errors")) {
                task.time = 0;
            }
            dataProvider.setSingleTaskDetailsData(task);
        }

        //保存推荐题到数据库
        else if (TextUtils.equals(from, "result") && TextUtils.equals(enter, "recom_data")) {
            // Recommendation answers use the same "recommend" + unit_id key that
            // deleteQuestionData removes.
            task.taskId = ("recommend" + unit_id);//推荐练习
            dataProvider.setQuestionData(task);
        }
        // Updated after every save, whichever branch ran.
        lastTaskTime = recLen;
    }

    private void showPopWindow(String text) {
        // Uses a local popup, not the popupWindow field, so it is closed through closePopupWindow
        // instead of dismissPop.
        View view = View.inflate(this, R.layout.popu_commit, null);
        PopupWindow popupWindow = PopupWindowUtils.create(view, -1, -1, true);
        Button btnConfirm = (Button) view.findViewById(R.id.bt_confirm);
        btnConfirm.setText("确定");
        TextView tvWordThird = (TextView) view.findViewById(R.id.tv_word_third);
        TextView tvWordSecond = (TextView) view.findViewById(R.id.tv_word_second);
        tvWordThird.setText(text);
        tvWordThird.setGravity(Gravity.CENTER);
        tvWordThird.setTextSize(17);
        tvWordThird.setTextColor(Color.parseColor("#FF5112"));
        tvWordSecond.setText("测验提交成功");
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        popupWindow.setOutsideTouchable(false);
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);


        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming closes the popup and goes straight to the result screen.
                closePopupWindow(popupWindow);
                jumpActivity();
            }
        });

    }

    private void closePopupWindow(PopupWindow popupWindow) {
        // Same restore steps as dismissPop, for a popup passed in by the caller.
        if (popupWindow != null && popupWindow.isShowing()) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.alpha = 1f;
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            getWindow().setAttributes(params);
            popupWindow.dismiss();
        }
    }

    private void jumpActivity() {
        // Sends the session to ResultActivity for result 199, sets 200 for this screen's caller,
        // then closes.
        Intent intent = new Intent();
        intent.setClass(QuestionBankActivity.this, ResultActivity.class);

        intent.putExtra("unit", unit);
        intent.putExtra("unit_id", unit_id);
        intent.putExtra("testId", mTestId);
        intent.putExtra("unitTitle", unitTitle);
        intent.putExtra("totalCount", totalCount);
        intent.putExtra("status", status);
        intent.putExtra("time", time);
        intent.putExtra("from", from);
        intent.putExtra("enter", enter);
        intent.putExtra("data", (Serializable) data);
        intent.putExtra("type", type);
        setResult(200);
        startActivityForResult(intent, 199);
        QuestionBankActivity.this.finish();
    }

    class TimerPopWindow extends PopupWindow {
        /**
         * Builds and shows a separate inner PopupWindow instead of showing itself; dismiss is
         * overridden to close that inner window.
         */
        private PopupWindow mPopupWindow;
        private Activity mContext;
        private TextView mCountTime;
        private MyCountTimer myCountTimer;
        View popView;

        public TimerPopWindow(Activity context) {
            mContext = context;
            initPop(context);
        }

        @SuppressLint("InflateParams")
        private void initPop(Context context) {
            // Full-screen inner popup; the empty BitmapDrawable gives it a background.
            mPopupWindow = new PopupWindow(context);
            mPopupWindow.setWidth(FrameLayout.LayoutParams.MATCH_PARENT);
            mPopupWindow.setHeight(FrameLayout.LayoutParams.MATCH_PARENT);
            popView = LayoutInflater.from(context).inflate(R.layout.timer_layout, null);
            mPopupWindow.setContentView(popView);
            mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            // Window alpha is set to 1, so this popup does not dim the screen.
            backgroundAlpha(1f);
        }

        public void backgroundAlpha(float bgAlpha) {
            WindowManager.LayoutParams lp = mContext.getWindow().getAttributes();
            lp.alpha = bgAlpha;
            mContext.getWindow().setAttributes(lp);
        }

        public void show() {
            // A 6000 ms countdown with 1000 ms ticks starts as soon as the popup is shown.
            mPopupWindow.showAtLocation(mContext.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
            mCountTime = (TextView) popView.findViewById(R.id.tv_count_time);
            myCountTimer = new MyCountTimer(6000, 1000, mCountTime, "go");
            myCountTimer.start();
        }


        @Override
        public void dismiss() {
            // Nulls the inner window after closing, so later calls do nothing.
            if (mPopupWindow != null && mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
                mPopupWindow = null;
            }
        }

        class MyCountTimer extends CountDownTimer {
            private TextView tv;
            private String endStrRid;

            public MyCountTimer(long millisInFuture, long countDownInterval, TextView tv, String endStrRid) {
                super(millisInFuture, countDownInterval);
                this.tv = tv;
                this.endStrRid = endStrRid;
            }

            /**
             * Sets the final text, closes the popup through the outer timerPopupWindow field, and
             * hides the counter view.
             */
            @Override
            public void onFinish() {
                tv.setText(endStrRid);
                timerPopupWindow.dismiss();
                tv.setVisibility(View.GONE);

            }

            @Override
            public void onTick(long millisUntilFinished) {

                // Whole seconds left minus 2 are shown, so the count ends early. For example,
                // about 4900 ms left gives s = 4 and shows 2, s = 2 shows "GO", and s = 1 ends the
                // countdown.
                long s = millisUntilFinished / 1000;

                if (s == 2) {
                    tv.setText("GO");
                } else {
                    tv.setText((s - 2) + "");
                }

                // Each tick fades the number in and scales it from half to double size around its
                // centre, one second each.
                AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
                alphaAnimation.setDuration(1000);
                tv.startAnimation(
                        alphaAnimation
                );
                ScaleAnimation scaleAnimation = new ScaleAnimation((float) 0.5, (float) 2, (float) 0.5, (float) 2,
                        Animation.RELATIVE_TO_SELF, (float) 0.5, Animation.RELATIVE_TO_SELF, (float) 0.5);
                scaleAnimation.setDuration(1000);
                tv.startAnimation(
                        scaleAnimation
                );

                // On the last shown tick the popup is closed and the ticker is restarted cleanly.
                if (s == 1) {
                    onFinish();
                    handler.removeCallbacks(runnable);
                    handler.postDelayed(runnable, 1000);
                }

            }
        }

    }


    public NoPreloadViewPager.OnPageChangeListener pageListener = new NoPreloadViewPager.OnPageChangeListener() {
        // Previous scroll state, used to spot a drag ending on the first or last page.
        private int preState;

        @Override
        public void onPageScrollStateChanged(int state) {

            // A drag (1) that goes straight to idle (0) while on the first or last page leaves
            // isFirstQuestion set; any other state change clears it.
            if (preState == 1 && state == 0 && curPage == 0 || (preState == 1 && state == 0 && curPage == (totalCount - 1))) {
            } else {
                isFirstQuestion = false;
            }
            preState = state;


            // Direction is tracked only while the user is dragging (state 1).
            if (state == 1) {
                isScrolling = true;
            } else {
                isScrolling = false;
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // The offset is compared with the previous callback: a smaller pixel offset sets right
            // and a larger one sets left.
            curPage = position;
            if (isScrolling) {
                if (lastValue > positionOffsetPixels) {
                    // 表示向右滑动  
                    right = true;
                    left = false;
                } else if (lastValue < positionOffsetPixels) {
                    // 表示向左滑动  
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
            // On the last page, previous/next stay visible only for answer-sheet and three review
            // modes; the collection button is hidden and the clock centred.
            if (position == data.size() - 1) {//判断是不是为最后一页

                if ("answer_sheet".equals(from) || ("result".equals(from) && (TextUtils.equals(enter, "look_answer") ||
                        TextUtils.equals(enter, "all_analysis") || TextUtils.equals(enter, "errors_analysis")))) {
                    tvLast.setVisibility(View.VISIBLE);
                    tvNext.setVisibility(View.VISIBLE);
                } else {
                    tvLast.setVisibility(View.GONE);
                    tvNext.setVisibility(View.GONE);
                }

                llCollection.setVisibility(View.GONE);
                llTime.setGravity(Gravity.CENTER);

            } else {
                // Only upScore and collect sets show the collection button on question pages.
                if (TextUtils.equals(type, "upScore") || TextUtils.equals(type, "collect")) {
                    llCollection.setVisibility(View.VISIBLE);
                } else {
                    llCollection.setVisibility(View.GONE);
                }
                tvLast.setVisibility(View.VISIBLE);
                tvNext.setVisibility(View.VISIBLE);

                // The indicator follows the selected question's collect value; a null value leaves
                // it unchanged.
                QuestionsObject questionsObject = (QuestionsObject) data.get(position).object;
                if (questionsObject.collect != null) {
                    if (questionsObject.collect == null || questionsObject.collect == 0) {
                        tvCollection.setText(R.string.collect);
                        imgCollection.setBackgroundResource(R.drawable.collection);
                    } else if (questionsObject.collect == 1) {
                        tvCollection.setText(R.string.abolish_collect);
                        imgCollection.setBackgroundResource(R.drawable.collection_down);
                    }
                }

            }

            // A page change is re-applied and event 109 posted only when a drag direction was
            // recorded.
            if (right || left) {
                slideMoveto(position);
                saveData4Fragment();
            }
        }
    };


}
