/*
 * Holds one topic photo's URL, written only through setUrl.
 */
package com.draralio.tech.app.entity.question;

/**
 * 话题图片
 */
public class TopicPhotoEntity {
    private String url;

    public void setUrl(String url) {
        this.url = url;
    }
}
