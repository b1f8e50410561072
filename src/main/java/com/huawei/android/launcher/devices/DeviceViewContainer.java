/*
 * Hosts the nearby-device panel of the recents screen: a search button, a scrolling device list
 * inside a fading-edge wrapper, a status text line and a one-off bubble hint, plus a circle-wave
 * scan animation. Becoming visible binds the NearbyDeviceManager, and becoming hidden or detached
 * unbinds or destroys it. Clicking the search button starts a scan, plays the animation and
 * subscribes to device-online and search-timeout messages, while a Handler supplies the 12-second
 * timeout and the 4-second bubble hide. Device-count messages decide whether the button and bubble
 * show. Rotation and fold-mode changes funnel into updateLayoutParams, which places every child
 * through the current recents orientation handler and writes the computed fading length and margin
 * back into the shared DeviceLayoutConfig.
 */
package com.huawei.android.launcher.devices;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.RecentsViewBottomNotifyView;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.common.manager.distribute.dm.nearby.NearbyDeviceManager;
import com.huawei.android.launcher.common.message.Message;
import com.huawei.android.launcher.common.message.MessageManager;
import com.huawei.android.launcher.common.message.Subscriber;
import com.huawei.android.launcher.common.message.Topic;
import com.huawei.android.launcher.common.utils.MathUtils;
import com.huawei.android.launcher.devices.message.DeviceCountMsg;
import com.huawei.android.launcher.devices.message.DeviceOnlineMsg;
import com.huawei.android.launcher.devices.message.SearchOverTimeMsg;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.layout.LayoutUtil;
import com.huawei.android.launcher.quickstep.doublerecentsview.RecentsViewUtil;
import com.huawei.android.launcher.quickstep.util.RecentsAnimUtils;
import com.huawei.android.launcher.quickstep.util.rotation.DisplayRotationListener;
import com.huawei.android.launcher.quickstep.views.RecentsAssistantView;
import com.huawei.android.launcher.quickstep.views.RecentsView;
import com.huawei.android.launcher.touch.PagedOrientationHandler;
import com.huawei.android.launcher.utils.CalculatorDimenUtils;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.system.VersionUtil;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Wrapper layout containing the search button, the device list and the search tips.
 */

public class DeviceViewContainer extends RelativeLayout {
    private static final String TAG = DeviceViewContainer.class.getSimpleName();

    private CircleWaveAnimationView mCircleWaveAnimationView;
    private TextView mSearchTips;
    private TextView mSearchDeviceTips;
    /**
     * Last orientation seen by updateLayoutIfRotationChange; -1 means none yet, so the first time
     * the view becomes visible the layout is always recomputed.
     */
    private int mPreOrientation = -1;
    private DeviceRecycleView mDeviceRecycleView;

    private FadingEdgeLayout mFadingLayout;
    private RelativeLayout mFadingWrapView;
    private View mSearchButton;
    /**
     * Width of the fading wrapper: the widest device row plus one fading length on each side.
     */
    private int mFadingWrapViewWidth;

    /**
     * Method reference kept in a field so that the same listener instance is added on attach and
     * removed on detach.
     */
    private FoldDeviceManager.FoldDisplayChangeListener mFoldDisplayChangeListener = this::onDisplayModeChanged;
    /**
     * Last fold display mode handled; -1 lets the first callback through.
     */
    private int mPreFlodDisplayMode = -1;
    private FrameLayout mBubbleLayoutWrap;
    private int mSearchTipsSize;
    private int mSearchTipMarginBottom;
    private DeviceBubbleLayout mDeviceBubbleLayout;

    /**
     * True while the bubble hint may still be shown in this visible session; the 4-second hide
     * message clears it, and each visibility transition sets it back to true.
     */
    private boolean mIsNeedShowSearchTips = true;
    private int mArrowPositionPortait = 0;
    private int mArrowPositionLandscape = 0;
    /**
     * Start and end margins around the fading wrapper, computed by the LTR/RTL methods and then
     * read by updateParam4FadingWrapView, so those methods must run before it.
     */
    private int mStartMargin;
    private int mEndMargin;

    /**
     * Receives device-count changes, possibly off the UI thread, so the topic check and view
     * updates are posted to the view's thread; it returns true at once without waiting for that
     * work.
     */
    private Subscriber mDeviceCountSubscriber = new Subscriber(Topic.DEVICE_COUNT_CHANGE) {
        @Override
        public boolean onReceiveMsg(Message msg) {
            post(() -> {
                boolean isMsgTopicMatched = super.onReceiveMsg(msg);
                if (!(msg instanceof DeviceCountMsg) || !isMsgTopicMatched) {
                    return;
                }
                mDeviceCount = ((DeviceCountMsg) msg).getCount();
                updateVisibility();
            });
            return true;
        }
    };

