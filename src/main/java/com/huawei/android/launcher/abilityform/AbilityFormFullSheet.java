/*
 * Shows one app's displayable forms in a full-screen pager over a blurred wallpaper backdrop, with
 * buttons to add the selected form to the home screen or hiBoard, or make it the app's default
 * card. The static show() checks the item, inflates the sheet, adds the blur view and then the
 * sheet to the drag layer, and binds the item; binding builds mAbilityFormList and its adapter,
 * then picks the first page. The page listener keeps mCurrentInfo on the selected form, and the
 * buttons, long-press drag and close path all read it. Closing runs through close(), and
 * onCloseComplete() restores the forms' blur flags, removes the backdrop, releases forms and
 * detaches the sheet.
 */
package com.huawei.android.launcher.abilityform;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.Toolbar;

import com.huawei.android.hwaps.ApsServiceHelper;
import com.huawei.android.launcher.BaseActivity;
import com.huawei.android.launcher.DragLayer;
import com.huawei.android.launcher.DragSource;
import com.huawei.android.launcher.DropTarget;
import com.huawei.android.launcher.HwNotchUtils;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.Workspace;
import com.huawei.android.launcher.abilityform.animation.cardmanagement.AddCardToDesktopAnimController;
import com.huawei.android.launcher.abilityform.animation.cardmanagement.CardManagementAnimFactory;
import com.huawei.android.launcher.abilityform.animation.cardmanagement.CardManagementWithoutAnimController;
import com.huawei.android.launcher.abilityform.animation.cardmanagement.EnterCardManagementAnimController;
import com.huawei.android.launcher.abilityform.animation.cardmanagement.ISceneTransitionAnimation;
import com.huawei.android.launcher.abilityform.animation.cardmanagement.SetAsDefaultCardAnimController;
import com.huawei.android.launcher.abilityform.cache.AppNameCache;
import com.huawei.android.launcher.abilityform.calculator.FormCombSubCardCalculator;
import com.huawei.android.launcher.abilityform.composite.core.FormInfoFilter;
import com.huawei.android.launcher.abilityform.fullsheet.click.HandleTouchHwViewPager;
import com.huawei.android.launcher.abilityform.model.AbilityFormDataProvider;
import com.huawei.android.launcher.abilityform.utils.HiboardActionUtils;
import com.huawei.android.launcher.abilityform.view.builder.AbilityFormHostViewBuilder;
import com.huawei.android.launcher.abilityformmanager.utils.ServiceCardAnimUtil;
import com.huawei.android.launcher.abilityformmanager.view.AbsCardSheet;
import com.huawei.android.launcher.accessbilityutils.TalkBackUtils;
import com.huawei.android.launcher.animutils.LauncherAnimUtils;
import com.huawei.android.launcher.cardfolder.CardFolderUtils;
import com.huawei.android.launcher.common.utils.TaskWrapper;
import com.huawei.android.launcher.decouple.navigation.DefaultNavigationEventObserver;
import com.huawei.android.launcher.decouple.navigation.NavigationEventObserver;
import com.huawei.android.launcher.decouple.navigation.NavigationEventObserverManager;
import com.huawei.android.launcher.dragndrop.DragOptions;
import com.huawei.android.launcher.drawer.DrawerLauncher;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.foldable.animation.FoldAnimationManager;
import com.huawei.android.launcher.homemoresettings.HomeMoreSettingsUtils;
import com.huawei.android.launcher.layout.LayoutUtil;
import com.huawei.android.launcher.popup.PopupEnableHiboardHelper;
import com.huawei.android.launcher.quickstep.util.rotation.DisplayRotationListener;
import com.huawei.android.launcher.report.AbilityFormReporter;
import com.huawei.android.launcher.report.AbilityFormReporterUtil;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.thread.Executors;
import com.huawei.uikit.hwcolumnlayout.widget.HwColumnRelativeLayout;
import com.huawei.uikit.hwviewpager.widget.HwViewPager;
import com.huawei.uikit.phone.hwbutton.widget.HwButton;
import com.huawei.uikit.phone.hwdotspageindicator.widget.HwDotsPageIndicator;

import huawei.android.widget.HwToolbar;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

/**
 * AbilityFormFullSheet in ability form full screen, including view pager and set card main & add card buttons
 */
