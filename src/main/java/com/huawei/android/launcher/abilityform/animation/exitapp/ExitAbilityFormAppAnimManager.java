/*
 * Builds and delivers the exit-animation data for apps tied to ability-form cards on the launcher.
 * setExitAbilityPackageInfo records the card's package, user, form id and bundle name in the
 * shared ExitAppAnimationManager singleton, and for non-container cards it queues a capture of the
 * card's scaled content bitmap on the FA helper executor. getAnimInfoForAbilityForm turns a
 * container view and form id into an ExitAnimationInfo holding the card's on-screen center and its
 * host view. setAbilityExitInfo then passes that pivot, the content size and the cached bitmap to
 * AppSwitchUtil. The cached bitmap is shared between the helper thread and callers, so every
 * method that touches it is synchronized.
 */
package com.huawei.android.launcher.abilityform.animation.exitapp;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewParent;

import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.abilityform.AbilityFormHostView;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityform.calculator.FormCombinationCalculator;
import com.huawei.android.launcher.abilityform.composite.core.animation.LauncherFormChildAnimationProxyUtils;
import com.huawei.android.launcher.abilityform.view.FormCombinationGroupView;
import com.huawei.android.launcher.abilityform.view.IAbilityFormContainer;
import com.huawei.android.launcher.abilityform.view.builder.helper.FormCombinationLayoutUtils;
import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.exitapp.AppSwitchUtil;
import com.huawei.android.launcher.exitapp.ExitAnimationInfo;
import com.huawei.android.launcher.exitapp.ExitAppAnimationManager;
import com.huawei.android.launcher.model.info.IMultiAbilityInfoContainer;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.ViewUtils;
import com.huawei.android.launcher.utils.thread.Executors;

import java.util.Locale;
import java.util.Optional;

/**
 * 退出App的动画信息管理者
 *
 */
public class ExitAbilityFormAppAnimManager {
    private static final String TAG = "ExitAbilityFormAppAnimManager";

    /**
     * Scaled snapshot of the last card's content. refreshExitAbilityBitmap writes it on the helper
     * executor, setAbilityExitInfo reads it, and releaseExitAbilityBitmap recycles it; null means
     * no usable snapshot.
     */
    private Bitmap mExitAbilityBitmap = null;

    public ExitAbilityFormAppAnimManager() {
        Logger.verbose(TAG);
    }

