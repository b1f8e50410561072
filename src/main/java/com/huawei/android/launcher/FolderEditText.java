/*
 * Serves as the folder title editor. The Back key, checked before the IME sees it, ends editing
 * through the Folder given by setFolder, which must be set before keys arrive. Left and Right are
 * stopped at the ends of the text. Lifting a finger enables the soft keyboard again. The layout
 * listener is tied to the window attachment, and all accessibility actions are stripped from the
 * node info.
 */
package com.huawei.android.launcher;

import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

/**
 * This is a custom EditText that handles special keys
 * differently in the folder title field.
 */
public class FolderEditText extends EditText {
    private Folder mFolder;
    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        public void onGlobalLayout() {
            Rect r = new Rect();
            mFolder.getWindowVisibleDisplayFrame(r);
        }
    };

    public FolderEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Returning true keeps the IME from also handling Back once editing has been dismissed.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            mFolder.dismissEditingName();
            return true;
        }
        return super.onKeyPreIme(keyCode, event);
    }

    /**
     * on touch event.
     *
     * @param ev the motion event
     * @return true if touch event is consumed by this method
     */
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            // Each finger lift allows the keyboard to appear again on focus.
            setShowSoftInputOnFocus(true);
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The listener is added on attach and removed on detach, so the tree observer does not
        // keep it after the view leaves the window.
        getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalLayoutListener);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Editable text = getText();
        int len = text != null ? text.length() : 0;
        // At the edges the arrow key is consumed, so focus does not leave the field. Example: with
        // text "abc" and the cursor at 3, Right returns true.
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && getSelectionEnd() == 0) {
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && getSelectionStart() == len) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        if (info == null) {
            return;
        }
        List<AccessibilityNodeInfo.AccessibilityAction> list = info.getActionList();
        // Actions are removed from a copy, because removeAction changes the list returned by
        // getActionList during the loop. Afterwards the node has no actions at all.
        List<AccessibilityNodeInfo.AccessibilityAction> actions = new ArrayList<>(list.size());
        actions.addAll(list);
        for (AccessibilityNodeInfo.AccessibilityAction action : actions) {
            info.removeAction(action);
        }
    }

    /**
     * Must be called before key input, since onKeyPreIme uses mFolder without a null check.
     */
    public void setFolder(Folder folder) {
        mFolder = folder;
    }
}
