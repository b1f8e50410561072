/*
 * Builds the animation that dissolves a form combination down to its last child, and then turns
 * that child back into a standalone workspace item. getFormCombinationDismissAnimation puts a
 * floating bitmap of the remaining child into the drag layer and hides the real child view. It
 * then returns four 300 ms animators that play together: the float moves from the child's screen
 * position to its target workspace cell and scales to the child's desktop size, while the group
 * background shrinks toward the child's centre and the group fades out. When the fade ends,
 * handleLastItemDrop removes the group's view and database row and drops the child into the
 * workspace grid; the float then fades out and detaches itself. Target cells come from the group's
 * cell plus the child's cell inside the group, kept inside the group and inside the workspace
 * grid, and fall back to the group's own cell when that spot is occupied.
 */
package com.huawei.android.launcher.abilityform.animation.formcombination;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import com.huawei.android.launcher.AnimationImageView;
import com.huawei.android.launcher.CellLayout;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.Workspace;
import com.huawei.android.launcher.abilityform.AbilityFormCalculator;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityform.model.FormCombinationInfo;
import com.huawei.android.launcher.abilityform.model.IFormLayout;
import com.huawei.android.launcher.abilityform.model.SystemSwitchInfo;
import com.huawei.android.launcher.abilityform.view.AbilityFormStackView;
import com.huawei.android.launcher.abilityform.view.FormCombinationCellLayout;
import com.huawei.android.launcher.abilityform.view.FormCombinationGroupView;
import com.huawei.android.launcher.abilityform.view.builder.helper.FormCombinationLayoutUtils;
import com.huawei.android.launcher.animutils.Curves;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.gridlayout.GridOccupyStatus;
import com.huawei.android.launcher.layout.model.BasicCellLayoutInfo;
import com.huawei.android.launcher.layout.model.Spans;
import com.huawei.android.launcher.model.ModelWriter;
import com.huawei.android.launcher.model.bean.CellAndSpan;
import com.huawei.android.launcher.model.bean.GridCell;
import com.huawei.android.launcher.model.bean.GridCellIndex;
import com.huawei.android.launcher.res.DeviceResourceManager;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.system.RtlUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

/**
 * FormComb消失动画的具体实现
 */
public class FormCombinationDismissAnimation {
    /**
     * Duration in milliseconds shared by every animator built here (translation, float scale,
     * background scale, fade and the trailing float alpha fade), so the four played together start
     * and finish in step.
     */
    private static final int FORM_COMB_DISMISS_ANIM_DURATION = 300;

    /**
     * Index of the x component in the two-element [x, y] arrays used here for screen locations,
     * sizes, offsets and cells; INDEX_ONE below is the y component.
     */
    private static final int INDEX_ZERO = 0;

    private static final int INDEX_ONE = 1;

    /**
     * Divisor used to halve a difference, for example to centre an icon horizontally in its cell
     * or to take half of the size gap between the group and its child.
     */
    private static final int ROUND_OF_TWO = 2;

    private static final String TAG = "FormCombinationDismissAnimation ";

    /**
     * 构造器
     */
    private FormCombinationDismissAnimation() {
    }

    /**
     * 单例类
     *
     * @return 本类的单例对象
     */
    public static synchronized FormCombinationDismissAnimation getInstance() {
        // Returns the single instance created when SingletonHolder is first initialized; the class
        // has no instance fields, so all state travels through arguments, item infos and views.
        return SingletonHolder.FORMCOMBINATION_DISMISS_ANIMATION;
    }

    /**
     * Returns an empty AnimatorSet (no animators) when dragInfo is not a FormCombinationInfo, has
     * no children, has a content view that is not a FormCombinationCellLayout, or has no view at
     * its first child's cell. Otherwise building the set already has side effects before the
     * caller starts it: the float is added to the drag layer, the group's pivot is moved, its
     * title is hidden and the remaining child view is made invisible.
     */
    public AnimatorSet getFormCombinationDismissAnimation(ItemInfo dragInfo) {
        if (!(dragInfo instanceof FormCombinationInfo)) {
            return new AnimatorSet();
        }
        FormCombinationInfo itemInfo = (FormCombinationInfo) dragInfo;
        final List<ItemInfo> itemInfoList = itemInfo.getChildList();
        // A null or empty child list means there is no child to carry over, so nothing is
        // prepared.
        if (itemInfoList == null || itemInfoList.size() == 0) {
            return new AnimatorSet();
        }
        FormCombinationGroupView formComGroupView = itemInfo.getGroupView();
        View contentView = formComGroupView.getContentView();
        if (!(contentView instanceof FormCombinationCellLayout)) {
            return new AnimatorSet();
        }
        FormCombinationCellLayout formComCellLayout = (FormCombinationCellLayout) contentView;
        // Only the first child is used; the drop run at the end of the fade goes ahead only when
        // the list holds exactly one child.
        ItemInfo childItemInfo = itemInfoList.get(0);
        // The child view is looked up by its cell inside the group's own cell layout, not by
        // workspace coordinates.
        View remainView = formComCellLayout.getChildAt(childItemInfo.getCellX(), childItemInfo.getCellY());
        if (remainView == null) {
            Logger.warn(TAG, "remainView is null, return");
            return new AnimatorSet();
        }
        // 浮层图片初始化
        AnimationImageView floatImageView = new AnimationImageView(Launcher.getLauncher());
        // Sets the child's bitmap on the float and, only when a bitmap exists, adds the float to
        // the drag layer sized to that bitmap; without a bitmap the float has no layout params, so
        // getScaleAnimator returns a bare animator.
        setFloatItemInfoDrawable(childItemInfo, floatImageView);

        int[] itemLocation = new int[2];
        // The float's x/y are set from these screen coordinates so that it first covers the real
        // child; getTranslationAnimator reads the same location as its start point.
        remainView.getLocationOnScreen(itemLocation);
        initFloatImageStartStatus(floatImageView, itemLocation[0], itemLocation[1]);

        // 残留元件初始化
        setBgPivot(remainView, formComGroupView);
        // Hides the real child so that only the float is seen moving; nothing here shows this view
        // again, and it leaves with the group view when handleLastItemDrop removes it.
        remainView.setVisibility(View.INVISIBLE);

        // 动画实现
        List<Animator> animators = new ArrayList<>(4);
        animators.add(getTranslationAnimator(remainView, floatImageView, dragInfo));
        animators.add(getBgScaleAnimator(remainView, formComGroupView));
        animators.add(getScaleAnimator(floatImageView, childItemInfo));
        // The fade animator also drives the data changes: its start notifies the group view to
        // remove itself, and its end performs the workspace drop and starts the float's own fade.
        animators.add(getFadeOutAnimator(formComGroupView, floatImageView, dragInfo));

        AnimatorSet dismissAnim = new AnimatorSet();
        dismissAnim.playTogether(animators);
        return dismissAnim;
    }

