/*
 * Reads UTF-8 text from a stream or file and closes Closeables without throwing; an IOException is
 * logged or swallowed, and the text read before the failure is returned.
 */
package tv.zalvetra.helpers;

import android.util.Log;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class IoUtils {
    private static final String LOG_TAG = IoUtils.class.getSimpleName();

    private IoUtils() {
    }

    /**
     * readLine drops each line terminator, and '\n' is re-added only when keepNewlines is set, so
     * "a\r\nb" becomes "a\nb" or "ab". The stream is not closed here; the caller keeps that job.
     */
    public static String readStream(InputStream stream, boolean keepNewlines) {
        StringBuilder builder = new StringBuilder();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"), 4096);
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
                if (keepNewlines) {
                    builder.append('\n');
                }
            }
        } catch (IOException e) {
            // Nothing is rethrown, so the caller gets the lines read before the failure.
            Log.e(LOG_TAG, "Caught exception: " + e.getClass().getSimpleName(), e);
        }
        return builder.toString();
    }

    public static void closeQuietly(Closeable closeable) {
        if (null != closeable) {
            try {
                closeable.close();
            } catch (IOException e) {
                Log.e(LOG_TAG, "Caught exception: " + e.getClass().getSimpleName(), e);
            }
        }
    }

    /**
     * Reads in chunks of 8K chars and keeps line endings as they are. A missing file raises
     * FileNotFoundException, which is an IOException, so the result is an empty string.
     */
    public static String readFile(File file) {
        StringBuilder builder = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            char[] buffer = new char[8 * 1024];
            // read returns -1 at end of input, which ends the loop.
            for (int len; (len = reader.read(buffer, 0, buffer.length)) > 0;) {
                builder.append(buffer, 0, len);
            }
        } catch (IOException e) {
            // Return whatever was read before the failure
        } finally {
            // reader is still null if opening failed, which closeQuietly accepts.
            closeQuietly(reader);
        }
        return builder.toString();
    }
}
