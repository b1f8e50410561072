// Stand-in for the HMS client's core API (package lost in the first commit): sends the connect and
// disconnect requests of the cloud-folder client over its transport; the answer arrives as a ResolveResult.
package unnamed;

import com.huawei.hifolder.support.api.PendingResultImpl;
import com.huawei.hifolder.support.api.ResolveResult;
import com.huawei.hifolder.support.api.client.ApiClient;
import com.huawei.hifolder.support.api.client.PendingResult;
import com.huawei.hifolder.support.api.client.Status;
import com.huawei.hifolder.support.api.entity.core.ConnectInfo;
import com.huawei.hifolder.support.api.entity.core.ConnectResp;
import com.huawei.hifolder.support.api.entity.core.CoreNaming;
import com.huawei.hifolder.support.api.entity.core.DisconnectInfo;
import com.huawei.hifolder.support.api.entity.core.DisconnectResp;

public final class CoreApi {
    private CoreApi() {
    }

    public static PendingResult<ResolveResult<ConnectResp>> connect(ApiClient client, ConnectInfo info) {
        return new ResolvePendingResult<ConnectResp>(client, CoreNaming.connect, info) {
        };
    }

    public static PendingResult<ResolveResult<DisconnectResp>> disconnect(ApiClient client, DisconnectInfo info) {
        return new ResolvePendingResult<DisconnectResp>(client, CoreNaming.disConnect, info) {
        };
    }

    private abstract static class ResolvePendingResult<T extends com.huawei.hifolder.core.service.aidl.IMessageEntity>
            extends PendingResultImpl<ResolveResult<T>, T> {
        ResolvePendingResult(ApiClient client, String apiName,
                com.huawei.hifolder.core.service.aidl.IMessageEntity request) {
            super(client, apiName, request);
        }

        @Override
        public ResolveResult<T> onComplete(T response) {
            ResolveResult<T> result = new ResolveResult<>(response);
            result.setStatus(Status.SUCCESS);
            return result;
        }
    }
}
