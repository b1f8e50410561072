/*
 * Holds the model state of one launcher item: its database id, type, grid position and span, user
 * profile, drop position and an extras Intent. It also converts that state to and from
 * ContentValues rows. onAddToDatabase writes the fullest row, writeToValues and
 * generateContentValues write smaller position subsets, and copyFromContentValues and
 * readFromValues read rows back; the extras Intent travels as a toUri(0) string under
 * extendInfo_1. Moves can be undone: backupOriginalInfo snapshots the grid cell and extras,
 * restoreOriginalInfo copies them back and clearOriginalInfo drops the snapshot. Most setters
 * return this so calls can be chained, and getIntent returns null in this class.
 */
package com.huawei.android.launcher;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.huawei.android.launcher.compat.LauncherActivityInfoCompat;
import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.compat.UserManagerCompat;
import com.huawei.android.launcher.layout.model.Spans;
import com.huawei.android.launcher.model.bean.GridCell;
import com.huawei.android.launcher.utils.GraphicUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.search.TitleProvider;
import com.huawei.android.launcher.utils.system.UserInfoCache;
import com.huawei.android.launcher.utils.thread.ExecutorsEx;
import com.huawei.android.launcher.work.WorkUtilities;

import java.net.URISyntaxException;
import java.util.Arrays;

/**
 * Represents an item in the launcher.
 */
public class ItemInfo implements TitleProvider {
    private static final String TAG = "ItemInfo ";

    /**
     * Used for both leading GridCell arguments when an item is created, before any position is
     * set.
     */
    public static final int CELL_DEFAULT = -1;

    public static final String EXTRA_PROFILE = "profile";

    /**
     * Invalid id
     */
    public static final int NO_ID = -1;

    public static final int RECENT_ID = -2;

    /**
     * Starts at NO_ID; copyFromContentValues replaces it with the row's _id, and setId sets it
     * directly.
     */
    protected long mId = NO_ID;

    protected boolean isTempForWisdomLayout = false;

    /**
     * Every new item starts with a 1 by 1 span and CELL_DEFAULT for both leading coordinates.
     * restoreOriginalInfo and setGridCell replace this object rather than changing it, so a
     * reference taken earlier from getGridCell can go stale.
     */
    protected GridCell mGridCell = new GridCell(CELL_DEFAULT, CELL_DEFAULT, new Spans(1, 1));

    /**
     * Snapshot taken by backupOriginalInfo and set to null by clearOriginalInfo;
     * getOriginalContainerType uses the live container while it is null.
     */
    protected GridCell mOriginGridCell;

    /**
     * Either null or a two-element {x, y} array built by setDropPos; the copy constructor shares
     * the same array with the source item.
     */
    protected int[] mDropPos = null;

    protected int mItemType;

    protected int mAction = 0;

    protected String mAppName;

    protected String mAppId;

    /**
     * Extras Intent stored in the extendInfo_1 column as a toUri(0) string; setContainerType keeps
     * the workspace_container extra here.
     */
    protected Intent mExtendInfo;

    /**
     * Copy of mExtendInfo taken together with the backup grid cell and copied back by
     * restoreOriginalInfo.
     */
    protected Intent mOriginalExtentInfo;

    protected UserHandleCompat mUser;

    protected int mMinSpanX = 1;

    protected int mMinSpanY = 1;

    protected int mUnreadCount = 0;

    /**
     * The value mUnreadCount held before the latest setUnreadCount call, so old and new counts can
     * be compared.
     */
    private int mLastUnreadCount = 0;

    protected int mIsNewInstalled = 0;

    protected PendingWidgetResizeInfo mWidgetResizeInfo = new PendingWidgetResizeInfo();
    private boolean mIsNeedRefreshBlurBackground = false;

    private boolean isRestrictedApp;

    protected boolean isIntentChanged;

