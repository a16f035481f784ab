/*
 * Stand-in for the PersistentCookieJar library's CookiePersistor interface (a small replacement
 * written for this project, not the library's code): where the jar keeps its cookies between
 * starts.
 */
package com.franmontiel.persistentcookiejar.persistence;

import java.util.Collection;
import java.util.List;

import okhttp3.Cookie;

public interface CookiePersistor {

    List<Cookie> loadAll();

    void saveAll(Collection<Cookie> cookies);

    void removeAll(Collection<Cookie> cookies);
}
