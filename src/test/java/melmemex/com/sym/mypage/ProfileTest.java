/*
 * Opens the profile screen in its three modes (my own "me", a connection's "connected" and anyone
 * else's "non") and checks each action against the server through user_info. Every test signs in a
 * fresh user whose JWT, id and completed terms are committed before it runs. profile() waits until
 * the nickname has loaded. pickAndCrop answers the picture picker with a PNG file, runs the
 * cropper and hands its result back, so uploads go through the same result path as on a device.
 * Edits made on child screens show up after the controller's pause and resume.
 */
package melmemex.com.sym.mypage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import melmemex.com.sym.Model.ChatRoom_Info;
import melmemex.com.sym.Model.UserInfo;
import melmemex.com.sym.R;
import melmemex.com.sym.chat.chat_room.Activity_Chat_Room;
import melmemex.com.sym.http.Retrofits;
import melmemex.com.sym.http.Url;
import melmemex.com.sym.http.service.UserService;
import melmemex.com.sym.standin.StandIn;

/** The profile screen: my own (type me), a connection's (connected) and someone else's (non). */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Written in signIn before each test and read by the helpers to reach the server as this user.
     */
    private String jwt, myId, myNick;

    @Before
    public void signIn() {
        StandIn.start();
        myNick = StandIn.nick("me");
        jwt = StandIn.join(myNick);
        myId = StandIn.id(jwt);
        app.getSharedPreferences("user", 0).edit().putString("jwt_new", jwt).putString("id", myId).putString("policy", "complete").commit();
    }

    private UserInfo.Data data(String id) {
        // Returns the whole data, whose connected part shows the relation between me and the
        // target id.
        return StandIn.await(Retrofits.createService(UserService.class, jwt).user_info(Url.USER_INFO + id)).body().data;
    }

    private UserInfo.Info info(String token, String id) {
        return StandIn.await(Retrofits.createService(UserService.class, token).user_info(Url.USER_INFO + id)).body().data.info;
    }

    private Activity profile(String type, String id) {
        Activity a = Robolectric.buildActivity(Activity_Main_Profile.class,
                new Intent(app, Activity_Main_Profile.class).putExtra("type", type).putExtra("target_id", id)).setup().get();
        // The nickname arrives from the server, so a non-empty nickname marks the screen as
        // loaded.
        StandIn.idleUntil(() -> text(a, R.id.profile_nickname).length() > 0);
        return a;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Answers the picker with a picture file, then presses the cropper's button and hands its result back. */
    private void pickAndCrop(Activity a) throws Exception {
        // The picker must have been started for a result before this is called.
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File picture = new File(app.getCacheDir(), "picked.png");
        Files.write(picture.toPath(), StandIn.png());
        // The picture is a real file in the cache dir, so the cropper can read it from its file
        // Uri.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        cropper.findViewById(android.R.id.button1).performClick();
        // Passes the cropper's own result code and intent back to the profile screen, as the
        // system would.
        shadowOf(a).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }

    @Test
    public void myPictureAndBackgroundArePickedCroppedUploadedAndShown() throws Exception {
        // Granting storage access beforehand makes the camera tap open the picker directly, with
        // no permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity a = profile("me", myId);
        assertEquals(myNick, text(a, R.id.profile_nickname));
        a.findViewById(R.id.profile_modify_ly).performClick();
        // The modify button switches to edit mode, where the camera button appears.
        assertEquals(View.VISIBLE, a.findViewById(R.id.profile_camera).getVisibility());

        ImageView picture = a.findViewById(R.id.profile_image);
        // Keeps the first drawable, so that any new drawable counts as the uploaded picture being
        // shown.
        Object none = picture.getDrawable();
        a.findViewById(R.id.profile_camera).performClick();
        pickAndCrop(a);
        StandIn.idleUntil(() -> picture.getDrawable() != none);
        assertTrue(info(jwt, "0").profile_thumb.length() > 0);

        a.findViewById(R.id.main_layout).performClick();
        pickAndCrop(a);
        // The background stays a plain ColorDrawable until the uploaded image replaces it.
        StandIn.idleUntil(() -> !(a.findViewById(R.id.main_layout).getBackground() instanceof ColorDrawable));
        assertTrue(info(jwt, "0").background.length() > 0);
    }

    @Test
    public void myDescriptionChangesAndTheShareLinkNamesMe() {
        StandIn.await(Retrofits.createService(UserService.class, jwt).updateProfile_des(Url.USER_URL + "profile_change/des", "예전 소개"));
        ActivityController<Activity_Main_Profile> c = Robolectric.buildActivity(Activity_Main_Profile.class,
                new Intent(app, Activity_Main_Profile.class).putExtra("type", "me").putExtra("target_id", myId)).setup();
        Activity a = c.get();
        StandIn.idleUntil(() -> text(a, R.id.profile_des).equals("예전 소개"));
        a.findViewById(R.id.profile_share_ly).performClick();
        // The share row starts a chooser that wraps the ACTION_SEND intent in EXTRA_INTENT.
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared link ends with my id.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("/user/share/" + myId));

        a.findViewById(R.id.profile_modify_ly).performClick();
        a.findViewById(R.id.des_change).performClick();
        Activity edit = Robolectric.buildActivity(Activity_UserDes_Change.class, shadowOf(a).getNextStartedActivity()).setup().get();
        EditText field = edit.findViewById(R.id.dialog_room_edit);
        assertEquals("예전 소개", field.getText().toString());
        field.setText("새 소개");
        edit.findViewById(R.id.dialog_room_save).performClick();
        // The edit screen finishes only once the server has saved the change.
        StandIn.idleUntil(edit::isFinishing);
        // Pause and resume make the profile load again, which picks up the new description.
        c.pause().resume();
        StandIn.idleUntil(() -> text(a, R.id.profile_des).equals("새 소개"));

        a.onBackPressed();
        // Back in edit mode returns to the option layout, and the screen stays open.
        assertEquals(View.VISIBLE, a.findViewById(R.id.option_ly).getVisibility());
        assertFalse(a.isFinishing());
    }

    @Test
    public void aConnectionIsFavouredRenamedChattedWithAndDisconnected() {
        String friendNick = StandIn.nick("friend");
        String friend = StandIn.id(StandIn.join(friendNick));
        StandIn.await(Retrofits.createService(UserService.class, jwt).connected_add(Url.CONNECTED_ADD + friend + "/", ""));
        ActivityController<Activity_Main_Profile> c = Robolectric.buildActivity(Activity_Main_Profile.class,
                new Intent(app, Activity_Main_Profile.class).putExtra("type", "connected").putExtra("target_id", friend)).setup();
        Activity a = c.get();
        // Waits until the friend's nickname has loaded.
        StandIn.idleUntil(() -> text(a, R.id.profile_nickname).equals(friendNick));

        a.findViewById(R.id.title_icon1).performClick();
        // The title icon favours the connection, which the server records as favorite "1".
        StandIn.idleUntil(() -> "1".equals(data(friend).connected.favorite));

        a.findViewById(R.id.nick_change).performClick();
        Activity rename = Robolectric.buildActivity(Activity_NickName_Change.class, shadowOf(a).getNextStartedActivity()).setup().get();
        ((EditText) rename.findViewById(R.id.dialog_room_edit)).setText("친구");
        rename.findViewById(R.id.dialog_room_save).performClick();
        StandIn.idleUntil(rename::isFinishing);
        c.pause().resume();
        StandIn.idleUntil(() -> text(a, R.id.profile_nickname).equals("친구"));
        a.findViewById(R.id.nick_change).performClick();
        // The rename screen is handed the current name through "set_name".
        assertEquals("친구", shadowOf(a).getNextStartedActivity().getStringExtra("set_name"));

        a.findViewById(R.id.profile_share_ly).performClick();
        StandIn.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        // For a connection the share row opens a chat room, which may only start after a server
        // answer, hence the wait above.
        Intent room = shadowOf(a).getNextStartedActivity();
        assertEquals(Activity_Chat_Room.class.getName(), room.getComponent().getClassName());
        ChatRoom_Info.Data item = (ChatRoom_Info.Data) room.getSerializableExtra("item");
        assertEquals(room.getStringExtra("chat_id"), item.info.chat_id);
        // The room's title is the renamed name, not the friend's own nickname.
        assertEquals("친구", item.chat_title);

        a.findViewById(R.id.profile_modify_ly).performClick();
        // Here the modify button disconnects, after which it offers to connect again.
        StandIn.idleUntil(() -> text(a, R.id.profile_modify_txt).equals(a.getString(R.string.connected_on)));
        // Once disconnected, there is no connected record left for the friend.
        assertNull(data(friend).connected);
    }

    @Test
    public void someoneElseIsConnectedOrBlocked() {
        String other = StandIn.id(StandIn.join(StandIn.nick("other")));
        Activity a = profile("non", other);
        // For someone who is not a connection, the share row offers blocking.
        assertEquals(a.getString(R.string.block_doing), text(a, R.id.profile_share_txt));
        a.findViewById(R.id.profile_modify_ly).performClick();
        StandIn.idleUntil(() -> a.findViewById(R.id.nick_change).getVisibility() == View.VISIBLE);
        // Modifying connects; the rename option appears, and the new relation is not blocked.
        assertEquals("0", data(other).connected.blocked);

        String stranger = StandIn.id(StandIn.join(StandIn.nick("stranger")));
        Activity b = profile("non", stranger);
        b.findViewById(R.id.profile_share_ly).performClick();
        // Blocking closes the profile.
        StandIn.idleUntil(b::isFinishing);
        assertEquals(b.getString(R.string.result_block), ShadowToast.getTextOfLatestToast());
        // The server records the stranger as blocked ("1").
        assertEquals("1", data(stranger).connected.blocked);
    }

    @Test
    public void thePickerOpensOnceTheAskedStoragePermissionIsGranted() {
        Activity a = profile("me", myId);
        a.findViewById(R.id.profile_modify_ly).performClick();
        a.findViewById(R.id.profile_camera).performClick();
        ShadowActivity.PermissionsRequest first = shadowOf(a).getLastRequestedPermission();
        String[] asked = first.requestedPermissions;

        // Answers the request as denied; the request code 1 is the one this screen handles for the
        // picker's permission.
        a.onRequestPermissionsResult(1, asked, new int[] {PackageManager.PERMISSION_DENIED});
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.post_end_ok).performClick();
        // The dialog's OK asks for the permission again, which gives a new request object.
        assertNotSame(first, shadowOf(a).getLastRequestedPermission());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        a.findViewById(R.id.profile_camera).performClick();
        // Once the permission is granted, the same tap opens the picker.
        assertEquals(Intent.ACTION_PICK, shadowOf(a).getNextStartedActivityForResult().intent.getAction());
    }
}
