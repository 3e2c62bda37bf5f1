/*
 * Opens the screens reachable from the More tab under Robolectric, each test signed in as a
 * freshly joined user. Before each test the user's JWT, id and a completed terms flag are
 * committed to the "user" preferences. The lists are RecyclerViews read through row and count,
 * which drain the main looper first so that pending adapter changes and layout have run. Screens
 * fed by the server are polled with StandIn.idleUntil, while the terms, FAQ and guide screens are
 * checked right after setup. The alarm adapter is also bound directly to fixed JSON to check how
 * it shows time and day headers.
 */
package melmemex.com.sym.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import melmemex.com.sym.Model.More_alarm;
import melmemex.com.sym.R;
import melmemex.com.sym.http.Retrofits;
import melmemex.com.sym.http.Url;
import melmemex.com.sym.http.service.UserService;
import melmemex.com.sym.login.Activity_PolicyDetail;
import melmemex.com.sym.more.alarm.Activity_More_Alarm;
import melmemex.com.sym.more.alarm.Adapter_More_Alarm;
import melmemex.com.sym.more.commercial.Activity_More_Commercial;
import melmemex.com.sym.more.guide.Activity_Company_info;
import melmemex.com.sym.more.guide.Activity_More_FAQ;
import melmemex.com.sym.more.guide.Activity_More_Guide;
import melmemex.com.sym.more.notice.Activity_More_Notice;
import melmemex.com.sym.standin.StandIn;
import melmemex.com.sym.util.Date_Util;

