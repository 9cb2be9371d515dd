/*
 * Declares the calls a client makes on the community-content service to look up, search, download,
 * delete, publish and unpublish mods and to fetch their icons and screenshots. Every method throws
 * RemoteException because each call crosses to another process. Lookups return their answer
 * directly. Fetch, search, publish, unpublish and screenshot loading take a listener interface
 * from this package for the service to call back; the void ones can answer only through it.
 */
package tv.zalvetra.console.internal;

// Binder contract of the outside service bound by the action tv.zalvetra.service.COMMUNITY_CONTENT.
import android.net.Uri;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

import tv.zalvetra.console.api.content.OuyaMod;
import tv.zalvetra.console.api.content.OuyaModScreenshot;

public interface OuyaContentService extends IInterface {
    /**
     * Flags the mod (reports it to the community moderators).
     */
    void flagMod(OuyaMod ouyaMod) throws RemoteException;

    /**
     * Identifies the mod by key plus owner and returns nothing, so a found mod reaches the caller
     * only through searchListener; fetchModWithFlags adds an int flags argument.
     */
    void fetchMod(String key, String owner, SearchListener searchListener) throws RemoteException;

    void fetchModWithFlags(String key, String owner, SearchListener searchListener, int flags) throws RemoteException;

    /**
     * Returns a raw List, so the contract fixes no element type and callers must cast each
     * element.
     */
    List getAllMods() throws RemoteException;

    OuyaMod getCurrentMod() throws RemoteException;

    OuyaMod getModByKey(String key, String owner) throws RemoteException;

    /**
     * Same key and owner lookup as getModByKey, narrowed by a version number.
     */
    OuyaMod getModByKeyVersion(String key, String owner, int version) throws RemoteException;

    OuyaMod getModById(int id) throws RemoteException;

    /**
     * Starts downloading the mod; returns the download's id, 0 when none was started.
     */
    long downloadMod(OuyaMod ouyaMod) throws RemoteException;

    Uri getModIconUri(OuyaMod ouyaMod, String name) throws RemoteException;

    List getModsByType(int type) throws RemoteException;

    List getModsForCategory(String category) throws RemoteException;

    List getModsForCategoryPage(String category, int page) throws RemoteException;

    int getModStatus(OuyaMod ouyaMod) throws RemoteException;

    Uri getModUri(OuyaMod ouyaMod, String name) throws RemoteException;

    boolean isModInstalled(OuyaMod ouyaMod) throws RemoteException;

    /**
     * Deletes the installed mod; returns whether it was deleted.
     */
    boolean deleteMod(OuyaMod ouyaMod) throws RemoteException;

    boolean isReady() throws RemoteException;

    void pauseMod(OuyaMod ouyaMod) throws RemoteException;

    /**
     * Besides its boolean return, hands publishListener to the service, whose callbacks carry the
     * mod or a status and message.
     */
    boolean publishMod(OuyaMod ouyaMod, String title, String description, PublishListener publishListener) throws RemoteException;

    void removeMod(OuyaMod ouyaMod) throws RemoteException;

    void removeModByKey(String key) throws RemoteException;

    void resumeMod(OuyaMod ouyaMod) throws RemoteException;

    /**
     * offset and limit bound which results are asked for; results or an error come back only
     * through searchListener.
     */
    void searchMods(String query, String sort, String tags, int offset, int limit, SearchListener searchListener) throws RemoteException;

    void searchModsWithFlags(String query, String sort, String tags, int offset, int limit, SearchListener searchListener, int flags) throws RemoteException;

    void setModField(OuyaMod ouyaMod, String value) throws RemoteException;

    void setModState(OuyaMod ouyaMod, String state) throws RemoteException;

    boolean unpublishMod(OuyaMod ouyaMod, UnpublishListener unpublishListener) throws RemoteException;

    /**
     * Loads the screenshot's picture; the answer arrives on the listener.
     */
    void loadScreenshot(OuyaModScreenshot ouyaModScreenshot, ScreenshotAddListener screenshotAddListener) throws RemoteException;

    Uri getModScreenshotUri(OuyaMod ouyaMod, String name) throws RemoteException;

    /**
     * Returns every screenshot URI of the mod as one array, unlike getModScreenshotUri, which
     * takes a name.
     */
    Uri[] getModScreenshotUris(OuyaMod ouyaMod) throws RemoteException;
}
