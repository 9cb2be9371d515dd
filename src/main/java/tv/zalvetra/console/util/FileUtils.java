/*
 * Static file helpers: a cached storage root used by AppsUtils.getApkFile, MD5 hex digests,
 * recursive deletion, zip extraction that refuses entries resolving outside the target directory,
 * and loading asset properties into system properties. getStoragePath resolves its path on the
 * first call and caches it in a static field; the other methods keep no state.
 */
package tv.zalvetra.console.util;

import android.content.res.Resources;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import tv.zalvetra.console.api.ApiSession;

public final class FileUtils {

    private static final String LOG_TAG = "FileUtils";

    private static String internalStoragePath;

    /**
     * The first call decides the path. isOuyaHardware() devices ask
     * android.os.OuyaEnvironment.getInternalStorageDirectory through reflection and fall back to
     * /sdcard on any of the caught reflection failures; other devices use the external storage
     * directory.
     */
    public static String getStoragePath() {
        if (internalStoragePath == null) {
            if (ApiSession.getInstance().isOuyaHardware()) {
                try {
                    Class<?> ouyaEnvironmentClass = Class.forName("android.os.OuyaEnvironment");
                    Method getInternalStorageDirectory = ouyaEnvironmentClass.getMethod("getInternalStorageDirectory");
                    File file = (File) getInternalStorageDirectory.invoke(null);
                    internalStoragePath = file.getAbsolutePath();
                } catch (ClassNotFoundException e) {
                    Log.e(LOG_TAG, "ClassNotFoundException", e);
                } catch (NoSuchMethodException e) {
                    Log.e(LOG_TAG, "NoSuchMethodException", e);
                } catch (InvocationTargetException e) {
                    Log.e(LOG_TAG, "InvocationTargetException", e);
                } catch (IllegalAccessException e) {
                    Log.e(LOG_TAG, "IllegalAccessException", e);
                }
                if (internalStoragePath == null) {
                    Log.w(LOG_TAG, "Falling back to internal directory of /sdcard");
                    internalStoragePath = "/sdcard";
                }
            } else {
                internalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
            }
        }
        return internalStoragePath;
    }

    public static String computeMd5(File mFile) throws IOException, NoSuchAlgorithmException {
        InputStream is = new FileInputStream(mFile);
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[1024];
            int numRead;
            while ((numRead = is.read(buf)) > 0) {
                digest.update(buf, 0, numRead);
            }
            byte[] md5sum = digest.digest();

            // Signum 1 keeps the digest positive. toString(16) drops leading zeros, so %32s pads
            // the result to 32 characters with spaces, which then become zeros; a 31-digit result
            // gains one leading 0.
            BigInteger bigInt = new BigInteger(1, md5sum);
            return String.format("%32s", bigInt.toString(16)).replace(' ', '0');
        } finally {
            is.close();
        }
    }

    public static void deleteRecursively(File entry) {
        if (entry.isDirectory()) {
            // Children are removed first because a directory must be empty before it can be
            // deleted. Failures are only logged, and the walk continues.
            for (File child : entry.listFiles()) {
                deleteRecursively(child);
            }
        }
        if (!entry.delete()) {
            Log.w(LOG_TAG, "Unable to delete: " + entry);
        }
    }

    /**
     * Extracts zipFile into directory and returns true unless an IOException occurs. With
     * filterElement set, only the entry whose name equals it exactly is written. An entry whose
     * output file can't be opened is logged and skipped without failing the whole call.
     */
    public static boolean unzip(File directory, File zipFile, String filterElement) {
        Log.d(LOG_TAG, "Unzipping " + zipFile + " to " + directory);
        try {
            FileInputStream stream = new FileInputStream(zipFile);
            ZipInputStream zipStream = new ZipInputStream(new BufferedInputStream(stream));
            ZipEntry entry;
            byte[] buffer = new byte[1024];
            while ((entry = zipStream.getNextEntry()) != null) {
                String filename = entry.getName();
                if (filterElement != null && !filterElement.equals(filename)) {
                    continue;
                }
                File outFile = new File(directory, filename);
                // Names that resolve outside directory are skipped: "../x" under /data/out
                // resolves to /data/x.
                if (!isInsideDirectory(directory, outFile)) {
                    Log.w(LOG_TAG, "Skipping entry outside of " + directory + ": " + filename);
                    continue;
                }
                if (entry.isDirectory()) {
                    Log.d(LOG_TAG, "Creating directory " + outFile);
                    outFile.mkdirs();
                    continue;
                }
                FileOutputStream out = null;
                try {
                    // Parent directories are created here because a file entry may come before its
                    // directory entry, or with none at all.
                    outFile.getParentFile().mkdirs();
                    out = new FileOutputStream(outFile);
                    int byteCount;
                    while ((byteCount = zipStream.read(buffer)) != -1) {
                        // read returns -1 at the end of the current entry, not of the whole
                        // archive.
                        out.write(buffer, 0, byteCount);
                    }
                    out.close();
                } catch (FileNotFoundException fnfe) {
                    Log.e(LOG_TAG, "Unable to open " + outFile, fnfe);
                }
                zipStream.closeEntry();
            }
            zipStream.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static boolean isInsideDirectory(File directory, File file) throws IOException {
        String base = directory.getCanonicalPath();
        String target = file.getCanonicalPath();
        // The separator is appended before comparing, so a sibling such as /data/outside isn't
        // taken as inside /data/out. The directory itself also counts as inside.
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.equals(base) || target.startsWith(prefix);
    }

    /**
     * Copies every key in the asset file into System properties, overwriting existing values.
     * Returns false only when opening throws FileNotFoundException; other IOExceptions propagate
     * to the caller.
     */
    public static boolean loadProperties(Resources resources, String filename) throws IOException {
        boolean bSuccess = true;
        try {
            InputStream in = resources.getAssets().open(filename);
            try {
                Properties props = new Properties();
                props.load(in);
                for (String key : props.stringPropertyNames()) {
                    System.setProperty(key, props.getProperty(key));
                }
            } finally {
                in.close();
            }
        }
        catch (FileNotFoundException e) {
            bSuccess = false;
            Log.e(LOG_TAG, "Unable to find properties file at path " + filename);
        }
        return bSuccess;
    }
}
