/*
 * Stand-in for Huawei's framework client android.trustspace.TrustSpaceManager (the payment
 * protection service that runs protected apps in a trusted space), which no registry serves. No such
 * service runs here: no app is protected and the device is never in the trusted payment environment.
 */
package android.trustspace;

import java.util.ArrayList;
import java.util.List;

public class TrustSpaceManager {
    private static final TrustSpaceManager DEFAULT = new TrustSpaceManager();

    public static TrustSpaceManager getDefault() {
        return DEFAULT;
    }

    /** The package names of the protected apps; none here. */
    public List<String> getAllIntentProtectedApps() {
        return new ArrayList<>();
    }

    /** Whether the given (or, with -1, the current) task runs in the trusted payment environment. */
    public boolean isTrustPaymentEnvironment(int taskId) {
        return false;
    }
}
