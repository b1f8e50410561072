/*
 * Provides the PC-mode search bar view, which opens the HiSearch home activity as a floating
 * window when clicked or when plain text is dropped on it. The constructor works out the bar's
 * size and position, and a larger dialog rectangle around the bar, from dimension resources,
 * screen size, window zoom scale and shadow extents. onFinishInflate applies the bar geometry, and
 * openHiSearch sends the dialog geometry as launch bounds and intent extras. While attached, the
 * view registers a PcActivityNotifierEx that hides the bar while HiSearch is resumed, plus a
 * package change receiver, and releases both on detach. Visibility requests are filtered so that
 * the bar stays gone in productive immersive mode.
 */
package com.huawei.android.launcher.productive.hisearch;

import android.app.ActivityOptions;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Display;
import android.view.DragEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.huawei.android.app.ActivityManagerEx;
import com.huawei.android.content.IntentExEx;
import com.huawei.android.launcher.layout.LayoutUtil;
import com.huawei.android.launcher.productive.hisearch.receiver.PcSearchPkgChangeReceiver;
import com.huawei.android.launcher.productive.hisearch.utils.PcSearchUtils;
import com.huawei.android.launcher.productive.report.PcReporter;
import com.huawei.android.launcher.productive.utils.PcManagerExUtilities;
import com.huawei.android.launcher.utils.Logger;

public class PcSearchBarView extends LinearLayout implements View.OnClickListener {
    private static final String TAG = "PcSearchBarView";

    private Context mContext;
    private TextView mEditView;
    private TextView mSearchBtn;

    /**
     * Display on which HiSearch is launched; the constructor replaces this default with
     * PcSearchUtils.getPcDisplayId().
     */
    private int mDisplayId = Display.DEFAULT_DISPLAY;
    /**
     * Open mode reported on the next click; onClick resets it to CLICK after each report.
     */
    private PcReporter.HiSearchOpenMode hiSearchOpenMode = PcReporter.HiSearchOpenMode.CLICK;

    /**
     * Window zoom scale: it multiplies the dialog margin, and the launch bounds divide the dialog
     * width and height by it.
     */
    private float dialogScale;
    private float searchDialogTop;
    private float searchDialogLeft;
    private float searchDialogWidth;
    private float searchDialogHeight;
    private float searchBarWidth;
    private float searchBarHeight;
    private float searchBarTop;
    private float searchBarLeft;

    // The listener is to hidden search view or unhidden it.
    private PcActivityNotifierEx pcActivityNotifierEx;

    // Whether the activity notifier is registered.
    private boolean mNotifierFlag = false;

    // Receiver for package change events.
    private PcSearchPkgChangeReceiver pcSearchPkgChangeReceiver;

    private int mOffsetX;
    private int mOffsetY;
    private int mShadowRadius;

    /**
     * Shadow extent on each side of the dialog, derived in initShadowLayout from the shadow radius
     * and offsets.
     */
    private float mLeftShadow;
    private float mTopShadow;
    private float mRightShadow;
    private float mBottomShadow;

    public PcSearchBarView(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    public PcSearchBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * calculateLayoutSize must run here, before inflation finishes, because onFinishInflate copies
     * the computed bar size and margins into the layout params.
     */
    public PcSearchBarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mDisplayId = PcSearchUtils.getPcDisplayId();
        mContext = context;
        calculateLayoutSize();
    }

