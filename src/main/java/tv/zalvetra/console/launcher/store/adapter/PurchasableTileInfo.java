/*
 * Models a store tile backed by an app description and handles its controller input, details
 * navigation, bury toggling and install/download status updates. Subclasses supply the rank,
 * price, main action and the polling and attach hooks, and this class decides when those hooks
 * run. A view registers through registerUpdateStatusListener, which starts polling. It then
 * receives status through notifyUpdateStatus until the last listener deregisters, which stops
 * polling. A single broadcast receiver on the application context is created on the first
 * addStatusChangedReceiver call. It routes download and install broadcasts to per-package
 * StatusChangedReceiver callbacks held in a shared static map. Tile state round-trips through a
 * Bundle holding the app UUID, the price flag and the buy-now flag.
 */
package tv.zalvetra.console.launcher.store.adapter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import tv.zalvetra.console.R;
import tv.zalvetra.console.api.store.AppDescription;
import tv.zalvetra.console.launcher.LauncherApplication;
import tv.zalvetra.console.launcher.store.AppDetailsIntent;
import tv.zalvetra.console.launcher.store.BuryManager;
import tv.zalvetra.console.launcher.store.BuyNowDataListener;
import tv.zalvetra.console.launcher.store.BuyNowHelper;
import tv.zalvetra.console.ui.ControllerButtonLegend;
import tv.zalvetra.console.util.ConfigManager;
import tv.zalvetra.console.util.MiscUtil;

/**
 * Represents an app tile in a collection/row.
 */
public abstract class PurchasableTileInfo extends TileInfo implements BuyNowDataListener {

	private final static String TAG = "PurchasableTileInfo";
	
    /**
     * These strings are compared against AppDescription.getType().
     */
    public static final String TYPE_MOD = "communityContent";
    public static final String TYPE_APP = "app";
    public static final String TYPE_DISCOVER = "discover";
    public static final String TYPE_RECENT = "recent";
    
    /**
     * A description of this type opens the launcher details URI in showDetails, and the bury and X
     * button hints are hidden for it.
     */
    public static final String TYPE_GENERIC_DETAILS = "details_page";
	
	/**
	 * Passed to AppDetailsIntent by showDetails and true unless changed.
	 */
	protected boolean mShowLatest = true;
	protected boolean mShowPrice;
	
	/**
	 * Maps a package name to a List of StatusChangedReceiver. It is shared by every tile, and
	 * StatusReceiver reads it while holding a lock on the map.
	 */
	static final Map sPackageNameToReceiver = new HashMap();
	/**
	 * Stays null until the first addStatusChangedReceiver call creates and registers it.
	 */
	private static BroadcastReceiver sStatusChangedReceiver;
	
	/**
	 * Holds AppStatusListener objects and is also the lock for registering, deregistering and
	 * notifying them.
	 */
	private final HashSet mStatusListeners = new HashSet();
	/**
	 * Counts attached() calls not yet matched by detached(). doAttach runs on the step from 0 to 1
	 * and doDetach on the step from 1 back to 0.
	 */
	private int mAttachedCount = 0;
	
	protected AppDescription mDescription;
	protected BuyNowHelper mBuyNowHelper;
	/**
	 * Poll period for subclasses, in milliseconds.
	 */
	protected final static int CHECK_FOR_DOWNLOAD_PROGRESS_INTERVAL_MILLIS = 1000;
	/**
	 * A Handler built here binds to the constructing thread's Looper.
	 */
	protected Handler mInfoPoll;
	protected Context mContext;
	
	/**
	 * Restores a tile from a bundle written by getStateBundle. The description is looked up by the
	 * saved UUID, and a BuyNowHelper is recreated only if the saved tile had one.
	 */
	public PurchasableTileInfo(Bundle b, Context context) {
		super(b, context);
		mInfoPoll = new Handler();
		mContext = context;
		mDescription = TileInfo.getAppDescriptionInBundleForUuid(b.getString("appUuid"));
		mShowPrice = b.getBoolean("showPrice");
		if (b.getBoolean("hasBuyNow")) {
			mBuyNowHelper = BuyNowHelper.create(context, mDescription, this);
		}
	}
	
