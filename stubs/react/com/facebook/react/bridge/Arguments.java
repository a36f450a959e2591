// Stand-in for React Native (its runtime needs JNI libraries that do not load on a desktop JVM).
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Working maps and arrays backed by Java collections; toHashMap and toArrayList unwrap nested ones. */
public class Arguments {
    public static WritableMap createMap() {
        return new JavaMap();
    }

    public static WritableArray createArray() {
        return new JavaArray();
    }

    private static Object unwrap(Object value) {
        if (value instanceof ReadableMap) {
            return ((ReadableMap) value).toHashMap();
        }
        if (value instanceof ReadableArray) {
            return ((ReadableArray) value).toArrayList();
        }
        return value;
    }

    private static final class JavaMap implements WritableMap {
        private final Map<String, Object> values = new LinkedHashMap<>();

        public boolean hasKey(String name) { return values.containsKey(name); }
        /**
         * A key that is missing gives a NullPointerException from unboxing null. React Native
         * throws its NoSuchKeyException instead.
         */
        public boolean getBoolean(String name) { return (Boolean) values.get(name); }
        public String getString(String name) { return (String) values.get(name); }
        public ReadableMap getMap(String name) { return (ReadableMap) values.get(name); }
        public void putBoolean(String key, boolean value) { values.put(key, value); }
        /**
         * Numbers keep their boxed Java type, so a value from putInt comes back from toHashMap as
         * an Integer. React Native's native maps give back every number as a Double.
         */
        public void putInt(String key, int value) { values.put(key, value); }
        public void putDouble(String key, double value) { values.put(key, value); }
        public void putString(String key, String value) { values.put(key, value); }
        public void putMap(String key, ReadableMap value) { values.put(key, value); }
        public void putArray(String key, ReadableArray value) { values.put(key, value); }

        public HashMap<String, Object> toHashMap() {
            HashMap<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : values.entrySet()) {
                out.put(e.getKey(), unwrap(e.getValue()));
            }
            return out;
        }
    }

    private static final class JavaArray implements WritableArray {
        private final List<Object> values = new ArrayList<>();

        public int size() { return values.size(); }
        public int getInt(int index) { return ((Number) values.get(index)).intValue(); }
        public void pushInt(int value) { values.add(value); }
        public void pushMap(ReadableMap map) { values.add(map); }

        public ArrayList<Object> toArrayList() {
            ArrayList<Object> out = new ArrayList<>();
            for (Object value : values) {
                out.add(unwrap(value));
            }
            return out;
        }
    }
}