    /**
     * Centers the bar horizontally and wraps it in a dialog rectangle that adds a scaled margin on
     * every side plus the shadow extents. Example with a 1920 wide screen, bar width 600, margin
     * 20, scale 1, left shadow 8 and right shadow 12: bar left = (1920 - 600) / 2 = 660, dialog
     * width = 600 + 40 + 8 + 12 = 660, dialog left = 660 - 20 - 8 = 632.
     */
    private void calculateLayoutSize() {
        dialogScale = PcManagerExUtilities.getWindowZoomScale();
        // The shadow extents must be set before the dialog rectangle below uses them.
        initShadowLayout();
        searchBarWidth = mContext.getResources().getDimensionPixelSize(
                com.huawei.android.launcher.R.dimen.pc_search_bar_width);
        searchBarHeight = mContext.getResources().getDimensionPixelSize(
                com.huawei.android.launcher.R.dimen.pc_search_bar_height);
        Point size = LayoutUtil.getScreenSize(mContext, false, false);
        searchBarLeft = (size.x - searchBarWidth) / 2.0f;
        searchBarTop = mContext.getResources().getDimensionPixelSize(
                com.huawei.android.launcher.R.dimen.pc_search_bar_margin_top);

        int pcSearchDialogMargin =
                mContext.getResources().getDimensionPixelSize(com.huawei.android.launcher.R.dimen.pc_search_dialog_margin);
        searchDialogWidth = searchBarWidth + 2 * pcSearchDialogMargin * dialogScale + mLeftShadow + mRightShadow;
        // The dialog height does not use the bar height: it is 52 percent of the screen height
        // plus the top and bottom shadows, so a 1080 high screen gives 561.6 plus shadows.
        searchDialogHeight = size.y * 0.52f + mTopShadow + mBottomShadow;
        searchDialogTop = searchBarTop - pcSearchDialogMargin * dialogScale - mTopShadow;
        searchDialogLeft = searchBarLeft - pcSearchDialogMargin * dialogScale - mLeftShadow;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Geometry is applied only when the params are FrameLayout params; otherwise the inflated
        // layout is left as is. The float values are truncated to int here.
        if (getLayoutParams() instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
            params.width = (int) searchBarWidth;
            params.topMargin = (int) searchBarTop;
            params.height = (int) searchBarHeight;
            params.setMarginStart((int) searchBarLeft);
            setLayoutParams(params);
        }
        mEditView = findViewById(com.huawei.android.launcher.R.id.edit_text);
        mSearchBtn = findViewById(com.huawei.android.launcher.R.id.search_text);
        // The whole bar is the click target, not only the inner text views.
        setOnClickListener(this);
    }

    /**
     * set open HiSearch mode.
     *
     * @param hiSearchOpenMode Open mode.
     */
    public void setHiSearchOpenMode(PcReporter.HiSearchOpenMode hiSearchOpenMode) {
        this.hiSearchOpenMode = hiSearchOpenMode;
    }

    @Override
    public void onClick(View v) {
        Logger.info(TAG, "onClick");
        if (v == null) {
            Logger.info(TAG, "onClick view is null");
            return;
        }
        String hiSearchPackage = "com.huawei.search";
        String hiSearchActivity = "com.huawei.search.PcHomeActivity";
        openHiSearch(mContext, hiSearchPackage, hiSearchActivity, null);
        // Reports the mode last set through setHiSearchOpenMode, then resets it to CLICK, so a
        // shortcut-key mode counts for a single open.
        if (this.hiSearchOpenMode == PcReporter.HiSearchOpenMode.SHORTCUT_KEY) {
            PcReporter.reportOpenHiSearch(mContext, PcReporter.HiSearchOpenMode.SHORTCUT_KEY);
        } else {
            PcReporter.reportOpenHiSearch(mContext, PcReporter.HiSearchOpenMode.CLICK);
        }
        setHiSearchOpenMode(PcReporter.HiSearchOpenMode.CLICK);
    }

