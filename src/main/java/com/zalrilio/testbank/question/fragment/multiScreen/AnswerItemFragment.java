/*
 * Shows one blank of a multi-blank fill-in question, with one instance per blank inside a parent
 * fragment. getInstance puts the blank index, total, question data, number offset and entry mode
 * into the arguments and stores the saved-answer map in a static field. init picks this blank's
 * correct answer, analysis and small title by splitting the question's strings and taking the
 * element at index, pre-fills the saved answer, and in the review modes locks the box and colours
 * it. Every edit posts an EventUpdateWXChoose on RxBus. Incoming EventCorrect and
 * EventRefreshWXChoose events lock the box and show the result, but only when both this fragment
 * and its parent are user-visible. Both subscriptions are released in onDestroy.
 */
package com.zalrilio.testbank.question.fragment.multiScreen;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrilio.testbank.R;
import com.zalrilio.testbank.question.entity.QuestionsObject;
import com.zalrilio.testbank.question.event.EventCorrect;
import com.zalrilio.testbank.question.event.EventRefreshWXChoose;
import com.zalrilio.testbank.question.event.EventUpdateWXChoose;
import com.zalrilio.testbank.utils.RxBus;
import com.zalrilio.testbank.utils.Utils;
import com.zalrilio.testbank.view.MTextView;
import com.zalrilio.testbank.view.MyEditText;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action1;

public class AnswerItemFragment extends Fragment {

    /**
     * Delay in milliseconds before a posted background change is applied to the edit box.
     */
    private static final int DELAY_LOAD = 50;
    String mCorrectStr;
    private List<String> correctAnswers;
    private String mCorrectAnswer;
    /**
     * Offset added to index to form the displayed question number.
     */
    int frontSum = 0;                        //当前显示的fragment位于所有fragment的位置
    private RecyclerView recyclerView;
    private List<String> smallTitle;
    String ss;
    private TextView mTvYourAnswer;
    private TextView mTvCorrectAnswer;
    private String mPerSs;
    private String from;
    private String mDbUserChoose;
    EventUpdateWXChoose eventUpdateWXChoose;
    private Subscription subscription, refresh;
    TextView mSmallTitle;

    /**
     * These three fields hold the user answer, correctness and correct answer carried by the last
     * EventRefreshWXChoose.
     */
    String mAlreadUserAnswer;
    boolean mAlreadIsRight;
    String mAlreadCorrAnswer;
    private Context mContext;
    TextView tv;
    private MTextView mTextView;
    QuestionsObject data;
    View view;
    TextView mTvAnalysis;
    RelativeLayout mRlAnalysis;
    MyEditText myEditText;
    private String mUserAnswer;
    private int index = 0;      //当前的第几题（0开始）
    private int total = 0;      //总共多少题

    /**
     * The map is not put into the bundle. It goes into a static field, so every instance reads the
     * map from the most recent getInstance call. Its lists under "db_user_answer" and "subType"
     * are read in init.
     */
    public static AnswerItemFragment getInstance(int index, int total, QuestionsObject data, int frontSum, String from,
                                                 HashMap<String, List<String>> mDataMap) {
        AnswerItemFragment aif = new AnswerItemFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("index", index);//存储当前的fragment位于选择题总共的index
        bundle.putInt("total", total);
        bundle.putSerializable("data", data);
        bundle.putInt("front_sum", frontSum);
        bundle.putString("from", from);
        dataMap = mDataMap;
        aif.setArguments(bundle);
        return aif;
    }

