/*
 * Exercises the server that StandIn starts, through the app's own Retrofit service interfaces and
 * await(), one flow per test. The flows cover sign-up and sign-in, connections and blocking, chat
 * rooms, share rooms found by position, picture upload and the thread callbacks run on. Each test
 * makes its own users with join(nick(...)), so users left by other tests in the same run do not
 * interfere. as() builds a service that sends the given JWT.
 */
package melmemex.com.sym.standin;

import static melmemex.com.sym.standin.StandIn.await;
import static melmemex.com.sym.standin.StandIn.id;
import static melmemex.com.sym.standin.StandIn.join;
import static melmemex.com.sym.standin.StandIn.nick;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.Looper;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import melmemex.com.sym.Model.Basic_Model;
import melmemex.com.sym.Model.Chat_Room_List;
import melmemex.com.sym.Model.Connected_List;
import melmemex.com.sym.Model.Login;
import melmemex.com.sym.Model.Notice_List;
import melmemex.com.sym.Model.Share_main_item;
import melmemex.com.sym.http.Retrofits;
import melmemex.com.sym.http.Url;
import melmemex.com.sym.http.service.ChatService;
import melmemex.com.sym.http.service.CommonService;
import melmemex.com.sym.http.service.ShareService;
import melmemex.com.sym.http.service.UserService;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** The server stand-in, reached through the app's own service interfaces as the screens call them. */
@RunWith(RobolectricTestRunner.class)
public class StandInServerTest {

    @Before
    public void start() {
        // start() goes through StandInServer.ensureStarted and turns any failure into an
        // AssertionError, failing the test here.
        StandIn.start();
    }

    private static <S> S as(String jwt, Class<S> service) {
        return Retrofits.createService(service, jwt);
    }

    private static MultipartBody.Part picture(byte[] png) {
        return MultipartBody.Part.createFormData("file", "tmp1", RequestBody.create(MediaType.parse("image/*"), png));
    }

    @Test
    public void signUpThenSignIn() {
        // nick("") yields just a run-unique number, so this SNS id is new and the first token
        // sign-in answers "400".
        String sns = "kakao" + nick("");
        String nickname = nick("k");
        UserService s = Retrofits.createService(UserService.class);
        assertEquals("400", await(s.Login_by_token(sns)).body().status);
        Login joined = await(s.Waye_join_sns(Url.LOGIN + "join/", "kakao", sns, "", nickname, "", "0", "0")).body();
        Login again = await(s.Login_by_token(sns)).body();
        assertEquals("200", again.status);
        // Signing in by token after sign-up returns the same token that sign-up gave.
        assertEquals(joined.token, again.token);

        // the nickname is taken now; a nickname sign-in needs its password
        assertEquals("400", await(s.Duplication_NickCheck(Url.CHECK_NICK, nickname)).body().status);
        // Joining by nickname with a nickname already taken fails with reason nickname_overlap.
        assertEquals("nickname_overlap", await(s.Waye_join_nick(Url.LOGIN + "join/", "nickname", nickname, "pw", "", "0", "0")).body().reason);
        String other = nick("n");
        join(other);
        // join() signs other up with password "pw", so a wrong password gives "400" and "pw" gives
        // "200".
        assertEquals("400", await(s.Waye_login_nick(Url.LOGIN + "login/", "nickname", other, "wrong")).body().status);
        assertEquals("200", await(s.Waye_login_nick(Url.LOGIN + "login/", "nickname", other, "pw")).body().status);
    }

    @Test
    public void connectionMadeByOneIsSeenByTheOther() {
        String aNick = nick("a");
        String a = join(aNick), b = join(nick("b"));
        String aId = id(a), bId = id(b);
        // a adds b by b's id in the path. b then sees a first in the _new part of its connected
        // list, under a's nickname, and has one alarm.
        assertEquals("200", await(as(a, UserService.class).connected_add(Url.CONNECTED_ADD + bId + "/", "")).body().status);

        UserService bs = as(b, UserService.class);
        Connected_List.Data seen = await(bs.getConnected_List(Url.CONNECTED_LIST + "connected/")).body().data;
        assertEquals(aId, seen._new.get(0).target_id);
        assertEquals(aNick, seen._new.get(0).set_name);
        assertEquals(1, await(bs.more_alarm()).body().data.size());

        // once b blocks a, a's connect is refused as blocked
        await(bs.connected_status(Url.CONNECTED_STATUS + aId + "/block"));
        // Once b has blocked a, a's connected_add answers with data "blocked".
        assertEquals("blocked", await(as(a, UserService.class).connected_add(Url.CONNECTED_ADD + bId + "/", "")).body().data);
    }

