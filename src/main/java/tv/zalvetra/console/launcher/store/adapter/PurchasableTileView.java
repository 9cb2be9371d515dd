/*
 * Draws a purchasable tile and listens for its app's status, turning each change into a badge,
 * progress bar, shadow and price label. tileUpdated binds the view to its PurchasableTileInfo and
 * registers it as a status listener. tileCleared deregisters it and resets the cached state.
 * onUpdateStatus compares each report with the last values it drew and redraws only on a change.
 * The cache is also reset when the view leaves the window, so the next status report draws in
 * full.
 */
package tv.zalvetra.console.launcher.store.adapter;

import android.content.Context;

import tv.zalvetra.console.api.store.AppDescription;
import tv.zalvetra.console.launcher.OuyaActivity;
import tv.zalvetra.console.launcher.store.adapter.PurchasableTileInfo.AppStatusListener;
import tv.zalvetra.console.launcher.store.adapter.PurchasableTileInfo.AppStatusListener.AppStatus;
import tv.zalvetra.console.util.ConfigManager;

public class PurchasableTileView extends BaseTileView implements AppStatusListener {
    private final static String TAG = PurchasableTileView.class.getSimpleName();
    
	/**
	 * Set in tileUpdated and still held after tileCleared, and null before the first update.
	 */
	protected PurchasableTileInfo mTileInfo;
	/**
	 * The mOld fields hold the last drawn state, so onUpdateStatus can skip reports that change
	 * nothing.
	 */
	protected AppStatus mOldStatus;
	protected int mOldProgress;
	protected int mOldQueueOrder = -1;
	protected int mOldDownloadQueueSize = 0;
	protected boolean mOldBuried;
	protected boolean mOldShowPrice;
	protected String mOldPriceText;

	/**
	 * Scales the tile size by a fraction, truncating toward zero. For example, 0.5 on a 300 by 200
	 * tile asks for 150 by 100.
	 */
	public static String getScaledImageUrl(Context context, final AppDescription description, float percentageOfTileSize) {
		final int width = (int) (getTileWidth(context)*percentageOfTileSize);
		final int height = (int) (getTileHeight(context)*percentageOfTileSize);
		
		return getScaledImageUrl(description, width, height);
	}

	public static String getScaledImageUrl(final AppDescription description, final int width, final int height) {
		// Uses the tile image first and falls back to the general image. Only a URL containing
		// filepicker gets a resize suffix, such as url/convert?w=150&h=100. Any other URL is
		// returned unchanged and may be null.
		String url = description.getTileImageUrl();
		if (url == null) {
			url = description.getImageUrl();
		}
		
		if( url != null && url.contains( "filepicker" ) ) {
			url = String.format("%s/convert?w=%d&h=%d", url, width, height);	
		}
		return url;
	}

    public PurchasableTileView(Context context) {
        super(context);
    }
    
    @Override
	protected void doMainAction() {
        mTileInfo.doMainAction();
    }
    
    @Override
    protected void tileCleared() {
        super.tileCleared();
        if (mTileInfo != null) {
            mTileInfo.deregisterUpdateStatusListener(this);
        }
        // Clears the cache so the next tile bound to this view draws from scratch.
        resetCachedValues();
    }

