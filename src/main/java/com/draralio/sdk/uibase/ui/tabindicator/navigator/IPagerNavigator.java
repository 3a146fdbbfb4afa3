/*
 * The ViewPager to follow is set first, and the navigator then receives the pager's scroll,
 * selection and scroll-state changes.
 */
package com.draralio.sdk.uibase.ui.tabindicator.navigator;

import android.support.v4.view.ViewPager;

/**
 * A tab indicator that follows a ViewPager.
 */
public interface IPagerNavigator {
    void setViewPager(ViewPager viewPager);

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);
}