    /**
     * 针对原子化卡片随身App,获取动画信息
     *
     * @param view          ItemView
     * @param packageName   packageName
     * @param user          user
     * @param formId        formId
     * @param needResetData 是否需要重置数据
     * @return 返回动画信息
     */
    public Optional<ExitAnimationInfo> getAnimInfoForAbilityForm(View view, String packageName,
        UserHandleCompat user, long formId, boolean needResetData) {
        // Requires an IAbilityFormContainer view, a non-null package and user, a non-zero formId,
        // and a tag that is either a LauncherAbilityFormInfo or an IMultiAbilityInfoContainer.
        if (!checkParams(view, packageName, user, formId)) {
            return Optional.empty();
        }

        // When the view's own info has type 1, the proxy utility builds the result directly and
        // the host-view lookup below is skipped.
        if (view.getTag() instanceof LauncherAbilityFormInfo &&
            ((LauncherAbilityFormInfo) view.getTag()).getInfoType() == 1) {
            return LauncherFormChildAnimationProxyUtils.getAnimInfoForAbilityForm((LauncherAbilityFormInfo) view.getTag(), needResetData);
        }

        // Only containers whose tag is an ItemInfo get a computed position; any other tag falls
        // through to the empty result at the end.
        if (view instanceof IAbilityFormContainer && view.getTag() instanceof ItemInfo) {
            // The form id picks one host view inside the container; an unknown id yields no
            // animation info.
            Optional<AbilityFormHostView> container = ((IAbilityFormContainer) view).getHostViewById(formId);
            if (!container.isPresent()) {
                return Optional.empty();
            }
            AbilityFormHostView abilityFormHostView = container.get();
            if (!(abilityFormHostView.getTag() instanceof LauncherAbilityFormInfo)) {
                return Optional.empty();
            }
            LauncherAbilityFormInfo launcherAbilityFormInfo = (LauncherAbilityFormInfo) abilityFormHostView.getTag();
            if (launcherAbilityFormInfo != null && launcherAbilityFormInfo.getInfoType() == 1) {
                // 卡片在子堆叠
                Logger.info(TAG, "xiaoyi in form stack");
                return LauncherFormChildAnimationProxyUtils.getAnimInfoForAbilityForm(launcherAbilityFormInfo, needResetData);
            }
            Rect abilityContentBounds = new Rect();
            abilityFormHostView.getContentBounds(abilityContentBounds);

            int[] viewPosInScreen = new int[2];

            // The container's screen position plus the host view's offset inside the container
            // gives the host view's top-left on screen. For example, a container at (100,400), an
            // offset of (20,30), a width of 300 and a content height of 200 give X = 120+150 = 270
            // and Y = 430+100 = 530.
            ViewUtils.getSelfLocationInScreen(view, true, viewPosInScreen);
            Point offset = new Point(viewPosInScreen[0], viewPosInScreen[1]);
            float[] descendantCoord = new float[2];
            Utilities.getDescendantCoordRelativeToAncestor(abilityFormHostView, view, descendantCoord, false);
            ItemInfo itemInfo = (ItemInfo) view.getTag();
            ExitAppAnimationManager.getInstance().snapToExitAppPage(itemInfo);
            final ExitAnimationInfo animationInfo = new ExitAnimationInfo();
            offset.x += (int) descendantCoord[0];
            // X is centered on the whole host-view width, but Y below is centered on the
            // content-bounds height only.
            animationInfo.setX(offset.x + abilityFormHostView.getWidth() / 2);
            offset.y += (int) descendantCoord[1];
            int paddingTop = 0;
            // Top padding is added only when the container is itself the host view; for a nested
            // host view, only the descendant offset shifts Y.
            if (view == abilityFormHostView) {
                paddingTop = view.getPaddingTop();
            }
            animationInfo.setY(offset.y + abilityContentBounds.height() / 2 + paddingTop);
            animationInfo.setInfo(launcherAbilityFormInfo);
            animationInfo.setView(abilityFormHostView);
            return Optional.of(animationInfo);
        }
        return Optional.empty();
    }

