package com.huawei.android.launcher.superrecents.move;

import java.util.List;

/**
 * Listens for state changes and business conflicts of a window move.
 */
public interface MoveWindowListener {
    /**
     * Called when the state of the move session changes.
     *
     * @param moveWindowSession moveWindowSession
     * @param state state
     */
    void onStateChanged(MoveWindowSession moveWindowSession, int state);

    /**
     * Called when the move conflicts with a running business.
     *
     * @param moveWindowSession moveWindowSession
     * @param businessName businessName
     * @param param param
     * @param callback callback
     * @return true if the conflict is handled
     */
    default boolean onBusinessConflict(MoveWindowSession moveWindowSession, String businessName, List<String> param,
            ConflictCallback callback) {
        // False reports the conflict as not handled, so listeners that ignore conflicts need not
        // override this method.
        return false;
    }
}
