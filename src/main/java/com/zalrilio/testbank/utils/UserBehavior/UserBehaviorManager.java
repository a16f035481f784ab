/*
 * Decides when the stored behavior records are sent to the server, and fills in the device fields
 * that the aspect adds before each insert. An upload starts when at least 15 records are stored,
 * or when a previous upload time exists and is at least two days old. The records are read,
 * adjacent duplicates are dropped, and the rest are serialized with Gson and posted. Only on
 * success are the records that were read deleted and the upload time refreshed.
 */
package com.zalrilio.testbank.utils.UserBehavior;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.zalrilio.testbank.StartApp;
import com.zalrilio.testbank.config.RequestAddress;
import com.zalrilio.testbank.data.DataProvider;
import com.zalrilio.testbank.utils.SpUtils;
import com.zalrilio.testbank.utils.UserBehavior.model.UserBehaviorEnum;
import com.zalrilio.testbank.utils.UserBehavior.model.UserBehaviorModel;
import com.zalrilio.testbank.utils.net.BaseCallBack;
import com.zalrilio.testbank.utils.net.Dao;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 上传用户行为信息
 */

public class UserBehaviorManager {
    //两天距离毫秒数
    private static final long TWO_DAY_MILLISECONDS = 2 * 24 * 60 * 60 * 1000L;

    /**
     * 上传用户本次行为信息
     *
     * @param dataProvider
     * @param context
     */
    public static void uploadBehaviorInfo(final DataProvider dataProvider, final Context context) {
        final SharedPreferences sharedPreferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        // Saved as a millisecond string by the success callback; it is empty until the first
        // successful upload, so before that only the record count can start an upload.
        final String uploadTime = sharedPreferences.getString("user_behavior_upload_time", "");

        long dbCount = dataProvider.getUserBehaviorCount();
        // Example: 3 records and a last upload 49 hours ago give 176,400,000 ms, which is above
        // 172,800,000, so an upload starts.
        if (dbCount >= 15L || (!TextUtils.isEmpty(uploadTime) && (System.currentTimeMillis() - Long.valueOf(uploadTime)) >= TWO_DAY_MILLISECONDS)) {
            final ArrayList<UserBehaviorModel> userBehaviorModels = dataProvider.queryUserBehavior();
            if (userBehaviorModels == null) return;
            HashMap<String, String> params = new HashMap<>();
            UserBehaviorModel tempModel = new UserBehaviorModel();
            ArrayList<UserBehaviorModel> tempArray = new ArrayList<>();
            for (UserBehaviorModel model : userBehaviorModels) {
                // Only neighbours in query order are compared, so a record is left out when its
                // start, end and active duration all equal those of the record just before it;
                // equal records that are not adjacent are both sent.
                if (tempModel.getStartTime() == model.getStartTime() && tempModel.getEndTime() == model.getEndTime() && tempModel.getActiveDuration() == model.getActiveDuration()) {
                    //jump
                } else {
                    tempArray.add(model);
                }
                tempModel = model;
            }
            params.put("data", new Gson().toJson(tempArray));
            Dao.getData(context, 4001, RequestAddress.USER_BEHAVIOR_TIME, params, new BaseCallBack() {
                @Override
                public void success(Object object, int requestCode) {
                    // Deletes the whole list as read, including the neighbours left out of the
                    // payload; records added after the query stay for the next run.
                    dataProvider.deleteUserBehaviors(userBehaviorModels);
                    SpUtils.putStringValue(sharedPreferences, "user_behavior_upload_time", "" + System.currentTimeMillis());
                }

                // Nothing changes on failure, so the next call sends the same records and checks
                // against the old upload time.
                @Override
                public void failed(int requestCode) {

                }
            });
        }

    }

    /**
     * 获取手机系统版本号等信息
     *
     * @param model 应用行为模型
     * @return
     */
    public static UserBehaviorModel getSystemInfo(UserBehaviorModel model) {
        // Null in gives null out; otherwise the same object is filled and returned, so callers can
        // wrap a model inline in an insert.
        if (null == model) {
            return null;
        } else {
            model.setClientVersion(StartApp.versionName);
            model.setOsVersion(Build.VERSION.RELEASE);
            model.setDeviceType(Build.MODEL);
            model.setUserBehavior(UserBehaviorEnum.STATISTICE_TIME.getSign());
        }
        return model;
    }
}
