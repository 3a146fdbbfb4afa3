package com.draralio.tech.app.topic.upload;

/**
 * 上传广播: the action name is also the state stored in a DraftInfo.
 */
public enum UploadBroadAction {
    ACTION_UPLOADING,
    ACTION_UPLOAD_SUCCESS,
    ACTION_UPLOAD_ERROR
}
