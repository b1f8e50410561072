/*
 * Supplies the full-sheet pager pages, one per form info in the list handed in. instantiateItem
 * inflates a page around a host view, hides its default view, applies the full-sheet scale, binds
 * the info, asks the shared form host to refresh the view, sizes it with a calculator and wires
 * the full sheet as the tap and long-press listener before adding the page. The full sheet's
 * Z-axis flag chooses between a rotated page with a top margin and a centred one, and the selected
 * index set from outside decides which page gets an accessibility description.
 */
package com.huawei.android.launcher.abilityform;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.abilityform.view.AbilityFormCardView;
import com.huawei.android.launcher.accessbilityutils.TalkBackUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.uikit.hwviewpager.widget.HwPagerAdapter;

import java.util.List;
import java.util.Locale;

/**
 * AbilityFormListAdapter
 *
 */
public class AbilityFormListAdapter extends HwPagerAdapter {
    /**
     * Held by reference, not copied, so getCount follows whatever the caller later does to this
     * list; a null list counts as zero pages.
     */
    private final List<LauncherAbilityFormInfo> mAbilityFormList;

    private final AbilityFormHost mAbilityFormHost;

    private final View.OnClickListener mAbilityFormClickListener;

    private final View.OnLongClickListener mAbilityFormLongClickListener;

    /**
     * Last object passed to setPrimaryItem; stays null until the pager first calls it.
     */
    private View mCurrentView;

    private AbilityFormFullSheet mAbilityFormFullSheet;

    /**
     * Index of the selected page for accessibility; -1 means none yet, and announceFormHostView
     * skips every page until it is set.
     */
    private int mViewPagerSelectedItem = -1;

    /**
     * constructor
     *
     * @param abilityFormList ability form list
     * @param form ability form full sheet
     */
    public AbilityFormListAdapter(List<LauncherAbilityFormInfo> abilityFormList, AbilityFormFullSheet form) {
        mAbilityFormList = abilityFormList;
        mAbilityFormFullSheet = form;
        Logger.info("AbilityFormListAdapter ", String.format(Locale.ENGLISH, "mAbilityFormList size=%d",
                getCount()));
        // The same full sheet object handles both taps and long presses on every page.
        mAbilityFormClickListener = mAbilityFormFullSheet;
        mAbilityFormLongClickListener = mAbilityFormFullSheet;
        // Launcher.getLauncher() must be non-null here, and the form host is captured once for the
        // adapter's lifetime.
        mAbilityFormHost = Launcher.getLauncher().getAbilityFormHost();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated without attaching; the page joins the container only at the end, after the host
        // view is fully set up.
        RelativeLayout pagerItemLayout = (RelativeLayout) Launcher.getLauncher().getLayoutInflater().inflate(
                R.layout.ability_form_full_sheet_container, container, false);

        // An out-of-range position gets the bare layout back, never added to the container and
        // with no host view set up.
        if (Utilities.isArrayIndexOutOfBounds(mAbilityFormList, position)) {
            Logger.err("AbilityFormListAdapter ", String.format(Locale.ENGLISH, "instantiateItem position[%d] "
                + "is index crossing.", position));
            return pagerItemLayout;
        }
        final LauncherAbilityFormInfo formInfo = mAbilityFormList.get(position);
        formInfo.setIsNeedBlurBackground(true);
        final AbilityFormHostView hostView = pagerItemLayout
                .findViewById(R.id.ability_form_host_view_in_full_sheet);

        FrameLayout defaultLayout = hostView.getHostDefaultView();
        if (defaultLayout != null) {
            // full sheet host view is used to display preview or refreshing view, it should be invisible
            defaultLayout.setVisibility(View.GONE);
        }
        AbilityFormCardView formCardView = hostView.findViewById(R.id.ability_form_host_view_content);
        formCardView.setForceClipRoundCorner(true);

        setViewBaseScale(formInfo, hostView);

        formInfo.setAbilityFormHostView(hostView);
        hostView.setAbilityFormInfoNeedBlur(formInfo, "FORM_MANAGEMENT");
        // The full-sheet extra is added only when the info has an intent and does not support
        // setting a default form.
        if (formInfo.getIntent() != null && !formInfo.isSupportSetDefaultForm()) {
            formInfo.getIntent().putExtra("ohos.extra.param.key.form_on_mgr_sheet", 1);
        }
        // The view is refreshed before the calculator and layout steps below size it.
        mAbilityFormHost.refreshView(formInfo, hostView);
        // The calculator is built from the info's form layout and updated with the info before
        // updatePaddingAndSize applies it to the host view.
        final AbilityFormCalculator calc = new AbilityFormCalculator(container.getContext(),
                formInfo.getFormLayout());
        calc.updateInfo(formInfo);
        setLayoutRotation(pagerItemLayout);
        setHostViewLayout(hostView);
        hostView.updatePaddingAndSize(calc);
        // The host view's tag carries the form info so it can be read back from the clicked view,
        // while the page layout's own tag carries the position.
        hostView.setTag(formInfo);
        hostView.setTextVisible(false);
        hostView.setTextSize(0);
        hostView.setHapticFeedbackEnabled(false);
        hostView.setOnClickListener(mAbilityFormClickListener);
        hostView.setOnLongClickListener(mAbilityFormLongClickListener);
        pagerItemLayout.setTag(position);
        container.addView(pagerItemLayout);
        // Runs after the page is in the container; only the currently selected page gets a
        // description.
        announceFormHostView(hostView, formInfo, position);
        return pagerItemLayout;
    }