    public ItemInfo() {
        // Assigned directly rather than through setUser, so no background managed-profile check is
        // scheduled for the default user.
        mUser = UserHandleCompat.myUserHandle();
    }

    /**
     * create a ItemInfo instance by other instance.
     */
    public ItemInfo(ItemInfo info) {
        // Copies only identity, position, type, name, appId, drop position and user; extras,
        // action, span minimums, counts and any backup keep their defaults. The grid cell is
        // copied into this item's own GridCell, while the drop position array and the user handle
        // are shared references.
        mId = info.mId;
        mGridCell.copyFromOther(info.mGridCell);
        mItemType = info.mItemType;
        mAppName = info.mAppName;
        mAppId = info.mAppId;
        mDropPos = info.mDropPos;
        mUser = info.mUser;
    }

    /**
     * Writes the item's fields into the ContentValues used when adding it to the database.
     */
    public void onAddToDatabase(Context context, ContentValues values) {
        // Both arguments are required; if either is null nothing is written and only a warning is
        // logged.
        if (context == null || values == null) {
            Logger.warn(TAG, "onAddToDatabase context:" + context + " values:" + values);
            return;
        }

        values.put("itemType", mItemType);
        values.put("container", mGridCell.getContainer());
        values.put("screen", mGridCell.getScreenId());
        values.put("cellX", mGridCell.getCellX());
        values.put("cellY", mGridCell.getCellY());
        values.put("spanX", mGridCell.getSpanX());
        values.put("spanY", mGridCell.getSpanY());
        // The icon package and resource columns are always written as empty strings here; bitmap
        // data goes through writeBitmap.
        values.put("iconPackage", "");
        values.put("iconResource", "");
        values.put("appId", mAppId);
        values.put("isNewInstalled", mIsNewInstalled);
        // The profile is stored as the user's serial number looked up through UserInfoCache, not
        // as the handle itself.
        long serialNumber = UserInfoCache.getInstance().getUserSerialNumber(UserManagerCompat.getInstance(context), mUser);
        values.put("profileId", serialNumber);

        // The extras column is written only when extras exist, so a null mExtendInfo leaves any
        // extendInfo_1 entry already in the values unchanged.
        if (mExtendInfo != null) {
            values.put("extendInfo_1", mExtendInfo.toUri(0));
        }
    }

    /**
     * copy from other object.
     */
    public void copyFrom(ItemInfo info) {
        // Copies fewer fields than the copy constructor: name, appId and drop position are left as
        // they were.
        mId = info.mId;
        mGridCell.copyFromOther(info.mGridCell);
        mItemType = info.mItemType;
        mUser = info.mUser;
    }

    /**
     * write the information to the contentValues object.
     */
    public void writeToValues(ContentValues values) {
        // Writes the item type and position columns but, unlike onAddToDatabase, no appId, install
        // flag, profile or icon columns, so it needs no Context.
        if (values == null) {
            Logger.warn(TAG, "writeToValues. Null writer");
            return;
        }
        values.put("itemType", mItemType);
        values.put("container", mGridCell.getContainer());
        values.put("screen", mGridCell.getScreenId());
        values.put("cellX", mGridCell.getCellX());
        values.put("cellY", mGridCell.getCellY());
        values.put("spanX", mGridCell.getSpanX());
        values.put("spanY", mGridCell.getSpanY());

        if (mExtendInfo != null) {
            values.put("extendInfo_1", mExtendInfo.toUri(0));
        }
    }

    /**
     * read the information from the contentValues object.
     */
    public void readFromValues(ContentValues values) {
        if (values == null) {
            return;
        }
        // itemType must be present, because getAsInteger yields an Integer that is unboxed into
        // the int field.
        mItemType = values.getAsInteger("itemType");
        mGridCell.setContainer(values.getAsLong("container"));
        mGridCell.setScreenId(values.getAsLong("screen"));
        mGridCell.setCellX(values.getAsInteger("cellX"));
        mGridCell.setCellY(values.getAsInteger("cellY"));
        mGridCell.setSpanX(values.getAsInteger("spanX"));
        mGridCell.setSpanY(values.getAsInteger("spanY"));
    }

