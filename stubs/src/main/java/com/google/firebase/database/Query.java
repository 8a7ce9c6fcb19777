/*
 * Stand-in for the Realtime Database's Query, as far as the app asks: the children of a path whose
 * value at one child is at least a start value (orderByChild, startAt), read once. A child without
 * a number there is left out. The children come in key order, not by the ordering child.
 */
package com.google.firebase.database;

import java.util.Map;
import java.util.TreeMap;

public class Query {

    private final FirebaseDatabase database;
    private final String path;
    private final String orderByChild;
    private final double startAt;

    Query(FirebaseDatabase database, String path, String orderByChild, double startAt) {
        this.database = database;
        this.path = path;
        this.orderByChild = orderByChild;
        this.startAt = startAt;
    }

    public Query startAt(double value) {
        return new Query(database, path, orderByChild, value);
    }

    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        DataSnapshot all = database.snapshot(path);
        Map<String, Object> kept = new TreeMap<>(ValueMapper.KEY_ORDER);
        for (DataSnapshot child : all.getChildren()) {
            Object value = child.child(orderByChild).getValue();
            if (value instanceof Number && ((Number) value).doubleValue() >= startAt) {
                kept.put(child.getKey(), ValueMapper.toStored(child.getValue()));
            }
        }
        final DataSnapshot snapshot = new DataSnapshot(all.getKey(), kept.isEmpty() ? null : kept);
        database.post(() -> listener.onDataChange(snapshot));
    }
}
