/*
 * Robolectric tests of TopicUtil's handling of local upload drafts, which are stored in the DB
 * from upload broadcasts. The first test registers TopicUtil's receiver and sends uploading, error
 * and success broadcasts for one draft. It checks that the listed topic has status "100" with its
 * duration formatted, and that success removes it. The second puts a failed reply straight into
 * the DB and checks that checkErrorReply refuses while an upload runs, and otherwise sends one
 * error broadcast.
 */
package com.draralio.tech.app.topic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.draralio.tech.TestSupport;
import com.draralio.tech.app.entity.question.TopicEntity;
import com.draralio.tech.app.topic.upload.DraftInfo;
import com.draralio.tech.app.topic.upload.FileUploadService;
import com.draralio.tech.app.topic.upload.UploadBroadAction;
import com.draralio.tech.common.util.TimeUtil;
import com.draralio.tech.provider.db.DB;
import com.draralio.tech.provider.db.entity.UploadRecordDbEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TopicUtilTest {
    private Context app;

    @Before
    public void setUp() {
        // The DB is initialised on the test app's context before each test.
        app = TestSupport.app(false);
        DB.instance().init(app);
    }

    /**
     * The action name is the intent action and the draft goes under "data", the key TopicReceiver
     * reads; idling the main looper runs LocalBroadcastManager's posted delivery before send
     * returns.
     */
    private void send(UploadBroadAction action, DraftInfo info) {
        Intent intent = new Intent(action.name());
        intent.putExtra("data", info);
        LocalBroadcastManager.getInstance(app).sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void draftListedWithStatusAndDuration() {
        TopicUtil.registerReceiver(app);
        DraftInfo info = new DraftInfo();
        info.setTaskId("t1");
        info.setDuration(65);
        // Both broadcasts carry task id "t1" and no topic id (type 1), so the error record
        // replaces the uploading one and the list holds 1 entry.
        send(UploadBroadAction.ACTION_UPLOADING, info);
        send(UploadBroadAction.ACTION_UPLOAD_ERROR, info);
        List<TopicEntity> list = TopicUtil.queryLocalData();
        assertEquals(1, list.size());
        assertEquals("100", list.get(0).getStatus());
        // A duration of 65 seconds is listed as TimeUtil.convertTime(65), that is "01:05".
        assertEquals(TimeUtil.convertTime(65), list.get(0).getVideo_info().getDuration());
        assertEquals("t1", TopicUtil.createReplyEntity(list.get(0)).getTaskId());
        // Success deletes the record by type and task id, so after checkErrorTopic the local list
        // is empty.
        send(UploadBroadAction.ACTION_UPLOAD_SUCCESS, info);
        TopicUtil.checkErrorTopic();
        assertTrue(TopicUtil.queryLocalData().isEmpty());
    }

    @Test
    public void failedReplyBroadcastOnce() {
        DraftInfo reply = new DraftInfo();
        reply.setTopicId("9");
        // Stored as TopicReceiver would store a reply: type 0, because the draft has topic id "9".
        DB.instance().getUploadDbSession().insertOrReplace(new UploadRecordDbEntity(0, "r1", JSON.toJSONString(reply)));
        // A one-element array lets the anonymous receiver count deliveries.
        int[] count = {0};
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                count[0]++;
            }
        }, new IntentFilter(UploadBroadAction.ACTION_UPLOAD_ERROR.name()));
        // While mIsUploading is true, checkErrorReply returns false; once it is cleared, it
        // returns true and exactly 1 error broadcast is delivered after the looper runs.
        FileUploadService.mIsUploading = true;
        assertFalse(TopicUtil.checkErrorReply(app));
        FileUploadService.mIsUploading = false;
        assertTrue(TopicUtil.checkErrorReply(app));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, count[0]);
    }
}
