/*
 * Sends the app's HTTP requests as OkHttp requests passed to HttpManager.call, and picks by
 * request code whether the JSON body and the reply are AES-encrypted, plain, or part of a login
 * exchange that stores a key and a cookie. Every request carries the escaped User-Agent built by
 * getUserAgent. Replies and transport failures become numeric states that reach BaseCallBack
 * through mHandler. handlerStatusCode turns non-2xx replies into states or login screens. Login
 * replies write "aes_key" and "userInfo_cookie" to the "config" preferences, set StartApp.mToken
 * and initialise AESCryptManager.
 */
package com.zalrilio.testbank.utils.net;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.webkit.WebSettings;
import android.widget.Toast;

import com.zalrilio.testbank.StartApp;
import com.zalrilio.testbank.config.RequestAddress;
import com.zalrilio.testbank.login.activity.PasswordLoginActivity;
import com.zalrilio.testbank.third.umeng.ExitLoginActivity;
import com.zalrilio.testbank.utils.LogUtil;
import com.zalrilio.testbank.utils.SpUtils;
import com.zalrilio.testbank.utils.aes.AESCryptManager;
import com.zalrilio.testbank.utils.aes.AESCryptUtil;
import com.zalrilio.testbank.utils.aes.AesException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * http请求工具类
 */

public class HttpUtils {
    /**
     * Form-data part name under which uploadFile attaches the file.
     */
    private static final String SERVER_FILE_NAME = "photo";             // 文件的name
    /**
     * Response header read after a successful login reply; its first ';'-separated segment is
     * turned into the stored cookie.
     */
    private static final String SET_COOKIE = "Set-Cookie";              // 头颈域

    /**
     * These are values of the JSON "code" field in the reply body, not HTTP statuses;
     * handlerStatusCode checks them only inside a 401 reply.
     */
    private static final int TOKEN_INVALID = 4011;                      // Token过期
    private static final int TOKEN_SSO = 4012;                          // 未登录或别人登录

    /**
     * JSON is the media type of every POST body; the form-data type is given only to the uploaded
     * file part.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType MEDIA_TYPE_FORM_DATA = MediaType.parse("multipart/form-data; charset=utf-8");

    /**
     * Shared by all calls and overwritten by each one: doPost leaves the ciphertext here.
     * doTokenPost and doThirdLoginOrBind first leave the plain request JSON here, then the
     * returned key after a code 0 reply, and that key is also saved as "aes_key".
     */
    private static String mEncrypt;
    /**
     * Created with no Looper argument, so it is bound to the Looper of the thread that first
     * initialises this class, and every posted callback runs on that thread.
     */
    private static final Handler mHandler = new Handler();              // 给网络的response使用Handler

    /**
     * 普通的提交方法
     */
    public static void doRequest(final Context context, int request_code, String uri, HashMap<String, String> map, final BaseCallBack mBack) throws AesException {
        // Maps the request code to a transport: 4001 encrypted POST, 4002 and 4007 GET, 4005 login
        // POST, 4006 plain POST, 4009 third-party login or bind. A code not listed sends nothing
        // and never calls mBack. Only 4001 can throw AesException here, synchronously, while it
        // encrypts the map.
        switch (request_code) {
            case 4001:
                doPost(context, uri, mBack, map);
                break;
            case 4002:
            case 4007:
                doGet(context, uri, mBack, request_code);
                break;
            case 4005:
                doTokenPost(context, uri, mBack, map, request_code);
                break;
            case 4006:
                doUnencryptedPost(context, uri, mBack, map);
                break;
            case 4009:
                doThirdLoginOrBind(context, uri, mBack, map, request_code);
                break;
        }
    }

