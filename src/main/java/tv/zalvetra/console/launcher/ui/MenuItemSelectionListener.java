/*
 * Callback that receives the text view of a menu item the user selected, as MenuChildClickListener
 * delivers it.
 */
package tv.zalvetra.console.launcher.ui;

import tv.zalvetra.console.widgets.OuyaTextView;

public interface MenuItemSelectionListener {
    void onItemSelected(OuyaTextView selected);
}
