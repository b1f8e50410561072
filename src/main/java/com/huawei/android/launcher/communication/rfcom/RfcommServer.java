/*
 * Runs a classic Bluetooth RFCOMM server that accepts incoming connections and reports open and
 * close changes for each device to registered listeners. startListenConnect queues one listen task
 * on a single-thread executor. That task opens the server socket and loops in acceptSocket,
 * storing each accepted socket by remote device and handing it to a pooled reader that only
 * watches for disconnection. mSocketMap holds the live socket for each device, while
 * mConnectStateMap holds the last state reported, so notifyListener calls back only when a
 * device's state actually changes. stopListenConnect clears the listening flag and closes the
 * server socket and every stored socket.
 */
package com.huawei.android.launcher.communication.rfcom;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

import com.huawei.android.launcher.utils.AnonymizeUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.thread.NamedThreadFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 *  经典蓝牙Server
 *
 */
public class RfcommServer {
    private static final String TAG = RfcommServer.class.getSimpleName();

    /**
     * 连接状态 : 关闭
     */
    public static final int SOCKET_CLOSED = 0;

    /**
     * 连接状态 : 打开
     */
    public static final int SOCKET_OPENED = 1;

    /**
     * 服务UUID
     */
    public static final UUID MY_UUID = UUID.fromString("8ce255c0-208a-11e0-ac64-0800200c9a66");

    private static final String NAME = "LAUNCHER_RF_COMMON";

    /**
     * Core threads may time out, so idle reader threads end after KEEP_ALIVE_TIME seconds.
     */
    private static final int CORE_POOL_SIZE = 3;

    /**
     * Equal to the core size, so with the unbounded queue at most three reader tasks run at once;
     * a fourth connected device's reader waits in the queue until one of the three streams ends.
     */
    private static final int MAXIMUM_POOL_SIZE = 3;

    private static final int KEEP_ALIVE_TIME = 1;

    private static RfcommServer sInstance;

    /**
     * Holds the live socket for each remote device; it is written by the accept loop and removed
     * by reader tasks or stopListenConnect, hence a concurrent map.
     */
    private ConcurrentHashMap<BluetoothDevice, BluetoothSocket> mSocketMap = new ConcurrentHashMap<>();

    private BluetoothServerSocket mServerSocket;

    /**
     * True between startListenConnect and stopListenConnect; the compare-and-set calls make
     * repeated start or stop calls no-ops, and the accept loop exits when it reads false.
     */
    private AtomicBoolean mIsStartListen = new AtomicBoolean(false);

    private List<IRfcommConnectListener> mListenerList = new CopyOnWriteArrayList<>();

    /**
     * Holds the last state reported to listeners for each device; only SOCKET_OPENED is ever
     * stored, and a missing entry means closed.
     */
    private ConcurrentHashMap<BluetoothDevice, Integer> mConnectStateMap = new ConcurrentHashMap<>();

    private ExecutorService mExecutorService = new ThreadPoolExecutor(
            CORE_POOL_SIZE, MAXIMUM_POOL_SIZE,
            KEEP_ALIVE_TIME, TimeUnit.SECONDS,
            new LinkedBlockingQueue<>(), new NamedThreadFactory("RfCommonServer"));

    private ExecutorService mSingleThreadExecutor = Executors.newSingleThreadExecutor();

    private RfcommServer() {
        ((ThreadPoolExecutor) mExecutorService).allowCoreThreadTimeOut(true);
    }

    /**
     * 获取RfcommServer单例类
     *
     * @return RfcommServer单例类
     */
    public static synchronized RfcommServer getInstance() {
        if (sInstance == null) {
            sInstance = new RfcommServer();
        }
        return sInstance;
    }

    /**
     * 删除RfcommServer连接监听器
     *
     * @param listener RfcommServer连接监听器
     */
    public void rmRfcommConnectListener(IRfcommConnectListener listener) {
        if (listener == null) {
            return;
        }
        mListenerList.remove(listener);
    }

