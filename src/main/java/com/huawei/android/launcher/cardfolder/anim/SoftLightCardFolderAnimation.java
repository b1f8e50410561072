/*
 * Plays the open and close transitions of a card folder: the folder view fades while its workspace
 * is scaled, and the animators are combined in an interruptible set that starts at once. Both
 * entry points return without animating when the folder or its workspace is missing or the context
 * is not a Launcher. One shared instance is handed out through a lazily loaded holder class.
 */
package com.huawei.android.launcher.cardfolder.anim;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;

import com.huawei.android.launcher.Folder;
import com.huawei.android.launcher.FolderWorkspace;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.anim.AnimationManager;
import com.huawei.android.launcher.animutils.Curves;
import com.huawei.android.launcher.cardfolder.CardFolder;
import com.huawei.android.launcher.utils.Logger;

/**
 * SoftLight card folder animation definition
 *
 */
public class SoftLightCardFolderAnimation extends CardFolderAnimation {
    /**
     * The instance is created when the holder class is first loaded, which happens on the first
     * call here.
     */
    public static synchronized SoftLightCardFolderAnimation getInstance() {
        return SingletonHolder.SOFT_LIGHT_CARD_FOLDER_ANIMATION;
    }

    /**
     * Open soft light card folder
     * @param context context
     * @param cardFolder 软光卡片文件夹
     */
    public void openSoftLightCardFolder(Context context, final CardFolder cardFolder) {
        Logger.info("SoftLightCardFolderAnimation", "open card folder with softLight anim");
        // Every object dereferenced below is checked first, so a partly built card folder is
        // ignored instead of throwing.
        if (cardFolder == null || cardFolder.getFolder() == null || cardFolder.getFolder().getFolderWorkspace() == null
                || !(context instanceof Launcher)) {
            return;
        }
        AnimatorSet animatorSet = AnimationManager.createInterruptAnimSet(1, AnimationManager.InterruptType.END);
        Folder folder = cardFolder.getFolder();
        FolderWorkspace folderWorkspace = folder.getFolderWorkspace();
        // Opening fades the folder in from fully transparent while its workspace grows from 70% to
        // full size on both axes.
        ObjectAnimator alphaFrontAnimator = ObjectAnimator.ofFloat(folder, "alpha", 0, 1);
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(folderWorkspace, "scaleX", 0.7F, 1);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(folderWorkspace, "scaleY", 0.7F, 1);

        // The fade gets its own timing values (50 and 100, no curve). The two scale animators
        // share identical settings (0, 300, friction curve), so X and Y stay in step and the
        // workspace never stretches unevenly.
        CardFolderAnimUtils.setAnimation(alphaFrontAnimator, 50, 100, null);
        CardFolderAnimUtils.setAnimation(scaleXAnimator, 0, 300, Curves.FRICTION_CURVES);
        CardFolderAnimUtils.setAnimation(scaleYAnimator, 0, 300, Curves.FRICTION_CURVES);
        // playTogether starts all three animators at the same time, so the order of the arguments
        // has no effect.
        animatorSet.playTogether(scaleXAnimator, scaleYAnimator, alphaFrontAnimator);
        animatorSet.start();
    }

    /**
     * Close soft light card folder
     * @param context context
     * @param folder folder
     */
    public void backToSoftLightCardFolder(Context context, final Folder folder) {
        Logger.info("SoftLightCardFolderAnimation", "close card folder with softLight anim");
        // Closing also requires the folder's icon to be a CardFolder, which the open path does not
        // check.
        if (folder == null || folder.getFolderWorkspace() == null || !(folder.getFolderIcon() instanceof CardFolder)
                || !(context instanceof Launcher)) {
            return;
        }
        AnimatorSet animatorSet = AnimationManager.createInterruptAnimSet(1, AnimationManager.InterruptType.END);
        FolderWorkspace folderWorkspace = folder.getFolderWorkspace();
        // The close path is not the exact reverse of the open path: the fade goes back to 0, but
        // the workspace shrinks only to 90% instead of 70%.
        ObjectAnimator alphaBackAnimator = ObjectAnimator.ofFloat(folder, "alpha", 1, 0);
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(folderWorkspace, "scaleX", 1, 0.9F);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(folderWorkspace, "scaleY", 1, 0.9F);

        CardFolderAnimUtils.setAnimation(alphaBackAnimator, 50, 100, null);
        CardFolderAnimUtils.setAnimation(scaleXAnimator, 0, 300, Curves.FRICTION_CURVES);
        CardFolderAnimUtils.setAnimation(scaleYAnimator, 0, 300, Curves.FRICTION_CURVES);
        animatorSet.playTogether(alphaBackAnimator, scaleXAnimator, scaleYAnimator);
        animatorSet.start();
    }

    /**
     * SoftLightCardFolderAnimation single instance define
     */
    private static class SingletonHolder {
        /**
         * Built once by the JVM during class initialisation, so no explicit locking is needed to
         * create it.
         */
        private static final SoftLightCardFolderAnimation SOFT_LIGHT_CARD_FOLDER_ANIMATION =
                new SoftLightCardFolderAnimation();
    }
}
