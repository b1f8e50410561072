package com.huawei.android.launcher.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;

import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.StartRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

/**
 * W4: on the started home, a tap on a placed memory-clean widget (its views live in the launcher)
 * reaches OneKeyCleanReceiver, which asks the system
 * manager to clean for that widget.
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, shadows = StartRunner.ResolvingLauncherApps.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OneKeyCleanWidgetHomeTest {
    @Test
    public void aTapOnThePlacedWidgetAsksTheSystemManagerToClean() {
        StartRunner.installApps(StartRunner.DEVICE_APPS);
        Application app = StartRunner.startHome().getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int widgetId = widgets.createWidget(OneKeyCleanWidget.class, R.layout.onekey_scan_widget_layout);

        // the widget first rolls up to the memory in use, then takes taps
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        widgets.getViewFor(widgetId).findViewById(R.id.widget_progressview).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        List<Intent> requests = shadowOf(app).getBroadcastIntents().stream()
                .filter(intent -> "com.huawei.systemmanager.action.REQUEST_ONEKEYCLEAN".equals(intent.getAction()))
                .collect(Collectors.toList());
        assertEquals(1, requests.size());
        assertEquals(widgetId, requests.get(0).getIntExtra("request_id", -1));
        assertEquals("systemlauncher", requests.get(0).getStringExtra("request_type"));
    }
}
