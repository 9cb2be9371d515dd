/*
 * Selection listener whose onItemSelected does nothing, so clicks on a menu using it only change
 * the selection.
 */
package tv.zalvetra.console.launcher.ui;

import tv.zalvetra.console.widgets.OuyaTextView;

class MenuNoOpListener implements MenuItemSelectionListener {
    final MenuView menu;
    MenuNoOpListener(MenuView menu) {
        this.menu = menu;
    }

    public void onItemSelected(OuyaTextView item) {
        // No-op
    }
}
