/*
 * Runs the interest picking flow of InterestTagActivity against the API stub: a gender and age
 * page, then a tags page, with the answers sent to the stub. start builds App with consent and a
 * stub serving {}, and tearDown stops that stub, so each test must call start first. The two tests
 * differ only in EXTRA_FROM: the start flow finishes and opens MainActivity directly, while the
 * personal flow opens MainActivity through an ARouter route and stays open.
 */
package com.draralio.tech.app.activity;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.utils.Consts;
import com.alibaba.android.arouter.utils.PackageUtils;
import com.draralio.tech.TestSupport;
import com.draralio.tech.app.R;
import com.draralio.tech.app.fragment.InterestGenderFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.HashSet;

import apistub.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InterestTagActivityTest {
    private ApiServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    private InterestTagActivity start(int from) throws Exception {
        TestSupport.app(true);
        server = TestSupport.server("{}");
        Intent intent = new Intent().putExtra(InterestTagActivity.EXTRA_FROM, from);
        return Robolectric.buildActivity(InterestTagActivity.class, intent).setup().get();
    }

    /**
     * Picks the second gender and third age options, then next; idling lets the switch to the tags
     * page run.
     */
    private static void pickGenderAge(InterestTagActivity a) {
        ((ViewGroup) a.findViewById(R.id.rg_gender)).getChildAt(1).performClick();
        ((ViewGroup) a.findViewById(R.id.rg_age)).getChildAt(2).performClick();
        a.findViewById(R.id.btn_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void finishTags(InterestTagActivity a) {
        ViewGroup tags = a.findViewById(R.id.ll_tags);
        tags.getChildAt(0).performClick();
        tags.getChildAt(3).performClick();
        a.findViewById(R.id.btn_finish).performClick();
    }

    @Test
    public void startFlowSubmitsChoiceAndOpensMain() throws Exception {
        InterestTagActivity a = start(InterestTagActivity.FROM_START);
        pickGenderAge(a);
        // Back from the tags page returns to the gender page instead of closing the activity.
        a.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof InterestGenderFragment);
        assertFalse(a.isFinishing());

        // Options at index 1 and 2 arrive at the stub as gender 女 and age 25-30岁, and tags at
        // index 0 and 3 as 影视 and 音乐.
        pickGenderAge(a);
        finishTags(a);
        // The answers go through the stub first, so the test waits for the finish.
        TestSupport.await(a::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals("女", server.interest.get("gender"));
        assertEquals("25-30岁", server.interest.get("age"));
        assertEquals(Arrays.asList("影视", "音乐"), server.interest.get("tags"));
    }

    @Test
    public void personalFlowOpensMainByRoute() throws Exception {
        InterestTagActivity a = start(InterestTagActivity.FROM_PERSONAL);
        // the route classes list ARouter keeps after its first dex scan on a device
        Application app = (Application) a.getApplicationContext();
        // Records the current app version so that ARouter's init reads the cached route set
        // written below instead of scanning dex.
        PackageUtils.isNewVersion(app);
        PackageUtils.updateVersion(app);
        String routes = Consts.ROUTE_ROOT_PAKCAGE + ".ARouter$$";
        app.getSharedPreferences(Consts.AROUTER_SP_CACHE_KEY, 0).edit().putStringSet(Consts.AROUTER_SP_KEY_MAP,
                new HashSet<>(Arrays.asList(routes + "Root$$app", routes + "Root$$arouterapi", routes + "Providers$$arouterapi"))).commit();
        // ARouter keeps its state in statics that an earlier test may have set up without routes
        ReflectionHelpers.setStaticField(ARouter.class, "hasInit", false);
        // With hasInit cleared, init runs again and loads routes from that cache.
        ARouter.init(app);
        pickGenderAge(a);
        finishTags(a);
        Intent[] next = new Intent[1];
        // The routed start happens later, so the test polls; the array lets the lambda keep the
        // popped intent.
        TestSupport.await(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        // The routed start carries PARAM_AUTO_REQUEST true, and unlike the start flow this
        // activity keeps running.
        assertTrue(next[0].getBooleanExtra(MainActivity.PARAM_AUTO_REQUEST, false));
        assertFalse(a.isFinishing());
    }
}
