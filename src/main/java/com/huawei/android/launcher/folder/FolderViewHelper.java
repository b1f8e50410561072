/*
 * Creates new folders on the launcher workspace. addFolder makes a generic folder named with the
 * lowest unused default-name number, while addSameTypeFolder names the folder after one or two
 * sorted app type keys. Both write the FolderInfo to the database under a stored key title, then
 * switch the in-memory title to the display text, bind the folder through FolderManager and hand
 * off to createFolderView. createFolderView inflates the FolderIcon and places it in the given
 * cell. Both methods return null when a required argument is null.
 */
package com.huawei.android.launcher.folder;

import android.text.TextUtils;

import com.huawei.android.launcher.CellLayout;
import com.huawei.android.launcher.FolderIcon;
import com.huawei.android.launcher.FolderInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.wisdomlayout.classify.ClassifyUtil;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.model.ModelWriter;
import com.huawei.android.launcher.model.bean.GridCell;
import com.huawei.android.launcher.model.bean.GridCellIndex;
import com.huawei.android.launcher.report.LauncherReporter;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.system.LocaleUtil;
import com.huawei.decision.DecisionManager;

import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * View helper for folder
 *
 */
public class FolderViewHelper {
    /**
     * construction method
     */
    public FolderViewHelper() {
    }

    /**
     * add new folder
     *
     * @param launcher the Launcher of workspace
     * @param layout folder icon's cellLayout
     * @param gridCellIndex position of folder icon
     */
    public static FolderIcon addFolder(Launcher launcher, CellLayout layout, GridCellIndex gridCellIndex) {
        // Only gridCellIndex and launcher are checked here; layout is passed on as given.
        if (gridCellIndex == null || launcher == null) {
            return null;
        }
        FolderInfo folderInfo = new FolderInfo();
        int defaultNameIndex = getCurrentDefaultFolderIndex();
        // The database row gets the key form, for example "folder_title=3" for index 3. After the
        // insert, the title becomes the localized default name plus the localized number.
        folderInfo.setTitle("folder_title=" + defaultNameIndex);
        folderInfo.setDefaultNameIndex(defaultNameIndex);
        ModelWriter.addItemToDatabase(launcher, folderInfo, new GridCell(
                gridCellIndex.getContainer(), gridCellIndex.getScreenId(),
                gridCellIndex.getCellX(), gridCellIndex.getCellY()), false);
        String localeNumber = getDesktopTitle(launcher, defaultNameIndex);
        folderInfo.setTitle(localeNumber);
        Logger.info("FolderViewHelper", String.format(Locale.ENGLISH, "addFolder title=%s", folderInfo.getTitle()));
        // in order to display folder display name in all case.
        folderInfo.setIsTitleSupportMutiLang(true);

        // update desktop
        FolderManager.bindFolder(folderInfo);

        // The folder is bound before its view is inflated and placed.
        return createFolderView(launcher, layout, gridCellIndex, folderInfo);
    }

    // add icon to workspace
    private static FolderIcon createFolderView(Launcher launcher, CellLayout layout,
            GridCellIndex gridCellIndex, FolderInfo folderInfo) {
        // The icon is inflated from the folder_icon layout and flagged as creating, so drops onto
        // it are refused while it is set up.
        FolderIcon newFolder = FolderIcon.fromXml(R.layout.folder_icon, launcher, layout, folderInfo);
        // drop operation is not allow during folder creating.
        newFolder.setIsFolderCreating(true);

        // A new GridCellIndex is built from the caller's values rather than passing the caller's
        // object to the workspace.
        GridCellIndex index = new GridCellIndex(gridCellIndex.getContainer(), gridCellIndex.getScreenId(), 
                gridCellIndex.getCellX(), gridCellIndex.getCellY());
        // The workspace lock state is passed along when the icon is placed in the single cell.
        launcher.getWorkspace().addSingleCellToScreen(newFolder, index, launcher.isWorkspaceLocked());
        DecisionManager.getInstance().executeAction("com.huawei.launcher.intent.action.OhosLauncher");

        return newFolder;
    }

