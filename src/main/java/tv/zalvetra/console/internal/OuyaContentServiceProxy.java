/*
 * Marshals each OuyaContentService call into a Parcel headed by OuyaContentServiceStub.DESCRIPTOR,
 * sends it through the held binder with flags 0, and reads any return value from the reply after
 * readException. Unlike the IapService calls, many of these answer directly: lists come back
 * through readArrayList, single mods behind a presence int, Uris through Uri.CREATOR, booleans as
 * nonzero ints, and status and download results as an int and a long. Searches, fetches,
 * publishing and screenshot loading also pass a listener binder for later answers. The codes and
 * descriptor come from OuyaContentServiceStub, so each method's write order must match how that
 * side reads.
 */
package tv.zalvetra.console.internal;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.net.Uri;
import java.util.List;
import tv.zalvetra.console.api.content.OuyaMod;
import tv.zalvetra.console.api.content.OuyaModScreenshot;

/**
 * Calling side of OuyaContentService: sends each call to the remote binder in the form OuyaContentServiceStub
 * reads.
 */
class OuyaContentServiceProxy implements OuyaContentService {
    /**
     * The binder every call goes through; it is never replaced after construction.
     */
    private final IBinder remote;

    /**
     * Package-private; the binder must be non-null, since every method calls transact on it.
     */
    OuyaContentServiceProxy(IBinder remote) {
        this.remote = remote;
    }

    /**
     * Returns the remote binder rather than this proxy.
     */
    @Override
    public IBinder asBinder() {
        return remote;
    }

