// Stand-in for the legacy Kakao login SDK (com.kakao.auth.Session). No Kakao service is reached:
// opening the session signs in the stand-in account (see UserManagement.me for who that is) and
// tells the registered ISessionCallbacks on the main thread. The session is process-wide, as the
// SDK's is: it stays open, and checkAndImplicitOpen reopens it, until UserManagement.requestLogout
// closes it.
package com.kakao.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Session {
    private static final Session currentSession = new Session();

    private final List<ISessionCallback> callbacks = new ArrayList<>();
    private boolean opening;
    private boolean opened;

    public static Session getCurrentSession() {
        return currentSession;
    }

    public void addCallback(ISessionCallback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(ISessionCallback callback) {
        callbacks.remove(callback);
    }

    /** Reopens a session that was opened before and not closed; returns whether it does. */
    public boolean checkAndImplicitOpen() {
        if (!opened) {
            return false;
        }
        open(AuthType.KAKAO_LOGIN_ALL, null);
        return true;
    }

    /** Signs the stand-in account in; a second call while one is under way joins it. */
    public void open(AuthType authType, Activity activity) {
        if (opening) {
            return;
        }
        opening = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            opening = false;
            opened = true;
            for (ISessionCallback callback : new ArrayList<>(callbacks)) {
                callback.onSessionOpened();
            }
        });
    }

    public boolean isOpened() {
        return opened;
    }

    public void close() {
        opening = false;
        opened = false;
    }

    /** The stand-in starts no login screen, so it has no result of its own to take. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
