/*
 * Lifecycle states of a single app, passed to setAppButtons to choose which buttons show.
 */
package tv.zalvetra.console.launcher.store;

enum AppInstallState {
    DOWNLOADABLE,
    PURCHASE_REQUIRED,
    STARTING_DOWNLOAD,
    DOWNLOAD_QUEUED,
    DOWNLOADING,
    INSTALLING,
    INSTALLED_AVAILABLE,
    INSTALLED_ELSEWHERE,
    UPDATEABLE,
    UPDATING,
    MOVING,
}
