/*
 * Builds and plays the animation that expands a mini folder card on the cast workspace into its
 * full folder page, or collapses the page back into the card. The constructor checks the view
 * chain (icon container inside a CardView inside a folder view) and reads grid metrics from
 * CastLayoutConfig. It then records screen positions, and generateAnim queues every animator into
 * one AnimatorSet that startAnimation plays at once. Opening moves the first page's icons and a
 * new background image into the folder workspace and flies them from their mini positions to a
 * 3-column grid; the end listener then puts the icons back into the page container. Closing moves
 * them out again and flies them back, and both end listeners call releaseResource, which nulls the
 * fields, so a finished instance cannot be started again.
 */
package com.huawei.android.launcher.castworkspace.component.folderanim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.huawei.android.launcher.abilityform.view.celllayout.CellLayoutParams;
import com.huawei.android.launcher.castworkspace.R;
import com.huawei.android.launcher.castworkspace.component.app.CastBubbleTextViewLayout;
import com.huawei.android.launcher.castworkspace.component.cardview.largefolder.CastLargeFolderLastIconView;
import com.huawei.android.launcher.castworkspace.component.cardview.largefolder.CastLargeFolderView;
import com.huawei.android.launcher.castworkspace.component.cardview.smallfolder.CastSmallFolderView;
import com.huawei.android.launcher.castworkspace.component.castfolderworkspace.CastFolderWorkspaceView;
import com.huawei.android.launcher.castworkspace.config.CastLayoutConfig;
import com.huawei.android.launcher.castworkspace.data.CastCellLayoutInfo;
import com.huawei.android.launcher.castworkspace.utils.AnimUtils;
import com.huawei.android.launcher.castworkspace.utils.CastUtil;
import com.huawei.android.launcher.castworkspace.utils.Logger;
import com.huawei.android.launcher.castworkspace.view.AbsCastCellLayout;
import com.huawei.android.launcher.common.storage.db.MetaData;
import com.huawei.android.launcher.common.ui.component.celllayout.CellViewContainer;
import com.huawei.android.launcher.common.ui.component.celllayout.model.BasicCellLayoutInfo;
import com.huawei.android.launcher.common.utils.AnimStatusListenerAdapter;

import huawei.android.widget.ImageView;

import java.util.Optional;

/**
 * 文件夹打开/关闭动画类
 *
 */

public class PopupFolderAnimation {
    /**
     * Screen position of the mini folder's icon container; on close it is replaced by the passed
     * location when its x is 0.
     */
    private int[] mIconLocation = new int[2];
    /**
     * Screen position of the expanded folder pager, the target of the open animation; on open a
     * non-null location passed in replaces it.
     */
    private int[] mFolderLocation = new int[2];

    /**
     * Expanded folder size from the workspace layout info; the background image grows to this size
     * on open.
     */
    private int mFolderHeight;

    private int mFolderWidth;

    /**
     * Icon size in the expanded grid; plus mFolderIconSizeOffset it is the divisor of every
     * mini-to-full scale factor.
     */
    private int mFolderIconSize;

    /**
     * Cell size of the expanded grid, laid out as 3 columns by 4 rows.
     */
    private int mFolderCellWidth;

    private int mFolderCellHeight;

    /**
     * Gaps that center the 3 by 4 grid inside the folder, computed in initData.
     */
    private float mFolderMarginLeft;

    private float mFolderMarginTop;

    private int mTopOffset;

    private int mIconSize;

    /**
     * Number of icons animated one by one, counting those drawn inside the last icon view.
     */
    private int mCastMaxIconNum;

    private int mIconTopOffset;

    private int mIconLeftOffset;

    private int mFolderIconSizeOffset;

    private int mLastIconTopOffset;

    private int mLastIconLeftOffset;

    /**
     * The mini folder view; its children's positions are the start points on open and the end
     * points on close.
     */
    private ViewGroup mIconContainer;

    private CastFolderWorkspaceView mFolderWorkspace;

    /**
     * The folder workspace's pager, scaled about its top-left corner.
     */
    private View mExpandFolderView;

    /**
     * Picks the friction25 interpolator (open) or FastOutSlowIn (close) for move, scale and size
     * animators.
     */
    private boolean mIsOpen;

    /**
     * Every animator is added with play(), so all start together and are staggered only by their
     * own start delays.
     */
    private AnimatorSet mAnim = new AnimatorSet();

    /**
     * Card holding the mini folder; dimmed to 0.01 while opening and set back to 1 when closing
     * ends.
     */
    private CardView mCardView;

    private View mIconFolderView;

    /**
     * Layout params of each moved icon indexed by slot, saved on open so the end listener can
     * reinsert the icons with them.
     */
    private CellLayoutParams[] mLayoutParamsArray;

    /**
     * Alpha of each icon before the close animation, indexed by slot and restored when it ends.
     */
    private float[] mAlphaList;

    /**
     * View in a large mini folder that draws several icons as one collapsed group; null for small
     * folders and when spanX is above 2.
     */
    private CastLargeFolderLastIconView mLastIconView;

    private Runnable mCallback;

