/*
 * Checks the settings screen against both the server and the "user" preferences, signed in as a
 * freshly joined user whose JWT and id are committed before each test. open() waits until both of
 * the screen's loads have answered, judged by two switches the server starts on, so tests act only
 * on a loaded screen. The birth field inserts its own dashes, so dates are typed as digits in
 * three pieces, and out-of-range dates are cleared with a toast. service() and me() read back what
 * the server stored with the same JWT.
 */
package melmemex.com.sym.more.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import melmemex.com.sym.Model.Notice_info;
import melmemex.com.sym.Model.UserInfo;
import melmemex.com.sym.R;
import melmemex.com.sym.connected.hidden_block.Activity_Hidden_Block;
import melmemex.com.sym.http.Retrofits;
import melmemex.com.sym.http.Url;
import melmemex.com.sym.http.service.UserService;
import melmemex.com.sym.standin.StandIn;
import melmemex.com.sym.util.Date_Util;

/** Settings: birth date, gender, push switches, phone-book sync, recommendation, hidden/blocked, chat view. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    private final SharedPreferences pref = RuntimeEnvironment.getApplication().getSharedPreferences("user", 0);
    private String jwt;

    @Before
    public void signIn() {
        StandIn.start();
        jwt = StandIn.join(StandIn.nick("set"));
        // commit() is synchronous, so open() finds the JWT, id and completed terms in place.
        pref.edit().putString("jwt_new", jwt).putString("id", StandIn.id(jwt)).putString("policy", "complete").commit();
    }

    private UserService service() {
        return Retrofits.createService(UserService.class, jwt);
    }

    private UserInfo.Info me() {
        // "0" reads the record that belongs to this JWT's user.
        return StandIn.await(service().user_info(Url.USER_INFO + "0")).body().data.info;
    }

    /** The settings screen once both its loads have answered (the server's switches all start on). */
    private Activity open() {
        Activity a = Robolectric.buildActivity(Activity_More_Setting.class).setup().get();
        // Waits on two switches, one for each load, because either load can answer first.
        StandIn.idleUntil(() -> ((SwitchCompat) a.findViewById(R.id.more_profile_switch)).isChecked()
                && ((SwitchCompat) a.findViewById(R.id.more_chat_noti_switch)).isChecked());
        return a;
    }

    /** Types a date as digits: the field adds the dashes. */
    private static void type(EditText e, String digits) {
        // Sends year, month and the rest as separate edits, so the field sees each step; for
        // example "199005" leaves "1990-05-".
        e.setText(digits.substring(0, 4));
        e.append(digits.substring(4, 6));
        e.append(digits.substring(6));
    }

    @Test
    public void eachSettingIsSavedWhereTheAppReadsIt() {
        Activity a = open();
        EditText birth = a.findViewById(R.id.more_birth_edit);
        type(birth, "19900517");
        assertEquals("1990-05-17", birth.getText().toString());
        // The birth date reaches the preferences only after the server accepts it, so this is
        // polled.
        StandIn.idleUntil(() -> "1990-05-17".equals(pref.getString("birth", null)));
        assertEquals(a.getString(R.string.save_birth), ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.more_gender_male).performClick();
        StandIn.idleUntil(() -> "male".equals(pref.getString("gender", null)));

        // The three push switches are turned off in one pass, and the check below waits for all
        // three on the server together.
        for (int id : new int[] {R.id.more_connected_switch, R.id.more_chat_noti_switch, R.id.more_soc_switch}) {
            ((SwitchCompat) a.findViewById(id)).setChecked(false);
        }
        StandIn.idleUntil(() -> {
            Notice_info.Data n = StandIn.await(service().notice_info()).body().data;
            // Joins the three flags into one string, so "000" means all three have been stored as
            // off.
            return (n.connected + n.chatting + n.soc).equals("000");
        });
        ((SwitchCompat) a.findViewById(R.id.more_profile_switch)).setChecked(false);
        StandIn.idleUntil(() -> "0".equals(me().profile_recommend));

        // Minute precision matches the sync time the screen shows, and the "yyyy-MM-dd HH:mm"
        // format sorts the same way as the times do, so the string comparison below works.
        String before = Date_Util.getToday("yyyy-MM-dd HH:mm");
        a.findViewById(R.id.more_connected_list_sync).performClick();
        StandIn.idleUntil(() -> me().last_contact_sync != null);
        String shown = ((TextView) a.findViewById(R.id.more_connected_list_sync_time)).getText().toString();
        // The shown sync time must not be earlier than the moment before the tap.
        assertFalse(shown.compareTo(before) < 0);
        assertEquals(a.getString(R.string.sync_complete), ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.more_connected_list).performClick();
        assertEquals(Activity_Hidden_Block.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.more_map_map).performClick();
        // The chat view is saved locally, with no server call, so it is asserted at once.
        assertEquals("map", pref.getString("chat_default_view", null));

        UserInfo.Info info = me();
        assertEquals("1990-05-17", info.birth);
        // The birth date and gender saved above also ended up on the server.
        assertEquals("male", info.gender);
    }

    @Test
    public void aStoredBirthDateAndGenderCanNoLongerBeChanged() {
        // Both values are stored on the server before the screen opens.
        StandIn.await(service().send_birth("1985-01-02"));
        StandIn.await(service().send_gender("female"));
        Activity a = open();
        EditText birth = a.findViewById(R.id.more_birth_edit);
        assertEquals("1985-01-02", birth.getText().toString());
        // A stored birth date locks the field.
        assertFalse(birth.isFocusable());
        // performClick returns false because no click listener is attached any more, so the gender
        // cannot be changed.
        assertFalse(a.findViewById(R.id.more_gender_male).performClick());
    }

    @Test
    public void birthDatesOutOfRangeAreClearedAndNotSent() {
        Activity a = open();
        EditText birth = a.findViewById(R.id.more_birth_edit);
        // Covers a year too early (1899) and too late (2021), month 13, day 32, day 00, and a dash
        // typed in the wrong place.
        for (String bad : new String[] {"18991231", "20210101", "19901301", "19900132", "19900100", "19905-17"}) {
            type(birth, bad);
            // The bad date is named in the message, so a failure shows which input was not
            // cleared.
            assertEquals(bad, "", birth.getText().toString());
            assertEquals(a.getString(R.string.write_birth), ShadowToast.getTextOfLatestToast());
        }
        // None of the refused dates reached the server.
        assertNull(me().birth);
    }

    @Test
    public void theAddedDashesCanBeErased() {
        EditText birth = open().findViewById(R.id.more_birth_edit);
        type(birth, "199005");
        assertEquals("1990-05-", birth.getText().toString());
        // Deletes one character at a time from the end, so the field must not put a dash back
        // while it shrinks.
        for (int n = birth.length(); n > 0; n--) birth.getText().delete(n - 1, n);
        assertEquals("", birth.getText().toString());
    }
}
