/*
 * Stand-in for the vendor framework class android.securityprofile.policy.Policy, which no registry
 * serves: a named set of rules, with the policy's named attributes.
 */
package android.securityprofile.policy;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Policy {
    private final List<Rule> mRules;

    private final Map<String, Object> mAttributes = new HashMap<>();

    public Policy(List<Rule> rules) {
        mRules = rules;
    }

    public List<Rule> getRules() {
        return mRules;
    }

    public Map<String, Object> getAttributes() {
        return mAttributes;
    }
}
