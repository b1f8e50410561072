/*
 * Draws one cell of the power-save app grid as a text view with the app icon above its title, plus
 * an unread badge or a delete mark painted at the icon's top corner. The bound PowerSaveItemInfo
 * lives in the view tag, and on some bind paths also in the info field. Drawing and touch handling
 * read the tag, so a cell reset by setDefaultAddIcon draws no marks. When the item shows a delete
 * mark and accessibility is off, a touch down near the icon corner is left unconsumed so the
 * gesture passes to the parent, while other touches are consumed. The background drawable is
 * tracked so its state and invalidation callbacks follow the view.
 */
package com.huawei.android.launcher.powersavemode;

import android.content.ComponentName;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.TextView;

import com.huawei.android.content.res.ResourcesEx;
import com.huawei.android.launcher.BadgeUtils;
import com.huawei.android.launcher.FastBitmapDrawable;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.layout.IconUtil;
import com.huawei.android.launcher.preference.BadgeIconSwitchPreference;
import com.huawei.android.launcher.utils.GraphicUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.system.RtlUtil;

import java.util.Locale;

public class PowerSaveBubbleTextView extends TextView {
    private static final String TAG = "PowerSaveBubbleTextView";

    /**
     * Divisor that turns an 8-bit color alpha (0 to 255) into a 0 to 1 fraction.
     */
    private static final float COLOR_ALPHA_MAX_VALUE = 255.0f;

    /**
     * Captured in init; verifyDrawable, drawableStateChanged and the attach and detach callbacks
     * all act on this instance.
     */
    private Drawable mBackground;

    /**
     * getInfo falls back to the tag when this is null.
     */
    protected PowerSaveItemInfo info;

    /**
     * Size of the delete hit zone in pixels: the zone reaches this far on each side horizontally
     * and twice this far down.
     */
    private int mDelClickSize;

    /**
     * Result of the last ACTION_DOWN hit test.
     */
    boolean isClickDelBound = false;

    private Paint mPaint;

    /**
     * -1 makes sure the first onSetAlpha call always updates the paint.
     */
    private int mPrevAlpha = -1;

    private String mDefaultAddTitle;

    /**
     * The bubble color's own alpha as a fraction, used to scale the view alpha onto mPaint.
     */
    private float mBubbleColorAlpha;

    private float mDefaultIconTextSize = 0;

    /**
     * Icon edge in pixels, used to locate the icon for hit testing and mark drawing.
     */
    private int mIconSize;

    private AccessibilityManager mAccessibilityManager;

    public PowerSaveBubbleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public PowerSaveBubbleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PowerSaveBubbleTextView(Context context) {
        super(context);
        init();
    }

    private void init() {
        mDelClickSize = 0;
        mBackground = getBackground();

        Resources resources = getContext().getResources();
        int bubbleTextColor = resources.getColor(R.color.bubble_dark_background, null);
        mDelClickSize = resources.getDimensionPixelOffset(R.dimen.power_save_model_main_battery_click_size);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(bubbleTextColor);

        // 去除渐变
        setFadingEdgeLength(0);
        // For example, a color alpha of 128 gives about 0.502.
        mBubbleColorAlpha = ((float) Color.alpha(bubbleTextColor) / COLOR_ALPHA_MAX_VALUE);

        mIconSize = (int) CellNumCalculator.getInstance(getContext()).getIconSize(true);

        setEllipsize(TextUtils.TruncateAt.valueOf("END_SMALL"));

        mDefaultIconTextSize = Settings.getIconTitleSize(false);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, mDefaultIconTextSize);

