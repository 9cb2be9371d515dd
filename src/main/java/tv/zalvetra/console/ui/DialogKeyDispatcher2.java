/*
 * Callback that OuyaDialog hands to InputDispatcher; it forwards key and motion events back to the
 * dialog's dispatch methods, which pass them to the plain Dialog handling while their dispatching
 * flag is set.
 */
package tv.zalvetra.console.ui;

import android.view.KeyEvent;
import android.view.MotionEvent;

import tv.zalvetra.console.api.InputCallback;

class DialogKeyDispatcher2 implements InputCallback
{
	final OuyaDialog dialog;
	
	DialogKeyDispatcher2(OuyaDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public boolean dispatchGenericMotion(MotionEvent event) {
		return dialog.dispatchGenericMotionEvent(event);
	}

	@Override
	public boolean dispatchKey(KeyEvent event) {
		return dialog.dispatchKeyEvent(event);
	}
}
