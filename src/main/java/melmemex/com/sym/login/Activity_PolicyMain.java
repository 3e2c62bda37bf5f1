/*
 * Runs the sign-up step that uses SNS login data, with two panels, policy_main1 and policy_main2.
 * A "join_by" extra of "none" shows policy_main1 at once; otherwise policy_main2 shows until a
 * successful join swaps them. Tapping the nickname confirm starts a chain of asynchronous server
 * calls, Nick_Setting, then Recommender_Nick, then ServSend_Join, and each step starts the next
 * only from its success callback. The terms part keeps five check flags in step with their images
 * and requires items 1 to 3 before confirm. It then sends the item 4 choice to the server, saves
 * "policy" as complete and opens MainActivity. Back, from the key or from either title button,
 * logs out of both SNS SDKs, empties the stored token and returns to the login screen.
 */
package melmemex.com.sym.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.login.LoginManager;
import com.kakao.usermgmt.UserManagement;
import com.kakao.usermgmt.callback.LogoutResponseCallback;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import melmemex.com.sym.MainActivity;
import melmemex.com.sym.Model.Login;
import melmemex.com.sym.R;
import melmemex.com.sym.func_util.PhoneNumber_send;
import melmemex.com.sym.http.Retrofits;
import melmemex.com.sym.http.service.UserService;

public class Activity_PolicyMain extends AppCompatActivity {
    Context m_Context;
    SharedPreferences pref;

    //약관동의
    ImageView policyMain_all_img, policyMain_1_img, policyMain_2_img, policyMain_3_img, policyMain_4_img;
    /**
     * checked_1 to checked_4 track the four items; checked_all is recomputed by
     * PolicyMain_ok_Check from items 1 to 3 only, so item 4 is optional.
     */
    boolean checked_all = false, checked_1 = false, checked_2 = false, checked_3 = false, checked_4 = false;
    LinearLayout policyMain_all_ly, policyMain_1_ly, policyMain_2_ly, policyMain_3_ly, policyMain_4_ly;
    EditText nick_edit, recommender_edit;
    TextView my_nick_valid, recommender_nick_valid;
    /**
     * Captured in Nick_Setting and reused by ServSend_Join, so the nickname sent is the one that
     * passed the duplicate check even if the field is edited during the calls.
     */
    String my_nick;
    /**
     * Read from the starting intent in onCreate; join_by and sns_token go into the join request,
     * and join_by also picks the first panel.
     */
    String join_by, sns_token, profile, snsNick;
    LinearLayout policy_main1, policy_main2;
    TextView policyMain_ok, policyNick_ok;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back abandons sign-up: both SNS sessions are logged out and the token emptied, so the
        // login screen sees a signed-out user.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            LoginManager.getInstance().logOut();
            // The Kakao logout runs asynchronously and its completion is ignored; the navigation
            // below does not wait for it.
            UserManagement.getInstance().requestLogout(new LogoutResponseCallback() {
                @Override
                public void onCompleteLogout() {

                }
            });
            SharedPreferences.Editor edit = pref.edit();
            // An empty "jwt_new" is the signed-out value, the same one the permission screen's
            // Next_Process checks.
            edit.putString("jwt_new", "");
            edit.apply();

            Intent intent = new Intent(m_Context, LoginActivity_new.class);
            startActivity(intent);
            finish();
            // Returning true consumes the key, so the default back handling does not run as well.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policymain);

        m_Context = this;
        pref = getSharedPreferences("user", MODE_PRIVATE);

        Intent intent = getIntent();
        // InitView calls equals on join_by, so the starting intent must carry this extra.
        join_by = intent.getStringExtra("join_by");
        sns_token = intent.getStringExtra("sns_token");
        profile = intent.getStringExtra("profile");
        snsNick = intent.getStringExtra("snsNick");

