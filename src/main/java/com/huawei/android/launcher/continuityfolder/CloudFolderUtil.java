/*
 * Static helpers that classify launcher folders by their appId string and item type, and that
 * convert, clean up and refresh them. Most checks come down to a numeric range test. AppId "0" is
 * treated as the cloud folder and 1 to 30 as the continuity range, and each is gated by the
 * settings switches. Helpers that change data write through LauncherModel's shared folder and
 * item-id maps and through ModelWriter. Icon and refresh work goes to ThreadPoolManager and is
 * posted back through LauncherModel's handler. Two static fields track wallpaper changes:
 * setWallpaperChanged(true) fills a pending appId list, and handleWallpagerChangeStatus drains it,
 * clearing the flag once the list is empty.
 */
package com.huawei.android.launcher.continuityfolder;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.BatteryManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.CellLayout;
import com.huawei.android.launcher.FastBitmapDrawable;
import com.huawei.android.launcher.Folder;
import com.huawei.android.launcher.FolderIcon;
import com.huawei.android.launcher.FolderInfo;
import com.huawei.android.launcher.FolderWorkspace;
import com.huawei.android.launcher.GridPagedWorkspace;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.Workspace;
import com.huawei.android.launcher.badge.BadgeInfo;
import com.huawei.android.launcher.cardfolder.CardFolder;
import com.huawei.android.launcher.cardfolder.CardFolderIcon;
import com.huawei.android.launcher.cardfolder.CardFolderUtils;
import com.huawei.android.launcher.download.DownloadCutInfo;
import com.huawei.android.launcher.hifolder.HiFolderTools;
import com.huawei.android.launcher.model.ModelWriter;
import com.huawei.android.launcher.report.cardfolder.CardFolderReporterUtils;
import com.huawei.android.launcher.settings.ConfigSettings;
import com.huawei.android.launcher.unlock.TranslateLauncherDatabases;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.FolderUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PackageManagerHelper;
import com.huawei.android.launcher.utils.PackageUserKey;
import com.huawei.android.launcher.utils.thread.ThreadPoolManager;
import com.huawei.hifolder.api.tabdetail.folder.FolderCatInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

public class CloudFolderUtil {
    private static final String TAG = "CloudFolderUtil ";

    /**
     * AppId string that marks the cloud folder. isLiveFolder(String) accepts it only when the
     * cloud switch is on, and supportCardFolderExposure rejects it. It is also the lower bound in
     * the card-to-cloud database update, so that query covers 0 through 30.
     */
    private static final String CLOUD_COM_FOLDER_ID = "0";

    /**
     * Inclusive lower bound of the continuity appId range. For example "15" parses to 15 and
     * passes, while "31" fails the upper bound.
     */
    private static final int DIFFERENT_CARD_COM_FOLDER_ID_START = 1;

    /**
     * Inclusive upper bound of the continuity range, also passed as the upper query argument in
     * updateCardFolderDataToCloudFolder.
     */
    private static final int DIFFERENT_CARD_COM_FOLDER_ID_END = 30;

    /**
     * AppId value checked by isHotAppLiveFolder. It lies inside 1 to 30, so such a folder also
     * passes the continuity range checks.
     */
    private static final int HOT_APP_FOLDER_ID = 15;

    /**
     * Item-type codes compared with ItemInfo.getItemType(). TYPE_FOLDER is the plain folder type
     * that handleFolderStatusChange demotes non-card live folders to.
     */
    private static final int TYPE_FOLDER = 2;

    /**
     * Cloud folder type. isLiveFolder(ItemInfo) accepts it without looking at appId, and
     * updateCardFolderDataToCloudFolder writes it into converted rows together with a 1x1 span.
     */
    private static final int TYPE_CLOUD_FOLDER = 3;

    /**
     * Card folder type. Matching database rows are rewritten to the cloud type, and
     * handleFolderStatusChange leaves folders of this type as they are.
     */
    private static final int TYPE_CARD_FOLDER = 10;

    /**
     * Item type written into the shortcut that createCloudFolderShortcutInfo builds.
     */
    private static final int ITEM_TYPE_APPLICATION = 0;

    /**
     * Package used both as the component package of the built shortcut and as the source of
     * package info and string resources.
     */
    private static final String HI_FOLDER_PACKAGE_NAME = "com.huawei.hifolder";

    /**
     * AppIds still awaiting handling after a wallpaper change. Each setWallpaperChanged(true)
     * replaces it with a fresh copy, and handleWallpagerChangeStatus drains it.
     */
    private static List<String> sContinuityFolderList = new LinkedList<>();

    /**
     * Read through getWallpaperChanged. It becomes false only through setWallpaperChanged(false),
     * which handleWallpagerChangeStatus calls once the pending list is empty.
     */
    private static boolean sIsWallpaperChanged = false;

    /**
     * Turns each entry of ContinuityFolderConstant.getFolderType() into a FolderCatInfo, using the
     * key for setCat and the value for setCatName, in the map's iteration order. The result is a
     * list with one element per map entry, and an empty map gives an empty list. The capacity of 8
     * is only an initial size hint.
     */
    public static List<FolderCatInfo> getContinutiyFolderCatMap() {
        List<FolderCatInfo> folderCatMap = new ArrayList<>(8);
        for (Map.Entry<String, String> item : ContinuityFolderConstant.getFolderType().entrySet()) {
            FolderCatInfo folderCatInfo = new FolderCatInfo();
            folderCatInfo.setCat(item.getKey());
            folderCatInfo.setCatName(item.getValue());
            folderCatMap.add(folderCatInfo);
            Logger.dbg(TAG, String.format(Locale.ENGLISH, "the current continuityFolder id is: %s", item.getKey()));
        }
        return folderCatMap;
    }

