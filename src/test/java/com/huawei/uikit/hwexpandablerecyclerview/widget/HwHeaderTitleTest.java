/*
 * Checks that the header title's show mode attribute picks its layout. A header built without
 * attributes uses WITH_IMAGE, and its layout has the expand button. With hwHeaderShowMode set to
 * "onlyText", the mode is ONLY_TEXT and the layout keeps the title but has no expand button.
 */
package com.huawei.uikit.hwexpandablerecyclerview.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.util.AttributeSet;

import com.huawei.uikit.hwexpandablerecyclerview.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HwHeaderTitleTest {
    @Test
    public void showModeAttributeChoosesTheLayoutAndDefaultsToWithImage() {
        // Both headers are built in the same created activity, so the default header and the
        // text-only header differ only in the attribute set.
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();

        HwHeaderTitle plain = new HwHeaderTitle(activity);
        assertEquals(HwHeaderTitle.ShowMode.WITH_IMAGE, plain.getShowMode());
        assertNotNull(plain.findViewById(R.id.hwexpandablerecyclerview_header_expandable_button));

        // The attribute value is the XML name "onlyText", which must resolve to
        // ShowMode.ONLY_TEXT.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.hwHeaderShowMode, "onlyText").build();
        HwHeaderTitle textOnly = new HwHeaderTitle(activity, attrs);
        assertEquals(HwHeaderTitle.ShowMode.ONLY_TEXT, textOnly.getShowMode());
        // The expand button is missing from the text-only layout, yet the title view lookup below
        // still succeeds, so the two layouts share the title view.
        assertNull(textOnly.findViewById(R.id.hwexpandablerecyclerview_header_expandable_button));
        assertNotNull(textOnly.findViewById(R.id.hwexpandablerecyclerview_header_title));
    }
}
