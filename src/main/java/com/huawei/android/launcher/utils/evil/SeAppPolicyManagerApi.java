/*
 * Reaches the platform's SeAppPolicyManager through reflection, so policy type, per-package
 * strategies and the reportable flag can be read, and change listeners registered, without a
 * compile-time dependency on that class. The constructor looks up the class, its methods and its
 * singleton once. A handle stays null when its lookup fails. Each public method checks the handles
 * it needs before invoking and falls back to Integer.MIN_VALUE, an empty map, false or -1 when a
 * piece is missing or reflection fails. Listener registration builds a dynamic proxy of the
 * framework listener interface, whose handler is a PolicyChangeListenerWrapper that turns
 * framework callbacks into calls on the caller's OnPolicyChangeListener.
 */
package com.huawei.android.launcher.utils.evil;

import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.ReflectUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public class SeAppPolicyManagerApi {
    /**
     * Singleton from the framework's getInstance; it is null when the class, that method or its
     * call is unavailable, and every query needs it.
     */
    private final Object mManager;
    private final Method mGetPolicyType;
    private final Method mGetStrategy;
    private final Method mGetPackageToStrategy;
    private final Method mIsReportableMethod;
    /**
     * The framework's nested listener interface; it is needed both to find
     * addOnSeAppPolicyChangeListener by its signature and to build the proxy.
     */
    private final Class<?> mListenerClazz;
    private final Method mAddListener;

    public SeAppPolicyManagerApi() {
        final Class<?> clazz =
                ReflectUtils.getClass("com.huawei.security.securityprofile.seapp.SeAppPolicyManager");
        mListenerClazz = ReflectUtils.getClass(
                "com.huawei.security.securityprofile.seapp.SeAppPolicyManager$OnSeAppPolicyChangeListener");
        Method tempGetInstance = null;
        Method tempGetPolicyType = null;
        Method tempGetStrategy = null;
        Method tempGetPackageToStrategy = null;
        Method tempIsReportable = null;
        // Method lookups run only when the class resolved; otherwise every handle stays null and
        // the public methods return their defaults.
        if (clazz != null) {
            tempGetInstance = ReflectUtils.getMethod(clazz, "getInstance");
            tempGetPolicyType = ReflectUtils.getMethod(clazz,
                    "getPolicyType", String.class);
            tempGetStrategy = ReflectUtils.getMethod(clazz,
                    "getStrategy", String.class, String.class);
            tempGetPackageToStrategy = ReflectUtils.getMethod(clazz,
                    "getPackageToStrategy", String.class, Set.class);
            tempIsReportable = ReflectUtils.getMethod(clazz,
                    "isReportable", String.class);
        }
        mGetPolicyType = tempGetPolicyType;
        mGetStrategy = tempGetStrategy;
        mGetPackageToStrategy = tempGetPackageToStrategy;
        mIsReportableMethod = tempIsReportable;
        Method tempAddListener = null;
        // The listener method's signature includes the listener interface, so it can only be
        // looked up once that interface has also resolved.
        if (clazz != null && mListenerClazz != null) {
            tempAddListener = ReflectUtils.getMethod(clazz,
                    "addOnSeAppPolicyChangeListener", String.class,
                    mListenerClazz);
        }
        mAddListener = tempAddListener;
        Object tempManager = null;
        if (tempGetInstance != null) {
            try {
                // getInstance is static, so it is invoked with a null receiver and no arguments; a
                // failure is logged and leaves mManager null.
                tempManager = tempGetInstance.invoke(null);
            } catch (IllegalAccessException | InvocationTargetException e) {
                Logger.err("SeAppPolicyManagerApi",
                        "getInstance failed");
            }
        }
        mManager = tempManager;
    }

    /**
     * Returns Integer.MIN_VALUE as the unknown value when the manager or method is missing, the
     * call throws, or the result is not an Integer; otherwise it returns the framework's value
     * unboxed.
     */
    public int getPolicyType(String pkg) {
        int intPolicyType = Integer.MIN_VALUE;
        try {
            if (mManager == null || mGetPolicyType == null) {
                Logger.warn("SeAppPolicyManagerApi",
                        "getPolicyType SeAppPolicyManager object is null");
                return Integer.MIN_VALUE;
            } else {
                final Object invokePolicyType =
                        mGetPolicyType.invoke(mManager, pkg);
                return invokePolicyType instanceof Integer
                        ? (int) invokePolicyType
                        : intPolicyType;
            }
        } catch (NoClassDefFoundError | IllegalAccessException
                | IllegalArgumentException | InvocationTargetException e) {
            Logger.warn("SeAppPolicyManagerApi",
                    "getPolicyType call SeAppPolicy exception : " + e);
        }
        return intPolicyType;
    }

    /**
     * Passes the package value and an empty set, and returns the framework's result when it is a
     * Map; a missing manager or method, a non-Map result or a reflection failure all give an empty
     * immutable map.
     */
    public Map<String, Integer>
            getPackageToStrategy(String packageStrategyValue) {
        try {
            if (mManager == null) {
                Logger.warn("SeAppPolicyManagerApi",
                        "getPackageToStrategy SeAppPolicyManager object is null");
                return Collections.emptyMap();
            } else if (mGetPackageToStrategy == null) {
                Logger.warn("SeAppPolicyManagerApi",
                        "getPackageToStrategy SeAppPolicyManager object is null");
                return Collections.emptyMap();
            } else {
                final Object invokeRet = mGetPackageToStrategy.invoke(mManager,
                        packageStrategyValue, Collections.emptySet());
                // Only the Map type is checked; the key and value types are taken as the framework
                // gives them.
                return (Map<String, Integer>) (invokeRet instanceof Map
                        ? invokeRet
                        : Collections.emptyMap());
            }
        } catch (NoClassDefFoundError | IllegalAccessException
                | IllegalArgumentException | InvocationTargetException e) {
            Logger.warn("SeAppPolicyManagerApi",
                    "getPackageToStrategy call SeAppPolicy exception : " + e);
        }
        return Collections.emptyMap();
    }

    /**
     * False unless the framework returns Boolean true; missing handles, non-Boolean results and
     * reflection errors all yield false.
     */
    public boolean isReportable(String pkg) {
        boolean booleanIsReportable = false;
        try {
            if (mManager == null || mIsReportableMethod == null) {
                Logger.warn("SeAppPolicyManagerApi",
                        "isReportable SeAppPolicyManager object is null");
                return false;
            } else {
                final Object invokeVal =
                        mIsReportableMethod.invoke(mManager, pkg);
                return invokeVal instanceof Boolean ? (boolean) invokeVal
                        : booleanIsReportable;
            }
        } catch (NoClassDefFoundError | IllegalAccessException
                | IllegalArgumentException | InvocationTargetException e) {
            Logger.warn("SeAppPolicyManagerApi",
                    "isReportable call SeAppPolicy exception : " + e);
        }
        return booleanIsReportable;
    }

    /**
     * Wraps the caller's listener and registers a proxy of the framework interface for the
     * package; -1 is returned on every path, and the framework's own result only appears in the
     * log.
     */
    public int addOnSeAppPolicyChangeListener(String pkg,
            OnPolicyChangeListener listener) {
        try {
            if (mManager == null || mListenerClazz == null
                    || mAddListener == null) {
                Logger.warn("SeAppPolicyManagerApi",
                        "addOnSeAppPolicyChangeListener: object is null");
                return -1;
            }
            final PolicyChangeListenerWrapper listenerWrapper =
                    new PolicyChangeListenerWrapper(listener);
            // Dynamic proxy implementing the framework listener interface, backed by the wrapper
            final Object listenerInstance = Proxy.newProxyInstance(
                    mListenerClazz.getClassLoader(),
                    new Class[] {mListenerClazz}, listenerWrapper);
            // Argument order matches the looked-up signature: the String package first, then the
            // listener interface instance.
            Object[] params = {pkg, listenerInstance};
            // The registration call itself runs inside this log statement, so its return value is
            // only logged.
            Logger.info("SeAppPolicyManagerApi",
                    "addOnSeAppPolicyChangeListener: " + pkg + " result "
                            + mAddListener.invoke(mManager, params));
        } catch (NoClassDefFoundError | IllegalAccessException
                | IllegalArgumentException | InvocationTargetException e) {
            Logger.warn("SeAppPolicyManagerApi",
                    "addOnSeAppPolicyChangeListener exception : " + e);
            e.printStackTrace();
        }

        return -1;
    }

    /**
     * Callback contract for callers; the wrapper logs each framework callback, then forwards it to
     * these methods.
     */
    public interface OnPolicyChangeListener {
        void onReportableChanged(String packageName, boolean isReportable);

        void onPolicyTypeChanged(String packageName, int type);

        void onPackageStrategyChanged(String packageName,
                Map<String, Integer> packageToStrategy);
    }

    /**
     * Plays two roles: as InvocationHandler it receives every call made on the proxy, and as
     * OnPolicyChangeListener it logs and forwards to the wrapped listener, which may be null.
     */
    public static class PolicyChangeListenerWrapper
            implements OnPolicyChangeListener, InvocationHandler {
        private final OnPolicyChangeListener mListener;

        /**
         * Private, so instances are created only by addOnSeAppPolicyChangeListener in the outer
         * class.
         */
        private PolicyChangeListenerWrapper(OnPolicyChangeListener listener) {
            mListener = listener;
        }

        @Override
        public void onReportableChanged(String packageName, boolean isReportable) {
            Logger.info("SeAppPolicyManagerApi", "onReportableChanged: "
                    + packageName + " " + isReportable);
            if (mListener != null) {
                mListener.onReportableChanged(packageName, isReportable);
            }
        }

        @Override
        public void onPolicyTypeChanged(String packageName, int type) {
            Logger.info("SeAppPolicyManagerApi", "onPolicyTypeChanged: "
                    + packageName + " " + type);
            if (mListener != null) {
                mListener.onPolicyTypeChanged(packageName, type);
            }
        }

        @Override
        public void onPackageStrategyChanged(String packageName,
                Map<String, Integer> packageToStrategy) {
            // Logs only the map size, or "null", never its contents.
            Logger.info("SeAppPolicyManagerApi",
                    "onPackageStrategyChanged: " + packageName + " "
                            + (packageToStrategy == null ? "null"
                                    : packageToStrategy.size()));
            if (mListener != null) {
                mListener.onPackageStrategyChanged(packageName,
                        packageToStrategy);
            }
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args)
                throws Throwable {
            // Dispatch goes by method name alone; argument types are checked on the values instead
            // of on the Method's signature.
            final Optional<String> methodName =
                    Optional.ofNullable(method).map(Method::getName);
            if (!methodName.isPresent()) {
                Logger.warn("SeAppPolicyManagerApi",
                        "invoke: method name is null");
                return null;
            }
            switch (methodName.get()) {
                case "onReportableChanged":
                    // A call with the wrong argument count or types is dropped without a log and
                    // answered with null; the boxed Boolean and Integer are unboxed when passed to
                    // the typed methods.
                    if (args != null && args.length == 2
                            && args[0] instanceof String
                            && args[1] instanceof Boolean) {
                        onReportableChanged((String) args[0],
                                (Boolean) (args[1]));
                    }
                    break;
                case "onPolicyTypeChanged":
                    if (args != null && args.length == 2
                            && args[0] instanceof String
                            && args[1] instanceof Integer) {
                        onPolicyTypeChanged((String) args[0],
                                (Integer) (args[1]));
                    }
                    break;
                case "onPackageStrategyChanged":
                    if (args != null && args.length == 2
                            && args[0] instanceof String
                            && args[1] instanceof Map) {
                        onPackageStrategyChanged((String) args[0],
                                (Map<String, Integer>) (args[1]));
                    }
                    break;

                // Answers with the wrapper's own hash code, so the proxy reports a stable hash.
                case "hashCode":
                    return hashCode();
                // Any other method name is logged at debug level and answered with null.
                default:
                    Logger.dbg("ignore");
                    break;
            }
            return null;
        }
    }
}
