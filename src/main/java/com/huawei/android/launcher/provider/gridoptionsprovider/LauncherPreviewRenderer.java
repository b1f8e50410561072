/*
 * Produces a bitmap preview of the launcher home screen, either by drawing the live workspace and
 * hotseat views or by a simulated layout. The constructor picks a landscape or portrait
 * DeviceProfile, copies it and sets its insets. call() then looks up the running Launcher and
 * picks the real-view path only when the profile size matches the root view and the default screen
 * fits the workspace; on fold devices the preview display mode must also agree with the device's
 * current mode. The real path draws pages and the hotseat onto a canvas sized from the profile.
 * The fake path draws into a hardware bitmap via FakeViewRenderer on the main thread, blocking a
 * non-main caller with a latch until drawing ends.
 */
package com.huawei.android.launcher.provider.gridoptionsprovider;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.View;

import com.huawei.android.launcher.CellLayout;
import com.huawei.android.launcher.DeviceProfile;
import com.huawei.android.launcher.Hotseat;
import com.huawei.android.launcher.InvariantDeviceProfile;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.Workspace;
import com.huawei.android.launcher.cardfolder.CardFolder;
import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.foldable.FoldableState;
import com.huawei.android.launcher.quickstep.util.rotation.DisplayRotationListener;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.system.RtlUtil;
import com.huawei.android.launcher.utils.ui.UiUtil;
import com.huawei.launcher.iconloader.icons.BitmapRenderer;

import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

public class LauncherPreviewRenderer implements Callable<Bitmap> {
    private static final String TAG = "LauncherPreviewRenderer ";

