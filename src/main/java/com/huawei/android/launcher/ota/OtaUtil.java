/*
 * Detects whether a file's content has changed since the last check. It hashes the file with
 * SHA-256 and compares the Base64 text against a value kept in the private "launcher_flag"
 * preferences under a key the caller chooses. isDigestChanged reads the stored text, has
 * computeFileDigest hash the file in 1024-byte chunks, and writes the new text back whenever it is
 * absent or differs, so each check also records the state that the next check compares against.
 */
package com.huawei.android.launcher.ota;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.huawei.android.launcher.utils.Logger;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * ota util
 *
 */
public class OtaUtil {
    private static final String NO_LAYOUT_DIGEST = "no_layout_digest";
    private static final String LAUNCHER_FLAG = "launcher_flag";
    private static final String TAG = "OtaUtil ";
    private static final int DEFAULT_SIZE = 1024;

    /**
     * using to judge is digest changed.
     * 1 the preference should store the digest
     * 2 if no digest stored just store it and return true.
     * 3 if digest existed, compute it and compare with the old , true for diff.
     *
     * @param context
     *            context
     * @param configPatch
     *            which digest need compute
     * @param digestKeyString
     *            the sp key string to store digest
     * @return true is digest changed
     */
    public static boolean isDigestChanged(Context context, String configPatch, String digestKeyString) {
        // Invalid input reports "unchanged" and writes nothing to preferences.
        if (context == null || TextUtils.isEmpty(configPatch)
                || TextUtils.isEmpty(digestKeyString)) {
            Logger.warn(TAG, "isDigestChanged false for invalid param");
            return false;
        }
        SharedPreferences sp = context.getSharedPreferences(LAUNCHER_FLAG,
                Context.MODE_PRIVATE);
        // With no preferences to compare against, the file counts as changed and nothing is
        // stored.
        if (sp == null) {
            Logger.ii(TAG, " isDigestChanged sp = null");
            return true;
        }
        // The sentinel default marks a key never written; the underscore is outside the standard
        // Base64 alphabet, so a real stored digest cannot equal it.
        String digestString = sp.getString(digestKeyString, NO_LAYOUT_DIGEST);
        // Without NO_WRAP the encoder ends the text with a CRLF line break; trim strips it so
        // stored and fresh strings compare on the digest alone.
        String newDigestString = Base64.encodeToString(computeFileDigest(configPatch), Base64.CRLF).trim();
        // The first check for a key stores the digest and reports a change.
        if (NO_LAYOUT_DIGEST.equals(digestString)) {
            Logger.ii(TAG, " isDigestChanged sp not found the key");
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(digestKeyString, newDigestString);
            editor.apply();
            return true;
        }
        // Matching text returns false with no write.
        if (digestString.equals(newDigestString)) {
            Logger.ii(TAG, " isDigestChanged digest not changed");
            return false;
        }
        // Overwriting on a difference means the next call compares against this content; apply
        // commits the edit asynchronously.
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(digestKeyString, newDigestString);
        editor.apply();
        return true;
    }

    /**
     * Any open, algorithm or read failure is logged and yields a zero-length array, which the
     * caller encodes and compares like any other digest.
     */
    private static byte[] computeFileDigest(String path) {
        MessageDigest digest = null;
        FileInputStream input = null;
        byte[] buffer = new byte[DEFAULT_SIZE];

        try {
            input = new FileInputStream(path);
            digest = MessageDigest.getInstance("SHA-256");
            int len = -1;
            while ((len = input.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            return digest.digest();
        } catch (FileNotFoundException e) {
            Logger.err(TAG, "computeFileDigest meet file exception");
        } catch (NoSuchAlgorithmException e) {
            Logger.err(TAG, "computeFileDigest meet algorithm exception");
        } catch (IOException e) {
            Logger.err(TAG, "computeFileDigest meet io exception");
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    Logger.err(TAG, "computeFileDigest close exception");
                }
            }
        }
        return new byte[0];
    }
}
