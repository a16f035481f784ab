/*
 * Shows one listening question in which the user gives each numbered slot a lettered option, plays
 * the question audio, checks the answers and passes the result on. onCreateView reads the question
 * and two mode strings (from, enter) from the arguments. initView then finds the views and calls
 * initData, which uses initOptions to rebuild the slot list in data.list and restore stored
 * answers before initAdapter binds three adapters to that list. Tapping a slot and then a letter
 * tab edits data.list and the data.userAnswers map. Committing runs checkAnswer, then showAnalysis
 * (which calls getUserAnswer), then sendResultToActivity, and each step reads lists the step
 * before it fills. EventBus events and a Handler fed by MediaUtils drive saving, paging and the
 * audio controls.
 */
package com.zalrilio.testbank.question.fragment.listen;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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
import com.zalrilio.testbank.question.activity.QuestionBankActivity;
import com.zalrilio.testbank.question.adapter.QuestionBankAdapter;
import com.zalrilio.testbank.question.adapter.listener.OptionAdapter;
import com.zalrilio.testbank.question.adapter.listener.OptionTabAdapter;
import com.zalrilio.testbank.question.adapter.listener.PicRecycleAdapter;
import com.zalrilio.testbank.question.entity.OptionTab;
import com.zalrilio.testbank.question.entity.QuestionParamModel;
import com.zalrilio.testbank.question.entity.QuestionsObject;
import com.zalrilio.testbank.question.listener.SaveDataCallBack;
import com.zalrilio.testbank.utils.MediaUtils;
import com.zalrilio.testbank.utils.StrUtil;
import com.zalrilio.testbank.utils.SystemUtils;
import com.zalrilio.testbank.utils.Utils;
import com.zalrilio.testbank.view.CustomImageViewGroup;
import com.zalrilio.testbank.view.FullLinearLayoutManager;
import com.zalrilio.testbank.view.MyGridLayoutManager;
import com.zalrilio.testbank.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The fragment handles its own button clicks in onClick; the two grid views use the listener
 * fields declared further down.
 */
public class ListenSortFragment extends BaseFragment implements View.OnClickListener {
    private static final String FRAGMENT_INDEX = "fragment_index";
    /**
     * Holds the per-slot state (list, userAnswers, isRights, isCommit, isRight) that every handler
     * below reads and writes in place.
     */
    private QuestionsObject data;
    private Context mContext;
    /**
     * Set to true as soon as play() starts loading or resumes, not when sound actually starts;
     * pause() and handler codes 9 and 13 clear it.
     */
    private boolean isPlaying;
    /**
     * from and enter choose the mode: which controls are shown, where stored answers are read
     * from, and whether sendResultToActivity saves anything.
     */
    private String from;
    private String unit;
    private String part;
    private String taskId;
    private String enter;
    private int totalCount;
    /**
     * Becomes true only when onPause stops audio that was playing, so onResume restarts playback
     * in that one case.
     */
    private boolean isOnPause;
    private DataProvider dataProvider;
    private SharedPreferences sp;
    private CharSequence questionBankType;
    private View mView;

    private TextView tvNext;
    private TextView tvTitle;
    private TextView tvSubject;
    private TextView tvCurrentNum;
    private TextView tvTotalNum;
    private TextView tvCollection;

    /**
     * True means the letter picker rlSelectOption is collapsed; the first slot tap expands it and
     * img_sink collapses it again.
     */
    private boolean isSink = true;
    private TextView tvCommit;
    private ImageView imgPlay;
    private ImageView imgCollection;
    private LinearLayout llLoading;
    private LinearLayout llContent;
    private RecyclerView recyclerView;
    private MediaUtils mediaUtils;
    private PicRecycleAdapter picRecycleAdapter;
    private MyGridView gridViewOption;
    private OptionAdapter optionAdapter;
    private RelativeLayout rlProgress;
    private RelativeLayout rlTip;
    private RelativeLayout rlSheet;
    private RelativeLayout rlBottom;
    private RelativeLayout rlCollection;
    private RelativeLayout rlSupplement;
    private TextView tvSupplement;
    private RelativeLayout rlPicture;
    private RelativeLayout rlOption;
    private ImageView imgSink;
    private RelativeLayout rlSelectOption;

    private RelativeLayout rlAnalysis;
    private ProgressBar progressBar;
    private LinearLayout llCorrectAnswer;
    private LinearLayout llYourAnswer;
    private LinearLayout llOriginal;
    private LinearLayout llTranslate;
    private LinearLayout llAnalysis;
    private TextView tvCorrectAnswer;
    private TextView tvYourAnswer;
    private TextView tvOriginal;
    private TextView tvTranslate;
    private TextView tvAnalysis;

