/*
 * Connects to a remote core service over an Android bound-service link and runs a connect and
 * disconnect handshake across it. Progress is tracked in an AtomicInteger holding one of four
 * ConnectionStatus values. Each connect overload stores its options in fields and calls
 * startConnect, which checks service availability, marks CONNECTING and binds; onServiceConnected
 * then sends the connect request. That request's result is posted to the main looper and either
 * sets CONNECTED or unbinds and reports failure. disconnect sends a disconnect request and marks
 * DISCONNECTING; its result either reuses the binding for a newer connect or unbinds.
 */
package com.huawei.hifolder.api;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.huawei.hifolder.api.common.ConnectionResult;
import com.huawei.hifolder.api.internal.Api;
import com.huawei.hifolder.api.internal.HuaweiMobileServicesUtil;
import com.huawei.hifolder.api.internal.ipc.IPCTransport;
import com.huawei.hifolder.api.tabdetail.folder.FolderCatInfo;
import com.huawei.hifolder.framework.aidl.ICoreService;
import com.huawei.hifolder.support.api.ResolveResult;
import com.huawei.hifolder.support.api.client.ResultCallback;
import com.huawei.hifolder.support.api.client.Status;
import com.huawei.hifolder.support.api.entity.core.ConnectInfo;
import com.huawei.hifolder.support.api.entity.core.ConnectResp;
import com.huawei.hifolder.support.api.entity.core.DisconnectInfo;
import com.huawei.hifolder.support.api.entity.core.DisconnectResp;
import com.huawei.hifolder.support.api.log.HiFolderLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import unnamed.CoreApi;
import unnamed.FingerprintHelper;

public class CloudFolderApiClientImpl extends HiFolderApiClient implements ServiceConnection {
    private static final String TAG = "CloudFolderApiClientImpl";

    private HiFolderApiClient.ConnectionCallbacks connectionCallbacks;

    private HiFolderApiClient.OnConnectionFailedListener connectionFailedListener;

    private Map<Api<?>, Api.ApiOptions> apiMap;

    private final Context context;

    private String appId = "123456";

    private ICoreService service;

    private int entryType;

    /**
     * Starts at DISCONNECTED; CONNECTING and CONNECTED make startConnect return early,
     * DISCONNECTING does not.
     */
    private AtomicInteger connectionStatus = new AtomicInteger(ConnectionStatus.DISCONNECTED);

    private String folderType = "Hifolder";

    private List<FolderCatInfo> folderCatInfoList = new ArrayList<FolderCatInfo>();

    /**
     * Prevents a second unbindService call for the same binding. It is cleared on each bind and
     * on each onServiceConnected.
     */
    private boolean serviceUnbound = false;

    private boolean haveInstalledApps;
    private boolean haveContinuityApps = false;
    private int apiVersionCode;
    private boolean isAutoConnect = true;
    private boolean forceConnect = false;
    /**
     * Only connect(ConnectInfo) changes this field. While it is non-null, sendConnectRequest sends
     * this object and takes auto-connect, entry type, folder type, the installed and continuity
     * flags and force-connect from it. The fields written by the other overloads are then not used
     * for these.
     */
    private ConnectInfo connectInfo = null;

    public CloudFolderApiClientImpl(Context context) {
        this.context = context;
    }

    @Override
    public void connect(ConnectInfo info) {
        // A null info clears the stored ConnectInfo, so the field values apply again, and the bind
        // uses entry type 0.
        this.connectInfo = info;
        apiVersionCode = 6;
        startConnect(info != null ? info.getEntryType() : 0);
    }

    @Override
    public void connect(boolean isAutoConnect) {
        // Goes through connect(isAutoConnect, 0) to the five-argument overload, which reuses the
        // current folderType field and sets installed apps true and continuity apps false.
        connect(isAutoConnect, 0);
    }

    @Override
    public void connect(boolean isAutoConnect, int entry) {
        connect(isAutoConnect, entry, folderType, true, false);
    }

    @Override
    public void connect(boolean isAutoConnect, int entry, List<FolderCatInfo> folderCatInfoList) {
        // Unlike the other overloads, this keeps folderType, haveContinuityApps, forceConnect and
        // apiVersionCode as earlier calls left them; apiVersionCode stays 0 if no other overload
        // has run.
        this.folderCatInfoList = folderCatInfoList;
        this.isAutoConnect = isAutoConnect;
        this.entryType = entry;
        haveInstalledApps = true;
        startConnect(entry);
    }

