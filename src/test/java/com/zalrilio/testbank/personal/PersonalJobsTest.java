/*
 * Robolectric tests for the personal centre and the screens reached from it (profile editing,
 * class joining, account security, upgrade, VIP purchase and activation, feedback, cache clearing,
 * points ranking, web pages and session loss), driven through the AppHost rule and its fake
 * server. Most tests sign in and open the centre through centre(), then click and type their way
 * through a flow and assert on the current activity, the latest popup or toast, the server's
 * records and the "config" preferences returned by prefs(). Gallery picks are simulated by
 * registering a stub content provider and calling onActivityResult by reflection with a Uri that
 * carries the file path. Web-page features are reached through the JavaScript object registered on
 * the page's WebView under "android", whose methods are invoked by reflection. Tests that set
 * static hooks clear them in finally blocks.
 */
package com.zalrilio.testbank.personal;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.amap.api.location.AMapLocationClient;
import com.zalrilio.testbank.AppHost;
import com.zalrilio.testbank.R;
import com.zalrilio.testbank.login.activity.PasswordLoginActivity;
import com.zalrilio.testbank.main.activity.PersonnalActivity;
import com.zalrilio.testbank.personal.activity.*;
import com.zalrilio.testbank.personal.entity.ClassEntity;
import com.zalrilio.testbank.question.base.BaseWebActivity;
import com.zalrilio.testbank.third.umeng.ExitLoginActivity;
import com.zalrilio.testbank.utils.FileUtils;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PersonalJobsTest {
    @Rule public AppHost host = new AppHost();

    private static final String ME = "13800138000";
    private static final String PWD = "abc12345";

    // ---------------------------------------------------------------- shared steps

    private PersonnalActivity centre(String mobile) {
        // Signs in, then taps rl_cancel on the landing screen to reach the personal centre and
        // returns that activity.
        host.login(mobile, PWD);
        host.click(R.id.rl_cancel);
        return host.current(PersonnalActivity.class);
    }

    private Map<String, ?> prefs() {
        // A snapshot of every "config" entry with its stored type kept, which is why some asserts
        // compare with Boolean true and others with strings.
        return RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).getAll();
    }

    private static View popup() {
        // An earlier, dismissed popup can still be the latest one, so the isShowing check matters
        // as much as the null check.
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("no popup", p);
        assertTrue("popup not showing", p.isShowing());
        return p.getContentView();
    }

    private void clickIn(View root, int id) {
        // Clicks inside the given root, usually popup content, rather than the current activity's
        // window, then settles so the click's effects finish.
        root.findViewById(id).performClick();
        host.settle();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** What the system gallery hands back: a content Uri whose DATA column is the picked file. */
    public static class Gallery extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(projection);
            // Filling all columns rather than a single named one keeps the stub independent of the
            // projection the app passes.
            Object[] row = new Object[projection.length];
            for (int i = 0; i < row.length; i++) {
                row[i] = uri.getPath();
            }
            c.addRow(row);
            return c;
        }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        /**
         * Write operations are not needed by the tests and do nothing.
         */
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private void pickFromGallery(File image) {
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        result(101, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery" + image.getAbsolutePath())));
    }

    private void result(int request, int code, Intent data) {
        // onActivityResult is protected, so it is invoked by reflection through Activity.class on
        // the current activity; settling afterwards lets the work the result starts finish.
        ReflectionHelpers.callInstanceMethod(Activity.class, host.current(), "onActivityResult",
                ClassParameter.from(int.class, request), ClassParameter.from(int.class, code),
                ClassParameter.from(Intent.class, data));
        host.settle();
    }

    /**
     * Writes a size-by-size solid-colour JPEG at quality 90 into the app cache; try-with-resources
     * closes the stream before the file is handed to the app.
     */
    private static File image(String name, int size) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    /**
     * Drags vertically from near the view's centre: ten evenly spaced moves 10 ms apart, then a
     * release at 120 ms. Negative dy drags upward; with dy = -300 the third move is 90 px above
     * the start.
     */
    private static void drag(View v, float dy) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f + 1, y = v.getHeight() / 2f + 1;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    private static Object bridge(Activity a) {
        WebView w = (WebView) a.findViewById(R.id.webview);
        // The page's bridge object is whatever the WebView registered under the name "android".
        return shadowOf(w).getJavascriptInterface("android");
    }

    private static void call(Object bridge, String name, String... args) throws Exception {
        // Looks up a public method taking exactly as many String parameters as there are
        // arguments, so a call with none resolves a no-argument method such as ToCodeWeb.
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, String.class);
        Method m = bridge.getClass().getMethod(name, types);
        // setAccessible lets the invoke succeed even when the bridge's own class is not public.
        m.setAccessible(true);
        m.invoke(bridge, (Object[]) args);
    }

    private static String lastUrl(Activity a) {
        return shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    // ---------------------------------------------------------------- P1

    @Test
    public void p1PersonalCentreShowsProfileAndVip() {
        // The account gets thirty days of VIP first, so the centre must show the nickname and the
        // expiry label followed by the vipEndTime saved in preferences, and hide the set-password
        // reminder because this account has a password.
        host.server.makeVip(ME, 30);
        centre(ME);
        assertTrue(host.texts().toString(), host.texts().contains("小明"));
        assertTrue(host.texts().contains("有效期至" + prefs().get("vipEndTime")));
        assertEquals(View.GONE, host.current().findViewById(R.id.iv_set_pwd_notify).getVisibility());
    }

    @Test
    public void p1CentreAndProfileOpenWithoutStoredSex() {
        host.login(ME, PWD);
        // Removing "sex" after login leaves the profile with no stored value; opening it must
        // still work and show the default sex label.
        RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).edit().remove("sex").commit();
        host.click(R.id.rl_cancel);
        host.current(PersonnalActivity.class);
        host.click(R.id.rl_account);
        assertEquals("男", text(host.current(PersonalDataActivity.class).getWindow().getDecorView(), R.id.tv_sex_info));
    }

    @Test
    public void p1PasswordReminderForAccountWithoutPassword() {
        // Signs in by SMS code as 13800138001, an account without a password; the welcome screen
        // is tapped through only when it is the first screen.
        host.launch();
        host.settle();
        if (host.current() instanceof com.zalrilio.testbank.login.activity.WelcomeActivity) {
            host.click(R.id.btn_login);
        }
        host.click(R.id.tv_code_login);
        host.type(R.id.et_user, "13800138001");
        host.click(R.id.bt_code);
        host.type(R.id.et_passwd, host.server.lastSmsCode("13800138001"));
        host.click(R.id.login_rigest_tv);
        host.click(R.id.rl_cancel);
        host.current(PersonnalActivity.class);
        // The reminder icon must show, and two popups follow in turn: cancelling the first leads
        // to the second, whose confirm saves isSetPassWordAlert as Boolean true.
        assertEquals(View.VISIBLE, host.current().findViewById(R.id.iv_set_pwd_notify).getVisibility());
        clickIn(popup(), R.id.bt_cancel);
        clickIn(popup(), R.id.bt_confirm);
        assertEquals(true, prefs().get("isSetPassWordAlert"));
    }

    // ---------------------------------------------------------------- P2 P3 P4 P5

    @Test
    public void p2EditNickname() throws Exception {
        centre(ME);
        host.click(R.id.rl_account);
        host.click(R.id.ll_name);
        // A nickname with a space and CJK characters checks that the value reaches the profile
        // label, the server and the userName preference unchanged.
        host.type(R.id.et_group, "Tom 小明");
        host.click(R.id.bt_apply);
        host.current(PersonalDataActivity.class);
        assertEquals("Tom 小明", text(host.current().getWindow().getDecorView(), R.id.tv_nickname));
        assertEquals("Tom 小明", host.server.account(ME).getString("nickname"));
        assertEquals("Tom 小明", prefs().get("userName"));
    }

    @Test
    public void p3ChangeSexWithWheel() throws Exception {
        centre(ME);
        host.click(R.id.rl_account);
        host.click(R.id.ll_sex);
        // Dragging the wheel up by 300 px moves the choice to the other sex; confirming must store
        // code "2" on the server and in preferences and show the matching label.
        drag(host.current().findViewById(R.id.wheelview), -300);
        host.click(R.id.tv_sex_confirm);
        assertEquals("女", text(host.current().getWindow().getDecorView(), R.id.tv_sex_info));
        assertEquals("2", host.server.account(ME).getString("sex"));
        assertEquals("2", prefs().get("sex"));
    }

    @Test
    public void p4ChangeHeadImage() throws Exception {
        centre(ME);
        host.click(R.id.rl_account);
        host.click(R.id.ll_head);
        host.click(R.id.btn_image);
        // The 400 px image passes through the crop screen and the preview screen, each confirmed
        // with btn_right_ope, before returning to the profile.
        pickFromGallery(image("photo.jpg", 400));
        host.current(ModifyHeadImgActivity.class);
        host.click(R.id.btn_right_ope);
        host.current(ShowImageActivity.class);
        host.click(R.id.btn_right_ope);
        host.current(PersonalDataActivity.class);
        String path = (String) prefs().get("avatarLocal");
        // The saved avatar must be a local file named head.jpg that exists, and the server must
        // hold a non-empty avatar value.
        assertTrue(path, path.endsWith("head.jpg") && new File(path).exists());
        assertFalse(host.server.account(ME).getString("avatar").isEmpty());
    }

    @Test
    public void p5ChangeSchoolFromLocation() throws Exception {
        // Sets a fixed device location on the location client for school lookup; cleared in
        // finally even when the test fails.
        AMapLocationClient.setDeviceLocation("陕西省", "西安市", "雁塔区");
        try {
            centre(ME);
            host.click(R.id.rl_account);
            host.click(R.id.ll_school);
            host.current(ModifyInformationActivity.class);
            host.click(R.id.et_school);
            host.current(ChooseSchoolActivity.class);
            android.support.v7.widget.RecyclerView rv = (android.support.v7.widget.RecyclerView) host.current().findViewById(R.id.recyclerView);
            // A RecyclerView in this environment has no size and no child rows until measured and
            // laid out; without this getChildAt(0) would return null.
            rv.measure(0, 0);
            rv.layout(0, 0, 1080, 1920);
            rv.getChildAt(0).performClick();
            host.click(R.id.bt_sure);
            host.click(R.id.bt_complate);
            host.current(PersonalDataActivity.class);
            JSONObject a = host.server.account(ME);
            // The school preference must equal whatever school name the server recorded, and
            // finishing the form marks the profile complete with "1".
            assertEquals(a.getString("schoolName"), prefs().get("school"));
            assertEquals("1", prefs().get("is_perfrect"));
        } finally {
            AMapLocationClient.setDeviceLocation(null, null, null);
        }
    }

    // ---------------------------------------------------------------- P6

    @Test
    public void p6JoinClass() throws Exception {
        // SelectClassActivity is started directly with one class entity in "items", so row 0 is
        // that class with id "3".
        host.login("13800138005", PWD);
        ClassEntity c = new ClassEntity();
        c.setId("3");
        c.setClassName("五年级三班");
        c.setGradeCode("5");
        c.setClassCode("3");
        c.setTextVolume("2");
        c.setSchoolName("西安高新第一小学");
        ArrayList<ClassEntity> items = new ArrayList<>();
        items.add(c);
        host.start(new Intent(RuntimeEnvironment.getApplication(), SelectClassActivity.class).putParcelableArrayListExtra("items", items));
        host.settle();
        ListView list = (ListView) host.current().findViewById(R.id.lv_class);
        // performItemClick is given a row view built by the adapter so the item listener receives
        // a real view.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        host.settle();
        // Joining must add "3" to the server's class list and save the class id and name under the
        // first-class preference keys.
        assertEquals("3", host.server.account("13800138005").getJSONArray("classes").getString(0));
        assertEquals("3", prefs().get("classIdOne"));
        assertEquals("五年级三班", prefs().get("classnameOne"));
    }

    // ---------------------------------------------------------------- P7

    @Test
    public void p7ChangePassword() throws Exception {
        centre(ME);
        // Password change needs the SMS code and the new password typed twice; success signs the
        // user out to password login with the server holding the new password.
        host.click(R.id.rl_set_pwd);
        host.click(R.id.ll_set_pwd);
        host.click(R.id.bt_code);
        host.type(R.id.et_code, host.server.lastSmsCode(ME));
        host.type(R.id.et_pswd, "xyz98765");
        host.type(R.id.et_pswd_cofim, "xyz98765");
        host.click(R.id.bt_submit);
        host.current(PasswordLoginActivity.class);
        assertEquals("xyz98765", host.server.account(ME).getString("password"));
    }

    @Test
    public void p7ChangePhone() throws Exception {
        centre(ME);
        host.click(R.id.rl_set_pwd);
        host.click(R.id.ll_change_phone);
        // This submit is on the intermediate screen that leads to ModifyPhoneActivity; the second
        // submit, after the code, asks for confirmation in a popup.
        host.click(R.id.bt_submit);
        host.current(ModifyPhoneActivity.class);
        host.type(R.id.et_account, "13900139000");
        host.click(R.id.bt_code);
        host.type(R.id.et_code, host.server.lastSmsCode("13900139000"));
        host.click(R.id.bt_submit);
        clickIn(popup(), R.id.bt_confirm);
        assertEquals("13900139000", prefs().get("mobile"));
        assertNotNull(host.server.account("13900139000"));
    }

    @Test
    public void p7LogOut() {
        centre(ME);
        host.click(R.id.rl_set_pwd);
        host.click(R.id.btn_quit);
        clickIn(popup(), R.id.bt_confirm);
        host.current(PasswordLoginActivity.class);
        // Logging out sets loginPassword and is_perfrect to empty strings instead of removing
        // them, so the asserts compare with "" rather than null.
        assertEquals("", prefs().get("loginPassword"));
        assertEquals("", prefs().get("is_perfrect"));
    }

    // ---------------------------------------------------------------- P8

    @Test
    public void p8NewVersionDownloadsAndRefusesForeignApk() {
        centre(ME);
        // The upgrade flag makes the version row show the update prompt; confirming starts a
        // download that ends with the failure toast.
        host.server.setUpgrade("2");
        host.click(R.id.rl_version_update);
        View pop = popup();
        assertEquals("检测到新版本,是否需要更新", text(pop, R.id.tv_word_second));
        clickIn(pop, R.id.bt_confirm);
        host.settle(3000, 30000);
        assertFalse(host.services.isEmpty());
        assertEquals("下载失败", toast());
        // The shadow application's queue of started services must be empty at this point.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() == null);
    }

    // ---------------------------------------------------------------- P9 P10 P11 P12

    @Test
    public void p9BuyVipOnWebPageUnpaid() throws Exception {
        centre("13800138005");
        host.click(R.id.ll_vip);
        Activity web = host.current(BuyVipWebViewActivity.class);
        assertTrue(lastUrl(web), lastUrl(web).contains("pay/index"));
        // Calls the page's Pay method with three "1" arguments; without the payment test hook this
        // yields the cancel toast, an order with status "0", and no VIP, with optString's "0"
        // default covering an absent key.
        call(bridge(web), "Pay", "1", "1", "1");
        host.settle();
        assertEquals("支付取消", toast());
        assertEquals("0", host.server.orders().getJSONObject(0).getString("status"));
        assertEquals("0", host.server.account("13800138005").optString("vip", "0"));
    }

    @Test
    public void p9p11PaidAlipayOrderMakesVipAndShowsInRecords() throws Exception {
        centre("13800138005");
        host.click(R.id.ll_vip);
        Activity web = host.current(BuyVipWebViewActivity.class);
        // The test hook makes the payment succeed; it is cleared in finally even if the call
        // throws.
        PayTask.setPayForTest(true);
        try {
            call(bridge(web), "Pay", "1", "1", "1");
            host.settle();
        } finally {
            PayTask.setPayForTest(false);
        }
        // A paid order turns status to "1" and the account into VIP, and the purchase records
        // screen must list an Alipay entry.
        assertEquals("1", host.server.orders().getJSONObject(0).getString("status"));
        assertEquals("1", host.server.account("13800138005").getString("vip"));
        host.click(R.id.tv_buy_record);
        host.current(BuyRecordActivity.class);
        assertTrue(host.texts().toString(), host.texts().contains("支付宝支付"));
    }

    @Test
    public void p10BuyVipNativeUnpaid() throws Exception {
        host.login("13800138005", PWD);
        host.start(new Intent(RuntimeEnvironment.getApplication(), BuyVipActivity.class));
        host.settle();
        // With WeChat absent the not-installed toast appears, yet exactly one order must already
        // exist with status "0" and the preferences still show no VIP.
        host.click(R.id.tv_open_vip);
        assertEquals("未安装微信或微信版本过低", toast());
        assertEquals(1, host.server.orders().length());
        assertEquals("0", host.server.orders().getJSONObject(0).getString("status"));
        assertEquals("0", prefs().get("vip"));
    }

    @Test
    public void p12RedeemActivationCode() throws Exception {
        // A thirty-day code is issued before login; the page's ToCodeWeb method opens the
        // activation screen, and redeeming must show the success popup and set VIP on the server
        // and in preferences.
        String code = host.server.issueActivationCode(30);
        centre("13800138005");
        host.click(R.id.ll_vip);
        call(bridge(host.current()), "ToCodeWeb");
        host.settle();
        host.current(ActivationCodeActivity.class);
        host.type(R.id.et_input, code);
        host.click(R.id.bt_confirm);
        View pop = popup();
        assertEquals("激活成功", text(pop, R.id.tv_word_second));
        assertEquals("1", host.server.account("13800138005").getString("vip"));
        assertEquals("1", prefs().get("vip"));
    }

    // ---------------------------------------------------------------- P13 P14 P15

    @Test
    public void p13FeedbackWithImagesOnly() throws Exception {
        host.login(ME, PWD);
        host.start(new Intent(RuntimeEnvironment.getApplication(), FeedbackActivity.class));
        // Three picks: two into the first slot and one into the third, so the second pick replaces
        // the first and the server records two files with an empty title.
        host.click(R.id.img_feedback1);
        host.click(R.id.btn_image);
        pickFromGallery(image("a.jpg", 64));
        host.click(R.id.img_feedback1);
        host.click(R.id.btn_image);
        pickFromGallery(image("b.jpg", 64));
        host.click(R.id.img_feedback3);
        host.click(R.id.btn_image);
        pickFromGallery(image("c.jpg", 64));
        host.click(R.id.bt_submit);
        assertEquals("感谢您的建议，我们会尽快处理", toast());
        JSONObject f = host.server.feedback().getJSONObject(0);
        assertEquals("", f.getString("title"));
        assertEquals(2, f.getJSONArray("files").length());
    }

    @Test
    public void p14ClearCache() throws Exception {
        host.login(ME, PWD);
        // Puts a 4096-byte file in subdirectory "31" of the app's resource directory so the cache
        // list has something to clear.
        File unit = new File(FileUtils.createSDCardResouseDir(), "31");
        unit.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(unit, "a.mp3"))) {
            out.write(new byte[4096]);
        }
        host.start(new Intent(RuntimeEnvironment.getApplication(), ClearCacheActivity.class));
        host.settle();
        ListView list = (ListView) host.current().findViewById(R.id.lv_cache);
        // The list must have two rows; selecting row 0 and confirming must delete the whole
        // subdirectory.
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        host.click(R.id.bt_submit);
        clickIn(popup(), R.id.bt_confirm);
        assertFalse(unit.exists());
    }

    @Test
    public void p15PointsRankingPullToRefresh() {
        host.login(ME, PWD);
        host.start(new Intent(RuntimeEnvironment.getApplication(), PointsRankingActivity.class));
        host.settle();
        View lv = host.current().findViewById(R.id.lv_task);
        ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) lv).getRefreshableView();
        // The first page has 11 rows and the user's score is saved as "320".
        assertEquals(11, list.getAdapter().getCount());
        assertEquals("320", prefs().get("score"));
        // Scrolling to the last row first lets the upward drag count as a pull from the list's
        // end, which loads the next page: 11 rows become 15.
        list.setSelection(list.getAdapter().getCount() - 1);
        host.settle();
        drag(lv, -400);
        host.settle();
        assertEquals(15, list.getAdapter().getCount());
        list.setSelection(list.getAdapter().getCount() - 1);
        host.settle();
        drag(lv, -400);
        host.settle();
        // A second pull from the end finds nothing more, shows the no-more-data toast and leaves
        // 15 rows.
        assertEquals("已经没有更多数据了", toast());
        assertEquals(15, list.getAdapter().getCount());
        list.setSelection(0);
        host.settle();
        // A downward drag at the top refreshes from the first page, back to 11 rows.
        drag(lv, 400);
        host.settle();
        assertEquals(11, list.getAdapter().getCount());
    }

    // ---------------------------------------------------------------- P16 P17 P18

    @Test
    public void p16WebPagesFromCentreAndAboutUs() {
        centre(ME);
        host.click(R.id.ll_help_center);
        // Each page is identified by a fragment of its last loaded URL, with host.back() returning
        // to the centre between them.
        assertTrue(lastUrl(host.current(HelpCenterActivity.class)).contains("term/index?type=help"));
        host.back();
        host.click(R.id.ll_cmcc);
        // The page reached from ll_cmcc must carry the signed-in mobile and a time parameter in
        // its URL.
        assertTrue(lastUrl(host.current(BaseWebActivity.class)).contains("mobile=" + ME + "&time="));
        host.back();
        host.click(R.id.tv_buy_record);
        assertEquals("积分商城", text(host.current(BaseWebActivity.class).getWindow().getDecorView(), R.id.text_title));
        assertTrue(lastUrl(host.current()).contains("points-shop"));
        host.back();
        host.start(new Intent(RuntimeEnvironment.getApplication(), AboutUsActivity.class));
        host.click(R.id.ll_function_Jane);
        assertTrue(lastUrl(host.current(FunctionJaneActivity.class)).contains("page/features"));
    }

    @Test
    public void p16WebPageStaysOnOtherKeys() {
        centre(ME);
        host.click(R.id.ll_cmcc);
        Activity web = host.current(BaseWebActivity.class);
        // A key other than back sent to the page must leave it open.
        web.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(web.isFinishing());
    }

    @Test
    public void p17ShareFromWebPage() throws Exception {
        centre(ME);
        host.click(R.id.tv_buy_record);
        // The page's Share method with a path opens the share popup; choosing WeChat friends
        // without WeChat installed must show the not-installed toast.
        call(bridge(host.current()), "Share", "/share/app");
        host.settle();
        clickIn(popup(), R.id.ll_wechat_friend);
        assertEquals("您还未安装微信", toast());
    }

    /**
     * Renaming makes an authenticated request, which the session tests use to learn how the app
     * reacts to a lost session.
     */
    private void rename() {
        host.click(R.id.rl_account);
        host.click(R.id.ll_name);
        host.type(R.id.et_group, "Tom");
        host.click(R.id.bt_apply);
    }

    @Test
    public void p18TokenExpired() {
        centre(ME);
        // Once the server expires the session, the next request must end on password login with
        // the expiry toast.
        host.server.expireSessions(ME);
        rename();
        host.current(PasswordLoginActivity.class);
        assertEquals("你的账号信息已过期，请重新登陆", toast());
    }

    @Test
    public void p18SignedInElsewhere() throws Exception {
        centre(ME);
        // Signing in against the fake server's login endpoint with a different secret takes the
        // session over as another device would; the app's next request must then open
        // ExitLoginActivity, whose relogin button leads to password login.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:18080/api/user/login").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(("username=" + ME + "&password=" + PWD + "&secret=otherdevice").getBytes("UTF-8"));
        // getResponseCode sends the request and waits for the reply, so the takeover is complete
        // before the rename runs.
        assertEquals(200, c.getResponseCode());
        rename();
        host.current(ExitLoginActivity.class);
        assertTrue(host.texts().toString(), host.texts().toString().contains("另外一台设备登录"));
        host.click(R.id.bt_relogin);
        host.current(PasswordLoginActivity.class);
    }
}
