/*
 * Shows the user's chat rooms in a list and lets them open, mute, rename or leave a room.
 * onCreateView sets up the preferences, the list and the adapter that every later step reads. The
 * list is fetched from the chat service whenever the fragment resumes and whenever a "noti"
 * broadcast arrives while it is resumed, and each request carries the "jwt_new" token from the
 * "user" preferences. Tapping a room fetches its details before opening the room screen. A long
 * press opens a menu whose actions send toggle, rename or leave requests, and each reply patches
 * the local list by chat_id.
 */
package melmemex.com.sym.chat;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import melmemex.com.sym.MainActivity;
import melmemex.com.sym.Model.Basic_Model;
import melmemex.com.sym.Model.ChatRoom_Info;
import melmemex.com.sym.Model.Chat_Room_List;
import melmemex.com.sym.R;
import melmemex.com.sym.chat.chat_room.Activity_Chat_Room;
import melmemex.com.sym.chat.chat_search.Activity_ChatRoom_Search;
import melmemex.com.sym.chat.make_room.Activity_ChatRoom_Make;
import melmemex.com.sym.http.Retrofits;
import melmemex.com.sym.http.service.ChatService;

public class Fragment_main_Chat extends Fragment {
    /**
     * Set in onAttach and cast to MainActivity in onResume, so the host activity must be a
     * MainActivity.
     */
    private Context m_Context;
    private SharedPreferences pref;
    /**
     * Null until onCreateView runs; onResume uses it as the sign that the list and adapter already
     * exist.
     */
    private ViewGroup view;
    /**
     * The same ArrayList instance is handed to the adapter, so it is always refilled in place and
     * never reassigned; an index in it is an adapter position.
     */
    private ArrayList<Chat_Room_List.Data> mChatList;
    private Adapter_Chat_List adapter;
    /**
     * Replaced on every onResume and unregistered in onPause, so each registration has exactly one
     * matching unregistration.
     */
    private BroadcastReceiver broadCastReceiver;

    // Fragment Interface Functions
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onAttach runs before onCreate and normally has already set the context; this fills it
        // from the activity only if it is still null.
        if (m_Context == null) m_Context = getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();

        // onCreateView runs before onResume, so the list is reloaded and the bottom-navigation
        // icon refreshed on the first resume and on every return to the fragment.
        if (view != null){
            getChat_List();
            ((MainActivity)m_Context).TalkNoti();// 바텀네비 아이콘 활성화
        }


