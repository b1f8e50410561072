package com.huawei.android.launcher.simpleui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.R;

/**
 * A cell of the simple mode home: a big icon over a coloured tile with the item's title, a remove
 * mark (R.id.remove_info) shown in edit mode, and the unread count in the corner. The tag is the item.
 */
public class SimpleBubbleView extends FrameLayout {
    private final Paint mBadgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private TextView mTitle;

    private View mRemoveInfo;

    private boolean mIsRemovable;

    private int mUnreadNum;

    public SimpleBubbleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTitle = findViewById(R.id.simple_bubble_title);
        mRemoveInfo = findViewById(R.id.remove_info);
    }

    /**
     * The "add" cell (item type 3): its background and icon are the drawables that the item names.
     */
    public void applyAddIconFromBubbleView(SimpleApplicationInfo info) {
        apply(info, info.iconPackage, getDrawableByName(info.iconResource), false);
    }

    /**
     * A preset app: the cell's customised background, else the one the item names; its own icon.
     */
    public void applyPresetAppFromBubbleView(SimpleApplicationInfo info) {
        String background = CustSimpleUIManager.getInstance(getContext()).getFixedBackground(info, info.iconPackage);
        Drawable icon = getDrawableByName(info.iconResource);
        apply(info, background, icon != null ? icon : getAppIcon(info), !info.isFixedPosition);
    }

    /**
     * An app the user added: the cell's customised background and the app's icon.
     */
    public void applyOtherAppFromBubbleView(SimpleApplicationInfo info) {
        String background = CustSimpleUIManager.getInstance(getContext()).getFixedBackground(info, getDefaultBackground(info));
        apply(info, background, getAppIcon(info), !info.isFixedPosition);
    }

    /**
     * A shortcut (a contact, for example) with the icon stored in its row.
     */
    public void applyContactShortcutBubbleView(SimpleItemInfo info) {
        Drawable icon = info.mIcon == null ? null : new BitmapDrawable(getResources(), info.mIcon);
        String background = CustSimpleUIManager.getInstance(getContext()).getFixedBackground(info, getDefaultBackground(info));
        apply(info, background, icon, !info.isFixedPosition);
    }

    private void apply(SimpleItemInfo info, String background, Drawable icon, boolean isRemovable) {
        setTag(info);
        mIsRemovable = isRemovable;
        mUnreadNum = info.getUnReadNum();
        Drawable bg = getDrawableByName(background);
        if (bg != null) {
            setBackground(bg);
        }
        if (mTitle != null) {
            mTitle.setText(info.title);
            if (icon != null) {
                int size = getResources().getDimensionPixelSize(R.dimen.simple_bubble_icon_size);
                icon.setBounds(0, 0, size, size);
            }
            mTitle.setCompoundDrawables(null, icon, null, null);
        }
        setContentDescription(info.title);
        if (mRemoveInfo != null) {
            // the remove mark names its tile; a tile without a title reads a plain "Delete"
            mRemoveInfo.setContentDescription(getResources().getString(R.string.accessibility_delete_button,
                    info.title == null ? "" : info.title).trim());
        }
    }

    private String getDefaultBackground(SimpleItemInfo info) {
        return getContext() instanceof SimpleUILauncher
                ? ((SimpleUILauncher) getContext()).getIconBgString(info.getPkgName()) : "bg_grey";
    }

    private Drawable getAppIcon(SimpleApplicationInfo info) {
        Bitmap icon = info.getIcon(LauncherApplication.getActiveInstance().getSimpleIconCache());
        return icon == null ? null : new BitmapDrawable(getResources(), icon);
    }

    private Drawable getDrawableByName(String name) {
        if (name == null) {
            return null;
        }
        int id = getResources().getIdentifier(name, "drawable", getContext().getPackageName());
        return id == 0 ? null : getContext().getDrawable(id);
    }

    public boolean isRemovable() {
        return mIsRemovable;
    }

    public void setRemoveVisibility(int visibility) {
        if (mRemoveInfo != null) {
            mRemoveInfo.setVisibility(visibility);
        }
    }

    public void setUnreadNum(int unreadNum) {
        mUnreadNum = unreadNum;
        invalidate();
    }

    /**
     * Lets go of the item and its drawables when the cell leaves the page.
     */
    public void recycleBubbleView() {
        setTag(null);
        setBackground(null);
        if (mTitle != null) {
            mTitle.setCompoundDrawables(null, null, null, null);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mUnreadNum <= 0) {
            return;
        }
        float radius = getResources().getDimension(R.dimen.simple_bubble_badge_radius);
        float cx = getWidth() - radius;
        mBadgePaint.setColor(Color.RED);
        canvas.drawCircle(cx, radius, radius, mBadgePaint);
        mBadgePaint.setColor(Color.WHITE);
        mBadgePaint.setTextSize(radius);
        mBadgePaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(mUnreadNum > 99 ? "99+" : String.valueOf(mUnreadNum), cx, radius * 4 / 3, mBadgePaint);
    }
}
