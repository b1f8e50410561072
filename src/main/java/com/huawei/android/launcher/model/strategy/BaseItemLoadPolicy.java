/*
 * Shared base for the item load policies. The constructor runs init, which reads the current
 * cursor row once into protected fields such as the parsed intent, the user, the title, the item
 * type and the container. Subclasses then work from these fields instead of the cursor. Because of
 * this, each policy instance reflects the row the cursor was on when it was created.
 */
package com.huawei.android.launcher.model.strategy;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;

import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.LoaderTask;
import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.compat.UserManagerCompat;
import com.huawei.android.launcher.model.BgDataModel;
import com.huawei.android.launcher.model.LoaderCursor;

public abstract class BaseItemLoadPolicy<T extends ItemInfo> implements ItemLoadPolicy<T> {
    protected final LoaderCursor mLoaderCursor;
    protected final ContentResolver mContentResolver;
    protected final Context mContext;
    protected final LoaderTask mLoaderTask;
    protected Intent mIntent;
    protected UserHandleCompat mUser;
    protected int mItemType;
    int mDisableState;
    protected String mTitle;
    protected long mSerialNumber;
    protected long mId;
    int mSdAppStatus;
    protected Intent mExtendInfo;
    protected int mContainerId;
    protected int mContainerType;
    protected UserManagerCompat mUserManagerCompat;
    protected final BgDataModel mBgDataModel;

    /**
     * The fields that init reads are assigned first. init runs from the constructor, so a subclass
     * override of it would run before the subclass's own fields are set.
     */
    public BaseItemLoadPolicy(Context context, LoaderCursor loaderCursor, BgDataModel bgDatamodel,
        LoaderTask loaderTask) {
        this.mLoaderCursor = loaderCursor;
        this.mBgDataModel = bgDatamodel;
        this.mContext = context;
        this.mLoaderTask = loaderTask;
        this.mContentResolver = context.getContentResolver();
        init();
    }

    public void init() {
        // The row's profile id serves as the user serial number, which is used to look up the user
        // handle.
        mSerialNumber = mLoaderCursor.getProfileId();
        mUserManagerCompat = UserManagerCompat.getInstance(mContext);
        mUser = mUserManagerCompat.getUserForSerialNumber(mSerialNumber);
        mId = mLoaderCursor.getId();
        mSdAppStatus = mLoaderCursor.getSdAppStatus();
        mTitle = mLoaderCursor.getTitle();
        mItemType = mLoaderCursor.getItemType();
        // items of a user in quiet mode are marked disabled
        mDisableState = mBgDataModel != null && mBgDataModel.
            getQuietMode().get(mLoaderCursor.getProfileId()) ? 8 : 0;

        String intentDescription = mLoaderCursor.getIntentDescription();
        mIntent = mLoaderCursor.parseIntent(intentDescription);
        mContainerId = (int) mLoaderCursor.getContainer();

        String extendInfoDescription = mLoaderCursor.getExtendInfoDescription();
        mExtendInfo = mLoaderCursor.parseIntent(extendInfoDescription);
        // The "workspace_container" extra in the extend info overrides the type, and the container
        // id is the fallback when the extra or the extend info is absent.
        mContainerType = getContainerType(mExtendInfo, mContainerId);
    }

    @Override
    public long getScreenIndex() {
        if (mLoaderCursor.getContainer() != -100L) {
            return -1;
        }
        return mBgDataModel.getBgScreenOrder().indexOf(mLoaderCursor.getScreenId());
    }

    private int getContainerType(Intent extendIntent, int defValue) {
        if (extendIntent == null) {
            return defValue;
        }
        return extendIntent.getIntExtra("workspace_container", defValue);
    }
}
