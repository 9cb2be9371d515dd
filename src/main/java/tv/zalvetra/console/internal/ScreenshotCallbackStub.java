/*
 * Receives screenshot-callback transactions and dispatches them to abstract handlers that
 * subclasses implement. asInterface returns the local object for a binder in this process and a
 * ScreenshotAddListenerProxy otherwise.
 */
package tv.zalvetra.console.internal;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Receiving side of ScreenshotAddListener; subclasses handle the two answers.
 */
public abstract class ScreenshotCallbackStub extends Binder implements ScreenshotAddListener {
    /**
     * Shared with ScreenshotAddListenerProxy, which writes it as the interface token.
     */
    static final String DESCRIPTOR = "tv.zalvetra.console.internal.IScreenshotAddListener";
    /**
     * Codes start at FIRST_CALL_TRANSACTION, loaded first and failed second.
     */
    static final int TRANSACTION_onScreenshotLoaded = IBinder.FIRST_CALL_TRANSACTION + 0;
    static final int TRANSACTION_onScreenshotFailed = IBinder.FIRST_CALL_TRANSACTION + 1;

    public ScreenshotCallbackStub() {
        // Lets queryLocalInterface return this object to callers in the same process.
        attachInterface(this, DESCRIPTOR);
    }

    /**
     * Null yields null; a local binder is used directly; any other binder is wrapped in a proxy.
     */
    public static ScreenshotAddListener asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }
        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        if (iin instanceof ScreenshotAddListener) {
            return (ScreenshotAddListener) iin;
        }
        return new ScreenshotAddListenerProxy(obj);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    /**
     * Redeclared without RemoteException, so subclasses implement the handlers without a throws
     * clause.
     */
    public abstract void onScreenshotLoaded(Bitmap bitmap);

    public abstract void onScreenshotFailed();

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case TRANSACTION_onScreenshotLoaded: {
                data.enforceInterface(DESCRIPTOR);
                // A 0 flag gives the handler a null bitmap.
                Bitmap bitmap = data.readInt() != 0 ? Bitmap.CREATOR.createFromParcel(data) : null;
                onScreenshotLoaded(bitmap);
                // Written after the handler returns, so the synchronous sender waits for the
                // handler to finish.
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onScreenshotFailed: {
                data.enforceInterface(DESCRIPTOR);
                onScreenshotFailed();
                reply.writeNoException();
                return true;
            }
            // Answers a descriptor query with this interface's name.
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;
            default:
                // Other codes go to Binder's default handling.
                return super.onTransact(code, data, reply, flags);
        }
    }
}
