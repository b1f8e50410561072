/*
 * Builds the cast workspace view that parents the workspace pages and the dock, fills both from
 * CastDataManager items, and backs them with a blurred wallpaper or a shadow panel. initViews
 * reloads the data and builds the layout, then asks DrawUtil for the wallpaper bitmap.
 * loadBlurBackgroundBitmap then runs on the UI thread, sets the page backgrounds, requests the
 * dock bitmap and may notify the source side that rendering finished. Each data item becomes a
 * view through an ItemLoadPolicy chosen by its container and item type, and widgets are scaled to
 * fit their cells. cacheContainerView collects app and folder views into four shared lists that
 * the getters hand out.
 */
package com.huawei.android.launcher.castworkspace.view;

import android.appwidget.AppWidgetHostView;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import com.huawei.android.launcher.abilityform.view.celllayout.CellLayoutParams;
import com.huawei.android.launcher.castworkspace.R;
import com.huawei.android.launcher.castworkspace.component.app.CastBubbleTextViewLayout;
import com.huawei.android.launcher.castworkspace.component.cardview.CastFolderView;
import com.huawei.android.launcher.castworkspace.component.cardview.largefolder.CastLargeFolderLastIconView;
import com.huawei.android.launcher.castworkspace.component.cardview.largefolder.CastLargeFolderView;
import com.huawei.android.launcher.castworkspace.component.cardview.smallfolder.CastSmallFolderView;
import com.huawei.android.launcher.castworkspace.component.widget.AppWidgetHostViewCache;
import com.huawei.android.launcher.castworkspace.config.CastLayoutConfig;
import com.huawei.android.launcher.castworkspace.data.CastCellLayoutInfo;
import com.huawei.android.launcher.castworkspace.data.CastDataManager;
import com.huawei.android.launcher.castworkspace.manager.BadgeUpdaterManager;
import com.huawei.android.launcher.castworkspace.service.CastCollaborationManager;
import com.huawei.android.launcher.castworkspace.service.ICastCollaborationService;
import com.huawei.android.launcher.castworkspace.service.SuperLauncherUiModeManager;
import com.huawei.android.launcher.castworkspace.strategy.AbilityFormLoadPolicy;
import com.huawei.android.launcher.castworkspace.strategy.ApplicationLoadPolicy;
import com.huawei.android.launcher.castworkspace.strategy.CastAbilityFormGroupLoadPolicy;
import com.huawei.android.launcher.castworkspace.strategy.CastDockFolderLoadPolicy;
import com.huawei.android.launcher.castworkspace.strategy.CastLargeFolderLoadPolicy;
import com.huawei.android.launcher.castworkspace.strategy.CastSmallFolderLoadPolicy;
import com.huawei.android.launcher.castworkspace.strategy.CastWidgetLoadPolicy;
import com.huawei.android.launcher.castworkspace.strategy.DeepShortcutLoadPolicy;
import com.huawei.android.launcher.castworkspace.strategy.ItemLoadPolicy;
import com.huawei.android.launcher.castworkspace.utils.CalculatorUtils;
import com.huawei.android.launcher.castworkspace.utils.CastUtil;
import com.huawei.android.launcher.castworkspace.utils.DrawUtil;
import com.huawei.android.launcher.castworkspace.utils.Logger;
import com.huawei.android.launcher.common.ui.component.celllayout.CellViewContainer;
import com.huawei.android.launcher.common.ui.component.celllayout.model.BasicCellLayoutInfo;
import com.huawei.android.launcher.common.utils.TaskWrapper;
import com.huawei.android.launcher.communication.entry.CastOperate;
import com.huawei.android.launcher.entity.CastMetaData;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.thread.Executors;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 功能描述：建立workSpace容器,是Workspace、Dock的直接父容器
 *
 */
public class CastWorkSpaceContainerView extends CastWorkSpaceBaseView {
    private static final String TAG = "CastWorkSpaceContainerView";