    @Override
    public void connect(boolean isAutoConnect, int entry, String folderType, boolean haveInstalledApps,
            boolean isHaveContinuityApps) {
        this.isAutoConnect = isAutoConnect;
        this.entryType = entry;
        this.folderType = folderType;
        this.haveInstalledApps = haveInstalledApps;
        this.haveContinuityApps = isHaveContinuityApps;
        this.forceConnect = false;
        this.apiVersionCode = 6;
        startConnect(entry);
    }

    @Override
    public void connect(boolean isAutoConnect, int entry, String folderType, boolean isHaveInstalledApps,
            boolean isHaveContinuityApps, boolean isForceConnect) {
        this.isAutoConnect = isAutoConnect;
        this.entryType = entry;
        this.folderType = folderType;
        this.haveInstalledApps = isHaveInstalledApps;
        this.haveContinuityApps = isHaveContinuityApps;
        this.forceConnect = isForceConnect;
        this.apiVersionCode = 6;
        startConnect(entry);
    }

    @Override
    public void disconnect() {
        int status = connectionStatus.get();
        HiFolderLog.i(TAG, "Enter disconnect, Connection Status: " + status);
        // Only a pending or active connection is disconnected; in any other state the call does
        // nothing. The posted result handler later decides whether to unbind.
        if (status == ConnectionStatus.CONNECTING || status == ConnectionStatus.CONNECTED) {
            sendDisconnectRequest();
            connectionStatus.set(ConnectionStatus.DISCONNECTING);
        }
    }

    @Override
    public String getAppId() {
        return appId;
    }

    @Override
    public Context getContext() {
        return context;
    }

    public List<FolderCatInfo> getFolderCatInfoList() {
        return folderCatInfoList;
    }

    @Override
    public String getPackageName() {
        return context.getPackageName();
    }

    public ICoreService getService() {
        return service;
    }

    @Override
    public String getTransportName() {
        return IPCTransport.class.getName();
    }

    @Override
    public boolean isConnected() {
        return connectionStatus.get() == ConnectionStatus.CONNECTED;
    }

    @Override
    public boolean isConnecting() {
        return connectionStatus.get() == ConnectionStatus.CONNECTING;
    }

    @Override
    public void onServiceConnected(final ComponentName name, final IBinder iBinder) {
        service = ICoreService.Stub.asInterface(iBinder);
        // Cleared here so that the unbind in the null branch, or any later one, actually calls
        // unbindService.
        this.serviceUnbound = false;
        if (service == null) {
            HiFolderLog.i(TAG, "In onServiceConnected, mCoreService must not be null.");
            HiFolderLog.d(TAG, "onServiceConnected unbindService service=" + this);
            unbindCoreService();
            connectionStatus.set(ConnectionStatus.DISCONNECTED); // 目前逻辑是直接解绑了服务，而没有断开连接，所以认为其是断开连接的状态
            if (connectionFailedListener != null) {
                connectionFailedListener.onConnectionFailed(new ConnectionResult(10));
            }
            return;
        }
        // If disconnect ran while the bind was pending, the state is DISCONNECTING and no connect
        // request is sent.
        if (connectionStatus.get() == ConnectionStatus.CONNECTING) {
            sendConnectRequest();
        }
    }

    @Override
    public void onServiceDisconnected(final ComponentName name) {
        HiFolderLog.i(TAG, "Enter onServiceDisconnected.");
        // The binding is released here, so a later connect binds again.
        unbindCoreService();
        service = null;
        connectionStatus.set(ConnectionStatus.DISCONNECTED);
        if (connectionCallbacks != null) {
            connectionCallbacks.onConnectionSuspended(HiFolderApiClient.ConnectionCallbacks.CAUSE_SERVICE_DISCONNECTED);
        }
    }

    public void setApiMap(Map<Api<?>, Api.ApiOptions> apiMap) {
        this.apiMap = apiMap;
    }

    @Override
    public void setConnectionCallbacks(HiFolderApiClient.ConnectionCallbacks connectionCallback) {
        this.connectionCallbacks = connectionCallback;
    }

