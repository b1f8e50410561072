/*
 * Stand-in for com.huawei.ohos.localability.base.form.FormBundle (HarmonyOS form client library):
 * the extras of a form request as a parcelable map. Each entry is a key and a value written with
 * Parcel.writeValue. In the layout with extras, the entries are preceded by their length in bytes,
 * so a reader can skip them.
 */
package com.huawei.ohos.localability.base.form;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedHashMap;
import java.util.Map;

public class FormBundle implements Parcelable {
    public static final Parcelable.Creator<FormBundle> CREATOR = new BundleCreator(false);

    public static final Parcelable.Creator<FormBundle> CREATOR_WITH_EXTRAS = new BundleCreator(true);

    private static final int MAX_ENTRIES = 1024;

    private final Map<String, Object> map = new LinkedHashMap<>();

    private final boolean withExtras;

    /**
     * @param values the first entries, or null for none
     * @param withExtras whether the layout with the length prefix is written
     */
    public FormBundle(Map<String, Object> values, boolean withExtras) {
        if (values != null) {
            map.putAll(values);
        }
        this.withExtras = withExtras;
    }

    public void put(String key, Object value) {
        map.put(key, value);
    }

    public Map<String, Object> getMap() {
        return map;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        int lengthPosition = dest.dataPosition();
        if (withExtras) {
            dest.writeInt(0);
        }
        int start = dest.dataPosition();
        dest.writeInt(map.size());
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeValue(entry.getValue());
        }
        if (withExtras) {
            int end = dest.dataPosition();
            dest.setDataPosition(lengthPosition);
            dest.writeInt(end - start);
            dest.setDataPosition(end);
        }
    }

    private static final class BundleCreator implements Parcelable.Creator<FormBundle> {
        private final boolean withExtras;

        BundleCreator(boolean withExtras) {
            this.withExtras = withExtras;
        }

        /**
         * A negative or too large entry count gives an empty bundle.
         */
        @Override
        public FormBundle createFromParcel(Parcel source) {
            if (withExtras) {
                source.readInt();
            }
            FormBundle bundle = new FormBundle(null, withExtras);
            int size = source.readInt();
            if (size < 0 || size > MAX_ENTRIES) {
                return bundle;
            }
            for (int i = 0; i < size; i++) {
                String key = source.readString();
                bundle.put(key, source.readValue(FormBundle.class.getClassLoader()));
            }
            return bundle;
        }

        @Override
        public FormBundle[] newArray(int size) {
            return size < 0 ? null : new FormBundle[size];
        }
    }
}
