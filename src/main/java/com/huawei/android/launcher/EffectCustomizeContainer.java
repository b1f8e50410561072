/*
 * Shows the launcher's edit-mode panel of screen transition effects, four text items per page, in
 * a horizontal pager or, in landscape, a vertical one. The constructor builds the pages from
 * TransitionEffectHelper items, fills them and marks the saved effect as selected. A click in edit
 * mode saves the chosen effect and applies it to the workspace's transition. It then plays a
 * preview: neighbouring screens and home views fade out, the workspace swings to a neighbouring
 * screen and back with the new effect, and they fade in again. setWorkspace must be called before
 * any click, because setEffect and the preview read mWorkspace; while the preview runs, touches
 * are intercepted and scrolling is blocked.
 */
package com.huawei.android.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.viewpager.widget.ViewPager;

import com.huawei.android.launcher.accessbilityutils.TalkBackUtils;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.dynamicicon.DynamicBindIcon;
import com.huawei.android.launcher.layout.LayoutUtil;
import com.huawei.android.launcher.productivity.ProductivityDeskFocusHelper;
import com.huawei.android.launcher.productivity.utilities.ProductivityUtilities;
import com.huawei.android.launcher.report.LauncherReporter;
import com.huawei.android.launcher.res.DeviceResourceManager;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.RoPropConstant;
import com.huawei.android.launcher.utils.system.RtlUtil;
import com.huawei.android.launcher.viewpagertools.VerticalAdapter;
import com.huawei.android.launcher.viewpagertools.VerticalViewPager;
import com.huawei.android.launcher.viewpagertools.ViewPagerAdapter;
import com.huawei.android.launcher.wallpaper.WallpaperUtil;
import com.huawei.hwtransition.interpolator.CubicBezierInterpolator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * desktop effect customize container
 *
 */
