package com.huawei.android.launcher;

import java.io.FileDescriptor;
import java.io.PrintWriter;

/**
 * Dumps the loaded home-screen model ("dumpsys ... --proto"): one line an item, with where it
 * stands.
 */
public final class LauncherModelDumper {
    private LauncherModelDumper() {
    }

    public static void dumpProto(FileDescriptor fd, PrintWriter writer, String[] args) {
        writer.println("launcher model: " + LauncherModel.getItemsIdMap().size() + " items");
        for (ItemInfo item : LauncherModel.getItemsIdMap().values()) {
            writer.println(String.format(java.util.Locale.ENGLISH,
                    "item id=%d type=%d container=%d screen=%d cell=%d,%d title=%s", item.getId(),
                    item.getItemType(), item.getContainer(), item.getScreenId(), item.getCellX(), item.getCellY(),
                    item.getTitle()));
        }
        writer.flush();
    }
}
