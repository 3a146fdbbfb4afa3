package com.draralio.tech.app.topic.upload;

/**
 * 文件上传状态: true while an upload runs, so a failed reply is not retried meanwhile.
 */
public class FileUploadService {
    public static boolean mIsUploading;
}
