/*
 * Stand-in for the PersistentCookieJar library's CookieCache interface (a small replacement
 * written for this project, not the library's code): the in-memory cookies of the jar.
 */
package com.franmontiel.persistentcookiejar.cache;

import java.util.Collection;

import okhttp3.Cookie;

public interface CookieCache extends Iterable<Cookie> {

    /**
     * Adds the cookies, replacing any held cookie with the same name, domain and path.
     */
    void addAll(Collection<Cookie> cookies);
}
