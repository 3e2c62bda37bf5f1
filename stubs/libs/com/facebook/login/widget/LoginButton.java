// Stand-in for Facebook login (com.facebook.login.widget.LoginButton). No Facebook service is
// reached: a click signs the stand-in account in. Its id comes from the system property
// standin.facebook.id (default "2001"). The current AccessToken (with the read permissions asked
// for) is set, the registered callback gets onSuccess, then the account's Profile becomes current
// and the ProfileTrackers hear of it, as a profile loaded after the login would.
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;
import com.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class LoginButton extends Button {
    private Set<String> permissions = Collections.emptySet();
    private FacebookCallback<LoginResult> callback;

    public LoginButton(Context context) {
        super(context);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setReadPermissions(String... permissions) {
        this.permissions = new HashSet<>(Arrays.asList(permissions));
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        String userId = System.getProperty("standin.facebook.id", "2001");
        Profile profile = Profile.getCurrentProfile();
        if (profile != null && !profile.getId().equals(userId)) {
            // another user's profile does not carry over to this login
            Profile.setCurrentProfile(null);
        }
        AccessToken token = new AccessToken(userId, permissions, new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(60)));
        AccessToken.setCurrentAccessToken(token);
        if (callback != null) {
            callback.onSuccess(new LoginResult(token));
        }
        Profile.setCurrentProfile(new Profile(userId));
        return true;
    }
}
