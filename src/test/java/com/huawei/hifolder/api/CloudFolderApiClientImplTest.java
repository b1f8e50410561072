/*
 * Exercises HiFolderApiClient twice, once with no cloud-folder service bound and once with an
 * in-process ICoreService stub. The stub is bound through Robolectric and encodes its replies with
 * MessageCodec. Each test calls connect and idles the main looper so connection callbacks run,
 * then sends one API request and idles again before checking the single result. The order matters:
 * a request's outcome depends on what the connect step left behind.
 */
package com.huawei.hifolder.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.huawei.hifolder.api.common.CommonCode;
import com.huawei.hifolder.api.common.ConnectionResult;
import com.huawei.hifolder.api.recommend.AppinfoListResult;
import com.huawei.hifolder.api.recommend.HiFolderRecommend;
import com.huawei.hifolder.api.ui.DisplayResult;
import com.huawei.hifolder.api.ui.HiFolderUiSkip;
import com.huawei.hifolder.core.service.aidl.IMessageEntity;
import com.huawei.hifolder.core.service.aidl.MessageCodec;
import com.huawei.hifolder.core.service.aidl.ResponseHeader;
import com.huawei.hifolder.framework.aidl.DataBuffer;
import com.huawei.hifolder.framework.aidl.ICoreService;
import com.huawei.hifolder.framework.aidl.IRemoteCallback;
import com.huawei.hifolder.support.api.client.Status;
import com.huawei.hifolder.support.api.entity.core.ConnectResp;
import com.huawei.hifolder.support.api.entity.core.CoreNaming;
import com.huawei.hifolder.support.api.entity.uiskip.AppClickResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The cloud-folder client's connection and requests. The cloud-folder app is not installed here, so
 * without a service connecting ends in the client's own failure and a request ends in a failed result,
 * never in data.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudFolderApiClientImplTest {
    @Test
    public void connectWithoutServiceFailsAndRequestsFailWithInternalError() {
        Context context = RuntimeEnvironment.getApplication();
        List<ConnectionResult> failures = new ArrayList<>();
        // Every connection failure the client reports is collected, so the test can check there is
        // exactly one.
        HiFolderApiClient client = new HiFolderApiClient.Builder(context)
            .addOnConnectionFailedListener(failures::add)
            .build(new ArrayList<>());

        client.connect(true, 0);
        // Connection results are posted to the main looper; without idling, failures would still
        // be empty.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, failures.size());
        // Code 10 is the client's own failure here, as the assertion message states, not an error
        // from a service.
        assertEquals("bound, but no core service answered", 10, failures.get(0).getErrorCode());
        assertFalse(client.isConnected());
        // After the failure the client is neither connected nor still connecting, so a later
        // request cannot wait on a connection.
        assertFalse(client.isConnecting());

        List<AppinfoListResult> results = new ArrayList<>();
        // A request on the unconnected client still calls back exactly once, with a failed status
        // instead of data.
        HiFolderRecommend.APP_RECOMMEND_API.getAppList(client, "Games", 0).setResultCallback(results::add);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, results.size());
        assertNotNull(results.get(0).getStatus());
        // INTERNAL_ERROR is the status code the unconnected request ends with.
        assertEquals(CommonCode.ErrorCode.INTERNAL_ERROR, results.get(0).getStatus().getStatusCode());
        assertFalse(results.get(0).getStatus().isSuccess());
    }

    /**
     * A core service in this process answers: the client connects, and a refused app click comes back
     * as a failed display result.
     */
    @Test
    public void repliesOfTheServiceAreDecodedIntoResults() {
        Context context = RuntimeEnvironment.getApplication();
        MessageCodec codec = new MessageCodec();
        // Answers every call at once through the callback: the connect uri gets a ConnectResp, and
        // any other uri gets a refused AppClickResp.
        ICoreService.Stub service = new ICoreService.Stub() {
            @Override
            public void call(DataBuffer request, IRemoteCallback callback) throws android.os.RemoteException {
                IMessageEntity body;
                if (CoreNaming.connect.equals(request.uri)) {
                    ConnectResp resp = new ConnectResp();
                    // isClickAgree true is what reaches onConnected, as checked against agreed
                    // below.
                    resp.isClickAgree = true;
                    body = resp;
                } else {
                    AppClickResp resp = new AppClickResp();
                    resp.setSuccess(false);
                    resp.setToastContent("Not available");
                    body = resp;
                }
                // The reply echoes the request's uri and carries a header with code 0 plus one
                // body, each encoded into a Bundle by MessageCodec.
                DataBuffer reply = new DataBuffer(request.uri);
                reply.header = codec.encode(new ResponseHeader(0), new Bundle());
                reply.addBody(codec.encode(body, new Bundle()));
                callback.call(reply);
            }
        };
        // Robolectric hands this stub to any bindService call for this component, so the name must
        // be the one the client binds.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
            new ComponentName("com.huawei.hifolder", "com.huawei.hifolder.core.service.HiFolderCoreService"), service);
        List<Boolean> agreed = new ArrayList<>();
        HiFolderApiClient client = new HiFolderApiClient.Builder(context)
            .addConnectionCallbacks(new HiFolderApiClient.ConnectionCallbacks() {
                @Override
                public void onConnected(boolean clickAgree) {
                    // Records the flag decoded from the ConnectResp; a single entry shows the
                    // connection reported once.
                    agreed.add(clickAgree);
                }

                @Override
                public void onConnectionSuspended(int cause) {
                }
            })
            .build(new ArrayList<>());

        client.connect(true, 0);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(client.isConnected());
        assertEquals(1, agreed.size());
        assertTrue(agreed.get(0));

        List<DisplayResult> results = new ArrayList<>();
        // The click goes through the stub's else branch, which answers setSuccess(false) with a
        // toast text.
        HiFolderUiSkip.UI_SKIP_API.clickAppItem(client, "Games", "com.example.game", 0).setResultCallback(results::add);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, results.size());
        // The header code was 0, yet the display result is STATUS_FAIL, so the body's refusal
        // decides the result.
        assertEquals(Status.STATUS_FAIL, results.get(0).getStatus());

        client.disconnect();
        // Idled so the disconnection is processed before isConnected is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(client.isConnected());
    }
}
