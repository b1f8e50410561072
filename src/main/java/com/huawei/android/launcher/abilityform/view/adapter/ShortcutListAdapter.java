/*
 * Shows one list mixing group titles, shortcut icons and system switch icons. getItemViewType
 * gives each element a type: 0 for title, 1 for shortcut, 2 for switch and -1 for other.
 * onCreateViewHolder turns that type into a title row inflated from a layout, or into a
 * builder-made icon wrapped in a centred LinearLayout. onBindViewHolder then chooses what to bind
 * by the runtime class of holder.mView. Shortcuts that still have a default icon also queue a
 * BindShourtcutInfoRunnable, which receives the list, the position and this adapter.
 */
package com.huawei.android.launcher.abilityform.view.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.abilityform.cache.BindShourtcutInfoRunnable;
import com.huawei.android.launcher.abilityform.model.BaseRecyclerViewItem;
import com.huawei.android.launcher.abilityform.model.ShortcutRecyclerViewItem;
import com.huawei.android.launcher.abilityform.model.SystemSwitchInfo;
import com.huawei.android.launcher.abilityform.model.SystemSwitchRecyclerViewItem;
import com.huawei.android.launcher.abilityform.utils.ShortcutListUtils;
import com.huawei.android.launcher.abilityform.utils.SystemSwitchUtilsManager;
import com.huawei.android.launcher.abilityform.view.builder.ShortcutViewBuilder;
import com.huawei.android.launcher.abilityform.view.builder.SystemSwitchIconBuilder;
import com.huawei.android.launcher.abilityform.view.formcomb.choosepanel.SystemSwitchIcon;
import com.huawei.android.launcher.layout.IconUtil;
import com.huawei.android.launcher.layout.LayoutUtil;
import com.huawei.android.launcher.utils.thread.Executors;

import java.util.List;
import java.util.Optional;

public class ShortcutListAdapter extends BaseListAdapter {
    /**
     * This is the list object passed to the constructor, not a copy. Positions index it directly,
     * and changes made through the caller's reference are seen here.
     */
    private List<BaseRecyclerViewItem> mAllElementList;

