/*
 * Builds a vertical card tile for the cast workspace: a rounded card container on top and a
 * centered title below, sized from the shared workspace cell layout. Callers either hand it a
 * rendered form view through refreshFormView, which moves that view into the card, or call
 * showDefaultView to show a loading image. Both run their work on the main thread, posting through
 * a main-looper handler when called from another thread. The layout is built lazily: if workspace
 * layout info is missing at construction, the refresh paths retry building it. All touches are
 * captured by the tile itself and, on release, turned into one cast operation sent to the
 * collaboration service.
 */
package com.huawei.android.launcher.castworkspace.component.fa;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.huawei.android.launcher.castworkspace.R;
import com.huawei.android.launcher.castworkspace.component.fa.model.FormItemInfo;
import com.huawei.android.launcher.abilityform.model.FormWrapper;
import com.huawei.android.launcher.castworkspace.config.CastLayoutConfig;
import com.huawei.android.launcher.castworkspace.data.CastCellLayoutInfo;
import com.huawei.android.launcher.castworkspace.service.CastCollaborationManager;
import com.huawei.android.launcher.castworkspace.service.ICastCollaborationService;
import com.huawei.android.launcher.castworkspace.utils.CalculatorUtils;
import com.huawei.android.launcher.castworkspace.utils.CastUtil;
import com.huawei.android.launcher.castworkspace.utils.Logger;
import com.huawei.android.launcher.communication.entry.CastOperate;
import com.huawei.uikit.hwadvancedcardview.widget.HwAdvancedCardView;

/**
 * 卡片View类
 *
 */
public class FormView extends LinearLayout {
    private static final String TAG = "FormView";

    /**
     * Event id of the cast operation built in onTouchEvent on every tap release.
     */
    private static final int EVENT_ID_START_ABILITY_SINK = 1009;

    /**
     * Key and value of the single int parameter added to that cast operation.
     */
    private static final String TOAST_TYPE = "toast_type";

    private static final int TOAST_TYPE_F_A = 1;

    private TextView mTitleTextView;

    /**
     * Bound to the main looper, so refresh tasks posted from worker threads touch views only on
     * the UI thread.
     */
    private Handler mUpdateHandler;

    /**
     * Set once in the constructor; combination tiles hide the title, fill their parent and get a
     * corner radius scaled by 0.9.
     */
    private boolean mIsCombinationForm;

    /**
     * Hosts either the rendered form content or the loading image. It stays null until initView
     * finds workspace layout info, and the refresh tasks use that null as their not-yet-built
     * marker.
     */
    private HwAdvancedCardView mContentView;

    public FormView(Context context, boolean isCombinationForm) {
        super(context);
        mUpdateHandler = new Handler(Looper.getMainLooper());
        mIsCombinationForm = isCombinationForm;
        initView(context);
    }

    /**
     * Returns before adding any child when workspace layout info is null, so a later call cannot
     * add duplicate views; the refresh tasks rely on this to retry.
     */
    private void initView(Context context) {
        if (CastLayoutConfig.getInstance().getWorkspaceLayoutInfo() == null) {
            Logger.warn(TAG, "initView: getWorkspaceLayoutInfo is null.");
            return;
        }
        setOrientation(LinearLayout.VERTICAL);

        mContentView = new HwAdvancedCardView(context);
        mContentView.setCardElevation(0.0f);
        mContentView.setElevation(0.0f);
        // 设置背景圆角度数，组合fa整体圆角比例为0.9f
        float cardRadius = context.getResources().getDimensionPixelOffset(R.dimen.form_view_corner_radius);
        // Example: a 20 px dimension gives an 18 px radius for a combination tile and stays 20 px
        // otherwise.
        cardRadius = mIsCombinationForm ? cardRadius * 0.9f : cardRadius;
        mContentView.setRadius(cardRadius);
        mContentView.setCardBackgroundColor(
                ResourcesCompat.getColor(context.getResources(), getCardBackgroundResId(), null));
        // Height starts at 0; the real width and height are assigned later by setFormViewSize or
        // setCombinationFormViewSize.
        LinearLayout.LayoutParams capsuleLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                0);
        capsuleLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        // Only standalone tiles get this top margin, and setFormViewSize subtracts the same
        // padding from the card height so that margin plus card still fit the cell span.
        if (!mIsCombinationForm && CastLayoutConfig.getInstance().getWorkspaceLayoutInfo() != null) {
            capsuleLayoutParams.topMargin = CastLayoutConfig.getInstance().getWorkspaceLayoutInfo().getAppIconPaddingTop();
        }
        addView(mContentView, capsuleLayoutParams);

