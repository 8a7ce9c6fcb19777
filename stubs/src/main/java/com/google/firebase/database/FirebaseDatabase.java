/*
 * Stand-in for the Firebase Realtime Database: one JSON tree in memory per Application (so each
 * Robolectric test, which gets a new Application, starts with an empty tree). Writes apply at once
 * and all paths of one write together; value listeners whose data changed are then called on the
 * main thread, as are single-value reads, completion listeners and the tasks' listeners.
 *
 * The tree starts as the server's content of initial-data.json beside this class (the Genoa events,
 * and users/{uid} of the legacy Parse users as the server-side import of those users wrote it).
 * For tests: {@link #snapshot(String)} reads the data at a path now; setValue seeds data.
 */
package com.google.firebase.database;

import android.app.ActivityThread;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {

    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static FirebaseDatabase instance;

    private final Application application;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<SimpleEntry<String, ValueEventListener>> listeners = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private final int[] lastPushRandom = new int[12];
    private long lastPushTime = -1;
    private Object root;

    private FirebaseDatabase(Application application) {
        this.application = application;
        root = ValueMapper.toStored(new Gson().fromJson(new InputStreamReader(
                FirebaseDatabase.class.getResourceAsStream("initial-data.json"), StandardCharsets.UTF_8), Map.class));
    }

    public static synchronized FirebaseDatabase getInstance() {
        Application application = ActivityThread.currentApplication();
        if (instance == null || instance.application != application) {
            instance = new FirebaseDatabase(application);
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, join("", path));
    }

    /** Stand-in extra for tests: the data at the path now. */
    public synchronized DataSnapshot snapshot(String path) {
        path = join("", path);
        return new DataSnapshot(path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1), descend(root, path));
    }

    /** Writes each path's value (null removes it), then tells the listeners whose data changed. */
    synchronized void write(Map<String, Object> values) {
        Map<String, Object> nodes = new LinkedHashMap<>();
        for (Map.Entry<String, Object> value : values.entrySet()) {
            nodes.put(value.getKey(), ValueMapper.toStored(value.getValue()));
        }
        List<Object> before = new ArrayList<>();
        for (SimpleEntry<String, ValueEventListener> listener : listeners) before.add(descend(root, listener.getKey()));
        for (Map.Entry<String, Object> node : nodes.entrySet()) {
            root = replace(root, node.getKey().isEmpty() ? new String[0] : node.getKey().split("/"), 0, node.getValue());
        }
        for (int i = 0; i < before.size(); i++) {
            if (!Objects.equals(before.get(i), descend(root, listeners.get(i).getKey()))) deliver(listeners.get(i), false);
        }
    }

    synchronized void listen(String path, ValueEventListener listener, boolean once) {
        SimpleEntry<String, ValueEventListener> registration = new SimpleEntry<>(path, listener);
        if (!once) listeners.add(registration);
        deliver(registration, once);
    }

    synchronized void stopListening(String path, ValueEventListener listener) {
        listeners.remove(new SimpleEntry<>(path, listener));
    }

    private void deliver(final SimpleEntry<String, ValueEventListener> registration, final boolean once) {
        final DataSnapshot snapshot = snapshot(registration.getKey());
        post(() -> {
            if (once || listeners.contains(registration)) registration.getValue().onDataChange(snapshot);
        });
    }

    void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /** A 20-character key: 8 for the time in ms, 12 random ones counted up within the same ms. */
    synchronized String pushId() {
        long now = System.currentTimeMillis();
        if (now == lastPushTime) {
            int i = lastPushRandom.length - 1;
            while (lastPushRandom[i] == 63) lastPushRandom[i--] = 0;
            lastPushRandom[i]++;
        } else {
            for (int i = 0; i < lastPushRandom.length; i++) lastPushRandom[i] = random.nextInt(64);
            lastPushTime = now;
        }
        StringBuilder id = new StringBuilder();
        for (int shift = 42; shift >= 0; shift -= 6) id.append(PUSH_CHARS.charAt((int) (now >>> shift) & 63));
        for (int r : lastPushRandom) id.append(PUSH_CHARS.charAt(r));
        return id.toString();
    }

    /** The tree with the node at keys[from..] set to value; maps on the way are copied, not changed. */
    private static Object replace(Object node, String[] keys, int from, Object value) {
        if (from == keys.length) return value;
        TreeMap<String, Object> copy = new TreeMap<>(ValueMapper.KEY_ORDER);
        if (node instanceof Map) {
            @SuppressWarnings("unchecked") Map<String, Object> children = (Map<String, Object>) node;
            copy.putAll(children);
        }
        Object child = replace(copy.get(keys[from]), keys, from + 1, value);
        if (child == null) copy.remove(keys[from]); else copy.put(keys[from], child);
        return copy.isEmpty() ? null : copy;
    }

    static Object descend(Object node, String path) {
        for (String key : path.split("/")) {
            if (!key.isEmpty()) node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    /** The path under parent, without empty segments: join("users", "/a//b") is "users/a/b". */
    static String join(String parent, String path) {
        StringBuilder joined = new StringBuilder(parent);
        for (String key : path.split("/")) {
            if (!key.isEmpty()) joined.append(joined.length() == 0 ? "" : "/").append(key);
        }
        return joined.toString();
    }
}
