/*
 * Stand-in for the PersistentCookieJar library's SharedPrefsCookiePersistor (a small replacement
 * written for this project, not the library's code): each cookie is kept as JSON in the
 * SharedPreferences "CookiePersistence", keyed by name, domain and path.
 */
package com.franmontiel.persistentcookiejar.persistence;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import okhttp3.Cookie;

import org.json.JSONException;
import org.json.JSONObject;

public class SharedPrefsCookiePersistor implements CookiePersistor {

    private final SharedPreferences sharedPreferences;

    public SharedPrefsCookiePersistor(Context context) {
        sharedPreferences = context.getSharedPreferences("CookiePersistence", Context.MODE_PRIVATE);
    }

    @Override
    public List<Cookie> loadAll() {
        List<Cookie> cookies = new ArrayList<>();
        // The library stores each cookie as a serialized object string, not JSON, so any entry it
        // wrote fails to parse here and is skipped.
        for (Object value : sharedPreferences.getAll().values()) {
            try {
                JSONObject o = new JSONObject((String) value);
                Cookie.Builder builder = new Cookie.Builder().name(o.getString("name")).value(o.getString("value"))
                        .path(o.getString("path"));
                if (o.getBoolean("hostOnly")) {
                    builder.hostOnlyDomain(o.getString("domain"));
                } else {
                    builder.domain(o.getString("domain"));
                }
                if (o.getBoolean("persistent")) builder.expiresAt(o.getLong("expiresAt"));
                if (o.getBoolean("secure")) builder.secure();
                if (o.getBoolean("httpOnly")) builder.httpOnly();
                cookies.add(builder.build());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return cookies;
    }

    @Override
    public void saveAll(Collection<Cookie> cookies) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        for (Cookie cookie : cookies) {
            // The library's saveAll writes every cookie it is given; this stub drops expired ones
            // instead.
            if (cookie.expiresAt() < System.currentTimeMillis()) {
                // 已过期的 cookie（服务器用它来删除同名 cookie）不保存，并删去旧值
                editor.remove(key(cookie));
                continue;
            }
            try {
                JSONObject o = new JSONObject();
                o.put("name", cookie.name()).put("value", cookie.value()).put("domain", cookie.domain())
                        .put("path", cookie.path()).put("expiresAt", cookie.expiresAt())
                        .put("persistent", cookie.persistent()).put("hostOnly", cookie.hostOnly())
                        .put("secure", cookie.secure()).put("httpOnly", cookie.httpOnly());
                editor.putString(key(cookie), o.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        editor.apply();
    }

    @Override
    public void removeAll(Collection<Cookie> cookies) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        for (Cookie cookie : cookies) {
            editor.remove(key(cookie));
        }
        editor.apply();
    }

    private static String key(Cookie cookie) {
        return cookie.name() + "|" + cookie.domain() + "|" + cookie.path();
    }
}