        // 初始化标题
        mTitleTextView = new TextView(context);
        mTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                CalculatorUtils.getDimenPixelValue(context, R.dimen.cast_font_size));
        mTitleTextView.setTextColor(ResourcesCompat.getColor(getResources(),
                CastUtil.getTitleTextColor(context), null));
        mTitleTextView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams titleParams
                = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.topMargin = context.getResources().getDimensionPixelOffset(R.dimen.form_app_icon_drawable_padding);
        // Consumes any touch that reaches the title and only logs it.
        mTitleTextView.setOnTouchListener((view, motionEvent) -> {
            Logger.info(TAG, "fa on touch handler");
            return true;
        });
        addView(mTitleTextView, titleParams);
    }

    /**
     * Chooses the card color resource by whether the sink supports wallpaper blur; it is read only
     * when initView builds the card.
     */
    private int getCardBackgroundResId() {
        if (CastUtil.isSinkSupportWallpaperBlur()) {
            return R.color.cast_round_corner_background_new;
        } else {
            return R.color.cast_card_view_background;
        }
    }

    /**
     * Claiming every event here keeps the hosted form content and the title from receiving
     * touches, so the tile reacts as one unit through onTouchEvent.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return true;
    }

    /**
     * Always returns true so the rest of the gesture keeps arriving. Only ACTION_UP sends an
     * operation, so one tap sends one request while DOWN and MOVE are consumed silently; a missing
     * collaboration service drops the tap.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event == null) {
            Logger.warn(TAG, "get form view event is null return");
            return true;
        }
        ICastCollaborationService collaborationService = CastCollaborationManager
                .getInstance()
                .getCastCollaborationService();
        if (collaborationService == null) {
            Logger.warn(TAG, "get application item view, collaboration service is null");
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            collaborationService.phoneStyleCastOperation(new CastOperate.Builder()
                    .setEventId(EVENT_ID_START_ABILITY_SINK)
                    .addIntParam(TOAST_TYPE, TOAST_TYPE_F_A)
                    .create(), null);
        }
        return true;
    }

    /**
     * 刷新卡片View接口
     *
     * @param formItemInfo 卡片数据对象
     * @param formWrapper 卡片渲染View的对象
     */
    public void refreshFormView(FormItemInfo formItemInfo, FormWrapper formWrapper) {
        if (formItemInfo == null || formWrapper == null) {
            Logger.warn(TAG, "refreshView with invalid formItemInfo or formWrapper or formView");
            return;
        }
        // Retries initView if construction skipped it, then sets title, size and content in that
        // order. If layout info is still missing, the refresh is dropped with a warning.
        Runnable refreshTask = () -> {
            if (mContentView == null) {
                initView(getContext());
            }
            if (mContentView == null || mTitleTextView == null) {
                Logger.warn(TAG, "refreshFormView: form view is not initialized.");
                return;
            }
            mTitleTextView.setText(formItemInfo.getTitle());
            if (mIsCombinationForm) {
                setCombinationFormViewSize();
            } else {
                setFormViewSize(formItemInfo);
            }
            refreshFormContentView(formWrapper);
        };
        // UI操作切到UI线程执行
        if (Looper.myLooper() == Looper.getMainLooper()) {
            refreshTask.run();
        } else {
            mUpdateHandler.removeCallbacks(refreshTask);
            mUpdateHandler.post(refreshTask);
        }
    }

    /**
     * 展示默认View接口
     *
     * @param formItemInfo 卡片数据对象
     */
    public void showDefaultView(FormItemInfo formItemInfo) {
        if (formItemInfo == null) {
            Logger.warn(TAG, "show form default view with null form item info");
            return;
        }
        Runnable refreshTask = () -> {
            if (mContentView == null) {
                initView(getContext());
            }
            if (mContentView == null) {
                Logger.warn(TAG, "showDefaultView: form view is not initialized.");
                return;
            }
            if (mIsCombinationForm) {
                setCombinationFormViewSize();
            } else {
                setFormViewSize(formItemInfo);
            }
            // Replaces the themed background set in initView with white behind the loading image.
            mContentView.setCardBackgroundColor(Color.WHITE);
            ImageView imageView = new ImageView(getContext());
            imageView.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_fa_loading, null));
            int imageSize =
                    CalculatorUtils.getDimenPixelValue(getContext(), R.dimen.cast_form_default_image_size);

            FrameLayout.LayoutParams params
                    = new FrameLayout.LayoutParams(imageSize, imageSize);
            params.gravity = Gravity.CENTER;
            imageView.setLayoutParams(params);
            // Clears any earlier content or loading image, so the card holds only this one child.
            mContentView.removeAllViews();
            mContentView.addView(imageView);
        };
        // UI操作切到UI线程执行
        if (Looper.myLooper() == Looper.getMainLooper()) {
            refreshTask.run();
        } else {
            mUpdateHandler.removeCallbacks(refreshTask);
            mUpdateHandler.post(refreshTask);
        }
    }

    /**
     * A view can have only one parent, so the rendered form view is first detached from wherever
     * it was last shown; this clears every child of that old parent, not just this view.
     */
    private void refreshFormContentView(FormWrapper formWrapper) {
        if (formWrapper == null || formWrapper.getView() == null) {
            Logger.warn(TAG, "refreshFormContentView form: view is null");
            return;
        }
        View contentView = formWrapper.getView();
        if (contentView.getParent() instanceof ViewGroup) {
            ((ViewGroup) contentView.getParent()).removeAllViews();
        }
        // Makes the form content fill the card, whose size the refresh task set just before.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        contentView.setLayoutParams(params);
        mContentView.removeAllViews();
        mContentView.addView(contentView);
    }

    /**
     * 计算并设置FormView的宽高
     *
     * @param formItemInfo 卡片数据对象
     */
    private void setFormViewSize(FormItemInfo formItemInfo) {
        if (formItemInfo == null) {
            Logger.warn(TAG, "setFormViewSize with null form card view or form content default image");
            return;
        }
        CastCellLayoutInfo cellLayoutInfo = CastLayoutConfig.getInstance().getWorkspaceLayoutInfo();
        if (cellLayoutInfo == null) {
            Logger.warn(TAG, "setFormViewSize: getWorkspaceLayoutInfo is null.");
            return;
        }
        // Number of cells across the container, used as the span of wide forms.
        int realCellNum = CalculatorUtils.getContainerRealCellNumArr(0)[0];
        int horizontalMargin = CalculatorUtils.getDimenPixelValue(getContext(),
                R.dimen.cast_form_cell_width_column_margin_cell_x_four);
        int cellWidth = cellLayoutInfo.getCellWidth();
        int formWidth = 0;
        // Dimensions 1 and 2 span two cells, and 3 and 4 span the full row. With cellWidth 200,
        // margin 24 and 4 real cells, dimension 2 gives 376 and dimension 4 gives 776; any other
        // value leaves the width at 0.
        switch (formItemInfo.getFormDimension()) {
            case 1:
            case 2:
                formWidth = 2 * cellWidth - horizontalMargin;
                break;
            case 3:
            case 4:
                formWidth = cellWidth * realCellNum - horizontalMargin;
                break;
            default: // 不支持该大小的卡片展示，走默认分支
                break;
        }
        mContentView.getLayoutParams().width = formWidth;
        int cellHeight = cellLayoutInfo.getCellHeight();
        // Height is the vertical span from the metadata minus the top margin applied in initView
        // and the bottom margin; for example, cellHeight 250, spanY 2, padding 12 and margin 8
        // give 480.
        mContentView.getLayoutParams().height = cellHeight * formItemInfo.getMetaData().getSpanY() -
                cellLayoutInfo.getAppIconPaddingTop() - cellLayoutInfo.getFaBottomMargin();
    }

    /**
     * 设置组合FaView的宽高
     */
    public void setCombinationFormViewSize() {
        // Combination tiles show no title, and the card takes its parent's full size instead of a
        // computed cell size.
        if (mTitleTextView != null) {
            mTitleTextView.setVisibility(GONE);
        }
        if (mContentView != null) {
            mContentView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            mContentView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
    }
}