    /**
     * read info from the content values proxy and copy them to itself
     */
    public void copyFromContentValues(ContentValues values) {
        // Each proxy read passes a second argument: the current id and container, 0 for screen,
        // cells and type, 1 for spans and null for appId.
        ContentValuesProxy proxy = new ContentValuesProxy(values);
        mId = proxy.getAsLong("_id", mId);
        mGridCell.setContainer(proxy.getAsLong("container", mGridCell.getContainer()));
        mGridCell.setScreenId(proxy.getAsInteger("screen", 0).intValue());
        mGridCell.setCellX(proxy.getAsInteger("cellX", 0));
        mGridCell.setCellY(proxy.getAsInteger("cellY", 0));
        mGridCell.setSpanX(proxy.getAsInteger("spanX", 1));
        mGridCell.setSpanY(proxy.getAsInteger("spanY", 1));
        mItemType = proxy.getAsInteger("itemType", 0);
        mAppId = proxy.getAsString("appId", null);

        try {
            // Reverses the toUri(0) encoding used on write; on URISyntaxException mExtendInfo
            // keeps its previous value and only a warning is logged.
            mExtendInfo = Intent.parseUri(proxy.getAsString("extendInfo_1", ""), 0);
        } catch (URISyntaxException err) {
            Logger.warn(TAG, "parse extend_info_1 uri error");
        }
    }

    /**
     * generate a content-value by the field of the object
     */
    public ContentValues generateContentValues() {
        // Produces only the position columns and extras; id, type, appId and profile are left out.
        ContentValues values = new ContentValues();
        values.put("container", getContainer());
        values.put("cellX", getCellX());
        values.put("cellY", getCellY());
        values.put("spanX", getSpanX());
        values.put("spanY", getSpanY());
        values.put("screen", getScreenId());

        if (mExtendInfo != null) {
            values.put("extendInfo_1", mExtendInfo.toUri(0));
        }
        return values;
    }

    /**
     * update the coordinate values by the grid cell
     */
    public void updateValuesWithCoordinates(ContentValues values) {
        if (values == null) {
            Logger.warn(TAG, "updateValuesWithCoordinates values is null");
            return;
        }

        // Only the two coordinates are written; any container, screen or span entries already in
        // the values stay untouched.
        values.put("cellX", mGridCell.getCellX());
        values.put("cellY", mGridCell.getCellY());
    }

    /**
     * flatten the bitmap into the icon column
     */
    public static void writeBitmap(ContentValues values, Bitmap bitmap) {
        // A null values object or a bitmap rejected by GraphicUtil.isBitmapLegal leaves the icon
        // column unwritten.
        if (values == null || !GraphicUtil.isBitmapLegal(bitmap)) {
            Logger.ii(TAG, "writeBitmap bitmap is null or isRecycled");
            return;
        }
        Logger.info(TAG, "writeBitmap");
        values.put("icon", GraphicUtil.flattenBitmap(bitmap));
    }

    /**
     * Same checks as writeBitmap, but the flattened bitmap goes to the downloadIcon column and a
     * rejected bitmap is not logged.
     */
    public static void writeDownloadBitmap(ContentValues values, Bitmap bitmap) {
        if (values == null || !GraphicUtil.isBitmapLegal(bitmap)) {
            return;
        }
        Logger.info(TAG, "writeDownloadBitmap");
        values.put("downloadIcon", GraphicUtil.flattenBitmap(bitmap));
    }

    public void unbind() {
        Logger.verbose("unbind");
    }

    @Override
    public String toString() {
        // Includes the grid cell's index and the drop position, which prints as null when unset.
        return "Item(id=" + this.mId + " type=" + this.mItemType + " index:" + mGridCell.getCellIndex() + " dropPos="
                   + Arrays.toString(mDropPos) + ")";
    }

