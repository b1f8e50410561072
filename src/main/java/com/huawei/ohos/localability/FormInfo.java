/*
 * Describes a form that a provider declares, covering identity, type, update schedule, sizes,
 * permissions, custom data and a JSON config block, and carries it across Parcels. The parcel
 * constructor and writeToParcel must keep the same field sequence; a JAVA-type entry carries two
 * permission lists where any other type carries a jsCode string. Reads are bounded: a count over
 * its limit ends the read early, leaving every later field at the defaults set at the top of the
 * constructor. getDescription turns the stored resource id into text through the PackageManager.
 */
package com.huawei.ohos.localability;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FormInfo implements Parcelable {
    /**
     * newArray accepts sizes 0 to 256 and otherwise logs and returns null.
     */
    public static final Parcelable.Creator<FormInfo> CREATOR = new Parcelable.Creator() {
        @Override
        public Object createFromParcel(Parcel parcel) {
            return new FormInfo(parcel);
        }

        @Override
        public Object[] newArray(int size) {
            if (size < 0 || size > 256) {
                Log.e("Form-AAR-FormInfo", "size: " + size + " is minus or over limit 256");
                return null;
            }
            return new FormInfo[size];
        }
    };
    private String bundleName;
    private Map<String, String> customizeDatas;
    private int defaultDimension;
    private boolean defaultForm;
    private int descriptionId;
    private List<String> extraPermissions;
    private String moduleName;
    private String originalBundleName;
    private List<String> permissions;
    private FormType type;
    private FormType uiSyntax;
    private int dimension;
    private String abilityName;
    private String defaultDescription;
    private String formConfigAbility;
    private String formName;
    private boolean tempForm;
    private String jsCode;
    private String updateMode;
    private String updateTime;
    private String updateExtra;
    private String relatedBundleName;
    private boolean formVisibleNotify;
    private List<Integer> supportDimensions;
    /**
     * Kept after reading and reused by writeToParcel, which writes the current config fields into
     * this same object.
     */
    private JSONObject configJson;

    /**
     * Defaults are set before the null check, so a null parcel yields a JAVA entry with a JS
     * uiSyntax, auto update mode, time 00:00 and empty collections.
     */
    public FormInfo(Parcel parcel) {
        this.descriptionId = 0;
        this.type = FormType.JAVA;
        this.uiSyntax = FormType.JS;
        this.updateMode = "auto";
        this.updateTime = "00:00";
        this.updateExtra = "";
        this.formConfigAbility = "";
        this.supportDimensions = new ArrayList();
        this.permissions = new ArrayList();
        this.extraPermissions = new ArrayList();
        this.customizeDatas = new HashMap();
        if (parcel == null) {
            return;
        }
        this.bundleName = parcel.readString();
        this.originalBundleName = parcel.readString();
        this.moduleName = parcel.readString();
        this.abilityName = parcel.readString();
        this.formName = parcel.readString();
        this.defaultDescription = parcel.readString();
        // Only "JS", in any case, selects JS; any other string, including "ETS" or null, keeps
        // JAVA. So a parcel only ever yields JAVA or JS here.
        if ("JS".equalsIgnoreCase(parcel.readString())) {
            this.type = FormType.JS;
        }
        this.updateMode = parcel.readString();
        // Any nonzero int reads as true for both defaultForm and tempForm, matching the 1 or 0
        // that writeToParcel writes.
        boolean tempForm = true;
        this.defaultForm = parcel.readInt() != 0;
        if (parcel.readInt() == 0) {
            tempForm = false;
        }
        this.tempForm = tempForm;
        this.dimension = parcel.readInt();
        this.updateTime = parcel.readString();
        this.updateExtra = parcel.readString();
        this.defaultDimension = parcel.readInt();
        // A count of 17 or more returns at once, leaving supportDimensions empty and all later
        // fields at their defaults; a negative count adds nothing and reading continues.
        int dimensionCount = parcel.readInt();
        if (dimensionCount > 16) {
            return;
        }
        for (int i = 0; i < dimensionCount; i++) {
            this.supportDimensions.add(Integer.valueOf(parcel.readInt()));
        }
        // Over 1024 entries ends the read here; a repeated key keeps only the value read last.
        int customizeDataCount = parcel.readInt();
        if (customizeDataCount > 1024) {
            return;
        }
        for (int i = 0; i < customizeDataCount; i++) {
            this.customizeDatas.put(parcel.readString(), parcel.readString());
        }
        // A permission count over 16 ends the read, leaving jsCode, descriptionId and the config
        // block at their defaults.
        if (this.type == FormType.JAVA) {
            if (!readStringList(parcel, this.permissions)) {
                return;
            }
            if (!readStringList(parcel, this.extraPermissions)) {
                return;
            }
        } else {
            this.jsCode = parcel.readString();
        }
        // Reads and drops the int that writeToParcel always writes as 0, keeping the positions
        // aligned.
        parcel.readInt();
        this.descriptionId = parcel.readInt();
        // The config JSON is optional. Each key read here, except relatedBundleName, is required, so a
        // missing one throws and leaves later keys unset. For example, without formVisibleNotify, both
        // relatedBundleName and uiSyntax keep their defaults.
        String readString = parcel.readString();
        if (readString != null && !readString.isEmpty()) {
            try {
                this.configJson = new JSONObject(readString);
                this.formConfigAbility = this.configJson.getString("formConfigAbility");
                this.formVisibleNotify = this.configJson.getBoolean("formVisibleNotify");
                this.relatedBundleName = this.configJson.optString("relatedBundleName", null);
                // Only the value 2 selects ETS; 0 and 1 keep the JS default. Because writeToParcel
                // stores the ordinal, a JAVA uiSyntax (ordinal 0) reads back as JS.
                if (this.configJson.has("uiSyntax") && this.configJson.getInt("uiSyntax") == 2) {
                    this.uiSyntax = FormType.ETS;
                }
            } catch (JSONException e) {
                Log.w("Form-AAR-FormInfo", "get json object failed: " + e);
            }
        }
    }

    /**
     * Writes in the order the parcel constructor reads. Counts are not capped here, so writing 20
     * support dimensions makes the reader stop at that field.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        if (out == null) {
            return;
        }
        out.writeString(this.bundleName);
        out.writeString(this.originalBundleName);
        out.writeString(this.moduleName);
        out.writeString(this.abilityName);
        out.writeString(this.formName);
        out.writeString(this.defaultDescription);
        out.writeString(this.type.toString());
        out.writeString(this.updateMode);
        out.writeInt(this.defaultForm ? 1 : 0);
        out.writeInt(this.tempForm ? 1 : 0);
        out.writeInt(this.dimension);
        out.writeString(this.updateTime);
        out.writeString(this.updateExtra);
        out.writeInt(this.defaultDimension);
        out.writeInt(this.supportDimensions.size());
        for (Integer num : this.supportDimensions) {
            out.writeInt(num.intValue());
        }
        out.writeInt(this.customizeDatas.size());
        for (Map.Entry<String, String> entry : this.customizeDatas.entrySet()) {
            out.writeString(entry.getKey());
            out.writeString(entry.getValue());
        }
        if (this.type == FormType.JAVA) {
            out.writeInt(this.permissions.size());
            for (String permission : this.permissions) {
                out.writeString(permission);
            }
            out.writeInt(this.extraPermissions.size());
            for (String extraPermission : this.extraPermissions) {
                out.writeString(extraPermission);
            }
        } else {
            out.writeString(this.jsCode);
        }
        out.writeInt(0);
        out.writeInt(this.descriptionId);
        // The new JSONObject is kept in the field, so writing changes this object and later writes
        // reuse the same JSON.
        if (this.configJson == null) {
            this.configJson = new JSONObject();
        }
        JSONObject jSONObject = this.configJson;
        if (jSONObject != null) {
            try {
                jSONObject.put("formConfigAbility", this.formConfigAbility);
                this.configJson.put("formVisibleNotify", this.formVisibleNotify);
                // With org.json, putting a null value removes the key, so a null relatedBundleName
                // is left out and reads back as null through optString.
                this.configJson.put("relatedBundleName", this.relatedBundleName);
                // Stores the ordinal, so the order of the FormType constants decides the number
                // written: JAVA 0, JS 1, ETS 2.
                this.configJson.put("uiSyntax", this.uiSyntax.ordinal());
            } catch (JSONException e) {
                Log.w("Form-AAR-FormInfo", "put json object failed: " + e);
            }
            out.writeString(this.configJson.toString());
        }
    }

    /**
     * Returns false and adds nothing when the count is over 16; a count of zero or less adds
     * nothing and returns true.
     */
    private boolean readStringList(Parcel dest, List<String> list) {
        int count = dest.readInt();
        if (count > 16) {
            return false;
        }
        for (int i = 0; i < count; i++) {
            list.add(dest.readString());
        }
        return true;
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

    public Map<String, String> getCustomizeDatas() {
        return this.customizeDatas;
    }

    public int getDefaultDimension() {
        return this.defaultDimension;
    }

    /**
     * Falls back to defaultDescription, with a logged reason, when the context or PackageManager
     * is null, descriptionId is 0 or the lookup finds no text.
     */
    public String getDescription(Context context) {
        String failureMessage;
        if (context == null) {
            failureMessage = "context is invalid!";
        } else if (this.descriptionId == 0) {
            failureMessage = "descriptionId is invalid!";
        } else {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager == null) {
                failureMessage = "getPackageManager failed!";
            } else {
                // Looks up the text in the package named by originalBundleName, not bundleName.
                CharSequence text = packageManager.getText(this.originalBundleName, this.descriptionId, null);
                if (text != null) {
                    return text.toString();
                }
                failureMessage = "package manager getText failed!";
            }
        }
        Log.w("Form-AAR-FormInfo", failureMessage);
        return this.defaultDescription;
    }

    public String getFormConfigAbility() {
        return this.formConfigAbility;
    }

    public String getFormName() {
        return this.formName;
    }

    public String getModuleName() {
        return this.moduleName;
    }

    public String getOriginalBundleName() {
        return this.originalBundleName;
    }

    public String getRelatedBundleName() {
        return this.relatedBundleName;
    }

    public List<Integer> getSupportDimensions() {
        return this.supportDimensions;
    }

    public FormType getType() {
        return this.type;
    }

    public FormType getUiSyntax() {
        return this.uiSyntax;
    }

    public boolean isDefaultForm() {
        return this.defaultForm;
    }

    /**
     * Ordinals are written into the config JSON, so reordering or inserting constants changes what
     * earlier parcels decode to.
     */
    public enum FormType {
        JAVA,
        JS,
        ETS
    }
}
