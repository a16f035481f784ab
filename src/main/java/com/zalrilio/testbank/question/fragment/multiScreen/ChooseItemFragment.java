/*
 * Shows one sub-question of a multi-part choice question and keeps its answer marks in step with
 * the rest of the screen through RxBus. getInstance packs the option list, position and question
 * data into arguments, and onCreateView inflates the layout, then calls init. init renders the
 * number, stem, options and analysis, restores any stored answer, and subscribes to EventCorrect
 * and EventRefreshWXChoose. A tap on an option re-marks every option and posts an
 * EventUpdateWXChoose. The two subscriptions are released in onDestroyView and again in onDestroy.
 */
package com.zalrilio.testbank.question.fragment.multiScreen;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrilio.testbank.R;
import com.zalrilio.testbank.question.adapter.ChooseItemsAdapter;
import com.zalrilio.testbank.question.entity.ChooseItem;
import com.zalrilio.testbank.question.entity.QuestionsObject;
import com.zalrilio.testbank.question.event.EventCorrect;
import com.zalrilio.testbank.question.event.EventRefreshWXChoose;
import com.zalrilio.testbank.question.event.EventUpdateWXChoose;
import com.zalrilio.testbank.question.listener.MyItemClickListener;
import com.zalrilio.testbank.utils.RxBus;
import com.zalrilio.testbank.utils.Utils;
import com.zalrilio.testbank.view.MyLinearLayoutManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action1;

/**
 * Selection state lives in the ChooseItem objects themselves (isChoosed and isRight), which the
 * click handler, both event handlers and the restore loop in init all rewrite.
 */
public class ChooseItemFragment extends Fragment {

    private Context mContext;
    View view;
    private ChooseItemsAdapter adapter;
    private RecyclerView recyclerView;
    ArrayList<ChooseItem> list;
    /**
     * subscription listens for EventCorrect and refresh for EventRefreshWXChoose; refresh is
     * replaced each time subscribeEvent runs again.
     */
    private Subscription subscription, refresh;
    /**
     * Letter of the correct option for this sub-question, taken from data.correctStr at position
     * index and trimmed.
     */
    private String correct;
    String choose;
    EventUpdateWXChoose eventUpdateWXChoose;
    /**
     * First character of the body of the option tapped last; isTrue compares it with correct.
     */
    private String chooseedCorrect;
    TextView mTvAnalysis;
    RelativeLayout mRlAnalysis;
    TextView mSmallTitle;
    /**
     * index also selects this sub-question's entry in correctStr, ss, description and the stored
     * db_user_answer list.
     */
    private int index = 0;  //当前题号
    private int total = 0;
    QuestionsObject data;
    private String type;
    private String from;
    /**
     * Offset added to index for the displayed number, so frontSum 5 and index 2 display as 8.
     */
    private int frontSum = 0;

    String mCorrectStr;
    private List<String> correctAnswers;
    private List<String> smallTitle;
    private String mPerSs;
    String ss;
    private TextView mTvCorrectAnswer;
    private TextView mTvYourAnswer;
    /**
     * Answer stored for this sub-question under "db_user_answer"; it stays null when that list is
     * missing or shorter than index + 1.
     */
    private String mDbUserChoose;
    private HashMap<String, List<String>> dataMap;
    private String mbody;

