/*
 * Receiving side of UpdateInformationListener. onTransact decodes each incoming callback and calls
 * the matching abstract method. SystemUpdaterStub uses asInterface to turn a received binder into
 * a listener: null stays null, a local stub is returned as itself, and anything else is wrapped in
 * UpdateInformationListenerProxy.
 */
package tv.zalvetra.systemupdater;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class UpdateInformationListenerStub  extends Binder  implements UpdateInformationListener {
  public UpdateInformationListenerStub() {
    // Registering under descriptor lets asInterface in the same process return this object without
    // a proxy.
    this.attachInterface(this, descriptor);
  }

  public static UpdateInformationListener asInterface(IBinder binder) {
    if (binder == null) {
      return null;
    }
    IInterface iface = binder.queryLocalInterface(descriptor);
    if (iface != null && iface instanceof UpdateInformationListener) {
      return (UpdateInformationListener) iface;
    }
    return new UpdateInformationListenerProxy(binder);
  }

  @Override
  public IBinder asBinder() {
    return this;
  }

  public static final String descriptor = "tv.zalvetra.systemupdater.IUpdateInformationListener";
  /**
   * Three consecutive codes starting at FIRST_CALL_TRANSACTION; the sender must use the same
   * numbering.
   */
  static final int TRANSACTION_onMessage = IBinder.FIRST_CALL_TRANSACTION;
  static final int TRANSACTION_onStatusChanged = IBinder.FIRST_CALL_TRANSACTION + 1;
  static final int TRANSACTION_onFinished = IBinder.FIRST_CALL_TRANSACTION + 2;

  @Override
  public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
    switch (code) {
      case INTERFACE_TRANSACTION:
        reply.writeString(descriptor);
        return true;
      case TRANSACTION_onMessage: {
        data.enforceInterface(descriptor);
        String param0 = data.readString();
        onMessage(param0);
        reply.writeNoException();
        return true;
      }
      case TRANSACTION_onStatusChanged: {
        data.enforceInterface(descriptor);
        int param0 = data.readInt();
        String param1 = data.readString();
        // A leading int marks the Bundle: zero means null, and any other value means a Bundle
        // follows in the same parcel.
        Bundle param2 = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
        onStatusChanged(param0, param1, param2);
        reply.writeNoException();
        return true;
      }
      case TRANSACTION_onFinished: {
        data.enforceInterface(descriptor);
        onFinished();
        // No result is written; the reply carries only the no-exception marker.
        reply.writeNoException();
        return true;
      }
      default:
        return super.onTransact(code, data, reply, flags);
    }
  }
}
