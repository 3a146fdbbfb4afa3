/*
 * Lists the Cp entries the user follows, starting from a list passed in by the caller, and keeps
 * it in step with follow and unfollow events. start serializes the list into the intent, and
 * onCreate builds a RecyclerView over mCpList and then copies the extra into it. receive adds or
 * removes entries on each FollowEvent and calls updateView. updateView refreshes the adapter or,
 * once the list is empty, posts a FollowFragmentEvent and closes this screen.
 */
package com.draralio.tech.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.draralio.tech.app.R;
import com.draralio.tech.app.adapter.MultiAdapter;
import com.draralio.tech.app.adapter.viewholder.MyFollowCpViewHolder;
import com.draralio.tech.app.eventbus.FollowEvent;
import com.draralio.tech.app.eventbus.FollowFragmentEvent;
import com.draralio.tech.app.widget.LoadingView;
import com.draralio.tech.provider.net.entity.CpListEntity;
import com.draralio.tech.provider.net.entity.Page;
import com.draralio.tech.provider.net.report.ReportUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我的关注cp列表
 */
public class MyFollowCpActivity extends BaseActivity implements View.OnClickListener, MultiAdapter.OnItemClickListener {
    public static final String DATA = "cp_list";
    private View mLayoutBack;
    private MultiAdapter mRecyclerAdapter;
    private List<CpListEntity.Cp> mCpList;

    public static void start(Context context, List<CpListEntity.Cp> cpList) {
        Intent intent = new Intent(context, MyFollowCpActivity.class);
        // The cast requires the caller's list to be Serializable, such as an ArrayList.
        intent.putExtra(DATA, (Serializable) cpList);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_follow_cp);
        initViews();
        initListeners();
        initData();
    }

    private void initViews() {
        LoadingView loadingView = findViewById(R.id.loading_view);
        mLayoutBack = findViewById(R.id.icon_layout);
        TextView topTitle = findViewById(R.id.title);
        topTitle.setText(R.string.my_follow);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mCpList = new ArrayList<>();
        mRecyclerAdapter = new MultiAdapter();
        MyFollowCpViewHolder holder = new MyFollowCpViewHolder();
        mRecyclerAdapter.register(holder);
        // mCpList is handed to the adapter before it is filled. updateView notifies the adapter
        // after each later change.
        mRecyclerAdapter.set(mCpList);
        recyclerView.setAdapter(mRecyclerAdapter);
    }

    private void initListeners() {
        mRecyclerAdapter.setOnItemClickListener(this);
        mLayoutBack.setOnClickListener(this);
        findViewById(R.id.option).setOnClickListener(this);
    }

    private void initData() {
        mCpList.clear();
        List<CpListEntity.Cp> cpList = (List<CpListEntity.Cp>) getIntent().getSerializableExtra(DATA);
        // The extra is copied into mCpList, so later events change only the list this screen owns.
        mCpList.addAll(cpList);
        // An empty list passed in ends the screen at once through updateView.
        updateView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.option:
                ReportUtil.instance().reportAction("more_cp_click", Page.FOLLOW_PAGE.getName(), "", "", "");
                startRecommendCp();
                break;
            case R.id.icon_layout:
                finish();
                break;

        }
    }

    private void startRecommendCp() {
        RecommendCpActivity.start(this);
    }

    @Override
    public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
        // Guards against a click arriving after the list has emptied.
        if (null != mCpList && mCpList.size() > 0) {
            CpDetailActivity.start(this, mCpList.get(position));
        }
    }

    @Override
    protected boolean userEventBus() {
        // Returns true. receive is an EventBus subscriber and takes FollowEvents on the main
        // thread.
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receive(FollowEvent event) {
        if (event == null){
            return;
        }
        if (event.isFollow) {
            // contains and remove go by Cp.equals, so a follow for an entry already listed is
            // ignored and events never add duplicates.
            if (!mCpList.contains(event.cp)) {//未包含
                mCpList.add(event.cp);
                updateView();
            }
        } else {
            if (mCpList.contains(event.cp)) {//已包含
                mCpList.remove(event.cp);
                updateView();
            }
        }
    }

    private void updateView() {
        if (null == mCpList || mCpList.isEmpty()) {
            //关注为0时
            showRecommendCpFragment();
            // With no follows left, this screen closes after posting the event, so another screen
            // can show recommendations.
            finish();
        } else {
            mRecyclerAdapter.notifyDataSetChanged();
        }
    }

    private void showRecommendCpFragment() {
        FollowFragmentEvent event = new FollowFragmentEvent();
        event.setFragment("RecommendCpFragment");
        // The fragment is named by a plain string carried in the event.
        EventBus.getDefault().post(event);
    }
}
