package com.huawei.android.launcher.simpleui;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.utils.Logger;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Adapter class to fill in data for the Add Menu.
 */
public class AddAdapter extends BaseAdapter {

    /**
     * Inflater for the list item views.
     */
    private final LayoutInflater mInflater;
    /**
     * Filled once in the constructor with two entries, action tags 0 and 1 in that order, so a
     * position equals the list index.
     */
    private final ArrayList<ListItem> mItems = new ArrayList<ListItem>();

    /**
     * Initializes the data in this object.
     * @param launcher The Launcher in which this is added.
     */
    public AddAdapter(final SimpleUILauncher launcher) {
        mInflater = launcher.getSystemService(LayoutInflater.class);
        final Resources res = launcher.getResources();
        // The action tag, not the position, identifies what an entry does.
        mItems.add(new ListItem(res, R.string.add_people_simple, R.drawable.ic_popup_people, 0));
        mItems.add(new ListItem(res, R.string.add_applications_simple,
                R.drawable.ic_popup_app, 1));
    }

    /**
     * The data for each item in the list.
     */
    public static class ListItem {

        /**
         * The name of this item.
         */
        public final CharSequence text;
        /**
         * The image for this item.
         */
        public final Drawable image;
        /**
         * actions
         */
        public final int actionTag;

        /**
         * Initializes the list item with the given data.
         * @param res     resources that are fetched
         * @param textId  the resource ID to fetch
         * @param imageId image view resource ID, or -1 for no image
         * @param tagId   the action tag of this item
         */
        public ListItem(final Resources res, final int textId,
                final int imageId, final int tagId) {
            text = res.getString(textId);
            // -1 means no image; the top compound drawable is then set to null.
            if (imageId != -1) {
                image = res.getDrawable(imageId);
            } else {
                image = null;
            }
            actionTag = tagId;
        }
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // getItem returns null for an out-of-range position. In that case convertView is returned
        // unchanged and may be null.
        final Object itemObject = getItem(position);
        if (itemObject instanceof ListItem) {
            final ListItem item = (ListItem) itemObject;
            final View finalView;
            if (convertView == null) {
                finalView = mInflater.inflate(R.layout.add_list_item, parent, false);
            } else {
                finalView = convertView;
            }

            // The inflated root must be a TextView; otherwise the view is returned without any
            // binding.
            if (finalView instanceof TextView) {
                final TextView finalTextView = (TextView) finalView;
                // The tag carries the ListItem so click handling can recover it from the view.
                finalTextView.setTag(item);

                // The size is given in pixels and reapplied on every bind, so recycled views also
                // pick it up.
                finalTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        (float) Settings.getIconTitleSize(false));
                SimpleUtilities.setTextViewMaxLines(finalTextView, 2);

                if (item != null) {
                    finalTextView.setText(item.text);
                    finalTextView.setCompoundDrawablesWithIntrinsicBounds(null,
                            item.image, null, null); // top image only
                }
            }
            convertView = finalView;
        }

        return convertView;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions are logged and yield null instead of throwing.
        if (position >= mItems.size() || position < 0) {
            Logger.err("AddAdapter",
                    String.format(Locale.ENGLISH, " getItem : position[ %d ] is index crossing.",
                            position));
            return null;
        } else {
            return mItems.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are simply positions.
        return position;
    }
}
