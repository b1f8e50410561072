/*
 * Wraps one CapsuleInfo and passes content queries straight to it, such as status, icon, colours,
 * progress and timer fields. Geometry comes instead from one static CapsuleParams that every
 * instance shares, so a single setsCapsuleParams call moves all wrappers at once. Bounds, corner
 * radius and pivots are derived from that geometry, and all of them read as zero until params are
 * set. Three bitmaps are rendered on demand by the CapsuleRootViewManager singleton and cached on
 * the instance. When the capsule type is 2, the foreground and capsule bitmaps are rendered again
 * on every call. onCapsuleSizeChange refreshes the foreground and background bitmaps.
 */
package com.huawei.android.launcher.capsule;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.Icon;

import com.android.systemui.shared.capsule.CapsuleInfo;
import com.huawei.android.launcher.animutils.LauncherAnimUtils;

import java.util.Objects;

/**
 * 胶囊信息包装类
 *
 */
public class CapsuleInfoWrapper {
    /**
     * 胶囊上前景Bitmap
     */
    private Bitmap mForegroundBitmap;

    /**
     * Set icon background Bitmap.
     */
    private Bitmap mBackBitmap;

    /**
     * Set icon  Bitmap.
     */
    private Bitmap mCapsuleBitmap;

    /**
     * 应用包名
     */
    private String mPackageName;

    /**
     * 胶囊尺寸，位置
     */
    private static CapsuleParams sCapsuleParams;

    /**
     * 胶囊信息
     */
    private final CapsuleInfo mCapsuleInfo;

    /**
     * @param capsuleInfo 胶囊信息类
     */
    public CapsuleInfoWrapper(CapsuleInfo capsuleInfo) {
        // Every content getter dereferences this object, so a null here fails on the first such
        // call.
        this.mCapsuleInfo = capsuleInfo;
    }

    /**
     * 返回胶囊上层View 宽度值
     *
     * @return width
     */
    public float getWidth() {
        // The static params are shared by all instances, and each geometry getter returns 0 while
        // they are unset.
        return sCapsuleParams == null ? 0 : sCapsuleParams.getWidth();
    }

    /**
     * 返回胶囊上层View 高度值
     *
     * @return height
     */
    public float getHeight() {
        return sCapsuleParams == null ? 0 : sCapsuleParams.getHeight();
    }

    /**
     * 返回胶囊上层View X轴坐标
     *
     * @return 坐标值
     */
    public float getX() {
        return sCapsuleParams == null ? 0 : sCapsuleParams.getPosX();
    }

    /**
     * 返回胶囊上层View Y轴坐标
     *
     * @return 坐标值
     */
    public float getY() {
        return sCapsuleParams == null ? 0 : sCapsuleParams.getPosY();
    }

    /**
     * 胶囊状态
     *
     * @return state
     */
    public int getStatus() {
        return mCapsuleInfo.getStatus();
    }

    public Icon getIcon() {
        return mCapsuleInfo.getIcon();
    }

    /**
     * 胶囊背景颜色
     *
     * @return color
     */
    public int getBgColor() {
        return mCapsuleInfo.getBgColor();
    }

    /**
     * 获取胶囊类型
     *
     * @return 类型
     */
    public int getCapsuleType() {
        return mCapsuleInfo.getCapsuleType();
    }

    /**
     * 胶囊标题
     *
     * @return 标题
     */
    public String getCapsuleTitle() {
        return mCapsuleInfo.getCapsuleTitle();
    }

    /**
     * 获取当前进度值
     *
     * @return 值
     */
    public int getProgress() {
        return mCapsuleInfo.getProgress();
    }

    public int getMax() {
        return mCapsuleInfo.getMax();
    }

    /**
     * 获取是否显示为循环进度
     *
     * @return 是否循环进度
     */
    public boolean isIndeterminate() {
        return mCapsuleInfo.isIndeterminate();
    }

    /**
     * 是否为倒计时类型
     *
     * @return True 为倒计时类型
     */
    public boolean isCountDown() {
        return mCapsuleInfo.isCountDown();
    }

    /**
     * Timer:是否需要暂停当前计时器
     *
     * @return Ture 暂停计时器
     */
    public boolean isPause() {
        return mCapsuleInfo.isPause();
    }

    /**
     * 获取当前显示Base值
     *
     * @return 值
     */
    public long getBase() {
        return mCapsuleInfo.getBase();
    }

    /**
     * Timer:获取当前胶囊显示时间,单位毫秒
     *
     * @return 结果
     */
    public long getCurrentShowTime() {
        return mCapsuleInfo.getCurrentShowTime();
    }

    /**
     * 获取胶囊内容
     *
     * @return 结果
     */
    public String getCapsuleContent() {
        return mCapsuleInfo.getCapsuleContent();
    }

    /**
     * 获取胶囊上层View 展示的区域
     *
     * @return 展示区域
     */
    public RectF getCapsuleBound() {
        // Built from the four geometry getters. Width 100, height 40 at (10, 20) gives (10, 20,
        // 110, 60), and with no params it gives an empty rect at the origin.
        return new RectF(getX(), getY(), getX() + getWidth(), getY() + getHeight());
    }

    /**
     * 获取圆角半径
     *
     * @return 结果
     */
    public float getCornerRadius() {
        // 取高度的一半作为圆角半径
        return getHeight() / 2.0f;
    }

    /**
     * 获取缩放基准点X
     *
     * @return 基准点
     */
    public float getPivotX() {
        // Horizontal centre of the bounds. With x 10 and width 100 this is 60.
        return getX() + (getWidth() / 2.0f);
    }

