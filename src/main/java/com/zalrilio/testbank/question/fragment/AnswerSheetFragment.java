/*
 * Builds the answer-sheet grid for a question set and handles its submit and close buttons. init
 * reads the saved answer rows from DataProvider. It picks collected questions or the unit's
 * questions based on the "questionBankType" preference, then turns each question into one cell, or
 * one cell per sub-question for subtypes 13 and 18. A cell's isAnswer is "0" when unanswered,
 * otherwise the saved correctness text. Tapping a cell posts EventShowResult on RxBus. Submitting
 * checks for "0" cells, then either blocks, asks for confirmation, or calls commitTask, which
 * posts a FragmentEvent on EventBus and sets the static isReqing flag.
 */
package com.zalrilio.testbank.question.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrilio.testbank.R;
import com.zalrilio.testbank.base.fragment.BaseFragment;
import com.zalrilio.testbank.data.DataProvider;
import com.zalrilio.testbank.entity.TaskDetailsEntity;
import com.zalrilio.testbank.event.FragmentEvent;
import com.zalrilio.testbank.question.adapter.ResultAdapter;
import com.zalrilio.testbank.question.entity.QuestionBankModel;
import com.zalrilio.testbank.question.entity.QuestionsObject;
import com.zalrilio.testbank.question.entity.ResultModel;
import com.zalrilio.testbank.question.event.EventShowResult;
import com.zalrilio.testbank.question.listener.MyItemClickListener;
import com.zalrilio.testbank.utils.PopupWindowUi;
import com.zalrilio.testbank.utils.RxBus;
import com.zalrilio.testbank.utils.StrUtil;
import com.zalrilio.testbank.view.MyGridLayoutManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * ================================================
 * <p>
 * 答题卡界面
 * <p>
 * ================================================
 */
