package com.huawei.hifolder.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.huawei.hifolder.api.common.CommonCode;
import com.huawei.hifolder.api.common.ConnectionResult;
import com.huawei.hifolder.api.recommend.AppinfoListResult;
import com.huawei.hifolder.api.recommend.HiFolderRecommend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The cloud-folder service is not installed here: connecting ends in the client's own failure, and a
 * request on the unconnected client ends in a failed result, never in data.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudFolderApiClientImplTest {
    @Test
    public void connectWithoutServiceFailsAndRequestsFailWithInternalError() {
        Context context = RuntimeEnvironment.getApplication();
        List<ConnectionResult> failures = new ArrayList<>();
        HiFolderApiClient client = new HiFolderApiClient.Builder(context)
            .addOnConnectionFailedListener(failures::add)
            .build(new ArrayList<>());

        client.connect(true, 0);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, failures.size());
        assertEquals("bound, but no core service answered", 10, failures.get(0).getErrorCode());
        assertFalse(client.isConnected());
        assertFalse(client.isConnecting());

        List<AppinfoListResult> results = new ArrayList<>();
        HiFolderRecommend.APP_RECOMMEND_API.getAppList(client, "Games", 0).setResultCallback(results::add);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, results.size());
        assertNotNull(results.get(0).getStatus());
        assertEquals(CommonCode.ErrorCode.INTERNAL_ERROR, results.get(0).getStatus().getStatusCode());
        assertFalse(results.get(0).getStatus().isSuccess());
    }
}
