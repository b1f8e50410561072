/*
 * Shows a vertical page with a title, a description and a looping video in a square frame inside a
 * scroll view, with a still frame of the video as a placeholder until rendering starts.
 * setIntroducePageInfo fills the texts and picks the video path. The SurfaceHolder callbacks
 * create, prepare and release the MediaPlayer, and the host forwards onResume, onPause and
 * onDestroy. startPlayVideo is called from onResume, surfaceCreated and onPrepared, and it starts
 * playback only once the host is resumed and the player is prepared, so whichever of these comes
 * last begins playback. Pausing saves the position so the next start seeks back to it.
 */
package com.huawei.android.launcher.newhomescreen.introduce;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.android.launcher.R;
import com.huawei.android.launcher.layout.LayoutUtil;
import com.huawei.android.launcher.newhomescreen.util.NewHomeScreenUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.wallpaper.WallpaperUtil;
import com.huawei.uikit.hwscrollview.widget.HwScrollView;

import java.io.IOException;
import java.math.BigDecimal;

public class IntroduceVedioView extends LinearLayout implements SurfaceHolder.Callback {
    private static final String INTRODUCE_VIDEO_VIEW = "IntroduceVideoView";

    private ImageView mImageView;
    private TextView mTextTitle;

    private TextView mTextContent;

    private MediaPlayer mMediaPlayer;

    /**
     * Playback position in milliseconds saved by stopPlayVideo; 0 means start from the beginning
     * without seeking.
     */
    private int mCurrentPosition;

    private HwScrollView mScrollView;

    private SquaresRelativeLayout mContainer;

    private SurfaceHolder mHolder;

    private SurfaceView mSurfaceView;

    private String mPageVideo;

    /**
     * Set by onResume and cleared by onPause; playback never starts while it is false.
     */
    private boolean mIsActivityResume = false;

    /**
     * Cleared whenever surfaceCreated resets the player and set in onPrepared, so start is never
     * called on an unprepared player.
     */
    private boolean mIsPrepared = false;

