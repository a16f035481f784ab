/*
 * Shows one fill-in-the-blank question whose subject text marks each blank with '*'. Each blank
 * gets a numbered input box placed over the text, and the user fills it by picking option letters
 * from a grid. onCreateView reads a QuestionParamModel, registers with EventBus and runs initView
 * and initData, which parse the correct answers, subject and options. lazyLoadData then calls
 * initTextContent after 100 ms, and that calls addTextView after another 500 ms to place the
 * boxes, restore saved answers and grade a question that is already committed. Answers live in
 * data.answer, keyed by blank index. checkAnswer fills data.isRights, and sendResultToActivity
 * hands a TaskDetailsEntity to the static mCallback. Stored answers use the circled letters Ⓐ–Ⓙ,
 * while the screen uses plain A–J; the code converts each way.
 */
package com.zalrilio.testbank.question.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrilio.testbank.R;
import com.zalrilio.testbank.base.activity.BaseFragmentActivity;
import com.zalrilio.testbank.base.fragment.BaseFragment;
import com.zalrilio.testbank.data.DataProvider;
import com.zalrilio.testbank.entity.TaskDetailsEntity;
import com.zalrilio.testbank.entity.UserAnswerItem;
import com.zalrilio.testbank.event.ActivityEvent;
import com.zalrilio.testbank.event.FragmentEvent;
import com.zalrilio.testbank.question.adapter.ItemOptionAdapter;
import com.zalrilio.testbank.question.adapter.MatchPictureAdapter;
import com.zalrilio.testbank.question.adapter.QuestionBankAdapter;
import com.zalrilio.testbank.question.entity.QuestionParamModel;
import com.zalrilio.testbank.question.entity.QuestionsObject;
import com.zalrilio.testbank.question.listener.SaveDataCallBack;
import com.zalrilio.testbank.utils.MediaUtils;
import com.zalrilio.testbank.utils.StrUtil;
import com.zalrilio.testbank.utils.Utils;
import com.zalrilio.testbank.view.MTextView;
import com.zalrilio.testbank.view.MyEditText;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 情景交际
 */
public class SceneFragment extends BaseFragment implements View.OnClickListener {

    private static final String FRAGMENT_INDEX = "fragment_index";
    private Context context;
    private MTextView mTextView;
    private RelativeLayout relativeLayout;
    private RelativeLayout rlContent;
    private TextView tvNum1;
    private TextView tvNum2;
    private TextView tvOption;
    private TextView tvNext;
    private TextView tvCollection;
    private int totalCount;
    private RelativeLayout rlSheet;
    private ImageView imgCollection;
    private RelativeLayout rlCollection;
    private RelativeLayout rlTip;
    private ImageView mBtn;
    private LinearLayout llTranslate;
    private LinearLayout llAnalysis;
    private RelativeLayout rlOptionsSelect;
    private GridView gridView1;
    private GridView gridView2;
    private View mView;
    private MatchPictureAdapter gAdapter1;
    private TextView tvOriginal;
    private TextView tvTranslate;
    private TextView tvAnalysis;
    private RelativeLayout rlAnalysis ;
    private TextView tvCommit;
    private RelativeLayout rlBottom;
    private TextView tvCorrectAnswer ;
    private String unit;
    private String part;
    private String from;
    private String taskId;
    private String enter;
    private TextView tvYourAnswer;
    private TextView tvTile;
    /**
     * One item per subject segment from initData; photo2 holds the letter the option grid assigned
     * to that position, with " " meaning nothing picked yet.
     */
    private ArrayList<UserAnswerItem> list1 = new ArrayList<>();
    private ArrayList<String> list2 = new ArrayList<>();
    private ItemOptionAdapter mAdapter3;
    /**
     * One item per option letter in arr; isUserClick marks which options the grid highlights as
     * used.
     */
    private ArrayList<UserAnswerItem> list3 = new ArrayList<>();
    /**
     * Raw correct answers, still in circled form, as split from data.correctStr.
     */
    ArrayList<String> correctStrList = new ArrayList<>();
    ArrayList<String> answerTextList = new ArrayList<>();
    private LinearLayout linearLayout;
    private String correctStr = "";
    /**
     * Column labels handed to MatchPictureAdapter when the options are images.
     */
    private String[] title1 = {"A","B","C","D","E","F","G","H","I","J"};
    private DataProvider dataProvider;
    private QuestionsObject data;
    private boolean isRight;
    /**
     * Zero-based position of this question in its set, or -1 when no arguments were given.
     */
    private int index = -1;
    /**
     * Blank index of the box touched last; the option-grid click handler writes the chosen letter
     * into this blank.
     */
    private int mPosition;
    private boolean isClick = true;
    /**
     * Plain option letters A–J, in the same order as the options in data.options.
     */
    private ArrayList<String> arr = new ArrayList<>();
    private ArrayList<String> images = new ArrayList<>();
    private TextView mText;
    private SharedPreferences sp;
    private CharSequence questionBankType;
    private List<LinearLayout> linearLayouts = new ArrayList<>();
    private boolean result = false;
    /**
     * Input boxes in blank order: element i is blank i, matching key i of data.answer and
     * data.isRights.
     */
    List<MyEditText> myEditTexts = new ArrayList<MyEditText>();
    /**
     * Correct answers with circled letters turned into plain A–J, one per blank.
     */
    List<String> correctStrs = new ArrayList<>();
    List<Integer> strWidthList = new ArrayList<>();
    /**
     * Keys of data.answer in the map's iteration order, rebuilt by every checkAnswer call; the map
     * is a sorted TreeMap when onTextChanged creates it.
     */
    List<Integer> mapKeys = new ArrayList<>();
    /**
     * Blank indexes that have no answer, collected in ascending order by checkAnswer.
     */
    List<Integer> unAnswerNum = new ArrayList<>();
    private MyEditText myEditText;

