/*
 * Lets the user rename a connected target: `onCreate` reads `target_id` and `set_name` from the
 * launching intent, shows the old name and a live character count, then opens the soft keyboard.
 * Tapping save sends the edited text to an endpoint that ends in the target id, using the stored
 * JWT. The request runs asynchronously. The screen closes only when the server answers with status
 * "200". The edit field starts empty, and the delete icon clears it.
 */
package melmemex.com.sym.mypage;

import android.content.Context;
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

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import melmemex.com.sym.Model.Basic_Model;
import melmemex.com.sym.R;
import melmemex.com.sym.func_util.EditText_Util;
import melmemex.com.sym.http.Retrofits;
import melmemex.com.sym.http.service.UserService;

public class Activity_NickName_Change extends AppCompatActivity {

    Context m_Context;
    EditText room_edit;
    SharedPreferences pref;
    /**
     * Both values come from intent extras. If an extra is absent its value is null, and string
     * concatenation then puts the text "null" into the URL or the old-name label.
     */
    String target_id,set_name;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nick_name_change);
        m_Context = this;
        pref = getSharedPreferences("user", MODE_PRIVATE);
        target_id = getIntent().getStringExtra("target_id");
        set_name = getIntent().getStringExtra("set_name");
        Init_TitleBar();
        // `InitView` assigns `room_edit`, so it must run before `SoftKeyboardShow`; in the other
        // order the keyboard helper would receive null.
        InitView();
        EditText_Util.SoftKeyboardShow(m_Context,room_edit);
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    private void Init_TitleBar() {
        LinearLayout back = (LinearLayout) findViewById(R.id.dialog_room_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView complete = (TextView) findViewById(R.id.dialog_room_save);
        complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                complete_Process();
            }
        });
    }

    private void InitView() {

        room_edit = (EditText) findViewById(R.id.dialog_room_edit);
        ImageView del = (ImageView) findViewById(R.id.dialog_room_edit_del);
        del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                room_edit.setText("");
            }
        });
        final TextView name_count = (TextView) findViewById(R.id.dialog_room_edit_count);
        room_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The count is taken from the whole field, not from the callback arguments, so it
                // is always the current total length. For example, typing "abc" shows "3/16 자",
                // and tapping the delete icon brings it back to 0.
                String result = room_edit.getText().toString();

                name_count.setText(result.length()+"/16 자");
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        //이전 닉네임
        TextView pre_nick = (TextView) findViewById(R.id.dialog_room_edit_pre_nick);
        // Shows the name passed in as `set_name`, not anything read from the server.
        pre_nick.setText("커넥티드 기존 닉네임:  "+set_name);

    }

    private void complete_Process() {
        // The target id is appended as the last path segment, so each target is renamed through
        // its own URL.
        String connect_url = "https://api.example/index.php/user/connect_set_name/"+target_id;

        // The token is read from the "user" preferences on every save under the key "jwt_new",
        // with an empty string used when the key is missing.
        UserService service = Retrofits.createService(UserService.class, pref.getString("jwt_new", ""));
        service.connect_set_name(connect_url, room_edit.getText().toString()).enqueue(new Callback<Basic_Model>() {
            @Override
            public void onResponse(Call<Basic_Model> call, Response<Basic_Model> response) {
                // A non-success HTTP code, or a body whose status is not "200", leaves the screen
                // open with no message. A failed call reaches `onFailure`, which does nothing.
                if (response.isSuccessful()) {
                    Basic_Model model = response.body();

                    if (model.status.equals("200")){
                        Toast.makeText(m_Context, getString(R.string.change_ok), Toast.LENGTH_SHORT).show();
                        finish();
                    }

                }
            }
            @Override
            public void onFailure(Call<Basic_Model> call, Throwable t) {
            }
        });
    }
}
