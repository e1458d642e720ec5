// Stand-in for Firebase Realtime Database's Query: value listeners on a path of the in-memory tree,
// optionally keeping only the children whose child at orderByChild's path equals equalTo's value.
package com.google.firebase.database;

import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * Filtered results come back in key order, unlike Firebase, where orderByChild sorts the children
 * by that child's value.
 */
public class Query {

    final String path;
    private final String orderBy;
    private final boolean filtered;
    private final Object value;

    Query(String path, String orderBy, boolean filtered, Object value) {
        this.path = path;
        this.orderBy = orderBy;
        this.filtered = filtered;
        this.value = value;
    }

    public Query orderByChild(String path) {
        return new Query(this.path, path, false, null);
    }

    public Query equalTo(String value) {
        return new Query(path, orderBy, true, value);
    }

    public Query equalTo(double value) {
        return new Query(path, orderBy, true, value);
    }

    /**
     * Does nothing here, where Firebase keeps this location's data cached and up to date.
     */
    public void keepSynced(boolean keepSynced) {
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        FirebaseDatabase.getInstance().listen(this, listener, true);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        FirebaseDatabase.getInstance().listen(this, listener, false);
    }

    public void removeEventListener(ValueEventListener listener) {
        FirebaseDatabase.getInstance().unlisten(listener);
    }

    String key() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    // A copy of what this query sees now, or null when it sees nothing.
    @SuppressWarnings("unchecked")
    Object read() {
        Object node = FirebaseDatabase.read(FirebaseDatabase.getInstance().root, path);
        if (!filtered) {
            return FirebaseDatabase.copy(node);
        }
        Map<String, Object> result = new TreeMap<>(FirebaseDatabase.KEY_ORDER);
        if (node instanceof Map) {
            for (Map.Entry<String, Object> child : ((Map<String, Object>) node).entrySet()) {
                Object found = FirebaseDatabase.read(child.getValue(), orderBy);
                if (found instanceof Number && value instanceof Number
                        ? ((Number) found).doubleValue() == ((Number) value).doubleValue()
                        : Objects.equals(found, value)) {
                    result.put(child.getKey(), FirebaseDatabase.copy(child.getValue()));
                }
            }
        }
        return result.isEmpty() ? null : result;
    }
}