    /**
     * add folder which can only place one type of app
     * 
     * @param launcher the Launcher of workspace
     * @param layout folder icon's cellLayout
     * @param gridCellIndex position of folder icon
     * @param appTypeList app types of apps inside the new folder
     * @return FolderIcon created
     */
    public static FolderIcon addSameTypeFolder(Launcher launcher, CellLayout layout,
                                               GridCellIndex gridCellIndex, List<Integer> appTypeList) {
        // Unlike addFolder, this method logs the null argument before returning null.
        if (gridCellIndex == null || launcher == null || appTypeList == null) {
            Logger.err("FolderViewHelper", "addSameTypeFolder gridCellIndex or launcher or appTypeList is null");
            return null;
        }
        // sort list
        sortList(appTypeList);
        // appTypeList has just been sorted ascending in place, so [7, 3] and [3, 7] yield the same
        // title, and the caller's list is left sorted.
        Logger.info("FolderViewHelper",
                String.format(Locale.ENGLISH, "addSameTypeFolder appTypeList=%s", appTypeList));

        String originTitle;
        String folderTitle;
        // With one type, the display title is that type's string resource. Otherwise, only the
        // first two sorted types are used: they fill the folder_name_origin format, and the key is
        // folder_name_origin_id+++type1+++type2.
        if (appTypeList.size() == 1) {
            originTitle = getAppTypeFromKey(appTypeList.get(0));
            int appType = getIdentifierIdFromAppType(launcher, originTitle);
            folderTitle = launcher.getResources().getString(appType);
        } else {
            String typeString = launcher.getResources().getString(R.string.folder_name_origin);
            String appTypeFront = getAppTypeFromKey(appTypeList.get(0));
            String appTypeBack = getAppTypeFromKey(appTypeList.get(1));
            int appType1 = getIdentifierIdFromAppType(launcher, appTypeFront);
            int appType2 = getIdentifierIdFromAppType(launcher, appTypeBack);
            folderTitle = String.format(typeString, launcher.getResources().getString(appType1),
                    launcher.getResources().getString(appType2));
            originTitle = launcher.getResources().getString(R.string.folder_name_origin_id).
                    concat("+++").concat(getAppTypeFromKey(appTypeList.get(0))).
                    concat("+++").concat(getAppTypeFromKey(appTypeList.get(1)));
        }

        // An empty key stops the method before anything is written to the database. In the
        // two-type branch, the key always contains "+++", so this check can only trigger with a
        // single type.
        if (TextUtils.isEmpty(originTitle)) {
            Logger.err("FolderViewHelper", "addSameTypeFolder originTitle is null");
            return null;
        }
        // The stored title has the form <key>++++<display title>, which keeps both the type key
        // and the shown name in one string.
        originTitle = originTitle.concat("++++").concat(folderTitle);
        FolderInfo folderInfo = new FolderInfo();
        folderInfo.setTitle(originTitle);
        // Item type 2 is set only on this path; addFolder leaves the default type.
        folderInfo.setItemType(2);
        ModelWriter.addItemToDatabase(launcher, folderInfo, new GridCell(
                gridCellIndex.getContainer(), gridCellIndex.getScreenId(),
                gridCellIndex.getCellX(), gridCellIndex.getCellY()), false);

        // The in-memory title becomes the display text, and the report uses the folder id read
        // after the database insert.
        folderInfo.setTitle(folderTitle);
        // report the created folder
        LauncherReporter.reportData(launcher, 939,
                "{\"folderName\":%s, \"folderId\":\"%s\"}", folderTitle, folderInfo.getId());
        // in order to display folder display name in all case.
        folderInfo.setIsTitleSupportMutiLang(true);

        // update desktop
        FolderManager.bindFolder(folderInfo);

        return createFolderView(launcher, layout, gridCellIndex, folderInfo);
    }

    // get string id from app type
    private static int getIdentifierIdFromAppType(Launcher launcher, String appType) {
        // Strips an "@string/" prefix and looks up the remaining name as a string resource in the
        // launcher's own package; getIdentifier returns 0 when no resource matches.
        String string = appType.replace("@string/", "");
        return launcher.getResources().getIdentifier(string, "string", launcher.getPackageName());
    }

    private static String getAppTypeFromKey(Integer key) {
        return ClassifyUtil.getFolderName(key);
    }

    private static void sortList(List<Integer> list) {
        if (list == null) {
            return;
        }
        // Sorts ascending by numeric value. equals is used for the tie because == on two Integer
        // objects compares references, not values.
        list.sort(new Comparator<Integer>() {
            @Override
            public int compare(Integer integer1, Integer integer2) {
                if (integer1 > integer2) {
                    return 1;
                } else if (integer1.equals(integer2)) {
                    return 0;
                } else {
                    return -1;
                }
            }
        });
    }

    /**
     * Returns the lowest positive index not already in use. For example, [1, 2, 4] gives 3, and an
     * empty list gives 1.
     */
    private static int getCurrentDefaultFolderIndex() {
        List<Integer> list = ModelWriter.getDefaultFolderNameIndexs();
        int index = 1;
        if (!CollectionUtil.isListEmpty(list)) {
            while (list.contains(index)) {
                index++;
            }
        }
        return index;
    }

    private static String getDesktopTitle(Launcher launcher, int defaultNameIndex) {
        // Joins the default folder name, a space and the index written in the locale's digits.
        return new StringBuilder(128).append(launcher.getText(R.string.default_folder_name)).append(" ").
                append(LocaleUtil.getLocaleNumber(defaultNameIndex)).toString();
    }
}
