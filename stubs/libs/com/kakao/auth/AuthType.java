// Stand-in for the legacy Kakao login SDK (com.kakao.auth.AuthType): the login ways that
// Session.open takes. The stand-in signs in the same way for each.
package com.kakao.auth;

public enum AuthType {
    KAKAO_LOGIN_ALL
}
