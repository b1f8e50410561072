/*
 * Persists the launcher's locale, MCC and MNC in a private app file named launcher.preferences and
 * reads them back. writeConfiguration stores a UTF string followed by two ints, and
 * readConfiguration reads them in the same order, so the two methods must change together. When
 * the read fails, the caller gets a LocaleConfiguration with a null locale and an MCC and MNC of
 * -1.
 */
package com.huawei.android.launcher.locale;

import android.content.Context;

import com.huawei.android.launcher.utils.Logger;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Helper to abstract the locale configuration read/saving.
 *
 */
public class LocaleConfigurationHelper {
    /**
     * Read locale configuration, locale mcc mnc from storage.
     *
     * @param context used to open the configuration file.
     */
    public static LocaleConfiguration readConfiguration(Context context) {
        // Without a context there is no file to open, so the defaults (null locale, -1, -1) are
        // returned.
        if (context == null) {
            return new LocaleConfiguration();
        }
        DataInputStream in = null;
        try {
            in = new DataInputStream(context.openFileInput("launcher.preferences"));
            // The field order must match writeConfiguration: locale string, then MCC, then MNC. A
            // truncated file raises IOException and falls through to the defaults.
            return new LocaleConfiguration(in.readUTF(), in.readInt(), in.readInt());
        } catch (FileNotFoundException e) {
            Logger.err("LocaleConfigurationHelper ", "readConfiguration. Get config failed.");
        } catch (IOException e) {
            Logger.err("LocaleConfigurationHelper ", "readConfiguration. Get config error.");
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Logger.err("LocaleConfigurationHelper ", "readConfiguration IOException");
                }
            }
        }
        return new LocaleConfiguration();
    }

    /**
     * Save locale configuration, locale mcc mnc to storage.
     *
     * @param context used to open the configuration file.
     */
    public static void writeConfiguration(Context context, LocaleConfiguration configuration) {
        if (context == null || configuration == null) {
            return;
        }
        try (DataOutputStream out = new DataOutputStream(
                context.openFileOutput("launcher.preferences", Context.MODE_PRIVATE))) {
            out.writeUTF(configuration.getLocale());
            out.writeInt(configuration.getMcc());
            out.writeInt(configuration.getMnc());
            out.flush();
        } catch (FileNotFoundException e) {
            Logger.err("LocaleConfigurationHelper ", " writeConfiguration not found preference file");
        } catch (IOException e) {
            // A failed write may leave a partial file; deleting it makes the next read hit
            // FileNotFoundException and return the defaults.
            boolean isDeleted = context.getFileStreamPath("launcher.preferences").delete();
            if (!isDeleted) {
                Logger.info("LocaleConfigurationHelper ", "Delete file failed!");
            }
        }
    }
}
