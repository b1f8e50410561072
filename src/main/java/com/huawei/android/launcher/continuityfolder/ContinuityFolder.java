/*
 * Extends the launcher's Folder for a cloud-backed folder whose items are refreshed from a remote
 * service reached through HiFolderApiClient. When the folder has nothing to show, one of four
 * placeholder views (id 1 no network, 2 no data, 3 loading, 4 recommendation off) is inflated into
 * folder_content and tracked in mFolderContentNoDataViewList, and needShowNoDataView removes the
 * others whenever one is shown. arrangeChildrenForContinuityFolder takes a new item list, reuses
 * icon views matched by package name, creates the rest, caps the count, places each in the next
 * vacant cell page by page, and deletes records left over from the previous list. Icons and
 * positions are loaded or written off the main thread, and clicks, drops and detail-page requests
 * go to the service, connecting first when the client is disconnected. resetExposureParam and
 * recordExposureData bracket one exposure window through mIsShowing.
 */
package com.huawei.android.launcher.continuityfolder;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.android.launcher.BaseActivity;
import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.CellLayout;
import com.huawei.android.launcher.DeleteDropTarget;
import com.huawei.android.launcher.DropTarget;
import com.huawei.android.launcher.FastBitmapDrawable;
import com.huawei.android.launcher.Folder;
import com.huawei.android.launcher.GridPagedWorkspace;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.Workspace;
import com.huawei.android.launcher.cardfolder.CardFolder;
import com.huawei.android.launcher.cardfolder.CardFolderIcon;
import com.huawei.android.launcher.cardfolder.CardFolderToFolderIconCommand;
import com.huawei.android.launcher.common.utils.TaskWrapper;
import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.continuityfolder.exposure.CloudFolderExposureEventDispatcher;
import com.huawei.android.launcher.continuityfolder.exposure.ContinuityFolderInnerExposureTask;
import com.huawei.android.launcher.continuityfolder.exposure.ICloudFolderExposure;
import com.huawei.android.launcher.download.DownloadCutInfo;
import com.huawei.android.launcher.download.DownloadCutManager;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.hifolder.HiFolder;
import com.huawei.android.launcher.model.ModelWriter;
import com.huawei.android.launcher.model.bean.GridCell;
import com.huawei.android.launcher.utils.ActivityUtil;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.thread.ExecutorsEx;
import com.huawei.android.launcher.utils.thread.ThreadPoolManager;
import com.huawei.android.launcher.utils.ui.UnifiedBlurUtils;
import com.huawei.hifolder.api.HiFolderApiClient;
import com.huawei.hifolder.api.dropapp.DropAppResult;
import com.huawei.hifolder.api.dropapp.HiFolderDropApp;
import com.huawei.hifolder.api.recommend.AppInfo;
import com.huawei.hifolder.api.tabdetail.folder.FolderAppInfoListResult;
import com.huawei.hifolder.api.tabdetail.folder.FolderCardInfo;
import com.huawei.hifolder.api.ui.DisplayResult;
import com.huawei.hifolder.api.ui.HiFolderUiSkip;
import com.huawei.hifolder.support.api.client.PendingResult;
import com.huawei.hifolder.support.api.client.ResultCallback;
import com.huawei.uikit.phone.hwbutton.widget.HwButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

/**
 * The placeholder views are identified by the literal ids 1 to 4, set with setId, used as keys in
 * mFolderContentNoDataViewList and looked up again with findViewById by the show methods and by
 * the get*Layout accessors at the end of the class.
 */
public class ContinuityFolder extends Folder implements ICloudFolderExposure {
    private static final String TAG = "ContinuityFolder ";

    /**
     * Page index captured when an exposure window opens and handed to the exposure task when it
     * closes; setExposureScreen can overwrite it in between.
     */
    private int mExposureScreen;

    /**
     * Wall-clock start of the current exposure window in milliseconds, set only by
     * resetExposureParam.
     */
    private long mStartExposureTime;

    /**
     * True between resetExposureParam and recordExposureData, so a second reset keeps the first
     * start time and a second record does not report twice.
     */
    private boolean mIsShowing;

    /**
     * Chooses the image and text of the no-data placeholder: true gives the wifi image with the
     * server-failed text, false gives the refresh image with the no-recommended-app text. It is
     * read only when that placeholder is inflated.
     */
    private boolean mIsRecommendApp = true;

    /**
     * Set in animateClosed when an empty card folder is turned back into a plain icon, and exposed
     * through supportExposeWhenCloseFolderWithoutAnimate.
     */
    private boolean mSupportExposeWhenCloseFolderWithoutAnim = false;

    /**
     * Placeholder id to the placeholder view currently attached to folder_content; an entry is
     * removed together with its view.
     */
    private HashMap<Integer, View> mFolderContentNoDataViewList = new HashMap<>();

    /**
     * 用来标识携空间数据第一次刷新时，异步更新icon
     * 之后刷新则在adapterThemeIcon中处理icon问题
     */
    private boolean mNeedAsyncLoadIcon = false;

    /**
     * Remembered value of the ad-info button's visibility, so showFolderName can restore it after
     * showFolderNameEidtText has hidden the button during name editing.
     */
    private boolean mIsShowAdInfoBtn;

