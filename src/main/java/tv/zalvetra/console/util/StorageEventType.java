/*
 * Lists the storage events that a StorageDialog is tagged with and matched against.
 */
package tv.zalvetra.console.util;

enum StorageEventType {
    TYPE_CHECKING_EXTERNAL, TYPE_CHECKING_FILESYSTEM, 
    TYPE_BAD_REMOVAL, TYPE_EJECT, TYPE_SCAN_COMPLETE, TYPE_MOUNTED, TYPE_UNMOUNTED, TYPE_REMOVED, TYPE_UNMOUNTABLE, TYPE_NOFS
}
