/*
 * Implements the answer hooks of BaseAnswerPageFragment for a correction question with a single
 * EditText. restoreAnswer builds the accepted forms and fills userAnswer. showAnswer puts that
 * text in the box and then watches edits. Each edit stores the trimmed text in data.answer and
 * re-runs checkAnswer, so data.isRight follows the latest input before commit. correctStrs is
 * built in restoreAnswer and read by checkAnswer and getCorrectAnswerText, so neither may run
 * before it.
 */
package com.zalrilio.testbank.question.fragment;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.zalrilio.testbank.R;
import com.zalrilio.testbank.entity.TaskDetailsEntity;
import com.zalrilio.testbank.question.base.BaseAnswerPageFragment;
import com.zalrilio.testbank.utils.StrUtil;

import java.util.List;

/**
 * 改错题（12）：题干是一个有错的句子，在输入框里写出改正后的句子。
 * correctStr 可给出几种正确写法，用 ";" 或 "|" 分隔；输入去掉首尾空格后与其中任一种完全相同即为正确。
 * 提交、保存、翻页流程见 BaseAnswerPageFragment。
 */
public class CorrectFragment extends BaseAnswerPageFragment {
    private EditText etCorrect;

    // 各种正确写法
    private List<String> correctStrs;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_correct;
    }

    @Override
    protected void initAnswerView(View v) {
        etCorrect = (EditText) v.findViewById(R.id.et_correct);
    }

    /**
     * userAnswer 为用户写的句子（已去掉首尾空格）。
     */
    @Override
    protected void restoreAnswer(TaskDetailsEntity saved) {
        // The character class splits on either separator: "He goes.;He went." gives two accepted
        // answers.
        correctStrs = StrUtil.getList(data.correctStr, "[;|]");
        // The in-memory answer from an earlier visit comes first; after a reform_errors clear this
        // is null and userAnswer stays empty.
        if (data.answer.get(0) != null) {
            userAnswer = (String) data.answer.get(0);
        }
        if (saved == null) {
            return;
        }
        // A non-empty saved answer overrides the in-memory one; an empty saved value leaves it.
        if (!TextUtils.isEmpty(saved.user_answer)) {
            userAnswer = saved.user_answer;
        }
        // isFirst is recomputed only when a row exists; without one, the flag already on data
        // stands.
        data.isFirst = userAnswer.length() == 0;
    }

    @Override
    protected void showAnswer() {
        // The text is set before the watcher is added, so restoring it does not count as an edit.
        etCorrect.setText(userAnswer);
        etCorrect.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text is trimmed here, so input " He went. " is stored and checked as "He
                // went.".
                userAnswer = s.toString().trim();
                // data 在本页重建时保留，输入放在 answer 的第 0 个空里
                data.answer.put(0, userAnswer);
                data.isFirst = userAnswer.length() == 0;
                data.isRight = checkAnswer();
                updateCommitColor();
            }
        });
    }

    @Override
    protected void lockAnswer() {
        etCorrect.setEnabled(false);
    }

    @Override
    protected boolean checkAnswer() {
        for (String correct : correctStrs) {
            // Each accepted form is trimmed too; the comparison is exact and case-sensitive, so
            // "he went." does not match "He went.".
            if (userAnswer.equals(correct.trim())) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected String getCorrectAnswerText() {
        // The accepted forms are joined as split, without trimming.
        return TextUtils.join(" 或者 ", correctStrs);
    }

    @Override
    protected String getYourAnswerText() {
        return userAnswer;
    }
}