    /**
     * 判断是否为连续体文件夹
     *
     * @param folderInfo 文件夹Item数据
     * @return true为连续体文件夹
     */
    public static boolean isContinuityFolder(FolderInfo folderInfo) {
        // Structural checks run first: the folder needs an icon whose folder view is a
        // ContinuityFolder and a non-empty appId. Only then do the switch and range test in the
        // String overload run.
        if (folderInfo == null) {
            return false;
        }
        if (folderInfo.getFolderIcon() == null) {
            return false;
        }
        // A FolderInfo whose view is an ordinary Folder is rejected here, even if its appId lies
        // in 1 to 30.
        if (!(folderInfo.getFolderIcon().getFolder() instanceof ContinuityFolder)) {
            return false;
        }
        String appId = folderInfo.getAppId();
        if (TextUtils.isEmpty(appId)) {
            return false;
        }
        // Delegates to the String overload, so the result is also false whenever the continuity
        // switch is off.
        return isContinuityFolder(appId);
    }

    /**
     * 判断当前打开的文件夹是否为活卡文件夹
     *
     * @return 返回true:打开的文件夹为活卡文件夹，返回false:没有打开的文件夹或不是活卡文件夹
     */
    public static boolean hasCloudFolderOpend() {
        // FolderUtils supplies the info of the currently open folder. With no folder open the
        // result is false; otherwise isLiveFolder(ItemInfo) decides, so an open cloud folder with
        // appId "0" also counts.
        FolderInfo openFolderInfo = FolderUtils.getOpenFolderInfo();
        return openFolderInfo != null && isLiveFolder(openFolderInfo);
    }

    /**
     * 判断桌面是否有文件夹正在被打开
     *
     * @return 返回true:有文件夹被打开，返回false:文件夹未被打开
     */
    public static boolean hasFolderOpen() {
        // Any null link in the launcher, workspace and open-folder chain yields false instead of
        // throwing.
        Launcher launcher = Launcher.getLauncher();
        return launcher != null
                && launcher.getWorkspace() != null
                && launcher.getWorkspace().getOpenFolder() != null;
    }

    /**
     * 判断是否为连续体文件夹, id 1~30 为连续体文件夹号段
     *
     * @param appId 文件夹的appId的string类型
     * @return true为连续体文件夹
     */
    public static boolean isContinuityFolder(String appId) {
        // The continuity switch gates the range test; with the switch off, even "5" returns false.
        if (!Settings.isContinuityFolderEnabled()) {
            return false;
        }
        return isContinuityFolderId(appId);
    }

    /**
     * 判断id是否在连续体id号段内，号段为1~30
     *
     * @param appId 文件夹的appId的string类型
     * @return true表示appId在连续体号段范围内
     */
    public static boolean isContinuityFolderId(String appId) {
        // Example: "7" parses to 7 and returns true. Empty strings and "0" return false without
        // parsing, and "31" parses to 31 and fails the upper bound.
        boolean isContinuityId = false;
        if (!TextUtils.isEmpty(appId) && !"0".equals(appId)) {
            int idNumber = DataProcessUtil.string2Int(appId);
            isContinuityId = idNumber >= DIFFERENT_CARD_COM_FOLDER_ID_START
                    && idNumber <= DIFFERENT_CARD_COM_FOLDER_ID_END;
        }
        return isContinuityId;
    }

    /**
     * 通过appId判断是否为云文件夹或连续体文件夹
     *
     * @param appId 文件夹的appId
     * @return true为云文件夹或连续体文件夹
     */
    public static boolean isLiveFolder(String appId) {
        // The cloud id needs only the cloud switch. Every other appId falls through to the
        // continuity check, which needs the continuity switch.
        if (ConfigSettings.isCloudFolderEnabled() && CLOUD_COM_FOLDER_ID.equals(appId)) {
            return true;
        }
        return isContinuityFolder(appId);
    }

    /**
     * 判断folderInfo是否为连续体文件夹
     *
     * @param folderInfo 文件夹Item数据
     * @return 如果为连续体文件夹返回true
     */
    public static boolean isLiveFolder(ItemInfo folderInfo) {
        // Here either switch being on enables both kinds of folder. With only the cloud switch on,
        // a FolderInfo with appId "12" still returns true, whereas isLiveFolder("12") would not.
        if (folderInfo == null || !(folderInfo instanceof FolderInfo)) {
            return false;
        }
        if (!ConfigSettings.isCloudFolderEnabled() && !Settings.isContinuityFolderEnabled()) {
            return false;
        }
        // A folder already stored as TYPE_CLOUD_FOLDER counts as live regardless of its appId.
        if (folderInfo.getItemType() == TYPE_CLOUD_FOLDER) {
            return true;
        }
        String appId = folderInfo.getAppId();
        if (TextUtils.isEmpty(appId)) {
            return false;
        }
        // Accepts 0 as well as 1 to 30. For example "0" and "30" return true, and "31" returns
        // false.
        int id = DataProcessUtil.string2Int(appId);
        return id == 0 || (id >= DIFFERENT_CARD_COM_FOLDER_ID_START
                && id <= DIFFERENT_CARD_COM_FOLDER_ID_END);
    }

    /**
     * 判断是否为分发榜是活卡
     *
     * @param folderInfo 文件夹信息
     * @return true: 是分发榜活卡
     */
    public static boolean isHotAppLiveFolder(ItemInfo folderInfo) {
        // The instanceof test also rejects null.
        if (!(folderInfo instanceof FolderInfo)) {
            return false;
        }
        if (!ConfigSettings.isCloudFolderEnabled() && !Settings.isContinuityFolderEnabled()) {
            return false;
        }
        String appId = folderInfo.getAppId();
        if (TextUtils.isEmpty(appId)) {
            return false;
        }
        // Requires appId 15 and a cloud or card item type, so a plain TYPE_FOLDER with appId "15"
        // is not a hot-app live folder.
        int id = DataProcessUtil.string2Int(appId);
        return id == HOT_APP_FOLDER_ID
                && (folderInfo.getItemType() == TYPE_CLOUD_FOLDER || folderInfo.getItemType() == TYPE_CARD_FOLDER);
    }

