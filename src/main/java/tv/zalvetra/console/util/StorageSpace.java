package tv.zalvetra.console.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Helper class for getting the available storage space
 */
public class StorageSpace {
    /**
     * Null when StatFs has no errno method; getErrno then always returns null.
     */
    private static final Method errnoMethod;
    /**
     * Cached external canonical path. It stays null after a failure, so the next call tries again.
     */
    private static String externalPath;

    static {
        Method localErrnoMethod;
        try {
            localErrnoMethod = StatFs.class.getDeclaredMethod("errno");
        } catch (NoSuchMethodException e) {
            localErrnoMethod = null;
            Log.e("StorageSpace", "StatFs does not have an 'errno' method!");
        }
        errnoMethod = localErrnoMethod;
    }

    /**
     * Checks if path is on external storage.
     *
     * @param path the path to check
     * @return true if path is on external storage
     */
    public static boolean isOnExternalStorage(String path) {
        String canonicalPath = toCanonicalPath(path);
        // Emulated or unmounted external storage never counts as external. The prefix test
        // compares canonical paths so that symlinked paths resolve first.
        return isRealExternalMounted() && canonicalPath.startsWith(getExternalCanonicalPath());
    }

    /**
     * Gets the canonical external storage directory path, caching it after the first call.
     *
     * @return fs canonical path, the exception will be logged if it occurs
     */
    private static String getExternalCanonicalPath() {
        if (externalPath == null) {
            try {
                File externalDirectory = Environment.getExternalStorageDirectory();
                externalPath = externalDirectory.getCanonicalPath();
            } catch (java.io.IOException e) {
                Log.e("StorageSpace", "Error getting the canonical external directory", e);
                externalPath = null;
            }
        }
        return externalPath;
    }

    /**
     * Checks if real external storage is mounted.
     *
     * @return true if real external storage is mounted
     */
    private static boolean isRealExternalMounted() {
        // Emulated external storage lives on internal storage, so it is not treated as separate
        // external media.
        if (Environment.isExternalStorageEmulated()) {
            return false;
        }
        String state = Environment.getExternalStorageState();
        return state.equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Get the available bytes for the filesystem containing this path.
     *
     * @param context global context
     * @param path file or directory to check
     * @return usable bytes of the file system containing this path
     */
    public static long getAvailableBytes(Context context, String path) {
        return getStorageStats(context, path).usable;
    }

    /**
     * Get the storage statistics for the filesystem containing this path.
     *
     * @param context global context
     * @param path file or directory to check
     * @return StorageStats of the file system containing this path
     */
    public static StorageStats getStorageStats(Context context, String path) {
        StatFs stats = new StatFs(path);
        long blockSize = stats.getBlockSize();
        StorageStats ret = new StorageStats();
        // blockSize is a long, so these products are computed in 64 bits even when the block
        // counts are ints.
        ret.total = blockSize * stats.getBlockCount();
        ret.available = blockSize * stats.getAvailableBlocks();
        ret.used = ret.total - ret.available;
        // usable starts equal to available and is reduced only for non-external paths.
        ret.usable = ret.available;

        // Reserve some space for main storage.
        if (!isOnExternalStorage(path)) {
            // The two reserves total 641,728,512 bytes (512 MiB + 100 MiB). usable goes negative
            // on internal storage with less free space than that.
            ret.usable -= 512 * 1048576;
            ret.usable -= 100 * 1048576;
        }

        return ret;
    }

    /**
     * Gets the canonical path.
     *
     * @param path the path to make canonical
     * @return the canonical path or the original path if it fails
     */
    private static String toCanonicalPath(String path) {
        // If canonicalization fails, the raw path is used, so prefix checks run on the uncanonical
        // form.
        String ret = path;
        try {
            ret = new File(path).getCanonicalPath();
        } catch (IOException e) {
            Log.e("StorageSpace", "Unable to get canonical path", e);
        }
        return ret;
    }

    /**
     * Gets the current errno for the last StatFs call. If this method fails,
     * it will return null.
     *
     * @return Integer errno value
     */
    public static Integer getErrno() {
        Integer errno = null;
        if (errnoMethod != null) {
            try {
                // Any reflection failure is logged, and the method returns null instead of
                // throwing.
                errno = (Integer) errnoMethod.invoke(null);
            } catch (InvocationTargetException e) {
                Log.e("StorageSpace", "Reflection exception", e);
            } catch (IllegalAccessException e) {
                Log.e("StorageSpace", "Reflection exception", e);
            }
        }

        return errno;
    }
}
