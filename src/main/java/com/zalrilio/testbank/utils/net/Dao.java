/*
 * Wraps HttpUtils calls for the app's API and turns each raw reply into what the caller's
 * BaseCallBack expects. Every public method hands HttpUtils an anonymous adapter that logs the
 * reply and then maps the transport status. In getData and getToFile, only a JSON reply whose
 * integer "code" is 0 counts as success, and other replies return through success with
 * REQUEST_FAILE and the raw JSON. Exceptions raised while handling a reply become
 * failed(STOP_PROGRESS), and transport failures pass through unchanged; getData and getLogin also
 * convert successful replies into typed objects.
 */
package com.zalrilio.testbank.utils.net;

import android.content.Context;
import android.content.res.Resources;

import com.zalrilio.testbank.R;
import com.zalrilio.testbank.config.RequestAddress;
import com.zalrilio.testbank.utils.LogUtil;
import com.zalrilio.testbank.utils.aes.AesException;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Dao {
    /**
     * Builds the endpoint from three string resources: API_HOST, then API_VERSION, a slash, and
     * the resource whose id is url. For example, host "h/", version "v1" and path "login" give
     * "h/v1/login", so any separator between host and version must be inside API_HOST itself.
     */
    public static String getApiURL(Context context, int url) {
        Resources resources = context.getResources();
        StringBuilder sb = new StringBuilder(resources.getString(R.string.API_HOST));
        sb.append(resources.getString(R.string.API_VERSION)).append("/").append(resources.getString(url));
        return sb.toString();
    }

    public static void getData(final Context context, final int requestMethod, final int url, HashMap<String, String> params, final BaseCallBack callBack) {
        // Resolves the id to a full URL first, so parseData sees the exact string that the
        // RequestAddress constants must equal to get a typed result.
        getData(context, requestMethod, getApiURL(context, url), params, callBack);
    }

    public static void getData(final Context context, final int requestMethod, final String url, HashMap<String, String> params, final BaseCallBack callBack) {
        // An AesException from doRequest is only printed here, so in that case the caller's
        // callback receives neither success nor failed.
        try {
            HttpUtils.doRequest(context, requestMethod, url, params, new BaseCallBack() {
                @Override
                public void success(Object o, int type) {
                    JSONObject obj = (JSONObject) o;
                    LogUtil.e("hannibal", "getData 服务器返回数据  " + url + " :" + obj.toString());
                    // REQUEST_SUCCESS, REQUEST_FAILE (the server's refusal on the third-party
                    // login path, with its JSON) and STOP_PROGRESS are forwarded.
                    switch (type) {
                        // A reply is parsed only when it carries an integer code of 0.
                        // {"code":0,...} goes to parseData, while {"code":1} or a reply with no
                        // code comes back as REQUEST_FAILE with the raw JSON, so the caller can
                        // read the server's message. Status values outside these three cases are
                        // not forwarded.
                        case ApiStatus.REQUEST_SUCCESS:
                            try {
                                if (obj.has("code") && obj.getInt("code") == 0) {
                                    callBack.success(parseData(url, (JSONObject) o), ApiStatus.REQUEST_SUCCESS);
                                } else {
                                    callBack.success(obj, ApiStatus.REQUEST_FAILE);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                callBack.failed(ApiStatus.STOP_PROGRESS);
                            }
                            break;
                        case ApiStatus.REQUEST_FAILE:
                            // Forwarded through success rather than failed, so the caller still
                            // receives the JSON body.
                            callBack.success(obj, ApiStatus.REQUEST_FAILE);
                            break;
                        case ApiStatus.STOP_PROGRESS:
                            callBack.failed(ApiStatus.STOP_PROGRESS);
                            break;
                    }
                }

                @Override
                public void failed(int type) {
                    // Transport error codes pass through unchanged.
                    callBack.failed(type);
                }
            });
        } catch (AesException e) {
            e.printStackTrace();
        }
    }

    public static void getToFile(Context context, final String url, String path, final BaseCallBack callBack) {
        // Hands the file at path to HttpUtils.uploadFile and applies the same code==0 test as
        // getData, but returns the raw JSONObject instead of a parsed object.
        HttpUtils.uploadFile(context, url, path, new BaseCallBack() {

            @Override
            public void success(Object o, int type) {
                JSONObject obj = (JSONObject) o;
                LogUtil.e("hannibal", "getToFile 服务器返回数据  " + url + " :" + obj.toString());
                // This switch has no REQUEST_FAILE branch, so that status produces no callback
                // here.
                switch (type) {
                    case ApiStatus.REQUEST_SUCCESS:
                        try {
                            if (obj.has("code") && obj.getInt("code") == 0) {
                                callBack.success(o, ApiStatus.REQUEST_SUCCESS);
                            } else {
                                callBack.success(obj, ApiStatus.REQUEST_FAILE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            callBack.failed(ApiStatus.STOP_PROGRESS);
                        }
                        break;
                    case ApiStatus.STOP_PROGRESS:
                        callBack.failed(ApiStatus.STOP_PROGRESS);
                        break;
                }
            }

            @Override
            public void failed(int type) {
                callBack.failed(type);
            }
        });
    }

    /**
     * 下载文件
     *
     * @param context
     * @param url
     * @param localPath
     * @param callBack
     */
    public static void getDownFile(Context context, final String url, String localPath, final BaseCallBack callBack) {
        // Forwards the payload untouched, with no JSON cast and no code check; the payload is
        // logged through toString, so it must be non-null.
        HttpUtils.downLoadFile(context, url, localPath, new BaseCallBack() {
            @Override
            public void success(Object o, int type) {
                LogUtil.e("hannibal", "getDownFile 服务器返回数据  " + url + " :" + o.toString());
                switch (type) {
                    case ApiStatus.REQUEST_SUCCESS:
                        callBack.success(o, ApiStatus.REQUEST_SUCCESS);
                        break;

                    case ApiStatus.STOP_PROGRESS:
                        callBack.failed(ApiStatus.STOP_PROGRESS);
                        break;
                }
            }

            @Override
            public void failed(int type) {
                callBack.failed(type);
            }
        });
    }

    /**
     * Uses ApiMethod.TOKEN_POST as the request method.
     */
    public static void getLogin(Context context, int urlId, HashMap<String, String> params, BaseCallBack callBack) throws AesException {
        getLogin(context, ApiMethod.TOKEN_POST, urlId, params, callBack);
    }

    public static void getLogin(final Context context, final int method, final int urlId, final HashMap<String, String> params, final BaseCallBack callBack) throws AesException {
        final String url = getApiURL(context, urlId);
        LogUtil.e("hannibal", "getLogin " + url);
        // Unlike getData, an AesException from doRequest is declared here and left to the caller.
        HttpUtils.doRequest(context, method, url, params, new BaseCallBack() {
            @Override
            public void success(Object o, int type) {
                LogUtil.e("hannibal", "getLogin 服务器返回数据:" + o.toString());
                switch (type) {
                    case ApiStatus.REQUEST_SUCCESS:
                        try {
                            // The payload is chosen by resource id. URL_REGISTER and any unlisted
                            // id leave it null, URL_LOGIN gives the "result" string from
                            // parseLogin, and the third-party login, bind and SNS ids use
                            // ParseUtils.parseThirdLoginAndBind. This path makes no code==0 test,
                            // so any reply that HttpUtils reports as REQUEST_SUCCESS is parsed.
                            Object object = null;
                            if (urlId == R.string.URL_REGISTER) {
                            } else if (urlId == R.string.URL_LOGIN) {
                                object = parseLogin((JSONObject) o);
                            } else if (urlId == R.string.URL_WECHAT_LOGIN || urlId == R.string.URL_QQ_LOGIN
                                    || urlId == R.string.URL_BIND_PHONE || urlId == R.string.URL_SNS) {
                                object = ParseUtils.parseThirdLoginAndBind((JSONObject) o);
                            }
                            callBack.success(object, ApiStatus.REQUEST_SUCCESS);
                        } catch (Exception e) {
                            e.printStackTrace();
                            callBack.failed(ApiStatus.STOP_PROGRESS);
                        }
                        break;
                    case ApiStatus.REQUEST_FAILE:
                        // Forwarded as success with the raw reply, so the caller can inspect the
                        // reply body.
                        callBack.success(o, ApiStatus.REQUEST_FAILE);
                        break;
                    case ApiStatus.STOP_PROGRESS:
                        callBack.failed(ApiStatus.STOP_PROGRESS);
                        break;
                }
            }

            @Override
            public void failed(int type) {
                callBack.failed(type);
            }
        });
    }

    /**
     * Reads "result" as a string. When the key is missing or unreadable, the JSONException is
     * printed and "" is returned, so login never fails at this step.
     */
    private static String parseLogin(JSONObject response) {
        String result = "";
        try {
            result = response.getString("result");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Picks a ParseUtils parser by exact, case-sensitive equality between the full URL and the
     * RequestAddress constants, and the first matching branch wins. Several addresses share one
     * parser; e.g. SCHOOL and SEARCH_SCHOOL both use parseSchool. CODE, ADD_WRONG,
     * LEARN_WORD_COMMIT and any unmatched URL return null, so the caller gets REQUEST_SUCCESS with
     * a null payload. A parser's JSONException propagates to getData's catch and becomes
     * failed(STOP_PROGRESS).
     */
    private static Object parseData(String url, JSONObject response) throws JSONException {
        Object object = null;
        if (url.equals(RequestAddress.CODE)) {
        } else if (url.equals(RequestAddress.MOBILE)) {
            object = ParseUtils.parseMobile(response);
        } else if (url.equals(RequestAddress.VERSION)) {
            object = ParseUtils.parseVersion(response);
        } else if (url.equals(RequestAddress.CLASS_STATUS)) {
            object = ParseUtils.parseClassStatus(response);
        } else if (url.equals(RequestAddress.Detail)) {
            object = ParseUtils.taskParseDetail(response);
        } else if (url.equals(RequestAddress.TaskComment) || url.equals(RequestAddress.TaskPreviewComment)) {
            object = ParseUtils.parseTaskComment(response);
        } else if (url.equals(RequestAddress.EXTEND)) {
            object = ParseUtils.parseExtend(response);
        } else if (url.equals(RequestAddress.ADD_WRONG)) {

        } else if (url.equals(RequestAddress.PASSWORD_FIND)) {
            object = ParseUtils.parseForgetPassWord(response);
        } else if (url.equals(RequestAddress.PROVINCE)) {
            object = ParseUtils.parseProvinceData(response);
        } else if (url.equals(RequestAddress.CITY)) {
            object = ParseUtils.parseCityData(response);
        } else if (url.equals(RequestAddress.DISTRICT)) {
            object = ParseUtils.parseDistrictData(response);
        } else if (url.equals(RequestAddress.SCHOOL) || url.equals(RequestAddress.SEARCH_SCHOOL)) {
            object = ParseUtils.parseSchool(response);
        } else if (url.equals(RequestAddress.CHIVOX)) {
            object = ParseUtils.parseChivox(response);
        } else if (url.equals(RequestAddress.GET_ORDER_INFO)) {
            object = ParseUtils.parsePayInfo(response);
        } else if (url.equals(RequestAddress.GET_QUESTION_BANK) || url.equals(RequestAddress.ALREADY_COLLECT_QUESTION) || url.equals(RequestAddress.GET_TEST_DATA) || url.equals(RequestAddress.GET_JUNIOR_DATA)) {
            object = ParseUtils.parseQuestions(response);
        } else if (url.equals(RequestAddress.GET_ERRORS_RECOM)) {
            object = ParseUtils.parseRecomdData(response);
        } else if (url.equals(RequestAddress.WEXIN_PAY)) {
            object = ParseUtils.parseWxPay(response);
        } else if (url.equals(RequestAddress.ALI_PAY)) {
            object = ParseUtils.parseAliPay(response);
        } else if (url.equals(RequestAddress.DO_COLLECT)) {
            object = ParseUtils.parseCollect(response);
        } else if (url.equals(RequestAddress.BUY_RECORD)) {
            object = ParseUtils.parseBuyRecord(response);
        } else if (url.equals(RequestAddress.TICKET)) {
            object = ParseUtils.parseTicket(response);
        } else if (url.equals(RequestAddress.POINTSRANK)) {
            object = ParseUtils.parsePointsRank(response);
        } else if (url.equals(RequestAddress.GOODS_LIST)) {
            object = ParseUtils.parseVipInfo(response);
        } else if (url.equals(RequestAddress.SIGN)) {
            object = ParseUtils.parseSign(response);
        } else if (url.equals(RequestAddress.SIGN_INFO)) {
            object = ParseUtils.parseSignInfo(response);
        } else if (url.equals(RequestAddress.AREAID)) {
            object = ParseUtils.parseAreaId(response);
        } else if (url.equals(RequestAddress.VIP_STATUS)) {
            object = ParseUtils.parseVipStatus(response);
        } else if (url.equals(RequestAddress.ADD_VIP_DAYS) || url.equals(RequestAddress.READ_MESSAGE) || url.equals(RequestAddress.QUERY_MOBILE_IS_REGISTER)) {
            object = ParseUtils.parseMessage(response);
        } else if (url.equals(RequestAddress.RESULT_SHARE)) {
            object = ParseUtils.parseShareResult(response);
        } else if (url.equals(RequestAddress.ACTIVE)) {
            object = ParseUtils.parseActive(response);
        } else if (url.equals(RequestAddress.RECEIVE_POINT)) {
            object = ParseUtils.parseReceivePoint(response);
        } else if (url.equals(RequestAddress.LEARN_WORD_COMMIT)) {

        } else if (url.equals(RequestAddress.WECHAT_LOGIN) || url.equals(RequestAddress.QQ_LOGIN) || url.equals(RequestAddress.BIND_PHONE)) {
            object = ParseUtils.parseThirdLoginAndBind(response);

        }
        return object;
    }
}
