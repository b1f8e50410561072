/*
 * Shows a full-screen overlay for renaming a form combination group, placing a bitmap snapshot of
 * the group with its title header above it. fromXml inflates the view; onFinishInflate finds the
 * target group from the launcher's long-clicked view, shows the group's bitmap, and posts a switch
 * into edit mode. show attaches the overlay to the drag layer. A tap on the overlay either ends
 * editing or starts the animated close. onCloseComplete then commits the name to the group view,
 * its model item, the database and any enclosing form stack.
 */
package com.huawei.android.launcher.abilityform.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.android.launcher.AbstractFloatingView;
import com.huawei.android.launcher.BaseActivity;
import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.abilityform.AbilityFormCalculator;
import com.huawei.android.launcher.abilityform.AbilityFormHostView;
import com.huawei.android.launcher.abilityform.animation.formcombination.FormCombinationRenameExitAnimation;
import com.huawei.android.launcher.abilityform.animation.formcombination.FormCombinationRenameTransAnimation;
import com.huawei.android.launcher.abilityform.model.FormCombinationInfo;
import com.huawei.android.launcher.accessbilityutils.TalkBackUtils;
import com.huawei.android.launcher.layout.LayoutUtil;
import com.huawei.android.launcher.model.ModelWriter;
import com.huawei.android.launcher.utils.LauncherReporterUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.ViewUtils;

import huawei.android.widget.EditText;

import java.util.Optional;

/**
 * View for renaming a form combination.
 */
public class RenameFormCombinationGroupView extends FrameLayout {
    private static final String TAG = "RenameFormCombinationGroupView ";

    /**
     * True from show until onCloseComplete removes the view.
     */
    private boolean mIsOpen;
    /**
     * Set when an animated close starts, so repeated animated close requests are ignored while the
     * exit animation runs.
     */
    private boolean mIsClosing = false;
    private FrameLayout mFormCombinationHeader;
    private TextView mFormCombinationName;
    private EditText mFormCombinationEditText;
    private ImageView mFormCombinationImageView;
    /**
     * Header size is computed in onMeasure and used in onLayout to place the header.
     */
    private int mFormCombinationHeaderHeight;
    private int mFormCombinationHeaderWidth;
    /**
     * True while the edit field is shown; a tap then ends editing instead of closing the overlay.
     */
    private boolean mIsEditingName;
    /**
     * Touch-down point; the move fields hold the absolute distance of the latest move event from
     * it, and both are checked against the slop when the finger lifts.
     */
    private float mDownX;
    private float mDownY;
    private float mMoveX;
    private float mMoveY;
    private int mSlop;
    private Launcher mLauncher;
    private FormCombinationGroupView mFormCombinationGroupView;
    private FrameLayout mFormCombinationEditContent;
    /**
     * Height reserved for the snapshot, used in onLayout to centre it vertically.
     */
    private int mFormCombinationMaxHeight;
    /**
     * Vertical gap left between the header and the snapshot.
     */
    private int mTittleFormCombinationMargin;
    /**
     * Stays null if the service is unavailable; every use checks it first.
     */
    private InputMethodManager mInputMethodManager;

