/*
 * Result callback for a permission request; PhotoUtil calls onGranted directly when the permission
 * is already held.
 */
package com.draralio.tech.app.utils.listener;

import java.util.List;

/**
 * 权限申请结果回调
 */
public interface PermissionListener {
    void onGranted();

    void onDenied(List<String> deniedList);
}