    /**
     * Returns without launching when PcSearchUtils.checkAppExist reports that the package is
     * missing. A non-null content becomes the key_pc_content extra: clicks pass null, drops pass
     * the dropped text.
     */
    private void openHiSearch(Context context, String hiSearchPckg, String hiSearchName, String content) {
        // Open HiSearch for Pc Mode
        Logger.info(TAG, "openHiSearch in");

        if (!PcSearchUtils.checkAppExist(context, hiSearchPckg)) {
            Logger.err(TAG, "HiSearch not ready yet.");
            return;
        }

        ActivityOptions options = ActivityOptions.makeBasic();
        options.setLaunchDisplayId(mDisplayId);
        // The bounds start at the dialog's top-left corner and span its width and height divided
        // by the zoom scale. With scale 2, a 660 wide dialog at left 632 gets a right edge of 632
        // + 330 = 962, while the extras below carry the unscaled sizes.
        Rect bounds = new Rect((int) searchDialogLeft, (int) searchDialogTop,
                (int) (searchDialogLeft + searchDialogWidth / dialogScale), (int) (searchDialogTop + searchDialogHeight / dialogScale));
        options.setLaunchBounds(bounds);

        Intent intent = new Intent();
        // NEW_TASK lets the start come from a non-activity context, and together with CLEAR_TASK
        // it replaces any task the target activity already has.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        IntentExEx.addHwFlags(intent, 33554432);
        intent.putExtra("HmPc", 1);
        intent.putExtra("key_window_init_scale", dialogScale);
        intent.putExtra("key_window_width", searchDialogWidth);
        intent.putExtra("key_window_height", searchDialogHeight);
        intent.putExtra("key_window_top", searchDialogTop);
        intent.putExtra("key_window_left", searchDialogLeft);
        intent.setClassName(hiSearchPckg, hiSearchName);
        intent.putExtra("pc_display_id", mDisplayId);
        if (content != null) {
            intent.putExtra("key_pc_content", content);
        }
        Logger.info(TAG, "openHiSearch dialogScale:" + dialogScale + ",searchDialogWidth:" + searchDialogWidth
                + ",searchDialogHeight:" + searchDialogHeight + ",searchDialogTop:" + searchDialogTop);
        Logger.info(TAG, "openHiSearch pkg:" + hiSearchPckg + ",className:" + hiSearchName + ",display:" + mDisplayId);
        PcSearchUtils.startActivity(context, intent, options);
    }

    @Override
    public boolean onDragEvent(DragEvent event) {
        Logger.info(TAG, "onDragEvent enter:");
        if (event == null) {
            Logger.warn(TAG, "onDragEvent input param is null");
            return false;
        }

        if (!isSupportDragType(event)) {
            Logger.warn(TAG, " not support drag mime type");
            return false;
        }

        final int action = event.getAction();
        if (action == DragEvent.ACTION_DROP) {
            handleDragEvent(event);
        }

        return true;
    }

    /**
     * Checks the mime type again on the ClipData's own description. Each non-empty text item is
     * trimmed, passed through PcSearchUtils.normalize with 100, and opens HiSearch on its own, so
     * a drop with two text items launches twice.
     */
    private void handleDragEvent(DragEvent event) {
        Logger.info(TAG, "handleDragEvent");
        ClipData clipdata = event.getClipData();
        if (clipdata == null) {
            Logger.warn(TAG, "handleDragEvent invalid drop event with null clipdata,ignoring.");
            return;
        }

        ClipDescription description = clipdata.getDescription();
        if (description == null || !description.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
            Logger.warn(TAG, "handleDragEvent invalid drop event with invalid Mime Type.");
            return;
        }

        int count = clipdata.getItemCount();
        for (int i = 0; i < count; i++) {
            CharSequence content = clipdata.getItemAt(i).getText();
            if (TextUtils.isEmpty(content)) {
                Logger.warn(TAG, "handleDragEvent invalid drop event with empty content.");
                continue;
            }
            Logger.info(TAG, "handleDragEvent with content enter:" + content);
            String text = PcSearchUtils.normalize(content.toString().trim(), 100);
            String hiSearchPckg = "com.huawei.search";
            String hiSearchActivity = "com.huawei.search.PcHomeActivity";
            openHiSearch(mContext, hiSearchPckg, hiSearchActivity, text);
            Logger.info(TAG, "handleDragEvent to openHiSearch with content:" + text);
        }
    }

    /**
     * Runs for every drag action and reads the description from the event itself, because the clip
     * data is only present on the drop.
     */
    private boolean isSupportDragType(DragEvent event) {
        ClipDescription clipDescription = event.getClipDescription();
        if (clipDescription == null) {
            Logger.warn(TAG, "isSupportDragType with null mime type");
            return false;
        }
        if (!clipDescription.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
            Logger.warn(TAG, "handleDragEvent invalid drop event with invalid Mime Type.");
            return false;
        }
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mNotifierFlag) {
            ActivityManagerEx.unregisterHwActivityNotifier(pcActivityNotifierEx);
            mNotifierFlag = false;
        }

