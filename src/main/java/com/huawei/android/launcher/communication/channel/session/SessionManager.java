/*
 * Keeps one shared registry of session-backed channels, keyed by peer device and route type and
 * split into P2P client, other client and server maps, each with its own lock. init must run
 * first: it stores the config, builds the keep-alive helper and creates the session server on a
 * background executor, retrying on failure. openChannel reuses a live cached client session or
 * opens and caches a new one. The inner listener stores server-side sessions as they open, drops
 * entries when sessions close and forwards incoming bytes. Every add or remove notifies state
 * listeners and starts keep-alive or stops it once all maps are empty, while a set of
 * P2P-connected devices drives per-device disconnect callbacks.
 */
package com.huawei.android.launcher.communication.channel.session;

import android.text.TextUtils;

import com.huawei.android.launcher.communication.TaskManager;
import com.huawei.android.launcher.communication.channel.Channel;
import com.huawei.android.launcher.communication.channel.ChannelConfig;
import com.huawei.android.launcher.communication.channel.ChannelContext;
import com.huawei.android.launcher.communication.channel.ChannelManager;
import com.huawei.android.launcher.communication.channel.ChannelManagerConfig;
import com.huawei.android.launcher.communication.channel.ChannelType;
import com.huawei.android.launcher.communication.entry.ChannelResult;
import com.huawei.android.launcher.communication.thread.ExecutorsManager;
import com.huawei.android.launcher.powerkit.LauncherPowerKit;
import com.huawei.android.launcher.utils.AnonymizeUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.thread.Executors;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.android.os.UserHandleEx;
import com.huawei.hwddmp.servicebus.SessionAttribute;
import com.huawei.hwddmp.sessionservice.ISessionListener;
import com.huawei.hwddmp.sessionservice.Session;
import com.huawei.hwddmp.sessionservice.SessionService;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

/**
 * A session class to manage all session channels
 */
public class SessionManager implements ChannelManager {
    /**
     * Session name
     */
    public static final String SESSION_NAME = "super_launcher_session";

    /**
     * Used when release removes the session server; creation takes its package and session names
     * from the config instead.
     */
    private static final String SESSION_PKG_NAME = "com.huawei.android.launcher";
    /**
     * Only the initial capacity hint for the disconnect-callback map; it does not limit how many
     * devices can register.
     */
    private static final int DEFAULT_MAX_DEVICE_SIZE = 2;
    /**
     * Caps init attempts. The counter is incremented before each attempt, so at most five attempts
     * run until release resets it.
     */
    private static final int MAX_RETRY_TIMES = 5;
    /**
     * Delay handed to the offload executor before a failed server creation is retried.
     */
    private static final int DELAY_TIME = 100;
    private static final int KEEP_ALIVE_MIN_TIME = 10 * 60;
    /**
     * 1024 * 1024 * 10 = 10,485,760 bytes; longer incoming payloads are dropped in onBytesReceived
     * before dispatch.
     */
    private static final int MAX_LENGTH = 1024 * 1024 * 10;
    private static final String TAG = "Super_launcher_SessionManager";
    /**
     * Eagerly built singleton returned by getInstance; the private constructor prevents other
     * instances.
     */
    private static SessionManager sSessionManager = new SessionManager();
    /**
     * Per-device callbacks waiting for that device's P2P session to close. Each fires at most once
     * and is removed after firing.
     */
    private final Map<String, Consumer<Boolean>> mDisconnectListenerMap = new ConcurrentHashMap<>(
        DEFAULT_MAX_DEVICE_SIZE);
    /**
     * Guards the P2P client map, so check-then-put and lookup-then-remove sequences, and the
     * listener calls made inside them, do not interleave.
     */
    private final Object mP2pClientChannelLock = new Object();
    private final Object mOtherClientChannelLock = new Object();
    private final Object mServerChannelLock = new Object();
    /**
     * Device ids with a P2P (route type 2) session. Ids are added when such a session is reused,
     * opened or reported opened, and removed when it closes.
     */
    private final Set<String> mP2pConnectedSet = new CopyOnWriteArraySet<>();
    private ChannelManagerConfig mConfig;
    private LauncherPowerKit mPowerKit;
    /**
     * True while the server exists or while a creation attempt holds the claim. Reset to false
     * when creation fails, so a later call tries again.
     */
    private AtomicBoolean mIsSessionServerCreated = new AtomicBoolean(false);
    /**
     * P2P client sessions, keyed by a config whose route type is 2.
     */
    private Map<ChannelConfig, ChannelUnion> mP2pClientChannelMap = new ConcurrentHashMap<>();
    /**
     * Client sessions of every other route; lookups always use route type 3 as the key, see
     * getClientChannel.
     */
    private Map<ChannelConfig, ChannelUnion> mOtherClientChannelMap = new ConcurrentHashMap<>();
    /**
     * Sessions opened by peers towards this device, added by the session listener rather than by
     * openChannel.
     */
    private Map<ChannelConfig, ChannelUnion> mServerChannelMap = new ConcurrentHashMap<>();
    private TaskManager mTaskManager = new TaskManager();
    private ExecutorsManager mExecutorsManager = new ExecutorsManager();
    private ISessionListener mSessionListener = new SessionListener();
    private List<ChannelStateListener> mStateListeners = new CopyOnWriteArrayList<>();
    /**
     * Counts init attempts since the last release; compared against MAX_RETRY_TIMES.
     */
    private AtomicInteger mRetryTimes = new AtomicInteger(0);

