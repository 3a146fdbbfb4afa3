/*
 * Callback type for FSNetMonitor, with NetAction as the immutable message telling whether the
 * network was available at that broadcast.
 */
package com.draralio.tech.common.net;

/**
 * Told by {@link FSNetMonitor} when connectivity changes.
 */
public interface FSNetObserver {
    void notify(NetAction action);

    class NetAction {
        private final boolean available;

        public NetAction(boolean available) {
            this.available = available;
        }

        public boolean isAvailable() {
            return available;
        }
    }
}
