/*
 * Holds one process-wide OkHttpClient and enqueues requests on it. init builds a client with
 * 10-second connect and read timeouts and a cookie jar persisted in SharedPreferences. The
 * singleton keeps whichever client first reaches initClient, and call passes null, which creates a
 * plain default OkHttpClient if init has not run yet. So init must run before the first call for
 * the timeouts and cookies to apply.
 */
package com.zalrilio.testbank.utils.net;

import android.content.Context;

import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;

import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class HttpManager {
    private static final int DEFAULT_TIMEOUT = 10;//10秒
    private static HttpManager mInstance;
    private OkHttpClient mOkHttpClient;

    private HttpManager(OkHttpClient client) {
        this.mOkHttpClient = client == null ? new OkHttpClient() : client;
    }

    public static HttpManager init(Context context) {
        CustemPersistentCookieJar cookieJar = new CustemPersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(context));
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS).cookieJar(cookieJar).build();
        return initClient(client);
    }

    private static HttpManager initClient(OkHttpClient okHttpClient) {
        if (mInstance == null) {
            synchronized (HttpManager.class) {
                if (mInstance == null) {
                    mInstance = new HttpManager(okHttpClient);
                }
            }
        }
        return mInstance;
    }

    private OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }

    public static void call(Request request, Callback responseCallback) {
        HttpManager.initClient(null).getOkHttpClient().newCall(request).enqueue(responseCallback);
    }

    public void persistentCookie(String url, Headers headers) {
        // Parses the Set-Cookie headers for url and stores them through the client's cookie jar;
        // this is an instance method, so it needs the instance that init returns.
        mOkHttpClient.cookieJar().saveFromResponse(HttpUrl.parse(url), Cookie.parseAll(HttpUrl.parse(url), headers));
    }
}
