package com.huawei.android.launcher.common.manager.distribute.dm;

import android.content.Context;
import android.os.Bundle;

import com.huawei.android.launcher.utils.AnonymizeUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.hwdevicemanager.DeviceManager;
import com.huawei.hwdevicemanager.IDeviceStateCallback;
import com.huawei.hwdevicemanager.IInitCallback;
import com.huawei.systemserver.dmaccessservice.common.AuthForm;
import com.huawei.systemserver.dmaccessservice.common.DeviceBasicInfo;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * This class is offered to provide DeviceManager Api.
 *
 */
public class DeviceManagerApi extends OwnerUserOnlyApi {
    /**
     * to indicate a security exception during the call
     */
    public static final int RESULT_CODE_SECURITY_EXCEPTION = 1000001;
    /**
     * to indicate an unknown exception during the call
     */
    public static final int RESULT_CODE_UNKNOWN_EXCEPTION = 1000002;
    /**
     * to indicate the call is not accessible
     */
    public static final int RESULT_CODE_NOT_ACCESSIBLE = 1000003;

    /**
     * This tag is used to mark the call source.
     */
    protected static final String TAG = "DeviceManagerApi";

    /**
     * the class using to provide DeviceManager function
     */
    protected DeviceManager mDeviceManager;

    /**
     * The constructor of DeviceManagerApi.
     *
     * @param cxt indicates application cxt.
     */
    public DeviceManagerApi(Context cxt) {
        // Whether this wrapper works is settled here and again on every call. When
        // checkAccessible() fails, the manager stays null, and every public method then returns
        // its not-accessible fallback without reaching the service.
        if (checkAccessible()) {
            mDeviceManager = DeviceManager.getInstance(cxt.getApplicationContext());
            Logger.info(TAG, "constructor: " + mDeviceManager);
        } else {
            mDeviceManager = null;
            Logger.info(TAG, "constructor not accessible");
        }
    }

    /**
     * Initialize DeviceManager.
     *
     * @param packageName caller package name.
     * @param callback is the method that specify the way to return the final result.
     * @return result code, which can be judged by the toResultString() method.
     */
    public int initDeviceManager(String packageName, IInitCallback callback) {
        Logger.info(TAG, "initDeviceManager: " + mDeviceManager);
        // Both conditions are checked on every call, not only in the constructor. A null manager
        // always gives RESULT_CODE_NOT_ACCESSIBLE, never an exception.
        if (checkAccessible() && mDeviceManager != null) {
            return initDeviceManagerInner(packageName, callback);
        } else {
            Logger.info(TAG, "initDeviceManager, not accessible: " + mDeviceManager);
            return RESULT_CODE_NOT_ACCESSIBLE;
        }
    }

    /**
     * Initialize DeviceManager.
     *
     * @param packageName caller package name.
     * @param callback is the method that specify the way to return the final result.
     * @return result code, which can be judged by the toResultString() method.
     */
    protected int initDeviceManagerInner(String packageName, IInitCallback callback) {
        // This is called only after the accessibility and null checks, so an override may assume
        // mDeviceManager is non-null. Exceptions never escape: SecurityException becomes
        // RESULT_CODE_SECURITY_EXCEPTION and any other Exception becomes
        // RESULT_CODE_UNKNOWN_EXCEPTION.
        int initResult;
        try {
            // The service's own code is passed back unchanged. Callers must keep the wrapper codes
            // (1000001 to 1000003) apart from service codes.
            initResult = mDeviceManager.initDeviceManager(packageName, callback);
            Logger.info(TAG, "initDeviceManager: function call result:" + initResult);
        } catch (SecurityException e) {
            Logger.err(TAG, "initDeviceManager: security exception");
            initResult = RESULT_CODE_SECURITY_EXCEPTION;
        } catch (Exception e) {
            Logger.err(TAG, "initDeviceManager: failed");
            initResult = RESULT_CODE_UNKNOWN_EXCEPTION;
        }
        return initResult;
    }

    /**
     * Uninitialized deviceManager.
     *
     * @param packageName caller package name
     * @param callback is the method that specify the way to return the final result.
     * @return result code, which can be judged by the toResultString() method.
     */
    public int unInitDeviceManager(String packageName, IInitCallback callback) {
        Logger.info(TAG, "unInitDeviceManager: " + mDeviceManager);
        if (checkAccessible() && mDeviceManager != null) {
            return unInitDeviceManagerInner(packageName, callback);
        } else {
            Logger.info(TAG, "unInitDeviceManager, not accessible: " + mDeviceManager);
            return RESULT_CODE_NOT_ACCESSIBLE;
        }
    }

