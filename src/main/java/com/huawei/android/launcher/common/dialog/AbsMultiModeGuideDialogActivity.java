/*
 * Base activity for guide dialogs that show several swipeable pages. initBaseVariables caches the
 * subclass's page count and its per-page lists. onStart then calls createAndShowDialog.
 * createDialog inflates the template, fills a view pager with one DialogSlideContentView per page,
 * binds a dot indicator and builds the AlertDialog. Every page's Lottie animation is started; all
 * pages but the last advance the pager when their animation ends, and the last page loops. After
 * showing, each page's animation container is sized from the dialog width, and onStop finishes the
 * activity.
 */
package com.huawei.android.launcher.common.dialog;

import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.graphics.Point;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.airbnb.lottie.LottieAnimationView;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.common.dialog.adapter.SlideContentViewPagerAdapter;
import com.huawei.android.launcher.common.dialog.bean.TitleDescriptionId;
import com.huawei.android.launcher.common.dialog.component.AdaptiveHeightHwViewPager;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.uikit.hwdotspageindicator.widget.HwDotsPageIndicator;
import com.huawei.uikit.hwviewpager.widget.HwViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * 具有多版本引导图
 *
 */

public abstract class AbsMultiModeGuideDialogActivity extends AbsDialogActivity {
    private AdaptiveHeightHwViewPager mHwViewPager;
    private List<String> mAnimJsonFilePathList;
    private List<Boolean> mIsAnimationViewList;
    /**
     * Cached once in initBaseVariables and used as the bound for every page loop here;
     * onPageSelected calls getMultiDialogCount again instead.
     */
    private int mMultiDialogCount = 0;
    /**
     * Filled by initMultiDialogSlideContentViewList; the list index equals the pager position.
     */
    private List<DialogSlideContentView> mMultiDialogSlideContentViewList;
    private List<TitleDescriptionId> mTextIdList;

    @Override
    protected void initBaseVariables() {
        super.initBaseVariables();
        // The count must be read first, because it sizes the view list and bounds later loops over
        // the subclass lists.
        mMultiDialogCount = getMultiDialogCount();
        mMultiDialogSlideContentViewList = new ArrayList<>(mMultiDialogCount);
        mAnimJsonFilePathList = getAnimJsonFilePathList();
        mIsAnimationViewList = getIsAnimationViewList();
        mTextIdList = getTextIdList();
    }

    @Override
    protected void createDialog() {
        // The result is empty when the activity is finishing or the dialog is already showing, so
        // nothing is rebuilt in those cases.
        Optional<View> optionalView = initDialogView();
        if (!optionalView.isPresent()) {
            return;
        }
        View dialogView = optionalView.get();

        // The pager must exist before initDotIndicator binds to mHwViewPager; the dialog is built
        // last from the filled view.
        initViewPager(dialogView);
        initDotIndicator(dialogView);
        createDialogInstance(dialogView);
    }

    /**
     * 初始化dot indicator
     *
     * @param dialogView 弹窗主体
     */
    protected void initDotIndicator(View dialogView) {
        if (dialogView == null) {
            return;
        }
        // The dots view is looked up inside its container view, not directly on the dialog root.
        HwDotsPageIndicator indicator = dialogView.findViewById(R.id.page_indicator_container).
                findViewById(R.id.dots_page_indicator);
        indicator.setViewPager(mHwViewPager);
        indicator.setDotColor(getBaseContext().getResources().getColor(com.huawei.android.launcher.R.color.guide_dot));
    }

    /**
     * 创建弹窗
     *
     * @param dialogView 弹窗主体
     */
    protected void createDialogInstance(View dialogView) {
        if (dialogView == null) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);