    /**
     * 文件上传
     * 【特别注意】
     * 1) 接收数据的原始格式
     * 2) 首先判断的状态顺序
     *
     * @param mBack
     * @param path   本地文件地址
     * @param url    服务器API地址
     */
    public static void uploadFile(final Context context, final String url, String path, final BaseCallBack mBack) {
        MultipartBody.Builder requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // The full local path is sent as the part's filename.
        requestBody.addFormDataPart(SERVER_FILE_NAME, path, RequestBody.create(MEDIA_TYPE_FORM_DATA, new File(path)));
        RequestBody body = requestBody.build();
        Request request = new Request
                .Builder()
                .url(url)
                .removeHeader("User-Agent")
                .addHeader("User-Agent", getUserAgent(context))
                .post(body)
                .build();
        // Each reply outcome ends in one mBack call posted through mHandler, except the cases
        // noted below.
        HttpManager.call(request, new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    JSONObject jsonObject = null;
                    try {
                        // The reply format depends on the URL: RequestAddress.TOHEADIMG replies
                        // are decrypted and RequestAddress.TOFILE replies are parsed as plain
                        // JSON. For any other URL jsonObject stays null, and mBack.success
                        // receives null with state 3001.
                        if (url.equals(RequestAddress.TOHEADIMG)) {
                            jsonObject = decryptData(response);
                        } else if (url.equals(RequestAddress.TOFILE)) {
                            jsonObject = new JSONObject(response.body().string());
                        }
                        callBackSuccess(jsonObject, mBack, 3001);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // 返回的数据解析失败
                        callBackFailed(mBack, 3003);
                    } catch (IOException e) {
                        // A body read error is only printed, and mBack gets no call in this case.
                        e.printStackTrace();
                    } catch (AesException e) {
                        e.printStackTrace();
                        // A decryption failure opens the password login screen straight from this
                        // callback, not through mHandler, and mBack is not called.
                        context.startActivity(new Intent(context, PasswordLoginActivity.class));
                    }
                } else {
                    // For a non-2xx reply, the body's JSON and the HTTP status decide the state or
                    // the login screen.
                    handlerStatusCode(response, context, mBack, url);
                }
            }

