package com.huawei.android.launcher;

import android.content.ComponentName;
import android.os.Process;

import com.google.protobuf.nano.MessageNano;
import com.huawei.android.launcher.model.nano.LauncherDumpProto$DumpTarget;
import com.huawei.android.launcher.model.nano.LauncherDumpProto$LauncherImpression;
import com.huawei.android.launcher.utils.Logger;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Dumps the loaded home-screen model ("dumpsys ... --proto"): a LauncherImpression with one
 * DumpTarget an item (where it stands, what it opens, whose it is), written to the file descriptor.
 */
public final class LauncherModelDumper {
    /** DumpTarget type: an item; a folder is a container. */
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_CONTAINER = 2;

    /** DumpTarget container types: the pages, the dock, a folder. */
    private static final int CONTAINER_WORKSPACE = 1;
    private static final int CONTAINER_HOTSEAT = 2;
    private static final int CONTAINER_FOLDER = 3;

    private LauncherModelDumper() {
    }

    public static void dumpProto(FileDescriptor fd, PrintWriter writer, String[] args) {
        List<LauncherDumpProto$DumpTarget> targets = new ArrayList<>();
        for (ItemInfo item : LauncherModel.getItemsIdMap().values()) {
            targets.add(target(item));
        }
        LauncherDumpProto$LauncherImpression impression = new LauncherDumpProto$LauncherImpression();
        impression.targets = targets.toArray(new LauncherDumpProto$DumpTarget[0]);
        try {
            FileOutputStream out = new FileOutputStream(fd);
            out.write(MessageNano.toByteArray(impression));
            out.flush();
        } catch (IOException e) {
            Logger.err("LauncherModelDumper", "dumpProto, write failed");
        }
    }

    private static LauncherDumpProto$DumpTarget target(ItemInfo item) {
        LauncherDumpProto$DumpTarget target = new LauncherDumpProto$DumpTarget();
        target.setType(item instanceof FolderInfo ? TYPE_CONTAINER : TYPE_ITEM);
        target.setItemId(String.valueOf(item.getId()));
        target.setItemType(item.getItemType());
        long container = item.getContainer();
        target.setContainerType(container == -100L ? CONTAINER_WORKSPACE
                : container == -101L ? CONTAINER_HOTSEAT : container > 0 ? CONTAINER_FOLDER : 0);
        target.setPageId((int) item.getScreenId());
        target.setGridX(item.getCellX());
        target.setGridY(item.getCellY());
        target.setSpanX(item.getSpanX());
        target.setSpanY(item.getSpanY());
        ComponentName component = item.getTargetComponent();
        if (component != null) {
            target.setPackageName(component.getPackageName());
            target.setComponent(component.flattenToShortString());
        }
        // 0 for the phone's owner, 1 for another user (a work or clone profile)
        target.setUserType(item.getUser() == null || Process.myUserHandle().equals(item.getUser().getUser()) ? 0 : 1);
        return target;
    }
}
