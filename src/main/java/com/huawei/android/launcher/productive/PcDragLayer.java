/*
 * Routes input and draws overlays for the PC-mode home screen: it sees key, touch and hover events
 * before its children do, and paints drop animations, blur, a background dim and a highlighted app
 * around them. Touch interception first runs checkParams. It then tracks one active pointer,
 * closes open folders or popups when a tap lands outside them, and dismisses the home dialog on a
 * plain tap in empty workspace space. After that, resize frames, the hiboard client and the drag
 * controller each get a chance to claim the event. Drop animations pass through the
 * animateViewIntoPosition overloads into animateView, which stores an AnimatorEntity that its
 * update listener fills and dispatchDraw paints after the children. dispatchKeyEvent uses
 * mLauncher and mDragController without a null check, so setup has to run before key events
 * arrive.
 */
package com.huawei.android.launcher.productive;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.animation.Interpolator;
import android.widget.SearchView;
import android.widget.TextView;

import com.huawei.android.launcher.AbstractFloatingView;
import com.huawei.android.launcher.AppWidgetResizeFrame;
import com.huawei.android.launcher.BaseActivity;
import com.huawei.android.launcher.BlurWithIconDrawable;
import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.DragView;
import com.huawei.android.launcher.FloatingIconsPanel;
import com.huawei.android.launcher.Insettable;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.LauncherAppWidgetHostView;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.ShortcutAndWidgetContainer;
import com.huawei.android.launcher.anim.Interpolators;
import com.huawei.android.launcher.animutils.LauncherAnimUtils;
import com.huawei.android.launcher.folder.FolderAnimationListener;
import com.huawei.android.launcher.hiboard.HiBoardClientManager;
import com.huawei.android.launcher.hifolder.HiFolder;
import com.huawei.android.launcher.layout.LayoutUtil;
import com.huawei.android.launcher.productive.allapp.PcAllAppsContainerView;
import com.huawei.android.launcher.productive.rencent.utils.PcUiFactory;
import com.huawei.android.launcher.productive.rightclickmenu.PcRightMenuListener;
import com.huawei.android.launcher.report.DragIconReporter;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.system.RtlUtil;
import com.huawei.android.launcher.views.BaseDragLayer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * DragLayer is a FrameLayout that receives two-finger touches for widgets and drag and drop.
 */
