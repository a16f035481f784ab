/*
 * Shows one writing (subjective) question and records it as answered. onCreateView reads the
 * question and its unit, part, task and count from the serialized QuestionParamModel, takes the
 * save callback from QuestionBankAdapter, then fills the views and registers with EventBus.
 * saveData2DB builds a fixed TaskDetailsEntity and hands it to that callback. Saving is triggered
 * from three places: onResume while the fragment is the user-visible page, ActivityEvent 109 from
 * a neighbouring question, and FragmentEvent 11. The EventBus registration is undone in onDestroy.
 */
package com.zalrilio.testbank.question.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrilio.testbank.R;
import com.zalrilio.testbank.base.fragment.BaseFragment;
import com.zalrilio.testbank.config.RequestAddress;
import com.zalrilio.testbank.entity.TaskDetailsEntity;
import com.zalrilio.testbank.event.ActivityEvent;
import com.zalrilio.testbank.event.FragmentEvent;
import com.zalrilio.testbank.question.adapter.QuestionBankAdapter;
import com.zalrilio.testbank.question.entity.QuestionParamModel;
import com.zalrilio.testbank.question.entity.QuestionsObject;
import com.zalrilio.testbank.question.listener.SaveDataCallBack;
import com.zalrilio.testbank.utils.Utils;
import com.zalrilio.testbank.view.CustomImageViewGroup;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 写作课
 */

public class WritingFragment extends BaseFragment implements View.OnClickListener {

    private static final String FRAGMENT_INDEX = "fragment_index";
    private int index = -1;
    private Context context;
    /**
     * Static, so it is shared by every instance; each onCreateView with arguments overwrites it,
     * and saveData2DB always calls whatever was assigned last.
     */
    public static SaveDataCallBack mCallback;
    private String from;
    private QuestionsObject data;
    /**
     * 对应参数
     */
    private String unit;
    private String part;
    private String taskId;
    private String enter;
    private int totalCount;

    private View view;
    private TextView tvTile, tvNum1, tvNum2;
    private TextView mTvWriting, mAnswer;
    private CustomImageViewGroup iv_writing;
    private TextView mTvAnalysis;
    /**
     * Mirrors the user-visible hint so that onResume saves only for the page the user is actually
     * looking at.
     */
    private boolean isVisible = false;
    private RelativeLayout mRlLookAnalysis;
    private LinearLayout mReferenceAnswer;
    private SharedPreferences sp;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = getActivity();
        super.onCreateView(inflater, container, savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Every question field comes from this one serialized object stored under the key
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
        view = inflater.inflate(R.layout.fragment_writing, null, false);
        // These "config" preferences supply the userId written into each saved record.
        sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        // initView must run before initData and initListener, because both use the views it looks
        // up.
        initView();
        initData();
        initListener();
        //注册EventBus
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return view;
    }

    public void initView() {
        tvNum1 = (TextView) view.findViewById(R.id.tv_Num1);
        tvNum2 = (TextView) view.findViewById(R.id.tv_Num2);
        tvTile = (TextView) view.findViewById(R.id.tv_title);
        iv_writing = (CustomImageViewGroup) view.findViewById(R.id.iv_writing);
        mReferenceAnswer = (LinearLayout) view.findViewById(R.id.ll_reference_answer);
        mAnswer = (TextView) view.findViewById(R.id.tv_answer);
        // The reference answer is shown only when the fragment was opened with from equal to
        // "result".
        if (TextUtils.equals(from, "result")) {
            mReferenceAnswer.setVisibility(View.VISIBLE);
        } else {
            mReferenceAnswer.setVisibility(View.GONE);
        }
        if (data.picture != null && Utils.hasImage(data.picture)) {
            iv_writing.setVisibility(View.VISIBLE);
        } else {
            iv_writing.setVisibility(View.GONE);
        }
        mTvWriting = (TextView) view.findViewById(R.id.tv_writing);

        mRlLookAnalysis = (RelativeLayout) view.findViewById(R.id.rl_look_analysis);
        mTvAnalysis = (TextView) view.findViewById(R.id.tv_analysis);

    }

    public void initData() {
        // Shows the position, for example tvNum2 becomes "/20" when totalCount is 20.
        tvNum1.setText(Utils.getUpscoreSQId(index) + 1 + " ");
        tvNum2.setText("/" + totalCount);
        String title = Utils.getNewContent(getActivity(), data, enter);
        tvTile.setText(Html.fromHtml(title));
        mAnswer.setText(data.correctStr);
        if (Utils.hasImage(data.picture)) {
            // The image URL is the question-resource base address followed by the picture path.
            String url = RequestAddress.GET_QUESTION_RESOURCE + data.picture;
            iv_writing.setUrl(url);
            iv_writing.loadImage(url);
        }
        mTvWriting.setText(data.subject);
        if (data.description != null) {
            mTvAnalysis.setText(data.description);
        }
    }

    public void initListener() {
        mRlLookAnalysis.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_look_analysis:
                // The trigger row is hidden on the first click, so the analysis can only be
                // revealed once and is never toggled back.
                mRlLookAnalysis.setVisibility(View.GONE);
                mTvAnalysis.setVisibility(mTvAnalysis.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            isVisible = true;
        } else {
            isVisible = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A non-visible neighbouring page that resumes does not save; only the current page does.
        if (isVisible) {
            //主观题
            saveData2DB();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ActivityEvent event) {
        //当前题的后一题要保存上一份数据
        if ((data.index + 1 == event.fragmentType || data.index - 1 == event.fragmentType)) {
            //根据事件的不同 触发不同的业务逻辑
            switch (event.eventType) {
                case 109:
                    // Only event type 109 leads to a save; other types are ignored.
                    saveData2DB();
                    break;
            }
        }
    }

    /**
     * Whatever was shown, every record has user_answer "true", isRight "1" and empty right_answer
     * and indexs, so the question always counts as answered correctly. userId falls back to "" if
     * it was never stored, and the callback is always called with false.
     */
    protected void saveData2DB() {
        TaskDetailsEntity task = new TaskDetailsEntity();
        task.part = part;
        task.unit = unit;
        task.taskId = taskId;
        task.ids = String.valueOf(data.id);
        task.right_answer = "";
        task.user_answer = String.valueOf("true");
        task.totalCount = String.valueOf(totalCount);
        task.isRight = "1";
        task.userId = sp.getString("userId", "");
        task.indexs = "";
        task.levelId = data.subType;
        mCallback.onSave(task, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isVisible = false;
        // Matches the registration made in onCreateView.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FragmentEvent event) {
        switch (event.eventType) {
            // Only event type 11 saves here; no neighbour check is applied, so every registered
            // writing page saves.
            case 11:
                //保存当前数据
                saveData2DB();
                break;
        }

    }

}
