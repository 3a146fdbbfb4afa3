/*
 * Shows one creator passed in through the intent and lets the user follow or unfollow them. The
 * static follow is the request path that other screens also call: it sends the change to the
 * server and, only on success, runs the caller's callback and then posts a FollowEvent. This
 * screen keeps the current state in mIsFollow and changes it only through setFollow, which also
 * updates the button label.
 */
package com.draralio.tech.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.draralio.tech.app.R;
import com.draralio.tech.app.eventbus.FollowEvent;
import com.draralio.tech.common.image.ImageLoader;
import com.draralio.tech.provider.net.entity.BaseEntity;
import com.draralio.tech.provider.net.entity.CpListEntity;
import com.draralio.tech.provider.net.rest.UserRest;
import com.draralio.tech.provider.net.subscriber.NSubscriber;

import org.greenrobot.eventbus.EventBus;

/**
 * 创作者详情: a creator from the followed list, with a follow/unfollow button.
 */
public class CpDetailActivity extends BaseActivity {
    /**
     * Intent extra key: start stores the Cp under it, and onCreate reads it back as Serializable.
     */
    public static final String DATA = "cp";
    private CpListEntity.Cp mCp;
    private TextView mTvFollow;
    private boolean mIsFollow;

    public static void start(Context context, CpListEntity.Cp cp) {
        context.startActivity(new Intent(context, CpDetailActivity.class).putExtra(DATA, cp));
    }

    /**
     * Follows or unfollows cp on the server; on success runs done, then posts FollowEvent.
     */
    static void follow(Context context, CpListEntity.Cp cp, boolean follow, Runnable done) {
        // done and the event run only from onSuccess, so a failed request leaves the caller's own
        // state as it was.
        UserRest.instance().followCp(cp.getId(), follow, new NSubscriber<BaseEntity>(context) {
            @Override
            protected void onSuccess(BaseEntity entity) {
                // done runs before the post, so the caller's view is updated before EventBus
                // subscribers hear of the change.
                done.run();
                FollowEvent event = new FollowEvent();
                event.isFollow = follow;
                event.cp = cp;
                EventBus.getDefault().post(event);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cp_detail);
        mCp = (CpListEntity.Cp) getIntent().getSerializableExtra(DATA);
        ((TextView) findViewById(R.id.title)).setText(mCp.getName());
        ((TextView) findViewById(R.id.tv_name)).setText(mCp.getName());
        ImageLoader.loadCpRound(findViewById(R.id.iv_avatar), mCp.getAvatar());
        findViewById(R.id.icon_layout).setOnClickListener(v -> finish());
        mTvFollow = findViewById(R.id.tv_follow);
        mTvFollow.setVisibility(View.VISIBLE);
        // The label changes only after the server call succeeds. With mIsFollow true, a tap sends
        // unfollow, and then setFollow(false) shows 关注.
        mTvFollow.setOnClickListener(v -> follow(this, mCp, !mIsFollow, () -> setFollow(!mIsFollow)));
        // Starts as followed, because this screen opens for creators taken from the followed list.
        setFollow(true);
    }

    private void setFollow(boolean isFollow) {
        mIsFollow = isFollow;
        mTvFollow.setText(isFollow ? "已关注" : "关注");
    }
}
