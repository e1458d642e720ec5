// Stand-in for Firebase Realtime Database's DataSnapshot: a key and a copy of the tree below it.
// getValue fills the app's model classes through their setX setters.
package com.google.firebase.database;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Snapshots read from the stub's in-memory tree, and getValue fills model objects only through
 * public one-argument setters, so public fields stay unset, whereas Firebase's class mapper fills
 * public fields too.
 */
public class DataSnapshot {

    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public boolean exists() {
        return value != null;
    }

    public DataSnapshot child(String path) {
        String[] keys = FirebaseDatabase.segments(path);
        return new DataSnapshot(keys[keys.length - 1], FirebaseDatabase.read(value, path));
    }

    @SuppressWarnings("unchecked")
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
                children.add(new DataSnapshot(entry.getKey(), entry.getValue()));
            }
        }
        return children;
    }

    public long getChildrenCount() {
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }

    public String getKey() {
        return key;
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        return (T) convert(value, valueType);
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + key + ", value = " + value + " }";
    }

    @SuppressWarnings("unchecked")
    private static Object convert(Object value, Type type) {
        if (value == null) {
            return null;
        }
        Class<?> raw = (Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type);
        if (raw == String.class) {
            return (String) value;
        }
        if (raw == Boolean.class || raw == boolean.class) {
            return (Boolean) value;
        }
        if (raw == Integer.class || raw == int.class) {
            return ((Number) value).intValue();
        }
        if (raw == Long.class || raw == long.class) {
            return ((Number) value).longValue();
        }
        if (raw == Double.class || raw == double.class) {
            return ((Number) value).doubleValue();
        }
        if (raw == Float.class || raw == float.class) {
            return ((Number) value).floatValue();
        }
        Map<String, Object> map = (Map<String, Object>) value;
        if (raw.isAssignableFrom(ArrayList.class)) {
            // A list is stored as a map keyed "0", "1", ..., which the key order keeps in order.
            List<Object> list = new ArrayList<>();
            for (Object element : map.values()) {
                list.add(convert(element, ((ParameterizedType) type).getActualTypeArguments()[0]));
            }
            return list;
        }
        try {
            Object bean = raw.getDeclaredConstructor().newInstance();
            for (Method method : raw.getMethods()) {
                String name = method.getName();
                if (name.startsWith("set") && name.length() > 3 && method.getParameterTypes().length == 1
                        && !Modifier.isStatic(method.getModifiers())) {
                    Object property = map.get(FirebaseDatabase.property(name.substring(3)));
                    if (property != null) {
                        method.invoke(bean, convert(property, method.getGenericParameterTypes()[0]));
                    }
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            // A missing no-argument constructor or a failing setter comes out as
            // IllegalStateException, where Firebase's mapper throws DatabaseException.
            throw new IllegalStateException(e);
        }
    }
}
