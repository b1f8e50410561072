package com.huawei.uikit.hwexpandablerecyclerview.widget;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is used to bind data to a group and its respective chidren.
 * In addition, it controls the display and hidden of the group and its chidren when interacts with the user .
 * You must inherit this class and add your own data store to implement this abstract class.
 * This class could be used coordinated with {@link HwExpandableRecyclerView}, not combine to use with other {@link androidx.recyclerview.widget.RecyclerView.Adapter}.
 *
 */
public abstract class HwExpandableAdapter<T, K> extends RecyclerView.Adapter {

    private static final String TAG = "HwExpandableAdapter";

    /**
     * Header view types count down from 0 by the group's index in the sorted group array, and item
     * types count up from 10. For example, the group at index 2 gets header type -2 and item type
     * 12, so any type <= 0 decodes as a header.
     */
    private static final int HEADER_VIEW_TYPE_BASE = 0;

    private static final int ITEM_VIEW_TYPE_BASE = 10;

    private static final int NO_ITEM_INDEX = -1;

    private static final int INVALID_INDEX = -1;

    private Context context;

    private Inventory<T, K> inventory;

    /**
     * Creates a HwExpandableAdapter.
     *
     * @param context context of the host activity
     * @param inventory a{@link Inventory} object to help describe the partition information
     */
    public HwExpandableAdapter(Context context, Inventory<T, K> inventory) {
        this.context = context;
        this.inventory = inventory;
    }

    /**
     * Bind the different views for header and item view.
     *
     * @param holder the view holder {@link RecyclerView.ViewHolder} to read data from header or item
     * @param position virtual index position across the groups and their children.
     * @return a{@link PositionInfo2}, or null if the position is invalid
     */
    private HwExpandableAdapter<T, K>.PositionInfo2<T, K> bindViewHolderAt(RecyclerView.ViewHolder holder, int position) {
        // getPositionInfo never returns null. An out-of-range position comes back with valid false
        // and nothing is bound.
        PositionInfo2<T, K> positionInfo = getPositionInfo(position);
        if (!positionInfo.valid) {
            return null;
        }

        if (positionInfo.header) {
            bindHeaderView(context, holder, positionInfo.groupPosition,
                       positionInfo.group.getHeaderItem());
        } else {
            K item = positionInfo.group.getItem(positionInfo.itemIndex);
            bindItemView(context, holder, positionInfo.groupPosition, item);
        }

        return positionInfo;
    }

    /**
     * Appends a new group and its respective data items to this adapter.
     *
     * @param group a {@link InventoryGroup} object
     */
    public void addGroup(InventoryGroup<T, K> group) {
        // A null group is ignored and no change is notified.
        if (group == null) {
            return;
        }

        // Store the group before computing its offset. getRowCountBeforeGroup only stops at a key
        // that is present, so for an absent group it would sum the rows of every group. An
        // existing group with the same position is replaced.
        InventoryGroup<T, K> oldGroup = inventory.findGroup(group.position);
        inventory.storeGroup(group);
        int startRow = inventory.getRowCountBeforeGroup(group);
        if (oldGroup != null) {
            notifyItemRangeRemoved(startRow, oldGroup.getRowCount());
        }

        // Example: group 0 is collapsed (1 row) and group 5 is expanded with 3 items. A new
        // collapsed group 3 is inserted at row 1 with 1 row.
        notifyItemRangeInserted(startRow, group.getRowCount());
    }

    /**
     * Replaces the elements of the specified group with the specified elements.
     *
     * @param groupPosition the specified group position whose elements are to be replaced
     * @param items the specified elements to be added
     */
    public void addItemsInGroup(int groupPosition, List<? extends K> items) {
        // A null list leaves the group's items unchanged.
        if (items == null) {
            return;
        }
        InventoryGroup<T, K> group = inventory.findGroup(groupPosition);
        // An unknown group position is ignored. When the group is expanded, its child rows are
        // notified as removed and inserted.
        if (group != null) {
            int oldCount = group.isExpanded() ? group.items.size() : 0;
            group.items.clear();
            group.addItems(items);
            if (group.isExpanded()) {
                int startRow = inventory.getRowCountBeforeGroup(group) + 1;
                notifyItemRangeRemoved(startRow, oldCount);
                notifyItemRangeInserted(startRow, group.items.size());
            }
        }
    }

    /**
     * Get the header item of specified group.
     *
     * @param groupPosition the specified group position
     * @return the header entity of specified group, or null if the group does not exist or has no header item
     */
    public T getHeader(int groupPosition) {
        // SparseArray.get returns null for a missing key, so an unknown position yields null.
        InventoryGroup<T, K> group = inventory.groups.get(groupPosition);
        T header = null;
        if (group != null) {
            header = group.getHeaderItem();
        }
        return header;
    }

