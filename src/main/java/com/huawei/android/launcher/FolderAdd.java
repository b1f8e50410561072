/*
 * Builds the picker panel that lists launcher apps for adding to a folder and marks the folder's
 * current items as selected. loadApps reads the folder's items and collects their positive app
 * types. It then fills either one general grid with every app, or, when the folder holds one or
 * two accepted types and no combination shortcut, two per-type grids for those types as well as
 * the general grid with the rest. loadSameTypeApps fills only the per-type grids, with nothing
 * preselected, and reports whether any candidate was found. Each grid and its FolderDialogAdapter
 * are handed the same item list, selection BitSet and list of pre-existing indices, and the
 * getters return those members. setLauncher and setChangeTitleListener are read while the grids
 * are built, so they need to be called before either load method for the adapters and grids to
 * receive them.
 */
package com.huawei.android.launcher;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.huawei.android.launcher.combinationshortcut.CombinationShortcutInfo;
import com.huawei.android.launcher.continuityfolder.CloudFolderUtil;
import com.huawei.android.launcher.iconsettings.IconSettingsHelper;
import com.huawei.android.launcher.model.ModelWriter;
import com.huawei.android.launcher.productive.PcHomeLauncher;
import com.huawei.android.launcher.productive.PcModelWriter;
import com.huawei.android.launcher.productivity.ProductivityDeskFocusHelper;
import com.huawei.android.launcher.provider.PresetAppTypeUtils;
import com.huawei.android.launcher.report.LauncherReporter;
import com.huawei.android.launcher.res.DeviceResource;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.wisdomlayout.classify.ClassifyUtil;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

/**
 * Inflated by fromXml from the folder_add layout; the grid and title views are looked up by id
 * each time a load method runs, not once at construction.
 */
public class FolderAdd extends LinearLayout {
    private static final String TAG = "FolderAdd ";

    /**
     * Largest number of distinct app types for which per-type grids are used; addTargetExistList
     * also reads it as the test for exactly two types.
     */
    private static final int MAX_CREATE_NEW_DIALOG_APPPE_SIZE = 2;

    /**
     * Host activity; it decides whether the floating icons panel filter and the PC policy apply,
     * and it supplies the package for title lookups and the device limits for folder pages.
     */
    protected BaseActivity mLauncher;

    /**
     * Folder being edited, set by each load method before anything else reads it.
     */
    protected FolderInfo mInfo;

    /**
     * Items of the general grid; after loadApps in single-grid mode the folder's own items sit at
     * its front, at indices 0 to n-1.
     */
    private ArrayList<ItemInfo> mApps;

    /**
     * Bit i set means item i of mApps is selected; loadApps sets the bits of the folder's own
     * items. It stays null until loadApps runs.
     */
    private BitSet mSelectedRecords;

    private FolderDialogGridView mGrid;

    private FolderDialogAdapter mFolderDialogAdapter;

    /**
     * Positions in mApps of the items that were already in the folder when it was loaded.
     */
    private ArrayList<Integer> mExistShortcutIndexs;

    private ChangeTitleListener mChangeTitleListener;

    private TextView mSameTypeTitle;

    private TextView mFirstSameTypeTitle;

    private TextView mOtherTypeTitle;

    /**
     * Candidates of the lower app type (index 0 of the sorted type list); in loadApps the folder's
     * items not of the second type are inserted at its front.
     */
    private ArrayList<ItemInfo> mFirstSameTypeApps = new ArrayList<>();

    private ArrayList<Integer> mFirstSameTypeExistShortcutIndexs;

    private BitSet mFirstSameTypeSelectRecords;

    private FolderDialogGridView mFirstSameTypeGrid;

    private FolderDialogAdapter mFirstSameTypeFolderDialogAdapter;

    private TextView mSecondSameTypeTitle;

    /**
     * Candidates of the higher app type (index 1), filled only when the folder holds two types; in
     * loadApps the folder's items of that type go first.
     */
    private ArrayList<ItemInfo> mSecondSameTypeApps = new ArrayList<>();

    private ArrayList<Integer> mSecondSameTypeExistShortcutIndexs;

    private BitSet mSceondSameTypeSelectedRecords;

    private FolderDialogGridView mSecondSameTypeGrid;

    private FolderDialogAdapter mSecondSameTypeFolderDialogAdapter;