    private SessionManager() {
    }

    /**
     * create session server
     *
     * @param sessionListener sessionListener
     * @return true means success
     */
    private synchronized boolean createSessionServer(ISessionListener sessionListener) {
        // When the user id is 0 and the build characteristics read car, no server is created and
        // success is reported, so neither init nor openSession retries.
        if (UserHandleEx.myUserId() == 0 &&
                TextUtils.equals("car", SystemPropertiesEx.get(
                "ro.build.characteristics", "default"))) {
            Logger.info(TAG, "does not need to run in user u0, return");
            return true;
        }
        // compareAndSet lets a single caller claim creation. Because the method is synchronized, a
        // later caller sees the flag already set and returns true.
        if (mIsSessionServerCreated.compareAndSet(false, true)) {
            Logger.info(TAG, "createSessionServer start");
            int resultCode = SessionService.createSessionServer(mConfig.getSessionPkgName(),
                    mConfig.getSessionName(), sessionListener);
            // A non-zero result clears the flag, so the next call, such as the rescheduled init,
            // attempts creation again.
            mIsSessionServerCreated.set(resultCode == 0);
            Logger.info(TAG, "createSessionServer end, resultCode: " + resultCode);
            return resultCode == 0;
        } else {
            Logger.info(TAG, "SessionServer already exist");
            return true;
        }
    }

    /**
     * openSession
     *
     * @param channelConfig channelConfig
     * @param channelResult channelResult
     * @return Session
     */
    private Optional<Session> openSession(ChannelConfig channelConfig,
                                          ChannelResult channelResult) {
        // Returns empty without writing anything to channelResult.
        if (channelConfig == null) {
            return Optional.empty();
        }
        // Makes sure the server exists first; its result is ignored, and the open is attempted
        // either way.
        createSessionServer(mSessionListener);
        Logger.info(TAG, String.format(Locale.ROOT, "openSession start: %s", channelConfig));
        SessionAttribute sessionAttribute = getSessionAttribute(channelConfig);
        Session newSession = SessionService.openSession(SESSION_NAME, SESSION_NAME, channelConfig.getDeviceId(),
                "", sessionAttribute);
        // Read right after openSession, and copied into channelResult only when no session came
        // back.
        int errorCode = SessionService.getErrorCode();
        Logger.info(TAG,
                String.format(Locale.ROOT, "openSession end: %s, session: %s, errorCode: %d", channelConfig,
                newSession, errorCode));
        // A returned session may be server side; openSessionBySoftBus checks this before caching
        // it.
        if (newSession != null) {
            Logger.info(TAG, "openSession, isServerSide: " + newSession.isServerSide());
            return Optional.of(newSession);
        }
        // On failure the caller's result object gets the requested route type and the service
        // error code; on success it is left untouched.
        if (channelResult != null) {
            channelResult.setRouteType(channelConfig.getRouteType());
            channelResult.setErrorCode(errorCode);
        }
        return Optional.empty();
    }

