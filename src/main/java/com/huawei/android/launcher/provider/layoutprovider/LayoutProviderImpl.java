/*
 * Replaces the home screen layout from a list of pipe-separated entries passed in a bundle.
 * handlerLauncherLayout validates the entries against the current grid size and writes them as a
 * favorites XML file in the provider's temp directory. It then stores that file's path under
 * resetLayoutConfig in the launcher_flag preferences, the same preference LayoutProviderManager
 * reads, and asks the launcher provider to reset the home layout. Results are bundles with a
 * result flag and, on failure, a resultcode: 1 for a missing bundle, key or list, and 2 for a
 * malformed entry or a failed file write.
 */
package com.huawei.android.launcher.provider.layoutprovider;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Xml;

import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherProvider;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.utils.IntentUtils;
import com.huawei.android.launcher.utils.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlSerializer;

/**
 * Provide Interface for layout function.
 */
public class LayoutProviderImpl {
    private static final String TAG = "LayoutProviderImpl ";

    public Bundle handlerLauncherLayout(Bundle extras) {
        if (extras == null) {
            return assembleSimpleResult(false, 1);
        }

        // inputCheck and getLayoutName each compute the grid size separately, so both must yield
        // the same name for the key checked there to be the one read below.
        LayoutProviderImpl.InputResult inputResultObj = inputCheck(extras);
        if (!inputResultObj.mIsResult) {
            return assembleSimpleResult(false, inputResultObj.mResultCode);
        }

        String layoutName = getLayoutName();
        // Example: a grid of 4 columns and 6 rows reads the list under config_4x6.
        ArrayList<String> configList = IntentUtils.getStringArrayList(extras, "config_" + layoutName);
        if ((configList != null) && outputConfig(configList)) {
            String tmpFileDir = LauncherProvider.getTempFileDir();
            String layoutFilePath = tmpFileDir + File.separator + "com-huawei-launcher-layout-temp.xml";
            // This path must match the directory and file name that outputConfig wrote to.
            editLayoutConfig(layoutFilePath);
            // notify launcher reset now
            LauncherApplication.getActiveInstance().getLauncherProvider().resetHomeLayout();
            // The -1 is ignored, because successful results carry no resultcode.
            return assembleSimpleResult(true, -1);
        } else {
            return assembleSimpleResult(false, 2);
        }
    }

    private String getLayoutName() {
        CellNumCalculator cellNumCalculator = CellNumCalculator.getInstance(LauncherProvider.getProviderContext());
        final int[] cellNumXY = cellNumCalculator
            .getCellNumXY(Settings.getLauncherType());
        int cellX = cellNumXY[0];
        int cellY = cellNumXY[1];
        return cellX + "x" + cellY;
    }

    private Bundle assembleSimpleResult(boolean result, int resultcode) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("result", result);
        if (!result) {
            bundle.putInt("resultcode", resultcode);
        }

