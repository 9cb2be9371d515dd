/*
 * Outcome codes for an APK download attempt.
 */
package tv.zalvetra.console.util;

public enum DownloadResult
{
    SUCCESS,
    ERROR_INVALID_DATA,
    ERROR_ALREADY_INSTALLED,
    ERROR_SYSTEM_UPDATE,
    ERROR_OUT_OF_SPACE,
    ERROR_CANCELLED,
    ERROR_SERVER,
    ERROR_MAX_QUEUED
}
