/*
 * Helpers the Robolectric tests share to build the app state they need, point the app at a local
 * API stub, lay out an activity and wait for slow results. The shown tests call app before server,
 * since server stores the stub's address through the Preference singleton that app initialises.
 */
package com.draralio.tech;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.draralio.tech.app.App;
import com.draralio.tech.app.AppInit;
import com.draralio.tech.common.util.FSDevice;
import com.draralio.tech.common.util.Preference;
import com.draralio.tech.provider.net.report.ReportUtil;
import com.draralio.tech.provider.preference.PreferenceItem;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import apistub.ApiServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sets up what App.onCreate does before the signing check, the API stand-in, and waiting: await
 * advances the main looper's clock as real time passes, so delayed posts run too.
 */
public final class TestSupport {

    /**
     * Creates App directly instead of through Robolectric's lifecycle, so attachBaseContext, which
     * is protected, is reached by reflection to give it the Robolectric application as base
     * context.
     */
    public static App app(boolean agreed) {
        App app = new App();
        ReflectionHelpers.callInstanceMethod(app, "attachBaseContext",
                ReflectionHelpers.ClassParameter.from(Context.class, RuntimeEnvironment.getApplication()));
        // Code that reaches App through its static instance then sees this object.
        App.mInstance = app;
        Preference.instance().init(app);
        // Consent is written both to the stored preference and to App's in-memory flag, so code
        // reading either one agrees.
        Preference.instance().putBoolean(PreferenceItem.PRIVACY_IS_AGREE, agreed);
        App.setPrivacyAgree(agreed);
        FSDevice.setSensitiveEnable(agreed);
        ReportUtil.instance().init(app);
        // Without consent this post-agreement setup is skipped, which tests such as
        // InitServiceTest make up for by initialising what they need themselves.
        if (agreed) {
            new AppInit(app).initAfterPrivacyAgree();
        }
        return app;
    }

    public static ApiServer server(String json) throws Exception {
        File data = File.createTempFile("api", ".json");
        Files.write(data.toPath(), json.getBytes("UTF-8"));
        ApiServer server = ApiServer.start(0, data);
        Preference.instance().putString(PreferenceItem.PREF_SERVER_IP, "127.0.0.1:" + server.port());
        return server;
    }

    /** Lays the activity's window out at 480x800 so lists bind their rows. */
    public static void layout(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
    }

    /**
     * The condition is checked before any waiting, so one already true returns at once; otherwise
     * the test fails once more than 10000 ms of wall-clock time have passed.
     */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not met in 10 s");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Rethrown unchecked so callers and their lambdas need no throws clause.
                throw new RuntimeException(e);
            }
        }
    }
}
