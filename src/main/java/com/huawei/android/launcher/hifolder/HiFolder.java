/*
 * Shows a panel of recommended apps beneath an open launcher folder, filled from the hifolder
 * service through a HiFolderApiClient and drawn by a HiFolderCustomizeContainer. animateOpen
 * registers broadcast receivers, places the panel above the quick navigation bar and connects.
 * onConnected then asks for page 1 through getAppList, which runs on a thread pool and posts the
 * reply to UiHandler as MSG_CONTENT, with MSG_TIME_OUT as a 10 s fallback. Refresh taps and
 * container refresh requests spin the refresh button and end in handleStopRefresh. Animations are
 * gathered in the shared mAnimators list and run together by startAnimation, whose end listener
 * dispatches on a type code. animateClose unregisters the receivers, and closeComplete removes the
 * view and either disconnects or hands the client to the exposure uploader.
 */
package com.huawei.android.launcher.hifolder;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.android.launcher.DragLayer;
import com.huawei.android.launcher.Folder;
import com.huawei.android.launcher.FolderInfo;
import com.huawei.android.launcher.FolderRefreshButton;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.QuickNavigationView;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.Workspace;
import com.huawei.android.launcher.animutils.Curves;
import com.huawei.android.launcher.animutils.LauncherAnimUtils;
import com.huawei.android.launcher.cardfolder.CardFolder;
import com.huawei.android.launcher.common.utils.AnimStatusListenerAdapter;
import com.huawei.android.launcher.continuityfolder.CloudFolderUtil;
import com.huawei.android.launcher.continuityfolder.ContinuityCardFolderManager;
import com.huawei.android.launcher.continuityfolder.ContinuityFolder;
import com.huawei.android.launcher.continuityfolder.ContinuityFolderConstant;
import com.huawei.android.launcher.continuityfolder.ContinuityFolderExchangeEventUtil;
import com.huawei.android.launcher.continuityfolder.ContinuityFolderInfo;
import com.huawei.android.launcher.continuityfolder.ContinuityFolderManager;
import com.huawei.android.launcher.continuityfolder.exposure.CloudFolderExposureManager;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.folder.FolderManager;
import com.huawei.android.launcher.hifolder.recommendapplist.HiFolderViewUtil;
import com.huawei.android.launcher.productive.PcFolderInfo;
import com.huawei.android.launcher.productive.PcHomeLauncher;
import com.huawei.android.launcher.settings.ConfigSettings;
import com.huawei.android.launcher.utils.ActivityUtil;
import com.huawei.android.launcher.utils.IntentUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PackageManagerHelper;
import com.huawei.android.launcher.utils.ViewUtils;
import com.huawei.android.launcher.utils.thread.ThreadPoolManager;
import com.huawei.android.launcher.views.BaseDragLayer;
import com.huawei.hifolder.api.HiFolderApiClient;
import com.huawei.hifolder.api.common.ConnectionResult;
import com.huawei.hifolder.api.morerecommendswitch.MoreRecommendSwitch;
import com.huawei.hifolder.api.morerecommendswitch.MoreRecommendSwitchResult;
import com.huawei.hifolder.api.recommend.AppInfo;
import com.huawei.hifolder.api.tabdetail.HiFolderDetailRequest;
import com.huawei.hifolder.api.tabdetail.card.AppCardInfoListResult;
import com.huawei.hifolder.support.api.client.ResultCallback;
import com.huawei.hifolder.support.api.log.HiFolderLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Serves as the default connection callback and failure listener, which checkApiClient installs.
 * animateOpen and moreRecommendSwitchToHiFolder swap in temporary callbacks, and a later
 * checkApiClient call puts this view back.
 */