    /**
     * The bundle keys written here must match the ones init reads back; data and mDataMap travel
     * as Serializable and list as Parcelable items.
     */
    public static ChooseItemFragment getInstance(ArrayList<ChooseItem> list, int index, int total, QuestionsObject data,
                                                 String type, int frontSum, String from, HashMap<String, List<String>> mDataMap) {
        ChooseItemFragment cif = new ChooseItemFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("item", list);
        bundle.putInt("index", index);
        bundle.putInt("total", total);
        bundle.putSerializable("data", data);
        bundle.putString("type", type);
        bundle.putInt("front_sum", frontSum);
        bundle.putString("from", from);
        bundle.putSerializable("dataMap", mDataMap);
        cif.setArguments(bundle);
        return cif;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Puts one fixed entry into outState before super runs, so the bundle is never empty;
        // nothing else of this fragment is saved, and the view is rebuilt from getArguments.
        outState.putString("WORKAROUND_FOR_KEY", "WORKAROUND_FOR_VALUE");
        super.onSaveInstanceState(outState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The inflated view is kept in a field because init finds every child by id through it, so
        // init can only run after this line.
        view = inflater.inflate(R.layout.choose_item, container, false);
        mContext = getActivity();
        // init runs only while the fragment is attached, since it reads getArguments and
        // resources.
        if (isAdded()) {
            init();
        }
        return view;
    }

    /**
     * 订阅 EventCorrect 事件
     */
    private void registerObserver() {
        // Bus events reach every live instance, so each handler first checks that both this
        // fragment and its parent are visible and ignores the event otherwise.
        if (isAdded()) {
            subscription = RxBus.getDefault().toObserverable(EventCorrect.class)
                    .subscribe(new Action1<EventCorrect>() {
                        @Override
                        public void call(EventCorrect eventCorrect) {
                            if (!getUserVisibleHint() || !getParentFragment().getUserVisibleHint()) return;

                            // The event's answer replaces choose; an empty answer shows the fixed
                            // unanswered label instead.
                            choose = eventCorrect.correct;

                            if (TextUtils.isEmpty(choose)) {
                                mTvYourAnswer.setText("未做答");
                            } else {
                                mTvYourAnswer.setText(choose);
                            }

                            // The adapter is switched to its committed state and given the list
                            // again, then the answer text is coloured against this fragment's
                            // correct letter.
                            adapter.setCommit(true);
                            adapter.updateData(list);
                            isShowDescription(choose, correct);
                        }
                    });
        }
    }

    /**
     * 订阅 EventRefreshWXChoose 事件，结束或出错时重新订阅
     */
    private void subscribeEvent() {
        // Whenever the stream completes or fails, the handlers below call this method again, so a
        // fresh subscription is made and stored in refresh.
        refresh = RxBus.getDefault().toObserverable(EventRefreshWXChoose.class)
                .subscribe(new Subscriber<EventRefreshWXChoose>() {
                    @Override
                    public void onCompleted() {
                        subscribeEvent();
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        subscribeEvent();
                    }

                    @Override
                    public void onNext(EventRefreshWXChoose eventRefreshWXChoose) {
                        if (!getUserVisibleHint() || !getParentFragment().getUserVisibleHint()) return;
                        int index = eventRefreshWXChoose.index;
                        String alread_user_answer = eventRefreshWXChoose.userStr;
                        String alread_corr_answer = eventRefreshWXChoose.correctStr;
                        boolean isTrue = eventRefreshWXChoose.isTrue;

                        // Options are marked by the first character of their body: the correct
                        // letter gets "true", the user's letter gets "false" if it differs, and
                        // all others "". With correct "B" and user "C", B is "true", C is "false",
                        // A and D are "".
                        for (int i = 0; i < adapter.list.size(); i++) {
                            String mb = adapter.list.get(i).body;
                            adapter.list.get(i).isRight = "";
                            // substring(0, 1) needs every option body to be non-empty.
                            String bb = mb.substring(0, 1);
                            if (bb != null && bb.equals(alread_corr_answer)) {
                                adapter.list.get(i).isRight = "true";
                            } else if (bb != null && !bb.equals(alread_corr_answer)) {
                                if (bb != null && bb.equals(alread_user_answer)) {
                                    adapter.list.get(i).isRight = "false";
                                }
                            }

                        }
                        adapter.setCommit(true);
                        adapter.updateData(list);

                        if (TextUtils.isEmpty(alread_user_answer)) {
                            mTvYourAnswer.setText("未做答");
                        } else {
                            mTvYourAnswer.setText(alread_user_answer);
                        }
                        // Colour and analysis visibility follow the answers carried by the event,
                        // not this fragment's stored correct.
                        isShowDescription(alread_user_answer, alread_corr_answer);

                    }
                });

    }

    /**
     * Compares both answers case-insensitively, so "b" against "B" turns green. A null user answer
     * turns red, and corr_answer must not be null because toLowerCase is called on it.
     */
    public void isShowDescription(String user_answer, String corr_answer) {

        if (isAdded()) {
            if (user_answer != null && TextUtils.equals(user_answer.toLowerCase(), corr_answer.toLowerCase())) {
                mTvYourAnswer.setTextColor(getResources().getColor(R.color.select_green_color));
            } else {
                mTvYourAnswer.setTextColor(Color.parseColor("#f94242"));
            }
        }
        // The analysis panel is revealed even when the fragment is not attached; only the
        // colouring depends on isAdded.
        mRlAnalysis.setVisibility(View.VISIBLE);
        mTvAnalysis.setVisibility(View.VISIBLE);
    }


    public void init() {
        // Any exception below, such as a missing argument, a short answer list or an empty body,
        // is printed, and the rest of init is skipped, including setting the adapter and
        // subscribing.
        try {
            list = getArguments().getParcelableArrayList("item");
            index = getArguments().getInt("index");// 题号
            total = getArguments().getInt("total");// 总题数
            data = (QuestionsObject) getArguments().get("data");
            type = getArguments().getString("type");
            frontSum = getArguments().getInt("front_sum");
            from = getArguments().getString("from");
            dataMap = (HashMap<String, List<String>>) getArguments().getSerializable("dataMap");
            String subType = "";
            if (dataMap != null) {
                if (dataMap.get("db_user_answer") != null && dataMap.get("db_user_answer").size() > index) {
                    mDbUserChoose = dataMap.get("db_user_answer").get(index);
                }
                // Only the first subType entry is used, and it is passed to Utils.getNewContent
                // when the stem is built.
                if (dataMap.get("subType") != null && dataMap.get("subType").size() > 0) {
                    subType = dataMap.get("subType").get(0);
                }
            }
            //题号
            TextView tv = (TextView) view.findViewById(R.id.tv_Num1);
            // The ints are added before the string is appended, so frontSum 3 and index 0 display
            // "4", with "/10" beside it when total is 10.
            tv.setText(frontSum + index + 1 + "");
            TextView tv2 = (TextView) view.findViewById(R.id.tv_Num2);
            tv2.setText("/" + total);
            TextView tv3 = (TextView) view.findViewById(R.id.tv_title);
            String content = Utils.getNewContent(mContext, data, subType);
            tv3.setText(Html.fromHtml(content));

            recyclerView = (RecyclerView) view.findViewById(R.id.chooseItemRecyclerView);
            mCorrectStr = data.correctStr;
            // ";" is preferred as separator, otherwise "|": "A;C;B" with index 1 gives "C". A
            // string holding neither separator is one element, so any index above 0 throws and is
            // caught below.
            if (mCorrectStr.contains(";")) {
                correctAnswers = Arrays.asList(StringUtils.split(mCorrectStr, ";"));
            } else {
                correctAnswers = Arrays.asList(StringUtils.split(mCorrectStr, "|"));
            }
            correct = correctAnswers.get(index).trim();

            ss = data.ss;  //小标题
            // Small titles are split and shown only for the "read_choose" type; otherwise
            // tv_small_title is left as the layout defines it.
            if (TextUtils.equals(type, "read_choose")) {
                smallTitle = Arrays.asList(StringUtils.split(ss, ";"));
                mPerSs = smallTitle.get(index);
                mSmallTitle = (TextView) view.findViewById(R.id.tv_small_title);
                mSmallTitle.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.VISIBLE);
                mSmallTitle.setText(mPerSs);
            }
            mRlAnalysis = (RelativeLayout) view.findViewById(R.id.answer_analysis);

            mTvCorrectAnswer = (TextView) view.findViewById(R.id.tv_correct_answer);
            mTvCorrectAnswer.setText(correct);
            mTvCorrectAnswer.setTextColor(getResources().getColor(R.color.select_green_color));
            mTvYourAnswer = (TextView) view.findViewById(R.id.tv_your_answer);
            mTvAnalysis = (TextView) view.findViewById(R.id.tv_analysis);
            String _description = data.description;
            // The description is split per sub-question like correctStr. In the split branches the
            // "0" or empty test looks at the whole string, which contains a separator, so the
            // element at index is shown as it is. A list shorter than index + 1 leaves the
            // analysis text unset.
            if (_description.contains(";")) {
                // This local list shadows the field only inside this branch; the adapter below
                // still receives the field list.
                List<String> list = Arrays.asList(StringUtils.split(_description, ";"));
                if (list != null && list.size() > index) {
                    String description = list.get(index);
                    if (TextUtils.equals(_description, "0") || TextUtils.isEmpty(_description)) {
                        mTvAnalysis.setText("无");
                    } else {
                        mTvAnalysis.setText(description + "");
                    }
                }
            } else if (_description.contains("|")) {
                List<String> list = Arrays.asList(StringUtils.split(_description, "|"));

                if (list != null && list.size() > index) {
                    String description = list.get(index);
                    if (TextUtils.equals(_description, "0") || TextUtils.isEmpty(_description)) {
                        mTvAnalysis.setText("无");
                    } else {
                        mTvAnalysis.setText(description + "");
                    }
                }
            } else {
                if (TextUtils.equals(_description, "0") || TextUtils.isEmpty(_description)) {
                    mTvAnalysis.setText("无");

                } else {
                    mTvAnalysis.setText(_description + "");
                }
            }
            LinearLayout ll_original = (LinearLayout) view.findViewById(R.id.ll_original);
            ll_original.setVisibility(View.GONE);
            LinearLayout ll_translate = (LinearLayout) view.findViewById(R.id.ll_translate);
            ll_translate.setVisibility(View.GONE);
            // The click handler toggles selection: tapping the chosen option clears it, and
            // tapping any other makes it the only chosen one.
            adapter = new ChooseItemsAdapter(list, new MyItemClickListener() {
                @Override
                public void onItemClick(View view, int postion) {
                    if (adapter.list.get(postion).isChoosed) {
                        adapter.list.get(postion).isChoosed = false;
                    } else {
                        for (int i = 0; i < adapter.list.size(); i++) {
                            adapter.list.get(i).isChoosed = postion == i ? true : false;
                        }
                        adapter.list.get(postion).isChoosed = true;
                    }
                    mbody = adapter.list.get(postion).body;
                    // chooseedCorrect takes the tapped option's letter even when the tap cleared
                    // its selection, so the marks below still show that letter as the user's
                    // choice.
                    chooseedCorrect = mbody.substring(0, 1);
                    // The same marking rule as the refresh handler, checked against this
                    // fragment's correct. With correct "B" and a tap on C, B becomes "true" and C
                    // "false".
                    for (int i = 0; i < adapter.list.size(); i++) {
                        String mb = adapter.list.get(i).body;
                        adapter.list.get(i).isRight = "";
                        String bb = mb.substring(0, 1);
                        if (bb != null && bb.equals(correct)) {
                            adapter.list.get(i).isRight = "true";
                        } else if (bb != null && !bb.equals(correct)) {
                            if (bb != null && bb.equals(chooseedCorrect)) {
                                adapter.list.get(i).isRight = "false";
                            }
                        }

                    }

                    adapter.notifyDataSetChanged();

                    // The event carries the sub-question index, whether the tapped option is now
                    // chosen, its letter, the correct letter, and isTrue as "true" or "false". A
                    // tap on C with correct B posts (index, true, "C", "B", "false").
                    eventUpdateWXChoose = new EventUpdateWXChoose(index, adapter.list.get(postion).isChoosed,
                            mbody.substring(0, 1), correct, String.valueOf(isTrue()));
                    RxBus.getDefault().post(eventUpdateWXChoose);


                }
            }, 3);
            MyLinearLayoutManager linearLayoutManager = new MyLinearLayoutManager(mContext);
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(linearLayoutManager);

            //判断是否已经做过
            for (int i = 0; i < adapter.list.size(); i++) {
                String mb = adapter.list.get(i).body;
                String bb = mb.substring(0, 1);
                if (TextUtils.equals(from, "look_answer") || TextUtils.equals(from, "errors_analysis") ||
                        TextUtils.equals(from, "all_analysis")) {
                    if (bb != null && mDbUserChoose != null && bb.equals(mDbUserChoose)) {
                        adapter.list.get(i).isChoosed = true;
                        if (bb != null && bb.equals(correct)) {
                            adapter.list.get(i).isRight = "true";
                            mTvYourAnswer.setText(mDbUserChoose);
                        } else {
                            adapter.list.get(i).isRight = "false";
                            // A stored answer that is the literal string "null" is shown as
                            // unanswered, just like an empty one.
                            if (!TextUtils.isEmpty(mDbUserChoose) && !TextUtils.equals(mDbUserChoose, "null")) {
                                mTvYourAnswer.setText(mDbUserChoose);
                            } else {
                                mTvYourAnswer.setText("未做答");
                            }
                        }
                        mRlAnalysis.setVisibility(View.VISIBLE);
                        mTvAnalysis.setVisibility(View.VISIBLE);
                    } else {
                        //未选择 而正确答案为当前答案
                        if (bb != null && bb.equals(correct)) {
                            adapter.list.get(i).isRight = "true";
                            if (!TextUtils.isEmpty(mDbUserChoose) && !TextUtils.equals(mDbUserChoose, "null")) {
                                mTvYourAnswer.setText(mDbUserChoose);
                            } else {
                                mTvYourAnswer.setText("未做答");
                            }
                            mRlAnalysis.setVisibility(View.VISIBLE);
                            mTvAnalysis.setVisibility(View.VISIBLE);
                        }
                    }
                    // This colour check compares exactly, unlike isShowDescription, and it repeats
                    // on each pass of the loop with the same result.
                    if (mDbUserChoose != null && correct.equals(mDbUserChoose)) {
                        mTvYourAnswer.setTextColor(getResources().getColor(R.color.select_green_color));
                    } else {
                        mTvYourAnswer.setTextColor(Color.parseColor("#f94242"));
                    }
                    adapter.setCommit(true);
                    adapter.updateData(list);
                } else if (TextUtils.equals(from, "question_bank") || TextUtils.equals(from, "recom_data") || TextUtils.equals(from, "collect")) {
                    if (bb != null && mDbUserChoose != null && bb.equals(mDbUserChoose)) {
                        adapter.list.get(i).isChoosed = true;
                    } else {
                        adapter.list.get(i).isChoosed = false;
                    }
                    adapter.updateData(list);
                }
            }


            // The adapter is attached after the restore loop, so the first binding already shows
            // the restored flags.
            recyclerView.setAdapter(adapter);


            // Both subscriptions start last, so they exist only if every step above succeeded.
            registerObserver();
            subscribeEvent();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns false until an option has been tapped; the comparison is case-sensitive.
     */
    public boolean isTrue() {
        return chooseedCorrect != null && chooseedCorrect.equals(correct);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // refresh is unsubscribed without checking its state first, which RxJava allows.
        // Unsubscribing does not call onCompleted, so subscribeEvent does not subscribe again.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        if (refresh != null) refresh.unsubscribe();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Repeats the view-time cleanup, so subscriptions made while a view was alive are released
        // even if onDestroyView did not run.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        if (refresh != null) refresh.unsubscribe();
    }

}
