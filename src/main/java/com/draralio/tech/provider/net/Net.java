/*
 * Sends each API call through one shared OkHttp client and reports the outcome to an NSubscriber.
 * get and post share one path: the URL is built from the stored server address, the call runs
 * asynchronously, and the answer is parsed with fastjson into the requested type; init must run
 * first.
 */
package com.draralio.tech.provider.net;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.draralio.tech.common.util.Preference;
import com.draralio.tech.provider.net.entity.BaseEntity;
import com.draralio.tech.provider.net.subscriber.NSubscriber;
import com.draralio.tech.provider.preference.PreferenceItem;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 网络: the shared client and the API calls. The server address is read from PREF_SERVER_IP at
 * each call.
 */
public class Net {
    public static OkHttpClient client;

    public static void init(Context context) {
        client = new OkHttpClient();
    }

    public static <T> void get(String path, Class<T> type, NSubscriber<T> subscriber) {
        enqueue(path, null, type, subscriber);
    }

    public static <T> void post(String path, RequestBody body, Class<T> type, NSubscriber<T> subscriber) {
        enqueue(path, body, type, subscriber);
    }

    private static <T> void enqueue(String path, RequestBody body, Class<T> type, NSubscriber<T> subscriber) {
        // A malformed address makes building the request throw; the error then goes to the
        // subscriber and no call is made.
        Request request;
        try {
            Request.Builder builder = new Request.Builder()
                    .url("http://" + Preference.instance().getString(PreferenceItem.PREF_SERVER_IP) + "/" + path);
            // A null body keeps the builder's default GET; any other body makes the request a
            // POST.
            request = (body == null ? builder : builder.post(body)).build();
        } catch (Exception e) {
            subscriber.deliver(null, e);
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                subscriber.deliver(null, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        // Non-2xx statuses become errors, e.g. a 404 answer gives the message
                        // "HTTP 404".
                        throw new IOException("HTTP " + response.code());
                    }
                    T t = JSON.parseObject(response.body().string(), type);
                    // A parsed answer can still fail: any BaseEntity whose code is not 0 is
                    // delivered as an error carrying the server's msg.
                    if (t instanceof BaseEntity && ((BaseEntity) t).getCode() != 0) {
                        throw new Exception(((BaseEntity) t).getMsg());
                    }
                    subscriber.deliver(t, null);
                } catch (Exception e) {
                    subscriber.deliver(null, e);
                } finally {
                    // Closing here releases the connection whichever way the body was handled.
                    response.close();
                }
            }
        });
    }
}
