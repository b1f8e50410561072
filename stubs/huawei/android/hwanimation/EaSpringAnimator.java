/*
 * Stand-in for Huawei's huawei.android.hwanimation.EaSpringAnimator, the animator of the vendor's
 * "extreme animation" engine, which springs a window surface's properties in the compositor. Here it
 * is an Animator on the app's side: each property springs from its start to its end value (response
 * is the spring's period in seconds, damping its damping ratio), and every frame is applied to the
 * surface through a SurfaceControl.Transaction. Property ids: 0 x, 1 y, 2 scale x, 3 scale y,
 * 4 alpha, 5-8 crop left, top, right, bottom, 9 corner radius.
 */
package huawei.android.hwanimation;

import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.view.SurfaceControl;

import java.util.Map;
import java.util.TreeMap;

public class EaSpringAnimator extends ValueAnimator {
    private static final int PROPERTY_X = 0;
    private static final int PROPERTY_Y = 1;
    private static final int PROPERTY_SCALE_X = 2;
    private static final int PROPERTY_SCALE_Y = 3;
    private static final int PROPERTY_ALPHA = 4;
    private static final int PROPERTY_CROP_LEFT = 5;
    private static final int PROPERTY_CROP_BOTTOM = 8;
    private static final int PROPERTY_CORNER_RADIUS = 9;
    private static final float RESET = -1.0f;
    private static final double SETTLE_AMPLITUDE = 0.001;
    private static final long MAX_DURATION_MS = 3000;

    private final Map<Integer, float[]> mProperties = new TreeMap<>();
    private SurfaceControl mSurfaceControl;
    private int mAppStage;
    private long mExceptDuration = -1;

    public EaSpringAnimator() {
        setFloatValues(0f, 1f);
        addUpdateListener(animation -> applyFrame(animation.getCurrentPlayTime()));
    }

    public void setSurfaceControl(SurfaceControl surfaceControl) {
        mSurfaceControl = surfaceControl;
    }

    public void updateAppStage(int stage) {
        mAppStage = stage;
    }

    /**
     * Sets one property's spring; all four values -1 remove the property.
     */
    public void updateProperty(int property, float from, float to, float response, float damping) {
        if (from == RESET && to == RESET && response == RESET && damping == RESET) {
            mProperties.remove(property);
            return;
        }
        mProperties.put(property, new float[] {from, to, response, damping});
    }

    /**
     * Runs the springs in the given time instead of their own settling time.
     */
    public void setExceptDuration(long duration) {
        mExceptDuration = duration;
    }

    public void startFastOpenAnimation() {
        start();
    }

    @Override
    public void start() {
        setDuration(mExceptDuration > 0 ? mExceptDuration : settleDuration());
        super.start();
    }

    private long settleDuration() {
        double longest = 0;
        for (float[] spring : mProperties.values()) {
            double omega = 2 * Math.PI / Math.max(spring[2], 0.01f);
            double decay = Math.min(spring[3], 1f) * omega;
            longest = Math.max(longest, Math.log(1 / SETTLE_AMPLITUDE) / decay);
        }
        return Math.min(MAX_DURATION_MS, Math.round(longest * 1000));
    }

    private float valueAt(float[] spring, double seconds) {
        float from = spring[0];
        float to = spring[1];
        double omega = 2 * Math.PI / Math.max(spring[2], 0.01f);
        double zeta = spring[3];
        double offset = from - to;
        double value;
        if (zeta < 1) {
            double omegaD = omega * Math.sqrt(1 - zeta * zeta);
            value = Math.exp(-zeta * omega * seconds)
                    * (offset * Math.cos(omegaD * seconds) + zeta * omega * offset / omegaD * Math.sin(omegaD * seconds));
        } else {
            value = (offset + omega * offset * seconds) * Math.exp(-omega * seconds);
        }
        return (float) (to + value);
    }

    private void applyFrame(long playTime) {
        if (mSurfaceControl == null || !mSurfaceControl.isValid() || mProperties.isEmpty()) {
            return;
        }
        // With a given duration the springs are time-scaled to settle within it.
        double seconds = playTime / 1000.0;
        long duration = getDuration();
        if (mExceptDuration > 0 && duration > 0) {
            seconds = seconds * settleDuration() / duration;
        }
        boolean settled = playTime >= duration;
        float[] values = new float[PROPERTY_CORNER_RADIUS + 1];
        boolean[] has = new boolean[values.length];
        for (Map.Entry<Integer, float[]> entry : mProperties.entrySet()) {
            int property = entry.getKey();
            if (property >= 0 && property < values.length) {
                values[property] = settled ? entry.getValue()[1] : valueAt(entry.getValue(), seconds);
                has[property] = true;
            }
        }
        SurfaceControl.Transaction transaction = new SurfaceControl.Transaction();
        if (has[PROPERTY_X] || has[PROPERTY_Y]) {
            transaction.setPosition(mSurfaceControl, values[PROPERTY_X], values[PROPERTY_Y]);
        }
        if (has[PROPERTY_SCALE_X] || has[PROPERTY_SCALE_Y]) {
            float scaleX = has[PROPERTY_SCALE_X] ? values[PROPERTY_SCALE_X] : 1f;
            float scaleY = has[PROPERTY_SCALE_Y] ? values[PROPERTY_SCALE_Y] : 1f;
            transaction.setMatrix(mSurfaceControl, scaleX, 0, 0, scaleY);
        }
        if (has[PROPERTY_ALPHA]) {
            transaction.setAlpha(mSurfaceControl, values[PROPERTY_ALPHA]);
        }
        if (has[PROPERTY_CROP_LEFT] && has[PROPERTY_CROP_BOTTOM]) {
            transaction.setWindowCrop(mSurfaceControl, new Rect(Math.round(values[PROPERTY_CROP_LEFT]),
                    Math.round(values[PROPERTY_CROP_LEFT + 1]), Math.round(values[PROPERTY_CROP_LEFT + 2]),
                    Math.round(values[PROPERTY_CROP_BOTTOM])));
        }
        if (has[PROPERTY_CORNER_RADIUS]) {
            transaction.setCornerRadius(mSurfaceControl, values[PROPERTY_CORNER_RADIUS]);
        }
        transaction.apply();
    }
}
