/*
 * Shows and edits the user's profile (avatar, nickname, school and sex), reading each value from
 * the "config" SharedPreferences. Clicks either toggle in-page panels (the photo-source panel and
 * the sex picker) or start other activities for a result. onActivityResult then re-reads the
 * preference the child screen is expected to have written and refreshes that view. A camera shot
 * or gallery pick is turned into a file path and passed as "imageLocal" to ModifyHeadImgActivity,
 * and onResume reloads the avatar from "avatarLocal". A sex change goes to the server first and
 * reaches the view and the "sex" preference only when the callback reports code 3001.
 */
package com.zalrilio.testbank.personal.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrilio.testbank.R;
import com.zalrilio.testbank.base.activity.BaseActivity;
import com.zalrilio.testbank.config.RequestAddress;
import com.zalrilio.testbank.personal.SexImageHeadEnum;
import com.zalrilio.testbank.personal.entity.ImageItem;
import com.zalrilio.testbank.utils.SpUtils;
import com.zalrilio.testbank.utils.StrUtil;
import com.zalrilio.testbank.utils.net.BaseCallBack;
import com.zalrilio.testbank.utils.net.Dao;
import com.zalrilio.testbank.view.WheelView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 个人信息页面
 */
public class PersonalDataActivity extends BaseActivity implements View.OnClickListener {
	private ImageView imgHead;
	private TextView tvSexInfo;
	private TextView tvSchoolInfo;
	private SharedPreferences sp;
	private RelativeLayout layoutPhoto;
	private RelativeLayout rlSex;
	private TextView btnCamera, btnImage, tvCancel;
	private RelativeLayout layoutCancer;
	private TextView tvNickname, tvSexConfirm, tvSexCancel;
	private ContentResolver mResolver;
	private boolean isOpenCamera = false;
	private RelativeLayout llName, llHead, llSchool, llSex;
	/**
	 * Request codes route each child result to its branch in onActivityResult; 102 is used for
	 * ModifyHeadImgActivity, whichever of 100 or 101 led there.
	 */
	private static final int REQUEST_CODE_100 = 100; // 照相
	private static final int REQUEST_CODE_101 = 101; // 从相册选择
	private static final int REQUEST_CODE_102 = 102; // 从照相或从相册选择后返回
	private static final int REQUEST_CODE_98 = 98; //返回页面刷新昵称
	private static final int REQUEST_CODE_97 = 97;//返回页面刷新所在学校
	/**
	 * Holds the MediaStore collection URI the camera row was inserted into, not the row itself;
	 * onActivityResult queries this collection after the shot.
	 */
	private Uri cameraUri;
	private List<String> mDatas;
	private WheelView wheelView;
	/**
	 * Display text of the wheel's current entry, updated by the select listener; modifySex() maps
	 * it to an index string.
	 */
	private String modifySex = "男";
	/**
	 * Kept as a field so the success callback stores exactly the index string that was sent.
	 */
	private String afterSex = "";
	/**
	 * Stored "sex" preference as a decimal index string; it is parsed with Integer.parseInt, so a
	 * non-numeric stored value throws NumberFormatException.
	 */
	private String sex;
	private String localHeadImgPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_data);
		sp = getSharedPreferences("config", MODE_PRIVATE);
		mResolver = this.getContentResolver();
		initView();

	}

	private void initView() {
		imgHead = (ImageView) findViewById(R.id.img_head);
		tvSexInfo = (TextView) findViewById(R.id.tv_sex_info);
		tvSchoolInfo = (TextView) findViewById(R.id.tv_school_info);
		layoutCancer = (RelativeLayout) findViewById(R.id.rl_cancer);
		tvNickname = (TextView) findViewById(R.id.tv_nickname);
		tvSexConfirm = (TextView) findViewById(R.id.tv_sex_confirm);
		tvSexCancel = (TextView) findViewById(R.id.tv_sex_cancel);
		layoutPhoto = (RelativeLayout) findViewById(R.id.rl_photo);
		llName = (RelativeLayout) findViewById(R.id.ll_name);
		llHead = (RelativeLayout) findViewById(R.id.ll_head);
		llSchool = (RelativeLayout) findViewById(R.id.ll_school);
		llSex = (RelativeLayout) findViewById(R.id.ll_sex);
		rlSex = (RelativeLayout) findViewById(R.id.rl_sex);
		btnCamera = (TextView) findViewById(R.id.btn_camera);
		btnImage = (TextView) findViewById(R.id.btn_image);
		tvCancel = (TextView) findViewById(R.id.tv_cancel);
		btnCamera.setOnClickListener(this);
		btnImage.setOnClickListener(this);
		tvCancel.setOnClickListener(this);
		imgHead.setOnClickListener(this);
		tvNickname.setOnClickListener(this);
		tvSexConfirm.setOnClickListener(this);
		tvSexCancel.setOnClickListener(this);
		layoutCancer.setOnClickListener(this);
		llName.setOnClickListener(this);
		llHead.setOnClickListener(this);
		llSchool.setOnClickListener(this);
		llSex.setOnClickListener(this);
		wheelView = (WheelView) findViewById(R.id.wheelview);
		
		updateUI();
	}

	private void updateUI() {
		layoutPhoto.setVisibility(View.GONE);
		sex = sp.getString("sex", String.valueOf(SexImageHeadEnum.BOY_HEAD.getIndex()));
		localHeadImgPath = sp.getString("avatarLocal", "");
		// An empty or missing "avatarLocal", or a path whose file is gone, falls back to the
		// default head drawable chosen by sex.
		if (!StrUtil.isEmpty(localHeadImgPath) && localHeadImgPath.length() > 0) {
			File file = new File(localHeadImgPath);
			if (file.exists()) {
				Bitmap bitmap = BitmapFactory.decodeFile(localHeadImgPath);
				if (bitmap != null) {
					imgHead.setImageBitmap(bitmap);
				}
				// The sex label is set here because setUserHead(), which also sets it, is not
				// called on this branch.
				tvSexInfo.setText(Integer.parseInt(sex) == SexImageHeadEnum.GIRL_HEAD.getIndex() ? 
						SexImageHeadEnum.GIRL_HEAD.getSex() : SexImageHeadEnum.BOY_HEAD.getSex());
			} else {
				setUserHead();
			}
		} else {
			setUserHead();
		}

		tvNickname.setText(sp.getString("userName", "")); // 用户昵称
		tvSchoolInfo.setText(sp.getString("school", ""));
			
		// Wheel order fixes the mapping: index 0 is the boy text, index 1 the girl text.
		mDatas = new ArrayList<String>();
		mDatas.add(SexImageHeadEnum.BOY_HEAD.getSex());
		mDatas.add(SexImageHeadEnum.GIRL_HEAD.getSex());
		
		wheelView.setData(mDatas);
		// The wheel always starts on the first entry, whatever the stored sex is, so confirming
		// without scrolling sends whatever modifySex currently holds.
		wheelView.setSelected(0);
		wheelView.setOnSelectListener(new WheelView.onSelectListener() {

			@Override
			public void onSelect(String text) {
				Log.i("info", "************** " + text);
				modifySex = text;
			}
		});
		
	}

	/**
	 * Any stored index other than GIRL_HEAD's picks the boy label and drawable; for example "0",
	 * or any other non-girl number, shows boy_head.
	 */
	public void setUserHead() {
		tvSexInfo.setText(Integer.parseInt(sex) == SexImageHeadEnum.GIRL_HEAD.getIndex() ? 
				SexImageHeadEnum.GIRL_HEAD.getSex() : SexImageHeadEnum.BOY_HEAD.getSex());
		imgHead.setImageResource(Integer.parseInt(sex) == SexImageHeadEnum.GIRL_HEAD.getIndex() ? R.drawable.girl_head : R.drawable.boy_head);
	}

	@Override
	public void onClick(View view) {
		Intent intent = null;
		switch (view.getId()) {
		case R.id.btn_camera:
			isOpenCamera = true;
			Uri uri = null;
			// An empty ContentValues inserts a new, blank image row; its URI goes to the camera as
			// EXTRA_OUTPUT so the shot is written into that row.
			ContentValues contentValues = new ContentValues();
			try { // 保存到扩展卡（SDCard）
				uri = mResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
				cameraUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			} catch (Exception e) { // 保存到内置存储设备
				uri = mResolver.insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI, contentValues);
				cameraUri = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
			}
			intent = new Intent();
			intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri); // 将url这个uri交给此拍摄意图
			startActivityForResult(intent, REQUEST_CODE_100);
			break;
		case R.id.btn_image:
			// Gallery picks are limited to the external images collection; the chosen row's URI
			// returns in data.getData().
			intent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intent, REQUEST_CODE_101);
			break;
		case R.id.tv_cancel:
			layoutPhoto.setVisibility(View.GONE);
			break;
		case R.id.img_head:
			layoutPhoto.setVisibility(View.VISIBLE);
			break;
		case R.id.ll_sex:
			rlSex.setVisibility(View.VISIBLE);
			break;
		case R.id.ll_head:
			layoutPhoto.setVisibility(View.VISIBLE);
			break;
		case R.id.ll_school:
			intent = new Intent(this, ModifyInformationActivity.class); // 修改所在学校
			startActivityForResult(intent, REQUEST_CODE_97);
			break;
		case R.id.rl_cancer:
			finish();
			break;
		case R.id.tv_nickname:
			intent = new Intent(this, ModifyPersonalDataActivity.class);
			startActivityForResult(intent, REQUEST_CODE_98);
			break;
		case R.id.tv_sex_cancel:
			rlSex.setVisibility(View.GONE);
			break;
		case R.id.tv_sex_confirm:
			modifySex();
			break;
		case R.id.ll_name:
			intent = new Intent(this, ModifyPersonalDataActivity.class);
			startActivityForResult(intent, REQUEST_CODE_98);
			break;
		default:
			break;
		}
	}

	/***
	 * 修改性别
	 */
	private void modifySex() {
		// The progress indicator is stopped inside the 3001 branch of the callback.
		showProgress();

		HashMap<String, String> map = new HashMap<String, String>();
		afterSex = "";
		// Only an exact match with the boy text yields BOY_HEAD's index; any other text, including
		// an unexpected one, yields GIRL_HEAD's index.
		if(modifySex.equals(SexImageHeadEnum.BOY_HEAD.getSex())) {
			afterSex = String.valueOf(SexImageHeadEnum.BOY_HEAD.getIndex());
		} else {
			afterSex = String.valueOf(SexImageHeadEnum.GIRL_HEAD.getIndex());
		}
		map.put("sex", afterSex);

		Dao.getData(PersonalDataActivity.this, 4001, RequestAddress.MODIFYSEX, map, new BaseCallBack() {
			@Override
			public void success(Object response, int code) {
				switch (code) {
				case 3001: {
					stopProgress();
					Toast.makeText(PersonalDataActivity.this, "性别修改成功！", Toast.LENGTH_SHORT).show();
					rlSex.setVisibility(View.GONE);
					// The view and the stored preference change only on the 3001 branch, so a
					// failed request leaves both at their previous value.
					tvSexInfo.setText(modifySex);
					SpUtils.putStringValue(sp, "sex", afterSex);
					break;
				}
				case 3002:
					requestFaile((JSONObject) response);
					break;
				default:
					break;
				}
			}

			@Override
			public void failed(int response) {
				requestCode(response);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_100 && resultCode == Activity.RESULT_OK) {
			String[] columns = new String[] { MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns._ID,
					MediaStore.Images.ImageColumns.DISPLAY_NAME };
			String sortOrder = "_ID DESC";
			// Sorting by _ID descending makes the first row the newest image in the collection,
			// which is taken as the photo just captured.
			Cursor cursor = mResolver.query(cameraUri, columns, null, null, sortOrder);

			// With no rows, nothing is started and the cursor is simply closed.
			if (cursor.moveToNext()) {
				ImageItem imageItem = new ImageItem();
				imageItem.setPath(cursor.getString(0));
				imageItem.setId(cursor.getString(1));
				imageItem.setName(cursor.getString(2));
				Intent intentMH = new Intent(PersonalDataActivity.this, ModifyHeadImgActivity.class);
				String imageLocal = imageItem.getPath();
				intentMH.putExtra("imageLocal", imageLocal);
				startActivityForResult(intentMH, REQUEST_CODE_102);
			}
			cursor.close();

		} else if (requestCode == REQUEST_CODE_101 && resultCode == Activity.RESULT_OK && null != data) {
			Uri selectedImage = data.getData();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			// Resolves the picked URI to its DATA column, the file path, which
			// ModifyHeadImgActivity receives as "imageLocal".
			Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
			cursor.moveToFirst();

			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			
			Intent intentMH = new Intent(PersonalDataActivity.this, ModifyHeadImgActivity.class);
			intentMH.putExtra("imageLocal", cursor.getString(columnIndex));
			startActivityForResult(intentMH, REQUEST_CODE_102);
			
			cursor.close();
		} else if (requestCode == REQUEST_CODE_102 && resultCode == Activity.RESULT_OK) {
			layoutPhoto.setVisibility(View.GONE);
			// Uses the path read in updateUI; onResume, which runs after this result on return,
			// decodes the current "avatarLocal" again.
			if (!StrUtil.isEmpty(localHeadImgPath) && localHeadImgPath.length() > 0) {
				File file = new File(localHeadImgPath);
				if (file.exists()) {
					Bitmap bitmap = BitmapFactory.decodeFile(localHeadImgPath);
					if(bitmap != null) {
						imgHead.setImageBitmap(bitmap);
					}
				} else {
					setUserHead();
				}
			}
		} else if (requestCode == REQUEST_CODE_98 && resultCode == Activity.RESULT_OK) {
			// The nickname is re-read from preferences rather than from the result intent, so
			// ModifyPersonalDataActivity must have saved "userName" before returning RESULT_OK.
			String nickName = sp.getString("userName", "");
			tvNickname.setText(nickName);
		} else if (requestCode == REQUEST_CODE_97 && resultCode == Activity.RESULT_OK) {
			// Same pattern for the school: the value comes from the "school" preference, not from
			// data.
			String school = sp.getString("school", "");
			tvSchoolInfo.setText(school);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
		String aratarPath = sp.getString("avatarLocal", "");
		// An empty path leaves whatever updateUI or setUserHead already showed; a file that fails
		// to decode is ignored the same way.
		if (!aratarPath.isEmpty()) {
			Bitmap bitmap = BitmapFactory.decodeFile(aratarPath);
			if(bitmap != null) {
				imgHead.setImageBitmap(bitmap);
			}
		}
	}

}
