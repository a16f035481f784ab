/*
 * Robolectric tests that drive the app's login and registration screens end to end through the
 * AppHost rule, which launches activities, types into fields, clicks views and exposes a fake
 * server holding accounts, SMS codes and third-party sign-in codes. Each test reaches its starting
 * screen through the small navigation helpers, acts on the UI, then checks the landing activity,
 * the latest toast, the server's account record or the "config" shared preferences read by
 * config(). WeChat replies are simulated by building the intent WeChat would deliver to
 * WXEntryActivity. QQ replies come from a static login result set on Tencent, which each test that
 * sets it clears in a finally block so it cannot leak into later tests.
 */
package com.zalrilio.testbank.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.tencent.mm.opensdk.channel.a.a;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.Tencent;
import com.zalrilio.testbank.AppHost;
import com.zalrilio.testbank.R;
import com.zalrilio.testbank.StartApp;
import com.zalrilio.testbank.data.DataProvider;
import com.zalrilio.testbank.login.activity.AgreementActivity;
import com.zalrilio.testbank.login.activity.BindCodeActivity;
import com.zalrilio.testbank.login.activity.BindPhoneActivity;
import com.zalrilio.testbank.login.activity.ForgetPasswordActivity;
import com.zalrilio.testbank.login.activity.PasswordLoginActivity;
import com.zalrilio.testbank.login.activity.PerfectInformationActivity;
import com.zalrilio.testbank.login.activity.UnbindPhoneActivity;
import com.zalrilio.testbank.login.activity.WelcomeActivity;
import com.zalrilio.testbank.main.activity.PersonnalActivity;
import com.zalrilio.testbank.personal.service.DownloadService;
import com.zalrilio.testbank.question.activity.JuniorActivity;
import com.zalrilio.testbank.wxapi.WXEntryActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    /**
     * Account that every host.login(M, P) call signs in with; later assertions compare saved
     * preferences and server records against these two values.
     */
    private static final String M = "13800138000";
    private static final String P = "abc12345";
    @Rule public AppHost host = new AppHost();

    /**
     * Reads from the app's "config" preferences in private mode (0) and returns null for an absent
     * key, so a missing value fails an equality assertion instead of matching a default.
     */
    private String config(String key) {
        return RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).getString(key, null);
    }

    /**
     * Launches again and advances the main looper by five seconds of virtual time before settling,
     * so work the start-up screen posts with a delay gets to run before the test inspects the
     * screen.
     */
    private void relaunch() {
        host.launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        host.settle();
    }

    /**
     * From a fresh launch, taps btn_login on the first screen to reach the password-login screen
     * that most login tests start from.
     */
    private void toPasswordLogin() {
        host.launch();
        host.settle();
        host.click(R.id.btn_login);
    }

    /**
     * Same start as toPasswordLogin, but taps btn_register to reach the mobile-entry step of
     * registration.
     */
    private void toRegisterMobile() {
        host.launch();
        host.settle();
        host.click(R.id.btn_register);
    }

    /**
     * The click must come before the lookup: lastSmsCode only has a code for the mobile after
     * bt_code has asked the fake server to send one.
     */
    private void sendCodeAndType(String mobile, int codeField) {
        host.click(R.id.bt_code);
        host.type(codeField, host.server.lastSmsCode(mobile));
    }

    /**
     * The fake server ties the issued code to the given unionid, so when the app exchanges the
     * code it signs in as whichever account holds that unionid.
     */
    private void wechatAnswers(String unionid) {
        wechatHandsCode(host.server.issueWechatCode(unionid));
    }

    /** What WeChat delivers to WXEntryActivity after the user agrees: the sign-in code. */
    private void wechatHandsCode(String code) {
        // errCode 0 marks the reply as the user agreeing;
        // refusedThirdPartySignInShowsServerMessage reuses this path with a code the server never
        // issued.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        resp.code = code;
        Bundle b = new Bundle();
        // Serialising the response into a bundle lets WXEntryActivity receive it as ordinary
        // intent extras.
        resp.toBundle(b);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtras(b);
        // These extras form the message envelope of the reply; the checksum extra is computed from
        // the same content string, version number and package passed here, so all three must be
        // changed together.
        i.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        i.putExtra("_mmessage_sdkVersion", 0x28000000);
        i.putExtra("_mmessage_appPackage", "com.tencent.mm");
        i.putExtra("_mmessage_content", "weixin://sendresp");
        i.putExtra("_mmessage_checksum", a.a("weixin://sendresp", 0x28000000, "com.tencent.mm"));
        i.putExtra("_wxapi_command_type", 1);
        host.start(i);
        host.settle();
    }

    @Test
    public void startOffersUpdateRefusesForeignApkThenLogsInWithSavedPassword() {
        // Saved login plus an upgrade flag makes the relaunch show the update popup; confirming
        // starts a download that ends with the failure toast, after which start-up still continues
        // into JuniorActivity.
        host.login(M, P);
        host.server.setUpgrade("2");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        relaunch();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        pop.getContentView().findViewById(R.id.bt_confirm).performClick();
        host.settle(3000, 60000);
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
        // The shadow application's next stopped service must be DownloadService, showing the
        // download service was shut down after the failure.
        assertEquals(DownloadService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        host.settle(3000, 30000);
        host.current(JuniorActivity.class);
        // The remembered password and the "password" flag survive the failed update.
        assertEquals(P, config("loginPassword"));
        assertEquals("true", config("password"));
    }

    @Test
    public void startReusesStoredSessionWhenPushTokenNotYetBack() {
        host.login(M, P);
        // Clearing the static push token imitates a start-up where push registration has not
        // answered; the stored session must still be reused and the saved mobile stay M.
        StartApp.deviceToken = null;
        relaunch();
        host.current(JuniorActivity.class);
        assertEquals(M, config("mobile"));
    }

    @Test
    public void welcomeRegistersNewUser() {
        // Full registration: mobile, SMS code, password, submit. The server must then hold the new
        // password and is_first_enter be "1"; leaving the landing screen and opening the account
        // row reaches PerfectInformationActivity.
        toRegisterMobile();
        host.type(R.id.et_user_mobile, "13900000001");
        host.click(R.id.btn_next);
        sendCodeAndType("13900000001", R.id.et_code);
        host.type(R.id.et_password, "pass1234");
        host.click(R.id.login_rigest_tv);
        host.current(JuniorActivity.class);
        assertEquals("pass1234", host.server.account("13900000001").optString("password"));
        assertEquals("1", DataProvider.getInstance().getSettingsValue("is_first_enter"));
        host.click(R.id.rl_cancel);
        host.current(PersonnalActivity.class);
        host.click(R.id.rl_account);
        host.current(PerfectInformationActivity.class);
    }

    @Test
    public void onePageRegister() {
        // The single-page registration screen is started directly instead of through the welcome
        // flow.
        host.start(new Intent(RuntimeEnvironment.getApplication(), com.zalrilio.testbank.login.activity.RegisterActivity.class));
        host.type(R.id.et_tel, "13900000002");
        sendCodeAndType("13900000002", R.id.et_code);
        host.type(R.id.et_pswd, "pass1234");
        // The first bt_check click unticks the agreement box, so registering is refused with the
        // agreement toast; the second click ticks it again and the same registration then
        // succeeds.
        host.click(R.id.bt_check);
        host.click(R.id.bt_regist);
        assertEquals("请勾选服务协议", ShadowToast.getTextOfLatestToast());
        host.click(R.id.bt_check);
        host.click(R.id.bt_regist);
        host.current(JuniorActivity.class);
        assertNotNull(host.server.account("13900000002"));
        host.click(R.id.rl_cancel);
        host.current(PersonnalActivity.class);
    }

    @Test
    public void passwordLoginSavesProfile() {
        // After a password login the preferences hold the mobile under "login", "true" under
        // "password" and "1" under "is_perfrect", a key spelled as the app stores it.
        host.login(M, P);
        assertEquals(M, config("login"));
        assertEquals("true", config("password"));
        assertEquals("1", config("is_perfrect"));
    }

    @Test
    public void smsCodeLogin() {
        toPasswordLogin();
        host.type(R.id.et_user, "13800138003");
        // Switches the login screen to SMS-code mode, in which et_passwd takes the code instead of
        // a password.
        host.click(R.id.tv_code_login);
        sendCodeAndType("13800138003", R.id.et_passwd);
        host.click(R.id.login_rigest_tv);
        host.current(JuniorActivity.class);
        assertEquals("13800138003", config("mobile"));
    }

    @Test
    public void registeredNumberResetsForgottenPassword() {
        // An already registered mobile on the registration step offers a reset;
        // ForgetPasswordActivity must arrive with that mobile prefilled, and completing the reset
        // returns to password login with the new password on the server.
        toRegisterMobile();
        host.type(R.id.et_user_mobile, M);
        host.click(R.id.btn_next);
        host.click(R.id.btn_reset_password);
        assertEquals(M, ((EditText) host.current(ForgetPasswordActivity.class).findViewById(R.id.et_account)).getText().toString());
        sendCodeAndType(M, R.id.et_code);
        host.type(R.id.et_pswd, "newpass1");
        host.click(R.id.complete_btn);
        host.current(PasswordLoginActivity.class);
        assertEquals("newpass1", host.server.account(M).optString("password"));
    }

    @Test
    public void wechatLoginOfBoundAccount() {
        toPasswordLogin();
        host.click(R.id.wechat_img);
        // oWXunion10002 is linked on the fake server to 13800138001, so the sign-in must land on
        // that account and save its mobile.
        wechatAnswers("oWXunion10002");
        host.current(JuniorActivity.class);
        assertEquals("13800138001", config("mobile"));
    }

    @Test
    public void qqLoginBindsPhone() throws Exception {
        // This result carries an openid and access token; the binding flow must record the openid
        // on the account chosen by phone.
        Tencent.setLoginResult(new JSONObject("{\"openid\":\"QQOPEN1\",\"access_token\":\"tok\",\"expires_in\":\"7776000\",\"pf\":\"desktop_m_qq\"}"));
        try {
            toPasswordLogin();
            host.click(R.id.qq_img);
            host.current(BindPhoneActivity.class);
            host.type(R.id.et_user, "13800138003");
            host.click(R.id.next_btn);
            host.current(BindCodeActivity.class);
            host.click(R.id.bt_code);
            // Thirty-two seconds of virtual time pass after requesting the code, and the test then
            // requires bt_code to be clickable again before submitting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(32));
            // The bind-code screen reuses the et_user id for its code field.
            host.type(R.id.et_user, host.server.lastSmsCode("13800138003"));
            assertTrue(host.current().findViewById(R.id.bt_code).isClickable());
            host.click(R.id.next_btn);
            host.current(JuniorActivity.class);
            assertEquals("QQOPEN1", host.server.account("13800138003").optString("qq"));
        } finally {
            Tencent.setLoginResult(null);
        }
    }

    @Test
    public void refusedThirdPartySignInShowsServerMessage() throws Exception {
        toPasswordLogin();
        host.click(R.id.wechat_img);
        // The server never issued this code, so the exchange fails and the app must stay on
        // password login with the WeChat failure toast.
        wechatHandsCode("not-issued");
        host.current(PasswordLoginActivity.class);
        assertEquals("微信授权失败，请重试", ShadowToast.getTextOfLatestToast());
        // This QQ result has no access_token; the app must again stay on password login and show
        // the QQ failure toast.
        Tencent.setLoginResult(new JSONObject("{\"openid\":\"QQOPEN2\",\"expires_in\":\"7776000\",\"pf\":\"desktop_m_qq\"}"));
        try {
            host.click(R.id.qq_img);
            host.current(PasswordLoginActivity.class);
            assertEquals("QQ授权失败，请重试", ShadowToast.getTextOfLatestToast());
        } finally {
            Tencent.setLoginResult(null);
        }
    }

    @Test
    public void wechatRebindsPhoneBoundElsewhere() {
        // oWXnew2 has no linked account, so the app asks for a phone; 13800138001 already belongs
        // to another WeChat identity, so after the code step the app offers to unbind it, and
        // confirming moves the phone to oWXnew2.
        toPasswordLogin();
        wechatAnswers("oWXnew2");
        host.type(R.id.et_user, "13800138001");
        host.click(R.id.next_btn);
        // The code goes into et_user because the bind-code screen uses that id for its code field.
        sendCodeAndType("13800138001", R.id.et_user);
        host.click(R.id.next_btn);
        host.current(UnbindPhoneActivity.class);
        host.click(R.id.unbind_btn);
        host.current(JuniorActivity.class);
        assertEquals("oWXnew2", host.server.account("13800138001").optString("wechat"));
    }

    @Test
    public void agreementFromRegister() {
        toRegisterMobile();
        host.click(R.id.tv_service);
        host.current(AgreementActivity.class);
    }

    @Test
    public void passwordLoginChecksAndServerErrors() {
        toPasswordLogin();
        // Each row is mobile, password and expected toast: empty mobile, short mobile, empty
        // password, unregistered number, wrong password, and an account without a password.
        String[][] cases = {
                {"", P, "请输入手机号码"},
                {"1380013", P, "手机号码格式错误"},
                {M, "", "请输入密码"},
                {"13911112222", P, "该手机号尚未注册"},
                {M, "wrong99", "密码错误"},
                {"13800138001", P, "该账号没有设置密码，请在用其他登录方式登录!"}};
        for (String[] c : cases) {
            host.type(R.id.et_user, c[0]);
            host.type(R.id.et_passwd, c[1]);
            host.click(R.id.login_btn);
            // The mobile is the assertion message so a failure names its row; the screen must stay
            // on password login after every attempt.
            assertEquals(c[0], c[2], ShadowToast.getTextOfLatestToast());
            host.current(PasswordLoginActivity.class);
        }
    }
}
