package com.draralio.tech.app.topic.upload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.draralio.tech.provider.db.DB;
import com.draralio.tech.provider.db.entity.UploadRecordDbEntity;

/**
 * 上传广播接收: stores the broadcast's draft with its state (the action name) in its DB record,
 * type 0 for a reply (it has a topic id), else type 1; a finished upload's record is removed.
 */
public class TopicReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        DraftInfo info = (DraftInfo) intent.getSerializableExtra("data");
        if (info == null) return;
        info.setState(intent.getAction());
        int type = TextUtils.isEmpty(info.getTopicId()) ? 1 : 0;
        if (UploadBroadAction.ACTION_UPLOAD_SUCCESS.name().equals(intent.getAction())) {
            DB.instance().getUploadDbSession().delete(type, info.getTaskId());
            return;
        }
        DB.instance().getUploadDbSession().insertOrReplace(new UploadRecordDbEntity(type, info.getTaskId(), JSON.toJSONString(info)));
    }
}
