/*
 * Collects a name for a new group chat and submits it with the members picked on the previous
 * screen. The picks arrive as a Connected_item list under the intent extra "data". The screen
 * shows how many there are and a horizontal strip of them. The complete button sends their
 * target_ids and the typed name, or null when the field is empty, through chat_make. On status
 * "200" it returns RESULT_OK with "result" set to "makeroom", so the calling picker can close as
 * well.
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
import melmemex.com.sym.func_util.EditText_Util;
import melmemex.com.sym.http.Retrofits;
import melmemex.com.sym.http.service.ChatService;

public class Activity_ChatRoom_Final_Make extends AppCompatActivity {
    Context m_Context;
    SharedPreferences pref;
    /**
     * Members chosen on the picker screen, in pick order; this screen only reads them.
     */
    ArrayList<Connected_item> m_select_List;
    /**
     * Kept as a field because complete_Process reads the typed name when the complete button is
     * pressed.
     */
    EditText room_edit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_room_final_make);
        m_Context = this;
        pref = getSharedPreferences("user", MODE_PRIVATE);
        // This must run before InitView and SetAdapter, which both read the list, so the caller
        // must always supply "data".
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
        TextView title = findViewById(R.id.dialog_room_complete);
        title.setText(getString(R.string.enter_ok));
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                complete_Process();
            }
        });
    }

    private void InitView(){
        TextView count = findViewById(R.id.dialog_room_member_count);
        // Shows the label followed by the member count, so three picks display the label, a space
        // and "3".
        count.setText(m_Context.getString(R.string.join_member) + " " + m_select_List.size());
        room_edit = findViewById(R.id.dialog_room_edit);
        ImageView edit_del = findViewById(R.id.dialog_room_edit_del);
        edit_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                room_edit.setText("");
            }
        });
        EditText_Util.SoftKeyboardShow(m_Context, room_edit);
        TextView name_count = findViewById(R.id.dialog_room_edit_count);
        // The counter below reflects the live length of the field.
        room_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = room_edit.getText().toString();
                // The length is counted in Java chars, so 12 typed characters show as "12/40" plus
                // the fixed suffix.
                name_count.setText(text.length() + "/40 자");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void SetAdapter(){
        RecyclerView mRecyclerView = findViewById(R.id.dialog_room_connected);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(m_Context);
        mLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // The adapter is given the same list object, so the strip shows exactly the passed picks.
        Adapter_ChatRoom_dialog_List dialog_List_adapter = new Adapter_ChatRoom_dialog_List(m_select_List);
        mRecyclerView.setAdapter(dialog_List_adapter);
    }

    private void complete_Process(){
        // Member ids keep the order the user picked them in.
        ArrayList<String> arr = new ArrayList<>();
        for(int i = 0; i < m_select_List.size(); i ++){
            arr.add(m_select_List.get(i).target_id);
        }
        String room_name = room_edit.getText().toString();
        // Only an exactly empty field becomes null, so the request carries no name; a name made
        // only of spaces is sent as typed.
        if(room_name.equals("")){
            room_name = null;
        }
        Call<Basic_Model> call = Retrofits.createService(ChatService.class, pref.getString("jwt_new", ""))
            .chat_make(arr, room_name);
        call.enqueue(new Callback<Basic_Model>() {
            @Override
            public void onResponse(Call<Basic_Model> call, Response<Basic_Model> response) {
                // Only a successful HTTP response with status "200" closes this screen. On an error
                // response or a network failure the screen stays open with no message.
                if (response.isSuccessful() && response.body().status.equals("200")) {
                    Intent intent = new Intent();
                    intent.putExtra("result", "makeroom");
                    // The picker's onActivityResult checks request code 1004 and RESULT_OK and
                    // then finishes itself too.
                    setResult(RESULT_OK, intent);
                    finish();
                    Toast.makeText(m_Context, m_Context.getString(R.string.room_make_des), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<Basic_Model> call, Throwable t) {

            }
        });
    }
}
