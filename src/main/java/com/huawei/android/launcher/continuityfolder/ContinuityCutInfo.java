/*
 * Holds the data for one app shown in a continuity folder: its cat app id, icon URL, icon bytes,
 * icon source and an icon-refresh flag. When the record is saved, onAddToDatabase writes the icon
 * type and, if any bytes are held, the icon itself. Deleting an app goes through
 * removeContinuityApp, then handleDeleteContinuityApp, then deleteContinuityApp. That path finds
 * the owning folder, asks the HiFolder service to remove the package, and then drops the item from
 * the folder's in-memory continuity list. When the service client is not connected yet, the
 * removal waits in RemoveAppConnectionCallback until the connection is made, and that callback
 * disconnects once the result comes back.
 */
package com.huawei.android.launcher.continuityfolder;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.huawei.android.launcher.Folder;
import com.huawei.android.launcher.FolderInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.Workspace;
import com.huawei.android.launcher.download.DownloadCutInfo;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.hifolder.api.HiFolderApiClient;
import com.huawei.hifolder.api.removeapp.HiFolderRemoveApp;
import com.huawei.hifolder.api.removeapp.RemoveAppResult;
import com.huawei.hifolder.support.api.client.ResultCallback;

import java.util.List;
import java.util.Locale;

/**
 * This represents an app shown in a continuity folder.
 */
public class ContinuityCutInfo extends DownloadCutInfo {
    /* whether this app is installed in a continuity folder */
    private boolean mIsInstallInContinuityFolder = false;
    /**
     * app cat id
     */
    private String mCatAppId;

    private String mIconUrl;

    /**
     * Holds either null or a private non-empty copy, never an empty array; setIconBitmapBinary
     * enforces this.
     */
    private byte[] mIconBitmapBinary;

    /**
     * the source of the icon for the continuity app, 1 by default.
     */
    private int mIconSource = 1;

    /**
     * Starts true, so a new record reports through isNeedRefreshIcon that its icon should be
     * refreshed from the URL until a setter clears the flag.
     */
    private boolean mNeedRefreshIcon = true;

    public ContinuityCutInfo() {
        // Marks the record as a continuity app; removeContinuityApp acts only on this type or on
        // type 6.
        mItemType = 10000;
    }

    public boolean isInstallInContinuityFolder() {
        return mIsInstallInContinuityFolder;
    }

    public void setInstallInContinuityFolder(boolean installInContinuityFolder) {
        mIsInstallInContinuityFolder = installInContinuityFolder;
    }

    /**
     * get apps id
     *
     * @return cat app ids
     */
    public String getCatAppId() {
        return mCatAppId;
    }

