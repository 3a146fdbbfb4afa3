/*
 * Reads upload records from the local database, each holding a DraftInfo serialized as JSON, and
 * turns them into display entities or retry broadcasts. registerReceiver subscribes a
 * TopicReceiver to the three UploadBroadAction names through LocalBroadcastManager.
 * checkErrorReply broadcasts ACTION_UPLOAD_ERROR for the first record from queryAll(0) when no
 * upload is running. checkErrorTopic rewrites the queryAll(1) records with state
 * ACTION_UPLOAD_ERROR, and queryLocalData maps those same records to TopicEntity. getDraftInfo is
 * the shared parser and returns null for missing, empty or unparsable records.
 */
package com.draralio.tech.app.topic;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.draralio.tech.app.entity.question.TopicEntity;
import com.draralio.tech.app.entity.question.TopicPhotoEntity;
import com.draralio.tech.app.entity.question.TopicVideoEntity;
import com.draralio.tech.app.topic.upload.DraftInfo;
import com.draralio.tech.app.topic.upload.FileUploadService;
import com.draralio.tech.app.topic.upload.TopicReceiver;
import com.draralio.tech.app.topic.upload.UploadBroadAction;
import com.draralio.tech.common.util.TimeUtil;
import com.draralio.tech.provider.db.DB;
import com.draralio.tech.provider.db.entity.UploadRecordDbEntity;

import java.util.ArrayList;
import java.util.List;

public class TopicUtil {

