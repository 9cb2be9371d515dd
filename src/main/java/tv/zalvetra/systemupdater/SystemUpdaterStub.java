/*
 * Service side of SystemUpdaterInterface. onTransact decodes each call by its transaction code,
 * runs the abstract method, and writes the reply that SystemUpdaterProxy reads. asInterface
 * chooses between a local object and a proxy.
 */
package tv.zalvetra.systemupdater;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class SystemUpdaterStub extends Binder implements SystemUpdaterInterface {

  public SystemUpdaterStub() {
    // Lets asInterface return this object directly for same-process callers.
    attachInterface(this, descriptor);
  }

  @Override
  public IBinder asBinder() {
    return this;
  }

  /**
   * Returns null for a null binder, the stub itself when the binder lives in this process, and
   * otherwise a SystemUpdaterProxy that wraps it.
   */
  public static SystemUpdaterInterface asInterface(IBinder binder) {
    if (binder == null) {
      return null;
    }
    IInterface iface = binder.queryLocalInterface(descriptor);
    if (iface != null && iface instanceof SystemUpdaterInterface) {
      return (SystemUpdaterInterface) iface;
    }
    return new SystemUpdaterProxy(binder);
  }

  public static final String descriptor = "tv.zalvetra.systemupdater.ISystemUpdaterService";
  /**
   * The proxy sends these same codes, so both sides must keep the same numbering.
   */
  static final int TRANSACTION_applyUpdateFile = IBinder.FIRST_CALL_TRANSACTION;
  static final int TRANSACTION_scheduleUpdate = IBinder.FIRST_CALL_TRANSACTION + 1;

  @Override
  public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
    switch (code) {
      // Answers an interface query with the descriptor.
      case INTERFACE_TRANSACTION:
        reply.writeString(descriptor);
        return true;
      case TRANSACTION_applyUpdateFile: {
        // Throws SecurityException when the sender's token does not match descriptor.
        data.enforceInterface(descriptor);
        String param0 = data.readString();
        boolean result = applyUpdateFile(param0);
        reply.writeNoException();
        reply.writeInt(result ? 1 : 0);
        return true;
      }
      case TRANSACTION_scheduleUpdate: {
        data.enforceInterface(descriptor);
        boolean param0 = data.readInt() != 0;
        boolean param1 = data.readInt() != 0;
        // A null binder becomes a null listener.
        UpdateInformationListener param2 = UpdateInformationListenerStub.asInterface(data.readStrongBinder());
        scheduleUpdate(param0, param1, param2);
        reply.writeNoException();
        return true;
      }
      default:
        // Unknown codes fall through to Binder's default handling.
        return super.onTransact(code, data, reply, flags);
    }
  }
}
