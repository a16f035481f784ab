package com.zalrilio.testbank.question.pages;

import android.view.View;
import android.widget.EditText;

import com.zalrilio.testbank.entity.TaskDetailsEntity;
import com.zalrilio.testbank.question.fragment.LineFragment;
import com.zalrilio.testbank.question.fragment.listen.ListenBlankFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PageRulesTest extends PageTestBase {

    /** Blanks: trimmed, any alternative per position, an empty blank is wrong and stops counting once filled. */
    @Test
    public void blanksTakeAlternativesPerPositionAndForgetFilledGaps() {
        open(4);
        ListenBlankFragment f = page(0, ListenBlankFragment.class);
        views(f, EditText.class).get(0).setText("10");
        next();
        assertRow(109, "10|未作答", "false");
        ((View) ReflectionHelpers.getField(bank, "tvLast")).performClick();
        host.settle();
        frame();
        List<EditText> blanks = views(f, EditText.class);
        blanks.get(1).setText(" three ");
        next();
        assertRow(109, "10|three", "true");
    }

    /** Lines: a line left open counts as wrong and the finished pairs are still saved. */
    @Test
    public void openLineIsWrong() {
        open(0);
        LineFragment l = page(3, LineFragment.class);
        end(l, 0).performClick();
        end(l, 4).performClick();
        end(l, 1).performClick();
        next();
        assertRow(133, "①Ⓑ", "false");
    }

    private static View end(LineFragment f, int tag) {
        for (View v : views(f, View.class)) {
            if (Integer.valueOf(tag).equals(v.getTag()) && v.hasOnClickListeners()) {
                return v;
            }
        }
        throw new AssertionError("no option " + tag);
    }

    private void assertRow(int id, String answer, String isRight) {
        TaskDetailsEntity row = saved(id);
        assertEquals(answer, row.user_answer);
        assertEquals(isRight, row.isRight);
    }
}
