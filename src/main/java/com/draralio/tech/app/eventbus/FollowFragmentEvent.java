package com.draralio.tech.app.eventbus;

/**
 * Asks the main screen to show the named fragment.
 */
public class FollowFragmentEvent {
    private String fragment;

    public String getFragment() {
        return fragment;
    }

    public void setFragment(String fragment) {
        this.fragment = fragment;
    }
}
