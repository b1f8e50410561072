// Stand-in for the cloud-folder app's core service interface (HMS-style SDK piece missing from the first
// commit). The service's wire protocol is not known here, so only a binder of this process that
// implements the interface is taken; any other binder gives null, which the client reports as a failed
// connection.
package com.huawei.hifolder.framework.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface ICoreService extends IRemoteService, IInterface {
    String DESCRIPTOR = "com.huawei.hifolder.framework.aidl.ICoreService";

    abstract class Stub extends Binder implements ICoreService {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ICoreService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof ICoreService ? (ICoreService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
