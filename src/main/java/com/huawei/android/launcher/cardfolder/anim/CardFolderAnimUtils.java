/*
 * Static helpers for card-folder animations. They cover the open and close timing, built from a 50
 * ms slow-corner delay plus the icon travel of FolderAnimType, and a process-wide flag telling
 * whether an open or close animation is running. They also build alpha animators, place a view
 * into a DragLayer at a given rect and render folder previews into masked bitmaps. The rest hide
 * or restore icon badges and decide when a card folder with too few items is removed.
 */
package com.huawei.android.launcher.cardfolder.anim;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.DragLayer;
import com.huawei.android.launcher.Folder;
import com.huawei.android.launcher.FolderIcon;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.animutils.Curves;
import com.huawei.android.launcher.cardfolder.CardFolder;
import com.huawei.android.launcher.cardfolder.FolderResCache;
import com.huawei.android.launcher.continuityfolder.CloudFolderUtil;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.Logger;

import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 卡片文件夹动画的帮助类
 */
public class CardFolderAnimUtils {
    /**
     * AtomicBoolean so the flag can be set and read from any thread without locking; only
     * setIsOpenCloseAnimDoing writes it.
     */
    private static AtomicBoolean sIsOpenCloseAnimDoing = new AtomicBoolean(false);

    /**
     * Delay in milliseconds of the slower, second corner of the folder background.
     */
    private static final long FOLDER_SLOW_DELAY = 50L;

    /**
     * The timing of the folder's open or close animation.
     */
    public static FolderAnimType getFolderAnimType(FolderIcon folderIcon, boolean isOpen) {
        return isOpen ? FolderAnimType.OPEN : FolderAnimType.CLOSE;
    }

    /**
     * The whole open (or close) animation: the slow corner's delay plus the icons' travel.
     */
    public static long getOpenFolderAnimTime(FolderIcon folderIcon, boolean isOpen) {
        // Uses the slow-corner delay, so opening takes 50 ms plus the icon translation time of
        // FolderAnimType.OPEN.
        return getFolderDelay(folderIcon, false, isOpen) + getFolderAnimType(folderIcon, isOpen).getIconTranslation();
    }

    /**
     * The delay of the fast (first) or slow (second) corner of the folder background.
     */
    public static long getFolderDelay(FolderIcon folderIcon, boolean isFast, boolean isOpen) {
        // The fast corner starts at once and the slow one 50 ms later, the same for opening and
        // closing.
        return isFast ? 0L : FOLDER_SLOW_DELAY;
    }

    public static TimeInterpolator getFolderIconInterpolator() {
        return Curves.CARD_BACKGROUND_RESIZE_INTERPOLATOR;
    }

    /**
     * set open close anim doing
     *
     * @param doing doing
     */
    public static void setIsOpenCloseAnimDoing(boolean doing) {
        sIsOpenCloseAnimDoing.set(doing);
    }

    public static boolean isOpenCloseAnimDoing() {
        return sIsOpenCloseAnimDoing.get();
    }


    /**
     * 获取 alpha 属性的动画对象
     *
     * @param view        需要进行动画视图
     * @param startDelay  延时开始时间
     * @param duration    动画时长
     * @param interpolator 动画插值器
     * @param values      alpha始终值
     * @return Animator 动画对象
     */
    public static Animator getAlphaAnimation(View view, long startDelay, long duration, TimeInterpolator interpolator,
        float... values) {
        // A null view yields an empty AnimatorSet, so callers can add the result to a set without
        // checking for null.
        if (view == null) {
            return new AnimatorSet();
        }
        // The "alpha" property is animated through View's setAlpha, running through every value
        // given.
        Animator animator = ObjectAnimator.ofFloat(view, "alpha", values);
        setAnimation(animator, startDelay, duration, interpolator);

        return animator;
    }

    /**
     * 设置动画的延时，时长和插值器
     *
     * @param animator 动画
     * @param startDelay 延时
     * @param duration 时长
     * @param interpolator 插值器
     */
    public static void setAnimation(Animator animator, long startDelay, long duration, TimeInterpolator interpolator) {
        if (animator == null) {
            return;
        }

        animator.setDuration(duration);
        // A zero or negative delay leaves the animator's current start delay as it is.
        if (startDelay > 0) {
            animator.setStartDelay(startDelay);
        }

        // A null interpolator keeps the animator's default interpolation.
        if (interpolator != null) {
            animator.setInterpolator(interpolator);
        }

    }

    /**
     * 设置view的大小和坐标位置
     *
     * @param desRect solid底图区域
     * @param view view
     * @param parent 父容器
     */
    public static void addItemViewToGroup(RectF desRect, View view, ViewGroup parent) {
        if (desRect == null || view == null || parent == null) {
            return;
        }

        // Width, height and position come from the rect truncated to ints, with the view marked as
        // custom-positioned at the rect's top-left corner.
        DragLayer.LayoutParams layoutParams =
                new DragLayer.LayoutParams(0, 0);
        layoutParams.width = (int) desRect.width();
        layoutParams.height = (int) desRect.height();

        layoutParams.setX((int) desRect.left);
        layoutParams.setY((int) desRect.top);
        layoutParams.setIsCustomPosition(true);
        // Removing first lets a view that is already in this parent be added again with the new
        // layout params.
        parent.removeView(view);
        parent.addView(view, layoutParams);
    }

