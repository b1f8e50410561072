/*
 * Acts as the drop target that removes, deletes or uninstalls whatever is dragged onto it, and
 * decides at drag start whether it should appear at all. onDragStart sorts the dragged item into
 * mDragItemType and mIsUninstallable. Those fields later pick the label and icon, decide whether
 * the target is active, and choose on drop between an uninstall dialog and animating the item into
 * the target before completeDrop deletes it. Drops and flings defer the hat bar's drag end until
 * their animation task calls it. Batch uninstall of multi-selected icons goes through
 * AppsBatchUninstaller and finishes in resetStateOnImageAnimationEnd after the swing animation.
 */
package com.huawei.android.launcher;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.android.app.admin.DeviceApplicationManager;
import com.huawei.android.app.admin.DevicePackageManager;
import com.huawei.android.app.admin.DevicePolicyManagerEx;
import com.huawei.android.content.pm.PackageManagerEx;
import com.huawei.android.launcher.abilityform.AbilityFormContainer;
import com.huawei.android.launcher.abilityform.AbilityFormFullSheet;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityform.model.FormCombinationInfo;
import com.huawei.android.launcher.abilityform.model.FormStackInfo;
import com.huawei.android.launcher.abilityform.view.FormCombinationGroupView;
import com.huawei.android.launcher.abilityformmanager.utils.ServiceCardReporterUtils;
import com.huawei.android.launcher.abilityformmanager.view.CardItemView;
import com.huawei.android.launcher.abilityformmanager.view.CombinationCardItemView;
import com.huawei.android.launcher.abilityformmanager.widget.view.WidgetCustomizeSheet;
import com.huawei.android.launcher.animutils.AnimationHelper;
import com.huawei.android.launcher.cloneapp.CloneAppManager;
import com.huawei.android.launcher.common.utils.TaskWrapper;
import com.huawei.android.launcher.compat.LauncherAppsCompat;
import com.huawei.android.launcher.download.DownloadCutInfo;
import com.huawei.android.launcher.download.DownloadCutManager;
import com.huawei.android.launcher.dragndrop.DragOptions;
import com.huawei.android.launcher.drawer.AllAppsContainerView;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.dynamicicon.DynamicIconManager;
import com.huawei.android.launcher.folder.FolderManager;
import com.huawei.android.launcher.lowfrequencyapp.LowFrequencyAppManager;
import com.huawei.android.launcher.model.ModelWriter;
import com.huawei.android.launcher.model.info.IMultiAbilityInfoContainer;
import com.huawei.android.launcher.popup.PopupContainerWithArrow;
import com.huawei.android.launcher.productivity.utilities.ProductivityDockUtilities;
import com.huawei.android.launcher.quickstep.util.MultiWindow;
import com.huawei.android.launcher.removableicon.RemovableIconInfo;
import com.huawei.android.launcher.removableicon.RemovableIconManager;
import com.huawei.android.launcher.report.AbilityFormReporterUtil;
import com.huawei.android.launcher.report.LauncherReporter;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.DropActionHelper;
import com.huawei.android.launcher.utils.LauncherReporterUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PackageManagerHelper;
import com.huawei.android.launcher.utils.system.VersionUtil;
import com.huawei.android.launcher.widget.WidgetCustomizeContainer;
import com.huawei.android.os.UserHandleEx;
import com.huawei.decision.DecisionManager;
import com.huawei.launcher.cust.EnterpriseManager;
import com.huawei.launcher.cust.LauncherShortcutManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

/**
 * onDragStart fills mDragItemType, mIsUninstallable, mIsExsitApp and mPackageName, and onDrop,
 * completeDrop and the fling path read them back. Those later calls therefore rely on the same
 * drag having started here first; values not rewritten by a drag keep what the previous drag left.
 */
public class DeleteDropTarget extends ButtonDropTarget {
    /**
     * Assigned only by the two-argument constructor, after it delegates, so an instance built
     * directly through the three-argument constructor keeps it null. It is passed to the
     * EnterpriseManager checks in showUninstallDialog and handleInstallAppOnDrop.
     */
    private Context mContext;

    /**
     * Comes from HwCustManager and may be null; both places that use it, the disable override in
     * onDragStart and the disable message in onDrop, check for null first.
     */
    private HwCustLauncher mHwCustLauncher;

    private ImageView mImageView;

    private TextView mTextView;

    /**
     * Background view whose drawable is ic_edit_delete while a drag hovers over the target and
     * null otherwise, through setClearActiveHoloBg and setClearNormalHoloBg.
     */
    private LinearLayout mUnstallBgView;

    /**
     * Set only when the inflated image drawable is a TransitionDrawable. startTransition on enter
     * and resetTransition on exit, drop or fling fade it between its two layers.
     */
    private TransitionDrawable mCurrentDrawable;

    /**
     * True when the target may act on the dragged item. It feeds showDeleteHatTipIfNeeded and
     * getDropTargetDelegate, and the custom launcher hook can force it to true after
     * classification.
     */
    private boolean mIsUninstallable;

    /**
     * Set by setSheetFlag for drags from the ability form sheet, card items or combination card
     * items. While set, isToDelete returns true and the label becomes the undo text;
     * setTextAndImageIfNeeded clears it when it shows that label, and onDragEnd clears it as well.
     */
    private boolean mIsUndoDragAbilityFormView = false;

    /**
     * Set by setSheetFlag for drags from WidgetCustomizeSheet; it makes isToDelete return true and
     * is cleared only when setTextAndImageIfNeeded shows the undo label for a PendingAddItemInfo.
     */
    private boolean mIsUndoDragWidget = false;

    /**
     * Whether the dragged shortcut's intent resolves to an activity. Only
     * preDragStartForShortcutInfo writes it, so download, folder and widget drags leave the value
     * from an earlier shortcut drag in place.
     */
    private boolean mIsExsitApp = true;

    /**
     * Reset to null at each drag start and filled from the shortcut's component. It is read by the
     * custom disable check and by removeItemCompleteDrop, which deletes apps under this package.
     */
    private String mPackageName = "";

    // Kind of dragged item: 0 non-uninstallable app, 1 uninstallable app, 2 folder, 3 widget,
    // 4 app in folder or missing app, 5 shared widget, 6 download item.
    private int mDragItemType;

    // Judges whether to rearrange DragObject or left it empty.
    private boolean isDragObjectNeedRearrange = false;

