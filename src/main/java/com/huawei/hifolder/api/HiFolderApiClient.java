package com.huawei.hifolder.api;

import android.content.Context;

import com.huawei.hifolder.api.common.ConnectionResult;
import com.huawei.hifolder.api.internal.Api;
import com.huawei.hifolder.api.tabdetail.folder.FolderCatInfo;
import com.huawei.hifolder.support.api.client.ApiClient;
import com.huawei.hifolder.support.api.entity.core.ConnectInfo;
import com.huawei.hifolder.support.api.log.HiFolderLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ArgumentChecker;

/**
 * Api client.
 */
public abstract class HiFolderApiClient implements ApiClient {
    /**
     * Callbacks to connection.
     */
    public interface ConnectionCallbacks {
        /**
         * The cause of connection lost due to service disconnection.
         */
        int CAUSE_SERVICE_DISCONNECTED = 1;

        /**
         * The cause of connection lost due to network disconnection.
         */
        int CAUSE_NETWORK_LOST = 2;

        /**
         * Called when a connection to the service is established.
         *
         * @param clickAgree whether the user has agreed to the protocol.
         */
        void onConnected(boolean clickAgree);

        /**
         * Called when a connection to the service is suspended.
         * This could happen if the hosting application
         * dies (i.e. the service crashes) or if they terminate the connection
         * programmatically.
         *
         * @param cause the reason for the disconnection.
         * It will be set to one of the following values:
         *   CAUSE_SERVICE_DISCONNECTED and CAUSE_NETWORK_LOST.
         */
        void onConnectionSuspended(int cause);
    }

    /**
     * Callbacks to connect failed.
     */
    public interface OnConnectionFailedListener {
        /**
         * The listener called when the service connection has failed.
         *
         * @param result connect result.
         */
        void onConnectionFailed(ConnectionResult result);
    }

    /**
     * Represents {@link HiFolderApiClient} object builder.
     */
    public static final class Builder {
        /**
         * Guards creation of the single process-wide client shared by every Builder.
         */
        private static final Object LOCK = new Object();

        /**
         * Static: the first build fixes the context and API list for every later Builder.
         */
        private static CloudFolderApiClientImpl instance = null;

        private final Context context;

        private final Map<Api<?>, Api.ApiOptions> apiMap = new HashMap<Api<?>, Api.ApiOptions>();

        private ConnectionCallbacks connectionCallbacks;

        private OnConnectionFailedListener connectionFailedListener;

        /**
         * Constructor.
         *
         * @param context The application context.
         */
        public Builder(Context context) {
            ArgumentChecker.checkNotNull(context, "context must not be null.");
            // Keeps the application context, because the singleton outlives any caller.
            this.context = context.getApplicationContext();
        }

        /**
         * Add api in apiMap.
         *
         * @param api An options object to configure the api.
         * @return this Builder.
         */
        private Builder addApi(Api<? extends Api.ApiOptions.NotRequiredOptions> api) {
            // These APIs take no options, so each key maps to null.
            this.apiMap.put(api, null);
            return this;
        }

        /**
         * Register a listener to receive connection state callbacks.
         *
         * @param listener listener to handle connection state callbacks.
         * @return this Builder.
         */
        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            ArgumentChecker.checkNotNull(listener, "listener must not be null.");
            this.connectionCallbacks = listener;
            return this;
        }

        /**
         * Register a listener to receive connection failure notifications.
         *
         * @param listener Listener to handle connection failure notifications.
         * @return this Builder.
         */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            ArgumentChecker.checkNotNull(listener, "listener must not be null.");
            this.connectionFailedListener = listener;
            return this;
        }

        /**
         * Build {@link HiFolderApiClient} object.
         *
         * @param folderCatInfoList folderCatInfoList.
         * @return {@link HiFolderApiClient} instance.
         */
        public HiFolderApiClient build(List<FolderCatInfo> folderCatInfoList) {
            synchronized (LOCK) {
                if (instance == null) {
                    // Added only on the first build. The API names are read from this map for both
                    // connect and disconnect requests, and HashMap does not fix their order.
                    addApi(new Api<Api.ApiOptions.NotRequiredOptions>("Core.API"));
                    addApi(new Api<Api.ApiOptions.NotRequiredOptions>("AppRecommend.API"));
                    addApi(new Api<Api.ApiOptions.NotRequiredOptions>("AppTabDetail.API"));
                    addApi(new Api<Api.ApiOptions.NotRequiredOptions>("AppBiReport.API"));
                    addApi(new Api<Api.ApiOptions.NotRequiredOptions>("AppUISkip.API"));
                    addApi(new Api<Api.ApiOptions.NotRequiredOptions>("AppRemove.API"));
                    addApi(new Api<Api.ApiOptions.NotRequiredOptions>("FolderRemove.API"));
                    addApi(new Api<Api.ApiOptions.NotRequiredOptions>("NotifyUpdate.API"));
                    addApi(new Api<Api.ApiOptions.NotRequiredOptions>("DropApp.API"));
                    addApi(new Api<Api.ApiOptions.NotRequiredOptions>("CheckCreateContinuityFolder.API"));

                    instance = new CloudFolderApiClientImpl(context);
                    instance.setApiMap(apiMap);
                    // Logging is initialised once, together with the singleton.
                    HiFolderLog.init(context, 4, "HiFolderSdk");
                }
                // These run under the lock on every build and overwrite the shared instance. A
                // Builder with no listeners keeps those registered by an earlier Builder.
                instance.setFolderCatInfoList(folderCatInfoList);
                if (connectionCallbacks != null) {
                    instance.setConnectionCallbacks(connectionCallbacks);
                }
                if (connectionFailedListener != null) {
                    instance.setConnectionFailedListener(connectionFailedListener);
                }
                return instance;
            }
        }
    }

    @Override
    public abstract boolean isConnected();

    public abstract boolean isConnecting();

    public abstract void connect(boolean isAutoConnect);

    public abstract void connect(boolean isAutoConnect, int connectType);

    public abstract void connect(boolean isAutoConnect, int connectType, List<FolderCatInfo> folderCatInfoList);

    public abstract void connect(boolean isAutoConnect, int connectType, String folderType, boolean isHaveInstalledApps,
        boolean isHaveContinuityApps);

    public abstract void connect(boolean isAutoConnect, int connectType, String folderType, boolean isHaveInstalledApps,
        boolean isHaveContinuityApps, boolean isForceConnect);

    public abstract void connect(ConnectInfo info);

    public abstract void disconnect();

    public abstract void setConnectionCallbacks(ConnectionCallbacks connectionCallbacks);

    public abstract void setConnectionFailedListener(OnConnectionFailedListener listener);
}