        return bundle;
    }

    /**
     * Accepts the bundle only if it holds a string list for the current grid key and every entry
     * has at least nine pipe-separated fields, package|class|container|screen|x|y|spanX|spanY|op.
     * Op must equal insertinto, container, screen, cell and span fields must be integers, and
     * screen must not be negative. The span must also fit inside the grid. The first bad entry
     * ends the check, and an empty list passes.
     */
    private LayoutProviderImpl.InputResult inputCheck(Bundle extras) {
        CellNumCalculator cellNumCalculator = CellNumCalculator.getInstance(LauncherProvider.getProviderContext());
        final int[] cellNumXY = cellNumCalculator.getCellNumXY(Settings.getLauncherType());
        int cellX = cellNumXY[0];
        int cellY = cellNumXY[1];
        String layoutName = cellX + "x" + cellY;

        if (!extras.containsKey("config_" + layoutName)) {
            Logger.warn(TAG, "resetHomelock. Param invalid.");
            return new LayoutProviderImpl.InputResult(false, 1);
        }

        List<String> stringList = extras.getStringArrayList("config_" + layoutName);
        if (stringList == null) {
            Logger.warn(TAG, "resetHomelock.configList is null");
            return new LayoutProviderImpl.InputResult(false, 1);
        }

        for (String s : stringList) {
            // split drops trailing empty fields, so an entry ending in empty fields can fall below
            // nine parts and be rejected.
            String[] strArray = s.split("\\|");

            if (strArray.length < 9) {
                Logger.warn(TAG, String.format(
                        Locale.ENGLISH, "resetHomelock. Param invalid paths.length.=%d", strArray.length));
                return new LayoutProviderImpl.InputResult(false, 2);
            }

            if (!"insertinto".equals(strArray[8])) {
                Logger.warn(TAG, String.format(Locale.ENGLISH, "resetHomelock. Param operation invalid=%s", strArray[8]));
                return new LayoutProviderImpl.InputResult(false, 2);
            }

            try {
                // container must be an integer
                Integer.parseInt(strArray[2]);
                int spanX = Integer.parseInt(strArray[6]);
                int spanY = Integer.parseInt(strArray[7]);

                int screen = Integer.parseInt(strArray[3]);
                int x = Integer.parseInt(strArray[4]);
                int y = Integer.parseInt(strArray[5]);
                if (screen < 0) {
                    Logger.warn(TAG, String.format(Locale.ENGLISH, "resetHomelock. Param invalid screen=%d:", screen));
                    return new LayoutProviderImpl.InputResult(false, 2);
                }

                // Each span minus one must be below the cells left from the start, i.e. 1 ≤ span ≤
                // cells − start. With 4 columns and x = 2, spanX 2 gives 1 < 2 and passes, spanX 3
                // gives 2 < 2 and fails, and spanX 0 gives -1 and fails. Because && stops at the
                // first false, cellX - x is only evaluated once x is inside the grid. Screen has
                // no upper bound here.
                boolean isValid = isValidValue(x, cellX) && isValidValue(y, cellY)
                        && isValidValue(spanX - 1, cellX - x) && isValidValue(spanY - 1, cellY - y);
                if (!isValid) {
                    return new LayoutProviderImpl.InputResult(false, 2);
                }
            } catch (NumberFormatException e) {
                Logger.warn(TAG, "resetHomelock. Param is not integer.");
                return new LayoutProviderImpl.InputResult(false, 2);
            }
        }

        return new LayoutProviderImpl.InputResult(true, -1);
    }

    /**
     * Accepts 0 ≤ value < upper bound; the second parameter serves as the limit for both columns
     * and rows.
     */
    private boolean isValidValue(int value, int cellY) {
        if (value < 0 || value >= cellY) {
            Logger.warn(TAG, String.format(Locale.ENGLISH,
                    "resetHomelock. Param invalid value=%d,cellY=%d:", value, cellY));
            return false;
        }

        return true;
    }

    /**
     * Writes one favorite element per entry with its first nine fields as launcher: attributes,
     * replacing any earlier temp file. Any exception returns false, and the file may then be left
     * partly written.
     */
    private boolean outputConfig(List<String> configList) {
        Logger.info(TAG, String.format(
                Locale.ENGLISH, "resetHomelock.TempFileDir =%s:", LauncherProvider.getTempFileDir()));

        FileOutputStream fos = null;
        try {
            File file = new File(LauncherProvider.getTempFileDir(), "com-huawei-launcher-layout-temp.xml");
            fos = new FileOutputStream(file);

            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(fos, "UTF-8");
            serializer.startDocument("utf-8", true);

            serializer.startTag(null, "favorites");
            serializer.attribute(null, "xmlns:launcher",
                    "http://schemas.android.com/apk/res/com.huawei.android.launcher");
            for (String configString : configList) {
                String[] paths = configString.split("\\|");

                // Such entries were already rejected by inputCheck; here they are skipped rather
                // than failing the write.
                if (paths.length < 9) {
                    Logger.warn(TAG, "outputConfig,the length of config paths is illegal");
                    continue;
                }

                serializer.startTag(null, "favorite");
                serializer.attribute(null, "launcher:packageName", paths[0]);
                serializer.attribute(null, "launcher:className", paths[1]);
                serializer.attribute(null, "launcher:container", paths[2]);
                serializer.attribute(null, "launcher:screen", paths[3]);
                serializer.attribute(null, "launcher:x", paths[4]);
                serializer.attribute(null, "launcher:y", paths[5]);
                serializer.attribute(null, "launcher:spanX", paths[6]);
                serializer.attribute(null, "launcher:spanY", paths[7]);
                serializer.attribute(null, "launcher:op", paths[8]);
                serializer.endTag(null, "favorite");
            }
            serializer.endTag(null, "favorites");
            serializer.endDocument();
        } catch (FileNotFoundException e) {
            Logger.err(TAG, "file not found exception");
            return false;
        } catch (Exception e) {
            Logger.err(TAG, "output file error");
            return false;
        } finally {
            // The stream is closed on every path, including after a failed write; a close error is
            // only logged and does not change the result.
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                Logger.err(TAG, "fos close error");
            }
        }

        return true;
    }

    /**
     * Validity flag plus the resultcode to report when it is false.
     */
    private static class InputResult {
        boolean mIsResult;
        int mResultCode;

        InputResult(boolean isResult, int resultCode) {
            this.mIsResult = isResult;
            this.mResultCode = resultCode;
        }
    }

    private void editLayoutConfig(String layoutFilePath) {
        SharedPreferences sp = LauncherApplication.getActiveInstance()
                .getSharedPreferences("launcher_flag", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("resetLayoutConfig", layoutFilePath);
        // commit writes synchronously, so the path is stored before handlerLauncherLayout triggers
        // the reset.
        editor.commit();
    }
}