    /**
     * Whether this item is disabled.
     */
    public boolean isDisabled() {
        return false;
    }

    /**
     * check if the item is in the default workspace
     */
    public boolean isInWorkspace() {
        // True only for container values -100 and -101; any other container gives false, and the
        // container type kept in the extras is not consulted.
        return getContainer() == -100L
                   || getContainer() == -101L;
    }

    public long getContainer() {
        return mGridCell.getContainer();
    }

    /**
     * Sets the container that this item is in.
     */
    public ItemInfo setContainer(long container) {
        mGridCell.setContainer(container);
        return this;
    }

    public long getScreenId() {
        return mGridCell.getScreenId();
    }

    /**
     * Sets the screen that this item is in.
     */
    public ItemInfo setScreenId(long id) {
        mGridCell.setScreenId(id);
        return this;
    }

    public int getCellX() {
        return mGridCell.getCellX();
    }

    /**
     * Sets the X coordinate of the cell that this item is in.
     */
    public ItemInfo setCellX(int x) {
        mGridCell.setCellX(x);
        return this;
    }

    public int getCellY() {
        return mGridCell.getCellY();
    }

    /**
     * Sets the Y coordinate of the cell that this item is in.
     */
    public ItemInfo setCellY(int y) {
        mGridCell.setCellY(y);
        return this;
    }

    public int getSpanX() {
        return mGridCell.getSpanX();
    }

    /**
     * Sets the X span of the cell that this item takes up.
     */
    public ItemInfo setSpanX(int spanX) {
        mGridCell.setSpanX(spanX);
        return this;
    }

    public int getSpanY() {
        return mGridCell.getSpanY();
    }

    /**
     * Sets the Y span of the cell that this item takes up.
     */
    public ItemInfo setSpanY(int spanY) {
        mGridCell.setSpanY(spanY);
        return this;
    }

    public void adjustSpans() {
        // Resets the item to a 1 by 1 span through the chained setters; the minimum spans are not
        // consulted.
        setSpanX(1).setSpanY(1);
    }

    /**
     * backup position info, used to recover position info.
     */
    public void backupOriginalInfo() {
        // Copies into a new GridCell, so later moves of mGridCell do not change the snapshot; the
        // Intent copy constructor likewise separates the saved extras from the live ones.
        GridCell originalGridCell = new GridCell();
        originalGridCell.copyFromOther(mGridCell);
        mOriginGridCell = originalGridCell;
        if (mExtendInfo != null) {
            mOriginalExtentInfo = new Intent(mExtendInfo);
        }
    }

    public boolean isBackupOriginalInfo() {
        return mOriginGridCell == null;
    }

    /**
     * reset position info by the backup position info.
     */
    public void restoreOriginalInfo() {
        // Copies into yet another new GridCell, so the snapshot stays intact and can be restored
        // again; the item's previous GridCell object is replaced, not updated.
        GridCell originalGridCell = new GridCell();
        originalGridCell.copyFromOther(mOriginGridCell);
        mGridCell = originalGridCell;
        if (mOriginalExtentInfo != null) {
            mExtendInfo = new Intent(mOriginalExtentInfo);
        }
    }

    /**
     * Gets the user.
     */
    public UserHandleCompat getUser() {
        return mUser;
    }

    /**
     * Sets the user for the item.
     */
    public ItemInfo setUser(UserHandleCompat user) {
        // The user is stored at once, while its managed-profile flag is computed later on the
        // binder helper executor, so the flag may not be set when this method returns.
        mUser = user;
        if (user != null && !user.isInitManagedProfile()) {
            // Scheduled only for a non-null user whose managed-profile flag is not yet
            // initialised, so once a handle's flag is set, later calls schedule nothing.
            ExecutorsEx.BINDER_HELPER_EXECUTOR.submit(() -> {
                // The task reads mUser when it runs, not the argument, so it checks whichever user
                // is current by then and does nothing if that is null.
                if (mUser == null) {
                    return;
                }

                boolean value = WorkUtilities.isManagedProfile(mUser);
                mUser.initManagedProfile(value);
            });
        }
        return this;
    }

