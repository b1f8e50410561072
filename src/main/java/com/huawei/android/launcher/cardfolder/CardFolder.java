/*
 * Renders a folder as an expanded card on the home screen: a grid of the folder's first shortcuts
 * as icons, with a CardFolderIcon in one cell that previews the items the card cannot hold. Grid
 * size comes from a CardFolderCalculator built from the folder's span in fromXml and refreshed by
 * relayoutSize or reCalculate. Every change (add, remove, update, resize) goes through
 * bindFolderWorkspace, which clears the pages, sorts a copy of the shortcuts, inflates one page,
 * places each shortcut at a computed cell, adds the card icon, drops empty pages and snaps to a
 * page. Touches in a ring around the card are intercepted using rectangles from refreshExpandArea.
 * Several methods build bitmaps and preview positions that the open, close and drag animations
 * use.
 */
package com.huawei.android.launcher.cardfolder;

import android.animation.AnimatorSet;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.TextView;

import com.huawei.android.launcher.BaseActivity;
import com.huawei.android.launcher.BlurFolderBackground;
import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.CellLayout;
import com.huawei.android.launcher.DragLayer;
import com.huawei.android.launcher.FastBitmapDrawable;
import com.huawei.android.launcher.FolderIcon;
import com.huawei.android.launcher.FolderInfo;
import com.huawei.android.launcher.FolderWorkspace;
import com.huawei.android.launcher.HolographicOutlineHelper;
import com.huawei.android.launcher.IconCache;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.Workspace;
import com.huawei.android.launcher.animutils.LauncherAnimUtils;
import com.huawei.android.launcher.animutils.SpringAnimationHelper;
import com.huawei.android.launcher.badge.BadgeIconInfo;
import com.huawei.android.launcher.cardfolder.anim.CardFolderAnimUtils;
import com.huawei.android.launcher.cardfolder.anim.CardFolderAnimation;
import com.huawei.android.launcher.cardfolder.anim.CardFolderIconAnimation;
import com.huawei.android.launcher.cardfolder.anim.CardFolderRingAnimator;
import com.huawei.android.launcher.cardfolder.anim.SoftLightCardFolderAnimation;
import com.huawei.android.launcher.combinationshortcut.CombinationShortcutInfo;
import com.huawei.android.launcher.common.utils.TaskWrapper;
import com.huawei.android.launcher.continuityfolder.CloudFolderUtil;
import com.huawei.android.launcher.continuityfolder.ContinuityCutInfo;
import com.huawei.android.launcher.continuityfolder.exposure.CloudFolderExposureEventDispatcher;
import com.huawei.android.launcher.download.DownloadCutInfo;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.dynamicicon.DynamicIcon;
import com.huawei.android.launcher.dynamicicon.DynamicIconManager;
import com.huawei.android.launcher.exitapp.ExitAppAnimationManager;
import com.huawei.android.launcher.folder.FolderAnimationHelper;
import com.huawei.android.launcher.folder.FolderPreviewItemParams;
import com.huawei.android.launcher.layout.IconUtil;
import com.huawei.android.launcher.layout.model.CellLayoutInfo;
import com.huawei.android.launcher.popup.PopupContainerWithArrow;
import com.huawei.android.launcher.productivity.LauncherGenericMotionListener;
import com.huawei.android.launcher.quickstep.util.RecentsAnimUtils;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.FolderUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.system.RtlUtil;
import com.huawei.android.launcher.wallpaper.WallpaperUtil;
import com.huawei.android.launcher.work.WorkUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 卡片文件夹
 */
public class CardFolder extends FolderIcon {
    private static final String TAG = "CardFolder";
    /**
     * Halves the horizontal slack between the span's total cell width and the card width, so the
     * card is centred in its cells.
     */
    private static final int HALF_DIVIDER = 2;
    // mask alpha step for each preview item beyond the card item count
    private static final float CARD_FOLDER_PREVIEW_ALPHA_STEP = 25.5f;
    // card folder helper
    private CardFolderCalculator mCardFolderCalculator;
    // 是否在其他页找到空位
    private boolean mIsHasFoundEmptyCell = false;
    // 卡片文件夹workspace
    private CardFolderWorkspace mCardFolderWorkspace;
    // 卡片文件夹图标的集合
    private List<CardFolderIcon> mCardFolderIconList = new CopyOnWriteArrayList<>();
    // cardFolder 当前编辑的PAGE
    private CardFolderCellLayout mCurrentEditContent;
    // icon inflater
    private final LayoutInflater mInflater;
    // Edit Label是否需要隐藏
    private boolean mIsSelectedLabelNeedHide = false;
    // cardFolder 列数
    private int mCardFolderMaxCountX = 3;
    // cardFolder 行数
    private int mCardFolderMaxCountY = 3;
    // 开始显示时间
    private long mStartDisplayTime;
    // 是否需要在resume时刷新卡片文件夹
    private boolean mIsRefreshCardFolderWhenResume;
    /**
     * Cells per card page, copied from the calculator. It caps how many shortcuts
     * addShortcutToScreen places and is the divisor in calculateItemRealLocateInFolder and
     * doCreateCardFolderIcon. It stays 0 when fromXml gets no FolderInfo, and initCardFolderPage
     * then adds no page.
     */
    private int mCardFolderItemCount;
    /**
     * Cache of the placed icon views, page by page in row-major order, without CardFolderIcon
     * views. getItemsInReadingOrder rebuilds it only while mIsItemsInvalidated is set and
     * otherwise returns this same list object.
     */
    private List<View> mItemsInReadingOrders = new CopyOnWriteArrayList<>();
    /**
     * Set at the end of every completed bindFolderWorkspace and cleared once
     * getItemsInReadingOrder has rebuilt the cache.
     */
    private boolean mIsItemsInvalidated = false;
    /**
     * Spring press animation started by startClickDownAnim; cancelClickDownAnim cancels it and
     * drops the reference.
     */
    private AnimatorSet mClickAnimSet;
    /**
     * Shared icon cache from the application object, used to resolve shortcut bitmaps and work
     * badges.
     */
    private final IconCache mIconCache;

    // is display card folder already
    private boolean mIsShowing;
    // RTL判断标识位
    private boolean mIsSupportedRtl;
    // 卡片区域向外扩展后的点击热区
    private RectF mExpandRect;
    // 卡片展开区域
    private RectF mCardWorkspaceRect;
    // 是否是点击展开区域的点击事件
    private boolean mIsClickExpandArea;

    /**
     * 调用CardFolder的构造函数
     *
     * @param context {@link Context}
     * @param attrs {@link AttributeSet}
     */
    public CardFolder(Context context, AttributeSet attrs) {
        // Both rects start empty, so onInterceptTouchEvent sees no expand ring until
        // refreshExpandArea has a calculator. RTL is read once here and drives page order and
        // column mirroring; createOwnAnimator, animateClosed and getCurrentPageShortcutList query
        // RtlUtil again on each call.
        super(context, attrs);
        mExpandRect = new RectF();
        mCardWorkspaceRect = new RectF();
        mIconCache = ((LauncherApplication) context.getApplicationContext()).getIconCache();
        mInflater = LayoutInflater.from(context);
        mIsSupportedRtl = RtlUtil.isRtl(getResources());
    }

    /**
     * 加载卡片文件夹布局
     *
     * @param resId 卡片文件夹布局ID
     * @param launcher {@link Launcher}
     * @param group {@link ViewGroup}
     * @param folderInfo 桌面上的数据
     * @return 返回一个卡片文件夹
     */
    public static CardFolder fromXml(int resId, Launcher launcher, ViewGroup group, FolderInfo folderInfo) {
        // Inflation runs onFinishInflate before this returns, so mCardFolderWorkspace and
        // mCurrentEditContent are already found when the lines below use them.
        CardFolder icon = (CardFolder) LayoutInflater.from(launcher).inflate(resId, group, false /* attachToRoot */);
        // 加载布局，将布局转化为该类对象，通过layoutInflater转换
        if (folderInfo != null) {
            // Grid columns, rows and cell count all come from the folder's span. Without a
            // FolderInfo the calculator stays null, the 3x3 defaults stay, the item count stays 0,
            // and the relayout and rect steps below do nothing.
            icon.mCardFolderCalculator = new CardFolderCalculator(folderInfo.getSpanX(), folderInfo.getSpanY());
            icon.mCardFolderMaxCountX = icon.mCardFolderCalculator.getCardFolderMaxCountX();
            icon.mCardFolderMaxCountY = icon.mCardFolderCalculator.getCardFolderMaxCountY();
            icon.mCardFolderItemCount = icon.mCardFolderCalculator.getCardFolderItemCount();
        }

        // Turning off splitting makes each multi-touch gesture go to only one child of the card
        // page, so two icons cannot be pressed at once.
        icon.mCurrentEditContent.getShortcutsAndWidgets().setMotionEventSplittingEnabled(false);

        // 重新计算布局尺寸和点击热区
        icon.mCardFolderWorkspace.relayoutSize();
        icon.refreshExpandArea();

        // addListeners and bindFolderWorkspace read mInfo, so they run after initFolder has
        // received folderInfo. The bind passes reset true and position -1, so the first binding
        // starts on the first page, or the last page in RTL.
        icon.initFolder(launcher, folderInfo);
        icon.addListeners(false);
        icon.initBadges();
        icon.initLayoutVars(launcher);
        icon.bindFolderWorkspace(folderInfo, true, -1, false);
        icon.setOnGenericMotionListener(LauncherGenericMotionListener.getInstance());

        // The card draws its own background through the workspace, so the round preview background
        // of a plain folder icon is hidden.
        icon.getPreviewBackground().setVisibility(View.GONE);
        return icon;
    }

    /**
     * 重绘点击热区大小
     */
    private void refreshExpandArea() {
        // Without a calculator the rects keep their earlier values, which are empty after
        // construction.
        if (mCardFolderCalculator == null) {
            return;
        }

        // startX centres the card in its span: with a cell width of 270, spanX 4 and a card width
        // of 1000, startX = (1080 - 1000) / 2 = 40 and endX = 1040. The expand rect grows each
        // side by the dimension offset. With offset 16 it runs from 24 to 1056, and
        // onInterceptTouchEvent treats the band between the two rects as the expand area.
        float expand = getResources().getDimensionPixelOffset(R.dimen.card_folder_click_content_offset);
        float cardWorkspaceWidth = mCardFolderCalculator.getCardFolderWidth();
        float startX = (CellNumCalculator.getInstance(getContext()).getCellWidth() * mCardFolderCalculator
                .getCardFolderSpanX() - cardWorkspaceWidth) / HALF_DIVIDER;
        float startY = getPaddingTop();
        float endX = startX + cardWorkspaceWidth;
        float endY = startY + mCardFolderCalculator.getCardFolderHeight();

        mCardWorkspaceRect = new RectF(startX, startY, endX, endY);
        mExpandRect = new RectF(startX - expand, startY - expand, endX + expand, endY + expand);
    }