    /**
     * Builds the attribute passed to openSession. Attribute 1 is {3} for route type 2 and {2, 4}
     * for any other route, such as -1 from a non-P2P ChannelType.
     */
    private SessionAttribute getSessionAttribute(ChannelConfig channelConfig) {
        SessionAttribute sessionAttribute = new SessionAttribute(2);
        // P2P信道与其他信道使用不同的路由属性
        if (channelConfig.getRouteType() == 2) {
            sessionAttribute.setAttribute(1,
                new int[]{3});
        } else {
            sessionAttribute.setAttribute(1,
                new int[]{2, 4});
        }
        return sessionAttribute;
    }

    /**
     * init
     *
     * @param config ChannelManagerConfig
     */
    @Override
    public void init(ChannelManagerConfig config) {
        // Must be called before any open or close, because createSessionServer reads mConfig and
        // the keep-alive helpers call mPowerKit.
        mConfig = config;
        mPowerKit = new LauncherPowerKit(config.getContext(), config.getSessionPkgName());
        init();
    }

    private void init() {
        // The first call makes the counter 1. After five failed attempts, the sixth call sees 6 >
        // 5 and stops until release resets the counter.
        int retry = mRetryTimes.incrementAndGet();
        if (retry > MAX_RETRY_TIMES) {
            Logger.err(TAG, "createSessionServer over max times");
            return;
        }
        Executors.OFFLOAD_EXECUTOR.execute(() -> {
            if (!createSessionServer(mSessionListener)) {
                // A failed attempt reschedules init after DELAY_TIME, and that call increments the
                // counter again.
                Executors.OFFLOAD_EXECUTOR.execute(this::init, DELAY_TIME);
            }
        });
    }

    /**
     * release
     */
    @Override
    public void release() {
        Executors.OFFLOAD_EXECUTOR.execute(() -> {
            // Removes the server only if it is marked created, and clears the flag so a later init
            // can create it again.
            if (mIsSessionServerCreated.compareAndSet(true, false)) {
                int resultCode = SessionService.removeSessionServer(SESSION_PKG_NAME, SESSION_NAME);
                Logger.info(TAG, "removeSessionServer resultCode = " + resultCode);
            }
        });
        // Reset on the calling thread, while the removal above runs later on the executor.
        mRetryTimes.set(0);
    }

    /**
     * openSessionBySoftBus
     *
     * @param channelConfig channelConfig
     * @param channelResult channelResult
     * @return ChannelContext
     */
    private Optional<ChannelContext> openSessionBySoftBus(ChannelConfig channelConfig,
                                                          ChannelResult channelResult) {
        // For a non-P2P config this lookup uses route type 3 as the key, whatever route type the
        // config holds.
        ChannelUnion channelUnion = getClientChannel(channelConfig);
        // 信道缓存中已存在
        if ((channelUnion != null) && (channelUnion.mSession != null)) {
            // A live cached session is reused without reopening, and a P2P device is marked
            // connected again. A dead one is closed and removed before a new open.
            if (channelUnion.mSession.isAlive()) {
                Logger.info(TAG, "openSessionBySoftBus: already has session");
                if (channelConfig.getRouteType() == 2) {
                    mP2pConnectedSet.add(channelConfig.getDeviceId());
                }
                return Optional.ofNullable(channelUnion.mChannelContext);
            } else {
                // 若信道已失活，则先回收后，再重新建立信道
                removeClientChannel(channelUnion.mChannelConfig, channelUnion.mSession);
            }
        }

        // 尝试打开软总线信道
        Optional<Session> session = openSession(channelConfig, channelResult);
        // A server-side session returned here is neither cached nor returned; only client-side
        // sessions become client channels.
        if (session.isPresent() && !session.get().isServerSide()) {
            // The cache key takes the route type the session reports, not the one requested. For
            // example, a request with -1 is stored under the session's route, while later non-P2P
            // lookups search route type 3.
            ChannelConfig key = new ChannelConfig(channelConfig.getDeviceId(),
                session.get().getRouteType());
            channelUnion = new ChannelUnion(session.get(), key);
            // If another thread cached the same key first, putClientChannel keeps that entry, and
            // the union built here is returned without being stored.
            putClientChannel(key, channelUnion);
            Logger.info(TAG,
                    String.format(Locale.ROOT, "openSessionBySoftBus finish: %s", key));
            if (channelConfig.getRouteType() == 2) {
                mP2pConnectedSet.add(channelConfig.getDeviceId());
            }
            return Optional.of(channelUnion.mChannelContext);
        }
        Logger.info(TAG,
                String.format(Locale.ROOT, "openSessionBySoftBus error: %s", channelConfig));
        return Optional.empty();
    }

