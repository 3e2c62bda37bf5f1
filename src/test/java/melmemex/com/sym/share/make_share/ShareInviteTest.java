package melmemex.com.sym.share.make_share;

import static melmemex.com.sym.share.ShareRooms.frame;
import static melmemex.com.sym.share.ShareRooms.make;
import static melmemex.com.sym.share.ShareRooms.place;
import static melmemex.com.sym.standin.StandIn.await;
import static melmemex.com.sym.standin.StandIn.id;
import static melmemex.com.sym.standin.StandIn.idleUntil;
import static melmemex.com.sym.standin.StandIn.join;
import static melmemex.com.sym.standin.StandIn.nick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import melmemex.com.sym.Model.Share_invite_list;
import melmemex.com.sym.R;
import melmemex.com.sym.http.Retrofits;
import melmemex.com.sym.http.Url;
import melmemex.com.sym.http.service.ShareService;
import melmemex.com.sym.http.service.UserService;
import melmemex.com.sym.mypage.Activity_Main_Profile;
import melmemex.com.sym.share.ShareRooms;
import melmemex.com.sym.share.chat.Activity_Share_Chat_Room;
import okhttp3.Interceptor;

/** Inviting people into a new share room: invite (with its push), block, a profile, on to the room. */
@RunWith(RobolectricTestRunner.class)
public class ShareInviteTest {

    @Test
    public void inviteWithPushBlockOpenAProfileAndGoToTheRoom() throws Exception {
        double[] here = place();
        String me = ShareRooms.signIn("inv", here);
        String room = make(me, "공원 산책", here);
        String bNick = nick("inv"), b = join(bNick), c = join(nick("inv")), bId = id(b);   // the newest come first: c, b
        List<String> sent = new CopyOnWriteArrayList<>();
        Interceptor record = chain -> {
            okhttp3.Response r = chain.proceed(chain.request());
            sent.add(chain.request().url().encodedPath() + " " + r.code());
            return r;
        };
        Retrofits.httpClient.addNetworkInterceptor(record);
        try {
            Activity_Share_Invite invite = Robolectric.buildActivity(Activity_Share_Invite.class,
                    new Intent().putExtra("chat_id", room)).setup().visible().get();
            RecyclerView list = invite.findViewById(R.id.connected_search_rv);
            idleUntil(() -> list.getAdapter().getItemCount() > 2);
            frame();
            View rowB = list.findViewHolderForAdapterPosition(2).itemView;
            assertEquals(bNick, ((TextView) rowB.findViewById(R.id.child_connected_nickname)).getText().toString());

            rowB.findViewById(R.id.child_connected_add).performClick();
            idleUntil(() -> sent.contains("/invitepush/" + bId + " 200"));
            Share_invite_list.Data asked = await(Retrofits.createService(ShareService.class, b).share_room_invite_list()).body().data.get(0);
            assertEquals(room, asked.share_room);

            rowB.findViewById(R.id.child_connected_profile_ly).performClick();
            Intent profile = shadowOf(invite).getNextStartedActivity();
            assertEquals(Activity_Main_Profile.class.getName(), profile.getComponent().getClassName());
            assertEquals(bId, profile.getStringExtra("target_id"));

            int rows = list.getAdapter().getItemCount();
            list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.child_connected_block).performClick();
            idleUntil(() -> list.getAdapter().getItemCount() == rows - 1);
            assertEquals("1", await(Retrofits.createService(UserService.class, c).user_info(Url.USER_INFO + id(me))).body().data.blocked);

            invite.findViewById(R.id.share_go_chat).performClick();
            Intent go = shadowOf(invite).getNextStartedActivity();
            assertEquals(Activity_Share_Chat_Room.class.getName(), go.getComponent().getClassName());
            assertEquals(room, go.getStringExtra("chat_id"));
        } finally {
            Retrofits.httpClient.networkInterceptors().remove(record);
        }
    }
}
