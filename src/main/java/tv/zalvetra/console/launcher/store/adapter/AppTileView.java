/*
 * Draws store tiles for single apps by adapting the generic purchasable tile to AppTileInfo. It
 * formats the download queue position and decides installed and available state. It draws a small
 * star rating just above the tile's bottom edge and loads the tile image from the APK. It also
 * decides when a badge may hide the price.
 */
package tv.zalvetra.console.launcher.store.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

import tv.zalvetra.console.api.store.AppDescription;
import tv.zalvetra.console.launcher.store.CacheTicklerService;
import tv.zalvetra.console.launcher.ui.StarsSize;
import tv.zalvetra.console.launcher.ui.StarsView;

public class AppTileView extends PurchasableTileView {
    private static final String TAG = AppTileView.class.getSimpleName();

    public AppTileView(Context context) {
        super(context);
    }

    @Override
    protected void setDownloadQueueInfo(int downloadOrder) {
        String str;
        if (downloadOrder >= 0) {
            str = (downloadOrder + 1) + "/" + ((AppTileInfo)mTileInfo).getDownloadQueueSize();
        } else {
            str = "";
        }
        setDownloadQueuePositionText(str);
    }

    @Override
    protected boolean isInstalled() {
        // Counts as installed when available on this device or installed elsewhere, whereas
        // isAvailable checks only the first.
        return ((AppTileInfo) mTileInfo).isAvailable() ||
                ((AppTileInfo) mTileInfo).isInstalledElsewhere();
    }

    @Override
    protected boolean isAvailable() {
        return ((AppTileInfo) mTileInfo).isAvailable();
    }

    @Override
    protected void drawRating(Canvas canvas, int top, int left) {
        // Tiles whose description type is "details_page" get no rating.
        if (!"details_page".equals(mTileInfo.getDescription().getType())) {
            canvas.save();
            float desiredH = StarsView.measureHeight(getContext(), StarsSize.SMALL,
                    mTileInfo.getDescription().getRatingCount());
            // Moves the origin to the title's left padding and up from the given top by the bottom
            // padding, the ratings gap and the star height, so the stars sit just above that edge.
            canvas.translate(backgroundPadding.left + titleView.getPaddingLeft(),
                    top - backgroundPadding.bottom - sRatingsPaddingVert - desiredH);
            StarsView.drawRating(getContext(), canvas, mTileInfo.getDescription().getRating(),
                    mTileInfo.getDescription().getRatingCount(), ((AppTileInfo) mTileInfo).hasUserRating(),
                    StarsSize.SMALL);
            canvas.restore();
        }
    }

    @Override
    protected BitmapDrawable loadImageForTile() {
        return AppTileInfo.loadImageFromApk((AppTileInfo)mTileInfo, getContext());
    }

    @Override
    protected boolean badgeHidesPrice() {
        AppDescription desc = mTileInfo.getDescription();
        // For an installed premium app with no recorded premium purchase this returns false, so
        // the badge does not hide the price; any other case defers to the superclass.
        return isInstalled() && desc.isPremium()
            && !CacheTicklerService.hasPremiumPurchase(desc.getIdentifier())
                ? false : super.badgeHidesPrice();
    }
}
