/*
 * Collects a nickname, a password typed twice and an optional recommender nickname, checks them on
 * the device, and then registers the account with the server through Retrofit. The join button
 * runs Valid_Check first. When a recommender is given, duplication_nickname_check must get an
 * answer from the server before ServSend_Join runs; otherwise ServSend_Join runs at once. A
 * successful join stores the returned token in the "user" preferences and moves on to the policy
 * screen. Each failed check writes its message into the TextView under the matching field.
 */
package melmemex.com.sym.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import melmemex.com.sym.Model.Login;
import melmemex.com.sym.R;
import melmemex.com.sym.http.Retrofits;
import melmemex.com.sym.http.service.UserService;
import melmemex.com.sym.util.String_Util;

public class Activity_Join_Nickname extends AppCompatActivity {

    Context m_Context;
    /**
     * Shared "user" preferences. ServSend_Join writes the token here under "jwt_new", the same key
     * the nickname login screen writes after a login.
     */
    SharedPreferences pref;

    EditText join_nick_nick;
    EditText join_nick_pw1;
    EditText join_nick_pw2;
    EditText join_nick_recommender;

    TextView nick_des;
    TextView pw1_des;
    TextView pw2_des;
    TextView recommender_des;

    /**
     * Copies of the four fields, refreshed on each Valid_Check call; the network methods read the
     * EditTexts again instead of these.
     */
    String value_nick;
    String value_pw1;
    String value_pw2;
    String value_recommender;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_nickname);
        m_Context = this;
        pref = getSharedPreferences("user", Context.MODE_PRIVATE);
        Init_TitleBar();
        Init_View();
    }

    private void Init_TitleBar() {

        //타이틀 설정
        final TextView title = (TextView)findViewById(R.id.titleBar_title);
        title.setText(getString(R.string.nickname_join));

        //백 버튼
        LinearLayout back = (LinearLayout) findViewById(R.id.titleBar_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only finishes this screen; the nickname login screen finishes itself when it
                // opens this one, so it is not underneath.
                finish();
            }
        });

    }

    private void Init_View(){

        join_nick_nick = (EditText)findViewById(R.id.join_nick_nick);
        join_nick_pw1 = (EditText)findViewById(R.id.join_nick_pw1);
        join_nick_pw2 = (EditText)findViewById(R.id.join_nick_pw2);
        join_nick_recommender = (EditText)findViewById(R.id.join_nick_recommender);

        nick_des = (TextView)findViewById(R.id.join_nick_des);
        pw1_des = (TextView)findViewById(R.id.join_nick_pw1_des);
        pw2_des = (TextView)findViewById(R.id.join_nick_pw2_des);
        recommender_des = (TextView)findViewById(R.id.join_nick_recommender_des);

        //가입 버튼
        TextView join_nick_ok = findViewById(R.id.join_nick_ok);
        join_nick_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent unless every local check passes; Valid_Check has already shown
                // the first failing message.
                if (Valid_Check()){
                    String nick = join_nick_recommender.getText().toString();
                    // An empty recommender field skips the server check and joins directly; any
                    // non-empty text, even spaces, goes through the check first.
                    if (nick.length() != 0) {
                        duplication_nickname_check(nick);
                    } else {
                        ServSend_Join();
                    }
                }
            }
        });

    }

    //추천인 닉네임이 존재하면 가입 진행
    private void duplication_nickname_check(String nickname){
        UserService userService = Retrofits.createService(UserService.class);
        userService.Duplication_NickCheck("https://api.app.example/index.php/user/check_nickname/", nickname).enqueue(new Callback<Login>() {
            @Override
            public void onResponse(Call<Login> call, Response<Login> response) {
                // Only a "400" status starts the join; any other status shows the recommender
                // message. An unsuccessful HTTP response or a failed call leaves the screen
                // unchanged, so the user must tap join again.
                if(response.isSuccessful()){
                    String status = response.body().status;
                    if(status!=null && status.equals("400")){
                        ServSend_Join();
                    } else{
                        recommender_des.setText(getString(R.string.nick_modify_require3));
                    }
                }
            }

            @Override
            public void onFailure(Call<Login> call, Throwable t) {
            }
        });
    }


    private void ServSend_Join(){

        //회원가입
        String name = "nickname";
        // The fields are read again here, so any text edited while the recommender check was in
        // flight is what gets sent.
        String nick = join_nick_nick.getText().toString();
        String pw = join_nick_pw1.getText().toString();
        String recommender = join_nick_recommender.getText().toString();

        UserService userService = Retrofits.createService(UserService.class);

        //회원 가입
        userService.Waye_join_nick("https://api.app.example/index.php/user/login/join/", name, nick, pw, recommender, "0", "0").enqueue(new Callback<Login>() {
            @Override
            public void onResponse(Call<Login> call, Response<Login> response) {
                if(response.isSuccessful()){
                    Login login = response.body();
                    if(login.status!=null){
                        // On "200" the token is stored with a "JWT " prefix, so token abc becomes
                        // "JWT abc". The policy screen then opens with join_by "none" and this
                        // screen closes.
                        if(login.status.equals("200")){
                            SharedPreferences.Editor autoLogin = pref.edit();
                            autoLogin.putString("jwt_new", "JWT " + login.token);
                            autoLogin.apply();

                            Intent i = new Intent(m_Context, Activity_PolicyMain.class);
                            i.putExtra("join_by", "none");
                            startActivity(i);
                            finish();
                        } else if(login.status.equals("400")){
                            if(login.reason.equals("nickname_overlap")){
                                nick_des.setText(getString(R.string.nickname_dupli));
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<Login> call, Throwable t) {
            }
        });
    }




    private boolean Valid_Check(){

        //EditText로부터 스트링 값 받아옴
        value_nick = join_nick_nick.getText().toString();
        value_pw1 = join_nick_pw1.getText().toString();
        value_pw2 = join_nick_pw2.getText().toString();
        value_recommender = join_nick_recommender.getText().toString();

        // Messages are reset to a single space before the checks, so only the first failing rule's
        // message shows; the recommender message is left as it is.
        nick_des.setText(" ");
        pw1_des.setText(" ");
        pw2_des.setText(" ");

        // At least two characters are needed after spaces and newlines are stripped. " a" strips
        // to "a" (length 1) and fails here, while "a b" strips to "ab", passes, and is then
        // rejected by the space check below.
        if (value_nick.replaceAll(" ", "").replaceAll("\n", "").length() < 2) {
            nick_des.setText(getString(R.string.nick_modify_require1));
            return false;
        } else if (value_nick.indexOf(" ")!=-1) {
            nick_des.setText(getString(R.string.secret_number_condition4));
            return false;
        } else if (value_nick.length() < 2 || value_nick.length() > 16){
            nick_des.setText(getString(R.string.nick_modify_require1));
            return false;
        } else if (!String_Util.Special_Character(value_nick)){
            nick_des.setText(getString(R.string.secret_number_condition3));
            return false;
        } else if (value_pw1.length() < 8 || value_pw1.length() > 20){
            pw1_des.setText(getString(R.string.pw_modify_require1));
            return false;
        } else if (!String_Util.all_Character_check(value_pw1)){
            pw1_des.setText(getString(R.string.secret_number_condition2)+"\n"+getString(R.string.nickname_condition));
            return false;
        } else if (!value_pw1.equals(value_pw2)){
            pw2_des.setText(getString(R.string.pw_not_same));
            return false;
        }


        return true;
    }


}
