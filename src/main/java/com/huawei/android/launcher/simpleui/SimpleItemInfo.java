package com.huawei.android.launcher.simpleui;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.view.View;

import com.huawei.android.launcher.utils.PackageManagerHelper;

import java.net.URISyntaxException;

/**
 * One item of the simple mode home: a row of the simple favorites table (app, shortcut, folder or
 * widget) with its place on the simple workspace, its icon, its unread count and the view bound to it.
 */
public class SimpleItemInfo {
    public long id = -1L;

    public int itemType;

    public long container = -1L;

    public int screen = -1;

    public int cellX = -1;

    public int cellY = -1;

    public int spanX = 1;

    public int spanY = 1;

    public boolean isFixedPosition;

    public CharSequence title;

    public Intent intent;

    public String iconPackage;

    public String iconResource;

    public Bitmap mIcon;

    private int mUnReadNum;

    private View mView;

    public void setIcon(Bitmap icon) {
        mIcon = icon;
    }

    public void setUnReadNum(int unReadNum) {
        mUnReadNum = unReadNum;
    }

    public int getUnReadNum() {
        return mUnReadNum;
    }

    public View getView() {
        return mView;
    }

    public void setView(View view) {
        mView = view;
    }

    /**
     * Places the item at a cell of a simple workspace page.
     */
    public void setShortcutPosition(int screen, int cellX, int cellY) {
        this.screen = screen;
        this.cellX = cellX;
        this.cellY = cellY;
    }

    public ComponentName getComponentName() {
        return intent == null ? null : intent.getComponent();
    }

    public String getPkgName() {
        ComponentName component = getComponentName();
        return component == null ? null : component.getPackageName();
    }

    public String getClsName() {
        ComponentName component = getComponentName();
        return component == null ? null : component.getClassName();
    }

    /**
     * An app the user installed, not one of the system's, goes to the download folder.
     */
    public boolean isBelongToDownloadFolder(PackageManager pm) {
        String pkgName = getPkgName();
        if (pm == null || pkgName == null) {
            return false;
        }
        return PackageManagerHelper.getPackageInfo(pm, pkgName, 0)
                .map(pkgInfo -> pkgInfo.applicationInfo)
                .map(appInfo -> (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0)
                .orElse(false);
    }

    /**
     * Writes the item's type and place; the caller adds the id, title and icon columns.
     */
    public void onAddToDatabase(ContentValues values) {
        values.put("itemType", itemType);
        values.put("container", container);
        values.put("screen", screen);
        values.put("cellX", cellX);
        values.put("cellY", cellY);
        values.put("spanX", spanX);
        values.put("spanY", spanY);
        values.put("displayMode", isFixedPosition ? 1 : 0);
        if (intent != null) {
            values.put("intent", intent.toUri(0));
        }
    }

    /**
     * Reads a row of the simple favorites table; a missing column keeps the field's value.
     */
    public void copyFromContentValues(ContentValues values) {
        if (values == null) {
            return;
        }
        id = values.containsKey("_id") ? values.getAsLong("_id") : id;
        itemType = values.containsKey("itemType") ? values.getAsInteger("itemType") : itemType;
        container = values.containsKey("container") ? values.getAsLong("container") : container;
        screen = values.containsKey("screen") ? values.getAsInteger("screen") : screen;
        cellX = values.containsKey("cellX") ? values.getAsInteger("cellX") : cellX;
        cellY = values.containsKey("cellY") ? values.getAsInteger("cellY") : cellY;
        spanX = values.containsKey("spanX") ? values.getAsInteger("spanX") : spanX;
        spanY = values.containsKey("spanY") ? values.getAsInteger("spanY") : spanY;
        isFixedPosition = values.containsKey("displayMode") && Integer.valueOf(1).equals(values.getAsInteger("displayMode"));
        title = values.containsKey("title") ? values.getAsString("title") : title;
        iconPackage = values.containsKey("iconPackage") ? values.getAsString("iconPackage") : iconPackage;
        iconResource = values.containsKey("iconResource") ? values.getAsString("iconResource") : iconResource;
        String uri = values.getAsString("intent");
        if (uri != null) {
            try {
                intent = Intent.parseUri(uri, 0);
            } catch (URISyntaxException e) {
                intent = null;
            }
        }
    }
}
