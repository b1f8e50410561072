/*
 * Stand-in for com.huawei.hwddmp.TypedObject of the distributed session SDK, which no registry
 * serves: a value paired with the type it is passed as, for remote calls through CtrlBus.
 */
package com.huawei.hwddmp;

public class TypedObject {
    public Object obj;
    public Class<?> type;

    public TypedObject(Object obj, Class<?> type) {
        this.obj = obj;
        this.type = type;
    }

    /**
     * A fresh value with no object and no type; callers fill it in.
     */
    public static TypedObject nullValue() {
        return new TypedObject(null, null);
    }

    public static TypedObject[] objectArray2TypedObject(Class<?>[] types, Object[] values) {
        if (types == null || values == null) {
            return new TypedObject[0];
        }
        TypedObject[] result = new TypedObject[Math.min(types.length, values.length)];
        for (int i = 0; i < result.length; i++) {
            result[i] = new TypedObject(values[i], types[i]);
        }
        return result;
    }

    public static Class<?>[] typedObjectArray2Type(TypedObject[] tobjs) {
        Class<?>[] result = new Class<?>[tobjs.length];
        for (int i = 0; i < tobjs.length; i++) {
            result[i] = tobjs[i] == null ? null : tobjs[i].type;
        }
        return result;
    }

    public static Object[] typedObjectArray2Object(TypedObject[] tobjs) {
        Object[] result = new Object[tobjs.length];
        for (int i = 0; i < tobjs.length; i++) {
            result[i] = tobjs[i] == null ? null : tobjs[i].obj;
        }
        return result;
    }
}
