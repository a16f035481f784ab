/*
 * Shows the text passed in the "msg" extra and leaves one way out. Both the button and the back
 * key open the password login screen, then close every activity through
 * startApp.finishAllActivies.
 */
package com.zalrilio.testbank.third.umeng;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalrilio.testbank.R;
import com.zalrilio.testbank.base.activity.BaseActivity;
import com.zalrilio.testbank.login.activity.PasswordLoginActivity;

/**
 * 账号在别处登录（401 的 4012，或购买页标题含 "loggedIn"）：显示 "msg"，确认后关闭所有界面，回到密码登录。
 */
public class ExitLoginActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit_login);
        tvMsg = (TextView) findViewById(R.id.tv_exit_msg);
        tvMsg.setText(getIntent().getStringExtra("msg"));
        findViewById(R.id.bt_relogin).setOnClickListener(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // SINGLE_TOP：已显示时再次收到，只更新提示
        super.onNewIntent(intent);
        // Updating the stored intent keeps later getIntent calls returning the newest message.
        setIntent(intent);
        tvMsg.setText(intent.getStringExtra("msg"));
    }

    @Override
    public void onClick(View v) {
        toLogin();
    }

    @Override
    public void onBackPressed() {
        // Back does not simply close this screen; it takes the same route as the button.
        toLogin();
    }

    private void toLogin() {
        // The login screen is started before the others are finished, so it is already queued when
        // they close.
        startActivity(new Intent(this, PasswordLoginActivity.class));
        startApp.finishAllActivies();
    }
}
