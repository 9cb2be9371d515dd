/*
 * Backs one mod tile in the store: it holds the tile's ModTileData, resolves the matching OuyaMod,
 * tracks its download, and loads the mod's first screenshot as the tile image. The mod comes
 * straight from the data when present, otherwise from an asynchronous ContentService lookup
 * started by the constructor. Each state change (lookup result, download progress, completion,
 * failure, image load) ends in notifyListeners, which is how ModTileView learns to redraw.
 * Controller key releases open the mod's URL, start a download or open app details, or toggle
 * bury.
 */
package tv.zalvetra.console.launcher.store.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.List;

import tv.zalvetra.console.R;
import tv.zalvetra.console.api.content.ContentService;
import tv.zalvetra.console.api.content.OuyaMod;
import tv.zalvetra.console.api.content.OuyaModScreenshot;
import tv.zalvetra.console.api.content.ModProgressListener;
import tv.zalvetra.console.api.content.ScreenshotListener;
import tv.zalvetra.console.api.content.SingleResultListener;
import tv.zalvetra.console.launcher.store.AppDetailsIntent;
import tv.zalvetra.console.launcher.store.BuryManager;
import tv.zalvetra.console.ui.ControllerButtonLegend;
import tv.zalvetra.console.util.ToastUtils;

public class ModTileInfo extends TileInfo implements ModProgressListener {

    final static String TAG = ModTileInfo.class.getSimpleName();

    Context mContext;

    ModTileData mData;

    BitmapDrawable mImage;

    OuyaMod mMod;

    /**
     * Percent from the last onProgress callback; ModTileView divides it by 100 to get a progress
     * fraction.
     */
    private int mDownloadProgress;
    private boolean mDownloading;

    /**
     * Guarded by synchronizing on the list itself; notifyListeners copies it before calling out.
     */
    private final ArrayList mStatusListeners = new ArrayList();

    private ContentService mModManager;

    /**
     * Receives the lookup started by loadMod; the result is stored even when null, and a mod
     * already mid-download is tracked again so progress callbacks resume for this tile.
     */
    private SingleResultListener mLocalSearchListener = new SingleResultListener() {
        @Override
        public void onResult(OuyaMod mod) {
            mMod = mod;
            notifyListeners();
            if (mod != null) {
                if (mod.isDownloading()) {
                    mod.startTracking(ModTileInfo.this);
                }
            }
        }

        @Override
        public void onError(int errorCode, String errorMessage) {
            // A failed lookup is treated as no mod, so isInstalled and hasUpdate both report
            // false.
            mMod = null;
            notifyListeners();
        }
    };

    public ModTileInfo(Context context, ModTileData data) {
        super(null, context);

        mData = data;
        mContext = context;

        init();
    }

    private void init() {
        mModManager = ContentService.getInstance(mContext);

        loadMod();
    }

    @Override
    public boolean equals(final Object o) {
        // Equality compares package and title only, while getId is derived from the uuid.
        if (o != null && o instanceof ModTileInfo) {
            final ModTileInfo info = (ModTileInfo)o;
            return mData.appPackage.equals(info.mData.appPackage) &&
                    mData.title.equals(info.mData.title);
        }
        return false;
    }

    private void loadMod() {
        if (mData.mod != null) {
            // If the data already comes with a mod, use that
            mMod = mData.mod;
            notifyListeners();
        } else {
            // Otherwise look it up by package and uuid
            mModManager.fetchModList(mData.appPackage, mData.uuid, mLocalSearchListener);
        }
    }

    @Override
    public void onProgress(OuyaMod onProgressMod, int percentTransferred) {
        mDownloadProgress = percentTransferred;
        // Any progress callback marks the tile as downloading; only onComplete or onFailed clear
        // the flag.
        mDownloading = true;
        notifyListeners();
    }

    @Override
    public void onComplete(OuyaMod onCompleteMod) {
        ToastUtils.showInstallComplete(mContext, mData.title);
        // The completed mod replaces the stored one so isInstalled and hasUpdate reflect the new
        // state.
        mMod = onCompleteMod;
        mDownloading = false;
        notifyListeners();
    }

    @Override
    public void onFailed(OuyaMod onFailedMod) {
        ToastUtils.showInstallFailed(mContext, mData.title);
        // On failure the previously stored mod is kept unchanged.
        mDownloading = false;
        notifyListeners();
    }

    @Override
    public Bundle getStateBundle(ClassLoader classLoader) {
        Bundle b = super.getStateBundle(classLoader);
        // The tile data is saved under "data" through putSerializable, so ModTileData must be
        // Serializable.
        b.putSerializable("data", mData);
        return b;
    }

