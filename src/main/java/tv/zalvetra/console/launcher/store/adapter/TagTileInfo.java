/*
 * Represents a tile that links to a URI and opens it through the subclass's showDiscoverPage when
 * the A button is released. Its URI, image URL and title make up its identity and are saved to and
 * restored from a Bundle. Its id is the hash of the URI string.
 */
package tv.zalvetra.console.launcher.store.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;

import tv.zalvetra.console.R;
import tv.zalvetra.console.ui.ControllerButtonLegend;

public abstract class TagTileInfo extends TileInfo {
	private final Uri mUri;
	private final String mImageUrl;
	private final String mTitle;
	
	private final int mId;
	
	public TagTileInfo( Uri uri, String title, String imageUrl ) {
	    super(null, null);
		mUri = uri;
		// uri must be non-null, and tiles with the same URI string share an id.
		mId = mUri.toString().hashCode();
		mImageUrl = imageUrl;
		mTitle = title;
	}
	
	public TagTileInfo(Bundle b, Context context) {
		super(b, context);
		// Reads the keys written by getStateBundle, and the saved uri must be present.
		mUri = b.getParcelable("uri");
		mImageUrl = b.getString("image_url");
		mTitle = b.getString("title");
		mId = mUri.toString().hashCode();
	}

	@Override
	public boolean equals(Object o) {
        boolean equal = true;
        if (this != o) {
    		// Different concrete subclasses are never equal. Otherwise the image URL, title and
    		// URI are compared, with two nulls counting as equal.
    		if ((o == null) || (getClass() != o.getClass())) {
    			equal = false;
    		} else {
                TagTileInfo that = (TagTileInfo) o;
                if (mImageUrl != null ? !mImageUrl.equals(that.mImageUrl) : that.mImageUrl != null) {
                    equal = false;
                } else if (mTitle != null ? !mTitle.equals(that.mTitle) : that.mTitle != null) {
                    equal = false;
                } else if (mUri != null ? !mUri.equals(that.mUri) : that.mUri != null) {
                    equal = false;
                }
    		}
        }
		return equal;
    }

	@Override
	public Bundle getStateBundle(ClassLoader classLoader) {
		Bundle b = super.getStateBundle(classLoader);
		b.putParcelable("uri", mUri);
		b.putString("image_url", mImageUrl);
		b.putString("title", mTitle);
		return b;
	}
	
	public Uri getUri() {
		return mUri;
	}
	
	public String getImageUrl() {
		return mImageUrl;
	}
	
	public String getTitle() {
		return mTitle;
	}

	public abstract void showDiscoverPage( Uri uri );
	
	@Override
	public boolean onKeyEvent(KeyEvent event) {
	    boolean handled = true;
		// A key-down of A returns true without acting, so only the release opens the page. Every
		// other key returns false.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_A) {
			if(event.getAction() == KeyEvent.ACTION_UP) {
				showDiscoverPage(mUri);
			}
		} else {
			handled = false;
		}		
		return handled;
	}
	
	@Override
	public void updateControllerButtonLegend(ControllerButtonLegend legend) {
		// Only A is labelled, and the X and right thumbstick hints are hidden.
		legend.hideButtons(new int[] { KeyEvent.KEYCODE_BUTTON_X });
		legend.hideButtons(new int[] { KeyEvent.KEYCODE_BUTTON_THUMBR });
		legend.setButtonLabel(KeyEvent.KEYCODE_BUTTON_A, R.string.select_allcaps, new Object[0]);
	}
	
	@Override
	public int getId() {
		return mId;
	}
}