    public IntroduceVedioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.new_home_introduce_vedio_page, this);
        initViews();
    }

    private void initViews() {
        mScrollView = (HwScrollView) findViewById(R.id.introduce_scroll_view);
        mTextTitle = (TextView) mScrollView.findViewById(R.id.new_home_introduce_title);
        mTextContent = (TextView) mScrollView.findViewById(R.id.new_home_introduce_description);
        mContainer = (SquaresRelativeLayout) mScrollView.findViewById(R.id.container);
        mSurfaceView = (SurfaceView) mScrollView.findViewById(R.id.video_view);
        mImageView = (ImageView) mScrollView.findViewById(R.id.place_holder);
        setImageViewSize();
        setTextColor();
        mHolder = mSurfaceView.getHolder();
        mHolder.addCallback(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int childCount = this.getChildCount();
        int height = 0;
        // Total height is the sum of the children's measured heights, for example 200 and 300 give
        // 500, so the view is as tall as its stacked content.
        for (int i = 0; i < childCount; i++) {
            View viewChild = this.getChildAt(i);
            measureChild(viewChild, widthMeasureSpec, heightMeasureSpec);
            height += viewChild.getMeasuredHeight();
        }
        Logger.dbg(INTRODUCE_VIDEO_VIEW, "onMeasure height =" + height);
        setMeasuredDimension(widthMeasureSpec, height);
    }

    private void setTextColor() {
        Context context = getContext();
        Resources resources = getResources();
        if (context == null || resources == null) {
            Logger.err(INTRODUCE_VIDEO_VIEW, "setTextColor fail for invalid param");
            return;
        }
        mTextTitle.setTextColor(resources.getColor(R.color.new_home_title_text_color, null));
        mTextContent.setTextColor(resources.getColor(R.color.new_home_description_text_color, null));
        // Day colours are set first and replaced only in night mode.
        if (WallpaperUtil.isInNightMode(context)) {
            mTextTitle.setTextColor(resources.getColor(R.color.new_home_title_text_color_night, null));
            mTextContent.setTextColor(resources.getColor(R.color.new_home_description_text_color_night, null));
        }
    }

    private void setImageViewSize() {
        Point point = LayoutUtil.getScreenRealSize(getContext());
        // Side = 0.95 × the smaller of half the screen height and the full width; for a 1080×2340
        // screen, half the height is 1170, so 1080 wins and the side is 1026 pixels.
        int minLength = point.y / 2;
        if (minLength >= point.x) {
            minLength = point.x;
        }
        int videoViewLength = getMultiplyValueFromFloatInt(0.95f, minLength);
        ViewGroup.LayoutParams params = mContainer.getLayoutParams();
        params.width = videoViewLength;
        params.height = videoViewLength;
        mContainer.setLayoutParams(params);
    }

    private int getMultiplyValueFromFloatInt(float multiplier, int multiplicand) {
        try {
            // String.valueOf turns 0.95f into "0.95", so the product uses exact decimal
            // arithmetic; intValue then drops the fraction, for example 0.95 × 1001 = 950.95 gives
            // 950.
            BigDecimal bigDecimal = (new BigDecimal(String.valueOf(multiplier))).multiply(
                    new BigDecimal(multiplicand));
            return bigDecimal.intValue();
        } catch (NumberFormatException e) {
            Logger.err(INTRODUCE_VIDEO_VIEW, "getMultiplyValueFromFloatInt: number format exception");
            return 0;
        }
    }

    public void setIntroducePageInfo(IntroducePageInfo introducePageInfo) {
        if (introducePageInfo == null) {
            return;
        }
        mTextTitle.setText(introducePageInfo.getPageTitleId());
        mTextContent.setText(introducePageInfo.getPageContentId());
        // surfaceCreated reads mPageVideo, which is set only here, as the player's data source.
        mPageVideo = NewHomeScreenUtil.getFilePath(introducePageInfo.getPageVideo());
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        media.setDataSource(mPageVideo);
        // A frame of the video stands in for the player until onInfo reports that rendering has
        // started.
        Bitmap bitmap = media.getFrameAtTime();
        mImageView.setImageBitmap(bitmap);
        try {
            // A failed release is only logged, so the page stays set.
            media.release();
        } catch (Exception e) {
            Logger.err(INTRODUCE_VIDEO_VIEW, "release media metadata retriever failed");
        }
    }

    public void onDestroy() {
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            // Reset then release frees the player; setting it to null lets a later surfaceCreated
            // build a new one.
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
            Logger.info(INTRODUCE_VIDEO_VIEW, "onDestroy");
        }

        if (mHolder != null) {
            // Unregistering stops later surface events from reaching this view.
            mHolder.removeCallback(this);
        }
    }

    private void startPlayVideo() {
        if (!mIsActivityResume) {
            return;
        }
        // Only a prepared, idle player is started, so repeated calls from the three triggers do
        // not restart it.
        if (mMediaPlayer != null && mIsPrepared && !mMediaPlayer.isPlaying()) {
            if (mCurrentPosition > 0) {
                // SEEK_CLOSEST_SYNC resumes from the sync frame nearest the saved position rather
                // than from the exact millisecond.
                mMediaPlayer.seekTo(mCurrentPosition, MediaPlayer.SEEK_CLOSEST_SYNC);
            }
            mMediaPlayer.start();
            Logger.info(INTRODUCE_VIDEO_VIEW, "startPlayVideo mCurrentPosition:" + mCurrentPosition);
        }
    }

    private void stopPlayVideo() {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            // The position must be read before pause.
            mCurrentPosition = mMediaPlayer.getCurrentPosition();
            mMediaPlayer.pause();
            Logger.info(INTRODUCE_VIDEO_VIEW, "stopPlayVideo mCurrentPosition:" + mCurrentPosition);
        }
    }

    public void onResume() {
        Logger.info(INTRODUCE_VIDEO_VIEW, "onResume startPlayVideo");
        mIsActivityResume = true;
        startPlayVideo();
    }

    public void onPause() {
        Logger.info(INTRODUCE_VIDEO_VIEW, "onPause stopPlayVideo");
        mIsActivityResume = false;
        stopPlayVideo();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mMediaPlayer == null) {
            initPlayer();
        }
        // reset discards any earlier preparation, so the flag stays cleared until the new
        // prepareAsync completes.
        mIsPrepared = false;
        mMediaPlayer.reset();
        mMediaPlayer.setDisplay(mHolder);
        try {
            mMediaPlayer.setDataSource(mPageVideo);
            mMediaPlayer.setLooping(true);
            // prepareAsync returns at once; onPrepared later starts playback if the host is
            // resumed.
            mMediaPlayer.prepareAsync();
        } catch (IOException e) {
            // On failure the player is never prepared, so no video plays and the placeholder stays
            // visible.
            Logger.err(INTRODUCE_VIDEO_VIEW, "mediaPlayer play video failed");
        }
        startPlayVideo();
        Logger.info(INTRODUCE_VIDEO_VIEW, "surfaceCreated");
    }

    private void initPlayer() {
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(mOnPreparedListener);
        mMediaPlayer.setOnInfoListener(mOnInfoListener);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mMediaPlayer != null) {
            // Saving the position first lets a recreated player resume from it.
            stopPlayVideo();
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
            Logger.info(INTRODUCE_VIDEO_VIEW, "surfaceDestroyed");
        }
        // The SurfaceView is detached from its parent and the placeholder is shown again.
        removeFromParentView();
        mImageView.setVisibility(View.VISIBLE);
    }

    private void removeFromParentView() {
        if (mSurfaceView != null && (mSurfaceView.getParent() instanceof ViewGroup)) {
            ((ViewGroup) mSurfaceView.getParent()).removeView(mSurfaceView);
        }
    }

    private MediaPlayer.OnPreparedListener mOnPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            mIsPrepared = true;
            if (!mMediaPlayer.isPlaying()) {
                mMediaPlayer.setDisplay(mHolder);
                // Starting here covers the case where the host resumed before preparation
                // finished.
                startPlayVideo();
                Logger.info(INTRODUCE_VIDEO_VIEW, "onPrepared");
            }
        }
    };

    private MediaPlayer.OnInfoListener mOnInfoListener = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            // The player has started rendering the first frame, hide the placeholder
            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                mImageView.setVisibility(View.GONE);
            }
            // Returning true marks every info event as handled.
            return true;
        }
    };
}
