/*
 * Draws a row of page-indicator dots centred across the view. There is one dot per child screen of
 * either the launcher workspace or a folder workspace, and the dot at the current screen index is
 * highlighted. A caller binds a source through setSimple or setSimpleFolder, which also seeds the
 * current index; until then onDraw draws nothing. Each draw recounts the screens, recomputes the
 * centred start offset and places every dot at a fixed spacing from it. Touch events still reach
 * ImageView but are reported as unhandled.
 */
package com.huawei.android.launcher.simpleui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.huawei.android.launcher.R;
import com.huawei.android.launcher.utils.GraphicUtil;
import com.huawei.android.launcher.utils.ViewUtils;

public class SimpleQuickNavigation extends ImageView {
    private int mStartPos;
    private Bitmap mNormalPoint;
    private Bitmap mSelectPoint;
    private SimpleWorkspace mWorkspace;
    private SimpleFolder mSimpleFolder;
    private float startPosY;
    private float startPosX;
    private int mIdcSpaceWidth;
    private int screenCount;
    private int mCurrentScreen;
    private SimpleUILauncher mSimple;
    private SimpleWorkspace mFolderWorkspace;
    private Paint mPaint;

    public SimpleQuickNavigation(Context context, AttributeSet attr) {
        super(context, attr);
        initialize(context);
    }

    /**
     * Loads the vertical offset and dot spacing from dimensions and turns both dot drawables into
     * bitmaps once, so onDraw only blits them.
     */
    private void initialize(Context context) {
        Resources res = getContext().getResources();
        startPosY = res.getDimension(R.dimen.point_navigation_start_y_simple);
        mIdcSpaceWidth = (int)getContext().getResources()
                .getDimension(R.dimen.point_navigation_space_long);
        mPaint = new Paint();
        Drawable normalDrawable = context.getResources().getDrawable(R.drawable.navigation_spot_normal);
        Drawable selectDrawable = context.getResources().getDrawable(R.drawable.navigation_spot_current);
        // Inside a folder whose background colour is judged light, the dark dot variants replace
        // the default ones.
        if (context instanceof SimpleFolder
                && ViewUtils.judgeColorIsLight(res.getColor(R.color.folder_background_simple))) {
            normalDrawable = context.getResources().getDrawable(R.drawable.navigation_blackspot_normal);
            selectDrawable = context.getResources().getDrawable(R.drawable.navigation_blackspot_current);
        }
        mNormalPoint = GraphicUtil.drawableToBitmap(normalDrawable);
        mSelectPoint = GraphicUtil.drawableToBitmap(selectDrawable);
    }

    public void setCurrentScreen(int currentScreen) {
        mCurrentScreen = currentScreen;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mWorkspace == null && mFolderWorkspace == null) {
            return;
        }
        super.onDraw(canvas);
        // When both sources are bound, the launcher workspace takes precedence over the folder
        // workspace.
        ViewGroup workspace = mWorkspace == null ? mFolderWorkspace : mWorkspace;
        screenCount = workspace.getChildCount();
        mPaint.setAntiAlias(true);
        // startPosition reads screenCount, so it must run after the count above is refreshed.
        mStartPos = startPosition();
        for (int i = 0; i < screenCount; i++) {
            startPosX = position(mStartPos, i);
            if (i == mCurrentScreen) {
                // The selected dot is centred horizontally on the slot a normal dot would fill and
                // drawn at startPosY; normal dots are shifted so their vertical centre matches the
                // selected dot's.
                canvas.drawBitmap(mSelectPoint, startPosX + mNormalPoint.getWidth() / 2.0f - mSelectPoint.getWidth() / 2.0f, startPosY, mPaint);
            } else {
                canvas.drawBitmap(mNormalPoint, startPosX, startPosY - mNormalPoint.getHeight() / 2.0f + mSelectPoint.getHeight() / 2.0f, mPaint);
            }
        }
    }

    /**
     * Left edge of dot i: with start 100 and spacing 30, dot 2 lands at 160.
     */
    private int position(int start, int i) {
        return start + i * mIdcSpaceWidth;
    }

    /**
     * Row width is the spacing between the dots plus one normal dot, and half the leftover width
     * centres it: a 400-wide view with 5 screens, spacing 30 and a 10-wide dot gives allWidth 130
     * and start 135.
     */
    private int startPosition() {
        int allWidth = (screenCount - 1) * mIdcSpaceWidth + mNormalPoint.getWidth();
        return (getWidth() - allWidth) >> 1;
    }

    public void setSimple(SimpleUILauncher launcher) {
        mSimple = launcher;
        mWorkspace = launcher.getWorkspace();
        mCurrentScreen = mWorkspace.getCurrentScreen();
    }

    public void setSimpleFolder(SimpleFolder folder) {
        mSimpleFolder = folder;
        mFolderWorkspace = folder.getWorkspace();
        mCurrentScreen = mFolderWorkspace.getCurrentScreen();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The base handler still runs, but returning false leaves the gesture to the parent views.
        super.onTouchEvent(event);
        return false;
    }

    /**
     * Callback type for reporting the bounds where the navigation points are laid out.
     */
    public interface NaviPointLayoutChange {
        void layoutNavigationPoint(int x, int y, int width, int height);
    }
}
