/*
 * Shows people to invite into the share room whose chat_id came in the starting intent, and offers
 * a button that opens that room. The list is a header item (type 0) followed by one row per user
 * (type 1). Each item carries a section label, the recommend or the all string, which
 * SearchData_Delete uses to tell search rows from recommended ones. onCreate first builds the list
 * with no users, and the recommendation request rebuilds it with a fresh adapter once the server
 * answers with status "200" and data.
 */
package melmemex.com.sym.share.make_share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import melmemex.com.sym.Model.Recommend_List;
import melmemex.com.sym.Model.Recommend_item;
import melmemex.com.sym.R;
import melmemex.com.sym.http.Retrofits;
import melmemex.com.sym.http.service.UserService;
import melmemex.com.sym.mypage.Activity_Main_Profile;
import melmemex.com.sym.share.chat.Activity_Share_Chat_Room;

public class Activity_Share_Invite extends AppCompatActivity {

    Context m_Context;
    SharedPreferences pref;
    RecyclerView recyclerview;
    Adapter_Share_Invite adapter;
    ArrayList<Adapter_Share_Invite.Item> data;
    ArrayList<Recommend_item> recommend_list;
    String chat_id;

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_invite);
        m_Context               = this;
        pref                    = getSharedPreferences("user", Activity.MODE_PRIVATE);

        // Room id passed by the creation screen; it is handed to every adapter and to the chat
        // room screen.
        chat_id                 = getIntent().getStringExtra("chat_id");
        data                    = new ArrayList<>();
        adapter                 = new Adapter_Share_Invite(data, chat_id);
        recommend_list          = new ArrayList<>();

        Init_TitleBar();
        // The request is asynchronous, so the RecommendSetting call that follows runs first, on an
        // empty list, giving the RecyclerView an adapter before any answer.
        getRecommend_List();
        RecommendSetting();
        InitView();
        // Binds the profile listener to whichever adapter exists at this moment.
        List_ItemClick_profile();
    }

    private void Init_TitleBar(){
        TextView title          = (TextView) findViewById(R.id.titleBar_title);
        title.setText(getString(R.string.chat_room_invite));

        LinearLayout back       = (LinearLayout) findViewById(R.id.titleBar_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView option         = (TextView) findViewById(R.id.titleBar_option);
        option.setText(getString(R.string.invite_connect));
        option.setVisibility(View.GONE);
    }

    private void InitView(){
        TextView go_room        = (TextView) findViewById(R.id.share_go_chat);
        go_room.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(m_Context, Activity_Share_Chat_Room.class);
                intent.putExtra("chat_id", chat_id);
                startActivity(intent);
            }
        });
    }

    /**
     * Only an HTTP success whose body status is "200" and whose data is not null replaces
     * recommend_list and rebuilds the list; failures are ignored and the list stays as it was.
     */
    private void getRecommend_List(){
        Retrofits.createService(UserService.class, pref.getString("jwt_new", "")).recommend_user_list().enqueue(new Callback<Recommend_List>() {
            @Override
            public void onResponse(Call<Recommend_List> call, Response<Recommend_List> response) {
                if(response.isSuccessful()) {
                    if(response.body().status.equals("200")) {
                        if(response.body().data != null) {
                            recommend_list = response.body().data;
                            RecommendSetting();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<Recommend_List> call, Throwable t) {

            }
        });
    }

    /**
     * Replaces both data and adapter instead of updating them, so an earlier adapter no longer
     * sees later changes to data. With three recommended users the list holds four items: the
     * header and three rows tagged "recommend"; with none it is empty.
     */
    private void RecommendSetting() {
        recyclerview = (RecyclerView) findViewById(R.id.connected_search_rv);
        recyclerview.setLayoutManager(new LinearLayoutManager(m_Context, LinearLayoutManager.VERTICAL, false));

        data = new ArrayList<>();
        if(recommend_list.size() > 0) {
            data.add(new Adapter_Share_Invite.Item(0, getString(R.string.recommend), null, ""));
            for (int i = 0; i < recommend_list.size(); i++)
                data.add(new Adapter_Share_Invite.Item(1, getString(R.string.recommend), recommend_list.get(i), "recommend"));
        }

        adapter = new Adapter_Share_Invite(data, chat_id);
        recyclerview.setAdapter(adapter);
    }

    private void Search_Process(String query) {
        Retrofits.createService(UserService.class, pref.getString("jwt_new", "")).user_search(query).enqueue(new Callback<Recommend_List>() {
            @Override
            public void onResponse(Call<Recommend_List> call, Response<Recommend_List> response) {
                if(response.isSuccessful()) {
                    if(response.body().status.equals("200")) {
                        AdapterNotifyDataSetChanged(response.body().data);
                    }
                }
            }

            @Override
            public void onFailure(Call<Recommend_List> call, Throwable t) {

            }
        });
    }

    /**
     * Drops earlier search rows, then appends an "all" header and one row per found user to the
     * list the current adapter holds; an empty result leaves only the recommended section. Two
     * users found after three recommended gives 4 + 3 = 7 items.
     */
    private void AdapterNotifyDataSetChanged(ArrayList<Recommend_item> data_list) {
        SearchData_Delete();
        if(data_list.size() > 0) {
            data.add(new Adapter_Share_Invite.Item(0, getString(R.string.all), null, ""));
            for (int i = 0; i < data_list.size(); i++)
                data.add(new Adapter_Share_Invite.Item(1, getString(R.string.all), data_list.get(i), "all"));
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Walks backwards from the end, removing items labelled with the all string and stopping at
     * the first recommended item, since search rows are appended after the recommended section.
     * With [header, R1, R2, all header, A1] it removes A1 and the all header, then stops at R2;
     * with no recommended items every all item is removed.
     */
    private void SearchData_Delete(){
        for(int t = data.size() -1; t >= 0; t--) {
            if(data.get(t).text.equals(getString(R.string.all))) data.remove(t);
            else if(data.get(t).text.equals(getString(R.string.recommend))) break;
        }
    }

    /**
     * A profile tap opens the profile screen for target_id with type "non" when there are
     * recommended users, or otherwise when the list has any item; with both empty the tap does
     * nothing.
     */
    private void List_ItemClick_profile(){
        adapter.setOnItemClickListener_profile(new Adapter_Share_Invite.OnItemClickListener_profile(){
            @Override
            public void OnItemClickListener_profile(String target_id){
                boolean is_onclick = false;

                if(recommend_list.size() > 0) {
                    is_onclick = true;

                    Intent i_profile = new Intent(m_Context, Activity_Main_Profile.class);
                    i_profile.putExtra("type", "non");
                    i_profile.putExtra("target_id", target_id);
                    startActivity(i_profile);
                }

                if(!is_onclick) {
                    if(data.size() > 0) {
                        Intent i_profile = new Intent(m_Context, Activity_Main_Profile.class);
                        i_profile.putExtra("type", "non");
                        i_profile.putExtra("target_id", target_id);
                        startActivity(i_profile);
                    }
                }
            }
        });
    }
}
