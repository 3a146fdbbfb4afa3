/*
 * Robolectric tests for the followed-creators screen. The screen is started through
 * MyFollowCpActivity.start with two creators, then driven by FollowEvents posted on the default
 * EventBus and by clicks. The test subscribes to FollowFragmentEvent itself, so it can see which
 * fragment the screen asks for. A repeated follow must add one row only, and unfollowing every
 * creator must finish the screen and ask for RecommendCpFragment. A row click must open that
 * creator's detail screen, where unfollowing against a stub server removes the row here.
 */
package com.draralio.tech.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.draralio.tech.TestSupport;
import com.draralio.tech.app.R;
import com.draralio.tech.app.eventbus.FollowEvent;
import com.draralio.tech.app.eventbus.FollowFragmentEvent;
import com.draralio.tech.provider.net.entity.CpListEntity;

import apistub.ApiServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyFollowCpActivityTest {
    private ActivityController<MyFollowCpActivity> controller;
    private MyFollowCpActivity activity;
    /**
     * Stays null until the screen posts a FollowFragmentEvent; the unfollow test relies on it
     * still being null after the first of two unfollows.
     */
    private FollowFragmentEvent fragmentEvent;

    /**
     * Builds a creator named "cp" plus its id with an empty avatar; the row-click test compares a
     * fresh cp("2") with the extra the screen sends.
     */
    private static CpListEntity.Cp cp(String id) {
        CpListEntity.Cp cp = new CpListEntity.Cp();
        cp.setId(id);
        cp.setName("cp" + id);
        cp.setAvatar("");
        return cp;
    }

    @Before
    public void setUp() {
        TestSupport.app(true);
        // The start intent is taken from a plain host activity, so the screen under test is built
        // from exactly what start() sends.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MyFollowCpActivity.start(host, new ArrayList<>(Arrays.asList(cp("1"), cp("2"))));
        controller = Robolectric.buildActivity(MyFollowCpActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        activity = controller.get();
        // Registered so that onFragmentEvent records what the screen posts; tearDown unregisters
        // it before the screen's lifecycle is ended.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        controller.pause().stop().destroy();
    }

    @Subscribe
    public void onFragmentEvent(FollowFragmentEvent event) {
        fragmentEvent = event;
    }

    /**
     * RecyclerView.getChildCount counts only attached row views, so TestSupport.layout runs first
     * to have rows added by events counted.
     */
    private RecyclerView list() {
        TestSupport.layout(activity);
        return activity.findViewById(R.id.recyclerView);
    }

    private static void post(boolean isFollow, String id) {
        FollowEvent event = new FollowEvent();
        event.isFollow = isFollow;
        event.cp = cp(id);
        EventBus.getDefault().post(event);
    }

    @Test
    public void followEventAddsRowOnce() {
        assertEquals(2, list().getChildCount());
        // The same creator is followed twice; 2 rows plus 1 new creator must give 3, not 4.
        post(true, "3");
        post(true, "3");
        assertEquals(3, list().getChildCount());
    }

    @Test
    public void unfollowingAllClosesAndAsksForRecommendations() {
        // After one of two unfollows the screen must stay open and must not yet ask for a
        // fragment.
        post(false, "1");
        assertTrue(!activity.isFinishing() && fragmentEvent == null);
        post(false, "2");
        assertTrue(activity.isFinishing());
        assertEquals("RecommendCpFragment", fragmentEvent.getFragment());
    }

    @Test
    public void rowClickOpensThatCreator() throws Exception {
        // Index 1 is the second row, creator "2", so the started intent must carry cp("2") under
        // CpDetailActivity.DATA.
        list().getChildAt(1).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CpDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(cp("2"), next.getSerializableExtra(CpDetailActivity.DATA));

        // The stub server holds creator 2 as followed; clicking tv_follow on the detail screen
        // must set it to unfollowed there and remove the row here, leaving 1.
        ApiServer server = TestSupport.server("{\"cps\":[{\"id\":\"2\",\"name\":\"cp2\",\"avatar\":\"\",\"followed\":true}]}");
        CpDetailActivity detail = Robolectric.buildActivity(CpDetailActivity.class, next).setup().get();
        detail.findViewById(R.id.tv_follow).performClick();
        // The unfollow goes through the network, so the row count is polled rather than read once.
        TestSupport.await(() -> list().getChildCount() == 1);
        assertEquals(false, server.cps.get(0).get("followed"));
        server.stop();

        // The option button must open RecommendCpActivity.
        activity.findViewById(R.id.option).performClick();
        assertEquals(RecommendCpActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