    /**
     * 是否需要创建生态卡片icon
     *
     * @param folderInfo 文件夹数据
     * @param icon 文件夹的icon
     * @return true: 需要创建生态卡片icon
     */
    public static boolean needCreateHiFolder(ItemInfo folderInfo, FolderIcon icon) {
        // 是活卡文件夹且icon还不是卡片文件夹icon
        return isLiveFolder(folderInfo) && !(icon instanceof CardFolderIcon);
    }

    /**
     * 该卡片是连续体活卡文件夹
     *
     * @param folderInfo 卡片信息
     * @return true:卡片是连续体活卡文件夹
     */
    public static boolean isLiveCardFolder(ItemInfo folderInfo) {
        // The instanceof test already excludes null. The card-type check follows isLiveFolder, so
        // a card folder with appId "3" passes while the same appId stored as TYPE_CLOUD_FOLDER
        // does not.
        return folderInfo != null && folderInfo instanceof FolderInfo && isLiveFolder(folderInfo)
                && folderInfo.getItemType() == TYPE_CARD_FOLDER;
    }

    /**
     * 是否为卡片或文件夹类型
     *
     * @param folderInfo 文件夹数据
     * @return 如果为文件夹和卡片类型返回true
     */
    public static boolean isFolderIconType(ItemInfo folderInfo) {
        // Accepts only TYPE_CLOUD_FOLDER and TYPE_FOLDER, so a FolderInfo of TYPE_CARD_FOLDER
        // returns false.
        return folderInfo != null
                && folderInfo instanceof FolderInfo
                && (folderInfo.getItemType() == TYPE_CLOUD_FOLDER
                || folderInfo.getItemType() == TYPE_FOLDER);
    }

    /**
     * 是否为预装的Id
     *
     * @param id 文件夹的id
     * @return 是否为预装的id
     */
    public static boolean isPresetContinuityFolderId(String id) {
        // Exact string comparison with "2", so null and values such as "02" return false.
        return TextUtils.equals("2", id);
    }

    /**
     * 获取ShortcutInfo的cellLayout
     *
     * @param launcher 启动器
     * @param info ShortcutInfo数据
     * @return 如果launcher或info为空，或者获取的cellLayout为空，或者不是CellLayout实例，返回Optional.empty()
     */
    public static Optional<CellLayout> getCellLayoutOfIcon(Launcher launcher, ShortcutInfo info) {
        // Prefers the workspace's open folder. Only when no folder is open does it search for the
        // continuity folder that owns the shortcut, through getContinuityFolderByInfo and the
        // shortcut's getCatAppId.
        if (launcher == null || info == null) {
            Logger.err(TAG, "getCellLayoutOfIcon launcher or info is null");
            return Optional.empty();
        }
        Workspace workspace = launcher.getWorkspace();
        if (workspace == null) {
            Logger.err(TAG, "workspace is null, getCellLayoutOfIcon info is null");
            return Optional.empty();
        }
        Folder openFolder = workspace.getOpenFolder();

        if (openFolder == null) {
            Logger.err(TAG, "the open folder is null, get the folder by getContinuityFolderByInfo");
            openFolder = (Folder) getContinuityFolderByInfo(info).orElse(null);
        }

        if (openFolder == null) {
            Logger.err(TAG, "get the folder by getContinuityFolderByInfo is null");
            return Optional.empty();
        }
        ItemInfo folderInfo = openFolder.getInfo();
        if (folderInfo != null) {
            // As a side effect, the shortcut's container is pointed at the found folder's id. This
            // happens before the layout lookup, so it applies even when the returned Optional is
            // empty.
            info.setContainer(folderInfo.getId());
        }
        FolderWorkspace folderWorkspace = openFolder.getFolderWorkspace();
        // Only the folder workspace's current page is looked up, and a child that is not a
        // CellLayout yields an empty Optional.
        View foldViewLayout = folderWorkspace.getChildAt(folderWorkspace.getCurrentScreen());
        return Optional.ofNullable((foldViewLayout instanceof CellLayout)
                ? (CellLayout) foldViewLayout : null);
    }

    /**
     * 生成或者更新文件夹数据
     *
     * @param context 上下文
     * @param appId 文件夹ID
     * @param id 文件夹id
     * @param type 文件夹类型
     * @return 返回文件夹数据
     */
    public static FolderInfo findOrCreateFolderInfo(Context context, String appId, long id, int type) {
        // A continuity appId ignores the caller's type and passes TYPE_CLOUD_FOLDER to
        // findOrMakeContinuityFolder. Anything else, including an empty appId or a continuity id
        // with the switch off, goes to findOrMakeFolder with the given type. Both calls receive
        // LauncherModel's shared folder map and the id.
        if (!TextUtils.isEmpty(appId) && isContinuityFolder(appId)) {
            return LauncherModel.findOrMakeContinuityFolder(context, LauncherModel.getFolders(),
                    id, TYPE_CLOUD_FOLDER);
        } else {
            return LauncherModel.findOrMakeFolder(context, LauncherModel.getFolders(), id, type);
        }
    }

    /**
     * 生成新的文件夹数据
     *
     * @param context 上下文
     * @param appId 文件夹ID
     * @param type 文件夹类型
     * @return 返回文件夹数据
     */
    public static FolderInfo createFolderInfo(Context context, String appId, int type) {
        // Chooses the ContinuityFolderInfo subclass by the same rule as findOrCreateFolderInfo,
        // but here the caller's type is kept.
        if (!TextUtils.isEmpty(appId) && isContinuityFolder(appId)) {
            return new ContinuityFolderInfo(context, type);
        } else {
            return new FolderInfo(context, type);
        }
    }

