/*
 * Converts objects to and from org.json text by reflection over public instance fields. toJson
 * walks the value through toJsonValue: scalars stay as they are, dates and calendars become epoch
 * milliseconds, enums become their int code or name, collections become arrays, and anything else
 * becomes an object of its non-null public fields. fromJson reverses this in fromJsonValue,
 * steered by each field's declared class and generic type, so list elements take the field's type
 * argument. Both wrap JSONException and reflection failures in IllegalArgumentException.
 */
package json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Turns model objects with public fields (Profile, UserProfile) into JSON text and back.
 * Null fields are left out; dates and calendars are written as epoch milliseconds, enums as
 * their int code (IntCodeable) or name.
 */
public final class JsonMapper {

    /** The JSON text of the object. */
    public String toJson(Object value) {
        try {
            // String.valueOf renders a JSONObject or JSONArray as JSON text. A top-level scalar
            // comes out as its plain string.
            return String.valueOf(toJsonValue(value));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** A new object of the class with the fields of the JSON text. */
    public Object fromJson(Class<?> type, String json) {
        try {
            // The top level must be a JSON object. An array or scalar makes the JSONObject
            // constructor throw, which surfaces as IllegalArgumentException.
            return fromJsonValue(type, type, new JSONObject(json));
        } catch (JSONException | ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private Object toJsonValue(Object value) throws JSONException {
        if (value == null) {
            // Null fields are skipped before recursion, so NULL reaches the output only for null
            // items inside a collection.
            return JSONObject.NULL;
        }
        if (value instanceof String || value instanceof Number || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Date) {
            return ((Date) value).getTime();
        }
        if (value instanceof Calendar) {
            return ((Calendar) value).getTimeInMillis();
        }
        if (value instanceof Enum) {
            // As JsonStreamWriter writes them: the int code of an IntCodeable, else the name.
            return value instanceof IntCodeable ? ((IntCodeable) value).toInt() : ((Enum<?>) value).name();
        }
        if (value instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object item : (Collection<?>) value) {
                array.put(toJsonValue(item));
            }
            return array;
        }
        JSONObject object = new JSONObject();
        // getFields lists public fields, inherited ones included. Non-public state is not written.
        for (Field field : value.getClass().getFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            try {
                Object fieldValue = field.get(value);
                // Null fields are left out, so on reading such fields keep the values the
                // no-argument constructor gives them.
                if (fieldValue != null) {
                    object.put(field.getName(), toJsonValue(fieldValue));
                }
            } catch (IllegalAccessException e) {
                throw new JSONException(e.toString());
            }
        }
        return object;
    }

    /** The value of the JSON node as the given type (genericType is its generic form). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private Object fromJsonValue(Class<?> type, Type genericType, Object node)
            throws JSONException, ReflectiveOperationException {
        if (node == null || node == JSONObject.NULL) {
            return null;
        }
        if (type == String.class) {
            // toString turns any node into text, so a JSON number still fills a String field.
            return node.toString();
        }
        if (type == int.class || type == Integer.class) {
            // A node that is not a Number throws ClassCastException here. That is not among the
            // exceptions fromJson wraps, so it leaves fromJson unwrapped.
            return ((Number) node).intValue();
        }
        if (type == long.class || type == Long.class) {
            return ((Number) node).longValue();
        }
        if (type == double.class || type == Double.class) {
            return ((Number) node).doubleValue();
        }
        if (type == boolean.class || type == Boolean.class) {
            // org.json yields Boolean for true and false, so the node is returned as it is.
            return node;
        }
        if (type == Date.class) {
            return new Date(((Number) node).longValue());
        }
        if (Calendar.class.isAssignableFrom(type)) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(((Number) node).longValue());
            return calendar;
        }
        if (type.isEnum()) {
            for (Object constant : type.getEnumConstants()) {
                // IntCodeable constants match a numeric node by toInt(), and others match by name.
                // For example, node 2 picks the constant whose toInt() is 2, and no match gives
                // null.
                if (constant instanceof IntCodeable ? node instanceof Number && ((IntCodeable) constant).toInt() == ((Number) node).intValue()
                        : ((Enum<?>) constant).name().equals(node)) {
                    return constant;
                }
            }
            return null;
        }
        if (node instanceof JSONArray) {
            JSONArray array = (JSONArray) node;
            // The element type comes from the field's type argument: List<Profile> gives Profile.
            // A raw list, or an argument that is not a plain class, leaves the elements as raw
            // org.json values.
            Type itemType = genericType instanceof ParameterizedType
                    ? ((ParameterizedType) genericType).getActualTypeArguments()[0] : Object.class;
            Class<?> itemClass = itemType instanceof Class ? (Class<?>) itemType : Object.class;
            // Interface types get an ArrayList. A concrete list class needs a callable no-argument
            // constructor.
            List list = type.isInterface() ? new ArrayList() : (List) type.getDeclaredConstructor().newInstance();
            for (int i = 0; i < array.length(); i++) {
                list.add(itemClass == Object.class ? array.get(i) : fromJsonValue(itemClass, itemType, array.get(i)));
            }
            return list;
        }
        // Object-typed fields, and nodes that are neither arrays nor objects reaching a non-scalar
        // type, are kept as the org.json value.
        if (!(node instanceof JSONObject) || type == Object.class) {
            return node;
        }
        JSONObject object = (JSONObject) node;
        Object result = type.getDeclaredConstructor().newInstance();
        for (Field field : type.getFields()) {
            int modifiers = field.getModifiers();
            // Final fields and fields absent from the JSON keep their constructed value. JSON keys
            // with no matching public field are ignored.
            if (Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers) || !object.has(field.getName())) {
                continue;
            }
            field.set(result, fromJsonValue(field.getType(), field.getGenericType(), object.get(field.getName())));
        }
        return result;
    }
}
