/*
 * Declares the store service's binder calls. A subclass of IapServiceStub implements them, and
 * other processes reach them through IapServiceProxy. No method returns a value: each takes a
 * ResultListener and the outcome comes back through it, so the binder call itself only reports
 * whether the request was handed over without an exception. The declaration order matters because
 * IapServiceStub numbers its transaction codes in this order.
 */
package tv.zalvetra.console.internal;

// Binder contract of the outside service tv.zalvetra/tv.zalvetra.console.service.store.StoreService.
import android.os.IInterface;
import android.os.RemoteException;

import tv.zalvetra.console.api.Product;
import tv.zalvetra.console.api.Purchasable;
import tv.zalvetra.console.api.UserInfo;

/**
 * The store service: web API requests and the account calls that go through it. Each call
 * answers once through its ResultListener.
 * <ul>
 * <li>genericRequest(json, filter): a GET of {"path": "/api/v1/...", params...}; the answer is the
 * reply body (String). filter asks the service to drop products the console may not show.</li>
 * <li>genericPut / genericPutObject / genericDelete(json, body): PUT, PUT of an object, DELETE of
 * json's path with the JSON text body; the answer is the reply body (String).</li>
 * <li>registerConsole, registerConsoleWithInfo(userInfo, saveCreditCard), updateUserInfo,
 * resendEmail(email): answer no payload.</li>
 * <li>getCachedUserInfo: the signed-in user (UserInfo). getDeveloperApps: the developer's builds
 * (ArrayList of AppDescription). fetchUsername(uuid): the user name (String).</li>
 * <li>getSystemMessage(id): the system message for that build (String).</li>
 * <li>getLauncherReceipts(gamerId): the signed receipts reply (String, see
 * PurchaseResponseParser).</li>
 * <li>launcherPurchase(gamerUuid, product, purchasable), developerPurchase(developerId,
 * purchasable): buy; the answer is the signed purchase reply (String).</li>
 * </ul>
 */
public interface IapService extends IInterface {
    /**
     * IapServiceProxy writes it first in every call and IapServiceStub checks it with
     * enforceInterface, so both sides must carry the same string; it is also the key that
     * queryLocalInterface matches.
     */
    String DESCRIPTOR = "tv.zalvetra.console.internal.IIapService";

    void fetchUsername(String username, ResultListener callback) throws RemoteException;

    /**
     * filter crosses the binder as an int, 1 for true and 0 for false.
     */
    void genericRequest(String json, boolean filter, ResultListener callback) throws RemoteException;

    void genericPut(String json, String body, ResultListener callback) throws RemoteException;

    void genericPutObject(String json, String body, ResultListener callback) throws RemoteException;

    void genericDelete(String json, String body, ResultListener callback) throws RemoteException;

    void registerConsole(ResultListener callback) throws RemoteException;

    /**
     * userInfo may be null; it is then sent as a lone 0 marker and arrives as null.
     */
    void registerConsoleWithInfo(UserInfo userInfo, boolean saveCreditCard, ResultListener callback) throws RemoteException;

    void updateUserInfo(UserInfo userInfo, ResultListener callback) throws RemoteException;

    void getCachedUserInfo(ResultListener callback) throws RemoteException;

    void getDeveloperApps(ResultListener callback) throws RemoteException;

    void resendEmail(String email, ResultListener callback) throws RemoteException;

    void getSystemMessage(String id, ResultListener callback) throws RemoteException;

    void getLauncherReceipts(String gamerId, ResultListener callback) throws RemoteException;

    /**
     * product and purchasable each carry their own presence marker, so either may be null on its
     * own.
     */
    void launcherPurchase(String gamerUuid, Product product, Purchasable purchasable, ResultListener callback) throws RemoteException;

    void developerPurchase(String developerId, Purchasable purchasable, ResultListener callback) throws RemoteException;
}
