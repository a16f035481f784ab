/*
 * Collects a user's real name, sex, area and school, and submits them to the server. On creation
 * it starts an AMap location request. A successful fix fills the area text and asks the server for
 * the matching province, city and district ids. A location error equal to ERROR_CODE opens a popup
 * that offers a manual area choice or the app's settings page. Area can also be picked through
 * ProvinceActivity, whose chain hands the chosen entities back in static fields that
 * onActivityResult reads. School is picked in ChooseSchoolActivity, which needs all three ids
 * first. A successful submit saves the values to the "config" preferences and finishes with result
 * 401.
 */
package com.zalrilio.testbank.login.activity;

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
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.zalrilio.testbank.R;
import com.zalrilio.testbank.base.activity.BaseActivity;
import com.zalrilio.testbank.config.RequestAddress;
import com.zalrilio.testbank.personal.activity.ChooseSchoolActivity;
import com.zalrilio.testbank.personal.entity.AreaIdEntity;
import com.zalrilio.testbank.utils.SpUtils;
import com.zalrilio.testbank.utils.SystemBarTintManager;
import com.zalrilio.testbank.utils.SystemUtils;
import com.zalrilio.testbank.utils.net.BaseCallBack;
import com.zalrilio.testbank.utils.net.Dao;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * @ClassName: PerfectInformationActivity
 * @Description: 完善信息界面
 */
