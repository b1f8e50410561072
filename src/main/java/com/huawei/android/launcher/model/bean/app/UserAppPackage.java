/*
 * Plain holder for one application package as seen by one user: its package name, user handle, a
 * clone flag and an optional list of integer positions. Nothing is validated, so any field may be
 * null. No equals or hashCode is defined, so two instances with the same values are still distinct
 * keys in maps and sets.
 */
package com.huawei.android.launcher.model.bean.app;

import com.huawei.android.launcher.compat.UserHandleCompat;

import java.util.List;
import java.util.Locale;

/**
 * Ensure a unique application
 *
 */
public class UserAppPackage {
    private String mPackageName;
    private UserHandleCompat mUser;
    private boolean mIsCloneApp;
    /**
     * Stays null until setPkgPositionList is called, and the list passed in is stored by
     * reference.
     */
    private List<Integer> mPkgPositionList;

    public UserAppPackage(String packageName, UserHandleCompat user) {
        // Defaults the clone flag to false.
        this(packageName, user, false);
    }

    public UserAppPackage(String packageName, UserHandleCompat user, boolean isClone) {
        this.mPackageName = packageName;
        this.mUser = user;
        this.mIsCloneApp = isClone;
    }

    public void setPackageName(String packageName) {
        this.mPackageName = packageName;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public void setUser(UserHandleCompat user) {
        this.mUser = user;
    }

    public UserHandleCompat getUser() {
        return mUser;
    }

    public void setIsCloneApp(boolean isCloneApp) {
        this.mIsCloneApp = isCloneApp;
    }

    public boolean isCloneApp() {
        return mIsCloneApp;
    }

    public void setPkgPositionList(List<Integer> pkgPositionList) {
        this.mPkgPositionList = pkgPositionList;
    }

    public List<Integer> getPkgPositionList() {
        return mPkgPositionList;
    }

    @Override
    public String toString() {
        // The position list is left out of the string form.
        return String.format(Locale.ROOT, "Package:%s,User:%s,IsClone:%s",
            mPackageName, mUser, mIsCloneApp);
    }
}