    /**
     * removeSessionFromMap
     *
     * @param deviceId    deviceId
     * @param channelType channelType
     */
    public void removeSessionFromMap(String deviceId, ChannelType channelType) {
        // Maps the type to a route type and closes the matching client entry, like closeChannel,
        // but without first taking the outer client lock.
        ChannelConfig newChannelConfig = new ChannelConfig(deviceId, getRouteType(channelType));
        closeChannelAndRemoveClient(newChannelConfig);
    }

    @Override
    public Optional<ChannelContext> openChannel(String deviceId, ChannelType channelType) {
        // A null channelResult means open failures are only logged, not reported back.
        return openChannel(deviceId, channelType, null);
    }

    @Override
    public Optional<ChannelContext> openChannel(String deviceId, ChannelType channelType,
                                                ChannelResult channelResult) {
        int routType = getRouteType(channelType);
        return openChannel(deviceId, routType, channelResult);
    }

    private int getRouteType(ChannelType channelType) {
        // WIFI_P2P maps to route type 2, which selects the P2P map and attributes; every other
        // type maps to -1.
        return channelType == ChannelType.WIFI_P2P ? 2 : -1;
    }

    private Optional<ChannelContext> openChannel(String deviceId, int routeType, ChannelResult channelResult) {
        ChannelConfig channelConfig = new ChannelConfig(deviceId, routeType);
        Logger.info(TAG, "openChannel: channelConfig: " + channelConfig);
        return openSessionBySoftBus(channelConfig, channelResult);
    }

    /**
     * closeChannel
     *
     * @param channelConfig channelConfig
     */
    @Override
    public void closeChannel(ChannelConfig channelConfig) {
        if (channelConfig == null) {
            return;
        }
        // The lookup and removal run under the matching client lock, so they cannot interleave
        // with putClientChannel on that map. The helpers take the same monitor again, which Java's
        // reentrant locks allow.
        if (channelConfig.getRouteType() == 2) {
            synchronized (mP2pClientChannelLock) {
                closeChannelAndRemoveClient(channelConfig);
            }
        } else {
            synchronized (mOtherClientChannelLock) {
                closeChannelAndRemoveClient(channelConfig);
            }
        }
    }

    private void closeChannelAndRemoveClient(ChannelConfig channelConfig) {
        ChannelUnion channelUnion = getClientChannel(channelConfig);
        if (channelUnion == null) {
            Logger.info(TAG,
                    String.format(Locale.ROOT, "channel: %s not opened", channelConfig));
        } else if (channelUnion.isServerSide()) {
            Logger.info(TAG,
                    String.format(Locale.ROOT, "channel: %s is serverSide, can’t be closed",
                            channelConfig));
            removeClientChannel(channelUnion.mChannelConfig, null);
        } else {
            // Removes by the key the entry was stored under rather than the caller's config. A
            // request with route -1 therefore removes the entry kept under route type 3.
            removeClientChannel(channelUnion.mChannelConfig, channelUnion.mSession);
        }
    }

    /**
     * addChannelStateListener
     *
     * @param listener listener
     */
    @Override
    public void addChannelStateListener(ChannelStateListener listener) {
        // The contains check, which compares with equals, stops the same listener from being
        // notified twice per change.
        if (listener != null && !mStateListeners.contains(listener)) {
            mStateListeners.add(listener);
        }
    }

    /**
     * rmChannelStateListener
     *
     * @param listener listener
     */
    @Override
    public void rmChannelStateListener(ChannelStateListener listener) {
        if (listener != null) {
            mStateListeners.remove(listener);
        }
    }

