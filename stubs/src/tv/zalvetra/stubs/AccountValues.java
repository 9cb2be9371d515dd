// Stand-in for the framework app's AccountService (tv.zalvetra/tv.zalvetra.accountmanager.AccountService): per-account parental PIN and age gate, kept in maps.
package tv.zalvetra.stubs;

import java.util.HashMap;
import java.util.Map;

import tv.zalvetra.accounts.AccountsStub;

public class AccountValues extends AccountsStub {
    private final Map<String, String> pins = new HashMap<String, String>();
    private final Map<String, String> ageGates = new HashMap<String, String>();

    private static String account(String key) {
        return key == null ? "" : key;
    }

    /** Sets (null clears) the account's PIN. */
    @Override
    public synchronized void setAccountValue(String key, String value) {
        if (value == null) {
            pins.remove(account(key));
        } else {
            pins.put(account(key), value);
        }
    }

    @Override
    public synchronized boolean hasAccountValue(String key) {
        return pins.containsKey(account(key));
    }

    /** The account's age gate (a content-rating label), or null. */
    @Override
    public synchronized String getAccountValue(String key) {
        return ageGates.get(account(key));
    }

    @Override
    public synchronized void setAccountName(String name, String status) {
        if (status == null) {
            ageGates.remove(account(name));
        } else {
            ageGates.put(account(name), status);
        }
    }

    public synchronized String pin(String account) {
        return pins.get(account(account));
    }
}
