/*
 * Carries an Intent's action, categories, flags, component, extras and package in a form that can
 * go through a Parcel and be turned back into an Intent. The Intent constructor copies those
 * fields directly, while the parcel constructor reads a fixed slot layout like the one
 * writeToParcel produces, with placeholder ints for uri and access modes. The two creators differ
 * only in whether the nested bundle is read with extras support and whether the trailing
 * access-mode int is consumed. toIntent rebuilds an Intent and passes along only extras of simple
 * types.
 */
package com.huawei.ohos.localability.base.form;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Parcelable representation of an Intent.
 */
public class FormIntent extends BaseFormInfo {
    /**
     * Reads without extras support, so the nested bundle uses the plain FormBundle creator and the
     * trailing access-mode int is left unread.
     */
    public static final Parcelable.Creator<FormIntent> CREATOR =
            new Parcelable.Creator<FormIntent>() {
                @Override
                public FormIntent createFromParcel(Parcel parcel) {
                    return new FormIntent(parcel, false);
                }

                @Override
                public FormIntent[] newArray(int size) {
                    if (size < 0) {
                        return null;
                    }
                    return new FormIntent[size];
                }
            };

    /**
     * Reads with extras support: the nested bundle uses the extras-aware FormBundle creator and
     * the trailing access-mode int is consumed.
     */
    public static final Parcelable.Creator<FormIntent> CREATOR_WITH_EXTRAS =
            new Parcelable.Creator<FormIntent>() {
                @Override
                public FormIntent createFromParcel(Parcel parcel) {
                    return new FormIntent(parcel, true);
                }

                @Override
                public FormIntent[] newArray(int size) {
                    if (size < 0) {
                        return null;
                    }
                    return new FormIntent[size];
                }
            };

    /**
     * These fields stay null, or zero for flags, when a constructor receives null input.
     */
    private String action;

    private Set<String> categories;

    private AbilityName component;

    /**
     * Filled from an Intent's extras through bundleToFormBundle or from the parcel; toIntent reads
     * them back through getMap().
     */
    private FormBundle extras;

    private int flags;

    private String packageName;

    /**
     * constructor function
     *
     * @param parcel
     * @param withExtras
     */

    public FormIntent(Parcel parcel, boolean withExtras) {
        // A null parcel leaves every field at its default.
        if (parcel == null) {
            return;
        }

        action = parcel.readString();

        // for uri
        parcel.readInt();
        categories = null;
        // Categories are present only when this marker is 1; any other marker leaves them null.
        if (parcel.readInt() == 1) {
            int size = parcel.readInt();
            String[] strArray;
            // A size below 0 or above 512000 reads no strings and produces an empty set. A size of
            // 3 reads three strings, and any duplicates among them collapse into one entry in the
            // HashSet.
            if (size < 0 || size > 512000) {
                strArray = new String[0];
            } else {
                strArray = new String[size];
                // read the string to strArray
                for (int index = 0; index < size; ++index) {
                    strArray[index] = parcel.readString();
                }
            }
            categories = new HashSet<String>(Arrays.asList(strArray));
        }

        flags = parcel.readInt();

        component = null;
        // The component needs two markers, 1 and then non-zero, before its AbilityName fields are
        // read; writeToParcel emits 1, 1 to match.
        if (parcel.readInt() == 1) {
            if (parcel.readInt() != 0) {
                component = AbilityName.CREATOR.createFromParcel(parcel);
            }
        }

        extras = null;
        if (parcel.readInt() == 1) {
            if (parcel.readInt() != 0) {
                // The withExtras flag decides which FormBundle creator reads the nested bundle.
                Parcelable.Creator<FormBundle> creator =
                        withExtras ? FormBundle.CREATOR_WITH_EXTRAS : FormBundle.CREATOR;
                extras = creator.createFromParcel(parcel);
            }
        }

        packageName = parcel.readString();

        // for accessModes
        if (withExtras) {
            // Only the extras-aware read consumes this trailing int.
            parcel.readInt();
        }
    }

    /**
     * Copies the entries of a bundle into a FormBundle.
     *
     * @param bundle
     * @return
     */

