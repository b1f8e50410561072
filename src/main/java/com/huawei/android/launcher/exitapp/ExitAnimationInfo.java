package com.huawei.android.launcher.exitapp;

import android.view.View;

import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.ShortcutInfo;

/**
 * 该类用来存储退出动画中图标信息、shortCut信息、当前视图信息等
 */
public class ExitAnimationInfo {
    /**
     * mCellX
     * 当前图标的索引
     */
    private int mCellX;

    /**
     * mCellY
     * 桌面图标坐标系中Y坐标信息
     */
    private int mCellY;

    /**
     * mInfo
     * 图标信息
     */
    private ItemInfo mInfo;

    /**
     * mShortcut
     * 图标的shortCut信息
     */
    private ShortcutInfo mShortcut;

    /**
     * mView
     * 视图View信息，用来设置图标某些属性
     */
    private View mView;

    /**
     * Info and shortcut start as empty objects rather than null, so their getters return non-null
     * until a setter passes null. The view stays null until setView.
     */
    public ExitAnimationInfo() {
        mCellX = 0;
        mCellY = 0;
        mInfo = null;
        mShortcut = null;
        mView = null;
        mInfo = new ItemInfo();
        mShortcut = new ShortcutInfo();
    }

    /**
     * getInfo
     * 获取图标信息
     *
     * @return ItemInfo
     */
    public ItemInfo getInfo() {
        return mInfo;
    }

    /**
     * 获取图标的ShortCut信息
     *
     * @return ShortcutInfo
     */
    public ShortcutInfo getShortcut() {
        return mShortcut;
    }

    /**
     * 获取视图View信息
     *
     * @return View
     */
    public View getView() {
        return mView;
    }

    /**
     * 获取图标索引值信息
     *
     * @return int
     */
    public int getX() {
        // Returns the value stored by setX, not View.getX.
        return mCellX;
    }

    /**
     * 获取图标Y坐标信息
     *
     * @return int
     */
    public int getY() {
        return mCellY;
    }

    /**
     * 设置图标信息
     *
     * @param info 信息
     * @return ExitAnimationInfo
     */
    public ExitAnimationInfo setInfo(ItemInfo info) {
        // Each setter returns this so calls can be chained, e.g. new
        // ExitAnimationInfo().setX(1).setY(2).
        this.mInfo = info;
        return this;
    }

    /**
     * 设置ShortCut信息
     *
     * @param shortcut 信息
     * @return ExitAnimationInfo
     */
    public ExitAnimationInfo setShortcut(ShortcutInfo shortcut) {
        this.mShortcut = shortcut;
        return this;
    }

    /**
     * 设置View视图信息
     *
     * @param view 视图
     * @return ExitAnimationInfo
     */
    public ExitAnimationInfo setView(View view) {
        this.mView = view;
        return this;
    }

    /**
     * 设置图标索引信息
     *
     * @param cellX 索引
     * @return ExitAnimationInfo
     */
    public ExitAnimationInfo setX(int cellX) {
        this.mCellX = cellX;
        return this;
    }

    /**
     * 设置图标Y坐标信息
     *
     * @param cellY 坐标
     * @return ExitAnimationInfo
     */
    public ExitAnimationInfo setY(int cellY) {
        this.mCellY = cellY;
        return this;
    }
}
