/*
 * Exercises several small UI helpers in isolation under Robolectric, driving each through its
 * public call and checking what results: fragments added to a FragmentManager, notifications the
 * NotificationManager shadow records, measured sizes, and calls seen by recording callbacks. Only
 * the notification test builds App, through TestSupport.app without consent; the rest need no app
 * state.
 */
package com.draralio.tech.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draralio.sdk.uibase.ui.tabindicator.navigator.IPagerNavigator;
import com.draralio.sdk.uibase.ui.tabindicator.navigator.helper.ViewPagerHelper;
import com.draralio.sdk.uibase.ui.widget.RatioImageView;
import com.draralio.tech.TestSupport;
import com.draralio.tech.app.activity.LoginActivity;
import com.draralio.tech.app.adapter.viewholder.ChannelViewHolder.InnerViewHolder;
import com.draralio.tech.app.utils.LoginUtil;
import com.draralio.tech.app.utils.NotificationUtil;
import com.draralio.tech.app.utils.listener.ItemDragHelperCallBack;
import com.draralio.tech.common.util.Preference;
import com.draralio.tech.provider.net.entity.channel.Channel;
import com.draralio.tech.provider.preference.PreferenceItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    @Test
    public void loginDialogShowsTextOnce() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        FragmentManager fm = login.getSupportFragmentManager();
        LoginUtil.getInstance().showLoginDialog(fm, LoginUtil.CLICK_TYPE_FOLLOW);
        // Commits the dialog's pending transaction so it is in the fragment list at once.
        fm.executePendingTransactions();
        // Exactly one fragment, the dialog tagged logindialog.
        assertEquals(1, fm.getFragments().size());
        DialogFragment dialog = (DialogFragment) fm.findFragmentByTag("logindialog");
        TextView tip = dialog.getView().findViewById(R.id.tv_login_tip);
        // For CLICK_TYPE_FOLLOW the tip shows the text of LoginUtil.DEFAULT.
        assertEquals(LoginUtil.DEFAULT.getText(), tip.getText().toString());
        // Cancelling the dialog must finish the host LoginActivity once the main looper runs.
        dialog.getDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(login.isFinishing());
    }

    @Test
    public void permissionBackOffAndNotification() {
        Context app = TestSupport.app(false);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications reported off, so checkPermissionAndOpen has a prompt to show.
        shadowOf(nm).setNotificationsEnabled(false);
        Preference.instance().putBoolean(PreferenceItem.PREF_IS_FIRST, false);
        FragmentManager fm = Robolectric.buildActivity(FragmentActivity.class).setup().get().getSupportFragmentManager();
        // first, at once, 6 and 8 days on
        long[] daysAgo = {-1, -1, 6, 8};
        // Fragment counts after each call: the first call adds the prompt, the immediate second
        // and the one 6 days later add nothing, and 8 days later adds a second, so the prompt
        // returns only after a gap of more than 6 days and at most 8.
        int[] shown = {1, 1, 1, 2};
        for (int i = 0; i < daysAgo.length; i++) {
            // -1 leaves the check time as the previous call stored it; a positive value backdates
            // it by that many days, e.g. 6 × 86400000 = 518400000 ms.
            if (daysAgo[i] > 0) Preference.instance().putLong(PreferenceItem.PREF_PERMISSION_CHECK_TIME,
                    System.currentTimeMillis() - daysAgo[i] * 86400000);
            NotificationUtil.checkPermissionAndOpen(app, fm);
            fm.executePendingTransactions();
            assertEquals(shown[i], fm.getFragments().size());
        }
        // Id 5 posts one notification; id 6 then posts a progress notification whose
        // EXTRA_PROGRESS holds the 45 given.
        NotificationUtil.show(app, 5, "t", "c", null);
        assertEquals(1, shadowOf(nm).size());
        NotificationUtil.showNotificationProgress(app, 6, "up", 45);
        assertEquals(45, shadowOf(nm).getNotification(6).extras.getInt(Notification.EXTRA_PROGRESS));
    }

    @Test
    public void ratioHeightFollowsWidth() {
        RatioImageView view = new RatioImageView(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().addAttribute(R.attr.ratio, "1.5").build());
        // Exact width 300 with ratio 1.5 gives height 300 / 1.5 = 200; the height spec 0 is
        // UNSPECIFIED, so the view chooses the height itself.
        view.measure(makeMeasureSpec(300, EXACTLY), 0);
        assertEquals(200, view.getMeasuredHeight());
    }

    @Test
    public void dragRefusedOntoStablePassedOntoSelected() {
        int[] moves = {0};
        // Counts every call of the move listener handed to the callback.
        ItemDragHelperCallBack callBack = new ItemDragHelperCallBack((from, to) -> moves[0]++);
        InnerViewHolder source = new InnerViewHolder(new View(RuntimeEnvironment.getApplication()));
        // The target reuses the source's view, since the test varies only the channels.
        InnerViewHolder target = new InnerViewHolder(source.itemView);
        source.channel = new Channel();
        target.channel = new Channel();
        target.channel.setSelected(true);
        target.channel.setStable(true);
        // A target that is selected and stable refuses the move without calling the listener; once
        // it is not stable the move goes through and the listener runs once.
        assertFalse(callBack.onMove(null, source, target));
        target.channel.setStable(false);
        assertTrue(callBack.onMove(null, source, target));
        assertEquals(1, moves[0]);
    }

    @Test
    public void pagerHelperHandsPagerAndPageChangesToNavigator() {
        ViewPager pager = new ViewPager(RuntimeEnvironment.getApplication());
        // Three pages make setCurrentItem(2) valid; no page views are checked, so isViewFromObject
        // can return false.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                return position;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return false;
            }
        });
        List<Object> calls = new ArrayList<>();
        // bind must hand the navigator the pager first, then forward page selections.
        ViewPagerHelper.bind(new IPagerNavigator() {
            public void setViewPager(ViewPager viewPager) {
                calls.add(viewPager);
            }

            public void onPageScrolled(int position, float offset, int offsetPixels) {
            }

            public void onPageSelected(int position) {
                calls.add(position);
            }

            public void onPageScrollStateChanged(int state) {
            }
        }, pager);
        // Selecting page 2 reaches the navigator as onPageSelected(2), after the setViewPager call
        // made by bind.
        pager.setCurrentItem(2);
        assertEquals(Arrays.asList(pager, 2), calls);
    }
}

