// Stand-in for Facebook login (com.facebook.CallbackManager): hands activity results to the login
// flow. The stand-in's login opens no screen, so no result is its own.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
