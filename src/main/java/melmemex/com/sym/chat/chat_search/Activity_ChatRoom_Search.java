/*
 * Searches the user's chat rooms as the user types, shows the matches, opens a room when a row is
 * tapped and offers a long-press menu to toggle notifications, rename the room or leave it. Every
 * request builds a ChatService authorised with the token stored under "jwt_new" in the "user"
 * preferences. Search replies refill mChatList in place, and the adapter reads that same list.
 * Server confirmations for alarm, rename and leave look the room up again by chat_id with
 * Room_Index, so a list reloaded in between is still updated correctly. Renaming goes through
 * Activity_Chat_RoomTitle_Change with request code 1005 and comes back through onActivityResult.
 */
package melmemex.com.sym.chat.chat_search;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import melmemex.com.sym.Model.Chat_Room_List;
import melmemex.com.sym.R;
import melmemex.com.sym.chat.Activity_Chat_RoomTitle_Change;
import melmemex.com.sym.chat.Adapter_Chat_List;
import melmemex.com.sym.chat.chat_room.Activity_Chat_Room;
import melmemex.com.sym.func_util.EditText_Util;
import melmemex.com.sym.http.Retrofits;
import melmemex.com.sym.http.service.ChatService;

public class Activity_ChatRoom_Search extends AppCompatActivity {

