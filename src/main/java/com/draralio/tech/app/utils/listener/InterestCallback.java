/*
 * Calls from the two interest-step fragments to their host activity, which each fragment picks up
 * in onAttach.
 */
package com.draralio.tech.app.utils.listener;

/**
 * 兴趣选择页的 fragment 通知其 activity
 */
public interface InterestCallback {
    void onGenderCancel();

    /**
     * Age comes before gender in this call.
     */
    void onTagFragment(String age, String gender, int from);

    void onTagCancel();

    void onTagFinish();

    void onBack();
}