    /**
     * maskDrawableForPreView
     *
     * @param cardFolder cardFolder
     * @param drawable drawable
     * @param color color
     * @param size size
     * @param launcher launcher
     * @return Drawable
     */
    public static Drawable maskDrawableForPreView(CardFolder cardFolder, Drawable drawable, int color, int size,
            Launcher launcher) {
        // Draws at full alpha 255 and returns null when no bitmap could be made; the launcher is
        // only used for its resources.
        return maskBitmapForPreView(cardFolder, drawable, color, size, 255)
                .map(bitmap -> new BitmapDrawable(launcher.getResources(), bitmap))
                .orElse(null);
    }

    /**
     * maskBitmapForPreView
     *
     * @param cardFolder cardFolder
     * @param drawable drawable
     * @param color color
     * @param size size
     * @param alpha alpha
     * @return Optional
     */
    public static Optional<Bitmap> maskBitmapForPreView(CardFolder cardFolder, Drawable drawable,
            int color, int size, int alpha) {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null || cardFolder == null) {
            return Optional.empty();
        }

        // A size of zero or less falls back to the icon size from CellNumCalculator; if that is
        // also not positive, no bitmap is made.
        if (size <= 0) {
            size = (int) CellNumCalculator.getInstance(launcher).getIconSize(true);
        }
        if (size <= 0) {
            return Optional.empty(); // Prevent createBitmap exception
        }

        // The preview is always square, size by size.
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        int border = 2;
        Drawable folderEmptyDrawable = FolderResCache.getEmptyPreviewDrawable();
        // The empty-folder preview is drawn only when no drawable is given and alpha is positive,
        // inset by 2 px on each side: size 100 draws from 2 to 98.
        if (drawable == null && folderEmptyDrawable != null && alpha > 0) {
            folderEmptyDrawable.setAlpha(alpha);
            folderEmptyDrawable.setBounds(border, border, size - border, size - border);
            folderEmptyDrawable.draw(canvas);
        }
        if (drawable != null) {
            // The drawable is stretched to the bitmap and then given back its old bounds, so the
            // caller's drawable keeps its layout.
            Rect oldBounds = drawable.copyBounds();
            drawable.setBounds(0, 0, size, size);
            drawable.draw(canvas);
            drawable.setBounds(oldBounds);
        }
        // color is the alpha of a black overlay, not a color: 64 darkens with black at 64/255.
        // SRC_ATOP tints only pixels already drawn, and a negative value skips the overlay.
        if (color >= 0) {
            Paint paint = new Paint();
            paint.setFilterBitmap(false);
            PorterDuff.Mode mode = PorterDuff.Mode.SRC_ATOP;
            paint.setXfermode(new PorterDuffXfermode(mode));
            paint.setColor(Color.argb(color, 0, 0, 0));
            canvas.drawRect(0, 0, size, size, paint);
        }
        // Detaches the bitmap from the canvas before returning it.
        canvas.setBitmap(null);

        return Optional.of(bitmap);
    }

    /**
     * hide icon
     *
     * @param launcher launcher
     * @param view view
     */
    public static void hideIcon(Launcher launcher, View view) {
        final String tag = "CardFolderAnimUtils";
        // Only the launcher is checked; views that are not BubbleTextView are ignored.
        if (launcher == null) {
            Logger.info(tag, "params is empty");
            return;
        }
        if (view instanceof BubbleTextView) {
            BubbleTextView cardFolderIcon = (BubbleTextView) view;
            cardFolderIcon.setNeedHideBadge(true);
            cardFolderIcon.setNeedHideSelectedLabel(true);
            cardFolderIcon.invalidate();
        }
    }

    /**
     *  show icon
     *
     * @param view view
     * @param drawable drawable
     */
    public static void showIcon(View view, Drawable drawable) {
        if (view instanceof BubbleTextView) {
            BubbleTextView cardFolderIcon = (BubbleTextView) view;
            // 强制画Mask为0
            cardFolderIcon.setNeedHideBadge(true);
            // The drawable becomes the top compound drawable, swapped while the badge is still
            // hidden.
            cardFolderIcon.setCompoundDrawables(null, drawable, null, null);
            cardFolderIcon.setNeedHideBadge(false);
            cardFolderIcon.setNeedHideSelectedLabel(false);
            cardFolderIcon.showBubbleTextAllMark();
        }
    }

    /**
     * 是否进行卡片夹的移除
     *
     * @param launcher Launcher
     * @param folder Folder
     * @return boolean true-移除卡片夹,false-不移除卡片夹
     */
    public static boolean isCardFolderRemove(Launcher launcher, Folder folder) {
        // Live folders are never removed. Otherwise removal needs at most one item, plus either
        // more than one multi-selected icon or no drag in progress. Examples: 1 item with no drag
        // gives true; 1 item dragged with one selected icon gives false; 0 items dragged with 3
        // selected gives true.
        boolean isRemoveCardFolder = false;
        if (launcher == null || folder == null) {
            Logger.warn("CardFolderAnimUtils", "isCardFolderRemove, launcher or folder is null");
            return isRemoveCardFolder;
        }

        if (CloudFolderUtil.isLiveFolder(folder.getInfo())) {
            Logger.info("CardFolderAnimUtils", "isCardFolderRemove, isLiveFolder");
            return isRemoveCardFolder;
        }

        int folderSize = folder.getItemCount();
        // The count is 0 when there is no multi-selection holder or its list is empty.
        int multiSize = (launcher.getMutilSelectedIcons() == null || CollectionUtil.isListEmpty(
            launcher.getMutilSelectedIcons().getSelectedObjects()))
            ? 0 : launcher.getMutilSelectedIcons().getSelectedObjects().size();

        isRemoveCardFolder = (folderSize <= 1
            && (multiSize > 1 || !folder.isDragInProgress()));

        return isRemoveCardFolder;
    }
}