@SuppressWarnings("deprecation")
public class PerfectInformationActivity extends BaseActivity implements View.OnClickListener {
	private Button btComplate;
	private RelativeLayout rlCancer;
	private Button btMale;
	private Button btFemale;
	private EditText etNiceName;
	private TextView tvPrivince;
	/** 存储标记-- 男女 */
	private int type = 1;
	private static final int CORRECT_CODE = 0;
	/** 选择省份 */
	private Intent mIntent;
	private SharedPreferences sp;
	private TextView etSchool;
	/** 请求标记 */
	private static final int REQUEST_CODE = 99;
	/** 错误标记 */
	private static final int ERROR_CODE = 12;
	/** 定位得到的省、市、区名称 */
	private String province, city, district;
	/** 省、市、区名称的拼接 */
	String address;
	/** 省id */
	String provinceId;
	/** 市id */
	String cityId;
	/** 区id */
	String districtId;
	/** 学校名称 */
	private String schoolName;
	/** 学校id */
	private String schoolId;
	/**
	 * Replaced on every location() call and released in onDestroy.
	 */
	public AMapLocationClient mLocationClient = null;
	public AMapLocationClientOption mLocationOption = null;
	private ImageView iv_location;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_perfect_information);
		sp = getSharedPreferences("config", MODE_PRIVATE);
		initView();
	}

	private void initView() {
		btMale = (Button) findViewById(R.id.bt_male);
		btFemale = (Button) findViewById(R.id.bt_female);
		btComplate = (Button) findViewById(R.id.bt_complate);
		rlCancer = (RelativeLayout) findViewById(R.id.rl_cancer);
		tvPrivince = (TextView) findViewById(R.id.tv_privince);
		etSchool = (TextView) findViewById(R.id.et_school);
		etNiceName = (EditText) findViewById(R.id.et_nicename);
		iv_location = (ImageView) findViewById(R.id.iv_location);
		iv_location.setOnClickListener(this);
		tvPrivince.setOnClickListener(this);
		btComplate.setOnClickListener(this);
		btMale.setOnClickListener(this);
		btFemale.setOnClickListener(this);
		rlCancer.setOnClickListener(this);
		etSchool.setOnClickListener(this);
		location();
	}

	public void location(){
		// Destroys any earlier client first, so tapping the location icon again does not leave a
		// second client running.
		if (mLocationClient != null) mLocationClient.onDestroy();
		mLocationClient = new AMapLocationClient(getApplicationContext());
		// 设置定位回调监听
		mLocationClient.setLocationListener(mAMapLocationListener);
		// 初始化定位参数
		mLocationOption = new AMapLocationClientOption();
		// 设置定位模式为高精度模式
		mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		// 设置定位间隔,单位毫秒
		mLocationOption.setInterval(1000);
		//设置返回地址信息
		mLocationOption.setNeedAddress(true);
		// Network timeout for location requests, in milliseconds (20 seconds).
		mLocationOption.setHttpTimeOut(20000);
		// 给定位客户端对象设置定位参数
		mLocationClient.setLocationOption(mLocationOption);
		// 启动定位
		mLocationClient.startLocation();
	}

	AMapLocationListener mAMapLocationListener = new AMapLocationListener() {
		// 定位回调，成功时设置地区信息，无权限时提示去设置
		@Override
		public void onLocationChanged(AMapLocation amapLocation) {
			if (amapLocation != null) {
				// An error code of 0 is AMap's success case; every other code goes to the error
				// branch.
				if (amapLocation.getErrorCode() == 0) {
					province = amapLocation.getProvince();
					city = amapLocation.getCity();
					district = amapLocation.getDistrict();
					// Joined with single spaces, so province "P", city "C", district "D" gives "P
					// C D"; the manual picker joins names with no separator.
					address = province+" "+city+" "+district;
					// The ids arrive asynchronously. Until the reply comes they keep their earlier
					// values or null, and the school picker refuses to open while any of them is
					// empty.
					getAreaId();
					tvPrivince.setText(address);
					// Stopping after the first success keeps later one-second fixes from
					// overwriting the area text, for example after the user picks an area by hand.
					mLocationClient.stopLocation();//停止定位
				} else {
					Log.e("AmapError", "location Error, ErrCode:" + amapLocation.getErrorCode() + ", errInfo:"
							+ amapLocation.getErrorInfo());
					// isShow limits the popup to one showing per activity instance, even though
					// error callbacks keep repeating every second.
					if(amapLocation.getErrorCode()==ERROR_CODE&&!isShow){
						AuthSetPopupWindow popupWindow = new PerfectInformationActivity.AuthSetPopupWindow(PerfectInformationActivity.this);
						popupWindow.show();
						isShow =true;
					}
				}
			}
		}
	};
    private boolean isShow = false;

	/**
	 * Wraps its own full-screen PopupWindow built in initPop; show and the button clicks act on
	 * that inner window, not on this object.
	 */
	class AuthSetPopupWindow extends PopupWindow implements View.OnClickListener {
		private PopupWindow mPopupWindow;
		View popView;
		private Button bt_choose_area;
		private Button bt_go_set;
        private Activity mContext;

		public AuthSetPopupWindow(Activity context) {
            mContext = context;
			initPop(context);
			initListener();
		}

		@SuppressWarnings("deprecation")
		@SuppressLint("InflateParams")
		private void initPop(Context context) {
			mPopupWindow = new PopupWindow(context);
			mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			mPopupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			popView = (View) LayoutInflater.from(context).inflate(R.layout.popu_open_vip, null);
			mPopupWindow.setContentView(popView);
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			// Alpha 1f keeps the activity window fully opaque behind the popup.
			backgroundAlpha(1f);
			bt_choose_area = (Button) popView.findViewById(R.id.bt_choose_area);
			bt_go_set = (Button) popView.findViewById(R.id.bt_go_set);
		}

		/** 设置窗口背景透明度 */
		public void backgroundAlpha(float bgAlpha) {
			WindowManager.LayoutParams lp = mContext.getWindow().getAttributes();
			lp.alpha = bgAlpha;
			mContext.getWindow().setAttributes(lp);
		}

		public void initListener() {
			bt_choose_area.setOnClickListener(this);
			bt_go_set.setOnClickListener(this);
		}

		public void show() {
			mPopupWindow.showAtLocation(mContext.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		}

		@Override
		public void dismiss() {
			if (mPopupWindow != null && mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
				mPopupWindow = null;
			}
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bt_choose_area:
				Intent mIntent = new Intent(PerfectInformationActivity.this, ProvinceActivity.class);
				// Uses the same REQUEST_CODE as the area text, so the province result comes back
				// through the same onActivityResult branch.
				startActivityForResult(mIntent, REQUEST_CODE);
				break;
			case R.id.bt_go_set:
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // A "package:" URI opens this app's details page in system settings.
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivity(intent);
				break;
			}
			// Runs after either button, so the popup closes once the next screen is launched.
			mPopupWindow.dismiss();
		}

	}
	/**
	 * Sends the located names. Only a success with code 3001 copies the three ids from
	 * AreaIdEntity; other codes and failures leave the ids unchanged.
	 */
	public void getAreaId(){
		HashMap<String, String> map = new HashMap<>();
		map.put("province",province);
		map.put("city",city);
		map.put("district",district);

		Dao.getData(this, 4001, RequestAddress.AREAID, map, new BaseCallBack() {
			@Override
			public void success(Object o, int code) {
				if (code != 3001) return;
				AreaIdEntity areaIdEntity = (AreaIdEntity) o;
				provinceId = areaIdEntity.province;
				cityId = areaIdEntity.city;
				districtId = areaIdEntity.district;
			}

			@Override
			public void failed(int error) {

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_cancer:
			SystemUtils.hideKeyboard(this);
			finish();
			break;
		case R.id.tv_privince:
			mIntent = new Intent(PerfectInformationActivity.this, ProvinceActivity.class);
			startActivityForResult(mIntent, REQUEST_CODE);
			break;
		case R.id.iv_location:
			// Clears the school, since it belonged to the previously chosen area.
			etSchool.setText("");
			location();
			break;
		case R.id.et_school:
			// The school picker is filtered by all three ids, so an empty one blocks it with a
			// prompt to choose the area first.
			if (TextUtils.isEmpty(provinceId)||TextUtils.isEmpty(cityId)||TextUtils.isEmpty(districtId)) {
				showToast("请先选择地区");
				return;
			}
			// A district id of "-1" is treated as an area with no school data.
			if (TextUtils.equals(districtId, "-1")) {
				showToast("您所在的地区暂时没有学校数据请重新选择地区");
				return;
			}
			Intent intent = new Intent(this, ChooseSchoolActivity.class);
			intent.putExtra("provinceId", provinceId);
			intent.putExtra("cityId", cityId);
			intent.putExtra("districtId", districtId);
			startActivityForResult(intent, REQUEST_CODE);
			break;
		case R.id.bt_complate:
			profile();
			break;
		case R.id.bt_male:
			btMale.setBackgroundResource(R.drawable.btn_man_sex_gay);
			btFemale.setBackgroundResource(R.drawable.btn_women_sex);
			type = 1;
			break;
		case R.id.bt_female:
			btMale.setBackgroundResource(R.drawable.btn_man_sex);
			btFemale.setBackgroundResource(R.drawable.btn_women_sex_gay);
			type = 2;
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CODE:
			// Result 100 arrives through ProvinceActivity after its city step also returns 100.
			// The picks are read from the static fields and then cleared, so a later selection
			// cannot reuse them.
			if (resultCode == 100) {
				if (ProvinceActivity.province != null && CityActivity.city != null && DistrictActivity.district != null) {
					String address = ProvinceActivity.province.getName() + CityActivity.city.getCityName()
							+ DistrictActivity.district.getDistrictName();
					tvPrivince.setText(address);
					etSchool.setText("");
					provinceId = ProvinceActivity.province.getCode();
					cityId = CityActivity.city.getCityId();
					districtId = DistrictActivity.district.getId();
					ProvinceActivity.province = null;
					CityActivity.city = null;
					DistrictActivity.district = null;
				} else {
					Toast.makeText(this, "您取消了选择", Toast.LENGTH_SHORT).show();
				}
			} else if (resultCode == 101) {
				// Result 101 carries the school picker's "schoolName" and "schoolId" extras.
				schoolName = data.getStringExtra("schoolName");
				schoolId = data.getStringExtra("schoolId");
				etSchool.setText(schoolName);
			} else {
				Toast.makeText(this, "您取消了选择", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Checks the name first, then the school text, before showing progress and posting. The area
	 * ids themselves are not checked here.
	 */
	private void profile() {
		String niceName = etNiceName.getText().toString().trim();
		if (TextUtils.isEmpty(niceName)) {
			showToast("请输入真实姓名！");
			return;
		}
		String school = etSchool.getText().toString();
		if (TextUtils.isEmpty(school)) {
			showToast("请选择学校");
			return;
		}
		showProgress();
		HashMap<String, String> params = new HashMap<String, String>();
		// Defaults to an empty string when the launching intent has no "perfect" extra.
		String perfect = "";
		if (getIntent().getStringExtra("perfect") != null) {
			perfect = getIntent().getStringExtra("perfect");
		}

		params.put("sex", String.valueOf(type));
		params.put("province", provinceId);
		params.put("city", cityId);
		params.put("district", districtId);
		params.put("nickname", niceName);
		// String concatenation turns a null id into the text "null" instead of putting a null
		// value into the map.
		params.put("school", "" + schoolId);
		params.put("schoolName", schoolName);
		params.put("perfect", perfect);

		// Code 3001 saves locally and finishes. Code 3002 passes the JSON body to requestFaile.
		// Failure 3003 only stops the progress indicator; other failures go to requestCode.
		Dao.getData(this, 4001, RequestAddress.INFORMATION, params, new BaseCallBack() {
			@Override
			public void success(Object o, int code) {
				switch (code) {
				case 3001:
					parseJson();
					break;
				case 3002:
					requestFaile((JSONObject) o);
					break;
				default:
					break;
				}
			}

			@Override
			public void failed(int error) {
				switch (error) {
				case 3003:
					stopProgress();
					break;
				default:
					requestCode(error);
					break;
				}
			}
		});
	}

	/**
	 * Saves values taken from the screen and fields, not from the server response, then returns
	 * 401 to the caller.
	 */
	private void parseJson() {
		String niceName = etNiceName.getText().toString().trim();
		SpUtils.putStringValue(sp, "is_perfrect", "1");
		SpUtils.putStringValue(sp, "sex", "" + type);
		SpUtils.putStringValue(sp, "userName", niceName);
		// Stores the displayed text, so its format depends on the source: space-separated from
		// location, unseparated from the picker.
		String area = tvPrivince.getText().toString();
		SpUtils.putStringValue(sp, "address", area);
		SpUtils.putStringValue(sp, "school", schoolName);

		Intent intent = new Intent();
		setResult(401, intent);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		initSystemBar();
	}

	/**
	 * Runs on every resume and hides the system bars again unless the decor view's visibility
	 * flags already equal exactly 5894.
	 */
	private void initSystemBar() {
		Window win = getWindow();
		View decorView = win.getDecorView();
		// 系统导航栏
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		boolean isVisble = decorView.getSystemUiVisibility() == 5894 ? true : false;
		if (!isVisble)
			hideSystemUI(decorView);
	}

	@SuppressLint("InlinedApi")
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void hideSystemUI(View decorView) {
		// With immersive sticky mode, a swipe shows the bars only briefly before they hide again.
		decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the location client created in initView.
		mLocationClient.onDestroy();
	}
}