    public static FormBundle bundleToFormBundle(Bundle bundle) {
        // Null input gives null. Each key is copied with its value, and null values are copied as
        // they are. Any non-null value that is not Serializable aborts the whole copy with
        // IllegalArgumentException, so the caller gets no bundle at all, not a partial one.
        if (bundle == null) {
            return null;
        }
        FormBundle formBundle = new FormBundle(null, false);
        Set<String> keySet = bundle.keySet();
        if (keySet != null) {
            Iterator<String> iterator = keySet.iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                Object value = bundle.get(key);
                if (value != null && !(value instanceof Serializable)) {
                    throw new IllegalArgumentException(
                            StringBuilders.newBuilder("the type or contained type is not support to transport when acquireForm : ")
                                    .append(value.getClass())
                                    .toString());
                }
                formBundle.put(key, value);
            }
        }
        return formBundle;
    }

    /**
     * constructor function
     *
     * @param intent
     */

    public FormIntent(Intent intent) {
        // A null intent leaves every field unset, so toIntent would later produce an Intent with
        // no action, package, component or extras.
        if (intent == null) {
            return;
        }
        this.action = intent.getAction();
        flags = intent.getFlags();
        packageName = intent.getPackage();

        if (intent.getCategories() == null) {
            categories = null;
        } else {
            // The categories are copied into a new set, so later changes to the Intent's
            // categories do not reach this object.
            categories = new HashSet<String>(intent.getCategories());
        }

        ComponentName comp = intent.getComponent();
        if (comp != null) {
            // Only the package and class come from the ComponentName; the bundle name is left
            // empty.
            component = new AbilityName("", comp.getPackageName(), comp.getClassName());
        }

        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // A non-Serializable extra makes this constructor throw IllegalArgumentException.
            extras = bundleToFormBundle(bundle);
        }
    }

    /**
     * convert formIntent to intent.
     *
     * @return
     */
    public Intent toIntent() {
        Intent intent = new Intent();
        intent.setAction(action);

        // The new Intent starts with no flags, so adding them here is the same as setting the
        // stored flags.
        intent.addFlags(flags);
        intent.setPackage(packageName);
        if (component != null) {
            // The component's class is paired with the package stored in the component.
            ComponentName component = new ComponentName(this.component.getPackageName(),
                    this.component.getClassName());
            intent.setComponent(component);
        }
        if (extras != null) {
            for (Map.Entry<String, Object> e : extras.getMap().entrySet()) {
                // Entries with null or empty keys are skipped. Each value goes to the putExtra
                // overload for its boxed type, and String is tested before CharSequence so strings
                // use the String overload. Any other type, including a null value, is logged and
                // dropped.
                if (TextUtils.isEmpty(e.getKey())) {
                    continue;
                }
                if (e.getValue() instanceof String) {
                    intent.putExtra(e.getKey(), (String) e.getValue());
                } else if (e.getValue() instanceof Integer) {
                    intent.putExtra(e.getKey(), (Integer) e.getValue());
                } else if (e.getValue() instanceof Boolean) {
                    intent.putExtra(e.getKey(), (Boolean) e.getValue());
                } else if (e.getValue() instanceof Byte) {
                    intent.putExtra(e.getKey(), (Byte) e.getValue());
                } else if (e.getValue() instanceof CharSequence) {
                    intent.putExtra(e.getKey(), (CharSequence) e.getValue());
                } else if (e.getValue() instanceof Short) {
                    intent.putExtra(e.getKey(), (Short) e.getValue());
                } else if (e.getValue() instanceof Long) {
                    intent.putExtra(e.getKey(), (Long) e.getValue());
                } else if (e.getValue() instanceof Float) {
                    intent.putExtra(e.getKey(), (Float) e.getValue());
                } else if (e.getValue() instanceof Double) {
                    intent.putExtra(e.getKey(), (Double) e.getValue());
                } else {
                    Log.e("FormIntent", "convertToIntent, unsupported convert: " + e.getKey());
                }
            }
        }
        return intent;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object object) {
        // Equality compares only action, package, component and categories; flags and extras are
        // ignored, and two null fields count as equal.
        if (!(object instanceof FormIntent)) {
            return false;
        }
        FormIntent intent = (FormIntent) object;
        return Objects.equals(action, intent.action)
                && Objects.equals(packageName, intent.packageName)
                && Objects.equals(component, intent.component)
                && Objects.equals(categories, intent.categories);
    }

    @Override
    public int hashCode() {
        // Sums the hashes of the same four fields that equals compares, skipping nulls, so equal
        // objects get equal hashes.
        int result = 0;
        if (action != null) {
            result = action.hashCode();
        }
        if (component != null) {
            result += component.hashCode();
        }
        if (categories != null) {
            result += categories.hashCode();
        }
        if (packageName != null) {
            result += packageName.hashCode();
        }
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null destination writes nothing.
        if (dest == null) {
            return;
        }
        dest.writeString(action);

        // for uri
        dest.writeInt(-1);
        // for categories
        dest.writeInt(-1);

        dest.writeInt(this.flags);
        // A missing component or extras is written as a single -1, and a present one as 1, 1
        // followed by its own data. This matches the two markers the parcel constructor checks.
        if (component == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(1);
            dest.writeInt(1);
            component.writeToParcel(dest, 0);
        }
        if (extras == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(1);
            dest.writeInt(1);
            extras.writeToParcel(dest, 0);
        }

        dest.writeString(packageName);

        // for accessModes
        dest.writeInt(-1);
    }
}
