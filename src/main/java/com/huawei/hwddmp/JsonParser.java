/*
 * Converts between JSON text and typed values using org.json. A value travels as an object with a
 * "type" field (a class name, or "Null") and a "value" field (its string form). serializeObject
 * builds that object and parseObject reads it back, and an array of values is a JSON array of such
 * object strings. Parsing looks up the class by name and rebuilds primitives and boxed types by
 * string parsing, enums by constant name, and RSerializable types by creating an instance through
 * reflection and calling its unserialize method. JSON and reflection errors are logged and give
 * null, an empty object or an empty array.
 */
package com.huawei.hwddmp;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser implements RSerializer<JSONObject> {
    private static final String TAG = "CtrlBus";
    /**
     * Used only to build RObjectStub instances in parseRSerializable, so callers that never parse
     * stubs may pass null.
     */
    private final Context context;

    public JsonParser(Context context) {
        this.context = context;
    }

    @Override
    public JSONObject parse(String json) {
        if (json == null) {
            Log.e(TAG, "parse json null");
            return null;
        }
        // Starts as an empty object so that malformed text gives {} instead of null; get then
        // finds no fields and returns null for every name.
        JSONObject jobj = new JSONObject();
        try {
            jobj = new JSONObject(json);
        } catch (JSONException ex) {
            Log.e(TAG, "parsing json occurs JSONException: " + ex.getMessage());
        }
        return jobj;
    }

    @Override
    public String get(JSONObject jobj, String name) {
        if (jobj != null) {
            try {
                // A missing name throws JSONException, which is caught below, so a missing field
                // and an explicit JSON null both give null.
                Object obj = jobj.get(name);
                if (obj != JSONObject.NULL) {
                    return  obj.toString();
                }
            } catch (JSONException ex) {
                Log.e(TAG, "json field not found," + name);
            }
        }
        return null;
    }

    @Override
    public String serialize(Object... entries) {
        JSONObject jobj = new JSONObject();
        int index = 0;
        while (index < entries.length) {
            try {
                if (index + 1 < entries.length) {
                    if (entries[index + 1] == null) {
                        // JSONObject.NULL keeps the key present with a JSON null, where putting a
                        // Java null would leave the key out.
                        jobj.put(entries[index].toString(), JSONObject.NULL);
                    } else {
                        // A String value is stored as a JSON string, so nested serialized output
                        // such as a params array ends up as an escaped string inside the outer
                        // object, not as a nested object.
                        jobj.put(entries[index].toString(), entries[index + 1]);
                    }
                    index += 2;
                } else {
                    break;
                }
            } catch (JSONException ex) {
                Log.e(TAG, "serialization occurs JSONException: " + ex.getMessage());
                // Skips the whole failing pair so the loop still advances and later pairs are
                // still written.
                index += 2;
            }
        }
        return jobj.toString();
    }

    @Override
    public String serializeObjectArray(TypedObject[] tobjs) {
        JSONArray jobjs = new JSONArray();

        for (TypedObject entry : tobjs) {
            // Each element is the string returned by serializeObject, which matches
            // parseObjectArray reading elements back with getString.
            jobjs.put(serializeObject(entry));
        }

        return jobjs.toString();
    }

    @Override
    public String serializeObject(TypedObject tobj) {
        String entryStr = null;
        if (tobj != null && tobj.type != null) {
            if (tobj.obj != null) {
                if (CtrlBus.isBasicType(tobj.type)) {
                    entryStr = tobj.obj.toString();
                } else if (CtrlBus.isSerializable(tobj.type)) {
                    if (tobj.obj instanceof RSerializable) {
                        entryStr = ((RSerializable) tobj.obj).serialize();
                    } else {
                        Log.e(TAG, "the type can not be serialized");
                    }
                } else {
                    Log.e(TAG, "the type can not be serialized");
                }
            }
            return serialize("type", tobj.type.getName(), "value", entryStr);
        }

        return serialize("type", "Null", "value", entryStr);
    }

    @Override
    public TypedObject[] parseObjectArray(String json) {
        if (json == null) {
            Log.e(TAG, "parseObjectArray json null");
            // Null or malformed input gives an empty array, never null, so callers can iterate
            // without a check.
            return new TypedObject[0];
        }
        try {
            JSONArray jarray = new JSONArray(json);
            TypedObject[] result = new TypedObject[jarray.length()];
            for (int i = 0; i < result.length; i++) {
                String entry = jarray.getString(i);
                result[i] = parseObject(entry);
            }
            return result;
        } catch (JSONException ex) {
            Log.e(TAG, "JSONException: parse object array failed, " + ex.getMessage());
            return new TypedObject[0];
        }
    }

    /**
     * Maps a type name back to a Class; primitive names such as "int" need explicit cases because
     * Class.forName cannot resolve them. Other classes are loaded without initializing them, and
     * null, empty, "Null" or unknown names give null.
     */
    private Class<?> type2Class(String type) {
        if (type == null || type.isEmpty() || type.equals("Null")) {
            return null;
        }
        Class<?> clazz = null;
        if (type.equals(byte.class.getName())) {
            clazz = byte.class;
        } else if (type.equals(short.class.getName())) {
            clazz = short.class;
        } else if (type.equals(int.class.getName())) {
            clazz = int.class;
        } else if (type.equals(long.class.getName())) {
            clazz = long.class;
        } else if (type.equals(float.class.getName())) {
            clazz = float.class;
        } else if (type.equals(double.class.getName())) {
            clazz = double.class;
        } else if (type.equals(char.class.getName())) {
            clazz = char.class;
        } else if (type.equals(boolean.class.getName())) {
            clazz = boolean.class;
        } else {
            try {
                clazz = Class.forName(type, false, JsonParser.class.getClassLoader());
            } catch (ClassNotFoundException ce) {
                Log.e(TAG, "ClassNotFoundException" + ce.getMessage());
            }
        }
        return clazz;
    }

    @Override
    public TypedObject parseObject(String json) {
        if (json == null) {
            Log.e(TAG, "input json is empty");
            // Null input, an unreadable "type" or an unresolvable class all give
            // TypedObject.nullValue(), while a known type with a null "value" gives a TypedObject
            // with a null obj but the class still set.
            return TypedObject.nullValue();
        }
        JSONObject jobj = parse(json);
        String typeStr = get(jobj, "type");
        Class<?> clazz = type2Class(typeStr);
        if (clazz == null) {
            return TypedObject.nullValue();
        }

        String entryStr = get(jobj, "value");
        Object obj = null;
        if (entryStr != null) {
            if (clazz.equals(String.class)) {
                obj = entryStr;
            } else if (clazz.equals(byte.class) || clazz.equals(Byte.class)) {
                // A value that does not parse as the named number type throws
                // NumberFormatException out of this method; it is not caught here.
                obj = Byte.parseByte(entryStr);
            } else if (clazz.equals(short.class) || clazz.equals(Short.class)) {
                obj = Short.parseShort(entryStr);
            } else if (clazz.equals(int.class) || clazz.equals(Integer.class)) {
                obj = Integer.parseInt(entryStr);
            } else if (clazz.equals(long.class) || clazz.equals(Long.class)) {
                obj = Long.parseLong(entryStr);
            } else if (clazz.equals(float.class) || clazz.equals(Float.class)) {
                obj = Float.parseFloat(entryStr);
            } else if (clazz.equals(double.class) || clazz.equals(Double.class)) {
                obj = Double.parseDouble(entryStr);
            } else if (clazz.equals(char.class) || clazz.equals(Character.class)) {
                // Only the first character is kept, and an empty string gives null.
                obj = (entryStr.length() > 0 ? entryStr.charAt(0) : null);
            } else if (clazz.equals(boolean.class) || clazz.equals(Boolean.class)) {
                obj = Boolean.parseBoolean(entryStr);
            } else if (clazz.isEnum()) {
                obj = enumValueOf((Class<? extends Enum<?>>) clazz, entryStr);
            } else if (RSerializable.class.isAssignableFrom(clazz)) {
                obj = parseRSerializable(clazz, entryStr);
            } else {
                // Classes that are not basic, enum or RSerializable are not rebuilt, so the
                // declared type is dropped as well.
                return TypedObject.nullValue();
            }
        }
        return new TypedObject(obj, clazz);
    }

    /**
     * Matches on the constant's name(), the form a basic-type enum takes through toString when
     * serialized by default; a name with no matching constant gives null.
     */
    private static Enum<?> enumValueOf(final Class<? extends Enum<?>> enumType, final String name) {
        final Enum<?>[] enumConstants = enumType.getEnumConstants();
        if (enumConstants != null) {
            for (Enum<?> value : enumConstants) {
                if (value.name().equals(name)) {
                    return value;
                }
            }
        }
        return null;
    }

    /**
     * RObjectStub is built with the held context and every other class needs a public no-argument
     * constructor. The return value of unserialize is ignored, so that method must fill in the
     * instance it is called on. If construction succeeds but the unserialize call fails, the new,
     * unfilled instance is still returned.
     */
    private Object parseRSerializable(Class<?> clazz, String entryStr) {
        Object obj = null;
        try {
            if (clazz.equals(RObjectStub.class)) {
                obj = clazz.getConstructor(Context.class).newInstance(context);
            } else {
                obj = clazz.newInstance();
            }

            Method method = clazz.getMethod("unserialize", String.class);
            method.invoke(obj, entryStr);
        } catch (IllegalAccessException | InvocationTargetException | InstantiationException
                | NoSuchMethodException ex) {
            Log.e(TAG, "parseObject: reflect failed, " + ex.getMessage());
        }
        return obj;
    }
}
