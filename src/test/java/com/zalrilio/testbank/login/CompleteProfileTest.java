/*
 * Drives profile completion end to end through AppHost. openProfile signs in with the SMS code
 * read back from the replacement server, leaves the screen that follows, and opens
 * PerfectInformationActivity from PersonnalActivity. Each test either presets a device location
 * for the location client or leaves it unset. It then fills the form and checks toasts, the
 * screens reached, the account the server stores, and values saved in the "config" shared
 * preferences.
 */
package com.zalrilio.testbank.login;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.location.AMapLocationClient;
import com.zalrilio.testbank.AppHost;
import com.zalrilio.testbank.R;
import com.zalrilio.testbank.login.activity.PerfectInformationActivity;
import com.zalrilio.testbank.login.activity.ProvinceActivity;
import com.zalrilio.testbank.main.activity.PersonnalActivity;
import com.zalrilio.testbank.personal.activity.AddSchoolActivity;
import com.zalrilio.testbank.personal.activity.ChooseSchoolActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Job L10: completing the profile of an account that has none (13800138001, signed in by SMS code). */
@RunWith(RobolectricTestRunner.class)
public class CompleteProfileTest {
    private static final String M = "13800138001";
    /**
     * The rule gives each test its own server run and fresh singletons.
     */
    @Rule public AppHost host = new AppHost();

    @After
    public void resetLocation() {
        // Clearing all three parts leaves the next test without a preset location, unless it sets
        // one itself.
        AMapLocationClient.setDeviceLocation(null, null, null);
    }