    /**
     * When opening ends, moves the animated icons from the workspace back into the first page
     * container at their original slots, resets the pager scale, runs the callback and releases. A
     * missing container or a non-icon child stops it after releasing, without running the
     * callback.
     */
    private final AnimatorListenerAdapter mOpenListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            Optional<CellViewContainer> folderContainer = getContainer();
            if (!folderContainer.isPresent()) {
                Logger.warn("PopupFolderAnimation", "end open anim folder container is null");
                releaseResource();
                return;
            }

            // Icons were appended after other workspace children, so the first icon child marks
            // where they start; 0 when there is none.
            int firstTextIndex = 0;
            int folderWorkspaceChildCount = mFolderWorkspace.getChildCount();
            // 第一个文字的索引
            for (int i = 0; i < folderWorkspaceChildCount; i++) {
                if (mFolderWorkspace.getChildAt(i) instanceof CastBubbleTextViewLayout) {
                    firstTextIndex = i;
                    break;
                }
            }

            // 获取最后一个迷你折叠文件夹icon起始位置
            int lastIconStartIndex = mCastMaxIconNum;
            if (mLastIconView != null) {
                lastIconStartIndex = mCastMaxIconNum - mLastIconView.getIconNum();
            }
            // 将icon放回文件夹容器
            for (int i = 0; i < mCastMaxIconNum; i++) {
                // Icons before the last group were appended in order, so each is read at
                // firstTextIndex as removing the previous one shifts it there; the last group was
                // appended in reverse, so it is read from the back. Example: firstTextIndex 2, 12
                // icons, a group of 4: i 0..7 read index 2, i 8..11 read 5, 4, 3, 2, restoring the
                // group's order.
                int tempIndex;
                if (i < lastIconStartIndex) {
                    tempIndex = firstTextIndex;
                } else {
                    // 最后一组icon从后往前取
                    tempIndex = mCastMaxIconNum + firstTextIndex - i - 1;
                }

                if (!(mFolderWorkspace.getChildAt(tempIndex) instanceof CastBubbleTextViewLayout)) {
                    Logger.warn("PopupFolderAnimation", "folder workspace child is invalid");
                    releaseResource();
                    return;
                }

                View icon = mFolderWorkspace.getChildAt(tempIndex);
                mFolderWorkspace.removeView(icon);

                mLayoutParamsArray[i].width = icon.getWidth();
                mLayoutParamsArray[i].height = icon.getHeight();
                // Inserting at index i makes the container's child order match the slot order.
                folderContainer.get().addView(icon, i, mLayoutParamsArray[i]);
                icon.setX(0);
                icon.setY(0);
            }
            // onAnimationEnd also fires after a cancel, so this forces the pager to full size even
            // if the scale animator did not finish.
            mExpandFolderView.setScaleX(1.0f);
            mExpandFolderView.setScaleY(1.0f);
            // 回调
            if (mCallback != null) {
                mCallback.run();
            }
            releaseResource();
        }
    };

    /**
     * 创建文件夹弹出动画
     * @param folderWorkspace 文件夹工作区
     * @param iconContainer icon容器
     * @param location icon坐标
     * @param callback 动画结束回调
     * @param isOpen 是否为打开动画
     */
    public PopupFolderAnimation(CastFolderWorkspaceView folderWorkspace, ViewGroup iconContainer,
        int[] location, Runnable callback, boolean isOpen) {
        // 判断文件夹工作区
        if (folderWorkspace == null || folderWorkspace.getCastViewPager() == null || iconContainer == null) {
            // Each failed check returns before any animator is added, so mAnim stays empty and
            // startAnimation then plays nothing.
            Logger.err("PopupFolderAnimation", "folder workspace or folder layout or icon container is null");
            return;
        }

        // The icon container must sit directly in a CardView, and the card's parent is the mini
        // folder view.
        if (iconContainer.getParent() instanceof CardView) {
            mCardView = (CardView) iconContainer.getParent();
        }

        // 判断迷你折叠文件夹背景层
        if (mCardView == null) {
            Logger.err("PopupFolderAnimation", "card folder is null");
            return;
        }

        // 获取icon
        if (mCardView.getParent() instanceof View) {
            mIconFolderView = (View) mCardView.getParent();
        }
        if (mIconFolderView == null) {
            Logger.err("PopupFolderAnimation", "folder icons are null");
            return;
        }

        // 回调函数
        if (callback == null) {
            Logger.err("PopupFolderAnimation", "callback is null");
            return;
        }
        mCallback = callback;
        // The pivot at the top-left corner keeps that corner fixed while scaling, which the
        // setX/setY alignment in generateFolderOpenAnimation relies on.
        mExpandFolderView = (View) folderWorkspace.getCastViewPager();
        mExpandFolderView.setPivotX(0.0f);
        mExpandFolderView.setPivotY(0.0f);

        // Both fields must be set before initData, which reads the workspace's data provider and
        // the container's type and children.
        mFolderWorkspace = folderWorkspace;
        mIconContainer = iconContainer;
        initData();
        iconContainer.getLocationOnScreen(mIconLocation);
        // 获取图标
        if (iconContainer instanceof CastSmallFolderView) {
            // Only small and large folder views report an icon size; any other container stops
            // here with no animators built.
            this.mIconSize = ((CastSmallFolderView) iconContainer).getIconSize();
        } else if (iconContainer instanceof CastLargeFolderView) {
            this.mIconSize = ((CastLargeFolderView) iconContainer).getIconSize();
        } else {
            Logger.warn("PopupFolderAnimation", "cannot get icon size");
            return;
        }
        mIsOpen = isOpen;
        mExpandFolderView.getLocationOnScreen(mFolderLocation);
        generateAnim(location, callback);
    }

    /**
     * Copies grid metrics from CastLayoutConfig and sizes the per-slot arrays; missing layout info
     * or folder metadata returns early and leaves the arrays null.
     */
    private void initData() {
        // 获取布局信息
        BasicCellLayoutInfo workspaceInfo = CastLayoutConfig.getInstance().getWorkspaceLayoutInfo();
        CastCellLayoutInfo folderLayoutInfo = CastLayoutConfig.getInstance().getFolderLayoutInfo();
        if (workspaceInfo == null || folderLayoutInfo == null) {
            Logger.warn("PopupFolderAnimation", "initData: workspaceLayoutInfo or folderLayoutInfo is null.");
            return;
        }
        this.mFolderWidth = (int) workspaceInfo.getWidth();
        this.mFolderHeight = (int) workspaceInfo.getHeight();
        this.mFolderIconSize = folderLayoutInfo.getIconSize();
        this.mFolderCellWidth = folderLayoutInfo.getCellWidth();
        this.mFolderCellHeight = folderLayoutInfo.getCellHeight();
        this.mFolderIconSizeOffset = folderLayoutInfo.getFolderAnimIconSizeOffset();
        this.mLastIconLeftOffset = folderLayoutInfo.getFolderAnimLastIconLeftOffset();
        this.mLastIconTopOffset = folderLayoutInfo.getFolderAnimLastIconTopOffset();
        this.mIconLeftOffset = folderLayoutInfo.getFolderAnimIconLeftOffset();
        this.mIconTopOffset = folderLayoutInfo.getFolderAnimIconTopOffset();
        this.mTopOffset = folderLayoutInfo.getFolderAnimTopOffset();

        MetaData folderMetaData = mFolderWorkspace.getDataProvider().getFolderMetadata();
        // 没有数据
        if (folderMetaData == null) {
            Logger.err("PopupFolderAnimation", "cannot get data");
            return;
        }
        // The last icon view takes one child slot but stands for several icons, so the count is
        // children minus 1 plus its icons; for example 8 children with a group of 4 give 11.
        if (mIconContainer instanceof CastLargeFolderView) {
            mLastIconView = ((CastLargeFolderView) mIconContainer).getCardFolderLastIconView();
            if (mLastIconView != null) {
                int iconNum = mLastIconView.getIconNum();
                mCastMaxIconNum = iconNum + mIconContainer.getChildCount() - 1;
            } else {
                mCastMaxIconNum = mIconContainer.getChildCount();
            }
            // Folders wider than 2 cells animate up to 12 icons one by one and drop the collapsed
            // group; small folders animate up to 9.
            if (folderMetaData.getSpanX() > 2) {
                mCastMaxIconNum = Math.min(mIconContainer.getChildCount(), 12);
                mLastIconView = null;
            }
        } else {
            mCastMaxIconNum = Math.min(mIconContainer.getChildCount(), 9);
        }
        // A negative count would make the array allocation below throw.
        if (mCastMaxIconNum < 0) {
            Logger.warn("PopupFolderAnimation", "Icon Num is wrong");
            return;
        }
        mLayoutParamsArray = new CellLayoutParams[mCastMaxIconNum];
        mAlphaList = new float[mCastMaxIconNum];

        // cell固定3 * 4
        mFolderMarginLeft = (mFolderWidth - mFolderCellWidth * 3) / 2.0f;
        mFolderMarginTop = (mFolderHeight - mFolderCellHeight * 4) / 2.0f - mTopOffset;
    }

    private void generateAnim(int[] location, Runnable callback) {
        if (mIsOpen) {
            if (location != null) {
                mFolderLocation = location;
            }
            // 初始大折叠文件夹背景层
            mCardView.setAlpha(0.01f);
            generateIconFolderBgOpenAnim(mCardView.getRadius(), mCardView.getWidth(), mCardView.getHeight());
            // 生成迷你icon动画
            generateOpenIconAnim();
            // 生成大折叠文件夹动画
            generateFolderOpenAnimation();
        } else {
            // An x of 0 is taken as an unset icon position, and then the caller's location is
            // used.
            if (mIconLocation[0] == 0 && location != null) {
                mIconLocation = location;
            }
            // The returned index lies just past the background image, where the icons moved next
            // will be appended.
            int maxChildNum = generateIconFolderBgCloseAnim(mCardView.getWidth(), mCardView.getHeight());
            generateCloseIconAnim(maxChildNum);
            generateFolderCloseAnimation(callback);
        }
    }

    /**
     * 开始动画
     */
    public void startAnimation() {
        // Plays the whole set; after releaseResource mAnim is null.
        mAnim.start();
    }

    /**
     * 添加动画代码
     */
    public void addAnimation(ObjectAnimator anim) {
        // Extra animators join the same set and start with the others; null is ignored.
        if (anim != null) {
            mAnim.play(anim);
        }
    }

    // 生成打开动画代码-------------------------------------------------------------------------

    // 生成大折叠文件夹背景层动画
    private void generateIconFolderBgOpenAnim(float radius, int width, int height) {
        // A new background image grows from the card's size and place to the folder's while fading
        // out in the first 200 ms.
        ImageView iconFolderBackImg = new ImageView(mIconContainer.getContext());
        Drawable background = ResourcesCompat.getDrawable(mIconContainer.getResources(),
            R.drawable.cast_folder_icon_back, null);
        // 接收端支持壁纸模糊时对背景着色
        if (CastUtil.isSinkSupportWallpaperBlur()) {
            // SRC_IN keeps the drawable's shape and replaces its color with the tint.
            background.setColorFilter(new PorterDuffColorFilter(
                ResourcesCompat.getColor(mIconContainer.getResources(), R.color.cast_round_corner_background_new, null),
                PorterDuff.Mode.SRC_IN));
        }
        iconFolderBackImg.setBackground(background);
        initIconFolderBgAnim(iconFolderBackImg, radius, width, height);
        addAlphaAnim(iconFolderBackImg, 0.0f, 200, 0);
    }

    private void initIconFolderBgAnim(ImageView iconBackImg, float radius, int width, int height) {
        // The corner radius is applied only when the background is a GradientDrawable.
        if (iconBackImg.getBackground() instanceof GradientDrawable) {
            ((GradientDrawable) iconBackImg.getBackground()).setCornerRadius(radius);
        }
        // Adding the view first gives it layout params, which are then resized to the card.
        mFolderWorkspace.addView(iconBackImg);
        ViewGroup.LayoutParams backGroundParams = iconBackImg.getLayoutParams();
        backGroundParams.width = width;
        backGroundParams.height = height;
        iconBackImg.setLayoutParams(backGroundParams);
        iconBackImg.setX(mIconLocation[0]);
        iconBackImg.setY(mIconLocation[1]);
        addSizeAnim(iconBackImg, mFolderWidth, mFolderHeight);
        addTransAnim(iconBackImg, mFolderLocation[0], mFolderLocation[1]);
    }

    /**
     * Reverses the open background animation on the first ImageView child: shrinks it to the card,
     * moves it to the icon location and fades it in between 200 and 400 ms. Returns that child's
     * index plus 1, or 0 without animating when no such child exists.
     */
    private int generateIconFolderBgCloseAnim(int width, int height) {
        ImageView iconBackImg = null;
        int index = 0;
        while (index < mFolderWorkspace.getChildCount()) {
            if (mFolderWorkspace.getChildAt(index) instanceof ImageView) {
                iconBackImg = (ImageView) mFolderWorkspace.getChildAt(index);
                break;
            }
            index++;
        }
        if (index == mFolderWorkspace.getChildCount()) {
            Logger.err("PopupFolderAnimation", "cannot get Icon back");
            return 0;
        }
        addSizeAnim(iconBackImg, width, height);
        addTransAnim(iconBackImg, mIconLocation[0], mIconLocation[1]);
        addAlphaAnim(iconBackImg, 1.0f, 200, 200);
        return index + 1;
    }

    // 生成迷你icon动画
    private void generateOpenIconAnim() {
        Optional<CellViewContainer> folderContainer = getContainer();
        if (!folderContainer.isPresent()) {
            Logger.warn("PopupFolderAnimation", "folder container is null");
            return;
        }
        int iconNum = mCastMaxIconNum;
        // 去除迷你折叠文件夹图层
        if (mLastIconView != null) {
            iconNum = mCastMaxIconNum - mLastIconView.getIconNum();
        }
        // 迷你icon动画
        for (int i = 0; i < iconNum; i++) {
            // Index 0 each time, because removing an icon shifts the next one to the front.
            if (!(folderContainer.get().getChildAt(0) instanceof CastBubbleTextViewLayout)) {
                Logger.warn("PopupFolderAnimation", "container child is invalid");
                return;
            }
            CastBubbleTextViewLayout iconView = (CastBubbleTextViewLayout) folderContainer.get().getChildAt(0);

            if (!(iconView.getLayoutParams() instanceof CellLayoutParams)) {
                Logger.warn("PopupFolderAnimation", "layout params is invalid");
                return;
            }

            CellLayoutParams params = (CellLayoutParams) iconView.getLayoutParams();
            mLayoutParamsArray[i] = params;
            folderContainer.get().removeView(iconView);
            mFolderWorkspace.addView(iconView);
            // Small folder: the icon starts opaque and animates back to its prior alpha while its
            // children from index 1 fade from 0 to 1 between 200 and 500 ms. Large folder: only
            // child 1 fades in. Any other container type moves the icon without animating it.
            if (mIconContainer instanceof CastSmallFolderView) {
                float tempAlpha = iconView.getAlpha();
                iconView.setAlpha(1.0f);
                addAlphaAnim(iconView, tempAlpha, 300, 200);
                for (int j = 1; j < iconView.getChildCount(); j++) {
                    iconView.getChildAt(j).setAlpha(0.0f);
                    addAlphaAnim(iconView.getChildAt(j), 1.0f, 300, 200);
                }
            } else if (mIconContainer instanceof CastLargeFolderView) {
                iconView.getChildAt(1).setAlpha(0.0f);
                addAlphaAnim(iconView.getChildAt(1), 1.0f, 300, 200);
            } else {
                continue;
            }
            initIconAnim(iconView, i, true);
        }
        // 使用迷你折叠文件夹部分动画
        if (iconNum < mCastMaxIconNum) {
            generateLastIconOpenAnimation(iconNum, folderContainer.get());
        }
    }

    // 生成关闭迷你icon动画
    private void generateCloseIconAnim(int maxChildNum) {
        Optional<CellViewContainer> folderContainer = getContainer();
        if (!folderContainer.isPresent()) {
            Logger.warn("PopupFolderAnimation", "folder container is null");
            return;
        }

        int iconNum = mCastMaxIconNum;
        // 去除迷你折叠文件夹图层
        if (mLastIconView != null) {
            iconNum = mCastMaxIconNum - mLastIconView.getIconNum();
        }

        // 将icon移到文件夹工作区
        for (int i = 0; i < mCastMaxIconNum; i++) {
            int tempIndex;
            if (i < iconNum) {
                tempIndex = 0;
            } else {
                // 最后一组icon从后往前取
                tempIndex = mCastMaxIconNum - i - 1;
            }
            if (folderContainer.get().getChildAt(tempIndex) instanceof CastBubbleTextViewLayout) {
                CastBubbleTextViewLayout view = (CastBubbleTextViewLayout) folderContainer.get().getChildAt(
                    tempIndex);
                folderContainer.get().removeView(view);
                mFolderWorkspace.addView(view);
            }
        }
        // Walks the mini folder's children and finds each icon at maxChildNum + i; on reaching the
        // last icon view it passes the rest to generateLastIconCloseAnimation, where i is the
        // count of icons animated so far.
        for (int i = 0; i < mCastMaxIconNum; i++) {
            // 使用迷你折叠文件夹部分动画
            if (mIconContainer.getChildAt(i) instanceof CastLargeFolderLastIconView) {
                generateLastIconCloseAnimation(maxChildNum + i, i);
                break;
            }

            if (!(mFolderWorkspace.getChildAt(maxChildNum + i) instanceof CastBubbleTextViewLayout)) {
                Logger.warn("PopupFolderAnimation", "container child is invalid");
                return;
            }

            CastBubbleTextViewLayout child = (CastBubbleTextViewLayout) mFolderWorkspace
                .getChildAt(maxChildNum + i);

            initIconAnim(child, i, false);

            // Saved before the fades so the close end listener can restore it.
            float tempAlpha = child.getAlpha();
            mAlphaList[i] = tempAlpha;
            if (mIconContainer instanceof CastSmallFolderView) {
                // Reverses the open fades over the first 300 ms.
                addAlphaAnim(child, 1.0f, 300, 0);
                for (int j = 1; j < child.getChildCount(); j++) {
                    addAlphaAnim(child.getChildAt(j), 0.0f, 300, 0);
                }
            } else if (mIconContainer instanceof CastLargeFolderView) {
                addAlphaAnim(child.getChildAt(1), 0.0f, 300, 0);
            } else {
                Logger.warn("PopupFolderAnimation", "container is invalid");
                return;
            }
        }
    }

    // 生成展开大折叠文件夹动画
    private void generateFolderOpenAnimation() {
        // Returns before dividing when mFolderIconSize is zero or negative.
        if (this.mFolderIconSize <= 0) {
            Logger.warn("PopupFolderAnimation", "Icon folder size is wrong");
            return;
        }
        // Mini-to-full ratio; for example icon size 24 with folder icon size 40 and offset 8 gives
        // 0.5.
        float scale = (this.mIconSize * 1.0f) / (this.mFolderIconSize + this.mFolderIconSizeOffset);

        // 初始状态与文件夹图标的位置和大小对齐
        mExpandFolderView.setScaleX(scale);
        mExpandFolderView.setScaleY(scale);
        // Shifts by the scaled grid margins so the scaled grid's first cell lands on the mini
        // folder; with margin width 60 and scale 0.5 the pager starts 15 px left of the icon.
        mExpandFolderView.setX(mIconLocation[0] - (mFolderWidth - mFolderCellWidth * 3) * scale / 2);
        mExpandFolderView.setY(mIconLocation[1] - (mFolderHeight - mFolderCellHeight * 4) * scale / 2);
        // The pager starts invisible and fades in from 200 to 500 ms.
        mExpandFolderView.setAlpha(0);
        addScaleAnim(mExpandFolderView, 1.0f, 1.0f);
        addTransAnim(mExpandFolderView, mFolderLocation[0], mFolderLocation[1]);
        addAlphaAnim(mExpandFolderView, 1.0f, 300, 200);
        mAnim.addListener(mOpenListener);
    }

    /**
     * Mirrors the open animation: shrinks the pager to the mini scale, moves it to the aligned
     * icon position and fades it out over 300 ms.
     */
    private void generateFolderCloseAnimation(Runnable callback) {
        if (this.mFolderIconSize <= 0) {
            Logger.warn("PopupFolderAnimation", "Icon folder size is wrong");
            return;
        }
        float scale = (this.mIconSize * 1.0f) / (this.mFolderIconSize + this.mFolderIconSizeOffset);
        addScaleAnim(mExpandFolderView, scale, scale);
        addTransAnim(mExpandFolderView, mIconLocation[0] - (mFolderWidth - mFolderCellWidth * 3) * scale / 2,
            mIconLocation[1] - (mFolderHeight - mFolderCellHeight * 4) * scale / 2);
        addAlphaAnim(mExpandFolderView, 0f, 300, 0);
        mAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Undoes the dimming applied to the card on open.
                mCardView.setAlpha(1f);
                int i;
                // 获取第一个CastBubbleTextView
                for (i = 0; i < mFolderWorkspace.getChildCount(); i++) {
                    if (mFolderWorkspace.getChildAt(i) instanceof CastBubbleTextViewLayout) {
                        break;
                    }
                }

                // Restores saved alphas in slot order to consecutive icon children, starting at
                // the first one found; j indexes mAlphaList.
                for (int j = 0; i < mFolderWorkspace.getChildCount() && j < mCastMaxIconNum; j++) {
                    if (mFolderWorkspace.getChildAt(i) instanceof CastBubbleTextViewLayout) {
                        mFolderWorkspace.getChildAt(i).setAlpha(mAlphaList[j]);
                        i++;
                    }
                }

                // 回调
                if (callback != null) {
                    callback.run();
                }
                releaseResource();
            }
        });
    }

    private void generateLastIconOpenAnimation(int iconNum, CellViewContainer folderContainer) {
        // maxValue is the number of slots in the collapsed view, read from resources.
        int maxValue = mLastIconView.getResources().getInteger(R.integer.cast_card_folder_collapsed_icon_num);
        // Example with maxValue 4 and a group of 3: i runs 1..3 and tempIndex 2, 1, 0, so children
        // are taken from highest to lowest, earlier removals do not shift later ones, and the
        // group is appended reversed.
        for (int i = maxValue - mLastIconView.getIconNum(); i < maxValue; i++) {
            int tempIndex = maxValue - 1 - i;
            if (tempIndex < 0 || tempIndex >= folderContainer.getChildCount()) {
                Logger.warn("PopupFolderAnimation", "icon num is invalid");
                break;
            }

            if (!(folderContainer.getChildAt(tempIndex) instanceof CastBubbleTextViewLayout)) {
                Logger.warn("PopupFolderAnimation", "last icon image is null");
                return;
            }
            CastBubbleTextViewLayout iconView = (CastBubbleTextViewLayout) folderContainer.getChildAt(
                tempIndex);

            if (!(iconView.getLayoutParams() instanceof CellLayoutParams)) {
                Logger.warn("PopupFolderAnimation", "layout params is invalid");
                return;
            }

            CellLayoutParams params = (CellLayoutParams) iconView.getLayoutParams();
            // tempIndex + iconNum is the icon's overall slot, used for its saved params and grid
            // position.
            tempIndex = tempIndex + iconNum;
            if (tempIndex < 0 || tempIndex >= mCastMaxIconNum) {
                Logger.warn("PopupFolderAnimation", "index is invalid");
                return;
            }
            mLayoutParamsArray[tempIndex] = params;
            folderContainer.removeView(iconView);
            mFolderWorkspace.addView(iconView);
            float tempAlpha = iconView.getAlpha();
            // The mini child used as the start point is i = maxValue − 1 − tempIndex, so container
            // slots map to the last view's children in reverse order.
            initLastIconAnim(iconView, i, iconNum, maxValue, true);
            iconView.setAlpha(1.0f);
            // The icon starts opaque and animates back to its prior alpha; its children from index
            // 1 fade to 1 between 200 and 500 ms.
            addAlphaAnim(iconView, tempAlpha, 300, 200);
            for (int k = 1; k < iconView.getChildCount(); k++) {
                addAlphaAnim(iconView.getChildAt(k), 1.0f, 300, 200);
            }
        }
    }

    private void generateLastIconCloseAnimation(int iconStartIndex, int lastIconStartIndex) {
        int iconAddNum = lastIconStartIndex;
        if (mLastIconView == null) {
            Logger.warn("PopupFolderAnimation", "last icon view is null");
            return;
        }
        int maxValue = mLastIconView.getResources().getInteger(R.integer.cast_card_folder_collapsed_icon_num);
        // Runs to the end of the workspace children, covering every icon appended from
        // iconStartIndex on.
        for (int i = iconStartIndex; i < mFolderWorkspace.getChildCount(); i++) {
            if (!(mFolderWorkspace.getChildAt(i) instanceof CastBubbleTextViewLayout)) {
                Logger.warn("PopupFolderAnimation", "last icon image is null");
                continue;
            }
            CastBubbleTextViewLayout iconView = (CastBubbleTextViewLayout) mFolderWorkspace
                .getChildAt(i);
            float tempAlpha = iconView.getAlpha();
            mAlphaList[iconAddNum] = tempAlpha;
            // The first icon gets mini-child index maxValue − getIconNum(), the index the open
            // loop starts with; close appended the group in the same reverse order, so each icon
            // returns to the child it came from.
            initLastIconAnim(iconView, iconAddNum - lastIconStartIndex + maxValue - mLastIconView.getIconNum(),
                lastIconStartIndex, maxValue, false);
            addAlphaAnim(iconView, 1.0f, 300, 0);
            for (int k = 1; k < iconView.getChildCount(); k++) {
                addAlphaAnim(iconView.getChildAt(k), 0f, 300, 0);
            }
            iconAddNum++;
        }
    }

    // 打开存在位移放缩
    private void initIconAnim(View view, int index, boolean isOpen) {
        // Without a matching mini child, the view gets no position or scale animation.
        if (mIconContainer.getChildAt(index) == null) {
            Logger.warn("PopupFolderAnimation", "cannot get folder icon");
            return;
        }
        view.setPivotX(0.0f);
        view.setPivotY(0.0f);

        float scale = (this.mIconSize * 1.0f) / (this.mFolderIconSize + this.mFolderIconSizeOffset);

        // The left and top offsets are scaled before truncating to int, so the full-size icon's
        // inner image lines up with the mini icon.
        int x = mIconLocation[0] + mIconContainer.getChildAt(index).getLeft()
            - (int) (this.mIconLeftOffset * scale);
        int y = mIconLocation[1] + mIconContainer.getChildAt(index).getTop() - (int) (this.mIconTopOffset * scale);

        view.getLayoutParams().width = mFolderCellWidth;
        view.getLayoutParams().height = mFolderCellHeight;

        // index % 3 is the column and index / 3 the row; for example index 4 with 180 px cells
        // sits 180 px right and 180 px down from the grid margins.
        float finalScreenX = mFolderLocation[0] + mFolderMarginLeft + (index % 3) * mFolderCellWidth;
        float finalScreenY = mFolderLocation[1] + mFolderMarginTop + (index / 3) * mFolderCellHeight;
        // Open sets the mini state and animates to full size at the grid cell; close starts at the
        // grid and animates to the mini state.
        if (isOpen) {
            view.setScaleX(scale);
            view.setScaleY(scale);
            view.setX(x);
            view.setY(y);
            addScaleAnim(view, 1.0f, 1.0f);
            addTransAnim(view, finalScreenX, finalScreenY);
        } else {
            // The close start adds the margin and cell offsets to finalScreenX/Y once more, with
            // −1 in x and mTopOffset in y.
            view.setX(finalScreenX + mFolderMarginLeft + (index % 3) * mFolderCellWidth - 1);
            view.setY(finalScreenY + mFolderMarginTop + (index / 3) * mFolderCellHeight + mTopOffset);
            addScaleAnim(view, scale, scale);
            addTransAnim(view, x, y);
        }
    }

    // 初始化最后一组迷你icon动画
    private void initLastIconAnim(View view, int index, int iconNum, int maxValue, boolean isOpen) {
        if (mLastIconView == null) {
            Logger.warn("PopupFolderAnimation", "lost last icons");
            return;
        }
        view.setPivotX(0.0f);
        view.setPivotY(0.0f);
        view.getLayoutParams().width = mFolderCellWidth;
        view.getLayoutParams().height = mFolderCellHeight;
        // Group icons use 0.8 of the mini icon size; for example 48 × 0.8 / (40 + 8) = 0.8.
        float scale = (mIconSize * 0.8f) / (this.mFolderIconSize + this.mFolderIconSizeOffset);
        // maxValue − 1 − index + iconNum is the overall slot, the same slot the open loop computed
        // as tempIndex + iconNum.
        float finalScreenX = mFolderLocation[0] + mFolderMarginLeft
            + ((maxValue - 1 - index + iconNum) % 3) * mFolderCellWidth;
        float finalScreenY = mFolderLocation[1] + mFolderMarginTop
            + ((maxValue - 1 - index + iconNum) / 3) * mFolderCellHeight;
        // The start point is the last view's position plus its child's position inside it, with
        // unscaled offsets.
        int x = mIconLocation[0] + mLastIconView.getLeft() + mLastIconView.getChildAt(index).getLeft()
            - this.mLastIconLeftOffset;
        int y = mIconLocation[1] + mLastIconView.getTop() + mLastIconView.getChildAt(index).getTop()
            - this.mLastIconTopOffset;
        if (isOpen) {
            view.setX(x);
            view.setY(y);
            view.setScaleX(scale);
            view.setScaleY(scale);
            addScaleAnim(view, 1.0f, 1.0f);
            addTransAnim(view, finalScreenX, finalScreenY);
        } else {
            view.setX(finalScreenX + mFolderMarginLeft + ((maxValue - 1 - index + iconNum) % 3) * mFolderCellWidth
                - 1);
            view.setY(finalScreenY + mFolderMarginTop + ((maxValue - 1 - index + iconNum) / 3) * mFolderCellHeight
                + mTopOffset);
            addScaleAnim(view, scale, scale);
            addTransAnim(view, x, y);
        }
    }

    // 添加通用动画代码----------------------------------------------------------------------
    // 添加通用scale动画代码
    private void addScaleAnim(View view, float scaleX, float scaleY) {
        // Scale runs 500 ms with the direction-dependent interpolator; each animator gets a status
        // listener tagged with a name.
        ObjectAnimator scaleAnimX = ObjectAnimator.ofFloat(view, "ScaleX", scaleX);
        ObjectAnimator scaleAnimY = ObjectAnimator.ofFloat(view, "ScaleY", scaleY);
        if (mIsOpen) {
            // 插值曲线资源id
            scaleAnimX.setInterpolator(
                AnimUtils.loadInterpolator(mExpandFolderView.getContext(), com.huawei.android.launcher.R.interpolator.friction25));
            scaleAnimY.setInterpolator(
                AnimUtils.loadInterpolator(mExpandFolderView.getContext(), com.huawei.android.launcher.R.interpolator.friction25));
        } else {
            scaleAnimX.setInterpolator(new FastOutSlowInInterpolator());
            scaleAnimY.setInterpolator(new FastOutSlowInInterpolator());
        }
        scaleAnimX.setDuration(500);
        scaleAnimY.setDuration(500);
        scaleAnimX.addListener(new AnimStatusListenerAdapter("PopupFolderAnimation_addScaleAnim_ScaleX"));
        scaleAnimY.addListener(new AnimStatusListenerAdapter("PopupFolderAnimation_addScaleAnim_ScaleY"));
        mAnim.play(scaleAnimX);
        mAnim.play(scaleAnimY);
    }

    // 通用大小动画代码
    private void addSizeAnim(View view, int widthValue, int heightValue) {
        // Width and height are animated as ints through the AnimUtils properties, over 500 ms.
        PropertyValuesHolder propertyWidth = PropertyValuesHolder.ofInt(AnimUtils.WIDTH_PROPERTY, widthValue);
        PropertyValuesHolder propertyHeight = PropertyValuesHolder.ofInt(AnimUtils.HEIGHT_PROPERTY, heightValue);
        ObjectAnimator sizeWidthAnim = ObjectAnimator.ofPropertyValuesHolder(view, propertyWidth);
        ObjectAnimator sizeHeightAnim = ObjectAnimator.ofPropertyValuesHolder(view, propertyHeight);
        if (mIsOpen) {
            sizeWidthAnim.setInterpolator(
                AnimUtils.loadInterpolator(mExpandFolderView.getContext(), com.huawei.android.launcher.R.interpolator.friction25));
            sizeHeightAnim.setInterpolator(
                AnimUtils.loadInterpolator(mExpandFolderView.getContext(), com.huawei.android.launcher.R.interpolator.friction25));
        } else {
            sizeWidthAnim.setInterpolator(new FastOutSlowInInterpolator());
            sizeHeightAnim.setInterpolator(new FastOutSlowInInterpolator());
        }
        sizeWidthAnim.setDuration(500);
        sizeHeightAnim.setDuration(500);
        mAnim.play(sizeWidthAnim);
        mAnim.play(sizeHeightAnim);
    }

    // 添加平移动画
    private void addTransAnim(View view, float finalScreenX, float finalScreenY) {
        // Targets translationX/Y, the same properties setX/setY adjust, measured from the view's
        // layout position.
        ObjectAnimator transXAnim = ObjectAnimator.ofFloat(view, "translationX", finalScreenX);
        ObjectAnimator transYAnim = ObjectAnimator.ofFloat(view, "translationY", finalScreenY);
        if (mIsOpen) {
            transXAnim.setInterpolator(
                AnimUtils.loadInterpolator(mExpandFolderView.getContext(), com.huawei.android.launcher.R.interpolator.friction25));
            transYAnim.setInterpolator(
                AnimUtils.loadInterpolator(mExpandFolderView.getContext(), com.huawei.android.launcher.R.interpolator.friction25));
        } else {
            transXAnim.setInterpolator(new FastOutSlowInInterpolator());
            transYAnim.setInterpolator(new FastOutSlowInInterpolator());
        }
        transXAnim.setDuration(500);
        transYAnim.setDuration(500);
        mAnim.play(transXAnim);
        mAnim.play(transYAnim);
    }

    // 添加通用透明度动画代码
    private void addAlphaAnim(View view, float alphaValue, int duration, int startDelay) {
        // Fades always use FastOutSlowIn; the start delay staggers them within the set.
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(view, "Alpha",
            alphaValue);
        alphaAnim.setStartDelay(startDelay);
        alphaAnim.setDuration(duration);
        alphaAnim.setInterpolator(new FastOutSlowInInterpolator());
        mAnim.play(alphaAnim);
    }

    private Optional<CellViewContainer> getContainer() {
        // Only the first page's container is used; any missing list, page or container gives an
        // empty Optional.
        if (mFolderWorkspace.getPageLayoutList() == null || mFolderWorkspace.getPageLayoutList().isEmpty()) {
            Logger.warn("PopupFolderAnimation", "page layout list is null");
            return Optional.empty();
        }
        AbsCastCellLayout cellLayout = mFolderWorkspace.getPageLayoutList().get(0);
        if (cellLayout == null) {
            Logger.warn("PopupFolderAnimation", "cannot get folder layout");
            return Optional.empty();
        }
        CellViewContainer container = cellLayout.getCellViewContainer();
        if (container == null) {
            Logger.warn("PopupFolderAnimation", "cannot get folder layout content");
            return Optional.empty();
        }
        return Optional.ofNullable(container);
    }

    private void releaseResource() {
        // Clears every view reference, the animator set and the arrays, so later calls that read
        // these fields hit null.
        mAnim = null;
        mIconFolderView = null;
        mIconContainer = null;
        mLastIconView = null;
        mFolderWorkspace = null;
        mExpandFolderView = null;
        mCardView = null;
        mLayoutParamsArray = null;
        mAlphaList = null;
        mCallback = null;
    }
}
