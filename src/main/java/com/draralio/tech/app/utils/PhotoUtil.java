/*
 * Avatar photo helpers for an Activity. They ask for the camera or image-read permission, then
 * launch the camera, the gallery or ImageCropActivity with fixed request codes that the activity's
 * onActivityResult must tell apart. If the permission is already granted, the listener is called
 * at once; otherwise the result comes back through onRequestPermissionsResult with the caller's
 * requestCode. Gallery images are first copied to a cache file, because the crop screen takes
 * Files.
 */
package com.draralio.tech.app.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;

import com.draralio.tech.app.activity.ImageCropActivity;
import com.draralio.tech.app.utils.listener.PermissionListener;
import com.draralio.tech.common.util.ToastUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 头像: 权限申请、拍照(1000)、相册(1001)、裁剪(拍照后 1002, 相册 1003; 都直接写入输出文件)
 */
public class PhotoUtil {
    /**
     * Must match the FileProvider authority declared for the app, or getUriForFile fails for the
     * camera output file.
     */
    private static final String AUTHORITY = "tv.draralio.qianpai.app.fileprovider";

    public static void startTakePhoto(Activity activity, PermissionListener listener, int requestCode) {
        request(activity, listener, requestCode, Manifest.permission.CAMERA);
    }

    public static void startCheckPhoto(Activity activity, PermissionListener listener, int requestCode) {
        // From API 33 (TIRAMISU) on, images are read with READ_MEDIA_IMAGES; older versions use
        // READ_EXTERNAL_STORAGE.
        request(activity, listener, requestCode, Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * 已授权时直接回调；否则显示说明悬浮层并申请，结果回到 activity 的 onRequestPermissionsResult。
     */
    private static void request(Activity activity, PermissionListener listener, int requestCode, String permission) {
        if (ActivityCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            listener.onGranted();
            return;
        }
        // The overlay follows the permission: camera gets its own overlay, and every other
        // permission gets the storage one.
        if (Manifest.permission.CAMERA.equals(permission)) {
            PermissionOverlayManager.showCameraPermissionOverlay(activity);
        } else {
            PermissionOverlayManager.showStoragePermissionOverlay(activity);
        }
        // Requested after the overlay is shown, so the explanation is on screen while the system
        // prompt asks.
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }

    public static void takePhoto(Activity activity, File file) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app writes the full image to this content URI, and the write flag grants it
        // access to do so.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, AUTHORITY, file));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, 1000);
    }

    public static void openAlbum(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, 1001);
    }

    public static void startPhotoZoom(Activity activity, File in, File out, int size) {
        ImageCropActivity.start(activity, in, out, size, 1002);
    }

    /**
     * 把相册返回的图片复制到私有缓存文件后裁剪
     */
    public static void handleImage(Activity activity, Intent data, File out, int size) {
        // Uses a fixed file name, so each album pick overwrites the previous copy.
        File in = new File(activity.getCacheDir(), "album.jpg");
        try {
            // Any failure, such as a missing data URI or an unreadable stream, shows a toast and
            // returns before cropping.
            copy(activity.getContentResolver().openInputStream(data.getData()), in);
        } catch (Exception e) {
            ToastUtil.showCenter(activity, "图片读取失败，请重新选择");
            return;
        }
        ImageCropActivity.start(activity, in, out, size, 1003);
    }

    /**
     * Copies one file into another, creating or overwriting dst.
     */
    public static void copyFile(File src, File dst) throws IOException {
        copy(new FileInputStream(src), dst);
    }

    /**
     * Try-with-resources closes both streams even on error, including the caller's stream, which
     * it takes over as in.
     */
    private static void copy(InputStream src, File dst) throws IOException {
        try (InputStream in = src; OutputStream out = new FileOutputStream(dst)) {
            byte[] buf = new byte[8192];
            int n;
            // read returns -1 at the end of the stream, and only the n bytes read are written each
            // time; for example, a 10000-byte file is copied as 8192 bytes and then 1808.
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        }
    }
}