    private void notifyChannelStateChange(ChannelConfig channelConfig,
                                          boolean isServerSide, int oldState, int newState) {
        // Listeners run synchronously on the calling thread, usually while a map lock is held.
        // They see 0 to 1 on every insert and 1 to 0 on every removal.
        mStateListeners.forEach(listener -> listener.onStateChange(channelConfig,
                isServerSide, oldState, newState));
    }

    private void putClientChannel(ChannelConfig channelConfig, ChannelUnion channelUnion) {
        if (channelConfig == null || channelUnion == null) {
            return;
        }
        if (channelConfig.getRouteType() == 2) {
            synchronized (mP2pClientChannelLock) {
                // Checked under the lock, so two opens for the same key cannot both insert. The
                // first entry wins, and notification and keep-alive are not repeated.
                if (mP2pClientChannelMap.containsKey(channelConfig)) {
                    Logger.info(TAG, String.format(Locale.ROOT,
                            "putClientChannel: %s already exist", channelConfig));
                    return;
                }
                mP2pClientChannelMap.put(channelConfig, channelUnion);
                notifyChannelStateChange(channelConfig, false, 0,
                        1);
                // Keep-alive is started on every successful insert, for client and server maps
                // alike.
                startKeepAlive();
            }
        } else {
            synchronized (mOtherClientChannelLock) {
                if (mOtherClientChannelMap.containsKey(channelConfig)) {
                    Logger.info(TAG, String.format(Locale.ROOT,
                            "putClientChannel: %s already exist", channelConfig));
                    return;
                }
                mOtherClientChannelMap.put(channelConfig, channelUnion);
                notifyChannelStateChange(channelConfig, false, 0,
                        1);
                startKeepAlive();
            }
        }
    }

    private void removeClientChannel(ChannelConfig channelConfig, Session session) {
        if (channelConfig == null) {
            return;
        }
        if (channelConfig.getRouteType() == 2) {
            synchronized (mP2pClientChannelLock) {
                // Only a non-null session is closed and unmarks the P2P device. Callers pass null
                // when the session is already closed or is server side.
                if (session != null) {
                    Logger.info(TAG, "rm channel " + channelConfig);
                    SessionService.closeSession(session);
                    mP2pConnectedSet.remove(channelConfig.getDeviceId());
                }
                // The removal and the 1 to 0 notification happen even if the key was not in the
                // map.
                mP2pClientChannelMap.remove(channelConfig);
                notifyChannelStateChange(channelConfig, false, 1,
                        0);
            }
        } else {
            synchronized (mOtherClientChannelLock) {
                if (session != null) {
                    Logger.info(TAG, "rm channel " + channelConfig);
                    SessionService.closeSession(session);
                }
                mOtherClientChannelMap.remove(channelConfig);
                notifyChannelStateChange(channelConfig, false, 1,
                        0);
            }
        }
        // Runs after the client lock is released, and stops keep-alive only when all three maps
        // are empty.
        stopKeepAliveIfNeed();
    }

    private void stopKeepAliveIfNeed() {
        if (mOtherClientChannelMap.isEmpty() && mP2pClientChannelMap.isEmpty() &&
            mServerChannelMap.isEmpty()) {
            mPowerKit.stopKeepAlive();
        }
    }

    private void startKeepAlive() {
        mPowerKit.startKeepAlive();
    }

    private void putServerChannel(ChannelConfig channelConfig, ChannelUnion channelUnion) {
        // The null check sits inside the lock, so every path through this method is serialised
        // with removeServerChannel.
        synchronized (mServerChannelLock) {
            if (channelConfig == null || channelUnion == null) {
                return;
            }
            // An existing entry for the key is kept, so a repeated open callback does not notify
            // or restart keep-alive.
            if (!mServerChannelMap.containsKey(channelConfig)) {
                mServerChannelMap.put(channelConfig, channelUnion);
                notifyChannelStateChange(channelConfig, true, 0, 1);
                startKeepAlive();
            } else {
                Logger.info(TAG, String.format(Locale.ROOT,
                        "putServerChannel: %s already exist", channelConfig));
            }
        }
    }

