/*
 * Member picker for starting a chat. It loads connected users into a vertical list
 * (m_Connected_List) and mirrors each pick into a horizontal strip (m_select_List). Each adapter
 * holds its list object, so edits here followed by notify calls redraw the screen. Typing replaces
 * the vertical list with search results, and clearing the field reloads the full list; in both
 * cases rows whose target_id is already picked come back checked. Confirm with one pick creates a
 * one-to-one room directly and opens it. With more picks it hands them to
 * Activity_ChatRoom_Final_Make and closes when that screen returns RESULT_OK.
 */
package melmemex.com.sym.chat.make_room;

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
import melmemex.com.sym.chat.chat_room.Activity_Chat_Room;
import melmemex.com.sym.http.Retrofits;
import melmemex.com.sym.http.service.ChatService;
import melmemex.com.sym.http.service.UserService;

public class Activity_ChatRoom_Make extends AppCompatActivity {
    Context m_Context;

    EditText search_edit;
    /**
     * m_Connected_List backs the vertical list; m_select_List backs the strip and holds the
     * current picks.
     */
    ArrayList<Connected_item> m_Connected_List, m_select_List;

    TextView select_divide, make_room_ok;
    RecyclerView mRecyclerView, mSelectRecyclerView;

    Adapter_ChatRoom_Connect_List adapter;
    Adapter_ChatRoom_Select_List adapter_select_list;
    /**
     * True while at least one user is picked; the confirm button does nothing while it is false.
     */
    boolean check_roommake = false;

