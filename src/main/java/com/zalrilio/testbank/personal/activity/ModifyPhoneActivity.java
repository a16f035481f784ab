/*
 * Lets the user rebind the account to a new mobile number. While typing, the code button is
 * enabled only when the field holds exactly 11 characters and the timer reports isTink() false.
 * Tapping it checks StrUtil.isMobileNo, starts the countdown and sends the number through
 * mobileTo. Submit runs checkData and then shows a confirmation popup whose confirm button calls
 * modMobile. On a 3001 reply the new number is stored under "mobile", result 200 is set and the
 * screen closes. The popupWindow field is shared by showUpdatePhonePop and dismissPop, and
 * dismissPop also undoes the window dimming.
 */
package com.zalrilio.testbank.personal.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrilio.testbank.R;
import com.zalrilio.testbank.base.activity.BaseActivity;
import com.zalrilio.testbank.config.RequestAddress;
import com.zalrilio.testbank.utils.MyCountTimer;
import com.zalrilio.testbank.utils.PopupWindowUtils;
import com.zalrilio.testbank.utils.SpUtils;
import com.zalrilio.testbank.utils.StrUtil;
import com.zalrilio.testbank.utils.SystemUtils;
import com.zalrilio.testbank.utils.net.BaseCallBack;
import com.zalrilio.testbank.utils.net.Dao;

import java.util.HashMap;

import org.json.JSONObject;

public class ModifyPhoneActivity extends BaseActivity implements View.OnClickListener {

	private static final int PHONE_LENGTH = 11;
	private static final int CODE_LENGTH = 4;
	/**
	 * Passed to setResult after a successful change. It is the only result this screen sets.
	 */
	private static final int RESULT_CODE_200 = 200;
	private SharedPreferences sp;
	private RelativeLayout layoutCancer;
	private EditText etAccount;  // 新手机号码
	private Button btCode;  // 获取验证码
	private EditText etCode;  // 验证码
	private Button btSubmit;  // 提交按钮
	private MyCountTimer mTimer; // 获取验证码倒计时
	private static final int MILLIS_IN_FUTURE = 31000;
	private static final int COUNT_DOWN_INTERVAL = 1000;

	private PopupWindow popupWindow;


