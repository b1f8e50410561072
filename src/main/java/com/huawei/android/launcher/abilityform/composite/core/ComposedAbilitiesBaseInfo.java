/*
 * Holds the data of one composed ability form: the parent form id, its template config,
 * recommendation ids, target scene span, and the child abilities and child apps placed on the
 * template grid. The add methods return -1 for a null child, and for an app without a package
 * name; otherwise they append the child and return 0. isGridValid checks that every child lies
 * inside the grid and that no two children share a cell. The static
 * isComposedAbilitiesBaseInfoSame compares two instances by config, child abilities and child
 * apps. CommandConsumer reads the child lists to decide whether a command has any data to refresh.
 */
package com.huawei.android.launcher.abilityform.composite.core;

import android.text.TextUtils;
import android.view.View;

import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * config of composed abilities
 */
public class ComposedAbilitiesBaseInfo {
    private static final String TAG = "ComposedAbilitiesBaseInfo";

    /**
     * Id of the parent ability form; CommandConsumer passes it on when it finishes a command that
     * has no children.
     */
    private long mParentAbilityFormId;

    // config of composed abilities
    private TemplateConfig mConfig;

    private String mRecId;

    // target scene spanX
    private int mSceneSpanX = 2;

    // target scene spanY
    private int mSceneSpanY = 2;

    /**
     * Copy-on-write, so this list can be iterated while another thread adds to it.
     */
    private List<LauncherAbilityFormInfo> mChildAbilityList = new CopyOnWriteArrayList<>();

    /**
     * Plain ArrayList sized for 32 apps; getChildApps returns this same list.
     */
    private List<RecommendAppInfo> mChildAppList = new ArrayList<>(32);

    private int mSubRecId;

    /**
     * View of the child that was clicked; this class only stores it and returns it.
     */
    private View mClickChildView;

    /**
     * Duplicates are not checked, so the same child can be added twice.
     */
    public int addChildAbilityInfo(LauncherAbilityFormInfo addedChild) {
        if (addedChild == null) {
            return -1;
        }
        mChildAbilityList.add(addedChild);
        return 0;
    }

    /**
     * Unlike addChildAbilityInfo, this also rejects a child whose package name is empty.
     */
    public int addChildApp(RecommendAppInfo addedChild) {
        if (addedChild == null || TextUtils.isEmpty(addedChild.getPackageName())) {
            return -1;
        }
        mChildAppList.add(addedChild);
        return 0;
    }

    /*
     * 1. check form fit whole template config; 2. form not override others
     */
    public boolean isGridValid() {
        // With no children at all, the grid counts as invalid.
        if (mChildAbilityList.isEmpty() && mChildAppList.isEmpty()) {
            return false;
        }

        // init the template cell info [rowcount * columncount]
        int[][] cellInfo = new int[mConfig.getRowCount()][mConfig.getColumnCount()];
        // The config must be set before this call: the grid is allocated outside the try, so a
        // null mConfig throws to the caller. Exceptions inside the try, such as an index outside
        // the grid, make the method return false.
        try {
            // add child ability to cellinfo
            for (LauncherAbilityFormInfo abilityChild : mChildAbilityList) {
                // DataCheckUtils decides whether the child fits the config; one failing child
                // rejects the whole grid.
                if (!DataCheckUtils.isAbilityInfoValid(abilityChild, mConfig)) {
                    return false;
                }

                int lastX = abilityChild.getSpanX();
                int lastY = abilityChild.getSpanY();
                int startX = abilityChild.getCellX();
                int starty = abilityChild.getCellY();

                // Marks every cell the child covers as [cellX + x][cellY + y], so cellX is bounded
                // by the row count. Example: a 2x2 child at (0,0) marks [0][0], [0][1], [1][0] and
                // [1][1]; an app at position (1,1) then finds 1 there and fails.
                for (int x = 0; x < lastX; x++) {
                    for (int y = 0; y < lastY; y++) {
                        int current = cellInfo[startX + x][starty + y];

                        // one cell only has one ability info
                        if (current > 0) {
                            Logger.err("form will overlay others");
                            return false;
                        }
                        cellInfo[startX + x][starty + y] = current + 1;
                    }
                }
            }

            // add child app to cell
            for (RecommendAppInfo appChild : mChildAppList) {
                if (!DataCheckUtils.isAppInfoValid(appChild, mConfig)) {
                    return false;
                }
                // An app fills one cell, and that cell must not already be taken by an ability or
                // by an earlier app.
                if (cellInfo[appChild.getPositionX()][appChild.getPositionY()] > 0) {
                    Logger.err("app will overlay others");
                    return false;
                }

                cellInfo[appChild.getPositionX()][appChild.getPositionY()]++;
            }

            // log if the cells are not all filled
            for (int x = 0; x < mConfig.getRowCount(); x++) {
                // Only logs: a partly empty grid is still valid. The break leaves only the inner
                // loop, so the message may appear once for each row that has an empty cell.
                for (int y = 0; y < mConfig.getColumnCount(); y++) {
                    if (cellInfo[x][y] == 0) {
                        Logger.info(TAG, "Layout isn't fully filled");
                        break;
                    }
                }
            }
        } catch (Exception e) {
            logException(e.getClass().getName(), "isGridValid");
            return false;
        }

        return true;
    }

