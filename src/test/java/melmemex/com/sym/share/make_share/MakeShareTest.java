/*
 * Robolectric tests of the screen that makes a share room. Before each test a new user signs in at
 * a random place, and the making screen is built and made visible. The full path picks an image
 * through an ACTION_PICK result, crops it in CropImageActivity, fills in the texts and moves the
 * map camera. It then checks the new room on the server through `find`. The second test denies the
 * read permission and checks that saving without a picture is refused.
 */
package melmemex.com.sym.share.make_share;

import static melmemex.com.sym.share.ShareRooms.find;
import static melmemex.com.sym.share.ShareRooms.place;
import static melmemex.com.sym.standin.StandIn.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import melmemex.com.sym.Model.Share_main_item;
import melmemex.com.sym.R;
import melmemex.com.sym.share.ShareRooms;
import melmemex.com.sym.standin.StandIn;

/** Making a share room: a cropped picture, a name, tags and a description, placed at the map's centre. */
@RunWith(RobolectricTestRunner.class)
public class MakeShareTest {

    private final double[] here = place();
    private String me;
    private Activity_Basic_Make make;

    @Before
    public void signIn() throws Exception {
        me = ShareRooms.signIn("make", here);
        make = Robolectric.buildActivity(Activity_Basic_Make.class).setup().visible().get();
    }

    private void text(int id, String s) {
        ((EditText) make.findViewById(id)).setText(s);
    }

    @Test
    public void aCroppedPictureAndTextsMakeARoomAtTheMapCentreThenTheInviteScreenOpens() throws Exception {
        make.findViewById(R.id.share_upload_image).performClick();
        // Tapping the picture starts an ACTION_PICK request for a result.
        Intent pick = shadowOf(make).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picked = new File(make.getCacheDir(), "picked.png");
        // A PNG file written to the cache dir is returned as the picked file's Uri; the screen
        // then starts the cropper for a result.
        Files.write(picked.toPath(), StandIn.png());
        shadowOf(make).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(make).getNextStartedActivityForResult().intent;
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        // button1 confirms the crop, and the cropper's result code and intent are handed back to
        // the making screen.
        cropper.findViewById(android.R.id.button1).performClick();
        shadowOf(make).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        text(R.id.share_upload_name, "공원 산책");
        text(R.id.share_upload_tag, "#산책 #공원");
        text(R.id.share_upload_des, "같이 걸어요");
        ((MapFragment) make.getFragmentManager().findFragmentById(R.id.share_map))
                .getMapAsync(m -> m.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(here[0] + 0.004, here[1] - 0.003))));
        // Runs the map callback and the camera move, so the map's centre is offset by (+0.004,
        // -0.003) from `here`.
        shadowOf(Looper.getMainLooper()).idle();

        make.findViewById(R.id.share_upload_ok).performClick();
        // The screen finishes after a successful save and starts the invite screen with the new
        // chat_id.
        idleUntil(make::isFinishing);
        Intent invite = shadowOf(make).getNextStartedActivity();
        assertEquals(Activity_Share_Invite.class.getName(), invite.getComponent().getClassName());
        // The maker is a member of the new room, so it is looked up among the joined rooms.
        Share_main_item room = find(me, invite.getStringExtra("chat_id"), here, true);
        assertEquals("공원 산책", room.chat_title);
        assertEquals("같이 걸어요", room.info.chat_des);
        // The tag text "#산책 #공원" is stored as the list ["산책", "공원"].
        assertEquals(List.of("산책", "공원"), room.interest_arr);
        // The stored coordinates come back as strings and are compared to within 1e-6 of the map
        // centre.
        assertEquals(here[0] + 0.004, Double.parseDouble(room.info.lat), 1e-6);
        assertEquals(here[1] - 0.003, Double.parseDouble(room.info.lng), 1e-6);
    }

    @Test
    public void thePictureComesFirstAfterTheReadPermission() {
        // With the read permission denied, tapping the picture only requests that one permission.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        make.findViewById(R.id.share_upload_image).performClick();
        assertEquals(List.of(Manifest.permission.READ_EXTERNAL_STORAGE),
                List.of(shadowOf(make).getLastRequestedPermission().requestedPermissions));
        // Clears any started activities, so the null check below sees only what the save button
        // starts.
        shadowOf(make).clearNextStartedActivities();

        text(R.id.share_upload_name, "공원 산책");
        text(R.id.share_upload_tag, "#산책");
        text(R.id.share_upload_des, "같이 걸어요");
        make.findViewById(R.id.share_upload_ok).performClick();
        // With no picture chosen, saving shows this toast and starts no activity.
        assertEquals("이미지를 등록해 주세요.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(make).getNextStartedActivity());
    }
}
