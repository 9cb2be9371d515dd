/*
 * Adapts a Runnable to a dialog cancel listener, so cancelling runs it; a null Runnable makes
 * cancelling do nothing.
 */
package tv.zalvetra.console.util;

import android.content.DialogInterface;

final class RunnableCancelListener implements DialogInterface.OnCancelListener
{

    @Override
    public void onCancel(final DialogInterface dialog)
    {
        if (onCancel != null) {
            onCancel.run();
        }
    }

    RunnableCancelListener(final Runnable onCancel)
    {
        this.onCancel = onCancel;
    }

    final Runnable onCancel;
}
