/*
 * Image picked from the gallery or camera. Only the path can be read back; id and name can only be
 * set.
 */
package com.zalrilio.testbank.personal.entity;

/**
 * 相册或拍照得到的一张图片：路径、媒体库 id、名称。
 */
public class ImageItem {
    private String path;
    private String id;
    private String name;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
