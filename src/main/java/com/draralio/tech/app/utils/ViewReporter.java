/*
 * Reports a video-show event for a list item only once it has stayed on screen for DELAY ms.
 * report(holder) builds an Event from a ViewPropertyHolder's id and page, stores it as a tag on
 * the item view and queues it on mHandler. disReport(holder) reads that tag back and removes the
 * queued message, so an item taken off screen within the delay is never reported. A surviving
 * message reaches ReportUtil as VIDEO_SHOW with videoid and referpage, and destroy drops whatever
 * is still queued.
 */
package com.draralio.tech.app.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.draralio.tech.app.R;
import com.draralio.tech.app.adapter.viewholder.ViewPropertyHolder;
import com.draralio.tech.provider.net.report.ReportUtil;

import java.util.HashMap;
import java.util.Map;

public class ViewReporter {

    private static final String TAG = View.class.getSimpleName();
    private int DELAY = 1000;
    private int WHAT = 10;

    public static class Event {
        public String videoId;
        public String pageFrom;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Event event = (Event) o;

            if (videoId != null ? !videoId.equals(event.videoId) : event.videoId != null)
                return false;
            return pageFrom != null ? pageFrom.equals(event.pageFrom) : event.pageFrom == null;

        }

        /**
         * The hash is 31 * hash(videoId) + hash(pageFrom), with a null field counting as 0, so it
         * agrees with equals.
         */
        @Override
        public int hashCode() {
            int result = videoId != null ? videoId.hashCode() : 0;
            result = 31 * result + (pageFrom != null ? pageFrom.hashCode() : 0);
            return result;
        }

    }

    /**
     * Bound to the looper of the thread that creates the ViewReporter, so delayed events are
     * handled on that thread.
     */
    private Handler mHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any message whose obj is not an Event is ignored; what is not checked.
            if (msg.obj == null || !(msg.obj instanceof Event)) return;
            Event event = (Event) msg.obj;
            String pageFrom = event.pageFrom;
            String videoId = event.videoId;
            Map<String, String> map = new HashMap<>();
            map.put("videoid", videoId);
            map.put("referpage", pageFrom);
            ReportUtil.instance().report(ReportUtil.EVENT.VIDEO_SHOW, map);
        }
    };

    public void report(RecyclerView.ViewHolder holder) {
        if (holder instanceof ViewPropertyHolder) {

            ViewPropertyHolder vh = (ViewPropertyHolder) holder;
            String videoId = vh.getId();
            String pageFrom = vh.getPage();
            Event event = new Event();
            event.pageFrom = pageFrom;
            event.videoId = videoId;
            // The tag holds the very instance that gets queued, which disReport relies on, since
            // removal by token matches the message's obj.
            holder.itemView.setTag(R.id.view_property, event);
            report(event);
        }
    }

    /**
     * Neither queued nor cancellable: the event goes out at once, with the position as a decimal
     * string.
     */
    public void report(String videoId, String pageFrom, int pos) {
        Map<String, String> map = new HashMap<>();
        map.put("videoid", videoId);
        map.put("referpage", pageFrom);
        map.put("pos", pos+"");
        ReportUtil.instance().report(ReportUtil.EVENT.VIDEO_SHOW, map);
    }

    private void report(Event event) {
        if (mHandler == null) return;
        // Sent DELAY ms later, so a disReport within that time cancels it.
        Message msg = Message.obtain();
        msg.what = WHAT;
        msg.obj = event;
        mHandler.sendMessageDelayed(msg, DELAY);
    }

    public void disReport(RecyclerView.ViewHolder holder) {
        if (holder instanceof ViewPropertyHolder) {
            Object tag = holder.itemView.getTag(R.id.view_property);
            if (tag != null && tag instanceof Event) {
                Event event = (Event) tag;
                disReport(event);
            }
        }
    }

    private void disReport(Object token) {
        if (mHandler == null) return;
        mHandler.removeCallbacksAndMessages(token);
    }

    public void destroy() {
        if (mHandler == null) return;
        // A null token removes every pending message and callback on this handler, so no queued
        // event fires after destroy.
        mHandler.removeCallbacksAndMessages(null);
    }
}