    /**
     * 添加RfcommServer连接监听器
     *
     * @param listener RfcommServer连接监听器
     */
    public void addRfcommConnectListener(IRfcommConnectListener listener) {
        if ((listener == null) || mListenerList.contains(listener)) {
            return;
        }
        mListenerList.add(listener);
    }

    /**
     * 开启监听器
     */
    public void startListenConnect() {
        if (mIsStartListen.compareAndSet(false, true)) {
            Logger.info(TAG, "startListenConnect");
            mSingleThreadExecutor.execute(mListenTask);
        }
    }

    /**
     * 停止监听器
     */
    public void stopListenConnect() {
        if (mIsStartListen.compareAndSet(true, false)) {
            Logger.info(TAG, "stopListenConnect");

            try {
                if (mServerSocket != null) {
                    // Closing the server socket makes a blocked accept() throw IOException, which
                    // ends the listen task through its catch.
                    mServerSocket.close();
                }
                // rmSocket notifies SOCKET_CLOSED while the entry is still present, and
                // ConcurrentHashMap allows removal during forEach; the readers whose sockets close
                // here then find nothing to remove and send no second close.
                mSocketMap.forEach((key, value) -> {
                    closeSocket(value);
                    rmSocket(key);
                });
                mSocketMap.clear();
            } catch (IOException e) {
                Logger.info(TAG, "close serverSocket exception");
            }
        }
    }

    private void closeSocket(BluetoothSocket bluetoothSocket) {
        if (bluetoothSocket == null) {
            return;
        }

        try {
            bluetoothSocket.close();
        } catch (IOException e) {
            Logger.info(TAG, "close socket exception");
        }
    }

    private void closeServerSocket(BluetoothServerSocket bluetoothServerSocket) {
        if (bluetoothServerSocket == null) {
            return;
        }

        try {
            bluetoothServerSocket.close();
        } catch (IOException e) {
            Logger.info(TAG, "close socket exception");
        }
    }

    private void addSocket(BluetoothDevice bluetoothDevice, BluetoothSocket bluetoothSocket) {
        if (bluetoothDevice == null) {
            return;
        }

        // When a device connects again while still in the map, the older socket is closed and
        // replaced; once the new socket is stored, the old socket's reader fails its conditional
        // remove and reports nothing.
        BluetoothSocket oldBluetoothSocket = mSocketMap.get(bluetoothDevice);
        if (oldBluetoothSocket != null) {
            closeSocket(oldBluetoothSocket);
            Logger.err(TAG, String.format(Locale.ROOT, "device: %s has already connected",
                    AnonymizeUtils.anonymize(bluetoothDevice.getAddress())));
        }
        mSocketMap.put(bluetoothDevice, bluetoothSocket);
        // For a device already open, notifyListener sees OPENED to OPENED and sends no callback.
        notifyListener(bluetoothDevice, SOCKET_OPENED);
    }

    private void rmSocket(BluetoothDevice bluetoothDevice) {
        if (mSocketMap.containsKey(bluetoothDevice)) {
            notifyListener(bluetoothDevice, SOCKET_CLOSED);
            mSocketMap.remove(bluetoothDevice);
        }
    }

    private void notifyListener(BluetoothDevice bluetoothDevice, int currentState) {
        // Example: a newly accepted device has no entry, so previousState is 0 and listeners get
        // (0, 1); when its stream ends they get (1, 0) and the entry is removed.
        int previousState = mConnectStateMap.getOrDefault(bluetoothDevice, SOCKET_CLOSED);
        Logger.info(TAG, String.format(Locale.ROOT,
                "onConnectStateChange: device: %s,previousState： %d currentState: %d",
                AnonymizeUtils.anonymize(bluetoothDevice.getAddress()), previousState, currentState));
        if (previousState == currentState) {
            return;
        }

        // Listeners run on the calling thread, which is the accept thread for opens and a reader
        // pool thread or the stopListenConnect caller for closes.
        mListenerList.forEach(listener -> {
            listener.onConnectStateChange(bluetoothDevice, previousState, currentState);
        });
        if (currentState == SOCKET_OPENED) {
            mConnectStateMap.put(bluetoothDevice, currentState);
        } else {
            mConnectStateMap.remove(bluetoothDevice);
        }
    }

