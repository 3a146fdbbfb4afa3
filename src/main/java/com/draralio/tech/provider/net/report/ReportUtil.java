/*
 * Singleton that turns report actions and events into form posts to api/report through Net.
 * reportAction and report each build a string map and hand it to send, which drops null values and
 * posts with an NSubscriber that has no error text, so failures show nothing.
 */
package com.draralio.tech.provider.net.report;

import android.content.Context;
import android.text.TextUtils;

import com.draralio.tech.common.util.Preference;
import com.draralio.tech.provider.net.Net;
import com.draralio.tech.provider.net.entity.BaseEntity;
import com.draralio.tech.provider.net.subscriber.NSubscriber;
import com.draralio.tech.provider.preference.PreferenceItem;

import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;

/**
 * 上报: sends actions and events to api/report, fire-and-forget.
 */
public class ReportUtil {
    private static final ReportUtil INSTANCE = new ReportUtil();
    private Context mContext;

    /**
     * Each enum's getName gives its lower-case name, e.g. BACK_PRESS becomes "back_press".
     */
    public enum CommonAction {
        BACK_PRESS;

        public String getName() {
            return name().toLowerCase();
        }
    }

    public enum MineAction {
        MY_COLLECTION;

        public String getName() {
            return name().toLowerCase();
        }
    }

    public enum PushAction {
        PUSH_PERMISSION_IMPRESSIONS;

        public String getName() {
            return name().toLowerCase();
        }
    }

    public enum EVENT {
        VIDEO_SHOW;

        public String getName() {
            return name().toLowerCase();
        }
    }

    public static ReportUtil instance() {
        return INSTANCE;
    }

    public void init(Context context) {
        mContext = context;
    }

    public void reportAction(String action, String page, String a, String b, String c) {
        Map<String, String> map = new HashMap<>();
        map.put("action", action);
        map.put("page", page);
        map.put("a", a);
        map.put("b", b);
        map.put("c", c);
        send(map);
    }

    public void report(EVENT event, Map<String, String> params) {
        // Copies params so the caller's map is left as it is; an "event" key already in params is
        // overwritten.
        Map<String, String> map = new HashMap<>(params);
        map.put("event", event.getName());
        send(map);
    }

    private void send(Map<String, String> map) {
        // Reports are skipped silently until init has set a context, Net has a client and a server
        // address is stored.
        if (mContext == null || Net.client == null
                || TextUtils.isEmpty(Preference.instance().getString(PreferenceItem.PREF_SERVER_IP))) {
            return;
        }
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            // Null values are left out of the form, e.g. reportAction with c null sends no c
            // field.
            if (entry.getValue() != null) {
                body.add(entry.getKey(), entry.getValue());
            }
        }
        Net.post("api/report", body.build(), BaseEntity.class, new NSubscriber<>(mContext));
    }
}