    /**
     * remove all page cellLayout in display cellLayout
     */
    private void removeAllCellLayout() {
        // Drops every page of the card. mCurrentEditContent still points at a removed page until
        // bindFolderWorkspace picks the new one. The lookup after this fills the field when it was
        // null.
        if (mCardFolderWorkspace != null) {
            mCardFolderWorkspace.removeAllViews();
        }

        mCardFolderWorkspace = (CardFolderWorkspace) findViewById(R.id.CardFolderWorkspace);
    }

    /**
     * collect the children of the current edit page
     *
     * @return List<View>
     */
    private List<View> getCurrentContentListView() {
        // Snapshot of the non-null inner children of the current edit page only. It is empty when
        // there is no edit page. The capacity of 8 only sizes the list at the start.
        List<View> returnViews = new ArrayList<>(8);

        if (mCurrentEditContent == null) {
            return returnViews;
        }

        int currentLayoutCount = mCurrentEditContent.getInnerChildCount();
        for (int i = 0; i < currentLayoutCount; i++) {
            View view = mCurrentEditContent.getInnerChildAt(i);

            if (view == null) {
                continue;
            }

            returnViews.add(view);
        }

        return returnViews;
    }

    /**
     * Rebuilds the whole card from the folder's shortcuts. Pages are removed, a sorted copy is
     * laid out on one fresh page, the card icon is created, empty pages are dropped and the target
     * page is snapped to. With no launcher, no folder or no workspace it changes nothing. The
     * isUpdatePage flag is not read here.
     */
    @Override
    public void bindFolderWorkspace(FolderInfo folder, boolean reset, int drawAniamtorPos, boolean isUpdatePage) {
        if (Launcher.getLauncher() == null) {
            return;
        }

        if (folder == null || mCardFolderWorkspace == null) {
            Logger.warn(TAG, "bindFolderWorkspace param is null");
            return;
        }

        // A refresh that is not a reset and gives no page (-1) keeps the page shown now, so a
        // rebind after add or remove does not jump back to the first page.
        if (drawAniamtorPos == -1 && !reset) {
            drawAniamtorPos = mCardFolderWorkspace.getCurrentPage();
        }

        removeAllCellLayout();

        List<ShortcutInfo> folderShortcutList = folder.getFolderShortcutList();
        Logger.ii(TAG, String.format(Locale.ENGLISH,
                "bindFolderWorkspace->%s, info size:%d, mCardFolderItemCount:%d", folder,
                folderShortcutList.size(), mCardFolderItemCount));
        // Sorting runs on a copy, so the order of the folder's own list object is left alone.
        List<ShortcutInfo> sortFolderShortcuts = new CopyOnWriteArrayList<>(folderShortcutList);

        // This return comes after the pages were removed, so an empty continuity folder is left
        // with no pages at all.
        if (sortFolderShortcuts.size() == 0 && CloudFolderUtil.isContinuityFolder(folder)) {
            Logger.warn(TAG, "sortFolderShortcuts.size is 0 and isContinuityFolder, just return");
            return;
        }
        FolderUtils.sortFolderShortcuts(sortFolderShortcuts);

        // 初始化布局并初始化第一页添加Shortcut
        initCardFolderPage(sortFolderShortcuts);

        // The page at the current index becomes the edit target. When that index holds no
        // CardFolderCellLayout, the previous edit content is kept.
        View view = mCardFolderWorkspace.getChildAt(mCardFolderWorkspace.getCurrentPage());
        if (view instanceof CardFolderCellLayout) {
            mCurrentEditContent = (CardFolderCellLayout) view;
        }

        // Shortcuts and the card icon are placed before blank pages are removed, so only pages
        // that got no child at all are dropped.
        addShortcutToScreen(folder, sortFolderShortcuts);

        removeBlankScreen();

        // Zero specs are UNSPECIFIED measure specs with size 0. They give the pages measured sizes
        // before the current page is set and snapped.
        mCardFolderWorkspace.measure(0, 0);

        // Three cases: a valid index is used as given, and an index past the end clamps to the
        // last page. A negative index, from the reset path, picks the first page, or the last page
        // in RTL. Example: with one page and a requested index of 3, page 0 is chosen.
        if (drawAniamtorPos >= 0 && drawAniamtorPos < mCardFolderWorkspace.getChildCount()) {
            mCardFolderWorkspace.setCurrentPage(drawAniamtorPos);
            mCardFolderWorkspace.snapToPage(drawAniamtorPos, 0);
        } else if (drawAniamtorPos >= mCardFolderWorkspace.getChildCount()) {
            mCardFolderWorkspace.setCurrentPage(mCardFolderWorkspace.getChildCount() - 1);
            mCardFolderWorkspace.snapToPage(mCardFolderWorkspace.getChildCount() - 1, 0);
        } else {
            mCardFolderWorkspace.setCurrentPage(mIsSupportedRtl ? mCardFolderWorkspace.getChildCount() - 1 : 0);
            mCardFolderWorkspace.snapToPage(mIsSupportedRtl ? mCardFolderWorkspace.getChildCount() - 1 : 0, 0);
        }

        // 标识位，卡片文件夹发生变更的时候，刷新缓存并重绘
        mIsItemsInvalidated = true;
    }

    /**
     * Places at most mCardFolderItemCount shortcuts, in sorted order. Each shortcut's screen and
     * cell are set to its card position only while its view is created and added, then restored,
     * so the folder's own coordinates for the item stay as they were.
     */
    private void addShortcutToScreen(FolderInfo folderInfo, List<ShortcutInfo> sortFolderShortcuts) {
        if (folderInfo == null || sortFolderShortcuts == null) {
            Logger.warn(TAG, "addShortcutToScreen folderInfo or sortFolderShortcuts is null !");
            return;
        }

        mCardFolderIconList.clear();

        for (int i = 0; i < sortFolderShortcuts.size() && i < mCardFolderItemCount; i++) {
            ShortcutInfo shortcut = sortFolderShortcuts.get(i);

            long beforeScreenID = shortcut.getScreenId();
            int beforCellX = shortcut.getCellX();
            int beforCellY = shortcut.getCellY();
            calculateItemRealLocateInFolder(shortcut, i);

            createAndAddShortcut(shortcut);

            shortcut.setScreenId(beforeScreenID);
            shortcut.setCellX(beforCellX);
            shortcut.setCellY(beforCellY);

            if (shortcut instanceof ContinuityCutInfo) {
                ((ContinuityCutInfo) shortcut).setCatAppId(folderInfo.getAppId());
            }

            // Because i never reaches mCardFolderItemCount in this loop, this holds only for i ==
            // 0. Each bind therefore adds at most one CardFolderIcon, right after the first
            // shortcut.
            if (i == 0 || i % mCardFolderItemCount == 0) {
                doCreateCardFolderIcon(i, folderInfo);
            }
        }
    }

    /**
     * Creates the card icon and appends it to mCardFolderIconList. The shortcut at index i is read
     * from the folder's own list, not the sorted copy. The page is (i + 1) / count: with i = 0 and
     * count 9 it is page 0, but with count 1 it would be page 1.
     */
    public void doCreateCardFolderIcon(int i, FolderInfo info) {
        if (info == null) {
            return;
        }

        List<ShortcutInfo> sortFolderShortcuts = info.getFolderShortcutList();
        if (sortFolderShortcuts == null || i >= sortFolderShortcuts.size() || mCardFolderItemCount == 0) {
            return;
        }

        ShortcutInfo item = sortFolderShortcuts.get(i);

        int folderPage = (i + 1) / mCardFolderItemCount;

        // The current edit page is passed as parent only so the inflater builds matching layout
        // params. The view is not attached here.
        View view = LayoutInflater.from(Launcher.getLauncher()).
                inflate(R.layout.card_folder_icon, mCurrentEditContent, false);
        if (!(view instanceof CardFolderIcon)) {
            return;
        }

        CardFolderIcon cardIcon = (CardFolderIcon) view;
        mCardFolderIconList.add(cardIcon);
        // While the card home animation runs, the new icon is hidden so that animation can reveal
        // it.
        if (CardFolderIconAnimation.getInstance().isCardFolderHomeAnim()) {
            cardIcon.setVisibility(View.INVISIBLE);
        }

        createCardFolderIcon(folderPage, cardIcon, info, item);
        // The overflow icon is exposed to accessibility only when the folder holds more shortcuts
        // than the card's cell count. Example: 12 shortcuts and 9 cells make it important; 9 or
        // fewer make it ignored.
        if (sortFolderShortcuts.size() <= mCardFolderCalculator.getCardFolderItemCount()) {
            cardIcon.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        } else {
            cardIcon.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
        }
    }

    /**
     * Places the card icon in the bottom-right cell of its page. The anchor item's screen and cell
     * are set to that page and corner only while the page is chosen and the view added, then
     * restored. findvacancyCellForSpan never rewrites the cell for a CardFolderIcon, so even when
     * the corner is taken the layout params still name the corner. The icon uses the anchor item's
     * span.
     */
    private void createCardFolderIcon(int folderPage, CardFolderIcon cardIcon, FolderInfo info, ShortcutInfo item) {
        if (cardIcon == null || item == null) {
            return;
        }

        cardIcon.initData(folderPage, Launcher.getLauncher(), info, mFolder, this);

        // 指定图标放在最后一格，重新设置Cell
        int calculatorMaxCountX = mCardFolderCalculator.getCardFolderMaxCountX();
        int calculatorMaxCountY = mCardFolderCalculator.getCardFolderMaxCountY();
        long beforeScreenID = item.getScreenId();
        int beforCellX = item.getCellX();
        int beforCellY = item.getCellY();
        item.setScreenId(folderPage);
        item.setCellX(calculatorMaxCountX - 1);
        item.setCellY(calculatorMaxCountY - 1);

        CardFolderCellLayout cardFolderCell = setCardFolderLocation(item);

        // step3,查找并设置空的实体图标
        isFindEmptyCellAndUpdateScreen(item, cardIcon, cardFolderCell);

        item.setScreenId(beforeScreenID);
        item.setCellX(beforCellX);
        item.setCellY(beforCellY);

        cardIcon.invalidate();
    }