    private void removeServerChannel(ChannelConfig channelConfig) {
        synchronized (mServerChannelLock) {
            if (channelConfig != null) {
                // As with client removal, listeners get 1 to 0 whether or not the key was present.
                mServerChannelMap.remove(channelConfig);
                notifyChannelStateChange(channelConfig, true, 1,
                        0);
                stopKeepAliveIfNeed();
            }
        }
    }

    private ChannelUnion getClientChannel(ChannelConfig channelConfig) {
        if (channelConfig == null) {
            return null;
        }
        // P2P configs are looked up as given. Any other route type is replaced by 3, so a config
        // (device, -1) finds the entry stored as (device, 3).
        if (channelConfig.getRouteType() == 2) {
            synchronized (mP2pClientChannelLock) {
                return mP2pClientChannelMap.getOrDefault(channelConfig, null);
            }
        } else {
            synchronized (mOtherClientChannelLock) {
                ChannelConfig newChannelConfig = new ChannelConfig(
                        channelConfig.getDeviceId(), 3);
                return mOtherClientChannelMap.getOrDefault(newChannelConfig, null);
            }
        }
    }

    /**
     * registerP2pDisconnect
     *
     * @param deviceId    deviceId
     * @param disconnect  disconnect
     */
    public void registerP2pDisconnect(String deviceId, Consumer<Boolean> disconnect) {
        // Ignores an empty device id or a null callback.
        if (TextUtils.isEmpty(deviceId) || disconnect == null) {
            return;
        }
        // A device with no P2P session gets its callback fired at once with true instead of
        // stored. Otherwise the callback replaces any earlier one for that device.
        if (!mP2pConnectedSet.contains(deviceId)) {
            disconnect.accept(true);
        } else {
            mDisconnectListenerMap.put(deviceId, disconnect);
        }
    }

    /**
     * unregisterP2pDisconnect
     *
     * @param deviceId    deviceId
     */
    public void unregisterP2pDisconnect(String deviceId) {
        if (TextUtils.isEmpty(deviceId) || !mDisconnectListenerMap.containsKey(deviceId)) {
            return;
        }
        mDisconnectListenerMap.remove(deviceId);
    }

    /**
     * getInstance
     *
     * @return sessionManager
     */
    public static SessionManager getInstance() {
        return sSessionManager;
    }

    /**
     * Bundles a session with the SessionChannel wrapping it, the config it is stored under and a
     * context built from the shared task manager. The context and the union therefore share one
     * channel instance.
     */
    private class ChannelUnion {
        private Session mSession;
        private Channel mChannel;
        private ChannelContext mChannelContext;
        private ChannelConfig mChannelConfig;

        private ChannelUnion(Session session, ChannelConfig channelConfig) {
            mSession = session;
            mChannel = new SessionChannel(mSession);
            mChannelConfig = channelConfig;
            mChannelContext = new ChannelContext(mTaskManager, mChannel, mChannelConfig);
        }

        /**
         * Passes a session close on to the wrapped channel, so its users see the channel closed
         * before the cache entry goes away.
         */
        private void onSessionClosed() {
            if (mChannel != null) {
                mChannel.onChannelClosed();
            }
        }

        private void onBytesReceived(byte[] bytes) {
            if (mChannel != null) {
                mChannel.onBytesReceived(bytes);
            }
        }

        /**
         * Reports 0 when there is no context; otherwise it reports the context's own count.
         */
        private int getReferenceCount() {
            if (mChannelContext == null) {
                return 0;
            }
            return mChannelContext.getReferenceCount();
        }

        /**
         * A null session counts as client side.
         */
        private boolean isServerSide() {
            if (mSession != null) {
                return mSession.isServerSide();
            }
            return false;
        }
    }

