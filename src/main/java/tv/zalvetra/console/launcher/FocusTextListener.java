/*
 * Shows the tag text of whichever view gains focus in a separate label, and blanks that label when
 * focus leaves or the focused view has no tag.
 */
package tv.zalvetra.console.launcher;

import android.view.View;

import java.lang.ref.WeakReference;

import tv.zalvetra.console.R;
import tv.zalvetra.console.ui.PseudoLocaleResources;
import tv.zalvetra.console.widgets.OuyaTextView;

class FocusTextListener implements View.OnFocusChangeListener {
    /**
     * Held weakly so the listener never keeps the label alive; once the label is collected, focus
     * changes are ignored.
     */
    private WeakReference<OuyaTextView> viewRef;

    public FocusTextListener(OuyaTextView view) {
        viewRef = new WeakReference<OuyaTextView>(view);
    }

    @Override
    public void onFocusChange(View v, boolean focus) {
        OuyaTextView view = viewRef.get();
        if (view != null) {
            if (focus) {
                // The focused view's tag must be a String or this cast throws; a view with no tag
                // clears the label.
                String text = (String)v.getTag();
                if (text != null) {
                    if (PseudoLocaleResources.isEnabled()) {
                        text = PseudoLocaleResources.pseudoLocalize(text);

                    }
                    view.setText(text);
                } else {
                    view.setText(R.string.empty_string);
                }
            } else {
                view.setText(R.string.empty_string);
            }
        }
    }
}