        // Any broadcast with the "noti" action received while the fragment is resumed reloads the
        // list and refreshes the icon in the same way as a resume.
        broadCastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                getChat_List();
                ((MainActivity)m_Context).TalkNoti();// 바텀네비 아이콘 활성화
            }
        };
        Objects.requireNonNull(getActivity()).registerReceiver(broadCastReceiver, new IntentFilter(("noti")));
    }

    @Override
    public void onPause() {
        super.onPause();

        // Removes the receiver registered by the matching onResume, so broadcasts are handled only
        // between resume and pause.
        Objects.requireNonNull(getActivity()).unregisterReceiver(broadCastReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.m_Context = context;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = (ViewGroup) inflater.inflate(R.layout.fragment_chat, container, false);

        // SharedPreference
        pref = m_Context.getSharedPreferences("user", Context.MODE_PRIVATE);

        // set_Adapter must run before the two click setups, because they install their listeners
        // on the adapter it creates.
        set_Adapter();// Adapter Setting
        TitleFunc();// Title Bar
        List_ItemClick();// 생성된 채팅방 내부로 진입
        List_ItemLongClick();

        return view;
    }


    /** Init Function */
    private void set_Adapter() {
        RecyclerView mChatListView = view.findViewById(R.id.chat_List_rv);
        mChatListView.setLayoutManager(new LinearLayoutManager(m_Context));
        // Stays empty until the first list response arrives.
        mChatList = new ArrayList<>();
        adapter = new Adapter_Chat_List(mChatList);
        mChatListView.setAdapter(adapter);
    }

    /** Title Bar Setting */
    private void TitleFunc() {
        TextView title = view.findViewById(R.id.titleBar_title);
        LinearLayout mIconLayer1 = view.findViewById(R.id.title_icon1);
        LinearLayout mIconLayer2 = view.findViewById(R.id.title_icon2);
        LinearLayout mIconLayer3 = view.findViewById(R.id.title_icon3);

        title.setText(getString(R.string.geo_chat));
        // The first icon slot is hidden, slot two opens room search and slot three opens room
        // creation.
        mIconLayer1.setVisibility(View.GONE);

        ImageView mTitle_Icon_L1 = view.findViewById(R.id.title_icon2_image);
        ImageView mTitle_Icon_L2 = view.findViewById(R.id.title_icon3_image);

        mTitle_Icon_L1.setImageResource(R.drawable.ic_title_connect_serch);
        mTitle_Icon_L2.setImageResource(R.drawable.ic_chat_room_make);

        // EventListener
        mIconLayer2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(m_Context, Activity_ChatRoom_Search.class);// 채팅방 검색 엑티비티
                startActivity(intent);
            }
        });
        mIconLayer3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(m_Context, Activity_ChatRoom_Make.class);// 채팅방 생성 엑티비티
                startActivity(intent);
            }
        });
    }

    /** Service Function */
    // 채팅방 리스트 불러오기
    private void getChat_List(){
        // A new service is built for each call with the stored token, so a token changed in the
        // preferences takes effect on the next request.
        ChatService retrofit = Retrofits.createService(ChatService.class, pref.getString("jwt_new", ""));
        Call<Chat_Room_List> call = retrofit.chat_list();
        // enqueue returns at once, and the response is handled later in the callback.
        call.enqueue(new Callback<Chat_Room_List>() {
            @Override
            public void onResponse(@NonNull Call<Chat_Room_List> call, @NonNull Response<Chat_Room_List> response) {
                // A reply that comes after the fragment was detached is dropped. A non-2xx
                // response, or a body whose status is not the string "200", is ignored and leaves
                // the list as it was.
                if (getActivity() == null) return;
                if (!response.isSuccessful()) return;
                if (!response.body().status.equals("200")) return;

                AdapterNotifyDataSetChanged(response.body().data);
            }

            @Override
            public void onFailure(@NonNull Call<Chat_Room_List> call, @NonNull Throwable t) {

            }
        });
    }

    // 리스트 갱신 후 UI 스레드에서 notifyDataSetChanged 호출
    private void AdapterNotifyDataSetChanged(ArrayList<Chat_Room_List.Data> list){
        // The contents are swapped in place, because the adapter holds this exact list object; the
        // server's order and any repeated rows are kept as given.
        mChatList.clear();
        mChatList.addAll(list);

        // runOnUiThread runs the Runnable immediately when already on the UI thread and otherwise
        // posts it, so the redraw always happens on the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    // Click Event
    private void List_ItemClick(){
        adapter.setOnItemClickListener(new Adapter_Chat_List.OnItemClickListener() {
            @Override
            public void OnItemClickListener(int position) {
                // 정보가 없는 방은 chat_id가 없어 열 수 없다
                if (mChatList.get(position).info == null) return;
                // 화면 전환 API를 위한 URL
                String url = "https://api.service.example/index.php/chat/chat_info/" + mChatList.get(position).info.chat_id + "/";
                // The request uses the full URL built above; for chat_id "42" its path ends in
                // /chat_info/42/.
                ChatService retrofit = Retrofits.createService(ChatService.class, pref.getString("jwt_new", ""));
                Call<ChatRoom_Info> call = retrofit.chat_room_info(url);
                call.enqueue(new Callback<ChatRoom_Info>() {
                    @Override
                    public void onResponse(@NonNull Call<ChatRoom_Info> call, @NonNull Response<ChatRoom_Info> response) {
                        // Starting an activity needs an attached fragment, so a reply that arrives
                        // after detachment is dropped, as are non-2xx replies and a status other
                        // than "200".
                        if (getActivity() == null) return;
                        if (!response.isSuccessful()) return;
                        if (!response.body().status.equals("200")) return;
                        Intent intent = new Intent(m_Context, Activity_Chat_Room.class);
                        // The room screen gets the whole room data plus a chat_id taken from this
                        // response rather than from the list row.
                        intent.putExtra("item", response.body().data);// 생성된 채팅방의 데이터
                        intent.putExtra("chat_id", response.body().data.info.chat_id);// 생성된 채팅방 고유번호
                        startActivity(intent);
                    }

                    @Override
                    public void onFailure(@NonNull Call<ChatRoom_Info> call, @NonNull Throwable t) { }
                });

            }
        });
    }

    private void List_ItemLongClick(){
        adapter.setOnItemLongClickListener(new Adapter_Chat_List.OnItemLongClickListener() {
            @Override
            public void OnItemLongClickListener(int position) {
                // The tapped position is passed straight to the menu builder, which reads the row
                // at that index.
                Adapter_LongClickListener(position);
            }
        });
    }

    // Custom Function
    private void Adapter_LongClickListener(int position){
        // 정보가 없는 방은 chat_id가 없어 메뉴의 어느 것도 할 수 없다
        if (mChatList.get(position).info == null) return;
        // A new dialog is built on each long press and captures this position for all of its
        // actions.
        Dialog dialog = new Dialog(m_Context);
        dialog.setContentView(R.layout.dialog_round_popup);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView title = dialog.findViewById(R.id.dialog_title);
        String alarm_text = m_Context.getString(R.string.alarm_off);
        // A noti of "0" means alarms are off, so the first menu row offers to turn them on; any
        // other value, such as "1", offers to turn them off.
        if (mChatList.get(position).info.noti.equals("0"))
            alarm_text = m_Context.getString(R.string.alarm_on);

        TextView sub1 = dialog.findViewById(R.id.dialog_sub1);
        sub1.setText(alarm_text);

        TextView sub2 = dialog.findViewById(R.id.dialog_sub2);
        sub2.setText(m_Context.getString(R.string.room_title_change));

        TextView sub3 = dialog.findViewById(R.id.dialog_sub3);
        sub3.setText(m_Context.getString(R.string.room_out));

        TextView sub4 = dialog.findViewById(R.id.dialog_sub4);
        sub4.setText(m_Context.getString(R.string.waye_block));

        title.setText(mChatList.get(position).chat_title);

        // The fourth row is filled in but hidden, so only three actions are offered.
        sub4.setVisibility(View.GONE);

        sub1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Alarm_Off_Process(position);
            }
        });
        sub2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // Started for result with request code 1005; the position goes as a string and
                // comes back in onActivityResult to drive Title_Change_Process.
                Intent intent = new Intent(m_Context, Activity_Chat_RoomTitle_Change.class);
                intent.putExtra("title", mChatList.get(position).chat_title);
                intent.putExtra("position", String.valueOf(position));
                startActivityForResult(intent, 1005);
            }
        });
        sub3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Room_out_Dialog(position);
            }
        });

        dialog.show();
    }

    // Service Functions
    // RoomAlarm(Off/On) Toggle
    private void Alarm_Off_Process(final int position){
        // chat_id is captured before the request so that the reply can find the room by id instead
        // of by this position.
        final String chat_id = mChatList.get(position).info.chat_id;
        // The target state is the last path segment: for chat_id "7" with noti "1" the URL ends in
        // 7/0, and with any other noti it ends in 7/1.
        String url = "https://api.service.example/index.php/chat/chat_alarm_toggle//" + chat_id + "/";
        if (mChatList.get(position).info.noti.equals("1"))// 알람이 켜져 있다면 => 꺼야 함 => 1 (On) => 0 (Off)
            url += "0";
        else
            url += "1";
        ChatService retrofit = Retrofits.createService(ChatService.class, pref.getString("jwt_new", ""));
        Call<Basic_Model> call = retrofit.chat_alarm(url);
        call.enqueue(new Callback<Basic_Model>() {
            @Override
            public void onResponse(Call<Basic_Model> call, Response<Basic_Model> response) {
                if (!response.isSuccessful()) return;
                if (!response.body().status.equals("200")) return;
                // noti is read again when the response arrives and flipped the same way as the
                // request, so the local state matches what was sent only if it did not change in
                // between. The room is found by chat_id, since the list may have been reloaded.
                final int now = Room_Index(chat_id);
                if (now < 0) return;
                // The Toast reports the state just stored, so "0" shows the alarm-off message and
                // "1" the alarm-on one.
                if (mChatList.get(now).info.noti.equals("1")){
                    mChatList.get(now).info.noti = "0";
                    adapter.notifyDataSetChanged();

                    Toast.makeText(m_Context, m_Context.getString(R.string.alarm_off_des), Toast.LENGTH_SHORT).show();
                } else {
                    mChatList.get(now).info.noti = "1";
                    adapter.notifyDataSetChanged();

                    Toast.makeText(m_Context, m_Context.getString(R.string.alarm_on_des), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<Basic_Model> call, Throwable t) {

            }
        });
    }
    // Chat-Room Title Change
    private void Title_Change_Process(final String title, final int position){
        // chat_id is captured now because the list may be reloaded before the reply comes back.
        final String chat_id = mChatList.get(position).info.chat_id;
        String url = "https://api.service.example/index.php/chat/change_chat_title/" + chat_id + "/";
        ChatService retrofit = Retrofits.createService(ChatService.class, pref.getString("jwt_new", ""));
        Call<Basic_Model> call = retrofit.chat_room_title_change(url, title);
        call.enqueue(new Callback<Basic_Model>() {
            @Override
            public void onResponse(Call<Basic_Model> call, Response<Basic_Model> response) {
                if (!response.isSuccessful()) return;
                if (!response.body().status.equals("200")) return;
                // Title Change Service Pro: 목록이 그 사이 다시 불려왔을 수 있어 chat_id로 찾는다
                final int now = Room_Index(chat_id);
                if (now < 0) return;
                // The local title is changed only after the server answers "200", and then the
                // adapter redraws the rows.
                mChatList.get(now).chat_title = title;
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call<Basic_Model> call, Throwable t) {

            }
        });
    }
    // Room-out Process
    private void Room_Out_Process(final int position){
        // chat_id is read before the request so that the reply removes the right room even if
        // positions have shifted.
        final String chat_id = mChatList.get(position).info.chat_id;
        String url = "https://api.service.example/index.php/chat/leave_chat/" + chat_id;
        ChatService retrofit = Retrofits.createService(ChatService.class, pref.getString("jwt_new", ""));
        Call<Basic_Model> call = retrofit.chat_leave(url);
        call.enqueue(new Callback<Basic_Model>() {
            @Override
            public void onResponse(Call<Basic_Model> call, Response<Basic_Model> response) {
                if (!response.isSuccessful()) return;
                if (!response.body().status.equals("200")) return;
                // Service Ok: 목록이 그 사이 다시 불려왔을 수 있어 chat_id로 찾아 지운다
                final int now = Room_Index(chat_id);
                // If the room is no longer in the list, nothing is removed, but the adapter is
                // still told to redraw.
                if (now >= 0) mChatList.remove(now);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call<Basic_Model> call, Throwable t) {

            }
        });
    }
    // 지금 목록에서 chat_id인 방의 위치, 없으면 -1
    private int Room_Index(String chat_id){
        // A linear scan that returns the first match; rows whose info is null are skipped, so they
        // never match, and an empty list gives -1.
        for (int i = 0; i < mChatList.size(); i++) {
            if (mChatList.get(i).info != null && mChatList.get(i).info.chat_id.equals(chat_id)) return i;
        }
        return -1;
    }


    /**
     * A confirmation step in which only the OK button sends the leave request and cancel just
     * closes the dialog.
     */
    private void Room_out_Dialog(final int position){
        Dialog dialog = new Dialog(m_Context);
        dialog.setContentView(R.layout.dialog_select_des_only);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView dialogDes = dialog.findViewById(R.id.dialog_des);
        dialogDes.setText(m_Context.getString(R.string.room_out_des));

        TextView item1 = dialog.findViewById(R.id.dialog_select1);
        item1.setText(m_Context.getString(R.string.select_cancel));

        TextView item2 = dialog.findViewById(R.id.dialog_select2);
        item2.setText(m_Context.getString(R.string.enter_ok));

        // Event Listener
        item1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();// 끄기만 하고 처리 없음
            }
        });
        item2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Room_Out_Process(position);
            }
        });

        dialog.show();

    }

    //region :: onActivityResult
    /** 채팅방 제목 변경 Activity의 결과 처리 */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1005 is the request code used when the rename screen is launched from the long-press
        // menu.
        if (requestCode == 1005) {
            if (resultCode == Activity.RESULT_OK) {
                // The new title and the position string come back in the result extras, and the
                // position is parsed back into the int index that was sent.
                Title_Change_Process(data.getStringExtra("title"), Integer.parseInt(data.getStringExtra("position")));
            }
        }
    }
    //endregion
}