    /**
     * getAbilityContainerAxis
     *
     * @param formGroupView formGroupView
     * @param itemInfo      itemInfo
     * @return Optional<Point>
     */
    public static Optional<Point> getAbilityContainerAxis(FormCombinationGroupView formGroupView, ItemInfo itemInfo) {
        // Returns empty when the group view, the item info or the global Launcher instance is
        // missing.
        Launcher launcher = Launcher.getLauncher();
        if (formGroupView == null || itemInfo == null || launcher == null) {
            return Optional.empty();
        }
        ViewParent container = formGroupView.getParent();
        IAbilityFormContainer abilityFormContainer = FormCombinationLayoutUtils
                .findAbilityFormContainer(container instanceof View ? (View) container : null).orElse(null);
        // Inside an ability-form container, the combination is centered horizontally in the
        // container's cell span. For example, a cell width of 200, spanX 4 and a combination width
        // of 700 give a left padding of (800-700)/2 = 50. The cell width is truncated to int
        // before multiplying.
        if (abilityFormContainer instanceof View && abilityFormContainer.getItemInfo().isPresent()) {
            int[] combinationWidthAndHeight = new FormCombinationCalculator(launcher,
                    formGroupView.getFormLayout()).getSize();
            int[] sourcePoint = new int[2];
            ItemInfo containerParentItemInfo = abilityFormContainer.getItemInfo().get();
            int leftPadding = ((int) CellNumCalculator.getInstance(launcher).getCellWidth()
                    * containerParentItemInfo.getSpanX() - combinationWidthAndHeight[0]) / 2;
            int topPadding = ((View) abilityFormContainer).getPaddingTop();
            int[] ePoint = new int[2];
            sourcePoint[0] = containerParentItemInfo.getCellX();
            sourcePoint[1] = containerParentItemInfo.getCellY();
            // Converts the container's cell coordinates to a pixel position; the left and top
            // paddings are then added to that position.
            ViewUtils.calPosForChildOfWorkspace(sourcePoint, ePoint, (View) abilityFormContainer);
            Point anchorAxis = new Point(ePoint[0] + leftPadding, ePoint[1] + topPadding);
            Logger.info(TAG, String.format(Locale.ENGLISH, "getAnimInfoForAbilityForm point=%s", anchorAxis));
            return Optional.of(anchorAxis);
        }
        // Without a usable container, the group view's own item cell is converted directly, with
        // no padding.
        int[] sourcePoint = new int[2];
        ViewUtils.calPosForChildOfWorkspace(new int[]{itemInfo.getCellX(), itemInfo.getCellY()},
                sourcePoint, formGroupView);
        return Optional.of(new Point(sourcePoint[0], sourcePoint[1]));
    }

    private boolean checkParams(View view, String packageName,
        UserHandleCompat user, long formId) {
        if (!(view instanceof IAbilityFormContainer)) {
            return false;
        }
        return packageName != null && user != null && formId != 0 && (
            view.getTag() instanceof LauncherAbilityFormInfo || view.getTag() instanceof IMultiAbilityInfoContainer);
    }

    /**
     * 清除数据
     */
    public void clearAbilityFormIdByPackageName(String changePackageName) {
        // An empty name changes nothing; the stored form id is cleared only when the name matches
        // either the recorded exit package or the recorded ability bundle name.
        if (TextUtils.isEmpty(changePackageName)) {
            return;
        }
        ExitAppAnimationManager exitAppAnimationManager = ExitAppAnimationManager.getInstance();
        if (changePackageName.equals(exitAppAnimationManager.getExitAppPackageName()) ||
            changePackageName.equals(exitAppAnimationManager.getExitAbilityBundleName())) {
            exitAppAnimationManager.clearAbilityFormId();
        }
    }

    /**
     * 添加原子化卡片随身App的目标App信息
     *
     * @param isAnim       true 开启动画
     * @param launcher     Launcher
     * @param animationInfo 坐标等信息
     */
    public synchronized void setAbilityExitInfo(final boolean isAnim, final Launcher launcher,
        ExitAnimationInfo animationInfo) {
        // Missing input, or a view that is not an AbilityFormHostView, returns silently; isAnim
        // false also sends nothing.
        if (launcher == null || animationInfo == null || !(animationInfo.getView() instanceof AbilityFormHostView)) {
            return;
        }

        if (!isAnim) {
            return;
        }
        // pivot and iconSize are the same objects later written into the bundle, so the bundle
        // reflects their state after translateCoordinatesAndBitmapRotation has run.
        Point pivot = new Point(animationInfo.getX(), animationInfo.getY());
        AbilityFormHostView abilityFormHostView = (AbilityFormHostView) animationInfo.getView();
        Rect abilityContentBounds = new Rect();
        abilityFormHostView.getContentBounds(abilityContentBounds);
        Point iconSize = new Point(abilityContentBounds.width(), abilityContentBounds.height());
        Bitmap bitmap = AppSwitchUtil.translateCoordinatesAndBitmapRotation(pivot, iconSize,
            launcher, mExitAbilityBitmap);

        // 如果bitmap资源已被回收，则置空
        if (bitmap != null && bitmap.isRecycled()) {
            bitmap = null;
        }

        AppSwitchUtil.setExitInfo(launcher, getExitBundle(pivot, iconSize, launcher), bitmap);

        // The cached field is only logged here, not recycled; when it is already recycled, the
        // reference is dropped so later calls see null.
        if (mExitAbilityBitmap != null && !mExitAbilityBitmap.isRecycled()) {
            Logger.dbg(TAG, String.format(Locale.ENGLISH, "setAbilityExitInfo bitmap width=%d height=%d size=%d",
                mExitAbilityBitmap.getWidth(), mExitAbilityBitmap.getHeight(), mExitAbilityBitmap.getAllocationByteCount()));
        } else {
            Logger.warn(TAG, "setAbilityExitInfo bitmap is null or isRecycle");
            mExitAbilityBitmap = null;
        }
    }