/** The screens that the More tab opens: alarms, notices, terms with the FAQ and company info, the guide. */
@RunWith(RobolectricTestRunner.class)
public class MoreScreensTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private String myId;

    @Before
    public void signIn() {
        StandIn.start();
        String jwt = StandIn.join(StandIn.nick("more"));
        myId = StandIn.id(jwt);
        // commit() writes synchronously, so the screens built next read these values at once;
        // "complete" marks the terms as already accepted.
        app.getSharedPreferences("user", 0).edit().putString("jwt_new", jwt).putString("id", myId).putString("policy", "complete").commit();
    }

    /**
     * Returns null while no holder is bound at that position, either before layout or beyond the
     * list, which lets callers poll with it.
     */
    private static View row(Activity a, int list, int i) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder h = ((RecyclerView) a.findViewById(list)).findViewHolderForAdapterPosition(i);
        return h == null ? null : h.itemView;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * The adapter's count includes any unfolded child rows, which is how the fold tests see a row
     * appear and go away.
     */
    private static int count(Activity a, int list) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((RecyclerView) a.findViewById(list)).getAdapter().getItemCount();
    }

    @Test
    public void alarmsShowTheirHtmlTextAndAnEmptyListSaysSo() {
        Activity empty = Robolectric.buildActivity(Activity_More_Alarm.class).setup().get();
        StandIn.idleUntil(() -> empty.findViewById(R.id.more_alarm_empty).getVisibility() == View.VISIBLE);
        // A new user has no alarms, so the empty view shows and the list is GONE.
        assertEquals(View.GONE, empty.findViewById(R.id.more_rv).getVisibility());

        String nick = StandIn.nick("friend");
        // Another user connects to me by my id, which gives me an alarm to list.
        StandIn.await(Retrofits.createService(UserService.class, StandIn.join(nick)).connected_add(Url.CONNECTED_ADD + myId + "/", ""));
        Activity a = Robolectric.buildActivity(Activity_More_Alarm.class).setup().get();
        StandIn.idleUntil(() -> row(a, R.id.more_rv, 0) != null);
        // The alarm text is built from the friend's nickname followed by fixed text.
        assertEquals(nick + "님이 회원님과 연결되었습니다.", text(row(a, R.id.more_rv, 0), R.id.more_alarm_des));
        assertEquals(View.GONE, a.findViewById(R.id.more_alarm_empty).getVisibility());
    }

    @Test
    public void alarmRowsTellTheTimeTodayAndHeadEachOlderDay() {
        // Today's time to the minute with ":00" seconds, so the first alarm falls today, only
        // moments ago.
        String now = Date_Util.getToday("yyyy-MM-dd HH:mm") + ":00";
        // Gson's lenient parsing accepts the unquoted names and single quotes; the four alarms run
        // newest first, over three days.
        More_alarm m = new Gson().fromJson("{data:[{_at:'" + now + "',des:'<b>a</b>'},{_at:'2020-05-02 10:00:00',des:''},"
                + "{_at:'2020-05-02 09:00:00',des:''},{_at:'2020-05-01 23:00:00',des:''}]}", More_alarm.class);
        Adapter_More_Alarm adapter = new Adapter_More_Alarm(m.data);
        String[] seen = new String[4];
        for (int i = 0; i < 4; i++) {
            // Each row is bound in its own fresh holder with a bare FrameLayout as parent, so no
            // RecyclerView is needed.
            Adapter_More_Alarm.CustomViewHolder h = adapter.onCreateViewHolder(new FrameLayout(app), 0);
            adapter.onBindViewHolder(h, i);
            View head = h.itemView.findViewById(R.id.more_alarm_ly);
            // Records the date header or "-" when the header is hidden, then "|" and the time
            // text; for example "2020-05-02|" means a header and an empty time.
            seen[i] = (head.getVisibility() == View.VISIBLE ? text(head, R.id.more_alarm_date) : "-") + "|" + text(h.itemView, R.id.more_alarm_time);
        }
        // Today's row has no header and a time counted in minutes.
        assertTrue(seen[0], seen[0].matches("-\\|\\d+분 전"));
        assertEquals("2020-05-02|", seen[1]);
        // The second 2020-05-02 row has no header because it shares its day with the row before,
        // and older rows leave the time empty.
        assertEquals("-|", seen[2]);
        assertEquals("2020-05-01|", seen[3]);
    }

    @Test
    public void noticesUnfoldAndFold() {
        Activity a = Robolectric.buildActivity(Activity_More_Notice.class).setup().get();
        // Polls for the second row, since the notices come from the server.
        StandIn.idleUntil(() -> row(a, R.id.more_guide_rv, 1) != null);
        assertEquals(2, count(a, R.id.more_guide_rv));
        // The header subtitle is the notice title, a newline, and its date.
        assertEquals("새 기능 안내\n2020-06-01", text(row(a, R.id.more_guide_rv, 0), R.id.header_faq_subTitle));

        // Clicking a header inserts its body as the row right below it, and clicking it again
        // removes that row.
        row(a, R.id.more_guide_rv, 0).findViewById(R.id.header_faq_ly).performClick();
        assertEquals("채팅방에서 지오핀으로 만날 곳을 함께 정할 수 있습니다.", text(row(a, R.id.more_guide_rv, 1), R.id.child_notice_body));
        row(a, R.id.more_guide_rv, 0).findViewById(R.id.header_faq_ly).performClick();
        assertEquals(2, count(a, R.id.more_guide_rv));
    }

    @Test
    public void termsOpenEachDocumentTheFaqAndCompanyInfo() {
        Activity a = Robolectric.buildActivity(Activity_More_Commercial.class).setup().get();
        // The order matters: the first four ids open the terms detail with "kind" "1" to "4", the
        // fifth the FAQ and the sixth company info.
        int[] ids = {R.id.policy_1, R.id.policy_2, R.id.policy_3, R.id.policy_4, R.id.faq, R.id.company_info};
        for (int i = 0; i < ids.length; i++) {
            a.findViewById(ids[i]).performClick();
            // getNextStartedActivity takes each intent off the queue, so every pass sees only the
            // one started by its own click.
            Intent next = shadowOf(a).getNextStartedActivity();
            Class<?> screen = i < 4 ? Activity_PolicyDetail.class : i == 4 ? Activity_More_FAQ.class : Activity_Company_info.class;
            assertEquals(screen.getName(), next.getComponent().getClassName());
            // The FAQ and company-info intents carry no "kind" extra.
            assertEquals(i < 4 ? String.valueOf(i + 1) : null, next.getStringExtra("kind"));
        }
        Activity company = Robolectric.buildActivity(Activity_Company_info.class).setup().get();
        // Reads through the decor view because the title bar is found from the window.
        assertEquals(app.getString(R.string.company_info), text(company.getWindow().getDecorView(), R.id.titleBar_title));
    }

    @Test
    public void faqQuestionsUnfoldUnderTheirGroupTitles() {
        Activity a = Robolectric.buildActivity(Activity_More_FAQ.class).setup().get();
        // All ten questions start folded.
        assertEquals(10, count(a, R.id.more_faq_rv));
        assertEquals(View.VISIBLE, row(a, R.id.more_faq_rv, 0).findViewById(R.id.header_faq_mainTitle).getVisibility());
        // Only the first question of a group shows the group's main title.
        assertEquals(View.GONE, row(a, R.id.more_faq_rv, 1).findViewById(R.id.header_faq_mainTitle).getVisibility());

        row(a, R.id.more_faq_rv, 0).findViewById(R.id.header_faq_ly).performClick();
        assertEquals(app.getString(R.string.faq_login_a1), text(row(a, R.id.more_faq_rv, 1), R.id.child_notice_body));
        row(a, R.id.more_faq_rv, 0).findViewById(R.id.header_faq_ly).performClick();
        assertEquals(10, count(a, R.id.more_faq_rv));
    }

    @Test
    public void guideTopicsUnfoldWhereTheyStandAfterOthersOpened() {
        Activity a = Robolectric.buildActivity(Activity_More_Guide.class).setup().get();
        // The six topics start folded.
        assertEquals(6, count(a, R.id.more_guide_rv));
        row(a, R.id.more_guide_rv, 0).findViewById(R.id.header_faq_ly).performClick();
        // Opening position 0 put its body at position 1 and moved the second topic to position 2,
        // so this click opens the topic at its new place.
        row(a, R.id.more_guide_rv, 2).findViewById(R.id.header_faq_ly).performClick();
        assertEquals(8, count(a, R.id.more_guide_rv));
        assertEquals(app.getString(R.string.guide_3), text(row(a, R.id.more_guide_rv, 2), R.id.header_faq_subTitle));
        // The topic at position 2 carries guide_3, and its body guide_4 sits right below it, which
        // shows the rows kept their order after both unfolded.
        assertEquals(app.getString(R.string.guide_4), text(row(a, R.id.more_guide_rv, 3), R.id.child_notice_body));
    }
}