    /**
     * 获取缩放基准点Y
     *
     * @return 基准点
     */
    public float getPivotY() {
        // Vertical centre of the bounds. With y 20 and height 40 this is 40.
        return getY() + (getHeight() / 2.0f);
    }

    /**
     * 胶囊前景图
     *
     * @return Bitmap
     */
    public Bitmap getCapsuleForegroundBitmap() {
        // For type 2 the foreground is rendered again on every call. For other types it is
        // rendered once and then reused until onCapsuleSizeChange replaces it.
        if (mForegroundBitmap == null || getCapsuleType() == 2) {
            createCapsuleForegroundBitmap(this);
        }
        return mForegroundBitmap;
    }

    /**
     * Get icon  hyaline width.
     *
     * @return Width
     */
    public int getIconHyalineWidth() {
        // Makes sure a background bitmap exists before LauncherAnimUtils measures it.
        if (mBackBitmap == null) {
            mBackBitmap = getCapsuleBackBitmap();
        }
        return LauncherAnimUtils.getIconHyalineWidth(mBackBitmap);
    }

    /**
     * Gets icon  background Bitmap.
     *
     * @return Bitmap Bitmap
     */
    public Bitmap getCapsuleBackBitmap() {
        // The background is cached whatever the capsule type, and only onCapsuleSizeChange renders
        // it again.
        if (mBackBitmap == null) {
            createCapsuleBackBitmap();
        }
        return mBackBitmap;
    }

    /**
     * Gets icon Bitmap.
     *
     * @return Bitmap Bitmap
     */
    public Bitmap getCapsuleBitmap() {
        // Uses the same type-2 rule as the foreground. onCapsuleSizeChange does not refresh this
        // bitmap, so for other types it keeps its first rendering.
        if (mCapsuleBitmap == null || getCapsuleType() == 2) {
            mCapsuleBitmap = CapsuleRootViewManager.getInstance().saveCapsuleToBitmap(this);
        }
        return mCapsuleBitmap;
    }

    /**
     * 创建胶囊文本信息Bitmap
     *
     * @param capsuleInfoWrapper 胶囊信息类
     */
    private void createCapsuleForegroundBitmap(CapsuleInfoWrapper capsuleInfoWrapper) {
        // The manager renders from the wrapper, so the current geometry and content at call time
        // decide the bitmap.
        mForegroundBitmap =
                CapsuleRootViewManager.getInstance().saveCapsuleForegroundToBitmap(capsuleInfoWrapper);
    }

    /**
     * 创建胶囊动画背景图
     */
    private void createCapsuleBackBitmap() {
        mBackBitmap = CapsuleRootViewManager.getInstance().saveBackGroundToBitmap(this);
    }

    /**
     * Renders both the foreground and background again unconditionally, replacing any cached
     * bitmaps.
     */
    public void onCapsuleSizeChange() {
        // 前景图
        createCapsuleForegroundBitmap(this);
        // 背景图
        createCapsuleBackBitmap();
    }

    @Override
    public String toString() {
        // Only the wrapped CapsuleInfo appears here. The package name and bitmaps are left out.
        return "CapsuleInfoWrapper{" + "capsuleInfo=" + mCapsuleInfo + '}';
    }

    /**
     * 获取胶囊尺寸
     *
     * @return 尺寸，位置
     */
    public static CapsuleParams getCapsuleParams() {
        return sCapsuleParams;
    }

    /**
     * 设置胶囊尺寸
     *
     * @param capsuleParams 尺寸，位置
     */
    public static void setsCapsuleParams(CapsuleParams capsuleParams) {
        // Replacing this changes the bounds of every wrapper immediately. Passing null drops all
        // geometry back to zero.
        sCapsuleParams = capsuleParams;
    }

    public CapsuleInfo getCapsuleInfo() {
        return mCapsuleInfo;
    }

    public String getPackageName() {
        return mPackageName;
    }

    /**
     * Kept apart from CapsuleInfo and stays null until set.
     */
    public void setPackageName(String packageName) {
        this.mPackageName = packageName;
    }

    /**
     * 胶囊尺寸，位置信息类
     */
    public static class CapsuleParams {
        /**
         * Immutable value holding a size and a top-left position. The width is in pixels.
         */
        private final float width;

        private final float height;

        private final float posX;

        private final float posY;

        /**
         * 存放胶囊尺寸，位置信息类
         *
         * @param width 宽度，单位像素
         * @param height 高度
         * @param posX 左边x点
         * @param posY 顶部Y点
         */
        public CapsuleParams(float width, float height, float posX, float posY) {
            this.width = width;
            this.height = height;
            this.posX = posX;
            this.posY = posY;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }

            if (o instanceof CapsuleParams) {
                CapsuleParams that = (CapsuleParams) o;
                // Float.compare treats NaN as equal to NaN and tells 0.0 from -0.0. This matches
                // the boxed-Float hashing in hashCode, so equal params always hash alike.
                return Float.compare(that.width, width) == 0
                        && Float.compare(that.height, height) == 0
                        && Float.compare(that.posX, posX) == 0
                        && Float.compare(that.posY, posY) == 0;
            }
            return false;
        }

        @Override
        public int hashCode() {
            return Objects.hash(width, height, posX, posY);
        }

        @Override
        public String toString() {
            return "CapsuleParams{" + "width=" + width + ", height=" + height + ", x=" + posX
                    + ", y=" + posY + '}';
        }

        public float getHeight() {
            return height;
        }

        public float getPosX() {
            return posX;
        }

        public float getPosY() {
            return posY;
        }

        public float getWidth() {
            return width;
        }
    }
}
