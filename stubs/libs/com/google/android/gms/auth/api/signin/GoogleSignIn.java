// Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin.GoogleSignIn). No Google
// service is reached: the client's sign-in Intent opens the stand-in's SignInActivity, whose
// result carries the stand-in account; getSignedInAccountFromIntent reads it back. The account
// (GoogleSignInAccount) and the Task / ApiException are the real classes of the gms libraries.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    static final String EXTRA_ACCOUNT = "com.google.android.gms.auth.api.signin.standin.ACCOUNT";

    private static GoogleSignInAccount lastSignedInAccount;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastSignedInAccount;
    }

    /** The account of a sign-in result, or a failed Task when the result has none (cancelled). */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        GoogleSignInAccount account = data == null ? null : data.getParcelableExtra(EXTRA_ACCOUNT);
        if (account == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.CANCELED)));
        }
        lastSignedInAccount = account;
        return Tasks.forResult(account);
    }
}