    /**
     * Active only between a search-button click and the end of that search: an online device hides
     * the status text, stops the scan animation and drops the timeout subscriber so no "no device"
     * text follows.
     */
    private Subscriber mDeviceOnlineSubscriber = new Subscriber(Topic.DEVICE_ONLINE) {
        @Override
        public boolean onReceiveMsg(Message msg) {
            boolean isMsgTopicMatched = super.onReceiveMsg(msg);
            if (!(msg instanceof DeviceOnlineMsg) || !isMsgTopicMatched) {
                return false;
            }
            MessageManager.getInstance().removeSubscriber(mSearchOverTimeSubscriber);
            hideSearchTips();
            stopAnimation();

            return true;
        }
    };

    /**
     * Fires when the Handler publishes SearchOverTimeMsg 12 seconds after a click; it shows the
     * no-device text, stops the animation and unsubscribes itself so later timeouts are ignored
     * until the next click.
     */
    private Subscriber mSearchOverTimeSubscriber = new Subscriber(Topic.SEARCH_DEVICE_OVER_TIME) {
        @Override
        public boolean onReceiveMsg(Message msg) {
            boolean isMsgTopicMatched = super.onReceiveMsg(msg);
            if (!(msg instanceof SearchOverTimeMsg) || !isMsgTopicMatched) {
                return false;
            }
            showNodeviceOnlineTips();
            stopAnimation();
            MessageManager.getInstance().removeSubscriber(mSearchOverTimeSubscriber);
            return true;
        }
    };

    /**
     * Created with the no-argument constructor, so messages are handled on the looper of the
     * thread that builds this view; what 0 is the search timeout and what 1 is the bubble-hide
     * timer.
     */
    private Handler mHander = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    // device search timed out
                    MessageManager.getInstance().publishMessage(new SearchOverTimeMsg());
                    break;
                case 1:
                    // bubble tip display time elapsed
                    mIsNeedShowSearchTips = false;
                    mBubbleLayoutWrap.setVisibility(INVISIBLE);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Last count from DeviceCountMsg; starts at 0, so the search button stays hidden until a count
     * of at least 2 arrives.
     */
    private int mDeviceCount = 0;
    private NearbyDeviceManager mNearbyDeviceManager;
    /**
     * Guards against repeated setVisibility calls: compareAndSet makes the bind and unbind work
     * run once per real visible/hidden transition.
     */
    private AtomicBoolean mIsVisible = new AtomicBoolean(false);

    /**
     * DeviceViewContainer.
     *
     * @param context context
     * @param attrs attribute set
     */
    public DeviceViewContainer(final Context context, final AttributeSet attrs) {
        // DeviceLayoutConfig is initialised here, before inflation finishes, because the layout
        // methods read screen width, row width and margins from it.
        super(context, attrs);
        DeviceLayoutConfig.getInstance().init(context);
        // One manager per container; it is bound and unbound by setVisibility and destroyed in
        // onDetachedFromWindow.
        mNearbyDeviceManager = new NearbyDeviceManager(getContext());

    }

    /**
     * init DeviceViewContainer.
     *
     * @param recentsView recentsView
     * @param backgroundView view brought to front
     * @param alphaView alpha view
     * @param animationView circle wave animation view
     */
    public void initDeviceViewContainer(RecentsView<? extends Activity> recentsView, View backgroundView,
            View alphaView, CircleWaveAnimationView animationView) {
        // Needs onFinishInflate to have run first, since mDeviceRecycleView is only found there.
        backgroundView.bringToFront();
        mDeviceRecycleView.initDeviceRecycleView(recentsView, backgroundView, alphaView);
        // Replaces the animation view looked up in initView with the caller's instance, so later
        // play, stop and center-point calls act on the passed view.
        mCircleWaveAnimationView = animationView;

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // initView must come before initParams only for ordering clarity; initParams reads just
        // resources, while initView also sets the tip text.
        initView();
        initParams(getContext());
    }

    /**
     * With 1 device the button and bubble are both invisible; with 2 or more the button shows, and
     * the bubble shows only if this session still allows it and SearchTipsHelper has not hit its
     * maximum count.
     */
    private void updateVisibility() {
        boolean showTips = false;
        boolean showSearchBtn = mDeviceCount >= 2;
        int btnVisibility = showSearchBtn ? View.VISIBLE : View.INVISIBLE;
        mSearchButton.setVisibility(btnVisibility);
        // Cancels any pending bubble-hide so a fresh count message restarts the 4-second window
        // instead of an older timer hiding the new bubble early.
        mHander.removeMessages(1);

        if (mIsNeedShowSearchTips && !SearchTipsHelper.getInstance().isOverMaxCount(getContext())
                && showSearchBtn) {
            showTips = true;
            // Each display counts toward SearchTipsHelper's limit, so after enough sessions the
            // bubble stops appearing at all.
            SearchTipsHelper.getInstance().incrementTipsClickCount(getContext());
            // After 4 seconds the Handler hides the bubble and clears mIsNeedShowSearchTips, so
            // further count messages in this session keep it hidden.
            mHander.sendEmptyMessageDelayed(1, 4000L);
        }

        // The variable is reused here for the bubble's visibility, not the button's.
        btnVisibility = showTips ? View.VISIBLE : View.INVISIBLE;
        if (btnVisibility == View.VISIBLE) {
            // The tip width is recomputed only when the bubble is about to show, because it
            // depends on the current orientation.
            updateTipLayout();
        }
        mBubbleLayoutWrap.setVisibility(btnVisibility);

    }

