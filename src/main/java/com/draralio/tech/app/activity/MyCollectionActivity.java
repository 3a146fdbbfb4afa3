/*
 * Shows the user's collected videos in a single-page pager and drives an edit mode for selecting
 * and deleting them. initData attaches a MyCollectionFragment to the pager and subscribes to its
 * clear callback. The title option toggles edit mode and the bottom bar selects all or deletes;
 * each action reaches the fragment only when page 0 is current. onDataCleared lets the fragment
 * hide the edit controls once its list empties, and the pager listener slides the tab highlight
 * and refreshes the option's visibility. mIsEditMode and isAllSelected are kept here and mirrored
 * into the fragment.
 */
package com.draralio.tech.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draralio.tech.app.R;
import com.draralio.tech.app.fragment.MyCollectionFragment;
import com.draralio.tech.app.utils.listener.OnCollectionDataClearListener;
import com.draralio.tech.app.widget.NoScrollViewPager;
import com.draralio.tech.common.util.FSScreen;
import com.draralio.tech.provider.net.entity.Page;
import com.draralio.tech.provider.net.report.ReportUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏
 */
public class MyCollectionActivity extends BaseActivity implements View.OnClickListener, OnCollectionDataClearListener {
    private NoScrollViewPager mViewPager;
    private ImageView mTabBg;
    private TextView mTvVideo;
    /**
     * Holds the only page's fragment; every edit and selection call on this screen ends up here.
     */
    private MyCollectionFragment myCollectionFragment;
    private List<Fragment> fragmentList;
    private TextView mTvEditMode;

    /**
     * Toggled by the title option, which passes its inverse on each click.
     */
    private boolean mIsEditMode = false;
    private TextView mTvSelectAll;
    private ImageView mIvSelect;
    private TextView mTvDeleteAll;
    /**
     * Flipped by the select icon and its label, and reset to false whenever edit mode ends.
     */
    private boolean isAllSelected = false;
    private LinearLayout mLayoutDeleteAll;

    public static void start(Context context) {
        context.startActivity(new Intent(context, MyCollectionActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_collection);
        initView();
        initListener();
        initData();
    }

    private void initView() {
        TextView topTitle = findViewById(R.id.title);
        topTitle.setText("我的收藏");
        mTvEditMode = findViewById(R.id.option);
        mTvEditMode.setText("编辑");
        mTabBg = findViewById(R.id.iv_tab_bg);
        mTvVideo = findViewById(R.id.tv_collection_video);
        mViewPager = findViewById(R.id.viewpager);
        mLayoutDeleteAll = findViewById(R.id.ll_delete_all);
        mIvSelect = findViewById(R.id.iv_select);
        mTvSelectAll = findViewById(R.id.tv_select_all);
        mTvDeleteAll = findViewById(R.id.tv_delete_all);
    }

    private void initListener() {
        findViewById(R.id.icon_layout).setOnClickListener(this);
        mIvSelect.setOnClickListener(this);
        mTvSelectAll.setOnClickListener(this);
        mTvEditMode.setOnClickListener(this);
        mTvVideo.setOnClickListener(this);
        mTvDeleteAll.setOnClickListener(this);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Feeds the live scroll fraction, so the highlight follows the finger instead of
                // jumping on selection.
                scrollTab(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    // The page 0 label is white while selected and grey otherwise.
                    mTvVideo.setTextColor(0xffffffff);
                } else {
                    mTvVideo.setTextColor(0xff999999);
                }
                if (position == 0) {
                    // The edit option is hidden when the collection is null or empty, since there
                    // is nothing to edit.
                    if (myCollectionFragment.getList() == null || myCollectionFragment.getList().size() == 0) {
                        mTvEditMode.setVisibility(View.GONE);
                    } else {
                        mTvEditMode.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void initData() {
        if (fragmentList == null) {
            fragmentList = new ArrayList<>();
        }
        // After a recreation the pager shows the fragment restored by the fragment manager, so
        // that instance is the one kept; a new one is made only on a fresh start.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MyCollectionFragment) {
                myCollectionFragment = (MyCollectionFragment) fragment;
            }
        }
        if (myCollectionFragment == null) {
            myCollectionFragment = new MyCollectionFragment();
        }
        myCollectionFragment.setOnCollectionDataClearListener(this);
        // Appended rather than replaced, and the adapter's count is this list's size.
        fragmentList.add(myCollectionFragment);
        CollectionAdapter adapter = new CollectionAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(adapter);
    }

    private void scrollTab(int position, float positionOffset) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mTabBg.getLayoutParams();
        // Each page shifts the highlight by 75dp. For example, position 0 with offset 0.5 gives a
        // margin of dip2px(75) times 0.5, which is half a tab to the right.
        layoutParams.leftMargin = (int) (FSScreen.dip2px(75) * (position + positionOffset));
        mTabBg.setLayoutParams(layoutParams);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.icon_layout:
                finish();
                break;

            case R.id.tv_delete_all:
                if (mViewPager.getCurrentItem() == 0) {
                    // The fragment deletes its own selected items, and its onDataCleared callback
                    // then updates this screen's controls.
                    myCollectionFragment.deleteSelected();
                }
                break;

            case R.id.iv_select:
            case R.id.tv_select_all:
                setAllSelected(!isAllSelected);
                break;

            case R.id.tv_collection_video:
                //视频
                setEditMode(false);
                mViewPager.setCurrentItem(0);
                ReportUtil.instance().reportAction(ReportUtil.MineAction.MY_COLLECTION.getName(), Page.COLLECTION_PAGE.getName(), "", "", "");
                break;

            case R.id.option:
                //编辑
                setEditMode(!mIsEditMode);
                break;
        }
    }

    /**
     * Updates the icon and the flag on any page, but only page 0's fragment receives the
     * selection.
     */
    private void setAllSelected(boolean isSelect) {
        isAllSelected = isSelect;
        if (isSelect) {
            mIvSelect.setBackgroundResource(R.drawable.icon_collect_selected);
        } else {
            mIvSelect.setBackgroundResource(R.drawable.icon_collect_unselected);
        }
        if (mViewPager.getCurrentItem() == 0) {
            myCollectionFragment.setAllSelected(isSelect);
        }
    }

    public void setEditMode(boolean isEditMode) {
        mIsEditMode = isEditMode;
        if (isEditMode) {
            //进入编辑模式
            mTvEditMode.setText("取消");
            mLayoutDeleteAll.setVisibility(View.VISIBLE);
        } else {
            //退出编辑模式
            mTvEditMode.setText("编辑");
            mLayoutDeleteAll.setVisibility(View.GONE);
            // isEditMode is false here, so this clears select-all and keeps the icon and fragment
            // from staying selected into the next edit session.
            setAllSelected(isEditMode);
        }
        if (mViewPager.getCurrentItem() == 0) {
            //视频收藏
            myCollectionFragment.setEditMode(isEditMode);
        }
    }

    @Override
    public void onDataCleared(boolean isCleared) {
        if (isCleared) {
            mTvEditMode.setVisibility(View.GONE);
            mLayoutDeleteAll.setVisibility(View.GONE);
        } else {
            mTvEditMode.setVisibility(View.VISIBLE);
        }
    }

    /**
     * FragmentStatePagerAdapter keeps only saved state for pages that are off screen. getItem
     * hands out the instances held in fragmentList.
     */
    public class CollectionAdapter extends FragmentStatePagerAdapter {

        public CollectionAdapter(FragmentManager fm) {

            super(fm);
        }


        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }


        @Override
        public int getCount() {
            return fragmentList.size();
        }


    }


}
