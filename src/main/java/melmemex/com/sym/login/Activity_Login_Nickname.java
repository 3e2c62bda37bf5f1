/*
 * Nickname login screen. It sends the entered nickname and password to the server and, on success,
 * stores the token and goes on to the main screen or the policy screen. InitView points four
 * buttons at the one mClickListener, which opens the nickname finder, the password finder or the
 * join screen, or starts Login_Process. Login_Process calls Serv_NickLogin only when both fields
 * are non-empty. The hardware back key reopens LoginActivity_new, while the title bar's back
 * button only closes this screen.
 */
package melmemex.com.sym.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import melmemex.com.sym.MainActivity;
import melmemex.com.sym.Model.Login;
import melmemex.com.sym.R;
import melmemex.com.sym.http.Retrofits;
import melmemex.com.sym.http.service.UserService;

public class Activity_Login_Nickname extends AppCompatActivity {

    Context m_Context;
    SharedPreferences pref;
    /**
     * Login error label, looked up again in Serv_NickLogin and in its callback before each use.
     */
    TextView pw_tv_checkValid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_nickname);
        m_Context = this;
        pref = getSharedPreferences("user", Context.MODE_PRIVATE);
        Init_TitleBar();
        InitView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // 이전버튼 클릭
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            startActivity(new Intent(m_Context, LoginActivity_new.class));
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void Init_TitleBar() {

        //타이틀 설정
        final TextView title = (TextView)findViewById(R.id.titleBar_title);
        title.setText(getString(R.string.nickname_login));

        //백 버튼
        LinearLayout back = (LinearLayout) findViewById(R.id.titleBar_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    //버튼들 세팅
    private void InitView() {
        TextView login_find_nickname = (TextView) findViewById(R.id.login_find_nickname);
        TextView login_find_password = (TextView) findViewById(R.id.login_find_password);
        TextView login_ok = (TextView) findViewById(R.id.login_ok);
        TextView join_ok = (TextView) findViewById(R.id.join_ok);

        login_find_nickname.setOnClickListener(mClickListener);
        login_find_password.setOnClickListener(mClickListener);
        login_ok.setOnClickListener(mClickListener);
        join_ok.setOnClickListener(mClickListener);
    }

    //버튼 클릭들의 행동 정의
    View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.login_find_nickname:
                    Intent i = new Intent(m_Context, Activity_Login_FindNickname.class);
                    startActivity(i);
                    break;
                case R.id.login_find_password:
                    Intent i2 = new Intent(m_Context, Activity_Login_FindPassword.class);
                    startActivity(i2);
                    break;
                case R.id.login_ok:
                    Login_Process();
                    break;
                // Only the join route finishes this screen. The two find screens open on top of
                // it, so their back buttons return here.
                case R.id.join_ok:
                    Intent i3 = new Intent(m_Context, Activity_Join_Nickname.class);
                    startActivity(i3);
                    finish();
                    break;
            }
        }
    };

    private void Login_Process() {

        EditText wye_edit_id = (EditText) findViewById(R.id.login_edit_nick);
        EditText wye_edit_pw = (EditText) findViewById(R.id.login_edit_pw);

        //ID값 받아옴
        String id = wye_edit_id.getText().toString();

        //PW값 받아옴
        String pw = wye_edit_pw.getText().toString();
        // If either field is empty nothing is sent and no message is shown; text made only of
        // spaces still counts as non-empty.
        if (!id.equals("") && !pw.equals("")) {

            //서버로 넘기기 : 닉네임 로그인
            Serv_NickLogin(id, pw);

        }
    }

    /**
     * The nickname must be 2 to 16 characters and the password 8 to 20. Both labels are reset to a
     * single space only when both rules pass; a failing check leaves the other label as it was.
     */
    private boolean checkValid(String nick, String pw) {
        TextView nick_tv_checkVaild = (TextView) findViewById(R.id.login_nick_checkValid);
        TextView pw_tv_checkVaild = (TextView) findViewById(R.id.login_pw_checkValid);
        if (nick.isEmpty()) {
            nick_tv_checkVaild.setText(getString(R.string.nick_modify_require1));
            return false;
        } else {
            if (nick.length() < 2 || nick.length() > 16) {
                nick_tv_checkVaild.setText(getString(R.string.nick_modify_require1));
                return false;

            }

            if (pw.length() < 8 || pw.length() > 20) {
                pw_tv_checkVaild.setText(getString(R.string.nick_modify_require4));
                return false;

            } else {
                nick_tv_checkVaild.setText(" ");
                pw_tv_checkVaild.setText(" ");
                return true;
            }
        }

    }

    private void Serv_NickLogin(String nick, String pw) {
        pw_tv_checkValid = (TextView) findViewById(R.id.login_pw_checkValid);
        // Clears any earlier wrong-login message before the request goes out.
        pw_tv_checkValid.setText("");

        String name = "nickname";
        UserService userService = Retrofits.createService(UserService.class);

        userService.Waye_login_nick("https://api.app.example/index.php/user/login/login/", name, nick, pw).enqueue(new Callback<Login>() {
            @Override
            public void onResponse(Call<Login> call, Response<Login> response) {
                if(response.isSuccessful()){

                    // Only status "200" logs the user in; any other status shows the wrong-login
                    // message under the password field.
                    if(response.body().status.equals("200")){
                        SharedPreferences.Editor autoLogin = pref.edit();
                        autoLogin.putString("jwt_new", "JWT "+response.body().token);
                        autoLogin.apply();

                        // The "policy" preference decides where to go next. "complete" opens
                        // MainActivity, and anything else, including an unset value, opens the
                        // policy screen with join_by "none". Both routes finish this screen.
                        String policy = pref.getString("policy", "");

                        if(policy.equals("complete")){
                            Intent i = new Intent(m_Context, MainActivity.class);
                            startActivity(i);
                            finish();
                        } else{
                            Intent i = new Intent(m_Context, Activity_PolicyMain.class);
                            i.putExtra("join_by", "none");
                            startActivity(i);
                            finish();
                        }
                    } else{
                        pw_tv_checkValid = (TextView) findViewById(R.id.login_pw_checkValid);
                        pw_tv_checkValid.setText(getString(R.string.wrong_login));
                    }



                }
            }

            @Override
            public void onFailure(Call<Login> call, Throwable t) {

            }
        });

    }

}
