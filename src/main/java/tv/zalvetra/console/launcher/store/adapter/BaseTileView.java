/*
 * Shows one store tile: a cover image in a ninepatch frame, with a title bar and optional badge,
 * price, rank corner, progress bar, download-queue text and focus animation. Data enters through
 * setInfo, which unlinks the old info and, while the view is in a window, starts loadImage.
 * loadImage tries the shared sCoverCache first, then an Ion request for getImageUrl, then a
 * background LoadLocalImageTask. Each bitmap goes through scaleBitmapIfNecessary, which resizes it
 * off the main thread, caches it and installs it. Window attach and detach recycle owned bitmaps
 * and cancel pending loads. Paints and dimensions are static, created once in init and shared by
 * every tile.
 */
package tv.zalvetra.console.launcher.store.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.bitmap.LocallyCachedStatus;
import com.koushikdutta.ion.builder.BitmapFutureBuilder;

import tv.zalvetra.console.R;
import tv.zalvetra.console.widgets.OuyaTextView;
import tv.zalvetra.console.widgets.util.FocusAnimationHelper;
import tv.zalvetra.console.widgets.util.FontManager;

/**
 * Subclasses must supply doMainAction and getTileIdentifier. They may override getImageUrl,
 * loadImageForTile, drawRating, getTitleOffset, isInstalled and isAvailable. The identifier is
 * also the key into the shared cover cache.
 */
public abstract class BaseTileView extends TileView {
    static final String TAG = BaseTileView.class.getSimpleName();
    //----------------------------------------
    // Building Blocks
    //----------------------------------------
    // Whether our onAttachedToWindow() method has been called without a corresponding onDetachedFromWindow() call.
    private boolean mAttached;
    // The TileInfo that we're displaying. Can be null.
    TileInfo mTileInfo;
    // Our ninepatch background.
    private NinePatchDrawable mBackground;
    /**
     * Filled once in init from the ninepatch's own padding. It insets the image, title bar and
     * rank corner, and it is added to the size forced in onMeasure.
     */
    protected Rect backgroundPadding; // Padding of the ninepatch background.
    // Whether we should show a small shadow over the tile.
    private boolean mShadowed;
    // The image drawn in our tile.
    private Drawable mImage;
    // Whether we should recycle our mImage bitmap when we're detached. Some implementations want to preserve their
    // bitmap.
    private boolean mHasImageOwnership;
    // The text to display at the bottom of our tile.
    protected OuyaTextView titleView;
    // The Y coordinate where the title bar starts.
    private int mTitleBarStartY;
    // The location of the text from the left side of the cell.
    private int mTextPaddingHoriz;
    /**
     * Last right padding passed to setPadding. Computed padding is never negative, so -1 forces
     * the next checkPadding call to apply padding again.
     */
    private int mOldPadding;
    /**
     * Static paints are shared by all tiles and created lazily in init on first construction.
     */
    private static Paint sBlackPaint;
    private static Paint sShadowPaint;
    private static Paint sProgressBackgroundPaint;
    private static Paint sProgressPaint;

    private static Paint sRankingPaint;
    private static Paint sRankingTextPaint;
    /**
     * A value of 0 means not yet read from resources; init loads both coordinates then.
     */
    private static float sRankingX = 0;
    private static float sRankingY = 0;

    private boolean mShowProgressBar;
    /**
     * Fraction of the measured width that onDraw fills in the progress bar. It is stored as given
     * and no redraw is requested.
     */
    private float mProgress;

    private Drawable mBadgeDrawable;
    /**
     * Badge.None means no badge is drawn and no badge space is reserved. tileCleared resets it to
     * None.
     */
    private Badge mBadge;

    private int mTextPaddingVert;
    private FocusAnimationHelper mFocusAnimation;
    private Path mRankingPath;
    /**
     * Null hides the rank corner and its number.
     */
    private Integer mRank;
    /**
     * Boxed so that null can mark a value not yet loaded from resources.
     */
    private static Integer sTitleBarHeight;
    private static Integer sProgressBarHeight = null;
    private static NinePatchDrawable sBackground;
    private static Drawable sBadgeDrawable;
    /**
     * Raw pixels, not density scaled. This much is reserved on the right, and the price is shifted
     * left by it, whenever a badge is shown.
     */
    private static final int BADGE_WIDTH = 40;
    private String mPriceText;
    private static  Paint sPriceTextPaint;
    /**
     * Height of the bounds of "a" in the price paint plus 8 pixels. onDraw raises the price
     * baseline by this amount above the bottom inset.
     */
    private static int sPriceTextHeight = 0;
    /**
     * Read once from resources in init; 0 means not yet loaded.
     */
    protected static int sRatingsPaddingVert;
    /**
     * One callback instance serves every Ion request this tile makes.
     */
    private ImageLoadedHandler mImageLoadedHandler = new ImageLoadedHandler();

