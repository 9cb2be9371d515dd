/*
 * Storage location codes with stable integer values, converted both ways by getValue and
 * fromValue.
 */
package tv.zalvetra.console.util;

public enum StorageLocation {
    INVALID_STORAGE(0),
    INTERNAL_STORAGE(1),
    EXTERNAL_STORAGE(2),
    ;

    StorageLocation(int value) {
        _value = value;
    }

    public int getValue() {
        return _value;
    }

    /**
     * Any code other than 1 or 2, including 0 and negative numbers, maps to INVALID_STORAGE.
     */
    public static StorageLocation fromValue(int val) {
        switch (val) {
        case 1:
            return INTERNAL_STORAGE;
        case 2:
            return EXTERNAL_STORAGE;
        default:
            return INVALID_STORAGE;
        }
    }

    private int _value;
}
