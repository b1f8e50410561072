/*
 * In-memory policy record holding a name, a type, a reportable flag and per-package strategies
 * keyed by package name. Strategies are added through addStrategy and read back per package by
 * getStrategy(String), which yields -1 when none is stored. The map is a ConcurrentHashMap, so
 * adds, lookups and clears may come from different threads. Strategy is the per-package entry,
 * carrying an integer value.
 */
package com.huawei.android.launcher.utils.evil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppPolicy {
    private final String mPolicyName;
    private int mPolicyType;
    /**
     * Keyed by Strategy.getPackageName(), so a later strategy for the same package replaces the
     * earlier one; ConcurrentHashMap rejects null keys, so put throws NullPointerException for a
     * strategy with a null package name.
     */
    private final Map<String, AppPolicy.Strategy> mStrategy = new ConcurrentHashMap<>();
    private boolean isReportable;

    public AppPolicy(String policyName) {
        this.mPolicyName = policyName;
    }

    public void addStrategy(AppPolicy.Strategy strategy) {
        if (strategy != null) {
            this.mStrategy.put(strategy.getPackageName(), strategy);
        }
    }

    public void clearStrategy() {
        this.mStrategy.clear();
    }

    /**
     * Returns -1 for a package with no stored strategy, which includes every package after
     * clearStrategy.
     */
    public int getStrategy(String packageName) {
        Strategy strategy = this.mStrategy.get(packageName);
        int result;
        if (strategy != null) {
            result = strategy.getStrategy();
        } else {
            result = -1;
        }

        return result;
    }

    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("AppPolicy{");
        builder.append("name=").append(this.mPolicyName);
        builder.append(", type=").append(this.mPolicyType);
        builder.append(", strategy=");
        // Only the values are appended, each rendering as {package=value}, with no separator, so
        // two entries print as {a=1}{b=2}.
        this.mStrategy.forEach((packageName, strategy) -> {
            builder.append(strategy);
        });
        builder.append('}');
        return builder.toString();
    }

    public String toShortString() {
        return "AppPolicy{Strategy size=" + this.mStrategy.size() + "}";
    }

    public String getPolicyName() {
        return this.mPolicyName;
    }

    public int getPolicyType() {
        return this.mPolicyType;
    }

    /**
     * Returns the live map itself, so changes the caller makes to it show up in this policy.
     */
    public Map<String, AppPolicy.Strategy> getStrategy() {
        return this.mStrategy;
    }

    public boolean isReportable() {
        return this.isReportable;
    }

    public void setPolicyType(int policyType) {
        this.mPolicyType = policyType;
    }

    public void setReportable(boolean reportable) {
        this.isReportable = reportable;
    }

    public static class Strategy {
        private final String mPackageName;
        /**
         * Stays 0 until setStrategy is called.
         */
        private int mStrategy;

        public Strategy(String packageName) {
            this.mPackageName = packageName;
        }

        public String toString() {
            return "{" + this.mPackageName + "=" + this.mStrategy + "}";
        }

        public String getPackageName() {
            return this.mPackageName;
        }

        public int getStrategy() {
            return this.mStrategy;
        }

        public void setStrategy(int strategy) {
            this.mStrategy = strategy;
        }
    }
}
