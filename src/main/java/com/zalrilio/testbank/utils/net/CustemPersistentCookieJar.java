/*
 * PersistentCookieJar subclass that adds no behaviour; the constructor passes the cache and the
 * persistor straight to the library, which stores and replays cookies.
 */
package com.zalrilio.testbank.utils.net;

import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.CookieCache;
import com.franmontiel.persistentcookiejar.persistence.CookiePersistor;

/**
 * OkHttp 使用的持久化 cookie 管理，登录返回的 token cookie 由它保存并随后续请求发送
 */
public class CustemPersistentCookieJar extends PersistentCookieJar {

    public CustemPersistentCookieJar(CookieCache cache, CookiePersistor persistor) {
        super(cache, persistor);
    }
}
