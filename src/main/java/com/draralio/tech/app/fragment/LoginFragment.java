/*
 * Login dialog that puts the tip text of a ClickType into its layout, falling back to
 * LoginUtil.DEFAULT when none is set. When dismissed, it also finishes its host activity, but only
 * if that host is a LoginActivity.
 */
package com.draralio.tech.app.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draralio.tech.app.R;
import com.draralio.tech.app.activity.LoginActivity;
import com.draralio.tech.app.utils.LoginUtil;

/**
 * 登录弹窗: shows the text of the click type that asked for login; closing it closes the LoginActivity that showed it.
 */
public class LoginFragment extends DialogFragment {
    /**
     * The text is read only when the view is built, so setClickType must be called before
     * onCreateView to have an effect.
     */
    private LoginUtil.ClickType mClickType = LoginUtil.DEFAULT;

    public void setClickType(LoginUtil.ClickType clickType) {
        mClickType = clickType;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        ((TextView) view.findViewById(R.id.tv_login_tip)).setText(mClickType.getText());
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Hosts other than LoginActivity stay open, and a null activity fails this instanceof
        // check as well.
        if (getActivity() instanceof LoginActivity) {
            getActivity().finish();
        }
    }
}
