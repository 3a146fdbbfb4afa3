/*
 * Tests the collection screen against an API stub serving three videos and no cps. setUp starts
 * the activity and waits until the list shows three rows, and tearDown ends the activity before
 * stopping the stub. The stub's reports are read only while holding its monitor, and its videos
 * list shows which deletions reached it.
 */
package com.draralio.tech.app.activity;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.draralio.tech.TestSupport;
import com.draralio.tech.app.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import apistub.ApiServer;

import static com.draralio.tech.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyCollectionActivityTest {
    private ApiServer server;
    private ActivityController<MyCollectionActivity> controller;
    private MyCollectionActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.app(true);
        server = TestSupport.server("{\"videos\":[{\"id\":\"v1\",\"title\":\"a\"},{\"id\":\"v2\",\"title\":\"b\"},"
                + "{\"id\":\"v3\",\"title\":\"c\"}],\"cps\":[]}");
        controller = Robolectric.buildActivity(MyCollectionActivity.class).setup();
        activity = controller.get();
        // One row per served video; list() lays the window out again on each poll, so rows bound
        // after the data arrives are counted.
        await(() -> list() != null && list().getChildCount() == 3);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        server.stop();
    }

    /** Lays the screen out at a fixed size so the pager and list bind their rows. */
    private RecyclerView list() {
        // Calling this before every lookup keeps the row count current after data or edits change
        // the list.
        TestSupport.layout(activity);
        return activity.findViewById(R.id.recyclerView);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    @Test
    public void selectAllAndDeleteEmptiesList() {
        await(() -> {
            // Reads reports under the server's lock, as every read of them in this class does.
            synchronized (server) {
                // Waits until the stub holds a video_show report for v1 before editing the list.
                return server.reports.stream().anyMatch(r -> "video_show".equals(r.get("event"))
                        && "v1".equals(r.get("videoid")));
            }
        });
        // Option, select all, then delete all must empty the list on screen and in the stub, after
        // which the option button and delete bar are gone.
        click(R.id.option);
        click(R.id.tv_select_all);
        click(R.id.tv_delete_all);
        await(() -> list().getChildCount() == 0);
        assertEquals(0, server.videos.size());
        assertEquals(View.GONE, activity.findViewById(R.id.option).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_delete_all).getVisibility());
    }

    @Test
    public void rowsLeftWithinASecondAreNotReported() throws Exception {
        RecyclerView list = list();
        // Rows stay attached for only 100 ms of looper time before each is detached by hand.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        for (int i = 0; i < list.getChildCount(); i++) {
            list.getAdapter().onViewDetachedFromWindow(list.getChildViewHolder(list.getChildAt(i)));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Real time for any report request sent from another thread to reach the stub before
        // checking that none came.
        Thread.sleep(500);
        synchronized (server) {
            assertTrue(server.reports.stream().noneMatch(r -> "video_show".equals(r.get("event"))));
        }
    }

    @Test
    public void recreatedScreenEditsTheShownList() {
        // recreate destroys and rebuilds the activity, so the field is refreshed and the edits
        // below must act on the new screen's list.
        controller.recreate();
        activity = controller.get();
        await(() -> list().getChildCount() == 3);
        click(R.id.option);
        click(R.id.tv_select_all);
        click(R.id.tv_delete_all);
        await(() -> list().getChildCount() == 0);
        assertEquals(0, server.videos.size());
    }

    @Test
    public void deleteOneSelectedLeavesTwo() {
        click(R.id.option);
        // Only the second row (v2) is checked, so v1 and v3 remain and the option button stays
        // visible.
        list().getChildAt(1).findViewById(R.id.iv_check).performClick();
        click(R.id.tv_delete_all);
        await(() -> list().getChildCount() == 2);
        assertEquals(2, server.videos.size());
        assertEquals("v3", server.videos.get(1).get("id"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.option).getVisibility());
    }
}
