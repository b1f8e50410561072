/*
 * A LinearLayout that shows the apps in SimpleLauncherModel.sDownloadApps in a GridView and shows
 * or hides an empty-state TextView supplied from outside. onFinishInflate binds the model's static
 * list to a DownLoadAdapter, so the grid always reads that same list object. updateDownLoadApp
 * rebinds the grid after the list changes. checkIsEmpty or setEmptyText hand over the empty-state
 * view, and a layout listener keeps its visibility in step with the adapter count. Cell clicks go
 * to mContext, which must be an AddApplication.
 */
package com.huawei.android.launcher.simpleui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.utils.Logger;

import java.util.ArrayList;
import java.util.Locale;

public class DownLoadAppView extends LinearLayout {
    /**
     * Replaced in onFinishInflate by the model's shared list, so this initial empty list is only
     * used before inflation finishes.
     */
    private ArrayList<SimpleApplicationInfo> mDownLoadApps = new ArrayList<SimpleApplicationInfo>();

    private GridView mDownLoadGridView;

    private Context mContext;

    private LauncherApplication mApplication;

    private TextView mEmptyTextView;

    private DownLoadAdapter mDownLoadAdapter;

    public DownLoadAppView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DownLoadAppView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Assigns the reference, not a copy: the adapter and getView's bounds check both see
        // changes made to the model's list.
        mDownLoadApps = SimpleLauncherModel.sDownloadApps;
        mApplication = LauncherApplication.getActiveInstance();
        mDownLoadGridView = (GridView) findViewById(R.id.down_load);
        mDownLoadAdapter = new DownLoadAdapter(getContext(), mDownLoadApps);
        mDownLoadGridView.setAdapter(mDownLoadAdapter);
        // Re-checks the empty state after every layout of the grid, but only once setEmptyText has
        // stored a TextView; before that the listener does nothing.
        mDownLoadGridView.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                    int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (mEmptyTextView != null) {
                    if (mDownLoadAdapter.getCount() > 0) {
                        mEmptyTextView.setVisibility(View.GONE);
                    } else if (mDownLoadAdapter.getCount() == 0) {
                        mEmptyTextView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

    }

    /**
     * Needs onFinishInflate to have run, since mDownLoadGridView is null until then; re-setting
     * the adapter makes the grid query the list again before the empty state is judged.
     */
    public void checkIsEmpty(TextView textView) {
        mDownLoadGridView.setAdapter(mDownLoadAdapter);
        setEmptyText(textView);
    }

    /**
     * A null view is only logged and leaves any earlier stored view in place; otherwise the view
     * is stored for the layout listener and its visibility is set at once from the current count.
     */
    public void setEmptyText(TextView textView) {
        if (textView == null) {
            Logger.warn("DownLoadAppView ",
                    "not found textView ID is " + "no_download_apps");

        } else {
            mEmptyTextView = textView;
            if (mDownLoadAdapter.getCount() == 0) {
                textView.setVisibility(View.VISIBLE);
            } else {
                textView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Neither branch touches the list; both only tell the adapter to rebind the grid from the
     * shared list, whatever the add flag.
     */
    public void updateDownLoadApp(SimpleApplicationInfo info, boolean add) {
        if (add) {
            mDownLoadAdapter.notifyDataSetChanged();
        } else {
            mDownLoadAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Passes resource id 0 to ArrayAdapter because getView below inflates its own layout and never
     * uses the default one.
     */
    public class DownLoadAdapter extends ArrayAdapter<SimpleApplicationInfo> {
        private final LayoutInflater mInflater;

        public DownLoadAdapter(Context context, ArrayList<SimpleApplicationInfo> download) {
            super(context, 0, download);
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SimpleBubbleTextView view;
            // Reuses a recycled cell when the grid offers one, and only inflates the layout
            // otherwise.
            if (convertView == null) {
                view = (SimpleBubbleTextView) mInflater.inflate(
                        R.layout.simple_add_activity_application, parent, false);
            } else {
                view = (SimpleBubbleTextView) convertView;
            }
            convertView = view;
            // Guards against a position outside the shared list, which can happen if the list
            // changed without a notify; the bad position is logged and null is returned.
            if (position >= mDownLoadApps.size() || position < 0) {
                Logger.err(
                        "DownLoadAppView ",
                        String.format(Locale.ENGLISH,
                                " getView : position[ %d ] is index crossing.", position));
                return null;
            }
            SimpleApplicationInfo info = mDownLoadApps.get(position);
            // Draws the cell from the application's simple icon cache, so
            // LauncherApplication.getActiveInstance() must have returned an instance in
            // onFinishInflate.
            view.applyFolderIconFromBubbleTextView(info, mApplication.getSimpleIconCache(),
                    true);
            // Throws ClassCastException if the context given to the view or to setContext does not
            // implement AddApplication.
            convertView.setOnClickListener((AddApplication) mContext);
            return convertView;
        }
    }
}
