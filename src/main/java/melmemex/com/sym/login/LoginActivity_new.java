/*
 * Runs the login screen, which offers a nickname path and Kakao, Facebook and Google sign-in. Each
 * SNS path ends with a provider user id passed to Login_by_token, which asks the server for a
 * token and routes to the main or policy screen. Kakao results arrive through SessionCallback and
 * MyHandler as message 1000. Google results come back to onActivityResult under request code 1002.
 * Facebook results come back through the LoginButton callback registered in facebook_Process.
 * LoginCheck must run before facebook_Process, because it creates the callbackManager that the
 * Facebook button registers with and that onActivityResult forwards to.
 */
package melmemex.com.sym.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.kakao.auth.AuthType;
import com.kakao.auth.Session;
import com.kakao.usermgmt.response.MeV2Response;

import java.lang.ref.WeakReference;

import retrofit2.Call;
import retrofit2.Response;

import melmemex.com.sym.MainActivity;
import melmemex.com.sym.Model.Login;
import melmemex.com.sym.R;
import melmemex.com.sym.func_util.PhoneNumber_send;
import melmemex.com.sym.http.Retrofits;
import melmemex.com.sym.http.service.UserService;

public class LoginActivity_new extends AppCompatActivity {
    //로그인 액티비티

    Context m_Context;
    /**
     * The "user" preferences store the "jwt_new" token written on a successful login and the
     * "policy" flag read to choose the next screen.
     */
    SharedPreferences pref;

    //카카오
    SessionCallback callback;

    //구글
    GoogleSignInClient mGoogleSignInClient;
    GoogleSignInOptions gso;

    //페북
    private CallbackManager callbackManager;
    /**
     * Set to true once Facebook reports a successful login.
     */
    boolean facebookLogin_check = false;

    /**
     * Public so SessionCallback can obtain and deliver message 1000 through it.
     */
    public final MyHandler mHandler = new MyHandler(this);

    public static class MyHandler extends Handler {
        /**
         * Holds the activity weakly, so a pending message does not keep a finished activity alive.
         * A cleared reference means the message is dropped.
         */
        private final WeakReference<LoginActivity_new> mActivity;

        MyHandler(LoginActivity_new activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            LoginActivity_new activity = mActivity.get();
            if (activity != null) {
                // Code 1000 marks a Kakao profile, and msg.obj must be a MeV2Response. Its numeric
                // id, nickname and profile image URL go to Login_by_token under login code 1000.
                switch (msg.what) {
                    case 1000:
                        String id = String.valueOf(((MeV2Response) msg.obj).getId());
                        String nick_name = ((MeV2Response) msg.obj).getKakaoAccount().getProfile().getNickname();
                        String profile_img = ((MeV2Response) msg.obj).getKakaoAccount().getProfile().getProfileImageUrl();
                        activity.Login_by_token(1000, id, profile_img, nick_name);
                        break;
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_Context = this;

        // Assigned before any login callback can fire, because Login_by_token reads and writes
        // these preferences.
        pref = getSharedPreferences("user", MODE_PRIVATE);

        // Runs before setContentView, so the Kakao callback, the Google client and the Facebook
        // callbackManager all exist before any button can be used.
        LoginCheck();

        setContentView(R.layout.activity_login);
        InitView();

        // Must come after setContentView, because it looks up the Facebook login_button in the
        // inflated layout.
        facebook_Process();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the Kakao callback so the session no longer calls into this destroyed
        // activity through SessionCallback's context.
        Session.getCurrentSession().removeCallback(callback);
    }

    private void LoginCheck() {
        callback = new SessionCallback(m_Context);
        Session.getCurrentSession().addCallback(callback);
        // If a cached Kakao session can be reopened, SessionCallback.onSessionOpened fires and the
        // profile request starts without a click.
        Session.getCurrentSession().checkAndImplicitOpen();

        // Default Google sign-in with the email scope requested; the resulting client builds the
        // sign-in intent used on click.
        gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

        // Shared with onActivityResult, which forwards results to it so the Facebook callback in
        // facebook_Process receives them.
        callbackManager = CallbackManager.Factory.create();
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        boolean isLoggedIn = accessToken != null && !accessToken.isExpired();
    }

    private void InitView() {
        RelativeLayout login_nickName = (RelativeLayout) findViewById(R.id.login_nickName);
        RelativeLayout login_kakao = (RelativeLayout) findViewById(R.id.login_kakao);
        RelativeLayout login_facebook = (RelativeLayout) findViewById(R.id.login_facebook);
        RelativeLayout login_google = (RelativeLayout) findViewById(R.id.login_google);
        login_nickName.setOnClickListener(mClickListener);
        login_kakao.setOnClickListener(mClickListener);
        login_facebook.setOnClickListener(mClickListener);

        GoogleSignInAccount acct = GoogleSignIn.getLastSignedInAccount(this);
        login_google.setOnClickListener(mClickListener);
    }

    View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // The nickname path skips SNS login entirely and closes this screen.
                case R.id.login_nickName: {
                    Intent intent = new Intent(m_Context, Activity_Login_Nickname.class);
                    startActivity(intent);
                    finish();
                    break;
                }
                case R.id.login_kakao: {
                    com.kakao.usermgmt.LoginButton loginButton = findViewById(R.id.com_kakao_login);

                    // Re-registers a Kakao callback if none is set, so an opened session still
                    // reaches SessionCallback.
                    if (callback == null) {
                        callback = new SessionCallback(m_Context);
                        Session.getCurrentSession().addCallback(callback);
                    }
                    // KAKAO_LOGIN_ALL lets the user choose the Kakao login method. The outcome
                    // arrives through onActivityResult and then SessionCallback.
                    Session.getCurrentSession().open(AuthType.KAKAO_LOGIN_ALL, LoginActivity_new.this);
                    loginButton.performClick();
                    break;
                }
                case R.id.login_facebook: {
                    LoginButton facebook_login = findViewById(R.id.login_button);
                    facebook_login.performClick();
                    break;
                }
                case R.id.login_google: {
                    SignInButton signInButton = findViewById(R.id.sign_in_button);
                    Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                    // Request code 1002 is the same value later passed to Login_by_token as the
                    // Google login code.
                    startActivityForResult(signInIntent, 1002);
                    signInButton.performClick();
                    break;
                }
            }
        }
    };