    /**
     * Packs the exit parameters AppSwitchUtil sends: integer pivot coordinates stored as floats,
     * the icon size in pixels, a fixed flag of 0, the orientation, and a marker that the source is
     * a card.
     */
    private Bundle getExitBundle(Point pivot, Point iconSize, Launcher launcher) {
        Bundle bundle = new Bundle();

        // icon 中心点坐标
        bundle.putFloat("pivotX", pivot.x);
        bundle.putFloat("pivotY", pivot.y);

        // icon 宽高
        bundle.putInt("iconWidth", iconSize.x);
        bundle.putInt("iconHeight", iconSize.y);
        bundle.putInt("flag", 0);
        bundle.putBoolean("isLandscape", launcher.isLand());
        // 卡片标识符
        bundle.putBoolean("isFaCard", true);
        return bundle;
    }

    /**
     * setExitAbilityPackageInfo
     *
     * @param hostView hostView
     */
    public void setExitAbilityPackageInfo(AbilityFormHostView hostView) {
        if (hostView == null
            || !(hostView.getTag() instanceof LauncherAbilityFormInfo)) {
            return;
        }
        LauncherAbilityFormInfo launcherAbilityFormInfo = (LauncherAbilityFormInfo) hostView.getTag();
        // Containers keep formId 0 and never schedule a snapshot; postAtFrontOfQueue runs the
        // capture ahead of other tasks already queued on the helper handler.
        long formId = 0;
        if (!launcherAbilityFormInfo.isAbilityFormContainer()) {
            formId = launcherAbilityFormInfo.getFormId();
            Executors.FA_HELPER_EXECUTOR.getHandler().postAtFrontOfQueue(() -> {
                refreshExitAbilityBitmap(hostView);
            });
        }

        // The package info is recorded for containers too, and the bundle name is stored so
        // clearAbilityFormIdByPackageName can match on it later.
        ExitAppAnimationManager exitAppAnimationManager = ExitAppAnimationManager.getInstance();
        exitAppAnimationManager.setExitAppPackageInfo(launcherAbilityFormInfo.getInfoPackageName(),
            launcherAbilityFormInfo.getUser(), formId);
        exitAppAnimationManager.setExitAbilityBundleName(launcherAbilityFormInfo.getBundleName());
    }

    /**
     * 释放
     */
    public synchronized void releaseExitAbilityBitmap() {
        // Recycles the bitmap only if it is still live, then drops the reference, so repeated
        // calls do nothing.
        if (mExitAbilityBitmap != null) {
            if (!mExitAbilityBitmap.isRecycled()) {
                mExitAbilityBitmap.recycle();
            }
            mExitAbilityBitmap = null;
        }
    }

    /**
     * Runs on the FA helper executor; the old bitmap is recycled before it is replaced, and an
     * empty result from the host view leaves the field null.
     */
    private synchronized void refreshExitAbilityBitmap(AbilityFormHostView hostView) {
        if (hostView == null) {
            return;
        }
        releaseExitAbilityBitmap();
        this.mExitAbilityBitmap = hostView.getHostViewContentScaleBitmap().orElse(null);
    }
}
