package com.huawei.android.launcher.castworkspace.component.cardview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.huawei.android.launcher.castworkspace.R;
import com.huawei.uikit.hwadvancedcardview.widget.HwAdvancedCardView;

/**
 * A folder card of the cast desktop (layout cast_card_view): a round-corner card that holds the folder's
 * content view, with the folder title below it.
 */
public class CastFolderView extends FrameLayout {
    /**
     * Container type of a folder in the dock, which shows no title.
     */
    private static final int CONTAINER_DOCK = 1;

    private HwAdvancedCardView mRoundCornerView;

    private TextView mTextView;

    private View mContentView;

    public CastFolderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mRoundCornerView = findViewById(R.id.cast_card_round_corner);
        mTextView = findViewById(R.id.cast_card_title);
    }

    public HwAdvancedCardView getRoundCornerView() {
        return mRoundCornerView;
    }

    public TextView getTextView() {
        return mTextView;
    }

    public View getContentView() {
        return mContentView;
    }

    public void setContentView(View contentView) {
        mContentView = contentView;
    }

    public void setTitle(CharSequence title) {
        if (mTextView != null) {
            mTextView.setText(title);
        }
    }

    /**
     * A dock folder (type 1) hides the title; other containers show it.
     */
    public void setContainerType(int containerType) {
        if (mTextView != null) {
            mTextView.setVisibility(containerType == CONTAINER_DOCK ? View.GONE : View.VISIBLE);
        }
    }
}
