/*
 * Stand-in for HarmonyOS ohos.rpc.MessageParcel: the data of one IPC request or reply. Every value
 * is handed on to an android.os.Parcel.
 */
package ohos.rpc;

import android.os.IBinder;
import android.os.Parcel;

import ohos.utils.Sequenceable;

import java.util.ArrayList;
import java.util.List;

public class MessageParcel {
    private final Parcel parcel;

    MessageParcel(Parcel parcel) {
        this.parcel = parcel;
    }

    public static MessageParcel obtain() {
        return new MessageParcel(Parcel.obtain());
    }

    Parcel getParcel() {
        return parcel;
    }

    /**
     * Prepares the parcel for a request to the given remote object. An android.os.Parcel carries
     * no data version, so there is nothing to prepare.
     */
    public void updateDataVersion(IRemoteObject remoteObject) {
    }

    public void reclaim() {
        parcel.recycle();
    }

    public void writeInterfaceToken(String token) {
        parcel.writeString(token);
    }

    public String readInterfaceToken() {
        return parcel.readString();
    }

    public void writeString(String value) {
        parcel.writeString(value);
    }

    public String readString() {
        return parcel.readString();
    }

    public void writeInt(int value) {
        parcel.writeInt(value);
    }

    public int readInt() {
        return parcel.readInt();
    }

    public void writeLong(long value) {
        parcel.writeLong(value);
    }

    public long readLong() {
        return parcel.readLong();
    }

    public float readFloat() {
        return parcel.readFloat();
    }

    public byte[] readByteArray() {
        return parcel.createByteArray();
    }

    public void writeBoolean(boolean value) {
        parcel.writeBoolean(value);
    }

    public boolean readBoolean() {
        return parcel.readBoolean();
    }

    /**
     * Returns an empty list when the parcel holds none.
     */
    public List<String> readStringList() {
        List<String> list = parcel.createStringArrayList();
        return list == null ? new ArrayList<>() : list;
    }

    /**
     * Returns an empty array when the parcel holds none.
     */
    public int[] readIntArray() {
        int[] array = parcel.createIntArray();
        return array == null ? new int[0] : array;
    }

    /**
     * A local RemoteObject travels as its binder, and a proxy as the binder it wraps.
     */
    public void writeRemoteObject(IRemoteObject object) {
        IBinder binder = null;
        if (object instanceof IBinder) {
            binder = (IBinder) object;
        } else if (object instanceof RemoteProxy) {
            binder = ((RemoteProxy) object).getBinder();
        }
        parcel.writeStrongBinder(binder);
    }

    public boolean readSequenceable(Sequenceable sequenceable) {
        return sequenceable != null && sequenceable.unmarshalling(this);
    }

    /**
     * Reads a count followed by that many items, each made with the class's no-argument
     * constructor. An item that cannot be made or read ends the list there.
     */
    public <T extends Sequenceable> List<T> readSequenceableList(Class<T> itemClass) {
        List<T> list = new ArrayList<>();
        int size = parcel.readInt();
        for (int i = 0; i < size && parcel.dataAvail() > 0; i++) {
            T item;
            try {
                item = itemClass.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                break;
            }
            if (!item.unmarshalling(this)) {
                break;
            }
            list.add(item);
        }
        return list;
    }
}