    @Override
    public int getItemCount() {
        // Counts display rows: 1 per group, plus its items when expanded. Example: one collapsed
        // group and one expanded group with 2 items give 4. Null entries add no rows, as in
        // getPositionInfo.
        int count = 0;
        for (int groupIndex = 0; groupIndex < inventory.groups.size(); groupIndex++) {
            InventoryGroup<T, K> group = inventory.groups.valueAt(groupIndex);
            if (group == null) {
                continue;
            }
            count += group.getRowCount();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        PositionInfo2<T, K> positionInfo = getPositionInfo(position);
        if (positionInfo == null || !positionInfo.valid) {
            Log.e(TAG, "Invalid position for getItemViewType: " + position);
            // Falls back to type 0, which createViewHolderForType decodes as the header of the
            // group at index 0.
            return HEADER_VIEW_TYPE_BASE;
        }

        if (positionInfo.header) {
            return HEADER_VIEW_TYPE_BASE - inventory.groups.indexOfKey(positionInfo.groupPosition);
        } else {
            return ITEM_VIEW_TYPE_BASE + inventory.groups.indexOfKey(positionInfo.groupPosition);
        }
    }

    /**
     * Gets whether the group at the specified position is expanded.
     *
     * @param groupPosition the specified group position
     * @return true if the group is expanded, otherwise false
     */
    public boolean isExpanded(int groupPosition) {
        boolean isExpanded = false;
        InventoryGroup<T, K> group = inventory.findGroup(groupPosition);
        if (group != null && group.expanded) {
            isExpanded = true;
        }
        return isExpanded;
    }

    /**
     * Finishes a collapse group operation of the specified position group.
     *
     * @param groupPosition the specified group position
     * @return true if success, otherwise false
     */
    public boolean isFinishedCollapseGroup(int groupPosition) {
        InventoryGroup<T, K> group = inventory.findGroup(groupPosition);
        // A group with no items never changes state, so the listener is not told about it.
        if (group == null || group.items.size() == 0) {
            return false;
        }
        // Taken before collapsing; the removed range is exactly the child rows.
        int childCount = group.items.size();

        // Get top index of the sub items to be removed
        int index = inventory.getRowCountBeforeGroup(group) + 1;

        // Set the flag before notifying, so getItemCount already excludes the removed rows when
        // RecyclerView queries it.
        group.setExpanded(false);

        // Remove the sub items
        notifyItemRangeRemoved(index, childCount);
        return true;
    }

    /**
     * Finishes a expand group operation of the specified position group.
     *
     * @param groupPosition the specified group position
     * @return true if success, otherwise false
     */
    public boolean isFinishedExpandedGroup(int groupPosition) {
        InventoryGroup<T, K> group = inventory.findGroup(groupPosition);
        if (group == null || group.items.size() == 0) {
            return false;
        }

        // Get top index of the sub items to be inserted
        int index = group.getRowCount() + inventory.getRowCountBeforeGroup(group);

        // Set the flag before notifying, so getItemCount already includes the inserted rows.
        group.setExpanded(true);

        // Insert the sub items
        notifyItemRangeInserted(index, group.items.size());
        return true;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolderAt(holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createViewHolderForType(parent, viewType);
    }

    /**
     * Removes all items of the specified position group from this adapter.
     *
     * @param groupPosition the specified group position
     */
    public void removeAllItemsInGroup(int groupPosition) {
        InventoryGroup<T, K> group = inventory.findGroup(groupPosition);
        if (group != null) {
            // An expanded group then shrinks to its header row and its child rows are notified as removed.
            int removedCount = group.isExpanded() ? group.items.size() : 0;
            group.items.clear();
            if (removedCount > 0) {
                notifyItemRangeRemoved(inventory.getRowCountBeforeGroup(group) + 1, removedCount);
            }
        }
    }

    /**
     * Update and notify all data items from this adapter.
     *
     * @param inventory a{@link Inventory} object to help describe the partition information
     */
    public Inventory<T, K> getInventory() {
        return inventory;
    }

    public void updateInventory(Inventory<T, K> inventory) {
        // Replaces the whole data set, and view types are recomputed from the new group indices.
        this.inventory = inventory;
        notifyDataSetChanged();
    }

    private RecyclerView.ViewHolder createViewHolderForType(ViewGroup parent, int viewType) {
        // Placeholder with an empty View, returned when the decoded group is missing or the
        // subclass returns null.
        RecyclerView.ViewHolder invalidFlagHolder = new RecyclerView.ViewHolder(new View(context)) {
            @Override
            public String toString() {
                return "Invalid Item, view type: " + viewType;
            }
        };
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType <= 0) {
            // Decodes a header type back to an array index: type -2 maps to index 2.
            InventoryGroup<T, K> group = inventory.groups.valueAt(HEADER_VIEW_TYPE_BASE - viewType);
            if (group == null) {
                return invalidFlagHolder;
            }
            int groupPosition = group.position;
            viewHolder = newHeaderView(context, groupPosition, parent);
        } else {
            // Decodes an item type back to an array index: type 12 maps to index 2.
            InventoryGroup<T, K> group = inventory.groups.valueAt(viewType - ITEM_VIEW_TYPE_BASE);
            if (group == null) {
                return invalidFlagHolder;
            }
            int groupPosition = group.position;
            viewHolder = newItemView(context, groupPosition, parent);
        }

        if (viewHolder != null) {
            return viewHolder;
        }
        return invalidFlagHolder;
    }

    /**
     * Linear walk in ascending key order. Each group takes a header row, then its items only if
     * expanded. Example: A is collapsed and B is expanded with 2 items, so 0 = A header, 1 = B
     * header, 2 = B item 0, 3 = B item 1.
     */
    private HwExpandableAdapter<T, K>.PositionInfo2<T, K> getPositionInfo(int position) {
        PositionInfo2<T, K> positionInfo = new PositionInfo2<>();
        int itemPosition = 0;
        for (int groupIndex = 0; groupIndex < inventory.groups.size(); groupIndex++) {
            InventoryGroup<T, K> group = inventory.groups.valueAt(groupIndex);
            if (group == null) {
                continue;
            }
            if (itemPosition == position) {
                positionInfo.valid = true;
                positionInfo.position = position;
                positionInfo.header = true;
                positionInfo.groupPosition = group.position;
                positionInfo.group = group;
                // Headers carry itemIndex -1.
                positionInfo.itemIndex = NO_ITEM_INDEX;
                break;
            }
            itemPosition++;
            for (int itemIndex = 0; group.isExpanded() && itemIndex < group.items.size(); itemIndex++) {
                if (itemPosition == position) {
                    positionInfo.valid = true;
                    positionInfo.position = position;
                    positionInfo.header = false;
                    positionInfo.groupPosition = group.position;
                    positionInfo.group = group;
                    positionInfo.itemIndex = itemIndex;
                    return positionInfo;
                }
                itemPosition++;
            }
        }
        // Reached either after a header match broke the loop, or with valid still false when the
        // position is past the last row.
        return positionInfo;
    }

    /**
     * Returns the live group objects in key order. Only their position and expanded flag survive
     * parcelling.
     */
    List<InventoryGroup> getExpandedGroups() {
        List<InventoryGroup> expandedGroups = new ArrayList<>();
        int groupCount = inventory.groups.size();
        for (int index = 0; index < groupCount; index++) {
            InventoryGroup group = inventory.groups.valueAt(index);
            if (group != null && group.expanded) {
                expandedGroups.add(group);
            }
        }
        return expandedGroups;
    }

    /**
     * Matches saved groups by position. Groups absent from the list keep their current state, and
     * positions no longer stored are skipped. Only the flag is set; no change is notified.
     */
    void restoreExpandedGroups(List<InventoryGroup> groups) {
        if (groups == null) {
            return;
        }

        for (int index = 0; index < groups.size(); index++) {
            InventoryGroup group = groups.get(index);
            if (group != null) {
                InventoryGroup inventoryGroup = inventory.groups.get(group.position);
                if (inventoryGroup != null) {
                    inventoryGroup.expanded = group.expanded;
                }
            }
        }
    }

    /**
     * Return the header View for the data item.
     *
     * @param context the host activity's context
     * @param groupPosition the specified group position
     * @param parent the parent view group where the header View attached
     * @return the header View for the data item
     */
    public abstract RecyclerView.ViewHolder newHeaderView(Context context, int groupPosition,
                                                          ViewGroup parent);

    /**
     * Return the child item View for the data item.
     *
     * @param context the host activity's context
     * @param groupPosition the specified group position
     * @param parent the parent view group where the child item View attached
     * @return the child item View for the data item
     */
    public abstract RecyclerView.ViewHolder newItemView(Context context, int groupPosition, ViewGroup parent);

    /**
     * Bind the data to the header view which will display on the screen.
     *
     * @param context the host activity's context
     * @param holder the view holder where AdapterView provides access to the specific {@link RecyclerView.ViewHolder}
     * @param groupPosition the specified group position
     * @param header the header item
     */
    public abstract void bindHeaderView(Context context, RecyclerView.ViewHolder holder,
        int groupPosition, T header);

    /**
     * Bind the data to the child item view which will display on the screen.
     *
     * @param context the host activity's context
     * @param holder the view holder where AdapterView provides access to the specific {@link RecyclerView.ViewHolder}
     * @param groupPosition the specified group position
     * @param item the child item
     */
    public abstract void bindItemView(Context context, RecyclerView.ViewHolder holder,
        int groupPosition, K item);

    /**
     * Result of mapping a flat adapter position to a group and an item. valid stays false unless a
     * row matched.
     */
    private class PositionInfo2<T, K> {
        private boolean valid;

        private int position;

        private boolean header;

        private int groupPosition;

        private int itemIndex;

        private InventoryGroup<T, K> group;

        PositionInfo2() {
            this.valid = false;
        }
    }

    /**
     * This class contains partition information which helps the HwExpandableAdapter manage data items.
     */
    public static final class Inventory<T, K> {
        /**
         * Keyed by group position. SparseArray keeps keys ascending, so display order follows
         * position, not insertion order.
         */
        private SparseArray<InventoryGroup<T, K>> groups = new SparseArray<>();

        /**
         * Add a new group and its respective data items to this adapter.
         *
         * @param groupPosition the specified group position
         * @return the {@link InventoryGroup} object related to groupPosition
         */
        public InventoryGroup<T, K> newGroup(final int groupPosition) {
            // Replaces any group already stored at this position. The adapter is not notified.
            InventoryGroup<T, K> group = new InventoryGroup<>(groupPosition);
            storeGroup(group);
            return group;
        }

        private Inventory(Inventory<T, K> src) {
            groups = src.groups.clone();
        }

        public Inventory() {
        }

        /**
         * Add a new group and its respective data items to this adapter.
         *
         * @param groupPosition the specified group position
         * @return the {@link InventoryGroup} object related to groupPosition
         */
        public InventoryGroup<T, K> putGroup(final int groupPosition) {
            return newGroup(groupPosition);
        }

        /**
         * Get the specified group of this adapter.
         *
         * @param groupPosition the specified group position
         * @return the {@link InventoryGroup} object related to groupPosition
         */
        public InventoryGroup<T, K> findGroup(int groupPosition) {
            return groups.get(groupPosition);
        }

        /**
         * Get the total number of data items related in all groups.
         *
         * @return the total number of data items related in all groups
         */
        public int getTotalItemCount() {
            // Counts data items in every group regardless of expansion and excludes headers,
            // unlike the adapter's getItemCount.
            int count = 0;
            if (groups == null) {
                return count;
            }

            for (int i = 0; i < groups.size(); i++) {
                int key = groups.keyAt(i);
                HwExpandableAdapter.InventoryGroup group = groups.get(key);
                if (group != null) {
                    count += group.items.size();
                }
            }

            return count;
        }

        /**
         * Get all groups associated with this object.
         *
         * @return a {@link SparseArray} containing all groups
         */
        public SparseArray<InventoryGroup<T, K>> getGroups() {
            // The live array is returned, so changes made through it bypass adapter notifications.
            return groups;
        }

        /**
         * Get the total number of data groups for this adapter.
         *
         * @return the total number of data groups for this adapter
         */
        public int getGroupCount() {
            return groups.size();
        }

        /**
         * Get the position offset related to the specified group.
         *
         * @param group a {@link InventoryGroup} whose offset will be updated
         * @return the position offset related to the specified group
         */
        public int getRowCountBeforeGroup(InventoryGroup group) {
            return getRowCountBeforeGroup(group.position);
        }

        private void storeGroup(InventoryGroup<T, K> group) {
            groups.put(group.position, group);
        }

        /**
         * Sums the rows of groups with smaller keys. If groupPosition is not stored, the loop
         * never breaks and every group is counted. Example: groups 0 (collapsed) and 2 (expanded
         * with 3 items) give 1 for group 2.
         */
        public int getRowCountBeforeGroup(int groupPosition) {
            int rowOffsetBeforeGroup = 0;
            for (int groupIndex = 0; groupIndex < groups.size(); groupIndex++) {
                int key = groups.keyAt(groupIndex);
                if (groupPosition == key) {
                    break;
                }

                InventoryGroup<T, K> group = groups.get(key);
                if (group == null) {
                    continue;
                }
                rowOffsetBeforeGroup += group.getRowCount();
            }

            return rowOffsetBeforeGroup;
        }

        /**
         * Returns the index in the sorted array, which is the same index encoded in view types, or
         * -1 when no group has this position.
         */
        public int getGroupIndex(int groupPosition) {
            for (int groupIndex = 0; groupIndex < groups.size(); groupIndex++) {
                groups.keyAt(groupIndex);
                InventoryGroup<T, K> group = groups.valueAt(groupIndex);
                if (group == null) {
                    continue;
                }
                if (group.position == groupPosition) {
                    return groupIndex;
                }
            }

            return INVALID_INDEX;
        }
    }

    /**
     * This class contains data and partition information for a group of data items.
     */
    public static final class InventoryGroup<T, K> implements Parcelable{
        private boolean expanded;

        /**
         * Serves as the group's key in Inventory and cannot change after creation.
         */
        private final int position;

        private T headerItem;

        private List<K> items = new ArrayList<>();

        /**
         * Add a new data item to this group.
         *
         * @param item the specified data item to be added
         */
        public void addItem(K item) {
            items.add(item);
        }

        /**
         * Add all data item to this group.
         * @param items a list of the specified items
         */
        public void addItems(List<? extends K> items) {
            this.items.addAll(items);
        }

        /**
         * Get the data item stored at specified location.
         *
         * @param itemIndex the data item location in its group
         * @return the data item stored at specified location in its group
         */
        public K getItem(int itemIndex) {
            // Out-of-range indexes yield null rather than throwing, so bindItemView can receive
            // null.
            if (itemIndex >= 0 && itemIndex < items.size()) {
                return items.get(itemIndex);
            } else {
                return null;
            }
        }

        /**
         * Define the serializing flags of this {@link Parcelable} object for serialize this group information.
         *
         * @return the serializing flags of this {@link Parcelable} object
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Serialize this group information.
         * @param parcel A Parcel object to store group information.
         * @param flags this {@link Parcelable} object's flag information
         */
        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            // Only the position and expanded flag are written. The header and items are not saved.
            // The parcel constructor must read them in this same order.
            if (parcel == null) {
                return;
            }
            parcel.writeInt(position);
            parcel.writeInt(expanded ? 1 : 0);
        }

        /**
         * Get the header data item related to the specified position.
         *
         * @return the header data item related to the specified position
         */
        public T getHeaderItem() {
            return headerItem;
        }

        /**
         * Get the position related to this group.
         *
         * @return position of this  group
         */
        public int getPosition() {
            return position;
        }

        /**
         * Get the number of rows this group occupies: the header, plus its data items when expanded.
         *
         * @return the number of rows of this group
         */
        public int getRowCount() {
            // Example: expanded with 3 items gives 4 rows. Collapsed, or expanded with no items,
            // gives 1.
            if(expanded) {
                return 1 + items.size();
            } else {
                return 1;
            }
        }

        /**
         * Get whether this group is expanded.
         *
         * @return true if group is expanded, otherwise false
         */
        public boolean isExpanded() {
            return expanded;
        }

        /**
         * Set this group to expanded State.
         *
         * @param expanded true for expanded, false for unexpanded
         * @return this InventoryGroup object
         */
        public InventoryGroup setExpanded(boolean expanded) {
            // Only sets the flag. The adapter is not notified; isFinishedExpandedGroup and
            // isFinishedCollapseGroup do that.
            this.expanded = expanded;
            return this;
        }

        /**
         * Set the header entity of this group.
         *
         * @param headerItem header item
         * @return this InventoryGroup object
         */
        public InventoryGroup setHeaderItem(T headerItem) {
            this.headerItem = headerItem;
            return this;
        }

        /**
         * Create a new {@link InventoryGroup} object.
         *
         * @param groupPosition group position
         */
        private InventoryGroup(int groupPosition) {
            // Private, so groups are created only through Inventory.newGroup or putGroup, or from
            // a parcel.
            position = groupPosition;
        }

        /**
         * This field need an object implement interface {@link Parcelable.Creator} to generate an instance of this InventoryGroup
         */
        public static final Parcelable.Creator<InventoryGroup> CREATOR = new Parcelable.Creator<InventoryGroup>() {
            @Override
            public InventoryGroup createFromParcel(Parcel parcel) {
                return new InventoryGroup(parcel);
            }

            @Override
            public InventoryGroup[] newArray(int size) {
                return new InventoryGroup[size];
            }
        };

        /**
         * Create a new {@link InventoryGroup} object.
         *
         * @param parcel a parcel object to restore the information of {@link InventoryGroup}
         */
        private InventoryGroup(Parcel parcel) {
            // Read in the same order writeToParcel writes.
            position = parcel.readInt();
            expanded = parcel.readInt() != 0;
        }
    }
}