    /**
     * All setup is in init; static resources are loaded by the first tile constructed.
     */
    public BaseTileView(Context context) {
        super(context);

        init();
    }


    @Override
    public TileInfo getInfo() {
        return mTileInfo;
    }

    @Override
    public void setInfo(TileInfo info) {
        // Identity check: passing the same object again does nothing and does not reload the
        // image. Null clears the tile.
        if (mTileInfo != info) {
            // Make sure any previous links are cleaned up.
            tileCleared();
            // Update tile.
            mTileInfo = info;
            // tileCleared has nulled mTileInfo, so it is assigned again here before the superclass
            // sees it.
            super.setInfo(info);

            // tileUpdated dereferences mTileInfo, so it only runs for non-null info.
            if (mTileInfo != null) {
                tileUpdated();
            }
        }
    }

    /**
     * Undoes everything tied to the current info. It calls detached() only when attached() was
     * called for it, meaning the view is in a window. It also cancels loads, recycles an owned
     * image, and resets cached padding, queue text and badge. It must run before mTileInfo is
     * replaced so that detached() reaches the old object.
     */
    protected void tileCleared() {

        // Note: we do *not* reset mAttached to false here since it has
        // nothing to do with data link and everything to do with the window
        // attach/detach lifecycle.

        if (mTileInfo != null && mAttached) {
            mTileInfo.detached();
        }
        // Cancel any old loading images.
        cancelLoadImage();
        // Our old recycled image is now invalid since it was associated with the
        // old data link.
        recycleImage();
        // recycleImage only recycles owned bitmaps, but the reference is always dropped, so onDraw
        // paints the grey placeholder until a new image arrives.
        mImage = null;
        // Drop our handy reference to the data link.
        mTileInfo = null;
        // mOldPadding becomes -1, so the next checkPadding call applies view padding again.
        resetCachedValues();
        mBadge = Badge.None;
    }