    @Override
    protected void tileUpdated() {
        super.tileUpdated();
        // The cast requires the bound info to be a PurchasableTileInfo.
        mTileInfo = (PurchasableTileInfo)getInfo();
        mTileInfo.setAllowBury(allowBury);
        mTileInfo.registerUpdateStatusListener(this);
        
        setTitle(mTileInfo.getTitle());
        setRank(mTileInfo.getRank());
        
        // A hidden price is not set here. setPriceDisplay clears it later, during onUpdateStatus.
        if (mTileInfo.getShowPrice()) {
            setPrice(mTileInfo.getFormattedPrice());
        }
        
        mTileInfo.postUpdate();
    }
    
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }
    
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After reattaching, the next status is drawn even if it matches what was drawn before.
        resetCachedValues();
    }

    private void resetCachedValues() {
        mOldBuried = false;
        mOldStatus = null;
        mOldProgress = -1;
        mOldQueueOrder = -1;
        mOldDownloadQueueSize = 0;
        // Stored as empty rather than null. After a reset, the null mOldStatus is what forces the
        // next redraw.
        mOldPriceText = "";
        mOldShowPrice = false;
    }

	@Override
    protected String getImageUrl() {
        // Requests an image scaled by scaleMultiplier.
        return getScaledImageUrl(mTileInfo.getDescription(), (int)(getTileWidth()*scaleMultiplier), (int)(getTileHeight()*scaleMultiplier));
    }
	
	private void setPriceDisplay() {
		String price = mTileInfo.getFormattedPrice();
        // Shows an empty string when the price is hidden or missing.
        setPrice(mTileInfo.getShowPrice() && price != null ? price : "");
	}

    @Override
    protected int getTitleOffset() {
        int heightOffset = 0;
        if (mTileInfo != null && PurchasableTileInfo.TYPE_GENERIC_DETAILS.equals(mTileInfo.getDescription().getType())) {
            // Generic details tiles offset the title by 10.
            heightOffset = 10;
        }
        return heightOffset;
    }

    @Override
    public void onUpdateStatus(AppStatus status, int progress, int queueOrder, int queueSize) {
        if ((status != null) && (mTileInfo != null)) {
        	boolean isBuried = mTileInfo.isBuried();
        	String priceText = mTileInfo.getFormattedPrice();
        	boolean showPrice = mTileInfo.getShowPrice();
        	// Redraws only if the status, progress, bury flag, queue position, queue size, price
        	// visibility or price text has changed.
        	if ((status != mOldStatus) || (progress != mOldProgress) || 
        		(isBuried != mOldBuried) || (queueOrder != mOldQueueOrder) || 
        		(queueSize != mOldDownloadQueueSize) || (mOldShowPrice != showPrice) || 
        		(mOldPriceText == null) || (!mOldPriceText.equals(priceText))) {
        		mOldStatus = status;
        		mOldProgress = progress;
        		mOldBuried = isBuried;
        		mOldQueueOrder = queueOrder;
        		mOldDownloadQueueSize = queueSize;
        		// Stored non-null so the equals call in the check above has a string to call it
        		// on.
        		mOldPriceText = priceText != null ? priceText : "";
        		mOldShowPrice = showPrice;
        		
	        	Badge badge = Badge.None;
	        	boolean showProgressBar = false;
	        	boolean shadowed = false;
	        	
	            switch (status) {
	                case APP_NOT_INSTALLED:
	                case APP_INSTALLED_LOCAL:
	                case APP_INSTALLED_EXTERNAL:
	                case APP_INSTALLED_EXTERNAL_NOT_AVAILABLE:
	                    // For the four install states the badge follows the view's own
	                    // isInstalled, not the status. An installed app gets an install badge
	                    // chosen by external availability, and an uninstalled but buried app gets
	                    // Buried. In every other case there is no badge.
	                    boolean isInstalled = isInstalled();
	                    if (isBuried || isInstalled) {
	    	                if (isInstalled) {
	    	                	if (status == AppStatus.APP_INSTALLED_EXTERNAL_NOT_AVAILABLE) {
	    	                    	badge = Badge.InstalledExternalUnavailable;
	    	                	} else if (status == AppStatus.APP_INSTALLED_EXTERNAL) {
	    	                    	badge = Badge.InstalledExternal;
	    	                	} else {
	    	                    	badge = Badge.Installed;
	    	                	}
	    	                } else {
	    	                	badge = Badge.Buried;
	    	                }	                    	
	                    }
	                    break;
	                case UPDATE_AVAILABLE:
	                    // The update badge appears only when isAvailable is true.
	                    if (isAvailable()) {
	                        badge = Badge.UpdateAvailable;
	                    }
	                    break;
	                case UPDATE_DOWNLOADING:
	                    showProgressBar = true;
	                    // For example, a progress of 45 becomes 0.45.
	                    setProgress(progress / 100.0f);
	                    setDownloadQueueInfo(queueOrder);
	                    shadowed = true;
	                    break;
	                    
	                default:
	                    break;
	            }
	            // Kiosk mode hides the badge, but the progress bar and shadow still apply.
	            Badge finalBadge = ConfigManager.isKioskMode()  ? Badge.None : badge;
	            setShowProgressBar(showProgressBar);
	            setShadowed(shadowed);
	            setBadge(finalBadge);
	
	            setPriceDisplay();
	            
	            checkPadding();
	            
	            // Refreshes the on-screen button hints when this tile is selected, since its bury
	            // state may have changed.
	            if (isSelected() && (getContext() instanceof OuyaActivity)) {
	            	mTileInfo.updateControllerButtonLegend(((OuyaActivity)getContext()).getControllerLegend());
	            }
	            
	            // postInvalidate can be called from any thread.
	            postInvalidate();
	        }
        }
    }
    
    @Override
    protected String getTileIdentifier() {
        return mTileInfo != null ? mTileInfo.getDescription().getUuid() : null;
    }
}
