/*
 * Outcome values for update validation, compared in AutoUpdateActivity.
 */
package tv.zalvetra.systemupdater;

public enum UpdateResult {
  Success,
  UpdateFileMD5,
  SystemModified,
  Ignore
}
