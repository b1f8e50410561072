/*
 * Stand-in for Huawei's framework dialog huawei.android.app.HwProgressDialog, which no registry
 * serves: the framework's android.app.ProgressDialog (a spinner with a message) that it restyles.
 */
package huawei.android.app;

import android.app.ProgressDialog;
import android.content.Context;

public class HwProgressDialog extends ProgressDialog {
    public HwProgressDialog(Context context) {
        super(context);
    }
}
