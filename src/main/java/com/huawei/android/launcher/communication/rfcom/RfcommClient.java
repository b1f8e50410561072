/*
 * Keeps one Bluetooth RFCOMM client connection per device and reports each device's state changes
 * to registered listeners. connectDevice and disConnectDevice queue their work on one
 * single-thread executor. A created socket is stored in mSocketMap and handed to listenSocket,
 * which connects and then blocks reading on a pool thread until the stream ends or fails, then
 * closes and removes it. notifyListener tracks each device's last reported state in
 * mConnectStateMap and calls listeners only when that state changes.
 */
package com.huawei.android.launcher.communication.rfcom;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.text.TextUtils;

import com.huawei.android.bluetooth.NfcBluetoothDeviceEx;
import com.huawei.android.launcher.utils.AnonymizeUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.thread.NamedThreadFactory;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * rfccom Client
 */
public class RfcommClient
{
    public static final int SOCKET_CONNECTED = 2;

    public static final int SOCKET_CONNECTING = 1;

    /**
     * CLOSED is also the state assumed for any device absent from mConnectStateMap.
     */
    public static final int SOCKET_CLOSED = 0;

    private static final int CORE_POOL_SIZE = 0;

    private static final int MAXIMUM_POOL_SIZE = 2;

    /**
     * Measured in seconds by the pool constructor.
     */
    private static final int KEEP_ALIVE = 1;

    private static final String TAG = "RfcommClient";

    private static RfcommClient sInstance;

    /**
     * At most one socket per device; while an entry exists, further connectDevice calls for that
     * device are dropped.
     */
    private ConcurrentHashMap<BluetoothDevice, BluetoothSocket> mSocketMap = new ConcurrentHashMap<>();

    /**
     * Last state sent to listeners; CLOSED is kept as no entry at all.
     */
    private ConcurrentHashMap<BluetoothDevice, Integer> mConnectStateMap = new ConcurrentHashMap<>();

    /**
     * Copy-on-write lets notifyListener iterate from worker threads while listeners are added or
     * removed elsewhere.
     */
    private List<IRfcommConnectListener> mListenerList = new CopyOnWriteArrayList<>();

    /**
     * Core threads may time out, so an idle worker exits after KEEP_ALIVE seconds.
     */
    private ExecutorService mExecutorService = new ThreadPoolExecutor(MAXIMUM_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE,
            TimeUnit.SECONDS, new LinkedBlockingQueue<>(), new NamedThreadFactory("RfCommonClient"));

    /**
     * Connect and disconnect requests run one at a time in submission order, so the check-then-add
     * in connectDevice never interleaves with another connect or disconnect.
     */
    private ExecutorService mSingleThreadExecutor = Executors.newSingleThreadExecutor();

    /**
     * With core and maximum both 2, at most two sockets are read at once; later reader tasks wait
     * in the unbounded queue until one ends.
     */
    private RfcommClient()
    {
        ((ThreadPoolExecutor) mExecutorService).allowCoreThreadTimeOut(true);
    }

    /**
     * Synchronized so concurrent first calls still create a single instance.
     */
    public static synchronized RfcommClient getInstance()
    {
        if (sInstance == null)
        {
            sInstance = new RfcommClient();
        }
        return sInstance;
    }

    /**
     * add Rfcomm Connection Listener
     *
     * @param listener IRfcommConnectListener
     */
    public void addRfcommConnectListener(IRfcommConnectListener listener)
    {
        // The contains check keeps a listener from being registered twice and hearing each change
        // twice.
        if (listener != null && !mListenerList.contains(listener))
        {
            mListenerList.add(listener);
        }
    }

    /**
     * remove Rfcomm Connection Listener
     *
     * @param listener IRfcommConnectListener
     */
    public void rmRfcommConnectListener(IRfcommConnectListener listener)
    {
        if (listener != null)
        {
            mListenerList.remove(listener);
        }
    }

    /**
     * Connect device.
     *
     * @param device BluetoothDevice object
     * @param isSecurity is security or not
     */
    public void connectDevice(BluetoothDevice device, boolean isSecurity)
    {
        // A null device is logged and dropped without notifying listeners.
        if (!checkParameters(device))
        {
            return;
        }
        String deviceAddress = device.getAddress();
        mSingleThreadExecutor.execute(() ->
        {
            try
            {
                // An existing entry means the device is already connecting or connected; the
                // request ends without any notification.
                if (mSocketMap.containsKey(device))
                {
                    Logger.err(TAG, "the socket has build: " + AnonymizeUtils.anonymize(deviceAddress));
                    return;
                }
                BluetoothSocket bluetoothSocket = null;
                // The secure path puts the device on the NFC pairing whitelist before creating the
                // socket.
                if (isSecurity)
                {
                    addPairWhiteList(device);
                    bluetoothSocket = device.createRfcommSocketToServiceRecord(RfcommServer.MY_UUID);
                    Logger.info(TAG, String.format(Locale.ROOT, "createRfcommSocketToServiceRecord success, device: %s",
                            AnonymizeUtils.anonymize(deviceAddress)));
                }
                else
                {
                    bluetoothSocket = device.createInsecureRfcommSocketToServiceRecord(
                            RfcommServer.MY_UUID);
                    Logger.info(TAG, String.format(Locale.ROOT,
                            "createInsecureRfcommSocketToServiceRecord success," + "device: %s", AnonymizeUtils.anonymize(deviceAddress)));
                }
                if (bluetoothSocket == null)
                {
                    Logger.err(TAG, "connect device error, socket is null");
                }
                else
                {
                    // Stored before connect() runs, so a disconnect during the connection attempt
                    // can find and close the socket.
                    addSocket(device, bluetoothSocket);
                    // Connecting and reading block, so they move to the pool and the single thread
                    // stays free for later requests.
                    listenSocket(device, bluetoothSocket);
                }
            }
            catch (IOException exp)
            {
                Logger.info(TAG, "connectDevice failed");
            }
        });
    }

