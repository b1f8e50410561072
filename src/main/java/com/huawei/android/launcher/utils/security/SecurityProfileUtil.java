/*
 * Answers whether a package is listed in the "appRevocation" security-profile policy by caching
 * that policy's rules in a map keyed by each rule's packageName property. The first query builds
 * the map lazily while holding the instance lock. The singleton's constructor registers rule and
 * policy listeners, and these drop the map whenever that policy changes, so the next query reloads
 * it from PolicyManager.
 */
package com.huawei.android.launcher.utils.security;

import android.securityprofile.PolicyManager;
import android.securityprofile.policy.Policy;
import android.securityprofile.policy.Rule;

import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.thread.Executors;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

public class SecurityProfileUtil {
    /**
     * The singleton is created eagerly, so its listeners are registered once, when the class is
     * first loaded.
     */
    private static final SecurityProfileUtil INSTANCE = new SecurityProfileUtil();

    /**
     * Null means the map is not loaded yet or was invalidated, while an empty map means the policy
     * or its rules were absent. The field is guarded by the instance lock.
     */
    private Map<String, Rule> rulesMap;

    /**
     * Every rule change, whatever rule names the list holds, is handled by dropping the cache for
     * the affected policy.
     */
    private PolicyManager.OnRulesChangeListener onRulesChangeListener = new PolicyManager.OnRulesChangeListener() {
        @Override
        public void onRulesAdded(String policyName, List<String> list) {
            Logger.info("SecurityProfileUtil", "onRulesAdded: " + policyName + ", list = " + list);
            removeRulesCache(policyName);
        }

        @Override
        public void onRulesRemoved(String policyName, List<String> list) {
            Logger.info("SecurityProfileUtil", "onRulesRemoved: " + policyName + ", list = " + list);
            removeRulesCache(policyName);
        }

        @Override
        public void onRulesReplaced(String policyName, List<String> list) {
            Logger.info("SecurityProfileUtil", "onRulesReplaced: " + policyName + ", list = " + list);
            removeRulesCache(policyName);
        }
    };

    private PolicyManager.OnPolicyChangeListener onPolicyChangeListener = new PolicyManager.OnPolicyChangeListener() {
        @Override
        public void onPolicyAdded(String policyName) {
            Logger.info("SecurityProfileUtil", "onPolicyAdded: " + policyName);
            removeRulesCache(policyName);
        }

        @Override
        public void onPolicyRemoved(String policyName) {
            Logger.info("SecurityProfileUtil", "onPolicyRemoved: " + policyName);
            removeRulesCache(policyName);
        }

        @Override
        public void onPolicyReplaced(String policyName) {
            Logger.info("SecurityProfileUtil", "onPolicyReplaced: " + policyName);
            removeRulesCache(policyName);
        }
    };

    private SecurityProfileUtil() {
        PolicyManager.getInstance().addOnRulesChangeListener(onRulesChangeListener);
        PolicyManager.getInstance().addOnPolicyChangeListener(onPolicyChangeListener);
    }

    public static SecurityProfileUtil getInstance() {
        return INSTANCE;
    }

    /**
     * Is the packageName starting the application blocked by attack surface reduction.
     *
     * @param packageName packageName of this application
     * @return true if packageName is in rulesMap
     */
    public synchronized boolean wouldSecurityProfilePreventAppLaunch(String packageName) {
        // The first call, or the first after an invalidation, pays for the PolicyManager lookup
        // while holding the lock.
        if (rulesMap == null) {
            rulesMap = getAppRevocationMap();
        }
        return rulesMap.containsKey(packageName);
    }

    private Map<String, Rule> getAppRevocationMap() {
        Optional<Policy> policy = PolicyManager.getInstance().getPolicy("appRevocation");
        // A missing policy or rule list gives an empty map, which is still cached, so later
        // queries return false until a change listener clears it.
        if (!policy.isPresent()) {
            return Collections.emptyMap();
        }

        List<Rule> rules = policy.get().getRules();
        Logger.info("SecurityProfileUtil", "get appRevocation rules = " + rules);
        if (rules == null) {
            return Collections.emptyMap();
        }

        // on duplicate package names the later rule wins
        return rules.stream()
                .filter(rule -> rule != null && rule.getProperties() != null)
                .collect(Collectors.toMap(
                        rule -> (String) rule.getProperties().get("packageName"),
                        Function.identity(),
                        (oldRule, newRule) -> newRule));
    }

    private synchronized void removeRulesCache(String policyName) {
        // The clear is posted to the main executor and takes the lock again there, so a query that
        // runs before that task can still see the old rules. When nothing is cached, or a
        // different policy changed, nothing is posted.
        if (rulesMap != null && "appRevocation".equals(policyName)) {
            Executors.MAIN_EXECUTOR.execute(() -> {
                synchronized (this) {
                    rulesMap = null;
                }
            });
        }
    }
}
