package com.draralio.tech.app.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.draralio.tech.provider.net.entity.Page;

import org.greenrobot.eventbus.EventBus;

/**
 * Base of the app's screens: a support FragmentActivity that names its page and, when
 * {@link #userEventBus()} says so, is registered with EventBus while it lives.
 */
public class BaseActivity extends FragmentActivity {
    protected Page mPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (userEventBus()) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        if (userEventBus()) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    protected boolean userEventBus() {
        return false;
    }
}
