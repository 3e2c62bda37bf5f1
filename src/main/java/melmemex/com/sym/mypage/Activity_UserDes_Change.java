/*
 * Edits the user's profile description. `onCreate` takes the current text from the "des" intent
 * extra and prefills the field with it, keeping a live character count, then opens the soft
 * keyboard. Save sends the text to a fixed profile-change endpoint with the stored JWT. The
 * request runs asynchronously. A "200" status closes the screen with a confirmation toast, and a
 * network failure shows a retry toast instead.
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

import melmemex.com.sym.Model.Profile_Change;
import melmemex.com.sym.R;
import melmemex.com.sym.func_util.EditText_Util;
import melmemex.com.sym.http.Retrofits;
import melmemex.com.sym.http.service.UserService;

public class Activity_UserDes_Change extends AppCompatActivity {
    EditText room_edit;
    /**
     * The text received in the "des" intent extra, used only to prefill the edit field.
     */
    String des;
    Context m_Context;
    SharedPreferences pref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_des_change);
        m_Context = this;
        pref = getSharedPreferences("user", MODE_PRIVATE);
        des = getIntent().getStringExtra("des");
        Init_TitleBar();
        // `InitView` must run before `SoftKeyboardShow` because it is the method that assigns
        // `room_edit`.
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
                // The length is read from the whole field, so pasting or deleting many characters
                // still shows the correct total.
                String result = room_edit.getText().toString();

                name_count.setText(result.length()+"/16 자");
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // The text is set after the watcher is attached, so the counter shows the initial length
        // at once. For example, a 5-character description shows "5/16 자" when the screen opens.
        room_edit.setText(des);


    }

    private void complete_Process() {
        // The URL carries no user id; the request is told apart only by the token sent with it.
        String profile_des_change_url = "https://api.example/index.php/user/profile_change/des";

        // The token is read from the "jwt_new" preference on every save, with an empty string used
        // when it is missing.
        UserService service = Retrofits.createService(UserService.class, pref.getString("jwt_new", ""));
        service.updateProfile_des(profile_des_change_url, room_edit.getText().toString()).enqueue(new Callback<Profile_Change>() {
            @Override
            public void onResponse(Call<Profile_Change> call, Response<Profile_Change> response) {
                // Only an HTTP success whose body status is "200" closes the screen. Any other
                // status leaves the screen open with no message.
                if (response.isSuccessful()) {
                    Profile_Change model = response.body();

                    if (model.status.equals("200")){
                        finish();
                        Toast.makeText(m_Context, getString(R.string.change_ok), Toast.LENGTH_SHORT).show();
                    }

                }
            }
            @Override
            public void onFailure(Call<Profile_Change> call, Throwable t) {
                // Runs only when the call itself fails, such as on a network error, not when the
                // server answers with a non-"200" status.
                Toast.makeText(m_Context, "저장하지 못했습니다. 다시 시도해 주세요.", Toast.LENGTH_SHORT).show();
            }
        });
    }



}
