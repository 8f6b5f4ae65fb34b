/*
 * Part of the Firebase Realtime Database stand-in (not the real API's implementation): helpers for
 * the in-memory tree. A node is a Map<String, Object> with at least one child, a String, a Long, a
 * Double or a Boolean; null means "no data". Maps in the tree are never changed once stored: a
 * write copies the maps along its path, so a snapshot can keep a node without copying it.
 */
package com.google.firebase.database;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

final class Nodes {

    // Bean mapping as the real client does it: public getters (getFooBar -> "fooBar", getID ->
    // "id", isX -> "x"), public fields, setters on the way back, unknown properties ignored.
    static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false)
            .configure(MapperFeature.USE_GETTERS_AS_SETTERS, false);

    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            return compareKeys(a, b);
        }
    };

    private static final String PUSH_CHARS =
            "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final Random RANDOM = new Random();
    private static long sLastPushTime = -1;
    private static final int[] sLastPushRandom = new int[12];

    private Nodes() {
    }

    // "a//b/" -> [a, b]; rejects the characters the real database refuses in keys.
    static List<String> parsePath(String path) {
        if (path == null) {
            throw new NullPointerException("Can't pass null for argument 'pathString'");
        }
        List<String> segments = new ArrayList<>();
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                checkKey(segment);
                segments.add(segment);
            }
        }
        return segments;
    }

    static void checkKey(String key) {
        for (int i = 0; i < key.length(); i++) {
            char c = key.charAt(i);
            if (c == '.' || c == '#' || c == '$' || c == '[' || c == ']' || c == '/'
                    || c < 32 || c == 127) {
                throw new IllegalArgumentException("Invalid Firebase Database key: " + key);
            }
        }
    }

    static Object childAt(Object node, List<String> path) {
        for (String key : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    // Returns a new tree with value (already in tree form, null to delete) at path; maps left
    // empty are dropped, so deleting the last child deletes its parent too.
    static Object with(Object node, List<String> path, int index, Object value) {
        if (index == path.size()) {
            return value;
        }
        Map<String, Object> copy = new HashMap<>();
        if (node instanceof Map) {
            copy.putAll(asMap(node));
        }
        String key = path.get(index);
        Object child = with(copy.get(key), path, index + 1, value);
        if (child == null) {
            copy.remove(key);
        } else {
            copy.put(key, child);
        }
        return copy.isEmpty() ? null : copy;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> asMap(Object node) {
        return (Map<String, Object>) node;
    }

    static List<String> sortedKeys(Object node) {
        if (!(node instanceof Map)) {
            return Collections.emptyList();
        }
        List<String> keys = new ArrayList<>(asMap(node).keySet());
        Collections.sort(keys, KEY_ORDER);
        return keys;
    }

    // Java value given to setValue -> tree form.
    static Object fromJava(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Number) {
            return number((Number) value);
        }
        if (value instanceof Map) {
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                if (!(entry.getKey() instanceof String)) {
                    throw new IllegalArgumentException("Only String keys are supported in maps, got "
                            + entry.getKey());
                }
                putChild(map, (String) entry.getKey(), fromJava(entry.getValue()));
            }
            return map.isEmpty() ? null : map;
        }
        if (value instanceof List) {
            Map<String, Object> map = new HashMap<>();
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                putChild(map, Integer.toString(i), fromJava(list.get(i)));
            }
            return map.isEmpty() ? null : map;
        }
        if (value.getClass().isArray()) {
            throw new IllegalArgumentException("Serializing arrays is not supported, use Lists");
        }
        return fromJson(MAPPER.valueToTree(value));
    }

    // Jackson tree (a bean's mapping, or the seed file) -> tree form.
    static Object fromJson(JsonNode json) {
        if (json == null || json.isNull() || json.isMissingNode()) {
            return null;
        }
        if (json.isObject()) {
            Map<String, Object> map = new HashMap<>();
            Iterator<Map.Entry<String, JsonNode>> fields = json.fields();
            while (fields.hasNext()) {
                Map.Entry<String, JsonNode> field = fields.next();
                putChild(map, field.getKey(), fromJson(field.getValue()));
            }
            return map.isEmpty() ? null : map;
        }
        if (json.isArray()) {
            Map<String, Object> map = new HashMap<>();
            for (int i = 0; i < json.size(); i++) {
                putChild(map, Integer.toString(i), fromJson(json.get(i)));
            }
            return map.isEmpty() ? null : map;
        }
        if (json.isBoolean()) {
            return json.booleanValue();
        }
        if (json.isIntegralNumber() && json.canConvertToLong()) {
            return json.longValue();
        }
        if (json.isNumber()) {
            return number(json.doubleValue());
        }
        return json.asText();
    }

    private static void putChild(Map<String, Object> map, String key, Object child) {
        checkKey(key);
        if (child != null) {
            map.put(key, child);
        }
    }

    // Whole numbers are stored as Long, others as Double.
    private static Object number(Number number) {
        if (number instanceof Long || number instanceof Integer || number instanceof Short
                || number instanceof Byte) {
            return number.longValue();
        }
        double d = number.doubleValue();
        if (d == Math.rint(d) && Math.abs(d) < 9.2e18) {
            return (long) d;
        }
        return d;
    }

    // Tree form -> what DataSnapshot.getValue() hands out: fresh Maps (children in the given
    // order), Lists for array-like maps (keys 0..n with few gaps, as the real client decides),
    // leaves as they are.
    static Object toJava(Object node, List<String> keys) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<String, Object> map = asMap(node);
        int max = -1;
        boolean array = true;
        for (String key : map.keySet()) {
            Integer index = intKey(key);
            if (index == null || index < 0) {
                array = false;
                break;
            }
            max = Math.max(max, index);
        }
        if (array && max < 2 * map.size()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i <= max; i++) {
                Object child = map.get(Integer.toString(i));
                list.add(toJava(child, sortedKeys(child)));
            }
            return list;
        }
        Map<String, Object> result = new LinkedHashMap<>();
        for (String key : keys) {
            Object child = map.get(key);
            result.put(key, toJava(child, sortedKeys(child)));
        }
        return result;
    }

    // Keys that read as 32-bit integers sort first, numerically; the others as strings.
    static int compareKeys(String a, String b) {
        Integer ia = intKey(a);
        Integer ib = intKey(b);
        if (ia != null && ib != null) {
            return Integer.compare(ia, ib);
        }
        if (ia != null) {
            return -1;
        }
        if (ib != null) {
            return 1;
        }
        return a.compareTo(b);
    }

    static Integer intKey(String key) {
        if (key.isEmpty() || key.length() > 11 || !key.matches("0|-?[1-9][0-9]*")) {
            return null;
        }
        long value = Long.parseLong(key);
        if (value < Integer.MIN_VALUE || value > Integer.MAX_VALUE) {
            return null;
        }
        return (int) value;
    }

    // Order of values: null, false, true, numbers, strings, objects (objects all equal).
    static int compareValues(Object a, Object b) {
        int ra = rank(a);
        int rb = rank(b);
        if (ra != rb) {
            return Integer.compare(ra, rb);
        }
        if (ra == 3) {
            if (a instanceof Long && b instanceof Long) {
                return Long.compare((Long) a, (Long) b);
            }
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (ra == 4) {
            return ((String) a).compareTo((String) b);
        }
        return 0;
    }

    private static int rank(Object value) {
        if (value == null) {
            return 0;
        }
        if (value instanceof Boolean) {
            return ((Boolean) value) ? 2 : 1;
        }
        if (value instanceof Number) {
            return 3;
        }
        if (value instanceof String) {
            return 4;
        }
        return 5;
    }

    // 20 characters: 8 for the time in milliseconds, 12 random ones that count up when two ids
    // fall in the same millisecond, so ids sort in the order they were made.
    static synchronized String pushId() {
        long now = System.currentTimeMillis();
        if (now <= sLastPushTime) {
            now = sLastPushTime;
            int i = sLastPushRandom.length - 1;
            while (i >= 0 && sLastPushRandom[i] == 63) {
                sLastPushRandom[i] = 0;
                i--;
            }
            if (i >= 0) {
                sLastPushRandom[i]++;
            } else {
                now = ++sLastPushTime;
            }
        } else {
            for (int i = 0; i < sLastPushRandom.length; i++) {
                sLastPushRandom[i] = RANDOM.nextInt(64);
            }
        }
        sLastPushTime = now;
        char[] id = new char[20];
        long time = now;
        for (int i = 7; i >= 0; i--) {
            id[i] = PUSH_CHARS.charAt((int) (time % 64));
            time /= 64;
        }
        for (int i = 0; i < 12; i++) {
            id[8 + i] = PUSH_CHARS.charAt(sLastPushRandom[i]);
        }
        return new String(id);
    }
}
