/*
 * Stand-in for Huawei's framework adapter huawei.android.widget.BaseSwipeAdapter: a list adapter whose
 * item views hold a SwipeLayout; it makes and fills the views, closes every open item, and tells its
 * dismiss callback when an item is swiped all the way out.
 */
package huawei.android.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseSwipeAdapter extends BaseAdapter {
    private final List<SwipeLayout> mSwipeLayouts = new ArrayList<>();

    private final Map<Integer, SwipeLayout> mSwipeLayoutsByPosition = new HashMap<>();

    private SwipeDismissCallback mDismissCallback;

    /** The id of the SwipeLayout in the item view of this position. */
    public abstract int getSwipeLayoutResourceId(int position);

    public abstract View generateView(int position, ViewGroup parent);

    public abstract void fillValues(int position, View convertView);

    public void setDismissCallback(SwipeDismissCallback callback) {
        mDismissCallback = callback;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView == null ? generateView(position, parent) : convertView;
        View found = view.findViewById(getSwipeLayoutResourceId(position));
        SwipeLayout swipeLayout = found instanceof SwipeLayout ? (SwipeLayout) found
                : view instanceof SwipeLayout ? (SwipeLayout) view : null;
        if (swipeLayout != null && !mSwipeLayouts.contains(swipeLayout)) {
            mSwipeLayouts.add(swipeLayout);
            final SwipeLayout layout = swipeLayout;
            swipeLayout.addOnDragListener((progress, status, isTouched) -> {
                if (status != SwipeLayout.Status.Full || isTouched || mDismissCallback == null) {
                    return;
                }
                for (Map.Entry<Integer, SwipeLayout> entry : mSwipeLayoutsByPosition.entrySet()) {
                    if (entry.getValue() == layout) {
                        mDismissCallback.onDismiss(entry.getKey());
                    }
                }
            });
        }
        if (swipeLayout != null) {
            mSwipeLayoutsByPosition.values().remove(swipeLayout);
            mSwipeLayoutsByPosition.put(position, swipeLayout);
        }
        fillValues(position, view);
        return view;
    }

    /** Whether the item at this position is swiped open. */
    public boolean isOpen(int position) {
        SwipeLayout swipeLayout = mSwipeLayoutsByPosition.get(position);
        return swipeLayout != null && swipeLayout.getOpenStatus() == SwipeLayout.Status.Open;
    }

    public void closeAllItems() {
        for (SwipeLayout swipeLayout : mSwipeLayouts) {
            swipeLayout.close(true, true);
        }
    }
}
