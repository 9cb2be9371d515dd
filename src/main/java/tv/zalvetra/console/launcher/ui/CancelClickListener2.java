/*
 * Click listener that only dismisses the SetPinDialog it was built with, without reading or
 * storing the entered PIN.
 */
package tv.zalvetra.console.launcher.ui;

import android.view.View;

class CancelClickListener2 implements View.OnClickListener
{
    final SetPinDialog dialog;
    
    CancelClickListener2(SetPinDialog dialog)
    {
        this.dialog = dialog;
    }
    
    @Override
    public void onClick(View v)
    {
        dialog.dismiss();
    }
}
