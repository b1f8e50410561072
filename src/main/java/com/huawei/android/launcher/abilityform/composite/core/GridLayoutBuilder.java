/*
 * Fills a GridLayout for a composed card from a ComposedAbilitiesInfo. The grid is either inflated
 * here or supplied by the caller. Callers set the info, and optionally a refresh observer, through
 * the chaining setters, then call build. build returns null when the context or info is missing or
 * invalid; otherwise it sizes the grid from the template config and adds views in three passes.
 * The first pass adds one horizontal row of app icons or toggle buttons per grid row, the second
 * adds one form host view per child ability, and the third adds an invisible placeholder that
 * reserves space for a scene illustration. Throughout, X positions and spans map to grid rows and
 * Y to columns. Cells are given zero size with weights equal to their span, so space is shared in
 * proportion.
 */
package com.huawei.android.launcher.abilityform.composite.core;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.huawei.android.launcher.BubbleTextViewWrapper;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.RightTopMarkUpdaterManager;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.XiaoyiSwitchScenesBtn;
import com.huawei.android.launcher.abilityform.AbilityFormHostView;
import com.huawei.android.launcher.abilityform.AbilityFormUtil;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityform.multimode.AbilityFormGenericMotionFocusListener;
import com.huawei.android.launcher.abilityform.multimode.AbilityFormOnKeyListener;
import com.huawei.android.launcher.abilityform.view.builder.BaseGridLayoutBuilder;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PerfTestUtils;
import com.huawei.android.launcher.utils.evil.EvilAppHelper;
import com.huawei.android.launcher.utils.system.RtlUtil;

import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalInt;

/**
 * grid layout builder
 * if gridLayout is null,create it, otherwise use the existed grid layout.
 */
public class GridLayoutBuilder extends BaseGridLayoutBuilder {
    private static final String TAG = "GridLayoutBuilder ";

    /**
     * Source of everything built, including config, apps, child abilities, parent and scene. It
     * must be set before build.
     */
    private ComposedAbilitiesInfo mComposedInfo;

    /**
     * Optional listener attached to every child ability view. It is also handed the grid on each
     * build.
     */
    private ChildAbilityRefreshObserver mChildAbilityRefreshObserver;

    GridLayoutBuilder(Context context) {
        super(context);
        // The layout is inflated without a parent. mGridLayout is only assigned when its root
        // really is a GridLayout.
        final View rootView = View.inflate(context, R.layout.xiaoyi_grid_layout, null);
        if (rootView instanceof GridLayout){
            mGridLayout = (GridLayout) rootView;
        }
    }

    /**
     * Reuses an existing grid so that new views are added to it rather than to a freshly inflated
     * one.
     */
    GridLayoutBuilder(Context context, GridLayout gridLayout) {
        super(context);
        mGridLayout = gridLayout;
    }

    private boolean isParametersValid() {
        return mContext != null && mComposedInfo != null && mComposedInfo.isValid();
    }

    public GridLayout build() {
        if (!isParametersValid()) {
            return null;
        }

        // The observer receives the grid before any child view registers it as a refresh listener
        // in setGridCellViews.
        if (mChildAbilityRefreshObserver != null){
            mChildAbilityRefreshObserver.setGridLayout(mGridLayout);
        }
        mGridLayout.setColumnCount(mComposedInfo.getConfig().getColumnCount());
        mGridLayout.setRowCount(mComposedInfo.getConfig().getRowCount());
        setGridCellViews();
        return mGridLayout;
    }

    /**
     * The order matters because addView appends. Apps come first, then child abilities, then the
     * illustration placeholder, and that is the grid's child order.
     */
    private void setGridCellViews() {
        setAppViews();
        setChildAbilityViews();
        addIllustrationView();
    }

