/*
 * Checks choice-style pages. A pick in the page's list is saved as a circled letter with its grade
 * once next leaves the page. A page of an unrecognised type lists its options with the right one
 * flagged.
 */
package com.zalrilio.testbank.question.pages;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrilio.testbank.R;
import com.zalrilio.testbank.entity.UserAnswerItem;
import com.zalrilio.testbank.entity.TaskDetailsEntity;
import com.zalrilio.testbank.question.fragment.Match1Fragment;
import com.zalrilio.testbank.question.fragment.SingleSelectFragment;
import com.zalrilio.testbank.question.fragment.listen.ListenChooseSingleFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ChoicePagesTest extends PageTestBase {

    @Test
    public void singleSelectGradesAndSaves() {
        open(0);
        SingleSelectFragment f = page(0, SingleSelectFragment.class);
        // Position 1 is the second option, which is saved as Ⓑ and graded right here.
        pick(f, R.id.list_view, 1);
        next();
        TaskDetailsEntity row = saved(101);
        assertEquals("true", row.isRight);
        assertEquals("Ⓑ", row.user_answer);
    }

    @Test
    public void listenChooseGradesAndSaves() {
        open(0);
        ListenChooseSingleFragment f = page(1, ListenChooseSingleFragment.class);
        // The same position on the listening page is graded wrong, so that question's answer is
        // another option.
        pick(f, R.id.list_view, 1);
        next();
        TaskDetailsEntity row = saved(102);
        assertEquals("Ⓑ", row.user_answer);
        assertEquals("false", row.isRight);
        assertEquals("2", row.indexs);
    }

    @Test
    public void unknownTypeListsOptionsWithTheRightOneMarked() {
        open(10);
        // The third page of cell 10 must be a Match1Fragment.
        Match1Fragment f = page(2, Match1Fragment.class);
        ListView lv = (ListView) f.getView().findViewById(R.id.lv_list);
        assertEquals(3, lv.getAdapter().getCount());
        // Only the item at index 2 may have isRight set.
        for (int i = 0; i < 3; i++) {
            assertEquals(i == 2, ((UserAnswerItem) lv.getAdapter().getItem(i)).isRight);
        }
        // Passing a null convertView makes the adapter build a fresh row, so its texts can be
        // checked without the list being laid out.
        View row = lv.getAdapter().getView(2, null, lv);
        assertEquals("C", ((TextView) row.findViewById(R.id.tv_option)).getText().toString());
        assertEquals("desk", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
        // The number label is compared with its trailing space.
        assertEquals("3 ", text(f, R.id.tv_Num1));
    }
}
