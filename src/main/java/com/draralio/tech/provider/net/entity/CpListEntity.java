/*
 * Server answer carrying a list of creators, each a Cp with an id, a name and an avatar.
 */
package com.draralio.tech.provider.net.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A list of creators (cp).
 */
public class CpListEntity extends BaseEntity {
    private List<Cp> data;

    public List<Cp> getData() {
        return data;
    }

    public void setData(List<Cp> data) {
        this.data = data;
    }

    /**
     * Two Cp are the same creator when their ids match.
     */
    public static class Cp implements Serializable {
        private String id;
        private String name;
        private String avatar;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        /**
         * Equality rests on id alone and needs the exact same class, so a Cp with id "7" equals
         * another with id "7" whatever their names; two null ids are equal too.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            return id != null ? id.equals(((Cp) o).id) : ((Cp) o).id == null;
        }

        /**
         * Kept in step with equals: equal ids give equal hashes, and a null id hashes to 0.
         */
        @Override
        public int hashCode() {
            return id != null ? id.hashCode() : 0;
        }
    }
}