public class HiFolder extends LinearLayout implements HiFolderApiClient.ConnectionCallbacks,
        HiFolderApiClient.OnConnectionFailedListener {
    /**
     * Type codes passed to startAnimation and AnimatorListener and switched on in
     * handleOnAnimationEnd. ANIMATION_OPEN also raises the panel's own alpha to 1 when its set
     * starts, and a type of -1 falls through to the default branch.
     */
    private static final int ANIMATION_OPEN = 1;

    private static final int ANIMATION_CLOSE = 2;

    private static final int ANIMATION_DATA = 5;

    private static final int ANIMATION_FADE_OUT = 6;

    private static final int ANIMATION_FADE_IN = 7;

    /**
     * What codes UiHandler handles. For MSG_REFRESH, arg1 carries the value reported by the
     * container's refresh listener, and handleStartRefresh uses it as the page number. For
     * MSG_CONTENT, arg1 is 1 for a first page and 2 otherwise.
     */
    private static final int MSG_REFRESH = 1;

    private static final int MSG_CONTENT = 2;

    private static final int MSG_TIME_OUT = 3;

    /**
     * How long getAppList waits for a MSG_CONTENT reply before UiHandler ends the refresh with a
     * null result.
     */
    private static final long MSG_TIMEOUT_BY_MILLIS = 10000L;

    /**
     * Shared by every animation builder: each one clears the list, adds its animators, and
     * startAnimation plays whatever the list holds together. animatorEffect only fills it, and a
     * later startAnimation call, as in handleRecommendSwitchAction, plays the set.
     */
    private List<Animator> mAnimators = new ArrayList(8);

    private Handler mUiHandler;

    /**
     * The current refresh-button spin. startRefreshAnimation replaces it on each run, and
     * animateClose ends it and sets it to null.
     */
    private ValueAnimator mRefreshAnimator = null;

    private HiFolderCustomizeContainer mHiFolderContainer;

    private HiFolderApiClient mHiFolderApiClient;

    private RelativeLayout mHiFolderHead;

    private OnClickListener mClickListener;

    private FolderRefreshButton mRefreshButton;

    private FolderRefreshButton mHiFolderAdInfoBtn;

    private HiFolderAdInfoOnClickListener mHiFolderAdInfoOnClickListener;

    private TextView mMoreRecommendTips;

    /**
     * Set for each request inside getAppList. handleStopRefresh reads it to choose between
     * updating the container directly and swapping the data between a fade-out and a fade-in.
     */
    private boolean mIsRefreshAnimate = true;

    private Context mContext;

    /**
     * These three heights are measured once in onFinishInflate. Their sum is the panel height that
     * setBottomLocation uses.
     */
    private int mContainerHeight;

    private int mHeadHeight;

    private int mIndicatorHeight;

    private ImageView mIndicatorScroll;

    private DetailDialogDismissListener mDetailDialogDismissListenner;

    /**
     * Counts reconnect attempts after an unclassified connection failure. handleOtherConnectFailed
     * allows three, and the counter returns to 0 on a final failure or a protocol refusal.
     */
    private int mRetryTimes = 0;

    /**
     * Set by reconnect and cleared on connection, timeout, disconnect and close.
     * loadRecommendAfterSwitchOpen issues no request while it is true.
     */
    private boolean mIsConnecting = false;

    /**
     * True from handleStartRefresh until handleStopRefresh or animateClose. While it is true, each
     * end of the 700 ms spin starts another one.
     */
    private boolean mIsRefreshing = false;

    /**
     * A null value means not registered. unregisterBroadcastReceiver sets both receivers back to
     * null, so the next open registers fresh instances.
     */
    private PolicyBroadcastReceiver mPolicyReceiver = null;

    private HiFolderEnableBroadcastReceiver mHiFolderEnableBroadcastReceiver = null;

    /**
     * Cleared when the settings or ad-info activity is launched, set from the policy click
     * broadcast, and reset to true by animateClose. canClose exposes it.
     */
    private boolean mIsFolderCanClose = true;

    protected Launcher mLauncher;

    protected FolderInfo mInfo;

    /**
     * The vertical point computed by setBottomLocation, exposed through getHiFolderPointY.
     */
    private int mHiFolderPointY = 0;

    private int mOffset;

    private boolean mIsFirstExposure = false;

    private boolean mIsUserDisAgreeProtocol = false;

    /**
     * Set by refreshDataByReconnect before it disconnects. onConnectionSuspended consumes it to
     * connect again.
     */
    private boolean needReconnectToShowHiFolder = false;

    /**
     * The last detail response code. The refresh button stays visible only for 0 and 1002, and
     * -1000 is stored when no result arrived.
     */
    private int mHiFolderDetailResponseCode = 0;

    /**
     * Chooses a 200 ms or an instant container slide-in in startContainerAnimation. It is true
     * only for a successful, non-empty result.
     */
    private boolean needShowContainerTranslationAnim = true;

    private boolean mIsRecommendSwitchOpen = false;

    private boolean mIsCloudSwitchClose = false;

    private boolean mCardFolderToFolderIconFlagInAnimateClose = false;

    /**
     * Holds a refreshed list between the start of the fade-out and its end, when
     * handleOnAnimationEnd moves it into the container.
     */
    private List<AppInfo> mAppList = new ArrayList(16);

    /**
     * Builds the client at construction, so onFinishInflate and later calls find it already
     * present.
     */
    public HiFolder(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The launcher comes from the context when it is one, and otherwise from the static
        // accessor.
        if ((context instanceof Launcher)) {
            this.mLauncher = ((Launcher) context);
        } else {
            this.mLauncher = Launcher.getLauncher();
        }
        // The application context registers the receivers and feeds CloudManager, so the same
        // context must be used again when unregistering.
        this.mContext = context.getApplicationContext();

        ViewGroup.LayoutParams lp = getLayoutParams();
        // Installs drag layer params with a custom position whenever the current params are not
        // drag layer params, including when none are set yet. setBottomLocation later places the
        // panel through setX and setY.
        if (!(lp instanceof DragLayer.LayoutParams)) {
            DragLayer.LayoutParams dlaLayoutParams = new DragLayer.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dlaLayoutParams.setIsCustomPosition(true);
            setLayoutParams(dlaLayoutParams);
        }

        checkApiClient();
    }

    /**
     * Wires the handler, listeners and child views, and measures the fixed heights before any
     * open. UiHandler is created here on the inflating thread's looper, and it is the target of
     * the posts from the getAppList worker.
     */
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.mUiHandler = new UiHandler(this);
        this.mClickListener = new InnerOnClickListener(this);
        this.mHiFolderAdInfoOnClickListener = new HiFolderAdInfoOnClickListener(this);
        this.mHiFolderContainer = ((HiFolderCustomizeContainer) findViewById(R.id.hifolder_container));
        this.mRefreshButton = ((FolderRefreshButton) findViewById(R.id.Button_refresh));
        this.mHiFolderHead = ((RelativeLayout) findViewById(R.id.hifolder_head));
        this.mHiFolderAdInfoBtn = ((FolderRefreshButton) findViewById(R.id.hifolder_ad_info_btn));
        // A vertical offset, added or subtracted in setBottomLocation and subtracted again on
        // foldable devices.
        this.mOffset = this.mLauncher.getResources().getDimensionPixelSize(R.dimen.hifolder_offset);
        this.mMoreRecommendTips = ((TextView) findViewById(R.id.MoreRecommendTv));
        CellNumCalculator.getInstance(getContext()).resetTextViewMaxSize(this.mMoreRecommendTips);
        this.mIndicatorScroll = ((ImageView) findViewById(R.id.cloudfolder_view_indicator));
        if (this.mHiFolderHead != null) {
            // A measure spec of 0 is UNSPECIFIED with size 0, so the measured height is the head's
            // natural height, independent of any parent.
            this.mHiFolderHead.measure(0, 0);
            this.mHeadHeight = this.mHiFolderHead.getMeasuredHeight();
            int paddingLeft = HiFolderViewUtil.calculateHiFolderHeadPaddingLeft();
            int paddingRight = HiFolderViewUtil.calculateHiFolderHeadPaddingRight();
            this.mHiFolderHead.setPadding(paddingLeft, 0, paddingRight, 0);
        }
        if (this.mHiFolderContainer != null) {
            this.mHiFolderContainer.measure(0, 0);
            this.mContainerHeight = this.mHiFolderContainer.getMeasuredHeight();
            // Collapses repeated refresh requests: any pending MSG_REFRESH is dropped, so only the
            // latest page request reaches handleStartRefresh.
            this.mHiFolderContainer.setRefreshListener(resultCode -> {
                HiFolder.this.mUiHandler.removeMessages(MSG_REFRESH);
                Message msg = HiFolder.this.mUiHandler.obtainMessage(MSG_REFRESH);
                msg.arg1 = resultCode;
                HiFolder.this.mUiHandler.sendMessage(msg);
            });
        }
        if (this.mIndicatorScroll != null) {
            this.mIndicatorScroll.measure(0, 0);
            this.mIndicatorHeight = this.mIndicatorScroll.getMeasuredHeight();
        }
        if (this.mRefreshButton != null) {
            this.mRefreshButton.setOnClickListener(this.mClickListener);
            // Both buttons stay unclickable until handleStopRefresh delivers the first result.
            this.mRefreshButton.setClickable(false);
        }
        if (this.mHiFolderAdInfoBtn != null) {
            this.mHiFolderAdInfoBtn.setOnClickListener(this.mHiFolderAdInfoOnClickListener);
            this.mHiFolderAdInfoBtn.setClickable(false);
        }
        if (this.mHiFolderContainer != null) {
            // The client already exists from the constructor, so this call re-points its callbacks
            // at this view. The container is given the same client instance.
            checkApiClient();
            this.mHiFolderContainer.setApiClient(this.mHiFolderApiClient);
            this.mHiFolderContainer.setRefreshButtonOnClickListener(this.mClickListener);
        }
        this.mIsConnecting = false;
    }

    /**
     * Requests one page of recommendations in the background. The reply arrives as MSG_CONTENT, or
     * the 10 s MSG_TIME_OUT ends the request instead. When no connection exists, it reconnects,
     * and onConnected later fetches page 1 again if the recommend switch is open.
     */
    private void getAppList(boolean isRefreshAnimate, int pageNum) {
        // Landscape continuity folders get no request and no timeout, and their buttons keep their
        // clickable state.
        if (isContinuityFolderInLandscape()) {
            return;
        }
        // Disabled for the duration of the request. handleStopRefresh re-enables them, which
        // prevents overlapping requests from taps.
        this.mRefreshButton.setClickable(false);
        this.mHiFolderAdInfoBtn.setClickable(false);
        // The body runs off the UI thread. Posting to mUiHandler from there hands the results back
        // to the UI thread.
        ThreadPoolManager.executeRunnable(() -> {
            // Recorded before the request so that handleStopRefresh, which runs later on the UI
            // thread, takes the matching path.
            this.mIsRefreshAnimate = isRefreshAnimate;
            // The timeout is posted before the request is issued, even when no folder info is
            // bound. A content message cancels it. If none arrives within 10 s, the handler stops
            // the refresh with a null result, which gives response code -1000 and hides the
            // refresh button.
            this.mUiHandler.sendEmptyMessageDelayed(MSG_TIME_OUT, MSG_TIMEOUT_BY_MILLIS);
            // Requires a bound folder shown either by a phone folder icon or on a PC desktop.
            // Without one, only the timeout fires.
            if ((this.mInfo != null) && (this.mInfo.getFolderIcon() != null || getPcHome() != null)) {
                checkApiClient();
                if (isApiClientConnected()) {
                    getTabAppData(pageNum);
                } else {
                    // The true flag is passed through to connect as its user-click argument.
                    reconnect(true);
                }
            }
        }, "HiFolder.getAppList");
    }

    /**
     * Asks the service for the folder's tab detail list, sized by the device's visible count. The
     * callback forwards the result to UiHandler.
     */
    private void getTabAppData(int pageNum) {
        // The page size sent with the request comes from the device's whole-show count.
        int count = HiFolderViewUtil.getDeviceWholeShowCount();
        HiFolderDetailRequest.DETAIL_REQUEST_API.getTabDetailList(
                this.mHiFolderApiClient, this.mInfo.getAppId(), pageNum, count).setResultCallback(
                result -> {
                    // Drops any reply still queued, so only the newest page reaches
                    // handleStopRefresh.
                    this.mUiHandler.removeMessages(MSG_CONTENT);
                    Logger.dbg("HiFolder ", String.format(Locale.ENGLISH, "getTabDetailList pageNum: %d, list size: %d, page: %d, cat: %s, hasNextPage: %b, showAdInfo: %b",
                                    pageNum, result.getAppList() != null ? result.getAppList().size()
                                            : 0, result.getPage(), result.getCat(),
                                    result.isHasNextPage(), result.isShowAdInfo()));
                    Message msg = this.mUiHandler.obtainMessage(MSG_CONTENT, result);
                    // Any pageNum of 1 or less becomes arg1 1, and the rest become 2. For example,
                    // pageNum 3 gives arg1 2, so updateContainerData appends without the slide-in
                    // animation that page 1 gets.
                    if (pageNum <= 1) {
                        msg.arg1 = 1;
                    } else {
                        msg.arg1 = 2;
                    }
                    this.mUiHandler.sendMessage(msg);
                });
    }

    /**
     * Connects for the bound folder, passing its folder-type string, a brand value and two
     * app-presence flags, and marks the view as connecting. It does nothing without a bound,
     * displayed folder or a client.
     */
    private void reconnect(boolean isUserClick) {
        if ((this.mInfo == null) || (this.mInfo.getFolderIcon() == null && getPcHome() == null)) {
            return;
        }
        if (this.mHiFolderApiClient == null) {
            return;
        }
        // The folder-type string is looked up by the folder's app id and may be null when the map
        // has no entry.
        String folderListTemp = (String) ContinuityFolderConstant.getFolderType().get(
                this.mInfo.getAppId());
        // 4 for a live card folder, otherwise 0.
        int geminiBrand = CloudFolderUtil.isLiveCardFolder(this.mInfo) ? 4 : 0;

        // Continuity folders report their own installed and continuity app flags. Other folders
        // pass true and false.
        if (this.mInfo.getFolderIcon() != null && this.mInfo.getFolderIcon().getFolder() instanceof ContinuityFolder) {
            ContinuityFolder folder = (ContinuityFolder) this.mInfo.getFolderIcon().getFolder();
            this.mHiFolderApiClient.connect(isUserClick, geminiBrand, folderListTemp,
                    folder.hasInstalledApps(), folder.hasContinuityApps());
        } else {
            this.mHiFolderApiClient.connect(isUserClick, geminiBrand, folderListTemp, true,
                    false);
        }
        // Cleared again in onConnected, closeConnect, on timeout, on protocol refusal and in
        // animateClose.
        this.mIsConnecting = true;
    }

    /**
     * Public entry point: it restores this view as the callback target before connecting with the
     * user-click flag false.
     */
    public void reconnect() {
        checkApiClient();
        reconnect(false);
    }

    /**
     * Starts a refresh for the given page: reports event 11, starts the button spin, and fetches
     * without the fade path.
     */
    private void handleStartRefresh(int pageNum) {
        this.mIsRefreshing = true;
        if (this.mInfo != null) {
            CloudManager.getInstance(this.mContext).reportEvent(11, this.mInfo.getAppId(), "");
        }
        startRefreshAnimation();
        getAppList(false, pageNum);
    }

    /**
     * Ends a refresh with the service reply, or with null on timeout. A null result yields an
     * empty list and response code -1000, which hides the refresh button and leaves the ad-info
     * button as it was.
     */
    private void handleStopRefresh(AppCardInfoListResult result, int pageNum) {
        this.mIsRefreshing = false;
        List<AppInfo> appList = new ArrayList(16);
        if ((result != null) && (result.getAppList() != null)) {
            appList = result.getAppList();
        }
        // For example, a timeout gives -1000, so updateRefreshButtonVisibleByCode sets the refresh
        // button INVISIBLE.
        this.mHiFolderDetailResponseCode = (result != null ? result.getResponseCode() : -1000);

        this.mHiFolderContainer.setHiFolderDetailResponseCode(this.mHiFolderDetailResponseCode);
        // Direct path: the container updates at once. Fade path: the list is parked in mAppList
        // and swapped in when the fade-out ends.
        if (!this.mIsRefreshAnimate) {
            updateContainerData(result, appList, pageNum);
        } else {
            this.mAppList.clear();
            if (appList != null) {
                this.mAppList.addAll(appList);
            }
            startFadeOutAnimation();
        }

        // The buttons are re-enabled here whether or not the result was good, ending the lock
        // taken in getAppList.
        updateRefreshButtonVisibleByCode(this.mHiFolderDetailResponseCode);
        this.mRefreshButton.setClickable(true);
        this.mHiFolderAdInfoBtn.setClickable(true);
        // The ad-info button follows the service flag only when a result exists.
        if (result != null) {
            setHiFolderAdInfoButtonVisible(result.isShowAdInfo());
        }
    }

    /**
     * Pushes a page into the container and decides whether page 1 slides in. A failed or empty
     * reply gives a zero-length animation, so the container appears at once.
     */
    private void updateContainerData(AppCardInfoListResult result, List<AppInfo> appList,
            int pageNum) {
        if ((this.mHiFolderDetailResponseCode == 0) && (appList.size() > 0)) {
            this.needShowContainerTranslationAnim = true;
        } else {
            this.needShowContainerTranslationAnim = false;
        }

        // Only the first page animates. Later pages arrive as arg1 2 and are appended in place.
        if (pageNum == 1) {
            startContainerAnimation();
        }

        // Without a result, the container gets page 0 with no next page.
        boolean hasNextPage = false;
        int page = 0;
        if (result != null) {
            page = result.getPage();
            hasNextPage = result.isHasNextPage();
        }
        this.mHiFolderContainer.setAppData(appList, false, page, hasNextPage);
    }

    /**
     * Codes 0 and 1002 keep the refresh button visible. Any other code hides it with INVISIBLE,
     * which keeps its layout space.
     */
    private void updateRefreshButtonVisibleByCode(int responseCode) {
        if ((responseCode == 1002) || (responseCode == 0)) {
            this.mRefreshButton.setVisibility(View.VISIBLE);
        } else {
            this.mRefreshButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * GONE removes the ad-info button from layout entirely, unlike the refresh button's INVISIBLE.
     */
    private void setHiFolderAdInfoButtonVisible(boolean isShowAdInfo) {
        if (isShowAdInfo) {
            this.mHiFolderAdInfoBtn.setVisibility(View.VISIBLE);
        } else {
            this.mHiFolderAdInfoBtn.setVisibility(View.GONE);
        }
    }

    public void setPosition() {
        setBottomLocation();
    }

    /**
     * Shows or hides the container and the refresh button together, and does nothing while the
     * panel is detached.
     */
    public void setButtonVisibility(boolean visible, float fromAlpha) {
        if (getParent() == null) {
            return;
        }
        // Alpha is set only when showing.
        int visibility = visible ? View.VISIBLE : View.INVISIBLE;
        this.mHiFolderContainer.setVisibility(visibility);
        this.mRefreshButton.setVisibility(visibility);
        if (visible) {
            this.mHiFolderContainer.setAlpha(fromAlpha);
            this.mRefreshButton.setAlpha(fromAlpha);
        }
    }

    /**
     * Slides the container up from its own height to 0 while fading it in from 0. Both animators
     * carry their own duration, because startAnimation receives -1 and leaves them unchanged.
     */
    private void startContainerAnimation() {
        this.mAnimators.clear();
        // 0 ms jumps straight to translation 0 and alpha 1, so failed or empty results show no
        // motion.
        long duration = this.needShowContainerTranslationAnim ? 200L : 0L;

        float fromAlpha = 0.0F;

        Animator tranAnim = LauncherAnimUtils.ofFloat(this.mHiFolderContainer, "translationY",
                new float[]{this.mContainerHeight, 0.0F});
        tranAnim.setDuration(duration);

        Animator alphaAnim = LauncherAnimUtils.ofFloat(this.mHiFolderContainer, "alpha",
                new float[]{fromAlpha, 1.0F});
        alphaAnim.setDuration(duration);

        tranAnim.setInterpolator(Curves.STANDARD);
        alphaAnim.setInterpolator(Curves.STANDARD);

        this.mAnimators.add(tranAnim);
        this.mAnimators.add(alphaAnim);

        // Type -1 reaches the default branch of handleOnAnimationEnd, so nothing follows this
        // animation.
        startAnimation(-1, -1L, -1L);
    }

    /**
     * Spins the chosen refresh view twice, 0 to 720 degrees, in 700 ms. The ANIMATION_DATA
     * listener restarts it while mIsRefreshing is true. A tap starts it without setting that flag,
     * so a tap alone gives a single spin.
     */
    private void startRefreshAnimation() {
        // A new animator is built on each call, replacing the reference to the previous one.
        this.mRefreshAnimator = LauncherAnimUtils.ofFloat(getRefreshAnimationView(), "rotation",
                new float[]{0.0F, 720.0F});
        this.mRefreshAnimator.setInterpolator(Curves.STANDARD);
        this.mRefreshAnimator.addListener(
                new AnimStatusListenerAdapter("HiFolder _rotationAnim", 1));
        this.mRefreshAnimator.setDuration(700L);
        // Registered after the status listener. Its end callback drives the repeat.
        this.mRefreshAnimator.addListener(new AnimatorListener(ANIMATION_DATA, this));
        this.mRefreshAnimator.start();
    }

    /**
     * Spins whichever refresh button is showing. When the panel's own button is hidden, it spins
     * the container's button, falling back to the panel's button if the container has none.
     */
    private View getRefreshAnimationView() {
        View refreshView = this.mRefreshButton;
        if (this.mRefreshButton.getVisibility() != View.VISIBLE) {
            refreshView = this.mHiFolderContainer.getRefreshButton();
        }
        if (refreshView == null) {
            refreshView = this.mRefreshButton;
        }
        return refreshView;
    }

    /**
     * Dims the container from 1 to 0.1 over 300 ms. Its end swaps in mAppList and starts the
     * matching fade-in.
     */
    private void startFadeOutAnimation() {
        this.mAnimators.clear();
        float fromAlpha = 1.0F;
        float toAlpha = 0.1F;
        Animator alphaAnim = LauncherAnimUtils.ofFloat(this.mHiFolderContainer, "alpha",
                new float[]{fromAlpha, toAlpha});
        alphaAnim.setInterpolator(Curves.STANDARD);
        this.mAnimators.add(alphaAnim);
        long duration = 300L;
        // The 300 ms duration overrides the animator's own duration, and no start delay applies.
        startAnimation(ANIMATION_FADE_OUT, duration, -1L);
    }

    /**
     * Brings the container back from 0.1 to 1 over 300 ms. Its end needs no follow-up.
     */
    private void startFadeInAnimation() {
        this.mAnimators.clear();
        float fromAlpha = 0.1F;
        float toAlpha = 1.0F;
        Animator alphaAnim = LauncherAnimUtils.ofFloat(this.mHiFolderContainer, "alpha",
                new float[]{fromAlpha, toAlpha});
        alphaAnim.setInterpolator(Curves.STANDARD);
        this.mAnimators.add(alphaAnim);
        long duration = 300L;
        startAnimation(ANIMATION_FADE_IN, duration, -1L);
    }

    /**
     * True when the panel must not show: in edit mode, in landscape for a folder that is not a
     * continuity folder, or when both cloud and continuity folders are disabled. For example, a
     * continuity folder in landscape outside edit mode is not hidden by orientation.
     */
    public boolean isHideMode() {
        boolean isCloudNotEnabled = (!ConfigSettings.isCloudFolderEnabled()) &&
                (!Settings.isContinuityFolderEnabled());
        // A PC desktop's folder: that desktop's orientation and edit mode.
        PcHomeLauncher pcHome = getPcHome();
        boolean isHideMode = (Utilities.isLandscape(
                pcHome != null ? pcHome : getContext())) && (!CloudFolderUtil.isContinuityFolder(this.mInfo));
        // The edit-mode check goes to the PC desktop when there is one, and otherwise to the phone
        // launcher.
        return (pcHome != null ? pcHome.isInEditMode() : this.mLauncher.isInEditMode()) || (isHideMode) || (isCloudNotEnabled);
    }

    /**
     * Opening sequence. The panel is placed, receivers are registered, the button fades are
     * prepared and the panel is hidden, and then a connection is started. A hidden-mode folder is
     * removed at once instead. The panel becomes visible later, when the recommend switch
     * broadcast arrives.
     */
    public void animateOpen() {
        // closeComplete removes the panel from the drag layer and disconnects, so nothing else in
        // this method runs.
        if (isHideMode()) {
            closeComplete();
            return;
        }
        CloudFolderExposureManager.getInstance().setIsCloudFolderOpen(true);
        ContinuityCardFolderManager.getInstance().handleReleaseTimerAndUnregister();
        openHiFolderContainer();

        // Makes the open folder's settings button visible, which connectHiFolderFailed later
        // hides.
        setSettingIconVisibility(true);
        registerReceiver();
        setBottomLocation();

        float fromAlpha = 0.0F;
        this.mMoreRecommendTips.setAlpha(fromAlpha);
        // Shows the container and the refresh button at alpha 0, and animatorEffect prepares their
        // fade-in.
        setButtonVisibility(true, 0.0F);
        // Only fills mAnimators. The fade plays when handleRecommendSwitchAction calls
        // startAnimation.
        animatorEffect();

        // The panel stays invisible until the recommend switch turns on, or is kept hidden after a
        // protocol refusal.
        setHiFolderVisibility(false);

        // Registered once per open and removed in unregisterBroadcastReceiver. The permission
        // argument limits senders to holders of that permission.
        if (this.mHiFolderEnableBroadcastReceiver == null) {
            this.mHiFolderEnableBroadcastReceiver = new HiFolderEnableBroadcastReceiver(this);
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.huawei.hifolder.action.HIFOLDER.RECOMMEND_SWITCH");
            filter.addAction("com.huawei.hifolder.action.FOLDER_INNER.RECOMMEND_SWITCH");
            // The download action is only listened for on continuity folders.
            if (CloudFolderUtil.isContinuityFolder(this.mInfo)) {
                filter.addAction("com.huawei.hifolder.service.downloadservice.Receiver");
            }

            this.mContext.registerReceiver(this.mHiFolderEnableBroadcastReceiver, filter,
                    "com.huawei.hifolder.permission.ACCESS_HIFOLDER_BROADCAST", null);
        }
        // Restores this view as the callback target before the client is shared with CloudManager.
        checkApiClient();
        CloudManager.getInstance(this.mContext).setApiClient(this.mHiFolderApiClient);

        // An existing or pending connection is dropped. If the client reports suspension, the
        // temporary callback restores this view and starts connectOpen. Otherwise the open
        // connects directly.
        if ((isApiClientConnected()) || (isApiClientConnecting())) {
            Logger.ii("HiFolder ", "open has Connected or isConnecting");
            // Replaces this view's callbacks until checkApiClient runs again, so onConnected here
            // only logs.
            this.mHiFolderApiClient.setConnectionCallbacks(new HiFolderApiClient.ConnectionCallbacks() {
                public void onConnected(boolean connectResult) {
                    Logger.ii("HiFolder ", "animateOpen onConnected");
                }

                public void onConnectionSuspended(int error) {
                    Logger.ii("HiFolder ", "animateOpen onConnectionSuspended");
                    HiFolder.this.checkApiClient();
                    HiFolder.this.connectOpen();
                }
            });
            closeConnect();
        } else {
            // connectOpen either migrates the stored switch value first or connects for the
            // folder.
            connectOpen();
        }
    }

    private void openHiFolderContainer() {
        if (this.mHiFolderContainer != null) {
            this.mHiFolderContainer.animateOpen();
        }
    }

    /**
     * When the APP_PUSH_ENABLE setting is present, its value, which defaults to true, is sent to
     * the service first. Otherwise the folder connection starts directly.
     */
    private void connectOpen() {
        Settings settings = LauncherApplication.getActiveInstance().getSettings();
        if (settings.isContainsKey("APP_PUSH_ENABLE")) {
            boolean isMoreRecommendOpen = settings.getBooleanValueFromSettingsSp(
                    "APP_PUSH_ENABLE", true);
            moreRecommendSwitchToHiFolder(isMoreRecommendOpen);
        } else {
            reconnect(true);
        }
    }

    /**
     * A short migration connection: once connected it sends the stored switch value and
     * disconnects. On suspension it restores this view and connects for the folder. On failure it
     * only disconnects.
     */
    private void moreRecommendSwitchToHiFolder(boolean isMoreRecommendOpen) {
        // These temporary callbacks stay on the client until checkApiClient reinstalls this view.
        this.mHiFolderApiClient.setConnectionCallbacks(new HiFolderApiClient.ConnectionCallbacks() {
            public void onConnected(boolean connectResult) {
                Logger.ii("HiFolder ", "compatibleOldSwitchStatus onConnected");
                HiFolder.this.notifyOldSwitchToHiFolder(isMoreRecommendOpen);
                HiFolder.this.closeConnect();
            }

            public void onConnectionSuspended(int error) {
                Logger.ii("HiFolder ", "compatibleOldSwitchStatus onConnectionSuspended");
                HiFolder.this.checkApiClient();
                HiFolder.this.reconnect(true);
            }
        });
        // A failure here only disconnects, so no folder connection follows it.
        this.mHiFolderApiClient.setConnectionFailedListener(new HiFolderApiClient.OnConnectionFailedListener() {
            public void onConnectionFailed(ConnectionResult result) {
                HiFolder.this.closeConnect();
            }
        });
        this.mHiFolderApiClient.connect(true, 0, "", false, false, true);
    }

    /**
     * Sends the stored switch value to the service. The setting is removed only when the service
     * returns a result, so an unanswered call leaves the key for the next open to retry.
     */
    private void notifyOldSwitchToHiFolder(boolean isMoreRecommendOpen) {
        MoreRecommendSwitch.MORE_RECOMMEND_SWITCH_API.moreRecommendSwitch(this.mHiFolderApiClient,
                isMoreRecommendOpen).setResultCallback(new ResultCallback<MoreRecommendSwitchResult>() {
            public void onResult(MoreRecommendSwitchResult result) {
                // After removal, connectOpen takes the direct reconnect branch on later opens.
                LauncherApplication.getActiveInstance().getSettings().removeKey("APP_PUSH_ENABLE");
                Logger.ii("HiFolder ",
                        "notifyOldSwitchToHiFolder removed the key of APP_PUSH_ENABLE");
            }
        });
    }

    /**
     * Registers the dialog-dismiss and policy receivers if they are absent, plus the network
     * receiver for an empty continuity folder. The null checks make repeated opens register each
     * receiver once.
     */
    private void registerReceiver() {
        if (this.mDetailDialogDismissListenner == null) {
            this.mDetailDialogDismissListenner = new DetailDialogDismissListener();
            this.mDetailDialogDismissListenner.begin(new DialogDismissListener(this),
                    this.mContext);
        }
        // Policy broadcasts carry the closable flag and the agree or refuse decision, and are
        // limited by the same permission as the enable receiver.
        if (this.mPolicyReceiver == null) {
            this.mPolicyReceiver = new PolicyBroadcastReceiver(this);
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.huawei.hifolder.service.privacy.click");
            filter.addAction("com.huawei.hifolder.action.notice.OPERATE");
            this.mContext.registerReceiver(this.mPolicyReceiver, filter,
                    "com.huawei.hifolder.permission.ACCESS_HIFOLDER_BROADCAST", null);
        }

        // Only an empty continuity folder registers for network changes.
        if ((CloudFolderUtil.isContinuityFolder(this.mInfo)) && (this.mInfo.isFolderEmpty())) {
            Logger.ii("HiFolder ", "animate open register net change receiver");
            ContinuityFolderManager.getInstance().registerNetChangeReceiver();
        }
    }

    /**
     * Prepares alpha 0 to 1 fades for the refresh button, the ad-info button and the tips text
     * without starting them. The caller decides when startAnimation plays them.
     */
    private void animatorEffect() {
        this.mAnimators.clear();

        Animator refreshAnimator = LauncherAnimUtils.ofFloat(this.mRefreshButton, "alpha",
                new float[]{0.0F, 1.0F});
        Animator adInfoBtnAnimator = LauncherAnimUtils.ofFloat(this.mHiFolderAdInfoBtn, "alpha",
                new float[]{0.0F, 1.0F});
        Animator tipsAnimator = LauncherAnimUtils.ofFloat(this.mMoreRecommendTips, "alpha",
                new float[]{0.0F, 1.0F});

        refreshAnimator.setInterpolator(Curves.STANDARD);
        adInfoBtnAnimator.setInterpolator(Curves.STANDARD);
        tipsAnimator.setInterpolator(Curves.STANDARD);

        this.mAnimators.add(refreshAnimator);
        this.mAnimators.add(adInfoBtnAnimator);
        this.mAnimators.add(tipsAnimator);
    }

    /**
     * Places the panel at the bottom of the phone window or of the PC desktop dialog. For example,
     * with a window height of 2340, container 600, head 150, indicator 50, quick navigation height
     * 100 and offset 20: dragsize is 800 and dragHeight is 1540. The point Y is 1540 − 100 + 20 =
     * 1460, and the layout y is 1540 − (100 + 20) = 1420 if the second height call also returns
     * 100, or 1400 on a foldable.
     */
    private void setBottomLocation() {
        // A PC desktop's panel stands in the desktop's window, over its page dots (which stand over the dock).
        PcHomeLauncher pcHome = getPcHome();
        // PC desktops pass a null navigation view, and their bottom reference is the top of the
        // desktop's quick navigation.
        QuickNavigationView quickNaviView = pcHome != null ? null : this.mLauncher.getQuickNaviView();
        int dragHeight = pcHome != null ? pcHome.getPcHomeDialog().getQuickNavigation().getTop()
                : this.mLauncher.getWindowHeigth();
        // The full panel height: container plus head plus indicator.
        int dragsize = this.mContainerHeight + this.mHeadHeight + this.mIndicatorHeight;
        dragHeight -= dragsize;
        // The reported point uses the navigation height with the false flag and adds the offset,
        // unlike the layout y below.
        setHiFolderPointY(
                dragHeight - ViewUtils.getQuickNavigationViewHeight(
                        quickNaviView, false) +
                        this.mOffset);

        // The panel spans the whole window width of the chosen screen.
        int dragWidth = pcHome != null ? pcHome.getWindowWidth() : this.mLauncher.getWindowWidth();
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        // Without drag layer params, only the point Y above is updated; the size and position below
        // are skipped.
        if (!(layoutParams instanceof BaseDragLayer.LayoutParams)) {
            return;
        }
        BaseDragLayer.LayoutParams lp = (BaseDragLayer.LayoutParams) layoutParams;
        int paddingLeft = HiFolderViewUtil.calculateHiFolderHeadPaddingLeft();
        int paddingRight = HiFolderViewUtil.calculateHiFolderHeadPaddingRight();
        // Padding is recalculated on every placement, matching onFinishInflate.
        this.mHiFolderHead.setPadding(paddingLeft, 0, paddingRight, 0);
        this.mHiFolderContainer.getLayoutParams().width = dragWidth;

        // The drag layer params receive the full panel size and x 0.
        lp.height = dragsize;
        lp.width = dragWidth;
        lp.setX(0);
        // The layout y subtracts the navigation height computed with the launcher's minimum
        // navigation bar setting and subtracts the offset.
        dragHeight = dragHeight - (ViewUtils.getQuickNavigationViewHeight(
                quickNaviView, this.mLauncher.getMinNavigationBar()) +
                this.mOffset);
        // Foldable devices lift the panel by a further hifolder_offset.
        if (FoldDeviceManager.isFoldable()) {
            lp.setY(dragHeight - this.mLauncher.getResources().getDimensionPixelSize(
                    R.dimen.hifolder_offset));
        } else {
            lp.setY(dragHeight);
        }
    }

    /**
     * Copies the measured size into the layout params before laying out children, so the drag
     * layer params track the measured size.
     */
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.width = getMeasuredWidth();
        layoutParams.height = getMeasuredHeight();
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Closes the panel. Without animation or while invisible, it drops to alpha 0 and completes at
     * once. Otherwise a 200 ms set slides and fades everything, and its end runs closeComplete and
     * setBottomLocation. In both cases it stops any refresh, locks the buttons and cancels the
     * timeout.
     */
    public void animateClose(boolean animate) {
        // Receivers go first, so broadcasts arriving during the close animation are no longer
        // handled.
        unregisterBroadcastReceiver();
        CloudFolderExposureManager.getInstance().setIsCloudFolderOpen(false);
        if (this.mHiFolderContainer != null) {
            this.mHiFolderContainer.animateClose(animate);
        }
        // closeComplete removes the view right away on this path.
        if ((getVisibility() != View.VISIBLE) || (!animate)) {
            setAlpha(0.0F);
            closeComplete();
        } else {
            // The container slides down by its own height with an accelerating curve while the
            // container and all three controls fade to 0.
            this.mAnimators.clear();

            float fromY = 0.0F;
            float toY = this.mContainerHeight;
            Animator tranAnim = LauncherAnimUtils.ofFloat(this.mHiFolderContainer, "translationY",
                    new float[]{fromY, toY});
            tranAnim.setInterpolator(Curves.ACCELERATION);
            this.mAnimators.add(tranAnim);

            float fromAlpha = 1.0F;
            float toAlpha = 0.0F;
            Animator alphaAnim = LauncherAnimUtils.ofFloat(this.mHiFolderContainer, "alpha",
                    new float[]{fromAlpha, toAlpha});
            alphaAnim.setInterpolator(Curves.STANDARD);
            this.mAnimators.add(alphaAnim);

            Animator refreshAnimator = LauncherAnimUtils.ofFloat(this.mRefreshButton, "alpha",
                    new float[]{fromAlpha, toAlpha});
            Animator adInfoAnimator = LauncherAnimUtils.ofFloat(this.mHiFolderAdInfoBtn, "alpha",
                    new float[]{fromAlpha, toAlpha});
            Animator tipsAnimator = LauncherAnimUtils.ofFloat(this.mMoreRecommendTips, "alpha",
                    new float[]{fromAlpha, toAlpha});

            refreshAnimator.setInterpolator(Curves.STANDARD);
            adInfoAnimator.setInterpolator(Curves.STANDARD);
            tipsAnimator.setInterpolator(Curves.STANDARD);

            this.mAnimators.add(refreshAnimator);
            this.mAnimators.add(adInfoAnimator);
            this.mAnimators.add(tipsAnimator);

            // 200 ms overrides every animator's own duration.
            long duration = 200L;
            startAnimation(ANIMATION_CLOSE, duration, -1L);
        }
        // Cleared before ending the spinner: end() fires the ANIMATION_DATA listener, and a
        // still-true flag would start another spin.
        this.mIsRefreshing = false;
        if ((this.mRefreshAnimator != null) && (this.mRefreshAnimator.isRunning())) {
            this.mRefreshAnimator.end();
        }
        this.mRefreshAnimator = null;
        if (this.mRefreshButton != null) {
            this.mRefreshButton.setClickable(false);
        }
        if (this.mHiFolderAdInfoBtn != null) {
            this.mHiFolderAdInfoBtn.setClickable(false);
        }
        this.mIsConnecting = false;
        // A closed panel no longer blocks folder closing, undoing openDetail and
        // handleAdInfoOnClick.
        this.mIsFolderCanClose = true;

        // Cancels the pending timeout so it does not call handleStopRefresh after the close.
        if (this.mUiHandler != null) {
            this.mUiHandler.removeMessages(MSG_TIME_OUT);
        }
    }

    /**
     * Unregisters whichever receivers are present and sets them to null, so a second call does
     * nothing.
     */
    private void unregisterBroadcastReceiver() {
        if (this.mPolicyReceiver != null) {
            this.mContext.unregisterReceiver(this.mPolicyReceiver);
            this.mPolicyReceiver = null;
        }
        if (this.mHiFolderEnableBroadcastReceiver != null) {
            this.mContext.unregisterReceiver(this.mHiFolderEnableBroadcastReceiver);
            this.mHiFolderEnableBroadcastReceiver = null;
        }
        if (this.mDetailDialogDismissListenner != null) {
            this.mDetailDialogDismissListenner.unregisterListener(this.mContext);
            this.mDetailDialogDismissListenner = null;
        }
    }

    /**
     * Plays mAnimators together with a listener for the given type. A non-positive duration keeps
     * each animator's own duration, and a non-positive delay starts the set immediately.
     */
    private void startAnimation(int type, long duration, long startDelay) {
        AnimatorSet animationSet = LauncherAnimUtils.createAnimatorSet();
        animationSet.playTogether(this.mAnimators);
        // Only a positive duration overrides the children. The -1 from startContainerAnimation
        // keeps their own 200 ms or 0 ms.
        if (duration > 0L) {
            animationSet.setDuration(duration);
        }
        animationSet.addListener(new AnimatorListener(type, this));
        // handleRecommendSwitchAction is the caller that passes a real delay, 200 ms.
        if (startDelay > 0L) {
            animationSet.setStartDelay(startDelay);
        }
        animationSet.start();
    }

    /**
     * Final teardown: clears the container data, resets the scale and removes the panel from its
     * drag layer on the UI thread. The client is then handed to the exposure uploader, which is
     * told to disconnect afterwards, or disconnected immediately.
     */
    private void closeComplete() {
        if (this.mHiFolderContainer != null) {
            // Null data with the true flag empties the container, and the no-recommend view is
            // cleared as well.
            this.mHiFolderContainer.setAppData(null, true);

            this.mHiFolderContainer.clearNoRecommendView();
        }

        // The panel is removed from the PC desktop's drag layer for a PC folder, and from the
        // phone launcher's otherwise.
        BaseDragLayer dragLayer = getPcHome() != null ? getPcHome().getDragLayer() : this.mLauncher.getDragLayer();
        if (dragLayer != null) {
            float fromScale = 1.0F;
            // The scale is restored to 1 only when it differs, so a later add starts unscaled.
            if (Float.compare(getScaleX(), fromScale) != 0) {
                setScaleX(fromScale);
                setScaleY(fromScale);
            }
            // The removal is posted through runOnUiThread with the captured drag layer.
            this.mLauncher.runOnUiThread(() -> dragLayer.removeView(this));
        }

        // Pending exposures keep the connection alive until the upload finishes.
        if (CloudFolderExposureManager.getInstance().isNeedExposure()) {
            CloudFolderExposureManager.getInstance().setApiClient(this.mHiFolderApiClient);
            CloudFolderExposureManager.getInstance().setNeedDisconnect(true);
            CloudFolderExposureManager.getInstance().asyncUploadExposureList(true);
        } else {
            closeConnect();
        }
    }

    /**
     * Creates the client on first use, with this view as callbacks and the continuity folder
     * category map. On later calls it re-points the callbacks at this view, undoing the temporary
     * ones set in animateOpen and moreRecommendSwitchToHiFolder.
     */
    public final void checkApiClient() {
        if (this.mHiFolderApiClient == null) {
            this.mHiFolderApiClient = new HiFolderApiClient.Builder(this.mLauncher.getApplicationContext()).
                    addConnectionCallbacks(this).addOnConnectionFailedListener(this).
                    build(CloudFolderUtil.getContinutiyFolderCatMap());
        } else {
            this.mHiFolderApiClient.setConnectionCallbacks(this);
            this.mHiFolderApiClient.setConnectionFailedListener(this);
        }
    }

    /**
     * Follow-up work after an animation set or the spinner ends, chosen by the type code.
     */
    private void handleOnAnimationEnd(int type) {
        switch (type) {
            case ANIMATION_OPEN:
                break;
            case ANIMATION_CLOSE:
                closeComplete();
                // The panel is placed again after removal.
                setBottomLocation();
                break;
            case ANIMATION_DATA:
                // Keeps spinning in 700 ms rounds until handleStopRefresh or animateClose clears
                // the flag.
                if (this.mIsRefreshing) {
                    startRefreshAnimation();
                }
                break;
            case ANIMATION_FADE_OUT:
                // Swaps in the refreshed list only when it has items or the container is empty.
                // For example, an empty refresh over a container showing 8 items keeps the 8
                // items, but the fade-in still runs.
                if ((!this.mAppList.isEmpty() || (this.mHiFolderContainer.getItemCount() == 0))) {
                    this.mHiFolderContainer.setAppData(this.mAppList, false);
                }
                startFadeInAnimation();
                break;
            case ANIMATION_FADE_IN:
            default:
                break;
        }
    }

    /**
     * Sorts connection failures: 1010 is handled as protocol refusal, the codes listed in
     * isServiceUnavailable close the panel, and anything else is retried.
     */
    public void onConnectionFailed(ConnectionResult result) {
        if (result == null) {
            Logger.warn("HiFolder ", "hifolder service connect failed, result is null");
            return;
        }
        Logger.warn("HiFolder ", String.format(Locale.ENGLISH, "hifolder service connect failed, error code:%d", result.getErrorCode()));
        // Lets the launcher close the folder on save state again, undoing the false set by
        // openDetail.
        this.mLauncher.setNeedCloseFloderOnSaveState(true);

        // handlePolicyStatusAction also routes a refusal here by building a ConnectionResult with
        // 1010.
        if (result.getErrorCode() == 1010) {
            userDisagreeProtocolConnectFailed();
        } else if (isServiceUnavailable(result.getErrorCode())) {
            connectHiFolderFailed();
        } else {
            handleOtherConnectFailed();
        }
    }

    /**
     * Marks the protocol as refused and stops connecting. The panel is hidden only while it is
     * attached and the workspace has an open folder.
     */
    private void userDisagreeProtocolConnectFailed() {
        this.mIsConnecting = false;
        this.mIsUserDisAgreeProtocol = true;
        this.mRetryTimes = 0;
        Workspace workspace = this.mLauncher.getWorkspace();
        if ((getParent() != null) && (workspace != null) && (workspace.getOpenFolder() != null)) {
            setHiFolderVisibility(false);
        }
    }

    /**
     * Gives up: resets the retry count, hides the folder's settings button and tears the panel
     * down.
     */
    private void connectHiFolderFailed() {
        this.mRetryTimes = 0;
        setSettingIconVisibility(false);
        closeComplete();
    }

    /**
     * Retries up to three times. For example, with mRetryTimes at 0, 1 and 2 the failure
     * reconnects. At 3 the panel is torn down and the count returns to 0. A client that is already
     * connecting also ends retries.
     */
    private void handleOtherConnectFailed() {
        checkApiClient();
        // checkApiClient runs first, so the client check here sees a built client.
        boolean flag = (this.mRetryTimes < 3) && (this.mHiFolderApiClient != null) &&
                (!this.mHiFolderApiClient.isConnecting());
        if (flag) {
            this.mRetryTimes += 1;
            reconnect(true);
        } else {
            connectHiFolderFailed();
        }
    }

    private void setSettingIconVisibility(boolean isVisible) {
        Workspace workspace = this.mLauncher.getWorkspace();
        if (workspace != null) {
            Folder folder = workspace.getOpenFolder();
            if (folder != null) {
                folder.setButtonVisibility(isVisible);
            }
        }
    }

    /**
     * Returns true for the listed error codes, which the caller treats as final failures.
     */
    private boolean isServiceUnavailable(int errorCode) {
        boolean isServiceUnavailable = false;
        switch (errorCode) {
            case 1:
            case 2:
            case 3:
            case 21:
                isServiceUnavailable = true;
                break;
            case 8:
            case 9:
            case 10:
            case 11:
                isServiceUnavailable = true;
                break;
            // Code 1005 also marks the continuity folder as having no recommendation data before
            // reporting unavailable.
            case 1005:
                ContinuityFolderManager.setContinuityFolderNoRecomandData(this.mInfo);
                isServiceUnavailable = true;
                break;
            case 1000:
            case 1001:
            case 1002:
            case 1003:
            case 1008:
            case 1009:
            case 1011:
                isServiceUnavailable = true;
                break;
            default:
                break;
        }
        return isServiceUnavailable;
    }

    /**
     * Runs when the service connects, and is also called directly on policy agreement. If the
     * folder is no longer open, it tears down. Otherwise it shares the client with
     * ContinuityFolderManager, loads data and reports exchange and open events. The isClickAgree
     * value is only logged.
     */
    public void onConnected(boolean isClickAgree) {
        Logger.ii("HiFolder ", String.format(Locale.ENGLISH, "onConnected isClickAgree = %b", isClickAgree));

        Workspace workspace = this.mLauncher.getWorkspace();
        PcHomeLauncher pcHome = getPcHome();
        // Set before the open-folder check, so it also applies when closeComplete runs.
        this.mLauncher.setNeedCloseFloderOnSaveState(true);
        // Closes when the workspace or its open folder is gone, or when the drag layer is gone
        // outside the landscape continuity case. && binds before ||, so the landscape check only
        // qualifies the drag layer test. A PC desktop's folder is open on that desktop.
        if (pcHome != null ? pcHome.getWorkspace() == null || pcHome.getWorkspace().getOpenFolder() == null
                : (this.mLauncher.getDragLayer() == null) && (!isContinuityFolderInLandscape()) ||
                (workspace == null) ||
                (workspace.getOpenFolder() == null)) {
            closeComplete();
            return;
        }
        // The connecting flag is cleared before the data request, so loadRecommendAfterSwitchOpen
        // can fetch afterwards.
        this.mIsConnecting = false;
        checkApiClient();
        // ContinuityFolderManager uses the same client instance as this panel.
        ContinuityFolderManager.getInstance().setHiFolderApiClient(this.mHiFolderApiClient);
        getContinuityFolderAndHiFolderDataWhenConnected();

        ContinuityFolderExchangeEventUtil.reportFolderExchangeEventData();
        ContinuityFolderExchangeEventUtil.reportFolderOpenEventData(getContext(), this.mInfo);
    }

    /**
     * Reports event 8 and requests continuity data for the folder, then fetches page 1 if the
     * recommend switch is open. The container request proceeds when the continuity query succeeds
     * or the folder is not a continuity folder.
     */
    private void getContinuityFolderAndHiFolderDataWhenConnected() {
        boolean getContinuityInfo = true;
        if (this.mInfo != null) {
            CloudManager.getInstance(this.mContext).reportEvent(8, this.mInfo.getAppId(), null);
            getContinuityInfo = ContinuityFolderManager.getInstance().getAllContinuityInfoWhenOpenFolder(
                    ContinuityFolderConstant.getContinuityFolderList(), this.mInfo.getAppId());
            // A failed continuity query only blocks the container for continuity folders.
            if ((!getContinuityInfo) && (!CloudFolderUtil.isContinuityFolder(this.mInfo))) {
                getContinuityInfo = true;
            }
        }
        // The container gets the client before any recorded click is replayed or a page is
        // requested.
        if ((this.mHiFolderContainer != null) && (getContinuityInfo)) {
            this.mHiFolderContainer.setApiClient(this.mHiFolderApiClient);
            handleReClickAppItem();
            // The switch flag is set only by the switch broadcast. With it off, the first load
            // waits for loadRecommendAfterSwitchOpen.
            if (this.mIsRecommendSwitchOpen) {
                this.mHiFolderContainer.setVisibility(View.VISIBLE);
                // Starts invisible, so the page-1 slide-in in startContainerAnimation fades it in.
                this.mHiFolderContainer.setAlpha(0.0F);
                getAppList(false, 1);
            }
        }
    }

    /**
     * Re-prepares the control fades and forces a fresh connection. It disconnects with the
     * reconnect flag set, and onConnectionSuspended connects again. With no live connection,
     * nothing beyond the prepared fades happens.
     */
    public void refreshDataByReconnect() {
        animatorEffect();
        checkApiClient();
        if (isApiClientConnected()) {
            // Must be set before closeConnect, because the suspension callback reads it.
            this.needReconnectToShowHiFolder = true;
            closeConnect();
        }
    }

    /**
     * Reconnects only after refreshDataByReconnect asked for it, and clears the flag so later
     * suspensions do nothing.
     */
    public void onConnectionSuspended(int error) {
        if (this.needReconnectToShowHiFolder) {
            this.needReconnectToShowHiFolder = false;
            reconnect(true);
        }
    }

    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * A null info is stored but not pushed to the container, which keeps its previous folder.
     */
    public void bindInfo(FolderInfo info) {
        this.mInfo = info;
        if ((info != null) && (this.mHiFolderContainer != null)) {
            this.mHiFolderContainer.setFolderInfo(info);
        }
    }

    /**
     * The PC desktop whose folder (through its folder icon there) this panel serves, or null for
     * the phone's folders.
     */
    private PcHomeLauncher getPcHome() {
        return (this.mInfo instanceof PcFolderInfo) && (((PcFolderInfo) this.mInfo).getPcHomeFolderIcon() != null)
                ? PcHomeLauncher.getLauncher(((PcFolderInfo) this.mInfo).getPcHomeFolderIcon().getContext()) : null;
    }

    /**
     * Returns null unless the tips text is visible. The next three getters follow the same rule
     * for their views.
     */
    public TextView getMoreRecommendTips() {
        if ((this.mMoreRecommendTips != null) && (this.mMoreRecommendTips.getVisibility() ==
                View.VISIBLE)) {
            return this.mMoreRecommendTips;
        }
        return null;
    }

    /**
     * Returns the container's content view rather than the container itself.
     */
    public View getHiFolderContainer() {
        if ((this.mHiFolderContainer != null) &&
                (this.mHiFolderContainer.getVisibility() == View.VISIBLE)) {
            return this.mHiFolderContainer.getContentView();
        }
        return null;
    }

    public FolderRefreshButton getHiFolderRefreshBtn() {
        if ((this.mRefreshButton != null) && (this.mRefreshButton.getVisibility() == View.VISIBLE)) {
            return this.mRefreshButton;
        }
        return null;
    }

    public FolderRefreshButton getHiFolderAdInfoBtn() {
        if ((this.mHiFolderAdInfoBtn != null) &&
                (this.mHiFolderAdInfoBtn.getVisibility() == View.VISIBLE)) {
            return this.mHiFolderAdInfoBtn;
        }
        return null;
    }

    /**
     * Opens the hifolder settings screen for this folder, then marks the folder as not closable
     * and tells the launcher not to close it on save state. Clearing the recorded click stops
     * handleReClickAppItem from replaying it on return.
     */
    public void openDetail() {
        ContinuityFolderManager.getInstance().setClickAppId(null);
        Intent intent = new Intent("com.huawei.hifolder.intent.action.START_SETTINGS");
        intent.setPackage("com.huawei.hifolder");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (this.mInfo != null) {
            intent.putExtra("folderCat", this.mInfo.getAppId());
            intent.putExtra("folderType",
                    (String) ContinuityFolderConstant.getFolderType().get(this.mInfo.getAppId()));
            if ((this.mInfo.getFolderIcon() != null) &&
                    ((this.mInfo.getFolderIcon().getFolder() instanceof ContinuityFolder))) {
                intent.putExtra("hasInstallApp", ((ContinuityFolder) this.mInfo.getFolderIcon().
                        getFolder()).hasInstalledApps());
            }
        }
        ActivityUtil.startActivityForResultSafely(this.mLauncher, intent, -1);

        // animateClose, or a policy click broadcast, sets this back.
        this.mIsFolderCanClose = false;
        this.mLauncher.setNeedCloseFloderOnSaveState(false);
    }

    /**
     * Disconnects if a client exists and clears the connecting flag. Disconnecting is what
     * refreshDataByReconnect and animateOpen wait on for a suspension callback.
     */
    private void closeConnect() {
        if (this.mHiFolderApiClient != null) {
            this.mHiFolderApiClient.disconnect();
        }
        this.mIsConnecting = false;
    }

    /**
     * Does nothing while detached. Hiding uses INVISIBLE, so the panel keeps its layout.
     */
    public void setHiFolderVisibility(boolean visible) {
        if (getParent() == null) {
            return;
        }
        setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Applies the recommend switch broadcast. Turning it on loads page 1 or connects, shows the
     * panel, sets the refresh button from the last response code and fades the controls in after
     * 200 ms over 100 ms. Turning it off just hides the panel.
     */
    public void handleRecommendSwitchAction(boolean recommendSwitch) {
        if (recommendSwitch) {
            this.mIsRecommendSwitchOpen = true;
            this.mHiFolderContainer.setMoreRecommendSwitch(true);
            loadRecommendAfterSwitchOpen();
            setHiFolderVisibility(true);
            // Uses the code from the previous reply. The code from the load just started arrives
            // later through handleStopRefresh.
            updateRefreshButtonVisibleByCode(this.mHiFolderDetailResponseCode);
            animatorEffect();
            // ANIMATION_OPEN also sets the panel alpha to 1 when the set starts.
            startAnimation(ANIMATION_OPEN, 100L, 200L);
        } else {
            // Switching off leaves any loaded data in the container.
            this.mIsRecommendSwitchOpen = false;
            this.mHiFolderContainer.setMoreRecommendSwitch(false);
            setHiFolderVisibility(false);
        }
    }

    /**
     * Forwards a download status. dataSource 0 updates the continuity list by package, status and
     * category, and any other value records the package in the card download map.
     */
    private void handleContinuityFolderDownAction(Intent intent) {
        String packagename = IntentUtils.getIntentStringExtra(intent, "packageName", "");
        String status = IntentUtils.getIntentStringExtra(intent, "status", "");
        String catAppId = IntentUtils.getIntentStringExtra(intent, "catAppId", "");
        int dataSource = IntentUtils.getIntentIntExtra(intent, "dataSource", 0);
        Logger.ii("HiFolder ", String.format(Locale.ENGLISH, "dataSource:%d", dataSource));

        // A missing dataSource extra defaults to 0.
        if (dataSource == 0) {
            ContinuityFolderManager.getInstance().updateContinuityCutInfoInList(packagename, status,
                    catAppId);
        } else {
            ContinuityFolderManager.getInstance().addToListCardDownloadMap(packagename, catAppId);
        }
    }

    /**
     * Disabling clears the continuity recommendations, and enabling asks ContinuityFolderManager
     * to request them again. In both cases a ContinuityFolderInfo records the new state.
     */
    private void handleFolderInnerRecommendAction(boolean folderInnerRecommendEnable) {
        if (!folderInnerRecommendEnable) {
            handleCloseFolderInnerRecommend();
        } else {
            ContinuityFolderManager.getInstance().dealOpenRecommendRequestData(this.mInfo, false);
        }
        // Stored on the folder info only for continuity folder infos.
        if ((this.mInfo instanceof ContinuityFolderInfo)) {
            ((ContinuityFolderInfo) this.mInfo).setFolderInnerRecommendEnable(folderInnerRecommendEnable);
        }
    }

    /**
     * Fetches page 1 once the switch turns on, or connects first. While a connection is pending it
     * does nothing, because onConnected fetches when the switch is open.
     */
    private void loadRecommendAfterSwitchOpen() {
        Logger.ii("HiFolder ", String.format(Locale.ENGLISH, "loadRecommendAfterSwitchOpen mIsConnecting = %b", this.mIsConnecting));
        // The switch flag is already true when this runs, so the pending onConnected sees it.
        if (!this.mIsConnecting) {
            checkApiClient();
            if (isApiClientConnected()) {
                getAppList(false, 1);
            } else {
                reconnect(false);
            }
        }
    }

    /**
     * Reads whether the folder may close from the policy click broadcast, defaulting to true, and
     * passes it to the launcher.
     */
    private void handlePolicyClickAction(Intent intent) {
        if (intent == null) {
            return;
        }
        try {
            // A ClassCastException from the extra falls back to true.
            this.mIsFolderCanClose = intent.getBooleanExtra("folderCanClose", true);
        } catch (ClassCastException e) {
            Logger.err("get hifolder state from broadcast error");
            this.mIsFolderCanClose = true;
        }
        this.mLauncher.setNeedCloseFloderOnSaveState(this.mIsFolderCanClose);
    }

    /**
     * Applies the agree or refuse decision. Agreement runs the connected path directly and marks
     * the first exposure. Refusal runs the 1010 failure path, clears the container, disconnects,
     * and closes a continuity folder that has neither installed nor continuity apps.
     */
    private void handlePolicyStatusAction(boolean isAgree) {
        if (isAgree) {
            // onConnected here skips the service callback but applies the same open-folder checks.
            onConnected(true);
            setIsFirstExposure(true);
        } else {
            // Sets the refusal flag and may hide the panel, as for a real 1010 failure.
            onConnectionFailed(new ConnectionResult(1010));
            if (this.mHiFolderContainer != null) {
                this.mHiFolderContainer.setAppData(null, false);
            }
            closeConnect();
            if ((CloudFolderUtil.isContinuityFolder(this.mInfo)) &&
                    ((this.mInfo.getFolderIcon().getFolder() instanceof
                            ContinuityFolder))) {
                ContinuityFolder folder = (ContinuityFolder) this.mInfo.getFolderIcon().getFolder();
                handleContinuityFolder(folder.hasInstalledApps(),
                        folder.hasContinuityApps());
            }
        }
    }

    /**
     * Closes the folder with animation when it has neither kind of app.
     */
    private void handleContinuityFolder(boolean hasInstallapps, boolean hasContinuityApps) {
        if ((!hasInstallapps) && (!hasContinuityApps)) {
            this.mLauncher.closeFolder(true);
        }
    }

    /**
     * Turning off in-folder recommendation for a continuity folder empties its recommended items.
     * With no installed apps it shows the closed-recommendation layout, and a card folder is
     * flagged for animateClose. The ad-info button is hidden in every case.
     */
    private void handleCloseFolderInnerRecommend() {
        if (!CloudFolderUtil.isContinuityFolder(this.mInfo)) {
            return;
        }
        boolean hasInstalledApps = false;
        Folder folder = this.mInfo.getFolderIcon().getFolder();
        if ((folder instanceof ContinuityFolder)) {
            hasInstalledApps = ((ContinuityFolder) folder).hasInstalledApps();
        }
        // An empty list passed to refreshItemsInHiFolder.
        ArrayList<ShortcutInfo> appInfos = new ArrayList<>();
        ContinuityFolderManager.getInstance().refreshItemsInHiFolder(appInfos, this.mInfo, false);
        if (!hasInstalledApps) {
            ContinuityFolderManager.getInstance().showCloseRecommendLayout(this.mInfo);
        }
        ContinuityFolderManager.getInstance().showAdInfoBtn(false, this.mInfo);
        // getCardFolderToFolderIconFlag exposes this flag, and nothing in this class resets it.
        if (((this.mInfo.getFolderIcon() instanceof CardFolder)) && (!hasInstalledApps)) {
            this.mCardFolderToFolderIconFlagInAnimateClose = true;
        }
    }

    /**
     * After connecting, replays a click recorded by ContinuityFolderManager on a continuity
     * folder. openDetail and handleAdInfoOnClick clear the record first.
     */
    private void handleReClickAppItem() {
        String clickAppId = ContinuityFolderManager.getInstance().getClickAppId();
        if ((TextUtils.isEmpty(clickAppId)) || (!CloudFolderUtil.isContinuityFolder(this.mInfo))) {
            return;
        }
        if ((this.mInfo.getFolderIcon().getFolder() instanceof ContinuityFolder)) {
            ContinuityFolder folder = (ContinuityFolder) this.mInfo.getFolderIcon().getFolder();
            folder.clickAppItemByRecord(clickAppId);
        }
    }

    /**
     * After the detail dialog closes, scrolls to the dismissed app if the container holds it, or
     * otherwise refreshes to the reported page and index.
     */
    private void handleDialogDismiss(String packageName, int index, int pageNum) {
        if ((getContext() == null) || (TextUtils.isEmpty(packageName))) {
            HiFolderLog.w("HiFolder ", "onDetailDialogDismiss, get Context is null.");
            return;
        }
        List<AppInfo> appInfos = this.mHiFolderContainer.getAppList();
        int pos = -1;
        // No break, so the last matching package wins. For example, a package at positions 2 and 5
        // gives pos 5.
        for (int i = 0; i < appInfos.size(); i++) {
            if (packageName.equals(appInfos.get(i).getPackageName())) {
                pos = i;
            }
        }
        Logger.ii("HiFolder ", String.format(Locale.ENGLISH, "onDetailDialogDismiss packageName is %s, position is %d, page is %d, appIndex=%d", packageName, index, pageNum, pos));
        // When the package is not loaded, the dialog's own index and page are used to reload.
        if (pos >= 0) {
            this.mHiFolderContainer.setCurrentItemPosition(pos);
        } else {
            this.mHiFolderContainer.refreshWithPageAndscrollToPosition(index, pageNum);
        }
    }

    /**
     * Handles taps on both the panel's and the container's refresh buttons: it advances the
     * container and spins once, then reports event 10.
     */
    private void handleOnClickListener() {
        // Moving to the next page happens inside the container. Any fetch that follows comes back
        // through the refresh listener.
        this.mHiFolderContainer.setDisplayNextPage();
        startRefreshAnimation();
        if (this.mInfo != null) {
            CloudManager.getInstance(this.mContext).reportEvent(10, this.mInfo.getAppId(), "");
        }
    }

    /**
     * Opens the hifolder compliance screen for this folder and, like openDetail, keeps the folder
     * from closing on save state.
     */
    private void handleAdInfoOnClick() {
        ContinuityFolderManager.getInstance().setClickAppId(null);
        Intent intent = new Intent("com.huawei.hifolder.intent.action.START_APPCOMPLIANCE");
        intent.setPackage("com.huawei.hifolder");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (this.mInfo != null) {
            intent.putExtra("folderCat", this.mInfo.getAppId());
            intent.putExtra("folderSide", true);
        }
        ActivityUtil.startActivityForResultSafely(this.mLauncher, intent, -1);

        this.mIsFolderCanClose = false;
        this.mLauncher.setNeedCloseFloderOnSaveState(false);
    }

    private boolean isApiClientConnected() {
        return (this.mHiFolderApiClient != null) && (this.mHiFolderApiClient.isConnected());
    }

    private boolean isApiClientConnecting() {
        return (this.mHiFolderApiClient != null) && (this.mHiFolderApiClient.isConnecting());
    }

    /**
     * True for a continuity folder while the context is in landscape. Such folders skip getAppList
     * entirely.
     */
    private boolean isContinuityFolderInLandscape() {
        if (this.mLauncher != null) {
            return (CloudFolderUtil.isContinuityFolder(this.mInfo)) &&
                    (Utilities.isLandscape(getContext()));
        }
        return (CloudFolderUtil.isContinuityFolder(this.mInfo)) &&
                (Utilities.isLandscape(getContext()));
    }

    private void setIsConnecting(boolean isConnecting) {
        this.mIsConnecting = isConnecting;
    }

    /**
     * Read outside this class. It is false after the settings or ad-info activity is launched and
     * true after animateClose.
     */
    public boolean canClose() {
        return this.mIsFolderCanClose;
    }

    /**
     * Set by handleCloseFolderInnerRecommend for a card folder without installed apps.
     */
    public boolean getCardFolderToFolderIconFlag() {
        return this.mCardFolderToFolderIconFlagInAnimateClose;
    }

    public HiFolderApiClient getHiFolderApiClient() {
        return this.mHiFolderApiClient;
    }

    public HiFolderCustomizeContainer getHiFolderCustomizeContainer() {
        return this.mHiFolderContainer;
    }

    /**
     * Filled by setBottomLocation on each placement.
     */
    public int getHiFolderPointY() {
        return this.mHiFolderPointY;
    }

    public boolean isCloudSwitchClose() {
        return this.mIsCloudSwitchClose;
    }

    public boolean isConnecting() {
        return this.mIsConnecting;
    }

    public boolean isIsFirstExposure() {
        return this.mIsFirstExposure;
    }

    public boolean isRecommendSwitchOpen() {
        return this.mIsRecommendSwitchOpen;
    }

    public boolean isUserDisAgreeProtocol() {
        return this.mIsUserDisAgreeProtocol;
    }

    /**
     * Consumes every touch that reaches the panel itself, so touches on empty panel areas do not
     * pass to the views beneath.
     */
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    public void setCloudSwitchClose(boolean isCloudSwitchClose) {
        this.mIsCloudSwitchClose = isCloudSwitchClose;
    }

    public void setFolderCanClose(boolean canClose) {
        this.mIsFolderCanClose = canClose;
    }

    public void setHiFolderPointY(int pos) {
        this.mHiFolderPointY = pos;
    }

    public void setIsFirstExposure(boolean isFirstExposure) {
        this.mIsFirstExposure = isFirstExposure;
    }

    /**
     * Holds the panel weakly, so a running animation does not keep a removed panel alive. It
     * forwards each end to handleOnAnimationEnd with its type.
     */
    private static class AnimatorListener extends AnimatorListenerAdapter {
        private final int id;

        private final WeakReference<HiFolder> mHiFolderWeakReference;

        AnimatorListener(int id, HiFolder hiFolder) {
            this.id = id;
            this.mHiFolderWeakReference = new WeakReference(hiFolder);
        }

        public void onAnimationStart(Animator animation) {
            HiFolder hiFolder = (HiFolder) this.mHiFolderWeakReference.get();
            // id 1 is ANIMATION_OPEN, so only the open set raises the panel to full alpha, at its
            // start.
            if ((hiFolder != null) && (this.id == 1)) {
                hiFolder.setAlpha(1.0F);
            }
        }

        public void onAnimationEnd(Animator animation) {
            HiFolder hiFolder = (HiFolder) this.mHiFolderWeakReference.get();
            if (hiFolder == null) {
                return;
            }
            hiFolder.handleOnAnimationEnd(this.id);
        }
    }

    /**
     * Shared by the panel's refresh button and the container's refresh button. A tap is dropped
     * once the panel has been collected.
     */
    private static class InnerOnClickListener implements OnClickListener {
        private final WeakReference<HiFolder> mHiFolderWeakReference;

        InnerOnClickListener(HiFolder hiFolder) {
            this.mHiFolderWeakReference = new WeakReference(hiFolder);
        }

        public void onClick(View view) {
            HiFolder hifolder = (HiFolder) this.mHiFolderWeakReference.get();
            if (hifolder == null) {
                return;
            }
            hifolder.handleOnClickListener();
        }
    }

    /**
     * Routes ad-info taps to handleAdInfoOnClick through a weak reference.
     */
    private static class HiFolderAdInfoOnClickListener implements OnClickListener {
        private final WeakReference<HiFolder> mHiFolderWeakReference;

        HiFolderAdInfoOnClickListener(HiFolder hiFolder) {
            this.mHiFolderWeakReference = new WeakReference(hiFolder);
        }

        public void onClick(View view) {
            HiFolder hifolder = (HiFolder) this.mHiFolderWeakReference.get();
            if (hifolder == null) {
                return;
            }
            hifolder.handleAdInfoOnClick();
        }
    }

    /**
     * Handles the recommend switch, in-folder recommend switch and download broadcasts. The three
     * actions are checked independently, and nothing is handled when the hifolder package is not
     * installed.
     */
    private static class HiFolderEnableBroadcastReceiver extends BroadcastReceiver {
        private final WeakReference<HiFolder> mHiFolderWeakReference;

        HiFolderEnableBroadcastReceiver(HiFolder hiFolder) {
            this.mHiFolderWeakReference = new WeakReference(hiFolder);
        }

        public void onReceive(Context context, Intent intent) {
            HiFolder hifolder = (HiFolder) this.mHiFolderWeakReference.get();
            if ((intent == null) || (context == null) || (hifolder == null)) {
                return;
            }
            // This check also drops the switch broadcasts when the service app is absent.
            if (!PackageManagerHelper.isApkInstalled(context, "com.huawei.hifolder")) {
                return;
            }
            String action = intent.getAction();
            boolean hifolderEnabled;
            boolean cloudSwitchClose;
            if ("com.huawei.hifolder.action.HIFOLDER.RECOMMEND_SWITCH".equals(action)) {
                hifolderEnabled = IntentUtils.getIntentBooleanExtra(intent, "recommendSwitch",
                        true);
                cloudSwitchClose = IntentUtils.getIntentBooleanExtra(intent,
                        "isMoreRecommendCloudSwitchClose", false);
                Logger.ii("HiFolder ", String.format(Locale.ENGLISH, "get hifolder enable state from broadcast is %b, cloudSwitchClose is %b",
                        hifolderEnabled, cloudSwitchClose));
                hifolder.setCloudSwitchClose(cloudSwitchClose);
                hifolder.handleRecommendSwitchAction(hifolderEnabled);
            }
            if ("com.huawei.hifolder.service.downloadservice.Receiver".equals(action)) {
                Logger.ii("HiFolder ", "get hifolder download broadcast start");
                hifolder.handleContinuityFolderDownAction(intent);
            }
            if ("com.huawei.hifolder.action.FOLDER_INNER.RECOMMEND_SWITCH".equals(action)) {
                hifolderEnabled = IntentUtils.getIntentBooleanExtra(intent, "recommendSwitch",
                        true);
                Logger.ii("HiFolder ", String.format(Locale.ENGLISH, "get folder inner recommend enable state from broadcast is %b",
                        hifolderEnabled));
                hifolder.handleFolderInnerRecommendAction(hifolderEnabled);
                // Turning in-folder recommendation off also flags FolderManager that an empty
                // folder is needed.
                if (!hifolderEnabled) {
                    FolderManager.getInstance().setNeedEmptyFolder(true);
                }
            }
        }
    }

    /**
     * Handles the privacy click broadcast, which carries the closable flag, and the notice
     * broadcast, which carries the agree or refuse decision.
     */
    private static class PolicyBroadcastReceiver extends BroadcastReceiver {
        private final WeakReference<HiFolder> mHiFolderWeakReference;

        PolicyBroadcastReceiver(HiFolder hiFolder) {
            this.mHiFolderWeakReference = new WeakReference(hiFolder);
        }

        public void onReceive(Context context, Intent intent) {
            HiFolder hiFolder = (HiFolder) this.mHiFolderWeakReference.get();
            if ((intent == null) || (context == null) || (hiFolder == null)) {
                return;
            }
            String action = intent.getAction();
            boolean isAgree;
            if ("com.huawei.hifolder.service.privacy.click".equals(action)) {
                hiFolder.handlePolicyClickAction(intent);
            } else if ("com.huawei.hifolder.action.notice.OPERATE".equals(action)) {
                // A missing or mistyped agree extra counts as a refusal.
                isAgree = false;
                try {
                    isAgree = intent.getBooleanExtra("notice_agree_status", false);
                } catch (ClassCastException e) {
                    Logger.err("get policy state from broadcast error");
                }
                Logger.ii("HiFolder ", String.format(Locale.ENGLISH, "PolicyBroadcastReceiver status = %b", isAgree));
                hiFolder.handlePolicyStatusAction(isAgree);
            } else {
                Logger.info("HiFolder ", "not match broadcast");
            }
        }
    }

    /**
     * Runs refresh start, reply and timeout on the UI thread. A reply cancels the timeout, and a
     * timeout drops any queued reply, so only one of them reaches handleStopRefresh. A weak
     * reference lets queued messages outlive a collected panel.
     */
    private static class UiHandler extends Handler {
        private final WeakReference<HiFolder> mHiFolderWeakReference;

        UiHandler(HiFolder hiFolder) {
            this.mHiFolderWeakReference = new WeakReference(hiFolder);
        }

        public void handleMessage(Message msg) {
            HiFolder hifolder = (HiFolder) this.mHiFolderWeakReference.get();
            if (hifolder == null) {
                return;
            }
            switch (msg.what) {
                case MSG_REFRESH:
                    hifolder.handleStartRefresh(msg.arg1);
                    break;
                // A reply that is not an AppCardInfoListResult is passed on as null, which yields
                // code -1000.
                case MSG_CONTENT: {
                    removeMessages(MSG_TIME_OUT);
                    hifolder.handleStopRefresh((msg.obj instanceof AppCardInfoListResult ?
                            (AppCardInfoListResult) msg.obj : null), msg.arg1);
                }
                break;
                // A timeout clears the connecting flag and ends the request as page 1 with no
                // result, which triggers the page-1 container animation with zero duration.
                case MSG_TIME_OUT:
                    hifolder.setIsConnecting(false);
                    removeMessages(MSG_CONTENT);
                    hifolder.handleStopRefresh(null, 1);
            }
        }
    }

    /**
     * Forwards the detail dialog's package, position and page to handleDialogDismiss through a
     * weak reference.
     */
    private static class DialogDismissListener implements
            DetailDialogDismissListener.DialogDismissListener {
        private final WeakReference<HiFolder> mHiFolderWeakReference;

        DialogDismissListener(HiFolder hiFolder) {
            this.mHiFolderWeakReference = new WeakReference(hiFolder);
        }

        public void onDismiss(String packageName, int position, int page) {
            HiFolder hifolder = (HiFolder) this.mHiFolderWeakReference.get();
            if (hifolder == null) {
                return;
            }
            hifolder.handleDialogDismiss(packageName, position, page);
        }
    }
}
