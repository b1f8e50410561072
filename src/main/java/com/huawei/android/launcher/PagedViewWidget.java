/*
 * Renders one entry of a widget picker: a preview image plus a name line and a size line, all
 * found by id among its children. applyFromAppWidgetProviderInfo or applyFromResolveInfo must run
 * first. They cache the child views and the label and size strings that the later text methods
 * reuse, while applyPreview sets the bitmap without a relayout. applyWidgetGroupText swaps the
 * text to an app name and a same-kind count, and setWidgetExpandText restores the cached
 * single-item text. Alpha is split into a view level and a highlight level that onDraw and the
 * checked-state fade both go through, and the preview bitmap is recycled on detach.
 */
package com.huawei.android.launcher;

import android.animation.ObjectAnimator;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.layout.model.RectSize;
import com.huawei.android.launcher.layout.model.Spans;
import com.huawei.android.launcher.model.ModelWriter;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PackageManagerHelper;

import java.util.Locale;

public class PagedViewWidget extends LinearLayout implements Checkable {
    private static final String TAG = "PagedViewWidgetLayout";

    /**
     * Reused for every outline draw; only its alpha changes.
     */
    private final Paint mPaint = new Paint();
    /**
     * Outline bitmap drawn over the preview in onDraw; nothing is drawn for it while this is null.
     */
    private Bitmap mHolographicOutline;
    private ImageView mPreviewImageView;
    private TextView mPreviewTextView;
    private TextView mPreviewDimsTextView;
    private String mDimensionsFormatString;
    /**
     * Format for the grouped size line, filled with mSameKindCount.
     */
    private String mMuitWidgetsFormatString;
    /**
     * mLabel, mDims and mDimsDescription cache the single-item text so setWidgetExpandText can
     * restore it after grouping.
     */
    private CharSequence mLabel;
    private String mDims;
    private String mDimensionsFormatDescription;
    private String mDimsDescription;
    /**
     * Scratch rect reused in onDraw so no object is allocated per frame.
     */
    private final RectF mTmpScaleRect = new RectF();
    /**
     * Position and group counters are only stored here and read back through the getters and
     * toString.
     */
    private int mLocationIndex = 0;
    private int mLocationSubIndex = 0;
    private int mSameKindCount = 0;
    private boolean mIsWidgetExpanded = false;
    /**
     * 0–255 levels derived in setAlpha; 255 means fully drawn.
     */
    private int mAlpha = 255;
    private int mHolographicAlpha;
    /**
     * Target alpha while checked; it stays 1.0 unless the fade-alpha resource is positive.
     */
    private float mCheckedAlpha = 1.0f;
    /**
     * Kept so that a new fade can cancel the one still running.
     */
    private ObjectAnimator mCheckedAlphaAnimator;
    private int mCheckedFadeInDuration;
    private int mCheckedFadeOutDuration;
    private boolean mIsChecked;

    public PagedViewWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagedViewWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        Resources r = context.getResources();
        // The resource is on a 0–256 scale, so 128 gives 128 / 256f = 0.5. When it is 0 or less,
        // alpha stays 1.0 and both durations stay 0, so checking changes nothing visible.
        if (r.getInteger(R.integer.config_dragAppsCustomizeIconFadeAlpha) > 0) {
            mCheckedAlpha = r.getInteger(
                    R.integer.config_dragAppsCustomizeIconFadeAlpha) / 256f;
            mCheckedFadeInDuration = r.getInteger(
                    R.integer.config_dragAppsCustomizeIconFadeInDuration);
            mCheckedFadeOutDuration = r.getInteger(
                    R.integer.config_dragAppsCustomizeIconFadeOutDuration);
        }
        mDimensionsFormatString = r.getString(R.string.widget_dims_format);
        mMuitWidgetsFormatString = r.getString(R.string.muit_widget_dims_format);
        mDimensionsFormatDescription = r.getString(R.string.widget_dims_description);

