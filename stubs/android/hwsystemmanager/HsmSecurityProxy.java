/*
 * Stand-in for Huawei's phone-manager client android.hwsystemmanager.HsmSecurityProxy (the
 * system's virus scanner, which marks and restricts malicious apps), which no registry serves. No
 * scanner runs here: no app is known as malicious, and registered listeners hear nothing.
 */
package android.hwsystemmanager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class HsmSecurityProxy {
    private static final List<MaliAppInfoListener> LISTENERS = new CopyOnWriteArrayList<>();

    /** What the scanner found on one app. */
    public static class MaliciousAppInfo {
        public String packageName;

        public boolean isRestricted;
    }

    /** Told when the scanner's verdict on an app changes. */
    public interface MaliAppInfoListener {
        void onMaliAppInfoChanged(MaliciousAppInfo info);
    }

    /** The scanner's verdict on the package; null when it knows nothing of it. */
    public static MaliciousAppInfo getMaliciousAppInfo(String packageName, int type) {
        return null;
    }

    /** The apps the scanner marked; none here. */
    public static List<MaliciousAppInfo> getMaliciousAppInfos(int type) {
        return new ArrayList<>();
    }

    public static void registMaliAppInfoListener(MaliAppInfoListener listener, int type) {
        if (listener != null && !LISTENERS.contains(listener)) {
            LISTENERS.add(listener);
        }
    }

    public static void unregistMaliAppInfoListener(MaliAppInfoListener listener) {
        LISTENERS.remove(listener);
    }
}