    /**
     * Passed to createSessionServer. Keeps the maps and the P2P set in step with sessions the
     * service opens, closes or delivers bytes on.
     */
    private class SessionListener implements ISessionListener {
        @Override
        public int onSessionOpened(Session session) {
            if (session != null && session.getPeerDeviceId() != null) {
                int routeType = session.getRouteType();
                String deviceId = session.getPeerDeviceId();
                if (routeType == 2) {
                    // A P2P device is marked connected whether this side opened the session or the
                    // peer did.
                    mP2pConnectedSet.add(deviceId);
                }
                ChannelConfig channelConfig = new ChannelConfig(deviceId, routeType);

                Logger.info(TAG, String.format(Locale.ROOT,
                        "onSessionOpened, channelConfig: %s," + "isServerSide: %b",
                        channelConfig, session.isServerSide()));
                // Only server-side sessions are stored here; client-side ones are cached by
                // openSessionBySoftBus.
                if (session.isServerSide()) {
                    ChannelUnion serverChannel = new ChannelUnion(session, channelConfig);
                    putServerChannel(channelConfig, serverChannel);
                }
            }
            // Returns 0 in every case, including a null session or a missing peer id.
            return 0;
        }

        @Override
        public void onSessionClosed(Session session) {
            // The Optional wrappers let this log line run before the null check below.
            Logger.info(TAG,
                "onSessionClosed peer device:" +
                    AnonymizeUtils.anonymize(Optional.ofNullable(session).map(Session::getPeerDeviceId).orElse(null)) +
                    ",routeType:" +
                    Optional.ofNullable(session).map(Session::getRouteType).orElse(-1));
            if (session == null || session.getPeerDeviceId() == null) {
                return;
            }
            int routeType = session.getRouteType();
            String deviceId = session.getPeerDeviceId();
            ChannelConfig channelConfig = new ChannelConfig(deviceId, routeType);
            Logger.info(TAG, String.format(Locale.ROOT,
                    "onSessionClosed, channelConfig: %s," + "isServerSide: %b",
                    channelConfig, session.isServerSide()));
            // Only a device still marked connected fires its disconnect callback, which is then
            // removed, so a second close for the same device does not fire it again.
            if (routeType == 2 &&
                    mP2pConnectedSet.contains(deviceId)) {
                mP2pConnectedSet.remove(deviceId);
                Consumer<Boolean> disconnect = mDisconnectListenerMap.
                        getOrDefault(deviceId, null);
                if (disconnect != null) {
                    disconnect.accept(true);
                    mDisconnectListenerMap.remove(deviceId);
                }
            }
            // The channel is closed before its entry is removed. A null session is passed because
            // the service has already closed it.
            if (!session.isServerSide()) {
                // 关闭mSession关联的Channel
                ChannelUnion channelUnion = getClientChannel(channelConfig);
                if (channelUnion != null) {
                    channelUnion.onSessionClosed();
                }
                // 移除map中的缓存
                removeClientChannel(channelConfig, null);
            } else {
                // 移除map中的缓存
                removeServerChannel(channelConfig);
            }
        }

        @Override
        public void onMessageReceived(Session session, byte[] bytes) {
            // Logs only; the message payload is not used.
            Logger.info(TAG, " onMessageReceived");
        }

        @Override
        public void onBytesReceived(Session session, byte[] bytes) {
            if (session == null || bytes == null) {
                Logger.err(TAG, "onBytesReceived: session or byte is null");
                return;
            }
            // For example, a 10,485,761-byte payload is rejected here.
            if (bytes.length > MAX_LENGTH) {
                Logger.err(TAG, "bytes over max length");
                return;
            }
            String deviceId = session.getPeerDeviceId();
            // Without a peer id no config can be built, so the bytes are dropped.
            if (deviceId == null) {
                return;
            }
            int routeType = session.getRouteType();
            ChannelConfig channelConfig = new ChannelConfig(deviceId, routeType);
            Logger.info(TAG, String.format(Locale.ROOT,
                    "onBytesReceived, channelConfig: %s," + "isServerSide: %b",
                    channelConfig, session.isServerSide()));
            // Work is queued on mExecutorsManager keyed by device id. A new ChannelUnion wraps the
            // session for each payload instead of taking a cached entry from the maps.
            mExecutorsManager.execute(deviceId, () -> {
                ChannelUnion channelUnion = new ChannelUnion(session, channelConfig);
                channelUnion.onBytesReceived(bytes);
            });
        }

        @Override
        public boolean onDataAvailable(Session session, int i) {
            // Returns false for every call.
            return false;
        }
    }
}