    /**
     * Groups apps by positionX, which is the grid row. Each row becomes one horizontal
     * LinearLayout spanning columns from the smallest to the largest positionY. Apps at columns 1
     * and 3 of row 2 give a layout at row 2, column 1, span 3 - 1 + 1 = 3. Each app has weight 1,
     * so the two split that width in half and column 2 is not left empty.
     */
    private void setAppViews() {
        final Map<Integer, List<RecommendAppInfo>> appInfoGroup = CollectionUtil
                .groupBy(mComposedInfo.getChildApps(), RecommendAppInfo::getPositionX);
        appInfoGroup.forEach((positionX, appInfoList) -> {
            appInfoList.sort(Comparator.comparingInt(RecommendAppInfo::getPositionY));
            Logger.info(TAG,
                    String.format(Locale.ROOT, "setAppViews positionX:%d", positionX));
            // The orElse(0) fallbacks below only apply to an empty group.
            OptionalInt minPositionY = appInfoList.stream()
                    .mapToInt(RecommendAppInfo::getPositionY)
                    .min();
            OptionalInt maxPositionY = appInfoList.stream()
                    .mapToInt(RecommendAppInfo::getPositionY)
                    .max();
            GridLayout.LayoutParams layoutParams = getAppGroupLayoutParams(positionX,
                    minPositionY.orElse(0), maxPositionY.orElse(0) - minPositionY.orElse(0) + 1);
            LinearLayout layout = new LinearLayout(mContext);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            mGridLayout.addView(layout, layoutParams);
            appInfoList.forEach(appInfo -> {
                LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(0,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                linearParams.weight = 1;
                // Every app except those at the row's first column gets a column gap on its start
                // side: the right margin in RTL, otherwise the left.
                if (appInfo.getPositionY() != minPositionY.orElse(0)) {
                    if (RtlUtil.isRtl(mContext.getResources())) {
                        linearParams.rightMargin = mComposedInfo.getConfig().getColumnMargin();
                    } else {
                        linearParams.leftMargin = mComposedInfo.getConfig().getColumnMargin();
                    }
                }
                // Toggle-button services become a button. Other apps become an icon view, and an
                // app with no intent gives null and is left out of the row.
                if (appInfo.isToggleButtonService()) {
                    layout.addView(createButton(appInfo), linearParams);
                } else {
                    final View appView = createAppView(appInfo);
                    if (appView != null) {
                        layout.addView(appView, linearParams);
                    }
                }
            });
        });
    }

    /**
     * Spans one row with weight 1 and span columns with weight span. Width and height are 0, so
     * the weights alone decide the size.
     */
    private GridLayout.LayoutParams getAppGroupLayoutParams(int positionX, int positionY, int span) {
        GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
        layoutParams.width = 0;
        layoutParams.height = 0;
        layoutParams.rowSpec = GridLayout.spec(positionX, 1, 1.0f);
        layoutParams.columnSpec = GridLayout.spec(positionY, span, span);
        setChildViewLayoutParams(layoutParams, positionX, positionY);
        return layoutParams;
    }

    /**
     * The button carries its app info as a tag, and a click fires the app's intent. The long-click
     * handler returns true, so the long press is consumed and nothing else reacts to it.
     */
    private XiaoyiSwitchScenesBtn createButton(RecommendAppInfo appInfo) {
        XiaoyiSwitchScenesBtn button = new XiaoyiSwitchScenesBtn(mContext);
        button.addView(View.inflate(mContext, R.layout.xiaoyi_scenes_switch_toggle, null));
        button.setTag(appInfo);
        button.setHapticFeedbackEnabled(false);
        button.setOnClickListener(new RecommendAppOnClickListener(appInfo.mIntent));
        button.setOnLongClickListener(view -> true);
        return button;
    }

    /**
     * Returns null when the app has no intent. The app takes the parent card's container when a
     * parent exists.
     */
    private View createAppView(RecommendAppInfo appInfo) {
        if (appInfo.mIntent == null) {
            return null;
        }
        if (mComposedInfo.getParentInfo() != null) {
            appInfo.setContainer(mComposedInfo.getParentInfo().getContainer());
        }
        final BubbleTextViewWrapper appView = new BubbleTextViewWrapper(mContext);
        // Beta perf traces bracket the two setup steps so each one's cost can be measured
        // separately.
        PerfTestUtils.beginTraceForBeta("addAppViewInfo");
        addAppViewInfo(appView, appInfo);
        PerfTestUtils.endTraceForBeta();
        PerfTestUtils.beginTraceForBeta("adaptForMultiMode");
        adaptForMultiMode(appView, appInfo);
        PerfTestUtils.endTraceForBeta();
        return appView;
    }

    private void addAppViewInfo(BubbleTextViewWrapper appView,
                                RecommendAppInfo appInfo) {
        // The unread count is looked up by component and user, then stored on the app together
        // with a number bitmap for drawing.
        final int unreadCount = RightTopMarkUpdaterManager
                .getUnreadNumByComponentName(appInfo.getComponent(), appInfo.getUser());
        appInfo.setUnreadCount(unreadCount);
        appInfo.setUnReadNumBitmap(Utilities.getNum(appView.getContext(), unreadCount));
        appView.setTag(appInfo);
        appInfo.setIconView(appView);
        appView.setTextVisibility(false);
        appView.setInfo(appInfo);
        // This click listener is given the view as well as the intent, unlike the toggle button's
        // listener.
        appView.setOnClickListener(new RecommendAppOnClickListener(appInfo.mIntent, appView));
        appView.setHapticFeedbackEnabled(false);
        // Long press goes to the launcher when one exists. Without a launcher the icon gets no
        // long-click handler and a warning is logged.
        final Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            Logger.warn(TAG, "appView has not set on long click listener");
        } else {
            appView.setOnLongClickListener(launcher);
        }
        // The icon may be swapped by EvilAppHelper for the intent's component. This is skipped
        // when the app has no intent.
        Bitmap icon = AbilityFormUtil.getAppIcon(appInfo);
        Intent intent = appInfo.getIntent();
        if (intent != null) {
            icon = EvilAppHelper.getFixIconIfNeed(intent.getComponent(), icon);
        }
        appView.createIcon(icon);
        new RecommendAppBadgeInfoController(mComposedInfo.getParentInfo()).initRecommendAppBadgeInfo(
                appInfo, appView);
    }

