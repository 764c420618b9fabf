// Stand-in for Cloud Firestore's SetOptions: merge() makes set() change only the given fields.
package com.google.firebase.firestore;

public class SetOptions {

    public static SetOptions merge() {
        return new SetOptions();
    }
}
