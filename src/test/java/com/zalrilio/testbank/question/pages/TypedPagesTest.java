/*
 * Checks typed-answer pages. Text set into EditTexts is saved when next leaves the page, trimmed
 * and joined with '|', and graded. The writing page is saved with no input at all.
 */
package com.zalrilio.testbank.question.pages;

import android.widget.EditText;

import com.zalrilio.testbank.R;
import com.zalrilio.testbank.entity.TaskDetailsEntity;
import com.zalrilio.testbank.question.fragment.ChangeSentFragment;
import com.zalrilio.testbank.question.fragment.CorrectFragment;
import com.zalrilio.testbank.question.fragment.WritingFragment;
import com.zalrilio.testbank.question.fragment.listen.ListenBlankFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TypedPagesTest extends PageTestBase {

    @Test
    public void correctTheSentence() {
        open(2);
        CorrectFragment f = page(1, CorrectFragment.class);
        ((EditText) f.getView().findViewById(R.id.et_correct)).setText("He likes apples very much.");
        next();
        TaskDetailsEntity row = saved(106);
        assertEquals("He likes apples very much.", row.user_answer);
        assertEquals("true", row.isRight);
    }

    @Test
    public void rewriteTheSentence() {
        open(3);
        ChangeSentFragment f = page(0, ChangeSentFragment.class);
        List<EditText> blanks = views(f, EditText.class);
        blanks.get(0).setText("Is");
        // " tall " is saved trimmed, and the answer counts as right.
        blanks.get(1).setText(" tall ");
        next();
        TaskDetailsEntity row = saved(107);
        assertEquals("Is|tall", row.user_answer);
        assertEquals("true", row.isRight);
    }

    @Test
    public void fillBlanks() {
        open(1);
        ListenBlankFragment f = page(1, ListenBlankFragment.class);
        List<EditText> blanks = views(f, EditText.class);
        // Only the first blank is filled, so the second is saved as 未作答 and the row is wrong.
        blanks.get(0).setText("an");
        next();
        TaskDetailsEntity row = saved(104);
        assertEquals("an|未作答", row.user_answer);
        assertEquals("false", row.isRight);
    }

    @Test
    public void writing() {
        open(16);
        // Nothing is entered on the writing page. Its row still holds "true" in user_answer and
        // "1" in isRight.
        page(0, WritingFragment.class);
        next();
        TaskDetailsEntity row = saved(128);
        assertEquals("true", row.user_answer);
        assertEquals("1", row.isRight);
    }
}
