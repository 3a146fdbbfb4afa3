/*
 * The home screen with four entries: settings, collection, followed creators and interest tags. It
 * reads two optional intent extras once. Until the privacy agreement is stored, it shows the
 * privacy dialog on each launch. The follow entry fetches the followed list first and opens either
 * the recommendations or that list, depending on whether the list is empty. By returning true from
 * userEventBus, it stays registered with EventBus from onCreate to onDestroy, so another screen
 * can ask it to open the recommendations by posting a FollowFragmentEvent.
 */
package com.draralio.tech.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.draralio.tech.app.PrivacyDialog;
import com.draralio.tech.app.R;
import com.draralio.tech.app.eventbus.FollowFragmentEvent;
import com.draralio.tech.common.util.Preference;
import com.draralio.tech.provider.net.entity.CpListEntity;
import com.draralio.tech.provider.net.rest.UserRest;
import com.draralio.tech.provider.net.subscriber.NSubscriber;
import com.draralio.tech.provider.preference.PreferenceItem;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

/**
 * 首页: 未同意隐私政策时弹出隐私弹窗, 另有进入个人设置、我的收藏、我的关注、兴趣标签的入口
 */
@Route(path = "/app/MainActivity")
public class MainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Extra keys read once in onCreate; a missing auto-request extra reads as false and a missing
     * channel id as null.
     */
    public static final String PARAM_AUTO_REQUEST = "param_auto_request";
    public static final String PARAM_CHANNEL_ID = "param_channel_id";
    private boolean mAutoRequest;
    private String mChannelId;

    public static void start(Context context) {
        context.startActivity(new Intent(context, MainActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mAutoRequest = getIntent().getBooleanExtra(PARAM_AUTO_REQUEST, false);
        mChannelId = getIntent().getStringExtra(PARAM_CHANNEL_ID);
        findViewById(R.id.entry_setting).setOnClickListener(this);
        findViewById(R.id.entry_collection).setOnClickListener(this);
        findViewById(R.id.entry_follow).setOnClickListener(this);
        findViewById(R.id.entry_interest).setOnClickListener(this);
        if (!Preference.instance().getBoolean(PreferenceItem.PRIVACY_IS_AGREE)) {
            // 已经以游客身份走过一次弹窗时, 显示游客模式的文案
            PrivacyDialog dialog = new PrivacyDialog(this, !Preference.instance().getBoolean(PreferenceItem.PREF_IS_FIRST));
            // Any dismissal, agreed or not, stores PREF_IS_FIRST as false, so the next launch
            // without agreement passes true to the dialog for the guest text.
            dialog.setOnDismissListener(d -> Preference.instance().putBoolean(PreferenceItem.PREF_IS_FIRST, false));
            dialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.entry_setting:
                PersonalSettingActivity.start(this);
                break;
            case R.id.entry_collection:
                MyCollectionActivity.start(this);
                break;
            case R.id.entry_follow:
                UserRest.instance().getFollowCpList(new NSubscriber<CpListEntity>(this) {
                    @Override
                    protected void onSuccess(CpListEntity entity) {
                        List<CpListEntity.Cp> list = entity.getData();
                        // A missing or empty list sends the user to the recommendations instead of
                        // an empty followed list.
                        if (list == null || list.isEmpty()) {
                            RecommendCpActivity.start(MainActivity.this);
                        } else {
                            MyFollowCpActivity.start(MainActivity.this, list);
                        }
                    }
                });
                break;
            case R.id.entry_interest:
                InterestTagActivity.start(this, InterestTagActivity.FROM_PERSONAL);
                break;
        }
    }

    @Override
    protected boolean userEventBus() {
        // Turns on BaseActivity's EventBus registration, so receive gets events while this
        // activity exists.
        return true;
    }

    /**
     * Runs on the main thread whatever thread posted, since it starts an activity; any other
     * fragment name is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receive(FollowFragmentEvent event) {
        if ("RecommendCpFragment".equals(event.getFragment())) {
            RecommendCpActivity.start(this);
        }
    }
}
