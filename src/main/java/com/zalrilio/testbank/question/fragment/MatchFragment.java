/*
 * Shows one matching question in a paged quiz: numbered blanks are paired with lettered options
 * shown as text or pictures, the user taps a blank and then an option, and on commit the choices
 * are judged, coloured and saved. onCreateView reads the QuestionParamModel and builds the views,
 * initSqlData preloads stored answers, and lazyLoadData later runs initData, which builds the
 * stem, the blank grid (list2/adapter2) and the option picker (arr/list3/adapter3) and then calls
 * showResult to restore saved answers. In memory, answers are plain letters A–J; stored answers
 * use circled letters Ⓐ–Ⓙ joined by "|". The from and enter strings choose the mode: which buttons
 * show, which data source is read and whether answers are saved. Saving goes through the static
 * mCallback, and EventBus events, registered in onCreateView and unregistered in onDestroy,
 * coordinate with the activity and neighbouring pages.
 */
package com.zalrilio.testbank.question.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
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
import com.zalrilio.testbank.question.adapter.ItemOptionAdapter;
import com.zalrilio.testbank.question.adapter.MatchPictureAdapter;
import com.zalrilio.testbank.question.adapter.MatchPictureSelectAdapter;
import com.zalrilio.testbank.question.adapter.QuestionBankAdapter;
import com.zalrilio.testbank.question.adapter.SelectAdapter;
import com.zalrilio.testbank.question.entity.QuestionParamModel;
import com.zalrilio.testbank.question.entity.QuestionsObject;
import com.zalrilio.testbank.question.listener.SaveDataCallBack;
import com.zalrilio.testbank.utils.MediaUtils;
import com.zalrilio.testbank.utils.StrUtil;
import com.zalrilio.testbank.utils.Utils;
import com.zalrilio.testbank.view.CustomImageViewGroup;
import com.zalrilio.testbank.view.MTextView;
import com.zalrilio.testbank.view.MyGridView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The fragment is its own View.OnClickListener for the buttons and its own item listener for the
 * blank grid gridView2; the option grid gridView3 gets a separate anonymous listener in initView.
 */
