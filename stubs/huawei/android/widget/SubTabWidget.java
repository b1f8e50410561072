/*
 * Stand-in for the framework's tab strip, huawei.android.widget.SubTabWidget, with its SubTab and
 * SubTabListener: the UI kit tab strip stand-in (HwSubTabWidget) under the framework's names. It
 * manages no fragments, so the transaction that it passes is null.
 */
package huawei.android.widget;

import android.app.FragmentTransaction;
import android.content.Context;
import android.util.AttributeSet;

import com.huawei.uikit.hwsubtab.widget.HwSubTab;
import com.huawei.uikit.hwsubtab.widget.HwSubTabListener;
import com.huawei.uikit.phone.hwsubtab.widget.HwSubTabWidget;

public class SubTabWidget extends HwSubTabWidget {
    public SubTabWidget(Context context) {
        super(context);
    }

    public SubTabWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public SubTab newSubTab(CharSequence text) {
        return new SubTab(text);
    }

    /** Told when a tab is selected, left or selected again. */
    public interface SubTabListener {
        void onSubTabSelected(SubTab subTab, FragmentTransaction ft);

        void onSubTabUnselected(SubTab subTab, FragmentTransaction ft);

        void onSubTabReselected(SubTab subTab, FragmentTransaction ft);
    }

    /** One titled tab, with an id and a tag of the caller's. */
    public static class SubTab extends HwSubTab {
        private int mSubTabId;

        private Object mTag;

        public SubTab(CharSequence text) {
            super(text);
        }

        public void setSubTabId(int subTabId) {
            mSubTabId = subTabId;
        }

        public void setTag(Object tag) {
            mTag = tag;
        }

        public Object getTag() {
            return mTag;
        }

        public SubTab setSubTabListener(SubTabListener listener) {
            setSubTabListener(new HwSubTabListener() {
                @Override
                public void onSubTabSelected(HwSubTab tab, androidx.fragment.app.FragmentTransaction ft) {
                    listener.onSubTabSelected(SubTab.this, null);
                }

                @Override
                public void onSubTabUnselected(HwSubTab tab, androidx.fragment.app.FragmentTransaction ft) {
                    listener.onSubTabUnselected(SubTab.this, null);
                }

                @Override
                public void onSubTabReselected(HwSubTab tab, androidx.fragment.app.FragmentTransaction ft) {
                    listener.onSubTabReselected(SubTab.this, null);
                }
            });
            return this;
        }
    }
}
