/*
 * Frame layout that builds its own centered ProgressBar and retry TextView in code and shows one
 * of them per Type. show makes the whole view visible, and hiding it is left to the caller through
 * setVisibility. Tapping the retry text calls the listener if one is set.
 */
package com.draralio.tech.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.draralio.tech.app.R;

/**
 * 加载视图: LOADING 显示进度, NONET 显示点击重试的文字。
 */
public class LoadingView extends FrameLayout {
    private ProgressBar mProgress;
    private TextView mRetry;
    private OnRetryListener mRetryListener;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // One set of params centers both children, and the retry text gets a copy so that each
        // child has its own params.
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        mProgress = new ProgressBar(context);
        addView(mProgress, params);
        mRetry = new TextView(context);
        mRetry.setText(R.string.loading_retry);
        mRetry.setOnClickListener(v -> {
            if (mRetryListener != null) {
                mRetryListener.onRetry();
            }
        });
        addView(mRetry, new LayoutParams(params));
        // Starts in the loading state, with retry hidden and progress shown.
        mRetry.setVisibility(GONE);
    }

    public void show() {
        show(Type.LOADING);
    }

    public void show(Type type) {
        setVisibility(VISIBLE);
        // Exactly one child is shown per type; for example, NONET hides the progress and shows
        // retry.
        mProgress.setVisibility(type == Type.LOADING ? VISIBLE : GONE);
        mRetry.setVisibility(type == Type.NONET ? VISIBLE : GONE);
    }

    public void setOnRetryListener(OnRetryListener listener) {
        mRetryListener = listener;
    }

    public enum Type {
        LOADING, NONET
    }

    public interface OnRetryListener {
        void onRetry();
    }
}
