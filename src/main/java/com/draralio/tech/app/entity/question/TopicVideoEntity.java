/*
 * Holds a topic video's duration, still, type, source and upload state. Only duration has a
 * getter; the other fields are written one by one through their setters.
 */
package com.draralio.tech.app.entity.question;

/**
 * 话题视频; from "local" with pubishing true while a local draft uploads.
 */
public class TopicVideoEntity {
    private String duration;
    private String still;
    private String video_type;
    private String from;
    /**
     * false until setPubishing runs, and progress is 0 until setProgress runs, as for any unset
     * Java boolean and int.
     */
    private boolean pubishing;
    private int progress;

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setStill(String still) {
        this.still = still;
    }

    public void setVideo_type(String video_type) {
        this.video_type = video_type;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setPubishing(boolean pubishing) {
        this.pubishing = pubishing;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
