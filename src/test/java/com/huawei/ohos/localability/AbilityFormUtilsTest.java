/*
 * Calls AbilityFormUtils' static form-host methods in a plain Robolectric application that has no
 * form manager or bundle manager service. Invalid input is refused with INPUT_PARAM_INVALID.
 * Otherwise valid calls fail with FMS_RPC_ERROR, and getAllFormsInfo fails with BMS_RPC_ERROR. The
 * query methods that return booleans answer false.
 */
package com.huawei.ohos.localability;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.huawei.ohos.localability.FormException.FormError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Service-card requests of the home screen (form host) as the form client handles them: bad
 * requests are refused first, and without a form manager service the others fail with RPC errors.
 */
@RunWith(RobolectricTestRunner.class)
public class AbilityFormUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Callbacks that do nothing; the calls only need a non-null callback to get past input checks.
     */
    private final FormCallback callback = new FormCallback() {
        @Override
        public void onAcquired(int code, Form form) {
        }

        @Override
        public void onFormUninstalled(int formId) {
        }
    };

    private final IFormHostCallback hostCallback = new IFormHostCallback() {
        @Override
        public int onAddForm(List<Intent> intents, int formSource) {
            return 0;
        }

        @Override
        public int onDeleteForm(List<Long> formIds) {
            return 0;
        }
    };

    private Intent cardIntent() {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.example.weather", "com.example.weather.CardAbility"));
        // The module name extra is required; the first test removes it to get an invalid request.
        intent.putExtra("ohos.extra.param.key.module_name", "entry");
        return intent;
    }

    @Test
    public void invalidRequestsAreRefusedAsInvalidInput() {
        Intent noModule = cardIntent();
        noModule.removeExtra("ohos.extra.param.key.module_name");
        List<Long> tooMany = new ArrayList<>();
        // Builds 33 ids, a list that notifyVisibleForms refuses as invalid input.
        for (long id = 1; id <= 33; id++) {
            tooMany.add(id);
        }

        assertError(FormError.INPUT_PARAM_INVALID, () -> AbilityFormUtils.acquireForm(context, null, callback));
        assertError(FormError.INPUT_PARAM_INVALID, () -> AbilityFormUtils.acquireForm(context, noModule, callback));
        // Form id 0 is refused before any service is contacted.
        assertError(FormError.INPUT_PARAM_INVALID, () -> AbilityFormUtils.deleteForm(0));
        assertError(FormError.INPUT_PARAM_INVALID, () -> AbilityFormUtils.registerFormHostCallback(null));
        assertError(FormError.INPUT_PARAM_INVALID, () -> AbilityFormUtils.notifyVisibleForms(tooMany));
    }

    @Test
    public void withoutFormServiceRequestsFailWithRpcErrors() throws FormException {
        // A complete card intent passes the input checks and fails only at the form manager call.
        assertError(FormError.FMS_RPC_ERROR, () -> AbilityFormUtils.acquireForm(context, cardIntent(), callback));
        assertError(FormError.FMS_RPC_ERROR, () -> AbilityFormUtils.deleteForm(5));
        assertError(FormError.FMS_RPC_ERROR, () -> AbilityFormUtils.registerFormHostCallback(hostCallback));
        assertError(FormError.FMS_RPC_ERROR,
                () -> AbilityFormUtils.notifyFormsVisible(new ArrayList<>(Collections.singletonList(5L)), true));
        // Listing all forms fails with a bundle manager RPC error instead of the form manager one.
        assertError(FormError.BMS_RPC_ERROR, AbilityFormUtils::getAllFormsInfo);

        // Reports that the form manager is not ready when no such service is present.
        assertFalse(AbilityFormUtils.checkFMSReady());
        // A form this host never acquired has nothing to release.
        assertFalse(AbilityFormUtils.releaseFormView(7));
        // Only the registered callback may be unregistered.
        assertFalse(AbilityFormUtils.unRegisterFormHostCallback(new IFormHostCallback() {
            @Override
            public int onAddForm(List<Intent> intents, int formSource) {
                return 0;
            }

            @Override
            public int onDeleteForm(List<Long> formIds) {
                return 0;
            }
        }));
    }

    /**
     * Lets lambdas throw the checked FormException, which Runnable would not allow.
     */
    private interface FormCall {
        void run() throws FormException;
    }

    /**
     * fail throws AssertionError, not FormException, so a call that returns normally is not
     * swallowed by the catch and the test fails.
     */
    private static void assertError(FormError expected, FormCall call) {
        try {
            call.run();
            fail("expected " + expected);
        } catch (FormException e) {
            assertEquals(expected, e.getErrorCode());
        }
    }
}
