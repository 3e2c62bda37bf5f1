package melmemex.com.sym.share;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;

import java.time.Duration;
import java.util.Random;

import org.robolectric.RuntimeEnvironment;

import melmemex.com.sym.Model.Share_main_item;
import melmemex.com.sym.Model.Share_main_list;
import melmemex.com.sym.http.Retrofits;
import melmemex.com.sym.http.Url;
import melmemex.com.sym.http.service.ShareService;
import melmemex.com.sym.standin.StandIn;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/** Share-room tests' helpers: a place of its own per test (rooms last the whole run), rooms made there, a signed-in app. */
public final class ShareRooms {

    private static final Random RANDOM = new Random();

    private ShareRooms() { }

    /** A position {lat, lng} far, with high odds, from every other test's rooms. */
    public static double[] place() {
        return new double[] {RANDOM.nextDouble() * 120 - 60, RANDOM.nextDouble() * 340 - 170};
    }

    private static RequestBody text(String s) {
        return RequestBody.create(MultipartBody.FORM, s);
    }

    /** jwt makes a share room at p; returns its chat_id. */
    public static String make(String jwt, String title, double[] p) {
        RequestBody png = RequestBody.create(MediaType.parse("image/*"), StandIn.png());
        return StandIn.await(Retrofits.createService(ShareService.class, jwt).share_make(text(title), text("소개"), text("#산책 #공원"),
                MultipartBody.Part.createFormData("file", "tmp1", png), text(String.valueOf(p[0])), text(String.valueOf(p[1])))).body().chat_id;
    }

    /** Starts the stand-in and signs the app in as a new user (prefs "user"), standing at p, with its permissions granted; returns the jwt. */
    public static String signIn(String prefix, double[] p) throws Exception {
        StandIn.start();
        String jwt = StandIn.join(StandIn.nick(prefix));
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        app.getSharedPreferences("user", 0).edit().putString("jwt_new", jwt).putString("id", StandIn.id(jwt))
                .putString("policy", "complete").putString("lat", String.valueOf(p[0])).putString("lng", String.valueOf(p[1])).commit();
        return jwt;
    }

    /** The room as jwt's share list at p shows it, among the joined rooms or the recommended ones; null when absent. */
    public static Share_main_item find(String jwt, String chatId, double[] p, boolean joined) {
        Share_main_list l = StandIn.await(Retrofits.createService(ShareService.class, jwt)
                .share_list(Url.SHARE_LIST + "normal", String.valueOf(p[0]), String.valueOf(p[1]))).body();
        for (Share_main_item i : joined ? l.joined : l.recos) if (i.info.chat_id.equals(chatId)) return i;
        return null;
    }

    /** Lets pending frames and short delays run (the main looper's clock stands still otherwise). */
    public static void frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }
}
