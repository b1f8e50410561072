/*
 * Decides whether a launcher shortcut duplicates one that the model already holds. Each public
 * entry point takes a candidate list or gathers the workspace items and the id-map values. It
 * skips anything that is not a ShortcutInfo and asks isSameShortcut about each remaining item.
 * isSameShortcut requires the same user, then matches system switches by type id, or matches
 * shortcuts whose ids agree and whose trimmed titles are equal ignoring case, and ends with a
 * component check or an intent comparison. shortcutExists adds a fallback that compares the title
 * with installed activity labels.
 */
package com.huawei.android.launcher.utils.shortcut;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.abilityform.model.SystemSwitchInfo;
import com.huawei.android.launcher.cloneapp.CloneAppManager;
import com.huawei.android.launcher.compat.LauncherActivityInfoCompat;
import com.huawei.android.launcher.compat.LauncherAppsCompat;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PackageManagerHelper;
import com.huawei.android.launcher.utils.string.StringUtils;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;

// 快捷方式的去重方法
public class RepeatShortcutCheckUtils {
    private static final String TAG = "RepeatShortcutCheckUtils";

    /**
     * 判断是否具有相同快捷方式
     * @param infos 含相同属性的itemInfo对象的集合
     * @param itemInfo 需要校验itemInfo对象
     * @return 含相同快捷方式返回true, 否则返回false
     */
    public static boolean haveSameShortcut(List<ItemInfo> infos, ItemInfo itemInfo) {
        // A null list has nothing to compare against, so no duplicate is reported.
        if (infos == null) {
            return false;
        }
        for (ItemInfo item : infos) {
            // Only ShortcutInfo pairs are compared; when itemInfo is any other kind of item, every
            // iteration fails this test and the result is false.
            if (item instanceof ShortcutInfo
                && itemInfo instanceof ShortcutInfo
                && isSameShortcut((ShortcutInfo) item, (ShortcutInfo) itemInfo)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否改shortcutInfo对象是重复的，如果重复返回原始对应对象
     * @param context getApplicationContext
     * @param checkTarget 需要校验ShortcutInfo对象
     * @return shortcutInfo
     */
    public static Optional<ShortcutInfo> getOriginalShortcutInfo(Context context, ShortcutInfo checkTarget) {
        // Without a target or its intent there is nothing to match, so the result is empty rather
        // than an error.
        if (checkTarget == null || checkTarget.mIntent == null) {
            return Optional.empty();
        }
        Intent intent = new Intent(checkTarget.mIntent);
        // The search runs only when the launcher policy asks for repeats of this item type to be
        // removed, or when the component belongs to a clone app; otherwise no original is looked
        // up.
        if (!LauncherApplication.getLauncherPolicy().shouldRemoveRepeat(checkTarget.getItemType())
            && !CloneAppManager.getInstance().isCloneApp(intent.getComponent())) {
            return Optional.empty();
        }

        // Workspace items and all id-map values are merged into one set, so an object held by both
        // collections is checked once.
        final Set<ItemInfo> tempValues = new HashSet<>(LauncherModel.getWorkspaceItems());
        Collection<ItemInfo> collectionTemp = LauncherModel.getItemsIdMap().values();
        tempValues.addAll(collectionTemp);
        for (ItemInfo itemInfo : tempValues) {
            if (!(itemInfo instanceof ShortcutInfo)) {
                continue;
            }
            ShortcutInfo info = (ShortcutInfo) itemInfo;
            if (info.mIntent == null) {
                continue;
            }
            if (isSameShortcut(checkTarget, info)) {
                // The first match in set iteration order is returned; when several duplicates
                // exist, which one is found depends on that order.
                return Optional.ofNullable(info);
            }
        }
        return Optional.empty();
    }

    /**
     * 快捷方式是否重复
     * @param context getApplicationContext
     * @param info 需要校验ShortcutInfo对象
     * @return 重复 true、否则false
     */
    public static boolean shortcutExists(Context context, ShortcutInfo info) {
        // Unlike getOriginalShortcutInfo, a missing info or intent is reported as already
        // existing.
        if (info == null || info.mIntent == null) {
            return true;
        }
        Intent intent = new Intent(info.mIntent);
        // When removing repeats is off for this type and the component is not a clone app, nothing
        // counts as a duplicate.
        if (!LauncherApplication.getLauncherPolicy().shouldRemoveRepeat(info.getItemType())
            && !CloneAppManager.getInstance().isCloneApp(intent.getComponent())) {
            return false;
        }
        final Set<ItemInfo> tempValues = new HashSet<>(LauncherModel.getWorkspaceItems());
        Collection<ItemInfo> collectionTemp = LauncherModel.getItemsIdMap().values();
        tempValues.addAll(collectionTemp);
        // Set when a stored shortcut launches the same component but did not count as the same
        // shortcut; it turns off the label fallback below.
        boolean isContain = false;
        Logger.info("RepeatShortcutCheckUtils", String.format(Locale.ENGLISH,
            "tempValues=%d sItemsIdMap=%d getWorkspaceItems()=%d", tempValues.size(),
            LauncherModel.getItemsIdMap().size(), LauncherModel.getWorkspaceItems().size()));
        for (ItemInfo itemInfo : tempValues) {
            if (!(itemInfo instanceof ShortcutInfo)) {
                continue;
            }
            ShortcutInfo shortcutInfo = (ShortcutInfo)itemInfo;
            if (shortcutInfo.mIntent == null) {
                continue;
            }
            if (isSameShortcut(info, shortcutInfo)) {
                return true;
            } else if (PackageManagerHelper.isSameComponentName(shortcutInfo.mIntent.getComponent(),
                intent.getComponent())) {
                isContain = true;
            }
        }
        // A shortcut without a title cannot be compared with activity labels, so at this point it
        // is not a duplicate.
        if (info.getTitle() == null) {
            return false;
        }
        String trim = StringUtils.trim(info.getTitle().toString());
        // This fallback runs for a component that no stored shortcut uses. It asks the system for
        // the package's activities for this user. The shortcut exists when the activity with the
        // same component has a trimmed label equal to the title. Example: the title " Mail" trims
        // to "Mail" and matches the label "Mail ". This comparison is case-sensitive, unlike the
        // one in isSameShortcut.
        if (!isContain && trim != null && intent.getComponent() != null) {
            Logger.ii(TAG, String.format(Locale.ENGLISH,
                "Not find the same ComponentName in itemInfos:%s", intent.getComponent()));
            List<LauncherActivityInfoCompat> infos = LauncherAppsCompat.getInstance(context).getActivityList(
                intent.getComponent().getPackageName(), info.getUser());
            for (LauncherActivityInfoCompat tempInfo : infos) {
                if (!intent.getComponent().equals(tempInfo.getComponentName())) {
                    continue;
                }
                if (tempInfo.getLabel().toString().trim().equals(trim)) {
                    Logger.ii(TAG, String.format(Locale.ENGLISH,
                        "exists same shortcut component=%s", intent.getComponent()));
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * Both items must have the same user and both must carry intents. Two system switches match on
     * type id alone. Otherwise a shortcut id on the target must equal the other's ignoring case,
     * and the trimmed titles must be equal ignoring case. Then either the components agree and the
     * shortcut-id kinds do not conflict, or isIntentEquals judges the intents equal.
     */
    private static boolean isSameShortcut(ShortcutInfo checkTarget, ShortcutInfo shortcutInfo) {
        if (checkTarget == null || checkTarget.mIntent == null) {
            return false;
        }
        if (!shortcutInfo.getUser().equals(checkTarget.getUser())) {
            return false;
        }
        if (shortcutInfo.mIntent == null) {
            return false;
        }
        // System switch pairs are decided before the id and title checks, so two switches of the
        // same type match even when their titles differ.
        if (isSameSystemSwitch(checkTarget, shortcutInfo)) {
            return true;
        }
        // When the target has no shortcut id, the id check passes whatever the other item holds;
        // the other's id is read only when the target has one.
        String shortcutid = checkTarget.mIntent.getStringExtra("shortcut_id");
        String shortcutid2 = (shortcutid != null)
            ? shortcutInfo.mIntent.getStringExtra("shortcut_id") : null;
        boolean checkId = shortcutid == null || shortcutid.equalsIgnoreCase(shortcutid2);
        if (!checkId) {
            return false;
        }
        // This stays 0, meaning accepted, for items whose type is not 7. For type 7 it records
        // whether the call or sendto kinds of the two ids agree. Example: a target without
        // shortcut_id against "shortcut-call-5" gives kinds 0 and 1, so -1, and equal components
        // are then rejected.
        int admissible = 0;
        if (shortcutInfo.getItemType() == 7) {
            admissible = checkShortcutIdsType(checkTarget, shortcutInfo);
        }
        String trim = null;
        if (shortcutInfo.getTitle() != null) {
            trim = StringUtils.trim(shortcutInfo.getTitle().toString());
        }
        // A target without a title never matches, even when the other item also has none.
        if (checkTarget.getTitle() == null) {
            return false;
        }
        String trim2 = StringUtils.trim(checkTarget.getTitle().toString());
        // equalsIgnoreCase returns false for a null argument, so a stored shortcut without a title
        // never matches.
        if (trim2 != null && trim2.equalsIgnoreCase(trim)) {
            // isIntentEquals can overwrite the flags of its first argument, so it receives a copy
            // of the target intent instead of the target's own.
            Intent targetIntent = new Intent(checkTarget.mIntent);
            Intent info = shortcutInfo.mIntent;
            ComponentName cn = targetIntent.getComponent();
            if (PackageManagerHelper.isSameComponentName(info.getComponent(), cn)) {
                // With the same component the pair matches unless the shortcut-id kinds conflict
                // (-1).
                return admissible == 0 || admissible == 1;
            } else {
                return isIntentEquals(targetIntent, info);
            }
        }
        return false;
    }

    /**
     * Two SystemSwitchInfo items are the same when both intents carry the same system_switch_type
     * extra. A missing extra reads as -1 and never matches, even against another missing one.
     * Mixed or non-switch pairs return false, so isSameShortcut goes on to its other checks.
     */
    private static boolean isSameSystemSwitch(ShortcutInfo checkTarget, ShortcutInfo shortcutInfo) {
        boolean isTargetSwitch = checkTarget instanceof SystemSwitchInfo;
        boolean isShortcutSwitch = shortcutInfo instanceof SystemSwitchInfo;
        if (isTargetSwitch && isShortcutSwitch) {
            int currentTypeId = checkTarget.mIntent.getIntExtra(
                "system_switch_type", -1);
            int targetTypeId = shortcutInfo.mIntent.getIntExtra(
                "system_switch_type", -1);
            return currentTypeId != -1 && currentTypeId == targetTypeId;
        } else {
            return false;
        }
    }

    /**
     * @param info1 checkTarget
     * @param info2 shortcutInfo
     * @return 两者均为普通类型返回0，类型相同返回1，否则返回-1
     */
    @SuppressLint("PreferForInList")
    private static int checkShortcutIdsType(ShortcutInfo info1, ShortcutInfo info2) {
        // Example: two "shortcut-call-" ids give kinds 1 and 1, so 1; a call id against a plain id
        // gives 1 and 0, so -1.
        int admissible = 0;
        int type1 = accessShortcutType(info1);
        int type2 = accessShortcutType(info2);
        if ((type1 == 0 && type2 == 0)) {
            admissible = 0;
        } else if (type1 == type2) {
            admissible = 1;
        } else {
            admissible = -1;
        }
        return admissible;
    }

    /**
     * @param info ShortcutInfo
     * @return access shortcut type: 1 for call, 2 for sendto, 0 otherwise
     */
    private static int accessShortcutType(ShortcutInfo info) {
        if (info != null && info.mIntent != null) {
            String shortcutId = info.mIntent.getStringExtra("shortcut_id");
            if (shortcutId != null) {
                // The prefix tests are case-sensitive while isSameShortcut compares ids ignoring
                // case, so ids that differ only in the case of the prefix get different kinds.
                if (shortcutId.startsWith("shortcut-call-")) {
                    return 1;
                }
                if (shortcutId.startsWith("shortcut-sendto-")) {
                    return 2;
                }
            }
        }
        return 0;
    }

    /**
     * Compares two intents in stages. First come their URI forms after intent1 takes the flags of
     * intent2, so flag differences are ignored. Next come their toString forms. Last, when
     * "#Intent" sits at the same index in both URIs, the text before it is compared. Example: two
     * http URIs that differ only after "#Intent" count as equal.
     */
    private static boolean isIntentEquals(Intent intent1, Intent intent2) {
        String intent1Uri = intent1.toUri(0);
        int oldIntent1Flags = intent1.getFlags();
        // Flags are part of the URI form, so they are copied from intent2 before intent1's URI is
        // rebuilt; this changes intent1 itself.
        if (intent1.getFlags() != intent2.getFlags()) {
            intent1.setFlags(intent2.getFlags());
            intent1Uri = intent1.toUri(0);
        }
        String intent2Uri = intent2.toUri(0);

        if (intent1Uri.equals(intent2Uri)) {
            return true;
        }
        String url1Trim = intent1.toString().trim();
        String url2Trim = intent2.toString().trim();
        if (url1Trim.equals(url2Trim)) {
            return true;
        }
        String INTENT_FLAG = "#Intent";
        // Two http URIs match when "#Intent" sits at the same index in both and the text before it
        // is identical.
        if (intent1Uri.startsWith("http://") && intent2Uri.startsWith("http://")) {
            int flagIndex = intent1Uri.indexOf(INTENT_FLAG);
            if (flagIndex != -1 && intent2Uri.indexOf(INTENT_FLAG) == flagIndex && intent1Uri.regionMatches(0, intent2Uri, 0, flagIndex)) {
                return true;
            }
        } else if (intent1Uri.indexOf(INTENT_FLAG) > 0) {
            int flagIndex = intent1Uri.indexOf(INTENT_FLAG);
            if (flagIndex < 0) {
                return false;
            }
            if (intent2Uri.indexOf(INTENT_FLAG) == flagIndex && intent1Uri.regionMatches(0, intent2Uri, 0, flagIndex)) {
                return true;
            }
        } else {
            Logger.info(TAG, "go to else branch");
        }
        // Puts intent1's original flags back before reporting no match.
        intent1.setFlags(oldIntent1Flags);
        return false;
    }
}
