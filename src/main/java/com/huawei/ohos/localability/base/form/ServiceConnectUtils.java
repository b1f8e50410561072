/*
 * Looks up system ability binders and maps ability information to the bundle and class names used
 * to reach that ability. getAbilityManagerBinder and getFormBinder each pass an id to
 * getSystemAbility. getSystemAbility first gets the binder named SamgrService through reflection
 * on android.os.ServiceManager, then asks it for the requested binder through a transaction.
 * convertToAbilityData picks names according to BundleManagerProxy.getVersion() and falls back to
 * getShellClassName for a suffixed class name.
 */
package com.huawei.ohos.localability.base.form;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * Obtains system ability binders through the system ability manager.
 */
public class ServiceConnectUtils {
    private static final int ABILITY_MGR_ID = 401;

    private static final int FORM_MGR_ID = 403;

    private static final String TAG = "ConnectUtils";

    public static IBinder getAbilityManagerBinder() {
        IBinder binder = getSystemAbility(ABILITY_MGR_ID);

        return binder;
    }

    /**
     * Returns null when the SamgrService binder cannot be found, when the transaction throws
     * RemoteException, or when the reply holds no binder. Both parcels are recycled in every case
     * that reaches the transaction.
     */
    private static IBinder getSystemAbility(int systemAbilityId) {
        IBinder samgr = getServiceFromManager("SamgrService");
        if (samgr == null) {
            Log.e(TAG, "samgr is null");
            return samgr;
        }

        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInt(systemAbilityId);
        IBinder binder = null;
        try {
            samgr.transact(2, data, reply, 0);
            binder = reply.readStrongBinder();
        } catch (RemoteException remoteException) {
            Log.e(TAG, "get system ability occurs exception" + remoteException.getMessage());
        } finally {
            data.recycle();
            reply.recycle();
        }

        return binder;
    }

    private static IBinder getServiceFromManager(String serviceName) {
        // Get the service's reflection object ServiceManager
        IBinder binder = null;
        try {
            // Any reflective failure, or an invocation result that is not an IBinder, yields null.
            Class<?> serviceManager = Class.forName("android.os.ServiceManager");
            // Get the method getService
            Method getService = serviceManager.getMethod("getService", String.class);
            // Invoke the method
            Object invoke = getService.invoke(null, serviceName);
            if (invoke instanceof IBinder) {
                binder = (IBinder) invoke;
            }
        } catch (ReflectiveOperationException e) {
            Log.e(TAG, "getService exception" + e.getMessage());
        }
        return binder;
    }

    /**
     * Converts ability information into the bundle and class name used to reach it.
     *
     * @param info ohosLocalAbility information
     * @return AbilityData
     */
    static AbilityData convertToAbilityData(AbilityInfo info) {
        // Returns null when info or its getIcon() value is missing, because the shell class name
        // is built from getIcon().
        if (info == null || info.getIcon() == null) {
            Log.e("AbilityDataConverter", "convertToShellInfo param invalid");
            return null;
        }
        final AbilityData abilityData = new AbilityData();
        abilityData.info = info;

        StringBuilders.newBuilder("convertToAbilityData begin bundleName:")
                .append(info.getDescription())
                .append(",className:")
                .append(info.getIcon());

        String version = BundleManagerProxy.getVersion();
        // A non-null, non-empty version other than 1.0 selects the newer naming rules. className
        // is getAbilityName() unless that is null, empty or equal to getIcon(); in those cases the
        // shell class name is used.
        if (version != null && !"".equals(version) && !version.equals("1.0")) {
            if (info.getAbilityName() == null
                    || info.getAbilityName().isEmpty()
                    || info.getAbilityName().equals((info.getIcon()))) {
                abilityData.className = getShellClassName(info);
            } else {
                abilityData.className = info.getAbilityName();
            }

            // bundleName prefers an ExtendedAbilityInfo target bundle name when it is non-empty
            // and differs from getDescription(); otherwise getDescription() is used. For example,
            // a target of "a" with a description of "b" gives "a".
            String bundleName = (info instanceof ExtendedAbilityInfo)
                    ? ((ExtendedAbilityInfo) info).getTargetBundleName() : null;
            if (bundleName != null && !bundleName.isEmpty() && !bundleName.equals(info.getDescription())) {
                abilityData.bundleName = bundleName;
            } else {
                abilityData.bundleName = info.getDescription();
            }
            StringBuilders.newBuilder("convertToAbilityData result bundleName:")
                    .append(abilityData.bundleName)
                    .append(",className:")
                    .append(abilityData.className);

        } else {
            // With a null version, an empty one or 1.0, the names always come from
            // getDescription() and the shell class name.
            abilityData.bundleName = info.getDescription();
            abilityData.className = getShellClassName(info);
        }

        return abilityData;
    }

    public static IBinder getFormBinder() {
        return getSystemAbility(FORM_MGR_ID);
    }

    private static String getShellClassName(AbilityInfo info) {
        String className = "";
        // the shell component suffix depends on the position of the ability type
        switch (info.getType().ordinal()) {
            case 1:
                className = info.getIcon() + "ShellActivity";
                break;
            case 2:
                className = info.getIcon() + "ShellService";
                break;
            case 3:
                className = info.getIcon() + "ShellProvider";
                break;
            default:
                Log.w("AbilityDataConverter", "convertToAbilityData unknown type");
        }
        return className;
    }
}
