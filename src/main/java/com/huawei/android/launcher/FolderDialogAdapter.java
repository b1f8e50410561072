/*
 * Binds the app list of the folder add dialog. Each row shows an icon, a title and a checkbox. The
 * caller owns mSelectedRecords, a BitSet indexed by list position, and mExistShortcutIndexs, the
 * positions counted as chosen; both are shared with FolderDialogGridView. Binding a row reads its
 * bit and adds or removes that position in mExistShortcutIndexs, so the list only matches the bits
 * for rows bound since the bit last changed. changeState flips a bit and rebinds at once, and the
 * Enter-key listener then reports the new count through ChangeTitleListener.
 */
package com.huawei.android.launcher;

import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.android.launcher.accessbilityutils.TalkBackHelper;
import com.huawei.android.launcher.dynamicicon.DynamicIconManager;
import com.huawei.android.launcher.layout.IconUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.BitSet;

public class FolderDialogAdapter extends RecyclerView.Adapter<FolderDialogAdapter.ViewHolder> {
    private BaseActivity mLauncher;
    private ArrayList<ItemInfo> mApps;
    /**
     * The bit for a position is the selection state; changeState is the only place in this adapter
     * that writes it.
     */
    private BitSet mSelectedRecords;
    private ChangeTitleListener mChangeTitleListener;
    private int mListType;
    /**
     * The size of this list is the selected count sent to changeTitle, so it must stay free of
     * duplicates.
     */
    private ArrayList<Integer> mExistShortcutIndexs;
    private boolean mIsOnlySameTypeDialog;
    private FolderInfo mFolderInfo;

    /**
     * bubble textView on key event.
     */
    private static class BubbleTextviewOnKeyEvent implements View.OnKeyListener {
        /**
         * The listener keeps its own position and holder, and a fresh one is attached on each
         * bind, so it always refers to the latest binding.
         */
        private int mPosition;
        private ViewHolder mViewHolder;
        /**
         * The adapter is held weakly; once it is collected, key events are simply ignored.
         */
        private WeakReference<FolderDialogAdapter> mFolderDialogAdapterReference;

