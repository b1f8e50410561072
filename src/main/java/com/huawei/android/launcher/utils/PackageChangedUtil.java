/*
 * Rewrites launcher intents, component names and package names from old targets to new ones, using
 * string-to-string tables loaded from resources when the single instance is built. A key in the
 * main table is either a package name, whose mapping keeps the class name, or a flattened
 * "package/class" string, whose mapping replaces the whole component. On builds that are both
 * no-GMS and overseas, a phone-clone table is also loaded; only the once variant uses it, and only
 * when the original component no longer resolves. A replacement is used only after an existence
 * check passes, except in packageNameTranslate with withCheck false. When nothing applies, callers
 * get null, "" or their own input back, depending on the method.
 */
package com.huawei.android.launcher.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.huawei.android.launcher.R;
import com.huawei.android.launcher.unlock.LauncherPackageManager;
import com.huawei.android.launcher.utils.io.ResourceUtil;
import com.huawei.android.launcher.utils.system.VersionUtil;

import java.util.Locale;
import java.util.Map;

/**
 * utility for translating package names and component names
 */
public class PackageChangedUtil {
    /**
     * True only on builds that are both no-GMS and overseas; it decides whether the phone-clone
     * table is loaded and required.
     */
    private static final boolean IS_UN_GMS = VersionUtil.isNoGmsVersion() && VersionUtil.isOversea();

    /**
     * Built once by getInstance and then reused.
     */
    private static volatile PackageChangedUtil sInstance;

    /**
     * Keys are package names or flattened component strings; values are their replacements.
     */
    private Map<String, String> mPackageMappingTable;
    /**
     * Stays null unless IS_UN_GMS is true, and each read of it is reached only after IS_UN_GMS has
     * been checked.
     */
    private Map<String, String> mNoGmsPhoneCloneMappingTable;
    private Context mContext;

    private PackageChangedUtil(Context context) {
        mPackageMappingTable = ResourceUtil.parseStringArray(context, R.array.package_mapping_table);
        if (IS_UN_GMS) {
            mNoGmsPhoneCloneMappingTable = ResourceUtil.parseStringArray(
                context, R.array.nogms_phone_clone_mapping_table);
        }
        Map<String, String> areaMapTable = getComponentNameByArea(context);
        // putAll runs after the package table is loaded, so for a key in both tables the
        // area-specific value wins.
        mPackageMappingTable.putAll(areaMapTable);
        mContext = context;
    }

    /**
     * The first caller's context is kept; a context passed later is ignored because the instance
     * already exists.
     */
    public static synchronized PackageChangedUtil getInstance(Context context) {
        if (sInstance == null) {
            synchronized (PackageChangedUtil.class) {
                sInstance = new PackageChangedUtil(context);
            }
        }
        return sInstance;
    }

    /**
     * update database intent
     * @param intent  intent to update
     * @return boolean intent is updated or not
     */
    public boolean updateDatabaseIntent(Intent intent) {
        return updateDatabaseIntentImpl(intent, false);
    }

    /**
     * update database intent, also applying the no-GMS phone clone mapping.
     * @param intent intent to update
     * @return boolean intent update or not
     */
    public boolean updateDatabaseIntentOnce(Intent intent) {
        // With onlyOnce true, the phone-clone table can apply as a last resort.
        return updateDatabaseIntentImpl(intent, true);
    }

    private boolean updateDatabaseIntentImpl(Intent intent, boolean onlyOnce) {
        // intent must be non-null; a null component makes the translation return null, and the
        // intent is left unchanged.
        ComponentName newComponent = componentNameTranslateImpl(intent.getComponent(), onlyOnce);
        if (newComponent != null) {
            // The intent is changed in place, and true is returned only when a replacement was
            // found.
            intent.setComponent(newComponent);
            return true;
        }
        return false;
    }

    /**
     * componentName Translate
     * @param componentName component to translate
     * @return componentName translated
     */
    public ComponentName componentNameTranslate(ComponentName componentName) {
        return componentNameTranslateImpl(componentName, false);
    }

