/*
 * Shows the recommender layout and makes the title bar's back button close the screen. Unlike the
 * other login screens, it sets no title text and holds no other views.
 */
package melmemex.com.sym.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import melmemex.com.sym.R;

public class Activity_Login_Nickname_Recommender extends AppCompatActivity {

    Context m_Context;
    SharedPreferences pref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_nickname_recormmender);
        m_Context = this;
        pref = getSharedPreferences("user", Context.MODE_PRIVATE);
        Init_TitleBar();
    }

    private void Init_TitleBar() {

        //백 버튼
        LinearLayout back = (LinearLayout) findViewById(R.id.titleBar_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to whichever activity started this one; nothing is saved first.
                finish();
            }
        });

    }
}
