/*
 * Exposes the cast sink's wallpaper to the UI as LiveData. The constructor registers a lazily
 * created callback with the CastCollaborationManager singleton and posts the current wallpaper
 * from CastUtil as the first value. Later wallpaper changes arrive through that callback and are
 * posted to the same LiveData. onCleared unregisters the callback so the singleton stops
 * referencing this ViewModel.
 */
package com.huawei.android.launcher.castworkspace.model;

import android.app.Application;
import android.graphics.Bitmap;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.huawei.android.launcher.castworkspace.service.CastCollaborationManager;
import com.huawei.android.launcher.castworkspace.utils.CastUtil;
import com.huawei.android.launcher.castworkspace.utils.Logger;

/**
 * 投屏ViewModel
 *
 */
public class CastViewModel extends AndroidViewModel {
    /**
     * Both the initial value and later updates use postValue, so they may come from any thread and
     * are delivered to observers on the main thread.
     */
    private final MutableLiveData<Bitmap> mSinkWallpaperBitmap = new MutableLiveData<>();

    private CastCollaborationManager.SinkDataChangeCallback mSinkDataChangeCallback;

    public CastViewModel(Application application) {
        super(application);
        CastCollaborationManager.getInstance().registerSinkDataChangeCallback(getSinkDataChangeCallback());
        // 初始化壁纸图像
        mSinkWallpaperBitmap.postValue(CastUtil.getWallPaper());
    }

    /**
     * The callback is created once and cached, so the instance that onCleared unregisters is the
     * same one that was registered.
     */
    private CastCollaborationManager.SinkDataChangeCallback getSinkDataChangeCallback() {
        if (mSinkDataChangeCallback == null) {
            mSinkDataChangeCallback = bitmap -> {
                Logger.info("CastViewModel", "sink wallpaper changed");
                mSinkWallpaperBitmap.postValue(bitmap);
            };
        }
        return mSinkDataChangeCallback;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        if (mSinkDataChangeCallback != null) {
            CastCollaborationManager.getInstance().unregisterSinkDataChangeCallback(mSinkDataChangeCallback);
        }
    }

    public MutableLiveData<Bitmap> getSinkWallpaperBitmap() {
        return mSinkWallpaperBitmap;
    }
}
