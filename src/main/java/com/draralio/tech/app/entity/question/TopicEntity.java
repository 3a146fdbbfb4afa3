/*
 * Holds one topic's id, text, creation time, status, photos and video. taskId, status and
 * video_info have getters; the other fields are written only through their setters. Field names
 * are kept as written, including snake_case ones such as create_time.
 */
package com.draralio.tech.app.entity.question;

import java.util.ArrayList;

/**
 * 话题 (as listed; local drafts are built by TopicUtil).
 */
public class TopicEntity {
    private String taskId;
    private String title;
    private String description;
    private String create_time;
    private String status;
    /**
     * Null until setPhotos runs; setPhotos keeps the list it is given, not a copy.
     */
    private ArrayList<TopicPhotoEntity> photos;
    private TopicVideoEntity video_info;

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setPhotos(ArrayList<TopicPhotoEntity> photos) {
        this.photos = photos;
    }

    public TopicVideoEntity getVideo_info() {
        return video_info;
    }

    public void setVideo_info(TopicVideoEntity video_info) {
        this.video_info = video_info;
    }
}