    /**
     * Runs only with non-null mTileInfo. attached() here pairs with detached() in tileCleared or
     * onDetachedFromWindow. When the view is not in a window, the image load waits for
     * onAttachedToWindow.
     */
    protected void tileUpdated() {
        if (mAttached) {
            mTileInfo.attached();
        }
        // Scale is applied before loadImage runs, and loadImage's scaling step sizes bitmaps from
        // scaleMultiplier.
        setScaleMultiplier(mTileInfo.getScale());
        invalidate();
        checkPadding();
        // Get started loading our image if we're attached to the window.
        if (mAttached && mTileInfo != null) {
            loadImage();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mAttached = true;

        // Our image may have been completely recycled while we weren't attached.
        recycleImage();
        mImage = null;

        // Immediately load our image if we have a data link.
        if (mTileInfo != null) {
            // Pairs with detached() in onDetachedFromWindow.
            mTileInfo.attached();
            loadImage();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stop the focus animation.
        mFocusAnimation.stop();
        super.onDetachedFromWindow();
        mAttached = false;

        // Recycle our image.
        recycleImage();
        mImage = null;

        // Shadow and progress bar flags are cleared, so the owner has to set them again after the
        // view reattaches.
        mShadowed = false;
        mShowProgressBar = false;
        resetCachedValues();

        // Cancel anything that is trying to load right now.
        cancelLoadImage();

        // Not much else we can do if we're detaching while attached to a data link.
        if (mTileInfo != null) {
            mTileInfo.detached();
        }
    }

    /**
     * Only the queue text is cleared; its stored width stays, but onDraw skips empty text.
     */
    private void resetCachedValues() {
        mOldPadding = -1;
        mDownloadQueuePositionText = "";
    }

    /**
     * Text is pushed to titleView only when it differs from the stored title. Padding is
     * recomputed either way.
     */
    public void setTitle(String title) {
        if (mTitle == null || !mTitle.equals(title)) {
            mTitle = title;
            titleView.setText(mTitle);
        }
        checkPadding();
    }

    public void setImageDrawable(Drawable drawable) {
        setImageDrawable(drawable, false);
    }

    /**
     * With hasOwnership true, this view may recycle the bitmap when it is replaced, cleared or
     * detached. Passing the drawable already shown is ignored and leaves the ownership flag
     * unchanged.
     */
    public void setImageDrawable(Drawable drawable, boolean hasOwnership) {
        if (mImage != drawable) {
            // Recycle the old image.
            recycleImage();
            mImage = drawable;
            mHasImageOwnership = hasOwnership;
            invalidate();
        }
    }

    /**
     * Only an owned BitmapDrawable is recycled. The caller is responsible for nulling mImage
     * afterwards.
     */
    private void recycleImage() {
        if (mHasImageOwnership && mImage != null) {
            if (mImage instanceof BitmapDrawable) {
                ((BitmapDrawable) mImage).getBitmap().recycle();
                mHasImageOwnership = false;
            }
        }
    }

    /**
     * Null hides the rank. checkPadding also requests a redraw.
     */
    public void setRank(Integer rank) {
        mRank = rank;
        checkPadding();
    }

    public void setProgress(float progress) {
        mProgress = progress;
    }

    /**
     * The level goes to this tile's mutated badge drawable; None passes -1. Padding is not
     * recomputed here; that happens on the next checkPadding call.
     */
    public void setBadge(Badge badge) {
        mBadge = badge;
        mBadgeDrawable.setLevel(mBadge.getLevel());
    }

    /**
     * Neither this setter nor setShadowed requests a redraw; the change shows on the next draw.
     */
    public void setShowProgressBar(boolean showProgressBar) {
        mShowProgressBar = showProgressBar;
    }

    public void setShadowed(boolean shadow) {
        mShadowed = shadow;
    }

    //----------------------------------------------
    // View implementation
    //----------------------------------------------
    static Integer sTileWidth = null;
    /**
     * With sTileWidth above, the base image size in pixels before scaleMultiplier. Null means not
     * yet read from resources.
     */
    static Integer sTileHeight = null;

    private String mTitle;
    
    /**
     * Empty text hides the queue position.
     */
    private String mDownloadQueuePositionText = "";
    /**
     * Measured when the text is set, so onDraw can place the text without measuring again.
     */
    private int mDownloadQueuePositionTextWidth = 0;
    private static Paint sDownloadQueuePositionTextPaint;
    //----------------------------------------------
    // Protected functions
    //----------------------------------------------

    protected void setDownloadQueuePositionText(String text)
    {
        // Null becomes "", so neither measureText nor onDraw ever sees null. Needs the static
        // paint created in init.
        mDownloadQueuePositionText = text != null ? text : "";
        mDownloadQueuePositionTextWidth = (int)sDownloadQueuePositionTextPaint.measureText(mDownloadQueuePositionText);
    }

    /**
     * Empty hook for subclasses.
     */
    protected void setDownloadQueueInfo(int downloadQueuePosition)
    {
        // Do nothing, not always relevant
    }

    /**
     * Stops all three load paths: the Ion future, the local load task and the scale task. The
     * future is cancelled only if it is not done, but its reference is cleared either way. The
     * AsyncTasks are cancelled with interruption allowed.
     */
    protected void cancelLoadImage() {
        if (mLoadImage != null && !mLoadImage.isDone()) {
            mLoadImage.cancel();
        }
        mLoadImage = null;
        if (mLoadApkImageTask != null) {
            mLoadApkImageTask.cancel(true);
            mLoadApkImageTask = null;
        }
        if (mScaleTask != null) {
            mScaleTask.cancel(true);
            mScaleTask = null;
        }
    }

    /**
     * Cancels first, so only one load runs per tile at a time. The order is memory cache, then the
     * URL through Ion, then a local load. A cache hit is used directly without another scaling
     * step.
     */
    protected void loadImage() {
        cancelLoadImage();

        // Immediately pull the item from the sCoverCache since that path is fast.
        mImage = getCachedImage();

        // Didn't have it cached; load it from its URL or locally.
        if (mImage == null) {
            String coverUrl = getImageUrl();
            if (mTileInfo instanceof AppTileInfo) {
            AppTileInfo info = (AppTileInfo)mTileInfo;
                String title = info.getTitle();
            }

            // First try the network.
            if (coverUrl != null && coverUrl.length() > 0) {
                // Ion.with(context).load(url) returns a request builder, which is cast to reach
                // its bitmap-specific calls.
                BitmapFutureBuilder future = (BitmapFutureBuilder) Ion.with(getContext()).load(coverUrl);
                // If Ion already holds the bitmap locally it is read at once and scaled. Otherwise
                // asBitmap runs asynchronously and reports to mImageLoadedHandler.
                if (future.isLocallyCached() == LocallyCachedStatus.CACHED) {
                    // cacheResult true stores the scaled result in sCoverCache; recycleOriginal
                    // false leaves the source bitmap untouched.
                    scaleBitmapIfNecessary(future.asCachedBitmap().bitmap, true, false);
                } else {
                    mLoadImage = future.asBitmap().setCallback(mImageLoadedHandler);
                }
            }
            else {
                // Try to load the image locally
                mLoadApkImageTask = new LoadLocalImageTask();
                // The thread pool executor lets several tiles load at the same time instead of
                // queuing behind one another.
                mLoadApkImageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    /**
     * Default returns null, which sends loadImage down the local load path.
     */
    protected String getImageUrl() {
        return null;
    }

    /**
     * Sizes the layout params to the base tile times scaleMultiplier, without insets or title bar.
     * For example, 200×300 at 1.5 gives 300×450. onMeasure then adds the insets and title bar.
     */
    private void setScaleInternal() {
        ViewGroup.LayoutParams l = getLayoutParams();
        int width = (int)(sTileWidth * scaleMultiplier);
        int height = (int)(sTileHeight * scaleMultiplier);

        if (l == null) {
            l = new ViewGroup.LayoutParams(width, height);
        }
        
        l.width = width;
        l.height = height;

        setLayoutParams(l);
    }

    /**
     * Default hooks returning false; subclasses can override them.
     */
    protected boolean isInstalled() {
        return false;
    }

    protected boolean isAvailable() {
        return false;
    }

    /**
     * Null becomes "", which hides the price in both checkPadding and onDraw.
     */
    protected void setPrice(String price) {
        mPriceText = price != null ? price : "";
        checkPadding();
    }

    /**
     * Right padding is BADGE_WIDTH when a badge shows, plus the measured price width unless
     * badgeHidesPrice. For example, no badge and a price 38 px wide gives 38; an Installed badge
     * gives 40 with the price hidden. Needs backgroundPadding and the static paints from init.
     */
    protected void checkPadding() {
        int paddingRight = 0;
        if (mBadge != Badge.None) {
            paddingRight += BADGE_WIDTH;
        }

        if (mPriceText != null && mPriceText.length() != 0) {
            if (!badgeHidesPrice()) {
                paddingRight += (int) sPriceTextPaint.measureText(mPriceText);
            }
        }
        int titleX = getTitleOffset();

        // The title offset is added to the top and taken from the bottom, so the text moves
        // vertically while the total vertical padding stays the same.
        titleView.setPadding(mTextPaddingHoriz, mTextPaddingVert + titleX,
                mTextPaddingHoriz, mTextPaddingVert - titleX);

        // Update the padding to make room for the badge and price, if necessary.
        if (paddingRight != mOldPadding) {
            mOldPadding = paddingRight;
            setPadding(backgroundPadding.left, backgroundPadding.top, paddingRight + backgroundPadding.right, backgroundPadding.bottom);
        }

        invalidate();
    }

    /**
     * Default 0. Subclasses return a pixel shift for the title text, where positive moves it down.
     */
    protected int getTitleOffset() {
        return 0;
    }

    /**
     * Background scaling job, cancelled by cancelLoadImage.
     */
    private ScaleBitmapTask mScaleTask;
    protected LoadLocalImageTask mLoadApkImageTask;


    /**
     * The target is the base tile times scaleMultiplier, which is the image area without the title
     * bar. A bitmap of exactly that size is wrapped and shown directly. cacheResult and
     * recycleOriginal only affect the scaling branch, which resizes the bitmap on the thread pool.
     * For example, a 400×600 cover for a 200×300 tile at scale 1.0 is scaled in the background.
     */
    final void scaleBitmapIfNecessary(Bitmap bitmap, boolean cacheResult, boolean recycleOriginal) {

        // First scale the bitmap if necessary.
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        int desiredWidth = (int)(sTileWidth * scaleMultiplier);
        int desiredHeight = (int)(sTileHeight * scaleMultiplier);

        // Scaling happens in the background; otherwise the bitmap is used as is.
        boolean scaled = (bitmapWidth != desiredWidth) || (bitmapHeight != desiredHeight);
        if (scaled) {
            mScaleTask = new ScaleBitmapTask(cacheResult, recycleOriginal);
            mScaleTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bitmap);
        }
        else {
            setImageDrawable(new BitmapDrawable(getResources(), bitmap));
        }
    }


    /**
     * Empty hook called from onDraw after the price and before the progress bar.
     */
    protected void drawRating(Canvas canvas, int height, int width) { }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final int width = getMeasuredWidth();
        final int height = getMeasuredHeight();
        // Uses the background inset rather than the view padding, so the image spans the full
        // width, under the badge and price.
        int maxRight = width - backgroundPadding.right;

        mBackground.draw(canvas);

        if (mImage != null) {
            // The bottom edge equals mTitleBarStartY from onMeasure, so the image ends where the
            // title bar begins.
            mImage.setBounds(backgroundPadding.left, backgroundPadding.top, maxRight, height - backgroundPadding.bottom - sTitleBarHeight);
            mImage.draw(canvas);
        } else {
            canvas.drawRect(backgroundPadding.left, backgroundPadding.top, maxRight, height
                    - backgroundPadding.bottom - sTitleBarHeight, sBlackPaint);
        }
        // Fills the title bar strip behind the title text.
        canvas.drawRect(backgroundPadding.left, mTitleBarStartY, maxRight, height - backgroundPadding.bottom, sBlackPaint);

        // Draw the badge only if the badge is visible
        int paddingRight = 0;
        if (mBadge != Badge.None) {
            mBadgeDrawable.draw(canvas);
            paddingRight += BADGE_WIDTH;
        }

        if (mShadowed) {
            // The shadow covers both the image and the title bar.
            canvas.drawRect(backgroundPadding.left, backgroundPadding.top, maxRight, height
                    - backgroundPadding.bottom, sShadowPaint);
        }

        if (mRank != null) {
            // The triangle built in init, in the top-left corner inside the inset.
            canvas.drawPath(mRankingPath, sRankingPaint);
            float textX = (float) backgroundPadding.left + sRankingX;
            float textY = (float) backgroundPadding.top + sRankingY;
            // The paint is center-aligned, so x is the center of the number.
            canvas.drawText(mRank.toString(), textX, textY, sRankingTextPaint);
        }

        if (mPriceText != null && mPriceText.length() != 0 && !badgeHidesPrice()) {
            // The price paint is right-aligned, so x is the price's right edge. For example, width
            // 260, text padding 10 and a badge give 260-10-40=210.
            float textX = (float) width - mTextPaddingHoriz - paddingRight;
            // y is the text baseline.
            float textY = (float) height - backgroundPadding.bottom - sPriceTextHeight;
            canvas.drawText(mPriceText, textX, textY, sPriceTextPaint);
        }

        drawRating(canvas, height, width);

        if (mShowProgressBar) {
            canvas.drawRect(backgroundPadding.left, backgroundPadding.top, backgroundPadding.left + width, backgroundPadding.top + sProgressBarHeight, sProgressBackgroundPaint);
            // The filled part is width times mProgress. For example, 0.25 of 240 gives 60 px,
            // drawn over a background track sProgressBarHeight tall at the top.
            int progressWidth = (int) (width * mProgress);
            canvas.drawRect(backgroundPadding.left, backgroundPadding.top, backgroundPadding.left + progressWidth, backgroundPadding.top + sProgressBarHeight, sProgressPaint);
        }
        
        if (mDownloadQueuePositionText != null && mDownloadQueuePositionText.length() != 0) {
            // x is measured in from the right by the text width plus 2 px, and the paint's center
            // alignment centers the text on that x; the baseline sits 17 px from the top.
            canvas.drawText(mDownloadQueuePositionText, width - 2 - mDownloadQueuePositionTextWidth, 17.0f, sDownloadQueuePositionTextPaint);
        }

        if(isSelected())
        {
            canvas.save();
            // Moves the origin to the image's top-left inset, matching the size given in
            // onSizeChanged. restore undoes the move.
            canvas.translate(backgroundPadding.left, backgroundPadding.top);
            mFocusAnimation.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * The four installed or update badges hide the price; None and Buried leave it visible.
     */
    protected boolean badgeHidesPrice() {
        boolean hidePrice;
        switch (mBadge) {
            case Installed:
            case InstalledExternal:
            case InstalledExternalUnavailable:
            case UpdateAvailable:
                hidePrice = true;
                break;
            default:
                hidePrice = false;
        }
        return hidePrice;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setScaleInternal();

        int width = (int)(sTileWidth * scaleMultiplier) + backgroundPadding.left + backgroundPadding.right;
        int height = (int)(sTileHeight * scaleMultiplier) + sTitleBarHeight + + backgroundPadding.top + backgroundPadding.bottom;

        setMinimumWidth(width);
        setMinimumHeight(height);

        // Account for our background's padding.
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // With the example above, 360-10-40=310.
        mTitleBarStartY = height - backgroundPadding.bottom - sTitleBarHeight;

        // Make sure the background ninepatch size matches this object.
        mBackground.setBounds(0, 0, width, height);
        // The badge is a square with sides of sTitleBarHeight, placed at the right end of the
        // title bar inside the inset.
        mBadgeDrawable.setBounds(width - backgroundPadding.right - sTitleBarHeight, mTitleBarStartY, width - backgroundPadding.right, mTitleBarStartY + sTitleBarHeight);
    }

    /**
     * Loads lazily and shares the static field that init fills, so whichever runs first reads the
     * resource.
     */
    protected static int getTileWidth(Context context) {
        if (sTileWidth == null) {
            Resources r = context.getResources();
            sTileWidth = r.getDimensionPixelSize(R.dimen.app_tile_width);
        }
        return sTileWidth;
    }

    protected static int getTileHeight(Context context) {
        if (sTileHeight == null) {
            Resources r = context.getResources();
            sTileHeight = r.getDimensionPixelSize(R.dimen.app_tile_height);
        }
        return sTileHeight;
    }

    /**
     * Instance form of the static getter, using this view's context.
     */
    protected int getTileWidth() {
        return getTileWidth(getContext());
    }

    protected int getTileHeight() {
        return getTileHeight(getContext());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mFocusAnimation.setSize((int)(sTileWidth*scaleMultiplier), (int)(sTileHeight*scaleMultiplier) + sTitleBarHeight);
    }

    //--------------------------------------
    // Private methods.
    //--------------------------------------

    private void init() {
        // Use a hardware layer.
        if (!isInEditMode()) {
            // The hardware layer is skipped in edit mode, when the view is shown in a layout
            // editor.
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }

        // Make sure we have our framework objects.
        Resources r = getResources();

        // Static values are read with the first tile's resources and reused by every later tile.
        if (sTileWidth == null || sTileHeight == null) {
          sTileWidth = r.getDimensionPixelSize(R.dimen.app_tile_width);
          sTileHeight = r.getDimensionPixelSize(R.dimen.app_tile_height);
        }

        if (sTitleBarHeight == null) {
            sTitleBarHeight = r.getDimensionPixelSize(R.dimen.app_tile_title);
        }
        if (sProgressBarHeight == null) {
            sProgressBarHeight = r.getDimensionPixelSize(R.dimen.app_tile_progress_bar_height);
        }

        if (sShadowPaint == null) {
            sShadowPaint = new Paint();
            sShadowPaint.setColor(r.getColor(R.color.app_tile_shadow_color));
        }
        if (sProgressBackgroundPaint == null) {
            sProgressBackgroundPaint = new Paint();
            sProgressBackgroundPaint.setColor(r.getColor(R.color.app_tile_progress_background_color));
        }
        if (sProgressPaint == null) {
            sProgressPaint = new Paint();
            sProgressPaint.setColor(r.getColor(R.color.app_tile_progress_color));
        }
        if (sBlackPaint == null) {
            sBlackPaint = new Paint();
            sBlackPaint.setColor(r.getColor(R.color.tile_grey));
        }
        if (sRankingPaint == null) {
            sRankingPaint = new Paint();
            sRankingPaint.setColor(r.getColor(R.color.tile_grey));
            // Alpha 230 of 255 leaves the rank corner slightly see-through.
            sRankingPaint.setAlpha(230);
        }
        // The 0 sentinel means not loaded; a resource value of 0 would be read again on each
        // construction.
        if (sRankingX == 0) {
            sRankingX = r.getDimensionPixelSize(R.dimen.app_tile_ranking_x);
        }
        if (sRankingY == 0) {
            sRankingY = r.getDimensionPixelSize(R.dimen.app_tile_ranking_y);
        }
        if (sRatingsPaddingVert == 0) {
            sRatingsPaddingVert = r.getDimensionPixelSize(R.dimen.app_tile_ratings_padding);
        }
        if (sBadgeDrawable == null) {
            sBadgeDrawable = r.getDrawable(R.drawable.app_tile_badge);
        }

        if (sBackground == null) {
            // One ninepatch instance is shared by all tiles as their background.
            sBackground = (NinePatchDrawable) r.getDrawable(R.drawable.tile_shadow);
        }

        mBadgeDrawable = sBadgeDrawable.getConstantState().newDrawable().mutate();
        mBackground = sBackground;
        backgroundPadding = new Rect();
        // Copies the ninepatch's padding into the rect.
        mBackground.getPadding(backgroundPadding);

        mTextPaddingHoriz = r.getDimensionPixelSize(R.dimen.app_tile_text_padding_horizontal);
        mTextPaddingVert = r.getDimensionPixelSize(R.dimen.app_tile_text_padding_vertical);

        // Set up our title text view.
        titleView = new OuyaTextView(getContext());
        // Anchors the title to the bottom of the tile, over the title bar.
        FrameLayout.LayoutParams curParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        titleView.setLayoutParams(curParams);

        // Force single line
        titleView.setPadding(mTextPaddingHoriz, mTextPaddingVert, mTextPaddingHoriz, mTextPaddingVert);
        titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        titleView.setHorizontalFadingEdgeEnabled(true);
        titleView.setLines(1);
        // -1 makes the marquee repeat indefinitely.
        titleView.setMarqueeRepeatLimit(-1);
        titleView.setHorizontallyScrolling(true);
        titleView.setSingleLine();
        // Pixel units, so the dimension's pixel size is used unchanged.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, r.getDimensionPixelSize(R.dimen.app_tile_text_size));

        titleView.setTypeface(FontManager.getInstance().getTypeface(getContext(), "Effra_Std_Rg"));
        addView(titleView);

        if (sRankingTextPaint == null) {
            sRankingTextPaint = new Paint();
            // The static text paints take titleView's default text color, so the rank, price and
            // queue text match the title.
            sRankingTextPaint.setColor(titleView.getTextColors().getDefaultColor());
            // applyDimension with COMPLEX_UNIT_PX returns the value unchanged, so this equals the
            // title's text size.
            sRankingTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, r.getDimensionPixelSize(R.dimen.app_tile_text_size), r.getDisplayMetrics()));
            sRankingTextPaint.setTypeface(FontManager.getInstance().getTypeface(getContext(), "Effra_Std_Rg"));
            sRankingTextPaint.setTextAlign(Paint.Align.CENTER);
        }
        if (sPriceTextPaint == null) {
            sPriceTextPaint = new Paint();
            sPriceTextPaint.setColor(titleView.getTextColors().getDefaultColor());
            sPriceTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, r.getDimensionPixelSize(R.dimen.app_tile_text_size), r.getDisplayMetrics()));
            sPriceTextPaint.setTypeface(FontManager.getInstance().getTypeface(getContext(), "Effra-Bold"));
            sPriceTextPaint.setTextAlign(Paint.Align.RIGHT);
            Rect rect = new Rect();
            String text = "a";
            sPriceTextPaint.getTextBounds(text, 0, text.length(), rect);
            sPriceTextHeight = rect.height() + 8;
        }
        if (sDownloadQueuePositionTextPaint == null) {
            sDownloadQueuePositionTextPaint = new Paint();
            sDownloadQueuePositionTextPaint.setColor(titleView.getTextColors().getDefaultColor());
            // 16 raw pixels, not scaled with density.
            sDownloadQueuePositionTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 16f, r.getDisplayMetrics()));
            sDownloadQueuePositionTextPaint.setTypeface(FontManager.getInstance().getTypeface(getContext(), "Effra_Std_Rg"));
            sDownloadQueuePositionTextPaint.setTextAlign(Paint.Align.CENTER);
        }