    SharedPreferences pref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_room_make);
        m_Context = this;
        pref = getSharedPreferences("user", MODE_PRIVATE);
        m_select_List = new ArrayList<>();
        Init_TitleBar();
        // SetAdapter must run before the two click-wiring calls, because they attach listeners to
        // the adapters it creates. DataLoad goes last because its callback reads search_edit,
        // which InitView sets.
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
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        m_Connected_List = new ArrayList<>();
        adapter = new Adapter_ChatRoom_Connect_List(m_Connected_List);
        mRecyclerView.setAdapter(adapter);

        mSelectRecyclerView = findViewById(R.id.make_room_select_connected);
        LinearLayoutManager mLayoutManager2 = new LinearLayoutManager(this);
        mLayoutManager2.setOrientation(RecyclerView.HORIZONTAL);
        mSelectRecyclerView.setLayoutManager(mLayoutManager2);
        m_select_List = new ArrayList<>();
        adapter_select_list = new Adapter_ChatRoom_Select_List(m_select_List);
        mSelectRecyclerView.setAdapter(adapter_select_list);
    }

    private void Connected_List_ItemClick(){
        adapter.setOnItemClickListener(new Adapter_ChatRoom_Connect_List.OnItemClickListener() {
            @Override
            public void onItemClick(LinearLayout v, int position) {
                // An unchecked row is marked and appended to the picks, and the first pick enables
                // confirm.
                if(!m_Connected_List.get(position).checked){
                    m_Connected_List.get(position).checked = true;
                    m_select_List.add(m_Connected_List.get(position));
                    RoomMakeCheck(true);
                    adapter.notifyDataSetChanged();
                    adapter_select_list.notifyDataSetChanged();
                } else {
                    m_Connected_List.get(position).checked = false;
                    for(int i = m_select_List.size() - 1; i >= 0; i --) {
                        // Matching is by target_id because a reload or search fills the connected
                        // list with different objects for the same user. Walking backwards keeps
                        // removal from skipping the next entry.
                        if (m_Connected_List.get(position).target_id.equals(m_select_List.get(i).target_id)) {
                            m_select_List.remove(i);
                        }
                    }
                    // Removing the last pick hides the strip and disables confirm again.
                    if(m_select_List.size() == 0){
                        RoomMakeCheck(false);
                    }
                    adapter.notifyDataSetChanged();
                    adapter_select_list.notifyDataSetChanged();
                }
            }
        });
    }

    private void Selected_List_ItemClick(){
        adapter_select_list.setOnItemClickListener(new Adapter_ChatRoom_Select_List.OnItemClickListener() {
            @Override
            public void onItemClick(RelativeLayout v, int position) {
                // The matching row may be absent when the vertical list holds search results; then
                // only the pick is removed.
                for(int i = 0; i < m_Connected_List.size(); i ++){
                    if(m_Connected_List.get(i).target_id.equals(m_select_List.get(position).target_id)){
                        m_Connected_List.get(i).checked = false;
                    }
                }
                // Removal comes after the loop because the loop reads the pick at this position.
                m_select_List.remove(position);
                adapter_select_list.notifyDataSetChanged();
                adapter.notifyDataSetChanged();
                if(m_select_List.size() == 0){
                    RoomMakeCheck(false);
                }
            }
        });
    }

    private void InitView(){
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
                // An empty field restores the full list. Any other text sends a search request on
                // every change; a reply for text that is no longer in the field is dropped.
                if(s.toString().equals("")){
                    DataLoad();
                } else {
                    SearchData_Load(s.toString());
                }
            }
        });

        select_divide = findViewById(R.id.make_room_select_divide);
        make_room_ok = findViewById(R.id.make_room_ok);
        make_room_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(check_roommake){
                    // A single pick goes straight to one-to-one creation; two or more open the
                    // naming screen with request code 1004.
                    if(m_select_List.size() == 1){
                        complete_Process();
                    } else {
                        Intent intent = new Intent(m_Context, Activity_ChatRoom_Final_Make.class);
                        intent.putParcelableArrayListExtra("data", m_select_List);
                        startActivityForResult(intent, 1004);
                    }
                }
            }
        });
    }

    /**
     * Called only with exactly one pick, so the id list holds one target_id.
     */
    private void complete_Process(){
        ArrayList<String> arr = new ArrayList<>();
        for(int i = 0; i < m_select_List.size(); i ++){
            arr.add(m_select_List.get(i).target_id);
        }
        Call<Basic_Model> call = Retrofits.createService(ChatService.class, pref.getString("jwt_new", ""))
                .chat_make_profile(arr);
        call.enqueue(new Callback<Basic_Model>() {
            @Override
            public void onResponse(Call<Basic_Model> call, Response<Basic_Model> response) {
                if (response.isSuccessful()) {
                    if(response.body().status.equals("200")) {
                        // A room is opened only when chat_id is non-null, not the text "null", and
                        // not empty. The toast and finish below run for any status "200".
                        if(response.body().chat_id != null && !response.body().chat_id.equals("null") && !response.body().chat_id.equals("")) {
                            goChat(response.body().chat_id);
                        }
                        Toast.makeText(m_Context, m_Context.getString(R.string.room_make_des), Toast.LENGTH_SHORT).show();
                        // goChat only enqueues its request, so this screen finishes first and the
                        // chat room opens when the room info arrives.
                        finish();
                    }
                }
            }

            @Override
            public void onFailure(Call<Basic_Model> call, Throwable t) {

            }
        });
    }

    /**
     * Looks up the room by chat_id, placed as the last path segment with a trailing slash, then
     * opens Activity_Chat_Room. It passes the room data as "item" and the chat_id from data.info.
     */
    private void goChat(String chat_id){
        String _url = "https://api.service.example/index.php/chat/chat_info/" + chat_id + "/";
        Call<ChatRoom_Info> call = Retrofits.createService(ChatService.class, pref.getString("jwt_new", ""))
                .chat_room_info(_url);
        call.enqueue(new Callback<ChatRoom_Info>() {
            @Override
            public void onResponse(Call<ChatRoom_Info> call, Response<ChatRoom_Info> response) {
                if(response.isSuccessful()){
                    if(response.body().status.equals("200")) {
                        Intent intent = new Intent(m_Context, Activity_Chat_Room.class);
                        intent.putExtra("item", response.body().data);
                        intent.putExtra("chat_id", response.body().data.info.chat_id);
                        startActivity(intent);
                    }
                }
            }

            @Override
            public void onFailure(Call<ChatRoom_Info> call, Throwable t) {

            }
        });
    }

    /**
     * Switches the button background, strip visibility, divider visibility and the confirm flag
     * together, so they never disagree.
     */
    private void RoomMakeCheck(boolean check){
        if(check) {
            make_room_ok.setBackgroundResource(R.drawable.border_maincolorback_radius50);
            mSelectRecyclerView.setVisibility(View.VISIBLE);
            select_divide.setVisibility(View.VISIBLE);
            check_roommake = true;
        } else {
            make_room_ok.setBackgroundResource(R.drawable.border_grayback_radius50);
            mSelectRecyclerView.setVisibility(View.GONE);
            select_divide.setVisibility(View.GONE);
            check_roommake = false;
        }
    }

    /**
     * Reloads all connected users and merges the three groups in the order _new, favorite, normal.
     */
    private void DataLoad(){
        Call<Connected_List> call = Retrofits.createService(UserService.class, pref.getString("jwt_new", ""))
                .getConnected_List("https://api.service.example/index.php/user/connect_list/connected/");
        call.enqueue(new Callback<Connected_List>() {
            @Override
            public void onResponse(Call<Connected_List> call, Response<Connected_List> response) {
                // A reply that arrives after the user has started typing is dropped, so it cannot
                // overwrite search results.
                if(!search_edit.getText().toString().equals("")) return;
                if(response.isSuccessful()){
                    if(response.body().status.equals("200")){
                        if(response.body().data != null) {
                            ArrayList<Connected_item> arrayList = new ArrayList<>();
                            for (int i = 0; i < response.body().data._new.size(); i++) {
                                arrayList.add(response.body().data._new.get(i));
                            }
                            for (int i = 0; i < response.body().data.favorite.size(); i++) {
                                arrayList.add(response.body().data.favorite.get(i));
                            }
                            for (int i = 0; i < response.body().data.normal.size(); i++) {
                                arrayList.add(response.body().data.normal.get(i));
                            }
                            AdapterNotifyDataSetChanged(arrayList);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<Connected_List> call, Throwable t) {

            }
        });
    }

    private void SearchData_Load(String search){
        Call<Connected_List_Basic> call = Retrofits.createService(UserService.class, pref.getString("jwt_new", ""))
                .connected_search("https://api.service.example/index.php/user/connect_find/connect/", search);
        call.enqueue(new Callback<Connected_List_Basic>() {
            @Override
            public void onResponse(Call<Connected_List_Basic> call, Response<Connected_List_Basic> response) {
                // The query captured at send time must still match the field. Typing "a" then "ab"
                // sends two requests, and a late reply for "a" is discarded.
                if(!search.equals(search_edit.getText().toString())) return;
                if(response.isSuccessful()){
                    if(response.body().status.equals("200")){
                        // An empty result leaves the previously shown list in place.
                        if(response.body().data.size() > 0){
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
     * Contents are replaced in place because both the adapter and the click handlers hold this
     * same m_Connected_List reference. Rows of users already picked come back checked.
     */
    private void AdapterNotifyDataSetChanged(ArrayList<Connected_item> arrayList){
        mRecyclerView.removeAllViews();
        m_Connected_List.clear();
        m_Connected_List.addAll(arrayList);
        // Checks each row against each pick, n times m comparisons. A row not among the picks
        // keeps the checked value of the object it came in with.
        for(int i = 0; i < m_Connected_List.size(); i ++){
            for(int j = 0; j < m_select_List.size(); j ++){
                if(m_Connected_List.get(i).target_id.equals(m_select_List.get(j).target_id)){
                    m_Connected_List.get(i).checked = true;
                }
            }
        }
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
        // 1004 is the request code used for the naming screen. RESULT_OK means the room was made,
        // so the picker closes. Any other result keeps the picks for another try.
        if(requestCode == 1004){
            if(resultCode == RESULT_OK){
                finish();
            }
        }
    }
}
