/*
 * Describes one remote call: service and method names, parameter type names, the arguments and a
 * result listener, all carried as JSON. Senders fill it through Builder, whose build sets the
 * count from the type-name array. On receipt, Message.toObject calls serializableArgs, which turns
 * each generic JSON argument into the class its type name maps to. Names resolve only through a
 * table built from the parameter types of the methods of two controller interfaces, so a message
 * cannot cause any other class to be looked up by name.
 */
package com.huawei.android.launcher.communication.entry;

import com.huawei.android.launcher.communication.service.ISinkCooperativeController;
import com.huawei.android.launcher.communication.service.ISouceCooperativeController;
import com.huawei.android.launcher.communication.service.ResultListener;
import com.huawei.android.launcher.utils.AnonymizeUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.gson.Gson;
import com.huawei.gson.GsonBuilder;
import com.huawei.gson.JsonElement;
import com.huawei.gson.JsonSyntaxException;
import com.huawei.gson.annotations.SerializedName;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * 请求消息体
 *
 */
public class RequestBody {
    /**
     * Log tag
     */
    private static final String TAG = RequestBody.class.getSimpleName();

    /**
     * Shared by serializableArgs, which round-trips each argument through a JSON tree.
     */
    private static Gson sGson;

    /**
     * 对端可传的参数类型：两端服务接口方法的参数类型，按类名查找，不加载消息中的其它类
     */
    private static final Map<String, Class<?>> PARAM_TYPES = new HashMap<>();

    /**
     * 服务名称
     */
    @SerializedName("serviceName")
    private String mServiceName;

    /**
     * 方法名称
     */
    @SerializedName("methodName")
    private String mMethodName;

    /**
     * 参数个数
     */
    @SerializedName("paramsCount")
    private int mParamsCount;

    /**
     * 字符串类型的参数类型
     */
    @SerializedName("className")
    private String[] mClassName;

    /**
     * 以Json 形式序列化
     */
    @SerializedName("serializableArgs")
    private Object[] mSerializableArgs;

    /**
     * 回调函数(服务结果返回时回调)
     */
    @SerializedName("resultListener")
    private ResultListener mResultListener;

    static {
        sGson = new GsonBuilder().create();
        // Registers every parameter type of every public method of both controller interfaces,
        // keyed by Class.getName. For example, an int parameter is stored under "int" and a
        // String[] parameter under "[Ljava.lang.String;". A type used by several methods simply
        // rewrites its own entry.
        for (Class<?> service : new Class<?>[] {ISinkCooperativeController.class, ISouceCooperativeController.class}) {
            for (Method method : service.getMethods()) {
                for (Class<?> type : method.getParameterTypes()) {
                    PARAM_TYPES.put(type.getName(), type);
                }
            }
        }
    }

    /**
     * Private, so instances come only from Builder or from Gson's reflective construction.
     */
    private RequestBody() {
    }

    /**
     * 序列化参数
     */
    public void serializableArgs() {
        // Loops over mParamsCount entries, so mClassName and mSerializableArgs need at least that
        // many elements. A shorter array throws inside the try, is logged, and leaves the
        // arguments unchanged.
        int paramsLength = getCount();
        if (paramsLength > 0) {
            try {
                Object[] objectParam = new Object[paramsLength];
                for (int i = 0; i < paramsLength; i++) {
                    String className = mClassName[i];
                    // Gson first parsed each argument as a generic value, so a number became a
                    // Double and an object became a map. Writing it back to a tree and reading it
                    // with the mapped class restores the real type. For example, 3.0 with type
                    // name "int" becomes the Integer 3.
                    JsonElement jsonElement = sGson.toJsonTree(mSerializableArgs[i]);
                    objectParam[i] = sGson.fromJson(jsonElement, paramClass(className));
                }
                // Replaces the arguments only after every element has converted, so one failure
                // leaves the whole original array in place.
                mSerializableArgs = objectParam;
            } catch (ClassNotFoundException cException) {
                Logger.err(TAG, "serializableArgs: ClassNotFoundException");
            } catch (JsonSyntaxException jsException) {
                Logger.err(TAG, "serializableArgs: JsonSyntaxException");
            } catch (Exception exception) {
                Logger.err(TAG, "serializableArgs: " + exception.getClass());
            }
        }
    }

    /**
     * 获取参数类型
     *
     * @return 参数类型
     */
    public Class[] getParamsClass() {
        // Resolves the same names through the lookup table. An unknown or null name, or a
        // type-name array shorter than the count, makes it log and fall through to the empty
        // result.
        try {
            if (mParamsCount > 0) {
                Class[] classParam = new Class[mParamsCount];
                for (int i = 0; i < mParamsCount; i++) {
                    classParam[i] = paramClass(mClassName[i]);
                }
                return classParam;
            }
        } catch (ClassNotFoundException cException) {
            Logger.err(TAG, "getParamsClass: ClassNotFoundException");
        } catch (Exception exception) {
            Logger.err(TAG, "getParamsClass: " + exception.getClass());
        }
        // Reached both when the count is zero or less and after a failure, so an empty array does
        // not tell the two cases apart.
        return new Class[0];
    }

