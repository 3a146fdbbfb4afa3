package com.draralio.tech.provider.net.entity.channel;

/**
 * 频道: a stable channel keeps its place, a selected one is among the user's channels.
 */
public class Channel {
    private boolean stable;
    private boolean selected;

    public boolean isStable() {
        return stable;
    }

    public void setStable(boolean stable) {
        this.stable = stable;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
