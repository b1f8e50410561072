package com.huawei.android.launcher.abilityform.view.component.formcomb.choosepanel;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.android.launcher.R;
import com.huawei.android.launcher.abilityform.view.adapter.AppCardsListAdapter;
import com.huawei.android.launcher.alphaindex.QuickAlphaIndexSessionAndScroll;
import com.huawei.android.launcher.alphaindex.SectionLocaleUtils;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.layout.model.CellLayoutInfo;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.uikit.hwexpandablerecyclerview.widget.HwExpandableAdapter;
import com.huawei.uikit.hwexpandablerecyclerview.widget.HwExpandableRecyclerView;

import java.util.LinkedList;
import java.util.List;

/**
* component in up and down layout when form combination
*
*/
public abstract class FormCombinationExpandableRecyclerView extends HwExpandableRecyclerView
        implements QuickAlphaIndexSessionAndScroll {
    /**
     * The String[] field is subtitles that from the alphabetical sparse.
     */
    protected String[] mSections;

    /**
     * The LinkedList<String> field is subtitles that from the alphabetical sparse.
     */
    protected LinkedList<String> mSectionList;
    /**
     * Reset to false at the start of every touch gesture in onInterceptTouchEvent.
     */
    private boolean mIsAlphaItemEvent = false;

    /**
     * constructor for default.
     *
     * @param context the context
     * @param attrs the attributes of the XML tag that is inflating the view
     */
    public FormCombinationExpandableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * initialize the cell layout information of preview area.
     * @param layoutInfo the information is initialized which is needed.
     */
    public void initPreviewAreaCellLayoutInfo(CellLayoutInfo layoutInfo) {
        // Only the card adapter takes preview layout info; with any other adapter the call does
        // nothing.
        RecyclerView.Adapter adapter = getAdapter();
        if (!(adapter instanceof AppCardsListAdapter)) {
            return;
        }

        ((AppCardsListAdapter) adapter).setPreviewAreaCellLayoutInfo(layoutInfo);
    }

    /**
     * get the label of the incoming content.
     * @param appName the application names which your query.
     * @return alphabet of the app name.
     */
    protected String getSection(String appName) {
        if (TextUtils.isEmpty(appName)) {
            return "";
        }
        SectionLocaleUtils util = SectionLocaleUtils.getInstance();
        return util.getLabel(appName);
    }

    /**
     * get the section name through its parent position.
     * @param position the position of the element
     * @return the name will be returned, may be empty but never be null.
     */
    @Override
    public String getSectionNameByPosition(int position) {
        // Position is a group index. mSectionList is filled only by getAllSections, so this
        // returns empty before that call.
        if (null == mSectionList) {
            return "";
        }
        if (position >= 0 && position < mSectionList.size()) {
            return mSectionList.get(position);
        }
        return "";
    }

    @Override
    public int getCellWidth() {
        // The cell width is the popup height scaled by the icon scale.
        final int popUpHeight = getResources().getDimensionPixelSize(R.dimen.alphaindexer_popup_height);
        // The product is truncated toward zero, e.g. a 96 px popup at scale 0.9 gives 86.
        return (int) (popUpHeight * CellNumCalculator.getInstance(getContext()).getIconScale());
    }

    @Override
    public int getContentPaddingStart() {
        return 0;
    }

    @Override
    public boolean isDigitLast() {
        return false;
    }

    @Override
    public boolean isValidSectionNameForVisiblePosition(int position) {
        return true;
    }

    @Override
    public Object[] getAllSections() {
        // Sections are built once and cached, and later calls return the cache even if the groups
        // change. With no adapter or inventory, an uncached empty array is returned, so a later
        // call tries again.
        if (null == mSections) {
            HwExpandableAdapter adapter = getExpandableAdapter();
            if (null == adapter) {
                return new String[0];
            }
            HwExpandableAdapter.Inventory inventory = adapter.getInventory();
            if (null == inventory) {
                return new String[0];
            }
            int count = inventory.getGroupCount();
            // One entry per group, in group order, so section indices line up with group indices
            // and duplicate labels are kept.
            String[] sections = new String[count];
            for (int i = 0; i < count ; i++) {
                String groupName = getAppNameByGroupIndex(i);
                String section = getSection(groupName);
                sections[i] = section;
            }
            mSections = sections;
            mSectionList = getListFromSections(sections);
        }
        return mSections;
    }

    abstract String getAppNameByGroupIndex(int groupIndex);

    /**
     * Converts an String array to a {@link LinkedList<String>} object.
     * @param sections The string array you need to convert.
     * @return converted list
     */
    private LinkedList<String> getListFromSections(String[] sections) {
        LinkedList<String> list = new LinkedList<String>();
        if (null == sections) {
            return list;
        }
        for (String section : sections) {
            list.add(section);
        }
        return list;
    }

    @Override
    public void scrollToPositionAtSectionName(String subTitle) {
        HwExpandableAdapter expandableAdapter = getExpandableAdapter();
        if (null == expandableAdapter) {
            return;
        }
        HwExpandableAdapter.Inventory inventory = expandableAdapter.getInventory();
        if (null == inventory) {
            return;
        }
        int groupCount = inventory.getGroupCount();
        int firstSubTitleItemIndex = -1;
        int groupExpandAboveIndex = 0;
        //Find the first group of the sub-title, counting the expanded groups above it
        for (int i = 0; i < groupCount; i++) {
            String groupName = getAppNameByGroupIndex(i);
            String sectionName = getSection(groupName);
            if (subTitle.equals(sectionName)) {
                firstSubTitleItemIndex = i;
                break;
            }
            if (expandableAdapter.isExpanded(i)) {
                groupExpandAboveIndex ++;
            }
        }
        //Offset the position by the expanded groups above
        int pos = firstSubTitleItemIndex + groupExpandAboveIndex;
        // Positions outside the adapter's item range are dropped instead of scrolled to.
        if (pos < 0 || pos >= expandableAdapter.getItemCount()) {
            return;
        }
        smoothScrollToPosition(pos);
    }

    public List<String> getSectionList() {
        // Null until getAllSections has built the cache.
        return mSectionList;
    }

    @Override
    public void scrollToBottom() {
        HwExpandableAdapter expandableAdapter = getExpandableAdapter();
        if (null == expandableAdapter) {
            return;
        }
        smoothScrollToPosition(expandableAdapter.getItemCount() - 1);
    }

    @Override
    public void scrollToTop() {
        smoothScrollToPosition(0);
    }

    @Override
    public boolean getIsAlphaItemEvent() {
        return mIsAlphaItemEvent;
    }

    @Override
    public void onScrollCompleted() {
        Logger.verbose("FormCombinationExpandableRecyclerView onScrollCompleted");
    }

    @Override
    public void onScrollStarted() {
        Logger.verbose("FormCombinationExpandableRecyclerView onScrollStarted");
    }

    /**
     * Returns the title of the top located sub-title.
     * @param position The position of the top located sub-title
     * @return table of contents text content
     */
    public String getHeadPositionSection(int position) {
        // Reads the cache built by getAllSections, so this is empty before that call or when
        // position is out of range.
        if (null == mSections || position < 0 || position > mSections.length - 1) {
            return "";
        }
        return mSections[position];
    }

    @Override
    public void setIsAlphaItemEvent(boolean isAlphaItemEvent) {
        mIsAlphaItemEvent = isAlphaItemEvent;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Each new gesture starts as a non-alpha-index event.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            setIsAlphaItemEvent(false);
        }
        return super.onInterceptTouchEvent(event);
    }
}
