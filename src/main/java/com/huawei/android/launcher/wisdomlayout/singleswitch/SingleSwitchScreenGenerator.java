/*
 * Produces one screen's switch cycle: the starting layout first, then every layout each registered
 * IScreenSwitchPolicy derives from it, in registration order. Alongside it runs a list of the same
 * length giving each layout's policy tag, 0 for the starting layout. Policies must be added with
 * addSwitchPolicy before generateScreens, because generateScreens only runs the policies that are
 * registered when it is called.
 */
package com.huawei.android.launcher.wisdomlayout.singleswitch;

import android.util.Pair;

import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.wisdomlayout.layout.ScreenLayoutInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

/**
 * 一屏切换的屏幕生成器
 */
public class SingleSwitchScreenGenerator {
    /**
     * 当前生成器支持的策略
     */
    private Map<IScreenSwitchPolicy, Integer> mSupportPolicies;

    public SingleSwitchScreenGenerator() {
        // A LinkedHashMap keeps insertion order, which sets the order of layouts in the cycle.
        mSupportPolicies = new LinkedHashMap<>(8);
    }

    /**
     * 添加策略
     *
     * @param policy 策略
     * @param index 策略下标
     */
    public void addSwitchPolicy(IScreenSwitchPolicy policy, int index) {
        // A policy already present, by key equality, keeps its first tag; a second add is ignored
        // rather than overwriting it.
        if (policy == null || mSupportPolicies.containsKey(policy)) {
            return;
        }
        mSupportPolicies.put(policy, index);
    }

    /**
     * 生成屏幕
     *
     * @param initLayoutInfo 最初的屏幕布局信息
     * @return 屏幕列表
     */
    public Optional<Pair<List<ScreenLayoutInfo>, List<Integer>>> generateScreens(ScreenLayoutInfo initLayoutInfo) {
        if (initLayoutInfo == null) {
            Logger.err("SingleSwitchScreenGenerator", "generateScreens failed null");
            return Optional.empty();
        }

        // 第一个默认是最初的屏幕
        List<ScreenLayoutInfo> generateScreenInfos = new ArrayList<>(8);
        List<Integer> layoutPolicyIndex = new ArrayList<>(8);
        generateScreenInfos.add(initLayoutInfo);
        layoutPolicyIndex.add(0);

        // Each policy is given the starting layout, not the output of the previous policy, so
        // policies do not build on one another.
        for (IScreenSwitchPolicy policy : mSupportPolicies.keySet()) {
            List<ScreenLayoutInfo> screens = policy.switchScreens(initLayoutInfo);
            Logger.info("SingleSwitchScreenGenerator", String.format(Locale.ENGLISH,
                "generateScreens policy%s, screens:%d", policy.getClass().getSimpleName(), screens.size()));
            if (CollectionUtil.isListEmpty(screens)) {
                continue;
            }
            for (ScreenLayoutInfo screen : screens) {
                generateScreenInfos.add(screen);
                // Every layout from one policy gets that policy's tag, keeping both lists the same
                // length.
                layoutPolicyIndex.add(mSupportPolicies.getOrDefault(policy, 0));
            }
        }

        // 如果除了最初的屏幕还有其他新生成的，则直接返回这些布局
        if (generateScreenInfos.size() > 1) {
            return Optional.of(new Pair<>(generateScreenInfos, layoutPolicyIndex));
        }

        // 没有策略给出切换列表，则使用变换后的布局
        Optional<ScreenLayoutInfo> changedLayoutInfo = ScreenLayoutInfo.getChangedLayoutInfo(initLayoutInfo);
        if (changedLayoutInfo.isPresent()) {
            generateScreenInfos.add(changedLayoutInfo.get());
            layoutPolicyIndex.add(1);
        }
        return Optional.of(new Pair<>(generateScreenInfos, layoutPolicyIndex));
    }
}
