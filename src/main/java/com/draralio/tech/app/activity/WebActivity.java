package com.draralio.tech.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.draralio.tech.app.fragment.WebFragment;

/**
 * 网页
 */
public class WebActivity extends BaseActivity {
    private WebFragment mFragment;

    public static void start(Context context, String url, String title) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra(WebFragment.URL, url);
        intent.putExtra(WebFragment.TITLE, title);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFragment = WebFragment.newInstance(getIntent().getStringExtra(WebFragment.URL), getIntent().getStringExtra(WebFragment.TITLE));
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, mFragment)
                .commit();
    }

    @Override
    public void onBackPressed() {
        if (!mFragment.onBackPress()) {
            finish();
        }
    }
}
