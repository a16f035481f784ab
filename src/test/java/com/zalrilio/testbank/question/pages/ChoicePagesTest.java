package com.zalrilio.testbank.question.pages;

import com.zalrilio.testbank.R;
import com.zalrilio.testbank.entity.TaskDetailsEntity;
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
        pick(f, R.id.list_view, 1);
        next();
        TaskDetailsEntity row = saved(102);
        assertEquals("Ⓑ", row.user_answer);
        assertEquals("false", row.isRight);
        assertEquals("2", row.indexs);
    }
}