    @Override
    public void setConnectionFailedListener(HiFolderApiClient.OnConnectionFailedListener listener) {
        this.connectionFailedListener = listener;
    }

    public void setFolderCatInfoList(List<FolderCatInfo> folderCatInfoList) {
        this.folderCatInfoList = folderCatInfoList;
    }

    private void bindCoreService(int connectType) {
        // The explicit package and class name target one service; connectType travels as an intent
        // extra for that service to read.
        Intent intent = new Intent("com.huawei.hifolder.core.aidlservice");
        intent.setPackage("com.huawei.hifolder");
        intent.putExtra("connectType", connectType);
        intent.setClassName("com.huawei.hifolder", "com.huawei.hifolder.core.service.HiFolderCoreService");
        // Reset before binding so that the next unbindCoreService releases this binding.
        serviceUnbound = false;
        boolean result = context.bindService(intent, this, Context.BIND_AUTO_CREATE);
        HiFolderLog.i(TAG, "bind service result=" + result);
        // On bind failure the CONNECTING state set by startConnect is rolled back and the failure
        // listener gets a fixed code.
        if (!result) {
            connectionStatus.set(ConnectionStatus.DISCONNECTED); // 连接失败，设置为断开连接状态
            if (connectionFailedListener != null) {
                connectionFailedListener.onConnectionFailed(new ConnectionResult(8));
            }
        }
    }

    /**
     * Runs on the main thread through the Handler in sendConnectRequest. Success is decided by
     * comparing the whole Status with Status.SUCCESS. onConnected gets isClickAgree from a
     * ConnectResp value, or false when the value is missing or of another type.
     */
    private void onConnectionResult(ResolveResult<?> result) {
        int statusCode = result.getStatus().getStatusCode();
        HiFolderLog.i(TAG, "Enter onConnectionResult, connect to server result: " + statusCode);
        if (Status.SUCCESS.equals(result.getStatus())) {
            ConnectResp resp = null;
            if (result.getValue() != null && result.getValue() instanceof ConnectResp) {
                resp = (ConnectResp) result.getValue();
            }

            connectionStatus.set(ConnectionStatus.CONNECTED); // 连接成功，设置为连接状态
            if (connectionCallbacks != null) {
                connectionCallbacks.onConnected(resp != null ? resp.isClickAgree : false);
            }
        } else {
            HiFolderLog.i(TAG, "onConnectionResult unbindService service");
            // A failed handshake releases the binding and passes the server's own status code to
            // the failure listener.
            unbindCoreService();
            connectionStatus.set(ConnectionStatus.DISCONNECTED); // 连接失败，设置为断开连接状态
            if (connectionFailedListener != null) {
                connectionFailedListener.onConnectionFailed(new ConnectionResult(statusCode));
            }
        }
    }

    private void onDisconnectionResult(ResolveResult<DisconnectResp> result) {
        HiFolderLog.i(TAG, "Enter onDisconnectionResult, disconnect from server result: "
            + result.getStatus().getStatusCode());
        // The status code is only logged; what happens next depends only on the current state.
        if (connectionStatus.get() == ConnectionStatus.CONNECTING) {
            // A connect call followed the disconnect, so the binding is kept for it.
            if (service != null) {
                sendConnectRequest();
            }
            return;
        }

        HiFolderLog.i(TAG, "onDisconnectionResult unbindService service=" + this);
        // Otherwise the binding is released, and callbacks see a suspension with
        // CAUSE_SERVICE_DISCONNECTED, the same cause as a lost service.
        unbindCoreService();
        connectionStatus.set(ConnectionStatus.DISCONNECTED);
        if (connectionCallbacks != null) {
            connectionCallbacks.onConnectionSuspended(HiFolderApiClient.ConnectionCallbacks.CAUSE_SERVICE_DISCONNECTED);
        }
    }