	/**
	 * Builds a tile directly from a description, passing null bundle and context to the
	 * superclass. A null infoPoll is replaced by a new Handler on the calling thread.
	 */
	public PurchasableTileInfo( AppDescription description, Context context, Handler infoPoll, boolean buyNowHelper ) {
		super(null, null);
		mDescription = description;
		mContext = context;
		mInfoPoll = infoPoll != null ? infoPoll : new Handler();
		if(buyNowHelper) {
			mBuyNowHelper = BuyNowHelper.create(context, mDescription, this);
		}
	}
	
	@Override
	public Bundle getStateBundle(ClassLoader classLoader) {
		// Writes exactly the keys the Bundle constructor reads back, and mDescription must be
		// non-null here.
		Bundle b = super.getStateBundle(classLoader);
		b.putString("appUuid", mDescription.getUuid());
		b.putBoolean("showPrice", mShowPrice);
		b.putBoolean("hasBuyNow", mBuyNowHelper != null);
		return b;
	}
	
    /**
     * Called on every listener registration, so it may run again while polling is already active.
     */
    protected abstract void startCheckingForUpdates();
    
    /**
     * Called only when the last listener is removed.
     */
    protected abstract void stopCheckingForUpdates();
    
	public void setShowPrice(boolean showPrice) {
		mShowPrice = showPrice;
	}
	
	public boolean getShowPrice() {
		return mShowPrice;
	}
	
	public void showLatestVersion(boolean showLatest) {
	    mShowLatest = showLatest;
	}
	
	public AppDescription getDescription() {
		return mDescription;
	}

	public abstract Integer getRank();

	public abstract void setRank(Integer rank);
	
    public abstract void postUpdate();
	
	public String getTitle() {
		return mDescription.getTitle();
	}
	
	public abstract String getFormattedPrice();
	
	protected abstract void processUButton();

	@Override
	public boolean onKeyEvent(KeyEvent event) {
	    // Acts only on key-up, and every key-down returns false so it passes on. X runs
	    // processUButton outside kiosk mode, A runs doMainAction, and the right thumbstick toggles
	    // bury for this UUID. The thumbstick works only when bury is allowed and
	    // BuryManager.isEnabled() is false. Every case not handled returns false.
	    boolean processed = true;
		if (event.getAction() == KeyEvent.ACTION_UP ) {
			switch(event.getKeyCode()) {
			case KeyEvent.KEYCODE_BUTTON_X:
				if (ConfigManager.isKioskMode() == false) {
					processUButton();
				} else {
					processed = false;
				}
				break;
			case KeyEvent.KEYCODE_BUTTON_A:
				doMainAction();
				break;
			case KeyEvent.KEYCODE_BUTTON_THUMBR:
			    if(BuryManager.isEnabled() == false && isBuryAllowed()) {
			        BuryManager.toggleBury(mContext, mDescription.getUuid());
			    } else {
			        processed = false;
			    }
	            break;
			default:
				processed = false;
				break;
			}
		} else {
            processed = false;
        }
		return processed;
	}
	
    public abstract void doMainAction();

    @Override
    public void updateControllerButtonLegend(ControllerButtonLegend legend) {
        // Uses the same bury condition as onKeyEvent, and the label reflects the current bury
        // state.
        if(BuryManager.isEnabled() == false && isBuryAllowed()) {
            legend.showButton(KeyEvent.KEYCODE_BUTTON_THUMBR);
            if(isBuried()) {
                legend.setButtonLabel(KeyEvent.KEYCODE_BUTTON_THUMBR, R.string.unbury_allcaps, new Object[0]);
            } else {
                legend.setButtonLabel(KeyEvent.KEYCODE_BUTTON_THUMBR, R.string.bury_allcaps, new Object[0]);
            }
        } else {
            legend.hideButtons(new int[] { KeyEvent.KEYCODE_BUTTON_THUMBR });
        }
        
        // Runs after the bury branch, so generic details tiles lose the thumbstick and X hints
        // whatever that branch did.
        if(PurchasableTileInfo.TYPE_GENERIC_DETAILS.equals(mDescription.getType())){
        	legend.hideButtons(new int[] { KeyEvent.KEYCODE_BUTTON_THUMBR, KeyEvent.KEYCODE_BUTTON_X });
        } 
    }

    public void registerUpdateStatusListener(AppStatusListener appStatusListener) {
        // The set ignores a listener added twice, but startCheckingForUpdates is still called each
        // time.
        synchronized(mStatusListeners) {
            mStatusListeners.add(appStatusListener);
            startCheckingForUpdates();
        }
    }
    