    @Override
    public boolean onKeyEvent(KeyEvent keyEvent) {
        // Only key releases are handled; key-down events fall through and return false.
        if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
            switch (keyEvent.getKeyCode()) {
                case KeyEvent.KEYCODE_BUTTON_A:
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mData.url));
                    intent.putExtra("invocationSource", ModTileInfo.class.getSimpleName());
                    // mMod can still be null here if the lookup has not returned or failed.
                    intent.putExtra("mod", mMod);
                    mContext.startActivity(intent);
                    return true;
                case KeyEvent.KEYCODE_BUTTON_X:
                    // An installed mod with no update goes to app details; otherwise a fresh fetch
                    // starts tracking, so download and update share this path.
                    if (isInstalled() && !hasUpdate()) {
                        mContext.startActivity(new AppDetailsIntent(mData.appPackage, ModTileInfo.class.getSimpleName()));
                        return true;
                    }
                    mModManager.fetchMod(mData.appPackage, mData.uuid, new SingleResultListener() {
                        @Override
                        public void onResult(OuyaMod mod) {
                            mMod = mod;
                            mod.startTracking(ModTileInfo.this);
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            ToastUtils.showInstallFailed(mContext, mData.title);
                            Log.e(TAG, "Mod Download Fetch Failed: " + errorMessage);
                        }
                    });
                    return true;
                case KeyEvent.KEYCODE_BUTTON_THUMBR:
                    // The key is consumed even when the bury toggle is skipped.
                    if (!BuryManager.isEnabled() && isBuryAllowed()) {
                        BuryManager.toggleBury(mContext, getData().uuid);
                    }
                    return true;
            }
        }
        return false;
    }

    @Override
    public void updateControllerButtonLegend(ControllerButtonLegend cbl) {
        cbl.showButton(KeyEvent.KEYCODE_BUTTON_A);
        cbl.showButton(KeyEvent.KEYCODE_BUTTON_X);
        // The X label follows the same installed and hasUpdate branches as the X handler in
        // onKeyEvent.
        if (isInstalled()) {
            if (hasUpdate()) {
                cbl.setButtonLabel(KeyEvent.KEYCODE_BUTTON_X, R.string.update);
            } else {
                // Falls back to the generic game string when the data has no game title.
                cbl.setButtonLabel(KeyEvent.KEYCODE_BUTTON_X, R.string.go_to_game_name, mData.gameTitle != null ? mData.gameTitle : mContext.getString(R.string.game));
            }
        } else {
            cbl.setButtonLabel(KeyEvent.KEYCODE_BUTTON_X, R.string.download);
        }
    }

    @Override
    public int getId() {
        // Distinct uuids can map to the same hash, so ids are not guaranteed unique.
        return mData.uuid.hashCode();
    }

    public boolean isInstalled() {
        return mMod != null && mMod.isInstalled();
    }

    public ModTileData getData() {
        return mData;
    }

    public BitmapDrawable getImage() {
        return mImage;
    }

    public int getDownloadProgress() {
        return mDownloadProgress;
    }

    public boolean isDownloading() {
        return mDownloading;
    }

    public boolean hasUpdate() {
        // Reports an update only when a mod is present and hasValidPlayerRange returns true.
        return mMod != null && mMod.hasValidPlayerRange();
    }

    public void loadImage() {
        // mImage stays null until the screenshot callback fires, so calls made while a load is
        // pending start another load.
        if (mImage == null) {
            loadImageFromMod();
        }
    }

    /** Returns the image url from the tile data. */
    public String getImageUrl() {
        return mData.image;
    }

    /**
     * Returns false when there is no mod or no screenshots; true only means a load began, with the
     * image arriving later through the callback.
     */
    private boolean loadImageFromMod() {
        if (mMod == null) {
            return false;
        }

        List<OuyaModScreenshot> screenshots = mMod.getScreenshots();
        if (screenshots.size() == 0) {
            return false;
        }

        screenshots.get(0).load(new ScreenshotListener() {
            @Override
            public void onLoaded(OuyaModScreenshot screenshot) {
                setImage(screenshot.getBitmap());
                notifyListeners();
            }

            @Override
            public void onFailure(OuyaModScreenshot screenshot) {
                Log.w(TAG, "Failure loading screenshot");
                // Clearing the image on failure makes the view show no image.
                mImage = null;
                notifyListeners();

            }
        });

        return true;
    }

    final void setImage(Bitmap x) {
        mImage = new BitmapDrawable(mContext.getResources(), x);
        // Bounds match the bitmap's pixel size.
        mImage.setBounds(0, 0, x.getWidth(), x.getHeight());
    }

    public static interface StatusListener {
        public void onStatusUpdated();
    }

    public void registerStatusListener(StatusListener listener) {
        synchronized (mStatusListeners) {
            mStatusListeners.add(listener);
        }
    }

    public void unregisterStatusListener(StatusListener listener) {
        synchronized (mStatusListeners) {
            mStatusListeners.remove(listener);
        }
    }

    /**
     * The listener list is copied under the lock so listeners can register or unregister during
     * callbacks; the callbacks themselves run outside the lock, and null entries are skipped.
     */
    final void notifyListeners() {
        ArrayList<StatusListener> listeners;
        synchronized (mStatusListeners) {
            listeners = new ArrayList<StatusListener>(mStatusListeners);
        }

        for (StatusListener listener : listeners) {
            if (listener != null) {
                listener.onStatusUpdated();
            }
        }
    }
}
