/*
 * Receives results from the WeChat Open SDK. onCreate and onNewIntent hand the intent to the API
 * held by WeChatModel, which calls back onResp. A successful auth response sends its code, with
 * the device token, to the login endpoint. Depending on the server's code field, the user is
 * either sent to BindPhoneActivity or logged in: the extended profile is fetched and written to
 * the "config" preferences, the avatar is downloaded again when its name changed, and
 * JuniorActivity is started. onResp calls finish after every response.
 */
package com.zalrilio.testbank.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.zalrilio.testbank.R;
import com.zalrilio.testbank.StartApp;
import com.zalrilio.testbank.base.activity.BaseActivity;
import com.zalrilio.testbank.config.RequestAddress;
import com.zalrilio.testbank.login.activity.BindPhoneActivity;
import com.zalrilio.testbank.question.activity.JuniorActivity;
import com.zalrilio.testbank.third.model.WeChatModel;
import com.zalrilio.testbank.utils.SpUtils;
import com.zalrilio.testbank.utils.data.GradeClassUtils;
import com.zalrilio.testbank.utils.net.BaseCallBack;
import com.zalrilio.testbank.utils.net.Dao;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.util.HashMap;

import org.json.JSONObject;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {
    /**
     * These statics are shared between getUserInfo and the download callback in getHeadImg, which
     * saves them to preferences.
     */
    private static String imgHeadNew; // 服务器上最新的头像名称
    private static String imgHeadOld; // 本地原有的头像名称
    private static String localHeadImgPath;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        setContentView (R.layout.activity_wxpay_callback);

        // Without an API object nothing can dispatch the intent, so the activity closes at once.
        if(WeChatModel.getInstance(this).getWxApi() != null) {
            WeChatModel.getInstance (this).getWxApi ().handleIntent (getIntent (), this);
        }else {
            Log.e("WXEntry","finish");
            finish ();
        }
    }

    @Override
    protected void onNewIntent (Intent intent) {
        super.onNewIntent (intent);
        // setIntent makes getIntent return the new intent before it is handed to the SDK.
        setIntent (intent);
        if(WeChatModel.getInstance(this).getWxApi() != null) {
            WeChatModel.getInstance (this).getWxApi ().handleIntent (getIntent (), this);
        }
    }

    @Override
    public void onReq (BaseReq baseReq) {

    }

    @Override
    public void onResp (BaseResp baseResp) {
        Log.e("WXEntry","type :" + baseResp.getType () + "\nerrcode :" + baseResp.errCode + "\nerrStr :" + baseResp.errStr);
        // The action word, login or share, goes at the front of each toast. Other response types
        // leave it empty.
        String result = "";
        switch (baseResp.getType ()){
            case ConstantsAPI.COMMAND_SENDAUTH:
                result = "登录";
                break;
            case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                result = "分享";
                break;
        }

        switch (baseResp.errCode){
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                Toast.makeText (this,result + "被拒绝",Toast.LENGTH_LONG).show ();
                break;
            case BaseResp.ErrCode.ERR_OK:
                // Only auth responses carry a code. A successful share reaches finish with no
                // toast.
                if(baseResp instanceof SendAuth.Resp) {
                    SendAuth.Resp newResp = (SendAuth.Resp) baseResp;
                    //获取微信传回的code
                    String code = newResp.code;
                    Log.e ("WXEntry","code received");
                    sendCode(code);
                }

                break;
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                Toast.makeText (this, "不支持错误", Toast.LENGTH_LONG).show ();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                Toast.makeText (this,result + "取消",Toast.LENGTH_LONG).show ();
                break;
            default:
                Toast.makeText (this, result + "返回", Toast.LENGTH_LONG).show ();
                break;
        }
        // Runs for every response, including right after sendCode has issued its request.
        finish ();
    }

    // 将授权code发送到后台登录
    public void sendCode( String code) {
        HashMap<String, String> params = new HashMap<>();
        if (TextUtils.isEmpty(StartApp.deviceToken)) {
            startApp.getDeviceToken();
        }
        params.put("code", code);
        params.put("ctype", "1");
        params.put("secret" , StartApp.deviceToken);

        // Request id 4009, with ctype "1". In the 3001 branch, code "0" leads to getUserInfo, code
        // "1" opens BindPhoneActivity with msg as the unionid and loginType "3", and other values
        // do nothing.
        Dao.getData(this, 4009, RequestAddress.WECHAT_LOGIN, params, new BaseCallBack() {
            @Override
            public void success(Object response, int requestCode) {
                switch (requestCode) {
                    case 3001:
                        HashMap<String, String> map = (HashMap<String, String>) response;
                        if (TextUtils.equals(map.get("code"), "0")) {
                            // 用户存在，登录
                            getUserInfo();
                        } else if (TextUtils.equals(map.get("code"), "1")) {
                            Intent intent = new Intent(WXEntryActivity.this, BindPhoneActivity.class);
                            intent.putExtra("unionid", map.get("msg"));
                            intent.putExtra("loginType", "3");
                            startActivity(intent);
                        }
                        break;
                    case 3002:
                        requestFaile((JSONObject) response);
                        break;
                }
            }

            @Override
            public void failed(int requestCode) {
                // 3003 only stops the progress display. Every other code goes to the activity's
                // requestCode method.
                switch (requestCode) {
                    case 3003:
                        stopProgress();
                        break;
                    default:
                        WXEntryActivity.this.requestCode(requestCode);
                        break;
                }
            }
        });
    }

    // 获取用户信息并保存到本地
    private void getUserInfo() {
        // Sets the inherited sp field that getHeadImg's callback also writes to, so this has to
        // run before any download.
        sp = getSharedPreferences("config", MODE_PRIVATE);
        Dao.getData(this, 4002, RequestAddress.EXTEND, null, new BaseCallBack() {
            @Override
            public void success(Object response, int requestCode) {
                switch (requestCode) {
                    case 3001:
                        HashMap<String, String> map = (HashMap<String, String>) response;
                        // The three parts are joined with no separator, so province A, city B and
                        // district C give "ABC". A missing key adds the text "null".
                        String fullAddress = map.get("province") + map.get("city") + map.get("district");
                        SpUtils.putStringValue(sp, "sex", map.get("sex"));
                        SpUtils.putStringValue(sp, "score", map.get("points"));
                        SpUtils.putStringValue(sp, "city", map.get("city"));

                        SpUtils.putStringValue(sp, "userName", map.get("nickname"));
                        SpUtils.putStringValue(sp, "mobile", map.get("mobile"));
                        SpUtils.putStringValue(sp, "is_perfrect", map.get("integrity"));
                        SpUtils.putStringValue(sp, "province" , map.get("province"));
                        SpUtils.putStringValue(sp, "district", map.get("district"));

                        SpUtils.putStringValue(sp, "password", map.get("password"));
                        SpUtils.putStringValue(sp, "address", fullAddress);
                        SpUtils.putStringValue(sp, "userId" , map.get("uid"));
                        SpUtils.putStringValue(sp, "school", map.get("school"));
                        // The first class block is saved only when gradeCodeOne is present. Its
                        // class name is the gradeNum2Hans result plus 年级, followed by the
                        // classNum2Hans result plus 班.
                        if (map.get("gradeCodeOne") != null) {
                            SpUtils.putStringValue(sp, "teacherSchoolNameOne", map.get("teacherSchoolNameOne"));
                            SpUtils.putStringValue(sp, "gradeOne", map.get("gradeCodeOne"));
                            String classnameOne = GradeClassUtils.gradeNum2Hans(map.get("gradeCodeOne")) + "年级"
                                    + GradeClassUtils.classNum2Hans(map.get("classCodeOne")) + "班";
                            SpUtils.putStringValue(sp, "classnameOne", classnameOne);

                            SpUtils.putStringValue(sp, "volumeOne", map.get("textVolumeOne"));
                            // An empty or missing class id is stored as "0".
                            if (TextUtils.isEmpty(map.get("classIdOne"))) {
                                SpUtils.putStringValue(sp, "classIdOne", "0");
                            } else {
                                SpUtils.putStringValue(sp, "classIdOne", map.get("classIdOne"));
                            }
                        }

                        // The second block needs every checked key to be non-null.
                        // teacherSchoolNameTwo is not among them.
                        if ((map.get("gradeCodeTwo") != null) && (map.get("gradeCodeTwo") != null) && (map.get("classCodeTwo") != null)
                                && (map.get("textVolumeTwo") != null) && (map.get("classIdTwo") != null)) {
                            SpUtils.putStringValue(sp, "teacherSchoolNameTwo", map.get("teacherSchoolNameTwo"));
                            SpUtils.putStringValue(sp, "gradeTwo", map.get("gradeCodeTwo"));
                            String classnameTwo = GradeClassUtils.gradeNum2Hans(map.get("gradeCodeTwo")) + "年级"
                                    + GradeClassUtils.classNum2Hans(map.get("classCodeTwo")) + "班";
                            SpUtils.putStringValue(sp, "classnameTwo", classnameTwo);

                            SpUtils.putStringValue(sp, "volumeTwo", map.get("textVolumeTwo"));
                            if (TextUtils.isEmpty(map.get("classIdTwo"))) {
                                SpUtils.putStringValue(sp, "classIdTwo", "0");
                            } else {
                                SpUtils.putStringValue(sp, "classIdTwo", map.get("classIdTwo"));
                            }
                        }

                        imgHeadNew = map.get("avatar");
                        // The stored name defaults to "", so on the first login any non-empty
                        // server name starts a download.
                        imgHeadOld = sp.getString("avatar", "");
                        // Builds the fixed path head.jpg under the app's folder on external
                        // storage.
                        localHeadImgPath = Environment.getExternalStorageDirectory() + "/Android/data/" + getApplicationInfo().packageName + "/files/head.jpg";

                        // 头像有变化时重新下载
                        if (!TextUtils.isEmpty(imgHeadNew)) {
                            // A download runs only for a non-empty name that differs from the
                            // stored one. Otherwise the saved avatar stays as it is.
                            if (!imgHeadOld.equals(imgHeadNew)) {
                                getHeadImg(localHeadImgPath, imgHeadNew);
                                stopProgress();
                            }
                        }
                        stopProgress();
                        // Started in the same branch right after getHeadImg is called, without
                        // waiting for its callback.
                        Intent myIntent = new Intent(WXEntryActivity.this,
                                JuniorActivity.class);
                        startActivity(myIntent);
                        break;
                    case 3002:
                        requestFaile((JSONObject) response);
                        break;
                }
            }

            @Override
            public void failed(int requestCode) {
                switch (requestCode) {
                    case 3003:
                        stopProgress();
                        break;
                    // 4010 is ignored, so it neither stops progress nor reaches requestCode.
                    case 4010:

                        break;
                    default:
                        WXEntryActivity.this.requestCode(requestCode);
                        break;
                }
            }
        });
    }

    /**
     * Downloads DOWNHEADIMG + imgName to localImgPath. On 3001 it stores the static imgHeadNew and
     * localHeadImgPath rather than the parameters, so getUserInfo must set those fields first.
     */
    public void getHeadImg(String localImgPath, String imgName) {
        Dao.getDownFile(this, RequestAddress.DOWNHEADIMG + imgName,
                localImgPath, new BaseCallBack() {
                    @Override
                    public void success(Object response, int requestCode) {
                        switch (requestCode) {
                            case 3001:
                                SpUtils.putStringValue(sp, "avatar", imgHeadNew);
                                SpUtils.putStringValue(sp, "avatarLocal", localHeadImgPath);

                                stopProgress();
                                break;
                            case 3002:
                                requestFaile((JSONObject) response);
                                break;
                        }
                    }

                    @Override
                    public void failed(int requestCode) {
                        switch (requestCode) {
                            case 3003:
                                stopProgress();
                                break;
                            default:
                                WXEntryActivity.this.requestCode(requestCode);
                                break;
                        }
                    }
                });
    }
}