    /**
     * Holds the app icon views found directly in the dock or the pages. This list and the next
     * three are filled only by cacheContainerView and emptied by it or by releaseResource. Being
     * copy-on-write, they let callers iterate a returned list while it is rebuilt.
     */
    private final List<CastBubbleTextViewLayout> mApplicationViewList = new CopyOnWriteArrayList<>();
    /**
     * Holds the visible icon views taken from inside each large folder.
     */
    private final List<CastBubbleTextViewLayout> mLargeFolderVisibleViewList = new CopyOnWriteArrayList<>();
    /**
     * Holds the last-icon view of each large folder that has one.
     */
    private final List<CastLargeFolderLastIconView> mLargeFolderLastIconViewList = new CopyOnWriteArrayList<>();
    /**
     * Holds the content views of small folders.
     */
    private final List<CastSmallFolderView> mSmallFolderViewList = new CopyOnWriteArrayList<>();

    /**
     * Holds a copy of the wallpaper bitmap, used as the page background when the sink cannot blur.
     * It is null until the asynchronous load arrives, and null again after releaseResource
     * recycles it.
     */
    private Bitmap mWorkspaceBlurBitmap;

    /**
     * Holds a copy of the dock-area bitmap, used as the dock background under the same rule. It is
     * set only inside the dock callback, which exits early when there is no dock.
     */
    private Bitmap mDockAreaBlurBitmap;

    public CastWorkSpaceContainerView(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public CastWorkSpaceContainerView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
    }

    /**
     * Both layout infos are required. If either is null the method returns after the base setup,
     * so there is no data reload, no page or dock build, no badge updater and no wallpaper
     * request. reloadData runs before updateWorkspace, and the badge manager receives this view
     * only after that.
     */
    @Override
    protected void initViews(Context context) {
        super.initViews(context);
        if (CastLayoutConfig.getInstance().getWorkspaceLayoutInfo() == null
                || CastLayoutConfig.getInstance().getDockLayoutInfo() == null) {
            Logger.warn(TAG, "initViews: getWorkspaceLayoutInfo or getDockLayoutInfo is null.");
            return;
        }
        CastDataManager.getInstance().reloadData();
        updateWorkspace();
        BadgeUpdaterManager.getInstance().init(this);
        // 接收端不支持壁纸模糊时，在背景设置完成后触发渲染完成
        setCastLauncherWallpaper(!CastUtil.isSinkSupportWallpaperBlur());
    }

    /**
     * 设置投屏桌面壁纸模糊背景，并根据参数决定背景设置完成后是否触发渲染完成
     *
     * @param isTriggerRenderResult 是否触发渲染完成
     */
    public void setCastLauncherWallpaper(boolean isTriggerRenderResult) {
        // The callback result is posted to the UI thread because loadBlurBackgroundBitmap sets
        // view backgrounds. When isTriggerRenderResult is false, as from initViews when the sink
        // supports blur, loading the backgrounds never sends the rendered notice.
        DrawUtil.getWallpaperBitmap(getContext(),
                bitmap -> Executors.runOnUiThread(() -> loadBlurBackgroundBitmap(bitmap, isTriggerRenderResult)));
    }

    /**
     * Builds one page per entry in the background screen order, in that order, skipping negative
     * screen ids. The loop stops at the first entry for which no empty CastPageLayout is obtained,
     * or when the page list is null, so later screens are not built. Example: order [0, -1, 1]
     * gives two pages, filled from screens 0 and 1.
     */
    @Override
    protected void updateWorkspaceLayout(Context context) {
        CastCellLayoutInfo workspaceInfo = CastLayoutConfig.getInstance().getWorkspaceLayoutInfo();
        if (workspaceInfo == null) {
            Logger.warn(TAG, "updateWorkspaceLayout: workspaceLayoutInfo is null.");
            return;
        }
        for (Long it : getBgScreenOrder()) {
            if (it < 0) {
                continue;
            }
            Optional<AbsCastCellLayout> optCellLayout = getEmptyCellLayout(context, getWorkspaceCellLayoutId());
            if (!optCellLayout.isPresent() || !(optCellLayout.get() instanceof CastPageLayout)) {
                break;
            }

            CastPageLayout pageLayout = (CastPageLayout) optCellLayout.get();
            // Only left and right padding are set; top and bottom stay zero.
            pageLayout.setPadding(workspaceInfo.getPageLayoutPadding(), 0, workspaceInfo.getPageLayoutPadding(), 0);
            if (getPageLayoutList() == null) {
                break;
            }
            getPageLayoutList().add(pageLayout);
            // The blur copy is used only when it exists and the sink cannot blur by itself;
            // otherwise the shadow panel is used. loadBlurBackgroundBitmap later applies the same
            // rule again to every page in the list.
            if (mWorkspaceBlurBitmap != null && !CastUtil.isSinkSupportWallpaperBlur()) {
                pageLayout.setBackground(new BitmapDrawable(getResources(), mWorkspaceBlurBitmap));
            } else {
                updateViewBg(pageLayout);
            }
            // The screen id is narrowed to int for the item query, and page items are never added
            // as dock items.
            addOnePageToCellLayout(context, getWorkspaceItems(it.intValue()), pageLayout, false);
        }
    }

