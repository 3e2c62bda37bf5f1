/*
 * Password recovery screen that checks a nickname and an email address, then asks the server about
 * the nickname. Init_View looks up the views and adds a watcher that recolors the certify button
 * whenever the email text does or does not match the email pattern. Init_find_pw must run after
 * it, because its listeners use those views. Tapping certify runs Email_ValidCheck, and only when
 * that passes does nick_check send the nickname to the server; the email is checked on the device
 * and is not sent.
 */
package melmemex.com.sym.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import melmemex.com.sym.Model.Login;
import melmemex.com.sym.R;
import melmemex.com.sym.http.Retrofits;
import melmemex.com.sym.http.service.UserService;

public class Activity_Login_FindPassword extends AppCompatActivity {

    Context m_Context;
    SharedPreferences pref;

    EditText pw_find_nick;
    EditText pw_find_email;
    EditText pw_find_number;
    EditText pw_find_new_pw;

    /**
     * Certify button beside the email field. Its background shows whether the email matches the
     * pattern, and its click starts the nickname check.
     */
    TextView pw_find_nick_certi;
    /**
     * Shown both when the nickname field is blank and when nick_check gets a "200" status.
     */
    TextView pw_find_nick_des;
    TextView pw_find_email_des;
    TextView pw_find_number_certi;
    TextView pw_find_number_wrong;
    TextView pw_find_new_pw_des;
    TextView find_nickname_ok;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_find_password);
        m_Context = this;
        pref = getSharedPreferences("user", Context.MODE_PRIVATE);
        Init_TitleBar();
        Init_View();
        // Runs after Init_View because the listeners it attaches are set on fields that Init_View
        // fills, and those fields are null before it runs.
        Init_find_pw();
    }

    private void Init_TitleBar() {

        //타이틀 설정
        final TextView title = (TextView)findViewById(R.id.titleBar_title);
        title.setText(getString(R.string.find_secret_number));

        //백 버튼
        LinearLayout back = (LinearLayout) findViewById(R.id.titleBar_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private void Init_View(){

        pw_find_nick = (EditText)findViewById(R.id.pw_find_nick);
        pw_find_nick_des = (TextView)findViewById(R.id.pw_find_nick_des);
        pw_find_email = (EditText)findViewById(R.id.pw_find_email);
        pw_find_nick_certi = (TextView)findViewById(R.id.pw_find_nick_certi);
        pw_find_email_des = (TextView)findViewById(R.id.pw_find_email_des);

        pw_find_number = (EditText)findViewById(R.id.pw_find_number);
        pw_find_number_certi = (TextView)findViewById(R.id.pw_find_number_certi);
        pw_find_number_wrong = (TextView)findViewById(R.id.pw_find_number_wrong);

        pw_find_new_pw = (EditText)findViewById(R.id.pw_find_new_pw);
        pw_find_new_pw_des = (TextView)findViewById(R.id.pw_find_new_pw_des);
        find_nickname_ok = (TextView)findViewById(R.id.find_nickname_ok);

        pw_find_email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Pattern pattern = Pattern.compile("^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$", Pattern.CASE_INSENSITIVE);
                Matcher matcher = pattern.matcher(s.toString());

                // Only the background changes; the button stays clickable, and Email_ValidCheck
                // repeats the same test when it is clicked.
                if(matcher.matches()){
                    pw_find_nick_certi.setBackgroundResource(R.drawable.border_navyback_radius6);
                } else{
                    pw_find_nick_certi.setBackgroundResource(R.drawable.border_grayback_radius6);
                }
            }
        });



    }

    private void Init_find_pw(){

        pw_find_nick_certi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Email_ValidCheck()){
                    nick_check(pw_find_nick.getText().toString());
                }
            }
        });

        pw_find_number_certi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        find_nickname_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

    }


    private boolean Email_ValidCheck(){

        // Both messages are hidden first, so at most one of them shows after a failed check.
        pw_find_nick_des.setVisibility(View.INVISIBLE);
        pw_find_email_des.setVisibility(View.INVISIBLE);

        //입력값
        String nick = pw_find_nick.getText().toString();
        String email = pw_find_email.getText().toString();

        //유효성 확인
        if (nick.replaceAll(" ", "").replaceAll("\n", "").length() == 0){
            pw_find_nick_des.setVisibility(View.VISIBLE);
            return false;
        }if (email.replaceAll(" ", "").replaceAll("\n", "").length() == 0){
            pw_find_email_des.setVisibility(View.VISIBLE);
            return false;
        } else {
            Pattern pattern = Pattern.compile("^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$", Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(email);

            if(!matcher.matches()){
                pw_find_email_des.setVisibility(View.VISIBLE);
                return false;
            }
        }

        return true;
    }

    private void nick_check(String nickname){
        UserService userService = Retrofits.createService(UserService.class);
        // A "200" status (the nickname is free, so no one has it) makes the nickname message
        // visible. Any other status, or a failed response, leaves the messages as they were.
        userService.Duplication_NickCheck("https://api.app.example/index.php/user/check_nickname/", nickname).enqueue(new Callback<Login>() {
            @Override
            public void onResponse(Call<Login> call, Response<Login> response) {
                if(response.isSuccessful()){
                    String status = response.body().status;
                    if(status!=null){
                        if(status.equals("200")){
                            pw_find_nick_des.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<Login> call, Throwable t) {
            }
        });
    }
}
