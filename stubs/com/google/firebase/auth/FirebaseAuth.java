// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth, not served here):
// a plain sign-in stand-in, always signed in as one local user.
package com.google.firebase.auth;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public String getUid() {
        return "local-user";
    }
}
