/*
 * Checks grading rules that only show when an answer changes. Most tests save a page with next, go
 * back with last, edit, and save again. They then read the same row to see it graded afresh. last
 * reaches the bank's private tvLast by reflection, in the same way next uses tvNext.
 */
package com.zalrilio.testbank.question.pages;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrilio.testbank.R;
import com.zalrilio.testbank.entity.TaskDetailsEntity;
import com.zalrilio.testbank.question.activity.QuestionBankActivity;
import com.zalrilio.testbank.question.activity.ResultActivity;
import com.zalrilio.testbank.question.fragment.ChangeSentFragment;
import com.zalrilio.testbank.question.fragment.LineFragment;
import com.zalrilio.testbank.question.fragment.MakeSentFragment;
import com.zalrilio.testbank.question.fragment.listen.ListenBlankFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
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
        // With only the first blank filled, the second is saved as 未作答 and the whole is graded
        // wrong.
        assertRow(109, "10|未作答", "false");
        last();
        List<EditText> blanks = views(f, EditText.class);
        // " three " is trimmed before grading. With both blanks filled, 未作答 is gone and the row is
        // right.
        blanks.get(1).setText(" three ");
        next();
        assertRow(109, "10|three", "true");
    }

    /** Lines: a line left open counts as wrong and the finished pairs are still saved. */
    @Test
    public void openLineIsWrong() {
        open(0);
        LineFragment l = page(3, LineFragment.class);
        // Only the pair 0-4 is finished, and the third click starts a line from 1 that is never
        // closed. The row keeps ①Ⓑ but is graded false.
        lineEnd(l, 0).performClick();
        lineEnd(l, 4).performClick();
        lineEnd(l, 1).performClick();
        next();
        assertRow(133, "①Ⓑ", "false");
    }

    /** Make-sentence: an answer edited after it was saved is graded afresh; a restored repeated word fills one chip. */
    @Test
    public void makeSentenceRegradesEditsAndRestoresRepeatedWordsOnce() {
        open(10);
        MakeSentFragment f = page(1, MakeSentFragment.class);
        // "a" is chosen twice, and chip takes the first shown chip that reads it each time.
        choose(f, "there", "is", "a", "pen", "and", "a", "book", "on", "the desk");
        next();
        assertRow(138, "there|is|a|pen|and|a|book|on|the desk", "true");
        last();
        // Tapping "on" in the shown group takes it out, and choosing it again puts it last. The
        // new order is saved and graded false.
        chip(f.getView().findViewById(R.id.ly_show_group), "on").performClick();
        choose(f, "on");
        next();
        assertRow(138, "there|is|a|pen|and|a|book|the desk|on", "false");
        submitUnfinished();
        host.current(ResultActivity.class);
        host.click(R.id.tv_result_right);
        bank = host.current(QuestionBankActivity.class);
        MakeSentFragment again = page(1, MakeSentFragment.class);
        // The analysis page must show every saved word as its own chip, including both "a"s, in
        // saved order.
        assertEquals(Arrays.asList("there", "is", "a", "pen", "and", "a", "book", "the desk", "on"), chips(again.getView().findViewById(R.id.ly_show_group)));
    }

    @Test
    public void rewriteRegradesEdits() {
        open(3);
        ChangeSentFragment f = page(0, ChangeSentFragment.class);
        List<EditText> blanks = views(f, EditText.class);
        blanks.get(0).setText("Is");
        blanks.get(1).setText("tall");
        next();
        assertRow(107, "Is|tall", "true");
        last();
        // The EditText list taken before paging away is edited again after last returns to the
        // page.
        blanks.get(1).setText("short");
        next();
        assertRow(107, "Is|short", "false");
    }

    private static void choose(MakeSentFragment f, String... words) {
        for (String w : words) {
            chip(f.getView().findViewById(R.id.ly_choose_group), w).performClick();
        }
    }

    /**
     * Text must match exactly, and only shown views are searched. With no match, an AssertionError
     * names the text.
     */
    private static TextView chip(View group, String text) {
        for (TextView t : views(group, TextView.class)) {
            if (t.getText().toString().equals(text)) {
                return t;
            }
        }
        throw new AssertionError("no chip " + text);
    }

    /**
     * Collects the text of every shown TextView under the group, in layout order.
     */
    private static List<String> chips(View group) {
        List<String> out = new ArrayList<>();
        for (TextView t : views(group, TextView.class)) {
            out.add(t.getText().toString());
        }
        return out;
    }

    private void last() {
        ((View) ReflectionHelpers.getField(bank, "tvLast")).performClick();
        // settle and frame let the pager finish moving back before the caller edits the page.
        host.settle();
        frame();
    }

    private void assertRow(int id, String answer, String isRight) {
        TaskDetailsEntity row = saved(id);
        assertEquals(answer, row.user_answer);
        assertEquals(isRight, row.isRight);
    }
}
