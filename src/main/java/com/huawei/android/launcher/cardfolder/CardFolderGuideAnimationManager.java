/*
 * Runs a first-use guide that invites the user to turn their most-used folder into a card folder,
 * through a lazily created singleton and one shared Handler. checkToshowAnimation filters by
 * launcher type, feature flag, show history and current state, then posts
 * ShowCardGuideAnimationRunnable after 500 ms. That runnable rechecks the launcher and, if it is
 * still valid, overlays the guide view and records one more showing. When the step-one animations
 * end, RepeatClickRunnable replays the repeat animations every 3 seconds. showStepTwoAnimation
 * fades step one and, 150 ms later, ChangeToCardFolderRunnable converts the folder into a 2x2 card
 * folder. checkToshowAnimation, the step-one end listener and showStepTwoAnimation each call
 * removeCallbacksAndMessages(null), cancelling whatever else is pending.
 */
package com.huawei.android.launcher.cardfolder;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.huawei.android.launcher.FolderIcon;
import com.huawei.android.launcher.FolderInfo;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherProvider;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.accessbilityutils.TalkBackHelper;
import com.huawei.android.launcher.anim.AnimationManager;
import com.huawei.android.launcher.config.AnimatorConfig;
import com.huawei.android.launcher.continuityfolder.ContinuityFolderExchangeEventUtil;
import com.huawei.android.launcher.continuityfolder.exposure.CloudFolderExposureEventDispatcher;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.folder.FolderManager;
import com.huawei.android.launcher.newhomescreen.settings.NewHomeRecommendSettingsDbHelper;
import com.huawei.android.launcher.quickstep.util.LauncherState;
import com.huawei.android.launcher.report.LauncherReporter;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.RoPropConstant;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 新手引导动画管理类
 */
public class CardFolderGuideAnimationManager {
    /**
     * Created anew for every repeat round, so it holds only that round's animators.
     */
    private AnimatorSet mRepeatAnimatorSet;

    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that first
     * calls getInstance. Every delayed step in this class runs through it, and getHandler exposes
     * it to callers.
     */
    private Handler mHandler = new Handler();
    private RepeatClickRunnable mRepeatClickRunnable;
    private ShowCardGuideAnimationRunnable mShowCardGuideAnimationRunnable;
    private ChangeToCardFolderRunnable mChangeToCardFolderRunnable;

    private CardFolderGuideAnimationManager() {}

    /**
     * Returns the one instance held by SingletonHolder, which is created when that holder class
     * first loads.
     */
    public static synchronized CardFolderGuideAnimationManager getInstance() {
        return SingletonHolder.CARD_FOLDER_ANIMATION;
    }

    /**
     * 检查是否要显示引导动画
     * @param launcher：launcher对象
     * @param nextPage：下一页
     */
    public void checkToshowAnimation(Launcher launcher, int nextPage) {
        if (launcher == null || launcher.getWorkspace() == null) {
            Logger.warn("CardFolderGuideAnimationManager", "launcher or workspace is invalid");
            return;
        }
        int showCardDialogCount = Settings.getShowCardDialogCount();
        long lastShowCardDialogTime = Settings.getLastShowCardDialogTime();

        // Pending work from an earlier call is dropped before any check. A page change therefore
        // cancels a guide still waiting to appear, even when this call then returns early.
        mHandler.removeCallbacksAndMessages(null);
        if (Settings.getLauncherType() != 1
                && Settings.getLauncherType() != 4) {
            return;
        }
        // The guide is skipped while the show schedule forbids it, once any card folder exists, in
        // edit mode, or when the card folder feature is off.
        if (!isShowCardFolderGuideDialog(showCardDialogCount, lastShowCardDialogTime)
                || CardFolderUtils.hasCardFolder(launcher) || launcher.isInEditMode()
                || (!RoPropConstant.IS_CARD_FOLDER_ENABLE)) {
            return;
        }
        // 获取该页面使用最频繁的文件夹图标
        FolderIcon mFolderIcon = getHighFrequencyFolderIcon(launcher, nextPage);
        if (mFolderIcon == null || mFolderIcon.getInfo() == null) {
            Logger.warn("CardFolderGuideAnimationManager", "no use folder");
            return;
        }
        // The chosen folder needs a positive use count and must sit on the page being switched to.
        // The runnable checks the state again 500 ms later.
        if (mFolderIcon.getInfo().getUseCount() > 0
                && launcher.getWorkspace().getScreenIndexById(mFolderIcon.getInfo().getScreenId()) == nextPage) {
            mShowCardGuideAnimationRunnable = new ShowCardGuideAnimationRunnable(new WeakReference<>(launcher),
                    nextPage, new WeakReference<>(mFolderIcon));
            mHandler.postDelayed(mShowCardGuideAnimationRunnable, 500);
        }
    }

