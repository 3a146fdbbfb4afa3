package com.draralio.tech.app.adapter.viewholder;

/**
 * A row that shows a video: its id and the page it is shown on, for show reports.
 */
public interface ViewPropertyHolder {
    String getId();

    String getPage();
}