    private final Context mContext;
    private final DeviceProfile mDp;
    /**
     * Compared with "R0" when drawing the hotseat from real views, and passed unchanged to
     * FakeViewRenderer.
     */
    private final String mMode;
    /**
     * Bound to the main looper so simulated drawing can be posted to the UI thread when call()
     * runs on another thread.
     */
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());

    LauncherPreviewRenderer(Context context, InvariantDeviceProfile profile, String mode, int orientation) {
        mContext = context;
        mMode = mode;
        // On fold devices ROTATION_0 selects the landscape profile and every other rotation
        // selects portrait; elsewhere only a pad held in landscape uses the landscape profile.
        if (FoldableState.isFoldDevice2()) {
            DeviceProfile dp = (orientation == Surface.ROTATION_0)
                    ? profile.getLandscapeProfile()
                    : profile.getPortraitProfile();
            // Insets set below are applied to this copy, not to the profile passed in.
            mDp = dp.copy(context);
        } else {
            DeviceProfile dp = (Utilities.isPad() && !DisplayRotationListener.isPortrait())
                    ? profile.getLandscapeProfile()
                    : profile.getPortraitProfile();
            mDp = dp.copy(context);
        }
        Logger.info(TAG, "LauncherPreviewRenderer, deviceProfile:" + mDp
                + " isPortrait:" + DisplayRotationListener.isPortrait());
        Rect rect = new Rect();
        // 这里只更新的padding的大小，不更新margin的大小
        // Only update the size of padding, not the size of margin
        rect.left = (mDp.getWidthPx() - mDp.getAvailableWidthPx()) / 2;
        rect.right = (mDp.getWidthPx() - mDp.getAvailableWidthPx()) / 2;
        rect.top = (mDp.getHeightPx() - mDp.getAvailableHeightPx()) / 2;
        rect.bottom = (mDp.getHeightPx() - mDp.getAvailableHeightPx()) / 2;
        mDp.updateInsets(rect);
    }

    @Override
    public Bitmap call() {
        // Returns null when no Launcher instance exists, so the caller must accept a null bitmap.
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return null;
        }
        return generateLauncherPreview(launcher);
    }

    private Bitmap generateFoldableDevice2Preview(Launcher home) {
        // With display mode -100 only the size match decides; with any other mode it must also
        // equal the fold device's current display mode, and any mismatch falls back to the
        // simulated preview.
        if ((FakeLayoutUtil.getPreviewDispalyMode() == -100) &&
                (isWindowAndLauncherSizeSame(home))) {
            Logger.info(TAG, "FoldableDevice2 current REAL preview");
            return getPreviewFromRealViews(home);
        } else if (FakeLayoutUtil.getPreviewDispalyMode() != -100 &&
                (FakeLayoutUtil.getPreviewDispalyMode() == FoldDeviceManager.getCurrentDisPlayMode())
                && isWindowAndLauncherSizeSame(home)) {
            Logger.info(TAG, "FoldableDevice2 REAL preview");
            return getPreviewFromRealViews(home);
        } else {
            Logger.info(TAG, "FoldableDevice2 FAKE preview");
            return generateFakePreview();
        }
    }

    private Bitmap generateLauncherPreview(Launcher home) {
        if (FoldableState.isFoldDevice2()) {
            return generateFoldableDevice2Preview(home);
        } else {
            if (isWindowAndLauncherSizeSame(home)) {
                return getPreviewFromRealViews(home);
            } else {
                return generateFakePreview();
            }
        }
    }

    private boolean isWindowAndLauncherSizeSame(Launcher home) {
        if (home == null) {
            return false;
        }
        /* 方向为横屏 */
        if (!Utilities.isPad() && home.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE && !FoldableState.isFoldDevice2()) {
            Logger.warn(TAG, "isWindowAndLauncherSizeSame is landscape");
            return false;
        }

        int windowWidth;
        int windowHeight;
        windowWidth = home.getRootView().getWidth();
        windowHeight = home.getRootView().getHeight();

        // The profile size must equal the root view size exactly, because the preview bitmap is
        // sized from the profile while views are drawn at their own positions.
        boolean sameSize = (mDp.getWidthPx() == windowWidth) && (mDp.getHeightPx() == windowHeight);

        Workspace workspace = home.getWorkspace();
        if (workspace == null) {
            Logger.warn(TAG, "isWindowAndLauncherSizeSame workspace is null");
            // Without a workspace only the root-view size decides the result.
            return sameSize;
        }

        // 采用默认屏宽高，判断是否与当前workspace大小匹配
        // Use the default screen width and height to check whether it fits the current workspace
        int workspaceWidth = workspace.getWidth();
        int workspaceHeight = workspace.getHeight();
        CellLayout mainScreen = getDefaultScreen(workspace);
        // A missing default screen, or one larger than the workspace in either dimension, forces
        // the simulated path.
        boolean screenSizeOk = (mainScreen != null)
                && (mainScreen.getWidth() <= workspaceWidth)
                && (mainScreen.getHeight() <= workspaceHeight);

        return sameSize && screenSizeOk;
    }

    /**
     * 使用真实的workspace和hotseat视图绘制预览。
     * Draw the preview from the real workspace and hotseat views.
     */
    private Bitmap getPreviewFromRealViews(Launcher home) {
        Logger.info(TAG, "getLauncherPreview from real launcher's views");

        // Draw the view
        Workspace workspace = home.getWorkspace();
        Hotseat hotseat = home.getHotseat();

        if (null == workspace || null == hotseat) {
            return null;
        }

        CellLayout mainScreen = getDefaultScreen(workspace);

        int width = mDp.getWidthPx();
        int height = mDp.getHeightPx();

        // Draw the Preview
        Bitmap viewBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(viewBitmap);
        // 缓存原始density
        // Cache the original density
        int previewDensity = canvas.getDensity();
        // Density is changed only when the default screen holds a CardFolder, and it is restored
        // before the hotseat is drawn.
        handleChangeDensity(canvas, mainScreen, home);
        // Paired with the call at the end that passes false as the second argument, so the setting
        // is active only while the pages and hotseat are drawn.
        Utilities.setCardViewClipRoundInScreen(true, true);
        // RTL draws the default page and its paired page; LTR draws the default screen plus the
        // neighbour returned by getAnotherScreenIdByCurrentIndex.
        if (RtlUtil.isLayoutRtl(workspace)) {
            drawRtlPreview(workspace, canvas, width);
        } else {
            drawViewToCanvas(canvas, mainScreen, width);
            CellLayout mDefaultNearScreen = getDefaultNearScreen(workspace);
            drawViewToCanvas(canvas, mDefaultNearScreen, width);
        }
        handleResetDensity(canvas, previewDensity);

        boolean isPortrait = DisplayRotationListener.isPortrait();
        // In "R0" mode the hotseat is drawn with alpha 0, so it leaves no visible pixels; in
        // landscape with the navigation bar on the right it is drawn opaque; otherwise alpha 10 of
        // 255 leaves it faint.
        if ("R0".equals(mMode)) {
            Paint emptyPaint = new Paint();
            emptyPaint.setAlpha(0);
            drawViewToCanvas(canvas, hotseat, width, emptyPaint);
        } else {
            if (LauncherApplication.isNaviBarOnRightWhenLand() && !isPortrait) {
                drawViewToCanvas(canvas, hotseat, width);
            } else {
                Paint emptyPaint = new Paint();
                emptyPaint.setAlpha(10);
                drawViewToCanvas(canvas, hotseat, width, emptyPaint);
            }
        }
        Utilities.setCardViewClipRoundInScreen(true, false);
        return viewBitmap;
    }

    /**
     * 取得RTL的default page进行预览
     * Get the default page of RTL to preview
     *
     * @param workspace workspace控件
     * @param canvas 画布
     * @param previewWidth 预览宽度
     */
    private void drawRtlPreview(Workspace workspace, Canvas canvas, int previewWidth) {
        // 取得RTL的default page进行预览
        // Get the default page of RTL to preview
        long defaultPageId = workspace.getScreenIdByIndexAdaptRtl(workspace.getDefaultPageIndex());
        Logger.info(TAG, "preview defaultPageId:" + defaultPageId);
        // The left page stays -1 unless a non-main display mode is previewed; the lookup result
        // goes to drawViewToCanvas, which skips a null view.
        long leftPageId = -1;
        long rightPageId = defaultPageId;
        // With no default page id, page 0 is drawn and page 1 is added in a non-main display mode.
        if (defaultPageId == -1) {
            rightPageId = 0;
            if (FakeLayoutUtil.previewNotMainDisplayMode()) {
                leftPageId = 1;
            }
        } else {
            // 非主屏模式时同时绘制相邻页面
            // In a non-main display mode also draw the paired page
            if (FakeLayoutUtil.previewNotMainDisplayMode()) {
                // Pages pair as even and odd ids: id 3 pairs with 2, id 4 pairs with 5.
                if (defaultPageId % 2 != 0) {
                    leftPageId = defaultPageId - 1;
                } else {
                    leftPageId = defaultPageId + 1;
                }
            }
        }
        CellLayout leftCellLayout = workspace.getScreenById(leftPageId);
        CellLayout rightCellLayout = workspace.getScreenById(rightPageId);
        drawViewToCanvas(canvas, leftCellLayout, previewWidth);
        drawViewToCanvas(canvas, rightCellLayout, previewWidth);
    }

    private Bitmap generateFakePreview() {
        Logger.info(TAG, "getLauncherPreview by simulate");
        return BitmapRenderer.createHardwareBitmap(mDp.getWidthPx(), mDp.getHeightPx(), (canvas) -> {
            // Drawing directly on the main thread avoids posting to the same thread and then
            // blocking it on the latch.
            if (Looper.myLooper() == Looper.getMainLooper()) { // already on UI thread
                new FakeViewRenderer(mContext, mDp, mMode).renderScreenShot(canvas);
            } else {
                // The await keeps the lambda from returning before the posted draw finishes; on
                // interruption it returns early and the bitmap may be incomplete.
                final CountDownLatch latch = new CountDownLatch(1);
                UiUtil.postAsyncCallback(mUiHandler, () -> {
                    new FakeViewRenderer(mContext, mDp, mMode).renderScreenShot(canvas);
                    latch.countDown();
                });
                try {
                    latch.await();
                } catch (InterruptedException ignored) {
                    Logger.dbg(TAG, "Waiting drawing fake preview. interrupted.");
                } catch (Exception e) {
                    Logger.err(TAG, "Error drawing on main thread");
                }
            }
        });
    }

    private CellLayout getDefaultScreen(Workspace workspace) {
        // The default page index is mapped through the RTL-aware lookup to a screen id, which may
        // yield no CellLayout.
        long defaultScreenId = workspace.getScreenIdByIndexAdaptRtl(workspace.getDefaultPageIndex());
        return workspace.getScreenById(defaultScreenId);
    }

    private CellLayout getDefaultNearScreen(Workspace workspace) {
        long nearScreenId = Utilities.getAnotherScreenIdByCurrentIndex(
                workspace, workspace.getDefaultPageIndex());
        return workspace.getScreenById(nearScreenId);
    }

    /**
     * Draws the view at its measured size; drawViewToCanvas checks that both dimensions are
     * positive first, since createBitmap rejects zero sizes.
     */
    private static Bitmap getBitmapFromView(View view) {
        int measuredWidth = view.getMeasuredWidth();
        int measuredHeight = view.getMeasuredHeight();
        Bitmap bmp = Bitmap.createBitmap(measuredWidth, measuredHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        view.draw(canvas);
        return bmp;
    }

    static void drawViewToCanvas(Canvas canvas, View view, int screenWidth) {
        drawViewToCanvas(canvas, view, screenWidth, new Paint());
    }

    // draw view到canvas
    // Draw view to canvas
    static void drawViewToCanvas(Canvas canvas, View view, int screenWidth, Paint paint) {
        // A zero screenWidth is rejected here because it is used as the modulus for x below.
        if (canvas == null || screenWidth == 0) {
            Logger.err(TAG, String.format(Locale.ENGLISH, "drawViewToCanvas screenWidth = %d", screenWidth));
            return;
        }
        // 未计算大小时不绘制
        // Not drawing when size does not calculate
        if ((view == null) || (view.getMeasuredHeight() <= 0) || (view.getMeasuredWidth() <= 0)) {
            return;
        }
        // The modulus folds a page's workspace x back into one screen width: with width 1080, a
        // view at 2160 draws at 0 and one at 1620 draws at 540.
        float x = view.getX() % screenWidth;
        float y = view.getY();
        Bitmap bitmap = getBitmapFromView(view);
        canvas.drawBitmap(bitmap, x, y, paint);
    }

    // 取pixels进行截屏时, 测量view大小
    // When taking pixels to take a screenshot, measure the view size
    static void measureView(View view, int widthPx, int heightPx) {
        // EXACTLY specs force the view to the given size, and layout at the origin leaves measured
        // sizes positive so drawViewToCanvas will draw it.
        int width = View.MeasureSpec.makeMeasureSpec(widthPx, View.MeasureSpec.EXACTLY);
        int height = View.MeasureSpec.makeMeasureSpec(heightPx, View.MeasureSpec.EXACTLY);
        view.measure(width, height);
        view.layout(0, 0, widthPx, heightPx);
    }

    /**
     * 当cellLayout中包含卡片文件夹时，将canvas的density设为launcher的显示density。
     * When the cellLayout contains a card folder, set the canvas density to the launcher's display density.
     * @param previewCanvas 用于预览的canvas
     *                      The canvas used for preview
     * @param cellLayout 传入的cellLayout
     *                   The cellLayout passed in
     */
    private void handleChangeDensity(Canvas previewCanvas, CellLayout cellLayout, Launcher launcher) {
        if (previewCanvas == null || cellLayout == null || launcher == null) {
            return;
        }
        // The loop stops at the first CardFolder; with none, the canvas keeps its density.
        int childCount = cellLayout.getInnerChildCount();
        for (int childIndex = 0; childIndex < childCount; childIndex++) {
            View temChildView = cellLayout.getInnerChildAt(childIndex);
            if (temChildView instanceof CardFolder) {
                previewCanvas.setDensity(launcher.getResources().getDisplayMetrics().densityDpi);
                return;
            }
        }
    }

    /**
     * 预览绘制完毕后恢复原来的density
     * Restore the original density after the preview has been drawn
     * @param previewCanvas  用于预览的canvas
     * @param previewDensity 原来预览的density
     */
    private void handleResetDensity(Canvas previewCanvas, int previewDensity) {
        if (previewCanvas == null) {
            return;
        }
        // Writes back the density saved before handleChangeDensity, so later drawing, such as the
        // hotseat, uses the canvas's original density.
        previewCanvas.setDensity(previewDensity);
    }

}
