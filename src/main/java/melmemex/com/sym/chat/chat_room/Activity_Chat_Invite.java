/*
 * Lets the user pick connected users to add to an existing chat room, then sends their ids to the
 * server. The connected list comes from DataLoad or, while the search field has text, from
 * SearchData_Load. Both hand their rows to AdapterNotifyDataSetChanged, which refills the list the
 * upper adapter holds and marks rows that are already picked. Taps on either list keep each item's
 * checked flag and m_select_List in step, and RoomMakeCheck shows the picked strip and enables the
 * complete button. complete_Process posts the picked target_ids for chat_id and closes the screen
 * on status "200".
 */
package melmemex.com.sym.chat.chat_room;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import melmemex.com.sym.Model.Basic_Model;
import melmemex.com.sym.Model.ChatRoom_Info;
import melmemex.com.sym.Model.Connected_List;
import melmemex.com.sym.Model.Connected_List_Basic;
import melmemex.com.sym.Model.Connected_item;
import melmemex.com.sym.R;
import melmemex.com.sym.chat.make_room.Adapter_ChatRoom_Select_List;
import melmemex.com.sym.http.Retrofits;
import melmemex.com.sym.http.service.ChatService;
import melmemex.com.sym.http.service.UserService;

/**
 * Screen for inviting connected users into the existing chat room `chat_id`. Users already in the
 * room (from the "item" extra) are left out of the loaded list.
 */
public class Activity_Chat_Invite extends AppCompatActivity {

    Context m_Context;
    SharedPreferences pref;
    RecyclerView mRecyclerView;
    /**
     * Backing list of the upper adapter. After SetAdapter it is only cleared and refilled, never
     * reassigned, because the adapter keeps this exact object.
     */
    ArrayList<Connected_item> m_Connected_List;
    Adapter_Chat_Invite adapter;
    RecyclerView mSelectRecyclerView;
    Adapter_ChatRoom_Select_List adapter_select_list;
    ArrayList<Connected_item> m_select_List; // 선택된 멤버 리스트

