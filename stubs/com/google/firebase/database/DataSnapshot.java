package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Stand-in for Firebase Realtime Database: a copy of the data at one path when it was read. */
public class DataSnapshot {

    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return FirebaseDatabase.copy(value);
    }

    /**
     * Only casts the value; the real call converts data into the requested class, such as a plain
     * Java object.
     */
    public <T> T getValue(Class<T> valueType) {
        return valueType.cast(value);
    }

    public DataSnapshot child(String path) {
        Object node = value;
        String[] segments = FirebaseDatabase.segments(path);
        for (String segment : segments) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(segment) : null;
        }
        return new DataSnapshot(segments[segments.length - 1], node);
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot((String) entry.getKey(), entry.getValue()));
            }
        }
        return children;
    }
}
