// Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin.GoogleSignInClient): its
// sign-in Intent starts the stand-in's SignInActivity.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

public class GoogleSignInClient {
    private final Activity activity;

    GoogleSignInClient(Activity activity) {
        this.activity = activity;
    }

    public Intent getSignInIntent() {
        return new Intent(activity, SignInActivity.class);
    }
}
