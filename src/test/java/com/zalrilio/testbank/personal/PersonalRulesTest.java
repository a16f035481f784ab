/*
 * Robolectric tests for the personal-settings screens, each driven through the AppHost rule: log
 * in, open a screen, type into fields, click, then check the latest toast or popup and what
 * host.server holds. The first test checks that each rejected input gets its own toast and leaves
 * the server's data unchanged. The second redeems an issued activation code and then checks the
 * popup text for reusing that code and for a code that was never issued.
 */
package com.zalrilio.testbank.personal;

import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalrilio.testbank.AppHost;
import com.zalrilio.testbank.R;
import com.zalrilio.testbank.personal.activity.ActivationCodeActivity;
import com.zalrilio.testbank.personal.activity.FeedbackActivity;
import com.zalrilio.testbank.personal.activity.ModifyPasswordActivity;
import com.zalrilio.testbank.personal.activity.ModifyPersonalDataActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PersonalRulesTest {
    /**
     * The rule object shared by every test here, used for logging in, starting screens, typing,
     * clicking, settling and reading host.server.
     */
    @Rule public AppHost host = new AppHost();

    /**
     * Builds an explicit intent from the application context and settles the host straight after
     * starting it, so that typing and clicking that follow act on the new screen.
     */
    private void open(Class<?> cls) {
        host.start(new Intent(RuntimeEnvironment.getApplication(), cls));
        host.settle();
    }

    /**
     * Only the most recent toast is compared, so each check has to come right after the click that
     * should raise it.
     */
    private void expectToast(String text) {
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void inputChecksStopBeforeTheServer() throws Exception {
        host.login("13800138000", "abc12345");
        open(ModifyPersonalDataActivity.class);
        host.type(R.id.et_group, "Tom123");
        host.click(R.id.bt_apply);
        expectToast("请输入正确用户名");
        // The stored nickname is still the account's earlier value, which shows the rejected name
        // was never sent.
        assertEquals("小明", host.server.account("13800138000").getString("nickname"));

        // Each submit corrects the field that failed before it, so the next toast comes from the
        // next rule: a two-digit code, then a short password, then a password containing an
        // underscore.
        open(ModifyPasswordActivity.class);
        host.type(R.id.et_code, "12");
        host.click(R.id.bt_submit);
        expectToast("验证码为空或格式不正确！");
        host.type(R.id.et_code, "1234");
        host.type(R.id.et_pswd, "abc");
        host.click(R.id.bt_submit);
        expectToast("新密码格式有误！");
        host.type(R.id.et_pswd, "abc_1234");
        // Both password fields hold the same value, so the only rule left to fail is the character
        // check.
        host.type(R.id.et_pswd_cofim, "abc_1234");
        host.click(R.id.bt_submit);
        expectToast("密码只能输入数字和字母");

        open(ActivationCodeActivity.class);
        host.click(R.id.bt_confirm);
        expectToast("请输入体验码/激活码");

        open(FeedbackActivity.class);
        host.click(R.id.bt_submit);
        expectToast("提交的意见不能为空");
        // An empty feedback list means the blank submission never reached host.server.
        assertEquals(0, host.server.feedback().length());
    }

    @Test
    public void usedOrUnknownActivationCodeIsRefused() throws Exception {
        // The first redemption below uses up this issued code, so the second attempt must be
        // refused as already used.
        String code = host.server.issueActivationCode(7);
        host.login("13800138005", "abc12345");
        open(ActivationCodeActivity.class);
        host.type(R.id.et_input, code);
        host.click(R.id.bt_confirm);
        // A fresh screen is opened so the second attempt starts from an empty input field.
        open(ActivationCodeActivity.class);
        host.type(R.id.et_input, code);
        host.click(R.id.bt_confirm);
        // The refusal is shown in the application's latest popup window, and the popup's text
        // views are read by their ids.
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("温馨提示", ((TextView) p.getContentView().findViewById(R.id.tv_word_second)).getText().toString());
        assertEquals("该激活码已被使用", ((TextView) p.getContentView().findViewById(R.id.tv_word_third)).getText().toString());
        // For an unknown code only the third line's text is checked.
        open(ActivationCodeActivity.class);
        host.type(R.id.et_input, "NOSUCHCODE");
        host.click(R.id.bt_confirm);
        p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("激活码无效，请检查后重新输入", ((TextView) p.getContentView().findViewById(R.id.tv_word_third)).getText().toString());
    }
}