    /**
     * Make an Intent for the LauncherActivityInfo.
     */
    public static Intent makeLaunchIntent(LauncherActivityInfoCompat info) {
        // setFlags replaces any existing flags, leaving exactly NEW_TASK and RESET_TASK_IF_NEEDED
        // on the launch Intent; info must be non-null.
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setComponent(info.getComponentName())
                   .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    }

    /**
     * Gets the ComponentName of the target intended for this item.
     */
    public ComponentName getTargetComponent() {
        // getIntent returns null in this class, so here the result is null; getInfoPackageName and
        // getComponentName use the same check and return an empty string instead.
        return getIntent() == null ? null : getIntent().getComponent();
    }

    public String getInfoPackageName() {
        if (getIntent() != null && getIntent().getComponent() != null) {
            return (getIntent().getComponent().getPackageName());
        }
        return "";
    }

    public String getComponentName() {
        if (getIntent() != null && getIntent().getComponent() != null) {
            // Returns ComponentName.toString(), the ComponentInfo{package/class} form, rather than
            // a flattened name.
            return (getIntent().getComponent().toString());
        }
        return "";
    }

    /**
     * Returns the drop position to create this item.
     * @return format as [x,y]
     */
    public int[] getDropPos() {
        // Returns a new two-element copy, so callers can change it without affecting the item;
        // null when unset or shorter than DROPPOS_SIZE.
        if (mDropPos == null || mDropPos.length < DROPPOS_SIZE) {
            return null;
        }

        // Verify array size to ensure accessing elements of array is not out of bounds
        int[] dropPos = { mDropPos[DROPPOS_X], mDropPos[DROPPOS_Y] };
        return dropPos;
    }

    public ItemInfo setDropPos(int[] pos) {
        // Verify array size
        if (pos == null || pos.length < DROPPOS_SIZE) {
            // A null or too-short array clears the drop position. Example: {10, 20, 30} is stored
            // as {10, 20}, while {10} stores null.
            mDropPos = null;
        } else {
            mDropPos = new int[] { pos[DROPPOS_X], pos[DROPPOS_Y] };
        }
        return this;
    }

    public int getItemType() {
        return mItemType;
    }

    public String getAppName() {
        return mAppName;
    }

    public String getAppId() {
        return mAppId;
    }

    public ItemInfo setAppId(String id) {
        mAppId = id;
        return this;
    }

    public ItemInfo setAppName(String name) {
        mAppName = name;
        return this;
    }

    public PendingWidgetResizeInfo getWidgetResizeInfo() {
        return mWidgetResizeInfo;
    }

    public int getContainerType() {
        // Starts from the container and lets the workspace_container extra override it, narrowing
        // with an int cast. Example: container -100 with no extra gives -100, and an extra of 5
        // gives 5.
        long containerType = getContainer();
        if (mExtendInfo != null) {
            try {
                containerType = mExtendInfo.getIntExtra("workspace_container", (int) containerType);
            } catch (Exception err) {
                Logger.warn(TAG, "getContainerType occur err");
                // Any exception while reading the extra falls back to the plain container.
                containerType = getContainer();
            }
        }
        return (int) containerType;
    }

    public int getOriginalContainerType() {
        // Falls back in three steps: no backup gives the live container, a backup without extras
        // gives the backed-up container, otherwise the backed-up workspace_container extra with
        // that container as its default.
        if (mOriginGridCell == null) {
            return (int) getContainer();
        }

        if (mOriginalExtentInfo == null) {
            return (int) mOriginGridCell.getContainer();
        }

        return mOriginalExtentInfo.getIntExtra("workspace_container", (int) mOriginGridCell.getContainer());
    }

