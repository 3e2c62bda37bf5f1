// Stand-in for the legacy Kakao login SDK (com.kakao.auth.ISessionCallback): told on the main
// thread when the Session opens.
package com.kakao.auth;

import com.kakao.util.exception.KakaoException;

public interface ISessionCallback {
    void onSessionOpened();

    void onSessionOpenFailed(KakaoException exception);
}
