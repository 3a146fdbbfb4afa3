/*
 * Shows a text panel over the current activity's content explaining why the camera or storage
 * permission is requested, and removes it again. Its state is static and shared app-wide: the
 * inflated view, the container it was added to, and the explanation type. Each public show method
 * sets the type first and then calls the shared private method. That method clears any previous
 * panel before adding the new one.
 */
package com.draralio.tech.app.utils;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draralio.tech.app.R;

/**
 * 权限说明悬浮层管理器
 */
public class PermissionOverlayManager {

    public enum OverlayType {
        CAMERA,
        STORAGE,
        NONE
    }

    private static View overlayView;
    private static ViewGroup rootView;
    /**
     * Becomes NONE whenever hidePermissionOverlay removes a panel.
     */
    private static OverlayType currentOverlayType = OverlayType.NONE;

    /**
     * 显示相机权限说明悬浮层
     */
    public static void showCameraPermissionOverlay(Activity activity) {
        currentOverlayType = OverlayType.CAMERA;
        showPermissionOverlay(activity,
            "相机权限使用说明：",
            "申请相机使用权限，用于拍摄照片，实现更改头像，如果拒绝开启将无法实现上述功能。"
        );
    }

    /**
     * 显示存储权限说明悬浮层
     */
    public static void showStoragePermissionOverlay(Activity activity) {
        currentOverlayType = OverlayType.STORAGE;
        showPermissionOverlay(activity,
            "外部存储权限使用说明：",
            "申请外部存储权限，用于读取相册的媒体文件，实现头像上传，如果拒绝开启将无法使用上述功能。"
        );
    }

    /**
     * 显示权限说明悬浮层
     */
    private static void showPermissionOverlay(final Activity activity, String title, String description) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // 先隐藏之前的悬浮层（隐藏会把类型置为 NONE，保留本次要显示的类型）
        OverlayType type = currentOverlayType;
        // Only one panel is held at a time; the previous view is removed before a new one is
        // inflated.
        hidePermissionOverlay();
        currentOverlayType = type;

        try {
            // 获取根容器
            rootView = activity.findViewById(android.R.id.content);
            if (rootView == null) {
                return;
            }

            // 创建悬浮层视图
            LayoutInflater inflater = LayoutInflater.from(activity);
            // Inflated with the container as parent for layout params but not attached, so the
            // addView below attaches it exactly once.
            overlayView = inflater.inflate(R.layout.overlay_permission_explanation, rootView, false);

            // 设置文字
            TextView tvTitle = overlayView.findViewById(R.id.tv_permission_title);
            TextView tvDescription = overlayView.findViewById(R.id.tv_permission_description);

            if (tvTitle != null) {
                tvTitle.setText(title);
            }

            if (tvDescription != null) {
                tvDescription.setText(description);
            }

            // 添加到根容器
            rootView.addView(overlayView);

        } catch (Exception e) {
            // 如果出现异常，不显示悬浮层
        }
    }

    /**
     * 隐藏权限说明悬浮层
     */
    public static void hidePermissionOverlay() {
        try {
            // Does nothing unless both references are set; with no panel held, the call leaves the
            // current type unchanged.
            if (overlayView != null && rootView != null) {
                rootView.removeView(overlayView);
                overlayView = null;
                rootView = null;
                currentOverlayType = OverlayType.NONE;
            }
        } catch (Exception e) {
            // 忽略移除异常
        }
    }

    /**
     * 隐藏所有悬浮层
     */
    public static void hideOverlay() {
        hidePermissionOverlay();
    }

    /**
     * 检查是否有权限说明悬浮层正在显示
     */
    public static boolean isOverlayShowing() {
        // Tests only whether both references are held, the same check hidePermissionOverlay makes
        // before removing.
        return overlayView != null && rootView != null;
    }

    /**
     * 获取当前显示的悬浮层类型
     */
    public static OverlayType getCurrentOverlayType() {
        return currentOverlayType;
    }
}
