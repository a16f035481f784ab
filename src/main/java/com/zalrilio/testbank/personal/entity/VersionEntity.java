/*
 * Holds the app version information parsed from a JSON response: a download URL, an upgrade flag,
 * update notes and the version string. parse reads them from the response's "result" object and
 * returns an entity even when parsing fails.
 */
package com.zalrilio.testbank.personal.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionEntity {
    private String appUrl;
    private int upgrade;
    private String updateContent;
    private String version;

    /**
     * Fields are set in order until a JSONException occurs, which is printed and swallowed. For
     * example, a missing "upgrade" key leaves appUrl set, upgrade at 0 and the last two fields
     * null. A missing "result" object returns an entity with every field unset.
     */
    public static VersionEntity parse(JSONObject jsonObject) {
        VersionEntity entity = new VersionEntity();
        try {
            JSONObject result = jsonObject.getJSONObject("result");
            entity.setAppUrl(result.getString("appUrl"));
            entity.setUpgrade(result.getInt("upgrade"));
            entity.setUpdateContent(result.getString("updateContent"));
            entity.setVersion(result.getString("version"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return entity;
    }
    public String getAppUrl() {
        return appUrl;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    public int getUpgrade() {
        return upgrade;
    }

    public void setUpgrade(int upgrade) {
        this.upgrade = upgrade;
    }

    public String getUpdateContent() {
        return updateContent;
    }

    public void setUpdateContent(String updateContent) {
        this.updateContent = updateContent;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public String toString() {
        return "VersionEntity{" +
                "appUrl=" + appUrl +
                ", upgrade=" + upgrade +
                ", updateContent=" + updateContent +
                ", version=" + version +
                '}';
    }
}
