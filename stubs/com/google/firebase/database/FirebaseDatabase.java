// Stand-in for Firebase Realtime Database: one in-memory tree of maps with String, Long, Double and
// Boolean leaves, loaded at first use from the JSON file named by the system property
// "stub.database.file" if it is set. Listeners hear of changes on the main looper.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * One in-memory tree serves every reference, with no server, cache or persistence as Firebase has;
 * a write re-reads each live query at once and posts onDataChange only to those whose result
 * changed.
 */
public class FirebaseDatabase {

    // Keys that are 32-bit integers come first, in numeric order, then the rest as strings.
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer x = intKey(a), y = intKey(b);
        if (x != null && y != null) {
            return x.compareTo(y);
        }
        if (x != null || y != null) {
            return x != null ? -1 : 1;
        }
        return a.compareTo(b);
    };

    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static long lastPushTime;
    private static FirebaseDatabase instance;

    Map<String, Object> root = new TreeMap<>(KEY_ORDER);
    private final List<Registration> registrations = new ArrayList<>();
    private String failPath, failMessage;

    public static FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
            String file = System.getProperty("stub.database.file");
            if (file != null) {
                try {
                    instance.root = tree(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
                } catch (IOException e) {
                    throw new IllegalStateException("Cannot read " + file, e);
                }
            }
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference("");
    }

    /**
     * For tests: replaces the whole tree with a JSON object (null for an empty tree) and forgets
     * every listener and read failure.
     */
    public static void reset(String json) {
        FirebaseDatabase database = getInstance();
        database.root = tree(json == null ? "{}" : json);
        database.registrations.clear();
        database.failPath = null;
    }

    /**
     * For tests: every later read at or below path ends in onCancelled with this message. A null
     * path stops it.
     */
    public static void failReads(String path, String message) {
        FirebaseDatabase database = getInstance();
        database.failPath = path == null ? null : String.join("/", segments(path));
        database.failMessage = message;
    }

    void listen(Query query, ValueEventListener listener, boolean live) {
        if (failPath != null && (failPath.isEmpty() || (query.path + "/").startsWith(failPath + "/"))) {
            DatabaseError error = new DatabaseError(failMessage);
            new Handler(Looper.getMainLooper()).post(() -> listener.onCancelled(error));
            return;
        }
        Registration registration = new Registration(query, listener);
        if (live) {
            registrations.add(registration);
        }
        registration.deliver(query.read());
    }

    void unlisten(ValueEventListener listener) {
        // Removes this listener from every query it was added to, whereas Firebase's
        // removeEventListener removes it only from the query it is called on.
        registrations.removeIf(registration -> registration.listener == listener);
    }

    /** For tests: how many live listeners are registered. */
    public static int listenerCount() {
        return getInstance().registrations.size();
    }

    @SuppressWarnings("unchecked")
    void write(String path, Object value) {
        Object node = toTree(value);
        String[] keys = segments(path);
        if (keys.length == 0) {
            root = node instanceof Map ? (Map<String, Object>) node : new TreeMap<>(KEY_ORDER);
        } else {
            Map<String, Object> map = root;
            for (int i = 0; i < keys.length - 1 && map != null; i++) {
                Object next = map.get(keys[i]);
                if (!(next instanceof Map) && node != null) {
                    next = new TreeMap<String, Object>(KEY_ORDER);
                    map.put(keys[i], next);
                }
                map = next instanceof Map ? (Map<String, Object>) next : null;
            }
            if (node != null) {
                map.put(keys[keys.length - 1], node);
            } else if (map != null) {
                map.remove(keys[keys.length - 1]);
                prune(root, keys, 0);
            }
        }
        for (Registration registration : new ArrayList<>(registrations)) {
            Object now = registration.query.read();
            if (!Objects.equals(now, registration.last)) {
                registration.deliver(now);
            }
        }
    }

    /**
     * Keys are just the eight time characters, where Firebase's push ids put twelve random
     * characters after the same kind of time prefix.
     */
    static String pushKey() {
        // Eight characters of time (one millisecond later when two keys share one), in an alphabet
        // sorted like the keys, keep push keys unique and in order.
        long time = Math.max(System.currentTimeMillis(), lastPushTime + 1);
        lastPushTime = time;
        char[] key = new char[8];
        for (int i = 7; i >= 0; i--) {
            key[i] = PUSH_CHARS.charAt((int) (time % 64));
            time /= 64;
        }
        return new String(key);
    }

    static String[] segments(String path) {
        return Arrays.stream(path.split("/")).filter(s -> !s.isEmpty()).toArray(String[]::new);
    }

    @SuppressWarnings("unchecked")
    static Object read(Object node, String path) {
        for (String key : segments(path)) {
            node = node instanceof Map ? ((Map<String, Object>) node).get(key) : null;
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    static Object copy(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<String, Object> map = new TreeMap<>(KEY_ORDER);
        for (Map.Entry<String, Object> entry : ((Map<String, Object>) node).entrySet()) {
            map.put(entry.getKey(), copy(entry.getValue()));
        }
        return map;
    }

    // Turns a value into tree form: null, String, Boolean, Long, Double or a map without empty nodes.
    // Lists become maps keyed "0", "1", ...; other objects map through their getX/isX getters.
    @SuppressWarnings("unchecked")
    static Object toTree(Object value) {
        if (value == null || value == JSONObject.NULL || value instanceof String || value instanceof Boolean) {
            return value == JSONObject.NULL ? null : value;
        }
        if (value instanceof Number) {
            double d = ((Number) value).doubleValue();
            long l = ((Number) value).longValue();
            return d == l ? (Object) l : (Object) d;
        }
        Map<String, Object> map = new TreeMap<>(KEY_ORDER);
        try {
            if (value instanceof Map) {
                for (Map.Entry<Object, Object> entry : ((Map<Object, Object>) value).entrySet()) {
                    map.put(String.valueOf(entry.getKey()), toTree(entry.getValue()));
                }
            } else if (value instanceof List) {
                List<Object> list = (List<Object>) value;
                for (int i = 0; i < list.size(); i++) {
                    map.put(String.valueOf(i), toTree(list.get(i)));
                }
            } else if (value instanceof JSONObject) {
                for (Iterator<String> keys = ((JSONObject) value).keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    map.put(key, toTree(((JSONObject) value).get(key)));
                }
            } else if (value instanceof JSONArray) {
                for (int i = 0; i < ((JSONArray) value).length(); i++) {
                    map.put(String.valueOf(i), toTree(((JSONArray) value).get(i)));
                }
            } else {
                // Only public getters are read, and no @Exclude or @PropertyName annotation is
                // honoured, whereas Firebase's mapper also reads public fields and obeys those
                // annotations.
                for (Method method : value.getClass().getMethods()) {
                    String name = method.getName();
                    String property = name.startsWith("get") && name.length() > 3 ? name.substring(3)
                            : name.startsWith("is") && name.length() > 2 ? name.substring(2) : null;
                    if (property != null && !name.equals("getClass") && method.getParameterTypes().length == 0
                            && method.getReturnType() != void.class && !Modifier.isStatic(method.getModifiers())) {
                        map.put(property(property), toTree(method.invoke(value)));
                    }
                }
            }
        } catch (ReflectiveOperationException | JSONException e) {
            throw new IllegalStateException(e);
        }
        map.values().removeIf(Objects::isNull);
        return map.isEmpty() ? null : map;
    }

    // "IsoCode" (from getIsoCode or setIsoCode) names the property "isoCode".
    static String property(String name) {
        return Character.toLowerCase(name.charAt(0)) + name.substring(1);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> tree(String json) {
        try {
            Object node = toTree(new JSONObject(json));
            return node == null ? new TreeMap<>(KEY_ORDER) : (Map<String, Object>) node;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    // Drops the maps along keys that a removal left empty.
    @SuppressWarnings("unchecked")
    private static void prune(Map<String, Object> map, String[] keys, int i) {
        Object child = map.get(keys[i]);
        if (i < keys.length - 1 && child instanceof Map) {
            prune((Map<String, Object>) child, keys, i + 1);
            if (((Map<String, Object>) child).isEmpty()) {
                map.remove(keys[i]);
            }
        }
    }

    private static Integer intKey(String key) {
        if (!key.matches("-?(0|[1-9][0-9]{0,9})") || key.equals("-0")) {
            return null;
        }
        long n = Long.parseLong(key);
        return n >= Integer.MIN_VALUE && n <= Integer.MAX_VALUE ? (Integer) (int) n : null;
    }

    private static class Registration {

        final Query query;
        final ValueEventListener listener;
        Object last;

        Registration(Query query, ValueEventListener listener) {
            this.query = query;
            this.listener = listener;
        }

        void deliver(Object value) {
            last = value;
            DataSnapshot snapshot = new DataSnapshot(query.key(), value);
            new Handler(Looper.getMainLooper()).post(() -> listener.onDataChange(snapshot));
        }
    }
}
