/*
 * Connects a pager navigator to a ViewPager. The navigator first gets the pager reference, then
 * receives every scroll, selection and scroll-state event the pager reports, passed through
 * unchanged.
 */
package com.draralio.sdk.uibase.ui.tabindicator.navigator.helper;

import android.support.v4.view.ViewPager;

import com.draralio.sdk.uibase.ui.tabindicator.navigator.IPagerNavigator;

public class ViewPagerHelper {

    public static void bind(final IPagerNavigator pagerNavigator, ViewPager viewPager) {
        // With either argument null nothing is bound and no listener is added.
        if (pagerNavigator == null || viewPager == null) {
            return;
        }
        pagerNavigator.setViewPager(viewPager);
        // The listener is added and never removed here, so binding the same pair twice delivers
        // each event to the navigator twice.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (pagerNavigator != null) {
                    pagerNavigator.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (pagerNavigator != null) {
                    pagerNavigator.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (pagerNavigator != null) {
                    pagerNavigator.onPageScrollStateChanged(state);
                }
            }
        });
    }
}