    private void loadBlurBackgroundBitmap(Bitmap bitmap, boolean isTriggerRenderResult) {
        // Works on a copy of the callback bitmap, and that single copy becomes the background of
        // every page. A null bitmap leaves the field null, so every page gets the shadow panel.
        mWorkspaceBlurBitmap = bitmap == null ? null : Bitmap.createBitmap(bitmap);
        for (CastPageLayout pageLayout : getPageLayoutList()) {
            if (pageLayout == null) {
                Logger.warn(TAG, "loadBlurBackgroundBitmap pageLayout is null");
                continue;
            }
            if (mWorkspaceBlurBitmap != null && !CastUtil.isSinkSupportWallpaperBlur()) {
                float corner = CalculatorUtils.getDimenPixelValue(getContext(), R.dimen.cast_page_corner_radius);
                int strokeWidth = CalculatorUtils.getDimenPixelValue(getContext(),
                        R.dimen.cast_wallpaper_stroke_width);
                // addStrokeLine is called on the shared copy once for each page, not once overall.
                DrawUtil.addStrokeLine(mWorkspaceBlurBitmap, corner, strokeWidth);
                pageLayout.setBackground(new BitmapDrawable(getResources(), mWorkspaceBlurBitmap));
            } else {
                Logger.warn(TAG, "loadBlurBackgroundBitmap bitmap is null");
                updateViewBg(pageLayout);
            }
        }
        // The dock bitmap is derived from the original wallpaper bitmap, not from the stroked
        // copy, and its result is again handled on the UI thread.
        DrawUtil.getDockAreaBitmap(getContext(), bitmap, bgBitmap -> {
            Executors.runOnUiThread(() -> {
                View dock = getDockCellLayout().orElse(null);
                // With no dock the callback ends here. The dock field is not set, and the rendered
                // notice is not sent even when requested.
                if (dock == null) {
                    return;
                }
                mDockAreaBlurBitmap = bgBitmap == null ? null : Bitmap.createBitmap(bgBitmap);
                if (mDockAreaBlurBitmap != null && !CastUtil.isSinkSupportWallpaperBlur()) {
                    float corner = CalculatorUtils.getDimenPixelValue(getContext(), R.dimen.cast_dock_corner_radius);
                    int strokeWidth = CalculatorUtils.getDimenPixelValue(getContext(),
                            R.dimen.cast_wallpaper_stroke_width);
                    DrawUtil.addStrokeLine(mDockAreaBlurBitmap, corner, strokeWidth);
                    dock.setBackground(new BitmapDrawable(getResources(), mDockAreaBlurBitmap));
                } else {
                    updateViewBg(dock);
                }
                if (isTriggerRenderResult) {
                    // Posting defers the notice until after the current UI work, so it follows the
                    // dock background being set.
                    post(this::castLauncherRendered);
                }
            });
        });
    }