    @Test
    public void chatMadeAndListed() {
        String a = join(nick("a")), b = join(nick("b")), c = join(nick("c"));
        String bId = id(b), cId = id(c);
        // A group room titled 모임 with b and c. Seen from b, its row carries the title, two members
        // and unread_cnt "0".
        String chatId = await(as(a, ChatService.class).chat_make(Arrays.asList(bId, cId), "모임")).body().chat_id;

        Chat_Room_List.Data row = await(as(b, ChatService.class).chat_list()).body().data.get(0);
        assertEquals(chatId, row.info.chat_id);
        assertEquals("모임", row.chat_title);
        assertEquals(2, row.members.size());
        assertEquals("0", row.info.unread_cnt);

        // a 1:1 room is found again, not made twice
        String one = await(as(a, ChatService.class).chat_make_profile(List.of(bId))).body().chat_id;
        // Asking chat_make_profile twice for the same partner returns the same chat_id.
        assertEquals(one, await(as(a, ChatService.class).chat_make_profile(List.of(bId))).body().chat_id);
    }

    @Test
    public void shareRoomMadeNearAPositionIsFoundFromThere() {
        String a = join(nick("a")), b = join(nick("b"));
        Basic_Model made = await(as(a, ShareService.class).share_make(text("산책"), text("같이 걸어요"), text("#산책 #공원 #"),
                picture(StandIn.png()), text("37.5665"), text("126.978"))).body();

        ShareService bs = as(b, ShareService.class);
        // From 37.57, 126.98, a few hundred metres from where the room was made, b's recos list
        // it; from 35.1796, 129.0756, far away, they do not. a, the maker, still finds it under
        // joined from there.
        Share_main_item near = find(await(bs.share_list(Url.SHARE_LIST + "normal", "37.57", "126.98")).body().recos, made.chat_id);
        assertEquals("산책", near.chat_title);
        // The tags "#산책 #공원 #" come back as [산책, 공원], so the trailing bare # adds no tag.
        assertEquals(List.of("산책", "공원"), near.interest_arr);
        assertEquals(0, near.members.size());
        assertNull(find(await(bs.share_list(Url.SHARE_LIST + "normal", "35.1796", "129.0756")).body().recos, made.chat_id));
        assertNotNull(find(await(as(a, ShareService.class).share_list(Url.SHARE_LIST + "normal", "35.1796", "129.0756")).body().joined, made.chat_id));
    }

    private static RequestBody text(String s) {
        // A plain form-data body for share_make's text parts.
        return RequestBody.create(MultipartBody.FORM, s);
    }

    private static Share_main_item find(List<Share_main_item> items, String chatId) {
        // A linear search by info.chat_id; it returns null when the room is absent, which the
        // assertNull check relies on.
        for (Share_main_item i : items) if (i.info.chat_id.equals(chatId)) return i;
        return null;
    }

    @Test
    public void pictureUploadedIsFetchedBack() throws Exception {
        byte[] png = StandIn.png();
        // The upload returns image and image_thumb names, which are fetched under IMAGE_URL with a
        // plain OkHttp client. The original must come back byte for byte, while the thumbnail only
        // has to answer 200.
        Basic_Model up = await(as(join(nick("a")), CommonService.class).updateImage(picture(png))).body();
        OkHttpClient http = new OkHttpClient();
        assertArrayEquals(png, http.newCall(new Request.Builder().url(Url.IMAGE_URL + up.image).build()).execute().body().bytes());
        assertEquals(200, http.newCall(new Request.Builder().url(Url.IMAGE_URL + up.image_thumb).build()).execute().code());
    }

    @Test
    public void retrofitCallbacksArriveOnTheMainThread() {
        AtomicReference<Thread> where = new AtomicReference<>();
        // Both callbacks record their thread, so a failed call still ends the wait; the check is
        // on where the callback ran, not on success.
        as(join(nick("a")), CommonService.class).common_list().enqueue(new Callback<Notice_List>() {
            @Override
            public void onResponse(Call<Notice_List> call, Response<Notice_List> response) { where.set(Thread.currentThread()); }

            @Override
            public void onFailure(Call<Notice_List> call, Throwable t) { where.set(Thread.currentThread()); }
        });
        StandIn.idleUntil(() -> where.get() != null);
        // Callbacks must run on the main looper's thread, which is why idleUntil's looper idling
        // is what delivers them in the other tests.
        assertSame(Looper.getMainLooper().getThread(), where.get());
    }
}