    /**
     * set apps id
     *
     * @param catAppId cat app ids
     */
    public void setCatAppId(String catAppId) {
        mCatAppId = catAppId;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    /**
     * set ContinuityCutInfo iconUrl
     *
     * @param iconUrl url is url
     */
    public void setIconUrl(String iconUrl) {
        mIconUrl = iconUrl;
    }

    /**
     * set if icon needs refresh using iconUrl
     *
     * @param needRefreshIcon true or false
     */
    public void setNeedRefreshIcon(boolean needRefreshIcon) {
        mNeedRefreshIcon = needRefreshIcon;
    }

    public boolean isNeedRefreshIcon() {
        return mNeedRefreshIcon;
    }

    /**
     * set the  icon bitmap binary
     *
     * @param iconBitmapBinary icon bitmap binary
     */
    public void setIconBitmapBinary(byte[] iconBitmapBinary) {
        // An empty array is stored as null, so needIconBitmapBinary is false for both null and
        // empty input. The clone keeps later changes to the caller's array out of this record.
        if (iconBitmapBinary != null && iconBitmapBinary.length > 0) {
            mIconBitmapBinary = iconBitmapBinary.clone();
        } else {
            mIconBitmapBinary = null;
        }
    }

    public int getIconSource() {
        return mIconSource;
    }

    public void setIconSource(int iconSource) {
        mIconSource = iconSource;
    }

    /**
     * set the database msg before insert continuity cut info to database
     *
     * @param context the context
     * @param values contentval for put key and value
     */
    @Override
    public void onAddToDatabase(Context context, ContentValues values) {
        // The parent runs first, so the "iconType" put below replaces any value it wrote for that
        // key.
        super.onAddToDatabase(context, values);
        if (values == null) {
            Logger.warn("ShortcutInfo ", "onAddToDatabase. Null values.");
            return;
        }
        values.put("iconType", 1);
        // The icon column is written only when bytes are held; otherwise it keeps whatever the
        // parent put there.
        if (needIconBitmapBinary()) {
            Logger.ii("ShortcutInfo ", String.format(Locale.ENGLISH, "values put icon into ContinuityCutInfo : %s", this));
            values.put("icon", mIconBitmapBinary);
        }
        setDownloadOriginIcon(null);
    }

    /**
     * delete continuity app for click delete shortcut button in dialog
     *
     * @param launcher Launcher
     * @param item     the ShortcutInfo or ContinuityCutInfo which holds info to delete
     */
    public void removeContinuityApp(Launcher launcher, ContinuityCutInfo item) {
        if (launcher == null || item == null) {
            Logger.err("ShortcutInfo ", "removeContinuityApp launcher or item is null.");
            return;
        }
        // Any other item type is ignored without a log.
        if (item.getItemType() == 10000
            || item.getItemType() == 6) {
            handleDeleteContinuityApp(launcher, item);
        }
    }

    /**
     * handle delete continuity App for click delete shortcut button in dialog
     *
     * @param launcher Launcher
     * @param item     the ContinuityCutInfo which holds info to delete
     */
    protected void handleDeleteContinuityApp(Launcher launcher, ContinuityCutInfo item) {
        if (launcher == null || item == null) {
            Logger.err("ShortcutInfo ", "handleDeleteContinuityApp launcher or item is null.");
            return;
        }
        Workspace workspace = launcher.getWorkspace();
        if (workspace == null) {
            Logger.err("ShortcutInfo ", "handleDeleteContinuityApp get workspace or item is null.");
            return;
        }
        // An open folder is used as is. Only when no folder is open is the owner looked up by cat
        // app id, and it must pass the continuity-folder check.
        Folder folder = workspace.getOpenFolder();
        if (folder == null) {
            String catAppId = item.getCatAppId();
            if (TextUtils.isEmpty(catAppId)) {
                Logger.err("ShortcutInfo ", "handleDeleteContinuityApp catAppId is null.");
                return;
            }
            FolderInfo folderInfo = ContinuityFolderManager.getInstance().getFolderByAppId(catAppId);
            if (!CloudFolderUtil.isContinuityFolder(folderInfo)) {
                Logger.err("ShortcutInfo ", "handleDeleteContinuityApp folderInfo is not ContinuityFolder.");
                return;
            }
            folder = folderInfo.getFolderIcon().getFolder();
        }
        // The service removal is started before the local list is touched. It is asynchronous, so
        // the item leaves the list whether or not the service later succeeds.
        deleteContinuityApp(folder, item.getDownloadAppId());
        if (!(folder instanceof ContinuityFolder)) {
            return;
        }
        ContinuityFolder continuityFolder = (ContinuityFolder) folder;
        List<ShortcutInfo> continuityList = continuityFolder.getContinuityList();
        // remove(Object) matches through equals; the contains check makes the remove a no-op when
        // the item is absent.
        if (continuityList != null && !continuityList.isEmpty() && continuityList.contains(item)) {
            continuityList.remove(item);
        }
    }

    /**
     * Returns a fresh copy, or a zero-length array when nothing is held. Callers get a new array
     * on every call, including needIconBitmapBinary.
     */
    private byte[] getIconBitmapBinary() {
        if (mIconBitmapBinary != null && mIconBitmapBinary.length > 0) {
            return mIconBitmapBinary.clone();
        }
        return new byte[0];
    }

    private boolean needIconBitmapBinary() {
        return getIconBitmapBinary().length > 0;
    }

    /**
     * Defers the removal until a client that was not yet connected reports onConnected. It then
     * closes that connection when the removal result arrives.
     */
    private static class RemoveAppConnectionCallback implements HiFolderApiClient.ConnectionCallbacks {
        private HiFolderApiClient mHiFolderApiClient;

        private String mPackageName;

        private String mAppId;

        public RemoveAppConnectionCallback(HiFolderApiClient hiFolderApiClient,
            String packageName, String appId) {
            mHiFolderApiClient = hiFolderApiClient;
            mPackageName = packageName;
            mAppId = appId;
        }

        @Override
        public void onConnected(boolean isFromSwitchUser) {
            Logger.info("ShortcutInfo ", "handleDeleteContinuityApp onConnected");
            ResultCallback<RemoveAppResult> callback = new ResultCallback<RemoveAppResult>() {
                @Override
                public void onResult(RemoveAppResult rst) {
                    // Disconnects once the result is in, because this client was connected only
                    // for this removal.
                    mHiFolderApiClient.disconnect();
                    Logger.info("ShortcutInfo ", "handleDeleteContinuityApp onResult disconnect");
                }
            };
            HiFolderRemoveApp.REMOVE_APP_API.removeAppFromPkg(mHiFolderApiClient, mPackageName, mAppId)
                .setResultCallback(callback);
        }

        @Override
        public void onConnectionSuspended(int cause) {
        }
    }

    /**
     * Used when the client was already connected. It only logs and leaves the connection open.
     */
    private static class RemoveAppResultCallbackImpl implements ResultCallback<RemoveAppResult> {
        @Override
        public void onResult(RemoveAppResult rst) {
            Logger.info("ShortcutInfo ", "remove the continuity App success.");
        }
    }

    /**
     * remove the app from the continuity folder service by package name.
     *
     * @param folder      which contains of the app to delete.
     * @param packageName name of the package user want to delete
     */
    private void deleteContinuityApp(Folder folder, String packageName) {
        // Nothing happens for a null folder or an empty package name. Here the package name is the
        // item's download app id.
        if (folder == null || TextUtils.isEmpty(packageName)) {
            return;
        }
        FolderInfo folderInfo = folder.getInfo();
        if (folderInfo == null) {
            return;
        }
        // A folder whose info has no app id gets no service call at all.
        String appId = folderInfo.getAppId();
        if (!TextUtils.isEmpty(appId)) {
            if (!(folder instanceof ContinuityFolder)) {
                Logger.info("ShortcutInfo ", "deleteContinuityApp folder is not ContinuityFolder");
                return;
            }
            ContinuityFolder continuitFolder = (ContinuityFolder) folder;
            HiFolderApiClient hiFolderApiClient = continuitFolder.getContinuityFolderApiClient();
            if (hiFolderApiClient == null) {
                Logger.warn("ShortcutInfo ", "deleteContinuityApp hiFolderApiClient is null need new HiFolderApiClient");
                // When the folder has no client, a new one is built from the application instance.
                // It lives only in this local variable.
                hiFolderApiClient = (new HiFolderApiClient.Builder(
                    LauncherApplication.getActiveInstance()))
                    .build(CloudFolderUtil.getContinutiyFolderCatMap());
            }
            if (!hiFolderApiClient.isConnected()) {
                // The connect intent is the folder type looked up by app id. For example, app id
                // "0" gives "TopApps" and "2" gives "Games" under the preset table. An app id that
                // setFolderType never registered yields null.
                String intent = ContinuityFolderConstant.getFolderType().get(appId);
                hiFolderApiClient.connect(true, 0, intent, continuitFolder.hasInstalledApps(), continuitFolder.hasContinuityApps(), true);
                // The callback receives folderInfo.getAppId(), which is the same value already
                // held in appId.
                hiFolderApiClient.setConnectionCallbacks(
                    new RemoveAppConnectionCallback(hiFolderApiClient, packageName, folderInfo.getAppId()));
            } else {
                // The client is already connected, so the removal is sent at once, and its result
                // is only logged.
                HiFolderRemoveApp.REMOVE_APP_API.removeAppFromPkg(hiFolderApiClient, packageName, appId)
                    .setResultCallback(new RemoveAppResultCallbackImpl());
            }
        }
    }
}
