/*
 * Lists the installed widgets, after the manager's filter, together with widget shortcuts, sorted
 * as one list and split into pages of four entries held by a pager. Each entry view is tagged with
 * a pending-add info, carrying the widget's spans or the shortcut's activity and user, that the
 * tap and long-press handlers read. Selecting a page queues preview tasks on the model for that
 * page and its neighbours; the finished images come back through onSyncWidgetPageItems and are
 * matched to entries by position. Cell reservation is a single slot: one lock must be freed before
 * the next one succeeds.
 */
package com.huawei.android.launcher.widget;

import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.UserHandle;
import android.util.AttributeSet;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.huawei.android.launcher.CustomizeContainer;
import com.huawei.android.launcher.DragController;
import com.huawei.android.launcher.DragSource;
import com.huawei.android.launcher.DragView;
import com.huawei.android.launcher.DropTarget;
import com.huawei.android.launcher.FastBitmapDrawable;
import com.huawei.android.launcher.PagedViewWidget;
import com.huawei.android.launcher.PendingAddItemInfo;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.ResolveInfoUserCompat;
import com.huawei.android.launcher.compat.ShortcutConfigActivityInfo;
import com.huawei.android.launcher.RtlViewPager;
import com.huawei.android.launcher.layout.model.Spans;
import com.huawei.android.launcher.model.bean.GridCell;
import com.huawei.android.launcher.utils.GraphicUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.viewpagertools.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The widget picker of edit mode: the installed widgets and widget shortcuts, sorted, on pages of
 * four. A page's previews are made in the background when it or a page beside it comes up. A tap
 * puts the widget on the home screen page shown, in cells that stay reserved until it lands there.
 */
