/*
 * Resets a forgotten password in two server steps. The first asks for an SMS code for the phone
 * number, which is prefilled from the "phoneNumber" intent extra. The second sends the number, the
 * code and the new password. The code button checks the number, starts a countdown timer and then
 * calls mobileto. The complete button runs juageEdit, which calls getPaswd only when every check
 * passes. After a reply with code 0, getPaswd opens PasswordLoginActivity and closes this screen.
 */
package com.zalrilio.testbank.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zalrilio.testbank.R;
import com.zalrilio.testbank.base.activity.BaseActivity;
import com.zalrilio.testbank.utils.MyCountTimer;
import com.zalrilio.testbank.utils.StrUtil;
import com.zalrilio.testbank.utils.SystemUtils;
import com.zalrilio.testbank.utils.net.BaseCallBack;
import com.zalrilio.testbank.utils.net.Dao;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener{

	private EditText etAccount,etCode,etPswd,etPswdCofim;
	private Button btCode,mCompleteBtn;
	private RelativeLayout back;
	/**
	 * Built in onCreate after initView, because it needs btCode to be assigned first.
	 */
	private MyCountTimer mTimer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password);
		initView();
		/**
		 * 定时器初始化
		 */
        mTimer = new MyCountTimer(this,31000L, 1000L,
        		btCode, "重新发送", "再次发送");
	}
	
	/**
	 * 初始化
	 */
	private void initView() {
		etAccount = (EditText) findViewById(R.id.et_account);
		etCode = (EditText) findViewById(R.id.et_code);
		etPswd = (EditText) findViewById(R.id.et_pswd);
		etPswdCofim = (EditText) findViewById(R.id.et_pswd_cofim);
		back = (RelativeLayout) findViewById(R.id.rl_cancer);
		btCode = (Button) findViewById(R.id.bt_code);
		mCompleteBtn = (Button) findViewById(R.id.complete_btn);
		back.setOnClickListener(this);
		btCode.setOnClickListener(this);
		etCode.setClickable(false);
		mCompleteBtn.setOnClickListener(this);
		String mobile = this.getIntent().getStringExtra("phoneNumber");
		etAccount.setText(mobile);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_cancer:
			// Hides the keyboard before finishing so it does not stay open over the previous
			// screen.
			SystemUtils.hideKeyboard(ForgetPasswordActivity.this);
			finish();
			break;
		case R.id.bt_code:
			String account = etAccount.getText().toString().trim();
			if (!StrUtil.isMobileNo(account)) {
				showToast("请输入正确的手机号码！");
			} else {
				// The timer starts as soon as the number passes the check, before the SMS request
				// has any reply.
				mTimer.start();
				mobileto();
			}
			break;
		case R.id.complete_btn:
			juageEdit();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 判断edittext
	 */
	private void juageEdit() {
		// Each field is trimmed first, so "  abc123  " counts as six characters.
		String account = etAccount.getText().toString().trim();
		String code = etCode.getText().toString().trim();
		String paswd = etPswd.getText().toString().trim();
		if(TextUtils.isEmpty(account)) {
			showToast("手机号码不能为空");
		}
		else if (TextUtils.isEmpty(code)) {
			showToast("短信验证码不能为空");
		}
		else if (TextUtils.isEmpty(paswd)) {
			showToast("密码不能为空");
		}
		else if (paswd.length() < 6 || paswd.length() > 16) {
			showToast("新密码格式有误！");
		}
		else {
			// Checks stop at the first failure and show a single toast, so a blank account is
			// reported before a malformed one.
			if (!StrUtil.isMobileNo(account)) {
				Toast.makeText(ForgetPasswordActivity.this, "手机号码不正确！", Toast.LENGTH_SHORT).show();
			}
			else if (TextUtils.isEmpty(code)) {
				Toast.makeText(this, "验证码不正确!", Toast.LENGTH_SHORT).show();
			}else {
				getPaswd();
			}
		}
	}
	
	/**
	 * 密码重置
	 */
	private void getPaswd() {
		showProgress();
		HashMap<String, String> map = new HashMap<String, String>();
		// Reads the fields again instead of taking juageEdit's values. Both trim the same way, so
		// the results match.
		String account = etAccount.getText().toString().trim();
		String code = etCode.getText().toString().trim();
		String pswd = etPswd.getText().toString().trim();
		map.put("mobile", account);
		map.put("password", pswd);
		map.put("code", code);
			// The URL is passed as a string resource id. Both requests in this class use request
			// id 4006.
			Dao.getData(ForgetPasswordActivity.this, 4006, R.string.URL_PASSWORD_FIND, map, new BaseCallBack() {
				@Override
				public void success(Object response, int code) {
					stopProgress();
					JSONObject data = (JSONObject)response;
						switch (code) {
						// 3001 carries the reply whose "code" is 0; other codes arrive as 3002.
						case 3001:
							try {
								// Even under 3001, the body's own "code" field decides the
								// outcome: 0 means success, and anything else goes to
								// requestFaile.
								int code_s = data.getInt("code");
								if(code_s==0){
									Toast.makeText(ForgetPasswordActivity.this, "密码重置成功！", Toast.LENGTH_SHORT).show();
									Intent intent = new Intent(ForgetPasswordActivity.this, PasswordLoginActivity.class);
			                    	startActivity(intent);
			                    	finish();
								}else{
									requestFaile(data);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							break;
						case 3002:
							requestFaile(data);
		                    // A 3002 reply shows both requestFaile's handling and this retry
		                    // toast.
		                    Toast.makeText(ForgetPasswordActivity.this, "密码重置失败！请重试。", Toast.LENGTH_SHORT).show();
							break;

						default:
							break;
						}
				}

				@Override
				public void failed(int code) {
					switch (code) {
					case 3003:
						// Here 3003 only hides progress, and the other codes go to requestCode.
						stopProgress();
						break;

					default:
						requestCode(code);
						break;
					}
				}
			});
		
	}
	
	/**
	 * 发送短信到服务端
	 */
	private void mobileto(){
		showProgress();
		HashMap<String, String> map = new HashMap<String, String>(); 
		 String account = etAccount.getText().toString().trim();
		 map.put("mobile", account);
		 Dao.getData(ForgetPasswordActivity.this, 4006, R.string.URL_CODE, map, new BaseCallBack() {
			
			@Override
			public void success(Object response, int code) {
				switch (code) {
				case 3001:
					// The progress indicator is hidden here only for 3001. A 3002 reply goes
					// straight to requestFaile.
					stopProgress();
					Toast.makeText(ForgetPasswordActivity.this, "验证码已发送！", Toast.LENGTH_SHORT).show();
					break;
				case 3002:
					requestFaile((JSONObject)response);
					break;

				default:
					break;
				}
			}
			@Override
			public void failed(int response) {
				// Unlike getPaswd, every failure code, including 3003, is passed to requestCode.
				requestCode(response);
			}
		});
	}
}