    /**
     * 通过tag获取对应的连续体文件夹名称
     *
     * @param context 上下文
     * @param nameSource tag对应的资源id
     * @return 文件夹名称
     */
    public static String getContinuityFolderTitleByTag(Context context, String nameSource) {
        // Looks up a string resource by name in this app's own package. getIdentifier returns 0
        // for an unknown name, getString(0) then throws NotFoundException, and the catch leaves
        // the result empty.
        if (context == null || TextUtils.isEmpty(nameSource)) {
            Logger.err(TAG, "getContinuityFolderTitleByTag context or tag is null");
            return "";
        }
        String folderName = "";
        int resId = context.getResources().getIdentifier(nameSource, "string", context.getPackageName());
        try {
            folderName = context.getResources().getString(resId);
        } catch (Resources.NotFoundException e) {
            Logger.err(TAG, "Resources is not found");
        }
        return folderName;
    }

    /**
     * 根据tag生成数据库中title，为"@string/"+String类型的tag+4个加号+String类型的标题
     *
     * @param tag tag
     * @param title 文件夹标题
     * @return 返回数据库中的title
     */
    public static String getDatabaseTitle(String tag, String title) {
        // Example: tag "abc" and title "Games" give "@string/abc++++Games", so one stored value
        // carries both the resource tag and a literal title. A null argument becomes the text
        // "null" through string concatenation.
        return "@string/" + tag + "++++" + title;
    }

    /**
     * 判断当前文件夹是否为空的连续体文件夹
     *
     * @param folderIcon 连续体文件夹
     * @return 为空时, 返回false; 为空的连续体文件夹时, 返回true
     */
    public static boolean isEmptyContinuityFolder(FolderIcon folderIcon) {
        // Uses only the id range test, not the continuity switch. An empty folder with appId "4"
        // therefore returns true even when the feature is off, while a null icon or null info
        // returns false.
        if (folderIcon == null) {
            return false;
        }
        FolderInfo info = folderIcon.getFolderInfo();
        if (info == null) {
            return false;
        }
        return isContinuityFolderId(info.getAppId()) && info.isFolderEmpty();
    }

    /**
     * 从数据库读取适配主题的图标，并在主线程替换连续体应用所在View的Icon
     *
     * @param launcher 启动器
     * @param continuityCutInfo 连续体cutInfo数据
     * @param bubbleTextView 初始icon所在的外层View
     */
    public static void adapterThemeIcon(Launcher launcher, ContinuityCutInfo continuityCutInfo,
                                        BubbleTextView bubbleTextView) {
        // The database read runs on a pool thread. The view update is posted to LauncherModel's
        // handler, so the BubbleTextView and the cut info are only touched there, and if no themed
        // icon is found nothing changes.
        if (launcher == null || continuityCutInfo == null || bubbleTextView == null) {
            return;
        }
        ThreadPoolManager.executeRunnable(() -> {
            Optional<Bitmap> themeIcon = ModelWriter.getAdaptThemeIconFromDB(launcher, continuityCutInfo);
            themeIcon.ifPresent(bitmap -> {
                LauncherModel.getHandler().post(() -> {
                    FastBitmapDrawable icon = new FastBitmapDrawable(bitmap);
                    // The cut info and the view receive the same bitmap, keeping the model's icon
                    // in step with what is shown.
                    continuityCutInfo.setIcon(bitmap);
                    bubbleTextView.setIcon(icon);
                });
            });
        }, "CloudFolderUtil.adapterThemeIcon");
    }

    /**
     * 将appId在0~30号段内的卡片文件夹数据在数据库中更新为1x1的云文件夹类型
     *
     * @param resolver 用于获取ContentResolver
     */
    public static void updateCardFolderDataToCloudFolder(ContentResolver resolver) {
        if (resolver == null) {
            return;
        }
        if (!ConfigSettings.isCloudFolderEnabled() && !Settings.isContinuityFolderEnabled()) {
            // 关闭开关直接退出
            return;
        }
        // Selects card-type rows whose appId, cast to a number, lies between the two bound
        // arguments; SQL BETWEEN includes both ends.
        final String itemTypeAndAppIdTemp = "itemType = ? and cast(appId as INTERGER) BETWEEN ? AND ?";

        // Converted rows become cloud folders occupying a single cell, because the 1x1 span
        // replaces whatever span the card had.
        ContentValues cardFolderUpdateValues = new ContentValues();
        cardFolderUpdateValues.put("itemType", TYPE_CLOUD_FOLDER);
        cardFolderUpdateValues.put("spanX", 1);
        cardFolderUpdateValues.put("spanY", 1);

        try {
            // The arguments are the card type, "0" and "30", so appIds 0 through 30 are converted,
            // covering both the cloud id and the continuity range.
            String[] cardFolderQueryArgs = {String.valueOf(TYPE_CARD_FOLDER),
                    CLOUD_COM_FOLDER_ID,
                    String.valueOf(DIFFERENT_CARD_COM_FOLDER_ID_END)};
            resolver.update(ModelWriter.getContentUri(), cardFolderUpdateValues, itemTypeAndAppIdTemp,
                    cardFolderQueryArgs);
        } catch (SQLException e) {
            // Failures are only logged; the method returns normally and callers get no failure
            // signal.
            Logger.err(TAG, "updateCardFolderDataToCloudFolder. Query failed.");
        } catch (Exception e) {
            Logger.err(TAG, "updateCardFolderDataToCloudFolder. Failed.");
        }
    }

    /**
     * 检查文件夹是否支持卡片曝光
     *
     * @param folderInfo 文件夹数据
     * @return true: 支持卡片曝光
     */
    public static boolean supportCardFolderExposure(FolderInfo folderInfo) {
        // Exposure is allowed only for live folders other than the cloud folder "0", and only
        // while no folder is open on the workspace. For example, appId "9" with no open folder
        // returns true.
        if (folderInfo == null || !isLiveFolder(folderInfo)) {
            return false;
        }
        if (hasFolderOpen()) {
            return false;
        }
        return !CLOUD_COM_FOLDER_ID.equals(folderInfo.getAppId());
    }

