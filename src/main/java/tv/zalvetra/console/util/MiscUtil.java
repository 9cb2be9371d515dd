/*
 * Bundles small static helpers: debug-gated logging, file-size formatting, recursive deletion of
 * the cache directory, and saving or loading a Bundle as the raw bytes of a marshalled Parcel.
 * writeBundle and readBundle form a pair, since readBundle expects exactly the byte layout
 * writeBundle produced.
 */
package tv.zalvetra.console.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.text.format.Formatter;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class MiscUtil {
    private static final String TAG = MiscUtil.class.getSimpleName();

    // Logs only when debug logging is enabled.
    public static void logDebug(String tag, String message) {
        logDebug(tag, message, null);
    }

    public static void logDebug(String tag, String message, Exception e) {
        // Nothing is logged unless ConfigManager reports debug mode; the exception is attached
        // only when present.
        if (ConfigManager.isDebug()) {
            if (e == null) {
                Log.d(tag, message);
            }
            else {
                Log.d(tag, message, e);
            }
        }
    }

    public static void logVerbose(String tag, String message) {
        if (ConfigManager.isDebug()) {
            Log.v(tag, message);
        }
    }

    public static String formatFileSize(Context context, long number) {
        // Negative sizes are clamped, so -1 formats the same as 0.
        if(number < 0) {
            number = 0;
        }
        return Formatter.formatShortFileSize(context, number);
    }

    /**
     * Deletes the cache directory itself along with its contents; any exception is swallowed and
     * leaves whatever was not yet removed.
     */
    public static void clearCacheDir(Context context) {
        try {
            File cacheDir = context.getCacheDir();
            if (cacheDir != null && cacheDir.isDirectory()) {
                deleteRecursive(cacheDir);
            }
        } catch (Exception e) { /* ignore */ }
    }

    /**
     * Deletes children depth first, because a directory can only be removed once empty; the first
     * failure returns false at once and leaves the remaining entries in place.
     */
    public static boolean deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory != null && fileOrDirectory.isDirectory()) {
            String[] children = fileOrDirectory.list();
            for(int index = 0; index < children.length; index++) {
                boolean success = deleteRecursive(new File(fileOrDirectory, children[index]));
                if (!success) {
                    return false;
                }
            }
        }
        return fileOrDirectory.delete();
    }
    
    /**
     * Writes an arbitrarily large bundle to a file
     *
     * @param subject Bundle to write
     * @param outputFileLocation
     * @throws java.io.IOException On I/O error
     */
    public static void writeBundle(Bundle subject, String outputFileLocation) throws IOException {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(outputFileLocation);
            Parcel parcel = Parcel.obtain();
            // The whole Bundle is flattened into one byte array in memory and written in a single
            // call.
            subject.writeToParcel(parcel, 0);
            fos.write(parcel.marshall());
            fos.flush();
            parcel.recycle();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads in a file and deserializes it into a Bundle
     *
     * @param inputFileLocation Path the file to read in
     * @param classLoader Class loader used to read the bundle
     * @throws java.io.IOException On I/O error
     */
    public static Bundle readBundle(String inputFileLocation, ClassLoader classLoader) throws IOException {
        final File file = new File(inputFileLocation);
        // Sizes the buffer to the whole file so that one read can take it all.
        int bufferSize = (int) file.length();
        final FileInputStream fis = new FileInputStream(file);
        final BufferedInputStream bis = new BufferedInputStream(fis, bufferSize);
        final Parcel parcel = Parcel.obtain();
        try {
            byte[] buffer = new byte[bufferSize];
            // A single read must fill the buffer; a short read logs the two counts and the method
            // returns null instead of a Bundle.
            int bytesRead = bis.read(buffer);
            if(bytesRead == bufferSize) {
                parcel.unmarshall(buffer, 0, buffer.length);
                // Rewinds after unmarshall, which leaves the position at the end, so readBundle
                // sees the data from the beginning.
                parcel.setDataPosition(0);
                Log.v(TAG, "Read in " + buffer.length + " from file");
                return parcel.readBundle(classLoader);
            } else {
                Log.e(TAG, "Error reading in bundle: " + bytesRead + " not equal to " + bufferSize);
            }
        } finally {
            // Recycles the parcel and closes the stream on every exit, including the successful
            // return.
            parcel.recycle();
            bis.close();
        }
        return null;
    }
}
