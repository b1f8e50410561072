/*
 * Builds a launcher item that combines two apps and holds a child ShortcutInfo for each. One
 * constructor copies the children from the launcher model's idle app list. The other rebuilds them
 * from a saved Intent whose extras carry the package names, the user ids and each child's launch
 * intent as a URI, and re-resolves each child with fallbacks. Both constructors then write the
 * same extras into mIntent, set item type 14, join the titles with "|" and draw a combined icon.
 * If either child is missing they return early, leaving the item without intent, title or icon,
 * which isChildItemValid reports; the update and exchange methods keep mIntent's extras in step
 * with the children.
 */
package com.huawei.android.launcher.combinationshortcut;

import android.content.ComponentName;
import android.content.Intent;
import android.text.TextUtils;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.RestrictedAppUtilities;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.compat.LauncherActivityInfoCompat;
import com.huawei.android.launcher.compat.LauncherAppsCompat;
import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.graphics.LauncherIcons;
import com.huawei.android.launcher.removableicon.RemovableIconManager;
import com.huawei.android.launcher.utils.IntentUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PackageChangedUtil;
import com.huawei.android.launcher.utils.system.UserInfoCache;

import java.util.List;
import java.util.Objects;

/**
 * a subclass of ShortcutInfo, extracted combination shortcut information from intent, and packaged it into ShortcutInfo
 */
public class CombinationShortcutInfo extends ShortcutInfo {
    /**
     * 组合信息
     */
    private ShortcutInfo mPrimShortcut;
    private ShortcutInfo mSecShortcut;

    /**
     * Stays -1 when a constructor returns before reading a layout, for example when the launcher
     * model is missing or the saved package names are rejected.
     */
    private int mCombIconLayout = -1;

    public CombinationShortcutInfo(CombinationInfoWrapper combinationInfoWrapper) {
        final String primPackage = combinationInfoWrapper.getPrimPackageName();
        final String secPackage = combinationInfoWrapper.getSecPackageName();
        final int primUserId = combinationInfoWrapper.getPrimUserId();
        final int secUserId = combinationInfoWrapper.getSecUserId();
        // Without the launcher model there is nothing to copy from, so both children stay null.
        if ((Launcher.getLauncher() == null) || (Launcher.getLauncher().getModel() == null)
            || (Launcher.getLauncher().getModel().getAllIdleAppsList() == null)) {
            return;
        }
        final List<ShortcutInfo> allApps = Launcher.getLauncher().getModel().getAllIdleAppsList().getAllAppData();
        // Scans the whole list without stopping, so if several entries share a package the last
        // one wins. One entry can fill both children when the two package names are equal.
        for (ShortcutInfo appItemInfo : allApps) {
            if (appItemInfo == null) {
                continue;
            }

            if (TextUtils.equals(primPackage, appItemInfo.getInfoPackageName())) {
                // Each child is a new ShortcutInfo built from the app entry, then given the
                // wrapper's user id, which can differ from the entry's. It is flagged as a clone
                // app when that id equals the clone user id.
                mPrimShortcut = new ShortcutInfo(appItemInfo, true);
                mPrimShortcut.setUserId(primUserId);
                mPrimShortcut.isCloneApp = primUserId == LauncherApplication.getCloneUid();
            }

            if (TextUtils.equals(secPackage, appItemInfo.getInfoPackageName())) {
                mSecShortcut = new ShortcutInfo(appItemInfo, true);
                mSecShortcut.setUserId(secUserId);
                mSecShortcut.isCloneApp = secUserId == LauncherApplication.getCloneUid();
            }
        }
        // The layout is read before the null check, so an incomplete item still reports it.
        mCombIconLayout = combinationInfoWrapper.getCombinationLayout();
        if (mPrimShortcut == null || mSecShortcut == null) {
            Logger.warn("CombinationShortcutInfo ", "create combinationShortcutInfo, child shortcut is null");
            return;
        }
        // These extras use the keys the Intent constructor reads back, so an item saved through
        // mIntent can be rebuilt later. The children's launch intents are stored with toUri(0).
        mIntent = new Intent()
            .putExtra("prim_package_name", primPackage)
            .putExtra("sec_package_name", secPackage)
            .putExtra("prim_user_id", primUserId)
            .putExtra("sec_user_id", secUserId)
            // Intent以Uri形式保存
            .putExtra("prim_intent", mPrimShortcut.mIntent.toUri(0))
            .putExtra("sec_intent", mSecShortcut.mIntent.toUri(0))
            .putExtra("icon_style",mCombIconLayout);
        // The action joins the two package names with a dash, for example "com.a-com.b".
        mIntent.setAction(primPackage + "-" + secPackage);
        mItemType = 14;

        setTitle(mPrimShortcut.getTitle() + "|" + mSecShortcut.getTitle());
        setIcon(LauncherIcons.createCombinationShortcutBitmap(mPrimShortcut, mSecShortcut, mCombIconLayout));
    }

