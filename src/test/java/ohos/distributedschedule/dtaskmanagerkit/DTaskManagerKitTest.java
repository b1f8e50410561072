/*
 * Tests the distributed task manager client when no distributed scheduler is present, and tests
 * how its listener stub handles incoming requests. Without a scheduler, the cached lists and the
 * snapshot come back empty. The status requests return one fixed code, whether the device id is
 * empty or real. In the listener test, parcels are built by hand: an interface token first, then
 * the arguments in call order. Only requests with the listener's own token and a known code reach
 * a callback.
 */
package ohos.distributedschedule.dtaskmanagerkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ohos.rpc.MessageOption;
import ohos.rpc.MessageParcel;
import ohos.rpc.RemoteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Remote-device task list for the recents screen: requests when the distributed scheduler does not
 * run, and the callbacks it sends to the listener.
 */
@RunWith(RobolectricTestRunner.class)
public class DTaskManagerKitTest {
    /**
     * The token the listener stub checks on every request; a parcel with any other token is
     * refused (see the foreign request below).
     */
    private static final String DESCRIPTOR =
            "ohos.distributedschedule.dtaskmanagerkit.IDistributedTaskChangedListener";

    @Test
    public void withoutSchedulerRequestsReportUnavailable() {
        DTaskManagerKit kit = DTaskManagerKit.getInstance();

        assertTrue(kit.getCachedTasks("device123456", 20).isEmpty());
        assertFalse(kit.getCachedSnapshot("device123456", 1).isPresent());
        assertTrue(kit.getCachedOsdSwitch().isEmpty());
        // isSupportOsd and startSyncTask return the same code, 29360128, and it does not change
        // between an empty id and a real id.
        assertEquals(29360128, kit.isSupportOsd(""));
        assertEquals(29360128, kit.isSupportOsd("device123456"));
        // A device that never started syncing stops without a request.
        assertEquals(0, kit.stopSyncTask("device654321"));
        assertEquals(29360128, kit.startSyncTask("device123456", null));
    }

    @Test
    public void listenerHandsOnOnlyRequestsWithItsToken() throws RemoteException {
        List<String> calls = new ArrayList<>();
        // Only three callbacks record their calls, so an entry in calls shows which callback a
        // transaction code reached.
        IDistributedTaskChangedListener.Stub listener = new IDistributedTaskChangedListener.Stub() {
            @Override
            public void notifyTasksChanged(String deviceId) {
                calls.add("tasks " + deviceId);
            }

            @Override
            public void notifySnapshot(String deviceId, int taskId) {
                calls.add("snapshot " + deviceId + " " + taskId);
            }

            @Override
            public void notifyNetDisConnect(String deviceId, int reason) {
            }

            @Override
            public void notifyOsdSwitchChange(String deviceId, boolean isOsdSwitchOn) {
            }

            @Override
            public void notifyBusinessConflict(String deviceId, String businessId, long businessType) {
                calls.add("conflict " + deviceId + " " + businessId + " " + businessType);
            }
        };

        // Code 2 carries the device id and then the task id; it reaches notifySnapshot and records
        // "snapshot dev 4".
        MessageParcel snapshot = MessageParcel.obtain();
        snapshot.writeInterfaceToken(DESCRIPTOR);
        snapshot.writeString("dev");
        snapshot.writeInt(4);
        assertTrue(listener.sendRequest(2, snapshot, MessageParcel.obtain(), new MessageOption()));

        // Code 5 carries the device id, the business id and a long business type; it reaches
        // notifyBusinessConflict and records "conflict dev cast 9".
        MessageParcel conflict = MessageParcel.obtain();
        conflict.writeInterfaceToken(DESCRIPTOR);
        conflict.writeString("dev");
        conflict.writeString("cast");
        conflict.writeLong(9L);
        assertTrue(listener.sendRequest(5, conflict, MessageParcel.obtain(), new MessageOption()));

        // This parcel has a foreign token, so request 1 returns false and no callback runs.
        MessageParcel foreign = MessageParcel.obtain();
        foreign.writeInterfaceToken("other.token");
        foreign.writeString("dev");
        assertFalse(listener.sendRequest(1, foreign, MessageParcel.obtain(), new MessageOption()));
        // Code 77 is not a listener method, so the request returns false even though the parcel is
        // empty and has no token.
        assertFalse(listener.sendRequest(77, MessageParcel.obtain(), MessageParcel.obtain(), new MessageOption()));

        // Exactly two entries, in sending order, show that the two refused requests called
        // nothing.
        assertEquals(List.of("snapshot dev 4", "conflict dev cast 9"), calls);
    }
}