        // Cached so onTouchEvent can skip the edit-mode touch override while accessibility is
        // enabled.
        mAccessibilityManager = getContext().getSystemService(AccessibilityManager.class);
    }

    public void setDefaultAddIcon() {
        // load default add icon
        mDefaultAddTitle = getContext().getResources().getString(R.string.need_added_item_name);

        // check folder_add_icon.png exist on theme path
        Drawable addIcon = ResourcesEx.getThemeDrawableByName(getContext().getResources(), "folder_add_icon.png");
        if (addIcon == null) {
            // if no, set system default add icon
            addIcon = getContext().getResources().getDrawable(R.drawable.folder_add_icon);
        }

        addIcon = Utilities.scaleThemeDrawable(getContext(), addIcon);
        this.setCompoundDrawablesWithIntrinsicBounds(null, addIcon, null, null);
        this.setText(mDefaultAddTitle);
        this.setTextColor(Color.WHITE);
        // Clearing both the tag and info makes getInfo return null and stops both marks from
        // drawing on this cell.
        this.setTag(null);
        this.info = null;
    }

    /**
     * The info field is checked first; the tag covers applyFolderIconFromBubbleTextView, which
     * sets only the tag.
     */
    public PowerSaveItemInfo getInfo() {
        if (null != info) {
            return info;
        }

        Object tag = getTag();
        if (tag instanceof PowerSaveItemInfo) {
            return (PowerSaveItemInfo) tag;
        }
        return null;
    }

    /**
     * The info argument only gates the call; when it is null, the text stays unchanged.
     */
    public void setShortcutTitle(String title, PowerSaveItemInfo info) {
        if (info == null) {
            Logger.warn(TAG, "setShortcutTitle: info is null");
            return;
        }
        this.setText(title);
    }

    /**
     * Sets both the tag and the info field, forces white text and applies the shared text styling.
     * setCompoundDrawables keeps whatever bounds the created drawable already has.
     */
    public void applyFromPowerSaveItemInfo(PowerSaveItemInfo info, PowerSaveIconCache iconCache) {
        if (info == null || iconCache == null) {
            Logger.warn(TAG, "applyFromPowerSaveItemInfo: bad args");
            return;
        }
        setCompoundDrawables(null, Utilities.createIconDrawable(info.getIcon(iconCache)), null, null);
        setText(info.getTitle());
        setTextColor(Color.WHITE);
        setTag(info);
        this.info = info;

        IconUtil.unifyTextViewProp(this, 0);
    }

    /**
     * Re-renders the icon of the item already in the tag, inverting it first when DNC is set; if
     * inversion yields nothing, null is passed to createIconDrawable. Without an item tag, only
     * the text styling is reapplied.
     */
    public void applyFromShortcutInfo(PowerSaveIconCache iconCache, boolean DNC) {
        Object tag = getTag();
        if (tag instanceof PowerSaveItemInfo) {
            PowerSaveItemInfo info = (PowerSaveItemInfo) tag;
            Bitmap icon = info.getIcon(iconCache);
            if (DNC) {
                Bitmap blackIcon = Utilities.createInvertedBitmap(icon, false).orElse(null);
                setCompoundDrawables(null, Utilities.createIconDrawable(blackIcon), null, null);
            } else {
                setCompoundDrawables(null, Utilities.createIconDrawable(icon), null, null);
            }
        }
        IconUtil.unifyTextViewProp(this, 0);
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Claiming the stored background lets its invalidations redraw this view.
        return who == mBackground || super.verifyDrawable(who);
    }

    @Override
    protected void drawableStateChanged() {
        // Once the press ends, any color filter left on the top (icon) drawable is cleared.
        if (!isPressed()) {
            cancelColorFilter();
        }

        Drawable d = mBackground;
        // Only a stateful background needs the new drawable state pushed to it.
        if (d != null && d.isStateful()) {
            d.setState(getDrawableState());
        }
        super.drawableStateChanged();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The superclass handles the event first so pressed state and clicks still work; its
        // result is returned unless the edit-mode branch overrides it.
        boolean consumeEvent = super.onTouchEvent(event);
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                Logger.info(TAG, "onTouchEvent: ACTION_DOWN");
                int x = (int) event.getX();
                int y = (int) event.getY();
                int offsetx;
                // The icon is centered horizontally, so in RTL the offset is measured from its
                // left edge and in LTR from its right edge. For example, with width 200 and icon
                // 100, an LTR x of 155 gives 155 - 50 - 100 = 5.
                if (RtlUtil.isRtl(getContext().getResources())) {//NOPMD
                    offsetx = x - (getWidth() - mIconSize) / 2;
                } else {//NOPMD
                    // do x = x - (getWidth() - mIconSize) / 2 - mIconSize to set the click size smaller
                    offsetx = x - (getWidth() - mIconSize) / 2 - mIconSize;
                }
                setClickDelBound(y, offsetx);
                Logger.info(TAG, String.format(Locale.ENGLISH,
                        "click x:%d, y:%d, offsetx:%d, current icon size:%d, click size:%d, textview size:%dx%d", x, y,
                        offsetx, mIconSize, mDelClickSize, getWidth(), getHeight()));
                PowerSaveItemInfo item = (PowerSaveItemInfo) getTag();
                // if state is editing && not enable accessibility, then consume the event
                if (item != null && item.isShowDelMark() && !mAccessibilityManager.isEnabled()) {
                    Logger.info(TAG, String.format(Locale.ENGLISH,
                            "current state is editing, " + "so result is result of whether click the del "
                                    + "zone:%b", isClickDelBound));
                    // Returning false on the down event for a delete-zone hit means this view gets
                    // no further events of the gesture, so the gesture goes to the parent; any
                    // other down is consumed.
                    return !isClickDelBound;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                Logger.info(TAG, "onTouchEvent: ACTION_MOVE");
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_OUTSIDE:
                Logger.info(TAG, "onTouchEvent: ACTION_UP or ACTION_OUTSIDE");
                break;
            case MotionEvent.ACTION_CANCEL:
                Logger.info(TAG, "onTouchEvent: ACTION_CANCEL");
                break;
            default:
                Logger.info(TAG, "onTouchEvent: default");
                // Actions not listed, such as extra pointers, clear the hit flag; up, move and
                // cancel keep it.
                isClickDelBound = false;
                break;
        }
        return consumeEvent;
    }

    /**
     * For example, with mDelClickSize 30, offsets from -30 to 30 and y from 0 to 60 hit the zone:
     * offset 5 with y 20 is inside, while y 61 is not.
     */
    private void setClickDelBound(int y, int x) {
        // mDelClickSize size in pixel of canvas for dispatch click event false or true
        if (x >= -mDelClickSize && x <= mDelClickSize && y >= 0 && y <= 2 * mDelClickSize) {
            Logger.info(TAG, "onTouchEvent: click the delete zone");
            isClickDelBound = true;
        } else {
            isClickDelBound = false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Marks are painted after the text and icon so they appear on top.
        super.onDraw(canvas);
        // Draw unRead number
        drawUnReadMark(canvas);
        // Draw delete
        drawDelMark(canvas);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
    }

    void cancelColorFilter() {
        final Drawable[] dr = getCompoundDrawables();
        // Index 1 is the top compound drawable, where every bind path here puts the icon.
        if (dr[1] != null) {
            dr[1].setColorFilter(null);
            invalidate();
        }
    }

    private void drawUnReadMark(Canvas canvas) {
        Object tag = getTag();
        // Placeholder cells have no tag, so no badge is drawn.
        if (!(tag instanceof PowerSaveItemInfo)) {
            return;
        }
        PowerSaveItemInfo info = (PowerSaveItemInfo) tag;
        if (info == null) {
            return;
        }
        ComponentName componentName = info.componentName;
        if (componentName == null) {
            return;
        }

        // The badge switch for this item must be on.
        boolean bshow = BadgeIconSwitchPreference.getCheckStatus(info);
        if (!bshow) {
            return;
        }

        Bitmap markDrawable = info.getUnReadNumBitmap();
        if (markDrawable != null) {
            canvas.save();
            // Translating by the scroll offset keeps the mark fixed to the view, and save/restore
            // confines the shift to this mark.
            canvas.translate(getScrollX(), getScrollY());
            if (PowerSaveUtilities.isSupportPowerUnread(componentName)) {
                // The badge is hidden while the delete mark shows, since both are drawn at the
                // same corner by drawMarkOnTop.
                if (!info.isShowDelMark()) {
                    BadgeUtils.drawMarkOnTop(canvas, this, markDrawable, mIconSize, true);
                }
            }
            canvas.restore();
        }
    }

    private void drawDelMark(Canvas canvas) {
        Resources resources = getContext().getResources();

        // The delete bitmap is rebuilt from the resource on every draw; a null result skips the
        // mark.
        Bitmap markBitmap = GraphicUtil.drawableToBitmap(resources.getDrawable(R.drawable.ic_public_deleted_18dp));
        PowerSaveItemInfo info = (PowerSaveItemInfo) getTag();
        if (info == null || markBitmap == null) {
            return;
        }

        canvas.save();
        canvas.translate(getScrollX(), getScrollY());
        // The delete flag is set by PowerSaveAdapter according to its grid state.
        if (info.componentName != null && info.isShowDelMark()) {
            BadgeUtils.drawMarkOnTop(canvas, this, markBitmap, mIconSize, true);
        }
        canvas.restore();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The background callback is registered only while attached; onDetachedFromWindow removes
        // it.
        if (mBackground == null) {
            return;
        }
        mBackground.setCallback(this);
    }

    @Override
    protected boolean onSetAlpha(int alpha) {
        // Returning true tells View that alpha is applied here; repeating the same alpha skips the
        // paint update.
        if (mPrevAlpha == alpha) {
            return true;
        }
        mPrevAlpha = alpha;
        // For example, view alpha 200 with a bubble fraction of 0.5 sets the paint alpha to 100.
        mPaint.setAlpha((int) (alpha * mBubbleColorAlpha));
        super.onSetAlpha(alpha);
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mBackground != null) {
            mBackground.setCallback(null);
        }
    }

    public void setInfo(PowerSaveItemInfo info) {
        this.info = info;
    }

    /**
     * Bind path used by PowerSaveAdapter.getView: it sets the tag but not the info field and keeps
     * the current text color, and the icon is sized to the bitmap's intrinsic bounds.
     */
    public void applyFolderIconFromBubbleTextView(PowerSaveItemInfo info, PowerSaveIconCache iconCache) {
        if (info == null || iconCache == null) {
            Logger.warn(TAG, "item info or icon cache is invalid.");
            return;
        }

        Bitmap icon = info.getIcon(iconCache);
        setCompoundDrawablesWithIntrinsicBounds(null, new FastBitmapDrawable(icon), null, null);
        setText(info.getTitle());
        setTag(info);
        setGravity(Gravity.CENTER_HORIZONTAL);
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);

        PowerSaveItemInfo item = (PowerSaveItemInfo) getTag();
        if (item == null || info == null) {
            return;
        }
        // When the delete mark shows, the click action gets a label naming the app to be deleted.
        if (item.isShowDelMark()) {
            info.addAction(new AccessibilityNodeInfo.AccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK,
                    getResources().getString(R.string.accessibility_delete_button, item.getTitle())));
        }
        // Long click is removed from the node in every state.
        info.setLongClickable(false);
        info.removeAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_LONG_CLICK);
    }
}
