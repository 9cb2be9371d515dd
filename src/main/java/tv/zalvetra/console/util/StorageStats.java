package tv.zalvetra.console.util;

/**
 * Represents statistics for a storage device.
 */
class StorageStats {

    /**
     * Byte counts. used is total minus available. usable can be smaller than available and even
     * negative, because of the reserve that StorageSpace applies to non-external paths.
     */
    long total;
    long available;
    long used;
    long usable;
    
    /**
     * Returns the amount of space that is currently available on the storage.
     * @return Space, in bytes, available on the storage
     */
    public long getAvailable() {
        return available;
    }
    
    /**
     * Returns the amount of space that is currently used by the storage.
     * @return Space, in bytes, currently used by the storage
     */
    public long getUsed() {
        return used;
    }
}
