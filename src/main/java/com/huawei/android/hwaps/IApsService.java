/*
 * Turns a raw binder into an IApsService: asInterface hands back the in-process object when the
 * binder has one, and otherwise wraps the binder in a Proxy whose only behaviour is returning that
 * binder.
 */
package com.huawei.android.hwaps;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IApsService extends IInterface {
    abstract class Stub extends Binder implements IApsService {

        public static IApsService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // queryLocalInterface finds an object only for a binder in this process registered
            // under this descriptor string; any other binder falls through to a new Proxy.
            IInterface iin = obj.queryLocalInterface("com.huawei.android.hwaps.IApsService");
            if (iin != null && (iin instanceof IApsService)) {
                return (IApsService) iin;
            }
            return new Proxy(obj);
        }

        private static class Proxy implements IApsService {

            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }
        }
    }
}
