/*
 * Stand-in for the Umeng push SDK's PushAgent, which cannot be had here. A small replacement
 * written for this project, not the vendor's code: register hands back a device token made once
 * per install (random UUID hex kept in the SharedPreferences "umeng_push"); onAppStart does
 * nothing.
 */
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class PushAgent {

    private static final String KEY_DEVICE_TOKEN = "device_token";
    private final SharedPreferences mPreferences;

    private PushAgent(Context context) {
        mPreferences = context.getApplicationContext().getSharedPreferences("umeng_push", Context.MODE_PRIVATE);
    }

    /**
     * The token lives in the preferences, so every instance answers the same.
     */
    public static PushAgent getInstance(Context context) {
        return new PushAgent(context);
    }

    public void onAppStart() {
    }

    /**
     * The token is made and kept at once; the callback is posted to the main looper.
     */
    public void register(final IUmengRegisterCallback callback) {
        if (getRegistrationId().isEmpty()) {
            mPreferences.edit().putString(KEY_DEVICE_TOKEN, UUID.randomUUID().toString().replace("-", "")).commit();
        }
        final String token = getRegistrationId();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(token);
            }
        });
    }

    /**
     * "" until the first register.
     */
    public String getRegistrationId() {
        return mPreferences.getString(KEY_DEVICE_TOKEN, "");
    }
}