    /**
     * Missing string extras default to "" and missing user ids to 0; an empty package name fails
     * the validity check below.
     */
    public CombinationShortcutInfo(Intent intent) {
        String primPackage = IntentUtils.getIntentStringExtra(intent, "prim_package_name", "");
        String secPackage = IntentUtils.getIntentStringExtra(intent, "sec_package_name", "");
        // 在创建组合图标信息之前先判断包名是否有效
        if (!isChildrenPackageValid(primPackage, secPackage)) {
            Logger.warn("CombinationShortcutInfo ", "create combinationShortcutInfo, children package is not completely valid");
            return;
        }
        int primUserId = IntentUtils.getIntentIntExtra(intent, "prim_user_id", 0);
        int secUserId = IntentUtils.getIntentIntExtra(intent, "sec_user_id", 0);
        String primIntentUri = IntentUtils.getIntentStringExtra(intent, "prim_intent", "");
        String secIntentUri = IntentUtils.getIntentStringExtra(intent, "sec_intent", "");
        // An empty or unparsable URI gives an empty Intent rather than null, and createChildInfo
        // still tries to resolve it.
        Intent primIntent = IntentUtils.parseUri(primIntentUri, 0).orElseGet(Intent::new);
        Intent secIntent = IntentUtils.parseUri(secIntentUri, 0).orElseGet(Intent::new);
        // Same fallback as the wrapper: "icon_style", then "split_type", then -1.
        mCombIconLayout = IntentUtils.getIntentIntExtra(
            intent, "icon_style",
            IntentUtils.getIntentIntExtra(intent, "split_type", -1));
        // The components must be read before createChildInfo runs. That method keeps these same
        // Intent objects as the children's intents and may replace or clear their components, so
        // reading them afterwards would compare each intent with itself.
        ComponentName oldPrimComponent = primIntent == null ? null : primIntent.getComponent();
        ComponentName oldSecComponent = secIntent == null ? null : secIntent.getComponent();
        mPrimShortcut = createChildInfo(primUserId, primIntent, primPackage);
        mSecShortcut = createChildInfo(secUserId, secIntent, secPackage);
        // A child that cannot be resolved to a title and icon leaves the whole item without
        // intent, title or icon.
        if (mPrimShortcut == null || mSecShortcut == null) {
            Logger.warn("CombinationShortcutInfo ", "create combinationShortcutInfo, child shortcut is null");
            return;
        }
        ComponentName primComponent = mPrimShortcut.mIntent == null ? null : mPrimShortcut.mIntent.getComponent();
        ComponentName secComponent = mSecShortcut.mIntent == null ? null : mSecShortcut.mIntent.getComponent();

        // 比较前后Intent是否存在差异
        checkIntentChanged(oldPrimComponent, oldSecComponent, primComponent, secComponent, intent);
        mItemType = 14;
        setTitle(mPrimShortcut.getTitle() + "|" + mSecShortcut.getTitle());
        // 根据解析后的子图标信息重组组合Intent
        mIntent = new Intent()
            .putExtra("prim_package_name", primPackage)
            .putExtra("sec_package_name", secPackage)
            .putExtra("prim_user_id", primUserId)
            .putExtra("sec_user_id", secUserId)
            // Intent以Uri形式保存
            .putExtra("prim_intent", mPrimShortcut.mIntent.toUri(0))
            .putExtra("sec_intent", mSecShortcut.mIntent.toUri(0))
            .putExtra("icon_style",mCombIconLayout);
        mIntent.setAction(primPackage + "-" + secPackage);
        setIcon(LauncherIcons.createCombinationShortcutBitmap(mPrimShortcut, mSecShortcut, mCombIconLayout));
    }