        if (pcSearchPkgChangeReceiver != null && mContext != null) {
            pcSearchPkgChangeReceiver.unregisterReceiver(mContext, pcSearchPkgChangeReceiver);
        }
    }

    /**
     * unregister_receiver
     */
    public void unRegisterReceiver() {
        if (pcSearchPkgChangeReceiver != null && mContext != null) {
            pcSearchPkgChangeReceiver.unregisterReceiver(mContext, pcSearchPkgChangeReceiver);
        }
    }

    /**
     * uiModeChanged
     */
    public void onUiModeChanged() {
        Logger.info(TAG, "ui mode changed to reload view");
        PcSearchUtils.closeHiSearchDialog();
        mEditView.setHintTextColor(ContextCompat.getColor(mContext, com.huawei.android.launcher.R.color.search_edit_hint_text_color));
        mSearchBtn.setTextColor(ContextCompat.getColor(mContext, com.huawei.android.launcher.R.color.search_btn_text_color));
        setBackground(mContext.getResources().getDrawable(com.huawei.android.launcher.R.drawable.productive_search_bar_bg));
    }

    /**
     * refresh the visibility of content same as dock.
     *
     * @param visible 0 hide;1 show;2 auto hide
     */
    public void showOrHideSameAsDock(int visible) {
        int curVisibility = getVisibility();
        if (visible == 0 && curVisibility != View.GONE) {
            setVisibility(View.GONE);
        } else if (visible == 1 && curVisibility != View.VISIBLE) {
            if (!PcManagerExUtilities.isProductiveImmersiveMode()) {
                PcSearchUtils.closeHiSearchDialog();
            }
            setVisibility(View.VISIBLE);
        } else {
            Logger.info(TAG, "showOrHideSameAsDock showState invalid case");
        }
        Logger.info(TAG, "showOrHideSameAsDock over old:" + curVisibility + " new:" + visible);

        if (curVisibility != View.GONE && visible == 2) {
            Logger.info(TAG, "showOrHideSameAsDock auto hide");
            setVisibility(View.GONE);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        boolean isProductiveImmersiveMode = PcManagerExUtilities.isProductiveImmersiveMode();
        if (visibility == View.VISIBLE && isProductiveImmersiveMode) {
            Logger.info(TAG, " is inVisibile in ProductiveImmersiveMode");
            super.setVisibility(GONE);
            return;
        }
        super.setVisibility(visibility);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!mNotifierFlag) {
            pcActivityNotifierEx = new PcActivityNotifierEx(this);
            ActivityManagerEx.registerHwActivityNotifier(pcActivityNotifierEx, "activityLifeState");
            mNotifierFlag = true;
        }
        pcSearchPkgChangeReceiver = new PcSearchPkgChangeReceiver(this);
        pcSearchPkgChangeReceiver.registerReceiver(mContext, pcSearchPkgChangeReceiver);
    }

    /**
     * The left and top extents subtract the shadow offset, and the right and bottom extents add
     * it. With radius 10, offsetX 2 and offsetY 4, that gives left 8, top 6, right 12 and bottom
     * 14.
     */
    private void initShadowLayout() {
        mOffsetX = mContext.getResources().getDimensionPixelSize(
                com.huawei.android.launcher.R.dimen.pc_bg_shadow_offset_x);
        mOffsetY = mContext.getResources().getDimensionPixelSize(
                com.huawei.android.launcher.R.dimen.pc_bg_shadow_offset_y);
        mShadowRadius = mContext.getResources().getDimensionPixelSize(
                com.huawei.android.launcher.R.dimen.pc_bg_shadow_radius);

        mLeftShadow = mShadowRadius - mOffsetX;
        mTopShadow = mShadowRadius - mOffsetY;
        mRightShadow = mOffsetX + mShadowRadius;
        mBottomShadow = mOffsetY + mShadowRadius;
    }
}
