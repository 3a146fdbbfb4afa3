/*
 * Singleton that maps each user API call to a path, a form body and the answer type Net should
 * parse. Every method only queues the request; results reach the given NSubscriber on the main
 * thread, and a non-zero code in the answer arrives there as an error.
 */
package com.draralio.tech.provider.net.rest;

import android.text.TextUtils;

import com.draralio.tech.provider.net.Net;
import com.draralio.tech.provider.net.entity.BaseEntity;
import com.draralio.tech.provider.net.entity.CpListEntity;
import com.draralio.tech.provider.net.entity.ModifyInfoEntity;
import com.draralio.tech.provider.net.entity.VideoListEntity;
import com.draralio.tech.provider.net.subscriber.NSubscriber;

import java.util.List;

import okhttp3.FormBody;
import okhttp3.RequestBody;

/**
 * 用户接口: the user's calls to the API.
 */
public class UserRest {
    private static final UserRest INSTANCE = new UserRest();

    public static UserRest instance() {
        return INSTANCE;
    }

    /**
     * The body is passed on as the caller built it, so the caller chooses its encoding.
     */
    public void modifyUserHeader(RequestBody body, NSubscriber<ModifyInfoEntity> subscriber) {
        Net.post("api/user/avatar", body, ModifyInfoEntity.class, subscriber);
    }

    public void modifyUserName(String name, NSubscriber<ModifyInfoEntity> subscriber) {
        Net.post("api/user/name", new FormBody.Builder().add("username", name).build(), ModifyInfoEntity.class, subscriber);
    }

    /**
     * An empty form still makes Net send a POST, since only a null body gives a GET.
     */
    public void removeAccount(NSubscriber<BaseEntity> subscriber) {
        Net.post("api/user/remove", new FormBody.Builder().build(), BaseEntity.class, subscriber);
    }

    public void getCollectionList(NSubscriber<VideoListEntity> subscriber) {
        Net.get("api/collection/list", VideoListEntity.class, subscriber);
    }

    /**
     * Ids travel as one comma-joined field, e.g. ["3", "5"] becomes "3,5".
     */
    public void deleteCollection(List<String> ids, NSubscriber<VideoListEntity> subscriber) {
        Net.post("api/collection/delete", new FormBody.Builder().add("ids", TextUtils.join(",", ids)).build(),
                VideoListEntity.class, subscriber);
    }

    /**
     * Tags are joined into one comma-separated field the same way as collection ids.
     */
    public void submitInterest(String gender, String age, List<String> tags, NSubscriber<BaseEntity> subscriber) {
        Net.post("api/interest", new FormBody.Builder().add("gender", gender).add("age", age)
                .add("tags", TextUtils.join(",", tags)).build(), BaseEntity.class, subscriber);
    }

    public void getFollowCpList(NSubscriber<CpListEntity> subscriber) {
        Net.get("api/cp/follow/list", CpListEntity.class, subscriber);
    }

    public void getRecommendCpList(NSubscriber<CpListEntity> subscriber) {
        Net.get("api/cp/recommend", CpListEntity.class, subscriber);
    }

    /**
     * follow is sent as "1" to follow and "0" to unfollow.
     */
    public void followCp(String id, boolean follow, NSubscriber<BaseEntity> subscriber) {
        Net.post("api/cp/follow", new FormBody.Builder().add("id", id).add("follow", follow ? "1" : "0").build(),
                BaseEntity.class, subscriber);
    }
}
