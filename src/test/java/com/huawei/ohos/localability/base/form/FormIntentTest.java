package com.huawei.ohos.localability.base.form;

import static org.junit.Assert.assertEquals;

import android.content.ComponentName;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A form intent turns back into an Android intent naming the same component.
 */
@RunWith(RobolectricTestRunner.class)
public class FormIntentTest {
    @Test
    public void anExplicitIntentWithoutPackageKeepsItsComponent() {
        ComponentName card = new ComponentName("com.example.weather", "com.example.weather.CardAbility");
        assertEquals(card, new FormIntent(new Intent().setComponent(card)).toIntent().getComponent());
    }
}
