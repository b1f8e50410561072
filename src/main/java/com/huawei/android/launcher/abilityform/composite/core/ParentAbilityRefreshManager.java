/*
 * Turns composed card data for parent forms into refresh commands and keeps the data needed to
 * build them again later. Incoming data is rebuilt, its deep-link and menu icons are cached, and
 * it is wrapped in a Command. The Command either goes to CommandProducer's queue or is stored in
 * RefreshDataCache, after which CommandConsumer is asked to run it at once. An in-memory map
 * holds, for each parent form id, the list of alternatives that refreshNext cycles through.
 * SharedPreferences keep the card data as JSON under each parent form id, and the child form ids
 * are read back out of it.
 */
package com.huawei.android.launcher.abilityform.composite.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.abilityform.AbilityFormHost;
import com.huawei.android.launcher.abilityform.AbilityFormUtil;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityform.composite.AdIconCache;
import com.huawei.android.launcher.abilityform.composite.datareporter.EventDataRecorder;
import com.huawei.android.launcher.abilityform.external.FormUpdateNotifier;
import com.huawei.android.launcher.abilityform.external.NeedRecommendChildAbilityInputInfo;
import com.huawei.android.launcher.abilityform.external.RefreshComposedAbilityInputInfo;
import com.huawei.android.launcher.abilityform.external.RefreshComposedInputData;
import com.huawei.android.launcher.abilityform.external.UpdateParentAbilityFormImp;
import com.huawei.android.launcher.abilityform.external.entity.CeliaSuggestionCardData;
import com.huawei.android.launcher.common.utils.TaskWrapper;
import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.GraphicUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.thread.Executors;
import com.huawei.android.launcher.utils.thread.ThreadPoolManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Parent ability refresh manager.
 */
public class ParentAbilityRefreshManager {
    private static final String TAG = "ParentAbilityRefreshManager";

    /**
     * SharedPreferences file in which each key is a parent form id written as a decimal string and
     * each value is a CeliaSuggestionCardData JSON string.
     */
    private static final String CARD_DATA_PREFS = "cleliaSuggestionCardData";

    /**
     * Eagerly created singleton, so every caller shares the same map and list below.
     */
    private static final ParentAbilityRefreshManager INSTANCE = new ParentAbilityRefreshManager();

    /**
     * Returned as the live list by getNeedRefreshFormIdList, so callers read and change one shared
     * list. CopyOnWriteArrayList lets other threads iterate it while it changes.
     */
    private final List<Long> mNeedRefreshFormIdList = new CopyOnWriteArrayList<>();

    /**
     * Per parent form id, the alternatives that refreshNext rotates through and that
     * getCoexistingSceneCardIds joins. The map stores the caller's list object as given, and
     * ConcurrentHashMap rejects null values, so caching a null list throws NullPointerException.
     */
    private Map<Long, List<ComposedAbilitiesInfo>> mCacheComposedData = new ConcurrentHashMap<>();

    private ParentAbilityRefreshManager() {}

    /**
     * Uses the queued path with the scene-main-card flag off, and still moves the work off the
     * main thread.
     */
    public void deliverRefreshCmdFromCall(ComposedAbilitiesInfo composedAbilitiesInfo, boolean refreshImmediately) {
        deliverRefreshCmdAsyncFromCall(composedAbilitiesInfo, refreshImmediately, false);
    }

