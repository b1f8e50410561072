/*
 * Stands in for a launched app's window until that window is drawn. The factory builds the view
 * and calls createViewContent, which runs the parent setup, loads the content and lays the view
 * out at full screen size. loadContent picks one of two ways to draw: a single full-screen
 * drawable (the snapshot, or the splash drawable on the non-S path), or separate splash pieces
 * (background colour, icon circle, icon, brand). onDraw paints whichever was chosen; updateContent
 * reloads and redraws, and recycle drops the splash pieces.
 */
package com.huawei.android.launcher.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.InsettableFrameLayout;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.TraceController;
import com.huawei.android.launcher.animutils.RtFloatViewUtils;
import com.huawei.android.launcher.animutils.StartWindowAndSnapshotUtil;
import com.huawei.android.launcher.utils.Logger;

import java.util.Optional;

/**
 * Full-screen layer that stands for the launched app's starting window while its own window is not
 * drawn yet: the app's last snapshot when there is one, else its splash screen (the splash-screen
 * background with the app's icon in the middle and its brand image below, or the app's window
 * background drawable).
 */
public class RtFloatViewStartingWindow extends RtFloatView {
    private static final String TAG = "RtFloatViewStartingWindow";
    /**
     * Icon edge in dp, scaled by display density in onDraw; 160 dp at density 3 gives a 480 px
     * square.
     */
    private static final float ICON_SIZE_DP = 160f;
    /**
     * Gap in dp between the brand image's bottom edge and the view's bottom edge.
     */
    private static final float BRAND_BOTTOM_MARGIN_DP = 60f;

    private final Paint mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Zero means no colour was loaded; onDraw then skips the fill.
     */
    private int mSplashBackground;
    private int mIconBackground;
    private Drawable mIconDrawable;
    private Drawable mBrandDrawable;

    public RtFloatViewStartingWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Get the starting window for the transition of a launched app.
     *
     * @param launcher launcher
     * @param icon the clicked icon
     * @return RtFloatViewStartingWindow, empty without a launcher
     */
    public static Optional<RtFloatViewStartingWindow> getFloatingStartingWindow(Launcher launcher, View icon) {
        // With no launcher there is no context to build the view from, so callers get an empty
        // Optional instead of null.
        if (launcher == null) {
            Logger.err(TAG, "failed to getFloatingStartingWindow, launcher is invalid");
            return Optional.empty();
        }
        RtFloatViewStartingWindow startingWindow = new RtFloatViewStartingWindow(launcher, null);
        startingWindow.createViewContent(icon);
        return Optional.of(startingWindow);
    }

    @Override
    public void createViewContent(View icon) {
        TraceController.traceBegin("createViewContent.StartingWindow");
        super.createViewContent(icon);
        loadContent(icon);
        // layout is called directly so that getWidth and getHeight already hold the screen size
        // before the view is attached; onDraw sizes everything from them.
        setLayoutParams(new InsettableFrameLayout.LayoutParams(mScreenSize.x, mScreenSize.y));
        layout(0, 0, mScreenSize.x, mScreenSize.y);
        setPivot(mScreenSize.x, mScreenSize.y);
        TraceController.traceEnd();
    }

    @Override
    public void updateContent(View icon) {
        loadContent(icon);
        invalidate();
    }

    private void loadContent(View icon) {
        StartWindowAndSnapshotUtil util = StartWindowAndSnapshotUtil.getInstance();
        // Every splash field is reset first, so a reload after updateContent never mixes pieces
        // from the previous app.
        mIconDrawable = null;
        mBrandDrawable = null;
        mSplashBackground = 0;
        mIconBackground = 0;
        mContentDrawable = util.takeOutSnapshot();
        // A snapshot wins over any splash. The splash path also needs a BubbleTextView, so any
        // other icon with no snapshot leaves every field cleared and nothing is drawn.
        if (mContentDrawable != null || !(icon instanceof BubbleTextView)) {
            return;
        }
        Drawable splash = RtFloatViewUtils.getInstance().getSplashScreenDrawable((BubbleTextView) icon);
        // On the S-style path the pieces are kept apart and drawn one by one, and mContentDrawable
        // stays null. That null is what routes onDraw to the piecewise branch.
        if (util.isSVersionSplashScreen()) {
            mSplashBackground = util.getSplashBackgroundColor();
            // A zero icon background makes onDraw skip the circle behind the icon.
            mIconBackground = util.hasIconBackgoundColor() ? util.getIconBackgroundColor() : 0;
            mIconDrawable = util.takeOutIconDrawable();
            mBrandDrawable = util.takeOutBrandDrawable();
        } else {
            mContentDrawable = splash;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (mContentDrawable != null) {
            // The full-screen drawable is stretched to the view bounds and drawing ends there, so
            // the splash pieces never draw over a snapshot.
            mContentDrawable.setBounds(0, 0, width, height);
            mContentDrawable.draw(canvas);
            return;
        }
        if (mSplashBackground != 0) {
            canvas.drawColor(mSplashBackground);
        }
        float density = getResources().getDisplayMetrics().density;
        int iconSize = (int) (ICON_SIZE_DP * density);
        // Centres the icon square. A 1080 x 2340 view with a 480 px icon gives left 300 and top
        // 930.
        int left = (width - iconSize) / 2;
        int top = (height - iconSize) / 2;
        if (mIconBackground != 0) {
            mBackgroundPaint.setColor(mIconBackground);
            canvas.drawCircle(width / 2f, height / 2f, iconSize / 2f, mBackgroundPaint);
        }
        if (mIconDrawable != null) {
            mIconDrawable.setBounds(left, top, left + iconSize, top + iconSize);
            mIconDrawable.draw(canvas);
        }
        if (mBrandDrawable != null) {
            int brandWidth = mBrandDrawable.getIntrinsicWidth();
            int brandHeight = mBrandDrawable.getIntrinsicHeight();
            int brandLeft = (width - brandWidth) / 2;
            // The brand keeps its intrinsic size and is centred horizontally; at density 3 its
            // bottom edge sits 180 px above the view's bottom, so 2160 on a 2340 px view.
            int brandBottom = height - (int) (BRAND_BOTTOM_MARGIN_DP * density);
            mBrandDrawable.setBounds(brandLeft, brandBottom - brandHeight, brandLeft + brandWidth, brandBottom);
            mBrandDrawable.draw(canvas);
        }
    }

    @Override
    protected void recycle() {
        super.recycle();
        mIconDrawable = null;
        mBrandDrawable = null;
        mSplashBackground = 0;
        mIconBackground = 0;
    }
}