    /**
     * Returns the pixel width of the trimmed tip text as drawn with the view's own paint, or 0
     * when the view or text is missing, which makes updateTipLayout skip resizing.
     */
    private float getDeviceTipWidth() {
        if (mSearchDeviceTips == null || TextUtils.isEmpty(mSearchDeviceTips.getText())) {
            return 0;
        }
        String text = mSearchDeviceTips.getText().toString().trim();
        return mSearchDeviceTips.getPaint().measureText(text);
    }

    private float getTipsPadding() {
        return getResources().getDimension(R.dimen.search_button_padding_right);
    }

    private float getTipsMargin() {
        return getResources().getDimension(R.dimen.bubble_layout_margin_start);
    }

    /**
     * Caps the measured tip width by orientation: a portrait pad and landscape use half the screen
     * minus twice the padding, and a portrait phone uses 66% of it; for example screenWidth 1000
     * and padding 20 give a phone cap of 660 - 40 = 620. When neither orientation check is true
     * the raw width is used.
     */
    private int getFinalTipsWidth(float screenWidth, float tipWidth) {
        float maxWidth;
        if (DisplayRotationListener.isPortrait()) {
            if (Utilities.isPad()) {
                maxWidth = DataProcessUtil.getMinValue(tipWidth, screenWidth / 2 - getTipsPadding() * 2);
            } else {
                maxWidth = DataProcessUtil.getMinValue(tipWidth, screenWidth * 0.66f - getTipsPadding() * 2);
            }
        } else if (DisplayRotationListener.isLandscape()) {
            maxWidth = DataProcessUtil.getMinValue(tipWidth, screenWidth / 2 - getTipsPadding() * 2);
        } else {
            return (int) tipWidth;
        }
        return (int) maxWidth;
    }

