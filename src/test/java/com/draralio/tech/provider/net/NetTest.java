package com.draralio.tech.provider.net;

import android.os.Looper;

import com.draralio.tech.TestSupport;
import com.draralio.tech.app.App;
import com.draralio.tech.common.util.Preference;
import com.draralio.tech.provider.net.entity.BaseEntity;
import com.draralio.tech.provider.net.entity.user.User;
import com.draralio.tech.provider.net.entity.user.UserEntity;
import com.draralio.tech.provider.net.rest.UserRest;
import com.draralio.tech.provider.net.subscriber.NSubscriber;
import com.draralio.tech.provider.preference.PreferenceItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import apistub.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NetTest {

    @Test
    public void serverErrorCodeReachesOnErrorWithItsMsgOnMainThread() throws Exception {
        App app = TestSupport.app(true);
        ApiServer server = TestSupport.server("{\"cps\":[]}");
        AtomicReference<String> result = new AtomicReference<>();
        AtomicBoolean onMain = new AtomicBoolean();
        UserRest.instance().followCp("x", true, new NSubscriber<BaseEntity>(app) {
            @Override
            public void onError(Throwable t) {
                onMain.set(Looper.myLooper() == Looper.getMainLooper());
                result.set(t.getMessage());
            }

            @Override
            protected void onSuccess(BaseEntity entity) {
                result.set("success");
            }
        });
        TestSupport.await(() -> result.get() != null);
        server.stop();
        assertEquals("no cp", result.get());
        assertTrue(onMain.get());
    }

    @Test
    public void updateUserNameAvatarKeepsTheOtherFields() {
        TestSupport.app(false);
        Preference.instance().putString(PreferenceItem.PREF_USER,
                "{\"userhash\":\"h1\",\"username\":\"Ann\",\"avatar\":\"a0\"}");
        UserEntity change = new UserEntity();
        change.setAvatar("a1");
        User.updateUserNameAvatar(change);
        UserEntity user = User.getInstance().getUser();
        assertEquals("h1", user.getUserhash());
        assertEquals("Ann", user.getUsername());
        assertEquals("a1", user.getAvatar());
    }
}
