/*
 * ImageView that paints a card folder's snapshot itself. It draws the background, a real-time blur
 * or a solid rounded rect, and under it the folder title; the foreground view is drawn over the
 * background. The four-argument constructor captures the blur background, the edit-mode scale, the
 * corner radius and a copy of the title paint. onDraw then reads the folder's name view on every
 * frame for its height, text and margins.
 */
package com.huawei.android.launcher.cardfolder.anim;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.huawei.android.launcher.BlurFolderBackground;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.cardfolder.CardFolder;
import com.huawei.android.launcher.wallpaper.WallpaperUtil;

/**
 * 卡片文件夹 Background和Title绘制显示
 *
 */
public class CardFolderBackgroundImageView extends ImageView {
    /**
     *  背景绘制区域的内边距
     */
    private Rect mDrawablePadding;
    /**
     *  图像变换后用于填充 Drawable 的前景视图
     */
    private View mForegroundView;
    /**
     * 编辑模式下的缩放比例
     */
    private float mEditScale = 1.0f;

    private BlurFolderBackground mBlurFolderBackground;

    private CardFolder mCardFolder;

    private Paint mPaint;
    private TextPaint mTextPaint;
    private float mRadius;
    private RectF mRectF = new RectF();
    private int [] mLocation = new int[2];

    public CardFolderBackgroundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CardFolderBackgroundImageView(Context context, View foregroundView, Rect drawablePadding,
            CardFolder cardFloder) {
        // Chains to the three-argument constructor with defStyle 0.
        this(context, null);
        mForegroundView = foregroundView;
        mDrawablePadding = drawablePadding;
        mCardFolder = cardFloder;
        // cardFloder is dereferenced here, so it must not be null.
        mBlurFolderBackground = cardFloder.getCardFolderWorkspace().getCardFolderBlurBackground();
        if (Launcher.getLauncher() != null) {
            // The scale is fixed when the view is built; 0.8 in edit mode, else 1.
            mEditScale = Launcher.getLauncher().isInEditMode() ? 0.8f : 1.0f;
        }
        // Example: a 24 px corner radius becomes 19.2 px in edit mode.
        mRadius = getResources().getDimensionPixelOffset(R.dimen.ability_form_corner_radius) * mEditScale;
        mPaint = new Paint();
        // A copy of the title's paint, so scaling its text size leaves the real title unchanged.
        mTextPaint = new TextPaint(mCardFolder.mFolderName.getPaint());
        mTextPaint.setTextSize(mCardFolder.mFolderName.getTextSize() * mEditScale);

    }

    public CardFolderBackgroundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 对局部刷新情况下宽高重新赋值
        if (canvas == null || mCardFolder == null || mCardFolder.mFolderName == null) {
            return;
        }
        if (WallpaperUtil.isUseRealtimeBlur()) {
            // The background area excludes the title's measured height and the right and bottom
            // padding.
            int localRefreshWidth = getWidth() - mDrawablePadding.right;
            int localRefreshHeight = getHeight() - mCardFolder.mFolderName.getMeasuredHeight() - mDrawablePadding.bottom;
            // The screen location is shifted by the padding so the blur samples the same region it
            // covers.
            getLocationOnScreen(mLocation);
            mLocation[0] += mDrawablePadding.left;
            mLocation[1] += mDrawablePadding.top;
            // The canvas is moved to the padded origin for the blur draw and moved back right
            // after.
            canvas.translate(mDrawablePadding.left, mDrawablePadding.top);
            mBlurFolderBackground.draw(canvas, mLocation, localRefreshWidth - mDrawablePadding.left,
                  localRefreshHeight - mDrawablePadding.top, mRadius);
            canvas.translate(-mDrawablePadding.left, -mDrawablePadding.top);
        } else {
            // Without real-time blur, a rounded rect in the calculator's background color fills
            // the same padded area.
            mPaint.setColor(mCardFolder.getCardFolderCalculator().getBackgroundColor());
            mRectF.set(mDrawablePadding.left, mDrawablePadding.top, getWidth() - mDrawablePadding.right,
               getHeight() - mCardFolder.mFolderName.getMeasuredHeight() - mDrawablePadding.bottom);
            canvas.drawRoundRect(mRectF, mRadius, mRadius, mPaint);
        }

        // 绘制 图标的透明层
        mForegroundView.draw(canvas);

        canvas.save();
        String title = mCardFolder.mFolderName.getText().toString();
        float textWidth = mTextPaint.measureText(title);
        // Centers the title horizontally: width 200 with text 80 wide starts at x 60.
        float textX = (getWidth() - textWidth) / 2;
        // Without margin layout params the title and the ImageView content are not drawn.
        if (!(mCardFolder.mFolderName.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mCardFolder.mFolderName.getLayoutParams();
        // 因为只是缩放标题不缩放图标，所以需要处理底部间距的变化
        float textY = getHeight() - mCardFolder.mFolderName.getMeasuredHeight()
            - mDrawablePadding.bottom + layoutParams.topMargin + mTextPaint.getTextSize();
        if (!TextUtils.isEmpty(mCardFolder.mFolderName.getText())) {
            canvas.drawText(String.valueOf(mCardFolder.mFolderName.getText()),
                    textX, textY, mTextPaint);
        }

        // The ImageView's own drawable is drawn last, over the background and the title.
        super.onDraw(canvas);
    }
}
