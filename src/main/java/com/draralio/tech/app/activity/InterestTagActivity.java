/*
 * Hosts a two-step interest survey in one container: a gender fragment first, then a tag fragment.
 * The fragments call back through InterestCallback. onTagFragment swaps in the tag step on the
 * back stack, and the cancel and finish callbacks leave for the main screen. mFrom records where
 * the survey was opened from and decides whether leaving goes to MainActivity or simply closes
 * this screen. mPage tracks the visible step for the back-press report.
 */
package com.draralio.tech.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.draralio.tech.app.R;
import com.draralio.tech.app.fragment.InterestGenderFragment;
import com.draralio.tech.app.fragment.InterestTagFragment;
import com.draralio.tech.app.utils.WindowUtil;
import com.draralio.tech.app.utils.listener.InterestCallback;
import com.draralio.tech.provider.net.entity.Page;
import com.draralio.tech.provider.net.report.ReportUtil;

/**
 * 感兴趣标签页
 */
public class InterestTagActivity extends BaseActivity implements InterestCallback {

    public static final String EXTRA_FROM = "extra_from";
    public static final int FROM_START = 1;
    public static final int FROM_PERSONAL = 2;
    public static final int FROM_FEED = 3;

    public static final String EXTRA_GENDER = "extra_gender";
    public static final String EXTRA_AGE = "extra_age";
    public static final String EXTRA_TAG = "extra_tag";
    /**
     * Holds one of the FROM_ constants, and falls back to FROM_PERSONAL when the extra is absent.
     */
    private int mFrom;
    private String mPage = "";

    public static void start(Context context, int from) {
        Intent intent = new Intent(context, InterestTagActivity.class);
        intent.putExtra(EXTRA_FROM, from);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interest_tag);
        WindowUtil.disableSwipeBack(this);
        initViews();
    }

    private void initViews() {
        mFrom = getIntent().getIntExtra(EXTRA_FROM,FROM_PERSONAL);
        Fragment fragment = new InterestGenderFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_FROM,mFrom);
        fragment.setArguments(bundle);
        // Not added to the back stack, so the gender step sits at the bottom and back from it
        // falls through to the activity logic in onBackPressed.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .commit();
        mPage = Page.SELECT_GENDER_TAG_PAGE.getName();
    }

    private void startMainPage() {
        MainActivity.start(this);
        finish();
    }

    @Override
    public void onGenderCancel() {
        startMainPage();
    }

    @Override
    public void onTagFragment(String age, String gender, int from) {
        // Added to the back stack so that onBackPressed can pop back to the gender step.
        Fragment fragment =  InterestTagFragment.newInstance(age,gender,from);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .addToBackStack(null)
                .commit();
        mPage = Page.SELECT_INTEREST_TAGS_PAGE.getName();
    }

    @Override
    public void onTagCancel() {
        startMainPage();
    }

    @Override
    public void onTagFinish() {
        if (mFrom == FROM_PERSONAL) {
            // When opened from the personal screen, finishing routes to MainActivity with a
            // request flag and an empty channel id. This branch does not call finish on this
            // activity.
            ARouter.getInstance().build("/app/MainActivity")
                    .withBoolean("param_auto_request",true)
                    .withString("param_channel_id", "")
                    .navigation();
        } else {
            startMainPage();
        }
    }

    @Override
    public void onBack() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (fragment.isVisible()) {
                // A visible tag step is popped back to the gender step. Returning here skips the
                // report below.
                if (fragment instanceof InterestTagFragment) {
                    fragmentManager.popBackStack();
                    mPage = Page.SELECT_GENDER_TAG_PAGE.getName();
                    return;
                }
            }
        }
        // From the gender step, every mFrom other than FROM_PERSONAL goes on to the main screen,
        // while FROM_PERSONAL takes the default back handling.
        if (mFrom != FROM_PERSONAL) {
            startMainPage();
        } else {
            super.onBackPressed();
        }
        // Reports the back press with the page that was showing when it happened.
        if (!TextUtils.isEmpty(mPage)) {
            ReportUtil.instance().reportAction(ReportUtil.CommonAction.BACK_PRESS.getName(),mPage,null,null,null);
        }
    }
}
