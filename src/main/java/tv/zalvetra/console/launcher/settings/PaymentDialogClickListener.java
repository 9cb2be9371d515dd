/*
 * Opens the payment dialog matching the layout id given at construction, a credit-card or voucher
 * dialog, and hides the activity's content view behind it.
 */
package tv.zalvetra.console.launcher.settings;

import android.app.DialogFragment;
import android.view.View;

import tv.zalvetra.console.R;

class PaymentDialogClickListener implements View.OnClickListener
{
	/**
	 * Follows PaymentActivity's assertion status, so the null check below runs only when
	 * assertions are enabled for it.
	 */
	private static final boolean assertionsDisabled = !PaymentActivity.class.desiredAssertionStatus();
	final PaymentActivity activity;
	final int layoutId;

	PaymentDialogClickListener(PaymentActivity paymentactivity, int i)
	{
		activity = paymentactivity;
		layoutId = i;
	}

	@Override
	public void onClick(View view)
	{
		DialogFragment dialogfragment = null;
		// Only the two layouts are matched; any other id leaves the fragment null.
		if(layoutId == R.layout.dialog_credit_card)
			dialogfragment = new CreditCardDialogFragment();
		else
		if(layoutId == R.layout.dialog_voucher)
			dialogfragment = new VoucherDialog2();
		if(!assertionsDisabled && dialogfragment == null)
		{
			throw new AssertionError();
		} else
		{
			dialogfragment.show(activity.getFragmentManager(), "dialog");
			// The content is hidden after the dialog is shown.
			activity.findViewById(R.id.content).setVisibility(View.INVISIBLE);
			return;
		}
	}
}