    /**
     * Logs only the exception class name and the method it came from.
     */
    private void logException(String exceptionName, String executeMethod) {
        Logger.err(TAG, String.format(Locale.ROOT, "class %s execute %s occurred exception", exceptionName,
                executeMethod));
    }

    /**
     * Sum of child abilities and child apps; a null list counts as 0.
     */
    public int getElementSize() {
        int abilityElementSize = mChildAbilityList == null ? 0 : mChildAbilityList.size();
        return abilityElementSize + (mChildAppList == null ? 0 : mChildAppList.size());
    }

    /**
     * Includes only the config and the two ids, not the child lists.
     */
    @Override
    public String toString() {
        return "TemplateConfig:" + mConfig + " mRecId:" + mRecId + " mSubId:" + mSubRecId;
    }

    /**
     * use to check if ComposedAbilitiesBaseInfo is same
     *
     * @return true if ability list is same
     */
    public static boolean isComposedAbilitiesBaseInfoSame(
            ComposedAbilitiesBaseInfo firstAbility, ComposedAbilitiesBaseInfo ability) {
        if (firstAbility == null || ability == null) {
            return false;
        }
        // Either argument being null, or the first one having a null config, makes the two count
        // as different.
        if (firstAbility.getConfig() == null) {
            Logger.warn(TAG, "first config is null");
            return false;
        }
        // 1 check config
        if (!firstAbility.getConfig().equals(ability.getConfig())) {
            Logger.dbg(TAG, "template config not same");
            return false;
        }

        // 2 check size
        if (firstAbility.getChildAbilityList().size() != ability.getChildAbilityList().size()) {
            Logger.dbg(TAG, "child ability size not same");
            return false;
        }

        // Order does not matter: each ability of the second list must match some ability of the
        // first by isAbilityFormInfoSame. Matches are not counted per item, so with equal sizes a
        // second list [A, A] matches a first list [A, B].
        int size = firstAbility.getChildAbilityList().size();
        // if has ability not in first ability info list return false
        for (int index = 0; index < size; index++) {
            LauncherAbilityFormInfo pivot = ability.getChildAbilityList().get(index);
            boolean includeFlag = false;
            // The inner loop keeps scanning after a match; it only sets the flag.
            for (int subIndex = 0; subIndex < size; subIndex++) {
                if (LauncherAbilityFormInfo.isAbilityFormInfoSame(
                        firstAbility.getChildAbilityList().get(subIndex), pivot)) {
                    includeFlag = true;
                }
            }

            // not all list has pivot return false
            if (!includeFlag) {
                Logger.dbg(TAG, " first abilityList:" + firstAbility.getChildAbilityList());
                Logger.dbg(TAG, "second abilityList:" + ability.getChildAbilityList());
                return false;
            }
        }

        // 3 check app list
        Logger.dbg(TAG, " first app:" + firstAbility.getChildApps());
        Logger.dbg(TAG, "second app:" + ability.getChildApps());
        // Apps are compared by size and then by containsAll, which uses RecommendAppInfo.equals
        // and also ignores order.
        if (firstAbility.getChildApps().size() != ability.getChildApps().size()) {
            return false;
        }

        return firstAbility.getChildApps().containsAll(ability.getChildApps());
    }

    /**
     * Returns the live list, not a copy, so changes made by callers change this object.
     */
    public List<LauncherAbilityFormInfo> getChildAbilityList() {
        return mChildAbilityList;
    }

    public List<RecommendAppInfo> getChildApps() {
        return mChildAppList;
    }

    public View getClickChildView() {
        return mClickChildView;
    }

    public TemplateConfig getConfig() {
        return mConfig;
    }

    public long getParentAbilityFormId() {
        return mParentAbilityFormId;
    }

    public String getRecId() {
        return mRecId;
    }

    public int getSceneSpanX() {
        return mSceneSpanX;
    }

    public int getSceneSpanY() {
        return mSceneSpanY;
    }

    public int getSubRecId() {
        return mSubRecId;
    }

    public void setClickChildView(View clickChildView) {
        mClickChildView = clickChildView;
    }

    public void setConfig(TemplateConfig config) {
        mConfig = config;
    }

    public void setParentAbilityFormId(long parentAbilityFormId) {
        mParentAbilityFormId = parentAbilityFormId;
    }

    public void setRecId(String recId) {
        mRecId = recId;
    }

    public void setSceneSpanX(int sceneSpanX) {
        mSceneSpanX = sceneSpanX;
    }

    public void setSceneSpanY(int sceneSpanY) {
        mSceneSpanY = sceneSpanY;
    }

    public void setSubRecId(int recId) {
        mSubRecId = recId;
    }
}
