// Stand-in for the legacy Kakao login SDK (com.kakao.usermgmt.LoginButton): a view of the login
// layout; a click opens the current Session, which signs the stand-in account in.
package com.kakao.usermgmt;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.kakao.auth.AuthType;
import com.kakao.auth.Session;

public class LoginButton extends FrameLayout {
    public LoginButton(Context context) {
        super(context);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean performClick() {
        super.performClick();
        Context context = getContext();
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        Session.getCurrentSession().open(AuthType.KAKAO_LOGIN_ALL, context instanceof Activity ? (Activity) context : null);
        return true;
    }
}