    private String config(String key) {
        // Mode 0 is private mode. A missing key reads as null.
        return RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).getString(key, null);
    }

    private String text(int id) {
        return ((TextView) host.current().findViewById(id)).getText().toString();
    }

    private void openProfile() {
        host.launch();
        host.settle();
        host.click(R.id.btn_login);
        host.type(R.id.et_user, M);
        host.click(R.id.tv_code_login);
        // Requesting a code makes the server record one for this mobile, which lastSmsCode then
        // reads back.
        host.click(R.id.bt_code);
        host.type(R.id.et_passwd, host.server.lastSmsCode(M));
        host.click(R.id.login_rigest_tv);
        // Dismissing this screen must land on PersonnalActivity, which the next line asserts.
        host.click(R.id.rl_cancel);
        host.current(PersonnalActivity.class);
        host.click(R.id.rl_account);
        host.current(PerfectInformationActivity.class);
    }

    /** Taps the row of a list (ListView or RecyclerView) showing name. */
    private void pick(int listId, int rowTextId, String name) {
        ViewGroup list = (ViewGroup) host.current().findViewById(listId);
        // Lists create row views only once measured and laid out. Only rows that fit within 4000
        // px become children, so a name lower down fails the pick.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(rowTextId)).getText().toString().equals(name)) {
                // ListView rows report through performItemClick to the item-click listener, while
                // RecyclerView rows handle their own clicks.
                if (list instanceof ListView) {
                    ((ListView) list).performItemClick(row, i, i);
                } else {
                    row.performClick();
                }
                host.settle();
                return;
            }
        }
        fail(name + " not listed on " + host.current().getClass().getSimpleName());
    }

    private static View popup() {
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Fails unless the most recent popup is still on screen.
        assertTrue(p.isShowing());
        return p.getContentView();
    }

    @Test
    public void completeProfileFromLocationAndSchoolList() throws Exception {
        AMapLocationClient.setDeviceLocation("陕西省", "西安市", "雁塔区");
        openProfile();
        // A location fix is shown with spaces between its parts. The area chosen by hand in the
        // third test shows without them.
        assertEquals("陕西省 西安市 雁塔区", text(R.id.tv_privince));
        host.type(R.id.et_nicename, "小刚");
        // Choosing female is stored as sex "2", as checked below.
        host.click(R.id.bt_female);
        host.click(R.id.et_school);
        host.current(ChooseSchoolActivity.class);
        pick(R.id.recyclerView, R.id.tv_school_name, "西安高新第一小学");
        host.click(R.id.bt_sure);
        assertEquals("西安高新第一小学", text(R.id.et_school));
        host.click(R.id.bt_complate);
        host.current(PersonnalActivity.class);
        assertEquals("小刚", text(R.id.tv_count));
        JSONObject a = host.server.account(M);
        assertEquals("1", a.getString("integrity"));
        assertEquals("小刚", a.getString("nickname"));
        assertEquals("2", a.getString("sex"));
        // School and district are the codes the replacement server holds for this school and area.
        assertEquals("6", a.getString("school"));
        assertEquals("610113", a.getString("district"));
        // "is_perfrect" is the key the app writes, spelled as it stands.
        assertEquals("1", config("is_perfrect"));
        assertEquals("2", config("sex"));
        assertEquals("西安高新第一小学", config("school"));
        assertEquals("陕西省 西安市 雁塔区", config("address"));
    }

    @Test
    public void formNeedsNameAndSchoolAndAKnownArea() throws Exception {
        // An area that is not in the area lists cannot lead to a school list.
        AMapLocationClient.setDeviceLocation("火星省", "某市", "某区");
        openProfile();
        assertEquals("火星省 某市 某区", text(R.id.tv_privince));
        host.click(R.id.et_school);
        // The school tap is refused with a toast, and the form stays on screen.
        assertEquals("请先选择地区", ShadowToast.getTextOfLatestToast());
        host.current(PerfectInformationActivity.class);
        host.click(R.id.bt_complate);
        // Validation order: the name is checked first, then the school.
        assertEquals("请输入真实姓名！", ShadowToast.getTextOfLatestToast());
        host.type(R.id.et_nicename, "小刚");
        host.click(R.id.bt_complate);
        assertEquals("请选择学校", ShadowToast.getTextOfLatestToast());
        host.current(PerfectInformationActivity.class);
        // The server never received the form, so the account stays incomplete.
        assertEquals("0", host.server.account(M).getString("integrity"));
    }

    @Test
    public void withoutLocationPopupOffersSettingsOrAreaChainAndNewSchool() throws Exception {
        // With no location preset, opening the form shows the popup.
        openProfile();
        // The popup button is clicked directly, and its settings intent is read from the
        // application's queue before any settle can take it off and drop it.
        popup().findViewById(R.id.bt_go_set).performClick();
        Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + RuntimeEnvironment.getApplication().getPackageName(), settings.getDataString());
        // Going to settings dismisses the popup.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        // Leaving the form and opening it again brings back the popup for the second choice.
        host.click(R.id.rl_cancer);
        host.click(R.id.rl_account);
        popup().findViewById(R.id.bt_choose_area).performClick();
        // A direct performClick does not settle, so the chooser is picked up here.
        host.settle();
        host.current(ProvinceActivity.class);
        // Province, city and district are picked in turn from the same list id, each pick leading
        // to the next level.
        pick(R.id.listview, R.id.tv_name, "广东省");
        pick(R.id.listview, R.id.tv_name, "深圳市");
        pick(R.id.listview, R.id.tv_name, "南山区");
        host.current(PerfectInformationActivity.class);
        assertEquals("广东省深圳市南山区", text(R.id.tv_privince));
        host.click(R.id.et_school);
        host.type(R.id.tv_schoolname, "育才");
        host.click(R.id.btn_search);
        // A search with no match shows this message instead of a list.
        assertTrue(host.texts().contains("没有找到该学校，您可以添加学校"));
        host.click(R.id.bt_add_school);
        host.current(AddSchoolActivity.class);
        host.type(R.id.et_schoolname, "南山育才小学");
        host.current().findViewById(R.id.bt_sure).performClick();
        // The direct click is followed by an explicit settle so the finished screen is removed.
        host.settle();
        host.current(PerfectInformationActivity.class);
        host.type(R.id.et_nicename, "小刚");
        host.click(R.id.bt_complate);
        host.current(PersonnalActivity.class);
        JSONObject a = host.server.account(M);
        // No gender button was tapped here, so the account carries sex "1".
        assertEquals("1", a.getString("sex"));
        assertEquals("440305", a.getString("district"));
        // A school added by hand is stored under its name.
        assertEquals("南山育才小学", a.getString("schoolName"));
        assertEquals("广东省深圳市南山区", config("address"));
    }
}
