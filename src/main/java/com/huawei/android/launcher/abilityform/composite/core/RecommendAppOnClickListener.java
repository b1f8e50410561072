/*
 * Handles taps on child-app icons in a composite card. onClick filters out non-shortcut tags,
 * reverse-start and edit mode, and taps within 500 ms of the last accepted one. A scene-switch
 * button instead asks ParentAbilityRefreshManager to refresh the parent card's next composition.
 * For a normal icon it optionally reloads the wrapper icon and builds a VIEW intent from the
 * deeplink, falling back to the raw intent when nothing resolves it. It then starts the activity
 * at once, or defers the start until the launcher resumes for an edge click while the launcher is
 * not yet resumed. Each start is followed by exit-animation info and click reports. mLastClickTime
 * is the only state kept between clicks.
 */
package com.huawei.android.launcher.abilityform.composite.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.huawei.android.launcher.BubbleTextViewWrapper;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.XiaoyiSwitchScenesBtn;
import com.huawei.android.launcher.abilityform.AbilityFormUtil;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityform.composite.core.animation.LauncherFormChildAnimationProxyUtils;
import com.huawei.android.launcher.abilityform.composite.datareporter.EventDataRecorder;
import com.huawei.android.launcher.animutils.HwSpringAnimationManager;
import com.huawei.android.launcher.report.AbilityFormReporterUtil;
import com.huawei.android.launcher.utils.ActivityUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.evil.EvilAppHelper;

import java.util.List;
import java.util.Locale;
import java.util.Optional;

/**
 * 推荐应用点击处理类
 *
 */
public class RecommendAppOnClickListener implements View.OnClickListener {
    private static final String TAG = "RecommendAppOnClickListener";

    /**
     * 判断重复点击的时间间隔阈值
     */
    private static final long CLICK_INTERVAL_THRESHOLD = 500;

    /**
     * Launch intent given at construction; used as-is when there is no deeplink or the deeplink
     * cannot be resolved.
     */
    private final Intent mRawIntent;
    /**
     * Optional wrapper whose icon is rebuilt on each accepted click; null with the single-argument
     * constructor.
     */
    private BubbleTextViewWrapper mAppView;
    /**
     * Time of the last accepted click; starts at 0, so the first click is accepted.
     */
    private long mLastClickTime;

    /**
     * 构造参数
     *
     * @param intent 启动推荐应用的intent
     */
    public RecommendAppOnClickListener(Intent intent) {
        mRawIntent = intent;
    }

    /**
     * 构造参数
     *
     * @param intent intent
     * @param appView 图标
     */
    public RecommendAppOnClickListener(Intent intent, BubbleTextViewWrapper appView) {
        this(intent);
        mAppView = appView;
    }

    @Override
    public void onClick(View view) {
        if (!checkNeedStartActivity(view)) {
            return;
        }
        Object tag = view.getTag();
        if (!(tag instanceof RecommendAppInfo)) {
            return;
        }
        RecommendAppInfo recommendAppInfo = (RecommendAppInfo) tag;
        // 如果是服务卡，切换场景，刷新数据
        if (!checkOrRefeshData(view, recommendAppInfo)) {
            return;
        }
        if (mAppView != null) {
            loadIcon(mAppView, recommendAppInfo);
        }
        Intent jumpIntent = mRawIntent;
        // 没有跳转链接，按原来方式处理跳转信息
        if (!TextUtils.isEmpty(recommendAppInfo.getDeeplink())) {
            jumpIntent = createIntent(mRawIntent, recommendAppInfo);
        }

        Context context = view.getContext();
        // 跳转链接无效，按组合子应用方式处理
        if (!isDeeplinkAvailable(jumpIntent, context)) {
            Logger.warn(TAG, String.format(Locale.ENGLISH,
                "deeplink = %s is unavailable, change intent to start app for pkg = %s",
                jumpIntent != null ? jumpIntent.getData() : "",
                jumpIntent != null ? jumpIntent.getPackage() : ""));
            jumpIntent = mRawIntent;
        }

        // launcher是否已恢复到前台
        boolean isResume = Launcher.getLauncher().hasBeenResumed();
        // 侧边栏的点击
        boolean isHotSeatClick = false;
        Object edgeTagObj = view.getTag(R.id.event_edge_type);
        if (edgeTagObj instanceof Integer) {
            int edgeType = (int) edgeTagObj;
            // True when bit 0x200 is set; for example, an edge type of 0x201 gives true and 0x001
            // gives false.
            isHotSeatClick = !((edgeType & 0x200) != 0x200);
        }
        // 侧边栏点击多次启动时，不执行原快开销毁流程
        if (HwSpringAnimationManager.getSpringAnimationSwitch() && HwSpringAnimationManager.isFastLaunchSwitchOpen()) {
            HwSpringAnimationManager.getInstance().resetRecentRunnableState();
        }
        // Only an edge click while the launcher is not resumed is deferred; any other click starts
        // straight away.
        if (!isResume && isHotSeatClick) {
            // 未恢复到前台时，等待恢复后再启动
            processNotResumeStart(context, view, jumpIntent);
            return;
        }

        // 启动活动
        if (!ActivityUtil.startActivitySafely(context, view, jumpIntent, tag)) {
            Logger.info(TAG, String.format(Locale.ENGLISH, "fail to start app %s", recommendAppInfo.getPackageName()));
        }
        LauncherFormChildAnimationProxyUtils.setExitInfo4CeliaChildIcon(recommendAppInfo);
        EventDataRecorder.getInstance().reportAppClickEvent(recommendAppInfo);
        AbilityFormReporterUtil.reportSuggestionIconClick(Launcher.getLauncher(), recommendAppInfo);
    }