    private OptionTabAdapter optionTabAdapter;
    private MyGridView gridViewOptionTab;
    private List<OptionTab> optionTabs = new ArrayList<>();
    /**
     * Gives the letter for each option index, so tab i shows letterOptions[i] and a slot's answer
     * in data.list is stored as that letter; there are 26 entries.
     */
    private static String[] letterOptions = new String[]{"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
    /**
     * strs holds one subject piece per slot, strAnswers the option texts in tab order, and
     * correctStrs the expected text for each slot, which is compared with the values stored in
     * data.userAnswers.
     */
    List<String> strs = new ArrayList<>();
    List<String> strAnswers = new ArrayList<>();
    List<String> correctStrs = new ArrayList<>();
    /**
     * Zero-based position of this question among its siblings; it is matched against event
     * fragmentType and used to pick the stored row.
     */
    private int index;
    /**
     * Static, so every instance of this fragment shares it and it keeps the value set by the
     * latest initOptions; PicRecycleAdapter receives it when it is built.
     */
    private static int mType = -1;
    /**
     * mapKeys is a snapshot of the answered slot indices and unAnswersNum lists the slots without
     * an answer; checkAnswer fills both, so getUserAnswer must run after it.
     */
    private List<Integer> mapKeys = new ArrayList<>();
    private List<Integer> unAnswersNum = new ArrayList<>();
    /**
     * Display form of each slot's answer, built by getUserAnswer, with 未作答 in unanswered slots;
     * sendResultToActivity reads it.
     */
    private List<String> userAnswers = new ArrayList<>();
    private boolean isRight;
    /**
     * Set on commit; after that, onPause also resets the progress and releases the shared player.
     */
    private boolean isClickNext;
    /**
     * Static and reassigned from QuestionBankAdapter on each onCreateView, so all instances use
     * the callback fetched by the latest one.
     */
    public static SaveDataCallBack mCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Without arguments the mode fields and data stay null.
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
        mView = inflater.inflate(R.layout.fragment_listen_sort, null, false);
        mContext = getActivity();
        dataProvider = DataProvider.getInstance();
        // The questionBankType read here decides in initView whether the tip button hides;
        // initOptions reads it again before choosing a data source.
        sp = mContext.getSharedPreferences("config", Context.MODE_PRIVATE);
        questionBankType = sp.getString("questionBankType", "");
        // Paired with unregister in onDestroy. Both onEvent overloads receive events meant for
        // every question, so each one filters on index.
        EventBus.getDefault().register(this);
        mediaUtils = new MediaUtils(mContext);
        // initView needs mContext, sp, dataProvider and mediaUtils set above, because it ends by
        // calling initData, which reads them.
        initView(mView);
        return mView;
    }

    private void initView(View view) {
        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvCurrentNum = (TextView) view.findViewById(R.id.tv_Num1);
        tvTotalNum = (TextView) view.findViewById(R.id.tv_Num2);
        tvTotalNum.setText("/" + totalCount);
        // In question-bank mode and the listed result modes the shown number comes from
        // Utils.getUpscoreSQId(index); otherwise it is index + 1, so index 4 shows "5 ".
        if (TextUtils.equals(from, "question_bank") ||
                (TextUtils.equals(from, "result") && (TextUtils.equals(enter, "recom_data") || TextUtils.equals(enter,
                        "look_answer") || TextUtils.equals(enter, "all_analysis") || TextUtils.equals(enter,
                        "errors_analysis")))) {
            tvCurrentNum.setText(Utils.getUpscoreSQId(index) + 1 + " ");
        } else {
            tvCurrentNum.setText(index + 1 + " ");
        }
        String title = Utils.getNewContent(getActivity(), data, enter);
        tvTitle.setText(Html.fromHtml(title));
        tvCommit = (TextView) view.findViewById(R.id.tv_commit);
        tvCommit.setOnClickListener(this);
        tvNext = (TextView) view.findViewById(R.id.tv_next);
        tvNext.setOnClickListener(this);
        rlBottom = (RelativeLayout) view.findViewById(R.id.upscore_bottom);
        imgCollection = (ImageView) view.findViewById(R.id.img_collection);
        tvCollection = (TextView) view.findViewById(R.id.tv_collection);
        rlCollection = (RelativeLayout) view.findViewById(R.id.rl_collection);
        rlCollection.setOnClickListener(this);
        rlTip = (RelativeLayout) view.findViewById(R.id.rl_tip);
        rlTip.setOnClickListener(this);
        rlSheet = (RelativeLayout) view.findViewById(R.id.rl_answer_sheet);
        rlSheet.setOnClickListener(this);
        // Browsing and review modes hide commit, next and the bottom bar. Answering modes show
        // commit, and next appears only after a commit.
        if (TextUtils.equals(from, "question_bank") || TextUtils.equals(from, "answer_sheet") || (TextUtils.equals
                (from, "result") && (TextUtils.equals(enter, "look_answer") || TextUtils.equals(enter,
                "all_analysis") || TextUtils.equals(enter, "errors_analysis") || TextUtils.equals
                (enter, "recom_data")))) {
            tvCommit.setVisibility(View.GONE);
            tvNext.setVisibility(View.GONE);
            rlBottom.setVisibility(View.GONE);
            // The tip button also hides for recommended data or when the bank type is "collect".
            if (TextUtils.equals(enter, "recom_data") || TextUtils.equals(questionBankType, "collect")) {
                rlTip.setVisibility(View.GONE);
            }
        } else {
            rlBottom.setVisibility(View.GONE);
            tvCommit.setVisibility(View.VISIBLE);
        }

        tvSubject = (TextView) view.findViewById(R.id.tv_question);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycle_pic_tv);
        gridViewOption = (MyGridView) view.findViewById(R.id.option_grid_view);
        gridViewOption.setOnItemClickListener(optionAnswerListener);
        gridViewOptionTab = (MyGridView) view.findViewById(R.id.grid_option_tab);
        gridViewOptionTab.setOnItemClickListener(optionTabListener);
        llLoading = (LinearLayout) view.findViewById(R.id.ll_loading);
        rlSupplement = (RelativeLayout) view.findViewById(R.id.rl_supplement);
        tvSupplement = (TextView) view.findViewById(R.id.tv_supplement);
        rlProgress = (RelativeLayout) view.findViewById(R.id.layout_pg);
        progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
        // A progress of 0 tells play() that nothing is loaded yet, so it streams afresh; a nonzero
        // value makes it resume instead.
        progressBar.setProgress(0);
        imgPlay = (ImageView) view.findViewById(R.id.play_pause);
        imgPlay.setOnClickListener(this);