        BubbleTextviewOnKeyEvent(int position, ViewHolder holder,
                                 WeakReference<FolderDialogAdapter> folderDialogAdapterReference) {
            mPosition = position;
            mViewHolder = holder;
            mFolderDialogAdapterReference = folderDialogAdapterReference;
        }

        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            if (event != null && mFolderDialogAdapterReference != null) {
                FolderDialogAdapter adapter = mFolderDialogAdapterReference.get();
                if (adapter == null) {
                    return false;
                }
                // Only the key-up of Enter toggles, so one press produces exactly one toggle.
                if (event.getAction() != KeyEvent.ACTION_UP) {
                    return false;
                }
                if (event.getKeyCode() != KeyEvent.KEYCODE_ENTER) {
                    return false;
                }

                // changeState rebinds first, which updates mExistShortcutIndexs, so the size read
                // next already includes this toggle. setTypeAndListener must have been called,
                // because mChangeTitleListener is used without a null check.
                adapter.changeState(mViewHolder, mPosition);
                adapter.mChangeTitleListener.changeTitle(adapter.mListType, adapter.mExistShortcutIndexs.size(),
                        adapter.mIsOnlySameTypeDialog);
            }
            // The result is false even after a toggle, so the event is not marked as consumed.
            return false;
        }
    }

    /**
     * folder dialog adapter view holder.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private BubbleTextView mTextView;

        private CheckBox mCheckBox;
        private View mConvertView;

        public ViewHolder(View view) {
            super(view);
            mConvertView = view;
        }
    }

    /**
     * The lists and the BitSet are stored by reference, so changes made here are visible to the
     * caller and to the grid view that shares them.
     */
    public FolderDialogAdapter(BaseActivity launcher, ArrayList<ItemInfo> list, BitSet bitSet,
                               ArrayList<Integer> existShortcutIndexs, FolderInfo folderInfo) {
        this.mLauncher = launcher;
        this.mApps = list;
        this.mSelectedRecords = bitSet;
        this.mExistShortcutIndexs = existShortcutIndexs;
        this.mFolderInfo = folderInfo;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int iconSize = Settings.getIconTitleSize(true);
        View view = mLauncher.getLayoutInflater().inflate(R.layout.folderadded_application, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.mTextView = viewHolder.mConvertView.findViewById(R.id.folderaddedapp);

        viewHolder.mCheckBox = viewHolder.mConvertView.findViewById(R.id.folder_add_app_checkbox);
        if (viewHolder.mCheckBox != null) {
            // A text size of zero keeps any checkbox label from showing; the title appears in the
            // BubbleTextView instead.
            viewHolder.mCheckBox.setTextSize(0);
        }
        int iconHeight = mLauncher.getDeviceProfile().getDeviceResource().getFolderAddItemHeight();
        // taller items when app names take two lines in launcher type 5
        if (IconUtil.isAppNameTwoLine(mLauncher) && Settings.getLauncherType() == 5) {
            // Example: with iconSize 40 and a dimension of 100 px, the height is 40 + 100 * 1.2 =
            // 160, which replaces the device profile value.
            int heightSize = (int) mLauncher.getResources().getDimensionPixelSize(R.dimen.folderadd_item_height);
            heightSize = (int) (iconSize + heightSize * 1.2f);
            iconHeight = heightSize;
        }
        // This is a minimum height, so longer content can still make the row taller.
        viewHolder.mTextView.setMinimumHeight(iconHeight);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        int iconSize = Settings.getIconTitleSize(true);
        // Out-of-range positions leave the holder unchanged.
        if (position < 0 || position >= mApps.size()) {
            return;
        }
        ItemInfo info = mApps.get(position);
        // Only ShortcutInfo rows get an icon, text and checkbox state, but every row still gets
        // unifyTextViewProp.
        if (info instanceof ShortcutInfo) {
            setViewHolderAttrs(position, (ShortcutInfo) info, viewHolder, iconSize);
        }
        IconUtil.unifyTextViewProp(viewHolder.mTextView, 3);
    }

    private void setViewHolderAttrs(int position, ShortcutInfo appinfo, ViewHolder viewHolder, int iconSize) {
        Bitmap icon = null;
        // Dynamic icons are fetched from IconCache by intent and user; all other items use the
        // bitmap they already hold.
        if (DynamicIconManager.isDynamicIcon(appinfo)) {
            icon = IconCache.getInstace().getIcon(appinfo.getIntent(), appinfo.getUser());
        } else {
            icon = appinfo.mIcon;
        }
        if (mSelectedRecords.get(position)) {
            // The contains check keeps a rebind from adding the same position twice.
            if (!mExistShortcutIndexs.contains(position)) {
                mExistShortcutIndexs.add(position);
            }
            // A selected item that matches isCouldFolderUninstalledInfo is still counted but shows
            // an unchecked box.
            if (!FolderAdd.isCouldFolderUninstalledInfo(appinfo, mFolderInfo)) {
                viewHolder.mCheckBox.setChecked(true);
                viewHolder.mTextView.setHasDrawSelectedLabel(true);
            } else {
                viewHolder.mCheckBox.setChecked(false);
                viewHolder.mTextView.setHasDrawSelectedLabel(true);
            }

        } else {
            // The position is looked up and removed by index, because passing an int to remove on
            // a list of Integer would remove by index, not by value.
            if (!FolderAdd.isCouldFolderUninstalledInfo(appinfo, mFolderInfo) && mExistShortcutIndexs.contains(position)) {
                mExistShortcutIndexs.remove(mExistShortcutIndexs.indexOf(position));
            }
            viewHolder.mCheckBox.setChecked(false);
            viewHolder.mTextView.setHasDrawSelectedLabel(true);
        }
        // The spoken checkbox state follows whatever checked state was just set above.
        boolean isChecked = viewHolder.mCheckBox.isChecked();
        TalkBackHelper.announceCheckBoxStatus(viewHolder.mConvertView, isChecked, true, appinfo.getTitle());
        viewHolder.mConvertView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
        // FolderDialogGridView reads this Integer tag to map a touch point to a list position.
        viewHolder.mConvertView.setTag(position);
        FastBitmapDrawable iconCache = Utilities.createIconDrawable(icon);
        if (appinfo.isDisabled()) {
            iconCache.setState(FastBitmapDrawable.State.DISABLED);
        }
        viewHolder.mTextView.setIsInDialog(true);
        viewHolder.mTextView.setIcon(iconCache);
        viewHolder.mTextView.setNeedScaleAnim(false);
        viewHolder.mTextView.setTag(appinfo);
        viewHolder.mTextView.setText(appinfo.getTitle());
        viewHolder.mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, iconSize);
        viewHolder.mTextView.setFocusable(true);
        // A new listener is created on each bind, so it carries the current position and holder.
        viewHolder.mTextView.setOnKeyListener(new BubbleTextviewOnKeyEvent(position, viewHolder,
                new WeakReference<>(this)));
    }

    @Override
    public int getItemCount() {
        return mApps.size();
    }

    /**
     * Toggles the selection at the given position and rebinds the holder.
     */
    public void changeState(ViewHolder holder, int position) {
        // The holder is rebound directly instead of notifying the RecyclerView, so the checkbox
        // and mExistShortcutIndexs change immediately. For example, a clear bit at 3 becomes set,
        // and rebinding adds 3 to mExistShortcutIndexs.
        mSelectedRecords.set(position, !mSelectedRecords.get(position));
        onBindViewHolder(holder, position);
    }

    /**
     * These values are what the Enter-key listener passes to changeTitle, so this must be called
     * before key input.
     */
    public void setTypeAndListener(int listType, ChangeTitleListener listener, boolean isOnlySameTypeDialog) {
        this.mListType = listType;
        this.mChangeTitleListener = listener;
        this.mIsOnlySameTypeDialog = isOnlySameTypeDialog;
    }
}
