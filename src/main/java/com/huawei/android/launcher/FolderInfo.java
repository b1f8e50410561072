package com.huawei.android.launcher;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.huawei.android.launcher.folder.FolderInfoListener;
import com.huawei.android.launcher.res.DeviceResource;
import com.huawei.android.launcher.res.DeviceResourceManager;

import java.util.ArrayList;

/**
 * Represents a folder containing shortcuts or apps. The folder icon and the folder views register
 * as listeners and hear of each item added or removed and of title changes. The folder's unread
 * count is the sum of its items' counts, set before the listeners hear of an item added or removed.
 */
public class FolderInfo extends ItemInfo {
    /**
     * The apps and shortcuts in the folder.
     */
    public final ArrayList<ShortcutInfo> mContents = new ArrayList<>();

    public CharSequence mTitle;

    private final ArrayList<FolderInfoListener> mListeners = new ArrayList<>();

    private String mDbTitle;

    /**
     * The number of the default name ("folder_title=N"); -1 for a name the user gave.
     */
    private int mDefaultNameIndex = -1;

    private boolean mIsTitleSupportMutiLang;

    private Intent mIntent;

    private FolderIcon mFolderIcon;

    private boolean mIsOpened;

    private boolean mIsSameTypeDialogShow;

    private boolean mIsSetupFromClouldFolder;

    private boolean mHasDeepShortcutWithoutLoad;

    private int mCardPageNum;

    private int mPageNum;

    private int mUseCount;

    public FolderInfo() {
        mItemType = 2;
    }

    /**
     * A folder of the given item type (2 folder, 3 live folder, 10 card folder).
     */
    public FolderInfo(Context context, int itemType) {
        mItemType = itemType;
    }

    /**
     * Adds an item and tells the listeners.
     */
    public void add(ShortcutInfo item) {
        mContents.add(item);
        setUnreadCount(getUnreadCountNoContent(true));
        for (FolderInfoListener listener : new ArrayList<>(mListeners)) {
            listener.onAdd(item);
        }
        itemsChanged();
    }

    /**
     * Adds an item without the card folder redrawing its page.
     */
    public void addNotRefreshCardfolderWorkspace(ShortcutInfo item) {
        mContents.add(item);
        setUnreadCount(getUnreadCountNoContent(true));
        for (FolderInfoListener listener : new ArrayList<>(mListeners)) {
            listener.onAddNotRefreshCardFolderWorkspace(item);
        }
        itemsChanged();
    }

    /**
     * Puts an item back at the place it had in the folder.
     */
    public void addToOriginal(ShortcutInfo item) {
        mContents.add(item);
        setUnreadCount(getUnreadCountNoContent(true));
        for (FolderInfoListener listener : new ArrayList<>(mListeners)) {
            listener.onAddToOriPosition(item);
        }
        itemsChanged();
    }

    /**
     * Removes an item and tells the listeners.
     */
    public void remove(ShortcutInfo item) {
        mContents.remove(item);
        setUnreadCount(getUnreadCountNoContent(true));
        for (FolderInfoListener listener : new ArrayList<>(mListeners)) {
            listener.onRemove(item);
        }
        itemsChanged();
    }

    public void removeNotRefreshCardfolderWorkspace(ShortcutInfo item) {
        mContents.remove(item);
        setUnreadCount(getUnreadCountNoContent(true));
        for (FolderInfoListener listener : new ArrayList<>(mListeners)) {
            listener.onRemoveNotRefreshCardFolderWorkspace(item);
        }
        itemsChanged();
    }

    /**
     * Drops the placeholder of an app the market has finished installing.
     */
    public void deleteWhileAlreadyDownloadInAppMarket(ShortcutInfo item) {
        remove(item);
    }

    /**
     * Replaces the item with the same id by the given one.
     */
    public void updateContents(ShortcutInfo item) {
        for (int i = 0; i < mContents.size(); i++) {
            if (mContents.get(i).getId() == item.getId()) {
                mContents.set(i, item);
                itemsChanged();
                return;
            }
        }
    }

    public void itemsChanged() {
        for (FolderInfoListener listener : new ArrayList<>(mListeners)) {
            listener.onItemsChanged();
        }
    }

