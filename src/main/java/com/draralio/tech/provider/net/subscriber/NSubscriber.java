package com.draralio.tech.provider.net.subscriber;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.draralio.tech.common.util.ToastUtil;

/**
 * Receives the result of one server call on the main thread.
 */
public class NSubscriber<T> {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Context mContext;
    private String mErrorText;

    public NSubscriber(Context context) {
        mContext = context;
    }

    public void setErrorText(String errorText) {
        mErrorText = errorText;
    }

    /**
     * Called by Net from any thread: passes t, or error when it is not null, to the main thread.
     */
    public void deliver(T t, Throwable error) {
        mHandler.post(() -> {
            if (error != null) {
                onError(error);
            } else {
                onSuccess(t);
            }
        });
    }

    protected void onSuccess(T t) {
    }

    public void onError(Throwable t) {
        if (!TextUtils.isEmpty(mErrorText)) {
            ToastUtil.show(mContext, mErrorText);
        }
    }
}
