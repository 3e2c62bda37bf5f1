/*
 * Drives the sign-up, terms, nickname-login and find-password screens under Robolectric against
 * the server reached through Retrofits, then checks both what the screens show and what the server
 * stored. Every test makes unique nicknames with StandIn.nick and waits on asynchronous answers
 * with StandIn.idleUntil instead of fixed sleeps. The helpers type, text and tap act on views by
 * id, next waits for the next started activity, and info reads a user record with a given JWT. The
 * flows leave their results in the "user" shared preferences, above all "jwt_new", which the tests
 * read back.
 */
package melmemex.com.sym.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import melmemex.com.sym.MainActivity;
import melmemex.com.sym.Model.UserInfo;
import melmemex.com.sym.R;
import melmemex.com.sym.http.Retrofits;
import melmemex.com.sym.http.Url;
import melmemex.com.sym.http.service.UserService;
import melmemex.com.sym.standin.StandIn;

/** Sign-up after a sign-in service and by nickname, the terms, nickname login and the find-password check. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    /**
     * The app's "user" preferences, where the flows leave "jwt_new" and "policy"; the tests read
     * them back to see what a flow stored.
     */
    private SharedPreferences pref;

    @Before
    public void start() {
        // Runs before pref is opened, so each test begins from the state StandIn.start sets up.
        StandIn.start();
        pref = RuntimeEnvironment.getApplication().getSharedPreferences("user", 0);
    }

    /**
     * Sets the text directly, so no key events are sent and only text-change listeners react; the
     * cast to TextView also covers EditText fields.
     */
    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Runs the click listener synchronously; any server call it starts answers later, so callers
     * poll afterwards.
     */
    private static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static Intent next(Activity from) {
        // Peeks so the intent stays queued until the get below takes it; an intent left in the
        // queue would be returned by the next peek or get instead.
        StandIn.idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    /** Idles until the screen's server calls have had their answers. */
    private static void answered() {
        // The OkHttpClient's dispatcher counts calls in flight; this cast holds only while
        // Retrofits.retrofit uses an OkHttpClient as its call factory.
        Dispatcher d = ((OkHttpClient) Retrofits.retrofit.callFactory()).dispatcher();
        StandIn.idleUntil(() -> d.runningCallsCount() == 0);
        // No running calls means the responses have come back, but their callbacks may still be
        // posted to the main thread, so the main looper is drained before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static UserInfo.Info info(String jwt) {
        // The tests use the id "0" to read the record that belongs to the JWT's own user, as the
        // nickname checks below show.
        return StandIn.await(Retrofits.createService(UserService.class, jwt).user_info(Url.USER_INFO + "0")).body().data.info;
    }

    private static Activity_PolicyMain signUp(String snsToken) {
        // The "kakao" join_by, the SNS token and the preset nickname make the terms screen start
        // an SNS sign-up; setup() runs create, start and resume so the views are ready.
        return Robolectric.buildActivity(Activity_PolicyMain.class, new Intent().putExtra("join_by", "kakao")
                .putExtra("sns_token", snsToken).putExtra("profile", "").putExtra("snsNick", "카카오")).setup().get();
    }

    @Test
    public void snsSignUpJoinsWithTheCheckedNicknameAndRecommenderThenTakesTheTerms() {
        // The SNS token is "k" plus a fresh nickname, so it is unique per run as well.
        String rec = StandIn.nick("rec"), nick = StandIn.nick("sns"), sns = "k" + nick;
        // The recommender has to exist on the server before the screen checks it.
        StandIn.join(rec);
        Activity_PolicyMain screen = signUp(sns);
        type(screen, R.id.nick_edit_setting, nick);
        type(screen, R.id.recommender_edit_setting, rec);
        tap(screen, R.id.policyNick_ok);
        // Joining is asynchronous, and the nickname step counts as passed only once the terms
        // panel policy_main1 becomes visible.
        StandIn.idleUntil(() -> screen.findViewById(R.id.policy_main1).getVisibility() == View.VISIBLE);
        String jwt = pref.getString("jwt_new", "");
        UserInfo.Info me = info(jwt);
        assertEquals(nick, me.nickname);
        assertEquals("kakao", me.join_by);
        assertEquals(rec, me.recommender);
        // The stored JWT carries a "JWT " prefix in front of the token that the server returns
        // when logging in with the same SNS token.
        assertEquals(jwt, "JWT " + StandIn.await(Retrofits.createService(UserService.class).Login_by_token(sns)).body().token);

        tap(screen, R.id.policyMain_ok);
        // With no terms checked, OK only shows a toast, and nothing is started.
        assertEquals(screen.getString(R.string.policy_all_check_des), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).peekNextStartedActivity());
        tap(screen, R.id.policyMain_policy_check2);
        // Building the detail screen from the queued intent also takes that intent off the queue,
        // so the later get sees MainActivity.
        Activity_PolicyDetail detail = Robolectric.buildActivity(Activity_PolicyDetail.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        assertEquals(screen.getString(R.string.policy_2), text(detail, R.id.titleBar_title));
        assertEquals(screen.getString(R.string.policy2_des), text(detail, R.id.policy_detail_body));

        tap(screen, R.id.policyMain_all_ly);
        tap(screen, R.id.policyMain_ok);
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals("complete", pref.getString("policy", ""));
        // The marketing consent reaches the server after the screen has moved on, so it is polled
        // rather than asserted once.
        StandIn.idleUntil(() -> "1".equals(info(jwt).marketing_confirm));
    }

    @Test
    public void theTitleBackOnTheTermsAbandonsTheSignUpAsTheBackKeyDoes() {
        String nick = StandIn.nick("sns");
        Activity_PolicyMain screen = signUp("k" + nick);
        type(screen, R.id.nick_edit_setting, nick);
        tap(screen, R.id.policyNick_ok);
        StandIn.idleUntil(() -> screen.findViewById(R.id.policy_main1).getVisibility() == View.VISIBLE);
        tap(screen, R.id.titleBar_back1);
        assertEquals(LoginActivity_new.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // The default is null, so reading "" proves the key was written as an empty string and not
        // just left unset.
        assertEquals("", pref.getString("jwt_new", null));
    }

    @Test
    public void snsSignUpRefusesShortOrTakenNicknamesAndUnknownRecommenders() {
        String taken = StandIn.nick("taken"), sns = "k" + taken;
        StandIn.join(taken);
        Activity_PolicyMain screen = signUp(sns);
        type(screen, R.id.nick_edit_setting, "a");
        tap(screen, R.id.policyNick_ok);
        // A one-letter nickname is refused without waiting, so this check happens before any
        // server call.
        assertEquals(screen.getString(R.string.nick_modify_require1), text(screen, R.id.nick_valid));
        type(screen, R.id.nick_edit_setting, taken);
        tap(screen, R.id.policyNick_ok);
        // A taken nickname needs the server's answer before it shows the require2 message.
        StandIn.idleUntil(() -> text(screen, R.id.nick_valid).equals(screen.getString(R.string.nick_modify_require2)));
        type(screen, R.id.nick_edit_setting, StandIn.nick("free"));
        type(screen, R.id.recommender_edit_setting, "x");
        tap(screen, R.id.policyNick_ok);
        // The recommender field uses the same too-short message (require1) as the nickname field.
        StandIn.idleUntil(() -> text(screen, R.id.recommender_nick_valid).equals(screen.getString(R.string.nick_modify_require1)));
        type(screen, R.id.recommender_edit_setting, StandIn.nick("nobody"));
        tap(screen, R.id.policyNick_ok);
        StandIn.idleUntil(() -> text(screen, R.id.recommender_nick_valid).equals(screen.getString(R.string.nick_modify_require3)));
        // After the refusals the nickname panel policy_main2 is still showing.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.policy_main2).getVisibility());
        // Status "400" for the SNS token shows that no account was created by any of the refused
        // attempts.
        assertEquals("400", StandIn.await(Retrofits.createService(UserService.class).Login_by_token(sns)).body().status);
    }

    @Test
    public void nicknameSignUpJoinsWithItsRecommenderAndOpensTheTerms() {
        String rec = StandIn.nick("rec"), nick = StandIn.nick("nick");
        StandIn.join(rec);
        Activity_Join_Nickname screen = Robolectric.buildActivity(Activity_Join_Nickname.class).setup().get();
        type(screen, R.id.join_nick_nick, nick);
        // "abcd123_" satisfies the password rules, unlike "abcdefg1" in the next test.
        type(screen, R.id.join_nick_pw1, "abcd123_");
        type(screen, R.id.join_nick_pw2, "abcd123_");
        type(screen, R.id.join_nick_recommender, rec);
        tap(screen, R.id.join_nick_ok);
        Intent next = next(screen);
        assertEquals(Activity_PolicyMain.class.getName(), next.getComponent().getClassName());
        // The screen passes join_by "none" to the terms even though the server records this
        // account's join_by as "nickname".
        assertEquals("none", next.getStringExtra("join_by"));
        UserInfo.Info me = info(pref.getString("jwt_new", ""));
        assertEquals(nick, me.nickname);
        assertEquals("nickname", me.join_by);
        assertEquals(rec, me.recommender);
    }

    @Test
    public void nicknameSignUpRefusesWeakOrUnequalPasswordsAndATakenNickname() {
        String taken = StandIn.nick("taken");
        StandIn.join(taken);
        Activity_Join_Nickname screen = Robolectric.buildActivity(Activity_Join_Nickname.class).setup().get();
        type(screen, R.id.join_nick_nick, taken);
        type(screen, R.id.join_nick_pw1, "abcdefg1");
        tap(screen, R.id.join_nick_ok);
        // The weak password is refused locally, with both rule texts joined by a newline in the
        // first password's message.
        assertEquals(screen.getString(R.string.secret_number_condition2) + "\n" + screen.getString(R.string.nickname_condition),
                text(screen, R.id.join_nick_pw1_des));
        type(screen, R.id.join_nick_pw1, "abcd123_");
        tap(screen, R.id.join_nick_ok);
        // The second password field is still empty here, so the mismatch message appears before
        // any server call.
        assertEquals(screen.getString(R.string.pw_not_same), text(screen, R.id.join_nick_pw2_des));
        type(screen, R.id.join_nick_pw2, "abcd123_");
        tap(screen, R.id.join_nick_ok);
        // Only after both password checks pass does the server's duplicate-nickname answer show.
        StandIn.idleUntil(() -> text(screen, R.id.join_nick_des).equals(screen.getString(R.string.nickname_dupli)));
        assertNull(shadowOf(screen).peekNextStartedActivity());
    }

    @Test
    public void nicknameLoginGoesOnWithTheRightPasswordOnly() {
        // StandIn.join returns the new user's JWT, and the test relies on "pw" being the password
        // that works for such a user.
        String nick = StandIn.nick("login"), jwt = StandIn.join(nick);
        Activity_Login_Nickname screen = Robolectric.buildActivity(Activity_Login_Nickname.class).setup().get();
        type(screen, R.id.login_edit_nick, nick);
        type(screen, R.id.login_edit_pw, "wrong");
        tap(screen, R.id.login_ok);
        StandIn.idleUntil(() -> text(screen, R.id.login_pw_checkValid).equals(screen.getString(R.string.wrong_login)));
        // A refused login must leave "jwt_new" empty.
        assertEquals("", pref.getString("jwt_new", ""));

        type(screen, R.id.login_edit_pw, "pw");
        tap(screen, R.id.login_ok);
        Intent next = next(screen);
        assertEquals(Activity_PolicyMain.class.getName(), next.getComponent().getClassName());
        assertEquals("none", next.getStringExtra("join_by"));
        // A successful login stores the same JWT that joining returned.
        assertEquals(jwt, pref.getString("jwt_new", ""));
    }

    @Test
    public void findPasswordFlagsANicknameThatIsNotRegistered() {
        String nick = StandIn.nick("find");
        StandIn.join(nick);
        Activity_Login_FindPassword screen = Robolectric.buildActivity(Activity_Login_FindPassword.class).setup().get();
        // Kept from the start, because the same view is checked after each tap.
        View nickError = screen.findViewById(R.id.pw_find_nick_des);
        type(screen, R.id.pw_find_nick, nick);
        type(screen, R.id.pw_find_email, "me@example");
        tap(screen, R.id.pw_find_nick_certi);
        // An address with no dot after the "@" is refused on the spot, with no wait.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pw_find_email_des).getVisibility());

        type(screen, R.id.pw_find_email, "me@example.com");
        tap(screen, R.id.pw_find_nick_certi);
        // Waits for the lookup to answer first, so that INVISIBLE is checked after the server's
        // reply and not before the request has returned.
        answered();
        assertEquals(View.INVISIBLE, nickError.getVisibility());
        type(screen, R.id.pw_find_nick, StandIn.nick("nobody"));
        tap(screen, R.id.pw_find_nick_certi);
        // An unregistered nickname makes the nickname error visible once the answer arrives.
        StandIn.idleUntil(() -> nickError.getVisibility() == View.VISIBLE);
    }
}
