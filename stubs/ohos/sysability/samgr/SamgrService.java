/*
 * Stand-in for the device's HarmonyOS system ability manager service, which the system registers with
 * ServiceManager as "SamgrService" and which ServiceConnectUtils and SysAbilityManager ask for a system
 * ability's binder (transaction 2: the ability's id in, its binder out). No system registers it on this
 * host: the host (a test) makes one, adds the abilities it stands up (the bundle manager, 401, and the
 * form manager, 403) and answers ServiceManager.getService("SamgrService") with it.
 */
package ohos.sysability.samgr;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SamgrService extends Binder {
    public static final int BUNDLE_MANAGER_ID = 401;

    public static final int FORM_MANAGER_ID = 403;

    private static final int GET_SYSTEM_ABILITY = 2;

    private final Map<Integer, IBinder> abilities = new ConcurrentHashMap<>();

    public void addSystemAbility(int id, IBinder ability) {
        abilities.put(id, ability);
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        if (code != GET_SYSTEM_ABILITY) {
            return false;
        }
        reply.writeStrongBinder(abilities.get(data.readInt()));
        return true;
    }
}
