/*
 * Serializable holder for one local draft of a topic or a reply, with a plain getter and setter
 * for each field. It is carried in broadcasts as a Serializable extra and stored as JSON in an
 * upload record, so its field names shape both forms.
 */
package com.draralio.tech.app.topic.upload;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 本地草稿 (话题或回复), stored as JSON in UploadRecordDbEntity.record.
 */
public class DraftInfo implements Serializable {
    /**
     * Together with the record type, identifies the draft's upload record.
     */
    private String taskId;
    /**
     * A null or empty topic id marks the draft as a new topic, and a set id marks it as a reply to
     * that topic.
     */
    private String topicId;
    private String title;
    private String desc;
    /**
     * Holds the name of the UploadBroadAction that last reported on this draft.
     */
    private String state;
    /**
     * Starts as an empty list and becomes null only if setImages is given null.
     */
    private ArrayList<String> images = new ArrayList<>();
    private String thubmPath;
    private long duration;
    private int percent;

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public ArrayList<String> getImages() {
        return images;
    }

    public void setImages(ArrayList<String> images) {
        this.images = images;
    }

    public String getThubmPath() {
        return thubmPath;
    }

    public void setThubmPath(String thubmPath) {
        this.thubmPath = thubmPath;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }
}