	/**
	 * Returns the popup that is currently tracked. It is null before the first popup and after
	 * dismissPop clears the field.
	 */
	public PopupWindow getPopupWindow() {
		return popupWindow != null ? popupWindow : null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_phone);
		sp = getSharedPreferences("config", Context.MODE_PRIVATE);
		initView();
	}

	private void initView() {
		layoutCancer = (RelativeLayout) findViewById(R.id.rl_cancer);
		btSubmit = (Button) findViewById(R.id.bt_submit);
		btCode = (Button) findViewById(R.id.bt_code);
		etAccount = (EditText) findViewById(R.id.et_account);
		etAccount.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String mobile = etAccount.getText().toString().trim();
				// mTimer is assigned only after this listener is registered. If the text changes
				// before the timer exists, the null check keeps the button disabled. A 10- or
				// 12-character entry also disables it.
				if (!TextUtils.isEmpty(mobile) && mobile.length() == PHONE_LENGTH && mTimer != null && !mTimer.isTink()) {
					btCode.setClickable(true);
					btCode.setBackgroundResource(R.drawable.btn_code_blue_green_select);
				} else {
					btCode.setClickable(false);
					btCode.setBackgroundResource(R.drawable.bg_gray);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		etCode = (EditText) findViewById(R.id.et_code);
		layoutCancer.setOnClickListener(this);
		btSubmit.setOnClickListener(this);
		btCode.setOnClickListener(this);
		// Sets the starting state to disabled and gray, the same as the watcher's else branch,
		// until 11 characters are typed.
		btCode.setClickable(false);
		btCode.setBackgroundResource(R.drawable.bg_gray);

		// 获取验证码倒计时
		mTimer = new MyCountTimer(this, MILLIS_IN_FUTURE, COUNT_DOWN_INTERVAL, btCode, "重新发送", "再次发送");

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rl_cancer:
				SystemUtils.hideKeyboard(this);
				finish();
				break;
			case R.id.bt_code: // 获取验证码
				String mobile = etAccount.getText().toString().trim();
				// StrUtil.isMobileNo is checked in addition to the watcher's length-only test. The
				// countdown and the request start only if it passes.
				if (!TextUtils.isEmpty(mobile) && StrUtil.isMobileNo(mobile)) {
					mTimer.start();
					mobileTo();
				} else {
					Toast.makeText(this, "请输入正确的手机号码！", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.bt_submit:  // 提交
				if (checkData()) { // 验证手机号和验证码格式
					showUpdatePhonePop();
				}
				break;
			default:
				break;
		}
	}

	private void showUpdatePhonePop() {
		// Any earlier popup is dismissed first, so popupWindow only ever refers to the one being
		// shown.
		dismissPop();
		View view = View.inflate(this, R.layout.popu_word_ensure, null);
		TextView tvExitWord = (TextView) view.findViewById(R.id.tv_exit_word);
		TextView tvWordSecond = (TextView) view.findViewById(R.id.tv_word_second);
		TextView tvWordThird = (TextView) view.findViewById(R.id.tv_word_third);
		tvWordThird.setVisibility(View.GONE);
		Button btConfirm = (Button) view.findViewById(R.id.bt_confirm);
		btConfirm.setText("确定");

		tvExitWord.setText("更换手机号码");
		tvWordSecond.setVisibility(View.VISIBLE);
		tvWordSecond.setText("更换绑定新的手机号码前，需要将当前绑定关系解除，请确定是否更换。");

		// Confirm dismisses the popup and then calls modMobile, which repeats checkData's checks
		// on the current field values before sending.
		view.findViewById(R.id.bt_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissPop();
				modMobile();
			}
		});
		//取消按钮
		view.findViewById(R.id.bt_quit).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismissPop();
			}
		});

		popupWindow = PopupWindowUtils.create(view);
		// The dim flag added here is cleared in dismissPop, which also resets the window alpha to
		// 1.0.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
	}

	private void dismissPop() {
		// Does nothing when no popup exists or it is not showing. Otherwise it restores the window
		// and nulls the field, so a second call is harmless.
		if (popupWindow != null && popupWindow.isShowing()) {
			WindowManager.LayoutParams params = getWindow().getAttributes();
			params.alpha = 1.0f;
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			getWindow().setAttributes(params);
			popupWindow.dismiss();
			popupWindow = null;
		}
	}

	/**
	 * 验证新手机号码和验证码格式
	 */
	private boolean checkData() {
		String account = etAccount.getText().toString().trim();
		String code = etCode.getText().toString().trim();
		if (TextUtils.isEmpty(account) || account.length() != PHONE_LENGTH) {
			showToast("新手机号码为空或格式不正确！");
			return false;
		}
		// A code needs at least 4 characters but may be longer. For example, "12345" passes.
		if (TextUtils.isEmpty(code) || code.length() < CODE_LENGTH) {
			showToast("验证码为空或格式不正确！");
			return false;
		}
		return true;
	}


	/**
	 * 获取验证码
	 */
	private void mobileTo() {
		showProgress();
		HashMap<String, String> map = new HashMap<String, String>();
		String account = etAccount.getText().toString().trim();
		map.put("mobile", account);

		// Same flow as the password screen: 3001 stops the progress and confirms the send, 3002
		// goes to requestFaile, and any failure goes to requestCode.
		Dao.getData(this, 4006, R.string.URL_CODE, map, new BaseCallBack() {
			@Override
			public void success(Object response, int returnCode) {
				switch (returnCode) {
					case 3001:
						stopProgress();
						Toast.makeText(ModifyPhoneActivity.this, "验证码已发送！", Toast.LENGTH_SHORT).show();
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

	private void modMobile() {
		HashMap<String, String> map = new HashMap<String, String>();
		String account = etAccount.getText().toString().trim();
		String code = etCode.getText().toString().trim();
		if (TextUtils.isEmpty(account) || account.length() != PHONE_LENGTH) {
			showToast("新手机号码为空或格式不正确！");
			return;
		}
		if (TextUtils.isEmpty(code) || code.length() < CODE_LENGTH) {
			showToast("验证码为空或格式不正确！");
			return;
		}
		map.put("newMobile", account);
		map.put("code", code);
		showProgress();
		//修改绑定手机号网络请求
		Dao.getData(this, 4001, RequestAddress.CHANGE_PHONE, map, new BaseCallBack() {
			@Override
			public void success(Object response, int returnCode) {
				switch (returnCode) {
					case 3001:
						Toast.makeText(ModifyPhoneActivity.this, "手机号修改成功！", Toast.LENGTH_SHORT).show();
						// account was read from the field before the request. So the number stored
						// is the one that was sent, even if the field is edited while waiting.
						SpUtils.putStringValue(sp, "mobile", account);
						setResult(RESULT_CODE_200);
						finish();
						break;
					case 3002:
						requestFaile((JSONObject) response);
						break;
				}
			}

			@Override
			public void failed(int code) {
				switch (code) {
					// 3003 only stops the progress indicator. Other failure codes go to
					// requestCode.
					case 3003:
						stopProgress();
						break;
					default:
						requestCode(code);
						break;
				}

			}
		});
	}


	@Override
	protected void onDestroy() {
		// Cancels the countdown created in initView, so it stops once this screen is gone.
		super.onDestroy();
		if (mTimer != null) {
			mTimer.cancel();
		}
	}

}
