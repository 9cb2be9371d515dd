/*
 * Turns each listener call into a binder transaction on the remote object. A fresh Parcel gets the
 * interface token and then the arguments in a fixed order, and send transacts it under that
 * method's code. The write order must match what UpdateInformationListenerStub reads for the code,
 * or the stub reads the wrong fields. Flag 0 makes each call synchronous, so it returns only after
 * the remote side has replied.
 */
package tv.zalvetra.systemupdater;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Calling side of UpdateInformationListener, used by the updater service to report back. It
 * writes each call in the form UpdateInformationListenerStub reads.
 */
class UpdateInformationListenerProxy implements UpdateInformationListener {
  private final IBinder remote;

  UpdateInformationListenerProxy(IBinder remote) {
    this.remote = remote;
  }

  @Override
  public IBinder asBinder() {
    return remote;
  }

  private void send(int code, Parcel data) throws RemoteException {
    Parcel reply = Parcel.obtain();
    try {
      remote.transact(code, data, reply, 0);
      // Rethrows an exception that the remote side wrote into the reply; it has to run before the
      // reply is recycled.
      reply.readException();
    } finally {
      // Both parcels are recycled in finally, even when transact or readException throws. send
      // therefore owns data, and callers must not touch it afterwards.
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public void onMessage(String message) throws RemoteException {
    Parcel data = Parcel.obtain();
    data.writeInterfaceToken(UpdateInformationListenerStub.descriptor);
    data.writeString(message);
    send(UpdateInformationListenerStub.TRANSACTION_onMessage, data);
  }

  @Override
  public void onStatusChanged(int status, String installingApk, Bundle extras) throws RemoteException {
    Parcel data = Parcel.obtain();
    data.writeInterfaceToken(UpdateInformationListenerStub.descriptor);
    data.writeInt(status);
    data.writeString(installingApk);
    // An int flag precedes the Bundle: 0 for null.
    if (extras != null) {
      data.writeInt(1);
      extras.writeToParcel(data, 0);
    } else {
      data.writeInt(0);
    }
    send(UpdateInformationListenerStub.TRANSACTION_onStatusChanged, data);
  }

  @Override
  public void onFinished() throws RemoteException {
    Parcel data = Parcel.obtain();
    data.writeInterfaceToken(UpdateInformationListenerStub.descriptor);
    send(UpdateInformationListenerStub.TRANSACTION_onFinished, data);
  }
}