    /**
     * With 0, 1 or 2 earlier showings, the time since the last recorded showing must exceed 7, 14
     * or 30 days respectively; from 3 showings on this is always false.
     */
    private boolean isShowCardFolderGuideDialog(int showCount, long lastShowCardDialogTime) {
        long currentTime = System.currentTimeMillis();
        long duration = currentTime - lastShowCardDialogTime;
        // The long literal keeps the product from overflowing int. Thirty days is 2,592,000,000
        // ms, above Integer.MAX_VALUE of 2,147,483,647; seven days is 604,800,000 ms.
        return (showCount == 0 && duration > 7L * 24 * 60 * 60 * 1000)
                || (showCount == 1 && duration > 14L * 24 * 60 * 60 * 1000)
                || (showCount == 2 && duration > 30L * 24 * 60 * 60 * 1000);
    }

    /**
     * Picks the folder with the highest use count across all folders, settling ties in favor of
     * folders on nextPage. The caller then rejects a winner that is on another page or has zero
     * uses.
     */
    private FolderIcon getHighFrequencyFolderIcon(Launcher launcher, int nextPage) {
        FolderIcon targetFolderIcon = null;
        if (launcher == null) {
            return targetFolderIcon;
        }
        int maxUseCount = 0;
        FolderInfo targetFolderInfo = null;

        for (Map.Entry<Long, FolderInfo> entry : launcher.getFolders().entrySet()) {
            FolderInfo folderInfo = entry.getValue();
            // A null entry, or one already of item type 10 (the type clickToCreateCardFolder
            // assigns), ends the whole search with no result, not just that entry.
            if (folderInfo == null || folderInfo.getItemType() == 10) {
                return targetFolderIcon;
            }
            if (folderInfo.getContainer() == -101L) {
                continue;
            }
            // A strictly higher count wins regardless of page, so the maximum can end up on a page
            // other than nextPage.
            if (folderInfo.getUseCount() > maxUseCount) {
                maxUseCount = folderInfo.getUseCount();
                targetFolderInfo = folderInfo;
            } else if (folderInfo.getUseCount() == maxUseCount
                    && launcher.getWorkspace().getScreenIndexById(folderInfo.getScreenId()) == nextPage) {
                // Because maxUseCount starts at 0, a zero-use folder on nextPage can tie before
                // any target exists; the tie-break then returns null and no target is kept.
                targetFolderInfo = getTargetFolderinfoWhenSameCount(launcher, folderInfo, targetFolderInfo);
            } else {
                Logger.dbg("CardFolderGuideAnimationManager", "low frequency folder icon");
            }
        }
        if (targetFolderInfo == null) {
            return targetFolderIcon;
        }
        Logger.ii("CardFolderGuideAnimationManager", "max use count =" + maxUseCount);
        return targetFolderInfo.getFolderIcon();
    }

    /**
     * The caller has already found the newcomer on nextPage. It wins when the screen ids differ;
     * on the same screen, the folder earlier in reading order wins.
     */
    private FolderInfo getTargetFolderinfoWhenSameCount(Launcher launcher, FolderInfo folderInfo,
            FolderInfo targetFolderInfo) {
        if (folderInfo == null || targetFolderInfo == null) {
            return null;
        }
        if (targetFolderInfo.getScreenId() != folderInfo.getScreenId()) {
            return folderInfo;
        }
        int targetCellIndex = getCellIndex(launcher, targetFolderInfo);
        int currentCellIndex = getCellIndex(launcher, folderInfo);
        // Example with 4 columns: a target at cell (3,1) has index 7 and a folder at (1,2) has
        // index 9, so the target stays.
        if (currentCellIndex < targetCellIndex) {
            targetFolderInfo = folderInfo;
        }
        return targetFolderInfo;
    }

