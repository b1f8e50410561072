package com.huawei.uikit.hwexpandablerecyclerview.widget;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.uikit.hwexpandablerecyclerview.R;
import com.huawei.uikit.hwrecyclerview.widget.HwRecyclerView;
import com.huawei.uikit.hwresources.utils.HwWidgetCompat;
import com.huawei.uikit.hwresources.utils.HwWidgetInstantiator;

import java.util.ArrayList;
import java.util.List;

/**
 * A subclass of HwRecyclerView that draws a list with a two-level hierarchical structure
 * of groups and their child items.
 * HwExpandableRecyclerView collaborates with its custom adapter {@link HwExpandableAdapter} to implement its functions.
 */

public class HwExpandableRecyclerView extends HwRecyclerView {

    private static final String TAG = "HwExpandableRecyclerView";

    private static final int WIDGET_TYPE = 9;

    private OnGroupStateChangeListener groupStateListener;

    private HwExpandableAdapter expandableAdapter = null;

    /**
     * Field initializers run after the super constructor, so getContext() returns the wrapped,
     * themed context.
     */
    private final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());

    /**
     * Creates a HwExpandableRecyclerView.
     *
     * @param context Interface to global information about an application environment.
     * This context could be an instance of an Activity, a Service, an Application.
     * For further introduction refer to {@link Context}
     */
    public HwExpandableRecyclerView(Context context) {
        this(context, null);
    }

    /**
     * Returns null when the instantiated widget is not an HwExpandableRecyclerView.
     */
    public static HwExpandableRecyclerView instantiate(Context context) {
        Object widget = HwWidgetInstantiator.instantiate(context,
                HwWidgetInstantiator.getDeviceClassName(context,
                        HwExpandableRecyclerView.class,
                        HwWidgetInstantiator.getCurrentType(context, WIDGET_TYPE, 1)),
                HwExpandableRecyclerView.class);
        if (widget instanceof HwExpandableRecyclerView) {
            return (HwExpandableRecyclerView) widget;
        } else {
            return null;
        }
    }

    /**
     * Static because it runs inside the super() argument, before the instance exists.
     */
    private static Context wrapContext(Context context, int defStyle) {
        return HwWidgetCompat.wrapContext(context, defStyle, R.style.Theme_Emui_HwExpandableRecyclerView);
    }

    /**
     * Callback notified when a group is collapsed or expanded.
     */
    public  interface OnGroupStateChangeListener {
        /**
         * Called when a group in this HwExpandableRecyclerView has been collapsed.
         *
         * @param groupPosition The group position that was collapsed
         */
        void onGroupCollapsed(int groupPosition);

        /**
         * Called when a group in this HwExpandableRecyclerView has been expanded.
         *
         * @param groupPosition The group position that was expanded.
         */
        void onGroupExpanded(int groupPosition);
    }

    /**
     * Saved state holding the groups that are expanded.
     */
    static class ExpandedState extends View.BaseSavedState {
        /**
         * Null when no expandable adapter was set at save time.
         */
        private List<HwExpandableAdapter.InventoryGroup> expandedGroups;

        private ExpandedState(Parcelable superState, List<HwExpandableAdapter.InventoryGroup> expandedGroups) {
            super(superState);
            this.expandedGroups = expandedGroups;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            if (parcel == null) {
                return;
            }

            // The superclass state is written first and read first in the parcel constructor; the
            // order must match.
            super.writeToParcel(parcel, flags);
            parcel.writeList(expandedGroups);
        }

        public static final Parcelable.Creator<ExpandedState> CREATOR = new Parcelable.Creator<ExpandedState>() {
            @Override
            public ExpandedState createFromParcel(Parcel parcel) {
                return new ExpandedState(parcel);
            }

            @Override
            public ExpandedState[] newArray(int size) {
                return new ExpandedState[size];
            }
        };

        private ExpandedState(Parcel parcel) {
            super(parcel);
            expandedGroups = new ArrayList<>();
            // Always a non-null list here. The adapter's class loader resolves the nested
            // InventoryGroup creator.
            parcel.readList(expandedGroups, HwExpandableAdapter.class.getClassLoader());
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof ExpandedState) {
            ExpandedState savedState = (ExpandedState) state;
            super.onRestoreInstanceState(savedState.getSuperState());
            // Expansion is restored only if an expandable adapter is already set. Otherwise the
            // saved list is dropped.
            if (expandableAdapter != null && savedState.expandedGroups != null) {
                expandableAdapter.restoreExpandedGroups(savedState.expandedGroups);
            }
            return;
        }

        super.onRestoreInstanceState(state);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable parcelable = super.onSaveInstanceState();

        List<HwExpandableAdapter.InventoryGroup> expandedGroups = null;
        if (expandableAdapter != null) {
            expandedGroups = expandableAdapter.getExpandedGroups();
        }
        // State is always wrapped, even without an adapter, so restore always sees an
        // ExpandedState.
        ExpandedState expandedState = new ExpandedState(parcelable, expandedGroups);
        return expandedState;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void setAdapter(RecyclerView.Adapter adapter) {
        // Only an HwExpandableAdapter is tracked for expand, collapse and saved state. Other
        // adapters are still passed to the superclass.
        if (adapter instanceof HwExpandableAdapter) {
            expandableAdapter = (HwExpandableAdapter) adapter;
        } else {
            expandableAdapter = null;
        }
        super.setAdapter(adapter);
    }

    /**
     * Creates a HwExpandableRecyclerView.
     *
     * @param context Interface to global information about an application environment.
     * This context could be an instance of an Activity, a Service, an Application.
     * For further introduction refer to {@link Context}
     * @param attrs Set of XML atrributes used for HwExpandableRecyclerView object creation.
     */
    public HwExpandableRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Creates a HwExpandableRecyclerView.
     *
     * @param context Interface to global information about an application environment.
     * This context could be an instance of an Activity, a Service, an Application.
     * For further introduction refer to {@link Context}
     * @param attrs Set of XML atrributes used for HwExpandableRecyclerView object creation.
     * @param defStyleAttr Default style that can be applied to the HwExpandableRecyclerView
     */
    public HwExpandableRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(wrapContext(context, defStyleAttr), attrs, defStyleAttr);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        setLayoutManager(layoutManager);
        // The expand and collapse timings come from this animator; replacing it changes how
        // children appear and disappear.
        setItemAnimator(new HwExpandableItemAnimator());
        setExtendedMultiChoiceEnabled(false, false);
        setExtendedMultiChoiceEnabled(true, false);
    }

    protected void collapseGroup(int groupPosition) {
        if (expandableAdapter == null) {
            return;
        }
        // The listener is told only when rows were actually removed, so empty or unknown groups
        // report nothing.
        if (expandableAdapter.isFinishedCollapseGroup(groupPosition)) {
            if (groupStateListener != null) {
                groupStateListener.onGroupCollapsed(groupPosition);
            }
        }
    }

    protected void expandedGroup(int groupPosition) {
        if (expandableAdapter == null) {
            return;
        }
        // The listener is told only when rows were actually inserted, so empty or unknown groups
        // report nothing.
        if (expandableAdapter.isFinishedExpandedGroup(groupPosition)) {
            if (groupStateListener != null) {
                groupStateListener.onGroupExpanded(groupPosition);
            }
        }
    }

    /**
     * This method is called when clicking on the group in the HwExpandableRecyclerView.
     * If the group is not expanded, this method will ask adapter to insert its child items.
     * Otherwise, this method will ask adapter to remove its child items.
     *
     * @param groupPosition the clicked group's position of this HwExpandableRecyclerView
     */
    public void onGroupClicked(int groupPosition) {
        if (expandableAdapter == null) {
            return;
        }
        // Toggles the group. A group with no items stays collapsed and sends no callback.
        if (expandableAdapter.isExpanded(groupPosition)) {
            collapseGroup(groupPosition);
        } else {
            expandedGroup(groupPosition);
        }
    }

    /**
     * Get the adapter corresponding to the HwExpandableRecyclerView.
     *
     * @return the adapter corresponding to the HwExpandableRecyclerView
     */
    public HwExpandableAdapter getExpandableAdapter() {
        return expandableAdapter;
    }

    @Override
    public boolean performItemClick(View view, int position, long id) {
        return false;
    }

    /**
     * Sets listener to be notified when a Group state changes for this HwExpandableRecyclerView.
     *
     * @param listener the callback that will run
     */
    public void setOnGroupStateChangeListener(OnGroupStateChangeListener listener) {
        groupStateListener = listener;
    }
}