    /**
     * Besides the super call, this only fetches the custom launcher hook built with this view's
     * context; mContext is not set on this path.
     */
    public DeleteDropTarget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mHwCustLauncher = HwCustManager.getInstance().getHwCustObj(HwCustLauncher.class, new Object[] {getContext()});
    }

    /**
     * Delegates to the three-argument constructor with style 0 and then keeps the context for the
     * enterprise uninstall checks.
     */
    public DeleteDropTarget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        mContext = context;
    }

    /**
     * Binds the image, label and background children, then sizes the label text and applies the
     * notch limits. Must finish before any drag callback, since those use mImageView, mTextView
     * and mUnstallBgView without null checks.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        final Resources resources = getResources();
        mHoverColor = resources.getColor(R.color.delete_target_hover_tint);
        mImageView = (ImageView) findViewById(R.id.delete_image);
        mTextView = (TextView) findViewById(R.id.uninstall_view);
        mUnstallBgView = (LinearLayout) findViewById(R.id.uninstall_bg);

        Drawable currentDrawable = mImageView.getDrawable();
        if (currentDrawable instanceof TransitionDrawable) {
            mCurrentDrawable = (TransitionDrawable) currentDrawable;
            // With cross fade enabled the first layer fades out while the second fades in, instead
            // of the second layer being drawn over an opaque first one.
            mCurrentDrawable.setCrossFadeEnabled(true);
        }
        // When the launcher type is 5 the text size comes from the newsimpleui_droptarget_size
        // dimension after CellNumCalculator.checkTextViewSize adjusts it; for other types the
        // calculator resets the label's maximum size.
        if (Settings.getLauncherType() == 5) {
            float maxWidth = resources.getDimensionPixelSize(R.dimen.newsimpleui_droptarget_size);
            CellNumCalculator cellNumCalculator = CellNumCalculator.getInstance(getContext());
            maxWidth = cellNumCalculator.checkTextViewSize(maxWidth);
            mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, maxWidth);
        } else {
            CellNumCalculator cellNumCalculator = CellNumCalculator.getInstance(getContext());
            cellNumCalculator.resetTextViewMaxSize(mTextView);
        }
        setNotchTextView();
    }

    /**
     * On screens with a notch and a dock that is not vertical, the label gets a maximum width from
     * delete_zone_textview_maxwidth, one line and an end ellipsis; in every other case the label
     * keeps its inflated settings.
     */
    private void setNotchTextView() {
        if (HwNotchUtils.getInstance(getContext()).hasNotchInScreen()) {
            if (!Utilities.isVerticalDock(getContext())) {
                mTextView.setMaxWidth((int) (getResources().getDimension(R.dimen.delete_zone_textview_maxwidth)));
                mTextView.setSingleLine(true);
                // TruncateAt.valueOf looks the constant up by name, so this yields TruncateAt.END.
                mTextView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
            }
        }
    }

    // When dragging over this target confirm that the source type is Workspace or Folder
    private boolean isDragSourceWorkspaceOrFolder(DropTarget.DragObject dragObject) {
        return dragObject.dragSource instanceof Workspace || dragObject.dragSource instanceof Folder;
    }

    // When dragging over this target confirm that the source type is Workspace or AbilityForm
    private boolean isDragSourceWorkspaceOrAbilityForm(DropTarget.DragObject dragObject) {
        return dragObject.dragSource instanceof Workspace
                || (dragObject.dragSource instanceof AbilityFormContainer)
                || (dragObject.dragSource instanceof AbilityFormFullSheet)
                || (dragObject.dragSource instanceof CardItemView);
    }

    // When dragging over this target confirm that the source type is Workspace or Folder
    // And the type of item in the source is an Application.
    private boolean isWorkspaceOrFolderApplication(DropTarget.DragObject dragObject) {
        return isDragSourceWorkspaceOrFolder(dragObject) && dragObject.dragInfo instanceof ShortcutInfo;
    }

    // When dragging over this target confirm that the source type is Workspace or Folder
    // And the item being dragged is a Widget.
    private boolean isWorkspaceOrFolderWidget(DropTarget.DragObject dragObject) {
        return isDragSourceWorkspaceOrFolder(dragObject) && dragObject.dragInfo instanceof LauncherAppWidgetInfo;
    }

    // When dragging over this target confirm that the source type is Workspace or AbilityForm
    // And the item being dragged is an AbilityForm.
    private boolean isWorkspaceOrAbilityForm(DropTarget.DragObject dragObject) {
        return isDragSourceWorkspaceOrAbilityForm(dragObject)
                && dragObject.dragInfo instanceof LauncherAbilityFormInfo;
    }

    /**
     * Requires the workspace as source, so in completeDrop a folder dragged from any other source
     * falls through to the later branches and its data is not removed here.
     */
    private boolean isWorkspaceFolder(DropTarget.DragObject dragObject) {
        return dragObject.dragSource instanceof Workspace && dragObject.dragInfo instanceof FolderInfo;
    }

    @Override
    public boolean acceptDrop(DropTarget.DragObject dragObject) {
        return isSupportFlingToDelete(dragObject);
    }

    /**
     * Returns false only for a non-null drag whose info is a FormStackInfo; a null drag object or
     * any other info returns true.
     */
    private boolean isSupportFlingToDelete(DropTarget.DragObject dragObject) {
        if (dragObject != null && dragObject.dragInfo instanceof ItemInfo) {
            if (dragObject.dragInfo instanceof FormStackInfo) {
                Logger.info("DeleteDropTarget", "FormStackInfo not support filing to delete");
                return false;
            }
        }
        return true;
    }

    /**
     * Classifies a plain shortcut and returns whether the hat tip should treat it as an
     * uninstalled app. Item types 1, 7 and 14, or a shortcut that no longer resolves, become kind
     * 4 and return true only for a cloud app; otherwise an uninstallable app becomes kind 1 and
     * returns true for a cloud app or one under a user restriction, and anything else becomes kind
     * 0. Example: an app whose intent no longer resolves and is not a cloud app gives kind 4,
     * uninstallable, and false.
     */
    private boolean preDragStartForShortcutInfo(ShortcutInfo ai) {
        ComponentName cn = ai.getComponent();
        // A null component marks the app as missing and leaves mPackageName at the null set by
        // onDragStart.
        if (cn == null) {
            mIsExsitApp = false;
        } else {
            mPackageName = cn.getPackageName();
            Intent intent = ai.mIntent;
            // resolveActivity is run for the shortcut's own user; a null result means nothing
            // handles the intent, so the app counts as missing.
            mIsExsitApp = LauncherAppsCompat.getInstance(LauncherApplication.getActiveInstance())
                    .resolveActivity(intent, ai.mUser) != null;
        }

        if (ai.mItemType == 1 || ai.mItemType == 7 || ai.mItemType == 14 || !mIsExsitApp) {
            mIsUninstallable = true;
            mDragItemType = 4;
            if (ai.isCloudApp()) {
                return true;
            }
        } else {
            mIsUninstallable = ai.isAppUninstallable();
            if (mIsUninstallable) {
                mDragItemType = 1;
                if (ai.isCloudApp() || Utilities.hasUserRestriction(mLauncher, ai)) {
                    return true;
                }
            } else {
                mDragItemType = 0;
            }
        }
        return false;
    }

    /**
     * Classifies a download item and returns whether the hat tip may be shown. A finished or
     * failed check from checkDownLoadAppType gives kind 6, not uninstallable, true. App type 2
     * whose package is not installed returns false and leaves mDragItemType unchanged. App type 4
     * still downloading gives kind 6, false; not downloading gives kind 1, uninstallable, true.
     * All other cases, including installed type 2, give kind 6, uninstallable, true.
     */
    private boolean preDragStartForDownloadCutInfo(DownloadCutInfo downloadCutInfo) {
        String packageName = null;
        // Without an intent the package stays null and is passed as such to isApkInstalled in the
        // type 2 check.
        if (downloadCutInfo.mIntent != null) {
            packageName = downloadCutInfo.mIntent.getPackage();
        }
        if (checkDownLoadAppType(downloadCutInfo)) {
            mIsUninstallable = false;
            mDragItemType = 6;
        } else {
            if (downloadCutInfo.getDownloadAppType() == 2) {
                if (!PackageManagerHelper.isApkInstalled(this.getContext(), packageName)) {
                    mIsUninstallable = false;
                    return false;
                }
            }
            if (downloadCutInfo.getDownloadAppType() == 4) {
                LowFrequencyAppManager lowFrequencyAppManager = LowFrequencyAppManager.getInstance();
                if (lowFrequencyAppManager.isDownloading(mLauncher.getApplicationContext(), downloadCutInfo)) {
                    Logger.info("DeleteDropTarget", "preDragStartForDownloadCutInfo: low frequency app is downloading");
                    mIsUninstallable = false;
                    mDragItemType = 6;
                    return false;
                }
                Logger.info("DeleteDropTarget", "preDragStartForDownloadCutInfo: low frequency app is not downloading");
                mIsUninstallable = true;
                mDragItemType = 1;
            } else {
                mIsUninstallable = true;
                mDragItemType = 6;
            }
        }
        return true;
    }

    /**
     * Status 11 matches for any app type; app types 1, 3 and 5 also match with status 10;
     * everything else is false. Example: type 5 with status 10 is true, type 5 with status 9 is
     * false, type 2 with status 11 is true.
     */
    private boolean checkDownLoadAppType(DownloadCutInfo info) {
        if (info.getDownloadStatus() == 11) {
            return true;
        }
        if (info.getDownloadAppType() == 1
                || info.getDownloadAppType() == 5
                || info.getDownloadAppType() == 3) {
            return info.getDownloadStatus() == 10;
        }
        return false;
    }

    private void preDragStartForFolderInfo(FolderInfo folderInfo) {
        // An empty folder can always be deleted.
        mIsUninstallable = folderInfo.getFolderShortcutCount() == 0 || LauncherApplication.
                getLauncherPolicy().canDragToDeleteFolder();
        mDragItemType = 2;
    }

    /**
     * Order matters here: classification comes first, then the custom override, then the sheet
     * flags, then showDeleteHatTipIfNeeded, which is what sets mIsActive. Later steps can only
     * clear mIsActive. The label is chosen between updateAllDragTypeLists and clearAllLists, so
     * the uninstaller's lists are filled only for that step.
     */
    @Override
    public void onDragStart(DropTarget.DragObject dragObject, DragOptions options) {
        Logger.info("DeleteDropTarget", "onDragStart");
        if (mLauncher == null) {
            return;
        }

        if (dragObject == null) {
            return;
        }

        DragSource dragSource = dragObject.dragSource;
        Object info = dragObject.dragInfo;
        // Cleared so that a folder, widget or download drag does not pass the previous shortcut's
        // package to canAppBeDisabled.
        mPackageName = null;

        boolean isUninstalledApp = false;
        boolean shouldShowHatTip = true;
        // The DownloadCutInfo exclusion keeps download items out of the shortcut branch so they
        // reach their own classifier below.
        if (info instanceof ShortcutInfo && !(info instanceof DownloadCutInfo)) {
            isUninstalledApp = preDragStartForShortcutInfo((ShortcutInfo) info);
        } else if (info instanceof DownloadCutInfo) {
            shouldShowHatTip = preDragStartForDownloadCutInfo((DownloadCutInfo) info);
        } else if (info instanceof FolderInfo) {
            preDragStartForFolderInfo((FolderInfo) info);
        } else if (mLauncher.isToShareWidget(dragSource, info)) {
            // 判断是否是分享的卡片
            mIsUninstallable = true;
            mDragItemType = 5;
        } else {
            // current is widget type
            mIsUninstallable = true;
            mDragItemType = 3;
        }

        // if hwCust can disable this app: enable delete icon
        if (mHwCustLauncher != null && mHwCustLauncher.canAppBeDisabled(mPackageName)) {
            // Only the uninstallable flag changes here; mDragItemType keeps the kind chosen above.
            mIsUninstallable = true;
        }

        // isToDelete and setTextAndImageIfNeeded read the flags set here, so this must run before
        // both.
        setSheetFlag(dragSource);
        // This is the step that decides mIsActive; isToDelete below can only turn it off again.
        showDeleteHatTipIfNeeded(dragSource, info, isUninstalledApp, shouldShowHatTip);

        AppsBatchUninstaller uninstaller = mLauncher.getAppsBatchUninstaller();
        // Without a batch uninstaller the method stops before the visibility is set, so the view
        // keeps whatever visibility it already had.
        if (uninstaller == null) {
            return;
        }
        // When tapping AllAppsContainer, settings or other items
        // without delete operation, this target doesn't need to be active.
        if (!isToDelete(dragSource, uninstaller.isUnGranted()) || info instanceof FormStackInfo) {
            mIsActive = false;
        }
        this.setVisibility(mIsActive ? View.VISIBLE : View.GONE);

        // Update uninstall image and text
        uninstaller.updateAllDragTypeLists();
        if (info instanceof ItemInfo) {
            setTextAndImageIfNeeded(info, uninstaller);
        }

        // Update for multiple modification operations
        uninstaller.clearAllLists();

        // Only for folders that end up active, and only when the policy allows deleting folders by
        // drag, the launcher goes full screen; onDragEnd leaves full screen again unless the last
        // drop target was this view.
        if (mIsActive && mDragItemType == 2) {
            if (LauncherApplication.getLauncherPolicy().canDragToDeleteFolder()) {
                mLauncher.fullScreen(true, "DeleteDropTarget onDragStart");
            }
        }
    }

    /**
     * Only ever sets the flags to true; clearing happens in setTextAndImageIfNeeded and, for the
     * ability form flag, in onDragEnd.
     */
    private void setSheetFlag(DragSource dragSource) {
        if ((dragSource instanceof AbilityFormFullSheet)
                || (dragSource instanceof CardItemView)
                || (dragSource instanceof CombinationCardItemView)) {
            setIsUndoDragAbilityFormView(true);
        }

        if (dragSource instanceof WidgetCustomizeSheet) {
            setIsUndoDragWidget(true);
        }
    }

    /**
     * Waiting for multi-window wins over everything and returns false. Either undo flag then
     * returns true. Otherwise the result is true only when the source is neither the floating
     * icons panel nor the all-apps container, no floating view or arrow popup is open, and the
     * uninstaller is granted. Example: a drag from the all-apps container with nothing open
     * returns false and hides the target.
     */
    private boolean isToDelete(DragSource dragSource, boolean unGranted) {
        if (MultiWindow.isInWaitingMultiWindowState()) {
            Logger.info("DeleteDropTarget", "isToDelete in waiting multi window state");
            return false;
        }
        Logger.info("DeleteDropTarget", String.format(Locale.ENGLISH, "isToDelete isNotGranted=%b source=%s",
                unGranted, dragSource));
        if (getIsUndoDragAbilityFormView()) {
            return true;
        }

        if (getIsUndoDragWidget()) {
            return true;
        }

        if (!(dragSource instanceof FloatingIconsPanel)
                && !(dragSource instanceof AllAppsContainerView)
                && AbstractFloatingView.getTopOpenView(mLauncher) == null
                && !unGranted
                && !PopupContainerWithArrow.isShowing(mLauncher)) {
            return true;
        }
        return false;
    }

    /**
     * Picks the label and icon, first match wins. Each branch other than the last needs an empty
     * uninstall list, so once the batch uninstaller holds any app the label falls through to the
     * uninstall label. Example: an item whose type is not 0, dragged from the widget sheet with an
     * empty list, shows the undo label; the same item with a non-empty list shows the uninstall
     * label.
     */
    private void setTextAndImageIfNeeded(final Object info, AppsBatchUninstaller uninstaller) {
        if (!(info instanceof ItemInfo)) {
            return;
        }
        ItemInfo itemInfo = (ItemInfo) info;
        final Resources resources = getResources();
        // The color is reset on every call because the undo branches switch to the translucent
        // primary color, which would otherwise carry into the next drag.
        mTextView.setTextColor(resources.getColor(R.color.droptarget_color, null));
        if (CloneAppManager.getInstance().isOldClonAppShortcut(itemInfo)
                && uninstaller.getUninstallAppList().size() == 0) {
            mTextView.setText(R.string.close_clone_app_label_new);
            mImageView.setImageResource(R.drawable.ic_home_uninstall);
        } else if (itemInfo.getItemType() != 0 && (
                   uninstaller.getUninstallAppList().size() == 0) && info instanceof PendingAddItemInfo) {
            if (getIsUndoDragWidget()) {
                setIsUndoDragWidget(false);
                mTextView.setText(R.string.ability_form_undo);
                mImageView.setImageResource(R.drawable.ability_form_home_undo);
                mTextView.setTextColor(resources.getColor(R.color.emui_color_text_primary_translucent, null));
            } else {
                mTextView.setText(R.string.icon_remove);
                mImageView.setImageResource(R.drawable.ic_home_uninstall);
            }
        } else if (itemInfo.getItemType() != 0 && (
                   uninstaller.getUninstallAppList().size() == 0)) {
            if (getIsUndoDragAbilityFormView()) {
                setIsUndoDragAbilityFormView(false);
                mTextView.setText(R.string.ability_form_undo);
                mImageView.setImageResource(R.drawable.ability_form_home_undo);
                mTextView.setTextColor(resources.getColor(R.color.emui_color_text_primary_translucent, null));
            } else {
                mTextView.setText(R.string.icon_remove);
                mImageView.setImageResource(R.drawable.ic_home_uninstall);
            }
        } else if (itemInfo.getItemType() == 0 && (uninstaller.getUninstallAppList().size() == 0)
                && info instanceof ShortcutInfo && ((ShortcutInfo) info).isCloneApp) {
            mTextView.setText(R.string.close_clone_app_label_new);
            mImageView.setImageResource(R.drawable.ic_home_uninstall);
        } else {
            mTextView.setText(R.string.delete_target_uninstall_label);
            mImageView.setImageResource(R.drawable.uninstall_app_image);
        }
    }

    /**
     * The first handler runs when the item is uninstallable or the uninstaller reports
     * includeDeleteApp, and no user restriction applies. Every other case, including a
     * non-uninstallable item without any restriction, goes to the second handler.
     */
    private void showDeleteHatTipIfNeeded(DragSource dragSource, final Object info,
            boolean isUninstalledApp, boolean shouldShowHatTip) {
        boolean includeDeleteApp = mLauncher.getAppsBatchUninstaller().includeDeleteApp();
        MutilSelectedIcons mutilSelectedIcons = mLauncher.getMutilSelectedIcons();
        Logger.info("DeleteDropTarget", String.format(Locale.ENGLISH, "onDragStart mIsUninstallable = %b includeDeleteApp"
                        + " = %b mPackageName = %s isUninstalledApp= %b", mIsUninstallable,
                includeDeleteApp, mPackageName, isUninstalledApp));
        if ((mIsUninstallable || includeDeleteApp) && !Utilities.hasUserRestriction(mLauncher, info)) {
            handleNotUserRestrictionShowDeleteHatTip(info, mutilSelectedIcons);
        } else {
            handleHasUserRestrictionShowDeleteHatTip(dragSource, info, isUninstalledApp, shouldShowHatTip,
                    mutilSelectedIcons);
        }
    }

    /**
     * Starts inactive; the target only becomes active again through showDeleteDropTarget, which
     * sets mIsActive as a side effect when it returns true. The tip is shown only when that call
     * returns false.
     */
    private void handleHasUserRestrictionShowDeleteHatTip(DragSource dragSource, final Object info,
            boolean isUninstalledApp, boolean shouldShowHatTip, MutilSelectedIcons mutilSelectedIcons) {
        mIsActive = false;
        if (!(info instanceof ItemInfo)) {
            return;
        }
        if (mutilSelectedIcons != null && mutilSelectedIcons.isInMutilSelectMode()
                && !showDeleteDropTarget((ItemInfo) info)) {
            // In multi-select mode the tip also needs a source other than the floating icons panel
            // and no selected icons.
            if (!(dragSource instanceof FloatingIconsPanel) && !mutilSelectedIcons.hasSelectedIcons()) {
                mLauncher.showDeleteHatTip(info instanceof DownloadCutInfo, isUninstalledApp, info);
            }
        } else {
            if (shouldShowHatTip && !showDeleteDropTarget((ItemInfo) info)) {
                mLauncher.showDeleteHatTip(info instanceof DownloadCutInfo, isUninstalledApp, info);
            }
        }
    }

    /**
     * Checks run in order and the first match wins: oversea, non-drawer launcher, multi-select
     * with more icons selected leaves the target inactive without a tip; the user-restriction case
     * and a launcher shortcut that may not be removed deactivate and show a tip; an enterprise
     * block deactivates silently. Only the final branch activates the target and restores the
     * normal background.
     */
    private void handleNotUserRestrictionShowDeleteHatTip(final Object info, MutilSelectedIcons mutilSelectedIcons) {
        boolean includeMutilSelectedIcons =
                mutilSelectedIcons != null && mutilSelectedIcons.isInMutilSelectMode()
                && mutilSelectedIcons.hasSelectedMoreIcons();
        boolean isShortcutInfo = info instanceof ShortcutInfo;
        boolean isUninstallable =
                isShortcutInfo && ((ShortcutInfo) info).isAppUninstallable() && !((ShortcutInfo) info).isCloneApp;
        // oversea + 普通形态 + 多选图标：不显示蓝色卸载区
        if (VersionUtil.isOversea()
                && !LauncherApplication.getLauncherPolicy().isDrawerLauncher() && includeMutilSelectedIcons) {
            mIsActive = false;
        } else if (VersionUtil.isOversea() && Utilities.hasUserRestriction(mLauncher, info) && isUninstallable) {
            mIsActive = false;
            mLauncher.showDeleteHatTip(false, false, info);
        } else if (isShortcutInfo && LauncherShortcutManager
                .isLauncherShortcutNotRemove((ShortcutInfo) info, mutilSelectedIcons)) {
            Logger.info("DeleteDropTarget", String.format(Locale.ENGLISH, "onDragStart non delete launcher shortcut: %s",
                    ((ShortcutInfo) info).getShortcutId()));
            mIsActive = false;
            mLauncher.showDeleteHatTip(false, false, info);
        } else if (isShortcutInfo && EnterpriseManager.isEnterpriseDisallowUninstallApk((ShortcutInfo) info,
                mLauncher, mutilSelectedIcons)) {
            mIsActive = false;
        } else {
            mIsActive = true;
            setClearNormalHoloBg();
        }
    }

    /**
     * Activates the target and returns true by item type: a drawer launcher accepts any type
     * except 0, other launchers any type except 0, 2, 3 and 10. Example: type 2 returns true in a
     * drawer launcher and false otherwise; false leaves mIsActive as it was.
     */
    public boolean showDeleteDropTarget(ItemInfo itemInfo) {
        if (LauncherApplication.getLauncherPolicy().isDrawerLauncher()) {
            if (itemInfo.mItemType != 0) {
                mIsActive = true;
                setClearNormalHoloBg();
                return true;
            }
        } else {
            if (itemInfo.mItemType != 0 &&
                    itemInfo.mItemType != 2 &&
                    itemInfo.mItemType != 3 &&
                    itemInfo.mItemType != 10) {
                mIsActive = true;
                setClearNormalHoloBg();
                return true;
            }
        }
        return false;
    }

    @Override
    public void onDragEnd() {
        super.onDragEnd();
        mIsActive = false;

        mIsUndoDragAbilityFormView = false;
        // A deferred drag end is handled later, when the drop or fling animation task calls the
        // hat bar's onDragEnd.
        if (mLauncher.getHatDropTargetBar().isDeferOnDragEnd()) {
            return;
        }
        if (mLauncher.getWorkspace().getState() == GridPagedWorkspace.State.NORMAL_MODE
                && !mLauncher.getWorkspace().isSwitchingState() && !mLauncher.isMultiChoiceMode()) {
            mLauncher.dismissCardHatTip(true);

            if (mLauncher.getDragController() != null) {
                if (!(mLauncher.getDragController().getLastDropTarget() instanceof DeleteDropTarget)) {
                    mLauncher.fullScreen(false, "DeleteDropTarget onDragEnd");
                }
            }
        }
    }

    @Override
    public void onDragEnter(DropTarget.DragObject dragObject) {
        super.onDragEnter(dragObject);
        final Object info = dragObject.dragInfo;

        // Update uninstall image and text
        AppsBatchUninstaller uninstaller = mLauncher.getAppsBatchUninstaller();
        uninstaller.updateAllDragTypeLists();
        if (info instanceof ItemInfo) {
            boolean hasUninstallApps = uninstaller.getUninstallAppList().size() == 0;
            if (((ItemInfo) info).getItemType() != 0
                    && hasUninstallApps) {
                Utilities.sendAccessibilityEvent(mLauncher.getString(R.string.icon_remove));
            } else {
                Utilities.sendAccessibilityEvent(mLauncher.getString(R.string.delete_target_uninstall_label));
            }
        }
        // Paired with updateAllDragTypeLists above so the filled lists do not carry into later
        // calls.
        uninstaller.clearAllLists();

        // Requires mCurrentDrawable to have been set in onFinishInflate.
        mCurrentDrawable.startTransition(mTransitionDuration);
        setClearActiveHoloBg();
    }

    @Override
    public void onDragExit(DropTarget.DragObject dragObject) {
        super.onDragExit(dragObject);
        if (!dragObject.isDragComplete) {
            mCurrentDrawable.resetTransition();
            setClearNormalHoloBg();
        }
    }

    /**
     * Flies the drag view from its current rect to the image rect, both in drag layer coordinates,
     * shrinking it to scale 0.1 over 350 ms, and deletes the item only when the animation task
     * runs.
     */
    private void animateToTrashAndCompleteDrop(final DropTarget.DragObject dragObject) {
        final DragLayer dragLayer = mLauncher.getDragLayer();

        Rect from = new Rect();
        Rect to = new Rect();
        dragLayer.getViewRectRelativeToSelf(dragObject.dragView, from);
        dragLayer.getViewRectRelativeToSelf(mImageView, to);

        int width = mCurrentDrawable.getIntrinsicWidth();
        int height = mCurrentDrawable.getIntrinsicHeight();
        // Centers the drag view on the drawable's intrinsic size. Example: a 200 px wide view over
        // a 48 px drawable moves left by (200 - 48) / 2 = 76, so its center lands 24 px inside the
        // image, the drawable's center.
        to.offset(-(dragObject.dragView.getMeasuredWidth() - width) / 2,
                -(dragObject.dragView.getMeasuredHeight() - height) / 2);

        // Defers the bar's drag end so the target stays shown during the flight; the task below
        // calls onDragEnd itself when the animation ends.
        mHatDropTargetBar.setDeferOnDragEnd(true);
        TaskWrapper taskWrapper = new TaskWrapper(() -> {
            mHatDropTargetBar.onDragEnd();
            // Close or reorder the opened source folder the item was dragged out of
            if (mDragItemType == 6
                    || mDragItemType == 4) {
                DragSource dragSource = dragObject.dragSource;
                if (dragSource instanceof Folder) {
                    Folder folder = (Folder) dragSource;
                    FolderInfo folderInfo = folder.getInfo();
                    if (folderInfo != null && folderInfo.isOpened()) {
                        // The count is read before completeDrop runs further down in this task; at
                        // one item or fewer the folder is closed.
                        if (folderInfo.getFolderShortcutCount() <= 1) {
                            mLauncher.closeFolder(folder);
                        } else {
                            // When delete fold to half, end fold reorder
                            folder.isBeginReorder();
                        }
                    }
                }
            }
            // The actual deletion happens only here, after the fly-in animation finishes.
            completeDrop(dragObject);
        }, "DeleteDropTarget.animateToTrashAndCompleteDrop");
        DragLayer.AnimatorEntity animatorEntity = new DragLayer.AnimatorEntity();
        animatorEntity.mDropView = dragObject.dragView;
        // Copying the current scale makes the animation start from the size the drag view has
        // right now.
        animatorEntity.mDropViewScale = animatorEntity.mDropView.getScaleX();

        // Make the trash can rotate while the icon is going into it
        dragLayer.animateView(animatorEntity, from, to, 0.1f, 0.1f, 350, new DecelerateInterpolator(2),
                new DecelerateInterpolator(1.5f), null, taskWrapper, false, true, false);
        // The swing starts at once and runs alongside the fly-in; its end hides the hat target
        // through resetStateOnImageAnimationEnd.
        startSwing(true);
    }

    /**
     * Returns false for a null shortcut or item type 6. The package comes from componentName, else
     * from the intent's component; with neither it logs and stays null. The result is true only
     * when DevicePolicyManager reports active admins for that package under the shortcut's user
     * id. mUser must be non-null, since it is read even when no package was found.
     */
    public static boolean isActiveAdmin(ShortcutInfo shortcutInfo) {
        if (shortcutInfo == null) {
            return false;
        }
        if (shortcutInfo.mItemType == 6) {
            return false;
        }

        String packageName = null;
        if (shortcutInfo.componentName != null) {
            packageName = shortcutInfo.componentName.getPackageName();
        } else if (shortcutInfo.mIntent != null && shortcutInfo.mIntent.getComponent() != null) {
            packageName = shortcutInfo.mIntent.getComponent().getPackageName();
        } else {
            Logger.warn("DeleteDropTarget", String.format(Locale.ENGLISH,
                "isActiveAdmin componentName is null : %s", shortcutInfo.toString()));
        }
        int userId = UserHandleEx.getIdentifier(shortcutInfo.mUser.getUser());
        DevicePolicyManager dpm = (DevicePolicyManager) LauncherApplication.getActiveInstance()
                .getApplicationContext().getSystemService(DevicePolicyManager.class);
        if (dpm != null && !TextUtils.isEmpty(packageName)) {
            return DevicePolicyManagerEx.packageHasActiveAdmins(dpm, packageName, userId);
        }
        return false;
    }

    /**
     * True only with a non-null context and a shortcut that is not type 6, is under a user
     * restriction and is uninstallable.
     */
    public static boolean isAfwDisallowAppController(ShortcutInfo shortcutInfo, Context context) {
        if (context == null) {
            return false;
        }

        if (shortcutInfo == null || shortcutInfo.mItemType == 6) {
            return false;
        }

        if (!(Utilities.hasUserRestriction(context, shortcutInfo) && shortcutInfo.isAppUninstallable())) {
            return false;
        }

        return true;
    }

    /**
     * The caller must pass a shortcut with non-null componentName and mUser, as both are
     * dereferenced before any check. Active admin apps return false here; otherwise the package
     * manager's block-uninstall flag for that user decides, and any exception also yields false.
     */
    public static boolean isUninstallBlocked(ShortcutInfo info) {
        if (info.mItemType == 6) {
            return false;
        }

        String packageName = info.componentName.getPackageName();
        int userId = UserHandleEx.getIdentifier(info.mUser.getUser());
        if (packageName != null) {
            try {
                if (isActiveAdmin(info)) {
                    return false;
                }
                return PackageManagerEx.getBlockUninstallForUser(packageName, userId);
            } catch (RemoteException ex) {
                Logger.err("Failed to talk to package manager, RemoteException");
                return false;
            } catch (Exception e) {
                Logger.err("Failed to talk to package manager, Exception");
                return false;
            }
        }
        return false;
    }

    /**
     * Merges the disallowed-uninstall list, the disabled-deactivate list and the persistent app
     * list, then looks for an exact package match. Everything runs inside the try, so a null list
     * or a null componentName ends in the catch and returns false.
     */
    public static boolean isDevicePackageManagerBlocked(ShortcutInfo info) {
        try {
            DevicePackageManager devicePackageManager = new DevicePackageManager();
            List<String> blockedPackageList = devicePackageManager.getDisallowedUninstallPackageList(null);
            blockedPackageList.addAll(devicePackageManager.getDisabledDeactivateMdmPackageList(null));
            blockedPackageList.addAll(new DeviceApplicationManager().getPersistentApp(null));
            String packageName = info.componentName.getPackageName();
            for (String blockedPackageName : blockedPackageList) {
                if (!TextUtils.isEmpty(blockedPackageName) && blockedPackageName.equals(packageName)) {
                    Logger.info("DeleteDropTarget", String.format(Locale.ENGLISH,
                        "Uninstall has been blocked by MDM apk packageName : %s", packageName));
                    return true;
                }
            }
        } catch (Exception e) {
            Logger.err("DeleteDropTarget", "isDevicePackageManagerBlocked throw Exception");
        }
        return false;
    }

    /**
     * Dispatches by source and item kind, first match wins: workspace or folder shortcut,
     * workspace folder, workspace or folder widget, ability form, multi-ability container,
     * combination group; anything else is only logged.
     */
    private void completeDrop(DropTarget.DragObject dragObject) {
        if (dragObject == null || !(dragObject.dragInfo instanceof ItemInfo)) {
            return;
        }
        ItemInfo item = (ItemInfo) dragObject.dragInfo;
        mCurrentDrawable.resetTransition();
        boolean deleteClonApp = CloneAppManager.getInstance().isOldClonAppShortcut(item);
        // The condition groups as (type 0 shortcut or old clone shortcut) ? isCloneApp : false.
        boolean isCloneApp = ((item instanceof ShortcutInfo) && item.mItemType == 0) || deleteClonApp ?
                ((ShortcutInfo) item).isCloneApp : false;
        if (isWorkspaceOrFolderApplication(dragObject)) {
            doDropWorkspaceOrFolderApplication(dragObject, item, isCloneApp, deleteClonApp);
        } else if (isWorkspaceFolder(dragObject)) {
            // Remove folder databases
            if (item instanceof FolderInfo) {
                FolderInfo folderInfo = (FolderInfo) item;
                FolderManager.removeFolderData(mLauncher, folderInfo, true);
            }
        } else if (isWorkspaceOrFolderWidget(dragObject)) {
            if (item instanceof LauncherAppWidgetInfo) {
                deleteWidgetFromWorkspace(mLauncher, (LauncherAppWidgetInfo) item, false);
                // HERE WE SHOULD SET Null To mLongClickedView
                mLauncher.setLongClickedView(null);
            }
        } else if (isWorkspaceOrAbilityForm(dragObject)) {
            if (mLauncher != null && mLauncher.getAbilityFormHost() != null && item instanceof LauncherAbilityFormInfo) {
                mLauncher.getAbilityFormHost().deleteAbilityFormByDrag(mLauncher, (LauncherAbilityFormInfo) item);
            }
            // The report is sent even when no ability form host was found for the deletion.
            reportDragAbilityToScreen(item, dragObject);
        } else if (((dragObject.dragSource instanceof Workspace)
                || (dragObject.dragSource instanceof CombinationCardItemView))
                && item instanceof IMultiAbilityInfoContainer) {
            ((IMultiAbilityInfoContainer) item).removeAll(false);
            Logger.info("DeleteDropTarget", " remove item:" + item);
        } else if (dragObject.dragSource instanceof FormCombinationGroupView) {
            ((FormCombinationGroupView) dragObject.dragSource).removeData(item, true);
        } else {
            Logger.info("DeleteDropTarget", "completeDrop DragObject is other type");
        }
    }

    /**
     * A container source reports code pair 3, 1, a card item reports 3, 3, and other sources send
     * nothing.
     */
    private void reportDragAbilityToScreen(ItemInfo item, DragObject dragObject) {
        if ((item instanceof LauncherAbilityFormInfo)
                && dragObject.dragSource instanceof AbilityFormContainer) {
            AbilityFormReporterUtil.reportDragAbilityFormToScreen(mLauncher,
                    (LauncherAbilityFormInfo) item, 3, 1);
        }
        if ((item instanceof LauncherAbilityFormInfo)
                && dragObject.dragSource instanceof CardItemView) {
            AbilityFormReporterUtil.reportDragAbilityFormToScreen(mLauncher,
                    (LauncherAbilityFormInfo) item, 3, 3);
        }
    }

    /**
     * Only called from completeDrop for a ShortcutInfo from the workspace or a folder. A type 0
     * app that still exists, or an old clone shortcut, opens the uninstall dialog; a missing app
     * with a known package and kind 4 is removed through the model; everything else is deleted
     * from the database along with its download widget and, for type 1, its dynamic icon. The
     * report for types 1 and 7 follows on every path.
     */
    private void doDropWorkspaceOrFolderApplication(DragObject dragObject, final ItemInfo item,
                                                    boolean isCloneApp, boolean deleteClonApp) {
        if (item == null) {
            return;
        }
        // Operator precedence groups this as ((type 0 and app exists) or old clone) and
        // ShortcutInfo.
        if ((item.mItemType == 0 && mIsExsitApp
                || deleteClonApp) && item instanceof ShortcutInfo) {
            // Unistall package if the item is an application.
            showUninstallDialog(dragObject, (ShortcutInfo) item, isCloneApp);
        } else if (!mIsExsitApp && !TextUtils.isEmpty(mPackageName) && mDragItemType == 4) {
            removeItemCompleteDrop(item);
        } else {
            ModelWriter.deleteItemFromDatabase(mLauncher, item);
            if (item instanceof ShortcutInfo) {
                DownloadCutManager.deleteOobeWidget(mLauncher, (ShortcutInfo) item);
                if (item.mItemType == 1) {
                    DynamicIconManager.removeById((ShortcutInfo)item);
                }
            }
        }

        // report removable widget and removable icon
        if (Launcher.getLauncher() != null && Launcher.getLauncher().getWorkspace() != null
                && (item.mItemType == 1
                || item.mItemType == 7)) {
            // The cast holds because completeDrop only routes ShortcutInfo items to this method.
            final ShortcutInfo info = (ShortcutInfo) item;
            String componentName = DropActionHelper.getPackageName(info);
            int cellX = info.getCellX();
            int cellY = info.getCellY();
            long screenId = info.getScreenId();
            // For container -100 the screen id is swapped for the screen's index. Example: a
            // screen with id 5 at index 2 reports screenId 2.
            if (info.getContainer() == -100L) {
                int index = Launcher.getLauncher().getWorkspace().getScreenIndexById(info.getScreenId());
                screenId = index;
            }
            String titleStr = info.getTitle() != null ? info.getTitle().toString() : "";
            LauncherReporter.reportData(getContext(),
                    2035,
                    "{\"packageName\":\"%s\", \"title\":\"%s\", \"cellX\":\"%s\", \"cellY\":\"%s\", \"screenId\":\"%s\"}",
                    componentName, titleStr, cellX, cellY, screenId);
        }
    }

    /**
     * Deletes every app of mPackageName for the item's user from the model, deletes the item row,
     * removes its view and closes the gap. For container -101 the hotseat layout is also reset and
     * the saved cell count updated. Any exception is logged and swallowed, which can leave only
     * the earlier steps done.
     */
    private void removeItemCompleteDrop(ItemInfo item) {
        if (mLauncher == null || item == null) {
            return;
        }

        try {
            // Map from the item's user to a one-element array of the package captured at drag
            // start.
            Map p = new HashMap<>(8);
            p.put(item.mUser, new String[] {mPackageName});
            mLauncher.getModel().delApps(p);
            ModelWriter.deleteItemFromDatabase(mLauncher, item);
            CellLayout cellLayout = mLauncher.getWorkspace().getParentCellLayoutForView(item);
            if (cellLayout != null) {
                View deleteView = cellLayout.getChildAt(item.getCellX(), item.getCellY());
                if (deleteView != null) {
                    cellLayout.removeView(deleteView);
                    cellLayout.rearrangeAfterRmItem(item.getScreenId(), item.getCellX(), item.getCellY(),
                            item.getContainer(), null);
                }

                if (item.getContainer() == -101L) {
                    // The child count is read before resetHotseatLayout, because that reset
                    // changes the layout being counted.
                    int originCellCount = mLauncher.getHotseat().getLayoutChildCount();
                    mLauncher.resetHotseatLayout(Settings.getOrientationEnabled());
                    mLauncher.getHotseat().setResetDockLayout(false);

                    // Store the hotseat cell count from before the layout reset.
                    Settings.setHotseatCellcountX(originCellCount);
                    LauncherApplication.getActiveInstance().getSettings().save();
                }
            }
        } catch (Exception e) {
            Logger.err("DeleteDropTarget", "can not remove package on completeDrop");
        }
    }

    /**
     * Picks a dialog by a fixed priority, first match wins: enterprise block 12, device package
     * manager block 10, active admin handled by uninstallActiveAdminApp, block-uninstall 6, user
     * restriction on a non-clone uninstallable app 11, oversea dialog, clone 7, otherwise 1.
     * Example: an app that is both MDM-blocked and an active admin gets 10.
     */
    private void showUninstallDialog(DragObject dragObject, ShortcutInfo shortcutInfo, boolean isCloneApp) {
        if (mLauncher == null) {
            return;
        }
        if (EnterpriseManager.isEnterpriseDisallowUninstallApk(shortcutInfo, mContext)) {
            mLauncher.showUninstallAppDialog(shortcutInfo, dragObject, 12);
        } else if (isDevicePackageManagerBlocked(shortcutInfo)) {
            mLauncher.showUninstallAppDialog(shortcutInfo, dragObject, 10);
        } else if (isActiveAdmin(shortcutInfo)) {
            uninstallActiveAdminApp(dragObject, shortcutInfo);
        } else if (isUninstallBlocked(shortcutInfo)) {
            mLauncher.showUninstallAppDialog(shortcutInfo, dragObject, 6);
        } else if (Utilities.hasUserRestriction(mLauncher, shortcutInfo) && shortcutInfo.isAppUninstallable() &&
                !shortcutInfo.isCloneApp) {
            mLauncher.showUninstallAppDialog(shortcutInfo, dragObject, 11);
        } else if (VersionUtil.isOversea()) {
            mLauncher.showUninstallAppdialogOversea(shortcutInfo, dragObject);
        } else if (isCloneApp) {
            mLauncher.showUninstallAppDialog(shortcutInfo, dragObject, 7);
        } else {
            mLauncher.showUninstallAppDialog(shortcutInfo, dragObject, 1);
        }
    }

    /**
     * With isHitRecent only the widget view is taken off the workspace; otherwise
     * launcher.removeAppWidget runs. The database row and download widget are removed on the
     * calling thread, while the widget id release runs on a new thread. Null arguments are logged
     * and ignored.
     */
    public static void deleteWidgetFromWorkspace(final Launcher launcher,
            final LauncherAppWidgetInfo launcherAppWidgetInfo, boolean isHitRecent) {
        if (launcher == null || launcherAppWidgetInfo == null) {
            Logger.warn("DeleteDropTarget", "deleteWidgetFromWorkspace. Null param.");
            return;
        }
        if (isHitRecent) {
            launcher.getWorkspace().removeWidgetViewFromWorkspace(launcherAppWidgetInfo);
        } else {
            launcher.removeAppWidget(launcherAppWidgetInfo);
        }

        ModelWriter.deleteItemFromDatabase(launcher, launcherAppWidgetInfo);
        DownloadCutManager.getInstance().removeDownloadAppWidget(launcherAppWidgetInfo);
        final LauncherAppWidgetHost appWidgetHost = launcher.getAppWidgetHost();

        if (appWidgetHost != null) {
            // deleteAppWidgetId and the decision action run on this separate thread named
            // deleteAppWidgetId, not on the caller's thread.
            new Thread("deleteAppWidgetId") {
                @Override
                public void run() {
                    appWidgetHost.deleteAppWidgetId(launcherAppWidgetInfo.appWidgetId);
                    Logger.info("DeleteDropTarget", "deleteWidgetFromWorkspace launcherAppWidgetInfo = " +
                            launcherAppWidgetInfo);
                    DecisionManager.getInstance().executDeleteWidgetAction(launcher.getWorkspace());
                }
            }.start();
        }
    }

    @Override
    public void onDrop(DropTarget.DragObject dragObject) {

        ItemInfo item = null;
        if (dragObject != null && dragObject.dragInfo instanceof ItemInfo) {
            item = (ItemInfo) dragObject.dragInfo;
        }
        if (item == null) {
            return;
        }

        if (mLauncher == null) {
            return;
        }
        // More than one multi-selected icon counts as a multi-delete report.
        reportDelete(item, mLauncher.getMutilSelectedIcons().size() > 1,
                Settings.getLauncherType(), dragObject);

        if (mCurrentDrawable != null) {
            mCurrentDrawable.resetTransition();
        }

        if (mLauncher.getAppsBatchUninstaller().includeDeleteApp() && !mLauncher.getPauseStatus()) {
            Logger.info("DeleteDropTarget", "onDrop: It's to batch-uninstall apps.");
            handleBatchUninstallApps();
            return;
        }

        // Get DragObject type and set the drag image turning if the dragobject needs rearrange
        updateDragObjectNeedRearrange(dragObject);
        boolean deleteClonApp = CloneAppManager.getInstance().isOldClonAppShortcut(item);
        boolean isCloneApp = false;
        // Same grouping as in completeDrop: (type 0 shortcut) or old clone shortcut.
        if ((item instanceof ShortcutInfo) && item.mItemType == 0
                || deleteClonApp) {
            final ShortcutInfo info = (ShortcutInfo) item;
            isCloneApp = info.isCloneApp;
            if (isCloneApp) {
                String componentName = DropActionHelper.getPackageName(info);
                LauncherReporter.reportData(mLauncher,
                        2037,
                        "{\"packageName\":\"%s\"}", componentName);
            }
        }

        // Here is for hwCust pop up when delete app.
        if (mHwCustLauncher != null && mHwCustLauncher.showAppDisableMessage(item, mLauncher, mHatDropTargetBar,
                mDragItemType, dragObject)) {
            Logger.info("DeleteDropTarget", "On Drop: We are displaying App Disable Dialog");
            // nothing flies the drag view into the target on this path: it goes now
            mLauncher.getDragController().removeDragView(dragObject);
        } else if (mDragItemType == 1 || deleteClonApp) {
            handleInstallAppOnDrop(dragObject, (ShortcutInfo) item, isCloneApp);
        } else {
            animateToTrashAndCompleteDrop(dragObject);
            reportDeleteWidget(dragObject);
        }

        // This check runs right after the branch above has started; on the fly-in path the task
        // that ends the animation also inspects the folder later.
        if (mDragItemType == 4) {
                DragSource dragSource = dragObject.dragSource;
                if (dragSource instanceof Folder) {
                    Folder folder = (Folder) dragSource;
                    FolderInfo folderInfo = folder.mInfo;
                    if (folderInfo.getFolderShortcutCount() <= 1) {
                        folder.replaceFolderWithFinalItem();
                        return;
                    }
                }
        }
    }

    /**
     * In multi mode one multi-delete event is sent. Otherwise event 1031 carries the component: a
     * type 1 shortcut uses componentName and is skipped when that is null, any other item uses
     * getTargetComponent. Combination cards dragged from a combination card item add a report with
     * code 2.
     */
    private void reportDelete(ItemInfo itemInfo, boolean isMultiMode, int launcherType, DragObject dragObject) {
        if (itemInfo == null) {
            return;
        }

        if (isMultiMode) {
            LauncherReporterUtils.reportMultiDelete(mLauncher, launcherType);
        } else {
            if (itemInfo.mItemType == 1 && itemInfo instanceof ShortcutInfo) {
                ShortcutInfo shortcutInfo = (ShortcutInfo) itemInfo;
                ComponentName componentName = shortcutInfo.componentName;
                if (componentName != null) {
                    LauncherReporter.reportData(mLauncher, 1031,
                            "{\"component\":\"%s\", \"type\":%d}", componentName.toString(), launcherType);
                }
            } else {
                LauncherReporter.reportData(mLauncher, 1031,
                        "{\"component\":\"%s\", \"type\":%d}", itemInfo.getTargetComponent(), launcherType);
            }
        }
        if (itemInfo instanceof FormCombinationInfo && dragObject != null
                && dragObject.dragSource instanceof CombinationCardItemView) {
            FormCombinationInfo formCombinationInfo = (FormCombinationInfo) itemInfo;
            ServiceCardReporterUtils
                    .reportAddCombinationCardToScreen(mLauncher, formCombinationInfo, 2);
        }
    }

    /**
     * While the launcher is paused the app is treated like any other item and flown into the
     * target. Otherwise the drag end is deferred unless the home screen lock is on, and the dialog
     * chain matches showUninstallDialog except that the user restriction branch does not exclude
     * clones. The last branch starts the uninstall activity for online apps instead of dialog 1,
     * and every non-paused path marks folders as needing an empty check.
     */
    private void handleInstallAppOnDrop(DropTarget.DragObject dragObject, ShortcutInfo info, boolean isCloneApp) {
        if (mLauncher == null) {
            return;
        }
        mLauncher.dismissCardHatTip(false);
        if (mLauncher.getPauseStatus()) {
            animateToTrashAndCompleteDrop(dragObject);
            reportDeleteWidget(dragObject);
        } else {
            if (Settings.isHomeLock()) {
                mHatDropTargetBar.setDeferOnDragEnd(false);
            } else {
                mHatDropTargetBar.setDeferOnDragEnd(true);
            }
            mLauncher.exitSpringLoaded();
            mLauncher.setIsToUninstallApp(true);

            if (EnterpriseManager.isEnterpriseDisallowUninstallApk(info, mContext)) {
                mLauncher.showUninstallAppDialog(info, dragObject, 12);
            } else if (isDevicePackageManagerBlocked(info)) {
                mLauncher.showUninstallAppDialog(info, dragObject, 10);
            } else if (isActiveAdmin(info)) {
                uninstallActiveAdminApp(dragObject, info);
            } else if (isUninstallBlocked(info)) {
                mLauncher.showUninstallAppDialog(info, dragObject, 6);
            } else if (Utilities.hasUserRestriction(mLauncher, info) && info.isAppUninstallable()) {
                mLauncher.showUninstallAppDialog(info, dragObject, 11);
            } else if (VersionUtil.isOversea()) {
                mLauncher.showUninstallAppdialogOversea(info, dragObject);
            } else if (isCloneApp) {
                mLauncher.showUninstallAppDialog(info, dragObject, 7);
            } else {
                Optional<RemovableIconInfo> iconInfo = RemovableIconManager.
                        getInstance(mLauncher).getIconInfo(info.getInfoPackageName());

                // An absent icon record maps to false, so apps without a record get dialog 1 and
                // the uninstall report.
                boolean isOnlineApp = iconInfo.map(RemovableIconInfo::isOnlineApp).orElse(false);
                if (isOnlineApp) {
                    mLauncher.startUninstallActivity(info, dragObject);
                } else {
                    mLauncher.showUninstallAppDialog(info, dragObject, 1);
                    reportUninstallApp(info);
                }
            }

            FolderManager.getInstance().setNeedEmptyFolder(true);
        }
    }

    /**
     * Returns dialog 4 for a null component, an empty package, no DevicePolicyManager or a package
     * that is not the device owner; a device-owner package gets 10.
     */
    private void uninstallActiveAdminApp(DragObject dragObject, ShortcutInfo info) {
        if ((dragObject == null) || (info == null)) {
            return;
        }
        if (info.componentName == null) {
            mLauncher.showUninstallAppDialog(info, dragObject, 4);
            return;
        }
        String packageName = info.componentName.getPackageName();
        DevicePolicyManager dPM = (DevicePolicyManager) LauncherApplication.getActiveInstance()
                .getApplicationContext().getSystemService(DevicePolicyManager.class);
        if (TextUtils.isEmpty(packageName) || dPM == null || !dPM.isDeviceOwnerApp(packageName)) {
            mLauncher.showUninstallAppDialog(info, dragObject, 4);
        } else {
            mLauncher.showUninstallAppDialog(info, dragObject, 10);
        }
    }

    /**
     * Sends event 1053 with the component and the uninstall type intent.
     */
    private void reportUninstallApp(ShortcutInfo info) {
        String type = "intent";
        LauncherReporter.reportData(getContext(), 1053,
                "{\"component\":\"%s\", \"uninstall\":\"%s\"}", info.componentName, type);
    }

    /**
     * Reports only kinds 3 and 5 whose info is a LauncherAppWidgetInfo. The provider name becomes
     * its short string, or empty when null, and the size is spanX*spanY. Example: a 4 by 2 widget
     * at cell (0, 1) on the screen at index 1 reports size 4*2, cellX 0, cellY 1, screenId 1.
     */
    private void reportDeleteWidget(DropTarget.DragObject dragObject) {
        // report removable widget and removable icon
        if (Launcher.getLauncher() != null && Launcher.getLauncher().getWorkspace() != null
                && (mDragItemType == 3 || mDragItemType == 5)) {
            Object info = dragObject.dragInfo;
            if (info instanceof LauncherAppWidgetInfo) {
                final LauncherAppWidgetInfo launcherAppWidgetInfo = (LauncherAppWidgetInfo) info;
                String providerName = launcherAppWidgetInfo.providerName == null ? ""
                        : launcherAppWidgetInfo.providerName.flattenToShortString();
                int countX = launcherAppWidgetInfo.getSpanX();
                int countY = launcherAppWidgetInfo.getSpanY();
                int cellX = launcherAppWidgetInfo.getCellX();
                int cellY = launcherAppWidgetInfo.getCellY();
                long screenId = launcherAppWidgetInfo.getScreenId();
                if (launcherAppWidgetInfo.getContainer() == -100L) {
                    int screenIndex = Launcher.getLauncher().getWorkspace().getScreenIndexById(
                            launcherAppWidgetInfo.getScreenId());
                    screenId = screenIndex;
                }
                LauncherReporter
                        .reportData(getContext(), 1046,
                                "{\"component\":\"%s\", \"size\":\"%d*%d\", \"cellX\":\"%s\", \"cellY\":\"%s\", \"screenId\":\"%s\"}",
                                providerName, countX, countY, cellX, cellY, screenId);
            }
        }
    }

    /**
     * When the item is not uninstallable and the batch uninstaller excludes delete apps, the
     * workspace receives the drop instead; a null workspace gives an empty Optional, as does every
     * other case.
     */
    @Override public Optional<DropTarget> getDropTargetDelegate(DropTarget.DragObject dragObject) {
        AppsBatchUninstaller appsBatchUninstaller = mLauncher.getAppsBatchUninstaller();
        if (!mIsUninstallable && appsBatchUninstaller != null && appsBatchUninstaller.excludeDeleteApp()) {
            return Optional.ofNullable(mLauncher.getWorkspace());
        } else {
            return Optional.empty();
        }
    }

    /**
     * Drives one fling frame per update: moves the drop rect by velocity times elapsed seconds,
     * fades alpha with the animator's fraction and then slows the velocity by a fixed factor.
     */
    private static class FlingAlongVectorAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        /**
         * Decelerate factor 0.75 makes the fade start fast and ease off toward the end.
         */
        private final TimeInterpolator mAlphaInterpolator = new DecelerateInterpolator(0.75f);

        private DragLayer mDragLayer;
        private PointF mVelocity;
        private Rect mFrom;
        private long mPrevTime;
        private float mFriction;
        private DragLayer.AnimatorEntity mAnimatorEntity;

        private boolean mHasOffsetForScale;

        FlingAlongVectorAnimatorUpdateListener(DragLayer dragLayer, PointF vel, Rect from, long startTime,
                float friction, DragLayer.AnimatorEntity animatorEntity) {
            mDragLayer = dragLayer;
            mVelocity = vel;
            mFrom = from;
            mPrevTime = startTime;
            float r = dragLayer.getResources().getDisplayMetrics().density;
            // Friction scales with screen density. Example: density 3 and friction 0.035 give 1 -
            // 0.105 = 0.895, so each frame keeps 89.5 percent of the velocity.
            mFriction = 1f - (r * friction);
            mAnimatorEntity = animatorEntity;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            final DragView view = (DragView) mDragLayer.getAnimatedView();
            if (view == null) {
                return;
            }
            // DragView is scaled from the center of the view, so take this into account.
            if (!mHasOffsetForScale) {
                mHasOffsetForScale = true;
                float s = view.getScaleX();
                // Example: scale 1.2 on a 100 px wide view gives (0.2 * 100) / 2 = 10 px. Rect
                // fields are int, so adding a float truncates the sum.
                float xOffset = ((s - 1f) * view.getMeasuredWidth()) / 2;
                float yOffset = ((s - 1f) * view.getMeasuredHeight()) / 2;
                mFrom.left += xOffset;
                mFrom.top += yOffset;
            }

            long curTime = AnimationUtils.currentAnimationTimeMillis();
            // Example: 1000 px/s over a 16 ms frame moves the rect 16 px; the elapsed time is
            // measured from mPrevTime, which starts at the fling start time.
            mFrom.left += (mVelocity.x * (curTime - mPrevTime) / 1000f);
            mFrom.top += (mVelocity.y * (curTime - mPrevTime) / 1000f);
            mAnimatorEntity.mDropViewPos.x = mFrom.left;
            mAnimatorEntity.mDropViewPos.y = mFrom.top;

            float a = ((Float) animation.getAnimatedValue()).floatValue();
            // At fraction 0 alpha is 1 and at fraction 1 alpha is 0, following the decelerate
            // curve in between.
            float alpha = 1f - mAlphaInterpolator.getInterpolation(a);
            mAnimatorEntity.mDropViewAlpha = alpha;
            mDragLayer.invalidate(mFrom.left - mFrom.width(), mFrom.top - mFrom.height(),
                    mFrom.right, mFrom.bottom);

            // The slowdown is applied after moving, so the first frame uses the full fling
            // velocity.
            mVelocity.x *= mFriction;
            mVelocity.y *= mFriction;
            mPrevTime = curTime;
        }

    }

    @SuppressLint("AvoidMax/Min") @Override
    public void onFlingToDelete(DragObject dragObject, int x, int y, PointF vel) {
        handleIsInstalledApp();
        updateDragObjectNeedRearrange(dragObject);
        boolean isWidgetCustomizeContainer = dragObject.dragSource instanceof WidgetCustomizeContainer;
        dragObject.dragView.setColor(Color.TRANSPARENT);
        // We want the fling to look the same as the touch feedback, so do not
        // animate the filter here
        if (isWidgetCustomizeContainer) {
            resetHoverColor();
        }
        mHatDropTargetBar.setDeferOnDragEnd(true);
        final DragLayer dragLayer = mLauncher.getDragLayer();
        final long startTime = AnimationUtils.currentAnimationTimeMillis();
        final int duration = 350;

        final TimeInterpolator timeInterpolator = getTimeInterpolator(duration, startTime);
        DragLayer.AnimatorEntity animatorEntity = new DragLayer.AnimatorEntity();
        animatorEntity.mDropView = dragObject.dragView;
        animatorEntity.mDropViewScale = animatorEntity.mDropView.getScaleX();
        dragLayer.animateView(animatorEntity,
                createFlingAlongVectorAnimatorListener(dragLayer, dragObject, vel, startTime, animatorEntity), duration,
                timeInterpolator, () -> {
                    if (mHatDropTargetBar == null) {
                        return;
                    }
                    mHatDropTargetBar.onDragEnd();
                    if (!isWidgetCustomizeContainer) {
                        completeDrop(dragObject);
                    }
                }, 0);
        boolean isDeleteOldCloneApp = isOldCloneApp(dragObject.dragInfo);
        if (mDragItemType != 1 && !isDeleteOldCloneApp) {
            startSwing(true);
        }
        reportDeleteWidget(dragObject);
    }

    /**
     * Only kind 1 apps take the lock and the uninstall flag; other kinds leave both untouched.
     */
    private void handleIsInstalledApp() {
        if (mDragItemType == 1) {
            // Always lock the screen, unlocked will from packageInstalled()
            mLauncher.setLockRearrange(true);
            mLauncher.setIsToUninstallApp(true);
        }
    }

    /**
     * The start rect is the drag view's rect in drag layer coordinates, and 0.035 is the per-frame
     * friction before density scaling.
     */
    private FlingAlongVectorAnimatorUpdateListener createFlingAlongVectorAnimatorListener(DragLayer dragLayer,
            DropTarget.DragObject dragObject, PointF vel, long startTime, DragLayer.AnimatorEntity animatorEntity) {
        final Rect from = new Rect();
        dragLayer.getViewRectRelativeToSelf(dragObject.dragView, from);
        return new FlingAlongVectorAnimatorUpdateListener(dragLayer, vel, from, startTime, 0.035f, animatorEntity);
    }

    /**
     * Returns min(1, offset + t). The first call keeps offset 0; the second call sets offset once
     * to the fraction of duration already elapsed since startTime, capped at 0.5. Example: with
     * 350 ms and the second call 70 ms in, offset is 0.2, so t 0.5 gives 0.7 and t 0.9 gives 1.0.
     */
    private TimeInterpolator getTimeInterpolator(int duration, long startTime) {
        return new TimeInterpolator() {
            private int mCount = -1;
            private float mOffset = 0;

            @Override
            public float getInterpolation(float t) {
                // We're interested in which iteration of getInterpolation we are on.
                if (mCount < 0) {
                    mCount++;
                } else if (mCount == 0) {
                    // On the first frame, not the zeroth frame, offset t.
                    mOffset = DataProcessUtil.getMinValue(0.5f, (float) (AnimationUtils.currentAnimationTimeMillis()
                            - startTime) / duration);
                    mCount++;
                } else {
                    Logger.info("DeleteDropTarget", "mCount > 0");
                }

                return DataProcessUtil.getMinValue(1f, mOffset + t);
            }
        };
    }

    /**
     * Null-safe: non-ShortcutInfo values and null return false.
     */
    private boolean isOldCloneApp(Object info) {
        boolean deleteClonApp = false;
        if (info != null && info instanceof ShortcutInfo) {
            ShortcutInfo itemInfo = (ShortcutInfo) info;
            deleteClonApp = CloneAppManager.getInstance().isOldClonAppShortcut(itemInfo);
        }
        return deleteClonApp;
    }

    private void setClearActiveHoloBg() {
        mUnstallBgView.setBackgroundResource(R.drawable.ic_edit_delete);
    }

    /**
     * Besides clearing this view's background, asks the hat bar to show its normal background.
     */
    private void setClearNormalHoloBg() {
        mHatDropTargetBar.setNormalBackground();
        mUnstallBgView.setBackground(null);
    }

    private void resetHoverColor() {
        mCurrentDrawable.resetTransition();
    }

    public void setIsUndoDragWidget(boolean undoDragWidgetFlag) {
        mIsUndoDragWidget = undoDragWidgetFlag;
    }

    public boolean getIsUndoDragWidget() {
        return mIsUndoDragWidget;
    }

    public void setIsUndoDragAbilityFormView(boolean undoDragAbilityFormView) {
        mIsUndoDragAbilityFormView = undoDragAbilityFormView;
    }

    public boolean getIsUndoDragAbilityFormView() {
        return mIsUndoDragAbilityFormView;
    }

    /**
     * When the image is not on screen the animation is skipped and the end handling runs at once
     * with animeEnd false. Otherwise the card tip is dismissed, the screen orientation locked and
     * the rotation started; the orientation is unlocked only from the animation's end, matching
     * this lock.
     */
    public void startSwing(boolean lauchAnimFinished) {

        if (mImageView == null) {
            return;
        }

        if (!mImageView.isShown()) {
            resetStateOnImageAnimationEnd(false, lauchAnimFinished);
            return;
        }
        mLauncher.dismissCardHatTip(false);
        mLauncher.lockScreenOrientation("DeleteDropTarget.startSwing");
        Animation rotateAnimation = AnimationHelper.getRotateAnimation();
        rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The rearrange-animating flag is raised only for items marked by
                // updateDragObjectNeedRearrange, and lowered again at the end for non-batch,
                // non-kind-1 drops.
                if (isDragObjectNeedRearrange) {
                    mLauncher.setRearrangeAnimating(true);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                resetStateOnImageAnimationEnd(true, lauchAnimFinished);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                /* Nothing */
            }
        });

        mImageView.startAnimation(rotateAnimation);

        invalidate();
    }

    /**
     * Animates the hat target out in every case. When a batch uninstall started with dialog id 5,
     * as handleBatchUninstallApps does, the batch runs and its lists are cleared. Otherwise kind 1
     * updates the uninstall state, while other kinds leave full screen outside edit mode or, in
     * edit mode, show the card tip only when the animation really ran.
     */
    private void resetStateOnImageAnimationEnd(boolean animeEnd, boolean lauchAnimFinished) {
        mHatDropTargetBar.animateOutHatDropTarget();
        final AppsBatchUninstaller batchUninstaller = mLauncher.getAppsBatchUninstaller();
        Logger.info("DeleteDropTarget", String.format(Locale.ENGLISH,
                "startSwing onAnimationEnd batchUninstaller.isBatchUninstalling()=%b,"
                + " batchUninstaller.mDialogId=%d", batchUninstaller.isBatchUninstalling(),
                batchUninstaller.getDialogId()));

        if (batchUninstaller.isBatchUninstalling()
                && batchUninstaller.getDialogId() == 5) {
            // New lists are passed, so later changes to the uninstaller's own lists do not alter
            // what startUninstall received.
            ArrayList<ShortcutInfo> uninstallAppList = new ArrayList<>(8);
            uninstallAppList.addAll(batchUninstaller.getUninstallAppList());

            ArrayList<ShortcutInfo> shortcutInfos = new ArrayList<>(8);
            shortcutInfos.addAll(batchUninstaller.getShortcutList());

            ProductivityDockUtilities.deleteSameRecentFastAppIcon(mLauncher, shortcutInfos);
            batchUninstaller.startUninstall(uninstallAppList, shortcutInfos, lauchAnimFinished);

            mLauncher.resetHatStatus();
            rearrangeAfterBatchUninstall();
            batchUninstaller.clearNonDeleteAppList();
            batchUninstaller.clearDragTypeLists();
        } else {
            if (mDragItemType == 1) {
                mLauncher.updateUninstallState();
            } else {
                // when current launcher is full screen, need to enable view's visibility
                if (mLauncher.getWorkspace().getState() != GridPagedWorkspace.State.EDIT_MODE) {
                    mLauncher.fullScreen(false, "DeleteDropTarget resetStateOnImageAnimationEnd");
                } else {
                    if (animeEnd) {
                        mLauncher.showCardHatTip();
                    } else {
                        Logger.info("DeleteDropTarget", "startSwing mImageView is not shown");
                    }
                }
                mLauncher.setRearrangeAnimating(false);
            }
        }

        if (animeEnd) {
            mLauncher.unlockScreenOrientation("DeleteDropTarget.onAnimationEnd");
        }
    }

    // Judge dragobject which needs to rearrange the stored value.
    private void updateDragObjectNeedRearrange(DropTarget.DragObject dragObject) {
        isDragObjectNeedRearrange = false;
        if (dragObject == null || !(dragObject.dragInfo instanceof ShortcutInfo)) {
            return;
        }

        ShortcutInfo shortcutInfo = (ShortcutInfo) (dragObject.dragInfo);
        // Example: a type 7 shortcut in container -100 needs rearranging, as does a type 0 item
        // with a positive container type; a type 6 shortcut never does.
        boolean needRearrange = shortcutInfo.mItemType == 0
                || shortcutInfo.mItemType == 1
                || shortcutInfo.mItemType == 7
                || shortcutInfo.mItemType == 14;
        if ((shortcutInfo.getContainer() == -100L
                || shortcutInfo.getContainerType() > 0) && needRearrange) {
            isDragObjectNeedRearrange = true;
        }
    }

    /**
     * Side-effect-free version of the drag classification. Download items are always kind 6 here
     * and non-shortcut items return 7, a value outside the field's kinds. Example: a type 0
     * shortcut that resolves and is uninstallable returns 1; one that no longer resolves returns
     * 4.
     */
    public static int getDragItemType(ItemInfo itemInfo) {
        int dragItemType;
        if (itemInfo instanceof ShortcutInfo && !(itemInfo instanceof DownloadCutInfo)) {
            ShortcutInfo shortcutInfo = (ShortcutInfo) itemInfo;
            boolean isExistApp = isExsitApp(shortcutInfo);
            if (shortcutInfo.mItemType == 1
                    || shortcutInfo.mItemType == 7
                    || shortcutInfo.mItemType == 14 || !isExistApp) {
                dragItemType = 4;
            } else {
                dragItemType = shortcutInfo.isAppUninstallable() ? 1 : 0;
            }
            Logger.info("DeleteDropTarget", String.format(Locale.ENGLISH,
                    "getDragItemType info = %s, isExistApp = %b, dragItemType = %s", shortcutInfo, isExistApp,
                    dragItemType));
            return dragItemType;
        } else if (itemInfo instanceof DownloadCutInfo) {
            dragItemType = 6;
            Logger.info("DeleteDropTarget", String.format(Locale.ENGLISH, "getDragItemType info = %s, dragItemType = %s",
                    itemInfo, dragItemType));
            return dragItemType;
        } else {
            Logger.info("DeleteDropTarget", "info not match");
            return 7;
        }
    }

    /**
     * Null-safe, and a shortcut without an intent counts as missing.
     */
    public static boolean isExsitApp(ShortcutInfo shortcutInfo) {
        return shortcutInfo != null && shortcutInfo.mIntent != null &&
                LauncherAppsCompat
                        .getInstance(LauncherApplication.getActiveInstance())
                        .resolveActivity(shortcutInfo.mIntent, shortcutInfo.mUser) != null;
    }

    /**
     * Defers the drag end and clears includeDeleteApp before showing dialog 5, so the next drop
     * does not take the batch path again until the flag is set anew; the selected icons' drag
     * views are cleared last.
     */
    private void handleBatchUninstallApps() {
        final MutilSelectedIcons mSelectedIcons = mLauncher.getMutilSelectedIcons();
        mHatDropTargetBar.setDeferOnDragEnd(true);
        mLauncher.setIsToUninstallApp(true);
        mLauncher.getAppsBatchUninstaller().setIncludeDeleteApp(false);
        mLauncher.showBatchUninstallDialog(5);
        mSelectedIcons.clearDragViews();
    }

    // Adapt to Multi-rearrange.
    private void rearrangeAfterBatchUninstall() {
        final AppsBatchUninstaller uninstaller = mLauncher.getAppsBatchUninstaller();
        final List<ShortcutInfo> modifiedItems = new ArrayList<>(8);
        modifiedItems.addAll(uninstaller.getUninstallAppList());
        modifiedItems.addAll(uninstaller.getShortcutList());
        modifiedItems.addAll(uninstaller.getNonDeleteAppList());

        final Workspace workspace = mLauncher.getWorkspace();
        if (workspace == null) {
            Logger.err("DeleteDropTarget", "Batch-Uninstall workspace is null.");
            return;
        }
        for (ShortcutInfo shortcutInfo : modifiedItems) {
            if (shortcutInfo == null) {
                continue;
            }
            int cellX = shortcutInfo.getCellX();
            int cellY = shortcutInfo.getCellY();
            long screenId = shortcutInfo.getScreenId();
            long container = shortcutInfo.getContainer();
            CellLayout cellLayout = workspace.getParentCellLayoutForView(shortcutInfo);
            Logger.info("DeleteDropTarget",
                    String.format(Locale.ENGLISH,
                            "rearrangeAfterRmItem info = %s, screenId = %d, cellX = %d," + " cellY = %d, cellLayout = %s",
                            shortcutInfo, shortcutInfo.getScreenId(), cellX, cellY, cellLayout));
            if (cellLayout != null) {
                cellLayout.rearrangeAfterRmItem(screenId, cellX, cellY, container, null);
            }
        }

        for (FolderInfo folderInfo : uninstaller.getParentFolderInfos()) {
            if (folderInfo == null) {
                continue;
            }
            CellLayout cellLayout = workspace.getScreenById(folderInfo.getScreenId());
            if (cellLayout != null) {
                Logger.info("DeleteDropTarget", String.format(Locale.ENGLISH, "folderInfo %s",
                        folderInfo.getGridCell().getCellIndex()));
                cellLayout.rearrangeAfterRmItem(folderInfo.getScreenId(), folderInfo.getCellX(), folderInfo.getCellY(),
                        folderInfo.getContainer(), null);
            }
        }
    }

    /**
     * Type 1 is this target's identifier among drop targets.
     */
    @Override public int getDropTargetType() {
        return 1;
    }

    public boolean getIsUninstallable() {
        return mIsUninstallable;
    }

    /**
     * Lets callers override the flag that getDropTargetDelegate and the hat tip logic read after
     * onDragStart set it.
     */
    public void setIsUninstallable(boolean isUninstallable) {
        mIsUninstallable = isUninstallable;
    }
}
