/*
 * Differs from Activity_Chat_Room in only two places: a join request before the parent's setup
 * when the mode is "join", and the screen chosen for request code 1006 in startActivityForResult.
 */
package melmemex.com.sym.share.chat;

import android.content.Intent;
import android.os.Bundle;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import melmemex.com.sym.Model.Basic_Model;
import melmemex.com.sym.chat.chat_room.Activity_Chat_Room;
import melmemex.com.sym.http.Retrofits;
import melmemex.com.sym.http.Url;
import melmemex.com.sym.http.service.ShareService;

/**
 * 공유방 채팅: 채팅방 화면 그대로이며, 설정은 공유방 설정(Activity_Share_Chat_Setting, 결과는 채팅방 설정과
 * 같다)을 연다. mode=join 으로 열리면(추천 공유방) 먼저 방에 들어간다.
 */
public class Activity_Share_Chat_Room extends Activity_Chat_Room {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The join request is sent without waiting for it, so the room screen starts setting up
        // before the server has answered, and the answer is ignored.
        if ("join".equals(getIntent().getStringExtra("mode"))) {
            String jwt = getSharedPreferences("user", MODE_PRIVATE).getString("jwt_new", "");
            Retrofits.createService(ShareService.class, jwt).share_room_join(Url.SHARE_JOIN_ROOM + getIntent().getStringExtra("chat_id"))
                    .enqueue(new Callback<Basic_Model>() {
                        @Override public void onResponse(Call<Basic_Model> call, Response<Basic_Model> response) {}
                        @Override public void onFailure(Call<Basic_Model> call, Throwable t) {}
                    });
        }
        // Called after the join is enqueued, so the request is already on its way while the parent
        // sets up the room.
        super.onCreate(savedInstanceState);
    }

    /** 채팅방 설정 요청(1006)을 공유방 설정으로 보낸다. */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        if (requestCode == 1006) {
            // Only the target class changes; the extras and request code stay the same, so the
            // parent receives the result just as it would from its own settings screen.
            intent.setClass(this, Activity_Share_Chat_Setting.class);
        }
        super.startActivityForResult(intent, requestCode);
    }
}
