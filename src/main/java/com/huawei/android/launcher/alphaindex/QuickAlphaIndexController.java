/*
 * Connects an alphabet index to a RecyclerView through the session: picking a letter raises the
 * session's alpha-item flag, starts a scroll and jumps to that section, and releasing clears the
 * flag and completes the scroll. List scrolls highlight the section of the first visible item,
 * except while the flag is set, so during a drag the index keeps the finger's letter. Nothing is
 * wired until setOnListen is called.
 */
package com.huawei.android.launcher.alphaindex;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Joins a list to its alphabet index: a letter picked on the index scrolls the list to its section,
 * and scrolling the list highlights the section at its top.
 */
public class QuickAlphaIndexController {
    private final RecyclerView mRecyclerView;

    private final QuickAlphaIndexSessionAndScroll mSession;

    private final AlphaIndexViewGroup mAlphaIndexView;

    public QuickAlphaIndexController(RecyclerView recyclerView, QuickAlphaIndexSessionAndScroll session,
            AlphaIndexViewGroup alphaIndexView) {
        mRecyclerView = recyclerView;
        mSession = session;
        mAlphaIndexView = alphaIndexView;
    }

    /**
     * Starts listening to the index and to the list's scroll.
     */
    public void setOnListen() {
        // With any part missing, nothing is wired at all.
        if (mRecyclerView == null || mSession == null || mAlphaIndexView == null) {
            return;
        }
        mAlphaIndexView.setSections(mSession.getAllSections());
        int[] location = new int[2];
        // The window position is read once here, so it is only meaningful when the list is already
        // laid out.
        mRecyclerView.getLocationInWindow(location);
        mAlphaIndexView.setPopupGeometry(mSession.getCellWidth(), location[0] + mSession.getContentPaddingStart());
        mAlphaIndexView.setOnAlphaTouchListener(new AlphaIndexViewGroup.OnAlphaTouchListener() {
            @Override
            public void onAlphaSelected(String section) {
                // The flag is raised before the scroll, so onScrolled calls caused by the jump
                // don't replace the picked letter.
                mSession.setIsAlphaItemEvent(true);
                mSession.onScrollStarted();
                mSession.scrollToPositionAtSectionName(section);
            }

            @Override
            public void onAlphaReleased() {
                mSession.setIsAlphaItemEvent(false);
                mSession.onScrollCompleted();
            }
        });
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                updateSelectedSection();
            }
        });
        // Highlights the current top section before any scroll happens.
        updateSelectedSection();
    }

    public void scrollToTop() {
        if (mSession != null) {
            mSession.scrollToTop();
        }
    }

    private void updateSelectedSection() {
        // Only a LinearLayoutManager, GridLayoutManager included, can report the first visible
        // position here.
        if (mSession.getIsAlphaItemEvent() || !(mRecyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        int position = ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        // NO_POSITION comes back when the list shows no items.
        if (position != RecyclerView.NO_POSITION && mSession.isValidSectionNameForVisiblePosition(position)) {
            mAlphaIndexView.setSelectedSection(mSession.getSectionNameByPosition(position));
        }
    }
}