    public FolderAdd(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Inflates folder_add without a parent; the result is empty when context is null, and the cast
     * requires the layout's root to be a FolderAdd.
     */
    public static Optional<FolderAdd> fromXml(Context context) {
        if (context == null) {
            return Optional.empty();
        } else {
            return Optional.ofNullable((FolderAdd) LayoutInflater.from(context).inflate(R.layout.folder_add, null));
        }
    }

    /**
     * Per-page capacity times page count; for example a 4 by 4 cell grid with no device override
     * gives 16 per page, and three pages make 48.
     */
    public int getFolderMaxItems() {
        return getSinglePageMaxItems() * getMaxPage();
    }

    /**
     * Apps in the floating icons panel (a Launcher's) and shortcuts to the drawer activity are left out.
     */
    private void addAllToAppList(List<ShortcutInfo> apps) {
        // A fresh list on every call, so any selection bits or indices tied to the previous list
        // no longer apply to it.
        mApps = new ArrayList<>();
        for (ItemInfo info : apps) {
            FloatingIconsPanel floatingIconsPanel =
                    mLauncher instanceof Launcher ? ((Launcher) mLauncher).getFloatingIconsPanel() : null;
            if (info instanceof ShortcutInfo) {
                ShortcutInfo si = (ShortcutInfo) info;
                // An item is skipped if the floating icons panel (consulted only when the host is
                // a Launcher) holds it, or if its component class, trimmed, is the drawer
                // activity; a missing intent or component does not exclude it.
                if ((floatingIconsPanel != null && floatingIconsPanel.contains(si)) || (si.getIntent() != null &&
                        si.getIntent().getComponent() != null &&
                        si.getIntent().getComponent().getClassName().trim().
                                equals("com.huawei.android.launcher.drawer.DrawerActivity"))) {
                    continue;
                }
            }
            mApps.add(info);
        }
    }

    /**
     * Same filtering as addAllToAppList, but it fills the first or the second per-type list, and
     * clears that list first so repeated loads do not pile up entries.
     */
    private void addAllToSameTypeAppList(List<ShortcutInfo> apps, boolean isFirstType) {
        if (isFirstType) {
            mFirstSameTypeApps.clear();
        } else {
            mSecondSameTypeApps.clear();
        }

        for (ItemInfo info : apps) {
            FloatingIconsPanel floatingIconsPanel =
                    mLauncher instanceof Launcher ? ((Launcher) mLauncher).getFloatingIconsPanel() : null;
            if (info instanceof ShortcutInfo) {
                ShortcutInfo si = (ShortcutInfo) info;
                if ((floatingIconsPanel != null && floatingIconsPanel.contains(si)) || (si.getIntent() != null &&
                        si.getIntent().getComponent() != null &&
                        si.getIntent().getComponent().getClassName().trim().
                                equals("com.huawei.android.launcher.drawer.DrawerActivity"))) {
                    continue;
                }
            }
            if (!isFirstType) {
                mSecondSameTypeApps.add(info);
            } else {
                mFirstSameTypeApps.add(info);
            }
        }
    }

    /**
     * loadApps
     * Load the applications that can be added to the folder.
     * When the folder holds one or two application types and no combination shortcut,
     * the applications of those types are shown in their own grids apart from the rest.
     * Otherwise all applications are shown in a single grid.
     *
     * @param info FolderInfo
     */
    @SuppressLint("AvoidMethodInForloops")
    public void loadApps(FolderInfo info) {
        // Stored first because getExistApps and the adapters read mInfo.
        this.mInfo = info;
        List<ShortcutInfo> existApps = getExistApps();
        ArrayList<ShortcutInfo> targetSameTypeApps = new ArrayList<>();
        ArrayList<ShortcutInfo> targetOtherTypeApps = new ArrayList<>();
        if (existApps.size() <= 0) {
            targetSameTypeApps.clear();
            targetOtherTypeApps.clear();
        }
        // Distinct positive app types of the folder's items in ascending order; for example items
        // typed 7, 3, 7 and 0 give [3, 7].
        ArrayList<Integer> appTypeList = new ArrayList<>();
        initAppTypeList(appTypeList, existApps);
        // Per-type grids are used only when checkIsCreateNewDialog accepts the types and no folder
        // item is a combination shortcut.
        boolean isCreateNewDialog = checkIsCreateNewDialog(appTypeList) && !isIncludeCombinationShortcut(info);
        if (!isCreateNewDialog) {
            targetSameTypeApps.clear();
            targetOtherTypeApps.clear();
        }
        sortList(appTypeList);

        // The PC desktop's folders pick from the PC data's apps.
        ILauncherPolicy policy = mLauncher instanceof PcHomeLauncher
                ? PcModelWriter.getLauncherPolicy() : LauncherApplication.getLauncherPolicy();
        // The folder's items are matched against allApps with removeDuplicatedApps before
        // addTargetExistAppToAllList inserts them at the front of the general list in single-grid
        // mode.
        List<ShortcutInfo> allApps = policy.getAllApps(LauncherApplication.getActiveInstance().getModel());
        policy.removeDuplicatedApps(allApps, existApps);

        ArrayList<ShortcutInfo> targetExistApps = new ArrayList<>();
        ArrayList<ShortcutInfo> targetExistSameTypeApps = new ArrayList<>();
        if (isCreateNewDialog) {
            // With two types, folder items of the higher type go to targetExistSameTypeApps for
            // the second grid and all others, untyped ones included, to targetExistApps for the
            // first grid.
            addTargetExistList(existApps, appTypeList, targetExistApps, targetExistSameTypeApps);
            // Reports event 922 with the folder id each time the per-type grids are built.
            LauncherReporter
                    .reportData(getContext(), 922, "{\"folderId\":\"%s\"}",
                            mInfo.getId());
            // Apps of the lower type become targetSameTypeApps and apps of the higher type
            // targetOtherTypeApps; apps of any other type stay only in allApps.
            addTargetSameTypeList(allApps, appTypeList, targetSameTypeApps, targetOtherTypeApps);
            // Each candidate list is matched against the folder items that will head the same
            // grid.
            policy.removeDuplicatedApps(targetSameTypeApps, targetExistApps);
            policy.removeDuplicatedApps(targetOtherTypeApps, targetExistSameTypeApps);
            addAllToSameTypeAppList(targetSameTypeApps, true);
            addAllToSameTypeAppList(targetOtherTypeApps, false);
        }
        // Candidates placed in a per-type grid are matched against allApps so the general grid
        // gets the rest; in single-grid mode both lists are empty.
        policy.removeDuplicatedApps(allApps, targetSameTypeApps);
        policy.removeDuplicatedApps(allApps, targetOtherTypeApps);
        addAllToAppList(allApps);

        // Must follow the list building, because the BitSet capacities are taken from the list
        // sizes.
        initRecordAndExistIndexList(isCreateNewDialog,
                existApps, targetSameTypeApps, targetOtherTypeApps);
        // Must follow initRecordAndExistIndexList, which creates the BitSets and index lists
        // filled here.
        addTargetExistAppToAllList(isCreateNewDialog,
                existApps, targetExistApps, targetExistSameTypeApps);
        initGridView(isCreateNewDialog, appTypeList);
        // Empties the working lists; the grids use the member lists that were copied from them.
        clearList(allApps, existApps, targetSameTypeApps, targetOtherTypeApps);
    }

    /**
     * True as soon as any folder item is a CombinationShortcutInfo; false for a null folder or one
     * without such an item.
     */
    private boolean isIncludeCombinationShortcut(FolderInfo info) {
        if (info == null) {
            return false;
        }
        boolean isIncludeCombinationShortcut = false;
        List<ShortcutInfo> appinfos = info.getFolderShortcutList();
        for (ShortcutInfo shortcutInfo : appinfos) {
            if (shortcutInfo instanceof CombinationShortcutInfo) {
                isIncludeCombinationShortcut = true;
                break;
            }
        }
        return isIncludeCombinationShortcut;
    }

    /**
     * checkAndAddAppTypeAndDescription runs on each item before its type is read; types of 0 or
     * less and repeats are skipped, and the result is sorted.
     */
    private void initAppTypeList(List<Integer> appTypeList, List<ShortcutInfo> existApps) {
        for (ShortcutInfo shortcutInfo : existApps) {
            PresetAppTypeUtils.getInstance().checkAndAddAppTypeAndDescription(shortcutInfo);
            if (shortcutInfo.getAppType() > 0 && !appTypeList.contains(shortcutInfo.getAppType())) {
                appTypeList.add(shortcutInfo.getAppType());
            }
        }
        sortList(appTypeList);
    }

    /**
     * The BitSet sizes are only initial capacity hints, as java.util.BitSet grows when a higher
     * bit is set; every index list starts empty.
     */
    private void initRecordAndExistIndexList(boolean isCreateNewDialog, List<ShortcutInfo> existApps,
                                             List<ShortcutInfo> targetExistSameTypeApps,
                                             List<ShortcutInfo> targetExistOtherTypeApps) {
        // In single-grid mode the capacity covers mApps plus the folder items that will be
        // inserted into it.
        mSelectedRecords = new BitSet(isCreateNewDialog ? mApps.size() : mApps.size() + existApps.size());
        mFirstSameTypeSelectRecords = new BitSet(mFirstSameTypeApps.size() + targetExistSameTypeApps.size());
        mSceondSameTypeSelectedRecords =
                new BitSet(mSecondSameTypeApps.size() + targetExistOtherTypeApps.size());
        mExistShortcutIndexs = new ArrayList<>();
        mFirstSameTypeExistShortcutIndexs = new ArrayList<>();
        mSecondSameTypeExistShortcutIndexs = new ArrayList<>();
    }

    /**
     * Only when there are exactly two types is an item of the higher type routed to
     * targetExistSameTypeApps; with one type every item goes to targetExistApps.
     */
    private void addTargetExistList(List<ShortcutInfo> existApps, List<Integer> appTypeList,
                                    List<ShortcutInfo> targetExistApps,
                                    List<ShortcutInfo> targetExistSameTypeApps) {
        for (ShortcutInfo shortcutInfo : existApps) {
            if (appTypeList.size() == MAX_CREATE_NEW_DIALOG_APPPE_SIZE &&
                    appTypeList.get(1) == shortcutInfo.getAppType()) {
                targetExistSameTypeApps.add(shortcutInfo);
            } else {
                targetExistApps.add(shortcutInfo);
            }
        }
    }

    /**
     * The type list arrives sorted, so index 0 is the lower type; each app's type is filled in by
     * checkAndAddAppTypeAndDescription before comparing. An empty type list only logs, once per
     * app.
     */
    private void addTargetSameTypeList(List<ShortcutInfo> allApps, List<Integer> appTypeList,
                                       List<ShortcutInfo> targetSameTypeApps,
                                       List<ShortcutInfo> targetOtherTypeApps) {
        int appTypeListSize = appTypeList.size();
        for (ShortcutInfo shortcutInfo : allApps) {
            PresetAppTypeUtils.getInstance().checkAndAddAppTypeAndDescription(shortcutInfo);
            if (appTypeListSize > 1) {
                if (appTypeList.get(0) == shortcutInfo.getAppType()) {
                    targetSameTypeApps.add(shortcutInfo);
                } else if (appTypeList.get(1) == shortcutInfo.getAppType()) {
                    targetOtherTypeApps.add(shortcutInfo);
                }
            } else if (appTypeListSize > 0) {
                if (appTypeList.get(0) == shortcutInfo.getAppType()) {
                    targetSameTypeApps.add(shortcutInfo);
                }
            } else {
                Logger.info(TAG, "applist size error");
            }
        }
    }

    /**
     * In single-grid mode the folder's items go to the front of mApps; otherwise each split list
     * goes to the front of its own per-type list. Indices run upward from 0, which keeps every
     * insertion position within the growing target list.
     */
    private void addTargetExistAppToAllList(boolean isNewDiolog,
                                            List<ShortcutInfo> existApps, List<ShortcutInfo> targetExistApps,
                                            List<ShortcutInfo> targetExistSameTypeApps) {
        if (!isNewDiolog) {
            for (int i = 0; i < existApps.size(); i++) {
                addExistAppsToList(i, existApps, mApps,
                        mSelectedRecords, mExistShortcutIndexs);
            }
        } else {
            for (int apOriIndex = 0; apOriIndex < targetExistApps.size(); apOriIndex++) {
                addExistAppsToList(apOriIndex, targetExistApps, mFirstSameTypeApps,
                        mFirstSameTypeSelectRecords, mFirstSameTypeExistShortcutIndexs);
            }
            for (int apOriIndex = 0; apOriIndex < targetExistSameTypeApps.size(); apOriIndex++) {
                addExistAppsToList(apOriIndex, targetExistSameTypeApps, mSecondSameTypeApps,
                        mSceondSameTypeSelectedRecords, mSecondSameTypeExistShortcutIndexs);
            }
        }
    }

    /**
     * Ascending numeric order; for example [7, 3] becomes [3, 7].
     */
    private void sortList(List<Integer> appTypeList) {
        appTypeList.sort(new Comparator<Integer>() {
            @Override
            public int compare(Integer o1, Integer o2) {
                if (o1 > o2) {
                    return 1;
                } else if (o1.equals(o2)) {
                    return 0;
                }
                return -1;
            }
        });
    }

    /**
     * Accepts one or two types when none of them is 18, or type 18 on its own. For example [18]
     * and [3, 7] pass, while [3, 18], [] and [1, 2, 3] do not.
     */
    private boolean checkIsCreateNewDialog(ArrayList<Integer> appTypeList) {
        if (appTypeList == null) {
            return false;
        }

        if (appTypeList.size() == 1 && appTypeList.get(0) == 18) {
            return true;
        }

        if (appTypeList.size() > 0 && appTypeList.size() <= MAX_CREATE_NEW_DIALOG_APPPE_SIZE
                && !appTypeList.contains(18)) {
            return true;
        }
        return false;
    }

    /**
     * Inserts the item at index i of oriApps at index i of targetApps, sets bit i and records i.
     * Example: folder items [A, B] and list [X, Y] become [A, X, Y], then [A, B, X, Y], with bits
     * 0 and 1 set and indices [0, 1]. An index outside oriApps is ignored.
     */
    private void addExistAppsToList(int orirateNuber, List<ShortcutInfo> oriApps, ArrayList<ItemInfo> targetApps,
                                    BitSet bitSet, ArrayList<Integer> integers) {
        if (oriApps != null && orirateNuber >= 0 && orirateNuber < oriApps.size()) {
            targetApps.add(orirateNuber, oriApps.get(orirateNuber));
            bitSet.set(orirateNuber);
            integers.add(orirateNuber);
        }
    }

    /**
     * The general grid is set up in both modes with adapter type 0; in single-grid mode the
     * per-type grids and all four titles are hidden. The adapter is attached only after the layout
     * manager and init data are in place.
     */
    private void initGridView(boolean isNewDiolog, List<Integer> appTypeList) {
        if (appTypeList == null) {
            return;
        }
        mGrid = (FolderDialogGridView) findViewById(R.id.folder_contentall);
        mGrid.setLayoutManager(new GridLayoutManager(getContext(), getGridSpanCount()));
        mGrid.setInitData(this, false, 0, mSelectedRecords, mExistShortcutIndexs);
        mGrid.setList(mApps);
        mFolderDialogAdapter = new FolderDialogAdapter(mLauncher, mApps, mSelectedRecords,
                mExistShortcutIndexs, mInfo);
        mFolderDialogAdapter.setTypeAndListener(0,
                mChangeTitleListener, false);
        mFirstSameTypeGrid = (FolderDialogGridView) findViewById(R.id.first_same_type_folder_contentall);
        mFirstSameTypeGrid.setLayoutManager(new GridLayoutManager(getContext(), getGridSpanCount()));
        mSameTypeTitle = (TextView) findViewById(R.id.same_type_folder_title);
        mFirstSameTypeTitle = (TextView) findViewById(R.id.first_same_type_folder_title);
        mOtherTypeTitle = (TextView) findViewById(R.id.other_type_folder_title);
        mSecondSameTypeGrid = (FolderDialogGridView) findViewById(R.id.second_same_type_folder_contentall);
        mSecondSameTypeGrid.setLayoutManager(new GridLayoutManager(getContext(), getGridSpanCount()));
        mSecondSameTypeTitle = (TextView) findViewById(R.id.second_same_type_folder_title);
        if (isNewDiolog) {
            initSameTypeGrid(appTypeList, false);
        } else {
            mFirstSameTypeGrid.setVisibility(View.GONE);
            mSecondSameTypeGrid.setVisibility(View.GONE);
            mFirstSameTypeTitle.setVisibility(View.GONE);
            mSecondSameTypeTitle.setVisibility(View.GONE);
            mSameTypeTitle.setVisibility(View.GONE);
            mOtherTypeTitle.setVisibility(View.GONE);
        }
        mGrid.setAdapter(mFolderDialogAdapter);
        mGrid.setChangeTitleListener(mChangeTitleListener);
    }

    /**
     * Grid 2 holds the higher type and is shown only with two types, while grid 1 is always shown;
     * isOnlyLoadSameType is passed on to both grids and adapters.
     */
    private void initSameTypeGrid(List<Integer> appTypeList, boolean isOnlyLoadSameType) {
        // Both captions start hidden so that a reload with fewer types does not keep old ones on
        // screen.
        mSecondSameTypeTitle.setVisibility(View.GONE);
        mFirstSameTypeTitle.setVisibility(View.GONE);
        if (appTypeList.size() > 1) {
            mSecondSameTypeGrid.setInitData(this, isOnlyLoadSameType, 2,
                    mSceondSameTypeSelectedRecords, mSecondSameTypeExistShortcutIndexs);
            mSecondSameTypeGrid.setList(mSecondSameTypeApps);
            mSecondSameTypeGrid.setVisibility(View.VISIBLE);
            mSecondSameTypeFolderDialogAdapter = new FolderDialogAdapter(mLauncher, mSecondSameTypeApps,
                    mSceondSameTypeSelectedRecords, mSecondSameTypeExistShortcutIndexs, mInfo);
            mSecondSameTypeFolderDialogAdapter.setTypeAndListener(2,
                    mChangeTitleListener, isOnlyLoadSameType);
            mSecondSameTypeGrid.setAdapter(mSecondSameTypeFolderDialogAdapter);
            mSecondSameTypeGrid.setChangeTitleListener(mChangeTitleListener);
            // Captions naming each type appear only when both per-type lists have candidates.
            if (mFirstSameTypeApps.size() > 0 && mSecondSameTypeApps.size() > 0) {
                mSecondSameTypeTitle.setVisibility(View.VISIBLE);
                mFirstSameTypeTitle.setVisibility(View.VISIBLE);
                mFirstSameTypeTitle.setText(getTitleByType(appTypeList.get(0)));
                mSecondSameTypeTitle.setText(getTitleByType(appTypeList.get(1)));
            }
        } else {
            mSecondSameTypeGrid.setVisibility(View.GONE);
        }
        mFirstSameTypeGrid.setInitData(this, isOnlyLoadSameType, 1,
                mFirstSameTypeSelectRecords, mFirstSameTypeExistShortcutIndexs);
        mFirstSameTypeGrid.setList(mFirstSameTypeApps);
        mFirstSameTypeGrid.setVisibility(View.VISIBLE);
        mSameTypeTitle.setVisibility(View.VISIBLE);
        mOtherTypeTitle.setVisibility(View.VISIBLE);
        mFirstSameTypeFolderDialogAdapter = new FolderDialogAdapter(mLauncher, mFirstSameTypeApps,
                mFirstSameTypeSelectRecords, mFirstSameTypeExistShortcutIndexs, mInfo);
        mFirstSameTypeFolderDialogAdapter.setTypeAndListener(1,
                mChangeTitleListener, isOnlyLoadSameType);
        mFirstSameTypeGrid.setAdapter(mFirstSameTypeFolderDialogAdapter);
        mFirstSameTypeGrid.setChangeTitleListener(mChangeTitleListener);
    }


    private String getTitleByType(int type) {
        String value = ClassifyUtil.getFolderName(type);
        String regex = "@string/";
        int id = getResources().getIdentifier(value.replace(regex, ""),
                "string", mLauncher.getPackageName());
        return getResources().getString(id);
    }

    /**
     * loadSameTypeApps
     * Add apps which are the same application type to the application grid of the folder. When
     * there are two types of applications in the folder, they are loaded in the order of
     * First Type and Second Type.
     *
     * @param info FolderInfo
     * @return Result: True if there are same type of applications loaded into the folder.
     */
    public boolean loadSameTypeApps(FolderInfo info) {
        this.mInfo = info;
        // Returns false before touching any view when the folder is empty, holds no type or more
        // than two types, or no candidate remains.
        List<ShortcutInfo> existApps = getExistApps();
        if (existApps.size() <= 0) {
            return false;
        }
        ArrayList<Integer> appTypeList = new ArrayList<>();
        initAppTypeList(appTypeList, existApps);
        // Unlike loadApps, type 18 and combination shortcuts do not block this path.
        if (appTypeList.size() <= 0 || appTypeList.size() > MAX_CREATE_NEW_DIALOG_APPPE_SIZE) {
            return false;
        }

        ArrayList<ShortcutInfo> targetSameTypeApps = new ArrayList<>();
        ArrayList<ShortcutInfo> targetOtherTypeApps = new ArrayList<>();
        // Always the application policy, also when the host is the PC desktop.
        ILauncherPolicy policy = LauncherApplication.getLauncherPolicy();
        List<ShortcutInfo> allApps = policy.getAllApps(LauncherApplication.getActiveInstance().getModel());
        addTargetSameTypeList(allApps, appTypeList, targetSameTypeApps, targetOtherTypeApps);

        // Both candidate lists are matched against all folder items, whichever grid they would
        // belong to.
        policy.removeDuplicatedApps(targetSameTypeApps, existApps);
        policy.removeDuplicatedApps(targetOtherTypeApps, existApps);

        if (targetSameTypeApps.size() == 0 &&
                targetOtherTypeApps.size() == 0) {
            return false;
        }
        addAllToSameTypeAppList(targetSameTypeApps, true);
        addAllToSameTypeAppList(targetOtherTypeApps, false);
        // No bits are set and no existing indices recorded, so nothing starts selected; mApps and
        // the general grid's data are left as they were.
        mFirstSameTypeSelectRecords = new BitSet(mFirstSameTypeApps.size());
        mFirstSameTypeExistShortcutIndexs = new ArrayList<>();
        mSceondSameTypeSelectedRecords = new BitSet(mSecondSameTypeApps.size());
        mSecondSameTypeExistShortcutIndexs = new ArrayList<>();

        mGrid = (FolderDialogGridView) findViewById(R.id.folder_contentall);
        // The general grid is hidden, so only the per-type grids are shown.
        mGrid.setVisibility(View.GONE);
        mFirstSameTypeGrid = (FolderDialogGridView) findViewById(R.id.first_same_type_folder_contentall);
        mFirstSameTypeGrid.setLayoutManager(new GridLayoutManager(getContext(), getGridSpanCount()));
        mSameTypeTitle = (TextView) findViewById(R.id.same_type_folder_title);
        mFirstSameTypeTitle = (TextView) findViewById(R.id.first_same_type_folder_title);
        mOtherTypeTitle = (TextView) findViewById(R.id.other_type_folder_title);
        mSecondSameTypeGrid = (FolderDialogGridView) findViewById(R.id.second_same_type_folder_contentall);
        mSecondSameTypeGrid.setLayoutManager(new GridLayoutManager(getContext(), getGridSpanCount()));
        mSecondSameTypeTitle = (TextView) findViewById(R.id.second_same_type_folder_title);
        // Loaded with isOnlyLoadSameType true; afterwards the upper caption gets the subtitle text
        // and the lower caption, which initSameTypeGrid showed, is hidden again.
        initSameTypeGrid(appTypeList, true);
        mSameTypeTitle = (TextView) findViewById(R.id.same_type_folder_title);
        mSameTypeTitle.setVisibility(View.VISIBLE);
        mSameTypeTitle.setText(getResources().getString(R.string.same_type_dialog_subtitle));
        mOtherTypeTitle = (TextView) findViewById(R.id.other_type_folder_title);
        mOtherTypeTitle.setVisibility(View.GONE);
        clearList(allApps, existApps, targetSameTypeApps, targetOtherTypeApps);
        return true;
    }

    /**
     * Called last by both load methods, once the member lists no longer need these lists.
     */
    private void clearList(List<ShortcutInfo> allApps, List<ShortcutInfo> existApps,
                           ArrayList<ShortcutInfo> targetSameTypeApps,
                           ArrayList<ShortcutInfo> targetOtherTypeApps) {
        allApps.clear();
        existApps.clear();
        targetSameTypeApps.clear();
        targetOtherTypeApps.clear();
    }

    /**
     * Skips null entries, not-installed cloud items of a live folder and items with mItemType
     * 10000; a null folder gives an empty list. The first-folder keyboard flag is set only when
     * there is a folder.
     */
    private List<ShortcutInfo> getExistApps() {
        List<ShortcutInfo> apps = new ArrayList<ShortcutInfo>();
        if (mInfo == null) {
            Logger.warn(TAG, " getExistApps in folder -> mInfo = null ");
            return apps;
        }

        for (ShortcutInfo shortcutInfo : mInfo.getFolderShortcutList()) {
            if (shortcutInfo == null ||
                    isCouldFolderUninstalledApp(shortcutInfo, mInfo) ||
                    shortcutInfo.mItemType == 10000) {
                continue;
            }
            apps.add(shortcutInfo);
        }
        ProductivityDeskFocusHelper.setFirstFolderKeyBoardEvent(true);
        Logger.info(TAG,
                String.format(Locale.ENGLISH, "getExistApps in folder -> size = %d", apps.size()));
        return apps;
    }

    /**
     * Counts the cloud apps in the folder that are not installed.
     *
     * @return the count
     */
    public int getCloudAppCountInFolder() {
        // Counts only in live folders, since isCouldFolderUninstalledApp requires one; null
        // entries are skipped.
        if (mInfo == null) {
            return 0;
        }

        int count = 0;
        for (ShortcutInfo shortcutInfo : mInfo.getFolderShortcutList()) {
            if (shortcutInfo == null) {
                continue;
            }
            if (isCouldFolderUninstalledApp(shortcutInfo, mInfo)) {
                count += 1;
            }
        }
        Logger.info(TAG,
                String.format(Locale.ENGLISH, "getCloudAppCountInFolder in folder -> count = %d", count));
        return count;
    }

    /**
     * True only in a live folder, for an item whose intent has no component and an int extra
     * "action" equal to 2, or whose mItemType is 10000.
     */
    private boolean isCouldFolderUninstalledApp(ShortcutInfo shortcutInfo, FolderInfo folderInfo) {
        boolean iscouldFolder = folderInfo != null && CloudFolderUtil.isLiveFolder(folderInfo);
        boolean isCloudAppNoComponent = shortcutInfo.mIntent != null &&
                shortcutInfo.mIntent.getComponent() == null &&
                shortcutInfo.mIntent.getIntExtra("action", 0) == 2;
        boolean isCloudAppType = (shortcutInfo.mItemType == 10000);
        return (iscouldFolder &&
                (isCloudAppNoComponent || isCloudAppType));
    }

    /**
     * Unlike the private check, item type 10000 alone does not qualify and item type 6 never does.
     * For any item not of type 6 the intent is read without a null check, so such items need one.
     */
    public static boolean isCouldFolderUninstalledInfo(ShortcutInfo shortcutInfo, FolderInfo folderInfo) {
        boolean iscouldFolder = folderInfo != null && CloudFolderUtil.isLiveFolder(folderInfo);
        boolean isCloudAppNoComponent = !(shortcutInfo.mItemType == 6) &&
                shortcutInfo.mIntent.getComponent() == null &&
                shortcutInfo.mIntent.getIntExtra("action", 0) == 2;

        return (iscouldFolder && isCloudAppNoComponent);
    }

    /**
     * Example: a resource count of 5 gives 4 columns when the policy's launcher type is 5 or
     * IconSettingsHelper asks for one column fewer.
     */
    private int getGridSpanCount() {
        int columnsNum = getResources().getInteger(R.integer.folder_add_gridview_numColumns);
        if ((LauncherApplication.getLauncherPolicy()
                .getLauncherType() == 5)
                || IconSettingsHelper.isFolderAddSpanCountNeedMinus()) {
            return columnsNum - 1;
        }
        return columnsNum;
    }

    /**
     * Falls back to folder_max_page_num when the launcher, its device profile or its device
     * resource is missing.
     */
    private int getMaxPage() {
        return Optional.ofNullable(mLauncher)
                .map(BaseActivity::getDeviceProfile)
                .map(DeviceProfile::getDeviceResource)
                .map(DeviceResource::getFolderPageMaxNum)
                .orElse(getResources().getInteger(R.integer.folder_max_page_num));
    }

    /**
     * A negative device value, or no device resource, means ModelWriter's cell count in X times
     * its count in Y.
     */
    private int getSinglePageMaxItems() {
        Integer deviceMaxCount = Optional.ofNullable(mLauncher)
                .map(BaseActivity::getDeviceProfile)
                .map(DeviceProfile::getDeviceResource)
                .map(DeviceResource::getFolderPerPageMaxNum)
                .orElse(-1);
        return (deviceMaxCount < 0) ?
                ModelWriter.getCellCountX() * ModelWriter.getCellCountY() : deviceMaxCount;
    }

    /**
     * These getters return the fields themselves, not copies, so changes made through them reach
     * these members.
     */
    public ArrayList<ItemInfo> getFirstSameTypeApps() {
        return mFirstSameTypeApps;
    }

    public ArrayList<Integer> getFirstSameTypeExistShortcutIndexs() {
        return mFirstSameTypeExistShortcutIndexs;
    }

    public ArrayList<ItemInfo> getSecondSameTypeApps() {
        return mSecondSameTypeApps;
    }

    public ArrayList<Integer> getSecondSameTypeExistShortcutIndexs() {
        return mSecondSameTypeExistShortcutIndexs;
    }

    public ArrayList<ItemInfo> getmApps() {
        return mApps;
    }

    public ArrayList<Integer> getmExistShortcutIndexs() {
        return mExistShortcutIndexs;
    }

    /**
     * Null until loadApps has run; loadSameTypeApps does not create it.
     */
    public BitSet getmSelectedRecord() {
        return mSelectedRecords;
    }

    /**
     * Read when the grids are built, so it must be set before loading to reach the adapters and
     * grids.
     */
    public void setChangeTitleListener(ChangeTitleListener changeTitleListener) {
        mChangeTitleListener = changeTitleListener;
    }

    /**
     * Must be set before loading: the host is read for filtering, policy choice, the adapters and
     * title lookup.
     */
    public void setLauncher(BaseActivity launcher) {
        mLauncher = launcher;
    }
}
