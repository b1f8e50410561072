/*
 * Stand-in for HarmonyOS ohos.sysability.samgr.SysAbilityManager: finds a system ability by id.
 * It asks the system ability manager service the same way the form library's ServiceConnectUtils
 * does; where no such service runs (as on this host) it finds nothing and returns null, so the
 * callers take their own not-available path.
 */
package ohos.sysability.samgr;

import android.os.IBinder;
import android.os.Parcel;
import android.util.Log;

import ohos.rpc.IRemoteObject;
import ohos.rpc.RemoteProxy;

import java.lang.reflect.Method;

public final class SysAbilityManager {
    private static final String TAG = "SysAbilityManager";

    private static final String SAMGR_SERVICE = "SamgrService";

    private static final int GET_SYSTEM_ABILITY = 2;

    private SysAbilityManager() {
    }

    public static IRemoteObject getSysAbility(int systemAbilityId) {
        IBinder samgr = getService(SAMGR_SERVICE);
        if (samgr == null) {
            Log.w(TAG, "system ability manager not found, id " + systemAbilityId);
            return null;
        }
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInt(systemAbilityId);
            samgr.transact(GET_SYSTEM_ABILITY, data, reply, 0);
            IBinder binder = reply.readStrongBinder();
            return binder == null ? null : new RemoteProxy(binder);
        } catch (android.os.RemoteException e) {
            Log.e(TAG, "get system ability " + systemAbilityId + " failed: " + e.getMessage());
            return null;
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    private static IBinder getService(String name) {
        try {
            Method getService = Class.forName("android.os.ServiceManager").getMethod("getService", String.class);
            Object service = getService.invoke(null, name);
            return service instanceof IBinder ? (IBinder) service : null;
        } catch (ReflectiveOperationException e) {
            Log.e(TAG, "getService failed: " + e.getMessage());
            return null;
        }
    }
}