            @Override
            public void onFailure(Call call, final IOException e) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The same mapping is used by every request except downloads:
                        // UnknownHostException gives 3004, a socket or connect timeout gives 3007,
                        // and any other IOException gives 3008.
                        if (e instanceof UnknownHostException) {
                            // 无网络
                            mBack.failed(3004);
                        } else if (e instanceof SocketTimeoutException || e instanceof ConnectTimeoutException) {
                            // 请求超时
                            mBack.failed(3007);
                        } else {
                            // request下载失败
                            mBack.failed(3008);
                        }
                    }
                });
            }
        });
    }

    /**
     * 文件下载
     * 【特别注意】
     * 1) 接收数据的原始格式
     * 2) 首先判断的状态顺序
     *
     * @param url      服务器API地址
     * @param fileDir  保存路径
     * @param mBack
     */
    public static void downLoadFile(Context context, String url, final String fileDir, final BaseCallBack mBack) {
        // fileDir is the full path of the target file, not a directory; FileOutputStream creates
        // that file or truncates it.
        final File file = new File(fileDir);
        Request request = new Request
                .Builder()
                .url(url)
                .removeHeader("User-Agent")
                .addHeader("User-Agent", getUserAgent(context))
                .build();
        HttpManager.call(request, new Callback() {
            // Every transport failure of a download maps to 3006, with no separate no-network or
            // timeout state.
            @Override
            public void onFailure(Call call, IOException e) {
                // request下载失败
                callBackFailed(mBack, 3006);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream is = null;
                // The body is copied through a 2048-byte buffer, so the whole file is never held
                // in memory.
                byte[] buf = new byte[2048];
                int len;
                FileOutputStream fos = null;
                try {
                    // Only exactly 200 is accepted, so another 2xx such as 206 also fails with
                    // 3006. The body is closed before returning so its connection is released.
                    if (response.code() != HttpURLConnection.HTTP_OK) {
                        response.body().close();
                        callBackFailed(mBack, 3006);
                        return;
                    }
                    is = response.body().byteStream();
                    fos = new FileOutputStream(file);
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                    }
                    fos.flush();
                    // Success carries an empty JSONObject; the caller learns only that the file
                    // now sits at fileDir.
                    callBackSuccess(new JSONObject(), mBack, 3001);
                } catch (IOException e) {
                    e.printStackTrace();
                    // A non-null fos means the file was opened, so a partly written file is
                    // removed. If the failure came before opening, nothing is deleted.
                    if (fos != null) file.delete();
                    callBackFailed(mBack, 3006);
                } finally {
                    // Both streams are closed here on every path, including the early non-200
                    // return, where both are still null.
                    try {
                        if (is != null) is.close();
                        if (fos != null) fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 不加密参数提交
     */
    private static void doUnencryptedPost(final Context context, String url, final BaseCallBack mBack, HashMap<String, String> map) {
        // map is sent as a plain JSON object. The reply is parsed as plain JSON with no check of a
        // "code" field.
        Request request = new Request
                .Builder()
                .url(url)
                .removeHeader("User-Agent")
                .addHeader("User-Agent", getUserAgent(context))
                .post(RequestBody.create(JSON, new JSONObject(map).toString()))
                .build();
        HttpManager.call(request, new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (e instanceof UnknownHostException) {
                            // 无网络
                            mBack.failed(3004);
                        } else if (e instanceof SocketTimeoutException || e instanceof ConnectTimeoutException) {
                            // 请求超时
                            mBack.failed(3007);
                        } else {
                            // request下载失败
                            mBack.failed(3008);
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    try {
                        // Any 2xx reply that parses becomes 3001 whatever its content; only an
                        // unparsable body gives 3003.
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        // 请求正常且返回正确数据
                        callBackSuccess(jsonObject, mBack, 3001);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // 返回的数据解析失败
                        callBackFailed(mBack, 3003);
                    }
                } else {
                    handlerStatusCode(response, context, mBack, url);
                }
            }
        });
    }

    /**
     * 明文参数提交，成功后保存返回的加密key和cookie
     */
    private static void doTokenPost(final Context context, final String url, final BaseCallBack mBack, HashMap<String, String> map, int request_code) throws AesException {
        JSONObject jsonObject = new JSONObject(map);
        // mEncrypt holds the plain request JSON only until a code 0 reply replaces it with the
        // returned key.
        mEncrypt = jsonObject.toString();
        Request request = new Request
                .Builder()
                .url(url)
                .removeHeader("User-Agent")
                .addHeader("User-Agent", getUserAgent(context))
                .post(RequestBody.create(JSON, mEncrypt))
                .build();
        HttpManager.call(request, new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (e instanceof UnknownHostException) {
                            // 无网络
                            mBack.failed(3004);
                        } else if (e instanceof SocketTimeoutException || e instanceof ConnectTimeoutException) {
                            // 请求超时
                            mBack.failed(3007);
                        } else {
                            // request下载失败
                            mBack.failed(3008);
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        // Only a "code" of 0 counts as a login. A missing or other code still
                        // reaches mBack.success, with state 3002 and the full reply. A non-integer
                        // code throws JSONException and gives 3003.
                        if (jsonObject.has("code") && jsonObject.getInt("code") == 0) {
                            mEncrypt = jsonObject.getString("result");      // 获取encrypt
                            // 获取cookie
                            StartApp.mToken = response.header(SET_COOKIE);
                            // The cookie is the first ';'-separated part of Set-Cookie with its
                            // first six characters dropped. For example, "abcdef123; Path=/" gives
                            // "abcdef123", then "123".
                            String token = StartApp.mToken.split(";")[0];
                            String userInfo_cookie = token.substring(6, token.length());
                            // 保存数据
                            SharedPreferences preferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);
                            // The key and cookie are saved, and AESCryptManager is initialised
                            // with them and StartApp.deviceToken, all before the success is posted
                            // to mBack.
                            SpUtils.putStringValue(preferences, "aes_key", mEncrypt);
                            SpUtils.putStringValue(preferences, "userInfo_cookie", userInfo_cookie);
                            // 初始化AESCryptManager
                            AESCryptManager.initWxBizCrypt(userInfo_cookie, mEncrypt,
                                    StartApp.deviceToken);
                            // 请求正常且返回正确数据
                            callBackSuccess(jsonObject, mBack, 3001);
                        } else {
                            // 后台返回错误数据
                            callBackSuccess(jsonObject, mBack, 3002);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // 返回的数据解析失败
                        callBackFailed(mBack, 3003);
                    }
                } else {
                    handlerStatusCode(response, context, mBack, url);
                }
            }
        });
    }

    /**
     * post传输
     * 【特别注意】
     * 1) 接收数据的原始格式
     * 2) 首先判断的状态顺序
     */
    private static void doPost(final Context context, String url, final BaseCallBack mBack, HashMap<String, String> map) throws AesException {
        JSONObject jsonObject = new JSONObject(map);
        // The map is encrypted before the request is built, so an AesException goes to doRequest's
        // caller and nothing is sent.
        mEncrypt = encryptData(jsonObject);
        Request request = new Request
                .Builder()
                .removeHeader("User-Agent")
                .addHeader("User-Agent", getUserAgent(context))
                .url(url)
                .post(RequestBody.create(JSON, mEncrypt))
                .build();
        HttpManager.call(request, new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                e.printStackTrace();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (e instanceof UnknownHostException) {        // 无网络
                            mBack.failed(3004);
                        } else if (e instanceof SocketTimeoutException || e instanceof ConnectTimeoutException) {       // 请求超时
                            mBack.failed(3007);
                        } else {    // request下载失败
                            mBack.failed(3008);
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Every reply summary is logged under "netlog", whether or not it succeeded.
                LogUtil.e("netlog", "doPost===> " + response.toString());
                if (response.isSuccessful()) {
                    try {
                        // The whole reply body must be the encrypted envelope that decryptData
                        // reads; a missing envelope field gives 3003.
                        JSONObject jsonObject = decryptData(response);
                        callBackSuccess(jsonObject, mBack, 3001);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // 返回的数据解析失败
                        callBackFailed(mBack, 3003);
                    } catch (AesException e) {
                        e.printStackTrace();
                        // As in uploadFile, a decryption failure opens the login screen directly
                        // and mBack is not called.
                        context.startActivity(new Intent(context, PasswordLoginActivity.class));
                    }
                } else {
                    handlerStatusCode(response, context, mBack, url);
                }
            }
        });
    }

    /**
     * 第三方登录/绑定请求
     */
    private static void doThirdLoginOrBind(final Context context, String url, final BaseCallBack mBack, HashMap<String, String> map, int request_code) throws AesException {
        // Like doTokenPost, this sends a plain JSON body. The reply, however, nests a second
        // status: an outer "code" of 0 means the request was accepted, and "result" holds its own
        // "code" and "msg".
        JSONObject jsonObject = new JSONObject(map);
        mEncrypt = jsonObject.toString();
        Request request = new Request
                .Builder()
                .url(url)
                .removeHeader("User-Agent")
                .addHeader("User-Agent", getUserAgent(context))
                .post(RequestBody.create(JSON, mEncrypt))
                .build();
        HttpManager.call(request, new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (e instanceof UnknownHostException) {
                            // 无网络
                            mBack.failed(3004);
                        } else if (e instanceof SocketTimeoutException || e instanceof ConnectTimeoutException) {
                            // 请求超时
                            mBack.failed(3007);
                        } else {
                            // request下载失败
                            mBack.failed(3008);
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        // 检查服务器判断请求状态
                        if (jsonObject.has("code") && jsonObject.getInt("code") == 0) {
                            String msg;

                            // If the outer code is 0 but "result" is not an object with an integer
                            // "code" and a string "msg", the JSONException gives 3003.
                            JSONObject object = jsonObject.getJSONObject("result");
                            int code = object.getInt("code");
                            msg = object.getString("msg");

                            // Only an inner code of 0 stores credentials, using "msg" as the AES
                            // key and deriving the cookie as in doTokenPost. Any other inner code
                            // stores nothing but still reports 3001 with the whole reply, so the
                            // caller must read result.code itself.
                            switch (code) {
                                case 0:
                                    mEncrypt = msg;
                                    // 获取cookie
                                    StartApp.mToken = response.header(SET_COOKIE);
                                    String token = StartApp.mToken.split(";")[0];
                                    String userInfo_cookie = token.substring(6, token.length());
                                    // 保存数据
                                    SharedPreferences preferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);
                                    SpUtils.putStringValue(preferences, "aes_key", mEncrypt);
                                    SpUtils.putStringValue(preferences, "userInfo_cookie", userInfo_cookie);
                                    // 初始化AESCryptManager
                                    AESCryptManager.initWxBizCrypt(userInfo_cookie, mEncrypt,
                                            StartApp.deviceToken);
                                    break;
                            }
                            // 请求正常且返回正确数据
                            callBackSuccess(jsonObject, mBack, 3001);
                        } else {
                            // 后台返回错误数据
                            callBackSuccess(jsonObject, mBack, 3002);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // 返回的数据解析失败
                        callBackFailed(mBack, 3003);
                    }
                } else {
                    handlerStatusCode(response, context, mBack, url);
                }
            }
        });

    }

    /**
     * get传输
     * 【特别注意】
     * 1) 接收数据的原始格式
     * 2) 首先判断的状态顺序
     */
    private static void doGet(final Context context, String url, final BaseCallBack mBack, int request_code) {
        Request request = new Request
                .Builder()
                .removeHeader("User-Agent")
                .addHeader("User-Agent", getUserAgent(context))
                .url(url)
                .build();
        HttpManager.call(request, new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (e instanceof UnknownHostException) {
                            // 无网络
                            mBack.failed(3004);
                        } else if (e instanceof SocketTimeoutException || e instanceof ConnectTimeoutException) {
                            // 请求超时
                            mBack.failed(3007);
                        } else {
                            // request下载失败
                            mBack.failed(3008);
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    JSONObject jsonObject = null;
                    try {
                        // 4007的返回数据未加密
                        if (request_code == 4007) {
                            jsonObject = new JSONObject(response.body().string());
                        } else {
                            jsonObject = decryptData(response);
                        }
                        // 请求正常且返回正确数据
                        callBackSuccess(jsonObject, mBack, 3001);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // 返回的数据解析失败
                        callBackFailed(mBack, 3003);
                    } catch (AesException e) {
                        e.printStackTrace();
                        context.startActivity(new Intent(context, PasswordLoginActivity.class));
                    }
                } else {
                    handlerStatusCode(response, context, mBack, url);
                }
            }
        });
    }

    /**************************************
     * 使用Wxcrypt对服务器返回的数据进行解密
     ************************************/
    @NonNull
    private static JSONObject decryptData(Response response) throws JSONException, IOException, AesException {
        // The body can be read only once. The reply must be a JSON object whose string fields
        // msgSignature, encrypt, timeStamp and nonce all go to AESCryptUtil.decryptMsg. The
        // decrypted text must itself be a JSON object.
        JSONObject json = new JSONObject(response.body().string());
        String msgSignature = json.getString("msgSignature");
        String encrypt = json.getString("encrypt");
        String timeStamp = json.getString("timeStamp");
        String nonce = json.getString("nonce");
        return new JSONObject(AESCryptUtil.decryptMsg(msgSignature, encrypt, timeStamp, nonce));
    }

    /**************************************
     * 使用Wxcrypt对给服务器发送的数据进行加密
     ************************************/
    private static String encryptData(JSONObject jsonObject) throws AesException {
        // The plaintext JSON is logged before it is encrypted.
        LogUtil.e("netlog", "发送给服务器的数据: " + jsonObject.toString());
        return AESCryptUtil.encryptMsg(jsonObject.toString());
    }

    /**************************************
     * 失败时回调方法
     ************************************/
    private static void callBackFailed(final BaseCallBack mBack, final int state) {
        // Both callback helpers post to mHandler, so BaseCallBack runs on the handler's thread and
        // not on the thread that delivered the response.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mBack.failed(state);
            }
        });
    }

    /**************************************
     * 成功时回调方法
     ************************************/
    private static void callBackSuccess(final JSONObject jsonObject, final BaseCallBack mBack, final int state) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mBack.success(jsonObject, state);
            }
        });
    }

    /**************************************************
     * 根据返回的状态码处理不同错误，并返回提示文案
     *************************************************/
    private static void handlerStatusCode(Response response, final Context context, final BaseCallBack mBack, String url) throws IOException {
        // msg and code keep "" and 0 when the body is not JSON holding "msg" and "code". In that
        // case 3003 is posted, yet the status checks below still run; for example, a non-JSON 502
        // reply posts 3003 and then 3006.
        String msg = "";
        int code = 0;
        try {
            JSONObject jsonObject = new JSONObject(response.body().string());
            msg = jsonObject.getString("msg");
            code = jsonObject.getInt("code");
        } catch (JSONException e) {
            e.printStackTrace();
            callBackFailed(mBack, 3003);
        }
        int statusCode = response.code();
        // URLs listed in UrlIgnoreManager get 4010 and stay on the current screen. For other URLs
        // the body's code decides: 4011 opens password login with a toast through mHandler, 4012
        // opens ExitLoginActivity carrying the server msg, and any other code posts nothing.
        if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
            if (UrlIgnoreManager.judgementUrlStatus(url)) {
                callBackFailed(mBack, 4010);
            } else {
                switch (code) {
                    case TOKEN_INVALID:     // Token过期
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is
                                // not an Activity.
                                context.startActivity(new Intent(context, PasswordLoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                                Toast.makeText(context, "你的账号信息已过期，请重新登陆", Toast.LENGTH_SHORT).show();
                            }
                        });
                        break;
                    case TOKEN_SSO:         // 未登录或别人登录
                        Intent intent = new Intent(context, ExitLoginActivity.class);
                        // Unlike the 4011 case, this starts directly on the response thread.
                        // SINGLE_TOP keeps an ExitLoginActivity already on top from being stacked
                        // again when several requests get 4012.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra("msg", msg);           // 传递错误信息
                        context.startActivity(intent);
                        break;
                }
            }
        } else if (statusCode >= 400 && statusCode < 500) {        // 4xx
            callBackFailed(mBack, 3005);
        } else if (statusCode >= 500) {                             // 5xx
            callBackFailed(mBack, 3006);
        }
    }

    // 获取本地User-Agent
    private static String getUserAgent(Context context) {
        String userAgent = "";
        // WebSettings.getDefaultUserAgent exists from API 17. On older systems, or if that call
        // throws, the "http.agent" system property is used instead. Both forms get the same suffix
        // ending in StartApp.versionName.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                userAgent = WebSettings.getDefaultUserAgent(context) + " ILearningEnglish/" + StartApp.versionName;
            } catch (Exception e) {
                userAgent = System.getProperty("http.agent") + " ILearningEnglish/" + StartApp.versionName;
            }
        } else {
            userAgent = System.getProperty("http.agent") + " ILearningEnglish/" + StartApp.versionName;
        }

        StringBuffer sb = new StringBuffer();
        for (int i = 0, length = userAgent.length(); i < length; i++) {
            char c = userAgent.charAt(i);
            if (c <= '\u001f' || c >= '\u007f') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
