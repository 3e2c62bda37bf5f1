// Stand-in for the legacy Kakao login SDK (com.kakao.usermgmt.callback.MeV2ResponseCallback):
// the answer to UserManagement.me, given on the main thread.
package com.kakao.usermgmt.callback;

import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.response.MeV2Response;

public abstract class MeV2ResponseCallback {
    public abstract void onSessionClosed(ErrorResult errorResult);

    public abstract void onSuccess(MeV2Response result);

    public abstract void onFailure(ErrorResult errorResult);
}
