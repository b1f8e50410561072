/*
 * Stand-in for com.huawei.hwddmp.dfilesdk.HmtpStateCallback of the distributed file SDK, which no
 * registry serves: the callback the native transfer side calls, for sending and receiving.
 */
package com.huawei.hwddmp.dfilesdk;

public interface HmtpStateCallback {
    void onProgress(long byteSend);

    void onUploadOneFileStart(String localPath, String remotePath);

    void onUploadOneFileProgress(String fileName, long curSize, long totalSize);

    void onUploadOneFileFinished(int errFlag, String errMsg, String localPath);

    void onError(int taskCode, int statCode);

    void onStarted(int errorCode, String errorMsg);

    void onStopped(int errorCode, String errorMsg);

    void onRecvTarPath(String tarPath);

    void onFileListReceived(String[] fileNameList);

    void onFileReceiveFinished(String[] remoteFiles);

    void onRecvFile(String filePath);

    String onRenameFile(String oldName);
}
