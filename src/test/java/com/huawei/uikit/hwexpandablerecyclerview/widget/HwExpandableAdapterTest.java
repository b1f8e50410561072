/*
 * Tests that an expandable adapter lists only group headers until a group is expanded, then shows
 * that group's items under its header until it is collapsed again. RowsAdapter turns each bound
 * row into a string, and bindAll binds every position in order, so a whole list of strings shows
 * the layout at once. The fixture has three groups, and the last one has a header but no items.
 * The second test checks that expanding fails for a group without items and for a group number
 * that was never added.
 */
package com.huawei.uikit.hwexpandablerecyclerview.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HwExpandableAdapterTest {
    /** Records what each row is bound to. */
    private static class RowsAdapter extends HwExpandableAdapter<String, String> {
        /**
         * Labels of the bound rows in binding order: a header adds its text and an item adds
         * "group:item". bindAll clears it before each pass.
         */
        private final List<String> mBound = new ArrayList<>();

        RowsAdapter(Context context, Inventory<String, String> inventory) {
            super(context, inventory);
        }

        @Override
        public RecyclerView.ViewHolder newHeaderView(Context context, int groupPosition, ViewGroup parent) {
            return new RecyclerView.ViewHolder(new View(context)) { };
        }

        @Override
        public RecyclerView.ViewHolder newItemView(Context context, int groupPosition, ViewGroup parent) {
            return new RecyclerView.ViewHolder(new View(context)) { };
        }

        @Override
        public void bindHeaderView(Context context, RecyclerView.ViewHolder holder, int groupPosition,
                String header) {
            mBound.add(header);
        }

        @Override
        public void bindItemView(Context context, RecyclerView.ViewHolder holder, int groupPosition, String item) {
            mBound.add(groupPosition + ":" + item);
        }

        /**
         * Binds positions 0 to getItemCount() - 1 and returns the live field, not a copy, so the
         * next call changes a list kept from an earlier call. The holder passed is null; the
         * overrides here never read it.
         */
        List<String> bindAll() {
            mBound.clear();
            for (int position = 0; position < getItemCount(); position++) {
                onBindViewHolder(null, position);
            }
            return mBound;
        }
    }

    private static RowsAdapter adapter() {
        HwExpandableAdapter.Inventory<String, String> inventory = new HwExpandableAdapter.Inventory<>();
        inventory.newGroup(0).setHeaderItem("Apps").addItems(List.of("mail", "maps"));
        inventory.newGroup(1).setHeaderItem("Cards").addItems(List.of("clock"));
        // Group 2 gets a header but no items, which the second test relies on.
        inventory.newGroup(2).setHeaderItem("Empty");
        return new RowsAdapter(RuntimeEnvironment.getApplication(), inventory);
    }

    @Test
    public void expandingAGroupShowsItsItemsUnderItsHeaderUntilCollapsed() {
        RowsAdapter adapter = adapter();
        // With nothing expanded, there is one row per group.
        assertEquals(List.of("Apps", "Cards", "Empty"), adapter.bindAll());

        assertTrue(adapter.isFinishedExpandedGroup(1));
        assertTrue(adapter.isExpanded(1));
        // Expanding group 1 puts its item right after its header: position 0 is Apps, 1 is Cards,
        // 2 is "1:clock" and 3 is Empty.
        assertEquals(List.of("Apps", "Cards", "1:clock", "Empty"), adapter.bindAll());
        // A header and an item of the same group are built by different view types.
        assertTrue(adapter.getItemViewType(1) != adapter.getItemViewType(2));

        // Collapsing removes the item row again and gives back the three header rows.
        assertTrue(adapter.isFinishedCollapseGroup(1));
        assertEquals(List.of("Apps", "Cards", "Empty"), adapter.bindAll());
    }

    @Test
    public void groupsWithoutItemsOrUnknownGroupsDoNotExpand() {
        RowsAdapter adapter = adapter();
        // Group 2 has no items and group 7 was never added, so both calls return false and the row
        // count stays at 3.
        assertFalse(adapter.isFinishedExpandedGroup(2));
        assertFalse(adapter.isFinishedExpandedGroup(7));
        assertFalse(adapter.isExpanded(2));
        assertEquals(3, adapter.getItemCount());
    }
}
