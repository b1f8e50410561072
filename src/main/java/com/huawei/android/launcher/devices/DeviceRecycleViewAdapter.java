/*
 * Shows the local and remote devices as a row of items and keeps one of them selected.
 * setDevicesAndNotify, addDevice and removeDevice change the ordered list, refresh the
 * RecyclerView and publish a DeviceCountMsg. Holders currently attached to the window are tracked,
 * so selection and enabled state can be pushed straight to visible items without a rebind. A click
 * on an item's background view, or the removal of the selected device, goes through
 * setSelectedDevice. That method animates the old and new items, stores the new selection and
 * tells the DeviceSelectedListener. Selection checks compare by instance (==), while duplicate and
 * position lookups use equals.
 */
package com.huawei.android.launcher.devices;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.android.launcher.R;
import com.huawei.android.launcher.common.manager.distribute.dm.EnhancedDeviceBasicInfo;
import com.huawei.android.launcher.common.message.MessageManager;
import com.huawei.android.launcher.devices.message.DeviceCountMsg;
import com.huawei.android.launcher.devices.message.DeviceOnlineMsg;
import com.huawei.android.launcher.quickstep.RecentsModel;
import com.huawei.android.launcher.superrecents.move.MoveWindowSession;
import com.huawei.android.launcher.superrecents.move.MoveWindowSessionQueue;
import com.huawei.android.launcher.utils.AnonymizeUtils;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Device recycleView adapter
 *
 */
public class DeviceRecycleViewAdapter extends RecyclerView.Adapter<DeviceViewHolder> {
    /**
     * Log tag, taken from the simple class name.
     */
    private static final String TAG = DeviceRecycleViewAdapter.class.getSimpleName();

    /**
     * Receives selection callbacks. It may be null until setListener is called, and every call
     * site checks for that.
     */
    private DeviceSelectedListener mDeviceSelectedListener;

    /**
     * Separate instances for select and unselect, so the two animations started by one
     * setSelectedDevice call each run on their own animator.
     */
    private DeviceAnimator mSelectedAnim;

    private DeviceAnimator mUnselectedAnim;

    /**
     * The selected entry. It is compared by reference against list entries, so it must be the same
     * instance held in mDeviceInfoList for an item to show as selected.
     */
    private EnhancedDeviceBasicInfo mSelectDeviceInfo;

    // 所有设备，包括本端和对端
    private final List<EnhancedDeviceBasicInfo> mDeviceInfoList = new ArrayList<>(8);

    // 当前显示在界面上的ItemView的ViewHolder
    private final List<DeviceViewHolder> mViewHolderLists = new ArrayList<>(8);

    // 本端设备是否可用，默认是可用的。
    private final AtomicBoolean mIsLocalDeviceEnabled = new AtomicBoolean(true);

    /**
     * Only 270 is treated specially: it reverses the list in setDevicesAndNotify and mirrors
     * positions in getRotationPosition. The value is also applied as the item view rotation in
     * degrees.
     */
    private int mRotation;

    /**
     * Both animators are built from the given context; list and selection start empty.
     */
    public DeviceRecycleViewAdapter(Context context) {
        mSelectedAnim = new DeviceAnimator(context);
        mUnselectedAnim = new DeviceAnimator(context);
    }

    /**
     * 当Item添加到Window中时调用
     *
     * @param holder ViewHolder
     */
    @Override
    public void onViewAttachedToWindow(@NonNull DeviceViewHolder holder) {
        // The status is reset to -1 on both attach and detach, so a recycled holder never carries
        // over the status value 2 that changes click handling.
        super.onViewAttachedToWindow(holder);
        holder.setStatus(-1);
        // Registering here is what makes findDeviceViewHolder, setImageBackground and
        // setLocalDeviceEnable see this item; it is removed again on detach.
        mViewHolderLists.add(holder);
        setDeviceSelectedIfNeed(holder);
    }

    // 当BackgroundView处于selected状态时，按当前选中的设备刷新一下selected状态
    private void setDeviceSelectedIfNeed(@NonNull DeviceViewHolder holder) {
        // A recycled view can still be marked selected from an earlier binding. Only in that case
        // is the state recomputed against the current selection.
        View backgroundView = holder.getBackgroundView();
        if (backgroundView == null || !backgroundView.isSelected()) {
            return;
        }
        holder.getDeviceInfo().ifPresent((info) -> {
            setDeviceItemSelected(holder, info == mSelectDeviceInfo);
        });
    }

