/*
 * Animates a card folder's move to a new grid cell and span. The folder is taken out of its cell
 * layout, given the target cell, recalculated and added back, while ImageView overlays in the drag
 * layer carry its preview icons and its background from their old slots to their new ones.
 * initOldParams and initNewParams capture the visible page, the position range and the slot
 * offsets before and after the change, and these become AnimationConfigs that are turned into
 * fade, move, scale and darkening animators played together in one AnimatorSet. A request that
 * arrives mid-run cancels the running set. Its cancel listeners record into
 * mAnimationConfigCancelList where each overlay stopped, so the next run starts from there and
 * reuses the overlays kept in mImageList. Only a run that is not interrupted removes the overlays
 * and snaps the resize frame back to the folder, and all of this state lives in the one shared
 * instance returned by getInstance.
 */
package com.huawei.android.launcher.cardfolder.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.huawei.android.launcher.CellLayout;
import com.huawei.android.launcher.DragLayer;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.RestrictedAppUtilities;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.Workspace;
import com.huawei.android.launcher.accessbilityutils.TalkBackHelper;
import com.huawei.android.launcher.anim.AnimationManager;
import com.huawei.android.launcher.animutils.Curves;
import com.huawei.android.launcher.cardfolder.CardFolder;
import com.huawei.android.launcher.cardfolder.CardFolderResizeFrame;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.folder.FolderPreviewItemParams;
import com.huawei.android.launcher.model.ModelWriter;
import com.huawei.android.launcher.model.bean.GridCell;
import com.huawei.android.launcher.utils.FolderUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.system.RtlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 *         CardFolder 窗口放大缩小动画
 *
 */
public class CardFolderResizeAnimation {
    /**
     * Length in milliseconds of each item fade, move, scale and mask animator. The background
     * animator uses its own 700 ms, so when one is added the set runs as long as that animator.
     */
    private static final int DURATION = 400;

    // 编辑模式下的缩放比例
    private static float sEditScale = 0.8f;

    /**
     * Overlay views currently placed in the drag layer, keyed by the position index of their
     * config; the background view may sit under -1. They are kept across an interrupted run so the
     * next run can pick the same view up again, and only clearImageList empties the map.
     */
    private final HashMap<Integer, ImageView> mImageList = new HashMap<>();

    /**
     * Set when a set starts and cleared only by the end handler of a run that was not interrupted,
     * so it stays true through an interruption. startResizeAnimationFromSpan reads it to decide
     * whether to cancel the running set first.
     */
    private boolean mIsInResizeAnimation = false;

    // 当前resize操作是否被取消
    private boolean isCancel = false;

    // 所有的放大缩小动画的集成
    private AnimatorSet mAnimatorSet;

    // 取消的 item brief
    private List<AnimationConfig> mAnimationConfigCancelList;

    /**
     * Private, so the only instance is the one held by SingletonHolder.
     */
    private CardFolderResizeAnimation() {
    }

    /**
     * Each call copies the workspace's final scale factor into the shared edit-mode scale when a
     * launcher and workspace exist; otherwise the scale keeps its last value. It then returns the
     * single instance.
     */
    public static synchronized CardFolderResizeAnimation getInstance() {
        if (Launcher.getLauncher() != null && Launcher.getLauncher().getWorkspace() != null) {
            sEditScale = Launcher.getLauncher().getWorkspace().getFinalScaleFactor();
        }
        return SingletonHolder.CARD_FOLDER_ANIMATION;
    }

    /**
     * CardFolderIcon 缩放动画
     *
     * @param cardFolder cardFolder
     * @param cell newCell
     */
    public void startResizeAnimationFromSpan(final CardFolder cardFolder, final GridCell cell,
        final List<CardFolderResizeFrame.ItemConfig> itemConfigs, final CardFolderResizeFrame cardFolderResizeFrame) {
        // When the frame, the target cell or the item list is missing, nothing is started and any
        // running set carries on untouched.
        if (cardFolderResizeFrame == null) {
            return;
        }

        // 进行参数检查
        if (cell == null || itemConfigs == null) {
            return;
        }

        // 配置集合
        List<AnimationConfig> animationConfigs = new ArrayList<>(8);
        // The fresh brief list is made before the running set is cancelled below, because the
        // cancel listeners write into whatever list this field holds when they fire. The briefs of
        // the interrupted run therefore land here and feed this run.
        mAnimationConfigCancelList = new ArrayList<>(8);

        // isCancel is raised before cancel() so the old set's end handler skips its cleanup and
        // its overlays stay in the drag layer for reuse. The animators built below also read the
        // flag to pick the interrupt interpolator and to keep a partial alpha.
        if (mIsInResizeAnimation) {
            isCancel = true;
            mAnimatorSet.cancel();
        } else {
            isCancel = false;
        }

        // The new set replaces the field before any listener is attached, so cancelAnimation and
        // the next interruption act on this run.
        mAnimatorSet = AnimationManager.createInterruptAnimSet(62, AnimationManager.InterruptType.END);

        List<Animator> animatorSet = new ArrayList<>(8);

        // 先将旧的信息保存 然后Cardfolder 放到相应的位置等
        initConfigAndAddCardFolder(cardFolder, cell, animationConfigs, itemConfigs, cardFolderResizeFrame);

        // 根据配置信息给每个item创建动画
        addAnimatorByConfig(animationConfigs, cardFolder, animatorSet, cardFolderResizeFrame);

        // The end listener keeps a reference to the caller's itemConfigs list. The end handler of
        // a run that is not interrupted empties that list after removing its views.
        addStartEndListener(mAnimatorSet, cardFolder, itemConfigs, cardFolderResizeFrame);

        // All child animators start together, and the set ends when its longest child ends.
        mAnimatorSet.playTogether(animatorSet);
        mAnimatorSet.start();
    }