    public void addListener(FolderInfoListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeListener(FolderInfoListener listener) {
        mListeners.remove(listener);
    }

    public void clearListeners() {
        mListeners.clear();
    }

    @Override
    public void unbind() {
        super.unbind();
        mListeners.clear();
    }

    /**
     * The folder's view is gone: it holds neither its icon nor its listeners any more.
     */
    public void releaseResourcesOnDestroy() {
        mListeners.clear();
        mFolderIcon = null;
    }

    @Override
    public CharSequence getTitle() {
        return mTitle;
    }

    public void setTitle(CharSequence title) {
        mTitle = title;
        for (FolderInfoListener listener : new ArrayList<>(mListeners)) {
            listener.onTitleChanged(title);
        }
    }

    public String getDbTitle() {
        return mDbTitle;
    }

    public void setDbTitle(String dbTitle) {
        mDbTitle = dbTitle;
    }

    public int getDefaultNameIndex() {
        return mDefaultNameIndex;
    }

    public void setDefaultNameIndex(int index) {
        mDefaultNameIndex = index;
    }

    public boolean isTitleSupportMutiLang() {
        return mIsTitleSupportMutiLang;
    }

    public void setIsTitleSupportMutiLang(boolean isSupport) {
        mIsTitleSupportMutiLang = isSupport;
    }

    @Override
    public Intent getIntent() {
        return mIntent;
    }

    public void setIntent(Intent intent) {
        mIntent = intent;
    }

    public FolderIcon getFolderIcon() {
        return mFolderIcon;
    }

    public void setFolderIcon(FolderIcon folderIcon) {
        mFolderIcon = folderIcon;
    }

    public boolean isOpened() {
        return mIsOpened;
    }

    public void setOpened(boolean isOpened) {
        mIsOpened = isOpened;
    }

    public ArrayList<ShortcutInfo> getFolderShortcutList() {
        return mContents;
    }

    public int getFolderShortcutCount() {
        return mContents.size();
    }

    public boolean isFolderEmpty() {
        return mContents.isEmpty();
    }

    /**
     * The item of the folder with the given shortcut id (deep or customer shortcut), or null.
     */
    public ItemInfo getShortcutInfo(String shortcutId) {
        if (TextUtils.isEmpty(shortcutId)) {
            return null;
        }
        for (ShortcutInfo item : mContents) {
            if (shortcutId.equals(item.getDeepShortcutId()) || shortcutId.equals(item.getShortcutId())) {
                return item;
            }
        }
        return null;
    }

    /**
     * How many items fit: the items of a folder page times the pages a folder may have (the device
     * resource's, as the folder's add picker counts them).
     */
    public int getFolderMaxItems(Context context) {
        DeviceResource resource = DeviceResourceManager.getDeviceResource(context);
        return resource.getFolderPerPageMaxNum() * resource.getFolderPageMaxNum();
    }

    /**
     * The unread count of the items; without includeCardPages, the items the card pages show
     * (which carry their own badges) are left out.
     */
    public int getUnreadCountNoContent(boolean includeCardPages) {
        int count = 0;
        for (ShortcutInfo item : mContents) {
            if (includeCardPages || item.getScreenId() >= mCardPageNum) {
                count += item.getUnreadCount();
            }
        }
        return count;
    }

    public int getCardPageNum() {
        return mCardPageNum;
    }

    public void setCardPageNum(int cardPageNum) {
        mCardPageNum = cardPageNum;
    }

    public int getPageNum() {
        return mPageNum;
    }

    public void setPageNum(int pageNum) {
        mPageNum = pageNum;
    }

    public int getUseCount() {
        return mUseCount;
    }

    public void setUseCount(int useCount) {
        mUseCount = useCount;
    }

    public boolean getIsSameTypeDialogShow() {
        return mIsSameTypeDialogShow;
    }

    public void setIsSameTypeDialogShow(boolean isShow) {
        mIsSameTypeDialogShow = isShow;
    }

    public boolean getIsSetupFromClouldFolder() {
        return mIsSetupFromClouldFolder;
    }

    public void setIsSetupFromClouldFolder(boolean isSetup) {
        mIsSetupFromClouldFolder = isSetup;
    }

    public boolean hasDeepShortcutWithoutLoad() {
        return mHasDeepShortcutWithoutLoad;
    }

    public void setHasDeepShortcutWithoutLoad(boolean hasDeepShortcutWithoutLoad) {
        mHasDeepShortcutWithoutLoad = hasDeepShortcutWithoutLoad;
    }

    /**
     * A default or many-language name is stored as its token (the db title), so it is shown in
     * each language; the use count goes into the intent, where the loader reads it.
     */
    @Override
    public void onAddToDatabase(Context context, ContentValues values) {
        super.onAddToDatabase(context, values);
        if (values == null) {
            return;
        }
        if ((mDefaultNameIndex > 0 || mIsTitleSupportMutiLang) && mDbTitle != null) {
            values.put("title", mDbTitle);
        } else if (mTitle != null) {
            values.put("title", mTitle.toString());
        }
        Intent intent = mIntent == null ? new Intent() : new Intent(mIntent);
        intent.putExtra("use_count", mUseCount);
        values.put("intent", intent.toUri(0));
    }
}
