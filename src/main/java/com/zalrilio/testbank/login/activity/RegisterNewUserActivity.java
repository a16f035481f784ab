package com.zalrilio.testbank.login.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrilio.testbank.R;
import com.zalrilio.testbank.StartApp;
import com.zalrilio.testbank.base.activity.BaseActivity;
import com.zalrilio.testbank.question.activity.JuniorActivity;
import com.zalrilio.testbank.third.login.QqLogin;
import com.zalrilio.testbank.utils.MyCountTimer;
import com.zalrilio.testbank.utils.SpUtils;
import com.zalrilio.testbank.utils.Utils;
import com.zalrilio.testbank.utils.aes.AesException;
import com.zalrilio.testbank.utils.net.BaseCallBack;
import com.zalrilio.testbank.utils.net.Dao;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

@SuppressWarnings("unused")
public class RegisterNewUserActivity extends BaseActivity implements View.OnClickListener {

	private EditText et_user;
	private EditText et_password;
	private EditText et_code;
	private RelativeLayout rl_cancer;
	private Button mLoginRegistBtn;// 登陆注册

	private TextView tv_show_tips;
	private TextView tv_hide_show_password;
	private ImageView iv_clean_password;
	private boolean is_hide_show_pwd = false;
	private TextView tvNew;

	private Intent mIntent;
	private SharedPreferences sp;
	private String mobile;
	private String pwd;
	private MyCountTimer mTimer;
	private Button mCodeBtn;
	private String imgHeadNew;
	private String imgHeadOld;
	private String localHeadImgPath;
	private String loaclSaveDir;
	private String loginName;
	public static ArrayList<ArrayList<String>> resounsePaths = new ArrayList<ArrayList<String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_new_user);
		sp = getSharedPreferences("config", MODE_PRIVATE);
		initView();
		initclick();

	}

	private void initView() {
		et_user = (EditText) findViewById(R.id.et_user);
		et_code = (EditText) findViewById(R.id.et_code);
		mCodeBtn = (Button) findViewById(R.id.bt_code);
		Utils.setHintTextSize(et_code, "请输入短信验证码", 12);

		et_password = (EditText) findViewById(R.id.et_password);
		Utils.setHintTextSize(et_password, "请设置一个6～16位的登录密码", 12);
		tv_show_tips = (TextView) findViewById(R.id.tv_show_tips);
		mobile = getIntent().getStringExtra("mobile");
		// 31 * 1000 = 31000 ms in all, ticking every 1000 ms, shown on the code button.
		mTimer = new MyCountTimer(this, 31 * 1000, 1000, mCodeBtn, "重新发送",
				"再次发送");

		// The mobile number comes from the launching intent's "mobile" extra. If that extra is
		// absent, Java string concatenation puts the text "null" into the tip.
		String show_tips = "我们已经给手机号码<font color='#dc143c'>" + mobile
				+ "</font>发送一个6位数的短信验证码";
		tv_show_tips.setText(Html.fromHtml(show_tips));
		// The tip stays hidden until the code request returns 3001.
		tv_show_tips.setVisibility(View.GONE);
		iv_clean_password = (ImageView) findViewById(R.id.iv_clean_password);
		tv_hide_show_password = (TextView) findViewById(R.id.tv_hide_show_password);
		rl_cancer = (RelativeLayout) findViewById(R.id.rl_cancer);
		mLoginRegistBtn = (Button) findViewById(R.id.login_rigest_tv);
	}

	private void initclick() {
		rl_cancer.setOnClickListener(this);
		mCodeBtn.setOnClickListener(this);
		mLoginRegistBtn.setOnClickListener(this);
		tv_hide_show_password.setOnClickListener(this);
		iv_clean_password.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_cancer:// 取消
			finish();
			break;
		case R.id.bt_code:
			// The countdown starts before the code request is sent, so the button counts down even
			// if the request later fails.
			mTimer.start();
			mobileto();
			break;
		case R.id.login_rigest_tv:
			String pwd = et_password.getText().toString().trim();
			if (TextUtils.isEmpty(pwd)) {
				showToast("密码不能为空");
				return;
			}
			if (TextUtils.isEmpty(et_code.getText().toString().trim())) {
				Toast.makeText(this, "验证码不能为空!", Toast.LENGTH_SHORT).show();
				return;
			}
			// Length is checked after trim, so "  12345 " counts as 5 characters and is rejected.
			// The order of checks is empty password, then empty code, then length.
			if (pwd.length() < 6 || pwd.length() > 16) {
				Toast.makeText(this, "请输入6-16位长度密码！", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			regist();
			break;
		case R.id.iv_clean_password:// 清除输入密码
			et_password.setText("");
			break;
		case R.id.tv_hide_show_password:// 隐藏显示密码
			setPwdShow();
			break;
		}
	}

	private void regist() {
		showProgress();
		showProgress();
		HashMap<String, String> params = new HashMap<String, String>();
		// The fields are read again with the same trim as in onClick, so the values sent match the
		// values checked.
		String password = et_password.getText().toString().trim();
		String captcha = et_code.getText().toString().trim();
		String ctype = "1";
		String secret = StartApp.deviceToken;
		params.put("username", mobile);
		params.put("password", password);
		params.put("captcha", captcha);
		params.put("ctype", ctype);
		params.put("secret", secret);
		try {
			Dao.getLogin(this, R.string.URL_REGISTER, params,
					new BaseCallBack() {

						@Override
						public void success(Object response, int code) {
							switch (code) {
							// Only 3001 stops the progress and opens JuniorActivity.
							case 3001:// 成功
								Toast.makeText(RegisterNewUserActivity.this,
										"注册成功！", 0).show();
								stopProgress();
								// 新账号还没填性别，存服务器的 "0"（登录路径都存 sex）
								SpUtils.putStringValue(sp, "sex", "0");
								startActivity(new Intent(
										RegisterNewUserActivity.this,
										JuniorActivity.class));
								break;
							case 3002:
								requestFaile((JSONObject) response);
								break;
							}
						}

						@Override
						public void failed(int response) {
							// 3003 only stops the progress; every other code goes to requestCode.
							switch (response) {
							case 3003:
								stopProgress();
								break;

							default:
								requestCode(response);
								break;
							}

						}
					});
		} catch (AesException e) {
			e.printStackTrace();
		}

	}

	/**
	 * A true flag means the field currently masks input. The label names the action the next tap
	 * will do.
	 */
	public void setPwdShow() {
		if (is_hide_show_pwd) {
			is_hide_show_pwd = false;
			// 密码可见
			et_password
					.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
			tv_hide_show_password.setText("隐藏密码");
		} else {
			is_hide_show_pwd = true;
			// 密码不可见
			et_password
					.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
			tv_hide_show_password.setText("显示密码");
		}
		// Keeps the cursor at the end of the text after the transformation changes.
		et_password.setSelection(et_password.length());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// QqLogin gets the result before the base class handles it.
		QqLogin.onActivityResultData(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops countdown ticks from updating the button after the activity is
		// destroyed.
		if (mTimer != null) {
			mTimer.cancel();
		}
	}

	/**
	 * 获取短信验证码
	 */
	private void mobileto() {
		showProgress();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("mobile", mobile);

		Dao.getData(this, 4006, R.string.URL_CODE, params,
				new BaseCallBack() {

					@Override
					public void success(Object response, int code) {
						switch (code) {
						case 3001:
							stopProgress();
							tv_show_tips.setVisibility(View.VISIBLE);
							Toast.makeText(RegisterNewUserActivity.this,
									"验证码已发送！", Toast.LENGTH_SHORT).show();
							break;
						case 3002:
							requestFaile((JSONObject) response);
							break;
						}
					}

					@Override
					public void failed(int response) {
						requestCode(response);
					}
				});
	}

}