    /**
     * Static, so every instance shares it and the last fragment created sets the callback all of
     * them use to save.
     */
    public static SaveDataCallBack mCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState) ;
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The whole question context arrives as one serialized model under the key
            // "questionParam".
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
        // Inflated without a parent; the fragment framework attaches the returned view.
        mView = inflater.inflate(R.layout.fragment_question_scene, null, false);
        context = getActivity();
        sp = context.getSharedPreferences("config",
                Context.MODE_PRIVATE);
        questionBankType = sp.getString("questionBankType", "");
        dataProvider = DataProvider.getInstance();
        // Registration is paired with the unregister in onDestroy; while registered, this fragment
        // receives both ActivityEvent and FragmentEvent posts.
        EventBus.getDefault().register(this);
        initView(mView);
        initData();
        // The activity-wide touch hook, which clears focus and hides the keyboard, is installed
        // only outside task mode and only when enter is null.
        if (!from.equals("task") && enter == null ) {
            ((BaseFragmentActivity) getActivity()).registerMyTouchListener(myTouchListener);
        }
        return mView;
    }

    private void initData() {
        // Only list1 and list2 are cleared here; correctStrList, correctStr, arr, images, list3
        // and answerTextList are appended to.
        list1.clear();
        list2.clear();
        if (data != null) {
            String title = Utils.getNewContent(getActivity(), data , enter) ;
            tvTile.setText(Html.fromHtml(title));
            // For example, "Ⓑ|Ⓓ" splits into ["Ⓑ","Ⓓ"], and the loop below rewrites it to
            // ["B","D"] so it can be compared with the plain letters typed into the boxes.
            correctStrs = StrUtil.getList(data.correctStr, "\\|");

            for (int i = 0; i < correctStrs.size(); i++) {
                if (correctStrs.get(i).equals("Ⓐ")) {
                    correctStrs.set(i,"A");
                } else if (correctStrs.get(i).equals("Ⓑ")) {
                    correctStrs.set(i,"B");
                } else if (correctStrs.get(i).equals("Ⓒ")) {
                    correctStrs.set(i,"C");
                } else if (correctStrs.get(i).equals("Ⓓ")) {
                    correctStrs.set(i,"D");
                }else if (correctStrs.get(i).equals("Ⓔ")) {
                    correctStrs.set(i,"E");
                } else if (correctStrs.get(i).equals("Ⓕ")) {
                    correctStrs.set(i,"F");
                } else if (correctStrs.get(i).equals("Ⓖ")) {
                    correctStrs.set(i,"G");
                } else if (correctStrs.get(i).equals("Ⓗ")) {
                    correctStrs.set(i,"H");
                }else if (correctStrs.get(i).equals("Ⓘ")) {
                    correctStrs.set(i,"I");
                } else if (correctStrs.get(i).equals("Ⓙ")) {
                    correctStrs.set(i,"J");
                }
            }

            // A second split keeps the circled form for display: "Ⓑ|Ⓓ" builds correctStr "Ⓑ,Ⓓ,",
            // and the substring below drops the trailing comma to give "Ⓑ,Ⓓ". At least one answer
            // is required, or the substring end goes negative.
            List<String> correct = StrUtil.getList(data.correctStr, "\\|");
            for (String correct1 : correct) {
                correctStrList.add(correct1);
                correctStr += correct1 + ",";
            }
            tvCorrectAnswer.setText(correctStr.substring(0, correctStr.length() - 1));
            tvCorrectAnswer.setTextColor(context.getResources().getColor(R.color.bg_green_color));

            // The separator is chosen in priority order: "|" first, then "_", otherwise a newline.
            List<String> subject;
            if (data.subject.contains("|")) {
                subject = StrUtil.getList(data.subject,"\\|");
            } else if (data.subject.contains("_")){
                subject = StrUtil.getList(data.subject,"_");
            } else {
                subject = StrUtil.getList(data.subject,"\\\n");
            }
            // list1 is indexed by blank number in the option-grid handler, so the subject must
            // split into at least as many segments as there are blanks.
            for (int i = 0; i < subject.size(); i++) {
                UserAnswerItem item = new UserAnswerItem();
                item.photo = subject.get(i);
                item.photo2 = " ";
                list1.add(item);
            }

            List<String> str2 = new ArrayList<>();
            str2 = StrUtil.getList(data.options, "\\|");
            // The first character of each option is its letter; for example "ⒶYes" gives "A". Each
            // option string must therefore be non-empty.
            for (String str : str2) {
                String option = str.substring(0,1);
                if (option.equals("Ⓐ")) {
                    option = "A";
                } else if (option.equals("Ⓑ")) {
                    option = "B";
                } else if (option.equals("Ⓒ")) {
                    option = "C";
                } else if (option.equals("Ⓓ")) {
                    option = "D";
                }else if (option.equals("Ⓔ")) {
                    option = "E";
                } else if (option.equals("Ⓕ")) {
                    option = "F";
                } else if (option.equals("Ⓖ")) {
                    option = "G";
                } else if (option.equals("Ⓗ")) {
                    option = "H";
                }else if (option.equals("Ⓘ")) {
                    option = "I";
                } else if (option.equals("Ⓙ")) {
                    option = "J";
                }
                arr.add(option);
            }
            // The string "0" marks an absent supplement or option list; a present supplement is
            // shown in mText.
            if (!TextUtils.equals(data.supplement, "0")) {
                mText.setText(data.supplement);
            }

            if (!TextUtils.equals(data.options, "0")) {
                // For image options, each option string minus its leading letter is the image
                // reference shown in the two-column picture grid.
                if (Utils.hasImage(data.options)) {
                    List<String> image;
                    image = StrUtil.getList(data.options, "\\|");
                    for (String str : image) {
                        images.add(str.substring(1,str.length()));
                    }
                    gridView1.setVisibility(View.VISIBLE);
                    gAdapter1 = new MatchPictureAdapter(title1,images,context);
                    gridView1.setAdapter(gAdapter1);
                    setGridViewHeight(gridView1);
                    gAdapter1.notifyDataSetChanged();
                } else {
                    // Text options go to mText only when there is no supplement, so a supplement
                    // takes the place of the option list.
                    if (TextUtils.equals(data.supplement, "0")) {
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


                        // Each "|" becomes a line break, so "ⒶYes|ⒷNo" is shown as "A.Yes" above
                        // "B.No".
                        if (data.options.contains("|")) {
                            data.options = data.options.replaceAll("\\|", "\\\n");
                            mText.setText(data.options);
                        } else {
                            mText.setText(data.options);
                        }
                    }
                }
            }

            // One empty item is made for each option letter, so list3 and arr stay the same length
            // and share positions in the adapter.
            List<String> str3 = new ArrayList<>();
            str3 = arr;
            for (String str : str3) {
                UserAnswerItem item = new UserAnswerItem();
                list3.add(item);
            }
            mAdapter3 = new ItemOptionAdapter(context, list3, arr);
            gridView2.setAdapter(mAdapter3);

            // One " " placeholder is added per correct answer, giving one entry per blank.
            List<String> str4 = new ArrayList<>();
            str4 = StrUtil.getList(data.correctStr, "\\|");
            for (String str : str4) {
                answerTextList.add(" ");
            }
        }
    }

    private void initView(View view) {
        rlContent = (RelativeLayout) view.findViewById(R.id.rl_content);

        mTextView = (MTextView) view.findViewById(R.id.mtextview);
        relativeLayout = (RelativeLayout) view.findViewById(R.id.rl_pic);
        tvNum1 = (TextView) view.findViewById(R.id.tv_Num1);
        // && binds tighter than ||, so "question_bank" always numbers through
        // Utils.getUpscoreSQId, while "result" does so only with one of the four listed enter
        // values; any other case shows index + 1.
        if (TextUtils.equals(from, "question_bank") || TextUtils.equals(from, "result") && (
                TextUtils.equals(enter, "recom_data") || TextUtils.equals(enter, "look_answer") ||
                        TextUtils.equals(enter, "all_analysis") || TextUtils.equals(enter, "errors_analysis"))) {
            tvNum1.setText((Utils.getUpscoreSQId(index) + 1) + " ");
        } else {
            tvNum1.setText((index + 1) + " ");
        }
        tvNum2 = (TextView) view.findViewById(R.id.tv_Num2);
        // Shown next to tvNum1 as "/total", for example "3 /10".
        tvNum2.setText("/" + totalCount);
        mBtn = (ImageView) view.findViewById(R.id.img_sink);
        mBtn.setOnClickListener(this);

        rlAnalysis = (RelativeLayout) view.findViewById(R.id.layout_analysis);
        rlAnalysis.setVisibility(View.GONE);
        llTranslate = (LinearLayout) view.findViewById(R.id.ll_translate);
        llAnalysis = (LinearLayout) view.findViewById(R.id.ll_analysis);
        tvCorrectAnswer = (TextView) view.findViewById(R.id.tv_correct_answer);
        tvYourAnswer = (TextView) view.findViewById(R.id.tv_your_answer);
        tvOriginal = (TextView) view.findViewById(R.id.tv_original);
        tvTranslate = (TextView) view.findViewById(R.id.tv_translate);
        tvAnalysis = (TextView) view.findViewById(R.id.tv_analysis);

        tvTile = (TextView) view.findViewById(R.id.tv_title);

        tvNext= (TextView) view.findViewById(R.id.tv_next);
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
        // The same precedence applies. In bank and review modes the commit button is shrunk to 1
        // px and made invisible, and the tip is also hidden for recom_data or a collection bank.
        // In any other mode the commit button is shown and wired.
        if (TextUtils.equals(from,"question_bank") || TextUtils.equals(from,"answer_sheet") ||
                TextUtils.equals(from,"result") && (TextUtils.equals(enter,"look_answer") ||
                        TextUtils.equals(enter,"all_analysis") || TextUtils.equals(enter,"errors_analysis")) ||
                TextUtils.equals(enter, "recom_data")) {
            ViewGroup.LayoutParams p = tvCommit.getLayoutParams();
            p.height = 1;
            tvCommit.setLayoutParams(p);
            tvCommit.setVisibility(View.INVISIBLE);
            rlBottom.setVisibility(View.GONE);
            if (TextUtils.equals(enter, "recom_data") || TextUtils.equals(questionBankType,"collect")) {
                rlTip.setVisibility(View.GONE);
            }
        } else {
            rlBottom.setVisibility(View.GONE);
            tvCommit.setVisibility(View.VISIBLE);
            tvCommit.setOnClickListener(this);
        }

        mText = (TextView) view.findViewById(R.id.text);
        gridView1 = (GridView) view.findViewById(R.id.pic_grid_view);
        gridView1.setVisibility(View.GONE);



        rlOptionsSelect = (RelativeLayout) view.findViewById(R.id.rl_option_select);
        gridView2= (GridView) view.findViewById(R.id.grid_option_tab);
        // Handles a tap in the option grid: it assigns the tapped letter to blank mPosition and
        // then refreshes the highlights.
        gridView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Stores the letter first, so the duplicate check below already sees the new
                // choice.
                list1.get(mPosition).photo2 = arr.get(position);
                // Keeps each letter in at most one blank. For example, if blank 0 holds B and the
                // user gives B to blank 2, the pair (0,2) matches and blank 0 is cleared, because
                // 0 is not mPosition. Equal values that are both " " never match, so unfilled
                // placeholders are left alone.
                for (int i = 0; i < list1.size(); i++) {
                    for (int j = i+1; j < list1.size(); j++) {
                        if (list1.get(i).photo2.equals(list1.get(j).photo2) && (!list1.get(i).photo2.equals(" ") || (!list1.get(j).photo2.equals(" ")))) {
                            if (i == mPosition) {
                                list1.get(j).photo2 = "";
                                // setText fires the TextWatcher, which removes the cleared blank
                                // from data.answer.
                                myEditTexts.get(j).setText(list1.get(j).photo2);
                                myEditTexts.get(j).setBackgroundResource(R.drawable.btn_white_round_5);
                            } else {
                                list1.get(i).photo2 = "";
                                myEditTexts.get(i).setText(list1.get(i).photo2);
                                myEditTexts.get(i).setBackgroundResource(R.drawable.btn_white_round_5);
                            }
                        }
                    }
                }

                // The item's isRight flag compares against its answer field; grading at commit
                // time is done separately by checkAnswer against correctStrs.
                if (TextUtils.equals(list1.get(mPosition).answer, list1.get(mPosition).photo2)) {
                        list1.get(mPosition).isRight = true;
                    } else {
                    list1.get(mPosition).isRight = false;
                }
                // Fires the TextWatcher, which stores the letter in data.answer under key
                // mPosition.
                myEditTexts.get(mPosition).setText(list1.get(mPosition).photo2);

                // After the first pick, all highlights are reset and every letter currently held
                // by any blank is marked again, so the grid shows exactly the letters in use. On
                // the first pick only the tapped option is marked.
                if (!mAdapter3.isFirst()) {
                    for (int i = 0; i < list3.size(); i++) {
                       list3.get(i).isUserClick = false;
                    }
                    list3.get(position).isUserClick = true;
                    for (int i = 0; i < list1.size(); i++) {
                        for (int j = 0; j < arr.size(); j++) {
                            if (list1.get(i).photo2.equals(arr.get(j))) {
                                list3.get(j).isUserClick = true;
                            }
                        }
                    }
                } else {
                    list3.get(position).isUserClick = true;
                }
                mAdapter3.setFirst(false);
                mAdapter3.updateList(list3);
            }
        });

        // Initial colour only; addTextView and the TextWatcher set it again from isFirst().
        tvCommit.setBackgroundColor(context.getResources().getColor(R.color.bg_blue_color));
    }

    @Override
    public void lazyLoadData(){
        super.lazyLoadData();
        // The Handler is bound to the calling thread's looper, so initTextContent runs on that
        // thread 100 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                initTextContent();
            }
        },100);
    }

    private void initTextContent() {
        mTextView.setTextSize(18);
        mTextView.setTextColor(Color.BLACK);

        // Measures each correct answer with the text view's paint at the 18 sp size set just
        // above; the widths are kept in strWidthList.
        for (int i = 0; i < correctStrs.size(); i++) {
            strWidthList.add(computeMaxStringWidth(correctStrs.get(i), mTextView.getPaint()));
        }
        // Each '*' in the prefixed, converted subject is covered by a blank image span one
        // character wide; for example " I*go" gets a span at position 2.
        String string = Utils.getQJString(" " + data.subject) ;
        SpannableString spannable = new SpannableString(string);
        for (int i = 0; i < string.length(); i++) {
            if (spannable.charAt(i) == '*') {
                ImageSpan is = new ImageSpan(getActivity(), R.drawable.blank_null_image);
                spannable.setSpan(is, i, i + 1, 0);
            }
        }
        mTextView.setMText(spannable);
        mTextView.setTextColor(Color.BLACK);
        mTextView.invalidate();
        // addTextView reads the blank positions from mTextView.getListMap(), so it is posted after
        // setMText and invalidate.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                addTextView();
            }
        },500);
    }

    private void addTextView() {
        // Keys must run 0..size-1, because each blank is fetched with map.get(i); each value holds
        // the left and top offsets in pixels, in that order.
        Map<Integer, List<Integer>> map = mTextView.getListMap();
        for (int i = 0; i < map.size(); i++) {
            List<Integer> list = map.get(i);
            tvOption = addText(context);
            tvOption.setText(i + 1 + "");
            myEditText = addEditText(context);
            myEditText.setSingleLine();
            myEditText.setGravity(Gravity.CENTER);
            // The tag and finalI both equal the blank index, tying the box to key i of
            // data.answer.
            myEditText.setTag(i);
            myEditText.setTextSize(18);
            final int finalI = i;
            // Both listeners capture i, so each box writes only its own key in data.answer.
            setTextChangeListener(myEditText, finalI);
            setOnTouchListener(myEditText, finalI);
            myEditTexts.add(myEditText);
            // The box row is placed in rl_pic at the blank's pixel offsets, with a 100 × 33 dp
            // slot.
            RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(Utils.dp2px(context, 100), Utils.dp2px(context, 33));
            if (map.size() >= 1) {
                linearLayout = addLinearLayout(context, tvOption, myEditText);
            } else {
                linearLayout = addLinearLayout(context, null, myEditText);
            }
            rl.leftMargin = list.get(0);
            rl.topMargin = list.get(1);
            linearLayouts.add(linearLayout);
            relativeLayout.addView(linearLayout, rl);
        }

        // The commit button turns blue as soon as any box has text and stays gray while all are
        // empty.
        if (!isFirst()) {
            tvCommit.setBackgroundColor(context.getResources().getColor(R.color.select_blue_color));
        } else {
            tvCommit.setBackgroundColor(context.getResources().getColor(R.color.gray));
        }

        if (from.equals("result") || TextUtils.equals(from, "question_bank")) {
            // Redoing mistakes starts the question fresh, with the commit flag, answers and grades
            // reset, instead of restoring saved ones.
            if (TextUtils.equals(enter, "reform_errors")) {
                data.isCommit = false;
                data.answer.clear();
                data.isRights.clear();
            } else {
                List<TaskDetailsEntity> taskDetailsEntities = null;
                // Picks where the saved record comes from: the collection when the bank type is
                // "collect", the task's question data for bank or review modes, and task details
                // filtered by part for check_answer or unfiltered for check_answer_listen.
                if (TextUtils.equals(from, "question_bank") || TextUtils.equals(enter, "look_answer") ||
                        TextUtils.equals(enter, "all_analysis") || TextUtils.equals(enter, "errors_analysis") ||
                        TextUtils.equals(enter, "recom_data")) {
                    if (TextUtils.equals(questionBankType, "collect")) {
                        taskDetailsEntities = dataProvider.getCollectData();
                    } else {
                        taskDetailsEntities = dataProvider.getQuestionData(taskId,"","","",false);
                    }

                } else {
                    if (TextUtils.equals(enter, "check_answer")) {
                        taskDetailsEntities = dataProvider.getTaskDetailsDataByPart(taskId, unit, part, String.valueOf(data.subType), true);
                    } else if (TextUtils.equals(enter, "check_answer_listen")) {
                        taskDetailsEntities = dataProvider.getTaskDetailsDataByPart(taskId, "", "", "", false);
                    }
                }

                // The row is read only when a source exists, index is below its size and the entry
                // is not null.
                if (taskDetailsEntities != null && index < taskDetailsEntities.size() && taskDetailsEntities.get(index) != null) {
                    if (TextUtils.equals(enter, "check_answer") || TextUtils.equals(enter, "errors_analysis") ||
                            TextUtils.equals(enter, "all_analysis") || TextUtils.equals(enter, "look_answer")) {
                        data.isCommit = true;
                    }

                    // The saved user_answer has the form "Ⓑ|未作答|Ⓒ". The loop runs once per blank,
                    // so the saved list needs at least map.size() entries.
                    List<String> userAnswers = StrUtil.getList(taskDetailsEntities.get(index).user_answer, "\\|");
                    if (userAnswers.size() == 0) {
                        //未作答
                    } else {
                        for (int i = 0; i < map.size(); i++) {
                            if (userAnswers.get(i).equals("Ⓐ")) {
                                userAnswers.set(i, "A");
                            } else if (userAnswers.get(i).equals("Ⓑ")) {
                                userAnswers.set(i, "B");
                            } else if (userAnswers.get(i).equals("Ⓒ")) {
                                userAnswers.set(i, "C");
                            } else if (userAnswers.get(i).equals("Ⓓ")) {
                                userAnswers.set(i, "D");
                            } else if (userAnswers.get(i).equals("Ⓔ")) {
                                userAnswers.set(i, "E");
                            } else if (userAnswers.get(i).equals("Ⓕ")) {
                                userAnswers.set(i, "F");
                            } else if (userAnswers.get(i).equals("Ⓖ")) {
                                userAnswers.set(i, "G");
                            } else if (userAnswers.get(i).equals("Ⓗ")) {
                                userAnswers.set(i, "H");
                            } else if (userAnswers.get(i).equals("Ⓘ")) {
                                userAnswers.set(i, "I");
                            } else if (userAnswers.get(i).equals("Ⓙ")) {
                                userAnswers.set(i, "J");
                            }
                            // The 未作答 placeholder written for empty blanks is skipped, so those
                            // boxes stay empty. Because put runs before setText, and the
                            // TextWatcher repeats the put, both leave the same value.
                            if (!userAnswers.get(i).equals("未作答")) {
                                data.answer.put(i, userAnswers.get(i));
                                myEditTexts.get(i).setText(userAnswers.get(i));
                            }
                        }
                    }
                }
            }
        }

        // A question already committed, whether restored or earlier in this session, is graded and
        // locked right away.
        if (data.isCommit) {
            checkAnswer();
            updateBlankUI();
            showAnalysis();
        }
    }

    private TextView addText(Context context) {
        // Builds the 20 dp blue circle that shows the blank number beside each box.
        TextView tvOption = new TextView(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        lp.rightMargin = Utils.dp2px(context, 3);
        tvOption.setText("1");
        tvOption.setTextColor(Color.WHITE);
        tvOption.setWidth(Utils.dp2px(context, 20));
        tvOption.setHeight(Utils.dp2px(context, 20));
        tvOption.setBackgroundResource(R.drawable.circle_blue);
        tvOption.setGravity(Gravity.CENTER);
        tvOption.setLayoutParams(lp);
        return tvOption;
    }

    private MyEditText addEditText(Context context) {
        // Builds one answer box with a rounded white background and white 18 sp text; its width is
        // set later in addLinearLayout.
        MyEditText myEditText = new MyEditText(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        myEditText.setBackgroundResource(R.drawable.btn_white_round_5);
        myEditText.setTextColor(Color.WHITE);
        myEditText.setHeight(Utils.dp2px(context, 30));
        myEditText.setGravity(Gravity.CENTER);
        myEditText.setTextSize(18);
        myEditText.setLayoutParams(lp);
        return myEditText;
    }

    private LinearLayout addLinearLayout(Context context, TextView textView, MyEditText myEditText) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        // With a number label the box is 80 dp wide, giving 20 + 3 + 80 = 103 dp per row; without
        // a label it is 100 dp.
        if (textView == null) {
            myEditText.setWidth(Utils.dp2px(context, 100));
            linearLayout.addView(myEditText);
        } else {
            myEditText.setWidth(Utils.dp2px(context, 80));
            linearLayout.addView(textView);
            linearLayout.addView(myEditText);
        }
        return linearLayout;
    }

    private void setTextChangeListener(final EditText editText, final int finalI) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The map is created lazily as a TreeMap, so its keys iterate in ascending blank
                // order.
                if (data.answer == null) {
                    data.answer = new TreeMap<>();
                }
                // Clearing a box removes its key, so data.answer.size() counts only filled blanks;
                // other text is stored trimmed.
                if (TextUtils.equals(s.toString(), "")) {
                    data.answer.remove(finalI);
                } else {
                    data.answer.put(finalI, s.toString().trim());
                }
                // Recomputed on every edit, so the commit colour follows whether any box has text.
                if (!isFirst()) {
                    tvCommit.setBackgroundColor(context.getResources().getColor(R.color.select_blue_color));
                } else {
                    tvCommit.setBackgroundColor(context.getResources().getColor(R.color.gray));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after each change and keeps the text white whatever colour was set before.
                editText.setTextColor(context.getResources().getColor(R.color.white));
            }
        });
    }

    private void setOnTouchListener(final EditText editText, final int finalI) {
        // The listener goes on the field myEditText, which is the same box as editText at the call
        // in addTextView, because that call comes right after the field is assigned.
        myEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // TYPE_NULL keeps the soft keyboard from editing the box, so letters come only
                // from the option grid.
                editText.setInputType(InputType.TYPE_NULL);
                if (data.isCommit || TextUtils.equals(enter, "check_answer")) {
                    // 当前题已提交或者答案回顾
                } else {
                    // The option panel opens only while the question is neither committed nor
                    // being reviewed under check_answer.
                    rlOptionsSelect.setVisibility(View.VISIBLE);
                }
                mPosition = finalI;
                // Returning false lets the box still handle the touch itself.
                return false;
            }
        });
    }

    //计算字符串宽度
    private int computeMaxStringWidth(final String strings, Paint p) {
        // Rounds half up and never returns below zero; for example, 37.4 gives 37 and 37.6 gives
        // 38.
        float maxWidthF = 0.0f;
        float width = p.measureText(strings);
        int maxWidth = (int) (Math.max(width, maxWidthF) + 0.5);
        return maxWidth;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_next:
                // Posts a move to the next page with autoNext set to true.
                toNextPage(isRight,true);
                break;
            case R.id.tv_commit:
                // Commit is ignored while every box is empty.
                if (!isFirst()) {
                    // The flag is set before grading so the touch listener stops opening the
                    // option panel.
                    data.isCommit = true;
                    //保存数据为本地做准备
                    checkAnswer();
                    updateBlankUI();
                    showAnalysis();
                    // judgeResult inside this call sets result only in the modes it saves for; in
                    // other modes the sound below uses result's earlier value.
                    sendResultToActivity();
                    MediaUtils mediaUtils = new MediaUtils(context);
                    mediaUtils.sounds(context, result);
                }
                break;
            case R.id.img_sink:
                isClick = true;
                // Closes the option panel; any letters already filled stay in place.
                rlOptionsSelect.setVisibility(View.INVISIBLE);
                break;
            case R.id.rl_tip:
                // 显示提示
                FragmentEvent showTipsEvent = new FragmentEvent();
                // Asks the host, through EventBus, to show the tip for this question.
                showTipsEvent.eventType = 12;
                EventBus.getDefault().post(showTipsEvent);
                break;
            case R.id.rl_answer_sheet:
                //题号按钮 保存用户作答记录
                if (TextUtils.equals(from, "question_bank") || TextUtils.equals(from,"result") && TextUtils.equals(enter,"recom_data")) {
                    checkAnswer();
                    sendResultToActivity();
                }
                // This fragment is registered for FragmentEvent itself, so the post below also
                // reaches onEvent(FragmentEvent), which runs the same save again in the same
                // modes.
                FragmentEvent gotoAnswerSheet = new FragmentEvent();
                gotoAnswerSheet.eventType = 11;
                EventBus.getDefault().post(gotoAnswerSheet);
                break;
            default:
                break;
        }
    }

    /**
     * 根据所有子项计算ListView的完整高度
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取listview的adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        // Sums every item's natural height; for example, three 50 px items with a 2 px divider
        // give 150 + 2 × 2 = 154 px.
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0,0); // 计算子项的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight
                + (listView.getDividerHeight() * (listAdapter.getCount() - 1));// listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        ((ViewGroup.MarginLayoutParams) params).setMargins(10, 10, 10, 10);
        listView.setLayoutParams(params);
    }

    private void checkAnswer() {
        // Collects the answered blank indexes from data.answer into mapKeys.
        Set<Map.Entry<Integer, Object>> set = data.answer.entrySet();
        Iterator<Map.Entry<Integer, Object>> it = set.iterator();
        mapKeys.clear();
        while (it.hasNext()) {
            Map.Entry<Integer, Object> me = it.next();
            mapKeys.add((Integer)me.getKey());
        }
        //记录未作答的空
        unAnswerNum.clear();
        for (int i = 0; i < correctStrs.size(); i++) {
            // The i <= 0 guard runs this inner loop only on the first pass, so unAnswerNum gets
            // each blank index below correctStrs.size() that has no answer, exactly once, in
            // ascending order.
            for (int k = 0; k < correctStrs.size()&&i <=0; k++) { //确定正确答案对应的空是否作答，如果未作答，添加对应的key到unAnswerNum
                if (!mapKeys.contains(k)) {
                    unAnswerNum.add(k);
                }
            }
            // When some blanks are empty, the first pass grades each answered key by exact match
            // with correctStrs at that key, and each pass i then marks unAnswerNum[i] wrong. Since
            // unAnswerNum is never longer than correctStrs, every empty blank gets false. Example:
            // correct [B,D,A] and answers {0:B,2:C} give {0:true,1:false,2:false}.
            if (data.answer.size() < correctStrs.size()) {
                for (int j = 0; j < data.answer.size()&&i <=0; j++) {
                    if (data.answer.get(mapKeys.get(j)).equals(correctStrs.get(mapKeys.get(j)))) {
                        data.isRights.put(mapKeys.get(j), true);
                    } else {
                        data.isRights.put(mapKeys.get(j), false);
                    }
                }

                if (i < unAnswerNum.size()) {
                    data.isRights.put(unAnswerNum.get(i), false);
                }
            } else {
                // When every blank has an answer, blank i is graded directly; this needs the
                // answer keys to be 0..n-1.
                if (data.answer.get(i).equals(correctStrs.get(i))) {
                    data.isRights.put(i, true);
                } else {
                    data.isRights.put(i, false);
                }
            }
        }
    }

    private boolean isFirst() {
        // Returns true when every box is empty, or when there are no boxes, and false as soon as
        // any box holds text.
        List<Boolean> booleanList = new ArrayList<>();
        boolean isFirst = true;
        for (int i = 0; i < myEditTexts.size(); i++) {
            if (myEditTexts.get(i).getText().toString().length()==0) {
                booleanList.add(true);
            } else if (myEditTexts.get(i).getText().toString().length() >0) {
                booleanList.add(false);
            }
        }
        for (int i = 0; i < booleanList.size(); i++) {
            if (!booleanList.get(i)) {
                isFirst = false;
                break;
            } else {
                isFirst = true;
            }
        }
        return isFirst;
    }

    private void showAnalysis() {
        rlAnalysis.setVisibility(View.VISIBLE);
        llTranslate.setVisibility(View.GONE);
        llAnalysis.setVisibility(View.GONE);
        // For example, correct answers ["B","D"] give "1.B 2.D ".
        String strCorrectAnswer = getCorrectAnswerString(correctStrs);
        tvCorrectAnswer.setText(strCorrectAnswer);
        tvCorrectAnswer.setTextColor(context.getResources().getColor(R.color.select_green_color));

        List<String> yourAnswerList = getUserAnswer();
        String yourAnswer = toTransplante(yourAnswerList);
        SpannableStringBuilder spannableString = new SpannableStringBuilder();
        //按对错标记用户答案的文字颜色

        List<String> strings = StrUtil.getList(yourAnswer, " ");
        int start = 0;
        for (int i = 0; i < strings.size(); i++) {
            spannableString.append(strings.get(i) + " ");
            int end = start + strings.get(i).length();
            if (data.isRights.get(i)) {
                spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.select_green_color)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.select_red_color)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // Adds one to skip the space appended after each token. For tokens "1.B" and "2.C",
            // the spans cover 0–3 and 4–7.
            start = end + 1;
        }
        tvYourAnswer.setText(spannableString);

        // An empty description is shown as "无".
        if (data.description.equals("")) {
            tvOriginal.setText("解析：" + "无");
        } else {
            tvOriginal.setText("解析：" + data.description);
        }

    }

    private String getCorrectAnswerString(List<String> correctStrs) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < correctStrs.size(); i++) {
            // A single answer has no number prefix ("B "); several are numbered from 1 ("1.B 2.D
            // ").
            if (correctStrs.size() == 1) {
                sb.append(correctStrs.get(i) + " ");
            } else {
                sb.append((i+1) + "." +correctStrs.get(i) + " ");
            }
        }
        return sb.toString();
    }

    private List<String> getUserAnswer() {
        List<String> answers = new ArrayList<>();
        // The outer loop does its work only on the first pass, and only when isRights has entries.
        // It copies answers in mapKeys order, then puts 未作答 at each unanswered index.
        for (int i = 0; i < data.isRights.size(); i++) {
            for (int k = 0; k < data.answer.size()&&i<=0; k++) {
                answers.add((String) data.answer.get(mapKeys.get(k)));
            }
            for (int j = 0; j < unAnswerNum.size()&&i<=0; j++) {
                // Because unAnswerNum is ascending, each insert lands at its blank index. For
                // example, answers {0:B,2:C} with unAnswerNum [1] go from [B,C] to [B,未作答,C]; an
                // index past the end is appended instead.
                if (unAnswerNum.get(j) > answers.size()) {
                    answers.add("未作答");
                } else {
                    answers.add(unAnswerNum.get(j), "未作答");
                }
            }
        }
        return answers;
    }

    public String toTransplante(List<String> answers) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < answers.size(); i++) {
            // Uses the same numbering rule as getCorrectAnswerString, so the two lines shown in
            // the analysis line up.
            if (answers.size() == 1) {
                sb.append(answers.get(i) + " ");
            } else {
                sb.append((i+1) + "."+ answers.get(i) + " ");
            }
        }
        return sb.toString();
    }

    public String toSql(List<String> answers) {
        StringBuilder sb = new StringBuilder();
        // Changes the caller's list in place, turning A–J back into circled letters, and joins the
        // items with "|". For example, [B,未作答,C] gives "Ⓑ|未作答|Ⓒ"; other values pass through
        // unchanged.
        for (int i = 0; i < answers.size(); i++) {
            if (answers.get(i).equals("A")) {
                answers.set(i,"Ⓐ");
            } else if (answers.get(i).equals("B")) {
                answers.set(i,"Ⓑ");
            } else if (answers.get(i).equals("C")) {
                answers.set(i,"Ⓒ");
            } else if (answers.get(i).equals("D")) {
                answers.set(i,"Ⓓ");
            } else if (answers.get(i).equals("E")) {
                answers.set(i,"Ⓔ");
            } else if (answers.get(i).equals("F")) {
                answers.set(i,"Ⓕ");
            } else if (answers.get(i).equals("G")) {
                answers.set(i,"Ⓖ");
            } else if (answers.get(i).equals("H")) {
                answers.set(i,"Ⓗ");
            } else if (answers.get(i).equals("I")) {
                answers.set(i,"Ⓘ");
            } else if (answers.get(i).equals("J")) {
                answers.set(i,"Ⓙ");
            }
            if (answers.size() ==1) {
                sb.append(answers.get(i));
            } else {
                if (i == answers.size()-1) {
                    sb.append(answers.get(i));
                } else {
                    sb.append(answers.get(i) + "|");
                }
            }
        }
        return sb.toString();
    }

    private void updateBlankUI() {
        // Locks every box against focus and colours it green or red from data.isRights, which
        // needs a grade for every box index.
        for (int i = 0; i < myEditTexts.size(); i++) {
            myEditTexts.get(i).setFocusable(false);
            myEditTexts.get(i).setFocusableInTouchMode(false);
            if (data.isRights.get(i) == true) {
                myEditTexts.get(i).setBackgroundResource(R.drawable.btn_green_round_5);
            } else {
                myEditTexts.get(i).setBackgroundResource(R.drawable.btn_red_round_5);
            }
        }
        rlOptionsSelect.setVisibility(View.INVISIBLE);

        tvCommit.setVisibility(View.GONE);
        // The next button appears only in check_answer, reform_errors or task mode; other modes
        // move pages in other ways.
        if (TextUtils.equals(enter, "check_answer") || TextUtils.equals(enter, "reform_errors") || TextUtils.equals(from, "task")) {
            tvNext.setVisibility(View.VISIBLE);
        }
    }

    public void judgeResult() {
        // result ends true only if every grade at keys 0..size-1 is true. With no grades the loop
        // does not run and result keeps its previous value.
        for (int i = 0; i < data.isRights.size(); i++) {
            if (data.isRights.get(i) == false) {
                result = false;
                break;
            } else {
                result = true;
            }
        }
    }

    protected void sendResultToActivity() {
        // Saves only in task, study, bank, or result mode with reform_errors or recom_data; in any
        // other mode nothing is sent.
        if (TextUtils.equals(from,"task") || TextUtils.equals(from,"study") || (TextUtils.equals(from,"result")&& (enter.equals("reform_errors") || TextUtils.equals(enter, "recom_data"))) || TextUtils.equals(from, "question_bank") ) {
            judgeResult();
            List<String> yourAnswerList = getUserAnswer();
            //将用户答案的选项换成数据库要求的选项字符
            String yourAnswer = toSql(yourAnswerList);
            TaskDetailsEntity task = new TaskDetailsEntity();
            task.part = part;
            task.unit = unit;
            task.taskId = taskId;
            task.ids = String.valueOf(data.id);
            task.right_answer = data.correctStr;
            task.user_answer = yourAnswer;
            task.totalCount =  String.valueOf(totalCount) ;
            // Stored one-based, while index is zero-based.
            task.indexs =  String.valueOf(index+1);
            task.isRight = String.valueOf(result);
            task.levelId = 15;
            task.userId = sp.getString("userId", "");
            // Goes through the static callback, so the save reaches whichever callback was set by
            // the last fragment created.
            mCallback.onSave(task, false);
        }
    }

    private void toNextPage(boolean result, boolean autoNext) {
        FragmentEvent event = new FragmentEvent();
        // Carries this page's index and the given right or wrong flag so the host can decide which
        // page to show next.
        event.eventType = 1;
        event.fragmentType = index;
        event.autoToNext = autoNext;
        event.data = result;
        EventBus.getDefault().post(event);
    }

    public static void setGridViewHeight(GridView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        // Assumes rows of two: only the first item of each row is measured. For example, 5 items
        // measure items 0, 2 and 4, giving three rows.
        int col = 2;
        int totalHeight = 0;
        // 按每行一项累加高度，共col列
        for (int i = 0; i < listAdapter.getCount(); i += col) {// listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0); // 计算子项的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有行的总高度
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight;
        listView.setLayoutParams(params);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ActivityEvent event) {
        // 只处理相邻页面切换的事件
        if (index + 1 == event.fragmentType || index - 1 == event.fragmentType) {
            switch (event.eventType) {
                // Grades, then saves what is in the boxes; sendResultToActivity itself decides
                // whether this mode saves at all.
                case 109:
                    checkAnswer();
                    // 将输入框的答案同步到数据库中
                    sendResultToActivity();
                    break;
            }
        }
    }

    BaseFragmentActivity.MyTouchListener myTouchListener = new BaseFragmentActivity.MyTouchListener() {
        @Override
        public void onTouchEvent(MotionEvent ev) {
            // Any touch in the host activity moves focus to the content container, so the answer
            // boxes lose focus before the keyboard is hidden.
            rlContent.setFocusable(true);
            rlContent.setFocusableInTouchMode(true);
            rlContent.requestFocus();
            hideInputMethod();
        }
    };

    public void hideInputMethod() {
        // Does nothing unless some view has focus.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            // 沉浸式全屏并隐藏导航栏
            getActivity().getWindow().getDecorView().setSystemUiVisibility(5894);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreateView, so a destroyed fragment no longer receives
        // events.
        EventBus.getDefault().unregister(this);
        ((BaseFragmentActivity) getActivity()).unRegisterMyTouchListener(myTouchListener);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FragmentEvent event) {
        // Receives this fragment's own answer-sheet post as well as posts from other pages, saving
        // under the same mode rule as onClick.
        if (event.eventType == 11) {
            //题号按钮 保存用户作答记录
            if (TextUtils.equals(from, "question_bank") || TextUtils.equals(from,"result") && TextUtils.equals(enter,"recom_data")) {
                checkAnswer();
                sendResultToActivity();
            }
        }
    }

}
