package com.huawei.android.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.SparseArray;

import com.huawei.android.launcher.utils.Logger;

import java.util.ArrayList;

/**
 * Manager Permission request
 */

public class PermissionManager {
    /**
     * Handed out through getDialPermission as a clone, so callers cannot change this shared array.
     */
    private static final String[] DIAL_PERMISSION_LISTS = { "com.huawei.contacts.permission.CHOOSE_SUBSCRIPTION" };

    /**
     * Holder of the lazily created singleton instance
     */
    private static class SingletonHolder {
        /**
         * Built on the first getInstance call. The JVM's class initialization makes that creation
         * happen once across threads.
         */
        private static final PermissionManager INSTANCE = new PermissionManager();
    }

    /**Callback interface for permission
     */
    public interface CallBack {
        /**
         * Callback once permission has been grant
         *
         * @param requestCode the request from  which companent
         */
        void afterRequestPermission(int requestCode);
    }

    /**
     * Guards mPermissionListenerMap. mRequestTypeCodes is not covered by it.
     */
    private static final Object LOCK = new Object();
    /**
     * Fixed at construction and returned by getRequestCodeList without copying. Changes made by
     * callers are seen by every later caller.
     */
    private ArrayList<Integer> mRequestTypeCodes = new ArrayList<>(8);
    private SparseArray<CallBack> mPermissionListenerMap;

    private PermissionManager() {
        mPermissionListenerMap = new SparseArray<>();
        mRequestTypeCodes.clear();
        mRequestTypeCodes.add(13);
        mRequestTypeCodes.add(14);
    }

    public static PermissionManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Request permission by system manager
     *
     * @param activity    the activity to start the intent
     * @param permissions the permissions to be requested
     * @param requestCode the request type code from which member
     */
    public static void requestPermission(Activity activity, String[] permissions, int requestCode) {
        // Asks the system manager app for the permissions. If that activity cannot be started, it
        // falls back to the standard runtime request. That fallback reports results under code
        // 101, not requestCode.
        if (activity == null) {
            return;
        }
        final String requestPermissionAction = "huawei.intent.action.REQUEST_MULTI_PERMISSIONS";
        final String permissionPackageName = "com.huawei.systemmanager";
        final String hwPermissionArray = "KEY_HW_PERMISSION_ARRAY";
        Intent intent = new Intent(requestPermissionAction);
        intent.setPackage(permissionPackageName);
        intent.putExtra(hwPermissionArray, permissions);
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            Logger.err("PermissionManager ", " gotoSystemManagerCheckPermisson  startActivityForResult throw Exception");
            PermissionAdapter.checkPermissions(permissions, activity);
        }
    }

    /**
     * Get call permission.
     *
     * @return grouped permissions
     */
    public static String[] getDialPermission() {
        return DIAL_PERMISSION_LISTS.clone();
    }

    /**
     * Check whether permission has been grant
     *
     * @param context     the activity to call from
     * @param permissions the permissions to be requested
     * @return the grant result
     */
    public static boolean checkPermission(Context context, String[] permissions) {
        // A null array counts as granted, and so does an empty one. A null context counts as not
        // granted. The check stops at the first missing permission.
        if (permissions == null) {
            return true;
        }
        if (context == null) {
            return false;
        }
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                Logger.info("PermissionManager ", "checkPermission,permission = " + permission + " has not granted!");
                return false;
            }
        }
        return true;
    }

    /**
     * Add a listeners
     *
     * @param requestType the request type code from which member
     * @param listener    the listener to be added if request type has not been interested
     */
    public void addListenerIfNeeded(int requestType, CallBack listener) {
        // The first listener per request type wins; later ones are ignored until removeAll. A null
        // listener leaves the type unregistered, because containsKey tests for a non-null value.
        synchronized (LOCK) {
            if (!containsKey(requestType)) {
                mPermissionListenerMap.put(requestType, listener);
                Logger.info("PermissionManager ", "add " + requestType + " to permission Listener success!");
            }
        }
    }

    /**
     * Clear the map
     */
    public void removeAll() {
        synchronized (LOCK) {
            mPermissionListenerMap.clear();
        }
    }

    /**
     * Get Callback request
     *
     * @param requestType the request type
     * @return the registered callback, or null if none
     */
    public CallBack getCallBack(int requestType) {
        synchronized (LOCK) {
            return mPermissionListenerMap.get(requestType);
        }
    }

    /**
     * Check whether listener map contain specific  request type
     *
     * @param requestType the request type to be retrieved
     * @return whether the request type is in the map
     */
    public boolean containsKey(int requestType) {
        synchronized (LOCK) {
            // SparseArray.get returns null for absent keys, so absent and null-valued keys look
            // the same here.
            return (mPermissionListenerMap.get(requestType) != null) ? true : false;
        }
    }

    /**
     * The listener is registered before the request starts, so the result handler can find it.
     * Returns true when a request was started, false when everything is already granted.
     */
    private static boolean requestPermissionIfNeeded(Activity activity, String[] permissions,
            int requestCode, CallBack listener) {
        if (!checkPermission(activity, permissions)) {
            PermissionManager.getInstance().addListenerIfNeeded(requestCode, (listener));
            Logger.info("PermissionManager ", "start check Permission!requestCode = " + requestCode);
            PermissionManager.requestPermission(activity, permissions, requestCode);
            return true;
        }
        return false;
    }

    /**
     * Only a CHOOSE_SUB intent from a shortcut whose item type is 1 is checked. Anything else
     * returns false without checking permissions.
     */
    public static boolean requestDialPermissionIfNeeded(Activity activity, Intent intent,
            ShortcutInfo shortcutInfo, String[] permission, int requestCode, CallBack listener) {
        if (intent != null && "com.android.contacts.action.CHOOSE_SUB".equals(intent.getAction())
                && shortcutInfo != null && shortcutInfo.getItemType() == 1) {
            final String[] dialPermission = permission;
            final int callRequestCode = requestCode;
            return requestPermissionIfNeeded(activity, dialPermission, callRequestCode, listener);
        }
        return false;
    }

    /**
     * Get RequestCodeList
     * @return Request Code List
     */
    public ArrayList<Integer> getRequestCodeList() {
        return mRequestTypeCodes;
    }
}