    private void loadIcon(BubbleTextViewWrapper appView, RecommendAppInfo recommendAppInfo) {
        // A fixed icon may replace the bitmap when the child has an intent; without one the bitmap
        // is used unchanged.
        Bitmap icoBmp = AbilityFormUtil.getAppIcon(recommendAppInfo);
        Intent intent = recommendAppInfo.getIntent();
        icoBmp = intent != null ? EvilAppHelper.getFixIconIfNeed(intent.getComponent(), icoBmp) : icoBmp;
        appView.createIcon(icoBmp);
    }

    /**
     * The checks run in order: tag type, reverse start, edit mode, then click rate. isFastClick
     * therefore updates mLastClickTime only for taps that pass the first three.
     */
    private boolean checkNeedStartActivity(View view) {
        if (!(view.getTag() instanceof ShortcutInfo)) {
            return false;
        }
        Launcher launcher = Launcher.getLauncher();
        if (null != launcher && launcher.checkAndDoReverseStart(view)) {
            return false;
        }
        if (launcher != null && launcher.isInEditMode()) {
            Logger.info(TAG, "launcher is in EditMode");
            return false;
        }
        if (isFastClick()) {
            Logger.warn(TAG, "click so fast");
            return false;
        }
        return true;
    }

    /**
     * 启动推荐卡片的活动
     *
     * @param context 上下文context
     * @param view 视图view
     * @param jumpIntent 跳转的intent
     */
    private void startActivityForRecommend(Context context, View view, Intent jumpIntent) {
        // Runs from the resume callback and reads the view's tag at that moment, so a tag changed
        // in between decides what is started.
        Object tag = view.getTag();
        if (!(tag instanceof RecommendAppInfo)) {
            return;
        }
        RecommendAppInfo recommendAppInfo = (RecommendAppInfo) tag;
        if (!ActivityUtil.startActivitySafely(context, view, jumpIntent, tag)) {
            Logger.info(TAG, String.format(Locale.ENGLISH, "fail to start app %s", recommendAppInfo.getPackageName()));
        }
        LauncherFormChildAnimationProxyUtils.setExitInfo4CeliaChildIcon(recommendAppInfo);
        EventDataRecorder.getInstance().reportAppClickEvent(recommendAppInfo);
        AbilityFormReporterUtil.reportSuggestionIconClick(Launcher.getLauncher(), recommendAppInfo);
    }

    private void processNotResumeStart(Context context, View view, Intent jumpIntent) {
        Launcher.getLauncher().addOnResumeCallback(() -> startActivityForRecommend(context, view, jumpIntent));
    }

    /**
     * Returns true only for views that are not scene-switch buttons. A switch button with no
     * parent info is just logged and does not refresh.
     */
    private boolean checkOrRefeshData(View view, RecommendAppInfo recommendAppInfo) {
        if (view instanceof XiaoyiSwitchScenesBtn) {
            LauncherAbilityFormInfo parentAbilityInfo = recommendAppInfo.getParentAbilityInfo();
            if (parentAbilityInfo == null) {
                Logger.warn(TAG, "parent ability info is null");
                return false;
            }
            ParentAbilityRefreshManager.getInstance().refreshNext(parentAbilityInfo.getComposedInfo());
            EventDataRecorder.getInstance().reportAppClickEvent(recommendAppInfo);
            AbilityFormReporterUtil.reportSuggestionIconClick(Launcher.getLauncher(), recommendAppInfo);
            return false;
        }
        return true;
    }

    /**
     * Target package comes from the raw intent's component if present, else from its package. For
     * example, a component of a.b/.Main gives package "a.b". setFlags replaces any other flags
     * with CLEAR_TOP only.
     */
    private Intent createIntent(Intent rawIntent, RecommendAppInfo recommendAppInfo) {
        Intent newIntent = new Intent();
        newIntent.setAction(Intent.ACTION_VIEW);
        String packageName = Optional.ofNullable(rawIntent.getComponent())
                .map(ComponentName::getPackageName)
                .orElseGet(rawIntent::getPackage);
        newIntent.setPackage(packageName);
        newIntent.setData(Uri.parse(recommendAppInfo.getDeeplink()));
        if ("com.huawei.fastapp".equals(recommendAppInfo.getPackageName())) {
            newIntent.putExtra("com.huawei.android.launcher.intent.extra.shortcut.INGORE_LAUNCH_ANIMATION", true);
        }
        newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return newIntent;
    }

    private boolean isDeeplinkAvailable(Intent jumpIntent, Context context) {
        if (jumpIntent == null || context == null) {
            Logger.warn(TAG, "isDeeplinkAvailable jumpIntent or context is null");
            return false;
        }
        // No data means no deeplink to check, so the intent is accepted without querying.
        if (jumpIntent.getData() == null) {
            return true;
        }

        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            Logger.warn(TAG, "isDeeplinkAvailable packageManager is null");
            return false;
        }
        // 使用 MATCH_DEFAULT_ONLY 标志来查询能处理特定的 Intent 的所有组件
        List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(jumpIntent,
            PackageManager.MATCH_DEFAULT_ONLY);
        // Available only if at least one default-category activity handles the intent.
        return resolveInfos != null && !resolveInfos.isEmpty();
    }

    private boolean isFastClick() {
        final long curTime = System.currentTimeMillis();

        // For example, with the last accepted click at 1000 ms, a tap at 1300 is rejected and
        // leaves 1000 stored, and a tap at 1550 is accepted and stores 1550. Math.abs also rejects
        // a clock that moves back by less than 500 ms.
        final boolean isFastClick = Math.abs(curTime - mLastClickTime) < CLICK_INTERVAL_THRESHOLD;
        if (!isFastClick) {
            mLastClickTime = curTime;
        }
        return isFastClick;
    }
}