        // ViewGroups skip onDraw by default; clearing this flag lets the outline be drawn.
        setWillNotDraw(false);
        setClipToPadding(false);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        ImageView imageView = (ImageView) findViewById(R.id.widget_preview);
        if (imageView != null) {
            // The cast assumes the preview holds a FastBitmapDrawable, as applyPreview sets.
            FastBitmapDrawable drawable = (FastBitmapDrawable) imageView.getDrawable();
            if (drawable != null && drawable.getBitmap() != null) {
                Logger.info(TAG, "onDetachedFromWindow recycle");
                drawable.getBitmap().recycle();
            }
            // The recycled bitmap must not stay attached, since drawing a recycled bitmap throws.
            imageView.setImageDrawable(null);
        }
    }

    public void applyFromAppWidgetProviderInfo(PackageManager pm,
            AppWidgetProviderInfo info, int maxWidth, Spans minDims) {
        // Any null argument leaves the view unchanged.
        if (info == null || minDims == null || pm == null) {
            return;
        }
        ImageView imageView = (ImageView) findViewById(R.id.widget_preview);
        // A negative maxWidth, such as -1, keeps the image's current max width.
        if (maxWidth > -1) {
            imageView.setMaxWidth(maxWidth);
        }
        mPreviewImageView = imageView;
        TextView textView = (TextView) findViewById(R.id.widget_name);
        textView.setEllipsize(TextUtils.TruncateAt.valueOf("END_SMALL"));
        // Cached in mLabel for setWidgetExpandText.
        mLabel = info.loadLabel(pm);
        textView.setText(mLabel);
        mPreviewTextView = textView;
        CellNumCalculator.getInstance(getContext()).resetTextViewMaxSize(
                mPreviewTextView);
        TextView dimsView = (TextView) findViewById(R.id.widget_dims);
        // The size line is optional in the layout; without it mDims and mDimsDescription keep
        // their earlier values.
        if (dimsView != null) {
            // Spans are resolved against the grid's column and row counts, and Locale.ROOT keeps
            // the digits ASCII whatever the device locale.
            mDims = String.format(Locale.ROOT, mDimensionsFormatString, minDims.getSpanX(ModelWriter.getCellCountX()),
                    minDims.getSpanY(ModelWriter.getCellCountY()));
            mDimsDescription = String.format(Locale.ROOT, mDimensionsFormatDescription, minDims.getSpanX(
                    ModelWriter.getCellCountX()), minDims.getSpanY(ModelWriter.getCellCountY()));
            dimsView.setText(mDims);
            dimsView.setContentDescription(mDimsDescription);
            mPreviewDimsTextView = dimsView;
            CellNumCalculator.getInstance(getContext()).resetTextViewMaxSize(
                    mPreviewDimsTextView);
        }
    }

    public void applyFromResolveInfo(PackageManager pm, ResolveInfo info, HolographicOutlineHelper ho) {
        mLabel = GetOemName.getOemName(info, pm);
        mPreviewImageView = (ImageView) findViewById(R.id.widget_preview);
        TextView textView = (TextView) findViewById(R.id.widget_name);
        textView.setEllipsize(TextUtils.TruncateAt.valueOf("END_SMALL"));
        textView.setText(mLabel);
        mPreviewTextView = textView;
        CellNumCalculator.getInstance(getContext()).resetTextViewMaxSize(
                mPreviewTextView);
        TextView dimsView = (TextView) findViewById(R.id.widget_dims);
        if (dimsView != null) {
            // A shortcut is always shown as 1 by 1 cells.
            mDims = String.format(Locale.ROOT, mDimensionsFormatString, 1, 1);
            dimsView.setText(mDims);
            mDimsDescription = String.format(Locale.ROOT, getResources().getString(
                    R.string.widget_dims_description), 1, 1);
            dimsView.setContentDescription(mDimsDescription);
            mPreviewDimsTextView = dimsView;
            CellNumCalculator.getInstance(getContext()).resetTextViewMaxSize(
                    mPreviewDimsTextView);
        }
    }

    public RectSize getPreviewSize() {
        ImageView image = (ImageView) findViewById(R.id.widget_preview);
        RectSize size = new RectSize();
        // Content size inside the image's padding. Before layout the width and height are 0, so
        // the result is minus the padding, e.g. 0 - 8 - 8 = -16.
        size.setWidth(image.getWidth() - image.getPaddingLeft()
                        - image.getPaddingRight())
                .setHeight(image.getHeight() - image.getPaddingBottom()
                        - image.getPaddingTop());
        return size;
    }

    public void applyPreview(FastBitmapDrawable preview) {
        // The cast requires the preview child to be a PagedViewWidgetImageView.
        PagedViewWidgetImageView image = (PagedViewWidgetImageView) findViewById(R.id.widget_preview);
        // A null preview keeps whatever image is already shown.
        if (preview != null) {
            // Setting the drawable must not trigger a relayout of the preview
            image.setAllowRequestLayout(false);
            image.setImageDrawable(preview);
            // Layout requests are enabled again right away so later size changes still lay out.
            image.setAllowRequestLayout(true);
        }
    }

    @Override
    protected boolean onSetAlpha(int alpha) {
        // Returning true tells the framework that this view applies alpha itself, through setAlpha
        // and onDraw, instead of through an offscreen layer.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The base class still handles press state and clicks; returning true afterwards keeps the
        // rest of the gesture coming here even when the view is not clickable.
        super.onTouchEvent(event);
        // Always consume the touch
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // At zero view alpha the base drawing is skipped; children are drawn separately.
        if (mAlpha > 0) {
            super.onDraw(canvas);
        }

        if (mHolographicOutline != null && mHolographicAlpha > 0) {
            // Mapping the unit square through the image matrix yields the preview's scale. A
            // matrix that scales by 0.5 maps it to right 0.5 and bottom 0.5, and the canvas is
            // then scaled by those values.
            mTmpScaleRect.set(0, 0, 1, 1);
            mPreviewImageView.getImageMatrix().mapRect(mTmpScaleRect);
            mPaint.setAlpha(mHolographicAlpha);
            // save and restore keep the scale from affecting later drawing.
            canvas.save();
            canvas.scale(mTmpScaleRect.right, mTmpScaleRect.bottom);
            canvas.drawBitmap(mHolographicOutline, mPreviewImageView.getLeft(), mPreviewImageView.getTop(), mPaint);
            canvas.restore();
        }
    }

    private void setChildrenAlpha(float alpha) {
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            getChildAt(i).setAlpha(alpha);
        }
    }

    @Override
    public void setAlpha(float alpha) {
        // The input alpha is split into a level for the view and a level for the outline, each on
        // 0–1.
        final float viewAlpha = HolographicOutlineHelper.viewAlphaInterpolator(alpha);
        final float highlightAlpha = HolographicOutlineHelper.highlightAlphaInterpolator(alpha);
        // The cast truncates, so a view alpha of 0.5 gives (int) 127.5 = 127.
        int newAlpha = (int) (viewAlpha * 255);
        int newHolographicAlpha = (int) (highlightAlpha * 255);

        // Work is skipped unless an integer level changes, so nearby floats that truncate to the
        // same levels cost nothing.
        if (mAlpha != newAlpha || mHolographicAlpha != newHolographicAlpha) {
            mAlpha = newAlpha;
            mHolographicAlpha = newHolographicAlpha;
            setChildrenAlpha(viewAlpha);
            super.setAlpha(viewAlpha);
        }
    }

    private void setChecked(boolean checked, boolean fade) {
        // Calling again with the same state does nothing, and any running fade is left alone.
        if (mIsChecked != checked) {
            mIsChecked = checked;

            // Checking fades to mCheckedAlpha over the fade-in duration; unchecking fades back to
            // 1 over the fade-out duration.
            float alpha = mIsChecked ? mCheckedAlpha : 1f;
            int fadeDuration = mIsChecked ? mCheckedFadeInDuration : mCheckedFadeOutDuration;
            // A running fade is cancelled so two animators never write alpha at once.
            if (mCheckedAlphaAnimator != null) {
                mCheckedAlphaAnimator.cancel();
            }
            if (fade) {
                // The "alpha" property calls the setAlpha override, so every frame passes through
                // the interpolators.
                mCheckedAlphaAnimator = ObjectAnimator.ofFloat(this, "alpha", getAlpha(), alpha);
                mCheckedAlphaAnimator.setDuration(fadeDuration);
                mCheckedAlphaAnimator.start();
            } else {
                setAlpha(alpha);
            }
            invalidate();
        }
    }

    @Override
    public void setChecked(boolean checked) {
        setChecked(checked, true);
    }

    @Override
    public boolean isChecked() {
        return mIsChecked;
    }

    @Override
    public void toggle() {
        setChecked(!mIsChecked);
    }

    public void applyWidgetGroupText() {
        PackageManager packageManager = getContext().getPackageManager();
        // The tag must be a PendingAddItemInfo with a non-null componentName; the name shown is
        // that package's application label.
        PendingAddItemInfo item = (PendingAddItemInfo) getTag();
        ApplicationInfo info = PackageManagerHelper.getApplicationInfo(packageManager,
                item.componentName.getPackageName(), PackageManager.GET_META_DATA);
        String name = null;
        if (info != null) {
            name = packageManager.getApplicationLabel(info).toString();
        }
        // If the lookup fails or the label is empty, the widget's own name stays.
        if (mPreviewTextView != null && !TextUtils.isEmpty(name)) {
            mPreviewTextView.setText(name);
        }

        if (mPreviewDimsTextView != null) {
            // Reads mSameKindCount, so setSameKindCount must be called first.
            String muitText = String.format(Locale.ROOT, mMuitWidgetsFormatString, mSameKindCount);
            mPreviewDimsTextView.setText(muitText);
            mPreviewDimsTextView.setContentDescription(muitText);
        }
    }

    public void setWidgetExpandText() {
        if (mPreviewTextView != null) {
            // Restores the text cached by the apply methods. Before either has run, these values
            // are null and TextView shows empty text.
            mPreviewTextView.setText(mLabel);
        }
        if (mPreviewDimsTextView != null) {
            mPreviewDimsTextView.setText(mDims);
            mPreviewDimsTextView.setContentDescription(mDimsDescription);
        }
    }

    public String getWidgetExpandText() {
        if (mPreviewTextView != null) {
            // Returns whatever the name line shows now, grouped or single, or null if no apply
            // method has run.
            CharSequence label = mPreviewTextView.getText();
            if (label != null) {
                return label.toString();
            }
        }

        return null;
    }

    @Override
    public String toString() {
        // Gives only the position and group count, e.g. "Index:2, subIndex:0, sameCount:3".
        return String.format(Locale.ROOT, "Index:%d, subIndex:%d, sameCount:%d",
                mLocationIndex, mLocationSubIndex, mSameKindCount);
    }

    public boolean getIsWidgetExpanded() {
        return mIsWidgetExpanded;
    }

    public int getLocationIndex() {
        return mLocationIndex;
    }

    public int getLocationSubIndex() {
        return mLocationSubIndex;
    }

    public int getSameKindCount() {
        return mSameKindCount;
    }

    public void setIsWidgetExpanded(boolean isExpanded) {
        mIsWidgetExpanded = isExpanded;
    }

    public void setLocationIndex(int index) {
        mLocationIndex = index;
    }

    public void setLocationSubIndex(int subIndex) {
        mLocationSubIndex = subIndex;
    }

    public void setSameKindCount(int sameKindCount) {
        mSameKindCount = sameKindCount;
    }
}
