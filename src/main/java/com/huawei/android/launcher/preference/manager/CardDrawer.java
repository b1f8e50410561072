/*
 * Maps a card's position in its group (top, middle, bottom or alone) to a rounded-corner
 * background drawable and applies it to the card_area child of a list row. setViewCardBackground
 * finds that child and asks getCardBackgroundResId for the drawable, which picks the pressable or
 * the non-pressable variant of each shape.
 */
package com.huawei.android.launcher.preference.manager;

import android.view.View;

import com.huawei.android.launcher.R;
import com.huawei.android.launcher.utils.Logger;

import java.util.Locale;

/**
 *  设置卡片背景资源id
 */
public class CardDrawer {
    private static final String TAG = "CardDrawer";

    /**
     * Position codes combine by bitwise OR in the caller: top 3 | bottom 5 gives alone 7, and
     * middle 1 | bottom 5 gives bottom 5.
     */
    private static final int CARD_STYLE_MIDDLE = 1;

    private static final int CARD_STYLE_TOP = 3;

    private static final int CARD_STYLE_BUTTOM = 5;

    private static final int CARD_STYLE_ALONE = 7;

    // 根据卡片类型设置card_area的背景
    public static void setViewCardBackground(View view, int cardType, boolean isNeedPressBackground) {
        if (view == null) {
            Logger.err(TAG, "setViewCardBackground view is null");
            return;
        }
        // Returns early when the row has no card_area, so the background is applied only inside
        // rows whose layout contains that child.
        View cardArea = view.findViewById(R.id.card_area);
        if (cardArea == null) {
            Logger.err(TAG, "setViewCardBackground cardArea is null");
            return;
        }
        cardArea.setBackgroundResource(getCardBackgroundResId(cardType, isNeedPressBackground));
    }

    /**
     * 获取资源ID
     * @param type 类型
     * @param isNeedPressBackgroud 是否需要按压背景
     * @return 资源ID
     */
    private static int getCardBackgroundResId(int type, boolean isNeedPressBackgroud) {
        // Stays 0 for any code outside the four styles, for example 2, and
        // setBackgroundResource(0) then removes the card_area background.
        int resId = 0;
        Logger.info(TAG, String.
                format(Locale.ENGLISH, "getCardBackgroundResId type=%d isNeedPressBackgroud=%b", type, isNeedPressBackgroud));
        switch (type) {
            case CARD_STYLE_TOP:
                resId = isNeedPressBackgroud ? R.drawable.card_top_coner_bg
                        : R.drawable.card_top_coner_no_press_bg;
                break;
            case CARD_STYLE_MIDDLE:
                resId = isNeedPressBackgroud ? R.drawable.card_no_coner_bg
                        : R.drawable.card_no_coner_no_press_bg;
                break;
            case CARD_STYLE_BUTTOM:
                resId = isNeedPressBackgroud ? R.drawable.card_buttom_coner_bg
                        : R.drawable.card_buttom_coner_no_press_bg;
                break;
            case CARD_STYLE_ALONE:
                resId = isNeedPressBackgroud ? R.drawable.card_full_coner_bg
                        : R.drawable.card_full_coner_no_press_bg;
                break;
            default:
                break;
        }
        return resId;
    }
}
