// Stand-in for the sign-in service's callback manager. The stand-in's sign-in finishes inside the
// LoginButton click, so no activity result is left for it to handle.
package com.facebook;

import android.content.Intent;

public class CallbackManager {
    private CallbackManager() {
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