        // The overridable hook delegates to the abstract core method by default.
        initButtonsForDialogInstance(builder);
        mDialogInstance = builder.create();
        // Outside touches do not close the dialog, but the back key cancels it and fires the
        // cancel listener.
        mDialogInstance.setCanceledOnTouchOutside(false);
        mDialogInstance.setCancelable(true);
        mDialogInstance.setOnCancelListener(getDialogCancelListener());
        mDialogInstance.setOnDismissListener(getDialogDismissListener());
    }

    /**
     * 初始化弹窗按钮，子类可覆写以修改按钮样式
     *
     * @param builder AlertDialog.Builder对象
     */
    protected void initButtonsForDialogInstance(AlertDialog.Builder builder) {
        initButtonsForDialogInstanceCore(builder);
    }

    /**
     * 初始化弹窗按钮
     *
     * @param builder AlertDialog.Builder对象
     */
    protected abstract void initButtonsForDialogInstanceCore(AlertDialog.Builder builder);

    /**
     * 加载弹窗布局
     *
     * @return 弹窗主体
     */
    protected Optional<View> initDialogView() {
        if (isFinishing() || DialogActivityHelper.isDialogInstanceShowing(mDialogInstance)) {
            return Optional.empty();
        }
        return Optional.ofNullable(LayoutInflater.from(this).inflate(R.layout.dialog_activity_multi_mode_template_layout, null));
    }

    /**
     * 初始化滑动页
     *
     * @param dialogView 未被填充的弹窗主体
     */
    protected void initViewPager(View dialogView) {
        if (dialogView == null) {
            return;
        }
        mHwViewPager = dialogView.findViewById(R.id.slide_view_pager);
        mHwViewPager.setMaxHeight(calcMaxSlideContentHeight());
        if (mHwViewPager == null) {
            return;
        }

        // The page views must exist before the adapter is built from the list, and before the
        // listeners are registered on their image views.
        initMultiDialogSlideContentViewList();
        SlideContentViewPagerAdapter hwViewPagerAdapter = new SlideContentViewPagerAdapter(mMultiDialogSlideContentViewList);
        mHwViewPager.setAdapter(hwViewPagerAdapter);
        mHwViewPager.setCurrentItem(0);
        mHwViewPager.setOnPageChangeListener(new HwViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // 不做任何操作
                return;
            }

            @Override
            public void onPageSelected(int position) {
                // Positions beyond the count are ignored, so the list lookup stays in range.
                if (position >= getMultiDialogCount()) {
                    return;
                }

                // Selecting a page replays that page's animation from the shared list.
                ImageView imageView = mMultiDialogSlideContentViewList.get(position).getImageView();
                if (imageView instanceof LottieAnimationView) {
                    ((LottieAnimationView) imageView).playAnimation();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // 不做任何操作
                return;
            }
        });

        // Runs last because it reads the page views that were just created.
        registerAutoNextPageListener();
    }

    /**
     * 计算多版本弹窗动画内容高度上限
     *
     * @return 多版本弹窗动画内容高度上限
     */
    private int calcMaxSlideContentHeight() {
        // 计算多版本弹窗动画内容高度上限
        int maxContentHeightPercents = getBaseContext().getResources().
                getInteger(R.integer.multi_mode_dialog_content_max_height_percents);
        // For example, with a 2400 px screen height and 50 from the resource, the maximum height
        // is 1200 px.
        Point screenSize = CellNumCalculator.getScreenSize(getBaseContext());
        // The float math keeps the fraction before the cast truncates toward zero.
        return (int) ((float) screenSize.y * maxContentHeightPercents / 100.0F);
    }

    /**
     * 创建多版本滑动元素列表并初始化
     */
    private void initMultiDialogSlideContentViewList() {
        for (int i = 0; i < mMultiDialogCount; i++) {
            // Each page gets its own light-themed context wrapper around the base context.
            DialogSlideContentView dialogSlideContentView =
                    new DialogSlideContentView(new ContextThemeWrapper(getBaseContext(), android.R.style.Theme_DeviceDefault_Light));

            // 1. 初始化动画图片资源
            initImageView(dialogSlideContentView, i);

            // 2. 初始化文本资源
            initTextArea(dialogSlideContentView, i);

            mMultiDialogSlideContentViewList.add(dialogSlideContentView);
        }
    }

    /**
     * 初始化文本资源
     *
     * @param dialogSlideContentView 滑动窗口样式模板
     * @param index 多版本滑动窗口对象索引
     */
    private void initTextArea(DialogSlideContentView dialogSlideContentView, int index) {
        if (dialogSlideContentView == null) {
            return;
        }

        if (dialogSlideContentView.getTitleTextView() == null || dialogSlideContentView.getDescriptionTextView() == null) {
            return;
        }

        // An index with no text entry leaves that page's text unset instead of throwing.
        if (index < 0 || index >= mTextIdList.size()) {
            return;
        }

        dialogSlideContentView.getTitleTextView().setText(mTextIdList.get(index).getTitleId());
        dialogSlideContentView.getDescriptionTextView().setText(mTextIdList.get(index).getDescriptionId());
    }

    /**
     * 初始化动画图片资源
     *
     * @param dialogSlideContentView 滑动窗口样式模板
     * @param index 多版本滑动窗口对象索引
     */
    private void initImageView(DialogSlideContentView dialogSlideContentView, int index) {
        ImageView imageView = dialogSlideContentView.getImageView();
        if (imageView == null) {
            return;
        }

        // The flag list must have an entry for every index, because get throws otherwise. Pages
        // whose flag is false, or whose image view is not a Lottie view, get no animation.
        if (mIsAnimationViewList.get(index) && imageView instanceof LottieAnimationView) {
            LottieAnimationView lottieAnimationView = (LottieAnimationView) imageView;
            lottieAnimationView.playAnimation();

            // Only the last page loops; earlier pages end their animation, which lets the page
            // advance.
            if (index == mMultiDialogCount - 1) {
                lottieAnimationView.loop(true);
            }
            lottieAnimationView.setAnimation(mAnimJsonFilePathList.get(index));
            // When the inherited flag is set, the folder is fetched for each animated page, stored
            // in mImageAssetsFolder and given to the view.
            if (mIsUseImageAssetsFolder) {
                // 设置统一的图片资源目录
                mImageAssetsFolder = getImageAssetsFolder();
                lottieAnimationView.setImageAssetsFolder(mImageAssetsFolder);
            }
        }
    }

    /**
     * 注册自动跳转监听器
     */
    private void registerAutoNextPageListener() {
        // The bound count - 1 skips the last page, so with two pages only page 0 can auto-advance.
        for (int i = 0; i < mMultiDialogCount - 1; ++i) {
            ImageView imageView = mMultiDialogSlideContentViewList.get(i).getImageView();
            if (imageView instanceof LottieAnimationView) {
                ((LottieAnimationView) imageView).addAnimatorUpdateListener(new WaitNextPageAnimatorUpdateListener());
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // 创建并显示弹窗
        createAndShowDialog();
    }

    @Override
    protected void doBusinessAfterShowDialog() {
        super.doBusinessAfterShowDialog();

        // 设置动画容器高度为弹窗内容宽度的 2/3
        if (!(mAnimViewSizeCalculator instanceof GuideDialogAnimViewSizeCalculator)) {
            return;
        }

        // Each page's container is found in that page's own view and sized against the shown
        // dialog's window.
        for (int i = 0; i < mMultiDialogCount; ++i) {
            FrameLayout frameLayout = mMultiDialogSlideContentViewList.get(i).findViewById(R.id.animation_view_container_layout);
            ((GuideDialogAnimViewSizeCalculator) mAnimViewSizeCalculator)
                    .setHeightForAnimViewContainer(getBaseContext(), mDialogInstance, frameLayout);
        }

        //更新ViewPager高度
        mHwViewPager.requestLayout();
    }

    @Override
    protected AnimViewSizeCalcStrategy getAnimViewSizeCalculator() {
        return new GuideDialogAnimViewSizeCalculator();
    }

    @Override
    protected void cancelLottie() {
        // A null or empty list means no pages were built, so there is nothing to cancel.
        if (CollectionUtil.isListEmpty(mMultiDialogSlideContentViewList)) {
            return;
        }
        for (DialogSlideContentView dialogSlideContentView : mMultiDialogSlideContentViewList) {
            ImageView imageView = dialogSlideContentView.getImageView();
            if (imageView instanceof LottieAnimationView) {
                ((LottieAnimationView) imageView).cancelAnimation();
            }
        }
    }

    /**
     * 获取弹窗对应的动画JSON格式文件，以折叠屏、平板、手机为渠道维度
     *
     * @return 弹窗动画JSON格式文件
     */
    protected abstract List<String> getAnimJsonFilePathList();

    /**
     * Per-page flags telling initImageView whether to set up an animation; one entry is needed per
     * page.
     */
    protected abstract List<Boolean> getIsAnimationViewList();

    /**
     * 多版本对话框数量
     *
     * @return 多版本对话框数量
     */
    protected abstract int getMultiDialogCount();

    /**
     * Per-page title and description resource ids, indexed like the other page lists.
     */
    protected abstract List<TitleDescriptionId> getTextIdList();

    @Override
    protected void onStop() {
        super.onStop();
        // Finishing on stop means that leaving the activity closes the guide instead of keeping it
        // for a later return.
        finish();
    }

    /**
     * Attached to every page except the last, it moves the pager one page forward.
     */
    private class WaitNextPageAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            if (animation == null) {
                return;
            }
            // The compare is <= 0 when the animated fraction is at least 1.0, meaning the
            // animation reached its end.
            if (Float.compare(1.0f, animation.getAnimatedFraction()) <= 0) {
                mHwViewPager.setCurrentItem(mHwViewPager.getCurrentItem() + 1);
            }
        }
    }
}