        mFocusAnimation = new FocusAnimationHelper(this);
        mFocusAnimation.setAnimWipeSpeed(0.85f);

        // A right triangle in the top-left corner. For example, size 30 gives points (l,t),
        // (l+30,t) and (l,t+30).
        int rankingSize = r.getDimensionPixelSize(R.dimen.app_tile_ranking_size);
        mRankingPath = new Path();
        mRankingPath.moveTo(backgroundPadding.left, backgroundPadding.top);
        mRankingPath.rLineTo(rankingSize, 0);
        mRankingPath.rLineTo(-rankingSize, rankingSize);
        mRankingPath.close();

        mBadge = Badge.None;
        // Makes the first checkPadding call apply padding.
        mOldPadding = -1;

        // Determine our size.
        setScaleInternal();
        
        // Make sure onDraw() gets called.
        setWillNotDraw(false);

        // The same formula as onMeasure, setting the minimum size before the first measure pass.
        int width = (int)(sTileWidth * scaleMultiplier) + backgroundPadding.left + backgroundPadding.right;
        int height = (int)(sTileHeight * scaleMultiplier) + sTitleBarHeight + + backgroundPadding.top + backgroundPadding.bottom;

        setMinimumWidth(width);
        setMinimumHeight(height);

        setFocusable(true);
        setFocusableInTouchMode(true);

