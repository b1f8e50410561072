/*
 * Plays one of four Lottie animations above a switch, chosen by the checked state and the night
 * mode; each has a left-to-right and a right-to-left file. The setters fill the path pairs and the
 * assets folder. Binding looks up the animation view and plays, and each later setChecked plays
 * again for the new state. onStop pauses, and onDestroy cancels and drops the view, after which
 * state changes play nothing until the next bind.
 */
package com.huawei.android.launcher.homemoresettings;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;

import androidx.preference.PreferenceViewHolder;

import com.airbnb.lottie.LottieAnimationView;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.preference.SettingSwitchPreference;

/**
 * A switch with an animation above it that shows what the switch does: the "on" or the "off"
 * animation (asset JSON files), in the light or dark variant and left-to-right or right-to-left.
 */
public class LottieAnimationSwitchPreference extends SettingSwitchPreference {
    /**
     * Each pair holds the left-to-right path at index 0 and the right-to-left path at index 1,
     * matching the direction index in playForState.
     */
    private final String[] mOnPaths = new String[2];

    private final String[] mOnPathsDark = new String[2];

    private final String[] mOffPaths = new String[2];

    private final String[] mOffPathsDark = new String[2];

    private String mImageAssetsRoot;

    private LottieAnimationView mAnimationView;

    public LottieAnimationSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.preference_lottie_switch);
    }

    public void setImageAssetsRoot(String root) {
        mImageAssetsRoot = root;
    }

    public void setOnAnimJsonPath(String path, String rtlPath) {
        set(mOnPaths, path, rtlPath);
    }

    public void setOnAnimJsonPathDark(String path, String rtlPath) {
        set(mOnPathsDark, path, rtlPath);
    }

    public void setOffAnimationJsonPath(String path, String rtlPath) {
        set(mOffPaths, path, rtlPath);
    }

    public void setOffAnimationJsonPathDark(String path, String rtlPath) {
        set(mOffPathsDark, path, rtlPath);
    }

    private static void set(String[] paths, String path, String rtlPath) {
        paths[0] = path;
        paths[1] = rtlPath;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        View view = holder.findViewById(R.id.lottie_animation);
        // Null when the layout has no LottieAnimationView with that id, which makes playForState
        // do nothing.
        mAnimationView = view instanceof LottieAnimationView ? (LottieAnimationView) view : null;
        playForState();
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        playForState();
    }

    private void playForState() {
        // setChecked can run before the first bind, when there is no view to play in yet.
        if (mAnimationView == null) {
            return;
        }
        Configuration config = getContext().getResources().getConfiguration();
        boolean isDark = (config.uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        int direction = config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL ? 1 : 0;
        String[] paths = isChecked() ? (isDark ? mOnPathsDark : mOnPaths) : (isDark ? mOffPathsDark : mOffPaths);
        // A missing path for this state and direction leaves the view showing whatever it last
        // played.
        if (paths[direction] == null) {
            return;
        }
        // The assets folder is set before the animation, so images the animation refers to are
        // looked up under mImageAssetsRoot.
        mAnimationView.setImageAssetsFolder(mImageAssetsRoot);
        mAnimationView.setAnimation(paths[direction]);
        mAnimationView.playAnimation();
    }

    public void onStop() {
        if (mAnimationView != null) {
            mAnimationView.pauseAnimation();
        }
    }

    public void onDestroy() {
        if (mAnimationView != null) {
            mAnimationView.cancelAnimation();
            mAnimationView = null;
        }
    }
}
