/*
 * Holds one form instance's identity, content and display state and carries it across Parcels in
 * two layouts. PARCEL_CREATOR reads through the Form(Parcel) constructor, which mirrors
 * writeToParcel and then reads a tagged payload. PARCEL_CREATOR_OH builds an empty form and fills
 * it through readToParcel's shorter layout. Package-private setters let same-package code attach
 * the view, provider, index and preview state after construction. Equality and hashing use only
 * formId, so two forms with the same id compare equal whatever else differs.
 */
package com.huawei.ohos.localability;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.huawei.ohos.localability.FormInfo.FormType;
import com.huawei.ohos.localability.base.form.StringBuilders;

import java.util.Objects;

public class Form implements Parcelable {
    /**
     * Reads the layout produced by writeToParcel; newArray accepts sizes 0 to 256 and otherwise
     * logs and returns null, for example for 300 or -1.
     */
    public static final Parcelable.Creator<Form> PARCEL_CREATOR = new Parcelable.Creator() {
        @Override
        public Object createFromParcel(Parcel parcel) {
            return new Form(parcel);
        }

        @Override
        public Object[] newArray(int size) {
            if (size < 0 || size > 256) {
                Log.e("Form", "size: " + size + " is minus or over limit 256");
                return null;
            }
            return new Form[size];
        }
    };
    /**
     * Reads a different order: formId, formName, bundleName, abilityName, moduleName, tempForm,
     * then InstantProvider data through CREATOR_OH.
     */
    public static final Parcelable.Creator<Form> PARCEL_CREATOR_OH = new Parcelable.Creator() {
        @Override
        public Object createFromParcel(Parcel parcel) {
            Form form = new Form();
            form.readToParcel(parcel);
            return form;
        }

        @Override
        public Object[] newArray(int size) {
            if (size < 0 || size > 256) {
                Log.e("Form", "size: " + size + " is minus or over limit 256");
                return null;
            }
            return new Form[size];
        }
    };
    private String abilityName;
    private FormAnimation animation;
    private String bundleName;
    private int dimension;
    private int errorCode;
    private long formId;
    private long formIndex;
    private String formName;
    private FormType formType;
    private InstantProvider instantProvider;
    private String moduleName;
    private String originalBundleName;
    /**
     * Stays -1 unless a parcel or copied form supplies another value.
     */
    int previewId;
    private boolean previewing;
    private String relatedBundleName;
    RemoteViews remoteViews;
    private boolean tempForm;
    private View view;
    private boolean versionUpgrade;
    private boolean visible;

    /**
     * Every constructor sets these same defaults first, so a null parcel or null source form still
     * yields a JAVA form with previewId -1 and formIndex 0.
     */
    private Form() {
        this.formType = FormType.JAVA;
        this.previewId = -1;
        this.previewing = false;
        this.formIndex = 0;
    }

    Form(long formId) {
        this.formType = FormType.JAVA;
        this.previewId = -1;
        this.previewing = false;
        this.formIndex = 0;
        this.formId = formId;
    }

    /**
     * Parcel reads are positional, so this order must match writeToParcel exactly; moving one
     * write shifts every value read after it.
     */
    public Form(Parcel parcel) {
        this.formType = FormType.JAVA;
        this.previewId = -1;
        this.previewing = false;
        this.formIndex = 0;
        if (parcel == null) {
            return;
        }
        this.formId = parcel.readLong();
        this.bundleName = parcel.readString();
        this.originalBundleName = parcel.readString();
        this.abilityName = parcel.readString();
        this.formName = parcel.readString();
        // Either branch leaves previewId equal to the value read, because -1 is also the default.
        int parcelPreviewId = parcel.readInt();
        if (parcelPreviewId != -1) {
            this.previewId = parcelPreviewId;
        }
        this.tempForm = parcel.readBoolean();
        // Missing keys give formIndex 0, dimension 1, errorCode 0, versionUpgrade false and null
        // strings. writeToParcel puts no FORM_INDEX or VERSION_UPGRADE, so a form written there
        // reads back with those defaults.
        Bundle extras = parcel.readBundle(Form.class.getClassLoader());
        if (extras != null) {
            this.relatedBundleName = extras.getString("RELATED_BUNDLE_NAME");
            this.formIndex = extras.getLong("FORM_INDEX", 0);
            this.dimension = extras.getInt("DIMENSION", 1);
            this.moduleName = extras.getString("MODULE_NAME");
            this.errorCode = extras.getInt("callbackErrorCode");
            this.versionUpgrade = extras.getBoolean("VERSION_UPGRADE", false);
        }
        // Tag 1 is followed by a Bundle holding RemoteViews under REMOTE_VIEW, which is kept only
        // when it really is a RemoteViews. Tag 2 is followed by a string and then InstantProvider
        // data. Any other tag, such as the 0 that writeToParcel writes when there are no remote
        // views, reads nothing more.
        int payloadTag = parcel.readInt();
        if (payloadTag == 1) {
            Bundle remoteViewBundle = parcel.readBundle();
            if (remoteViewBundle != null) {
                Object remoteView = remoteViewBundle.get("REMOTE_VIEW");
                if (remoteView instanceof RemoteViews) {
                    this.remoteViews = (RemoteViews) remoteView;
                }
            }
        } else if (payloadTag == 2) {
            // The string is read only to move the parcel position to the provider data and is then
            // dropped.
            parcel.readString();
            this.instantProvider = InstantProvider.CREATOR.createFromParcel(parcel);
        }
    }