    /**
     * 创建并添加Shortcut
     *
     * @param item ShortcutInfo
     */
    private void createAndAddShortcut(ShortcutInfo item) {
        // Tries a dynamic icon first, owned by this folder's id, and otherwise inflates a plain
        // folder-app view. Anything other than a BubbleTextView is dropped without being added.
        Launcher launcher = Launcher.getLauncher();
        if (item == null || launcher == null) {
            Logger.warn(TAG, "createAndAddShortcut. Item is null.");
            return;
        }

        Logger.ii(TAG, String.format(Locale.ENGLISH, "createAndAddShortcut->%s", item.toString()));
        TextView icon;
        boolean isDynamic = false;
        long ownerId = mInfo.getId();
        icon = launcher.tryCreateDynamiIcon(item, true, ownerId);
        if (icon == null) {
            icon = createChildrenView();
        } else {
            isDynamic = true;
        }

        if (!(icon instanceof BubbleTextView)) {
            Logger.warn(TAG, "createAndAddShortcut. view is not BubbleTextView !");
            return;
        }

        BubbleTextView bubbleTextView = (BubbleTextView) icon;

        CellNumCalculator calculator = CellNumCalculator.getInstance(launcher);
        // The folder-app size from CellNumCalculator is applied first. requestIconSizeChange
        // further down then sets the card's own cell icon size.
        calculator.setFolderAppIconSize(bubbleTextView);

        // item type 6: downloading item
        if (item.getItemType() == 6) {
            // A downloading item that is not dynamic shows its download icon. A dynamic
            // downloading item keeps whatever the dynamic view draws.
            if (!isDynamic && (item instanceof DownloadCutInfo)) {
                DownloadCutInfo downloadCutInfo = (DownloadCutInfo) item;
                FastBitmapDrawable drawable = Utilities.createIconDrawable(downloadCutInfo.getDownloadIcon());
                bubbleTextView.setIcon(drawable);
            }
        } else {
            // Static icons get a bitmap drawable with the disabled state applied. Dynamic icons
            // are asked to redraw their own content instead.
            if (!isDynamic) {
                FastBitmapDrawable drawable = getFastBitmapDrawable(item);
                bubbleTextView.setIcon(drawable);
            } else if (icon instanceof DynamicIcon) {
                DynamicIcon dynamicIcon = (DynamicIcon) icon;
                dynamicIcon.callUpdateIcon();
            }
        }

        if (item instanceof ContinuityCutInfo) {
            ContinuityCutInfo contiCutInfo = (ContinuityCutInfo) item;
            CloudFolderUtil.adapterThemeIcon(launcher, contiCutInfo, bubbleTextView);
        }

        setTextViewInfo(item, bubbleTextView);
        bubbleTextView.setStudentModeIconFilter(false);
        bubbleTextView.requestIconSizeChange(mCardFolderCalculator.getCardFolderCellIconSize());

        // The vertical value pads both top and bottom, and the horizontal value pads left and
        // right. updateChildSize reapplies the same values after a relayout.
        int paddingBottom = mCardFolderCalculator.getTextViewPaddingVer();
        int paddingRL = mCardFolderCalculator.getTextViewPaddingHor();
        bubbleTextView.setPadding(paddingRL, paddingBottom, paddingRL, paddingBottom);

        // step3 确定图标所在页面
        CardFolderCellLayout cardFolderCellLayout = setCardFolderLocation(item);
        View cellItem = bubbleTextView;

        // step4,查找并设置空的实体图标
        if (isFindEmptyCellAndUpdateScreen(item, cellItem, cardFolderCellLayout)) {
            bubbleTextView.initDetector();
        }
    }

    /**
     * @description 获取当前shortCutInfo实体对应的图标，禁用时设置为禁用状态
     * @param item shortCutInfo实体
     * @return 图标
     */
    private FastBitmapDrawable getFastBitmapDrawable(ShortcutInfo item) {
        // Both branches pass through setStateDisabled, so a disabled item looks disabled whether
        // or not it carries a work badge.
        Bitmap icon;

        // item type 1 in a managed profile gets a work badge
        if (item.getItemType() == 1
                && WorkUtilities.isManagedProfile(item.getUser())
                && !Utilities.isAppIcon(item.mIntent)) {
            icon = WorkUtilities.addBadgeForIcon(getContext(), mIconCache, item);
            return setStateDisabled(item, icon);
        } else {
            icon = item.getIcon(mIconCache);
            return setStateDisabled(item, icon);
        }
    }

    /**
     * 查找并添加本页面内是否有空位置，有则放置，没有则切换数据查找下一个
     *
     * @param item ShortcutInfo实体
     * @param view View
     * @param cardFolderCellLayout CardFolderCellLayout
     * @return 是否放置成功
     */
    private boolean isFindEmptyCellAndUpdateScreen(ShortcutInfo item, View view,
                                                   CardFolderCellLayout cardFolderCellLayout) {
        // Adds the view at the item's cell on the given page. When that cell is taken, invalid or
        // outside the grid, it first searches the same page, then later pages through
        // traversalOtherPage. It returns false only when both searches fail. Example: with 3
        // columns, an item at cell (3, 0) fails the bounds check and is moved to the first free
        // cell found.
        if (cardFolderCellLayout == null || item == null) {
            Logger.warn(TAG, "isFindEmptyCellAndUpdateScreen cellLayout or item is null !");
            return false;
        }

        if ((cardFolderCellLayout.getChildAt(item.getCellX(), item.getCellY()) != null)
                || !item.getGridCell().getCellIndex().isCellValid() || item.getCellX() >= cardFolderCellLayout
                .getCountX() || item.getCellY() >= cardFolderCellLayout.getCountY()) {
            if (!findAndSetEmptyCells(item, cardFolderCellLayout, view)) {
                CellLayout cellLayout = traversalOtherPage(item, cardFolderCellLayout);
                if (cellLayout instanceof CardFolderCellLayout) {
                    cardFolderCellLayout = (CardFolderCellLayout) cellLayout;
                }
                if (!mIsHasFoundEmptyCell) {
                    Logger.warn("create shortcut item " + item + " title=" + mInfo.getTitle() + " cellXY"
                            + item.getCellX() + "," + item.getCellY() + " failed");
                    return false;
                }
            }
        }

        // Calculator cell sizes and gaps are pushed onto the chosen page before adding, so the new
        // child is laid out with the card's dimensions.
        updateLayoutInfo(cardFolderCellLayout);

        // The item's cell here may have been rewritten by findvacancyCellForSpan. The item id is
        // cast to int as the view id, and index -1 appends the child.
        CellLayout.LayoutParams lp =
                new CellLayout.LayoutParams(item.getCellX(), item.getCellY(), item.getSpanX(), item.getSpanY());
        return cardFolderCellLayout.addViewToCellLayout(view, -1, (int) item.getId(), lp, true);
    }

    /**
     * Looks for a free cell on pages other than the given one. LTR walks from the next page to the
     * last of getCardPageNum; RTL walks pages index-1 down to 0, nearest first. Example: RTL with
     * index 3 gives start 0 and end 2, and visits 2, 1, 0. With a page count of 1 and LTR index 0
     * no page is visited. The result is stored in mIsHasFoundEmptyCell, and the page returned is
     * the last one examined even when nothing was found.
     */
    private CellLayout traversalOtherPage(ShortcutInfo item, CellLayout cellLayout) {
        boolean isFind = false;
        int index = mCardFolderWorkspace.indexOfChild(cellLayout);

        int start = 0;
        int end = mInfo.getCardPageNum() - 1;
        //get Traversal start and end postion
        if (mIsSupportedRtl) {
            start = 0;
            end = index - 1;
        } else {
            start = index + 1;
        }

        for (int i = start; i <= end; i++) {
            int act = mIsSupportedRtl ? end - (i - start) : i;
            View page = mCardFolderWorkspace.getChildAt(act);
            if (!(page instanceof CellLayout)) {
                continue;
            }
            cellLayout = (CellLayout) page;
            // A null view makes findvacancyCellForSpan write the found cell into the item.
            isFind = findAndSetEmptyCells(item, cellLayout, null);
            if (isFind) {
                break;
            }
        }
        mIsHasFoundEmptyCell = isFind;
        return cellLayout;
    }

    /**
     * 查找并设置空的实体图标
     *
     * @param item 是创建的图标 shortcutInfo
     * @return 返回查找结果
     */
    private boolean findAndSetEmptyCells(ShortcutInfo item, CellLayout cellLayout, View view) {
        // A null layout means the current edit page.
        CellLayout cell = (cellLayout == null) ? mCurrentEditContent : cellLayout;
        return findvacancyCellForSpan(item, cell, view);
    }

    /**
     * 查找并设置空的实体图标
     *
     * @param item 是创建的图标 shortcutInfo
     * @return 返回查找结果
     */
    private boolean findvacancyCellForSpan(ShortcutInfo item, CellLayout cellLayout, View view) {
        // findCellForSpan fills emptyCell with the found cell's column and row. Only
        // non-CardFolderIcon views copy it into the item, so the card icon keeps the corner cell
        // set by createCardFolderIcon.
        int[] emptyCell = new int[2];
        boolean isEmpty = cellLayout.findCellForSpan(emptyCell, item.getSpanX(), item.getSpanY());
        if (!isEmpty) {
            return false;
        }

        if (!(view instanceof CardFolderIcon)) {
            item.setCellX(emptyCell[0]).setCellY(emptyCell[1]);
        }
        return true;
    }

    /**
     * Maps the item's screen id to a page, mirrored in RTL as childCount - 1 - screenId. This
     * applies only when the item belongs to this folder and its screen id is below the page count;
     * otherwise the current edit page is returned. Example: with one page, screen 0 maps to child
     * 0 in both directions.
     */
    private CardFolderCellLayout setCardFolderLocation(ShortcutInfo item) {
        CardFolderCellLayout currentCelllayout = mCurrentEditContent;
        if (item.getContainer() == mInfo.getId() && item.getScreenId() < mInfo.getCardPageNum()) {
            View view = mCardFolderWorkspace.getChildAt(mIsSupportedRtl
                    ? mCardFolderWorkspace.getChildCount() - 1 - (int) item.getScreenId() : (int) item.getScreenId());
            if (view instanceof CardFolderCellLayout) {
                currentCelllayout = (CardFolderCellLayout) view;
            }
        }
        return currentCelllayout;
    }

    /**
     * 设置ShortcutInfo实体
     *
     * @param item ShortcutInfo实体
     * @param bubbleTextView BubbleTextView设置Info
     */
    private void setTextViewInfo(ShortcutInfo item, BubbleTextView bubbleTextView) {
        // The tag and info carry the item so clicks, long-clicks and isSameView can find it.
        // Clicks and long-clicks go to the launcher activity, and haptic feedback on the view is
        // turned off. Download items are given this view so they can reach it later.
        if (item == null || bubbleTextView == null) {
            Logger.warn(TAG, "setTextViewInfo. Null param.");
            return;
        }

        bubbleTextView.setTag(item);
        bubbleTextView.applyBadgeState(item, false);
        bubbleTextView.setInfo(item);

        // 设置图标文字方向
        if (RtlUtil.isMirrorLanguage(bubbleTextView)) {
            bubbleTextView.setTextDirection(View.TEXT_DIRECTION_RTL);
        }

        bubbleTextView.setOnClickListener(Launcher.getLauncher());
        bubbleTextView.setOnLongClickListener(Launcher.getLauncher());
        bubbleTextView.setOnGenericMotionListener(LauncherGenericMotionListener.getInstance());
        bubbleTextView.setHapticFeedbackEnabled(false);

        IconUtil.unifyTextViewProp(bubbleTextView, 2);
        // 设置辅助显示
        bubbleTextView.setDescriptionForBubbleText(item);

        if (item instanceof DownloadCutInfo) {
            DownloadCutInfo downloadCutInfo = (DownloadCutInfo) item;
            downloadCutInfo.setCardFolderIconView(bubbleTextView);
        }

    }

    /**
     * Wraps the bitmap and, for a disabled item, sets the disabled drawable state.
     */
    private FastBitmapDrawable setStateDisabled(ShortcutInfo item, Bitmap icon) {
        FastBitmapDrawable drawable = Utilities.createIconDrawable(icon);
        if (item != null && item.isDisabled()) {
            drawable.setState(FastBitmapDrawable.State.DISABLED);
        }

        return drawable;
    }

