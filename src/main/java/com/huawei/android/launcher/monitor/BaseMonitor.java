/*
 * Builds a text report in mReportMsg and hands it to MonitorManager.logMsg. monitor() adds a
 * timestamp and builds the header, subclasses append details, and reportResult() sends the result.
 * In file mode the report is written to a file in the cache directory, and an archive command
 * naming that file, two app logcat files and the launcher database is logged. If logging fails,
 * the file is deleted. Otherwise the header and text are sent directly with level and mask.
 * monitor() must run before reportResult(), because the header is set there.
 */
package com.huawei.android.launcher.monitor;

import android.content.Context;

import com.huawei.android.launcher.utils.Logger;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.Calendar;
import java.util.Locale;

/**
 * base monitor
 *
 */
public class BaseMonitor implements ISelfMonitorEngine {
    public static final String LINE_SEPARATOR = System.getProperty("line.separator");
    /**
     * Accumulates across calls, and nothing in this class empties it.
     */
    protected StringBuffer mReportMsg = new StringBuffer(256);
    private boolean mIsMakeFile = false;
    private int mBugType;
    private int mScene;
    private int mMask;
    private File mLogFile;
    private String mCurrentTime;
    private int mLevel;
    private String header;
    protected Context mContext;
    private String mTag;

    public BaseMonitor(Context context, String tag, int bugType, int scene, int mask, boolean isMakeFile, int level) {
        this.mContext = context;
        this.mTag = tag;
        this.mBugType = bugType;
        this.mScene = scene;
        this.mIsMakeFile = isMakeFile;
        this.mMask = mask;
        this.mLevel = level;
    }

    public BaseMonitor(Context context, String tag, int bugType, int scene, boolean isMakeFile) {
        // Fills in fixed default values for the mask and the level.
        this(context, tag, bugType, scene, 19, isMakeFile, 66);
    }

    @Override
    public void monitor() {
        Calendar cal = Calendar.getInstance();
        // %te prints the day of the month without zero padding.
        mCurrentTime = String.format(Locale.ROOT, "%1$tY-%1$tm-%1$te %1$tH:%1$tM:%1$tS", cal);
        mReportMsg.append("Report time: ").append(mCurrentTime).append(LINE_SEPARATOR);
        header = new LauncherMonitorHeader(mContext).getMonitorHeader(mBugType, mScene);
        // prior file make
        if (mIsMakeFile) {
            // Only file mode puts the header in the text. The other mode passes the header
            // separately to logMsg.
            mReportMsg.append(header).append(LINE_SEPARATOR);
        }
    }

    public void reportResult() {
        if (mIsMakeFile) {
            String cal = String.format(Locale.ROOT,
                    "%1$tY%1$tm%1$te%1$tH%1$tM%1$tS", Calendar.getInstance());
            String fileName = cal + "_app-launcher";
            if (!createReportFile(mReportMsg.toString(), fileName)) {
                Logger.warn(mTag + "reportResult create overlayedview log failed!");
                return;
            }

            String contain = getContain(fileName);
            if (contain == null) {
                return;
            }
            int ret = MonitorManager.logMsg(
                    "com.huawei.android.launcher", contain);
            // A return of -1 means the log request failed, and the cache file that nothing will
            // archive is then removed.
            if (ret == -1) {
                Logger.warn(mTag + "reportResult logMsg return -1, logMsg failed!");
                if (mLogFile.exists() && (!mLogFile.delete())) {
                    Logger.warn(mTag + "reportResult mLogFile.delete() failed!!");
                }
            } else {
                Logger.info(mTag + "reportResult logMsg success");
            }
        } else {
            MonitorManager.logMsg("launcher",
                    mLevel, mMask, header, mReportMsg.toString());
        }
    }

    /**
     * Returns the archive command: -d gives the report file, each -i adds an input, and -o with -z
     * zip sets the output. It returns null if the report file's canonical path cannot be resolved.
     */
    private String getContain(String fileName) {
        String contain = null;
        String dataPath = File.separator + "data" + File.separator;
        String androidLogPath = dataPath + "android_logs" + File.separator;
        String logCatFile = "applogcat-log";
        String keyRawLogFile = logCatFile + ".1";
        String launcherDbPath = dataPath + "data" + File.separator + "com.huawei.android.launcher"
                + File.separator + "databases" + File.separator + "launcher.db";
        String line = " -i ";
        String cmd = " -d ";
        String output = " -o ";
        try {
            contain = "archive" + cmd + mLogFile.getCanonicalPath() + line + androidLogPath
                    + logCatFile + line + androidLogPath + keyRawLogFile + line
                    + launcherDbPath + output + fileName + " -z zip";
        } catch (IOException ioE) {
            Logger.warn("Log file invalid. Exception:"
                    + ioE.getClass());
        }
        return contain;
    }

    /**
     * Sets mLogFile before writing, so reportResult and getContain refer to the same file. Data is
     * appended if the file already exists. Closing the buffered writer flushes it, so a failed
     * close counts as a failed write. Any failure deletes the file.
     */
    private boolean createReportFile(String data, String fileName) {
        boolean ret = false;
        File cacheDir = mContext.getCacheDir();
        this.mLogFile = new File(cacheDir, fileName);
        FileOutputStream fos;
        OutputStreamWriter osw = null;
        BufferedWriter bfw = null;
        try {
            fos = new FileOutputStream(mLogFile, true);
            osw = new OutputStreamWriter(fos, Charset.defaultCharset());
            bfw = new BufferedWriter(osw);
            bfw.write(data);
            ret = true;
        } catch (IOException e) {
            Logger.warn(" createReportFile. Create failed.");
        } catch (Exception ie) {
            Logger.err(mTag, " createReportFile throw Exception");
        } finally {
            if (bfw != null) {
                try {
                    bfw.close();
                } catch (IOException e) {
                    Logger.warn(" createReportFile bfw.close IOException.");
                    ret = false;
                }
            }
            if (osw != null) {
                try {
                    osw.close();
                } catch (IOException e) {
                    Logger.warn(" createReportFile osw.close IOException");
                }
            }
        }

        if (!ret && mLogFile.exists() && (!mLogFile.delete())) {
            Logger.warn(mTag + "reportResult mLogFile.delete() failed!!");
        }
        return ret;
    }

    /**
     * Drops the context, so the instance has no context for later reports.
     */
    public void clear() {
        this.mContext = null;
        this.mLogFile = null;
    }
}
