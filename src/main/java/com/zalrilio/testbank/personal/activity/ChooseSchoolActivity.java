/*
 * Lets the user pick a school within the province, city and district passed as the "provinceId",
 * "cityId" and "districtId" extras. On start it loads every school for that area; the search
 * button reloads with a name filter, and an empty result swaps the list for an add-school prompt.
 * Tapping a row records that school's name and id, and confirming returns them with result code
 * 101. Both add-school entries start AddSchoolActivity with FLAG_ACTIVITY_FORWARD_RESULT and then
 * finish, so the caller's result comes from that screen instead.
 */
package com.zalrilio.testbank.personal.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrilio.testbank.R;
import com.zalrilio.testbank.base.activity.BaseActivity;
import com.zalrilio.testbank.config.RequestAddress;
import com.zalrilio.testbank.login.entity.SchoolEntity;
import com.zalrilio.testbank.personal.adapter.ChooseSchoolAdapter;
import com.zalrilio.testbank.utils.net.BaseCallBack;
import com.zalrilio.testbank.utils.net.Dao;
import com.zalrilio.testbank.view.MyLinearLayoutManager;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ChooseSchoolActivity extends BaseActivity implements View.OnClickListener {

	private Button btSure;

	/**
	 * The caller must check for 101, not RESULT_OK, to read the chosen school.
	 */
	private final int RESULT_CODE_101 = 101;
	private RelativeLayout rlCancer;
	private EditText etSchoolName;
	private Button btnSearch;
	private RecyclerView recyclerView;
	private Button btAddSchool;
	private LinearLayout llAddSchool;
	private ChooseSchoolAdapter adapter;
	private List<SchoolEntity> schoolList;

	private String province;
	private String city;
	private String district;

	private TextView tvAddSchoolTip;

	/**
	 * Set only by row taps in showSchool. Confirm refuses to finish while schoolId is empty.
	 */
	private String schoolId;
	private String schoolName;
	private TextView tvAddSchool;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_school);
		initView();
		initListener();
		getSchool();
	}

	public void initView(){
		llAddSchool = (LinearLayout) findViewById(R.id.ll_add_school);
		rlCancer = (RelativeLayout) findViewById(R.id.rl_cancer);
		etSchoolName = (EditText) findViewById(R.id.tv_schoolname);

		recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

		btSure = (Button) findViewById(R.id.bt_sure);
		tvAddSchoolTip = (TextView) findViewById(R.id.tv_add_school_tip);
		btAddSchool = (Button) findViewById(R.id.bt_add_school);
		tvAddSchool = (TextView) findViewById(R.id.tv_add_school);
		btnSearch = (Button) findViewById(R.id.btn_search);
	}

	public void initListener(){
		rlCancer.setOnClickListener(this);
		llAddSchool.setOnClickListener(this);
		btSure.setOnClickListener(this);
		btnSearch.setOnClickListener(this);
		btAddSchool.setOnClickListener(this);
	}

	/**
	 * Reads the area extras into fields and sends them under request id 4001. A missing extra is
	 * put into the map as null. Success code 3001 carries a List<SchoolEntity>, and 3002 carries a
	 * JSONObject for requestFaile. Failure 3003 only stops the progress indicator, and every other
	 * failure code goes to requestCode; any other success code is ignored.
	 */
	private void getSchool() {

		province =  getIntent().getStringExtra("provinceId");
		city =  getIntent().getStringExtra("cityId");
		district = getIntent().getStringExtra("districtId");

		HashMap<String,String> map = new HashMap<String,String>();
		map.put("province",province);
		map.put("city",city);
		map.put("district",district);

		Dao.getData(this, 4001, RequestAddress.SCHOOL, map,
				new BaseCallBack() {
					@Override
					public void success(Object data, int requestSuccess) {
						switch (requestSuccess) {
							case 3001:
								schoolList = (List<SchoolEntity>) data;
								showSchool();
								break;
							case 3002:
								requestFaile((JSONObject) data);
								break;
						}
					}

					@Override
					public void failed(int requestFailed) {
						switch (requestFailed) {
							case 3003:
								stopProgress();
								break;
							default:
								requestCode(requestFailed);
								break;
						}
					}
				});
	}

	/**
	 * Same request as getSchool with an added "name" filter. The trimmed search text may be empty.
	 */
	private void getSearchSchool(String schoolName) {

		province =  getIntent().getStringExtra("provinceId");
		city =  getIntent().getStringExtra("cityId");
		district = getIntent().getStringExtra("districtId");
		HashMap<String,String> map = new HashMap<String,String>();
		map.put("province",province);
		map.put("city",city);
		map.put("district",district);
		map.put("name",schoolName);
		Dao.getData(this, 4001, RequestAddress.SEARCH_SCHOOL, map,
				new BaseCallBack() {
					@Override
					public void success(Object data, int requestSuccess) {
						switch (requestSuccess) {
							case 3001:
								schoolList = (List<SchoolEntity>) data;
								// A null or empty result hides the list, the confirm button and
								// the add-school row, and shows the add-school button and its tip
								// instead. A non-empty result restores the list view.
								if (schoolList == null || schoolList.size() == 0) {
									llAddSchool.setVisibility(View.GONE);
									btSure.setVisibility(View.GONE);
									recyclerView.setVisibility(View.GONE);
									btAddSchool.setVisibility(View.VISIBLE);
									tvAddSchool.setVisibility(View.VISIBLE);
								} else {
									llAddSchool.setVisibility(View.VISIBLE);
									btSure.setVisibility(View.VISIBLE);
									recyclerView.setVisibility(View.VISIBLE);
									btAddSchool.setVisibility(View.GONE);
									tvAddSchool.setVisibility(View.GONE);
									showSchool();
								}
								break;
							case 3002:
								requestFaile((JSONObject) data);
								break;
						}
					}

					@Override
					public void failed(int requestFailed) {
						switch (requestFailed) {
							case 3003:
								stopProgress();
								break;
							default:
								requestCode(requestFailed);
								break;
						}
					}
				});
	}

	/**
	 * Builds a new layout manager and adapter on every call instead of updating the old ones. The
	 * click listener reads the schoolList field, which holds the list passed to this adapter.
	 */
	public void showSchool() {

		MyLinearLayoutManager linearLayoutManager = new MyLinearLayoutManager(
				this);
		linearLayoutManager.setOrientation(OrientationHelper.VERTICAL);
		recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(linearLayoutManager);
		adapter = new ChooseSchoolAdapter(schoolList);
		recyclerView.setAdapter(adapter);

		adapter.setOnItemClickListener(new ChooseSchoolAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				// Marks the tapped row as selected in the adapter before its name and id are
				// copied.
				adapter.setDefSelect(position);
				schoolName = schoolList.get(position).getName();
				schoolId = schoolList.get(position).getId();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rl_cancer:
				finish();
				break;
			case R.id.bt_sure:
				if (TextUtils.isEmpty(schoolId)) {
					showToast("请选择学校");
					return;
				}
				Intent intentResult = new Intent();
				intentResult.putExtra("schoolName", schoolName);
				intentResult.putExtra("schoolId", schoolId);
				setResult(RESULT_CODE_101, intentResult);
				finish();
				break;
			case R.id.btn_search:
				// This local variable hides the schoolName field, so a search does not change the
				// name returned on confirm.
				String schoolName = etSchoolName.getText().toString().trim();
				getSearchSchool(schoolName);
				break;
			case R.id.ll_add_school:
				Intent intent = new Intent(ChooseSchoolActivity.this,AddSchoolActivity.class);
				// The result AddSchoolActivity sets goes straight to this activity's caller;
				// finish removes this screen from the stack.
				intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
				startActivity(intent);
				finish();
				break;
			case R.id.bt_add_school:
				// Same flow as the ll_add_school case, reached from the button shown after an
				// empty search.
				Intent intent1 = new Intent(ChooseSchoolActivity.this,AddSchoolActivity.class);
				intent1.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
				startActivity(intent1);
				finish();
				break;
		}
	}

}
