/*
 * Drives LoginActivity_new through its Kakao, Facebook and Google buttons. The account each SDK
 * returns is chosen by standin.* system properties, and joined() registers an account beforehand
 * when a test needs a known user. Each test reads the next started activity, its extras and the
 * token stored in the "user" preferences. After each test the activity is destroyed, the Kakao and
 * Facebook sessions are logged out and the properties are cleared, so one test's account does not
 * leak into the next.
 */
package melmemex.com.sym.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.SignInActivity;
import com.kakao.auth.Session;
import com.kakao.usermgmt.UserManagement;
import com.kakao.usermgmt.callback.LogoutResponseCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import melmemex.com.sym.MainActivity;
import melmemex.com.sym.Model.Login;
import melmemex.com.sym.R;
import melmemex.com.sym.http.Retrofits;
import melmemex.com.sym.http.Url;
import melmemex.com.sym.http.service.UserService;
import melmemex.com.sym.standin.StandIn;

/** Sign-in with the Kakao, Facebook and Google stand-ins from the login screen, and back out of sign-up. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private ActivityController<LoginActivity_new> login;
    private LoginActivity_new screen;
    private SharedPreferences pref;

    @Before
    public void open() {
        StandIn.start();
        // setup() runs the activity through create, start and resume, so its buttons respond to
        // clicks.
        login = Robolectric.buildActivity(LoginActivity_new.class).setup();
        screen = login.get();
        pref = screen.getSharedPreferences("user", 0);
    }

    @After
    public void signOut() {
        login.destroy();
        // Logout is asynchronous; the looper is idled below so that it completes before the next
        // test.
        UserManagement.getInstance().requestLogout(new LogoutResponseCallback() {
            @Override
            public void onCompleteLogout() { }
        });
        LoginManager.getInstance().logOut();
        shadowOf(Looper.getMainLooper()).idle();
        // The same property names that the tests set, cleared so that each test picks its own
        // account.
        for (String account : new String[] {"kakao.id", "kakao.nickname", "facebook.id", "google.id"}) System.clearProperty("standin." + account);
    }

    /** Signs the account up with the server as the sign-up screen does; returns its token as the app stores it. */
    private static String joined(String by, String snsToken) {
        // Uses a service made without a token, with the other sign-up fields empty or "0" and a
        // nickname made from the provider name.
        Login l = StandIn.await(Retrofits.createService(UserService.class)
                .Waye_join_sns(Url.LOGIN + "join/", by, snsToken, "", StandIn.nick(by), "", "0", "0")).body();
        // The app stores the token with a "JWT " prefix, so the tests compare the stored
        // preference against this form.
        return "JWT " + l.token;
    }

    private Intent next(Activity from) {
        // Sign-in finishes asynchronously, so the test idles until an activity start shows up and
        // then takes it.
        StandIn.idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    @Test
    public void newKakaoAccountOpensSignUpWithItsIdAndNickname() {
        // A fresh value, not yet joined, makes this a new account.
        String id = StandIn.nick("");
        System.setProperty("standin.kakao.id", id);
        System.setProperty("standin.kakao.nickname", "카카오" + id);
        screen.findViewById(R.id.login_kakao).performClick();
        Intent next = next(screen);
        assertEquals(Activity_PolicyMain.class.getName(), next.getComponent().getClassName());
        assertEquals("kakao", next.getStringExtra("join_by"));
        assertEquals(id, next.getStringExtra("sns_token"));
        assertEquals("카카오" + id, next.getStringExtra("snsNick"));
        // A new account opens sign-up but stores no token.
        assertEquals("", pref.getString("jwt_new", ""));
    }

    @Test
    public void knownFacebookAccountStoresItsTokenAndOpensMain() {
        String id = "fb" + StandIn.nick("");
        // Joins with the Facebook id first, so this sign-in finds a known user.
        String jwt = joined("facebook", id);
        System.setProperty("standin.facebook.id", id);
        // Marks the policy as completed; with it, the known account is expected to land on
        // MainActivity.
        pref.edit().putString("policy", "complete").commit();
        screen.findViewById(R.id.login_facebook).performClick();
        assertEquals(MainActivity.class.getName(), next(screen).getComponent().getClassName());
        assertEquals(jwt, pref.getString("jwt_new", ""));
    }

    @Test
    public void newGoogleAccountOpensSignUpAndACancelledOneNothing() {
        String id = "g" + StandIn.nick("");
        System.setProperty("standin.google.id", id);
        screen.findViewById(R.id.login_google).performClick();
        Intent asked = shadowOf(screen).getNextStartedActivity();
        // A cancelled result from the Google screen must start nothing at all.
        shadowOf(screen).receiveResult(asked, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(screen).peekNextStartedActivity());

        screen.findViewById(R.id.login_google).performClick();
        asked = shadowOf(screen).getNextStartedActivity();
        // Builds the Google sign-in activity from the intent that was asked for and feeds back its
        // real result code and data.
        SignInActivity google = Robolectric.buildActivity(SignInActivity.class, asked).create().get();
        shadowOf(screen).receiveResult(asked, shadowOf(google).getResultCode(), shadowOf(google).getResultIntent());
        Intent next = next(screen);
        assertEquals(Activity_PolicyMain.class.getName(), next.getComponent().getClassName());
        assertEquals("google", next.getStringExtra("join_by"));
        assertEquals(id, next.getStringExtra("sns_token"));
    }

    @Test
    public void backFromSignUpSignsOutAndReturnsToLogin() {
        String id = StandIn.nick(""), fb = "fb" + id;
        // Both accounts are joined first, so both sign-ins find known users.
        String jwt = joined("kakao", id);
        joined("facebook", fb);
        System.setProperty("standin.kakao.id", id);
        System.setProperty("standin.facebook.id", fb);
        screen.findViewById(R.id.login_kakao).performClick();
        Intent terms = next(screen);
        // Even a known Kakao account reaches the terms screen here, but with join_by set to "none"
        // and its token already stored.
        assertEquals("none", terms.getStringExtra("join_by"));
        assertEquals(jwt, pref.getString("jwt_new", ""));
        // Facebook is signed in too, so the null access token checked at the end follows from the
        // back press rather than from never signing in.
        screen.findViewById(R.id.login_facebook).performClick();
        next(screen);

        // Opens the terms screen from the intent the Kakao sign-in produced.
        Activity_PolicyMain policy = Robolectric.buildActivity(Activity_PolicyMain.class, terms).setup().get();
        // Only a key-down event is sent, and that is enough to trigger the back handling.
        policy.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(LoginActivity_new.class.getName(), shadowOf(policy).getNextStartedActivity().getComponent().getClassName());
        // A null default would fail here if the key were removed, so the token must be overwritten
        // with an empty string.
        assertEquals("", pref.getString("jwt_new", null));
        // Back must close the Kakao session as well as clear the stored token.
        assertFalse(Session.getCurrentSession().isOpened());
        assertNull(AccessToken.getCurrentAccessToken());
    }
}
