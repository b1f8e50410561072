/*
 * Text field for editing a folder's name. Back is caught before the input method sees it and ends
 * name editing. A tap lets focus show the soft keyboard. Left and right arrow keys that would move
 * the cursor past either end are consumed. setFolder must be called before Back is pressed or a
 * layout pass runs, since both use mFolder.
 */
package com.huawei.android.launcher.productive;

import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.huawei.android.launcher.utils.Logger;

/**
 * 文件夹名称编辑框
 *
 */
public class PcFolderEditText extends EditText {
    private PcFolder mFolder;

    /**
     * Added on attach and removed on detach; it reads the folder's visible window frame into a
     * local rect and keeps nothing.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            ((LinearLayout) mFolder).getWindowVisibleDisplayFrame(r);
        }
    };

    /**
     * 文件夹名称编辑框
     *
     * @param context 上下文
     * @param attrs   属性集
     */
    public PcFolderEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFolder(PcFolder folder) {
        mFolder = folder;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (event == null) {
            Logger.warn("PcFolderEditText ", "onKeyPreIme input param is null.");

            return false;
        }

        // 按返回键时取消Folder的编辑状态
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Returns true, so the key is consumed and super is not called.
            mFolder.dismissEditingName();

            return true;
        }

        return super.onKeyPreIme(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event == null) {
            Logger.warn("PcFolderEditText ", "onTouchEvent input param is null.");

            return false;
        }

        // 手指抬起时允许获得焦点后弹出软键盘
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Once set, the flag stays true for later focus changes.
            setShowSoftInputOnFocus(true);
        }

        return super.onTouchEvent(event);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalLayoutListener);

        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 光标位于首位时按左键、位于末位时按右键，直接消费该事件
        Editable editable = getText();
        // A null text counts as length 0, so Right is consumed whenever the selection start is 0.
        final int length = editable == null ? 0 : editable.length();
        if ((keyCode == KeyEvent.KEYCODE_DPAD_LEFT && getSelectionEnd() == 0)
                || (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && getSelectionStart() == length)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