    /**
     * Sends only the mod, as 1 and its fields or a lone 0 for null; the reply carries no value.
     */
    @Override
    public void flagMod(OuyaMod ouyaMod) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(OuyaContentServiceStub.DESCRIPTOR);
            if (ouyaMod != null) {
                data.writeInt(1);
                // Flags are 0 because the mod is an argument, not a return value.
                ouyaMod.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            remote.transact(OuyaContentServiceStub.TRANSACTION_flagMod, data, reply, 0);
            // Rethrows any exception the service side wrote into the reply before this method
            // returns.
            reply.readException();
        } finally {
            // Both Parcels are recycled in finally, even when transact or readException throws;
            // neither may be used afterwards.
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Matches come back through searchListener, not the return value; this call returns as soon as
     * the service's onTransact has.
     */
    @Override
    public void fetchMod(String key, String owner, SearchListener searchListener) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(OuyaContentServiceStub.DESCRIPTOR);
            data.writeString(key);
            data.writeString(owner);
            // Only the listener's binder crosses processes, and the service calls back on it.
            data.writeStrongBinder(searchListener != null ? searchListener.asBinder() : null);
            // Each method must use its own code from OuyaContentServiceStub, or the service would
            // read these arguments as another call's.
            remote.transact(OuyaContentServiceStub.TRANSACTION_fetchMod, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Same as fetchMod plus flags, which is written after the listener binder rather than with the
     * strings.
     */
    @Override
    public void fetchModWithFlags(String key, String owner, SearchListener searchListener, int flags) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(OuyaContentServiceStub.DESCRIPTOR);
            data.writeString(key);
            data.writeString(owner);
            data.writeStrongBinder(searchListener != null ? searchListener.asBinder() : null);
            // Written last, so the reading side must take the binder before this int.
            data.writeInt(flags);
            remote.transact(OuyaContentServiceStub.TRANSACTION_fetchModWithFlags, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Returns whatever list the service wrote; the request has no arguments besides the token.
     */
    @Override
    public List getAllMods() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(OuyaContentServiceStub.DESCRIPTOR);
            remote.transact(OuyaContentServiceStub.TRANSACTION_getAllMods, data, reply, 0);
            // readException must come before the list is read, since the exception status sits in
            // front of the return value.
            reply.readException();
            // readArrayList rebuilds Parcelable elements with this class's loader, so their
            // classes must be visible to it; the list is raw and callers cast its elements.
            return reply.readArrayList(getClass().getClassLoader());
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Takes no arguments; the answer sits in the reply after the exception status.
     */
    @Override
    public OuyaMod getCurrentMod() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(OuyaContentServiceStub.DESCRIPTOR);
            remote.transact(OuyaContentServiceStub.TRANSACTION_getCurrentMod, data, reply, 0);
            reply.readException();
            // A 0 marker gives null; otherwise OuyaMod.CREATOR rebuilds the mod from the fields
            // that follow. Example: a reply holding just the int 0 yields null without touching
            // CREATOR.
            return reply.readInt() != 0 ? (OuyaMod) OuyaMod.CREATOR.createFromParcel(reply) : null;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * key then owner, the same pair fetchMod sends, but the mod is returned directly instead of
     * through a listener.
     */
    @Override
    public OuyaMod getModByKey(String key, String owner) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(OuyaContentServiceStub.DESCRIPTOR);
            data.writeString(key);
            data.writeString(owner);
            remote.transact(OuyaContentServiceStub.TRANSACTION_getModByKey, data, reply, 0);
            reply.readException();
            return reply.readInt() != 0 ? (OuyaMod) OuyaMod.CREATOR.createFromParcel(reply) : null;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public OuyaMod getModByKeyVersion(String key, String owner, int version) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(OuyaContentServiceStub.DESCRIPTOR);
            data.writeString(key);
            data.writeString(owner);
            // version follows owner as a plain int, with no range check here.
            data.writeInt(version);
            remote.transact(OuyaContentServiceStub.TRANSACTION_getModByKeyVersion, data, reply, 0);
            reply.readException();
            return reply.readInt() != 0 ? (OuyaMod) OuyaMod.CREATOR.createFromParcel(reply) : null;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Looks a mod up by its int id alone; the reply uses the same presence marker as
     * getCurrentMod.
     */
    @Override
    public OuyaMod getModById(int id) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(OuyaContentServiceStub.DESCRIPTOR);
            data.writeInt(id);
            remote.transact(OuyaContentServiceStub.TRANSACTION_getModById, data, reply, 0);
            reply.readException();
            return reply.readInt() != 0 ? (OuyaMod) OuyaMod.CREATOR.createFromParcel(reply) : null;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Sends the mod with its marker and returns the single long from the reply without
     * interpreting it.
     */
    @Override
    public long downloadMod(OuyaMod ouyaMod) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(OuyaContentServiceStub.DESCRIPTOR);
            if (ouyaMod != null) {
                data.writeInt(1);
                ouyaMod.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            remote.transact(OuyaContentServiceStub.TRANSACTION_downloadMod, data, reply, 0);
            reply.readException();
            return reply.readLong();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * The mod goes first with its marker, then name.
     */
    @Override
    public Uri getModIconUri(OuyaMod ouyaMod, String name) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(OuyaContentServiceStub.DESCRIPTOR);
            if (ouyaMod != null) {
                data.writeInt(1);
                ouyaMod.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            data.writeString(name);
            remote.transact(OuyaContentServiceStub.TRANSACTION_getModIconUri, data, reply, 0);
            reply.readException();
            // The Uri is read with no presence marker before it, so the service side must always
            // write a Uri here.
            return Uri.CREATOR.createFromParcel(reply);
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * type is sent as given; the reply list is read as in getAllMods.
     */
    @Override
    public List getModsByType(int type) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(OuyaContentServiceStub.DESCRIPTOR);
            data.writeInt(type);
            remote.transact(OuyaContentServiceStub.TRANSACTION_getModsByType, data, reply, 0);
            reply.readException();
            return reply.readArrayList(getClass().getClassLoader());
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * One string argument; the reply list is read with this class's loader, as in getAllMods.
     */
    @Override
    public List getModsForCategory(String category) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(OuyaContentServiceStub.DESCRIPTOR);
            data.writeString(category);
            remote.transact(OuyaContentServiceStub.TRANSACTION_getModsForCategory, data, reply, 0);
            reply.readException();
            return reply.readArrayList(getClass().getClassLoader());
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * category, then page as an int; page is sent without a range check.
     */
    @Override
    public List getModsForCategoryPage(String category, int page) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(OuyaContentServiceStub.DESCRIPTOR);
            data.writeString(category);
            data.writeInt(page);
            remote.transact(OuyaContentServiceStub.TRANSACTION_getModsForCategoryPage, data, reply, 0);
            reply.readException();
            return reply.readArrayList(getClass().getClassLoader());
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Returns the status int from the reply unchanged.
     */
    @Override
    public int getModStatus(OuyaMod ouyaMod) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(OuyaContentServiceStub.DESCRIPTOR);
            if (ouyaMod != null) {
                data.writeInt(1);
                ouyaMod.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            remote.transact(OuyaContentServiceStub.TRANSACTION_getModStatus, data, reply, 0);
            reply.readException();
            return reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Same layout and reply reading as getModIconUri, on a different code.
     */
    @Override
    public Uri getModUri(OuyaMod ouyaMod, String name) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(OuyaContentServiceStub.DESCRIPTOR);
            if (ouyaMod != null) {
                data.writeInt(1);
                ouyaMod.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            data.writeString(name);
            remote.transact(OuyaContentServiceStub.TRANSACTION_getModUri, data, reply, 0);
            reply.readException();
            return Uri.CREATOR.createFromParcel(reply);
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Any nonzero int in the reply counts as true.
     */
    @Override
    public boolean isModInstalled(OuyaMod ouyaMod) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(OuyaContentServiceStub.DESCRIPTOR);
            if (ouyaMod != null) {
                data.writeInt(1);
                ouyaMod.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            remote.transact(OuyaContentServiceStub.TRANSACTION_isModInstalled, data, reply, 0);
            reply.readException();
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Same wire shape as isModInstalled; only the code differs.
     */
    @Override
    public boolean deleteMod(OuyaMod ouyaMod) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(OuyaContentServiceStub.DESCRIPTOR);
            if (ouyaMod != null) {
                data.writeInt(1);
                ouyaMod.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            remote.transact(OuyaContentServiceStub.TRANSACTION_deleteMod, data, reply, 0);
            reply.readException();
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * No arguments; the reply holds one int, nonzero for true.
     */
    @Override
    public boolean isReady() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(OuyaContentServiceStub.DESCRIPTOR);
            remote.transact(OuyaContentServiceStub.TRANSACTION_isReady, data, reply, 0);
            reply.readException();
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Sends only the mod and reads nothing back but the exception status.
     */
    @Override
    public void pauseMod(OuyaMod ouyaMod) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(OuyaContentServiceStub.DESCRIPTOR);
            if (ouyaMod != null) {
                data.writeInt(1);
                ouyaMod.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            remote.transact(OuyaContentServiceStub.TRANSACTION_pauseMod, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Wire order: marker and mod fields, title, description, listener binder. The boolean is the
     * service's immediate reply, while the listener binder lets the service call back afterwards.
     */
    @Override
    public boolean publishMod(OuyaMod ouyaMod, String title, String description, PublishListener publishListener) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(OuyaContentServiceStub.DESCRIPTOR);
            if (ouyaMod != null) {
                data.writeInt(1);
                ouyaMod.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            data.writeString(title);
            data.writeString(description);
            // A null listener is written as a null binder, leaving the service nothing to call
            // back on.
            data.writeStrongBinder(publishListener != null ? publishListener.asBinder() : null);
            remote.transact(OuyaContentServiceStub.TRANSACTION_publishMod, data, reply, 0);
            reply.readException();
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Sends the mod with its marker; removeModByKey sends only a key.
     */
    @Override
    public void removeMod(OuyaMod ouyaMod) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(OuyaContentServiceStub.DESCRIPTOR);
            if (ouyaMod != null) {
                data.writeInt(1);
                ouyaMod.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            remote.transact(OuyaContentServiceStub.TRANSACTION_removeMod, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void removeModByKey(String key) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(OuyaContentServiceStub.DESCRIPTOR);
            // Only the key is sent, with no owner, unlike the lookups by key above.
            data.writeString(key);
            remote.transact(OuyaContentServiceStub.TRANSACTION_removeModByKey, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Same shape as pauseMod, on its own code.
     */
    @Override
    public void resumeMod(OuyaMod ouyaMod) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(OuyaContentServiceStub.DESCRIPTOR);
            if (ouyaMod != null) {
                data.writeInt(1);
                ouyaMod.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            remote.transact(OuyaContentServiceStub.TRANSACTION_resumeMod, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Wire order: query, sort, tags, offset, limit, listener; results arrive only through
     * searchListener.
     */
    @Override
    public void searchMods(String query, String sort, String tags, int offset, int limit, SearchListener searchListener) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(OuyaContentServiceStub.DESCRIPTOR);
            data.writeString(query);
            data.writeString(sort);
            data.writeString(tags);
            // offset and limit are sent exactly as given, with no range check here.
            data.writeInt(offset);
            data.writeInt(limit);
            data.writeStrongBinder(searchListener != null ? searchListener.asBinder() : null);
            remote.transact(OuyaContentServiceStub.TRANSACTION_searchMods, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Same as searchMods plus flags, written after the listener binder as in fetchModWithFlags.
     */
    @Override
    public void searchModsWithFlags(String query, String sort, String tags, int offset, int limit, SearchListener searchListener, int flags) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(OuyaContentServiceStub.DESCRIPTOR);
            data.writeString(query);
            data.writeString(sort);
            data.writeString(tags);
            data.writeInt(offset);
            data.writeInt(limit);
            data.writeStrongBinder(searchListener != null ? searchListener.asBinder() : null);
            data.writeInt(flags);
            remote.transact(OuyaContentServiceStub.TRANSACTION_searchModsWithFlags, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * value goes after the mod's fields, so the reader finishes the mod before reading it.
     */
    @Override
    public void setModField(OuyaMod ouyaMod, String value) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(OuyaContentServiceStub.DESCRIPTOR);
            if (ouyaMod != null) {
                data.writeInt(1);
                ouyaMod.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            data.writeString(value);
            remote.transact(OuyaContentServiceStub.TRANSACTION_setModField, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Same layout as setModField, with state in place of value.
     */
    @Override
    public void setModState(OuyaMod ouyaMod, String state) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(OuyaContentServiceStub.DESCRIPTOR);
            if (ouyaMod != null) {
                data.writeInt(1);
                ouyaMod.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            data.writeString(state);
            remote.transact(OuyaContentServiceStub.TRANSACTION_setModState, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Marker and mod, then the listener binder; the boolean is read from the reply as nonzero for
     * true.
     */
    @Override
    public boolean unpublishMod(OuyaMod ouyaMod, UnpublishListener unpublishListener) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(OuyaContentServiceStub.DESCRIPTOR);
            if (ouyaMod != null) {
                data.writeInt(1);
                ouyaMod.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            data.writeStrongBinder(unpublishListener != null ? unpublishListener.asBinder() : null);
            remote.transact(OuyaContentServiceStub.TRANSACTION_unpublishMod, data, reply, 0);
            reply.readException();
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * The screenshot uses the same 1-or-0 presence marker as OuyaMod, followed by the listener
     * binder.
     */
    @Override
    public void loadScreenshot(OuyaModScreenshot ouyaModScreenshot, ScreenshotAddListener screenshotAddListener) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(OuyaContentServiceStub.DESCRIPTOR);
            if (ouyaModScreenshot != null) {
                data.writeInt(1);
                ouyaModScreenshot.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            data.writeStrongBinder(screenshotAddListener != null ? screenshotAddListener.asBinder() : null);
            remote.transact(OuyaContentServiceStub.TRANSACTION_loadScreenshot, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Mod with its marker, then name; the Uri is read straight from the reply as in getModIconUri.
     */
    @Override
    public Uri getModScreenshotUri(OuyaMod ouyaMod, String name) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(OuyaContentServiceStub.DESCRIPTOR);
            if (ouyaMod != null) {
                data.writeInt(1);
                ouyaMod.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            data.writeString(name);
            remote.transact(OuyaContentServiceStub.TRANSACTION_getModScreenshotUri, data, reply, 0);
            reply.readException();
            return Uri.CREATOR.createFromParcel(reply);
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Sends only the mod and gets back an array of Uris.
     */
    @Override
    public Uri[] getModScreenshotUris(OuyaMod ouyaMod) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(OuyaContentServiceStub.DESCRIPTOR);
            if (ouyaMod != null) {
                data.writeInt(1);
                ouyaMod.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            remote.transact(OuyaContentServiceStub.TRANSACTION_getModScreenshotUris, data, reply, 0);
            reply.readException();
            // createTypedArray reads a length and then each entry behind its own marker; a
            // negative length gives a null array. Example: length 2 with markers 1 and 0 gives two
            // entries, the second null.
            return reply.createTypedArray(Uri.CREATOR);
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