    /**
     * When all four components are known, compares each child's component before and after
     * resolution. For each one that differs, it writes the new URI back into the caller's intent
     * and sets isIntentChanged. A child resolved only by package has its component cleared, so it
     * skips the whole check.
     */
    private void checkIntentChanged(ComponentName oldPrimComponent, ComponentName oldSecComponent,
                                    ComponentName primComponent, ComponentName secComponent, Intent intent) {
        if (oldPrimComponent == null || oldSecComponent == null
            || primComponent == null || secComponent == null) {
            return;
        }
        if (!oldPrimComponent.equals(primComponent)) {
            if (intent != null && mPrimShortcut.mIntent != null) {
                intent.putExtra("prim_intent", mPrimShortcut.mIntent.toUri(0));
            }
            isIntentChanged = true;
        }
        if (!oldSecComponent.equals(secComponent)) {
            if (intent != null && mSecShortcut.mIntent != null) {
                intent.putExtra("sec_intent", mSecShortcut.mIntent.toUri(0));
            }
            isIntentChanged = true;
        }
    }

    // 判断组合图标所包含的两个应用是否有效，主要是判断两个应用是否被移除
    private boolean isChildrenPackageValid(String primPackage, String secPackage) {
        // Empty names, a missing application instance, or either package reported removed by
        // RemovableIconManager each reject the pair.
        if (TextUtils.isEmpty(primPackage) || TextUtils.isEmpty(secPackage)) {
            Logger.warn("CombinationShortcutInfo ", "isChildrenPackageValid -> get empty packages");
            return false;
        }
        LauncherApplication application = LauncherApplication.getActiveInstance();
        if (application == null) {
            Logger.warn("CombinationShortcutInfo ", "isChildrenPackageValid -> get null context");
            return false;
        }
        if (RemovableIconManager.getInstance(application).isRemoved(primPackage)) {
            Logger.warn("CombinationShortcutInfo ", "isChildrenPackageValid -> prim child is removed, packageName:" + primPackage);
            return false;
        }
        if (RemovableIconManager.getInstance(application).isRemoved(secPackage)) {
            Logger.warn("CombinationShortcutInfo ", "isChildrenPackageValid -> second child is removed, packageName:" + secPackage);
            return false;
        }
        return true;
    }

