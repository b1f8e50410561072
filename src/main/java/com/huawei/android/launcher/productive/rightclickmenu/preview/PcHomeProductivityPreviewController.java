/*
 * Shows a floating window above the dock with thumbnails of the recent tasks that belong to a
 * hovered dock icon, and lets the user open or close those tasks from it. showIconPreview cancels
 * pending work, filters the icon, posts a delayed message to mPreviewHandler and, when needed,
 * reloads the recent task list into mTaskInfoMap grouped by recents key. When the message fires,
 * showPreview inflates one card per task and requests thumbnails and titles in the background. The
 * window is added only once the last thumbnail callback arrives, after addPreviewToShow has sized
 * it for the orientation mix of the thumbnails. dismiss removes the window and unbinds the cards,
 * while dismissWithCleanData also resets the task map, the load id and the first-show delay;
 * mPreviewLocker guards the card children and mTaskInfoMapLocker guards the map.
 */
package com.huawei.android.launcher.productive.rightclickmenu.preview;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnGenericMotionListener;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.recents.model.ThumbnailData;
import com.android.systemui.shared.system.ActivityManagerWrapper;
import com.android.systemui.shared.system.ActivityManagerWrapperEx;
import com.huawei.android.launcher.AbstractFloatingView;
import com.huawei.android.launcher.BaseActivity;
import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.productive.PcHomeLauncher;
import com.huawei.android.launcher.productive.PcPopupContainerWithArrow;
import com.huawei.android.launcher.productive.dock.view.PcBubbleLayout;
import com.huawei.android.launcher.productive.rencent.quickstep.PcRecentsModel;
import com.huawei.android.launcher.productive.rightclickmenu.PcRightMenuListener;
import com.huawei.android.launcher.productive.utils.PcActivityUtils;
import com.huawei.android.launcher.productive.utils.PcDockUtils;
import com.huawei.android.launcher.productivity.data.ProductivityDockData;
import com.huawei.android.launcher.productivity.report.ProductivityReporter;
import com.huawei.android.launcher.productivity.utilities.ProductivityDockInfoUtilities;
import com.huawei.android.launcher.quickstep.AppLockedManager;
import com.huawei.android.launcher.quickstep.util.MultiWindow;
import com.huawei.android.launcher.quickstep.util.TaskUtils;
import com.huawei.android.launcher.utils.Logger;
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

/**
 * desc   : this class about show workspace icon hover task preview window
 */