public class WidgetCustomizeContainer extends CustomizeContainer implements DragSource, DropTarget,
        View.OnClickListener, View.OnLongClickListener {
    private static final String TAG = "WidgetCustomizeContainer";

    /**
     * Page count is a ceiling division by this value: 9 items give (9 + 3) / 4 = 3 pages, and 0
     * items give none.
     */
    private static final int ITEMS_PER_PAGE = 4;

    /**
     * What the picker lists.
     */
    public enum ContentType {
        WIDGETS
    }

    /**
     * Holds AppWidgetProviderInfo and ResolveInfoUserCompat entries in sorted order; page p shows
     * indices 4p to 4p + 3.
     */
    private final List<Object> mItems = new ArrayList<>();

    /**
     * Runs the preview tasks that loadAssociatedPages queues; it is built with this picker, which
     * receives the finished pages.
     */
    private final WidgetCustomizeModel mModel = new WidgetCustomizeModel(this);

    private ContentType mContentType = ContentType.WIDGETS;

    /**
     * Non-null while a pending add holds cells; this is the only reservation slot.
     */
    private GridCell mLockedCell;

    /**
     * The page being scrolled to, and the centre of the window of pages whose previews are loaded.
     */
    private int mToPage;

    /**
     * Kept from the start of a drag so onDropCompleted can make it visible again.
     */
    private ImageView mDraggedPreview;

    public WidgetCustomizeContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WidgetCustomizeContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected int getViewIndicator() {
        return R.id.widget_page_indicator;
    }

    /**
     * Binds the picker to the widget manager; it takes no drops from the drag controller.
     */
    public void setup(DragController dragController) {
        WidgetCustomizeManager.getInstance().init(this);
    }

    /**
     * Shows the given content, read again, from its first page (widgets are the only content).
     */
    public void setContentType(ContentType contentType) {
        mContentType = contentType;
        // Rebuilding comes before reset so that the new pager is the one moved back to page 0.
        onPackagesUpdated();
        reset();
    }

    /**
     * Reads the installed widgets and shortcuts again and lays them out on pages.
     */
    public void onPackagesUpdated() {
        Context context = getContext();
        WidgetCustomizeManager manager = WidgetCustomizeManager.getInstance();
        // The filtered list must be modifiable, since shortcuts are appended to it; sorting after
        // the append mixes widgets and shortcuts by name.
        List<Object> items = manager.filterWidgets(context, manager.getAllInstalledWidgets(context));
        items.addAll(manager.getAllShortcutsOfWidgets(context));
        manager.sortWidgets(context, items);
        // The stored list is replaced only once the new one is complete and sorted.
        mItems.clear();
        mItems.addAll(items);
        syncPages();
    }

    private void syncPages() {
        // Preview tasks are cancelled first because they were queued for the pages this rebuild
        // replaces.
        mModel.cancelAllTasks();
        removeAllViews();
        mPagerList = new ArrayList<>();
        int pageCount = (mItems.size() + ITEMS_PER_PAGE - 1) / ITEMS_PER_PAGE;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        PackageManager pm = getContext().getPackageManager();
        for (int page = 0; page < pageCount; page++) {
            LinearLayout pageView = new LinearLayout(getContext());
            // In landscape the picker is a column at the right: its entries stand one under another.
            pageView.setOrientation(mLauncher.isLand() ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
            // Widget entries get the launcher's span and minimum resize span on their pending
            // info, so the add or drop knows the size to reserve.
            for (Object item : getPageItems(page)) {
                PagedViewWidget widget = (PagedViewWidget) inflater.inflate(R.layout.paged_view_widget, pageView, false);
                if (item instanceof AppWidgetProviderInfo) {
                    AppWidgetProviderInfo info = (AppWidgetProviderInfo) item;
                    Spans spans = mLauncher.getSpanForWidget(info);
                    Spans minSpans = mLauncher.getMinResizeSpanForWidget(info);
                    widget.applyFromAppWidgetProviderInfo(pm, info, -1, spans);
                    PendingAddWidgetInfo pending = new PendingAddWidgetInfo(info, null, null);
                    pending.setSpanX(spans.getSpanX()).setSpanY(spans.getSpanY());
                    pending.setMinSpanX(minSpans.getSpanX()).setMinSpanY(minSpans.getSpanY());
                    widget.setTag(pending);
                } else if (item instanceof ResolveInfoUserCompat) {
                    widget.applyFromResolveInfo(pm, ((ResolveInfoUserCompat) item).mResolveInfo, null);
                    ResolveInfoUserCompat shortcut = (ResolveInfoUserCompat) item;
                    // Shortcut entries carry a config-activity info built from the resolved
                    // activity and its user.
                    widget.setTag(new PendingAddShortcutInfo(new ShortcutConfigActivityInfo.ShortcutConfigActivityInfoLollipop(
                            shortcut.mResolveInfo.activityInfo, shortcut.getUserHandle())));
                }
                // Both kinds of entry share the same handlers, which tell them apart only by their
                // tag.
                widget.setOnClickListener(this);
                widget.setOnLongClickListener(this);
                // Zero size on the stacking axis with weight 1 splits a page evenly; a last page
                // with fewer entries stretches them to fill it.
                pageView.addView(widget, mLauncher.isLand()
                        ? new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f)
                        : new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
            }
            mPagerList.add(pageView);
        }
        RtlViewPager pager = new RtlViewPager(getContext());
        pager.setAdapter(new ViewPagerAdapter(mPagerList));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // On selection the target is recorded, the model reorders its tasks around it, and
                // previews are queued for it and its neighbours.
                mToPage = position;
                mModel.updateRelativeTasksPriority(position);
                loadAssociatedPages(position, false);
                flashScrollingIndicator(true);
            }
        });
        mPager = pager;
        addView(pager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // A hidden picker queues no previews here; they are queued when a page is selected or
        // loadAssociatedPages is called.
        if (isShown()) {
            loadAssociatedPages(getCurrentPage(), false);
        }
    }

    private List<Object> getPageItems(int page) {
        int start = page * ITEMS_PER_PAGE;
        // Both bounds clamp to the list size, so a page past the end yields an empty list: with 6
        // items, page 1 gives indices 4 to 6, and page 2 gives nothing.
        return new ArrayList<>(mItems.subList(Math.min(start, mItems.size()),
                Math.min(start + ITEMS_PER_PAGE, mItems.size())));
    }

    public int getCurrentPage() {
        // Returns 0 until syncPages has set a ViewPager.
        return mPager instanceof ViewPager ? ((ViewPager) mPager).getCurrentItem() : 0;
    }

    public int getToPage() {
        return mToPage;
    }

    public int getAssociatedLowerPageBound() {
        // With mToPage 0 the window starts at 0; with mToPage 2 it starts at 1.
        return Math.max(0, mToPage - 1);
    }

    public int getAssociatedUpperPageBound() {
        // With 3 pages and mToPage 2 this gives 2; with no pages it gives -1, which empties the
        // loading loop.
        return Math.min(getPageCount() - 1, mToPage + 1);
    }

    private int getPageCount() {
        return mPagerList == null ? 0 : mPagerList.size();
    }

    /**
     * Whether the page lies the way the picker is scrolling from the current page.
     */
    public boolean isPageInSameDirection(int currentPage, int page) {
        // Compares only directions: from page 2 heading to 3, page 4 matches and page 1 does not;
        // page 2 itself matches only when mToPage is 2 as well.
        return Integer.signum(page - currentPage) == Integer.signum(mToPage - currentPage);
    }

    /**
     * Makes the previews of the page and of the pages beside it (only of the page itself when
     * asked for the page alone).
     */
    public void loadAssociatedPages(int page, boolean isOnlyThisPage) {
        // Clamps the request into the existing pages and makes the result the new target: asking
        // for page 7 of 3 loads page 2.
        mToPage = Math.max(0, Math.min(page, getPageCount() - 1));
        int lower = isOnlyThisPage ? mToPage : getAssociatedLowerPageBound();
        int upper = isOnlyThisPage ? mToPage : getAssociatedUpperPageBound();
        // The same maximum preview size is passed to every page's task.
        Size size = new Size(getResources().getDimensionPixelSize(R.dimen.widget_preview_max_width),
                getResources().getDimensionPixelSize(R.dimen.widget_preview_max_height));
        for (int p = lower; p <= upper; p++) {
            mModel.prepareLoadWidgetPreviewsTask(p, getPageItems(p), size);
        }
    }

    /**
     * Shows the previews made for a page.
     */
    public void onSyncWidgetPageItems(WidgetCustomizeModel.AsyncTaskPageData data) {
        int page = data.getPage();
        // Results for pages that no longer exist, for example after a rebuild with fewer pages,
        // are dropped.
        if (page < 0 || page >= getPageCount()) {
            return;
        }
        ViewGroup pageView = (ViewGroup) mPagerList.get(page);
        List<Bitmap> images = data.getGeneratedImages();
        // Images match entries by position, up to the shorter count; a null image leaves its entry
        // as it was.
        for (int i = 0; i < Math.min(images.size(), pageView.getChildCount()); i++) {
            View child = pageView.getChildAt(i);
            if (child instanceof PagedViewWidget && images.get(i) != null) {
                ((PagedViewWidget) child).applyPreview(new FastBitmapDrawable(images.get(i)));
            }
        }
        // Empties the list held by data, so its images are no longer reachable through it.
        images.clear();
    }

    /**
     * The widget's preview image (its icon when it has none), fitted into the largest size.
     */
    public Bitmap getWidgetPreview(AppWidgetProviderInfo info, Spans spans, int maxWidth, int maxHeight) {
        int density = getResources().getDisplayMetrics().densityDpi;
        Drawable preview = info.loadPreviewImage(getContext(), density);
        if (preview == null) {
            preview = info.loadIcon(getContext(), density);
        }
        // Previews are only shrunk to fit the maximum size, never enlarged.
        return fit(GraphicUtil.drawableToBitmap(preview), maxWidth, maxHeight);
    }

    /**
     * The icon of a widget shortcut, with the badge of its user.
     */
    public Bitmap getShortcutPreview(ResolveInfo info, UserHandle user) {
        PackageManager pm = getContext().getPackageManager();
        Drawable icon = info.loadIcon(pm);
        // The user badge is added only when a user is given.
        return GraphicUtil.drawableToBitmap(user == null ? icon : pm.getUserBadgedIcon(icon, user));
    }

    private static Bitmap fit(Bitmap bitmap, int maxWidth, int maxHeight) {
        // Returns the bitmap unchanged when it is null, either bound is not positive, or it
        // already fits.
        if (bitmap == null || maxWidth <= 0 || maxHeight <= 0
                || (bitmap.getWidth() <= maxWidth && bitmap.getHeight() <= maxHeight)) {
            return bitmap;
        }
        // The smaller ratio keeps the aspect: 400x200 into 200x200 gives a scale of 0.5 and
        // 200x100; the max with 1 keeps thin images at least one pixel wide.
        float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
                Math.max(1, (int) (bitmap.getHeight() * scale)), true);
    }

    /**
     * Back to the first page.
     */
    public void reset() {
        if (mPager instanceof ViewPager) {
            ((ViewPager) mPager).setCurrentItem(0, false);
        }
        mToPage = 0;
    }

    /**
     * Drops the pages and the previews being made.
     */
    public void clearAllWidgetPages() {
        // The page views stay in mPagerList but lose their entries, so later preview results find
        // no children to fill.
        mModel.cancelAllTasks();
        if (mPagerList != null) {
            for (View page : mPagerList) {
                ((ViewGroup) page).removeAllViews();
            }
        }
    }

    public void endAllAnimation() {
        if (mPagerList == null) {
            return;
        }
        for (View page : mPagerList) {
            ViewGroup group = (ViewGroup) page;
            for (int i = 0; i < group.getChildCount(); i++) {
                group.getChildAt(i).clearAnimation();
            }
        }
    }

    /**
     * Reserves the cells a widget is being added to; false while other cells are reserved.
     */
    public synchronized boolean lockCellsForPendingAddWidget(GridCell cell) {
        // Refuses a null cell, and any cell while another is reserved.
        if (cell == null || mLockedCell != null) {
            return false;
        }
        mLockedCell = cell;
        return true;
    }

    /**
     * Frees the reserved cells; the screen they are on, or -1 when none were reserved.
     */
    public synchronized long unLockCellsForPendingAddWidget() {
        // Always clears the slot, returning the screen of the freed cells to the caller.
        long screenId = mLockedCell == null ? -1L : mLockedCell.getScreenId();
        mLockedCell = null;
        return screenId;
    }

    @Override
    public void onClick(View view) {
        WidgetCustomizeManager.getInstance().addWidgetToDesktop(mLauncher, view);
    }

    /**
     * A long press on an entry drags its preview; a drop on a page adds the item there.
     */
    @Override
    public boolean onLongClick(View view) {
        ImageView preview = view.findViewById(R.id.widget_preview);
        // Refuses entries without a pending-add tag, entries whose preview image is not loaded
        // yet, and presses during a running drag.
        if (!(view.getTag() instanceof PendingAddItemInfo) || preview == null || preview.getDrawable() == null
                || mLauncher.getDragController().isDragging()) {
            return false;
        }
        PendingAddItemInfo info = (PendingAddItemInfo) view.getTag();
        Bitmap bitmap = GraphicUtil.drawableToBitmap(preview.getDrawable());
        int[] at = new int[2];
        // The preview's position in the drag layer is where the drag view starts.
        mLauncher.getDragLayer().getLocationInDragLayer(preview, at);
        // The workspace learns about the item before the drag starts.
        mLauncher.getWorkspace().onDragStartedWithItem(info, bitmap, null);
        DragView.DragParam param = new DragView.DragParam().setBitmap(bitmap).setDragSource(this).setDragInfo(info)
                .setDragLayerX(at[0]).setDragLayerY(at[1]);
        mDraggedPreview = preview;
        // The long press counts as handled only when the controller returns a drag.
        return mLauncher.getDragController().startDragWidget(preview, bitmap, param, 1) != null;
    }

    @Override
    public void onDropCompleted(View target, DropTarget.DragObject d, boolean success, boolean isFlingToDelete) {
        Logger.info(TAG, "drop completed, success=" + success);
        // The preview is restored whether or not the drop succeeded.
        if (mDraggedPreview != null) {
            mDraggedPreview.setVisibility(View.VISIBLE);
            mDraggedPreview = null;
        }
    }

    @Override
    public void onDragEnter(DropTarget.DragObject dragObject) {
        Logger.dbg(TAG, "drag enters the widget picker");
    }

    /**
     * Nothing is dropped into the picker.
     */
    @Override
    public boolean isDropEnabled() {
        return false;
    }

    @Override
    public void getLocationInDragLayer(int[] loc) {
        mLauncher.getDragLayer().getLocationInDragLayer(this, loc);
    }

}