    /**
     * Uninitialized deviceManager.
     *
     * @param packageName caller package name
     * @param callback is the method that specify the way to return the final result.
     * @return result code, which can be judged by the toResultString() method.
     */
    protected int unInitDeviceManagerInner(String packageName, IInitCallback callback) {
        // Same contract as initDeviceManagerInner: it is reached only with a non-null manager, and
        // it turns exceptions into the wrapper result codes.
        int unInitResult;
        try {
            unInitResult = mDeviceManager.unInitDeviceManager(packageName, callback);
        } catch (SecurityException e) {
            Logger.err(TAG, "registerDeviceStateCallback: security exception");
            unInitResult = RESULT_CODE_SECURITY_EXCEPTION;
        } catch (Exception e) {
            Logger.err(TAG, "unInitDeviceManager: failed");
            unInitResult = RESULT_CODE_UNKNOWN_EXCEPTION;
        }
        return unInitResult;
    }

    /**
     * Register for a device listener.
     *
     * @param packageName the package name of the caller.
     * @param extras is an optional parameter reserved for interface expansion.
     * Whose value may be null.
     * @param deviceStateCallback is the deviceStateCallback instance.
     * @return result code, which can be judged by the toResultString() method.
     */
    public int registerDeviceStateCallback(String packageName, final Bundle extras, IDeviceStateCallback deviceStateCallback) {
        // Same pattern as init: not accessible gives RESULT_CODE_NOT_ACCESSIBLE, and a thrown
        // exception gives one of the two exception codes.
        if (checkAccessible() && mDeviceManager != null) {
            int registerResult;
            try {
                registerResult = mDeviceManager.registerDeviceStateCallback(packageName, extras, deviceStateCallback);
            } catch (SecurityException e) {
                Logger.err(TAG, "registerDeviceStateCallback: security exception");
                registerResult = RESULT_CODE_SECURITY_EXCEPTION;
            } catch (Exception e) {
                Logger.err(TAG, "registerDeviceStateCallback: failed");
                registerResult = RESULT_CODE_UNKNOWN_EXCEPTION;
            }
            return registerResult;
        } else {
            return RESULT_CODE_NOT_ACCESSIBLE;
        }
    }

    /**
     * Logout of the device list change registration.
     *
     * @param packageName is the package name to which deviceManager belongs.
     * @param deviceStateCallback the callback registered before.
     * @return result code, which can be judged by the toResultString() method.
     */
    public int unregisterDeviceStateCallback(String packageName, IDeviceStateCallback deviceStateCallback) {
        // Mirrors registerDeviceStateCallback. The callback passed in should be the same instance
        // that was registered.
        if (checkAccessible() && mDeviceManager != null) {
            int unregisterResult;
            try {
                unregisterResult = mDeviceManager.unregisterDeviceStateCallback(packageName, deviceStateCallback);
            } catch (SecurityException e) {
                Logger.err(TAG, "unregisterDeviceStateCallback: security exception");
                unregisterResult = RESULT_CODE_SECURITY_EXCEPTION;
            } catch (Exception e) {
                Logger.err(TAG, "unregisterDeviceStateCallback: failed");
                unregisterResult = RESULT_CODE_UNKNOWN_EXCEPTION;
            }
            return unregisterResult;
        } else {
            return RESULT_CODE_NOT_ACCESSIBLE;
        }
    }

