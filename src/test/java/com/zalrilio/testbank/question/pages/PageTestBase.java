package com.zalrilio.testbank.question.pages;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.zalrilio.testbank.AppHost;
import com.zalrilio.testbank.R;
import com.zalrilio.testbank.data.DataProvider;
import com.zalrilio.testbank.entity.TaskDetailsEntity;
import com.zalrilio.testbank.question.activity.QuestionBankActivity;
import com.zalrilio.testbank.question.entity.questionEnum.JuniorEnum;

import org.junit.Rule;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Shared steps of the question-page tests: open a grid cell from the home, go to a page, read the saved row. */
abstract class PageTestBase {
    @Rule
    public AppHost host = new AppHost();
    QuestionBankActivity bank;
    private int cell;

    QuestionBankActivity open(int cell) {
        this.cell = cell;
        host.server.makeVip("13800138000", 30);
        return openCell(host.login("13800138000", "abc12345"), cell);
    }

    /** Taps a grid cell on the home screen and returns the bank it opens. */
    QuestionBankActivity openCell(Activity home, int cell) {
        RecyclerView rv = (RecyclerView) home.findViewById(R.id.recyclerview);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 1080, 4000);
        rv.findViewHolderForAdapterPosition(cell).itemView.performClick();
        host.settle();
        bank = host.current(QuestionBankActivity.class);
        return bank;
    }

    /** Pages on with "下一题" to page n and returns that page's fragment. */
    @SuppressWarnings("unchecked")
    <T extends Fragment> T page(int n, Class<T> cls) {
        ViewPager vp = (ViewPager) bank.findViewById(R.id.vp);
        while (vp.getCurrentItem() < n) {
            next();
        }
        Object f = vp.getAdapter().instantiateItem(vp, n);
        assertTrue("page " + n + " is " + f, cls.isInstance(f));
        return (T) f;
    }

    /** The answer sheet's 提交 with questions left unanswered: its prompt confirmed. */
    void submitUnfinished() {
        host.click(R.id.ll_answer_sheet);
        host.click(R.id.tv_comment);
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.bt_confirm).performClick();
        host.settle();
    }

    /** The bank's own "下一题": the page saves its answer (event 11) and the pager moves on. */
    void next() {
        ViewPager vp = (ViewPager) bank.findViewById(R.id.vp);
        int was = vp.getCurrentItem();
        View tvNext = ReflectionHelpers.getField(bank, "tvNext");
        tvNext.performClick();
        host.settle();
        frame();
        assertEquals(was + 1, vp.getCurrentItem());
    }

    void frame() {
        host.frame();
    }

    static void tap(Fragment f, int id) {
        View v = f.getView().findViewById(id);
        assertTrue("no view " + id, v != null && v.isShown());
        v.performClick();
    }

    void submit(Fragment f, int id) {
        tap(f, id);
        host.settle(500, 10000);
    }

    static void pick(Fragment f, int listId, int pos) {
        AbsListView lv = (AbsListView) f.getView().findViewById(listId);
        lv.performItemClick(lv.getChildAt(pos), pos, pos);
    }

    /** The shown views of a class on the page, in layout order. */
    static <V extends View> List<V> views(Fragment f, Class<V> cls) {
        return views(f.getView(), cls);
    }

    static <V extends View> List<V> views(View root, Class<V> cls) {
        List<V> out = new ArrayList<>();
        collect(root, cls, out);
        return out;
    }

    private static <V extends View> void collect(View v, Class<V> cls, List<V> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (cls.isInstance(v)) {
            out.add(cls.cast(v));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), cls, out);
            }
        }
    }

    /** A draw-lines option by its tag: left items 0..n-1, right items n and on. */
    static View lineEnd(Fragment f, int tag) {
        for (View v : views(f, View.class)) {
            if (Integer.valueOf(tag).equals(v.getTag()) && v.hasOnClickListeners()) {
                return v;
            }
        }
        throw new AssertionError("no option " + tag);
    }

    /** Taps the first shown text view that reads text and listens for taps (the word chips). */
    static void tapText(Fragment f, String text) {
        for (TextView t : views(f, TextView.class)) {
            if (t.getText().toString().equals(text) && t.hasOnClickListeners()) {
                t.performClick();
                return;
            }
        }
        throw new AssertionError("no chip " + text);
    }

    static void touch(View v) {
        MotionEvent e = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0);
        v.dispatchTouchEvent(e);
        e.setAction(MotionEvent.ACTION_UP);
        v.dispatchTouchEvent(e);
    }

    static String text(Fragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    /** The question_table row the page saved for this question in the cell's library. */
    TaskDetailsEntity saved(int questionId) {
        List<TaskDetailsEntity> rows = DataProvider.getInstance().getQuestionData(String.valueOf(JuniorEnum.getType4Position(cell)), "", "", "", false);
        if (rows != null) {
            for (TaskDetailsEntity t : rows) {
                if (t.ids.equals(String.valueOf(questionId))) {
                    return t;
                }
            }
        }
        throw new AssertionError("no saved row for " + questionId);
    }
}