    /**
     * 灭屏时，判断连续体文件夹是否需要刷新数据
     * 当前用户未解锁或距上次刷新不足12小时，则不处理
     *
     * @param context 上下文
     */
    public static void screenOffRefreshContinuityFolderData(Context context) {
        if (!TranslateLauncherDatabases.isCurrentUserUnlock(context)) {
            Logger.ii(TAG, "screen off but current user is not unlock ");
            return;
        }
        // Example: with the last refresh stored at T, a screen-off at T plus 11 hours is below
        // 43,200,000 ms (12 × 3,600,000), so nothing happens; at T plus 13 hours the refresh path
        // runs.
        long oldRefreshTime = ContinuityFolderSpUtil.getScreenOffRefreshTime(LauncherApplication.getActiveInstance());
        // 12小时刷新间隔
        if (System.currentTimeMillis() - oldRefreshTime < 43200000L) {
            Logger.ii(TAG, "screen off but time is not expire");
            return;
        }
        handleScreenOffRefreshData(context);
    }

    /**
     * 灭屏且充电时，更新连续体文件夹卡片数据
     *
     * @param context 上下文
     */
    private static void handleScreenOffRefreshData(Context context) {
        // The charging check and the refresh run on a pool thread. The stored time is updated only
        // after a refresh, so a phone that is not charging, or a desktop without continuity cards,
        // tries again on the next screen-off.
        ThreadPoolManager.executeRunnable(() -> {
            boolean isBatteryCharge = isBatteryCharging(context);
            if (!isBatteryCharge) {
                Logger.ii(TAG, "screen off and interval over 12 hours but is not charging");
                return;
            }
            if (judgeHasContinuityCardFolder()) {
                Logger.ii(TAG, "screen off and has continuity cardfolder need refresh data");
                ContinuityFolderManager.getInstance().refreshAllContinuityFolderData();
                // 启动刷新完成后保存到sharepreference
                ContinuityFolderSpUtil.saveScreenOffRefreshTime(LauncherApplication.getActiveInstance(),
                        System.currentTimeMillis());
            } else {
                Logger.ii(TAG, "screen off but no have continuity cardfolder");
            }
        });
    }

    /**
     * 判断桌面是否存在连续体卡片
     *
     * @return true:存在， false:不存在
     */
    public static boolean judgeHasContinuityCardFolder() {
        // Stops at the first id in the constant list whose folder is both a card folder and a
        // continuity folder. isContinuityFolder additionally requires the continuity switch, a
        // ContinuityFolder view and a non-null info.
        for (String id : ContinuityFolderConstant.getContinuityFolderList()) {
            FolderInfo folderInfo = ContinuityFolderManager.getInstance().getFolderByAppId(id);
            if (CardFolderUtils.getIsCardFolder(folderInfo) && isContinuityFolder(folderInfo)) {
                Logger.ii(TAG, String.format(Locale.ENGLISH, "judgeHasContinuityCardFolder appId is: %s", id));
                return true;
            }
        }
        return false;
    }

    /**
     * 检查文件夹关闭时，是否支持曝光数据。包含两个条件：
     * 原文件夹支持该方法
     * 文件夹关闭时不带动画
     *
     * @param folder 文件夹
     * @param skipAnimate 文件夹关闭时有无动画
     * @return true:支持, false:不支持
     */
    public static boolean isSupportExposeWhenFolderClose(Folder folder, boolean skipAnimate) {
        // Only ContinuityFolder qualifies. The folder's own support flag and skipAnimate must both
        // be true.
        return folder instanceof ContinuityFolder
                && (((ContinuityFolder) folder).supportExposeWhenCloseFolderWithoutAnimate() && skipAnimate);
    }

    /**
     * 是否是连续体文件夹且有未读数
     *
     * @param folderInfo 文件夹数据
     * @return true:显示， false:不显示
     */
    public static boolean isContinuityFolderAndShowBadge(FolderInfo folderInfo) {
        // Only the ContinuityFolderInfo subclass qualifies, and the instanceof test also handles
        // null. A positive unread count is required, so zero or negative counts return false.
        return folderInfo instanceof ContinuityFolderInfo
                && folderInfo.getUnreadCount() > 0;
    }

    /**
     * 校验传入参数是否为处于连续体激活状态的cutInfo
     *
     * @param itemInfo 需要进行校验的itemInfo数据
     * @return true:为激活状态的连续体cutInfo, false: 其它
     */
    public static boolean isContinuityActive(ItemInfo itemInfo) {
        // Any other ItemInfo subclass, including plain download shortcuts, returns false here.
        if (!(itemInfo instanceof ContinuityCutInfo)) {
            return false;
        }
        // 102为连续体激活状态
        return ((ContinuityCutInfo) itemInfo).getDownloadStatus() == 102;
    }

    /**
     * 校验传入的icon中是否为处于连续体激活状态的cutInfo
     *
     * @param icon 图标
     * @return true:为激活状态的连续体cutInfo, false: 其它
     */
    public static boolean isContinuityActive(BubbleTextView icon) {
        // The tag must be an ItemInfo before the call delegates; a null icon or a non-item tag
        // returns false.
        if (icon != null
                && icon.getTag() != null
                && icon.getTag() instanceof ItemInfo) {
            return isContinuityActive((ItemInfo) icon.getTag());
        }
        return false;
    }

    /**
     * 根据创建连续体活卡的badgeInfo
     *
     * @param itemInfo 连续体cutInfo
     * @param badgeInfo 连续体badgeInfo
     * @return 连续体badgeInfo
     */
    public static BadgeInfo createContinuityActiveBadgeInfo(ItemInfo itemInfo, BadgeInfo badgeInfo) {
        // A null item returns the passed badge unchanged. With unread entries, a passed badge is
        // kept, or a new one keyed by the item's package and user is created when none was passed.
        // A count of zero or less returns null, dropping any passed badge.
        if (itemInfo == null) {
            return badgeInfo;
        }
        if (itemInfo.getUnreadCount() > 0) {
            if (badgeInfo == null) {
                PackageUserKey packageUserKey = PackageUserKey.fromItemInfo(itemInfo);
                badgeInfo = new BadgeInfo(packageUserKey);
            }
        } else {
            badgeInfo = null;
        }
        return badgeInfo;
    }

