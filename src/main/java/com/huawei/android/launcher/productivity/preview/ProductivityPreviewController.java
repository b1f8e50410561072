/*
 * Shows a floating window above a hotseat icon that lists thumbnails of that app's recent tasks,
 * and hides it again. showIconPreview schedules a delayed message on mPreviewHandler and refreshes
 * mTaskInfoMap through RecentsModel.getTasks and updatePreviewTasks, which group tasks by their
 * recents key. The handler runs showPreview, which inflates one ProductivityTaskPreview per task
 * and requests thumbnails and titles in the background. The window is added by addPreviewToShow
 * only after the last pending thumbnail callback arrives. initPreviewLayout must run before the
 * other calls, because they use the views and RecentsModel it sets up.
 */
package com.huawei.android.launcher.productivity.preview;

import android.app.ActivityOptions;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.recents.model.ThumbnailData;
import com.android.systemui.shared.system.ActivityManagerWrapper;
import com.android.systemui.shared.system.ActivityManagerWrapperEx;
import com.huawei.android.launcher.AbstractFloatingView;
import com.huawei.android.launcher.BaseActivity;
import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.layout.LauncherLayoutManager;
import com.huawei.android.launcher.layout.LayoutConfig;
import com.huawei.android.launcher.popup.PopupContainerWithArrow;
import com.huawei.android.launcher.productivity.LauncherGenericMotionListener;
import com.huawei.android.launcher.productivity.data.ProductivityDockData;
import com.huawei.android.launcher.productivity.report.ProductivityReporter;
import com.huawei.android.launcher.productivity.utilities.ProductivityDockInfoUtilities;
import com.huawei.android.launcher.quickstep.AppLockedManager;
import com.huawei.android.launcher.quickstep.RecentsModel;
import com.huawei.android.launcher.quickstep.util.MultiWindow;
import com.huawei.android.launcher.quickstep.util.TaskUtils;
import com.huawei.android.launcher.utils.RoPropConstant;
import com.huawei.android.launcher.utils.ViewUtils;
import com.huawei.android.launcher.utils.system.FeatureUtil;
import com.huawei.android.launcher.utils.system.RtlUtil;
import com.huawei.android.view.ViewEx;
import com.huawei.android.view.WindowManagerEx;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class ProductivityPreviewController {
    /**
     * At most four task previews are visible at once. With more, the scroll buttons are shown and
     * the scroll width is capped at four preview widths.
     */
    private static final int MAX_SHOW_PREVIEW_NUM = 4;

    private WindowManager mWindowManager = null;

    private RecentsModel mRecentsModel = null;

    private LinearLayout mMainPreview = null;

    private ProductivityPreview mWholeShowView = null;

    private LinearLayout mPreButtonArea = null;

    private LinearLayout mNextButtonArea = null;

    private ProductivityHorizontalScrollView mScrollView = null;

    private LinearLayout mPreviewArea = null;

    private ImageView mPreButton = null;

    private ImageView mNextButton = null;

    /**
     * The last view accepted by showIconPreview. getIconPreviewTasks refuses any other view, so a
     * delayed show message for an icon the pointer has already left shows nothing.
     */
    private View mHoverView = null;

    /**
     * The icon whose preview is currently in the window. Hovering it again neither dismisses nor
     * rebuilds the window, while hovering a different icon dismisses it first.
     */
    private View mShowPreviewView = null;

    /**
     * Selects the 650 ms delay before the first show and 120 ms afterwards. It is cleared when a
     * window is shown and set again by dismissWithCleanData.
     */
    private boolean mIsFirstShowPreview = true;

    /**
     * Guards the children of mPreviewArea while showPreview rebuilds them, dismiss releases them
     * and the thumbnail listener updates them.
     */
    private final Object mPreviewLocker = new Object();

    // 任务信息存储，map的键是Recents APP的键，值是与其对应的任务
    private Map<String, List<Task>> mTaskInfoMap = new HashMap<>(8);

    // 对mTaskInfoMap进行加锁访问
    private final Object mTaskInfoMapLocker = new Object();

    /**
     * Built once in initPreviewLayoutParams; width, height, x and y are rewritten on every show in
     * addPreviewToShow.
     */
    private WindowManager.LayoutParams mPreviewLayoutParams = null;

    // 记录上一次加载请求的值
    private int mLastLoadedId = -1;

    /**
     * Supplied through the constructor and attached to the whole floating window in
     * initPreviewLayout.
     */
    private LauncherGenericMotionListener mGenericMotionListener = null;

    /**
     * Tasks of the current show whose thumbnail callback has not arrived yet. Each callback
     * removes its task, and the window is added when the list becomes empty.
     */
    private List<Task> mIconTasks = null;

    // 响应任务缩略图变化的监听器
    private RecentsModel.TaskThumbnailChangeListener mThumbnailListener = new RecentsModel.TaskThumbnailChangeListener() {
        // While the window is showing, puts a new thumbnail into the preview with the same task
        // id, stopping at the first match. Every path returns an empty Optional.
        @Override
        public Optional<Task> onTaskThumbnailChanged(int taskId, ThumbnailData thumbnailData) {
            if (thumbnailData == null) {
                return Optional.empty();
            }

            // Holding the lock keeps showPreview or dismiss from replacing the children during the
            // scan.
            synchronized (mPreviewLocker) {
                // 首先检查悬浮窗口是否出于展示阶段
                if ((mPreviewArea == null) || !isShowing()) {
                    return Optional.empty();
                }

                // 然后遍历其缩略图
                int childCount = mPreviewArea.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View childView = mPreviewArea.getChildAt(i);
                    if (!(childView instanceof ProductivityTaskPreview)) {
                        continue;
                    }

                    ProductivityTaskPreview taskPreview = (ProductivityTaskPreview) childView;
                    if (taskPreview.getTaskId() == taskId) {
                        boolean isAppLocked = AppLockedManager.getAppLockedState(taskPreview.getTask());
                        taskPreview.setThumbnail(
                                thumbnailData.thumbnail, isAppLocked, true);
                        return Optional.empty();
                    }
                }
            }

            return Optional.empty();
        }

        // This listener always reports that it is not a third-party launcher recents view.
        @Override
        public boolean isThirdLauncherRecentsView() {
            return false;
        }
    };

    /**
     * 预览控制器构造函数
     *
     * @param listener 悬浮窗口的GenericMotionListener
     */
    public ProductivityPreviewController(
            LauncherGenericMotionListener listener) {
        mGenericMotionListener = listener;
    }

    /**
     * 初始化预览布局界面，需要提前调用
     */
    public void initPreviewLayout() {
        // 获取Launcher
        Context context = Launcher.getLauncher();
        // Without a Launcher nothing is inflated, and every view field stays null.
        if (context == null) {
            return;
        }

        mRecentsModel = RecentsModel.INSTANCE.get(context);
        mWindowManager = context.getSystemService(WindowManager.class);

        // 加载我们的最近任务预览布局ProductivityPreview
        LayoutInflater inflater = LayoutInflater.from(context);
        int previewId = R.layout.productivity_preview;
        // Inflated with no parent. It gets one only through WindowManager.addView, which is what
        // isShowing checks.
        mWholeShowView = (ProductivityPreview) inflater.inflate(previewId, null, false);
        mWholeShowView.setPreviewController(this);

        // 设置悬浮窗口的GenericMotionListener
        mWholeShowView.setOnGenericMotionListener(mGenericMotionListener);

        // 设置最近任务整体预览界面背景
        int mainPreviewId = R.id.productivity_main_preview;
        mMainPreview = (LinearLayout) mWholeShowView.findViewById(mainPreviewId);
        mMainPreview.setBackground(
                context.getResources().getDrawable(R.drawable.docker_background_shape));

        // 折叠态两屏设备特殊处理
        if (RoPropConstant.FOLD_DEVICE_TWO_PANELS_ENABLE) {
            // On two-panel fold devices this replaces the background set just above.
            mMainPreview.setBackground(
                    context.getResources().getDrawable(R.drawable.fold_docker_background_shape));
        }


        // 设置预览可以滑动
        int scrollId = R.id.productivity_scroll_preview;
        mScrollView = (ProductivityHorizontalScrollView) mWholeShowView.findViewById(scrollId);
        mScrollView.setHorizontalScrollBarEnabled(false);
        // Turns mouse wheel motion over the thumbnails into horizontal page scrolls; see
        // mSrocllerMouseWheelListener.
        mScrollView.setOnGenericMotionListener(mSrocllerMouseWheelListener);

        // 设置最近任务预览的添加区域和两侧的按钮
        int previewAreaId = R.id.productivity_preview;
        mPreviewArea = (LinearLayout) mWholeShowView.findViewById(previewAreaId);

        int preButtonAreaId = R.id.preview_button_pre_area;
        mPreButtonArea = (LinearLayout) mWholeShowView.findViewById(preButtonAreaId);

        int nextButtonAreaId = R.id.preview_button_next_area;
        mNextButtonArea = (LinearLayout) mWholeShowView.findViewById(nextButtonAreaId);

        int preButtonid = R.id.preview_button_pre;
        mPreButton = mWholeShowView.findViewById(preButtonid);
        // Both arrow buttons scale on hover through the same listener as the task previews.
        mPreButton.setOnGenericMotionListener(mHoverScaleListener);

        int nextButtonId = R.id.preview_button_next;
        mNextButton = mWholeShowView.findViewById(nextButtonId);
        mNextButton.setOnGenericMotionListener(mHoverScaleListener);

        // In RTL the arrow images are mirrored, and the scroll view receives the two buttons in
        // swapped order.
        if (RtlUtil.isRtl(context.getResources())) {
            mPreButton.setImageDrawable(context.getResources().getDrawable(
                    R.drawable.ic_preview_button_right));

            mNextButton.setImageDrawable(context.getResources().getDrawable(
                    R.drawable.ic_preview_button_left));

            mScrollView.setPreNextButton(mNextButton, mPreButton);
        } else {
            mPreButton.setImageDrawable(context.getResources().getDrawable(
                    R.drawable.ic_preview_button_left));

            mNextButton.setImageDrawable(context.getResources().getDrawable(
                    R.drawable.ic_preview_button_right));

            mScrollView.setPreNextButton(mPreButton, mNextButton);
        }

        // Runs last because the blur step enables blur on mMainPreview, which is found above.
        initPreviewLayoutParams();
    }

    /**
     * A system dialog window anchored at bottom-left, so x is measured from the left edge and y
     * from the bottom edge. It is not focusable and not touch modal, so touches outside it pass to
     * the windows behind.
     */
    private void initPreviewLayoutParams() {
        mPreviewLayoutParams = new WindowManager.LayoutParams();
        mPreviewLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG;
        mPreviewLayoutParams.flags = WindowManager.LayoutParams.FLAG_SPLIT_TOUCH
                | WindowManager.LayoutParams.FLAG_TOUCHABLE_WHEN_WAKING | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
        mPreviewLayoutParams.format = PixelFormat.TRANSLUCENT;
        mPreviewLayoutParams.gravity = Gravity.LEFT | Gravity.BOTTOM;

        // Without system blur support the window stays plainly translucent.
        if (!FeatureUtil.isSupportSystemBlur()) {
            return;
        }

        // Wraps the same params object to add a platform flag and a blur style, and turns blur on
        // for the background view.
        WindowManagerEx.LayoutParamsEx layoutParamsEx =
                new WindowManagerEx.LayoutParamsEx(mPreviewLayoutParams);
        layoutParamsEx.addHwFlags(33554432);
        layoutParamsEx.setBlurStyle(2);
        ViewEx.setBlurEnabled(mMainPreview, true);
    }

    /**
     * Returns false only for a BubbleTextView whose info has a component name or belongs to one of
     * two fixed packages. As side effects it cancels a pending delayed dismiss and closes a window
     * that belongs to another icon.
     */
    private boolean isNoNeedShowPreview(View v) {
        mDismissHandler.removeCallbacksAndMessages(null);
        if (isShowing() && v != mShowPreviewView) {
            dismiss();
        }

        if (v instanceof BubbleTextView) {
            BubbleTextView bubbleTextView = (BubbleTextView) v;
            ShortcutInfo info = bubbleTextView.getInfo();
            if (info != null
                    && (info.componentName != null
                    || "com.huawei.fastapp".equals(info.getInfoPackageName())
                    || "com.huawei.hsl".equals(info.getInfoPackageName()))) {
                return false;
            }
        }

        return true;
    }

    /**
     * 显示icon预览界面
     *
     * @param view 悬停的视图
     */
    public void showIconPreview(View view) {
        // Cancels any earlier scheduled show, so only the latest hovered icon can open.
        mPreviewHandler.removeCallbacksAndMessages(null);
        // Moving the pointer from the icon onto the window itself cancels the pending delayed
        // dismiss, so the window stays open.
        if (view == mWholeShowView) {
            mDismissHandler.removeCallbacksAndMessages(null);
            mHoverView = mWholeShowView;
        } else if (ViewUtils.isIconInHotseat(view) && !isNoNeedShowPreview(view)) {
            mHoverView = view;
            Message message = Message.obtain();
            message.obj = view;

            // For example, the first hover waits 650 ms. Once a window has been shown, the next
            // icon waits 120 ms until dismissWithCleanData resets the flag.
            int delayTime = mIsFirstShowPreview
                         ? 650 : 120;
            mPreviewHandler.sendMessageDelayed(message, delayTime);

            // 获取最新的最近任务列表
            if (mRecentsModel.isTaskListValid(mLastLoadedId)) {
                // If RecentsModel still considers the list from request mLastLoadedId valid, the
                // map is kept. Otherwise a new load rebuilds it through updatePreviewTasks.
                return;
            }

            // 重新获取新的任务栈
            mLastLoadedId = mRecentsModel.getTasks(this::updatePreviewTasks);
        }
    }

    /**
     * The click listener sits on a child view, so the task is read from its
     * ProductivityTaskPreview parent. Other parents and invalid task keys are ignored.
     */
    private void openClickTaskPreview(View taskView) {
        if ((taskView == null) || !(taskView.getParent() instanceof ProductivityTaskPreview)) {
            return;
        }

        ProductivityTaskPreview taskPreview = (ProductivityTaskPreview) taskView.getParent();
        Task task = taskPreview.getTask();
        if (!TaskUtils.isValidTaskKey(task)) {
            return;
        }

        Task.TaskKey taskKey = task.key;
        // Primary or secondary multi-window tasks are started through the extended wrapper with
        // extra arguments 1 and 0. All other tasks use the standard wrapper.
        boolean isMultiWindowTask = MultiWindow.isPriOrSecWindowMode(taskKey.windowingMode);
        ActivityOptions opts = BaseActivity.fromContext(taskView.getContext()).getActivityLaunchOptions(taskPreview);
        if (isMultiWindowTask) {
            ActivityManagerWrapperEx.getInstance().startActivityFromRecentsAsync(
                    taskKey, opts, 1, 0, null, null);
        } else {
            ActivityManagerWrapper.getInstance().startActivityFromRecentsAsync(taskKey, opts, null, null);
        }

        // 通知Recents任务变化
        RecentsModel recentsModel = mRecentsModel;
        if (recentsModel != null) {
            recentsModel.notifyTaskChangeIdChanged();
        }
    }

    /**
     * Maps a task to its hotseat shortcut and then to that shortcut's recents key, dropping tasks
     * that lack either. Tasks with the same key are appended in input order, so two tasks of one
     * app give one key holding a list of two.
     */
    private void addDataToTaskInfoMap(Task task) {
        // 通过任务获取与其对应的灵动永久栏图标的数据
        Optional<ShortcutInfo> shortcutInfo = ProductivityDockInfoUtilities.getRealInfo(task);
        if (!shortcutInfo.isPresent()) {
            return;
        }

        // 接着，我们获取该图标对应的Recents的启动键
        Optional<String> packageName = ProductivityDockInfoUtilities.getRecentsKeyOfShortcut(shortcutInfo.get());
        if (!packageName.isPresent()) {
            return;
        }

        // 是否已存在于映射表中
        String pkgName = packageName.get();
        if (mTaskInfoMap.containsKey(pkgName)) {
            List<Task> taskList = mTaskInfoMap.get(pkgName);
            // Lists are only ever put here non-null, so this guard just skips a key that holds no
            // list.
            if (taskList == null) {
                return;
            }
            taskList.add(task);
        } else {
            // 该APPlication为新类型
            ArrayList<Task> taskArray = new ArrayList<>(Arrays.asList(task));
            mTaskInfoMap.put(pkgName, taskArray);
        }
    }

    /**
     * Callback of RecentsModel.getTasks. It rebuilds the whole map under the lock, while a null
     * list leaves the previous map untouched.
     */
    private void updatePreviewTasks(List<Task> tasks) {
        if (tasks == null) {
            return;
        }

        synchronized (mTaskInfoMapLocker) {
            mTaskInfoMap.clear();
            for (Task eachTask : tasks) {
                addDataToTaskInfoMap(eachTask);
            }
        }
    }

    private Optional<List<Task>> getIconPreviewTasks(View view) {
        // Only the most recently hovered view counts, and it must be a BubbleTextView.
        if ((view != mHoverView) || !(view instanceof BubbleTextView)) {
            return Optional.empty();
        }

        // 获取目标图标的数据
        ShortcutInfo iconInfo = ((BubbleTextView) view).getInfo();
        if (iconInfo == null) {
            return Optional.empty();
        }

        // 判定当前最近使用任务的显示逻辑是否需要关闭
        if (isShowing()) {
            // If the same icon is already showing, nothing is rebuilt. A different icon closes the
            // current window first.
            if (view != mShowPreviewView) {
                dismiss();
            } else {
                return Optional.empty();
            }
        }

        synchronized (mTaskInfoMapLocker) {
            // 获取该图标对应的Recents的键
            Optional<String> recentsPkgKey = ProductivityDockInfoUtilities.getRecentsKeyOfShortcut(iconInfo);
            if (!recentsPkgKey.isPresent()) {
                return Optional.empty();
            }

            String key = recentsPkgKey.get();
            if ((mTaskInfoMap != null) && mTaskInfoMap.containsKey(key)) {
                // Returns the map's own list, not a copy; resetIconShowTasks copies it before
                // removals begin.
                return Optional.of(mTaskInfoMap.get(key));
            }

            return Optional.empty();
        }
    }

    /**
     * Copies the list so that thumbnail callbacks, which remove tasks from mIconTasks, never
     * shrink the lists stored in mTaskInfoMap.
     */
    private void resetIconShowTasks(List<Task> tasks) {
        if (mIconTasks != null) {
            mIconTasks.clear();
        }
        mIconTasks = new ArrayList<>(tasks);
    }

    private void showPreview(View view) {
        Optional<List<Task>> optional = getIconPreviewTasks(view);
        Launcher launcher = Launcher.getLauncher();
        if (!optional.isPresent() || (launcher == null)) {
            return;
        }

        // 获取最近任务列表
        List<Task> tasks = optional.get();
        // A key with no tasks shows nothing and leaves mIconTasks unchanged.
        if (tasks.isEmpty()) {
            return;
        }

        resetIconShowTasks(tasks);

        // 添加对应的最近任务预览图到悬浮窗口
        LauncherLayoutManager instance = LauncherLayoutManager.getInstance();
        LayoutConfig layoutConfig = instance.getCurrentConfig(launcher, false);
        int screenWidth = layoutConfig.getDisplayInfo().getScreenWidth();
        int screenHeight = layoutConfig.getDisplayInfo().getScreenHeight();
        // Splits the minimum-count dock width, less both side button areas, into four equal slots.
        // For example (1000 - 2 * 60) / 4 = 220 px per preview.
        int previewWidth = (getPreviewMaxWidth(true) - (2 * launcher.getResources().getDimensionPixelSize(
                R.dimen.docker_preview_left_right_area_width))) / MAX_SHOW_PREVIEW_NUM;

        // 加锁重新添加子视图到预览视图
        synchronized (mPreviewLocker) {
            // Clears previews from an earlier show before adding the new ones.
            mPreviewArea.removeAllViews();

            // 设置任务缩略图大小，按屏幕百分比计算
            float percent = 0.11f;
            // For example, a 1080 x 2340 screen gives thumbnails of 118 x 257 px after int
            // truncation.
            int thumbnailWidth = (int) (screenWidth * percent);
            int thumbnailHeight = (int) (screenHeight * percent);
            for (Task task : tasks) {
                ProductivityTaskPreview previewView = (ProductivityTaskPreview) LayoutInflater.from(launcher).inflate(
                        R.layout.productivity_task_preview, null, false);

                // Added before the width is set, so that getLayoutParams returns the LinearLayout
                // params that addView assigns.
                mPreviewArea.addView(previewView);

                // 设置悬浮窗口的单个任务缩略图大小、任务以及监听器
                previewView.setThumbnailSize(
                        thumbnailWidth, thumbnailHeight);
                previewView.setHoverListener(mHoverScaleListener);
                previewView.setClickListener(mTaskClickListener);
                previewView.setTask(task);

                // 更新任务缩略图、APP名字显示
                setThumbnail(previewView, task, launcher, view, previewWidth);
                setTaskPreviewTitle(previewView, task);

                LinearLayout.LayoutParams params =
                        (LinearLayout.LayoutParams) previewView.getLayoutParams();
                if (params == null) {
                    continue;
                }

                params.width = previewWidth;
                previewView.setLayoutParams(params);
            }
        }
    }

    /**
     * In LTR it scrolls to the start. In RTL it scrolls to childCount * previewWidth, for example
     * 6 * 220 = 1320, the far end.
     */
    private void resetScrollShowLocation(int currentChildCount, int previewWidth) {
        if (Launcher.getLauncher() == null) {
            return;
        }

        if (!RtlUtil.isRtl(Launcher.getLauncher().getResources())) {
            mScrollView.scrollTo(0, 0);
        } else {
            int showX = currentChildCount * previewWidth;
            mScrollView.scrollTo(showX, 0);
        }
    }

    /**
     * A single preview gets one side area, any other count gets two. For example 220 + 60 = 280,
     * or 880 + 2 * 60 = 1000.
     */
    private int getPreviewWholeWidth(int scrollShowWidth, int dockerPreviewLeftRightAreaWidth) {
        int widthAll;
        if (mPreviewArea.getChildCount() == 1) {
            widthAll = scrollShowWidth + dockerPreviewLeftRightAreaWidth;
        } else {
            widthAll = scrollShowWidth + 2 * dockerPreviewLeftRightAreaWidth;
        }
        return widthAll;
    }

    /**
     * Registers the thumbnail listener that dismiss removes, ends the first-show delay, and closes
     * any open popup before the window appears.
     */
    private void closePopAndAddListener() {
        mRecentsModel.addThumbnailChangeListener(mThumbnailListener);
        mIsFirstShowPreview = false;
        if (PopupContainerWithArrow.isShowing(Launcher.getLauncher())) {
            AbstractFloatingView.closeAllOpenViews(Launcher.getLauncher());
        }
    }

    /**
     * For example, 3 previews hide both arrows and give 3 * 220 = 660. Six previews show the
     * arrows and cap the width at 4 * 220 = 880.
     */
    private int getScrollShowWidth(int currentChildCount, int previewWidth) {
        int scrollShowWidth;
        if (currentChildCount <= MAX_SHOW_PREVIEW_NUM) {
            mPreButton.setVisibility(View.GONE);
            mNextButton.setVisibility(View.GONE);
            scrollShowWidth = previewWidth * currentChildCount;
        } else {
            mPreButton.setVisibility(View.VISIBLE);
            mNextButton.setVisibility(View.VISIBLE);
            scrollShowWidth = previewWidth * MAX_SHOW_PREVIEW_NUM;
        }

        return scrollShowWidth;
    }

    /**
     * Centers the window on the icon's center, then clamps it into a band of width
     * getPreviewMaxWidth(false) centered on the screen. For example, with screen 1080 and max 900
     * the band is 90..990; an icon center of 1000 with widthAll 400 gives 800, and since 1200 >
     * 990 the result becomes 990 - 400 = 590.
     */
    private int getPreviewLayoutParamsX(View v, int widthAll, int screenWidth) {
        if (v == null) {
            return 0;
        }

        int previewMaxWidth = getPreviewMaxWidth(false);
        int previewLocationStartX = (screenWidth - previewMaxWidth) / 2;
        int dockIconLocation[] = new int[2];
        v.getLocationOnScreen(dockIconLocation);

        int dockCellWidth = ProductivityDockData.getDockCellWidth();
        // The center uses the dock cell width, not the view's own width.
        int dockIconCenterX = dockIconLocation[0] + (dockCellWidth / 2);
        int layoutParamsX = dockIconCenterX - (widthAll / 2);
        if (previewLocationStartX > layoutParamsX) {
            layoutParamsX = previewLocationStartX;
        } else if ((previewLocationStartX + previewMaxWidth) < (dockIconCenterX + (widthAll / 2))) {
            layoutParamsX = (previewLocationStartX + previewMaxWidth) - widthAll;
        }
        return layoutParamsX;
    }

    /**
     * Because of the BOTTOM gravity, y is the distance up from the screen bottom. For example,
     * screen 2340 with hotseat top 2000 gives 340, minus a 100 px navigation bar gives 240, and
     * minus (300 - 200) / 2 = 50 gives 190.
     */
    private int getPreviewLayoutParamsY(int screenHeight) {
        Launcher launcher = Launcher.getLauncher();
        if ((launcher == null) || (launcher.getHotseat() == null)) {
            return 0;
        }

        int dockIconLocationY[] = new int[2];
        View hotseat = launcher.getHotseat();
        hotseat.getLocationOnScreen(dockIconLocationY);

        int hotseatTopPos = dockIconLocationY[1];
        int layoutParamsY = screenHeight - hotseatTopPos;
        if (!launcher.getMinNavigationBar()) {
            layoutParamsY -= BaseActivity.getNavigationBarSize();
        }
        int hotseatMarginBottom =
                (hotseat.getHeight() - ProductivityDockData.getDockCellHeight()) / 2;
        return layoutParamsY - hotseatMarginBottom;
    }

    /**
     * Sums the width of maxRecentNum - 1 recent cells, one more cell and the line area. isMin
     * selects the minimum recent count; otherwise the current orientation's maximum is used.
     */
    private int getPreviewMaxWidth(boolean isMin) {
        int maxRecentNum;
        if (isMin) {
            maxRecentNum = ProductivityDockData.getDockRecentMinNum();
        } else {
            maxRecentNum = ProductivityDockData.getCurOrientationDockRecentMaxNum(
                    Launcher.getLauncher());
        }
        return ProductivityDockData.getCountRecentWidth(maxRecentNum - 1)
                + ProductivityDockData.getCountRecentWidth(1)
                + ProductivityDockData.getLineAreaWidth();
    }

    /**
     * Fixes the scroll view width to the visible previews and the height to its parent. Any params
     * type other than LinearLayout.LayoutParams is left unchanged.
     */
    private void updateScrollViewWidth(
            ProductivityHorizontalScrollView view, int scrollShowWidth) {
        if ((view == null) || !(view.getLayoutParams() instanceof LinearLayout.LayoutParams)) {
            return;
        }

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        params.width = scrollShowWidth;
        params.height = LinearLayout.LayoutParams.MATCH_PARENT;
        view.setLayoutParams(params);
    }

    private void updateButtonAreaWidth(LinearLayout view, int buttonAreaWidth) {
        if ((view == null) || !(view.getLayoutParams() instanceof LinearLayout.LayoutParams)) {
            return;
        }

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        params.width = buttonAreaWidth;
        view.setLayoutParams(params);
    }

    // 计算Docker悬浮窗口的尺寸和位置并将其显示
    private void addPreviewToShow(View screenShot, int previewWidth, Launcher launcher) {
        if ((screenShot == null) || (launcher == null) || (mPreviewArea == null)) {
            return;
        }

        int currentChildCount = mPreviewArea.getChildCount();
        // dismiss removes all children, so an empty preview area means no window is added.
        if (currentChildCount == 0) {
            return;
        }

        closePopAndAddListener();

        int scrollShowWidth = getScrollShowWidth(currentChildCount, previewWidth);
        int dockerPreviewLeftRightAreaWidth =
                launcher.getResources().getDimensionPixelSize(R.dimen.docker_preview_left_right_area_width);
        int widthAll = getPreviewWholeWidth(scrollShowWidth, dockerPreviewLeftRightAreaWidth);

        // 更新预览界面内容显示
        mPreviewLayoutParams.width = widthAll;
        // Measures with both specs UNSPECIFIED (0) to get the natural height before the window is
        // added.
        mWholeShowView.measure(0, 0);
        mPreviewLayoutParams.height = mWholeShowView.getMeasuredHeight();

        // 更新X偏移量和Y偏移量
        // 获取屏幕大小
        LauncherLayoutManager instance = LauncherLayoutManager.getInstance();
        LayoutConfig layoutConfig = instance.getCurrentConfig(launcher, false);
        int screenWidth = layoutConfig.getDisplayInfo().getScreenWidth();
        int screenHeight = layoutConfig.getDisplayInfo().getScreenHeight();
        mPreviewLayoutParams.x = getPreviewLayoutParamsX(screenShot, widthAll, screenWidth);
        mPreviewLayoutParams.y = getPreviewLayoutParamsY(screenHeight);
        // From here on isShowing returns true until dismiss removes the view.
        mWindowManager.addView(mWholeShowView, mPreviewLayoutParams);

        mShowPreviewView = screenShot;

        ProductivityReporter.reportHoverDockApp(launcher, mShowPreviewView, currentChildCount);

        // Inner widths are applied after addView. For example, widthAll 1000 and scroll 880 leave
        // 60 px for each button area, while a single preview gives each area half of one side
        // width.
        updateScrollViewWidth(mScrollView, scrollShowWidth);

        // 更新左右两边宽度
        int buttonAreaWidth = (widthAll - scrollShowWidth) / 2;
        updateButtonAreaWidth(mPreButtonArea, buttonAreaWidth);
        updateButtonAreaWidth(mNextButtonArea, buttonAreaWidth);
        resetScrollShowLocation(currentChildCount, previewWidth);
    }

    /**
     * remove returns true only the first time for a task, so the window is added exactly when the
     * last pending thumbnail arrives; with 3 tasks, that is the third callback. After dismiss
     * clears the list, remove returns false and late callbacks show nothing.
     */
    private void resetIconTasksToMakePreviewShow(
            Task task, Launcher launcher, View screenShot, int previewWidth) {
        if ((mIconTasks == null) || (task == null) || (launcher == null) || (screenShot == null)) {
            return;
        }

        if (mIconTasks.remove(task) && mIconTasks.isEmpty()) {
            addPreviewToShow(screenShot, previewWidth, launcher);
        }
    }

    // 更新ProductivityPreview中每个预览对应的手机快照
    private void setThumbnail(ProductivityTaskPreview previewView, final Task task,
            final Launcher launcher, final View screenShot, final int previewWidth) {
        // The count-down runs even when the task key is invalid, so such a task does not block the
        // window from appearing.
        mRecentsModel.getThumbnailCache().updateThumbnailInBackground(task, thumbnailData -> {
            if (TaskUtils.isValidTaskKey(task)) {
                boolean isAppLocked = AppLockedManager.getAppLockedState(task);
                previewView.setThumbnail(thumbnailData.thumbnail, isAppLocked, true);
            }
            resetIconTasksToMakePreviewShow(task, launcher, screenShot, previewWidth);
        });
    }

    /**
     * The title is filled in asynchronously; dismiss resets it to null.
     */
    private void setTaskPreviewTitle(ProductivityTaskPreview previewView, Task task) {
        mRecentsModel.getIconCache().updateIconInBackground(task, loadedTask ->
                previewView.setTitle(loadedTask.title));
    }

    // 预览View的显示以及隐藏逻辑

    /**
     * 判断Docker最近任务预览悬浮窗口是否处于显示状态
     *
     * @return 是否显示
     */
    public boolean isShowing() {
        // The view has a parent only between WindowManager.addView and removeView.
        return mWholeShowView != null && mWholeShowView.getParent() != null;
    }

    /**
     * 延迟隐藏预览界面
     */
    public void dismissDelay() {
        // Closes after 650 ms unless a hover on the window calls showIconPreview and cancels it;
        // any scheduled show is dropped at once.
        mDismissHandler.sendEmptyMessageDelayed(0, 650L);
        mPreviewHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 立刻隐藏预览界面
     */
    public void dismissWithCleanData() {
        // Restores the long first-show delay and, with id -1, forces the task list to reload on
        // the next hover.
        mIsFirstShowPreview = true;
        mLastLoadedId = -1;

        synchronized (mTaskInfoMapLocker) {
            mTaskInfoMap.clear();
        }

        dismiss();
    }

    /**
     * Cancels both handlers and removes the window, then clears pending tasks so late thumbnail
     * callbacks cannot re-add it. After that it unregisters the listener and releases the
     * children.
     */
    private void dismiss() {
        mPreviewHandler.removeCallbacksAndMessages(null);
        mDismissHandler.removeCallbacksAndMessages(null);
        if (isShowing() && mWindowManager != null) {
            mWindowManager.removeView(mWholeShowView);
        }

        if (mIconTasks != null) {
            mIconTasks.clear();
        }

        // Returns early if initPreviewLayout never set these fields.
        if ((mRecentsModel == null) || (mPreviewArea == null)) {
            return;
        }

        mRecentsModel.removeThumbnailChangeListener(mThumbnailListener);
        synchronized (mPreviewLocker) {
            // 滚动视图中展示的最近任务的缩略图、图标、APP名需要手动释放引用
            int childCount = mPreviewArea.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childView = mPreviewArea.getChildAt(i);
                if (!(childView instanceof ProductivityTaskPreview)) {
                    continue;
                }

                ProductivityTaskPreview taskPreview = (ProductivityTaskPreview) childView;
                // Nulls the title and thumbnail so that the removed previews drop their
                // references.
                taskPreview.setTitle(null);
                taskPreview.setThumbnail(
                        null, false, false);
            }

            mPreviewArea.removeAllViews();
        }
    }

    // Handler:预览和隐藏处理

    /*
     * 显示预览界面的Handler
     */
    private final Handler mPreviewHandler = new Handler() {
        // The message's obj carries the hovered icon view, sent by showIconPreview.
        @Override
        public void handleMessage(Message msg) {
            if ((msg != null) && (msg.obj instanceof View)) {
                View view = (View) msg.obj;
                showPreview(view);
            }
        }
    };

    /*
     * 消除预览界面的Handler
     */
    private final Handler mDismissHandler = new Handler() {
        // Any message, sent by dismissDelay with what 0, performs a full dismiss with the data
        // cleared.
        @Override
        public void handleMessage(Message msg) {
            dismissWithCleanData();
        }
    };

    /**
     * Only pointer-class events are handled; other events return true and are consumed. A negative
     * vertical wheel value pages right, anything else pages left, and returning false leaves
     * normal handling to the view.
     */
    private View.OnGenericMotionListener mSrocllerMouseWheelListener =
            new View.OnGenericMotionListener() {
                @Override
                public boolean onGenericMotion(View v, MotionEvent ev) {
                    if ((v == null) || (ev == null) || ((ev.getSource() & InputDevice.SOURCE_CLASS_POINTER) == 0)) {
                        return true;
                    }

                    if (ev.getAction() == MotionEvent.ACTION_SCROLL) {
                        if (ev.getAxisValue(MotionEvent.AXIS_VSCROLL) < 0.0f) {
                            mScrollView.pageScroll(View.FOCUS_RIGHT);
                        } else {
                            mScrollView.pageScroll(View.FOCUS_LEFT);
                        }
                    }

                    return false;
                }
            };

    /**
     * Hover enter scales the view up to 1.074 and hover exit scales it back to 1.0. Returning
     * false keeps the view's own hover handling.
     */
    private View.OnGenericMotionListener mHoverScaleListener = new View.OnGenericMotionListener() {
        @Override
        public boolean onGenericMotion(View v, MotionEvent event) {
            if ((v == null) || (event == null)) {
                return true;
            }

            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_HOVER_ENTER:
                    hoverScaleAnimation(
                            v, 1.0f, 1.074f);
                    break;

                case MotionEvent.ACTION_HOVER_EXIT:
                    hoverScaleAnimation(v, 1.074f, 1.0f);
                    break;
                default:
                    break;
            }

            return false;
        }
    };

    /**
     * Launches the clicked task, then closes the window with its data cleared.
     */
    private View.OnClickListener mTaskClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openClickTaskPreview(v);
            dismissWithCleanData();
        }
    };

    // 用于支持在悬浮窗口上的缩放响应
    private void hoverScaleAnimation(View parent, float source, float target) {
        // Only ImageView and LinearLayout targets, the arrow buttons and task previews, are
        // animated.
        if (!(parent instanceof ImageView) && !(parent instanceof LinearLayout)) {
            return;
        }

        if (!isViewShowInScroll(parent)) {
            return;
        }

        // Scales around the view's center over 150 ms. Fill-after keeps the enlarged size until
        // the exit animation reverses it.
        Animation scaleAnimation = new ScaleAnimation(
                source, target, source, target,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f);
        scaleAnimation.setDuration(150L);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setRepeatMode(Animation.REVERSE);
        parent.startAnimation(scaleAnimation);
    }

    /**
     * True when the visible rect starts left of the scroll view's right edge and either starts at
     * 0 or later, or ends past 0.
     */
    private boolean isViewShowInScroll(View view) {
        Rect vRect = new Rect();
        view.getLocalVisibleRect(vRect);
        final int condition = 0;
        return (vRect.left < mScrollView.getWidth()) && ((vRect.left >= condition) || (vRect.right > condition));
    }

    // 获取支持管理的数据

    /**
     * 获取当前触发Docker最近任务预览界面的图标
     *
     * @return 图标视图
     */
    public View getHoverView() {
        // The last icon accepted by showIconPreview, which may differ from the icon currently
        // showing.
        return mHoverView;
    }

    /**
     * 获取Docker最近任务预览的悬浮窗口
     *
     * @return 悬浮窗口
     */
    public View getPreview() {
        // The floating window's root view, whether or not it is attached.
        return mWholeShowView;
    }
}