    private Runnable mListenTask = new Runnable() {
        @Override
        public void run() {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // Returning here leaves mIsStartListen true, so startListenConnect does nothing again
            // until stopListenConnect has been called.
            if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
                Logger.err(TAG, "bt:" + (bluetoothAdapter == null ? "null" :
                        (bluetoothAdapter.isEnabled() ? "enable" : "disable")));
                return;
            }
            try {
                Logger.info(TAG, "listenUsingInsecureRfcommWithServiceRecord begin.");
                mServerSocket = bluetoothAdapter.listenUsingInsecureRfcommWithServiceRecord(NAME, MY_UUID);
                Logger.info(TAG, String.format(Locale.ROOT,
                        "listenUsingInsecureRfcommWithServiceRecord end, %s", mServerSocket));
                if (mServerSocket == null) {
                    return;
                }

                // Checks the flag again because stopListenConnect may have run while the server
                // socket was being created, when mServerSocket was still null and so was not
                // closed there.
                if (!mIsStartListen.get()) {
                    Logger.err(TAG, "already invoke stopListenConnect!");
                    closeServerSocket(mServerSocket);
                    return;
                }
                acceptSocket();
            } catch (IOException | SecurityException e) {
                Logger.err(TAG, "serverSocket exist exception");
            }
        }
    };

    private void acceptSocket() throws IOException {
        // Each pass blocks in accept() until a device connects; the loop ends when the flag is
        // false after an accept returns, or when accept throws.
        while (mIsStartListen.get()) {
            final BluetoothSocket bluetoothSocket = mServerSocket.accept();
            if (bluetoothSocket == null) {
                Logger.err(TAG, "acceptSocket: socket = null!");
                continue;
            }
            Logger.info(TAG, "acceptSocket: after accept.");
            BluetoothDevice bluetoothDevice = bluetoothSocket.getRemoteDevice();
            if (bluetoothDevice == null) {
                Logger.err(TAG, "acceptSocket: peerDevice = null!");
                closeSocket(bluetoothSocket);
                continue;
            }
            Logger.info(TAG, "acceptSocket, device: " + AnonymizeUtils.anonymize(bluetoothDevice.getAddress()));
            // The socket is stored and listeners are notified before the reader starts, so a
            // reader that sees the stream end at once still finds its entry to remove.
            addSocket(bluetoothDevice, bluetoothSocket);
            listenSocket(bluetoothSocket, bluetoothDevice);
        }
    }

    /**
     * The bytes read are discarded; the stream only detects disconnection. Both end of stream (-1)
     * and an IOException lead to removal in the finally block while the map still holds this socket.
     */
    private void listenSocket(BluetoothSocket bluetoothSocket, BluetoothDevice bluetoothDevice) {
        mExecutorService.execute(() -> {
            try (InputStream inputStream = bluetoothSocket.getInputStream()) {
                while (inputStream != null && inputStream.read() >= 0) {
                    // read until the stream ends, which marks the connection as closed
                }
            } catch (IOException e) {
                Logger.err(TAG, String.format(Locale.ROOT,
                        "read stream exist exception, device: %s", AnonymizeUtils.anonymize(bluetoothDevice.getAddress())));
            } finally {
                if (mSocketMap.remove(bluetoothDevice, bluetoothSocket)) {
                    notifyListener(bluetoothDevice, SOCKET_CLOSED);
                }
            }
        });
    }
}