    /**
     * Only the fields assigned below carry over; formType, view, visible, previewing and
     * versionUpgrade keep the defaults set above. remoteViews is the same object as in the source.
     */
    public Form(Form form) {
        this.formType = FormType.JAVA;
        this.previewId = -1;
        this.previewing = false;
        this.formIndex = 0;
        if (form == null) {
            return;
        }
        this.formId = form.formId;
        this.bundleName = form.bundleName;
        this.originalBundleName = form.originalBundleName;
        this.abilityName = form.abilityName;
        this.formName = form.formName;
        this.remoteViews = form.remoteViews;
        this.previewId = form.previewId;
        this.tempForm = form.tempForm;
        InstantProvider provider = form.instantProvider;
        // The copy gets its own InstantProvider built from the source's provider rather than
        // sharing the same object.
        this.instantProvider = provider == null ? null : new InstantProvider(provider);
        this.relatedBundleName = form.getRelatedBundleName();
        this.formIndex = form.formIndex;
        this.dimension = form.dimension;
        this.moduleName = form.moduleName;
        this.errorCode = form.errorCode;
    }

    /**
     * Returns true only for a non-null form with non-empty bundle, ability, form and module names
     * and a formId above 0; for example formId 0 logs an error and returns false.
     */
    public static boolean isValid(Form form) {
        String str;
        if (form == null) {
            str = "form is null.";
        } else {
            // Logs the whole form at info level on every call with a non-null form.
            Log.i("Form", StringBuilders.newBuilder("form is").append(form.toString()).toString());
            if (TextUtils.isEmpty(form.bundleName) || TextUtils.isEmpty(form.abilityName) || TextUtils.isEmpty(form.formName) || TextUtils.isEmpty(form.moduleName) || form.formId <= 0) {
                str = StringBuilders.newBuilder("form param error, form is ").append(form.toString()).toString();
            } else {
                return true;
            }
        }
        Log.e("Form", str);
        return false;
    }

    long getFormIndex() {
        return this.formIndex;
    }

    void setId(long formId) {
        this.formId = formId;
    }

    void setView(View view) {
        this.view = view;
    }

    void setFormType(FormType formType) {
        this.formType = formType;
    }

    void setInstantProvider(InstantProvider instantProvider) {
        this.instantProvider = instantProvider;
    }

    void setAbilityName(String abilityName) {
        this.abilityName = abilityName;
    }

    void setPreviewing(boolean previewing) {
        this.previewing = previewing;
    }

    InstantProvider getInstantProvider() {
        return this.instantProvider;
    }

    void setFormIndex(long formIndex) {
        this.formIndex = formIndex;
    }

    void setBundleName(String bundleName) {
        this.bundleName = bundleName;
    }

    void setVisible(boolean isVisible) {
        this.visible = isVisible;
    }

    RemoteViews getRemoteViews() {
        return this.remoteViews;
    }

    void setOriginalBundleName(String originalBundleName) {
        this.originalBundleName = originalBundleName;
    }

    void setRelatedBundleName(String relatedBundleName) {
        this.relatedBundleName = relatedBundleName;
    }