    /**
     * 通过ShortCutInfo全局搜索当前连续体 folder
     *
     * @param info ShortCutInfo
     * @return 连续体 Folder
     */
    private static Optional<ContinuityFolder> getContinuityFolderByInfo(ShortcutInfo info) {
        // Resolves the owning folder through ContinuityFolderManager, using the cut info's
        // getCatAppId. isContinuityFolder then returns false for null info and for any view that
        // is not a ContinuityFolder.
        if (!(info instanceof ContinuityCutInfo)) {
            Logger.err(TAG, "getContinuityFolderByInfo info is not ContinuityCutInfo instance");
            return Optional.empty();
        }
        String catAppId = ((ContinuityCutInfo) info).getCatAppId();
        if (TextUtils.isEmpty(catAppId)) {
            Logger.err(TAG, "getContinuityFolderByInfo catAppId is null");
            return Optional.empty();
        }
        FolderInfo folderInfo = ContinuityFolderManager.getInstance().getFolderByAppId(catAppId);
        if (!isContinuityFolder(folderInfo)) {
            Logger.err(TAG, "getContinuityFolderByInfo folderInfo is not ContinuityFolder.");
            return Optional.empty();
        }
        // The Optional chain maps icon to folder and ends at null if either getter returns null.
        Folder folder = (Folder) Optional.ofNullable(folderInfo).
                map((FolderInfo::getFolderIcon))
                .map(FolderIcon::getFolder).orElse(null);
        return Optional.ofNullable((folder instanceof ContinuityFolder)
                ? (ContinuityFolder) folder : null);
    }

    /**
     * 处理壁纸发生改变状态
     *
     * @param appId 应用id
     */
    public static void handleWallpagerChangeStatus(String appId) {
        // Each appId handled after a wallpaper change is removed from the pending list, and the
        // flag is cleared once the list is empty. Example: with pending ["1","2"], a call for "1"
        // leaves the flag true and a following call for "2" clears it. An id that is not pending
        // changes nothing unless the list is already empty, in which case the flag is cleared
        // again.
        if (TextUtils.isEmpty(appId)) {
            return;
        }
        if (sContinuityFolderList.contains(appId)) {
            sContinuityFolderList.remove(appId);
        }
        if (sContinuityFolderList.size() == 0) {
            setWallpaperChanged(false);
        }
    }

    /**
     * 设置壁纸更改状态
     * true,表示壁纸更改;false,表示未更改
     *
     * @param flag 标识壁纸是否更改
     */
    public static void setWallpaperChanged(boolean flag) {
        // Setting true copies the continuity id list into a new LinkedList, so later removals
        // leave the constant's list untouched, and it resets the live folder icon bitmaps. Setting
        // false leaves the pending list as it is.
        sIsWallpaperChanged = flag;
        if (sIsWallpaperChanged) {
            // 更改缓存
            sContinuityFolderList = new LinkedList<>(ContinuityFolderConstant.getContinuityFolderList());
            // 重置活卡文件夹的icon
            HiFolderTools.resetLiveFolderIconBitmap();
        }
    }

