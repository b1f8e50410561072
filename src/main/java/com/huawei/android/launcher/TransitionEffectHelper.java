/*
 * Builds the list of page transition effects once, in the constructor, from an XML resource, using
 * the two-panel variant when RoPropConstant.FOLD_DEVICE_TWO_PANELS_ENABLE is set. Each item
 * element that has a title, an icon and a type becomes a TransitionEffectItem, with page-type
 * items kept only when Settings enables them. The item at the reset index is then retitled with
 * the default effect label and moved to the front. getTransitionItems hands out the internal list
 * itself.
 */
package com.huawei.android.launcher;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.Xml;

import com.huawei.android.launcher.utils.HideApiManager;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.RoPropConstant;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The helper class for get effect info.
 */
public class TransitionEffectHelper {
    /**
     * Attributes are looked up only in this namespace; an attribute in any other namespace reads
     * as missing.
     */
    private static final String XMLNS = "http://schemas.android.com/apk/res/com.huawei.android.launcher";

    private List<TransitionEffectItem> mTransitionEffectItems = new ArrayList<TransitionEffectItem>(16);

    private final LauncherApplication mApp;

    public TransitionEffectHelper() {
        mApp = LauncherApplication.getActiveInstance();
        readTransitionItemsConfig();
    }

    /**
     *  read and load transition by xml
     */
    private void readTransitionItemsConfig() {
        // Clearing first means a repeated load replaces the list instead of appending duplicates.
        mTransitionEffectItems.clear();
        XmlResourceParser xmlResourceParserItems;
        if (RoPropConstant.FOLD_DEVICE_TWO_PANELS_ENABLE) {
            xmlResourceParserItems = mApp.getResources().getXml(R.xml.transition_items_fold_two_panels_enable);
        } else {
            xmlResourceParserItems = mApp.getResources().getXml(R.xml.transition_items);
        }
        // Try-with-resources closes the parser even when loading or reordering throws; items added
        // before a failure stay in the list.
        try (XmlResourceParser items = xmlResourceParserItems) {
            loadTransitionItemsFromXml(items);
            // The reset index counts positions in the filtered list, not in the XML: if the second
            // of five items is a skipped page type, index 2 names the fourth XML item.
            int defaultEffectValue = Settings.getResetEffectIndex();
            Logger.info("TransitionEffectHelper ", "readTransitionItemsConfig:" + defaultEffectValue);
            adjustEffectItemOrder(mTransitionEffectItems, defaultEffectValue);
        } catch (Exception e) {
            Logger.warn("TransitionEffectHelper ", "load local transition_items occur exception");
        }
    }

    /**
     *  move the default effect item to the front and give it the default title
     */
    private void adjustEffectItemOrder(List<TransitionEffectItem> effectItems, int index) {
        // An out-of-range index, such as -1 or the list size, leaves the order and titles
        // untouched.
        if ((index >= 0) && (index < effectItems.size())) {
            TransitionEffectItem effectItem = effectItems.get(index);
            effectItem.setEffectTitles(mApp.getResources().getString(R.string.default_effect));
            // Removing and inserting at 0 shifts earlier items right by one: [A, B, C] with index
            // 2 becomes [C, A, B], with C retitled.
            effectItems.remove(index);
            effectItems.add(0, effectItem);
        }
    }

    /**
     * load transition items from xml
     *
     * @param parser parser of the transition items xml
     * @return number of loaded items
     */
    private int loadTransitionItemsFromXml(XmlPullParser parser) {
        int count = 0;
        try {
            AttributeSet attrs = Xml.asAttributeSet(parser);
            HideApiManager.beginDocument(parser, "transitions");
            // The root depth lets the loop skip nested end tags and stop at the root's own end tag
            // or at end of document.
            int depth = parser.getDepth();
            int type;
            Resources res = mApp.getResources();
            while (((type = parser.next()) != XmlPullParser.END_TAG ||
                    parser.getDepth() > depth) &&
                    type != XmlPullParser.END_DOCUMENT) {
                if (type != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                if (!"item".equals(name)) {
                    continue;
                }
                // -1 marks a missing attribute; the icon must also be a positive resource id.
                int resid = attrs.getAttributeResourceValue(XMLNS, "title", -1);
                int iconId = attrs.getAttributeResourceValue(XMLNS, "icon", -1);
                String typeName = attrs.getAttributeValue(XMLNS, "type");
                // Items lacking any of title, icon or type are skipped silently and not counted.
                if ((resid != -1) && (iconId > 0) && (typeName != null)) {
                    if (!"TRANS_TYPE_PAGE".equals(typeName) || Settings.getTransPageEnabled()) {

                        TransitionEffectItem item = new TransitionEffectItem(res.getString(resid), iconId, typeName);
                        mTransitionEffectItems.add(item);
                        count++;
                    }
                }
            }
        } catch (XmlPullParserException e) {
            Logger.warn("TransitionEffectHelper ", "loadTranstionItemsFromXml. parsing failed.");
        } catch (IOException e) {
            Logger.warn("TransitionEffectHelper ", "loadTranstionItemsFromXml. parsing error.");
        } catch (RuntimeException e) {
            Logger.warn("TransitionEffectHelper ", "loadTranstionItemsFromXml. Got unexpected exception.");
        }
        return count;
    }

    /**
     * get the transition items
     *
     * @return List
     */
    public List<TransitionEffectItem> getTransitionItems() {
        return mTransitionEffectItems;
    }
}
