/*
 * Collects feedback text and up to three images and posts them to the server. Tapping one of three
 * image views records the slot in imgNum and opens a chooser overlay. The camera or gallery result
 * comes back in onActivityResult, which resolves a file path and hands it to loadImage to
 * size-check, display and store in paths. Submitting uploads each stored path through toFile and
 * counts down uploads, and the last success calls toMessage, which joins the returned ids from
 * fileIds and sends them with the text. With no images, submit calls toMessage directly.
 */
package com.zalrilio.testbank.personal.activity;

import android.annotation.SuppressLint;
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
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrilio.testbank.R;
import com.zalrilio.testbank.base.activity.BaseActivity;
import com.zalrilio.testbank.config.RequestAddress;
import com.zalrilio.testbank.personal.entity.ImageItem;
import com.zalrilio.testbank.utils.LogUtils;
import com.zalrilio.testbank.utils.QrProgressDialog;
import com.zalrilio.testbank.utils.StrUtil;
import com.zalrilio.testbank.utils.SystemUtils;
import com.zalrilio.testbank.utils.net.BaseCallBack;
import com.zalrilio.testbank.utils.net.Dao;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener
{
    private RelativeLayout layoutCancer;
    private Button btSubmit;
    private EditText etFeedback;
    private ImageView imgFeedback1;
    private ImageView imgFeedback2;
    private ImageView imgFeedback3;
    private ImageView defult;//占位图
    private RelativeLayout layoutPhoto;//选择照片浮层
    private TextView btnCamera;
    private TextView btnImage;
    private TextView tvCancel;
    private ContentResolver mResolver;

    /**
     * Request codes that onActivityResult uses to tell a camera result (100) from a gallery pick
     * (101).
     */
    private static final int REQUEST_CODE_100 = 100;
    private static final int REQUEST_CODE_101 = 101;
    /**
     * Holds the MediaStore collection URI, not the inserted row, so the camera result is found by
     * querying that collection for its newest row.
     */
    private Uri cameraUri;

    private boolean isOpenCamera = false; // 是否选择了相机
    /**
     * Slot index 0 to 2 chosen by the last image-view tap; loadImage uses it to pick the ImageView
     * and the paths entry.
     */
    private int imgNum;

    /** 按格子存的图片路径，未选为 "" */
    private String[] paths = {"", "", ""};
    /** 还没传完的图片数 */
    private int uploads;

    /**
     * Filled by image slot, like paths. Empty entries are skipped when building the message.
     */
    private String[] fileIds = {"", "", ""};

    /**
     * Upload results in completion order; toMessage only checks whether this list is empty.
     */
    private List<String> urls = new ArrayList<>();

    private SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        sp = getSharedPreferences("config", MODE_PRIVATE);
        mResolver = this.getContentResolver();
        initView();

    }

    private void initView()
    {
        layoutCancer = (RelativeLayout) findViewById(R.id.rl_cancer);
        etFeedback = (EditText) findViewById(R.id.et_feedback);
        btSubmit = (Button) findViewById(R.id.bt_submit);
        defult = (ImageView) findViewById(R.id.img_defult);
        imgFeedback1 = (ImageView) findViewById(R.id.img_feedback1);
        imgFeedback2 = (ImageView) findViewById(R.id.img_feedback2);
        imgFeedback3 = (ImageView) findViewById(R.id.img_feedback3);
        layoutPhoto = (RelativeLayout) findViewById(R.id.rl_photo);
        btnCamera = (TextView) findViewById(R.id.btn_camera);
        btnImage = (TextView) findViewById(R.id.btn_image);
        tvCancel = (TextView) findViewById(R.id.tv_cancel);

        imgFeedback1.setOnClickListener(this);
        imgFeedback2.setOnClickListener(this);
        imgFeedback3.setOnClickListener(this);

        layoutCancer.setOnClickListener(this);
        btSubmit.setOnClickListener(this);
        btnCamera.setOnClickListener(this);
        btnImage.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.rl_cancer://取消并退出本页
                SystemUtils.hideKeyboard(this);
                finish();
                break;
            case R.id.bt_submit://提交意见

                // Clearing urls stops results from an earlier submit from satisfying toMessage's
                // non-empty check.
                if (urls.size() != 0)
                {
                    urls.clear();
                }

                // Without images the text is posted directly. Otherwise every upload starts at
                // once, and toMessage is called when the last of them has succeeded.
                uploads = 0;
                // uploads holds the full count before any toFile call, so the countdown in each
                // success callback reaches zero only after the last upload.
                for (String path : paths)
                {
                    if (!path.isEmpty())
                    {
                        uploads++;
                    }
                }
                if (uploads == 0)
                {
                    toMessage();
                } else
                {
                    for (int i = 0; i < paths.length; i++)
                    {
                        if (!paths[i].isEmpty())
                        {
                            toFile(paths[i], i);
                        }
                    }
                }
                break;
            case R.id.img_feedback1:
                // Each thumbnail only records its slot and shows the overlay; the image is applied
                // once a result returns.
                imgNum = 0;
                layoutPhoto.setVisibility(View.VISIBLE);
                break;
            case R.id.img_feedback2:
                imgNum = 1;
                layoutPhoto.setVisibility(View.VISIBLE);
                break;
            case R.id.img_feedback3:
                layoutPhoto.setVisibility(View.VISIBLE);
                imgNum = 2;
                break;
            case R.id.btn_camera://拍照
                isOpenCamera = true;
                //执⾏⽤来存照⽚的动作
                ContentValues values = new ContentValues();
                //⽤来存放拍摄照⽚的uri地址
                Uri u;
                try
                {
                    // An empty row is inserted first so the camera app writes into it through
                    // EXTRA_OUTPUT; if the external store throws, the internal store is used
                    // instead.
                    u = mResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    cameraUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } catch (Exception ex)
                {
                    u = mResolver.insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI, values);
                    cameraUri = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
                }
                Intent cameraIntent = new Intent();
                cameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                cameraIntent.addCategory(Intent.CATEGORY_DEFAULT);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, u);
                startActivityForResult(cameraIntent, REQUEST_CODE_100);
                break;
            case R.id.btn_image://图库
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, REQUEST_CODE_101);
                break;
            case R.id.tv_cancel:
                layoutPhoto.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Results with other codes, cancelled results and a null gallery Intent are passed only to
        // super.
        if ((requestCode == REQUEST_CODE_100) && (resultCode == RESULT_OK))
        {//打开相机

            String[] proj = {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME};
            //根据Uri从数据库中找
            String sqlOrder = "_ID DESC";
            // Reads the path, id and name columns in that order, matching the getString indexes
            // below.
            Cursor quir = mResolver.query(cameraUri, proj, null, null, sqlOrder);
            //按_ID倒序，取最新的一张照片
            if (quir.moveToNext())
            {
                ImageItem item = new ImageItem();
                item.setPath(quir.getString(0));
                item.setId(quir.getString(1));
                item.setName(quir.getString(2));
                loadImage(item);
            }
            quir.close();
        } else if ((requestCode == REQUEST_CODE_101) && (resultCode == RESULT_OK) && null != data)
        {//从图库中选择
            // Only the DATA column is read, to get a file path for the size check and decoding.
            Uri selectedImage = data.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(selectedImage,
                    filePathColumn, null, null, null);
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String picturePath = cursor.getString(columnIndex);
            ImageItem item = new ImageItem();
            item.setPath(picturePath);
            loadImage(item);
            cursor.close();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 获取图片大小
     *
     * @param path 图片路径
     * @return 图片大小 B
     */
    @SuppressLint("NewApi")
    public long getBitmapSize(String path)
    {
        // Stays 0 for an empty path, a missing file or an IOException, and 0 passes loadImage's
        // size limit.
        long mBitmapByteCount = 0;
        if (!TextUtils.isEmpty(path))
        {
            File file = new File(path);
            if (file.exists())
            {
                try
                {
                    FileInputStream fis = new FileInputStream(file);
                    // available() on a newly opened local file stream is taken as the file's byte
                    // count.
                    mBitmapByteCount = fis.available();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            } else
            {
                LogUtils.io("获取文件大小", "文件不存在!");
            }
        }
        return mBitmapByteCount;
    }

    private void loadImage(ImageItem item)
    {
        // An empty path skips loading but still closes the chooser overlay below.
        if (!item.getPath().equals(""))
        {
            long mBitmapByteCount = 0;

            mBitmapByteCount = getBitmapSize(item.getPath());

            // 2097152 bytes is 2 × 1024 × 1024, the 2M limit named in the toast; a file of exactly
            // that size is accepted.
            long max = 2097152;
            if (mBitmapByteCount <= max)
            {
                Bitmap tempBitmap = BitmapFactory.decodeFile(item.getPath());

                if (imgNum == 0)
                {
                    imgFeedback1.setImageBitmap(tempBitmap);

                } else if (imgNum == 1)
                {
                    imgFeedback2.setImageBitmap(tempBitmap);
                } else if (imgNum == 2)
                {
                    imgFeedback3.setImageBitmap(tempBitmap);
                }
                // Hidden once any slot has an image; nothing here shows it again.
                defult.setVisibility(View.GONE);
                // A new pick for a slot replaces that slot's image.
                paths[imgNum] = item.getPath();
            } else
            {
                showToast("您选择的图片超过2M大小限制");
            }
        }
        layoutPhoto.setVisibility(View.GONE);
    }

    //上传图片文件，最后一张上传完后提交意见
    public void toFile(String path, final int i)
    {
        // A progress dialog is shown for each upload started.
        QrProgressDialog.showProgressDialog(this, "提交中...");
        // Dao.getToFile posts the file at path to RequestAddress.TOFILE; the slot index i is
        // captured so that the returned id lands in the matching fileIds entry.
        Dao.getToFile(this, RequestAddress.TOFILE, path, new BaseCallBack()
        {

            @Override
            public void success(Object obj, int type)
            {
                switch (type)
                {
                    case 3001:
                        try
                        {
                            String result = ((JSONObject) obj).get("result").toString();
                            // Storing by slot keeps ids in thumbnail order even when uploads
                            // finish out of order.
                            fileIds[i] = result;
                            urls.add(result);
                            // Only successes decrement the counter. With two images, uploads is 2,
                            // the first success leaves 1, and the second reaches 0 and calls
                            // toMessage; a failed upload leaves it above 0.
                            if (--uploads == 0)
                            {
                                toMessage();
                            }
                            // The dialog is removed after each successful upload even while others
                            // run; toMessage opens its own.
                            QrProgressDialog.removeProgressDialog(FeedbackActivity.this);
                        } catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                        break;
                    case 3002:
                        // The 3002 branch hands the JSON body to requestFaile; failures other than
                        // 3003 go to requestCode.
                        requestFaile((JSONObject) obj);
                        break;
                }
            }

            @Override
            public void failed(int HTTP_ERROR)
            {
                switch (HTTP_ERROR)
                {
                    case 3003:
                        stopProgress();
                        break;
                    default:
                        requestCode(HTTP_ERROR);

                        break;
                }
            }
        });
    }

    //将意见内容和图片文件id提交
    public void toMessage() {

        // Posting needs either non-blank text or at least one uploaded image; otherwise only a
        // toast is shown.
        if (!TextUtils.isEmpty(etFeedback.getText().toString().trim())||urls.size()!=0) {
            QrProgressDialog.showProgressDialog(this, "提交中...");

            // Slot 0 is appended as is, and a later id gets a leading comma only if msg already
            // holds .jpg or .png. So {"", "x.jpg", "y.png"} gives [x.jpg,y.png], and {"a.jpg", "",
            // "b.png"} gives [a.jpg,b.png].
            String msg = "["; // 图片文件id集合
            for (int i = 0; i < fileIds.length; i++) {
                if (!StrUtil.isEmpty(fileIds[i])) {
                    if (i == 0) {
                        msg += fileIds[i];
                    } else {
                        if (msg.contains(".jpg") || msg.contains(".png")) {
                            msg += "," + fileIds[i];
                        } else {
                            msg += fileIds[i];
                        }
                    }
                }
            }

            msg += "]";
            HashMap<String,String> parms = new HashMap<>();

            // The trimmed text goes under title and the bracketed id list under msg, both as
            // strings.
            parms.put("title",etFeedback.getText().toString().trim());
            parms.put("msg",msg);

            Dao.getData(this, 4001, RequestAddress.TOMESSAGE,parms,new BaseCallBack() {

                @Override
                public void success(Object obj, int type) {
                    switch (type) {
                        case 3001:
                            // Duration 0 is Toast.LENGTH_SHORT; the page closes right after a
                            // successful post.
                            Toast.makeText(FeedbackActivity.this,"感谢您的建议，我们会尽快处理",0).show();
                            finish();
                            break;
                        case 3002:
                            requestFaile((JSONObject) obj);
                            break;
                    }
                }

                @Override
                public void failed(int HTTP_ERROR) {
                    switch (HTTP_ERROR) {
                        case 3003:
                            stopProgress();
                            break;
                        default:
                            requestCode(HTTP_ERROR);

                            break;
                    }
                }
            });

        }else {
            showToast("提交的意见不能为空");
        }
    }
}
