/*
 * Shows a single-choice list whose options come from the "|"-separated options string, records
 * which one the user picked, and scores that pick against correctStr after turning circled letters
 * into plain ones. restoreAnswer rebuilds data.list and the letters array. showAnswer then passes
 * both to a new adapter, so it relies on restoreAnswer having run first. The click listener and
 * lockAnswer both use the adapter that showAnswer creates. The pick lives in the shared data
 * object: finalI is the picked index, and isFirst stays true while nothing is picked.
 */
package com.zalrilio.testbank.question.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.zalrilio.testbank.R;
import com.zalrilio.testbank.entity.TaskDetailsEntity;
import com.zalrilio.testbank.entity.UserAnswerItem;
import com.zalrilio.testbank.question.adapter.SingleSelectTextAdapter;
import com.zalrilio.testbank.question.base.BaseAnswerPageFragment;
import com.zalrilio.testbank.utils.StrUtil;
import com.zalrilio.testbank.view.MyListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 单选题（6）和判断题（8）：题干、可选图片和一列文字选项。选项 "ⒶApple|ⒷBanana" 的首字符为选项字母，
 * 其余为内容；correctStr 为正确选项的字母。点选一个选项，再点一次取消。
 * 流程同 ListenChooseSingleFragment（没有音频），见 BaseAnswerPageFragment。
 */
public class SingleSelectFragment extends BaseAnswerPageFragment {
    private MyListView listview;
    /**
     * Created again by each showAnswer call, with the list and letters current at that moment.
     */
    private SingleSelectTextAdapter mAdapter;

    // 选项字母，如 A、B、C
    private String[] letters;

    /**
     * 选择规则同 ListenChooseSingleFragment：再点已选的选项即取消；提交后不再响应。
     * userAnswer 为选项字母，保持题目中的写法，如 Ⓑ。
     */
    private AdapterView.OnItemClickListener listClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The adapter's commit flag is the only gate, so after lockAnswer no tap changes the
            // pick.
            if (mAdapter.isCommit()) {
                return;
            }
            // isFirst being false means something is picked; tapping that same index clears
            // userAnswer and marks the page wrong.
            if (!data.isFirst && position == data.finalI) {// 连续点击同一个选项
                data.list.get(position).isUserClick = false;
                data.isFirst = true;
                userAnswer = "";
                data.isRight = false;
                updateCommitColor();
                mAdapter.updateList((ArrayList<UserAnswerItem>) data.list);
                return;
            }
            // Exactly one item keeps isUserClick, so a new pick replaces the old one. For example,
            // tapping index 2 after index 0 leaves only item 2 marked.
            for (int i = 0; i < data.list.size(); i++) {
                data.list.get(i).isUserClick = i == position;
            }
            data.finalI = position;
            data.isFirst = false;
            // Keeps the letter as the option wrote it, such as Ⓑ; checkAnswer normalizes both
            // sides before comparing.
            userAnswer = data.list.get(position).answer;
            data.isRight = checkAnswer();
            updateCommitColor();
            mAdapter.updateList((ArrayList<UserAnswerItem>) data.list);
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_single_select;
    }

    @Override
    protected void initAnswerView(View v) {
        listview = (MyListView) v.findViewById(R.id.list_view);
        listview.setOnItemClickListener(listClickListener);
    }

    /**
     * 由 options 重建 data.list，再恢复选择。
     */
    @Override
    protected void restoreAnswer(TaskDetailsEntity saved) {
        // Each piece must have at least one character, because substring(0, 1) below reads the
        // letter and the rest becomes the content. For example, "ⒶApple" gives answer "Ⓐ" and
        // photo "Apple".
        List<String> strOptions = StrUtil.getList(data.options, "\\|");
        // Clearing first makes repeated calls rebuild the list instead of appending duplicate
        // options.
        data.list.clear();
        letters = new String[strOptions.size()];
        for (int i = 0; i < strOptions.size(); i++) {
            String strOption = strOptions.get(i);
            UserAnswerItem item = new UserAnswerItem();
            item.answer = strOption.substring(0, 1);
            item.photo = strOption.substring(1);
            // Compares plain letters, so an option written "Ⓑ" matches a correctStr of "B".
            item.isRight = TextUtils.equals(StrUtil.specialToNormal(item.answer), StrUtil.specialToNormal(data.correctStr));
            letters[i] = StrUtil.specialToNormal(item.answer);
            data.list.add(item);
        }

        // Re-applies a pick held in memory; the bounds check skips a stale index if the options
        // got shorter.
        if (!data.isFirst && data.finalI < data.list.size()) {
            data.list.get(data.finalI).isUserClick = true;
            userAnswer = data.list.get(data.finalI).answer;
        }
        if (saved == null) {
            return;
        }
        // A saved answer takes precedence: "B" or "Ⓑ" gives index 1. A result of -1, or an index
        // past the list, leaves the current pick as it is.
        int itemOption = StrUtil.getAnswerOptionIndex(saved.user_answer);
        if (itemOption != -1 && itemOption < data.list.size()) {
            for (int i = 0; i < data.list.size(); i++) {
                data.list.get(i).isUserClick = i == itemOption;
            }
            data.isFirst = false;
            data.finalI = itemOption;
            userAnswer = saved.user_answer;
        }
        // Opened from the result view, the saved answer becomes userAnswer even when it did not
        // map to an option index.
        if (TextUtils.equals(from, "result")) {
            userAnswer = saved.user_answer;
        }
    }

    @Override
    protected void showAnswer() {
        // The casts need data.list to be an ArrayList at run time.
        mAdapter = new SingleSelectTextAdapter(mContext, (ArrayList<UserAnswerItem>) data.list, letters);
        // Restores the lock so a page that was already submitted stays read-only after it is
        // rebuilt.
        mAdapter.setCommit(data.isCommit);
        listview.setAdapter(mAdapter);
    }

    @Override
    protected void lockAnswer() {
        // The flag is set before the refresh so the list redraws in its locked state.
        mAdapter.setCommit(true);
        mAdapter.updateList((ArrayList<UserAnswerItem>) data.list);
    }

    @Override
    protected boolean checkAnswer() {
        return TextUtils.equals(StrUtil.specialToNormal(userAnswer), StrUtil.specialToNormal(data.correctStr));
    }

    @Override
    protected String getCorrectAnswerText() {
        return StrUtil.specialToNormal(data.correctStr);
    }

    @Override
    protected String getYourAnswerText() {
        return StrUtil.specialToNormal(userAnswer);
    }
}
