/*
 * Discovers preload components declared as services in the launcher's own package and runs them in
 * priority order. load asks the package manager for services matching the preload action. It
 * instantiates each service class by reflection through its no-argument constructor and keeps only
 * instances of IPreLoadBusinessLogic. The kept instances are grouped in a TreeMap keyed by the
 * integer priority read from each service's meta-data. It then calls execute on every kept
 * component, lowest priority value first.
 */
package com.huawei.android.launcher.appload;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.BaseBundle;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.Logger;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

/**
 * application preload component
 */
@Keep
public class AppPreLoader {
    private static final String TAG = "AppPreLoader";
    private static final String LAUNCHER_PACKAGE_NAME = "com.huawei.android.launcher";
    private static final String PRELOAD_FILTER_ACTION = "com.huawei.android.launcher.preload";
    private static final String SERVICE_INFO_PRIORITY = "priority";

    /**
     * load preload business
     *
     * @param context Application Context
     */
    public void load(Context context) {
        if (context == null) {
            Logger.info(TAG, "load: input parameters invalid");
            return;
        }

        Intent intent = new Intent(PRELOAD_FILTER_ACTION);
        // Restricting the intent to the launcher package keeps services of other apps out of the
        // query result.
        intent.setPackage(LAUNCHER_PACKAGE_NAME);

        // get package info and service info by matched intent filter
        List<ResolveInfo> resolveInfos =
            context.getPackageManager().queryIntentServices(intent, PackageManager.GET_META_DATA);
        if (resolveInfos == null || resolveInfos.isEmpty()) {
            Logger.err(TAG, "load: no preload business logic components found");
            return;
        }

        // map to store business logic components, key is the priority from meta_data
        Map<Integer, List<IPreLoadBusinessLogic>> preloadBusinessLogics = new TreeMap<>();

        for (ResolveInfo info : resolveInfos) {
            if (info == null || info.serviceInfo == null) {
                continue;
            }

            String serviceName = info.serviceInfo.name;
            // An empty class name ends the whole load with return, so none of the components
            // collected so far is executed.
            if (TextUtils.isEmpty(serviceName)) {
                Logger.err(TAG, "load: service name is empty");
                return;
            }

            Optional<IPreLoadBusinessLogic> component = getPreLoadBusinessLogicInstance(serviceName);
            // Components that fail to load are logged inside the helper and skipped here.
            if (component.isPresent()) {
                // get priority from service meta_data
                int metaDataValue = getPreLoadedBusinessMetaDataValue(info.serviceInfo, serviceName);
                List<IPreLoadBusinessLogic> businessLogicList = preloadBusinessLogics.get(metaDataValue);
                // Several services may share one priority; they are appended to the same list in
                // query order, and the first one seen for a priority creates the list.
                if (CollectionUtil.isListEmpty(businessLogicList)) {
                    businessLogicList = new ArrayList<>(16);
                }
                businessLogicList.add(component.get());
                // The put is what stores a newly created list; for an existing list it just
                // replaces the list with itself.
                preloadBusinessLogics.put(metaDataValue, businessLogicList);
                Logger.info(TAG, String.format(Locale.ENGLISH, "load: finish load business logic for class: %s, "
                        + "metaDataValue: %s.", serviceName, metaDataValue));
            }
        }
        // TreeMap iterates keys in ascending order: with A at priority 5, B lacking meta-data and
        // C at 0, B and C run first in query order, then A.
        for (Map.Entry<Integer, List<IPreLoadBusinessLogic>> item : preloadBusinessLogics.entrySet()) {
            for (IPreLoadBusinessLogic logic : item.getValue()) {
                // Each execute runs synchronously on the calling thread; an exception thrown by
                // one is not caught here and stops the remaining components.
                logic.execute(context);
            }
        }
    }

    /**
     * get service info priority from manifest
     *
     * @param serviceInfo service info from manifest
     * @param className class name
     * @return priority, default value is 0
     */
    private int getPreLoadedBusinessMetaDataValue(ServiceInfo serviceInfo, String className) {
        if (serviceInfo == null) {
            return 0;
        }

        BaseBundle metaData = serviceInfo.metaData;
        if (metaData == null) {
            Logger.err(TAG, String.format(Locale.ENGLISH,
                " getPreLoadedBusinessMetaDataValue with null metaData, class name: %s", className));
            // default value is 0
            return 0;
        }
        // Bundle.getInt returns 0 when the priority key is absent or not an int, matching the
        // null-metaData default.
        return metaData.getInt(SERVICE_INFO_PRIORITY);
    }

    /**
     * get service instance by className
     *
     * @param className actual class name
     * @return preload business logic instance
     */
    private Optional<IPreLoadBusinessLogic> getPreLoadBusinessLogicInstance(String className) {
        Class componentClass;
        try {
            componentClass = Class.forName(className);
        } catch (ClassNotFoundException exception) {
            Logger.err(TAG, "getPreLoadBusinessLogicInstance: ClassNotFoundException occurred, className:" + className);
            return Optional.empty();
        }

        // Any construction failure leaves instance null, which the type check below turns into an empty
        // result.
        Object instance = null;
        try {
            // This needs an accessible no-argument constructor; the object is created directly,
            // not started through the Android service lifecycle.
            instance = componentClass.getDeclaredConstructor().newInstance();
        } catch (NoSuchMethodException e) {
            Logger.err(TAG, buildExceptionMessage("NoSuchMethodException", className));
        } catch (InstantiationException e) {
            Logger.err(TAG, buildExceptionMessage("InstantiationException", className));
        } catch (IllegalAccessException e) {
            Logger.err(TAG, buildExceptionMessage("IllegalAccessException", className));
        } catch (InvocationTargetException e) {
            Logger.err(TAG, buildExceptionMessage("InvocationTargetException", className));
        } catch (Exception e) {
            Logger.err(TAG, buildExceptionMessage("other exception", className));
        }

        // instanceof is false for null, so this one check rejects both failed construction and
        // classes that do not implement the interface.
        if (!(instance instanceof IPreLoadBusinessLogic)) {
            Logger.err(TAG, "getPreLoadBusinessLogicInstance: component type error : " + className);
            return Optional.empty();
        }

        // instance is non-null here, so the returned Optional is always present.
        return Optional.ofNullable((IPreLoadBusinessLogic) instance);
    }

    /**
     * Example: reason NoSuchMethodException and class a.B give "getPreLoadBusinessLogicInstance:
     * failed to newInstance, occurred NoSuchMethodException, className:a.B".
     */
    private String buildExceptionMessage(String reason, String className) {
        StringBuilder builder = new StringBuilder();
        builder.append("getPreLoadBusinessLogicInstance: ");
        builder.append("failed to newInstance, ");
        builder.append("occurred ").append(reason);
        builder.append(", className:").append(className);
        return builder.toString();
    }
}