    /**
     * 构造函数
     *
     * @param context 上下文
     * @param attrs 变量属性集
     */
    public ContinuityFolder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        // The ad-info button is inherited state; its listener is attached once here, and later
        // only its visibility changes.
        super.onFinishInflate();
        mContinuityFolderAdInfoBtn = findViewById(R.id.continuity_folder_ad_info_btn);
        mContinuityFolderAdInfoBtn.setOnClickListener(new ContinuityFolderAdInfoClickListener());
    }

    @Override
    public void showFolderName() {
        // Restores the ad-info button from mIsShowAdInfoBtn rather than simply showing it, because
        // the name-edit mode hides it without changing the flag.
        super.showFolderName();
        if (mContinuityFolderAdInfoBtn != null) {
            mContinuityFolderAdInfoBtn.setVisibility(mIsShowAdInfoBtn ? VISIBLE : GONE);
        }
    }

    @Override
    public void showFolderNameEidtText() {
        // Only the view is hidden; mIsShowAdInfoBtn is left as it was so the next showFolderName
        // brings the button back if it was visible.
        super.showFolderNameEidtText();
        if (mContinuityFolderAdInfoBtn != null) {
            mContinuityFolderAdInfoBtn.setVisibility(GONE);
        }
    }

    /**
     * Opens the external compliance page for this folder and keeps the folder open while it is in
     * front, both for the launcher's save-state handling and for the HiFolder close check.
     */
    private class ContinuityFolderAdInfoClickListener implements OnClickListener {
        @Override
        public void onClick(View view) {
            // Clears any app id that openHiFolderDetailPage recorded for a deferred detail-page
            // click.
            ContinuityFolderManager.getInstance().setClickAppId(null);
            Intent intent = new Intent("com.huawei.hifolder.intent.action.START_APPCOMPLIANCE");
            intent.setPackage("com.huawei.hifolder");
            // The target activity is started in a fresh task, and NEW_TASK plus CLEAR_TASK
            // replaces any existing instance of that task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            if (mInfo != null) {
                // The extras are only added when folder info exists; without it the activity is
                // still launched, just with no folder category.
                intent.putExtra("folderCat", mInfo.getAppId());
                intent.putExtra("folderSide", false);
            }
            // A negative request code means no result is delivered back to the launcher.
            ActivityUtil.startActivityForResultSafely(mLauncher, intent, -1);
            if (mLauncher != null) {
                // Without this the launcher would close the folder when it saves its state as the
                // new activity comes to the front.
                mLauncher.setNeedCloseFloderOnSaveState(false);
            }
            // getContinuityHiFolder prefers the HiFolder visible on the workspace and falls back
            // to the one attached to this folder's icon.
            HiFolder folder = getContinuityHiFolder();
            if (folder != null) {
                folder.setFolderCanClose(false);
            }
        }
    }

    /**
     * Fills the no-data placeholder and makes the whole placeholder a retry target; the content is
     * fixed at inflation time, so a later change to mIsRecommendApp shows only after the
     * placeholder has been removed and inflated again.
     */
    private void initNoDataLayout(View noDataView) {
        if (noDataView == null) {
            return;
        }
        ImageView noDataImg = noDataView.findViewById(R.id.no_data_img);
        TextView noDataTips = noDataView.findViewById(R.id.no_data_tips);
        if (noDataImg != null && noDataTips != null) {
            if (!mIsRecommendApp) {
                noDataImg.setImageResource(R.drawable.continuity_folder_refresh);
                noDataTips.setText(R.string.no_recommend_cloud_app);
            } else {
                noDataImg.setImageResource(R.drawable.ic_continuity_folder_wifi);
                noDataTips.setText(R.string.connect_server_failed_title);
            }
        }

        LinearLayout noDataViewLinearLayout = noDataView.findViewById(R.id.no_data_linearLayout);
        if (noDataViewLinearLayout != null) {
            noDataViewLinearLayout.setOnClickListener(view -> {
                // Hiding the no-data view removes it from folder_content and the map before the
                // loading view is requested, and the loading view only appears if
                // needShowNoDataView still finds the folder empty, enabled and opened; then all
                // continuity info for this folder's app id is requested again.
                setNoDataLayoutVisibility(false);
                setLoadingVisibility(true);
                ContinuityFolderManager.getInstance().getAllContinuityInfoWhenOpenFolder(
                        ContinuityFolderConstant.getContinuityFolderList(), mInfo.getAppId());
            });
        }
    }

    /**
     * 当文件夹窗口焦点改变时，需要进行曝光上报
     *
     * @param hasWindowFocus 窗口焦点是否存在
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Exposure event 1 is dispatched on every focus change, with the third argument true when
        // the window has just lost focus.
        CloudFolderExposureEventDispatcher.dispatcherExposureEvent(1, this, !hasWindowFocus);
    }

    /**
     * 执行开启推荐按钮事件操作
     *
     * @param openRecommendBtn 开启推荐按钮
     */
    private void handleOpenRecommendOpt(HwButton openRecommendBtn) {
        // The click is ignored while there is no folder info. Otherwise the manager handles the
        // open-recommend request for this folder, and the icon's HiFolder switch is turned on only
        // when it is currently off and the cloud switch is not closed, so a closed cloud switch is
        // never overridden here.
        openRecommendBtn.setOnClickListener(view -> {
            if (mInfo == null) {
                return;
            }
            ContinuityFolderManager.getInstance().dealOpenRecommendRequestData(mInfo, true);

            if (mInfo.getFolderIcon() != null) {
                HiFolder folder = mInfo.getFolderIcon().getHiFolder();
                if (folder != null && !folder.isRecommendSwitchOpen() && !folder.isCloudSwitchClose()) {
                    folder.handleRecommendSwitchAction(true);
                }
            }
        });
    }

    /**
     * 初始化设置网络无网络界面点击事件
     *
     * @param openNetworkBtn 无网络界面点击事件
     */
    private void initNoNetworkLayout(HwButton openNetworkBtn) {
        if (openNetworkBtn == null) {
            return;
        }

        // The button's text size is run through CellNumCalculator.checkTextViewSize before being
        // set as the auto text size, the same treatment the open-recommend button gets.
        openNetworkBtn.setAutoTextInfo(0, 0, 0);
        openNetworkBtn.setAutoTextSize(0,
                CellNumCalculator.getInstance(getContext()).checkTextViewSize(openNetworkBtn.getTextSize()));

        // Opens the system wireless settings screen and, as for the ad-info button, stops the
        // launcher from closing the folder while that screen is in front.
        openNetworkBtn.setOnClickListener(view -> {
            Intent intent = new Intent();
            intent.setAction("android.settings.WIRELESS_SETTINGS");
            intent.putExtra("use_emui_ui", true);
            ActivityUtil.startActivityCommon(getContext(), intent);

            if (mLauncher != null) {
                mLauncher.setNeedCloseFloderOnSaveState(false);
            }
        });
    }

    /**
     * Gate shared by the four placeholder show/hide methods. It returns true only when showing is
     * requested, the folder is empty or has no info, the continuity setting is enabled, and the
     * folder is opened or has no info. When it returns true every other placeholder is removed
     * first, so the caller's view becomes the only one. Example: loading (3) is shown and
     * setNoNetworkLayoutVisibility(true) runs on an empty opened folder, so view 3 is removed and
     * the caller adds view 1.
     */
    private boolean needShowNoDataView(boolean showView, View noDataView, int currentViewId) {
        FrameLayout noDataLayout = findViewById(R.id.folder_content);
        if (noDataLayout == null) {
            return false;
        }
        // Hiding removes the view from its parent and from the map instead of setting it GONE, so
        // the next show inflates it again.
        if (!showView) {
            if (noDataView != null) {
                noDataLayout.removeView(noDataView);
                mFolderContentNoDataViewList.remove(currentViewId);
            }
            return false;
        } else {
            // A folder that now has items, or a disabled continuity setting, drops the placeholder
            // even though showing was requested.
            if ((mInfo != null && !mInfo.isFolderEmpty()) || !Settings.isContinuityFolderEnabled()) {
                if (noDataView != null) {
                    noDataLayout.removeView(noDataView);
                    mFolderContentNoDataViewList.remove(currentViewId);
                }
                return false;
            } else {
                // An empty folder that is not opened yet keeps whatever placeholder is attached,
                // unchanged, and nothing new is added.
                if (mInfo != null && !mInfo.isOpened()) {
                    return false;
                }
                removeOtherNoDataView(currentViewId);
                return true;
            }
        }
    }

    /**
     * Detaches every tracked placeholder except currentViewId; animateClosed passes -1, which
     * matches none of the ids 1 to 4, so all of them are removed.
     */
    private void removeOtherNoDataView(int currentViewId) {
        FrameLayout noDataLayout = findViewById(R.id.folder_content);
        if (noDataLayout == null || mFolderContentNoDataViewList.isEmpty()) {
            return;
        }
        // An explicit iterator is used so entries can be removed while walking the map without a
        // ConcurrentModificationException.
        Iterator<HashMap.Entry<Integer, View>> iterator = mFolderContentNoDataViewList.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, View> entry = iterator.next();
            // The key is unboxed from Integer before comparing with the int id, so this is a value
            // comparison.
            if (entry.getKey() == currentViewId) {
                continue;
            }
            noDataLayout.removeView(entry.getValue());
            iterator.remove();
        }
    }

    /**
     * 执行设置网络无网络界面拉起操作
     *
     * @param visibility 网络界面拉起操作
     */
    public void setNoNetworkLayoutVisibility(boolean visibility) {
        // Id 1 is both the view id given with setId and the map key, which is how findViewById(1)
        // finds this placeholder later.
        int currentViewId = 1;
        View openNetworkView = findViewById(currentViewId);
        if (!needShowNoDataView(visibility, openNetworkView, currentViewId)) {
            return;
        }
        FrameLayout noDataLayout = findViewById(R.id.folder_content);
        if (noDataLayout == null) {
            return;
        }
        // The first show inflates and wires the view, while a later show finds it still attached
        // and just makes it visible again.
        if (openNetworkView == null) {
            // Inflating with no parent drops the layout's root layout_ attributes, so addView
            // gives it FrameLayout's default parameters.
            View noNetworkLayout = mInflater.inflate(R.layout.continuity_folder_no_network_layout, null, false);
            noNetworkLayout.setId(currentViewId);
            // The image height feeds getNoDataImageViewMarginTop so the image's centre line lands
            // at the computed height.
            int imageHeight = getContext().getResources().getDimensionPixelOffset(
                    R.dimen.continuity_folder_no_data_image_height);
            View linearLayout = noNetworkLayout.findViewById(R.id.no_network_linearLayout);
            setNoDataLayoutMargin(linearLayout, imageHeight);
            HwButton openNetworkBtn = noNetworkLayout.findViewById(R.id.btn_config_network);
            // The config-network button is sized to two thirds of the folder width before being
            // attached.
            setButtonWidth(openNetworkBtn);
            TextView noDataTips = noNetworkLayout.findViewById(R.id.tv_network_tips);
            CellNumCalculator.getInstance(mLauncher).resetTextViewMaxSize(noDataTips);

            noDataLayout.addView(noNetworkLayout);
            mFolderContentNoDataViewList.put(currentViewId, noNetworkLayout);
            // The listener and auto text size are set after the view is added and registered, and
            // only on this first inflation.
            initNoNetworkLayout(openNetworkBtn);
        } else {
            openNetworkView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 执行设置关闭推荐界面拉起操作
     *
     * @param visibility 关闭推荐界面拉起标识
     */
    public void setCloseRecommendLayoutVisibility(boolean visibility) {
        // Id 4 marks the recommendation-off placeholder; its button and tip text come from string
        // resources fetched by name through CloudFolderUtil.getStringsResFromHiFolder.
        int currentViewId = 4;
        View closeRecommendLayoutView = findViewById(currentViewId);
        if (!needShowNoDataView(visibility, closeRecommendLayoutView, currentViewId)) {
            return;
        }
        FrameLayout noDataLayout = findViewById(R.id.folder_content);
        if (noDataLayout == null) {
            return;
        }
        if (closeRecommendLayoutView == null) {
            View closeRecommendLayout = mInflater.inflate(R.layout.continuity_folder_close_recommend_layout,
                    null, false);
            closeRecommendLayout.setId(currentViewId);
            int imageHeight = getContext().getResources().getDimensionPixelOffset(
                    R.dimen.continuity_folder_no_data_image_height);
            View linearLayout = closeRecommendLayout.findViewById(R.id.close_recommend_linearLayout);
            setNoDataLayoutMargin(linearLayout, imageHeight);
            HwButton openRecommendBtn = closeRecommendLayout.findViewById(R.id.btn_open_recommend);
            openRecommendBtn.setText(CloudFolderUtil.getStringsResFromHiFolder(getContext(),
                    "continuity_folder_open_recommend_title"));
            setButtonWidth(openRecommendBtn);
            TextView noDataTips = closeRecommendLayout.findViewById(R.id.close_recommend_tips);
            noDataTips.setText(CloudFolderUtil.getStringsResFromHiFolder(getContext(),
                    "continuity_folder_close_recommend_tips"));
            CellNumCalculator.getInstance(mLauncher).resetTextViewMaxSize(noDataTips);

            noDataLayout.addView(closeRecommendLayout);
            mFolderContentNoDataViewList.put(currentViewId, closeRecommendLayout);
            openRecommendBtn.setAutoTextInfo(0, 0, 0);
            openRecommendBtn.setAutoTextSize(0,
                    CellNumCalculator.getInstance(getContext()).checkTextViewSize(openRecommendBtn.getTextSize()));
            // The open-recommend click handling is attached once, when the placeholder is first
            // inflated.
            handleOpenRecommendOpt(openRecommendBtn);
        } else {
            closeRecommendLayoutView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 执行设置暂无数据界面拉起操作
     *
     * @param visibility 设置暂无数据界面拉起标识
     */
    public void setNoDataLayoutVisibility(boolean visibility) {
        // Id 2 marks the no-data placeholder, whose image, text and retry click are filled by
        // initNoDataLayout after it is attached.
        int currentViewId = 2;
        View noDataLayoutView = findViewById(currentViewId);
        if (!needShowNoDataView(visibility, noDataLayoutView, currentViewId)) {
            return;
        }
        FrameLayout noDataLayout = findViewById(R.id.folder_content);
        if (noDataLayout == null) {
            return;
        }
        if (noDataLayoutView == null) {
            View tempNoDataView = mInflater.inflate(R.layout.continuity_folder_no_data_layout, null, false);
            tempNoDataView.setId(currentViewId);
            int imageHeight = getContext().getResources().getDimensionPixelOffset(
                    R.dimen.continuity_folder_no_data_image_height);
            View linearLayout = tempNoDataView.findViewById(R.id.no_data_linearLayout);
            setNoDataLayoutMargin(linearLayout, imageHeight);
            TextView noDataTips = tempNoDataView.findViewById(R.id.no_data_tips);
            CellNumCalculator.getInstance(mLauncher).resetTextViewMaxSize(noDataTips);

            noDataLayout.addView(tempNoDataView);
            mFolderContentNoDataViewList.put(currentViewId, tempNoDataView);
            initNoDataLayout(tempNoDataView);
        } else {
            noDataLayoutView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The flag is only recorded when the button exists; with no button the call logs and leaves
     * mIsShowAdInfoBtn unchanged.
     */
    public void setContinuityFolderAdInfoVisibility(boolean visibility) {
        if (mContinuityFolderAdInfoBtn == null) {
            Logger.warn(TAG, "setContinuityFolderAdInfoVisibility mContinuityFolderAdInfoBtn null");
            return;
        }
        mIsShowAdInfoBtn = visibility;
        mContinuityFolderAdInfoBtn.setVisibility(visibility ? VISIBLE : GONE);
    }

    /**
     * 执行添加一个正则加载中布局动画
     *
     * @param visibility 正则加载布局显示标识
     */
    public void setLoadingVisibility(boolean visibility) {
        // Id 3 marks the loading placeholder. It has no click handler, and its margin uses the
        // imageview-width dimension as the image height.
        int currentViewId = 3;
        View loadingView = findViewById(currentViewId);
        if (!needShowNoDataView(visibility, loadingView, currentViewId)) {
            return;
        }
        FrameLayout noDataLayout = findViewById(R.id.folder_content);
        if (noDataLayout == null) {
            return;
        }
        if (loadingView == null) {
            View tempLoadingView = mInflater.inflate(R.layout.continuity_folder_loading, null, false);
            tempLoadingView.setId(currentViewId);
            int imageHeight = getContext().getResources().getDimensionPixelOffset(
                    R.dimen.continuity_folder_imageview_width);
            View linearLayout = tempLoadingView.findViewById(R.id.loading_linearLayout);
            setNoDataLayoutMargin(linearLayout, imageHeight);
            TextView noDataTips = tempLoadingView.findViewById(R.id.tv_network_tips);
            CellNumCalculator.getInstance(mLauncher).resetTextViewMaxSize(noDataTips);

            noDataLayout.addView(tempLoadingView);
            mFolderContentNoDataViewList.put(currentViewId, tempLoadingView);
        } else {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Moves the placeholder's content down by the computed top margin, wrapping the existing
     * layout params in MarginLayoutParams when they are not already of that type.
     */
    private void setNoDataLayoutMargin(View linearLayout, int imageHeight) {
        if (linearLayout == null) {
            return;
        }
        int imageViewMarginTop = getNoDataImageViewMarginTop(linearLayout, imageHeight);
        ViewGroup.LayoutParams layoutParams = linearLayout.getLayoutParams();
        ViewGroup.MarginLayoutParams mlp;
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            mlp = (ViewGroup.MarginLayoutParams) layoutParams;
        } else {
            mlp = new ViewGroup.MarginLayoutParams(layoutParams);
        }
        mlp.topMargin = imageViewMarginTop;
        linearLayout.setLayoutParams(mlp);
    }

    /**
     * 设置按钮宽度
     *
     * @param button HwButton 按钮
     */
    private void setButtonWidth(HwButton button) {
        // Sets the button width to two thirds of the folder width; for example a 900 px folder
        // gives a 600 px button.
        if (button == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = button.getLayoutParams();
        ViewGroup.MarginLayoutParams marginLayoutParam;
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            marginLayoutParam = (ViewGroup.MarginLayoutParams) layoutParams;
        } else {
            marginLayoutParam = new ViewGroup.MarginLayoutParams(layoutParams);
        }
        // 按钮宽度为文件夹宽度的三分之二
        int width = (int) (getFolderWidth() * 0.6666667F);
        // A negative width is clamped to 0, since negative LayoutParams widths are read as
        // MATCH_PARENT or WRAP_CONTENT.
        marginLayoutParam.width = width < 0 ? 0 : width;
        button.setLayoutParams(marginLayoutParam);
    }

    /**
     * Returns the top margin that puts the image's centre line at 40 percent (portrait) or 50
     * percent (landscape) of the screen height below the status bar, measured from the top of the
     * folder content. Example in portrait: screen 2400, status bar 100, folder workspace 1300,
     * name height 120, image 200 give imageSpaceHeight 920, workspaceHeight (2400-100-1300)/2*0.57
     * = 285, and 920-285-120-100 = 415. Results below zero become 0.
     */
    private int getNoDataImageViewMarginTop(View linearLayout, int imageHeight) {
        if (linearLayout == null) {
            return 0;
        }
        // Index 1 of getWindowWidthHeight is the height.
        int screenHeight = getWindowWidthHeight()[1];
        int statusBarHeight = BaseActivity.getStatusBarHeight();
        // 按横竖屏比例计算图片中线所在高度
        int imageSpaceHeight = (int) ((screenHeight - statusBarHeight) *
                (Utilities.isLandscape(getContext()) ? 0.5 : 0.4));
        int workspaceHeight = (int) (((float) screenHeight - statusBarHeight -
                getFolderWorkspaceHeight()) / 2.0f * 0.57F);
        //需要减去文件夹区域偏移， 再减去标题文本的高度和图片半高, 才为linear的paddingTopSize
        int paddingTopSize = imageSpaceHeight - workspaceHeight - mFolderNameHeight - (imageHeight / 2);
        return paddingTopSize >= 0 ? paddingTopSize : 0;
    }

    @Override
    public void animateOpen(int startDegree) {
        // After the base opening animation starts, the detail button is shown and exposure event 4
        // is dispatched.
        super.animateOpen(startDegree);
        setButtonVisibility(true);
        CloudFolderExposureEventDispatcher.dispatcherExposureEvent(4, this, 0);
    }

    @Override
    public void animateClosed(boolean animationNoNeeded, int startDegree) {
        // Every placeholder is detached before closing, so a reopened folder builds its
        // placeholder afresh through the show methods.
        removeOtherNoDataView(-1);
        // An empty card folder whose HiFolder asks for it is converted back to a folder icon
        // before the base close runs.
        if (cardFolderToFolderIconForCloseRecommend()) {
            // 释放卡片文件夹布局
            CardFolderToFolderIconCommand cmd = new CardFolderToFolderIconCommand(R.string.card_folder_to_folder_icon,
                    R.drawable.ic_public_reduce);
            cmd.doAction(mLauncher, mInfo);

            // Converting the card folder closes it without the animation (the first argument is
            // Folder.animateClosed's isAnimated). This flag lets exposure still be reported for that
            // close.
            mSupportExposeWhenCloseFolderWithoutAnim = true;
            animationNoNeeded = false;
        }
        super.animateClosed(animationNoNeeded, startDegree);
        // Exposure event 3 receives the same animationNoNeeded value the base close received,
        // including the override set above.
        CloudFolderExposureEventDispatcher.dispatcherExposureEvent(3, this, animationNoNeeded);
    }

    //如果当前卡片以文件夹布局展示并且文件夹为空，需要转为图标展示
    private boolean cardFolderToFolderIconForCloseRecommend() {
        if (mInfo == null || mInfo.getFolderIcon() == null || !mInfo.isFolderEmpty()) {
            return false;
        }

        HiFolder folder = mInfo.getFolderIcon().getHiFolder();
        if (folder == null) {
            return false;
        }

        // Only a CardFolder qualifies, so an empty folder already shown as a plain icon is left as
        // it is.
        return mInfo.getFolderIcon() instanceof CardFolder && folder.getCardFolderToFolderIconFlag();
    }

    @Override
    public void onFolderAnimationEnd(boolean isOpen) {
        // Nothing happens on open. After a close with at most one item left, the workspace is
        // asked to find and remove blank screens, and a missing launcher or workspace is only
        // logged.
        super.onFolderAnimationEnd(isOpen);
        if (isOpen) {
            return;
        }
        int itemCount = getItemCount();
        if (itemCount > 1) {
            return;
        }
        if (mLauncher == null) {
            Logger.info(TAG, "onFolderAnimationEnd itemCount <= 1, mLauncher is null");
            return;
        }
        GridPagedWorkspace workspace = mLauncher.getWorkspace();
        if (workspace == null) {
            Logger.info(TAG, "onFolderAnimationEnd itemCount <= 1, workspace is null");
            return;
        }
        Logger.info(TAG, "onFolderAnimationEnd itemCount <= 1, need find and remove blank screens");
        workspace.findAndRemoveBlankScreens();
    }

    @Override
    protected void handleContinuityAppClick(ShortcutInfo info, View v, Object targetFolderRef) {
        // With the continuity setting disabled the click is dropped entirely, including the base
        // handling.
        if (!Settings.isContinuityFolderEnabled()) {
            return;
        }
        super.handleContinuityAppClick(info, v, targetFolderRef);
        if (info instanceof ContinuityCutInfo) {
            ContinuityCutInfo cutInfo = (ContinuityCutInfo) info;
            // 快应用直接拉起
            if (cutInfo.getDownloadStatus() == 101) {
                // For download status 101 the item's download app id is put into a fixed-scheme
                // URI opened with ACTION_VIEW; NEW_TASK is needed because the activity is started
                // from the application context and not from an Activity.
                Uri content = Uri.parse("hwfastapp://" + cutInfo.getDownloadAppId()
                        + "?hw_shortcut_policy=4");
                Intent intent = new Intent(Intent.ACTION_VIEW, content);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                LauncherApplication.getActiveInstance().startActivity(intent);

                // 设置快应用启动状态
                FastAppPosition fastAppPosition = new FastAppPosition(mInfo.getAppId(), info, cutInfo.getDownloadAppId());
                // The folder id, the clicked item and its download app id are recorded with the
                // manager as a FastAppPosition.
                ContinuityFolderManager.getInstance().setFastAppPosition(fastAppPosition);
            } else {
                // Any other status goes to procClickDownload, which acts only on DownloadCutInfo
                // items.
                procClickDownload(info, v, targetFolderRef);
            }
        }
    }

    @Override
    public void onDropCompleted(View target, DropTarget.DragObject dragObject, boolean success, boolean deferred) {
        super.onDropCompleted(target, dragObject, success, deferred);
        // After the base drop handling, the packages of the items remaining in the folder are
        // reported to the service.
        handleCurrentFolderItemsDrop();
    }

    @Override
    public void dragFailed(DropTarget.DragObject dragObject) {
        if (mInfo == null || mLauncher == null) {
            Logger.warn(TAG, String.format(Locale.ENGLISH, "mInfo or mLauncher is null"));
            return;
        }
        // For container -101, when the workspace reports a successful insert, the hotseat is told
        // not to reset its dock layout.
        if (mInfo.getContainer() == -101 && mLauncher.getWorkspace().isInsertSuccess()) {
            mLauncher.getHotseat().setResetDockLayout(false);
        }
        if (dragObject == null) {
            return;
        }
        // 多选拖拽时，取消拖拽需要恢复到所放下的位置
        if (dragObject.getIsDragMultiIcons()) {
            mLauncher.getMutilSelectedIcons()
                    .dropAtWorkspace(mLauncher.getWorkspace().getCurrentDropLayout(), -100L);
        } else {
            // When mState is 2 the failed drag is handled as a drop into this folder through
            // onDrop instead of the base dragFailed.
            if (mState == 2) {
                onDrop(dragObject);
            } else {
                Logger.info(TAG, String.format(Locale.ENGLISH, "ContinuityFolder onDropCompleted dragFailed"));
                // as for any folder (Folder.dragFailed): the app leaves the info first, so the icon takes it back once,
                // and the drag's view, which the icon does not fly in, goes
                super.dragFailed(dragObject);
            }
        }
    }

    /**
     * Dispatches on download status: 100 opens the detail page, 102 hides the active red dot and
     * then opens it, and any other status starts the download flow through DownloadCutManager.
     * Items that are not DownloadCutInfo are ignored.
     */
    private void procClickDownload(ShortcutInfo shortcutInfo, View v, Object targetFolderRef) {
        if (!(shortcutInfo instanceof DownloadCutInfo)) {
            return;
        }
        DownloadCutInfo downloadCutInfo = (DownloadCutInfo) shortcutInfo;
        switch (downloadCutInfo.getDownloadStatus()) {
            case 100:
                openHiFolderDetailPage(v, downloadCutInfo);
                break;
            case 102:
                // 先隐藏红点，再打开详情页
                ContinuityFolderRedDotUtils.hideActiveRedDotWhenClickedInNormalScene(this, v);
                openHiFolderDetailPage(v, downloadCutInfo);
                break;
            default:
                DownloadCutManager.startDownloadActivityInfo(mLauncher, v, targetFolderRef);
                break;
        }
    }

    /**
     * Requires a client and a non-empty folder app id. When connected, the detail page is
     * requested with "10" prefixed to the folder's app id, for example "abc" becomes "10abc", and
     * the tapped view stays unclickable until the result arrives. When disconnected, the app id is
     * recorded with the manager so clickAppItemByRecord can replay it, and a reconnect is started
     * if the user disagreed with the protocol, or if recent blur is supported and no connection
     * attempt is running.
     */
    private void openHiFolderDetailPage(View view, ShortcutInfo shortcutInfo) {
        HiFolderApiClient hiFolderApiClient = getContinuityFolderApiClient();
        if (hiFolderApiClient != null && !TextUtils.isEmpty(mInfo.getAppId())) {
            if (hiFolderApiClient.isConnected()) {
                PendingResult<DisplayResult> pendingResult = HiFolderUiSkip.UI_SKIP_API.clickAppItem(hiFolderApiClient,
                        "10" + mInfo.getAppId(), shortcutInfo.getAppId(), 0);
                view.setClickable(false);
                mLauncher.setNeedCloseFloderOnSaveState(false);
                pendingResult.setResultCallback(new DisplayResultCallbackImpl(view));
            } else {
                ContinuityFolderManager.getInstance().setClickAppId(shortcutInfo.getAppId());
                HiFolder hifolder = getContinuityHiFolder();
                if (hifolder != null && (hifolder.isUserDisAgreeProtocol() ||
                        (UnifiedBlurUtils.isSupportRecentBlur() && !hifolder.isConnecting()))) {
                    hifolder.reconnect();
                }
            }
        }
    }

    /**
     * Keeps a reference to the tapped view until the service answers, then makes it clickable
     * again and releases the card-folder manager's timer.
     */
    private static class DisplayResultCallbackImpl implements ResultCallback<DisplayResult> {
        private View view;

        DisplayResultCallbackImpl(View view) {
            this.view = view;
        }

        @Override
        public void onResult(DisplayResult displayResult) {
            // 详情页返回结果后恢复点击
            view.setClickable(true);
            // The timer is released on every result, whatever the DisplayResult holds.
            ContinuityCardFolderManager.getInstance().releaseTimer();
        }
    }

    /**
     * Replays a detail-page click recorded while disconnected, using the same "10"-prefixed folder
     * id. The recorded id is cleared whether or not the client is connected, but an early return
     * for a missing client or folder id leaves it in place. Unlike openHiFolderDetailPage, no view
     * clickability changes here.
     */
    public void clickAppItemByRecord(String clickAppId) {
        HiFolderApiClient hiFolderApiClient = getContinuityFolderApiClient();
        if (hiFolderApiClient == null || TextUtils.isEmpty(mInfo.getAppId())) {
            return;
        }
        if (hiFolderApiClient.isConnected()) {
            PendingResult<DisplayResult> pendingResult = HiFolderUiSkip.UI_SKIP_API.clickAppItem(hiFolderApiClient,
                    "10" + mInfo.getAppId(), clickAppId, 0);
            mLauncher.setNeedCloseFloderOnSaveState(false);
            pendingResult.setResultCallback(new ResultCallback<DisplayResult>() {
                @Override
                public void onResult(DisplayResult displayResult) {
                    Logger.info(TAG, "clickAppItemByRecord onResult");
                }
            });
        }
        ContinuityFolderManager.getInstance().setClickAppId(null);
    }

    private void handleCurrentFolderItemsDrop() {
        Logger.dbg(TAG, "handleCurrentFolderItemsDrop ");
        // The item list is gathered and sent on a pool thread, in reading order, so the service
        // receives the folder's order as it currently stands.
        ThreadPoolManager.executeRunnable(() -> {
            List<View> views = getItemsInReadingOrder();
            List<String> pkgs = new ArrayList<>(32);
            for (View view : views) {
                addViewToList(view, pkgs);
            }
            notifyDropToHiFolder(pkgs);
        }, "ContinuityFolder.handleCurrentFolderItemsDrop");
    }

    /**
     * Adds one package id per qualifying item: types 0, 7 and 14 are skipped, a type-6
     * DownloadCutInfo contributes its download app id, and any other item contributes its
     * component's package name. A type-6 item that is not a DownloadCutInfo therefore falls back
     * to its component, and an item without a component adds nothing.
     */
    private void addViewToList(View view, List<String> pkgs) {
        if (view != null && view.getTag() instanceof ShortcutInfo) {
            ShortcutInfo info = (ShortcutInfo) view.getTag();
            if (info == null) {
                return;
            }
            if (info.getItemType() != 0 && info.getItemType() != 7 && info.getItemType() != 14) {
                if (info.getItemType() == 6 && info instanceof DownloadCutInfo) {
                    pkgs.add(((DownloadCutInfo) info).getDownloadAppId());
                } else {
                    ComponentName componentName = info.getComponent();
                    if (componentName != null) {
                        pkgs.add(componentName.getPackageName());
                    }
                }
            }
        }
    }

    /**
     * When disconnected, a connection is opened with the folder type looked up by app id and the
     * results of hasInstalledApps and hasContinuityApps, and the list is sent from
     * ConnectionCallbacksImpl, which disconnects after the answer. When already connected, the
     * list is sent at once and the connection is left open.
     */
    private void notifyDropToHiFolder(List<String> pkgs) {
        Logger.dbg(TAG, "notifyDropToHiFolder ");
        HiFolderApiClient hiFolderApiClient = getContinuityFolderApiClient();
        if (hiFolderApiClient == null || TextUtils.isEmpty(mInfo.getAppId())) {
            return;
        }
        if (!hiFolderApiClient.isConnected()) {
            hiFolderApiClient.connect(true, 0,
                    (String) ContinuityFolderConstant.getFolderType().get(mInfo.getAppId()), hasInstalledApps(),
                    hasContinuityApps(), true);
            hiFolderApiClient.setConnectionCallbacks(new ConnectionCallbacksImpl(hiFolderApiClient, pkgs));
        } else {
            HiFolderDropApp.DROP_APP_API.dropAppFromFolder(hiFolderApiClient, pkgs, mInfo.getAppId())
                    .setResultCallback(new DropAppResultCallbackImpl());
        }
    }

    /**
     * The drop result is only logged; its contents are not inspected.
     */
    private static class DropAppResultCallbackImpl implements ResultCallback<DropAppResult> {
        @Override
        public void onResult(DropAppResult dropAppResult) {
            Logger.info(TAG, "notifyDropToHiFolder end");
        }
    }

    @Override
    public void resetExposureParam() {
        // 曝光进行中时不重复重置曝光参数
        if (mIsShowing) {
            return;
        }
        // The window starts on the folder's current page at the current time.
        mExposureScreen = getCurrentPage();
        mStartExposureTime = System.currentTimeMillis();
        mIsShowing = true;
    }

    @Override
    public void recordExposureData() {
        // 文件夹打开时才记录图标
        if (!mIsShowing) {
            return;
        }
        // The flag is cleared before the task starts so a second record call for the same window
        // returns early.
        mIsShowing = false;
        new ContinuityFolderInnerExposureTask(mInfo, mExposureScreen, mFolderWorkspace, mStartExposureTime).startExposureTask();
    }

    /**
     * 根据新的应用列表重新设置文件夹内图标位置和信息
     *
     * @param sharedPkgList 新的应用信息列表
     * @param hasNewData 是否有新数据
     */
    public void arrangeChildrenForContinuityFolder(List<ShortcutInfo> sharedPkgList, boolean hasNewData) {
        // Rebuilds the folder from a new item list. The order of steps matters: pages are added
        // before placement so every index has a page, the old views and infos are captured before
        // compareItemView consumes them, the list is capped before arrangeChildren places it, and
        // stale records are deleted only after the new layout exists. A null list changes nothing,
        // and an empty list clears the folder without adding the add button.
        if (sharedPkgList == null) {
            return;
        }
        addNewPage(sharedPkgList.size());
        // 保存刷新前的数据
        final List<View> views = getItemsInReadingOrder();
        final List<ShortcutInfo> oldDataList = getShortCutInfosFromViews(views);

        final List<View> icons = compareItemView(sharedPkgList, views, oldDataList);
        mIsItemsInvalidated = true;
        // Set just before arrangeChildren and cleared at its end, so asynchronous icon loading for
        // type-10000 items applies only to the placement started here.
        mNeedAsyncLoadIcon = true;
        List<View> limitedNumIcons = checkItemNumExceedMaxNum(icons);

        arrangeChildren(limitedNumIcons);
        removeBlankPage();
        // 删除刷新后已不存在的旧数据
        clearOldContinuityAppItems(oldDataList);
        // Only when the list carries new data is the ad-info button hidden and the folder status
        // updated with the number of icons actually placed after capping.
        if (hasNewData) {
            // 更新文件夹状态
            setContinuityFolderAdInfoVisibility(false);
            CloudFolderUtil.handleFolderStatusChange(getInfo(), limitedNumIcons.size());
        }
    }

    /**
     * Builds the new icon list in shareList order. For each new info the first current TextView
     * with the same package name and clone flag is reused, and its old info leaves oldData so it
     * is not deleted. A new view is created when there is no such match or when
     * isReuseOldViewByIcon rejects the first match; the new info then joins the continuity list
     * and the first old entry with its package leaves oldData. Example: old A,B and new B,C reuse
     * B, create C and leave A in oldData for deletion.
     */
    private List<View> compareItemView(List<ShortcutInfo> shareList, List<View> currentReadingOrderViews,
            List<ShortcutInfo> oldData) {
        // 保存刷新后的数据
        final List<View> icons = new ArrayList<>(16);
        List<ShortcutInfo> downloadsInfos = getContinuityList();
        // 遍历更新的文件夹数据排序
        for (ShortcutInfo shortcutInfo : shareList) {
            TextView reuseView = null;
            for (View readingOrderView : currentReadingOrderViews) {
                if (!(readingOrderView instanceof TextView) || !(readingOrderView.getTag() instanceof ShortcutInfo)) {
                    continue;
                }
                ShortcutInfo readingShortcutInfo = (ShortcutInfo) readingOrderView.getTag();
                // A new or old info with no component or package never matches, so such a new info
                // always gets a freshly created view.
                if (shortcutInfo.getComponent() == null || TextUtils.isEmpty(shortcutInfo.getComponent().getPackageName())
                        || readingShortcutInfo.getComponent() == null ||
                        !shortcutInfo.getComponent().getPackageName().equals(
                                readingShortcutInfo.getComponent().getPackageName()) ||
                        shortcutInfo.isCloneApp != readingShortcutInfo.isCloneApp) {
                    continue;
                }
                // 当新老数据iconSource不一致时，舍弃老数据生成新视图
                if (!isReuseOldViewByIcon(shortcutInfo, readingShortcutInfo)) {
                    // The search stops at the first package match even when it is rejected, so a
                    // later view with the same package is not tried.
                    break;
                }
                reuseView = (TextView) readingOrderView;
                // A reused download-type view has its backing entry in the continuity list
                // replaced by the new info.
                if (shortcutInfo instanceof DownloadCutInfo && readingOrderView instanceof BubbleTextView) {
                    findAndUpdateDownloadInfoView((DownloadCutInfo) shortcutInfo,
                            shortcutInfo.getUser(), (BubbleTextView) readingOrderView);
                }
                oldData.remove(readingShortcutInfo);
                break;
            }

            if (reuseView == null) {
                reuseView = createNewChildrenView(shortcutInfo);
                addToContinuityList(shortcutInfo, downloadsInfos, UserHandleCompat.myUserHandle());
                // 排除当前存在的数据，剩下的为删除包
                filterExistShortCutInfoInFolder(oldData, shortcutInfo);
            }

            icons.add(reuseView);
        }
        return icons;
    }

    /**
     * Goes through every current item view and hands it to refreshIcon; missing launcher, folder
     * info, result, server list or views are only logged.
     */
    public void refreshIconForContinuityApp(FolderAppInfoListResult folderAppInfoListResult) {
        if (mLauncher == null || mInfo == null || folderAppInfoListResult == null) {
            Logger.warn(TAG, "refreshIconForContinuityApp mLauncher or mInfo is empty!");
            return;
        }
        List<FolderCardInfo> folderCardInfoList = folderAppInfoListResult.getFolderAppList();
        if (CollectionUtil.isListEmpty(folderCardInfoList)) {
            Logger.warn(TAG, "refreshIconForContinuityApp appCardInfoListResult is empty!");
            return;
        }
        final List<View> views = getItemsInReadingOrder();
        if (CollectionUtil.isListEmpty(views)) {
            Logger.warn(TAG, "refreshIconForContinuityApp views is empty!");
            return;
        }
        for (View view : views) {
            refreshIcon(folderCardInfoList, view);
        }
    }

    /**
     * Applies only to BubbleTextViews backed by a type-10000 ContinuityCutInfo that is flagged as
     * needing a refresh. The icon URL is copied from the first server entry with a matching
     * package name, and the icon task is started even when no entry matches, in which case the old
     * URL is used.
     */
    private void refreshIcon(List<FolderCardInfo> folderCardInfoList, View view) {
        Object object = view.getTag();
        if (!(view instanceof BubbleTextView) || !(object instanceof ContinuityCutInfo)) {
            return;
        }
        ContinuityCutInfo shortcutInfo = (ContinuityCutInfo) object;
        if (!shortcutInfo.isNeedRefreshIcon() || shortcutInfo.getItemType() != 10000) {
            return;
        }
        for (AppInfo appInfo : folderCardInfoList) {
            if (appInfo.getPackageName().equals(shortcutInfo.getDownloadAppId())) {
                shortcutInfo.setIconUrl(appInfo.getIconUrl());
                break;
            }
        }
        AsyncTask<Void, Integer, ContinuityCutInfo> getContinuityAppIconTask = new GetContinuityAppIconTask(
                ((BubbleTextView) view), mInfo, shortcutInfo.getScreenId());
        try {
            // Each call creates a new task, and an IllegalStateException from starting it is
            // logged rather than propagated.
            getContinuityAppIconTask.executeOnExecutor(ExecutorsEx.EXTERNAL_HELPER_EXECUTOR);
        } catch (IllegalStateException e) {
            Logger.err(TAG, "refreshIconForContinuityApp execute task exception!");
        }
    }

    /**
     * Removes the first old info whose package name equals the new info's, which keeps that record
     * out of clearOldContinuityAppItems. The method returns right after the removal, so the
     * for-each never continues over the modified list.
     */
    private void filterExistShortCutInfoInFolder(List<ShortcutInfo> oldShortcutInfosList, ShortcutInfo newShortcutInfo) {
        if (newShortcutInfo == null || newShortcutInfo.getComponent() == null ||
                TextUtils.isEmpty(newShortcutInfo.getComponent().getPackageName())) {
            return;
        }
        for (ShortcutInfo oldShortcutInfo : oldShortcutInfosList) {
            if (oldShortcutInfo == null || oldShortcutInfo.getComponent() == null) {
                continue;
            }
            if (newShortcutInfo.getComponent().getPackageName().equals(oldShortcutInfo.getComponent().getPackageName())) {
                oldShortcutInfosList.remove(oldShortcutInfo);
                return;
            }
        }
    }

    /**
     * The icon source is compared only when both infos are type 10000 and both are
     * ContinuityCutInfo; in every other case the old view may be reused. Example: two type-10000
     * continuity infos with different icon sources return false, so compareItemView creates a new
     * view.
     */
    private boolean isReuseOldViewByIcon(ShortcutInfo newShortcutInfo, ShortcutInfo oldShortcutInfo) {
        boolean invalidNewAppIcon = newShortcutInfo.getItemType() == 10000 &&
                oldShortcutInfo.getItemType() == 10000;
        if (!invalidNewAppIcon) {
            return true;
        }
        if (!(oldShortcutInfo instanceof ContinuityCutInfo) || !(newShortcutInfo instanceof ContinuityCutInfo)) {
            return true;
        }

        return ((ContinuityCutInfo) newShortcutInfo).getIconSource() ==
                ((ContinuityCutInfo) oldShortcutInfo).getIconSource();
    }

    /**
     * Returns a new list even when the input is null or empty, because callers remove entries from
     * it.
     */
    private List<ShortcutInfo> getShortCutInfosFromViews(List<View> views) {
        if (views == null || views.isEmpty()) {
            return new ArrayList<>(0);
        }
        List<ShortcutInfo> oldDataList = new ArrayList<>(views.size());
        for (View view : views) {
            Object object = view.getTag();
            if (!(object instanceof ShortcutInfo)) {
                continue;
            }
            oldDataList.add((ShortcutInfo) object);
        }
        return oldDataList;
    }

    /**
     * Creates an icon view for an info with no reusable view, sizing and setting the icon when the
     * view is a BubbleTextView. CellLayout layout params are required because arrangeChildren
     * skips views without them; their cellX and cellY are replaced during placement.
     */
    private TextView createNewChildrenView(ShortcutInfo info) {
        TextView view = createChildrenView();
        if (view instanceof BubbleTextView) {
            CellNumCalculator cellNumCalculator = CellNumCalculator.getInstance(mLauncher);
            cellNumCalculator.setFolderAppIconSize((BubbleTextView) view);
            ((BubbleTextView) view).setIcon(Utilities.createIconDrawable(info.getIcon(mIconCache)));
        }
        setTextViewInfo(info, view);
        view.setLayoutParams(new CellLayout.LayoutParams(info.getCellX(), info.getCellY(), info.getSpanX(), info.getSpanY()));
        return view;
    }

    /**
     * Handles infos left over after a refresh: only type-10000 items with a package name are
     * touched. Each is dropped from the continuity list if present, and its database record is
     * deleted on the model worker thread whether or not it was in that list. With no continuity
     * list nothing is deleted.
     */
    private void clearOldContinuityAppItems(List<ShortcutInfo> oldDataList) {
        if (oldDataList == null || oldDataList.isEmpty()) {
            return;
        }
        List<ShortcutInfo> shortcutInfoList = getContinuityList();
        if (shortcutInfoList == null) {
            return;
        }
        for (ShortcutInfo item : oldDataList) {
            if (item.getItemType() != 10000) {
                continue;
            }
            if (item.getComponent() == null || TextUtils.isEmpty(item.getComponent().getPackageName())) {
                continue;
            }
            // 删除下载列表中的继承属性的app
            if (shortcutInfoList.contains(item)) {
                Logger.dbg(TAG, String.format(Locale.ENGLISH, " clearOldContinuityAppItems remove cache: %s",
                        item.getComponent().getPackageName()));
                shortcutInfoList.remove(item);
            }
            LauncherModel.getWorker().post(new DeleteContinuityAppFromDataBaseRunnable(mLauncher,
                    item.getComponent().getPackageName(), item.getId()));
        }
    }

    /**
     * Deletes one item record by id on the model worker; ids that are zero or negative are
     * skipped, so items without a stored record cause no database call.
     */
    private static class DeleteContinuityAppFromDataBaseRunnable implements Runnable {

        private Context context;
        private String packageName;
        private long id;

        DeleteContinuityAppFromDataBaseRunnable(Context context, String packageName, long id) {
            this.context = context;
            this.packageName = packageName;
            this.id = id;
        }

        @Override
        public void run() {
            if (id > 0) {
                Logger.ii(TAG, String.format(Locale.ENGLISH, " continuity app to delete database record, " +
                        "packageName= %s", packageName));
                ModelWriter.deleteItemByIdFromDataBase(context, (int) id);
            }
        }
    }

    /**
     * Keeps only the first maxNum icons by clearing the tail through a subList view, which changes
     * the given list in place; for example 12 icons with a maximum of 9 keep the first 9.
     */
    private List<View> checkItemNumExceedMaxNum(List<View> icons) {
        int maxNum = mInfo.getFolderMaxItems(getContext());
        // folder数据超过最大值，截取前maxNum
        if (icons.size() > maxNum) {
            icons.subList(maxNum, icons.size()).clear();
        }
        return icons;
    }

    /**
     * Clears every page, then places icon i on page i / mPerPageMaxNum in that page's first vacant
     * 1x1 cell. With 9 per page and 3 pages, icon 10 goes to screen 1, and icon 0 goes to page
     * index 2 in RTL. Icons whose page is missing or whose layout params are not
     * CellLayout.LayoutParams are skipped. Afterwards the async-icon flag is reset, the add button
     * is added when there are items below the maximum, and the workspace jumps without animation
     * to the first page (the last child in RTL).
     */
    @Override
    protected void arrangeChildren(List<View> list) {
        if (list == null || mLauncher == null || mInfo == null) {
            Logger.info(TAG, " mLauncher is null or Null list when arrange children");
            return;
        }

        clearViewsInFolder();
        // The wallpaper-changed flag is read once before the loop, so every icon in this pass uses
        // the same value even though the wallpaper status handler below runs once per placed icon.
        boolean isWallpaperChanged = CloudFolderUtil.getWallpaperChanged();
        // 在maxCellNum个格子里面找到空格
        int iconSize = list.size();
        int[] pos = new int[2];
        for (int i = 0; i < iconSize; i++) {
            int screenId = i / mPerPageMaxNum;
            // RTL时页面顺序反向
            int pageIndex = mIsRtl ? mFolderWorkspace.getChildCount() - 1 - screenId : screenId;

            if (!(mFolderWorkspace.getChildAt(pageIndex) instanceof CellLayout)) {
                continue;
            }
            CellLayout currentLayout = (CellLayout) mFolderWorkspace.getChildAt(pageIndex);
            if (currentLayout == null) {
                continue;
            }
            currentLayout.getVacantCell(pos, 1, 1);
            View view = list.get(i);
            if (!(view.getLayoutParams() instanceof CellLayout.LayoutParams)) {
                continue;
            }
            arrangeShortcutInfoChild(view, pos, currentLayout, screenId, isWallpaperChanged);
            CloudFolderUtil.handleWallpagerChangeStatus(mInfo.getAppId());
        }

        Logger.ii(TAG, String.format(Locale.ENGLISH, "folder id %s arrangeChildren addView finish，iconSize：%d，" +
                "isWallpaperChanged %b", mInfo.getAppId(), iconSize, isWallpaperChanged));
        mIsItemsInvalidated = true;
        //初始化文件夹文件后重置标志位
        mNeedAsyncLoadIcon = false;
        if (list.size() > 0 && getItemCount() < mInfo.getFolderMaxItems(getContext())) {
            // add addBtn
            isCreateFolderAddIcon();
        }
        // setCurrentPage and snapToPage with duration 0 land on the first page without an
        // animation.
        mFolderWorkspace.setCurrentPage(mIsRtl ? mFolderWorkspace.getChildCount() - 1 : 0);
        mFolderWorkspace.snapToPage(mIsRtl ? mFolderWorkspace.getChildCount() - 1 : 0, 0);
    }

    /**
     * Writes the vacant cell into the view's layout params and into the info, and marks a database
     * update only when cellX, cellY, screen or container differ from the stored values. The
     * container is compared but not changed on the info here; the GridCell written later carries
     * this folder's id.
     */
    private void arrangeShortcutInfoChild(View view, int[] pos, CellLayout currentLayout,
                                          int screenId, boolean isWallpaperChanged) {
        if (!(view.getTag() instanceof ShortcutInfo)) {
            return;
        }
        ShortcutInfo info = (ShortcutInfo) view.getTag();
        ViewGroup.LayoutParams lp1 = view.getLayoutParams();
        if (!(lp1 instanceof CellLayout.LayoutParams)) {
            return;
        }
        CellLayout.LayoutParams lp = (CellLayout.LayoutParams) lp1;
        lp.cellX = pos[0];
        lp.cellY = pos[1];
        boolean needUpdateDatabase = true;
        if (info.getCellX() == pos[0] && info.getCellY() == pos[1] && info.getScreenId() == screenId &&
                info.getContainer() == mInfo.getId()) {
            needUpdateDatabase = false;
        } else {
            info.setCellX(pos[0]).setCellY(pos[1]).setScreenId(screenId);
        }
        handleBubbleTextViewIcon(view, info, screenId, isWallpaperChanged, needUpdateDatabase);
        // The info id is narrowed to int for the child view id.
        currentLayout.addViewToCellLayout(view, -1, (int) info.getId(), lp, true);
    }

    /**
     * Chooses one icon path per continuity item: asynchronous icon loading during a refresh, else
     * the themed icon from the database after a wallpaper change (which also writes the position),
     * else a plain position write when the cell moved. Only BubbleTextViews backed by
     * ContinuityCutInfo reach any of these paths.
     */
    private void handleBubbleTextViewIcon(View view, ShortcutInfo info, int screenId,
                                          boolean isWallpaperChanged, boolean needUpdateDatabase) {
        if (!(view instanceof BubbleTextView) || !(info instanceof ContinuityCutInfo)) {
            return;
        }
        if (isSupportAsyncLoadIcon(info)) {
            AsyncTask<Void, Integer, ContinuityCutInfo> getContinuityAppIconTask = new GetContinuityAppIconTask(
                    (BubbleTextView) view, mInfo, screenId);
            try {
                getContinuityAppIconTask.executeOnExecutor(ExecutorsEx.EXTERNAL_HELPER_EXECUTOR);
            } catch (IllegalStateException e) {
                Logger.err(TAG, "execute task exception");
            }
        } else if (isWallpaperChanged) {
            adapterThemeIcon(info, (BubbleTextView) view, screenId);
            Logger.ii(TAG, String.format(Locale.ENGLISH, "folder id %s handleBubbleTextViewIcon " +
                    "need adapter theme icon", mInfo.getAppId()));
        } else if (needUpdateDatabase) {
            addOrUpdateItemInDatabase(info, new GridCell(mInfo.getId(), screenId, info.getCellX(), info.getCellY()));
        }
    }

    private boolean isSupportAsyncLoadIcon(ShortcutInfo shortcutInfo) {
        if (shortcutInfo == null) {
            return false;
        }

        // Only type-10000 items are loaded asynchronously, and only while the flag set by
        // arrangeChildrenForContinuityFolder is on.
        return mNeedAsyncLoadIcon && shortcutInfo.getItemType() == 10000;
    }

    /**
     * On a pool thread, loads the theme-adapted bitmap for the item from the database; if one
     * exists the view, folder info and card icon are updated on the model handler and the bitmap
     * is stored on the info. The position write runs in every case, with or without a bitmap.
     */
    private void adapterThemeIcon(ShortcutInfo shortcutInfo, BubbleTextView bubbleTextView, int screenId) {
        ThreadPoolManager.executeRunnable(() -> {
            Bitmap bitmap = (Bitmap) ModelWriter.getAdaptThemeIconFromDB(mLauncher, shortcutInfo).orElse(null);
            if (bitmap != null) {
                LauncherModel.getHandler().post(() -> {
                    FastBitmapDrawable iconDrawable = new FastBitmapDrawable(bitmap);
                    bubbleTextView.setIcon(iconDrawable);
                    mInfo.itemsChanged();
                    refreshCardFolderIcon();
                });
                shortcutInfo.setIcon(bitmap);
            }
            ModelWriter.addOrUpdateItemInDatabase(mLauncher, shortcutInfo, new GridCell(mInfo.getId(),
                    screenId, shortcutInfo.getCellX(), shortcutInfo.getCellY()));
        }, "ContinuityFolder.adapterThemeIcon");
    }

    /**
     * Invalidates the folder icon view and, for a CardFolder, its inner CardFolderIcon too, since
     * invalidating the outer view alone does not redraw that icon.
     */
    private void refreshCardFolderIcon() {
        //单个文件夹刷新图标后，cardFolderIcon需要再次重新绘制
        View folderIconView = mInfo.getFolderIcon();
        if (folderIconView != null) {
            folderIconView.invalidate();
        }
        if (folderIconView instanceof CardFolder) {
            Optional<CardFolderIcon> cardFolderIcon = ((CardFolder) folderIconView).getCardFolderIcon();
            if (cardFolderIcon != null && cardFolderIcon.isPresent()) {
                CardFolderIcon icon = cardFolderIcon.get();
                icon.invalidate();
            }
        }
    }

    private void addOrUpdateItemInDatabase(ItemInfo info, GridCell cell) {
        Runnable itemInDatabase = () -> ModelWriter.addOrUpdateItemInDatabase(mLauncher, info, cell);
        // The position write is posted to the worker thread and labelled with TaskWrapper so the
        // UI thread does not wait for the database.
        ExecutorsEx.runOnWorkerThread(new TaskWrapper(itemInDatabase, "ContinuityFolder.addOrUpdateItemInDatabase"));
    }

    /**
     * removeAllViewsInLayout empties each page without requesting a layout pass; the pages
     * themselves stay.
     */
    private void clearViewsInFolder() {
        Logger.info(TAG, "clear views in Folder");
        int childCount = mFolderWorkspace.getChildCount();
        for (int i = 0; i < childCount; i++) {
            if (mFolderWorkspace.getChildAt(i) instanceof CellLayout) {
                ((CellLayout) mFolderWorkspace.getChildAt(i)).removeAllViewsInLayout();
            }
        }
    }

    /**
     * Grows the folder to the needed page count: count / mPerPageMaxNum + 1 below the folder
     * maximum, otherwise getMaxPage(). Example: 9 per page, maximum 27 and 10 icons need 2 pages;
     * 9 icons also need 2. Pages are only added here, never removed, and each added page also
     * increments the stored page count.
     */
    private void addNewPage(int iconDataSize) {
        final int localCurrentPage = mFolderWorkspace.getChildCount();
        int needFillStartPage = 0;
        if (iconDataSize < mInfo.getFolderMaxItems(getContext())) {
            needFillStartPage = (iconDataSize / mPerPageMaxNum) + 1;
        } else {
            needFillStartPage = getMaxPage();
        }
        if (localCurrentPage >= needFillStartPage) {
            return;
        }
        for (int i = localCurrentPage + 1; i <= needFillStartPage; i++) {
            inflaterFolderPage(-1);
            mInfo.setPageNum(mInfo.getPageNum() + 1);
            mFolderWorkspace.setOnLongClickListener(this);
        }
    }

    /**
     * Swaps a type-10000 download entry in the continuity list for the new info when download app
     * id and user both match. The new info takes the old entry's id, its text is applied to the
     * view, the first two icon views move over when the old entry has enough of them, and the
     * model's id map points at the new info. The loop breaks right after modifying the list.
     */
    public void findAndUpdateDownloadInfoView(DownloadCutInfo newShortcutInfo, UserHandleCompat user,
            BubbleTextView bubbleTextView) {
        if (newShortcutInfo == null || bubbleTextView == null || newShortcutInfo.getItemType() != 10000) {
            return;
        }
        List<ShortcutInfo> downloadInfos = getContinuityList();
        String newDownloadId = newShortcutInfo.getDownloadAppId();
        if (downloadInfos == null || TextUtils.isEmpty(newDownloadId) || user == null) {
            Logger.warn(TAG, String.format(Locale.ENGLISH, "findDownloadInfo downloadId: %s, user : %s",
                    newDownloadId, user));
            return;
        }

        // 遍历当前下载任务，根据应用id和用户找到对应的下载对象
        for (ShortcutInfo downloadInfo : downloadInfos) {
            if (downloadInfo.getItemType() != 10000 || !(downloadInfo instanceof DownloadCutInfo)) {
                continue;
            }
            DownloadCutInfo downloadCutInfo = (DownloadCutInfo) downloadInfo;
            // 找到对应下载任务
            if (newDownloadId.equals(downloadCutInfo.getDownloadAppId()) && user.equals(downloadInfo.getUser())) {
                newShortcutInfo.setId(downloadInfo.getId());
                // 用新的下载对象替换旧的
                downloadInfos.remove(downloadInfo);
                downloadInfos.add(newShortcutInfo);
                setTextViewInfo(newShortcutInfo, bubbleTextView);
                if (CollectionUtil.isListSizeSatisfy(downloadCutInfo.getIconViews(), 2)) {
                    newShortcutInfo.setIconViews(
                            (BubbleTextView) (downloadCutInfo.getIconViews().get(0)),
                            (BubbleTextView) (downloadCutInfo.getIconViews().get(1)));
                }

                LauncherModel.getItemsIdMap().put(newShortcutInfo.getId(), newShortcutInfo);
                break;
            }
        }
    }

    /**
     * True when any item has type 0, 6, 7 or 14; the result is passed to the service on connect.
     */
    public boolean hasInstalledApps() {
        for (View child : getItemsInReadingOrder()) {
            if (child.getTag() instanceof ShortcutInfo) {
                ShortcutInfo item = (ShortcutInfo) child.getTag();
                if (item.getItemType() == 0 || item.getItemType() == 6 ||
                        item.getItemType() == 7 || item.getItemType() == 14) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when any item has type 10000; it is sent on connect and also keeps
     * replaceFolderWithFinalItem from closing the folder.
     */
    public boolean hasContinuityApps() {
        for (View child : getItemsInReadingOrder()) {
            if (child.getTag() instanceof ShortcutInfo) {
                ShortcutInfo item = (ShortcutInfo) child.getTag();
                if (item != null && item.getItemType() == 10000) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 处理加载动画显示
     *
     * @param folder 文件夹对象
     */
    public static void isShouldShowLoadingAnimation(Folder folder) {
        // Only continuity folders are handled. An empty folder asks for the loading placeholder,
        // which still needs the setting enabled and the folder opened, and a folder with items
        // removes it.
        if (!(folder instanceof ContinuityFolder) || !CloudFolderUtil.isContinuityFolder(folder.getInfo())) {
            return;
        }

        ContinuityFolder continuityFolder = (ContinuityFolder) folder;

        //当文件夹为空的情况下，添加加载动画，不为空则移除动画
        if (!continuityFolder.mInfo.isFolderEmpty()) {
            continuityFolder.setLoadingVisibility(false);
        } else {
            continuityFolder.setLoadingVisibility(true);
        }
    }

    @Override
    public void replaceFolderWithFinalItem(boolean animate) {
        // 当拖动携空间文件夹内应用时，携空间文件夹不自动关闭
        if (CloudFolderUtil.isContinuityFolder(mInfo) && hasContinuityApps()) {
            Logger.info(TAG, "the continuity folder no need to close when have only one continuity app.");
            return;
        }
        super.replaceFolderWithFinalItem(animate);
    }

    @Override
    public void setButtonVisibility(boolean childViewVisible) {
        if (mInfo == null) {
            return;
        }
        // For folders that are both live and continuity folders, only the detail button toggles,
        // between VISIBLE and INVISIBLE so it keeps its layout space, and the base handling is not
        // called.
        if (CloudFolderUtil.isLiveFolder(mInfo) && getLiveFolderDetailBtn() != null &&
                CloudFolderUtil.isContinuityFolder(mInfo)) {
            if (!childViewVisible) {
                getLiveFolderDetailBtn().setVisibility(INVISIBLE);
            } else {
                getLiveFolderDetailBtn().setVisibility(VISIBLE);
            }
            return;
        }
        super.setButtonVisibility(childViewVisible);
    }

    /**
     * Returns false only for a ShortcutInfo dragged from a Folder onto a target that is neither a
     * DeleteDropTarget nor a Folder, and only when the item is not a DownloadCutInfo. Example: a
     * plain shortcut dragged from a folder to the workspace is refused, while the same shortcut
     * dropped on the delete target is allowed. A null drag object is allowed.
     */
    public static boolean isEnableDragOutCloudFolder(DropTarget dropTarget, DropTarget.DragObject d) {
        // 非下载类图标不允许从文件夹拖到删除区和文件夹以外的目标
        boolean dragIconFromFolder = d != null && d.dragSource instanceof Folder && d.dragInfo instanceof ShortcutInfo;
        boolean dropToAcceptedTarget = !(dropTarget instanceof DeleteDropTarget) && !(dropTarget instanceof Folder);
        return !dragIconFromFolder || !dropToAcceptedTarget || d.dragInfo instanceof DownloadCutInfo;
    }

    /**
     * 判断继承属性文件夹是否允许拖出内部图标
     *
     * @param dropTarget DropTarget 拖拽目标
     * @param d DragObject 拖动对象
     * @return true 允许拖出
     */
    public static boolean isEnableDragOutContinuityFolder(DropTarget dropTarget, DropTarget.DragObject d) {
        // A missing drag object is allowed.
        if (d == null) {
            return true;
        }
        // 继承属性应用不允许拖出到其他目标
        if (d.dragSource instanceof ContinuityFolder && d.dragInfo instanceof ContinuityCutInfo &&
                ((ContinuityCutInfo) d.dragInfo).getItemType() == 10000 &&
                dropTarget != d.dragSource) {
            // Dropping back on the very same folder instance, compared by reference, is still
            // allowed.
            return false;
        }
        return true;
    }

    /**
     * The list of download mode 1's idle apps; methods here add to and remove from the returned
     * list in place.
     */
    public List<ShortcutInfo> getContinuityList() {
        return DownloadCutManager.getInstance()
                .getLauncherDownloadMode(1)
                .getAllIdleAppsList().getAllAppData();
    }

    /**
     * 添加到携空间列表
     *
     * @param shortcutInfo 应用信息对象
     * @param downloadsInfos 携空间应用列表
     * @param user 用户对象
     */
    public void addToContinuityList(ShortcutInfo shortcutInfo, List<ShortcutInfo> downloadsInfos, UserHandleCompat user) {
        if (downloadsInfos == null || user == null || !(shortcutInfo instanceof ContinuityCutInfo)) {
            return;
        }
        ContinuityCutInfo continuityCutInfo = (ContinuityCutInfo) shortcutInfo;
        if (TextUtils.isEmpty(continuityCutInfo.getDownloadAppId()) ||
                isInCloudBackupDownloadList(continuityCutInfo)) {
            return;
        }
        String newAppId = continuityCutInfo.getDownloadAppId();
        for (ShortcutInfo downloadInfo : downloadsInfos) {
            if (!(downloadInfo instanceof ContinuityCutInfo) || !user.equals(downloadInfo.getUser())) {
                continue;
            }

            // 根据DownloadAppId判断应用是否相同
            if (!newAppId.equals(((ContinuityCutInfo) downloadInfo).getDownloadAppId())) {
                continue;
            }

            if (downloadInfo.getItemType() != 10000) {
                return;
            }
            shortcutInfo.setId(downloadInfo.getId());
            downloadsInfos.remove(downloadInfo);
            downloadsInfos.add(shortcutInfo);
            putShortcutInfoItemMap(shortcutInfo);
            return;
        }
        downloadsInfos.add(shortcutInfo);
    }

    /**
     * Only replaces an entry the model already knows; infos with id -1 or an unknown id are not
     * inserted.
     */
    private void putShortcutInfoItemMap(ShortcutInfo info) {
        if (info.getId() != -1L && LauncherModel.getItemsIdMap().containsKey(info.getId())) {
            LauncherModel.getItemsIdMap().put(info.getId(), info);
        }
    }

    /**
     * 将应用id及类别信息加入到map中，便于应用安装，刷新文件夹
     *
     * @param category 类别名称
     */
    public void initAppCatMap(String category) {
        if (TextUtils.isEmpty(category)) {
            return;
        }

        Logger.ii(TAG, String.format(Locale.ENGLISH, "initAppCatMap start cat: %s", category));
        List<View> views = getItemsInReadingOrder();
        Iterator<View> itemIterator = views.iterator();
        List<ShortcutInfo> downloadsInfos = getContinuityList();

        // 记录携空间应用的类别，并加入携空间列表
        while (itemIterator.hasNext()) {
            View child = itemIterator.next();
            if (!(child.getTag() instanceof ContinuityCutInfo)) {
                continue;
            }
            ContinuityCutInfo info = (ContinuityCutInfo) child.getTag();
            int itemType = info.getItemType();
            String appId = info.getDownloadAppId();

            if (itemType == 10000 && !TextUtils.isEmpty(appId)) {
                ContinuityFolderManager.addToAppCatMap(appId, category);
            }

            addToContinuityList(info, downloadsInfos, UserHandleCompat.myUserHandle());
        }
    }

    /**
     * The list of download mode 3's idle apps, used by isInCloudBackupDownloadList.
     */
    private List<ShortcutInfo> getHwCloudBackupDownloadList() {
        return DownloadCutManager.getInstance()
                .getLauncherDownloadMode(3)
                .getAllIdleAppsList().getAllAppData();
    }

    /**
     * 查询应用是否在云空间中正在下载
     *
     * @param appInfo 应用对象
     * @return true 在云空间下载中
     */
    private boolean isInCloudBackupDownloadList(ContinuityCutInfo appInfo) {
        // True when any DownloadCutInfo in that list has the same user and download app id; an
        // empty list or a missing user or id gives false.
        List<ShortcutInfo> cloudBackupDownloads = getHwCloudBackupDownloadList();
        if (cloudBackupDownloads.isEmpty() || appInfo == null || appInfo.getUser() == null ||
                TextUtils.isEmpty(appInfo.getDownloadAppId())) {
            return false;
        }
        for (ShortcutInfo cloudInfo : cloudBackupDownloads) {
            if (!(cloudInfo instanceof DownloadCutInfo) || !appInfo.getUser().equals(cloudInfo.getUser())) {
                continue;
            }
            if (!appInfo.getDownloadAppId().equals(((DownloadCutInfo) cloudInfo).getDownloadAppId())) {
                continue;
            }
            Logger.dbg(TAG, String.format(Locale.ENGLISH, " isInCloudBackupDownloadList: %s",
                    appInfo.getDownloadAppId()));
            return true;
        }
        return false;
    }

    /**
     * Returns null when neither the visible HiFolder nor the icon's HiFolder exists.
     */
    public HiFolderApiClient getContinuityFolderApiClient() {
        HiFolder hiFolder = getContinuityHiFolder();
        HiFolderApiClient hiFolderApiClient = null;
        if (hiFolder != null) {
            hiFolderApiClient = hiFolder.getHiFolderApiClient();
        }
        return hiFolderApiClient;
    }

    private HiFolder getContinuityVisibleHiFolder() {
        if (mLauncher == null) {
            return null;
        }
        Workspace workspace = mLauncher.getWorkspace();
        return workspace == null ? null : workspace.getVisibleHiFolder();
    }

    private HiFolder getContinuityHiFolder() {
        HiFolder hiFolder = getContinuityVisibleHiFolder();
        if (hiFolder == null && mInfo != null && mInfo.getFolderIcon() != null) {
            hiFolder = mInfo.getFolderIcon().getHiFolder();
        }
        return hiFolder;
    }

    /**
     * Treats every current item as stale, so all type-10000 items leave the continuity list and
     * have their records deleted; the views themselves are not removed here.
     */
    public void removeContinuityAppItems() {
        List<ShortcutInfo> oldData = getShortCutInfosFromViews(getItemsInReadingOrder());
        clearOldContinuityAppItems(oldData);
    }

    /**
     * 判断卸载应用是否携空间应用
     *
     * @param object 应用对象
     * @return 是否携空间应用.
     */
    public static boolean isUninstallContinuityApp(Object object) {
        // Needs the object to be both a ContinuityCutInfo and a DownloadCutInfo of type 10000
        // whose intent extra "action" is 2; a missing extra reads as 0.
        return object instanceof ContinuityCutInfo &&
                ((ContinuityCutInfo) object).getItemType() == 10000 &&
                object instanceof DownloadCutInfo &&
                ((DownloadCutInfo) object).mIntent.getIntExtra("action", 0) == 2;
    }

    /**
     * Returns the inner layout of placeholder 3 only while it is attached and its inner layout is
     * VISIBLE, otherwise null; the accessors below follow the same pattern for ids 2, 1 and 4.
     */
    public View getLoadingLayout() {
        View noDataView = findViewById(3);
        if (noDataView == null) {
            return null;
        }
        View linearLayout = noDataView.findViewById(R.id.loading_linearLayout);
        if (linearLayout == null || linearLayout.getVisibility() != VISIBLE) {
            return null;
        }
        return linearLayout;
    }

    public View getNoDataLayout() {
        View noDataView = findViewById(2);
        if (noDataView == null) {
            return null;
        }
        View linearLayout = noDataView.findViewById(R.id.no_data_linearLayout);
        if (linearLayout == null || linearLayout.getVisibility() != VISIBLE) {
            return null;
        }
        return linearLayout;
    }

    public View getNoNetworkLayout() {
        View noNetworkView = findViewById(1);
        if (noNetworkView == null) {
            return null;
        }
        View linearLayout = noNetworkView.findViewById(R.id.no_network_linearLayout);
        if (linearLayout == null || linearLayout.getVisibility() != VISIBLE) {
            return null;
        }
        return linearLayout;
    }

    /**
     * Returns the config-network button of placeholder 1 under the same attached-and-visible
     * condition.
     */
    public View getNoNetworkButton() {
        View noNetworkView = findViewById(1);
        if (noNetworkView == null) {
            return null;
        }
        HwButton linearLayout = noNetworkView.findViewById(R.id.btn_config_network);
        if (linearLayout == null || linearLayout.getVisibility() != VISIBLE) {
            return null;
        }
        return linearLayout;
    }

    public View getCloseRecommendLayout() {
        View closeRecommendLayout = findViewById(4);
        if (closeRecommendLayout == null) {
            return null;
        }
        View linearLayout = closeRecommendLayout.findViewById(R.id.close_recommend_linearLayout);
        if (linearLayout == null || linearLayout.getVisibility() != VISIBLE) {
            return null;
        }
        return linearLayout;
    }

    /**
     * Returns the open-recommend button of placeholder 4 under the same attached-and-visible
     * condition.
     */
    public View getOpenRecommendButton() {
        View closeRecommendLayout = findViewById(4);
        if (closeRecommendLayout == null) {
            return null;
        }
        HwButton linearLayout = closeRecommendLayout.findViewById(R.id.btn_open_recommend);
        if (linearLayout == null || linearLayout.getVisibility() != VISIBLE) {
            return null;
        }
        return linearLayout;
    }

    public void setExposureScreen(int exposureScreen) {
        this.mExposureScreen = exposureScreen;
    }

    /**
     * Takes effect the next time the no-data placeholder is inflated.
     */
    public void setIsRecommendApp(boolean isRecommendApp) {
        mIsRecommendApp = isRecommendApp;
    }

    public boolean supportExposeWhenCloseFolderWithoutAnimate() {
        return mSupportExposeWhenCloseFolderWithoutAnim;
    }

    /**
     * A non-static inner class so it can read this folder's app id when the connection completes,
     * not when the drop happened. The package list is sent once connected, and the client is
     * disconnected after the answer arrives.
     */
    private class ConnectionCallbacksImpl implements HiFolderApiClient.ConnectionCallbacks {
        private List<String> pkgs;
        private HiFolderApiClient hiFolderApiClient;

        ConnectionCallbacksImpl(HiFolderApiClient hiFolderApiClient, List<String> pkgs) {
            this.hiFolderApiClient = hiFolderApiClient;
            this.pkgs = pkgs;
        }

        @Override
        public void onConnected(boolean isRetry) {
            Logger.info(TAG, "notifyDropToHiFolder onConnected");
            HiFolderDropApp.DROP_APP_API.dropAppFromFolder(hiFolderApiClient, pkgs, mInfo.getAppId())
                    .setResultCallback(new ResultCallback<DropAppResult>() {
                        @Override
                        public void onResult(DropAppResult dropAppResult) {
                            hiFolderApiClient.disconnect();
                            Logger.info(TAG, "notifyDropToHiFolder hiFolderApiClient disconnect");
                        }
                    });
        }

        @Override
        public void onConnectionSuspended(int cause) {
        }
    }
}