    /**
     * Children are marked as preview when the model exists but abilities are not ready yet. A
     * missing model means no preview.
     */
    private void setChildAbilityViews() {
        final LauncherModel launcherModel = LauncherApplication.getActiveInstance().getModel();
        boolean isPreview = false;
        if (launcherModel != null) {
            isPreview = !launcherModel.isAbilityReady();
        }
        Logger.dbg(TAG, String.format(Locale.ENGLISH, "setGridCellViews isPreview = %b", isPreview));
        final List<LauncherAbilityFormInfo> childAbilityList = mComposedInfo.getChildAbilityList();
        setChildAbilityPreviewFlag(isPreview, childAbilityList);
        // A lone child is one with no app rows and exactly one child ability. Only such a child
        // keeps square corners.
        final boolean isSoleChild = CollectionUtil.isListEmpty(mComposedInfo.getChildApps())
                && childAbilityList.size() == 1;
        if (!childAbilityList.isEmpty()) {
            for (LauncherAbilityFormInfo childAbilityInfo : childAbilityList) {
                // The parent form id stays -1 when the child or the parent info is null. Otherwise
                // the child also takes the parent's screen id.
                long parentFormId = -1L;
                if (childAbilityInfo != null && mComposedInfo.getParentInfo() != null) {
                    childAbilityInfo.setScreenId(mComposedInfo.getParentInfo().getScreenId());
                    parentFormId = mComposedInfo.getParentInfo().getFormId();
                }
                // A null child info yields a null view, which addChildAbilityView ignores.
                addChildAbilityView(mGridLayout,
                        createOneChildAbilityView(mGridLayout, childAbilityInfo, isSoleChild,
                                parentFormId),
                        childAbilityInfo);
            }
        }
    }

    /**
     * Rows come from cellX/spanX and columns from cellY/spanY, each with weight equal to its span.
     * A 2x1 child at cell (0,1) spans rows 0 to 1 and column 1.
     */
    private void addChildAbilityView(GridLayout gridLayout,
                                     AbilityFormHostView childView, LauncherAbilityFormInfo info) {
        if (childView == null) {
            return;
        }
        final GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
        layoutParams.width = 0;
        layoutParams.height = 0;
        layoutParams.rowSpec = GridLayout.spec(info.getCellX(), info.getSpanX(), info.getSpanX());
        layoutParams.columnSpec = GridLayout.spec(info.getCellY(), info.getSpanY(), info.getSpanY());
        setChildViewLayoutParams(layoutParams, info.getCellX(), info.getCellY());

        gridLayout.addView(childView, layoutParams);
    }

