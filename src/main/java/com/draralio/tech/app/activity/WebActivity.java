/*
 * Shows a web page under a title bar: the caller passes a URL and a title, and the WebFragment it
 * hosts loads the page. The page's own title later replaces the one passed in. Both the bar's back
 * icon and the system back go to the fragment first, and the screen closes only when the fragment
 * does not handle the press.
 */
package com.draralio.tech.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.draralio.tech.app.R;
import com.draralio.tech.app.fragment.WebFragment;

/**
 * 网页: title bar (the caller's title, then the page's own) above the web fragment
 */
public class WebActivity extends BaseActivity {
    private WebFragment mFragment;

    public static void start(Context context, String url, String title) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra(WebFragment.URL, url);
        intent.putExtra(WebFragment.TITLE, title);
        // Starting an activity from a non-Activity context, such as the Application, needs a new
        // task; otherwise Android throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        TextView title = findViewById(R.id.title);
        title.setText(getIntent().getStringExtra(WebFragment.TITLE));
        findViewById(R.id.icon_layout).setOnClickListener(v -> onBackPressed());
        mFragment = WebFragment.newInstance(getIntent().getStringExtra(WebFragment.URL), getIntent().getStringExtra(WebFragment.TITLE));
        // When the fragment reports the page's title, it replaces the caller's one.
        mFragment.setOnTitleListener(title::setText);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.web_fragment, mFragment)
                .commit();
    }

    @Override
    public void onBackPressed() {
        // The fragment gets the back press first; only when it returns false does the screen
        // close.
        if (!mFragment.onBackPress()) {
            finish();
        }
    }
}