public class AnswerSheetFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Rebuilt on every init. The onClick submit check and the cell-tap handler both read it.
     */
    List<ResultModel> resultModels;
    /**
     * Read from arguments. The build loop stops before its last element, so that element never
     * gets a cell.
     */
    List<QuestionBankModel> data;
    private RecyclerView recyclerView;
    private ResultAdapter adapter;
    private View view;
    private PopupWindow popupWindow;
    private DataProvider dataProvider;
    private RelativeLayout mRlCancer;
    /**
     * Static, so it is shared across all instances and reassigned by each init.
     */
    public static TextView mTvComment;
    private String mType;
    private String mUnitId;
    //    防止重复提交
    public static boolean isReqing = false;
    private SharedPreferences sp;
    private String from;
    private String enter;

    /**
     * The list is cast to Serializable for the Bundle, so it must be a serializable implementation
     * such as ArrayList, or the cast throws ClassCastException.
     */
    public static AnswerSheetFragment newInstance(String unit_id, List<QuestionBankModel> data, String from, String enter) {

        Bundle args = new Bundle();
        AnswerSheetFragment fragment = new AnswerSheetFragment();
        args.putString("enter",enter);
        args.putString("from",from);
        args.putString("unit_id", unit_id);
        args.putSerializable("data", (Serializable) data);
        fragment.setArguments(args);
        return fragment;
    }

    public AnswerSheetFragment() {
       }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_answer_sheet, null, false);
        // When the fragment is not yet added, dataProvider and sp stay null. init then throws on
        // sp inside its try block and leaves the grid without an adapter.
        if (isAdded()) {
            dataProvider = DataProvider.getInstance();
            sp = getActivity().getSharedPreferences("config", Context.MODE_PRIVATE);
        }
        init();
        setListener();
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The pager builds this page beside the last question, before that answer is saved, so
        // the cells are read again from the saved rows when the sheet is shown.
        if (isVisibleToUser && view != null) {
            init();
        }
    }

    /**
     * Runs from onCreateView and again each time the page becomes visible. It recreates
     * resultModels and the adapter from scratch, so the cells always mirror the rows currently
     * saved.
     */
    public void init() {
        try {
            from = getArguments().getString("from");
            enter = getArguments().getString("enter");
            mTvComment = (TextView) view.findViewById(R.id.tv_comment);
            mRlCancer = (RelativeLayout) view.findViewById(R.id.rl_cancer);
            recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
            mUnitId = getArguments().getString("unit_id");
            // mType keeps the bank type for the "test" check in onClick. The same preference is
            // read again below to choose the data source.
            mType = sp.getString("questionBankType", "");
            data = (List<QuestionBankModel>) getArguments().getSerializable("data");
            resultModels = new ArrayList<>();
            List<TaskDetailsEntity> taskEntities;
            String questionBankType = sp.getString("questionBankType", "");
            if (TextUtils.equals(questionBankType, "collect")){
                //            本地数据库已做答案
                taskEntities = dataProvider.getCollectData();
            }else {
                //            本地数据库已做答案
                taskEntities = dataProvider.getQuestionData(mUnitId, "", "", "", false);
            }
            // Row i of taskEntities must belong to question i of data. The get(i) on the next
            // lines runs before the size check further down, so a shorter row list throws here and
            // the catch abandons the whole grid.
            for (int i = 0; i < data.size() - 1; i++) {
                QuestionsObject questionsObject = (QuestionsObject) data.get(i).object;
                int subtype = questionsObject.subType;
                boolean isAnswer = false;
                List<Boolean> isAnswers = new ArrayList<>();
                String answer = taskEntities.get(i).user_answer;
                if (answer != null) {
                    answer = answer.trim();
                }

//            答案以“;”或“|”分隔
                List<String> strAnswers = null;
                // A ';' in the answer selects ';' as the separator, otherwise '|' is used. For
                // example, "A;未作答;C" gives isAnswers [true, false, true] and isAnswer true. A
                // plain "B" gives a one-part list and counts as answered.
                if (answer != null && answer.contains(";")) {
                    strAnswers = StrUtil.getList(answer, ";");
                } else if (answer != null) {
                    strAnswers = StrUtil.getList(answer, "\\|");
                }

                if (strAnswers != null && strAnswers.size() != 0) {
                    for (int i1 = 0; i1 < strAnswers.size(); i1++) {
                        // The marker "未作答" and the literal text "null" both count as an unanswered
                        // part.
                        if (TextUtils.equals(strAnswers.get(i1), "未作答") || TextUtils.equals(strAnswers.get(i1), "null")) {
                            isAnswers.add(false);
                        } else {
                            isAnswers.add(true);
                            isAnswer = true;
                        }
                    }
                }

                // Stays "" when there is no saved row for this index, so the cells below fall back
                // to "0".
                String isRightStr = "";
                if (taskEntities != null) {
                    if (i < taskEntities.size()) {
                        isRightStr = taskEntities.get(i).isRight;
                    }
                }
                List<String> isRightList = new ArrayList<>();

                // These are READ (13) and GESTALT (18) in QuestionTypeEnum. Each of their `small`
                // sub-questions gets its own cell carrying index j and the subtype, so a tap can
                // jump to the exact sub-question.
                if (subtype == 13 || subtype == 18) {
                    int small = questionsObject.small;
                    for (int j = 0; j < small; j++) {
                        ResultModel resultModel = new ResultModel();
                        resultModel.index = j;
                        resultModel.position = i;
                        resultModel.type = subtype;
                        if (isRightStr != null && !TextUtils.equals(isRightStr, "")) {
                            // The correctness text is split with the same ';'-else-'|' rule as the
                            // answer. It is re-split on every j with the same result.
                            if (isRightStr.contains(";")) {
                                isRightList = StrUtil.getList(isRightStr, ";");
                            } else {
                                isRightList = StrUtil.getList(isRightStr, "\\|");
                            }
                        }
                        // Sub-question j shows its own correctness part only if both lists reach j
                        // and answer part j was given. For example, answers "A;未作答" with
                        // correctness "1;0" and small = 2 give cells "1" and "0", the second
                        // because it was not answered.
                        if (isRightList != null && isRightList.size() > j && isAnswers != null && isAnswers.size() > j&& isAnswers.get(j)) {
                            resultModel.isAnswer = isRightList.get(j);
                        } else {
                            resultModel.isAnswer = "0";
                        }
                        resultModels.add(resultModel);
                    }
                } else {
                    // Any other subtype gets a single cell. It shows the whole correctness string
                    // if any answer part was given, otherwise "0".
                    ResultModel resultModel = new ResultModel();
                    resultModel.position = i;
                    if (taskEntities != null && isAnswer) {
                        resultModel.isAnswer = isRightStr;
                    } else {
                        resultModel.isAnswer = "0";
                    }
                    resultModels.add(resultModel);
                }
            }
            // The tapped cell's position, sub-index and subtype are posted on RxBus, so the host
            // can show that question's result.
            adapter = new ResultAdapter(resultModels, new MyItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    RxBus.getDefault().post(new EventShowResult(resultModels.get(position).position,
                            resultModels.get(position).index,
                            resultModels.get(position).type));
                }
            },"answer_sheet",from,enter);
            recyclerView.setAdapter(adapter);
            // Six cells per row.
            MyGridLayoutManager gridLayoutManager = new MyGridLayoutManager(getActivity(), 6);
            recyclerView.setLayoutManager(gridLayoutManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setListener() {
        mTvComment.setOnClickListener(this);
        mRlCancer.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_cancer:
                // Closes the whole host activity, not only this page.
                getActivity().finish();
                break;
            case R.id.tv_comment:
                try {
                    List<String> list = new ArrayList<>();
                    for (int i = 0; i < resultModels.size(); i++) {
                        list.add(resultModels.get(i).isAnswer);
                    }

                    // Any "0" cell means something is unanswered. In test mode submission is
                    // refused with a toast. In other modes the user confirms in a popup, and
                    // commitTask runs without checking isReqing.
                    if (list.contains("0")) {
                        if (TextUtils.equals(mType, "test")) {
                            Toast.makeText(getActivity(),"请先完成测验再提交！",Toast.LENGTH_SHORT).show();
                        }else {
                            PopupWindowUi.getInstance().showPopWidow(getActivity(),
                                    "提交",
                                    "您有题目未完成，确认提交？",
                                    new PopupWindowUi.ConfirmOnClickListener() {
                                        @Override
                                        public void doConfirmThings() {
                                            commitTask();
                                        }
                                    });
                        }
                    } else {
                        // isReqing is set once a submission is sent, so a second tap does not
                        // send it again; the confirmed path calls commitTask directly.
                        if (!isReqing) {
                            commitTask();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            default:
                break;
        }
    }

    /**
     * 跳转结果页面
     */
    public void gotoResultActivity() {
        // Sent on EventBus, unlike the cell taps on RxBus, so only EventBus subscribers registered
        // for FragmentEvent see the request with eventType 10.
        FragmentEvent event = new FragmentEvent();
        event.eventType = 10;
        event.fragmentType = android.R.attr.type;
        EventBus.getDefault().post(event);
    }

    /**
     * 提交任务
     */
    
    private void commitTask() {
        // Opening the result screen is left to whoever handles the posted event. This fragment
        // starts no activity itself.
        gotoResultActivity();
        // Set only once the submission is sent; ResultActivity clears it.
        isReqing = true;
    }
}