    /**
     * 当Item从Window分离时调用
     *
     * @param holder ViewHolder
     */
    @Override
    public void onViewDetachedFromWindow(@NonNull DeviceViewHolder holder) {
        // Holders leave mViewHolderLists here, so later selection or enable changes skip them
        // until they are attached again.
        super.onViewDetachedFromWindow(holder);
        holder.setStatus(-1);
        mViewHolderLists.remove(holder);
    }

    @Override
    public int getItemCount() {
        // The count follows the list size, so an empty list shows no items.
        return mDeviceInfoList.size();
    }

    @NonNull
    @Override
    public DeviceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The item view is inflated without attaching it to the parent; RecyclerView adds it
        // itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.device_item, parent, false);
        // Rotation is set here and again on bind, so a holder created before setRotation gets the
        // new angle at its next bind.
        view.setRotation(mRotation);
        return new DeviceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DeviceViewHolder holder, int position) {
        // Guards against a stale position after the list has shrunk; the holder then keeps its
        // previous content.
        if (position >= mDeviceInfoList.size()) {
            return;
        }
        EnhancedDeviceBasicInfo info = mDeviceInfoList.get(position);
        holder.bindView(info);
        // Remote devices are always enabled. The local device follows mIsLocalDeviceEnabled, so a
        // disable set earlier survives rebinding.
        setDeviceItemEnabled(holder, !info.isLocalDevice() || mIsLocalDeviceEnabled.get());
        // Instance comparison: an equal but distinct object is not shown as selected.
        setDeviceItemSelected(holder, info == mSelectDeviceInfo);
        setDeviceItemListener(holder, info);

        View itemView = holder.itemView;
        if (itemView != null) {
            itemView.setRotation(mRotation);
        }
    }

    /**
     * 设置设备列表，并刷新列表
     *
     * @param list 设备列表
     */
    public void setDevicesAndNotify(List<EnhancedDeviceBasicInfo> list) {
        // On an empty or null list, the data and the selection are both cleared and the listener
        // is not called; the count message below then reports 0.
        if (CollectionUtil.isListEmpty(list)) {
            mDeviceInfoList.clear();
            mSelectDeviceInfo = null;
        } else {
            mDeviceInfoList.clear();
            mDeviceInfoList.addAll(list);

            // With rotation 270 the order is reversed. For example, [L, A, B] becomes [B, A, L].
            if (mRotation == 270) {
                Collections.reverse(mDeviceInfoList);
            }
            // Picks the slot holding the first entry of the supplied list. In the example above,
            // getRotationPosition(0) returns 3-1-0 = 2, which is L again.
            int setSelectedDevicePosition = getRotationPosition(0);
            if (setSelectedDevicePosition >= 0 && setSelectedDevicePosition < mDeviceInfoList.size()) {
                mSelectDeviceInfo = mDeviceInfoList.get(setSelectedDevicePosition);
            }
            // 通知监听者选中本端设备
            if (mDeviceSelectedListener != null) {
                mDeviceSelectedListener.selectLocalDevice();
            }
        }

        // A full refresh, because the whole list may have changed.
        notifyDataSetChanged();

        MessageManager.getInstance().publishMessage(new DeviceCountMsg(getItemCount()));
    }

    /**
     * 添加设备
     *
     * @param info 设备详细信息
     */
    public void addDevice(EnhancedDeviceBasicInfo info) {
        // Null and equal duplicates are ignored, so a device already shown is never added twice.
        if (info == null || mDeviceInfoList.contains(info)) {
            return;
        }
        addDeviceInternal(info);
    }

    private void addDeviceInternal(EnhancedDeviceBasicInfo info) {
        // Order matters in the empty case: the list is seeded as [local device, info] and handed
        // to setDevicesAndNotify. That call selects the local device and refreshes everything.
        Logger.info(TAG, "addDeviceInternal");
        if (mDeviceInfoList.isEmpty()) {
            List<EnhancedDeviceBasicInfo> list = new ArrayList<>(8);
            list.add(RecentsModel.getLocalDeviceInfo());
            list.add(info);
            // 设置列表并刷新
            setDevicesAndNotify(list);
        } else {
            // Re-checked here because this method does its own guard independent of addDevice.
            if (mDeviceInfoList.contains(info)) {
                Logger.info(TAG, "addDeviceInternal: device " + AnonymizeUtils.anonymize(info.getDeviceId())
                        + " already exist.");
                return;
            }
            // 添加在本端设备之后
            mDeviceInfoList.add(1, info);
            // 局部刷新
            notifyItemInserted(1);
            // Insertion at 1 shifts later items, so they are rebound too. For example, after
            // inserting into [L, X] the list is [L, info, X], and items 1 to 2 (count 3-1 = 2) are
            // refreshed.
            notifyItemRangeChanged(1, mDeviceInfoList.size() - 1);
        }
        // 更新设备总数
        MessageManager.getInstance().publishMessage(new DeviceCountMsg(getItemCount()));
        // Published on both branches, after the list already holds the new device.
        MessageManager.getInstance().publishMessage(new DeviceOnlineMsg(info));
    }

    /**
     * 移除设备
     *
     * @param info 设备详细信息
     */
    public void removeDevice(EnhancedDeviceBasicInfo info) {
        // A null device is ignored. Removing a device that is not in the list is ignored further
        // down.
        if (info == null) {
            return;
        }
        removeDeviceInternal(info);
    }

    private void removeDeviceInternal(EnhancedDeviceBasicInfo info) {
        Logger.info(TAG, "remove Device Internal");

        // 查找设备位置
        int position = mDeviceInfoList.indexOf(info);
        // indexOf uses equals; -1 means the device is not shown, so nothing is refreshed or
        // published.
        if (position == -1) {
            return;
        }
        // If the removed device is selected, the selection moves to the first slot (mirrored for
        // rotation 270) before the entry is removed. The size check still sees the old list.
        if (info.equals(mSelectDeviceInfo) && !mDeviceInfoList.isEmpty()) {
            int setSelectedDevicePosition = getRotationPosition(0);
            if (setSelectedDevicePosition >= 0 && setSelectedDevicePosition < mDeviceInfoList.size()) {
                setSelectedDevice(mDeviceInfoList.get(setSelectedDevicePosition));
            }
        }
        // 移除数据
        mDeviceInfoList.remove(position);
        // 局部更新
        notifyItemRemoved(position);
        // Rebinds the items that moved down. For example, removing position 1 from four items
        // leaves three, and positions 1 to 2 (count 3-1 = 2) are refreshed.
        notifyItemRangeChanged(position, mDeviceInfoList.size() - position);

        // 通知业务冲突管理设备已移除
        P2pBusinessConflict.getInstance().onDeviceRemoved(info.getDeviceId());
        // 更新设备数量
        MessageManager.getInstance().publishMessage(new DeviceCountMsg(getItemCount()));
    }

    /**
     * 选中本端设备
     *
     */
    public void selectLocalDevice() {
        // The listener is told first, even when the list is empty and no item can be selected.
        if (mDeviceSelectedListener != null) {
            mDeviceSelectedListener.selectLocalDevice();
        }

        if (CollectionUtil.isListEmpty(mDeviceInfoList)) {
            return;
        }
        // Unlike setSelectedDevice, this sets the selection directly with no animation and no
        // onDeviceSelectedChange callback; only attached holders are restyled.
        int setSelectedDevicePosition = getRotationPosition(0);
        if (setSelectedDevicePosition >= 0 && setSelectedDevicePosition < mDeviceInfoList.size()) {
            mSelectDeviceInfo = mDeviceInfoList.get(setSelectedDevicePosition);
            setImageBackground(mSelectDeviceInfo);
        }
    }

    // 设置Item的selected状态
    private void setDeviceItemSelected(DeviceViewHolder holder, boolean isSelected) {
        // Assumes the holder has a background view; there is no null check here, unlike
        // setDeviceSelectedIfNeed.
        holder.getBackgroundView().setSelected(isSelected);
    }

    private void setDeviceItemListener(DeviceViewHolder holder, EnhancedDeviceBasicInfo deviceInfo) {
        // The device is stored as the view tag so the click handler reads it back from the clicked
        // view rather than capturing it.
        View backgroundView = holder.getBackgroundView();
        backgroundView.setTag(deviceInfo);
        backgroundView.setOnClickListener(v -> {
            Logger.info(TAG, "onClick");
            // When the holder status is 2, a click does not select the device. Instead it cancels
            // the most recent moving session for that device, and only if one exists.
            if (holder.getStatus() == 2) {
                holder.getDeviceInfo().ifPresent(deviceImpl -> {
                    List<MoveWindowSession> sessions = MoveWindowSessionQueue.getInstance().getMovingSession(deviceImpl);
                    if (!CollectionUtil.isListEmpty(sessions)) {
                        Logger.info(TAG, "cancelMoveWindow");
                        sessions.get(sessions.size() - 1).cancelMoveWindow();
                    }
                });
                return;
            }

            // Reads the tag from the clicked view and selects it only if it is a device info; any
            // other tag is ignored.
            Optional.ofNullable(v)
                    .map(View::getTag)
                    .filter(tag -> tag instanceof EnhancedDeviceBasicInfo)
                    .map(tag -> (EnhancedDeviceBasicInfo) tag)
                    .ifPresent(this::setSelectedDevice);
        });
    }

    // 设置下当前选中的设备，并触发跨端同步
    private void setSelectedDevice(EnhancedDeviceBasicInfo info) {
        // A null device, or the instance already selected, leaves state and animations untouched.
        if (info == null) {
            return;
        }
        if (mSelectDeviceInfo == info) {
            return;
        }
        // Animations run only for items that are currently attached. On animation end the
        // background drawable is reset and the selected flag is set, so the final look does not
        // depend on the animator.
        findDeviceViewHolder(info).ifPresent(holder -> {
            Context context = holder.itemView.getContext();
            if (context == null) {
                return;
            }
            mSelectedAnim.playAnim(holder.getBackgroundView(), true, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    Drawable backgroundImg = context.getDrawable(R.drawable.device_background);
                    holder.getBackgroundView().setBackground(backgroundImg);
                    holder.getBackgroundView().setSelected(true);
                }
            });
        });
        // Looks up the holder of the previous selection, which may be null or not attached. In
        // either case no unselect animation runs.
        findDeviceViewHolder(mSelectDeviceInfo).ifPresent(holder -> {
            Context context = holder.itemView.getContext();
            if (context == null) {
                return;
            }
            mUnselectedAnim.playAnim(holder.getBackgroundView(), false, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    Drawable backgroundImg = context.getDrawable(R.drawable.device_background);
                    holder.getBackgroundView().setBackground(backgroundImg);
                    holder.getBackgroundView().setSelected(false);
                }
            });
        });

        // The field is updated straight away, before either animation ends. Later clicks and binds
        // therefore see the new selection.
        mSelectDeviceInfo = info;
        if (mDeviceSelectedListener != null) {
            // Attached holders are restyled and the listener is notified only when a listener is
            // set. Without one, just the animations change the items.
            setImageBackground(mSelectDeviceInfo);
            mDeviceSelectedListener.onDeviceSelectedChange(mSelectDeviceInfo);
        }
    }

    // 查找ViewHolder
    private Optional<DeviceViewHolder> findDeviceViewHolder(EnhancedDeviceBasicInfo deviceInfo) {
        // Linear scan over attached holders only. A match requires the holder's itemView tag to be
        // the very same instance.
        for (DeviceViewHolder holder : mViewHolderLists) {
            // ViewHolder might be null, check it.
            if (holder == null || holder.itemView == null) {
                continue;
            }
            Object tag = holder.itemView.getTag();
            if (tag instanceof EnhancedDeviceBasicInfo && (EnhancedDeviceBasicInfo) tag == deviceInfo) {
                return Optional.ofNullable(holder);
            }
        }
        return Optional.empty();
    }

    /**
     * 设置本端设备是否可用
     *
     * @param isEnable 是否可用
     */
    public void setLocalDeviceEnable(boolean isEnable) {
        // Stored first so later binds of the local item also use the new value.
        mIsLocalDeviceEnabled.set(isEnable);

        for (DeviceViewHolder holder : mViewHolderLists) {
            // Only the first attached holder whose device is local is updated before returning. If
            // the local item is not attached, only the stored flag changes.
            if (holder == null || !holder.getDeviceInfo().filter(EnhancedDeviceBasicInfo::isLocalDevice).isPresent()) {
                continue;
            }
            setDeviceItemEnabled(holder, isEnable);
            return;
        }
    }

    private void setDeviceItemEnabled(DeviceViewHolder holder, boolean isEnable) {
        // A holder without device info is left as it is.
        holder.getDeviceInfo().ifPresent(info -> {
            holder.getBackgroundView().setEnabled(isEnable);
            holder.getDeviceNameView().setTextColor(getDeviceNameTextColor(holder, isEnable));
            getDeviceIconDrawable(holder, info, isEnable).ifPresent(icon -> {
                holder.getDeviceIconView().setImageDrawable(icon);
            });
        });
    }

    // 获取设备名称字体颜色
    private int getDeviceNameTextColor(DeviceViewHolder holder, boolean isEnable) {
        return holder.itemView.getContext().getColor(isEnable ? R.color.emui_text_primary_inverse
                : R.color.emui_text_tertiary_inverse);
    }

    // 获取设备icon
    private Optional<Drawable> getDeviceIconDrawable(DeviceViewHolder holder, EnhancedDeviceBasicInfo info,
                                                     boolean isEnable) {
        // A non-positive id means there is no icon, and the current icon image is kept.
        int iconId = DeviceUtils.getDeviceDrawableId(info);
        if (iconId <= 0) {
            return Optional.empty();
        }
        Context context = holder.itemView.getContext();
        Drawable icon = context.getDrawable(iconId);
        if (icon == null) {
            return Optional.empty();
        }
        // The resolved color value, not a resource id, is passed to setTint.
        int colorId = context.getColor(
                isEnable ? R.color.device_enable_color : R.color.device_disable_color);
        // mutate() gives this drawable its own state, so the tint does not spread to other users
        // of the same resource.
        icon.mutate().setTint(colorId);
        return Optional.ofNullable(icon);
    }

    // 将选中设备的Item设为selected状态，其余Item设为unselected状态
    private void setImageBackground(EnhancedDeviceBasicInfo selectedDeviceInfo) {
        // Every attached holder with device info is set to selected only if it holds the exact
        // given instance; all others are cleared.
        for (DeviceViewHolder holder: mViewHolderLists) {
            if (holder == null) {
                continue;
            }
            holder.getDeviceInfo().ifPresent(info -> {
                setDeviceItemSelected(holder, info == selectedDeviceInfo);
            });
        }
    }

    /**
     * 通过index获取设备信息
     *
     * @param position position
     * @return 设备信息
     */
    public EnhancedDeviceBasicInfo getDeviceInfoByIndex(int position) {
        // Returns null for any out-of-range index instead of throwing.
        if (position >= 0 && position < mDeviceInfoList.size()) {
            return mDeviceInfoList.get(position);
        }
        return null;
    }

    /**
     * 获取当前所有对端设备
     *
     * @return 所有对端设备列表
     */
    public List<EnhancedDeviceBasicInfo> getAllShowRemoteDevices() {
        // With zero or one entries there is no remote device, so an empty list is returned.
        if (mDeviceInfoList.size() <= 1) {
            return Collections.emptyList();
        }

        // A copy of every entry after index 0, so callers cannot change the adapter's list through
        // it.
        return new ArrayList<>(mDeviceInfoList.subList(1, mDeviceInfoList.size()));
    }

    /**
     * 刷新设备名称
     *
     * @param deviceNameMap 设备名称map
     */
    public void updateDeviceName(Map<String, String> deviceNameMap) {
        // A null or empty map does nothing.
        if (deviceNameMap == null || deviceNameMap.isEmpty()) {
            return;
        }
        boolean isChanged = false;
        for (Map.Entry<String, String> entry : deviceNameMap.entrySet()) {
            // The |= makes one true result stick, so a single full refresh covers every renamed
            // device.
            isChanged |= updateDeviceName(entry.getKey(), entry.getValue());
        }

        if (isChanged) {
            notifyDataSetChanged();
        }
    }

    /**
     * Renames only the first entry whose id matches, and returns whether any did.
     */
    private boolean updateDeviceName(String deviceId, String deviceName) {
        for (EnhancedDeviceBasicInfo info : mDeviceInfoList) {
            if (Objects.equals(info.getDeviceId(), deviceId)) {
                info.setDeviceName(deviceName);
                return true;
            }
        }
        return false;
    }

    /**
     * Mirrors the index when rotation is 270: with 5 devices, position 0 maps to 4. Other
     * rotations return the position unchanged.
     */
    private int getRotationPosition(int position) {
        if (mRotation == 270) {
            return mDeviceInfoList.size() - 1 - position;
        }
        return position;
    }

    /**
     * The adapter keeps a single listener; setting a new one replaces the old.
     */
    public void setListener(DeviceSelectedListener listener) {
        mDeviceSelectedListener = listener;
    }

    /**
     * Does not refresh or reorder data already set. Reversal happens at the next
     * setDevicesAndNotify, and view rotation at the next create or bind.
     */
    public void setRotation(int rotation) {
        mRotation = rotation;
    }
}
