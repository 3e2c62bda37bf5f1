/*
 * Last step of making a new chat room from users picked on an earlier screen. It shows those users
 * in a horizontal strip with a count, takes an optional room title, and posts both to the server.
 * The picked list arrives as the "data" parcelable extra and is only read here. complete_Process
 * sends its target_ids with the title; on status "200" it returns RESULT_OK with "result" set to
 * "makeroom" and closes.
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
import android.widget.ImageView;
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
import melmemex.com.sym.Model.Connected_item;
import melmemex.com.sym.R;
import melmemex.com.sym.chat.make_room.Adapter_ChatRoom_dialog_List;
import melmemex.com.sym.func_util.EditText_Util;
import melmemex.com.sym.http.Retrofits;
import melmemex.com.sym.http.service.ChatService;

public class Activity_Chat_Invite_Final extends AppCompatActivity {
    Context m_Context;
    SharedPreferences pref;
    EditText room_edit;
    /**
     * Read once from the intent in onCreate. InitView counts it and SetAdapter shows it, so the
     * caller is expected to pass the "data" extra.
     */
    ArrayList<Connected_item> m_select_List; // 선택된 멤버 리스트

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_invite_final);
        m_Context = this;
        pref = getSharedPreferences("user",MODE_PRIVATE);
        m_select_List = getIntent().getParcelableArrayListExtra("data");

        Init_TitleBar();
        InitView();
        SetAdapter();
    }

    private void Init_TitleBar(){
        LinearLayout back = findViewById(R.id.dialog_room_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView complete = findViewById(R.id.dialog_room_complete);
        // The title-bar action is relabelled as the confirm button, and tapping it sends the
        // request straight away, with no check on the title.
        complete.setText(getString(R.string.enter_ok));
        complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                complete_Process();
            }
        });
    }

    //-----------------------------------------// header
    private void InitView(){
        TextView member_count = findViewById(R.id.dialog_room_member_count);
        // The count follows the label after a space; for example, three picked users show the
        // join_member text followed by " 3".
        member_count.setText(m_Context.getString(R.string.join_member)+" "+m_select_List.size());
        //--------------------------------------// room edit
        room_edit = findViewById(R.id.dialog_room_edit);
        ImageView edit_del = findViewById(R.id.dialog_room_edit_del);
        edit_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the field also triggers the watcher below, so the counter drops to 0.
                room_edit.setText(""); //초기화
            }
        });
        EditText_Util.SoftKeyboardShow(m_Context, room_edit);
        //--------------------------------------// room edit count
        TextView name_count = findViewById(R.id.dialog_room_edit_count);
        room_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the field rather than s. The counter shows the current length over 40, so
                // a 12-character title shows "12/40 자".
                String text = room_edit.getText().toString();
                name_count.setText(text.length()+"/40 자");
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void SetAdapter(){
        //---------------------------------------------------------------------------// recycler view
        RecyclerView mRecyclerView = findViewById(R.id.dialog_room_connected);
        LinearLayoutManager layoutManager = new LinearLayoutManager(m_Context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(layoutManager);
        Adapter_ChatRoom_dialog_List adapter_select_list = new Adapter_ChatRoom_dialog_List(m_select_List);
        mRecyclerView.setAdapter(adapter_select_list);
    }

    private void complete_Process(){
        ArrayList<String> invite_list = new ArrayList<String>();
        // Only target_ids are sent, in the order the picked list arrived.
        for(int i=0; i<m_select_List.size(); i++) invite_list.add(m_select_List.get(i).target_id);

        String title = room_edit.getText().toString();
        // An empty title is passed to chat_make as null rather than as an empty string.
        if(title.equals("")) title = null;

        ChatService callbackService = Retrofits.createService(ChatService.class, pref.getString("jwt_new", ""));
        Call<Basic_Model> call = callbackService.chat_make(invite_list, title);
        call.enqueue(new Callback<Basic_Model>() {
            @Override
            public void onResponse(Call<Basic_Model> call, Response<Basic_Model> response) {
                if(response.isSuccessful() && response.body().status.equals("200")){
                    Intent intent = new Intent();
                    // The caller receives the "makeroom" marker in the "result" extra along with
                    // RESULT_OK.
                    intent.putExtra("result",  "makeroom");
                    setResult(RESULT_OK, intent);
                    finish();

                    Toast.makeText(m_Context, "채팅방 만들기", Toast.LENGTH_SHORT).show();
                } else {
                    // A reply that is not successful, or has a status other than "200", gets the
                    // same message as a network failure.
                    Toast.makeText(m_Context, "채팅방을 만들지 못했습니다. 다시 시도해 주세요.", Toast.LENGTH_SHORT).show();
                }
            }

            // On failure, or a status other than "200", a message shows and the screen stays
            // open, so the user can tap complete again.
            @Override
            public void onFailure(Call<Basic_Model> call, Throwable t) {
                Toast.makeText(m_Context, "채팅방을 만들지 못했습니다. 다시 시도해 주세요.", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
