/*
 * Maps each size to one of StarsView's shared star styles, making sure those styles are
 * initialised for the context first.
 */
package tv.zalvetra.console.launcher.ui;

import android.content.Context;

public enum StarsSize
{
	SMALL,
	LARGE;

    protected StarStyle getBackdrop(final Context context) {
        StarsView.initStyles(context);

        switch (this) {
            case SMALL:
                return StarsView.defaultStyle;

            // LARGE falls through to the default branch, so it and any other value get the large
            // style.
            case LARGE:

            default:
                return StarsView.largeStyle;
        }
	}

}
