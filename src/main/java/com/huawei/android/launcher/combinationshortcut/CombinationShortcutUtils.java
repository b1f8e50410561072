/*
 * Connects the launcher's combination shortcuts to system combination services reached by
 * reflection, and keeps launcher views and the database in step with them. Each shortcut pairs a
 * primary and a secondary package, each with a user id. The static clone list is built from a
 * bundle by initCombShortcutCloneList. isInCombCloneList then shrinks it, one entry per matched
 * intent, and cleanUpAfterClone asks the system to remove whatever is left and resets the list to
 * null. Other helpers find the view that shows a given combination, update its info, title and
 * icon, and write the result through ModelWriter. Reflection failures are only logged, so callers
 * never learn that a system call did not happen.
 */
package com.huawei.android.launcher.combinationshortcut;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.huawei.android.app.CombinationDataListenerEx;
import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.DatabaseUtils;
import com.huawei.android.launcher.FolderIcon;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.Workspace;
import com.huawei.android.launcher.cardfolder.CardFolder;
import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.exitapp.ExitAppAnimationManager;
import com.huawei.android.launcher.graphics.LauncherIcons;
import com.huawei.android.launcher.model.ModelWriter;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.IntentUtils;
import com.huawei.android.launcher.utils.LauncherReporterUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.ViewUtils;
import com.huawei.android.launcher.utils.system.UserInfoCache;
import com.huawei.android.launcher.work.WorkUtilities;
import com.huawei.android.os.UserHandleEx;

import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 组合快捷方式的工具类
 */
public class CombinationShortcutUtils {
    private static final String TAG = "CombinationShortcutUtils ";

    /**
     * 删除/添加组合快捷方式失败
     */
    private static final int FAILED = 6;

    /**
     * Stays null until initCombShortcutCloneList gets a non-empty list, and goes back to null
     * after cleanUpAfterClone drains it. As a CopyOnWriteArrayList, each loop over it reads a
     * snapshot, so a removal in isInCombCloneList does not break a loop that is already running.
     */
    private static List<HashMap<String, String>> sCombShortcutCloneList;