    private ComponentName componentNameTranslateImpl(ComponentName componentName, boolean onlyOnce) {
        if (componentName == null) {
            return null;
        }
        // In each early exit, null means no translation.
        if (mPackageMappingTable == null || mPackageMappingTable.isEmpty()) {
            return null;
        }
        // On no-GMS overseas builds, a missing or empty clone table turns off every translation,
        // including those from the main table.
        if (IS_UN_GMS && (mNoGmsPhoneCloneMappingTable == null || mNoGmsPhoneCloneMappingTable.isEmpty())) {
            return null;
        }

        // The package mapping is tried first; processPackage repeats the same lookups in the same
        // order to build the result.
        if (isPackageNeedProcess(componentName) || isComponentNeedProcess(componentName, onlyOnce)) {
            return processPackage(componentName, onlyOnce) ;
        }
        return null;
    }

    private boolean isPackageNeedProcess(ComponentName componentName) {
        boolean needProcess = false;
        String packageName = componentName.getPackageName();
        String alternativePackage = mPackageMappingTable.get(packageName);
        // A mapped package counts only when PackageManagerHelper.isAppExist accepts it.
        if (!TextUtils.isEmpty(alternativePackage) && PackageManagerHelper.isAppExist(mContext, alternativePackage)) {
            needProcess = true;
        }
        return needProcess;
    }

    private boolean isComponentNeedProcess(ComponentName componentName, boolean onlyOnce) {
        boolean needProcess = false;
        // flattenToString gives "package/class", e.g. "old.pkg/old.pkg.Main", which is the key
        // format of the component entries.
        String componentStr = componentName.flattenToString();
        String alternativeComponent = mPackageMappingTable.get(componentStr);
        if (!TextUtils.isEmpty(alternativeComponent)) {
            ComponentName alternativeComponentName = ComponentName.unflattenFromString(alternativeComponent);
            if (isComponentExist(alternativeComponentName)) {
                needProcess = true;
            }
        } else if (IS_UN_GMS && onlyOnce) {
            String alternativeComponentGMS = mNoGmsPhoneCloneMappingTable.get(componentStr);
            if (!TextUtils.isEmpty(alternativeComponentGMS)
                    && !isComponentExist(componentName)) {
                ComponentName alternativeComponentName = ComponentName.unflattenFromString(alternativeComponentGMS);
                if (isComponentExist(alternativeComponentName)) {
                    needProcess = true;
                }
            }
        }
        return needProcess;
    }

    private ComponentName processPackage(ComponentName componentName, boolean noGmsTransfer) {
        ComponentName newComponent = null;
        String packageName = componentName.getPackageName();
        String className = componentName.getClassName();
        String alternativePackage = mPackageMappingTable.get(packageName);
        if (!TextUtils.isEmpty(alternativePackage) && PackageManagerHelper.isAppExist(mContext, alternativePackage)) {
            // A package mapping swaps only the package, e.g. "old.pkg/com.x.Main" with "old.pkg"
            // mapped to "new.pkg" becomes "new.pkg/com.x.Main".
            newComponent = new ComponentName(alternativePackage, className);
        } else {
            String alternativeComponent = mPackageMappingTable.get(componentName.flattenToString());
            if (!TextUtils.isEmpty(alternativeComponent)) {
                // This branch needs no existence check of its own, because
                // componentNameTranslateImpl calls processPackage only after
                // isComponentNeedProcess has confirmed the replacement resolves.
                newComponent = ComponentName.unflattenFromString(alternativeComponent);
            } else if (IS_UN_GMS && noGmsTransfer) {
                String alternativeComponentNoGMS = mNoGmsPhoneCloneMappingTable
                        .get(componentName.flattenToString());
                if (!TextUtils.isEmpty(alternativeComponentNoGMS)) {
                    newComponent = ComponentName.unflattenFromString(alternativeComponentNoGMS);
                }
            } else {
                // Reached when neither table applies; warn(message, throwableMessage) logs it as
                // "PackageChangedUtil new component name will be null".
                Logger.warn("PackageChangedUtil", "new component name will be null");
            }
        }
        if (newComponent != null) {
            // Logger.info(String, String) joins the label and the text with a space, and prints
            // only when the info gate passes.
            Logger.info("PackageChangedUtil", String.format(Locale.ENGLISH,
                "processPackage before component=%s after component=%s", componentName, newComponent));
        }
        return newComponent;
    }

    private boolean isComponentExist(ComponentName componentName) {
        // Without a context nothing can be resolved, so the component is treated as absent.
        if (mContext == null) {
            return false;
        }
        Intent intent = new Intent();
        intent.setComponent(componentName);
        // A component counts as present when resolveActivity with MATCH_DEFAULT_ONLY gives a
        // non-null result for it.
        return LauncherPackageManager.resolveActivity(
                        intent, mContext.getPackageManager(), PackageManager.MATCH_DEFAULT_ONLY) != null;
    }