    @Override
    public boolean isNeedSetStudentModeIconFilter() {
        // True only in student mode when either package is restricted; a missing child contributes
        // "" as its package.
        if (RestrictedAppUtilities.getStudentMode()) {
            if (RestrictedAppUtilities.checkIsRestricted(getPrimPackage())
                || RestrictedAppUtilities.checkIsRestricted(getSecPackage())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 更新组合图标中的主应用信息
     *
     * @param shortcutInfo 更新的主图标的信息
     * @return true 数据更新成功, false 数据更新失败
     */
    public boolean isUpdatePrimSuccess(ShortcutInfo shortcutInfo) {
        // Copies the title, the icon and a new copy of the launch intent into the existing child,
        // keeping its user id. It then rewrites "prim_intent" so the saved data follows; an
        // incomplete item with no mIntent skips that step.
        if (mPrimShortcut == null || shortcutInfo == null || shortcutInfo.mIntent == null) {
            return false;
        }
        mPrimShortcut.setTitle(shortcutInfo.getTitle());
        mPrimShortcut.mIntent = new Intent(shortcutInfo.mIntent);
        mPrimShortcut.mIcon = shortcutInfo.mIcon;
        if (mIntent != null) {
            mIntent.putExtra("prim_intent", mPrimShortcut.mIntent.toUri(0));
        }
        return true;
    }

    /**
     * 更新组合图标中的副应用信息
     *
     * @param shortcutInfo 更新的副图标的信息
     * @return true 数据更新成功, false 数据更新失败
     */
    public boolean isUpdateSecSuccess(ShortcutInfo shortcutInfo) {
        // Same steps as the primary update, applied to the secondary child and "sec_intent".
        if (mSecShortcut == null || shortcutInfo == null || shortcutInfo.mIntent == null) {
            return false;
        }
        mSecShortcut.setTitle(shortcutInfo.getTitle());
        mSecShortcut.mIntent = new Intent(shortcutInfo.mIntent);
        mSecShortcut.mIcon = shortcutInfo.mIcon;
        if (mIntent != null) {
            mIntent.putExtra("sec_intent", mSecShortcut.mIntent.toUri(0));
        }
        return true;
    }

    /**
     * These getters return "" or -1 for a missing child, so two items missing the same child
     * compare equal on that child's fields in isSameCombLayout.
     */
    public String getPrimPackage() {
        return mPrimShortcut != null ? mPrimShortcut.getInfoPackageName() : "";
    }

    public String getSecPackage() {
        return mSecShortcut != null ? mSecShortcut.getInfoPackageName() : "";
    }

    public int getPrimUserId() {
        return mPrimShortcut != null ? mPrimShortcut.getUserId() : -1;
    }

    public int getSecUserId() {
        return mSecShortcut != null ? mSecShortcut.getUserId() : -1;
    }

    /**
     * 判断两个组合图标信息的组合应用是否相同(不区分主次)
     *
     * @param oldCombinationShortcutInfo 组合图标信息
     * @return true 当参数表示的组合图标和当前组合图标的组合信息相同, false 组合信息不同
     */
    public boolean repeat(CombinationShortcutInfo oldCombinationShortcutInfo) {
        // Order-insensitive, like CombinationInfoWrapper.matchInfo: (A, 0; B, 10) repeats (B, 10;
        // A, 0). The layout is ignored, and a missing child on either side gives false.
        if (oldCombinationShortcutInfo == null) {
            return false;
        }
        if (mPrimShortcut == null || mSecShortcut == null ||
            oldCombinationShortcutInfo.mPrimShortcut == null || oldCombinationShortcutInfo.mSecShortcut == null) {
            return false;
        }
        String currentPrimPackageName = mPrimShortcut.getInfoPackageName();
        String currentSecPackageName = mSecShortcut.getInfoPackageName();
        int currentPrimUserId = mPrimShortcut.getUserId();
        int currentSecUserId = mSecShortcut.getUserId();
        String oldPrimPackageName = oldCombinationShortcutInfo.mPrimShortcut.getInfoPackageName();
        String oldSecPackageName = oldCombinationShortcutInfo.mSecShortcut.getInfoPackageName();
        int oldPrimUserId = oldCombinationShortcutInfo.mPrimShortcut.getUserId();
        int oldSecUserId = oldCombinationShortcutInfo.mSecShortcut.getUserId();
        return (TextUtils.equals(currentPrimPackageName, oldPrimPackageName)
                && TextUtils.equals(currentSecPackageName, oldSecPackageName)
                && currentPrimUserId == oldPrimUserId && currentSecUserId == oldSecUserId)
            || (TextUtils.equals(currentPrimPackageName, oldSecPackageName)
                && TextUtils.equals(currentSecPackageName, oldPrimPackageName)
                && currentPrimUserId == oldSecUserId && currentSecUserId == oldPrimUserId);
    }

    /**
     * 判断两个组合应用图标是否组合信息相同(区分主次)和组合方式相同
     *
     * @param combShortcutInfo 组合图标信息
     * @return true 信息完全相同，false 信息存在不同
     */
    public boolean isSameCombLayout(CombinationShortcutInfo combShortcutInfo) {
        // Order-sensitive and also requires the same layout. Objects.equals compares the boxed
        // user ids by value.
        if (combShortcutInfo == null) {
            return false;
        }

        if (getCombIconLayout() != combShortcutInfo.getCombIconLayout()) {
            return false;
        }

        return Objects.equals(getPrimPackage(), combShortcutInfo.getPrimPackage())
            && Objects.equals(getSecPackage(), combShortcutInfo.getSecPackage())
            && Objects.equals(getPrimUserId(), combShortcutInfo.getPrimUserId())
            && Objects.equals(getSecUserId(), combShortcutInfo.getSecUserId());
    }

    /**
     * Resolves a child in up to three attempts: first the intent as given, then after
     * PackageChangedUtil updates it, and finally by package alone with the component cleared. The
     * child keeps launchIntent itself as mIntent, so these changes also show in the caller's
     * Intent object.
     */
    private ShortcutInfo createChildInfo(int uId, Intent launchIntent, String packageName) {
        LauncherApplication application = LauncherApplication.getActiveInstance();
        if (application == null || launchIntent == null) {
            return null;
        }
        // 在重新解析组合中Intent时，如果解析失败，直接忽略该条数据
        ShortcutInfo child = new ShortcutInfo();
        child.mIntent = launchIntent;
        child.setUserId(uId);
        child.isCloneApp = uId == LauncherApplication.getCloneUid();
        UserHandleCompat userHandle = UserHandleCompat.fromUser(UserInfoCache.getInstance().getUserHandle(uId));
        LauncherActivityInfoCompat info = LauncherAppsCompat.getInstance(application).resolveActivity(
            launchIntent, userHandle);
        // 解析失败时先按包变更流程更新Intent后重试，仍失败则去掉组件名，按包名重新解析
        if (info == null) {
            // PackageChangedUtil updates child.mIntent in place, and the resolve is retried on the
            // updated intent.
            PackageChangedUtil.getInstance(application).updateDatabaseIntent(child.mIntent);
            info = LauncherAppsCompat.getInstance(application).resolveActivity(
                child.mIntent, userHandle);
            Logger.info("CombinationShortcutInfo ", "createChildInfo package change");
        }
        if (info == null) {
            ComponentName oldComponentName = launchIntent.getComponent();
            child.mIntent.setComponent(null);
            // Takes the package from the old component when there is one, otherwise from
            // packageName. For example, an intent with no component and packageName "com.a" is
            // resolved by the package "com.a".
            child.mIntent.setPackage(oldComponentName != null ? oldComponentName.getPackageName() : packageName);
            info = LauncherAppsCompat.getInstance(application).resolveActivity(
                child.mIntent, userHandle);
            Logger.info("CombinationShortcutInfo ", "createChildInfo refresh component and package");
        }

        if (info != null) {
            // The icon cache fills the title and icon only when a resolve attempt succeeded.
            application.getIconCache().getTitleAndIcon(child, info, null);
        }

        // A child without a title or icon counts as failed, which makes the constructor drop the
        // whole item.
        if (TextUtils.isEmpty(child.getTitle()) || child.getIcon() == null) {
            return null;
        }
        return child;
    }

    /**
     * Takes the layout, icon and title from another item for the same pair. If the other item's
     * primary package or user id differs from this one's, the children are swapped first, so this
     * item (A, B) and the other (B, A) leave this item as (B, A).
     */
    public void exchangeCombinationShortcutInfo(CombinationShortcutInfo relocationCombinationShortcutInfo) {
        if (relocationCombinationShortcutInfo == null) {
            return;
        }
        if (!TextUtils.equals(getPrimPackage(), relocationCombinationShortcutInfo.getPrimPackage())
            || getPrimUserId() != relocationCombinationShortcutInfo.getPrimUserId()) {
            ShortcutInfo temp = mPrimShortcut;
            mPrimShortcut = mSecShortcut;
            mSecShortcut = temp;
        }
        mCombIconLayout = relocationCombinationShortcutInfo.getCombIconLayout();
        // Both children must be present here, because refreshIntent reads each child's intent.
        refreshIntent();
        setIcon(relocationCombinationShortcutInfo.getIcon());
        setTitle(relocationCombinationShortcutInfo.getTitle());
    }

    /**
     * Rebuilds the same extras as the constructors from the current children. The names and user
     * ids are read through the getters, so they follow any swap.
     */
    private void refreshIntent() {
        mIntent = new Intent()
                .putExtra("prim_package_name", getPrimPackage())
                .putExtra("sec_package_name", getSecPackage())
                .putExtra("prim_user_id", getPrimUserId())
                .putExtra("sec_user_id", getSecUserId())
                // Intent以Uri形式保存
                .putExtra("prim_intent", mPrimShortcut.mIntent.toUri(0))
                .putExtra("sec_intent", mSecShortcut.mIntent.toUri(0))
                .putExtra("icon_style",mCombIconLayout);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // A missing child is shown as an empty string, for example "X--" when only the primary is
        // present.
        String primString = mPrimShortcut != null ? mPrimShortcut.toString() : "";
        String secString = mSecShortcut != null ? mSecShortcut.toString() : "";
        return builder.append(primString).append("--").append(secString).toString();
    }

    public int getCombIconLayout() {
        return mCombIconLayout;
    }

    public ShortcutInfo getPrimShortcut() {
        return mPrimShortcut;
    }

    public ShortcutInfo getSecShortcut() {
        return mSecShortcut;
    }

    /**
     * Whether item is valid or not.
     * @return true for valid,or false for invalid
     */
    public boolean isChildItemValid() {
        // The constructors that return early leave at least one child null, so this is false for
        // those items.
        return (mPrimShortcut != null && mSecShortcut != null);
    }
}