    /**
     * Sets the container type of the item, stored in the extend info.
     */
    public void setContainerType(int type) {
        // Creates the extras Intent on demand, so after this call mExtendInfo is non-null and will
        // be written to extendInfo_1.
        if (mExtendInfo == null) {
            mExtendInfo = new Intent();
        }
        mExtendInfo.putExtra("workspace_container", type);
    }

    /**
     * clear the backup position info.
     */
    public void clearOriginalInfo() {
        mOriginGridCell = null;
        mOriginalExtentInfo = null;
    }

    public int getAction() {
        return mAction;
    }

    public ItemInfo setAction(int action) {
        mAction = action;
        return this;
    }

    public Intent getExtendInfo() {
        return mExtendInfo;
    }

    public ItemInfo setExtendInfo(Intent object) {
        mExtendInfo = object;
        return this;
    }

    public int getMinSpanX() {
        return mMinSpanX;
    }

    public ItemInfo setMinSpanX(int minSpanX) {
        mMinSpanX = minSpanX;
        return this;
    }

    public int getMinSpanY() {
        return mMinSpanY;
    }

    public ItemInfo setMinSpanY(int minSpanY) {
        mMinSpanY = minSpanY;
        return this;
    }

    public int getUnreadCount() {
        return mUnreadCount;
    }

    public int getLastUnreadCount() {
        return mLastUnreadCount;
    }

    public ItemInfo setUnreadCount(int mUnreadCount) {
        // Keeps the previous value before overwriting. Example: setUnreadCount(3) then
        // setUnreadCount(5) leaves last count 3 and current count 5.
        mLastUnreadCount = this.mUnreadCount;
        this.mUnreadCount = mUnreadCount;
        return this;
    }

    public int getIsNewInstalled() {
        return mIsNewInstalled;
    }

    public ItemInfo setIsNewInstalled(int mIsNewInstalled) {
        this.mIsNewInstalled = mIsNewInstalled;
        return this;
    }

    public boolean isIsNeedRefreshBlurBackground() {
        return mIsNeedRefreshBlurBackground;
    }

    public void setIsNeedRefreshBlurBackground(boolean isNeedRefreshBlurBackground) {
        mIsNeedRefreshBlurBackground = isNeedRefreshBlurBackground;
    }

    public GridCell getGridCell() {
        return mGridCell;
    }

    public long getId() {
        return mId;
    }

    public Intent getIntent() {
        // Base items have no launch Intent; every component lookup in this class depends on this
        // value.
        return null;
    }

    public GridCell getOriginGridCell() {
        return mOriginGridCell;
    }

    public void setGridCell(GridCell gridCell) {
        mGridCell = gridCell;
    }

    public boolean isRestrictedApp() {
        return isRestrictedApp;
    }

    public void setIsRestrictedApp(boolean isRestrictedApp) {
        this.isRestrictedApp = isRestrictedApp;
    }

    public boolean isTempForWisdomLayout() {
        return isTempForWisdomLayout;
    }

    public void setIsTempForWisdomLayout(boolean isTempForWisdomLayout) {
        this.isTempForWisdomLayout = isTempForWisdomLayout;
    }

    public boolean isIntentChanged() {
        return isIntentChanged;
    }

    public ItemInfo setIsIntentChanged(boolean isIntentChanged) {
        this.isIntentChanged = isIntentChanged;
        return this;
    }

    @Override
    public CharSequence getTitle() {
        return "";
    }

    public ItemInfo setId(long id) {
        mId = id;
        return this;
    }

    public ItemInfo setItemType(int type) {
        mItemType = type;
        return this;
    }

    /**
     * Positions of x and y in the drop position array, and the length an array must have before it
     * is read or stored.
     */
    private static final int DROPPOS_X = 0;
    private static final int DROPPOS_Y = 1;
    private static final int DROPPOS_SIZE = 2;
}