    public RenameFormCombinationGroupView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RenameFormCombinationGroupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mLauncher = Launcher.getLauncher();
        // The second element of the calculator's size array becomes the maximum snapshot height.
        AbilityFormCalculator calculator = new AbilityFormCalculator(mLauncher, 4);
        int[] deviceProfileSize = calculator.getSize();
        mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mFormCombinationMaxHeight = deviceProfileSize[1];
        InputMethodManager inputMethodManager = getContext().getSystemService(InputMethodManager.class);
        if (inputMethodManager != null) {
            mInputMethodManager = inputMethodManager;
        }
    }

    /**
     * Static method to create a RenameFormCombinationGroupView.
     *
     * @param launcher the Launcher.
     * @return the RenameFormCombinationGroupView object generated.
     */
    public static Optional<RenameFormCombinationGroupView> fromXml(Launcher launcher) {
        // Returns empty when the launcher is null or the inflated root is not this type.
        if (launcher == null) {
            return Optional.empty();
        }
        // The drag layer is passed only for layout params; false leaves the view detached until
        // show adds it.
        View view = launcher.getLayoutInflater().inflate(
                R.layout.form_combination_rename_view, launcher.getDragLayer(), false);
        if (view instanceof RenameFormCombinationGroupView) {
            return Optional.of((RenameFormCombinationGroupView) view);
        }
        return Optional.empty();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // If no target group is found, setup stops after the child lookups, so no listeners,
        // bitmap or edit mode are set.
        mFormCombinationHeader = findViewById(R.id.combination_header);
        mFormCombinationName = findViewById(R.id.combination_name);
        mFormCombinationImageView = findViewById(R.id.image_combination);
        mFormCombinationEditText = findViewById(R.id.combination_name_edit);
        ImageButton cleanNameButton = findViewById(R.id.clean_combination_name);
        mFormCombinationEditContent = findViewById(R.id.combination_name_edit_content);
        mTittleFormCombinationMargin = getContext().getResources().getDimensionPixelSize(
                R.dimen.folder_workspace_margin_folder_name);
        initFormCombinationGroupView();
        if (mFormCombinationGroupView == null) {
            Logger.warn(TAG, "onFinishInflate mFormCombinationGroupView is null");
            return;
        }
        // Input is limited to 120 characters.
        mFormCombinationEditText.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(120)});
        mFormCombinationName.setEllipsize(TextUtils.TruncateAt.valueOf("END_SMALL"));
        cleanNameButton.setOnClickListener(new CleanNameClickListener());
        mFormCombinationName.setOnClickListener(new FormCombinationNameOnClick());
        getFormCombinationGroupView().ifPresent(bitmap -> mFormCombinationImageView.setImageBitmap(bitmap));
        // One-shot listener: it removes itself on the first layout, so the opening transition
        // plays at most once. It is skipped when the top open floating view of the type checked
        // here needs its own transition animation.
        mFormCombinationImageView.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                    int oldRight, int oldBottom) {
                mFormCombinationImageView.removeOnLayoutChangeListener(this);
                AbstractFloatingView topOpenView = AbstractFloatingView
                        .getTopOpenViewWithType(Launcher.getLauncher(), 318);
                if (topOpenView instanceof FormCombinationFloatingView
                        && ((FormCombinationFloatingView) topOpenView).isNeedTransAnim()) {
                    return;
                }
                FormCombinationRenameTransAnimation transAnimation = new FormCombinationRenameTransAnimation(
                        RenameFormCombinationGroupView.this, mFormCombinationGroupView);
                transAnimation.start();
                // After the transition starts, it is given the image view whose layout has just
                // finished.
                transAnimation.notifyTargetViewLayoutFinish(mFormCombinationImageView);
            }
        });
        // Posted rather than called directly, so focus and the keyboard request run later on the
        // UI thread instead of during inflation.
        post(this::showCombinationNameEditText);
    }

    /**
     * The target is the long-clicked group itself, or the parent group of a long-clicked form host
     * or shortcut icon; for any other view the field keeps its current value.
     */
    private void initFormCombinationGroupView() {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        View longClickedView = launcher.getLongClickedView();
        if (longClickedView instanceof FormCombinationGroupView) {
            mFormCombinationGroupView = (FormCombinationGroupView) longClickedView;
        } else if (longClickedView instanceof AbilityFormHostView) {
            AbilityFormHostView formHostView = (AbilityFormHostView) longClickedView;
            View view = formHostView.getParentCombinationGroup(false);
            if (view instanceof FormCombinationGroupView) {
                mFormCombinationGroupView = (FormCombinationGroupView) view;
            }
        } else if (longClickedView instanceof BubbleTextView) {
            BubbleTextView bubbleTextView = (BubbleTextView) longClickedView;
            View view = ViewUtils.getBubbleTextViewParentCombinationGroup(bubbleTextView, false);
            if (view instanceof FormCombinationGroupView) {
                mFormCombinationGroupView = (FormCombinationGroupView) view;
            }
        } else {
            Logger.warn(TAG, "long clicked view does not match current page");
        }
    }

    private void showCombinationNameEditText() {
        // The edit text comes from the label, or from the group's title view when the label is
        // empty, as it is on the first open; selecting all text means typing replaces the old
        // name.
        mIsEditingName = true;
        mFormCombinationName.setVisibility(View.GONE);
        mFormCombinationEditContent.setVisibility(View.VISIBLE);
        CharSequence title = mFormCombinationName.getText();
        if (TextUtils.isEmpty(title)) {
            TextView textView = mFormCombinationGroupView.getTitleView();
            if (textView != null) {
                mFormCombinationEditText.setText(textView.getText());
            }
        } else {
            mFormCombinationEditText.setText(title);
        }
        mFormCombinationEditText.requestFocus();
        mFormCombinationEditText.selectAll();
        if (mInputMethodManager != null) {
            mInputMethodManager.showSoftInput(mFormCombinationEditText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private void doneEditingCombinationName() {
        mIsEditingName = false;
        // The text is trimmed before use. For example, "  Work " sets the label to "Work", while "
        // " leaves the label unchanged, or copies the group title into it if the label is also
        // empty.
        String editContent = mFormCombinationEditText.getText().toString().trim();
        if (!TextUtils.isEmpty(editContent)) {
            mFormCombinationName.setText(editContent);
        } else if (TextUtils.isEmpty(mFormCombinationName.getText()) && mFormCombinationGroupView != null) {
            final TextView textView = mFormCombinationGroupView.getTitleView();
            if (textView != null) {
                mFormCombinationName.setText(textView.getText());
            }
        }
        // The views switch back, focus is dropped and the keyboard is hidden, so the next tap
        // closes the overlay.
        mFormCombinationEditContent.setVisibility(View.GONE);
        mFormCombinationName.setVisibility(View.VISIBLE);
        mFormCombinationEditText.clearFocus();
        if (mInputMethodManager != null) {
            mInputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Header width is the screen width minus the header's start and end margins; for example,
        // 1080 - 48 - 48 = 984. Height is taken from the header's measured height.
        Point rScreenPoint = LayoutUtil.getScreenSize(mLauncher, false, false, false);
        ViewGroup.LayoutParams headerLayoutParams = mFormCombinationHeader.getLayoutParams();
        if (headerLayoutParams instanceof MarginLayoutParams) {
            MarginLayoutParams headerMarginLayoutParams = (MarginLayoutParams) headerLayoutParams;
            mFormCombinationHeaderHeight = mFormCombinationHeader.getMeasuredHeight();
            mFormCombinationHeaderWidth = rScreenPoint.x - headerMarginLayoutParams.getMarginStart()
                    - headerMarginLayoutParams.getMarginEnd();
        }
        // The overlay always takes the full size given by both specs, whatever their mode.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Launcher launcher = mLauncher;
        // Children are placed again after the default layout. The snapshot is centred
        // horizontally, and the slot of maximum height is centred in the screen below the status
        // bar; for example, screen 2400, status bar 100 and max 1200 give top = (2400 - 100 -
        // 1200) / 2 = 550.
        Point dragLayerSize = LayoutUtil.getScreenSize(launcher, false, false, false);
        int dragLayerSizeX = dragLayerSize.x;
        int dragLayerSizeY = dragLayerSize.y;
        int layoutStatusBarHeight = BaseActivity.getStatusBarHeight();
        View allContent = mFormCombinationGroupView != null ? mFormCombinationGroupView.getContentView() : null;
        // With no group or content view, width and height are 0 and the snapshot has no size.
        int width = allContent != null ? allContent.getLayoutParams().width : 0;
        int height = allContent != null ? allContent.getLayoutParams().height : 0;
        int formCombinationGroupLeft = (dragLayerSizeX - width) / 2;
        int formCombinationGroupTop = (dragLayerSizeY - layoutStatusBarHeight - mFormCombinationMaxHeight) / 2;
        mFormCombinationImageView.layout(formCombinationGroupLeft, formCombinationGroupTop,
                formCombinationGroupLeft + width, formCombinationGroupTop + height);
        // The header is centred horizontally, and its bottom edge sits the margin above the
        // snapshot's top: top = 550 - margin - header height.
        int tittleLeft = (dragLayerSizeX - mFormCombinationHeaderWidth) / 2;
        int tittleTop = formCombinationGroupTop - mTittleFormCombinationMargin - mFormCombinationHeaderHeight;
        mFormCombinationHeader.layout(tittleLeft, tittleTop, tittleLeft + mFormCombinationHeaderWidth,
                tittleTop + mFormCombinationHeaderHeight);
    }

    /**
     * Tries again to resolve the group if needed, then returns its bitmap, or empty when no group
     * is found.
     */
    private Optional<Bitmap> getFormCombinationGroupView() {
        if (mFormCombinationGroupView == null) {
            initFormCombinationGroupView();
        }
        if (mFormCombinationGroupView == null) {
            Logger.warn(TAG, "getFormCombinationGroupView get bitmap is null");
            return Optional.empty();
        }
        return mFormCombinationGroupView.getViewBitmap();
    }

    /**
     * show the rename view.
     */
    public void show() {
        // Attaching to the drag layer makes the overlay visible. With TalkBack on,
        // setDragLayerNoAccessibility runs after 200 ms plus the configured blur close duration.
        mIsOpen = true;
        mLauncher.getDragLayer().addView(this);
        if (TalkBackUtils.isTalkbackEnabled()) {
            int delay = 200;
            int closeDuration = getResources().getInteger(R.integer.config_blurViewCloseDuration);
            postDelayed(TalkBackUtils::setDragLayerNoAccessibility, delay + closeDuration);
        }
    }

    /**
     * close the rename view.
     *
     * @param animate whether to play the exit animation.
     */
    public void close(boolean animate) {
        // A close without animation finishes at once and does not check the mIsClosing guard. With
        // animation, the exit animation calls onCloseComplete when it ends.
        if (!animate) {
            onCloseComplete();
            return;
        }

        if (mIsClosing) {
            Logger.info(TAG, " close animation is doing");
            return;
        }
        mIsClosing = true;
        FormCombinationRenameExitAnimation formCombinationExitAnimationAnimation =
                new FormCombinationRenameExitAnimation(this, mFormCombinationImageView, this::onCloseComplete);
        formCombinationExitAnimationAnimation.start();
    }

    /**
     * finish closing: apply the edited name and remove this view.
     */
    public void onCloseComplete() {
        // Editing is finished first so the label holds the final trimmed name before
        // restoreNewTittle reads it, and only then is the view removed and accessibility restored.
        if (mLauncher == null || mLauncher.getDragLayer() == null) {
            return;
        }

        doneEditingCombinationName();
        mIsOpen = false;
        mLauncher.getDragLayer().removeView(this);
        restoreNewTittle();
        if (TalkBackUtils.isTalkbackEnabled()) {
            TalkBackUtils.setDragLayerAccessibility();
        }
    }

    private void restoreNewTittle() {
        if (mFormCombinationGroupView == null) {
            return;
        }
        // The label is compared with the group's current title. An empty or unchanged name is only
        // reported as a rename with no change, and nothing is saved.
        String title = mFormCombinationGroupView.getTitle().toString();
        String rename = mFormCombinationName.getText().toString();
        Object object = mFormCombinationGroupView.getTag();
        if (TextUtils.isEmpty(rename) || rename.equals(title)) {
            if (object instanceof FormCombinationInfo) {
                FormCombinationInfo formCombinationInfo = (FormCombinationInfo) object;
                LauncherReporterUtils.reportRenameForFormCombination(mLauncher, formCombinationInfo, true, false);
            }
            return;
        }
        mFormCombinationGroupView.setTitle(rename);
        if (object instanceof FormCombinationInfo) {
            FormCombinationInfo formCombinationInfo = (FormCombinationInfo) object;
            // delete the default title name index once the user has renamed the title.
            ModelWriter.deleteFormCombinationIndex(formCombinationInfo.getDefaultNameIndex());
            // After the delete, -1 marks the item as having no default name index.
            formCombinationInfo.setDefaultNameIndex(-1);
            formCombinationInfo.setTittle(rename);
            formCombinationInfo.setDbTitle(rename);
            // The database write comes after both title fields are set, so the stored row holds
            // the new name.
            ModelWriter.updateItemInDatabase(mLauncher, formCombinationInfo);
            updateFormStackTitle(formCombinationInfo);
            mFormCombinationGroupView.setAnnounceContentDescription();
            LauncherReporterUtils.reportRenameForFormCombination(mLauncher, formCombinationInfo, true, true);
        }
    }

    private void updateFormStackTitle(ItemInfo info) {
        // Only items whose container type is -105 are handled. The container id finds the stack
        // item, and the view at that item's cell on its screen is updated when it is a stack
        // group.
        if (info == null || info.getContainerType() != -105) {
            return;
        }
        ItemInfo item = LauncherModel.getAbilityFormStacks().get(info.getContainer());
        if (item == null) {
            return;
        }
        View screenView = Launcher.getLauncher().getWorkspace()
                .getScreenById(item.getScreenId()).getChildAt(item.getCellX(), item.getCellY());
        if (screenView instanceof AbilityFormStackGroup) {
            AbilityFormStackGroup formStackGroup = (AbilityFormStackGroup) screenView;
            formStackGroup.updateTitle(info);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // All events are consumed so touches do not reach views beneath the overlay. A tap is an
        // up event with both move distances no greater than the slop; for example, with slop 24, a
        // 30-pixel horizontal move makes the up event do nothing. A tap while editing only ends
        // editing, and a later tap starts the animated close.
        if (event == null) {
            Logger.warn(TAG, "onTouchEvent input param is null.");
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                mMoveX = 0.0F;
                mMoveY = 0.0F;
                break;
            case MotionEvent.ACTION_MOVE:
                mMoveX = Math.abs(event.getX() - mDownX);
                mMoveY = Math.abs(event.getY() - mDownY);
                break;
            case MotionEvent.ACTION_UP:
                if (Float.compare(mMoveX, mSlop) > 0 || Float.compare(mMoveY, mSlop) > 0) {
                    return true;
                }

                if (mIsEditingName) {
                    doneEditingCombinationName();
                } else {
                    close(true);
                }
                break;
            default:
                break;
        }
        return true;
    }

    class CleanNameClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Empties the field; if editing then ends with it empty, the previous label is kept.
            mFormCombinationEditText.setText("");
        }
    }

    class FormCombinationNameOnClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Tapping the shown name enters edit mode again.
            showCombinationNameEditText();
        }
    }

    public boolean isOpen() {
        return mIsOpen;
    }
}
