// Stand-in for the legacy Kakao login SDK (com.kakao.usermgmt.UserManagement). The signed-in
// Kakao user is the stand-in account, read from system properties when asked:
// standin.kakao.id (a number, default 1001), standin.kakao.nickname (default "카카오사용자") and
// standin.kakao.profile (the profile image URL, default empty). Answers come on the main thread.
package com.kakao.usermgmt;

import android.os.Handler;
import android.os.Looper;

import com.kakao.auth.Session;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.callback.LogoutResponseCallback;
import com.kakao.usermgmt.callback.MeV2ResponseCallback;
import com.kakao.usermgmt.response.MeV2Response;

public class UserManagement {
    private static final UserManagement instance = new UserManagement();

    public static UserManagement getInstance() {
        return instance;
    }

    public void me(MeV2ResponseCallback callback) {
        if (!Session.getCurrentSession().isOpened()) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onSessionClosed(new ErrorResult("session is closed")));
            return;
        }
        MeV2Response me = new MeV2Response(Long.parseLong(System.getProperty("standin.kakao.id", "1001")),
                System.getProperty("standin.kakao.nickname", "카카오사용자"),
                System.getProperty("standin.kakao.profile", ""));
        new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(me));
    }

    public void requestLogout(LogoutResponseCallback callback) {
        Session.getCurrentSession().close();
        new Handler(Looper.getMainLooper()).post(callback::onCompleteLogout);
    }
}
