/*
 * Tells the user that the phone number passed in the "mobile" extra is already registered, and
 * offers three exits: closing the screen, going to password login, or going to password reset with
 * the number forwarded. initView must run before initListener, since the listeners are attached to
 * the views it looks up.
 */
package com.zalrilio.testbank.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrilio.testbank.R;
import com.zalrilio.testbank.base.activity.BaseActivity;

public class AlreadyRegistedActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout rl_cancer;
	private Button btn_login,btn_reset_password;
	private TextView tv_show_mobile;
	private String mobile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_already_registed);
		initView();
		initListener();
	}

	public void initView() {
		rl_cancer=(RelativeLayout)findViewById(R.id.rl_cancer);
		btn_login=(Button)findViewById(R.id.btn_login);
		btn_reset_password=(Button)findViewById(R.id.btn_reset_password);
		tv_show_mobile=(TextView)findViewById(R.id.tv_show_mobile);

		mobile=getIntent().getStringExtra("mobile");
		// The number is wrapped in a font tag and rendered through Html.fromHtml, so it shows in
		// red inside the sentence.
		String text="该手机号码"+"<font color='#dc143c'>"+mobile+"</font>"+"已被注册";
		tv_show_mobile.setText(Html.fromHtml(text));

	}

	public void initListener() {
		rl_cancer.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		btn_reset_password.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent=new Intent();
		switch (v.getId()){
			case R.id.rl_cancer:
				finish();
				break;
			case R.id.btn_login:
				intent.setClass(this, PasswordLoginActivity.class);
				startActivity(intent);
				break;
			case R.id.btn_reset_password:
				intent.setClass(this, ForgetPasswordActivity.class);
				// The reset screen receives the number under the key phoneNumber rather than
				// mobile; the login branch sends no extras.
				intent.putExtra("phoneNumber", mobile);
				startActivity(intent);
				break;
		}
	}
}