    private static HashMap<String, List<String>> dataMap;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // A fixed placeholder pair is added before the superclass saves its state; nothing in this
        // class reads it back.
        outState.putString("WORKAROUND_FOR_KEY", "WORKAROUND_FOR_VALUE");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.choose_item, container, false);
        mContext = getActivity();
        // init reads arguments and resources, so it runs only while the fragment is attached.
        if (isAdded()) {
            init();
        }
        return view;
    }


    /**
     * 注册观察者
     */
    private void registerObserver() {
        subscription = RxBus.getDefault().toObserverable(EventCorrect.class).subscribe(new Action1<EventCorrect>() {
            @Override
            public void call(EventCorrect eventCorrect) {
                // Both this fragment and its parent must be user-visible, so only the blank on
                // screen takes the answer.
                if (!getUserVisibleHint() || !getParentFragment().getUserVisibleHint()) return;
                mUserAnswer = eventCorrect.correct;
                mTvYourAnswer.setText(mUserAnswer);
                myEditText.setEnabled(false);
                // The result is judged against this blank's mCorrectAnswer, with the event's text
                // counting as the user's answer.
                isShowDescription(mUserAnswer, mCorrectAnswer, myEditText);
            }
        });

    }

    /**
     * Resubscribes when the stream completes or errors, so refresh events keep arriving.
     */
    public void subscribeEvent() {
        refresh = RxBus.getDefault().toObserverable(EventRefreshWXChoose.class).subscribe(new Subscriber<EventRefreshWXChoose>() {
            @Override
            public void onCompleted() {
                subscribeEvent();
            }

            @Override
            public void onError(Throwable e) {
                subscribeEvent();
            }

            @Override
            public void onNext(EventRefreshWXChoose eventRefreshWXChoose) {
                // The same visibility filter as registerObserver keeps hidden pages from reacting.
                if (!getUserVisibleHint() || !getParentFragment().getUserVisibleHint()) return;
                int index = eventRefreshWXChoose.index;
                // The number becomes the event's index plus one, without frontSum, and the small
                // title is taken from that index. For example, index 2 shows "3" and
                // smallTitle.get(2).
                tv.setText("" + (index + 1));
                mPerSs = smallTitle.get(index);
                mSmallTitle.setVisibility(View.VISIBLE);
                mTextView.setVisibility(View.GONE);
                mSmallTitle.setText(mPerSs);
                mAlreadUserAnswer = eventRefreshWXChoose.userStr;
                mAlreadCorrAnswer = eventRefreshWXChoose.correctStr;
                mAlreadIsRight = eventRefreshWXChoose.isTrue;
                // The background chosen here by the event's isTrue is posted with a delay. It
                // therefore lands after isShowDescription's immediate colouring and wins, while
                // the text colour still follows isShowDescription's comparison.
                if (mAlreadIsRight) {
                    myEditText.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            myEditText.setBackgroundResource(R.drawable.btn_green_round_10);
                        }
                    }, DELAY_LOAD);
                } else {
                    myEditText.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            myEditText.setBackgroundResource(R.drawable.btn_red_round_10);
                        }
                    }, DELAY_LOAD);
                }
                // The literal string "null" is treated like an empty answer and leaves the box
                // unchanged.
                if (!TextUtils.equals(mAlreadUserAnswer, "null") && !TextUtils.isEmpty(mAlreadUserAnswer)) {
                    myEditText.setText(mAlreadUserAnswer);
                }
                mTvYourAnswer.setText(mAlreadUserAnswer);
                myEditText.setEnabled(false);
                isShowDescription(mAlreadUserAnswer, mAlreadCorrAnswer, myEditText);
            }
        });
    }

    /**
     * Compares the trimmed, lower-cased strings, so " Apple" matches "apple". It reveals the
     * analysis, then colours the box and the "your answer" text green on a match and red
     * otherwise. It does nothing once detached, because getResources needs an attached fragment.
     */
    public void isShowDescription(String mUserAnswer, String mCorrectAnswer, MyEditText myEditText) {
        if (isAdded()) {
            mRlAnalysis.setVisibility(View.VISIBLE);
            mTvAnalysis.setVisibility(View.VISIBLE);
            if (TextUtils.equals(mUserAnswer.trim().toLowerCase(), mCorrectAnswer.trim().toLowerCase())) {
                myEditText.setBackgroundResource(R.drawable.btn_green_round_10);
                mTvYourAnswer.setTextColor(getResources().getColor(R.color.select_green_color));
            } else {
                myEditText.setBackgroundResource(R.drawable.btn_red_round_10);
                mTvYourAnswer.setTextColor(Color.parseColor("#f94242"));
            }
        }
    }

    public void init() {

        try {
            if (isAdded()) {
                index = getArguments().getInt("index");
                total = getArguments().getInt("total");
                data = (QuestionsObject) getArguments().get("data");
                frontSum = getArguments().getInt("front_sum");
                from = getArguments().getString("from");
                String subType = "";
                if (dataMap != null) {
                    // The saved answer for this blank is read only when the list has an entry at
                    // index; otherwise mDbUserChoose stays null.
                    if (dataMap.get("db_user_answer").size() > index) {
                        mDbUserChoose = dataMap.get("db_user_answer").get(index);
                    }
                    if (dataMap.get("subType").size() > 0) {
                        subType = dataMap.get("subType").get(0);
                    }
                }

                tv = (TextView) view.findViewById(R.id.tv_Num1);
                // For example, frontSum 5 and index 1 display "7".
                tv.setText("" + (frontSum + index + 1));
                TextView tv2 = (TextView) view.findViewById(R.id.tv_Num2);
                tv2.setText("/" + total);
                TextView tv3 = (TextView) view.findViewById(R.id.tv_title);
                String str = Utils.getNewContent(mContext, data, subType);
                tv3.setText(Html.fromHtml(str));

                //正确答案
                mCorrectStr = data.correctStr;
                // ";" takes precedence as the separator, and "|" is used otherwise. For example,
                // "cat|dog" gives [cat, dog], and index 1 picks "dog". StringUtils.split drops
                // empty tokens, so "a;;b" yields two answers, which shifts later indexes.
                if (mCorrectStr.contains(";")) {
                    correctAnswers = Arrays.asList(StringUtils.split(mCorrectStr, ";"));
                } else {
                    correctAnswers = Arrays.asList(StringUtils.split(mCorrectStr, "|"));
                }
                // With fewer answers than index+1 this throws; the catch at the end of init
                // swallows it, and the views below it stay unset.
                mCorrectAnswer = correctAnswers.get(index);

                mRlAnalysis = (RelativeLayout) view.findViewById(R.id.answer_analysis);
                mTvCorrectAnswer = (TextView) view.findViewById(R.id.tv_correct_answer);
                mTvCorrectAnswer.setText(mCorrectAnswer);
                mTvCorrectAnswer.setTextColor(Color.parseColor("#21d268"));
                //你的答案
                mTvYourAnswer = (TextView) view.findViewById(R.id.tv_your_answer);
                //解析
                mTvAnalysis = (TextView) view.findViewById(R.id.tv_analysis);
                String _description = data.description;
                // The analysis is split the same way as the answers. The "0" or empty test is made
                // on the whole description, not on this blank's piece. If the list is too short
                // for index, the analysis text is left unset.
                if (_description.contains(";")) {
                    List<String> list = Arrays.asList(StringUtils.split(_description, ";"));
                    if (list != null && list.size() > index) {
                        String description = list.get(index);
                        if (!TextUtils.equals(_description, "0") && !TextUtils.isEmpty(_description)) {
                            mTvAnalysis.setText("" + description);
                        } else {
                            mTvAnalysis.setText("无");
                        }
                    }
                } else if (_description.contains("|")) {
                    List<String> list = Arrays.asList(StringUtils.split(_description, "|"));
                    if (list != null && list.size() > index) {
                        String description = list.get(index);
                        if (!TextUtils.equals(_description, "0") && !TextUtils.isEmpty(_description)) {
                            mTvAnalysis.setText("" + description);
                        } else {
                            mTvAnalysis.setText("无");
                        }
                    }
                } else {
                    // Without a separator, every blank shows the whole description, or "无" when it
                    // is "0" or empty.
                    if (!TextUtils.equals(_description, "0") && !TextUtils.isEmpty(_description)) {
                        mTvAnalysis.setText("" + _description);
                    } else {
                        mTvAnalysis.setText("无");
                    }
                }

                ss = data.ss;
                //		小标题
                smallTitle = Arrays.asList(StringUtils.split(ss, ";"));
                mPerSs = smallTitle.get(index);
                mSmallTitle = (TextView) view.findViewById(R.id.tv_small_title);
                mSmallTitle.setVisibility(View.VISIBLE);
                mSmallTitle.setText(mPerSs);


                myEditText = (MyEditText) view.findViewById(R.id.et_question_answer);
                mTextView = (MTextView) view.findViewById(R.id.mtextview);
                mTextView.setVisibility(View.GONE);
                mSmallTitle.setVisibility(View.VISIBLE);
                myEditText.setVisibility(View.VISIBLE);
                // Pre-fills the answer saved earlier unless it is empty or the literal string
                // "null".
                if (!TextUtils.equals(mDbUserChoose, "null") && !TextUtils.isEmpty(mDbUserChoose)) {
                    myEditText.setText(mDbUserChoose);
                }
                // In these three review modes, the saved answer is judged case-insensitively after
                // trimming. The analysis is shown, the box is coloured after DELAY_LOAD, and the
                // box is then disabled.
                if (TextUtils.equals(from, "look_answer")
                        || TextUtils.equals(from, "errors_analysis")
                        || TextUtils.equals(from, "all_analysis")
                        ) {
                    if (TextUtils.equals(mDbUserChoose.trim().toLowerCase(), mCorrectAnswer.trim().toLowerCase())) {
                        mRlAnalysis.setVisibility(View.VISIBLE);
                        mTvAnalysis.setVisibility(View.VISIBLE);
                        mTvYourAnswer.setText(mDbUserChoose);
                        mTvYourAnswer.setTextColor(getResources().getColor(R.color.select_green_color));
                        myEditText.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                myEditText.setBackgroundResource(R.drawable.btn_green_round_10);
                            }
                        }, DELAY_LOAD);
                    } else {
                        mRlAnalysis.setVisibility(View.VISIBLE);
                        mTvAnalysis.setVisibility(View.VISIBLE);
                        mTvYourAnswer.setText(mDbUserChoose);
                        mTvYourAnswer.setTextColor(Color.parseColor("#f94242"));
                        myEditText.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                myEditText.setBackgroundResource(R.drawable.btn_red_round_10);
                            }
                        }, DELAY_LOAD);
                    }
                    myEditText.setEnabled(false);
                }
                myEditText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Fires on every change, including the pre-fill above if the listener were
                        // added first. That is why the listener is attached only after setText.
                        // Each keystroke posts this blank's index, the trimmed text, the correct
                        // answer and isTrue as a string.
                        mUserAnswer = myEditText.getText().toString().trim();
                        eventUpdateWXChoose = new EventUpdateWXChoose(index, false, mUserAnswer, mCorrectAnswer, String.valueOf(isTrue()));
                        RxBus.getDefault().post(eventUpdateWXChoose);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

                recyclerView = (RecyclerView) view.findViewById(R.id.chooseItemRecyclerView);
                recyclerView.setVisibility(View.GONE);
                // Subscribing only after all views are looked up ensures the callbacks never touch
                // unset fields.
                registerObserver();
                LinearLayout mOrinLay = (LinearLayout) view.findViewById(R.id.ll_original);
                mOrinLay.setVisibility(View.GONE);
                LinearLayout mTransLay = (LinearLayout) view.findViewById(R.id.ll_translate);
                mTransLay.setVisibility(View.GONE);
                subscribeEvent();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Trims both strings but compares case-sensitively, so "Apple" against "apple" is false here
     * while isShowDescription would colour it green.
     */
    public boolean isTrue() {
        return TextUtils.equals(mUserAnswer.trim(), mCorrectAnswer.trim());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both RxBus subscriptions are dropped so that a destroyed fragment no longer receives
        // events.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        if (refresh != null) refresh.unsubscribe();
    }
}
