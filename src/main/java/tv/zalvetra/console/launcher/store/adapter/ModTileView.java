/*
 * Draws one mod tile from a ModTileInfo. tileUpdated binds the info and registers this view as its
 * StatusListener, and tileCleared unregisters it, so only the bound tile redraws. Every status
 * update is posted to the view's message queue and then refreshes title, badge, image, progress
 * bar and, when selected, the button legend.
 */
package tv.zalvetra.console.launcher.store.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

import tv.zalvetra.console.launcher.ui.StarsSize;
import tv.zalvetra.console.launcher.ui.StarsView;

public class ModTileView extends BaseTileView implements ModTileInfo.StatusListener {

    private ModTileInfo mModInfo;

    public ModTileView(Context context) {
        super(context);
    }

    @Override
    protected void doMainAction() {
        // Nothing for now.
    }

    @Override
    protected void tileCleared() {
        super.tileCleared();
        if (mModInfo != null) {
            mModInfo.unregisterStatusListener(this);
        }
    }

    @Override
    protected void tileUpdated() {
        super.tileUpdated();

        // The bound info must be a ModTileInfo or this cast throws.
        mModInfo = (ModTileInfo) getInfo();

        if (mModInfo != null) {
            mModInfo.registerStatusListener(this);
            updateView();
        }
    }

    final void updateView() {
        if (mModInfo != null) {
            ModTileData data = mModInfo.getData();

            setTitle(data.title);

            // A buried tile shows the buried badge even when the mod is installed or has an
            // update.
            if (mModInfo.isBuried()) {
                setBadge(Badge.Buried);
            } else if (mModInfo.isInstalled()) {
                setBadge(mModInfo.hasUpdate() ? Badge.UpdateAvailable : Badge.Installed);
            } else {
                setBadge(Badge.None);
            }

            setImageDrawable(mModInfo.getImage());

            if (mModInfo.isDownloading()) {
                setShowProgressBar(true);
                setShadowed(true);
                // For example, 45 percent becomes a progress of 0.45.
                setProgress(mModInfo.getDownloadProgress() / 100.0f);
            } else {
                setShadowed(false);
                setShowProgressBar(false);
            }

            // The legend is refreshed only for the selected tile, since it describes the focused
            // item.
            if (isSelected()) {
                updateControllerButtonLegend();
            }
        }
    }

    @Override
    protected void drawRating(Canvas canvas, int right, int bottom) {
        // Assumes a bound ModTileInfo; mModInfo is not null-checked here.
        RatingData rating = mModInfo.getData().rating;
        canvas.save();
        float ratingHeight = StarsView.measureHeight(getContext(), StarsSize.SMALL, rating.count);
        // Places the stars so their bottom edge sits sRatingsPaddingVert above the bottom padding,
        // aligned with the title's left padding.
        canvas.translate(backgroundPadding.left + titleView.getPaddingLeft(),
                bottom - backgroundPadding.bottom - sRatingsPaddingVert - ratingHeight);
        StarsView.drawRating(getContext(), canvas, rating.average, rating.count,
                rating.user != null, StarsSize.SMALL);
        canvas.restore();
    }

    /**
     * Returns the identifier for this tile. For example, for an app, this would be the package.
     */
    @Override
    protected String getTileIdentifier() {
        return mModInfo != null ? mModInfo.getData().uuid : null;
    }

    /**
     * Loads the image (if not loaded already) and returns it.
     */
    @Override
    protected BitmapDrawable loadImageForTile() {
        mModInfo.loadImage();
        BitmapDrawable result = mModInfo.getImage();
        if (result == null) {
            return null;
        } else {
            Bitmap bitmap = result.getBitmap();
            // A mutable copy is returned so the caller never shares pixels with the image cached
            // in ModTileInfo.
            result = new BitmapDrawable(getResources(),
                    bitmap.copy(bitmap.getConfig(), true));
            return result;
        }
    }

    @Override
    public void onStatusUpdated() {
        // Posting defers updateView to the view's message queue, whichever thread sent the
        // notification.
        post(new Runnable() {
            @Override
            public void run() {
                updateView();
            }
        });
    }

    @Override
    protected String getImageUrl() {
        return mModInfo.getImageUrl();
    }

}
