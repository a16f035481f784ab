/*
 * End-to-end Robolectric tests of the question-bank flows: practice from the home grid, answer
 * sheet and result screens, timed tests, listening and work tasks, package download and usage
 * upload. Screens are driven by tapping whatever visible text matches, in the top window or the
 * latest popup, with list rows clicked through their AdapterView. Outcomes are checked in three
 * places: rows read through DataProvider, the "config" SharedPreferences, and what host.server
 * recorded (submissions, collects, behaviour rows). Most practice tests share practise(), which
 * makes a VIP login, opens grid cell 2 and starts practising, so their question ids and counts
 * come from that cell. answerAll answers each page of a pager screen according to the page's
 * fragment type until the screen leaves.
 */
package com.zalrilio.testbank.question;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalrilio.testbank.AppHost;
import com.zalrilio.testbank.R;
import com.zalrilio.testbank.StartApp;
import com.zalrilio.testbank.question.activity.ListenEnhanceActivity;
import com.zalrilio.testbank.question.entity.QuestionBankModel;
import com.zalrilio.testbank.question.fragment.LineFragment;
import com.zalrilio.testbank.question.fragment.listen.ListenBlankFragment;
import com.zalrilio.testbank.question.fragment.listen.ListenSortFragment;
import com.zalrilio.testbank.question.activity.JuniorQuestionActivity;
import com.zalrilio.testbank.question.activity.TestActivity;
import com.zalrilio.testbank.question.activity.UpScoreActivity;
import com.zalrilio.testbank.question.activity.WorkActivity;
import com.zalrilio.testbank.question.base.BaseWebActivity;
import com.zalrilio.testbank.utils.FileUtils;
import com.zalrilio.testbank.utils.xutils.DownLoadXutils;
import com.zalrilio.testbank.data.DataProvider;
import com.zalrilio.testbank.entity.TaskDetailsEntity;
import com.zalrilio.testbank.question.activity.AnswerSheetActivity;
import com.zalrilio.testbank.question.activity.JuniorActivity;
import com.zalrilio.testbank.question.activity.QuestionBankActivity;
import com.zalrilio.testbank.question.activity.ResultActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class QuestionBankJobsTest {
    /**
     * The rule object every test uses for login, screens, input, settling and host.server.
     */
    @Rule public AppHost host = new AppHost();

    /**
     * Scrolls first because RecyclerView only returns a view holder for a position that is laid
     * out, so an off-screen cell such as 18 would give null; the extra settle lets the scroll
     * finish before the click.
     */
    private void tapCell(int position) {
        RecyclerView rv = host.current(JuniorActivity.class).findViewById(R.id.recyclerview);
        rv.scrollToPosition(position);
        host.settle(300, 3000);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        host.settle();
    }

    /** Clicks the view showing text (or the list row holding it), on the top screen or a popup. */
    private void tap(String text) {
        // The top window is searched first, and the popup is searched only when nothing matched
        // there and the popup is still showing, because the latest popup may already be dismissed.
        View v = find(host.current().getWindow().getDecorView(), text);
        PopupWindow pop = popup();
        if (v == null && pop != null && pop.isShowing()) {
            v = find(pop.getContentView().getRootView(), text);
        }
        // On failure the message lists every text on screen, so a missing label shows what was
        // there instead.
        assertTrue("no '" + text + "' in " + host.texts(), v != null);
        // Walks from the matched view up through its parents. The first view whose parent is an
        // AdapterView is clicked as that list's item, with its position and id, since list rows
        // handle clicks through the list. Otherwise the first clickable view is clicked, so a
        // label inside a clickable layout clicks the layout. If neither is found, nothing is
        // clicked.
        for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
            if (c.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) c.getParent();
                int pos = list.getPositionForView(c);
                list.performItemClick(c, pos, list.getItemIdAtPosition(pos));
                break;
            }
            if (c.isClickable()) {
                c.performClick();
                break;
            }
        }
        host.settle();
    }

    /**
     * Depth-first search in child order that returns the first visible TextView whose trimmed text
     * equals the given text. isShown also checks ancestors, so a hidden branch is skipped whole.
     */
    private static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE || !v.isShown()) {
            return null;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString().trim())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /**
     * This can be a popup that was already dismissed, so callers check isShowing before relying on
     * it.
     */
    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * The "config" file: tests read keys such as vip and questionBankType from it and preset
     * bookGrade, bookVolume and user_behavior_upload_time in it.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    /**
     * Returns null when the key is absent.
     */
    private String config(String key) {
        return prefs().getString(key, null);
    }

    /**
     * Extras are read as key/value pairs, so open(cls, "unit_id", "8") puts unit_id=8, and an odd
     * count fails with an index error on the missing value.
     */
    private <T extends Activity> T open(Class<T> cls, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        T a = host.start(intent);
        host.settle();
        return a;
    }

    private void submitFromSheet() {
        // Goes from the answer sheet to the result screen. If the sheet is still on top after 提交,
        // a confirmation popup was raised for unanswered questions, and 确定 accepts it; the last
        // call checks that ResultActivity is showing.
        host.click(R.id.ll_answer_sheet);
        host.current(AnswerSheetActivity.class);
        tap("提交");
        if (host.current() instanceof AnswerSheetActivity) {
            tap("确定");
        }
        host.current(ResultActivity.class);
    }

    /**
     * Reads the locally saved question rows for the task id, with the other filters left empty and
     * the flag false.
     */
    private List<TaskDetailsEntity> rows(String taskId) {
        return DataProvider.getInstance().getQuestionData(taskId, "", "", "", false);
    }

    /** VIP login, grid cell 2 (代词, libType 6: question 105 single choice, 106 correction), start. */
    private QuestionBankActivity practise() {
        // The account is made VIP before login; q1 shows that a non-VIP login stores vip "0" in
        // config.
        host.server.makeVip("13800138000", 30);
        host.login("13800138000", "abc12345");
        host.settle();
        tapCell(2);
        QuestionBankActivity q = host.current(QuestionBankActivity.class);
        host.click(R.id.bt_start_pratice);
        return q;
    }

    @Test
    public void q1_nonVipGetsTipsOnPaidCell() {
        host.login("13800138005", "abc12345");
        host.settle();
        assertEquals("0", config("vip"));
        tapCell(1);
        host.current(JuniorActivity.class);
        PopupWindow pop = popup();
        assertTrue(pop != null && pop.isShowing());
        host.back();
        assertFalse(pop.isShowing());
        tapCell(0);
        host.current(QuestionBankActivity.class);
    }

    @Test
    public void q2_practiseSavesAnswer() {
        // Cell 2 saves two local rows under "6". Tapping "my" and moving on stores the answer for
        // question 105 as Ⓑ and marks it right.
        QuestionBankActivity q = practise();
        assertEquals("upScore", config("questionBankType"));
        assertEquals(View.GONE, q.findViewById(R.id.fl_goal).getVisibility());
        assertEquals(2, rows("6").size());
        tap("my");
        tap("下一题");
        TaskDetailsEntity row = rows("6").get(0);
        assertEquals("105", row.ids);
        assertEquals("Ⓑ", row.user_answer);
        assertEquals("true", row.isRight);
        // The back key is sent to the practice screen as a down/up pair. Afterwards the screen
        // stays on top with a popup showing.
        q.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        q.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        host.settle();
        host.current(QuestionBankActivity.class);
        assertTrue(popup().isShowing());
    }

    @Test
    public void q3q4_answerSheetThenSubmitScored() throws Exception {
        practise();
        tap("my");
        tap("下一题");
        host.click(R.id.ll_answer_sheet);
        host.current(AnswerSheetActivity.class);
        assertTrue(host.texts().containsAll(Arrays.asList("1", "2", "提交")));
        tap("提交");
        tap("确定");
        host.current(ResultActivity.class);
        assertTrue(host.texts().contains("练习结果"));
        JSONObject sub = host.server.submissions().getJSONObject(0);
        assertEquals("6", sub.getString("dataId"));
        assertEquals(2, sub.getInt("total"));
        assertEquals(1, sub.getInt("right"));
    }

    @Test
    public void q6_collectThenCollectedList() throws Exception {
        practise();
        host.click(R.id.ll_collection);
        JSONObject collects = host.server.account("13800138000").getJSONObject("collects");
        assertTrue(collects.toString(), collects.has("105"));
        assertEquals("取消收藏", ((TextView) host.current().findViewById(R.id.tv_collection)).getText().toString());
    }

    @Test
    public void q6_collectedListOpens() throws Exception {
        practise();
        host.click(R.id.ll_collection);
        host.back();
        host.current(JuniorActivity.class);
        tapCell(18);
        QuestionBankActivity q = host.current(QuestionBankActivity.class);
        assertEquals("collect", q.getIntent().getStringExtra("type"));
        assertTrue(host.texts().toString(), host.texts().contains("取消收藏"));
    }

    @Test
    public void q5_reviewErrorsAllAndOne() {
        practise();
        tap("me");
        tap("下一题");
        submitFromSheet();
        host.click(R.id.tv_result_left);
        assertEquals("errors_analysis", host.current(QuestionBankActivity.class).getIntent().getStringExtra("enter"));
        host.back();
        host.click(R.id.tv_result_right);
        assertEquals("all_analysis", host.current(QuestionBankActivity.class).getIntent().getStringExtra("enter"));
        host.back();
        RecyclerView grid = host.current(ResultActivity.class).findViewById(R.id.recyclerView);
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        host.settle();
        assertEquals("look_answer", host.current(QuestionBankActivity.class).getIntent().getStringExtra("enter"));
    }

    @Test
    public void q7_recommendationsAndReport() throws Exception {
        host.login("13800138000", "abc12345");
        host.settle();
        open(QuestionBankActivity.class, "from", "question_bank", "type", "upScore", "unit_id", "7");
        submitFromSheet();
        assertEquals("7", host.server.submissions().getJSONObject(0).getString("dataId"));
        host.click(R.id.rl_analysis_report);
        assertTrue(host.current(BaseWebActivity.class).getIntent().getStringExtra("url").contains("/api/page/report?id=1"));
        host.back();
        host.click(R.id.rl_recom);
        assertEquals("recom_data", host.current(QuestionBankActivity.class).getIntent().getStringExtra("enter"));
    }

    @Test
    public void q8_upScoreScreen() {
        host.login("13800138000", "abc12345");
        host.settle();
        UpScoreActivity a = open(UpScoreActivity.class, "unit_id", "8");
        String clock = ((TextView) a.findViewById(R.id.text_time)).getText().toString();
        host.click(R.id.bt_pratice);
        assertEquals(View.GONE, a.findViewById(R.id.ll_goal).getVisibility());
        assertFalse(popup().isShowing());
        assertFalse(clock.equals(((TextView) a.findViewById(R.id.text_time)).getText().toString()));
        assertTrue(rows("8").size() > 1);
    }

    @Test
    public void q9_afterClassTestSubmits() throws Exception {
        host.login("13800138000", "abc12345");
        host.settle();
        open(TestActivity.class, "testId", "t9", "unit_id", "9", "type", "test", "ids", "105,101");
        tap("my");
        tap("下一题");
        assertEquals("Ⓑ", rows("t9").get(0).user_answer);
        open(JuniorQuestionActivity.class, "testId", "j9", "unit_id", "6", "type", "test");
        host.click(R.id.bt_start_pratice);
        assertEquals(View.GONE, host.current().findViewById(R.id.ll_goal).getVisibility());
        host.click(R.id.rl_collection);
        assertTrue(host.server.account("13800138000").getJSONObject("collects").has("105"));
    }

    /**
     * Logs in and opens a test with questions 137, 116 and 103 under the given testId, so tests
     * that use different ids keep separate local rows.
     */
    private void openTest(String testId) {
        host.login("13800138000", "abc12345");
        host.settle();
        open(TestActivity.class, "testId", testId, "unit_id", "9", "type", "test", "ids", "137,116,103");
    }

    /** TestActivity's 上一题 / 下一题; a frame is drawn so the pager's scroll completes, as on a screen. */
    private void move(String button) {
        tap(button);
        host.frame();
    }

    /**
     * Reads the private percent field of the result screen's wave view by reflection; the expected
     * values are set by the answers each test gives.
     */
    private int resultPercent() {
        return (int) org.robolectric.util.ReflectionHelpers.getField(host.current(ResultActivity.class).findViewById(R.id.waveLoading), "percent");
    }

    /** Every question answered with 下一题: the sheet page's 提交 hands the test in. */
    @Test
    public void q9_testSheetPageSubmitsFinishedTest() {
        // Three answers, each followed by 下一题, end on the sheet page, where a single tap on 提交
        // hands the test in without any prompt.
        openTest("t-all");
        for (String word : new String[]{"Where", "are", "an"}) {
            tap(word);
            move("下一题");
        }
        tap("提交");
        assertEquals(66, resultPercent());
    }

    /** 103 skipped: 提交 asks, 取消; back to 103, answer it, and 提交 on the sheet page hands the test in. */
    @Test
    public void rules_testSheetPageSubmitsAfterCancelledPrompt() {
        // The second 下一题 with nothing chosen leaves 103 unanswered, so 提交 prompts and 取消 keeps the
        // test open. Going back one page to answer 103 means the later 提交 goes through.
        openTest("t-skip");
        tap("Where");
        move("下一题");
        tap("are");
        move("下一题");
        move("下一题");
        tap("提交");
        tap("取消");
        move("上一题");
        tap("an");
        move("下一题");
        tap("提交");
        assertEquals(66, resultPercent());
    }

    /** Answers each page a listening/task screen shows (option `choice`, first slots) until it leaves; the pages shown. */
    private List<Integer> answerAll(Activity a, int choice) {
        // Loops until the screen is no longer on top. The cap of ten pages stops an endless loop
        // if a page never advances, and instantiateItem returns the fragment already shown for the
        // current item.
        ViewPager vp = a.findViewById(R.id.no_scroll_viewpager);
        List<Integer> shown = new ArrayList<>();
        while (host.current() == a) {
            assertTrue(shown.size() < 10);
            shown.add(vp.getCurrentItem());
            Fragment f = (Fragment) vp.getAdapter().instantiateItem(vp, vp.getCurrentItem());
            View v = f.getView();
            if (f instanceof LineFragment) {
                // Line pages get their tagged options clicked in this fixed order, then tv_comment
                // is clicked twice; these pages skip tv_commit and tv_next.
                for (int tag : new int[]{0, 4, 1, 5, 2, 3}) {
                    tagged(v, tag).performClick();
                }
                v.findViewById(R.id.tv_comment).performClick();
                v.findViewById(R.id.tv_comment).performClick();
            } else {
                if (f instanceof ListenSortFragment) {
                    // Sort pages fill slots 0 to 2, each time taking the option at that position
                    // from option_grid_view and then from grid_option_tab.
                    for (int slot = 0; slot < 3; slot++) {
                        pick(v, R.id.option_grid_view, slot);
                        pick(v, R.id.grid_option_tab, slot);
                    }
                } else if (f instanceof ListenBlankFragment) {
                    ((TextView) views(v, EditText.class).get(0)).setText("ten");
                } else {
                    // Choice pages use list_view when it is shown and grid_view otherwise, and
                    // take the option at `choice`.
                    pick(v, v.findViewById(R.id.list_view).isShown() ? R.id.list_view : R.id.grid_view, choice);
                }
                // Every non-line page commits before it goes to the next page.
                v.findViewById(R.id.tv_commit).performClick();
                v.findViewById(R.id.tv_next).performClick();
            }
            host.settle();
        }
        return shown;
    }

    /**
     * getChildAt counts only the list's laid-out children, so pos must be on screen; the position
     * is also passed as the item id.
     */
    private static void pick(View page, int listId, int pos) {
        AdapterView<?> lv = page.findViewById(listId);
        lv.performItemClick(lv.getChildAt(pos), pos, pos);
    }

    /**
     * Returns the first visible view, in pre-order, whose tag is the Integer tag and that has a
     * click listener; otherwise it throws AssertionError, which fails the test.
     */
    private static View tagged(View v, int tag) {
        for (View c : views(v, View.class)) {
            if (Integer.valueOf(tag).equals(c.getTag()) && c.hasOnClickListeners()) {
                return c;
            }
        }
        throw new AssertionError("no option " + tag);
    }

    /**
     * Pre-order collection of visible views of the class. Each view checks only its own
     * visibility, and a view that is not VISIBLE drops its whole subtree.
     */
    private static <V extends View> List<V> views(View v, Class<V> cls) {
        List<V> out = new ArrayList<>();
        if (v.getVisibility() == View.VISIBLE) {
            if (cls.isInstance(v)) {
                out.add(cls.cast(v));
            }
            for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(views(((ViewGroup) v).getChildAt(i), cls));
            }
        }
        return out;
    }

    /**
     * Reads the locally saved task rows for the task id through the by-part query, with empty
     * filters and flag false.
     */
    private List<TaskDetailsEntity> taskRows(String taskId) {
        return DataProvider.getInstance().getTaskDetailsDataByPart(taskId, "", "", "", false);
    }

    @Test
    public void q10_listenEnhanceToResultAndRedo() {
        host.login("13800138000", "abc12345");
        host.settle();
        ListenEnhanceActivity l = open(ListenEnhanceActivity.class, "taskId", "10", "from", "study", "type", "1");
        assertTrue(host.texts().toString(), host.texts().contains("apple"));
        assertEquals(Arrays.asList(0, 1, 2, 3, 4, 5), answerAll(l, 0));
        assertEquals(50, resultPercent());
        List<TaskDetailsEntity> rows = taskRows("10");
        assertEquals(6, rows.size());
        assertEquals("102", rows.get(0).ids);
        assertEquals("Ⓐ", rows.get(0).user_answer);
        assertEquals("true", rows.get(0).isRight);
        host.click(R.id.tv_result_left);
        ListenEnhanceActivity redo = host.current(ListenEnhanceActivity.class);
        assertEquals("reform_errors", redo.getIntent().getStringExtra("enter"));
        assertEquals(Arrays.asList(1, 3, 5), answerAll(redo, 2));
        host.current(ResultActivity.class);
        assertEquals("true", taskRows("10").get(5).isRight);
    }

    @Test
    public void q11_workTaskToResultAndRedo() {
        host.login("13800138000", "abc12345");
        host.settle();
        ListenEnhanceActivity l = open(ListenEnhanceActivity.class, "taskId", "10", "from", "study", "type", "1");
        ArrayList<QuestionBankModel> single = new ArrayList<>();
        for (QuestionBankModel m : org.robolectric.util.ReflectionHelpers.<List<QuestionBankModel>>getField(l, "data")) {
            if (m.type == 1) {
                single.add(m);
            }
        }
        l.finish();
        host.settle();
        Intent work = new Intent(RuntimeEnvironment.getApplication(), WorkActivity.class);
        work.putExtra("from", "task");
        work.putExtra("taskId", "11");
        work.putExtra("unit", "0");
        work.putExtra("part", "");  // pages save under each question's own part; the server's questions have ""
        work.putExtra("type", "1");
        work.putExtra("data", single);
        WorkActivity w = host.start(work);
        host.settle();
        answerAll(w, 0);
        host.current(ResultActivity.class);
        // Rows are read with unit "0", type "1" and flag true, which matches the extras given to
        // the work screen.
        List<TaskDetailsEntity> rows = DataProvider.getInstance().getTaskDetailsDataByPart("11", "0", "", "1", true);
        assertEquals(2, rows.size());
        assertEquals("true", rows.get(0).isRight);
        assertEquals("false", rows.get(1).isRight);
        host.click(R.id.tv_result_left);
        WorkActivity redo = host.current(WorkActivity.class);
        assertEquals("reform_errors", redo.getIntent().getStringExtra("enter"));
        // Only question 1 was wrong, so the redo receives error_number [1] and shows only that
        // page.
        assertEquals(Arrays.asList(1), redo.getIntent().getIntegerArrayListExtra("error_number"));
        assertEquals(Arrays.asList(1), answerAll(redo, 2));
        host.current(ResultActivity.class);
        assertEquals("true", DataProvider.getInstance().getTaskDetailsDataByPart("11", "0", "", "1", true).get(1).isRight);
    }

    /** The package's signature file, then the package, as FileUtils.doDownLoad asks for them. */
    @Test
    public void q12_downloadUnpacksSignedPackage() throws Exception {
        host.login("13800138000", "abc12345");
        host.settle();
        // Grade 4 and volume 1 are stored before the download. The handler records each message's
        // what code, so the test can check the order of results.
        prefs().edit().putString("bookGrade", "4").putString("bookVolume", "1").commit();
        final List<Integer> what = new ArrayList<>();
        Handler h = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message m) {
                what.add(m.what);
            }
        };
        Activity home = host.current();
        // Registers block counts for the external files dir, so StatFs queries on that path return
        // values.
        org.robolectric.shadows.ShadowStatFs.registerStats(home.getExternalFilesDir(null), 100000, 50000, 50000);
        String dir = FileUtils.createSDCardResouseDir(home);
        FileUtils.doDownLoad(home, h, "unit2", 0, false);
        host.settle();
        // The failure message lists the folder, the codes received and the latest toast. The unit2
        // package is unpacked into unit2/info.txt, and the handler gets 0.
        assertTrue(Arrays.toString(new File(dir).list()) + what + org.robolectric.shadows.ShadowToast.getTextOfLatestToast(), new File(dir, "unit2/info.txt").exists());
        assertEquals(Arrays.asList(0), what);
        // A unit3.txt holding the test's own content is placed in the folder first. With it, the
        // download sends 8 and leaves no unit3 folder.
        try (FileWriter w = new FileWriter(new File(dir, "unit3.txt"))) {
            w.write("0123abcd");
        }
        DownLoadXutils.downLoad(home, StartApp.BASE_RESOURCE_URL + "down/41/unit3.zip", dir + "/unit3.zip", prefs(), "4", "1", 0, h, false, "unit3");
        host.settle();
        assertEquals(Arrays.asList(0, 8), what);
        assertFalse(new File(dir, "unit3").exists());
    }

    @Test
    public void q13_usageRowsSentFromHome() {
        // Setting the last upload time three days back before login makes the home screen send the
        // saved usage rows, after which none remain locally.
        prefs().edit().putString("user_behavior_upload_time", "" + (System.currentTimeMillis() - 3 * 24 * 3600 * 1000L)).commit();
        host.login("13800138000", "abc12345");
        host.settle();
        assertTrue(host.server.behaviorRows().length() > 0);
        assertEquals(0, DataProvider.getInstance().getUserBehaviorCount());
    }

    /** 106 left blank: its cell is unanswered, 提交 asks first, and it is sent as unanswered (res 2). */
    @Test
    public void rules_unansweredCellAskedThenSentUnanswered() throws Exception {
        practise();
        tap("my");
        tap("下一题");
        host.click(R.id.ll_answer_sheet);
        // resultModels is read by reflection: 105 has isAnswer "true" and the blank 106 has "0".
        List<?> cells = org.robolectric.util.ReflectionHelpers.getField(host.current(AnswerSheetActivity.class), "resultModels");
        assertEquals(2, cells.size());
        assertEquals("true", org.robolectric.util.ReflectionHelpers.getField(cells.get(0), "isAnswer"));
        assertEquals("0", org.robolectric.util.ReflectionHelpers.getField(cells.get(1), "isAnswer"));
        tap("提交");
        assertTrue(popup().isShowing());
        assertTrue(find(popup().getContentView().getRootView(), "您有题目未完成，确认提交？") != null);
        tap("确定");
        // With one of two answered the result is 50. 105 is sent with res 0 and 106 with res 2.
        assertEquals(50, resultPercent());
        org.json.JSONArray status = host.server.submissions().getJSONObject(0).getJSONArray("status");
        assertEquals("105", status.getJSONObject(0).getString("id"));
        assertEquals(0, status.getJSONObject(0).getInt("res"));
        assertEquals("106", status.getJSONObject(1).getString("id"));
        assertEquals(2, status.getJSONObject(1).getInt("res"));
    }

    @Test
    public void rules_testWithUnansweredQuestionRefused() throws Exception {
        host.login("13800138000", "abc12345");
        host.settle();
        open(QuestionBankActivity.class, "from", "question_bank", "type", "test", "testId", "t13", "unit_id", "9", "ids", "105,101");
        tap("my");
        tap("下一题");
        host.click(R.id.ll_answer_sheet);
        tap("提交");
        assertEquals("请先完成测验再提交！", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        host.current(AnswerSheetActivity.class);
        assertEquals(0, host.server.submissions().length());
    }

    @Test
    public void rules_wrongAnswerSentAsWrong() throws Exception {
        practise();
        tap("me");
        tap("下一题");
        submitFromSheet();
        assertEquals(1, host.server.submissions().getJSONObject(0).getJSONArray("status").getJSONObject(0).getInt("res"));
        assertEquals(0, resultPercent());
    }

    @Test
    public void rules_usageKeptUntilDue() {
        host.login("13800138000", "abc12345");
        host.settle();
        assertEquals(0, host.server.behaviorRows().length());
        assertTrue(DataProvider.getInstance().getUserBehaviorCount() > 0);
    }
}