    public void deregisterUpdateStatusListener(AppStatusListener appStatusListener) {
        synchronized(mStatusListeners) {
            mStatusListeners.remove(appStatusListener);
            // Polling stops once the set is empty. Removing a listener that was never added also
            // stops it if the set is empty.
            if(mStatusListeners.isEmpty()) {
                stopCheckingForUpdates();
            }
        }
    }
    
    public void showDetails() {
        // Does nothing in kiosk mode or when the application has no current activity. That
        // activity's simple class name is sent as the invocation source.
        if (!ConfigManager.isKioskMode()) {
        	Activity currentActivity = ((LauncherApplication) mContext.getApplicationContext()).getCurrentActivity();
            if (currentActivity != null) {
                String simpleName = currentActivity.getClass().getSimpleName();
                
                if (PurchasableTileInfo.TYPE_GENERIC_DETAILS.equals(mDescription.getType())) {
					// Generic details pages open a view intent on a launcher URI carrying the UUID
					// and the full description. Every other type uses AppDetailsIntent with the
					// show-latest flag.
					String url = "ouya://launcher/details?page=" + mDescription.getUuid();
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					intent.putExtra("invocationSource", simpleName);
					intent.putExtra("appDescription", mDescription);
					mContext.startActivity(intent);
				} else {
			        AppDetailsIntent intent = new AppDetailsIntent(mDescription, simpleName, mShowLatest);
	                mContext.startActivity(intent);
            	}
            }
        }
    }
    
    protected abstract void doDetach();
    protected abstract void doAttach();
    
    @Override
    public void detached() {
    	mAttachedCount--;
    	// doDetach runs only when the count returns to exactly zero. For example, two attached
    	// calls followed by two detached calls run it once, on the second.
    	if(mAttachedCount == 0) {
    		doDetach();
    	}
    }
    
    @Override
    public void attached() {
    	// Checked before the increment, so only the first of nested attaches runs doAttach.
    	if(mAttachedCount == 0) {
    		doAttach();
    	}
    	mAttachedCount++;
    }
    
    protected void notifyUpdateStatus(AppStatusListener.AppStatus status, int progress, int queueOrder, int queueSize) {
        // A null status is dropped. Listeners are called while the set's lock is held, so register
        // and deregister calls from other threads wait until every listener has been notified.
        if (status != null) {
            synchronized (mStatusListeners) {
                for(Object o : mStatusListeners) {
                    AppStatusListener listener = (AppStatusListener)o;
                    listener.onUpdateStatus(status, progress, queueOrder, queueSize);
                }
            }
        }
    }
    
    @Override
    public int hashCode() {
        // Hashes the description's UUID, so tiles that equals treats as equal because their UUIDs
        // match also hash alike. A tile with no description falls back to the superclass hash.
        return mDescription == null ? super.hashCode() : mDescription.getUuid().hashCode();
    }
    
    @Override
    public boolean equals( Object o ) {
        // Requires the same concrete class. Two tiles are equal when both descriptions are null,
        // or both UUIDs are null, or the UUIDs match and mShowPrice matches. For example, the same
        // UUID with showPrice true and false gives unequal tiles.
        boolean equals = true;
        if (this != o) {
        	if ((o == null) || (getClass() != o.getClass())) {
        		equals = false;
        	} else {
        		PurchasableTileInfo other = (PurchasableTileInfo) o;
        		if ((mDescription == null) && (other.mDescription == null)) {
        			// ok
        		} else if (mDescription == null) {
        			equals = false;
        		} else if (other.mDescription == null) {
        			equals = false;
        		} else {
        			if ((mDescription.getUuid() == null) && (other.mDescription.getUuid() == null)) {
        				// ok
        			} else if (mDescription.getUuid() == null) {
        				equals = false;
        			} else if (other.mDescription.getUuid() == null) {
        				equals = false;
        			} else if( !mDescription.getUuid().equals( other.mDescription.getUuid() ) ) {
        				equals = false;
        			} else if(mShowPrice != other.mShowPrice) {
        			    equals = false;
        			}
        		}
        	}
        }
        return equals;
	}
    