public class MatchFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String FRAGMENT_INDEX = "fragment_index";
    private Context context;
    private MyGridView gridView4;
    private MatchPictureAdapter adapter1;
    private SelectAdapter adapter2;
    private ItemOptionAdapter adapter3;
    private MatchPictureSelectAdapter adapter4;
    /**
     * One item per blank, in blank order: answer holds the correct plain letter, photo the letter
     * the user chose (" " when empty), isRight whether the two match, and isUserClick which blank
     * is highlighted.
     */
    private ArrayList<UserAnswerItem> list2 = new ArrayList<>();
    /**
     * One item per option, parallel to arr by index; isUserClick marks options that are picked or
     * still held by a blank.
     */
    private ArrayList<UserAnswerItem> list3 = new ArrayList<>();
    /**
     * Labels for the picture grids, ten each: title1 numbers the question pictures and title2
     * letters the option pictures.
     */
    private String[] title1 = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10"};
    private String[] title2 = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J"};
    /**
     * Zero-based position of this question in the set; it indexes stored records, numbers the
     * header and lets onEvent tell neighbouring pages apart.
     */
    private int index = -1;
    /**
     * True when the next blank tap should open the option panel; it is cleared when the panel
     * opens and set again by the img_sink button that hides it.
     */
    private boolean isClick = true;
    /**
     * Blank last tapped in gridView2; the option grid writes its pick into this blank.
     */
    private int mPosition;
    /**
     * Option letters in display order, parsed from data.options in initData; list3 and adapter3
     * use the same indexes.
     */
    private ArrayList<String> arr = new ArrayList<>();
    private RelativeLayout rlOptionsSelect;
    private TextView tvOption;
    private MTextView tvQuestion;
    private GridView gridView3;
    private GridView gridView2;
    private View mView;
    private TextView tvTile;
    private SharedPreferences sp;
    private ImageView mBtn;
    private CharSequence questionBankType;
    private TextView tvNext;
    private ImageView imgCollection;
    private TextView tvCollection;
    private TextView tvCommit;
    private TextView tvNum2;
    private TextView tvNum1;
    private CustomImageViewGroup imageView;
    private TextView tvAnswer;
    private TextView tvRight;
    private TextView tvExplaination;
    private DataProvider dataProvider;
    private RelativeLayout relativeLayout;
    private List<LinearLayout> linearLayouts = new ArrayList<>();
    private TextView mText;
    private String from;
    private String taskId;
    private String part;
    private String unit;
    private QuestionsObject data;
    private View answer;
    private int totalCount;
    private String enter;
    /**
     * Static, so every MatchFragment instance shares the callback last read from
     * QuestionBankAdapter in onCreateView; sendResultToActivity saves through it.
     */
    public static SaveDataCallBack mCallback;
    /**
     * Set to 1 when options are shown as text in mText, and to 2 when they are shown as pictures
     * in gridView4.
     */
    private int mType = 0;
    private LinearLayout linearLayout;
    private RelativeLayout rlCollection,
            rlTip,
            rlSheet,
            rlBottom;
    private ArrayList<String> images = new ArrayList<>();
    private GridView gridView1;
    /**
     * Correct plain letter per blank, filled by initSqlData and rebuilt by initData from
     * data.correctStr.
     */
    ArrayList<String> correctStrList = new ArrayList<>();
    /**
     * User's choice per blank, " " when empty; saves convert a copy to circled letters, so it
     * keeps plain letters.
     */
    ArrayList<String> answerTextList = new ArrayList<>();
    /**
     * Display text of the correct answer, such as "1.B 2.A " before its trailing space is cut.
     */
    private StringBuilder correctStr = new StringBuilder();
    private SpannableStringBuilder style = new SpannableStringBuilder();
    /**
     * Boxed, so it stays null until judgeResult has compared at least one blank; onClick converts
     * it with Boolean.TRUE.equals, so null counts as wrong.
     */
    private Boolean result;
    /**
     * Outcome of the last commit, passed to toNextPage when Next is tapped.
     */
    private boolean isRight;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            QuestionParamModel questionParamModel = (QuestionParamModel) bundle.getSerializable("questionParam");
            index = questionParamModel.getIndex();
            unit = questionParamModel.getUnit();
            part = questionParamModel.getPart();
            this.from = questionParamModel.getFrom();
            taskId = questionParamModel.getTaskId();
            totalCount = questionParamModel.getTotalCount();
            this.enter = questionParamModel.getEnter();
            data = questionParamModel.getQuestionsObject();
            mCallback = QuestionBankAdapter.getCallback();
        }
        mView = inflater.inflate(R.layout.fragment_question_match, null, false);
        context = getActivity();
        // A questionBankType of "collect" makes initSqlData read the collected-questions data and
        // hides the tip button.
        sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        questionBankType = sp.getString("questionBankType", "");
        dataProvider = DataProvider.getInstance();
        EventBus.getDefault().register(this);
        initView(mView);
        return mView;
    }

    /**
     * Binds the views, sets which controls show for the current mode, installs the option-pick
     * handler and then calls initSqlData; the question content itself is built later by initData.
     */
    private void initView(View view) {
        tvNum1 = view.findViewById(R.id.tv_Num1);
        // Browsing (question_bank) and result-review modes number the question through
        // Utils.getUpscoreSQId; other modes show index + 1, so index 4 shows "5 ".
        if (TextUtils.equals(from, "question_bank") || (TextUtils.equals(from, "result") &&
                (TextUtils.equals(enter, "recom_data") || TextUtils.equals(enter, "look_answer") || TextUtils.equals(enter, "all_analysis") || TextUtils.equals(enter, "errors_analysis")))) {
            tvNum1.setText(Utils.getUpscoreSQId(index) + 1 + " ");
        } else {
            tvNum1.setText(index + 1 + " ");
        }
        tvNum2 = view.findViewById(R.id.tv_Num2);
        tvNum2.setText("/" + totalCount);
        mBtn = (ImageView) view.findViewById(R.id.img_sink);
        mBtn.setOnClickListener(this);
        answer = view.findViewById(R.id.ic_answer);
        answer.setVisibility(View.GONE);
        tvTile = (TextView) view.findViewById(R.id.tv_title);
        tvNext = (TextView) view.findViewById(R.id.tv_next);
        tvNext.setOnClickListener(this);
        imgCollection = (ImageView) view.findViewById(R.id.img_collection);
        tvCollection = (TextView) view.findViewById(R.id.tv_collection);
        rlCollection = (RelativeLayout) view.findViewById(R.id.rl_collection);
        rlCollection.setOnClickListener(this);
        rlTip = (RelativeLayout) view.findViewById(R.id.rl_tip);
        rlTip.setOnClickListener(this);
        rlSheet = (RelativeLayout) view.findViewById(R.id.rl_answer_sheet);
        rlSheet.setOnClickListener(this);
        tvCommit = (TextView) view.findViewById(R.id.tv_commit);
        rlBottom = (RelativeLayout) view.findViewById(R.id.upscore_bottom);
        // In browsing and review modes the Commit button is collapsed to 1 px and hidden, and Next
        // is hidden too, so answers are not submitted from this page; in every other mode Commit
        // is shown and wired up.
        if (TextUtils.equals(from, "question_bank") || TextUtils.equals(from, "answer_sheet") ||
                ((TextUtils.equals(from, "result")) && (TextUtils.equals(enter, "look_answer")
                        || TextUtils.equals(enter, "all_analysis") || TextUtils.equals(enter, "errors_analysis"))) ||
                TextUtils.equals(enter, "recom_data")) {
            ViewGroup.LayoutParams p = tvCommit.getLayoutParams();
            p.height = 1;
            tvCommit.setLayoutParams(p);
            tvCommit.setVisibility(View.INVISIBLE);
            tvNext.setVisibility(View.GONE);
            rlBottom.setVisibility(View.GONE);
            if (TextUtils.equals(enter, "recom_data") || TextUtils.equals(questionBankType, "collect")) {
                rlTip.setVisibility(View.GONE);
            }
        } else {
            rlBottom.setVisibility(View.GONE);
            tvCommit.setVisibility(View.VISIBLE);
            tvCommit.setOnClickListener(this);
        }
        tvAnswer = (TextView) view.findViewById(R.id.tv_answer);
        tvRight = (TextView) view.findViewById(R.id.tv_right);
        tvExplaination = (TextView) view.findViewById(R.id.tv_explaination);
        mText = (TextView) view.findViewById(R.id.text);
        gridView1 = (GridView) view.findViewById(R.id.pic_grid_view);
        gridView1.setVisibility(View.GONE);
        imageView = (CustomImageViewGroup) view.findViewById(R.id.iv);
        imageView.setVisibility(View.GONE);
        relativeLayout = (RelativeLayout) view.findViewById(R.id.relativeLayout);
        tvQuestion = (MTextView) view.findViewById(R.id.mtextview);
        tvQuestion.setVisibility(View.GONE);
        gridView2 = (GridView) view.findViewById(R.id.option_grid_view);
        gridView2.setOnItemClickListener(this);
        rlOptionsSelect = (RelativeLayout) view.findViewById(R.id.rl_option_select);
        gridView3 = (GridView) view.findViewById(R.id.grid_option_tab);
        // Handles picking an option for blank mPosition; picks are accepted until Commit locks
        // adapter2.
        gridView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                if (adapter2.isFirst() || !adapter2.isCommit()) {
                    list2.get(mPosition).photo = arr.get(position);
                    // Keeps each option on at most one blank: whenever two blanks now hold the
                    // same non-empty letter, the one that is not the blank just set is cleared.
                    // Example: with blanks [A, B, " "], blank 2 picks A, the pair (0, 2) matches,
                    // and blank 0 is cleared, giving [" ", B, A].
                    for (int i = 0; i < list2.size(); i++) {
                        for (int j = i + 1; j < list2.size(); j++) {
                            if (!(list2.get(i).photo.equals(list2.get(j).photo)) ||
                                    (list2.get(i).photo.equals(" ") && list2.get(j).photo.equals(" "))) {
                                continue;
                            } else {
                                if (i == mPosition) {
                                    list2.get(j).photo = " ";
                                    answerTextList.set(j, " ");
                                } else {
                                    list2.get(i).photo = " ";
                                    answerTextList.set(i, " ");
                                }
                            }
                        }
                    }
                    // Only the edited blank's isRight flag is recomputed here.
                    if (TextUtils.equals(list2.get(mPosition).answer, list2.get(mPosition).photo)) {
                        list2.get(mPosition).isRight = true;
                    } else {
                        list2.get(mPosition).isRight = false;
                    }
                    adapter2.updateList(list2);
                    // The edited blank is copied into answerTextList after the duplicate pass,
                    // which has already emptied the cleared entries there as well.
                    answerTextList.set(mPosition, list2.get(mPosition).photo);
                    // After the first pick, all option highlights are reset, then the chosen
                    // option and every option still held by some blank are lit again, so options
                    // cleared by the duplicate pass lose their mark.
                    if (!adapter3.isFirst()) {
                        for (int i = 0; i < list3.size(); i++) {
                            list3.get(i).isUserClick = false;
                        }
                        list3.get(position).isUserClick = true;
                        for (int i = 0; i < list2.size(); i++) {
                            for (int j = 0; j < arr.size(); j++) {
                                if (list2.get(i).photo.equals((String) arr.get(j))) {
                                    list3.get(j).isUserClick = true;
                                }
                            }
                        }
                    } else {
                        list3.get(position).isUserClick = true;
                    }
                    adapter3.setFirst(false);
                    adapter3.updateList(list3);
                    // The Commit button is tinted to show that an answer now exists.
                    tvCommit.setBackgroundColor(context.getResources().getColor(R.color.bg_blue_color));
                }
            }
        });
        gridView4 = (MyGridView) view.findViewById(R.id.grid_view);
        initSqlData();
    }

    /**
     * In question_bank and result modes, loads the stored record at index and rebuilds
     * answerTextList and correctStrList from its "|"-separated circled letters, with the
     * unanswered marker becoming " ". Tokens other than the marker and Ⓐ–Ⓙ add nothing, so a list
     * can come out shorter than its token count. When the question has a correct answer, initData
     * later clears and refills both lists.
     */
    private void initSqlData() {
        if (from != null && (from.equals("question_bank") || from.equals("result"))) {
            if (enter == null || enter.equals("look_answer") || enter.equals("look_answer") || enter.equals("all_analysis") || enter.equals("recom_data")) {
                List<TaskDetailsEntity> taskDetailsEntities;
                if (TextUtils.equals(questionBankType, "collect")) {
                    taskDetailsEntities = dataProvider.getCollectData();
                } else {
                    taskDetailsEntities = dataProvider.getQuestionData(taskId, "", "", "", false);
                }
                // If the data set is missing or index is past its end, both lists stay empty.
                if ((taskDetailsEntities != null)) {
                    if (index < taskDetailsEntities.size()) {
                        TaskDetailsEntity taskDetailsEntitie = taskDetailsEntities.get(index);
                        if (!taskDetailsEntitie.user_answer.isEmpty()) {
                            String ary[] = taskDetailsEntitie.user_answer.trim().split("\\|");
                            for (int i = 0; i < ary.length; ++i) {
                                if (ary[i].equals("未作答")) {
                                    answerTextList.add(" ");
                                } else if (ary[i].equals("Ⓐ")) {
                                    answerTextList.add("A");
                                } else if (ary[i].equals("Ⓑ")) {
                                    answerTextList.add("B");
                                } else if (ary[i].equals("Ⓒ")) {
                                    answerTextList.add("C");
                                } else if (ary[i].equals("Ⓓ")) {
                                    answerTextList.add("D");
                                } else if (ary[i].equals("Ⓔ")) {
                                    answerTextList.add("E");
                                } else if (ary[i].equals("Ⓕ")) {
                                    answerTextList.add("F");
                                } else if (ary[i].equals("Ⓖ")) {
                                    answerTextList.add("G");
                                } else if (ary[i].equals("Ⓗ")) {
                                    answerTextList.add("H");
                                } else if (ary[i].equals("Ⓘ")) {
                                    answerTextList.add("I");
                                } else if (ary[i].equals("Ⓙ")) {
                                    answerTextList.add("J");
                                }
                            }
                        }
                        if (!taskDetailsEntitie.right_answer.isEmpty()) {
                            String ary[] = taskDetailsEntitie.right_answer.trim().split("\\|");
                            for (int i = 0; i < ary.length; ++i) {
                                if (ary[i].equals("未作答")) {
                                    correctStrList.add(" ");
                                } else if (ary[i].equals("Ⓐ")) {
                                    correctStrList.add("A");
                                } else if (ary[i].equals("Ⓑ")) {
                                    correctStrList.add("B");
                                } else if (ary[i].equals("Ⓒ")) {
                                    correctStrList.add("C");
                                } else if (ary[i].equals("Ⓓ")) {
                                    correctStrList.add("D");
                                } else if (ary[i].equals("Ⓔ")) {
                                    correctStrList.add("E");
                                } else if (ary[i].equals("Ⓕ")) {
                                    correctStrList.add("F");
                                } else if (ary[i].equals("Ⓖ")) {
                                    correctStrList.add("G");
                                } else if (ary[i].equals("Ⓗ")) {
                                    correctStrList.add("H");
                                } else if (ary[i].equals("Ⓘ")) {
                                    correctStrList.add("I");
                                } else if (ary[i].equals("Ⓙ")) {
                                    correctStrList.add("J");
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the whole question from data: the title, the stem (pictures, plain text or text with
     * blank images), the options (pictures or text), the blank grid with the correct answer and
     * explanation, and the option picker, and then calls showResult. list2 and list3 are cleared
     * first, while arr is only appended to.
     */
    private void initData() {
        list2.clear();
        list3.clear();
        if (data != null) {
            String title = Utils.getNewContent(getActivity(), data, enter);
            tvTile.setText(Html.fromHtml(title));
            // A picture of "0" or empty means there is no main image; the stem then shows as a
            // picture grid when subject contains images, or as text laid out by initTextContent.
            if (TextUtils.equals(data.picture, "0") || data.picture.equals("")) {
                if (Utils.hasImage(data.subject)) {
                    gridView1.setVisibility(View.VISIBLE);
                    // Only the first line of subject feeds the picture grid, and each
                    // "|"-separated entry loses its first character before it is passed as an
                    // image.
                    List<String> subject = StrUtil.getList(data.subject, "\\\n");
                    List<String> image = StrUtil.getList(subject.get(0).toString(), "\\|");
                    for (String str : image) {
                        images.add(str.substring(1, (str.length())));
                    }
                    adapter1 = new MatchPictureAdapter(title1, images, context);
                    gridView1.setAdapter(adapter1);
                } else {
                    tvQuestion.setVisibility(View.VISIBLE);
                    if (!TextUtils.equals(data.subject, "0")) {
                        // initTextContent is posted to run 50 ms later; a subject of "0" means
                        // there is no text stem.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                initTextContent();
                            }
                        }, 50);
                    }
                }
            } else {
                imageView.setVisibility(View.VISIBLE);
                tvQuestion.setVisibility(View.VISIBLE);
                String url = RequestAddress.GET_QUESTION_RESOURCE + data.picture;
                imageView.setUrl(url);
                imageView.loadImage(url);
                if (!TextUtils.equals(data.subject, "0")) {
                    tvQuestion.setMText(data.subject);
                } else {
                    tvQuestion.setVisibility(View.GONE);
                }
            }
            // Picture options are used when both supplement and options are "0", or when options
            // contain images; each option entry again loses its first character.
            if ((TextUtils.equals(data.supplement, "0") && TextUtils.equals(data.options, "0")) || Utils.hasImage(data.options)) {
                mType = 2;
                gridView4.setVisibility(View.VISIBLE);
                List<String> strs = StrUtil.getList(data.options, "\\|");
                ArrayList<String> images = new ArrayList<>();
                for (String str : strs) {
                    images.add(str.substring(1, (str.length())));
                }
                adapter4 = new MatchPictureSelectAdapter(title2, images, context);
                gridView4.setAdapter(adapter4);
            } else {
                mType = 1;
                // A supplement, when present, replaces the option list text; otherwise options are
                // shown with circled letters turned into the "A." style and "|" turned into line
                // breaks.
                if (!TextUtils.equals(data.supplement, "0")) {
                    mText.setText(data.supplement);
                } else if (!TextUtils.equals(data.options, "0")) {
                    // These replacements write back into data.options, so the parsing further down
                    // sees the rewritten text. Example: "Ⓐcat|Ⓑdog" becomes "A.cat\nB.dog", which
                    // is then split on line breaks and yields the first characters "A" and "B".
                    if (data.options.contains("Ⓐ")) {
                        data.options = data.options.replace("Ⓐ", "A.");
                    }
                    if (data.options.contains("Ⓑ")) {
                        data.options = data.options.replace("Ⓑ", "B.");
                    }
                    if (data.options.contains("Ⓒ")) {
                        data.options = data.options.replace("Ⓒ", "C.");
                    }
                    if (data.options.contains("Ⓓ")) {
                        data.options = data.options.replace("Ⓓ", "D.");
                    }
                    if (data.options.contains("Ⓔ")) {
                        data.options = data.options.replace("Ⓔ", "E.");
                    }
                    if (data.options.contains("Ⓕ")) {
                        data.options = data.options.replace("Ⓕ", "F.");
                    }
                    if (data.options.contains("Ⓖ")) {
                        data.options = data.options.replace("Ⓖ", "G.");
                    }
                    if (data.options.contains("Ⓗ")) {
                        data.options = data.options.replace("Ⓗ", "H.");
                    }
                    if (data.options.contains("Ⓘ")) {
                        data.options = data.options.replace("Ⓘ", "I.");
                    }
                    if (data.options.contains("Ⓙ")) {
                        data.options = data.options.replace("Ⓙ", "J.");
                    }
                    if (data.options.contains("|")) {
                        data.options = data.options.replaceAll("\\|", "\\\n");
                        mText.setText(data.options);
                    } else {
                        mText.setText(data.options);
                    }
                }
            }
            list2.clear();
            correctStrList.clear();
            // A null, empty or single-space correctStr builds no blanks and no adapter2; it only
            // shows a toast.
            if (data.correctStr != null && data.correctStr.length() > 0 && !data.correctStr.equals(" ")) {
                List<String> strs = StrUtil.getList(data.correctStr, "\\|");
                for (String str : strs) {
                    UserAnswerItem item = new UserAnswerItem();
                    if (str.equals("Ⓐ")) {
                        str = "A";
                    } else if (str.equals("Ⓑ")) {
                        str = "B";
                    } else if (str.equals("Ⓒ")) {
                        str = "C";
                    } else if (str.equals("Ⓓ")) {
                        str = "D";
                    } else if (str.equals("Ⓔ")) {
                        str = "E";
                    } else if (str.equals("Ⓕ")) {
                        str = "F";
                    } else if (str.equals("Ⓖ")) {
                        str = "G";
                    } else if (str.equals("Ⓗ")) {
                        str = "H";
                    } else if (str.equals("Ⓘ")) {
                        str = "I";
                    } else if (str.equals("Ⓙ")) {
                        str = "J";
                    }
                    item.answer = str;
                    correctStrList.add(str);
                    item.photo = " ";
                    list2.add(item);
                }
                correctStr = new StringBuilder();
                // A single blank shows just its letter, while several blanks get 1-based numbers;
                // for example, [B, A] gives "1.B 2.A ", whose last space is cut off at the setText
                // below.
                for (int i = 0; i < correctStrList.size(); i++) {
                    if (correctStrList.size() == 1) {
                        correctStr.append(correctStrList.get(i) + " ");
                    } else {
                        correctStr.append((i + 1) + "." + correctStrList.get(i) + " ");
                    }
                }
                // answerTextList is reset to one empty entry per blank, so later code can set
                // entries by index.
                answerTextList.clear();
                for (int i = 0; i < correctStrList.size(); i++) {
                    answerTextList.add(" ");
                }
                if (data.description.equals("")) {
                    tvExplaination.setText("解析：无");
                } else {
                    tvExplaination.setText("解析：" + data.description);
                }
                tvRight.setText(correctStr.substring(0, correctStr.length() - 1));
                tvRight.setTextColor(context.getResources().getColor(R.color.bg_green_color));
                adapter2 = new SelectAdapter(context, list2, title1);
                gridView2.setAdapter(adapter2);
                // The grid is sized to the height of its rows so it can sit inside the scrolling
                // page.
                setGridViewHeight(gridView2);
                adapter2.notifyDataSetChanged();
            } else {
                showToast("json中给的答案为空");
            }
            List<String> str;
            // Options that still contain "|" (picture options, or the supplement case) are split
            // on it, and other options on line breaks; only the first character of each entry is
            // kept as the option letter, turned from circled to plain when the text still contains
            // Ⓐ.
            if (data.options.contains("|")) {
                str = StrUtil.getList(data.options, "\\|");
            } else {
                str = StrUtil.getList(data.options, "\\\n");
            }
            for (String strs : str) {
                String option = strs.substring(0, 1);
                if (data.options.contains("Ⓐ")) {
                    if (option.equals("Ⓐ")) {
                        option = "A";
                    } else if (option.equals("Ⓑ")) {
                        option = "B";
                    } else if (option.equals("Ⓒ")) {
                        option = "C";
                    } else if (option.equals("Ⓓ")) {
                        option = "D";
                    } else if (option.equals("Ⓔ")) {
                        option = "E";
                    } else if (option.equals("Ⓕ")) {
                        option = "F";
                    } else if (option.equals("Ⓖ")) {
                        option = "G";
                    } else if (option.equals("Ⓗ")) {
                        option = "H";
                    } else if (option.equals("Ⓘ")) {
                        option = "I";
                    } else if (option.equals("Ⓙ")) {
                        option = "J";
                    }
                }
                arr.add(option);
                UserAnswerItem item = new UserAnswerItem();
                list3.add(item);
            }
            adapter3 = new ItemOptionAdapter(context, list3, arr);
            gridView3.setAdapter(adapter3);
        }
        // showResult runs after answerTextList and adapter2 exist, because it sets answers by
        // index.
        showResult();
    }

    @Override
    public void lazyLoadData() {
        super.lazyLoadData();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                initData();
            }
        }, 100);
    }

    /**
     * When the subject has underscores but no circled ①, each blank is replaced by an inline
     * image; otherwise the "|" marks are removed and a leading space is added. In both cases
     * addTextView is scheduled to run 500 ms later.
     */
    private void initTextContent() {
        tvQuestion.setTextSize(18);
        tvQuestion.setTextColor(Color.BLACK);
        tvQuestion.setPadding(10, 0, 0, 0);
        ArrayList<String> listString = new ArrayList<>();
        String pattern = "①";
        if (data.subject.contains("_") && !data.subject.contains(pattern)) {
            List<String> str;
            if (data.subject.contains("|")) {
                str = StrUtil.getList(data.subject, "\\|");
            } else {
                str = StrUtil.getList(data.subject, "_");
            }
            StringBuilder string = new StringBuilder();
            // Each piece loses its last character; a "*" is placed at the start of the first piece
            // (after a space) and after the first character of every later piece, and every "*" in
            // the result, including any already in the subject, becomes a blank-image span.
            for (int i = 0; i < str.size(); i++) {
                String strs = str.get(i).toString().substring(0, str.get(i).toString().length() - 1);
                StringBuilder sb = new StringBuilder(strs);
                if (i == 0) {
                    sb.insert(0, " *");
                } else {
                    sb.insert(1, "*");
                }
                string = string.append(sb.toString());
            }
            SpannableString spannable = new SpannableString(string);
            for (int i = 0; i < string.length(); i++) {
                if (spannable.charAt(i) == '*') {
                    ImageSpan is = new ImageSpan(getActivity(), R.drawable.blank_null_image2);
                    spannable.setSpan(is, i, i + 1, 0);
                }
            }
            tvQuestion.setMText(spannable);

        } else {
            String subject = data.subject.replaceAll("\\|", "");
            subject = " " + subject;
            tvQuestion.setMText(subject);
        }
        tvQuestion.setTextColor(Color.BLACK);
        tvQuestion.invalidate();
        // addTextView reads positions from tvQuestion, so it is posted after the text has been set
        // and redrawn.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                addTextView();
            }
        }, 500);
    }

    /**
     * For each entry of tvQuestion.getListMap(), looked up by the keys 0 to size−1, overlays a
     * numbered circle label ("1", "2", ...) on relativeLayout. The entry's first two values give
     * the left and top offsets, each shifted 5 px up and left. The labels are also kept in
     * linearLayouts, and calling this method twice adds a second set.
     */
    private void addTextView() {
        Map<Integer, List<Integer>> map = tvQuestion.getListMap();
        for (int i = 0; i < map.size(); i++) {
            List<Integer> list = map.get(i);
            tvOption = addText(context);
            tvOption.setText("" + (i + 1));
            tvOption.setSingleLine();
            tvOption.setGravity(Gravity.CENTER);
            tvOption.setTag(i);
            tvOption.setTextSize(18);
            RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(Utils.dp2px(context, 30), Utils.dp2px(context, 20));
            linearLayout = addLinearLayout(context, tvOption);
            rl.leftMargin = list.get(0) - 5;
            rl.topMargin = list.get(1) - 5;
            linearLayouts.add(linearLayout);
            relativeLayout.addView(linearLayout, rl);
        }
    }

    /**
     * Builds a white, 20 dp circular label on circle_blue with a 3 dp right margin; addTextView
     * then overrides its text and size.
     */
    private TextView addText(Context context) {
        TextView tvOption = new TextView(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        lp.rightMargin = Utils.dp2px(context, 3);
        tvOption.setText("1");
        tvOption.setTextSize(16);
        tvOption.setTextColor(Color.WHITE);
        tvOption.setWidth(Utils.dp2px(context, 20));
        tvOption.setHeight(Utils.dp2px(context, 20));
        tvOption.setBackgroundResource(R.drawable.circle_blue);
        tvOption.setGravity(Gravity.CENTER);
        tvOption.setLayoutParams(lp);
        return tvOption;
    }

    /**
     * Wraps each label so it can be positioned as a single child of relativeLayout.
     */
    private LinearLayout addLinearLayout(Context context, TextView textView) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.addView(textView);
        return linearLayout;
    }

    /**
     * Restores saved answers into the blank grid in result and question_bank modes, while
     * reform_errors instead clears the question's earlier answer state. Other modes choose a data
     * source by enter. If a record exists at index, its user_answer overwrites answerTextList
     * entry by entry, list2 is rebuilt with isRight per blank, and in review modes the grid is
     * locked and the coloured answer line is shown.
     */
    public void showResult() {
        if (TextUtils.equals(from, "result") || TextUtils.equals(from, "question_bank")) {
            List<TaskDetailsEntity> aList;
            if (TextUtils.equals(enter, "reform_errors")) {
                data.isCommit = false;
                data.answer.clear();
                data.isRights.clear();
            } else {
                if (TextUtils.equals(from, "question_bank") || TextUtils.equals(enter, "look_answer") || TextUtils.equals(enter, "all_analysis") || TextUtils.equals(enter, "errors_analysis") || TextUtils.equals(enter, "recom_data")) {
                    aList = dataProvider.getQuestionData(taskId, "", "", "", false);
                } else if (TextUtils.equals(enter, "check_answer")) {
                    // check_answer reads this part's records and check_answer_listen reads them
                    // unfiltered; any enter not listed yields no record, so nothing is restored.
                    aList = dataProvider.getTaskDetailsDataByPart(taskId, unit, part, String.valueOf(7), true);
                } else if (TextUtils.equals(enter, "check_answer_listen")) {
                    aList = dataProvider.getTaskDetailsDataByPart(taskId, "", "", "", false);
                } else {
                    aList = null;
                }
                if ((aList != null) && (index < aList.size() && aList.get(index) != null)) {
                    if (TextUtils.equals(enter, "check_answer")) {
                        tvCommit.setVisibility(View.GONE);
                        tvNext.setVisibility(View.VISIBLE);
                    }
                    List<String> str2;
                    // Tokens that are not circled Ⓐ–Ⓙ leave the entry as it was, normally " ";
                    // answerTextList must already hold at least as many entries as there are
                    // tokens.
                    str2 = StrUtil.getList(aList.get(index).user_answer, "\\|");
                    for (int i = 0; i < str2.size(); i++) {
                        if (str2.get(i).equals("Ⓐ")) {
                            answerTextList.set(i, "A");
                        } else if (str2.get(i).equals("Ⓑ")) {
                            answerTextList.set(i, "B");
                        } else if (str2.get(i).equals("Ⓒ")) {
                            answerTextList.set(i, "C");
                        } else if (str2.get(i).equals("Ⓓ")) {
                            answerTextList.set(i, "D");
                        } else if (str2.get(i).equals("Ⓔ")) {
                            answerTextList.set(i, "E");
                        } else if (str2.get(i).equals("Ⓕ")) {
                            answerTextList.set(i, "F");
                        } else if (str2.get(i).equals("Ⓖ")) {
                            answerTextList.set(i, "G");
                        } else if (str2.get(i).equals("Ⓗ")) {
                            answerTextList.set(i, "H");
                        } else if (str2.get(i).equals("Ⓘ")) {
                            answerTextList.set(i, "I");
                        } else if (str2.get(i).equals("Ⓙ")) {
                            answerTextList.set(i, "J");
                        }
                    }
                    list2.clear();
                    // Rebuilds the blanks from correctStrList; the correct letters are not copied
                    // into item.answer here.
                    for (int i = 0; i < correctStrList.size(); i++) {
                        UserAnswerItem item = new UserAnswerItem();
                        if (correctStrList.get(i).equals(answerTextList.get(i))) {
                            item.isRight = true;
                        } else {
                            item.isRight = false;
                        }
                        // setFirst(false) marks the blank grid as used, which lets Commit act;
                        // review modes also call setCommit(true) to block further picks.
                        adapter2.setFirst(false);
                        if (TextUtils.equals(enter, "check_answer") || TextUtils.equals(enter, "errors_analysis") || TextUtils.equals(enter, "all_analysis") || TextUtils.equals(enter, "look_answer")) {
                            adapter2.setCommit(true);
                            item.isUserClick = true;
                        }
                        item.photo = answerTextList.get(i);
                        list2.add(item);
                    }
                    adapter2.updateList(list2);
                    if (TextUtils.equals(enter, "check_answer") || TextUtils.equals(enter, "errors_analysis") || TextUtils.equals(enter, "all_analysis") || TextUtils.equals(enter, "look_answer")) {
                        judgeAnswer();
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_next:
                toNextPage(isRight, true);
                break;
            case R.id.tv_commit:
                if (!adapter2.isFirst()) {
                    adapter2.setCommit(true);
                    adapter2.updateList(list2);
                    tvCommit.setVisibility(View.GONE);
                    tvNext.setVisibility(View.VISIBLE);
                    rlOptionsSelect.setVisibility(View.GONE);
                    // judgeAnswer compares the plain letters in answerTextList with correctStrList.
                    judgeAnswer();
                    // sendResultToActivity computes result itself through judgeResult before
                    // saving, so the saved isRight agrees with the judgeResult call that follows.
                    sendResultToActivity();
                    judgeResult();
                    isRight = Boolean.TRUE.equals(result);
                    MediaUtils mediaUtils = new MediaUtils(context);
                    mediaUtils.sounds(context,result);
                }
                break;
            case R.id.img_sink:
                // Hiding the picker re-arms isClick, so the next blank tap opens it again.
                isClick = true;
                rlOptionsSelect.setVisibility(View.INVISIBLE);
                break;
            case R.id.rl_tip:
                FragmentEvent showTipsEvent = new FragmentEvent();
                showTipsEvent.eventType = 12;
                EventBus.getDefault().post(showTipsEvent);
                break;
            case R.id.rl_answer_sheet:
                // In the modes without Commit, the answer is saved before event 11 is posted.
                // Because this fragment is itself subscribed, its onEvent handler for type 11
                // checks the same condition and calls sendResultToActivity again.
                if (TextUtils.equals(from, "question_bank")||(TextUtils.equals(from, "result") && TextUtils.equals(enter, "recom_data"))) {
                    sendResultToActivity();
                }
                FragmentEvent gotoAnswerSheet = new FragmentEvent();
                gotoAnswerSheet.eventType = 11;
                EventBus.getDefault().post(gotoAnswerSheet);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        mPosition = position;
        if (!(!adapter2.isFirst() && adapter2.isCommit())) {
            // Lights every option still held by any blank; existing marks are not cleared first.
            if (!adapter3.isFirst()) {
                for (int i = 0; i < list2.size(); i++) {
                    for (int j = 0; j < arr.size(); j++) {
                        if (list2.get(i).photo.equals((String) arr.get(j))) {
                            list3.get(j).isUserClick = true;
                        }
                    }
                }
                adapter3.updateList(list3);
            }
            // Only one blank is highlighted at a time; the first tap also calls setFirst(false),
            // which is what lets Commit act.
            if (!adapter2.isFirst()) {
                for (int i = 0; i < list2.size(); i++) {
                    list2.get(i).isUserClick = false;
                }
                list2.get(position).isUserClick = true;
                adapter2.updateList(list2);
            } else {
                list2.get(position).isUserClick = true;
                adapter2.setFirst(false);
                adapter2.updateList(list2);
            }
            if (isClick) {
                isClick = false;
                rlOptionsSelect.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows the answer panel and appends each blank to style as "n.X" (or "n." followed by the
     * unanswered marker), separated by spaces. Each entry is green when it equals the correct
     * letter at the same index and red otherwise, and a single blank shows just its letter or the
     * marker followed by a space. Example: answers [A, " "] against correct [A, B] give a green
     * "1.A " and a red "2." plus the marker. correctStrList must be at least as long as
     * answerTextList.
     */
    public void judgeAnswer() {
        answer.setVisibility(View.VISIBLE);
        for (int i = 0; i < answerTextList.size(); i++) {
            int start = style.length();
            if (answerTextList.get(i).equals(" ")) {
                if (answerTextList.size() == 1) {
                    style.append("未作答 ");
                } else {
                    if (i == answerTextList.size() - 1) {
                        style.append((i + 1) + ".未作答");
                    } else {
                        style.append((i + 1) + ".未作答 ");
                    }
                }
            } else {
                if (answerTextList.size() == 1) {
                    style.append(answerTextList.get(i) + " ");
                } else {
                    if (i == answerTextList.size() - 1) {
                        style.append((i + 1) + "." + answerTextList.get(i));
                    } else {
                        style.append((i + 1) + "." + answerTextList.get(i) + " ");
                    }
                }
            }
            int end = style.length();
            if (answerTextList.get(i).equals(correctStrList.get(i))) {
                style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.bg_green_color)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.select_red_color)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        tvAnswer.setText(style);
    }

    // Converts letters to circled letters and joins the answers with "|" for storage
    public String toSql(ArrayList<String> answers) {
        // The passed list is rewritten in place, so callers pass a copy. Empty entries become the
        // unanswered marker, except that a lone empty answer is stored as " ". Example: [A, " ",
        // C] gives Ⓐ, the marker and Ⓒ, joined by "|".
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < answers.size(); i++) {
            if (answers.get(i).equals("A")) {
                answers.set(i, "Ⓐ");
            } else if (answers.get(i).equals("B")) {
                answers.set(i, "Ⓑ");
            } else if (answers.get(i).equals("C")) {
                answers.set(i, "Ⓒ");
            } else if (answers.get(i).equals("D")) {
                answers.set(i, "Ⓓ");
            } else if (answers.get(i).equals("E")) {
                answers.set(i, "Ⓔ");
            } else if (answers.get(i).equals("F")) {
                answers.set(i, "Ⓕ");
            } else if (answers.get(i).equals("G")) {
                answers.set(i, "Ⓖ");
            } else if (answers.get(i).equals("H")) {
                answers.set(i, "Ⓗ");
            } else if (answers.get(i).equals("I")) {
                answers.set(i, "Ⓘ");
            } else if (answers.get(i).equals("J")) {
                answers.set(i, "Ⓙ");
            }
            if (answers.get(i).equals(" ")) {
                if (answers.size() == 1) {
                    sb.append(" ");
                } else {
                    if (i == answers.size() - 1) {
                        sb.append("未作答");
                    } else {
                        sb.append("未作答|");
                    }
                }
            } else {
                if (i == answers.size() - 1) {
                    sb.append(answers.get(i));
                } else {
                    sb.append(answers.get(i) + "|");
                }
            }
        }
        return sb.toString();
    }

    /**
     * Sets result to true only if every blank equals its correct letter, stopping at the first
     * mismatch with false, and turns any circled letters back into plain ones first. An empty
     * answerTextList leaves result as it was. Example: [A, C] against [A, B] sets result to true
     * and then to false.
     */
    public void judgeResult() {
        for (int i = 0; i < answerTextList.size(); i++) {
            if (answerTextList.get(i).equals("Ⓐ")) {
                answerTextList.set(i, "A");
            } else if (answerTextList.get(i).equals("Ⓑ")) {
                answerTextList.set(i, "B");
            } else if (answerTextList.get(i).equals("Ⓒ")) {
                answerTextList.set(i, "C");
            } else if (answerTextList.get(i).equals("Ⓓ")) {
                answerTextList.set(i, "D");
            } else if (answerTextList.get(i).equals("Ⓔ")) {
                answerTextList.set(i, "E");
            } else if (answerTextList.get(i).equals("Ⓕ")) {
                answerTextList.set(i, "F");
            } else if (answerTextList.get(i).equals("Ⓖ")) {
                answerTextList.set(i, "G");
            } else if (answerTextList.get(i).equals("Ⓗ")) {
                answerTextList.set(i, "H");
            } else if (answerTextList.get(i).equals("Ⓘ")) {
                answerTextList.set(i, "I");
            } else if (answerTextList.get(i).equals("Ⓙ")) {
                answerTextList.set(i, "J");
            }
            if (answerTextList.get(i).equals(correctStrList.get(i))) {
                result = true;
            } else {
                result = false;
                break;
            }
        }
    }

    /**
     * Posts event type 1 carrying this page's index, the outcome and whether to move on
     * automatically; the receiver performs the page change.
     */
    private void toNextPage(boolean result, boolean autoNext) {
        FragmentEvent event = new FragmentEvent();
        event.eventType = 1;
        event.fragmentType = index;
        event.autoToNext = autoNext;
        event.data = result;
        EventBus.getDefault().post(event);
    }

    /**
     * Sums the measured height of the first item in each three-column row, so every row is taken
     * to be as tall as its first cell. Example: with 7 items, items 0, 3 and 6 are measured.
     * Nothing changes when the grid has no adapter.
     */
    public static void setGridViewHeight(GridView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter != null) {
            int col = 3;
            int totalHeight = 0;
            for (int i = 0; i < listAdapter.getCount(); i += col) {
                View listItem = listAdapter.getView(i, null, listView);
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalHeight;
            listView.setLayoutParams(params);
        }
    }

    /**
     * Saves only in task, study and question_bank modes, and in result mode with reform_errors or
     * recom_data; all other modes do nothing. The record carries the raw correctStr, the circled
     * user answer from toSql, a 1-based indexs, levelId 7 and the stored userId, and it is passed
     * to the shared static mCallback.
     */
    protected void sendResultToActivity() {
        if (TextUtils.equals(from, "task") || TextUtils.equals(from, "study") || (TextUtils.equals(from, "result") &&
                (TextUtils.equals(enter, "reform_errors") || TextUtils.equals(enter, "recom_data"))) || TextUtils.equals(from, "question_bank")) {
            judgeResult();
            // toSql rewrites its list, so passing a copy keeps answerTextList in plain letters.
            String yourAnswer = toSql(new ArrayList<>(answerTextList));
            TaskDetailsEntity task = new TaskDetailsEntity();
            task.part = part;
            task.unit = unit;
            task.taskId = taskId;
            task.ids = String.valueOf(data.id);
            task.right_answer = data.correctStr;
            task.user_answer = yourAnswer;
            task.totalCount = String.valueOf(totalCount);
            task.indexs = String.valueOf(index + 1);
            task.isRight = String.valueOf(result);
            task.levelId = 7;
            task.userId = sp.getString("userId", "");
            mCallback.onSave(task, false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ActivityEvent event) {
        if (index + 1 == event.fragmentType || index - 1 == event.fragmentType) {
            switch (event.eventType) {
                case 109:
                    sendResultToActivity();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FragmentEvent event) {
        if (event.eventType == 11) {
            if (TextUtils.equals(from, "question_bank")||(TextUtils.equals(from, "result") && TextUtils.equals(enter, "recom_data"))) {
                sendResultToActivity();
            }
        }
    }
}
