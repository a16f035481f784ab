/*
 * Lists provinces loaded from the server. A tap stores the chosen entity in the static province
 * field and opens CityActivity. When CityActivity returns 100, this activity also returns 100 and
 * finishes, so the choice reaches the caller through static fields rather than intent extras. The
 * back key clears the stored choice on leaving.
 */
package com.zalrilio.testbank.login.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrilio.testbank.R;
import com.zalrilio.testbank.base.activity.BaseActivity;
import com.zalrilio.testbank.config.RequestAddress;
import com.zalrilio.testbank.login.DataAdapter;
import com.zalrilio.testbank.login.entity.DataEntity;
import com.zalrilio.testbank.utils.net.BaseCallBack;
import com.zalrilio.testbank.utils.net.Dao;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ProvinceActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

	private ListView listview;
	private DataAdapter adapter;
	/**
	 * Shared across activities; PerfectInformationActivity reads it and resets it to null after a
	 * result of 100.
	 */
	public static DataEntity province;
	private List<DataEntity> data = new ArrayList<DataEntity>();
	private Context context;
	private static final int GET_PROVINCES = 1;

	/**
	 * Replaces the list when a message's arg1 equals GET_PROVINCES; it does not touch the adapter.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == GET_PROVINCES) {
				data = (List<DataEntity>) msg.obj;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_province);
		context = ProvinceActivity.this;
		RelativeLayout rlTitle = (RelativeLayout) findViewById(R.id.rl_title);
		rlTitle.setBackgroundResource(R.color.transparent);
		TextView tvTitle = (TextView) rlTitle.findViewById(R.id.text_title);
		tvTitle.setText("选择省份");
		rlTitle.findViewById(R.id.rl_cancer).setOnClickListener(this);
		listview = (ListView) findViewById(R.id.listview);
		listview.setOnItemClickListener(this);
		getProvinceData();
	}

	private void getProvinceData() {
		showProgress();
		// Sends no parameters. On 3001 the response list backs a new adapter; on 3002 the JSON
		// body goes to requestFaile.
		Dao.getData(this, 4002, RequestAddress.PROVINCE, null, new BaseCallBack() {

			@Override
			public void success(Object response, int code) {
				stopProgress();
				switch (code) {
				case 3001:
					data = (List<DataEntity>) response;
					adapter = new DataAdapter(context, data);
					listview.setAdapter(adapter);
					break;
				case 3002:
					requestFaile((JSONObject) response);
					break;
				default:
					break;
				}
			}

			@Override
			public void failed(int errorCode) {
				switch (errorCode) {
				case 3003:
					stopProgress();
					break;
				default:
					requestCode(errorCode);
					break;
				}
			}

		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 点击选中的省份
		province = data.get(position);
		Intent intent = new Intent(this, CityActivity.class);
		startActivityForResult(intent, 99);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 99:
			// Only result 100 is passed up. Any other result leaves this list open for another
			// choice.
			if (resultCode == 100) {
				setResult(100);
				finish();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			// Clears the static pick after finishing, so the caller sees null and shows its cancel
			// message.
			province = null;
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_cancer:
			finish();
			break;

		default:
			break;
		}
	}

}
