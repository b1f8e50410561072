// Stand-in for the HiFolder app's core service (another app's AIDL service, "HiFolderCoreService"), which
// the host binds in its place: it answers the client's connect and its recommend requests (the tab and
// folder detail lists, the recommended app list) from the request and from the apps the host gives each
// category, as the cloud would; the protocol check answers whether the host's user has agreed; a click on a
// recommended app is taken (the other app would show that app's page).
package com.huawei.android.launcher;

import android.content.ComponentName;
import android.os.Bundle;

import com.huawei.hifolder.api.bi.BiNaming;
import com.huawei.hifolder.api.checkprotocol.CheckProtocolNaming;
import com.huawei.hifolder.api.common.CommonCode;
import com.huawei.hifolder.api.recommend.AppInfo;
import com.huawei.hifolder.api.recommend.RecommendNaming;
import com.huawei.hifolder.api.tabdetail.RequestTabDetailNaming;
import com.huawei.hifolder.api.tabdetail.folder.FolderCardInfo;
import com.huawei.hifolder.api.ui.UiNaming;
import com.huawei.hifolder.core.service.aidl.IMessageEntity;
import com.huawei.hifolder.core.service.aidl.MessageCodec;
import com.huawei.hifolder.core.service.aidl.ResponseHeader;
import com.huawei.hifolder.framework.aidl.DataBuffer;
import com.huawei.hifolder.framework.aidl.ICoreService;
import com.huawei.hifolder.framework.aidl.IRemoteCallback;
import com.huawei.hifolder.support.api.entity.bi.BiReportResp;
import com.huawei.hifolder.support.api.entity.checkprotocol.CheckProtocolResp;
import com.huawei.hifolder.support.api.entity.core.ConnectResp;
import com.huawei.hifolder.support.api.entity.core.CoreNaming;
import com.huawei.hifolder.support.api.entity.core.DisconnectResp;
import com.huawei.hifolder.support.api.entity.recommend.AppListReq;
import com.huawei.hifolder.support.api.entity.recommend.AppListResp;
import com.huawei.hifolder.support.api.entity.tabdetail.TabListResp;
import com.huawei.hifolder.support.api.entity.uiskip.AppClickReq;
import com.huawei.hifolder.support.api.entity.uiskip.AppClickResp;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class HiFolderCoreService extends ICoreService.Stub {
    private final MessageCodec codec = new MessageCodec();

    /** Category -> the apps the cloud holds for it, each {package, name}. */
    private final Map<String, List<String[]>> apps = new HashMap<>();

    /** The categories asked for, in order. */
    public final List<String> asked = new ArrayList<>();

    /** The recommended apps clicked, by the id the service gave each. */
    public final List<String> clicked = new ArrayList<>();

    boolean agreed = true;

    /** Binds this service under the HiFolder app's component, as the device would. */
    public static HiFolderCoreService bind() {
        HiFolderCoreService service = new HiFolderCoreService();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.huawei.hifolder", "com.huawei.hifolder.core.service.HiFolderCoreService"),
                service);
        // A device calls onServiceDisconnected only when the service's process goes, never on unbindService; the
        // host's posted call would land after the client's next bind and mark that new connection disconnected.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceCallsOnServiceDisconnected(false);
        return service;
    }

    public void give(String cat, String packageName, String name) {
        apps.computeIfAbsent(cat, key -> new ArrayList<>()).add(new String[] {packageName, name});
    }

    @Override
    public void call(DataBuffer request, IRemoteCallback callback) throws android.os.RemoteException {
        int status = CommonCode.OK;
        IMessageEntity body = null;
        if (CoreNaming.connect.equals(request.uri)) {
            ConnectResp resp = new ConnectResp();
            resp.isClickAgree = agreed;
            body = resp;
        } else if (CoreNaming.disConnect.equals(request.uri)) {
            body = new DisconnectResp();
        } else if (CheckProtocolNaming.CHECK_PROTOCOL.equals(request.uri)) {
            body = codec.decode(bundle("isAgree", agreed), new CheckProtocolResp());
        } else if (BiNaming.APP_DATA_ANALYSE.equals(request.uri)) {
            body = new BiReportResp(); // the launcher's usage report, taken
        } else if (!agreed) {
            status = CommonCode.ErrorCode.USER_DISAGREE_PROTOCOL;
        } else if (UiNaming.CLICK_APP.equals(request.uri)) {
            clicked.add(((AppClickReq) codec.decode(request.getBody(), new AppClickReq())).getAppId());
            body = new AppClickResp();
        } else if (RecommendNaming.GET_RECOMMEND_APPLIST.equals(request.uri)) {
            AppListReq req = (AppListReq) codec.decode(request.getBody(), new AppListReq());
            asked.add(req.getCat());
            // The list in the codec's wire form, as a tab list carries it.
            TabListResp list = new TabListResp();
            list.setCardInfoList(list(req.getCat(), 0, Integer.MAX_VALUE, false));
            Bundle resp = bundle("cat", req.getCat());
            resp.putBundle("appList", codec.encode(list, new Bundle()).getBundle("cardInfoList"));
            body = codec.decode(resp, new AppListResp());
        } else if (RequestTabDetailNaming.GET_TAB_DETAIL_LIST.equals(request.uri)
                || RequestTabDetailNaming.GET_FOLDER_DETAIL_LIST.equals(request.uri)) {
            // The request read off the wire (cat, page, numPage), as the other app reads it.
            Bundle req = request.getBody();
            String cat = req.getString("cat");
            asked.add(cat);
            TabListResp resp = new TabListResp();
            resp.setCat(cat);
            if (RequestTabDetailNaming.GET_TAB_DETAIL_LIST.equals(request.uri)) {
                // Pages count from 1, numPage apps each.
                int page = Math.max(1, req.getInt("page"));
                int size = req.getInt("numPage") > 0 ? req.getInt("numPage") : Integer.MAX_VALUE;
                List<AppInfo> cards = list(cat, (long) (page - 1) * size, size, false);
                resp.setCardInfoList(cards);
                resp.setPage(page);
                resp.setHasNextPage((long) page * size < apps.getOrDefault(cat, List.of()).size());
            } else {
                List<FolderCardInfo> folder = new ArrayList<>();
                for (AppInfo app : list(cat, 0, Integer.MAX_VALUE, true)) {
                    folder.add((FolderCardInfo) app);
                }
                resp.setFolderInfoList(folder);
            }
            body = resp;
        } else {
            status = CommonCode.ErrorCode.NAMING_INVALID;
        }
        DataBuffer reply = new DataBuffer(request.uri);
        reply.header = codec.encode(new ResponseHeader(status), new Bundle());
        if (body != null) {
            reply.addBody(codec.encode(body, new Bundle()));
        }
        callback.call(reply);
    }

    private List<AppInfo> list(String cat, long from, int count, boolean folder) {
        List<AppInfo> out = new ArrayList<>();
        List<String[]> given = apps.getOrDefault(cat, List.of());
        for (long i = from; i < given.size() && out.size() < count; i++) {
            Bundle app = bundle("packageName", given.get((int) i)[0]);
            app.putString("appName", given.get((int) i)[1]);
            app.putString("appId", cat + "." + i);
            out.add((AppInfo) codec.decode(app, folder ? new FolderCardInfo() : new AppInfo()));
        }
        return out;
    }

    private static Bundle bundle(String key, Object value) {
        Bundle bundle = new Bundle();
        if (value instanceof Boolean) {
            bundle.putBoolean(key, (Boolean) value);
        } else {
            bundle.putString(key, (String) value);
        }
        return bundle;
    }
}
