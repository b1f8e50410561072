/*
 * Wraps a native file-sending client bound to one server address, port and session key. The
 * constructor starts a dedicated HandlerThread, and start() creates the native client on the
 * caller's thread, keeps its id in mDfileId and registers a callback that forwards native events
 * to the caller's listener. Each public send or stop method copies its arguments into a small
 * holder and posts it as a Message, so native sends and the native stop run one at a time on that
 * thread in the order they were posted. Stopping calls the native stop and then quits the looper,
 * which ends handling of any message still queued.
 */
package com.huawei.hwddmp.dfilesdk;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class HmtpClient {
    private static final String TAG = "DFileClient";

    /**
     * Message codes sit above this base, so they run from 201 to 208 with no gaps: MSG_METHOD_DEL
     * is MSG_METHOD_POST + 1, which is 202.
     */
    private static final int BASE = 200;

    private static final int MSG_METHOD_POST = BASE + 1;

    private static final int MSG_METHOD_DEL = MSG_METHOD_POST + 1;

    private static final int MSG_STOP_HMTP_CLIENT = BASE + 3;

    private static final int MSG_METHOD_POST_TO_TAR = BASE + 4;

    private static final int MSG_METHOD_POST_WITH_TYPE = BASE + 5;

    private static final int MSG_METHOD_POST_TO_TAR_WITH_TYPE = BASE + 6;
    // Send files in batch
    private static final int MSG_METHOD_POST_FILES = BASE + 7;

    // Send files in batch with file type
    private static final int MSG_METHOD_POST_FILES_WITH_TYPE = BASE + 8;

    /**
     * INT_BYTE_NUM, BYTE_BIT_LEN and BYTE_MASK are the parameters of byte2Int's four-byte,
     * big-endian decoding.
     */
    private static final int INT_BYTE_NUM = 4;

    private static final int BYTE_BIT_LEN = 8;

    private static final int BYTE_MASK = 0xFF;

    /**
     * Set by start and stopDfileClient through setRunning, which ignores changes while mIsStopped
     * is true; read from any thread via isRunning.
     */
    private volatile boolean mIsRunning = false;

    private volatile boolean mIsStarted = false;

    private volatile boolean mIsStopped = false;

    private volatile boolean mIsStarting = false;

    /**
     * The adapter handed to native code in setHmtpStateCallback; holding it in this field keeps a
     * Java reference to that object.
     */
    private HmtpStateCallback mHmtpStateCallback = null;

    /**
     * setStop sets this to true on every call, including the setStop(false) made by start.
     */
    private AtomicBoolean mIsStopSend = new AtomicBoolean(false);

    private HmtpClientStatesListener mHmtpClientStateListener = null;

    private final HandlerThread mHandlerThread;

    private final HmtpClientHandler mHandler;

    /**
     * mServerIP, mServerPort and mSessionKey are fixed in the constructor and used once, when
     * start creates the native client.
     */
    private String mServerIP = null;

    private int mServerPort = -1;

    /**
     * mLocalPath and mRemotePath record only the paths from the latest sendFile or
     * sendFileWithType call; batch sends leave them unchanged.
     */
    private String mLocalPath = null;

    private String mRemotePath = null;

    /**
     * Stays -1 until start stores the id returned by hmtpClientNative; every handler send step
     * drops its request while this is negative.
     */
    private int mDfileId = -1;

    private byte[] mSessionKey = null;

    /**
     * getLooper blocks until the new thread's looper exists and returns null only if the thread is
     * not alive. In that case mHandler stays null, and every public method that posts a message
     * logs and returns.
     */
    public HmtpClient(String serverIP, int port, byte[] sessionKey) {
        HmtpSdkLog.d(TAG, "DfileClient entered. ");
        mServerIP = serverIP;
        mServerPort = port;
        mSessionKey = sessionKey;

        mHandlerThread = new HandlerThread("DfileMonitor");
        mHandlerThread.start();
        Looper looper = mHandlerThread.getLooper();
        if (looper != null) {
            mHandler = new HmtpClientHandler(looper);
            // A failed library load is only logged; the client object is still built.
            if (!HmtpNativeInterface.loadJni()) {
                HmtpSdkLog.e(TAG, "load jni faild.");
            }
        } else {
            mHandler = null;
        }
    }

    /**
     * Runs on the caller's thread, not the handler thread. A null listener makes it return before
     * any native call, and a second call while mIsStarted is true is only logged.
     */
    public void start(HmtpClientStatesListener listener, int wifiBand) {
        if (listener == null) {
            HmtpSdkLog.e(TAG, "start htmp failed because listener is null");
            return;
        }

        if (!mIsStarted) {
            HmtpSdkLog.d(TAG, "client start");
            // A non-zero result from setting the band is logged, and client creation goes ahead
            // anyway.
            int ret = hmtpClientSetWifiBand(wifiBand);
            if (ret != 0) {
                HmtpSdkLog.e(TAG, "set wifi band fail");
            }
            // The returned id is not checked here; a negative id is caught later by each send step
            // and by stopDfileClient.
            mDfileId = hmtpClientNative(mServerIP, mServerPort, mSessionKey);
            // Must come after the id is assigned, because the callback is registered against
            // mDfileId.
            setHmtpStateCallback(listener);
            setStart(true);
            // setStop(false) must come before setRunning(true): setRunning ignores its argument
            // while mIsStopped is true, so after an earlier stop, mIsRunning would otherwise stay
            // false.
            setStop(false);
            setRunning(true);
        } else {
            HmtpSdkLog.e(TAG, "HmtpClient has already started");
        }

    }

    /**
     * The stop request is queued instead of run directly, so sends posted before it still reach
     * native code first.
     */
    public void stop() {
        HmtpSdkLog.d(TAG, "ready to stop Client");
        Message msg;
        if (mHandler == null) {
            HmtpSdkLog.e(TAG, "client stop mHandler null");
            return;
        }

        msg = Message.obtain();
        msg.what = MSG_STOP_HMTP_CLIENT;
        mHandler.sendMessage(msg);
    }

    public void deleteFile(String filePath) {
        if (mHandler == null) {
            HmtpSdkLog.e(TAG, "deleteFile sendMessage mHandler null");
            return;
        }
        mHandler.sendMessage(MSG_METHOD_DEL, filePath);
    }

    /**
     * Paths are not checked for null here; the request carries arg1 and arg2 of 0 and keeps its
     * retry count inside the HmtpClientFile.
     */
    public void sendFile(String localFilePath, String remotePath, int retryTimes) {
        if (mHandler == null) {
            HmtpSdkLog.e(TAG, "sendFile sendMessage mHandler null");
            return;
        }
        mLocalPath = localFilePath;
        mRemotePath = remotePath;

        HmtpClientFile file = new HmtpClientFile(localFilePath, remotePath, retryTimes);
        mHandler.sendMessage(MSG_METHOD_POST, file);
    }

    /**
     * Inner, non-static class, so each instance keeps a reference to the enclosing client while it
     * waits in the queue.
     */
    public class HmtpClientFile {
        // Marks a field that has not been set
        protected static final int FIELD_UNUSED = -1;

        // Local path of the file to be sent
        protected final String mLocalFilePath;

        // Path to store the sent file on the remote side
        protected final String mRemoteFilePath;

        // Number of retries
        protected int mRetryTimes;

        // File type, or FIELD_UNUSED when none is given
        protected int mFileType;

        /**
         * Used for untyped sends, so mFileType is FIELD_UNUSED.
         */
        public HmtpClientFile(String localFilePath, String remoteFilePath, int retryTimes) {
            this(localFilePath, remoteFilePath, FIELD_UNUSED, retryTimes);
        }

        public HmtpClientFile(String localFilePath, String remoteFilePath, int fileType,
                int retryTimes) {
            mLocalFilePath = localFilePath;
            mRemoteFilePath = remoteFilePath;
            mRetryTimes = retryTimes;
            mFileType = fileType;
        }
    }

    /**
     * A null or empty list or a null remote path is rejected before posting. On the handler thread
     * this message code only logs and makes no native call.
     */
    public void sendFilesToTar(List<String> localFilePaths, String remotePath) {
        if (mHandler == null) {
            HmtpSdkLog.e(TAG, "sendFile sendMessage mHandler null");
            return;
        }
        if (localFilePaths == null || localFilePaths.size() == 0 || remotePath == null) {
            HmtpSdkLog.e(TAG, "illegal arguments");
            return;
        }

        // LittleFiles copies the list, so changes the caller makes after this call do not affect
        // the queued request.
        LittleFiles files = new LittleFiles(localFilePaths, remotePath);
        mHandler.sendMessage(MSG_METHOD_POST_TO_TAR, files);
    }

    public void sendFileWithType(String localFilePath, String remotePath, int fileType,
            int retryTimes) {
        if (mHandler == null) {
            HmtpSdkLog.e(TAG, "sendFile sendMessage mHandler null");
            return;
        }
        mLocalPath = localFilePath;
        mRemotePath = remotePath;
        HmtpClientFile file = new HmtpClientFile(localFilePath, remotePath, fileType, retryTimes);
        // The type is carried both in the file object and in arg1, and the handler reads arg1. For
        // example, sendFileWithType("a", "b", 3, 2) posts arg1 = 3 and retry count 2, and both
        // reach sendFileWithTypeNative.
        Message message = mHandler.obtainMessage(MSG_METHOD_POST_WITH_TYPE, fileType, 0, file);
        mHandler.sendMessage(message);
    }

    public void sendFilesToTarWithType(List<String> localFilePaths, String remotePath,
            int fileType) {
        if (mHandler == null) {
            HmtpSdkLog.e(TAG, "sendFile sendMessage mHandler null");
            return;
        }
        if (localFilePaths == null || localFilePaths.size() == 0 || remotePath == null) {
            HmtpSdkLog.e(TAG, "illegal arguments");
            return;
        }
        LittleFiles files = new LittleFiles(localFilePaths, remotePath);
        // The type travels in arg1, because LittleFiles has no type field.
        Message message = mHandler.obtainMessage(MSG_METHOD_POST_TO_TAR_WITH_TYPE, fileType, 0,
                files);
        mHandler.sendMessage(message);
    }

    /**
     * Only null and emptiness are checked. remotePaths may be empty or a different length from
     * localFilePaths, and that reaches native code unchanged.
     */
    public void sendFiles(List<String> localFilePaths, List<String> remotePaths) {
        if (mHandler == null) {
            HmtpSdkLog.e(TAG, "sendFile sendMessage mHandler null");
            return;
        }
        if (localFilePaths == null || localFilePaths.size() == 0 || remotePaths == null) {
            HmtpSdkLog.e(TAG, "illegal arguments");
            return;
        }
        InnerFileList list = new InnerFileList(localFilePaths, remotePaths);
        // arg1 is 0 and is not read for this message code.
        Message message = mHandler.obtainMessage(MSG_METHOD_POST_FILES, 0, 0, list);
        mHandler.sendMessage(message);
    }

    public void sendFiles(List<String> localFilePaths, List<String> remotePaths, int fileType) {
        if (mHandler == null) {
            HmtpSdkLog.e(TAG, "sendFile sendMessage mHandler null");
            return;
        }
        if (localFilePaths == null || localFilePaths.size() == 0 || remotePaths == null) {
            HmtpSdkLog.e(TAG, "illegal arguments");
            return;
        }
        InnerFileList list = new InnerFileList(localFilePaths, remotePaths);
        // The type travels in arg1; InnerFileList has no type field.
        Message message = mHandler.obtainMessage(MSG_METHOD_POST_FILES_WITH_TYPE, fileType, 0,
                list);
        mHandler.sendMessage(message);
    }

    /**
     * Bound to mHandlerThread's looper, so every handleMessage call and the native calls it makes
     * run on that single thread, one message at a time.
     */
    private class HmtpClientHandler extends Handler {
        private HmtpClientHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Routes each message code to its step. Codes not listed here are ignored, and
            // MSG_METHOD_DEL leaves the switch with no call.
            switch (msg.what) {
                case MSG_METHOD_POST:
                    startSendFile(msg);
                    break;
                case MSG_METHOD_DEL:
                    break;
                case MSG_STOP_HMTP_CLIENT:
                    stopDfileClient();
                    break;
                case MSG_METHOD_POST_TO_TAR:
                    startSendTarFiles(msg);
                    break;
                case MSG_METHOD_POST_WITH_TYPE:
                    startSendFileWithType(msg);
                    break;
                case MSG_METHOD_POST_TO_TAR_WITH_TYPE:
                    startSendTarFilesWithType(msg);
                    break;
                case MSG_METHOD_POST_FILES:
                    startSendFiles(msg);
                    break;
                case MSG_METHOD_POST_FILES_WITH_TYPE:
                    startSendFilesWithType(msg);
                    break;

                default:
                    break;
            }
        }

        private void startSendTarFiles(Message msg) {
            Object object = msg.obj;
            if (!(object instanceof LittleFiles)) {
                return;
            }
            HmtpSdkLog.e(TAG, "called an obsolete function");
            HmtpSdkLog.d(TAG, "send little files ");
        }

        /**
         * The instanceof check also drops a message whose obj is null.
         */
        private void startSendFile(Message msg) {
            Object obj = msg.obj;
            if (!(obj instanceof HmtpClientFile)) {
                return;
            }

            HmtpClientFile file = (HmtpClientFile) obj;
            String localFilePath = file.mLocalFilePath;
            String remotePath = file.mRemoteFilePath;
            HmtpSdkLog.d(TAG, "send file localpath:" + localFilePath + " remotepath: " + remotePath);
            // The id is checked when the message runs, not when it was posted, so a send queued
            // before start can still succeed if start has completed by then.
            if (mDfileId < 0) {
                HmtpSdkLog.e(TAG, "failed to send file, mDfileId is " + mDfileId);
                return;
            }

            // The native return code is discarded; per-file events reach the listener through the
            // callback registered in start.
            sendFileNative(mDfileId, localFilePath, remotePath, file.mRetryTimes);
        }

        private void startSendFileWithType(Message msg) {
            Object object = msg.obj;
            if (!(object instanceof HmtpClientFile)) {
                return;
            }
            HmtpClientFile file = (HmtpClientFile) object;
            String localFilePath = file.mLocalFilePath;
            String remotePath = file.mRemoteFilePath;
            // Taken from arg1 rather than file.mFileType; sendFileWithType puts the same value in
            // both.
            int fileType = msg.arg1;
            HmtpSdkLog.d(TAG, "send file localpath:" + localFilePath + " remotepath: " + remotePath);
            if (mDfileId < 0) {
                HmtpSdkLog.e(TAG, "failed to send file, mDfileId is " + mDfileId);
                return;
            }
            sendFileWithTypeNative(mDfileId, localFilePath, remotePath, fileType, file.mRetryTimes);
        }

        private void startSendTarFilesWithType(Message msg) {
            Object object = msg.obj;
            if (!(object instanceof LittleFiles)) {
                return;
            }
            LittleFiles files = (LittleFiles) object;
            int fileType = msg.arg1;

            HmtpSdkLog.d(TAG, "send little files with type");
            if (mDfileId < 0) {
                HmtpSdkLog.e(TAG, "failed to send file, mDfileId is " + mDfileId);
                return;
            }
            // Unlike startSendTarFiles, this typed variant does pass the copied list and remote
            // path to native code.
            sendFileToTarWithTypeNative(mDfileId, files.localPaths, files.remotePath, fileType);
        }

        private void startSendFiles(Message msg) {
            Object object = msg.obj;
            if (!(object instanceof InnerFileList)) {
                return;
            }
            InnerFileList list = (InnerFileList) object;
            HmtpSdkLog.d(TAG, "send files");
            if (mDfileId < 0) {
                HmtpSdkLog.e(TAG, "failed to send file, mDfileId is " + mDfileId);
                return;
            }
            // Batch sends always use a retry count of 1, because sendFiles takes no retry
            // argument.
            sendFileListNative(mDfileId, list.localPaths, list.remotePaths, 1);
        }

        private void startSendFilesWithType(Message msg) {
            Object object = msg.obj;
            if (!(object instanceof InnerFileList)) {
                return;
            }
            InnerFileList list = (InnerFileList) object;
            int fileType = msg.arg1;
            HmtpSdkLog.d(TAG, "send files with type");
            if (mDfileId < 0) {
                HmtpSdkLog.e(TAG, "failed to send file, mDfileId is " + mDfileId);
                return;
            }
            // The type comes from arg1, and the retry count is fixed at 1 as in startSendFiles.
            sendFileListWithTypeNative(mDfileId, list.localPaths, list.remotePaths,
                    fileType, 1);
        }

        /**
         * Posts with arg1 and arg2 of 0 and no delay, so the message joins the back of the queue.
         */
        private void sendMessage(int messageId, Object obj) {
            sendMessageDelayed(messageId, 0, 0, obj, 0);
        }

        private void sendMessage(int messageId, int value1, int value2) {
            // Goes through the outer mHandler field, which refers to this same handler instance.
            Message msg = HmtpClient.this.mHandler.obtainMessage(messageId, value1, value2);
            msg.sendToTarget();
        }

        private void sendMessageDelayed(int messageId, int value1, int value2, Object obj,
                long delay) {
            // Message.obtain reuses a pooled Message when one is free; the delay is in
            // milliseconds.
            Message msg = Message.obtain();

            msg.what = messageId;
            msg.arg1 = value1;
            msg.arg2 = value2;
            msg.obj = obj;

            sendMessageDelayed(msg, delay);
        }
    }

    /**
     * Builds an adapter that forwards sending-side events to the listener. The receive-side
     * callbacks do nothing, and onRenameFile returns a fixed value without asking the listener.
     */
    private void setHmtpStateCallback(final HmtpClientStatesListener listener) {
        mHmtpClientStateListener = listener;

        mHmtpStateCallback = new HmtpStateCallback() {
            @Override
            public void onProgress(long byteSend) {
                listener.onProgress(byteSend);
            }

            @Override
            public void onUploadOneFileStart(String sPath, String remotepath) {
                HmtpSdkLog.d(TAG, "onUploadOneFileStart.");
                listener.onUploadOneFileStart(sPath, remotepath);
            }

            @Override
            public void onUploadOneFileProgress(String filename, long cursize, long totalsize) {
                listener.onUploadOneFileProgress(filename, cursize, totalsize);
            }

            @Override
            public void onError(int taskcode, int statCode) {
                listener.onError(taskcode, statCode);
            }

            @Override
            public void onStarted(int errorCode, String errorMsg) {
                listener.onStarted(errorCode, errorMsg);
            }

            @Override
            public void onStopped(int errorCode, String errorMsg) {
                HmtpSdkLog.d(TAG, "on stopped executed " + "errorCode: " + errorCode
                        + " Message: " + errorMsg);
                listener.onStopped(errorCode, errorMsg);
            }

            @Override
            public void onUploadOneFileFinished(int errFlag, String errMsg, String localPath) {
                HmtpSdkLog.d(TAG, "onUploadOneFileFinished.");
                listener.onUploadOneFileFinished(errFlag, errMsg, localPath);
            }

            // onRecvTarPath, onFileListReceived, onFileReceiveFinished and onRecvFile have no
            // counterpart on HmtpClientStatesListener in this class, so their events are dropped.
            @Override
            public void onRecvTarPath(String tarPath) {
            }

            @Override
            public void onFileListReceived(String[] fileNameList) {
            }

            @Override
            public void onFileReceiveFinished(String[] remofiles) {
            }

            @Override
            public void onRecvFile(String filePath) {
            }

            @Override
            public String onRenameFile(String oldname) {
                return "";
            }
        };

        HmtpSdkLog.d(TAG, "call hmtpSetStateCallbackNative.");
        // Registered against the current mDfileId, so this must run after hmtpClientNative has
        // assigned it; the return code is ignored.
        hmtpSetStateCallbackNative(mDfileId, mHmtpStateCallback);
    }

    /**
     * Decodes b[0..3] as a big-endian int. The mask stops sign extension, so a byte of 0xFF adds
     * 255, not -1. Tracing {0x00, 0x00, 0x01, 0x02} gives res = 0, 0, 1, then (1 << 8) | 2 = 258.
     * Arrays shorter than four bytes throw ArrayIndexOutOfBoundsException.
     */
    private static int byte2Int(byte[] b) {
        int mask = BYTE_MASK;
        int temp = 0;
        int res = 0;
        for (int i = 0; i < INT_BYTE_NUM; i++) {
            res <<= BYTE_BIT_LEN;
            temp = b[i] & mask;
            res |= temp;
        }
        return res;
    }

    /**
     * Runs on the handler thread. If the client never started, it only releases the thread. If the
     * id is negative, it quits the thread and leaves the state flags unchanged.
     */
    private void stopDfileClient() {
        if (mIsStarted) {
            HmtpSdkLog.i(TAG, "client stop");
            if (mDfileId < 0) {
                HmtpSdkLog.e(TAG, "mDfileId is " + mDfileId);
                releaseResource();
                return;
            }
            hmtpClientStopNative(mDfileId);
            // setRunning(false) must come before setStop(true); once mIsStopped is true,
            // setRunning ignores changes and isRunning would stay true.
            setRunning(false);
            setStart(false);
            setStop(true);
        }

        releaseResource();
    }

    /**
     * Called from inside handleMessage. The current message finishes, then the looper ends and
     * drops any messages still queued; a false result from quit is only logged.
     */
    private void releaseResource() {
        if (mHandlerThread == null) {
            return;
        }
        boolean isSuccess = mHandlerThread.quit();
        if (!isSuccess) {
            HmtpSdkLog.e(TAG, "handler quit failed");
        }
    }

    /**
     * While mIsStopped is true the call has no effect, which is why callers order it before or
     * after setStop.
     */
    private void setRunning(boolean pIsRunning) {
        if (!mIsStopped) {
            HmtpSdkLog.d(TAG, "setRunning running = " + pIsRunning);
            mIsRunning = pIsRunning;
        }
    }

    /**
     * Sets mIsStopSend to true whatever the argument is.
     */
    private void setStop(boolean pIsStopped) {
        this.mIsStopped = pIsStopped;
        mIsStopSend.set(true);
    }

    private void setStart(boolean pIsStarted) {
        this.mIsStarted = pIsStarted;
    }

    /**
     * Returns -1 before start, otherwise the value hmtpClientNative returned, which may itself be
     * negative.
     */
    public int getDFileId() {
        return mDfileId;
    }

    public boolean isRunning() {
        return mIsRunning;
    }

    /**
     * Instance native methods. Apart from creation and the wifi-band setter, each takes the id
     * returned here as its first argument.
     */
    native int hmtpClientNative(String serverIP, int serverPort, byte[] sessionKey);

    native int hmtpClientStopNative(int dfileId);

    native int sendFileNative(int dfileId, String filePath, String remotePath, int retryTimes);

    native int sendFileListNative(int dfileId, List<String> filePathList,
            List<String> remotePathList, int retryTimes);

    native int sendFileListWithTypeNative(int dfileId, List<String> filePathList,
            List<String> remotePathList, int fileType, int retryTimes);

    native int sendFileWithTypeNative(int dfileId, String tmpPath, String remotePath, int fileType,
            int retryTimes);

    native int sendFileToTarWithTypeNative(int dfileId, List<String> localFilePaths,
            String remotePath, int fileType);

    native int hmtpSetStateCallbackNative(int dfileId, HmtpStateCallback callback);

    native int hmtpClientSetWifiBand(int wifiBand);

    /**
     * Holds a copy of the batch's local paths and one shared remote path for the tar-style sends.
     */
    private static class LittleFiles {

        private List<String> localPaths;

        private String remotePath;

        private LittleFiles(List<String> localFilePaths, String remotePath) {
            // new ArrayList copies the element references, isolating the queued request from later
            // changes to the caller's list.
            this.localPaths = new ArrayList<String>(localFilePaths);
            this.remotePath = remotePath;
        }
    }

    /**
     * Holds copies of both path lists for batch sends. The lists are paired by position only in
     * native code, since neither their sizes nor their order are checked here.
     */
    private static class InnerFileList {

        private List<String> localPaths;

        private List<String> remotePaths;

        private InnerFileList(List<String> localFilePaths, List<String> remotePaths) {
            this.localPaths = new ArrayList<String>(localFilePaths);
            this.remotePaths = new ArrayList<String>(remotePaths);
        }
    }
}