    /**
     * 获取新装HiFolder中对应的string
     *
     * @param context 上下文
     * @param resName 资源名
     * @return 表示新装HiFolder中对应的string
     */
    public static String getStringsResFromHiFolder(Context context, String resName) {
        // Reads a string by name from another installed package's resources. A missing package
        // raises NameNotFoundException; an unknown name makes getIdentifier return 0, and
        // getString then throws. Both paths are caught and return the empty string.
        if (context == null || TextUtils.isEmpty(resName)) {
            Logger.err(TAG, "context or name is null");
            return "";
        }
        PackageManager pm = context.getPackageManager();
        if (pm == null) {
            Logger.err(TAG, "packageManager is null");
            return "";
        }
        String res = "";
        try {
            Resources resources = pm.getResourcesForApplication(HI_FOLDER_PACKAGE_NAME);
            if (resources != null) {
                int resourceId = resources.getIdentifier(resName, "string", HI_FOLDER_PACKAGE_NAME);
                res = resources.getString(resourceId);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.err(TAG, "getStringsResFromHiFolder maybe not installed HiFolder apk");
        } catch (Exception e) {
            Logger.err(TAG, "getStringsResFromHiFolder catch exception");
        }
        return res;
    }

    /**
     * 判断文件夹内的应用Icon是否需要更新
     *
     * @param cutInfo 应用信息
     * @return 下载图标类型为3或图标来源为2的连续体应用返回false;其它返回true;
     */
    public static boolean isNeedUpdateDownloadAppIcon(DownloadCutInfo cutInfo) {
        // Only two cases skip the update: icon type 3 for any download item, and icon source 2 for
        // a continuity cut info. A plain DownloadCutInfo is never checked for icon source, so only
        // type 3 skips its update.
        if (cutInfo == null) {
            return false;
        }
        if (cutInfo.getDownloadIconType() == 3) {
            // 该下载图标类型不需要更新
            return false;
        }
        // 连续体文件夹其它应用都需要更新
        return !(cutInfo instanceof ContinuityCutInfo
                && ((ContinuityCutInfo) cutInfo).getIconSource() == 2);
    }

    /**
     * 重置文件夹卡片样式
     *
     * @param cardFolder 卡片文件夹
     */
    public static void resetCardFolderIconView(CardFolder cardFolder) {
        // Walks the folder's items in reading order and clears the card-folder icon view reference
        // on every download shortcut. Views that are not TextViews, and tags that are not
        // ShortcutInfo, are skipped.
        if (cardFolder == null) {
            return;
        }
        ThreadPoolManager.executeRunnable(() -> {
            // The item list is read on the pool thread, not on the calling thread.
            List<View> itemsInReadingOrder = cardFolder.getItemsInReadingOrder();
            for (View view : itemsInReadingOrder) {
                if (view instanceof TextView && view.getTag() instanceof ShortcutInfo) {
                    ShortcutInfo item = (ShortcutInfo) view.getTag();
                    if (item instanceof DownloadCutInfo) {
                        ((DownloadCutInfo) item).setCardFolderIconView(null);
                    }
                }
            }
        }, "CloudFolderUtil.resetCardFolderIconView");
    }

    /**
     * 清理topApps文件夹
     * 查找appId为0的文件夹，并根据其应用数量处理文件夹状态
     */
    public static void handleTopAppsFolderWhenUninstallCloudFolder() {
        // Scans LauncherModel's folder map for a folder whose appId parses to 0 and stops at the
        // first match in the map's iteration order.
        FolderInfo folderInfo = null;
        // 获取appId为0的文件夹数据
        for (FolderInfo item : LauncherModel.getFolders().values()) {
            if (item != null && !TextUtils.isEmpty(item.getAppId())) {
                int id = DataProcessUtil.string2Int(item.getAppId());
                Logger.info(TAG, "handleTopAppsFolderWhenUninstallCloudFolder id " + id);
                if (id == 0) {
                    Logger.info(TAG, "handleTopAppsFolderWhenUninstallCloudFolder id APP_ADVISOR_ID");
                    folderInfo = item;
                    break;
                }
            }
        }
        if (folderInfo == null || folderInfo.getFolderIcon() == null) {
            Logger.warn(TAG,
                "handleTopAppsFolderWhenUninstallCloudFolder folderInfo is null or folderIcon is null");
            return;
        }
        Folder folder = folderInfo.getFolderIcon().getFolder();
        if (folder == null) {
            Logger.warn(TAG, "handleTopAppsFolderWhenUninstallCloudFolder folder is null");
            return;
        }
        // The number of views in the folder's reading order decides in handleFolderStatusChange
        // whether the folder survives: two or more keep it, and fewer replace it with its final
        // item.
        handleFolderStatusChange(folderInfo, folder.getItemsInReadingOrder().size());
    }

    /**
     * 非卡片类型的活卡文件夹转为普通文件夹并将appId置空；应用数不少于2个时保留文件夹并更新数据库，
     * 否则用最后一个应用替换文件夹
     *
     * @param folderInfo 文件夹信息
     * @param itemCount 文件夹应用数量
     */
    public static void handleFolderStatusChange(FolderInfo folderInfo, int itemCount) {
        if (folderInfo == null || folderInfo.getFolderIcon() == null) {
            Logger.warn(TAG, "handleFolderStatusChange folderInfo is null or folderIcon is null");
            return;
        }
        Folder folder = folderInfo.getFolderIcon().getFolder();
        if (folder == null) {
            Logger.warn(TAG, "handleFolderStatusChange folder is null");
            return;
        }
        Logger.info(TAG, "handleFolderStatusChange appId " + folderInfo.getAppId() + " itemCount " + itemCount);
        // Card-type live folders keep their type and appId. Any other live folder loses its appId
        // and becomes TYPE_FOLDER, so a later isLiveFolder call treats it as an ordinary folder.
        if (folderInfo.getItemType() != TYPE_CARD_FOLDER && isLiveFolder(folderInfo)) {
            Logger.info(TAG, "handleFolderStatusChange change itemType");
            folderInfo.setAppId(null);
            folderInfo.setItemType(TYPE_FOLDER);
        }
        // The folder is put back into the shared folder map under its id on both paths, including
        // the replace path.
        LauncherModel.getFolders().put(folderInfo.getId(), folderInfo);
        // Example: itemCount 3 keeps the folder, registers it in the item-id map and writes the
        // new type to the database. itemCount 1 or 0 lets the folder replace itself with its final
        // item and drops its id from the item-id map.
        if (itemCount >= 2) {
            // 更新到数据库中
            LauncherModel.getItemsIdMap().put(folderInfo.getId(), folderInfo);
            ModelWriter.updateItemInDatabase(Launcher.getLauncher(), folderInfo);
            Logger.info(TAG, "handleFolderStatusChange updateItemInDatabase folderInfo " + folderInfo.toString());
        } else {
            folder.replaceFolderWithFinalItem(false);
            LauncherModel.getItemsIdMap().remove(folderInfo.getId());
            Logger.info(TAG,
                    "handleFolderStatusChange replaceFolderWithFinalItem folderInfo " + folderInfo.getTitle());
        }
        // For continuity folder infos, every ContinuityCutInfo in the item-id map is also purged,
        // not only this folder's. The instanceof test is unaffected by the earlier type change.
        if (folderInfo instanceof ContinuityFolderInfo) {
            clearContinuityCutInfoInItemIdMap();
        }
    }

    /**
     * Removes through the iterator of the values view, which deletes matching entries from the
     * backing map during the scan without collecting keys first.
     */
    private static void clearContinuityCutInfoInItemIdMap() {
        Iterator<ItemInfo> iterator = LauncherModel.getItemsIdMap().values().iterator();
        while (iterator.hasNext()) {
            if (iterator.next() instanceof ContinuityCutInfo) {
                iterator.remove();
            }
        }
    }

    /**
     * Removal of the continuity app items is handed to the ContinuityFolder view itself; folder
     * infos of any other kind are left alone.
     */
    private static void removeContinuityAppItems(FolderInfo info) {
        if (info == null || info.getFolderIcon() == null
                || !(info.getFolderIcon().getFolder() instanceof ContinuityFolder)) {
            return;
        }
        ContinuityFolder folder = (ContinuityFolder) info.getFolderIcon().getFolder();
        if (folder != null) {
            folder.removeContinuityAppItems();
        }
    }

    /**
     * 删除连续体卡片后重新排列
     *
     * @param mInfo 文件夹信息
     */
    public static void rearrangeAfterRmContinuityItem(FolderInfo mInfo) {
        // Dock items are skipped. For a workspace item, the view at the folder's stored cell on
        // its screen is removed with an animation, and once that finishes the screen is rearranged
        // to close the gap.
        if (mInfo == null) {
            Logger.warn(TAG, "rearrangeAfterRmContinuityItem folderInfo is null");
            return;
        }
        if (CardFolderReporterUtils.isInDock(mInfo)) {
            Logger.warn(TAG, "rearrangeAfterRmContinuityItem isInDock");

            return;
        }
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            Logger.warn(TAG, "rearrangeAfterRmContinuityItem launcher is null");
            return;
        }
        GridPagedWorkspace workspace = launcher.getWorkspace();
        if (workspace == null) {
            Logger.warn(TAG, "rearrangeAfterRmContinuityItem workspace is null");
            return;
        }
        // cellX, cellY and screenId are copied into locals for the callback, while the container
        // is read again when the callback runs.
        int cellX = mInfo.getCellX();
        int cellY = mInfo.getCellY();
        long screenId = mInfo.getScreenId();
        CellLayout cellLayout = workspace.getScreenById(mInfo.getScreenId());
        if (cellLayout == null) {
            Logger.warn(TAG, "rearrangeAfterRmContinuityItem cellLayout is null");
            return;
        }
        View view = cellLayout.getChildAt(cellX, cellY);
        // 没有找到桌面的icon,直接返回
        if (view == null) {
            Logger.warn(TAG, "rearrangeAfterRmContinuityItem view is null");
            return;
        }
        cellLayout.removeViewWithAnimation(view, mInfo.getContainer(), () ->
                cellLayout.rearrangeAfterRmItem(screenId, cellX, cellY, mInfo.getContainer(), null));
    }

