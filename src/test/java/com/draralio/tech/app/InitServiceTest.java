/*
 * Checks that starting InitService without privacy consent rewrites upload drafts left in the
 * database in the ACTION_UPLOADING state until every local topic has status "100", and that it
 * starts DownloadService.
 */
package com.draralio.tech.app;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.draralio.tech.TestSupport;
import com.draralio.tech.app.entity.question.TopicEntity;
import com.draralio.tech.app.topic.TopicUtil;
import com.draralio.tech.app.topic.upload.DraftInfo;
import com.draralio.tech.download.DownloadService;
import com.draralio.tech.provider.db.DB;
import com.draralio.tech.provider.db.entity.UploadRecordDbEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InitServiceTest {

    @Test
    public void backgroundStartMarksStoredTopicUploadsFailed() {
        // app(false) skips AppInit, so the database is initialised here by hand.
        App app = TestSupport.app(false);
        DB.instance().init(app);
        // Distinct task ids keep insertOrReplace from overwriting, so two rows are stored.
        for (String taskId : new String[]{"t1", "t2"}) {
            DraftInfo draft = new DraftInfo();
            draft.setTaskId(taskId);
            draft.setState("ACTION_UPLOADING");
            DB.instance().getUploadDbSession().insertOrReplace(new UploadRecordDbEntity(1, taskId, JSON.toJSONString(draft)));
        }

        Intent intent = new Intent(app, InitService.class);
        // Runs onStartCommand after create, as the system would, with no flags and start id 1.
        Robolectric.buildService(InitService.class, intent).create().startCommand(0, 1);

        // The loop returns true for an empty list, so the size check below is what proves both
        // drafts were read.
        TestSupport.await(() -> {
            for (TopicEntity topic : TopicUtil.queryLocalData()) {
                if (!"100".equals(topic.getStatus())) {
                    return false;
                }
            }
            return true;
        });
        assertEquals(2, TopicUtil.queryLocalData().size());
        // getNextStartedService returns the earliest service start the application recorded.
        assertEquals(DownloadService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }
}
