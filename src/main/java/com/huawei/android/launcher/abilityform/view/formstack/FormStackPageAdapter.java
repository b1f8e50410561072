/*
 * Backs the form stack edit page: for each ItemInfo in a shared list it inflates a swipe row and
 * shows a bitmap snapshot of the item's form in a FormStackEditItemView. Each row gets
 * tap-to-delete, swipe-to-delete and accessibility actions. Every delete path looks up the row's
 * current index with the page view's indexOfChild, reports the event, drops the row from
 * mSwipePosition and then calls removeItem. removeItem removes the info from the list, notifies
 * the edit sheet, animates the row out and closes the sheet once the list is empty. The list is
 * kept by reference, so swapData and removeItem change the caller's list too.
 */
package com.huawei.android.launcher.abilityform.view.formstack;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.abilityform.AbilityFormUtil;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityform.model.FormCombinationInfo;
import com.huawei.android.launcher.abilityform.model.IFormLayout;
import com.huawei.android.launcher.accessbilityutils.TalkBackHelper;
import com.huawei.android.launcher.layout.LayoutUtil;
import com.huawei.android.launcher.popup.PopupView;
import com.huawei.android.launcher.report.AbilityFormReporterUtil;
import com.huawei.android.launcher.report.FormStackEventReporter;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.system.RtlUtil;

import huawei.android.widget.BaseSwipeAdapter;
import huawei.android.widget.SwipeLayout;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter of the form stack edit page
 */
public class FormStackPageAdapter extends BaseSwipeAdapter {
    private static final String TAG = "FormStackPageAdapter";

    private View.OnLongClickListener mItemLongClickListener;

    private View.OnClickListener mItemClickListener;

    private Launcher mLauncher;

    /**
     * Maps each inflated swipe row to the position it was created for. Delete paths remove the
     * entry before removing the item, and the swipe-delete listener does nothing for a row that is
     * no longer here. Current indices are read from the page view instead, because rows can be
     * reordered.
     */
    protected Map<SwipeLayout, Integer> mSwipePosition = new HashMap<>(8);

    private List<ItemInfo> mItemInfos;

    private LayoutInflater mLayoutInflater;

    private FormStackEditSheet mFormStackEditSheet;

    private FormStackEditPageView mPageView;

    /**
     * Overwritten by every bound item with its bitmap size after any scaling, so it holds the size
     * of the most recently bound item.
     */
    private Point mFormSize = new Point();

    /**
     * Like mFormSize, this holds the delete width computed for the most recently bound item that
     * had a bitmap.
     */
    private int mDeleteContainerWidth;

    public FormStackPageAdapter(
            Launcher launcher,
            List<ItemInfo> itemInfos,
            FormStackEditSheet formStackEditSheet,
            FormStackEditPageView pageView) {
        mLauncher = launcher;
        mItemInfos = itemInfos;
        mFormStackEditSheet = formStackEditSheet;
        // The edit sheet serves as both the click and the long-click listener for rows and form
        // items, so it must implement both interfaces.
        mItemClickListener = formStackEditSheet;
        mItemLongClickListener = formStackEditSheet;
        mPageView = pageView;
        mLayoutInflater = launcher.getLayoutInflater();
    }

    /**
     * All binding happens here rather than in fillValues. The swipe layout is set up before the
     * form view is added, and the row root is hidden from accessibility so focus goes to the form
     * item and the delete icon.
     */
    @Override
    public View generateView(int position, ViewGroup parent) {
        View convertView = mLayoutInflater.inflate(R.layout.form_stack_edit_swipe_item, parent, false);
        convertView.setOnClickListener(mItemClickListener);
        convertView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        RelativeLayout formContainer = convertView.findViewById(R.id.form_stack_edit_form_container);
        SwipeLayout swipeLayout = convertView.findViewById(R.id.swipe_layout);
        View deleteContainer = convertView.findViewById(R.id.swipe_delete_container);
        View deleteImageView = convertView.findViewById(R.id.img_delete);
        View swipeSurfaceView = convertView.findViewById(R.id.swipe_surface_view);
        setUpSwipeLayout(position, swipeLayout, deleteContainer, deleteImageView);
        bindItemView(formContainer, position, deleteContainer, swipeSurfaceView);
        return convertView;
    }

