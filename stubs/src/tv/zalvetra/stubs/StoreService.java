// Stand-in for the framework app's StoreService (tv.zalvetra/tv.zalvetra.console.service.store.StoreService): web API requests from the Catalogue, user calls from account.json; purchases answer unpaid.
package tv.zalvetra.stubs;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import tv.zalvetra.console.api.Product;
import tv.zalvetra.console.api.Purchasable;
import tv.zalvetra.console.api.UserInfo;
import tv.zalvetra.console.api.store.AppDescription;
import tv.zalvetra.console.internal.IapServiceStub;
import tv.zalvetra.console.internal.ResultListener;

/**
 * Each call answers once, later, on the main thread, as the service's replies arrive there.
 * Error codes: 404 nothing at that path, 400 a malformed request, 402 payment required, 2005 an app
 * the store does not carry, 2041 a mod it no longer has.
 */
public class StoreService extends IapServiceStub {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final JSONObject user;

    public StoreService() {
        user = StubData.json("account.json");
    }

    /** The signed-in user as the service caches it. */
    static UserInfo userInfo(JSONObject user) {
        Parcel p = Parcel.obtain();
        try {
            p.writeString(user.optString("uuid", null));
            p.writeString(user.optString("username", null));
            p.writeString(user.optString("email", null));
            p.writeLong(user.has("birthday") ? user.optLong("birthday") : Long.MIN_VALUE);
            p.writeInt(user.optInt("level"));
            p.writeByte((byte) (user.optBoolean("subscribed") ? 1 : 0));
            p.writeByte((byte) (user.optBoolean("verified") ? 1 : 0));
            p.writeString(user.optString("locale", null));
            p.writeString(null);
            p.setDataPosition(0);
            return UserInfo.CREATOR.createFromParcel(p);
        } finally {
            p.recycle();
        }
    }

    private void success(final ResultListener cb, final Bundle result) {
        main.post(new Runnable() {
            public void run() {
                try {
                    cb.onSuccess(result);
                } catch (RemoteException e) {
                    // the caller is gone
                }
            }
        });
    }

    private void error(final ResultListener cb, final int code, final String message) {
        main.post(new Runnable() {
            public void run() {
                try {
                    cb.onError(code, message, new Bundle());
                } catch (RemoteException e) {
                    // the caller is gone
                }
            }
        });
    }

    private static Bundle string(String value) {
        Bundle b = new Bundle();
        b.putString(ResultListener.KEY_RESULT, value);
        return b;
    }

    private interface Call {
        String run(Catalogue c, JSONObject request, JSONObject body) throws JSONException, Catalogue.NotFound;
    }

    private void answer(String json, String body, ResultListener cb, Call call) {
        try {
            JSONObject request = new JSONObject(json);
            success(cb, string(call.run(Catalogue.get(), request, body == null ? new JSONObject() : new JSONObject(body))));
        } catch (JSONException e) {
            error(cb, 400, "Bad request: " + e.getMessage());
        } catch (Catalogue.NotFound e) {
            error(cb, e.code, "Not found: " + e.getMessage());
        }
    }

    @Override
    public void genericRequest(String json, boolean filter, ResultListener cb) {
        answer(json, null, cb, new Call() {
            public String run(Catalogue c, JSONObject request, JSONObject body) throws JSONException, Catalogue.NotFound {
                return c.get(request);
            }
        });
    }

    @Override
    public void genericPut(String json, String body, ResultListener cb) {
        answer(json, body, cb, new Call() {
            public String run(Catalogue c, JSONObject request, JSONObject b) throws JSONException, Catalogue.NotFound {
                return c.put(request, b);
            }
        });
    }

    @Override
    public void genericPutObject(String json, String body, ResultListener cb) {
        genericPut(json, body, cb);
    }

    @Override
    public void genericDelete(String json, String body, ResultListener cb) {
        answer(json, body, cb, new Call() {
            public String run(Catalogue c, JSONObject request, JSONObject b) throws JSONException, Catalogue.NotFound {
                return c.delete(request, b);
            }
        });
    }

    @Override
    public void fetchUsername(String uuid, ResultListener cb) {
        if (uuid != null && uuid.equals(user.optString("uuid"))) {
            success(cb, string(user.optString("username")));
        } else {
            error(cb, 404, "Unknown user");
        }
    }

    @Override
    public void registerConsole(ResultListener cb) {
        success(cb, new Bundle());
    }

    @Override
    public void registerConsoleWithInfo(UserInfo info, boolean saveCreditCard, ResultListener cb) {
        updateUserInfo(info, cb);
    }

    @Override
    public void updateUserInfo(UserInfo info, ResultListener cb) {
        try {
            synchronized (user) {
                if (info != null && info.getUsername() != null) {
                    user.put("username", info.getUsername());
                }
                if (info != null && info.getEmail() != null) {
                    user.put("email", info.getEmail());
                }
            }
            success(cb, new Bundle());
        } catch (JSONException e) {
            error(cb, 400, e.getMessage());
        }
    }

    @Override
    public void getCachedUserInfo(ResultListener cb) {
        Bundle b = new Bundle();
        synchronized (user) {
            b.putParcelable(ResultListener.KEY_RESULT, userInfo(user));
        }
        success(cb, b);
    }

    @Override
    public void getDeveloperApps(ResultListener cb) {
        try {
            ArrayList<AppDescription> list = new ArrayList<AppDescription>();
            for (JSONObject tile : Catalogue.get().developerApps(user.optString("developer_uuid"))) {
                list.add(new AppDescription(tile));
            }
            Bundle b = new Bundle();
            b.putParcelableArrayList(ResultListener.KEY_RESULT, list);
            success(cb, b);
        } catch (JSONException e) {
            error(cb, 400, e.getMessage());
        }
    }

    @Override
    public void resendEmail(String email, ResultListener cb) {
        success(cb, new Bundle());
    }

    @Override
    public void getSystemMessage(String id, ResultListener cb) {
        String message = Catalogue.get().systemMessage(id);
        if (message == null) {
            error(cb, 404, "No system message");
        } else {
            success(cb, string(message));
        }
    }

    @Override
    public void getLauncherReceipts(String gamerId, ResultListener cb) {
        error(cb, 402, "No receipts: nothing has been paid");
    }

    @Override
    public void launcherPurchase(String gamerUuid, Product product, Purchasable purchasable, ResultListener cb) {
        error(cb, 402, "Payment required");
    }

    @Override
    public void developerPurchase(String developerId, Purchasable purchasable, ResultListener cb) {
        error(cb, 402, "Payment required");
    }
}
