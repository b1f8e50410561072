package com.huawei.android.launcher;

import android.content.Context;
import android.widget.TextView;

import com.huawei.android.launcher.dragndrop.DragOptions;
import com.huawei.android.launcher.model.DropActionCommand;
import com.huawei.android.launcher.utils.DropActionHelper;

/**
 * The "share" target of the drag bar (the bar adds it where sharing works, not oversea): an app that its
 * menu would offer to share (DropActionHelper.isShareable) makes it active; dropped on it, the app is
 * shared as from its menu (the Share command: its file through the system's share chooser) and the drop
 * is not taken, so the icon goes back (the workspace removes the icon of a drop another target takes).
 */
public class ShareDropTarget extends ButtonDropTarget {
    public ShareDropTarget(Context context) {
        super(context);
        TextView label = new TextView(context);
        label.setText(R.string.share_target_label);
        addView(label);
    }

    @Override
    public void onDragStart(DropTarget.DragObject dragObject, DragOptions options) {
        super.onDragStart(dragObject, options);
        mIsActive = isShareable(dragObject.dragInfo);
        setVisibility(mIsActive ? VISIBLE : GONE);
    }

    @Override
    public boolean acceptDrop(DropTarget.DragObject dragObject) {
        if (mIsActive && isShareable(dragObject.dragInfo)) {
            ShortcutInfo info = (ShortcutInfo) dragObject.dragInfo;
            DropActionCommand.getDropActionCommand(info, 0).doAction(mLauncher, info);
        }
        return false;
    }

    private static boolean isShareable(Object dragInfo) {
        return dragInfo instanceof ShortcutInfo && DropActionHelper.isShareable((ShortcutInfo) dragInfo);
    }
}
