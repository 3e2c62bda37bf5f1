/*
 * Lets the user edit a shared room's title and hands it back to the calling screen. The field is
 * prefilled from the "title" extra. Confirming returns the edited text and the untouched
 * "position" extra with RESULT_OK, while back returns no result.
 */
package melmemex.com.sym.share.option;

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

public class Activity_Share_RoomTitle_Change extends AppCompatActivity {

    Context m_Context;
    SharedPreferences pref;

    EditText room_edit;
    /**
     * Read as a String extra and returned unchanged, so the caller can match the result to its own
     * row.
     */
    String position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_room_title_change);
        m_Context = this;
        pref = getSharedPreferences("user", MODE_PRIVATE);

        String title = getIntent().getStringExtra("title");
        position = getIntent().getStringExtra("position");
        // A missing extra becomes an empty field rather than null text.
        if (title == null)
            title = "";

        Init_TitleBar();
        InitView(title);
        // This must run after InitView, because that is where room_edit is assigned.
        EditText_Util.SoftKeyboardShow(m_Context,room_edit);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 타이틀
     */
    private void Init_TitleBar() {
        LinearLayout back = findViewById(R.id.dialog_room_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing without setResult gives the caller RESULT_CANCELED, so the title is
                // left unchanged there.
                finish();
            }
        });

        TextView complete = findViewById(R.id.dialog_room_save);
        complete.setText(getString(R.string.enter_ok));
        complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                complete_Process();
            }
        });

    }

    /**
     * 뷰 설정하기
     */
    private void InitView(String title) {
        room_edit = findViewById(R.id.dialog_room_edit);
        room_edit.setText(title);
        // Places the cursor after the prefilled text.
        room_edit.setSelection(room_edit.getText().length());

        ImageView clear = findViewById(R.id.dialog_room_edit_del);
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text fires the watcher, so the counter then shows "0/40 자".
                room_edit.setText("");
            }
        });

        TextView name_count = findViewById(R.id.dialog_room_edit_count);
        // The watcher is added after the initial setText, so the counter first updates on the
        // first edit.
        room_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String title = room_edit.getText().toString();
                // For example, a 12-character title shows "12/40 자"; this code only displays the
                // count and does not enforce the limit.
                name_count.setText(title.length() + "/40 자");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
    /**
     * 제목 변경 완료
     */
    private void complete_Process() {
        Intent intent=new Intent();
        // The text is returned as typed, without trimming; it may be empty.
        intent.putExtra("title", room_edit.getText().toString());
        intent.putExtra("position", position);
        setResult(RESULT_OK, intent);
        finish();
    }

}
