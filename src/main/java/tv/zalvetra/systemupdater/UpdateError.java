/*
 * Lists the three ways an update can fail: validation, applying or download.
 */
package tv.zalvetra.systemupdater;

/**
 * Why an update could not be installed.
 */
public enum UpdateError {
  ValidationFailed,
  ApplyFailed,
  DownloadFailed
}
