package com.huawei.android.launcher.utils;

import android.content.ComponentName;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.compat.UserHandleCompat;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Identifies an app of a user: the key badges and notifications are grouped by. Two keys are equal
 * when package and user are; the class name only narrows which activity of the package a badge
 * belongs to.
 */
public class PackageUserKey {
    private String mPackageName;
    private String mClassName;
    private UserHandleCompat mUser;
    private int mHashCode;

    public PackageUserKey(String packageName, String className, UserHandleCompat user) {
        update(packageName, className, user);
    }

    private void update(String packageName, String className, UserHandleCompat user) {
        mPackageName = packageName;
        mClassName = className;
        mUser = user;
        mHashCode = Objects.hash(packageName, user);
    }

    /**
     * The key of an item's target app, or null when the item has no target component.
     */
    public static PackageUserKey fromItemInfo(ItemInfo info) {
        PackageUserKey key = new PackageUserKey(null, null, null);
        return key.updateFromItemInfo(info) ? key : null;
    }

    public static PackageUserKey fromNotification(StatusBarNotification sbn) {
        return new PackageUserKey(sbn.getPackageName(), null, UserHandleCompat.fromUser(sbn.getUser()));
    }

    /**
     * Refills this key from the item, so one key can be reused for many lookups.
     *
     * @return false when the item has no target component; the key is then unchanged
     */
    public boolean updateFromItemInfo(ItemInfo info) {
        ComponentName component = info == null ? null : info.getTargetComponent();
        if (component == null) {
            return false;
        }
        update(component.getPackageName(), component.getClassName(), info.getUser());
        return true;
    }

    public boolean isValidPackageUser() {
        return !TextUtils.isEmpty(mPackageName) && mUser != null;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getClassName() {
        return mClassName;
    }

    /**
     * The packages this key's class name applies to.
     */
    public List<String> getListPackage() {
        return mPackageName == null ? Collections.emptyList() : Collections.singletonList(mPackageName);
    }

    @Override
    public int hashCode() {
        return mHashCode;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof PackageUserKey)) {
            return false;
        }
        PackageUserKey other = (PackageUserKey) obj;
        return Objects.equals(mPackageName, other.mPackageName) && Objects.equals(mUser, other.mUser);
    }

    @Override
    public String toString() {
        return mPackageName + "#" + mUser;
    }
}
