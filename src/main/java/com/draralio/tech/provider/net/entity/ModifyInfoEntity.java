/*
 * Server answer of an avatar or name change; Data holds the avatar and username the server
 * returns, which fastjson fills in through the setters.
 */
package com.draralio.tech.provider.net.entity;

/**
 * Answer of an avatar or name change.
 */
public class ModifyInfoEntity extends BaseEntity {
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {
        private String avatar;
        private String username;

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }
    }
}
