/*
 * Template for folder-style card items. getItemView inflates cast_card_view, lets the subclass set
 * the container type, and places the subclass's createContent view inside the round corner view.
 * It then asks setLayoutParameters to size and style the card. If any step fails, it returns a
 * blank View instead of the card, so callers always receive a non-null view.
 */
package com.huawei.android.launcher.castworkspace.strategy;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.android.launcher.castworkspace.R;
import com.huawei.android.launcher.castworkspace.component.cardview.CastFolderView;
import com.huawei.android.launcher.castworkspace.utils.CastUtil;
import com.huawei.android.launcher.castworkspace.utils.Logger;

/**
 * 加载文件夹样式的卡片基类
 *
 */
public abstract class CardViewLoadPolicy extends BaseItemLoadPolicy {
    public CardViewLoadPolicy(Context context) {
        super(context);
    }

    @Override
    public View getItemView() {
        View view =
            LayoutInflater.from(mContext).inflate(R.layout.cast_card_view, null, false);
        if (!(view instanceof CastFolderView)) {
            Logger.info("FolderLoadPolicy", "[getItemView] view is not instanceof CastCardView");
            return new View(mContext);
        }
        CastFolderView cardView = (CastFolderView) view;
        // Runs before content is created and attached. The base version only logs;
        // CastDockFolderLoadPolicy overrides it.
        setContainerType(cardView);
        ViewGroup roundCornerView = cardView.getRoundCornerView();
        if (roundCornerView == null) {
            Logger.warn("FolderLoadPolicy", "[getItemView] contentView is null");
            return new View(mContext);
        }
        // 2. 创建具体的Content
        View content = createContent();
        if (content == null) {
            Logger.err("FolderLoadPolicy", "[getItemView] create content view failed");
            return new View(mContext);
        }
        // 3. 内容视图添加到HwAdvancedCardView
        roundCornerView.addView(content);
        // The content is both added as a child and recorded on the card, because the
        // setLayoutParameters implementations check the type of getContentView.
        cardView.setContentView(content);
        // 4.设置布局参数
        if (!setLayoutParameters(cardView)) {
            Logger.err("FolderLoadPolicy", "[getItemView] set card view layout parameters failed");
            return new View(mContext);
        }
        return cardView;
    }

    /**
     * 设置容器类型
     *
     * @param cardView 卡片View
     */
    protected void setContainerType(CastFolderView cardView) {
        Logger.verbose("FolderLoadPolicy", "setContainerType");
    }

    /**
     * 获取文件夹卡片背景资源Id
     *
     * @return 资源Id
     */
    protected int getFolderCardBackgroundResId() {
        // Uses the newer background color when the sink supports wallpaper blur, otherwise the
        // older one. The dock and large folder policies both pass this value to
        // setCardBackgroundColor.
        return CastUtil.isSinkSupportWallpaperBlur() ? R.color.cast_round_corner_background_new
            : R.color.cast_round_corner_background;
    }

    protected abstract View createContent();

    protected abstract boolean setLayoutParameters(CastFolderView cardView);
}