public class PcDragLayer extends BaseDragLayer implements FolderAnimationListener, Insettable {
    /**
     * Static filter shared by every instance. It clears no paint flags and adds anti-aliasing and
     * bitmap filtering, and it is set only while the clipped blur or the scaled located app is
     * drawn.
     */
    private static PaintFlagsDrawFilter sAntiAlisFilter = new PaintFlagsDrawFilter(0,
            Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    /**
     * Set by setup and nulled by clearObject. checkParams and the hover path test it for null, but
     * dispatchKeyEvent, handleTouchEvent and handleTouchDown dereference it directly.
     */
    private PcHomeLauncher mLauncher;

    /**
     * Gets key, touch and unhandled-move events only after this layer's own handling has declined
     * them.
     */
    private PcDragController mDragController;

    /**
     * Frame whose resize began on a down over one of its handles. While it is non-null,
     * onTouchEvent sends every move and the final up or cancel to it and consumes the event.
     */
    private AppWidgetResizeFrame mCurrentResizeFrame;

    /**
     * Frames that handleTouchDown hit-tests in list order, so the first frame whose handle region
     * takes the point wins. clearAllResizeFrames removes them all as children.
     */
    private final List<AppWidgetResizeFrame> mResizeFrames = new ArrayList<>();

    /**
     * Touch position when the current resize began. Later moves are sent to the frame as deltas
     * from this point.
     */
    private int mActionDownX;

    private int mActionDownY;

    /**
     * Per-axis scales from the folder animation helper. They shrink both the blur clip rectangle's
     * padding and the rounded-corner radius.
     */
    private float mScaleX;

    private float mScaleY;

    // for drop animation
    private List<AnimatorEntity> mAnimatorEntrys = new ArrayList<AnimatorEntity>();

    /**
     * Drawn a second time at the very end of dispatchDraw, on top of all drop entries, but only
     * while it is still a child of this layer.
     */
    private DragView mDragView;

    /**
     * Default easing for drop animations. calculateAniDuration also uses it to turn distance into
     * duration.
     */
    private TimeInterpolator mCubicEaseOutInterpolator = Interpolators.DEACCEL_1_5;

    /**
     * Set when a drop animation starts. It is cleared either when that drop ends without a
     * fade-out or when its fade-out ends.
     */
    private boolean mIsAnimateViewToDrop;

    /**
     * productive feature : whether touch hover point close folder.
     */
    private boolean mIsHoverPointClosesFolder = false;

    /**
     * Gates drawLocationAppEffect together with a positive mLocationAppBgAlpha. When both hold,
     * the full-size background and mLocationApp are drawn over the children.
     */
    private boolean mIsFindAppAnim;

    private Drawable mLocationAppBg;

    /**
     * Alpha from 0 to 1 for mLocationAppBg; it is multiplied by 255 when drawn.
     */
    private float mLocationAppBgAlpha;

    private int mRoundRectRadius;

    /**
     * Scale about the located app's own centre. 1 draws it at measured size.
     */
    private float mLocationAppScale = 1.0f;

    /**
     * View drawn by hand at mLocationAppCoords, outside the normal child drawing pass.
     */
    private View mLocationApp;

    /**
     * Dim level from 0 to 1 for mBackground. At 0 the dim is skipped entirely; 0.5 draws the black
     * drawable at alpha 127.
     */
    private float mBackgroundAlpha = 0.0f;

    /**
     * Rounded clip rectangle for the blur, computed by setViewRect and reused on each draw so
     * drawing allocates nothing.
     */
    private final RectF mRectF = new RectF();

    /**
     * Path rebuilt from mRectF on every clipped blur draw.
     */
    private final Path mPath = new Path();

    /**
     * When true, the blur is clipped to mRectF with rounded corners; otherwise it fills the whole
     * layer.
     */
    private boolean mIsClipBlur;

    /**
     * Background alpha animation currently running. It is cancelled before a new one starts so two
     * animators never write mBackgroundAlpha at the same time.
     */
    private ValueAnimator mBackgroundFadeOutAnimator;

    /**
     * Black fill under the children whose opacity comes from mBackgroundAlpha.
     * releaseResourcesOnDestroy nulls it, which stops both its drawing and
     * animateBackgroundGradient.
     */
    private Drawable mBackground;

    /**
     * Drawable painted under the children when set. Its alpha is driven by setBlurAlpha.
     */
    private Drawable mBlurEffect;

    /**
     * Size strings in "hSpan*vSpan" form, keyed by frame. reportAdjustWidgetSize compares the
     * widget's current size against them, and clearAllResizeFrames empties them together with
     * mResizeFrames.
     */
    private Map<AppWidgetResizeFrame, String> mResizeFramesSizeMap = new HashMap<>();

    /**
     * Scaled touch slop in pixels. An active pointer that moves further than this from its down
     * point keeps an open folder open.
     */
    private int mSlop;

    /**
     * Layer-relative top-left corner at which mLocationApp is drawn before scaling.
     */
    private int[] mLocationAppCoords = new int[2];

    /**
     * Down position of the active pointer, recorded by activatePointer and compared against moves
     * in closeFolderIfNeeded.
     */
    private float mDownX;

    private float mDownY;

    private AccessibilityManager mAccessibilityManager;

    /**
     * Id of the pointer whose up may close a folder or end name editing. It is INVALID_POINTER_ID
     * when none is tracked, and then eventOverView and closeFolderIfNeeded find no pointer index
     * and do nothing.
     */
    private int mActivePointerId = MotionEvent.INVALID_POINTER_ID;

    /**
     * Set once the active pointer passes the slop. The next up of the gesture only clears it and
     * leaves the folder open.
     */
    private boolean mIsStayOpen;

    /**
     * True from a down until a move arrives or the down is consumed. Only an up that ends such a
     * tap tries to dismiss the home dialog.
     */
    private boolean mIsTouchDownUpOnly;

    private boolean mIsMoveViewAnimating;

    public PcDragLayer(Context context, AttributeSet attrs) {
        super(context, attrs, 4);

        // disables motionEventSplittingEnabled
        setMotionEventSplittingEnabled(false);

        setChildrenDrawingOrderEnabled(true);
        // Looks up setChildrenLayersEnabled by reflection with getMethod on the runtime class. Any
        // lookup or invocation failure is only logged, so construction carries on.
        invokeSetChildrenLayerEnabled();
        setChildrenDrawingCacheEnabled(true);
        setChildrenDrawnWithCacheEnabled(true);
        final Resources res = context.getResources();

        // Solid black is kept at full colour. The visible dim comes from the alpha applied in
        // dispatchDraw, not from the drawable itself.
        mBackground = new ColorDrawable(Color.BLACK);

        mRoundRectRadius = res.getDimensionPixelSize(R.dimen.blurbg_round_corner);
        mLocationAppBg = res.getDrawable(R.drawable.search_app_icon_bg);
        // Slop taken from the system configuration, so it scales with display density.
        mSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        // Kept for the hover path, which only intercepts while touch exploration is on, and for
        // sending folder announcements.
        mAccessibilityManager = getContext().getSystemService(AccessibilityManager.class);
    }

    private void invokeSetChildrenLayerEnabled() {
        try {
            Method method = this.getClass().getMethod("setChildrenLayersEnabled", boolean.class);
            method.invoke(this, true);
        } catch (NoSuchMethodException eNoSuch) {
            Logger.err("DragLayer invokeSetChildrenLayerEnabled:not such method setChildrenLayersEnabled");
        } catch (IllegalArgumentException eIllegal) {
            Logger.err("DragLayer IllegalArgumentException:invoke setChildrenLayersEnabled error.");
        } catch (IllegalAccessException eAcc) {
            Logger.err("DragLayer IllegalAccessException:invoke setChildrenLayersEnabled error.");
        } catch (InvocationTargetException eInvocationTarget) {
            Logger.err("DragLayer InvocationTargetException:invoke setChildrenLayersEnabled error.");
        }
    }

    /**
     * setup control.
     *
     * @param launcher launcher
     * @param controller controller
     */
    public void setup(PcHomeLauncher launcher, PcDragController controller) {
        // Both references are stored before recreateControllers runs, so the touch controllers it
        // builds can reach a ready launcher.
        mLauncher = launcher;
        mDragController = controller;
        recreateControllers();
    }

    /**
     * productive feature : just create Controllers.
     */
    public void recreateControllers() {
        // mActivity comes from the base class. If it is not a PcHomeLauncher, the existing
        // controller list is left unchanged.
        if (mActivity instanceof PcHomeLauncher) {
            mControllers = PcUiFactory.createTouchControllers((PcHomeLauncher) mActivity);
        }
    }

    /**
     * While a folder is open, the DPAD left and right keys are consumed here.
     *
     * @param event key event.
     * @return whether has handled key event.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A null event is refused instead of being passed to the drag controller or the base
        // class.
        if (event == null) {
            Logger.info("DragLayer dispatchKeyEvent event is null");
            return false;
        }
        // Back only closes the shortcuts popup here without consuming the key, so the same event
        // still reaches the checks below and the drag controller.
        if (Settings.isProductivityDockEnable()) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                mLauncher.closeShortcutsContainer();
            }
        }
        // Every link in the dialog, workspace and folder chain is null-checked before the open
        // folder is asked for.
        if (mLauncher.getPcHomeDialog() != null && mLauncher.getPcHomeDialog().getWorkspace() != null
                && mLauncher.getPcHomeDialog().getWorkspace().getOpenFolder() != null) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                Logger.info("DragLayer dispatchKeyEvent folder is not null, intercept KEYCODE_DPAD_LEFT "
                        + "and KEYCODE_DPAD_RIGHT");
                return true;
            }
        }
        // The drag controller sees the key first. The base class dispatches it only when the
        // controller returns false.
        return mDragController.dispatchKeyEvent(event) || super.dispatchKeyEvent(event);
    }

    /**
     * Tests against the active pointer's coordinates, not pointer index 0. When that pointer is
     * absent from the event, findPointerIndex returns -1 and the result is false.
     */
    private boolean eventOverView(View view, MotionEvent ev) {
        if (view == null || ev == null) {
            return false;
        }
        // mHitRect belongs to the base class and is overwritten on every call, so the result must
        // be used before another hit test runs.
        getDescendantRectRelativeToSelf(view, mHitRect);
        int x = 0;
        int y = 0;
        int pointerIndex = ev.findPointerIndex(mActivePointerId);
        if (pointerIndex == MotionEvent.INVALID_POINTER_ID) {
            return false;
        } else {
            x = (int) ev.getX(pointerIndex);
            y = (int) ev.getY(pointerIndex);
        }
        return mHitRect.contains(x, y);
    }

    /**
     * Cavv variant: it uses the event's primary pointer and has no null or pointer-id checks.
     * isOverFolder calls it while accessibility is enabled.
     */
    private boolean eventOverViewForCavv(View view, MotionEvent ev) {
        getDescendantRectRelativeToSelf(view, mHitRect);
        return mHitRect.contains((int) ev.getX(), (int) ev.getY());
    }

    private boolean eventOverViewForFolder(View view, MotionEvent event) {
        // A folder that is hidden or fully transparent never counts as hit, even when the point
        // falls inside its bounds.
        if (view != null && view.getVisibility() == View.VISIBLE && Float.compare(view.getAlpha(), 0.0f) != 0) {
            return eventOverView(view, event);
        }
        return false;
    }

    @SuppressLint("PreferForInArrayList")
    private boolean handleTouchDown(MotionEvent ev, boolean intercept) {
        // Resize frames are tested first, in layer coordinates. A hit hands the frame frame-local
        // coordinates: with frame left 100 and touch x 130, the frame receives 30.
        Rect hitRect = new Rect();
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        for (AppWidgetResizeFrame frame : mResizeFrames) {
            frame.getHitRect(hitRect);
            if (hitRect.contains(x, y)) {
                if (frame.beginResizeIfPointInRegion(x - frame.getLeft(), y - frame.getTop())) {
                    mCurrentResizeFrame = frame;
                    mActionDownX = x;
                    mActionDownY = y;
                    // Once a resize starts, ancestors are told not to intercept, so the rest of
                    // the gesture reaches this layer's onTouchEvent.
                    requestDisallowInterceptTouchEvent(true);
                    return true;
                }
            }
        }
        // While the launcher is paused, only resize handles react to a down.
        if (mLauncher.getPauseStatus()) {
            return false;
        }
        if (Settings.isProductivityDockEnable()) {
            // Any down closes the productivity right-click menu when the dock feature is on.
            PcRightMenuListener.getInstance().closeProductivityMenu();
        }

        final PcPopupContainerWithArrow openShortcutsContainer = mLauncher.getOpenShortcutsContainer();
        if (openShortcutsContainer != null) {
            // A down that reaches an open popup is not treated as a plain tap, so the matching up
            // cannot dismiss the home dialog.
            mIsTouchDownUpOnly = false;
            return handlePopupContainerWithArrow(ev, openShortcutsContainer);
        }
        return false;
    }

    /**
     * Runs the dismissal only for an up that ends a gesture which neither moved nor had its down
     * consumed.
     */
    private void clickSpacePositionDismissPcHomeDialog(MotionEvent event, int action) {
        if (mIsTouchDownUpOnly && action == MotionEvent.ACTION_UP) {
            clickSpacePositionDismissPcHomeDialog(event);
        }
    }

    /**
     * Dismisses the home dialog only when it is showing, no right-click menu is open, no folder is
     * open, the workspace is not invisible, and the tap fell on empty workspace space.
     */
    private void clickSpacePositionDismissPcHomeDialog(MotionEvent event) {
        PcHomeDialog pcHomeDialog = mLauncher.getPcHomeDialog();
        if (pcHomeDialog != null && pcHomeDialog.isShowing()) {
            final PcWorkspace workspace = pcHomeDialog.getWorkspace();
            if (workspace != null) {
                if (PcRightMenuListener.getInstance().isShowing()) {
                    // wallpaper or workspace menu is showing.
                    return;
                } else {
                    // A touch that landed on another right-menu dialog leaves a flag set. It is
                    // cleared here, and the dismissal checks below still run.
                    if (PcRightMenuListener.getInstance().checkRightMenuDialogTouchedOutside()) {
                        // click on the other right menu dialog, skip dismissByClick and clear old flag.
                        PcRightMenuListener.getInstance().clearRightMenuDialogTouchedOutside();
                    }
                }
                if (workspace.getOpenFolder() != null) {
                    // A folder is opened, keep the dialog
                    return;
                }
                if (workspace.getVisibility() == View.INVISIBLE) {
                    return;
                }
                if (checkEventInSpacePositionOfWorkspace(event)) {
                    // Raw screen coordinates are passed so the dialog can react at the tap's
                    // on-screen position.
                    pcHomeDialog.dismissByClick(false, (int) event.getRawX(), (int) event.getRawY());
                }
            }
        }
    }

    /**
     * Empty space means not on the search plate, not on a grid-locked icon or folder, and not on a
     * hovered navigation dot. These checks run in that order and stop at the first hit.
     */
    private boolean checkEventInSpacePositionOfWorkspace(MotionEvent ev) {
        if (mLauncher == null) {
            Logger.warn("DragLayer ", "mLauncher is null.");
            return false;
        }

        int eventX = (int) ev.getX();
        int eventY = (int) ev.getY();

        if (checkEventInSearchBarViewInSearchPlate(eventX, eventY)) {
            // event in search bar view
            return false;
        }

        if (checkEventInAppIcons(ev, eventX, eventY)) {
            // event in app icon
            return false;
        }

        if (checkEventInNavigationDots(eventX, eventY)) {
            // event in navigation dots
            return false;
        }

        return true;
    }

    /**
     * Side effect: when a navigation dot is hovered (index other than -1), the workspace snaps to
     * that page, and true is returned so the same tap does not dismiss the dialog.
     */
    private boolean checkEventInNavigationDots(int eventX, int eventY) {
        PcHomeDialog dialog = mLauncher.getPcHomeDialog();
        // The dot check needs both the device profile's equidistant point map and the dialog's
        // quick navigation view.
        boolean equidistantPointPosMapExisted = ((BaseActivity) mLauncher).getDeviceProfile() != null
                && ((BaseActivity) mLauncher).getDeviceProfile().getEquidistantPointPosMap() != null;
        boolean navigationDotsExisted = dialog != null && dialog.getQuickNavigation() != null;
        if (equidistantPointPosMapExisted && navigationDotsExisted) {
            int currScreen = ((PcBaseQuickNavigationView) dialog.getQuickNavigation()).mCurrHoveredScreen;
            if (currScreen != -1) {
                dialog.getWorkspace().snapToPage(currScreen);
                Logger.warn("DragLayer ", "checkEventInNavigationDots snap to page:" + currScreen);
                return true;
            }
        }
        return false;
    }

    /**
     * Compares the event's x and y with the whole search view's on-screen rectangle.
     */
    private boolean checkEventInSearchBarView(int eventX, int eventY) {
        PcAllAppsContainerView view = mLauncher.getAppsView();
        if (view != null) {
            SearchView searchView = view.getSearchBarView();
            if (searchView != null) {
                int[] location = new int[2];
                searchView.getLocationOnScreen(location);
                int leftPosition = location[0];
                int rightPosition = location[0] + searchView.getWidth();
                int topPosition = location[1];
                int bottomPosition = location[1] + searchView.getHeight();
                Rect rect = new Rect(leftPosition, topPosition, rightPosition, bottomPosition);
                if (rect.contains(eventX, eventY)) {
                    // event in search bar view
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Narrower than checkEventInSearchBarView: only the inner plate view, found by the platform id
     * android:id/search_plate, is tested. checkSearchView combines the two to single out the area
     * around the plate.
     */
    private boolean checkEventInSearchBarViewInSearchPlate(int eventX, int eventY) {
        PcAllAppsContainerView searchRootLayout = mLauncher.getAppsView();
        if (searchRootLayout != null) {
            SearchView searchView = searchRootLayout.getSearchBarView();
            if (searchView != null && searchView.getContext() != null &&
                    searchView.getContext().getResources() != null) {
                // getIdentifier is given the full "package:type/name" form, so both the type and
                // package arguments are null.
                int searchIdentifier = searchView.getContext().getResources().getIdentifier("android:id/search_plate",
                        null, null);
                View view = searchView.findViewById(searchIdentifier);
                if (view != null) {
                    int[] location = new int[2];
                    view.getLocationOnScreen(location);
                    int leftPosition = location[0];
                    int rightPosition = location[0] + view.getWidth();
                    int topPosition = location[1];
                    int bottomPosition = location[1] + view.getHeight();
                    Rect rect = new Rect(leftPosition, topPosition, rightPosition, bottomPosition);
                    if (rect.contains(eventX, eventY)) {
                        // event in search bar view
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Only the current drop layout of the workspace is searched, and a missing dialog or workspace
     * means no hit.
     */
    private boolean checkEventInAppIcons(MotionEvent ev, int eventX, int eventY) {
        PcHomeDialog pcHomeDialog = mLauncher.getPcHomeDialog();
        if (pcHomeDialog == null) {
            return false;
        }
        PcWorkspace workspace = pcHomeDialog.getWorkspace();
        if (workspace == null) {
            return false;
        }
        PcCellLayout pcCellLayout = workspace.getCurrentDropLayout();
        if (checkEventInAppIcons(eventX, eventY, pcCellLayout, ev)) {
            // event in app icons
            return true;
        }
        return false;
    }

    // Whether the event lies on the icon drawable of a grid-locked icon or folder in the given cell layout.
    private boolean checkEventInAppIcons(int eventX, int eventY, PcCellLayout pcCellLayout, MotionEvent ev) {
        if (pcCellLayout == null) {
            Logger.info("DragLayer ", "checkEventInAppIcons, pcCellLayout is null");
            return false;
        }
        // Positions come from child index order and the on-screen origin of this container, not
        // from each child's cell coordinates.
        ViewGroup container = pcCellLayout.getShortcutsAndWidgets();
        if (container == null) {
            Logger.info("DragLayer ", "checkEventInAppIcons, container is null");
            return false;
        }
        int[] loc = new int[2];
        container.getLocationOnScreen(loc);
        // A column count of zero or less would break the division and modulo below, so the search
        // ends there with no hit.
        int colCount = Settings.getPcCellX();
        if (colCount <= 0) {
            Logger.info("DragLayer ", "checkEventInAppIcons, pcCellX is error");
            return false;
        }

        for (int childIndex = 0, count = container.getChildCount(); childIndex < count; childIndex++) {
            final View child = container.getChildAt(childIndex);
            // A null child or one with foreign layout params ends the whole search with false
            // rather than skipping that child.
            if (child == null) {
                Logger.info("DragLayer ", "checkEventInAppIcons, child is null");
                return false;
            }
            if (!(child.getLayoutParams() instanceof PcCellLayout.LayoutParams)) {
                Logger.info("DragLayer ", "checkEventInAppIcons, child's layoutParams is error");
                return false;
            }
            final PcCellLayout.LayoutParams lp = (PcCellLayout.LayoutParams) child.getLayoutParams();
            // Only bubble text icons, folder icons, or children with a running animation are
            // tested.
            if (!(child instanceof BubbleTextView) && child.getAnimation() == null && !(child instanceof PcFolderIcon)) {
                continue;
            }
            if (lp.isLockedToGrid) {
                int iconSize = (int) PcCellNumCalculator.getInstance(mLauncher)
                        .getIconSize(false);
                int paddingLeft = 0;
                int width = child.getWidth();
                int height = child.getHeight();
                int paddingTop = child.getPaddingTop();
                // With 6 columns, index 8 gives row 1 and column 2. In RTL the column mirrors to 6
                // - 2 - 1 = 3.
                int childRow = childIndex / colCount;
                int childCol = childIndex % colCount;
                if (RtlUtil.isRtl(this.getResources())) {
                    childCol = colCount - childCol - 1;
                }
                int colOffset = loc[0] + childCol * width + paddingLeft;
                int rowOffset = loc[1] + childRow * height;
                // The icon square is centred horizontally in the cell and starts at the child's
                // top padding. With the container at x 0, cell width 120, icon 80 and column 2, it
                // spans x 260 to 340.
                int iconDrawableLeft = colOffset + (child.getWidth() - iconSize) / 2;
                int iconDrawableTop = rowOffset + paddingTop;
                Rect rect = new Rect(iconDrawableLeft, iconDrawableTop, iconDrawableLeft + iconSize,
                        iconDrawableTop + iconSize);
                if (rect.contains(eventX, eventY)) {
                    // event in app icons
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Acts only on ACTION_UP. When a folder page dot is hovered, the folder's own workspace snaps
     * to that page.
     */
    private boolean checkEventInNavigationDotsInPcFolder(MotionEvent event, PcFolder folder) {
        if (event != null && folder != null && event.getAction() == MotionEvent.ACTION_UP) {
            final int currScreen = folder.getFolderPageIndicator().mCurrHoveredScreen;
            if (currScreen != -1) {
                folder.getAllFolderWorkspace().snapToPage(currScreen);
                Logger.warn("DragLayer ", "checkEventInNavigationDotsInPcFolder snap to page:" + currScreen);
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true to intercept only when the touch is outside the popup and outside its extended
     * touch view. Any touch outside the popup closes it either way.
     */
    private boolean handlePopupContainerWithArrow(MotionEvent ev, PcPopupContainerWithArrow container) {
        if (eventOverView(container, ev)) {
            // event in icon's menu, it should not be closed
            return false;
        }
        mLauncher.closeShortcutsContainer();

        Optional<View> extendedTouchView = container.getExtendedTouchView();
        if (!extendedTouchView.isPresent()) {
            return false;
        }
        // A touch on the extended view closes the popup but is still passed on to the children
        // underneath.
        return !eventOverView(extendedTouchView.get(), ev);
    }

    /**
     * Called for up, pointer-up, cancel and move during interception. The dialog and workspace are
     * dereferenced without null checks.
     */
    private void handleTouchEvent(MotionEvent ev) {
        final FloatingIconsPanel floatingIconsPanel = mLauncher.getFloatingIconsPanel();
        // Touches over a floating icons panel that has icons leave the open folder alone.
        final boolean isOpenFloatingPanel = floatingIconsPanel != null ? floatingIconsPanel.hasIcons() : false;
        boolean isInFloatingPanel = isOpenFloatingPanel && eventOverView(floatingIconsPanel, ev);
        PcFolder currentOpenFolder = mLauncher.getPcHomeDialog().getWorkspace().getOpenFolder();
        if (currentOpenFolder != null && !isInFloatingPanel) {
            // While a name is being edited, a touch outside the edit field ends editing instead of
            // closing the folder.
            if (currentOpenFolder.isEditingName()) {
                if (!eventOverView(currentOpenFolder.getEditTextRegion(), ev)) {
                    dismissEditingIfNeeded(ev, currentOpenFolder);
                }
            } else {
                boolean shouldClose;
                // Live folders count as hit only when the point is over their content, name or
                // detail button and also over the visible folder itself; a hit on the visible hi
                // folder keeps them open too.
                if (currentOpenFolder.isLiveFolder()) {
                    HiFolder hiFolder = mLauncher.getPcHomeDialog().getWorkspace().getVisibleHiFolder();
                    boolean isOverFolder = false;
                    if (eventOverView(currentOpenFolder.getFolderContent(), ev)
                            || eventOverView(currentOpenFolder.getFolderName(), ev)
                            || eventOverView(currentOpenFolder.getLiveFolderDetailBtn(), ev)) {
                        isOverFolder = eventOverViewForFolder(currentOpenFolder, ev);
                    }
                    shouldClose = !isOverFolder && !isEventOverHiFolder(hiFolder, ev);
                } else {
                    // A regular folder closes when the point is outside both its content and its
                    // name, or when the folder itself is not visibly hit.
                    shouldClose = (!eventOverView(currentOpenFolder.getFolderContent(), ev)
                            && !eventOverView(currentOpenFolder.getFolderName(), ev))
                            || !eventOverViewForFolder(currentOpenFolder, ev);
                }
                // Runs on every event, whether or not the folder will close, but only acts on an
                // up.
                checkEventInNavigationDotsInPcFolder(ev, currentOpenFolder);
                if (shouldClose) {
                    closeFolderIfNeeded(ev, currentOpenFolder);
                }
            }
        }
    }

    // Whether the event lies over a visible part of the hi folder.
    private boolean isEventOverHiFolder(HiFolder hiFolder, MotionEvent ev) {
        if (hiFolder == null || ev == null) {
            return false;
        }
        if (hiFolder.getVisibility() == View.VISIBLE
                && Float.compare(hiFolder.getAlpha(), 0.0f) != 0) {
            if (eventOverView(hiFolder.getHiFolderContainer(), ev)
                    || eventOverView(hiFolder.getHiFolderRefreshBtn(), ev)
                    || eventOverView(hiFolder.getMoreRecommendTips(), ev)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Requires the active pointer to still be in the event. An up closes the folder unless the
     * gesture moved past the slop. Example: with slop 16, a down at x 100 and a move to x 120
     * differ by 20, so the folder stays open.
     */
    private void closeFolderIfNeeded(MotionEvent ev, PcFolder folder) {
        final int hitIndex = ev.findPointerIndex(mActivePointerId);
        if (hitIndex == MotionEvent.INVALID_POINTER_ID) {
            return;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsStayOpen) {
                    mIsStayOpen = false;
                    return;
                }
                // Only the lift of the tracked pointer closes the folder, and only while no
                // shortcuts popup is open.
                if (ev.getPointerId(ev.getActionIndex()) == mActivePointerId
                        && mLauncher.getOpenShortcutsContainer() == null) {
                    mLauncher.closeFolder(folder);
                } else {
                    Logger.info("DragLayer ", "closeFolderIfNeeded Invalid Case");
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX(hitIndex) - mDownX) > mSlop
                        || Math.abs(ev.getY(hitIndex) - mDownY) > mSlop) {
                    // Moved beyond the touch slop, keep the folder open.
                    mIsStayOpen = true;
                }
                break;

            default:
                break;
        }
    }

    /**
     * Ends name editing when the tracked pointer lifts or the gesture is cancelled. Moves are
     * ignored.
     */
    private void dismissEditingIfNeeded(MotionEvent ev, PcFolder folder) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (ev.getPointerId(ev.getActionIndex()) == mActivePointerId) {
                    folder.dismissEditingName();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Intercepting hands the whole gesture to onTouchEvent. Returning true from the guards
     * therefore blocks children from all touch while the launcher is missing, changing
     * configuration or animating.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev == null) {
            Logger.info("DragLayer onInterceptTouchEvent event is null");
            return false;
        }

        if (checkParams()) {
            return true;
        }

        final int action = ev.getActionMasked();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture makes the down pointer active and clears the slop flag. It counts
                // as a plain tap until proven otherwise.
                activatePointer(ev);
                mIsStayOpen = false;
                mIsTouchDownUpOnly = true;
                // A down taken by a resize handle or a popup check is consumed and can no longer
                // dismiss the home dialog.
                if (handleTouchDown(ev, true)) {
                    Logger.ii("DragLayer onInterceptTouchEvent handleTouchDown return.");
                    mIsTouchDownUpOnly = false;
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
                // Folder handling must run before the pointer is invalidated. Afterwards
                // findPointerIndex fails and closeFolderIfNeeded returns without closing.
                handleTouchEvent(ev);
                if (ev.getPointerId(ev.getActionIndex()) == mActivePointerId) {
                    invalidatePointer();
                }
                // Uses the tap flag of the gesture that just ended, so a drag or a consumed down
                // never dismisses the dialog.
                clickSpacePositionDismissPcHomeDialog(ev, action);
                break;
            case MotionEvent.ACTION_MOVE:
                mIsTouchDownUpOnly = false;
                handleTouchEvent(ev);
                break;
            // A second finger becomes the active pointer, and its down position replaces the first
            // finger's for slop checks.
            case MotionEvent.ACTION_POINTER_DOWN:
                activatePointer(ev);
                break;
            default:
                break;
        }
        // Secondary-button presses on the search bar outside its plate are taken by this layer
        // instead of the search view.
        if (checkSearchView(ev)) {
            return true;
        }

        // The hiboard client may claim touches only outside edit mode.
        if (!mLauncher.isInEditMode()) {
            if (HiBoardClientManager.getInstance().onInterceptTouchEvent(ev, action)) {
                Logger.info("DragLayer  hiboradClientManager intercept touch event:"
                        + MotionEvent.actionToString(action));
                return true;
            }
        }
        // Resize frames are removed on every event that reaches this line, except a mouse button
        // release when the productivity dock is on. That exception lets a mouse click leave them
        // showing.
        if (!Settings.isProductivityDockEnable() || ev.getToolType(0) != MotionEvent.TOOL_TYPE_MOUSE
                || action != MotionEvent.ACTION_UP) {
            clearAllResizeFrames();
        }

        if (mDragController.onInterceptTouchEvent(ev)) {
            Logger.info("DragLayer  dragController intercept touch event");
            return true;
        }

        return super.onInterceptTouchEvent(ev);
    }

    /**
     * True means the layer is not ready for touch: no launcher, a configuration change, or a
     * launcher or rearrange animation in progress.
     */
    private boolean checkParams() {
        if (mLauncher == null || mLauncher.isConfigChanging()) {
            Logger.info("DragLayer onTouchEvent mLauncher is null:" + (mLauncher == null));
            return true;
        }
        if (mLauncher.getInAnimating()) {
            Logger.ii("DragLayer onInterceptTouchEvent InAnimating return.");
            return true;
        }
        if (mLauncher.isRearrangeAnimating()) {
            Logger.ii(
                    "DragLayer onInterceptTouchEvent isRearrangeItemsAfterUninstallApp return.");
            return true;
        }
        return false;
    }

    /**
     * check searchview.
     *
     * @param ev MotionEvent
     * @return check result
     */
    private boolean checkSearchView(MotionEvent ev) {
        // Intercepts only while the secondary button is pressed and the point lies in the search
        // bar but outside its plate.
        if (ev == null) {
            return false;
        }
        if (ev.isButtonPressed(MotionEvent.BUTTON_SECONDARY)
                && checkEventInSearchBarView((int) ev.getX(), (int) ev.getY())
                && !checkEventInSearchBarViewInSearchPlate((int) ev.getX(), (int) ev.getY())) {
            // event in search bar view
            return true;
        }
        return false;
    }

    /**
     * Records the pointer that caused the current action, which for ACTION_POINTER_DOWN is the new
     * finger, not index 0.
     */
    private void activatePointer(MotionEvent event) {
        final int newPointerIndex = event.getActionIndex();
        mDownX = event.getX(newPointerIndex);
        mDownY = event.getY(newPointerIndex);
        mActivePointerId = event.getPointerId(newPointerIndex);
    }

    private void invalidatePointer() {
        mActivePointerId = MotionEvent.INVALID_POINTER_ID;
    }

    /**
     * productive feature : specially handle folder opened touch.
     *
     * @param event touch event.
     * @return whether has handled touch event.
     */
    @Override
    public boolean onInterceptHoverEvent(MotionEvent event) {
        if (event == null) {
            Logger.info("DragLayer onInterceptHoverEvent event is null");
            return false;
        }

        if (mLauncher == null) {
            return false;
        }

        final PcHomeDialog homeDialog = mLauncher.getPcHomeDialog();
        if (homeDialog == null) {
            return false;
        }

        final PcWorkspace workspace = homeDialog.getWorkspace();
        if (workspace == null) {
            return false;
        }

        PcFolder folder;
        HiFolder hiFolder;
        try {
            folder = workspace.getOpenFolder();
            hiFolder = workspace.getVisibleHiFolder();
            if (folder == null) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }

        if (!mAccessibilityManager.isTouchExplorationEnabled()) {
            return false;
        }

        final int action = event.getAction();
        boolean isOverFolder = isOverFolder(folder, event, hiFolder);
        // Entering outside the folder announces the hint and intercepts; entering over it clears
        // the flag and lets children handle hover.
        if (action == MotionEvent.ACTION_HOVER_ENTER) {
            if (!isOverFolder) {
                // Close folder when hover on outside of folder.
                sendTapOutsideFolderAccessibilityEvent(folder.isEditingName());
                mIsHoverPointClosesFolder = true;
                return true;
            } else {
                mIsHoverPointClosesFolder = false;
                return false;
            }
        } else if (action == MotionEvent.ACTION_HOVER_MOVE) {
            // A move back over the folder re-arms the announcement. A move outside after the
            // announcement is intercepted without repeating it.
            if (isOverFolder || mIsHoverPointClosesFolder) {
                if (isOverFolder) {
                    mIsHoverPointClosesFolder = false;
                    return false;
                } else {
                    return true;
                }
            } else {
                // Close folder when hover on outside of folder.
                sendTapOutsideFolderAccessibilityEvent(folder.isEditingName());
                mIsHoverPointClosesFolder = true;
                return true;
            }
        }
        return false;
    }

    /**
     * With accessibility enabled, the primary pointer is used. Otherwise the touch path's active
     * pointer id is used, and an invalid id makes both tests false. The visible hi folder also
     * counts as part of the folder.
     */
    private boolean isOverFolder(PcFolder currentFolder, MotionEvent event, HiFolder hiFolder) {
        final boolean isOverFolder;
        if (mAccessibilityManager.isEnabled()) {
            isOverFolder = eventOverViewForCavv(currentFolder, event)
                    || (hiFolder != null && eventOverViewForCavv(hiFolder, event));
        } else {
            isOverFolder = eventOverView(currentFolder, event) || (hiFolder != null && eventOverView(hiFolder, event));
        }
        return isOverFolder;
    }

    // Send an accessibility event to announce the context based on which the folder is closed.
    private void sendTapOutsideFolderAccessibilityEvent(boolean isEditingName) {
        if (mAccessibilityManager.isEnabled()) {
            // The hint depends on whether the folder name is being edited when the outside hover
            // occurs.
            int stringId = isEditingName ? R.string.folder_tap_to_rename_clicked :
                    R.string.folder_tap_to_close_clicked;
            AccessibilityEvent event =
                    AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_FOCUSED);
            onInitializeAccessibilityEvent(event);
            event.getText().add(getContext().getString(stringId));
            mAccessibilityManager.sendAccessibilityEvent(event);
            // Recycling is guarded because an event that was already recycled throws, and this is
            // only logged.
            try {
                event.recycle();
            } catch (Exception e) {
                Logger.err("DragLayer sendTapOutsideFolderAccessibilityEvent: event has been recycled");
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Same readiness guards as interception, so touch is swallowed while the launcher is busy.
        if (mLauncher == null || mLauncher.isConfigChanging()) {
            Logger.info("DragLayer onTouchEvent mLauncher is null:" + (mLauncher == null));
            return true;
        }

        if (mLauncher.getInAnimating()) {
            Logger.ii("DragLayer onTouchEvent InAnimating retur.");
            return true;
        }

        if (mLauncher.isRearrangeAnimating()) {
            Logger.ii("DragLayer onTouchEvent isRearrangeItemsAfterUninstallApp return.");
            return true;
        }

        // getAction keeps the pointer index bits. Secondary-pointer actions therefore never match
        // the down, move, up or cancel constants used below.
        final int action = ev.getAction();

        if (!mLauncher.isInEditMode()) {
            if (HiBoardClientManager.getInstance().onTouchEvent(ev, action)) {
                return true;
            }
        }

        // Extra fingers during a drag scroll pages: the open folder's workspace if a folder is
        // open, otherwise the home workspace. An open popup is closed first so the slide can go
        // on.
        if (ev.getPointerCount() > 1 && mLauncher.getDragController() != null
                && mLauncher.getDragController().isDragging()) {
            if (mLauncher.getOpenShortcutsContainer() != null) {
                // Two fingers slide and hide the corner menu, and allow continued sliding
                mLauncher.closeShortcutsContainer();
            }
            if (Settings.isDesktopBigDataStatistics()) {
                // Two fingers drag open statistics
                DragIconReporter.setIsTwoFinger(true);
            }
            PcFolder openFolder = mLauncher.getPcHomeDialog().getWorkspace().getOpenFolder();
            if (openFolder == null) {
                mLauncher.getPcHomeDialog().getWorkspace().scrollScreenInDraggingMode(ev);
            } else {
                openFolder.getAllFolderWorkspace().scrollScreenInDraggingMode(ev);
            }
        }

        int x = (int) ev.getX();
        int y = (int) ev.getY();
        boolean handled = false;

        // A down that reaches onTouchEvent gets the same resize and popup checks as in
        // interception.
        if (action == MotionEvent.ACTION_DOWN) {
            if (handleTouchDown(ev, false)) {
                return true;
            }
        }

        // While a resize is active, every event is consumed. Example: a down at (200, 300) and an
        // up at (260, 280) commit a delta of (60, -20) and end the resize.
        if (mCurrentResizeFrame != null) {
            handled = true;
            switch (action) {
                case MotionEvent.ACTION_MOVE:
                    mCurrentResizeFrame.visualizeResizeForDelta(x - mActionDownX, y - mActionDownY);
                    final AbstractFloatingView abstractFloatingView = mLauncher.getOpenShortcutsContainer();
                    if (abstractFloatingView != null) {
                        abstractFloatingView.close(true);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    mCurrentResizeFrame.commitResizeForDelta(x - mActionDownX, y - mActionDownY);
                    mCurrentResizeFrame = null;
                    break;
                default:
                    break;
            }
        }
        if (handled) {
            return true;
        }
        // Only touches that the resize logic and the drag controller both decline reach the base
        // class.
        if (mDragController.onTouchEvent(ev)) {
            return true;
        }

        return super.onTouchEvent(ev);
    }

    /**
     * Determine the rect of the view in the coordinates of the DragLayer and set it in outRect.
     *
     * @param v The view whose rect we want to find.
     * @param outRect The rect into which to place the results.
     */
    public void getViewRectRelativeToSelf(View v, Rect outRect) {
        // Both locations are taken in window coordinates and subtracted. A view at window (300,
        // 500) inside this layer at (0, 100) maps to left 300, top 400, sized by its measured
        // width and height.
        if (v == null || outRect == null) {
            return;
        }
        int[] loc = new int[2];
        this.getLocationInWindow(loc);
        int x = loc[0];
        int y = loc[1];

        v.getLocationInWindow(loc);
        int vX = loc[0];
        int vY = loc[1];

        int left = vX - x;
        int top = vY - y;
        outRect.set(left, top, left + v.getMeasuredWidth(), top + v.getMeasuredHeight());
    }

    /**
     * Determine the coordinates of the descendant relative to the DragLayer, setting the results in coord.
     *
     * @param child The descendant whose coordinates we want to find.
     * @param coord The array into which to place the results.
     * @return the scale factor applied by the DragLayer
     */
    public float getLocationInDragLayer(View child, int[] coord) {
        // Starting from (0, 0) maps the descendant's own origin. The returned factor is the
        // combined scale between that descendant and this layer.
        coord[0] = 0;
        coord[1] = 0;
        return getDescendantCoordRelativeToSelf(child, coord);
    }

    @Override
    public boolean dispatchUnhandledMove(View focused, int direction) {
        // The base class still sees the move, but only the drag controller's answer is returned.
        super.dispatchUnhandledMove(focused, direction);
        return mDragController.dispatchUnhandledMove(focused, direction);
    }

    public static class LayoutParams extends BaseDragLayer.LayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }

    @Override
    public void setInsets(Rect insets) {
        Logger.info("DragLayer ", "setInsets:" + insets);
        super.setInsets(insets);
        clearAllResizeFrames();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Children with custom-position params are placed at their stored x and y with their
        // params size, after the base layout.
        super.onLayout(changed, left, top, right, bottom);
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getLayoutParams() instanceof PcDragLayer.LayoutParams) {
                final PcDragLayer.LayoutParams lp = (LayoutParams) child.getLayoutParams();

                if (lp.getIsCustomPosition()) {
                    child.layout(lp.getX(), lp.getY(), lp.getX() + lp.width, lp.getY() + lp.height);
                }
            }

            // A SearchView child is centred horizontally on the screen size. Example: a screen
            // 1920 wide and a child 800 wide give left 560. Its top adds 209 to the running top
            // value, and its height is fixed at 160.
            if (child instanceof SearchView) {
                Point screenSize = LayoutUtil.getScreenSize(getContext(), false, false);
                int childWidth = child.getMeasuredWidth();
                int childLeft = (screenSize.x - childWidth) / 2;
                top += 209;
                child.layout(childLeft, top, childLeft + childWidth, top + 160);
            }

            if (child instanceof PcFolder) {
                int dxPos = 0;
                int dyPos = 0;
                child.setLeft(child.getLeft() + dxPos);
                child.setTop(child.getTop() + dyPos);
            }
        }
    }

    /**
     * remove resize frame.
     */
    @SuppressLint("PreferForInArrayList")
    public void clearAllResizeFrames() {
        // Each frame is removed and reported before both collections are cleared, so the report
        // can still find the frame's stored size.
        if (mResizeFrames.size() > 0) {
            for (AppWidgetResizeFrame frame : mResizeFrames) {
                removeView(frame);
                reportAdjustWidgetSize(frame);
            }
            mResizeFrames.clear();
            mResizeFramesSizeMap.clear();
        }
    }

    /**
     * Returns early when there is no widget, no stored size for the frame, or the size has not
     * changed. Example: stored "2*2" against a current "2*2" reports nothing.
     */
    private void reportAdjustWidgetSize(AppWidgetResizeFrame frame) {
        final LauncherAppWidgetHostView widgetView = frame.getWidgetView();
        if (widgetView == null) {
            Logger.info("DragLayer widgetView null , no need reportAdjustWidgetSize");
            return;
        }
        final String tmpSize = getWidgetSize(widgetView);
        if (TextUtils.isEmpty(mResizeFramesSizeMap.get(frame)) || tmpSize.equals(mResizeFramesSizeMap.get(frame))) {
            Logger.info("DragLayer tmpSize null , no need reportAdjustWidgetSize");
            return;
        }

        final AppWidgetProviderInfo widgetInfo = widgetView.getAppWidgetInfo();
        if (widgetInfo == null) {
            Logger.info("DragLayer getAppWidgetInfo null , no need reportAdjustWidgetSize");
        }
    }

    /**
     * True while any resize frame is registered.
     */
    public boolean hasResizeFrames() {
        return mResizeFrames.size() > 0;
    }

    /**
     * Assumes the widget sits in a cell layout. Other layout params would fail the cast. A widget
     * spanning 2 columns and 3 rows gives "2*3".
     */
    private String getWidgetSize(LauncherAppWidgetHostView widget) {
        final PcCellLayout.LayoutParams lp = (PcCellLayout.LayoutParams) widget.getLayoutParams();
        return lp.cellHSpan + "*" + lp.cellVSpan;
    }

    /**
     * Variant of animateViewIntoPosition for DragView, and without an end action to perform.
     */
    public void animateViewIntoPosition(DragView dragView, final View child) {
        // Uses the default derived duration, no anchor view, and the drag view's current rectangle
        // as the start.
        animateViewIntoPosition(dragView, child, null);
    }

    /**
     * Writes into the caller's pcCell array. When the current workspace child has no free space,
     * the target becomes the drag view's own start, so the view scales in place instead of moving.
     */
    public void animateViewIntoPosition(DragView dragView, final int[] pcCell, float cellScaleF, Runnable onAnimateCompleteRunnable) {
        Rect r = new Rect();
        getViewRectRelativeToSelf(dragView, r);
        final int fromX = r.left;
        final int fromY = r.top;

        if (mLauncher.getPcHomeDialog().getWorkspace().isCurrentChildNoSpace()) {
            pcCell[0] = fromX;
            pcCell[1] = fromY;
        }
        // Starts right away with a derived duration, a fade-out after landing, and cellScaleF as
        // the final scale.
        animateViewIntoPosition(dragView, fromX, fromY, pcCell[0], pcCell[1], cellScaleF,
                onAnimateCompleteRunnable, true, -1, true);

    }

    /**
     * Variant of animateViewIntoPosition for DragView, running the given runnable when the animation finishes.
     */
    public void animateViewIntoPosition(DragView dragView, final View child, Runnable onFinishAnimationRunnable) {
        // Duration -1 derives the length from distance. A null start rectangle means the drag
        // view's current location is used.
        animateViewIntoPosition(dragView, child, -1, onFinishAnimationRunnable, null, null, true);
    }

    public Animator animateViewIntoPosition(DragView view, final View child, int duration,
            Runnable onFinishAnimationRunnable, ViewParent anchorView, Rect from, boolean fadeOut) {
        // coordMode -1 is passed through unchanged to the coordinate mapping.
        return animateViewIntoPosition(view, child, duration, onFinishAnimationRunnable, anchorView, from,
                fadeOut, -1);
    }

    /**
     * Animates a drag view onto the position of the given child.
     *
     * @param view the drag view to animate
     * @param child the view whose position is the target
     * @param duration the duration of the animation, or a negative value to derive it from the distance
     * @param onFinishAnimationRunnable A runnable that will be called when the animation ends
     * @param anchorView the container to use when the child has no parent yet
     * @param from the start rect, or null to use the drag view's current location
     * @param fadeOut whether the animation starts right away
     * @param coordMode the mode passed on to the coordinate calculation
     * @return the animator, or null if there is no container
     */
    public Animator animateViewIntoPosition(DragView view, final View child, int duration,
            Runnable onFinishAnimationRunnable, ViewParent anchorView, Rect from, boolean fadeOut, int coordMode) {
        // A child without a parent, given an anchor, uses the anchor as its container. Either way
        // the container must be a ShortcutAndWidgetContainer, or the cast fails.
        ShortcutAndWidgetContainer parent = null;
        if ((child.getParent() == null) && (anchorView != null)) {
            // The child has no parent yet, use the anchor view as its container
            parent = (ShortcutAndWidgetContainer) anchorView;
        } else {
            parent = (ShortcutAndWidgetContainer) child.getParent();
        }

        if (parent == null) {
            Logger.info("DragLayer ,animateViewIntoPosition:the darg view's Container is null,return null.");
            return null;
        }

        // Measuring first makes sure the child's measured size is current for the alignment math
        // below.
        parent.measureChild(child);
        final PcCellLayout.LayoutParams lp = (PcCellLayout.LayoutParams) child.getLayoutParams();
        Rect r;
        // When neither a start rectangle nor a current location exists, the drag view's rectangle
        // is centred on its initial size. A 200-wide rectangle with initial width 160 shifts left
        // by 20.
        if (from == null) {
            r = view.getCurrentLocation();
            if (r == null) {
                r = new Rect();
                getViewRectRelativeToSelf(view, r);
                r.left = r.left + (r.width() - view.getInitWidth()) / 2;
                r.top = r.top + (r.height() - view.getInitHeight()) / 2;
            }
        } else {
            r = from;
        }
        // The child's layout position in its container is mapped into this layer, and the scale
        // between the two is returned.
        int coord[] = {lp.x, lp.y};

        float scale = getDescendantCoordRelativeToSelf(parent, coord, coordMode);
        int toX = coord[0];
        int toY = coord[1];

        // For icons, the drag view's centre is aligned with the icon's centre rather than the
        // cell's. Example at scale 1: child width 160, top padding 10 and icon 80 give w 80 and h
        // 50; a 120 by 120 drag view gives dx -20 and dy 10, so toX grows by 20 and toY shrinks by
        // 10.
        if ((child instanceof TextView) || (child instanceof PcFolderIcon)) {
            int iconSize = (int) PcCellNumCalculator.getInstance(mLauncher).getIconSize(true);
            final int childMeasuredWidth = child.getMeasuredWidth();
            final int imagePaddingTop = child.getPaddingTop();

            int w = Math.round(childMeasuredWidth / 2f * scale);
            int h = Math.round(scale * (imagePaddingTop + iconSize / 2f));
            float dx = view.getMeasuredWidth() / 2f - w;
            float dy = view.getMeasuredHeight() / 2f - h;

            toY -= Math.round(dy);
            toX -= Math.round(dx);
        } else {
            // Other views centre the drag view on the scaled child.
            toY -= Math.round((view.getMeasuredHeight() - scale * child.getMeasuredHeight())) / 2;
            toX -= Math.round((view.getMeasuredWidth() - scale * child.getMeasuredWidth())) / 2;
        }

        int fromX = toX;
        int fromY = toY;
        // A drag view that was never drawn starts at the target, so only scale and alpha change.
        if (view.hasDrawn()) {
            fromX = r.left;
            fromY = r.top;
        }
        // The child stays hidden while the drag view flies in, then fades in over 60 ms in the
        // completion runnable below.
        child.setVisibility(INVISIBLE);
        child.setAlpha(0f);
        return animateViewIntoPosition(view, fromX, fromY, toX, toY, scale, new Runnable() {
            public void run() {
                if (child instanceof BubbleTextView) {
                    final BubbleTextView btv = (BubbleTextView) child;
                    btv.setVisibleWithBadgeAnimation();
                } else {
                    child.setVisibility(VISIBLE);
                }

                ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(child, "alpha", 0f, 1f);
                alphaAnim.setDuration(60);
                alphaAnim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (onFinishAnimationRunnable != null) {
                            // When the child is still detached as the fade ends, the workspace
                            // first adds the drag view to the screen, and then the finish runnable
                            // runs.
                            if (mLauncher != null && child.getParent() == null) {
                                mLauncher.getPcHomeDialog().getWorkspace().addDragViewInScreen();
                            }
                            onFinishAnimationRunnable.run();
                        }
                    }
                });
                alphaAnim.start();
            }
        }, true, duration, fadeOut);
    }

    /**
     * Set the left position of an icon view when the current screen has no free cell.
     *
     * @param iconInfo the icon view.
     * @param screenNum new screen number.
     * @param displayMode display mode.
     * @return the icon view.
     */
    public void setAnimationLeftSize(View iconInfo, int screenNum, int displayMode) {
        // Acts only when the current screen has no free 1x1 cell and the layout is left-to-right.
        if (iconInfo == null) {
            return;
        }
        final int screen = mLauncher.getCurrentWorkspaceScreen();
        boolean isRtlLayout = RtlUtil.isRtl(mLauncher.getResources());
        boolean isInlandSpace = false;

        // Find the space for size of icon info and set find result in isInlandSpace.
        final PcCellLayout mPcCellLayout = ((PcCellLayout) mLauncher.getPcHomeDialog().getWorkspace().getChildAt(screen));
        int[] cellXY = new int[2];
        if (mPcCellLayout != null) {
            isInlandSpace = !mPcCellLayout.findCellForSpan(cellXY, 1, 1);
        }

        if (!isInlandSpace || isRtlLayout) {
            return;
        }

        // isLad holds for display modes 2 and 4.
        final boolean isLad = (displayMode == 2) || (displayMode == 4);
        if (screenNum == 1) {
            // Example: on screen 2 the left becomes 2 * 1080 / 2 + 1080 = 2160. It is applied only
            // to a view whose left is still 0.
            final int newScreenLeftSize = screen * 1080 / 2 + 1080;
            if (iconInfo.getLeft() == 0) {
                iconInfo.setLeft(newScreenLeftSize);
            }
        } else {
            if (isLad) {
                iconInfo.setLeft(0);
            }
        }
    }

    private Animator animateViewIntoPosition(final View view, final int fromX, final int fromY, final int toX,
            final int toY, final float finalScale, final Runnable onCompleteRunnable, boolean fadeOut, int duration,
            boolean start) {
        // Start and end rectangles share the view's measured size; only their corners differ.
        Rect from = new Rect(fromX, fromY, fromX + view.getMeasuredWidth(), fromY + view.getMeasuredHeight());
        Rect to = new Rect(toX, toY, toX + view.getMeasuredWidth(), toY + view.getMeasuredHeight());
        // A fresh entry is used for each call. It starts at the view's current scale and animates
        // alpha to 1.
        AnimatorEntity entry = new AnimatorEntity();
        entry.mDropView = (DragView) view;
        entry.mDropViewScale = view.getScaleX();
        return animateView(entry, from, to, 1f, finalScale, duration, null, null, null, onCompleteRunnable,
                true, start);
    }

    /**
     * This method animates a drop view at the end of a drag and drop.
     *
     * @param entry the animation state of the drop view, drawn directly into the DragLayer.
     * @param from the start rect.
     * @param to the end rect.
     * @param finalAlpha the alpha of the view at the end of the animation.
     * @param finalScale the scale of the view at the end of the animation.
     * @param duration the duration, or a negative value to derive it from the distance.
     * @param motionInterpolator interpolator of the motion.
     * @param alphaInterpolator interpolator of the alpha.
     * @param startRunnable run when the animation starts.
     * @param onCompleteRunnable run when the animation ends.
     * @param fadeOut whether to fade out the view after the animation.
     * @param start whether to start the animation right away.
     * @return the animator.
     */
    public Animator animateView(AnimatorEntity entry, final Rect from, final Rect to, float finalAlpha,
            final float finalScale, int duration, TimeInterpolator motionInterpolator,
            TimeInterpolator alphaInterpolator, Runnable startRunnable, Runnable onCompleteRunnable,
            boolean fadeOut, boolean start) {
        // Registering the entry first makes dispatchDraw paint it from the next frame. Animations
        // already attached to the entry are cancelled before new ones replace them.
        mAnimatorEntrys.add(entry);
        if (entry.mDropAnim != null) {
            entry.mDropAnim.cancel();
        }
        if (entry.mFadeOutAnim != null) {
            entry.mFadeOutAnim.cancel();
        }

        // Alpha is blended from the view's alpha at start time, not from the entry's stored alpha.
        final float initAlpha = entry.mDropView.getAlpha();
        ValueAnimator dropAnim = LauncherAnimUtils.ofFloat(new float[] {0f, 1f});
        entry.mDropAnim = dropAnim;

        // The default easing is applied to the animator itself only when no custom interpolator is
        // given. Custom ones are applied inside the update listener instead.
        if (alphaInterpolator == null && motionInterpolator == null) {
            dropAnim.setInterpolator(mCubicEaseOutInterpolator);
        }

        // The start rectangle is pulled inside the layer before the distance and duration are
        // computed.
        final Rect finalFrom = getFinalFromRect(entry, from);

        int aniDuration = calculateAniDuration(finalFrom, to, duration);

        dropAnim.setDuration(aniDuration);
        dropAnim.removeAllUpdateListeners();
        final AnimatorEntity dropView = entry;
        final float finalInitialScale = dropView.mDropViewScale;
        dropAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            private final TimeInterpolator mAlphaInterpolator = alphaInterpolator;

            private final TimeInterpolator mMotionInterpolator = motionInterpolator;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (animation == null) {
                    Logger.warn("DragLayer ", "animateView animation is null");
                    return;
                }
                float value = (Float) animation.getAnimatedValue();

                int width = dropView.mDropView.getMeasuredWidth();
                int height = dropView.mDropView.getMeasuredHeight();

                // Animate the view alpha
                float alphaValue = mAlphaInterpolator == null ? value : mAlphaInterpolator.getInterpolation(value);

                // Animate the view motion
                if (mMotionInterpolator != null) {
                    value = mMotionInterpolator.getInterpolation(value);
                }
                // Linear in the eased fraction. From left 100 to left 300 at 0.5, x is 200.
                int xPos = finalFrom.left + Math.round((to.left - finalFrom.left) * value);
                int yPos = finalFrom.top + Math.round((to.top - finalFrom.top) * value);

                dropView.mDropViewPos.x = xPos;
                dropView.mDropViewPos.y = yPos;
                // From a scale of 1.2 to 0.8, a fraction of 0.5 gives 1.0.
                dropView.mDropViewScale = finalInitialScale + value * (finalScale - finalInitialScale);
                dropView.mDropViewAlpha = (1 - alphaValue) * initAlpha + alphaValue * finalAlpha;

                // The dirty region covers three times the view's size around its corner, so a view
                // drawn scaled up is still repainted.
                PcDragLayer.this.invalidate(xPos - width, yPos - height, xPos + width * 2, yPos + height * 2);
            }
        });
        final AnimatorEntity listenerDropViewPar = entry;
        final Runnable runRunnable = startRunnable;
        final Runnable updateRunnable = onCompleteRunnable;
        boolean fadeOutDragView = fadeOut;
        // fadeOut becomes the end listener's choice between fading the view out and removing the
        // entry at once.
        addDropEndAniListener(listenerDropViewPar, runRunnable, updateRunnable, fadeOutDragView, dropAnim);

        // When start is false, the caller gets the animator unstarted, and the entry is already
        // registered for drawing.
        if (start) {
            dropAnim.start();
        }
        return dropAnim;
    }

    /**
     * Only the first edge found outside the layer is clamped, checked in the order top, bottom,
     * left, right. Sizes come from layout params. Example: top -30 and params height 150 give a
     * span of 0 to 150.
     */
    private Rect getFinalFromRect(AnimatorEntity entry, Rect from) {
        int height = this.getHeight();
        int width = this.getWidth();
        ViewGroup.LayoutParams lp = entry.mDropView.getLayoutParams();
        Rect finalFrom = new Rect();
        if (from.top < 0) {
            finalFrom.top = 0;
            finalFrom.bottom = lp.height;
            finalFrom.left = from.left;
            finalFrom.right = from.right;
        } else if (from.bottom > height) {
            finalFrom.top = height - lp.height;
            finalFrom.bottom = height;
            finalFrom.left = from.left;
            finalFrom.right = from.right;
        } else if (from.left < 0) {
            finalFrom.top = from.top;
            finalFrom.bottom = from.bottom;
            finalFrom.left = 0;
            finalFrom.right = lp.width;
        } else if (from.right > width) {
            finalFrom.top = from.top;
            finalFrom.bottom = from.bottom;
            finalFrom.left = width - lp.width;
            finalFrom.right = width;
        } else {
            finalFrom = from;
        }
        return finalFrom;
    }

    private void addDropEndAniListener(final AnimatorEntity entry, final Runnable startRunnable,
            final Runnable onCompleteRunnable, final boolean dismissWorkspace, ValueAnimator dropAnim) {
        dropAnim.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animation) {
                onAddDropEndAnimationEnd(onCompleteRunnable, dismissWorkspace, entry);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                onAddDropEndAnimationStart(startRunnable);
            }

        });
    }

    /**
     * Asks the hotseat's icon container to lay out again after a drop, if every link down to it
     * exists.
     */
    private void relayoutHotseat() {
        if (mLauncher == null) {
            Logger.warn("DragLayer ", "relayoutHotSeat mLauncher is null, return.");
            return;
        }
        if (mLauncher.getHotseat() != null && mLauncher.getHotseat().getLayout() != null
                && mLauncher.getHotseat().getLayout().getShortcutsAndWidgets() != null) {
            // relayout hotseat
            mLauncher.getHotseat().getLayout().getShortcutsAndWidgets().requestLayout();
        }
    }

    /**
     * Marks the drop as running before the caller's start runnable runs.
     */
    private void onAddDropEndAnimationStart(Runnable startRunnable) {
        mIsAnimateViewToDrop = true;
        if (startRunnable != null) {
            startRunnable.run();
        }
    }

    /**
     * A negative duration becomes the configured maximum, scaled down by the eased share of the
     * maximum distance for short hops. The result is never below 200 ms. Example: a maximum of 500
     * and an eased share of 0.3 give 150, which is raised to 200.
     */
    private int calculateAniDuration(final Rect finalFrom, final Rect to, int duration) {
        float distance = (float) Math.sqrt(Math.pow(to.left - finalFrom.left, 2) + Math.pow(to.top - finalFrom.top, 2));
        Resources r = getResources();
        float maxDist = r.getInteger(R.integer.config_dropAnimMaxDist);
        if (duration < 0) {
            duration = r.getInteger(R.integer.config_dropAnimMaxDuration);
            if (distance < maxDist) {
                duration *= mCubicEaseOutInterpolator.getInterpolation(distance / maxDist);
            }
        }
        if (duration <= 200) {
            return 200;
        } else {
            return duration;
        }
    }

    /**
     * The completion runnable runs first. Then the entry either fades out or is removed at once.
     * Finally spring-loaded mode ends, the hotseat relays out and the drag controller is told the
     * animation ended.
     */
    private void onAddDropEndAnimationEnd(Runnable onCompleteRunnable,
            boolean dismissWorkspace, AnimatorEntity entry) {
        if (onCompleteRunnable != null) {
            Logger.info("DragLayer ", "mDropAnim onAnimationEnd, execute onCompleteRunnable.");
            onCompleteRunnable.run();
        }
        if (dismissWorkspace) {
            fadeOutDragView(entry);
        } else {
            mIsAnimateViewToDrop = false;
            entry.mDropAnim = null;
            mAnimatorEntrys.remove(entry);
        }

        if (mLauncher == null) {
            Logger.warn("DragLayer ", "mDropAnim onAnimationEnd, mLauncher is null");
            return;
        }
        mLauncher.exitSpringLoaded();
        relayoutHotseat();
        if (mLauncher.getDragController() != null) {
            mLauncher.getDragController().callOnDragAnimationEnd();
        }
    }

    /**
     * Fades the entry from alpha 1 to 0 over 150 ms at its last position. When it ends, the view
     * reference is dropped and the entry removed, so drawing stops.
     */
    private void fadeOutDragView(AnimatorEntity entry) {
        ValueAnimator fadeOutAnim = new ValueAnimator();
        entry.mFadeOutAnim = fadeOutAnim;
        fadeOutAnim.setDuration(150);
        fadeOutAnim.setFloatValues(0.0f, 1.0f);
        fadeOutAnim.removeAllUpdateListeners();
        final AnimatorEntity finalEntry = entry;
        fadeOutAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final float percent = (Float) animation.getAnimatedValue();
                finalEntry.mDropViewAlpha = 1 - percent;
                int width = finalEntry.mDropView.getMeasuredWidth();
                int height = finalEntry.mDropView.getMeasuredHeight();
                int xPos = finalEntry.mDropViewPos.x;
                int yPos = finalEntry.mDropViewPos.y;
                PcDragLayer.this.invalidate(xPos, yPos, xPos + width, yPos + height);
            }
        });
        final AnimatorEntity fadeOutlistenerEntry = entry;
        fadeOutAnim.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animation) {
                mIsAnimateViewToDrop = false;
                fadeOutlistenerEntry.mDropView = null;
                mAnimatorEntrys.remove(fadeOutlistenerEntry);
                PcDragLayer.this.invalidate();
            }
        });
        fadeOutAnim.start();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Draw order: dim, blur, children, located app effect, drop entries, and the drag view
        // last, on top of everything.
        Drawable background = this.mBackground;

        if (background != null && this.mBackgroundAlpha > 0.0f) {
            background.setBounds(0, 0, this.getMeasuredWidth(), this.getMeasuredHeight());
            background.setAlpha((int) (this.mBackgroundAlpha * 255));
            background.draw(canvas);
        }

        drawBlurEffect(canvas);
        super.dispatchDraw(canvas);
        drawLocationAppEffect(canvas);

        // draw drop animation views
        for (int i = mAnimatorEntrys.size() - 1; i >= 0; i--) {
            AnimatorEntity drawPar = mAnimatorEntrys.get(i);
            drawDragView(canvas, drawPar);
        }

        // draw drag view
        if (mDragView != null) {
            if (indexOfChild(mDragView) >= 0) {
                this.drawChild(canvas, mDragView, this.getDrawingTime());
            }
        }

    }

    private void drawLocationApp(Canvas canvas) {
        if (mLocationApp != null) {
            canvas.save();
            canvas.setDrawFilter(sAntiAlisFilter);
            int width = mLocationApp.getMeasuredWidth();
            int height = mLocationApp.getMeasuredHeight();
            // The app is scaled about its centre. Width 100 at scale 0.8 shifts it right by 10
            // before scaling.
            canvas.translate(mLocationAppCoords[0] + width * (1 - mLocationAppScale) / 2,
                    mLocationAppCoords[1] + height * (1 - mLocationAppScale) / 2);
            canvas.scale(mLocationAppScale, mLocationAppScale);
            canvas.translate(-mLocationApp.getScrollX(), -mLocationApp.getScrollY());
            mLocationApp.draw(canvas);
            canvas.setDrawFilter(null);
            canvas.restore();
        }
    }

    private void drawLocationAppEffect(Canvas canvas) {
        // The full-layer background is drawn under the app only while the find animation runs and
        // the alpha is positive.
        if (mIsFindAppAnim && mLocationAppBg != null && mLocationAppBgAlpha > 0.0f) {
            mLocationAppBg.setAlpha((int) (mLocationAppBgAlpha * 255));
            mLocationAppBg.setBounds(0, 0,
                    this.getMeasuredWidth(), this.getMeasuredHeight());
            mLocationAppBg.draw(canvas);
            drawLocationApp(canvas);
        }
    }

    private void drawDragView(Canvas canvas, AnimatorEntity entry) {
        // draw drop view
        if (entry.mDropView != null) {
            // Position minus scroll, then a scale about the view's centre. Alpha is written into
            // the view itself before it draws.
            int saveCount = canvas.save();
            int x = entry.mDropViewPos.x;
            int y = entry.mDropViewPos.y;
            int sX = entry.mDropView.getScrollX();
            int sY = entry.mDropView.getScrollY();

            int width = entry.mDropView.getMeasuredWidth();
            int height = entry.mDropView.getMeasuredHeight();
            x -= sX;
            y -= sY;

            canvas.translate(x, y);

            // Scale from the center of the view
            final float scale = entry.mDropViewScale;
            canvas.translate((1 - scale) * width / 2, (1 - scale) * height / 2);
            canvas.scale(scale, scale);

            entry.mDropView.setAlpha(entry.mDropViewAlpha);

            entry.mDropView.draw(canvas);
            canvas.restoreToCount(saveCount);
        }
    }

    public void setDragView(DragView dragView) {
        mDragView = dragView;
    }

    /**
     * ValueAnimator.cancel also notifies end listeners on a running animator, so entries may
     * finish or be removed during this loop. Walking backwards keeps the indices still to visit
     * valid.
     */
    public void cancelFadeOutAnimation() {
        // cancel all animation
        for (int i = mAnimatorEntrys.size() - 1; i >= 0; i--) {
            AnimatorEntity cancelEntry = mAnimatorEntrys.get(i);
            if (cancelEntry.mDropAnim != null) {
                cancelEntry.mDropAnim.cancel();
            }

            if (cancelEntry.mFadeOutAnim != null) {
                cancelEntry.mFadeOutAnim.cancel();
            }
        }
    }

    @Override
    public void onFolderAnimationStart(boolean isBeginOpen) {
    }

    @Override
    public void onFolderAnimationEnd(boolean isOpen) {
    }

    @Override
    public boolean onHoverEvent(MotionEvent event) {
        return false;
    }

    public void setWorkspaceScale(float scale) {
    }

    @Override
    public void setFolderAlpha(float alpha) {
    }

    /**
     * clear resource.
     */
    public void clearObject() {
        // The drop target is cleared while the controller is still referenced. With mLauncher
        // null, checkParams then intercepts all touch.
        mLauncher = null;
        mDragController.clearDropTarget();
        mDragController = null;
    }

    public boolean isMoveViewAnimating() {
        return mIsMoveViewAnimating;
    }

    /**
     * animate Background Gradient.
     *
     * @param color target background alpha.
     * @param animated whether to use an animation
     * @param alphaDuration alpha animation duration time.
     * @param alphaDelay alpha animation start delay time.
     * @param alphaInterpolator Interpolator
     */
    public void animateBackgroundGradient(float color, boolean animated,
            int alphaDuration, int alphaDelay, Interpolator alphaInterpolator) {
        if (mBackground == null) {
            return;
        }

        // Cancelling the previous animator first stops its update listener from overwriting the
        // new target.
        if (mBackgroundFadeOutAnimator != null) {
            mBackgroundFadeOutAnimator.cancel();
            mBackgroundFadeOutAnimator = null;
        }
        float finalColor;
        finalColor = color;
        float oldColor = getBackgroundAlpha();
        if (Math.abs(finalColor - oldColor) > 0.0000001f) {
            if (animated) {
                mBackgroundFadeOutAnimator = ValueAnimator.ofFloat(oldColor, finalColor);
                mBackgroundFadeOutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float color = (float) animation.getAnimatedValue();
                        setBackgroundAlpha(color);
                    }
                });

                if (alphaInterpolator == null) {
                    mBackgroundFadeOutAnimator.setInterpolator(Interpolators.DEACCEL_1_5);
                } else {
                    mBackgroundFadeOutAnimator.setInterpolator(alphaInterpolator);
                }
                mBackgroundFadeOutAnimator.setDuration(alphaDuration);
                mBackgroundFadeOutAnimator.setStartDelay(alphaDelay);
                mBackgroundFadeOutAnimator.start();
            } else {
                setBackgroundAlpha(finalColor);
            }
        }
    }

    /**
     * set background alpha.
     *
     * @param alpha background alpha.
     */
    public void setBackgroundAlpha(float alpha) {
        // The same 1e-7 threshold avoids redraws for changes that are too small to see.
        if (Math.abs(alpha - mBackgroundAlpha) > 0.0000001f) {
            mBackgroundAlpha = alpha;
            invalidate();
        }
    }

    /**
     * animate Background Gradient with the default duration and no delay.
     *
     * @param shade target background alpha.
     * @param animated whether to use an animation.
     */
    public void animateBackgroundGradient(float shade, boolean animated) {
        // Uses 350 ms, no delay and the default interpolator.
        float duration = 350;
        animateBackgroundGradient(shade, animated, (int) duration, 0, null);
    }

    /**
     * get background alpha.
     *
     * @return return background alpha.
     */
    public float getBackgroundAlpha() {
        return mBackgroundAlpha;
    }

    /**
     * set view Rect.
     *
     * @param scale scale.
     * @param rect Rect.
     */
    @Override
    public void setViewRect(float scale, Rect rect) {
        // The rectangle is shrunk by the helper's background padding, scaled per axis. Left 100,
        // padding 20 and scale 0.5 give 110.
        PcFolderAnimationHelper helper = PcFolderAnimationHelper.getInstance();
        Rect tmpPadding = helper.getBackgroundPadding();
        mScaleX = helper.getScaleX(scale);
        mScaleY = helper.getScaleY(scale);
        mRectF.set(rect.left + tmpPadding.left * mScaleX, rect.top + tmpPadding.top * mScaleY,
                rect.right - tmpPadding.right * mScaleX, rect.bottom - tmpPadding.bottom * mScaleY);
    }

    /**
     * set Blur alpha.
     *
     * @param alpha blur alpha.
     */
    @Override
    public void setBlurAlpha(float alpha) {
        // Alpha from 0 to 1 is mapped to 0 to 255. Nothing happens while no blur is set.
        if (mBlurEffect != null) {
            mBlurEffect.setAlpha((int) (alpha * 255));
            invalidate();
        }
    }

    /**
     * set Blur Effect .
     *
     * @param blur Blur Drawable.
     * @param isClip is clip round.
     */
    @Override
    public void setBlurEffect(Drawable blur, boolean isClip) {
        setBlur(blur, isClip);
    }

    /**
     * Stores the drawable without invalidating, so it appears on the next redraw.
     */
    public void setBlur(Drawable blur, boolean isClip) {
        mBlurEffect = blur;
        mIsClipBlur = isClip;
    }

    private void drawBlurEffect(Canvas canvas) {
        if (mBlurEffect == null) {
            return;
        }
        mBlurEffect.setBounds(0, 0,
                this.getMeasuredWidth(), this.getMeasuredHeight());
        // Clipping uses the rounded rectangle set by setViewRect, with the corner radius scaled
        // separately on each axis.
        if (mIsClipBlur) {
            canvas.save();
            canvas.setDrawFilter(sAntiAlisFilter);
            mPath.reset();
            mPath.addRoundRect(mRectF, mRoundRectRadius * mScaleX, mRoundRectRadius * mScaleY, Path.Direction.CW);
            canvas.clipPath(mPath);
            mBlurEffect.draw(canvas);
            canvas.setDrawFilter(null);
            canvas.restore();
        } else {
            mBlurEffect.draw(canvas);
        }
    }

    public boolean isAnimateViewToDrop() {
        return mIsAnimateViewToDrop;
    }

    @Override
    public void setBackground(Drawable background) {
        // An old blur-with-icon background is released before being replaced.
        Drawable oldBg = getBackground();
        if (oldBg instanceof BlurWithIconDrawable) {
            ((BlurWithIconDrawable) oldBg).release();
        }
        super.setBackground(background);
    }

    /**
     * State of one drop in flight, written by the animation listeners and read by drawDragView. A
     * null mDropView means the entry is no longer drawn.
     */
    static class AnimatorEntity {
        DragView mDropView;

        ValueAnimator mDropAnim;

        ValueAnimator mFadeOutAnim;

        Point mDropViewPos = new Point();

        float mDropViewScale = 1f;

        float mDropViewAlpha;
    }

    /**
     * release resources on destroying
     */
    public void releaseResourcesOnDestroy() {
        // With the dim drawable gone, dispatchDraw skips it and animateBackgroundGradient returns
        // at once.
        if (mBackground != null) {
            mBackground = null;
        }
    }

    public void addResizeFrame(ItemInfo itemInfo, LauncherAppWidgetHostView widget, PcCellLayout cellLayout) {
    }
}
