/*
 * Shows one listening fill-in-the-blank question: it parses the accepted answers, draws the
 * question text with an image for each '*' blank, and then lays one edit box over each blank at
 * pixel positions read from MTextView. Typing updates data.answer and the colour of the commit
 * button. Committing, or certain EventBus events, runs checkAnswer, getUserAnswer (directly or
 * through showAnalysis) and sendResultToActivity in that order, and the result goes to the static
 * SaveDataCallBack as a TaskDetailsEntity. Audio plays through MediaUtils' shared static player,
 * and mHandler turns its messages into progress and button state. The EventBus registration made
 * in onCreateView is undone in onDestroy.
 */
package com.zalrilio.testbank.question.fragment.listen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrilio.testbank.R;
import com.zalrilio.testbank.base.activity.BaseFragmentActivity;
import com.zalrilio.testbank.base.fragment.BaseFragment;
import com.zalrilio.testbank.config.RequestAddress;
import com.zalrilio.testbank.data.DataProvider;
import com.zalrilio.testbank.entity.TaskDetailsEntity;
import com.zalrilio.testbank.event.ActivityEvent;
import com.zalrilio.testbank.event.FragmentEvent;
import com.zalrilio.testbank.question.activity.QuestionBankActivity;
import com.zalrilio.testbank.question.adapter.QuestionBankAdapter;
import com.zalrilio.testbank.question.entity.QuestionParamModel;
import com.zalrilio.testbank.question.entity.QuestionsObject;
import com.zalrilio.testbank.question.listener.SaveDataCallBack;
import com.zalrilio.testbank.utils.MediaUtils;
import com.zalrilio.testbank.utils.StrUtil;
import com.zalrilio.testbank.utils.Utils;
import com.zalrilio.testbank.view.CustomImageViewGroup;
import com.zalrilio.testbank.view.MTextView;
import com.zalrilio.testbank.view.MyEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ListenBlankFragment extends BaseFragment implements View.OnClickListener {

    private static final String FRAGMENT_INDEX = "fragment_index";

    private View mView;//内容view
    private Context mContext;
    private RelativeLayout rlBottom;
    private ImageView imgCollection;//收藏
    private TextView tvNext;//下一题
    private TextView tvCollection;//收藏
    private RelativeLayout rlCollection;//收藏
    private RelativeLayout rlTip;//小贴士
    private RelativeLayout rlSheet;//答题纸

    private TextView tvCommit;//提交
    private TextView tvCurrentNum;
    private TextView tvTotalNum;
    private TextView tvTitle;//题目

    private MTextView mTextView; //显示填空题的选项

    /**
     * Position of this question in the pager. It sets the shown number, picks this question's
     * record from stored answer lists, and is matched against the fragmentType of incoming events.
     */
    private int index;
    private String unit;
    private String part;
    /**
     * Entry-source string. Together with enter, it chooses the numbering, which buttons show,
     * where stored answers load from, and whether sendResultToActivity saves anything.
     */
    private String from;
    private String taskId;
    private int totalCount;
    private String enter;
    /**
     * The question being shown. Its answer, isRights, isRight, isCommit and subject fields are
     * changed in place by this fragment.
     */
    private QuestionsObject data;
    private TextView tvSubject;
    private RelativeLayout rlSubjectPicture;
    private CustomImageViewGroup customImageViewGroup;
    private RelativeLayout relativeLayout;
    private LinearLayout llLoading;
    private ProgressBar progressBar;
    private ImageView imgPlay;
    /**
     * True while audio is meant to be playing. It decides whether a play_pause click calls play or
     * pause.
     */
    private boolean isPlaying;
    private MediaUtils mediaUtils;
    private RelativeLayout rlProgress;
    private LinearLayout linearLayout;
    private RelativeLayout rlAnalysis;
    private LinearLayout llContent;
    private LinearLayout llCorrectAnswer;
    private LinearLayout llYourAnswer;
    private LinearLayout llTranslate;
    private LinearLayout llAnalysis;
    private LinearLayout llOriginal;
    private TextView tvCorrectAnswer;
    private TextView tvYourAnswer;
    private TextView tvOriginal;
    private TextView tvTranslate;
    private TextView tvAnalysis;

    private SharedPreferences sp;
    private CharSequence questionBankType;
    private RelativeLayout rlContent;
    private View loadingView;
    /**
     * Accepted answers. There is one inner list per alternative (split on ';') and one entry per
     * blank (split on '|'); for example "a|b;c|d" becomes [[a,b],[c,d]]. The first alternative's
     * size is taken as the blank count.
     */
    List<List<String>> correctStrs = new ArrayList<>();
    /**
     * Answers in blank order, with "未作答" in the gaps. getUserAnswer rebuilds it and
     * sendResultToActivity joins it for saving.
     */
    List<String> userAnswers = new ArrayList<>();
    /**
     * Edit boxes in blank order. A box's position equals its tag and its key in data.answer, and
     * isFirst and updateBlankUI depend on that alignment.
     */
    List<MyEditText> myEditTexts = new ArrayList<>();
    /**
     * Static, so every instance shares one callback. Each onCreateView overwrites it with
     * QuestionBankAdapter.getCallback(), and sendResultToActivity calls it without a null check.
     */
    public static SaveDataCallBack mCallback;
    /**
     * Blank indices that have an answer, in data.answer key order. checkAnswer fills it and
     * getUserAnswer reads it, so checkAnswer must run first.
     */
    List<Integer> mapKeys = new ArrayList<>();
    /**
     * Blank indices left without an answer after the last checkAnswer. getUserAnswer inserts "未作答"
     * at these positions.
     */
    List<Integer> unAnswerNum = new ArrayList<>();
    private DataProvider dataProvider;
    private TextView tvOption;

    /**
     * Set after a commit. From then on onPause also resets the progress bar and releases the
     * shared player.
     */
    private boolean isClickNext;
    /**
     * True only when onPause itself paused playing audio, so onResume restarts playback only in
     * that case.
     */
    private boolean isOnPause;

    private MyEditText myEditText;
    private List<LinearLayout> linearLayouts = new ArrayList<>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The arguments must hold a QuestionParamModel under "questionParam". Without a bundle the
        // fields stay at their defaults and data stays null, and initTextContent later
        // dereferences data.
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

        // Inflated with a null parent. The layout params of the root view come from the fragment
        // container when it is attached.
        mView = inflater.inflate(R.layout.fragment_listen_blank, null, false);
        mContext = getActivity();
        mediaUtils = new MediaUtils(mContext);
        dataProvider = DataProvider.getInstance();
        // Registers both onEvent subscribers. onDestroy unregisters them, and without that the bus
        // would keep this fragment reachable.
        EventBus.getDefault().register(this);
        sp = mContext.getSharedPreferences("config", Context.MODE_PRIVATE);
        questionBankType = sp.getString("questionBankType", "");
        // initView reads totalCount, from, enter and data, so the argument parsing above has to
        // come first.
        initView(mView);
        ((BaseFragmentActivity) getActivity()).registerMyTouchListener(myTouchListener);
        return mView;
    }

    /**
     * Looks up all views, sets the question number and title, and picks which buttons show from
     * from and enter. It then calls initData, which needs these views.
     */
    private void initView(View view) {
        rlContent = (RelativeLayout) view.findViewById(R.id.rl_content);
        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvCurrentNum = (TextView) view.findViewById(R.id.tv_Num1);
        tvTotalNum = (TextView) view.findViewById(R.id.tv_Num2);
        tvTotalNum.setText("/" + totalCount);
        // Question-bank entries and most result entries number the question through
        // Utils.getUpscoreSQId. Every other case shows index + 1, so index 4 shows "5 ", because 4
        // + 1 is added before the string is appended.
        if (TextUtils.equals(from, "question_bank")) {
            tvCurrentNum.setText(Utils.getUpscoreSQId(index) + 1 + " ");
        } else if (TextUtils.equals(from, "result")) {
            if (TextUtils.equals(enter, "recom_data")) {//推荐
                tvCurrentNum.setText(Utils.getUpscoreSQId(index) + 1 + " ");
            } else if (TextUtils.equals(enter, "look_answer")) {//查看答案
                tvCurrentNum.setText(Utils.getUpscoreSQId(index) + 1 + " ");
            } else if (TextUtils.equals(enter, "all_analysis")) {//全部解析
                tvCurrentNum.setText(Utils.getUpscoreSQId(index) + 1 + " ");
            } else if (TextUtils.equals(enter, "errors_analysis")) {//错题解析
                tvCurrentNum.setText(Utils.getUpscoreSQId(index) + 1 + " ");
            } else {
                tvCurrentNum.setText(index + 1 + " ");
            }
        } else {
            tvCurrentNum.setText(index + 1 + " ");
        }


        String title = Utils.getNewContent(getActivity(), data, enter);
        tvTitle.setText(Html.fromHtml(title));

        rlBottom = (RelativeLayout) view.findViewById(R.id.upscore_bottom);
        imgCollection = (ImageView) view.findViewById(R.id.img_collection);
        tvCollection = (TextView) view.findViewById(R.id.tv_collection);
        rlCollection = (RelativeLayout) view.findViewById(R.id.rl_collection);
        rlCollection.setOnClickListener(this);
        rlTip = (RelativeLayout) view.findViewById(R.id.rl_tip);
        rlTip.setOnClickListener(this);


        rlSheet = (RelativeLayout) view.findViewById(R.id.rl_answer_sheet);
        rlSheet.setOnClickListener(this);
        tvCommit = (TextView) view.findViewById(R.id.tv_commit);
        tvCommit.setOnClickListener(this);
        tvNext = (TextView) view.findViewById(R.id.tv_next);
        tvNext.setOnClickListener(this);
        //收藏试题和全部解析，不显示提交，收藏
        if (TextUtils.equals(from, "question_bank") || TextUtils.equals(from, "answer_sheet") || (
                TextUtils.equals(from, "result") && (TextUtils.equals(enter, "look_answer")
                        || TextUtils.equals(enter, "all_analysis") || TextUtils.equals(enter, "errors_analysis")
                        || TextUtils.equals(enter, "recom_data")))) {
            // For question-bank, answer-sheet and read-only result entries, the commit button,
            // next button and bottom bar are all hidden.
            tvCommit.setVisibility(View.GONE);
            tvNext.setVisibility(View.GONE);
            rlBottom.setVisibility(View.GONE);
            // The tip row is hidden as well for recommendations or when the stored question bank
            // type is "collect".
            if (TextUtils.equals(enter, "recom_data") || TextUtils.equals(questionBankType, "collect")) {
                rlTip.setVisibility(View.GONE);
            }

        } else {//显示提交
            // Every other entry shows commit while the bottom bar stays hidden. The next button
            // stays as laid out until updateBlankUI shows it after grading.
            rlBottom.setVisibility(View.GONE);
            tvCommit.setVisibility(View.VISIBLE);
        }

        tvSubject = (TextView) view.findViewById(R.id.tv_question);
        mTextView = (MTextView) view.findViewById(R.id.mtextview);
        relativeLayout = (RelativeLayout) view.findViewById(R.id.rlParent);
        rlSubjectPicture = (RelativeLayout) view.findViewById(R.id.rl_subject_picture);
        customImageViewGroup = (CustomImageViewGroup) view.findViewById(R.id.custom_ll);
        llLoading = (LinearLayout) view.findViewById(R.id.ll_loading);
        rlProgress = (RelativeLayout) view.findViewById(R.id.layout_pg);
        progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
        progressBar.setProgress(0);
        imgPlay = (ImageView) view.findViewById(R.id.play_pause);
        imgPlay.setOnClickListener(this);

        loadingView = view.findViewById(R.id.loadingView);
        // The overlay covers the question until hideLoading runs, about 400 ms after
        // initTextContent has placed the edit boxes.
        loadingView.setVisibility(View.VISIBLE);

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

        // initData sets the visibility of rlProgress, rlSubjectPicture and customImageViewGroup,
        // so it must run after those are found.
        initData();

    }

    /**
     * Builds correctStrs from data.correctStr and shows the question picture if there is one. It
     * does nothing when data is null.
     */
    private void initData() {
        if (data != null) {
            // A plain substring test: any audio path without ".mp3" hides the progress row.
            // data.audio must not be null.
            if (!data.audio.contains(".mp3")) {
                rlProgress.setVisibility(View.GONE);
            }
            tvSubject.setVisibility(View.GONE);
            // Clearing first stops a second run from appending duplicate alternatives.
            correctStrs.clear();


            // Several alternatives: "a|b;c|d" gives [[a,b],[c,d]], and each part is trimmed before
            // it is split on '|'.
            if (data.correctStr.contains(";")) {
                String[] corrects = data.correctStr.split(";");
                for (String correct : corrects) {
                    List<String> correctStrings = StrUtil.getList(correct.trim(), "\\|");
                    correctStrs.add(correctStrings);
                }
            } else {
                List<String> correctStrings = new ArrayList<>();
                // One alternative with several blanks: "a|b" gives [[a,b]].
                if (data.correctStr.contains("|")) {
                    correctStrings = StrUtil.getList(data.correctStr.trim(), "\\|");
                    correctStrs.add(correctStrings);
                } else {
                    // One alternative with a single blank: "a" gives [[a]].
                    correctStrings.add(data.correctStr.trim());
                    correctStrs.add(correctStrings);
                }
            }


            // The picture is loaded from the resource base address joined with data.picture.
            if (Utils.hasImage(data.picture)) {
                rlSubjectPicture.setVisibility(View.VISIBLE);
                String url = RequestAddress.GET_QUESTION_RESOURCE + data.picture;
                customImageViewGroup.setUrl(url);
                customImageViewGroup.loadImage(url);
            }


        }
    }

    /**
     * Lets setUserVisibleHint skip its first hide call. Later hide calls touch imgPlay and release
     * the shared player.
     */
    private boolean isFirstUnVisible = true;
    private boolean isVisible = false;

    /**
     * Posts initTextContent 50 ms later on the current thread's looper instead of running it at
     * once.
     */
    @Override
    public void lazyLoadData() {
        super.lazyLoadData();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                initTextContent();
            }
        }, 50);

    }

    /**
     * Renders the question text into mTextView. Each '*' gets a blank image span, and the text
     * from the last '<' to the last '>' is underlined. It then schedules addTextView and
     * hideLoading.
     */
    private void initTextContent() {
        mTextView.setTextSize(18);

        mTextView.setTextColor(Color.BLACK);
        // With no usable subject (null, empty or "0"), one "_ " is made per blank of the first
        // alternative. For example, 3 blanks give "_ _ _ ", and this is written back into
        // data.subject.
        if (data.subject == null || data.subject.length() == 0 || TextUtils.equals(data.subject, "0")) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < correctStrs.get(0).size(); i++) {
                sb.append("_ ");
            }
            data.subject = sb.toString();
        }
        String string = Utils.getTKString(data.subject);
        SpannableString spannable = new SpannableString(string);
        // These keep only the last '<' and the last '>' seen. When neither appears, the underline
        // below is zero-length at 0.
        int startIndex = 0;
        int endIndex = 0;
        for (int i = 0; i < string.length(); i++) {
            if (spannable.charAt(i) == '<') {
                startIndex = i;
            } else if (spannable.charAt(i) == '>') {
                endIndex = i;
            }
            // The '*' character stays in the text; the ImageSpan only draws the blank image over
            // it.
            if (spannable.charAt(i) == '*') {
                ImageSpan is = new ImageSpan(getActivity(), R.drawable.blank_null_image);
                spannable.setSpan(is, i, i + 1, 0);
            }
        }

        spannable.setSpan(new UnderlineSpan(), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTextView.setMText(spannable);
        mTextView.setTextColor(Color.BLACK);
        mTextView.invalidate();

        // addTextView reads positions from mTextView.getListMap(), so it runs after the text above
        // has been set and invalidated. The loading overlay is hidden together with it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                addTextView();//在某个位置显示EditText
                hideLoading();
            }
        }, 400);
    }

    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }


    /**
     * Fills data.answer from a stored record when the entry source has one. It then adds one
     * numbered edit box per blank at the position MTextView reports, and grades at once if the
     * question is already committed.
     */
    private void addTextView() {

        // One entry per blank, expected under keys 0 to n-1. Each value holds the left and top
        // margin in pixels at positions 0 and 1.
        Map<Integer, List<Integer>> map = mTextView.getListMap();
        List<TaskDetailsEntity> taskDetailsEntities = null;
        if (TextUtils.equals(from, "result")) {
            // Redoing wrong questions throws away the earlier answers and results, so the blanks
            // start empty and ungraded.
            if (TextUtils.equals(enter, "reform_errors")) {
                data.isCommit = false;
                data.answer.clear();
                data.isRights.clear();
            } else {
                // Read-only analyses load from the collection list when the stored question bank
                // type is "collect", and from question data otherwise.
                if (TextUtils.equals(enter, "look_answer") || TextUtils.equals(enter, "errors_analysis")
                        || TextUtils.equals(enter, "all_analysis")) {
                    if (TextUtils.equals(questionBankType, "collect")) {
                        taskDetailsEntities = dataProvider.getCollectData();
                    } else {
                        taskDetailsEntities = dataProvider.getQuestionData(taskId, "", "", "", false);
                    }

                } else {
                    // Checking answers loads records by task, unit, part and sub type. The
                    // listening variant loads by task alone.
                    if (TextUtils.equals(enter, "check_answer")) {//核对单元答案
                        taskDetailsEntities = dataProvider.getTaskDetailsDataByPart(taskId, unit, part, String.valueOf(data.subType), true);

                    } else if (TextUtils.equals(enter, "check_answer_listen")) {//核对模拟考试答案
                        taskDetailsEntities = dataProvider.getTaskDetailsDataByPart(taskId, "", "", "", false);
                    }

                }
                // A stored "未作答" is skipped, so that blank stays empty and counts as unanswered.
                if (taskDetailsEntities != null && index < taskDetailsEntities.size() && taskDetailsEntities.get(index) != null) {
                    // A stored record for this index counts as a committed answer, so the blanks
                    // are graded below.
                    data.isCommit = true;
                    String userAnswer = taskDetailsEntities.get(index).user_answer;
                    List<String> userAnswers = null;
                    // The stored answer is split on ';' when it has one and on '|' otherwise. For
                    // example, "cat|未作答|dog" puts "cat" under 0 and "dog" under 2, and blank 1
                    // stays empty.
                    if (userAnswer.contains(";")) {
                        userAnswers = StrUtil.getList(userAnswer, ";");
                    } else {
                        userAnswers = StrUtil.getList(userAnswer, "\\|");
                    }
                    // Bounded by both the blank count and the stored count, so extra stored
                    // answers are ignored.
                    for (int i = 0; i < map.size() && i < userAnswers.size(); i++) {
                        if (!TextUtils.equals(userAnswers.get(i), "未作答")) {
                            data.answer.put(i, userAnswers.get(i));

                        }
                    }
                }
            }

        } else if (TextUtils.equals(from, "question_bank")) {
            // The question-bank path splits only on '|' and leaves isCommit unchanged, so answers
            // are prefilled but not graded.
            taskDetailsEntities = dataProvider.getQuestionData(taskId, "", "", "", false);
            if (taskDetailsEntities != null && index < taskDetailsEntities.size() && taskDetailsEntities.get(index) != null) {
                List<String> userAnswers = StrUtil.getList(taskDetailsEntities.get(index).user_answer, "\\|");
                for (int i = 0; i < map.size() && i < userAnswers.size(); i++) {
                    if (!TextUtils.equals(userAnswers.get(i), "未作答")) {
                        data.answer.put(i, userAnswers.get(i));
                    }
                }
            }

        }


        // Each blank gets a row holding an optional number badge and an edit box, positioned with
        // margins inside relativeLayout.
        for (int i = 0; i < map.size(); i++) {
            List<Integer> list = map.get(i);

            tvOption = addText(mContext);
            // Badges are 1-based: blank 0 shows "1".
            tvOption.setText("" + (i + 1));
            myEditText = addEditText(mContext);
            // Only non-blank saved answers are prefilled. data.answer values are cast to String.
            if (data.answer != null && data.answer.size() > 0 && !TextUtils.isEmpty((String) data.answer.get(i)) && !TextUtils.isEmpty(((String) data.answer.get(i)).trim())) {
                myEditText.setText(data.answer.get(i).toString());
            }
            myEditText.setSingleLine();
            myEditText.setGravity(Gravity.CENTER);
            myEditText.setTag(i);
            myEditText.setTextSize(18);
            // The watcher is attached after setText, so prefilling does not pass through
            // onTextChanged.
            setTextChangeListener(myEditText, i);
            myEditTexts.add(myEditText);

            // 130 × 30 dp params for the row. Only the margins set below vary per blank.
            RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(Utils.dp2px(mContext, 130), Utils.dp2px(mContext, 30));

            // The number badge appears only when there is more than one blank. A single blank gets
            // a wider box with no badge.
            if (map.size() > 1) {
                linearLayout = addLinearLayout(mContext, tvOption, myEditText);
            } else {
                linearLayout = addLinearLayout(mContext, null, myEditText);
            }

            rl.leftMargin = list.get(0);
            rl.topMargin = list.get(1);
            linearLayouts.add(linearLayout);
            relativeLayout.addView(linearLayout, rl);
        }

        // Gray when every box is empty, blue once any box has text. onTextChanged applies the same
        // rule.
        if (isFirst()) {
            tvCommit.setBackgroundColor(mContext.getResources().getColor(R.color.gray));
        } else {
            tvCommit.setBackgroundColor(mContext.getResources().getColor(R.color.select_blue_color));
        }
        // Already committed: the answers are graded, the boxes locked and colored, and the
        // analysis shown straight away.
        if (data.isCommit) {
            checkAnswer();
            updateBlankUI();
            showAnalysis();
        }
    }

    /**
     * Builds a 20 × 20 dp white-on-blue circle centred in its row with a 3 dp right margin. The
     * caller replaces its text with the blank number.
     */
    private TextView addText(Context context) {
        final TextView tvOption = new TextView(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        lp.rightMargin = Utils.dp2px(mContext, 3);
        tvOption.setText("1");
        tvOption.setTextColor(Color.WHITE);
        tvOption.setWidth(Utils.dp2px(context, 20));
        tvOption.setHeight(Utils.dp2px(context, 20));
        tvOption.setBackgroundResource(R.drawable.circle_blue);
        tvOption.setGravity(Gravity.CENTER);
        tvOption.setLayoutParams(lp);
        return tvOption;
    }

    /**
     * Builds a single-line, centred 40 dp high edit box with white 18 sp text and end ellipsis.
     * addLinearLayout then sets its width.
     */
    private MyEditText addEditText(final Context context) {
        MyEditText myEditText = new MyEditText(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        myEditText.setBackgroundResource(R.drawable.btn_white_round_5);
        myEditText.setTextColor(Color.WHITE);
        myEditText.setHeight(Utils.dp2px(context, 40));
        myEditText.setGravity(Gravity.CENTER);
        myEditText.setTextSize(18);
        myEditText.setEllipsize(TextUtils.TruncateAt.END);
        myEditText.setSingleLine(true);
        myEditText.setLayoutParams(lp);
        return myEditText;
    }


    /**
     * Box widths are 95 dp beside a badge and 115 dp alone. With the 20 dp badge and 3 dp margin,
     * a numbered row is 118 dp.
     */
    private LinearLayout addLinearLayout(final Context context, TextView textView, MyEditText editText) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        if (textView == null) {//不显示序号
            editText.setWidth(Utils.dp2px(context, 115));
            linearLayout.addView(editText);
        } else {
            editText.setWidth(Utils.dp2px(context, 95));
            linearLayout.addView(textView);
            linearLayout.addView(editText);
        }
        return linearLayout;
    }


    /**
     * Keeps data.answer in step with one box. finalI is the blank index and becomes the map key.
     */
    private void setTextChangeListener(EditText editText, final int finalI) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A TreeMap keeps keys sorted, so mapKeys and the answers pulled in getUserAnswer
                // come out in blank order.
                if (data.answer == null) {
                    data.answer = new TreeMap<>();
                }
                // Clearing a box removes its key. Whitespace-only input is trimmed and stored as
                // an empty string under its key.
                if (TextUtils.equals(s.toString(), "")) {
                    data.answer.remove(finalI);
                } else {
                    data.answer.put(finalI, s.toString().trim());
                }

                // Updates the commit colour as text changes, using the same rule as addTextView.
                if (isFirst()) {
                    tvCommit.setBackgroundColor(mContext.getResources().getColor(R.color.gray));
                } else {
                    tvCommit.setBackgroundColor(mContext.getResources().getColor(R.color.select_blue_color));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit resets the text colour to white.
                editText.setTextColor(getResources().getColor(R.color.white));

            }
        });
    }

    /**
     * 对试题的答案进行校验
     */
    private void checkAnswer() {
        // Grades data.answer against correctStrs. It writes data.isRight and per-blank
        // data.isRights, and leaves mapKeys and unAnswerNum ready for getUserAnswer.
        mapKeys.clear();
        mapKeys.addAll(data.answer.keySet());
        // Accepted answers grouped by blank across all alternatives. For example, [[a,b],[c,d]]
        // gives {0:{a,c}, 1:{b,d}}, so answers are matched per blank and a mix such as c then b is
        // accepted.
        Map<Integer, Set<String>> correctAnswerMap = new HashMap<>();
        //将正确答案按【序号】存入 correctAnswerMap
        for (List<String> correctAnswers : correctStrs) {
            for (int i = 0; i < correctAnswers.size(); i++) {
                Set<String> correctAnswerSet = correctAnswerMap.get(i);
                if (correctAnswerSet == null) {
                    correctAnswerSet = new HashSet<>();
                    correctAnswerMap.put(i, correctAnswerSet);
                }
                correctAnswerSet.add(correctAnswers.get(i));
            }
        }

        //答案是否全对：有作答且作答数不少于空数时初始为 true
        data.isRight = !mapKeys.isEmpty() && mapKeys.size() >= correctStrs.get(0).size();
        //比较用户答案和正确答案
        for (Integer answerNum : mapKeys) {
            Set<String> correctAnswerSet = correctAnswerMap.get(answerNum);
            // An exact, case-sensitive string match against the blank's accepted set. A key with
            // no set, such as one past the blank count, is marked wrong.
            if (correctAnswerSet != null && correctAnswerSet.contains(data.answer.get(answerNum))) {
                data.isRights.put(answerNum, true);
            } else {
                //该空题题目的答案不对 或 该空题该空序号不存在。
                //该题答案全对作废
                data.isRight = false;
                data.isRights.put(answerNum, false);
            }

            //移除已比较过的正确答案
            if (correctAnswerSet != null) {
                // Removing graded blanks leaves only unanswered blank indices in the map.
                correctAnswerMap.remove(answerNum);
            }
        }
        //剩下题目正确答案 correctAnswerMap，表示用户没有作答。
        unAnswerNum.clear();
        // Each remaining blank is marked wrong and recorded as unanswered. data.isRights is not
        // cleared first, so only these keys and the answered keys are overwritten.
        if (correctAnswerMap.size() != 0) {
            for (Integer wrongsNum : correctAnswerMap.keySet()) {
                data.isRights.put(wrongsNum, false);
                //保存未作答的序号
                unAnswerNum.add(wrongsNum);
            }
        }
    }

    // 判断答案是否为空
    private boolean isFirst() {
        // Returns true when every edit box is empty, and also when there are no boxes yet. It
        // returns false at the first box with text.
        boolean first;
        for (int i = 0; i < myEditTexts.size(); i++) {
            if (myEditTexts.get(i).getText().toString().length() > 0) {
                first = false;
                return first;
            }
        }
        first = true;
        return first;
    }

    /**
     * Measures the string with the given Paint and rounds the width to the nearest pixel by adding
     * 0.5 before truncating. The zero floor stops the result going below 0.
     */
    private int computeMaxStringWidth(String strings, Paint p) {
        float maxWidthF = 0.0f;
        float width = p.measureText(strings);
        int maxWidth = (int) (Math.max(width, maxWidthF) + 0.5);
        return maxWidth;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_next:
                // Posts the current isRight; it stays false until a grading has run.
                toNextPage(data.isRight);
                break;
            case R.id.tv_commit://提交回答
                // Commit is ignored while every box is empty.
                if (!isFirst()) {
                    // The order matters: checkAnswer fills mapKeys and unAnswerNum, showAnalysis
                    // calls getUserAnswer to fill userAnswers, and sendResultToActivity then saves
                    // userAnswers.
                    checkAnswer();
                    updateBlankUI();
                    showAnalysis();
                    data.isCommit = true;
                    sendResultToActivity(data.isRight);
                    isClickNext = true;
                    mediaUtils.sounds(mContext, data.isRight);
                }
                break;

            case R.id.play_pause:
                // Without Wi-Fi and with QuestionBankActivity.isCanPlay false, an event of type 15
                // is posted instead of playing. Otherwise the button toggles between play and
                // pause.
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
            case R.id.rl_tip://提示(小贴士)
                FragmentEvent showTipsEvent = new FragmentEvent();
                showTipsEvent.eventType = 12;
                EventBus.getDefault().post(showTipsEvent);
                break;
            case R.id.rl_answer_sheet://答题纸
                // && binds tighter than ||, so this means question bank, or result together with
                // recom_data. Only those sources grade and save before the answer-sheet event is
                // posted.
                if (TextUtils.equals(from, "question_bank") || TextUtils.equals(from, "result") && TextUtils.equals(enter,
                        "recom_data")) {//从题库来或者推荐
                    checkAnswer();
                    getUserAnswer();
                    sendResultToActivity(data.isRight);
                }
                FragmentEvent gotoAnswerSheet = new FragmentEvent();
                gotoAnswerSheet.eventType = 11;
                EventBus.getDefault().post(gotoAnswerSheet);
                break;
        }
    }

    /**
     * Shows the analysis panel with the correct answer in green, each of the user's answers
     * colored by its isRights entry, and the description, or "无" when there is none.
     */
    private void showAnalysis() {
        rlAnalysis.setVisibility(View.VISIBLE);

        llTranslate.setVisibility(View.GONE);
        llOriginal.setVisibility(View.GONE);
        String strCorrectAnswer = getCorrectAnswerString(correctStrs);
        tvCorrectAnswer.setText(strCorrectAnswer);
        tvCorrectAnswer.setTextColor(mContext.getResources().getColor(R.color.select_green_color));

        String yourAnswer = getUserAnswer();
        SpannableStringBuilder spannableString = new SpannableStringBuilder();

        // getUserAnswer returns pieces ending in '|', such as "1.a|2.未作答|". The split yields one
        // piece per blank, and each piece keeps its number prefix.
        List<String> strings = StrUtil.getList(yourAnswer, "\\|");

        // start is the offset of each piece in the builder. For example, "1.a" covers 0 to 3, the
        // space follows, and the next piece starts at 4, which is end + 1.
        for (int i = 0, start = 0; i < strings.size(); i++) {
            spannableString.append(strings.get(i)).append(" ");
            int end = start + strings.get(i).length();
            // Each piece i needs an isRights entry for i. Green marks a correct answer and red
            // marks a wrong or unanswered one.
            if (data.isRights.get(i)) {
                spannableString.setSpan(new ForegroundColorSpan(mContext.getResources()
                        .getColor(R.color.select_green_color)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                spannableString.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.select_red_color)),
                        start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            start = end + 1;
        }

        tvYourAnswer.setText(spannableString);
        if (data.description != null && data.description.length() != 0) {
            tvAnalysis.setText(data.description);
        } else {
            tvAnalysis.setText("无");
        }
    }

    /**
     * 拼接正确答案字符串
     */
    private String getCorrectAnswerString(List<List<String>> correctStrs) {
        // With several alternatives, the first is written plainly and each later one follows "\n 或
        // ". For example, [[a,b],[c,d]] gives "1.a 2.b \n 或 1.c 2.d ", and single-blank
        // alternatives have no number prefix: "a \n 或 c ".
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < correctStrs.size(); i++) {
            if (correctStrs.size() > 1) {
                if (i == 0) {
                    for (int j = 0; j < correctStrs.get(i).size(); j++) {
                        if (correctStrs.get(i).size() == 1) {
                            sb.append(correctStrs.get(i).get(j)).append(" ");
                        } else {
                            sb.append(j + 1).append(".").append(correctStrs.get(i).get(j)).append(" ");
                        }
                    }

                } else {
                    sb.append("\n" + " 或 ");
                    for (int j = 0; j < correctStrs.get(i).size(); j++) {
                        if (correctStrs.get(i).size() == 1) {
                            sb.append(correctStrs.get(i).get(j)).append(" ");
                        } else {
                            sb.append(j + 1).append(".").append(correctStrs.get(i).get(j)).append(" ");
                        }

                    }
                }
            } else {
                for (int j = 0; j < correctStrs.get(i).size(); j++) {
                    if (correctStrs.get(i).size() == 1) {
                        sb.append(correctStrs.get(i).get(j)).append(" ");
                    } else {
                        sb.append(j + 1).append(".").append(correctStrs.get(i).get(j)).append(" ");

                    }
                }
            }
        }
        return sb.toString();

    }


    /**
     * 获取用户回答题目答案
     */
    private String getUserAnswer() {
        // Builds userAnswers in blank order from mapKeys and unAnswerNum, then returns it numbered
        // and '|'-terminated. checkAnswer must have run just before it.
        StringBuilder sb = new StringBuilder();
        userAnswers.clear();
        // The inner loops run only while i is 0, so the list is built once. If isRights is empty
        // the list stays empty and "" is returned.
        for (int i = 0; i < data.isRights.size(); i++) {
            for (int k = 0; k < data.answer.size() && i <= 0; k++) {//将有序的答案放入list
                // Answered values are taken in mapKeys order.
                userAnswers.add((String) data.answer.get(mapKeys.get(k)));
            }
            // Unanswered blanks are inserted at their index. For example, with answers under 0 and
            // 2 and blank 1 empty, [a,c] becomes [a,未作答,c]. An index past the end is appended
            // instead.
            for (int j = 0; j < unAnswerNum.size() && i <= 0; j++) {//将未作答的根据之前保存的序号插入到指定位置
                if (unAnswerNum.get(j) > userAnswers.size()) {
                    userAnswers.add("未作答");
                } else {
                    userAnswers.add(unAnswerNum.get(j), "未作答");
                }
            }
        }
        // Several answers give "1.a|2.未作答|3.c|", and a single answer gives "a|".
        for (int i = 0; i < userAnswers.size(); i++) {//拼接答案字符串
            if (userAnswers.size() == 1) {
                sb.append(userAnswers.get(i)).append("|");
            } else {
                sb.append(i + 1).append(".").append(userAnswers.get(i)).append("|");
            }
        }
        return sb.toString();
    }

    /**
     * Resumes when the progress bar shows a position and nothing is playing. Otherwise it loads
     * the audio URL through MediaUtils with mHandler, showing the loading row in place of the
     * button.
     */
    private void play() {
        // Off Wi-Fi it only shows a toast, and playback still goes ahead.
        if (!Utils.isWiFiActive(getActivity())) {
            showToast("当前处于非wifi网络");
        }
        if (progressBar.getProgress() != 0 && !isPlaying) {
            imgPlay.setImageResource(R.drawable.pause);
            MediaUtils.mediaPlayer.start();
            isPlaying = true;
        } else {
            llLoading.setVisibility(View.VISIBLE);
            imgPlay.setVisibility(View.GONE);
            imgPlay.setImageResource(R.drawable.pause);
            // mHandler receives the preparation, progress, error and completion messages for this
            // load.
            mediaUtils.playUrl(RequestAddress.GET_QUESTION_RESOURCE + data.audio, mHandler);
            isPlaying = true;
        }
    }

    /**
     * Pauses only if the shared player exists and this fragment thinks it is playing.
     */
    private void pause() {
        if (MediaUtils.mediaPlayer != null) {
            if (isPlaying) {
                isPlaying = false;
                imgPlay.setImageResource(R.drawable.play);
                MediaUtils.mediaPlayer.pause();
            }
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 18://开始准备
                    llLoading.setVisibility(View.GONE);
                    imgPlay.setVisibility(View.VISIBLE);
                    break;
                case 16://播放中
                    // Updates are skipped while the progress bar is pressed. The maximum is the
                    // duration minus 50 ms, so the bar fills slightly before playback ends.
                    if (MediaUtils.mediaPlayer != null && !progressBar.isPressed()) {
                        int currentPosition = MediaUtils.mediaPlayer.getCurrentPosition();
                        int time = MediaUtils.mediaPlayer.getDuration();
                        progressBar.setMax(time - 50);
                        progressBar.setProgress(currentPosition);

                    }
                    break;
                case 13://播放错误
                    // An error resets the state so that the next click reloads from the URL.
                    isPlaying = false;
                    llLoading.setVisibility(View.GONE);
                    imgPlay.setImageResource(R.drawable.play);
                    imgPlay.setVisibility(View.VISIBLE);
                    break;
                case 9://播放完成
                    isPlaying = false;
                    // Resetting progress to 0 makes the next play() load the URL again, because
                    // play() resumes only when the progress is non-zero.
                    progressBar.setProgress(0);
                    imgPlay.setImageResource(R.drawable.play);
                    break;
            }
        }
    };

    /**
     * 发送结果给父Activity
     */
    protected void sendResultToActivity(boolean result) {
        // Saves a record only for task, study, question-bank, and result with reform_errors or
        // recom_data. Other sources skip it.
        if (TextUtils.equals(from, "task") || TextUtils.equals(from, "study") || (TextUtils.equals(from, "result") &&
                (enter.equals("reform_errors") || TextUtils.equals(enter, "recom_data"))) || TextUtils.equals(from,
                "question_bank")) {
            TaskDetailsEntity task = new TaskDetailsEntity();
            task.part = part;
            task.unit = unit;
            task.taskId = taskId;
            task.ids = String.valueOf(data.id);
            task.right_answer = data.correctStr;
            StringBuilder sb = new StringBuilder();
            // userAnswers is joined with '|' and no trailing separator. For example, [a,未作答,c]
            // gives "a|未作答|c", which addTextView can later split and prefill.
            for (int i = 0; i < userAnswers.size(); i++) {
                if (i == userAnswers.size() - 1) {
                    sb.append(userAnswers.get(i));
                } else {
                    sb.append(userAnswers.get(i)).append("|");
                }
            }
            task.user_answer = sb.toString();
            task.totalCount = String.valueOf(totalCount);
            task.isRight = String.valueOf(result);
            // The stored position is 1-based.
            task.indexs = String.valueOf(index + 1);
            task.levelId = data.subType;
            task.userId = sp.getString("userId", "");
            // Needs the static callback to be set. The second argument is false for every save
            // from this fragment.
            mCallback.onSave(task, false);
        }
    }

    private boolean isRight;

    /**
     * Posts an event of type 1 carrying this question's index and whether it was answered
     * correctly.
     */
    private void toNextPage(boolean result) {
        FragmentEvent event = new FragmentEvent();
        event.eventType = 1;
        event.fragmentType = index;
        event.data = result;
        EventBus.getDefault().post(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ActivityEvent event) {
        // Event 109 makes the questions next to the announced fragment, index ± 1, grade
        // themselves and save their answers.
        switch (event.eventType) {
            case 109://获取每张试卷信息
                if (index + 1 == event.fragmentType || index - 1 == event.fragmentType) {
                    checkAnswer();
                    getUserAnswer();
                    sendResultToActivity(data.isRight);
                }
                break;
        }
        // Event 103 for this index starts playback.
        if (event.fragmentType == index && event.eventType == 103) {//播放音频
            play();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FragmentEvent event) {
        // Event 11 for this index grades and saves, but only for question-bank or recommendation
        // entries. This repeats what the answer-sheet click does.
        if (event.fragmentType == index && event.eventType == 11) {//去往答题卡
            if (TextUtils.equals(from, "question_bank") || TextUtils.equals(from, "result") && TextUtils.equals(enter,
                    "recom_data")) {//从题库来或者推荐
                checkAnswer();
                getUserAnswer();
                sendResultToActivity(data.isRight);

            }
        }
    }

    /**
     * 更新填空题的UI
     */
    private void updateBlankUI() {
        // Locks every box against focus and colors it green or red by its isRights entry, so
        // isRights must hold a value for every box index.
        for (int i = 0; i < myEditTexts.size(); i++) {
            myEditTexts.get(i).setFocusable(false);
            myEditTexts.get(i).setFocusableInTouchMode(false);
            if (data.isRights.get(i)) {
                myEditTexts.get(i).setBackgroundResource(R.drawable.btn_green_round_5);
            } else {
                myEditTexts.get(i).setBackgroundResource(R.drawable.btn_red_round_5);
            }
        }

        // Commit is always hidden after grading. Next shows only for answer-checking, redo, task
        // and study entries.
        tvCommit.setVisibility(View.GONE);
        if ((TextUtils.equals(from, "result") && (TextUtils.equals(enter, "check_answer") || TextUtils.equals(enter,
                "check_answer_listen") || TextUtils.equals(enter, "reform_errors"))) || TextUtils.equals(from, "task") ||
                TextUtils.equals(from, "study")) {
            tvNext.setVisibility(View.VISIBLE);
        }

    }


    /**
     * Hides the soft keyboard only when a view has focus, then reapplies the immersive full-screen
     * flags that opening the keyboard can drop.
     */
    public void hideInputMethod() {
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    /**
     * Registered with the activity in onCreateView. Any touch moves focus to rlContent, so the
     * edit boxes lose focus and the keyboard closes.
     */
    BaseFragmentActivity.MyTouchListener myTouchListener = new BaseFragmentActivity.MyTouchListener() {
        @Override
        public void onTouchEvent(MotionEvent event) {
            rlContent.setFocusable(true);
            rlContent.setFocusableInTouchMode(true);
            rlContent.requestFocus();
            hideInputMethod();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Restarts audio only if onPause paused it. play() then resumes from the current position
        // because the progress is non-zero.
        if (isOnPause) {
            isOnPause = false;
            play();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses only audio that is playing, and records that it did so for onResume.
        if (isPlaying && !isOnPause) {
            isOnPause = true;
            pause();
        }
        // After a commit, leaving the page also resets progress and releases the shared static
        // player.
        if (isClickNext) {
            progressBar.setProgress(0);
            MediaUtils.releaseSrc();
        }

    }


    /**
     * Becoming visible resets the progress bar whether or not this is the first time. Becoming
     * hidden stops audio and releases the shared player, except on the first hide call.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (isVisible) {
                // The progress bar is null until initView runs.
                if (progressBar != null) {
                    progressBar.setProgress(0);
                }

            } else {
                isVisible = true;
                if (progressBar != null) {
                    progressBar.setProgress(0);
                }
            }
        } else {
            // The first hide call is skipped. Later calls use imgPlay and progressBar without null
            // checks.
            if (isFirstUnVisible) {
                isFirstUnVisible = false;
            } else {
                imgPlay.setImageResource(R.drawable.play);
                isPlaying = false;
                progressBar.setProgress(0);
                MediaUtils.releaseSrc();
            }

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters only if still registered, matching the registration in onCreateView.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Releases MediaUtils' static player, which all instances share.
        MediaUtils.releaseSrc();
        ((BaseFragmentActivity) getActivity()).unRegisterMyTouchListener(myTouchListener);
    }
}