    /**
     * Consults only the table. A name missing from it, or null, raises ClassNotFoundException
     * instead of loading the class.
     */
    private static Class<?> paramClass(String className) throws ClassNotFoundException {
        Class<?> type = PARAM_TYPES.get(className);
        if (type == null) {
            throw new ClassNotFoundException(className);
        }
        return type;
    }

    @Override
    public String toString() {
        // Labels itself FunctionRequest and leaves out the service name and the listener.
        return "FunctionRequest{" +
                "mMethodName='" + mMethodName + '\'' +
                ", mCount=" + mParamsCount +
                ", mClassName=" + Arrays.toString(mClassName) +
                ", mJsonSerializable=" + serializableArgsToString(mSerializableArgs) +
                '}';
    }

    /**
     * 将所有参数转换为字符串
     *
     * @param args 参数对象
     * @return 参数字符串
     */
    private String serializableArgsToString(Object[] args) {
        // Follows the shape of Arrays.toString, except that String arguments go through
        // AnonymizeUtils.anonymize before they are appended.
        if (args == null) {
            return "null";
        }
        int iMax = args.length - 1;
        if (iMax == -1) {
            return "[]";
        }
        StringBuilder sBuild = new StringBuilder();
        sBuild.append('[');
        // The loop has no condition and exits by returning at the last index, which exists because
        // the empty case returned earlier. For two arguments it appends the first, a comma and
        // space, the second, then the closing bracket.
        for (int i = 0;; i++) {
            if (args[i] instanceof String) {
                sBuild.append(AnonymizeUtils.anonymize((String) args[i]));
            } else {
                sBuild.append(String.valueOf(args[i]));
            }
            if (i == iMax) {
                return sBuild.append(']').toString();
            }
            sBuild.append(", ");
        }
    }

    public String[] getClassName() {
        return mClassName;
    }

    public int getCount() {
        return mParamsCount;
    }

    public String getMethodName() {
        return mMethodName;
    }

    /**
     * Until serializableArgs succeeds, these are still the generic values Gson produced rather
     * than the declared types.
     */
    public Object[] getParams() {
        return mSerializableArgs;
    }

    public ResultListener getResultListener() {
        return mResultListener;
    }

    public String getServiceName() {
        return mServiceName;
    }

    /**
     * 请求消息体 Builder
     *
     */
    public static class Builder {

        /**
         * The single instance every setter writes into. build returns it without copying, so using
         * the Builder again afterwards changes the body already handed out.
         */
        private RequestBody mRequestBody;

        /**
         * 构造器
         */
        public Builder() {
            mRequestBody = new RequestBody();
        }

        /**
         * Builder设置方法名称
         *
         * @param method 方法名称
         * @return 构造器本身
         */
        public Builder setMethodName(String method) {
            mRequestBody.mMethodName = method;
            return this;
        }

        /**
         * Builder设置服务名称
         *
         * @param name 服务名称
         * @return 构造器本身
         */
        public Builder setServiceName(String name) {
            mRequestBody.mServiceName = name;
            return this;
        }

        /**
         * Builder设置参数个数
         *
         * @param paramsCount 参数个数
         * @return 构造器本身
         */
        public Builder setParamsCount(int paramsCount) {
            // Any value set here is overwritten by build, which takes the count from the type-name
            // array.
            mRequestBody.mParamsCount = paramsCount;
            return this;
        }

        /**
         * Builder设置参数类型
         *
         * @param className 参数类型
         * @return 构造器本身
         */
        public Builder setClassName(String[] className) {
            mRequestBody.mClassName = className;
            return this;
        }

        /**
         * Builder设置具体参数
         *
         * @param objects 具体参数
         * @return 构造器本身
         */
        public Builder setSerializableParams(Object[] objects) {
            mRequestBody.mSerializableArgs = objects;
            return this;
        }

        /**
         * Builder设置回调函数
         *
         * @param resultListener 回调函数
         * @return 构造器本身
         */
        public Builder setResultListener(ResultListener resultListener) {
            mRequestBody.mResultListener = resultListener;
            return this;
        }

        /**
         * Builder创建请求消息体
         *
         * @return 请求消息体
         */
        public RequestBody build() {
            // Derives the count from mClassName so the count always matches the number of type
            // names. With no names the count is 0, and serializableArgs then leaves the arguments
            // untouched.
            if (mRequestBody.mClassName == null) {
                mRequestBody.mParamsCount = 0;
            } else {
                mRequestBody.mParamsCount = mRequestBody.mClassName.length;
            }
            return mRequestBody;
        }
    }
}