        // The main action fires on ACTION_DOWN, not on release, and that event is consumed. Every
        // other action is passed on.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    requestFocus();
                    doMainAction();
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    /**
     * Runs when the tile is touched.
     */
    protected abstract void doMainAction();
    /**
     * Key into sCoverCache. Null disables caching for this tile and logs an error on each lookup
     * or store.
     */
    protected abstract String getTileIdentifier();

    //----------------------------------------
    // Caching
    //----------------------------------------
    protected final static int MAX_CACHE_SIZE = 48;
    /**
     * Shared across all tiles and keyed by identifier, with BitmapDrawable values. LruCache's
     * default sizeOf counts 1 per entry, so at most 48 covers are held. Access is synchronized on
     * the cache because both the main thread and worker threads use it.
     */
    protected final static LruCache sCoverCache = new LruCache(MAX_CACHE_SIZE);

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (selected) {
            mFocusAnimation.start();
        } else {
            mFocusAnimation.stop();
        }
        invalidate();
    }
    //----------------------------------------------
    // Inner classes
    //----------------------------------------------
    class ScaleBitmapTask extends AsyncTask<Bitmap,Void, BitmapDrawable> {
        boolean cacheResult;
        boolean recycleOriginal;

        /**
         * cacheResult stores the result in sCoverCache instead of giving this view ownership.
         * recycleOriginal frees the source bitmap once the scaled copy exists.
         */
        ScaleBitmapTask(boolean cacheResult, boolean recycleOriginal) {
            this.cacheResult = cacheResult;
            this.recycleOriginal = recycleOriginal;
        }

        @Override
        protected BitmapDrawable doInBackground(Bitmap... bitmaps) {
            Log.d(TAG, "Scaling bitmap.");
            // The target size is read on the worker thread from the current scaleMultiplier. The
            // filter flag smooths the scaled result.
            Bitmap resized = Bitmap.createScaledBitmap(bitmaps[0], (int)(sTileWidth * scaleMultiplier), (int)(sTileHeight * scaleMultiplier), true);

            if (recycleOriginal) {
                // Happens even if the task was cancelled, and only when the caller said it owns
                // the source.
                bitmaps[0].recycle();
            }
            // Guard against cancellations
            if (this.isCancelled()) {
                // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so this null
                // result is never shown.
                return null;
            }
            else {
                return new BitmapDrawable(BaseTileView.this.getResources(), resized);
            }
        }

        @Override
        protected void onPostExecute(BitmapDrawable bitmapDrawable) {
            if (!this.isCancelled()) {
                if (cacheResult) {
                    BaseTileView.this.cacheImage(bitmapDrawable);
                }
                // A cached drawable may be handed to other tiles, so it is not owned and never
                // recycled here. Every call in this class passes cacheResult true.
                BaseTileView.this.setImageDrawable(bitmapDrawable, !cacheResult);
            }
        }
    }

    /**
     * Ion completion callback. When the load fails the bitmap is null and nothing is shown.
     * mLoadImage is cleared in both cases.
     */
    public class ImageLoadedHandler implements FutureCallback<Bitmap> {

        protected ImageLoadedHandler() {
        }

        @Override
        public void onCompleted(Exception e, Bitmap bitmap) {
            if (bitmap != null) {
                String coverUrl = BaseTileView.this.getImageUrl();
                if (BaseTileView.this.mTileInfo instanceof AppTileInfo) {
                AppTileInfo info = (AppTileInfo)BaseTileView.this.mTileInfo;
                    String title = info.getTitle();
                }
                // The result is cached under the identifier current when the request completes.
                BaseTileView.this.scaleBitmapIfNecessary(bitmap, true, false);
            }
            BaseTileView.this.mLoadImage = null;
        }
    }

    /**
     * Checks the cache again on the worker, since another tile may have filled it, and otherwise
     * calls loadImageForTile. Only a freshly loaded bitmap is marked for recycling after scaling.
     * An exact-size one is shown as is.
     */
    public class LoadLocalImageTask extends AsyncTask<Void, Void, Bitmap> {
        private boolean mRecycleAfterScale;

        protected LoadLocalImageTask() {
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            BitmapDrawable resultBitmap = BaseTileView.this.getCachedImage();
            if (resultBitmap == null) {
                // Runs on the worker thread; the default returns null, so nothing is shown.
                resultBitmap = BaseTileView.this.loadImageForTile();
                mRecycleAfterScale = true;
            }
            // Guard against cancellations
            return !isCancelled() && resultBitmap != null ? resultBitmap.getBitmap() : null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Does nothing when cancelled or when no bitmap was found.
            if (!isCancelled() && bitmap != null) {
                BaseTileView.this.scaleBitmapIfNecessary(bitmap, true, mRecycleAfterScale);
            }
        }
    }

    /**
     * Each level is passed to the badge drawable's setLevel; None uses -1 and is never drawn.
     */
    public enum Badge {
        None(-1),
        Installed(0),
        InstalledExternal(1),
        InstalledExternalUnavailable(2),
        UpdateAvailable(3),
        Buried(4);

        private int mLevel;
        Badge(int level) {
            this.mLevel = level;
        }

        public int getLevel() { return mLevel; }
    }

    /**
     * Default returns null. Called on a worker thread, not the main thread.
     */
    protected BitmapDrawable loadImageForTile() {
        return null;
    }

    /**
     * Called from the main thread in loadImage and from a worker in LoadLocalImageTask. With a
     * null identifier it logs an error and returns null.
     */
    protected BitmapDrawable getCachedImage() {
        String identifier = getTileIdentifier();
        BitmapDrawable result = null;

        if (identifier != null) {
            synchronized (sCoverCache) {
                result = (BitmapDrawable) sCoverCache.get(identifier);
            }
        } else {
            Log.e(TAG, "Unable to get cached image for tile with null identifier.");
        }

        return result;
    }

    /**
     * Replaces any existing entry for the same identifier; the least recently used entries are
     * evicted past 48.
     */
    protected void cacheImage(BitmapDrawable image) {
        String identifier = getTileIdentifier();
        if (identifier != null) {
            synchronized (sCoverCache) {
                sCoverCache.put(identifier, image);
            }
        } else {
            Log.e(TAG, "Unable to cache image for tile with null identifier.");
        }
    }

    /**
     * The pending Ion request, or null when there is none. Cleared by ImageLoadedHandler and
     * cancelLoadImage.
     */
    protected Future mLoadImage;

}
