/*
 * Focus listener on each home menu item. When an item gains focus, the legend shows the A and Y
 * buttons and A is labelled select.
 */
package tv.zalvetra.console.launcher.home;

import android.view.KeyEvent;
import android.view.View;

import tv.zalvetra.console.R;
import tv.zalvetra.console.ui.ControllerButtonLegend;

class FocusLegendListener implements View.OnFocusChangeListener {

  final HomeActivity home;

  FocusLegendListener(HomeActivity home) {
    this.home = home;
  }

  @Override
  public void onFocusChange(View v, boolean hasFocus) {
    // Losing focus changes nothing, so the legend keeps whatever the next focused view sets.
    if (hasFocus) {
      ControllerButtonLegend legend = home.getControllerLegend();
      legend.setVisibleButtons(KeyEvent.KEYCODE_BUTTON_A, KeyEvent.KEYCODE_BUTTON_Y);
      legend.setButtonLabel(KeyEvent.KEYCODE_BUTTON_A, R.string.select_allcaps);
    }
  }
}