    /**
     * Obtain local device information.
     *
     * @return the local device information, or empty if it can't be obtained.
     */
    public Optional<DeviceBasicInfo> getLocalDeviceInfo() {
        if (checkAccessible() && mDeviceManager != null) {
            // If the service call throws, this stays null and the method returns Optional.empty().
            // A throw while building the log line below still returns the value already fetched.
            DeviceBasicInfo localDeviceInfo = null;
            try {
                localDeviceInfo = mDeviceManager.getLocalDeviceInfo();
                if (localDeviceInfo != null) {
                    // Id and name are anonymized before logging. Type, state and category are
                    // logged as they are.
                    Logger.info(TAG, "getLocalDeviceInfo: " + "deviceId:"
                            + AnonymizeUtils.anonymize(localDeviceInfo.getDeviceId()) + ", deviceName:"
                            + AnonymizeUtils.anonymize(localDeviceInfo.getDeviceName()) + ", deviceType:"
                            + localDeviceInfo.getDeviceType() + ", deviceState:" + localDeviceInfo.getDeviceState()
                            + ", deviceCategory:" + localDeviceInfo.getDeviceCategory());
                }
            } catch (SecurityException e) {
                Logger.err(TAG, "unregisterDeviceStateCallback: security exception");
            } catch (Exception e) {
                Logger.err(TAG, "unregisterDeviceStateCallback: failed");
            }
            return Optional.ofNullable(localDeviceInfo);
        } else {
            return Optional.empty();
        }
    }

    /**
     * Check if devices belonging to the same family group.
     *
     * @param uniqueDeviceId uniqueDeviceId
     * @return true if the two devices belongs to the same family group,
     * 				return false otherwise.
     */
    public boolean isSameFamilyGroup(final String uniqueDeviceId) {
        Logger.info(TAG, "isSameFamilyGroup, uniqueDeviceId: " + AnonymizeUtils.anonymize(uniqueDeviceId));
        if (checkAccessible() && mDeviceManager != null) {
            try {
                // A null list, a list without AuthForm.ACROSS_ACCOUNT, or any exception all give
                // false. True needs only one matching entry, and the rest are not examined.
                List<AuthForm> authFormList = mDeviceManager.queryAuthForm(uniqueDeviceId);
                Logger.info(TAG, "isSameFamilyGroup, authFormList: " + authFormList);
                if (authFormList == null) {
                    return false;
                }
                for (AuthForm authForm : authFormList) {
                    if (authForm == AuthForm.ACROSS_ACCOUNT) {
                        return true;
                    }
                }
            } catch (SecurityException e) {
                Logger.err(TAG, "isSameFamilyGroup: security exception");
            } catch (Exception e) {
                Logger.err(TAG, "isSameFamilyGroup: failed");
            }
        } else {
            Logger.info(TAG, "isSameFamilyGroup, not accessible: " + mDeviceManager);
        }
        return false;
    }

    /**
     * Get DeviceInfo of all the trusted devices.
     *
     * @param packageName packageName of caller.
     * @param extras is an optional parameter reserved for interface expansion.
     * 				Whose value may be null.
     * @return The list of all devices information, if failed, the return is empty
     * list Collections.emptyList.
     */
    public List<DeviceBasicInfo> getTrustedDeviceList(final String packageName, final Bundle extras) {
        if (checkAccessible() && mDeviceManager != null) {
            try {
                // The service's list is returned as given. Only an exception or no access turns
                // into Collections.emptyList(), which cannot be modified.
                return mDeviceManager.getTrustedDeviceList(packageName, extras);
            } catch (SecurityException e) {
                Logger.err(TAG, "getTrustedDeviceList: security exception");
            } catch (Exception e) {
                Logger.err(TAG, "getTrustedDeviceList: failed");
            }
            return Collections.emptyList();
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Release resources.
     */
    public void release() {
        Logger.info(TAG, "release, mDeviceManager: " + mDeviceManager);
        // When not accessible this does nothing. Exceptions are logged and swallowed. The field is
        // not cleared, so later calls still reach the same manager.
        if (checkAccessible() && mDeviceManager != null) {
            try {
                mDeviceManager.release();
            } catch (IllegalArgumentException e) {
                Logger.err("release: illegal argument");
            } catch (Exception e) {
                Logger.err(TAG, "release: failed");
            }
        }
    }

    /**
     * Transfer the int result code to String result code.
     *
     * @param resultCode result code.
     * @return String result code.
     */
    public static String toResultString(int resultCode) {
        String result;
        // Only the three wrapper codes get text. Any other value, including service codes, is
        // shown as its number; for example, 0 gives "0".
        switch (resultCode) {
            case RESULT_CODE_SECURITY_EXCEPTION:
                result = "security exception";
                break;
            case RESULT_CODE_UNKNOWN_EXCEPTION:
                result = "unknown error";
                break;
            case RESULT_CODE_NOT_ACCESSIBLE:
                result = "not accessible";
                break;
            default:
                result = String.valueOf(resultCode);
        }
        return result;
    }
}
