/*
 * Shows the system message requested in onResume in the activity's message view. Any error clears
 * the text, so an old message is not left on screen.
 */
package tv.zalvetra.console.launcher.home;

import android.os.Bundle;

import tv.zalvetra.console.api.BaseCallback;

class SystemMessageCallback extends BaseCallback {

  final HomeActivity home;

  SystemMessageCallback(HomeActivity home) {
    this.home = home;
  }

  @Override
  public void onSuccess(Object result) {
    String message = (String) result;
    setSystemMessage(message);
  }

  public void setSystemMessage(String message) {
    home.systemMessageView.setText(message);
  }

  @Override
  public void onError(int status, String message, Bundle details) {
    home.systemMessageView.setText(null);
  }
}