    private void listenSocket(BluetoothDevice device, BluetoothSocket bluetoothSocket)
    {
        mExecutorService.execute(() ->
        {
            InputStream inputStream = null;
            try
            {
                // Reported before the blocking connect(), so listeners see CONNECTING even when
                // the attempt then fails.
                notifyListener(device, SOCKET_CONNECTING);
                bluetoothSocket.connect();
                inputStream = bluetoothSocket.getInputStream();
                if (inputStream != null)
                {
                    notifyListener(device, SOCKET_CONNECTED);
                    // Bytes are discarded; the loop only blocks until end of stream or an
                    // IOException, which closing the socket in disConnectDevice also triggers.
                    while (inputStream.read() >= 0)
                    {
                        // do nothing
                    }
                    Logger.info(TAG, String.format(Locale.ROOT, "read stream error: %s",
                            AnonymizeUtils.anonymize(device.getAddress())));
                }
                else
                {
                    Logger.err(TAG, "inputStream == null");
                }
            }
            catch (IOException e)
            {
                Logger.info(TAG, "connect or getInputStream exist exception");
            }
            finally
            {
                // Cleanup always runs, however the connection ended. CLOSED is reported only while
                // the map still holds this socket, so a reader left from an earlier connection
                // neither removes nor reports a newer one of the device.
                closeResource(inputStream);
                closeResource(bluetoothSocket);
                if (mSocketMap.remove(device, bluetoothSocket))
                {
                    notifyListener(device, SOCKET_CLOSED);
                }
            }
        });
    }

    /**
     * Disconnect with device.
     *
     * @param device BluetoothDevice object
     */
    public void disConnectDevice(BluetoothDevice device)
    {
        if (!checkParameters(device))
        {
            return;
        }
        mSingleThreadExecutor.execute(() ->
        {
            Logger.info(TAG, "disConnectDevice start");
            // With no stored socket this is null, and closeResource just logs a warning.
            BluetoothSocket bluetoothSocket = mSocketMap.get(device);
            closeResource(bluetoothSocket);
            rmSocket(device);
            // If the reader's cleanup ran first and already reported CLOSED, notifyListener finds
            // the state CLOSED and drops this second report.
            notifyListener(device, SOCKET_CLOSED);
            Logger.info(TAG, "disConnectDevice end");
        });
    }

    private void addPairWhiteList(BluetoothDevice device)
    {
        // Devices with an empty address are not added to the whitelist.
        if (device != null && !TextUtils.isEmpty(device.getAddress()))
        {
            NfcBluetoothDeviceEx.addNfcPairingWhiteList(device, device.getAddress());
        }
    }

    /**
     * Close failures are logged and swallowed, so the cleanup steps after it still run.
     */
    private void closeResource(Closeable closeObj)
    {
        if (closeObj == null)
        {
            Logger.warn(TAG, "closeResource source is null");
            return;
        }
        try
        {
            closeObj.close();
        }
        catch (IOException e)
        {
            Logger.err(TAG, "closeResource exist exception");
        }
    }

    private boolean checkParameters(BluetoothDevice device)
    {
        if (device == null)
        {
            Logger.err(TAG, "checkParameters error: device is null");
            return false;
        }
        return true;
    }

    /**
     * ConcurrentHashMap rejects null keys, so a null device is skipped.
     */
    private void addSocket(BluetoothDevice device, BluetoothSocket bluetoothSocket)
    {
        if (device == null)
        {
            return;
        }
        mSocketMap.put(device, bluetoothSocket);
    }

    private void rmSocket(BluetoothDevice device)
    {
        mSocketMap.remove(device);
    }

    /**
     * Passes listeners both the previous and the new state; for example, a second CONNECTING for
     * the same device is dropped, and a CLOSED removes the entry so the next connection starts
     * again from CLOSED.
     */
    private void notifyListener(BluetoothDevice device, int state)
    {
        int previousState = mConnectStateMap.getOrDefault(device, SOCKET_CLOSED);
        Logger.info(TAG, String.format(Locale.ROOT,
                "onConnectStateChange: device: %s,, previousState： %d , currentState: %d",
                AnonymizeUtils.anonymize(device.getAddress()), previousState, state));
        if (previousState == state)
        {
            return;
        }
        // Listeners run synchronously on the calling thread, which is a pool reader thread or the
        // single connect and disconnect thread, never a chosen thread.
        mListenerList.forEach(listener -> listener.onConnectStateChange(device, previousState, state));

        if (state == SOCKET_CLOSED)
        {
            mConnectStateMap.remove(device);
        }
        else
        {
            mConnectStateMap.put(device, state);
        }
    }
}
