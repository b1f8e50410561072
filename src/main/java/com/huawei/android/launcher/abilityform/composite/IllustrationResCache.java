package com.huawei.android.launcher.abilityform.composite;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.LruCache;

import com.huawei.android.launcher.abilityform.composite.core.ComposedAbilitiesInfo;
import com.huawei.android.launcher.abilityform.composite.core.ResourceLoaderListener;
import com.huawei.android.launcher.abilityform.composite.core.Utils;
import com.huawei.android.launcher.abilityform.external.RefreshComposedPortfolioInputInfo;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.GraphicUtil;
import com.huawei.android.launcher.utils.Logger;

import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * illustration res cache for parent ability form
 */
public class IllustrationResCache {
    private static final String TAG = "IllustrationResCache";
    private static final int MAX_CACHE_SIZE = 20;
    /**
     * Keyed by picture res id and capped at 20 bitmaps; the least recently used are evicted first.
     */
    private final LruCache<String, Bitmap> mIllustrationMap;

    private IllustrationResCache() {
        mIllustrationMap = new LruCache<>(MAX_CACHE_SIZE);
    }

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class
     * initialisation makes that thread-safe.
     */
    private static class SingletonHolder {
        private static final IllustrationResCache INSTANCE = new IllustrationResCache();
    }

    public static IllustrationResCache getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * prepare illustration resources and report the infos whose resources are ready
     *
     * @param parentAbilityInfos parent ability form infos
     * @param listener           callback on complete
     */
    public void prepareAllIllustrationRes(List<ComposedAbilitiesInfo> parentAbilityInfos,
        ResourceLoaderListener<List<ComposedAbilitiesInfo>> listener) {
        // Without a listener nothing is prepared, so bitmaps are only fetched when someone waits
        // for the result.
        if (listener == null) {
            return;
        }

        // A null or empty list is handed back as is, possibly null, without filtering.
        if (CollectionUtil.isListEmpty(parentAbilityInfos)) {
            listener.onLoaded(parentAbilityInfos);
            return;
        }

        long startCost = System.currentTimeMillis();
        // Runs on the calling thread and may fetch bitmaps for each info, so the logged cost is
        // the total blocking time.
        for (ComposedAbilitiesInfo parentAbilityInfo : parentAbilityInfos) {
            prepareIllustrationRes(parentAbilityInfo);
        }
        Logger.info(TAG, String.format(Locale.ENGLISH, "prepareRunnable cost=%d",
            System.currentTimeMillis() - startCost));
        // Infos whose isPrepare is false, for example after a failed bitmap fetch, are left out of
        // the reported list.
        listener.onLoaded(parentAbilityInfos.stream()
            .filter(ComposedAbilitiesInfo::isPrepare)
            .collect(Collectors.toList()));
    }

    /**
     * prepare all illustration and compute prepare state for input params
     *
     * @param input request input param
     */
    private void prepareIllustrationRes(ComposedAbilitiesInfo input) {
        if (input == null) {
            return;
        }

        // With no scene info there is no illustration to wait for, so the info counts as prepared.
        if (input.getSceneInfo() == null) {
            input.setIsPrepare(true);
            return;
        }

        RefreshComposedPortfolioInputInfo inputInfo = input.getSceneInfo();
        // Light and dark ids are merged, empty ids dropped, duplicates removed and cached ids
        // skipped. For example, light "a" and dark "a" with nothing cached give ["a"], so "a" is
        // fetched once.
        List<String> illustrationResIds = Stream.of(getPicResId(inputInfo.getLight()), getPicResId(inputInfo.getDark()))
            .filter(resIds -> !TextUtils.isEmpty(resIds))
            .distinct()
            .filter(resId -> !isContainIllustrationRes(resId))
            .collect(Collectors.toList());
        if (CollectionUtil.isListEmpty(illustrationResIds)) {
            input.setIsPrepare(true);
            return;
        }

        Logger.info(TAG, String.format(Locale.ENGLISH, "prepareIllustrationRes = %s", illustrationResIds));
        for (String resId : illustrationResIds) {
            // Stops at the first id that fails; the remaining ids are not fetched and the info
            // stays unprepared.
            if (!cacheIllustrationResFromCeliaIfNeed(resId)) {
                return;
            }
        }
        input.setIsPrepare(true);
    }

    /**
     * get illustration resId
     *
     * @param resource portfolio illustration info
     * @return illustration resId or empty string
     */
    private String getPicResId(RefreshComposedPortfolioInputInfo.CardResourceInfo resource) {
        // A null resource and a null pic res id both become "", which the caller filters out.
        return Optional.ofNullable(resource)
            .map(RefreshComposedPortfolioInputInfo.CardResourceInfo::getPicResId)
            .orElse("");
    }

    /**
     * cache illustration resource for need
     *
     * @param illustrationResId res id of illustration image
     * @return true if the resource is cached, false if the obtained bitmap is illegal
     */
    private boolean cacheIllustrationResFromCeliaIfNeed(String illustrationResId) {
        // Checks again so a bitmap that is already cached is not fetched a second time.
        if (isContainIllustrationRes(illustrationResId)) {
            Logger.info(TAG, "cache contain illustration res");
            return true;
        }

        long getResCostSeconds = System.currentTimeMillis();
        // Blocking fetch; its duration is logged below.
        Bitmap illustrationRes = Utils.getIllustrationResFromXiaoYi(illustrationResId);
        Logger.info(TAG, String.format(Locale.ROOT, "illustrationResId=%s, cost=%d", illustrationResId,
            System.currentTimeMillis() - getResCostSeconds));

        if (!GraphicUtil.isBitmapLegal(illustrationRes)) {
            Logger.warn(TAG, "bitmap is illegal");
            return false;
        }

        putIllustrationRes(illustrationResId, illustrationRes);
        return true;
    }

    /**
     * get illustration resource by res id
     *
     * @param illustrationResId res id of illustration image
     * @return bitmap of illustration
     */
    public Bitmap getIllustrationRes(String illustrationResId) {
        if (TextUtils.isEmpty(illustrationResId)) {
            return null;
        }

        return mIllustrationMap.get(illustrationResId);
    }

    /**
     * put illustration image bitmap into cache
     *
     * @param illustrationResId res id of illustration image
     * @param illustrationRes   bitmap of illustration resource
     */
    public void putIllustrationRes(String illustrationResId, Bitmap illustrationRes) {
        if (TextUtils.isEmpty(illustrationResId) || !GraphicUtil.isBitmapLegal(illustrationRes)) {
            return;
        }

        mIllustrationMap.put(illustrationResId, illustrationRes);
    }

    /**
     * whether illustration resource is contained in cache
     *
     * @param illustrationResId res id of illustration image
     * @return is contained in cache
     */
    public boolean isContainIllustrationRes(String illustrationResId) {
        // This goes through LruCache.get, so a check also marks the entry as most recently used.
        return getIllustrationRes(illustrationResId) != null;
    }
}