    private int getCellIndex(Context context, ItemInfo info) {
        if (info == null) {
            return -1;
        }
        int cellNumX = CellNumCalculator.getInstance(context).getCellNumX();
        // Row-major index: a folder at cellX 2, cellY 1 with 4 columns gets 1*4+2 = 6.
        return info.getCellY() * cellNumX + info.getCellX();
    }

    private void showCardGuideAnimation(Launcher launcher, FolderIcon folderIcon) {
        Logger.info("CardFolderGuideAnimationManager", "showCardGuideAnimation");

        if (launcher == null || launcher.getDragLayer() == null) {
            return;
        }
        // Inflated with the drag layer only as the source of layout params, not attached. It is
        // then added explicitly at match-parent size so the overlay covers the drag layer.
        View view = launcher.getLayoutInflater().inflate(R.layout.card_folder_guide_step_one_layout,
                launcher.getDragLayer(), false);
        if (!(view instanceof CardFolderGuideView)) {
            return;
        }
        CardFolderGuideView cardFolderGuideView = (CardFolderGuideView) view;
        // 将自定义布局作为普通View直接添加到DragLayer
        launcher.getDragLayer().addView(cardFolderGuideView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        cardFolderGuideView.registerNavigationEventObserver();

        // 设置新手引导动画期间的无障碍模式
        TalkBackHelper.setLauncherAccessibilityModeInCardFolderGuideAnimation(true);
        // 设置正在进行新手引导动画标志
        cardFolderGuideView.setInAnimation(true);
        // 设置上次操作时间为0
        cardFolderGuideView.setLastOperateTime(0);
        // 初始化各个View的位置关系
        cardFolderGuideView.initAllStepOneViewPosition(launcher, folderIcon);
        // 点击空白区域不进行处理
        cardFolderGuideView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting a listener makes the overlay clickable, so taps on its blank areas are
                // consumed and only logged instead of reaching the views beneath.
                Logger.info("CardFolderGuideAnimationManager", "cardFolderGuideView onclick");
            }
        });

        // 播放各种动画
        AnimatorSet monitorAnimatorSet = AnimationManager.createInterruptAnimSet(8,
                AnimationManager.InterruptType.END);
        List<Animator> animatorList = new ArrayList<>();
        // The guide view fills the list with its step-one animators, and all of them start
        // together.
        cardFolderGuideView.addAllStepOneAnimation(animatorList);
        monitorAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                Logger.info("CardFolderGuideAnimationManager", "CardGuideAnimation start");
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Logger.info("CardFolderGuideAnimationManager", "CardGuideAnimation end");
                // 3秒后开始重复点击动画
                cardFolderGuideView.setInAnimation(false);
                // Anything still queued is dropped before scheduling, so only one repeat chain
                // starts.
                mHandler.removeCallbacksAndMessages(null);
                mRepeatClickRunnable = new RepeatClickRunnable(new WeakReference<>(cardFolderGuideView));
                mHandler.postDelayed(mRepeatClickRunnable, 3000);
            }
        });
        monitorAnimatorSet.playTogether(animatorList);
        monitorAnimatorSet.start();
    }

    /**
     * Builds a fresh set each round from the guide view's repeat animators. A null view, as when
     * the weak reference has been cleared, ends the loop.
     */
    private void initRepeatClickAnimation(final CardFolderGuideView cardFolderGuideView) {
        if (cardFolderGuideView == null) {
            return;
        }
        mRepeatAnimatorSet = AnimationManager.createInterruptAnimSet(8, AnimationManager.InterruptType.END);
        List<Animator> animatorList = new ArrayList<>();
        cardFolderGuideView.addRepeatAnimation(animatorList);
        mRepeatAnimatorSet.playTogether(animatorList);

        mRepeatAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Only the repeat task is removed, so a pending conversion task survives. Each
                // round posts the next one 3 s after it ends, looping until the handler is cleared
                // or the view is gone.
                mHandler.removeCallbacks(mRepeatClickRunnable);
                mRepeatClickRunnable = new RepeatClickRunnable(new WeakReference<>(cardFolderGuideView));
                mHandler.postDelayed(mRepeatClickRunnable, 3000);
            }
        });
        mRepeatAnimatorSet.start();
    }

    private void clickToCreateCardFolder(Launcher launcher, FolderIcon mCreateCardFolderIcon,
            CardFolderGuideView cardFolderGuideView) {
        if (launcher == null || mCreateCardFolderIcon == null || cardFolderGuideView == null) {
            return;
        }
        ItemInfo info = mCreateCardFolderIcon.getFolderInfo();
        if (info == null || launcher.getWorkspace() == null) {
            return;
        }
        // The folder becomes item type 10 with a fixed 2x2 span and 2x2 minimum span, all set
        // before createCardFolder receives the info.
        info.setItemType(10);
        info.setSpanX(2).setSpanY(2);
        info.setMinSpanX(2).setMinSpanY(2);
        // The page is read before and after creation so that the exposure event gets both values.
        int currentPage = launcher.getWorkspace().getCurrentPage();
        FolderManager.getInstance().createCardFolder(info, null, mCreateCardFolderIcon);
        ContinuityFolderExchangeEventUtil.folderIcon2CardFolderEvent(info);
        CloudFolderExposureEventDispatcher.createCardFolderExposure(currentPage,
                launcher.getWorkspace().getCurrentPage(), info);
        // Writes the flag value "1" through the recommend-settings helper once the card folder has
        // been created.
        NewHomeRecommendSettingsDbHelper.setHasCardOrCardfoler(launcher.getContentResolver(), "1");
    }

    /**
     * 第一阶段结束后，准备第二阶段动画
     * @param launcher launcher
     * @param folderIcon folderIcon
     * @param cardFolderGuideView cardFolderGuideView
     */
    public void showStepTwoAnimation(Launcher launcher, FolderIcon folderIcon,
            CardFolderGuideView cardFolderGuideView) {
        if (launcher == null || folderIcon == null || cardFolderGuideView == null) {
            return;
        }
        // 隐藏诱导动画
        cardFolderGuideView.setInAnimation(true);
        cardFolderGuideView.startStepOneViewDisappearAnimation();

        // 150毫秒以后创建卡片文件夹
        mHandler.removeCallbacksAndMessages(null);
        // The repeat loop and any other pending task are cancelled before the conversion is
        // queued, so the conversion starts 150 ms after the disappear animation begins.
        mChangeToCardFolderRunnable = new ChangeToCardFolderRunnable(
                new WeakReference<>(launcher), new WeakReference<>(cardFolderGuideView), new WeakReference<>(folderIcon));
        mHandler.postDelayed(mChangeToCardFolderRunnable, 150);
    }

    /**
     * 变成卡片文件夹后，添加各种图片出现动画
     * @param animatorList animatorList
     * @param cardFolder cardFolder
     * @param list list
     * @param folderImageView folderImageView
     * @param cardFolderGuideView cardFolderGuideView
     */
    public void addCardFolderTipAnimationAfterChangeToCardFolder(List<Animator> animatorList,
            CardFolder cardFolder, AnimatorConfig list, ImageView folderImageView,
            CardFolderGuideView cardFolderGuideView) {
        if (cardFolder == null || list == null || cardFolderGuideView == null) {
            return;
        }
        // The launcher singleton is needed to inflate the tip layout; without it nothing is added.
        if (Launcher.getLauncher() == null) {
            return;
        }
        View view = Launcher.getLauncher().getLayoutInflater().inflate(R.layout.card_folder_guide_image_layout,
                cardFolderGuideView, false);
        // The card folder's subtree is hidden from accessibility services, and this happens even
        // if inflation yields another view type.
        cardFolder.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        if (!(view instanceof CardFolderImageLayout)) {
            return;
        }
        CardFolderImageLayout cardFolderImageLayout = (CardFolderImageLayout) view;
        cardFolderGuideView.addView(cardFolderImageLayout,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        cardFolderImageLayout.initAllView(cardFolder, list, folderImageView, cardFolderGuideView);
        // Appear animators are appended to the caller's list; starting them is left to the caller.
        cardFolderImageLayout.addAllViewAppearAnimation(animatorList);
    }

    /**
     * 获取handler对象
     * @return Handler
     */
    public Handler getHandler() {
        return mHandler;
    }

    private static class SingletonHolder {
        private static final CardFolderGuideAnimationManager CARD_FOLDER_ANIMATION = new CardFolderGuideAnimationManager();
    }

    /**
     * Holds the page and folder chosen when the task was posted; run repeats the checks because
     * the launcher state may have changed during the delay.
     */
    private static class ShowCardGuideAnimationRunnable implements Runnable {
        WeakReference<Launcher> mLauncher;
        int mNextPage;
        WeakReference<FolderIcon> mFolderIcon;

        ShowCardGuideAnimationRunnable(WeakReference<Launcher> launcher, int nextPage, WeakReference<FolderIcon> folderIcon) {
            mLauncher = launcher;
            mNextPage = nextPage;
            mFolderIcon = folderIcon;
        }

        @Override
        public void run() {
            Launcher launcher = mLauncher.get();
            // Each early return skips this showing without touching the stored count or time, so a
            // later page switch can try again.
            if (launcher == null || launcher.isPaused()) {
                return;
            }
            if (!launcher.hasWindowFocus()) {
                return;
            }
            if (launcher.getDragController() == null || launcher.getDragController().isDragging()) {
                return;
            }
            if (!launcher.isInState(LauncherState.NORMAL)) {
                return;
            }
            FolderIcon folderIcon = mFolderIcon.get();
            if (folderIcon == null) {
                return;
            }

            if (launcher.getWorkspace() == null || launcher.getIsInTouch()) {
                return;
            }
            // The user must still be on the same page, the folder must still be there, edit mode
            // must be off, no card folder may exist yet and no folder may be open.
            if (launcher.getWorkspace().getCurrentPage() == mNextPage
                    && launcher.getWorkspace().getScreenIndexById(folderIcon.getInfo().getScreenId()) == mNextPage
                    && !launcher.isInEditMode()
                    && !CardFolderUtils.hasCardFolder(launcher)
                    && launcher.getWorkspace().getOpenFolder() == null) {
                CardFolderGuideAnimationManager.getInstance().showCardGuideAnimation(launcher, folderIcon);

                // The count is raised only after the guide is shown; it feeds the 7, 14 and 30-day
                // schedule in isShowCardFolderGuideDialog. The report reads the stored count back
                // after the update.
                Settings.setShowCardGuideDialogCount(LauncherProvider.getProviderContext(),
                        Settings.getShowCardDialogCount() + 1);
                LauncherReporter.reportData(launcher.getApplicationContext(), 956,
                        "{\"showCount\":%d}", Settings.getShowCardDialogCount());
                // The current time becomes the base for the next interval check.
                Settings.setLastShowCardGuideDialogTime(LauncherProvider.getProviderContext(),
                        System.currentTimeMillis());
            }
        }
    }

    private static class RepeatClickRunnable implements Runnable {
        WeakReference<CardFolderGuideView> mCardFolderGuideView;

        RepeatClickRunnable(WeakReference<CardFolderGuideView> cardFolderGuideView) {
            mCardFolderGuideView = cardFolderGuideView;
        }

        @Override
        public void run() {
            // The view is held weakly, so once the guide is collected, get() yields null and
            // initRepeatClickAnimation stops the loop.
            if (mCardFolderGuideView != null) {
                getInstance().initRepeatClickAnimation(mCardFolderGuideView.get());
            }
        }
    }

    private static class ChangeToCardFolderRunnable implements Runnable {
        WeakReference<Launcher> mLauncher;
        WeakReference<CardFolderGuideView> mCardFolderGuideView;
        WeakReference<FolderIcon> mFolderIcon;

        ChangeToCardFolderRunnable(WeakReference<Launcher> launcher, WeakReference<CardFolderGuideView> cardFolderGuideView,
                                   WeakReference<FolderIcon> folderIcon) {
            mLauncher = launcher;
            mCardFolderGuideView = cardFolderGuideView;
            mFolderIcon = folderIcon;
        }

        @Override
        public void run() {
            // All three targets are held weakly. If any has been collected, get() yields null and
            // clickToCreateCardFolder returns without converting anything.
            if (mLauncher != null && mFolderIcon != null && mCardFolderGuideView != null) {
                getInstance().clickToCreateCardFolder(mLauncher.get(), mFolderIcon.get(), mCardFolderGuideView.get());
            }
        }
    }
}