        rlPicture = (RelativeLayout) view.findViewById(R.id.rl_pic);
        rlOption = (RelativeLayout) view.findViewById(R.id.rl_option);

        rlSelectOption = (RelativeLayout) view.findViewById(R.id.rl_option_select);
        imgSink = (ImageView) view.findViewById(R.id.img_sink);
        imgSink.setOnClickListener(this);
        // isSink is a field, so when the view is rebuilt the picker reopens if the user had left
        // it open.
        if (!isSink) {
            rlSelectOption.setVisibility(View.VISIBLE);
        }
        rlAnalysis = (RelativeLayout) view.findViewById(R.id.layout_analysis);
        llContent = (LinearLayout) view.findViewById(R.id.ll_content);
        llCorrectAnswer = (LinearLayout) view.findViewById(R.id.ll_correct_answer);

        llYourAnswer = (LinearLayout) view.findViewById(R.id.ll_your_answer);
        llOriginal = (LinearLayout) view.findViewById(R.id.ll_original);
        llTranslate = (LinearLayout) view.findViewById(R.id.ll_translate);
        llAnalysis = (LinearLayout) view.findViewById(R.id.ll_analysis);
        tvCorrectAnswer = (TextView) view.findViewById(R.id.tv_correct_answer);

        tvYourAnswer = (TextView) view.findViewById(R.id.tv_your_answer);
        tvOriginal = (TextView) view.findViewById(R.id.tv_original);
        tvTranslate = (TextView) view.findViewById(R.id.tv_translate);
        tvAnalysis = (TextView) view.findViewById(R.id.tv_analysis);
        // Runs last because it writes into the views found above.
        initData();
    }

    private void initData() {
        if (data != null) {
            // The progress row stays visible only when the audio path contains ".mp3".
            if (!data.audio.contains(".mp3")) {
                rlProgress.setVisibility(View.GONE);
            }
            tvSubject.setVisibility(View.GONE);
            // A supplement of "0" or "" hides the supplement row; any other text is shown.
            if (TextUtils.equals(data.supplement, "0") || TextUtils.equals(data.supplement, "")) {
                rlSupplement.setVisibility(View.GONE);
            } else {
                rlSupplement.setVisibility(View.VISIBLE);
                tvSupplement.setText(data.supplement);
            }
            // initOptions must run before initAdapter, because it rebuilds data.list and fills
            // strAnswers, and the adapters and the tab count depend on both.
            initOptions();
            initAdapter();
            optionAdapter.setCommit(data.isCommit);
            // For each selected slot, j is the first option whose text equals the slot's answer
            // after normalToSpecial, or whose letter equals the answer, and that tab is marked. An
            // answer "C" matches letterOptions[2], so tab C is marked; with no match finalJ stays
            // 0 and tab A is marked.
            for (int i = 0; i < optionTabs.size(); i++) {
                if (data.list.get(i).isSelect) {
                    int finalJ = 0;
                    for (int j = 0; j < strAnswers.size(); j++) {
                        String userAnswer = StrUtil.normalToSpecial(data.list.get(i).answer);
                        if (TextUtils.equals(userAnswer, strAnswers.get(j))
                                || TextUtils.equals(data.list.get(i).answer, letterOptions[j])) {
                            finalJ = j;
                            break;
                        }
                    }
                    optionTabs.get(finalJ).isClick = true;
                }
            }
            optionAdapter.upDateList(data.list);
            optionTabAdapter.upDateList(optionTabs);

            // For a question already committed, commit hides, next shows in answering modes, and
            // the verdicts and analysis are redrawn from the restored answers.
            if (data.isCommit) {
                tvCommit.setVisibility(View.GONE);
                if (TextUtils.equals(from, "task") || TextUtils.equals(from, "study") ||
                        TextUtils.equals(from, "result") && (TextUtils.equals(enter, "check_answer") || TextUtils
                                .equals(enter, "check_answer_listen") || TextUtils.equals(enter, "reform_errors"))) {
                    tvNext.setVisibility(View.VISIBLE);
                }
                checkAnswer();
                showAnalysis();
            }
            // data.picture is split on "|" and the first character of each piece is dropped before
            // it is appended to the resource base URL. Each image is a square half the screen wide
            // with a 5dp top margin, added to rl_subject_picture in order.
            if (Utils.hasImage(data.picture)) {
                List<String> pictures = StrUtil.getList(data.picture, "\\|");
                for (String string : pictures) {
                    string = string.substring(1, string.length());
                    CustomImageViewGroup imageView = new CustomImageViewGroup(mContext);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.width = SystemUtils.getScreentWidth(mContext) / 2;
                    params.height = params.width;
                    int topMargin = SystemUtils.dip2px(mContext, 5.0F);
                    params.setMargins(0, topMargin, 0, 0);
                    imageView.setLayoutParams(params);
                    String url = RequestAddress.GET_QUESTION_RESOURCE + string;
                    imageView.setUrl(url);
                    imageView.loadImage(url);
                    ((LinearLayout) mView.findViewById(R.id.rl_subject_picture)).addView(imageView);
                }
            }
        }
    }

    /**
     * All three adapters share data.list. The tab list comes from getOptionTabList, so the number
     * of tabs equals the number of slots.
     */
    private void initAdapter() {
        picRecycleAdapter = new PicRecycleAdapter(getActivity(), data.list, mType);
        recyclerView.setAdapter(picRecycleAdapter);
        optionAdapter = new OptionAdapter(getActivity(), data.list);
        gridViewOption.setAdapter(optionAdapter);
        optionTabAdapter = new OptionTabAdapter(getActivity(), getOptionTabList());
        gridViewOptionTab.setAdapter(optionTabAdapter);
    }

    /**
     * Newline-separated subject lines are joined with "|" so the same splitter works in both
     * branches; "a\nb\nc" becomes "a|b|c".
     */
    private void initOptions() {
        String subjects;
        if (data.subType == 17) {
            if (data.subject.contains("\n")) {
                StringBuilder sb = new StringBuilder();
                String[] strSubject = data.subject.split("\n");
                for (int i = 0; i < strSubject.length; i++) {
                    if (i == strSubject.length - 1) {
                        sb.append(strSubject[i]);
                    } else {
                        sb.append(strSubject[i] + "|");
                    }
                }
                subjects = sb.toString();
            } else if (data.subject.length() == 0) {
                subjects = "";
                rlPicture.setVisibility(View.GONE);
            } else {
                subjects = data.subject;
            }
        } else {
            tvSubject.setVisibility(View.GONE);
            if (data.subject.contains("\n")) {
                StringBuilder sb = new StringBuilder();
                String[] strSubject = data.subject.split("\n");
                for (int i = 0; i < strSubject.length; i++) {
                    if (i == strSubject.length - 1) {
                        sb.append(strSubject[i]);
                    } else {
                        sb.append(strSubject[i] + "|");
                    }
                }
                subjects = sb.toString();
            } else {
                subjects = data.subject;
            }
        }

        // A title plus image subjects gives mType 2 on a three-column grid. Otherwise mType is 1,
        // with one column when isOneLine finds a long piece and two columns when it does not.
        if (!TextUtils.isEmpty(data.title) && Utils.hasImage(subjects)) {
            mType = 2;
            MyGridLayoutManager myGridLayoutManager = new MyGridLayoutManager(getActivity(), 3);
            recyclerView.setLayoutManager(myGridLayoutManager);
            strs = StrUtil.getList(subjects, "\\|");
        } else if (data.subType == 17) {
            mType = 1;
            strs = StrUtil.getList(subjects, "\\|");
            if (isOneLine(strs)) {
                FullLinearLayoutManager fullLinearLayoutManager = new FullLinearLayoutManager(getActivity());
                recyclerView.setLayoutManager(fullLinearLayoutManager);
            } else {
                MyGridLayoutManager myGridLayoutManager = new MyGridLayoutManager(getActivity(), 2);
                recyclerView.setLayoutManager(myGridLayoutManager);
            }
        } else {
            mType = 1;
            strs = StrUtil.getList(subjects, "\\|");
            if (isOneLine(strs)) {
                FullLinearLayoutManager fullLinearLayoutManager = new FullLinearLayoutManager(getActivity());
                recyclerView.setLayoutManager(fullLinearLayoutManager);
            } else {
                MyGridLayoutManager myGridLayoutManager = new MyGridLayoutManager(getActivity(), 2);
                recyclerView.setLayoutManager(myGridLayoutManager);
            }
        }
        correctStrs = StrUtil.getList(data.correctStr, "\\|");
        strAnswers = StrUtil.getList(data.options, "\\|");
        // A non-empty list outside "result" mode is kept as it is, so answers given before the
        // view was rebuilt survive. reform_errors instead clears the answers and verdicts so the
        // question can be answered again.
        if (data.list.size() != 0) {
            if (!TextUtils.equals(from, "result")) {
                return;
            }
            if (TextUtils.equals(enter, "reform_errors")) {
                data.list.clear();
                data.userAnswers.clear();
                data.isRights.clear();
                data.isCommit = false;
            }
        }
        // Otherwise one empty slot is made for each subject piece: its first character is dropped,
        // then one leading "|" or, failing that, one trailing "|" is removed. "x|pic" becomes
        // "|pic" and then "pic".
        data.list.clear();
        for (int i = 0; i < strs.size(); i++) {
            String s = strs.get(i);
            String substring = s.substring(1, s.length());
            if (substring.startsWith("|")) {
                substring = substring.substring(1, substring.length());
            } else if (substring.endsWith("|")) {
                substring = substring.substring(0, substring.length() - 1);
            }
            UserAnswerItem item = new UserAnswerItem();
            item.photo = substring;
            item.answer = "";
            data.list.add(item);
        }
        List<TaskDetailsEntity> taskDetailsEntities = null;
        // reform_errors stops here and leaves the slots empty and uncommitted.
        if (TextUtils.equals(from, "result")) {
            if (TextUtils.equals(enter, "reform_errors")) {
                return;
            }
            // enter chooses the stored rows: the collection or question data for the review modes,
            // or the task-detail rows for the two check modes.
            if (TextUtils.equals(enter, "look_answer") || TextUtils.equals(enter, "errors_analysis") || TextUtils
                    .equals(enter, "all_analysis")) {
                questionBankType = sp.getString("questionBankType", "");
                if (TextUtils.equals(questionBankType, "collect")) {
                    taskDetailsEntities = dataProvider.getCollectData();
                } else {
                    taskDetailsEntities = dataProvider.getQuestionData(taskId, "", "", "", false);
                }
            } else if (TextUtils.equals(enter, "check_answer")) {
                taskDetailsEntities = dataProvider.getTaskDetailsDataByPart(taskId, unit, part, String
                        .valueOf(data.subType), true);
            } else if (TextUtils.equals(enter, "check_answer_listen")) {
                taskDetailsEntities = dataProvider.getTaskDetailsDataByPart(taskId, "", "", "", false);
            }
            // With no rows, or with index past the end, the slots stay empty and the question
            // stays uncommitted.
            if (taskDetailsEntities == null || index >= taskDetailsEntities.size() || taskDetailsEntities.get(index) == null) {
                return;
            }
            // In result mode the map skips 未作答 entries, but every slot up to the stored count gets
            // its answer, a verdict from comparing the raw stored text with correctStrs, and
            // isSelect, marker slots included.
            data.isCommit = true;
            String userAnswer = taskDetailsEntities.get(index).user_answer;
            List<String> userAnswers = StrUtil.getList(userAnswer, "\\|");
            for (int i = 0; i < userAnswers.size(); i++) {
                if (!TextUtils.equals(userAnswers.get(i), "未作答")) {
                    data.userAnswers.put(i, userAnswers.get(i));
                }
            }
            for (int i = 0; i < userAnswers.size(); i++) {
                data.list.get(i).answer = StrUtil.specialToNormal(userAnswers.get(i));
                if (TextUtils.equals(userAnswers.get(i), correctStrs.get(i))) {
                    data.list.get(i).isRight = true;
                } else {
                    data.list.get(i).isRight = false;
                }
                data.list.get(i).isSelect = true;
            }
        } else if (TextUtils.equals(from, "question_bank")) {
            taskDetailsEntities = dataProvider.getQuestionData(taskId, "", "", "", false);
            if (taskDetailsEntities == null || index >= taskDetailsEntities.size() || taskDetailsEntities.get(index) == null) {
                return;
            }
            String userAnswer = taskDetailsEntities.get(index).user_answer;
            List<String> userAnswers = StrUtil.getList(userAnswer, "\\|");
            for (int i = 0; i < userAnswers.size(); i++) {
                if (!TextUtils.equals(userAnswers.get(i), "未作答")) {
                    data.userAnswers.put(i, userAnswers.get(i));
                    data.list.get(i).answer = StrUtil.specialToNormal(userAnswers.get(i));
                    data.list.get(i).isSelect = true;
                }
            }
        }
    }

    /**
     * Returns true as soon as any piece is longer than 20 characters, and false for an empty list.
     * ["short", a 25-character piece] gives true, so a one-column layout is used.
     */
    private boolean isOneLine(List<String> strs) {
        boolean isOneLine = false;
        for (int i = 0; i < strs.size(); i++) {
            if (strs.get(i).length() > 20) {
                isOneLine = true;
                break;
            } else {
                isOneLine = false;
            }
        }
        return isOneLine;
    }

    /**
     * Rebuilds optionTabs with one tab per slot, lettered from A by index, and returns that same
     * list object.
     */
    private List<OptionTab> getOptionTabList() {
        optionTabs.clear();
        for (int i = 0; i < data.list.size(); i++) {
            OptionTab optionTab = new OptionTab();
            optionTab.option = letterOptions[i];
            optionTabs.add(optionTab);
        }
        return optionTabs;
    }

    /**
     * Before commit, a tap makes the tapped slot the only one being edited (isUserClick) and opens
     * the picker the first time. After commit, taps are ignored.
     */
    public AdapterView.OnItemClickListener optionAnswerListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (!data.isCommit) {
                if (isSink) {
                    rlSelectOption.setVisibility(View.VISIBLE);
                    isSink = false;
                }
                for (int i = 0; i < data.list.size(); i++) {
                    if (i == position) {
                        data.list.get(i).isUserClick = true;
                    } else {
                        data.list.get(i).isUserClick = false;
                    }
                }
                optionAdapter.upDateList(data.list);
            }
        }
    };

    /**
     * The tapped tab's position is both the letter index and the index into strAnswers. data.list
     * stores the answer as the letter, while data.userAnswers stores the option text.
     */
    public AdapterView.OnItemClickListener optionTabListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            OptionTab optionTab = optionTabs.get(position);
            // The tab is already in use, so its letter moves to the slot being edited and is taken
            // away from the slot that held it.
            if (optionTab.isClick) {
                for (int i = 0; i < optionTabs.size(); i++) {
                    // The edited slot already has an answer: the other holder j loses this letter,
                    // and the tab of the edited slot's old letter is unmarked unless it is the
                    // tapped one. j runs over the option count and indexes both tabs and slots.
                    if (data.list.get(i).isUserClick && data.list.get(i).answer.length() != 0) {
                        for (int j = 0; j < strAnswers.size(); j++) {
                            if (TextUtils.equals(letterOptions[position], data.list.get(j).answer) && j != i) {
                                data.list.get(j).answer = "";
                                data.list.get(j).isSelect = false;
                                // The previous holder's entry is removed. j is boxed so
                                // Map.remove matches the Integer key.
                                data.userAnswers.remove((Integer) j);
                            }
                            if (TextUtils.equals(letterOptions[j], data.list.get(i).answer) && j != position) {
                                optionTabs.get(j).isClick = false;
                            }
                        }
                        data.list.get(i).answer = letterOptions[position];
                        data.userAnswers.put(i, strAnswers.get(position));
                    } else if (data.list.get(i).isUserClick && data.list.get(i).answer.length() == 0) {
                        for (int j = 0; j < strAnswers.size(); j++) {
                            if (TextUtils.equals(letterOptions[position], data.list.get(j).answer)) {
                                data.list.get(j).answer = "";
                                data.list.get(j).isSelect = false;
                                data.userAnswers.remove((Integer) j);
                                break;
                            }
                        }
                        data.list.get(i).answer = letterOptions[position];
                        data.list.get(i).isSelect = true;
                        data.userAnswers.put(i, strAnswers.get(position));
                    }
                }
            } else {
                // The tab is unused, so it becomes marked and fills or replaces the edited slot's
                // answer.
                for (int i = 0; i < optionTabs.size(); i++) {
                    if (data.list.get(i).isUserClick && data.list.get(i).answer.length() == 0) {
                        optionTab.isClick = true;
                        data.userAnswers.put(i, strAnswers.get(position));
                        data.list.get(i).answer = letterOptions[position];
                        data.list.get(i).isSelect = true;
                        // The edit focus moves on. With 3 slots, editing slot 0 and tapping C
                        // gives slot 0 the answer "C" and makes slot 1 the edited slot; on the
                        // last slot the focus stays put.
                        if (i < optionTabs.size() - 1) {
                            data.list.get(i).isUserClick = false;
                            data.list.get(i + 1).isUserClick = true;
                            break;
                        }

                    } else if (data.list.get(i).isUserClick && data.list.get(i).answer.length() != 0) {
                        // A filled slot changes letter, and the tab of its old letter is unmarked
                        // so each letter stays marked only while some slot uses it.
                        optionTab.isClick = true;
                        for (int j = 0; j < letterOptions.length; j++) {
                            if (TextUtils.equals(letterOptions[j], data.list.get(i).answer)) {
                                if (j != position) {
                                    optionTabs.get(j).isClick = false;
                                }
                                break;
                            }
                        }
                        data.list.get(i).answer = letterOptions[position];
                        data.userAnswers.put(i, strAnswers.get(position));
                    }
                }
            }
            // Commit turns blue only when the count of answered slots equals the count of correct
            // entries; with 3 slots and 2 answered it stays gray. The same test gates tv_commit in
            // onClick.
            if (data.userAnswers.size() == correctStrs.size()) {
                tvCommit.setBackgroundColor(mContext.getResources().getColor(R.color.select_blue_color));
            } else {
                tvCommit.setBackgroundColor(mContext.getResources().getColor(R.color.gray));
            }
            optionAdapter.upDateList(data.list);
            optionTabAdapter.upDateList(optionTabs);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_next:
                // Moves on with the stored overall verdict by posting event type 1 through
                // toNextPage.
                toNextPage(data.isRight, true);
                break;
            case R.id.tv_commit:
                // Commit works only when every slot has an answer. checkAnswer must run before
                // showAnalysis, and showAnalysis calls getUserAnswer, which fills the list
                // sendResultToActivity saves.
                if (data.userAnswers.size() == correctStrs.size()) {
                    data.isCommit = true;
                    optionAdapter.setCommit(data.isCommit);
                    rlSelectOption.setVisibility(View.GONE);
                    checkAnswer();
                    optionAdapter.upDateList(data.list);
                    tvCommit.setVisibility(View.GONE);
                    tvNext.setVisibility(View.VISIBLE);
                    showAnalysis();
                    sendResultToActivity(data.isRight);
                    isClickNext = true;
                    mediaUtils.sounds(mContext, data.isRight);
                }
                break;
            case R.id.img_sink:
                // Collapsing the picker also clears every edit flag, so no slot stays highlighted.
                if (!isSink) {
                    rlSelectOption.setVisibility(View.GONE);
                    for (int i = 0; i < data.list.size(); i++) {
                        data.list.get(i).isUserClick = false;
                    }
                    optionAdapter.upDateList(data.list);
                    isSink = true;
                }
                break;
            case R.id.play_pause:
                // Off Wi-Fi and without QuestionBankActivity.isCanPlay, event 15 is posted and
                // nothing plays.
                if (!Utils.isWiFiActive(getActivity()) && !QuestionBankActivity.isCanPlay) {
                    FragmentEvent event = new FragmentEvent();
                    event.eventType = 15;
                    EventBus.getDefault().post(event);
                } else {
                    if (!isPlaying) {
                        play();
                    } else {
                        pause();
                    }
                }
                break;
            case R.id.rl_tip:
                FragmentEvent showTipsEvent = new FragmentEvent();
                showTipsEvent.eventType = 12;
                EventBus.getDefault().post(showTipsEvent);
                break;
            case R.id.rl_answer_sheet:
                // Question-bank and recom_data modes have no commit, so the current answers are
                // checked and saved before leaving for the answer sheet.
                if (TextUtils.equals(from, "question_bank") || (TextUtils.equals(from, "result") && TextUtils.equals
                        (enter, "recom_data"))) {
                    checkAnswer();
                    getUserAnswer();
                    sendResultToActivity(data.isRight);
                }
                // Event 11 is posted in every mode, after any saving above.
                FragmentEvent gotoAnswerSheet = new FragmentEvent();
                gotoAnswerSheet.eventType = 11;
                EventBus.getDefault().post(gotoAnswerSheet);
                break;
        }
    }

    private void showAnalysis() {
        // Translation and original rows are always hidden; only the correct answer, the user's
        // answer and the description are shown.
        rlAnalysis.setVisibility(View.VISIBLE);
        llTranslate.setVisibility(View.GONE);
        llOriginal.setVisibility(View.GONE);
        // 正确答案
        String strCorrectAnswer = getCorrectAnswerString(correctStrs);
        tvCorrectAnswer.setText(strCorrectAnswer);
        tvCorrectAnswer.setTextColor(mContext.getResources().getColor(R.color.select_green_color));

        // Colors each "n.answer" piece from getUserAnswer by data.isRights.get(i), green for right
        // and red for wrong, so checkAnswer must have filled isRights. For pieces "1.B" and "2.C",
        // the first span is 0–3, a space follows, and the next starts at 4.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        String yourAnswer = getUserAnswer();
        List<String> strings = StrUtil.getList(yourAnswer, "\\|");
        int start = 0;
        for (int i = 0; i < strings.size(); i++) {
            spannableStringBuilder.append(strings.get(i) + " ");

            int end = start + strings.get(i).length();
            if (data.isRights.get(i)) {
                spannableStringBuilder.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color
                        .select_green_color)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                spannableStringBuilder.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color
                        .select_red_color)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            start = end + 1;
        }
        tvYourAnswer.setText(spannableStringBuilder);
        // A null or empty description shows the fixed placeholder "无".
        if (data.description != null && data.description.length() != 0) {
            tvAnalysis.setText(data.description);
        } else {
            tvAnalysis.setText("无");
        }
    }

    /**
     * Numbers each correct answer after specialToNormal; ["a", "b"] gives "1.a 2.b ".
     */
    private String getCorrectAnswerString(List<String> correctStrs) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < correctStrs.size(); i++) {
            String strAnswer = StrUtil.specialToNormal(correctStrs.get(i));
            sb.append(i + 1 + "." + strAnswer + " ");
        }
        return sb.toString();
    }

    /**
     * Answered slots are taken in mapKeys order through specialToNormal, then 未作答 is inserted at
     * each unanswered index, or appended when that index is past the end. Keys [0, 2] with B and A
     * and unanswered [1] give [B, 未作答, A], returned as "1.B|2.未作答|3.A|". A single slot gets no
     * number: "B|".
     */
    private String getUserAnswer() {
        StringBuilder sb = new StringBuilder();
        userAnswers.clear();
        // 用户的回答
        for (int j = 0; j < data.userAnswers.size(); j++) {
            String userAnswer = StrUtil.specialToNormal(data.userAnswers.get(mapKeys.get(j)));
            userAnswers.add(userAnswer);
        }
        // 用户未做题的位置
        for (int j = 0; j < unAnswersNum.size(); j++) {
            if (unAnswersNum.get(j) > userAnswers.size()) {
                userAnswers.add("未作答");
            } else {
                userAnswers.add(unAnswersNum.get(j), "未作答");
            }
        }
        for (int i = 0; i < userAnswers.size(); i++) {
            if (userAnswers.size() == 1) {
                sb.append(userAnswers.get(i) + "|");
            } else {
                sb.append(i + 1 + "." + userAnswers.get(i) + "|");
            }
        }
        return sb.toString();
    }

    /**
     * 处理音频播放
     */
    private void play() {
        // Off Wi-Fi this only shows a toast, and playback still goes ahead.
        if (!Utils.isWiFiActive(getActivity())) {
            showToast("当前处于非wifi网络");
        }
        // Nonzero progress while stopped means the shared MediaUtils.mediaPlayer still holds this
        // audio, so it resumes. Otherwise the audio streams from the resource base plus
        // data.audio, with loading shown until handler code 13 or 18 hides it.
        if (progressBar.getProgress() != 0 && !isPlaying) {
            imgPlay.setImageResource(R.drawable.pause);
            MediaUtils.mediaPlayer.start();
            isPlaying = true;
        } else {
            llLoading.setVisibility(View.VISIBLE);
            imgPlay.setVisibility(View.GONE);
            imgPlay.setImageResource(R.drawable.pause);
            mediaUtils.playUrl(RequestAddress.GET_QUESTION_RESOURCE + data.audio, mHandler);
            isPlaying = true;
        }
    }

    private void pause() {
        // Does nothing when no player exists or it is already paused, which keeps isPlaying
        // matching the icon.
        if (MediaUtils.mediaPlayer != null && isPlaying) {
            isPlaying = false;
            imgPlay.setImageResource(R.drawable.play);
            MediaUtils.mediaPlayer.pause();
        }
    }

    private void checkAnswer() {
        // Fills mapKeys, unAnswersNum, the per-slot isRight, data.isRights and the overall
        // data.isRight. In the outer loop, i indexes positions in mapKeys and unAnswersNum, not
        // slot numbers.
        mapKeys.clear();
        mapKeys.addAll(data.userAnswers.keySet());
        unAnswersNum.clear();
        for (int i = 0; i < correctStrs.size(); i++) {
            for (int j = 0; j < correctStrs.size(); j++) {
                if (i <= 0) {
                    // Only on the first outer pass, every slot index with no key in userAnswers is
                    // collected into unAnswersNum. With keys [0, 2], slot 1 is added.
                    if (!mapKeys.contains(j) && !unAnswersNum.contains(j)) {
                        unAnswersNum.add(j);
                    }
                }
            }

            if (i < data.userAnswers.size()) {
                // The i-th answered slot's stored text is compared with correctStrs at that same
                // slot.
                if (TextUtils.equals(data.userAnswers.get(mapKeys.get(i)), correctStrs.get(mapKeys.get(i)))) {
                    data.list.get(mapKeys.get(i)).isRight = true;
                } else {
                    data.list.get(mapKeys.get(i)).isRight = false;
                }
                data.isRights.put(mapKeys.get(i), data.list.get(mapKeys.get(i)).isRight);
            }
            if (i < unAnswersNum.size()) {
                // 未做题的位置
                data.list.get(unAnswersNum.get(i)).isRight = false;
                data.isRights.put(unAnswersNum.get(i), data.list.get(unAnswersNum.get(i)).isRight);
            }
        }
        // The overall verdict comes from the map's text form: any false entry makes it wrong, so
        // {0=true, 1=false} gives false, and an empty map gives true.
        if (data.isRights.toString().contains("false")) {
            data.isRight = false;
        } else {
            data.isRight = true;
        }
    }


    protected void sendResultToActivity(boolean result) {
        // Saves only in the listed answering modes. The caller must already have run checkAnswer
        // and getUserAnswer, because the saved answer is built from the userAnswers list.
        if (TextUtils.equals(from, "task") || TextUtils.equals(from, "study") ||
                (TextUtils.equals(from, "result") && (enter.equals("reform_errors") || TextUtils.equals(enter,
                        "recom_data"))) || TextUtils.equals(from, "question_bank")) {
            TaskDetailsEntity task = new TaskDetailsEntity();
            task.part = part;
            task.unit = unit;
            task.taskId = taskId;
            task.ids = String.valueOf(data.id);
            task.right_answer = data.correctStr;
            StringBuilder sb = new StringBuilder();

            // Joined with "|" and no trailing separator. Answered slots use the raw text in
            // data.userAnswers keyed by list position i, and marker slots keep 未作答; [B, 未作答, A]
            // gives raw0|未作答|raw2.
            for (int i = 0; i < userAnswers.size(); i++) {
                if (i == userAnswers.size() - 1) {
                    if (TextUtils.equals(userAnswers.get(i), "未作答")) {
                        sb.append(userAnswers.get(i));
                    } else {
                        sb.append(data.userAnswers.get(i));
                    }
                } else {
                    if (TextUtils.equals(userAnswers.get(i), "未作答")) {
                        sb.append(userAnswers.get(i) + "|");
                    } else {
                        sb.append(data.userAnswers.get(i) + "|");
                    }
                }
            }
            task.user_answer = sb.toString();
            task.totalCount = String.valueOf(totalCount);
            // Saved one-based, so index 0 is stored as "1".
            task.indexs = String.valueOf(index + 1);
            task.isRight = String.valueOf(result);
            task.levelId = data.subType;
            task.userId = sp.getString("userId", "");
            mCallback.onSave(task, false);
        }
    }

    private void toNextPage(boolean result, boolean autoNext) {
        // Posts event type 1 carrying this page's index, the verdict and whether to advance
        // automatically.
        FragmentEvent event = new FragmentEvent();
        event.eventType = 1;
        event.fragmentType = index;
        event.autoToNext = autoNext;
        event.data = result;
        EventBus.getDefault().post(event);
    }

    /**
     * isFirstUnVisible makes the first hide call only flip the flag; later hides stop the audio.
     */
    private boolean isFirstUnVisible = true;
    private boolean isVisible = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Both branches reset progress to 0, so the next play streams the audio afresh.
        if (isVisibleToUser) {
            if (!isVisible) {
                isVisible = true;
                if (progressBar != null) {
                    progressBar.setProgress(0);
                }
            } else {
                if (progressBar != null) {
                    progressBar.setProgress(0);
                }
            }
        } else {
            // Hiding the page after the first time resets the play icon and progress and releases
            // the shared player.
            if (!isFirstUnVisible) {
                imgPlay.setImageResource(R.drawable.play);
                isPlaying = false;
                progressBar.setProgress(0);
                MediaUtils.releaseSrc();
            } else {
                isFirstUnVisible = false;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ActivityEvent event) {
        // A neighbour page (index ± 1) sending 109 makes this page check and save its answers; 103
        // sent to this page's own index starts playback.
        if (index + 1 == event.fragmentType || index - 1 == event.fragmentType) {
            switch (event.eventType) {
                case 109:
                    checkAnswer();
                    getUserAnswer();
                    sendResultToActivity(data.isRight);
                    break;
            }
        }
        if (event.fragmentType == index && event.eventType == 103) {
            play();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FragmentEvent event) {
        // Event 11 sent to this page's index saves its answers in the same two modes that
        // rl_answer_sheet saves in.
        if (event.fragmentType == index && event.eventType == 11) {
            if (TextUtils.equals(from, "question_bank") || (TextUtils.equals(from, "result") && TextUtils.equals
                    (enter, "recom_data"))) {
                checkAnswer();
                getUserAnswer();
                sendResultToActivity(data.isRight);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts only audio that onPause stopped; play() resumes it because progress is still
        // nonzero.
        if (isOnPause) {
            isOnPause = false;
            play();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // isOnPause records that playback was running, so onResume knows to restart it.
        if (isPlaying && !isOnPause) {
            isOnPause = true;
            pause();
        }
        // After a commit, leaving the page also releases the player so the next play reloads the
        // audio.
        if (isClickNext) {
            progressBar.setProgress(0);
            MediaUtils.releaseSrc();
        }
    }

    /**
     * Receives playback messages from mediaUtils.playUrl and updates the progress bar and the play
     * controls.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // While the bar is not pressed, its max is set to duration minus 50 and its
                // progress to the current position.
                case 16:
                    if (MediaUtils.mediaPlayer != null) {
                        if (!progressBar.isPressed()) {
                            int currentPosition = MediaUtils.mediaPlayer.getCurrentPosition();
                            int time = MediaUtils.mediaPlayer.getDuration();
                            progressBar.setMax(time - 50);
                            progressBar.setProgress(currentPosition);
                        }
                    }
                    break;
                // Resets to the stopped state with zero progress, so the next play streams afresh.
                case 9:
                    isPlaying = false;
                    progressBar.setProgress(0);
                    imgPlay.setImageResource(R.drawable.play);
                    break;
                // Stops, hides loading, and shows the play icon again.
                case 13:
                    isPlaying = false;
                    llLoading.setVisibility(View.GONE);
                    imgPlay.setImageResource(R.drawable.play);
                    imgPlay.setVisibility(View.VISIBLE);
                    break;
                // Hides loading and shows the button, keeping the pause icon that play() set.
                case 18:
                    llLoading.setVisibility(View.GONE);
                    imgPlay.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register in onCreateView and releases the shared player when the fragment is
        // destroyed.
        EventBus.getDefault().unregister(this);
        MediaUtils.releaseSrc();
    }

}
