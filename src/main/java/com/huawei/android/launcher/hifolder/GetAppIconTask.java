/*
 * Loads an app icon off the main thread from the HiFolder image content URI, keyed by the given
 * URL, and sets it as the top compound drawable of a TextView. doInBackground fetches the bytes
 * and converts them with HiFolderTools.getDrawableFromByte, which falls back to a default icon
 * when no bytes arrive. onPostExecute applies the result on the UI thread if the view still
 * exists.
 */
package com.huawei.android.launcher.hifolder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.TextView;

import com.huawei.android.launcher.IconBitmapUtils;
import com.huawei.android.launcher.utils.Logger;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class GetAppIconTask extends AsyncTask<Void, Integer, Drawable> {

    private Context mContext;
    private String mUrl;
    /**
     * The view is held weakly so a pending task does not keep a discarded view alive.
     */
    private WeakReference<TextView> mView;

    public GetAppIconTask(Context context, TextView view, String url) {
        mContext = context;
        mView = new WeakReference<>(view);
        mUrl = url;
    }

    @Override
    protected Drawable doInBackground(Void... params) {
        long start = System.currentTimeMillis();

        Logger.info("GetAppIconTask", "doInBackground start!");
        byte[] data = IconBitmapUtils.getImageFromDownloadUrl(
                "content://com.huawei.hifolder.imageservice.CONTENT_URI/item/", mUrl);
        Logger.ii("GetAppIconTask",
                String.format(Locale.ENGLISH, "cost time: %d", (System.currentTimeMillis() - start)));
        // The returned drawable already has its bounds set, which setCompoundDrawables needs to
        // size the icon.
        return HiFolderTools.getDrawableFromByte(mContext, data);
    }

    @Override
    protected void onPostExecute(Drawable result) {
        // The result is null only when mContext is null. A collected view also skips the update.
        if (mView.get() != null && result != null) {
            mView.get().setCompoundDrawables(null, result, null, null);
        }
    }
}
