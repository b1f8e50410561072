/*
 * Stand-in for Huawei's framework callback huawei.android.widget.SwipeDismissCallback: told when a swipe
 * item of a BaseSwipeAdapter is swiped all the way out.
 */
package huawei.android.widget;

public interface SwipeDismissCallback {
    void onDismiss(int position);
}