    /**
     * 组合快捷方式是否重复
     *
     * @param info 组合快捷方式信息
     * @return 是否存在组合快捷方式信息
     */
    public static boolean isRepeatCombinationShortcut(CombinationShortcutInfo info) {
        // A null info never counts as a duplicate.
        if (info == null) {
            return false;
        }
        // The model's list is checked in order, and the first entry that repeat() accepts ends the
        // search.
        for (CombinationShortcutInfo item : LauncherModel.getCombinationShortcuts()) {
            if (info.repeat(item)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 通知分屏
     *
     * @param resCode    是否删除组合快捷方式成功
     * @param bundle     bundle信息
     * @param changeType change类型
     */
    public static void setDataChangeResult(int resCode, Bundle bundle, int changeType) {
        try {
            Logger.info(TAG, String.format(Locale.ENGLISH, "setDataChangeResult, resCode = %d, changeType = %d", resCode, changeType));
            // WindowManagerEx is looked up at run time and a fresh instance is built on each call,
            // so its no-argument constructor must be reachable. Any failure in lookup,
            // construction or the call is logged and swallowed.
            Class<?> clazz = Class.forName("com.huawei.android.app.WindowManagerEx");
            Method method = clazz.getDeclaredMethod("setCombinationDataChangeResult", int.class, Bundle.class, int.class);
            Object windowManagerObj = clazz.newInstance();
            method.invoke(windowManagerObj, resCode, bundle, changeType);
        } catch (ClassNotFoundException | NoSuchMethodException | InstantiationException | InvocationTargetException | IllegalAccessException | IllegalArgumentException e) {
            Logger.warn(TAG, "setDataChangeResult known exception");
        } catch (Exception e) {
            Logger.warn(TAG, "setDataChangeResul unknown exception");
        }
    }

    /**
     * 初始化组合快捷方式clone列表
     *
     * @param bundle 组合快捷方式列表信息
     */
    public static void initCombShortcutCloneList(Bundle bundle) {
        // A null bundle or a payload of the wrong type gives an empty list, and an empty list
        // returns here. Any list stored earlier is then left as it was.
        List<HashMap<String, String>> list = parseCombinationDataBundle(bundle);
        if (list.size() == 0) {
            return;
        }

        // Replaces the static list as a whole rather than merging into it.
        transCombShortcutCloneList(list);

        Logger.info(TAG, "initCombShortcutCloneList size:" + sCombShortcutCloneList.size());
        for (HashMap<String, String> data : sCombShortcutCloneList) {
            Logger.info(TAG, "initCombShortcutCloneList data:" + data.toString());
        }
    }

    private static List<HashMap<String, String>> parseCombinationDataBundle(Bundle bundle) {
        if (bundle == null) {
            Logger.err(TAG, "initCombShortcutList bundle null");
            return new ArrayList<>();
        }
        // Only the outer type of the "comb_data_list" value is checked here. The element maps are
        // assumed to hold string keys and values.
        Serializable serializable = bundle.getSerializable("comb_data_list");
        if (!(serializable instanceof ArrayList)) {
            Logger.warn(TAG, "initCombShortcutList not list");
            return new ArrayList<>();
        }
        return (ArrayList<HashMap<String, String>>) serializable;
    }

    // 组合快捷方式clone列表中如果存在同一个桌面有多种应用的组合快捷方式，
    // 则把这些类型的组合快捷方式分别存到列表中
    private static void transCombShortcutCloneList(List<HashMap<String, String>> list) {
        // A new list on each call, so entries from an earlier init are dropped.
        sCombShortcutCloneList = new CopyOnWriteArrayList<>();
        for (HashMap<String, String> item : list) {
            // Expansion example: an entry whose launcher_record is "1-3" becomes two entries, one
            // with "1" and one with "3". A missing or empty record becomes a single entry with
            // "-1". Because the types pass through a set, "2-2" gives just one entry.
            Set<Integer> launcherTypes = getLauncherTypes(item);
            if (launcherTypes.isEmpty()) {
                // The incoming map itself is changed here, because it is stored as it is and not
                // copied.
                item.put("launcher_record", String.valueOf(-1));
                sCombShortcutCloneList.add(item);
            } else {
                for (Integer type : launcherTypes) {
                    // Each launcher type gets its own copy, so the copies do not share one
                    // launcher_record value.
                    HashMap<String, String> itemConClone = new HashMap<>(item);
                    itemConClone.put("launcher_record", String.valueOf(type));
                    sCombShortcutCloneList.add(itemConClone);
                }
            }
        }
    }

    private static Set<Integer> getLauncherTypes(HashMap<String, String> item) {
        // A HashSet, so the expanded entries need not follow the order of the types in the string.
        Set<Integer> types = new HashSet<>(1);
        String typeString = item.getOrDefault("launcher_record", "");
        if (TextUtils.isEmpty(typeString)) {
            return types;
        }
        String subSequence = "-";
        // Empty pieces, as in "1--2", are skipped. If no piece parses, for example "x", the set
        // stays empty and the caller stores the entry with "-1".
        String[] splitStrings = typeString.split(subSequence);
        for (String type : splitStrings) {
            if (TextUtils.isEmpty(type)) {
                continue;
            }
            try {
                // A piece that is not a number is logged and skipped; the other pieces are still
                // used.
                types.add(Integer.parseInt(type));
            } catch (NumberFormatException e) {
                Logger.err(TAG, "getLauncherTypes parse error:" + type);
            }
        }

        return types;
    }

    /**
     * 清理组合快捷方式clone列表
     *
     * @param db         数据库
     * @param combKeySet 组合快捷方式键集
     */
    public static void cleanUpAfterClone(SQLiteDatabase db, List<String> combKeySet) {
        // A null list means no clone list was stored, or cleanup has already run. In that case the
        // system is told the result only when the database holds none of the given keys.
        if (sCombShortcutCloneList == null) {
            if (!isCombinationExist(db, combKeySet)) {
                // 若clone列表为null，并且不存在组合快捷方式，则直接通知分屏
                int changeType = 2;
                setDataChangeResult(100, new Bundle(), changeType);
            }
            return;
        }

        Logger.info(TAG, "clearCloneList size:" + sCombShortcutCloneList.size());
        // An empty list returns without being reset to null, so later calls keep returning here
        // until the next init.
        if (sCombShortcutCloneList.isEmpty()) {
            return;
        }

        // Each entry still here was not claimed by isInCombCloneList and is sent to the system for
        // removal. Missing user ids and launcher records get the fallbacks 0 and -1 passed to
        // string2Int.
        for (HashMap<String, String> item : sCombShortcutCloneList) {
            Bundle bundle = new Bundle();
            bundle.putString("primary_packageName", item.get("primary_packageName"));
            bundle.putString("secondary_packageName", item.get("secondary_packageName"));
            bundle.putInt("primary_userId", DataProcessUtil.string2Int(item.get("primary_userId"), 0));
            bundle.putInt("secondary_userId", DataProcessUtil.string2Int(item.get("secondary_userId"), 0));
            bundle.putInt("launcher_record", DataProcessUtil.string2Int(item.get("launcher_record"), -1));
            removeCombinationInfo(bundle);
        }
        // Cleared and then nulled, so isInCombCloneList returns false from now on and the next
        // init starts fresh.
        sCombShortcutCloneList.clear();
        sCombShortcutCloneList = null;
    }

    private static boolean isCombinationExist(SQLiteDatabase db, List<String> combKeyList) {
        // A null database or an empty key list counts as no combination present.
        if (db == null || CollectionUtil.isListEmpty(combKeyList)) {
            return false;
        }

        for (String combKey : combKeyList) {
            if (TextUtils.isEmpty(combKey)) {
                continue;
            }
            final String shortcutIdReplace = "temp_";
            // Removes only the first "temp_", so "temp_abc" becomes "abc" and a key without the
            // prefix is used as it is. It is then checked against container value 14.
            String replaceString = combKey.replaceFirst(shortcutIdReplace, "");
            final int launcherContainer = 14;
            // The first key found in the database ends the search.
            if (DatabaseUtils.dbIsItemExist(db, replaceString, launcherContainer)) {
                // 存在组合快捷方式信息，直接返回true
                return true;
            }
        }
        return false;
    }

    /**
     * 是否在组合快捷方式clone列表中
     *
     * @param intent      意图
     * @param launcherTag launcher
     * @return 是否在组合快捷方式clone列表中
     */
    public static boolean isInCombCloneList(Intent intent, int launcherTag) {
        // An entry matches when its packages and user ids fit the intent, in either order, and its
        // launcher_record equals launcherTag. The first match is removed, so each entry is claimed
        // at most once. A repeated identical intent matches only a duplicate entry if one exists.
        boolean isInCombCloneList = false;
        if (intent != null && sCombShortcutCloneList != null) {
            HashMap<String, String> equalsComb = null;
            for (HashMap<String, String> combInfo : sCombShortcutCloneList) {
                if (isCombEquals(combInfo, intent, launcherTag)) {
                    equalsComb = combInfo;
                    isInCombCloneList = true;
                    break;
                }
            }

            if (equalsComb != null) {
                // Removed after the loop, not while iterating, and only the single matched entry.
                sCombShortcutCloneList.remove(equalsComb);
            }
        }

        return isInCombCloneList;
    }

    private static boolean isCombEquals(HashMap<String, String> combInfo, Intent intent, int launcherTag) {
        if (!isPackageAndUserIdMatch(combInfo, intent)) {
            return false;
        }
        // Compared as strings: launcherTag 3 matches "3", and -1 matches the "-1" that
        // transCombShortcutCloneList stores for entries with no record.
        String intentTag = combInfo.getOrDefault("launcher_record", "");
        return TextUtils.equals(intentTag, String.valueOf(launcherTag));
    }

    /**
     * 包名、用户id是否匹配(按原顺序或主次交换后的顺序匹配均可)
     *
     * @param combInfo 组合快捷方式信息
     * @param intent   意图
     * @return 包名用户id是否匹配
     */
    private static boolean isPackageAndUserIdMatch(HashMap<String, String> combInfo, Intent intent) {
        // The intent uses the extras prim_package_name, sec_package_name, prim_user_id and
        // sec_user_id. The map uses primary_packageName, secondary_packageName, primary_userId and
        // secondary_userId.
        String primaryPackage = IntentUtils.getIntentStringExtra(intent, "prim_package_name", "");
        String primaryPackageInExist = combInfo.getOrDefault("primary_packageName", "");
        if (TextUtils.isEmpty(primaryPackage) || TextUtils.isEmpty(primaryPackageInExist)) {
            return false;
        }

        String secondPackage = IntentUtils.getIntentStringExtra(intent, "sec_package_name", "");
        String secondPackageInExist = combInfo.getOrDefault("secondary_packageName", "");
        if (TextUtils.isEmpty(secondPackage) || TextUtils.isEmpty(secondPackageInExist)) {
            return false;
        }

        String primaryUserIdInExist = combInfo.getOrDefault("primary_userId", "");
        String secondUserIdInExist = combInfo.getOrDefault("secondary_userId", "");
        // The map must hold both user ids. The intent's ids fall back to 0 when absent, so a
        // stored "0" matches an intent that has no user extras.
        if (TextUtils.isEmpty(primaryUserIdInExist) || TextUtils.isEmpty(secondUserIdInExist)) {
            return false;
        }
        int primaryUserId = IntentUtils.getIntentIntExtra(intent, "prim_user_id", 0);
        int secondUserId = IntentUtils.getIntentIntExtra(intent, "sec_user_id", 0);

        boolean isMatch1 = TextUtils.equals(primaryPackage, primaryPackageInExist)
            && TextUtils.equals(secondPackage, secondPackageInExist);
        boolean isMatch2 = TextUtils.equals(String.valueOf(primaryUserId), primaryUserIdInExist)
            && TextUtils.equals(String.valueOf(secondUserId), secondUserIdInExist);
        boolean isFirstMatch = isMatch1 && isMatch2;

        // Swapped example: stored A/0 as primary and B/10 as secondary. An intent with primary
        // B/10 and secondary A/0 matches here. Packages and users must swap together, so primary
        // B/0 with secondary A/10 matches in neither order.
        boolean isMatch3 = TextUtils.equals(primaryPackage, secondPackageInExist)
            && TextUtils.equals(secondPackage, primaryPackageInExist);
        boolean isMatch4 = TextUtils.equals(String.valueOf(primaryUserId), secondUserIdInExist)
            && TextUtils.equals(String.valueOf(secondUserId), primaryUserIdInExist);
        boolean isSecondMatch = isMatch3 && isMatch4;

        return isFirstMatch || isSecondMatch;
    }

    /**
     * 注册对组合快捷方式监听
     */
    public static void registerCombination() {
        try {
            Logger.info(TAG, "register combination data change");
            // 通过反射注册监听，监听接口由动态代理实现
            InvocationHandler handler = new HwMultiWindowCombDataHandler();
            Class<?> clazz = Class.forName("com.huawei.android.app.WindowManagerEx");
            Class<?> clazzInterface = CombinationDataListenerEx.class;
            // The proxy implements CombinationDataListenerEx and is loaded with that interface's
            // class loader.
            Object proxy = Proxy.newProxyInstance(clazzInterface.getClassLoader(), new Class<?>[]{clazzInterface}, handler);
            String launcherPkg = "com.huawei.android.launcher";
            Method method = clazz.getDeclaredMethod("registerCombinationListener", int.class, String.class, clazzInterface);
            Object windowManagerObj = clazz.newInstance();
            // Registers for the current user id and the launcher package string;
            // unregisterCombination passes the same pair.
            method.invoke(windowManagerObj, UserHandleEx.myUserId(), launcherPkg, proxy);
        } catch (ClassNotFoundException | NoSuchMethodException | InstantiationException | InvocationTargetException | IllegalAccessException | IllegalArgumentException e) {
            Logger.warn(TAG, "registerCombination known exception");
        } catch (Exception e1) {
            Logger.warn(TAG, "registerCombination unknown exception");
        }
    }

    /**
     * 注销对组合快捷方式监听
     */
    public static void unregisterCombination() {
        try {
            Logger.info(TAG, "unregister combination data change");
            Class<?> clazz = Class.forName("com.huawei.android.app.WindowManagerEx");
            String launcherPkg = "com.huawei.android.launcher";
            Method method = clazz.getDeclaredMethod("unregisterCombinationListener", int.class, String.class);
            Object windowManagerObj = clazz.newInstance();
            // Same user id and package string as in registerCombination, so it undoes that
            // registration.
            method.invoke(windowManagerObj, UserHandleEx.myUserId(), launcherPkg);
        } catch (ClassNotFoundException | NoSuchMethodException | InstantiationException | InvocationTargetException | IllegalAccessException | IllegalArgumentException e) {
            Logger.warn(TAG, "unregisterCombination known exception");
        } catch (Exception e1) {
            Logger.warn(TAG, "unregisterCombination unknown exception");
        }
    }

    /**
     * 移除组合快捷方式
     *
     * @param info 快捷方式信息
     */
    public static void removeCombinationInfo(ItemInfo info) {
        // Anything that is not a combination shortcut, null included, is ignored.
        if (!(info instanceof CombinationShortcutInfo)) {
            return;
        }
        CombinationShortcutInfo combInfo = (CombinationShortcutInfo) info;
        final Bundle bundle = new Bundle();
        bundle.putString("primary_packageName", combInfo.getPrimPackage());
        bundle.putString("secondary_packageName", combInfo.getSecPackage());
        bundle.putInt("primary_userId", combInfo.getPrimUserId());
        bundle.putInt("secondary_userId", combInfo.getSecUserId());
        // Uses the current launcher type from Settings. The clone cleanup path uses each entry's
        // recorded type instead.
        bundle.putInt("launcher_record", Settings.getLauncherType());

        // Order: the opened-app record is dropped, then the system is asked to remove the
        // combination, then the removal is reported. The report is still sent when the reflective
        // removal fails, because that failure is swallowed.
        ExitAppAnimationManager.removeOpenedAppInfo(combInfo);
        removeCombinationInfo(bundle);
        LauncherReporterUtils.reportRemoveCombination(Launcher.getLauncher(), combInfo);
    }

    /**
     * 移除组合快捷方式信息
     *
     * @param bundle 移除组合快捷方式信息
     */
    public static void removeCombinationInfo(Bundle bundle) {
        // Logged before the null check, so a null bundle is logged as "null" and then ignored.
        Logger.info(TAG, String.format(Locale.ENGLISH, "removeCombinationInfo bundle:%s", bundle));
        if (bundle == null) {
            return;
        }
        try {
            // Goes through ActivityManagerEx, unlike the listener and result calls. An
            // IllegalArgumentException is not in the first catch, so it lands in the generic one.
            Class<?> clzz = Class.forName("com.huawei.android.app.ActivityManagerEx");
            Method method = clzz.getDeclaredMethod("removeCombinationInfo", Bundle.class);
            Object activityManagerObj = clzz.newInstance();
            method.invoke(activityManagerObj, bundle);
        } catch (ClassNotFoundException | NoSuchMethodException | InstantiationException | InvocationTargetException | IllegalAccessException e) {
            Logger.err(TAG, "removeCombinationInfo exception:" + e.getClass());
        } catch (Exception e1) {
            Logger.err(TAG, "removeCombinationInfo exception");
        }
    }

    /**
     * 是否为点击的组合快捷方式
     *
     * @param view 桌面的应用Icon
     * @return 是否为点击的组合快捷方式
     */
    public static boolean isClickCombinationShortcut(View view) {
        // A null view is only logged; the instanceof test below then returns false for it.
        if (view == null) {
            Logger.warn(TAG, "isClickCombinationShortcut params invalid");
        }

        // Needs both a BubbleTextView and a CombinationShortcutInfo tag, the same test as
        // isCombinationShortcut.
        return view instanceof BubbleTextView && view.getTag() instanceof CombinationShortcutInfo;
    }

    /**
     * 更新组合快捷方式view,分割条位置等展示相关属性更新完成后，
     *
     * @param view 组合快捷方式view
     * @param info 组合快捷方式信息
     * @return 更新状态码
     */
    public static int updateCombinationShortcutView(View view, CombinationShortcutInfo info) {
        // A null info fails at once with FAILED.
        if (info == null) {
            return FAILED;
        }

        if (view instanceof BubbleTextView && view.getTag() instanceof CombinationShortcutInfo) {
            return updateCombinationShortcut((BubbleTextView) view, info);
        } else if (view instanceof FolderIcon) {
            FolderIcon folderIcon = (FolderIcon) view;
            // In a folder, the first BubbleTextView child whose combination repeats info is the
            // one updated.
            Optional<BubbleTextView> bTvOptional = folderIcon.getChildViewInFolder().stream()
                    .filter(child -> (child instanceof BubbleTextView) && isMatchedView(child, info))
                    .map(child -> (BubbleTextView) child)
                    .findFirst();

            if (bTvOptional.isPresent()) {
                int result = updateCombinationShortcut(bTvOptional.get(), info);
                // A card folder is re-laid out whenever a matching child was found, even when the
                // update returned 5 or FAILED.
                if (folderIcon instanceof CardFolder) {
                    ((CardFolder) folderIcon).relayoutSize();
                }
                return result;
            }
        }

        // Any other view type, or a folder with no matching child, gives FAILED.
        return FAILED;
    }

    /**
     * 判断当前view是否匹配需更新的组合快捷方式信息
     *
     * @param view 要判断的组合快捷方式view
     * @param info 待更新的组合快捷方式信息
     * @return 当前view是否匹配需更新的组合快捷方式信息
     */
    public static boolean isMatchedView(View view, CombinationShortcutInfo info) {
        // Recursive: a folder matches when any child matches, including a child that is itself a
        // folder.
        if (view instanceof BubbleTextView && view.getTag() instanceof CombinationShortcutInfo) {
            return ((CombinationShortcutInfo) view.getTag()).repeat(info);
        } else if (view instanceof FolderIcon) {
            FolderIcon folderIcon = (FolderIcon) view;
            return folderIcon.getChildViewInFolder().stream()
                    .anyMatch(child -> isMatchedView(child, info));
        }

        return false;
    }

    private static int updateCombinationShortcut(BubbleTextView view, CombinationShortcutInfo info) {
        // Checks the tag again, so a caller that passes any BubbleTextView still gets FAILED and
        // not a cast error.
        if (!(view.getTag() instanceof CombinationShortcutInfo)) {
            return FAILED;
        }

        CombinationShortcutInfo shortcutInfo = (CombinationShortcutInfo) view.getTag();
        // Both the shown info and the new info need a primary shortcut, or the update fails.
        if (shortcutInfo.getPrimShortcut() == null || info.getPrimShortcut() == null) {
            return FAILED;
        }

        // An identical layout returns 5 without touching the view or the database.
        if (shortcutInfo.isSameCombLayout(info)) {
            // 添加已经存在的快捷方式就直接返回结果
            return 5;
        }

        // Changes the view's own tag object in place. The title, the drawable and the database row
        // are then all refreshed from that changed object, in that order, and 0 signals success.
        shortcutInfo.exchangeCombinationShortcutInfo(info);
        ViewUtils.updateBubbleTextViewTitle(view.getContext(), view, shortcutInfo);
        WorkUtilities.updateDrawableState(view, shortcutInfo.getIcon(), shortcutInfo);
        ModelWriter.updateItemInDatabase(Launcher.getLauncher(), shortcutInfo);

        return 0;
    }

    /**
     * 是否组合快捷方式
     *
     * @param view view
     * @return 是否组合快捷方式
     */
    public static boolean isCombinationShortcut(View view) {
        // Same test as isClickCombinationShortcut, without its null logging.
        if ((view instanceof BubbleTextView) && view.getTag() instanceof CombinationShortcutInfo) {
            return true;
        }
        return false;
    }

    /**
     * 根据组合数据bundle移除桌面上对应的组合快捷方式
     *
     * @param combDataBundle 组合数据bundle
     */
    public static void removeCombShortcutsByCombDataBundle(Bundle combDataBundle) {
        // With no launcher or workspace nothing is removed, and the bundle is not even parsed.
        if (Launcher.getLauncher() == null || Launcher.getLauncher().getWorkspace() == null) {
            Logger.info(TAG, "the Launcher or workspace is null");
            return;
        }
        Workspace workspace = Launcher.getLauncher().getWorkspace();
        // A null or malformed bundle becomes an empty list, which is still passed on to the
        // workspace.
        List<HashMap<String, String>> combDataList = parseCombinationDataBundle(combDataBundle);
        workspace.removeCombShortcutsCombDataList(workspace.getWorkspaceAndHotseatCellLayouts(), combDataList);
    }

    /**
     * 列表中是否包含该组合快捷方式
     *
     * @param combDataList 组合数据列表
     * @param combInfo     组合快捷方式信息
     * @return 是否包含该组合快捷方式
     */
    public static boolean isCombDataListContained(List<HashMap<String, String>> combDataList, CombinationShortcutInfo combInfo) {
        if (combDataList == null || combInfo == null) {
            return false;
        }
        // Matching reads the shortcut's intent extras, so primary and secondary may appear in
        // either order.
        return combDataList.stream().anyMatch(combData -> isPackageAndUserIdMatch(combData, combInfo.getIntent()));
    }

    /**
     * 更新组合图标
     *
     * @param context            上下文
     * @param combShortcutInfo   组合快捷方式信息
     * @param combShortcutTextView 组合快捷方式图标
     * @param otherShortcutInfo  其他快捷方式信息
     */
    public static void updateCombShortcutView(Context context, CombinationShortcutInfo combShortcutInfo,
                                              View combShortcutTextView, ShortcutInfo otherShortcutInfo) {
        if (combShortcutInfo == null || combShortcutInfo.mIntent == null
                || combShortcutTextView == null || context == null || otherShortcutInfo == null) {
            return;
        }
        ShortcutInfo primShortcutInfo = combShortcutInfo.getPrimShortcut();
        ShortcutInfo secShortcutInfo = combShortcutInfo.getSecShortcut();
        if (primShortcutInfo == null || secShortcutInfo == null) {
            return;
        }

        // 1 means otherShortcutInfo is the primary half; it must be applied through
        // isUpdatePrimSuccess or the view is left alone. 2 works the same for the secondary half.
        // -1 skips both checks and goes on to rebuild.
        if (isIncludeShortcutInfo(primShortcutInfo, secShortcutInfo, otherShortcutInfo) == 1) {
            // 主快捷方式信息未更新成功则不刷新组合快捷方式view
            if (!combShortcutInfo.isUpdatePrimSuccess(otherShortcutInfo)) {
                return;
            }
        } else if (isIncludeShortcutInfo(primShortcutInfo, secShortcutInfo, otherShortcutInfo) == 2) {
            // 次快捷方式信息未更新成功则不刷新组合快捷方式view
            if (!combShortcutInfo.isUpdateSecSuccess(otherShortcutInfo)) {
                return;
            }
        }

        // Example: primary title "A" and secondary title "B" give "A|B".
        String title = primShortcutInfo.getTitle() + "|" + secShortcutInfo.getTitle();
        combShortcutInfo.setTitle(title);
        // The icon is rebuilt from both halves using the shortcut's combination layout.
        Bitmap newIcon = LauncherIcons.createCombinationShortcutBitmap(primShortcutInfo, secShortcutInfo, combShortcutInfo.getCombIconLayout());
        combShortcutInfo.setIcon(newIcon);

        // Only a BubbleTextView gets its text set; any other view only gets the drawable update
        // below.
        if (combShortcutTextView instanceof BubbleTextView) {
            ((BubbleTextView) combShortcutTextView).setText(combShortcutInfo.getTitle());
        }

        WorkUtilities.updateDrawableState(combShortcutTextView, combShortcutInfo.getIcon(), combShortcutInfo);
        // Persisted last, after the title and icon in memory are updated.
        ModelWriter.updateItemInDatabase(context, combShortcutInfo);
    }

    /**
     * 判断其他快捷方式与主快捷方式还是次快捷方式的包名和用户一致
     *
     * @param primShortcutInfo 首要快捷方式信息
     * @param secShortcutInfo 二次快捷方式信息
     * @param otherShortcutInfo 其他快捷方式信息
     * @return 与主快捷方式一致返回1，与次快捷方式一致返回2，否则返回-1
     */
    public static int isIncludeShortcutInfo(ShortcutInfo primShortcutInfo, ShortcutInfo secShortcutInfo, ShortcutInfo otherShortcutInfo) {
        // Any null argument gives -1.
        if (primShortcutInfo == null || secShortcutInfo == null || otherShortcutInfo == null) {
            return -1;
        }
        String primPackageName = primShortcutInfo.getInfoPackageName();
        // The package name must be non-empty and the user handle found in UserInfoCache for the
        // primary half; otherwise -1.
        UserHandleCompat primUserHandle = UserHandleCompat.fromUser(UserInfoCache.getInstance().getUserHandle(primShortcutInfo.getUserId()));
        if (TextUtils.isEmpty(primPackageName) || primUserHandle == null) {
            return -1;
        }
        String secPackageName = secShortcutInfo.getInfoPackageName();
        UserHandleCompat secUserHandle = UserHandleCompat.fromUser(UserInfoCache.getInstance().getUserHandle(secShortcutInfo.getUserId()));
        if (TextUtils.isEmpty(secPackageName) || secUserHandle == null) {
            return -1;
        }

        // The primary half is tested first, so a shortcut that fits both halves returns 1.
        if (primPackageName.equals(otherShortcutInfo.getInfoPackageName())
                && primUserHandle.equals(otherShortcutInfo.getUser())) {
            return 1;
        }
        if (secPackageName.equals(otherShortcutInfo.getInfoPackageName())
                && secUserHandle.equals(otherShortcutInfo.getUser())) {
            return 2;
        }
        return -1;
    }
}
