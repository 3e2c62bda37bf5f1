// Stand-in for the legacy Kakao login SDK (com.kakao.util.exception.KakaoException): the error
// type of ISessionCallback.onSessionOpenFailed. The stand-in's sign-in does not fail.
package com.kakao.util.exception;

public class KakaoException extends RuntimeException {
    public KakaoException(String message) {
        super(message);
    }
}
