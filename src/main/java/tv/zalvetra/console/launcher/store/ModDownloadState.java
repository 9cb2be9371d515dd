/*
 * Download states a mod can be in, including installed and updateable.
 */
package tv.zalvetra.console.launcher.store;

enum ModDownloadState {
    DOWNLOADABLE,
    DOWNLOADING,
    INSTALLED,
    UPDATEABLE,
}
