/*
 * Stand-in for the vendor framework class android.securityprofile.PolicyManager (security policies
 * such as revoked apps, pushed by the device's security service), which no registry serves. This
 * system has no policy store: no policy is installed, so getPolicy answers empty and the listeners
 * are kept but never called.
 */
package android.securityprofile;

import android.securityprofile.policy.Policy;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

public class PolicyManager {
    private static final PolicyManager INSTANCE = new PolicyManager();

    private final List<OnRulesChangeListener> mRulesListeners = new CopyOnWriteArrayList<>();

    private final List<OnPolicyChangeListener> mPolicyListeners = new CopyOnWriteArrayList<>();

    public static PolicyManager getInstance() {
        return INSTANCE;
    }

    public Optional<Policy> getPolicy(String policyName) {
        return Optional.empty();
    }

    public void addOnRulesChangeListener(OnRulesChangeListener listener) {
        mRulesListeners.add(listener);
    }

    public void addOnPolicyChangeListener(OnPolicyChangeListener listener) {
        mPolicyListeners.add(listener);
    }

    public interface OnRulesChangeListener {
        void onRulesAdded(String policyName, List<String> ruleNames);

        void onRulesRemoved(String policyName, List<String> ruleNames);

        void onRulesReplaced(String policyName, List<String> ruleNames);
    }

    public interface OnPolicyChangeListener {
        void onPolicyAdded(String policyName);

        void onPolicyRemoved(String policyName);

        void onPolicyReplaced(String policyName);
    }
}
