/*
 * Toggles the favorite flag of one question on the server through Dao.getData and reports the
 * outcome as a string. One shared instance holds the Context of the latest getInstance caller, and
 * doCollect passes that Context on to Dao.
 */
package com.zalrilio.testbank.utils;

import android.content.Context;

import com.zalrilio.testbank.config.RequestAddress;
import com.zalrilio.testbank.utils.net.ApiStatus;
import com.zalrilio.testbank.utils.net.BaseCallBack;
import com.zalrilio.testbank.utils.net.Dao;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * 收藏 / 取消收藏一道题
 */
public class CollectHelper {

    private static CollectHelper instance;

    private Context context;

    private CollectHelper() {
    }

    /** 单例；每次调用换成本次的 Context（网络请求出错时要用它跳转页面） */
    public static synchronized CollectHelper getInstance(Context context) {
        if (instance == null) {
            instance = new CollectHelper();
        }
        // Replaced on every call, so a request always uses the latest caller's Context, not the
        // first one's.
        instance.context = context;
        return instance;
    }

    /**
     * 向 DO_COLLECT 发 {id, collect(当前状态 0/1，null 按 0), type("1" 同步练习 / "0" 提分)}，服务器切换收藏状态并
     * 返回新状态。成功时回调 "0"（未收藏）或 "1"（已收藏）；服务器拒绝时回调它的 msg；网络失败不回调。
     */
    public void doCollect(int id, Integer collect, String type, final MsgCallBack callBack) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(id));
        params.put("collect", collect == null ? "0" : String.valueOf(collect));
        params.put("type", type);
        Dao.getData(context, 4001, RequestAddress.DO_COLLECT, params, new BaseCallBack() {
            @Override
            public void success(Object o, int type) {
                // Statuses other than these two end without calling back.
                if (type == ApiStatus.REQUEST_SUCCESS) {
                    // The success payload is turned into text with String.valueOf.
                    callBack.getMsgInfo(String.valueOf(o));
                } else if (type == ApiStatus.REQUEST_FAILE) {
                    callBack.getMsgInfo(((JSONObject) o).optString("msg"));
                }
            }

            @Override
            public void failed(int type) {
            }
        });
    }
}