public class EffectCustomizeContainer extends CustomizeContainer implements View.OnClickListener, DynamicBindIcon,
        Insettable {
    /**
     * The position of a type in this array is the effect index that Settings stores, that
     * getEffectIndex returns and that reportTransitions reports. Reordering or inserting entries
     * changes which effect a saved index means.
     */
    public static final String[] TRANSITION_EFFECT_TYPES = new String[]{
            "Normal",
            "Depth",
            "Push",
            "Box",
            "Flipover",
            "Rotation",
            "Page",
            "Windmill"
    };

    private static final String TAG = "EffectCustomizeContainer ";

    // number of effect items on one page
    private static final int CHILDREN_OF_LINE_LAYOUT = 4;

    /**
     * Shared by the workspace swing animators, the fades of the right-hand neighbour screens and
     * the fades of the home and cell views in the preview.
     */
    private final Interpolator mInterpolator = new CubicBezierInterpolator(0.51f, 0.35f, 0.15f, 1f);

    /**
     * Set by onVisibilityChanged; isScrollEnable blocks scrolling only when this is true and a
     * preview is running.
     */
    private boolean mIsVisible = true;

    /**
     * Created in initPagerData; its item list is read again by setupViews, bindItems,
     * onFinishInflate and clearItems.
     */
    private TransitionEffectHelper mHelper;

    /**
     * The whole preview sequence. endAnimation finishes it and keeps the reference;
     * cancelAnimation cancels it and drops the reference.
     */
    private AnimatorSet mAnimationSetWhole = null;

    /**
     * True from the start of startPreViewAnimation until the end listener of mAnimationSetWhole
     * runs. While true, touches are intercepted, scrolling is blocked and a second click on the
     * saved effect is ignored.
     */
    private boolean mIsPreviewAnimating = false;

    /**
     * Set only through setWorkspace and read without a null check by setEffect and by the preview
     * methods.
     */
    private Workspace mWorkspace;

    /**
     * Number of screens shown side by side, refreshed from the workspace in setEffect and used as
     * the step from the current screen to its neighbours. With 2 panels and current page 2, the
     * left pair is pages 0 and 1 and the right pair is pages 4 and 5.
     */
    private int mPanelCount = 1;

    /**
     * Page listener for the landscape pager: any scroll shows the indicator with
     * immediately=false, the start of a drag shows it with immediately=true, and a return to idle
     * flashes it. addHorizontalPager installs an inline listener that does the same.
     */
    private final VerticalViewPager.OnPageChangeListener mVerticalChangeListener =
            new VerticalViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            showScrollingIndicator(false);
        }

        @Override
        public void onPageSelected(int i) {
        }

        @Override
        public void onPageScrollStateChanged(final int state) {
            switch (state) {
                case ViewPager.SCROLL_STATE_DRAGGING:
                    showScrollingIndicator(true);
                    break;
                case ViewPager.SCROLL_STATE_IDLE:
                    flashScrollingIndicator(false);
                    break;
                default:
                    break;
            }
        }
    };

    private LayoutInflater mInflater;

    /**
     * constructor of EffectCustomizeContainer
     *
     * @param context
     *            Context
     * @param attrs
     *            AttributeSet
     * @param defStyle
     *            int
     */
    public EffectCustomizeContainer(Context context, AttributeSet attrs, int defStyle) {
        // The context is cast to Launcher, so this view can only be created with a Launcher
        // activity as its context.
        super(context, attrs, defStyle);
        mLauncher = (Launcher) context;
        mInflater = context.getSystemService(LayoutInflater.class);
        init();
    }

    /**
     * constructor of EffectCustomizeContainer
     *
     * @param context
     *            Context
     * @param attrs
     *            AttributeSet
     */
    public EffectCustomizeContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The order matters: pages must exist before addPager hands them to an adapter, and
     * setCurrentSelected can only find text items after setupViews has added them.
     */
    private void init() {
        initPagerData();
        addPager();
        setupViews();
        setCurrentSelected();
    }

    private void initPagerData() {
        mHelper = new TransitionEffectHelper();
        List<TransitionEffectItem> items = mHelper.getTransitionItems();
        // One page per four items, rounded up: 8 items give 2 pages and 9 give 3. The literal 4
        // matches CHILDREN_OF_LINE_LAYOUT and the four slots filled per page in
        // setupOnPageEffectView.
        int pageCount = (int) Math.ceil(items.size() / 4.0f);
        Logger.dbg(TAG, " TransitionEffectHelper pageCount: " + pageCount);
        mPagerList = new ArrayList<>(16);
        for (int i = 0; i < pageCount; i++) {
            // Inflated without a parent; the pager adapter attaches each page later.
            View pagerView = mInflater.inflate(R.layout.transition_panel, null);
            setPanelPadding(pagerView, CHILDREN_OF_LINE_LAYOUT);
            mPagerList.add(pagerView);
        }
    }

    /**
     * Spreads the free width left over by colNumber items over colNumber + 7 gaps and pads each
     * side of the page by the compensation padding plus four such gaps. For a 1080 px width, 200
     * px items and 4 columns: (1080 - 800) / 11 = 25, so each side gets the compensation padding +
     * 100 px. A negative spacing, when the items are wider than the screen, is clamped to 0.
     */
    private void setPanelPadding(View pagerView, int colNumber) {
        int itemWidth = getResources().getDimensionPixelSize(R.dimen.transitions_wisdomcell_width);
        int padding = getResources().getDimensionPixelSize(R.dimen.transitions_wisdomcell_compensation_padding);
        int widthPixels = LayoutUtil.getScreenSize(mLauncher, false, true).x;
        // Integer division; the (int) cast changes nothing.
        int spacing = (int) ((widthPixels - itemWidth * colNumber) / (colNumber + 7));
        final int totalContainerPadding = padding + DataProcessUtil.getMaxValue(spacing, 0) * 4;
        pagerView.setPaddingRelative(totalContainerPadding, getPaddingTop(), totalContainerPadding, getPaddingBottom());
    }

    private void addPager() {
        final Context context = getContext();
        // Removes every existing child so this container holds exactly one pager. The orientation
        // is chosen once, at construction, from mLauncher.isLand().
        removeAllViews();
        if (mLauncher.isLand()) {
            addVerticalPager(context);
        } else {
            addHorizontalPager(context);
        }
    }

    private void addVerticalPager(Context context) {
        VerticalViewPager vPager = new VerticalViewPager(context);
        vPager.setId(R.id.vertical_view_pager);
        // Wraps the width and fills the height, so the pages stack vertically beside the workspace
        // in landscape.
        ViewGroup.LayoutParams pagerLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        addView(vPager, pagerLayoutParams);
        mPager = vPager;
        VerticalAdapter effectVerticalAdapter = new VerticalAdapter(mPagerList);
        vPager.setAdapter(effectVerticalAdapter);
        vPager.setCurrentItem(0, false);
        vPager.setOnPageChangeListener(mVerticalChangeListener);
    }

    private void addHorizontalPager(Context context) {
        RtlViewPager vPager = new RtlViewPager(context);
        vPager.setId(R.id.view_pager);
        // Fills the width and wraps the height, the portrait counterpart of the vertical pager's
        // layout params.
        ViewGroup.LayoutParams pagerLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(vPager, pagerLayoutParams);
        mPager = vPager;
        ViewPagerAdapter effectPageAdapter = new ViewPagerAdapter(mPagerList);
        vPager.setAdapter(effectPageAdapter);
        vPager.setCurrentItem(0, false);
        // Same behaviour as mVerticalChangeListener, but typed for ViewPager.
        vPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(final int i) {
                switch (i) {
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        showScrollingIndicator(true);
                        break;
                    case ViewPager.SCROLL_STATE_IDLE:
                        flashScrollingIndicator(false);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                showScrollingIndicator(false);
            }

            @Override
            public void onPageSelected(int i) {
            }
        });
    }

    /**
     * setupViews
     */
    public void setupViews() {
        // The spacer between items is spaceWidth tall in landscape and spaceWidth wide in
        // portrait, while every text item gets the fixed width from
        // transitions_wisdomcell_realy_width.
        int spaceWidth = getSpaceWidth();
        ViewGroup.LayoutParams framParams;
        if (mLauncher.isLand()) {
            framParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, spaceWidth);
        } else {
            framParams = new ViewGroup.LayoutParams(spaceWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int marginWidth = getContext().getResources()
                .getDimensionPixelSize(R.dimen.transitions_wisdomcell_realy_width);
        ViewGroup.LayoutParams textParams = new ViewGroup.LayoutParams(marginWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        int pageSize = mPagerList.size();
        for (int i = 0; i < pageSize; i++) {
            setupOnPageEffectView(i, framParams, textParams);
        }
    }

    /**
     * Uses the same 4-column layout as setPanelPadding, with 4 + 7 = 11 gaps and integer division:
     * for 1080 px and 200 px items, (1080 - 800) / 11 = 25, plus twice the compensation padding.
     */
    private int getSpaceWidth() {
        int compensationWidth = getResources().getDimensionPixelSize(R.dimen.transitions_wisdomcell_compensation_padding);
        int view_width = getResources().getDimensionPixelSize(R.dimen.transitions_wisdomcell_width);
        int widthPixels = LayoutUtil.getScreenSize(mLauncher, false, true).x;
        int gridAvailable_Width = widthPixels - view_width * 4;
        int verticalSpace = gridAvailable_Width / 11;
        return verticalSpace + compensationWidth * 2;
    }

    /**
     * Page i holds items i*4 to i*4+3, with a spacer before each item except the first on the
     * page. With 6 items, page 1 gets items 4 and 5 with one spacer between them; index 6 ends the
     * loop. An inflated view that is not a TextView stops filling the rest of the page.
     */
    private void setupOnPageEffectView(int i, ViewGroup.LayoutParams framParams, ViewGroup.LayoutParams textParams) {
        if (i < 0 || i >= mPagerList.size()) {
            Logger.err(TAG, " currentPage:" + i);
            return;
        }
        List<TransitionEffectItem> items = mHelper.getTransitionItems();
        final int size = items.size();
        View currentView = mPagerList.get(i);
        if (!(currentView instanceof LinearLayout)) {
            return;
        }
        LinearLayout currentPageView = (LinearLayout) currentView;
        for (int position = 0; position < 4; position++) {
            int currentIndex = i * 4 + position;
            if (currentIndex >= size) {
                return;
            }
            // position > 0 already implies currentIndex > 0, so only position decides whether a
            // spacer is added.
            if (currentIndex > 0 && position > 0) {
                View vertical = View.inflate(getContext(), R.layout.cells_space, null);
                currentPageView.addView(vertical, framParams);
            }
            TransitionEffectItem effectItem = items.get(currentIndex);
            View effectView = mInflater.inflate(R.layout.transition_effect_item, null);
            if (!(effectView instanceof TextView)) {
                return;
            }
            TextView view = (TextView) effectView;
            view.setText(effectItem.getEffectTitles());

            // Links the item to its view so that bindItems, clearItems and onFinishInflate can
            // reach it through the helper's item list.
            effectItem.setView(view);
            view.setContentDescription(effectItem.getEffectTitles());

            // The tag carries the item back to onClick and findTransitionTypeTextView through
            // getTransitionEffectItem.
            view.setTag(effectItem);
            view.setOnClickListener(this);
            // In productivity-dock mode the default focus highlight is turned off and the shared
            // corner hover listener is used.
            if (Settings.isProductivityDockEnable()) {
                view.setDefaultFocusHighlightEnabled(false);
                view.setOnHoverListener(ProductivityUtilities.CORNER_HOVER_LISTENER);
            }
            currentPageView.addView(view, textParams);
        }
    }

    /**
     * clearAllTextColor
     */
    public void clearAllTextColor() {
        for (View currentView : mPagerList) {
            if (!(currentView instanceof LinearLayout)) {
                continue;
            }
            LinearLayout currentPageView = (LinearLayout) currentView;
            int childCount = currentPageView.getChildCount();
            for (int index = 0; index < childCount; index++) {
                final View child = currentPageView.getChildAt(index);
                if (child instanceof TextView) {
                    clearOneTextColor((TextView) child);
                }
            }
        }
    }

    private void clearOneTextColor(TextView child) {
        child.setSelected(false);
        child.setBackground(null);
    }

    /**
     * setForcePreViewAnim
     *
     * @param transitionType
     *          String the type of transition effect
     * @param isAnimating
     *          the status  of isPreViewAnimating of cellLayout
     * @param cellLayout
     *          Cell layout will set isPreViewAnimating in flip transition type
     */
    private void setForcePreViewAnim(CellLayout cellLayout, String transitionType, boolean isAnimating) {
        // Acts only for the Flipover type on devices whose resources force-disable the preview
        // animation; then only the given cell layout gets the flag. The callers pass the screen
        // two panel steps to the right.
        if (DeviceResourceManager.getDeviceResource(getContext()).isForceDisablePreviewAnim()
                && "Flipover".equals(transitionType)) {
            if (null != cellLayout) {
                cellLayout.setIsPreViewAnimating(isAnimating);
            }
        }
    }

    /**
     * Each view gets a [fade-out, fade-in] pair from createAlphaAnimator. set1 plays every
     * fade-out together and set2 every fade-in together. The views are the left and right
     * neighbour screens, their second panels in multi-panel mode, and the home or cell views of
     * the left, right and current screens. Left screens fade with the default interpolator, right
     * ones with mInterpolator. For example, with 1 panel, current page 0 and 3 screens, the left
     * branch is skipped and screen 1 plus the home views of screens 1 and 0 are animated.
     */
    private void initPreviewAnimatorSet(AnimatorSet set1, AnimatorSet set2, int currentPage) {
        List<List<ObjectAnimator>> bitmapCellAnims = new ArrayList<>();
        if (currentPage - mPanelCount >= 0) {
            CellLayout cellLayout = mWorkspace.getScreenByIndex(currentPage - mPanelCount);
            // ObjectAnimator resolves "FastAlphaWithBg" to a setFastAlphaWithBg setter on the cell
            // layout.
            bitmapCellAnims.add(createAlphaAnimator(cellLayout, "FastAlphaWithBg", null));
            addHomeAndCellAddAlphaAnimator(bitmapCellAnims, cellLayout);
        }
        if (mPanelCount > 1 && currentPage - mPanelCount + 1 >= 0) {
            CellLayout cellLayout = mWorkspace.getScreenByIndex(currentPage - mPanelCount + 1);
            bitmapCellAnims.add(createAlphaAnimator(cellLayout, "FastAlphaWithBg", null));
        }
        int pageCount = mWorkspace.getChildCount();
        if (currentPage + mPanelCount < pageCount) {
            CellLayout cellLayout = mWorkspace.getScreenByIndex(currentPage + mPanelCount);
            bitmapCellAnims.add(createAlphaAnimator(cellLayout, "FastAlphaWithBg", mInterpolator));
            addHomeAndCellAddAlphaAnimator(bitmapCellAnims, cellLayout);
        }
        if (mPanelCount > 1 && currentPage + mPanelCount + 1 < pageCount) {
            CellLayout cellLayout = mWorkspace.getScreenByIndex(currentPage + mPanelCount + 1);
            bitmapCellAnims.add(createAlphaAnimator(cellLayout, "FastAlphaWithBg", mInterpolator));
        }
        addHomeAndCellAddAlphaAnimator(bitmapCellAnims, mWorkspace.getScreenByIndex(currentPage));
        List<Animator> alphaGoneAnims = new ArrayList<>();
        for (int i = 0; i < bitmapCellAnims.size(); i++) {
            // Null views yield empty lists, which are skipped here and in the next loop.
            if (bitmapCellAnims.get(i).isEmpty()) {
                continue;
            }
            alphaGoneAnims.add(bitmapCellAnims.get(i).get(0));
        }
        List<Animator> alphaVisibleAnims = new ArrayList<>();
        for (int i = 0; i < bitmapCellAnims.size(); i++) {
            if (bitmapCellAnims.get(i).isEmpty()) {
                continue;
            }
            alphaVisibleAnims.add(bitmapCellAnims.get(i).get(1));
        }
        if (!alphaGoneAnims.isEmpty()) {
            set1.playTogether(alphaGoneAnims);
        }
        if (!alphaVisibleAnims.isEmpty()) {
            set2.playTogether(alphaVisibleAnims);
        }
        // Inside the sequential whole set, this delays the fade-in by 200 ms after the swing back
        // ends.
        set2.setStartDelay(200L);
    }

    /**
     * Without the two-panel fold, only screens that are not plus screens fade their two home image
     * views. With it, a plus screen fades its add cell. Any other screen fades its minus cell when
     * it has no inner children, and always fades its two home image views.
     */
    private void addHomeAndCellAddAlphaAnimator(List<List<ObjectAnimator>> bitmapCellAnims, CellLayout cellLayout) {
        if (cellLayout == null) {
            return;
        }
        if (!RoPropConstant.FOLD_DEVICE_TWO_PANELS_ENABLE) {
            if (!cellLayout.isPlusScreen()) {
                bitmapCellAnims.add(createAlphaAnimator(cellLayout.getHomeImageView(), "alpha", mInterpolator));
                bitmapCellAnims.add(createAlphaAnimator(cellLayout.getHomeImageViewBg(), "alpha", mInterpolator));
            }
        } else {
            if (cellLayout.isPlusScreen()) {
                bitmapCellAnims.add(createAlphaAnimator(cellLayout.getCellAdd(), "alpha", mInterpolator));
                bitmapCellAnims.add(createAlphaAnimator(cellLayout.getCellAdd(), "alpha", mInterpolator));
            } else {
                if (cellLayout.getInnerChildCount() == 0) {
                    bitmapCellAnims.add(createAlphaAnimator(cellLayout.getCellMinus(), "alpha", mInterpolator));
                    bitmapCellAnims.add(createAlphaAnimator(cellLayout.getCellMinus(), "alpha", mInterpolator));
                }
                bitmapCellAnims.add(createAlphaAnimator(cellLayout.getHomeImageView(), "alpha", mInterpolator));
                bitmapCellAnims.add(createAlphaAnimator(cellLayout.getHomeImageViewBg(), "alpha", mInterpolator));
            }
        }
    }

    /**
     * Returns [fade-out 1→0, fade-in 0→1], each 200 ms; initPreviewAnimatorSet relies on this
     * order through indices 0 and 1. A null view gives an empty list, and a null interpolator
     * leaves the animator's default in place.
     */
    private List<ObjectAnimator> createAlphaAnimator(View view, String property, Interpolator interpolator) {
        if (view == null) {
            return Collections.emptyList();
        }
        ObjectAnimator alphaGone = ObjectAnimator.ofFloat(view, property, 1.0f, 0.0f);
        alphaGone.setDuration(200);
        if (interpolator != null) {
            alphaGone.setInterpolator(interpolator);
        }
        ObjectAnimator alphaVisible = ObjectAnimator.ofFloat(view, property, 0.0f, 1.0f);
        alphaVisible.setDuration(200);
        if (interpolator != null) {
            alphaVisible.setInterpolator(interpolator);
        }
        return Arrays.asList(alphaGone, alphaVisible);
    }

    /**
     * createPreviewSwimAnimator
     *
     * @param from scrolls away from the current page
     * @param to scrolls back to the current page
     * @param currentPage the current page
     */
    private void createPreviewSwimAnimator(ObjectAnimator from, ObjectAnimator to, final String type,
                                           final int currentPage, final boolean isRight2Left) {
        final List<CellLayout> currentChild = getPreviewSwimCellLayout(currentPage, mWorkspace.getNearPage(currentPage));
        final List<CellLayout> leftChild = getPreviewSwimCellLayout(currentPage - mPanelCount,
                currentPage - mPanelCount + 1);
        final List<CellLayout>  rightChild = getPreviewSwimCellLayout(currentPage + mPanelCount,
                currentPage + mPanelCount + 1);
        // May be null; setForcePreViewAnim checks for null before using it.
        final CellLayout secondRightCellLayout = mWorkspace.getScreenByIndex(currentPage + mPanelCount * 2);

        from.setDuration(500);
        from.setInterpolator(mInterpolator);
        from.setStartDelay(0);
        from.addListener(getListener(type, currentChild, leftChild, rightChild, secondRightCellLayout));
        from.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (mWorkspace != null) {
                    mWorkspace.getHwTransition().setIsRight2Left(isRight2Left);
                }
            }
        });

        to.setDuration(500);
        to.setInterpolator(mInterpolator);
        to.setStartDelay(150);
        // Captured before anything starts, because the start listener from getListener sets the
        // background to null; to's end listener puts this bitmap back.
        final Bitmap bitmap = mWorkspace.getHwTransition().getBackground();
        to.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (mWorkspace != null) {
                    mWorkspace.getHwTransition().setIsRight2Left(!isRight2Left);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mWorkspace.setPreviewMode(false);
                mWorkspace.getHwTransition().setBackground(bitmap);
                if (null != leftChild) {
                    doAnimationForLeftOrRightCellLayout(leftChild, 0.0f, false);
                }
                if (null != rightChild) {
                    doAnimationForLeftOrRightCellLayout(rightChild, 0.0f, false);
                    setForcePreViewAnim(secondRightCellLayout, type, false);
                }
                if (null != currentChild) {
                    doAnimationForCurrentCellLayout(currentChild, false);
                }
            }
        });
    }

    /**
     * Always returns a new two-entry list [page, near page]; an entry is null when its index is
     * outside the workspace's children, and the near page is used only in multi-panel mode.
     */
    private List<CellLayout> getPreviewSwimCellLayout(int currentPage, int nearPage) {
        CellLayout currentCellLayout = null;
        CellLayout nearCellLayout = null;
        int count = mWorkspace.getChildCount();
        if (currentPage >= 0 && currentPage < count) {
            currentCellLayout = mWorkspace.getScreenByIndex(currentPage);
        }
        if (mPanelCount > 1 && (nearPage >= 0 && nearPage < count)) {
            nearCellLayout = mWorkspace.getScreenByIndex(nearPage);
        }
        return new ArrayList<>(Arrays.asList(currentCellLayout, nearCellLayout));
    }

    /**
     * On start: enters workspace preview mode with the chosen transition type and no background,
     * shows the left and right screens at full alpha with the preview flag set, sets the Flipover
     * flag on the second right screen where it applies, and flags the current screens.
     */
    private AnimatorListenerAdapter getListener(final String type, final List<CellLayout> currentChild,
            final List<CellLayout> leftChild, final List<CellLayout> rightChild, final CellLayout secondRightCellLayout) {
        return new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (mWorkspace != null) {
                    mWorkspace.setPreviewMode(true);
                    mWorkspace.getHwTransition().setTransitionType(type);
                    mWorkspace.getHwTransition().setBackground(null);
                }
                if (null != leftChild) {
                    doAnimationForLeftOrRightCellLayout(leftChild, 1.0f, true);
                }
                if (null != rightChild) {
                    doAnimationForLeftOrRightCellLayout(rightChild, 1.0f, true);
                    setForcePreViewAnim(secondRightCellLayout, type, true);
                }
                if (null != currentChild) {
                    doAnimationForCurrentCellLayout(currentChild, true);
                }
            }
        };
    }

    /**
     * Null entries, which mark out-of-range pages, are skipped.
     */
    private void doAnimationForLeftOrRightCellLayout(List<CellLayout> leftOrRightChild, float alpha, boolean previewAnim) {
        for (CellLayout cellLayout : leftOrRightChild) {
            if (null != cellLayout) {
                cellLayout.setAlpha(alpha);
                cellLayout.setIsPreViewAnimating(previewAnim);
            }
        }
    }

    /**
     * Alpha is forced back to 1 only when the preview ends; invalidate makes each screen redraw
     * with the changed flag.
     */
    private void doAnimationForCurrentCellLayout(List<CellLayout> currentChild,
            boolean previewAnim) {
        for (CellLayout cellLayout : currentChild) {
            if (null != cellLayout) {
                cellLayout.setIsPreViewAnimating(previewAnim);
                if (!previewAnim) {
                    cellLayout.setAlpha(1.0f);
                }
                cellLayout.invalidate();
            }
        }
    }

    /**
     * Builds the sequence fade-out set, swing away, swing back, fade-in set, and marks the preview
     * running until the whole set ends.
     */
    private void startPreViewAnimation(final String type) {
        mIsPreviewAnimating = true;
        AnimatorSet animationSet1 = new AnimatorSet();
        AnimatorSet animationSet2 = new AnimatorSet();
        int currentPage = mWorkspace.getCurrentPage();
        initPreviewAnimatorSet(animationSet1, animationSet2, currentPage);
        // The swing targets the next group to the right, or the previous group in the cases below.
        // With LTR, 1 panel, 5 screens and current page 4, 4 == 5 - 1, so the swing goes to page
        // 3's offset. With RTL it goes to currentPage - mPanelCount unless the current page is 0.
        int currentScrollX = mWorkspace.getChildOffset(currentPage + mPanelCount);
        int nearScrollX = mWorkspace.getChildOffset(currentPage - mPanelCount);
        int backScrollX = mWorkspace.getChildOffset(currentPage);
        if (RtlUtil.isRtl(getResources())) {
            if (currentPage != 0) {
                currentScrollX = nearScrollX;
            }
        } else {
            if (currentPage == mWorkspace.getChildCount() - mPanelCount) {
                currentScrollX = nearScrollX;
            }
        }
        // ObjectAnimator resolves "TransitionScrollX" to a setTransitionScrollX setter on the
        // workspace.
        ObjectAnimator from = ObjectAnimator.ofInt(mWorkspace, "TransitionScrollX", backScrollX, currentScrollX);
        ObjectAnimator to = ObjectAnimator.ofInt(mWorkspace, "TransitionScrollX", currentScrollX, backScrollX);
        // The last argument tells the transition whether the outward swing moves to a larger
        // scroll offset; the to listener flips it for the way back.
        createPreviewSwimAnimator(from, to, type, currentPage, currentScrollX > backScrollX);
        // fade out, swing away and back, then fade in
        mAnimationSetWhole = new AnimatorSet();
        mAnimationSetWhole.playSequentially(animationSet1, from, to, animationSet2);
        // Captured now so that the end listener can reset the alpha of the screens that were
        // current when the preview began.
        final CellLayout currentChild = mWorkspace.getScreenByIndex(currentPage);
        final CellLayout currentNearChild = mWorkspace.getScreenByIndex(mWorkspace.getNearPage(currentPage));
        mAnimationSetWhole.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                mWorkspace.getHwTransition().setLayerTransparent(false);
                mWorkspace.getHwTransition().setIsAutoSwingAnim(true);
                mWorkspace.updateChildrenLayersEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (null != currentChild) {
                    currentChild.setAlpha(1.0f);
                }
                if (null != currentNearChild) {
                    currentNearChild.setAlpha(1.0f);
                }
                // Layer transparency is restored to match the launcher window format, undoing the
                // opaque setting made at the start.
                mWorkspace.getHwTransition().setLayerTransparent(mLauncher.getWindowFormat() == PixelFormat.TRANSPARENT);
                mWorkspace.getHwTransition().setIsAutoSwingAnim(false);
                mIsPreviewAnimating = false;
                mWorkspace.updateChildrenLayersEnabled(false);
                mWorkspace.invalidate();
            }
        });
        mAnimationSetWhole.start();
    }

    /**
     * end animation
     */
    public void endAnimation() {
        if (mAnimationSetWhole != null) {
            mAnimationSetWhole.end();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mIsPreviewAnimating) {
            return true;
        }
        try {
            return super.onInterceptTouchEvent(event);
        } catch (Exception e) {
            Logger.warn(TAG, "onInterceptTouchEvent. Exception.");
        }
        return false;
    }

    @Override
    public void scrollTo(int x, int y) {
        if (!isScrollEnable()) {
            return;
        }
        super.scrollTo(x, y);
    }

    /**
     * define effect index
     *
     * @param index
     *            int
     */
    public void setEffect(int index) {
        Workspace workspace = mLauncher.getWorkspace();
        int defIndex = Settings.getEffectIdex();
        String defValue = TRANSITION_EFFECT_TYPES[defIndex];
        workspace.getHwTransition().setTransitionType(
                DataProcessUtil.getArrayValue(index, TRANSITION_EFFECT_TYPES, defValue));
        mPanelCount = mWorkspace.getPanelCount();
        workspace.getHwTransition().setPanelCount(mPanelCount);

        reportTransitions(index);
    }

    /**
     * Compares against the index still saved in Settings and reports event 1001 with the new
     * effect name only when it differs.
     */
    private void reportTransitions(int index) {
        int oldEffectIndex = Settings.getEffectIdex();
        if (oldEffectIndex != index) {
            LauncherReporter.reportData(getContext(), 1001, "{\"effect\":\"%s\"}",
                    TRANSITION_EFFECT_TYPES[index]);
        }
    }

    /**
     * Maps the type string to its array index; -1 means no match, so the call logs and stops.
     * setEffect runs before Settings.setEffectIdex so the report sees the old index, then the
     * settings are saved and the wallpaper blur state is refreshed.
     */
    private void createEffect(String typeValue) {
        int saveIdex = getEffectIndex(typeValue);
        if (saveIdex == -1) {
            Logger.err(TAG, " createEffect typeValue invalidate : " + typeValue);
            return;
        }
        setEffect(saveIdex);
        Settings.setEffectIdex(saveIdex);
        LauncherApplication.getActiveInstance().getSettings().save();
        WallpaperUtil.updateRealtimeBlurState();
    }

    /**
     * Linear search returning the first matching index, or -1 when no type matches.
     */
    private int getEffectIndex(String typeValue) {
        int index = -1;
        int length = TRANSITION_EFFECT_TYPES.length;
        for (int i = 0; i < length; i++) {
            String tmp = TRANSITION_EFFECT_TYPES[i];
            if (tmp.equals(typeValue)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Clears every item, selects the saved effect's item, then sends the accessibility hover event
     * to the "Normal" item.
     */
    public void setCurrentSelected() {
        clearAllTextColor();
        setChildSelected(Settings.getEffectIdex());
        setFirstViewFocused();
    }

    /**
     * Always targets the "Normal" item, whatever effect is selected.
     */
    private void setFirstViewFocused() {
        TalkBackUtils.handleAccessibilityHoverEvent(findTransitionTypeTextView("Normal"));
    }

    /**
     * The index must lie within TRANSITION_EFFECT_TYPES; otherwise the call logs and returns. In
     * productivity-dock mode the found item also takes focus when the last input came from a
     * keyboard.
     */
    private void setChildSelected(int oldEffectIndex) {
        if (oldEffectIndex < 0 || oldEffectIndex >= TRANSITION_EFFECT_TYPES.length) {
            Logger.err(TAG, " setChildSelected index invalidate, index = " + oldEffectIndex);
            return;
        }
        String hwTransitionType = TRANSITION_EFFECT_TYPES[oldEffectIndex];
        Logger.info(TAG, "setChildSelected hwTransitionType:" + hwTransitionType + " index=" + oldEffectIndex);
        TextView tv = findTransitionTypeTextView(hwTransitionType);
        if (tv == null) {
            Logger.info(TAG, "setChildSelected. No child match given effect type.");
            return;
        }
        if (Settings.isProductivityDockEnable()) {
            if (ProductivityDeskFocusHelper.isKeyboardEvent()) {
                tv.requestFocus();
            }
        }
        tv.setSelected(true);
    }

    /**
     * Scans every page and returns the first text item whose resolved type value equals type, or
     * null when none matches. Spacers and items without a resolvable type are logged and skipped.
     */
    private TextView findTransitionTypeTextView(final String type) {
        for (View currentView : mPagerList) {
            if (!(currentView instanceof LinearLayout)) {
                continue;
            }
            LinearLayout currentPageView = (LinearLayout) currentView;
            int childCount = currentPageView.getChildCount();
            for (int index = 0; index < childCount; index++) {
                final View child = currentPageView.getChildAt(index);
                if (!(child instanceof TextView)) {
                    Logger.err(TAG, "setChildSelected the view is invalidate");
                    continue;
                }
                TextView textView = (TextView) child;
                String typeValue = getTypeValue(textView);
                if (null == typeValue || "".equals(typeValue)) {
                    Logger.err(TAG, "setChildSelected the typeValue is invalidate");
                    continue;
                }
                if (type.equals(typeValue)) {
                    return textView;
                }
            }
        }
        return null;
    }

    /**
     * Returns the item stored by setupOnPageEffectView, or null for a null view or a tag of
     * another type.
     */
    private TransitionEffectItem getTransitionEffectItem(TextView view) {
        if (view == null) {
            Logger.err(TAG, " getTransitionEffectItem the view is null.");
            return null;
        }
        Object tag = view.getTag();
        if (tag instanceof TransitionEffectItem) {
            return (TransitionEffectItem) tag;
        }
        Logger.err(TAG, "onClick the tag of view is invalidate");
        return null;
    }

    private String getTypeName(TextView view) {
        TransitionEffectItem effectItem = getTransitionEffectItem(view);
        if (effectItem == null) {
            Logger.err(TAG, " getTypeName the view is null.");
            return null;
        }
        return effectItem.getTypeName();
    }

    /**
     * The item's type name is a field name that getClassTransitionType resolves to a transition
     * type string.
     */
    private String getTypeValue(TextView view) {
        String typeName = getTypeName(view);
        if (typeName == null) {
            Logger.err(TAG, "getType the type value is null.");
            return null;
        }
        return getClassTransitionType(typeName);
    }

    /**
     * Used by onClick with the result of getTypeName, which may be null.
     */
    private String getTypeValue(String effectType) {
        if (effectType == null) {
            Logger.err(TAG, "getType the type value is null.");
            return null;
        }
        return getClassTransitionType(effectType);
    }

    /**
     * Reads the field named effectName from com.huawei.hwtransition.HwTransition through
     * LauncherHelper.getFieldValue. Only a String value is returned; anything else gives null.
     */
    private String getClassTransitionType(String effectName) {
        Object field = LauncherHelper.getFieldValue("com.huawei.hwtransition.HwTransition", effectName, null);
        if (field instanceof String) {
            return (String) field;
        }
        return null;
    }

    /**
     * setCurrentItem
     *
     * @param item
     *            page index
     * @param smoothScroll
     *            smoothScroll if do animation
     */
    public void setCurrentItem(int item, boolean smoothScroll) {
        if (mPager == null) {
            return;
        }
        if (mPager instanceof VerticalViewPager) {
            ((VerticalViewPager) mPager).setCurrentItem(item, smoothScroll);
        } else if (mPager instanceof ViewPager) {
            ((ViewPager) mPager).setCurrentItem(item, smoothScroll);
        }
    }

    @Override
    public void onClick(View view) {
        Logger.info(TAG, "onClick mLauncher.getWorkspace().isPageMoving() = "
                + mLauncher.getWorkspace().isPageMoving());
        if (mLauncher.getWorkspace().isPageMoving() ||
                mLauncher.getWorkspace().getState() != GridPagedWorkspace.State.EDIT_MODE) {
            return;
        }
        TextView textView = null;
        if (view instanceof TextView) {
            textView = (TextView) view;
        }
        if (textView == null) {
            Logger.err(TAG, " onClick the click view is not TextView. view is " + view);
            return;
        }
        String typeValue = getTypeValue(getTypeName(textView));
        if (null == typeValue || "".equals(typeValue)) {
            Logger.err(TAG, "onClick the typeValue is invalidate");
            return;
        }
        if (mIsPreviewAnimating) {
            int effectToIdentity = Settings.getEffectIdex();
            if (typeValue.equals(TRANSITION_EFFECT_TYPES[effectToIdentity])) {
                return;
            }
            endAnimation();
        }
        clearAllTextColor();
        textView.setSelected(true);
        createEffect(typeValue);
        mLauncher.closeFolder();
        startPreViewAnimation(mWorkspace.getHwTransition().getTransitionType());
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == View.GONE || visibility == View.INVISIBLE) {
            mIsVisible = false;
        } else if (visibility == View.VISIBLE) {
            mIsVisible = true;
        }
    }

    @Override
    public void bindItems() {
        Resources resources = mLauncher.getResources();
        List<TransitionEffectItem> items = mHelper.getTransitionItems();
        for (TransitionEffectItem effectItem : items) {
            try {
                Drawable drawable = ResourcesCompat.getDrawable(resources, effectItem.getIconId(), null);
                effectItem.setEffectIcons(drawable);
                if (effectItem.getView() != null) {
                    effectItem.getView().setCompoundDrawablesWithIntrinsicBounds(null, effectItem.getEffectIcons(),
                            null, null);
                }
            } catch (Exception e) {
                Logger.err(TAG, " bindItems exception.effect title = " + effectItem.getEffectTitles(), e);
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        List<TransitionEffectItem> items = mHelper.getTransitionItems();
        if (items == null) {
            return;
        }
        for (TransitionEffectItem effectItem : items) {
            if (effectItem.getView() != null) {
                CellNumCalculator.getInstance(getContext()).resetTextViewMaxSize(effectItem.getView());
            }
        }
        if (mPager != null) {
            Resources res = getResources();
            int bottomPadding = res.getDimensionPixelOffset(R.dimen.edit_panel_bottom_padding);
            mPager.setPaddingRelative(getPaddingStart(), getPaddingTop(), getPaddingRight(), bottomPadding);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int maxHeight = Integer.MIN_VALUE;
        int minHeight = Integer.MAX_VALUE;
        for (View currentView : mPagerList) {
            if (!(currentView instanceof LinearLayout)) {
                continue;
            }
            LinearLayout currentPageView = (LinearLayout) currentView;
            int childCount = currentPageView.getChildCount();
            for (int index = 0; index < childCount; index++) {
                final View child = currentPageView.getChildAt(index);
                if (!(child instanceof TextView)) {
                    Logger.err(TAG, "setChildSelected the view is invalidate");
                    continue;
                }
                int measuredHeight = ((TextView) child).getMeasuredHeight();
                minHeight = Math.min(minHeight, measuredHeight);
                maxHeight = Math.max(maxHeight, measuredHeight);
            }
            Resources resources = getResources();
            currentView.setPaddingRelative(getPaddingStart(),
                    resources.getDimensionPixelOffset(R.dimen.edit_cell_top_padding),
                    getPaddingRight(), getPaddingBottom());
        }
        if (minHeight == maxHeight) {
            return;
        }
        // give every item the height of the tallest one
        for (View currentView : mPagerList) {
            if (!(currentView instanceof LinearLayout)) {
                continue;
            }
            LinearLayout currentPageView = (LinearLayout) currentView;
            int childCount = currentPageView.getChildCount();
            for (int index = 0; index < childCount; index++) {
                final View child = currentPageView.getChildAt(index);
                if (!(child instanceof TextView)) {
                    Logger.err(TAG, "setChildSelected the view is invalidate");
                    continue;
                }
                ((TextView) child).setHeight(maxHeight);
            }
        }
    }

    @Override
    @SuppressLint("PreferForInArrayList")
    public void clearItems() {
        List<TransitionEffectItem> items = mHelper.getTransitionItems();
        for (TransitionEffectItem effectItem : items) {
            if (effectItem.getView() != null) {
                effectItem.getView().setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
            effectItem.setEffectIcons(null);
        }
    }

    @Override
    protected void showScrollingIndicator(boolean immediately) {
        if (getChildCount() <= 1) {
            return;
        }
        super.showScrollingIndicator(immediately);
    }

    @Override
    protected void hideScrollingIndicator(boolean immediately) {
        if (getChildCount() <= 1) {
            return;
        }
        super.hideScrollingIndicator(immediately);
    }

    /**
     * cancelAnimation
     */
    public void cancelAnimation() {
        if (mAnimationSetWhole != null) {
            mAnimationSetWhole.cancel();
            mAnimationSetWhole = null;
        }
    }

    @Override
    public void setInsets(Rect insets) {
        Logger.info(TAG, "setInsets:" + insets + " view:" + this);
    }

    /**
     * get TransitionEffect type
     *
     * @param currentEffectIndex current effect index
     * @return TransitionEffect type
     */
    public static Optional<String> getTransitionEffectType(int currentEffectIndex) {
        if (currentEffectIndex >= TRANSITION_EFFECT_TYPES.length || 0 > currentEffectIndex) {
            return Optional.empty();
        }
        return Optional.of(TRANSITION_EFFECT_TYPES[currentEffectIndex]);
    }

    /**
     * False only while the panel is visible and a preview is running.
     */
    private boolean isScrollEnable() {
        return !(mIsVisible && mIsPreviewAnimating);
    }

    @Override
    public int getViewIndicator() {
        return R.id.effect_view_indicator;
    }

    /**
     * is preview animating
     *
     * @return is preview animating
     */
    public boolean isPreviewAnimating() {
        return mIsPreviewAnimating;
    }

    /**
     * Sets Workspace
     *
     * @param workspace Workspace
     */
    public void setWorkspace(final Workspace workspace) {
        mWorkspace = workspace;
    }
}
