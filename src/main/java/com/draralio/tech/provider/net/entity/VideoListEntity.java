/*
 * Server answer with a list of videos, each carrying an id, a title and a still; UserRest uses it
 * for the collection list and for the answer to deleting collection entries.
 */
package com.draralio.tech.provider.net.entity;

import java.util.List;

/**
 * A list of videos, e.g. the collection.
 */
public class VideoListEntity extends BaseEntity {
    private List<Video> data;

    public List<Video> getData() {
        return data;
    }

    public void setData(List<Video> data) {
        this.data = data;
    }

    /**
     * fastjson fills these fields through the setters.
     */
    public static class Video {
        private String id;
        private String title;
        private String still;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getStill() {
            return still;
        }

        public void setStill(String still) {
            this.still = still;
        }
    }
}
