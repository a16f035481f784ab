/*
 * Lets the user crop a local image into a head picture and passes the result on for display. The
 * path from the "imageLocal" extra is loaded into the ClipImageLayout. Confirming clips it, writes
 * head.jpg and opens ShowImageActivity for request 103, while cancelling returns result 104. When
 * ShowImageActivity comes back with RESULT_OK, this screen also returns RESULT_OK and finishes, so
 * both screens close back to the caller.
 */
package com.zalrilio.testbank.personal.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrilio.testbank.R;
import com.zalrilio.testbank.base.activity.BaseActivity;
import com.zalrilio.testbank.view.modifyHeadImg.ClipImageLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ModifyHeadImgActivity extends BaseActivity implements View.OnClickListener{
	private RelativeLayout rlTitle;
	private TextView tvRight;
	private Context context;
	private final int RESULT_CODE_104=104;
	private final int REQUEST_CODE_103=103;
	private ClipImageLayout mClipImageLayout;
	private String imgPath;
	private TextView tvLeft;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_head_img);
		context = this;
		initView();
	}

	private void initView() {
		mClipImageLayout = (ClipImageLayout)this.findViewById(R.id.id_clipImageLayout);
		rlTitle = (RelativeLayout) findViewById(R.id.rl_cancer);
		// A view's findViewById matches its own id first, so this yields rlTitle itself: the
		// listener and the tv_option label both belong to that title bar.
		rlTitle.findViewById(R.id.rl_cancer).setOnClickListener(this);
		tvLeft = (TextView) rlTitle.findViewById(R.id.rl_cancer).findViewById(R.id.tv_option);
		tvLeft.setText("返回");
		tvRight = (TextView) findViewById(R.id.btn_right_ope);
		tvRight.setBackgroundResource(R.drawable.btn_border_white);
		tvRight.setTextColor(context.getResources().getColor(R.color.white));
		tvRight.setText("确定");
		tvRight.setOnClickListener(this);
		// getExtras() is read without a check, so the starting intent must carry extras.
		imgPath = getIntent().getExtras().getString("imageLocal");
		mClipImageLayout.setmZoomImageView(imgPath);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_cancer:
			setResult(RESULT_CODE_104);
			finish();
			break;
		case R.id.btn_right_ope:
			Bitmap bitmap = mClipImageLayout.clip();
			FileOutputStream out;
			try {
				// Android/data/<package>/files on external storage; getExternalFilesDir creates it.
				File saveFile = new File(getExternalFilesDir(null), "head.jpg");
				out = new FileOutputStream(saveFile);
				// JPEG quality 50 of 100; the same file is overwritten on every confirm.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
				out.flush();
				out.close();
				Intent intent = new Intent(this, ShowImageActivity.class);
				intent.putExtra("touploadpath", saveFile.getAbsolutePath());
				startActivityForResult(intent, REQUEST_CODE_103);
			} catch (IOException e) {
				// On an IOException the trace is printed and no next screen opens.
				e.printStackTrace();
			}
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Any other result leaves this screen open so the user can crop again.
		if(REQUEST_CODE_103 == requestCode &&  Activity.RESULT_OK == resultCode){
			setResult(Activity.RESULT_OK);
			finish();
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}

}
