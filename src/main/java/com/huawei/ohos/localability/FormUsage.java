/*
 * Records a form's bundle, module and ability names, id, form name and dimension as a parcelable
 * value, taken either from a Form or from a Parcel. The Parcel constructor and writeToParcel share
 * one field order: bundleName, moduleName, abilityName, formId, formName, dimension. Null inputs
 * are tolerated at every entry point, giving an empty record or writing nothing, so callers never
 * get an exception from a null here.
 */
package com.huawei.ohos.localability;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

/**
 * Marked with the androidx Keep annotation so code shrinking does not remove or rename the class.
 */
@Keep
public class FormUsage implements Parcelable {
    /**
     * A null parcel yields an empty record; newArray returns null only for negative sizes and sets
     * no upper limit.
     */
    public static final Parcelable.Creator<FormUsage> CREATOR = new Parcelable.Creator<FormUsage>() {
        @Override
        public FormUsage createFromParcel(Parcel parcel) {
            if (parcel == null) {
                return new FormUsage();
            }
            return new FormUsage(parcel);
        }

        @Override
        public FormUsage[] newArray(int size) {
            if (size < 0) {
                return null;
            }
            return new FormUsage[size];
        }
    };
    private String abilityName;
    private String bundleName;
    private int dimension;
    private long formId;
    private String formName;
    private String moduleName;

    public FormUsage() {
    }

    /**
     * Reads must follow writeToParcel's order, since moving one field shifts every later value.
     */
    public FormUsage(Parcel parcel) {
        if (parcel != null) {
            this.bundleName = parcel.readString();
            this.moduleName = parcel.readString();
            this.abilityName = parcel.readString();
            this.formId = parcel.readLong();
            this.formName = parcel.readString();
            this.dimension = parcel.readInt();
        }
    }

    /**
     * The values are taken once at construction, so later changes to the form's id or dimension do
     * not reach this record; a null form leaves every field at its default.
     */
    public FormUsage(Form form) {
        if (form != null) {
            this.bundleName = form.getBundleName();
            this.moduleName = form.getModuleName();
            this.abilityName = form.getAbilityName();
            this.formId = form.getId();
            this.formName = form.getFormName();
            this.dimension = form.getDimension();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAbilityName() {
        return this.abilityName;
    }

    public String getBundleName() {
        return this.bundleName;
    }

    public int getDimension() {
        return this.dimension;
    }

    public long getFormId() {
        return this.formId;
    }

    public String getFormName() {
        return this.formName;
    }

    public String getModuleName() {
        return this.moduleName;
    }

    @Override
    public String toString() {
        return "FormUsage{bundleName='" + this.bundleName + "'" + ", moduleName='" + this.moduleName + "'" + ", abilityName='" + this.abilityName + "'" + ", formId=" + this.formId + ", formName='" + this.formName + "'" + ", dimension=" + this.dimension + "}";
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // A null Parcel writes nothing and does not throw.
        if (out != null) {
            out.writeString(this.bundleName);
            out.writeString(this.moduleName);
            out.writeString(this.abilityName);
            out.writeLong(this.formId);
            out.writeString(this.formName);
            out.writeInt(this.dimension);
        }
    }
}
