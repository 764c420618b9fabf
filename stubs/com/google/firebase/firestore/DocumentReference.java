// Stand-in for Cloud Firestore's DocumentReference: reads and writes one document of the in-memory
// FirebaseFirestore and answers with completed play-services Tasks.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class DocumentReference {

    private final FirebaseFirestore db;
    private final String path;

    DocumentReference(FirebaseFirestore db, String path) {
        this.db = db;
        this.path = path;
    }

    public Task<DocumentSnapshot> get() {
        Map<String, Object> stored = db.documents.get(path);
        // Already complete when returned, unlike real Firestore, whose get() may still be running.
        return Tasks.forResult(new DocumentSnapshot(stored == null ? null : new HashMap<>(stored)));
    }

    public Task<Void> set(Map<String, Object> data) {
        db.documents.put(path, new HashMap<>(data));
        return Tasks.forResult(null);
    }

    // The only option is merge()
    public Task<Void> set(Map<String, Object> data, SetOptions options) {
        Map<String, Object> stored = db.documents.get(path);
        if (stored == null) {
            return set(data);
        }
        stored.putAll(data);
        return Tasks.forResult(null);
    }

    public Task<Void> update(String field, Object value, Object... moreFieldsAndValues) {
        Map<String, Object> stored = db.documents.get(path);
        if (stored == null) {
            // Real Firestore fails this with a NOT_FOUND FirebaseFirestoreException.
            return Tasks.forException(new IllegalStateException("No document to update: " + path));
        }
        stored.put(field, value);
        for (int i = 0; i + 1 < moreFieldsAndValues.length; i += 2) {
            stored.put((String) moreFieldsAndValues[i], moreFieldsAndValues[i + 1]);
        }
        return Tasks.forResult(null);
    }
}
