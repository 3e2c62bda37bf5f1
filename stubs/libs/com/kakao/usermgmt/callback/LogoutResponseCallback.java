// Stand-in for the legacy Kakao login SDK (com.kakao.usermgmt.callback.LogoutResponseCallback):
// told on the main thread when UserManagement.requestLogout has closed the session.
package com.kakao.usermgmt.callback;

public abstract class LogoutResponseCallback {
    public abstract void onCompleteLogout();
}
