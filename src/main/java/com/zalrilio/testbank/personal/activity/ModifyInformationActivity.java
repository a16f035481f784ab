/*
 * Lets the user set their region and school, starting from a location fix and ending with a
 * request that saves the school. location() fills province, city and district from the location
 * callback, and getAreaId() turns those names into ids. Picking a region through ProvinceActivity
 * replaces the ids. ChooseSchoolActivity opens only once all three ids are set, and it returns the
 * school name and id. modifySchool() posts the ids and school, and on code 3001 parseJson() stores
 * the result in the "config" preferences and returns RESULT_OK. Both pickers share request code
 * 99, and their results are told apart by result codes 100 and 101.
 */
package com.zalrilio.testbank.personal.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.zalrilio.testbank.R;
import com.zalrilio.testbank.StartApp;
import com.zalrilio.testbank.base.activity.BaseActivity;
import com.zalrilio.testbank.config.RequestAddress;
import com.zalrilio.testbank.login.activity.CityActivity;
import com.zalrilio.testbank.login.activity.DistrictActivity;
import com.zalrilio.testbank.login.activity.ProvinceActivity;
import com.zalrilio.testbank.personal.entity.AreaIdEntity;
import com.zalrilio.testbank.utils.SpUtils;
import com.zalrilio.testbank.utils.SystemBarTintManager;
import com.zalrilio.testbank.utils.SystemUtils;
import com.zalrilio.testbank.utils.net.BaseCallBack;
import com.zalrilio.testbank.utils.net.Dao;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 修改信息
 */

