/*
 * Tests multi-screen pages, which hold their own inner ViewPager of sub-questions. item swipes
 * that inner pager with fake drags, and choose lays out the option RecyclerView and clicks a row.
 * assertRow reads the saved row, where each sub-question has one part, "null" and "0" marking one
 * left alone. Two tests go on through 提交 and the result screen's 全部解析 into the analysis bank, and
 * reassign bank so page() works there.
 */
package com.zalrilio.testbank.question.pages;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.zalrilio.testbank.R;
import com.zalrilio.testbank.entity.TaskDetailsEntity;
import com.zalrilio.testbank.question.activity.JuniorActivity;
import com.zalrilio.testbank.question.activity.QuestionBankActivity;
import com.zalrilio.testbank.question.base.BaseMultiScreenFragment;
import com.zalrilio.testbank.question.fragment.multiScreen.CompleteSentenceFragment;
import com.zalrilio.testbank.question.fragment.multiScreen.GestaltSelectFragment;
import com.zalrilio.testbank.question.fragment.multiScreen.ReadAnswerFragment;
import com.zalrilio.testbank.question.fragment.multiScreen.ReadSelectFragment;
import com.zalrilio.testbank.view.MyEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MultiScreenPagesTest extends PageTestBase {

    @Test
    public void readingPages() {
        open(15);
        // Only sub-question 0 of page 0 is answered. Moving to page 1 saves the row with the
        // second part as null and 0.
        choose(item(page(0, ReadSelectFragment.class), 0), 1);
        ReadSelectFragment withPicture = page(1, ReadSelectFragment.class);
        // Row 123 is read only after page(1) has left page 0, which is what saved it.
        assertRow(123, "Ⓑ|null", "true|0");
        choose(item(withPicture, 1), 1);
        next();
        // On the picture page only the second sub-question was answered, so the first part is null
        // and 0.
        assertRow(124, "null|Ⓑ", "0|true");
        ReadAnswerFragment answer = page(3, ReadAnswerFragment.class);
        ((EditText) item(answer, 0).getView().findViewById(R.id.et_question_answer)).setText("Football ");
        ((EditText) item(answer, 1).getView().findViewById(R.id.et_question_answer)).setText("at six o'clock");
        CompleteSentenceFragment sentence = page(4, CompleteSentenceFragment.class);
        // "Football " is saved trimmed, and the second answer is graded false.
        assertRow(126, "Football|at six o'clock", "true|false");
        // blanks waits for the boxes to be laid over the drawn passage. The first sub-question,
        // left blank, is saved as null and joined to "bus" with ';'.
        blanks(item(sentence, 1)).get(0).setText("bus");
        next();
        assertRow(127, "null;bus", "0|true");
    }

    /** After 提交, 全部解析 restores the reading-select page with its sub-question pages, right and chosen answers. */
    @Test
    public void readingSelectAnalysisShowsSubQuestions() {
        open(15);
        choose(item(page(0, ReadSelectFragment.class), 0), 1);
        next();
        // The prompt about unanswered questions is confirmed, and tv_result_right on the result
        // screen opens the analysis bank.
        submitUnfinished();
        host.click(R.id.tv_result_right);
        // bank has to point at the new activity, because page() and next() read its pager.
        bank = host.current(QuestionBankActivity.class);
        ReadSelectFragment f = page(0, ReadSelectFragment.class);
        // The analysis pager keeps both sub-questions. The second shows its right answer Ⓒ and 未做答
        // for the user's own.
        assertEquals(2, f.mViewPager.getAdapter().getCount());
        assertEquals("Ⓑ", text(item(f, 0), R.id.tv_correct_answer));
        assertEquals("Ⓑ", text(item(f, 0), R.id.tv_your_answer));
        assertEquals("Ⓒ", text(item(f, 1), R.id.tv_correct_answer));
        assertEquals("未做答", text(item(f, 1), R.id.tv_your_answer));
    }

    @Test
    public void cloze() {
        open(14);
        GestaltSelectFragment f = page(0, GestaltSelectFragment.class);
        choose(item(f, 0), 0);
        choose(item(f, 1), 0);
        next();
        assertRow(121, "Ⓐ|Ⓐ|null", "true|false|0");
    }

    /** A collected cloze answered in the collect list: 全部解析 shows that answer, not the practice's stored one. */
    @Test
    public void clozeInCollectListShowsItsOwnAnswer() {
        open(14);
        choose(item(page(0, GestaltSelectFragment.class), 0), 0);
        // The cloze is collected before next saves its practice answer Ⓐ. back returns home, where
        // cell 18 opens the collect list.
        host.click(R.id.ll_collection);
        next();
        host.back();
        openCell(host.current(JuniorActivity.class), 18);
        // In the collect list the same sub-question is answered Ⓑ, and the analysis must show that
        // Ⓑ, not Ⓐ.
        choose(item(page(0, GestaltSelectFragment.class), 0), 1);
        submitUnfinished();
        host.click(R.id.tv_result_right);
        bank = host.current(QuestionBankActivity.class);
        assertEquals("Ⓑ", text(item(page(0, GestaltSelectFragment.class), 0), R.id.tv_your_answer));
    }

    private void assertRow(int id, String answer, String isRight) {
        TaskDetailsEntity row = saved(id);
        assertEquals(answer, row.user_answer);
        assertEquals(isRight, row.isRight);
    }

    /** Swipes the multi-screen page's own pager on to sub-question n and returns that page. */
    private Fragment item(BaseMultiScreenFragment f, int n) {
        // A page shows either its scrolling or its non-scrolling pager, and the visible one is
        // driven.
        ViewPager vp = f.mViewPager.getVisibility() == View.VISIBLE ? f.mViewPager : f.mViewPagerNoScroll;
        // Each pass drags left ten times by a fifteenth of the width, two thirds of a page in all.
        // Two frames let the pager settle before the loop checks the current item again.
        while (vp.getCurrentItem() < n) {
            vp.beginFakeDrag();
            for (int i = 0; i < 10; i++) {
                vp.fakeDragBy(-vp.getWidth() / 15f);
            }
            vp.endFakeDrag();
            frame();
            frame();
        }
        return (Fragment) vp.getAdapter().instantiateItem(vp, n);
    }

    /** The sentence's blanks, once the page has drawn its passage and laid its boxes over it. */
    private List<MyEditText> blanks(Fragment item) {
        // Up to ten frames are run, stopping as soon as any shown MyEditText exists. After that
        // the list may still be empty.
        for (int i = 0; i < 10 && views(item, MyEditText.class).isEmpty(); i++) {
            frame();
        }
        return views(item, MyEditText.class);
    }

    private void choose(Fragment item, int option) {
        RecyclerView rv = (RecyclerView) item.getView().findViewById(R.id.chooseItemRecyclerView);
        // A (0, 0) measure spec is UNSPECIFIED. With a fixed 1080×2000 layout, the RecyclerView
        // binds child rows, so findViewHolderForAdapterPosition has a holder to return.
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 2000);
        rv.findViewHolderForAdapterPosition(option).itemView.performClick();
        // settle lets work posted by the click run before the caller's next step.
        host.settle();
    }
}