    @Override
    public void fillValues(int position, View convertView) {
        // nothing to fill here, items are bound in generateView
    }

    @Override
    public int getCount() {
        return mItemInfos.size();
    }

    @Override
    public Object getItem(int position) {
        Logger.err(TAG, "getItem(), position:" + position);
        // Out-of-range positions yield null instead of throwing.
        if (position >= 0 && position < mItemInfos.size()) {
            return mItemInfos.get(position);
        }
        return null;
    }

    /**
     * Ids follow position, so an item's id changes after swapData moves it.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Every row uses the same swipe layout id, because all rows inflate the same layout.
     */
    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe_layout;
    }

    /**
     * swap data in adapter
     * @param from The from pos
     * @param to The to pos
     */
    public void swapData(int from, int to) {
        final int size = mItemInfos.size();
        // Invalid indices are logged and ignored. Only the data is swapped; the caller must
        // reorder the row views.
        if (from < 0 || from >= size || to < 0 || to >= size) {
            Logger.warn(TAG, "swapData invalid from:" + from + " to:" + to);
            return;
        }
        Collections.swap(mItemInfos, from, to);
    }

    /**
     * remove one item from adapter list
     * @param pos index of the item to remove
     * @param itemView the view of the item
     * @param shouldBind passed on to the edit sheet's onDelete
     * @param isFromSwipeDeleteLayout whether this item is from swipe delete layout
     */
    public void removeItem(int pos, View itemView, boolean shouldBind, boolean isFromSwipeDeleteLayout) {
        if (pos < 0 || pos >= mItemInfos.size()) {
            return;
        }
        // The info is removed from the list before the sheet and page are told, so both already
        // see the shorter list.
        ItemInfo info = mItemInfos.remove(pos);
        mFormStackEditSheet.onDelete(info, shouldBind);
        mPageView.deleteItemWithAnimation(itemView, isFromSwipeDeleteLayout);
        // Deleting the last item closes the whole edit sheet.
        if (mItemInfos.size() <= 0) {
            mFormStackEditSheet.closeEditSheet(false, -1);
        }
    }

    /**
     * is swipe layout at pos open state
     * @param pos index of the swipe layout
     * @return true if the swipe layout is open
     */
    public boolean isOpenedSwipeLayout(int pos) {
        // Delegates to the open-state tracking inherited from BaseSwipeAdapter.
        return isOpen(pos);
    }

    public int getDeleteContainerWidth() {
        return mDeleteContainerWidth;
    }

    public Point getFormSize() {
        return mFormSize;
    }

    public FormStackEditSheet getFormStackEditSheet() {
        return mFormStackEditSheet;
    }

    private void setUpSwipeLayout(int position,
                                  SwipeLayout swipeLayout,
                                  View deleteContainer,
                                  View deleteImageView) {
        swipeLayout.setSwipeMode(SwipeLayout.SwipeMode.ACTION);
        SwipeViewAnimationHelper swipeViewAnimHelper =
                new SwipeViewAnimationHelper(swipeLayout.getContext(), swipeLayout);
        setItemDeleteListener(deleteImageView, swipeLayout, swipeViewAnimHelper);
        setDeleteButtonContentDescription(deleteImageView);

        // In right-to-left layouts the delete container is revealed from the left edge by a
        // rightward swipe; otherwise it is revealed from the right edge by a leftward swipe.
        if (RtlUtil.isRtl(mLauncher.getResources())) {
            swipeLayout.addDrag(SwipeLayout.DragEdge.Left, deleteContainer);
            swipeViewAnimHelper.setDragEdge(SwipeLayout.DragEdge.Left);
            swipeLayout.setRightSwipeEnabled(true);
        } else {
            swipeLayout.addDrag(SwipeLayout.DragEdge.Right, deleteContainer);
            swipeViewAnimHelper.setDragEdge(SwipeLayout.DragEdge.Right);
            swipeLayout.setLeftSwipeEnabled(true);
        }
        mSwipePosition.put(swipeLayout, position);
        // Each row gets a new helper, so its delete flag and swipe state are reset before first
        // use.
        swipeViewAnimHelper.resetDeleteFlag();
        swipeViewAnimHelper.resetSwipeLayoutStatus();
    }

    private void setDeleteButtonContentDescription(View deleteImageView) {
        // Reports the delete icon to accessibility services as a Button so it is announced as
        // something that can be pressed.
        deleteImageView.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                if (info != null) {
                    info.setClassName(Button.class.getName());
                }
            }
        });
    }

    /**
     * Bind data to item original form
     * @param formContainer The container of item
     * @param pos The index of draw item
     * @param deleteContainer deleteContainer
     * @param swipeSurfaceView swipeSurfaceView
     */
    private void bindItemView(ViewGroup formContainer, int pos, View deleteContainer, View swipeSurfaceView) {
        // Out-of-range positions leave the container empty.
        if (pos < 0 || pos >= mItemInfos.size()) {
            return;
        }
        ItemInfo itemInfo = mItemInfos.get(pos);
        View formView = null;
        int type = itemInfo.getItemType();
        // Each supported type must also be the matching info class, or formView stays null.
        // Unsupported types are logged and leave the container empty.
        switch (type) {
            case 9:
                if (itemInfo instanceof LauncherAbilityFormInfo) {
                    formView = ((LauncherAbilityFormInfo) itemInfo).getAbilityFormHostView();
                }
                break;
            case 12:
                if (itemInfo instanceof FormCombinationInfo) {
                    formView = ((FormCombinationInfo) itemInfo).getGroupView();
                }
                break;
            default:
                Logger.info(TAG, "this type is not support in form stack, info:" + itemInfo);
                return;
        }

        // Only PopupView hosts can provide a snapshot; any other view leaves the row without a
        // form item.
        if (!(formView instanceof PopupView)) {
            return;
        }
        // The snapshot may be absent. The item view is then built with a null bitmap, and
        // setEditFormSize changes no sizes.
        Bitmap formBitmap = ((PopupView) formView).getViewBitmap().orElse(null);
        float radius = AbilityFormUtil.getFaRadius(mLauncher);
        // A radius of exactly zero falls back to 16 dp; at density 3.0 that is 48 px.
        if (Float.compare(radius, 0f) == 0) {
            radius = mLauncher.getResources().getDisplayMetrics().density * 16.0F;
        }
        // Items with form layout 4 are shown at 70 percent size. For example, a 500x300 bitmap
        // becomes 350x210 and a 48 px radius becomes 33.6 px.
        boolean isScaleEditForm = formBitmap != null
                && (itemInfo instanceof IFormLayout)
                && ((IFormLayout) itemInfo).getFormLayout() == 4;
        if (isScaleEditForm) {
            int width = (int) (formBitmap.getWidth() * 0.7F);
            int height = (int) (formBitmap.getHeight() * 0.7F);
            formBitmap = Bitmap.createScaledBitmap(formBitmap, width, height, false);
            radius = radius * 0.7F;
        }
        FormStackEditItemView freedomFormEditItemView = new FormStackEditItemView(mLauncher, formBitmap);
        freedomFormEditItemView.setOutlineRadius(radius);
        formContainer.addView(freedomFormEditItemView);
        // Runs after scaling, so the stored form size, delete width and surface height all use the
        // scaled bitmap.
        setEditFormSize(formBitmap, deleteContainer, swipeSurfaceView);
        // set item with info
        freedomFormEditItemView.setTag(itemInfo);
        freedomFormEditItemView.setOnLongClickListener(mItemLongClickListener);
        freedomFormEditItemView.setOnClickListener(mItemClickListener);
        freedomFormEditItemView.setHapticFeedbackEnabled(false);
        // Set talkBack info
        TalkBackHelper.setFormStackEditItemContentDescription(pos, getCount(), itemInfo, freedomFormEditItemView);

        // The extra accessibility actions are added only when the static Launcher instance exists.
        Launcher launcher = Launcher.getLauncher();
        if (launcher != null) {
            setFormStackEditItemAccessibility(freedomFormEditItemView, launcher);
        }
    }

    private void setEditFormSize(Bitmap bitmap, View deleteContainer, View swipeSurfaceView) {
        if (bitmap == null) {
            return;
        }
        mFormSize.set(bitmap.getWidth(), bitmap.getHeight());
        // The width of the delete button
        if (deleteContainer != null && deleteContainer.getLayoutParams() != null) {
            // The delete width is the larger of 20 percent of the bitmap width and 41 dp. For a
            // 350 px bitmap at density 3.0 this is max(70, 123), so 123 px.
            int width = (int) Math.max(bitmap.getWidth() * 0.2F,
                    LayoutUtil.dpToPx(mLauncher, 41.0F));
            deleteContainer.getLayoutParams().width = width;
            mDeleteContainerWidth = width;
        }
        // Gives the surface view the form height it needs to keep the delete image vertically
        // centered while the row rotates.
        if (swipeSurfaceView instanceof SwipeSurfaceView) {
            ((SwipeSurfaceView) swipeSurfaceView).setFormHeight(bitmap.getHeight());
        }
    }

    private void setItemDeleteListener(View deleteView, final SwipeLayout swipeLayout,
                                       SwipeViewAnimationHelper swipeViewAnimHelper) {
        if (deleteView == null || swipeLayout == null) {
            return;
        }
        // Tap on the delete icon: the index is read at click time because the row may have moved
        // since it was created. Both reporters use code 1.
        deleteView.setOnClickListener(view -> {
            int pos = mPageView.indexOfChild(swipeLayout);
            Logger.info(TAG, "click to delete " + pos);
            if (pos >= 0 && pos < mItemInfos.size()) {
                new FormStackEventReporter().reportClickToRemove(1,
                        mFormStackEditSheet.getStackInfo(), mItemInfos.get(pos));
                AbilityFormReporterUtil.reportDeleteItemFormStack(mLauncher, mFormStackEditSheet.getStackInfo(),
                        mItemInfos.get(pos), 1);
            }
            // Unlike the swipe path, this handler does not check mSwipePosition first; removeItem
            // ignores an index that is out of range.
            mSwipePosition.remove(swipeLayout);
            removeItem(pos, swipeLayout, true, true);
            TalkBackHelper.announceForDeleteFormStackEditItem();
        });

        // Swipe past the delete threshold: rows already removed from mSwipePosition are skipped.
        // Otherwise the event is reported with code 2, the helper's delete flag is reset and the
        // item is removed.
        swipeViewAnimHelper.setOnDeleteListener((swipeLay) -> {
            if (!mSwipePosition.containsKey(swipeLay)) {
                return;
            }
            int pos = mPageView.indexOfChild(swipeLay);
            Logger.info(TAG, "swipe to delete " + pos);
            if (pos >= 0 && pos < mItemInfos.size()) {
                AbilityFormReporterUtil.reportDeleteItemFormStack(mLauncher, mFormStackEditSheet.getStackInfo(),
                        mItemInfos.get(pos), 2);
            }
            mSwipePosition.remove(swipeLay);
            swipeViewAnimHelper.resetDeleteFlag();
            removeItem(pos, swipeLay, true, true);
            TalkBackHelper.announceForDeleteFormStackEditItem();
        });
        // report stat for swipe out.
        swipeViewAnimHelper.setOnSwipeListener((swipeLay, position, targetValue, isDeleteAreaOpened) -> {
            int pos = mPageView.indexOfChild(swipeLay);
            Logger.info(TAG, "swipe to open status " + pos);
            if (pos >= 0 && pos < mItemInfos.size()) {
                AbilityFormReporterUtil.reportDeleteItemFormStack(mLauncher, mFormStackEditSheet.getStackInfo(),
                        mItemInfos.get(pos), 0);
            }
        });
    }

    private void setFormStackEditItemAccessibility(FormStackEditItemView item, Context context) {
        if (context == null || item == null) {
            return;
        }
        item.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                if (info == null) {
                    return;
                }
                // Click and long click keep their standard action ids with custom labels. The five
                // actions after them use string resource ids as action ids, so accessibilityAction
                // can switch on those same ids.
                info.addAction(
                        new AccessibilityNodeInfo.AccessibilityAction(
                                AccessibilityNodeInfo.ACTION_CLICK,
                                context.getResources()
                                        .getText(R.string.accessibility_form_stack_do_click)));
                info.addAction(
                        new AccessibilityNodeInfo.AccessibilityAction(
                                AccessibilityNodeInfo.ACTION_LONG_CLICK,
                                context.getResources()
                                        .getText(R.string.accessibility_form_stack_do_long_click)));
                info.addAction(
                        new AccessibilityNodeInfo.AccessibilityAction(
                                R.string.accessibility_form_stack_do_delete,
                                context.getResources()
                                        .getText(R.string.accessibility_form_stack_do_delete)));
                info.addAction(
                        new AccessibilityNodeInfo.AccessibilityAction(
                                R.string.accessibility_form_stack_do_move_up,
                                context.getResources()
                                        .getText(R.string.accessibility_form_stack_do_move_up)));
                info.addAction(
                        new AccessibilityNodeInfo.AccessibilityAction(
                                R.string.accessibility_form_stack_do_move_down,
                                context.getResources()
                                        .getText(R.string.accessibility_form_stack_do_move_down)));
                info.addAction(
                        new AccessibilityNodeInfo.AccessibilityAction(
                                R.string.accessibility_form_stack_do_move_to_top,
                                context.getResources()
                                        .getText(R.string.accessibility_form_stack_do_move_to_top)));
                info.addAction(
                        new AccessibilityNodeInfo.AccessibilityAction(
                                R.string.accessibility_form_stack_do_move_to_bottom,
                                context.getResources()
                                        .getText(R.string.accessibility_form_stack_do_move_to_bottom)));
            }

            @Override
            public boolean performAccessibilityAction(View host, int action, Bundle args) {
                // The custom move or delete is run first, then super handles the standard click
                // and long click.
                accessibilityAction(item, action);
                return super.performAccessibilityAction(host, action, args);
            }
        });
    }

    /**
     * Each move action passes the edit sheet its own code, from 0 for move up to 3 for move to
     * bottom. Unknown actions do nothing here.
     */
    private void accessibilityAction(FormStackEditItemView item, int action) {
        switch (action) {
            case R.string.accessibility_form_stack_do_move_up:
                mFormStackEditSheet.accessibilityMoveToPosition(item, 0);
                break;
            case R.string.accessibility_form_stack_do_move_down:
                mFormStackEditSheet.accessibilityMoveToPosition(item, 1);
                break;
            case R.string.accessibility_form_stack_do_move_to_top:
                mFormStackEditSheet.accessibilityMoveToPosition(item, 2);
                break;
            case R.string.accessibility_form_stack_do_move_to_bottom:
                mFormStackEditSheet.accessibilityMoveToPosition(item, 3);
                break;
            case R.string.accessibility_form_stack_do_delete:
                // through accessibility delete
                View swipeView = mFormStackEditSheet.coverViewToSwipeLayout(item).orElse(null);
                int pos = mPageView.indexOfChild(swipeView);
                if (pos >= 0 && pos < mItemInfos.size()) {
                    AbilityFormReporterUtil.reportDeleteItemFormStack(mLauncher, mFormStackEditSheet.getStackInfo(),
                            mItemInfos.get(pos), 1);
                }

                if (!(mPageView.getChildAt(pos) instanceof SwipeLayout)) {
                    break;
                }
                SwipeLayout swipeLayout = (SwipeLayout) mPageView.getChildAt(pos);
                mSwipePosition.remove(swipeLayout);
                // if only has one item delete the edit stack.
                removeItem(pos, swipeLayout, true, true);
                TalkBackHelper.announceForDeleteFormStackEditItem();
                break;
            default:
                break;
        }
    }
}