    /**
     * While the launcher is paused, the shared Resources configuration is switched to the last
     * recorded orientation for the inflation, then switched back. Both updates must stay paired,
     * or every later resource lookup keeps the swapped orientation. Example: paused in landscape
     * with a last orientation of portrait, the view inflates with portrait resources.
     */
    private TextView createChildrenView() {
        Launcher launcher = Launcher.getLauncher();
        if (launcher != null && launcher.getPauseStatus()) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            launcher.getDisplay().getMetrics(displayMetrics);
            Configuration config = getResources().getConfiguration();
            int currentOrientation = config.orientation;
            config.orientation = launcher.getLastOrientation();
            getResources().updateConfiguration(config, displayMetrics);
            TextView textView = (TextView) mInflater.inflate(R.layout.application_folder, this, false);
            config.orientation = currentOrientation;
            getResources().updateConfiguration(config, displayMetrics);
            return textView;
        }

        return (TextView) mInflater.inflate(R.layout.application_folder, this, false);
    }

    /**
     * Row-major mapping from a sorted position to page, column and row. With 3 columns and 9 cells
     * per page: position 7 gives page 0 at (1, 2), and position 10 gives page 1 at (1, 0).
     * mCardFolderItemCount must be non-zero, which the caller's loop bound guarantees.
     */
    private void calculateItemRealLocateInFolder(ShortcutInfo item, int pos) {
        int page = pos / mCardFolderItemCount;
        int inpage = pos % mCardFolderItemCount;
        int x = inpage % mCardFolderMaxCountX;
        int y = inpage / mCardFolderMaxCountX;
        item.setScreenId(page);
        item.setCellX(x).setCellY(y);
    }

    /**
     * 创建CardFolder拖拽动画截图
     *
     * @param isStart 是否绘制全部预览图标
     * @return {@link Bitmap}
     */
    public Bitmap createCardDragBitmapInCreateCardAnimation(boolean isStart) {
        // Snapshot for the animation that creates a card, sized to the card. The background is
        // either the live blur drawn at the workspace's screen position, or a rounded rect in the
        // calculator's color. The icons are drawn over it. Returns null without a calculator.
        // Detaching the canvas at the end leaves the bitmap owned only by the caller.
        if (mCardFolderCalculator == null) {
            return null;
        }
        int cardFolderWitdth = mCardFolderCalculator.getCardFolderWidth();
        int cardFolderHeight = mCardFolderCalculator.getCardFolderHeight();
        Bitmap bitmap = Bitmap.createBitmap(cardFolderWitdth, cardFolderHeight, Bitmap.Config.ARGB_8888);
        bitmap.setDensity(getContext().getResources().getDisplayMetrics().densityDpi);
        Canvas canvas = new Canvas(bitmap);
        float radius = getResources().getDimension(R.dimen.ability_form_corner_radius);
        Paint paint = new Paint();
        if (WallpaperUtil.isUseRealtimeBlur()) {
            int[] position = new int[2];
            mCardFolderWorkspace.getLocationOnScreen(position);
            BlurFolderBackground blurFolderBackground = mCardFolderWorkspace.getCardFolderBlurBackground();
            if (blurFolderBackground == null) {
                blurFolderBackground  = new BlurFolderBackground();
            }
            blurFolderBackground.draw(canvas,  position, cardFolderWitdth, cardFolderHeight, radius);
        } else {
            paint.setColor(mCardFolderCalculator.getBackgroundColor());
            canvas.drawRoundRect(0, 0, cardFolderWitdth, cardFolderHeight, radius, radius, paint);
        }
        createCardFolderItem(isStart, canvas);
        canvas.setBitmap(null);
        return bitmap;
    }

    /**
     * Draws icons from the first page of the opened folder. isStart draws up to the preview count,
     * otherwise up to the card's cell count. Positions past the cell count are mirrored and
     * masked: with 8 cells and a preview count of 11, i = 8 draws index 10 at mask alpha (10 - 8)
     * * 25.5 = 51, i = 9 draws index 9 at 25, and i = 10 draws index 8 at 0.
     */
    private void createCardFolderItem(boolean isStart, Canvas canvas) {
        List<View> items = mFolder.getFolderWorkspace().getItemsInFolderPage(0, false, false, true);
        int startDrawIndex = 0;
        int iconCount = isStart ? mCardFolderCalculator.getCardFolderPreViewIconCount() : mCardFolderCalculator
                .getCardFolderItemCount();
        startDrawIndex = getDrawPreviewStartIndex();
        int scrollEffectOffset = startDrawIndex;
        for (int i = startDrawIndex; i < iconCount; i++) {
            int index = i;
            int alphaInt = 0;
            if (i >= mCardFolderCalculator.getCardFolderItemCount()) {
                index = mCardFolderCalculator.getCardFolderItemCount()
                        + mCardFolderCalculator.getCardFolderPreViewIconCount() - 1 - i;
                alphaInt = (int) ((index - mCardFolderCalculator.getCardFolderItemCount())
                        * CARD_FOLDER_PREVIEW_ALPHA_STEP);
            }

            Drawable d = null;
            // An index past the folder's items, or a non-TextView, leaves the drawable null; the
            // mask step and setDrawable still receive it.
            if (index < items.size() && (items.get(index) instanceof TextView)) {
                TextView textView = (TextView) items.get(index);
                d = getPreViewDrawable(textView);
            }

            mParams = computeAllPreviewItemDrawingParams(index - scrollEffectOffset, mParams, iconCount);
            // The mask applies only when the folder holds more items than the card shows.
            if (items.size() > mCardFolderCalculator.getCardFolderItemCount()) {
                d = CardFolderAnimUtils.maskDrawableForPreView(this, d, alphaInt, mIntrinsicIconSize,
                        Launcher.getLauncher());
            }
            mParams.setDrawable(d);

            int scale = 0;
            int overlayAlpha = 0;
            drawPreviewItem(canvas, mParams, scale, overlayAlpha, false);
        }
    }

    /**
     * 创建CardFolder拖拽的Bitmap截图
     *
     * @return {@link Bitmap}
     */
    public Bitmap createCardDragBitmap() {
        // Draws the workspace as it currently is, including its background, for the drag image.
        // Returns null without a calculator or workspace.
        if (mCardFolderCalculator == null || mCardFolderWorkspace == null) {
            return null;
        }

        int bitmapWidth = mCardFolderCalculator.getCardFolderWidth();
        int bitmapHeight = mCardFolderCalculator.getCardFolderHeight();

        Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        bitmap.setDensity(getContext().getResources().getDisplayMetrics().densityDpi);
        Canvas canvas = new Canvas(bitmap);
        mCardFolderWorkspace.draw(canvas);
        canvas.setBitmap(null);
        return bitmap;
    }

    /**
     * 创建CardFolder拖拽OutLine阴影
     *
     * @param outlineHelper {@link HolographicOutlineHelper}
     * @return {@link Bitmap}
     */
    public Bitmap createCardDragOutline(HolographicOutlineHelper outlineHelper) {
        // Without a helper the card-sized bitmap is returned blank. Otherwise the current edit
        // page is drawn and the outline blur is applied with the same color for both color
        // arguments.
        if (mCardFolderCalculator == null || mCardFolderWorkspace == null) {
            return null;
        }

        int bitmapWidth = mCardFolderCalculator.getCardFolderWidth();
        int bitmapHeight = mCardFolderCalculator.getCardFolderHeight();
        Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        bitmap.setDensity(getContext().getResources().getDisplayMetrics().densityDpi);

        if (outlineHelper == null) {
            Logger.warn(TAG, "createCardDragOutline, outlineHelper is null");
            return bitmap;
        }

        Canvas canvas = new Canvas(bitmap);
        mCurrentEditContent.draw(canvas);
        int color = getResources().getColor(R.color.bitmap_outline_color);
        outlineHelper.applyMediumExpensiveOutlineWithBlur(bitmap, canvas, color, color);
        canvas.setBitmap(null);
        return bitmap;

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binds the fields to the inflated children. fromXml and bindFolderWorkspace rely on both
        // being found. mCurrentEditContent starts as this page and is replaced on each bind.
        mCardFolderWorkspace = (CardFolderWorkspace) findViewById(R.id.CardFolderWorkspace);
        mCurrentEditContent = (CardFolderCellLayout) findViewById(R.id.card_folder_page_one);
    }

    @Override
    protected void onDetachedFromWindow() {

        // Each card icon drops the mask drawables kept for animation, and the calculator releases
        // its resources for this view before detaching.
        if (mCardFolderIconList != null) {
            for (CardFolderIcon icon : mCardFolderIconList) {
                if (icon != null) {
                    // 释放由于动画原因变更的缓存
                    icon.clearMaskDrawableCache();
                }
            }
        }

        if (mCardFolderCalculator != null) {
            mCardFolderCalculator.releaseSource(this);
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        // A null calculator background is reloaded before attaching, so drawing after a re-attach
        // has a bitmap.
        if (mCardFolderCalculator != null && mCardFolderCalculator.getCardFolderBackground() == null) {
            // 背景图片为空时重新加载
            mCardFolderCalculator.reInitBitmap();
        }
        super.onAttachedToWindow();
    }

    /**
     * 使用当前页第一个图标计算预览绘制参数，并按需绘制选中标签
     *
     * @param canvas {@link Canvas} 绘制时会传进来
     */
    @Override
    protected void dispatchDrawPreviewItem(Canvas canvas) {
        // Preview drawing parameters are computed from the icon of the first item on the folder's
        // current page. The selected label is drawn unless setNeedHideSelectedLabel turned it off.
        if (mFolder == null) {
            Logger.warn(TAG, "dispatchDrawPreviewItem, mFolder is null");
            return;
        }

        List<View> folderItems = mFolder.getItemsOfCurrentPage(false);

        if (!folderItems.isEmpty() && folderItems.get(0) instanceof TextView) {
            TextView textView = (TextView) folderItems.get(0);
            Drawable d = getPreViewDrawable(textView);
            computePreviewDrawingParams(d);
        } else {
            Logger.warn("CardFolderitems from mFolder.getItemsInReadingOrder has no content");
        }

        if (!mIsSelectedLabelNeedHide) {
            drawSelectedLabel(canvas);
        }
    }

    @Override
    protected void calculateIntrinsicIconSize(int intrinsicIconSize) {
        // The passed size is ignored; the size always comes from CellNumCalculator.
        CellNumCalculator cellNumCalculator = CellNumCalculator.getInstance(Launcher.getLauncher());
        mIntrinsicIconSize = (int) cellNumCalculator.getIconSize(true);
    }

    @Override
    public void updateUnReadScale(boolean isNeedScale) {
        // Unread scaling, drop marking and page-snap animation are all passed to the card icon of
        // the current page, and are skipped when there is none.
        Optional<CardFolderIcon> cardFolderIcon = getCardFolderIcon();
        if (!cardFolderIcon.isPresent()) {
            Logger.warn(TAG, "updateUnReadScale, mCardFolderIcon is null");
            return;
        }
        cardFolderIcon.get().updateUnReadScale(isNeedScale);
    }

    @Override
    protected Drawable getPreViewDrawable(View view) {
        // A BubbleTextView yields its own icon drawable; anything else goes to FolderIcon's
        // lookup.
        if (view instanceof BubbleTextView) {
            BubbleTextView icon = (BubbleTextView) view;
            return icon.getIcon();
        } else {
            return super.getPreViewDrawable(view);
        }
    }

    /**
     * 在回桌面的时候，修改所有的Item的小红点
     */
    public void updateChildBadgeWithAnim() {
        // Only views on the current edit page are refreshed. Card icons and plain icons each show
        // their marks in their own way.
        List<View> mCurrentContentList = this.getCurrentContentListView();
        for (View view : mCurrentContentList) {
            if (view instanceof CardFolderIcon) {
                CardFolderIcon cardFolder = (CardFolderIcon) view;
                cardFolder.showReturnHomeFolderMark();
            } else if (view instanceof BubbleTextView) {
                BubbleTextView shortcutBubbleTextView = (BubbleTextView) view;
                shortcutBubbleTextView.showBubbleTextAllMark();
            }

        }
    }

    /**
     * 开启接受拖拽的动画标记
     *
     * @param isEnter 接受拖拽的动画标记
     */
    @Override
    public void setDropToFolder(boolean isEnter) {
        Optional<CardFolderIcon> cardFolderIcon = getCardFolderIcon();
        if (!cardFolderIcon.isPresent()) {
            Logger.warn(TAG, "setDropToFolder, mCardFolderIcon is null");
            return;
        }
        cardFolderIcon.get().setDropToFolder(isEnter);
    }

    /**
     * 开始拖拽放到card上的添加角标动画
     */
    @Override
    public void startShowPageSnapAni() {
        Optional<CardFolderIcon> cardFolderIcon = getCardFolderIcon();
        if (!cardFolderIcon.isPresent()) {
            Logger.warn(TAG, "startShowPageSnapAni, mCardFolderIcon is null");
            return;
        }
        cardFolderIcon.get().startShowPageSnapAni();
    }

    /**
     * Creates the BadgeIconInfo with the given scale and a visible icon scale of 1.
     *
     * @param scale badge scale
     * @param bitmap badge bitmap
     * @return BadgeIconInfo
     */
    @Override
    protected BadgeIconInfo createBadgeIconInfo(float scale, Bitmap bitmap) {
        return new BadgeIconInfo().setScale(scale).setBitmap(bitmap)
                .setVisibleIconScale(1.0f);
    }

    /*     FOR ANIMATION  BEGIN   */
    /**
     * 获取卡片文件夹的Workspace宽度
     *
     * @return Workspace宽度
     */
    @Override
    protected int getPreviewWidth() {
        // Preview width for the animations is the width of the card workspace, not of a normal
        // folder icon.
        return mCardFolderWorkspace.getWidth();
    }

    /**
     * 辅助查找 该view坐标系偏移
     *
     * @param dragLayer 拖拽层
     * @param result Rect辅助查找类
     */
    @Override
    protected void getDescendantRect(DragLayer dragLayer, Rect result) {
        if (dragLayer == null) {
            Logger.warn(TAG, "getDescendantRect param is null");
            return;
        }
        // The rect is that of the card workspace in drag-layer coordinates.
        dragLayer.getDescendantRectRelativeToSelf(mCardFolderWorkspace, result);

    }

    @Override
    protected int getAnimateIndexInFolderIcon(int animRealIndex) {
        // Converts a folder-wide index into one relative to the current card page, and clamps
        // indices from count + 3 upward to count + 1. Example with 9 cells on page 1: real index
        // 20 becomes 11 and stays, while 22 becomes 13 and is clamped to 10.
        int currentPage = 0;
        if (mCardFolderWorkspace != null) {
            currentPage = mCardFolderWorkspace.getCurrentPage();
        }

        int startPageLocateInFolder = mCardFolderItemCount * currentPage;
        animRealIndex = animRealIndex - startPageLocateInFolder;
        if (animRealIndex >= (mCardFolderItemCount + 3)) {
            animRealIndex = mCardFolderItemCount + 1;
        }
        return animRealIndex;
    }

    /**
     * 计算卡片文件夹预览中单个图标的位移和缩放数据
     *
     * @param rank 排序
     * @param outParams outParams
     * @param curFrame curFrame
     * @return FolderPreviewItemParams
     */
    @Override
    public FolderPreviewItemParams computeAllPreviewItemDrawingParams(int rank, FolderPreviewItemParams outParams,
                                                                      int curFrame) {
        // Returns where preview rank sits on the card, and also refreshes mIntrinsicIconSize and
        // mPreViewItemWidth. A rank inside the grid gets its cell's offset, mirrored by column in
        // RTL, and is scaled from intrinsic size to card icon size. Higher ranks are stacked in
        // the last cell, bottom-right or bottom-left in RTL. They use the card icon's own preview
        // offsets, with the rank reversed as previewCount - 1 - rank. The curFrame argument is not
        // read.
        float transX = 0.0f;
        float transY = 0.0f;
        float scale = 1f;
        int iconNumber = rank;
        Launcher launcher = Launcher.getLauncher();
        CellNumCalculator cellNumCalculator;
        if (launcher != null) {
            cellNumCalculator = CellNumCalculator.getInstance(launcher);
            mIntrinsicIconSize = (int) cellNumCalculator.getIconSize(true);
        }

        int folderPaddingHor = mCardFolderCalculator.getCardFolderCellLayoutPaddingHor();
        int folderPaddingVer = mCardFolderCalculator.getCardFolderCellLayoutPaddingVer();
        int[] cellWH = mCardFolderCalculator.getWidthAndHeightGapsData();
        int calculatorDataW = mCardFolderCalculator.getCardFolderCellWidth();
        int calculatorDataH = mCardFolderCalculator.getCardFolderCellHeight();

        if (iconNumber < mCardFolderItemCount) {
            int col = iconNumber % mCardFolderMaxCountX;
            if (mIsSupportedRtl) {
                col = mCardFolderMaxCountX - 1 - (iconNumber % mCardFolderMaxCountX);
            }
            int row = iconNumber / mCardFolderMaxCountX;
            int paddingRL = mCardFolderCalculator.getTextViewPaddingHor();
            int paddingBottom = mCardFolderCalculator.getTextViewPaddingVer();
            // Example: with 3 columns and rank 4, col is 1 (also 1 in RTL) and row is 1. transX is
            // the horizontal padding plus one cell and one gap plus the text padding, and transY
            // follows the same rule vertically.
            transX = folderPaddingHor + (calculatorDataW + cellWH[0]) * col + paddingRL;
            transY = folderPaddingVer + (calculatorDataH + cellWH[1]) * row + paddingBottom;
            mPreViewItemWidth = mCardFolderCalculator.getCardFolderCellIconSize();
            scale = (float) mPreViewItemWidth / (float) mIntrinsicIconSize;
        } else {
            Optional<CardFolderIcon> cardFolderIcon = getCardFolderIcon();

            if (!cardFolderIcon.isPresent()) {
                Logger.warn(TAG, "computeCardFolderPreviewItemDrawingParams, mCardFolderIcon is null");
                // Without a card icon on the current page, outParams is returned unchanged, which
                // may be null.
                return outParams;
            }
            CardFolderIcon curCardFolderIcon = cardFolderIcon.get();
            int col = 0;
            if (mIsSupportedRtl) {
                col = folderPaddingHor;
            } else {
                col = folderPaddingHor + (calculatorDataW + cellWH[0]) * (mCardFolderMaxCountX - 1);
            }
            int row = folderPaddingVer + (calculatorDataH + cellWH[1]) * (mCardFolderMaxCountY - 1);
            iconNumber = mCardFolderCalculator.getCardFolderPreViewIconCount() - 1 - iconNumber;
            FolderPreviewItemParams allParams = curCardFolderIcon.computePreviewItemDrawingParams(iconNumber, null);
            transX = col + allParams.getTransX();
            transY = row + allParams.getTransY();
            scale = allParams.getScale();
            mPreViewItemWidth = curCardFolderIcon.getPreViewItemWidth();
        }
        return getRecordParams(outParams, transX, transY, scale);
    }

    /*  FOR ANIMATION  END */
    @Override
    public void startClickDownAnim() {
        // Press feedback is skipped when edit state is blocked by the drag controller, when
        // performance is preferred, or while a popup is animating. Otherwise the pivot is reset
        // and the card springs from scale 1.0 to 0.95.
        Launcher launcher = Launcher.getLauncher();
        if (launcher != null && launcher.getDragController() != null && launcher.getDragController()
                .canNotEnterEditState()) {
            return;
        }

        if (RecentsAnimUtils.isPerformancePrefer()) {
            return;
        }

        if (PopupContainerWithArrow.isInAnimating()) {
            return;
        }

        resetPivot();
        mClickAnimSet = SpringAnimationHelper.startCardClickAnim(this, 1.0f, 0.95f, null, false);
    }

    @Override
    public void cancelClickDownAnim() {
        // The same performance check as the start is used, so nothing is reset when nothing was
        // started. Otherwise the scale returns to 1 even if no animation was running.
        if (RecentsAnimUtils.isPerformancePrefer()) {
            return;
        }

        if (mClickAnimSet != null) {
            mClickAnimSet.cancel();
            mClickAnimSet = null;
        }
        this.setScaleX(1.0f);
        this.setScaleY(1.0f);
    }

    /**
     * Reuses outParams when given and allocates only when it is null.
     */
    private FolderPreviewItemParams getRecordParams(FolderPreviewItemParams outParams, float transX, float transY,
                                                    float scale) {
        if (outParams == null) {
            return new FolderPreviewItemParams(transX, transY, scale);
        }
        outParams.setScale(scale);
        outParams.setTransY(transY);
        outParams.setTransX(transX);
        return outParams;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Every event first clears the edit page's empty-space flag. A down inside the expand rect
        // but outside the card rect is intercepted and marks the gesture. Later events of that
        // gesture keep being intercepted until the next down clears the mark. With the rects from
        // refreshExpandArea, a down at x 30 is in the band and one at x 500 is not.
        if (event == null) {
            return false;
        }
        //默认返回非点击空白处
        if (mCurrentEditContent != null) {
            mCurrentEditContent.setTouchCardFolderEmptySpaceValue(false);
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mIsClickExpandArea = false;
            if (mExpandRect == null || mCardWorkspaceRect == null) {
                return super.onInterceptTouchEvent(event);
            }

            if (mExpandRect.contains(event.getX(), event.getY())
                    && !mCardWorkspaceRect.contains(event.getX(), event.getY())) {
                Logger.info(TAG, "touchExpandArea");
                mIsClickExpandArea = true;
                return true;
            }
        } else if (mIsClickExpandArea) {
            return true;
        }

        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        //只有点到空白处或展开区域时交给父类处理
        if ((mCurrentEditContent != null && mCurrentEditContent.isTouchCardFolderEmptySpace())
                || mIsClickExpandArea) {
            return super.onTouchEvent(ev);
        } else {
            return true;
        }
    }

    @Override
    protected void addListeners(boolean isCreated) {
        // On re-creation an existing ring animator is dropped, this view is unregistered from
        // mInfo and the static values are marked dirty. Either way a new ring animator is built
        // for the card workspace and this view registers on mInfo.
        if (isCreated && mFolderRingAnimator != null) {
            mInfo.removeListener(this);
            mFolderRingAnimator = null;
            FolderIcon.setStaticValuesDirty(true);
        }

        mFolderRingAnimator = new CardFolderRingAnimator(Launcher.getLauncher(), this,
                mCardFolderWorkspace);
        mInfo.addListener(this);
    }

    /**
     * add ShortcutInfo to CardFolder
     *
     * @param infoNew ShortcutInfo
     */
    @Override
    public void addToCardFolder(ShortcutInfo infoNew) {
        // The add-mark icon is updated first, then the whole card is rebound to the page it shows
        // now.
        updateAddMarkIconInfo(infoNew);
        // Folder文件夹发生变化，更新卡片文件夹
        bindFolderWorkspace(mInfo, false, -1, false);
    }

    /**
     * An app added to the folder's info (a drop on the card) is added to the card.
     *
     * @param item ShortcutInfo
     */
    @Override
    public void onAdd(ShortcutInfo item) {
        addToCardFolder(item);
    }

    /**
     * add ShortcutInfo to CardFolder but not refresh CardFolder
     *
     * @param infoNew ShortcutInfo
     */
    @Override
    public void addToCardFolderNotRefreshCardFolderWorkspace(ShortcutInfo infoNew) {
        // Only the add-mark icon is updated; the caller is left to rebind the card later.
        updateAddMarkIconInfo(infoNew);
    }

    /**
     * remove ShortcutInfo to CardFolder
     *
     * @param item ShortcutInfo
     */
    @Override
    public void onRemove(ShortcutInfo item) {
        super.onRemove(item);
        onRemoveImpl(item, true);
    }

    /**
     * remove ShortcutInfo to CardFolder but not refresh CardFolder
     *
     * @param item ShortcutInfo
     */
    @Override
    public void onRemoveNotRefreshCardFolderWorkspace(ShortcutInfo item) {
        super.onRemoveNotRefreshCardFolderWorkspace(item);
        onRemoveImpl(item, false);
    }

    /**
     * Removes a dynamic icon's registration, optionally rebinds, and drops the item from the
     * open-apps record. It then clears every card icon's mask cache for folder views tagged with
     * the removed item. Without an open folder the cache step is skipped.
     */
    private void onRemoveImpl(ShortcutInfo item, boolean isRefresh) {
        if (DynamicIconManager.isDynamicIcon(item)) {
            DynamicIconManager.removeById(item);
        }

        if (isRefresh) {
            bindFolderWorkspace(mInfo, false, -1, false);
        }

        ExitAppAnimationManager.removeItemOfOpenApps(item);

        if (mFolder == null) {
            return;
        }

        // 清理被删除图标对应的遮罩缓存
        for (View view : mFolder.getItemsInReadingOrder()) {
            clearMaskDrawableCache(view, item);
        }
    }

    private void clearMaskDrawableCache(View view, ShortcutInfo item) {
        // A view matches when its tag equals the removed item. For each match, every card icon's
        // entry for that view is removed.
        if ((view != null) && (view.getTag() != null) && (view.getTag().equals(item))) {
            if (mCardFolderIconList == null) {
                return;
            }
            for (CardFolderIcon icon : mCardFolderIconList) {
                if (icon != null) {
                    // 释放由于动画原因变更的缓存
                    icon.removeMaskDrawableCache(view);
                }
            }
        }
    }

    /**
     * add ShortcutInfo ori position
     *
     * @param item ShortcutInfo
     */
    @Override
    public void onAddToOriPosition(ShortcutInfo item) {
        super.onAddToOriPosition(item);
        bindFolderWorkspace(mInfo, false, -1, false);
    }

    /**
     * remove ShortcutInfo to CardFolder
     *
     * @param removedShortcuts List<ShortcutInfo>
     */
    @Override
    public void onRemoveSdCardApps(List<ShortcutInfo> removedShortcuts) {
        super.onRemoveSdCardApps(removedShortcuts);
        bindFolderWorkspace(mInfo, false, -1, false);
    }

    /**
     * Finds the view for a shortcut. It first tries the item's own cell on the current edit page.
     * Next it turns the item's folder page and cell into a folder-wide index and maps that onto
     * the card grid. Otherwise it returns the current card icon, or whatever view was found.
     * Example: with 9 folder items per page and 3 folder columns, screen 1 cell (1, 0) is index
     * 10; with 8 card cells and 3 columns, 10 % 8 = 2 gives card cell (2, 0).
     */
    public View getViewByShortcutInfo(ShortcutInfo shortcutInfo) {
        BaseActivity launcher = Launcher.getLauncher();
        if (launcher == null || shortcutInfo == null) {
            return null;
        }
        // Items with an empty package name give null unless they are combination shortcuts.
        if (TextUtils.isEmpty(shortcutInfo.getInfoPackageName())
                && !(shortcutInfo instanceof CombinationShortcutInfo)) {
            return null;
        }

        View currentView = mCurrentEditContent.getChildAt(shortcutInfo.getCellX(), shortcutInfo.getCellY());
        if (isSameView(currentView, shortcutInfo)) {
            return currentView;
        } else {
            int folderCellMaxX = launcher.getDeviceProfile().getDeviceResource().getFolderCellMaxX();
            int index = (int) shortcutInfo.getScreenId() * mFolder.getItemMaxCount()
                    + shortcutInfo.getCellX() + shortcutInfo.getCellY() * folderCellMaxX;

            int cardFolderX = index % mCardFolderCalculator.getCardFolderItemCount() % mCardFolderMaxCountX;
            int cardFolderY = index % mCardFolderCalculator.getCardFolderItemCount() / mCardFolderMaxCountX;
            currentView = mCurrentEditContent.getChildAt(cardFolderX, cardFolderY);
            if (isSameView(currentView, shortcutInfo)) {
                return currentView;
            } else {
                Optional<CardFolderIcon> cardFolderIcon = getCardFolderIcon();
                if (cardFolderIcon.isPresent()) {
                    return cardFolderIcon.get();
                }
                return currentView;
            }
        }
    }

    /**
     * 获取当前页的卡片文件夹Icon
     *
     * @return 当前页的卡片文件夹Icon，不存在时为空
     */
    public Optional<CardFolderIcon> getCardFolderIcon() {
        // The list is indexed by the current page. Since each bind adds at most one icon, the icon
        // is found only while page 0 is current; higher pages give empty.
        if (CollectionUtil.isListEmpty(mCardFolderIconList)) {
            Logger.info(TAG, "mCardFolderIcon is null");
            return Optional.empty();
        } else {
            int currentPage = mCardFolderWorkspace.getCurrentPage();
            int listSize = mCardFolderIconList.size();
            if (currentPage < listSize) {
                return Optional.ofNullable(mCardFolderIconList.get(currentPage));
            } else {
                Logger.info(TAG, "get card fold icon null, " + currentPage + " > " + listSize);
                return Optional.empty();
            }
        }
    }

    /**
     * 清除所有的 mCardFolderIcon 夹图标中的缓存
     */
    public void clearAllCardFolderIconCache() {
        if (CollectionUtil.isListEmpty(mCardFolderIconList)) {
            return;
        }
        for (CardFolderIcon icon : mCardFolderIconList) {
            if (icon != null) {
                // 释放由于动画原因变更的缓存
                icon.clearMaskDrawableCache();
            }
        }

    }

    /**
     * Combination shortcuts are matched through repeat against the view's info. Other shortcuts
     * match when the view's shortcut tag has the same id. Views that are not BubbleTextViews never
     * match.
     */
    private boolean isSameView(View view, ShortcutInfo shortcutInfo) {
        if (!(view instanceof BubbleTextView)) {
            return false;
        }
        BubbleTextView bubbleTextView = (BubbleTextView) view;
        if (shortcutInfo instanceof CombinationShortcutInfo) {
            ItemInfo itemInfo = bubbleTextView.getInfo();
            if (itemInfo instanceof CombinationShortcutInfo) {
                return ((CombinationShortcutInfo) shortcutInfo).repeat((CombinationShortcutInfo) itemInfo);
            }
        } else {
            ItemInfo itemInfo = bubbleTextView.getShortcutInfoTag();
            if (itemInfo != null && itemInfo.getId() == shortcutInfo.getId()) {
                return true;
            }
        }

        return false;
    }

    public boolean isTouchCardFolderGapSpace() {
        // 当展开区域点击 return false 不绘制 波纹
        return mCurrentEditContent.isTouchCardFolderGapSpace() && !mIsClickExpandArea;
    }

    /**
     * 卡片文件夹动画
     *
     * @param change FolderAnimationHelper
     * @param initialWorkspacePosition Rect
     * @param duration 动画时间
     */
    @Override
    public void createOwnAnimator(FolderAnimationHelper change, Rect initialWorkspacePosition, int duration) {
        // Opening starts with the folder at the helper's start scale. The folder's first page, or
        // last in RTL, is made current after its scroll limit is updated. The folder info and blur
        // animator are reset to the initial workspace rect. Then the soft-light or the standard
        // card open animation plays. The duration argument is not read.
        if (mFolder == null || change == null || mInfo == null || mFolder.getFolderWorkspace() == null || getCardFolderWorkspace() == null) {
            return;
        }

        /* set Anim start the scale */
        mFolder.setScaleX(change.getScaleX(1f));
        mFolder.setScaleY(change.getScaleY(1f));

        int openIndex = 0;
        if (RtlUtil.isRtl(getResources())) {
            openIndex = mFolder.getFolderWorkspace().getPageCount() - 1;
        }

        mFolder.getFolderWorkspace().updateMaxScrollX();
        mFolder.getFolderWorkspace().setCurrentPage(openIndex);
        mFolder.setCurrentContent(openIndex);

        change.resetFolderInfo(initialWorkspacePosition);
        change.createBlurAnimator(initialWorkspacePosition, false);

        if (LauncherAnimUtils.isSupportSoftLightAnim()) {
            SoftLightCardFolderAnimation.getInstance().openSoftLightCardFolder(Launcher.getLauncher(), this);
        } else {
            CardFolderAnimation.getInstance().openFolder(Launcher.getLauncher(), this, openIndex);
        }
    }

    /**
     * 卡片文件夹动画
     *
     * @param wasAnimatedForChange boolean
     * @param duration 动画时间
     */
    @Override
    public void animateClosed(boolean wasAnimatedForChange, int duration) {
        if (mFolder == null || mInfo == null || mFolder.getFolderWorkspace() == null || getCardFolderWorkspace() == null) {
            return;
        }

        int closeIndex = 0;
        // A close that was not animated for the change only makes the folder name opaque again.
        // Otherwise the folder returns to its first page, or last in RTL, and plays the matching
        // back-to-card animation.
        if (!wasAnimatedForChange) {
            mFolder.getFolderIcon().getFolderName().setAlpha(1f);
        } else {
            if (RtlUtil.isRtl(getResources())) {
                closeIndex = mFolder.getFolderWorkspace().getPageCount() - 1;
            }
            mFolder.setCurrentContent(closeIndex);
            if (mFolder.getFolderWorkspace() != null) {
                mFolder.getFolderWorkspace().setCurrentPage(closeIndex);
            }

            if (LauncherAnimUtils.isSupportSoftLightAnim()) {
                SoftLightCardFolderAnimation.getInstance().backToSoftLightCardFolder(Launcher.getLauncher(), mFolder);
            } else {
                CardFolderAnimation.getInstance().backToFolder(Launcher.getLauncher(), mFolder, closeIndex);
            }
        }
    }

    public void relayoutSize() {
        relayoutSizeCardFolder();
    }

    /**
     * Recomputes the grid from the folder's current span, then resizes the workspace, the touch
     * rects and the ring animator. If the column or row count changed, the card is rebound.
     * Otherwise only the edit page's cell sizes, its children's sizes and the card icon's
     * combination icons are refreshed.
     */
    private void relayoutSizeCardFolder() {
        int oldMaxX = mCardFolderCalculator.getCardFolderMaxCountX();
        int oldMaxY = mCardFolderCalculator.getCardFolderMaxCountY();
        mCardFolderCalculator.reCalculateData(mInfo.getSpanX(), mInfo.getSpanY());
        mCardFolderMaxCountX = mCardFolderCalculator.getCardFolderMaxCountX();
        mCardFolderMaxCountY = mCardFolderCalculator.getCardFolderMaxCountY();
        mCardFolderItemCount = mCardFolderCalculator.getCardFolderItemCount();
        mCardFolderWorkspace.relayoutSize();
        refreshExpandArea();
        if (mFolderRingAnimator instanceof CardFolderRingAnimator) {
            CardFolderRingAnimator cardFolderRingAnimator = (CardFolderRingAnimator) mFolderRingAnimator;
            cardFolderRingAnimator.relayoutSize(this);
        }
        if (oldMaxX != mCardFolderMaxCountX || oldMaxY != mCardFolderMaxCountY) {
            bindFolderWorkspace(mInfo, false, -1, true);
            return;
        }

        // 行列数未发生改变，只刷新布局和图标尺寸
        updateLayoutInfo(mCurrentEditContent);
        updateChildSize();

        updateCardFolderIcon();
    }

    /**
     * Builds the cell sizes and the gaps from the calculator and applies them to the page's child
     * container and to the page itself, then redoes its padding. Pages without a child container
     * are skipped.
     */
    private void updateLayoutInfo(CardFolderCellLayout content) {
        if (content == null || content.getShortcutsAndWidgets() == null) {
            return;
        }
        int[] cellWH = mCardFolderCalculator.getWidthAndHeightGapsData();
        int calculatorDataW = mCardFolderCalculator.getCardFolderCellWidth();
        int calculatorDataH = mCardFolderCalculator.getCardFolderCellHeight();
        CellLayoutInfo cellInfo = new CellLayoutInfo(calculatorDataW, calculatorDataH, cellWH[0], cellWH[1]);
        content.getShortcutsAndWidgets().setCellDimensions(cellInfo);
        content.updateCellLayoutInfo(cellInfo.getCellWidth(), cellInfo.getCellHeight());
        content.relayoutPadding();
    }

    /**
     * Refits only the current edit page's icons to the card size and padding, with the
     * icon-to-title gap from CellNumCalculator. Combination shortcuts also reload their icons,
     * since their images depend on size.
     */
    private void updateChildSize() {
        if (Launcher.getLauncher() == null) {
            return;
        }
        if (mCurrentEditContent == null || mCurrentEditContent.getInnerChildCount() <= 0) {
            return;
        }
        int childCount = mCurrentEditContent.getInnerChildCount();
        int paddingBottom = mCardFolderCalculator.getTextViewPaddingVer();
        int paddingRL = mCardFolderCalculator.getTextViewPaddingHor();
        int paddingTop = (int) CellNumCalculator.getInstance(Launcher.getLauncher()).getIconToTitlePadding();
        for (int index = 0; index < childCount; index++) {
            View view = mCurrentEditContent.getInnerChildAt(index);
            if (view instanceof BubbleTextView) {
                BubbleTextView textView = (BubbleTextView) view;
                textView.requestIconSizeChange(mCardFolderCalculator.getCardFolderCellIconSize());
                textView.setPadding(paddingRL, paddingBottom, paddingRL, paddingBottom);
                textView.setCompoundDrawablePadding(paddingTop);
                if (textView.getTag() instanceof CombinationShortcutInfo
                        && LauncherApplication.getActiveInstance() != null) {
                    textView.reloadIcon(LauncherApplication.getActiveInstance().getIconCache(), null);
                }
            }
        }
    }

    /**
     * For each combination-shortcut view in the card icon's cache, the icon is reloaded. Its
     * callback stores the new drawable back in the cache and redraws the card icon. It does
     * nothing without a launcher, a current card icon or an active application.
     */
    private void updateCardFolderIcon() {
        final Launcher launcher = Launcher.getLauncher();
        final CardFolderIcon icon = getCardFolderIcon().orElse(null);
        final LauncherApplication app = LauncherApplication.getActiveInstance();

        if (launcher == null || icon == null || app == null) {
            Logger.warn(TAG, "the CardFolderIcon update failure");
            return;
        }

        for (final View view : icon.getCacheMap().keySet()) {
            if (view instanceof BubbleTextView && view.getTag() instanceof CombinationShortcutInfo) {
                final BubbleTextView btv = (BubbleTextView) view;
                Runnable runnable = () -> {
                    icon.updateEntryInCacheMap(view, btv.getIcon());
                    icon.invalidate();
                };
                btv.reloadIcon(app.getIconCache(), runnable);
            }
        }
    }

    /**
     * Updates only the calculator and the cached counts. Nothing is laid out or rebound, so a call
     * such as updateCardFolderSize has to follow before the card shows the new grid.
     */
    public void reCalculate(int spanX, int spanY) {
        mCardFolderCalculator.reCalculateData(spanX, spanY);
        mCardFolderMaxCountX = mCardFolderCalculator.getCardFolderMaxCountX();
        mCardFolderMaxCountY = mCardFolderCalculator.getCardFolderMaxCountY();
        mCardFolderItemCount = mCardFolderCalculator.getCardFolderItemCount();
    }

    /**
     * Resizes the workspace, the touch rects and the ring animator for the current calculator
     * data, then rebinds to the given page, which is clamped by bindFolderWorkspace.
     */
    public void updateCardFolderSize(int currentPage) {
        mCardFolderWorkspace.relayoutSize();
        refreshExpandArea();
        if (mFolderRingAnimator instanceof CardFolderRingAnimator) {
            CardFolderRingAnimator cardFolderRingAnimator = (CardFolderRingAnimator) mFolderRingAnimator;
            cardFolderRingAnimator.relayoutSize(this);
        }

        bindFolderWorkspace(mInfo, false, currentPage, false);
    }

    @Override
    public Optional<Bitmap> getViewBitmap() {
        Bitmap bitmap;
        // A snapshot of this whole view; empty until the view has a non-zero laid-out size.
        if (getWidth() > 0 && getHeight() > 0) {
            bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            if (getContext() != null && getContext().getResources() != null) {
                bitmap.setDensity(getContext().getResources().getDisplayMetrics().densityDpi);
            }
            Canvas canvas = new Canvas(bitmap);
            draw(canvas);
        } else {
            Logger.err(TAG, " getBlurBitmap failed.");
            return Optional.empty();
        }
        return Optional.of(bitmap);
    }

    /**
     * OnInitializeAccessibilityNodeInfo
     *
     * @param info AccessibilityNodeInfo
     */
    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        // 初始化值
        super.onInitializeAccessibilityNodeInfo(info);
        if (getFolderInfo() == null) {
            return;
        }
        CharSequence folderName = getFolderInfo().getTitle();
        // The description is built from the folder's title, its unread count and its shortcut
        // count.
        Utilities.setContentDescriptionFolder(this, getFolderInfo().getUnreadCountNoContent(false),
            getFolderInfo().getFolderShortcutCount(), Launcher.getLauncher(), folderName);
    }

    @Override
    public void updateFolder(List<ShortcutInfo> appList, String type) {
        // Every entry is checked without stopping early, so the folder updates each one. Only when
        // at least one shares a package name with a folder shortcut are all mask caches cleared
        // and the card rebound on its current page.
        if (appList == null) {
            Logger.warn(TAG, type + " -> The shortcut information in the update folder is empty");
            return;
        }

        boolean isNeedUpdate = false;

        for (ShortcutInfo info : appList) {
            if (isUpdateFolder(info)) {
                isNeedUpdate = true;
            }
        }

        // 清理缓存刷新，更新CardFolder图标，清理所有的缓存图标mask
        if (isNeedUpdate) {
            for (CardFolderIcon icon : mCardFolderIconList) {

                if (icon != null) {
                    // 释放由于动画原因变更的缓存
                    icon.clearMaskDrawableCache();
                }
            }

            bindFolderWorkspace(mInfo, false, mCardFolderWorkspace.getCurrentPage(), false);
        }

    }

    /**
     * The folder's shortcuts are always updated with info first. Only when a folder shortcut has
     * the same non-empty package name is the update repeated against the card workspace, and true
     * returned. Null input, a missing folder or an empty shortcut list give false.
     */
    private boolean isUpdateFolder(ShortcutInfo info) {
        boolean isUpdate = false;

        if (info == null) {
            return isUpdate;
        }

        if (mInfo == null || mFolder == null || CollectionUtil.isListEmpty(mInfo.getFolderShortcutList())) {
            return isUpdate;
        }

        mFolder.updateShortcuts(info);

        List<ShortcutInfo> shortcutInfoList = mInfo.getFolderShortcutList();
        for (ShortcutInfo shortcut : shortcutInfoList) {
            if (shortcut == null || TextUtils.isEmpty(shortcut.getInfoPackageName())) {
                continue;
            }
            if (shortcut.getInfoPackageName().equals(info.getInfoPackageName())) {
                mFolder.updateShortcuts(info, mCardFolderWorkspace);
                isUpdate = true;
                break;
            }
        }
        return isUpdate;
    }

    /**
     * 卡片文件夹开启曝光事件分发
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        // Exposure reporting is skipped in overview state and for folders that do not support it.
        // Otherwise a dispatch is posted to the model worker 100 ms later, passing whether focus
        // was lost.
        super.onWindowFocusChanged(hasWindowFocus);
        if (RecentsAnimUtils.isOverviewState()) {
            return;
        }

        if (!CloudFolderUtil.supportCardFolderExposure(mInfo)) {
            return;
        }

        // 发送事件
        TaskWrapper taskWrapper = new TaskWrapper(() -> {
                CloudFolderExposureEventDispatcher.dispatcherExposureEvent(
                        1, CardFolder.this, !hasWindowFocus);
            }, "CardFolder.onWindowFocusChanged"
        );
        LauncherModel.getWorker().postDelayed(taskWrapper, 100L);
    }

    /**
     * 更新DeepShortcutView
     *
     * @param matcher ItemOperator
     * @return 是否更新了
     */
    public boolean checkToUpdateDeepShortcut(Workspace.ItemOperator matcher) {
        // Only views on the current edit page are checked, and the walk stops at the first one the
        // matcher accepts.
        if (matcher == null) {
            return false;
        }
        boolean progressChanged = false;

        List<View> viewList = getCurrentContentListView();
        for (View view : viewList) {
            Object tag = view.getTag();
            if (!(tag instanceof ItemInfo)) {
                continue;
            }
            if (matcher.evaluate((ItemInfo) tag, view)) {
                progressChanged = true;
                break;
            }
        }
        return progressChanged;
    }

    /**
     * Rebuilt lazily, page by page in display order, after a bind. Without a workspace or folder
     * info the stale list is returned and the flag stays set, so a later call tries again.
     */
    public List<View> getItemsInReadingOrder() {
        if (mIsItemsInvalidated) {
            if (mCardFolderWorkspace == null || mInfo == null) {
                return mItemsInReadingOrders;
            }
            mItemsInReadingOrders.clear();
            int pageNum = mInfo.getCardPageNum();
            for (int i = 0; i < pageNum; i++) {
                getItemsInReadingOrder(i);
            }

            mIsItemsInvalidated = false;
        }
        return mItemsInReadingOrders;
    }

    /**
     * RTL reverses the page index. The outer variable x walks rows and the inner y walks columns,
     * and getChildAt(y, x) takes column then row, so views are collected row by row.
     * CardFolderIcon views are left out.
     */
    private void getItemsInReadingOrder(int index) {
        int act = mIsSupportedRtl ? mInfo.getCardPageNum() - 1 - index : index;
        View page = mCardFolderWorkspace.getChildAt(act);
        if (!(page instanceof CellLayout)) {
            return;
        }
        CellLayout tempLayout = (CellLayout) page;
        int pageItemYCount = tempLayout.getCountY();
        int pageItemXCount = tempLayout.getCountX();
        for (int x = 0; x < pageItemYCount; x++) {
            for (int y = 0; y < pageItemXCount; y++) {
                View v = tempLayout.getChildAt(y, x);
                if (v != null && !(v instanceof CardFolderIcon)) {
                    mItemsInReadingOrders.add(v);
                }
            }
        }
    }

    /**
     * 初始化布局并初始化第一页添加Shortcut
     *
     * @param sortFolderShortcuts 排序后的Shortcut
     */
    private void initCardFolderPage(List<ShortcutInfo> sortFolderShortcuts) {
        // Only one page is ever built, and the page count is set to 1 whatever the number of
        // shortcuts, so the card shows at most mCardFolderItemCount of them.
        if (sortFolderShortcuts == null || mCardFolderItemCount == 0) {
            return;
        }

        // step1 初始化卡片文件夹初始布局
        inflaterFolderPage();

        // step2 计算页数
        int cardPageNum = 1;
        mInfo.setCardPageNum(cardPageNum);

        // 初始化布局
        Logger.info(TAG, String.format(Locale.ENGLISH, "initFolderPage pageNum = %d, childCount = %d",
                cardPageNum, mCardFolderWorkspace.getChildCount()));
    }

    /**
     * Inflated with no parent, so wrap-content params are given when the page is appended. Its
     * grid is set to the card's columns and rows before padding and layout are redone.
     */
    private void inflaterFolderPage() {
        View screen = LayoutInflater.from(Launcher.getLauncher())
                .inflate(R.layout.card_folder_screen, null);
        if (!(screen instanceof CardFolderCellLayout)) {
            return;
        }

        CardFolderCellLayout endScreen = (CardFolderCellLayout) screen;
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        endScreen.setGridSize(mCardFolderMaxCountX, mCardFolderMaxCountY, false);
        mCardFolderWorkspace.addView(endScreen, -1, params);
        endScreen.relayoutPadding();
        endScreen.requestLayout();
    }

    /**
     * 获取当前页ShortcutInfo集合
     *
     * @param isAddMark
     *            是否添加加号图标
     *
     * @return 返回卡片文件夹数据源
     */
    @Override
    public List<ShortcutInfo> getCurrentPageShortcutList(boolean isAddMark) {
        // The list returned by getFolderShortcutList is sorted before it is copied. The page index
        // is mirrored in RTL. The range runs from page times cell count, over up to the preview
        // count, clamped to the list size. Example: page 0, preview count 11 and 5 shortcuts
        // return indices 0 to 4. isAddMark is not read.
        List<ShortcutInfo> folderShortcuts = mInfo.getFolderShortcutList();
        FolderUtils.sortFolderShortcuts(folderShortcuts);
        List<ShortcutInfo> sortFolderShortcuts = new CopyOnWriteArrayList<>(folderShortcuts);
        // 初始化数据
        List<ShortcutInfo> pageItemRefs = new CopyOnWriteArrayList<>();
        int currentPage = RtlUtil.isRtl(getResources()) ?
                mCardFolderWorkspace.getPageCount() - 1 - mCardFolderWorkspace.getCurrentPage() :
                mCardFolderWorkspace.getCurrentPage();

        int startIndex = currentPage * mCardFolderCalculator.getCardFolderItemCount();

        // 先取得需要显示的数据范围
        int limit = startIndex + mCardFolderCalculator.getCardFolderPreViewIconCount();
        int lastItemIndex = DataProcessUtil.getMinValue(limit, sortFolderShortcuts.size());

        for (int i = startIndex; i < lastItemIndex; i++) {
            // 越界保护
            if (i < 0 || i >= sortFolderShortcuts.size()) {
                continue;
            }

            pageItemRefs.add(sortFolderShortcuts.get(i));
        }
        return pageItemRefs;
    }

    /**
     * 删除空白页面
     */
    private void removeBlankScreen() {
        // Removes each card page that has no inner children. After a bind this drops the only page
        // when no shortcut could be placed.
        if (mCardFolderWorkspace == null) {
            return;
        }
        for (int i = 0; i < mCardFolderWorkspace.getChildCount(); i++) {
            if (!(mCardFolderWorkspace.getChildAt(i) instanceof CardFolderCellLayout)) {
                continue;
            }
            CellLayout cell = (CardFolderCellLayout) mCardFolderWorkspace.getChildAt(i);
            if (cell.getInnerChildCount() == 0) {
                mCardFolderWorkspace.removeView(cell);
            }
        }
    }

    @Override
    public int getFolderWidth() {
        // The width, height, preview count, icon size and color getters fall back to FolderIcon's
        // values when no calculator exists.
        if (!isExistFolderCalculator()) {
            Logger.warn(TAG, "the FolderCalculator is null");
            return super.getFolderWidth();
        }
        return mCardFolderCalculator.getCardFolderWidth();
    }

    @Override
    public int getFolderHeight() {
        if (!isExistFolderCalculator()) {
            Logger.warn(TAG, "the FolderCalculator is null");
            return super.getFolderHeight();
        }
        return mCardFolderCalculator.getCardFolderHeight();
    }

    @Override
    public RectF getRectInDragLayer(float scale) {
        if (mCardFolderWorkspace == null) {
            Logger.warn(TAG, "the card workspace is null");
            return new RectF();
        }

        return mCardFolderWorkspace.getRectInDragLayer(scale);
    }

    @Override
    public Optional<FolderWorkspace> getFolderWorkspace() {
        return Optional.ofNullable(mCardFolderWorkspace);
    }

    @Override
    public void setFolderWorkspaceAlpha(float alpha) {
        if (mCardFolderWorkspace == null) {
            Logger.warn(TAG, "the card workspace is null");
            return;
        }

        mCardFolderWorkspace.setAlpha(alpha);
    }

    @Override
    public int getFolderPreViewIconCount() {
        if (!isExistFolderCalculator()) {
            Logger.warn(TAG, "the FolderCalculator is null");
            return super.getFolderPreViewIconCount();
        }

        return mCardFolderCalculator.getCardFolderPreViewIconCount();
    }

    @Override
    public int getFolderCellIconSize() {
        if (!isExistFolderCalculator()) {
            Logger.warn(TAG, "the FolderCalculator is null");
            return super.getFolderCellIconSize();
        }

        // Icon size is the calculator's preview item size for the launcher, not its card cell icon
        // size.
        return mCardFolderCalculator.calculatePreviewItemSize(Launcher.getLauncher());
    }

    @Override
    public int getFolderBackgroundColor() {
        if (!isExistFolderCalculator()) {
            Logger.warn(TAG, "the FolderCalculator is null");
            return super.getFolderBackgroundColor();
        }

        return mCardFolderCalculator.getBackgroundColor();
    }

    @Override
    public void refreshBlurBackground() {
        // invalidate is used on the main thread; from any other thread postInvalidate schedules
        // the redraw on the UI thread.
        if (Looper.getMainLooper().getThread().getId() == Thread.currentThread().getId()) {
            mCardFolderWorkspace.invalidate();
        } else {
            mCardFolderWorkspace.postInvalidate();
        }
    }

    @Override
    public void setBlurBackgroundChange(float start, float end) {
        mCardFolderWorkspace.setBlurBackgroundChange(start, end);
    }

    @Override
    public void releaseBlurBackground() {
        mCardFolderWorkspace.updateBackground();
    }

    @Override
    public void setBackGroundDrawable(Launcher launcher) {
        if (mCardFolderWorkspace == null) {
            Logger.warn(TAG, "the CardFolderWorkspace is null");
            return;
        }

        mCardFolderWorkspace.setBackGroundPaintShowState();
    }

    @Override
    public View getBackgroundView() {
        return mCardFolderWorkspace;
    }

    public CardFolderCalculator getCardFolderCalculator() {
        return mCardFolderCalculator;
    }

    @Override
    public int getCardFolderItemCount() {
        return mCardFolderItemCount;
    }

    @Override
    public int getCardFolderMaxCountX() {
        return mCardFolderMaxCountX;
    }

    @Override
    public int getCardFolderMaxCountY() {
        return mCardFolderMaxCountY;
    }

    @Override
    public CardFolderWorkspace getCardFolderWorkspace() {
        return mCardFolderWorkspace;
    }

    @Override
    public CardFolderCellLayout getCurrentEditContent() {
        return mCurrentEditContent;
    }

    @Override
    protected float getFinalAlpha(int index) {
        // Items up to and including the cell count end opaque, later ones transparent. With 9
        // cells, index 9 gives 1 and index 10 gives 0.
        return index <= mCardFolderItemCount ? 1f : 0f;
    }

    /**
     * Set from outside through setIsNeedRefreshCardFolderWhenResume; nothing in this class reads
     * it.
     */
    public boolean getIsNeedRefreshCardFolderWhenResume() {
        return mIsRefreshCardFolderWhenResume;
    }

    public long getStartDisplayTime() {
        return mStartDisplayTime;
    }

    @Override
    public boolean isExistFolderCalculator() {
        return mCardFolderCalculator != null;
    }

    /**
     * Set only through setShowing; this class does not change it itself.
     */
    public boolean isShowing() {
        return mIsShowing;
    }

    public void setIsNeedRefreshCardFolderWhenResume(boolean isRefreshCardFolderWhenResume) {
        mIsRefreshCardFolderWhenResume = isRefreshCardFolderWhenResume;
    }

    @Override
    public void setNeedHideSelectedLabel(boolean isNeedHideSelectedLabel) {
        mIsSelectedLabelNeedHide = isNeedHideSelectedLabel;
    }

    public void setShowing(boolean isShowing) {
        mIsShowing = isShowing;
    }

    public void setStartDisplayTime(long startDisplayTime) {
        mStartDisplayTime = startDisplayTime;
    }
}