    /**
     * The view is inflated against the grid without being attached, so only the layout params set
     * in addChildAbilityView apply once it is added.
     */
    private AbilityFormHostView createOneChildAbilityView(ViewGroup viewParent,
                                                          LauncherAbilityFormInfo info, boolean isSoleChild,
                                                          long parentFormId) {
        if (info == null) {
            return null;
        }

        Logger.info(TAG, String.format(Locale.ENGLISH, "createOneChildAbilityView parentFormId=%d, info=%s, ",
                parentFormId, info));
        final View inflatedView = LayoutInflater.from(mContext)
                .inflate(R.layout.ability_form_host_view, viewParent, false);
        if (!(inflatedView instanceof AbilityFormHostView)) {
            return null;
        }
        final AbilityFormHostView rootView = (AbilityFormHostView) inflatedView;
        rootView.setTag(info);
        rootView.setPadding(0, 0, 0, 0);
        // The default image is sized by the child's form layout: value 1 takes the small size and
        // any other value the normal size.
        ImageView imageView = rootView.findViewById(R.id.ability_form_host_view_content_default_image);
        int size = getDefaultAbilityImgSize(info.getFormLayout());
        imageView.getLayoutParams().width = size;
        imageView.getLayoutParams().height = size;
        // Corners are rounded to 12 dp in pixels, for example 36 px at density 3. A sole child
        // keeps square corners.
        if (!isSoleChild) {
            rootView.setRoundCorners(mContext.getResources().getDisplayMetrics().density
                    * 12.0f);
        }
        rootView.setTitleGone();
        rootView.setHapticFeedbackEnabled(false);
        if (mChildAbilityRefreshObserver != null) {
            rootView.addRefreshListener(mChildAbilityRefreshObserver);
        }

        final Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            Logger.warn(TAG, "abilityFormHostView has not set on long click listener");
        } else {
            rootView.setOnLongClickListener(launcher);
            // With a launcher present, long press goes to it and the host is asked to refresh this
            // view with the child's info.
            launcher.getAbilityFormHost().refreshView(info, rootView);
        }
        rootView.deleteFaBorder();
        adaptForMultiMode(rootView, info);
        return rootView;
    }

    private int getDefaultAbilityImgSize(int childAbilityFormLayout) {
        if (childAbilityFormLayout == 1) {
            return mContext.getResources()
                    .getDimensionPixelSize(R.dimen.ability_form_default_view_small_size);
        } else {
            return mContext.getResources()
                    .getDimensionPixelSize(R.dimen.ability_form_default_view_normal_size);
        }
    }

    /**
     * Makes the view reachable by keyboard and generic motion input, using one shared listener for
     * both motion and focus changes. The background is cleared to transparent, and the app name,
     * when non-empty, becomes the accessibility description.
     */
    private void adaptForMultiMode(View view, ItemInfo info) {
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.setDefaultFocusHighlightEnabled(false);
        view.setOnKeyListener(new AbilityFormOnKeyListener());
        final AbilityFormGenericMotionFocusListener listener = new AbilityFormGenericMotionFocusListener();
        view.setOnGenericMotionListener(listener);
        view.setOnFocusChangeListener(listener);
        view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        view.setBackgroundColor(Color.TRANSPARENT);
        if (info == null) {
            return;
        }
        final String label = info.getAppName();
        if (!TextUtils.isEmpty(label)) {
            view.setContentDescription(label);
        }
    }

    /**
     * Cells after the first row get the row gap on top. Cells after the first column get the
     * column gap on the start side, which is the right in RTL and the left otherwise.
     */
    private void setChildViewLayoutParams(GridLayout.LayoutParams layoutParams, int positionX, int positionY) {
        final TemplateConfig config = mComposedInfo.getConfig();
        if (positionX > 0) {
            layoutParams.topMargin = config.getRowMargin();
        }
        if (positionY > 0) {
            if (RtlUtil.isRtl(mContext.getResources())) {
                layoutParams.rightMargin = config.getColumnMargin();
            } else {
                layoutParams.leftMargin = config.getColumnMargin();
            }
        }
    }

    /**
     * Only display mode 1 reserves space. The placeholder covers sceneSpanX rows and sceneSpanY
     * columns from (0,0). It is INVISIBLE rather than GONE so that GridLayout still counts its
     * cells.
     */
    private void addIllustrationView() {
        Optional.ofNullable(mComposedInfo.getSceneInfo()).ifPresent(scenesInfo -> {
            if (scenesInfo.getDisplayMode() == 1) {
                GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
                layoutParams.width = 0;
                layoutParams.height = 0;
                int spanX = mComposedInfo.getComposedAbilities().getSceneSpanX();
                int spanY = mComposedInfo.getComposedAbilities().getSceneSpanY();
                layoutParams.rowSpec = GridLayout.spec(0, spanX, spanX);
                layoutParams.columnSpec = GridLayout.spec(0, spanY, spanY);
                View useTheX = new View(mContext);
                useTheX.setVisibility(View.INVISIBLE);
                mGridLayout.addView(useTheX, layoutParams);
            }
        });
    }

    /**
     * The preview flag is set only when preview applies, the form id is positive, and both the JS
     * module name and code path are non-empty. In every other case it is cleared, so an old flag
     * does not carry over into a rebuild.
     */
    private void setChildAbilityPreviewFlag(boolean isPreview, List<LauncherAbilityFormInfo> childAbilityList) {
        for (LauncherAbilityFormInfo childAbilityInfo : childAbilityList) {
            if (isPreview && childAbilityInfo.getFormId() > 0
                    && !TextUtils.isEmpty(childAbilityInfo.getJsFormModuleName())
                    && !TextUtils.isEmpty(childAbilityInfo.getJsFormCodePath())) {
                childAbilityInfo.setIsPreview(true);
            } else {
                childAbilityInfo.setIsPreview(false);
            }
        }
    }

    /**
     * Returns this so it can be chained with setComposedInfo before build.
     */
    public GridLayoutBuilder setChildAbilityRefreshObserver(ChildAbilityRefreshObserver refreshObserver) {
        mChildAbilityRefreshObserver = refreshObserver;
        return this;
    }

    public GridLayoutBuilder setComposedInfo(ComposedAbilitiesInfo composedInfo) {
        mComposedInfo = composedInfo;
        return this;
    }
}