    private void addStartEndListener(final AnimatorSet animatorSet, final CardFolder cardFolder,
        final List<CardFolderResizeFrame.ItemConfig> itemConfigs, final CardFolderResizeFrame cardFolderResizeFrame) {
        // When any of these is missing, no listener is added, so this set neither sets the running
        // flag nor triggers the end cleanup.
        if (animatorSet == null || itemConfigs == null || cardFolderResizeFrame == null || cardFolder == null
            || cardFolder.getCardFolderWorkspace() == null || cardFolder.mFolderName == null) {
            return;
        }

        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Start resets isCancel. By then the animators have already been built with the
                // value the flag had at build time.
                mIsInResizeAnimation = true;
                isCancel = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // End also fires after cancel(); the handler tells the two cases apart through
                // isCancel.
                onResizeAnimationEndOperation(cardFolder, cardFolderResizeFrame, itemConfigs);
            }
        });
    }

    private void onResizeAnimationEndOperation(final CardFolder cardFolder,
        final CardFolderResizeFrame cardFolderResizeFrame,
        final List<CardFolderResizeFrame.ItemConfig> itemConfigs) {
        // Cleanup runs only when this run was not interrupted by a newer request. cancelAnimation
        // does not raise isCancel, so a cancel made through it still cleans up.
        if (!isCancel && Launcher.getLauncher() != null && Launcher.getLauncher().getDragLayer() != null) {
            // 清除动画效果
            // 动画结束，保证View显示的正确性，同时移除无用View
            cardFolder.getCardFolderWorkspace().setAlpha(1.0F);
            cardFolder.mFolderName.setAlpha(1.0F);
            cardFolderResizeFrame.setAlpha(1.0F);
            // Overlays created or moved for this run are removed first. The follower views listed
            // in itemConfigs go next, and the caller's list is emptied so the frame keeps no stale
            // items.
            clearImageList();
            for (CardFolderResizeFrame.ItemConfig itemConfig : itemConfigs) {
                if (itemConfig.getImageView() == null || !(itemConfig.getImageView().getParent() instanceof ViewGroup)
                    || (ViewGroup) itemConfig.getImageView().getParent() == null) {
                    continue;
                }
                ((ViewGroup) itemConfig.getImageView().getParent()).removeView(itemConfig.getImageView());
            }
            // Empties the list the caller passed in, not a copy.
            itemConfigs.clear();
            mIsInResizeAnimation = false;

            // 重新同步按下位置
            Launcher.getLauncher().getDragLayer().reInitDownPosition();
            // If a press is still active, the frame snaps with its third flag true and rebuilds
            // its baseline and follower animation so resizing can go on. Otherwise it only snaps.
            if (Launcher.getLauncher().getDragLayer().getActionDownX() != -1) {
                cardFolderResizeFrame.snapToCardfolder(false, cardFolder, true);
                cardFolderResizeFrame.refreshBaseLine(cardFolder);
                cardFolderResizeFrame.initFollowerResizeAnimation(cardFolder);
            } else {
                cardFolderResizeFrame.snapToCardfolder(false, cardFolder, false);
            }
            // Cleared so that cancelAnimation has nothing left to cancel.
            mAnimatorSet = null;

            // Announces the span that initConfigAndAddCardFolder wrote into the folder info.
            TalkBackHelper.announceCardFolderSizeChanging(cardFolder.mInfo.getSpanX(),
                cardFolder.mInfo.getSpanY());

        // This is still inside the branch for a run that was not interrupted: a frame that is
        // still resizing is asked to redraw with a zero delta.
        if (cardFolderResizeFrame.isResizing()) {
            cardFolderResizeFrame.visualizeResizeForDelta(0, 0);
        }
    }
}

    /**
     * Removes each overlay in mImageList from the ViewGroup that holds it, then clears the map. A
     * view without a ViewGroup parent is only dropped from the map.
     */
    private void clearImageList() {
        // 清除图片列表
        for (ImageView imageView : mImageList.values()) {
            if (!(imageView.getParent() instanceof ViewGroup)) {
                continue;
            }
            ViewGroup group = (ViewGroup) imageView.getParent();
            if (group != null) {
                group.removeView(imageView);
            }
        }
        mImageList.clear();
    }

    // 注意 这个方法会将cardFolder的大小重新设定下
    private void initConfigAndAddCardFolder(final CardFolder folder, final GridCell cell,
        final List<AnimationConfig> animationConfigs, final List<CardFolderResizeFrame.ItemConfig> itemConfigs,
        final CardFolderResizeFrame frame) {
        // The steps run in a fixed order. Old params are read while the folder still sits in its
        // old cell; then the folder is moved and recalculated; then new params are read from the
        // recalculated folder; only after that are the configs built. Any early return leaves
        // animationConfigs unchanged.
        Launcher launcher = Launcher.getLauncher();

        if (launcher == null || cell == null || animationConfigs == null) {
            return;
        }

        // 获取到workspace
        Workspace workspace = launcher.getWorkspace();
        if (workspace == null) {
            return;
        }

        if (itemConfigs == null || frame == null || folder == null || folder.getCardFolderWorkspace() == null
            || folder.getCardFolderCalculator() == null) {
            return;
        }

        // The folder's top-left corner, converted to drag-layer coordinates when the folder sits
        // in a CellLayout's child container. Both the old and the new slot origins are measured
        // from this single point, which is taken before the move.
        int[] pos = {folder.getLeft(), folder.getTop()};
        if (folder.getParent() != null && folder.getParent().getParent() instanceof CellLayout) {
            CellLayout parent = (CellLayout) folder.getParent().getParent();
            launcher.getDragLayer().getDescendantCoordRelativeToSelf(parent.getShortcutsAndWidgets(), pos);
        }
        // Slot offsets, icon scales and cell distances are all multiplied by this value, because
        // edit mode uses the workspace's scale factor.
        float scale = 1.0f;
        if (launcher.isInEditMode()) {
            scale = sEditScale;
        }

        // 初始化旧的参数
        ConfigParams oldParams = initOldParams(launcher, folder, scale, workspace, pos);

        // 先处理已经在Workspace里的Cardfolder
        workspace.removeViewFromCellLayout(folder);
        // The folder info takes the target cell and span, and its minimum span is set to that same
        // span.
        folder.mInfo
            .setCellX(cell.getCellX())
            .setCellY(cell.getCellY())
            .setSpanX(cell.getSpanX())
            .setSpanY(cell.getSpanY())
            .setMinSpanX(cell.getSpanX())
            .setMinSpanY(cell.getSpanY());

        // 将新的Cardfolder大小计算出来
        folder.reCalculate(cell.getSpanX(), cell.getSpanY());

    // initNewParams also picks the page to show, updates the folder to that page and adds the
    // folder back to the workspace at the cell set above.
    ConfigParams newParams = initNewParams(cell, folder, oldParams, pos, scale);
        // 对于背景板信息进行配置初始化
        addBackgroundConfig(folder, animationConfigs, itemConfigs, frame,
                new Point((int) newParams.initX, (int) newParams.initY));

        // 动画配置，创造出所有的新 icon 配置，即从无到有
        addAllNewItemConfigExceptOld(oldParams, newParams, folder, animationConfigs, scale);

        // 将所有的旧 icon 配置添加
        addAllOldItemConfig(folder, oldParams, newParams, itemConfigs, animationConfigs);
    }

    // 计算新尺寸下的页码与 item 的位置
    private ConfigParams initNewParams(GridCell cell, CardFolder folder,
            ConfigParams oldParams, int[] pos, float scale) {
        // Returned with zero positions and no list or cell when the launcher, the cell, the
        // position or the workspace is missing.
        ConfigParams newParams = new ConfigParams();
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null || cell == null || pos == null) {
            return newParams;
        }
        Workspace workspace = launcher.getWorkspace();
        if (workspace == null) {
            return newParams;
        }
        // The page comes from the old start position so that the old page's first item stays on
        // the chosen page. For example, an old start of 4 at 9 items per page gives 4 / 9 = page
        // 0.
        newParams.gridCell = cell;
        // 获取每一页Item数目
        newParams.itemCount = folder.getCardFolderItemCount();

        // 计算新的页码
        newParams.page = oldParams.startPosition / newParams.itemCount;

        // 新的尺寸大于旧的尺寸，放大时：判断是否超过一半，超过向后翻页
        int areaNew = cell.getSpanX() * cell.getSpanY();
        int areaOld = oldParams.gridCell.getSpanX() * oldParams.gridCell.getSpanY();

        // When the span grows, the page may move one forward. Example: old start 8 with 4 items
        // per page gives page 0 at 9 per page, and posNums = 9 - 8 = 1 is below 4 / 2. With more
        // than 9 shortcuts the page therefore becomes 1.
        if (areaNew > areaOld) {
            int num = newParams.page + 1;
            int posNums = num * newParams.itemCount - oldParams.startPosition;
            if (posNums < oldParams.itemCount / 2
                    && (newParams.page + 1) * newParams.itemCount < folder.mInfo.getFolderShortcutCount()) {
                newParams.page = newParams.page + 1;
            }
        }

        // 按新的页码更新 CardFolder
        folder.updateCardFolderSize(
                RtlUtil.isRtl(launcher.getResources()) ? (folder.mInfo.getFolderShortcutCount() - 1)
                        / newParams.itemCount - newParams.page : newParams.page);

        // 放到新的位置
        if (workspace.addInScreen(folder, folder.mInfo.getGridCell())) {
            // The folder is written to the database only when addInScreen reports that it placed
            // the folder.
            ModelWriter.updateItemInDatabase(launcher, folder.mInfo);
        }

        // Horizontal shift of the slot origin, in cells. Left to right it is the new cellX minus
        // the old cellX. Right to left it is (old spanX - new spanX) - (new cellX - old cellX);
        // for example, cell 2 span 4 becoming cell 1 span 3 gives (4 - 3) - (1 - 2) = 2.
        int gapX;
        int changeX;
        if (RtlUtil.isRtl(launcher.getResources())) {
            gapX = oldParams.gridCell.getSpanX() - newParams.gridCell.getSpanX();
            changeX = newParams.gridCell.getCellX() - oldParams.gridCell.getCellX();
        } else {
            gapX = newParams.gridCell.getCellX();
            changeX = oldParams.gridCell.getCellX();
        }
        // Converts cells to pixels at the current scale. The next term of initX centres the folder
        // body inside its span by adding half of the leftover width, scaled.
        float itemW = CellNumCalculator.getInstance(launcher).getCellWidth() * (gapX - changeX) * scale;
        newParams.initX = pos[0] + itemW
                + (folder.getCardFolderCalculator().getCardFolderSpanX()
                * CellNumCalculator.getInstance(launcher).getCellWidth()
                - folder.getCardFolderCalculator().getCardFolderWidth()) * scale / 2;
        // Vertical origin: the folder's top, plus the change in cellY in scaled cell heights, plus
        // the scaled top padding. For example, moving up one row at scale 1 subtracts one cell
        // height.
        newParams.initY = pos[1]
                + (newParams.gridCell.getCellY() - oldParams.gridCell.getCellY())
                * scale * CellNumCalculator.getInstance(launcher).getCellHeight()
                + scale * folder.getPaddingTop();

      // 新的开始的Position
      newParams.startPosition = newParams.page * folder.getCardFolderItemCount();

      // 新的结束的Position
      newParams.endPosition = newParams.startPosition + folder.getCardFolderCalculator().getCardFolderPreViewIconCount();

      // Slot offsets and scales come from the recalculated folder, one entry per preview slot, so
      // index i - startPosition picks the slot for position i.
      List<FolderPreviewItemParams> previewItemDrawingParamsList = new ArrayList<>();

      for (int i = 0; i < folder.getCardFolderCalculator().getCardFolderPreViewIconCount(); i++) {
          FolderPreviewItemParams previewItemParams = folder.computeAllPreviewItemDrawingParams(i, null, -1);
          previewItemDrawingParamsList.add(previewItemParams);
      }
      newParams.previewItemDrawingParamsList = previewItemDrawingParamsList;
      return newParams;
    }

    private ConfigParams initOldParams(Launcher launcher, CardFolder folder, float scale, Workspace workspace,
                                       int[] pos) {
        // Returned with zero fields and no list when any input is missing.
        ConfigParams params = new ConfigParams();
        if (launcher == null || folder == null || workspace == null
                || folder.getCardFolderWorkspace() == null || folder.mInfo == null
                || folder.getCardFolderCalculator() == null || launcher.getDragLayer() == null
                || pos == null || pos.length <= 1) {
            return params;
        }
        int page;
        // Right to left, the visible page is mirrored against the page count. For example, with 3
        // pages and current page 0 the logical page is 2.
        if (RtlUtil.isRtl(launcher.getResources())) {
            page = folder.getCardFolderWorkspace().getPageCount() - 1
                    - folder.getCardFolderWorkspace().getCurrentPage();
        } else {
            page = folder.getCardFolderWorkspace().getCurrentPage();
        }
        // 获取页码
        params.page = page;
        // 获取每一页item数目
        params.itemCount = folder.getCardFolderItemCount();
        // 计算开始的Position
        params.startPosition = params.page * folder.getCardFolderItemCount();
        // 计算结束的Position
        params.endPosition = params.startPosition + folder.getCardFolderCalculator().getCardFolderPreViewIconCount();
        // 获取图标开始时的Cell信息
        GridCell gridCell = new GridCell();
        // Cell and span are copied into a new GridCell now, because initConfigAndAddCardFolder
        // overwrites the folder info with the target cell afterwards.
        gridCell.setCellX(folder.mInfo.getCellX())
                .setCellY(folder.mInfo.getCellY())
                .setSpanX(folder.mInfo.getSpanX())
                .setSpanY(folder.mInfo.getSpanY());
        params.gridCell = gridCell;
        // 获取预埋点位置信息
        List<FolderPreviewItemParams> previewItemDrawingParamsList = new ArrayList<>();
        // These offsets come from the folder before reCalculate runs, so they describe the old
        // slot geometry.
        for (int i = 0; i < folder.getCardFolderCalculator().getCardFolderPreViewIconCount(); i++) {
            FolderPreviewItemParams previewItemParams = folder.computeAllPreviewItemDrawingParams(i, null, -1);
            previewItemDrawingParamsList.add(previewItemParams);
        }
        params.previewItemDrawingParamsList = previewItemDrawingParamsList;

        // 计算开始的位置
        params.initX = pos[0] + (folder.getCardFolderCalculator().getCardFolderSpanX()
                * CellNumCalculator.getInstance(launcher).getCellWidth()
                - folder.getCardFolderCalculator().getCardFolderWidth()) * scale / 2;
        // The old origin needs no cell shift because pos is this folder's own corner. initX
        // centres the body inside its span and initY adds the scaled top padding.
        params.initY = pos[1] + scale * folder.getPaddingTop();
        return params;
    }

    // 将所有新的配置Item动画添加到集合中
    private void addAllNewItemConfigExceptOld(ConfigParams oldParams, ConfigParams newParams, CardFolder cardFolder,
                                              List<AnimationConfig> animationConfigs, float scale) {
        // Builds configs for positions that become visible only after the change. It walks from
        // the last new position down and leaves positions already in the old range to
        // addAllOldItemConfig.
        if (oldParams == null || newParams == null || animationConfigs == null
                || cardFolder == null || cardFolder.mInfo == null) {
            return;
        }
        for (int i = newParams.endPosition - 1; i >= newParams.startPosition; i--) {
            if (i >= oldParams.startPosition && i < oldParams.endPosition) {
                continue;
            }

            // 创建配置
            AnimationConfig config = new AnimationConfig();
            // A position past the last shortcut is marked as a blank icon only when all three
            // hold: it is one of the two positions right after the last shortcut, it is among the
            // first three positions of a page (i % itemCount <= 2), and it lies at least two
            // positions past the end of the new page.
            if (i >= cardFolder.mInfo.getFolderShortcutList().size()) {
                if (i < cardFolder.mInfo.getFolderShortcutList().size() + 2) {
                    if (i % newParams.itemCount <= 2) {
                        if (i - 2 >= newParams.itemCount * (newParams.page + 1)) {
                            // 判断如果是空白的CardFolderIcon
                            config.isBlankCardFolderIcon = true;
                        }
                    }
                }
            }
            // A position outside the old range lies either past it (isBehind) or before it. Past
            // it, the icon starts at the old last slot and grows out of that slot; before it, the
            // icon only fades in at its new slot.
            config.isBehind = i >= oldParams.startPosition;
            // 预览位置的偏移量
            float fixXOffset = newParams.previewItemDrawingParamsList.get(i - newParams.startPosition).getTransX();
            // New position is the new origin plus the slot offset, scaled. For example, origin 100
            // with offset 40 at edit scale 0.8 gives 132.
            config.newX = newParams.initX + fixXOffset * scale;
            float fixYOffset = newParams.previewItemDrawingParamsList.get(i - newParams.startPosition).getTransY();
            config.newY = newParams.initY + fixYOffset * scale;
            config.newScale = newParams.previewItemDrawingParamsList.get(i - newParams.startPosition).getScale()
                    * scale;

            // Start values reuse the old last slot, which is entry endPosition - 1 - startPosition
            // of the old list.
            if (config.isBehind) {
                float obeyXOffset = oldParams.previewItemDrawingParamsList
                        .get(oldParams.endPosition - 1 - oldParams.startPosition).getTransX();
                float obeyYOffset = oldParams.previewItemDrawingParamsList
                        .get(oldParams.endPosition - 1 - oldParams.startPosition).getTransY();
                config.oldX = oldParams.initX + obeyXOffset * scale;
                config.oldY = oldParams.initY + obeyYOffset * scale;
                config.oldScale = oldParams.previewItemDrawingParamsList
                        .get(oldParams.endPosition - 1 - oldParams.startPosition).getScale() * scale;
            } else {
                config.oldX = config.newX;
                config.oldY = config.newY;
                config.oldScale = config.newScale;
            }

            config.index = i;
            // isAppear makes addItemAnimation fade the view in. The mask alpha is filled in last,
            // once both positions are known.
            config.isAppear = true;
            addConfigMaskAlpha(i, oldParams, newParams, config);
            animationConfigs.add(config);
        }
    }

    private void addConfigMaskAlpha(int index, ConfigParams oldParams, ConfigParams newParams,
                                    AnimationConfig config) {
        if (oldParams == null || newParams == null || config == null) {
            return;
        }
        // Positions inside the page keep mask 0. The first three positions past itemCount darken
        // step by step: offsets 0, 1 and 2 give alpha 0, 25 and 51 of 255, at 10% per step,
        // truncated. Old and new layouts are measured separately, so an icon can darken or lighten
        // as it moves.
        int oldPos = index - oldParams.startPosition;
        int newPos = index - newParams.startPosition;
        if (oldPos >= oldParams.itemCount && oldPos < oldParams.itemCount + 3) {
            config.oldMaskAlpha = (int) ((oldPos - oldParams.itemCount) * 0.1f * 255);
        }
        if (newPos >= newParams.itemCount && newPos < newParams.itemCount + 3) {
            config.newMaskAlpha = (int) ((newPos - newParams.itemCount) * 0.1f * 255);
        }
    }

    // 将所有旧的配置Item动画添加到集合中
    private void addAllOldItemConfig(CardFolder cardFolder, ConfigParams oldParams, ConfigParams newParams,
                                     List<CardFolderResizeFrame.ItemConfig> itemConfigs,
                                     List<AnimationConfig> animationConfigs) {
        // Builds one config for each old position, from the last down. Each either moves to its
        // new slot or disappears.
        if (cardFolder == null || oldParams == null
                || newParams == null || itemConfigs == null
                || animationConfigs == null
                || Launcher.getLauncher() == null) {
            return;
        }
        // Uses the same scale rule as initConfigAndAddCardFolder, read again here.
        float scale;
        if (Launcher.getLauncher().isInEditMode()) {
            scale = sEditScale;
        } else {
            scale = 1.0F;
        }
        for (int i = oldParams.endPosition - 1; i >= oldParams.startPosition; i--) {
            AnimationConfig config = new AnimationConfig();
            // A follower view at this position supplies the view and its live x, y and scale as
            // start values, so the slot-based start values below are skipped for it.
            addConfigByItemConfig(config, i, itemConfigs);
            // Same blank-icon test as for new positions, but checked against the old page and with
            // a strict greater-than. A blank icon found here is also set to disappear.
            if (i >= cardFolder.mInfo.getFolderShortcutList().size()
                    && i < cardFolder.mInfo.getFolderShortcutList().size() + 2) {
                if ((i % oldParams.itemCount) <= 2) {
                    if (i - 2 > oldParams.itemCount * (oldParams.page + 1)) {
                        // 判断如果是空白的CardFolderIcon
                        config.isBlankCardFolderIcon = true;
                        config.isDisappear = true;
                    }
                }
            }
            if (!config.isUseFollowerImage) {
                float xOffset = oldParams.previewItemDrawingParamsList.get(i - oldParams.startPosition).getTransX();
                config.oldX = oldParams.initX + xOffset * scale;
                float yOffset = oldParams.previewItemDrawingParamsList.get(i - oldParams.startPosition).getTransY();
                config.oldY = oldParams.initY + yOffset * scale;
                config.oldScale = oldParams.previewItemDrawingParamsList
                        .get(i - oldParams.startPosition).getScale() * scale;
            }
            config.index = i;
            // Positions still shown after the change move to their new slot. The rest go to
            // initDisappearConfig, which relies on the old values set above.
            if (i >= newParams.startPosition && i < newParams.endPosition) {
                float newXOffset = newParams.previewItemDrawingParamsList.get(i - newParams.startPosition).getTransX();
                config.newX = newParams.initX + newXOffset * scale;
                float newYOffset = newParams.previewItemDrawingParamsList.get(i - newParams.startPosition).getTransY();
                config.newY = newParams.initY + newYOffset * scale;
                config.newScale = newParams.previewItemDrawingParamsList
                        .get(i - newParams.startPosition).getScale() * scale;
            } else {
                initDisappearConfig(i, config, newParams, scale);
            }
            addConfigMaskAlpha(i, oldParams, newParams, config);
            animationConfigs.add(config);
        }
    }

    /**
     * Marks the config as disappearing. A position at or past the new start, which outside the new
     * range means past its end, shrinks into the last new slot, while an earlier one fades where
     * it is. Without a valid last slot, the new values keep their defaults of 0, 0 and scale 1.
     */
    private void initDisappearConfig(int i, AnimationConfig config, ConfigParams newParams, float scale) {
        if (config == null || newParams == null) {
            return;
        }
        config.isBehind = i >= newParams.startPosition;
        config.isDisappear = true;
        if (config.isBehind) {
            int index = newParams.endPosition - 1 - newParams.startPosition;
            if (index < 0 || index >= newParams.previewItemDrawingParamsList.size()) {
                return;
            }
            config.newX = newParams.initX + newParams.previewItemDrawingParamsList
                    .get(index).getTransX() * scale;
            config.newY = newParams.initY + newParams.previewItemDrawingParamsList
                    .get(index).getTransY() * scale;
            config.newScale = newParams.previewItemDrawingParamsList.get(index).getScale() * scale;
        } else {
            config.newX = config.oldX;
            config.newY = config.oldY;
            config.newScale = config.oldScale;
        }
    }

    /**
     * Scans every follower item. When more than one has this position, the last match supplies the
     * view and start values.
     */
    private void addConfigByItemConfig(AnimationConfig config, int index,
                                       List<CardFolderResizeFrame.ItemConfig> itemConfigs) {
        if (config == null || itemConfigs == null) {
            return;
        }
        for (CardFolderResizeFrame.ItemConfig itemConfig : itemConfigs) {
            if (itemConfig == null || itemConfig.getImageView() == null) {
                continue;
            }
            if (itemConfig.getPosition() == index) {
                config.isUseFollowerImage = true;
                config.oldX = itemConfig.getImageView().getX();
                config.oldY = itemConfig.getImageView().getY();
                config.oldScale = itemConfig.getImageView().getScaleX();
                config.imageView = itemConfig.getImageView();
            }
        }
    }

    /**
     * Only the first follower item flagged as background is used; without one, no background
     * config is added and the frame is not animated. The new size is the new folder body at the
     * current scale plus the frame drawable's padding, with the folder name's height added to the
     * height. The new corner is the new slot origin moved out by the left and top padding.
     */
    private void addBackgroundConfig(final CardFolder cardFolder, final List<AnimationConfig> animationConfigs,
                                     List<CardFolderResizeFrame.ItemConfig> itemConfigs,
                                     final CardFolderResizeFrame frame, Point point) {
        if (Launcher.getLauncher() == null || cardFolder == null
                || cardFolder.getCardFolderCalculator() == null || animationConfigs == null
                || itemConfigs == null || frame == null) {
            return;
        }
        float scale;
        if (Launcher.getLauncher().isInEditMode()) {
            scale = sEditScale;
        } else {
            scale = 1.0F;
        }
        AnimationConfig config;
        config = new AnimationConfig();

        for (CardFolderResizeFrame.ItemConfig itemConfigItem : itemConfigs) {
            if (itemConfigItem == null || itemConfigItem.getImageView() == null) {
                continue;
            }
            if (itemConfigItem.getIsBackground()) {
                // Old bounds come from the background view's layout params and its current
                // position.
                config.oldWidth = itemConfigItem.getImageView().getLayoutParams().width;
                config.oldHeight = itemConfigItem.getImageView().getLayoutParams().height;
                config.oldX = itemConfigItem.getImageView().getX();
                config.oldY = itemConfigItem.getImageView().getY();
                config.imageView = itemConfigItem.getImageView();
                config.newWidth = (int) (cardFolder.getCardFolderCalculator().getCardFolderWidth() * scale
                        + frame.getDrawablePadding().left + frame.getDrawablePadding().right);
                config.newHeight = (int) (cardFolder.getCardFolderCalculator().getCardFolderHeight() * scale
                        + frame.getDrawablePadding().top + frame.getDrawablePadding().bottom
                        + cardFolder.mFolderName.getMeasuredHeight());
                config.newX = point.x - frame.getDrawablePadding().left;
                config.newY = point.y - frame.getDrawablePadding().top;
                config.isBackGround = true;
                // Index -1 marks the background so findConfigByIndex(-1, ...) can find it, and it
                // never matches an icon position.
                config.index = -1;
                animationConfigs.add(config);
                return;
            }
        }
    }

    private void addAnimatorByConfig(final List<AnimationConfig> animationConfigs,
                                     final CardFolder cardFolder,
                                     final List<Animator> animatorSet,
                                     final CardFolderResizeFrame cardFolderResizeFrame) {
        if (animationConfigs == null || cardFolder == null ||
                animatorSet == null || cardFolderResizeFrame == null ||
                cardFolder.mInfo == null || Launcher.getLauncher() == null) {
            return;
        }
        if (Launcher.getLauncher().getDragLayer() == null) {
            return;
        }
        // A sorted copy of the shortcut list, so config index i picks the i-th shortcut after
        // sortFolderShortcuts. The folder info's own list is not reordered.
        List<ShortcutInfo> mShortcuts = new CopyOnWriteArrayList<>(cardFolder.mInfo
                .getFolderShortcutList());
        FolderUtils.sortFolderShortcuts(mShortcuts);
        // Leftover briefs are animated first, then this run's configs; all of them go into the
        // same animator list.
        addCancelListItemAnimation(animationConfigs, animatorSet);
        setAnimateConfigAnimation(animationConfigs, cardFolder, animatorSet, cardFolderResizeFrame, mShortcuts);
    }

    private void addCancelListItemAnimation(List<AnimationConfig> animationConfigs, List<Animator> animatorSet) {
        // Only when the interrupted run recorded more briefs than this run has configs. Briefs
        // with no config here are sent to the x, y, scale, size and mask of the background config
        // (index -1) and faded out. Without that config nothing is added.
        if (mAnimationConfigCancelList.size() > animationConfigs.size()) {
            AnimationConfig backgroundConfig = findConfigByIndex(-1, animationConfigs).orElse(null);
            if (backgroundConfig == null) {
                return;
            }
            // A brief whose index matches a config of this run is skipped here and left to
            // setAnimateConfigAnimation, which takes over its view and start values.
            for (AnimationConfig cancelConfig : mAnimationConfigCancelList) {
                AnimationConfig item = findConfigByIndex(cancelConfig.index, animationConfigs).orElse(null);
                if (item == null) {
                    cancelConfig.newX = backgroundConfig.newX;
                    cancelConfig.newY = backgroundConfig.newY;
                    cancelConfig.newScale = backgroundConfig.newScale;
                    cancelConfig.newHeight = backgroundConfig.newHeight;
                    cancelConfig.newMaskAlpha = backgroundConfig.newMaskAlpha;
                    cancelConfig.newWidth = backgroundConfig.newWidth;
                    cancelConfig.isDisappear = true;
                    addItemAnimation(cancelConfig, cancelConfig.imageView, animatorSet);
                }
            }
        }
    }

    private void setAnimateConfigAnimation(List<AnimationConfig> animationConfigs, CardFolder cardFolder,
                                           List<Animator> animatorSet, CardFolderResizeFrame cardFolderResizeFrame,
                                           List<ShortcutInfo> mShortcuts) {
        for (AnimationConfig config : animationConfigs) {
            // A config is skipped only when its index has no shortcut, it is not a blank icon, and
            // its index is not below the number of briefs. The background's -1 always passes.
            if (config.index >= mShortcuts.size() && !config.isBlankCardFolderIcon
                    && config.index >= mAnimationConfigCancelList.size()) {
                continue;
            }
            // A brief from the interrupted run for the same index hands over its view and the
            // values it stopped at, so the motion continues from there instead of jumping back.
            AnimationConfig cancel = findConfigByIndex(config.index, mAnimationConfigCancelList).orElse(null);
            if (cancel != null) {
                config.imageView = cancel.imageView;
                config.oldX = cancel.oldX;
                config.oldY = cancel.oldY;
                config.oldScale = cancel.oldScale;
                config.oldMaskAlpha = cancel.oldMaskAlpha;
                config.oldHeight = cancel.oldHeight;
                config.oldWidth = cancel.oldWidth;
                // A half-faded view that would otherwise only move is set to fade in, so it ends
                // fully opaque.
                if (config.imageView != null && !config.isDisappear && !config.isAppear
                        && Float.compare(config.imageView.getAlpha(), 1.0F) != 0) {
                    config.isAppear = true;
                }
            }
            // The view is resolved for the background too, which may move the background view into
            // the drag layer and register it under -1.
            ImageView imageView = getImageView4AnimConfig(cardFolder, mShortcuts, config, cancel);

            if (config.isBackGround) {
                addBackgroundAnimation(animatorSet, config, cardFolderResizeFrame, cardFolder);
            } else {
                addItemAnimation(config, imageView, animatorSet);
            }
        }
    }

    private ImageView getImageView4AnimConfig(CardFolder cardFolder, List<ShortcutInfo> mShortcuts,
                                              AnimationConfig config, AnimationConfig cancel) {
        // Lookup order: first the config's own view (from a follower or a brief), then the overlay
        // kept under this index, then a new overlay.
        ImageView imageView = config.imageView;
        if (imageView == null) {
            imageView = mImageList.get(config.index);
        }
        Launcher launcher = Launcher.getLauncher();
        if (imageView == null) {
            // 没有可复用的ImageView，则创建新的View
            imageView = new ImageView(launcher);
            Drawable drawable = null;
            ShortcutInfo shortcutInfo = null;
            // Positions with no shortcut, such as blank icons, get a null drawable, which
            // checkMarkByHealth ignores.
            if (config.index < mShortcuts.size() && config.index >= 0) {
                shortcutInfo = mShortcuts.get(config.index);
                drawable = new BitmapDrawable(shortcutInfo.mIcon);
            }
            checkMarkByHealth(launcher, shortcutInfo, drawable);
            initImageView(cardFolder, imageView, config, drawable);
        } else if (cancel == null && !mImageList.containsValue(imageView)) {
            if (imageView.getParent() instanceof ViewGroup) {
                ((ViewGroup) imageView.getParent()).removeView(imageView);
            }
            DragLayer dragLayer = (launcher != null) ? launcher.getDragLayer() : null;
            if (dragLayer != null) {
                dragLayer.addView(imageView, imageView.getLayoutParams());
            }
            mImageList.put(config.index, imageView);
            imageView.setPivotX(0f);
            imageView.setPivotY(0f);
        }
        return imageView;
    }

    // 动画主要有以下几点：
    // Item出现消失；Item位置改变渐渐移动；ITem缩放；Item颜色Mask变化
    private void addItemAnimation(AnimationConfig config, ImageView imageView, List<Animator> animatorSet) {
        if (config == null) {
            return;
        }
        // Fading in takes precedence when a config is marked both appearing and disappearing. A
        // config marked neither keeps its alpha and is only moved, scaled and masked.
        if (config.isAppear) {
            addAppearAnimation(imageView, animatorSet, config);
        } else if (config.isDisappear) {
            addDisAppearAnimation(imageView, animatorSet, config);
        } else {
            Logger.info("CardFolderResizeAnimation", "add normal animator");
        }

        addTransAnimation(imageView, animatorSet, config);

        addScaleAnimation(imageView, animatorSet, config);

        addMaskAlphaAnimation(imageView, animatorSet, config);
    }

    private void addBackgroundAnimation(List<Animator> animatorSet,
                                        final AnimationConfig config,
                                        final CardFolderResizeFrame cardFolderResizeFrame,
                                        final CardFolder cardFolder) {
        if (animatorSet == null || config == null || cardFolderResizeFrame == null
                || cardFolder == null || cardFolder.mFolderName == null) {
            return;
        }
        // The frame and the background view must both use DragLayer.LayoutParams, because their x,
        // y and size are written there directly.
        if (!(cardFolderResizeFrame.getLayoutParams() instanceof DragLayer.LayoutParams)
                || config.imageView == null
                || !(config.imageView.getLayoutParams() instanceof DragLayer.LayoutParams)) {
            return;
        }
        // 动画 - 背景板尺寸位置变化
        ValueAnimator backgroundAnimator = ValueAnimator.ofFloat(0, 1);
        backgroundAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (animation == null || !(animation.getAnimatedValue() instanceof Float)) {
                    return;
                }
                // The background view and the frame get the same interpolated bounds; for example,
                // width 300 to 420 at value 0.5 gives 360. The frame's height leaves out the
                // folder name's measured height.
                float values = (float) animation.getAnimatedValue();
                DragLayer.LayoutParams lp = (DragLayer.LayoutParams) config.imageView.getLayoutParams();
                lp.width = (int) (config.oldWidth + (config.newWidth - config.oldWidth) * values);
                lp.height = (int) (config.oldHeight + (config.newHeight - config.oldHeight) * values);
                lp.setX((int) (config.oldX + (config.newX - config.oldX) * values));
                lp.setY((int) (config.oldY + (config.newY - config.oldY) * values));
                config.imageView.requestLayout();
                lp = (DragLayer.LayoutParams) cardFolderResizeFrame.getLayoutParams();
                lp.width = (int) (config.oldWidth + (config.newWidth - config.oldWidth) * values);
                lp.height = (int) (config.oldHeight + (config.newHeight - config.oldHeight) * values
                        - cardFolder.mFolderName.getMeasuredHeight());
                lp.setX((int) (config.oldX + (config.newX - config.oldX) * values));
                lp.setY((int) (config.oldY + (config.newY - config.oldY) * values));
                cardFolderResizeFrame.requestLayout();
            }
        });
        addBackgroundCancelListener(backgroundAnimator, config);
        backgroundAnimator.setInterpolator(Curves.CARD_BACKGROUND_RESIZE_INTERPOLATOR);
        // Runs for 700 ms on its own interpolator, longer than the 400 ms item animators.
        backgroundAnimator.setDuration(700);
        animatorSet.add(backgroundAnimator);
    }

    private void addBackgroundCancelListener(final ValueAnimator backgroundAnimator, final AnimationConfig config) {
        backgroundAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                // On cancel, the background's current bounds are stored as the index -1 brief. The
                // next run's background config takes them as its old values, so the frame resizes
                // on from where it stopped.
                float values = (float) backgroundAnimator.getAnimatedValue();
                AnimationConfig cancelBrief = new AnimationConfig();
                cancelBrief.oldX = config.oldX + (config.newX - config.oldX) * values;
                cancelBrief.oldY = config.oldY + (config.newY - config.oldY) * values;
                cancelBrief.oldWidth = (int) (config.oldWidth + (config.newWidth - config.oldWidth) * values);
                cancelBrief.oldHeight = (int) (config.oldHeight + (config.newHeight - config.oldHeight) * values);
                cancelBrief.isBackGround = config.isBackGround;
                cancelBrief.index = -1;
                cancelBrief.imageView = config.imageView;
                mAnimationConfigCancelList.add(cancelBrief);
            }
        });
    }

    private void addAppearAnimation(final ImageView imageView, List<Animator> animatorSet,
                                    AnimationConfig config) {
        if (imageView == null || animatorSet == null || config == null) {
            return;
        }
        // 动画 - 渐变出现
        ValueAnimator appearAnimator = ValueAnimator.ofFloat(0, 1);
        // An interrupting run resumes a partial fade from the view's current alpha; for example,
        // 0.4 becomes 0.4 + 0.6 × value. Otherwise the fade starts from 0.
        final float oldAlpha;
        if (isCancel && Float.compare(imageView.getAlpha(), 1.0F) != 0) {
            oldAlpha = imageView.getAlpha();
        } else {
            oldAlpha = 0;
        }
        appearAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (animation == null || !(animation.getAnimatedValue() instanceof Float)) {
                    return;
                }
                float values = (float) animation.getAnimatedValue();
                imageView.setAlpha(oldAlpha + (1 - oldAlpha) * values);
            }
        });
        appearAnimator.setDuration(DURATION);
        appearAnimator.setInterpolator(Curves.SHARP);
        animatorSet.add(appearAnimator);
    }

    private void addDisAppearAnimation(final ImageView imageView, List<Animator> animatorSet,
                                       AnimationConfig config) {
        if (imageView == null || animatorSet == null || config == null) {
            return;
        }

        // 动画 - 渐变消失
        final float oldAlpha;
        // The animator runs from 1 to 0 and multiplies the start alpha, so a view caught at 0.6
        // fades from 0.6 to 0; otherwise it starts from 1. Fades record no brief on cancel, and
        // the next run reads the alpha left on the view.
        if (isCancel && Float.compare(imageView.getAlpha(), 0.0F) != 0) {
            oldAlpha = imageView.getAlpha();
        } else {
            oldAlpha = 1;
        }
        ValueAnimator disAppearAnimator = ValueAnimator.ofFloat(1, 0);
        disAppearAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (animation == null || !(animation.getAnimatedValue() instanceof Float)) {
                    return;
                }
                float values = (float) animation.getAnimatedValue();
                imageView.setAlpha(oldAlpha * values);
            }
        });
        disAppearAnimator.setDuration(DURATION);
        disAppearAnimator.setInterpolator(Curves.SHARP);
        animatorSet.add(disAppearAnimator);
    }

    private void addTransAnimation(final ImageView imageView, List<Animator> animatorSet,
                                   final AnimationConfig config) {
        if (imageView == null || animatorSet == null || config == null) {
            return;
        }
        if (!(imageView.getLayoutParams() instanceof DragLayer.LayoutParams)) {
            return;
        }
        // 动画 - 渐变移动
        final ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
        // The position is written into the DragLayer layout params and a layout is requested,
        // rather than setting a translation on the view.
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (animation == null || !(animation.getAnimatedValue() instanceof Float)) {
                    return;
                }
                float moveX = config.oldX + (config.newX - config.oldX) * (float) animation.getAnimatedValue();
                float moveY = config.oldY + (config.newY - config.oldY) * (float) animation.getAnimatedValue();
                DragLayer.LayoutParams lp =
                        (DragLayer.LayoutParams) imageView.getLayoutParams();
                lp.setX((int) moveX);
                lp.setY((int) moveY);
                imageView.requestLayout();
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                // On cancel, the position reached is written into this index's brief, which is
                // created and appended if absent, so the next run starts the view there.
                AnimationConfig cancelBrief =
                        getConfigByIndex(config.index, mAnimationConfigCancelList);
                cancelBrief.oldX = config.oldX + (config.newX - config.oldX)
                        * (float) valueAnimator.getAnimatedValue();
                cancelBrief.oldY = config.oldY + (config.newY - config.oldY)
                        * (float) valueAnimator.getAnimatedValue();
                cancelBrief.imageView = imageView;
            }
        });
        valueAnimator.setDuration(DURATION);
        // An interrupting run uses the second item interpolator for all of its move, scale and
        // mask animators.
        if (isCancel) {
            valueAnimator.setInterpolator(Curves.CARD_ITEM_RESIZE_INTERPOLATOR_2);
        } else {
            valueAnimator.setInterpolator(Curves.CARD_ITEM_RESIZE_INTERPOLATOR);
        }
        animatorSet.add(valueAnimator);
    }

    /**
     * Returns the first config with the given index. When there is none, a new one is appended to
     * mAnimationConfigCancelList whatever list was passed in, so the cancel listeners for one
     * item's move, scale and mask animators share a single brief.
     */
    private AnimationConfig getConfigByIndex(int index, final List<AnimationConfig> configs) {
        for (AnimationConfig config : configs) {
            if (config.index == index) {
                return config;
            }
        }
        AnimationConfig config = new AnimationConfig();
        config.index = index;
        mAnimationConfigCancelList.add(config);
        return config;
    }

    /**
     * Lookup with no side effects; it returns empty when no config has the index.
     */
    private Optional<AnimationConfig> findConfigByIndex(int index, final List<AnimationConfig> configs) {
        for (AnimationConfig config : configs) {
            if (config.index == index) {
                return Optional.of(config);
            }
        }
        return Optional.empty();
    }

    private void addScaleAnimation(final ImageView imageView, List<Animator> animatorSet,
                                   final AnimationConfig config) {
        if (imageView == null || animatorSet == null || config == null) {
            return;
        }
        final ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
        // 动画 - 缩放
        valueAnimator.addUpdateListener(animation -> {
            if (animation == null || !(animation.getAnimatedValue() instanceof Float)) {
                return;
            }
            // Scales about the top-left pivot set when the overlay was placed; for example, 1.0 to
            // 0.8 at value 0.5 gives 0.9.
            float scale = config.oldScale + (config.newScale - config.oldScale)
                    * (float) animation.getAnimatedValue();
            imageView.setScaleX(scale);
            imageView.setScaleY(scale);
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                AnimationConfig cancelBrief =
                        getConfigByIndex(config.index, mAnimationConfigCancelList);
                // Cancel stores the scale reached in the shared brief.
                cancelBrief.oldScale = config.oldScale + (config.newScale - config.oldScale)
                        * (float) valueAnimator.getAnimatedValue();
            }
        });
        valueAnimator.setDuration(DURATION);
        if (isCancel) {
            valueAnimator.setInterpolator(Curves.CARD_ITEM_RESIZE_INTERPOLATOR_2);
        } else {
            valueAnimator.setInterpolator(Curves.CARD_ITEM_RESIZE_INTERPOLATOR);
        }
        animatorSet.add(valueAnimator);
    }

    private void addMaskAlphaAnimation(final ImageView imageView, List<Animator> animatorSet,
                                       final AnimationConfig config) {
        if (imageView == null || animatorSet == null || config == null) {
            return;
        }
        final ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
        // 动画 - 颜色
        valueAnimator.addUpdateListener(animation -> {
            if (animation == null || !(animation.getAnimatedValue() instanceof Float)) {
                return;
            }
            // Black at the interpolated alpha, drawn with SRC_ATOP, darkens only the icon's opaque
            // pixels; alpha 51 of 255 darkens them by about 20%.
            int deepen = Color.argb((int) (config.oldMaskAlpha + (config.newMaskAlpha - config.oldMaskAlpha)
                    * (float) animation.getAnimatedValue()), 0, 0, 0);
            imageView.setColorFilter(new PorterDuffColorFilter(deepen, PorterDuff.Mode.SRC_ATOP));
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                AnimationConfig cancelBrief =
                        getConfigByIndex(config.index, mAnimationConfigCancelList);
                // Cancel stores the mask alpha reached, truncated to an int.
                cancelBrief.oldMaskAlpha = (int) (config.oldMaskAlpha + (config.newMaskAlpha - config.oldMaskAlpha)
                        * (float) valueAnimator.getAnimatedValue());
            }
        });
        valueAnimator.setDuration(DURATION);
        if (isCancel) {
            valueAnimator.setInterpolator(Curves.CARD_ITEM_RESIZE_INTERPOLATOR_2);
        } else {
            valueAnimator.setInterpolator(Curves.CARD_ITEM_RESIZE_INTERPOLATOR);
        }
        animatorSet.add(valueAnimator);
    }

    private void initImageView(CardFolder cardFolder, final ImageView imageView, AnimationConfig config,
                               final Drawable drawable) {
        if (cardFolder == null || imageView == null || config == null
                || Launcher.getLauncher() == null
                || Launcher.getLauncher().getDragLayer() == null) {
            return;
        }
        // The overlay gets the preview bitmap at the icon size. If maskBitmapForPreView returns
        // nothing, the view is neither added to the drag layer nor registered.
        int size = (int) CellNumCalculator.getInstance(imageView.getContext()).getIconSize(true);
        Optional<Bitmap> maskBitmap = CardFolderAnimUtils.maskBitmapForPreView(cardFolder, drawable, 0, size, 0);
        if (!maskBitmap.isPresent()) {
            return;
        }
        imageView.setImageBitmap(maskBitmap.get());

        // Custom-positioned layout params at the old slot, so the first frame shows the icon where
        // it was.
        DragLayer.LayoutParams lp = new DragLayer.LayoutParams(size, size);
        lp.setX((int) config.oldX);
        lp.setY((int) config.oldY);
        lp.setIsCustomPosition(true);
        Launcher.getLauncher().getDragLayer().addView(imageView, lp);
        mImageList.put(config.index, imageView);

        imageView.setPivotX(0f);
        imageView.setPivotY(0f);
        imageView.setScaleX(config.oldScale);
        imageView.setScaleY(config.oldScale);
        // Initial mask: a disappearing view starts with its old mask and an appearing one with its
        // new mask. The appearing filter is set last, so it wins when both flags are set.
        if (config.isDisappear) {
            int deepen = Color.argb(config.oldMaskAlpha, 0, 0, 0);
            PorterDuffColorFilter porterDuffColorFilter =
                    new PorterDuffColorFilter(deepen, PorterDuff.Mode.SRC_ATOP);
            imageView.setColorFilter(porterDuffColorFilter);
        }

        if (config.isAppear) {
            int deepen = Color.argb(config.newMaskAlpha, 0, 0, 0);
            PorterDuffColorFilter porterDuffColorFilter =
                    new PorterDuffColorFilter(deepen, PorterDuff.Mode.SRC_ATOP);
            imageView.setColorFilter(porterDuffColorFilter);
        }
    }

    private void checkMarkByHealth(Launcher launcher, ShortcutInfo shortcutInfo, Drawable drawable) {
        if (launcher == null || shortcutInfo == null || drawable == null) {
            return;
        }
        String packageName = shortcutInfo.getInfoPackageName();
        // When student mode restricts the app's package, the icon drawable is tinted with the
        // color_40_black resource using SRC_ATOP before the overlay bitmap is made.
        if (RestrictedAppUtilities.getStudentMode()
                && RestrictedAppUtilities.checkIsRestricted(packageName)) {
            drawable.setColorFilter(launcher.getResources()
                    .getColor(R.color.color_40_black, null), PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * Cancels without raising isCancel, so the end handler treats the run as finished and removes
     * the overlays.
     */
    public void cancelAnimation() {
        if (mAnimatorSet != null) {
            mAnimatorSet.cancel();
        }
    }

    /**
     * True from the start of a set until the end cleanup of a run that was not interrupted.
     */
    public boolean getIsInResizeAnimation() {
        return mIsInResizeAnimation;
    }

    /**
     * Plan for one view in one run: start and end position, scale, size and mask alpha, plus flags
     * that choose the fade. The same type serves as a brief from an interrupted run, where only
     * the old values, index and view are filled.
     */
    private static class AnimationConfig {
        float oldX = 0;
        float oldY = 0;
        int oldWidth = 0;
        int oldHeight = 0;
        int newWidth = 0;
        int newHeight = 0;
        /**
         * Position index in the sorted shortcut order, or -1 for the background.
         */
        int index = 0;
        float newX = 0;
        float newY = 0;
        /**
         * Applied to both scaleX and scaleY of the view; the defaults of 1 leave it unscaled.
         */
        float oldScale = 1;
        float newScale = 1;
        /**
         * Mask alphas range over 0 to 255 for the black SRC_ATOP filter.
         */
        int oldMaskAlpha = 0;
        int newMaskAlpha = 0;
        boolean isBackGround;
        /**
         * True when the position lies at or past the other layout's start while outside its range,
         * so the view enters from or leaves into that layout's last slot.
         */
        boolean isBehind;
        boolean isDisappear = false;
        /**
         * Set when a follower item's view supplied the start values, so slot-based start values
         * are not computed.
         */
        boolean isUseFollowerImage = false;
        boolean isAppear = false;
        boolean isBlankCardFolderIcon;
        ImageView imageView;
    }

    /**
     * Holder idiom: the instance is created when getInstance first touches this class, and class
     * initialisation makes that creation thread-safe.
     */
    private static class SingletonHolder {
        private static final CardFolderResizeAnimation CARD_FOLDER_ANIMATION = new CardFolderResizeAnimation();
    }

    /**
     * One layout of the folder, before or after the change: the page, the item count per page and
     * the position range [startPosition, endPosition), with one preview entry per position. Each
     * entry's offsets are added to the origin initX, initY in drag-layer coordinates.
     */
    private static class ConfigParams {
        List<FolderPreviewItemParams> previewItemDrawingParamsList;
        GridCell gridCell;
        float initX;
        float initY;
        int page;
        int startPosition;
        int endPosition;
        int itemCount;
    }

}
