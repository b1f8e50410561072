/*
 * Describes one ability (names, label, permissions, version, kind, description, icon, and action,
 * category, mime type, data URI and extras strings) and converts it to and from a Parcel. The
 * parcel constructor reads fields in exactly the order writeToParcel writes them, so the two must
 * change together or every later field is misread. CREATOR builds instances through that
 * constructor.
 */
package com.huawei.ohos.localability.base.form;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

class AbilityInfo implements Parcelable {
    /**
     * Each constant's ordinal is its parcel code (UNKNOWN 0, PAGE 1, SERVICE 2, PROVIDER 3, WEB
     * 4), so reordering the constants changes the parcel format.
     */
    public enum AbilityKind {
        /**
         * unknown
         */
        UNKNOWN,

        /**
         * page ability
         */
        PAGE,

        /**
         * service ability
         */
        SERVICE,

        /**
         * content provider
         */
        PROVIDER,

        /**
         * web
         */
        WEB;

        /**
         * copy values
         *
         * @return ability kind
         */
        public static AbilityKind[] copyValues() {
            return values().clone();
        }
    }

    /**
     * ability name
     */
    private String abilityName = "";

    /**
     * module name
     */
    private String moduleName = "";

    /**
     * label
     */
    private String label = "";

    /**
     * permission
     */
    private String permission;

    /**
     * version code
     */
    private int versionCode = 0;

    /**
     * type
     */
    AbilityKind type = AbilityKind.UNKNOWN;

    /**
     * permissions
     */
    private List<String> permissions = new ArrayList<>(0);

    /**
     * description
     */
    String description = "";

    /**
     * icon
     */
    String icon = "";

    /**
     * bundle name
     */
    String bundleName = "";

    /**
     * action
     */
    private String action;

    /**
     * category
     */
    private String category;

    /**
     * mime type
     */
    private String mimeType;

    /**
     * data uri
     */
    private String dataUri;

    /**
     * parameter
     */
    private String extras;

    /**
     * default public consturctor
     */
    public AbilityInfo() {
    }

    /**
     * constructor reading from a parcel
     *
     * @param source parcel object
     */
    public AbilityInfo(Parcel source) {
        // readString can return null when null was written, so these fields may end up null
        // despite their empty-string defaults.
        abilityName = source.readString();
        moduleName = source.readString();
        label = source.readString();
        permission = source.readString();
        versionCode = source.readInt();
        // An out-of-range code such as -1 or 7 leaves type at UNKNOWN instead of throwing, while 3
        // maps to PROVIDER.
        int typeInt = source.readInt();
        if (typeInt >= 0 && typeInt < AbilityKind.copyValues().length) {
            type = AbilityKind.copyValues()[typeInt];
        }
        int permularNum = source.readInt();
        // A count above 1024 returns at once, leaving permissions empty and description through
        // extras at their defaults; a negative count skips the loop and reading continues.
        if (permularNum > 1024) {
            return;
        }
        for (int i = 0; i < permularNum; i++) {
            permissions.add(source.readString());
        }
        description = source.readString();
        icon = source.readString();
        bundleName = source.readString();
        action = source.readString();
        category = source.readString();
        mimeType = source.readString();
        dataUri = source.readString();
        extras = source.readString();
    }

    /**
     * get description
     *
     * @return description
     */
    String getDescription() {
        return description;
    }

    /**
     * get icon
     *
     * @return icon
     */
    String getIcon() {
        return icon;
    }

    /**
     * get ability name
     *
     * @return ability name.
     */
    public String getAbilityName() {
        return abilityName;
    }

    /**
     * The type of the ability
     *
     * @return The type of this ability
     */
    public AbilityKind getType() {
        return type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(abilityName);
        dest.writeString(moduleName);
        dest.writeString(label);
        dest.writeString(permission);
        dest.writeInt(versionCode);
        // Written as the ordinal, the same code the constructor bounds-checks when reading it
        // back.
        dest.writeInt(type.ordinal());
        // The list size precedes its entries so the reader knows how many strings to consume.
        dest.writeInt(permissions.size());
        for (String permission : permissions) {
            dest.writeString(permission);
        }
        dest.writeString(description);
        dest.writeString(icon);
        dest.writeString(bundleName);
        dest.writeString(action);
        dest.writeString(category);
        dest.writeString(mimeType);
        dest.writeString(dataUri);
        dest.writeString(extras);
    }

    public static final Creator<AbilityInfo> CREATOR = new Creator<AbilityInfo>() {
        @Override
        public AbilityInfo createFromParcel(Parcel source) {
            return new AbilityInfo(source);
        }

        @Override
        public AbilityInfo[] newArray(int size) {
            // A negative size yields null instead of throwing from array creation.
            if (size < 0) {
                return null;
            }
            return new AbilityInfo[size];
        }
    };
}
