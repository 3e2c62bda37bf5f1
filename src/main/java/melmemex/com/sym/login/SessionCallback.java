/*
 * Handles Kakao session events for the login screen. When a session opens, it requests the user
 * profile and hands the MeV2Response to LoginActivity_new's handler as message 1000. Session-open
 * failures, closed sessions and request failures are only logged.
 */
package melmemex.com.sym.login;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.kakao.auth.ISessionCallback;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.UserManagement;
import com.kakao.usermgmt.callback.MeV2ResponseCallback;
import com.kakao.usermgmt.response.MeV2Response;
import com.kakao.util.exception.KakaoException;

public class SessionCallback implements ISessionCallback {

    /**
     * Must be a LoginActivity_new, since onSuccess casts it to reach mHandler.
     */
    Context context; //로그인 액티비티

    SessionCallback(Context context){
        this.context = context;
    }

    @Override
    public void onSessionOpened() { // 로그인 세션이 열렸을 때 me 요청
        requestMe();
    }

    @Override
    public void onSessionOpenFailed(KakaoException exception) {
        Log.e("SessionCallback :: ","onSessionOpenFailed : " + exception.getMessage());
    }


    //카카오톡 회원 정보 요청 메소드
    public void requestMe() {
        UserManagement.getInstance().me(new MeV2ResponseCallback() {
            @Override
            public void onSessionClosed(ErrorResult errorResult) {
                Log.e("SessionCallback :: ","onSessionClosed : " + errorResult.getErrorMessage());
            }

            @Override
            public void onSuccess(MeV2Response result) { // 로그인에 성공하면 로그인한 유저의 일련번호, 닉네임, 이미지url 등을 리턴함
                // These extracted values are not passed on. The handler reads the same fields
                // again from msg.obj.
                final String id = String.valueOf(result.getId());
                final String nick_name =  result.getKakaoAccount().getProfile().getNickname();
                final String profile_img = result.getKakaoAccount().getProfile().getProfileImageUrl();
                // Code 1000 is the case MyHandler.handleMessage matches. The message is passed
                // straight to handleMessage, so it runs on the current thread.
                Message msg = ((LoginActivity_new)context).mHandler.obtainMessage(1000);
                msg.obj = result;
                ((LoginActivity_new)context).mHandler.handleMessage(msg);
            }

            @Override
            public void onFailure(ErrorResult errorResult) {
                Log.e("SessionCallback :: ","onFailure : " + errorResult.getErrorMessage());
            }
        });
    }
}