    /**
     * 最后一个child item drop的时候需要处理FormComb的数据、UI等
     *
     * @param dragInfo dragInfo
     */
    public void handleLastItemDrop(ItemInfo dragInfo) {
        // Every later step goes through the launcher's workspace, so nothing is changed when
        // either one is missing.
        if (Launcher.getLauncher() == null || Launcher.getLauncher().getWorkspace() == null) {
            return;
        }

        if (!(dragInfo instanceof FormCombinationInfo)) {
            return;
        }
        FormCombinationInfo itemInfo = (FormCombinationInfo) dragInfo;
        List<ItemInfo> itemInfoList = itemInfo.getChildList();
        // 当且仅当子元素个数是1时在做FormComb移除最后一个元素的处理
        // 当剩余item是DeepShortcut并未加载出来，也需要放弃移除FormComb操作
        if (itemInfoList.size() != 1 || itemInfo.hasDeepShortcutWithoutLoad()) {
            Logger.warn(TAG, "ignore last item drop, size=" + itemInfoList.size()
                    + ", isHasDeepShortcutUnloaded=" + itemInfo.hasDeepShortcutWithoutLoad());
            return;
        }

        Logger.info(TAG, "handle last item drop to workspace");
        FormCombinationGroupView formComGroupView = itemInfo.getGroupView();
        if (formComGroupView == null) {
            Logger.warn(TAG, "formComGroupView is null");
            return;
        }

        // 方便stackview移除/添加元素时做特殊处理
        final boolean isFormCombInStackView = formComGroupView.getParent() instanceof AbilityFormStackView;

        // 获取到FormComb绑定的Item并更新相关信息
        ItemInfo childItemInfo = itemInfoList.get(0);
        // The group view updates the child's item info while the group is still attached, before
        // the group view and its database row are removed below.
        formComGroupView.updateChildItemBeforeAddingToWorkspace(childItemInfo);

        // 先从父容器中移除FormComb的UI
        Launcher.getLauncher().getWorkspace().removeViewFromCellLayout(formComGroupView);
        // 移除Item的ContainType
        itemInfo.removeItemContainerType(childItemInfo);
        // 从数据库中删除FormComb
        ModelWriter.deleteItemFromDatabase(Launcher.getLauncher(), dragInfo);

        // 把剩余元件放回桌面
        dropLastItemOnWorkspace(dragInfo, isFormCombInStackView);
    }

