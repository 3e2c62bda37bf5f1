/*
 * Full-screen popup that walks through pending share-room invites one at a time. The list comes
 * from the "ask" intent extra or, if that is absent, from a server fetch. process indexes the
 * invite on screen. An accept or refuse that succeeds calls NextProcess, which shows the next
 * invite or closes after the last one. Accepting joins the room and then deletes the invite.
 */
package melmemex.com.sym.share.option;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import melmemex.com.sym.Model.Basic_Model;
import melmemex.com.sym.Model.Share_invite_list;
import melmemex.com.sym.R;
import melmemex.com.sym.http.Retrofits;
import melmemex.com.sym.http.service.ShareService;

public class Activity_Invite_Popup extends AppCompatActivity {

    Context m_Context;
    SharedPreferences pref;

    TextView nick,orient_pop_des1,orient_pop_des2;
    TextView ok,cancel;
    CircularImageView profile;

    /**
     * Stays at -1 until a list is available; after that it is the index of the invite being shown.
     */
    int process = -1;

    ArrayList<Share_invite_list.Data> list;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_invite_popup);

        m_Context = this;
        pref = getSharedPreferences("user", MODE_PRIVATE);

        profile = findViewById(R.id.orient_pop_profile);
        nick = findViewById(R.id.orient_pop_nick);
        ok = findViewById(R.id.orient_pop_ok);
        cancel = findViewById(R.id.orient_pop_cancel);
        orient_pop_des1 = findViewById(R.id.orient_pop_des1);
        orient_pop_des2= findViewById(R.id.orient_pop_des2);


        // When the caller passes a list, it is used as is and no fetch happens.
        list = (ArrayList<Share_invite_list.Data>) getIntent().getSerializableExtra("ask");
        if(list!=null){
            process =0;
            // A one-entry list whose share_title is null is treated as empty, and the popup closes
            // without showing anything.
            if(list.size()==1 && list.get(process).share_title==null){
                finish();
            }else{
                PopupProcess(list.get(process));
            }
        }else {
            Local_Invite_check();
        }

    }

    //    초대 목록 보기
    private void Local_Invite_check() {
        ShareService apiService = Retrofits.createService(ShareService.class,pref.getString("jwt_new", ""));
        Call<Share_invite_list> call = apiService.share_room_invite_list();
        call.enqueue(new Callback<Share_invite_list>() {
            @Override
            public void onResponse(@NonNull Call<Share_invite_list> call, @NonNull Response<Share_invite_list> response) {
                // Both HTTP success and a body status of "200" are needed; a null or empty list
                // then closes the popup.
                if(response.isSuccessful() && response.body().status.equals("200")){
                    list = response.body().data;
                    if(list!=null && list.size()>0){
                        process =0;
                        PopupProcess(list.get(process));
                    }else {
                        finish();
                    }

                }else {
                    // 목록을 받지 못하면 보여줄 것이 없으니 닫는다 (뒤로 가기가 막혀 있다)
                    finish();
                }
            }

            @Override
            public void onFailure(@NonNull Call<Share_invite_list> call, @NonNull Throwable t) {
                finish();
            }
        });

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches outside the window return false. Every other touch is consumed, so nothing
        // reaches views beneath.
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {

            return false;

        }
        return true;

    }

    /**
     * Back does nothing, so the popup only closes after every invite has been accepted or refused,
     * or when the list cannot be fetched.
     */
    @Override
    public void onBackPressed() {
    }


    /**
     * Runs for each invite in turn. It rebinds the views and replaces both click listeners, so the
     * buttons always act on the current invite's invite_id.
     */
    private void PopupProcess(Share_invite_list.Data data) {
        // The literal string "null" is also treated as a missing image, along with null and empty.
        if(data.chat_profile != null && !data.chat_profile.equals("null") && !data.chat_profile.equals("")){
            Glide.with(getApplicationContext()).load("https://api-php.service.example/uploads/"+data.chat_profile).into(profile);
        }else{
            Glide.with(getApplicationContext()).load(R.drawable.ic_profile_default).into(profile);
        }

        orient_pop_des1.setText(data.share_title);
        orient_pop_des2.setText(data.chat_des);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AcceptProcess(data.invite_id);
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RefuseProcess(data.invite_id,false);

            }
        });
    }

    /**
     * For example, with 3 invites, answering the third raises process to 3, which is not below 3,
     * so the popup finishes.
     */
    private void NextProcess() {
        ++process;
        if(process<list.size()){
            PopupProcess(list.get(process));
        }else{
            finish();
        }
    }

    /**
     * Only HTTP success is checked here, not the body status. On failure the same invite stays on
     * screen and can be tapped again.
     */
    private void AcceptProcess(String invite_id) {
        String url = "https://api-php.service.example/index.php/chat/share_room_join/" + invite_id;
        ShareService apiService = Retrofits.createService(ShareService.class, pref.getString("jwt_new", ""));
        Call<Basic_Model> response = apiService.share_room_join(url);
        response.enqueue(new Callback<Basic_Model>() {
            @Override
            public void onResponse(Call<Basic_Model> call, Response<Basic_Model> response_data) {
                if (response_data.isSuccessful()) {
                    // The delete runs in the background, and NextProcess is called straight after
                    // without waiting for its reply.
                    RefuseProcess(invite_id,true);
                    Toast.makeText(m_Context,"참여 하였습니다",Toast.LENGTH_SHORT).show();
                    NextProcess();
                }

            }

            @Override
            public void onFailure(Call<Basic_Model> call, Throwable t) {

            }
        });

    }



    // check가 true이면 참여 후 초대 삭제만 하고, 다음 초대로 넘어가는 것은 AcceptProcess에서 처리
    private void RefuseProcess(String invite_id, boolean check) {
        String url = "https://api-php.service.example/index.php/chat/share_room_invite_del/" + invite_id;
        ShareService apiService = Retrofits.createService(ShareService.class, pref.getString("jwt_new", ""));
        Call<Basic_Model> response = apiService.share_room_refuse(url);
        response.enqueue(new Callback<Basic_Model>() {
            @Override
            public void onResponse(Call<Basic_Model> call, Response<Basic_Model> response_data) {
                // When check is false, a refusal advances only on HTTP success; on a failure the
                // invite stays on screen.
                if (response_data.isSuccessful()) {
                    if(!check) {
                        Toast.makeText(m_Context,"거절하였습니다.",Toast.LENGTH_SHORT).show();
                        NextProcess();
                    }
                }

            }

            @Override
            public void onFailure(Call<Basic_Model> call, Throwable t) {

            }
        });
    }
}
