/*
 * Feeds a RecyclerView with one row per app or, when the list is null or empty, a single
 * empty-result placeholder. Each app row shows the app's name and icon and stores its package name
 * as the view tag. Tapping a row looks up that package's default form, opens it in a full sheet
 * and reports the click along with the adapter's type. refreshAppList replaces the context and the
 * list, then redraws every row.
 */
package com.huawei.android.launcher.abilityformmanager.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.abilityform.AbilityFormFullSheet;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityform.model.AbilityFormDataProvider;
import com.huawei.android.launcher.abilityform.utils.ShortcutListUtils;
import com.huawei.android.launcher.abilityformmanager.utils.AppInfo;
import com.huawei.android.launcher.abilityformmanager.utils.ServiceCardReporterUtils;
import com.huawei.android.launcher.abilityformmanager.utils.ServiceCardUtils;
import com.huawei.android.launcher.accessbilityutils.TalkBackUtils;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.Logger;

import java.util.List;
import java.util.Optional;

public class CardAppListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    private Context mContext;

    private List<AppInfo> mAppInfoList;

    /**
     * Passed unchanged to click reporting; it has no effect on layout.
     */
    private final int mType;

    /**
     * Adapter init
     *
     * @param context Context
     * @param appListData adapter Data
     * @param type card list type used when reporting clicks
     */
    public CardAppListAdapter(Context context, List<AppInfo> appListData, int type) {
        this.mContext = context;
        this.mAppInfoList = appListData;
        this.mType = type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 inflates an app row and any other type inflates the placeholder, matching the
        // values getItemViewType returns.
        if (viewType == 0) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.service_card_item, parent, false);
            return new DragHolder(view);
        } else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.service_card_search_empty, parent, false);
            return new EmptyHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof DragHolder) {
            DragHolder dragHolder = (DragHolder) holder;
            // Rows lacking either child view, or whose root is not a ViewGroup, are left unbound
            // and keep whatever a recycled holder showed.
            if (dragHolder.mIcon == null
                || dragHolder.mTitle == null
                || !(holder.itemView instanceof ViewGroup)) {
                Logger.err("CardAppListAdapter dragHolder is invalid.");
                return;
            }
            Optional<AppInfo> itemInfoOptional = getItemInfoByPosition(position);
            // An out-of-range position or a null entry also leaves the row as it was.
            if (itemInfoOptional.isPresent()) {
                AppInfo appInfo = itemInfoOptional.get();
                dragHolder.mTitle.setText(appInfo.getAppName());
                Optional<?> drawableOptional =
                    ShortcutListUtils.getTileViewIcon(mContext, appInfo.getPackageName());
                // A missing icon yields null, which clears the image instead of keeping the one
                // from a recycled row.
                Drawable iconDrawable = (Drawable) drawableOptional.orElse(null);
                dragHolder.mIcon.setImageDrawable(iconDrawable);
                // onClick reads the package name back from the tag, and the adapter is the single
                // listener shared by all rows.
                dragHolder.itemView.setTag(appInfo.getPackageName());
                dragHolder.itemView.setOnClickListener(this);
            }
        } else if (holder instanceof EmptyHolder) {
            EmptyHolder emptyHolder = (EmptyHolder) holder;
            if (emptyHolder.mText != null && emptyHolder.mImage != null) {
                emptyHolder.mText.setText(R.string.other_card_empty_text);
                emptyHolder.mImage.setImageResource(R.drawable.search_no_result);
            } else {
                Logger.err("CardAppListAdapteremptyHolder is null");
            }
        } else {
            Logger.err("CardAppListAdapterholder is invalid");
        }
    }

    @Override
    public int getItemCount() {
        // A null or empty list still reports one item so the placeholder appears, e.g. 0 apps
        // gives 1 and 3 apps gives 3.
        return CollectionUtil.isListEmpty(mAppInfoList) ? 1 : mAppInfoList.size();
    }

    /**
     * Refresh app list data
     *
     * @param context context
     * @param appInfos app list
     */
    public void refreshAppList(Context context, List<AppInfo> appInfos) {
        this.mContext = context;
        this.mAppInfoList = appInfos;
        notifyDataSetChanged();
    }

    private Optional<AppInfo> getItemInfoByPosition(int position) {
        if (CollectionUtil.isListEmpty(mAppInfoList)) {
            return Optional.empty();
        }
        if (position < 0 || position >= mAppInfoList.size()) {
            return Optional.empty();
        } else {
            return Optional.ofNullable(mAppInfoList.get(position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 0 for every app row while the list has entries, and 1 for the lone placeholder.
        if (!CollectionUtil.isListEmpty(mAppInfoList)) {
            return 0;
        }
        return 1;
    }

    @Override
    public void onClick(View view) {
        // Rapid repeat taps are dropped before any lookup happens.
        if (ServiceCardUtils.isQuickDoubleClick()) {
            Logger.info("CardAppListAdapter", "serviceCard onClick is quick double click");
            return;
        }
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        AbilityFormDataProvider abilityFormDataProvider = launcher.getModel().getAbilityFormDataProvider();
        Object object = view.getTag();
        // Only string tags, as set in onBindViewHolder, are handled.
        if (object instanceof String) {
            String packageName = (String) object;
            Optional<LauncherAbilityFormInfo> defaultFormInfo = abilityFormDataProvider.getDefaultFormInfo(packageName);
            // A package without a default form opens nothing and reports no click.
            if (defaultFormInfo.isPresent()) {
                LauncherAbilityFormInfo form = defaultFormInfo.get();

                TalkBackUtils.setDragLayerNoAccessibility();

                AbilityFormFullSheet.show(launcher, form, true, true, true);
                ServiceCardReporterUtils.reportClickCardItem(launcher, packageName, mType);
            }
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids simply mirror positions.
        return position;
    }

    /**
     * Holder for app rows; its lookups return null if the inflated layout lacks these ids, which
     * onBindViewHolder checks before binding.
     */
    static class DragHolder extends RecyclerView.ViewHolder {
        protected final ImageView mIcon;

        protected final TextView mTitle;

        DragHolder(View view) {
            super(view);
            mIcon = view.findViewById(R.id.service_card_item_icon);
            mTitle = view.findViewById(R.id.service_card_item_title);
        }
    }

    /**
     * Holder for the placeholder row; onBindViewHolder binds it only when both views were found.
     */
    static class EmptyHolder extends RecyclerView.ViewHolder {
        protected final TextView mText;

        protected final ImageView mImage;

        EmptyHolder(View view) {
            super(view);
            mText = view.findViewById(R.id.service_card_search_empty_text);
            mImage = view.findViewById(R.id.service_card_search_empty_img);
        }
    }
}
