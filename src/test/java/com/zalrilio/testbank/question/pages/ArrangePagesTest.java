/*
 * Drives arranging-type question pages through the running app under Robolectric. Each test opens
 * a home-grid cell with open, reaches a page with page or next, and taps its chips, lists or line
 * ends. It then reads the question_table row that page saved. A page writes its row when it is
 * left, by next() or by page() paging past it, so every saved() call comes after such a move.
 * Answers are stored as '|'-joined parts, with ';' between the groups of the category sort.
 */
package com.zalrilio.testbank.question.pages;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrilio.testbank.R;
import com.zalrilio.testbank.entity.TaskDetailsEntity;
import com.zalrilio.testbank.question.fragment.LineFragment;
import com.zalrilio.testbank.question.fragment.MakeSentFragment;
import com.zalrilio.testbank.question.fragment.MatchFragment;
import com.zalrilio.testbank.question.fragment.RangeFragment;
import com.zalrilio.testbank.question.fragment.SceneFragment;
import com.zalrilio.testbank.question.fragment.listen.ListenSortFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ArrangePagesTest extends PageTestBase {

    @Test
    public void makeSentence() {
        open(7);
        MakeSentFragment f = page(0, MakeSentFragment.class);
        // The chips are tapped in sentence order, and the row stores the taps in that order joined
        // by '|'.
        for (String w : new String[]{"I", "like", "bananas", "and", "apples"}) {
            tapText(f, w);
        }
        next();
        // The row for 112 exists only because next has just moved the pager off the make-sentence
        // page.
        TaskDetailsEntity row = saved(112);
        assertEquals("I|like|bananas|and|apples", row.user_answer);
        assertEquals("true", row.isRight);
    }

    @Test
    public void sortIntoCategoriesAndDrawLines() {
        open(0);
        RangeFragment r = page(2, RangeFragment.class);
        // A category is selected before its words are tapped, so each tapped word lands in the
        // selected category.
        category(r, "水果");
        // "dog" goes under the fruit heading and "banana" under animals. So the sort is graded
        // "false", while both groups are still saved, joined by ';'.
        for (String w : new String[]{"apple", "pear", "dog"}) {
            tapText(r, w);
        }
        category(r, "动物");
        for (String w : new String[]{"cat", "banana", "bird"}) {
            tapText(r, w);
        }
        // Paging on to the line page is what makes the range page save, so row 118 is read only
        // after this call.
        LineFragment l = page(3, LineFragment.class);
        TaskDetailsEntity row = saved(118);
        assertEquals("apple|pear|dog;cat|banana|bird", row.user_answer);
        assertEquals("false", row.isRight);
        // Each pair of clicks joins a left end (tags 0..2) to a right end (tags 3..5). The pairs
        // 0-4, 1-5 and 2-3 are saved as ①Ⓑ, ②Ⓒ and ③Ⓐ, so right tags 3, 4 and 5 read as Ⓐ, Ⓑ and
        // Ⓒ.
        lineEnd(l, 0).performClick();
        lineEnd(l, 4).performClick();
        lineEnd(l, 1).performClick();
        lineEnd(l, 5).performClick();
        lineEnd(l, 2).performClick();
        lineEnd(l, 3).performClick();
        next();
        row = saved(133);
        assertEquals("①Ⓑ|②Ⓒ|③Ⓐ", row.user_answer);
        assertEquals("true", row.isRight);
    }

    private static void category(RangeFragment f, String name) {
        for (TextView t : views(f, TextView.class)) {
            // Matching is by prefix, and the click goes to the text view's parent, which holds the
            // listener. Every shown text that starts with the name gets its parent clicked, not
            // just the first.
            if (t.getText().toString().startsWith(name)) {
                ((View) t.getParent()).performClick();
            }
        }
    }

    @Test
    public void listenSort() {
        open(4);
        ListenSortFragment f = page(1, ListenSortFragment.class);
        // The listen-sort page must have put exactly one child into its picture area.
        assertEquals(1, ((ViewGroup) f.getView().findViewById(R.id.rl_subject_picture)).getChildCount());
        // Each slot is chosen in option_grid_view first and then given a letter from
        // grid_option_tab. The values are list positions, so 2 is the third letter.
        int[] letters = {2, 0, 1};
        for (int slot = 0; slot < 3; slot++) {
            pick(f, R.id.option_grid_view, slot);
            pick(f, R.id.grid_option_tab, letters[slot]);
        }
        next();
        TaskDetailsEntity row = saved(110);
        assertEquals("true", row.isRight);
        assertEquals("2", row.indexs);
    }

    @Test
    public void matchAndScene() {
        open(13);
        MatchFragment m = page(0, MatchFragment.class);
        // Blanks take positions 1, 2 and 0, which the row stores as Ⓑ|Ⓒ|Ⓐ, graded right.
        int[] letters = {1, 2, 0};
        for (int blank = 0; blank < 3; blank++) {
            pick(m, R.id.option_grid_view, blank);
            pick(m, R.id.grid_option_tab, letters[blank]);
        }
        // Paging to the scene page is what saves the match row 113.
        SceneFragment s = page(1, SceneFragment.class);
        TaskDetailsEntity row = saved(113);
        assertEquals("Ⓑ|Ⓒ|Ⓐ", row.user_answer);
        assertEquals("true", row.isRight);
        java.util.List<EditText> boxes = views(s, EditText.class);
        // Touching an EditText makes it the box that the next grid pick fills. Options 0 and 2
        // give Ⓐ|Ⓒ, which is graded wrong.
        touch(boxes.get(0));
        pick(s, R.id.grid_option_tab, 0);
        touch(boxes.get(1));
        pick(s, R.id.grid_option_tab, 2);
        next();
        row = saved(120);
        assertEquals("Ⓐ|Ⓒ", row.user_answer);
        assertEquals("false", row.isRight);
    }
}
