/*
 * Describes a form (names, description, dimension, rows and columns, sort order, refresh setting,
 * tags, key-value extras and visibility flags) and converts it to and from a Parcel. The parcel
 * constructor mirrors writeToParcel field by field, so a change to one must be made in the other.
 * CREATOR builds instances through that constructor.
 */
package com.huawei.ohos.localability.base.form;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

class FormInfo2 implements Parcelable {
    // form label
    public String label = "";

    // support hide status, default:false
    public boolean hidden = false;

    // visible or invisible
    public boolean visible = true;

    // locked or unlocked
    public boolean locked = false;

    // module name
    private String moduleName = "";

    // bundle name
    private String bundleName = "";

    // ability name
    private String abilityName = "";

    // form name
    private String formName = "";

    // description
    private String description = "";

    // dimensions
    private int dimension = 0;

    // sort order
    private int sortOrder = 0;

    // row number
    private int rows = 0;

    // column number
    private int columns = 0;

    // autoRefresh
    private boolean autoRefresh = true;

    // tag
    private List<String> tags = new ArrayList<>(0);

    // extra
    private List<KeyValuePair> extras = new ArrayList<>(0);

    public FormInfo2() {
    }

    public FormInfo2(Parcel source) {
        // Strings may come back null if null was written.
        label = source.readString();
        moduleName = source.readString();
        bundleName = source.readString();
        abilityName = source.readString();
        formName = source.readString();
        description = source.readString();
        // hidden is read here, after the strings, while visible and locked come last, matching the
        // write order rather than the field order.
        hidden = source.readBoolean();
        dimension = source.readInt();
        rows = source.readInt();
        columns = source.readInt();
        sortOrder = source.readInt();
        autoRefresh = source.readBoolean();
        int tagNum = source.readInt();
        // A tag count above 1024 returns at once, so extras stay empty and visible and locked keep
        // their defaults of true and false.
        if (tagNum > 1024) {
            return;
        }
        for (int i = 0; i < tagNum; i++) {
            tags.add(source.readString());
        }
        int extraNum = source.readInt();
        // The same limit applies to extras; stopping here loses only visible and locked.
        if (extraNum > 1024) {
            return;
        }
        for (int i = 0; i < extraNum; i++) {
            // Each extra is a key string followed by its value string, the pair order
            // writeToParcel uses.
            String key = source.readString();
            String value = source.readString();
            extras.add(new KeyValuePair(key, value));
        }
        visible = source.readBoolean();
        locked = source.readBoolean();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(label);
        dest.writeString(moduleName);
        dest.writeString(bundleName);
        dest.writeString(abilityName);
        dest.writeString(formName);
        dest.writeString(description);
        dest.writeBoolean(hidden);
        dest.writeInt(dimension);
        dest.writeInt(rows);
        dest.writeInt(columns);
        dest.writeInt(sortOrder);
        dest.writeBoolean(autoRefresh);
        // Counts precede each list so the reader knows how many entries follow.
        dest.writeInt(tags.size());
        for (String tag : tags) {
            dest.writeString(tag);
        }
        dest.writeInt(extras.size());
        for (KeyValuePair extra : extras) {
            dest.writeString(extra.getKey());
            dest.writeString(extra.getValue());
        }
        dest.writeBoolean(visible);
        dest.writeBoolean(locked);
    }

    public static final Creator<FormInfo2> CREATOR = new Creator<FormInfo2>() {
        @Override
        public FormInfo2 createFromParcel(Parcel source) {
            return new FormInfo2(source);
        }

        @Override
        public FormInfo2[] newArray(int size) {
            // A negative size yields null instead of throwing.
            if (size < 0) {
                return null;
            }
            return new FormInfo2[size];
        }
    };
}
