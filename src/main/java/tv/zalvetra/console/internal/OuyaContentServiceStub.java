/*
 * Exposes an abstract content service across process boundaries by turning each incoming Binder
 * transaction into a call on the matching abstract method. asInterface is the client entry point:
 * it hands back the bound object itself when caller and service share a process, else wraps the
 * binder in OuyaContentServiceProxy. onTransact is the server entry point: it reads arguments from
 * the request parcel in the exact order the proxy wrote them, runs the subclass method, then
 * writes a no-exception header and any result. Long-running operations take listener binders and
 * answer through them later, so their reply carries only the header.
 */
package tv.zalvetra.console.internal;

import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

import tv.zalvetra.console.api.content.OuyaMod;
import tv.zalvetra.console.api.content.OuyaModScreenshot;

/**
 * Service side of OuyaContentService: the community content service returns a subclass from
 * onBind, and this class decodes the transactions that OuyaContentServiceProxy sends. Codes count
 * from FIRST_CALL_TRANSACTION in the interface's declaration order.
 */
public abstract class OuyaContentServiceStub extends Binder implements OuyaContentService {
    /**
     * Interface token shared by both sides: attachInterface registers it, queryLocalInterface
     * looks it up, and every enforceInterface call checks that the request began with it.
     */
    static final String DESCRIPTOR = "tv.zalvetra.console.internal.IOuyaContentService";
    /**
     * The numbering is the wire contract with the proxy, so moving or inserting an entry shifts
     * every later code and misroutes calls. For example, FIRST_CALL_TRANSACTION is 1, so
     * getAllMods travels as code 4 and getModScreenshotUris as code 31.
     */
    static final int TRANSACTION_flagMod = IBinder.FIRST_CALL_TRANSACTION + 0;
    static final int TRANSACTION_fetchMod = IBinder.FIRST_CALL_TRANSACTION + 1;
    static final int TRANSACTION_fetchModWithFlags = IBinder.FIRST_CALL_TRANSACTION + 2;
    static final int TRANSACTION_getAllMods = IBinder.FIRST_CALL_TRANSACTION + 3;
    static final int TRANSACTION_getCurrentMod = IBinder.FIRST_CALL_TRANSACTION + 4;
    static final int TRANSACTION_getModByKey = IBinder.FIRST_CALL_TRANSACTION + 5;
    static final int TRANSACTION_getModByKeyVersion = IBinder.FIRST_CALL_TRANSACTION + 6;
    static final int TRANSACTION_getModById = IBinder.FIRST_CALL_TRANSACTION + 7;
    static final int TRANSACTION_downloadMod = IBinder.FIRST_CALL_TRANSACTION + 8;
    static final int TRANSACTION_getModIconUri = IBinder.FIRST_CALL_TRANSACTION + 9;
    static final int TRANSACTION_getModsByType = IBinder.FIRST_CALL_TRANSACTION + 10;
    static final int TRANSACTION_getModsForCategory = IBinder.FIRST_CALL_TRANSACTION + 11;
    static final int TRANSACTION_getModsForCategoryPage = IBinder.FIRST_CALL_TRANSACTION + 12;
    static final int TRANSACTION_getModStatus = IBinder.FIRST_CALL_TRANSACTION + 13;
    static final int TRANSACTION_getModUri = IBinder.FIRST_CALL_TRANSACTION + 14;
    static final int TRANSACTION_isModInstalled = IBinder.FIRST_CALL_TRANSACTION + 15;
    static final int TRANSACTION_deleteMod = IBinder.FIRST_CALL_TRANSACTION + 16;
    static final int TRANSACTION_isReady = IBinder.FIRST_CALL_TRANSACTION + 17;
    static final int TRANSACTION_pauseMod = IBinder.FIRST_CALL_TRANSACTION + 18;
    static final int TRANSACTION_publishMod = IBinder.FIRST_CALL_TRANSACTION + 19;
    static final int TRANSACTION_removeMod = IBinder.FIRST_CALL_TRANSACTION + 20;
    static final int TRANSACTION_removeModByKey = IBinder.FIRST_CALL_TRANSACTION + 21;
    static final int TRANSACTION_resumeMod = IBinder.FIRST_CALL_TRANSACTION + 22;
    static final int TRANSACTION_searchMods = IBinder.FIRST_CALL_TRANSACTION + 23;
    static final int TRANSACTION_searchModsWithFlags = IBinder.FIRST_CALL_TRANSACTION + 24;
    static final int TRANSACTION_setModField = IBinder.FIRST_CALL_TRANSACTION + 25;
    static final int TRANSACTION_setModState = IBinder.FIRST_CALL_TRANSACTION + 26;
    static final int TRANSACTION_unpublishMod = IBinder.FIRST_CALL_TRANSACTION + 27;
    static final int TRANSACTION_loadScreenshot = IBinder.FIRST_CALL_TRANSACTION + 28;
    static final int TRANSACTION_getModScreenshotUri = IBinder.FIRST_CALL_TRANSACTION + 29;
    static final int TRANSACTION_getModScreenshotUris = IBinder.FIRST_CALL_TRANSACTION + 30;