    Context m_Context;
    SharedPreferences pref;
    /**
     * Both fields are looked up from the same view id, chat_search_rv, so they refer to one
     * RecyclerView.
     */
    RecyclerView mRecyclerView,result_rv;
    private Adapter_Chat_List adapter;
    /**
     * The same list instance is handed to the adapter in SetAdapter. It must be cleared and
     * refilled, never reassigned, or the adapter would keep showing the old list.
     */
    private ArrayList<Chat_Room_List.Data> mChatList;
    EditText search_edit;
    TextView empty_tx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_room_search);
        m_Context = this;
        pref = getSharedPreferences("user", MODE_PRIVATE);
        Init_TitleBar();
        // Order matters: SetAdapter creates the adapter and list that ViewInit's watcher and the
        // click setup use, and ViewInit assigns search_edit before the keyboard is shown for it.
        SetAdapter();
        ViewInit();

        EditText_Util.SoftKeyboardShow(m_Context,search_edit);

        List_ItemClick();
        List_ItemLongClick();
    }

    private void Init_TitleBar() {
        TextView titleBar_title = (TextView)findViewById(R.id.titleBar_title);
        titleBar_title.setText(getString(R.string.chat_search));

        LinearLayout titleBar_back = (LinearLayout)findViewById(R.id.titleBar_back);
        titleBar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void SetAdapter() {
        mRecyclerView = findViewById(R.id.chat_search_rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(m_Context);
        mRecyclerView.setLayoutManager(layoutManager);
        // Created empty here, so the screen starts with no results until the first search reply
        // arrives.
        mChatList = new ArrayList<>();
        adapter = new Adapter_Chat_List(mChatList);
        mRecyclerView.setAdapter(adapter);
    }

    private void ViewInit() {
        search_edit = findViewById(R.id.chat_search_edit);
        empty_tx = findViewById(R.id.chat_empty_tx);
        result_rv = findViewById(R.id.chat_search_rv);
        search_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text made only of spaces and newlines counts as empty. For example "  \n" strips
                // to "", so the results are cleared and the empty message shows without any
                // request. Other whitespace such as tabs is not stripped and triggers a search.
                if(s.toString().replaceAll(" ","").replaceAll("\n","").length() == 0) {
                    mRecyclerView.removeAllViews();
                    mChatList.clear();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                            result_rv.setVisibility(View.GONE);
                            empty_tx.setVisibility(View.VISIBLE);
                        }
                    });
                }else {
                    // Every edit with real content sends its own request, using the unstripped
                    // text as the keyword.
                    Search_Process(s.toString());
                }
            }
        });
    }

    /**
     * Refills the shared list in place so the adapter sees the new rows, then notifies it to
     * redraw them.
     */
    private void AdapterNotifyDataSetChanged(final ArrayList<Chat_Room_List.Data> chat_room_lists) {
        mRecyclerView.removeAllViews();
        mChatList.clear();
        mChatList.addAll(chat_room_lists);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void Search_Process(String keyword) {
        // Retrofit delivers these callbacks on the main thread on Android, which is why the reply
        // handler below changes view visibility directly.
        ChatService data = Retrofits.createService(ChatService.class, pref.getString("jwt_new",""));

        data.chat_search(keyword).enqueue(new Callback<Chat_Room_List>() {
            @Override
            public void onResponse(Call<Chat_Room_List> call, Response<Chat_Room_List> response) {
                // HTTP errors and onFailure leave the screen as it was, and so does a reply for a
                // keyword that is no longer in the field. Only status "200" with at least one room
                // replaces the list.
                if(!keyword.equals(search_edit.getText().toString())) return;
                if(response.isSuccessful()) {
                    if(response.body().status.equals("200")) {
                        if (response.body().data.size() > 0) {
                            AdapterNotifyDataSetChanged(response.body().data);
                            result_rv.setVisibility(View.VISIBLE);
                            empty_tx.setVisibility(View.GONE);
                        } else {
                            result_rv.setVisibility(View.GONE);
                            empty_tx.setVisibility(View.VISIBLE);
                        }
                    }else {
                        result_rv.setVisibility(View.GONE);
                        empty_tx.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(Call<Chat_Room_List> call, Throwable t) {

            }
        });
    }

    private void List_ItemClick() {
        adapter.setOnItemClickListener(new Adapter_Chat_List.OnItemClickListener() {
            @Override
            public void OnItemClickListener(final int position) {
                // 정보가 없는 방은 chat_id가 없어 열 수 없다
                if(mChatList.get(position).info == null) return;
                // The room's chat_id is used as a path segment, and full room details are fetched
                // before the room screen opens.
                String url = "https://api.chatservice.example/index.php/chat/chat_info/" +mChatList.get(position).info.chat_id + "/";
                ChatService data = Retrofits.createService(ChatService.class, pref.getString("jwt_new", ""));
                data.chat_room_info(url).enqueue(new Callback<ChatRoom_Info>() {
                    @Override
                    public void onResponse(Call<ChatRoom_Info> call, Response<ChatRoom_Info> response) {
                        if(response.isSuccessful()) {
                            if(response.body().status.equals("200")) {
                                Intent mIntent = new Intent(m_Context, Activity_Chat_Room.class);
                                // The whole room data object travels in the intent under "item",
                                // which requires its type to be Serializable or Parcelable, while
                                // chat_id is also passed on its own.
                                mIntent.putExtra("item",response.body().data);
                                mIntent.putExtra("chat_id",response.body().data.info.chat_id);
                                startActivity(mIntent);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ChatRoom_Info> call, Throwable t) {

                    }
                });
            }
        });
    }

    private void List_ItemLongClick() {
        adapter.setOnItemLongClickListener(new Adapter_Chat_List.OnItemLongClickListener() {
            @Override
            public void OnItemLongClickListener(int position) {
                Adapter_LongClickListener(position);
            }
        });
    }

    /**
     * Builds a menu for the long-pressed room. The first option toggles notifications, the second
     * opens the rename screen and the third asks for confirmation before leaving. Each option
     * closes the menu before acting.
     */
    private void Adapter_LongClickListener(final int position) {
        // 정보가 없는 방은 chat_id가 없어 메뉴의 어느 것도 할 수 없다
        if(mChatList.get(position).info == null) return;
        final Dialog dialog = new Dialog(m_Context);
        dialog.setContentView(R.layout.dialog_round_popup);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView dialog_title = (TextView) dialog.findViewById(R.id.dialog_title);

        String alarm = m_Context.getString(R.string.alarm_off);
        // The label offers the opposite of the current state: noti "0" offers turning alarms on,
        // and any other value offers turning them off.
        if(mChatList.get(position).info.noti.equals("0")) {
            alarm = m_Context.getString(R.string.alarm_on);
        }else {
            alarm = m_Context.getString(R.string.alarm_off);
        }

        final TextView dialog_sub1 = (TextView) dialog.findViewById(R.id.dialog_sub1);
        dialog_sub1.setText(alarm);
        final TextView dialog_sub2 = (TextView) dialog.findViewById(R.id.dialog_sub2);
        dialog_sub2.setText(m_Context.getString(R.string.room_title_change));
        final TextView dialog_sub3 = (TextView) dialog.findViewById(R.id.dialog_sub3);
        dialog_sub3.setText(m_Context.getString(R.string.room_out));
        final TextView dialog_sub4 = (TextView) dialog.findViewById(R.id.dialog_sub4);
        dialog_sub4.setText(m_Context.getString(R.string.waye_block));

        dialog_title.setText(mChatList.get(position).chat_title);
        dialog_sub4.setVisibility(View.GONE); //차단 안보이게하기.

        dialog_sub1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Alarm_Off_Process(position);
            }
        });

        dialog_sub2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent mIntent = new Intent(m_Context, Activity_Chat_RoomTitle_Change.class);
                mIntent.putExtra("title",mChatList.get(position).chat_title);
                // The position is sent as a string and returned by the rename screen, where
                // onActivityResult parses it back into an int.
                mIntent.putExtra("position", String.valueOf(position));
                startActivityForResult(mIntent, 1005);
            }
        });

        dialog_sub3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Room_out_Dialog(position);
            }
        });
        dialog.show();
    }

    /**
     * Sends the value the flag should become. For example, chat_id "42" with noti "1" produces a
     * URL ending in "42/0", while noti "0" or any other value ends in "42/1".
     */
    private void Alarm_Off_Process(final int position) {
        // chat_id is captured before the request so the reply can find the room again even if the
        // list has been reloaded meanwhile.
        final String chat_id = mChatList.get(position).info.chat_id;
        String url = "https://api.chatservice.example/index.php/chat/chat_alarm_toggle/" + "/" + chat_id + "/";
        if(mChatList.get(position).info.noti.equals("1")) {
            url = url + "0";
        }else {
            url = url + "1";
        }
        ChatService data = Retrofits.createService(ChatService.class, pref.getString("jwt_new",""));

        data.chat_alarm(url).enqueue(new Callback<Basic_Model>() {
            @Override
            public void onResponse(Call<Basic_Model> call, Response<Basic_Model> response) {
                if(response.isSuccessful()) {
                    if(response.body().status.equals("200")) {
                        // The local noti flips only after the server returns "200", matching the
                        // value that was sent. The room is found by chat_id, since the list may
                        // have been reloaded by a search in between.
                        final int now = Room_Index(chat_id);
                        if(now < 0) return;
                        if(mChatList.get(now).info.noti.equals("1")){
                            mChatList.get(now).info.noti = "0";
                            adapter.notifyDataSetChanged();
                            Toast.makeText(m_Context,m_Context.getString(R.string.alarm_off_des),Toast.LENGTH_SHORT).show();
                        }else {
                            mChatList.get(now).info.noti = "1";
                            adapter.notifyDataSetChanged();
                            Toast.makeText(m_Context,m_Context.getString(R.string.alarm_on_des),Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<Basic_Model> call, Throwable t) {

            }
        });
    }

    /**
     * Receives the new title and the position returned by the rename screen. The position is used
     * only to read chat_id before the request; the reply finds the room by that id.
     */
    private void Title_Change_Process(final String title , final int position) {
        final String chat_id = mChatList.get(position).info.chat_id;
        String url = "https://api.chatservice.example/index.php/chat/change_chat_title/" + chat_id + "/";
        ChatService data = Retrofits.createService(ChatService.class, pref.getString("jwt_new",""));

        data.chat_room_title_change(url,title).enqueue(new Callback<Basic_Model>() {
            @Override
            public void onResponse(Call<Basic_Model> call, Response<Basic_Model> response) {
                if(response.isSuccessful()) {
                    if(response.body().status.equals("200")) {
                        // The local title changes only after the server confirms the rename, on the
                        // room with that chat_id in the list as it is then.
                        final int now = Room_Index(chat_id);
                        if(now < 0) return;
                        mChatList.get(now).chat_title = title;
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(Call<Basic_Model> call, Throwable t) {

            }
        });
    }

    /**
     * Runs only after the user confirms in Room_out_Dialog, and reads chat_id from the list at the
     * tapped position before the request is sent.
     */
    private void Room_Out_Process(final int position) {
        final String chat_id = mChatList.get(position).info.chat_id;
        String url = "https://api.chatservice.example/index.php/chat/leave_chat/" + chat_id;
        ChatService data = Retrofits.createService(ChatService.class, pref.getString("jwt_new",""));
        data.chat_leave(url).enqueue(new Callback<Basic_Model>() {
            @Override
            public void onResponse(Call<Basic_Model> call, Response<Basic_Model> response) {
                if(response.isSuccessful()) {
                    if(response.body().status.equals("200")) {
                        // The row leaves the list only after the server confirms the leave,
                        // found by chat_id in the list as it is then.
                        final int now = Room_Index(chat_id);
                        if(now >= 0) mChatList.remove(now);
                        // The adapter is notified even when the room is no longer in the list,
                        // which is harmless because only the shared list is redrawn.
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(Call<Basic_Model> call, Throwable t) {

            }
        });
    }

    // 지금 목록에서 chat_id인 방의 위치, 없으면 -1
    private int Room_Index(String chat_id) {
        // A linear scan that returns the first match and skips rooms whose info is null, since
        // those have no chat_id to compare.
        for (int i = 0; i < mChatList.size(); i++) {
            if(mChatList.get(i).info != null && mChatList.get(i).info.chat_id.equals(chat_id)) return i;
        }
        return -1;
    }

    /**
     * A two-button confirmation: the first button only closes the dialog, and only the second one
     * starts the leave request.
     */
    private void Room_out_Dialog(final int position) {
        final Dialog dialog = new Dialog(m_Context);
        dialog.setContentView(R.layout.dialog_select_des_only);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView dialog_des = (TextView) dialog.findViewById(R.id.dialog_des);
        dialog_des.setText(m_Context.getString(R.string.room_out_des));

        TextView select1 = (TextView) dialog.findViewById(R.id.dialog_select1);
        select1.setText(m_Context.getString(R.string.select_cancel));

        TextView select2 = (TextView) dialog.findViewById(R.id.dialog_select2);
        select2.setText(m_Context.getString(R.string.enter_ok));

        select1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        select2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Room_Out_Process(position);
            }
        });
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1005 is the request code used when opening the rename screen. The new title arrives
        // under "title" and the position under "position" as a string, which is parsed back into
        // the int index.
        if (requestCode == 1005 && resultCode == RESULT_OK) {
            Title_Change_Process(data.getStringExtra("title"), Integer.parseInt(data.getStringExtra("position")));
        }
    }
}