public class AbilityFormFullSheet extends LinearLayout implements View.OnClickListener, View.OnLongClickListener,
        DragSource, HomeMoreSettingsUtils.HiboardSwitchChangeCallback {
    /**
     * Log tag used by every Logger call in this class.
     */
    private static final String TAG = "AbilityFormFullSheet";

    /**
     * Read once in the constructor from the launcher model. It lists an app's forms, reports which
     * form is the default, and stores a new default choice.
     */
    private final AbilityFormDataProvider mAbilityFormDataProvider;

    /**
     * Insets taken off the usable width and height in onMeasure, and used in onLayout to centre
     * the content between the left and right insets.
     */
    private final Rect mInsets = new Rect();

    private HwDotsPageIndicator mHwDotsPageIndicator;

    private Launcher mLauncher;

    private HandleTouchHwViewPager mViewPager;

    /**
     * Pager position of the provider's default form. handlePageSelected compares the selected page
     * with it to choose the set-default button's label and enabled state.
     */
    private int mCurrentSlideUpIndex = 0;

    /**
     * Set when the opening item is a ShortcutInfo with id -2, or when the open
     * AbilityFormContainer says it was shown from an icon in the recent layout. Otherwise it keeps
     * its current value.
     */
    private boolean mIsShowFromItemFromRecentLayout = false;

    private HwColumnRelativeLayout mAddToScreenContainer;

    private TextView mAbilityFormTitle;

    private TextView mAbilityFormDescription;

    /**
     * Enter controller that close(true) cancels, and that setEnterAnimationController cancels
     * before replacing it.
     */
    private ISceneTransitionAnimation mEnterAnimationController;

    /**
     * Set when an animated close starts its exit. Any later animated close returns early while it
     * is set, so two exit animations cannot run at once.
     */
    private boolean mIsExitAnimRunning = false;

    /**
     * Selects the exit path in close(true): the translate animator against the parent card sheet,
     * or the factory's exit controller. Adding a card or starting a drag clears it, so those exits
     * always use the factory controller.
     */
    private boolean mIsTranslateAnim = false;

    /**
     * Whether the toolbar keeps its return-style navigation icon. When false, refreshToolBar swaps
     * in a cancel icon. It also decides the full-screen call in enterFullScreenState and where
     * accessibility is restored on detach.
     */
    private boolean mIsNavigationIconReturn = false;

    /**
     * True from show() until detachToContainer().
     */
    private boolean isOpen;

    /**
     * Bottom margin in pixels for the button container, resolved once from a platform dimension
     * resource. refreshHeight uses it when the navigation bar contributes no height.
     */
    private int mBottomMargin;

    /**
     * Blurred wallpaper drawable, loaded lazily and kept for reuse. setBlur uses it as the
     * backdrop, and setBlurViewUponViewPage crops it for the strip above the pager.
     */
    private BitmapDrawable mBlurViewBitmapCache = null;

    /**
     * While true, onInterceptTouchEvent takes every touch away from the child views. The exit
     * translate animator sets it at start and clears it at end; other code may also set it through
     * setIsEnterCardAnimateRunning.
     */
    private boolean mIsEnterCardAnimateRunning;
    /**
     * Passed to launcher.fullScreen when the sheet exits full screen. It is set when a card is
     * added or dragged out, and exitFullScreenState clears it after each use.
     */
    private boolean mIsDelayExitFullScreen;

    /**
     * Needs the launcher singleton and its model to exist, because the data provider is looked up
     * here and not later.
     */
    public AbilityFormFullSheet(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        mLauncher = Launcher.getLauncher();
        mAbilityFormDataProvider = mLauncher.getModel().getAbilityFormDataProvider();
        // The value is a platform resource id, converted to pixels for the current display.
        mBottomMargin = LayoutUtil.getHwResourceDimenInPixel(context, 33620173);
    }

    public AbilityFormFullSheet(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    /**
     * Assigned in onFinishInflate. Visibility changes in refreshUi, abilityFormBound and at
     * inflate; the enabled state changes with the selected page.
     */
    private HwButton addToHiBoardButton = null;

    /**
     * With animation, the factory controller starts only when both the controller and the
     * navigation observer are non-null; if the factory returns null, nothing animates. Without
     * animation, the sheet enters at once. In both cases the hiBoard button state is refreshed
     * afterwards, which relies on setMainScreen having already set mCurrentInfo.
     */
    private static void enterCardManagement(ItemInfo itemInfo, boolean needAnimation, AbilityFormFullSheet fullSheet,
            NavigationEventObserver navAnimObserver) {
        // start to enter card-management
        if (needAnimation) {
            ISceneTransitionAnimation controller = CardManagementAnimFactory.getInstance()
                .createEnterAnimationController(fullSheet, itemInfo);
            if (controller != null && navAnimObserver != null) {
                // The same controller is stored both as the enter controller, which close()
                // cancels, and as the card-management controller that startEnterFullSheetAnim
                // notifies once the current host view has laid out.
                controller.setNavigationEventObserver(navAnimObserver);
                fullSheet.setEnterAnimationController(controller);
                fullSheet.setCardManagementAnim(controller);
                controller.start();
            }
        } else {
            new CardManagementWithoutAnimController(fullSheet).enter();
        }
        fullSheet.switchAddToHiBoardButtonStatus();
    }

    /**
     * Filtered forms of the opened app. Pager positions, adapter items and mSrcBlurValueList
     * entries all share its indices.
     */
    private List<LauncherAbilityFormInfo> mAbilityFormList;

    private AbilityFormListAdapter mAdapter;

    private ItemInfo mInfo;

    /**
     * Page transformer, created only when Z-axis animation is supported. It is refreshed after the
     * current host view lays out and set to null in onCloseComplete.
     */
    private ScaleTransformer mScaleTransformer;

    private HwButton mSetSlideUpButton;

    private View mContent;

    /**
     * Standalone host view built for a form that cannot be set as default. While it exists, its
     * tag, not the pressed view's tag, is the drag payload. checkIfNeedDeleteForm releases its
     * form.
     */
    private AbilityFormHostView mAddView;

    /**
     * Each form's original blur flag, appended in list order at bind time. resetFormInfo writes
     * them back on close, and only does so when the sizes still match.
     */
    private List<Boolean> mSrcBlurValueList = new ArrayList<>(8);

    /**
     * Last scroll fraction seen strictly between 0 and 1. isScrollingDown is true when the
     * fraction grew since the previous event, and stopPageScrollingAnimation uses it to pick the
     * direction to snap.
     */
    private float lastScrollValue = 0;

    private boolean isScrollingDown = false;

    /**
     * True whenever the pager's scroll state is not idle. All three action buttons ignore clicks
     * while it is set.
     */
    private boolean mIsScrolling;

    /**
     * Controller given the current host view once it has laid out, in startEnterFullSheetAnim.
     */
    private ISceneTransitionAnimation mAnimationController;

    /**
     * Form on the selected page. Button actions, the hiBoard state, long-press drag checks and
     * close handling all read it.
     */
    private LauncherAbilityFormInfo mCurrentInfo;

    /**
     * Set when a card is added or dragged out. onCloseComplete then keeps mCurrentInfo and the
     * standalone add view's form, instead of clearing mCurrentInfo and deleting that form.
     */
    private boolean mIsRetain;

    /**
     * The order matters. onAbilityFormBound must build the list and the adapter before
     * notifyAbilityFormProvidersChanged installs the adapter and picks the first page. The
     * set-default button is hidden when the sheet opens from a placed form. The hiBoard button is
     * hidden for items that pass either suggestion check.
     */
    private void abilityFormBound(ItemInfo itemInfo, boolean isTranslateAnim) {
        this.mInfo = itemInfo;
        onAbilityFormBound(isTranslateAnim);
        if (isShowFromAbilityFormHostView(mInfo)) {
            setApplyAsDefaultCardButtonIsShow(false);
        }
        if (AbilityFormUtil.isCeliaSuggestionAbilityFormInfo(mInfo) || AbilityFormUtil.isCeliaSuggestionApp(mInfo)) {
            addToHiBoardButton.setVisibility(View.GONE);
        }
        detectIfInfoFromRecentLayout(itemInfo);
        notifyAbilityFormProvidersChanged();
    }

    /**
     * Deletes the form behind the standalone add view through the form host, only when the view
     * carries a LauncherAbilityFormInfo tag. mAddView is cleared only on that path; on an early
     * return it is left as it was.
     */
    private void checkIfNeedDeleteForm(AbilityFormHostView addView) {
        if (addView == null || !(addView.getTag() instanceof LauncherAbilityFormInfo)) {
            return;
        }
        LauncherAbilityFormInfo originalForm = (LauncherAbilityFormInfo) addView.getTag();
        AbilityFormHost abilityFormHost = mLauncher.getAbilityFormHost();
        if (originalForm != null && abilityFormHost != null) {
            abilityFormHost.deleteFormInSheet(originalForm);
        }
        mAddView = null;
    }

    /**
     * Linear search by form id that returns the first match, or -1 for a null target or no match.
     * For list ids [11, 12, 13] and target id 12, the result is 1.
     */
    private int getClickViewIndex(LauncherAbilityFormInfo targetItemInfo) {
        if (targetItemInfo == null) {
            return -1;
        }
        for (int i = 0; i < mAbilityFormList.size(); i++) {
            LauncherAbilityFormInfo info = mAbilityFormList.get(i);
            if (info == null || info.getFormId() != targetItemInfo.getFormId()) {
                continue;
            }
            return i;
        }
        return -1;
    }

    /**
     * Expects the adapter's primary page to be a RelativeLayout whose first child is the host
     * view, and maps that view to its list index. Any other shape gives -1.
     */
    private int getCurrentViewIndex() {
        Object primary = mAdapter.getPrimaryItem();
        RelativeLayout view
            = primary instanceof RelativeLayout ? (RelativeLayout) primary : null;
        if (view != null && view.getChildAt(0) instanceof AbilityFormHostView) {
            return getIndexByHostView(view.getChildAt(0) instanceof AbilityFormHostView
                    ? (AbilityFormHostView) view.getChildAt(0)
                    : null);
        }
        return -1;
    }

    /**
     * Only the two cases below change the flag. A LauncherAbilityFormInfo that is not a container,
     * or a container with no open AbilityFormContainer, leaves it as it was.
     */
    private void detectIfInfoFromRecentLayout(ItemInfo itemInfo) {
        if (itemInfo instanceof ShortcutInfo && itemInfo.getId() == -2L) {
            mIsShowFromItemFromRecentLayout = true;
            return;
        }
        if (itemInfo instanceof LauncherAbilityFormInfo && ((LauncherAbilityFormInfo) itemInfo).isAbilityFormContainer()) {
            AbilityFormContainer container = AbilityFormContainer.getOpen(Launcher.getLauncher());
            if (container == null) {
                return;
            }
            mIsShowFromItemFromRecentLayout = container.isShowFromIconInRecentLayout();
        }
    }

    /**
     * Sizes and shows the image strip above the pager, then crops the cached blur bitmap to it.
     * The crop is posted so that the strip has a laid-out size, and it is skipped if either side
     * is still zero.
     */
    private void setBlurViewUponViewPage(int pageHeight) {
        ImageView blurViewUponViewPager = (ImageView) findViewById(R.id.blur_view_upon_viewpager);
        ViewGroup.LayoutParams layoutParams = blurViewUponViewPager.getLayoutParams();
        layoutParams.height = pageHeight;
        blurViewUponViewPager.setLayoutParams(layoutParams);
        blurViewUponViewPager.setVisibility(View.VISIBLE);
        if (mBlurViewBitmapCache == null) {
            Logger.info(TAG, "setBlurViewUponViewPage getBlurBackground");
            Bitmap bitmap = mLauncher.getLauncherWallpaperManager().getBlurWallpaper("FORM_MANAGEMENT");
            mBlurViewBitmapCache = new BitmapDrawable(mLauncher.getResources(), bitmap);
        }
        Bitmap backgroundBitmap = mBlurViewBitmapCache.getBitmap();
        blurViewUponViewPager.post(() -> {
            if (blurViewUponViewPager.getWidth() <= 0 ||
                    blurViewUponViewPager.getHeight() <= 0) {
                return;
            }
            Bitmap bitmapCut = BackgroundCutUtils.getBitmap(getLocationOfBackground(blurViewUponViewPager, backgroundBitmap),
                    blurViewUponViewPager.getWidth(), blurViewUponViewPager.getHeight(), backgroundBitmap);
            blurViewUponViewPager.setImageDrawable(new BitmapDrawable(getResources(), bitmapCut));
        });
    }

    /**
     * Maps the target's bounds inside its parent onto the bitmap by scaling. For a 1080-wide
     * bitmap, a 540-wide parent and a target at left 100 with width 200, the crop runs from 200 to
     * 600; heights scale the same way. Integer division truncates. A parent that is not a
     * ViewGroup gives an empty Rect.
     */
    private static Rect getLocationOfBackground(ImageView target, Bitmap background) {
        if (target != null && target.getParent() != null && target.getParent() instanceof ViewGroup) {
            ViewGroup parentGroup = (ViewGroup) target.getParent();
            int paddingLeftOfLeft = (background.getWidth() * target.getLeft()) / parentGroup.getWidth();
            int paddingTopOfTop = (background.getHeight() * target.getTop()) / parentGroup.getHeight();
            int paddingRightOfRight = (background.getWidth() * (target.getLeft() + target.getWidth())) / parentGroup.getWidth();
            int paddingBottomOfBottom = (background.getHeight() * target.getBottom()) / parentGroup.getHeight();
            Rect backgroundRect = new Rect(paddingLeftOfLeft, paddingTopOfTop, paddingRightOfRight, paddingBottomOfBottom);
            return backgroundRect;
        }
        return new Rect();
    }

    /**
     * Copies onto the current form the component of the item that opened the sheet: its origin
     * icon component for a form, its target component otherwise, or null when there is no item.
     */
    private void setOriginComponentName() {
        ComponentName originIconComponentName = null;
        if (mInfo instanceof LauncherAbilityFormInfo) {
            originIconComponentName = ((LauncherAbilityFormInfo) mInfo).getOriginIconComponentName();
        } else if (mInfo != null) {
            originIconComponentName = mInfo.getTargetComponent();
        }
        if (mCurrentInfo != null) {
            mCurrentInfo.setOriginIconComponentName(originIconComponentName);
        }
    }

    /**
     * Returns quietly if the controller, current form or host view is missing. Otherwise it hides
     * the current host view and waits for its next layout pass before refreshing the transformer
     * and notifying the enter controller.
     */
    private void startEnterFullSheetAnim(final boolean isTranslateAnim) {
        if (mAnimationController == null) {
            Logger.warn(TAG, "AnimationController is null.");
            return;
        }
        if (mCurrentInfo == null) {
            Logger.warn(TAG, "CurrentInfo is null.");
            return;
        }
        if (mCurrentInfo.getAbilityFormHostView() == null) {
            Logger.warn(TAG, "AbilityFormHostView is null.");
            return;
        }
        final AbilityFormHostView abilityFormHostView = mCurrentInfo.getAbilityFormHostView();

        // Set fully transparent here; the enter controller notified below receives this view
        // together with mCurrentInfo.
        abilityFormHostView.setAlpha(0);
        abilityFormHostView.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                int oldRight, int oldBottom) {
                // Removed first, so the refresh and the notification happen once even if the view
                // lays out again.
                abilityFormHostView.removeOnLayoutChangeListener(this);
                mScaleTransformer.refreshTransformPage();
                // Only the enter controller type accepts the instantiated host view. Other
                // controller types get the transformer refresh only.
                if (!(mAnimationController instanceof EnterCardManagementAnimController)) {
                    return;
                }
                ((EnterCardManagementAnimController) mAnimationController)
                    .notifyHostViewHasBeenInstantiated(mCurrentInfo, abilityFormHostView, isTranslateAnim);
            }
        });
    }

    /**
     * When opened from a placed form, the first page is that form and mCurrentSlideUpIndex is the
     * default form. Otherwise both are the default form. An index of -1 or one out of range falls
     * back to page 0. For example, three forms with the default at 2, opened from an icon, start
     * on page 2 with slide-up index 2.
     */
    private void setMainScreen() {
        int index = -1;
        if (isShowFromAbilityFormHostView(mInfo)) {
            index = findFormPositionInFormList();
            mCurrentSlideUpIndex = getDefaultFormPositionInFormList();
        } else {
            index = getDefaultFormPositionInFormList();
            mCurrentSlideUpIndex = index;
        }
        if (index >= 0 && index < mAbilityFormList.size()) {
            mAdapter.setViewPageSelectedItem(index);
            mViewPager.setCurrentItem(index);
            mCurrentInfo = mAbilityFormList.get(index);
            Logger.info(TAG, String.format(Locale.ENGLISH, "default index:%d", index - 1));
        } else {
            mAdapter.setViewPageSelectedItem(0);
            mViewPager.setCurrentItem(0);
            mCurrentInfo = mAbilityFormList.get(0);
            Logger.info(TAG, " using first position as default index");
        }

        setOriginComponentName();

        // The first page shown counts as the current default, so the button starts disabled with
        // the already-set label. handlePageSelected changes it once the user moves to another
        // page.
        if (mSetSlideUpButton.getVisibility() == View.VISIBLE) {
            mSetSlideUpButton.setEnabled(false);
            mSetSlideUpButton.setText(R.string.already_slideup_card);
        }
        // A form that cannot be set as default gets a separate host view built from a copy without
        // a blurred background. Its size comes from a calculator fed the copied info, and
        // beginDraggingAbilityForm uses its tag as the drag payload.
        if (mCurrentInfo != null && !mCurrentInfo.isSupportSetDefaultForm()) {
            DragLayer dragLayer = mLauncher.getDragLayer();
            LauncherAbilityFormInfo newInfo = new LauncherAbilityFormInfo(mCurrentInfo);
            newInfo.setIsNeedBlurBackground(false);
            mAddView = new AbilityFormHostViewBuilder(dragLayer.getContext(), dragLayer, newInfo)
                    .setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT)).initCalculator(
                            new FormCombSubCardCalculator(dragLayer.getContext(), newInfo)).hideTitleView()
                    .setFormHostViewDescription().acquireTempCard(false).setPadding(0, 0, 0, 0)
                    .setLongClickListener(Launcher.getLauncher()).build(true);
            AbilityFormCalculator calculator = new AbilityFormCalculator(dragLayer.getContext(),
                    newInfo.getFormLayout());
            calculator.updateInfo(newInfo);
            mAddView.updatePaddingAndSize(calculator);
        }
    }

    /**
     * True only for a placed form, not for a form container.
     */
    private boolean isShowFromAbilityFormHostView(ItemInfo itemInfo) {
        return itemInfo instanceof LauncherAbilityFormInfo && !((LauncherAbilityFormInfo) itemInfo).isAbilityFormContainer();
    }

    /**
     * Position of the first form that equalsForm matches the opening item. It returns -1 when the
     * list is null, the item is not a LauncherAbilityFormInfo, or nothing matches.
     */
    private int findFormPositionInFormList() {
        if (mAbilityFormList == null) {
            return -1;
        }
        int listSize = mAbilityFormList.size();
        for (int positionInList = 0; positionInList < listSize; ++positionInList) {
            LauncherAbilityFormInfo itemInfo = mAbilityFormList.get(positionInList);
            if (mInfo instanceof LauncherAbilityFormInfo
                && itemInfo.equalsForm((LauncherAbilityFormInfo) mInfo)) {
                return positionInList;
            }
        }
        return -1;
    }

    /**
     * Position of the first form the provider marks as default, or -1 when the list is null or no
     * form is marked.
     */
    private int getDefaultFormPositionInFormList() {
        if (mAbilityFormList == null) {
            return -1;
        }
        int listSize = mAbilityFormList.size();
        for (int positionInList = 0; positionInList < listSize; ++positionInList) {
            LauncherAbilityFormInfo itemInfo = mAbilityFormList.get(positionInList);
            if (mAbilityFormDataProvider.isDefaultFormInfo(itemInfo)) {
                return positionInList;
            }
        }
        return -1;
    }

    /**
     * Rejects a null item or one with an empty package, a missing launcher, model or provider, and
     * a package the provider does not support. Each rejection is logged.
     */
    private static boolean isSupportShow(Launcher launcher, ItemInfo itemInfo) {
        if (itemInfo == null || TextUtils.isEmpty(itemInfo.getInfoPackageName())) {
            Logger.warn(TAG, "show ability form full sheet with invalid info");
            return false;
        }
        if (launcher == null || launcher.getModel() == null
                || launcher.getModel().getAbilityFormDataProvider() == null) {
            Logger.warn(TAG, "show ability form full sheet with invalid launcher or launcherModel or abilityDataProvider");
            return false;
        }
        if (!launcher.getModel().getAbilityFormDataProvider().isSupportAbilityForm(itemInfo.getInfoPackageName())) {
            Logger.warn(TAG, String.format(Locale.ENGLISH, "show ability form full sheet not support fa: %s",
                    itemInfo.getInfoPackageName()));
            return false;
        }
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered under a fixed key while the sheet is attached, so hiBoard switch changes
        // reach refreshUi. onDetachedFromWindow removes it under the same key.
        HomeMoreSettingsUtils.registerListener("ABILITY_FORM_FULL_SHEET_PAGE_KEY", this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        HomeMoreSettingsUtils.unregister("ABILITY_FORM_FULL_SHEET_PAGE_KEY");
    }

    protected void onFinishInflate() {
        super.onFinishInflate();

        mAddToScreenContainer = (HwColumnRelativeLayout) findViewById(R.id.column_container_apply_1);
        refreshHeight();
        mSetSlideUpButton = (HwButton) findViewById(R.id.button_set_default);
        mContent = findViewById(R.id.container);
        mViewPager = (HandleTouchHwViewPager) findViewById(R.id.ability_form_viewpager);

        // Keeps three pages alive on each side of the current page and puts 60 pixels between
        // pages.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setPageMargin(60);
        mViewPager.setIconItemInfo(mInfo);
        // isZAxisAnimationSupport always returns true here, so this branch always runs. The pager
        // is rotated 180 degrees with its scroll direction changed and ScaleTransformer applied,
        // and the blur wallpaper is loaded at once, not lazily.
        if (isZAxisAnimationSupport()) {
            mViewPager.setPageScrollDirection(1);
            mViewPager.setRotation(180);
            mScaleTransformer = new ScaleTransformer(this);
            Bitmap bitmap = mLauncher.getLauncherWallpaperManager().getBlurWallpaper("FORM_MANAGEMENT");
            mBlurViewBitmapCache = new BitmapDrawable(mLauncher.getResources(), bitmap);
            mViewPager.setPageTransformer(true, mScaleTransformer);
            mViewPager.setDynamicSpringAnimaitionEnabled(false);
            mViewPager.setSpringInterpolatorEnable(true);
        }
        useHwToolBar();

        // The set-default button is hidden when the launcher is a DrawerLauncher.
        setApplyAsDefaultCardButtonIsShow(!(mLauncher instanceof DrawerLauncher));

        HwButton addToScreenButton = (HwButton) findViewById(R.id.button_add_to_screen);
        addToScreenButton.setOnClickListener(this);
        addToHiBoardButton = (HwButton) findViewById(R.id.button_add_to_hi_board);
        // Hidden unless adding to hiBoard is supported; refreshUi can show the button again later.
        if (!HomeMoreSettingsUtils.isSupportAddFaToHiboard()) {
            addToHiBoardButton.setVisibility(View.GONE);
        } else {
            addToHiBoardButton.setOnClickListener(this);
        }

        mHwDotsPageIndicator = (HwDotsPageIndicator) findViewById(R.id.ability_form_full_sheet_HwDotsPageIndicator);
        mHwDotsPageIndicator.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        initIndicatorListener();
        mAbilityFormTitle = (TextView) findViewById(R.id.ability_form_title);
        mAbilityFormDescription = (TextView) findViewById(R.id.ability_form_description);
        CellNumCalculator.getInstance(getContext()).resetTextViewMaxSize(mAbilityFormTitle);
        CellNumCalculator.getInstance(getContext()).resetTextViewAutoMaxSize(mSetSlideUpButton);
        CellNumCalculator.getInstance(getContext()).resetTextViewMaxSize(mAbilityFormDescription);
        CellNumCalculator.getInstance(getContext()).resetTextViewAutoMaxSize(addToScreenButton);
        CellNumCalculator.getInstance(getContext()).resetTextViewAutoMaxSize(addToHiBoardButton);
        // With TalkBack on, focus goes to the toolbar after the first layout.
        if (TalkBackUtils.isTalkbackEnabled()) {
            post(() -> findViewById(R.id.full_sheet_tool_bar).sendAccessibilityEvent(
                AccessibilityEvent.TYPE_VIEW_FOCUSED));
        }
    }

    /**
     * Never makes the button visible. It either wires the click listener or hides the button; it
     * hides it when isShow is false, the launcher is null, or the long-clicked view is inside a
     * card folder.
     */
    private void setApplyAsDefaultCardButtonIsShow(boolean isShow) {
        HwButton setDefaultButton = (HwButton) findViewById(R.id.button_set_default);
        if (isShow && mLauncher != null
                && !CardFolderUtils.isInCardFolder(mLauncher.getLongClickedView())) {
            setDefaultButton.setOnClickListener(this);
        } else {
            setDefaultButton.setVisibility(View.GONE);
        }
    }

    /**
     * Installs the toolbar as the launcher's action bar with an empty title and an up arrow, and
     * makes its navigation click close the sheet with animation. The top margin is the larger of
     * the status bar and notch heights; at ROTATION_90 the left margin equals the notch height.
     */
    protected void useHwToolBar() {
        HwToolbar toolbar = findViewById(R.id.full_sheet_tool_bar);
        if (mLauncher == null || toolbar == null) {
            return;
        }
        mLauncher.setActionBar(toolbar);
        mLauncher.getActionBar().setTitle(""); // to clear default label value
        mLauncher.getActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(view -> {
            close(true);
        });
        ViewGroup.LayoutParams params = toolbar.getLayoutParams();
        if (!(params instanceof MarginLayoutParams)) {
            return;
        }
        int statusBarHeight = (int) CellNumCalculator.getInstance(mLauncher).getStatusBarHeight();
        int notchHeight = HwNotchUtils.getInstance(mLauncher).getNotchHeight();
        ((MarginLayoutParams) params).topMargin = DataProcessUtil.getMaxValue(statusBarHeight, notchHeight);
        if (DisplayRotationListener.getCurrentDisplayRotation() == Surface.ROTATION_90) {
            ((MarginLayoutParams) params).leftMargin = notchHeight;
        }
    }

    /**
     * Unless the return icon is kept, swaps in a cancel icon with a matching content description.
     * This relies on useHwToolBar having already set the action bar during inflation.
     */
    private void refreshToolBar(boolean isNavigationIconIsReturn) {
        Toolbar hwToolbar = (HwToolbar) findViewById(R.id.full_sheet_tool_bar);
        if (mLauncher != null && hwToolbar != null && !isNavigationIconIsReturn) {
            hwToolbar.setNavigationIcon(R.drawable.ic_public_cancel);
            mLauncher.getActionBar().setHomeActionContentDescription(R.string.close_snippet);
        }
    }

    /**
     * Filters the item's forms, starts setting the title, snapshots the blur flags and builds the
     * adapter. The rest is posted so that the pager has a height: the blur strip, host view
     * layouts, the enter animation hook and the bottom margin all depend on it.
     */
    private void onAbilityFormBound(boolean isTranslateAnim) {
        if (mInfo == null) {
            return;
        }
        mAbilityFormList = FormInfoFilter.filterDisplayableFormInfo(mInfo
            .getInfoPackageName(), mAbilityFormDataProvider.getLauncherAbilityFormInfoList(mInfo), mAbilityFormDataProvider);
        setTitle();
        mAbilityFormList.forEach(formInfo -> mSrcBlurValueList.add(formInfo.isNeedBlurBackground()));
        mAdapter = new AbilityFormListAdapter(mAbilityFormList, AbilityFormFullSheet.this);
        mViewPager.post(() -> {
            int pageHeight = mViewPager.getHeight();
            Logger.info(TAG, String.format(Locale.ENGLISH, "onAbilityFormBound getPageHeight = %d", pageHeight));
            refreshBlurViewUponViewPageHeight(pageHeight);
            refreshHostViewLayoutInPageView(pageHeight);
            startEnterFullSheetAnim(isTranslateAnim);
            refreshHeight();
        });
    }

    /**
     * Uses the opening form's own title when it has one. Otherwise it looks up the app name of the
     * first form's package on a worker thread and applies it on the main executor. The list
     * reference is captured, so a later rebind does not change which list gets the title.
     */
    private void setTitle() {
        if (CollectionUtil.isListEmpty(mAbilityFormList)) {
            return;
        }
        List<LauncherAbilityFormInfo> newInfoList = mAbilityFormList;
        if (this.mInfo instanceof LauncherAbilityFormInfo
                && !TextUtils.isEmpty(this.mInfo.getTitle())) {
            setTitle(newInfoList, this.mInfo.getTitle());
        } else {
            Executors.THREAD_POOL_EXECUTOR.execute(new TaskWrapper(() -> {
                CharSequence appName = AppNameCache.getSupportAbilityFormAppName(newInfoList.get(0).getInfoPackageName());
                Executors.MAIN_EXECUTOR.execute(() -> {
                    setTitle(newInfoList, appName);
                });
            }, "AbilityFormFullSheet.setTitle"));
        }
    }

    /**
     * Sets the header text and copies the same title onto every non-null form in the list.
     */
    private void setTitle(List<LauncherAbilityFormInfo> newInfoList, CharSequence appName) {
        setAbilityFormTitle(appName);
        if (CollectionUtil.isListEmpty(newInfoList)) {
            return;
        }
        for (LauncherAbilityFormInfo info : newInfoList) {
            if (info == null) {
                continue;
            }
            info.setTitle(appName);
        }
    }

    /**
     * The strip is a tenth of the pager height; a 1200-pixel pager gives a 120-pixel strip.
     */
    private void refreshBlurViewUponViewPageHeight(int pageHeight) {
        if (mBlurViewBitmapCache == null) {
            Logger.info(TAG, "onAbilityFormBound getBlurBackground");
            Bitmap bitmap = mLauncher.getLauncherWallpaperManager().getBlurWallpaper("FORM_MANAGEMENT");
            mBlurViewBitmapCache = new BitmapDrawable(mLauncher.getResources(), bitmap);
        }
        setBlurViewUponViewPage((int) (pageHeight * 0.1F));
    }

    /**
     * Applies the adapter's host view layout to each page for the new height. It stops at the
     * first child that is not a RelativeLayout.
     */
    private void refreshHostViewLayoutInPageView(int pageHeight) {
        int childCount = mViewPager.getChildCount();
        for (int i = 0; i < childCount; i++) {
            if (!(mViewPager.getChildAt(i) instanceof RelativeLayout)) {
                return;
            }
            RelativeLayout pageLayout = (RelativeLayout) mViewPager.getChildAt(i);
            AbilityFormHostView pageHostView = (AbilityFormHostView) pageLayout
                .findViewById(R.id.ability_form_host_view_in_full_sheet);
            mAdapter.setHostViewLayout(pageHostView, pageHeight);
        }
    }

    /**
     * Measures only mContent, then takes the full spec size for itself. With a bottom inset, only
     * the side insets are used up. Without one, the larger of the workspace side padding and twice
     * the side insets is used; for example, padding 40 + 40 with zero insets uses 80 pixels.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure ourself to be the full screen size.
        int widthUsed;
        if (mInsets.bottom > 0) {
            widthUsed = mInsets.left + mInsets.right;
        } else {
            Rect workspacePadding = mLauncher.getDeviceProfile().getWorkspacePadding();
            widthUsed = Math.max(workspacePadding.left + workspacePadding.right,
                (mInsets.left + mInsets.right) * 2);
        }
        int heightUsed = mInsets.top;
        measureChildWithMargins(mContent, widthMeasureSpec, widthUsed,
            heightMeasureSpec, heightUsed);
        setMeasuredDimension(View.MeasureSpec.getSize(widthMeasureSpec),
            View.MeasureSpec.getSize(heightMeasureSpec));
    }

    /**
     * Bottom-aligns the content and centres it between the side insets. A width of 1080, content
     * 1000 wide and zero insets give a left edge at 40.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int h = bottom - top;
        int w = mContent.getMeasuredWidth();

        // center
        int l = (right - left - w - mInsets.left - mInsets.right) / 2 + mInsets.left;
        mContent.layout(l, h - mContent.getMeasuredHeight(), w + l, h);
    }

    /**
     * Notify that widget provider changed.
     */
    public void notifyAbilityFormProvidersChanged() {
        mViewPager.setAdapter(mAdapter);
        setMainScreen();
        mAbilityFormDescription.setText(mCurrentInfo.getFormDescription());
        mHwDotsPageIndicator.setViewPager(mViewPager);
    }

    /**
     * Shows AbilityFormFullSheet in ability form full screen.
     *
     * @param launcher the launcher.
     * @param itemInfo the ability form info.
     */

    public static void show(Launcher launcher, ItemInfo itemInfo, final boolean needAnimation,
        boolean isNavigationIconIsReturn, boolean isTranslateAnim) {
        // check if need show fullsheet
        if (!isSupportShow(launcher, itemInfo)) {
            Logger.warn(TAG, "do not support show ability form full sheet");
            return;
        }
        if (Utilities.isPad()) {
            // The pad animation state set here is reset to 0 in close().
            ApsServiceHelper.setViewAnimationState("SERVICE_CARD", 1);
        }
        // start to enter nav-animation
        NavigationEventObserver navAnimObserver = null;
        // A navigation observer is registered only for the animated entry. enterCardManagement
        // needs it in order to start the animation.
        if (needAnimation) {
            navAnimObserver = new DefaultNavigationEventObserver();
            NavigationEventObserverManager.getInstance().regist(navAnimObserver);
        }

        AbilityFormFullSheet fullSheet = (AbilityFormFullSheet) launcher.getLayoutInflater()
                .inflate(R.layout.ability_form_full_sheet, launcher.getDragLayer(), false);
        fullSheet.mIsNavigationIconReturn = isNavigationIconIsReturn;
        fullSheet.mIsTranslateAnim = isTranslateAnim;
        fullSheet.refreshToolBar(isNavigationIconIsReturn);
        fullSheet.setBlur(needAnimation);
        fullSheet.attachToContainer();
        fullSheet.isOpen = true;
        fullSheet.abilityFormBound(itemInfo, isTranslateAnim);
        enterCardManagement(itemInfo, needAnimation, fullSheet, navAnimObserver);

        FoldAnimationManager.getInstance().updateExtFlagWhenPageChange(true);
    }

    /**
     * Leaves full screen only when the status bar is shown and the launcher is not in edit mode,
     * passing the delay flag set by add or drag. The flag is always cleared afterwards.
     */
    private void exitFullScreenState(Launcher launcher) {
        if (launcher == null) {
            Logger.warn(TAG, "exitFullScreenState launcher is null");
            return;
        }
        if (launcher.getStatusBar() && !launcher.isInEditMode()) {
            launcher.fullScreen(mIsDelayExitFullScreen, "AbilityForm exitFullScreenState");
        }
        mIsDelayExitFullScreen = false;
    }

    /**
     * The return-icon case always turns full screen off. Otherwise full screen is turned on only
     * when isAbilityFormFullSheetFullScreen allows it, and there is no call at all when it does
     * not.
     */
    public void enterFullScreenState(Launcher launcher) {
        if (launcher == null) {
            Logger.warn(TAG, "enterFullScreenState launcher is null");
            return;
        }

        boolean isFullScreen = isAbilityFormFullSheetFullScreen(launcher);
        if (mIsNavigationIconReturn) {
            launcher.fullScreen(false, "AbilityForm enterFullScreenState false");
        } else if (isFullScreen) {
            launcher.fullScreen(true, "AbilityForm enterFullScreenState true");
        }
    }

    /**
     * Full screen applies when the notch display switch is off or the display is landscape, and in
     * either case only while no gesture is moving.
     */
    private static boolean isAbilityFormFullSheetFullScreen(Launcher launcher) {
        if (launcher == null) {
            Logger.warn(TAG, "isAbilityFormFullSheetFullScreen launcher is null");
            return false;
        }
        return (!HwNotchUtils.getInstance(launcher).isDisplayNotchSwitchOpen() || DisplayRotationListener.isLandscape()) && !LauncherAnimUtils.isGestureMoving();
    }

    protected void attachToContainer() {
        mLauncher.getDragLayer().addView(this);
    }

    /**
     * Removes the sheet from the drag layer and restores accessibility: to the parent card sheet
     * when the return icon is kept, otherwise to the drag layer. Clearing mLauncher makes later
     * calls that check it, such as onCloseComplete, do nothing.
     */
    protected void detachToContainer() {
        if (mLauncher != null && getPopupContainer() != null) {
            getPopupContainer().removeView(this);
        }
        if (mIsNavigationIconReturn) {
            Optional<AbsCardSheet> fatherOptional = ServiceCardAnimUtil.getFatherSheet(mLauncher);
            if (fatherOptional.isPresent()) {
                TalkBackUtils.setServiceCardNoAccessibility(fatherOptional.get());
            }
        } else {
            TalkBackUtils.setDragLayerAccessibility();
        }
        isOpen = false;
        mLauncher = null;
    }

    /**
     * Handle on click event when hitting on AbilityFormPreview/addToScreenButton/slideUpButton.
     *
     * @param view the onclicked view.
     */
    public final void onClick(View view) {
        if (view == null) {
            Logger.warn(TAG, "Click view is null.");
            return;
        }
        if (view instanceof AbilityFormHostView) {
            Logger.info(TAG, "View = " + view.toString());
            handleAbilityFormPreviewClickEvent(view);
        } else if (view.getId() == R.id.button_add_to_screen) {
            if (!mIsScrolling) {
                Logger.info(TAG, "Add AbilityForm to screen.");
                doAddToScreen();
            }
        } else if (view.getId() == R.id.button_add_to_hi_board) {
            if (!mIsScrolling) {
                Logger.info(TAG, "Add AbilityForm to hiBoard.");
                doAddToHiBoard();
            }
        } else if (view.getId() == R.id.button_set_default) {
            if (!mIsScrolling) {
                Logger.info(TAG, "Set main AbilityForm.");
                Intent configIntent = new Intent(mCurrentInfo.getIntent());
                configIntent.removeExtra("ohos.extra.param.key.form_identity");
                mAbilityFormDataProvider.deleteDefaultAbilityFormId(mCurrentInfo.getInfoPackageName());
                mAbilityFormDataProvider.reportDefaultAbilityForm(mCurrentInfo.getInfoPackageName(), configIntent);
                mAbilityFormDataProvider.setDefaultAbilityFormMap(mCurrentInfo.getInfoPackageName(), configIntent);
                new SetAsDefaultCardAnimController(this).start();
            }
        } else {
            Logger.info(TAG, "Click unknown view.");
            AbilityFormReporterUtil.reportClickNotHotAreaWhileSelect(getContext(), mInfo);
        }
    }

    /**
     * Tapping the host view of a neighbouring page jumps to that page and reports the before and
     * after positions. A tap on the current page, or on a form not in the list, does nothing. For
     * example, with page 0 shown, tapping form 2 selects page 2.
     */
    private void handleAbilityFormPreviewClickEvent(View view) {
        if (!(view instanceof AbilityFormHostView)) {
            return;
        }
        int beforePos = getCurrentViewIndex();
        int afterPos = getClickViewIndex(AbilityFormUtil
                .getAbilityFormInfoByHostView((AbilityFormHostView) view).orElse(null));
        if (afterPos != beforePos && afterPos != -1) {
            mAdapter.setViewPageSelectedItem(afterPos);
            mCurrentInfo = mAbilityFormList.get(afterPos);
            mViewPager.setCurrentItem(afterPos);
            AbilityFormReporterUtil.reportClickSelectAbilityForm(getContext(), beforePos, afterPos, mAbilityFormList);
        }
    }

    /**
     * Same search by form id as getClickViewIndex, starting from the info attached to the given
     * host view.
     */
    private int getIndexByHostView(AbilityFormHostView clickHostView) {
        LauncherAbilityFormInfo targetItemInfo = AbilityFormUtil
                .getAbilityFormInfoByHostView(clickHostView).orElse(null);
        if (targetItemInfo == null) {
            return -1;
        }
        for (int i = 0; i < mAbilityFormList.size(); i++) {
            LauncherAbilityFormInfo info = mAbilityFormList.get(i);
            if (info == null || info.getFormId() != targetItemInfo.getFormId()) {
                continue;
            }
            return i;
        }
        return -1;
    }

    /**
     * Consumes every touch so nothing beneath the sheet receives it. A lift on an area that no
     * child handled is reported as a tap outside the hot area.
     */
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (motionEvent == null) {
            return true;
        }
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            AbilityFormReporterUtil.reportClickNotHotAreaWhileSelect(getContext(), mInfo);
        }
        return true;
    }

    /**
     * While the flag is set, touches go to onTouchEvent and not to the pager or buttons.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        return mIsEnterCardAnimateRunning;
    }

    /**
     * Shows a toast and stops when the form count policy is over its limit. Otherwise it marks the
     * form to be kept, forces the factory exit and a delayed full-screen exit, and hands over to
     * the add-to-desktop animation.
     */
    private void doAddToScreen() {
        if (mCurrentInfo == null) {
            Logger.info(TAG, "doAddToScreen: mCurrentInfo is null");
            return;
        }

        int limitsPolicy = AbilityFormUtil.abilityFormCountPolicy(mCurrentInfo);
        if (AbilityFormUtil.isAbilityFormExceedLimits(limitsPolicy)) {
            LauncherApplication.showToast(R.string.ability_form_reached_limit, Toast.LENGTH_SHORT);
            return;
        }
        mIsRetain = true;
        mIsTranslateAnim = false;
        mIsDelayExitFullScreen = true;
        new AddCardToDesktopAnimController(AbilityFormFullSheet.this).start();
    }

    /**
     * This method is used to handle adding new card to hi board.
     */
    public void doAddToHiBoard() {
        if (getCurrentInfo() == null || this.mLauncher == null) {
            Logger.warn(TAG, "doAddToHiBoard failed, mCurrentInfo or launcher is null.");
            return;
        }
        String piFlowOpen = Settings.Secure.getString(this.mLauncher.getContentResolver(), "piflow_mine_state");
        boolean isPiOpen = Boolean.parseBoolean(piFlowOpen);
        if (!isPiOpen) {
            PopupEnableHiboardHelper helper = new PopupEnableHiboardHelper();
            helper.createDialog(this.mLauncher, getCurrentInfo(),
                getResources().getString(R.string.enable_screen_loop), getResources().getString(R.string.cancel_action));
        } else {
            HiboardActionUtils.invokeAdd2Hiboard(getCurrentInfo(), false);
        }
    }

    /**
     * Drags only the host view of the current page, and only when dragging is enabled, the count
     * limit is not exceeded and the view's grandparent is a View. Long presses on other views are
     * consumed without effect. The grandparent's vertical scroll is negated before the drag
     * starts.
     */
    @Override
    public boolean onLongClick(View v) {
        Logger.info(TAG, "onLongClick view = " + v.toString());
        v.cancelLongPress();
        if (!mLauncher.isDraggingEnabled()) {
            return false;
        }
        if (v instanceof AbilityFormHostView) {
            if (v.getParent().getParent() == null || !(v.getParent().getParent() instanceof View)) {
                return false;
            }
            View parentLayout = (View) v.getParent().getParent();
            if (mCurrentInfo == null) {
                Logger.info(TAG, "mCurrentInfo is null");
                return false;
            }
            int limitsPolicy = AbilityFormUtil.abilityFormCountPolicy(mCurrentInfo);
            if (AbilityFormUtil.isAbilityFormExceedLimits(limitsPolicy)) {
                LauncherApplication.showToast(R.string.ability_form_reached_limit, Toast.LENGTH_SHORT);
                return false;
            }
            if (!(v.getTag() instanceof LauncherAbilityFormInfo)) {
                return false;
            }
            LauncherAbilityFormInfo itemInfo = (LauncherAbilityFormInfo) v.getTag();
            if (!getCurrentInfo().equalsForm(itemInfo)) {
                return false;
            }

            AbilityFormUtil.setAbilityFromInfoTitleIfNeed(itemInfo);
            parentLayout.setScrollY(-parentLayout.getScrollY());
            return beginDraggingAbilityForm((AbilityFormHostView) v);
        } else {
            return true;
        }
    }

    /**
     * Needs a content view. The pressed view is what the user drags, but the payload is the
     * standalone add view's tag when one exists. Other sheets, the shortcuts container and folders
     * are closed, full screen is forced, and the sheet then closes with the factory exit animation
     * while keeping its form.
     */
    private boolean beginDraggingAbilityForm(AbilityFormHostView v) {
        if (v.getContentView() == null) {
            return false;
        }
        mLauncher.getWorkspace().onDragStartedWithItem(v);
        if (mAddView != null) {
            mLauncher.getWorkspace().beginDragShared(v, this, mAddView.getTag(),
                new DragOptions(), new Point());
        } else {
            mLauncher.getWorkspace().beginDragShared(v, this, v.getTag(),
                new DragOptions(), new Point());
        }
        
        mLauncher.closeServiceCardSheet(false, false, false);
        mLauncher.closeOtherCardSheet(false, false, false);
        mLauncher.closeServiceCardSearchSheet(false, false);
        mLauncher.closeCombinationCardSheet(false, false, false, true);
        mLauncher.closeShortcutsContainer();
        mLauncher.closeFolder();
        mLauncher.fullScreen(true, "AbilityForm beginDraggingAbilityForm");
        mIsRetain = true;
        mIsTranslateAnim = false;
        mIsDelayExitFullScreen = true;
        close(true);

        AbilityFormReporter.setIsDragFromManageCard(true);
        return true;
    }

    /**
     * Adds a full-size backdrop view with the cached blur drawable and a fixed id, so removeBlur
     * and resetBlurViewAlphaVisibility can find it again. DST_OVER draws black behind the bitmap,
     * so transparent areas show black. The view starts at alpha 0 when entry is animated.
     */
    private void setBlur(boolean needAnimation) {
        if (this.mLauncher == null || this.mLauncher.getDragLayer() == null) {
            Logger.warn(TAG, "setBlur launcher or drag layer is null");
            return;
        }
        View dialogBlurView = new View(this.mLauncher);

        if (mBlurViewBitmapCache == null) {
            Bitmap bitmap = mLauncher.getLauncherWallpaperManager().getBlurWallpaper("FORM_MANAGEMENT");
            mBlurViewBitmapCache = new BitmapDrawable(mLauncher.getResources(), bitmap);
        }
        mBlurViewBitmapCache.setColorFilter(new PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.DST_OVER));
        dialogBlurView.setBackground(mBlurViewBitmapCache);
        if (needAnimation) {
            dialogBlurView.setAlpha(0);
        }
        dialogBlurView.setId(R.id.full_sheet_blur_view_id);
        this.mLauncher.getDragLayer().addView(dialogBlurView);
    }

    /**
     * Finds the backdrop by its fixed id and removes it; it does nothing if the view is already
     * gone.
     */
    private void removeBlur() {
        if (this.mLauncher == null || this.mLauncher.getDragLayer() == null) {
            return;
        }
        View dialogBlurView =
                this.mLauncher.getDragLayer().findViewById(R.id.full_sheet_blur_view_id);
        if (dialogBlurView != null) {
            Logger.info(TAG, "removeBlur");
            this.mLauncher.getDragLayer().removeView(dialogBlurView);
        }
    }

    /**
     * This method is used to reset blur view's alpha and visibility
     */
    public void resetBlurViewAlphaVisibility() {
        if (this.mLauncher == null || this.mLauncher.getDragLayer() == null) {
            return;
        }
        View dialogBlurView = this.mLauncher.getDragLayer().findViewById(
                R.id.full_sheet_blur_view_id);
        if (dialogBlurView == null) {
            return;
        }
        int shapeAlpha = Float.compare(dialogBlurView.getAlpha(), 1);
        if (shapeAlpha < 0) {
            dialogBlurView.setAlpha(1);
        }
        if (dialogBlurView.getVisibility() != View.VISIBLE) {
            dialogBlurView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Null once the sheet has been detached, because detachToContainer clears mLauncher.
     */
    protected DragLayer getPopupContainer() {
        if (mLauncher == null) {
            return null;
        }
        return mLauncher.getDragLayer();
    }

    /**
     * This method is used to close the sheet.
     */
    public void close(boolean animated) {
        stopPageScrollingAnimation();
        if (animated) {
            if (mEnterAnimationController != null) {
                mEnterAnimationController.cancel();
            }

            if (mIsExitAnimRunning) {
                Logger.info(TAG, "The full sheet is on closing");
                return;
            } else {
                mIsExitAnimRunning = true;
            }

            if (mIsTranslateAnim) {
                startExitTranslateAnimator();
            } else {
                ISceneTransitionAnimation exitAnimationController = CardManagementAnimFactory.getInstance()
                    .createExitAnimationController(AbilityFormFullSheet.this);
                if (exitAnimationController != null) {
                    exitAnimationController.start();
                }
            }
        } else {
            new CardManagementWithoutAnimController(this).exit();
        }
        if (Utilities.isPad()) {
            ApsServiceHelper.setViewAnimationState("SERVICE_CARD", 0);
        }
        FoldAnimationManager.getInstance().updateExtFlagWhenPageChange(false);
    }

    /**
     * Finishes an interrupted scroll without animation in the direction of the last scroll
     * movement. It does nothing when the pager is idle.
     */
    private void stopPageScrollingAnimation() {
        if (!mIsScrolling) {
            return;
        }
        if (isScrollingDown) {
            mViewPager.prePage(false);
        } else {
            mViewPager.nextPage(false);
        }
    }

    /**
     * With no parent card sheet, it falls back to the immediate exit. Otherwise the sheet, its
     * backdrop and the parent sheet's blur and marking layer animate together. Both sheets are
     * flagged as animating for the duration, and onCloseComplete runs at the end.
     */
    private void startExitTranslateAnimator() {
        if (mLauncher == null || mLauncher.getDragLayer() == null) {
            return;
        }
        Optional<AbsCardSheet> fatherOptional = ServiceCardAnimUtil.getFatherSheet(mLauncher);
        if (!fatherOptional.isPresent()) {
            new CardManagementWithoutAnimController(this).exit();
            return;
        }
        final AbsCardSheet fatherSheet = fatherOptional.get();
        View exitBlurView = mLauncher.getDragLayer().findViewById(R.id.full_sheet_blur_view_id);
        View blurViewFather = mLauncher.getDragLayer().findViewById(fatherSheet.getBlurId());
        View markingLayerFather = fatherSheet.findViewById(R.id.marking_layer);
        List<Animator> exitAnimList = ServiceCardAnimUtil.getExitSheetTranslateAnimator(this, exitBlurView,
            fatherSheet, blurViewFather, markingLayerFather);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(exitAnimList);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            public void onAnimationStart(Animator animator) {
                super.onAnimationStart(animator);
                fatherSheet.setIsAnimating(true);
                setIsEnterCardAnimateRunning(true);
                Logger.info(TAG, "exit translate anim start");
            }

            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                fatherSheet.setIsAnimating(false);
                setIsEnterCardAnimateRunning(false);
                onCloseComplete();
                Logger.info(TAG, "exit translate anim end");
            }
        });
        animatorSet.start();
    }

    /**
     * This method is used to release the sheet and its resources after the close animation.
     */
    public void onCloseComplete() {
        if (mLauncher == null) {
            return;
        }

        resetFormInfo();
        removeBlur();
        exitFullScreenState(mLauncher);
        if (!mIsRetain) {
            mCurrentInfo = null;
            checkIfNeedDeleteForm(mAddView);
        }
        Logger.info(TAG, " abilityFormFullSheet closed");

        AbilityFormHost host = mLauncher.getAbilityFormHost();
        if (host == null) {
            Logger.info(TAG, " onCloseComplete abilityFormHost is null");
        } else {
            host.deleteAbilityInSheet(mAbilityFormList, mCurrentInfo);
        }
        if (mLauncher.getActionBar() != null) {
            mLauncher.setActionBar(null);
        }
        mScaleTransformer = null;
        mAddView = null;
        detachToContainer();
    }

    /**
     * Writes back the snapshotted blur flags only when both lists are non-empty and the same
     * length, matching them by index.
     */
    private void resetFormInfo() {
        if (CollectionUtil.isListEmpty(mAbilityFormList) || CollectionUtil.isListEmpty(mSrcBlurValueList)) {
            return;
        }
        if (mAbilityFormList.size() != mSrcBlurValueList.size()) {
            return;
        }
        int size = mAbilityFormList.size();
        for (int i = 0; i < size; ++i) {
            mAbilityFormList.get(i).setIsNeedBlurBackground(mSrcBlurValueList.get(i));
        }
    }

    @Override
    public boolean isRemoveDragViewOnDragEnd() {
        return false;
    }

    /**
     * The button container's bottom margin is the navigation bar size, or mBottomMargin when the
     * bar is minimised or has zero size. The margin is left unchanged in landscape when the
     * navigation bar sits on the right.
     */
    private void refreshHeight() {
        if (mLauncher == null) {
            return;
        }
        int bottomHeight = mLauncher.getMinNavigationBar() ? 0 : BaseActivity.getNavigationBarSize();
        ViewGroup.LayoutParams params = mAddToScreenContainer.getLayoutParams();
        if (!(params instanceof MarginLayoutParams)) {
            return;
        }
        if (LauncherApplication.isNaviBarOnRightWhenLand() && Utilities.isLandscape(getContext())) {
            return;
        }
        if (bottomHeight != 0) {
            ((MarginLayoutParams) params).bottomMargin = bottomHeight;
        } else {
            ((MarginLayoutParams) params).bottomMargin = mBottomMargin;
        }
    }

    /**
     * A drop outside the drag layer animates the card into an available area and removes the drag
     * view when that finishes. A drop on the drag layer removes the drag view at once and clears
     * blank screens, except while a form group is being created or extended.
     */
    @Override
    public void onDropCompleted(View target, DropTarget.DragObject dragObject, boolean success,
            boolean isDroppedOnDragLayer) {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        if (!isDroppedOnDragLayer) {
            AbilityFormUtil.animateDropToAvailableArea(dragObject, launcher,
                    AbilityFormUtil.getPinAnimatorConfig(launcher, () -> {
                        if (launcher.getDragController() != null) {
                            launcher.getDragController().removeDragView(dragObject);
                        }
                    }));
            return;
        }
        if (launcher.getWorkspace() != null
                && !launcher.getWorkspace().isCreatingOrAddingFormGroup()
                && launcher.getDragController() != null) {
            launcher.getDragController().removeDragView(dragObject);
        }
        Workspace workspace = launcher.getWorkspace();
        if (workspace != null && !workspace.isCreatingOrAddingFormGroup()) {
            workspace.findAndRemoveBlankScreens();
        }
    }

    private void initIndicatorListener() {
        // The listener sits on the dots indicator, which forwards the events of the pager it is
        // bound to.
        mHwDotsPageIndicator.setOnPageChangeListener(new HwViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float percentage, int positionOffsetPixels) {
                int percentageValue = Float.compare(percentage, 0);
                // Records only fractions strictly between 0 and 1. A fraction of 0.3 followed by
                // 0.5 sets isScrollingDown to true.
                if (percentageValue == 1 && Float.compare(1, percentage) == 1) {
                    isScrollingDown = lastScrollValue < percentage;
                    lastScrollValue = percentage;
                }
            }

            @Override
            public void onPageSelected(int position) {
                handlePageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // onPageScrollStateChanged state: 0, 1, 2
                mIsScrolling = state != 0;
            }
        });
    }

    /**
     * Out-of-range positions are logged and ignored. Otherwise the selected form becomes current
     * and drives the button states, the report, the TalkBack announcement and the origin
     * component; then the standalone add view is rebuilt or released.
     */
    private void handlePageSelected(int position) {
        if (Utilities.isArrayIndexOutOfBounds(mAbilityFormList, position)) {
            Logger.err(TAG, String.format(Locale.ENGLISH, "onPageSelected mAbilityFormList is null or invalid position:%d", position));
            return;
        }

        Logger.info(TAG, String.format(Locale.ENGLISH, "onPageSelected position:%d", position));
        mCurrentInfo = mAbilityFormList.get(position);
        if (mCurrentInfo == null) {
            return;
        }

        // With the slide-up index at 2, selecting page 1 for a form that supports being default
        // enables the button with the set-default label. Going back to page 2 disables it with the
        // already-set label.
        if (mSetSlideUpButton.getVisibility() == View.VISIBLE) {
            mSetSlideUpButton.setEnabled(mCurrentInfo.isSupportSetDefaultForm()
                    && position != mCurrentSlideUpIndex);
            mSetSlideUpButton.setText(position != mCurrentSlideUpIndex
                    ? R.string.ability_form_set_default : R.string.already_slideup_card);
        }

        if (HomeMoreSettingsUtils.isSupportAddFaToHiboard()) {
            addToHiBoardButton.setEnabled(mCurrentInfo.isSupportAddFaToHiboard()
                    && mCurrentInfo.isSupportSetDefaultForm());
        }

        if (mCurrentInfo != null) {
            AbilityFormReporterUtil.reportSelectAbilityForm(mLauncher, mCurrentInfo);
            announceFormHostViewSwitch();
            switchAddToHiBoardButtonStatus();
        }

        setOriginComponentName();
        // A form that cannot be set as default on the primary page gets a new standalone add view
        // from the launcher, built from a copy without blur. The previous view's form is released
        // first in both branches.
        if (!mCurrentInfo.isSupportSetDefaultForm()
                && mAdapter.getPrimaryItem() instanceof ViewGroup) {
            ViewGroup parentView = (ViewGroup) mAdapter.getPrimaryItem();
            LauncherAbilityFormInfo newInfo = new LauncherAbilityFormInfo(mCurrentInfo);
            newInfo.setIsNeedBlurBackground(false);
            checkIfNeedDeleteForm(mAddView);
            mAddView = mLauncher.createAbilityFormHostView(parentView, newInfo);
        } else {
            checkIfNeedDeleteForm(mAddView);
        }
    }

    /**
     * Only acts while the button is visible. It is disabled for form layouts 4 and 7, and for
     * forms that do not support being set as default.
     */
    private void switchAddToHiBoardButtonStatus() {
        if (mCurrentInfo == null || addToHiBoardButton == null
                || addToHiBoardButton.getVisibility() != View.VISIBLE) {
            return;
        }
        int formLayout = mCurrentInfo.getFormLayout();
        addToHiBoardButton.setEnabled((formLayout != 4)
                && (formLayout != 7)
                && mCurrentInfo.isSupportSetDefaultForm());
    }

    /**
     * With TalkBack on, describes the current host view and announces it by a hover event. The
     * form description is put in front when the header text differs from it.
     */
    private void announceFormHostViewSwitch() {
        if (!TalkBackUtils.isTalkbackEnabled()) {
            return;
        }
        AbilityFormHostView formHostView = mCurrentInfo.getAbilityFormHostView();
        if (formHostView == null) {
            Logger.warn(TAG, "announceFormHostViewChange abilityFormHostView is null");
            return;
        }
        formHostView.setContentDescription(
                checkFormViewNameChanged(
                ) ? mCurrentInfo.getAbilityFormDescription() + formHostView.getFormHostViewDescription()
                        : formHostView.getFormHostViewDescription());
        formHostView.setClickable(false);
        TalkBackUtils.handleAccessibilityHoverEvent(formHostView);
    }

    /**
     * True when the form's description differs from the text in the description view.
     */
    private boolean checkFormViewNameChanged() {
        return !TextUtils.equals(mCurrentInfo.getFormDescription(), mAbilityFormDescription.getText());
    }

    /**
     * Runs the close completion directly, without any exit animation.
     */
    public void removeViewAndReleaseResource() {
        onCloseComplete();
    }

    /**
     * Always true, so the Z-axis pager setup in onFinishInflate always runs.
     */
    public boolean isZAxisAnimationSupport() {
        return true;
    }

    /**
     * Cancels any previous enter controller before storing the new one.
     */
    private void setEnterAnimationController(ISceneTransitionAnimation controller) {
        if (this.mEnterAnimationController != null) {
            this.mEnterAnimationController.cancel();
        }
        this.mEnterAnimationController = controller;
    }

    /**
     * Applies the same clipping setting to the pager and to its RelativeLayout parent, if it has
     * one.
     */
    public void setViewPageClipChildren(boolean clipChildren) {
        mViewPager.setClipChildren(clipChildren);
        mViewPager.setClipToPadding(clipChildren);
        if (mViewPager.getParent() instanceof RelativeLayout) {
            RelativeLayout parent = (RelativeLayout) mViewPager.getParent();
            parent.setClipChildren(clipChildren);
            parent.setClipToPadding(clipChildren);
        }
    }

    public void setCardManagementAnim(ISceneTransitionAnimation controller) {
        this.mAnimationController = controller;
    }

    public void setIsTranslateAnim(boolean isTranslateAnim) {
        mIsTranslateAnim = isTranslateAnim;
    }

    public boolean isTranslateAnim() {
        return mIsTranslateAnim;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public boolean isNavigationIconIsReturn() {
        return mIsNavigationIconReturn;
    }

    public void setIsEnterCardAnimateRunning(boolean value) {
        mIsEnterCardAnimateRunning = value;
    }

    public boolean isShowFromItemFromRecentLayout() {
        return mIsShowFromItemFromRecentLayout;
    }

    /**
     * True when any form in the list has dimension 7, and false when the list is null.
     */
    public boolean containMaxForm() {
        return mAbilityFormList != null
                && mAbilityFormList.stream().anyMatch(info -> info.getFormDimension() == 7);
    }

    public ScaleTransformer getScaleTransformer() {
        return mScaleTransformer;
    }

    public AbilityFormHostView getAddView() {
        return mAddView;
    }

    public List<LauncherAbilityFormInfo> getAbilityFormList() {
        return mAbilityFormList;
    }

    public AbilityFormListAdapter getAdapter() {
        return mAdapter;
    }

    public LauncherAbilityFormInfo getCurrentInfo() {
        return mCurrentInfo;
    }

    /**
     * Called when the hiBoard switch changes. The suggestion checks run on the calling thread, and
     * the button update is posted to the main executor. The button is shown and wired only when
     * hiBoard is on and the item passes neither suggestion check.
     */
    @Override
    public void refreshUi(boolean isOpenHiBoard) {
        if (addToHiBoardButton == null) {
            Logger.warn(TAG, "addToHiBoardButton is null.");
            return;
        }

        boolean isCeliaSuggestion = AbilityFormUtil.isCeliaSuggestionAbilityFormInfo(mInfo)
                || AbilityFormUtil.isCeliaSuggestionApp(mInfo);

        Executors.MAIN_EXECUTOR.execute(() -> {
            if (isOpenHiBoard && !isCeliaSuggestion) {
                addToHiBoardButton.setOnClickListener(this);
                addToHiBoardButton.setVisibility(View.VISIBLE);
            } else {
                addToHiBoardButton.setVisibility(View.GONE);
            }
        });
    }

    /**
     * This method is used to set up ability form title.
     */
    public void setAbilityFormTitle(CharSequence title) {
        mAbilityFormTitle.setText(title);
    }
}