    private void sendConnectRequest() {
        HiFolderLog.i(TAG, "Enter sendConnectApiServceRequest.");
        // When connectInfo is set, ci is that same object, so every setter below writes into the
        // caller's ConnectInfo; otherwise a fresh one is filled from the fields.
        ConnectInfo ci = connectInfo != null ? connectInfo : new ConnectInfo();

        FingerprintHelper keyStoreManager = new FingerprintHelper(context);
        String fingerPrint = keyStoreManager.getFingerprint(context.getPackageName());
        // A null fingerprint is replaced so that the request never carries null.
        ci.setFingerprint(fingerPrint != null ? fingerPrint : "");
        List<String> clientApiNameList = new ArrayList<>();
        // The request lists the name of every Api key in apiMap, or no names when setApiMap was
        // never called; HiFolderApiClient.Builder registers ten.
        if (apiMap != null) {
            for (Api<?> api : apiMap.keySet()) {
                clientApiNameList.add(api.getApiName());
            }
        }
        ci.setApiNameList(clientApiNameList);
        ci.setIsAutoConnect(this.connectInfo == null ? isAutoConnect : connectInfo.getIsAutoConnect());
        ci.setEntryType(this.connectInfo == null ? entryType : connectInfo.getEntryType());
        ci.setFolderType(this.connectInfo == null ? folderType : connectInfo.getFolderType());
        ci.setHaveInstalledApps(this.connectInfo == null ? haveInstalledApps : connectInfo.isHaveInstalledApps());
        ci.setHaveContinuityApps(this.connectInfo == null ? haveContinuityApps : connectInfo.isHaveContinuityApps());
        ci.setSupportNewVersion(true);
        // The folder category list, the version code and the support flag always come from this
        // client, even when connectInfo supplies the rest.
        ci.setFolderCatInfoList(folderCatInfoList);
        ci.setHiFolderApiVersionCode(apiVersionCode);
        ci.setForceConnect(this.connectInfo == null ? forceConnect : connectInfo.isForceConnect());
        CoreApi.connect(this, ci).setResultCallback(new ResultCallback<ResolveResult<ConnectResp>>() {
            @Override
            public void onResult(final ResolveResult<ConnectResp> result) {
                // The remote result is handed to the main thread, so state changes and listener
                // calls happen there whatever thread delivers it.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        onConnectionResult(result);
                    }
                });
            }
        });
    }

    private void sendDisconnectRequest() {
        // Lists the same API names as the connect request.
        DisconnectInfo di = new DisconnectInfo();
        di.apiNameList = new ArrayList<>();
        if (apiMap != null) {
            for (Api<?> api : apiMap.keySet()) {
                di.apiNameList.add(api.getApiName());
            }
        }

        CoreApi.disconnect(this, di).setResultCallback(new ResultCallback<ResolveResult<DisconnectResp>>() {
            @Override
            public void onResult(final ResolveResult<DisconnectResp> result) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        onDisconnectionResult(result);
                    }
                });
            }
        });
    }

    private void unbindCoreService() {
        HiFolderLog.i(TAG, "enter unbindCoreService");
        // Guards against a second unbind of one binding. Any exception from unbindService is
        // logged and dropped, and the flag is set either way, so the unbind is not retried.
        if (!serviceUnbound) {
            try {
                HiFolderLog.i(TAG, "start unbindCoreService");
                context.unbindService(this);
            } catch (Exception ex) {
                HiFolderLog.e(TAG, "unbind exception");
            }
            serviceUnbound = true;
            HiFolderLog.d(TAG, "end unbindCoreService");
        }
    }

    private void startConnect(int connectType) {
        // Calls made while connecting or connected return here after the caller has already
        // overwritten the option fields.
        if (isConnected() || isConnecting()) {
            return;
        }

        int result = HuaweiMobileServicesUtil.isHuaweiMobileServicesAvailable(context);
        HiFolderLog.i(TAG, "In connect, isHuaweiMobileServicesAvailable result: " + result);
        // Only an availability result of 0 starts a bind; any other result goes to the failure
        // listener as its code, and the state stays as it was.
        if (result == 0) {
            connectionStatus.set(ConnectionStatus.CONNECTING); // 此时还并未建立连接
            bindCoreService(connectType);
        } else {
            if (connectionFailedListener != null) {
                connectionFailedListener.onConnectionFailed(new ConnectionResult(result)); // 此时还没有建立连接，认为处于未连接状态
            }
        }
    }

    /**
     * Plain int codes stored in connectionStatus; only equality checks read them.
     */
    private static class ConnectionStatus {
        public static final int DISCONNECTED = 1;
        public static final int CONNECTING = 2;
        public static final int CONNECTED = 3;
        public static final int DISCONNECTING = 4;
    }
}
