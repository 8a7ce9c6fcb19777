/*
 * Stand-in for the Realtime Database's DataSnapshot: the data at one path at one moment.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final String key;
    private final Object node;

    DataSnapshot(String key, Object node) {
        this.key = key;
        this.node = node;
    }

    public String getKey() {
        return key;
    }

    public boolean exists() {
        return node != null;
    }

    public DataSnapshot child(String path) {
        String joined = FirebaseDatabase.join("", path);
        return new DataSnapshot(joined.substring(joined.lastIndexOf('/') + 1), FirebaseDatabase.descend(node, joined));
    }

    public boolean hasChild(String path) {
        return child(path).exists();
    }

    /** The children in key order. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (node instanceof Map) {
            for (Map.Entry<?, ?> child : ((Map<?, ?>) node).entrySet()) {
                children.add(new DataSnapshot((String) child.getKey(), child.getValue()));
            }
        }
        return children;
    }

    /** The value as Map, List, String, Boolean, Long or Double; null where there is no data. */
    public Object getValue() {
        return ValueMapper.toPlain(node);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        return (T) ValueMapper.convert(node, valueType);
    }
}
