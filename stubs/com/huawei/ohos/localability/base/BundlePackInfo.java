/*
 * Stand-in for com.huawei.ohos.localability.base.BundlePackInfo (HarmonyOS bundle manager client):
 * the packaging description of a bundle, its modules, their abilities and the forms they offer.
 */
package com.huawei.ohos.localability.base;

import java.util.ArrayList;
import java.util.List;

public class BundlePackInfo {
    public PackageSummary summary;

    /**
     * The summary of a bundle's packages.
     */
    public static class PackageSummary {
        public List<ModuleConfigInfo> modules = new ArrayList<>();
    }

    /**
     * One module of a bundle.
     */
    public static class ModuleConfigInfo {
        public ModuleDistroInfo distro = new ModuleDistroInfo();

        public List<ModuleAbilityInfo> abilities = new ArrayList<>();
    }

    /**
     * How a module is delivered, with its name.
     */
    public static class ModuleDistroInfo {
        public String moduleName;
    }

    /**
     * One ability of a module.
     */
    public static class ModuleAbilityInfo {
        public String name;

        public List<AbilityFormInfo> forms = new ArrayList<>();
    }

    /**
     * One form an ability offers, with the dimensions it supports.
     */
    public static class AbilityFormInfo {
        public String name;

        public List<Integer> supportDimensions = new ArrayList<>();
    }
}
