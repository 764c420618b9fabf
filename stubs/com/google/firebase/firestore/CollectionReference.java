// Stand-in for Cloud Firestore's CollectionReference: names documents of the in-memory FirebaseFirestore.
package com.google.firebase.firestore;

public class CollectionReference {

    private final FirebaseFirestore db;
    private final String name;

    CollectionReference(FirebaseFirestore db, String name) {
        this.db = db;
        this.name = name;
    }

    public DocumentReference document(String id) {
        return new DocumentReference(db, name + "/" + id);
    }
}