        // InitView must run after the extras are read, because it picks the panel from join_by;
        // InitLayout only looks up views and attaches mClickListener.
        InitView();
        InitLayout();
    }

    private void InitView() {
        LinearLayout back1 = (LinearLayout) findViewById(R.id.titleBar_back1);
        LinearLayout back2 = (LinearLayout) findViewById(R.id.titleBar_back2);
        // 타이틀의 뒤로 버튼도 뒤로 키처럼 가입을 그만두고 로그인 화면으로 간다.
        back1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            }
        });
        back2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            }
        });
        policy_main1 = (LinearLayout) findViewById(R.id.policy_main1);
        policy_main2 = (LinearLayout) findViewById(R.id.policy_main2);
        // Any value other than "none" starts on policy_main2, which ServSend_Join hides after a
        // successful join.
        if (join_by.equals("none")) {
            policy_main1.setVisibility(View.VISIBLE);
            policy_main2.setVisibility(View.GONE);
        } else {
            policy_main1.setVisibility(View.GONE);
            policy_main2.setVisibility(View.VISIBLE);
        }
    }

    private void InitLayout() {
        policyMain_all_ly = ((LinearLayout) findViewById(R.id.policyMain_all_ly));
        policyMain_1_ly = ((LinearLayout) findViewById(R.id.policyMain_1_ly));
        policyMain_2_ly = ((LinearLayout) findViewById(R.id.policyMain_2_ly));
        policyMain_3_ly = ((LinearLayout) findViewById(R.id.policyMain_3_ly));
        policyMain_4_ly = ((LinearLayout) findViewById(R.id.policyMain_4_ly));
        policyMain_all_img = ((ImageView) findViewById(R.id.policyMain_all_img));
        policyMain_1_img = ((ImageView) findViewById(R.id.policyMain_1_img));
        policyMain_2_img = ((ImageView) findViewById(R.id.policyMain_2_img));
        policyMain_3_img = ((ImageView) findViewById(R.id.policyMain_3_img));
        policyMain_4_img = ((ImageView) findViewById(R.id.policyMain_4_img));
        TextView policyMain_policy_check = ((TextView) findViewById(R.id.policyMain_policy_check1));
        TextView policyMain_policy_check2 = ((TextView) findViewById(R.id.policyMain_policy_check2));
        TextView policyMain_policy_check3 = ((TextView) findViewById(R.id.policyMain_policy_check3));
        TextView policyMain_policy_check4 = ((TextView) findViewById(R.id.policyMain_policy_check4));
        policyMain_ok = ((TextView) findViewById(R.id.policyMain_ok));
        policyNick_ok = ((TextView) findViewById(R.id.policyNick_ok));
        // Every tappable view shares one listener, which dispatches on the view id.
        policyMain_all_ly.setOnClickListener(mClickListener);
        policyMain_1_ly.setOnClickListener(mClickListener);
        policyMain_2_ly.setOnClickListener(mClickListener);
        policyMain_3_ly.setOnClickListener(mClickListener);
        policyMain_4_ly.setOnClickListener(mClickListener);
        policyMain_policy_check.setOnClickListener(mClickListener);
        policyMain_policy_check2.setOnClickListener(mClickListener);
        policyMain_policy_check3.setOnClickListener(mClickListener);
        policyMain_policy_check4.setOnClickListener(mClickListener);
        policyMain_ok.setOnClickListener(mClickListener);
        policyNick_ok.setOnClickListener(mClickListener);
        nick_edit = ((EditText) findViewById(R.id.nick_edit_setting));
        recommender_edit = ((EditText) findViewById(R.id.recommender_edit_setting));
        my_nick_valid = ((TextView) findViewById(R.id.nick_valid));
        recommender_nick_valid = ((TextView) findViewById(R.id.recommender_nick_valid));
    }

    /**
     * Created as a field initializer, so it exists before InitLayout attaches it. The four item
     * rows toggle their own flag and image and then re-evaluate the confirm state. The four text
     * views open Activity_PolicyDetail with kind "1" to "4".
     */
    View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent detail_intent = new Intent(m_Context, Activity_PolicyDetail.class);
            switch (v.getId()) {
                case R.id.policyMain_all_ly:
                    // The all row flips everything together: from on it clears all five flags and
                    // images, from off it sets all five, item 4 included.
                    if (checked_all) {
                        checked_all = false;
                        checked_1 = false;
                        checked_2 = false;
                        checked_3 = false;
                        checked_4 = false;
                        policyMain_all_img.setImageResource(R.drawable.ic_policy_uncheck);
                        policyMain_1_img.setImageResource(R.drawable.ic_policy_uncheck);
                        policyMain_2_img.setImageResource(R.drawable.ic_policy_uncheck);
                        policyMain_3_img.setImageResource(R.drawable.ic_policy_uncheck);
                        policyMain_4_img.setImageResource(R.drawable.ic_policy_uncheck);
                    } else {
                        checked_all = true;
                        checked_1 = true;
                        checked_2 = true;
                        checked_3 = true;
                        checked_4 = true;
                        policyMain_all_img.setImageResource(R.drawable.ic_policy_check);
                        policyMain_1_img.setImageResource(R.drawable.ic_policy_check);
                        policyMain_2_img.setImageResource(R.drawable.ic_policy_check);
                        policyMain_3_img.setImageResource(R.drawable.ic_policy_check);
                        policyMain_4_img.setImageResource(R.drawable.ic_policy_check);
                    }
                    // Rechecking after the bulk change keeps checked_all and the confirm
                    // background in line with items 1 to 3.
                    PolicyMain_ok_Check();
                    break;
                case R.id.policyMain_1_ly:
                    if (checked_1) {
                        checked_1 = false;
                        policyMain_1_img.setImageResource(R.drawable.ic_policy_uncheck);
                    } else {
                        checked_1 = true;
                        policyMain_1_img.setImageResource(R.drawable.ic_policy_check);
                    }
                    PolicyMain_ok_Check();
                    break;
                case R.id.policyMain_2_ly:
                    if (checked_2) {
                        checked_2 = false;
                        policyMain_2_img.setImageResource(R.drawable.ic_policy_uncheck);
                    } else {
                        checked_2 = true;
                        policyMain_2_img.setImageResource(R.drawable.ic_policy_check);
                    }
                    PolicyMain_ok_Check();
                    break;
                case R.id.policyMain_3_ly:
                    if (checked_3) {
                        checked_3 = false;
                        policyMain_3_img.setImageResource(R.drawable.ic_policy_uncheck);
                    } else {
                        checked_3 = true;
                        policyMain_3_img.setImageResource(R.drawable.ic_policy_check);
                    }
                    PolicyMain_ok_Check();
                    break;
                case R.id.policyMain_4_ly:
                    if (checked_4) {
                        checked_4 = false;
                        policyMain_4_img.setImageResource(R.drawable.ic_policy_uncheck);
                    } else {
                        checked_4 = true;
                        policyMain_4_img.setImageResource(R.drawable.ic_policy_check);
                    }
                    PolicyMain_ok_Check();
                    break;
                case R.id.policyMain_policy_check1:
                    detail_intent.putExtra("kind", "1");
                    startActivity(detail_intent);
                    break;
                case R.id.policyMain_policy_check2:
                    detail_intent.putExtra("kind", "2");
                    startActivity(detail_intent);
                    break;
                case R.id.policyMain_policy_check3:
                    detail_intent.putExtra("kind", "3");
                    startActivity(detail_intent);
                    break;
                case R.id.policyMain_policy_check4:
                    detail_intent.putExtra("kind", "4");
                    startActivity(detail_intent);
                    break;
                case R.id.policyMain_ok:
                    // Only items 1 to 3 are required; item 4 only decides the value Policy_Setting
                    // sends.
                    if (checked_1 && checked_2 && checked_3) {
                        // The marketing request is sent without waiting for its reply, so the
                        // screen moves on right away whatever the server returns.
                        Policy_Setting();

                        SharedPreferences.Editor edit = pref.edit();
                        edit.putString("policy", "complete");
                        edit.apply();

                        Intent policy_intent = new Intent(m_Context, MainActivity.class);
                        startActivity(policy_intent);
                        finish();
                    } else {
                        Toast.makeText(m_Context, getString(R.string.policy_all_check_des), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.policyNick_ok:
                    // Clearing both messages first keeps errors from an earlier attempt from
                    // lingering while the new checks run.
                    recommender_nick_valid.setText("");
                    my_nick_valid.setText("");
                    Nick_Setting();
                    break;
            }
        }
    };

    /**
     * Example: with items 1, 2 and 3 on and item 4 off, checked_all becomes true and confirm gets
     * the main-colour background. Turning item 2 off then sets checked_all false and greys
     * confirm, even if the all row was tapped on.
     */
    private void PolicyMain_ok_Check() {
        if (checked_1 && checked_2 && checked_3) {
            checked_all = true;
            policyMain_all_img.setImageResource(R.drawable.ic_policy_check);
            policyMain_ok.setBackgroundResource(R.drawable.border_maincolorback_radius50);
        } else {
            checked_all = false;
            policyMain_all_img.setImageResource(R.drawable.ic_policy_uncheck);
            policyMain_ok.setBackgroundResource(R.drawable.border_grayback_radius50);
        }
    }

    private void Policy_Setting() {
        String url = "https://api-php.backend.example/index.php/user/maketing_toggle/";

        // The item 4 choice becomes the last path segment: "1" when checked, "0" otherwise.
        if (checked_4) {
            url += "1";
        } else {
            url += "0";
        }

        // Passes the stored "jwt_new" value to createService; after a join in this screen, that
        // value is "JWT " plus the server token.
        Call<Login> call = Retrofits.createService(UserService.class,
                pref.getString("jwt_new", "")).Marketing_toggle(url);
        call.enqueue(new Callback<Login>() {
            @Override
            public void onResponse(Call<Login> call, Response<Login> response) {
                response.isSuccessful();
            }

            @Override
            public void onFailure(Call<Login> call, Throwable t) {
            }
        });
    }

    private void Nick_Setting() {
        my_nick = nick_edit.getText().toString();
        // Accepts 2 to 16 characters, counted as Java chars: "a" gets the nick_modify_require1
        // message, while "ab" goes on to the server check.
        if (my_nick.length() >= 2 && my_nick.length() <= 16) {
            my_nick_valid.setText(" ");

            String url = "https://api-php.backend.example/index.php/user/check_nickname/";

            Call<Login> call = Retrofits.createService(UserService.class)
                    .Duplication_NickCheck(url, my_nick);
            call.enqueue(new Callback<Login>() {
                @Override
                public void onResponse(Call<Login> call, Response<Login> response) {
                    if (response.isSuccessful()) {
                        Login my = response.body();
                        // Status "200" from the duplicate check lets the chain continue to the
                        // recommender; any other status shows nick_modify_require2. An
                        // unsuccessful HTTP response or a network failure shows nothing and ends
                        // the chain.
                        if (my.status != null && my.status.equals("200")) {
                            Recommender_Nick();
                        } else {
                            my_nick_valid.setText(getString(R.string.nick_modify_require2));
                        }
                    }
                }

                @Override
                public void onFailure(Call<Login> call, Throwable t) {
                }
            });
        } else {
            my_nick_valid.setText(getString(R.string.nick_modify_require1));
        }
    }

    private void Recommender_Nick() {
        String recommender_nick = recommender_edit.getText().toString();
        // The recommender is optional. Empty text goes straight to the join, one character gets
        // the same length message as the nickname, and two or more are checked on the server; no
        // upper length is checked here.
        if (recommender_nick.length() == 1) {
            recommender_nick_valid.setText(getString(R.string.nick_modify_require1));
        } else {
            recommender_nick_valid.setText(" ");
            if (recommender_nick.length() == 0) {
                ServSend_Join();
            } else {
                String url = "https://api-php.backend.example/index.php/user/check_nickname/";

                Call<Login> call = Retrofits.createService(UserService.class)
                        .Duplication_NickCheck(url, recommender_nick);
                call.enqueue(new Callback<Login>() {
                    @Override
                    public void onResponse(Call<Login> call, Response<Login> response) {
                        if (response.isSuccessful()) {
                            Login my = response.body();
                            // The recommender must be an existing nickname, reported as "400" by the duplicate check
                            if (my.status != null && my.status.equals("400")) {
                                ServSend_Join();
                            } else {
                                recommender_nick_valid.setText(getString(R.string.nick_modify_require3));
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<Login> call, Throwable t) {
                    }
                });
            }
        }
    }

    /**
     * Joins with the provider and SNS token from the intent plus the checked nickname and
     * recommender. The remaining fields are sent as fixed "" and "0" values.
     */
    private void ServSend_Join() {
        String url = "https://api-php.backend.example/index.php/user/login/join/";

        // The recommender is read from its field again at this point, while the nickname comes
        // from my_nick as saved in Nick_Setting.
        Call<Login> call = Retrofits.createService(UserService.class)
                .Waye_join_sns(url, join_by, sns_token, "", my_nick,
                        recommender_edit.getText().toString(), "0", "0");
        call.enqueue(new Callback<Login>() {
            @Override
            public void onResponse(Call<Login> call, Response<Login> response) {
                if (response.isSuccessful()) {
                    Login my = response.body();
                    if (my.status != null && my.status.equals("200")) {

                        SharedPreferences.Editor edit = pref.edit();
                        // Stored with the "JWT " prefix, so later calls that read "jwt_new", such
                        // as Policy_Setting, get the prefixed value as saved.
                        edit.putString("jwt_new", "JWT " + my.token);
                        edit.apply();

                        //본인 전화번호 읽어와서 서버에 전송
                        PhoneNumber_send phone = new PhoneNumber_send(m_Context);
                        phone.sendProcess();

                        // Swapping panels here is the only path from policy_main2 to policy_main1;
                        // a status other than "200" leaves the user on the same panel with no
                        // message.
                        policy_main2.setVisibility(View.GONE);
                        policy_main1.setVisibility(View.VISIBLE);

                    }
                }
            }

            @Override
            public void onFailure(Call<Login> call, Throwable t) {
            }
        });
    }
}
