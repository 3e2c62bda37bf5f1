/*
 * Screen for recovering a nickname. It sets the title, makes the back button close the screen, and
 * sends the confirm button's click to FindNick_Process. It uses the same layout pattern as the
 * other login screens.
 */
package melmemex.com.sym.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import melmemex.com.sym.R;

public class Activity_Login_FindNickname extends AppCompatActivity {

    Context m_Context;
    SharedPreferences pref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_find_nickname);
        m_Context = this;
        // Opens the same "user" preferences file that the other login screens use.
        pref = getSharedPreferences("user", Context.MODE_PRIVATE);
        Init_TitleBar();
        // Init_TitleBar and Init_View only look up views and attach listeners, so they have to run
        // after setContentView.
        Init_View();
    }

    private void Init_TitleBar() {

        //타이틀 설정
        final TextView title = (TextView)findViewById(R.id.titleBar_title);
        title.setText(getString(R.string.find_nickname));

        //백 버튼
        LinearLayout back = (LinearLayout) findViewById(R.id.titleBar_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing returns to the nickname login screen, which opens this one without
                // finishing itself.
                finish();
            }
        });

    }

    private void Init_View(){

        EditText edit_email = (EditText)findViewById(R.id.find_nickname);

        //확인 버튼
        TextView find_nickname_ok = findViewById(R.id.find_nickname_ok);
        find_nickname_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FindNick_Process();
            }
        });

    }

    private void FindNick_Process(){
    }




}