    /**
     * 获取隐藏floatImageView动画
     *
     * @param floatImageView 正被动画的ImageView
     * @return 隐藏floatImageView动画
     */
    private Animator getHideFloatImageViewAnimator(AnimationImageView floatImageView) {
        // Image alpha runs from 255 to 0, the full range accepted by ImageView.setImageAlpha, so
        // the float is fully invisible before it is detached.
        ValueAnimator hideFloatImageViewAnimator = ValueAnimator.ofInt(255, 0);
        hideFloatImageViewAnimator.addUpdateListener((animation) ->
                floatImageView.setImageAlpha((Integer) animation.getAnimatedValue()));
        hideFloatImageViewAnimator.setDuration(FORM_COMB_DISMISS_ANIM_DURATION);
        hideFloatImageViewAnimator.setInterpolator(Curves.FRICTION_CURVES);
        hideFloatImageViewAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                Logger.info(TAG, "remove floatImageView");
                // The float is detached only when its fade ends; if it was never attached because
                // no bitmap was found, the parent check skips the removal.
                ViewParent parent = floatImageView.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(floatImageView);
                }
            }
        });
        return hideFloatImageViewAnimator;
    }

    /**
     * FormComb淡出动画
     *
     * @param remainView 淡出的FormComb视图
     * @param dragInfo   原FormComb元件
     * @return 淡出动画
     */
    private Animator getFadeOutAnimator(View remainView, AnimationImageView floatImageView, ItemInfo dragInfo) {
        // Fades the whole group view from opaque to transparent; the remainView parameter here
        // receives the group view, not the child.
        ValueAnimator fadeOutAnimator = ValueAnimator.ofFloat(1f, 0f);
        fadeOutAnimator.setInterpolator(Curves.FRICTION_CURVES);
        fadeOutAnimator.setDuration(FORM_COMB_DISMISS_ANIM_DURATION);
        fadeOutAnimator.addUpdateListener(animation -> remainView.setAlpha((float) animation.getAnimatedValue()));
        fadeOutAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                Logger.info(TAG, "getFadeOutAnimator onAnimationStart");
                // Only a form combination has a group view to notify; for other items the start
                // callback does nothing.
                if (!(dragInfo instanceof FormCombinationInfo)) {
                    return;
                }

                FormCombinationInfo itemInfo = (FormCombinationInfo) dragInfo;
                FormCombinationGroupView formComGroupView = itemInfo.getGroupView();
                formComGroupView.notifyRemoveSelf();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                Logger.info(TAG, "getFadeOutAnimator onAnimationEnd");
                // 当动画结束时，把仅做动画的浮层UI移除，真正的元件此时应该drop到CellLayout中
                handleLastItemDrop(dragInfo);
                // The float's fade is started only after the drop, so it adds another 300 ms after
                // the main set has ended.
                getHideFloatImageViewAnimator(floatImageView).start();
            }
        });
        return fadeOutAnimator;
    }

    /**
     * @param remainView     残留元件
     * @param floatImageView 浮层元件
     * @return 移动动画
     */
    private Animator getTranslationAnimator(View remainView, AnimationImageView floatImageView, ItemInfo itemInfo) {
        // 获取起始点
        final int[] startLocation = new int[2];
        // Read when the animator is built, which is the same point used to place the float, so the
        // first frame does not jump.
        remainView.getLocationOnScreen(startLocation);
        Logger.info(TAG, String.format(Locale.ENGLISH, "getTranslationAnimator startLocation:%s",
                Arrays.toString(startLocation)));

        ValueAnimator translateAnimation = ValueAnimator.ofFloat(0f, 1f);
        // The target is computed once, when the animator is built, from the same cell rules that
        // dropLastItemOnWorkspace applies later.
        final int[] targetPosition = getTargetPosition(itemInfo);
        translateAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                // Skips frames whose value is not the Float this ofFloat animator is expected to
                // produce.
                if (animation == null || !(animation.getAnimatedValue() instanceof Float)) {
                    return;
                }
                float factor = (float) animation.getAnimatedValue();
                // Linear interpolation per axis with the eased factor; for example start x 100,
                // target x 300 and factor 0.5 give x = 100 + 200 * 0.5 = 200.
                floatImageView.setX(startLocation[INDEX_ZERO] + (targetPosition[INDEX_ZERO] - startLocation[INDEX_ZERO])
                        * factor);
                floatImageView.setY(startLocation[INDEX_ONE] + (targetPosition[INDEX_ONE] - startLocation[INDEX_ONE])
                        * factor);
            }
        });
        translateAnimation.setDuration(FORM_COMB_DISMISS_ANIM_DURATION);
        translateAnimation.setInterpolator(Curves.FRICTION_CURVES);
        return translateAnimation;
    }

    /**
     * Computes the screen point where the child's visible content will sit after the drop: a
     * content offset inside the cell added to the coordinates of the chosen cell on the group's
     * page. Returns {0, 0} when the page cannot be found.
     */
    private int[] getTargetPosition(ItemInfo itemInfo) {
        ItemInfo childItemInfo = null;
        if (itemInfo instanceof FormCombinationInfo) {
            List<ItemInfo> childItemInfoList = ((FormCombinationInfo) itemInfo).getChildList();
            if (childItemInfoList != null && childItemInfoList.size() == 1) {
                childItemInfo = childItemInfoList.get(0);
            }
        }
        // 获取contentView相对itemView的偏移量
        int[] contentOffset = new int[2];
        // Without exactly one child, the offset is derived from the group's own span.
        if (childItemInfo == null) {
            contentOffset = AbilityFormCalculator.getContentOffset(Launcher.getLauncher(),
                    itemInfo.getSpanX(), itemInfo.getSpanY());
        } else if (childItemInfo instanceof ShortcutInfo) {
            // For an icon child the horizontal offset centres the icon in the cell; for example a
            // cell width of 200 and an icon size of 120 give (200 - 120) / 2 = 40. The vertical
            // offset is the bubble's top padding.
            CellNumCalculator cellNumCalculator = CellNumCalculator.getInstance(Launcher.getLauncher());
            contentOffset[INDEX_ZERO] = (int) ((cellNumCalculator.getCellWidth()
                    - cellNumCalculator.getIconSize(true)) / ROUND_OF_TWO);
            contentOffset[INDEX_ONE] = (int) cellNumCalculator.getBubblePaddingTop();
        } else {
            // Children that are not shortcuts use the content offset for their own span.
            contentOffset = AbilityFormCalculator.getContentOffset(Launcher.getLauncher(),
                    childItemInfo.getSpanX(), childItemInfo.getSpanY());
        }
        Logger.info(TAG, "getTargetPosition contentOffset = " + Arrays.toString(contentOffset));

        // 获取父Screen
        long screenId = itemInfo.getScreenId();
        // The Optional chain yields null when the launcher, its workspace or the page with this
        // screen id is missing.
        CellLayout cellLayout = Optional.ofNullable(Launcher.getLauncher())
                .map(Launcher::getWorkspace)
                .map(workspace -> workspace.getScreenById(screenId))
                .orElse(null);
        if (cellLayout == null) {
            Logger.warn(TAG, "getTargetPosition cellLayout is null");
            return new int[2];
        }

        // 获取FormComb应该mNewEmptyCell
        int[] cellXY = new int[2];
        int[] spanXY = new int[2];
        // Returns the child's intended workspace cell and span, or an unfilled CellAndSpan when
        // the item is not a single-child combination.
        CellAndSpan mNewEmptyCell = getCellAndSpanOfLastItemInfo(itemInfo);
        cellXY[INDEX_ZERO] = mNewEmptyCell.getCellX();
        cellXY[INDEX_ONE] = mNewEmptyCell.getCellY();
        spanXY[INDEX_ZERO] = mNewEmptyCell.getSpanX();
        spanXY[INDEX_ONE] = mNewEmptyCell.getSpanY();

        // 判断mNewEmptyCell这里是否有VacantArea
        boolean isValidDropArea = isValidItemInfoDropArea(mNewEmptyCell, itemInfo, cellLayout);
        Logger.info(TAG, String.format(Locale.ENGLISH, "getTargetPosition isValidDropArea:%b", isValidDropArea));
        if (!isValidDropArea) {
            // When the spot is taken the cell falls back to the group's own cell, while spanXY
            // keeps the child's span.
            cellXY = getAvailableCellIndex(itemInfo);
        }

        // 最终的目标位置
        final int[] targetPosition = cellLayout.getTargetCellCoordinates(cellXY, spanXY, contentOffset);
        Logger.info(TAG, String.format(Locale.ENGLISH, "getTargetPosition targetPosition:%s",
                Arrays.toString(targetPosition)));
        return targetPosition;
    }

    /**
     * @param floatImageView 浮层图标
     * @param childItemInfo  浮层绑定的元件
     * @return 缩放动画
     */
    private Animator getScaleAnimator(AnimationImageView floatImageView, ItemInfo childItemInfo) {
        // When the float has no layout params or a zero start size, the animator is returned
        // without an update listener, so it changes nothing and no division by zero occurs.
        ValueAnimator scaleAnimator = ValueAnimator.ofFloat(0f, 1f);
        ViewGroup.LayoutParams layoutParams = floatImageView.getLayoutParams();
        if (layoutParams == null) {
            return scaleAnimator;
        }

        final int startWidth = layoutParams.width;
        final int startHeight = layoutParams.height;
        if (startWidth == 0 || startHeight == 0) {
            return scaleAnimator;
        }
        // 获取目标高度和宽度
        final int[] formCombSize = getTargetSize(childItemInfo);
        // 获取初始缩放倍数
        float scale = 1f;
        // In edit mode the workspace is shrunk, so the float starts at the shrink factor and the
        // end scale is multiplied by it as well.
        if (Launcher.getLauncher().isInEditMode()) {
            Workspace workspace = Launcher.getLauncher().getWorkspace();
            scale = workspace.getEditModeShrinkFactor();
        }
        final float finalScale = scale;
        // End scale maps the bitmap size onto the target size; for example a 192 px bitmap and a
        // 144 px icon give 0.75, and with an edit-mode factor of 0.8 the scale runs from 0.8 to
        // 0.6.
        final float endScaleX = formCombSize[INDEX_ZERO] * finalScale / startWidth;
        final float endScaleY = formCombSize[INDEX_ONE] * finalScale / startHeight;
        Logger.info(TAG, String.format(Locale.ENGLISH, "getScaleAnimator endScaleX:%s, endScaleY:%s",
                endScaleX, endScaleY));

        scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                if (animation == null || !(animation.getAnimatedValue() instanceof Float)) {
                    return;
                }
                float factor = (float) animation.getAnimatedValue();
                // Scaling is about the pivot set in initFloatImageStartStatus (the leading top
                // corner), so that corner stays where the translation puts it.
                floatImageView.setScaleX(finalScale + (endScaleX - finalScale) * factor);
                floatImageView.setScaleY(finalScale + factor * (endScaleY - finalScale));
            }
        });
        scaleAnimator.setDuration(FORM_COMB_DISMISS_ANIM_DURATION);
        scaleAnimator.setInterpolator(Curves.FRICTION_CURVES);
        return scaleAnimator;
    }

    /**
     * 获取FormComb最终的大小
     *
     * @param childItemInfo child
     * @return size
     */
    private int[] getTargetSize(ItemInfo childItemInfo) {
        // Stays {0, 0} for a child that is neither IFormLayout nor ShortcutInfo, and
        // getScaleAnimator then computes an end scale of 0.
        int[] size = new int[2];
        // formComb是图标的时候size=iconSize，是预设卡片的时候size=卡片大小
        if (childItemInfo instanceof IFormLayout) {
            AbilityFormCalculator abilityFormCalculator = new AbilityFormCalculator(Launcher.getLauncher(),
                    ((IFormLayout) childItemInfo).getFormLayout());
            size = abilityFormCalculator.getSize();
        }
        // The shortcut check runs second, so an item that matches both types gets the square icon
        // size.
        if (childItemInfo instanceof ShortcutInfo) {
            size[INDEX_ZERO] = size[INDEX_ONE] = (int) CellNumCalculator.getInstance(Launcher.getLauncher())
                    .getIconSize(false);
        }
        return size;
    }

    /**
     * 获取背景缩小动画
     *
     * @param remainView    remainView
     * @param formComGroupView formComGroupView
     * @return 背景缩小动画
     */
    private Animator getBgScaleAnimator(View remainView, FormCombinationGroupView formComGroupView) {
        // The title is hidden when the animator is built, not when it starts, and is not made
        // visible again here.
        formComGroupView.getTitleView().setVisibility(View.INVISIBLE);
        ValueAnimator bgScaleAnimator = ValueAnimator.ofFloat(0f, 1f);
        int[] formComViewSize = new int[] { formComGroupView.getWidth(), formComGroupView.getHeight() };
        // A group that has not been laid out (zero width or height) gets an animator with no
        // listener, which avoids dividing by zero below.
        if (formComViewSize[INDEX_ZERO] == 0 || formComViewSize[INDEX_ONE] == 0) {
            return bgScaleAnimator;
        }
        int[] remainViewSize = new int[] { remainView.getWidth(), remainView.getHeight() };
        // The end size lies halfway between the group and the child: ((group - child) / 2 + child)
        // / group. For a 400 px group and a 200 px child this is (100 + 200) / 400 = 0.75; the
        // halving is integer division, so a 201 px difference counts as 100.
        final float endScaleX = (float) ((formComViewSize[INDEX_ZERO] - remainViewSize[INDEX_ZERO]) / ROUND_OF_TWO
                + remainViewSize[INDEX_ZERO]) / formComViewSize[INDEX_ZERO];
        final float endScaleY = (float) ((formComViewSize[INDEX_ONE] - remainViewSize[INDEX_ONE]) / ROUND_OF_TWO
                + remainViewSize[INDEX_ONE]) / formComViewSize[INDEX_ONE];
        Logger.info(TAG, String.format(Locale.ENGLISH, "getBgScaleAnimator endScaleX:%s, endScaleY:%s",
                endScaleX, endScaleY));

        bgScaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (animation == null || !(animation.getAnimatedValue() instanceof Float)) {
                    return;
                }
                float factor = (float) animation.getAnimatedValue();
                // Scales from 1 toward the end scale about the pivot set by setBgPivot, that is,
                // the centre of the remaining child.
                formComGroupView.setScaleX(1f + (endScaleX - 1f) * factor);
                formComGroupView.setScaleY(1f + factor * (endScaleY - 1f));
            }
        });
        bgScaleAnimator.setDuration(FORM_COMB_DISMISS_ANIM_DURATION);
        bgScaleAnimator.setInterpolator(Curves.FRICTION_CURVES);
        return bgScaleAnimator;
    }

    /**
     * Works out the workspace cell and span that the only child should take once the group
     * dissolves: its cell inside the group is mapped onto the workspace, pulled inside the group's
     * area, then kept within the workspace grid.
     */
    private CellAndSpan getCellAndSpanOfLastItemInfo(ItemInfo itemInfo) {
        CellAndSpan cellAndSpan = new CellAndSpan();
        if (!(itemInfo instanceof FormCombinationInfo)) {
            Logger.warn(TAG, "info can not cast FormCombinationInfo");
            return cellAndSpan;
        }

        FormCombinationInfo formCombinationInfo = (FormCombinationInfo) itemInfo;
        if (formCombinationInfo.getChildList().size() != 1) {
            Logger.warn(TAG, "formCombinationInfo item size is not one");
            return cellAndSpan;
        }

        ItemInfo childInfo = formCombinationInfo.getChildList().get(0);
        if (childInfo instanceof IFormLayout || childInfo instanceof ShortcutInfo) {
            int spanX = childInfo.getSpanX();
            int spanY = childInfo.getSpanY();
            // For an ability form, the span comes from the device resource for its form layout and
            // replaces the stored span.
            if (childInfo instanceof LauncherAbilityFormInfo) {
                LauncherAbilityFormInfo launcherAbilityFormInfo = (LauncherAbilityFormInfo) childInfo;
                int[] abilityFormSize = DeviceResourceManager
                        .getDeviceResource(Launcher.getLauncher())
                        .getAbilityFormSize(launcherAbilityFormInfo.getFormLayout());
                spanX = abilityFormSize[INDEX_ZERO];
                spanY = abilityFormSize[INDEX_ONE];
            }
            int cellX = 0;
            BasicCellLayoutInfo cellLayoutInfo = FormCombinationLayoutUtils
                    .calculateCellLayoutInfo(formCombinationInfo.getFormLayout());
            // In RTL the child's column inside the group is mirrored: groupX + groupColumns -
            // childX - childSpanX. For example group x 1, 4 columns, child x 0 with span 2 gives 1
            // + 4 - 0 - 2 = 3.
            if (RtlUtil.isRtl(Launcher.getLauncher().getResources())) {
                cellX = formCombinationInfo.getCellX() + cellLayoutInfo.getCellNumX()
                        - childInfo.getCellX() - childInfo.getSpanX();
            } else {
                cellX = formCombinationInfo.getCellX() + childInfo.getCellX();
            }
            // Rows are not mirrored, so y is simply the group's row plus the child's row inside
            // the group.
            int cellY = formCombinationInfo.getCellY() + childInfo.getCellY();
            // 使元件尽量落在FormComb区域内
            cellX = closerFormComb(cellX, spanX, formCombinationInfo.getCellX(), formCombinationInfo.getSpanX());
            cellY = closerFormComb(cellY, spanY, formCombinationInfo.getCellY(), formCombinationInfo.getSpanY());

            // 限制在桌面范围内
            int defaultCellX = CellNumCalculator.getInstance(Launcher.getLauncher()).getCellNumX();
            int defaultCellY = CellNumCalculator.getInstance(Launcher.getLauncher()).getCellNumY();
            // Keeps the child inside the workspace: for example with 4 columns and span 2 the
            // allowed x range is 0 to 2, so a computed x of 3 becomes 2.
            cellX = DataProcessUtil.getMiddleNum(cellX, 0, defaultCellX - spanX);
            cellY = DataProcessUtil.getMiddleNum(cellY, 0, defaultCellY - spanY);

            // 初始化cellAndSpan
            cellAndSpan.setCellX(cellX);
            cellAndSpan.setCellY(cellY);
            cellAndSpan.setSpanX(spanX);
            cellAndSpan.setSpanY(spanY);
        }

        // For a child that is neither an IFormLayout nor a ShortcutInfo, the fields are left as
        // the new CellAndSpan has them.
        Logger.info(TAG, String.format(Locale.ENGLISH, "getCellAndSpan cellAndSpan:%s", cellAndSpan));
        return cellAndSpan;
    }

    /**
     * 从FormCombinationGroupView Info获取最后一个child item info
     *
     * @param itemInfo itemInfo
     * @return ItemInfo
     */
    private ItemInfo getChildItemInfo(ItemInfo itemInfo) {
        // Returns the group itself when it is not a single-child combination or when its child is
        // a system switch; dropLastItemOnWorkspace then builds and drops that returned item in
        // place of a child.
        if (!(itemInfo instanceof FormCombinationInfo)) {
            Logger.warn(TAG, "getChildItemInfo, info can not cast to FormCombinationInfo");
            return itemInfo;
        }

        FormCombinationInfo formCombinationInfo = (FormCombinationInfo) itemInfo;
        List<ItemInfo> childItemInfoList = formCombinationInfo.getChildList();
        if (childItemInfoList.size() != 1) {
            Logger.warn(TAG, "getChildItemInfo, getChildList size is not equals 1");
            return itemInfo;
        }

        ItemInfo childItemInfo = childItemInfoList.get(0);

        if (childItemInfo instanceof SystemSwitchInfo) {
            // 系统开关不做从FormComb到Workspace的更新操作，直接返回父Item
            Logger.warn(TAG, "getChildItemInfo, SystemSwitchInfo not update");
            return itemInfo;
        }

        return childItemInfo;
    }

    /**
     * 给浮层动画元件初始化状态
     *
     * @param floatImageView   元素
     * @param itemLocationLeft itemLocationLeft
     * @param itemLocationTop  itemLocationTop
     */
    private void initFloatImageStartStatus(ImageView floatImageView, float itemLocationLeft, float itemLocationTop) {
        if (floatImageView == null) {
            return;
        }

        floatImageView.setX(itemLocationLeft);
        floatImageView.setY(itemLocationTop);

        // The pivot is the leading top corner: the measured right edge in RTL, the left edge
        // otherwise, so scaling grows or shrinks away from the reading start.
        if (RtlUtil.isRtl(floatImageView.getResources())) {
            floatImageView.setPivotX(floatImageView.getMeasuredWidth());
        } else {
            floatImageView.setPivotX(0);
        }
        floatImageView.setPivotY(0);
    }

    /**
     * 设置动画支点
     *
     * @param remainView       remainView
     * @param formComGroupView formComGroupView
     */
    private void setBgPivot(View remainView, View formComGroupView) {
        // 确定背景缩放的支点为残留元件的中心
        float[] remainViewPosition = new float[2];
        // Gives the child's top-left in the group view's coordinate space, which is the space the
        // group's pivot uses.
        Utilities.getDescendantCoordRelativeToAncestor(remainView, formComGroupView, remainViewPosition, false);
        Logger.info(TAG, String.format(Locale.ENGLISH, "setBgPivot remainViewPosition[0]:%f, remainViewPosition[1]:%f",
                remainViewPosition[INDEX_ZERO], remainViewPosition[INDEX_ONE]));
        // Pivot is the child's centre; for example a 100x100 child at (50, 80) gives (100, 130).
        float[] anchorPosition = new float[] { remainViewPosition[INDEX_ZERO] + remainView.getWidth() / 2.0F,
                remainViewPosition[INDEX_ONE] + remainView.getHeight() / 2.0F, };
        Logger.info(TAG, String.format(Locale.ENGLISH, "setBgPivot anchorPosition[0]:%f, anchorPosition[1]:%f",
                anchorPosition[INDEX_ZERO], anchorPosition[INDEX_ONE]));
        formComGroupView.setPivotX(anchorPosition[INDEX_ZERO]);
        formComGroupView.setPivotY(anchorPosition[INDEX_ONE]);
    }

    /**
     * 设置浮层元素的图片
     *
     * @param itemInfo  itemInfo
     * @param imageView 浮层
     */
    private void setFloatItemInfoDrawable(ItemInfo itemInfo, ImageView imageView) {
        if (imageView == null) {
            return;
        }
        Bitmap bitmap = null;
        // Shortcuts supply their stored icon bitmap, while ability forms supply a snapshot of
        // their host view taken from an Optional.
        if (itemInfo instanceof ShortcutInfo) {
            bitmap = ((ShortcutInfo) itemInfo).mIcon;
        }
        if (itemInfo instanceof LauncherAbilityFormInfo) {
            bitmap = ((LauncherAbilityFormInfo) itemInfo).getAbilityFormHostView().getViewBitmap().orElse(null);
        }
        if (bitmap == null) {
            Logger.warn(TAG, "setFloatItemInfoDrawable bitmap is null, return");
            return;
        }
        // The layout params sized to the bitmap are what getScaleAnimator later reads as the
        // float's start width and height.
        imageView.setImageDrawable(new BitmapDrawable(bitmap));
        Launcher.getLauncher().getDragLayer().addView(imageView,
                new ViewGroup.LayoutParams(bitmap.getWidth(), bitmap.getHeight()));
    }

    /**
     * dropLastItemOnWorkspace
     *
     * @param dragInfo     dragInfo
     * @param inStackView 是否在StackView
     */
    private void dropLastItemOnWorkspace(ItemInfo dragInfo, boolean inStackView) {
        // Dropping needs the launcher, its workspace and its drag layer; with any one missing,
        // nothing is dropped.
        if (!isValidLauncherParam()) {
            return;
        }
        Launcher launcher = Launcher.getLauncher();
        // 在StackView中时重新查找空位
        if (inStackView) {
            // Inside a stack view the group's own cell is not reused; the workspace is searched
            // for the next vacant area, which fills xy with a cell and returns a page index.
            int[] xy = new int[2];
            int index = launcher.getWorkspace().findNextVacantArea(xy, dragInfo, false);
            // An index of -1 means no vacant area was found, and the child is not placed.
            if (index == -1) {
                return;
            }
            int left;
            // In RTL the page index is mirrored; with 5 pages, index 1 becomes 5 - 1 - 1 = 3.
            if (RtlUtil.isRtl(launcher.getResources())) {
                left = launcher.getWorkspace().getPageCount() - 1 - index;
            } else {
                left = index;
            }
            long screenId = launcher.getWorkspace().getScreenIdByIndex(left);
            // When the found page is the plus screen it becomes a real page first, and its id is
            // read again.
            screenId = refreshScreenId(screenId, launcher, launcher.getWorkspace());
            int screenIndex = launcher.getWorkspace().getScreenIndexById(screenId);
            CellLayout cellLayout = launcher.getWorkspace().getScreenByIndex(screenIndex);
            // 创建实际元件和相关数据信息
            dragInfo.setScreenId(screenId);
            dragInfo.setCellX(xy[INDEX_ZERO]);
            dragInfo.setCellY(xy[INDEX_ONE]);
            dropItemInfoToAvailableArea(dragInfo, cellLayout);
        } else {
            // Outside a stack view the child stays on the group's page.
            long screenId = dragInfo.getScreenId();
            CellLayout cellLayout = launcher.getWorkspace().getScreenById(screenId);
            CellAndSpan cellAndSpan = getCellAndSpanOfLastItemInfo(dragInfo);
            // Same check getTargetPosition used when the animator was built, so the float's target
            // matches this drop as long as the grid occupancy is unchanged.
            boolean isValidDropArea = isValidItemInfoDropArea(cellAndSpan, dragInfo, cellLayout);
            Logger.info(TAG, String.format(Locale.ENGLISH, "dropLastItemOnWorkspace isValidDropArea:%b",
                    isValidDropArea));
            if (!isValidDropArea) {
                // cellAndSpan对应的位置已有其他元件，改为放到父Item所在的位置
                dropItemInfoToAvailableArea(dragInfo, cellLayout);
            } else {
                // May be the group itself, as described in getChildItemInfo.
                ItemInfo childInfo = getChildItemInfo(dragInfo);
                if (childInfo != null) {
                    buildChildItemOfDesktop(childInfo, cellAndSpan);
                    View childView = launcher.getDragLayer().getTargetView(childInfo, cellLayout).orElse(null);
                    // Uses the same container value that buildChildItemOfDesktop sets on the item,
                    // with the cell just written by it.
                    GridCellIndex cellIndex = new GridCellIndex(-100L, screenId,
                            childInfo.getCellX(), childInfo.getCellY());
                    GridCell gridCell = new GridCell(cellIndex, childView, childInfo.getSpanX(), childInfo.getSpanY());
                    launcher.getWorkspace().dropChild(childView, gridCell, childInfo, cellLayout);
                    // While a form group is being created or added, the dropped view is kept
                    // transparent.
                    hideRemainElementWhileDragingToFormGroup(launcher.getWorkspace(), childView);
                }
            }
        }
    }

    /**
     * 创建窗口时，若存放FormGroupView.ContentView后，遗留的元件隐藏掉
     * 注意这里只是设置透明度为0而非visibility为INVISIBLE。
     *
     * @param workspace workspace
     * @param view 遗留的元件
     */
    private void hideRemainElementWhileDragingToFormGroup(Workspace workspace, View view) {
        // Only while the workspace reports that a form group is being created or added; otherwise
        // the dropped view keeps its alpha.
        if (workspace.isCreatingOrAddingFormGroup()) {
            view.setAlpha(0);
        }
    }

    /**
     * refreshScreenId
     *
     * @param screenId screenId
     * @param launcher launcher
     * @param workspace workspace
     * @return 刷新并创建screen 返回screenId
     */
    private long refreshScreenId(long screenId, Launcher launcher, Workspace workspace) {
        // Returns the given id unchanged when no page has it or when the page is not the plus
        // screen.
        CellLayout cellLayout = workspace.getScreenById(screenId);
        if (cellLayout == null) {
            return screenId;
        }
        if (cellLayout.isPlusScreen()) {
            // Turns the plus screen into a real page and redraws the quick navigation view; the id
            // is read again from the layout in case the conversion gave it a different one.
            workspace.addNewScreenByPlusScreen(cellLayout);
            launcher.getQuickNaviView().invalidate();
            screenId = workspace.getScreenIdByCellLayout(cellLayout);
        }
        return screenId;
    }

    /**
     * 根据父Item信息构建子Item的信息
     *
     * @param childItemInfo    childItemInfo
     * @param formCombinationCellAndSpan cellAndSpan
     */
    private void buildChildItemOfDesktop(ItemInfo childItemInfo, CellAndSpan formCombinationCellAndSpan) {
        // Removes the workspace_container extra before the item is written as a plain desktop
        // item.
        if (childItemInfo != null && childItemInfo.getExtendInfo() != null) {
            childItemInfo.getExtendInfo().removeExtra("workspace_container");
        }

        // Cell and span are both overwritten from the computed CellAndSpan, so an ability form
        // takes the span that came from its device resource.
        childItemInfo.setContainer(-100L);
        childItemInfo.setCellX(formCombinationCellAndSpan.getCellX());
        childItemInfo.setCellY(formCombinationCellAndSpan.getCellY());
        childItemInfo.setSpanX(formCombinationCellAndSpan.getSpanX());
        childItemInfo.setSpanY(formCombinationCellAndSpan.getSpanY());
    }

    // 这里判断dropInfo的cellXY(cellAndSpan)的位置上是不是有其他元件
    private boolean isValidItemInfoDropArea(CellAndSpan cellAndSpan, ItemInfo verticalDragInfo, CellLayout cellLayout) {
        GridOccupyStatus gridOccupyStatus = cellLayout.getOccupy();
        // Only pads or full-display devices check occupancy; elsewhere any area counts as valid.
        if (!Utilities.isPadOrFullDisplay()) {
            return true;
        }
        // The group's own rectangle is first marked free, so the cells the dissolving group takes
        // count as available to its child. For example, for a group at (0, 0) with span 4x2, a
        // child target at (1, 0) with span 2x2 lies wholly in that freed area and is reported
        // free.
        Spans spans = new Spans(verticalDragInfo.getSpanX(), verticalDragInfo.getSpanY());
        GridCell formCombGridCell = new GridCell(verticalDragInfo.getCellX(), verticalDragInfo.getCellY(), spans);
        Logger.info(TAG, String.format(Locale.ENGLISH, "isValidItemInfoDropArea formCombGridCell:%s", formCombGridCell));
        GridOccupyStatus.Status freeStatus = GridOccupyStatus.Status.FREE;
        gridOccupyStatus.markGrid(formCombGridCell, freeStatus);
        return gridOccupyStatus.isInStatus(cellAndSpan.getCellX(), cellAndSpan.getCellY(),
                new Spans(cellAndSpan.getSpanX(), cellAndSpan.getSpanY()), freeStatus);
    }

    /**
     * Returns the group's own cell as {cellX, cellY}; the child is only logged. An item that is
     * not a form combination gives {0, 0}.
     */
    private int[] getAvailableCellIndex(ItemInfo dragInfo) {
        if (!(dragInfo instanceof FormCombinationInfo)) {
            return new int[2];
        }

        ItemInfo parentItemInfo = dragInfo;
        ItemInfo childItemInfo = ((FormCombinationInfo) dragInfo).getChildList().get(0);
        Logger.info(TAG, String.format(Locale.ENGLISH, "parentItemInfo:%s, childItemInfo:%s",
                parentItemInfo, childItemInfo));

        return new int[] {dragInfo.getCellX(), dragInfo.getCellY()};
    }

    /**
     * Places the only child at the group's cell on the given page, keeping the child's own span.
     */
    private void dropItemInfoToAvailableArea(ItemInfo dragInfo, CellLayout cellLayout) {
        if (!isValidLauncherParam()) {
            return;
        }

        if (!(dragInfo instanceof FormCombinationInfo)) {
            Logger.warn(TAG, "dropItemInfoToAvailableArea: itemInfo is not FormComb, return");
            return;
        }

        int[] cellIndex = getAvailableCellIndex(dragInfo);
        ItemInfo childItemInfo = ((FormCombinationInfo) dragInfo).getChildList().get(0);
        childItemInfo.setCellX(cellIndex[0]);
        childItemInfo.setCellY(cellIndex[1]);
        Launcher launcher = Launcher.getLauncher();
        // getTargetView returns an Optional, so childView is null when no view can be produced for
        // the child.
        View childView = launcher.getDragLayer().getTargetView(childItemInfo, cellLayout).orElse(null);
        long screenId = dragInfo.getScreenId();
        // The grid index uses the group's screen id, which dropLastItemOnWorkspace may already
        // have changed for the stack-view case.
        GridCellIndex gridCellIndex = new GridCellIndex(-100L, screenId, cellIndex[0],
                cellIndex[1]);
        GridCell gridCell = new GridCell(gridCellIndex, childView, childItemInfo.getSpanX(), childItemInfo.getSpanY());
        launcher.getWorkspace().dropChild(childView, gridCell, childItemInfo, cellLayout);
        hideRemainElementWhileDragingToFormGroup(launcher.getWorkspace(), childView);
    }

    /**
     * Checks launcher, workspace and drag layer in that order, logging the first missing one and
     * returning false.
     */
    private boolean isValidLauncherParam() {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            Logger.warn(TAG, "isValidParam: launcher is null, return");
            return false;
        }

        Workspace workspace = launcher.getWorkspace();
        if (workspace == null) {
            Logger.warn(TAG, "isValidParam: workspace is null, return");
            return false;
        }

        if (launcher.getDragLayer() == null) {
            Logger.warn(TAG, "isValidParam: dragLayer is null, return");
            return false;
        }
        return true;
    }

    /**
     * 计算FromComb一直在父元件区域
     *
     * @param childCellX componentCellX
     * @param spanX      spanX
     * @return component cell value
     */
    private int closerFormComb(int childCellX, int spanX, int formCombCellX, int formCombSpanX) {
        // Moves the child only when it fits inside the group's span; a wider child keeps its cell.
        // Example: group at 2 with span 4 covers 2..5; a child at 5 with span 2 ends at 7 > 6, so
        // it moves left by 1 to 4, and a child at 1 is moved up to 2.
        if (spanX <= formCombSpanX) {
            // cellX<FormCombCellX取formCombCellX，因为已经保证了spanX<=formCombSpanX
            childCellX = childCellX < formCombCellX ? formCombCellX : childCellX;
            // cellX>相对值,说明右边溢出了
            if (childCellX + spanX > formCombCellX + formCombSpanX) {
                // 超过了FormComb右边界线
                childCellX -= childCellX + spanX - formCombCellX - formCombSpanX;
            }
        }
        return childCellX;
    }

    /**
     * Holder idiom: the instance is created when this nested class is first initialized, which the
     * JVM does once.
     */
    private static class SingletonHolder {
        private static final FormCombinationDismissAnimation FORMCOMBINATION_DISMISS_ANIMATION = new
                FormCombinationDismissAnimation();
    }
}
