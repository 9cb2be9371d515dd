/*
 * Caches a row's radio button and label so binding does not look them up again.
 */
package tv.zalvetra.console.launcher.settings;

import android.widget.RadioButton;
import android.widget.TextView;

class AppViewHolder {
    final AppItemPresenter presenter;
    public RadioButton checkBox;
    public TextView labelView;

    AppViewHolder(AppItemPresenter presenter) {
        this.presenter = presenter;
    }
}
