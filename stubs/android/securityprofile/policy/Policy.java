/*
 * Stand-in for the vendor framework class android.securityprofile.policy.Policy, which no registry
 * serves: a named set of rules.
 */
package android.securityprofile.policy;

import java.util.List;

public class Policy {
    private final List<Rule> mRules;

    public Policy(List<Rule> rules) {
        mRules = rules;
    }

    public List<Rule> getRules() {
        return mRules;
    }
}
