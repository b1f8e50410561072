/*
 * Renders an app header row for the expandable lists, hiding the library's own header title and
 * showing its own icon, name, arrow and divider instead. A click runs the library title's expand
 * animation, then reads the group's expansion state from the adapter captured at construction to
 * update the arrow, divider and accessibility text. Binding code calls getExpanded, which asks the
 * recycler view's current adapter, to restore the arrow on reused rows.
 */
package com.huawei.android.launcher.abilityform.view.adapter;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Utilities;
import com.huawei.uikit.hwexpandablerecyclerview.widget.HwExpandableAdapter;
import com.huawei.uikit.hwexpandablerecyclerview.widget.HwExpandableRecyclerView;
import com.huawei.uikit.hwexpandablerecyclerview.widget.HwHeaderTitle;
import com.huawei.uikit.hwexpandablerecyclerview.widget.HwHeaderViewHolder;

/**
 * 应用名称固定receycleview的ViewHolder类
 * 该类功能一是用来控制应用展开样式。其根据三方库HwHeaderViewHolder修改而来。
 */
public class AppNameHeaderViewHolder extends HwHeaderViewHolder {
    private HwHeaderTitle mHeaderTitle;
    private TextView mAppNameTextView;
    private ImageView mArrowImageView;
    private ImageView mAppIcon;
    private LinearLayout mHeaderLinearLayout;
    private HwExpandableAdapter mAdapter;
    private HwExpandableRecyclerView mParentExpandableRecyclerView;
    /**
     * Group index fixed at construction; click handling and getExpanded both query the adapter
     * with it.
     */
    private int mGroupPosition;

    public AppNameHeaderViewHolder(View itemView, int groupPosition, HwExpandableRecyclerView recyclerView) {
        super(itemView, groupPosition, recyclerView);
        mHeaderLinearLayout = itemView.findViewById(R.id.app_name_arrow_container);
        mHeaderTitle = itemView.findViewById(R.id.hwexpandablerecyclerview_header);
        // The library title stays in the layout but hidden; it is still used for its expand
        // animation on click.
        mHeaderTitle.setVisibility(View.GONE);
        mAppIcon = itemView.findViewById(R.id.app_icon);
        mAppNameTextView = itemView.findViewById(R.id.app_name_textView);
        mArrowImageView = itemView.findViewById(R.id.app_name_support_cards_arrow);
        mArrowImageView.setImageResource(R.drawable.ic_public_arrow_down);
        // Captured once here; if this is null, handleOnClickEvent ignores every click.
        mAdapter = recyclerView.getExpandableAdapter();
        mParentExpandableRecyclerView = recyclerView;
        mGroupPosition = groupPosition;
    }

    /**
     * 用于聚合卡片应用名称赋值的方法
     *
     * @param text header的字段
     */
    public void setTitle(CharSequence text) {
        mAppNameTextView.setText(text);
    }

    /**
     * 用于聚合卡片应用图标赋值的方法
     *
     * @param icon header的字段
     */
    public void setIcon(Drawable icon) {
        mAppIcon.setImageDrawable(icon);
    }

    /**
     * 点击应用名头部需要展开的列表
     *
     * @param view view
     */
    @Override
    public void onItemClick(View view) {
        handleOnClickEvent();
    }

    /**
     * 控制应用名字展开/折叠的方法
     */
    private void handleOnClickEvent() {
        if (mAdapter == null) {
            return;
        }
        // The animation runs first and the state is read after it, so the arrow, divider and
        // announcement follow whatever the adapter reports once the title has handled the click.
        mHeaderTitle.expandableButtonAnim();
        boolean isExpended = mAdapter.isExpanded(mGroupPosition);

        // Accessibility text is only updated when an active application instance with resources
        // exists; the arrow and divider change either way.
        if (LauncherApplication.getActiveInstance() != null) {
            Resources resources = LauncherApplication.getActiveInstance().getResources();
            if (resources != null) {
                mArrowImageView.setContentDescription(
                    isExpended ? resources.getString(R.string.app_expanded) : resources.getString(R.string.app_packed_up));
                Utilities.sendAccessibilityEvent(isExpended ? resources.getString(R.string.app_expanded)
                    : resources.getString(R.string.app_packed_up));
            }
        }

        changeArrowDirection(isExpended);
        changeDividerStatus(isExpended);
    }

    private void changeDividerStatus(boolean isExpended) {
        final View view = mHeaderLinearLayout.findViewById(R.id.panel_divider);
        // The divider is hidden while the group is open and shown while it is closed.
        if (isExpended) {
            view.setVisibility(View.INVISIBLE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 单击Item 使列表关闭时箭头向下 打开时箭头向上
     *
     * @param isExpended 该组内的应用列表是否被展开
     */
    public void changeArrowDirection(boolean isExpended) {
        if (isExpended) {
            mArrowImageView.setImageResource(R.drawable.ic_public_arrow_up);
        } else {
            mArrowImageView.setImageResource(R.drawable.ic_public_arrow_down);
        }
    }

    /**
     * 获取该组列表是否展开
     *
     * @return 返回列表展开/折叠的状态
     */
    public boolean getExpanded() {
        // Unlike click handling, this asks the recycler view for its adapter on each call instead
        // of using the one stored at construction.
        HwExpandableAdapter adapter = mParentExpandableRecyclerView.getExpandableAdapter();
        return adapter.isExpanded(mGroupPosition);
    }
}
