/*
 * Lists the recommended creators and lets each be followed or unfollowed in place. The adapter
 * holds mCpList itself, so the server's reply is appended to that list and then announced. Follow
 * state on this screen lives only in mFollowed, and each successful toggle through
 * CpDetailActivity.follow updates that set and rebinds every row.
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
import com.draralio.tech.provider.net.entity.CpListEntity;
import com.draralio.tech.provider.net.rest.UserRest;
import com.draralio.tech.provider.net.subscriber.NSubscriber;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 推荐cp: creators the server recommends, each with a follow button.
 */
public class RecommendCpActivity extends BaseActivity {
    /**
     * The adapter shows this list itself, so adding to it and then notifying is how rows appear.
     */
    private final List<CpListEntity.Cp> mCpList = new ArrayList<>();
    /**
     * Creators followed from this screen, matched by Cp's equals and hashCode; the set is empty at
     * start, so every row first reads 关注.
     */
    private final Set<CpListEntity.Cp> mFollowed = new HashSet<>();
    private final MultiAdapter mAdapter = new MultiAdapter();

    public static void start(Context context) {
        context.startActivity(new Intent(context, RecommendCpActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_cp);
        ((TextView) findViewById(R.id.title)).setText("推荐关注");
        findViewById(R.id.icon_layout).setOnClickListener(v -> finish());
        mAdapter.register(new MyFollowCpViewHolder() {
            @Override
            protected void onBindViewHolder(RecyclerView.ViewHolder holder, CpListEntity.Cp cp) {
                super.onBindViewHolder(holder, cp);
                TextView follow = ((Holder) holder).follow;
                // isFollow is fixed at bind time, and the notifyDataSetChanged after each toggle
                // rebinds the row, so the next tap sends the opposite request.
                boolean isFollow = mFollowed.contains(cp);
                follow.setVisibility(View.VISIBLE);
                follow.setText(isFollow ? "已关注" : "关注");
                follow.setOnClickListener(v -> CpDetailActivity.follow(RecommendCpActivity.this, cp, !isFollow, () -> {
                    // Toggles membership: remove returns false when cp was absent, and cp is then
                    // added.
                    if (!mFollowed.remove(cp)) {
                        mFollowed.add(cp);
                    }
                    mAdapter.notifyDataSetChanged();
                }));
            }
        });
        // Given to the adapter before any data arrives, so the screen shows no rows until the
        // request succeeds.
        mAdapter.set(mCpList);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(mAdapter);
        UserRest.instance().getRecommendCpList(new NSubscriber<CpListEntity>(this) {
            @Override
            protected void onSuccess(CpListEntity entity) {
                mCpList.addAll(entity.getData());
                mAdapter.notifyDataSetChanged();
            }
        });
    }
}