    /**
     * Deliver refresh command from call.
     *
     * @param composedAbilitiesInfo Composed abilities info
     * @param refreshImmediately Refresh immediately
     * @param refreshSceneMainCardImmediately Refresh scene main card immediately
     */
    public void deliverRefreshCmdAsyncFromCall(ComposedAbilitiesInfo composedAbilitiesInfo, boolean refreshImmediately,
            boolean refreshSceneMainCardImmediately) {
        // Preparing icons fetches ad bitmaps synchronously, so a call from the main thread is
        // moved to the thread pool. Any other thread does the work in place.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            ThreadPoolManager.executeRunnable(() -> deliverRefreshCmdFromCall(composedAbilitiesInfo, refreshImmediately,
                refreshSceneMainCardImmediately));
        } else {
            deliverRefreshCmdFromCall(composedAbilitiesInfo, refreshImmediately, refreshSceneMainCardImmediately);
        }
    }

    /**
     * Deliver refresh command from call.
     *
     * @param composedInfo Composed info
     * @param refreshImmediately Refresh immediately
     * @param refreshSceneMainCardImmediately Refresh scene main card immediately
     */
    private void deliverRefreshCmdFromCall(ComposedAbilitiesInfo composedInfo, boolean refreshImmediately,
        boolean refreshSceneMainCardImmediately) {
        if (composedInfo == null) {
            Logger.warn(TAG, "deliverRefreshCmdFromCall composedAbilitiesInfo is null");
            return;
        }
        Logger.info(TAG, "deliverRefreshCmdFromCall refreshImmediately = " + refreshImmediately);

        // The steps run in this order. The info is rebuilt, then ad icons are fetched and cached
        // before returning, then menu icons are only queued on a background executor, then the raw
        // JSON is recorded, and the command goes out last. Ad icons are therefore cached before
        // delivery, but menu icons may not be yet.
        composedInfo.rebuildInfoIfNeed();
        prepareAdIcon(composedInfo);
        prepareDynamicMenuIcon(composedInfo);
        EventDataRecorder.getInstance().recordJsonOnReceive(composedInfo.getParentAbilityFormId(),
            composedInfo.getPortraitInfoRawJson());
        // The immediate path skips CommandProducer's queue and stores the command directly as the
        // form's pending refresh. The other path enqueues a code-0 command.
        if (refreshImmediately) {
            deliverCmdImmediately(0, composedInfo, refreshSceneMainCardImmediately);
        } else {
            deliverCmd(0, composedInfo);
        }
    }

    /**
     * Runs on the thread pool and passes true as the second argument of
     * refreshCeliaSuggestionCard.
     */
    public void refreshCeliaSuggestion(CeliaSuggestionCardData cardData) {
        ThreadPoolManager.executeRunnable(() -> new UpdateParentAbilityFormImp().refreshCeliaSuggestionCard(cardData,
                true));
    }

    public void deliverResetCmdFromCall(ComposedAbilitiesInfo composedAbilitiesInfo) {
        Logger.info(TAG, "deliverResetCmdFromCall");
        // Reset goes through the queued path with code 1, and a null info is dropped inside
        // deliverCmd.
        deliverCmd(1, composedAbilitiesInfo);
    }

    /**
     * Delivers a launcher status change command immediately for the composed data of the given form.
     *
     * @param formInfo Form info
     */
    public void deliverLauncherStatusChangeCmd(LauncherAbilityFormInfo formInfo) {
        if (formInfo == null) {
            return;
        }
        // Finds data to reuse for the form, so the status change command always carries composed
        // data, even if it only holds the id.
        ComposedAbilitiesInfo composedData = getComposedForReset(formInfo);
        if (composedData == null) {
            return;
        }
        // Code 2 is pushed through the immediate path, which also marks the data as refreshed from
        // the launcher cache.
        ParentAbilityRefreshManager.getInstance().deliverCmdImmediately(2, composedData);
    }

    /**
     * Picks data in priority order: the pending refresh command's data, then the executing
     * command's data, then the form's own composed info. If all are missing, it builds an empty
     * info holding only the parent form id, so it never returns null.
     */
    private ComposedAbilitiesInfo getComposedForReset(LauncherAbilityFormInfo formInfo) {
        long formId = formInfo.getFormId();
        // check refresh data
        Command refreshCmd = RefreshDataCache.getInstance().getmRefreshCmdsMap().get(formId);
        if (refreshCmd != null && refreshCmd.getData() != null) {
            return refreshCmd.getData();
        }
        // check executed data
        Command executingCmd = RefreshDataCache.getInstance().getmExecutingCmdsMap().get(formId);
        if (executingCmd != null && executingCmd.getData() != null) {
            return executingCmd.getData();
        }
        // from formInfo
        ComposedAbilitiesInfo composedInfo = formInfo.getComposedInfo();
        if (composedInfo == null) {
            composedInfo = new ComposedAbilitiesInfo();
            composedInfo.setParentAbilityFormId(formId);
        }
        return composedInfo;
    }

    /**
     * Queued path: builds a single-form command stamped with wall-clock receive time and hands it
     * to CommandProducer. A null info is ignored.
     */
    public void deliverCmd(int code, ComposedAbilitiesInfo composedInfo) {
        if (composedInfo == null) {
            return;
        }
        Command cmd = new Command();
        cmd.setType(code);
        cmd.setData(composedInfo);
        cmd.setReceiveTime(System.currentTimeMillis());
        CommandProducer.getInstance().deliver(cmd);
    }

    /**
     * Deliver command immediately.
     *
     * @param code Command code
     * @param composedAbilitiesInfo Composed abilities info
     */
    public void deliverCmdImmediately(int code, ComposedAbilitiesInfo composedAbilitiesInfo) {
        deliverCmdImmediately(code, composedAbilitiesInfo, false);
    }

    /**
     * Deliver command immediately.
     *
     * @param code Command code
     * @param composedAbilitiesInfo Composed abilities info
     * @param refreshSceneMainCardImmediately Refresh scene main card immediately
     */
    public void deliverCmdImmediately(int code, ComposedAbilitiesInfo composedAbilitiesInfo,
        boolean refreshSceneMainCardImmediately) {
        // Unlike deliverCmd, this changes the passed info by setting its launcher-cache flag. The
        // command is then stored in RefreshDataCache rather than queued, and the consumer is asked
        // to check for commands.
        if (composedAbilitiesInfo == null) {
            return;
        }
        Command cmd = new Command();
        cmd.setType(code);
        cmd.setData(composedAbilitiesInfo);
        cmd.setReceiveTime(System.currentTimeMillis());
        // refresh immediately
        cmd.setRefreshImmediately(true);
        cmd.setRefreshSceneMainCardImmediately(refreshSceneMainCardImmediately);
        // refresh by launcher cache
        composedAbilitiesInfo.setRefreshByLauncherCache(true);
        // set refresh data
        RefreshDataCache.getInstance().setRefreshCmd(cmd);
        // Without this call the stored command would wait until something else triggers the
        // consumer.
        CommandConsumer.getInstance().checkAndConsumeCommand();
    }

    /**
     * A batch command carries the list instead of a single data object. A null or empty list sends
     * nothing.
     */
    public void deliverBatchRefreshCmd(int code, List<ComposedAbilitiesInfo> composedData) {
        if (CollectionUtil.isListEmpty(composedData)) {
            return;
        }
        Command cmd = new Command();
        cmd.setType(code);
        cmd.setBatchRefreshDataList(composedData);
        cmd.setReceiveTime(System.currentTimeMillis());
        CommandProducer.getInstance().deliver(cmd);
    }

    public void finishCurrentCommandAndContinueConsume(long parentFormId, Command command) {
        Logger.info(TAG,
                String.format(Locale.ENGLISH, "finishCurrentCommandAndContinueConsume id %s", parentFormId));
        // The finish for this form is recorded first, and only then is the consumer asked to take
        // the next command.
        RefreshDataCache.getInstance().setCommandExecuteFinish(parentFormId, command);
        CommandConsumer.getInstance().consume();
    }

    /**
     * Requests an update of a Xiaoyi ability form.
     *
     * @param appWidgetHost AbilityFormHost
     * @param formId form id passed on to the update request
     * @param launcherAbilityFormInfo LauncherAbilityFormInfo
     */
    public void requestUpdateXiaoyiAbilityForm(AbilityFormHost appWidgetHost, long formId,
        LauncherAbilityFormInfo launcherAbilityFormInfo) {
        // Only Celia suggestion forms are handled, and a form whose composed info says the card
        // was added to the stack is skipped.
        if (!AbilityFormUtil.isCeliaSuggestionAbilityFormInfo(launcherAbilityFormInfo)) {
            return;
        }
        if (launcherAbilityFormInfo.getComposedInfo() != null && launcherAbilityFormInfo.getComposedInfo()
            .isAddCardToStack()) {
            return;
        }
        FormUpdateNotifier updateAppWidgetProviderImp = new FormUpdateNotifier();
        updateAppWidgetProviderImp.setXiaoyiFormUpdateFlag(launcherAbilityFormInfo);
        // Passes both the form's own id and the formId argument to the update request.
        updateAppWidgetProviderImp.requestUpdateXiaoyiAbilityForm(appWidgetHost, launcherAbilityFormInfo,
            launcherAbilityFormInfo.getFormId(), formId);
    }

    /**
     * Collects deep-link apps from the portrait and the fold/landscape child lists. The same URL
     * can appear in both lists, and the cache check below skips the second copy once the first has
     * been fetched legally. If neither list has a deep-link app, nothing is fetched.
     */
    private void prepareAdIcon(ComposedAbilitiesInfo composedInfo) {
        if (composedInfo == null) {
            return;
        }
        List<RecommendAppInfo> icons = new ArrayList<>(32);
        // collect all deep-link icon
        if (composedInfo.getPortraitInfo() != null && !CollectionUtil.isListEmpty(
                composedInfo.getPortraitInfo().getChildApps())) {
            for (RecommendAppInfo app : composedInfo.getPortraitInfo().getChildApps()) {
                if (Utils.isDeepLinkRecommendAppInfo(app)) {
                    icons.add(app);
                }
            }
        }
        if (composedInfo.getFoldOrLandScapeInfo() != null && !CollectionUtil.isListEmpty(
                composedInfo.getFoldOrLandScapeInfo().getChildApps())) {
            for (RecommendAppInfo app : composedInfo.getFoldOrLandScapeInfo().getChildApps()) {
                if (Utils.isDeepLinkRecommendAppInfo(app)) {
                    icons.add(app);
                }
            }
        }
        if (CollectionUtil.isListEmpty(icons)) {
            return;
        }
        cacheAppIconsFromCeliaIfNeed(icons);
    }

    /**
     * Fetches each URL that does not already have a legal bitmap in AdIconCache, one after another
     * on the calling thread, and logs how long each fetch took.
     */
    private void cacheAppIconsFromCeliaIfNeed(List<RecommendAppInfo> recommendAppInfoList) {
        for (RecommendAppInfo recommendAppInfo : recommendAppInfoList) {
            String adIconUrl = recommendAppInfo.getIconUrl();
            if (GraphicUtil.isBitmapLegal(AdIconCache.getInstance().getAdIcon(adIconUrl))) {
                Logger.info(TAG, String.format(Locale.ROOT, "%s is already in AdIconCache", adIconUrl));
                continue;
            }
            long start = SystemClock.uptimeMillis();
            Bitmap adIcon = Utils.getAdBitmap(adIconUrl);
            Logger.info(TAG, String.format(Locale.ROOT, "get iconUri %s cost %d", adIconUrl, SystemClock.uptimeMillis() - start));
            if (!GraphicUtil.isBitmapLegal(adIcon)) {
                Logger.info(TAG, "getBitmap inLegal, iconUrl = " + adIconUrl);
            }
            // The fetched bitmap is stored even when the legality check above failed.
            AdIconCache.getInstance().putAdIcon(adIconUrl, adIcon);
        }
    }

    /**
     * Gathers the normal and dark icon URLs of the first service menu entry and the first card
     * menu entry. URLs that already have a legal cached bitmap are dropped, and the rest are
     * fetched on a background executor that is not waited for.
     */
    private void prepareDynamicMenuIcon(ComposedAbilitiesInfo composedInfo) {
        if (composedInfo == null) {
            return;
        }
        DynamicMenuInfo dynamicMenuInfo = composedInfo.getDynamicMenuInfo();
        if (dynamicMenuInfo == null) {
            return;
        }
        List<String> serviceIconUrls = getIconUrls(dynamicMenuInfo.getServiceMenuList());
        List<String> cardIconUrls = getIconUrls(dynamicMenuInfo.getCardMenuList());
        List<String> allIconUrls = Stream.concat(serviceIconUrls.stream(), cardIconUrls.stream())
                .collect(Collectors.toList());
        allIconUrls.removeIf(url -> GraphicUtil.isBitmapLegal(AdIconCache.getInstance().getAdIcon(url)));
        if (allIconUrls.isEmpty()) {
            return;
        }
        Executors.THREAD_POOL_EXECUTOR.execute(new TaskWrapper(() -> {
            for (String menuIconUrl : allIconUrls) {
                // Checks the cache again inside the task, because another fetch may have cached
                // the URL after the list was filtered.
                if (GraphicUtil.isBitmapLegal(AdIconCache.getInstance().getAdIcon(menuIconUrl))) {
                    continue;
                }
                Bitmap menuIcon = Utils.getMenuIconBitmap(menuIconUrl);
                AdIconCache.getInstance().putAdIcon(menuIconUrl, menuIcon);
            }
        }, "ParentAbilityRefreshManager.prepareDynamicMenuIcon"));
    }

    /**
     * Uses only the first entry's icon URL info and returns its normal and dark URLs in that
     * order. For example, a list of three menu entries still gives just two URLs, both from entry
     * 0. An empty list or missing icon info gives an empty list.
     */
    private List<String> getIconUrls(List<DynamicMenuInfo.MenuDetail> menuInfoList) {
        if (CollectionUtil.isListEmpty(menuInfoList)) {
            return Collections.emptyList();
        }
        DynamicMenuInfo.IconUrlInfo oneMenuIconUrlInfo = menuInfoList.get(0).getIconUrl();
        if (oneMenuIconUrlInfo == null) {
            return Collections.emptyList();
        }
        List<String> iconUrls = new ArrayList<>(2);
        iconUrls.add(oneMenuIconUrlInfo.getNormal());
        iconUrls.add(oneMenuIconUrlInfo.getDark());
        return iconUrls;
    }

    /**
     * Advances a parent form to the next cached alternative after the one that matches the given
     * info's composed abilities, wrapping from the end back to the start.
     */
    public void refreshNext(ComposedAbilitiesInfo composedInfo) {
        if (composedInfo == null) {
            Logger.warn(TAG, "composed info is null");
            return;
        }
        long formId = composedInfo.getParentAbilityFormId();
        List<ComposedAbilitiesInfo> cacheDataList = mCacheComposedData.getOrDefault(formId, null);
        if (CollectionUtil.isListEmpty(cacheDataList)) {
            Logger.warn(TAG, "composed data is empty");
            return;
        }
        ComposedAbilitiesInfo target = cacheDataList.stream().filter(
                info -> ComposedAbilitiesBaseInfo.isComposedAbilitiesBaseInfoSame(
                        composedInfo.getComposedAbilities(), info.getComposedAbilities()))
                .findFirst().orElse(null);
        if (target == null) {
            Logger.warn(TAG, "can't find match composed info");
            return;
        }
        // Cyclic step; for example, with size 3 and the match at index 2, (2 + 1) % 3 = 0, so the
        // first entry comes next.
        int index = (cacheDataList.indexOf(target) + 1) % cacheDataList.size();
        Logger.info(TAG, String.format(Locale.ENGLISH, "next index=%d,size=%d", index,
            cacheDataList.size()));
        // With a single entry, (0 + 1) % 1 = 0 equals the current index, so there is no other
        // alternative to show.
        if (index == cacheDataList.indexOf(target)) {
            Logger.warn(TAG, "only one item, not need to refresh");
            return;
        }
        // data is not legal
        if (CollectionUtil.isArrayIndexOutOfBounds(cacheDataList, index)) {
            Logger.warn(TAG, "index is out of bounds");
            return;
        }
        // The portfolio info of the entry being left is updated before the next entry is sent.
        target.updatePortfolioInfoIfNeed();
        // Goes through the public two-argument overload, so the next entry is queued rather than
        // run at once and is moved off the main thread if needed.
        deliverRefreshCmdFromCall(cacheDataList.get(index), false);
    }

    /**
     * Replaces the whole list for the form. A later refreshNext rotates through this exact list
     * object.
     */
    public void cacheRefreshDataFromCall(long formId, List<ComposedAbilitiesInfo> composedData) {
        mCacheComposedData.put(formId, composedData);
        Logger.info(TAG, String.format(Locale.ENGLISH, "cacheRefreshDataFromCall parentFormId=%d,cached size=%d", formId,
            mCacheComposedData.size()));
    }

    public void removeRefreshDataByFormId(long formId) {
        // -1 is treated as no form. Otherwise both the in-memory alternatives and the persisted
        // card data for the id are removed.
        if (formId == -1) {
            Logger.warn(TAG, "removeRefreshDataByFormId parentFormId is invalid");
            return;
        }
        List<ComposedAbilitiesInfo> cacheDataRemove = mCacheComposedData.remove(formId);
        Logger.info(TAG, String.format(Locale.ENGLISH, "removeRefreshDataByFormId parentFormId=%d,size=%d", formId,
            cacheDataRemove != null ? cacheDataRemove.size() : 0));
        deleteCacheCardData(formId);
    }

    /**
     * Get coexisted composed info ids.
     *
     * @param parentFormId Parent card id
     * @return coexisted composed info ids
     */
    public String getCoexistingSceneCardIds(long parentFormId) {
        // Joins, with "_", the portfolio ids of cached entries that have one; for example "a", "",
        // "b" gives "a_b". Fewer than two such ids gives an empty string.
        if (parentFormId == -1) {
            return "";
        }
        List<ComposedAbilitiesInfo> cacheInfo = Optional.ofNullable(
                mCacheComposedData.get(parentFormId)).orElse(Collections.emptyList()).stream().filter(
                        infoItem -> !TextUtils.isEmpty(infoItem.getPortfolioId())).collect(Collectors.toList());
        if (cacheInfo.size() <= 1) {
            return "";
        }
        return cacheInfo.stream().map(composed -> composed.getPortfolioId()).collect(Collectors.joining("_"));
    }

    /**
     * Delete cache data.
     */
    public void deleteCacheCardData(long parentAbilityFormId) {
        Logger.info(TAG, "deleteCacheCardData parentAbilityFormId = %d", parentAbilityFormId);
        // Without a Launcher context the persisted entry is left as it is.
        Context context = Launcher.getLauncher();
        if (context == null) {
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences(CARD_DATA_PREFS,
                Context.MODE_PRIVATE);
        if (preferences == null) {
            Logger.warn(TAG, "deleteCacheCardData: preferences is null");
            return;
        }
        SharedPreferences.Editor editor = preferences.edit();
        // The key must match the decimal string that saveCeliaSuggestionCardData used.
        editor.remove(Long.toString(parentAbilityFormId));
        editor.apply();
    }

    /**
     * Get cache card data.
     */
    public String getCacheCardData(long parentAbilityFormId) {
        // Uses the Launcher as context and returns an empty string when it is absent.
        Context context = Launcher.getLauncher();
        if (context == null) {
            return "";
        }
        return getCacheCardData(context, parentAbilityFormId);
    }

    /**
     * Get cache card data.
     */
    public String getCacheCardData(Context context, long parentAbilityFormId) {
        if (context == null) {
            return "";
        }
        SharedPreferences preferences = context.getSharedPreferences(CARD_DATA_PREFS,
                Context.MODE_PRIVATE);
        if (preferences == null) {
            Logger.warn(TAG, "getCacheCardData: preferences is null");
            return "";
        }
        // A missing key yields an empty string, which callers then fail to parse into card data.
        return preferences.getString(Long.toString(parentAbilityFormId), "");
    }

    /**
     * Update child card formId, preview Id JsFormModuleName JsFormCodePath.
     * keys should no change.
     */
    public void updateChildCardFormInfo(ComposedAbilitiesInfo newComposedInfo) {
        // Reads the persisted card data, patches the child identities in its first input entry
        // from the new info's children, and writes it back under the same parent id. Each failed
        // step, such as no stored data, empty composed data or an empty array, stops without
        // writing.
        if (newComposedInfo == null) {
            return;
        }
        long formId = newComposedInfo.getParentAbilityFormId();
        CeliaSuggestionCardData cardData = DataConverter.fromJson(getCacheCardData(formId),
                CeliaSuggestionCardData.class).orElse(null);
        if (cardData == null) {
            return;
        }
        String cacheDataRaw = cardData.getComposedData();
        if (TextUtils.isEmpty(cacheDataRaw)) {
            return;
        }
        List<RefreshComposedInputData> inputDataList = DataConverter.fromJsonArray(
                cacheDataRaw, RefreshComposedInputData.class);
        if (CollectionUtil.isListEmpty(inputDataList)) {
            return;
        }
        // Only element 0 is patched, but the whole list is serialized back.
        setFormId(newComposedInfo, inputDataList.get(0));
        cardData.setComposedData(DataConverter.toJson(inputDataList));
        Logger.info(TAG, "updateChildCardFormInfo parentAbilityFormId = " + formId);
        saveCeliaSuggestionCardData(formId, DataConverter.toJson(cardData));
    }

    /**
     * Matches children by form key. When two children share a key, the later one wins in the
     * HashMap. Only the ability variant chosen for the current display mode is patched, and
     * children with unknown keys are left unchanged.
     */
    private void setFormId(ComposedAbilitiesInfo newComposedInfo, RefreshComposedInputData inputData) {
        List<LauncherAbilityFormInfo> childItemList = newComposedInfo.getChildAbilityList();
        Map<String, LauncherAbilityFormInfo> map = new HashMap<>();
        for (LauncherAbilityFormInfo formItem : childItemList) {
            map.put(formItem.getFormKeyInfo(), formItem);
        }
        RefreshComposedAbilityInputInfo info = getRefreshComposedAbilityInputInfo(inputData);
        if (info == null) {
            return;
        }
        // update all childInfo
        List<NeedRecommendChildAbilityInputInfo> childInfos = info.getChildAbilityInputInfoList();
        if (childInfos == null) {
            return;
        }
        for (NeedRecommendChildAbilityInputInfo inputInfo : childInfos) {
            if (inputInfo == null) {
                continue;
            }
            String keyInfo = inputInfo.getFormKeyInfo();
            if (!map.containsKey(keyInfo)) {
                continue;
            }
            LauncherAbilityFormInfo formItem = map.get(keyInfo);
            if (formItem != null) {
                inputInfo.setFormId(formItem.getFormId());
                inputInfo.setPreviewId(formItem.getPreviewId());
                inputInfo.setJsFormModuleName(formItem.getJsFormModuleName());
                inputInfo.setJsFormCodePath(formItem.getJsFormCodePath());
            }
        }
    }

    private RefreshComposedAbilityInputInfo getRefreshComposedAbilityInputInfo(RefreshComposedInputData inputData) {
        RefreshComposedAbilityInputInfo inputInfo = null;
        // landscape on a pad takes precedence over the fold data
        if (FoldDeviceManager.isFullDisplayMode()) {
            inputInfo = inputData.getComposedAbilitiesFold();
        }
        final Context context = LauncherApplication.getActiveInstance();
        if (Utilities.isLandscape(context) && Utilities.isPad()) {
            inputInfo = inputData.getComposedAbilitiesLand();
        }
        // If the chosen variant is absent, or neither mode applies, the portrait composed
        // abilities are used.
        return inputInfo == null ? inputData.getComposedAbilities() : inputInfo;
    }

    /**
     * Obtains the list of cached child card IDs.
     *
     * @param context context
     * @return ids
     */
    public List<Long> getCacheFormIds(Context context) {
        // Goes through every persisted parent id and collects the positive child form ids from all
        // three variants of each. An id that appears in more than one variant is added once per
        // variant.
        List<Long> ids = new ArrayList<>();
        if (context == null) {
            Logger.warn(TAG, "getCacheFormIds: context is NUL");
            return ids;
        }
        SharedPreferences preferences = context.getSharedPreferences(CARD_DATA_PREFS,
            Context.MODE_PRIVATE);
        if (preferences == null) {
            Logger.warn(TAG, "getCacheFormIds: preferences is NUL");
            return ids;
        }
        for (String key : preferences.getAll().keySet()) {
            // Keys are parsed back from the decimal strings written by
            // saveCeliaSuggestionCardData.
            ids.addAll(getSubFormIds(context, DataProcessUtil.string2Long(key)));
        }
        Logger.info(TAG, "getCacheFormIds ids = %s", ids);
        return ids;
    }

    private List<Long> getSubFormIds(Context context, long formId) {
        List<Long> subFormIds = new ArrayList<>();
        CeliaSuggestionCardData cardData = DataConverter.fromJson(getCacheCardData(context, formId),
            CeliaSuggestionCardData.class).orElse(null);
        if (cardData == null) {
            Logger.warn(TAG, "getSubFormIds cacheCardData NUL");
            return subFormIds;
        }
        String cacheDataRaw = cardData.getComposedData();
        if (TextUtils.isEmpty(cacheDataRaw)) {
            Logger.warn(TAG, "getSubFormIds composedData empty");
            return subFormIds;
        }
        List<RefreshComposedInputData> inputDataList = DataConverter.fromJsonArray(cacheDataRaw,
            RefreshComposedInputData.class);
        if (CollectionUtil.isListEmpty(inputDataList)) {
            Logger.warn(TAG, "getSubFormIds composedInputDataList empty");
            return subFormIds;
        }
        // Only the first input entry of the stored array is read, as in updateChildCardFormInfo.
        final RefreshComposedInputData inputInfo = inputDataList.get(0);
        subFormIds.addAll(getFormIdsByComposeAbility(inputInfo.getComposedAbilities()));
        subFormIds.addAll(getFormIdsByComposeAbility(inputInfo.getComposedAbilitiesLand()));
        subFormIds.addAll(getFormIdsByComposeAbility(inputInfo.getComposedAbilitiesFold()));
        return subFormIds;
    }

    private List<Long> getFormIdsByComposeAbility(RefreshComposedAbilityInputInfo abilityInfo) {
        List<Long> formIds = new ArrayList<>();
        if (abilityInfo == null) {
            return formIds;
        }
        List<NeedRecommendChildAbilityInputInfo> childAbilityInputInfoList = abilityInfo.getChildAbilityInputInfoList();
        if (CollectionUtil.isListEmpty(childAbilityInputInfoList)) {
            Logger.warn(TAG, "getFormIdsByComposeAbility childAbilityInputInfoList empty");
            return formIds;
        }
        for (NeedRecommendChildAbilityInputInfo item : childAbilityInputInfoList) {
            final long formId = item.getFormId();
            // Non-positive form ids are skipped, so children without an assigned form contribute
            // nothing.
            if (formId > 0) {
                formIds.add(formId);
            }
        }
        return formIds;
    }

    /**
     * Save data.
     */
    public void saveCeliaSuggestionCardData(List<ComposedAbilitiesInfo> composedInfos) {
        // Each info is saved under its own parent id, so a later info with the same parent id
        // overwrites an earlier one.
        if (composedInfos == null || composedInfos.isEmpty()) {
            return;
        }
        composedInfos.forEach(composedInfo -> saveCeliaSuggestionCardData(composedInfo));
    }

    /**
     * Save data.
     */
    public void saveCeliaSuggestionCardData(ComposedAbilitiesInfo composedInfo) {
        if (composedInfo == null) {
            return;
        }
        final long parentAbilityFormId = composedInfo.getParentAbilityFormId();
        Logger.info(TAG, "saveCeliaSuggestionCardData parentAbilityFormId = %d", parentAbilityFormId);
        CeliaSuggestionCardData data = new CeliaSuggestionCardData();
        // Stored as a one-element JSON array, so readers that take element 0 find this input data.
        data.setComposedData(DataConverter.toJson(Collections.singletonList(
            composedInfo.getRefreshComposedInputData())));
        saveCeliaSuggestionCardData(parentAbilityFormId, DataConverter.toJson(data));
    }

    /**
     * Save data.
     *
     * @param parentAbilityFormId Launcher owned card id
     * @param data String type CeliaSuggestionCardData
     */
    public void saveCeliaSuggestionCardData(long parentAbilityFormId, String data) {
        Context context = Launcher.getLauncher();
        if (context == null) {
            return;
        }
        // Ids that are zero or negative are never persisted.
        if (parentAbilityFormId <= 0) {
            Logger.warn(TAG, "saveCeliaSuggestionCardData error");
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences(CARD_DATA_PREFS,
            Context.MODE_PRIVATE);
        if (preferences == null) {
            Logger.warn(TAG, "saveCeliaSuggestionCardData: preferences is null");
            return;
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(Long.toString(parentAbilityFormId), data);
        // apply updates the in-memory preferences at once and writes to disk asynchronously, so a
        // read right after the save already sees the new value.
        editor.apply();
    }

    public static ParentAbilityRefreshManager getInstance() {
        return INSTANCE;
    }

    public List<Long> getNeedRefreshFormIdList() {
        // The live shared list is returned, not a copy.
        return mNeedRefreshFormIdList;
    }
}
