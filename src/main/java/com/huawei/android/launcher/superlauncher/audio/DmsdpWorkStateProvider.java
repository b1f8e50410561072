/*
 * Answers two cross-process queries through ContentProvider.call, reading state from the
 * AudioDeviceChangeMgr singleton. The standard data methods do nothing: query, getType and insert
 * return null, and delete and update return 0. One query reports whether default car sound is
 * enabled. The other reports 1 while DMSDP audio is active and 0 while it is suspended. An empty
 * or unknown method name gets an empty Bundle back.
 */
package com.huawei.android.launcher.superlauncher.audio;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.android.launcher.utils.Logger;

/**
 * Content provider exposing the DMSDP work state
 */
public class DmsdpWorkStateProvider extends ContentProvider {
    /**
     * Method name a caller passes to call; the boolean answer is stored under the key on the next
     * line.
     */
    private static final String METHOD_CAR_SUPPORTS_DEFAULT_METAPHONE = "querySupportDefaultCarSound";
    private static final String KEY_DMSDP_SUPPORT_DEFAULT_METAPHONE = "isSupportDefaultCarSound";
    /**
     * Method name for the work-state query; its int answer is stored under KEY_DMSDP_WORK_STATE.
     */
    private static final String METHOD_GET_DMSDP_WORK_STATE = "getDmsdpWorkState";
    private static final String KEY_DMSDP_WORK_STATE = "dmsdp_work_state";

    // DMSDP work status, 0 - non - working status, and 1 - working status
    private static final int DMSDP_WORK = 1;
    private static final int DMSDP_NOT_WORK = 0;
    private static final String TAG = "DmsdpWorkStateProvider ";

    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override
    public int delete(Uri uri, String s, String[] strings) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String s, String[] strings) {
        return 0;
    }

    /**
     * The built-in query entry method
     *
     * @param method The request of the query:
     *               METHOD_CAR_SUPPORTS_DEFAULT_METAPHONE checks whether the default car sound is supported,
     *               METHOD_GET_DMSDP_WORK_STATE checks whether DMSDP is in working status
     * @param arg    parameter
     * @param extras The transfer of parameters
     *
     * @return Returns the query result
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Logger.info(TAG, "method: " + method);
        Bundle b = new Bundle();
        // An empty Bundle is returned instead of null, so callers can read keys with their own
        // defaults.
        if (TextUtils.isEmpty(method)) {
            Logger.warn(TAG, "method is invalid.");
            return b;
        }
        if (METHOD_CAR_SUPPORTS_DEFAULT_METAPHONE.equals(method)) {
            // If no manager exists yet, getInstance creates one, and a new manager reports false.
            boolean isSupportDefaultCarSound = AudioDeviceChangeMgr.getInstance().isSupportDefaultCarSound();
            Logger.info(TAG, "isSupportDefaultCarSound: " + isSupportDefaultCarSound);
            b.putBoolean(KEY_DMSDP_SUPPORT_DEFAULT_METAPHONE, isSupportDefaultCarSound);
        } else if (METHOD_GET_DMSDP_WORK_STATE.equals(method)) {
            // This replaces the Bundle created above with one that already holds the state.
            b = getDmsdpWorkState();
        }

        return b;
    }

    private Bundle getDmsdpWorkState() {
        Bundle b = new Bundle();
        // Without default car sound support, the state reads as working (1) whatever the suspend
        // flag holds.
        if (!AudioDeviceChangeMgr.getInstance().isSupportDefaultCarSound()) {
            Logger.info(TAG, "getDmsdpWorkState: not support default car sound.");
            b.putInt(KEY_DMSDP_WORK_STATE, DMSDP_WORK);
            return b;
        }

        // When support is on, a suspended proxy (after disableDmsdp, for example when a phone A2DP
        // device connects) gives 0, and an active one gives 1.
        int workCode = !AudioDeviceChangeMgr.getInstance().isMsdpSuspend() ? DMSDP_WORK : DMSDP_NOT_WORK;
        b.putInt(KEY_DMSDP_WORK_STATE, workCode);
        Logger.info(TAG, "getDmsdpWorkState: " + workCode);
        return b;
    }
}