    /**
     * Sends the provider id to the server asynchronously; Retrofit delivers the callback on the
     * main thread on Android. The login codes 1000, 1001 and 1002 become join_by values "kakao",
     * "facebook" and "google"; any other code leaves it empty. An unsuccessful HTTP response, or a
     * status other than "200" or "400", leaves the user on this screen.
     */
    private void Login_by_token(int login, String uid, String profile, String nickname) {
        Call<Login> call = Retrofits.createService(UserService.class).Login_by_token(uid);
        call.enqueue(new retrofit2.Callback<Login>() {
            @Override
            public void onResponse(Call<Login> call, Response<Login> response) {
                if (response.isSuccessful()) {
                    Login res = response.body();
                    String join_by = "";
                    if(login==1000){
                        join_by = "kakao";
                    }else if(login==1001){
                        join_by = "facebook";
                    }else if(login==1002){
                        join_by = "google";
                    }
                    // On "200" the token is stored with a "JWT " prefix; for example, a token of
                    // abc is saved as "JWT abc".
                    if (res.status.equals("200")) {
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putString("jwt_new", "JWT " + response.body().token);
                        editor.apply();

                        PhoneNumber_send phoneNumber_send = new PhoneNumber_send(m_Context);

                        String isPolicyIng = pref.getString("policy","");
                        // A stored policy value of "complete" goes straight to MainActivity.
                        // Otherwise the policy screen opens with join_by "none".
                        if(isPolicyIng.equals("complete")){
                            Intent intent = new Intent(m_Context,MainActivity.class);
                            startActivity(intent);
                            finish();
                            return;
                        }
                        Intent intent = new Intent(m_Context,Activity_PolicyMain.class);
                        intent.putExtra("join_by","none");
                        startActivity(intent);
                        finish();
                    } else if (res.status.equals("400")) {
                        Intent intent = new Intent(m_Context, Activity_PolicyMain.class);
                        intent.putExtra("join_by", join_by);
                        intent.putExtra("sns_token", uid);
                        intent.putExtra("profile", profile);
                        intent.putExtra("snsNick", nickname);
                        startActivity(intent);
                        finish();
                    }
                }
            }
            @Override
            public void onFailure(Call<Login> call, Throwable t) {
                // Covers only transport failures. HTTP error responses go through onResponse
                // instead.
                Toast.makeText(m_Context, "로그인하지 못했습니다. 다시 시도해 주세요.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Kakao gets the first chance at the result; if it consumes it, the Facebook and Google
        // handling below is skipped.
        if (Session.getCurrentSession().handleActivityResult(requestCode, resultCode, data)) {
            return;
        }
        // Every result that Kakao does not consume is forwarded to Facebook, including the Google
        // request.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1002) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // Throws ApiException if sign-in failed or was cancelled. In that case only the
                // status code is read, and the user stays on this screen.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                String googleId = account.getId();
                Login_by_token(1002, googleId, "", "");
            } catch (ApiException e) {
                e.getStatusCode();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void facebook_Process() {
        LoginButton loginButton = (LoginButton) findViewById(R.id.login_button);
        // Asks Facebook for the email permission in addition to the default profile access.
        loginButton.setReadPermissions("email");
        // Callback registration
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                facebookLogin_check = true;
                // The profile may not be loaded yet right after login. The tracker waits for it,
                // logs in with its id, then stops, so Login_by_token runs only once.
                if (Profile.getCurrentProfile() == null) {
                    mProfileTracker = new ProfileTracker() {
                        @Override
                        protected void onCurrentProfileChanged(
                                Profile oldProfile,
                                Profile currentProfile) {
                            Login_by_token(1001, currentProfile.getId(), "", "");
                            mProfileTracker.stopTracking();
                        }
                    };
                    // no need to call startTracking() on mProfileTracker
                    // because it is called by its constructor, internally.
                } else {
                    Profile profile = Profile.getCurrentProfile();
                    Login_by_token(1001, profile.getId(), "", "");
                }
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException exception) {
            }

            // Kept as a field of the callback so the anonymous tracker can stop itself after its
            // first profile change.
            private ProfileTracker mProfileTracker;
        });
    }
}
