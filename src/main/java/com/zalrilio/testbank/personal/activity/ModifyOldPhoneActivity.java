/*
 * Shows the stored mobile number in masked form and lets the user go on to change it. The number
 * is read from the "mobile" key of the "config" preferences and is empty if absent. Submitting
 * opens ModifyPhoneActivity with request 99. When that screen returns result 200, the number is
 * read and masked again so the label matches what is now stored.
 */
package com.zalrilio.testbank.personal.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrilio.testbank.R;
import com.zalrilio.testbank.base.activity.BaseActivity;
import com.zalrilio.testbank.utils.StrUtil;

/**
 * 原手机验证的界面
 */
public class ModifyOldPhoneActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout layoutCancer;
	private Button btSubmit;
	private TextView tvPhone;
	private SharedPreferences sp;
	private static final int REQUEST_CODE_99 = 99;
	private static final int RESULT_CODE_200 = 200;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_old_phone);
		sp = getSharedPreferences("config", MODE_PRIVATE);
		initView();
	}

	private void initView() {
		layoutCancer = (RelativeLayout) findViewById(R.id.rl_cancer);
		btSubmit = (Button) findViewById(R.id.bt_submit);
		tvPhone = (TextView) findViewById(R.id.tv_phone);
		layoutCancer.setOnClickListener(this);
		btSubmit.setOnClickListener(this);
		String phone = sp.getString("mobile", "");
		// Masked with StrUtil.replaceStarForPhone and the arguments 3 and 2; the same call repeats
		// after a change.
		tvPhone.setText(StrUtil.replaceStarForPhone(phone, 3, 2));
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.rl_cancer:
			finish();
			break;
		case R.id.bt_submit:
			Intent intent = new Intent(this,ModifyPhoneActivity.class);
			startActivityForResult(intent, REQUEST_CODE_99);
			//  调到下一个界面
			break;

		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result, such as backing out, leaves the label untouched.
		if (requestCode == REQUEST_CODE_99 && resultCode == RESULT_CODE_200) {
			String phone = sp.getString("mobile", "");
			tvPhone.setText(StrUtil.replaceStarForPhone(phone, 3, 2));
		}
	}
}
