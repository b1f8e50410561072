/*
 * Stand-in for the vendor framework class android.securityprofile.policy.Rule, which no registry
 * serves: one rule of a policy, a map of named properties (such as "packageName").
 */
package android.securityprofile.policy;

import java.util.Map;

public class Rule {
    private final Map<String, Object> mProperties;

    public Rule(Map<String, Object> properties) {
        mProperties = properties;
    }

    public Map<String, Object> getProperties() {
        return mProperties;
    }
}
