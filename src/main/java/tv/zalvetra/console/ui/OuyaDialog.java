/*
 * Dialog base that hides the navigation bar when attached to its window. It routes key and motion
 * events through InputDispatcher, and DialogKeyDispatcher2 passes them back here.
 */
package tv.zalvetra.console.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import tv.zalvetra.console.api.InputDispatcher;

public class OuyaDialog extends Dialog
{
	DialogKeyDispatcher2 keyDispatcher = new DialogKeyDispatcher2(this);
	private boolean dispatching = false;
	
	public OuyaDialog(Context context) {
		super(context);
	}

	public OuyaDialog(Context context, int theme) {
		super(context, theme);
	}

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // OR-ing with the current flags keeps any flags already set; the immersive sticky flags
        // are added only on API 19 and later.
        int flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        if (Build.VERSION.SDK_INT >= 19) {
            flags |= View.SYSTEM_UI_FLAG_IMMERSIVE |
                     View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }

        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(flags | decorView.getSystemUiVisibility());
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
    	// Key and motion dispatch share this flag, which marks a dispatch in progress. An event
    	// that re-enters through DialogKeyDispatcher2 then goes to the plain Dialog handling
    	// instead of looping back into InputDispatcher.
    	if (dispatching)
    	{
    		return super.dispatchKeyEvent(event);
    	}
    	dispatching = true;
    	boolean result = InputDispatcher.dispatch(event, getCurrentFocus(), keyDispatcher);
    	dispatching = false;
    	
        return result;
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
    	if (dispatching)
    	{
    		return super.dispatchGenericMotionEvent(event);
    	}
    	dispatching = true;
    	boolean result = InputDispatcher.dispatch(event, getCurrentFocus(), keyDispatcher);
    	dispatching = false;
    	
        return result;
    }
}
