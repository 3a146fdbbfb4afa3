/*
 * Notification-permission dialog whose open text launches the system notification settings page
 * for this app's package and then dismisses the dialog.
 */
package com.draralio.tech.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draralio.tech.app.R;

/**
 * 通知权限弹窗: explains why and opens the app's notification settings.
 */
public class PermissionFragment extends DialogFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_permission, container, false);
        view.findViewById(R.id.tv_permission_open).setOnClickListener(v -> {
            // ACTION_APP_NOTIFICATION_SETTINGS together with EXTRA_APP_PACKAGE targets one app's
            // page; the package name comes from the tapped view's context.
            Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, v.getContext().getPackageName());
            startActivity(intent);
            // Dismissed right after the launch, so the dialog is gone when the user comes back.
            dismiss();
        });
        return view;
    }
}
