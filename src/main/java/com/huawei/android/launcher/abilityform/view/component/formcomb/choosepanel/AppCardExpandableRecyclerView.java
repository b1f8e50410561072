package com.huawei.android.launcher.abilityform.view.component.formcomb.choosepanel;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.android.launcher.R;
import com.huawei.android.launcher.abilityform.cache.AppNameCache;
import com.huawei.android.launcher.abilityform.view.adapter.AppCardsListAdapter;

/**
* component in up and down layout when form combination which show the applications' cards name.
*/
public class AppCardExpandableRecyclerView extends FormCombinationExpandableRecyclerView {
    /**
     * constructor for default.
     *
     * @param context the context
     * @param attrs the attributes of the XML tag that is inflating the view.
     */
    public AppCardExpandableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    String getAppNameByGroupIndex(int groupIndex) {
        String pkgName = "";
        RecyclerView.Adapter adapter = getAdapter();
        // Any other adapter type yields an empty name, which getSection turns into an empty
        // section.
        if (!(adapter instanceof AppCardsListAdapter)) {
            return pkgName;
        }

        // The header is a package name, or the grouping key "otherPkgName".
        String packageName = ((AppCardsListAdapter) adapter).getHeader(groupIndex);
        return getAppName(getContext(), packageName);
    }

    /**
     * get the true name of an application according the name of pkgName.
     * @param context the context of the application.
     * @param appName the name of package which to query the corresponding true name of application.
     * @return the name which be found, empty if the package name is empty.
     */
    private String getAppName(Context context, String appName) {
        if (TextUtils.isEmpty(appName)) {
            return "";
        }
        // The "otherPkgName" key has no real app, so it is shown as the localized other apps label
        // instead of a cached app name.
        return appName.equals("otherPkgName") ? context.getResources().getString(R.string.other_apps) :
                AppNameCache.getSupportAbilityFormAppName(appName);
    }
}
