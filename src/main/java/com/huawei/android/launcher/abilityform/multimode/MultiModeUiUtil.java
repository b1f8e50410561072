/*
 * Draws the white rounded focus frame for focused host views and installs a default handler for
 * when a host view's children lose focus. setFocusBackground builds the frame with
 * createFocusBackgroundBitmap and sets it as the view's background, replacing any earlier one. The
 * children-lose-focus listener passes focus to the given child and, if that succeeds, applies the
 * productivity focus background to it.
 */
package com.huawei.android.launcher.abilityform.multimode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.huawei.android.launcher.IconBitmapUtils;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.abilityform.AbilityFormHostView;
import com.huawei.android.launcher.productivity.ProductivityDeskFocusHelper;
import com.huawei.android.launcher.productivity.utilities.ProdutivityFocusSwitchUtilities;

import java.util.Optional;

/**
 * 多模焦点UI工具类
 *
 */
public class MultiModeUiUtil {
    /**
     * hostviews 获焦框样式设置
     *
     * @param hostView   AbilityFormHostView
     * @param viewWidth  hostView 宽度
     * @param viewHeight hostView 高度
     */
    public static void setFocusBackground(View hostView, int viewWidth, int viewHeight) {
        if (hostView == null) {
            return;
        }
        // Nothing changes when the view is null or the bitmap cannot be made, so the previous
        // background stays in place.
        Bitmap bitmap = createFocusBackgroundBitmap(hostView.getContext(), viewWidth, viewHeight);
        if (bitmap == null) {
            return;
        }
        Drawable focusDrawable = new BitmapDrawable(hostView.getResources(), bitmap);
        hostView.setBackground(focusDrawable);
    }

    /**
     * 创建获焦框背景bitmap
     * @param context context
     * @param viewWidth 创建view宽
     * @param viewHeight 创建view高
     * @return 获焦框bitmap，创建失败返回null
     */
    public static Bitmap createFocusBackgroundBitmap(Context context, int viewWidth, int viewHeight) {
        // Zero width or height gives null rather than an empty bitmap, which callers must handle.
        if (context == null || viewWidth == 0 || viewHeight == 0) {
            return null;
        }
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        float g = 4.0f;
        paint.setStrokeWidth(g);
        /* 设置模糊 */
        float h = 1.0f;
        final BlurMaskFilter blurMaskFilter = new BlurMaskFilter(h, BlurMaskFilter.Blur.SOLID);
        paint.setMaskFilter(blurMaskFilter);
        /* 设置阴影 */
        paint.setShadowLayer(1, 0, 0, Color.BLACK);
        paint.setAntiAlias(true);
        final Bitmap bitmap;
        // The bitmap factory returns an Optional; an absent result is passed on to the caller as
        // null.
        final Optional<Bitmap> res = IconBitmapUtils.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        if (!res.isPresent()) {
            return null;
        }
        bitmap = res.get();
        Canvas canvas = new Canvas(bitmap);

        int cornerPixelSize = context.getResources().getDimensionPixelSize(R.dimen.productivity_focus_view_corner);

        // 描边宽度加上一半模糊半径，作为边框内缩距离
        float lineWidth = g + h / 2;
        // Example: a stroke of 4 and a blur of 1 give lineWidth 4.5. A 200x100 view then gets a
        // rounded rect from (4.5, 4.5) to (195.5, 95.5), with a corner radius of 2.25 plus the
        // corner dimension in pixels.
        float horizontalRadio = lineWidth / 2 + cornerPixelSize;
        float verticalRadio = lineWidth / 2 + cornerPixelSize;
        float left = lineWidth;
        float top = lineWidth;
        float right = viewWidth - lineWidth;
        float bottom = viewHeight - lineWidth;
        canvas.drawRoundRect(left, top, right, bottom, horizontalRadio, verticalRadio, paint);
        return bitmap;
    }

    /**
     * 为AbilityFormHostView设置默认的子视图失焦监听
     *
     * @param hostView   需要设置监听的AbilityFormHostView
     */
    public static void setDefaultChildrenLoseFocusListenerToView(AbilityFormHostView hostView) {
        if (hostView == null) {
            return;
        }
        hostView.setAbilityFormChildrenLoseFocusListener(childView -> {
            // The previous icon is recorded before the null check, so it is set even when
            // childView is null. The focus background is applied only if requestFocus succeeds.
            ProductivityDeskFocusHelper.setPrevIcon(childView);
            if (childView != null && childView.requestFocus()) {
                ProdutivityFocusSwitchUtilities.setBgForWidgetOrIcon(childView);
            }
        });
    }

}
