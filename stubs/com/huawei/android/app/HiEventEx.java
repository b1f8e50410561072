/*
 * Stand-in for Huawei's com.huawei.android.app.HiEventEx: one event for the vendor's HiView statistics
 * service, an id with named fields.
 */
package com.huawei.android.app;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class HiEventEx {
    private final int mId;
    private final JSONObject mFields;
    private final List<String> mFilePaths = new ArrayList<>();

    public HiEventEx(int id) {
        this(id, new JSONObject());
    }

    HiEventEx(int id, JSONObject fields) {
        mId = id;
        mFields = fields;
    }

    public HiEventEx putString(String key, String value) {
        try {
            mFields.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException("bad key " + key, e);
        }
        return this;
    }

    /** Adds the reporting app's package name and version. */
    public HiEventEx putAppInfo(Context context) {
        if (context == null) {
            return this;
        }
        putString("PNAMEID", context.getPackageName());
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            putString("PVERSIONID", info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            putString("PVERSIONID", "");
        }
        return this;
    }

    public HiEventEx addFilePath(String path) {
        mFilePaths.add(path);
        return this;
    }


    @Override
    public String toString() {
        return mId + " " + mFields + (mFilePaths.isEmpty() ? "" : " files " + mFilePaths);
    }
}
