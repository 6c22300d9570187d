/*
 * Copies data between JSONObject instances and plain objects by reflection, one public field at a
 * time. fromJSON walks the target's fields, looks each key up in src and passes the raw value
 * through convert, which recurses for nested beans and bean lists. toJSON goes the other way
 * through toJSONValue, which recurses the same way. Both use skip and keyOf, so a field is read
 * and written under the same key. Errors are logged per field and never stop the loop.
 */
package cn.talbevan.utils.json;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import cn.talbevan.utils.LogOut;
import cn.talbevan.utils.json.annotation.JsonKey;

/**
 * Maps public instance fields to JSON keys: the field name, or its {@link JsonKey}. Handled types:
 * int, long, boolean, String, nested JSONBean and List of JSONBean; numbers and strings are
 * converted into each other. Missing, null or unconvertible values keep the field's value.
 */
public class JSONHelper {

    /**
     * Fills the fields of target only: rawJson and onCreatedFromJSON() of target are left alone.
     */
    public static void fromJSON(JSONObject src, Object target) {
        // A null source or target does nothing; it is not an error.
        if (src == null || target == null) {
            return;
        }
        // getFields lists public fields only, inherited ones included, so private or protected
        // fields are never filled.
        for (Field field : target.getClass().getFields()) {
            // A key that is absent from src is skipped before any conversion is tried.
            if (skip(field) || !src.has(keyOf(field))) {
                continue;
            }
            try {
                Object value = convert(src.opt(keyOf(field)), field.getType(), field.getGenericType());
                if (value != null) {
                    field.set(target, value);
                }
            } catch (Exception e) {
                // A failure in one field, such as a nested bean without a no-arg constructor, is
                // logged, and the remaining fields are still filled.
                LogOut.err(e);
            }
        }
    }

    /**
     * Null fields and values of unhandled types come back from toJSONValue as null, so they are
     * left out of the object rather than written as JSON null.
     */
    static JSONObject toJSON(Object bean) {
        JSONObject json = new JSONObject();
        for (Field field : bean.getClass().getFields()) {
            if (skip(field)) {
                continue;
            }
            try {
                Object value = toJSONValue(field.get(bean));
                if (value != null) {
                    json.put(keyOf(field), value);
                }
            } catch (Exception e) {
                LogOut.err(e);
            }
        }
        return json;
    }

    /**
     * setAccessible lets a private or package-private no-arg constructor be used. A class without
     * one makes getDeclaredConstructor throw, and convert passes that up to its caller.
     */
    static Object newInstance(Class<?> clz) throws Exception {
        Constructor<?> constructor = clz.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    private static boolean skip(Field field) {
        int mod = field.getModifiers();
        // rawJson and rawCachedDataKey are bookkeeping, not data.
        return Modifier.isStatic(mod) || Modifier.isFinal(mod) || field.getDeclaringClass() == JSONBean.class;
    }

    private static String keyOf(Field field) {
        JsonKey key = field.getAnnotation(JsonKey.class);
        return key != null ? key.value() : field.getName();
    }

    /**
     * value converted to type, or null when it cannot be.
     */
    private static Object convert(Object value, Class<?> type, Type genericType) throws Exception {
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        if (type == String.class) {
            // Any non-null value becomes its text, so 12 gives "12" and a nested object gives its
            // JSON text.
            return value.toString();
        }
        if (type == int.class || type == Integer.class) {
            // The value goes through long and then intValue, which keeps only the low 32 bits:
            // "12.7" gives 12, while 4294967297 wraps to 1.
            Long l = toLong(value);
            return l == null ? null : Integer.valueOf(l.intValue());
        }
        if (type == long.class || type == Long.class) {
            return toLong(value);
        }
        if (type == boolean.class || type == Boolean.class) {
            if (value instanceof Boolean) {
                return value;
            }
            if (value instanceof Number) {
                // Any non-zero number is true, so 2 and 0.5 are true, and 0 or 0.0 is false.
                return ((Number) value).doubleValue() != 0;
            }
            String s = value.toString().trim();
            // Case is ignored only for the words: " TRUE " and "1" are true, while "yes" or "2"
            // cannot be converted.
            if ("true".equalsIgnoreCase(s) || "1".equals(s)) {
                return Boolean.TRUE;
            }
            if ("false".equalsIgnoreCase(s) || "0".equals(s)) {
                return Boolean.FALSE;
            }
            return null;
        }
        if (JSONBean.class.isAssignableFrom(type)) {
            if (!(value instanceof JSONObject)) {
                return null;
            }
            // A fresh instance is built each time, so an object already in the field is replaced,
            // not merged into.
            JSONBean bean = (JSONBean) newInstance(type);
            bean.fromJSON((JSONObject) value);
            return bean;
        }
        // Only a parameterised List read from a JSONArray is handled; a raw List field or a value
        // that is not an array falls through to null.
        if (List.class.isAssignableFrom(type) && value instanceof JSONArray
                && genericType instanceof ParameterizedType) {
            Type itemType = ((ParameterizedType) genericType).getActualTypeArguments()[0];
            // Element types other than a JSONBean subclass, such as List<String> or a wildcard,
            // give null, so those fields keep their value.
            if (!(itemType instanceof Class) || !JSONBean.class.isAssignableFrom((Class<?>) itemType)) {
                return null;
            }
            JSONArray array = (JSONArray) value;
            // A new ArrayList replaces the field's list rather than adding to it.
            List<Object> list = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) {
                // Elements that are not JSON objects convert to null and are dropped, so [{...},
                // 5, null] yields a one-element list.
                Object item = convert(array.opt(i), (Class<?>) itemType, itemType);
                if (item != null) {
                    list.add(item);
                }
            }
            return list;
        }
        // Other field types, such as double, float, char or arrays, are never filled.
        return null;
    }

    private static Long toLong(Object value) {
        if (value instanceof Number) {
            // longValue truncates toward zero, so 3.9 gives 3 and -3.9 gives -3.
            return ((Number) value).longValue();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1L : 0L;
        }
        String s = value.toString().trim();
        try {
            // Whole numbers are parsed exactly first. The double parse is tried only on failure;
            // it accepts forms like "12.5" or "1e3" (1000) but loses precision above 2^53.
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            try {
                return (long) Double.parseDouble(s);
            } catch (NumberFormatException e2) {
                // Text that is neither, such as "abc", makes the field keep its value.
                return null;
            }
        }
    }

    /**
     * Only String, Number, Boolean, JSONBean and List values are written; null and every other
     * type give null.
     */
    private static Object toJSONValue(Object value) {
        if (value instanceof String || value instanceof Number || value instanceof Boolean) {
            return value;
        }
        if (value instanceof JSONBean) {
            return toJSON(value);
        }
        if (value instanceof List) {
            JSONArray array = new JSONArray();
            for (Object item : (List<?>) value) {
                Object v = toJSONValue(item);
                // Inside an array, a null or unhandled element is kept as JSON null, so element
                // positions match those in the list.
                array.put(v == null ? JSONObject.NULL : v);
            }
            return array;
        }
        return null;
    }
}
