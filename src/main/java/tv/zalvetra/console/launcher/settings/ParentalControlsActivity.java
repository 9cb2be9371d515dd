/*
 * Shows two parental-control checkboxes, PIN code and age gate, backed by the account service.
 * onStart binds the ACCOUNTS service with ParentalControlsLoadCallback as its ready listener, and
 * onStop unbinds it. pinEnabled and ageGate mirror the stored values, and applySystemUiFlags
 * renders them. setPinCode and setAgeGate write through the service and update fields and views
 * only when the remote call doesn't throw; changing the age gate also clears caches.
 */
package tv.zalvetra.console.launcher.settings;

import android.os.Bundle;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.widget.CheckBox;

import tv.zalvetra.console.R;
import tv.zalvetra.console.launcher.OuyaActivity;
import tv.zalvetra.console.launcher.ServiceBinder;
import tv.zalvetra.console.launcher.ServiceType;
import tv.zalvetra.console.launcher.ServicesReadyListener;
import tv.zalvetra.console.launcher.store.CacheTicklerService;
import tv.zalvetra.console.launcher.store.ContentRating;

public class ParentalControlsActivity extends OuyaActivity {
    /**
     * A new binder is created on every onStart, so setPinCode and setAgeGate need a started
     * activity whose services are bound.
     */
    ServiceBinder serviceBinder;

    boolean pinEnabled = false;
    /**
     * null means no age gate, and the checkbox is checked exactly when this is non-null.
     */
    ContentRating ageGate = null;

    private ServicesReadyListener serviceListener = new ParentalControlsLoadCallback(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parental_controls);

        ((CheckBox) findViewById(R.id.pin_code_checkbox)).setOnClickListener(new ParentalControlsClickListener(this));
        ((CheckBox) findViewById(R.id.age_gate_checkbox)).setOnClickListener(new ParentalControlsAccountClickListener(this));

        getControllerLegend().setVisibleButtons(KeyEvent.KEYCODE_BUTTON_A, KeyEvent.KEYCODE_BUTTON_B);
    }

    public void applySystemUiFlags() {
        ((CheckBox) findViewById(R.id.pin_code_checkbox)).setChecked(pinEnabled);

        CheckBox ageGateCheckBox = (CheckBox) findViewById(R.id.age_gate_checkbox);
        ageGateCheckBox.setChecked(ageGate != null);
        if (ageGate != null) {
            // The enabled format string receives the rating's localized label.
            ageGateCheckBox.setText(String.format(getString(R.string.age_gate_checkbox_enabled), ageGate.getLocalizedLabel(this)));
        } else {
            ageGateCheckBox.setText(R.string.age_gate_checkbox_disabled);
        }
    }

    public void setPinCode(final String pinCode) {
        try {
            serviceBinder.getAccountService().setAccountValue("pin", pinCode);
            // A null pinCode turns the PIN off, and any non-null value turns it on.
            pinEnabled = (pinCode != null);
            applySystemUiFlags();
        } catch (RemoteException e) {
        }
    }

    public void setAgeGate(final ContentRating rating) {
        try {
            // Stores the rating's label, or null when the gate is removed.
            serviceBinder.getAccountService().setAccountValue("", rating == null ? null : rating.getLabel());
            ageGate = rating;
            applySystemUiFlags();
            // Caches are cleared only after the remote write succeeds, because a RemoteException
            // skips the rest of the block.
            CacheTicklerService.clearCaches(this);
        } catch (RemoteException e) {
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        serviceBinder = new ServiceBinder(this, serviceListener, ServiceType.ACCOUNTS);
        serviceBinder.bindServices();
    }

    @Override
    protected void onStop() {
        super.onStop();
        serviceBinder.unbindServices();
    }
}
