package com.draralio.tech.app.utils.listener;

/**
 * 频道拖动: called when a channel is dragged from one adapter position to another.
 */
public interface OnChannelListener {
    void onItemMove(int from, int to);
}
