/*
 * Client side of SystemUpdaterInterface. Each method packs its arguments into a pooled Parcel,
 * sends them with a blocking transact, and reads the reply. The order of writes must match the
 * order of reads in SystemUpdaterStub.onTransact.
 */
package tv.zalvetra.systemupdater;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class SystemUpdaterProxy implements SystemUpdaterInterface {

  private IBinder remote;

  SystemUpdaterProxy(IBinder remote) {
    this.remote = remote;
  }

  @Override
  public IBinder asBinder() {
    return remote;
  }

  @Override
  public boolean applyUpdateFile(String path) throws RemoteException {
    boolean result;
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      // The token lets the stub's enforceInterface reject a mismatched call.
      data.writeInterfaceToken(SystemUpdaterStub.descriptor);
      data.writeString(path);
      remote.transact(SystemUpdaterStub.TRANSACTION_applyUpdateFile, data, reply, 0);
      // Rethrows an exception the service wrote, before any result is read.
      reply.readException();
      // The stub writes 1 or 0, so any non-zero int means true.
      result = reply.readInt() != 0;
    } finally {
      // Both parcels go back to the pool even when transact or readException throws.
      reply.recycle();
      data.recycle();
    }

    return result;
  }

  @Override
  public void scheduleUpdate(
          boolean forceFullUpdate,
          boolean forceApplicationLogUpdate,
          UpdateInformationListener listener) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken(SystemUpdaterStub.descriptor);
      data.writeInt(forceFullUpdate ? 1 : 0);
      data.writeInt(forceApplicationLogUpdate ? 1 : 0);
      data.writeStrongBinder(listener != null ? listener.asBinder() : null);
      remote.transact(SystemUpdaterStub.TRANSACTION_scheduleUpdate, data, reply, 0);
      reply.readException();
    } finally {
      reply.recycle();
      data.recycle();
    }
  }
}
