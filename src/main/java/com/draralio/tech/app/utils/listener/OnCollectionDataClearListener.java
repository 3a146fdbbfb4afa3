package com.draralio.tech.app.utils.listener;

/**
 * Told whether the collection list is empty after it loads or changes.
 */
public interface OnCollectionDataClearListener {
    void onDataCleared(boolean isCleared);
}
