package melmemex.com.sym.chat;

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

import androidx.appcompat.app.AppCompatActivity;

import melmemex.com.sym.R;
import melmemex.com.sym.func_util.EditText_Util;

/**
 * Edits a chat room's title and returns it, with the row position it came with, as the activity
 * result.
 */
public class Activity_Chat_RoomTitle_Change extends AppCompatActivity {
    Context m_Context;
    SharedPreferences pref;
    EditText room_edit;
    String position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_room_title_change);
        m_Context = this;
        pref = getSharedPreferences("user", Context.MODE_PRIVATE);

        // Both extras are read as strings, and position is returned unchanged so the caller can
        // match the result to its row.
        String title = getIntent().getStringExtra("title");
        position = getIntent().getStringExtra("position");
        // A missing title becomes "" so the field starts empty rather than receiving null.
        if (title == null){
            title = "";
        }

        Init_TitleBar();
        InitView(title);
        // This must run after InitView, which assigns room_edit.
        EditText_Util.SoftKeyboardShow(m_Context, room_edit);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    private void Init_TitleBar() {
        LinearLayout btn_back = findViewById(R.id.dialog_room_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing without setResult returns RESULT_CANCELED, so the caller sees no
                // change.
                finish();
            }
        });

        TextView room_enter = findViewById(R.id.dialog_room_save);
        room_enter.setText(getString(R.string.enter_ok));
        room_enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                complete_Process();
            }
        });
    }

    private void InitView(String title) {
        room_edit = findViewById(R.id.dialog_room_edit);
        room_edit.setText(title);
        // Puts the cursor after the prefilled title so typing continues the existing text.
        room_edit.setSelection(room_edit.getText().length());

        ImageView edit_del = findViewById(R.id.dialog_room_edit_del);
        edit_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                room_edit.setText("");
            }
        });

        TextView name_count = findViewById(R.id.dialog_room_edit_count);
        // The title was set above, before the listener below, so the counter starts from it here.
        name_count.setText(room_edit.length() + "/40 자");
        room_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // The counter shows the field's full current text length against 40, e.g. 12
                // characters gives "12/40 자".
                String title = room_edit.getText().toString();
                Integer len = title.length() ;
                name_count.setText( len + "/40 자");
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

    }

    /**
     * Only the save button sets RESULT_OK. The title is sent as typed, including an empty string.
     */
    private void complete_Process() {
        Intent intent = new Intent();
        intent.putExtra("title", room_edit.getText().toString());
        intent.putExtra("position", position);
        setResult(RESULT_OK, intent);
        finish();
    }
}