    /**
     * 当文件夹被删除的时候，删除连续体文件夹内部数据并重新排列
     *
     * @param mInfo 文件夹信息
     */
    public static void handleDataWhenRemoveFolderIcon(FolderInfo mInfo) {
        // Order matters: the ContinuityFolder view first drops its continuity items, then the
        // desktop cell is cleared and rearranged. Finally every ContinuityCutInfo leaves the
        // item-id map, even when the earlier steps returned early.
        removeContinuityAppItems(mInfo);
        rearrangeAfterRmContinuityItem(mInfo);
        clearContinuityCutInfoInItemIdMap();
    }

    /**
     * 创建HiFolder应用的快捷方式数据
     *
     * @param context 上下文
     * @return 返回HiFolder的应用数据
     */
    public static ShortcutInfo createCloudFolderShortcutInfo(Context context) {
        // The component has an empty class name, so the intent and the shortcut identify only the
        // package. These fields are filled before the context check, so a null context still
        // yields a shortcut, just without icon or title.
        ShortcutInfo shortcutInfo = new ShortcutInfo();
        Intent intent = new Intent();
        ComponentName cloudFolderComponentName = new ComponentName(HI_FOLDER_PACKAGE_NAME, "");
        intent.setComponent(cloudFolderComponentName);
        shortcutInfo.mIntent = intent;
        shortcutInfo.setItemType(ITEM_TYPE_APPLICATION);
        shortcutInfo.componentName = cloudFolderComponentName;
        shortcutInfo.mPackageName = HI_FOLDER_PACKAGE_NAME;
        if (context == null) {
            Logger.warn(TAG, "createCloudFolderShortcutInfo context is null");
            return shortcutInfo;
        }
        PackageManager packageManager = context.getPackageManager();
        Optional<PackageInfo> packageInfoOptional= PackageManagerHelper.getPackageInfo(packageManager,
                cloudFolderComponentName.getPackageName(), 0);
        CharSequence label = null;
        Bitmap bmp = null;
        // When the package info is absent or has no applicationInfo, the icon and title are set to
        // null.
        if (packageInfoOptional.isPresent()) {
            PackageInfo packageInfo = packageInfoOptional.get();
            if (packageInfo.applicationInfo != null) {
                // The drawable is converted by Utilities.createIconBitmap, because the shortcut
                // stores its icon as a bitmap.
                Drawable icon = packageInfo.applicationInfo.loadIcon(packageManager);
                label = packageInfo.applicationInfo.loadLabel(packageManager);
                bmp = Utilities.createIconBitmap(icon, context);
            }
        }
        shortcutInfo.setIcon(bmp);
        shortcutInfo.setTitle(label);
        return shortcutInfo;
    }

    private static boolean isBatteryCharging(Context context) {
        if (context == null) {
            Logger.warn(TAG, "isBatteryCharging context is null");
            return false;
        }
        // 获取电池状态异常时按充电处理
        boolean chargCondition = true;
        try {
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // Passing a null receiver returns the sticky ACTION_BATTERY_CHANGED intent without
            // registering anything, so there is nothing to unregister. A null sticky intent counts
            // as not charging.
            Intent intent = context.registerReceiver(null, intentFilter);
            if (intent == null) {
                Logger.warn(TAG, " isBatteryCharging intent is null");
                return false;
            }
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
            // Both the charging and the full status count as charging. Discharging, not charging
            // and unknown return false.
            chargCondition = status == BatteryManager.BATTERY_STATUS_CHARGING
                    || status == BatteryManager.BATTERY_STATUS_FULL;
        } catch (SecurityException se) {
            Logger.err(TAG, "register battery changed SecurityException ");
        } catch (Exception e) {
            Logger.err(TAG, "register battery changed exception ");
        }
        return chargCondition;
    }

    /**
     * Reports the flag without touching the pending list. The flag stays true until every pending
     * appId has been handled or setWallpaperChanged(false) is called.
     */
    public static boolean getWallpaperChanged() {
        return sIsWallpaperChanged;
    }
}
