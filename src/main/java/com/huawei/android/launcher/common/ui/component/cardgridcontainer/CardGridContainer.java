/*
 * A FrameLayout for the card grid: both constructors end in the three-argument one, and once
 * inflation finishes it looks up its child with id recycler_view as a CardGridRecyclerView.
 */
package com.huawei.android.launcher.common.ui.component.cardgridcontainer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.huawei.android.launcher.common.R;

public class CardGridContainer extends FrameLayout {
    public CardGridContainer(Context context, AttributeSet attrs) {
        // Passing 0 as defStyleAttr applies no default style attribute.
        this(context, attrs, 0);
    }

    public CardGridContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        CardGridRecyclerView recyclerView = findViewById(R.id.recycler_view);
    }
}
