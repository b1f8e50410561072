/*
 * Styles preference rows as grouped cards. For each bound row it works out whether the preference
 * is the first, a middle, the last or the only visible member of its PreferenceCategory. It then
 * uses that code to turn off dividers at the card edges, set the top and bottom padding of
 * card_area, and pick the card background through CardDrawer. Finally it clears the row's own
 * background. The style codes are built by OR-ing bits, so a preference that is both first and
 * last comes out as the alone code.
 */
package com.huawei.android.launcher.preference.manager;

import android.content.Context;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceViewHolder;

import com.huawei.android.launcher.R;
import com.huawei.android.launcher.preference.SettingSwitchPreference;
import com.huawei.android.launcher.utils.Logger;

public class CardStyleManager {
    private static final String TAG = "CardStyleManager";

    /**
     * Same values as in CardDrawer, which decodes them, so the two sets must stay equal; in
     * getChildCardType top 3 | bottom 5 = 7 (alone).
     */
    private static final int CARD_STYLE_MIDDLE = 1;

    private static final int CARD_STYLE_TOP = 3;

    private static final int CARD_STYLE_BUTTOM = 5;

    private static final int CARD_STYLE_ALONE = 7;

    // 构造函数
    public CardStyleManager() {
        Logger.verbose(TAG);
    }

    // 绑定ViewHolder
    public void onBindViewHolder(Preference perference, PreferenceViewHolder holder) {
        if (perference == null || holder == null) {
            Logger.err(TAG, "params null");
            return;
        }
        View itemView = holder.itemView;
        if (itemView == null) {
            Logger.err(TAG, "itemView null");
            return;
        }
        // Computed on every bind, because showing or hiding a sibling changes which preference is
        // first or last.
        int type = getCardType(perference);
        updateDivider(holder, type);
        updateCardMargin(itemView, type);
        CardDrawer.setViewCardBackground(itemView, type, isNeedPressBackground(perference));
        // The item view background is cleared, so the visible card shape comes only from the
        // drawable set on card_area just above.
        ViewCompat.setBackground(itemView, null);
    }

    // 更新分割线
    private void updateDivider(PreferenceViewHolder holder, int type) {
        // Dividers are turned off only at card edges, so middle rows (code 1) keep both the
        // divider above and the one below.
        if (type == CARD_STYLE_ALONE) {
            holder.setDividerAllowedAbove(false);
            holder.setDividerAllowedBelow(false);
        } else if (type == CARD_STYLE_TOP) {
            holder.setDividerAllowedAbove(false);
        } else if (type == CARD_STYLE_BUTTOM) {
            holder.setDividerAllowedBelow(false);
        }
    }

    public void updateCardMargin(View itemView, int type) {
        if (itemView == null) {
            Logger.ii(TAG, "updateCardMargin itemView is null");
            return;
        }
        // Only the outer edges of a card get padding; for example, a bottom row (5) gets top 0 and
        // bottom card_list_padding_top, and an alone row (7) gets both.
        int top = type == CARD_STYLE_TOP || type == CARD_STYLE_ALONE ? getCardMargin(itemView.getContext()) : 0;
        int buttom = type == CARD_STYLE_BUTTOM || type == CARD_STYLE_ALONE ? getCardMargin(itemView.getContext()) : 0;
        View cardArea = itemView.findViewById(R.id.card_area);
        if (cardArea == null) {
            return;
        }
        // Start and end padding are kept as they are, so only the vertical card edges change.
        cardArea.setPaddingRelative(cardArea.getPaddingStart(), top, cardArea.getPaddingEnd(), buttom);
    }

    public int getCardMargin(Context context) {
        if (context == null) {
            return 0;
        }
        // The card_list_padding_top dimension is used for both the top and the bottom padding.
        return context.getResources().getDimensionPixelSize(R.dimen.card_list_padding_top);
    }

    // 是否需要按压背景
    private boolean isNeedPressBackground(Preference preference) {
        // Non-selectable rows always get the no-press drawable; switch rows get it too even when
        // selectable, so only other selectable preferences show a press state.
        if (!preference.isSelectable()) {
            return false;
        }

        return !(preference instanceof SettingSwitchPreference);
    }

    private int getCardType(Preference preference) {
        PreferenceGroup parent = preference.getParent();
        // Preferences directly under a group that is not a PreferenceCategory, such as the root
        // screen, are drawn as a standalone card.
        if (parent instanceof PreferenceCategory) {
            return getChildCardType((PreferenceCategory) parent, preference);
        } else {
            return CARD_STYLE_ALONE;
        }
    }

    /**
     * Matching is by reference against the first and last visible children. For visible a, b, c: a
     * is 3, b is 1 and c is 1|5 = 5; a single visible child is 3|5 = 7. A hidden child gets 1 or
     * 5, but hidden rows are not bound.
     */
    private int getChildCardType(PreferenceCategory parent, Preference perference) {
        Preference firstPreference = getFirstVisiblePreference(parent);
        Preference lastPreference = getLastVisiblePreference(parent);

        int type = 0;
        if (perference == firstPreference) {
            type |= CARD_STYLE_TOP;
        } else {
            type |= CARD_STYLE_MIDDLE;
        }
        if (perference == lastPreference) {
            type |= CARD_STYLE_BUTTOM;
        }
        return type;
    }

    /**
     * Scans from the end; returns null when the group is null, empty or has no visible child.
     */
    public Preference getLastVisiblePreference(PreferenceGroup pg) {
        if (pg == null) {
            return null;
        }
        for (int i = pg.getPreferenceCount() - 1; i >= 0; --i) {
            Preference preference = pg.getPreference(i);
            if (preference.isVisible()) {
                return preference;
            }
        }
        return null;
    }

    /**
     * Scans from the start and stops at the first visible child; returns null under the same
     * conditions as the reverse scan.
     */
    public Preference getFirstVisiblePreference(PreferenceGroup pg) {
        if (pg == null) {
            return null;
        }
        for (int i = 0, cout = pg.getPreferenceCount(); i < cout; ++i) {
            Preference preference = pg.getPreference(i);
            if (preference.isVisible()) {
                return preference;
            }
        }
        return null;
    }
}
