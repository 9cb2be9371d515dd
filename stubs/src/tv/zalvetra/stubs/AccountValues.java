// Stand-in for the framework app's AccountService (tv.zalvetra/tv.zalvetra.accountmanager.AccountService): the signed-in account's values (parental PIN under "pin", age gate under ""), kept in a map.
package tv.zalvetra.stubs;

import java.util.HashMap;
import java.util.Map;

import tv.zalvetra.accounts.AccountsStub;

public class AccountValues extends AccountsStub {
    private final Map<String, String> values = new HashMap<String, String>();
    private String name;
    private String status;

    private static String key(String key) {
        return key == null ? "" : key;
    }

    /** Sets (null clears) the value under key. */
    @Override
    public synchronized void setAccountValue(String key, String value) {
        if (value == null) {
            values.remove(key(key));
        } else {
            values.put(key(key), value);
        }
    }

    @Override
    public synchronized boolean hasAccountValue(String key) {
        return values.containsKey(key(key));
    }

    @Override
    public synchronized String getAccountValue(String key) {
        return values.get(key(key));
    }

    /** Sets the account's name and status, which are kept apart from its values. */
    @Override
    public synchronized void setAccountName(String name, String status) {
        this.name = name;
        this.status = status;
    }
}