public class PcHomeProductivityPreviewController {
    private final static String TAG = "PcHomeProductivityPreviewController ";
    // top line layout height
    private final static int TOP_LINE_AREA_HEIGHT = 16;
    // padding added to the scroll view width
    private final static int SCROLLBAR_WIDTH = 72;
    // padding added to the measured preview area width
    private final static int ONE_SHOW_FLAG_WIDTH = 48;
    // space between two task previews
    private final static int FOUR_TASKPREVIEW_WIDTH = 18;
    // max count of landscape previews shown without scroll buttons
    private final static int MAX_ONE_ROW_TASK_COUNT = 8;
    // left and right margin of a task preview
    private final static int TASK_PREVIEW_MARGIN = 9;
    // max scroll width for landscape previews
    private final static int FOUR_PREVIEW_MAX_WIDTH = 2042;
    // max count of portrait previews shown without scroll buttons
    private final static int EMAIL_ICON_MAX_TASK_COUNT = 21;
    // max scroll width for portrait previews
    private final static int ONE_ROW_WALLPAPER_WIDTH = 2049;
    // max total width of mixed previews shown without scroll buttons
    private final static int WALLPAPER_WIDTH = 1865;
    // preview status: landscape and portrait thumbnails mixed
    private final static int PREVIEW_STATUS_3 = 3;
    // max scroll width for mixed previews
    private final static int SEVERAL_TASKPREVIEW_MAX_WIDTH = 2021;
    // width of a portrait task preview
    private final static int EMAIL_ICON_PRE_WIDTH = 73;
    // width of a landscape task preview
    private final static int PREVIEW_EXTEND_WIDTH = 220;
    // preview status: no thumbnail counted yet
    private final static int NULL_TASK_STATUS = 0;
    // preview status: landscape thumbnails only
    private final static int TASK_STATUS_PRE = 1;
    // preview status: portrait thumbnails only
    private final static int NEXT_TASK_STATUS = 2;
    // delay display app preview title and preview
    private final static int DELAY_DISPLAY_TIME = 650;
    // shrink display app preview title and preview
    private final static int SLOW_DISPLAY_TIME = 120;
    // normal scale
    private final static float SCALE_SIZE_1 = 1.0F;
    // hover scale
    private final static float SCALE_SIZE_1_08 = 1.08F;
    // window manager
    private WindowManager mWindowManager = null;
    // recents model
    private PcRecentsModel mRecentsModel = null;
    // title and preview of main area
    private LinearLayout mMainPreview = null;
    // all thumbnails displayed
    private PcHomeProductivityPreview mWholeShowView = null;
    // button on the left area
    private LinearLayout mPreButtonArea = null;
    // button on the right area
    private LinearLayout mNextButtonArea = null;
    // recent tasks scroller bar
    private PcHomeProductivityHorizontalScrollView mScrollView = null;
    // alltaskPreviews area
    private LinearLayout mPreviewArea = null;
    // next button
    private ImageView mNextButton = null;
    // pre button
    private ImageView mPreButton = null;
    // icon whose preview is showing
    private View mShowPreviewView = null;
    // icon that hover
    private View mHoverView = null;
    // first time show preview flag
    private boolean mIsFirstShowPreview = true;
    // task preview area locker
    private final Object mPreviewLocker = new Object();
    // map from recents key to tasks
    private Map<String, List<Task>> mTaskInfoMap = new HashMap(8);
    // task info map locker
    private final Object mTaskInfoMapLocker = new Object();
    // preview window layout params
    private WindowManager.LayoutParams mPreviewLayoutParams = null;
    // tasks latest Id
    private int mLastLoadedId = -1;
    // orientation mix of the shown thumbnails
    private int previewStatus = NULL_TASK_STATUS;
    // count row width
    private int totalPreviewWidth = 0;
    // generic motion listener of the preview window
    private PcRightMenuListener mGenericMotionListener = null;
    // preview task list
    private List<Task> mIconTasks = null;
    /**
     * Registered by closePopAndAddListener and removed in dismiss, so it only receives updates
     * while a window has been sized; it pushes a refreshed thumbnail into the matching card in
     * place and returns Optional.empty() on every path.
     */
    private PcRecentsModel.TaskThumbnailChangeListener mThumbnailListener = new PcRecentsModel.TaskThumbnailChangeListener() {
        @Override
        public Optional<Task> onTaskThumbnailChanged(int taskId, ThumbnailData thumbnailData) {
            if (thumbnailData == null) {
                Logger.warn(TAG, "onTaskThumbnailChanged input param thumbnailData is null.");
                return Optional.empty();
            }
            // Shares mPreviewLocker with showPreview and dismiss, which rebuild or clear the
            // children of mPreviewArea, so the search below never runs while those children are
            // being replaced under that lock.
            synchronized (mPreviewLocker) {
                if (mPreviewArea == null || !isShowing()) {
                    Logger.warn(TAG, "onTaskThumbnailChanged warn, mPreviewArea is null or is not showing.");
                    return Optional.empty();
                }
                // get preview content from mPreview by task id, and set content
                for (int i = 0; i < mPreviewArea.getChildCount(); i++) {
                    View view = mPreviewArea.getChildAt(i);
                    if (view instanceof PcHomeProductivityTaskPreview) {
                        PcHomeProductivityTaskPreview preview = (PcHomeProductivityTaskPreview) view;
                        if (preview.getTaskId() == taskId) {
                            // The lock state is read again on each update, so a task locked after
                            // the window opened is passed as locked along with the new bitmap.
                            boolean appIsLocked = AppLockedManager.getAppLockedState(preview.getTask());
                            preview.setThumbnail(thumbnailData.thumbnail, appIsLocked, true);
                            return Optional.empty();
                        }
                    }
                }
            }
            return Optional.empty();
        }

        @Override
        public boolean isThirdLauncherRecentsView() {
            return false;
        }
    };
    // hover horizontal scroller bar make horizontal scroll to control the whole task preview
    private OnGenericMotionListener mSrocllerMouseWheelListener = new OnGenericMotionListener() {
        @Override
        public boolean onGenericMotion(View v, MotionEvent event) {
            if (v == null || event == null) {
                Logger.warn(TAG, "onGenericMotion input param view or event is null.");
                return true;
            }
            // Events from a non-pointer source are consumed without scrolling.
            if ((event.getSource() & InputDevice.SOURCE_CLASS_POINTER) == 0) {
                return true;
            }
            // The vertical wheel axis drives horizontal paging: a negative value pages right, zero
            // or positive pages left; returning false leaves the event unconsumed for the scroll
            // view.
            if (event.getAction() == MotionEvent.ACTION_SCROLL) {
                if (event.getAxisValue(MotionEvent.AXIS_VSCROLL) < 0.0F) {
                    mScrollView.pageScroll(View.FOCUS_RIGHT);
                } else {
                    mScrollView.pageScroll(View.FOCUS_LEFT);
                }
            }
            return false;
        }
    };
    // hover scaling task preview when the mouse hover in task preview area
    private OnGenericMotionListener mHoverScaleListener = new OnGenericMotionListener() {
        @Override
        public boolean onGenericMotion(View v, MotionEvent event) {
            if (event == null || v == null) {
                Logger.warn(TAG, "onGenericMotion input param view or event is null.");
                return true;
            }
            // Enter grows the view from 1.0 to 1.08 and exit shrinks it back; hoverScaleAnimation
            // skips views of other types or views scrolled out of sight.
            if (event.getActionMasked() == MotionEvent.ACTION_HOVER_ENTER) {
                hoverScaleAnimation(v, SCALE_SIZE_1, SCALE_SIZE_1_08);
            } else if (event.getActionMasked() == MotionEvent.ACTION_HOVER_EXIT) {
                hoverScaleAnimation(v, SCALE_SIZE_1_08, SCALE_SIZE_1);
            }
            return false;
        }
    };
    // click Task Close Btn  close the task in task preview area
    private OnClickListener mTaskCloseClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            PcHomeLauncher pcHomeLauncher = PcHomeLauncher.getLauncher();
            if (pcHomeLauncher == null) {
                Logger.warn(TAG, "onClick warn, pcHomeLauncher is null.");
                return;
            }
            if (view == null || !(view instanceof ImageView)) {
                Logger.warn(TAG, "onClick warn, view is null or view is not a ImageView.");
                return;
            }
            ImageView closeImageView = (ImageView) view;
            // The close button first switches to its pressed drawable, then the card is removed.
            closeImageView.setImageResource(R.drawable.pc_taskclose_click);
            ViewParent taskPreviewLayout = closeImageView.getParent();
            // The close button must be a direct child of a task card; otherwise nothing is removed
            // or killed.
            if (taskPreviewLayout == null || !(taskPreviewLayout instanceof PcHomeProductivityTaskPreview)) {
                Logger.warn(TAG, "onClick warn, viewParent is null or it is not a PcHomeProductivityTaskPreview.");
                return;
            }
            PcHomeProductivityTaskPreview clickPreview = (PcHomeProductivityTaskPreview) taskPreviewLayout;
            // remove the task preview from preview area
            mPreviewArea.removeView(clickPreview);
            // count the remaining previews
            int newNum = mPreviewArea.getChildCount();
            // The closed preview's task is killed. When the last preview is closed, the window goes
            // away and the dock icon is marked not running. It is also removed from the dock recents
            // when it sits there. mShowPreviewView is still set after dismiss, so it can be used
            // here.
            PcActivityUtils.killApp(clickPreview.getTaskId());
            if (newNum == 0) {
                dismiss();
                // change the app icon status
                ViewParent closeParent = mShowPreviewView.getParent();
                if (closeParent instanceof PcBubbleLayout) {
                    PcBubbleLayout bubbleLayoutParent = (PcBubbleLayout) closeParent;
                    bubbleLayoutParent.changeIconRunningStatus(false);
                }
                if (PcDockUtils.isViewInDockRecent(mShowPreviewView) && (mShowPreviewView instanceof BubbleTextView)) {
                    pcHomeLauncher.getDockController().removeDockRecentIcon(((BubbleTextView) mShowPreviewView).getInfo(), false);
                }
            } else {
                // With cards remaining, the width is recomputed for the new count, which also
                // reclassifies the orientation mix and toggles the scroll buttons; since the
                // window is still showing, updateScrollViewWidth only updates its layout.
                updateScrollViewWidth(mScrollView, getScrollShowWidth(newNum));
            }
        }
    };
    // click a task preview and start the real app
    private OnClickListener mTaskClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // The launch happens before the dismiss, and the clean dismiss empties the task map
            // and restores the long first-show delay for the next hover.
            openClickTaskPreview(view);
            dismissWithCleanData();
        }
    };
    // when user dismiss the icon ,then dismiss preview
    private final Handler mDismissHandler = new Handler() {
        // Fires only from dismissDelay; isNoNeedShowPreview, hovering the window itself and
        // dismiss all cancel a pending message before it arrives.
        public void handleMessage(Message message) {
            dismissWithCleanData();
        }
    };
    // when listener hover task preview, display show preview
    private final Handler mPreviewHandler = new Handler() {
        // The message object is the icon view posted by showIconPreview; any other payload is
        // ignored.
        public void handleMessage(Message Msg) {
            if (Msg == null || !(Msg.obj instanceof View)) {
                Logger.warn(TAG, "handleMessage msg is null or its obj not a View.");
                return;
            }
            showPreview((View) Msg.obj);
        }
    };

    public PcHomeProductivityPreviewController(PcRightMenuListener listener) {
        // The listener is attached to the root preview view in initPreviewLayout, so generic
        // motion over the whole window reaches it.
        mGenericMotionListener = listener;
        // The layout is built at once, so the launcher must already exist when the controller is
        // created.
        initPreviewLayout();
    }

    /**
     * init preview layout hierarchy and layout params
     */
    private void initPreviewLayout() {
        // Without a launcher every view field, the recents model and the window manager stay null.
        Activity pcHomeLauncher = PcHomeLauncher.getLauncher();
        if (pcHomeLauncher == null) {
            Logger.warn(TAG, "initPreviewLayout warn, pcHomeLauncher is null.");
            return;
        }

        mRecentsModel = PcRecentsModel.INSTANCE.get(pcHomeLauncher);
        mWindowManager = pcHomeLauncher.getSystemService(WindowManager.class);

        // add all thumbnails,find view
        mWholeShowView = (PcHomeProductivityPreview) LayoutInflater.from(pcHomeLauncher)
                .inflate(R.layout.pc_dock_recents_preview_layout, null, false);
        // The root view is handed a reference back to this controller.
        mWholeShowView.setPreviewController(this);
        mWholeShowView.setOnGenericMotionListener(mGenericMotionListener);
        Resources resources = pcHomeLauncher.getResources();

        // the whole area oftitle and preview
        mMainPreview = mWholeShowView.findViewById(R.id.pc_productivity_main_Preview);
        mMainPreview.setBackground(resources.getDrawable(R.drawable.pc_productivity_preview_shape));
        // scroll view of recent tasks
        mScrollView = mWholeShowView.findViewById(R.id.pc_productivity_thumbnail_scroller);
        // hide horizontal scrollBar
        mScrollView.setHorizontalScrollBarEnabled(false);
        // Wheel events over the scroll view are turned into page scrolls by
        // mSrocllerMouseWheelListener.
        mScrollView.setOnGenericMotionListener(mSrocllerMouseWheelListener);
        // preview area
        mPreviewArea = mWholeShowView.findViewById(R.id.pc_productivity_thumbnails);
        // pre buttonArea
        mPreButtonArea = mWholeShowView.findViewById(R.id.pc_productivity_pre_button_area);
        // next buttonArea
        mNextButtonArea = mWholeShowView.findViewById(R.id.pc_productivity_next_button_area);
        // pre button
        mPreButton = mWholeShowView.findViewById(R.id.pc_productivity_pre_button);
        // Both paging buttons grow on hover through mHoverScaleListener.
        mPreButton.setOnGenericMotionListener(mHoverScaleListener);
        // next button
        mNextButton = mWholeShowView.findViewById(R.id.pc_productivity_next_button);
        mNextButton.setOnGenericMotionListener(mHoverScaleListener);
        // In right-to-left layouts the drawables are swapped and the buttons are passed in swapped
        // order, so in both branches the scroll view receives the button drawn with the
        // previous-arrow image as its first argument.
        if (RtlUtil.isRtl(resources)) {
            mPreButton.setImageDrawable(resources.getDrawable(R.drawable.pc_productivity_next_button));
            mNextButton.setImageDrawable(resources.getDrawable(R.drawable.pc_productivity_pre_button));
            mScrollView.setPreNextButton(mNextButton, mPreButton);
        } else {
            mPreButton.setImageDrawable(resources.getDrawable(R.drawable.pc_productivity_pre_button));
            mNextButton.setImageDrawable(resources.getDrawable(R.drawable.pc_productivity_next_button));
            mScrollView.setPreNextButton(mPreButton, mNextButton);
        }

        // Runs after mMainPreview is found because the blur branch of initPreviewLayoutParams
        // enables blur on that view.
        initPreviewLayoutParams();
    }

    /**
     * Has side effects even when it returns true: it cancels a pending dismiss and closes a window
     * that belongs to another icon. It returns true for views that are not BubbleTextView, for a
     * null info, and for an info with no component unless its package equals the literal checked
     * below.
     */
    private boolean isNoNeedShowPreview(View v) {
        // remove dismiss message
        mDismissHandler.removeCallbacksAndMessages(null);
        // dismiss it if show
        if (isShowing() && v != mShowPreviewView) {
            dismiss();
        }
        // check hoverview:do not show preview for blank shortcutInfo
        if (!(v instanceof BubbleTextView)) {
            return true;
        }
        ShortcutInfo shortcutInfo = ((BubbleTextView) v).getInfo();
        return shortcutInfo == null || (!"com.huawei.fastapp".equals(shortcutInfo.getInfoPackageName())
                && shortcutInfo.componentName == null);
    }

    private void initPreviewLayoutParams() {
        // Built once and reused for every show; width, height, x and y are overwritten by
        // updateScrollViewWidth on each show or resize.
        mPreviewLayoutParams = new WindowManager.LayoutParams();
        mPreviewLayoutParams.type= WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG;
        // The window is not focusable, so keyboard focus stays with the launcher, and
        // NOT_TOUCH_MODAL lets touches outside the window reach the windows behind it.
        mPreviewLayoutParams.flags= WindowManager.LayoutParams.FLAG_BLUR_BEHIND
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_TOUCHABLE_WHEN_WAKING
                | WindowManager.LayoutParams.FLAG_SPLIT_TOUCH;
        mPreviewLayoutParams.format= PixelFormat.TRANSLUCENT;
        // With bottom gravity, y is measured up from the bottom edge of the screen, which is why
        // getPreviewLayoutParamsY returns the dock height.
        mPreviewLayoutParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
        // Without system blur support the window keeps the plain translucent parameters set above.
        if (!FeatureUtil.isSupportSystemBlur()) {
            Logger.warn(TAG, "not Support System Blur.");
            return;
        }
        // enable system background blur for the preview window
        WindowManagerEx.LayoutParamsEx layoutParamsEx = new WindowManagerEx.LayoutParamsEx(mPreviewLayoutParams);
        // Extra window flags and a blur style are set through the extension wrapper, and blur is
        // switched on for the main panel view.
        layoutParamsEx.addHwFlags(33554432);
        layoutParamsEx.setBlurStyle(2);
        ViewEx.setBlurEnabled(mMainPreview, true);
    }

    /**
     * show icon preview
     *
     * @param hoverView hoverView
     */
    public void showIconPreview(View hoverView) {
        // remove show message
        mPreviewHandler.removeCallbacksAndMessages(null);
        // hovering the preview window itself keeps it open
        if(hoverView == mWholeShowView) {
            // Hovering the window itself cancels a pending dismiss and marks the window as the
            // current hover target, so a delayed show for an older icon no longer matches
            // mHoverView.
            mDismissHandler.removeCallbacksAndMessages(null);
            // cancle dismiss
            mHoverView = mWholeShowView;
            return;
        }

        // only show preview for icons in the dock
        if (!PcDockUtils.isViewInDock(hoverView) || isNoNeedShowPreview(hoverView)) {
            return;
        }
        // mHoverView records the latest target; getIconPreviewTasks refuses any view that differs
        // from it, so a message for an icon the pointer has left shows nothing.
        mHoverView = hoverView;
        // post delayed preview show
        Message msg = Message.obtain();
        msg.obj = hoverView;
        // For example, the first hover after a clean dismiss waits 650 ms; once a window has been
        // sized, closePopAndAddListener clears the flag and moving between icons waits only 120
        // ms.
        int delay = mIsFirstShowPreview ? DELAY_DISPLAY_TIME : SLOW_DISPLAY_TIME;
        mPreviewHandler.sendMessageDelayed(msg, delay);
        // The task list is reloaded only when the recents model reports the last load id as no
        // longer valid; dismissWithCleanData resets that id to -1, and the callback rebuilds
        // mTaskInfoMap, which showPreview reads when the delayed message fires.
        if (!mRecentsModel.isTaskListValid(mLastLoadedId)) {
            // get tasks and update mTaskInfoMap
            mLastLoadedId = mRecentsModel.getTasks(this::updatePreviewTasks);
        }
    }

    /**
     * open the real app when user click a task in task preview area
     *
     * @param taskPreview task that click
     */
    private void openClickTaskPreview(View taskPreview) {
        // The click listener sits on a child of the card, so the task is taken from the parent
        // card.
        if (taskPreview == null || !(taskPreview.getParent() instanceof PcHomeProductivityTaskPreview)) {
            Logger.warn(TAG, "openClickTaskPreview warn, clickPreview is nullor its parent is not a" +
                    "PcHomeProductivityTaskPreview.");
            return;
        }
        PcHomeProductivityTaskPreview clickPreview = (PcHomeProductivityTaskPreview) taskPreview.getParent();
        Task task = clickPreview.getTask();
        // check task key
        if (!TaskUtils.isValidTaskKey(task)) {
            return;
        }
        Task.TaskKey taskKey = task.key;
        // check if it need to launch in multi window
        boolean launchInPin = MultiWindow.isPriOrSecWindowMode(taskKey.windowingMode);
        // Launch options are taken from the activity that hosts the card view, with the clicked
        // card passed in.
        ActivityOptions launchOptions = BaseActivity.fromContext(taskPreview.getContext())
                .getActivityLaunchOptions(clickPreview);
        if (launchInPin) {
            // fullscreen windowing mode, undefined activity type
            ActivityManagerWrapperEx.getInstance().startActivityFromRecentsAsync(taskKey, launchOptions,
                    1, 0, null, null);
        } else {
            ActivityManagerWrapper.getInstance().startActivityFromRecentsAsync(taskKey, launchOptions, null, null);
        }
        // notify task change to drop icon from dockrecent when open app
        if (mRecentsModel != null) {
            // Tells the recents model that the task change id moved, so the dock recents can be
            // updated after the launch.
            mRecentsModel.notifyTaskChangeIdChanged();
        }
    }

    /**
     * add task to taskInfoMap
     *
     * @param task new added task
     */
    private void addDataToTaskInfoMap(Task task) {
        // A task whose shortcut cannot be resolved, or whose shortcut has no recents key, is left
        // out of the map and never gets a card.
        Optional<ShortcutInfo> shortcutInfo = PcDockUtils.getRealInfo(task);
        List<Task> newTasks = null;
        if (!shortcutInfo.isPresent()) {
            return;
        }
        Optional<String> recentsKey = ProductivityDockInfoUtilities.getRecentsKeyOfShortcut(shortcutInfo.get());
        if (!recentsKey.isPresent()) {
            return;
        }
        String key = recentsKey.get();
        // Tasks with the same recents key are appended in the order of the loaded list; a key
        // already mapped to null drops the task.
        if (mTaskInfoMap.containsKey(key)) {
            List<Task> oldTasks = mTaskInfoMap.get(key);
            if (oldTasks == null) {
                return;
            }
            oldTasks.add(task);
        } else {
            // Wrapped in an ArrayList because the list from Arrays.asList has a fixed size and
            // later tasks for the same key must be appended.
            newTasks = new ArrayList<>(Arrays.asList(task));
            mTaskInfoMap.put(key, newTasks);
        }
    }

    /**
     * update tasks in taskInfoMap
     *
     * @param taskList new taskList
     */
    private void updatePreviewTasks(List<Task> taskList) {
        // A null list keeps the previous map unchanged.
        if (taskList == null) {
            return;
        }
        // The map is rebuilt wholly under the lock that getIconPreviewTasks also takes; for
        // example, two tasks of one app and one task of another give two keys, one mapped to a
        // list of two tasks.
        synchronized (mTaskInfoMapLocker) {
            mTaskInfoMap.clear();
            for (Task task : taskList) {
                addDataToTaskInfoMap(task);
            }
        }
    }

    /**
     * get preview tasks of hoverView
     *
     * @param hoverView hover Icon
     * @return preview taskList
     */
    private Optional<List<Task>> getIconPreviewTasks(View hoverView) {
        // Only the most recently hovered icon gets tasks; a stale message for an earlier icon gets
        // an empty result.
        if (!(hoverView == mHoverView && hoverView instanceof BubbleTextView)) {
            return Optional.empty();
        }
        ShortcutInfo shortcutInfo = ((BubbleTextView) hoverView).getInfo();
        if (shortcutInfo == null) {
            return Optional.empty();
        }
        // An icon whose window is already showing gets an empty result, while a window for another
        // icon is dismissed first.
        if (isShowing()) {
            if (hoverView == mShowPreviewView) {
                return Optional.empty();
            }
            dismiss();
        }

        synchronized (mTaskInfoMapLocker) {
            Optional<String> recentsKey = ProductivityDockInfoUtilities.getRecentsKeyOfShortcut(shortcutInfo);
            if (!recentsKey.isPresent()) {
                return Optional.empty();
            }
            String key = recentsKey.get();
            if (mTaskInfoMap != null && mTaskInfoMap.containsKey(key)) {
                // Returns the map's own list; showPreview copies it into mIconTasks before
                // thumbnail callbacks start removing entries.
                return Optional.of(mTaskInfoMap.get(key));
            }
            return Optional.empty();
        }
    }

    /**
     * True when the icon's recents key has an entry in mTaskInfoMap; addPreviewToShow uses it to
     * choose between the per-task width and the measured title-card width.
     */
    private boolean isViewTaskExist(View view) {
        if (!(view instanceof BubbleTextView)) {
            return false;
        }
        ShortcutInfo shortcutInfo = ((BubbleTextView) view).getInfo();
        if (shortcutInfo == null) {
            return false;
        }
        Optional<String> recentsKey = ProductivityDockInfoUtilities.getRecentsKeyOfShortcut(shortcutInfo);
        if (!recentsKey.isPresent()) {
            return false;
        }
        String key = recentsKey.get();
        return mTaskInfoMap != null && mTaskInfoMap.containsKey(key);
    }

    /**
     * show preview of hoverView
     *
     * @param hoverView hoverView
     */
    private void showPreview(View hoverView) {
        // The lookup runs before the early return because it may dismiss a window that belongs to
        // another icon.
        Optional<List<Task>> taskListOptional = getIconPreviewTasks(hoverView);
        PcHomeLauncher pcHomeLauncher = PcHomeLauncher.getLauncher();
        if (pcHomeLauncher == null || (isShowing() && hoverView == mShowPreviewView)) {
            return;
        }
        // refresh preview area and scroll view
        int index = -1;
        // Index -1 appends each card at the end, while index 0 in right-to-left layouts inserts at
        // the front; tasks A, B, C thus appear as A, B, C or as C, B, A.
        if (RtlUtil.isRtl(((Activity) pcHomeLauncher).getResources())) {
            index = 0;
        }
        // processing no content in rows when no preview
        if (dealWithClosedTask(hoverView, taskListOptional, pcHomeLauncher, index)) {
            return;
        }

        List<Task> taskInfoList = taskListOptional.get();
        // taskInfo list to show on preview after this time
        resetIconShowTasks(taskInfoList);
        synchronized (mPreviewLocker) {
            mPreviewArea.removeAllViews();
            // add thumbnails to preview
            for (Task taskInfo : taskInfoList) {
                PcHomeProductivityTaskPreview preview = (PcHomeProductivityTaskPreview) LayoutInflater
                        .from(pcHomeLauncher)
                        .inflate(R.layout.pc_dock_recents_preview, null, false);
                // The card is added before its layout params are read, because the parent then
                // supplies default LinearLayout params for a view inflated without a root.
                mPreviewArea.addView(preview, index);
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) preview.getLayoutParams();
                // margins around each task preview
                lp.leftMargin = TASK_PREVIEW_MARGIN;
                lp.rightMargin = TASK_PREVIEW_MARGIN;
                // Half of the 16 px top line height, so each card gets an 8 px top margin.
                lp.topMargin = TOP_LINE_AREA_HEIGHT / 2;
                preview.setLayoutParams(lp);
                // bind data
                preview.setHoverListener(mHoverScaleListener);
                // The boolean selects the target: the launch listener is passed with true and the
                // close listener with false.
                preview.setClickListener(mTaskClickListener, true);
                preview.setClickListener(mTaskCloseClickListener, false);
                preview.setTask(taskInfo);
                // update thumbnail
                setThumbnail(preview, taskInfo, pcHomeLauncher, hoverView);
                // update title
                setTaskPreviewTitle(preview, taskInfo);

                // adjust width of preview according to layout
                int expectedWidth = (getPreviewMaxWidth(true)
                        - ((Activity) pcHomeLauncher).getResources().getDimensionPixelSize(2131165711) * 2) / 4;
                lp = (LinearLayout.LayoutParams) preview.getLayoutParams();
                // A card with no layout params keeps the margins set above but not this width.
                if (lp == null) {
                    continue;
                }
                lp.width = expectedWidth;
                preview.setLayoutParams(lp);
            }
        }
    }

    /**
     * operation of task lists
     * @param taskInfoList the taskInfo list of hoverview
     */
    private void resetIconShowTasks(List<Task> taskInfoList) {
        // The old list is cleared before being replaced, so thumbnail callbacks still holding the
        // old tasks find nothing to remove.
        if(mIconTasks != null) {
            mIconTasks.clear();
        }
        // A copy, so removals never touch the list stored in mTaskInfoMap.
        mIconTasks = new ArrayList<>(taskInfoList);
    }

    /**
     * process preview when it has no task preview to show, such like email
     * @param hoverView hoverView
     * @param taskListOptional taskList preview
     * @param pcHomeLauncher pcHomeLauncher
     * @param index To adjust the way to add preview according to layout i.e. addView(view, i)
     * @return is this the situation without task to show
     */
    private boolean dealWithClosedTask(View hoverView, Optional<List<Task>> taskListOptional, PcHomeLauncher pcHomeLauncher, int index) {
        // Builds a single card with the thumbnail, fork and locked layouts hidden, so only the
        // title is visible.
        if (!taskListOptional.isPresent()) {
            mPreviewArea.removeAllViews();
            PcHomeProductivityTaskPreview preview = (PcHomeProductivityTaskPreview) LayoutInflater
                    .from(pcHomeLauncher)
                    .inflate(R.layout.pc_dock_recents_preview, null, false);
            mPreviewArea.addView(preview, index);
            ImageView forkThumbnailLayout2 = preview.findViewById(R.id.pc_dock_item_fork_app_layout2);
            ImageView taskPreviewLayout = preview.findViewById(R.id.pc_dock_task_preview_layout);
            LinearLayout showLockedLayout = preview.findViewById(R.id.pc_dock_show_locked_layout);
            // If any expected child is missing, the card stays in the area but no window is shown.
            if (forkThumbnailLayout2 == null || taskPreviewLayout == null || showLockedLayout == null){
                Logger.info(TAG, "forkView :" + forkThumbnailLayout2 +
                        " thumbnail :" + taskPreviewLayout + " showLockedLayout :"+showLockedLayout);
                return true;
            }
            forkThumbnailLayout2.setVisibility(View.GONE);
            taskPreviewLayout.setVisibility(View.GONE);
            showLockedLayout.setVisibility(View.GONE);

            // A hover view that is not a BubbleTextView leaves the card in place without showing a
            // window, yet the method still reports the case as handled.
            if (hoverView instanceof BubbleTextView) {
                ShortcutInfo shortcutInfo = ((BubbleTextView) hoverView).getInfo();
                TextView textView = preview.findViewById(R.id.pc_dock_task_preview_title);
                if (shortcutInfo == null || textView == null) {
                    Logger.info(TAG, "shortcutInfo :" + shortcutInfo + " textView :" + textView);
                    return true;
                }
                CharSequence shortInfoTitle = shortcutInfo.getTitle();
                // An empty title falls back to a string resource for the two special component
                // names compared below; any other component keeps the title text from the layout.
                if (shortInfoTitle == null || "".equals(shortInfoTitle)) {
                    if (shortcutInfo.getComponent().toString().equals("ComponentInfo{dock.recents/dock.recents}")) {
                        textView.setText(((Activity) pcHomeLauncher).getResources().getString(R.string.pc_task_folder));
                    } else if (shortcutInfo.getComponent().toString().equals("ComponentInfo{dock.apps/dock.apps}")) {
                        textView.setText(((Activity) pcHomeLauncher).getResources().getString(R.string.pc_taskbar_apps_name));
                    } else {
                        Logger.info(TAG, "shortcutInfo title :" + shortInfoTitle);
                    }
                } else {
                    textView.setText(shortInfoTitle);
                }
                // Shown at once, since no thumbnail callbacks are pending for this card.
                addPreviewToShow(hoverView, pcHomeLauncher);
            }
            return true;
        }
        return false;
    }

    /**
     * In right-to-left layouts the view scrolls to the given width so that its right end is
     * visible first; otherwise it scrolls to the start.
     */
    private void resetScrollShowLocation(int width) {
        Activity pcHomeLauncher = PcHomeLauncher.getLauncher();
        if (pcHomeLauncher == null) {
            Logger.warn(TAG, "resetScrollShowLocation warn, pcHomeLauncher is null.");
            return;
        }
        // adjust horizontal scrollBar location
        if (RtlUtil.isRtl(pcHomeLauncher.getResources())) {
            mScrollView.scrollTo(width, 0);
        } else {
            mScrollView.scrollTo(0, 0);
        }
    }

    private void closePopAndAddListener() {
        // add thumbnail change listener
        mRecentsModel.addThumbnailChangeListener(mThumbnailListener);
        // set first show flag
        mIsFirstShowPreview = false;
        // close pop view if it is showing
        if (PcPopupContainerWithArrow.isShowing(PcHomeLauncher.getLauncher())) {
            // An open popup menu is closed so it does not overlap the preview window.
            AbstractFloatingView.closeAllOpenViews(PcHomeLauncher.getLauncher());
        }
    }

    // scroll view width for the given task count; shows the scroll buttons when the previews do not fit
    private int getScrollShowWidth(int taskNum) {
        final int addScroollBarSpace  = SCROLLBAR_WIDTH;
        final int taskPreviewSpace = FOUR_TASKPREVIEW_WIDTH;
        // Must run first: it sets previewStatus and totalPreviewWidth, which the switch below
        // reads.
        calculateTotalPreviewWidth(taskNum);
        closePopAndAddListener();
        int width = 0;
        // Landscape only, 3 tasks: 3 * 220 + 2 * 18 + 72 = 768; 9 tasks exceed 8 and give 2042
        // with both buttons shown. Portrait only, 5 tasks: 5 * 73 + 4 * 18 + 72 = 509. Mixed 2
        // landscape plus 1 portrait: 549 + 72 = 621. With no card counted the width is 0 and the
        // buttons keep their visibility.
        switch (previewStatus) {
            case TASK_STATUS_PRE:
                if (taskNum > MAX_ONE_ROW_TASK_COUNT) {
                    width = FOUR_PREVIEW_MAX_WIDTH;
                    mPreButton.setVisibility(View.VISIBLE);
                    mNextButton.setVisibility(View.VISIBLE);
                } else {
                    mPreButton.setVisibility(View.GONE);
                    mNextButton.setVisibility(View.GONE);
                    width = taskNum * PREVIEW_EXTEND_WIDTH + (taskNum - 1) * taskPreviewSpace + addScroollBarSpace;
                }
                break;
            case NEXT_TASK_STATUS:
                if (taskNum > EMAIL_ICON_MAX_TASK_COUNT) {
                    width = ONE_ROW_WALLPAPER_WIDTH;
                    mPreButton.setVisibility(View.VISIBLE);
                    mNextButton.setVisibility(View.VISIBLE);
                } else {
                    mPreButton.setVisibility(View.GONE);
                    mNextButton.setVisibility(View.GONE);
                    width = taskNum * EMAIL_ICON_PRE_WIDTH + (taskNum - 1) * taskPreviewSpace + addScroollBarSpace;
                }
                break;
            case PREVIEW_STATUS_3:
                // mixed orientations: use the summed width while it fits
                if (totalPreviewWidth <= WALLPAPER_WIDTH) {
                    width = totalPreviewWidth + addScroollBarSpace;
                    mPreButton.setVisibility(View.GONE);
                    mNextButton.setVisibility(View.GONE);
                } else {
                    width = SEVERAL_TASKPREVIEW_MAX_WIDTH;
                    mPreButton.setVisibility(View.VISIBLE);
                    mNextButton.setVisibility(View.VISIBLE);
                }
                break;
            default:
                Logger.info(TAG, "previewStatus :" + previewStatus);
        }
        return width;
    }

    private int getPreviewLayoutParamsX(View hoverView, int taskShowWidth) {
        int[] location = new int[2];
        hoverView.getLocationOnScreen(location);
        // Centres the window over the icon: for an icon at x 500 and 80 px wide, with a window 768
        // px wide, x = 500 + 40 - 384 = 156.
        return (location[0] + (hoverView.getRight() - hoverView.getLeft()) / 2) - taskShowWidth / 2;
    }

    private int getPreviewLayoutParamsY() {
        // Falls back to 0 when the launcher or its dock controller is missing, which puts the
        // window at the bottom edge of the screen.
        int dockViewHeight = 0;
        PcHomeLauncher pcHomeLauncher = PcHomeLauncher.getLauncher();
        if (pcHomeLauncher == null|| pcHomeLauncher.getDockController() == null) {
            Logger.warn(TAG, "getPreviewLayoutParamsY warn, pcHomeLauncher or getDockController it is null.");
            return dockViewHeight;
        }
        dockViewHeight = pcHomeLauncher.getDockController().getPcDockViewHeight();
        return dockViewHeight;
    }

    // width of the dock recent area for the min or the current max recent count
    private int getPreviewMaxWidth(boolean isInit) {
        // Adds the width of maxNum - 1 recent slots, one more slot and the line area; with isInit
        // true the minimum recent count is used, and showPreview only calls it with true.
        int maxNum = isInit ? ProductivityDockData.getDockRecentMinNum() : ProductivityDockData.getCurOrientationDockRecentMaxNum(PcHomeLauncher.getLauncher());
        return ProductivityDockData.getCountRecentWidth(maxNum - 1) + ProductivityDockData.getCountRecentWidth(1) + ProductivityDockData.getLineAreaWidth();
    }

    private void updateScrollViewWidth(PcHomeProductivityHorizontalScrollView scrollView, int width) {
        if (scrollView == null || !(scrollView.getLayoutParams() instanceof LinearLayout.LayoutParams)) {
            Logger.warn(TAG, "updateScrollViewWidth input param scrollView is null" +
                    "or it getLayoutParams it is not a LinearLayout.LayoutParams.");
            return;
        }

        // add preview to show
        mPreviewLayoutParams.width = width;
        mWholeShowView.measure(0, 0);
        mPreviewLayoutParams.height = mWholeShowView.getMeasuredHeight();
        // Uses mShowPreviewView, so addPreviewToShow must set it before this runs.
        mPreviewLayoutParams.x = getPreviewLayoutParamsX(mShowPreviewView, width);
        mPreviewLayoutParams.y = getPreviewLayoutParamsY();
        if (mWindowManager != null) {
            // The first call for a show adds the window and later calls, such as after a card is
            // closed, only update its layout.
            if (!isShowing()) {
                mWindowManager.addView(mWholeShowView, mPreviewLayoutParams);
            } else {
                mWindowManager.updateViewLayout(mWholeShowView, mPreviewLayoutParams);
            }
        }
        // ScrollBar sets the width and height properties
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) scrollView.getLayoutParams();
        lp.width = width;
        lp.height = LinearLayout.LayoutParams.MATCH_PARENT;
        scrollView.setLayoutParams(lp);
    }

    private void updateButtonAreaWidth(LinearLayout buttonArea, int width) {
        if (buttonArea == null
                || !(buttonArea.getLayoutParams() instanceof LinearLayout.LayoutParams)) {
            Logger.warn(TAG, "updateButtonAreaWidth input param buttonArea is null" +
                    "or it getLayoutParams it is not a LinearLayout.LayoutParams.");
            return;
        }
        // addPreviewToShow passes 0, collapsing both button areas.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) buttonArea.getLayoutParams();
        lp.width = width;
        buttonArea.setLayoutParams(lp);
    }

    private void addPreviewToShow(View hoverView, PcHomeLauncher pcHomeLauncher) {
        if (hoverView == null || pcHomeLauncher == null || mPreviewArea == null) {
            Logger.warn(TAG, "addPreviewToShow warn, buttonArea pcHomeLauncher or mPreviewArea is null.");
            return;
        }
        // An empty preview area shows nothing and leaves mShowPreviewView unchanged.
        int taskNum = mPreviewArea.getChildCount();
        if (taskNum == 0) {
            return;
        }
        // show window
        mShowPreviewView = hoverView;
        mPreviewArea.measure(0, 0);
        // default width: measured preview area plus padding
        int width = mPreviewArea.getMeasuredWidth() + (ONE_SHOW_FLAG_WIDTH);
        // An icon with mapped tasks uses the width derived from the count and orientation of its
        // thumbnails instead.
        if (isViewTaskExist(hoverView)) {
            width = getScrollShowWidth(taskNum);
        }
        // report hover on dock app
        ProductivityReporter.reportHoverDockApp(pcHomeLauncher, hoverView, taskNum);
        updateScrollViewWidth(mScrollView, width);
        // Both button areas are collapsed to zero width each time the window is shown.
        updateButtonAreaWidth(mPreButtonArea, 0);
        updateButtonAreaWidth(mNextButtonArea, 0);
        // Uses totalPreviewWidth from the most recent getScrollShowWidth call.
        resetScrollShowLocation(totalPreviewWidth);
    }

    private void calculateTotalPreviewWidth(int taskNum) {
        // count task all width
        previewStatus = NULL_TASK_STATUS;
        totalPreviewWidth = 0;
        int taskWidth = 0;
        for (int i = 0; i < taskNum; ++i) {
            View preview = mPreviewArea.getChildAt(i);
            if (!(preview instanceof PcHomeProductivityTaskPreview)) {
                continue;
            }
            int[] size = ((PcHomeProductivityTaskPreview) preview).getThumbnailSize();
            // A thumbnail wider than it is tall counts as landscape at 220 px; a square or taller
            // one counts as portrait at 73 px.
            if (size[0] > size[1]) {
                taskWidth = PREVIEW_EXTEND_WIDTH;
                switch (previewStatus) {
                    case NULL_TASK_STATUS:
                        previewStatus = TASK_STATUS_PRE;
                        break;
                    case TASK_STATUS_PRE:
                        break;
                    case NEXT_TASK_STATUS:
                        previewStatus = PREVIEW_STATUS_3;
                        break;
                    default:
                        break;
                }
            } else {
                taskWidth = EMAIL_ICON_PRE_WIDTH;
                switch (previewStatus) {
                    case NULL_TASK_STATUS:
                        previewStatus = NEXT_TASK_STATUS;
                        break;
                    case TASK_STATUS_PRE:
                        previewStatus = PREVIEW_STATUS_3;
                        break;
                    case NEXT_TASK_STATUS:
                        break;
                    default:
                        break;
                }
            }
            totalPreviewWidth += taskWidth;
        }
        // Adds one 18 px gap between each pair of cards; for 3 cards that is 2 * 18 = 36.
        totalPreviewWidth += (FOUR_TASKPREVIEW_WIDTH * (taskNum - 1));
    }

    /**
     * Each thumbnail callback removes its task from the outstanding list, and the window is added
     * only when the last outstanding thumbnail arrives. A late callback whose task is no longer
     * outstanding finds nothing to remove and shows nothing.
     */
    private void resetIconTasksToMakePreviewShow(Task specificTask, PcHomeLauncher pcHomeLauncher, View hoverView) {
        if (mIconTasks == null || specificTask == null || pcHomeLauncher == null || hoverView == null) {
            Logger.warn(TAG, "resetIconTasksToMakePreviewShow warn, input param specificTask pcHomeLauncher or hoverView is null, "
                    + "or mIconTasks is null.");
            return;
        }
        // The window is added only when this call removes the last outstanding task; duplicate or
        // late callbacks remove nothing and show nothing.
        if (mIconTasks.remove(specificTask) && mIconTasks.isEmpty()) {
            addPreviewToShow(hoverView, pcHomeLauncher);
        }
    }

    private void setThumbnail(PcHomeProductivityTaskPreview preview, Task specificTask, PcHomeLauncher pcHomeLauncher, View hoverView) {
        // The callback runs once per requested task and passes the thumbnail data for that task.
        mRecentsModel.getThumbnailCache().updateThumbnailInBackground(specificTask, thumbnailData -> {
            // A task with an invalid key gets no bitmap but is still counted down, so it does not
            // keep the window from appearing.
            if (TaskUtils.isValidTaskKey(specificTask)) {
                boolean appIsLocked = AppLockedManager.getAppLockedState(specificTask);
                preview.setThumbnail(thumbnailData.thumbnail, appIsLocked, true);
            }
            resetIconTasksToMakePreviewShow(specificTask, pcHomeLauncher, hoverView);
        });
    }

    private void setTaskPreviewTitle(PcHomeProductivityTaskPreview preview, Task specificTask) {
        // Titles load separately and may arrive after the window is already visible.
        mRecentsModel.getIconCache().updateIconInBackground(specificTask, task -> preview.setTitle(task.title));
    }

    public boolean isShowing() {
        // The root view has a parent only while it is attached through the window manager.
        return mWholeShowView != null && mWholeShowView.getParent() != null;
    }

    public void dismissWithCleanData() {
        // Restores the long first-show delay and forces the next hover to check the load id
        // against -1, then empties the task map.
        mIsFirstShowPreview = true;
        mLastLoadedId = -1;
        synchronized (mTaskInfoMapLocker) {
            mTaskInfoMap.clear();
        }
        dismiss();
    }

    public void dismissDelay() {
        // Waits 650 ms before the clean dismiss; a new hover on the window or on a dock icon
        // cancels it.
        mDismissHandler.sendEmptyMessageDelayed(0, DELAY_DISPLAY_TIME);
    }

    private void dismiss() {
        // remove messages
        mPreviewHandler.removeCallbacksAndMessages(null);
        mDismissHandler.removeCallbacksAndMessages(null);
        if (mWindowManager != null && isShowing()) {
            mWindowManager.removeView(mWholeShowView);
        }
        // Clearing the outstanding list means late thumbnail callbacks find nothing to remove and
        // cannot add the window again.
        if(mIconTasks != null) {
            mIconTasks.clear();
        }

        if (mPreviewArea == null || mRecentsModel == null) {
            return;
        }
        // remove listeners and data bind
        mRecentsModel.removeThumbnailChangeListener(mThumbnailListener);
        synchronized (mPreviewLocker) {
            for (int i = 0; i < mPreviewArea.getChildCount(); i++) {
                View view = mPreviewArea.getChildAt(i);
                if (view instanceof PcHomeProductivityTaskPreview) {
                    PcHomeProductivityTaskPreview preview = (PcHomeProductivityTaskPreview) view;
                    // Titles and bitmaps are dropped from each card before the cards are removed
                    // from the area.
                    preview.setTitle(null);
                    preview.setThumbnail(null, false, false);
                }
            }
            mPreviewArea.removeAllViews();
        }
    }

    private void hoverScaleAnimation(View view, float startSacle, float endScale) {
        // Only image views and linear layouts are animated, and only while part of them is visible
        // inside the scroll view.
        if (!(view instanceof ImageView || view instanceof LinearLayout) || !isViewShowInScroll(view)) {
            return;
        }
        // Scales around the centre of the view over 150 ms; setFillAfter keeps the end scale after
        // the animation finishes.
        ScaleAnimation scaleAnimation = new ScaleAnimation(startSacle, endScale, startSacle, endScale, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(150L);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setRepeatMode(Animation.REVERSE);
        view.startAnimation(scaleAnimation);
    }

    public View getHoverView() {
        // Returns the icon last accepted for a preview, or the preview window itself while the
        // pointer is over it.
        return mHoverView;
    }

    private boolean isViewShowInScroll(View view) {
        Rect rect = new Rect();
        view.getLocalVisibleRect(rect);
        // The visible rect is in the view's own coordinates; a view counts as shown when its left
        // edge is before the scroll view width and either the left edge is non-negative or the
        // right edge is positive.
        return rect.left < mScrollView.getWidth() && (rect.left >= 0 || rect.right > 0);
    }

    public View getPreview() {
        // Returns the root view of the preview window, which exists even while the window is not
        // attached.
        return mWholeShowView;
    }
}