    private static void initStatusChangeReceiver(Context context) {
        // Registers one receiver on the application context, so registration is not tied to an
        // activity, and any later call does nothing.
        if (sStatusChangedReceiver == null) {
            sStatusChangedReceiver = new StatusReceiver();
            IntentFilter intentFilter = new IntentFilter();
            // Listens for download progress, queue, abort and install actions, plus the platform's
            // external-application availability broadcasts.
            intentFilter.addAction("tv.zalvetra.console.util.APP_DOWNLOADING");
            intentFilter.addAction("tv.zalvetra.download.ACTION_DOWNLOAD_STARTED");
            intentFilter.addAction("tv.zalvetra.download.ACTION_DOWNLOAD_QUEUED");
            intentFilter.addAction("tv.zalvetra.console.util.APP_DOWNLOAD_ABORTED");
            intentFilter.addAction("tv.zalvetra.PACKAGE_INSTALLED");
            intentFilter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE);
            intentFilter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE);
            context.getApplicationContext().registerReceiver(sStatusChangedReceiver, intentFilter);
        }
    }
    
    protected static void addStatusChangedReceiver(Context context, String packageName, StatusChangedReceiver statusChangedReceiver) {
        // Creates the per-package list on first use. Adding the same receiver twice stores it
        // twice.
        List receivers = (List)sPackageNameToReceiver.get(packageName);
        if (receivers == null) {
            receivers = new ArrayList();
            sPackageNameToReceiver.put(packageName, receivers);
        }
        receivers.add(statusChangedReceiver);
        // The global broadcast receiver is registered only when the first subscription is made.
        initStatusChangeReceiver(context);
    }
    
    protected static void removeStatusChangedReceiver(String packageName, StatusChangedReceiver statusChangedReceiver) {
        // Removes one occurrence and drops the map entry once the list is empty, so StatusReceiver
        // no longer reaches that package.
        List receivers = (List)sPackageNameToReceiver.get(packageName);
        if (receivers != null) {
            receivers.remove(statusChangedReceiver);
            if (receivers.isEmpty()) {
                sPackageNameToReceiver.remove(packageName);
            }
        }
    }

    public interface AppStatusListener {
        enum AppStatus {
        	APP_NOT_INSTALLED, APP_INSTALLED_LOCAL, APP_INSTALLED_EXTERNAL, APP_INSTALLED_EXTERNAL_NOT_AVAILABLE, UPDATE_AVAILABLE, UPDATE_DOWNLOADING;
        }

        /**
         * The view treats progress as a percentage and divides it by 100. queueOrder and queueSize
         * describe the download queue.
         */
        void onUpdateStatus(AppStatus appStatus, int progress, int queueOrder, int queueSize);
    }

    /**
     * Per-package callback from StatusReceiver. It receives null when the broadcast named no
     * package.
     */
    interface StatusChangedReceiver {
        void onReceive(String packageName);
    }

    public static class StatusReceiver extends BroadcastReceiver {
        protected StatusReceiver() {
            super();
        }
        
        @Override
        public void onReceive(Context context, Intent intent) {
            MiscUtil.logDebug(PurchasableTileInfo.TAG, "Got: " + intent.getAction());
            
            // The package comes from package_name, with extra_package_name as the fallback. With a
            // package, only that package's receivers are called. Without one, every registered
            // receiver is called with null.
            String packageName = intent.getStringExtra("package_name");
            if (packageName == null) {
                packageName = intent.getStringExtra("extra_package_name");
            }
            
            // Receivers are copied while holding the map lock and called after it is released, so
            // a callback that changes the map does not alter the list being iterated.
            List receiversToUpdate = new ArrayList();
            synchronized(PurchasableTileInfo.sPackageNameToReceiver) {
                if (packageName != null) {
                    if (PurchasableTileInfo.sPackageNameToReceiver.get(packageName) != null) {
                        receiversToUpdate.addAll((List)PurchasableTileInfo.sPackageNameToReceiver.get(packageName));
                    }
                } else {
                    for (List receivers : (Collection<List>)PurchasableTileInfo.sPackageNameToReceiver.values()) {
                        if (receivers != null) {
                            receiversToUpdate.addAll(receivers);
                        }
                    }
                }
            }
            
            for (StatusChangedReceiver statusChangedReceiver : (List<StatusChangedReceiver>)receiversToUpdate) {
                statusChangedReceiver.onReceive(packageName);
            }
        }
    }
}
