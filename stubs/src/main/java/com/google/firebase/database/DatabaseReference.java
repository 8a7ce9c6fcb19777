/*
 * Stand-in for the Realtime Database's DatabaseReference: a path in FirebaseDatabase's tree.
 * Writes apply at once; their tasks and completion listeners report on the main thread.
 */
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class DatabaseReference {

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(database, FirebaseDatabase.join(path, pathString));
    }

    /** A child with a new chronological key; nothing is written. */
    public DatabaseReference push() {
        return child(database.pushId());
    }

    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    /** The children ordered by the value at that child path; see Query. */
    public Query orderByChild(String path) {
        return new Query(database, this.path, path, Double.NEGATIVE_INFINITY);
    }

    public DatabaseReference getRef() {
        return this;
    }

    public Task<Void> setValue(Object value) {
        database.write(Collections.singletonMap(path, value));
        return completed();
    }

    /** Sets each key, a path relative to this one such as "a/b/c", to its value; null removes. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        database.write(underThis(update));
        return completed();
    }

    public void updateChildren(Map<String, Object> update, final CompletionListener listener) {
        database.write(underThis(update));
        database.post(() -> listener.onComplete(null, this));
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.listen(path, listener, true);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(path, listener, false);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.stopListening(path, listener);
    }

    private Map<String, Object> underThis(Map<String, Object> update) {
        Map<String, Object> values = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : update.entrySet()) {
            values.put(FirebaseDatabase.join(path, entry.getKey()), entry.getValue());
        }
        return values;
    }

    private static Task<Void> completed() {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        source.setResult(null);
        return source.getTask();
    }
}