public class ModifyInformationActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView etSchool;
	private Button btComplate;
	private TextView tvPrivince;
	private Intent mIntent;
	/**
	 * Shared by the region picker, the school picker and the popup's region button;
	 * onActivityResult separates them by result code.
	 */
	private static final int REQUEST_CODE_99 = 99;
	/**
	 * Result code for a finished region choice, which is read back from static fields of the
	 * picker activities.
	 */
	private static final int RESULT_CODE_100 = 100;
	/**
	 * Result code for a school choice, which arrives with "schoolName" and "schoolId" extras.
	 */
	private static final int RESULT_CODE_101 = 101;
	private RelativeLayout rlCancer;
	private String province;
	private String city;
	private String district;
	private SharedPreferences sp;
	private String schoolName;
	private String schoolId;
	private String address;
	private String districtId;
	private String provinceId;
	private String cityId;
	/**
	 * Location error code that opens the popup offering region choice or app settings.
	 */
	private static final int ERROR_CODE = 12;
	/**
	 * Limits that popup to one showing per activity instance, even when location() runs again.
	 */
	private boolean isShow = false;
	private static final int CORRECT_CODE = 0;
	private ImageView iv_location;//重新定位
	/**
	 * districtId holds this value when the area has no district, and school selection is then
	 * refused.
	 */
	private static final String NO_DISTRICT_ID = "-1";//县ID，没有则等于-1

	@Override

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_information);
		sp = getSharedPreferences("config", MODE_PRIVATE);
		initView();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		btComplate = (Button) findViewById(R.id.bt_complate);
		rlCancer = (RelativeLayout) findViewById(R.id.rl_cancer);
		tvPrivince = (TextView) findViewById(R.id.tv_privince);
		etSchool = (TextView) findViewById(R.id.et_school);
		iv_location = (ImageView) findViewById(R.id.iv_location);
		iv_location.setOnClickListener(this);
		tvPrivince.setOnClickListener(this);
		btComplate.setOnClickListener(this);
		rlCancer.setOnClickListener(this);
		etSchool.setOnClickListener(this);
		location();
	}
	/**
	 * 定位相关的操作
	 */
	public void location(){
		// Each successful fix overwrites the names and starts a fresh id lookup; fixes with other
		// error codes only log.
		StartApp.getLocation(
				new StartApp.MyLocationListener(){
					@Override
					public void onLocationChanged(AMapLocation amapLocation) {
						if (amapLocation != null) {						
							if (amapLocation.getErrorCode() == 0) {
								province = amapLocation.getProvince();
								city = amapLocation.getCity();
							    district = amapLocation.getDistrict();
								// The names are joined with spaces for display, while the picker
								// path joins them without spaces.
								address = province + " " + city + " " + district;
								// The ids arrive asynchronously, so they may still be unset if the
								// user taps the school field right away.
								getAreaId();
								tvPrivince.setText(address);
							} else {

								Log.e(
										"AmapError",
										"location Error, ErrCode:"
												+ amapLocation.getErrorCode()
												+ ", errInfo:"
												+ amapLocation.getErrorInfo());
								if (amapLocation.getErrorCode() == ERROR_CODE && !isShow) {
									AuthSetPopupWindow myPopupWindow = new AuthSetPopupWindow(
											ModifyInformationActivity.this);
									myPopupWindow.show();
									isShow = true;
								}
							}
						}
					}
				}
		);
	}
	/**
	 * 请求获取areaId
	 */
	public void getAreaId(){
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("province", province);
		map.put("city", city);
		map.put("district", district);
		// failed() does nothing, so the ids keep their previous values when the lookup fails.
		Dao.getData(this, 4001, RequestAddress.AREAID, map, new BaseCallBack() {
			
			@Override
			public void success(Object response, int code) {
				// The response is cast directly, so Dao must deliver an AreaIdEntity for this
				// request.
				AreaIdEntity areaIdEntity = (AreaIdEntity) response;
				provinceId = areaIdEntity.province;
				cityId = areaIdEntity.city;
				districtId =areaIdEntity.district;
			}
			
			@Override
			public void failed(int code) {
				
			}
		});
	}
	
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.rl_cancer:  //左上角的返回键
			SystemUtils.hideKeyboard(this);
			finish(); 
			break;
		case R.id.tv_privince:  //跳转到省份的页面
			mIntent = new Intent(this, ProvinceActivity.class);
			startActivityForResult(mIntent, REQUEST_CODE_99);
			break;
		case R.id.iv_location:
			// The school is cleared before relocating, since the old school may not belong to the
			// new area.
			etSchool.setText("");
			location();
			break;
		case R.id.et_school:  //点击选择学校
			// All three ids must be non-empty, whether they came from getAreaId() or from the
			// region picker.
			if (!TextUtils.isEmpty(provinceId) && !TextUtils.isEmpty(cityId) && !TextUtils.isEmpty(districtId)) {
				if(TextUtils.equals(districtId, NO_DISTRICT_ID)){
					showToast("您所在的地区暂时没有学校数据请重新选择地区");
				}else{
					Intent intent = new Intent(this,ChooseSchoolActivity.class);
					intent.putExtra("provinceId", provinceId);
					intent.putExtra("cityId", cityId);
					intent.putExtra("districtId", districtId);
					startActivityForResult(intent, REQUEST_CODE_99);
				}
				
			}else {
				showToast("请先选择地区");
			}
			break;
		case R.id.bt_complate:
			modifySchool();
			break;
		default:
			break;
		}

	}

	/**
	 * 处理选择地区和选择学校的返回结果
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@SuppressWarnings("static-access")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CODE_99:

			if (resultCode == RESULT_CODE_100) {
				// The pickers hand back their choice through static fields; if any of the three is
				// null, the choice counts as cancelled.
				if (ProvinceActivity.province != null
						&& CityActivity.city != null
						&& DistrictActivity.district != null) {
					String presentAddress = ProvinceActivity.province.getName()
							+ CityActivity.city.getCityName()
							+ DistrictActivity.district.getDistrictName();
					tvPrivince.setText(presentAddress);
					
					// 选择省份之后school应该清空
					etSchool.setText("");
					
					provinceId = ProvinceActivity.province.getCode();
					cityId = CityActivity.city.getCityId();
					districtId = DistrictActivity.district.getId();

					// The static fields are cleared after use so a later return cannot reuse a
					// stale selection.
					ProvinceActivity.province = null;
					CityActivity.city = null;
					DistrictActivity.district = null;
				} else {
					Toast.makeText(this, "您取消了选择", Toast.LENGTH_SHORT)
							.show();
				}
			}else if(resultCode == RESULT_CODE_101){
				// data is read without a null check, so the school picker must supply an intent
				// with this result code.
				schoolName = data.getStringExtra("schoolName");
				schoolId = data.getStringExtra("schoolId");
				etSchool.setText(schoolName);
			}else {
				Toast.makeText(this, "您取消了选择", Toast.LENGTH_SHORT)
				.show();
			}
		}
	}
	
	/**
	 * 修改学校的接口
	 */
	private void modifySchool(){
		String schoolText = etSchool.getText().toString();
		// Only the visible text is checked; the ids and schoolId are sent as they stand.
		if (TextUtils.isEmpty(schoolText)) {
			showToast("请选择学校");
			return;
		}
		showProgress();
		HashMap<String, String> map = new HashMap<String, String>();
		String passWord = "";
		if (getIntent().getStringExtra("perfect") != null) {
		    passWord = getIntent().getStringExtra("perfect");
		}

		map.put("province", provinceId);
		map.put("city", cityId);
		map.put("district", districtId);
		map.put("school", schoolId + "");
		map.put("schoolName", schoolName);
		Dao.getData(this, 4001, RequestAddress.MODIFYSCHOOL, map, new BaseCallBack() {

			@Override
			public void success(Object response, int code) {
				// 3001 leads to parseJson() and 3002 passes the JSON body to requestFaile(); other
				// codes do nothing here.
				switch (code) {
				case 3001: //成功后的操作
					parseJson();
					break;
				case 3002: //失败后的操作
					requestFaile((JSONObject) response);
					break;
				}
			}

			@Override
			public void failed(int code) {
				switch (code) {
				// 3003 only stops the progress indicator; every other failure code goes to
				// requestCode().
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
	/**
	 * 共同部分代码提取
	 */
	private void parseJson(){
		// Stores "1" under "is_perfrect" along with the displayed address and the school name,
		// then returns RESULT_OK to the caller.
		SpUtils.putStringValue(sp, "is_perfrect", "1");
		String address = tvPrivince.getText().toString();
		SpUtils.putStringValue(sp, "address", address);
		SpUtils.putStringValue(sp, "school", schoolName);
		Intent intent = new Intent();
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onResume() {

		super.onResume();
		// The bars are re-hidden on each resume, including after returning from a picker or the
		// settings screen.
		initSystemBar();
	}

	private void initSystemBar() {
		// decor:装饰
		View view = getWindow().getDecorView();
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		// The visibility is compared exactly with a fixed value; any other state leads to
		// hideSystemUI().
		boolean isFullscreen = view.getSystemUiVisibility() == 5894;
		
		if (!isFullscreen) {
			hideSystemUI(view);
		}
	}

	@SuppressLint("InlinedApi")
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void hideSystemUI(View view) {
		
		int flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION

				// 隐藏虚拟按键,预留底部空白出来
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				// 全屏,卷上去,但是还有通知栏
				| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

		// IMMERSIVE_STICKY lets the bars reappear briefly on a swipe and then hide again on their
		// own.
		view.setSystemUiVisibility(flags);
	}
	/**
	 * Popup shown on the location error. It shows and dismisses its own inner PopupWindow rather
	 * than itself.
	 */
	class AuthSetPopupWindow extends PopupWindow implements
			View.OnClickListener {
		private Activity mContext;
		private PopupWindow mPopupWindow;
		View popView;
		private Button bt_choose_area;
		private Button bt_go_set;

		public AuthSetPopupWindow(Activity context) {
			this.mContext = context;
			initPop(context);
			initListener();
		}

		@SuppressLint("InflateParams")
		private void initPop(Context context) {
			mPopupWindow = new PopupWindow(context);
			mPopupWindow.setWidth(android.view.ViewGroup.LayoutParams.MATCH_PARENT);
			mPopupWindow.setHeight(android.view.ViewGroup.LayoutParams.MATCH_PARENT);
			popView = LayoutInflater.from(context).inflate(
					R.layout.popu_open_vip, null);
			mPopupWindow.setContentView(popView);
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			// Alpha 1 leaves the activity window fully opaque behind the popup.
			backgroundAlpha(1);
			
			bt_choose_area = (Button) popView.findViewById(R.id.bt_choose_area);
			bt_go_set = (Button) popView.findViewById(R.id.bt_go_set);
		}
		
		public void backgroundAlpha(float bgAlpha) {
			WindowManager.LayoutParams lp = mContext.getWindow().getAttributes();
			lp.alpha = bgAlpha; // 0.0-1.0
			mContext.getWindow().setAttributes(lp);
		}

		public void initListener(){
			bt_choose_area.setOnClickListener(this);
			bt_go_set.setOnClickListener(this);
		}
		
		public void show() {
			// Centred over the decor view and filling the screen, as sized in initPop().
			mPopupWindow.showAtLocation(mContext.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		}

		@Override
		public void dismiss() {
			// After this the instance holds no window, so a new AuthSetPopupWindow is needed to
			// show it again.
			if (mPopupWindow != null && mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
				mPopupWindow = null;
			}
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bt_choose_area:
				Intent mIntent = new Intent(ModifyInformationActivity.this, ProvinceActivity.class);
				// Uses the same request code as the region field, so the result lands in the same
				// branch of onActivityResult.
				startActivityForResult(mIntent, REQUEST_CODE_99);
				break;
			case R.id.bt_go_set:
				Intent intent = new Intent(  
					    android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);  
					// Builds a package URI for this app so the system opens its details page.
					Uri uri = Uri.parse("package:" + getPackageName());  
					intent.setData(uri);  
					startActivity(intent);
				break;
			default:
				break;
			}
			// Called directly on the inner window, so the popup closes after either button.
			mPopupWindow.dismiss();
		}
	}
}
