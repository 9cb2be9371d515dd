/*
 * Callbacks for the listener passed to scheduleUpdate: text messages, status changes with an
 * optional Bundle, and a finish signal.
 */
package tv.zalvetra.systemupdater;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public interface UpdateInformationListener extends IInterface {
  void onMessage(String message) throws RemoteException;
  void onStatusChanged(int status, String installingApk, Bundle extras) throws RemoteException;
  void onFinished() throws RemoteException;
}