    EditText search_edit;
    TextView select_divide;
    TextView make_room_ok;
    /**
     * True while at least one user is picked; the complete button checks it before calling
     * complete_Process.
     */
    boolean check_roommake = false;
    String chat_id;
    /**
     * Room data passed by the caller; DataLoad reads its members on every full load to drop users
     * who are already in the room.
     */
    ChatRoom_Info.Data mChatData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_invite);
        m_Context = this;
        pref = getSharedPreferences("user", MODE_PRIVATE);
        chat_id = getIntent().getStringExtra("chat_id");
        mChatData = (ChatRoom_Info.Data) getIntent().getSerializableExtra("item");

        // SetAdapter replaces this list with the one it hands to the lower adapter, so that later
        // list is the one every other method uses.
        m_select_List = new ArrayList<Connected_item>();

        // SetAdapter has to run before the two click setups, which register listeners on its
        // adapters. InitView runs before DataLoad because the load reply reads search_edit.
        Init_TitleBar();
        SetAdapter();
        Connected_List_ItemClick();
        Selected_List_ItemClick();
        InitView();
        DataLoad();
    }

    private void Init_TitleBar(){
        TextView title = findViewById(R.id.titleBar_title);
        title.setText(getString(R.string.chat_room_invite));

        LinearLayout back = findViewById(R.id.titleBar_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void SetAdapter(){
        mRecyclerView = findViewById(R.id.make_room_connected);
        LinearLayoutManager layoutManager = new LinearLayoutManager(m_Context);
        mRecyclerView.setLayoutManager(layoutManager);
        m_Connected_List = new ArrayList<Connected_item>();
        adapter = new Adapter_Chat_Invite(m_Connected_List);
        mRecyclerView.setAdapter(adapter);

        // 선택된 리스트
        mSelectRecyclerView = findViewById(R.id.make_room_select_connected);
        LinearLayoutManager layoutManager1 = new LinearLayoutManager(m_Context);
        // Picked users show as a horizontal strip above the connected list.
        layoutManager1.setOrientation(LinearLayoutManager.HORIZONTAL);
        mSelectRecyclerView.setLayoutManager(layoutManager1);
        m_select_List = new ArrayList<Connected_item>();
        adapter_select_list = new Adapter_ChatRoom_Select_List(m_select_List);
        mSelectRecyclerView.setAdapter(adapter_select_list);
    }

    //---------------------------------------------------------------------------// connected user click event
    private void Connected_List_ItemClick(){
        adapter.setOnItemClickListener(new Adapter_Chat_Invite.OnItemClickListener() {
            @Override
            public void onItemClick(LinearLayout view, int position) {
                // The item's own `checked` flag is the selection state.
                if(!m_Connected_List.get(position).checked){   // select
                    m_Connected_List.get(position).checked = true;
                    view.setBackgroundColor(m_Context.getColor(R.color.blue_back));
                    // The same object goes into both lists, so a later reload can match it by
                    // target_id and show the row checked again.
                    m_select_List.add(m_Connected_List.get(position));
                    RoomMakeCheck(true);

                    adapter_select_list.notifyDataSetChanged();
                }else{  // unselect
                    m_Connected_List.get(position).checked = false;
                    view.setBackgroundColor(m_Context.getColor(R.color.colorWhite));

                    //case target_id
                    for(int i = m_select_List.size()-1; i>=0; i--)
                        if(m_Connected_List.get(position).target_id.equals(m_select_List.get(i).target_id)) m_select_List.remove(i);

                    // The strip and the button switch off only once nothing is left picked.
                    if(m_select_List.size()==0) RoomMakeCheck(false);
                    adapter_select_list.notifyDataSetChanged();
                }
            }
        });
    }

    private void Selected_List_ItemClick(){
        adapter_select_list.setOnItemClickListener(new Adapter_ChatRoom_Select_List.OnItemClickListener() {
            @Override
            public void onItemClick(RelativeLayout view, int position) {
                // `position` is an index into m_select_List, not into the connected list. The
                // row is matched by target_id, as in Activity_ChatRoom_Make.
                for(int i =0; i< m_Connected_List.size(); i++)
                    if(m_Connected_List.get(i).target_id.equals(m_select_List.get(position).target_id)) m_Connected_List.get(i).checked = false;
                // The entry is removed only after the loop, because the loop still reads
                // m_select_List.get(position).
                m_select_List.remove(position);
                adapter_select_list.notifyDataSetChanged();
                // The upper list is notified as well, so its rows rebind after their checked flags
                // changed.
                adapter.notifyDataSetChanged();

                if(m_select_List.size()==0) RoomMakeCheck(false);
            }
        });
    }

    private void InitView() {
        //---------------------------------------------------------------------------// search connected user
        search_edit = findViewById(R.id.make_room_edit);
        search_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the field reloads the full list; any other text searches. Every edit
                // sends its own request; a reply for text that is no longer in the field is dropped.
                if(s.toString().equals("")){
                    DataLoad(); // load
                }else{
                    SearchData_Load(s.toString()); // search
                }
            }
        });
        // 선택된 멤버의 구분선
        select_divide = findViewById(R.id.make_room_select_divide);
        //---------------------------------------------------------------------------// 완료 버튼
        make_room_ok = findViewById(R.id.make_room_ok);
        make_room_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps do nothing while no user is picked.
                if(check_roommake){
                    complete_Process();
                }
            }
        });
    }

    /**
     * Switches the button background, the picked strip and its divider together, and records the
     * state in check_roommake so the three cannot drift apart.
     */
    private void RoomMakeCheck(boolean check){
        if(check){
            // active
            make_room_ok.setBackgroundResource(R.drawable.border_maincolorback_radius50);
            mSelectRecyclerView.setVisibility(View.VISIBLE);
            select_divide.setVisibility(View.VISIBLE);
            check_roommake = true;
        }else{
            // deactive
            make_room_ok.setBackgroundResource(R.drawable.border_grayback_radius50);
            mSelectRecyclerView.setVisibility(View.GONE);
            select_divide.setVisibility(View.GONE);
            check_roommake = false;
        }
    }

    //---------------------------------------------------------------------------// load my connected user
    private void DataLoad(){
        String url = "https://api.chatapp.example/index.php/user/connect_list/connected/";
        // Each request builds its service with the token stored under "jwt_new" in the "user"
        // preferences.
        UserService callbackService = Retrofits.createService(UserService.class, pref.getString("jwt_new", ""));
        Call<Connected_List> call = callbackService.getConnected_List(url);
        call.enqueue(new Callback<Connected_List>() {
            @Override
            public void onResponse(Call<Connected_List> call, Response<Connected_List> response) {
                // A full-list reply that lands after the user has typed a search is dropped, so it
                // cannot overwrite the search results.
                if(!search_edit.getText().toString().equals("")) return;
                if(response.isSuccessful()){
                    if(response.body().status.equals("200")){
                        // If the reply has no normal list, the rows already on screen stay as they
                        // are.
                        if(response.body().data.normal!=null){
                            ArrayList<Connected_item> temp_Connected_List = response.body().data.normal;
                            // chatroom members are left out
                            for(int i=0; i<mChatData.members.size(); i++){
                                for(int j=temp_Connected_List.size()-1; j>=0; j--){
                                    if(temp_Connected_List.get(j).target_id.equals(mChatData.members.get(i).user_id)){
                                        temp_Connected_List.remove(j);
                                    }
                                }
                            }
                            AdapterNotifyDataSetChanged(temp_Connected_List);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<Connected_List> call, Throwable t) {
            }
        });
    }
    //---------------------------------------------------------------------------// search user
    private void SearchData_Load(String text){
        String url = "https://api.chatapp.example/index.php/user/connect_find/connect/";
        UserService callbackService = Retrofits.createService(UserService.class, pref.getString("jwt_new", ""));
        Call<Connected_List_Basic> call = callbackService.connected_search(url ,text);
        call.enqueue(new Callback<Connected_List_Basic>() {
            @Override
            public void onResponse(Call<Connected_List_Basic> call, Response<Connected_List_Basic> response) {
                if(!text.equals(search_edit.getText().toString())) return;
                if(response.isSuccessful()){
                    if(response.body().status.equals("200")){

                        // An empty result leaves the previous rows on screen instead of clearing
                        // the list.
                        if(response.body().data.size()>0){
                            AdapterNotifyDataSetChanged(response.body().data);
                        }

                    }
                }
            }

            @Override
            public void onFailure(Call<Connected_List_Basic> call, Throwable t) {
            }
        });
    }

    /**
     * Replaces the contents in place, so the adapter keeps the same list object. Rows of users
     * already selected come back checked.
     */
    private void AdapterNotifyDataSetChanged(ArrayList<Connected_item> item){
        // Detaches the RecyclerView's current child views before the data underneath them is
        // swapped.
        mRecyclerView.removeAllViews();
        m_Connected_List.clear();
        m_Connected_List.addAll(item);
        // Marks rows whose target_id is already picked, so the selection stays visible after a
        // reload or a search. Flags are only set here, never cleared. For example, if u2 is picked
        // and a search returns [u2, u5], u2's row comes back checked.
        for(int i =0; i< m_Connected_List.size(); i++)
            for(int j =0; j< m_select_List.size(); j++)
                if(m_Connected_List.get(i).target_id.equals(m_select_List.get(j).target_id)) m_Connected_List.get(i).checked = true;

        // The notify call is posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1004 is handled: its RESULT_OK closes this screen too, and any other
        // code or result is ignored.
        switch (requestCode){
            case 1004:
                if (resultCode == RESULT_OK) {
                    finish();
                }
                break;
        }
    }

    private void complete_Process(){
        // chat_id goes in the URL path. The body carries the target_id of each picked user, in the
        // order they were picked.
        String url = "https://api.chatapp.example/index.php/chat/invite_chat/"+chat_id;
        ArrayList<String> list = new ArrayList<String>();
        for(int i=0; i<m_select_List.size(); i++){
            list.add(m_select_List.get(i).target_id);
        }
        ChatService callbackService = Retrofits.createService(ChatService.class, pref.getString("jwt_new", ""));
        Call<Basic_Model> call = callbackService.chat_invite(url, list);
        call.enqueue(new Callback<Basic_Model>() {
            @Override
            public void onResponse(Call<Basic_Model> call, Response<Basic_Model> response) {
                if(response.isSuccessful() && response.body().status.equals("200")){
                    Toast.makeText(m_Context, getString(R.string.invite_doing), Toast.LENGTH_SHORT).show();
                    finish();
                }
            }

            // A network failure, like a non-successful response, keeps the screen open so the
            // user can send again.
            @Override
            public void onFailure(Call<Basic_Model> call, Throwable t) {
            }
        });
    }
}
