// Stand-in support for the console's outside programs: where their data files (stubs/data) and the loopback server live.
package tv.zalvetra.stubs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public final class StubData {
    private StubData() {
    }

    /** The data folder: system property "stubs.data", else stubs/data under the working folder. */
    public static File dir() {
        return new File(System.getProperty("stubs.data", "stubs/data")).getAbsoluteFile();
    }

    public static File file(String path) {
        return new File(dir(), path);
    }

    public static byte[] read(File f) throws IOException {
        InputStream in = new FileInputStream(f);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    public static JSONObject json(String path) {
        try {
            return new JSONObject(new String(read(file(path)), "UTF-8"));
        } catch (IOException e) {
            throw new IllegalStateException("stub data " + path, e);
        } catch (JSONException e) {
            throw new IllegalStateException("stub data " + path, e);
        }
    }

    /** Base URL of the loopback server (set by the host as OUYA_SERVER_URL). */
    public static String serverUrl() {
        return System.getProperty("OUYA_SERVER_URL", "");
    }
}
