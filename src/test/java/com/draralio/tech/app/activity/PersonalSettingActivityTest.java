/*
 * Robolectric tests for the personal settings screen, run against an ApiServer stub and a stored
 * user "Tom" with hash "u1". The test subscribes to ModifyInfoEvent and collects each one in a
 * list. The cases cover an avatar taken from the album, cropped in ImageCropActivity and uploaded,
 * and an upload to a server that never answers. They also cover an empty avatar file, copying the
 * user id, renaming, and removing the account. Results are awaited by polling, because replies,
 * toasts and UI updates come after asynchronous network work.
 */
package com.draralio.tech.app.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.draralio.tech.TestSupport;
import com.draralio.tech.app.R;
import com.draralio.tech.app.eventbus.ModifyInfoEvent;
import com.draralio.tech.common.util.Preference;
import com.draralio.tech.provider.net.Net;
import com.draralio.tech.provider.net.entity.user.User;
import com.draralio.tech.provider.preference.PreferenceItem;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import apistub.ApiServer;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PersonalSettingActivityTest {
    /**
     * The same user JSON is stored in preferences and returned by the stub server, so the local
     * and server user agree from the start.
     */
    private static final String USER = "{\"userhash\":\"u1\",\"username\":\"Tom\",\"avatar\":\"\"}";
    /**
     * EventBus's default mode delivers on the posting thread, so events can arrive off the test
     * thread; a copy-on-write list lets them be read safely while they arrive.
     */
    private final List<ModifyInfoEvent> events = new CopyOnWriteArrayList<>();
    private ApiServer server;
    private PersonalSettingActivity activity;

    @Subscribe
    public void onEvent(ModifyInfoEvent event) {
        events.add(event);
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.app(true);
        server = TestSupport.server("{\"user\":" + USER + "}");
        // Stored before the activity is built, so the screen starts with this user; the id-copy
        // test expects its "u1".
        Preference.instance().putString(PreferenceItem.PREF_USER, USER);
        activity = Robolectric.buildActivity(PersonalSettingActivity.class).setup().get();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        server.stop();
    }

    /**
     * mCutPhoto is read by reflection: the crop step writes the file it names, and
     * handleCropComplete uploads from it.
     */
    private File cutPhoto() {
        return ReflectionHelpers.getField(activity, "mCutPhoto");
    }

    /**
     * Polls until ShadowToast reports the text, since toasts follow asynchronous replies.
     */
    private void toast(String text) {
        TestSupport.await(() -> ShadowToast.showedToast(text));
    }

    @Test
    public void albumImageIsCroppedAndUploaded() throws Exception {
        // Read permission is granted up front, so picking from the album goes straight to the pick
        // intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        activity.findViewById(R.id.layout_user_header).performClick();
        // Idling the main looper lets the bottom menu's fragment commit run, so findFragmentByTag
        // can find it.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment menu = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("BottomDialogFragment");
        // tv_second_menu is the album choice; it must start an ACTION_PICK intent for a result.
        menu.getView().findViewById(R.id.tv_second_menu).performClick();
        ShadowActivity shadow = shadowOf(activity);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // A 600x400 PNG is written and returned as the pick result through its file URI.
        File image = new File(activity.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        // The screen must answer the pick by starting ImageCropActivity with a plain start, which
        // is why getNextStartedActivity finds it.
        Intent crop = shadow.getNextStartedActivity();
        ImageCropActivity cropActivity = Robolectric.buildActivity(ImageCropActivity.class, crop).setup().get();
        cropActivity.findViewById(R.id.btn_confirm).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(cropActivity).getResultCode());
        // The cropped bytes are read right after confirm, to be compared later with the uploaded
        // bytes and with what the avatar URL serves.
        byte[] cropped = Files.readAllBytes(cutPhoto().toPath());
        // The crop result comes back with null data, so the screen must go on from the mCutPhoto
        // file alone.
        shadow.receiveResult(crop, shadowOf(cropActivity).getResultCode(), null);

        // The first ModifyInfoEvent marks the end of the upload; exactly one upload must reach the
        // server, byte for byte the cropped file.
        TestSupport.await(() -> !events.isEmpty());
        assertEquals(1, server.avatars.size());
        assertArrayEquals(cropped, server.avatars.values().iterator().next());
        String avatar = User.getInstance().getUser().getAvatar();
        // The new avatar URL must contain "/img/avatar/" and match the event's avatar, and
        // fetching it must return the cropped bytes.
        assertTrue(avatar, avatar.contains("/img/avatar/"));
        assertEquals(avatar, events.get(0).data.getData().getAvatar());
        assertArrayEquals(cropped, new OkHttpClient().newCall(new Request.Builder().url(avatar).build())
                .execute().body().bytes());
        // After the upload the loading view must be hidden, the header image shown and a success
        // toast displayed.
        assertEquals(View.GONE, activity.findViewById(R.id.loading_view).getVisibility());
        ImageView header = activity.findViewById(R.id.iv_user_header);
        TestSupport.await(() -> header.getDrawable() != null);
        toast(activity.getString(R.string.submit_success));
    }

    @Test
    public void timeoutIsAskedThreeTimes() throws Exception {
        List<Socket> accepted = new CopyOnWriteArrayList<>();
        // Port 0 picks a free loopback port; the socket accepts connections but never writes, so
        // each request ends in a read timeout.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            // Each accepted connection is recorded; closing the server socket when the try block
            // ends makes accept throw, which ends the loop.
            new Thread(() -> {
                try {
                    while (true) {
                        accepted.add(silent.accept());
                    }
                } catch (Exception ignored) {
                }
            }).start();
            // The app's server address is pointed at the silent socket, and reads time out after
            // 300 ms, so three attempts finish quickly.
            Preference.instance().putString(PreferenceItem.PREF_SERVER_IP, "127.0.0.1:" + silent.getLocalPort());
            Net.client = Net.client.newBuilder().readTimeout(300, TimeUnit.MILLISECONDS).build();
            // Three bytes keep the file from being refused as empty.
            Files.write(cutPhoto().toPath(), new byte[]{1, 2, 3});
            activity.handleCropComplete();
            toast("网络超时，请检查网络连接后重试");
            // The timeout toast comes after the last attempt, so exactly 3 connections must have
            // been made by then.
            assertEquals(3, accepted.size());
        }
        // A failed upload must post no ModifyInfoEvent.
        assertTrue(events.isEmpty());
    }

    @Test
    public void emptyFileIsRefused() throws Exception {
        // createNewFile returns true only when it made the file, here with 0 bytes; the upload
        // must be refused with a toast and nothing sent.
        assertTrue(cutPhoto().createNewFile());
        activity.handleCropComplete();
        toast("头像文件为空，请重新选择");
        assertTrue(server.avatars.isEmpty());
    }

    @Test
    public void copiesUserIdAndChangesName() {
        // The id row must be visible, and a click must put the stored userhash "u1" on the
        // clipboard.
        View idRow = activity.findViewById(R.id.layout_user_id);
        assertEquals(View.VISIBLE, idRow.getVisibility());
        idRow.performClick();
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("u1", cm.getPrimaryClip().getItemAt(0).getText().toString());

        activity.findViewById(R.id.layout_user_name).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ModifyNameFragment")).getView();
        // A confirm with an empty name must toast and change nothing; the second confirm with
        // "Jerry" must update the label, the local user and the server.
        dialog.findViewById(R.id.tv_confirm).performClick();
        toast("昵称不能为空");
        ((EditText) dialog.findViewById(R.id.et_user_name)).setText("Jerry");
        dialog.findViewById(R.id.tv_confirm).performClick();
        TextView name = activity.findViewById(R.id.tv_user_name);
        TestSupport.await(() -> "Jerry".contentEquals(name.getText()));
        assertEquals("Jerry", User.getInstance().getUser().getUsername());
        assertEquals("Jerry", server.user.get("username"));
    }

    @Test
    public void removesAccountOnServerAndClearsUser() {
        // The remove row opens RemoveAccountActivity; confirming there must delete the user on the
        // server, log out locally and finish that screen.
        activity.findViewById(R.id.layout_user_remove_account).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        RemoveAccountActivity remove = Robolectric.buildActivity(RemoveAccountActivity.class, intent).setup().get();
        remove.findViewById(R.id.btn_remove_account).performClick();
        TestSupport.await(remove::isFinishing);
        assertNull(server.user);
        assertFalse(User.getInstance().isLogined());
    }
}