    // 使用阴影图片作为投屏桌面面板背景
    private void updateViewBg(View view) {
        // Loads the shadow panel drawable. When the sink supports blur, an SRC colour filter
        // replaces the drawable's colours with the night or day panel colour, chosen by the
        // current UI mode; otherwise the shadow is used untinted. A null drawable leaves the view
        // with no background.
        Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.cast_cell_layout_shadow, null);
        // 支持模糊则填充阴影，设置面板背景色
        if (drawable != null && CastUtil.isSinkSupportWallpaperBlur()) {
            int resId;
            if (SuperLauncherUiModeManager.getInstance().isNightMode()) {
                resId = R.color.cast_page_layout_background_dark;
            } else {
                resId = R.color.cast_page_layout_background_light;
            }
            drawable.setColorFilter(new PorterDuffColorFilter(
                    ResourcesCompat.getColor(getResources(), resId, null), PorterDuff.Mode.SRC));
        }
        view.setBackground(drawable);
    }

    /**
     * 通知源端投屏桌面渲染完成
     */
    public void castLauncherRendered() {
        // Sends the notice from the shared thread pool, wrapped in a named TaskWrapper, so the UI
        // thread does not wait on the service call. If no collaboration service is available at
        // that moment, nothing is sent and nothing is retried.
        Logger.info(TAG, "castWorkSpaceContainerView has rendered");
        Executors.THREAD_POOL_EXECUTOR.execute(new TaskWrapper(() -> {
            ICastCollaborationService service = CastCollaborationManager.getInstance().getCastCollaborationService();
            if (service != null) {
                CastOperate operate = new CastOperate.Builder().setEventId(1008).create();
                service.phoneStyleCastOperation(operate, null);
            }
        }, "CastWorkSpaceContainerView.castLauncherRendered"));
    }

    /**
     * An empty list adds nothing. Items are added in list order, each with index 0 and the given
     * dock flag.
     */
    private void addOnePageToCellLayout(Context context, List<CastMetaData> list, AbsCastCellLayout holder,
            boolean isDock) {
        if (CollectionUtil.isListEmpty(list)) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            addOneViewToCellLayout(context, holder, list.get(i), isDock, 0);
        }
    }

    /**
     * 添加一个子元素到CellLayout中
     *
     * @param context 上下文
     * @param holder CellLayout类型
     * @param metaData 元素
     * @param isDock 是否为dock
     * @param index 添加到的位置
     */
    public void addOneViewToCellLayout(Context context, AbsCastCellLayout holder, CastMetaData metaData, boolean isDock,
            int index) {
        // Null metadata, or an item type with no policy, adds nothing. The policy's view has
        // haptic feedback disabled and may itself be null; a null view still reaches
        // addViewToCellLayout on the non-widget path.
        if (metaData == null) {
            return;
        }
        ItemLoadPolicy itemLoadPolicy = getItemLoadPolicy(context, metaData);
        if (itemLoadPolicy == null) {
            Logger.warn(TAG, "item load policy is null");
            return;
        }
        View view = itemLoadPolicy.getItemView();
        // 关闭触感反馈
        if (view != null) {
            view.setHapticFeedbackEnabled(false);
        }
        // Dock items in row 0 have their coordinates swapped on the metadata object itself, so an
        // item at (3, 0) is placed at (0, 3). Items with a nonzero row are left as they are, and
        // the swap persists on the object after this call.
        if (isDock && metaData.getCellY() == 0) {
            int tempX = metaData.getCellX();
            metaData.setCellX(metaData.getCellY());
            metaData.setCellY(tempX);
        }
        // App widget host views take the scaled placement in zoomWidget, which uses spans derived
        // from the widget's own size. Every other view uses the metadata spans directly.
        if (view instanceof AppWidgetHostView) {
            zoomWidget(view, metaData, holder, index);
        } else {
            CellLayoutParams cellLayoutParams = new CellLayoutParams(metaData.getCellX(), metaData.getCellY(),
                    metaData.getSpanX(), metaData.getSpanY());
            holder.addViewToCellLayout(view, index, metaData.getCellY(), cellLayoutParams, true);
        }
    }

    /**
     * Rebuilds the dock contents from container -101 items. Nothing happens when there is no dock,
     * or while isDataRefreshed reports the dock data as inconsistent, so the old dock contents
     * stay in place.
     */
    @Override
    public void updateDockLayout(Context context) {
        AbsCastCellLayout dockCellLayout = getDockCellLayout().orElse(null);
        if (dockCellLayout == null) {
            return;
        }

        List<CastMetaData> dockMetaDataList = getDockItems();
        if (!isDataRefreshed(dockMetaDataList)) {
            Logger.warn(TAG, "meta data is refreshing");
            return;
        }
        // When the dock holds just one CellViewContainer, its children are removed first so
        // re-adding the items does not stack them on the previous set.
        if (dockCellLayout.getChildCount() == 1 && dockCellLayout.getChildAt(0) instanceof CellViewContainer) {
            ((CellViewContainer) dockCellLayout.getChildAt(0)).removeAllViews();
        }
        // 有模糊图片且接收端不支持模糊时使用该图片作为dock面板背景，否则使用阴影背景
        if (mDockAreaBlurBitmap != null && !CastUtil.isSinkSupportWallpaperBlur()) {
            dockCellLayout.setBackground(new BitmapDrawable(getResources(), mDockAreaBlurBitmap));
        } else {
            updateViewBg(dockCellLayout);
        }
        // The layout info is set from the item count, null entries included, before any item is
        // added.
        dockCellLayout.updateLayoutInfo(1, dockMetaDataList.size());
        addOnePageToCellLayout(context, dockMetaDataList, dockCellLayout, true);
    }

    /**
     * 投屏桌面Widget等比缩放
     * Widget按cell宽高的整数倍占位，再按占用的容器大小等比缩放
     *
     * @param view the widget view
     * @param metaData the widget meta data
     * @param holder the base workspace cell layout
     * @param index the index of child in layout
     */
    private void zoomWidget(View view, CastMetaData metaData, AbsCastCellLayout holder, int index) {
        // The pivot is set to the top-left so scaling shrinks the widget toward its cell origin;
        // horizontal centring is applied afterwards by translation. Any of the zero or null checks
        // below returns before the view is added to the holder.
        view.setPivotX(0);
        view.setPivotY(0);
        BasicCellLayoutInfo basicCellLayoutInfo = CastLayoutConfig.getInstance().getWorkspaceLayoutInfo();
        if (basicCellLayoutInfo == null || basicCellLayoutInfo.getCellWidth() == 0
                || basicCellLayoutInfo.getCellHeight() == 0) {
            Logger.warn(TAG, "zoom widget view with null layout info or cell width and height is 0.");
            return;
        }
        int containerWidth = basicCellLayoutInfo.getCellWidth() * metaData.getSpanX();
        int containerHeight = basicCellLayoutInfo.getCellHeight() * metaData.getSpanY();
        if (containerWidth == 0 || containerHeight == 0) {
            Logger.warn(TAG, "zoom widget view container width or height is 0.");
            return;
        }
        int widgetWidth = metaData.getWidgetWidth();
        int widgetHeight = metaData.getWidgetHeight();
        if (widgetWidth == 0 || widgetHeight == 0) {
            Logger.warn(TAG, "zoom widget view widget width or height is 0.");
            return;
        }
        // Spans are rounded up from the widget's own pixel size, and the unused part of the last
        // cell goes into the right and bottom margins. Example: with 100 by 100 cells, a 250 by
        // 150 widget gets spans 3 and 2, right margin 300 - 250 = 50 and bottom margin 200 - 150 =
        // 50.
        int widgetSpanX = (int) Math.ceil((float) widgetWidth / (float) basicCellLayoutInfo.getCellWidth());
        int widgetSpanY = (int) Math.ceil((float) widgetHeight / (float) basicCellLayoutInfo.getCellHeight());
        int widgetMarginLeft = basicCellLayoutInfo.getCellWidth() * widgetSpanX - widgetWidth;
        int widgetMarginBottom = basicCellLayoutInfo.getCellHeight() * widgetSpanY - widgetHeight;

        // 将Widget以Cell占用的宽高增加到CellLayout中,右下侧设置上需要多挤占出来的空间防止被遮挡
        CellLayoutParams params = new CellLayoutParams(metaData.getCellX(), metaData.getCellY(), widgetSpanX,
                widgetSpanY);
        params.rightMargin = widgetMarginLeft;
        params.bottomMargin = widgetMarginBottom;
        holder.addViewToCellLayout(view, index, metaData.getCellY(), params, true);

        // 等比缩放Widget，Widget左右间隙固定为cast_widget_padding
        int widgetPadding = CalculatorUtils.getDimenPixelValue(getContext(), R.dimen.cast_widget_padding);
        // The scale fits the padded widget inside the area of the metadata spans, using the
        // smaller ratio to keep the aspect. Example: spans 2 by 2 give a 200 by 200 container;
        // with padding 10 and a 250 by 150 widget, scaleX = 200 / 260 ≈ 0.77 and scaleY = 200 /
        // 160 = 1.25, so the scale is ≈ 0.77.
        float scaleX = (float) containerWidth / (float) (widgetWidth + widgetPadding);
        float scaleY = (float) containerHeight / (float) (widgetHeight + widgetPadding);
        float scale = Math.min(scaleX, scaleY);
        view.setScaleX(scale);
        // The horizontal offset is computed in a posted task because the view width is known only
        // after layout. It moves the scaled width to the middle of the container using integer
        // division, and no vertical offset is applied.
        view.setScaleY(scale);

        // 计算缩放后与容器的空间居中对应显示
        view.post(() -> view.setTranslationX((containerWidth - (int) (view.getWidth() * scale)) / 2));
    }

    /**
     * The dock data counts as ready only when the largest cellX equals the list size minus one, as
     * when four items occupy columns 0 to 3. A leftover cellX of 5 in a four-item list gives
     * false, and an empty list gives -1 == -1, so true. Null entries are skipped for the maximum
     * but still count in the size.
     */
    private boolean isDataRefreshed(List<CastMetaData> dockMetaDataList) {
        int maxCellX = -1;
        boolean isReady = false;
        for (int i = 0; i < dockMetaDataList.size(); i++) {
            if (dockMetaDataList.get(i) == null) {
                continue;
            }
            maxCellX = Math.max(maxCellX, dockMetaDataList.get(i).getCellX());
        }
        if (maxCellX == dockMetaDataList.size() - 1) {
            isReady = true;
        }
        return isReady;
    }

    /**
     * Items in container -101 are checked first: types 0 and 7 get policies built with third
     * argument 1, and types 2 and 3 get the dock folder policy. Any other dock item type falls
     * through to the general switch, so a dock item of type 1 gets the application policy with
     * argument 0. Unmatched types return null.
     */
    private ItemLoadPolicy getItemLoadPolicy(Context context, CastMetaData metaData) {
        // -101: Dock容器
        if (metaData.getContainer() == -101) {
            if (metaData.getItemType() == 0) {
                return new ApplicationLoadPolicy(context, metaData, 1);
            } else if (metaData.getItemType() == 7) {
                return new DeepShortcutLoadPolicy(context, metaData, 1);
            } else if (metaData.getItemType() == 2
                    || metaData.getItemType() == 3) {
                return new CastDockFolderLoadPolicy(context, this, metaData);
            }
        }
        switch (metaData.getItemType()) {
            case 0:
            case 1:
                return new ApplicationLoadPolicy(context, metaData, 0);
            case 4:
                return new CastWidgetLoadPolicy(context, metaData);
            case 2:
            case 3:
                return new CastSmallFolderLoadPolicy(context, this, metaData);
            case 7:
                return new DeepShortcutLoadPolicy(context, metaData, 0);
            case 9:
                return new AbilityFormLoadPolicy(context, metaData);
            case 10:
                return new CastLargeFolderLoadPolicy(context, this, metaData);
            case 11:
                return handleStackGroupLoad(context, metaData);
            case 12:
                return handleCombinationGroupLoad(context, metaData);
            default:
                return null;
        }
    }

    /**
     * Looks up the stack members by the group id converted to a string. An empty result gives
     * null. A single member loads as a plain ability form from that member's own data, while two
     * or more load as a group that also receives the parent metadata.
     */
    private ItemLoadPolicy handleStackGroupLoad(Context context, CastMetaData metaData) {
        List<CastMetaData> metaDataList = CastDataManager.getInstance().getFormStackItems(
                String.valueOf(metaData.getId()));
        if (CollectionUtil.isListEmpty(metaDataList)) {
            return null;
        }
        return metaDataList.size() == 1 ? new AbilityFormLoadPolicy(context, metaDataList.get(0))
                : new CastAbilityFormGroupLoadPolicy(context, metaDataList, metaData);
    }

    /**
     * Unlike stacks, combination groups use the group policy even with a single member; an empty
     * lookup yields null.
     */
    private ItemLoadPolicy handleCombinationGroupLoad(Context context, CastMetaData metaData) {
        List<CastMetaData> metaDataList = CastDataManager.getInstance().getFormCombinationItems(
                String.valueOf(metaData.getId()));
        if (CollectionUtil.isListEmpty(metaDataList)) {
            return null;
        }
        return new CastAbilityFormGroupLoadPolicy(context, metaDataList, metaData);
    }

    /**
     * Base resources are released first, then the view caches, layout config, badges and cached
     * widget host views. Both bitmaps are recycled and nulled, so later background choices fall
     * back to the shadow panel until a new wallpaper load. switchRotate is only passed on to the
     * base.
     */
    @Override
    public void releaseResource(boolean switchRotate) {
        super.releaseResource(switchRotate);
        clearCacheViewList();
        CastLayoutConfig.getInstance().releaseResources();
        BadgeUpdaterManager.getInstance().releaseResource();
        AppWidgetHostViewCache.getInstance().clear();
        if (mWorkspaceBlurBitmap != null) {
            mWorkspaceBlurBitmap.recycle();
            mWorkspaceBlurBitmap = null;
        }
        if (mDockAreaBlurBitmap != null) {
            mDockAreaBlurBitmap.recycle();
            mDockAreaBlurBitmap = null;
        }
    }

    private List<Long> getBgScreenOrder() {
        return CastDataManager.getInstance().getBgScreenOrder();
    }

    // -100: 桌面容器
    private List<CastMetaData> getWorkspaceItems(int screen) {
        return CastDataManager.getInstance().getItemsByCondition(screen, -100);
    }

    private List<CastMetaData> getDockItems() {
        return CastDataManager.getInstance().getContainerItems(-101);
    }

    /**
     * The four lists are cleared first so repeated calls do not duplicate entries. They are then
     * filled from the dock's children and from each page's children in page order. Null pages are
     * skipped, and a null page list leaves only the dock views cached.
     */
    @Override
    public void cacheContainerView() {
        clearCacheViewList();
        getDockCellLayout().map(AbsCastCellLayout::getAllChildrenView)
                .ifPresent(this::cacheBubbleTextAndFolderView);
        Iterable<CastPageLayout> pageLayouts = getPageLayoutList();
        if (pageLayouts == null) {
            return;
        }
        pageLayouts.forEach((CastPageLayout view) -> {
            Optional.ofNullable(view).map(AbsCastCellLayout::getAllChildrenView).ifPresent(this::cacheBubbleTextAndFolderView);
        });
    }

    private void clearCacheViewList(){
        mApplicationViewList.clear();
        mLargeFolderVisibleViewList.clear();
        mLargeFolderLastIconViewList.clear();
        mSmallFolderViewList.clear();
    }

    /**
     * App icon layouts go to the app list. Folder views are sorted by their content view: a small
     * folder is kept whole, and a large folder contributes its visible icons plus its last-icon
     * view when present. Other content views are ignored.
     */
    private void cacheBubbleTextAndFolderView(List<View> views) {
        if(CollectionUtil.isListEmpty(views)){
            return;
        }
        views.forEach(view -> {
            if (view instanceof CastBubbleTextViewLayout) {
                mApplicationViewList.add((CastBubbleTextViewLayout) view);
            }
            if (view instanceof CastFolderView) {
                View mContentView = ((CastFolderView) view).getContentView();
                if (mContentView instanceof CastSmallFolderView) {
                    mSmallFolderViewList.add((CastSmallFolderView) mContentView);
                } else if (mContentView instanceof CastLargeFolderView) {
                    CastLargeFolderView largeFolderView = (CastLargeFolderView) mContentView;
                    List<CastBubbleTextViewLayout> allVisibleView = largeFolderView.getAllVisibleView();
                    if (!CollectionUtil.isListEmpty(allVisibleView)) {
                        mLargeFolderVisibleViewList.addAll(allVisibleView);
                    }
                    CastLargeFolderLastIconView cardFolderLastIconView = largeFolderView.getCardFolderLastIconView();
                    if (cardFolderLastIconView != null) {
                        mLargeFolderLastIconViewList.add(cardFolderLastIconView);
                    }
                }
            }
        });
    }

    /**
     * Returns the live field rather than a copy, so its contents change on the next
     * cacheContainerView or releaseResource; the three getters below behave the same way.
     */
    public List<CastBubbleTextViewLayout> getAllApplicationView() {
        return mApplicationViewList;
    }

    public List<CastLargeFolderLastIconView> getAllLastIconViewInLargeFolder() {
        return mLargeFolderLastIconViewList;
    }

    /**
     * 获取所有的小文件夹
     *
     * @return 所有的小文件夹
     */
    public List<CastSmallFolderView> getAllSmallFolderView() {
        return mSmallFolderViewList;
    }

    public List<CastBubbleTextViewLayout> getAllVisibleViewInLargeFolder() {
        return mLargeFolderVisibleViewList;
    }

    /**
     * Returns the shared blurred copy itself. It is null before the wallpaper arrives, and null
     * again after releaseResource recycles it.
     */
    public Bitmap getWorkspaceBlurBitmap() {
        return mWorkspaceBlurBitmap;
    }
}
