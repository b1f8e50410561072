/*
 * Converts message objects to and from Android Bundles by reflection, mapping each
 * MessageField-annotated field, superclass fields included, to a Bundle key equal to the field
 * name. encode writes plain values directly, and writes nested entities and lists as child Bundles
 * tagged with a type marker. decode reads the same keys back and uses the marker to rebuild lists
 * and nested entities, which need public no-argument constructors. A failure on one field is
 * logged and leaves that field unchanged, so the rest of the message still converts.
 */
package com.huawei.hifolder.core.service.aidl;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

import com.huawei.hifolder.support.api.log.HiFolderLog;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import unnamed.MessageField;

public class MessageCodec implements IMessageCodec {
    private static final String TAG = "MessageCodec";

    /**
     * Key of the marker stored in each child Bundle that says whether it holds an entity or a
     * list. VAL_NULL is the default when the marker is absent, so such Bundles are kept as plain
     * Bundle values.
     */
    protected static final String VAL_TYPE = "_val_type_";

    protected static final int VAL_ENTITY = 0;

    protected static final int VAL_LIST = 1;

    protected static final int VAL_NULL = -1;

    /**
     * A list Bundle stores its element count here, and stores element i under LIST_ITEM_VALUE
     * followed by i, for example _list_item_0 and _list_item_1 for a two-element list.
     */
    private static final String LIST_SIZE = "_list_size_";

    private static final String LIST_ITEM_VALUE = "_list_item_";

    @Override
    public IMessageEntity decode(Bundle src, IMessageEntity dest) {
        // With no source the target comes back untouched. dest itself must not be null, because
        // its class drives the field walk.
        if (src == null) {
            return dest;
        }
        Field[] fields;
        Class<?> type = dest.getClass();
        while (type != null) {
            fields = type.getDeclaredFields();
            for (Field field : fields) {
                if (field.isAnnotationPresent(MessageField.class)) {
                    try {
                        readField(dest, field, src);
                    } catch (IllegalAccessException | InstantiationException | IllegalArgumentException error) {
                        HiFolderLog.w(TAG, "decode, set value of the field exception, field name:"
                                + field.getName());
                    }
                }
            }
            type = type.getSuperclass();
        }
        return dest;
    }

    private void readField(IMessageEntity dest, Field field, Bundle src)
            throws InstantiationException, IllegalAccessException {
        // A key absent from the bundle reads as null, and null is never assigned, so the field
        // keeps its current value.
        Object value = readValue(field, src);
        if (value != null) {
            boolean isAccessible = field.isAccessible();
            field.setAccessible(true);
            field.set(dest, value);
            field.setAccessible(isAccessible);
        }
    }

    private Object readValue(Field field, Bundle src) throws InstantiationException, IllegalAccessException {
        Object value = src.get(field.getName());
        if (value instanceof Bundle) {
            Bundle bundleValue = (Bundle) value;
            int type = bundleValue.getInt(VAL_TYPE, VAL_NULL);
            // Only Bundles carrying a marker are decoded further. An entity marker builds a new
            // instance of the field's declared type and fills it recursively, but if that type
            // does not implement IMessageEntity the raw Bundle stays as the value.
            if (type == VAL_LIST) {
                value = readList(field.getGenericType(), bundleValue);
            } else if (type == VAL_ENTITY) {
                Object entity = field.getType().newInstance();
                if (entity instanceof IMessageEntity) {
                    value = decode(bundleValue, (IMessageEntity) entity);
                }
            }
        }
        return value;
    }

    @Override
    public Bundle encode(IMessageEntity src, Bundle dest) {
        Class<?> type = src.getClass();
        while (type != null) {
            Field[] fields = type.getDeclaredFields();
            for (Field field : fields) {
                if (field.isAnnotationPresent(MessageField.class)) {
                    try {
                        writeField(src, field, dest);
                    } catch (IllegalAccessException | IllegalArgumentException error) {
                        HiFolderLog.w(TAG, "encode, get value of the field exception, field name: "
                                + field.getName());
                    }
                }
            }
            type = type.getSuperclass();
        }
        return dest;
    }

    private void writeField(IMessageEntity src, Field field, Bundle dest)
            throws IllegalAccessException {
        boolean isAccessible = field.isAccessible();
        field.setAccessible(true);
        writeValue(field.getName(), field.get(src), dest);
        field.setAccessible(isAccessible);
    }

