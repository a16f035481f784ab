/*
 * Shows the signed-in user's summary (name, head image, membership state, password reminder) from
 * the "config" SharedPreferences and sends each tapped row to another screen through one onClick
 * switch. The version row asks the server whether an upgrade exists, may offer a popup that starts
 * DownloadService, and then receives download progress and results as EventBus ActivityEvents on
 * the main thread. A finished APK is installed only after its package name and signatures match
 * this app's. The three popups share the single popupWindow field, and each opens by calling
 * dismissPop so only one is held. EventBus registration happens in onCreate and is undone in
 * onDestroy.
 */
package com.zalrilio.testbank.main.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrilio.testbank.R;
import com.zalrilio.testbank.StartApp;
import com.zalrilio.testbank.base.activity.BaseActivity;
import com.zalrilio.testbank.event.ActivityEvent;
import com.zalrilio.testbank.login.activity.PerfectInformationActivity;
import com.zalrilio.testbank.personal.SexImageHeadEnum;
import com.zalrilio.testbank.personal.activity.BuyVipWebViewActivity;
import com.zalrilio.testbank.personal.activity.HelpCenterActivity;
import com.zalrilio.testbank.personal.activity.ModifyPasswordActivity;
import com.zalrilio.testbank.personal.activity.PersonalDataActivity;
import com.zalrilio.testbank.personal.activity.SetUpActivity;
import com.zalrilio.testbank.personal.service.DownloadService;
import com.zalrilio.testbank.question.base.BaseWebActivity;
import com.zalrilio.testbank.utils.ConstUtils;
import com.zalrilio.testbank.utils.FileUtils;
import com.zalrilio.testbank.utils.PopupWindowUtils;
import com.zalrilio.testbank.utils.QrProgressDialog;
import com.zalrilio.testbank.utils.SpUtils;
import com.zalrilio.testbank.utils.StrUtil;
import com.zalrilio.testbank.utils.UserBehavior.UserBehaviorAspect;
import com.zalrilio.testbank.utils.net.BaseCallBack;
import com.zalrilio.testbank.utils.net.Dao;
import com.zalrilio.testbank.view.modifyHeadImg.RoundImageView;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 个人详情界面
 */
public class PersonnalActivity extends BaseActivity implements OnClickListener {
	/**
	 * Only result code checked in onActivityResult, and only for REQUEST_CODE_100, where it
	 * reloads the head image.
	 */
	private static final int RESULT_CODE_200 = 200;
	/**
	 * Used for both the profile screen and the fill-in-profile screen.
	 */
	private static final int REQUEST_CODE_96 = 96;
	private final int REQUEST_CODE_100 = 100;
	private static final int REQUEST_CODE_97 = 97;
	private static final int REQUEST_CODE_98 = 98;
	private static final int REQUEST_CODE_99 = 99;
	private static final int REQUEST_CODE_101 = 101;
	/**
	 * The membership codes below are compared with the "vip" preference in isVip; "3" is shown the
	 * same way as "1", and any other value leaves those views unchanged.
	 */
	private static final String NO_VIP = "0";// 没有VIP
	private static final String IS_VIP = "1";// 是VIP
	/**
	 * Compared with the "is_perfrect" preference to decide whether the profile is filled in.
	 */
	public static final String IS_PERFECT = "1";
	private static final String TEACHER_VIP = "2";// 老师免费服务
	private static final String EMPORARY_VIP = "3";
	/**
	 * Built once in the static block and turned into a join point in onDestroy.
	 */
	private static final JoinPoint.StaticPart ON_DESTROY_PART;
	private RelativeLayout rlAccount;
	private Context mContext;
	private Intent mIntent;
	private TextView tvCount;
	private RoundImageView imgHead;
	private View view;
	private SharedPreferences sp;
	private String from;
	private String sex;
	public static String grade = "";
	/**
	 * Stays empty until isPerfectData reads "avatarLocal"; existsHeadImage and onActivityResult
	 * read it.
	 */
	private String localHeadImgPath = "";
	private RelativeLayout layoutVip;
	private RelativeLayout cmccVip;
	private RelativeLayout layoutSetUp;
	private RelativeLayout layoutHelpCenter;
	private TextView tvOpen;// 开通状态
	private TextView tvVipInfo;

