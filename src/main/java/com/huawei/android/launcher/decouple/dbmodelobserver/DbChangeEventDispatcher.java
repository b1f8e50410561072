package com.huawei.android.launcher.decouple.dbmodelobserver;

import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.castproxy.CastProxyManagerHelper;
import com.huawei.android.launcher.castproxy.ICastProxyManager;
import com.huawei.android.launcher.common.ui.component.common.bean.BaseItemInfo;
import com.huawei.android.launcher.entity.DbEventType;
import com.huawei.android.launcher.entity.IDbChangeCallback;
import com.huawei.android.launcher.utils.ItemConvertUtils;
import com.huawei.android.launcher.utils.Logger;

import java.util.List;
import java.util.Optional;

/**
 * Dispatch DbChange Event Dispatcher, when notify db change. these events will be dispatched:
 * pre-add event, post-add event. pre-delete event, post-delete event. pre-update event, post-update event,
 * post-page-update event.
 */
public class DbChangeEventDispatcher {
    /**
     * Eager singleton. The only state it holds is the shared blank item below.
     */
    private static final DbChangeEventDispatcher INSTANCE = new DbChangeEventDispatcher();

    /**
     * Placeholder for page-level events, which carry no item, so they pass the null check in
     * notifyEventToCachedObservers. The same instance is reused for every page update.
     */
    private final ItemInfo mBlankItemInfo = new ItemInfo();

    /**
     * Delivers one event to every cached observer. A null info or event drops the event for all
     * observers.
     */
    private void notifyEventToCachedObservers(ItemInfo info, DbEventType event) {
        if (info == null || event == null) {
            Logger.info("DbChangeEventDispatcher", "notifyEventToCachedObservers, info or event is null.");
            return;
        }

        // Stays empty unless a phone-style cast exists and the conversion yields a value. While
        // empty, onDbChange is skipped for every observer. The conversion runs once per event and
        // its result is shared by all observers.
        Optional<BaseItemInfo> baseItemInfoOptional = Optional.empty();

        ICastProxyManager castProxyManager = CastProxyManagerHelper.getCastProxyManager();
        if (castProxyManager != null && castProxyManager.isPhoneStyleCastExist()) {
            baseItemInfoOptional = ItemConvertUtils.convertItemInfo(info);
        }

        // Iterates a copy, so an observer may add or remove observers inside a callback without
        // changing this pass.
        List<IDbChangeCallback> dbChangeCallbacks = DbChangeObserverCache.getInstance().getClonedDbChangeObservers();

        for (IDbChangeCallback currentObserver : dbChangeCallbacks) {
            if (currentObserver == null) {
                Logger.info("DbChangeEventDispatcher", "notifyEventToCachedObservers, get an null observer.");
                continue;
            }

            // For each observer, the generic onDbChange always comes before the typed
            // DbChangeObserver callback.
            baseItemInfoOptional.ifPresent(baseItemInfo -> currentObserver.onDbChange(baseItemInfo, event));

            // Plain IDbChangeCallback implementations receive only onDbChange above.
            if (!(currentObserver instanceof DbChangeObserver)) {
                continue;
            }

            DbChangeObserver currentDbChangeObserver = (DbChangeObserver) currentObserver;
            switch (event) {
                case PRE_ADD:
                    currentDbChangeObserver.onPreAddItemInfo(info);
                    break;
                case POST_ADD:
                    currentDbChangeObserver.onPostAddItemInfo(info);
                    break;
                case PRE_DELETE:
                    currentDbChangeObserver.onPreDeleteItemInfo(info);
                    break;
                case POST_DELETE:
                    currentDbChangeObserver.onPostDeleteItemInfo(info);
                    break;
                case PRE_UPDATE:
                    currentDbChangeObserver.onPreUpdateItemInfo(info);
                    break;
                case POST_UPDATE:
                    currentDbChangeObserver.onPostUpdateItemInfo(info);
                    break;
                // Events with no DbChangeObserver method, such as POST_PAGE_UPDATE, land here
                // after onDbChange above has already run.
                default:
                    Logger.warn("DbChangeEventDispatcher", "notifyEventToCachedObservers, no this event type");
                    break;
            }
        }
    }

    /**
     * notify pre delete event to the other class which use db service
     *
     * @param info ItemInfo
     */
    public void dispatchPreDeleteEvent(ItemInfo info) {
        notifyEventToCachedObservers(info, DbEventType.PRE_DELETE);
    }

    /**
     * notify post delete event to the other class which use db service
     *
     * @param info ItemInfo
     */
    public void dispatchPostDeleteEvent(ItemInfo info) {
        notifyEventToCachedObservers(info, DbEventType.POST_DELETE);
    }

    /**
     * notify pre add event to the other class which use db service
     *
     * @param info ItemInfo
     */
    public void dispatchPreAddEvent(ItemInfo info) {
        notifyEventToCachedObservers(info, DbEventType.PRE_ADD);
    }

    /**
     * notify post add event to the other class which use db service
     *
     * @param info ItemInfo
     */
    public void dispatchPostAddEvent(ItemInfo info) {
        notifyEventToCachedObservers(info, DbEventType.POST_ADD);
    }

    /**
     * notify pre update event to the other class which use db service
     *
     * @param info ItemInfo
     */
    public void dispatchPreUpdateEvent(ItemInfo info) {
        notifyEventToCachedObservers(info, DbEventType.PRE_UPDATE);
    }

    /**
     * notify post update event to the other class which use db service
     *
     * @param info ItemInfo
     */
    public void dispatchPostUpdateEvent(ItemInfo info) {
        notifyEventToCachedObservers(info, DbEventType.POST_UPDATE);
    }

    /**
     * notify post page update event
     * to the other class which use db service
     */
    public void dispatchPostPageUpdateEvent() {
        notifyEventToCachedObservers(mBlankItemInfo, DbEventType.POST_PAGE_UPDATE);
    }

    public static DbChangeEventDispatcher getInstance() {
        return INSTANCE;
    }
}
