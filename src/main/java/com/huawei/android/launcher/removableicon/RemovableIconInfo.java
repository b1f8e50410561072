/*
 * Holds the record for one removable icon: its package name, a paired online and local package
 * name, a bit-flag set, a numeric state and a favorite id. The two package setters and setFlags
 * report whether anything changed, and addFlags and clearFlags both go through setFlags' masking.
 * isLocalApp and isOnlineApp compare the package with its paired name, and isRemoved reads the
 * state differently depending on isLocalApp. Equality and hashing use only the package name, and
 * toBundle copies the fields under fixed keys.
 */
package com.huawei.android.launcher.removableicon;

import android.os.Bundle;
import android.text.TextUtils;

public class RemovableIconInfo {
    private int flag;
    /**
     * Stays -1 until setFavoriteId is called; toString prints it as id=.
     */
    private long mFavoriteId = -1;
    private String localPackage;
    private String onlinePackage;
    private String packageName;
    /**
     * Starts at 0; getStateString prints 1 as "visible", 2 as "removed" and any other value as a
     * number.
     */
    private int state;

    public RemovableIconInfo(String packageName) {
        this.packageName = packageName;
    }

    public boolean setOnlinePackage(String onlinePackage) {
        // TextUtils.equals treats two nulls as equal, so setting null over null returns false
        // without writing.
        if (TextUtils.equals(onlinePackage, this.onlinePackage)) {
            return false;
        }
        this.onlinePackage = onlinePackage;
        return true;
    }

    public boolean setLocalPackage(String localPackage) {
        if (TextUtils.equals(localPackage, this.localPackage)) {
            return false;
        }
        this.localPackage = localPackage;
        return true;
    }

    public RemovableIconInfo addFlags(int flags) {
        // Using flags as its own mask sets those bits only, e.g. flag 0b100 with addFlags(0b001)
        // gives 0b101.
        this.setFlags(flags, flags);
        return this;
    }

    public RemovableIconInfo clearFlags(int flags) {
        // A zero value under the mask clears those bits, e.g. flag 0b101 with clearFlags(0b001)
        // gives 0b100.
        this.setFlags(0, flags);
        return this;
    }

    public boolean isRemoved() {
        // For a local app every state except exactly 1 counts as removed, including the default 0;
        // otherwise only state 2 does.
        if (this.isLocalApp()) {
            return this.state != 1;
        }
        return this.state == 2;
    }

    public boolean isOnlineApp() {
        // An empty package or local name gives false, so this holds only when a local package is
        // set and differs from this record's own name.
        if (TextUtils.isEmpty(this.packageName) || TextUtils.isEmpty(this.localPackage)) {
            return false;
        }
        return !TextUtils.equals(this.packageName, this.localPackage);
    }

    public boolean isLocalApp() {
        // True only when an online package is set and differs from this record's own name; empty
        // values give false.
        if (TextUtils.isEmpty(this.packageName) || TextUtils.isEmpty(this.onlinePackage)) {
            return false;
        }
        return !TextUtils.equals(this.packageName, this.onlinePackage);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("{");
        builder.append(this.packageName);
        builder.append(" st=");
        builder.append(this.getStateString());
        builder.append(" fl=");
        builder.append(this.flag);
        // Paired names are printed only when non-empty, keeping short records compact.
        if (!TextUtils.isEmpty(this.onlinePackage)) {
            builder.append(" on=");
            builder.append(this.onlinePackage);
        }
        if (!TextUtils.isEmpty(this.localPackage)) {
            builder.append(" lo=");
            builder.append(this.localPackage);
        }
        return builder.append(" id=").append(this.mFavoriteId).append('}').toString();
    }

    public String toSimpleString() {
        // A visible record with package p and flag 1 gives "p#visible#1".
        return this.packageName + "#" + this.getStateString() + "#" + this.flag;
    }

    private String getStateString() {
        int currentState = this.state;
        if (currentState != 1) {
            if (currentState != 2) {
                return String.valueOf(this.state);
            }
            return "removed";
        }
        return "visible";
    }

    @Override
    public int hashCode() {
        String name = this.packageName;
        // A null name hashes to 0, which stays consistent with equals because TextUtils.equals
        // treats two null names as equal.
        if (name == null) {
            return 0;
        }
        return name.hashCode();
    }

    @Override
    public boolean equals(Object object) {
        // Only packageName is compared, so records that differ in state, flags or paired names are
        // still equal.
        return object instanceof RemovableIconInfo && TextUtils.equals(((RemovableIconInfo) object).packageName, this.packageName);
    }

    public Bundle toBundle() {
        return RemovableIconInfo.toBundle(this);
    }

    public static Bundle toBundle(RemovableIconInfo info) {
        // Dereferences info through its getters, so it must not be null; null package names are
        // stored as null strings.
        Bundle bundle = new Bundle();
        bundle.putString("package", info.getPackage());
        bundle.putString("online", info.getOnlinePackage());
        bundle.putString("local", info.getLocalPackage());
        bundle.putInt("flag", info.getFlags());
        bundle.putInt("state", info.getState());
        return bundle;
    }

    public long getFavoriteId() {
        return this.mFavoriteId;
    }

    public int getFlags() {
        return this.flag;
    }

    public String getLocalPackage() {
        return this.localPackage;
    }

    public String getOnlinePackage() {
        return this.onlinePackage;
    }

    public String getPackage() {
        return this.packageName;
    }

    public int getState() {
        return this.state;
    }

    /**
     * Bit 0 set means removable (the configuration's removable="1").
     */
    public boolean isRemovable() {
        return (this.flag & 1) != 0;
    }

    public void setFavoriteId(long id) {
        this.mFavoriteId = id;
    }

    // Replaces the bits selected by mask with those of flags; returns whether the value changed.
    public boolean setFlags(int flags, int mask) {
        int oldFlag = this.flag;
        // Bits inside mask come from flags, and the rest keep their old value: old 0b0110, flags
        // 0b0001, mask 0b0011 gives 0b0001 | 0b0100 = 0b0101, so this returns true.
        this.flag = (flags & mask) | ((~mask) & oldFlag);

        return oldFlag != this.flag;
    }

    public void setState(int state) {
        this.state = state;
    }
}