	private RelativeLayout rlVersionUpdate;
	private TextView tvNewest;
	private static final String NO_CLASS_ID = "0";

	private RelativeLayout goback;// 返回

	// join point description of onDestroy for the user behaviour aspect
	static {
		Factory factory = new Factory("PersonnalActivity.java", PersonnalActivity.class);
		ON_DESTROY_PART = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onDestroy",
				"com.zalrilio.testbank.main.activity.PersonnalActivity", "", "", "", "void"), 695);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mContext = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_personal);
		// Same "config" file that SpUtils writes the password-alert and download flags into.
		sp = getSharedPreferences("config", Context.MODE_PRIVATE);
		// EventBus throws if a subscriber registers twice, so registration is skipped when it is
		// already in place.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		initView();
		String vip = sp.getString("vip", "");
		isVip(vip);
		// Runs after initView has filled localHeadImgPath. onResume follows onCreate and paints
		// the head again, so in the not-filled-in case the grey head set there is what remains.
		existsHeadImage();
		
		boolean isSetPassWordAlert = sp.getBoolean("isSetPassWordAlert", false);
		// A missing "password" key reads as "false", so the prompt appears until a password is
		// stored or the user confirms the second popup. Example: key absent and flag unset gives
		// the prompt; "password" = "true" gives none.
		if(!isSetPassWordAlert && TextUtils.equals(sp.getString("password", "false"), "false")) {
			showPasswordPopupOne();
		}
	}

	private void existsHeadImage() {
		// An empty path gives a File that does not exist, so the code falls back to the sex-based
		// default head.
		File file = new File(localHeadImgPath);
		if (file.exists()) {
			Bitmap mBitmap = BitmapFactory.decodeFile(localHeadImgPath);
			// decodeFile returns null for an unreadable image; the view then keeps whatever it
			// showed before.
			if (mBitmap != null) {
				imgHead.setImageBitmap(mBitmap);
			}
		} else {
			setImgHead();
		}
	}

	/**
	 * Besides the empty case, any number other than the girl index also gives the boy head.
	 */
	public void setImgHead() {
		// An empty sex value shows the boy head. Otherwise sex must hold a decimal integer, and a
		// non-numeric value makes parseInt throw NumberFormatException.
		imgHead.setImageResource(!TextUtils.isEmpty(sex) && Integer.parseInt(sex) == SexImageHeadEnum.GIRL_HEAD
				.getIndex() ? R.drawable.girl_head : R.drawable.boy_head);
	}

	private void initView() {
		// Cached here because setImgHead reads this field, and isPerfectData may call it further
		// down.
		sex = sp.getString("sex", "");
		String vip = sp.getString("vip", "");
		String isPerfect = sp.getString("is_perfrect", "");
		// 返回
		goback = (RelativeLayout) findViewById(R.id.rela_cancer);

		layoutVip = (RelativeLayout) findViewById(R.id.ll_vip);
		cmccVip = (RelativeLayout) findViewById(R.id.ll_cmcc);
		layoutSetUp = (RelativeLayout) findViewById(R.id.rl_set_pwd);
		layoutHelpCenter = (RelativeLayout) findViewById(R.id.ll_help_center);
		tvOpen = (TextView) findViewById(R.id.tv_open);
		tvVipInfo = (TextView) findViewById(R.id.tv_vip_inf);
		tvCount = (TextView) findViewById(R.id.tv_count);
		tvVip = (ImageView) findViewById(R.id.tv_vip);
		imgHead = (RoundImageView) findViewById(R.id.img_head);
		rlAccount = (RelativeLayout) findViewById(R.id.rl_account);
		rlVersionUpdate = (RelativeLayout) findViewById(R.id.rl_version_update);
		tvNewest = (TextView) findViewById(R.id.tv_newest);
		
		tvNewest.setText(StartApp.versionName);
		tvNewest.setVisibility(View.VISIBLE);
		
		ImageView mPwdNotify = (ImageView)findViewById(R.id.iv_set_pwd_notify);
		
		// parseBoolean is true only for "true" in any case, so the default "false" or any other
		// text keeps the notify dot visible.
		String pwd = sp.getString("password", "false");
		if(Boolean.parseBoolean(pwd)) {
			mPwdNotify.setVisibility(View.GONE);
		} else {
			mPwdNotify.setVisibility(View.VISIBLE);
		}
		
		// Must come after imgHead and tvCount are found, since it writes to both.
		isPerfectData(isPerfect);
		isVip(vip);
		// Listeners are attached last, once every clicked view has been looked up.
		initListener();
	}

	/**
	 * 个人信息是否完善
	 */
	public void isPerfectData(String isPerfect) {
		// Read before the branch so the path is also set when the profile is incomplete, which
		// existsHeadImage in onCreate relies on.
		localHeadImgPath = sp.getString("avatarLocal", "");
		if (IS_PERFECT.equals(isPerfect)) {
			tvCount.setText(sp.getString("userName", ""));
			localHeadImgPath = sp.getString("avatarLocal", "");
			if (StrUtil.isEmpty(localHeadImgPath) || localHeadImgPath.length() <= 0) {
				setImgHead();
			} else {
				existsHeadImage();
			}
		} else {
			// An incomplete profile shows the grey head and an invitation to fill in details
			// instead of the user name.
			imgHead.setImageResource(R.drawable.boy_head_grey);
			tvCount.setText("完善资料");
		}
	}

	/**
	 * Removes every 年, 月 and 日 character, leaving the digits and other characters in order; for
	 * example "A年B月C日" becomes "ABC".
	 */
	public static String filterChinese(String chin) {
		String replaceAll = chin.replaceAll("年", "").replaceAll("月", "")
				.replaceAll("日", "");
		return replaceAll;
	}

	/**
	 * Every listener is this activity, so all taps arrive at onClick and are told apart by view
	 * id.
	 */
	public void initListener() {
		layoutVip.setOnClickListener(this);
		cmccVip.setOnClickListener(this);
		layoutSetUp.setOnClickListener(this);
		layoutHelpCenter.setOnClickListener(this);
		imgHead.setOnClickListener(this);
		rlAccount.setOnClickListener(this);
		rlVersionUpdate.setOnClickListener(this);
		findViewById(R.id.tv_buy_record).setOnClickListener(this);

		goback.setOnClickListener(this);
	}

	private ImageView tvVip;
	private PopupWindow popupWindow;

	@Override
	public void onClick(View v) {
		// Read on every tap so a change saved by another screen takes effect without recreating
		// this one.
		String isPerfect = sp.getString("is_perfrect", "");
		switch (v.getId()) {
		case R.id.ll_help_center:// 帮助中心
			mIntent = new Intent(this, HelpCenterActivity.class);
			mIntent.putExtra("type", "help");
			startActivity(mIntent);
			break;
		case R.id.tv_buy_record:
			mIntent = new Intent();
			mIntent.setClass(this, BaseWebActivity.class);
			mIntent.putExtra("url",
					Dao.getApiURL(mContext, R.string.URL_POINTS_SHOPPING));
			mIntent.putExtra("from", "store");
			startActivity(mIntent);
			break;
		case R.id.rela_cancer:// 返回
			finish();
			break;
		case R.id.img_head:
		// Head image and account row share this branch through the fall-through.
		case R.id.rl_account:// 个人资料

			// A filled-in profile opens the profile screen; otherwise the fill-in screen opens.
			// Both use REQUEST_CODE_96.
			if (IS_PERFECT.equals(isPerfect)) {
				mIntent = new Intent(this, PersonalDataActivity.class);
				startActivityForResult(mIntent, REQUEST_CODE_96);
			} else {
				mIntent = new Intent(this, PerfectInformationActivity.class);
				startActivityForResult(mIntent, REQUEST_CODE_96);
			}

			break;
		case R.id.ll_vip:// 会员中心

			mIntent = new Intent(mContext, BuyVipWebViewActivity.class);
			startActivityForResult(mIntent, REQUEST_CODE_100);
			break;
		case R.id.ll_cmcc:// 和 包包
			String text = sp.getString("mobile", "");
			// Whole seconds from the millisecond clock, for example 5000 ms becomes "5".
			String time = String.valueOf(System.currentTimeMillis()/1000);
			mIntent = new Intent(mContext, BaseWebActivity.class);
			// The resource URL is followed directly by the stored mobile number and a time
			// parameter, so the resource text must end ready to take the number.
			mIntent.putExtra("url", getResources().getString(R.string.URL_CMCC_VIP)+text+"&time="+time);
			mIntent.putExtra("from", "cmcc");
			// Shares REQUEST_CODE_100 with the membership screen, so a RESULT_CODE_200 return from
			// either reloads the head image.
			startActivityForResult(mIntent, REQUEST_CODE_100);
			break;
		case R.id.rl_set_pwd:
			mIntent = new Intent(this, SetUpActivity.class);
			startActivity(mIntent);
			break;
		case R.id.rl_version_update:// 版本更新
			getVersion();
			break;
		}
	}
	
	private void getVersion(){
		// The progress is stopped in the 3001 and 3003 branches; status 3002 goes to requestFaile
		// and other failures go to requestCode.
		showProgress();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("packageName", mContext.getPackageName());
		try {
			// If the version code lookup fails, "apiLevel" is left out and the request is still
			// sent.
			params.put("apiLevel", ConstUtils.getVersionCode(mContext)+"");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		Dao.getData(mContext,4006, R.string.URL_VERSION, params, new BaseCallBack() {

			@Override
			public void success(Object response, int status) {
				switch (status) {
					case 3001:
						// Any "upgrade" value other than "0", including null when the key is
						// absent, opens the update popup.
						String upGrade  =  (String)((HashMap)response).get("upgrade");
						String updateApk = "0";
						if (!TextUtils.equals(upGrade , updateApk)) {
							showPop(StartApp.APK_URL, 0);
						} else {
							showToast("已经是最新版本了");
							tvNewest.setVisibility(View.VISIBLE);
						}
						stopProgress();
						break;
					case 3002:
						requestFaile((JSONObject)response);
						break;
				}
			}

			@Override
			public void failed(int status) {
				switch (status) {
					case 3003:
						stopProgress();
						break;
					default:
						requestCode(status);
						break;
				}
			}
		});

	}
	/**
	 * For type 0 the popup shows the new-version texts, and confirming starts DownloadService with
	 * url. Any other type keeps the layout's own texts, and confirming only closes the popup.
	 */
	private void showPop(final String url, final int type) {
		dismissPop();
		View view = View.inflate(mContext, R.layout.popu_word_ensure, null);
		TextView tvExit = (TextView) view.findViewById(R.id.tv_exit_word);
		TextView tvWordSecond = (TextView) view
				.findViewById(R.id.tv_word_second);
		TextView tvWordThird = (TextView) view.findViewById(R.id.tv_word_third);
		Button btConfirm = (Button) view.findViewById(R.id.bt_confirm);

		btConfirm.setText("确定");

		tvWordSecond.setVisibility(View.VISIBLE);
		tvWordThird.setVisibility(View.GONE);

		if (type == 0) {
			tvWordSecond.setText("检测到新版本,是否需要更新");

			tvExit.setText("有新版本啦!");
		}

		view.findViewById(R.id.bt_confirm).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						dismissPop();
						if (type == 0) {
							// Without external storage a toast is shown and no download starts.
							if (!FileUtils.isSDExist()) {
								Toast.makeText(mContext, "无sd卡", Toast.LENGTH_SHORT)
										.show();
							} else {
								// 串URL 更新
								Intent i = new Intent(mContext,
										DownloadService.class);
								i.putExtra("url", url);
								mContext.startService(i);
							}
						}
					}
				});
		view.findViewById(R.id.bt_quit).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissPop();
			}
		});
		popupWindow = PopupWindowUtils.create(view, -1, -1, true);
		// Dims the activity behind the popup; dismissPop clears this flag and resets the alpha.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		popupWindow.showAtLocation(view , Gravity.CENTER, 0, 0);
	}
	
	/**
	 * First password prompt: confirm opens the password screen, cancel moves on to the second
	 * prompt.
	 */
	private void showPasswordPopupOne() {
		dismissPop();
		View view = View.inflate(mContext, R.layout.popup_no_psw_one, null);
		
		Button cancelBtn = (Button) view.findViewById(R.id.bt_cancel);
		Button confirmBtn = (Button) view.findViewById(R.id.bt_confirm);
		
		cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissPop();
				showPasswordPopupTwo();
			}
		});
		
		confirmBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissPop();
				startActivity(new Intent(mContext, ModifyPasswordActivity.class));
			}
		});
		popupWindow = PopupWindowUtils.create(view, -1, -1, true);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		popupWindow.showAtLocation(view , Gravity.CENTER, 0, 0);
	}
	
	/**
	 * Second prompt: confirm stores isSetPassWordAlert so onCreate stops asking; cancel only
	 * closes, so the prompts come back on the next onCreate.
	 */
	private void showPasswordPopupTwo() {
		dismissPop();
		View view = View.inflate(mContext, R.layout.popup_no_psw_two, null);
		
		Button cancelBtn = (Button) view.findViewById(R.id.bt_cancel);
		Button confirmBtn = (Button) view.findViewById(R.id.bt_confirm);
		
		cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissPop();
			}
		});
		
		confirmBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissPop();
				SpUtils.putBooeanValue(sp, "isSetPassWordAlert", true);
			}
		});
		popupWindow = PopupWindowUtils.create(view, -1, -1, true);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		popupWindow.showAtLocation(view , Gravity.CENTER, 0, 0);
	}

	/**
	 * Does nothing unless a popup is showing; otherwise it restores full window alpha, removes the
	 * dim and drops the reference.
	 */
	private  void dismissPop() {
		if(popupWindow != null && popupWindow.isShowing()){
			WindowManager.LayoutParams params = getWindow().getAttributes();
			params.alpha = 1f;
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			getWindow().setAttributes(params);
			popupWindow.dismiss();
			// Cleared so a later getPopupWindow call returns null once the popup is gone.
			popupWindow = null;
		}
	}


	/**
	 * 下载apk
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(final ActivityEvent event) {
		// Types 1, 4 and 5 are handled; any other type is ignored.
		switch (event.eventType) {
		case 1:// 更新失败
			showToast("下载失败");
			stopProgress();
			stopDownLoadService();
			break;
		case 4:// 安装
			stopProgress();
			File file = (File) event.data;
			// Installs only a non-null file that passes the package and signature match; otherwise
			// the user sees the failure toast.
			if (file != null && isSignedAsThisApp(file)) {
				installApk(file);
			} else {
				showToast("下载失败");
			}
			// The download service is stopped whether or not the file was installed.
			stopDownLoadService();
			break;
		case 5:// 进度百分比
			// Called on every progress event so the dialog is up before its text is updated.
			showProgress("版本更新中……", false);
			Runnable runnable = new Runnable() {
				public void run() {
					Message message = QrProgressDialog.mHandler.obtainMessage();
					message.what = 0;
					// The handler message carries what = 0 and the text; for example event.data 42
					// gives "版本更新中…42%".
					message.obj = "版本更新中…" + event.data + "%";
					QrProgressDialog.mHandler.sendMessageDelayed(message, 1000);
					// Only the text for exactly 100 clears the "is_downloading" flag.
					if (message.obj.equals("版本更新中…100%")) {
						SpUtils.putStringValue(sp, "is_downloading", "false");
					}
				}
			};
			// The runnable runs on QrProgressDialog.mHandler's thread and then sends its message
			// one second later.
			QrProgressDialog.mHandler.post(runnable);
			break;
		default:
			break;
		}
	}

	/**
	 * stop download service
	 */
	private void stopDownLoadService() {
		stopService(new Intent(this, DownloadService.class));
	}

	/**
	 * True only when the archive parses, carries at least one signature, declares this app's
	 * package name, and has the same signature set as the installed app. Any lookup failure gives
	 * false.
	 */
	private boolean isSignedAsThisApp(File apkFile) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getPath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if (installed.signatures == null) {
				return false;
			}
			// Comparing as sets ignores signature order and repeats.
			return new HashSet<Signature>(Arrays.asList(installed.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	@SuppressLint("NewApi")
	private void installApk(File apkFile) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		// The installer is started through a file URI with the package-archive MIME type in a new
		// task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setDataAndType(Uri.fromFile(apkFile),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == REQUEST_CODE_100) {

			if (resultCode == RESULT_CODE_200) {
				// Uses localHeadImgPath as last set by isPerfectData, so it shows a freshly saved
				// avatar only if the path preference was read again.
				existsHeadImage();
			}
		}
	}

	public PopupWindow getPopupWindow() {
		return popupWindow;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Preferences are re-read on every resume, so name and avatar edits made elsewhere show on
		// return; an empty avatar path leaves the current image.
		String isPerfect = sp.getString("is_perfrect", "");

		if (TextUtils.equals(isPerfect,IS_PERFECT)) {
			tvCount.setText(sp.getString("userName", ""));
			String avatarPath = sp.getString("avatarLocal", "");

			if (!avatarPath.isEmpty()) {
				Bitmap mBitmap = BitmapFactory.decodeFile(avatarPath);
				if (mBitmap != null) {
					imgHead.setImageBitmap(mBitmap);
				}
			}
		} else {
			tvCount.setText("完善资料");
			imgHead.setImageResource(R.drawable.boy_head_grey);
		}
	}

	@Override
	public void onDestroy() {
		// The join point is built before teardown, and the finally block reports onTerminate even
		// if super.onDestroy or unregister throws.
		JoinPoint point = Factory.makeJP(ON_DESTROY_PART, this, this);
		try {
			super.onDestroy();
			EventBus.getDefault().unregister(this);
		} finally {
			// report the end of this screen to user behaviour tracking
			UserBehaviorAspect.aspectOf().onTerminate(point);
		}
	}

	/**
	 * Sets the status text, the badge and the row label for codes "0", "1"/"3" and "2"; for "1" or
	 * "3" the text is "有效期至" followed by the vipEndTime preference with 年/月/日 removed.
	 */
	private void isVip(String vip) {
		if (vip.equals(NO_VIP)) {
			tvOpen.setText("未开通");
			tvOpen.setVisibility(View.VISIBLE);
			tvVip.setVisibility(View.GONE);
			tvVipInfo.setText("开通会员");
		} else if (vip.equals(IS_VIP) || vip.equals(EMPORARY_VIP)) {
			String date = sp.getString("vipEndTime", "");
			date = filterChinese(date);
			tvOpen.setText("有效期至" + date);
			tvOpen.setVisibility(View.VISIBLE);
			tvVip.setVisibility(View.VISIBLE);
			tvVipInfo.setText("会员中心");
		} else if (vip.equals(TEACHER_VIP)) {
			tvOpen.setText("认证教师免费");
			tvOpen.setVisibility(View.VISIBLE);
			tvVip.setVisibility(View.VISIBLE);
			tvVipInfo.setText("会员中心");
		}
	}

}
