/*
 * Shows the districts of the city picked in CityActivity, loaded from the server when the screen
 * opens. A tap stores the chosen entry in the static district field, returns result 100 and closes
 * the screen. The back key closes it and clears district. The title cancel button closes it and
 * leaves district as it was.
 */
package com.zalrilio.testbank.login.activity;

import android.content.Context;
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
import com.zalrilio.testbank.login.DistricAdapter;
import com.zalrilio.testbank.login.entity.DistrictEntity;
import com.zalrilio.testbank.utils.net.BaseCallBack;
import com.zalrilio.testbank.utils.net.Dao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class DistrictActivity extends BaseActivity implements AdapterView.OnItemClickListener,View.OnClickListener{
	
	
	/**
	 * Holds the same list the adapter shows, so a list position from onItemClick indexes straight
	 * into it.
	 */
	private List<DistrictEntity> data = new ArrayList<DistrictEntity>();
	
	//创建上下文对象
	private Context context;
	
	//初始化控件
	private ListView listview;
	private DistricAdapter adapter;
	
	//声明省和城市code
	private String mProvinceCode,mCityCode;
	
	/**
	 * Static so the calling screen can read the choice after this one finishes.
	 */
	public static DistrictEntity district;
	
	//区县
	private static final int GET_DISRICT= 0X001;

	//arg1为1时用消息中的列表替换区县数据
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == 1) {
				data = (List<DistrictEntity>) msg.obj;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_province);
		//赋值上下文对象
		context = DistrictActivity.this;
		RelativeLayout rl_title = (RelativeLayout) findViewById(R.id.rl_title);
		rl_title.setBackgroundResource(R.color.transparent);
		TextView title = (TextView) rl_title.findViewById(R.id.text_title);
		title.setText("选择区县");
		rl_title.findViewById(R.id.rl_cancer).setOnClickListener(this);
		
		listview = (ListView) findViewById(R.id.listview);
		listview.setOnItemClickListener(this);
		// Runs after listview is assigned, because the success callback sets the adapter on it.
		getDistrictData();
	}
	
	
	/**
	 * 请求区县数据
	 */
	private void getDistrictData() {
		showProgress();
		HashMap<String,String> map = new HashMap<>();
		// Reads CityActivity.city, so a city must already be chosen before this screen starts.
		map.put("cityId",CityActivity.city.getCityId());
		Dao.getData(context,4001, RequestAddress.DISTRICT,map, new BaseCallBack() {
			@Override
			public void success(Object response, int code) {
				stopProgress();
				switch (code) {
				case 3001:
					// A 3001 reply carries the district list itself. Each success builds a new
					// adapter over it.
					data = (List<DistrictEntity>) response;
					adapter = new DistricAdapter(context, data);
					listview.setAdapter(adapter);
					break;
				case 3002:
					// A 3002 reply is a JSONObject and goes to requestFaile.
					requestFaile((JSONObject)response);
					break;
				default:
					break;
				}
			}

			@Override
			public void failed(int code) {
				switch (code) {
				// 3003 only hides the progress indicator. Every other failure code goes to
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
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		//给区县对象赋值
		district = data.get(position);
		// Result code 100 tells the caller that district now holds a fresh choice.
		this.setResult(100);
		finish();
	}
	
	/**
	 * 返回键关闭
	 */

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 如果是返回键,关闭页面并清空已选区县
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			district = null;
			// Returning true consumes the key, so the default back handling does not also run.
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
