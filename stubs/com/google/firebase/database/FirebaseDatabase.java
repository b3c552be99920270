package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for Firebase Realtime Database, a server that can't be had here: one in-memory tree
 * for the process. Paths split on '/', children keep key order, and listeners are always called
 * later on the main thread.
 */
public class FirebaseDatabase {

    private static final FirebaseDatabase instance = new FirebaseDatabase();
    private final TreeMap<String, Object> root = new TreeMap<>();
    private final List<Object[]> lastingListeners = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    /**
     * Any characters are accepted; the real database rejects paths containing '.', '#', '$', '['
     * or ']'.
     */
    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }

    /** The stand-in's own call: empties the tree and drops its listeners, as a new process has. */
    public synchronized void clear() {
        root.clear();
        lastingListeners.clear();
    }

    static String[] segments(String path) {
        List<String> parts = new ArrayList<>();
        for (String part : path.split("/")) {
            if (!part.isEmpty()) {
                parts.add(part);
            }
        }
        return parts.toArray(new String[0]);
    }

    synchronized Object read(String[] path) {
        Object node = root;
        for (String key : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(key);
        }
        return copy(node);
    }

    @SuppressWarnings("unchecked")
    synchronized void write(String[] path, Object value) {
        if (path.length == 0) {
            root.clear();
            if (value instanceof Map) {
                root.putAll((Map<String, Object>) copy(value));
            }
        } else {
            List<TreeMap<String, Object>> parents = new ArrayList<>();
            TreeMap<String, Object> node = root;
            for (int i = 0; i < path.length - 1; i++) {
                parents.add(node);
                Object child = node.get(path[i]);
                if (!(child instanceof TreeMap)) {
                    if (value == null) {
                        node = null;
                        break;
                    }
                    child = new TreeMap<String, Object>();
                    node.put(path[i], child);
                }
                node = (TreeMap<String, Object>) child;
            }
            if (node != null) {
                if (value == null) {
                    node.remove(path[path.length - 1]);
                    // A node left with no children is gone too, as in the real database.
                    for (int i = parents.size() - 1; i >= 0 && node.isEmpty(); i--) {
                        parents.get(i).remove(path[i]);
                        node = parents.get(i);
                    }
                } else {
                    node.put(path[path.length - 1], copy(value));
                }
            }
        }
        // Every listener whose path overlaps the written path is called again even when its data
        // is unchanged; the real database calls a value listener only on a change.
        for (Object[] entry : lastingListeners) {
            String[] listenerPath = (String[]) entry[0];
            if (isPrefix(listenerPath, path) || isPrefix(path, listenerPath)) {
                deliver(listenerPath, (ValueEventListener) entry[1]);
            }
        }
    }

    synchronized void listen(String[] path, ValueEventListener listener, boolean lasting) {
        if (lasting) {
            lastingListeners.add(new Object[]{path, listener});
        }
        deliver(path, listener);
    }

    /**
     * The listener is dropped from every path, whereas the real call removes it only from the
     * reference it is made on.
     */
    synchronized void unlisten(ValueEventListener listener) {
        for (int i = lastingListeners.size() - 1; i >= 0; i--) {
            if (lastingListeners.get(i)[1] == listener) {
                lastingListeners.remove(i);
            }
        }
    }

    private void deliver(final String[] path, final ValueEventListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                String key = path.length == 0 ? null : path[path.length - 1];
                listener.onDataChange(new DataSnapshot(key, read(path)));
            }
        });
    }

    private static boolean isPrefix(String[] prefix, String[] path) {
        if (prefix.length > path.length) {
            return false;
        }
        for (int i = 0; i < prefix.length; i++) {
            if (!prefix[i].equals(path[i])) {
                return false;
            }
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    static Object copy(Object value) {
        if (!(value instanceof Map)) {
            return value;
        }
        TreeMap<String, Object> copy = new TreeMap<>();
        for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
            if (entry.getValue() != null) {
                copy.put(entry.getKey(), copy(entry.getValue()));
            }
        }
        return copy;
    }
}
