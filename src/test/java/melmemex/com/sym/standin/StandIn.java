package melmemex.com.sym.standin;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import javax.imageio.ImageIO;

import melmemex.com.sym.Model.Login;
import melmemex.com.sym.http.Retrofits;
import melmemex.com.sym.http.Url;
import melmemex.com.sym.http.service.UserService;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Helpers for tests against the server stand-in: start it once per JVM, run the app's Retrofit
 * calls to their callback on the main looper, and sign users up (the stand-in keeps them for
 * the whole run, so each test makes its own with nick()).
 */
public final class StandIn {

    private static final AtomicLong SEQ = new AtomicLong(System.nanoTime() % 100000);

    private StandIn() { }

    public static void start() {
        try {
            StandInServer.ensureStarted();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A nickname not used before in this run. */
    public static String nick(String prefix) {
        return prefix + SEQ.incrementAndGet();
    }

    /** Idles the main looper until the condition holds (10 s at most). */
    public static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) fail("no answer in time");
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Enqueues the call as the app does and returns the response once its callback has run. */
    public static <T> Response<T> await(Call<T> call) {
        AtomicReference<Response<T>> got = new AtomicReference<>();
        AtomicReference<Throwable> failed = new AtomicReference<>();
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> c, Response<T> r) { got.set(r); }

            @Override
            public void onFailure(Call<T> c, Throwable t) { failed.set(t); }
        });
        idleUntil(() -> got.get() != null || failed.get() != null);
        if (failed.get() != null) throw new AssertionError(failed.get());
        return got.get();
    }

    /** Signs a new user up by nickname (password "pw"); returns "JWT <token>", as the app stores it. */
    public static String join(String nickname) {
        Login l = await(Retrofits.createService(UserService.class)
                .Waye_join_nick(Url.LOGIN + "join/", "nickname", nickname, "pw", "", "0", "0")).body();
        assertTrue(l.status.equals("200"));
        return "JWT " + l.token;
    }

    /** The signed-in user's id (user_info/0). */
    public static String id(String jwt) {
        return await(Retrofits.createService(UserService.class, jwt).user_info(Url.USER_INFO + "0")).body().data.info.id;
    }

    /** A small PNG picture. */
    public static byte[] png() {
        BufferedImage img = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        Graphics g = img.getGraphics();
        g.setColor(Color.ORANGE);
        g.fillRect(0, 0, 40, 30);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return out.toByteArray();
    }

    /** A long press with the finger: down, held past the long-press time, then lifted. */
    public static void pressLong(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
