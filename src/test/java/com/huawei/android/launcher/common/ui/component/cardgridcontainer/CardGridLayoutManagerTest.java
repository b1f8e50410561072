/*
 * Fills a RecyclerView, driven by the card grid manager, from a two-item list and lays it out at a
 * fixed 400 by 200 pixels. It then removes one item and lays out again, expecting one child view
 * for each remaining card.
 */
package com.huawei.android.launcher.common.ui.component.cardgridcontainer;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays out a list with the card grid manager.
 */
@RunWith(RobolectricTestRunner.class)
public class CardGridLayoutManagerTest {
    @Test
    public void laysOutCardsAndDropsARemovedOne() {
        List<String> cards = new ArrayList<>(List.of("a", "b"));
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        // With no item animator, the removed view leaves at once instead of lingering as a
        // disappearing child during the second count.
        list.setItemAnimator(null);
        list.setLayoutManager(new CardGridLayoutManager());
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // Plain empty views, since the test counts children, not their content.
                return new RecyclerView.ViewHolder(new View(parent.getContext())) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return cards.size();
            }
        });
        layout(list);
        assertEquals(2, list.getChildCount());
        cards.remove(1);
        // The backing list shrinks first, so getItemCount already agrees with the removal notice.
        list.getAdapter().notifyItemRemoved(1);
        layout(list);
        assertEquals(1, list.getChildCount());
    }

    private static void layout(RecyclerView list) {
        // Exact specs give measure and layout a known size, and both run right here before the
        // count is read.
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 200);
    }
}