    boolean isPreviewing() {
        return this.previewing;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    boolean isVisible() {
        return this.visible;
    }

    /**
     * Compares only formId, so forms with id 5 but different bundle names are equal; this matches
     * hashCode.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof Form)) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        if (this.formId == ((Form) obj).formId) {
            return true;
        }
        return false;
    }

    public String getAbilityName() {
        return this.abilityName;
    }

    public FormAnimation getAnimation() {
        return this.animation;
    }

    public String getBundleName() {
        return this.bundleName;
    }

    public int getDimension() {
        return this.dimension;
    }

    public int getErrorCode() {
        return this.errorCode;
    }

    /**
     * The cast keeps only the low 32 bits of the id, for example 4294967297L becomes 1.
     */
    @Deprecated
    public int getFormID() {
        return (int) this.formId;
    }

    public String getFormName() {
        return this.formName;
    }

    public FormType getFormType() {
        return this.formType;
    }

    public long getId() {
        return this.formId;
    }

    /**
     * Returns an empty string rather than null when no provider is attached; getJsFormModuleName
     * does the same.
     */
    public String getJsFormCodePath() {
        InstantProvider provider = this.instantProvider;
        return provider != null ? provider.getJsFormCodePath() : "";
    }

    public String getJsFormModuleName() {
        InstantProvider provider = this.instantProvider;
        return provider != null ? provider.getJsFormModuleName() : "";
    }

    public String getModuleName() {
        return this.moduleName;
    }

    public String getOriginalBundleName() {
        return this.originalBundleName;
    }

    public int getPreviewId() {
        return this.previewId;
    }

    public String getRelatedBundleName() {
        return this.relatedBundleName;
    }

    public boolean getVersionUpgrade() {
        return this.versionUpgrade;
    }

    public View getView() {
        return this.view;
    }

    /**
     * Hashes only formId so that forms equal under equals share a hash code.
     */
    @Override
    public int hashCode() {
        return Objects.hash(Long.valueOf(this.formId));
    }

    public boolean isTempForm() {
        return this.tempForm;
    }

    /**
     * Fills this form from the OH layout read by PARCEL_CREATOR_OH; a null parcel leaves it
     * unchanged.
     */
    public void readToParcel(Parcel parcel) {
        if (parcel == null) {
            return;
        }
        this.formId = parcel.readLong();
        this.formName = parcel.readString();
        this.bundleName = parcel.readString();
        this.abilityName = parcel.readString();
        this.moduleName = parcel.readString();
        // This layout carries only one bundle name, so originalBundleName is set to the same
        // value.
        this.originalBundleName = this.bundleName;
        this.tempForm = parcel.readBoolean();
        this.instantProvider = InstantProvider.CREATOR_OH.createFromParcel(parcel);
        // The provider's JS form module name is taken from the form name just read.
        this.instantProvider.setOpenHarmonyJsFormModuleName(this.formName);
    }

    public void setAnimation(FormAnimation animation) {
        this.animation = animation;
    }

    @Override
    public String toString() {
        // isValid logs this text, so fields added here appear in those log lines.
        return "{formId:" + this.formId + ",bundleName:" + this.bundleName + ",moduleName:" + this.moduleName + ",abilityName:" + this.abilityName + ",formName:" + this.formName + ",formIndex:" + this.formIndex + ",dimension:" + this.dimension + ",formType:" + this.formType + "}";
    }

    /**
     * Writes the layout read by Form(Parcel), ending with payload tag 1 plus a RemoteViews bundle
     * or tag 0 with nothing after it.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        if (out == null) {
            return;
        }
        out.writeLong(this.formId);
        out.writeString(this.bundleName);
        out.writeString(this.originalBundleName);
        out.writeString(this.abilityName);
        out.writeString(this.formName);
        out.writeInt(this.previewId);
        out.writeBoolean(this.tempForm);
        // Only these four keys go into the extras bundle.
        Bundle bundle = new Bundle();
        bundle.putString("RELATED_BUNDLE_NAME", this.relatedBundleName);
        bundle.putInt("DIMENSION", this.dimension);
        bundle.putString("MODULE_NAME", this.moduleName);
        bundle.putInt("callbackErrorCode", this.errorCode);
        out.writeBundle(bundle);
        if (this.remoteViews != null) {
            out.writeInt(1);
            Bundle remoteBundle = new Bundle();
            remoteBundle.putParcelable("REMOTE_VIEW", this.remoteViews);
            out.writeBundle(remoteBundle);
        } else {
            out.writeInt(0);
        }
    }
}
