package com.draralio.tech;

import com.draralio.tech.app.App;
import com.draralio.tech.app.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Not a test (surefire runs it only when named with -Dtest=AppLaunch): starts the app in its host
 * the way Android does, App first, then the launcher. An unsigned build ends at App's signing
 * check, which exits the process.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class AppLaunch {
    @Test
    public void launch() {
        Robolectric.buildActivity(MainActivity.class).setup();
    }
}