    /**
     * If the pager has not been laid out its height is 0, and in Z-axis mode the host view then
     * gets plain wrap-content params with no rule or margin.
     */
    private void setHostViewLayout(View hostView) {
        View pagerView = mAbilityFormFullSheet.findViewById(R.id.ability_form_viewpager);
        if (pagerView == null) {
            return;
        }
        int pageHeight = pagerView.getHeight();
        setHostViewLayout(hostView, pageHeight);
    }

    /**
     * set host view layout
     *
     * @param hostView ability form host view
     * @param pageHeight page height
     */
    public void setHostViewLayout(View hostView, int pageHeight) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        Logger.info("AbilityFormListAdapter ", String.format(Locale.ENGLISH, "setHostViewLayout getPageHeight = %d",
                pageHeight));
        refreshHostViewLayout(lp, pageHeight);

        if (hostView != null) {
            Logger.info("AbilityFormListAdapter ", "hostView:" + hostView.getClass().getName() + hostView);
            hostView.setLayoutParams(lp);
        }
    }

    /**
     * refresh for ability form list
     *
     * @param lp relative layout params
     * @param pageHeight page height
     */
    public void refreshHostViewLayout(RelativeLayout.LayoutParams lp, int pageHeight) {
        if (lp == null) {
            Logger.warn("AbilityFormListAdapter ", "refreshHostViewLayout lp is null");
            return;
        }

        // In Z-axis mode the view is centred horizontally and pushed down by 23 percent of the
        // page height plus one pixel, so a 1000 px page gives (int) 230.0 + 1 = 231 px; a
        // non-positive height leaves lp untouched.
        if (mAbilityFormFullSheet.isZAxisAnimationSupport()) {
            if (pageHeight <= 0) {
                return;
            }

            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            // top margin is a fixed ratio of the page height
            lp.setMargins(0, (int) (pageHeight * 0.23f) + 1, 0, 0);
        } else {
            // Without Z-axis support the host view is centred in both directions and no margin is
            // set.
            lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        }
    }

    private void setLayoutRotation(RelativeLayout pagerItemLayout) {
        if (mAbilityFormFullSheet.isZAxisAnimationSupport()) {
            // The page is turned upside down only in Z-axis mode, the same mode that gets the top
            // margin in refreshHostViewLayout.
            pagerItemLayout.setRotation(180.0f);
        }
    }

    private void setViewBaseScale(final LauncherAbilityFormInfo formInfo, AbilityFormHostView hostView) {
        // set the scale used in the full sheet
        float baseScale = formInfo.getScaleInFullSheet();
        hostView.setScaleX(baseScale);
        hostView.setScaleY(baseScale);
    }

    private void announceFormHostView(AbilityFormHostView hostView, LauncherAbilityFormInfo formInfo, int position) {
        // Nothing is set unless TalkBack is on.
        if (!TalkBackUtils.isTalkbackEnabled()) {
            return;
        }
        // accessibility support
        if (mViewPagerSelectedItem < 0) {
            return;
        }
        // Only the selected page gets the joined form and host descriptions and is made
        // non-clickable; pages built before setViewPageSelectedItem is called keep their defaults.
        if (mViewPagerSelectedItem == position) {
            CharSequence description = formInfo.getFormDescription() + hostView.getFormHostViewDescription();
            hostView.setContentDescription(description);
            hostView.setClickable(false);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Other object types are ignored. Children are removed first, so the host view is detached
        // from the page before the page leaves the container.
        if (object instanceof RelativeLayout) {
            RelativeLayout pagerItemLayout = (RelativeLayout) object;
            // remove all hostView
            pagerItemLayout.removeAllViews();
            container.removeView(pagerItemLayout);
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // A non-view object leaves the previous primary view in place.
        if (!(object instanceof View)) {
            Logger.err("AbilityFormListAdapter ", "setPrimaryItem object is not a view");
            return;
        }
        mCurrentView = (View) object;
    }

    public View getPrimaryItem() {
        return mCurrentView;
    }

    @Override
    public int getCount() {
        return mAbilityFormList == null ? 0 : mAbilityFormList.size();
    }

    /**
     * Do not have data observer.
     *
     * @param observer Unused
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // Do not have data observer.
    }

    /**
     * Do not have data observer.
     *
     * @param observer Unused
     */
    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        // Do not have data observer.
    }

    /**
     * set view selected item
     *
     * @param postion view selected item
     */
    public void setViewPageSelectedItem(int postion) {
        // This must be set before a page is built for it to take effect there, since the
        // description is applied only in instantiateItem.
        mViewPagerSelectedItem = postion;
    }
}