    /**
     * Null values write no key, so decode later leaves the matching field as it is.
     */
    protected void writeValue(String key, Object value, Bundle dest) {
        if (value == null) {
            return;
        }
        // String is tested before CharSequence so it goes through putString, and anything not
        // matched here is handed to writeValueForComplex.
        if (value instanceof String) {
            dest.putString(key, (String) value);
        } else if (value instanceof Integer) {
            dest.putInt(key, (Integer) value);
        } else if (value instanceof Short) {
            dest.putShort(key, (Short) value);
        } else if (value instanceof Long) {
            dest.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            dest.putFloat(key, (Float) value);
        } else if (value instanceof Double) {
            dest.putDouble(key, (Double) value);
        } else if (value instanceof Boolean) {
            dest.putBoolean(key, (Boolean) value);
        } else if (value instanceof CharSequence) {
            dest.putCharSequence(key, (CharSequence) value);
        } else {
            writeValueForComplex(key, value, dest);
        }
    }

    protected void writeValueForComplex(String key, Object value, Bundle dest) {
        if (value == null) {
            return;
        }
        // Order matters here. Parcelable wins over every later case, and List is tested before
        // Serializable, so serializable lists such as ArrayList still use the list layout instead
        // of being serialized whole.
        if (value instanceof Parcelable) {
            dest.putParcelable(key, (Parcelable) value);
        } else if (value instanceof byte[]) {
            dest.putByteArray(key, (byte[]) value);
        } else if (value instanceof List) {
            writeList(key, (List<?>) value, dest);
        } else if (value instanceof Serializable) {
            dest.putSerializable(key, (Serializable) value);
        } else if (value instanceof IMessageEntity) {
            // A nested entity becomes a child Bundle, and the entity marker is added after its
            // fields so decode can recognise and rebuild it.
            Bundle bundle = new Bundle();
            encode((IMessageEntity) value, bundle);
            bundle.putInt(VAL_TYPE, VAL_ENTITY);
            dest.putBundle(key, bundle);
        } else {
            Log.e(TAG, "cannot support type, " + key);
        }
    }

    protected List<Object> readList(Type type, Bundle bundle)
            throws InstantiationException, IllegalAccessException {
        // A missing size reads as 0 and gives an empty list. A negative count, or one larger than
        // the number of keys in the bundle, is rejected, and decode then logs it and leaves the
        // field unchanged.
        int size = bundle.getInt(LIST_SIZE);
        if (size < 0 || size > bundle.size()) {
            throw new InstantiationException("List size is out of range: " + size);
        }
        List<Object> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            Object value = bundle.get(LIST_ITEM_VALUE + i);
            if (value == null) {
                list.add(null);
                continue;
            }
            if (!value.getClass().isPrimitive() && !(value instanceof String) &&
                    !(value instanceof Serializable)) {
                // Non-Serializable values that are not Bundles are added as they are.
                if (value instanceof Bundle) {
                    Bundle valueBundle = (Bundle) value;
                    int itemType = valueBundle.getInt(VAL_TYPE, VAL_NULL);
                    if (itemType == VAL_LIST) {
                        throw new InstantiationException("Nested List can not be supported");
                    } else if (itemType == VAL_ENTITY) {
                        // Entity elements are instantiated from the list's first generic type
                        // argument, so List<Foo> gives Foo. If the field type is not parameterized
                        // with a class implementing IMessageEntity, the element is skipped and the
                        // list comes out shorter than its size.
                        if (type instanceof ParameterizedType) {
                            Type valueType = ((ParameterizedType) type)
                                    .getActualTypeArguments()[0];
                            if (valueType instanceof Class<?>) {
                                Object itemValue = ((Class<?>) valueType).newInstance();
                                if (itemValue instanceof IMessageEntity) {
                                    list.add(decode(valueBundle, (IMessageEntity) itemValue));
                                }
                            }
                        }
                    } else {
                        throw new InstantiationException("Unknown type can not be supported");
                    }
                } else {
                    list.add(value);
                }
            } else {
                list.add(value);
            }
        }
        return list;
    }

    protected void writeList(String key, List<?> list, Bundle dest) {
        Bundle listBundle = new Bundle();
        listBundle.putInt(VAL_TYPE, VAL_LIST);
        listBundle.putInt(LIST_SIZE, list.size());
        // Null elements write no key but still count in LIST_SIZE, so each index keeps its
        // position. An element that is itself a List produces a nested list Bundle, which readList
        // rejects.
        for (int i = 0; i < list.size(); i++) {
            writeValue(LIST_ITEM_VALUE + i, list.get(i), listBundle);
        }
        dest.putBundle(key, listBundle);
    }
}