    /**
     * constructor
     *
     * @param context    context used to inflate and build the item views
     * @param recordList items shown by this adapter
     */
    public ShortcutListAdapter(Context context, List<BaseRecyclerViewItem> recordList) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mAllElementList = recordList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Types 0 and -1 both reach the default branch, so an unrecognised element still gets a
        // title row.
        switch (viewType) {
            case 1:
                // Shortcut View
                return createShortcutView(parent);
            case 2:
                // System switch view
                return createSystemSwitchView(parent);
            default:
                return createTitleView(parent);
        }
    }

    @NonNull
    private ViewHolder createSystemSwitchView(ViewGroup parent) {
        int iconSize = ShortcutListUtils.getCorrectedIconSize(mContext);

        // The text width is set to the corrected icon size, so the label is as wide as the icon.
        SystemSwitchIconBuilder switchIconBuilder = new SystemSwitchIconBuilder(mContext);
        // Set width and height of text
        switchIconBuilder.setWidthAndHeight(iconSize, 0);
        // Set padding = 0 of text
        switchIconBuilder.setEmptyPadding();
        // Set text size and color
        switchIconBuilder.setTextSizeAndColor(mContext);
        // Set single line and end ellipsize of text
        switchIconBuilder.setSingleLineAndEllipsizeEnd();
        // Set width and height of layout, wrap_content
        switchIconBuilder.setWrapContentLayoutParams();
        // Set ClickListener
        switchIconBuilder.setClickListener(mClickListener);
        // Set LongClickListener
        switchIconBuilder.setLongClickListener(mLongClickListener);
        SystemSwitchIcon switchIcon = (SystemSwitchIcon) switchIconBuilder.build();
        // SystemSwitchIcon is passed where a BubbleTextView is expected, so it is a BubbleTextView
        // subtype, and the same pad padding rule applies to it.
        setPaddingTopForBubbleTextViewForPadVertical(switchIcon);
        // The icon is wrapped in a LinearLayout with centre-horizontal gravity so it sits centred
        // in its cell. The holder's root is the layout, and mView is the icon.
        LinearLayout linearLayout = new LinearLayout(mContext);
        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        linearLayout.addView(switchIcon);
        return new ViewHolder(linearLayout, switchIcon);
    }

    @NonNull
    private ViewHolder createShortcutView(ViewGroup parent) {
        int iconSize = ShortcutListUtils.getCorrectedIconSize(mContext);

        ShortcutViewBuilder shortcutViewBuilder = new ShortcutViewBuilder(mContext);
        // Set icon size
        shortcutViewBuilder.setIconSize(iconSize);
        // Set width and height of text
        shortcutViewBuilder.setWidthAndHeight(iconSize, 0);
        // Set padding = 0 of text
        shortcutViewBuilder.setEmptyPadding();
        // Set text size and color
        shortcutViewBuilder.setTextSizeAndColor(mContext);
        // Set width and height of layout, wrap_content
        shortcutViewBuilder.setWrapContentLayoutParams();
        // Set ClickListener
        shortcutViewBuilder.setClickListener(mClickListener);
        // Set LongClickListener
        shortcutViewBuilder.setLongClickListener(mLongClickListener);
        BubbleTextView bubbleTextView = shortcutViewBuilder.build();
        setPaddingTopForBubbleTextViewForPadVertical(bubbleTextView);
        LinearLayout linearLayout = new LinearLayout(mContext);
        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        linearLayout.addView(bubbleTextView);
        return new ViewHolder(linearLayout, bubbleTextView);
    }

    protected ViewHolder createTitleView(ViewGroup parent) {
        // The root and mView are the same view here. That is what sends these holders to
        // bindTitleView, because the view is neither a SystemSwitchIcon nor a BubbleTextView.
        View view = mLayoutInflater.inflate(R.layout.form_combination_choose_panel_header_layout, parent, false);
        view.setVisibility(View.VISIBLE);
        return new ViewHolder(view, view);
    }

    @Override
    public int getItemViewType(int position) {
        // An out-of-range position gets -1, which onCreateViewHolder treats as a title.
        if (position < 0 || position >= mAllElementList.size()) {
            return -1;
        }

        BaseRecyclerViewItem baseRecyclerViewItem = mAllElementList.get(position);
        boolean isShortcutItem = baseRecyclerViewItem instanceof ShortcutRecyclerViewItem;
        boolean isSystemSwitchItem = baseRecyclerViewItem instanceof SystemSwitchRecyclerViewItem;
        if (!(isShortcutItem || isSystemSwitchItem)) {
            return -1;
        }

        // GroupTitle
        String name = baseRecyclerViewItem.getAppTitle();
        // A non-empty app title makes any accepted element a group title, whatever its kind. For
        // example, a ShortcutRecyclerViewItem titled "Clock" gets 0, and the same item with an
        // empty title gets 1.
        if (!TextUtils.isEmpty(name)) {
            return 0;
        }

        // Shortcut
        if (isShortcutItem) {
            return 1;
        }

        // System Switch
        if (isSystemSwitchItem) {
            return 2;
        }

        return -1;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Optional<BaseRecyclerViewItem> cardInfo = getItemInfoByPosition(position);
        // Elements that are neither shortcut nor switch items are left unbound, and the recycled
        // view keeps whatever it showed before.
        if (!(cardInfo.get() instanceof ShortcutRecyclerViewItem) &&
                !(cardInfo.get() instanceof SystemSwitchRecyclerViewItem)) {
            return;
        }

        // SystemSwitchIcon must be tested before BubbleTextView because a switch icon is also a
        // BubbleTextView and would otherwise be bound as a shortcut.
        if (holder.mView instanceof SystemSwitchIcon) {
            bindSystemSwitchIcon(holder, position);
        } else if (holder.mView instanceof BubbleTextView) {
            bindShortcutView(holder, position);
        } else {
            bindTitleView(holder, position);
        }
    }

    /**
     * The top padding is changed only on a pure pad in portrait orientation. In every other case
     * the builder's padding is kept.
     */
    private void setPaddingTopForBubbleTextViewForPadVertical(BubbleTextView bubbleTextView) {
        if (!Utilities.isPurePad()) {
            return;
        }
        Configuration configuration = mContext.getResources().getConfiguration();
        if (configuration.orientation != Configuration.ORIENTATION_PORTRAIT) {
            return;
        }
        // For example, 5dp at density 2.0 gives 10px, and the int cast drops any fraction. The
        // start, end and bottom padding are kept.
        int topPadding = (int) LayoutUtil.dpToPx(mContext, 5.0f);
        bubbleTextView.setPadding(bubbleTextView.getPaddingStart(), topPadding,
                bubbleTextView.getPaddingEnd(), bubbleTextView.getPaddingBottom());
    }

    private void bindTitleView(ViewHolder holder, int position) {
        Optional<BaseRecyclerViewItem> cardInfo = getItemInfoByPosition(position);

        View view = holder.mView;
        ImageView appIconView = view.findViewById(R.id.app_icon);
        TextView textView = view.findViewById(R.id.app_name_textView);
        if (textView == null || appIconView == null) {
            return;
        }
        // With no element at this position, the Optional is empty and the recycled view keeps its
        // old text and icon.
        cardInfo.ifPresent(it -> textView.setText(it.getAppTitle()));
        cardInfo.ifPresent(it -> appIconView.setImageDrawable(it.getAppIcon()));
        // remove support card.
        ImageView arrowIconView = view.findViewById(R.id.app_name_support_cards_arrow);
        // INVISIBLE hides the arrow but keeps its space, so the title text stays where it is.
        arrowIconView.setVisibility(View.INVISIBLE);
        textView.setVisibility(View.VISIBLE);
    }

    private void bindSystemSwitchIcon(ViewHolder holder, int position) {
        // Visibility is restored before the bounds and type checks, so a rejected position still
        // shows the view with its previous content.
        holder.mView.setVisibility(View.VISIBLE);
        SystemSwitchIcon systemSwitchIcon = (SystemSwitchIcon) holder.mView;
        if (Utilities.isArrayIndexOutOfBounds(mAllElementList, position)) {
            return;
        }

        Object item = mAllElementList.get(position);
        if (!(item instanceof SystemSwitchRecyclerViewItem)) {
            return;
        }
        SystemSwitchRecyclerViewItem systemSwitchRecyclerViewItem = (SystemSwitchRecyclerViewItem) item;
        SystemSwitchInfo systemSwitchInfo = systemSwitchRecyclerViewItem.getSystemSwitchInfo();
        // The view tag is set to this SystemSwitchInfo, so code holding only the view can get back
        // the bound switch.
        systemSwitchIcon.setTag(systemSwitchInfo);
        SystemSwitchUtilsManager.setTitleForSwitch(
                systemSwitchIcon.getContext(), systemSwitchIcon, systemSwitchInfo);
        SystemSwitchUtilsManager.setIconForSwitch(
                systemSwitchIcon.getContext(), systemSwitchIcon, systemSwitchInfo);
        // The observer comes from the switch type, so each switch kind is watched by the observer
        // SystemSwitchUtilsManager keeps for that type.
        systemSwitchIcon.setModeStatusObserver(
                SystemSwitchUtilsManager.getSwitchObserver(systemSwitchInfo.getSystemSwitchType()));
    }

    private void bindShortcutView(ViewHolder holder, int position) {
        holder.mView.setVisibility(View.VISIBLE);
        BubbleTextView bubbleTextView = (BubbleTextView) holder.mView;
        if (Utilities.isArrayIndexOutOfBounds(mAllElementList, position)) {
            return;
        }

        Object item = mAllElementList.get(position);
        if (!(item instanceof ShortcutRecyclerViewItem)) {
            return;
        }
        ShortcutRecyclerViewItem shortcutRecyclerViewItem = (ShortcutRecyclerViewItem) item;
        // Items still flagged with a default icon get a runnable on FA_HELPER_EXECUTOR. Binding
        // does not wait for it and carries on with the current ShortcutInfo.
        if (shortcutRecyclerViewItem.getIsDefaultIcon()) {
            BindShourtcutInfoRunnable bindShourtcutInfoRunnable =
                    new BindShourtcutInfoRunnable(mAllElementList, position, ShortcutListAdapter.this);
            Executors.FA_HELPER_EXECUTOR.execute(bindShourtcutInfoRunnable);
        }

        ShortcutInfo shortcutInfo = shortcutRecyclerViewItem.getShortcutInfo();
        // Refresh ShortcutInfo
        bubbleTextView.applyFromShortcutInfo(shortcutInfo);
        // A container above 0 uses text style 2. Zero or a negative container uses style 0. For
        // example, container 5 gives 2 and container -100 gives 0.
        if (shortcutInfo.getContainer() > 0) {
            IconUtil.unifyTextViewProp(bubbleTextView, 2);
        } else {
            IconUtil.unifyTextViewProp(bubbleTextView, 0);
        }
    }

    private Optional<BaseRecyclerViewItem> getItemInfoByPosition(int position) {
        // This gives an empty Optional both for an out-of-range position and for a null element in
        // the list.
        return position < 0 || position >= mAllElementList.size()
                ? Optional.empty()
                : Optional.ofNullable(mAllElementList.get(position));
    }

    @Override
    public int getItemCount() {
        // The count includes title rows as well as shortcuts and switches, because all of them are
        // elements of the same list.
        return mAllElementList.size();
    }
}
