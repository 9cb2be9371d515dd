/*
 * Declares the two remote calls the updater service accepts; either can throw RemoteException.
 */
package tv.zalvetra.systemupdater;

// Binder contract of the outside service tv.zalvetra/tv.zalvetra.systemupdater.SystemUpdaterService.
import android.os.IInterface;
import android.os.RemoteException;

public interface SystemUpdaterInterface extends IInterface {
  boolean applyUpdateFile(java.lang.String path) throws android.os.RemoteException;
  /**
   * The listener may be null, in which case the proxy sends a null binder.
   */
  void scheduleUpdate(boolean forceFullUpdate, boolean forceApplicationLogUpdate, tv.zalvetra.systemupdater.UpdateInformationListener listener)
      throws android.os.RemoteException;
}
