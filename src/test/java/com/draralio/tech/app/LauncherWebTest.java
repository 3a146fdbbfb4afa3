/*
 * Drives the launcher's privacy dialog and the in-app web screen under Robolectric: what consent
 * the dialog stores, what WebActivity loads, and how its WebView clients treat errors, back
 * navigation, outside links, alerts and page permission requests, plus the follow entry that calls
 * the API stub. Each test first builds App through TestSupport.app with or without consent.
 * MainActivity controllers are collected in mains so tearDown can take every one through the rest
 * of its lifecycle.
 */
package com.draralio.tech.app;

import android.app.Dialog;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.draralio.tech.TestSupport;
import com.draralio.tech.app.activity.MainActivity;
import com.draralio.tech.app.activity.MyFollowCpActivity;
import com.draralio.tech.app.activity.RecommendCpActivity;
import com.draralio.tech.app.activity.WebActivity;
import com.draralio.tech.app.eventbus.FollowFragmentEvent;
import com.draralio.tech.app.fragment.WebFragment;
import com.draralio.tech.app.widget.JsBridge;
import com.draralio.tech.app.widget.LoadingView;
import com.draralio.tech.common.util.Preference;
import com.draralio.tech.provider.preference.PreferenceItem;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import apistub.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LauncherWebTest {

    /**
     * Holds every MainActivity built here, including the second launch in the disagree test, so
     * none outlives its test.
     */
    private final List<ActivityController<MainActivity>> mains = new ArrayList<>();

    @After
    public void tearDown() {
        for (ActivityController<MainActivity> main : mains) {
            // Ends each activity in Android's order after setup left it resumed.
            main.pause().stop().destroy();
        }
    }

    /**
     * setup runs create, start, resume and visible; without consent the dialog shown last is
     * expected to be the privacy dialog, and it must be on screen.
     */
    private Dialog launch() {
        mains.add(Robolectric.buildActivity(MainActivity.class).setup());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void agreeStoresConsentAndDismisses() {
        TestSupport.app(false);
        Dialog dialog = launch();
        // Agreeing must set both the stored preference and App's flag and close the dialog.
        dialog.findViewById(R.id.text_agree).performClick();
        assertTrue(Preference.instance().getBoolean(PreferenceItem.PRIVACY_IS_AGREE));
        assertTrue(App.isPrivacyAgree());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void twoDisagreesDismissAndNextLaunchShowsGuestForm() {
        TestSupport.app(false);
        Dialog dialog = launch();
        // The first disagree leaves the dialog open; only the second closes it.
        dialog.findViewById(R.id.text_degree).performClick();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.text_degree).performClick();
        assertFalse(dialog.isShowing());
        // Runs posts queued by the dismissal before checking that consent is still unset.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Preference.instance().getBoolean(PreferenceItem.PRIVACY_IS_AGREE));
        // A second launch in the same process shows the dialog again, and its title view must hold
        // the text asserted next.
        TextView title = launch().findViewById(R.id.text_privacy);
        assertEquals("温馨提示", title.getText().toString());
    }

    @Test
    public void policyLinkOpensWebPage() {
        TestSupport.app(false);
        // Invokes the first ClickableSpan of the content text directly rather than simulating a
        // touch at its position; it must start WebActivity.
        TextView content = launch().findViewById(R.id.text_content);
        ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class)[0].onClick(content);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void webWithConsentLoadsAppendedUrlRetriesAndGoesBack() {
        TestSupport.app(true);
        String url = "http://127.0.0.1/page?a=1";
        // TITLE sets the toolbar title until the page reports its own.
        Intent intent = new Intent().putExtra(WebFragment.URL, url).putExtra(WebFragment.TITLE, "隐私政策");
        ActivityController<WebActivity> controller = Robolectric.buildActivity(WebActivity.class, intent).setup();
        // The WebView belongs to the first fragment WebActivity adds.
        WebFragment fragment = (WebFragment) controller.get().getSupportFragmentManager().getFragments().get(0);
        ShadowWebView web = shadowOf(fragment.getWebView());
        TextView title = controller.get().findViewById(R.id.title);
        assertEquals("隐私政策", title.getText().toString());
        web.getWebChromeClient().onReceivedTitle(fragment.getWebView(), "活动规则");
        assertEquals("活动规则", title.getText().toString());
        String loaded = web.getLastLoadedUrl();
        // The URL loaded is the given one run through JsBridge.appendParameter; as it already has
        // a query (?a=1), the added parameters follow an &.
        assertEquals(JsBridge.appendParameter(url), loaded);
        assertTrue(loaded, loaded.startsWith(url + "&"));
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, fragment.getWebView().getSettings().getMixedContentMode());
        LoadingView loading = fragment.getmLoadingView();
        // An error followed by page finished for the same URL must leave the loading view and its
        // child at index 1 visible, so onPageFinished after an error does not hide them.
        web.getWebViewClient().onReceivedError(fragment.getWebView(), -2, "down", loaded);
        web.getWebViewClient().onPageFinished(fragment.getWebView(), loaded);
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals(View.VISIBLE, loading.getChildAt(1).getVisibility());
        // Clicking that child hides it again.
        loading.getChildAt(1).performClick();
        assertEquals(View.GONE, loading.getChildAt(1).getVisibility());
        // With history to return to, back press calls goBack and the activity does not finish.
        web.pushEntryToHistory("http://127.0.0.1/a");
        web.pushEntryToHistory("http://127.0.0.1/b");
        controller.get().onBackPressed();
        assertEquals(1, web.getGoBackInvocations());
        // One more entry so the icon_layout click also goes back, bringing the count to 2.
        web.pushEntryToHistory("http://127.0.0.1/c");
        controller.get().findViewById(R.id.icon_layout).performClick();
        assertEquals(2, web.getGoBackInvocations());
        assertFalse(controller.get().isFinishing());

        WebViewClient client = web.getWebViewClient();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // tel: links are taken over and started as an activity carrying the same data.
        assertTrue(client.shouldOverrideUrlLoading(fragment.getWebView(), "tel:10086"));
        assertEquals("tel:10086", app.getNextStartedActivity().getDataString());
        Intent deep = new Intent(Intent.ACTION_VIEW, Uri.parse("video://detail?id=1"));
        // A custom-scheme link is handed off only when the package manager resolves an activity
        // for it: false before resolver() is registered, true after.
        assertFalse(client.shouldOverrideUrlLoading(fragment.getWebView(), deep.getDataString()));
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(deep, resolver());
        assertTrue(client.shouldOverrideUrlLoading(fragment.getWebView(), deep.getDataString()));
        // Returning false leaves ordinary https links to load inside the WebView.
        assertFalse(client.shouldOverrideUrlLoading(fragment.getWebView(), "https://example.org/"));

        // A JS alert becomes an AlertDialog showing the page's message; null is passed as the
        // JsResult.
        web.getWebChromeClient().onJsAlert(fragment.getWebView(), loaded, "hello", null);
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("hello", shadowOf(alert).getMessage().toString());
    }

    @Test
    public void pagePermissionsWaitForTheUser() {
        TestSupport.app(true);
        Intent intent = new Intent().putExtra(WebFragment.URL, "http://127.0.0.1/page");
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        WebFragment fragment = (WebFragment) activity.getSupportFragmentManager().getFragments().get(0);
        WebChromeClient chrome = shadowOf(fragment.getWebView()).getWebChromeClient();
        List<String> calls = new ArrayList<>();
        // The fake request asks for a gyroscope resource and video capture; grant and deny record
        // what the chrome client decides.
        chrome.onPermissionRequest(new PermissionRequest() {
            public Uri getOrigin() {
                return Uri.parse("http://127.0.0.1/");
            }

            public String[] getResources() {
                return new String[]{"android.webkit.resource.SENSOR_GYROSCOPE", PermissionRequest.RESOURCE_VIDEO_CAPTURE};
            }

            public void grant(String[] resources) {
                calls.add("grant " + String.join(",", resources));
            }

            public void deny() {
                calls.add("deny");
            }
        });
        // Nothing is granted or denied before the user answers the dialog.
        assertTrue(calls.toString(), calls.isEmpty());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the positive button only video capture is granted; the gyroscope resource is left
        // out.
        shadowOf(Looper.getMainLooper()).idle();
        // A geolocation prompt for the same origin shows a second dialog, whose callback logs the
        // allow value.
        chrome.onGeolocationPermissionsShowPrompt("http://127.0.0.1/", (origin, allow, retain) -> calls.add("location " + allow));
        assertEquals(Arrays.asList("grant " + PermissionRequest.RESOURCE_VIDEO_CAPTURE), calls);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button reports allow false as the second recorded call.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("location false", calls.get(1));
    }

    /**
     * A minimal ResolveInfo naming an activity in another package, enough for the package manager
     * shadow to report the deep link as resolvable.
     */
    private static ResolveInfo resolver() {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "video.player";
        info.activityInfo.name = "video.player.Detail";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        return info;
    }

    @Test
    public void webWithoutConsentOpensPolicyInBrowser() {
        // Without consent the requested page is not loaded; a VIEW intent whose URL contains
        // privacy is started instead.
        TestSupport.app(false);
        Intent intent = new Intent().putExtra(WebFragment.URL, "http://127.0.0.1/page");
        Robolectric.buildActivity(WebActivity.class, intent).setup();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertTrue(next.getDataString().contains("privacy"));
    }

    @Test
    public void followEntryOpensListAndEmptiedListOpensRecommend() throws Exception {
        TestSupport.app(true);
        // The stub serves one followed cp, which must arrive as the one-item DATA list of
        // MyFollowCpActivity.
        ApiServer server = TestSupport.server("{\"cps\":[{\"id\":\"1\",\"name\":\"a\",\"avatar\":\"\",\"followed\":true}]}");
        try {
            mains.add(Robolectric.buildActivity(MainActivity.class).setup());
            mains.get(0).get().findViewById(R.id.entry_follow).performClick();
            ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
            Intent[] next = new Intent[1];
            // The start waits on the stub's reply, so the test polls; the array lets the lambda
            // keep the popped intent, since a lambda cannot assign to a local.
            TestSupport.await(() -> (next[0] = app.getNextStartedActivity()) != null);
            assertEquals(MyFollowCpActivity.class.getName(), next[0].getComponent().getClassName());
            assertEquals(1, ((List<?>) next[0].getSerializableExtra(MyFollowCpActivity.DATA)).size());
            FollowFragmentEvent event = new FollowFragmentEvent();
            event.setFragment("RecommendCpFragment");
            // The start is checked straight after post with no looper idle, so the subscriber must
            // open RecommendCpActivity during the post itself.
            EventBus.getDefault().post(event);
            assertEquals(RecommendCpActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
        } finally {
            // Stopped in finally so a failed assertion does not leave the stub running.
            server.stop();
        }
    }
}
