/*
 * Install states for a bundle, passed to setBundleButtons to pick its buttons.
 */
package tv.zalvetra.console.launcher.store;

enum BundleInstallState {
    DOWNLOADABLE,
    DOWNLOAD_QUEUED,
    DOWNLOADING,
    PURCHASE_REQUIRED,
    INSTALLED,
    INSTALLING,
}
