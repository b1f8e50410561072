/*
 * Turns an app click into a request and maps the reply to a display result. clickAppItem fills an
 * AppClickReq and wraps it in UiSkipResultImpl under the CLICK_APP name. When the response
 * arrives, onComplete reports success or failure.
 */
package com.huawei.hifolder.api.ui.impl;

import static com.huawei.hifolder.api.ui.UiNaming.CLICK_APP;

import com.huawei.hifolder.api.HiFolderApiClient;
import com.huawei.hifolder.api.ui.DisplayResult;
import com.huawei.hifolder.api.ui.UiSkip;
import com.huawei.hifolder.core.service.aidl.IMessageEntity;
import com.huawei.hifolder.support.api.AbstractPendingResult;
import com.huawei.hifolder.support.api.client.ApiClient;
import com.huawei.hifolder.support.api.client.PendingResult;
import com.huawei.hifolder.support.api.client.Status;
import com.huawei.hifolder.support.api.entity.uiskip.AppClickReq;
import com.huawei.hifolder.support.api.entity.uiskip.AppClickResp;

public class UiSkipImpl implements UiSkip {
    @Override
    public PendingResult<DisplayResult> clickAppItem(HiFolderApiClient client, String cat, String appPkg, int clickType) {

        AppClickReq request = new AppClickReq();
        request.setCat(cat);
        // The package name is sent as the app id.
        request.setAppId(appPkg);
        request.setClickType(clickType);
        return new UiSkipResultImpl(client, CLICK_APP, request);
    }

    public static class UiSkipResultImpl extends AbstractPendingResult<DisplayResult, AppClickResp> {

        public UiSkipResultImpl(ApiClient client, String apiName, IMessageEntity request) {
            super(client, apiName, request);
        }

        /**
         * On failure the status is STATUS_FAIL and the response's toast text is kept for display;
         * on success no toast is set. The start time is copied in both cases.
         */
        @Override
        public DisplayResult onComplete(AppClickResp response) {
            DisplayResult displayResult = new DisplayResult();
            if(!response.isSuccess()){
                displayResult.setStatus(Status.STATUS_FAIL);
                displayResult.setToastContent(response.getToastContent());
            }else {
                displayResult.setStatus(Status.SUCCESS);
            }
            displayResult.setStartTime(response.getStartTime());
            return displayResult;
        }
    }
}