    public OuyaContentServiceStub() {
        // Registering this object under DESCRIPTOR is what lets asInterface find it through
        // queryLocalInterface for same-process callers.
        attachInterface(this, DESCRIPTOR);
    }

    /** The local object for a binder of this process, else a proxy. */
    public static OuyaContentService asInterface(IBinder obj) {
        // A null binder, such as one from an unbound or failed connection, maps to a null service,
        // so callers must check the result.
        if (obj == null) {
            return null;
        }
        // In-process binders return the object directly, so calls skip parcelling and arguments
        // are passed by reference rather than re-created from a parcel.
        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        if (iin instanceof OuyaContentService) {
            return (OuyaContentService) iin;
        }
        // A new proxy is built on every call for a remote binder; callers that want a single
        // instance have to keep the returned value.
        return new OuyaContentServiceProxy(obj);
    }

    @Override
    public IBinder asBinder() {
        // The stub is its own binder, which is what gets handed out from onBind and sent through
        // parcels.
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Every case follows the same order: check the token, read the arguments, call the
        // subclass, write the no-exception header, then write the result. Returning true tells
        // Binder that the code was handled.
        switch (code) {
            case TRANSACTION_flagMod: {
                data.enforceInterface(DESCRIPTOR);
                // Nullable parcelables arrive as an int presence flag followed by the object body:
                // 0 means null, and any other value means OuyaMod.CREATOR reads the fields that
                // follow.
                OuyaMod ouyaMod = data.readInt() != 0 ? (OuyaMod) OuyaMod.CREATOR.createFromParcel(data) : null;
                flagMod(ouyaMod);
                // The proxy reads this header with readException before any result, so it must
                // come before any result value and must also be written for void methods.
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_fetchMod: {
                data.enforceInterface(DESCRIPTOR);
                String key = data.readString();
                String owner = data.readString();
                // The listener arrives as a raw binder and is converted to the callback interface.
                // Search results are delivered through it later rather than in this reply.
                SearchListener searchListener = SearchListenerStub.asInterface(data.readStrongBinder());
                fetchMod(key, owner, searchListener);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_fetchModWithFlags: {
                data.enforceInterface(DESCRIPTOR);
                String key = data.readString();
                String owner = data.readString();
                SearchListener searchListener = SearchListenerStub.asInterface(data.readStrongBinder());
                // The flags come last because the proxy writes them after the listener binder.
                // Reading them earlier would shift every field.
                int modFlags = data.readInt();
                fetchModWithFlags(key, owner, searchListener, modFlags);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_getAllMods: {
                data.enforceInterface(DESCRIPTOR);
                // The list is raw, so each element goes through writeList's per-value type tags.
                // The proxy must read it back with a class loader that can rebuild OuyaMod.
                List result = getAllMods();
                reply.writeNoException();
                reply.writeList(result);
                return true;
            }
            case TRANSACTION_getCurrentMod: {
                data.enforceInterface(DESCRIPTOR);
                OuyaMod result = getCurrentMod();
                reply.writeNoException();
                // A nullable return uses the same flag convention as arguments: 1 followed by the
                // object body, or a lone 0 when there is no current mod.
                if (result != null) {
                    reply.writeInt(1);
                    result.writeToParcel(reply, 0);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
            case TRANSACTION_getModByKey: {
                data.enforceInterface(DESCRIPTOR);
                String key = data.readString();
                String owner = data.readString();
                OuyaMod result = getModByKey(key, owner);
                reply.writeNoException();
                if (result != null) {
                    reply.writeInt(1);
                    result.writeToParcel(reply, 0);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
            case TRANSACTION_getModByKeyVersion: {
                data.enforceInterface(DESCRIPTOR);
                String key = data.readString();
                String owner = data.readString();
                // The version is read as a third field after key and owner, matching the proxy's
                // write order.
                int version = data.readInt();
                OuyaMod result = getModByKeyVersion(key, owner, version);
                reply.writeNoException();
                if (result != null) {
                    reply.writeInt(1);
                    result.writeToParcel(reply, 0);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
            case TRANSACTION_getModById: {
                data.enforceInterface(DESCRIPTOR);
                // Mods can be looked up here by a bare int id, with no key or owner.
                int id = data.readInt();
                OuyaMod result = getModById(id);
                reply.writeNoException();
                if (result != null) {
                    reply.writeInt(1);
                    result.writeToParcel(reply, 0);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
            case TRANSACTION_downloadMod: {
                data.enforceInterface(DESCRIPTOR);
                OuyaMod ouyaMod = data.readInt() != 0 ? (OuyaMod) OuyaMod.CREATOR.createFromParcel(data) : null;
                // The long result is written unchanged after the header with writeLong, so the
                // proxy must read it with readLong.
                long result = downloadMod(ouyaMod);
                reply.writeNoException();
                reply.writeLong(result);
                return true;
            }
            case TRANSACTION_getModIconUri: {
                data.enforceInterface(DESCRIPTOR);
                OuyaMod ouyaMod = data.readInt() != 0 ? (OuyaMod) OuyaMod.CREATOR.createFromParcel(data) : null;
                String name = data.readString();
                Uri result = getModIconUri(ouyaMod, name);
                reply.writeNoException();
                // The static Uri.writeToParcel writes a null marker when the result is null, so an
                // absent icon reaches the client as null rather than failing.
                Uri.writeToParcel(reply, result);
                return true;
            }
            case TRANSACTION_getModsByType: {
                data.enforceInterface(DESCRIPTOR);
                int type = data.readInt();
                List result = getModsByType(type);
                reply.writeNoException();
                reply.writeList(result);
                return true;
            }
            case TRANSACTION_getModsForCategory: {
                data.enforceInterface(DESCRIPTOR);
                String category = data.readString();
                List result = getModsForCategory(category);
                reply.writeNoException();
                reply.writeList(result);
                return true;
            }
            case TRANSACTION_getModsForCategoryPage: {
                data.enforceInterface(DESCRIPTOR);
                String category = data.readString();
                // The page number follows the category string. Both are passed through unchecked,
                // so range checks belong to the subclass.
                int page = data.readInt();
                List result = getModsForCategoryPage(category, page);
                reply.writeNoException();
                reply.writeList(result);
                return true;
            }
            case TRANSACTION_getModStatus: {
                data.enforceInterface(DESCRIPTOR);
                OuyaMod ouyaMod = data.readInt() != 0 ? (OuyaMod) OuyaMod.CREATOR.createFromParcel(data) : null;
                int result = getModStatus(ouyaMod);
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            case TRANSACTION_getModUri: {
                data.enforceInterface(DESCRIPTOR);
                OuyaMod ouyaMod = data.readInt() != 0 ? (OuyaMod) OuyaMod.CREATOR.createFromParcel(data) : null;
                String name = data.readString();
                Uri result = getModUri(ouyaMod, name);
                reply.writeNoException();
                Uri.writeToParcel(reply, result);
                return true;
            }
            case TRANSACTION_isModInstalled: {
                data.enforceInterface(DESCRIPTOR);
                OuyaMod ouyaMod = data.readInt() != 0 ? (OuyaMod) OuyaMod.CREATOR.createFromParcel(data) : null;
                boolean result = isModInstalled(ouyaMod);
                reply.writeNoException();
                // Booleans cross as ints. For example, true is written as 1, and the proxy treats
                // any non-zero value as true.
                reply.writeInt(result ? 1 : 0);
                return true;
            }
            case TRANSACTION_deleteMod: {
                data.enforceInterface(DESCRIPTOR);
                OuyaMod ouyaMod = data.readInt() != 0 ? (OuyaMod) OuyaMod.CREATOR.createFromParcel(data) : null;
                boolean result = deleteMod(ouyaMod);
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                return true;
            }
            case TRANSACTION_isReady: {
                data.enforceInterface(DESCRIPTOR);
                boolean result = isReady();
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                return true;
            }
            case TRANSACTION_pauseMod: {
                data.enforceInterface(DESCRIPTOR);
                OuyaMod ouyaMod = data.readInt() != 0 ? (OuyaMod) OuyaMod.CREATOR.createFromParcel(data) : null;
                pauseMod(ouyaMod);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_publishMod: {
                data.enforceInterface(DESCRIPTOR);
                OuyaMod ouyaMod = data.readInt() != 0 ? (OuyaMod) OuyaMod.CREATOR.createFromParcel(data) : null;
                String title = data.readString();
                String description = data.readString();
                PublishListener publishListener = PublishListenerStub.asInterface(data.readStrongBinder());
                // publishMod returns an immediate boolean in this reply, while the publish outcome
                // itself is reported later through publishListener.
                boolean result = publishMod(ouyaMod, title, description, publishListener);
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                return true;
            }
            case TRANSACTION_removeMod: {
                data.enforceInterface(DESCRIPTOR);
                OuyaMod ouyaMod = data.readInt() != 0 ? (OuyaMod) OuyaMod.CREATOR.createFromParcel(data) : null;
                removeMod(ouyaMod);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_removeModByKey: {
                data.enforceInterface(DESCRIPTOR);
                String key = data.readString();
                // Unlike getModByKey, removal by key reads only the key string and no owner.
                removeModByKey(key);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_resumeMod: {
                data.enforceInterface(DESCRIPTOR);
                OuyaMod ouyaMod = data.readInt() != 0 ? (OuyaMod) OuyaMod.CREATOR.createFromParcel(data) : null;
                resumeMod(ouyaMod);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_searchMods: {
                data.enforceInterface(DESCRIPTOR);
                String query = data.readString();
                String sort = data.readString();
                String tags = data.readString();
                // Paging values are read after the three strings and before the listener binder.
                // Swapping any two of these reads would mix up the fields.
                int offset = data.readInt();
                int limit = data.readInt();
                SearchListener searchListener = SearchListenerStub.asInterface(data.readStrongBinder());
                searchMods(query, sort, tags, offset, limit, searchListener);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_searchModsWithFlags: {
                data.enforceInterface(DESCRIPTOR);
                String query = data.readString();
                String sort = data.readString();
                String tags = data.readString();
                int offset = data.readInt();
                int limit = data.readInt();
                SearchListener searchListener = SearchListenerStub.asInterface(data.readStrongBinder());
                // As with fetchModWithFlags, the flags follow the listener and are the final field
                // in the request.
                int modFlags = data.readInt();
                searchModsWithFlags(query, sort, tags, offset, limit, searchListener, modFlags);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_setModField: {
                data.enforceInterface(DESCRIPTOR);
                OuyaMod ouyaMod = data.readInt() != 0 ? (OuyaMod) OuyaMod.CREATOR.createFromParcel(data) : null;
                // The single string is passed to setModField unchanged. Its meaning is decided
                // entirely by the subclass.
                String value = data.readString();
                setModField(ouyaMod, value);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_setModState: {
                data.enforceInterface(DESCRIPTOR);
                OuyaMod ouyaMod = data.readInt() != 0 ? (OuyaMod) OuyaMod.CREATOR.createFromParcel(data) : null;
                String state = data.readString();
                setModState(ouyaMod, state);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_unpublishMod: {
                data.enforceInterface(DESCRIPTOR);
                OuyaMod ouyaMod = data.readInt() != 0 ? (OuyaMod) OuyaMod.CREATOR.createFromParcel(data) : null;
                // Unpublishing reports both ways: the boolean goes into this reply and later
                // progress goes through unpublishListener.
                UnpublishListener unpublishListener = UnpublishListenerStub.asInterface(data.readStrongBinder());
                boolean result = unpublishMod(ouyaMod, unpublishListener);
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                return true;
            }
            case TRANSACTION_loadScreenshot: {
                data.enforceInterface(DESCRIPTOR);
                // This case decodes an OuyaModScreenshot with its own CREATOR, not an OuyaMod. The
                // listener binder is converted with ScreenshotCallbackStub into a
                // ScreenshotAddListener.
                OuyaModScreenshot ouyaModScreenshot = data.readInt() != 0 ? (OuyaModScreenshot) OuyaModScreenshot.CREATOR.createFromParcel(data) : null;
                ScreenshotAddListener screenshotAddListener = ScreenshotCallbackStub.asInterface(data.readStrongBinder());
                loadScreenshot(ouyaModScreenshot, screenshotAddListener);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_getModScreenshotUri: {
                data.enforceInterface(DESCRIPTOR);
                OuyaMod ouyaMod = data.readInt() != 0 ? (OuyaMod) OuyaMod.CREATOR.createFromParcel(data) : null;
                String name = data.readString();
                // A URI is resolved for one named screenshot. Like the icon and content URIs, a
                // null result crosses as a null marker.
                Uri result = getModScreenshotUri(ouyaMod, name);
                reply.writeNoException();
                Uri.writeToParcel(reply, result);
                return true;
            }
            case TRANSACTION_getModScreenshotUris: {
                data.enforceInterface(DESCRIPTOR);
                OuyaMod ouyaMod = data.readInt() != 0 ? (OuyaMod) OuyaMod.CREATOR.createFromParcel(data) : null;
                Uri[] result = getModScreenshotUris(ouyaMod);
                reply.writeNoException();
                // writeTypedArray writes the length, or -1 for a null array, then a presence flag
                // and the body for each element. A null Uri entry inside the array survives the
                // trip.
                reply.writeTypedArray(result, 0);
                return true;
            }
            // Descriptor queries carry no token, so this case skips enforceInterface and replies
            // with DESCRIPTOR alone, without a no-exception header.
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;
            default:
                // Unrecognised codes fall through to Binder's own handling, which returns false
                // for codes it does not know. The proxy sees such a call as not handled.
                return super.onTransact(code, data, reply, flags);
        }
    }
}
