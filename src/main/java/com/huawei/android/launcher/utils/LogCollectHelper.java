/*
 * Records launcher operation logs as JSON lines in the app's external "log" directory, doing all
 * file work on one dedicated HandlerThread. The public writeTypeLog methods build a JSON payload,
 * wrap it in a LogMessage and post it to FileWriterHandler. The handler appends each message to a
 * fixed main file and rotates it into timestamped backups once it reaches 5 MB, deleting the
 * oldest backup once ten exist. If the HwInfo switch is on when the singleton is first built, an
 * hourly timer also posts messages that copy the item-operations database and dump launcher state
 * into the same directory. Because every write runs on that single looper, writes never overlap.
 */
package com.huawei.android.launcher.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherProvider;
import com.huawei.android.launcher.monitor.LauncherMonitorHeader;
import com.huawei.android.launcher.provider.itemoperationsprovider.ItemOperationsUtils;

import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.Locale;
import java.util.Optional;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日志采集工具类
 */
public class LogCollectHelper {
    private static final String TAG = "LogCollectHelper";

    /**
     * Volatile so that the double-checked locking in getInstance never publishes a partly
     * constructed instance to another thread.
     */
    private static volatile LogCollectHelper sInstance;
    /**
     * Shared formatter whose time zone is reset to GMT+8 on every format call. In the shown code
     * both of its callers run on the handler thread.
     */
    private static final SimpleDateFormat SIMPLE_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINESE);

    /**
     * 日志默认名称
     */
    private final String mBackUpFile = "launcher_log_%s.txt";
    /**
     * Like mBackUpFile, these patterns take the current time in milliseconds. For example, 1000
     * yields "launcher_db_1000.db", which getMinTimeFileName later parses back to 1000.
     */
    private final String mDbFile = "launcher_db_%s.db";
    private final String mActivityStateFile = "launcher_state_%s.txt";

    /**
     * 日志异步处理handler
     */
    private final FileWriterHandler mHandler;
    /**
     * 日志目录位置
     */
    private final File mLogDir;

    /**
     * Starts the writer thread before anything can post to mHandler. It must run once only, which
     * getInstance ensures.
     */
    private LogCollectHelper() {
        HandlerThread fileWriterHandlerThread = new HandlerThread("fileWriterHandlerThread");
        fileWriterHandlerThread.start();
        // Binding the handler to the new thread's looper makes handleMessage, and so every file
        // write, run serially on that thread.
        mHandler = new FileWriterHandler(fileWriterHandlerThread.getLooper());
        Context providerContext = LauncherProvider.getProviderContext();
        // Can be null when external storage is unavailable. Every writer checks for a null
        // directory before using it.
        mLogDir = providerContext.getExternalFilesDir("log");
        // The switch is read only once here, so turning it on later never starts the hourly
        // backup.
        if (Logger.isHwInfoEnable()) {
            writeTypeDbAndStateOnSchedule();
        }
    }

    /**
     * 每隔一个小时把桌面操作的db和dump到的文件保存一下
     */
    private void writeTypeDbAndStateOnSchedule() {
        // The first run is immediate (delay 0) and then repeats every 3,600,000 ms. The timer
        // thread only posts a message, so the database copy and state dump run on the handler
        // thread, in order with log writes.
        new Timer("Timer-WriteTypeDbAndStateOnSchedule").scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                Message message = Message.obtain();
                // What 1 marks the hourly backup. Log messages from logToInternal keep what 0 from
                // obtainMessage.
                message.what = 1;
                mHandler.sendMessage(message);
            }
        }, 0, 1000 * 60 * 60);
    }

    /**
     * 获取实例
     *
     * @return LogCollectHelper
     */
    public static LogCollectHelper getInstance() {
        // The unsynchronized first check skips the lock once the instance exists. The second check
        // stops two racing threads from each building one.
        if (sInstance == null) {
            synchronized (LogCollectHelper.class) {
                if (sInstance == null) {
                    sInstance = new LogCollectHelper();
                }
            }
        }

        return sInstance;
    }

    /**
     * 格式化时间
     */
    private static String formatCurrentTime(long activeTime) {
        // Set on every call because the formatter is shared. Output is always in GMT+8, whatever
        // the device zone.
        SIMPLE_DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        return SIMPLE_DATE_FORMAT.format(new Date(activeTime));
    }

    /**
     * 写入日志
     *
     * @param actionLevel   操作等级,如INFO
     * @param actionTag     操作tag，如用户操作或者生命周期
     * @param actionContent 操作内容
     */
    public void writeTypeLog(String actionLevel, String actionTag, String actionContent) {
        // Writes to the file only. Nothing is printed to logcat.
        writeTypeLog(System.currentTimeMillis(), actionLevel, actionTag, actionContent, false);
    }

    /**
     * 写入日志并且打印日志
     *
     * @param actionLevel   操作等级,如ERROR/INFO/WARN
     * @param actionTag     操作tag，如用户操作或者生命周期
     * @param actionContent 操作内容
     */
    public void writeTypeLogAndPrintLog(String actionLevel, String actionTag, String actionContent) {
        // Same as writeTypeLog, but also prints through Logger at the given level.
        writeTypeLog(System.currentTimeMillis(), actionLevel, actionTag, actionContent, true);
    }

    /**
     * 写入日志
     *
     * @param activeTime    时间
     * @param actionLevel   操作等级,如INFO
     * @param actionTag     操作tag，如用户操作或者生命周期
     * @param actionContent 操作内容
     * @param needLog       是否需要打印日志
     */
    private void writeTypeLog(long activeTime, String actionLevel, String actionTag, String actionContent, boolean needLog) {
        // Printing comes before the switch check, so it happens even when file logging is
        // disabled.
        if (needLog) {
            printLog(actionLevel, actionTag, actionContent);
        }

        if (!Logger.isHwInfoEnable()) {
            return;
        }

        // The content is wrapped with the writing thread's id. For example, "hi" from thread 12
        // becomes {"tid":12,"message":"hi"}.
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("tid", android.os.Process.myTid());
            jsonObject.put("message", actionContent);
        } catch (JSONException e) {
            Logger.err(TAG, "writeTypeLog -> json exception");
        }

        // The wrapped JSON string becomes actionContent, so LogMessage.toString nests it as an
        // escaped string.
        logToInternal(activeTime, actionLevel, actionTag, jsonObject.toString());
    }

    /**
     * 打印日志
     *
     * @param actionLevel   操作等级,如ERROR/INFO/WARN
     * @param actionTag     日志tag
     * @param actionContent 日志内容
     */
    private void printLog(String actionLevel, String actionTag, String actionContent) {
        // Matching is case-sensitive and covers exactly three levels.
        switch (actionLevel) {
            case "INFO":
                Logger.info(actionTag, actionContent);
                break;
            case "WARN":
                Logger.warn(actionTag, actionContent);
                break;
            case "ERROR":
                Logger.err(actionTag, actionContent);
                break;
            // Any other level, such as "DEBUG", prints nothing.
            default:
        }
    }

    /**
     * 内部记录日志
     *
     * @param activeTime    时间
     * @param actionLevel   操作等级,如INFO
     * @param actionTag     操作tag，如用户操作或者生命周期
     * @param actionContent 操作内容
     */
    private void logToInternal(long activeTime, String actionLevel, String actionTag, String actionContent) {
        // The message and its extendInfo are built on the caller's thread. Only the file write is
        // deferred to the handler.
        LogMessage logMessage = new LogMessage();
        logMessage.actionTime = activeTime;
        logMessage.actionLevel = actionLevel;
        logMessage.actionTag = actionTag;
        logMessage.actionContent = actionContent;
        logMessage.extendInfo = buildExtendInfo();
        logMessage.logDir = mLogDir;

        // The what field keeps its default of 0, so handleMessage writes this message but does not
        // trigger the hourly backup.
        Message message = mHandler.obtainMessage();
        message.obj = logMessage;
        mHandler.sendMessage(message);
    }

    /**
     * 创建文件夹
     *
     * @param dir 文件夹路径
     * @return true:创建失败/ false:创建成功
     */
    private boolean makeDirIfNeed(File dir) {
        // The return value is inverted: true means the directory is unusable. A null directory
        // counts as failure.
        if (null == dir) {
            Logger.dbg(TAG, "makeDirIfNeed -> get null dir");
            return true;
        }

        // mkdir creates only the last level, so the parent must already exist. An existing
        // directory returns false, meaning success.
        return !dir.exists() && !dir.mkdir();
    }

    /**
     * 文件保存
     *
     * @param content 要写入文件的内容
     * @param fileDir 日志保存目录
     */
    private synchronized void checkAndWriteFile(String content, File fileDir) {
        // Runs only on the handler thread and is also synchronized on the instance. A null or
        // uncreatable directory drops the line after a debug log.
        if (makeDirIfNeed(fileDir)) {
            Logger.dbg(TAG, "checkAndWriteFile -> make dir fail");
            return;
        }
        BufferedWriter bufferedWriter = null;
        FileOutputStream fileOutputStream = null;

        try {
            // The main log always has this fixed name. getBackUpFileName excludes it, so it is
            // never treated as a backup.
            final File mainFile = new File(fileDir.getCanonicalPath(), "launcher_log_9999999999999.txt");
            boolean isFirstFile = false;

            // There are three cases: no main file (create it and write a header), a file under 5
            // MB (append), or a full file (rotate, then start fresh with a header).
            if (!mainFile.exists()) {
                if (!mainFile.createNewFile()) {
                    Logger.err(TAG, "checkAndWriteFile -> create main file fail");
                    return;
                }
                isFirstFile = true;
                fileOutputStream = new FileOutputStream(mainFile);
            } else if (mainFile.length() < 1024 * 1024 * 5) {
                // The limit is 5 × 1024 × 1024 = 5,242,880 bytes. A 5,242,879-byte file is still
                // appended to, and the write that finds it at 5,242,880 rotates it.
                fileOutputStream = new FileOutputStream(mainFile, true);
            } else {
                // The name is either a fresh timestamped one or, once ten backups exist, the
                // oldest backup's name, which overwriteBackupFile deletes.
                final File backupFile = new File(fileDir.getCanonicalPath(), getBackUpFileName(fileDir));
                // True signals failure. In that case the line is not written, and the main file
                // keeps its old content or has already been renamed away.
                if (overwriteBackupFile(mainFile, backupFile)) {
                    Logger.err(TAG, "checkAndWriteFile -> overwrite backup file fail");
                    return;
                }
                // Opened without append, so any content in the newly created main file is
                // truncated.
                fileOutputStream = new FileOutputStream(mainFile);
                isFirstFile = true;
            }

            bufferedWriter = new BufferedWriter(new OutputStreamWriter(fileOutputStream, StandardCharsets.UTF_8));
            // Every fresh main file starts with a [HeadContent] line recording the creation time
            // and app version.
            if (isFirstFile) {
                String headContent = buildHeadContent();
                Logger.info(TAG, "checkAndWriteFile -> create file and write headContent:" + headContent);
                bufferedWriter.write(headContent);
                bufferedWriter.newLine();
            }

            bufferedWriter.write(content);
            bufferedWriter.newLine();
        } catch (FileNotFoundException ex) {
            Logger.err(TAG, " checkAndWriteFile. File illegal.");
        } catch (SecurityException ex) {
            Logger.err(TAG, " checkAndWriteFile SecurityException");
        } catch (IOException ex) {
            Logger.err(TAG, " checkAndWriteFile IOException");
        } catch (Exception ex) {
            Logger.err(TAG, " checkAndWriteFile exception");
        } finally {
            // The writer is closed first so its buffer is flushed into the stream. The second
            // close is on a stream that is already closed.
            closeStream(bufferedWriter);
            closeStream(fileOutputStream);
        }
    }

    /**
     * 关闭流
     *
     * @param stream 要关闭的流
     */
    private void closeStream(Closeable stream) {
        // Null streams, left when an earlier step failed, are skipped. Close errors are logged and
        // swallowed.
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                Logger.err(TAG, "closeStream -> query app type io exception");
            } catch (Exception e) {
                Logger.err(TAG, "closeStream -> query other app exception");
            }
        }
    }

    /**
     * 构建头部内容
     *
     * @return 头部内容字符串
     */
    private String buildHeadContent() {
        JSONObject jsonObject = new JSONObject();
        try {
            String curTime = formatCurrentTime(System.currentTimeMillis());
            jsonObject.put("time", curTime);
            jsonObject.put("extendInfo", buildExtendInfo());
        } catch (JSONException e) {
            Logger.err(TAG, "buildHeadContent -> json exception");
        }
        // Removing each backslash-quote pair strips the nested quotes. For example,
        // "{\"version\":\"1.0\"}" becomes "{version:1.0}".
        return String.format(Locale.ROOT, "[HeadContent]%s", jsonObject.toString().replace("\\\"", ""));
    }

    /**
     * 构建扩展内容
     *
     * @return 扩展内容的字符串
     */
    private String buildExtendInfo() {
        // Looks up the version name for the launcher's own package. It is rebuilt for every log
        // message and header.
        String appVersion = LauncherMonitorHeader.getAppVersionName(LauncherApplication.getActiveInstance(), "com.huawei.android.launcher");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("version", appVersion);
        } catch (JSONException e) {
            Logger.err(TAG, "buildExtendInfo -> json exception");
        }

        return jsonObject.toString();
    }

    /**
     * 覆盖备份文件
     *
     * @param mainFile   日志主文件
     * @param backupFile 日志备份文件
     * @return false：成功/true:失败
     */
    private boolean overwriteBackupFile(File mainFile, File backupFile) throws IOException {
        // When the name is freshly timestamped, it usually does not exist and nothing is deleted.
        // When it is the oldest of ten backups, deleting it keeps the count at ten after the
        // rename. The main file is then renamed to a new timestamped name, not to backupFile.
        // createNewFile runs only if the rename succeeds.
        if (backupFile.exists() && !backupFile.delete()) {
            Logger.err(TAG, "overwriteBackupFile -> delete backup file fail");
            return true;
        }

        //重命名日志主文件为备份文件，然后创建新的日志主文件
        return !mainFile.renameTo(new File(mainFile.getParent(), String.format(mBackUpFile, System.currentTimeMillis())))
                || !mainFile.createNewFile();
    }

    /**
     * 获取备份文件名称
     *
     * @param dir 备份文件所在文件夹位置及主文件名称
     * @return 文件名称
     */
    private String getBackUpFileName(File dir) {
        // An empty or unreadable directory gets a fresh name.
        String[] fileNames = dir.list();
        if (null == fileNames || fileNames.length <= 0) {
            return String.format(mBackUpFile, System.currentTimeMillis());
        }

        // Only rotated backups count. The main file, as well as database and state files, are
        // excluded.
        String[] filters = Arrays.stream(fileNames)
                .filter(fileName -> fileName.endsWith(".txt") && fileName.startsWith("launcher_log_")
                        && !TextUtils.equals(fileName, "launcher_log_9999999999999.txt")).toArray(String[]::new);
        // With fewer than ten backups, a new name is returned, so the number of backups grows.
        if (null == filters || filters.length < 10) {
            return String.format(mBackUpFile, System.currentTimeMillis());
        }

        // The oldest backup is chosen by the timestamp in its name. The fallback only applies to
        // an empty stream, which cannot happen here because at least ten names remain.
        Optional<String> minFileName = getMinTimeFileName(filters);
        return minFileName.orElse(String.format(mBackUpFile, System.currentTimeMillis()));
    }

    /**
     * 获取文件列表里面最小时间的文件名称
     *
     * @param fileNames 文件名称字符串
     * @return 最小的日志文件名称
     */
    private Optional<String> getMinTimeFileName(String[] fileNames) {
        // Despite their names, minTime2 holds file1's time and minTime1 holds file2's. The
        // comparison is therefore ascending and min picks the smallest timestamp.
        return Arrays.stream(fileNames).min((file1, file2) -> {
            long minTime1 = 0, minTime2 = 0;
            try {
                // Takes the text between the last underscore and the first dot. For
                // "launcher_log_1000.txt" that is "1000".
                minTime2 = Long.parseLong(file1.substring(file1.lastIndexOf('_') + 1, file1.indexOf('.')));
                minTime1 = Long.parseLong(file2.substring(file2.lastIndexOf('_') + 1, file2.indexOf('.')));
            } catch (NumberFormatException e) {
                // On a parse failure, the value that was not parsed stays 0, so that file sorts as
                // oldest.
                Logger.warn(TAG, "getMinTimeFileName -> file parse timestamp fail, file1:" + file1
                        + ", file2:" + file2);
            }

            return Long.compare(minTime2, minTime1);
        });
    }

    /**
     * 保存db数据
     *
     * @param dir db日志存储的目录
     */
    private void writTypeDb(File dir) {
        // Copies the raw database file into the log directory as launcher_db_<millis>.db, keeping
        // the number of copies at two.
        if (null == dir) {
            Logger.dbg(TAG, "writTypeDb -> dir is null");
            return;
        }
        SQLiteOpenHelper itemDatabaseHelper = ItemOperationsUtils.getDatabaseHelper();
        if (null == itemDatabaseHelper) {
            return;
        }

        // Opening the database is needed only to get its file path for the copy.
        SQLiteDatabase sqlite = itemDatabaseHelper.getWritableDatabase();
        if (null == sqlite) {
            return;
        }

        String dbFileName = dir.getPath() + File.separator + String.format(mDbFile, System.currentTimeMillis());
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            // When the old copy cannot be deleted, no new copy is made.
            if (!deleteMinTimeDbFile(dir)) {
                return;
            }

            fos = new FileOutputStream(dbFileName);
            fis = new FileInputStream(sqlite.getPath());
            int readLen;
            byte[] buffer = new byte[4096];
            // Copies 4 KB at a time until read returns -1 at end of file.
            while ((readLen = fis.read(buffer)) >= 0) {
                fos.write(buffer, 0, readLen);
            }
        } catch (FileNotFoundException e) {
            Logger.err(TAG, " writTypeDb -> File illegal.");
        } catch (SecurityException e) {
            Logger.err(TAG, " writTypeDb -> SecurityException");
        } catch (IOException e) {
            Logger.err(TAG, " writTypeDb -> IOException");
        } catch (Exception e) {
            Logger.err(TAG, " writTypeDb -> exception");
        } finally {
            closeStream(fis);
            closeStream(fos);
        }
    }

    /**
     * 删除最早的db文件
     *
     * @return true:删除成功/false:删除失败
     */
    private boolean deleteMinTimeDbFile(File dir) throws IOException {
        // True means it is fine to write a new copy. Only a failed delete returns false.
        String[] fileNames = dir.list();
        if (null == fileNames || fileNames.length <= 0) {
            return true;
        }

        String[] filters = Arrays.stream(fileNames).filter(fileName -> fileName.endsWith(".db") && fileName.startsWith("launcher_db_"))
                .toArray(String[]::new);
        // With two or more copies, the oldest is deleted. For example, with 1000.db and 2000.db
        // present, 1000.db goes, and the new copy brings the total back to two.
        if (null == filters || filters.length < 2) {
            return true;
        }

        Optional<String> backupDbFileName = getMinTimeFileName(filters);
        if (!backupDbFileName.isPresent()) {
            return true;
        }

        File backupFile = new File(dir.getCanonicalPath(), backupDbFileName.get());
        if (backupFile.exists() && !backupFile.delete()) {
            Logger.err(TAG, "deleteMinTimeDbFile -> backupFile delete fail");
            return false;
        }
        return true;
    }

    /**
     * 保存dump数据
     *
     * @param dir 日志存储的目录
     */
    private void writeTypeDumpLauncherState(File dir) {
        // Writes a launcher state dump file after removing an earlier one. It does nothing without
        // a directory or a running Launcher.
        if (null == dir) {
            Logger.dbg(TAG, "writeTypeDumpLauncherState -> dir is null");
            return;
        }

        Launcher launcher = Launcher.getLauncher();
        if (null == launcher) {
            return;
        }

        String dumpFileName = dir.getPath() + File.separator + String.format(mActivityStateFile, System.currentTimeMillis());

        // The old file is deleted first, so usually only one state file remains.
        try {
            //先尝试删除旧的文件
            deleteOldLauncherStateFile(dir);

            //再写入新的文件
            launcher.dumpToOutputFile(dumpFileName);
        } catch (IOException e) {
            Logger.err(TAG, "writeTypeDumpLauncherState -> IOException");
        } catch (SecurityException e) {
            Logger.err(TAG, " writeTypeDumpLauncherState -> SecurityException");
        } catch (ConcurrentModificationException e) {
            Logger.err(TAG, "writeTypeDumpLauncherState -> ConcurrentModificationException");
        } catch (ClassCastException e) {
            Logger.err(TAG, "writeTypeDumpLauncherState -> classCastException");
        } catch (UnsupportedOperationException e) {
            Logger.err(TAG, "writeTypeDumpLauncherState -> unsupportedOperationException");
        } catch (IllegalArgumentException e) {
            Logger.err(TAG, "writeTypeDumpLauncherState -> illegalArgumentException");
        }
    }

    /**
     * 删除旧状态文件
     *
     * @return true:删除成功/false:删除失败
     */
    private boolean deleteOldLauncherStateFile(File dir) throws IOException {
        // An empty or unreadable directory counts as success.
        String[] fileNames = dir.list();
        if (null == fileNames || fileNames.length <= 0) {
            return true;
        }

        String[] filters = Arrays.stream(fileNames).filter(fileName -> fileName.endsWith(".txt") && fileName.startsWith("launcher_state_"))
                .toArray(String[]::new);

        if (null == filters || filters.length <= 0) {
            return true;
        }

        // Only the first matching name is deleted. File.list gives no guaranteed order, so with
        // several state files it is not necessarily the oldest.
        File oldLauncherStateFile = new File(dir.getCanonicalPath(), filters[0]);
        if (oldLauncherStateFile.exists() && !oldLauncherStateFile.delete()) {
            Logger.err(TAG, "deleteOldLauncherStateFile -> oldLauncherStateFile delete fail");
            return false;
        }
        return true;
    }

    /**
     * 日志异步保存HANDLER
     */
    private class FileWriterHandler extends Handler {
        /**
         * Runs on the looper passed in, which is the fileWriterHandlerThread's.
         */
        FileWriterHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            Object obj = message.obj;

            // A posted LogMessage is written regardless of its what value.
            if (obj instanceof LogMessage) {
                LogMessage logMessage = (LogMessage) obj;
                // The first replace strips the quotes escaped by nesting. For example,
                // "{\"tid\":12}" in actionContent becomes {tid:12}. The second removes runs of
                // three backslashes left by deeper nesting.
                checkAndWriteFile(logMessage.toString().replace("\\\"", "").replace("\\\\\\", ""), logMessage.logDir);
            }

            // Only the timer's what-1 messages trigger the database copy and state dump. They
            // always use mLogDir.
            if (message.what == 1) {
                writTypeDb(mLogDir);
                writeTypeDumpLauncherState(mLogDir);
            }
        }
    }

    /**
     * A snapshot of one log entry taken at the moment it is posted. The handler thread reads it
     * only after it is handed over through the message.
     */
    private static class LogMessage {
        /**
         * 操作时间
         */
        long actionTime;
        /**
         * 操作等级
         */
        String actionLevel;
        /**
         * 操作标签
         */
        String actionTag;
        /**
         * 操作内容
         */
        String actionContent;
        /**
         * 扩展内容
         */
        String extendInfo;
        /**
         * 日志文件存放目录
         */
        File logDir;

        @Override
        public String toString() {
            // Serializes the entry as one JSON line, formatting the time through the shared GMT+8
            // formatter. A JSON error yields whatever fields were already added.
            final JSONObject jo = new JSONObject();
            try {
                jo.put("time", formatCurrentTime(actionTime));
                jo.put("actionLevel", actionLevel);
                jo.put("actionTag", actionTag);
                jo.put("actionContent", actionContent);
                jo.put("extendInfo", extendInfo);
            } catch (JSONException e) {
                Logger.err(TAG, "LogMessage toString -> json exception");
            }

            return jo.toString();
        }
    }
}
