/*
 * RecyclerView adapter for the service card search results: each matching app gets a row with its
 * icon and name, and the part of the name that matched the query is highlighted. A single "no
 * results" row takes the place of an empty list. getItemViewType chooses type 4 (app row) or 8
 * (empty row) from whether the list is empty, and getItemCount gives 0 for a null list, 1 for an
 * empty one and the size otherwise. Icons load on a worker thread and are matched to the holder
 * through the package name tag. Tapping a row opens that app's default card in a full sheet and
 * closes the search sheet's edit fields, if setSheet was called.
 */
package com.huawei.android.launcher.abilityformmanager.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.abilityform.AbilityFormFullSheet;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityform.model.AbilityFormDataProvider;
import com.huawei.android.launcher.abilityform.utils.ShortcutListUtils;
import com.huawei.android.launcher.abilityformmanager.utils.ServiceCardReporterUtils;
import com.huawei.android.launcher.abilityformmanager.utils.ServiceCardUtils;
import com.huawei.android.launcher.accessbilityutils.TalkBackUtils;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.thread.ThreadPoolManager;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

public class CardSearchAppListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    private Context mContext;

    private List<ServiceCardSearchSheet.AllAppItem> mAppInfoList;

    private ServiceCardSearchSheet mSheet;

    public CardSearchAppListAdapter(Context applicationContext, List<ServiceCardSearchSheet.AllAppItem> supportAppInfoList) {
        mContext = applicationContext;
        mAppInfoList = supportAppInfoList;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 4 inflates an app row; any other type, in practice 8 from getItemViewType, inflates
        // the empty-result view.
        if (viewType == 4) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.service_card_search_item, parent, false);

            return new DragHolder(view);
        } else {
            View emptyView = LayoutInflater.from(mContext).inflate(R.layout.service_card_search_empty, parent, false);
            return new EmptySearchHolderView(emptyView);
        }
    }

    @Override
    @SuppressLint("ResourceType")
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof DragHolder) {
            DragHolder dragHolder = (DragHolder) holder;
            // A row layout lacking the icon or title view is logged and left unbound.
            if (dragHolder.mIcon == null
                    || dragHolder.mTitle == null
                    || !(holder.itemView instanceof ViewGroup)) {
                Logger.err("CardSearchAppListAdapter holder is invalid.");
                return;
            }

            Optional<ServiceCardSearchSheet.AllAppItem> itemInfoOpt = getItemInfoByPosition(position);
            if (itemInfoOpt.isPresent()) {
                ServiceCardSearchSheet.AllAppItem itemInfo = itemInfoOpt.get();
                ((DragHolder) holder).mTitle.setText(itemInfo.getAppName());
                ((DragHolder) holder).mIcon.setImageDrawable(null);

                // Icon lookup runs off the main thread and the result is posted back through the
                // launcher's UI thread.
                ThreadPoolManager.executeRunnable(() -> {
                    Drawable drawable = ShortcutListUtils.getTileViewIcon(mContext, itemInfo.getPackageName())
                            .orElse(null);
                    Launcher launcher = Launcher.getLauncher();
                    if (launcher == null) {
                        return;
                    }
                    launcher.runOnUiThread(() -> {
                        // The tag is the package name set below during binding; if the holder was
                        // rebound to app B before app A's icon arrived, the tag is B and A's icon
                        // is dropped.
                        if (Objects.equals(holder.itemView.getTag(), itemInfo.getPackageName())) {
                            ((DragHolder) holder).mIcon.setImageDrawable(drawable);
                        }
                    });
                }, "CardSearchAppListAdapter.onBindViewHolder");

                // The package name tag is used both for the icon check above and by onClick to
                // find the default form.
                holder.itemView.setTag(itemInfo.getPackageName());
                holder.itemView.setOnClickListener(this);
                // Highlights the matched range [mStartIndex, mEndIndex) with an exclusive end; for
                // example, start 0 and end 3 on "Calendar" colours "Cal". Indices of -1 mean no
                // match and leave the plain title.
                if (itemInfo.mEndIndex != -1 && itemInfo.mStartIndex != -1 && itemInfo.mEndIndex >= itemInfo.mStartIndex) {
                    SpannableString spannableString = new SpannableString(itemInfo.getAppName());
                    spannableString.setSpan(new ForegroundColorSpan(mContext.getColor(
                            R.color.card_search_match)),
                            itemInfo.mStartIndex, itemInfo.mEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ((DragHolder) holder).mTitle.setText(spannableString);
                }
            }
        } else if (holder instanceof EmptySearchHolderView) {
            EmptySearchHolderView emptySearchView = (EmptySearchHolderView) holder;
            emptySearchView.mText.setText(R.string.card_search_empty_text);
            emptySearchView.mImage.setBackgroundResource(R.drawable.search_no_result);
        }
    }

    /**
     * refresh search card app list
     *
     * @param list search app infos
     */
    public void refreshAppList(List<ServiceCardSearchSheet.AllAppItem> list) {
        mAppInfoList = list;
        notifyDataSetChanged();
    }

    private Optional<ServiceCardSearchSheet.AllAppItem> getItemInfoByPosition(int position) {
        if (CollectionUtil.isListEmpty(mAppInfoList)) {
            return Optional.empty();
        }

        // Out-of-range positions give an empty Optional instead of throwing.
        if (position < 0 || position >= mAppInfoList.size()) {
            return Optional.empty();
        }
        return Optional.ofNullable(mAppInfoList.get(position));
    }

    @Override
    public void onClick(View view) {
        if (ServiceCardUtils.isQuickDoubleClick()) {
            Logger.info("CardSearchAppListAdapter", "search service card onClick is quick double click");
            return;
        }

        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        AbilityFormDataProvider formDataProvider = launcher.getModel().getAbilityFormDataProvider();
        // Only rows bound with a package name tag respond; an app with no default form does
        // nothing.
        if (view.getTag() instanceof String) {
            String pkgName = (String) view.getTag();
            Optional<LauncherAbilityFormInfo> formInfoOpt = formDataProvider.getDefaultFormInfo(pkgName);
            if (formInfoOpt.isPresent()) {
                // The soft keyboard is hidden before the full sheet covers the search field.
                InputMethodManager imm = mContext.getSystemService(InputMethodManager.class);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
                }

                if (mSheet != null) {
                    mSheet.closeEdits();
                }

                AbilityFormFullSheet.show(launcher, formInfoOpt.get(), true, true, true);
                ServiceCardReporterUtils.reportClickCardItem(
                        launcher, pkgName, 2);
                TalkBackUtils.setDragLayerNoAccessibility();
            }
        }
    }

    @Override
    public int getItemCount() {
        // For example, a null list gives 0 rows, an empty list gives 1 (the no-results row), and
        // five apps give 5.
        return mAppInfoList == null
                ? 0
                : mAppInfoList.isEmpty()
                        ? 1
                        : mAppInfoList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends on the whole list, not on the position, so an empty list's single row
        // is always type 8.
        if (!CollectionUtil.isListEmpty(mAppInfoList)) {
            return 4;
        } else {
            return 8;
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids follow a row's position rather than its app.
        return position;
    }

    public void setSheet(ServiceCardSearchSheet serviceCardSearchSheet) {
        mSheet = serviceCardSearchSheet;
    }

    static class DragHolder extends RecyclerView.ViewHolder {
        protected final ImageView mIcon;

        protected final TextView mTitle;

        DragHolder(View view) {
            super(view);
            mIcon = view.findViewById(R.id.service_card_search_item_icon);
            mTitle = view.findViewById(R.id.service_card_search_item_title);
        }
    }

    static class EmptySearchHolderView extends RecyclerView.ViewHolder {
        protected final TextView mText;

        protected final ImageView mImage;

        EmptySearchHolderView(View emptyView) {
            super(emptyView);
            mText = emptyView.findViewById(R.id.service_card_search_empty_text);
            mImage = emptyView.findViewById(R.id.service_card_search_empty_img);
        }
    }
}
