/*
 * Shows a single-choice question whose options are listed with letter labels. Arguments arrive
 * either from newInstance as separate keys or as one QuestionParamModel, which onCreateView copies
 * into those same keys before reading them. initView finds the list and shows the question number.
 * initData then turns each option into a UserAnswerItem, marks the one equal to correctStr as
 * right, and hands the items to SingleSelectTextAdapter.
 */
package com.zalrilio.testbank.question.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrilio.testbank.R;
import com.zalrilio.testbank.base.fragment.BaseFragment;
import com.zalrilio.testbank.entity.UserAnswerItem;
import com.zalrilio.testbank.question.adapter.SingleSelectTextAdapter;
import com.zalrilio.testbank.question.entity.QuestionParamModel;
import com.zalrilio.testbank.question.entity.QuestionsObject;
import com.zalrilio.testbank.question.listener.SaveDataCallBack;
import com.zalrilio.testbank.utils.StrUtil;

import org.apache.commons.lang3.math.NumberUtils;

import java.util.ArrayList;
import java.util.List;

public class Match1Fragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Rebuilt by initData, with one item per option in option order.
     */
    private ArrayList<UserAnswerItem> list = new ArrayList<>();

    private View mView;
    private static final String FRAGMENT_INDEX = "fragment_index";

    private View answer;
    private QuestionsObject data;

    /**
     * Zero-based question index, shown as type + 1.
     */
    private int type;
    private TextView tvNum1;
    private int totalCount;
    private TextView tvNum2;
    private String unit;
    private String part;
    private String from;
    private String id;
    private ListView listview;
    private SingleSelectTextAdapter mAdapter;
    /**
     * Option labels passed to the adapter: sixteen letters, A to P.
     */
    String[] title2 = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P"};
    private boolean isRight;
    private Context context;

    /**
     * 回调接口对象
     */
    public static SaveDataCallBack mCallback;

    /**
     * 创建实例并传入参数
     * @param type
     * @param questionsObject
     * @param unit
     * @param part
     * @param from
     * @param id
     * @return
     */
    public static Match1Fragment newInstance(int type, QuestionsObject questionsObject, String unit,
                                             String part, String from, String id, int totalCount, SaveDataCallBack callback) {
        // Stores the callback in the static field shared by all instances, then packs the
        // arguments that onCreateView reads back.
        mCallback = callback;
        Bundle args = new Bundle();
        args.putInt(FRAGMENT_INDEX, type);
        args.putSerializable("questionsObject", questionsObject);
        args.putString("unit", unit);
        args.putString("part", part);
        args.putString("from", from);
        args.putString("id", id);
        args.putInt("totalCount", totalCount);
        Match1Fragment fragment = new Match1Fragment();
        fragment.setArguments(args);
        return fragment;
    }

    public Match1Fragment() {
        // Required empty public constructor
    }

    /**
     * Normalises both argument forms into one set of keys, reads them and builds the views.
     * initView must run before initData, because initData sets the adapter on the list view that
     * initView finds.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("questionParam")) {
            // QuestionBankAdapter builds this page by reflection with only "questionParam".
            QuestionParamModel param = (QuestionParamModel) bundle.getSerializable("questionParam");
            bundle.putInt(FRAGMENT_INDEX, param.getIndex());
            bundle.putSerializable("questionsObject", param.getQuestionsObject());
            bundle.putString("unit", param.getUnit());
            bundle.putString("part", param.getPart());
            bundle.putString("from", param.getFrom());
            bundle.putString("id", param.getTaskId());
            bundle.putInt("totalCount", param.getTotalCount());
        }
        if (bundle != null) {
            type = bundle.getInt(FRAGMENT_INDEX);
            unit = bundle.getString("unit");
            part = bundle.getString("part");
            from = bundle.getString("from");
            id = bundle.getString("id");
            totalCount = bundle.getInt("totalCount");
            data = (QuestionsObject) bundle.getSerializable("questionsObject");
            if (data != null) {
                // NumberUtils.toInt gives 0 when unit is null or not a number, so "3" gives 3 and
                // "u3" gives 0.
                data.dataId = NumberUtils.toInt(unit);
            }
        }
        mView = inflater.inflate(R.layout.fragment_question_match1, null, false);
        context = getActivity();
        initView(mView);
        initData();

        return mView;

    }

    /**
     * 初始化数据 为匹配创建布局
     */
    private void initData() {
        list.clear();
        List<String> strs;
        if (data != null) {
            // Options are |-separated. Only an option equal to correctStr as a whole string is
            // marked right: with options "cat|dog" and correctStr "dog", the second item is right.
            strs = StrUtil.getList(data.options, "\\|");
            for (String str : strs) {
                UserAnswerItem item = new UserAnswerItem();
                item.photo = str;
                if (TextUtils.equals(str, data.correctStr)) {
                    item.isRight = true;
                } else {
                    item.isRight = false;
                }
                list.add(item);
            }
        }

        // With no question object the adapter still gets a list, left empty.
        mAdapter = new SingleSelectTextAdapter(context, list, title2);
        listview.setAdapter(mAdapter);
    }

    /**
     * 初始化
     *
     * @param view
     */
    private void initView(View view) {
        answer = view.findViewById(R.id.ic_answer);
        answer.setVisibility(View.GONE);
        listview = (ListView) view.findViewById(R.id.lv_list);
        tvNum1 = (TextView) view.findViewById(R.id.tv_Num1);
        // type 0 shows as "1 ", followed by "/" and totalCount in the next view.
        tvNum1.setText((type + 1) + " ");
        tvNum2 = (TextView) view.findViewById(R.id.tv_Num2);
        tvNum2.setText("/" + totalCount);


        listview.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
}
