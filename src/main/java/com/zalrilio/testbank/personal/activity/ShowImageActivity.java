/*
 * Previews an image the caller chose as the new avatar and uploads it on confirm. initView reads
 * the file path from the "touploadpath" extra and finds the image view, so it must run before
 * getBitmap, which decodes and shows that file. The confirm button sends the same path through
 * Dao.getToFile to RequestAddress.TOHEADIMG. On a 3001 reply the path is saved as "avatarLocal",
 * RESULT_OK is set and the activity closes.
 */
package com.zalrilio.testbank.personal.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrilio.testbank.R;
import com.zalrilio.testbank.base.activity.BaseActivity;
import com.zalrilio.testbank.config.RequestAddress;
import com.zalrilio.testbank.utils.SpUtils;
import com.zalrilio.testbank.utils.net.BaseCallBack;
import com.zalrilio.testbank.utils.net.Dao;

import org.json.JSONObject;

public class ShowImageActivity extends BaseActivity implements View.OnClickListener {
    private Context context;
    private RelativeLayout rlTitle;
    private TextView tvLeft;
    private TextView tvRight;
    private ImageView mImageView;
    private String imgPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_head_img);
        context = this;
        initView();
        getBitmap();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        rlTitle = (RelativeLayout) findViewById(R.id.rl_cancer);
        // View.findViewById also matches the view's own id, so this call returns rlTitle itself
        // and the back handler is attached to the whole title bar.
        rlTitle.findViewById(R.id.rl_cancer).setOnClickListener(this);
        tvLeft = (TextView) rlTitle.findViewById(R.id.rl_cancer).findViewById(R.id.tv_option);
        tvLeft.setText("返回");

        tvRight = (TextView) findViewById(R.id.btn_right_ope);
        tvRight.setBackgroundResource(R.drawable.btn_border_white);
        tvRight.setTextColor(context.getResources().getColor(R.color.white));
        tvRight.setText("确定");
        tvRight.setOnClickListener(this);

        // getExtras() is used without a check, so the launching intent must carry extras that
        // include the path under "touploadpath".
        imgPath = getIntent().getExtras().getString("touploadpath");
        mImageView = (ImageView) findViewById(R.id.id_showImage);
    }

    /**
     * 显示待上传的头像
     */
    private void getBitmap() {
        // BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded; the
        // image view then stays empty, but confirming still uploads the path.
        Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
        if (bitmap != null) {
            mImageView.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_cancer:
            // Both ids close the screen without uploading.
            case R.id.tv_option:
                finish();
                break;
            case R.id.btn_right_ope:
                upLoadHeadImg(imgPath);//上传头像
                break;
        }
    }

    /**
     * 上传头像
     */
    public void upLoadHeadImg(String path) {
        showProgress("正在上传头像");
        Dao.getToFile(ShowImageActivity.this,
                RequestAddress.TOHEADIMG, path,
                new BaseCallBack() {

                    @Override
                    public void success(Object response, int code) {
                        switch (code) {
                            case 3001:
                                Toast.makeText(ShowImageActivity.this, "上传头像成功！",
                                        Toast.LENGTH_SHORT).show();
                                // Saving the path as avatarLocal lets SetUpActivity's logout find
                                // and delete this file later.
                                SpUtils.putStringValue(sp, "avatarLocal", imgPath);
                                stopProgress();
                                // RESULT_OK tells the caller the upload succeeded.
                                setResult(RESULT_OK);
                                finish();
                                break;
                            case 3002:
                                requestFaile((JSONObject) response);
                                Toast.makeText(ShowImageActivity.this,
                                        "上传失败，请检查网络！", Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }

                    @Override
                    public void failed(int code) {
                        // Every failure code shows the same network toast; 3003 also hides the
                        // progress, while other codes first go to requestCode.
                        switch (code) {
                            case 3003:
                                stopProgress();
                                Toast.makeText(ShowImageActivity.this,
                                        "上传失败，请检查网络！", Toast.LENGTH_SHORT).show();
                                break;
                            default:
                                requestCode(code);
                                Toast.makeText(ShowImageActivity.this,
                                        "上传失败，请检查网络！", Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }
                });
    }
}
