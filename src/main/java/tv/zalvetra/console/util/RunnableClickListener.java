/*
 * Adapts a Runnable to a dialog click listener; every click runs it, whichever button was pressed,
 * and a null Runnable does nothing.
 */
package tv.zalvetra.console.util;

import android.content.DialogInterface;

final class RunnableClickListener implements DialogInterface.OnClickListener
{

    @Override
    public void onClick(final DialogInterface dialog,
                        final int which)
    {
        if (onClick != null) {
            onClick.run();
        }
    }

    RunnableClickListener(final Runnable onClick)
    {
        this.onClick = onClick;
    }

    final Runnable onClick;
}