    private void updateTipLayout() {
        if (mSearchDeviceTips == null) {
            Logger.info(TAG, "mSearchDeviceTips is null, return");
            return;
        }

        // Available width is the screen width minus the bubble's start margin on both sides; the
        // screen-size flags are passed as LayoutUtil expects them.
        float width = LayoutUtil.getScreenSize(getContext(), false, true, true, false).x - getTipsMargin() * 2;
        float tipWidth = getDeviceTipWidth();
        // Float.compare yields 1 only when tipWidth is greater than 0, so zero or negative widths
        // stop here.
        if (Float.compare(tipWidth, 0) != 1) {
            Logger.info(TAG, "tipWidth is 0 return");
            return;
        }

        // The tip is sized through LinearLayout params; any other params type leaves its width
        // untouched.
        if (!(mSearchDeviceTips.getLayoutParams() instanceof LinearLayout.LayoutParams)) {
            return;
        }

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) (mSearchDeviceTips.getLayoutParams());
        layoutParams.width = getFinalTipsWidth(width, tipWidth);
        mSearchDeviceTips.setLayoutParams(layoutParams);

    }

    /**
     * Looks up every child once; later methods null-check only some of these, so the layout must
     * contain the search button and search tips view.
     */
    private void initView() {
        mSearchButton = findViewById(R.id.search_button);
        mDeviceRecycleView = (DeviceRecycleView) findViewById(R.id.device_list);
        mFadingWrapView = (RelativeLayout) findViewById(R.id.device_fading_layout_wrap);
        mFadingLayout = (FadingEdgeLayout) findViewById(R.id.device_fading_layout);
        mCircleWaveAnimationView = (CircleWaveAnimationView) findViewById(R.id.circleWaveAnimationView);
        mSearchButton.setOnClickListener(this::onClick);
        mBubbleLayoutWrap = (FrameLayout) findViewById(R.id.search_device_bubble);
        mDeviceBubbleLayout = (DeviceBubbleLayout) findViewById(R.id.device_bubble_layout);
        mSearchTips = (TextView) findViewById(R.id.search_device_tips);
        mSearchDeviceTips = (TextView) findViewById(R.id.search_device_tip);
        initSearchTip();

    }

    private void initSearchTip() {
        if (mSearchDeviceTips == null) {
            return;
        }

        // Picks between two tip strings according to VersionUtil.isOversea().
        if (VersionUtil.isOversea()) {
            mSearchDeviceTips.setText(R.string.search_device_tips);
        } else {
            mSearchDeviceTips.setText(R.string.search_device_tips_china);
        }
    }

    /**
     * Positions the bubble hint below the search button row and aims its arrow using the dimension
     * chosen by the five-device layout flag.
     */
    private void updateBubbleLayout() {
        if (mBubbleLayoutWrap == null || mDeviceBubbleLayout == null) {
            return;
        }

        if (DeviceLayoutConfig.getInstance().isSupportFiveShow()) {
            mDeviceBubbleLayout.setArrowPosition(mArrowPositionLandscape);
        } else {
            mDeviceBubbleLayout.setArrowPosition(mArrowPositionPortait);
        }

        final int searchTipsTop = (int) getContext().getResources().getDimension(R.dimen.search_tips_top);
        // The bubble's top offset is the device-row top margin plus a fixed search_tips_top gap,
        // so it moves with the device row.
        final int searchTipsMarginTop = CalculatorDimenUtils.calculatorDeviceViewMarginTop(getContext()) + searchTipsTop;
        RecentsAnimUtils.getRecentsOrientationHandler().updateBubbleTipsView(mBubbleLayoutWrap, searchTipsMarginTop);

        // Re-measures the tip after repositioning because the screen width it is capped against
        // may have changed.
        updateTipLayout();
    }

    /**
     * Caches text size, bottom margin and both arrow positions in pixels; if the context or
     * resources are null the fields keep their zero defaults.
     */
    private void initParams(Context context) {
        if (context != null && context.getResources() != null) {
            Resources res = context.getResources();
            mSearchTipsSize = (int) res.getDimension(R.dimen.search_tips_text_size);
            mSearchTipMarginBottom = (int) res.getDimension(R.dimen.search_tips_margin_bottom);
            mArrowPositionPortait = (int) res.getDimension(R.dimen.arrow_position_portait);
            mArrowPositionLandscape = (int) res.getDimension(R.dimen.arrow_position_landscape);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Fold listener and device-count subscriber live exactly as long as the view is attached;
        // onDetachedFromWindow undoes both.
        FoldDeviceManager.addDisplayModeListener(mFoldDisplayChangeListener);
        MessageManager.getInstance().addSubscriber(mDeviceCountSubscriber);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        FoldDeviceManager.removeDisplayModeListener(mFoldDisplayChangeListener);
        MessageManager.getInstance().removeSubscriber(mDeviceCountSubscriber);
        // The online and timeout subscribers are also removed here in case a search was still
        // running when the view went away.
        MessageManager.getInstance().removeSubscriber(mDeviceOnlineSubscriber);
        MessageManager.getInstance().removeSubscriber(mSearchOverTimeSubscriber);
        mNearbyDeviceManager.onDestroy();
        // Resetting the flag lets the next VISIBLE call after a reattach run the bind path again.
        mIsVisible.set(false);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // The status text is cleared on every call, visible or not, so a stale "searching" or "no
        // device" message never survives a visibility change.
        hideSearchTips();

        if (visibility == VISIBLE) {
            if (mIsVisible.compareAndSet(false, true)) {
                mIsNeedShowSearchTips = true;
                // Checks rotation before binding so the layout matches the current orientation as
                // soon as the panel appears.
                updateLayoutIfRotationChange();
                mNearbyDeviceManager.bindService();
            }
        } else {
            // INVISIBLE and GONE both count as hidden; leaving visibility tears down any running
            // search and unbinds the manager once.
            if (mIsVisible.compareAndSet(true, false)) {
                mIsNeedShowSearchTips = true;
                MessageManager.getInstance().removeSubscriber(mDeviceOnlineSubscriber);
                MessageManager.getInstance().removeSubscriber(mSearchOverTimeSubscriber);
                mCircleWaveAnimationView.stopScanningAnimation();
                mNearbyDeviceManager.unbindService();
            }
        }
    }

    /**
     * Need to update the deviceview layout parameters calling method.
     */
    public void updateLayoutParams() {
        // Re-applies all orientation-dependent placement; it runs after rotation or fold-mode
        // changes and can be called by owners of this view. Each step asks RecentsAnimUtils for
        // the current orientation handler.
        updateSearchButtonParams();
        updateDeviceLayoutParams();
        updateSearchTipsParams();
        updateCenterPoint();
        updateBubbleLayout();
        updateBottomNotifyViewLayoutParams();
        updateAssistantViewLayout();
        updateDeviceRecycleLayout();
    }

    private void updateSearchButtonParams() {
        // The button is square, so this one dimension serves as both width and height in the
        // margin rect below.
        final int searchButtonSize = (int) getContext().getResources().getDimension(R.dimen.search_button_width);

        ViewGroup.LayoutParams layoutParams = mSearchButton.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            int searchButtonMarginTop = CalculatorDimenUtils.calculatorDeviceViewMarginTop(getContext());
            final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) layoutParams;
            PagedOrientationHandler orientation = RecentsAnimUtils.getRecentsOrientationHandler();
            int searchButtonMarginRight = DeviceLayoutConfig.getInstance().getRightMargin();
            Point size = CellNumCalculator.getScreenSize(getContext());
            orientation.updatePointSize(size);
            // The rect holds margins for the unrotated screen: left = width - right margin -
            // button size, bottom = height - button size - top margin. For a 1080x2340 screen,
            // size 100, right margin 40 and top 200 this is (940, 200, 40, 2040), and the handler
            // maps it to the current rotation.
            orientation.setMargins(params, new Rect(size.x - searchButtonMarginRight - searchButtonSize,
                    searchButtonMarginTop, searchButtonMarginRight, size.y - searchButtonSize - searchButtonMarginTop));

            mSearchButton.setLayoutParams(params);
            // The button is rotated with the recents view so its icon stays upright in landscape.
            mSearchButton.setRotation(orientation.getDegreesRotated());
            invalidate();
        }
    }

    private void updateSearchTipsParams() {
        if (mSearchTips == null) {
            return;
        }

        if (!(mSearchTips.getLayoutParams() instanceof RelativeLayout.LayoutParams)) {
            return;
        }

        // Places the status text just above the device row: the row's top margin minus the text
        // size and the gap below the text, e.g. 300 - 40 - 20 = 240.
        int searchTipsMarginTop = CalculatorDimenUtils.calculatorDeviceViewMarginTop(getContext()) - mSearchTipsSize
                - mSearchTipMarginBottom;
        RecentsAnimUtils.getRecentsOrientationHandler().updateDeviceSearchTips(mSearchTips, searchTipsMarginTop);
    }

    private void onClick(View v) {
        // Calls shiftLNNGear with a package-name string, 30000 ms and true.
        mNearbyDeviceManager.shiftLNNGear("com.huawei.android.launcher", 30000L, true);
        // Removing a pending timeout first means repeated clicks restart the 12-second window
        // instead of queueing several timeouts.
        mHander.removeMessages(0);
        mHander.sendEmptyMessageDelayed(0, 12000L);
        showSearchingTips();
        playAnimation();
        // Both subscribers are added on every click; the online one stays until the panel is
        // hidden or detached, and the timeout one until it fires, a device appears, or teardown.
        MessageManager.getInstance().addSubscriber(mSearchOverTimeSubscriber);
        MessageManager.getInstance().addSubscriber(mDeviceOnlineSubscriber);
    }

    private void showSearchingTips() {
        mSearchTips.setVisibility(View.VISIBLE);
        mSearchTips.setText(R.string.searching_device);
    }

    private void showNodeviceOnlineTips() {
        mSearchTips.setVisibility(View.VISIBLE);
        mSearchTips.setText(R.string.no_device_discovery);
    }

    private void hideSearchTips() {
        mSearchTips.setVisibility(View.INVISIBLE);
        // The text is cleared as well as hidden so nothing old shows when the view is made visible
        // again.
        mSearchTips.setText("");
    }

    private void playAnimation() {
        if (mCircleWaveAnimationView != null) {
            // The center is recomputed right before playing so the waves start at the device icons
            // for the current rotation.
            updateCenterPoint();
            mCircleWaveAnimationView.playScanningAnimation();
        }
    }

    private void stopAnimation() {
        if (mCircleWaveAnimationView != null) {
            mCircleWaveAnimationView.stopScanningAnimation();
        }
    }

    /**
     * Puts the wave center on the device icon row. With a 1080x2340 size, top margin 300 and icon
     * height 120, the default case gives (540, 360); ROTATION_90 gives (2340 - 360, 540) = (1980,
     * 540); ROTATION_270 gives (360, 540). The size used is the one left after the handler's
     * updatePointSize.
     */
    private void updateCenterPoint() {
        if (mCircleWaveAnimationView != null) {
            Point size = CellNumCalculator.getScreenSize(getContext());
            int searchDeviceTopMargin = CalculatorDimenUtils.calculatorDeviceViewMarginTop(getContext());
            int iconHegiht = (int) getContext().getResources().getDimension(R.dimen.device_icon_height);
            PagedOrientationHandler orientation = RecentsAnimUtils.getRecentsOrientationHandler();
            orientation.updatePointSize(size);
            int mRotation = orientation.getRotation();
            switch (mRotation) {
                case Surface.ROTATION_90:
                    mCircleWaveAnimationView.updateCenterPoint(
                            (size.y - (searchDeviceTopMargin + MathUtils.half(iconHegiht))), MathUtils.half(size.x));
                    break;
                case Surface.ROTATION_270:
                    mCircleWaveAnimationView.updateCenterPoint((searchDeviceTopMargin + MathUtils.half(iconHegiht)),
                            MathUtils.half(size.x));
                    break;
                default:
                    mCircleWaveAnimationView.updateCenterPoint(MathUtils.half(size.x),
                            searchDeviceTopMargin + MathUtils.half(iconHegiht));
                    break;
            }
        }
    }

    private void updateDeviceLayoutParams() {
        // The container only adjusts itself inside a FrameLayout parent; elsewhere its own size
        // and gravity are left as inflated.
        if (getLayoutParams() instanceof FrameLayout.LayoutParams) {
            PagedOrientationHandler orientation = RecentsAnimUtils.getRecentsOrientationHandler();
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
            // The handler chooses MATCH_PARENT for one axis and WRAP_CONTENT for the other, so the
            // panel spans the screen along the row's direction.
            layoutParams.width = orientation.getPrimaryValue(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.height = orientation.getSecondaryValue(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            int optionGravity = orientation.getPrimaryValue(
                    Gravity.CENTER_HORIZONTAL,
                    Gravity.CENTER_VERTICAL);
            // Combines the handler's edge gravity with centering across the other axis.
            layoutParams.gravity = orientation.getLayoutGravity() | optionGravity;
        }

        if (isSupportLayoutRTL()) {
            updateDeviceLayoutRtlParams();
        } else {
            updateDeviceLayoutLtrParams();
        }
    }

    /**
     * Sizes the fading wrapper and list for left-to-right layout, stores the result in
     * DeviceLayoutConfig, and sets the list's auto-scroll limits.
     */
    private void updateDeviceLayoutLtrParams() {
        int fadingLength;
        int autoScrollMinThreshold;
        int autoScrollMaxThreshold;
        DeviceLayoutConfig layoutConfig = DeviceLayoutConfig.getInstance();
        int deviceMaxWidth = layoutConfig.getDeviceMaxWidth();
        int screeenWidth = layoutConfig.getScreenWidth();
        // With room for five or more devices the row is centered. Example: screen 1080, row 900,
        // default fade 120: 2*120 + 900 = 1140 exceeds 1080, so fade = (1080 - 900) >> 1 = 90,
        // both margins = (1080 - 900 - 180) / 2 = 0, and the wrapper is 1080 wide.
        if (layoutConfig.getShowCountMax() >= 5) {
            fadingLength =
                    screeenWidth < (layoutConfig.getDefaultFadingLength() << 1) + deviceMaxWidth
                    ? (screeenWidth - deviceMaxWidth) >> 1
                    : layoutConfig.getDefaultFadingLength();
            mStartMargin = (int) MathUtils.half( screeenWidth - deviceMaxWidth - (fadingLength << 1));
            mEndMargin = mStartMargin;
            mFadingWrapViewWidth = deviceMaxWidth + (fadingLength << 1);
            // Auto-scroll begins one item inside either end of the centered row: min = left edge
            // of the row + one item width, max = right edge - one item width.
            autoScrollMinThreshold = ((screeenWidth - deviceMaxWidth) >> 1)
                    + layoutConfig.getItemViewWith();
            autoScrollMaxThreshold = ((screeenWidth - deviceMaxWidth) >> 1) + deviceMaxWidth
                    - layoutConfig.getItemViewWith();
        } else {
            // Otherwise the end side keeps room for the search button and the row takes the rest.
            // Example: screen 1080, row 600, default fade 120, button margin 150: 240 + 600 + 150
            // = 990 fits, so fade = 120, start margin = 1080 - 600 - 240 - 150 = 90, and the
            // wrapper is 840 wide.
            mEndMargin = layoutConfig.getButtonWidthMargin();
            fadingLength =
                    screeenWidth <= (layoutConfig.getDefaultFadingLength() << 1) + deviceMaxWidth + mEndMargin
                    ? (screeenWidth - deviceMaxWidth - mEndMargin) >> 1
                    : layoutConfig.getDefaultFadingLength();
            mStartMargin = screeenWidth - deviceMaxWidth - (fadingLength << 1) - mEndMargin;
            mFadingWrapViewWidth = deviceMaxWidth + (fadingLength << 1);
            // The scroll limits lie one item in from the inner edges of the fade zones, counting
            // the start margin on the left and the button margin on the right.
            autoScrollMinThreshold = layoutConfig.getItemViewWith() + fadingLength + mStartMargin;
            autoScrollMaxThreshold = screeenWidth - fadingLength - mEndMargin
                    - layoutConfig.getItemViewWith();
        }

        // The shared config gets the new fade length and start margin; other users of
        // DeviceLayoutConfig read these values.
        layoutConfig.setFadingLength(fadingLength);
        layoutConfig.setMargin(mStartMargin);
        // Must run after mStartMargin and mEndMargin are set above, since the wrapper margins are
        // read from those fields.
        updateParam4FadingWrapView(deviceMaxWidth, fadingLength);
        updateParam4FadingLayout(fadingLength);
        mDeviceRecycleView.setAutoScrollMinThreshold(autoScrollMinThreshold);
        mDeviceRecycleView.setAutoScrolMaxThreshold(autoScrollMaxThreshold);
        bringToFront();
        // forceLayout marks this view for a fresh measure and layout on the next pass, so the
        // changed params take effect.
        forceLayout();
    }

    /**
     * Right-to-left mirror of the LTR calculation: the button margin sits on the start side and
     * the remaining space goes to the end margin, which is what the shared config receives.
     */
    private void updateDeviceLayoutRtlParams() {
        if (mFadingWrapView == null)   {
            return;
        }
        int fadingLength;
        int autoScrollMinThreshold;
        int autoScrollMaxThreshold;
        DeviceLayoutConfig layoutConfig = DeviceLayoutConfig.getInstance();
        int deviceMaxWidth = layoutConfig.getDeviceMaxWidth();
        int screeenWidth = layoutConfig.getScreenWidth();
        if (layoutConfig.getShowCountMax() >= 5) {
            fadingLength =
                    (screeenWidth < (layoutConfig.getDefaultFadingLength() << 1) + deviceMaxWidth)
                            ? (screeenWidth - deviceMaxWidth) >> 1
                            : layoutConfig.getDefaultFadingLength();
            mStartMargin = (int) MathUtils.half(screeenWidth - deviceMaxWidth - (fadingLength << 1));
            mEndMargin = mStartMargin;
            mFadingWrapViewWidth = deviceMaxWidth + (fadingLength << 1);
            autoScrollMinThreshold = ((screeenWidth - deviceMaxWidth) >> 1)
                    + layoutConfig.getItemViewWith();
            autoScrollMaxThreshold = ((screeenWidth - deviceMaxWidth) >> 1) + deviceMaxWidth
                    - layoutConfig.getItemViewWith();
        } else {
            mStartMargin = layoutConfig.getButtonWidthMargin();
            fadingLength =
                    (screeenWidth <= (layoutConfig.getDefaultFadingLength() << 1) + deviceMaxWidth + mStartMargin)
                            ? ((screeenWidth - deviceMaxWidth - mStartMargin) >> 1)
                            : layoutConfig.getDefaultFadingLength();
            mFadingWrapViewWidth = deviceMaxWidth + (fadingLength << 1);
            // The end margin takes whatever width is left after the wrapper and the button margin,
            // e.g. 1080 - 840 - 150 = 90 with the LTR example numbers.
            mEndMargin = screeenWidth - mFadingWrapViewWidth - mStartMargin;
            autoScrollMinThreshold = mStartMargin + fadingLength + layoutConfig.getItemViewWith();
            autoScrollMaxThreshold = screeenWidth - fadingLength - mStartMargin
                    - layoutConfig.getItemViewWith();
        }

        layoutConfig.setFadingLength(fadingLength);
        layoutConfig.setMargin(mEndMargin);
        updateParam4FadingLayout(fadingLength);
        ViewGroup.LayoutParams layoutParams = mFadingWrapView.getLayoutParams();
        int searchDeviceTopMargin = CalculatorDimenUtils.calculatorDeviceViewMarginTop(getContext());
        // Margins are written straight onto the params here instead of going through the
        // orientation handler as the LTR path does.
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            final ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) layoutParams;
            marginParams.setMargins(mStartMargin, searchDeviceTopMargin, mEndMargin, marginParams.bottomMargin);
            marginParams.width = mFadingWrapViewWidth;
        }

        mDeviceRecycleView.setAutoScrollMinThreshold(autoScrollMinThreshold);
        mDeviceRecycleView.setAutoScrolMaxThreshold(autoScrollMaxThreshold);
        bringToFront();
        forceLayout();
    }

    /**
     * Applies the start/end margins from the fields and the device-row top margin through the
     * orientation handler, then sets the wrapper's width and height.
     */
    private void updateParam4FadingWrapView(int deviceMaxWidth, int fadingLength) {
        if (mFadingWrapView == null || !(mFadingWrapView.getLayoutParams() instanceof RelativeLayout.LayoutParams)) {
            return;
        }
        PagedOrientationHandler orientation = RecentsAnimUtils.getRecentsOrientationHandler();
        RelativeLayout.LayoutParams fadingWrapViewLayoutParams = (RelativeLayout.LayoutParams) mFadingWrapView
                .getLayoutParams();
        int searchDeviceTopMargin = CalculatorDimenUtils.calculatorDeviceViewMarginTop(getContext());

        orientation.setMargins(fadingWrapViewLayoutParams, new Rect(mStartMargin, searchDeviceTopMargin,
                mEndMargin, fadingWrapViewLayoutParams.bottomMargin));

        // Same value as mFadingWrapViewWidth: the row plus one fade length on each side.
        int fadingWrapViewWith = deviceMaxWidth + (fadingLength << 1);
        int fadingWrapViewHeight = fadingWrapViewLayoutParams.height;
        Point screenSize = LayoutUtil.getCacheScreenSize(getContext());
        // In the rotated case the wrapper runs along the shorter screen side, minus the top
        // margin, so the smaller of the two dimensions is used.
        int minScreenSize = Math.min(screenSize.x, screenSize.y);
        fadingWrapViewLayoutParams.width = orientation.getPrimaryValue(fadingWrapViewWith,
                minScreenSize - searchDeviceTopMargin);
        // The handler picks either the wrapper width or the existing height here, so one axis
        // keeps its inflated height.
        fadingWrapViewLayoutParams.height = orientation.getSecondaryValue(fadingWrapViewWith, fadingWrapViewHeight);

        mFadingWrapView.setGravity(orientation.getLayoutGravity());
    }

    /**
     * Insets the fading layout by the fade length on both ends of the row axis (0 on the other)
     * and passes the same length to the fade effect, so items fade out within that padding.
     */
    private void updateParam4FadingLayout(int fadingLength) {
        if (mFadingLayout == null || !(mFadingLayout.getLayoutParams() instanceof RelativeLayout.LayoutParams)) {
            return;
        }
        PagedOrientationHandler orientation = RecentsAnimUtils.getRecentsOrientationHandler();

        int horizontalPadding = orientation.getPrimaryValue(fadingLength, 0);
        int verticalPadding = orientation.getSecondaryValue(fadingLength, 0);
        mFadingLayout.setPadding(horizontalPadding, verticalPadding,
                horizontalPadding, verticalPadding);
        mFadingLayout.setFadingLength(fadingLength);
        int fadingLayoutGravity = orientation.getPrimaryValue(Gravity.CENTER_HORIZONTAL,
                Gravity.CENTER_VERTICAL) | orientation.getLayoutGravity();
        mFadingLayout.setGravity(fadingLayoutGravity);

        // Rotation comes from getRotation here, while the button and notify view use
        // getDegreesRotated.
        mFadingLayout.setRotation(orientation.getRotation());

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mFadingLayout.getLayoutParams();

        // The non-row axis is fixed to one device row's height; the row axis fills the parent.
        int deviceHeight = getResources().getDimensionPixelSize(R.dimen.device_height);
        layoutParams.width = orientation.getPrimaryValue(
                ViewGroup.LayoutParams.MATCH_PARENT,
                deviceHeight
        );
        layoutParams.height = orientation.getSecondaryValue(ViewGroup.LayoutParams.MATCH_PARENT, deviceHeight);
    }

    /**
     * Also positions the launcher's bottom notify view in recents, centering it and then shifting
     * it half a screen height toward the side given by the task layout direction.
     */
    private void updateBottomNotifyViewLayoutParams() {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }

        RecentsViewBottomNotifyView bottomNotifyView = launcher.getBottomNotifyView();

        if (bottomNotifyView == null || !(bottomNotifyView.getLayoutParams() instanceof FrameLayout.LayoutParams)) {
            return;
        }

        PagedOrientationHandler orientation = RecentsAnimUtils.getRecentsOrientationHandler();
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) bottomNotifyView.getLayoutParams();
        layoutParams.gravity = Gravity.CENTER;
        Point size = CellNumCalculator.getScreenSize(getContext(), false, true);
        orientation.updatePointSize(size);
        orientation.setTranslationX(bottomNotifyView, 0);
        // With gravity CENTER, a shift of half the screen height times the direction value moves
        // the view from the middle to an edge; a direction of 1 on a 2340-high size shifts it 1170
        // px.
        orientation.setTranslationY(bottomNotifyView, orientation.getTaskLayoutDirection(true) * size.y / 2.0f);

        // The notify view's own bottom margin is kept, re-applied through the handler so it lands
        // on the correct side after rotation.
        int marginBottom = bottomNotifyView.getBottomMargin();
        orientation.setMargins(layoutParams,
                new Rect(0, 0, 0, marginBottom));

        bottomNotifyView.setRotation(orientation.getDegreesRotated());
    }

    private void updateAssistantViewLayout() {
        // The assistant view is optional; without one only its rotation step is skipped.
        RecentsAssistantView assistantView = RecentsViewUtil.getRecentsAssistantView().orElse(null);
        if (assistantView == null) {
            return;
        }
        assistantView.setRotation(RecentsAnimUtils.getRecentsOrientationHandler().getDegreesRotated());
    }

    private void updateDeviceRecycleLayout() {
        if (mDeviceRecycleView == null) {
            return;
        }
        mDeviceRecycleView.updateDeviceViewLayoutParams();
    }

    /**
     * Posted to the view's thread; repeated callbacks with the same new mode are ignored. A
     * running scan is stopped and restarted so playAnimation recomputes the wave center for the
     * new display before the full relayout.
     */
    private void onDisplayModeChanged(int oldMode, int newMode) {
        post(() -> {
            if (mPreFlodDisplayMode == newMode) {
                return;
            }
            mPreFlodDisplayMode = newMode;
            if (mCircleWaveAnimationView != null && mCircleWaveAnimationView.isPlayScanning()) {
                mCircleWaveAnimationView.stopScanningAnimation();
                playAnimation();
            }
            updateLayoutParams();
        });
    }

    /**
     * Recomputes the layout only when the orientation derived from the display rotation differs
     * from the last one seen; missing launcher, window manager or display aborts without updating
     * mPreOrientation.
     */
    private void updateLayoutIfRotationChange() {
        if (Launcher.getLauncher() == null) {
            return;
        }
        WindowManager mWm = Launcher.getLauncher().getWindowManager();
        Display mDisplay = mWm != null ? mWm.getDefaultDisplay() : null;
        if (mDisplay == null) {
            Logger.err(TAG, "mDisplay==null");
            return;
        }

        int displayRotation = mDisplay.getRotation();
        // DisplayRotationListener.changeRotation maps the raw Surface rotation to the value
        // compared against mPreOrientation.
        int orientation = DisplayRotationListener.changeRotation(displayRotation);

        if (mPreOrientation != orientation) {
            mPreOrientation = orientation;
            updateLayoutParams();
        }
    }

    private boolean isSupportLayoutRTL() {
        return false;
    }

    public DeviceRecycleView getDeviceRecycleView() {
        return mDeviceRecycleView;
    }

}
