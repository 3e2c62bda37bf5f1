// Stand-in for Google Sign-In: the sign-in screen that GoogleSignInClient.getSignInIntent opens
// (declared in src/main/AndroidManifest.xml). It answers at once with the stand-in account, whose
// id comes from the system property standin.google.id (default "3001"), and closes. Leaving it
// any other way gives a result without an account.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class SignInActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String id = System.getProperty("standin.google.id", "3001");
        long expires = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()) + TimeUnit.HOURS.toSeconds(1);
        // the gms class's own constructor: version 3, id, id token, e-mail, display name, photo,
        // server auth code, expiry (s), obfuscated id, granted scopes, given and family name
        GoogleSignInAccount account = new GoogleSignInAccount(3, id, null, null, null, null, null,
                expires, id, new ArrayList<>(), null, null);
        setResult(RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT, account));
        finish();
    }
}
