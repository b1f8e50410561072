/*
 * Stand-in for com.huawei.hwddmp.dfilesdk.HmtpClientStatesListener of the distributed file SDK,
 * which no registry serves: what a file-sending client tells its user.
 */
package com.huawei.hwddmp.dfilesdk;

public interface HmtpClientStatesListener {
    void onProgress(long byteSend);

    void onUploadOneFileStart(String localPath, String remotePath);

    void onUploadOneFileProgress(String fileName, long curSize, long totalSize);

    void onUploadOneFileFinished(int errFlag, String errMsg, String localPath);

    void onError(int taskCode, int statCode);

    void onStarted(int errorCode, String errorMsg);

    void onStopped(int errorCode, String errorMsg);
}