    public static void registerReceiver(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(UploadBroadAction.ACTION_UPLOADING.name());
        intentFilter.addAction(UploadBroadAction.ACTION_UPLOAD_SUCCESS.name());
        intentFilter.addAction(UploadBroadAction.ACTION_UPLOAD_ERROR.name());
        // Each call registers a new receiver instance, and the instance is not kept after
        // registration.
        TopicReceiver receiver = new TopicReceiver();
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, intentFilter);
    }


    /**
     * 将本地所有话题记录标记为上传失败
     */
    public static void checkErrorTopic() {
        List<UploadRecordDbEntity> recordList = DB.instance().getUploadDbSession().queryAll(1);
        if (recordList != null && !recordList.isEmpty()) {
            for (UploadRecordDbEntity dbEntity : recordList) {
                DraftInfo draftInfo = getDraftInfo(dbEntity);
                // Records that fail to parse are skipped and left unchanged. Each parsed record is
                // written back with the error state, so queryLocalData then reports it with status
                // "100".
                if (draftInfo == null) continue;
                draftInfo.setState(UploadBroadAction.ACTION_UPLOAD_ERROR.name());
                dbEntity.setRecord(JSON.toJSONString(draftInfo));
                DB.instance().getUploadDbSession().updateRecord(dbEntity);
            }
        }
    }

    /**
     * Only the first record from queryAll(0) is checked. The result is true only when it parses,
     * has a non-empty topic id and FileUploadService.mIsUploading is false; the DraftInfo is then
     * broadcast as "data" under ACTION_UPLOAD_ERROR. Parse failures are caught and give false.
     */
    public static boolean checkErrorReply(Context context) {
        List<UploadRecordDbEntity> recordList = DB.instance().getUploadDbSession().queryAll(0);
        if (recordList != null && !recordList.isEmpty()) {
            UploadRecordDbEntity entity = recordList.get(0);
            String record = entity.getRecord();
            if (!TextUtils.isEmpty(record)) {
                try {
                    DraftInfo info = JSON.parseObject(record, DraftInfo.class);
                    if (info != null && !TextUtils.isEmpty(info.getTopicId()) && !FileUploadService.mIsUploading) {
                        Intent retryIntent = new Intent(UploadBroadAction.ACTION_UPLOAD_ERROR.name());
                        retryIntent.putExtra("data", info);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(retryIntent);
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }


    /**
     * 本地数据库的话题列表
     */
    public static List<TopicEntity> queryLocalData() {
        List<UploadRecordDbEntity> recordList = DB.instance().getUploadDbSession().queryAll(1);
        // A null query result returns null, while an empty list returns an empty list, so callers
        // must handle both.
        if (recordList == null) return null;
        List<TopicEntity> dataList = new ArrayList<>();
        for (UploadRecordDbEntity dbEntity : recordList) {
            DraftInfo draftInfo = getDraftInfo(dbEntity);
            if (draftInfo == null) continue;
            dataList.add(createTopicEntity(draftInfo));
        }
        return dataList;
    }

    /**
     * 将本地DraftInfo类型，转成前端展示类型
     */
    private static TopicEntity createTopicEntity(DraftInfo draftInfo) {
        TopicEntity entity = new TopicEntity();
        entity.setTaskId(draftInfo.getTaskId());
        entity.setTitle(draftInfo.getTitle());
        entity.setDescription(draftInfo.getDesc());
        // The create time is the fixed text 刚刚 ("just now"), not a stored time.
        entity.setCreate_time("刚刚");
        entity.setStatus(getTopicEntityStatus(draftInfo.getState()));
        fillTopicPhotos(entity, draftInfo);
        fillTopicVideo(entity, draftInfo);
        return entity;
    }

    /**
     * 将本地存储的状态，转到前端展示的状态
     */
    private static String getTopicEntityStatus(String localStatus) {
        // 失败
        if (TextUtils.equals(UploadBroadAction.ACTION_UPLOAD_ERROR.name(), localStatus)) {
            // Only ACTION_UPLOAD_ERROR maps to "100"; any other state, null included, maps to
            // "101".
            return "100";
        }
        return "101";
    }


    /**
     * 填充话题图片列表
     */
    private static void fillTopicPhotos(TopicEntity entity, DraftInfo draftInfo) {
        ArrayList<String> images = draftInfo.getImages();
        ArrayList<TopicPhotoEntity> photos = new ArrayList<>();
        // getImages is iterated directly, so it must return a list; a draft with no images needs
        // an empty list here.
        for (String url : images) {
            TopicPhotoEntity photo = new TopicPhotoEntity();
            photo.setUrl(url);
            photos.add(photo);
        }
        entity.setPhotos(photos);
    }

    /**
     * 填充话题视频
     */
    private static void fillTopicVideo(TopicEntity entity, DraftInfo draftInfo) {
        // Every topic gets a video entry, even when the draft has no video. It is marked local and
        // publishing, with the draft's percent as its progress; the duration is cast to int before
        // TimeUtil.convertTime.
        TopicVideoEntity videoEntity = new TopicVideoEntity();
        String thubmPath = draftInfo.getThubmPath();
        videoEntity.setDuration(TimeUtil.convertTime((int) draftInfo.getDuration()));
        videoEntity.setStill(thubmPath);
        videoEntity.setVideo_type("2");
        videoEntity.setFrom("local");
        videoEntity.setPubishing(true);
        videoEntity.setProgress(draftInfo.getPercent());
        entity.setVideo_info(videoEntity);
    }


    /**
     * 解析话题详情
     */
    public static DraftInfo getDraftInfo(UploadRecordDbEntity dbEntity) {
        // Returns null for a null entity, an empty record or JSON that fails to parse; the callers
        // skip or pass on such nulls.
        DraftInfo draftInfo = null;
        if (dbEntity != null && !TextUtils.isEmpty(dbEntity.getRecord())) {
            try {
                draftInfo = JSON.parseObject(dbEntity.getRecord(), DraftInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return draftInfo;
    }



    public static DraftInfo createReplyEntity(TopicEntity topic) {
        // Looks up a single record with the same first argument, 1, that queryLocalData uses, plus
        // the topic's task id. A null lookup result or an unparsable record gives null.
        UploadRecordDbEntity dbEntity = DB.instance().getUploadDbSession().unique(1, topic.getTaskId());
        return getDraftInfo(dbEntity);
    }

}