    private Map<String, String> getComponentNameByArea(Context context) {
        // Picks the overseas table or the non-overseas one, depending on the build's region.
        if (VersionUtil.isOversea()) {
            return ResourceUtil.parseStringArray(context, R.array.oversea_component_mapping_table);
        } else {
            return ResourceUtil.parseStringArray(context, R.array.china_component_mapping_table);
        }
    }

    /**
     *  update database intent for ability, including its bundle name extras.
     * @param intent  intent to update
     *
     */
    public void updateDatabaseIntentForAbility(Intent intent) {
        // Both bundle-name extras and then the component's package are translated on their own;
        // each stays as it is when no accepted replacement exists.
        updatedIntentExtraPackageName(intent, "original_bundle_name");
        updatedIntentExtraPackageName(intent, "related_bundle_name");
        updateBundleName(intent);
    }

    /**
     * update bundle name of the intent component
     */
    private void updateBundleName(Intent intent) {
        ComponentName component = intent == null ? null : intent.getComponent();
        if (component == null) {
            return;
        }
        String oldBundleName = component.getPackageName();
        String newBundleName = packageNameTranslateImpl(oldBundleName);
        // An empty result means no accepted replacement, so the component is kept.
        if (TextUtils.isEmpty(newBundleName)) {
            return;
        }
        Logger.info("PackageChangedUtil", String.format(Locale.ENGLISH,
                "updateBundleName oldBundle=%s newBundle=%s", oldBundleName, newBundleName));
        // Only the package changes; the class name is kept.
        intent.setComponent(new ComponentName(newBundleName, component.getClassName()));
    }

    private void updatedIntentExtraPackageName(Intent intent, String extrakey) {
        if (intent == null || TextUtils.isEmpty(extrakey)) {
            return;
        }
        // Passes "" as the default; an empty result returns early without touching the extra.
        String oldPackageName = IntentUtils.getIntentStringExtra(intent, extrakey, "");
        if(TextUtils.isEmpty(oldPackageName)){
            return;
        }
        String newPackageName = packageNameTranslateImpl(oldPackageName);
        if (TextUtils.isEmpty(newPackageName)) {
            return;
        }
        Logger.info("PackageChangedUtil", String.format(Locale.ENGLISH,
                "updatedPackageName oldPackage=%s newPackage=%s", oldPackageName, newPackageName));
        intent.putExtra(extrakey, newPackageName);
    }

    private String packageNameTranslateImpl(String packageName) {
        // Returns "" rather than the input to mean no translation, unlike packageNameTranslate.
        if (TextUtils.isEmpty(packageName)){
            return "";
        }
        if (mPackageMappingTable == null || mPackageMappingTable.isEmpty()) {
            return "";
        }
        String alternativePackage = mPackageMappingTable.get(packageName);
        if (!TextUtils.isEmpty(alternativePackage) && PackageManagerHelper.isAppExist(mContext, alternativePackage)) {
            return alternativePackage;
        }
        return "";
    }

    /**
     * translate package name
     * @param packageName package name
     * @return package name translated
     */
    public String packageNameTranslate(String packageName) {
        // By default the replacement must pass PackageManagerHelper.isAppExist.
        return packageNameTranslate(packageName, true);
    }

    /**
     * translate package name
     * @param packageName package name
     * @param withCheck check whether the target app exists or not
     * @return package name translated
     */
    public String packageNameTranslate(String packageName, boolean withCheck) {
        if (TextUtils.isEmpty(packageName)){
            return packageName;
        }
        if (mPackageMappingTable == null || mPackageMappingTable.isEmpty()) {
            return packageName;
        }
        String alternativePackage = mPackageMappingTable.get(packageName);
        if (TextUtils.isEmpty(alternativePackage)) {
            return packageName;
        }
        // With withCheck false the mapped name is returned without the check, e.g. "old.pkg"
        // mapped to "new.pkg" gives "new.pkg"; with the check on and the check failing, the input
        // comes back.
        if (!withCheck || PackageManagerHelper.isAppExist(mContext, alternativePackage)) {
            return alternativePackage;
        }
        return packageName;
    }
}
