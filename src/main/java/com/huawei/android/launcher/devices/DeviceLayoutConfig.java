/*
 * Process-wide holder of device list dimensions. init reads sizes from resources and keeps the
 * application context, and the getters derive list widths and whether five devices fit in the
 * current screen width. init must run before any getter, since until then the sizes are 0 and the
 * context is null. Fading length and margin are set separately through setters and combine only in
 * getDeviceViewStart.
 */
package com.huawei.android.launcher.devices;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;

import com.huawei.android.launcher.R;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.quickstep.util.RecentsAnimUtils;

/**
 * 配置信息类
 *
 */
public class DeviceLayoutConfig {
    /**
     * Created eagerly, so getInstance never returns null.
     */
    private static DeviceLayoutConfig sDeviceLayoutConfig = new DeviceLayoutConfig();
    // 单个view的宽度
    private int mItemViewWith;
    private int mItemViewDistance;
    private int mDefaultFadingLength;
    private int mFadingLength;
    private int mMargin;
    private int mDimen24Dp = 0;
    private int mDimen36Dp = 0;
    private int mButtonSize;

    private Context mContext;

    private DeviceLayoutConfig() {
        // 空函数
    }

    public static DeviceLayoutConfig getInstance() {
        return sDeviceLayoutConfig;
    }

    public void init(Context context) {
        // Keeping the application context means the singleton holds no reference to the caller's
        // context.
        mContext = context.getApplicationContext();
        Resources res = context.getResources();
        mItemViewWith = (int) res.getDimension(R.dimen.device_name_width);
        mItemViewDistance = (int) res.getDimension(R.dimen.device_item_distance);
        mDefaultFadingLength = (int) res.getDimension(R.dimen.fading_length);
        mDimen24Dp = (int) res.getDimension(R.dimen.search_button_margin_end_1);
        mDimen36Dp = (int) res.getDimension(R.dimen.search_button_margin_end_2);
        mButtonSize = (int) res.getDimension(R.dimen.search_buttion_size);
    }

    /**
     * 获取设备列表理论最大宽度，按可显示最大数目计算，包含间距
     *
     * @return 理论最大宽度
     */
    public int getDeviceMaxWidth() {
        int count = getShowCountMax();
        // Widths count the items plus the gaps between them: n items have n - 1 gaps.
        int space = (count - 1) * mItemViewDistance;
        return mItemViewWith * count + space;
    }

    /**
     * 获取设备列表宽度
     *
     * @param count 设备个数
     * @return 设备宽度
     */
    public int getDeviceWidth(int count) {
        int result;
        int maxCount = getShowCountMax();
        // Counts above the maximum are clamped; e.g. count 7 with a maximum of 5 gives 5 item
        // widths plus 4 gaps.
        int tempCount = count > maxCount ? maxCount : count;
        int space = (tempCount - 1) * mItemViewDistance;
        result = mItemViewWith * tempCount + space;
        return result;
    }

    /**
     * 计算count个设备项需要的宽度
     *
     * @param count 设备个数
     * @return 所需宽度
     */
    public int getDeviceSpace(int count) {
        int space = (count - 1) * mItemViewDistance;
        return mItemViewWith * count + space;
    }

    /**
     * 获取支持显示设备的最大个数
     *
     * @return 最大显示设备个数
     */
    public int getShowCountMax() {
        // 超出屏幕，改为每页最多显示3个
        int countMax = getDeviceSpace(5) + mButtonSize + mDimen36Dp + (getDefaultFadingLength() << 1);
        // Needed width is five items with four gaps, the button, mDimen36Dp and a fading edge on
        // each side. E.g. items 100, gap 10, button 40, margin 36 and fading 20 give 540 + 40 + 36
        // + 40 = 656, so a 600-wide screen shows 3 and a 720-wide one shows 5. The result is
        // recomputed from the current screen width on every call.
        boolean isLargeScreen = getScreenWidth() < countMax;
        final int maxCount = 5;
        final int minCount = 3;
        return isLargeScreen ? minCount : maxCount;
    }

    /**
     * 屏幕宽度
     *
     * @return 屏幕宽度
     */
    public int getScreenWidth() {
        Point size = CellNumCalculator.getScreenSize(mContext, false, true);
        // The point passes through the recents orientation handler's updatePointSize before x is
        // read.
        RecentsAnimUtils.getRecentsOrientationHandler().updatePointSize(size);
        return size.x;
    }

    /**
     * 获取设备View宽度
     *
     * @return 设备View宽度
     */
    public int getItemViewWith() {
        return mItemViewWith;
    }

    /**
     * getItemViewDistance
     *
     * @return distance
     */
    public int getItemViewDistance() {
        return mItemViewDistance;
    }

    /**
     * getDefaultFadingLength
     *
     * @return length
     */
    public int getDefaultFadingLength() {
        return mDefaultFadingLength;
    }

    /**
     * 获取搜索按钮右边距
     *
     * @return margin
     */
    public int getRightMargin() {
        return isSupportFiveShow() ? mDimen36Dp : mDimen24Dp;
    }

    /**
     * 是否支持同时显示5个设备
     *
     * @return 是否支持同时显示5个设备
     */
    public boolean isSupportFiveShow() {
        return getShowCountMax() >= 5;
    }

    /**
     * 获取按钮的宽度和边距总和
     *
     * @return margin
     */
    public int getButtonWidthMargin() {
        // Button size plus the same margin that getRightMargin picks.
        return isSupportFiveShow() ? mButtonSize + mDimen36Dp : mButtonSize + mDimen24Dp;
    }

    public void setFadingLength(int fadingLength) {
        this.mFadingLength = fadingLength;
    }

    public void setMargin(int margin) {
        this.mMargin = margin;
    }

    /**
     * The offset adds mMargin to mFadingLength from the setters, not the default fading length
     * read in init.
     */
    public int getDeviceViewStart() {
        return mMargin + mFadingLength;
    }

}
