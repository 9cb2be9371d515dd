// Stand-in for the console's cache partition (/cache on the device, where system updates are downloaded): an empty temporary folder for each test (robolectric.properties installs this shadow).
package tv.zalvetra.host;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowEnvironment;

@Implements(Environment.class)
public class ConsoleCache extends ShadowEnvironment {
    private static File dir;

    /**
     * Unlike Android, which returns a fixed path and creates nothing, the first call here creates
     * a temporary folder that reset only empties.
     */
    @Implementation
    protected static synchronized File getDownloadCacheDirectory() {
        if (dir == null) {
            try {
                dir = Files.createTempDirectory("console-cache").toFile();
            } catch (IOException e) {
                throw new IllegalStateException("cache partition", e);
            }
            dir.deleteOnExit();
        }
        return dir;
    }

    @Resetter
    public static synchronized void reset() {
        ShadowEnvironment.reset();
        if (dir != null) {
            clear(dir);
        }
    }

    private static void clear(File folder) {
        File[] files = folder.listFiles();
        for (File f : files != null ? files : new File[0]) {
            if (f.isDirectory()) {
                clear(f);
            }
            f.delete();
        }
    }
}
