/*
 * Stand-in for Huawei's framework client android.trustspace.TrustSpaceManager (the payment
 * protection service that runs protected apps in a trusted space), which no registry serves. No such
 * service runs here: it keeps the list of protected apps that the user's choices in the TrustSpace
 * app make (setIntentProtected, the host's side), and the device is never in the trusted payment
 * environment.
 */
package android.trustspace;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TrustSpaceManager {
    private static final TrustSpaceManager DEFAULT = new TrustSpaceManager();

    public static TrustSpaceManager getDefault() {
        return DEFAULT;
    }

    private final List<String> mProtectedApps = new CopyOnWriteArrayList<>();

    /** The package names of the protected apps (a copy). */
    public List<String> getAllIntentProtectedApps() {
        return new ArrayList<>(mProtectedApps);
    }

    /** Protects an app or ends its protection, as the user does in the TrustSpace app. */
    public void setIntentProtected(String packageName, boolean isProtected) {
        mProtectedApps.remove(packageName);
        if (isProtected) {
            mProtectedApps.add(packageName);
        }
    }

    /** Whether the given (or, with -1, the current) task runs in the trusted payment environment. */
    public boolean isTrustPaymentEnvironment(int taskId) {
        return false;
    }
}
