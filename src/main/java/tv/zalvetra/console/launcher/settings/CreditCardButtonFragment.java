/*
 * Fragment whose view is only the credit card button layout, inflated without attaching to the
 * container, since the fragment host adds it.
 */
package tv.zalvetra.console.launcher.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tv.zalvetra.console.R;
import tv.zalvetra.console.launcher.LauncherFragment;

public class CreditCardButtonFragment extends LauncherFragment {
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_credit_card_button, viewGroup, false);
    }
}
